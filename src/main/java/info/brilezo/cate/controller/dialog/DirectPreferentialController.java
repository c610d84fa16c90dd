/*
 * Applies one fixed discount amount to every product currently selected in
 * ProductManageNewController and saves each product. On each opening, onStartRepeat fetches the
 * current selection and shows its size. onConfirm checks the typed amount against the staff
 * member's single-item limit through ProductCouponDialogController.checkCoupon, then against each
 * product's base price. It then writes baseCoupon to every product, closes the dialog and calls
 * setReset on the product manager. Without setStaffAccountData, checkCoupon receives null as the
 * limit.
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
 * 商品管理：为选中的商品设置直接优惠金额，不超过授权员工的单品最大优惠，也不超过商品基础价。
 */
public class DirectPreferentialController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/direct_preferential";

    private BrilezoDialog dialog;

    @FXML private Label labelCheckedNum;
    @FXML private TextField textFieldAmount;
    @FXML private Button btnDel;
    @FXML private Button btnPoint;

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
        // The label's initial FXML text is kept once as the format string for the count, so the
        // later setText calls don't destroy the placeholder.
        labelCheckedNumFormat = labelCheckedNum.getText();
    }

    @Override
    protected void onControl() {
        textFieldAmount.textProperty().addListener((observable, oldValue, newValue) -> {
            // An edit that would leave more than 7 integer digits or more than 2 decimals is
            // rolled back to the previous text. Empty text and a lone "." still match, so they can
            // reach onConfirm.
            if (newValue != null && !newValue.matches("\\d{0,7}([.]\\d{0,2})?")) {
                textFieldAmount.setText(oldValue);
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        productDatas = BrilezoController.getController(ProductManageNewController.class).getSelectedDatas();
        labelCheckedNum.setText(String.format(labelCheckedNumFormat, productDatas.size()));
        textFieldAmount.clear();
        textFieldAmount.requestFocus();
    }

    public void setStaffAccountData(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        String message = ProductCouponDialogController.checkCoupon(textFieldAmount.getText(),
                staffAccountData == null ? null : staffAccountData.getProductMaxCoupon());
        // A non-empty message from checkCoupon means refusal. The toast shows it and the dialog
        // stays open.
        if (!message.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(message, 1);
            return;
        }
        // The amount is rounded half-up to cents, so "3.5" becomes 3.50.
        BigDecimal coupon = BrilezoUtilsBigDecimal.getBigDecimal(textFieldAmount.getText().trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Every product is checked before any is changed, so one product priced below the amount
        // leaves the whole selection unsaved. An amount equal to a product's price is allowed,
        // because only compareTo == 1 refuses it.
        for (ProductData data : productDatas) {
            if (coupon.compareTo(data.getBasePrice()) == 1) {
                CateDialogHelper.getInstance().showToastDialog(String.format("优惠金额不能大于【%s】的价格", data.getName()), 1);
                return;
            }
        }
        for (ProductData data : productDatas) {
            // The same rounded amount is set on each product, and each product is saved with its
            // own update call.
            data.setBaseCoupon(coupon);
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
        // All keypad buttons share this handler, and the pressed button is taken from the event
        // source.
        CateDialogHelper.getInstance().keypadInput(textFieldAmount, (Button) btn.getSource(), btnDel, btnPoint);
    }
}
