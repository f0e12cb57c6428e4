package jp.co.welrirel.android.xmdf;

/**
 * 漫画操作インタフェース.
 */
public interface ComicController {
}
