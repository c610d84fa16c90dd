package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.FastMoneyPayController;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

/**
 * Checkout pane controller. Every checkout path reads and writes the first entry of
 * currOrderInfoDataList, so that list must hold at least one order before any action here runs.
 */
public class CheckoutController extends BrilezoController {
	public static String PANE_NAME = "checkout/checkout";
	@FXML
	private CheckBox chbRePay;
	@FXML
	private CheckBox checkboxInvoice;
	@FXML
	private LabelTextFieldLabelPane lfPayment;
	private CateSerializableManager cateSM;
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	private ResourceBundle rb;
	private CateDatabaseManager db;

	private int count = 0;
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 总金额
	/**
	 * A percentage where 100 means no discount. The member and card discounts below are instead
	 * multipliers where 1 means no discount.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");// 当前折扣
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 手动折扣
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零并四舍五入
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应收金额
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 实收金额
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 酒水费
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 会员优惠卷
	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 会员折扣
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 卡折扣
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已结金额
	private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应退金额
	private String remark = "";// 备注
	private MemberInfoData payMember;
	private HashMap<String, BigDecimal> paidDataMap;// 存储的是库上的payType
	private PaidInfoData curPaidInfo;
	@FXML
	private CheckBox checkBoxPay;

	private void checkoutWithIp(VoidCheckoutData checkoutData, String ip) {
		// The card terminal is used only on a union POS where a "union" amount has been entered.
		// Every other case goes straight to pay.
		if (cateSM.isUnionPos() && paidDataMap.containsKey("union")) {
			// With no terminal port configured, the method stops here and nothing is checked out.
			if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
				return;
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneyPayController.PANE_NAME).show();
			BrilezoController.getController(FastMoneyPayController.class).payment(paidDataMap.get("union"));
			BrilezoController.getController(FastMoneyPayController.class).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
				@Override
				public void onSucceed(final String result, RespInfoData respInfoData) {
					UnionRecordData unionRecordData = new UnionRecordData();
					unionRecordData.setPayType("union");
					unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
					unionRecordData.setAmount(paidDataMap.get("union"));
					unionRecordData.setResult(result);
					unionRecordData.setIsPay(1);
					unionRecordData.setPhoneType("kuaiqian");
					unionRecordData.setFromType("pc_server");
					unionRecordData.setVoucher(respInfoData.getTrace());
					// The terminal result is written to the table and cached under "union" before
					// checkout, so the checkout can pick it up. pay runs only after the terminal
					// reports success.
					CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
					cateSM.getUnionRecordHashMap().put("union", unionRecordData);
					pay(checkoutData, ip);
				}
			});
		} else {
			pay(checkoutData, ip);
		}
	}

	private void pay(VoidCheckoutData checkoutData, String ip) {
		// Self-take orders and subbranches whose online method is not 2 use checkOut. Online
		// method 2 uses fastCheckout. A null result means the order was already checked out.
		// Navigation still follows in every case.
		if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
				CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
			}
			afterCheckout();
		} else {
			if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
				if (CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true) == null) {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
				}
				afterCheckout();
			} else {
				if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
				}
				afterCheckout();
			}
		}
	}

	private void afterCheckout() {
		// Closing the progress dialog and switching panes are posted to the JavaFX application
		// thread, so this may be called from the terminal callback.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				CateAppManager.getInstance().closeCheckoutProgressDialogOnUIThread();
				// Only an eat-in order under online method 2 with "switch_goto_order_dish" on goes
				// back to an ordering pane. "switch_order_model" picks the large layout.
				// Everything else returns to the main pane.
				if (currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
					if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig()
							.getBoolean("switch_goto_order_dish", false)) {
						if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
							CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
							BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(null);
						} else {
							CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
							BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
						}
					} else {
						CateAppManager.getInstance().go2MainPane();
					}
				} else {
					CateAppManager.getInstance().go2MainPane();
				}
			}
		});
	}

	/**
	 * 卡结账
	 */
	private void creditCheckout(CreditUserData data) {
		// Checkout is refused only when the amount due and the refund are both exactly zero and
		// count is zero.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(
				BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
		} else {
			// 开钱箱
			if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
				CateAppManager.getInstance().getCatePrinterManager().openCashBox();
			}
			// 判断是否是混合支付
			isHybridPay(checkBoxPay.isSelected());
			// 获取应收等
			aboutPrice();
			if (checkBoxPay.isSelected()) {
				CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
				// This pre-fills the remaining amount, shouldAmount − allPayAmount, rounded half
				// up to 2 places and floored at zero. For example, 100.00 due with 120 already
				// entered gives 0.
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
						shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
								BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO :
								shouldAmount.subtract(allPayAmount).setScale(2, 4));
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
					@Override
					public void onConfirm(BigDecimal amount) {
						onCreditPayWithAmount(data, amount, true);
						lfPayment.getTextField().setEditable(false);
					}

					@Override
					public void onCancel() {
						selectOldPayModel();
					}
				});
			} else {
				// Without hybrid pay, the card covers everything still owed after the amount
				// already settled.
				onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
			}
		}
	}

	/**
	 * In hybrid pay the card amount is only recorded as one pay type. Otherwise a full
	 * single-method checkout is built and sent.
	 */
	protected void onCreditPayWithAmount(CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
		if (isHybirdPay) {
			addPayType("credit", amount, payMember, 0, 0);
		} else {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
			// 1 , 账单详情
			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("credit");
			orderTradeDetailData.setAmount(amount);
			orderTradeDetailDatas.add(orderTradeDetailData);
			// 2 , 保存卡支付金额
			data.plusCreditPayAmount(amount);
			db.getCreditUserTable().update(data);
			// 3 , 保存卡支付流水
			CreditRecordData creditRecordData = new CreditRecordData();
			creditRecordData.setCreditUserId(data.getId());
			creditRecordData.setIsPay(CateTableData.TRUE);
			creditRecordData.setAmount(amount);
			creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
			creditRecordData.setRecordType(1);

			final VoidCheckoutData checkoutData = new VoidCheckoutData();
			checkoutData.setCreditRecordData(creditRecordData);
			if (remark != null && !remark.trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(remark);
			}
			// 4 , 酒水费
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);
			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setCouponType(1);
			// The three discounts are combined into one whole percentage, rounded half up. For
			// example, 90 × 0.95 × 1 = 85.5 is stored as 86.
			checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, 4));
			// 5 , TradeDetail Data
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
			// 6 , member
			checkoutData.setPayMember(payMember);
			checkoutData.setAllAmount(allAmount);
			checkoutData.setDiscountPrivilege(discountPrivilege);
			// The coupon figure sent combines the manual coupon with the member card coupon. The
			// rounding figure combines the zeroed-off change with roundAmount.
			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
			// The amount due sent is the card amount passed in, not the shouldAmount field.
			checkoutData.setShouldAmount(amount);
			checkoutData.setReceipt(checkboxInvoice.isSelected());
			checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
			// 7 , 已付金额
			checkoutData.setPaidAmount(havePaid);
			// Re-pay reuses the trade id already on the order.
			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}
			// 判断有没有需要退款的金额
			if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
				checkoutData.setRefundAmount(shouldRefund);
				CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
				BrilezoController.getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
					@Override
					public void onListening(PayModelData payModelData) {
						checkoutData.setPayModelData(payModelData);
						goCheckout(checkoutData);
					}
				});
				BrilezoController.getController(ChooseRefundMethod.class).show(
						CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
						BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			} else {
				// Checkout needs "eat_checkout", either on the current staff or from the
				// verification dialog. The check is a substring match on the permission string.
				if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
					goCheckout(checkoutData);
				} else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
					BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
	}

	/**
	 * A second call with the same payType replaces that type's amount, and the totals are
	 * recomputed each time.
	 */
	public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
		paidDataMap.put(payType, payAmount);
		payMember = member;
		aboutPrice();
		// Every online type shares one lazily created PaidInfoData. Its JSON is rewritten onto the
		// first order each time, so amounts already paid by several types build up in the same
		// record. The hybrid checkbox is locked once an online amount exists.
		if (payType.equals("wx")) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			checkBoxPay.setDisable(true);
			curPaidInfo.setWxPaidAmount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			curPaidInfo.setUnionRecordId(unionRecordId);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
		}
		// Alipay is recorded only when the subbranch has Alipay enabled.
		if (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			checkBoxPay.setDisable(true);
			curPaidInfo.setAliPaidAmount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			curPaidInfo.setUnionRecordId(unionRecordId);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
		}
		if (payType.equals("member_wallet")) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			checkBoxPay.setDisable(true);
			curPaidInfo.setMember(member);
			curPaidInfo.setWalletPaidAmount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			curPaidInfo.setUnionRecordId(unionRecordId);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
		}
		// Union is recorded only on a real union POS. It keeps no union record id and is saved
		// without syncing to clients.
		if (payType.equals("union") && cateSM.isRealUnionPos()) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			curPaidInfo.setUnionPaidAMount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			checkBoxPay.setDisable(true);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
		}
		if (payType.equals("union_online")) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			checkBoxPay.setDisable(true);
			curPaidInfo.setUnionOnlinePaidAmount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			curPaidInfo.setUnionRecordId(unionRecordId);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
		}
		selectOldPayModel();
	}

	@FXML
	public void onConponDiscount() {
		CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutDiscountCouponController.PANE_NAME).show();
		BrilezoController.getController(CheckoutDiscountCouponController.class).showCouponDiscount(couponPrivilege, curDiscount);
		BrilezoController.getController(CheckoutDiscountCouponController.class).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
			@Override
			public void onConfirm(BigDecimal coupon, BigDecimal discount) {
				// Any zeroed-off change is cleared because it was taken from the previous amount
				// due.
				maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				curDiscount = discount;
				// A zero discount is rejected and reset to 100, meaning no discount. The coupon is
				// still applied.
				if (curDiscount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
					curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
					CateDialogHelper.getInstance().showToastDialog(
							CateAppManager.getInstance().getResourceBundle().getString("dialog_input_discount_error"),
							2);
				}
				couponPrivilege = coupon;
				aboutPrice();
			}
		});
	}

	@FXML
	public void onMoLing() {
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
			// Zeroing drops the fractional part of the amount due. For example, 123.45 gives 0.45
			// off. This needs "eat_order_zero", either on the current staff or from the
			// verification dialog.
			maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
			aboutPrice();
		} else {
			CateDialogHelper.getInstance()
					.showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"),
							2);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_order_zero")) {
						maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
						aboutPrice();
					} else {
						CateDialogHelper.getInstance().showToastDialog(rb.getString("dialog_moling_permission_denied"), 2);
					}
				}
			});
		}
	}

}
