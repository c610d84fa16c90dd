package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

/**
 * Checkout pane controller. It takes keypad input for the member number and payment amounts, then
 * builds a VoidCheckoutData and hands it on once the confirm, refund-method, permission and
 * printer dialogs have run.
 */
public class CheckoutController extends BrilezoController {

	public static String PANE_NAME = "checkout/checkout";

	@FXML
	private BrilezoFieldInteger lfMemberNum;
	@FXML
	private CheckBox chbRePay;
	@FXML
	private CheckBox checkboxInvoice;
	@FXML
	private LabelTextFieldLabelPane lfPayment;

	@FXML
	private Button btnPoint;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnFull;
	@FXML
	private Button btnCheckout;

	private String keyboardValue = "";
	private boolean isMemberFocus = false;
	private boolean isPayMemtFocus = false;
	private ArrayList<PayModelData> payModelDatas;
	private PayModelData curPayModelData = null;
	private CateSerializableManager cateSM;
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	private CateDatabaseManager db;
	private int count = 0;

	/**
	 * Time of the last accepted checkout click, used to ignore repeat clicks within 3000 ms.
	 */
	private long currentTime = 0;
	// 总金额
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前打折
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	// 当前折扣优惠
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 现金券已抵用
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 抹零优惠
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 四舍五入金额
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 应收金额
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 找零金额
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 已收金额
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 服务费
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 次票已抵费
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前会员折扣
	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	// 台卡折扣
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	// 已付款
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * A negative value means money is owed back, and checkout then goes through the refund-method
	 * dialog.
	 */
	private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String remark = "";
	// 当前使用的会员
	private MemberInfoData payMember;
	/**
	 * Amount paid so far, keyed by pay type.
	 */
	private HashMap<String, BigDecimal> paidDataMap;
	private CreditUserData curCreditUser;
	private PaidInfoData curPaidInfo;
	@FXML
	private CheckBox checkBoxPay;

	@FXML
	public void setKeyboardClick(ActionEvent btn) {
		// Re-read the focused field first, so text typed into it directly is kept when the key is
		// applied.
		if (isMemberFocus) {
			keyboardValue = lfMemberNum.getText().trim();
		} else if (isPayMemtFocus) {
			keyboardValue = lfPayment.getTextField().getText().trim();
		}
		Button b = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// After the checkout key, the unchanged value is still written back to the focused field
		// below.
		if (b == btnCheckout) {
			keyActionCheckout();
		} else if (b == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (b == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else if (b == btnFull) {
			if (curPayModelData == null) {
				CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
				return;
			}

			isPayMemtFocus = true;
			isMemberFocus = false;

			// For these pay types the full-amount key does nothing. Their amount is not typed in
			// here.
			if (curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay")
					&& cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1)
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")
					|| curPayModelData.getPayType().equals("union_online")) {
				return;
			}

			BigDecimal otherPayAmount = havePaid;
			for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
				if (!payData.getKey().equals(curPayModelData.getPayType())) {
					otherPayAmount = otherPayAmount.add(payData.getValue());
				}
			}
			// Fills in what is still owed: shouldAmount minus havePaid minus the other pay types'
			// amounts, never below "0.00". Example: 100 due, 20 paid before and 30 cash gives
			// "50.00" for a card entry.
			keyboardValue = shouldAmount.subtract(otherPayAmount)
					.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
							: BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));

		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		if (isMemberFocus) {
			lfMemberNum.setText(keyboardValue.trim());
		} else if (isPayMemtFocus) {
			if (curPayModelData == null) {
				return;
			}
			if ((curPayModelData.getPayType().equals("alipay")
					&& cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1)
					|| curPayModelData.getPayType().equals("wx")
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")) {
				// 第三方支付、会员钱包或挂账时不写入金额
			} else {
				lfPayment.getTextField().setText(keyboardValue.trim());
			}

		}
	}

	private void keyActionCheckout() {
		// Clicks within 3 seconds of the last accepted one are dropped. The timestamp is only
		// refreshed when a click is accepted.
		if (System.currentTimeMillis() - currentTime > 3000) {
			currentTime = System.currentTimeMillis();
			// Counts as empty only when nothing is due, nothing is to be refunded and count is
			// zero.
			if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
					&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
					&& count == 0) {
				CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
			} else if (allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
					&& lfPayment.getTextField().getText().isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
			} else {
				goCheckout();
			}
		}
	}

	/**
	 * Zeroes every pay model's amount, then re-adds the selected pay type only if its amount is
	 * still above zero after that reset.
	 */
	private void clearPaymentDatas() {
		lfPayment.getTextField().clear();
		paidDataMap.clear();
		for (PayModelData data : payModelDatas) {
			data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
		if (curPayModelData != null
				&& curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
		}
		initPayModel();
	}

	private void resetPayway() {
		lfPayment.getTextField().setEditable(true);
	}

	// 原交易含线上支付或会员钱包支付时，重新结账前提示自动退款
	private void goCheckout() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// The first order must exist. A non-zero trade id means the order was settled before, so
		// earlier online or wallet payments are listed for automatic refund. Alipay and WeChat are
		// listed only when not on a union POS.
		if (currOrderInfoDataList.get(0).getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(currOrderInfoDataList.get(0).getTradeId());

			if (orderTradeData != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("union_online")) {
						isRefund = true;
						sb.append(String.format("银联在线支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		// The refund prompt appears only for a re-pay that has something to refund. Cancelling it
		// stops the checkout.
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						nextCheckout();
					}
				}
			});
		} else {
			nextCheckout();
		}
	}

	private void nextCheckout() {
		// A negative amount due means the discounts add up to more than the total.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
			CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
		} else if (allPayAmount.compareTo(shouldAmount) == -1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"),
					2);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME).show();
			// For a previously settled order the confirm dialog shows amounts net of havePaid.
			// Example: 100 due, 40 paid before and 100 received shows 60 due and 60 received.
			if (currOrderInfoDataList.get(0).getTradeId() == 0) {
				BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount,
						allPayAmount, changeAmount, paidDataMap);
			} else {
				BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
						shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap);
			}
			BrilezoController.getController(CheckoutInfoConfirmController.class)
					.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
						@Override
						public void onListening() {
							checkout();
							// Runs after checkout has been submitted. The customer display shows
							// the change rounded down to 2 decimals.
							CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1,
									String.valueOf(
											BrilezoUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
						}
					});
		}

	}

	/**
	 * 提交结账信息.
	 */
	protected void checkout() {

		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
				&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && count == 0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
		} else {
			if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
				CateAppManager.getInstance().getCatePrinterManager().openCashBox();
			}
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
			CreditRecordData creditRecordData = null;
			// Only pay types with an amount above zero become trade details.
			if (paidDataMap.size() != 0) {
				for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
					if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
						OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
						orderTradeDetailDatas.add(orderTradeDetailData);

						orderTradeDetailData.setPayType(payData.getKey());
						orderTradeDetailData.setCashType(1);
						// 勾选时不扣除找零
						if (checkBoxPay.isSelected()) {
							orderTradeDetailData.setAmount(payData.getValue());
						} else {
							// When unchecked, the change is deducted from the recorded amount.
							// Example: 100 cash with 12 change records 88.
							orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
						}
						// The credit user's total is saved at this point, before the permission
						// check and the refund-method choice run.
						if (payData.getKey().equals("credit") && curCreditUser != null) {
							curCreditUser.plusCreditPayAmount(payData.getValue());
							db.getCreditUserTable().update(curCreditUser);
							creditRecordData = new CreditRecordData();
							creditRecordData.setCreditUserId(curCreditUser.getId());
							creditRecordData.setIsPay(CateTableData.TRUE);
							creditRecordData.setAmount(payData.getValue());
							creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
							creditRecordData.setRecordType(1);
						}
					}
				}
			} else {
				// With no payments entered, a single cash detail with no amount is recorded.
				OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
				orderTradeDetailDatas.add(orderTradeDetailData);
				orderTradeDetailData.setPayType("cash");
				orderTradeDetailData.setCashType(1);
			}

			VoidCheckoutData checkoutData = new VoidCheckoutData();

			// Remark and service fee are stored on the first order only. A blank remark leaves the
			// existing one.
			if (remark != null && !remark.trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(remark);
			}
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);
			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setPayMember(payMember);
			if (payMember != null) {
				checkoutData.setMemberId(payMember.getId());
			}
			if (curPaidInfo != null) {
				OrderTradeData orderTradeData = db.getOrderTradeTable()
						.findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
				checkoutData.setOrderTradeData(orderTradeData);
			}
			checkoutData.setCouponType(1);
			// Combined discount rounded half-up to a whole number. Example: 90 × 0.95 × 1 = 85.5,
			// which gives 86.
			checkoutData.setCurDiscount(
					curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
			checkoutData.setCreditRecordData(creditRecordData);
			// 原始总金额
			checkoutData.setAllAmount(allAmount);
			// 优惠金额
			checkoutData.setDiscountPrivilege(discountPrivilege);
			// 现金券已优惠的金额
			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
			// 抹零的金额
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
			// 应收金额
			checkoutData.setShouldAmount(shouldAmount);
			// 实际收金额
			checkoutData.setAllPayAmount(allPayAmount);
			checkoutData.setChangeAmount(changeAmount);
			// 发票
			checkoutData.setReceipt(checkboxInvoice.isSelected());
			checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());

			checkoutData.setPaidAmount(havePaid);
			// The trade id is passed only for a re-pay, so that trade's records are replaced.
			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}
			// The refund branch goes straight on after a refund method is chosen. It does not
			// check the eat_checkout permission. The dialog lists the original trade's payments.
			if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
				checkoutData.setRefundAmount(shouldRefund);
				CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
				BrilezoController.getController(ChooseRefundMethod.class)
						.setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
							@Override
							public void onListening(PayModelData payModelData) {
								checkoutData.setPayModelData(payModelData);
								goCheckout(checkoutData);
							}
						});
				BrilezoController.getController(ChooseRefundMethod.class).show(
						CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
								.findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
						BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			} else {
				// Without eat_checkout, another account must verify. The returned permission
				// string must contain eat_checkout.
				if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
					goCheckout(checkoutData);
				} else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
							.show();
					BrilezoController.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(String permission) {
									if (permission.contains("eat_checkout")) {
										goCheckout(checkoutData);
									} else {
										CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
									}
								}
							});
				}

			}

		}
	}

	private void goCheckout(VoidCheckoutData checkoutData) {
		// With printer choice switched on, the chosen device's IP is used. Otherwise the
		// configured main printer IP is used, which is empty if unset.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
			CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
			BrilezoController.getController(ChoosePrinterDeviceController.class)
					.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
						@Override
						public void onListening(PrinterDeviceData data) {
							checkoutWithIp(checkoutData, data.getIp());
						}
					});
		} else {
			checkoutWithIp(checkoutData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
		}
	}

}
