/*
 * Prompts for a one-off selling price for a product and builds an order detail line at that price.
 * The opener calls setProduct with the product and module key, and onStartRepeat clears the field
 * on each opening. onConfirm validates the price and asks the restaurant worker to build the
 * detail from the product. It then replaces the detail's base price with the typed one, hands the
 * detail to the ConfirmListener, and only then closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * 临时价商品：点单时输入本次售价，按该价格生成一份订单详情。
 */
public class InputProductTimePriceController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_product_time_price";

    private BrilezoDialog dialog;

    @FXML private Label lbProductName;
    @FXML private TextField tfPrice;
    @FXML private Button btnPoint;
    @FXML private Button btnDel;

    private ProductData productData;

    private String moduleKey = "";

    private ConfirmListener listener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onControl() {
        // 两位小数，不超过1000000
        tfPrice.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Empty text is always accepted so the field can be cleared.
                if (newValue != null && !newValue.isEmpty()) {
                    // The pattern allows any number of integer digits and up to 2 decimals, but a
                    // value above 1000000 reverts, while 1000000 itself is kept. A lone "." is not
                    // parsed, so a decimal such as ".5" can be started.
                    if (!newValue.matches("\\d*([.]\\d{0,2})?") || (!newValue.equals(".")
                            && BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1)) {
                        tfPrice.setText(oldValue);
                    }
                }
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        tfPrice.clear();
        tfPrice.requestFocus();
    }

    public void setProduct(ProductData productData, String moduleKey) {
        this.productData = productData;
        this.moduleKey = moduleKey;
        lbProductName.setText(productData.getName());
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        // Empty text, "." or a value of zero or less is refused with a toast, and the dialog stays
        // open.
        String text = tfPrice.getText().trim();
        if (text.isEmpty() || text.equals(".")
                || BrilezoUtilsBigDecimal.getBigDecimal(text).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
            CateDialogHelper.getInstance().showToastDialog("请输入大于0的价格", 1);
            return;
        }
        // The detail is first built entirely from the product's own data. Only its base price is
        // then replaced, rounded half-up to cents, so "8.5" becomes 8.50.
        OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
                .createOrderDetailDataByProduct(productData, moduleKey, 1);
        orderDetailData.setBasePrice(BrilezoUtilsBigDecimal.getBigDecimal(text).setScale(2, BigDecimal.ROUND_HALF_UP));
        // Here the listener receives the detail while the dialog is still open, and closing
        // follows.
        if (listener != null) {
            listener.onConfirm(orderDetailData);
        }
        dialog.close();
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // All keypad buttons share this handler, and the pressed button is taken from the event
        // source.
        CateDialogHelper.getInstance().keypadInput(tfPrice, (Button) btn.getSource(), btnDel, btnPoint);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(OrderDetailData orderDetailData);
    }
}
