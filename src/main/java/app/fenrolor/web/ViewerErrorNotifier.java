/*
 * Holds an error code and message and, on deliverError, hands the consumer a new ViewerException
 * built from them.
 */
package app.fenrolor.web;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import app.error.ViewerException;

public class ViewerErrorNotifier {

    private static final int DEFAULT_ERROR_CODE = 10110000;

    public static final int ERROR_CODE_1 = 10110001;
    public static final int ERROR_CODE_2 = 10110002;

    private final int code;
    private final String message;

    public ViewerErrorNotifier(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void deliverError(@NonNull Consumer<Exception> consumer) {
        String message = this.message;
        // A null message becomes "", so the ViewerException title is never null.
        if (message == null) {
            message = "";
        }
        consumer.accept(new ViewerException(code, message));
    }

}
