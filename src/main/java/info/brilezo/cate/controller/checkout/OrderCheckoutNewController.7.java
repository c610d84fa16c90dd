package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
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
 * Checkout screen for one or more orders; the first order in currOrderInfoDataList supplies the
 * table, module key, coupon card and extra fees for the whole checkout.
 */
public class OrderCheckoutNewController extends BrilezoController {

	@FXML private Label labelAllAmount;// 订单菜品总金额
	@FXML private Label labelServerAmount;// 服务费
	@FXML private Label labelCouponAmount;// 优惠总金额
	@FXML private Label labelPayableAmount;// 应付金额
	@FXML private Label labelRefundAmount;// 退还金额
	@FXML private Label labelPaidAmount;

	private String fmtAllAmount;
	private String fmtServerAmount;
	private String fmtCouponAmount;
	private String fmtPayableAmount;
	private String fmtPaidAmount;
	private String fmtRefundAmount;
	
	@FXML private LabelTextFieldLabelPane lfNeedPay;
	@FXML private LabelTextFieldLabelPane lfChange;// 找零
	
	@FXML private Button buttonMoling;// 抹零按钮

	private ArrayList<OrderInfoData> currOrderInfoDataList;// 当前订单

	
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单菜品总金额
	private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单折扣基础金额
	/**
	 * Percentage kept, so 100 means no order discount and 90 means 10% off.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");// 当前折扣比例%
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 折扣优惠额
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠券优惠额
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零金额
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 四舍五入抹零
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应付金额
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 找零
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 实收金额
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零计算后服务费
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付金额
	private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应退金额

	@FXML private ListView<OrderDetailData> listViewOrderDetails;// 订单详情列表

	private PayModelData selectPayModelData;

	private boolean discount;
	private HashMap<String, BigDecimal> paidDataMap;// 支付数据
	
	@FXML private CheckBox checkBoxPay;
	@FXML private Label labelServer;
	private MemberInfoData payMember;// 支付会员
	@FXML private Label labelMemberDiscount;// 会员专享信息
	private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 会员优惠金额
	
	private long tableId = 0l;

	private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private int peopleCount = 0;

	// 重新计算商品价格、优惠、应付及找零
	private void aboutPrice() {
		// 支付区
		ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
		// Orders without details are skipped, so an order that only carries fees still prices.
		for (OrderInfoData orderInfoData : currOrderInfoDataList) {
			if (orderInfoData.getOrderDetailDatas() != null) {
				detailDatas.addAll(orderInfoData.getOrderDetailDatas());
			}
		}

		// 减价，参照单品优惠
		if (payMember != null) {
			// With a member set and checkBoxPay selected, items are not repriced here and keep the
			// prices from the previous run.
			if (!checkBoxPay.isSelected()) {
				CateAppManager.getInstance().getRestaurantWorker().productPriceData(
						currOrderInfoDataList,
						payMember.getMemberLevelId(),
						currOrderInfoDataList.get(0).getTableId(), detailDatas,
						tableId);
			}
		} else {
			CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, 0L,
					currOrderInfoDataList.get(0).getTableId(), detailDatas, tableId);
		}
		// Updated after the pricing call, so that call receives the previous table id (0 on the
		// first run).
		tableId = currOrderInfoDataList.get(0).getTableId();

		listViewOrderDetails.refresh();

		BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);// 单品优惠金额
		BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);// 单品折扣金额
		currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
		currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);
		allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);// 订单菜品总金额

		labelAllAmount.setText(String.format(fmtAllAmount, allAmount));// 订单原价显示

		// Total received is the earlier payments plus every entry in paidDataMap, which must not
		// be null.
		allPayAmount = havePaid;
		for (BigDecimal payAmount : paidDataMap.values()) {
			allPayAmount = allPayAmount.add(payAmount);
		}


		// Cleared on every run so a changed member or pay type never keeps an old member discount.
		memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 清空会员优惠

		if (payMember == null) {
			labelMemberDiscount.setManaged(false);
			labelMemberDiscount.setVisible(false);
		} else {
			if (!checkBoxPay.isSelected()) {
				labelMemberDiscount.setManaged(true);
				labelMemberDiscount.setVisible(true);
				StringBuffer sb = new StringBuffer();
				CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
				for (OrderInfoData o : currOrderInfoDataList) {
					if (o.getOrderDetailDatas() != null) {
						orderDeitalList.addAll(o.getOrderDetailDatas());
					}
				}
				// Each of the four lookups adds one fragment ending in "、"; the last "、" is
				// dropped below, e.g. two matches give "会员专享：支付宝-5.00元、微信-3.00元(只能选一种支付方式)".
				int discountCount = 0;
				MarketDiscountData aliaDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
						orderDiscountBaseAmount,
						payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(),
						"alipay", orderDeitalList);
				if (aliaDiscount != null) {
					discountCount++;
					sb.append(String.format("支付宝-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(aliaDiscount.getRealDiscountAmount())));
				}
				MarketDiscountData wxDiscount =
						CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
								orderDiscountBaseAmount,
								payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(),
								"wx", orderDeitalList);
				if (wxDiscount != null) {
					discountCount++;
					sb.append(String.format("微信-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(wxDiscount.getRealDiscountAmount())));
				}
				MarketDiscountData memberDiscount =
						CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
								orderDiscountBaseAmount,
								payMember.getMemberLevelId(),
								currOrderInfoDataList.get(0).getModuleKey(),
								"member_wallet", orderDeitalList);
				if (memberDiscount != null) {
					discountCount++;
					sb.append(String.format("会员钱包-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(memberDiscount.getRealDiscountAmount())));
				}
				MarketDiscountData cashDiscount =
						CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
								orderDiscountBaseAmount, payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(),
								"cash", orderDeitalList);
				if (cashDiscount != null) {
					discountCount++;
					sb.append(String.format("现金-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(cashDiscount.getRealDiscountAmount())));
				}
				if (sb.length() > 0) {
					sb.insert(0, "会员专享：");
					if (discountCount > 1) {
						sb.deleteCharAt(sb.length() - 1).insert(sb.length(), "(只能选一种支付方式)");
					} else {
						sb.deleteCharAt(sb.length() - 1);
					}

				}
				// Only when all four match, a line break goes in at four fifths of the text, e.g.
				// index 40 of a 50-character label.
				if (discountCount > 3) {
					sb.insert(sb.length() * 4 / 5, "\n");
				}
				labelMemberDiscount.setText(sb.toString());
				if (discountCount == 0) {
					labelMemberDiscount.setManaged(false);
					labelMemberDiscount.setVisible(false);
				}


				// Only the selected pay type's member discount is applied, floored to cents; with
				// no pay type selected it stays zero.
				if (selectPayModelData != null && selectPayModelData.getPayType().equals("cash")) {
					if (cashDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(cashDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}

				if (selectPayModelData != null && selectPayModelData.getPayType().equals("member_wallet")) {
					if (memberDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(memberDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}

				if (selectPayModelData != null && selectPayModelData.getPayType().equals("wx")) {
					if (wxDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(wxDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}

				if (selectPayModelData != null && selectPayModelData.getPayType().equals("alipay")) {
					if (aliaDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(aliaDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}
			} else {
				// 不使用会员
				labelMemberDiscount.setManaged(false);
				labelMemberDiscount.setVisible(false);
			}
		}
		// 订单折扣：(订单折扣基数-会员优惠)×(100-折扣比例)%
		
		discountPrivilege =
				BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(//
						orderDiscountBaseAmount.subtract(memberDiscountPrivilege)//
				).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, 4);

		// Coupon card info is JSON on the first order; a null result means no card and leaves
		// cardDiscountPrivilege as it was.
		CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
		if (couponsData != null) {
			if (couponsData.getDiscountList() != null) {
				cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				// Card rates are fractions applied in turn to what earlier discounts left.
				// Example: 171 left, rates 0.9 then 0.8 give 17.1, then (171-17.1)×0.2 = 30.78,
				// added without rounding.
				for (BigDecimal d : couponsData.getDiscountList()) {
					BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege)
							.subtract(cardDiscountPrivilege);
					cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(d)));
				}
			}
		}

		// From here discountPrivilege already holds the member and card discounts, so they must
		// not be subtracted again.
		discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);


		// 实际服务费：订单菜品总金额-茶位费-优惠券-折扣
		serverAmount = OrderInfoData.getRealServerAmount(allAmount, //
				OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

		// Dine-in adds the computed service fee; self-take adds the order's stored service fee and
		// hides the fee labels. Any other module key leaves shouldAmount from the previous run.
		// Dividing by 1 at scale 2 rounds to cents.
		if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
			labelServerAmount.setManaged(true);
			labelServerAmount.setVisible(true);

			labelServer.setManaged(true);
			labelServer.setVisible(true);
			shouldAmount = allAmount//
					.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege))//
					.subtract(maLingPrivilege)//
					.add(serverAmount)//
					.add(currOrderInfoDataList.get(0).getFreight())//
					.add(currOrderInfoDataList.get(0).getBookingAmount())//
					.add(currOrderInfoDataList.get(0).getLowestDifference())//
					.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, 4);//

		} else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			labelServerAmount.setManaged(false);
			labelServerAmount.setVisible(false);

			labelServer.setManaged(false);
			labelServer.setVisible(false);
			shouldAmount = allAmount//
					.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege))//
					.subtract(maLingPrivilege)//
					.add(currOrderInfoDataList.get(0).getFreight())
					.add(currOrderInfoDataList.get(0).getServerAmount())//
					.add(currOrderInfoDataList.get(0).getBookingAmount())//
					.add(currOrderInfoDataList.get(0).getLowestDifference())//
					.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, 4);//
		}

		// 处理抹零数据
		String ruleEnd = calculateShouldAmountByAccuracyType();
		// A negative amount due that the card coupon can cover is absorbed into the coupon, e.g.
		// -3 against a coupon of 10 leaves the coupon at 7 and the amount due at 0. A larger
		// shortfall stays negative, and the labels below show 0.00 for it.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
				&& shouldAmount.add(cardCouponPrivilege).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {// 应收为负，由优惠券抵消
			if (cardCouponPrivilege.add(shouldAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {// 优惠券有剩余
				cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
			} else {
				shouldAmount = cardCouponPrivilege.add(shouldAmount);
				cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
			}

			shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}

		labelCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(//
				couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));// 优惠总金额

		// The refund is never positive. Example: 80 due and 100 already paid gives -20.
		shouldRefund = shouldAmount.subtract(havePaid);
		if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
			shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		// With nothing to refund, change is the total received minus the amount due; otherwise it
		// only counts payments beyond havePaid, and it never goes below zero.
		if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
			changeAmount = allPayAmount.subtract(shouldAmount);
		} else {
			changeAmount = allPayAmount.subtract(havePaid);
		}
		if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
			changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}

		labelRefundAmount.setText(String.format(fmtRefundAmount, shouldRefund));// 应退金额

		String couponEnd = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";

		labelPayableAmount.setText(String.format(
				fmtPayableAmount,
				(shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal
						.bigDecimal2String_2(shouldAmount.subtract(havePaid))),// 应付金额
				ruleEnd, couponEnd));
		lfNeedPay.getTextField().setText(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal
				.bigDecimal2String_2(shouldAmount.subtract(allPayAmount)));
		lfChange.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));// 找零

		// The button shows the rounding-off amount plus the rounding remainder.
		buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "自动抹零" : "自动抹零(-" + String.format("%s元)", maLingPrivilege.add(roundAmount)));
		labelServerAmount.setText(String.format(fmtServerAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
		labelPaidAmount.setText(String.format(fmtPaidAmount, havePaid));
		
		refreshHibridPayShow();// 刷新混合支付显示

		// 副屏显示需要付款的金额
		CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2(shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

		ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
		currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
			@Override
			public void accept(OrderInfoData orderInfoData) {
				for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
					// Only items with a positive count that are not inside a package go to the
					// second screen.
					if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0L) {
						if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
							orderDetailData.getPropertyText().equals("null");
						}
						dualOrderDetailDatas.add(orderDetailData);
						Collections.sort(dualOrderDetailDatas);
					}
				}
			}
		});

		// 副屏显示订单
		CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList,
				currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);
		BigDecimal payableAmount = (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid));
		// 副屏显示结账弹窗
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
				BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount),
				BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
				BrilezoUtilsBigDecimal.bigDecimal2String_2(//
						couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)),
				lfChange.getTextField().getText().trim());
	}

}
