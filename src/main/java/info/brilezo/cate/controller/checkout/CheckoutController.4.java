package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.ProductPriceWarnController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * Controller for the checkout pane. aboutPrice() rebuilds every amount from currOrderInfoDataList
 * on each call, then writes the labels, the customer display and the dual screen.
 */
public class CheckoutController extends BrilezoController {

    /**
     *  fxml file
     */
    public static String PANE_NAME = "checkout/checkout";

    @FXML private ListView<OrderDetailData> listViewProduct;
    @FXML private Label labelAllAmount;
    @FXML private Label labelServer;
    @FXML private Label labelCouponAmount;
    @FXML private Label labelPaidAmount;
    @FXML private Label labelRefundAmount;

    private String fmtAllAmount;
    private String fmtServerAmount;
    private String fmtCouponAmount;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;

    @FXML private CheckBox cbUseMember;
    @FXML private Label labelPayableAmount;
    @FXML private Label labelRule;
    @FXML private Label lbNeedPay;
    @FXML private Label lableChange;

    private String lbNeedPayText;
    private String lableChangeText;
    private PayModelData curPayModelData = null;
    private CateSerializableManager cateSM;
    /**
     * Must be non-empty whenever aboutPrice runs.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;

    @FXML private Button buttonMoling;

    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * A percentage, where 100 means no whole-order discount.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * A multiplicative factor, where 1 means no discount.
     */
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private MemberInfoData payMember;
    /**
     * Keyed by pay type and compared with curPayModelData.getPayType(). Must be non-null when
     * aboutPrice runs.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    private int peopleCount = 0;

    @FXML private CheckBox checkBoxPay;

    /**
     * Consumed by aboutPrice, so it allows the price check once per setting.
     */
    private boolean isRefreshProductPrice = false;  //刷新商品原价

    /**
     * 处理计算价格相关的内容
     */
    private void aboutPrice() {
        // 收集所有订单的商品明细
        ArrayList<OrderDetailData> orderDetailData = new ArrayList<>();
        for (OrderInfoData od : currOrderInfoDataList) {
            if (od.getOrderDetailDatas() != null) {
                orderDetailData.addAll(od.getOrderDetailDatas());
            }
        }

        if(isRefreshProductPrice){
            // The flag is cleared before the check. The aboutPrice() call made by the dialog
            // listener therefore recalculates without running the check again or reopening the
            // warning.
            isRefreshProductPrice = false;
            // 商品价格是否大于原来价格
            ArrayList<OrderDetailData> needToAlertDetails = CateAppManager.getInstance().getRestaurantWorker().checkProductPrivilege(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableId(), payMember, cbUseMember.isSelected(), true);
            if (needToAlertDetails.size() > 0) {
                //拼接内容
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("以下商品由于价格规则设定后高于商品原价，是否继续修改？");
                for (OrderDetailData orderDetailData2 : needToAlertDetails) {
                    String defaultPrice = orderDetailData2.getDefaultPrice();
                    if (defaultPrice != null && !defaultPrice.isEmpty()) {
                        // defaultPrice holds JSON with the keys truePrice and modifiedTruePrice.
                        // Details without it add no line to the message.
                        HashMap<String,String> hashMap = JSON.parseObject(defaultPrice, HashMap.class);
                        if (hashMap != null) {
                            stringBuilder.append(String.format("\n%s，原价：￥%s，价格规则设定后价格：￥%s", orderDetailData2.getProductName(), hashMap.get("truePrice"), hashMap.get("modifiedTruePrice")));
                        }
                    }
                }

                // 显示提示框
                if (BrilezoController.getController(ProductPriceWarnController.class) == null || !BrilezoController.getController(ProductPriceWarnController.class).getBrilezoDialog().isShowing()) {

                    // A warning dialog that is already showing is left alone, so this pass adds no
                    // warning of its own, and the flag stays cleared.
                    CateDialogHelper.getInstance().loadDialogDataUrl(ProductPriceWarnController.PANE_NAME).show();
                    BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnInfo(stringBuilder.toString());
                    BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnCancelListener(new ProductPriceWarnController.ProductPriceWarnCancelListener() {
                        @Override
                        public void onListening(boolean isConfirm) {

                            // 点击了取消修改规格后的商品
                            if (!isConfirm) {

                                // 还原这些商品的价格规则
                                for (OrderDetailData orderDetailData2 : needToAlertDetails) {
                                    // Prices are restored in memory right away, so the
                                    // aboutPrice() call after this block already sees them. Only
                                    // the database update runs later on the pool thread.
                                    CateAppManager.getInstance().getRestaurantWorker().restoreNotHasProductPrivilege(orderDetailData2, true);
                                }

                                // 因为会操作数据库，所以放入线程池中去执行
                                BrilezoThreadManager.getInstance().executeCached(() -> {
                                    // 重新统计订单商品的数量与金额
                                    for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                                        // Orders with an empty detail list are not recounted or
                                        // written back.
                                        if (orderInfoData.getOrderDetailDatas().size() > 0) {
                                            orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
                                            orderInfoData.setProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(orderInfoData.getOrderDetailDatas()));
                                            orderInfoData.setProductCouponAmount(OrderInfoData.getAllCouponAmount(orderInfoData.getOrderDetailDatas()));
                                            orderInfoData.setProductDiscountAmount(OrderInfoData.getAllDiscountAmount(orderInfoData.getOrderDetailDatas()));

                                            // 更新对应的orderInfo
                                            db.getOrderInfoTable().update(orderInfoData);
                                        }
                                    }
                                });
                            }

                            // 刷新价格
                            aboutPrice();
                        }
                    });
                }
            }
        }

        // 设置商品列表
        listViewProduct.refresh();
        // 计算总金额与整单折扣基数
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Totals are reset because aboutPrice runs again on each change.
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
        }

        BigDecimal tempProductCouponAmountForLabel = OrderInfoData.getAllCouponAmount(orderDetailData);
        BigDecimal tempProductDiscountAmountForLabel = OrderInfoData.getAllDiscountAmount(orderDetailData);
        // The first order holds the coupon and discount totals for the details of all orders. It
        // also holds the card, coupon, module key, freight and table name used below, so the list
        // must not be empty.
        currOrderInfoDataList.get(0).setProductCouponAmount(tempProductCouponAmountForLabel);
        currOrderInfoDataList.get(0).setProductDiscountAmount(tempProductDiscountAmountForLabel);

        // 总金额
        allAmount = OrderInfoData.getAllAmountWithPrivilege(orderDetailData);
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));

        // 获取已支付的总金额
        allPayAmount = havePaid;
        for (BigDecimal paidAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(paidAmount);
        }
        // The member discount is reset on every pass. Unticking the member or switching pay mode
        // then drops it.
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

        // 如果使用会员
        if (payMember != null && cbUseMember.isSelected() && !checkBoxPay.isSelected() && curPayModelData != null && !curPayModelData.getPayType().equals("free")  && (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null))) {

            // 合并子订单为一个大单
            CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
            // Only reached with a member, the member box ticked, checkBoxPay unticked, a pay mode
            // other than free, and either no payment yet or only payments of the current pay type.
            for(OrderInfoData data : currOrderInfoDataList){
                if(data.getOrderDetailDatas() != null){
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            // 获取会员折扣
            if(curPayModelData != null && (curPayModelData.getPayType().equals("cash") || (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) || curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("union") || curPayModelData.getPayType().equals("credit"))){
                MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), curPayModelData.getPayType(), orderDeitalList);

                if (marketDiscountData != null) {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
                    curMemberDiscount = marketDiscountData.getDiscount();
                } else {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                }
            }
        }
        // 计算整单打折的金额
        discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // The line above computes the whole-order discount. curDiscount is a percentage, applied
        // to the base minus the member discount and rounded half up to 2 places. Example: base
        // 200, member discount 20 and curDiscount 90 give (100-90)*180/100 = 18.00.
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        CouponsData curCardCouponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        // 如果选择了会员卡，则改变一下折扣信息
        if (curCardCouponsData != null && curCardCouponsData.getDiscountList() != null) {
            // Card discounts are fractions, so 0.9 means 10% off. Each one applies to what is left
            // after earlier privileges. Example: with 100 left, 0.9 then 0.8 take 10 and then 18,
            // 28 in all. curCardDiscount becomes 0.72, rounded to 2 places after each step.
            for (BigDecimal discount : curCardCouponsData.getDiscountList()) {
                BigDecimal needToDiscount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                cardDiscountPrivilege = cardDiscountPrivilege.add(needToDiscount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));
                curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        }


        // 如果选择了优惠券，则对所有的订单进行折扣
        if (currOrderInfoDataList.get(0).getCouponsData() != null) {
            // Coupon discounts keep compounding on top of the card discounts. They add to the same
            // cardDiscountPrivilege and curCardDiscount.
            CouponsData curCouponsData = currOrderInfoDataList.get(0).getCouponsData();
            if (curCouponsData.getDiscountList() != null) {
                for (BigDecimal discount : curCouponsData.getDiscountList()) {
                    BigDecimal needToDiscount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(needToDiscount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));

                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // From here on, discountPrivilege is the total of the member, whole-order, card and coupon
        // discounts. The service fee, shouldAmount and the coupon label all use this total.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);

        //计算服务费
        serverAmount =  OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        //计算外卖附加费和运费以及餐位费
        if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
            labelServer.setManaged(true);
            labelServer.setVisible(true);

            labelServer.setManaged(true);
            labelServer.setVisible(true);

            // Dividing by 1 at scale 2 rounds half up to cents, so 12.345 becomes 12.35. For eatIn
            // the service fee computed above is added. selfTake adds the server amount stored on
            // the order instead.
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }else if(currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")){
            labelServer.setManaged(false);
            labelServer.setVisible(false);

            labelServer.setManaged(false);
            labelServer.setVisible(false);

            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getServerAmount()).add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }

        // 按精度类型计算应付金额，返回规则说明
        String realChargeText = calculateShouldAmountByAccuracyType();
        // 应付为负时由卡券优惠抵扣

        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && (shouldAmount.add(cardCouponPrivilege).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1)) {
            // A negative amount due is absorbed by the card coupon privilege and then set to 0.
            // Example: shouldAmount -5 and cardCouponPrivilege 8 leave 3 and 0. If the privilege
            // cannot cover the shortfall, shouldAmount stays negative.
            if ((cardCouponPrivilege.add(shouldAmount)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        labelCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));
        //当已付金额大于应付金额，则退款
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        // With nothing to refund, change is the total paid minus the amount due. With a refund,
        // change counts only payments beyond havePaid.
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            //计算该找零
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            //计算该找零
            changeAmount = allPayAmount.subtract(havePaid);
        }

        // Change is never shown as negative, for example when payments fall short of the amount
        // due.
        if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        labelRefundAmount.setText(String.format(fmtRefundAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));

        String actualChargeResult = realChargeText;
        // The member note appears only when the member discount is above zero.
        String couponText = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";

        // 计算完成应付金额
        labelPayableAmount.setText(String.format(fmtPayableAmount, (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
        labelRule.setText(String.format("%s%s", actualChargeResult, couponText));

        //计算还需支付金额，待收到账
        lbNeedPay.setText(String.format(lbNeedPayText, (shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        lableChange.setText(String.format(lableChangeText, BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)));

        // 自动抹零额
        buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "自动抹零" : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));

        // 其他费用
        labelServer.setText(String.format(fmtServerAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(serverAmount)));

        // 已付金额
        labelPaidAmount.setText(String.format(fmtPaidAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        // 写入客显
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2((shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

        //双屏异显
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                orderInfoData.getOrderDetailDatas().forEach(new Consumer<OrderDetailData>() {
                    @Override
                    public void accept(OrderDetailData orderDetailData) {
                        // Only lines with a count above zero and package id 0 go to the dual
                        // screen.
                        if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0) {
                            if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                                orderDetailData.getPropertyText().equals("null");
                            }
                            dualOrderDetailDatas.add(orderDetailData);
                            // The list is kept in the natural order of OrderDetailData.
                            Collections.sort(dualOrderDetailDatas);
                        }
                    }
                });
            }
        });
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);

        // The payable amount is clamped at zero, as on the labels and the customer display.
        BigDecimal payableAmount =  (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        // The coupon figure here is the same total as the one shown in labelCouponAmount.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));

    }
}
