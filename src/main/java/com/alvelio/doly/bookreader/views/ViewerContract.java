/*
 * Groups the nested types that these parts share: screen types, dialog button actions with service
 * IDs and click handlers, native dialog texts the service can override, maintenance status, close
 * targets and error kinds. ButtonAction and MessageCode keep mutable state in their enum
 * constants. A listener or text set once therefore applies wherever that constant is used, until
 * it is set again.
 */
package com.alvelio.doly.bookreader.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.ButtonInfo;

/**
 * 画面・ダイアログ・ビューアの間で共有する定義です。
 */
public final class ViewerContract {

    /**
     * The private constructor keeps outside code from creating instances of this holder of nested
     * types.
     */
    private ViewerContract() {
    }

    /**
     * ViewCoordinatorが切り替えて表示する画面
     */
    public interface ModalView {
        enum ModalType {
            BOOK_SHELF,
            LOGIN,
            LOADING,
            PROGRESS,
            MAINTENANCE,
            FORCE_UPDATE,
            COMMON_ERROR,
            WEB_READER
        }

        ModalType getType();

        View getView();
    }

    /**
     * ダイアログのボタンの動作。IDはButtonInfoとともにサービスとやりとりされる
     */
    public enum ButtonAction {
        CLOSE("1", 0),
        UPDATE_LATER("2", 0),
        BACK_TO_TOP("3", 0),
        SEND_CRASH_REPORT("4", 0),
        GO_APP_SETTING("5", 0),
        LOGIN("6", 0),
        NOT_ENOUGH_STORAGE("7", 0),
        /**
         * RESET is the only constant with a nonzero action value, 1011; every other constant
         * returns 0 from getAction.
         */
        RESET("8", 1011),
        GO_APP_STORE("9", 0);

        public interface ClickListener {
            void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo);
        }

        private final String id;
        private final int action;
        /**
         * The handler is stored on the enum constant itself, so setClickListener replaces it for
         * every dialog using this action. It stays null until set, and then perform does nothing.
         */
        private ClickListener clickListener;

        ButtonAction(String id, int action) {
            this.id = id;
            this.action = action;
        }

        /**
         * 該当するIDがなければnull
         */
        public static ButtonAction fromId(String id) {
            // Linear scan over values(). Because the constant's own id is the receiver of equals,
            // a null argument returns null instead of throwing, and so does an unknown id such as
            // "10".
            for (ButtonAction a : values()) {
                if (a.id.equals(id)) {
                    return a;
                }
            }
            return null;
        }

        public String getId() {
            return id;
        }

        /**
         * サービスに送るアクションID
         */
        public int getAction() {
            return action;
        }

        public void setClickListener(ClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * 登録されたリスナーを実行する。未登録なら何もしない
         */
        public void perform(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
            if (clickListener != null) {
                clickListener.onClick(activity, dialog, info, bInfo);
            }
        }
    }

    /**
     * ネイティブ側のダイアログ文言。サービスから受け取った文言で置き換えられる
     */
    public enum MessageCode {
        /**
         * Button entries start with an empty title and keep their label text in the message.
         */
        UNABLE_TO_BACK("unableToBack", "確認", "アプリを終了しますか？"),
        BUTTON_YES("buttonYes", "", "はい"),
        BUTTON_NO("buttonNo", "", "いいえ"),
        BUTTON_CLOSE("buttonClose", "", "閉じる"),
        /**
         * Because getTextReplacingTwo treats its arguments as regular expressions, the braces in
         * {n} and {url} must be passed escaped, as \\{n\\} and \\{url\\}. A $ or backslash in
         * replacement text needs Matcher.quoteReplacement.
         */
        BROWSER_NOT_FOUND("browserNotFound", "ブラウザが見つかりません",
                "ブラウザを起動できませんでした。{n}{url}"),
        BROWSER_NOT_FOUND_ON_FORCE_UPDATE("browserNotFoundOnForceUpdate", "ブラウザが見つかりません",
                "アップデートにはブラウザが必要です。ブラウザをインストールしてください。");

        private final String code;
        /**
         * The code is fixed per constant, while title and message start as the defaults above and
         * are overwritten by setTitleAndMessage.
         */
        private String title;
        private String message;

        MessageCode(String code, String title, String message) {
            this.code = code;
            this.title = title;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return message;
        }

        public void setTitleAndMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }

        /**
         * タイトルの regex に一致する部分を replacement に置き換える
         */
        public String getTextReplacing(String regex, String replacement) {
            // Works on the current title, so it reflects any text set by setTitleAndMessage. If
            // that call stored a null title, this throws NullPointerException.
            return title.replaceAll(regex, replacement);
        }

        /**
         * 本文の二箇所を置き換える
         */
        public String getTextReplacingTwo(String regex1, String replacement1, String regex2, String replacement2) {
            // Replacements run in order, so the second pattern also sees text inserted by the
            // first. For BROWSER_NOT_FOUND, passing \\{n\\} with a line break and \\{url\\} with
            // the URL yields the sentence, a new line, then the URL.
            return message.replaceAll(regex1, replacement1).replaceAll(regex2, replacement2);
        }
    }

    /**
     * メンテナンス状態
     */
    public enum StatusConverter {
        NONE(0),
        HARD(1),
        SOFT(2);

        private final int status;

        StatusConverter(int status) {
            this.status = status;
        }

        /**
         * 該当しない値はNONE
         */
        public static StatusConverter convert(int status) {
            // Maps the service's numeric status: 1 gives HARD and 2 gives SOFT. Both 0 and any
            // unmatched value, such as 7 or -1, fall through to NONE.
            for (StatusConverter s : values()) {
                if (s.status == status) {
                    return s;
                }
            }
            return NONE;
        }
    }

    /**
     * 書籍を閉じた後の遷移先。コードはサービスに送るcloseMode
     */
    public enum CloseTarget {
        /**
         * Codes 0 to 4 and -1 to -6 share one int range, and getCode returns them unchanged.
         * Nothing here maps a code back to a constant, so uniqueness is kept only by this list.
         */
        CLOSE(0),
        FINISH_READING(1),
        OPEN_ORIGINAL_CONTENTS(2),
        SAVE_ONLY(3),
        VIEWER_ERROR(4),
        CLOSE_LIBRARY(-1),
        CLOSE_COLLECTION(-2),
        CLOSE_STORE(-3),
        CLOSE_SETTING(-4),
        FORCE(-5),
        BOOKMARK_UPDATED_NOTIFICATION(-6);

        private final int code;

        CloseTarget(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * ビューアエラーの種別
     */
    public enum ErrorKindCode {
        HTTP_ERROR,
        NOT_ACQUIRED_DATA,
        OTHER
    }
}
