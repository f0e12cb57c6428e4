/*
 * Pairs a byte array with a length supplied by the creator; getData and getBytes both return the
 * very array the constructor received.
 */
package jp.co.welrirel.bsfw.cmc.manager;

/**
 * Bytes read from a content container together with their reported length.
 */
public class ContentData {
    private int length;
    private byte[] data;

    public ContentData(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getBytes() {
        return data;
    }
}
