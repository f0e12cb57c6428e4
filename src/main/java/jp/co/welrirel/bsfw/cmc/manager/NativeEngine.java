/*
 * Wraps one CmcManagerLoader along with a heap value stored on it. open and openWithContext store
 * the non-zero value returned by the native open call, and most queries return -1 or null while
 * getHeap reads 0. pollResult fetches the loader's error and replaces the heap value with -1. The
 * read methods allocate Java arrays for the loader to fill and record error code -17 when
 * allocation runs out of memory.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;

public class NativeEngine {
    private CmcManagerLoader handle = null;

    public NativeEngine() {
        handle = new CmcManagerLoader();
    }

    public int pollResult() {
        if (handle.getHeap() == 0) {
            return -1;
        } else {
            int ret = handle.getError();
            handle.setHeap(-1);
            return ret;
        }
    }

    public ArrayList<String> parseNames(String s) {
        // This static loader call does not depend on a stored heap value.
        String[] body = CmcManagerLoader.readContentInfo(s);
        if (body == null) {
            return null;
        } else {
            return new ArrayList<String>(Arrays.asList(body));
        }
    }

    public long getAvailable() {
        return handle.getHeap();
    }

    public int getErrorCode() {
        return handle.lastError();
    }

    public ContentData getRawFrame() {
        return null;
    }

    public ContentData readFileBytes(String s) {
        int filesize = sizeOf(s);

        // An entry of size zero also returns null, since no array is allocated for it.
        if (filesize <= 0) {
            return null;
        }

        try {
            byte[] buf = new byte[filesize];
            int bytesRead = handle.readFile(s, buf);
            if (bytesRead < 0) {
                return null;
            }
            // The length comes from sizeOf, not from the count the loader returned.
            return new ContentData(filesize, buf);
        } catch (OutOfMemoryError e) {
            // out of memory
            handle.setError(-17);
            return null;
        } catch (Exception e) {
        }

        return null;
    }

    public ArrayList<String> listEntries(String s) {
        if (handle.getHeap() == 0) {
            return null;
        }

        String[] body = handle.listFiles(s);
        if (body != null) {
            return new ArrayList<String>(Arrays.asList(body));
        }

        return null;
    }

    public String getName() {
        // Only a positive heap value returns a name, so after pollResult has stored -1 this gives
        // null.
        if (handle.getHeap() > 0) {
            return handle.getName();
        }

        return null;
    }

    public int readInto(String s, int start, int len, byte[] buf) {
        // Checks only the length and the buffer before calling into the loader; the heap value is
        // not checked.
        if ((len <= 0) || (buf == null) || (buf.length < len)) {
            return -1;
        }

        return handle.readInto(s, start, len, buf);
    }

    public ContentData readChunk(String s, int start, int len) {
        if (len <= 0) {
            return null;
        }

        try {
            byte[] buf = new byte[len];
            int bytesRead = handle.readInto(s, start, len, buf);
            if (bytesRead < 0) {
                return null;
            }
            // The reported length is the count actually read, which may be less than len.
            return new ContentData(bytesRead, buf);
        } catch (OutOfMemoryError e) {
            // out of memory
            handle.setError(-17);
            return null;
        } catch (Exception e) {
        }

        return null;
    }

    public int sizeOf(String s) {
        if (handle.getHeap() == 0) {
            return -1;
        }

        return handle.sizeOf(s);
    }

    public int open(String s, int mode) {
        long heap = handle.openNative(s, mode);
        // A zero heap value signals failure: nothing is stored and the loader's last error is
        // returned.
        if (heap == 0) {
            return handle.lastError();
        } else {
            handle.setHeap(heap);
            return 0;
        }
    }

    public int openWithContext(String s, int id, ContextWrapper context) {
        if ((s == null) || (id <= 0) || (context == null)) {
            return -1;
        }
        long heap = handle.openWithContext(s, id, context);
        if (heap == 0) {
            return handle.lastError();
        } else {
            handle.setHeap(heap);
            return 0;
        }
    }

    public void unload(String s) {
        return;
    }
}
