package jp.co.welrirel.android.xmdf.scrap;

/**
 * AddPageFileDetailクラス
 * コンテンツ追加の情報を保持するクラスのファイル詳細情報。
 *
 */
public class AddPageFileDetailInfo {
    /**
     * JPEGフォーマット.
     * ファイルタイプ
     */
    public static final int FILETYPE_JPEG = 0;
    /**
     * PNGフォーマット.
     * ファイルタイプ
     */
    public static final int FILETYPE_PNG = 1;
    /**
     * MIGフォーマット.
     * ファイルタイプ
     */
    public static final int FILETYPE_MIG = 2;
    /**
     * 追加後のページ情報.
     *
     */
    private ScrapbookPageInfo mPageInfo;
    /**
     * ファイルもしくは設定するデータ.
     */
    private byte[] mFileData;
    /**
     * ファイルもしくは設定するデータのサイズ.
     */
    private int mDataSize;
    /**
     * 設定するデータのレベル.
     */
    private int mLevel;
    /**
     * 画像の幅.
     */
    private int mWidth;
    /**
     * 画像の高さ.
     */
    private int mHeight;
    /**
     * ファイルタイプ.
     * 以下の3つから選択
     * JPEGファイルはFILETYPE_JPEG
     * PNGファイルはFILETYPE_PNG
     * XMDF本文の場合はFILETYPE_MIG
     */
    private int mFileType;

    /**
     * コンストラクタ.
     *
     * @param pageInfo  追加後のページ情報
     * @param fileData  ファイルもしくは設定するデータ
     * @param dataSize  ファイルもしくは設定するデータのサイズ
     * @param level     設定するデータのレベル
     * @param width     画像の幅
     * @param height    画像の高さ
     * @param fileType  ファイルタイプ
     */
    public AddPageFileDetailInfo (ScrapbookPageInfo pageInfo, byte[] fileData, int dataSize, int level, int width, int height, int fileType) {
        // The array is kept by reference, not copied, so later changes the caller makes to it show
        // through getFileData. dataSize is stored as given and is not checked against
        // fileData.length.
        mPageInfo = pageInfo;
        mFileData = fileData;
        mDataSize = dataSize;
        mLevel = level;
        mWidth = width;
        mHeight = height;
        // fileType is not checked, so any int is kept. Only FILETYPE_JPEG (0), FILETYPE_PNG (1)
        // and FILETYPE_MIG (2) are named in this class.
        mFileType = fileType;
    }

    /**
     * dataSizeを取得する.
     * @return dataSize
     */
    public int getDataSize() {
        return mDataSize;
    }

    /**
     * fileDataを取得する.
     * @return fileData
     */
    public byte[] getFileData() {
        // Returns the stored array itself, so writing into it changes the data this object holds.
        return mFileData;
    }

    /**
     * fileTypeを取得する.
     * @return fileType
     */
    public int getFileType() {
        return mFileType;
    }

    /**
     * heightを取得する.
     * @return height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * levelを取得する.
     * @return level
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * pageInfoを取得する.
     * @return pageInfo
     */
    public ScrapbookPageInfo getScrapbookPageInfo() {
        return mPageInfo;
    }

    /**
     * widthを取得する.
     * @return width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * dataSizeを設定する.
     * @param dataSize データサイズ
     */
    public void setDataSize(int dataSize) {
        // Setting the size leaves fileData as it is. Keep the two in step by hand when either one
        // changes.
        mDataSize = dataSize;
    }

    /**
     * fileDataを設定する.
     * @param fileData ファイルもしくは設定するデータ
     */
    public void setFileData(byte[] fileData) {
        mFileData = fileData;
    }

    /**
     * fileTypeを設定する.
     * @param fileType ファイルタイプ
     */
    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    /**
     * heightを設定する.
     * @param height 画像の高さ
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * levelを設定する.
     * @param level データレベル
     */
    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * pageInfoを設定する.
     * @param pageInfo 追加後のページ情報
     */
    public void setScrapbookPageInfo(ScrapbookPageInfo pageInfo) {
        mPageInfo = pageInfo;
    }

    /**
     * widthを設定する.
     * @param w 画像の幅
     */
    public void setWidth(int w) {
        mWidth = w;
    }
}
