/*
 * Holds the result of marking a notice as read: a message, a success flag and the AppNoticeData
 * concerned. The message and success setters return this; setNoticeData returns void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.AppNoticeData;

public class ActionNoticeMakeRead {
    private String message;
    private boolean success;
    private AppNoticeData noticeData;

    /**
     * Returns null until setNoticeData is called.
     */
    public AppNoticeData getNoticeData() {
        return noticeData;
    }

    public void setNoticeData(AppNoticeData noticeData) {
        this.noticeData = noticeData;
    }

    public String getMessage() {
        return message;
    }

    public ActionNoticeMakeRead setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionNoticeMakeRead setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
