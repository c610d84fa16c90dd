/*
 * Waits for a scanned order number and passes it to the ScanListener. onStartRepeat attaches
 * eventHandler as a filter for all input events on the dialog. Once the handler reports a finished
 * code through isEnd, it calls scan. Both scan and onCancel remove the filter before closing, so
 * input is no longer captured after the dialog is gone.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

/**
 * 营销活动扫码找单：读取扫码枪输入的订单号，交给打开者查找。
 */
public class MarketingScanFoundOrderController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/marketing_scan_found_order";

    private BrilezoDialog dialog;

    @FXML
    private Label labelTitle;

    private ScanListener listener;

    /**
     * 上次接受扫码的时间，2秒内重复扫码不处理。
     */
    private long currentTime = 0;

    private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {
        @Override
        public void isEnd(String code) {
            scan(code);
        }
    };

    private void scan(String code) {
        // currentTime starts at 0, so the first scan always passes, and it is updated only when a
        // scan is accepted. A scan 1500 ms after the last accepted one is refused with a toast,
        // and the dialog stays open with the filter still attached.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            dialog.removeEventFilter(InputEvent.ANY, eventHandler);
            dialog.close();
            if (listener != null) {
                // Surrounding whitespace is trimmed from the code before it is handed on.
                listener.onScan(code.trim());
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
        }
    }

    @Override
    protected void onStartRepeat() {
        dialog.addEventFilter(InputEvent.ANY, eventHandler);
    }

    public void setLabelTitle(String title) {
        labelTitle.setText(title);
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.removeEventFilter(InputEvent.ANY, eventHandler);
            dialog.close();
        }
    }

    public interface ScanListener {
        void onScan(String id);
    }
}
