/*
 * Holds one bookmark or marker record: its place in the book (view id, flow index, offset range,
 * position, page number and current-position strings), two colors, a mark string, created and
 * updated timestamps kept as strings, and two flags plus a process count. It can start empty, be
 * copied from another BookMark, or be filled from a BookmarkProperty, and it travels through the
 * BaseEntity parcel scheme. The viewer getters turn either timestamp layout into the slash layout,
 * and the shelf setters turn either layout into the dash layout, each with a fallback when parsing
 * fails.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;

import com.alvelio.app.BookmarkProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BookMark extends BaseEntity {

	private String _id;
    private int kind;
    private int viewId;
    private int flowIndex;
    private long startOffset;
    private long endOffset;
    private int position;
    private String pageNumber;
    private String currentPosition;
    private int bookmarkColor;
    private int markColor;
    private String markString;
    private String updated;
    private String created;
    private int updateFlg;
    private int addFlg;
    private int processCount;

    public BookMark(){
    }

    /**
     * Field-by-field copy; the String fields share references with the source, which is harmless
     * because String is immutable.
     */
    public BookMark(BookMark bm){

    	this._id = bm.get_Id();
    	this.kind = bm.getKind();
    	this.viewId = bm.getViewId();
    	this.flowIndex = bm.getFlowIndex();
    	this.startOffset = bm.getStartOffset();
    	this.endOffset = bm.getEndOffset();
    	this.position = bm.getPosition();
    	this.pageNumber = bm.getPageNumber();
    	this.currentPosition = bm.getCurrentPosition();
    	this.bookmarkColor = bm.getBookmarkColor();
    	this.markColor = bm.getMarkColor();
    	this.markString = bm.getMarkString();
    	this.updated = bm.getUpdated();
    	this.created = bm.getCreated();
    	this.updateFlg = bm.getUpdateFlg();
    	this.addFlg = bm.getAddFlg();
    	this.processCount = bm.getProcessCount();

    }

    /**
     * Three property names differ from this class's fields: bookmarkType fills kind, updateTime
     * fills updated and createTime fills created.
     */
    public BookMark(BookmarkProperty bp){

    	this._id = bp.getId();
    	this.kind = bp.getBookmarkType();
    	this.viewId = bp.getViewId();
    	this.flowIndex = bp.getFlowIndex();
    	this.startOffset = bp.getStartOffset();
    	this.endOffset = bp.getEndOffset();
    	this.position = bp.getPosition();
    	this.pageNumber = bp.getPageNumber();
    	this.currentPosition = bp.getCurrentPosition();
    	this.bookmarkColor = bp.getBookmarkColor();
    	this.markColor = bp.getMarkColor();
    	this.markString = bp.getMarkString();
    	this.updated = bp.getUpdateTime();
    	this.created = bp.getCreateTime();
    	this.updateFlg = bp.getUpdateFlg();
    	this.addFlg = bp.getAddFlg();
    	this.processCount = bp.getProcessCount();

    }

    public String get_Id() {
		return _id;
	}

	public int getKind() {
		return kind;
	}

	public int getViewId() {
		return viewId;
	}

	public int getFlowIndex() {
		return flowIndex;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public long getEndOffset() {
		return endOffset;
	}

	public int getPosition() {
		return position;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public String getCurrentPosition() {
		return currentPosition;
	}

	public int getBookmarkColor() {
		return bookmarkColor;
	}

	public int getMarkColor() {
		return markColor;
	}

	public String getMarkString() {
		return markString;
	}

	public String getUpdated() {
		return updated;
	}

    /**
     * Marker画面の日時表示用のメソッド
     * dateをformatで解析し、yyyy/MM/dd HH:mm:ssの形でリターンする。
     * @return 文字列の変換された日付
     */
	private String getMarkerDateForViewer(String date, String format) throws ParseException {
		// Returns null instead of throwing, so getUpdatedForViewer and getCreatedForViewer give
		// null for an unset timestamp.
		if (date == null) { return null; }
		String DATE_FORMAT = format;
		SimpleDateFormat sdf0 = new SimpleDateFormat(DATE_FORMAT);
		// Parsing and formatting both use GMT, so no zone shift happens and only the layout
		// changes: a value in the yyyy-MM-dd HH:mm:ss layout comes back with the same digits in
		// yyyy/MM/dd HH:mm:ss.
		TimeZone tz = TimeZone.getTimeZone("Etc/GMT");
		sdf0.setTimeZone(tz);
		// Throws ParseException when the text does not match the format from its start, and the
		// viewer getters rely on that to try their second format.
		Date markerDate = sdf0.parse(date);
		DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		TimeZone tz2 = TimeZone.getTimeZone("Etc/GMT");
		sdf.setTimeZone(tz2);
		String updateTime = sdf.format(markerDate);
		return updateTime;
	}

	public static final String TIMEZONE_GMT = "Etc/GMT";
	public static final String TIMEZONE_JST = "Asia/Tokyo";

	/**
	 * Both parsing and formatting use Asia/Tokyo, so the clock digits stay the same and only the
	 * separators become dashes. Unlike getMarkerDateForViewer it has no null check, so the shelf
	 * setters test for null before calling it.
	 */
	public String phaseDateInJSTWithFormat(String date, String format) throws ParseException {
		String DATE_FORMAT = format;
		SimpleDateFormat sdf0 = new SimpleDateFormat(DATE_FORMAT);
		TimeZone tz = TimeZone.getTimeZone(TIMEZONE_JST); // 日本時間
		sdf0.setTimeZone(tz);
		Date dateObj = sdf0.parse(date);

		DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		TimeZone tz2 = TimeZone.getTimeZone(TIMEZONE_JST);
		sdf.setTimeZone(tz2);
		String updateTime = sdf.format(dateObj);
		return updateTime;
	}

	/**
	 * Marker画面の更新日時用のメソッド
	 * updated[yyyy-MM-dd HH:mm:ss または yyyy/MM/dd HH:mm:ss]をyyyy/MM/dd HH:mm:ssの形でリターンする。
	 * @return 文字列の変換された更新日付
	 */
	public String getUpdatedForViewer() {
		// Tries the dash layout first, then the slash layout, so a caller gets null for an unset
		// value and an empty string for text in neither layout.
		try {
			return getMarkerDateForViewer(updated,"yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			try {
				return getMarkerDateForViewer(updated,"yyyy/MM/dd HH:mm:ss");
			} catch (ParseException e1) {
				e1.printStackTrace();
				return "";
			}
		}

	}

	public String getCreated() {
		return created;
	}

	/**
	 * Uses the same two-step parse as getUpdatedForViewer, applied to created.
	 */
	public String getCreatedForViewer() {
		try {
			return getMarkerDateForViewer(created,"yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			try {
				return getMarkerDateForViewer(created,"yyyy/MM/dd HH:mm:ss");
			} catch (ParseException e1) {
				e1.printStackTrace();
				return "";
			}
		}
	}

	public int getUpdateFlg() {
		return updateFlg;
	}

	public int getAddFlg() {
		return addFlg;
	}

    public int getProcessCount() {
		return processCount;
	}

	public void set_Id(String _id) {
		this._id = _id;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setFlowIndex(int flowIndex) {
		this.flowIndex = flowIndex;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setBookmarkColor(int bookmarkColor) {
		this.bookmarkColor = bookmarkColor;
	}

	public void setMarkColor(int markColor) {
		this.markColor = markColor;
	}

	public void setMarkString(String markString) {
		this.markString = markString;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * シェルフの更新日時設定用メソッド<br>
	 * 日本時間でyyyy-MM-dd HH:mm:ssの形に変換して設定する。<br>
	 * 変換できない場合はそのまま設定する。
	 * @param date 文字列の日付
	 */
	public void setUpdatedForShelf(String date) {
		// A null argument clears the field without attempting any conversion.
		if (date == null) {
			this.updated = null;
		} else {
			// 日本時間に変換する。
			try {
				// Tries the slash layout first and retries with the dash layout only when that
				// throws.
				this.updated = phaseDateInJSTWithFormat(date, "yyyy/MM/dd HH:mm:ss");
			} catch (ParseException e) {
				try {
					this.updated = phaseDateInJSTWithFormat(date,"yyyy-MM-dd HH:mm:ss");
				} catch (ParseException e1){
					e1.printStackTrace();
					this.updated = date;
				}
			} catch (Exception e) {
				// Any non-parse exception from the first attempt also leads to the dash-layout
				// retry, with the same fallback as the ParseException branch.
				try {
					this.updated = phaseDateInJSTWithFormat(date, "yyyy-MM-dd HH:mm:ss");
				} catch (ParseException e1) {
					e1.printStackTrace();
					this.updated = date;
				}
			}
		}
	}

	/**
	 * シェルフの作成日時設定用メソッド<br>
	 * 日本時間でyyyy-MM-dd HH:mm:ssの形に変換して設定する。<br>
	 * 変換できない場合は空文字を設定する。
	 * @param date 文字列の日付
	 */
	public void setCreatedForShelf(String date) {
		if (date == null) {
			this.created = null;
		} else {
			try {
				// Any exception from the slash attempt, not only ParseException, leads to the
				// dash-layout retry.
				this.created = phaseDateInJSTWithFormat(date, "yyyy/MM/dd HH:mm:ss");
			} catch (Exception e)  {
				try {
					this.created = phaseDateInJSTWithFormat(date,"yyyy-MM-dd HH:mm:ss");
				} catch (ParseException e3) {
					e3.printStackTrace();
					this.created = "";
				}
			}
		}
	}

	public void setUpdateFlg(int updateFlg) {
		this.updateFlg = updateFlg;
	}

	public void setAddFlg(int addFlg) {
		this.addFlg = addFlg;
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}


    @Override
    public String toString() {

    	// Prints only the mark string, timestamps, flags and process count; a null timestamp
    	// prints as a single space, and created and updated have no trailing separator, so each
    	// runs into the next label.
    	String bmStr = new String();

    	bmStr += "markString:" + markString + " ";
    	bmStr += "created:" + (created != null ? created : " ");
    	bmStr += "updated:" + (updated != null ? updated : " ");
    	bmStr += "updateFlg:" + updateFlg + " ";
    	bmStr += "addFlg:" + addFlg + " ";
    	bmStr += "processCount:" + processCount + " ";

        return bmStr;
    }


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected void doReadFromParcel(Parcel source) {

		// Reads in exactly the order doWriteToParcel writes, with the two offsets as longs and the
		// others as ints or strings; a field added to one method must go at the same position in
		// the other.
		this._id = source.readString();
		this.kind = source.readInt();
		this.viewId = source.readInt();
		this.flowIndex = source.readInt();
		this.startOffset = source.readLong();
		this.endOffset = source.readLong();
		this.position = source.readInt();
		this.pageNumber = source.readString();
		this.currentPosition = source.readString();
		this.bookmarkColor = source.readInt();
		this.markColor = source.readInt();
		this.markString = source.readString();
		this.updated = source.readString();
		this.created = source.readString();
		this.updateFlg = source.readInt();
		this.addFlg = source.readInt();
		this.processCount = source.readInt();

	}

	@Override
	protected void doWriteToParcel(Parcel dest, int flags) {

		dest.writeString(this._id);
		dest.writeInt(this.kind);
		dest.writeInt(this.viewId);
		dest.writeInt(this.flowIndex);
		dest.writeLong(this.startOffset);
		dest.writeLong(this.endOffset);
		dest.writeInt(this.position);
		dest.writeString(this.pageNumber);
		dest.writeString(this.currentPosition);
		dest.writeInt(this.bookmarkColor);
		dest.writeInt(this.markColor);
		dest.writeString(this.markString);
		dest.writeString(this.updated);
		dest.writeString(this.created);
		dest.writeInt(this.updateFlg);
		dest.writeInt(this.addFlg);
		dest.writeInt(this.processCount);

	}

	public static final Creator<BookMark> CREATOR = new Creator<BookMark>() {
		@Override
		public BookMark createFromParcel(Parcel source) {
			return (BookMark) BaseEntity.createFromParcel(source);
		}

		@Override
		public BookMark[] newArray(int size) {
			return new BookMark[size];
		}
	};

}
