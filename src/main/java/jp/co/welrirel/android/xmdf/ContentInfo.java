/*
 * Holds a book's recommended screen size, its content type, its total block count and the
 * per-block counts that BookView.getTopEndBlockNo sums into absolute block numbers. The
 * constructor range-checks the size and the total but stores the array reference as given.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

/**
 * ContentInfoクラス<br>
 * 推奨画面サイズ、コンテンツタイプ、全ブロック数、各ブロック数の配列を保持するためのクラス<br>
 */
public class ContentInfo {

    private Rect recommendRect;//推奨サイズ
    private int contentType;//コンテンツタイプ
    private int allBlockNum;//全ブロック数
    private short[] blockNumArray = new short [] {};//各ブロック数の配列

    /**
     * コンストラクタ<br>
     */
    public ContentInfo(Rect recommendRect, int contentType, int allBlockNum ,short[] blockNumArray) throws IllegalArgumentException, RuntimeException {
        ArgumentCheck ag = ArgumentCheck.getInstance();
        // Height and width must each lie in 0..0xFFFF and allBlockNum in 0..0x7FFFFFFF;
        // blockNumArray is not checked, and a null recommendRect fails here with
        // NullPointerException.
        ag.check(0, 0xFFFF, recommendRect.height());
        ag.check(0, 0xFFFF, recommendRect.width());
        ag.check(0, 0x7FFFFFFF, allBlockNum);
        this.recommendRect = recommendRect;
        this.contentType = contentType;
        this.allBlockNum = allBlockNum;
        this.blockNumArray = blockNumArray;
    }

    /**
     * 推奨画面サイズを取得します。<br>
     * @return Rectクラスの推奨画面サイズ
     */
    public Rect getRecommendRect() {
        return recommendRect;
    }

    /**
     * コンテンツタイプを取得します。<br>
     * @return コンテンツタイプ
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * 全ブロック数を取得します。<br>
     * @return ブロック数
     */
    public int getAllBlockNum() {
        return allBlockNum;
    }

    /**
     * 各ブロック数の配列を取得します。<br>
     * @return 各ブロック数の配列
     */
    public short[] getBlockNumArray() {
        // Returns the stored array itself, so changes made by one caller are seen by later
        // callers.
        return blockNumArray;
    }

}
