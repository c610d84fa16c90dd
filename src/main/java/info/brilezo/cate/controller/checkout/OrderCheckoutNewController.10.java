package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.FindMemberInfoController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.ScanCodeFindCardController;
import info.brilezo.cate.controller.dialog.VerifyCouponsController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CardInfoData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 收银台 弹出框
 */
public class OrderCheckoutNewController extends BrilezoController {

    public static String PANE_NAME = "checkout/order_checkout_new";

    @FXML private Label lbMemberNicName;
    @FXML private Label lbMemberPhone;
    @FXML private LabelTextFieldLabelPane lfDiscount;
    @FXML private LabelTextFieldLabelPane lfCoupon;
    @FXML private LabelTextFieldLabelPane lfPayment;
    @FXML private CheckBox checkBoxPay;

    private CateSerializableManager cateSerializableManager;
    /**
     * 当前结账的订单列表
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;

    /**
     * shouldAmount and havePaid start at zero until set.
     */
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    @FXML private ListView<OrderDetailData> listViewOrderDetails;
    /**
     * 订单详情列表集合
     */
    private ObservableList<OrderDetailData> orderDetailDatas;
    /**
     * 支付方式组选项
     */
    private ToggleGroup paymentGroup;
    /**
     * 会员余额支付
     */
    private ToggleButton tgMemberPay;
    /**
     * 当前选中的支付方式
     */
    private PayModelData selectPayModelData;

    /**
     * 是否在给折扣去更新数据
     */
    private boolean discount;
    /**
     * 是否在给抵扣券去更新数据
     */
    private boolean coupon;
    private boolean pay;

    /**
     * payType, payAmount
     */
    private HashMap<String, BigDecimal> paidDataMap;

    private CateDatabaseManager db;
    /**
     * 点会员后存入会员信息
     */
    private MemberInfoData payMember;

    /**
     * The payment toggle selected before the member dialog opened, used to restore the choice.
     */
    private Toggle toggle = null;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private PaidInfoData curPaidInfo;

    /**
     * 设置全部没有获取焦点
     */
    private void setAllNotFocused(){
        discount = false;
        coupon = false;
        pay = false;
        // The style class name must match the stylesheet exactly as written. removeAll drops every
        // occurrence.
        lfDiscount.getTextField().getStyleClass().removeAll("text-field-foused");
        lfCoupon.getTextField().getStyleClass().removeAll("text-field-foused");
        lfPayment.getTextField().getStyleClass().removeAll("text-field-foused");
    }

    /**
     * 设置支付方式的禁用状态
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay){
        for (Toggle tgPayMent : paymentGroup.getToggles()) {

            PayModelData payData = (PayModelData) tgPayMent.getUserData();
            // Every toggle must be a ToggleButton whose user data is a PayModelData. Recheckout
            // with repay enables all methods, while without repay only cash and union stay
            // enabled.
            if (isRechcekout){
                if (isRePay){
                    ((ToggleButton)tgPayMent).setDisable(false);
                } else {
                    if (payData.getPayType().equals("cash") || payData.getPayType().equals("union")){
                        ((ToggleButton)tgPayMent).setDisable(false);
                    } else {
                        ((ToggleButton)tgPayMent).setDisable(true);
                    }
                }
            } else {
                // Hybrid pay disables only free and leaves the others as they were. Non-hybrid
                // enables all.
                if (isHybirdPay){
                    //需要将支付方式置灰
                    if(payData.getPayType().equals("free")){
                        ((ToggleButton)tgPayMent).setDisable(true);
                    }
                } else {
                    //需要将支付方式全部改为可点击
                    ((ToggleButton)tgPayMent).setDisable(false);
                }
            }
        }
    }

    /**
     * 全额支付
     */
    @FXML public void onFull(){
        // Without a selected toggle a toast is shown. Without selectPayModelData it returns
        // silently.
        if (paymentGroup.getSelectedToggle() == null){
            CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
            return;
        }
        if (selectPayModelData == null){
            return;
        }

        // For wx, for alipay when the branch enables it, and for member_wallet and credit, the
        // payment field is left untouched.
        if (selectPayModelData.getPayType().equals("wx") ||
                (selectPayModelData.getPayType().equals("alipay") && cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == 1)){

        } else if (selectPayModelData.getPayType().equals("member_wallet") || selectPayModelData.getPayType().equals("credit")){

        } else {
            // Starts from havePaid and adds every recorded payment except the selected type, so
            // pressing again for the same type recomputes rather than double counting. For
            // example, due 100, already paid 20, cash 30 recorded, union selected: the field shows
            // 100 - 50 = 50.
            BigDecimal otherPayAmount = havePaid;
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (!payData.getKey().equals(selectPayModelData.getPayType())){
                    otherPayAmount = otherPayAmount.add(payData.getValue());
                }
            }
            // A negative remainder shows "0.00". An exact zero is formatted normally. Overpayment
            // by other methods never yields a negative amount here.
            lfPayment.getTextField().setText(//获取支付框内容
                    //本次支付总额减去其他方式支付的部分，获得当前支付方式的应支付金额
                    shouldAmount.subtract(otherPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) //如果计算得到的应该支付额度也小于0 说明其他方式已经超过或是达到了全额支付了
                            //显示0.00
                            == -1 ? "0.00" //否则显示剩余应该支付的金额
                            : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount)));
        }
    }

    /***
     * 核销抵扣劵
     */
    public void onVerifyCoupon(){

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindCardController.PANE_NAME).show();
        // The listener is attached after the dialog is shown. Only a successful scan sends the
        // code with action 6011.
        BrilezoController.<ScanCodeFindCardController>getController(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess){
                    HashMap<String,String> stringStringHashMap = new HashMap<>();
                    stringStringHashMap.put("couponQrcode",code);
                    //  将二维码发给服务端，查询该二维码对应的卡卷情况。
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6011).setData(stringStringHashMap));
                }
            }
        });
    }

    /**
     * 会员信息
     */
    @FXML public void onFindMember(){
        CateDialogHelper.getInstance().loadDialogDataUrl(FindMemberInfoController.PANE_NAME).show();
        //  点击搜索会员按钮则传递订单应收金额
        BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).show(payMember, shouldAmount, currOrderInfoDataList);
        BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).setFindMemberInfoConfirmListener(new FindMemberInfoController.FindMemberInfoConfirmListener() {
            @Override
            public void onFindMemberInfoConfirm(MemberInfoData memberInfoData, boolean isClose) {
                setMember(memberInfoData);
                if (isClose){//关闭时，恢复上次选择的支付方式

                    // On close, the previous payment method is restored, except that free or wx
                    // falls back to the first toggle, which must exist.
                    if (toggle != null &&
                            (((PayModelData) toggle.getUserData()).getPayType().equals("free") ||
                            ((PayModelData) toggle.getUserData()).getPayType().equals("wx"))){
                        paymentGroup.getToggles().get(0).setSelected(true);
                    } else if (toggle != null){
                        toggle.setSelected(true);
                    }

                } else {//否则选择支付方式为会员钱包
                    // Selects member pay when it isn't selected yet. Otherwise member(toggle) is
                    // called directly for the remembered toggle. With neither available, nothing
                    // happens.
                    if (tgMemberPay != null && !tgMemberPay.isSelected()){
                        tgMemberPay.setSelected(true);
                    } else if (toggle != null){
                        member(toggle);
                    }
                }
            }
        });
    }
    //  刷新会员信息
    private void setMember(MemberInfoData memberInfoData) {
        payMember = memberInfoData;
        // A null member hides both labels. Either way the price is recomputed.
        if (memberInfoData == null ){
            lbMemberNicName.setVisible(false);
            lbMemberPhone.setVisible(false);
        } else {
            lbMemberNicName.setVisible(true);
            lbMemberPhone.setVisible(true);
            lbMemberNicName.setText(memberInfoData.getName());
            lbMemberPhone.setText(memberInfoData.getPhone());
        }
        aboutPrice();
    }

    /**
     * 初始化 优惠券弹出数据
     */
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData){

        boolean canVerify = false;

        //对于现金卡 判断当前单据中是否有匹配的产品菜品 满足现金卡使用条件
        if (couponData.getCardType().equals("CASH")){
            // limitProduct is a JSON array of product ids. A CASH card qualifies if any detail
            // matches one of them. An empty list allows any order, and non-CASH cards always
            // qualify.
            if (!couponData.getLimitProduct().isEmpty()){
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                for (OrderDetailData detailData : orderDetailDatas) {
                    if (limitIdList.contains(detailData.getProductId())) {
                        canVerify = true;
                        break;
                    }
                }
            } else {
                canVerify = true;
            }
        } else {//其他类型的卡都可以使用
            canVerify = true;
        }

        if (canVerify){
            CateDialogHelper.getInstance().loadDialogDataUrl(VerifyCouponsController.PANE_NAME).show();
            // The dialog receives the due amount plus card coupons already applied in this
            // checkout. For example, 80 due with 20 applied passes 100. The last flag tells
            // whether the first order already holds coupon card info.
            BrilezoController.<VerifyCouponsController>getController(VerifyCouponsController.class).initData(currOrderInfoDataList.get(0).getModuleKey(),
                    shouldAmount.add(cardCouponPrivilege), couponData, memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty(), null);
            BrilezoController.<VerifyCouponsController>getController(VerifyCouponsController.class).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                    HashMap<String, String > hashMap = new HashMap<>();
                    hashMap.put("couponeRelationId",String.valueOf(couponData.getCouponRelationId()));
                    hashMap.put("orderId",String .valueOf(currOrderInfoDataList.get(0).getId()));
                    hashMap.put("memberId",String .valueOf(couponData.getMemberId()));

                    // Action 6012 is sent before any local change and regardless of which results
                    // are non-null.
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setData(hashMap).setAction(6012));

                    // Coupon info lives only on the first order in the list, which must not be
                    // empty. When parsing yields null, a fresh CouponsData is used.
                    CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
                    if (couponsData == null){
                        couponsData = new CouponsData();
                    }

                    // Each non-null result is appended and re-serialized into the same object, so
                    // amount, discount and gift can all accumulate from one verification.
                    if (couponAmount != null){
                        couponsData.getCouponList().add(couponAmount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        // cardCouponPrivilege holds the sum of coupon amounts verified through
                        // this controller.
                        cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                        aboutPrice();
                    }

                    if (discount != null){
                        couponsData.getDiscountList().add(discount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        aboutPrice();
                    }

                    if (productData != null){
                        couponsData.getGiftIdList().add(productData.getId());

                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));

                        // Type 2 is priced by time and type 4 by weight. Both add the gift only on
                        // confirm. Any other type is created with quantity 1.
                        if (productData.getType() == 2){//  按时间选取

                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                            BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                            BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else if (productData.getType() == 4){//  需要称重的

                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                            BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                            BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else {
                            //  普通 产品选择口味就加入单里面
                            OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                            //  需要填写套餐信息
                            if(giveOrderDetailData.getIsPackage() == CateTableData.TRUE){

                                CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();
                                ArrayList<OrderDetailData> packageDatas = new ArrayList<>();
                                packageDatas.clear();
                                for (OrderDetailData data : giveOrderDetailData.getOrderDetailDatas()) {
                                    packageDatas.add(data);
                                }
                                BrilezoController.<PackagePaneController>getController(PackagePaneController.class).setProductDetails(giveOrderDetailData, true);
                                BrilezoController.<PackagePaneController>getController(PackagePaneController.class).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
                                    @Override
                                    public void onOrderPackageConfirm() {
                                        afterCreateOrderDetail(giveOrderDetailData, productData);
                                    }

                                    @Override
                                    public void onOrderPackageCancel(int type) {

                                    }

                                    @Override
                                    public void onOrderChooseProperty() {

                                    }
                                });
                            } else {
                                afterCreateOrderDetail(giveOrderDetailData, productData);
                            }

                        }
                    }
                    // The first order is saved right away, before any time, weight or package
                    // dialog is confirmed. The gift id is already in its coupon info even if that
                    // dialog is later cancelled.
                    db.getOrderInfoTable().justUpdateOnly(currOrderInfoDataList.get(0));
                }

                private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData){

                    // A gift carries no discount, and its coupon equals its full amount without
                    // privilege, with couponType 2.
                    giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);

                    // 插入订单详情信息
                    db.getOrderDetailTable().addData(giveOrderDetailData);
                    // The parent detail goes into the order's list. Package sub-items are added
                    // only to the displayed list, each tagged with the first character of the
                    // package's name.
                    currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
                    orderDetailDatas.add(giveOrderDetailData);

                    if (giveOrderDetailData.getOrderDetailDatas().size() > 0){

                        for (OrderDetailData detail : giveOrderDetailData.getOrderDetailDatas()) {
                            detail.setPackageFirstName(giveOrderDetailData.getProductName().substring(0,1));
                        }
                        orderDetailDatas.addAll(giveOrderDetailData.getOrderDetailDatas());
                    }

                    listViewOrderDetails.setItems(orderDetailDatas);

                    // Prints the gift only when the branch's onlineMethod is 1.
                    if (cateSerializableManager.getCurSubbranchSettingData().getOnlineMethod() == 1){

                        CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoDataList.get(0), giveOrderDetailData, true);
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
        }
    }

    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId){

        // One entry per payment type, so a later amount for the same type replaces the earlier
        // one.
        paidDataMap.put(payType, payAmount);
        lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        // Overwrites the member, even with null.
        payMember = member;
        aboutPrice();

        if (payType.equals("wx")){

            // curPaidInfo is created lazily and shared by all online types, so amounts accumulate
            // while paidTradeId keeps only the latest id.
            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setWxPaidAmount(payAmount);
            // Once an online payment is recorded, the checkbox is locked and paidInfo is written
            // to the first order through updateNotSync2Client.
            checkBoxPay.setDisable(true);
            curPaidInfo.setPaidTradeId(paidTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));

        }

        if (payType.equals("alipay") && cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == 1){

            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setAliPaidAmount(payAmount);
            checkBoxPay.setDisable(true);
            curPaidInfo.setPaidTradeId(paidTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
        }

        if (payType.equals("member_wallet")){

            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            checkBoxPay.setDisable(true);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
        }

        // Union is recorded here only when a real union POS is used.
        if (payType.equals("union") && cateSerializableManager.isRealUnionPos()){

            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setUnionPaidAMount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            checkBoxPay.setDisable(true);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
        }
    }

}
