/*
 * Gathers per-model and per-heap tables as interface constants, which Java makes public static
 * final, so every reader sees the same arrays. The array references are fixed, but the elements of
 * an array could still be written.
 */
package jp.co.welrirel.xmdf.xmdfng;

/**
 * 機種別の設定値表
 * 機種名の表は空なので、どの機種も特別扱いされない(通常の端末として動作する)。
 * メモリ閾値の表も空なので、getMemoryLimitは固定の既定値を返す。
 */
public interface DeviceConstants {
    /** 描画に癖のある機種 */
    String[] QUIRK_MODELS = {};
    /** 別の描画癖のある機種 */
    String[] ALT_QUIRK_MODELS = {};
    /** 小さいタイルを使う機種 */
    String[] SMALL_TILE_MODELS = {};
    /** 拡大率を指定する機種と、その拡大率 */
    String[] SCALE_MODELS = {};
    int[] SCALE_VALUES = {};
    /** 機能を無効にする機種 */
    String[] DISABLED_MODELS = {};
    /** 最大ヒープの閾値と、その段ごとの上限値 */
    long[] MEMORY_THRESHOLDS = {};
    int[] MEM_SMALL_LIMITS = {};
    int[] MEM_MEDIUM_LIMITS = {};
    int[] MEM_LARGE_LIMITS = {};
    int[] MEM_XL_LIMITS = {};
    int[] MEM_XXL_LIMITS = {};
    /** 低メモリ端末 [0] 製造元, [1] 機種名の接頭辞, [2] 最大ヒープ (MB)。空欄なら判定しない */
    String[] LOW_MEMORY_DEVICE = {"", "", ""};
}
