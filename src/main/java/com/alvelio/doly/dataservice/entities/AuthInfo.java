/*
 * Carries a reader id, a session id and a device id as one parcelable value with no validation;
 * any of them may be null, because Parcel string writes and reads pass null through.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;

//認証情報
public class AuthInfo extends BaseEntity {

	private String readerId;
	private String sessionId;
	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public String getReaderId() {
		return readerId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setReaderId(String readerId) {
		this.readerId = readerId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	protected void doReadFromParcel(Parcel source) {
		// Must mirror doWriteToParcel: readerId, sessionId, deviceId; swapping two reads would
		// silently put one id into another's field.
		this.readerId = source.readString();
		this.sessionId = source.readString();
		this.deviceId = source.readString();
	}

	@Override
	protected void doWriteToParcel(Parcel dest, int flags) {
		dest.writeString(this.readerId);
		dest.writeString(this.sessionId);
		dest.writeString(this.deviceId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
		@Override
		public AuthInfo createFromParcel(Parcel source) {
			return (AuthInfo) BaseEntity.createFromParcel(source);
		}

		@Override
		public AuthInfo[] newArray(int size) {
			return new AuthInfo[size];
		}
	};

}
