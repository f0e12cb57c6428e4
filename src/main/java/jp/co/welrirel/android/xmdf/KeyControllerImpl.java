/*
 * Every pressXxxKey method forwards its own KEY_ constant, together with vertical, exec, option
 * and direction, to JNI_pressKey and returns its boolean result. Overloads without option or
 * direction pass 0, so pressUpKey(v, e, 3) and pressUpKey(v, e, 3, 0) make the same native call.
 * Enter, clear and the direction check use separate native methods. heapPtr holds the pointer
 * given at construction, and no Java code in this class reads it.
 */
package jp.co.welrirel.android.xmdf;

/**
 * キー操作クラス.
 * 各キーの押下はキー種別を付けて JNI_pressKey に渡す。
 * XmdfViewer.getKeyController だけが生成するので、ライブラリは XmdfViewer が読み込み済み。
 */
public class KeyControllerImpl implements KeyController {
    /**
     * These are the key codes sent as JNI_pressKey's first argument. Each value from 1 to 16
     * belongs to exactly one key family, so renumbering changes what the native method receives.
     */
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;
    private static final int KEY_NEXT_INDEX = 3;
    private static final int KEY_PREV_INDEX = 4;
    private static final int KEY_SLIDE_UP = 5;
    private static final int KEY_SLIDE_DOWN = 6;
    private static final int KEY_PAGE_UP = 7;
    private static final int KEY_PAGE_DOWN = 8;
    private static final int KEY_LEFT = 9;
    private static final int KEY_LEFT_UP = 10;
    private static final int KEY_LEFT_DOWN = 11;
    private static final int KEY_RIGHT = 12;
    private static final int KEY_RIGHT_UP = 13;
    private static final int KEY_RIGHT_DOWN = 14;
    private static final int KEY_LINE_UP = 15;
    private static final int KEY_LINE_DOWN = 16;

    /** ヒープポインタ. */
    private long heapPtr;

    /**
     * コンストラクタ.
     * @param objptr ビューワオブジェクトのポインタ
     */
    public KeyControllerImpl(long objptr) {
        // The pointer is set once; there is no setter, so it stays fixed for this object's life.
        heapPtr = objptr;
    }

    @Override
    public boolean pressUpKey(boolean vertical, boolean exec, int option) {
        // The three-argument form passes direction 0. Only the up, down, left and right families,
        // including the diagonals, have a direction overload.
        return JNI_pressKey(KEY_UP, vertical, exec, option, 0);
    }

    @Override
    public boolean pressUpKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_UP, vertical, exec, option, direction);
    }

    @Override
    public boolean pressDownKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_DOWN, vertical, exec, option, 0);
    }

    @Override
    public boolean pressDownKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_DOWN, vertical, exec, option, direction);
    }

    /**
     * The index, slide, page and line families take no direction. Their two-argument form passes
     * option 0 and direction 0, so it equals the three-argument form called with option 0.
     */
    @Override
    public boolean pressNextIndexKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_NEXT_INDEX, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressNextIndexKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_NEXT_INDEX, vertical, exec, option, 0);
    }

    @Override
    public boolean pressPrevIndexKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_PREV_INDEX, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressPrevIndexKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_PREV_INDEX, vertical, exec, option, 0);
    }

    /**
     * Slide keys use codes 5 and 6, separate from up/down at 1 and 2 and from page keys at 7 and
     * 8.
     */
    @Override
    public boolean pressSlideUpKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_SLIDE_UP, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressSlideUpKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_SLIDE_UP, vertical, exec, option, 0);
    }

    @Override
    public boolean pressSlideDownKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_SLIDE_DOWN, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressSlideDownKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_SLIDE_DOWN, vertical, exec, option, 0);
    }

    @Override
    public boolean pressPageUpKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_PAGE_UP, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressPageUpKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_PAGE_UP, vertical, exec, option, 0);
    }

    @Override
    public boolean pressPageDownKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_PAGE_DOWN, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressPageDownKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_PAGE_DOWN, vertical, exec, option, 0);
    }

    /**
     * Left, left-up and left-down are three codes, 9 to 11, rather than left combined with up or
     * down. The right family mirrors this with 12 to 14.
     */
    @Override
    public boolean pressLeftKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_LEFT, vertical, exec, option, 0);
    }

    @Override
    public boolean pressLeftKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_LEFT, vertical, exec, option, direction);
    }

    @Override
    public boolean pressLeftUpKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_LEFT_UP, vertical, exec, option, 0);
    }

    @Override
    public boolean pressLeftUpKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_LEFT_UP, vertical, exec, option, direction);
    }

    @Override
    public boolean pressLeftDownKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_LEFT_DOWN, vertical, exec, option, 0);
    }

    @Override
    public boolean pressLeftDownKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_LEFT_DOWN, vertical, exec, option, direction);
    }

    @Override
    public boolean pressRightKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_RIGHT, vertical, exec, option, 0);
    }

    @Override
    public boolean pressRightKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_RIGHT, vertical, exec, option, direction);
    }

    @Override
    public boolean pressRightUpKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_RIGHT_UP, vertical, exec, option, 0);
    }

    @Override
    public boolean pressRightUpKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_RIGHT_UP, vertical, exec, option, direction);
    }

    @Override
    public boolean pressRightDownKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_RIGHT_DOWN, vertical, exec, option, 0);
    }

    @Override
    public boolean pressRightDownKey(boolean vertical, boolean exec, int option, int direction) {
        return JNI_pressKey(KEY_RIGHT_DOWN, vertical, exec, option, direction);
    }

    /**
     * Line keys use codes 15 and 16, distinct from every other vertical movement code.
     */
    @Override
    public boolean pressLineUpKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_LINE_UP, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressLineUpKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_LINE_UP, vertical, exec, option, 0);
    }

    @Override
    public boolean pressLineDownKey(boolean vertical, boolean exec) {
        return JNI_pressKey(KEY_LINE_DOWN, vertical, exec, 0, 0);
    }

    @Override
    public boolean pressLineDownKey(boolean vertical, boolean exec, int option) {
        return JNI_pressKey(KEY_LINE_DOWN, vertical, exec, option, 0);
    }

    /**
     * Enter bypasses JNI_pressKey and returns an int rather than a boolean.
     */
    @Override
    public int pressEnterKey() {
        return JNI_pressEnterKey();
    }

    @Override
    public EventExecInfo getEnterKeyEvent() {
        // Makes a separate native call that returns an EventExecInfo; no key code is sent.
        return JNI_getEnterKeyEvent();
    }

    @Override
    public void pressClearKey() {
        JNI_pressClearKey();
    }

    @Override
    public int checkDirectionKey() {
        // Returns the native int unchanged; no key code or argument is passed.
        return JNI_checkDirectionKey();
    }

    /**
     * Common native entry for all directional and paging keys. key is one of the KEY_ constants,
     * and direction is 0 unless a four-argument overload supplied it.
     */
    private native boolean JNI_pressKey(int key, boolean vertical, boolean exec, int option, int direction);
    /**
     * Calling any of these native methods before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    private native int JNI_pressEnterKey();
    private native EventExecInfo JNI_getEnterKeyEvent();
    private native void JNI_pressClearKey();
    private native int JNI_checkDirectionKey();
}
