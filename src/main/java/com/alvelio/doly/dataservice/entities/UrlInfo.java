/*
 * Parcelable pair of a URL and its post data string. The two strings are written url first and
 * postData second, and read back in that same order; swapping either side would swap the values
 * after unparceling. CREATOR rebuilds instances through BaseEntity.createFromParcel with a cast.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class UrlInfo extends BaseEntity {

    private String url;
    private String postData;

    @Override
    protected void doReadFromParcel(Parcel in) {
        url = in.readString();
        postData = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(postData);
    }

    public String getPostData() {
        return postData;
    }

    public String getUrl() {
        return url;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Parcelable.Creator<UrlInfo> CREATOR = new Parcelable.Creator<UrlInfo>() {
        public UrlInfo createFromParcel(Parcel in) {
            return (UrlInfo) BaseEntity.createFromParcel(in);
        }

        public UrlInfo[] newArray(int size) {
            return new UrlInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
