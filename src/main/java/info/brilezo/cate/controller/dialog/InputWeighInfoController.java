/*
 * Sells a weighed product. The weight is either typed or filled from the saved electronic-scale
 * reading, the amount shown is the weight times the product's base price, and confirming builds an
 * order detail through the restaurant worker. onCreate wires the weight and auto-switch listeners
 * and starts the scale servers. onStartRepeat restores the saved auto switch, setProduct clears
 * the weight and shows the product, and setAutoWeigh feeds scale readings in. The auto switch and
 * the last reading live in the user config, so they persist between openings.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * 称重商品：输入或由电子秤读入重量，按商品基础价（元/重量单位）计价后生成订单详情。
 */
public class InputWeighInfoController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_weigh_info";

    private BrilezoDialog dialog = null;

    @FXML private Label lbProductName;
    @FXML private Label lbPrice;
    @FXML private Label lbAmount;
    @FXML private TextField tfWeigh;
    @FXML private CheckBox cbAuto;
    @FXML private GridPane gridPaneKeyboard;
    @FXML private Button btnPoint;
    @FXML private Button btnDel;
    @FXML private Button btnClear;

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
    protected void onCreate() {
        tfWeigh.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // While productData is null, edits to the weight are neither validated nor priced.
                if (newValue == null || productData == null) {
                    return;
                }
                // 最多三位小数，不超过9999.999
                if (!newValue.matches("\\d*([.]\\d{0,3})?")
                        || (!newValue.isEmpty() && !newValue.equals(".") && BrilezoUtilsBigDecimal.getBigDecimal(newValue)
                                .compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999.999")) == 1)) {
                    tfWeigh.setText(oldValue);
                    return;
                }
                // Every accepted edit immediately reprices the amount label.
                showAmount();
            }
        });

        cbAuto.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Toggling saves the switch and locks or unlocks manual entry. It then applies the
                // last saved reading if the switch is now on.
                autoWeigh(newValue);
                getAutoWeighData();
            }
        });

        // 启动电子秤读数服务（InputWeighPreController 仅在本窗口未创建时启动）
        CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
        CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
        CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();
    }

    @Override
    protected void onStartRepeat() {
        // setSelected fires the checkbox listener only when the value changes. autoWeigh is
        // therefore called explicitly so the saved state is applied even when unchanged; the saved
        // reading is then loaded by setProduct.
        cbAuto.setSelected(CateXmlConfig.getUserConfig().getBoolean("auto_weigh_switch", false));
        autoWeigh(cbAuto.isSelected());
        tfWeigh.requestFocus();
    }

    public void setProduct(ProductData productData, String moduleKey) {
        this.productData = productData;
        this.moduleKey = moduleKey;
        // Clearing first keeps a weight from the previous product from carrying over. With auto
        // weighing on, getAutoWeighData refills the field from the last reading.
        tfWeigh.clear();
        if (productData != null) {
            lbProductName.setText(productData.getName());
            lbPrice.setText(String.format("%s元/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(productData.getBasePrice()),
                    productData.getWeightUnit()));
            getAutoWeighData();
        }
        // This runs even for a null product, in which case it shows 0.00元.
        showAmount();
    }

    /**
     * 重量乘以单价，四舍五入到分。例：0.355 × 28.00 = 9.94。
     */
    public static BigDecimal calculateAmount(BigDecimal weight, BigDecimal unitPrice) {
        // A second example: 0.125 × 9.90 = 1.2375, rounded half-up to 1.24.
        return weight.multiply(unitPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal getWeight() {
        String text = tfWeigh.getText().trim();
        // Empty text or a lone "." counts as zero, so pricing and the greater-than-zero check
        // never parse them.
        if (text.isEmpty() || text.equals(".")) {
            return BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        return BrilezoUtilsBigDecimal.getBigDecimal(text);
    }

    private void showAmount() {
        BigDecimal amount = productData == null ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
                : calculateAmount(getWeight(), productData.getBasePrice());
        lbAmount.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(amount)));
    }

    /**
     * 读取最后一次保存的电子秤读数。
     */
    private void getAutoWeighData() {
        // The last reading is stored as text under electronic_weight. An empty string means no
        // reading has been saved, and then nothing is filled.
        String weigh = CateXmlConfig.getUserConfig().getString("electronic_weight", "");
        if (cbAuto.isSelected() && !weigh.isEmpty()) {
            setAutoWeigh(BrilezoUtilsBigDecimal.getBigDecimal(weigh), null, null);
        }
    }

    private void autoWeigh(boolean isAuto) {
        // The switch is saved at once, so the next opening restores it.
        CateXmlConfig.getUserConfig().setValue("auto_weigh_switch", isAuto).saveConfig();
        // 自动称重时重量只来自电子秤
        tfWeigh.setEditable(!isAuto);
        gridPaneKeyboard.setVisible(!isAuto);
        // The warning appears only when auto weighing is on and none of the three scale port names
        // is configured. The switch stays on regardless.
        if (isAuto && CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty()
                && CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()
                && CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "").isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
        }
    }

    /**
     * 电子秤读数回调，只在自动称重时使用重量；单价按商品基础价计。
     */
    public void setAutoWeigh(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
        // unitPrice and totalPrice are ignored, and readings that arrive while the switch is off
        // are dropped. The weight is rounded half-up to 3 decimals, so 0.3555 becomes 0.356. It
        // then passes through the text listener like typed input, so a value over 9999.999 is
        // reverted.
        if (cbAuto.isSelected() && weight != null) {
            tfWeigh.setText(weight.setScale(3, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        BigDecimal weight = getWeight();
        // A compareTo result below 1 means zero or less. Empty text counts as zero through
        // getWeight.
        if (weight.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
            CateDialogHelper.getInstance().showToastDialog("重量必须大于0，请输入重量", 1);
            return;
        }
        // The rounded amount may equal 9999999.99 but not exceed it. For example, 9999.999 ×
        // 1000.01 is about 10000098.99, which is refused.
        if (calculateAmount(weight, productData.getBasePrice()).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
            CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
            return;
        }
        // The detail receives the weight, the product's weight unit and the base price passed
        // through bigDecimalFloor_2. The remaining arguments are fixed values.
        OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createAutoWeighProduct(
                productData, moduleKey, weight, productData.getWeightUnit(), BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO,
                BrilezoUtilsBigDecimal.bigDecimalFloor_2(productData.getBasePrice()), 1);
        // The listener receives the detail before the dialog closes.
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
    public void setButtonClick(ActionEvent btn) {
        // btnClear empties the field directly, and every other button goes to keypadInput. The
        // keypad grid is hidden while auto weighing is on.
        if (btn.getSource() == btnClear) {
            tfWeigh.setText("");
            tfWeigh.requestFocus();
        } else {
            CateDialogHelper.getInstance().keypadInput(tfWeigh, (Button) btn.getSource(), btnDel, btnPoint);
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(OrderDetailData orderDetailData);
    }
}
