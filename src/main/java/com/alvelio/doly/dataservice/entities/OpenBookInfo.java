/*
 * Gathers a book's identifiers, title, MIME type, file path, bookmarks, dictionary entries,
 * terminal settings, download details and scrapbook data, and carries them across Android parcels.
 * The fields are public and also have getters and setters; these return and store list and entity
 * references directly, with no copying. Parceling goes through BaseEntity: doWriteToParcel and
 * doReadFromParcel handle the fields in one fixed order, nesting SettingInfo and DownloadInfo as
 * parcelables and the three lists as typed lists.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvelio.app.ScrapbookInfo;

import java.util.ArrayList;
import java.util.List;

public class OpenBookInfo extends BaseEntity {
    public String contentsId;
    public String title;
    public String mimeType;
    public String filePath;
    /**
     * The three lists start out empty rather than null because doReadFromParcel reads into the
     * existing list objects, so each list must be non-null when reading runs.
     */
    public List<BookMark> bookMarkers = new ArrayList<>();
    public List<DicInfo> dicsInfo = new ArrayList<>();
    public SettingInfo terminalSettingInfo;
    public String thumbnailPath;
    public DownloadInfo downloadInfo;
    public String browserViewerUrl;
    public String defaultScrapbookId;
    public String limit_date;
    public List<ScrapbookInfo> scrapbookInfoList = new ArrayList<>();
    public Boolean isScrapbookEnabled;

    /**
     * Returns the live list, so a caller that changes it changes this object's bookmarks.
     */
    public List<BookMark> getBookMarkers() {
        return bookMarkers;
    }

    public String getBrowserViewerUrl() {
        return browserViewerUrl;
    }

    public String getContentsId() {
        return contentsId;
    }

    public String getDefaultScrapbookId() {
        return defaultScrapbookId;
    }

    public List<DicInfo> getDicsInfo() {
        return dicsInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public Boolean getIsScrapbookEnabled() {
        return isScrapbookEnabled;
    }

    public String getLimit_date() {
        return limit_date;
    }

    public String getMimeType() {
        return mimeType;
    }

    public List<ScrapbookInfo> getScrapbookInfoList() {
        return scrapbookInfoList;
    }

    public SettingInfo getTerminalSettingInfo() {
        return terminalSettingInfo;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setBookMarkers(List<BookMark> bookMarkers) {
        this.bookMarkers = bookMarkers;
    }

    public void setBrowserViewerUrl(String browserViewerUrl) {
        this.browserViewerUrl = browserViewerUrl;
    }

    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    public void setDefaultScrapbookId(String defaultScrapbookId) {
        this.defaultScrapbookId = defaultScrapbookId;
    }

    public void setDicsInfo(List<DicInfo> dicsInfo) {
        this.dicsInfo = dicsInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIsScrapbookEnabled(Boolean isScrapbookEnabled) {
        this.isScrapbookEnabled = isScrapbookEnabled;
    }

    public void setLimit_date(String limit_date) {
        this.limit_date = limit_date;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setScrapbookInfoList(List<ScrapbookInfo> scrapbookInfoList) {
        this.scrapbookInfoList = scrapbookInfoList;
    }

    public void setTerminalSettingInfo(SettingInfo terminalSettingInfo) {
        this.terminalSettingInfo = terminalSettingInfo;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Parcelable.Creator<OpenBookInfo> CREATOR = new Parcelable.Creator<OpenBookInfo>() {
        @Override
        public OpenBookInfo createFromParcel(Parcel in) {
            return (OpenBookInfo)BaseEntity.createFromParcel(in);
        }

        @Override
        public OpenBookInfo[] newArray(int size) {
            return new OpenBookInfo[size];
        }
    };

    @Override
    protected void doReadFromParcel(Parcel in) {
        contentsId = in.readString();
        title = in.readString();
        mimeType = in.readString();
        filePath = in.readString();
        // readTypedList fills the existing list with elements built by the given CREATOR; the
        // element type must match what writeTypedList wrote at this position.
        in.readTypedList(bookMarkers, BookMark.CREATOR);
        in.readTypedList(dicsInfo, DicInfo.CREATOR);
        // readParcelable rebuilds the nested entity from the class name that writeParcelable
        // stored, using SettingInfo's class loader, and returns null if null was written.
        terminalSettingInfo = in.readParcelable(SettingInfo.class.getClassLoader());
        thumbnailPath = in.readString();
        downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
        browserViewerUrl = in.readString();
        defaultScrapbookId = in.readString();
        limit_date = in.readString();
        in.readTypedList(scrapbookInfoList, ScrapbookInfo.CREATOR);
        // Any nonzero byte reads as true; a null isScrapbookEnabled was written as 0, so it comes
        // back as false, not null.
        isScrapbookEnabled = in.readByte() != 0x00;
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        // The write order defines the parcel layout and must match doReadFromParcel field for
        // field: four strings, two typed lists, SettingInfo, a string, DownloadInfo, three
        // strings, a typed list, then the flag byte.
        parcelDest.writeString(contentsId);
        parcelDest.writeString(title);
        parcelDest.writeString(mimeType);
        parcelDest.writeString(filePath);
        parcelDest.writeTypedList(bookMarkers);
        parcelDest.writeTypedList(dicsInfo);
        // Passes flags on so the nested parcelable is written with the same flags as this object.
        parcelDest.writeParcelable(terminalSettingInfo, flags);
        parcelDest.writeString(thumbnailPath);
        parcelDest.writeParcelable(downloadInfo, flags);
        parcelDest.writeString(browserViewerUrl);
        parcelDest.writeString(defaultScrapbookId);
        parcelDest.writeString(limit_date);
        parcelDest.writeTypedList(scrapbookInfoList);
        // Stored as a single byte, 1 for true and 0 for false or null, matching the readByte in
        // doReadFromParcel.
        parcelDest.writeByte((byte) (Boolean.TRUE.equals(isScrapbookEnabled) ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
