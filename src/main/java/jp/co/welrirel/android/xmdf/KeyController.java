package jp.co.welrirel.android.xmdf;

/**
 * キー操作のインターフェースです。
 */
public interface KeyController {
	/**
	 * 上方向が有効であることを示します。
	 */
	static final int ENABLE_UP = 1;

	/**
	 * 下方向が有効であることを示します。
	 */
	static final int ENABLE_DOWN = 2;

	/**
	 * 左方向が有効であることを示します。
	 */
	static final int ENABLE_LEFT = 4;

	/**
	 * 右方向が有効であることを示します。
	 */
	static final int ENABLE_RIGHT = 8;

	/**
     * 先読みを行いません。
     */
	static final int LOOK_AHEAD_NONE = 0;

	/**
	 * キー処理時の先読み指定フラグです。
	 */
	static final int LOOK_AHEAD_IN = 65536;

	/**
	 * キー処理時の先読み指定フラグです。
	 */
	static final int LOOK_AHEAD_OUT = 131072;
	
	/**
	 * 前ページ処理を縦書きとして行うことを指定するフラグです。
	 */
	static final int VERTICAL_PREV_PAGE = 262144;
	
	/**
	 * アップキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressUpKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * アップキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressUpKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * ダウンキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressDownKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ダウンキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressDownKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * 次の索引処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressNextIndexKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 次の索引処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressNextIndexKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 前の索引処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressPrevIndexKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 前の索引処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressPrevIndexKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 上スライド処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressSlideUpKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 上スライド処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressSlideUpKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 下スライド処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressSlideDownKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 下スライド処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressSlideDownKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ページアップ処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressPageUpKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ページアップ処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressPageUpKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ページダウン処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressPageDownKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ページダウン処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressPageDownKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 左キー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLeftKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 左キー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLeftKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * 左ＵＰキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLeftUpKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 左ＵＰキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLeftUpKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * 左ＤＯＷＮキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLeftDownKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 左ＤＯＷＮキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLeftDownKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * 右キー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressRightKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 右キー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressRightKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * 右ＵＰキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressRightUpKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 右ＵＰキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressRightUpKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * 右ＤＯＷＮキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressRightDownKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * 右ＤＯＷＮキー処理が行われます。
	 * 
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @param direction
	 *            方向
	 * @return 処理結果
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressRightDownKey(boolean vertical, boolean exec, int option,
			int direction) throws IllegalArgumentException,
			IllegalStateException, RuntimeException;

	/**
	 * エンターキー処理（決定）が行われます。
	 */
	public int pressEnterKey() throws IllegalStateException, RuntimeException;

	/**
	 * エンターキー（決定）で実行すべきイベントを取得します。
	 */
	public EventExecInfo getEnterKeyEvent() throws IllegalStateException, RuntimeException;

	/**
	 * クリアキー処理が行われます。
	 */
	public void pressClearKey() throws IllegalStateException, RuntimeException;


	/**
	 * 現在移動可能な方向を取得します。
	 * <p>{@link #ENABLE_UP} 上<br>
	 *    {@link #ENABLE_DOWN} 下<br>
	 *    {@link #ENABLE_LEFT} 左<br>
	 *    {@link #ENABLE_RIGHT} 右<br>
	 *    によって表現されます。
 	 * </p>
	 */
	public int checkDirectionKey() throws IllegalStateException, RuntimeException;

	/**
	 * ラインアップ処理が行われます。
	 *
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 入力キーを処理したか否か
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLineUpKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ラインアップ処理が行われます。
	 *
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 入力キーを処理したか否か
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLineUpKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ラインダウン処理が行われます。
	 *
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @return 入力キーを処理したか否か
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLineDownKey(boolean vertical, boolean exec)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

	/**
	 * ラインダウン処理が行われます。
	 *
	 * @param vertical
	 *            往復キーのモード
	 * @param exec
	 *            実行可否
	 * @param option
	 *            動作フラグ
	 * @return 入力キーを処理したか否か
	 * @throws IllegalArgumentException
	 *             引数が不正です。
	 * @throws IllegalStateException
	 *             状態遷移が不正です。
	 * @throws RuntimeException
	 *             予期せぬ例外が発生しました。
	 */
	boolean pressLineDownKey(boolean vertical, boolean exec, int option)
			throws IllegalArgumentException, IllegalStateException,
			RuntimeException;

}
