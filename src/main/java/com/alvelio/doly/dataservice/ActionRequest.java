package com.alvelio.doly.dataservice;

/**
 * Actionのリクエストを表すエンティティ。
 *
 */
public final class ActionRequest {

    /**
     * Both fields stay null after the no-argument constructor until the setters are called.
     */
    private BLAction action;
    private String argument;
    
    /**
     * パラメータなしコンストラクタ
     */
    public ActionRequest() {
        // パラメータが不要なコンストラクタ
    }

    /**
     * Actコンストラクタ
     * 
     * @param action BLAction
     * @param argument 引数
     */
    public ActionRequest(BLAction action, String argument) {
        // Stored as given, with no null or content checks.
        this.action = action;
        this.argument = argument;
    }

    /**
     * @return the action
     */
    public BLAction getAction() {
        return action;
    }

    /**
     * @return the argument
     */
    public String getArgument() {
        return argument;
    }

    /**
     * @param action the action to set
     */
    public void setAction(BLAction action) {
        this.action = action;
    }

    /**
     * @param argument the argument to set
     */
    public void setArgument(String argument) {
        this.argument = argument;
    }
}
