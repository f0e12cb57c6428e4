/*
 * Exposes build-specific flags and values that come from native methods. The static constants are
 * read once, during class initialization, by calling the natives on the private singleton. The
 * native library must therefore already be loaded, or class initialization fails. The URL and
 * adjust-enable values have no constants and are read on each call.
 */
package com.alvelio.doly.dataservice;

/**
 * BuildConfigration
 * <p>ビルド種別ごとの設定値をネイティブ側から取得する。</p>
 */

@SuppressWarnings("JavaJniMissingFunction")
public class BuildConfigration {

    /**
     * Must be declared before the constants, because static initializers run in textual order and
     * the constants call methods on it.
     */
    private static final BuildConfigration INSTANCE = new BuildConfigration();
    public static final boolean IS_DEBUG = INSTANCE.isDebug();
    public static final boolean IS_ENABLE_LOG = INSTANCE.isEnableLog();
    public static final boolean IS_WEB_CONTENTS_DEBUG = INSTANCE.isWebContentsDebug();
    public static final boolean VERIFY_SSL = INSTANCE.verifySsl();
    public static final boolean IS_UPDATE_ENC_FORCE = INSTANCE.isUpdateEncForce();
    public static final int ADJUST_ENVIRONMENT = INSTANCE.adjustEnvironment();

    private BuildConfigration() {
    }

    public static BuildConfigration getInstance() {
        return INSTANCE;
    }

    // ネイティブ側で実装されるメソッドをここで宣言する
    public native boolean isDebug();

    public native boolean isEnableLog();

    public native boolean isWebContentsDebug();

    public native boolean verifySsl();

    public native boolean isUpdateEncForce();

    public native String browserViewerUrl();

    public native String downloadUrl();

    public native boolean isEnableAdjust();

    public native int adjustEnvironment();

}
