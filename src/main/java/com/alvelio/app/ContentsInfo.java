/*
 * Carries one content item's ID, MIME type, title, kind flag, file and thumbnail paths, author,
 * publisher, validity start and end dates and a browser viewer URL between Android components as a
 * Parcelable. The fields are public and are also reachable through plain getters and setters,
 * which store and return values as given without checks. writeToParcel and the Parcel constructor
 * must list the fields in the same order, because a Parcel is read back by position; CREATOR hands
 * each incoming Parcel to that constructor. mContentType has no setter and is not written to the
 * Parcel.
 */
package com.alvelio.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * コンテンツ管理情報クラス.
 * コンテンツ情報を受け渡すためのParcelableクラス
 */
public class ContentsInfo implements Parcelable {

    /** コンテンツID */
    public String mContentsId = null;
    /** コンテンツ形式 */
    public String mMimeType = null;

    /** コンテンツのタイトル */
    public String mTitle = null;
    /** コンテンツの種類 */
    public int mKindFlg = -1;
    /** コンテンツのパス */
    public String mContentsFilepath = null;
    /** サムネイルパス */
    public String mThumbnailFilepath = null;
    /** 著者 */
    public String mAuthor = null;

    /** 出版社 */
    public String mPubcom = null;

    /** 期限開始日 */
    public String mLimitStartDate = null;

    /** 期限終了日 */
    public String mLimitEndDate = null;
    /** コンテンツの利用種別 */
    public int mContentType;
    /** URL */
    private String mBrowserViewerUrl = null;
    /**
     * コンテンツIDを取得する.
     * @return コンテンツID 。null値の場合あり
     */
    public String getContentsId() {
        return mContentsId;
    }
    /**
     * コンテンツIDを設定する.
     * @param contentsId コンテンツID
     */
    public void setContentsId(String contentsId) {
        this.mContentsId = contentsId;
    }

    /**
     * コンテンツ形式を取得する.
     * @return コンテンツ形式
     */
    public String getMimeType() {
        return mMimeType;
    }
    /**
     * コンテンツ形式を設定する.
     * @param mimeType コンテンツ形式
     */
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    /**
     * コンテンツのタイトルを取得する.
     * @return コンテンツのタイトル。null値の場合あり
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * コンテンツのタイトルを設定する.
     * @param title コンテンツのタイトル
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * コンテンツの種類を取得する.
     * @return コンテンツの種類
     */
    public int getKindFlg() {
        // Returns -1, the field's initial value, until setKindFlg or a Parcel has supplied a
        // value.
        return mKindFlg;
    }

    /**
     * コンテンツの種類を設定する.
     * @param flg コンテンツの種類
     */
    public void setKindFlg(int flg) {
        this.mKindFlg = flg;
    }
    /**
     * コンテンツのパスを取得する.
     * @return コンテンツのパス
     */
    public String getContenstsFilepath() {
        return mContentsFilepath;
    }

    /**
     * コンテンツのパスを設定する.
     * @param path コンテンツのパス
     */
    public void setContenstsFilepath(String path) {
        this.mContentsFilepath = path;
    }

    /**
     * サムネイルパスを取得する.
     * @return サムネイルパス
     */
    public String getThumbnailFilepath() {
        return mThumbnailFilepath;
    }
    /**
     * サムネイルパスを設定する.
     * @param path サムネイルパス
     */
    public void setThumbnailFilepath(String path) {
        this.mThumbnailFilepath = path;
    }

    /**
     * 著者を取得する.
     * @return 著者
     */
    public String getAuthor() {
        return mAuthor;
    }
    /**
     * 著者を設定する.
     * @param author 著者
     */
    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    /**
     * 出版社を取得する.
     * @return 出版社
     */
    public String getPubcom() {
        return mPubcom;
    }
    /**
     * 出版社を設定する.
     * @param pubcom 出版社
     */
    public void setPubcom(String pubcom) {
        this.mPubcom = pubcom;
    }

    /**
     * 期限開始日を取得する.
     * @return 期限開始日
     */
    public String getLimitStartDate() {
        return mLimitStartDate;
    }
    /**
     * 期限開始日を設定する.
     * @param limitStartDate 期限開始日
     */
    public void setLimitStartDate(String limitStartDate) {
        this.mLimitStartDate = limitStartDate;
    }

    /**
     * 期限終了日を取得する.
     * @return 期限終了日
     */
    public String getLimitEndDate() {
        return mLimitEndDate;
    }
    /**
     * 期限終了日を設定する.
     * @param limitEndDate 期限終了日
     */
    public void setLimitEndDate(String limitEndDate) {
        this.mLimitEndDate = limitEndDate;
    }
    /**
     * コンテンツの利用種別を取得する.
     * @return コンテンツの利用種別
     */
    public int getContentType() {
        // mContentType is not part of the parcel, so on an instance rebuilt by CREATOR this
        // returns 0, the int default; the no-argument constructor also leaves it 0 unless the
        // field is assigned directly.
        return mContentType;
    }

    /**
     * URLを設定する.
     * @param url URL
     */
    public void setBrowserViewerUrl(String url) {
        mBrowserViewerUrl = url;
    }
    public String getBrowserViewerUrl() {
        return mBrowserViewerUrl;
    }
    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no CONTENTS_FILE_DESCRIPTOR flag is
        // reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes is the wire format: ten strings and one int, with the int in
        // fourth place; a new field must be added at the same position here and in
        // ContentsInfo(Parcel), or every later field is read into the wrong member.
        dest.writeString(mContentsId);
        dest.writeString(mMimeType);
        dest.writeString(mTitle);
        // mKindFlg is written as an int between the title and the content path; readInt in the
        // constructor sits in the same slot.
        dest.writeInt(mKindFlg);
        dest.writeString(mContentsFilepath);
        dest.writeString(mThumbnailFilepath);
        dest.writeString(mAuthor);
        dest.writeString(mPubcom);
        dest.writeString(mLimitStartDate);
        dest.writeString(mLimitEndDate);
        // The URL goes last although it is the only private field, and it is read back last.
        dest.writeString(mBrowserViewerUrl);
    }
    /** Parcelable 生成用メンバ */
    public static final Parcelable.Creator<ContentsInfo> CREATOR
            = new Parcelable.Creator<ContentsInfo>() {
                public ContentsInfo createFromParcel(Parcel in) {
                    // Delegates to the protected Parcel constructor, so the read order is defined
                    // in one place.
                    return new ContentsInfo(in);
                } public ContentsInfo[] newArray(int size) {
                    // Returns an array of nulls of the requested size, which is what
                    // Parcelable.Creator expects for typed array reads.
                    return new ContentsInfo[size];
                }
            };
    /**
     * コンストラクタ.
     */
    public ContentsInfo() {
    }
    /**
     * コンストラクタ.
     * @param in Parcel
     */
    protected ContentsInfo(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; a string written as null with
        // writeString comes back as null.
        mContentsId = in.readString();
        mMimeType = in.readString();
        mTitle = in.readString();
        mKindFlg = in.readInt();
        mContentsFilepath = in.readString();
        mThumbnailFilepath = in.readString();
        mAuthor = in.readString();
        mPubcom = in.readString();
        mLimitStartDate = in.readString();
        mLimitEndDate = in.readString();
        mBrowserViewerUrl = in.readString();
    }
}
