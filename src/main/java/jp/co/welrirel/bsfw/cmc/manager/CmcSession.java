/*
 * Holds at most one NativeEngine, for the path opened last, and forwards file queries to it. open
 * and openWithContext create a fresh engine, record the path and set state to OPEN before the
 * engine's own open runs, then return that call's code. The synchronized accessors return ERROR or
 * null when there is no engine or busy is set. close returns -1 when there is no engine; otherwise
 * it polls the engine's result and drops the engine, leaving path and state unchanged.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.content.ContentResolver;
import android.content.ContextWrapper;

import java.util.ArrayList;

public class CmcSession {

	private static final String TAG = "c";

    public static final int ERROR = -1;
    public static final int OPEN = 1;

    private NativeEngine engine = null;
    private int state = ERROR;
    private String path = null;
    public boolean busy = false;

    private ContentResolver resolver;

    public CmcSession(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public synchronized int close() {
        int err = -1;

        busy = true;
        if (engine != null) {
            err = engine.pollResult();
            engine = null;
        }
        busy = false;
        return err;
    }

    public synchronized long getLength() {
        if (engine != null && busy == false){
            return engine.getAvailable();
        }
        return ERROR;
    }
    public int getState() {
        return state;
    }
    public synchronized int getStatus() {
        if (engine != null && busy == false) {
            return engine.getErrorCode();
        }
        return ERROR;
    }

    public synchronized ContentData getFrame() {
        if (engine != null && busy == false) {
            return engine.getRawFrame();
        }
        return null;
    }

    public synchronized ContentData getFile(String s) {
        if (engine != null && busy == false) {
            return engine.readFileBytes(s);
        }
        return null;
    }

    public synchronized ArrayList<String> listFiles(String s) {
        // Unlike the other accessors, listing needs only an engine and ignores busy.
        if (engine != null) {
            return engine.listEntries(s);
        }
        return null;
    }

    public synchronized int readBytes(String s, int start, int len, byte[] buf)
    {
        if (engine != null && busy == false) {
            return engine.readInto(s, start, len, buf);
        }
        return ERROR;

    }

    public synchronized ContentData readChunk(String s, int start, int len) {
        if (engine != null && busy == false) {
            return engine.readChunk(s, start, len);
        }
        return null;
    }

    public synchronized int sizeOf(String s) {
        if (engine != null && busy == false) {
            return engine.sizeOf(s);
        }
        return ERROR;
    }

    public String getFileName() {
        if (path != null) {
            // "/a/b/c.mp4" gives "c.mp4". With no slash, lastIndexOf gives -1, which the increment
            // turns into 0, so the whole path comes back.
            int last = path.lastIndexOf('/');
            last++;
            return path.substring(last, path.length());
        }
        return null;
    }

    public String getPath() {
        return path;
    }

    public int open(String s, int mode) {
        // A null path or a mode that is not positive changes nothing and returns ERROR.
        if (s != null && mode > 0) {
            path = s;
            engine = new NativeEngine();
            state = OPEN;
            return engine.open(s, mode);
        }
        return ERROR;
    }

    public int openWithContext(String s, int mode, ContextWrapper context) {
        if (s != null && mode > 0 && context != null) {
            path = s;
            engine = new NativeEngine();
            state = OPEN;

            return engine.openWithContext(s, mode, context);
        }
        return ERROR;
    }

    public synchronized void unload(String s) {
        if (engine != null && busy == false) {
            engine.unload(s);
        }
        return;
    }
}
