/*
 * Pairs a title with a path as one parcelable value, writing title and then path and reading them
 * back in that order.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;

//辞書情報
public class DicInfo extends BaseEntity {

	private String title;
	private String path;

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	protected void doReadFromParcel(Parcel source) {
		// Both fields are strings, so reading them in a different order from doWriteToParcel would
		// swap the two values without any error.
		this.title = source.readString();
		this.path = source.readString();
	}

	@Override
	protected void doWriteToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.path);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DicInfo> CREATOR = new Creator<DicInfo>() {
		@Override
		public DicInfo createFromParcel(Parcel source) {
			return (DicInfo) BaseEntity.createFromParcel(source);
		}

		@Override
		public DicInfo[] newArray(int size) {
			return new DicInfo[size];
		}
	};
}
