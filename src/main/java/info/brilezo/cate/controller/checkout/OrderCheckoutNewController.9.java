package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ToggleGroup;

/**
 * Checkout screen for one or more orders. A shared keypad edits the discount, coupon or payment
 * field, permission checks gate the extra actions, and checkout goes through a confirm dialog.
 */
public class OrderCheckoutNewController extends BrilezoController {
    public static String PANE_NAME = "checkout/order_checkout_new";

    @FXML
    private LabelTextFieldLabelPane lfDiscount;
    @FXML
    private LabelTextFieldLabelPane lfCoupon;
    @FXML
    private LabelTextFieldLabelPane lfPayment;
    @FXML
    private CheckBox chbRePay;

    private CateSerializableManager cateSerializableManager;

    private ArrayList<OrderInfoData> currOrderInfoDataList;

    // 上次点击结算的时间，用于防止重复提交
    private long currentTime = 0;

    // 应收
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 找零
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 实付总额
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //已付款
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 自动补退
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private int count = 0;

    private ObservableList<OrderDetailData> orderDetailDatas;

    private ToggleGroup paymentGroup;
    //数据缓存
    private ArrayList<PayModelData> payModelDatas;
    private PayModelData selectPayModelData;
    @FXML
    private Button btnCommit;


    @FXML
    private Button btnDel;
    @FXML
    private Button btnOpenCash;
    @FXML
    private Button btnClear;
    @FXML
    private Button btnPoint;
    // 键盘输入值及当前输入框
    private String keyboardValue = "";
    private boolean discount;
    private boolean coupon;
    private boolean pay;

    /**
     * The keys are pay type strings such as "cash" and "wx", matched against
     * PayModelData.getPayType.
     */
    private HashMap<String, BigDecimal> paidDataMap; // 支付情况

    private boolean isClearMember = true;

    /**
     * 退菜
     */
    @FXML
    public void onFoodBack() {

        // Staff without the food-back permission get a verification dialog instead. Its result is
        // checked again for the same permission.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
            BrilezoController.getController(CheckoutOrderFoodBackController.class).setFoodBackListenner(
                    new CheckoutOrderFoodBackController.FoodBackListenner() {
                        @Override
                        public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
                            // After items are sent back, startRepeat is called.
                            startRepeat();
                        }
                    }
            );
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
            isClearMember = true;
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {

                            if (permissionList.contains("eat_product_cancel")) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
                                BrilezoController.getController(CheckoutOrderFoodBackController.class).setFoodBackListenner(
                                        new CheckoutOrderFoodBackController.FoodBackListenner() {
                                            @Override
                                            public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
                                                startRepeat();
                                            }
                                        }
                                );
                            } else {
                                isClearMember = true;
                                CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
                            }
                        }
                    }
            );
        }
    }

    /**
     * 预结账
     */
    @FXML
    public void onPrint() {
        // Pre-checkout needs the eat_pre_order permission, either from the current staff or
        // through verification.
        if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_pre_order")) {
            goPreCheckout();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);

            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_pre_order")) {
                                goPreCheckout();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                            }
                        }
                    }
            );
        }
    }

    private void goPreCheckout() {
        // The discount is entered as a percentage, while the staff limit is a fraction, hence the
        // factor of 100. For example, a minimum of 0.8 becomes 80, so entering 75 asks for
        // authorization. An empty field never triggers the request.
        if (
                BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                        CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(
                                BrilezoUtilsBigDecimal.getBigDecimal("100")
                        )
                ) == -1
                        && !lfDiscount.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showConfirmDialog(
                    "您权限不足，是否申请授权？",
                    new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType t) {
                            if (t == ButtonType.OK) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(
                                        PermissionVerificationByCheckoutController.PANE_NAME
                                ).show();
                                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
                                        new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                                            @Override
                                            public void onConfirm(StaffAccountData staffAccountData) {

                                                // The authorizing staff account is checked against
                                                // its own limits. Here the coupon is also compared,
                                                // and a value above getOrderMaxCoupon is refused.
                                                if (
                                                        (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                                                                staffAccountData.getOrderMinDiscount().multiply(
                                                                        BrilezoUtilsBigDecimal.getBigDecimal("100")
                                                                )
                                                        ) == -1
                                                                && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                                ||
                                                                (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(
                                                                        staffAccountData.getOrderMaxCoupon()
                                                                ) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty()
                                                                )
                                                        ) {
                                                    CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                                } else {
                                                    preCheckout();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }

            );
        } else {
            preCheckout();
        }
    }


    public void setButtonClick(ActionEvent btn) {

        // The value is reloaded from the active field on every click, so text typed directly into
        // the field is kept. If no flag is set, the previous keyboardValue is edited instead.
        if (discount) {
            keyboardValue = lfDiscount.getTextField().getText().trim();
        } else if (coupon) {
            keyboardValue = lfCoupon.getTextField().getText().trim();
        } else if (pay) {
            keyboardValue = lfPayment.getTextField().getText().trim();
        }

        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnCommit) {
            // Debounce of 3000 ms. The timestamp is set before any validation, so even a click
            // that is rejected by the checks below blocks another commit for three seconds.
            if (System.currentTimeMillis() - currentTime > 3000) {
                currentTime = System.currentTimeMillis();
                //进行结算
                if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
                    CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                    return;
                }

                // Commit is refused only when nothing has been paid so far and the payment field
                // is blank.
                if (allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && lfPayment.getTextField().getText().isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
                    return;
                }

                // This is the same discount limit check as in goPreCheckout. It must pass, or be
                // authorized, before goCheckout runs.
                if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                        CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(
                                BrilezoUtilsBigDecimal.getBigDecimal("100")
                        )
                ) == -1
                        && !lfDiscount.getTextField().getText().trim().isEmpty()) {

                    CateDialogHelper.getInstance().showConfirmDialog(
                            "您权限不足，是否申请授权？",
                            new Consumer<ButtonType>() {
                                @Override
                                public void accept(ButtonType t) {
                                    if (t == ButtonType.OK) {
                                        CateDialogHelper.getInstance().loadDialogDataUrl(
                                                PermissionVerificationByCheckoutController.PANE_NAME
                                        ).show();
                                        BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
                                                new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                                                    @Override
                                                    public void onConfirm(StaffAccountData staffAccountData) {

                                                        if (
                                                                (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                                                                        staffAccountData.getOrderMinDiscount().multiply(
                                                                                BrilezoUtilsBigDecimal.getBigDecimal("100")
                                                                        )
                                                                ) == -1
                                                                        && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                                        ||
                                                                        (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(
                                                                                staffAccountData.getOrderMaxCoupon()
                                                                        ) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty()
                                                                        )
                                                                ) {
                                                            CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                                        } else {
                                                            goCheckout();
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                }
                            }

                    );
                } else {
                    goCheckout();
                }
            }

        } else {
            if (button == btnPoint) {//小数点按钮
                keyboardValue = sb.append(".").toString();
            } else if (button == btnDel) {//删除按钮

                // This guard stops delete on an empty value from throwing.
                if (keyboardValue.length() > 0) {
                    keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
                }
            } else if (button == btnClear) {
                keyboardValue = "";
            } else if (button == btnOpenCash) {

                // Opening the cash box needs eat_open_cash_box. Without it, another staff member's
                // verified permission list is used.
                if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                    CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                            new PermissionVerificationController.PermissionListener() {
                                @Override
                                public void onConfirm(String permissionList) {
                                    if (permissionList.contains("eat_open_cash_box")) {
                                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                                    } else {
                                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                    }
                                }
                            }
                    );
                }
            } else {//1.2.3.4等等数字按钮
                // Digits need a selected payment method. The point, delete and clear buttons work
                // without one.
                if (paymentGroup.getSelectedToggle() == null) {

                    CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);

                    return;
                }

                keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
            }

        }


        if (discount) {
            lfDiscount.getTextField().setText(keyboardValue.trim());
        } else if (coupon) {
            lfCoupon.getTextField().setText(keyboardValue.trim());
        } else if (pay) {
            // For these pay types the keypad never writes into the payment field, although
            // keyboardValue still changes. This branch reads selectPayModelData, so it must be set
            // whenever pay is true.
            if ((selectPayModelData.getPayType().equals("alipay") && cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == 1)
                    ||
                    selectPayModelData.getPayType().equals("wx") ||
                    selectPayModelData.getPayType().equals("member_wallet") ||
                    selectPayModelData.getPayType().equals("credit")) {
                //不能输入数字
            } else {
                lfPayment.getTextField().setText(keyboardValue.trim());
            }
        }


    }

    private void goCheckout() {

        // 是否有需自动退款的支付
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        // Only the first order's trade id is consulted. A non-zero id means the orders already
        // have a trade with recorded payments.
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                // Only alipay, wx and member_wallet details are listed in the automatic refund
                // message. Other pay types do not set isRefund.
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }

        // The refund confirmation appears only when re-pay is ticked and at least one refundable
        // payment exists. Cancelling it stops checkout.
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(
                    sb.toString(),
                    new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType t) {
                            if (t == ButtonType.OK) {
                                nextCheckout();
                            }
                        }
                    }
            );
        } else {
            nextCheckout();
        }

    }

    private void nextCheckout() {
        // A negative amount due means the discount or coupon reduced the total below zero.
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
            return;
        }

        // The total paid must cover the full amount due before the confirm dialog opens.
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
            return;
        }

        // 非现金支付不能超过剩余应收金额
        for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
            // Remaining due is shouldAmount minus havePaid. Any non-cash entry larger than that
            // blocks checkout. Cash is exempt because its excess becomes change. For example, with
            // shouldAmount 100 and havePaid 30, the remainder is 70: a wx entry of 80 is rejected,
            // but cash of 80 passes. The check is skipped when the remainder is negative.
            if (
                    shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1
                            &&
                            payData.getValue().compareTo(shouldAmount.subtract(havePaid)) == 1
                            &&
                            !payData.getKey().equals("cash")
                    ) {
                for (PayModelData pd : payModelDatas) {
                    if (pd.getPayType().equals(payData.getKey())) {
                        CateDialogHelper.getInstance().showToastDialog(
                                String.format("%s的支付金额不能大于应收金额:%s", pd.getPayName(), shouldAmount.subtract(havePaid)), 2
                        );
                        break;
                    }
                }

                // This return sits outside the name lookup, so checkout stops even when no
                // PayModelData matches the pay type. Only the first offending entry is reported.
                return;
            }
        }

        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME).show();

        // A trade id of 0 means no earlier payment exists, so the full amounts are shown.
        // Otherwise havePaid is taken off both figures. For example, shouldAmount 100, havePaid 30
        // and allPayAmount 100 are shown as 70 due and 70 paid.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
                    shouldAmount, allPayAmount, changeAmount, paidDataMap
            );
        } else {
            BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
                    shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap
            );
        }

        // The listener is attached after the dialog is shown, and it fires only from the confirm
        // dialog.
        BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckOutConfirmListener(
                new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    @Override
                    public void onListening() {
                        checkout();
                        // The change is floored to two decimals for the customer display. It is
                        // sent after checkout() runs.
                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
                    }
                });


    }


}
