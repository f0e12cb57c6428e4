/*
 * Describes one alert button as a title, a ButtonAction and a free-form params string, and runs
 * its action when clicked. In a parcel the action travels as its id string and comes back through
 * ButtonAction.fromId.
 */
package com.alvelio.doly.dataservice.entities;

import com.alvelio.doly.bookreader.views.ViewerContract.ButtonAction;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonInfo extends BaseEntity {
	public static interface ClickListener {
		public void onClick(DialogInterface dialog);
	}

	private String title;
	private ButtonAction buttonAction;
	private String params;

	/**
	 * Copies title, action and params into a new button; AlertInfo.createClone calls it once per
	 * button.
	 */
	public ButtonInfo createClone() {
		ButtonInfo ret = new ButtonInfo();
		ret.title = title;
		ret.buttonAction = this.buttonAction;
		ret.params = params;
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected void doReadFromParcel(Parcel source) {
		this.title = source.readString();
		setActionId(source.readString());
		this.params = source.readString();
	}

	@Override
	protected void doWriteToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		// A null action is written as the id "1", so after a round trip the button holds whatever
		// ButtonAction.fromId returns for that id, not null.
		if(this.buttonAction != null) {
			dest.writeString(this.buttonAction.getId());
		} else {
			dest.writeString("1");
		}
		dest.writeString(this.params);
	}

	public String getActionId() {
		if(this.buttonAction != null) {
			return this.buttonAction.getId();
		}
		return null;
	}

	public ButtonAction getButtonAction() {
		return this.buttonAction;
	}

	/**
	 * Parses params as a JSON object on every call and returns the string stored under key; a
	 * JSONException, thrown for text that is not a JSON object or for a missing key, yields null.
	 */
	public String getParam(String key) {
		try {
			JSONObject jsonParams = new JSONObject(this.params);
			return jsonParams.getString(key);
		}
		catch(JSONException jse) {
			return null;
		}
	}

	public String getParams() {
		return this.params;
	}

	public String getTitle() {
		return this.title;
	}

	public void onClick(Activity owner, DialogInterface dialog,
			AlertInfo alertInfo) {
		// Passes this button to its action, so buttonAction must be set first; with a null action
		// this line throws NullPointerException.
		buttonAction.perform(owner, dialog, alertInfo, this);
	}

	public void setActionId(String actionId) {
		this.buttonAction = ButtonAction.fromId(actionId);
	}

	public void setButtonAction(ButtonAction action) {
		this.buttonAction = action;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
		@Override
		public ButtonInfo createFromParcel(Parcel source) {
			return (ButtonInfo) BaseEntity.createFromParcel(source);
		}

		@Override
		public ButtonInfo[] newArray(int size) {
			return new ButtonInfo[size];
		}
	};
}
