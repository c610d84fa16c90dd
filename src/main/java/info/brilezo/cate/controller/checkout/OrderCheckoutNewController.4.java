package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * Checkout pane for one or more orders. currOrderInfoDataList must be non-empty, since each
 * payment path reads its first element.
 */
public class OrderCheckoutNewController extends BrilezoController {
	public static String PANE_NAME = "checkout/order_checkout_new";
	@FXML private LabelTextFieldLabelPane lfPayment;
	@FXML private CheckBox checkBoxPay;
	@FXML private CheckBox chbRePay;

	private CateSerializableManager cateSerializableManager;
	private ArrayList<OrderInfoData> currOrderInfoDataList; // 结账的订单
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 应付金额
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 已付金额
	private ToggleGroup paymentGroup; // 付款方式按钮组
	private PayModelData selectPayModelData;
	/**
	 * Amount already paid per pay type, keyed by the PayModelData pay type string.
	 */
	private HashMap<String, BigDecimal> paidDataMap;

	/**
	 * 当前支付信息是否不适配混合支付
	 */
	protected boolean isNotAdaptHybridPay(PayModelData payData) {
		// Returns true when the method is already in paidDataMap and so cannot be added again to a
		// mixed payment. WeChat and Alipay block each other only while the branch setting
		// getIsUseAlipay() is 1. Any other pay type falls through to false.
		switch (payData.getPayType()) {
		case "wx":
			if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
				return true;
			}
			if (cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
				if (paidDataMap.containsKey("alipay")) {
					return true;
				}
			}
			break;
		case "alipay":
			if (cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
				if (paidDataMap.containsKey("wx") || paidDataMap.containsKey(selectPayModelData.getPayType())) {
					return true;
				}
			}
			break;
		case "member_wallet":
			if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 当前付款方式已付金额
	 */
	protected String getCurPayAmount(PayModelData selectPayModelData) {
		// Yields an empty string both when the type has no entry and when its stored amount is
		// zero. Only a nonzero amount is formatted.
		if (paidDataMap.containsKey(selectPayModelData.getPayType()))
			return paidDataMap.get(selectPayModelData.getPayType())
					.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
							: BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap
									.get(selectPayModelData.getPayType()));
		else
			return "";
	}

	/**
	 * 免单
	 */
	protected void free(Toggle oldValue) {
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(CheckoutOrderFreeController.PANE_NAME).show();
		BrilezoController
				.getController(CheckoutOrderFreeController.class)
						.setTableChooseListener(
								new CheckoutOrderFreeController.OrderFreeSelectListener() {
									@Override
									public void onListening(
											DictReasonData dictReason,
											boolean isConfirm) {
										// A confirm without a reason only shows a toast. The
										// selection stays as it is, and freeOrder is not called.
										if (isConfirm) {
											if (dictReason != null)
												freeOrder(dictReason);
											else
												CateDialogHelper.getInstance()
														.showToastDialog(
																CateAppManager
																		.getInstance()
																		.getResourceBundle()
																		.getString(
																				"dialog_choice_free_order_reason"),
																1);
										} else { // 取消
											// Cancelling the free dialog reselects the first
											// toggle when the previous method was member_wallet or
											// wx. Any other previous toggle is restored, and a
											// null one leaves nothing selected.
											if (oldValue != null && (((PayModelData) oldValue
													.getUserData()).getPayType()
													.equals("member_wallet")
													|| ((PayModelData) oldValue.getUserData())
															.getPayType()
															.equals("wx"))) { // 会员钱包或者微信
												paymentGroup.getToggles().get(0)
														.setSelected(true);
											} else {
												if (oldValue != null)
													oldValue.setSelected(true);
											}
										}
									}
								});
	}

	/**
	 * 微信支付
	 * 
	 */
	public void wx(Toggle oldValue) {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		// A refund notice is built only when the first order carries a nonzero trade id and that
		// trade row exists. Only the first order's trade is read, even when several orders are
		// checked out together.
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
			// Only alipay, wx and member_wallet detail rows set isRefund and add an amount to the
			// notice. Rows of any other type are skipped, so a trade holding only such rows never
			// asks for confirmation.
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay")) {
					// 支付宝退款
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")) {
					// 微信退款
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					// 会员钱包退款
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}
		// The confirmation appears only when re-pay is ticked and at least one refundable row was
		// found. In every other case, payment goes on directly.
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						@Override
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextWx(oldValue);
							} else {
								CateAppManager.getInstance()
										.getRestaurantWorker()
										.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
								// On cancel, a previous member_wallet or free selection is not
								// restored: the first toggle is chosen instead. With no previous
								// selection, the first toggle is also chosen, so paymentGroup must
								// hold at least one toggle.
								if (oldValue != null
										&& (((PayModelData) oldValue.getUserData())
												.getPayType()
												.equals("member_wallet")
												|| ((PayModelData) oldValue.getUserData())
														.getPayType()
														.equals("free"))) {
									paymentGroup.getToggles().get(0)
											.setSelected(true);
								} else if (oldValue != null) {
									oldValue.setSelected(true);
								} else {// 之前没有选择支付方式
									paymentGroup.getToggles().get(0)
											.setSelected(true);
								}
							}
						}
					});
		} else {
			nextWx(oldValue);
		}
	}

	private void nextWx(Toggle oldValue) {
		// These run before shouldAmount and havePaid are read below.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		// In mixed mode the cashier enters the amount, prefilled with what is still owed.
		// Otherwise the whole remainder is charged at once. For example, shouldAmount 100.00 and
		// havePaid 30.00 give 70.00 in both cases.
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
					.show();
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setData(shouldAmount.subtract(havePaid));
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setConfirmListener(
									new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
										@Override
										public void onConfirm(
												BigDecimal amount) {
											onWxPayWithAmount(amount, oldValue,
													true);
										}

										@Override
										public void onCancel() {
											// Unlike the scan-failure path, cancelling the amount
											// dialog restores any previous toggle as it was,
											// including member_wallet or free.
											if (oldValue != null)
												oldValue.setSelected(true);
											else // 之前没有选择支付方式、选中第一个付款方式
												paymentGroup.getToggles().get(0)
														.setSelected(true);
										}
									});
		} else {
			onWxPayWithAmount(shouldAmount.subtract(havePaid), oldValue, false);
		}
	}

	/**
	 * 微信支付具体金额
	 */
	protected void onWxPayWithAmount(BigDecimal amount, Toggle oldValue,
			boolean isHybirdPay) {
		CateAppManager.getInstance().getRestaurantWorker()
				.dualPanelCheckoutPayGuide(0); // 双屏引导支付页面
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>(); // 订单明细列表
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null)
				orderDeitalList.addAll(data.getOrderDetailDatas());
		}

		// The scan payment is tied to the first order's id with the "eatIn" marker, even when
		// several orders are listed.
		BrilezoController
				.getController(ScanCodePayController.class).setData(amount,
						"微信扫码支付", "wx",
						currOrderInfoDataList.get(0).getId(), "eatIn");
		BrilezoController
				.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							// After a successful scan, the payment field is locked so the charged
							// amount can no longer be edited.
							useWxOrAliPay(code, "wx", isHybirdPay, amount);
							lfPayment.getTextField().setEditable(false);
						} else {
							CateAppManager.getInstance().getRestaurantWorker()
									.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
							// On scan failure or close, the dual-screen guide is closed and the
							// selection falls back by the same rule as a declined refund notice.
							if (oldValue != null
									&& (((PayModelData) oldValue.getUserData()).getPayType()
											.equals("member_wallet")
											|| ((PayModelData) oldValue.getUserData())
													.getPayType()
													.equals("free"))) {
								paymentGroup.getToggles().get(0).setSelected(true);
							} else if (oldValue != null) {
								oldValue.setSelected(true);
							} else {// 之前没有选择支付方式
								paymentGroup.getToggles().get(0).setSelected(true);
							}
						}
					}
				});
	}

	/**
	 * 支付宝付款
	 * 
	 */
	public void alipay(Toggle oldValue) {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay")) {
					// 支付宝退款
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")) {
					// 微信退款
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					// 会员钱包退款
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						@Override
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextAlipay(oldValue);
							} else {
								CateAppManager.getInstance()
										.getRestaurantWorker()
										.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
								if (oldValue != null
										&& (((PayModelData) oldValue.getUserData())
												.getPayType()
												.equals("member_wallet")
												|| ((PayModelData) oldValue.getUserData())
														.getPayType()
														.equals("free"))) {
									paymentGroup.getToggles().get(0).setSelected(true);
								} else if (oldValue != null) { // 返回原来的付款方式
									oldValue.setSelected(true);
								} else { // 之前没有选择支付方式
									paymentGroup.getToggles().get(0).setSelected(true);
								}
							}
						}
					});
		} else {
			nextAlipay(oldValue);
		}
	}

	/**
	 * Same flow as nextWx, ending in the Alipay scan dialog.
	 */
	private void nextAlipay(Toggle oldValue) {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
					.show();
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setData(shouldAmount.subtract(havePaid));
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setConfirmListener(
									new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
										@Override
										public void onConfirm(
												BigDecimal amount) {
											onAliPayWithAmount(amount, oldValue,
													true);
										}

										@Override
										public void onCancel() {
											if (oldValue != null)
												oldValue.setSelected(true);
											else // 之前没有选择支付方式、选中第一个付款方式
												paymentGroup.getToggles().get(0)
														.setSelected(true);
										}
									});
		} else {
			onAliPayWithAmount(shouldAmount.subtract(havePaid), oldValue,
					false);
		}
	}

	/**
	 * 支付宝付款的具体金额
	 */
	protected void onAliPayWithAmount(BigDecimal amount, Toggle oldValue,
			boolean isHybridPay) {
		CateAppManager.getInstance().getRestaurantWorker()
				.dualPanelCheckoutPayGuide(1); // 双屏引导支付页面
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>(); // 订单明细列表
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null)
				orderDeitalList.addAll(data.getOrderDetailDatas());
		}

		BrilezoController
				.getController(ScanCodePayController.class)
						.setData(
								amount, "支付宝扫码支付",
								"alipay",
								currOrderInfoDataList.get(0).getId(), "eatIn");
		BrilezoController
				.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							useWxOrAliPay(code, "alipay", isHybridPay, amount);
							lfPayment.getTextField().setEditable(false);
						} else {
							CateAppManager.getInstance().getRestaurantWorker()
									.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
							if (oldValue != null
									&& (((PayModelData) oldValue.getUserData()).getPayType()
											.equals("member_wallet")
											|| ((PayModelData) oldValue.getUserData())
													.getPayType()
													.equals("free"))) {
								paymentGroup.getToggles().get(0).setSelected(true);
							} else if (oldValue != null) { // 返回原来的付款方式
								oldValue.setSelected(true);
							} else { // 之前没有选择支付方式
								paymentGroup.getToggles().get(0).setSelected(true);
							}
						}
					}
				});
	}

	/**
	 * 会员钱包
	 */
	private void member(Toggle oldValue) {
		// Builds the refund notice the same way as wx and alipay before continuing to the member
		// wallet flow.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay")) {
					// 支付宝退款
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")) {
					// 微信退款
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					// 会员钱包退款
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						@Override
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextMember(oldValue);
							} else {
								// Here the fallback to the first toggle applies to previous free
								// or wx selections, not member_wallet. When oldValue is null,
								// nothing is reselected, and the dual-screen guide is not closed
								// on this path.
								if (oldValue != null
										&& (((PayModelData) oldValue.getUserData())
												.getPayType().equals("free")
												|| ((PayModelData) oldValue.getUserData())
														.getPayType()
														.equals("wx"))) {
									paymentGroup.getToggles().get(0)
											.setSelected(true);
								} else if (oldValue != null) { // 返回原来的付款方式
									oldValue.setSelected(true);
								}
							}
						}
					});
		} else {
			nextMember(oldValue);
		}
	}

}
