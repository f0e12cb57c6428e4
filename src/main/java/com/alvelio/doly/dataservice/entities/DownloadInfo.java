/*
 * Holds four strings describing a download (content directory, customer id, URL and query) and
 * carries them across Android parcels. The fields are public and also have getters and setters, so
 * both ways of access read and write the same values. Parceling goes through BaseEntity: CREATOR
 * hands the parcel to BaseEntity.createFromParcel, and this class supplies only the
 * doReadFromParcel and doWriteToParcel hooks.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo extends BaseEntity {
    public String content_directory;

    public String customer_id;

    public String url;

    public String query;

    public String getContent_directory() {
        return content_directory;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getQuery() {
        return query;
    }

    public String getUrl() {
        return url;
    }
    public void setContent_directory(String content_directory) {
        this.content_directory = content_directory;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            // If the object BaseEntity.createFromParcel returns is not a DownloadInfo, this cast
            // throws ClassCastException.
            return (DownloadInfo) BaseEntity.createFromParcel(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    protected void doReadFromParcel(Parcel in) {
        // Reads in exactly the order doWriteToParcel writes; changing the order on only one side
        // shifts every later field. A null string written here comes back as null.
        content_directory = in.readString();
        customer_id = in.readString();
        url = in.readString();
        query = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        parcelDest.writeString(content_directory);
        parcelDest.writeString(customer_id);
        parcelDest.writeString(url);
        parcelDest.writeString(query);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
