/*
 * Holds, as one process-wide instance, the state of the content that is open: a ContentsInfo whose
 * fields are read through null-guarded getters, the dictionary and scrapbook lists, a content ID,
 * a remedial directory and a selected label. The path stack is static, so every caller shares it,
 * and pushPath, popPath and clearPaths use it last-in first-out. findCurrentScrapbook matches the
 * ID stored by setContentId against the scrapbook list, and getContentDirPath builds on that
 * lookup. The list setters store the given list itself, so later adds through addScrapbook go into
 * the caller's list.
 */
package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.app.ContentsInfo;
import com.alvelio.app.Dictionary;
import com.alvelio.app.ScrapbookInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * ContentsManagerクラス
 */
public class ContentsManager {

	/** ZBKコンテンツのMIME TYPE */
	public static final String ZBK_MIME = "application/x-zaurus-zbk";

	/** Text/csvコンテンツのMIME TYPE */
	public static final String TEXT_MIME = "text/plain";

	/** NEO BOOKコンテンツのMIME TYPE */
	public static final String NEO_XMDF_MIME = "application/x-sharp-neo-xmdf";

	/** PDFコンテンツのMIME TYPE */
	public static final String PDF_MIME = "application/pdf";

	/** Dotbookコンテンツのmimetype */
	public static final String DOTBOOK_MIME = "application/x-sharp-dotbook";

	/** NEO スクラップアルバム のMIME TYPE */
	public static final String NEO_SCRAP_MIME = "application/x-sharp-neo-xmdf-scrap";

	/** ブラウザビューアのMIME TYPE */
	public static final String BROWSER_VIEWER_MIME = "application/x-sharp-xmdf-browser-viewer";

	/** XMDFコンテンツのMIME TYPE */
	public static final String XMDF_MIME = "application/x-sharp-xmdf";

	/** 辞書コンテンツのMIME TYPE */
	public static final String DICT_MIME = "application/x-sharp-xmdf-dict";

	/** 辞書LITERAコンテンツのMIME TYPE */
	public static final String LITERA_DICT_MIME = "application/x-sharp-xmdf-litera-dict";

	/** ContentsManagerクラスのインスタンス */
	private static final ContentsManager instance = new ContentsManager();

	/** pathStackリスト */
	private static final ArrayList<String> pathStack = new ArrayList<String>();

	private ContentsInfo contentsInfo = null;

	private ArrayList<Dictionary> dictionaries = new ArrayList<Dictionary>();

	private ArrayList<ScrapbookInfo> scrapbooks = new ArrayList<ScrapbookInfo>();

	/**
	 * Set only through setContentId and read by findCurrentScrapbook; it is separate from
	 * getContentsId, which reads the ID from ContentsInfo instead.
	 */
	private String contentId = null;

	private String dictPath = null;

	private String bookPath = null;

	private String baseDir = null;

	private int numericState = -1;

	private String remedialDir = null;

	private String selectedLabel = null;
	
	/**
	 * Boxed Boolean: setEnabled boxes the primitive and isEnabled unboxes it, so through the shown
	 * methods it never holds null.
	 */
	private Boolean enabled = false;
	
	/**
	 * コンストラクタ
	 */
	private ContentsManager() {
	}

	/**
	 * インスタンスを返す
	 * 
	 * @return ContentsManagerのインスタンス
	 */
	public static ContentsManager getInstance() {
		// The instance is created eagerly in the static initializer, so every call returns the
		// same object with no lazy setup.
		return instance;
	}

	/**
	 * スクラップブックを持っているか
	 * 
	 * @return boolean
	 */
	public boolean hasScrapbooks() {
		// Tolerates a null list, which setScrapbooks accepts, and reports false for both null and
		// empty.
		return scrapbooks != null && scrapbooks.size() > 0;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getAuthor() {
		// This getter and the other ContentsInfo-backed ones return null, or -1 for the int ones,
		// until setContentsInfo has stored a value.
		if (contentsInfo != null) {
			return contentsInfo.getAuthor();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String getContentsFilepath() {
		if (contentsInfo != null) {
			return contentsInfo.getContenstsFilepath();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String getContentsId() {
		if (contentsInfo != null) {
			return contentsInfo.getContentsId();
		} else {
			return null;
		}
	}

	/**
	 * getContentsInfo
	 * 
	 * @return
	 */
	public ContentsInfo getContentsInfo() {
		return contentsInfo;
	}

	/**
	 * 
	 * @param path
	 * @return String
	 */
	public String sampleLvfPath(final String path) {
		// Appends sample.lvf unless the last path segment already is that name. With separator /,
		// "/data/book" becomes "/data/book/sample.lvf", "/data/book/" gets only the file name
		// added, and "/data/book/sample.lvf" comes back unchanged. The path must be non-empty,
		// since the trailing-character check calls substring(length - 1).
		String sampleLvf ="sample.lvf";
		String separator = File.separator;
		String[] str = path.split(separator);
		String lvfFileDir;
		if (str[str.length - 1].equals(sampleLvf)) {
			return path;
		} else if (path.substring(path.length() - 1).equals(separator)) {
			lvfFileDir = path + sampleLvf;
		} else {
			lvfFileDir = path + separator + sampleLvf;
		}
		return lvfFileDir;
	}

	/**
	 * setContentsInfo
	 * 
	 * @param contentsInfo contentsInfo
	 */
	public void setContentsInfo(final ContentsInfo contentsInfo) {
		this.contentsInfo = contentsInfo;
	}

	/**
	 * setContentId
	 * 
	 * @param contentId contentId
	 */
	public void setContentId(final String contentId) {
		this.contentId = contentId;
	}

	/**
	 * setDictionaries
	 * 
	 * @param dictionaries dictionaries
	 */
	public void setDictionaries(final ArrayList<Dictionary> dictionaries) {
		this.dictionaries = dictionaries;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * setScrapbooks
	 * 
	 * @param scrapbooks scrapbooks
	 */
	public void setScrapbooks(final ArrayList<ScrapbookInfo> scrapbooks) {
		this.scrapbooks = scrapbooks;
	}

	/**
	 * setRemedialDir
	 * 
	 * @param remedialDir remedialDir
	 */
	public void setRemedialDir(final String remedialDir) {
		// Keeps everything before the last / and appends /Remedial/, so "/sdcard/books/a.xmdf"
		// becomes "/sdcard/books/Remedial/". The argument must contain a /, otherwise lastIndexOf
		// gives -1 and substring throws.
		this.remedialDir = remedialDir.substring(0, remedialDir.lastIndexOf("/"));
		this.remedialDir += "/Remedial/";
	}

	/**
	 * setTitle
	 * 
	 * @param title title
	 */
	public void setTitle(final String title) {
		// Without a ContentsInfo the title is dropped with no error.
		if (contentsInfo != null) {
			contentsInfo.setTitle(title);
		}
	}

	/**
	 * setSelectedLabel
	 * 
	 * @param selectedLabel selectedLabel
	 */
	public void setSelectedLabel(final String selectedLabel) {
		this.selectedLabel = selectedLabel;
	}

	/**
	 * pathStackにpathを挿入する
	 * 
	 * @param path コンテンツ展開ディレクトリのパス
	 */
	public void pushPath(final String path) {
		if (pathStack != null) {
			// Appends to the end; popPath takes from the same end, which gives last-in first-out
			// order.
			pathStack.add(path);
		}
	}

	public void addScrapbook(final ScrapbookInfo info) {
		// Adds to whatever list setScrapbooks last stored; if that was null, the scrapbook is not
		// recorded.
		if (scrapbooks != null) {
			scrapbooks.add(info);
		}
	}

	public void clearPaths() {
		if (pathStack != null) {
			pathStack.clear();
		}
	}

	public String getContentId() {
		return contentId;
	}

	public int getState() {
		return numericState;
	}

	/**
	 * 現在開いているScrapbookInfoを返す。見つからなければ先頭のもの、リストが空なら null
	 * 
	 * @return ScrapbookInfo
	 */
	public ScrapbookInfo findCurrentScrapbook() {
		final String contentId = getContentId();
		// Iterates the list directly, so unlike hasScrapbooks this needs a non-null list; a
		// contentId that matches no entry falls back to the first scrapbook.
		for (final ScrapbookInfo scrapbookInfo : getScrapbooks()) {
			if (scrapbookInfo.getContentID().equals(contentId)) {
				return scrapbookInfo;
			}
		}
		if (getScrapbooks().size() > 0) {
			return getScrapbooks().get(0);
		} else {
			return null;
		}
	}

	/**
	 * 現在開いているScrapbookのディレクトリパスを返す。
	 * 
	 * @return String
	 */
	public String getContentDirPath() {
		final ScrapbookInfo scrapbook = findCurrentScrapbook();
		// Null only when the scrapbook list is empty, because findCurrentScrapbook otherwise falls
		// back to the first entry.
		if (scrapbook == null) {
			return null;
		}
		return scrapbook.getContentDirPath();
	}

	/**
	 * 
	 * @return ArrayList&lt;Dictionary&gt;
	 */
	public ArrayList<Dictionary> getDictionaries() {
		return dictionaries;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * @return int
	 */
	public int getContentType() {
		if (contentsInfo != null) {
			// -1 signals that no content is loaded; getKindFlg uses the same value.
			return contentsInfo.getContentType();
		} else {
			return -1;
		}
	}

	/**
	 * @return int kindFlg
	 */
	public int getKindFlg() {
		if (contentsInfo != null) {
			return contentsInfo.getKindFlg();
		} else {
			return -1;
		}
	}

	/**
	 * pathStackエリアから一つ値を取り出し、その値をエリアから削除する
	 * 
	 * @return 取り出した値
	 */
	public String popPath() {
		String obj = null;
		// Returns null on an empty stack instead of throwing; otherwise it reads and then removes
		// the last element.
		if (pathStack.size() > 0) {
			obj = pathStack.get(pathStack.size() - 1);
			pathStack.remove(pathStack.size() - 1);
		}
		return obj;
	}
	/**
	 * 
	 * @return String
	 */
	public String getLimitEndDate() {
		if (contentsInfo != null) {
			return contentsInfo.getLimitEndDate();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String getLimitStartDate() {
		if (contentsInfo != null) {
			return contentsInfo.getLimitStartDate();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String getMimeType() {
		if (contentsInfo != null) {
			return contentsInfo.getMimeType();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String getPubcom() {
		if (contentsInfo != null) {
			return contentsInfo.getPubcom();
		} else {
			return null;
		}
	}

	/**
	 * @param path コンテンツ展開ディレクトリのパス
	 * @return ScrapbookInfo
	 */
	public ScrapbookInfo findScrapbookByDir(final String path) {
		for (final ScrapbookInfo scrapbookInfo : getScrapbooks()) {
			// Exact string comparison with no path normalisation, so "/a/b" and "/a/b/" do not
			// match; the first equal entry wins.
			if (scrapbookInfo.getContentDirPath().equals(path)) {
				return scrapbookInfo;
			}
		}
		return null;
	}

	/**
	 * @return 開いているScrapbookInfoのリスト
	 */
	public ArrayList<ScrapbookInfo> getScrapbooks() {
		return scrapbooks;
	}

	/**
	 * @return String
	 */
	public String getRemedialDir() {
		return remedialDir;
	}

	/**
	 * 
	 * @return String
	 */
	public String getThumbnailFilepath() {
		if (contentsInfo != null) {
			return contentsInfo.getThumbnailFilepath();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String getTitle() {
		if (contentsInfo != null) {
			return contentsInfo.getTitle();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String getSelectedLabel() {
		return selectedLabel;
	}

}
