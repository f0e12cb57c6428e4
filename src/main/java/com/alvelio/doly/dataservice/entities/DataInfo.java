/*
 * Bundles a data code, a data string and a callback string into one parcelable value; all three
 * are written and read as strings in the same order, and any of them may be null.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;

public class DataInfo extends BaseEntity {

	private String dataCode;
	private String dataStr;
	private String callback;

	public String getCallback() {
		return callback;
	}

	public String getDataCode() {
		return dataCode;
	}

	public String getDataStr() {
		return dataStr;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setDataCode(String dataCode) {
		this.dataCode = dataCode;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	@Override
	protected void doReadFromParcel(Parcel source) {
		// Must match doWriteToParcel: dataCode, dataStr, callback; reordering either side shifts
		// each value into the wrong field.
		this.dataCode = source.readString();
		this.dataStr = source.readString();
		this.callback = source.readString();
	}

	@Override
	protected void doWriteToParcel(Parcel dest, int flags) {
		dest.writeString(this.dataCode);
		dest.writeString(this.dataStr);
		dest.writeString(this.callback);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DataInfo> CREATOR = new Creator<DataInfo>() {
		@Override
		public DataInfo createFromParcel(Parcel source) {
			return (DataInfo) BaseEntity.createFromParcel(source);
		}

		@Override
		public DataInfo[] newArray(int size) {
			return new DataInfo[size];
		}
	};
}
