/*
 * Lazily builds and caches one repository object per table group, all sharing a single DbHelper
 * and therefore one database. getInstance creates the singleton on its first call. Each getter
 * constructs its repository from helper.getWritableDatabase() on first use and returns the same
 * object afterwards. Getter names and field names line up neither with each other nor with the
 * returned types, so go by the return type when choosing a getter.
 */
package app.bookdata;

import android.content.Context;

/**
 * DataAccessObjectのファクトリクラス<br>
 * 
 *
 */
public class DaoFactory2 {

	/**
	 * データベースクラス
	 */
	private DbHelper helper = null;

	/**
	 * コンテキスト
	 */
	private Context context = null;
	
	/**
	 * インスタンス
	 */
	private static DaoFactory2 instance;

	/**
	 * 目次日時関係クラス
	 */
	private ContentsRepository bookmarkDao = null;

	/**
	 * フォント情報関係クラス
	 */
	private SettingsRepository fontDao = null;

	/**
	 * ブックマーク関係クラス
	 */
	private BookMarkRepository bookMarkDao = null;
	
	/**
	 * ブックマーク関係クラス2
	 */
	private BookMarkRepository2 bookItemDao = null;
    
    /**
     * アイコン登録クラス
     */
    private IconRepository iconDao = null;
    
    /**
     * 本棚ICON関係クラス
     */
    private BookPlateRepository bookMarkSetDao = null;
    
    /**
     * 本棚ICON関係クラス2
     */
    private BookItemRepository bookItemSetDao = null;
    
	/**
	 * 
	 * @param context コンテキスト
	 */
	private DaoFactory2(Context context) {
		// Keeps the application context rather than the caller's, so the cached singleton does not
		// hold on to a shorter-lived context such as an activity.
		this.context = context.getApplicationContext();
		helper = new DbHelper(this.context);
	}
	
	/**
	 * インスタンスを返す
	 * @param context コンテキスト
	 * @return インスタンス
	 */
	public static DaoFactory2 getInstance(Context context) {
		// The context argument is used only on the first call; later calls return the existing
		// instance and ignore it.
		if (instance == null) {
			instance = new DaoFactory2(context);
		}
		return instance;
	}

	/**
	 * フォント情報関係クラスを返す
	 * 
	 * @return フォント情報関係クラス
	 */
	public SettingsRepository getFontDao() {
		if (fontDao == null) {
			// getWritableDatabase opens or creates the database file, so the first getter call of
			// the process may run DbHelper.onCreate.
			fontDao = new SettingsRepository(helper.getWritableDatabase());
		}
		return fontDao;
	}

	/**
	 * 目次関係クラスを返す
	 * 
	 * @return 目次関係クラス
	 */
	public ContentsRepository getBookmarkDao() {
		if (bookmarkDao == null) {
			bookmarkDao = new ContentsRepository(helper.getWritableDatabase());
		}
		return bookmarkDao;
	}
    
    /**
     * アイコン登録クラスを返す
     * 
     * @return アイコン登録クラス
     */
    public IconRepository getIconDao() {
        if (iconDao == null) {
            iconDao = new IconRepository(helper.getWritableDatabase());
        }
        return iconDao;
    }

    /**
     * 本棚ICON関係クラス2を返す
     * 
     * @return 本棚ICON関係クラス2
     */
    public BookItemRepository getBookItemDao() {
        if (bookItemSetDao == null) {
            bookItemSetDao = new BookItemRepository(helper.getWritableDatabase());
        }
        return bookItemSetDao;
    }
	
	/**
	 * ブックマーク関係クラスを返す
	 * 
	 * @return ブックマーク関係クラス
	 */
	public BookMarkRepository getBookMarkDao() {
		if (bookMarkDao == null) {
			bookMarkDao = new BookMarkRepository(helper.getWritableDatabase());
		}
		return bookMarkDao;
	}
	
	/**
	 * ブックマーク関係クラス2を返す
	 * 
	 * @return ブックマーク関係クラス2
	 */
	public BookMarkRepository2 getBookMarkSetDao() {
		if (bookItemDao == null) {
			bookItemDao = new BookMarkRepository2(helper
					.getWritableDatabase());
		}
		return bookItemDao;
	}
	
	/**
     * 本棚ICON関係クラスを返す
     * 
     * @return 本棚ICON関係クラス
     */
    public BookPlateRepository getBookItemSetDao() {
        if (bookMarkSetDao == null) {
            bookMarkSetDao = new BookPlateRepository(helper
                    .getWritableDatabase());
        }
        return bookMarkSetDao;
        
    }
}
