/*
 * Sets a whole-percent discount on every product currently selected in ProductManageNewController.
 * Each opening reloads the selection and shows its count. onConfirm checks the text against the
 * staff member's minimum through ProductDiscountDialogController.checkDiscount and converts it
 * with toBaseDiscount. It then stores the result as baseDiscount on each product, saves each one,
 * closes the dialog and calls setReset on the product manager. No per-product comparison is made,
 * so every selected product gets the same fraction.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.setting.ProductManageNewController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * 商品管理：为选中的商品设置折扣（整数百分比，85即八五折），不低于授权员工的单品最低折扣。
 */
public class DiscountSettingController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/discount_setting";

    private BrilezoDialog dialog;

    @FXML private Label labelCheckedNum;
    @FXML private TextField textFieldDiscount;
    @FXML private Button btnDel;

    private String labelCheckedNumFormat;

    private ArrayList<ProductData> productDatas;

    private StaffAccountData staffAccountData;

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
        // The label's initial text is captured once as the count's format string, so later setText
        // calls don't overwrite the placeholder.
        labelCheckedNumFormat = labelCheckedNum.getText();
    }

    @Override
    protected void onControl() {
        textFieldDiscount.textProperty().addListener((observable, oldValue, newValue) -> {
            // Only up to three digits survive, so a decimal point or a fourth digit is rolled
            // back. Empty text still matches and can reach onConfirm.
            if (newValue != null && !newValue.matches("\\d{0,3}")) {
                textFieldDiscount.setText(oldValue);
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        productDatas = BrilezoController.getController(ProductManageNewController.class).getSelectedDatas();
        labelCheckedNum.setText(String.format(labelCheckedNumFormat, productDatas.size()));
        textFieldDiscount.clear();
        textFieldDiscount.requestFocus();
    }

    public void setStaffAccountData(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
    }

    /**
     * A whole percent as the stored discount fraction: "85" gives 0.85.
     */
    public static BigDecimal toBaseDiscount(String percent) {
        // The division keeps two decimals with half-up rounding, so "7" gives 0.07 and "100" gives
        // 1.00. From onConfirm it receives only text that checkDiscount accepted.
        return BrilezoUtilsBigDecimal.getBigDecimal(percent.trim()).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2,
                BigDecimal.ROUND_HALF_UP);
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        String message = ProductDiscountDialogController.checkDiscount(textFieldDiscount.getText(),
                staffAccountData == null ? null : staffAccountData.getProductMinDiscount());
        // A non-empty message from checkDiscount means refusal, and the dialog stays open.
        if (!message.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(message, 1);
            return;
        }
        BigDecimal discount = toBaseDiscount(textFieldDiscount.getText());
        // One BigDecimal instance is shared by every product's baseDiscount, and each product is
        // saved separately.
        for (ProductData data : productDatas) {
            data.setBaseDiscount(discount);
            CateAppManager.getInstance().getCateTableManager().getProductTable().update(data);
        }
        dialog.close();
        BrilezoController.getController(ProductManageNewController.class).setReset();
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // No point button is passed, which matches the whole-number-only field.
        CateDialogHelper.getInstance().keypadInput(textFieldDiscount, (Button) btn.getSource(), btnDel, null);
    }
}
