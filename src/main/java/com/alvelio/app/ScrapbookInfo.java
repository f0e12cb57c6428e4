/*
 * Holds one scrapbook entry's ID, title, directory path, thumbnail path, description, status and
 * error code, and passes it between components as a Parcelable. cutString caps the title at
 * MAX_TITLE and the description at MAX_DESCRIPTION characters, both when they are stored through
 * the constructor or setters and again when they are read through the getters. writeToParcel and
 * the Parcel constructor share one field order. Values restored from a Parcel are not cut on the
 * way in, so the getters' cut is what bounds them.
 */
package com.alvelio.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * スクラップブック情報クラス.<br>
 * Parcelableを実装しています。<br>
 * 
 */
public class ScrapbookInfo implements Parcelable {
    /** タイトルの最大長 */
    private int MAX_TITLE = 100;
    /** 説明の最大長 */
    private int MAX_DESCRIPTION = 1000;

    /**
     * コンテンツID.
     */
    private String mContentID = null;

    /**
     * コンテンツ/タイトル.
     */
    private String mContentTitle = null;

    /**
     * コンテンツ/ディレクトリパス.
     */
    private String mContentDirPath = null;

    /** サムネイルファイルパス. */
    private String mThumbnailFilePath = null;

    /** コンテンツ説明. */
    private String mContentDescription = "";

    /** スクラップブックステータス */
    private int mScrapbookStatus = -1;
    /** (登録コンテンツ)エラーコード */
    private int mErrorCode = 0;

    /**
     * デフォルトコンストラクタ.
     */
    public ScrapbookInfo() {
        // The description starts as the empty string rather than null and the status as -1,
        // matching the field initialisers; mContentDirPath keeps its initial null.
        mContentID = null;
        mThumbnailFilePath = null;
        mContentTitle = null;
        mContentDescription = "";
        mScrapbookStatus = -1;
        mErrorCode = 0;
    }

    /**
     * コンストラクタ.
     *
     * @param contentID コンテンツID
     * @param contentTitle コンテンツ/タイトル
     * @param contentDirPath コンテンツ/ディレクトリ
     * @param thumFilePath サムネイルパス
     * @param contentDescription 説明
     */
    public ScrapbookInfo(String contentID, String contentTitle,
            String contentDirPath, String thumFilePath,
            String contentDescription) {
        mContentID = contentID;
        // The title cap is written as 100 here, the same value MAX_TITLE holds; for example, a
        // 150-character title keeps its first 100 characters.
        mContentTitle = cutString(contentTitle, 100);
        mContentDirPath = contentDirPath;
        mThumbnailFilePath = thumFilePath;
        // A description longer than 1000 characters is cut to its first 1000; a null description
        // stays null rather than becoming the empty string.
        mContentDescription = cutString(contentDescription, MAX_DESCRIPTION);
        // mErrorCode is not set here and keeps its initial 0.
        mScrapbookStatus = -1;

    }

    /**
     * @return mContentID
     */
    public String getContentID() {
        return mContentID;
    }

    /**
     * @param contentID コンテンツID
     */
    public void setContentID(String contentID) {
        this.mContentID = contentID;
    }

    /**
     * @return contentTitle コンテンツ/タイトル
     */
    public String getContentTitle() {
        // The title is cut again on read, which bounds a value that arrived through the Parcel
        // constructor without passing cutString.
        return cutString(mContentTitle, MAX_TITLE);
    }

    /**
     * @param cntTitle コンテンツ/タイトル
     */
    public void setContentTitle(String cntTitle) {
        mContentTitle = cutString(cntTitle, MAX_TITLE);
    }

    /**
     * @return mContentDirPath コンテンツ/ディレクトリ
     */
    public String getContentDirPath() {
        return mContentDirPath;
    }

    /**
     * @param cntDirPath コンテンツ/ディレクトリ
     */
    public void setContentDirPath(String cntDirPath) {
        this.mContentDirPath = cntDirPath;
    }

    /**
     * @return mThumbnailFilePath サムネイルファイルパス
     */
    public String getThumbnailFilePath() {
        return mThumbnailFilePath;
    }

    /**
     * @param thumFilePath サムネイルファイルパス
     */
    public void setThumbnailFilePath(String thumFilePath) {
        this.mThumbnailFilePath = thumFilePath;
    }

    /**
     * @return mContentDescription コンテンツ説明
     */
    public String getContentDescription() {
        // The description is cut again on read for the same reason as the title: values from a
        // Parcel skip cutString.
        return cutString(mContentDescription, MAX_DESCRIPTION);
    }

    /**
     * @param contentDescripton コンテンツ説明
     */
    public void setContentDescription(String contentDescripton) {
        mContentDescription = cutString(contentDescripton, MAX_DESCRIPTION);
    }

    /**
     * @return スクラップブックステータス
     */
    public int getScrapbookStatus() {
        return mScrapbookStatus;
    }

    /**
     * @param scrapbookStatus スクラップブックステータス
     */
    public void setScrapbookStatus(int scrapbookStatus) {
        this.mScrapbookStatus = scrapbookStatus;
    }

    /**
     * (登録コンテンツ)エラーコードゲッタ.
     *
     * @return エラーコード
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * (登録コンテンツ)エラーコードセッタ.
     *
     * @param errcode エラーコード
     */
    public void setErrorCode(int errcode) {
        this.mErrorCode = errcode;
    }

    /**
     * {@link Parcelable}.
     *
     * @return {@link Parcelable}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is five strings, then status, then error code; ScrapbookInfo(Parcel) reads in
        // the same order.
        dest.writeString(mContentID);
        dest.writeString(mContentTitle);
        dest.writeString(mContentDirPath);
        dest.writeString(mThumbnailFilePath);
        dest.writeString(mContentDescription);
        dest.writeInt(mScrapbookStatus);
        dest.writeInt(mErrorCode);
    }

    /**
     * {@link Parcelable}.
     *
     * @param in {@link Parcel}
     */
    protected ScrapbookInfo(Parcel in) {
        // Strings are stored exactly as read, without cutString; the getters apply the length
        // limits later.
        mContentID = in.readString();
        mContentTitle = in.readString();
        mContentDirPath = in.readString();
        mThumbnailFilePath = in.readString();
        mContentDescription = in.readString();
        mScrapbookStatus = in.readInt();
        mErrorCode = in.readInt();
    }

    /** {@link Parcelable} */
    public static final Parcelable.Creator<ScrapbookInfo> CREATOR
    = new Parcelable.Creator<ScrapbookInfo>() {
        public ScrapbookInfo createFromParcel(Parcel in) {
            return new ScrapbookInfo(in);
        }

        public ScrapbookInfo[] newArray(int size) {
            return new ScrapbookInfo[size];
        }
    };

    /**
     * 文字列を指定の長さで切り詰める.
     *
     * @param s 対象の文字列
     * @param len 最大長
     * @return 切り詰めた文字列
     */
    private String cutString(String s, int len) {
        // A null input passes through unchanged, so null titles and descriptions stay null.
        if (s == null) {
            return s;
        }
        // Length is counted in UTF-16 chars, as String.length counts them; with len 1000, a
        // 1000-char string is returned unchanged and a 1001-char string loses its last char.
        if (s.length() > len) {
            return s.substring(0, len);
        } else {
            return s;
        }
    }
}
