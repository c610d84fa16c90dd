package info.brilezo.cate.controller.main;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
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
 * This is the fast-food checkout controller. aboutPrice recomputes every price field from the
 * current order, the entered payments, the member and the selected pay model, then refreshes the
 * labels and the dual screen.
 */
public class MainFastFoodController extends BrilezoController {
    public static final String PANE_NAME = "main/main_fast_food";

    @FXML
    private ListView<OrderDetailData> lvProduct;
    private CateSerializableManager cateSM;

    private OrderInfoData curOrderInfoData;                             // 选中单号对应的信息
    @FXML
    private Label lbOrderNum;                                           // 账单信息
    @FXML
    private Label lbOrderAmount;                                        // 账单信息
    @FXML
    private Label lbOrderCoupon;
    /**
     * The amounts entered in this session, keyed by pay type. They are kept apart from havePaid.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    private PayModelData curPayModelData = null;
    private MemberInfoData payMember;
    @FXML
    private Label labelPaidAmount;                                      // 已收金额
    @FXML
    private Label labelRefundAmount;                                    // 退款
    @FXML
    private Label labelPayableAmount;                                   // 应收金额
    @FXML
    private Label labelRule;                                            // （四舍五入:+????元）
    @FXML
    private Label lbNeedPay;                                            // 还需收
    @FXML
    private Label lableChange;                                          // 找零
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  // 总计金额
    private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 选中订单可参加折扣的金额
    /**
     * The whole-order discount is on a 0–100 scale, where 100 means no discount.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");// 当前全单折扣
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 全单折扣带来的优惠
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠券带来的优惠
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零带来的优惠
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 四舍五入的数
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应收金额
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 找零
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付总额
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//服务费
    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 会员折扣带来的优惠
    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 卡折扣带来的优惠
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 卡优惠券带来的优惠
    /**
     * Member and card discounts are factors, where 1 means no discount.
     */
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 当前得到的会员折扣
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 当前得到的卡折扣 由于这个比较特殊，所以需要存在变量里
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付多时要退款
    // 格式化
    private String fmtAllAmount;
    private String fmtCouponAmount;
    private String lbNeedPayText;
    private String lableChangeText;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;

    @FXML
    private Button buttonMoling;
    @FXML
    private CheckBox checkBoxPay;

    /**
     * 算价
     */
    private void aboutPrice() {
        //计算
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() == null)
                continue;
            detailDatas.addAll(data.getOrderDetailDatas());
        }
        lvProduct.refresh();
        // 根据商品详情数据计算商品优惠的额度
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);// 商品优惠券
        BigDecimal productDiscountAmount = OrderInfoData
                .getAllDiscountAmount(detailDatas);
        // Product coupon and discount totals are written back to the order before the totals use
        // them.
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        // 总计金额（除去优惠券和折扣）
        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        lbOrderAmount.setText(String.format(fmtAllAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount)));
        lbOrderNum.setText(String.format("单号：%s", curOrderInfoData == null ? "——" : String.valueOf(curOrderInfoData.getId())));

        // The total paid is the earlier payments plus every amount entered per pay type.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }
        // Reset first, so a member discount applies only when every condition below holds. There
        // must be a member, the checkbox must be unticked, and a pay model other than "free" must
        // be chosen. Also, either nothing is entered yet, or exactly one entry exists and it is
        // under the current pay type.
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        // 判断当前选中的付款方式是否有指定的会员折扣
        if (payMember != null && !checkBoxPay.isSelected() && curPayModelData != null && !curPayModelData.getPayType().equals("free")
                && (paidDataMap.size() == 0 || paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null))
        {
            MarketDiscountData marketDiscountData = null;
            // 全单折扣后-会员
            CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<OrderDetailData>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() == null)
                    continue;
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
            // && binds tighter than ||, so the alipay setting check covers only "alipay". The
            // types cash, wx, member_wallet and credit qualify without it.
            if (curPayModelData != null
                    && (curPayModelData.getPayType().equals("cash")
                    || curPayModelData.getPayType().equals("alipay")
                    && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1
                    || curPayModelData.getPayType().equals("wx")
                    || curPayModelData.getPayType().equals("member_wallet")
                    || curPayModelData.getPayType().equals("credit")))
                marketDiscountData = CateAppManager.getInstance()
                        .getRestaurantWorker()
                        .findUsefulMarketDiscount(orderDiscountBaseAmount,
                                payMember.getMemberLevelId(),
                                currOrderInfoDataList.get(0).getModuleKey(),
                                curPayModelData.getPayType(),
                                orderDeitalList);
            if (marketDiscountData != null) {
                // The member saving is floored to cents, so it never exceeds what
                // findUsefulMarketDiscount reports.
                memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());// 得到会员的折扣后的优惠价格
                curMemberDiscount = marketDiscountData.getDiscount();
            } else {
                memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            }
        }
        // 当前得到的折扣 - 全单折扣
        discountPrivilege = BrilezoUtilsBigDecimal
                .getBigDecimal("100")
                .subtract(curDiscount)
                .multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege))//---减去会员折扣后
                .divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2,
                        BigDecimal.ROUND_HALF_UP);
        // 计算卡信息--
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        CouponsData couponsData = JSON.parseObject(
                currOrderInfoDataList.get(0).getCouponCardInfo(),
                CouponsData.class);
        if (couponsData != null && couponsData.getDiscountList() != null) {
            cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
            BigDecimal newDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for (BigDecimal discount : couponsData.getDiscountList()) {
                // Card discounts compound. Each one applies to what is left after the whole-order,
                // member and earlier card discounts. Here discountPrivilege still holds only the
                // whole-order part, (100 - curDiscount) × (base - member) / 100 rounded half-up to
                // two places. For example, base 200, member 20 and curDiscount 90 give 18.00. With
                // base 100, no other discounts and the list [0.9, 0.8], the first step takes 10
                // and the second takes (100 - 10) × 0.2 = 18, for 28 in total.
                newDiscountBaseAmount = orderDiscountBaseAmount
                        .subtract(discountPrivilege)
                        .subtract(memberDiscountPrivilege)
                        .subtract(cardDiscountPrivilege);
                cardDiscountPrivilege = cardDiscountPrivilege
                        .add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal
                                .getBigDecimal("1").subtract(discount)));
                // The combined factor is rounded to two places at every step. For example, 0.9 ×
                // 0.85 = 0.765 is stored as 0.77.
                curCardDiscount = curCardDiscount.multiply(discount).setScale(
                        2, BigDecimal.ROUND_HALF_UP);
            }
        }
        // This block adds onto cardDiscountPrivilege without resetting it, so it stacks on the
        // card-info result above. Its coupon amounts are added before its discounts. Those
        // discounts therefore apply to the base after the coupons.
        if (cateSM.getCurCouponsData() != null) {
            CouponsData couponsData1 = cateSM.getCurCouponsData();
            if (couponsData1.getCouponList() != null) {
                for (BigDecimal coupon : couponsData1.getCouponList()) {
                    cardDiscountPrivilege = cardDiscountPrivilege.add(coupon);
                }
            }
            if (couponsData1.getDiscountList() != null) {
                BigDecimal newDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                for (BigDecimal discount : couponsData1.getDiscountList()) {
                    newDiscountBaseAmount = orderDiscountBaseAmount
                            .subtract(discountPrivilege)
                            .subtract(memberDiscountPrivilege)
                            .subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege
                            .add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal
                                    .getBigDecimal("1").subtract(discount)));
                }
            }
        }
        // 总折扣 = 会员折扣 + 全单 + 卡
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        // 计算服务费
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));
        // 计算应收
        shouldAmount = allAmount.subtract(discountPrivilege)
                .subtract(couponPrivilege.add(cardCouponPrivilege))
                .subtract(maLingPrivilege).add(serverAmount).add(
                        currOrderInfoDataList.get(0).getFreight())
                .add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference())
                .divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2,
                        BigDecimal.ROUND_HALF_UP);
        // 按照自定义 计算应收（抹零）
        String ruleEnd = calculateShouldAmountByAccuracyType();
        // 应收小于0且卡优惠券可以抵回时，用卡优惠券扣减超出的优惠
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                && shouldAmount.add(cardCouponPrivilege).compareTo(
                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            // By here discountPrivilege is the member + whole-order + card total. shouldAmount has
            // been rounded to cents and then by the accuracy rule.
            if (cardCouponPrivilege.add(shouldAmount).compareTo(
                    BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1)// 优惠券够减
            {
                // The card coupon absorbs the overshoot so the amount due lands on zero. For
                // example, due -3.00 with a card coupon of 10.00 leaves 7.00.
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }

            shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        }

        // The displayed saving covers coupons, card coupons, all discounts and the write-off. It
        // leaves out roundAmount.
        lbOrderCoupon.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));
        shouldRefund = shouldAmount.subtract(havePaid);
        // shouldRefund ends up zero or negative. A negative value is the refund owed when havePaid
        // exceeds the amount due. For example, due 80 with 100 paid gives -20.
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0)// 已收
            // 不用退款
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // With no refund, change is everything paid minus the amount due. When a refund is owed,
        // only the amounts entered in paidDataMap count as change.
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0)// 已付多时计算要退款情况
        {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0)// 最小找零0
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // 刷新账单
        labelRefundAmount.setText(String.format(fmtRefundAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));
        // 显示会员折扣优惠价格
        String couponEnd = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";
        // The amount payable is the due amount minus earlier payments, shown as 0.00 when that is
        // negative.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? "0.00"
                            : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))
        ));
        labelRule.setText(String.format("%s%s", ruleEnd, couponEnd));
        // The amount still needed subtracts all payments, including those just entered, and never
        // shows below 0.00.
        lbNeedPay.setText(String.format(lbNeedPayText, shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        lableChange.setText(String.format(lableChangeText, BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)));

        // The button shows the manual write-off plus the accuracy rounding together.
        buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "自动抹零" : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
        labelPaidAmount.setText(String.format(fmtPaidAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        // The customer display gets the same payable amount, floored to cents and clamped at zero.
        CateAppManager.getInstance().getRestaurantWorker()
                .writeCustomerDisplay(3, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2(
                        shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                                ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
                                : shouldAmount.subtract(havePaid))));

        // The dual screen lists only items with a positive count and packageId 0, kept in their
        // natural sort order.
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0) {
                        if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                            orderDetailData.getPropertyText().equals("null");
                        }
                        dualOrderDetailDatas.add(orderDetailData);
                        Collections.sort(dualOrderDetailDatas);
                    }
                }
            }
        });

        // 接入双屏开始
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), 0, dualOrderDetailDatas);
        BigDecimal payableAmount = shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
                : shouldAmount.subtract(havePaid);

        // The arguments are, in order: amount payable, total paid, total saving and change.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
                BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)
                        .add(discountPrivilege).add(maLingPrivilege)),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        // 接入双屏结束
    }

    /**
     * 按照精度模式重新设置 应收/优惠额/抹零
     */
    public String calculateShouldAmountByAccuracyType() {

        // This rewrites shouldAmount and roundAmount as side effects, so it must run after
        // shouldAmount is set to cents. "01"–"03" keep one decimal and "04"–"06" keep none.
        // ROUND_UP rounds away from zero and ROUND_DOWN toward it. Unknown codes leave the amount
        // unchanged, with an empty hint and a zero roundAmount.
        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        switch (cateSM.getCurSubbranchSettingData()
                .getAccuracyType()) {
            case "00":// 不抹零
                rule = "";
                break;
            case "01":// 角位四舍五入
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02":// 角位近位取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03":// 角位舍尾取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04":// 个位四舍五入
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05":// 个位近位取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "06":// 个位舍尾取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            default:
                break;
        }
        // roundAmount is positive when rounding lowered the amount. The hint shows it negated. For
        // example, 12.34 under "01" becomes 12.3 and shows "-0.04", while 12.35 becomes 12.4 and
        // shows "+0.05".
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        //抹零提示用的
        if (rule.isEmpty()) {
            // An empty hint is returned with no amount, as for "00" and unknown codes.
            return rule;
        }
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        }
        return String.format(rule, amount);
    }

    /**
     * 获取该付款方式已录入的金额
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        // This gives an empty string when the pay type has no entry or its entry is zero, so the
        // input shows blank instead of 0.00.
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            return paidDataMap.get(selectPayModelData.getPayType())
                    .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal
                    .bigDecimal2String_2(paidDataMap.get(selectPayModelData
                            .getPayType()));
        }
        return "";
    }

    /**
     * 免单部分
     */
    protected void free() {
        // Totals are recalculated before the free-order dialog opens.
        aboutPrice();
        CateDialogHelper
                .getInstance()
                .loadDialogDataUrl(
                        CheckoutOrderFreeController.PANE_NAME)
                .show();
        BrilezoController
                .getController(CheckoutOrderFreeController.class)
                .setTableChooseListener(
                        new CheckoutOrderFreeController.OrderFreeSelectListener() {
                            @Override
                            public void onListening(
                                    DictReasonData dictReason, boolean isConfirm) {
                                // Confirming without a reason shows a toast and frees nothing.
                                // Cancelling calls selectOLdPayModel.
                                if (isConfirm) {
                                    if (dictReason != null) {
                                        freeOrder(dictReason);
                                    } else {
                                        CateDialogHelper
                                                .getInstance()
                                                .showToastDialog(
                                                        CateAppManager
                                                                .getInstance()
                                                                .getResourceBundle()
                                                                .getString(
                                                                        "dialog_choice_free_order_reason"),
                                                        1);
                                    }
                                } else {
                                    selectOLdPayModel();
                                }
                            }
                        });
    }
}
