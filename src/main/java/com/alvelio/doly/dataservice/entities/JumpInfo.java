/*
 * Holds a path, data and flag string for a jump and moves them across Android parcels through the
 * BaseEntity hooks. CREATOR delegates to BaseEntity.createFromParcel and casts the result to
 * JumpInfo.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class JumpInfo extends BaseEntity {
    private String path;
    private String data;
    private String flag;

    public String getData() {
        return data;
    }

    public String getFlag() {
        return flag;
    }

    public String getPath() {
        return path;
    }
    public void setData(String data) {
        this.data = data;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static final Parcelable.Creator<JumpInfo> CREATOR = new Parcelable.Creator<JumpInfo>() {
        @Override
        public JumpInfo createFromParcel(Parcel in) {
            // Throws ClassCastException if BaseEntity.createFromParcel returns an object of
            // another type.
            return (JumpInfo)BaseEntity.createFromParcel(in);
        }

        @Override
        public JumpInfo[] newArray(int size) {
            return new JumpInfo[size];
        }
    };

    @Override
    protected void doReadFromParcel(Parcel in) {
        // Must mirror doWriteToParcel's order of path, data, flag; because all three are strings,
        // a mismatch raises no error and silently swaps values.
        path = in.readString();
        data = in.readString();
        flag = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        parcelDest.writeString(path);
        parcelDest.writeString(data);
        parcelDest.writeString(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
