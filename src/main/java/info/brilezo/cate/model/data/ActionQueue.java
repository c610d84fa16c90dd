/*
 * Carries a queue-calling action and its result: an action code, the queue order it applies to,
 * and a success flag with message. setMessage and setSuccess return this for chaining, while the
 * other setters return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.QueueOrderData;

/**
 * 类描述：驱动行为·叫号
 */
public class ActionQueue {

    private boolean isSuccess;
    private String message;
    private QueueOrderData queueOrderData;
    /**
     * Defaults to -1 until setAction is called, where a plain int field would start at 0.
     */
    private int action = -1;

    /***************************************************************** Getter And Setter *******************************************************************/

    public String getMessage() {
        return message;
    }

    public ActionQueue setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionQueue setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public QueueOrderData getQueueOrderData() {
        return queueOrderData;
    }

    public void setQueueOrderData(QueueOrderData queueOrderData) {
        this.queueOrderData = queueOrderData;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

}
