package jp.co.welrirel.android.xmdf;

/**
 * ViewIdManager用データクラス.
 */
public class ViewIdData {
    /** ビューID. */
    private int mViewId = 0;
    /** ビュー. */
    private int mView = 0;
    /** ルートフォルダ. */
    private String mRootFolder = "";
    /** 戻りビューID. */
    private int mPrevId = 0;
    /** 次ビューID. */
    private int mNextId = 0;
    /** エフェクト. */
    private int mEffect = 0;
    /** 綴じ方向. */
    private int mBinding = 0;
    /** キャプション. */
    private String mCaption = "";
    /** 巻数. */
    private int mVolumeNum = 0;


    /**
     * コンストラクタ.<br>
     * @param viewId ビューID
     * @param view ビュー
     * @param rootFolder ルートフォルダ
     * @param prevId 戻りビューID
     * @param nextId 次ビューID
     * @param effect エフェクト
     * @param binding 綴じ方向
     * @param caption キャプション
     * @param volumeNum 巻数
     */
    public ViewIdData(int viewId, int view, String rootFolder, int prevId,
            int nextId, int effect, int binding, String caption, int volumeNum) {
        // Always goes through the setters. None of them validate, so a null rootFolder or caption
        // replaces the "" defaults and stays null.
        this.setViewId(viewId);
        this.setView(view);
        this.setRootFolder(rootFolder);
        this.setPrevId(prevId);
        this.setNextId(nextId);
        this.setEffect(effect);
        this.setBinding(binding);
        this.setCaption(caption);
        this.setVolumeNum(volumeNum);
    }

    /**
     * 綴じ方向の取得.
     * @return 綴じ方向
     */
    public int getBbinding() {
        // getBbinding is the getter paired with setBinding.
        return mBinding;
    }

    /**
     * キャプションの取得.
     * @return キャプション
     */
    public String getCaption() {
        // May return null if null was passed in, because the "" default is always overwritten by
        // the constructor.
        return mCaption;
    }

    /**
     * エフェクトの取得.
     * @return エフェクト
     */
    public int getEffect() {
        return mEffect;
    }

    /**
     * 次ビューIDの取得.
     * @return 次ビューID
     */
    public int getNextId() {
        return mNextId;
    }

    /**
     * 戻りビューIDの取得.
     * @return 戻りビューID
     */
    public int getPrevId() {
        return mPrevId;
    }

    /**
     * ルートフォルダの取得.
     * @return ルートフォルダ
     */
    public String getRootFolder() {
        // The same null rule as getCaption applies: the constructor overwrites the "" default, so
        // null passes through.
        return mRootFolder;
    }

    /**
     * ビューの取得.
     * @return ビュー
     */
    public int getView() {
        return mView;
    }

    /**
     * ビューIDの取得.
     * @return ビューID
     */
    public int getViewId() {
        return mViewId;
    }

    /**
     * 巻数の取得.
     * @return 巻数
     */
    public int getVolumeNum() {
        return mVolumeNum;
    }

    /**
     * 綴じ方向の設定.
     * @param mBinding 綴じ方向
     */
    public void setBinding(int mBinding) {
        // Stores any int. No range or set of allowed binding values is checked here.
        this.mBinding = mBinding;
    }

    /**
     * キャプションの設定.
     * @param mCaption キャプション
     */
    public void setCaption(String mCaption) {
        this.mCaption = mCaption;
    }

    /**
     * エフェクトの設定.
     * @param mEffect エフェクト
     */
    public void setEffect(int mEffect) {
        this.mEffect = mEffect;
    }

    /**
     * 次ビューIDの設定.
     * @param mNextId 次ビューIDの設定
     */
    public void setNextId(int mNextId) {
        // There is no check that the ID refers to an existing view. The value is stored as given.
        this.mNextId = mNextId;
    }

    /**
     * 戻りビューIDの設定.
     * @param mPrevId 戻りビューID
     */
    public void setPrevId(int mPrevId) {
        // Stored as given, like setNextId.
        this.mPrevId = mPrevId;
    }

    /**
     * ルートフォルダの設定.
     * @param mRootFolder ルートフォルダ
     */
    public void setRootFolder(String mRootFolder) {
        // Accepts null. The value is kept as is, with no path check.
        this.mRootFolder = mRootFolder;
    }

    /**
     * ビューの設定.
     * @param mView ビュー
     */
    public void setView(int mView) {
        this.mView = mView;
    }

    /**
     * ビューIDの設定.
     * @param mViewId ビューID
     */
    public void setViewId(int mViewId) {
        this.mViewId = mViewId;
    }

    /**
     * 巻数の設定.
     * @param mVolumeNum 巻数
     */
    public void setVolumeNum(int mVolumeNum) {
        // Accepts any int, including 0 and negative values.
        this.mVolumeNum = mVolumeNum;
    }

}
