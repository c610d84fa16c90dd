package info.brilezo.cate.controller.main;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

public class MainFastFoodController extends BrilezoController {

	@FXML
	private LabelTextFieldLabelPane lfPayment;
	
	@FXML
	private CheckBox chbRePay;
	
	@FXML
	private CheckBox checkboxInvoice;

	@FXML
	private CheckBox checkBoxPay;

	public static final String PANE_NAME = "main/main_fast_food";
	
	private OrderInfoData curOrderInfoData;

	private CateSerializableManager cateSM;

	//全单信息
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单金额(商品总价)
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");// 折扣情况
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 折扣的金额
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠的金额
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零的金额
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 四舍五入的金额
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应收金额
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 找零
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 支付金额
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 卡券的金额
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已支付金额
	private String remark = "";//账单备注
	
	
	/**
	 * Checks the whole order out as free. The full amount becomes coupon privilege and is recorded
	 * as one "free" trade detail. All other discounts and payments are reset first.
	 */
	protected void freeOrder(DictReasonData dictReasonData) {
		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
		currOrderInfoDataList.add(curOrderInfoData);
		// 初始化金额信息
		changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// 折扣信息归零
		discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
		// 全单免 订单优惠金额=总金额
		couponPrivilege = allAmount;
		// aboutPrice runs after the privileges are reset and before shouldAmount is copied into
		// checkoutData below.
		aboutPrice();
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("free");
		orderTradeDetailData.setAmount(allAmount);
		orderTradeDetailDatas.add(orderTradeDetailData);

		final VoidCheckoutData checkoutData = new VoidCheckoutData();
		if (remark != null && !remark.trim().isEmpty()) {
			// A blank or null remark leaves the order's existing remark untouched.
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		checkoutData.setOrderInfoDatas(currOrderInfoDataList);
		checkoutData.setCouponType(2);
		checkoutData.setCurDiscount(curDiscount);
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount(allAmount);
		checkoutData.setDiscountPrivilege(discountPrivilege);
		// Card coupon and rounding amounts are folded into the coupon and rounding-off totals
		// rather than sent separately.
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
		checkoutData.setShouldAmount(shouldAmount);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount(changeAmount);
		checkoutData.setDictReasonData(dictReasonData);
		if (checkboxInvoice.isSelected())
			checkoutData.setReceipt(true);
		else
			checkoutData.setReceipt(false);
		checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
		checkoutData.setPaidAmount(havePaid);
		// The earlier trade id is passed on only for a re-pay, so a normal free checkout does not
		// reuse an old trade.
		if(chbRePay.isSelected()){
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}

		// Without the eat_checkout permission, another staff member must verify in the dialog. The
		// listener reuses the same prepared checkoutData, so nothing is recalculated after
		// verification.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCheckout(checkoutData);
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
	
	/**
	 * When the order already has a trade, this lists its earlier payments that will be refunded
	 * and asks for confirmation first. That happens only when re-pay is ticked and at least one
	 * refundable payment exists. Otherwise it goes straight to payment.
	 */
	public void wxOrAlipay() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// A tradeId of 0 means there is no earlier trade, so nothing is refundable.
		if (curOrderInfoData.getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(curOrderInfoData.getTradeId());
			if (orderTradeData != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					// Alipay and WeChat payments count as refundable only on a non-union POS.
					// Member wallet and union online payments always count.
					if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					}else if(data.getPayType().equals("member_wallet")){
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}else if(data.getPayType().equals("union_online")){
						isRefund = true;
						sb.append(String.format("银联在线支付%s元", data.getAmount()));
					}
				}
				// The amounts are appended back to back with no separator between them.
				sb.append("（订单金额）！！");
			}
		}
		if(chbRePay.isSelected() && isRefund){
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextWxOrAlipay();
							} else {
								// On cancel the customer-facing guide is closed and the previous
								// pay mode is restored, so nothing is charged.
								CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
								selectOLdPayModel();
							}
						}
					});
		}else{
			nextWxOrAlipay();
		}
	}
	
	private void nextWxOrAlipay(){
		// The hybrid flag and aboutPrice run before shouldAmount and allPayAmount are read below,
		// so the proposed amount uses the current totals.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			// In a hybrid payment the amount proposed for this channel is what is still owed,
			// never negative, rounded half up to cents. For example, 35.005 owed with 10 already
			// paid gives 25.01, and 40 paid against 35 gives 0.
			BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
					shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
									? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxOrAlipayWithAmount(amount,true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}
					});
		} else {
			// In a single payment the whole of shouldAmount minus havePaid is charged, with no
			// clamping or rounding. For example, 50 owed with 20 paid gives 30.
			onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid),false);
		}
	}
	
	private void onWxOrAlipayWithAmount(final BigDecimal amount,final boolean isHybirdPay){
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(2);
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		// Order details may be null, in which case an empty list is used.
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		// The channel sent to the scan dialog is always "wx" here. The real type is only decided
		// from the scanned code in the listener below.
		BrilezoController.getController(ScanCodePayController.class).setData(amount, "微信/支付宝扫码支付",
				"wx", curOrderInfoData.getId(),
				"eatIn");
		BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					// 按付款码前两位区分支付宝与微信
					String type = "wx";
					if (code.length()>2) {
						// Payment codes whose first two digits are 28 are booked as Alipay. Every
						// other code stays "wx", including codes of two characters or fewer, which
						// are never inspected.
						if (code.substring(0, 2).equals("28")) {
							type = "alipay";
						} else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {
							type = "wx";
						}
					}
					// A union POS sends the scanned code through KQOnlinePay. Any other POS sends
					// it through useWxOrAliPay.
					if(cateSM.isUnionPos()){
						KQOnlinePay(code, type, isHybirdPay, amount);
					}else{
						useWxOrAliPay(code, type, isHybirdPay, amount);
					}
					lfPayment.getTextField().setEditable(false);
				} else {
					// A failed or cancelled scan undoes the guide and pay mode in the same way as
					// a declined refund prompt.
					CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
					selectOLdPayModel();
				}
			}
		});
		
	}

	/**
	 * This mirrors wxOrAlipay, including the same refund rules and confirmation, but continues
	 * with the WeChat-only flow.
	 */
	public void wx() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		if (curOrderInfoData.getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(curOrderInfoData.getTradeId());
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
					}else if(data.getPayType().equals("member_wallet")){
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}else if(data.getPayType().equals("union_online")){
						isRefund = true;
						sb.append(String.format("银联在线支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if(chbRePay.isSelected() && isRefund){
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextWx();
							} else {
								CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
								selectOLdPayModel();
							}
						}
					});
		}else{
			nextWx();
		}
	}
	
	private void nextWx(){
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
					shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
									? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}
					});
		} else {
			// The full outstanding amount is charged here, as in the combined flow, without
			// rounding or clamping.
			onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onWxPayWithAmount(final BigDecimal amount, final boolean isHybirdPay) {
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
		BrilezoController
				.getController(ScanCodePayController.class).setData(amount, "微信扫码支付", "wx",
						curOrderInfoData.getId(), "eatIn");
		BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					if(cateSM.isUnionPos()){
						// The type is fixed to "wx" here rather than read from the code.
						KQOnlinePay(code, "wx", isHybirdPay, amount);
					}else{
						useWxOrAliPay(code, "wx", isHybirdPay, amount);
					}
					lfPayment.getTextField().setEditable(false);
				} else {
					CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
					selectOLdPayModel();
				}
			}
		});
	}

	/**
	 * This mirrors wxOrAlipay, including the same refund rules and confirmation, but continues
	 * with the Alipay-only flow.
	 */
	public void alipay() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		if (curOrderInfoData.getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(curOrderInfoData.getTradeId());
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
					}else if(data.getPayType().equals("member_wallet")){
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}else if(data.getPayType().equals("union_online")){
						isRefund = true;
						sb.append(String.format("银联在线支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if(chbRePay.isSelected() && isRefund){
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextAlipay();
							} else {
								CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
								selectOLdPayModel();
							}
						}
					});
		}else{
			nextAlipay();
		}
	}
	
	private void nextAlipay(){
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
					shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
									? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onAliPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}
					});
		} else {
			onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onAliPayWithAmount(final BigDecimal amount, final boolean isHybridPay) {
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(1);
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
		BrilezoController
				.getController(ScanCodePayController.class).setData(amount, "支付宝扫码支付",
						"alipay", curOrderInfoData.getId(),
						"eatIn");
		BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					if(cateSM.isUnionPos()){
						// The type is fixed to "alipay" here regardless of the scanned code's
						// prefix.
						KQOnlinePay(code, "alipay", isHybridPay, amount);
					}else{
						useWxOrAliPay(code, "alipay", isHybridPay, amount);
					}
					lfPayment.getTextField().setEditable(false);
				} else {
					CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
					selectOLdPayModel();
				}
			}
		});
	}
	
}
