package jp.co.welrirel.android.xmdf;

/**
 * マーカーポイント情報.
 * <p>
 * マーカ設置に必要な要素を格納するクラス.
 */
public class XmdfMarkInfo {

    /**
     * start_offset ビューワに指定するマーキング開始位置.
     */
    private int start_offset;

    /**
     * end_offset ビューワに指定するマーキング終了位置.
     */
    private int end_offset;

    /**
     * position ビューワに指定する描画時のポインタオフセット.
     */
    private int position;

    /**
     * flow_key ビューワに指定する描画対象フローキー.
     */
    private int flow_key;

    /**
     * color マーカーポイントの色.
     */
    private int color;

    /**
     * marker ビューワから返されるマーキングされたテキスト群.
     */
    private String marker;

    /**
     * permitType 許可ジャンプ種別.
     */
    private int permitType;

    /**
     * 標準コンストラクタ.
     */
    public XmdfMarkInfo() {
    }

    /**
     * エンドオフセット取得.
     * 
     * @return エンドオフセット
     */
    public int getEndOffset() {
        // Returns 0 if the value was never set.
        return this.end_offset;
    }

    /**
     * FlowキーID取得.
     * 
     * @return FlowキーID
     */
    public int getFlowKey() {
        return this.flow_key;
    }

    /**
     * マーカ色取得.
     * 
     * @return マーカ色
     */
    public int getMarkColor() {
        return this.color;
    }

    /**
     * マーカー情報ログ取得.
     * 
     * @return マーカー情報のログ
     */
    public String getMarkInfoLog() {
        // color is printed in hex, so 0xFF0000 shows as "ff0000". A null marker prints as "null".
        String msg = String
                .format("XmdfMarkInfo startOffset:%d, endOffset:%d, position:%d, flowKey:%d, markColor:%x, permitType:%d, markString:%s",
                        this.start_offset, this.end_offset, this.position,
                        this.flow_key, this.color, this.permitType, this.marker);
        String info = new String(msg);

        return info;
    }

    /**
     * マーカー許可タイプ取得.
     * 
     * @return マーカー許可タイプ
     */
    public int getMarkPermitType() {
        return this.permitType;
    }

    /**
     * マーカー情報の位置文字列取得.
     * 
     * @return マーカー情報の位置文字列
     */
    public String getMarker() {
        return this.marker;
    }

    /**
     * ポジション取得.
     * 
     * @return ポジション
     */
    public int getPosition() {
        return (this.position);
    }

    /**
     * スタートオフセット取得.
     * 
     * @return スタートオフセット
     */
    public int getStartOffset() {
        return this.start_offset;
    }

    /**
     * エンドオフセット設定.
     * 
     * @param markEndOffset
     *            マーカーオフセットの終点
     * @throws IllegalArgumentException markEndOffsetが負の場合
     */
    public void setEndOffset(int markEndOffset) throws IllegalArgumentException {
        // 負数の場合には、例外を投げる
        if (markEndOffset < 0) {
            // Zero is allowed. No order between the start and end offsets is enforced.
            throw new IllegalArgumentException();
        }
        this.end_offset = markEndOffset;
    }

    /**
     * FlowキーID設定.
     * 
     * @param markFlowKey
     *            FlowキーID
     * @throws IllegalArgumentException markFlowKeyが負の場合
     */
    public void setFlowKey(int markFlowKey) throws IllegalArgumentException {
        // 負数の場合には、例外を投げる
        if (markFlowKey < 0) {
            // Negative keys are rejected; 0 is accepted.
            throw new IllegalArgumentException();
        }
        this.flow_key = markFlowKey;
    }

    /**
     * マーカ色設定.
     * 
     * @param markColor
     *            マーカ色
     */
    public void setMarkColor(int markColor) {
        // Any int is stored. No check is made on the colour value.
        this.color = markColor;
    }

    /**
     * マーカー許可タイプ設定.
     * 
     * @param type
     *            許可タイプ
     */
    public void setMarkPermitType(int type) {
        // The type is stored without checking it against a set of allowed values.
        this.permitType = type;
    }

    /**
     * マーカー情報の位置文字列設定.
     * <p>
     * マーカーの位置情報の場所が入っている文字列
     * <p>
     * 
     * @param markString
     *            マーカーの位置
     */
    public void setMarker(String markString) {
        // null is accepted and is stored as given.
        this.marker = markString;
    }

    /**
     * ポジション設定.
     * 
     * @param markPosition
     *            ポジション
     * @throws IllegalArgumentException markPositionが負の場合
     */
    public void setPosition(int markPosition) throws IllegalArgumentException {
        // 負数の場合には、例外を投げる
        if (markPosition < 0) {
            // Negative positions are rejected; 0 is allowed.
            throw new IllegalArgumentException();
        }
        this.position = markPosition;
    }

    /**
     * スタートオフセット設定.
     * 
     * @param markStartOffset
     *            マーカーオフセットの始点
     * @throws IllegalArgumentException markStartOffset
     *             が負の場合
     */
    public void setStartOffset(int markStartOffset)
            throws IllegalArgumentException {
        // 負数の場合には、例外を投げる
        if (markStartOffset < 0) {
            // Zero is allowed. The value is not compared with end_offset.
            throw new IllegalArgumentException();
        }

        this.start_offset = markStartOffset;
    }

    /**
     * コンストラクタ.
     * <p>
     * マーカコンストラクタとして用いる
     * <p>
     * 
     * @param markFlowKey
     *            FlowKey
     * @param markStartOffset
     *            マーカーのスタートオフセット
     * @param markEndOffset
     *            マーカーのエンドオフセット
     * @param markPosition
     *            ポジション
     * @param markColor
     *            マーカーの色
     * @param markString
     *            マーカーの位置文字列
     * @param type
     *            マーカー許可タイプ
     * @throws IllegalArgumentException flow_key, start_offset, end_offset
     *             が負の場合
     */
    public XmdfMarkInfo(int markFlowKey, int markStartOffset,
            int markEndOffset, int markPosition, int markColor,
            String markString, int type) throws IllegalArgumentException {

        // 負数の場合には、例外を投げる
        if (markFlowKey < 0 || markStartOffset < 0 || markEndOffset < 0) {
            // Only the flow key and the offsets are checked here. Position, color, marker and type
            // are stored as given.
            throw new IllegalArgumentException();
        }

        this.flow_key = markFlowKey;
        this.start_offset = markStartOffset;
        this.end_offset = markEndOffset;
        this.position = markPosition;

        this.marker = markString;
        this.color = markColor;
        this.permitType = type;
    }
}
