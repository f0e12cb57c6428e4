/*
 * Parcelable update notice that adds one URL to the fields of AlertInfo. Each parcel hook handles
 * the AlertInfo part first and the url second, so reading and writing keep the same field order.
 * CREATOR delegates to BaseEntity.createFromParcel and casts the result.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo extends AlertInfo {

    private String url;

    @Override
    protected void doReadFromParcel(Parcel in) {
        super.doReadFromParcel(in);

        // Read last because doWriteToParcel writes it after the superclass fields.
        url = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel dest, int flags) {
        super.doWriteToParcel(dest, flags);

        dest.writeString(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        public UpdateInfo createFromParcel(Parcel in) {
            return (UpdateInfo) BaseEntity.createFromParcel(in);
        }

        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
