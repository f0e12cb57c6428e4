/*
 * Describes one external character image. The constructor fixes its name, size and char-ID flag.
 * Kind, data and pixel size have getters but no setters, so through this class they read as 0 or
 * null.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 外字画像クラス.
 */
public class GaijiImage {
    private String gaijiName;
    private int size;
    private boolean charIDFlag;
    private int gaijiImgKind;
    private byte[] gaijiData;
    private int[] gaijiEwxImageData;
    private int gaijiSizeX;
    private int gaijiSizeY;

    public GaijiImage(String gaijiName, int size, boolean charIDFlag) {
        this.gaijiName = gaijiName;
        this.size = size;
        this.charIDFlag = charIDFlag;
    }

    public int getGaijiImgKind() {
        return gaijiImgKind;
    }

    public byte[] getGaijiData() {
        return gaijiData;
    }

    /**
     * Image data comes in two forms, a byte array and an int array, each returned by reference.
     */
    public int[] getGaijiEwxImageData() {
        return gaijiEwxImageData;
    }

    public int getGaijiSizeX() {
        return gaijiSizeX;
    }

    public int getGaijiSizeY() {
        return gaijiSizeY;
    }
}
