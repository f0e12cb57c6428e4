/*
 * A single null check decides validity, and the string's contents are never inspected.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * コンテンツ情報のCCS欄のチェック。
 */
public class CcsChecker {

    /** CCS欄が読めたコンテンツ(空欄を含む)を有効とする. 欄そのものが無い場合は無効 */
    public static boolean isValid(String ccs) {
        return ccs != null;
    }
}
