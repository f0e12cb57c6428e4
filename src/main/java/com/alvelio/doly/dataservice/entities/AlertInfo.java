/*
 * Models a dialog alert made of a title, a message, a request id, a creation time and an ordered
 * list of ButtonInfo entries, and keeps four shared preset alerts whose buttons the static
 * initializer attaches once. Alerts travel through the BaseEntity parcel scheme, which writes and
 * reads each field in one fixed order. The presets are public mutable statics, so code that edits
 * an alert before showing it should work on createClone rather than on the shared preset.
 */
package com.alvelio.doly.dataservice.entities;

import com.alvelio.doly.bookreader.views.ViewerContract.ButtonAction;

import android.net.Uri;
import android.os.Parcel;

import com.alvelio.doly.dataservice.log.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class AlertInfo extends BaseEntity {
    public static AlertInfo DEFAULT_ERROR_ALERT_INFO = new AlertInfo("エラーが発生しました",
            "予期せぬエラーが発生しました。お手数ですが再度操作を行ってください");
    public static AlertInfo DEFAULT_NETWORK_ERROR_ALERT_INFO = new AlertInfo(
            "通信環境の確認",
            "通信ができる環境でご利用お願いします");
    public static AlertInfo PERMISSION_DENIED = new AlertInfo(
            "必要な権限が付与されていません",
            "設定よりアプリ権限の確認をお願いします");
    public static AlertInfo NOT_ENOUGH_STORAGE = new AlertInfo(
            "エラーが発生しました",
            "ディスクの空き容量が不足しています。お手数ですがディスクの確認を行ってください。");

    static {
        // The field initializers above run before this block, so each preset already exists, and
        // buttons go straight into the live list that getBtns returns.
        ButtonInfo btn = new ButtonInfo();
        btn.setButtonAction(ButtonAction.BACK_TO_TOP);
        btn.setTitle("TOPへ戻る");
        DEFAULT_ERROR_ALERT_INFO.getBtns().add(btn);
        btn = new ButtonInfo();
        btn.setButtonAction(ButtonAction.SEND_CRASH_REPORT);
        btn.setTitle("ログを送信");
        // Runs once, when the class is initialized, so the log-send button keeps the params built
        // at that moment, in the "url?json" form that the send adds the log paths to.
        btn.setParams("?" + Uri.encode(CrashReport.generateAlertParams()));
        DEFAULT_ERROR_ALERT_INFO.getBtns().add(btn);

        btn = new ButtonInfo();
        btn.setButtonAction(ButtonAction.BACK_TO_TOP);
        btn.setTitle("TOPへ戻る");
        DEFAULT_NETWORK_ERROR_ALERT_INFO.getBtns().add(btn);


        btn = new ButtonInfo();
        btn.setButtonAction(ButtonAction.GO_APP_SETTING);
        btn.setTitle("設定");
        PERMISSION_DENIED.getBtns().add(btn);

        btn = new ButtonInfo();
        btn.setButtonAction(ButtonAction.NOT_ENOUGH_STORAGE);
        btn.setTitle("戻る");
        NOT_ENOUGH_STORAGE.getBtns().add(btn);
    }

    private String message;
    private String title;
    /**
     * Starts as an empty list, so it is null only if setBtns passes null; doReadFromParcel fills
     * this existing list in place.
     */
    private List<ButtonInfo> btns = new ArrayList<>();
    private String createTime, requestId;

    public AlertInfo() {

    }

    public AlertInfo(String titleValue, String messageValue) {
        this.title = titleValue;
        this.message = messageValue;
    }

    /**
     * Clones each button as well, so edits to the copy's buttons leave the source alone; requestId
     * and createTime are not copied and stay null in the clone.
     */
    public AlertInfo createClone() {
        AlertInfo ret = new AlertInfo();
        ret.title = this.title;
        ret.message = this.message;
        for (ButtonInfo info : this.btns) {
            ret.btns.add(info.createClone());
        }
        return ret;
    }

    @Override
    protected void doReadFromParcel(Parcel source) {
        // The class-name prefix has already been consumed by BaseEntity.createFromParcel; the
        // fields follow in the order doWriteToParcel writes them.
        this.title = source.readString();
        this.requestId = source.readString();
        this.createTime = source.readString();
        this.message = source.readString();
        // Each list entry carries its own class-name prefix from ButtonInfo.writeToParcel, which
        // ButtonInfo.CREATOR reads back through BaseEntity.
        source.readTypedList(this.btns, ButtonInfo.CREATOR);
    }

    @Override
    protected void doWriteToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.requestId);
        dest.writeString(this.createTime);
        dest.writeString(this.message);
        dest.writeTypedList(this.btns);
    }

    public List<ButtonInfo> getBtns() {
        return btns;
    }

    public void setBtns(List<ButtonInfo> btns) {
        this.btns = btns;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToDefaultErrorInfo() {
        // Replaces the shared preset with a snapshot, so later edits to this alert do not reach
        // it, while holders of the old preset reference keep the old object.
        DEFAULT_ERROR_ALERT_INFO = this.createClone();
    }

    public void setToDefaultNetworkErrorInfo() {
        DEFAULT_NETWORK_ERROR_ALERT_INFO = this.createClone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlertInfo> CREATOR = new Creator<AlertInfo>() {
        @Override
        public AlertInfo createFromParcel(Parcel source) {
            // The concrete type comes from the class name stored in the parcel, so a parcel
            // written by another entity type fails this cast with ClassCastException.
            return (AlertInfo) BaseEntity.createFromParcel(source);
        }

        @Override
        public AlertInfo[] newArray(int size) {
            return new AlertInfo[size];
        }
    };
}
