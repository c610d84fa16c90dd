package info.brilezo.cate.controller.checkout;
import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.OnlinePayData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

public class CheckoutController extends BrilezoController {
    public static int PRODUCT_TYPE_ORDERED = 0;// 已点商品
    public static int PRODUCT_TYPE_CANCELED = 1;// 退菜商品
    @FXML
    private ImageView imageNotData;// 无数据
    @FXML
    private ToggleButton tbOrderedProduct;// 已点商品
    @FXML
    private ToggleButton tbCanceledProduct;// 退菜商品
    @FXML
    private ListView<OrderDetailData> listViewProduct;// 商品列表
    private ObservableList<OrderDetailData> orderDetailDatas;// 商品信息数据列表

    @FXML
    private ToggleButton tbMemberPhone;// 会员信息
    @FXML
    private CheckBox chbRePay;
    private BrilezoFlowCellManager<PayModelData> flowCellManager;// 付款方式列表适配器
    @FXML
    private CheckBox checkboxInvoice;
    @FXML
    private LabelTextFieldLabelPane lfPayment;// 付款金额输入
    private ArrayList<PayModelData> payModelDatas;// 付款方式列表
    private PayModelData curPayModelData = null;// 当前付款方式
    private PayModelData curPayModelDataTemp = null;// 当前付款方式（临时）
    // 当前用户类
    private CateSerializableManager cateSM;
    // 当前订单
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;// 数据库
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 合计金额
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");// 当前折扣
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 折扣优惠
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠券优惠
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零优惠
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 精度取整差额
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应付
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 找零
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 实付
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 服务费
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 卡券优惠
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 当前会员折扣
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 当前卡券折扣
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付
    private String remark = "";
    private MemberInfoData payMember;// 付款会员
    /**
     * Keyed by pay type, matched against PayModelData.getPayType().
     */
    private HashMap<String, BigDecimal> paidDataMap;// 记录已经付过的款项
    private PaidInfoData curPaidInfo;
    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private Button btnClearPayModel;

    /**
     * Starts a union payment of payAmount through socketWorker. It stores a checkout snapshot and
     * a union record, opens the status dialog, then sends the request.
     */
    protected void unionPayWithIp(BrilezoServerWorker socketWorker,String payType,String ip, boolean isHybridPay, BigDecimal payAmount) {
        // get(0) requires a non-empty order list. The toast is posted through runLater so it is
        // shown on the FX thread.
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("\u5f53\u524d\u8ba2\u5355\u5df2\u7ecf\u7ed3\u8fc7\u5e10\u4e86", 3);
                }
            });
            CateAppManager.getInstance().go2MainPane();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
            return;
        }

        OrderTradeData orderTradeData = null;
        // If a payment was already made, its trade is reused. It is looked up including deleted
        // rows because new trades are created already flagged deleted (below).
        if (curPaidInfo != null) {
            // 获取支付的trade
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        // The trade is added before anything else so its id exists. That id keys the online-pay
        // map and is sent as the trade number.
        if (orderTradeData == null) {
            // 保存流水记录（无)
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(CateTableData.TRUE);
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
        }

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
        // 流水详情（支付方式和金额）

        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
        // 订单信息列表
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<OrderInfoData>();

        // 赋值备注
        if (remark != null && !remark.trim().isEmpty()) {
            // The remark and service fee go on the first order only. All orders are still copied
            // into the checkout record.
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
        // 设置支付时的会员
        checkoutDataTemp.setPayMember(payMember);
        if (payMember != null) {
            // 将支付会员id赋值给订单流水
            orderTradeData.setMemberId(payMember.getId());
            checkoutDataTemp.setMemberId(payMember.getId());
        }
        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setIp(ip);
        checkoutDataTemp.setHybridPay(isHybridPay);
        checkoutDataTemp.setOrderTradeData(orderTradeData);
        checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
        // 优惠方式
        checkoutDataTemp.setCouponType(1);
        // 折扣
        checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP));
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutDataTemp.setAllAmount(allAmount);
        // 折扣优惠
        checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
        // 优惠券+卡券优惠
        checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // 抹零
        checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // 优惠后金额
        checkoutDataTemp.setShouldAmount(payAmount);
        // 实付
        checkoutDataTemp.setAllPayAmount(allPayAmount);
        // 找零
        checkoutDataTemp.setChangeAmount(changeAmount);
        // 发票
        checkoutDataTemp.setReceipt(this.checkboxInvoice.isSelected());
        checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutDataTemp.setPaidAmount(havePaid);
        // For a re-payment, the order's existing trade id is carried over.
        if (this.chbRePay.isSelected()) {
            checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);
        UnionRecordData unionRecordData = new UnionRecordData();
        // Voucher is the millis followed by the order id, e.g. 123456789 and 42 give
        // "12345678942".
        unionRecordData.setVoucher(String.format("%s%s", System.currentTimeMillis(), currOrderInfoDataList.get(0).getId()));
        unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
        unionRecordData.setFromType("android_sm_phone");
        unionRecordData.setPhoneType("WangPos");
        unionRecordData.setPayType("union");
        unionRecordData.setAmount(payAmount);
        unionRecordData.setTradeNumber(String.valueOf(orderTradeData.getId()));
        unionRecordData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());

        db.getUnionRecordTable().addData(unionRecordData);
        OnlinePayData payData = new OnlinePayData();
        payData.setTradeId(orderTradeData.getId());
        payData.setUsername(cateSM.getCurStaffAccountData().getRealName());
        payData.setPayType(payType);
        payData.setOrderId(currOrderInfoDataList.get(0).getId());
        payData.setWxPayTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        payData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
        BrilezoController.getController(OnlinePayStatusController.class).showPayInfo(payData);
        BrilezoController.getController(OnlinePayStatusController.class).initPaying(2 * 60);
        // The request is sent last, after the checkout record, union record and map entry it
        // refers to are stored.
        socketWorker.writeJsonData(new BrilezoSocketData().setAction(2176).setData(unionRecordData));

    }

    /**
     * Applies the branch accuracy rule to shouldAmount in place, stores the difference in
     * roundAmount and returns a label format filled with the signed difference. Returns "" for
     * "00" or any code not listed, leaving shouldAmount unchanged and roundAmount zero.
     */
    public String calculateShouldAmountByAccuracyType() {
        BigDecimal oldShouldAmount = shouldAmount;

        String rule = "";
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "00":
                rule = "";
                break;
            // 四舍五入到角
            case "01":
                // Dividing by 1 at scale 1 only rounds to one decimal: 12.35 becomes 12.4.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(\u56db\u820d\u4e94\u5165 %s\u5143)";
                break;
            // 进位
            case "02":
                // ROUND_UP goes away from zero: 12.31 becomes 12.4.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(\u8fd1\u4f4d\u53d6\u6574 %s\u5143)";
                break;
            case "03":
                // ROUND_DOWN truncates: 12.39 becomes 12.3.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(\u820d\u5c3e\u53d6\u6574 %s\u5143)";
                break;
            case "04":
                // Scale 0 rounds to whole units: 12.5 becomes 13.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(\u56db\u820d\u4e94\u5165 %s\u5143)";
                break;
            case "05":
                // 12.01 becomes 13.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(\u8fd1\u4f4d\u53d6\u6574 %s\u5143)";
                break;
            case "06":
                // 12.99 becomes 12.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(\u820d\u5c3e\u53d6\u6574 %s\u5143)";
                break;
        }

        // roundAmount is the amount taken off by rounding: 12.34 under "01" becomes 12.3, giving
        // 0.04; under "05" it becomes 13, giving -0.66. Calling this again on an already-rounded
        // value leaves roundAmount at zero.
        roundAmount = oldShouldAmount.subtract(shouldAmount);

        if (rule.isEmpty()) {
            return rule;
        }

        // The label shows the change to the payable amount, the negated roundAmount, so -0.66 is
        // shown as "+0.66" and 0.04 as "-0.04".
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        } else {
            return String.format(rule, amount);
        }
    }

    /** 初始化商品信息 */
    private void initProduct() {
        // Rebuilt from scratch on each call, from every order in the list. The ordered tab shows
        // items with count > 0, each followed by its sub-items. The canceled tab shows items with
        // applied plus canceled count > 0.
        orderDetailDatas.clear();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData != null) {
                        if (tbOrderedProduct.isSelected()) {
                            if (orderDetailData.getCount() > 0) {
                                orderDetailDatas.add(orderDetailData);

                                if (orderDetailData.getOrderDetailDatas().size() > 0) {
                                    for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                                        // Each sub-item is tagged with the first character of its
                                        // parent's name; an empty parent name makes substring
                                        // throw.
                                        detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                                    }
                                    orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                                }
                            }
                        } else if (tbCanceledProduct.isSelected()) {
                            if (orderDetailData.getApplyCancelCount() + orderDetailData.getCancelCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        }
                    }
                }
            }
        });
        Collections.sort(orderDetailDatas);
        listViewProduct.setItems(orderDetailDatas);
        // The empty-data image is only ever shown on the canceled tab.
        if (tbCanceledProduct.isSelected() && orderDetailDatas.size() == 0) {
            imageNotData.setManaged(true);
            imageNotData.setVisible(true);
        } else {
            imageNotData.setManaged(false);
            imageNotData.setVisible(false);
        }
    }

    public int getProductType() {
        if (tbOrderedProduct.isSelected()) {
            return PRODUCT_TYPE_ORDERED;
        } else if (tbCanceledProduct.isSelected()) {
            return PRODUCT_TYPE_CANCELED;
        }
        // Defaults to ordered when neither toggle is selected.
        return PRODUCT_TYPE_ORDERED;
    }

    @Override
    protected void onStart() {
        tbMemberPhone.setSelected(true);
        tbOrderedProduct.setSelected(true);

    }

    /**
     * Builds the displayed pay list from payModelDatas. Paid amounts are copied on by pay type,
     * and cash is always moved to the front.
     */
    private void initPayModel() {
        ArrayList<PayModelData> modelDatas = new ArrayList<PayModelData>();
        for (PayModelData data : payModelDatas) {
            // 已付款项
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }
            // Reset on every rebuild so a merged flag from an earlier pass does not stick.
            data.setCombine(false);
            if (data.getPayType().equals("cash")) {
                modelDatas.add(0, data);
            } else {
                // With this switch on, wx and alipay share one entry, whichever comes first. It is
                // marked combined and takes the other's paid amount only if its own is zero or
                // less and the other's is positive. When isUseAlipay is 0, alipay itself is added
                // on its own.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (data.getPayType().equals("alipay")) {
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
                            modelDatas.add(data);
                        } else {
                            boolean needAdd = true;
                            for (PayModelData payModelData : modelDatas) {
                                if (payModelData.getPayType().equals("wx")) {
                                    if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                                            && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                        payModelData.setPayAmount(data.getPayAmount());
                                    }
                                    payModelData.setCombine(true);
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd) {
                                modelDatas.add(data);
                            }
                        }
                    } else if (data.getPayType().equals("wx")) {
                        boolean needAdd = true;
                        for (PayModelData payModelData : modelDatas) {
                            if (payModelData.getPayType().equals("alipay")) {
                                if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                                        && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    payModelData.setPayAmount(data.getPayAmount());
                                }
                                payModelData.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            modelDatas.add(data);
                        }
                    } else {
                        modelDatas.add(data);
                    }
                } else {
                    modelDatas.add(data);
                }
            }
        }
        if (modelDatas.size() > 0) {
            // The first selection defaults to the first entry, which is cash when cash exists.
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                curPayModelData = modelDatas.get(0);
                curPayModelData.setSelected(true);
                curPayModelDataTemp = curPayModelData;
            }
            if (curPayModelData != null) {
                lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
            }
        }
        lfPayment.getTextField().selectEnd();
        flowCellManager.setDatas(modelDatas);
        // The clear button appears only when checkBoxPay is selected and something has been paid.
        btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size() != 0);
        btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size() != 0);
    }

    /**
     * True for wx, free, member_wallet, credit and union_online, and for alipay when isUseAlipay
     * is 1.
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        if (payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free") || payModelData.getPayType().equals("member_wallet")
                || payModelData.getPayType().equals("credit")
                || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && payModelData.getPayType().equals("alipay"))
                || payModelData.getPayType().equals("union_online")) {
            return true;
        }
        return false;
    }

    /**
     * A pending choice of one of those types is replaced by the first pay model, so payModelDatas
     * must not be empty. curPayModelData must be set by the time of the paid-amount lookup.
     */
    public void selectOldPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }

            if (isOldPayModel(curPayModelDataTemp)) {
                curPayModelDataTemp = payModelDatas.get(0);
            }

            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            initPayModel();
        }
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {

            // A paid amount of zero leaves the field empty instead of showing 0.00.
            lfPayment.getTextField()
                    .setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
                            : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }

        aboutPrice();
    }

    /**
     * Merges payModelDatas with the pay model table. The LinkedHashMap keeps the current order and
     * appends new types in table order.
     */
    private void setPayment() {
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        for (PayModelData data : db.getPayModelTable().getAllDataList()) {
            // Union rows from the table are skipped here, so a union entry already in the list
            // stays as it is.
            if (!cateSM.getUnionShow() && data.getPayType().equals("union")) {
                // 不开启银联时，无需添加
                continue;
            }
            if (payMedelHashmap.get(data.getPayType()) == null) {
                if (data.getIsDelete() == CateTableData.FALSE) {
                    payMedelHashmap.put(data.getPayType(), data);
                }
            } else {
                // 删除则移除，修改则以新数据替换并保留原状态
                if (data.getIsDelete() == CateTableData.TRUE) {
                    payMedelHashmap.remove(data.getPayType());
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = null;
                    }
                } else {
                    // An updated row keeps the old entry's amount, selection and disabled state.
                    // The current selection is repointed to the new object so it is the one in the
                    // list.
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = data;
                    }
                }
            }
        }
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            payModelDatas.add(data);
        }
        initPayModel();

    }
}
