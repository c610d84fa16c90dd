/*
 * Dialog controller that waits for a scanned order id and, when the id matches a stored order,
 * opens the found-order dialog for it. onStartRepeat attaches an input-event filter to the dialog,
 * and its isEnd callback delivers the scanned text. scan throttles attempts, parses the text as a
 * Long and looks the order up. On a match it shows the other dialog, gives it the order, detaches
 * the filter and closes this dialog; onCancel also detaches and closes.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

/**
 * 扫码找到订单
 */
public class TakeselfScanFoundOrderController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/takeself_scan_found_order";

    private BrilezoDialog dialog;
    /**
     * Time in milliseconds of the last accepted scan; starting at 0 lets the first scan through.
     */
    private long currentTime = 0;
    private String code = null;

    private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

        @Override
        public void isEnd(final String text) {
            if (!text.trim().isEmpty()) {
                code = text;
                scan();
            }
        }
    };

    private void scan() {
        // An attempt within 2000 ms of the last accepted one only shows the too-frequent toast and
        // leaves currentTime unchanged, so scans 0.5 s and 1.5 s after an accepted one are both
        // rejected. An accepted attempt restarts the window even if parsing or the lookup then
        // fails.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            try {
                Long id = Long.valueOf(code);
                if (CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(id) == null) {
                    CateDialogHelper.getInstance().showToastDialog(
                            CateAppManager.getInstance().getResourceBundle().getString("tips_not_find_the_order"), 2);
                } else {
                    CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfFoundTheOrderController.PANE_NAME).show();
                    BrilezoController.getController(TakeselfFoundTheOrderController.class).setOrderInfo(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(id));
                    // Detached before closing so the handler stops receiving this dialog's input;
                    // onStartRepeat attaches it again on the next start.
                    dialog.removeEventFilter(InputEvent.ANY, eventHandler);
                    dialog.close();
                }
            } catch (NumberFormatException e) {
                CateDialogHelper.getInstance().showToastDialog("扫码错误，请重扫!", 1);
            }

        } else {
            CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
        }

    }

    @Override
    protected void onStartRepeat() {
        dialog.addEventFilter(InputEvent.ANY, eventHandler);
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
}
