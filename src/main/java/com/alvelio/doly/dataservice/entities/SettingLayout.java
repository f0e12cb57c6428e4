/*
 * Parcelable entity carrying one layout string. The doReadFromParcel and doWriteToParcel hooks
 * read and write that single field, and CREATOR rebuilds instances through
 * BaseEntity.createFromParcel, so it relies on that method returning a SettingLayout for parcels
 * written by this class.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingLayout extends BaseEntity {

    private String layoutInfo;

    @Override
    protected void doReadFromParcel(Parcel in) {
        this.layoutInfo = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel dest, int flags) {
        dest.writeString(this.layoutInfo);
    }

    public String getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(String layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public static final Parcelable.Creator<SettingLayout> CREATOR = new Parcelable.Creator<SettingLayout>() {
        public SettingLayout createFromParcel(Parcel in) {
            // The cast throws ClassCastException if BaseEntity.createFromParcel yields an object
            // of another type.
            return (SettingLayout) BaseEntity.createFromParcel(in);
        }

        public SettingLayout[] newArray(int size) {
            return new SettingLayout[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors or other special content.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
