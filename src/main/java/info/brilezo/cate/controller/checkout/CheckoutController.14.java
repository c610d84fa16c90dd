package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.CheckoutRemarkController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ScanCodeFindMemberController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

public class CheckoutController extends BrilezoController {

    public static String PANE_NAME = "checkout/checkout";

    @FXML
    private ListView<OrderDetailData> listViewProduct;
    @FXML
    private ToggleButton tbMemberCard;
    @FXML
    private ToggleButton tbMemberPhone;

    // 按键板左侧会员搜索 & 付款
    @FXML
    private ToggleButton tbMemberSwipingCard;
    @FXML
    private BrilezoFieldInteger lfMemberNum;
    @FXML
    private CheckBox cbUseMember,checkBoxPay;
    @FXML
    private LabelTextFieldLabelPane lfPayment;

    // 键盘输入按扭组件值
    private String keyboardValue = "";
    private boolean isMemberFocus = false;
    private boolean isPayMemtFocus = false;

    // 主面板左侧包含的支付集合
    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;
    private CateSerializableManager cateSM;
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;
    @FXML
    private Button btnPreCheckout;

    private PageBean couponPageBean;
    private int curCouponPage = 1;
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//应付金额
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//现金券等固定优惠
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//已支付

    private String remark = "";//备注
    private MemberInfoData payMember;

    private HashMap<String, BigDecimal> paidDataMap;

    @FXML
    private Button btnReMember;

    private boolean isRefreshProductPrice = false;

    @FXML
    public void onRemark() {
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutRemarkController.PANE_NAME).show();
        BrilezoController.getController(CheckoutRemarkController.class).setRemark(remark);
        BrilezoController.getController(CheckoutRemarkController.class).setCheckoutRemarkListenerListener(new CheckoutRemarkController.CheckoutRemarkListener() {
            @Override
            public void onConfirm(String remark) {
                // A null result keeps the previous remark.
                if(remark != null)
                    CheckoutController.this.remark = remark;
            }
        });
    }

    @FXML
    public void onMemberQuery() {
        // With a member already found, a new search only runs after confirming; cancelling keeps
        // the current member and discounts.
        if(payMember != null){
            CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType buttonType) {
                    if(buttonType == ButtonType.OK){
                        payMember = null;
                        cbUseMember.setSelected(false);
                        btnReMember.setManaged(false);
                        btnReMember.setVisible(false);
                        memberQuery();
                        showData();
                    }
                }
            });
        }else
            memberQuery();
    }

    private void memberQuery(){
        // Blank or whitespace-only input is rejected before any request is built.
        if(lfMemberNum.getText().trim().isEmpty()){
            CateDialogHelper.getInstance().showToastDialog("查询不能空，请输入查询条件", 1);
            return;
        }
        // The selected toggle decides whether the text is sent as card number or phone; with
        // neither selected nothing is sent.
        if(tbMemberCard.isSelected()){
            ActionQueryMemberExactly aQME = new ActionQueryMemberExactly();
            aQME.getSearch().setCardNumber(lfMemberNum.getText().trim());
            // Without a connected worker the query is silently dropped.
            if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(aQME));
            }
        }else if(tbMemberPhone.isSelected()){
            ActionQueryMemberExactly aQME = new ActionQueryMemberExactly();
            aQME.getSearch().setPhone(lfMemberNum.getText().trim());
            if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(aQME));
            }
        }
    }

    public void queryMemberFail(){
        // Forces aboutPrice to reprice as if no member applies.
        isRefreshProductPrice = true;
        aboutPrice();
    }

    private void scanFindMember(){
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindMemberController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindMemberController.class).setScanMemberSuccessLintener(new ScanCodeFindMemberController.ScanMemberLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if(isSuccess){
                    if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
                        // The scan callback may arrive off the UI thread, so dialogs are posted
                        // through Platform.runLater.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showToastDialog("当前与服务器连接异常，不能查找会员！", 1);
                            }
                        });
                        // Returns before the phone toggle is reselected at the end of the
                        // callback.
                        return;
                    }
                    // Chinese characters in the code mean the scanner typed under a Chinese input
                    // method, so no query is sent.
                    if(isContainChinese(code)){
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                    }else {
                        ActionQueryMemberExactly aQME = new ActionQueryMemberExactly();
                        aQME.getSearch().setNumber(code);
                        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(aQME));
                        }
                    }
                }
                tbMemberPhone.setSelected(true);
            }
        });
    }

    @FXML
    public void onOpenCashBox(){   //打开钱箱
        // Without the cash box permission, another staff's verified permission list can open it
        // instead.
        if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")){
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permission) {
                    if(permission.contains("eat_open_cash_box")){
                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }

    @FXML
    public void onClearPayModel(){
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType buttonType) {
                if(buttonType == ButtonType.OK){
                    // Both the map and each pay model's amount are reset, so showData shows no
                    // partial payments.
                    paidDataMap.clear();
                    for(PayModelData payModelData : payModelDatas){
                        payModelData.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                    }
                    showData();
                    return;
                }
            }
        });
    }

    @FXML
    public void onReMember(){
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除之前的会员数据,包括会员优惠！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType buttonType) {
                if(buttonType == ButtonType.OK){
                    // Orders with source 4 or 1 keep their member; all others lose it, and the
                    // whole list is then written back.
                    for(OrderInfoData data : currOrderInfoDataList){
                        // 来源为 4 和 1 的订单保留会员
                        if(data.getOrderFrom() == 4 || data.getOrderFrom() == 1)
                            continue;
                        data.setMemberId(0L);
                    }
                    db.getOrderInfoTable().update(currOrderInfoDataList);

                    payMember = null;
                    lfMemberNum.clear();
                    cbUseMember.setSelected(false);
                    btnReMember.setManaged(false);
                    btnReMember.setVisible(false);
                    // Set before showData so prices are recalculated without member discounts.
                    isRefreshProductPrice = true;
                    showData();
                    // Swipe mode is left for phone search once the member is cleared.
                    if(tbMemberSwipingCard.isSelected())
                        tbMemberPhone.setSelected(true);
                    return;
                }
            }
        });
    }

    private void isHybridPay(boolean isHybridPay){
        // Leaving mixed payment discards the payment data entered so far.
        if(!isHybridPay){
            clearPaymentDatas();
        }
    }

    /**
     * Returns the live map, so callers' changes alter this controller's payment state.
     */
    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }

    @Override
    public void onKeyPressed(String keyAction) {
        super.onKeyPressed(keyAction);
        switch (keyAction) {
            case "shortcut_key_return":
                onFoodBack();
                break;
            case "shortcut_key_pre_checkout":
                // The shortcut is ignored while the pre-checkout button is disabled.
                if(!btnPreCheckout.isDisable())
                    onPreCheckout();
                break;
            case "shortcut_key_mix_pay":
                // Toggles mixed payment on and off; key actions not listed here do nothing.
                checkBoxPay.setSelected(!checkBoxPay.isSelected());
                break;
            case "shortcut_key_checkout":
                keyActionCheckout();
                break;
            case "shortcut_key_checkout_discout_coupon":
                onConponDiscount();
                break;
            case "shortcut_key_end_zero":
                onMoLing();
                break;
            case "shortcut_key_whole_pay":
                keyActionFull();
                break;
            case "shortcut_key_credit":
                keyActionCredit();
                break;
        }
    }

    private void keyActionFull() {
        if (isMemberFocus) {
            keyboardValue = lfMemberNum.getText().trim();
        } else if (isPayMemtFocus) {
            keyboardValue = lfPayment.getTextField().getText().trim();
        }

        if(curPayModelData == null){
            CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式",1);
            return;
        }

        // From here the payment field owns the keyboard, so the computed amount lands in
        // lfPayment, not the member field.
        isPayMemtFocus = true;
        isMemberFocus = false;

        // For online, wallet, credit and union_online types the amount is never prefilled, so the
        // full-pay key leaves the field as it is.
        if(curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay")
                && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) || curPayModelData.getPayType().equals("member_wallet")
                || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online")){
            // 这些支付方式不自动填入金额
        }else {
            // Remaining amount = shouldAmount minus havePaid and every other pay type's entry; the
            // current type's own entry is left out so it can be overwritten. Example: should 100,
            // paid 20, cash 30, card 10, current card gives 100 - (20 + 30) = 50.00.
            BigDecimal otherPayAmount = havePaid;//其他支付方式
            for (Map.Entry<String, BigDecimal> m : paidDataMap.entrySet()) {
                if (!m.getKey().equals(curPayModelData.getPayType()))
                    otherPayAmount = otherPayAmount.add(m.getValue());
            }
            // A negative remainder, i.e. overpaid, is shown as "0.00" rather than a negative
            // amount.
            keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));
            if (isMemberFocus) {
                lfMemberNum.setText(keyboardValue.trim());
            } else if (isPayMemtFocus) {
                if (curPayModelData == null)
                    return;

                if((curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1)
                        || curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet")
                        || curPayModelData.getPayType().equals("credit"))
                    return;

                lfPayment.getTextField().setText(keyboardValue.trim());
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////优惠券放大面板
    @FXML
    public void mainLeft(){
        // Pages run from 1 to the page bean's page count; steps outside that range are ignored.
        if(curCouponPage > 1){
            curCouponPage --;
            showCouponData();
        }
    }

    @FXML
    public void mainRight(){
        if(curCouponPage < couponPageBean.getPageCount()){
            curCouponPage ++;
            showCouponData();
        }
    }

    @FXML
    public void clearPaperCoupon(){
        // Only the first order carries the coupon card data; an empty order list makes get(0)
        // throw.
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // A null parse result or coupon list leaves the fixed privilege at zero.
        if(couponsData != null && couponsData.getCouponList() != null)
            for(BigDecimal b : couponsData.getCouponList())
                cardCouponPrivilege = cardCouponPrivilege.add(b);
        currOrderInfoDataList.get(0).setCouponsData(null);
        currOrderInfoDataList.get(0).getUsedCouponIdList().clear();

        if(currOrderInfoDataList.get(0).getCouponOrderDetailDatas() != null) {
            // Detail lines must leave the list view before the backing list is cleared; clearing
            // first would leave removeAll nothing to match.
            listViewProduct.getItems().removeAll(currOrderInfoDataList.get(0).getCouponOrderDetailDatas());
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
        }
        showCouponData();
        // Recomputes prices after the coupon total and coupon lines have changed.
        aboutPrice();
    }

    /**
     *  判断当前订单是否正在微信支付，是则锁定并退出
     **/
    public void isLockOrder(ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas ){
        // Applies only when the online method setting is 1; null entries in either list are
        // skipped.
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 &&
                wxTradeSyncDatas != null && currOrderInfoDataList != null && currOrderInfoDataList.size() > 0){
            for(ActionCreateWxTradeSyncData actionCreateWxTradeSyncData : wxTradeSyncDatas){
                if(actionCreateWxTradeSyncData != null){
                    for(OrderInfoData orderInfoData : currOrderInfoDataList){
                        if(orderInfoData != null && orderInfoData.getId() == actionCreateWxTradeSyncData.getOrderId()){
                            CateDialogHelper.getInstance().showToastDialog("当前订单正在微信支付，已被锁定!", 1);
                            // The first matching order ends the check, so at most one toast is
                            // shown before leaving the page.
                            onBcak();
                            return;
                        }
                    }
                }
            }
        }
    }

}
