/*
 * Carries a viewer error code, a title, a detail text and an optional dialog click listener,
 * together with a wrapped cause. Every constructor ends in initFields, which either copies all
 * fields from a ViewerException cause or stores the given values, setting cause to this when none
 * is given. The message, stack trace and toString overrides then report the wrapped cause when
 * there is one, and fall back to this object otherwise. The static helpers turn any exception into
 * a RuntimeException or hand it to a listener.
 */
package app.error;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.viewer.ViewerActivityControl;

/**
 *
 * @see #getTitle()
 *
 */
public class ViewerException extends Exception {

    @Override
    public Throwable getCause() {
        // cause is this when no exception was wrapped, so both tests mean there is nothing to
        // delegate to. Otherwise the cause's own cause is returned, which for a Throwable wrapped
        // by the constructors below is the original Throwable.
        if (cause == null || this == cause) {
            return super.getCause();
        }
        return cause.getCause();
    }

    @Override
    public String getLocalizedMessage() {
        if (cause == null || this == cause) {
            return super.getLocalizedMessage();
        }
        return cause.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        if (cause == null || this == cause) {
            return super.getMessage();
        }
        return cause.getMessage();
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        // Delegating the stack trace makes logs show where the wrapped exception was thrown, not
        // where this object was built.
        if (cause == null || this == cause) {
            return super.getStackTrace();
        }
        return cause.getStackTrace();
    }

    /**
     * シリアルIDです
     */
    private static final long serialVersionUID = -3103605754798354598L;

    /**
     * 内部例外保持のためのメンバです
     */
    private Exception cause = null;

    /**
     * エラーコードです
     */
    private int code;

    /**
     * クリックリスナーです
     */
    private DialogInterface.OnClickListener clickListener;

    /**
     * タイトルです
     */
    private String title = "";
    /**
     * 詳細です
     */
    private String detail = "";

    /**
     * 初期化します、エラーコードを指定します
     *
     * @param code エラーコード
     */
    public ViewerException(int code) {
        this(code, "");
    }

    /**
     * A RuntimeException is returned as it is; any other exception goes into a new
     * RuntimeException whose cause is ex and whose stack trace is copied from ex, so traces still
     * point at the first throw.
     */
    public static RuntimeException wrap(Exception ex) {
        RuntimeException re;
        if (ex instanceof RuntimeException ){
            re = (RuntimeException)ex;
        }
        else {
            re = new RuntimeException();
            re.initCause(ex);
            re.setStackTrace(ex.getStackTrace());

        }
        return re;
    }

    private void initFields(int code, String detail, Exception cause, DialogInterface.OnClickListener clickListener, String msgDetail) {
        // A ViewerException cause is flattened: its wrapped exception, listener, code, title and
        // detail replace the arguments, so new ViewerException(5, "x", inner) takes inner's code,
        // not 5.
        if (cause != null && cause instanceof ViewerException) {
            ViewerException ve = (ViewerException) cause;
            this.cause = ve.getException();
            this.clickListener = ve.getClickListener();
            this.code = ve.getCode();
            this.title = ve.getTitle();
            this.detail = ve.getDetail();
        }
        else {
            this.cause = cause;
            this.clickListener = clickListener;
            this.code = code;
            // The parameter named detail fills title and msgDetail fills detail, so
            // ViewerException(code, detail) sets the title.
            this.title = detail;
            this.detail = msgDetail;
            // Marking a missing cause with this keeps cause non-null after every constructor, so
            // later calls on it such as printStackTrace need no null check.
            if (cause == null) {
                this.cause = this;
            }
        }
    }

    public static void handleWithListener(@NonNull Exception e, @Nullable ExceptionListener onExceptionListener) {
        // With no listener the exception leaves as an unchecked throw, so callers need no throws
        // clause.
        if (onExceptionListener == null) {
            // RuntimeExceptionであっても常に新しいRuntimeExceptionで包んで送出します
            RuntimeException re = new RuntimeException();
            re.initCause(e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        } else {
            onExceptionListener.onException(e);
        }
    }

    public static void handleWithViewerListener(@NonNull Exception e, @Nullable ViewerActivityControl viewerActivityControl) {
        if (viewerActivityControl == null) {
            RuntimeException re = new RuntimeException();
            re.initCause(e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        } else {
            // The exception goes to the control's onViewerException instead of being thrown.
            viewerActivityControl.onViewerException(e);
        }
    }

    public ViewerException(int code, String detail) {
        this(code, detail, (DialogInterface.OnClickListener) null);
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getCode() {
        return code;
    }

    public RuntimeException asRuntimeException() {
        // When nothing was wrapped, cause is this, which is not a RuntimeException, so wrap
        // returns a new RuntimeException around this object.
        return wrap(cause);
    }

    public DialogInterface.OnClickListener getClickListener() {
        return clickListener;
    }

    public Exception getException() {
        return cause;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 内部例外のprintStackTrace()を呼び出します
     */
    @Override
    public void printStackTrace() {
        if (this != cause) {
            cause.printStackTrace();
        } else {
            super.printStackTrace();
        }
    }

    @Override
    public String toString() {
        if (cause == null || this == cause) {
            // super.getMessage() is null here because no message reaches the superclass, so code
            // 42 prints as "ERR42:null".
            return "ERR" + Integer.toString(code) + ":"
                    + this.getMessage();
        }
        return cause.toString();
    }

    public ViewerException(int code, String title, String detail){
        this(code, title, null, null, detail);
    }

    public ViewerException(int code, DialogInterface.OnClickListener clickListener) {
        this(code, "", null, clickListener, "");
    }

    public ViewerException(int code, String title, DialogInterface.OnClickListener clickListener) {
        this(code, title, null, clickListener, "");
    }

    public ViewerException(int code, String detail, Exception cause) {
        this(code, detail, cause, null, "");
    }

    public ViewerException(int code, Exception cause, DialogInterface.OnClickListener clickListener) {
        this(code, "", cause, clickListener, "");
    }

    public ViewerException(int code, Exception cause) {
        this(code, "", cause, null, "");
    }

    public ViewerException(int code, String detail, Exception cause, DialogInterface.OnClickListener clickListener, String detail2) {
        initFields(code, detail, cause, clickListener, detail2);
    }

    public ViewerException(int code, OutOfMemoryError e) {
        this(code, "", e);
    }

    public ViewerException(int code, Throwable cause) {
        this(code, "", cause);
    }

    public ViewerException(int code, String detail, OutOfMemoryError e) {
        // initFields accepts only an Exception, so the error is placed in a new RuntimeException
        // that keeps its stack trace.
        RuntimeException re = new RuntimeException();
        re.initCause(e);
        re.setStackTrace(e.getStackTrace());
        initFields(code, detail, re, null, "");
    }

    public ViewerException(int code, String detail, Throwable cause) {
        Exception ex;
        // A ViewerException is passed on as it is so initFields can copy its fields; every other
        // Throwable is wrapped like the OutOfMemoryError above.
        if (cause instanceof ViewerException) {
            ex = (ViewerException)cause;
        }
        else {
            RuntimeException re = new RuntimeException();
            re.initCause(cause);
            re.setStackTrace(cause.getStackTrace());
            ex = re;
        }
        initFields(code, detail, ex, null, "");
    }

    public interface ExceptionListener {
        void onException(@NonNull Exception e);
    }
}
