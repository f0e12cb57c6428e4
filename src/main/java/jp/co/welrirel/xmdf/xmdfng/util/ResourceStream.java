/*
 * Holds one content file in memory as a byte array and reads it sequentially from a position that
 * can be moved. load fetches the whole file, named dir/filepath, from the session once and then
 * asks the session to unload it. length and read reload the bytes on demand after release has
 * dropped them.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import java.io.IOException;

import app.error.ViewerException;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.cmc.manager.ContentData;

public class ResourceStream {
    protected CmcSession session;
    protected String name;
    protected byte[] data;
    protected int position;

    public ResourceStream(String filepath, CmcSession session, String dir) throws ViewerException {
        this.name = dir + "/" + filepath;
        this.session = session;
        load();
    }

    public void release() throws IOException {
        data = null;
    }

    public String getName() {
        return name;
    }

    public boolean isLoaded() {
        return data != null;
    }

    public int length() throws ViewerException {
        try {
            return data.length;
        } catch (java.lang.NullPointerException ex) {
            // A released stream reloads here, so length still works after release.
            load();
            return data.length;
        }
    }

    public void load() throws ViewerException {
        if (data == null) {
            ContentData cd = session.getFile(name);
            if (cd == null) {
                throw new ViewerException(71012, 
                        "90018");
            }
            data = cd.getData();
            session.unload(name); // 全て読み込んだのでアンロードする
        }
    }

    public int read(byte[] b) throws IOException, ViewerException {
        return read(b, 0, b.length);
    }

    /**
     * No bounds are checked here: arraycopy throws IndexOutOfBoundsException when position+len or
     * off+len runs past an array. Otherwise exactly len bytes are copied, so the return value is
     * always len.
     */
    public int read(byte[] b, int off, int len) throws IOException, ViewerException {
        // 例外が出ない場合には速い
        // メモリ不足が起きたときの復旧をsystemArrayCopy時点で試みる.
        try {
            System.arraycopy(data, position, b, off, len);
        } catch (java.lang.NullPointerException ex) {
            // データがまだなかったら遅いことを覚悟してデータを用意する
            load();
            System.arraycopy(data, position, b, off, len);
        } catch (java.lang.ArrayStoreException ex) {
            // データを解放して再度試みる
            release();
            load();
            System.arraycopy(data, position, b, off, len);
        }

        position += len;
        return len;
    }

    public void seek(long p) throws IOException, ViewerException {
        // Valid positions run from 0 to length minus one; with 10 bytes, seek(9) is accepted and
        // seek(10) throws.
        if (p < 0 || p >= length()) {
            throw new IOException("pos is wrong in seek: pos=" + p + ", len=" + length());
        }
        position = (int) p;
    }
}
