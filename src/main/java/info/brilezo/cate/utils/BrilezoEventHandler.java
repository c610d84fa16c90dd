/*
 * Collects a scanner's keystrokes into a code string and passes it to the subclass's isEnd when a
 * blank character arrives. While enabled, it consumes every non-mouse event it handles, so typed
 * keys do not reach the focused control. An input-method composition event disables it and posts a
 * warning to switch to an English input method. It is re-enabled with an empty buffer once that
 * warning call returns, and until then events pass through unconsumed.
 */
package info.brilezo.cate.utils;

import info.brilezo.cate.core.CateDialogHelper;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.InputMethodEvent;
import javafx.scene.input.KeyEvent;

public abstract class BrilezoEventHandler implements EventHandler<Event> {
    private StringBuilder sb = new StringBuilder();
    private boolean flag = true;

    @Override
    public void handle(Event event) {
        if (flag) {
            if (event.getEventType() == InputMethodEvent.INPUT_METHOD_TEXT_CHANGED) {
                flag = false;
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                        sb.setLength(0);
                        flag = true;
                    }
                });
            } else if (event.getEventType() == KeyEvent.KEY_TYPED) {
                KeyEvent key = (KeyEvent) event;
                // A blank character ends the scanned code
                if (key.getCharacter().trim().isEmpty()) {
                    // trim strips every character at or below U+0020, so a space, tab or carriage
                    // return ends the code. Typing A, B, C and then a carriage return calls
                    // isEnd("ABC"); a blank with nothing buffered calls isEnd("").
                    isEnd(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append(key.getCharacter());
                }
            }

            if (!event.getEventType().getName().contains("MOUSE")) {
                event.consume();
            }
        }
    }

    public abstract void isEnd(String qrCode);
}
