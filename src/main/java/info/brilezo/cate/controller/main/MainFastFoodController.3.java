package info.brilezo.cate.controller.main;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.FastFoodWeighProductController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends BrilezoController {
    public static final String PANE_NAME = "main/main_fast_food";

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    @FXML
    private ListView<OrderDetailData> lvProduct;

    private OrderInfoData curOrderInfoData;

    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbOrderCoupon;

    //支付方式
    private BrilezoFlowCellManager<PayModelData> flowCellManager;
    //最终支付方式
    private ArrayList<PayModelData> payModelDatas;
    //以选数据
    private HashMap<String, BigDecimal> paidDataMap;
    //当前选中的支付方式
    private PayModelData curPayModelData = null;
    /**
     * Copy of the default pay model picked in initPayModel.
     */
    private PayModelData curPayModelDataTemp = null;
    //输入框
    @FXML
    private LabelTextFieldLabelPane lfPayment;

    //判断是否为补录
    private boolean isRecheckout = false;
    //补录-已支付
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Starts equal to havePaid on re-checkout.
     */
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //会员
    private MemberInfoData payMember;
    private CreditUserData curCreditUser;

    //历史支付金额
    private PaidInfoData curPaidInfo;

    //补录
    @FXML
    private HBox hboxReCheckout;
    @FXML
    private Label labelPaidAmount;
    @FXML
    private Label labelRefundAmount;
    @FXML
    private CheckBox chbRePay;//是否补收银

    //全部金额
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //订单折扣基础金额
    private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //折扣比例
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    //以选折扣
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //以选优惠券
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //以选抹零
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //应付金额
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //找零金额
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //实收金额
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //会员折扣金额
    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //会员卡优惠
    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //会员卡优惠券优惠
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //当期会员折扣
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    //当期会员卡折扣
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    //应退
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * fmtAllAmount is formatted with a BigDecimal, and fmtCouponAmount with the string "0.00".
     */
    private String fmtAllAmount;
    private String fmtCouponAmount;

    @FXML
    private CheckBox checkBoxPay;

    @FXML
    private Button btnClearPayModel;

    /**
     * Set to true only just before onProperty is opened automatically after adding a dish.
     */
    private boolean isAutoProperty = false;

    @FXML
    private HBox hboxMember;

    @FXML
    private Button btnPosRecord;

    //创建点菜数据
    private void createOrderDetail(ProductData productData) {
        //如果商品下架或不在供应时间
        if (productData.getStatus() != 1 ||
                !CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
            return;
        }

        // Type 2 (time price) and type 4 (weighed) need input from a dialog. The line is created
        // only when that dialog confirms. Every other type is added at once with count 1.
        if (productData.getType() == 2) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
            BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
            BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                @Override
                public void onConfirm(OrderDetailData orderDetail) {
                    afterCreateOrderDetail(orderDetail, productData);
                }
            });
        } else if (productData.getType() == 4) {
            CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodWeighProductController.PANE_NAME).show();
            BrilezoController.getController(FastFoodWeighProductController.class).setProduct(productData, "eatIn");
            BrilezoController.getController(FastFoodWeighProductController.class).setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
                @Override
                public void createOrderDetail(OrderDetailData orderDetail) {
                    afterCreateOrderDetail(orderDetail, productData);
                }
            });
        } else {
            afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
        }
    }

    private void afterCreateOrderDetail(OrderDetailData orderDetailTemp, ProductData productData) {
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderDetailData data:lvProduct.getItems()) {
            if (!data.isBackTemp()) detailDatas.add(data);
        }
        // Stock is checked only against real lines; backTemp clones would double-count what was
        // cancelled.
        if (!isStock(orderDetailTemp, detailDatas, true, 0)) return;

        // Two lines merge only when all fourteen fields match. Count and the backTemp flag are not
        // part of the key, so a new line with the same dish, method, price, weight and order id
        // adds to the existing line.
        String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s",
                orderDetailTemp.getProductName(),
                OrderDetailData.getMethodAndPropertyText(orderDetailTemp.createMethodText(), orderDetailTemp.createPropertyText()),
                orderDetailTemp.getCouponType(),
                orderDetailTemp.getBaseCoupon(),
                orderDetailTemp.getBaseDiscount(),
                orderDetailTemp.getRemark(),
                orderDetailTemp.getStatus(),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailTemp.getWeight()),
                orderDetailTemp.getWeightUnit(),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailTemp.getTimePrice()),
                orderDetailTemp.getBasePrice(),
                orderDetailTemp.isPrintSplitOrder(),
                orderDetailTemp.getCancelCount(),
                orderDetailTemp.getOrderId());
        HashMap<String, OrderDetailData> hashMap = new HashMap<>();
        for (OrderDetailData data : lvProduct.getItems()) {
            String data_key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s",
                    data.getProductName(),
                    OrderDetailData.getMethodAndPropertyText(data.createMethodText(), data.createPropertyText()),
                    data.getCouponType(),
                    data.getBaseCoupon(),
                    data.getBaseDiscount(),
                    data.getRemark(),
                    data.getStatus(),
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getWeight()),
                    data.getWeightUnit(),
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getTimePrice()),
                    data.getBasePrice(),
                    data.isPrintSplitOrder(),
                    data.getCancelCount(),
                    data.getOrderId());
            // The first item per key wins. initCurrOrder adds each original line before its
            // backTemp clone, so a merged count goes to the original and never to the count-0
            // clone.
            if (hashMap.get(data_key) == null) {
                hashMap.put(data_key, data);
            }
        }

        if (hashMap.get(key) == null) {
            lvProduct.getItems().add(orderDetailTemp);
            lvProduct.getSelectionModel().select(lvProduct.getItems().size() - 1);
        } else {
            hashMap.get(key).plusCount(orderDetailTemp.getCount());
            lvProduct.getSelectionModel().select(hashMap.get(key));
            lvProduct.refresh();
            // Only the merge branch calls setBottom directly after changing a count in place.
            setBottom();
        }

        // Auto-showing method takes priority. Property opens only when method auto-show is off.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
            onMethod();
        } else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
            isAutoProperty = true;
            onProperty();
        }
    }



    @Override
    protected void onStartRepeat() {
        btnPosRecord.setVisible(cateSM.isUnionPos());
        // Every time this pane is shown, the order type is set to 4.
        cateSM.setOrderType(4);
        // The checkout state is rebuilt only when the flag is set. The flag is cleared first, so
        // later restarts keep the current order and payments.
        if(cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);
            initCurrOrder();

            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
            couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

            payMember = null;

            hboxMember.setVisible(false);

            curCreditUser = null;

            //非会员界面初始状态
            curPayModelData = null;
            // Cleared before showCheckoutData so payments from the previous order do not reach the
            // new one.
            paidDataMap.clear();
            payModelDatas.clear();

            checkBoxPay.setSelected(false);

            cateSM.setCurCouponsData(null);
            cateSM.getUsedCouponHahsMap().clear();
            cateSM.getCouponOrderDetails().clear();

            //支付方式
            for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete()) {
                // Union pay types are hidden entirely when union display is off.
                if (!cateSM.getUnionShow() && payModelData.getPayType().equals("union")) {
                    continue;
                }
                payModelDatas.add(payModelData);
            }
            showCheckoutData();
        }
    }

    @Override
    protected void onStart() {
        lbOrderCount.setText("共0项，金额：￥0.00");
    }

    //点击新增订单时想查找空的订单查找，没有就新增
    public void initCurrOrder() {
        lvProduct.getItems().clear();

        // Orders waiting for re-checkout are reused first, then empty fast-food orders. A new
        // order is created only when neither exists.
        ArrayList<OrderInfoData> infoDatas = db.getOrderInfoTable().findDataByFastFoodRecheckout();
        if (infoDatas.size() == 0) {  // 优先补录
            infoDatas = db.getOrderInfoTable().findDataByFastFood();
        }
        if (infoDatas.size() > 0) {
            curOrderInfoData = infoDatas.get(0);
        } else { // 没有空单,创建一个
            curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("eatIn");
            // The new order is saved with isDelete set to TRUE.
            curOrderInfoData.setIsDelete(CateTableData.TRUE);
            db.getOrderInfoTable().addData(curOrderInfoData);
        }

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // These items are added on a later FX pulse, so lvProduct is still empty when this
                // method returns.
                for (OrderDetailData data : db.getOrderDetailTable().findDataListByOrderId(curOrderInfoData.getId())) {
                    lvProduct.getItems().add(data);
                    // A line with both ordered and cancelled units gets a count-0 clone flagged
                    // backTemp right after it, to show the cancelled part. Every total and stock
                    // check skips such clones.
                    if (data.getCount() > 0 && data.getCancelCount() > 0) {
                        try {
                            OrderDetailData cancelData = data.clone();
                            cancelData.setBackTemp(true);
                            cancelData.setCount(0);
                            lvProduct.getItems().add(cancelData);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void showCheckoutData() {
        //初始化数据
        chbRePay.setSelected(false);
        checkBoxPay.setVisible(true);
        checkBoxPay.setManaged(true);
        if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null
                && paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().setText("");
        }
        // Every derived amount is reset to zero so this method can be rerun without carrying over
        // earlier totals.
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //应付金额
        shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //找零金额
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //实收金额
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        //应退
        shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        //会员折扣
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        //全部金额
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // backTemp clones are left out, so the order's detail list and allAmount only count real
        // lines.
        CopyOnWriteArrayList<OrderDetailData> detailDatas = new CopyOnWriteArrayList<>();
        for (OrderDetailData data:lvProduct.getItems()) {
            if (!data.isBackTemp()) detailDatas.add(data);
        }
        curOrderInfoData.setOrderDetailDatas(detailDatas);
        allAmount = OrderInfoData.getAllAmountWithPrivilege(curOrderInfoData.getOrderDetailDatas());
        // orderDiscountBaseAmount was zeroed at 351, so this just takes the order's value.
        orderDiscountBaseAmount = orderDiscountBaseAmount.add(curOrderInfoData.getOrderDiscountBaseAmount());

        lbOrderAmount.setText(String.format(fmtAllAmount, allAmount));
        lbOrderCoupon.setText(String.format(fmtCouponAmount, "0.00"));

        //更新补录数据、已付金额、应退
        if (curOrderInfoData.getTradeId() == 0) {// 未收银过的订单
            isRecheckout = false;
            havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

            labelPaidAmount.setVisible(false);
            labelRefundAmount.setVisible(false);

            hboxReCheckout.setManaged(false);
            hboxReCheckout.setVisible(false);
            chbRePay.setVisible(false);

            aboutPaymentStatus(isRecheckout, false, false);


            //历史支付信息
            curPaidInfo = JSON.parseObject(curOrderInfoData.getPaidInfo(), PaidInfoData.class);
            //获取以付款方式
            if (curPaidInfo != null) {
                checkBoxPay.setDisable(true);
                checkBoxPay.setSelected(true);

                if (curPaidInfo.getWxPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
                }
                if (curPaidInfo.getAliPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
                }
                if (curPaidInfo.getWalletPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
                }
                if (curPaidInfo.getUnionOnlinePaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("union_online", curPaidInfo.getUnionOnlinePaidAmount());
                }

                if (curPaidInfo.getMember() != null) {
                    payMember = curPaidInfo.getMember();

                    initMemberinfo(payMember);
                }
            } else {
                checkBoxPay.setDisable(false);
            }
        }else {

            isRecheckout = true;  //已收银过的订单，补录
            OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId());
            havePaid = orderTradeDataOld.getIncomeAmount();
            havePaidTemp = orderTradeDataOld.getIncomeAmount();

            labelPaidAmount.setVisible(true);
            labelRefundAmount.setVisible(true);
            chbRePay.setVisible(true);

            hboxReCheckout.setManaged(true);
            hboxReCheckout.setVisible(true);

            aboutPaymentStatus(isRecheckout, false, false);

            curPaidInfo = null;
            checkBoxPay.setDisable(false);

        }



        // An empty string means no coupon or zero amount was stored. Only non-empty values are
        // parsed.
        if (!curOrderInfoData.getCheckoutCoupon().isEmpty()) {
            couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutCoupon());
        }
        if (!curOrderInfoData.getCheckoutZeroAmount().isEmpty()) {
            maLingPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutZeroAmount());
        }

        cardCouponPrivilege =  BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // The card coupon privilege is the sum of every value in the stored coupon list. It stays
        // zero when the JSON or the list is null.
        CouponsData couponsData = JSON.parseObject(curOrderInfoData.getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }

        // initPayModel must run before aboutPrice so the pay entries and paidDataMap amounts are
        // in place when prices are computed.
        initPayModel();

        aboutPrice();
        showCouponData();
    }

    private void initPayModel() {
        ArrayList<PayModelData> modelDatas = new ArrayList<>();

        for (PayModelData data : payModelDatas) {
            //选中状态
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    // Only types present in paidDataMap get their amount set here. Other entries
                    // keep whatever payAmount they already had.
                    data.setPayAmount(payModelData.getValue());
                }
            }

            // Cleared on every rebuild so a merge from an earlier call does not stay set.
            data.setCombine(false);

            // Cash always goes to index 0, so it is the default pick at 527 whenever it exists.
            if (data.getPayType().equals("cash")) {
                modelDatas.add(0, data);
            } else {
                // With the combine switch on, wx and alipay share one entry. Whichever comes first
                // in payModelDatas is kept and marked combine. The other's amount is copied over
                // only when it is positive and the kept one is zero or less.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)
                        ) { // 选择了合并选项
                    //只添加一个
                    if (data.getPayType().equals("alipay")) {
                        // When the branch does not use alipay (value 0), alipay is listed on its
                        // own here. The wx branch below still merges into an alipay entry that
                        // came first.
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
                            modelDatas.add(data);
                        } else {  //如果使用了支付宝打开
                            boolean needAdd = true;

                            for (PayModelData payModelData : modelDatas) {
                                if (payModelData.getPayType().equals("wx")) {
                                    if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                            payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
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
                                if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                        payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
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

                    } else { // 其他支付方式
                        modelDatas.add(data);
                    }
                } else { // 没有选择合并选项
                    modelDatas.add(data);
                }
            }
        }
        //默认选中第一个支付方式
        if (modelDatas.size() > 0) {
            // The first entry is picked only when nothing is selected yet. onStartRepeat nulls
            // curPayModelData before a refresh so this runs.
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

        // The clear button exists only while checkBoxPay is ticked and at least one payment has
        // been recorded.
        btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size() != 0);
        btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size() != 0);
    }

    //判断该支付方式能否与已有支付方式混合支付
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        switch (payData.getPayType()) {
            //交叉支付，已使用【当前支付方式/支付宝/联合】、再支付微信 禁用
            case "wx":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) return true;
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.containsKey("alipay"))
                    return true;
                if (paidDataMap.containsKey("union_online")) return true;
                break;
            //启用支付宝时，已使用【微信/当前支付方式/联合】、再支付支付宝 禁用
            case "alipay":
                // With alipay off for the branch (any value but 1), alipay is never blocked.
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() != 1) break;
                if (paidDataMap.containsKey("wx")) return true;
                if (paidDataMap.containsKey(curPayModelData.getPayType())) return true;
                if (paidDataMap.containsKey("union_online")) return true;
                break;
            case "member_wallet"://钱包支付
                if (paidDataMap.containsKey(curPayModelData.getPayType())) return true;
                break;
        }
        return false;
    }



}
