/*
 * Parcelable holder for one action. It carries a sequence number, an action id, input and output
 * entities, and the result id, code and message, plus a flag marking its run condition as already
 * checked. writeToParcel and readFromParcel use the same field order, with the flag last as an
 * int. CREATOR rebuilds an instance through the private Parcel constructor, and both public
 * constructors start with the flag false.
 */
package com.alvelio.doly.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvelio.doly.dataservice.entities.BaseEntity;

/**
 * アクション１つ分の情報を保持
 *
 */
public class BLAction implements Parcelable {

    private int sequenceNumber; // シーケンス番号

    private int actionId; // アクションID

    private boolean conditionConfirmed; // 実行条件確認済みフラグ

    private int resultActionId; // アクション実行結果ID

    private int resultCode; // 結果コード

    private String resultMessage; // 結果メッセージ

    private BaseEntity inputParam; // 入力パラメータ用entity

    private BaseEntity outputParam; // 出力パラメータ用entity

    @SuppressWarnings("unused")
    public int getActionId() {
        return actionId;
    }

    public String getClassName() {
        String className = this.getClass().getName();
        // The runtime class is used, so a subclass reports its own name. For example,
        // "com.alvelio.doly.dataservice.BLAction" becomes
        // "com/alvelio/doly/dataservice/BLAction".
        return className.replaceAll("[\\.]", "\\/");
    }

    public BaseEntity getInputParam() {
        return inputParam;
    }

    public BaseEntity getOutputParam() {
        return outputParam;
    }

    public int getResultActionId() {
        return resultActionId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean isConditionConfirmed() {
        return conditionConfirmed;
    }

    /**
     * Zero is the only success code, so a new action with no result set also counts as OK because
     * resultCode defaults to 0.
     */
    public boolean isResultCodeOk() {
        return this.resultCode == 0;
    }

    /**
     * 実行条件チェックは不要とするようActionを変更
     */
    public void markAsConditionConfirmed() {
        // Only setConditionConfirmed(false) or reading a parcel clears the flag again.
        this.conditionConfirmed = true;
    }

    /**
     * Public so an existing instance can be refilled. The read order must match writeToParcel
     * exactly, or every later field is read from the wrong position.
     */
    public void readFromParcel(Parcel in) {
        sequenceNumber = in.readInt();
        actionId = in.readInt();
        resultActionId = in.readInt();
        resultCode = in.readInt();
        resultMessage = in.readString();
        // Entities load through this class's class loader, so their concrete BaseEntity classes
        // must be visible to it; a null written by writeParcelable reads back as null.
        inputParam = in.readParcelable(BLAction.class.getClassLoader());
        outputParam = in.readParcelable(BLAction.class.getClassLoader());
        // Stored as 1 or 0; any value other than 1 reads as false.
        conditionConfirmed = in.readInt() == 1;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setConditionConfirmed(boolean conditionConfirmed) {
        this.conditionConfirmed = conditionConfirmed;
    }

    public void setInputParam(BaseEntity inputParam) {
        this.inputParam = inputParam;
    }

    public void setOutputParam(BaseEntity outputParam) {
        this.outputParam = outputParam;
    }

    public void setResultActionId(int resultActionId) {
        this.resultActionId = resultActionId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sequenceNumber);
        dest.writeInt(actionId);
        dest.writeInt(resultActionId);
        dest.writeInt(resultCode);
        dest.writeString(resultMessage);
        dest.writeParcelable(inputParam, flags);
        dest.writeParcelable(outputParam, flags);
        // Written last to line up with readFromParcel.
        dest.writeInt(conditionConfirmed ? 1 : 0);
    }

    public static final Creator<BLAction> CREATOR = new Creator<BLAction>() {
        @Override
        public BLAction createFromParcel(Parcel in) {
            return new BLAction(in);
        }

        @Override
        public BLAction[] newArray(int size) {
            return new BLAction[size];
        }
    };

    private BLAction(Parcel in) {
        readFromParcel(in);
    }

    public BLAction() {
        this.conditionConfirmed = false;
    }

    /**
     * Result fields keep their defaults: 0 for the ids and code, null for the message and output
     * entity.
     */
    public BLAction(int sequenceNumber, int actionId, BaseEntity inputParam) {
        this.sequenceNumber = sequenceNumber;
        this.actionId = actionId;
        this.inputParam = inputParam;
        this.conditionConfirmed = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
