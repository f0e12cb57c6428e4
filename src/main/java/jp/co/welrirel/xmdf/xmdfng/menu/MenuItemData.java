package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * メニュー情報です。
 */
public class MenuItemData {

    /** メニュー情報 */
    public String label;
    /**
     * Fields are public and mutable, so callers can change them after construction.
     */
    public int level;
    public int left;
    public int top;
    public int width;
    public boolean enabled;
    public int count;
    public int position;
    public boolean visible;

    /**
     * コンストラクタです。
     *
     * @param label メニューラベル
     * @param level メニューレベル
     * @param left メニューX座標
     * @param top メニューY座標
     * @param width メニュー幅
     * @param enabled メニュー活性/非活性
     * @param count サブメニューアイテム数
     * @param position メニュー階層
     * @param visible 表示/非表示
     */
    public MenuItemData( String label, int level, int left, int top, int width, boolean enabled, int count, int position, boolean visible ) {
        // Each argument is stored as given, with no checks; a null label or negative size is kept.
        this.label = label;
        this.level = level;
        this.left = left;
        this.top = top;
        this.width = width;
        this.enabled = enabled;
        this.count = count;
        this.position = position;
        this.visible = visible;
    }

}
