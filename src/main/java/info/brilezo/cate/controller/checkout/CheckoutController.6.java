package info.brilezo.cate.controller.checkout;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.PosOnlinePayController;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

/**
 * Checkout screen for one or more orders. The first order in the list supplies the order id and
 * trade id for every payment started here, so the list must not be empty.
 */
public class CheckoutController extends BrilezoController {
	
	@FXML
	private CheckBox checkBoxPay;// 混合支付
	
	@FXML
	private CheckBox chbRePay;// 重新支付

	// 支付方式
	@FXML
	private LabelTextFieldLabelPane lfPayment;

	public static String PANE_NAME = "checkout/checkout";

	private PayModelData curPayModelData = null;// 当前支付方式
	private CateSerializableManager cateSM;
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 整单金额
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 支付总金额
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付金额
	
	private MemberInfoData payMember;// 支付人
	
	/**
	 * Maps a pay type to the amount paid with it. Only amounts above zero are kept.
	 */
	private HashMap<String, BigDecimal> paidDataMap;// 获取支付，已支付的金额信息
	
	
	public void alipay() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();

		OrderTradeData orderTradeData;
		// A trade id of 0 means there is no earlier trade. Otherwise that trade's detail rows list
		// what would be refunded before paying again.
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId()))
						!= null) {

			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());


			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				// Alipay and WeChat rows count as refundable only when the union POS is off.
				// Wallet and union online rows always count, and other pay types add nothing to
				// the message.
				if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")
						&& !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				} else if(data.getPayType().equals("union_online")) {
					isRefund = true;
					sb.append(String.format("银联在线支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}

		// The refund prompt appears only when re-pay is ticked and at least one refundable row was
		// found. Otherwise payment proceeds directly.
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						nextAlipay();
					} else {
						CateAppManager.getInstance().getRestaurantWorker()
								.dualPanelCheckoutCloseGuide();
						selectOldPayModel();
					}
				}
			});
		} else {
			nextAlipay();
		}
	}

	private void nextAlipay() {

		// Hybrid mode and prices are refreshed before shouldAmount, allPayAmount and havePaid are
		// read below.
		isHybridPay(checkBoxPay.isSelected());

		aboutPrice();

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
				.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
				.show();
			
			// The suggested amount is what remains, rounded to cents and never below zero. For
			// example, 100 - 30.456 gives 69.54, while 100 - 120 gives 0.
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
			.setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, RoundingMode.HALF_UP));
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
	        	.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
		
					@Override
					public void onConfirm(BigDecimal amount) {
						 onAliPayWithAmount(amount, true);
					}
					
					@Override
					public void onCancel() {
						 // Cancelling the amount prompt starts no payment and goes back to the
						 // previous pay model.
						 selectOldPayModel();
				}
			});
		} else {
			// Without hybrid pay the charge is shouldAmount minus havePaid, not minus
			// allPayAmount, and it is not clamped or rounded. For example, 100 - 20 charges 80.
			onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
		} 
	}
	
	protected void onAliPayWithAmount(BigDecimal amount, boolean isHybridPay) {
		CateAppManager.getInstance().getRestaurantWorker()
		.dualPanelCheckoutPayGuide(1);

CateDialogHelper.getInstance()
		.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
for (OrderInfoData data : currOrderInfoDataList) {
	if (data.getOrderDetailDatas() != null) {
		orderDeitalList.addAll(data.getOrderDetailDatas());
	}
}

// 设置收款信息
BrilezoController.getController(ScanCodePayController.class).setData(
		amount, "支付宝扫码支付", "alipay",
		currOrderInfoDataList.get(0).getId(), "eatIn");

// 扫码结果监听
BrilezoController.getController(ScanCodePayController.class)
		.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					
					// 是否开启银联pos
					if(cateSM.isUnionPos()) {
						// With the union POS on, the scanned code goes through the POS pay dialog
						// instead of the direct Alipay path.
						KQOnlinePay(code, "alipay", isHybridPay, amount);
					} else {
						useWxOrAliPay(code, "alipay", isHybridPay, amount);
					}
					
					// 支付之后不可编辑
					lfPayment.getTextField().setEditable(false);
					
				} else {
					// 支付失败，重新唤醒选择键盘
					CateAppManager.getInstance()
							.getRestaurantWorker()
							.dualPanelCheckoutCloseGuide();
					// A failed scan leaves paidDataMap and the totals untouched.
					selectOldPayModel();
				}
			}
		});
	}
	
	/**
	 * 快钱支付
	 * @param code 扫码得到的付款码
	 * @param payType 支付类型，支付宝，微信支付或者银联在线支付
	 * @param isHybridPay 是否为混合付款
	 * @param payAmount 支付金额
	 */
	private void KQOnlinePay(String code,String payType, boolean isHybridPay, BigDecimal payAmount) {
		CateDialogHelper.getInstance()
		.loadDialogDataUrl(PosOnlinePayController.PANE_NAME).show();
		BrilezoController.getController(PosOnlinePayController.class)
			.pay(payAmount, payType, code);
		BrilezoController.getController(PosOnlinePayController.class)
			.setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
			
			@Override
			public void onSucceed(String result, RespInfoData respInfoData) {
				// An empty result counts as no payment: the previous pay model is restored and
				// nothing is recorded.
				if(result.isEmpty()) {
					selectOldPayModel();
				} else {
					// Clearing first leaves the map holding only this payment's record, under its
					// pay type.
					cateSM.getUnionRecordHashMap().clear();
					
					UnionRecordData unionRecordData = new UnionRecordData();
					unionRecordData.setPayType(payType);
					unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
					unionRecordData.setAmount(payAmount);
					unionRecordData.setResult(result);
					unionRecordData.setIsPay(1);
					unionRecordData.setPhoneType("kuaiqian");
					unionRecordData.setFromType("pc_server");
					unionRecordData.setVoucher(respInfoData.getTrace());
					
					CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
					cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
					
					// 进入校验，判断是重新选择支付方式，还是重新打开混合支付键盘
					
					curPayModelData.setPayAmount(payAmount);
					// A zero or negative amount removes the pay type from paidDataMap instead of
					// storing it.
					if (curPayModelData.getPayAmount().compareTo(
					        BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							
					    paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
					} else {
						paidDataMap.remove(curPayModelData.getPayType());
					}
					
					// Totals are recomputed after paidDataMap changes and before initPayModel and
					// the next step run.
					aboutPrice();
					
					initPayModel();
					if (isHybridPay) {
						// Hybrid pay adds this payment as one line, linked to the record id read
						// after addData ran. A single payment goes straight to checkout.
						addPayType(payType, payAmount, payMember, 0, unionRecordData.getId());
					} else {
						goCheckout();
					}
				}
				
			}
		});
	}
	
	//银联在线支付
	public void unionOnline() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();

		OrderTradeData orderTradeData;
		// Same refund check as in alipay, for the union online path.
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager()
						.getOrderTradeTable()
						.findDataById(
								currOrderInfoDataList.get(0).getTradeId())) != null) {

			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());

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
				} else if(data.getPayType().equals("union_online")) {
					isRefund = true;
					sb.append(String.format("银联在线支付%s元", data.getAmount()));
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
								nextUnionOnline();
							} else {
								CateAppManager
										.getInstance()
										.getRestaurantWorker()
										.dualPanelCheckoutCloseGuide();
								selectOldPayModel();
							}
						}
					});
		} else {
			nextUnionOnline();
		}
	}
	
	private void nextUnionOnline() {

		// Hybrid mode and prices are refreshed before the amounts below are read.
		isHybridPay(checkBoxPay.isSelected());

		aboutPrice();

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
				.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
				.show();
			
			// Same clamped, cent-rounded remainder as the Alipay prompt.
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
			.setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, RoundingMode.HALF_UP));
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
	        	.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
		
					@Override
					public void onConfirm(BigDecimal amount) {
						 onUnionOnlineWithAmount(amount, true);
					}
					
					@Override
					public void onCancel() {
						 selectOldPayModel();
				}
			});
		} else {
			onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
		} 
	}
	
	protected void onUnionOnlineWithAmount(BigDecimal amount, boolean isHybridPay) {
		CateAppManager.getInstance().getRestaurantWorker()
		.dualPanelCheckoutPayGuide(3);

CateDialogHelper.getInstance()
		.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

// 设置收款信息
BrilezoController.getController(ScanCodePayController.class).setData(
		amount, "银联在线扫码支付", "union_online",
		currOrderInfoDataList.get(0).getId(), "eatIn");

// 扫码结果监听
BrilezoController.getController(ScanCodePayController.class)
		.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					// Unlike Alipay, union online always takes the direct path, whether or not the
					// union POS is on.
					useWxOrAliPay(code, "union_online", isHybridPay, amount);
					// 支付之后不可编辑
					lfPayment.getTextField().setEditable(false);
				} else {
					// 支付失败，重新唤醒选择键盘
					CateAppManager.getInstance()
							.getRestaurantWorker()
							.dualPanelCheckoutCloseGuide();
					selectOldPayModel();
				}
			}
		});
	}

	private void member() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();

		OrderTradeData orderTradeData;
		// Same refund check as in alipay, for the member wallet path.
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId()))
						!= null) {

			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());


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
				} else if(data.getPayType().equals("union_online")) {
					isRefund = true;
					sb.append(String.format("银联在线支付%s元", data.getAmount()));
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
								nextMember();
							} else {
								// Cancelling here restores the old pay model without calling
								// dualPanelCheckoutCloseGuide, unlike the Alipay and union online
								// prompts.
								selectOldPayModel();
							}
						}
					});
		} else {
			nextMember();
		}
	}

	private void nextMember() {
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null) {
				orderDeitalList.addAll(data.getOrderDetailDatas());
			}
		}

		isHybridPay(checkBoxPay.isSelected());

		aboutPrice();

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
				.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
				.show();
			
			// Same clamped, cent-rounded remainder as the Alipay prompt.
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
			.setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, RoundingMode.HALF_UP));
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
	        	.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
		
					@Override
					public void onConfirm(BigDecimal amount) {
						 onWalletPayWithAmount(amount, true);
					}
					
					@Override
					public void onCancel() {
						 selectOldPayModel();
				}
			});
		} else {
			// Single wallet payment of shouldAmount minus havePaid, not clamped or rounded.
			onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
		} 
	}
}
