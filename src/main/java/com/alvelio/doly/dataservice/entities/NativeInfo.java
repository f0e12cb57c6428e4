/*
 * Bundles four strings (view code, element id, from, to) and moves them across Android parcels.
 * BaseEntity drives the parceling: CREATOR calls BaseEntity.createFromParcel and casts the result,
 * while this class fills in the read and write hooks.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class NativeInfo extends BaseEntity {
    private String viewCode;
    private String elementId;
    private String from;
    private String to;

    public String getElementId() {
        return elementId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getViewCode() {
        return viewCode;
    }
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    public static final Parcelable.Creator<NativeInfo> CREATOR = new Parcelable.Creator<NativeInfo>() {
        @Override
        public NativeInfo createFromParcel(Parcel in) {
            return (NativeInfo)BaseEntity.createFromParcel(in);
        }

        @Override
        public NativeInfo[] newArray(int size) {
            return new NativeInfo[size];
        }
    };

    @Override
    protected void doReadFromParcel(Parcel in) {
        // Must read in the same order doWriteToParcel writes. Each string, even a null one, takes
        // its own slot, which keeps the four positions aligned.
        viewCode = in.readString();
        elementId = in.readString();
        from = in.readString();
        to = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        parcelDest.writeString(viewCode);
        parcelDest.writeString(elementId);
        parcelDest.writeString(from);
        parcelDest.writeString(to);
    }

    @Override
    public int describeContents() {
        // 0 tells the parcel framework that no file descriptors are carried.
        return 0;
    }
}
