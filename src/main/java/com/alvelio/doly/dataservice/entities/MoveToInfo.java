/*
 * Carries a view code, path and data string for a move and serializes them to Android parcels
 * through BaseEntity's read and write hooks. CREATOR delegates to BaseEntity.createFromParcel and
 * casts the result.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class MoveToInfo extends BaseEntity{
    private String viewCode;
    private String path;
    private String data;

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public String getViewCode() {
        return viewCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    public static final Parcelable.Creator<MoveToInfo> CREATOR = new Parcelable.Creator<MoveToInfo>() {
        @Override
        public MoveToInfo createFromParcel(Parcel in) {
            return (MoveToInfo)BaseEntity.createFromParcel(in);
        }

        @Override
        public MoveToInfo[] newArray(int size) {
            return new MoveToInfo[size];
        }
    };

    @Override
    protected void doReadFromParcel(Parcel in) {
        // Reads viewCode, path and data in the order doWriteToParcel writes them; since every
        // field is a string, a reordering would not fail but would put values in the wrong fields.
        viewCode = in.readString();
        path = in.readString();
        data = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        parcelDest.writeString(viewCode);
        parcelDest.writeString(path);
        parcelDest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
