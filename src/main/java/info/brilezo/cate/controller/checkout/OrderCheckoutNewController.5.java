package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.MemberPayController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * Checkout screen: holds the running amounts for the current orders and settles them by member
 * wallet, by free order, or prints a pre-checkout slip.
 */
public class OrderCheckoutNewController extends BrilezoController {

    public static String PANE_NAME = "checkout/order_checkout_new";

    @FXML private LabelTextFieldLabelPane lfDiscount;  //折扣率
    @FXML private LabelTextFieldLabelPane lfCoupon;  //优惠

    @FXML private LabelTextFieldLabelPane lfPayment;  //支付
    @FXML private CheckBox checkBoxPay;
    @FXML private CheckBox checkboxInvoice;

    @FXML private CheckBox chbRePay;  //重复支付

    private CateSerializableManager cateSerializableManager;
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //总金额
    /**
     * Starting rate; freeOrder resets it to the same value.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //折扣优惠
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //优惠券优惠
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //抹零优惠
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //四舍五入
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //应收
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //找零
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //收取金额
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //服务费
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //已付

    //支付相关的页面元素
    @FXML private FlowPane flowPanePayment;  //payment
    private ToggleGroup paymentGroup;
    private ToggleButton tgMemberPay;
    private ArrayList<PayModelData> payModelDatas;

    @FXML private TextArea textAreaRemark;

    private CateDatabaseManager db;

    private MemberInfoData payMember;

    /**
     * Previous payment toggle, held while a member is being found.
     */
    private Toggle toggle = null;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * When set, its trade id points to an earlier trade that the wallet payment reuses, even if
     * that trade is marked deleted.
     */
    private PaidInfoData curPaidInfo;

    /* 下一步 会员 如果为空 需要调用onFindMember函数 调出会员选择界面  非空则使用会员钱包支付 */
    private void nextMember(Toggle oldValue) {
        if (payMember != null) {
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            aboutPrice();    //拿到实时金额
            // The balance is checked against the whole amount due, not the part still unpaid.
            if (payMember.getRemainAmount().compareTo(shouldAmount) == -1) {  //金额不足
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                return;
            }
            // Mixed payment: the cashier enters the wallet share, starting from the amount due
            // minus what is already paid.
            if (checkBoxPay.isSelected()) {
                CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
                ((InputOnlineCheckoutAmountController) getController(InputOnlineCheckoutAmountController.class)).setData(shouldAmount.subtract(havePaid));
                ((InputOnlineCheckoutAmountController) getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                    @Override
                    public void onConfirm(BigDecimal amount) {
                        onWalletPayWithAmount(amount, oldValue, true);
                    }

                    @Override
                    public void onCancel() {
                        // On cancel, go back to the previous payment button, or else to the first
                        // one, which setPayment makes cash when a cash mode exists.
                        if (oldValue != null) {
                            oldValue.setSelected(true);
                        } else {
                            paymentGroup.getToggles().get(0).setSelected(true);
                        }
                    }
                });
                return;
            }
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), oldValue, false);
        } else {
            // Remember the previous selection so it can be restored after the member lookup.
            this.toggle = oldValue;
            onFindMember();
        }
    }

    protected void onWalletPayWithAmount(BigDecimal amount, Toggle oldValue, boolean isHybridPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayController.PANE_NAME).show();
        ((MemberPayController) getController(MemberPayController.class)).initMemberInfoData(payMember, amount);  //初始化数据
        ((MemberPayController) getController(MemberPayController.class)).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
            @Override
            public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                // isClose true means the wallet payment was confirmed; the payment field is then
                // locked so the cashier cannot type another amount.
                if (isClose) {
                    useWalletPay(member, payAmount, isHybridPay);
                    lfPayment.getTextField().setEditable(false);
                } else {

                    // If the previous choice was free or wx, it is not restored; the first button
                    // is chosen instead. With no previous choice, nothing is reselected.
                    if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("free") || ((PayModelData) oldValue.getUserData()).getPayType().equals("wx"))) {
                        paymentGroup.getToggles().get(0).setSelected(true);
                    } else if (oldValue != null) {
                        oldValue.setSelected(true);
                    }
                }
            }
        });
    }

    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay) {
        aboutPrice();
        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            orderTradeData = (OrderTradeData) db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        // Without an earlier paid trade, a fresh trade record is created already marked deleted
        // and saved with the include-delete call.
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(CateTableData.TRUE);
        }
        orderTradeData.setMemberId(member.getId());
        CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        // Only the first order carries the service fee, so it is not counted more than once across
        // merged orders.
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
        checkoutData.setPayMember(member);
        checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));

        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        // Card coupon savings are folded into the coupon figure rather than sent on their own.
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // Rounding is reported together with the zero-off amount as one figure; the pre-checkout
        // print and freeOrder combine them the same way.
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // The due amount sent is the wallet payment itself, not shouldAmount, so a part payment is
        // recorded only for what the wallet covers.
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSerializableManager.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        // With repeat payment ticked, the first order's existing trade id is kept instead of
        // starting a new one.
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // This must happen before the request is written: the checkout data is parked under the
        // same trade id that the request carries, so the two can be matched.
        cateSerializableManager.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSerializableManager.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());

        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(actionMemberPay));
    }

    //--------------------------------------------------------------------------------------------
    //##############       支付相关
    //--------------------------------------------------------------------------------------------
    private void setPayment() {
        flowPanePayment.getChildren().clear();
        if (payModelDatas != null) {
            payModelDatas.clear();
        }
        // Cash modes go to the front of the list and start selected, so cash is the default and
        // index 0 of the group.
        ArrayList<PayModelData> modelDatas = (ArrayList<PayModelData>) CateAppManager.getInstance().getCateTableManager().getPayModelTable().getAllDataListNotDelete();
        for (PayModelData payModelData : modelDatas) {  //现金放在第一个
            if (payModelData.getPayType().equals("cash")) {
                payModelDatas.add(0, payModelData);
            } else {
                payModelDatas.add(payModelData);
            }
        }
        ToggleButton toggleButton;
        for (PayModelData payModelData : payModelDatas) {
            toggleButton = new ToggleButton();
            if (payModelData.getPayType().equals("member_wallet")) {
                // Kept so the member wallet button can be reached directly later.
                tgMemberPay = toggleButton;
            }
            toggleButton.setText(payModelData.getPayName());
            toggleButton.setToggleGroup(paymentGroup);
            toggleButton.setUserData(payModelData);
            if (payModelData.getPayType().equals("cash")) {
                toggleButton.setSelected(true);
            }
            flowPanePayment.getChildren().add(toggleButton);
        }
    }

    protected void preCheckout() {
        CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckOutConfirmController.PANE_NAME).show();
        ((PreCheckOutConfirmController) getController(PreCheckOutConfirmController.class)).setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
            @Override
            public void onListening() {
                if (currOrderInfoDataList != null) {
                    // A table id of 0 skips the table map lookup and the table update below, since
                    // there is no table entry to mark.
                    if (currOrderInfoDataList.get(0).getTableId() != 0) {
                        cateSerializableManager.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(1);
                    }
                    //订单部分
                    currOrderInfoDataList.get(0).setCheckoutCoupon(lfCoupon.getTextField().getText().toString().trim());
                    currOrderInfoDataList.get(0).setCheckoutDiscount(lfDiscount.getTextField().getText().toString().trim());
                    // A zero zero-off amount is stored as an empty string, not as "0.00".
                    currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));

                    // The printer gets a copy of the list, so later changes to the list do not
                    // affect what it holds.
                    ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                    CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(orderInfoPrintList, allAmount, couponPrivilege.add(cardCouponPrivilege), discountPrivilege, maLingPrivilege.add(roundAmount), shouldAmount, lfDiscount.getTextField().getText().toString().trim(), CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    // Marks the shared state for refresh before returning to the main pane.
                    cateSerializableManager.setNeedRefresh(true);
                    if (currOrderInfoDataList.get(0).getTableId() != 0) {
                        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSerializableManager.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                    }
                    CateAppManager.getInstance().go2MainPane();
                }
            }
        });

    }


    /**
     * Free order: the whole bill counts as coupon savings, and every other discount, the change
     * and the amount taken are reset first so no old values are carried into the checkout.
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        //免单 全部金额计入优惠
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // A rate of 100 is the starting value of curDiscount, restored here.
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = allAmount;
        // Recalculate after the resets so the amounts sent below match the free order.
        aboutPrice();

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        // The free payment line covers the full bill amount.
        orderTradeDetailData.setAmount(allAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        // A blank remark leaves any remark already on the first order unchanged.
        if (!textAreaRemark.getText().trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
        }
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(shouldAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // Without the eat_checkout permission, another staff member must verify; the checkout goes
        // ahead only if the permissions they return include it.
        if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCheckout(checkoutData);
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            ((PermissionVerificationController)getController(PermissionVerificationController.class)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_checkout")) {
                        goCheckout(checkoutData);
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }

    }

}
