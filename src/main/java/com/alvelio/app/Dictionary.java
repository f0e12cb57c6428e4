/*
 * Holds a dictionary content's ID, title and storage path and passes them between components as a
 * Parcelable. The three-argument constructor and the setters store values as given. writeToParcel
 * and the Parcel constructor share one field order (ID, title, path), which CREATOR relies on to
 * rebuild an instance.
 */
package com.alvelio.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 辞書コンテンツ実体クラス.<br>
 * 辞書コンテンツ情報の保持及び引渡しに利用<br>
 * 
 */
public class Dictionary implements Parcelable {

    /** コンテンツID */
    private String mContentsId = null;
    /** タイトル */
    private String mTitle = null;
    /** コンテンツパス */
    private String mContenstsFilepath = null;

    /**
     * デフォルトコンストラクタ.
     */
    public Dictionary() {
        // These explicit nulls match the field initialisers, so an instance built here has every
        // field null until it is set.
        mContentsId = null;
        mTitle = null;
        mContenstsFilepath = null;
    }

    /**
     * コンストラクタ.
     * @param contentId コンテンツID
     * @param contentTitle タイトル
     * @param parentsPath 保存先パス
     */
    public Dictionary(String contentId, String contentTitle, String parentsPath) {

        // parentsPath is stored as the content path unchanged; nothing joins or checks it here.
        mContentsId = contentId;
        mTitle = contentTitle;
        mContenstsFilepath = parentsPath;

    }

    /**
     * @return コンテンツIDを取得する 。
     */
    public String getContentID() {
        return mContentsId;
    }

    /**
     * @param contentID コンテンツIDを設定する 。
     */
    public void setContentID(String contentID) {
        this.mContentsId = contentID;
    }

    /**
     * @return タイトルを取得する 。
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title タイトルを設定する 。
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * @return コンテンツパスを取得する 。
     */
    public String getContenstsFilepath() {
        return mContenstsFilepath;
    }

    /**
     * @param contenstsFilepath コンテンツパスを設定する 。
     */
    public void setContenstsFilepath(String contenstsFilepath) {
        this.mContenstsFilepath = contenstsFilepath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order ID, title, path must match the reads in Dictionary(Parcel); swapping two
        // lines would put the title into the path field.
        dest.writeString(mContentsId);
        dest.writeString(mTitle);
        dest.writeString(mContenstsFilepath);
    }

    /** Parcelable 生成用メンバ */
    public static final Parcelable.Creator<Dictionary> CREATOR = new Parcelable.Creator<Dictionary>() {
        @Override
        public Dictionary createFromParcel(Parcel in) {
            // Rebuilds through the protected Parcel constructor, so the read order lives in one
            // place.
            return new Dictionary(in);
        }

        @Override
        public Dictionary[] newArray(int size) {
            return new Dictionary[size];
        }
    };

    /**
     * コンストラクタ.
     * @param parcel Parcel
     */
    protected Dictionary(Parcel parcel) {
        // Reads the three strings in the order writeToParcel wrote them; null values come back as
        // null.
        mContentsId = parcel.readString();
        mTitle = parcel.readString();
        mContenstsFilepath = parcel.readString();
    }

}
