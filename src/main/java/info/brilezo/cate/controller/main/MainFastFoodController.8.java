package info.brilezo.cate.controller.main;
import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.FastFoodMemberPayController;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends BrilezoController {

	public static final String PANE_NAME = "main/main_fast_food";
	private OrderInfoData curOrderInfoData;
	private ArrayList<OrderInfoData> orderInfoDatas;
	private ArrayList<PayModelData> payModelDatas;
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@FXML
	private CheckBox checkBoxPay;
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@FXML
	private CheckBox checkboxInvoice;
	private HashMap<String, BigDecimal> paidDataMap;
	@FXML
	private LabelTextFieldLabelPane lfPayment;
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@FXML
	private CheckBox chbRePay;
	/**
	 * Whole-order discount on a 0–100 scale. The member and card discounts below are fractions
	 * that multiply into it, so the default of 100 × 1 × 1 means no discount.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private MemberInfoData payMember;
	private String remark = "";
	private CateSerializableManager cateSM;
	
	@FXML
	private HBox hboxMember;
	@FXML
	private Label lbMemberInfo;
	private CateDatabaseManager db;
	private PaidInfoData curPaidInfo;

	private void nextMember() {
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			// In hybrid mode the wallet is offered the unpaid remainder, clamped at zero and
			// rounded to 2 places. For example, 50 due with 30 entered gives 20.00, and 50 due
			// with 60 entered gives 0.
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setData(shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
						@Override
						public void onConfirm(BigDecimal amount) {
							onWalletPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}

					});
		} else {
			// Outside hybrid mode the wallet is asked for everything not already paid, with no
			// clamp.
			onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	/**
	 * 会员钱包支付
	 * 
	 * @param amount
	 * @param isHybridPay
	 */

	protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
			orderInfoDatas.add(curOrderInfoData);
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodMemberPayController.PANE_NAME).show();
		// The privilege passed is coupon plus card coupon plus maLing. The discount is the
		// combined percentage rounded to a whole number, for example 100 × 0.9 × 0.95 = 85.5 → 86.
		BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(amount, isHybridPay,
				curOrderInfoData.getModuleKey(), orderInfoDatas,
				couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), payMember,
				paidDataMap.containsKey("member_wallet"),
				curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
		BrilezoController.getController(FastFoodMemberPayController.class)
				.setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {
					@Override
					public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount,
							BigDecimal memberDiscount, boolean isClose) {
						// Only a closed dialog counts as a successful wallet payment; any other
						// outcome falls back to the previous pay model.
						if (isClose) {
							curMemberDiscount = memberDiscount;
							useWalletPay(member, payAmount, isHybridPay);
							// Once the wallet has paid, the payment field is locked so the amount
							// cannot be edited afterwards.
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}

					}
				});
	}

	/**
	 * 使用会员钱包支付 普通支付 设置支付方式中的ip参数 创建结账数据
	 * 
	 * @param payAmount
	 * @param isHybridPay
	 */
	private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay) {
		// Nothing is shown here when the server is disconnected; the request is simply dropped.
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		// The && operators bind tighter than ||. So this blocks a null order, or an order that
		// already has a trade and is not flagged for re-checkout.
		if (curOrderInfoData == null
				|| (curOrderInfoData != null && curOrderInfoData.getTradeId() != 0L)&&curOrderInfoData.getIsReCheckout() != CateTableData.TRUE) {
			// Queued with runLater so the toast is shown on the FX thread.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
				}
			});
			return;
		}

		// The member is set and the prices are recomputed before any amount below is copied into
		// the checkout data.
		initMemberinfo(member);
		aboutPrice();
		OrderTradeData orderTradeData = null;
		// An earlier trade is reused, even if it is marked deleted. Otherwise a new trade is
		// created and stored as deleted.
		if (curPaidInfo != null) {
			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());

		}
		if (orderTradeData == null) {
			orderTradeData = new OrderTradeData();
			orderTradeData.setIsDelete(CateTableData.TRUE);
		}

		orderTradeData.setMemberId(member.getId());
		// The trade is saved before its id is used as the map key and in the 6006 request.
		CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.addOrUpdateIncludeDelete(orderTradeData);

		// 交易支付的对象
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("member_wallet");
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailData.setMemberId(member.getId());
		orderTradeDetailDatas.add(orderTradeDetailData);

		// 结账对象
		VoidCheckoutData checkoutData = new VoidCheckoutData();
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();

		// A blank remark never overwrites the order's existing remark.
		if (remark != null && !remark.trim().isEmpty()) {
			curOrderInfoData.setRemark(((remark)));
		}
		curOrderInfoData.setServerAmount(serverAmount);
		tempOrderInfoDatas.add(curOrderInfoData);

		checkoutData.setPayMember(payMember);
		checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
		checkoutData.setHybridPay(isHybridPay);
		checkoutData.setPayType("member_wallet");
		checkoutData.setMemberId((member.getId()));
		checkoutData.setOrderTradeData(orderTradeData);
		checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutData.setCouponType(1);
		// Same rounded combined discount as the one sent to the member pay dialog.
		checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount((allAmount));
		checkoutData.setDiscountPrivilege(discountPrivilege);
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
		// The rounding amount is reported together with the maLing privilege.
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
		// Here the should amount is the wallet share only, not the order total.
		checkoutData.setShouldAmount(payAmount);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount((changeAmount));
		checkoutData.setReceipt(checkboxInvoice.isSelected());
		checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
		checkoutData.setPaidAmount((havePaid));
		// The old trade id is carried over only when re-pay is checked.
		if (chbRePay.isSelected()) {
			checkoutData.setTradeId(curOrderInfoData.getTradeId());
		}
		// The pending checkout is parked under the same trade id that the request below sends.
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

		ActionMemberPay actionMemberPay = new ActionMemberPay();
		actionMemberPay.setMemberId(member.getId());
		// The pay amount is sent as a 2-decimal string.
		actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
		actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
		actionMemberPay.setTradeId(orderTradeData.getId());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6006).setData(actionMemberPay));
		selectOLdPayModel();
	}

	public void initMemberinfo(MemberInfoData memberInfoData) {
		if (memberInfoData != null) {
			payMember = memberInfoData;
			hboxMember.setVisible(true);
			lbMemberInfo.setText(String.format("会员:%s", memberInfoData.getName()));

		} else {
			payMember = null;
			hboxMember.setVisible(false);
		}
	}

	private void goCheckout() {
		// 先走退款逻辑，是否有需要退款的交易详情数据
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		// The assignment inside the condition means refunds are only listed when the order
		// references a trade that still exists.
		if (curOrderInfoData.getTradeId() != 0 && (( orderTradeData = CateAppManager.getInstance()
				.getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId()))!= null) ){
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager()
						.getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				// Alipay and WeChat lines count as refundable only when not on a union POS. Wallet
				// and union_online lines always count.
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
		
        // Confirmation is needed only for a re-pay with something to refund. Cancelling the dialog
        // does nothing further.
        if (chbRePay.isSelected() && isRefund) {
        	
		  CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
				  @Override
				  public void accept(ButtonType t) {
				  	if (t == ButtonType.OK) {
						nextCheckout();
				    	}
				   }
				  }); 
		}else {
			nextCheckout();
		}
			
	   
	}
	
	private void nextCheckout() {

		// A negative amount due means the discounts exceed the order total.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
			CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
			return;
		}
		if (allPayAmount.compareTo(shouldAmount) == -1) {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
					.getString("dialog_input_amount_receivable_error"), 2);
			return;
		}
		for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
			// Only cash may exceed what is still due, since change is given from cash. For
			// example, with 100 due and 20 already paid, a card payment of 90 is rejected against
			// 80. The check stops at the first such method, even if no pay model name matches for
			// the toast.
			if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1
					&& payData.getValue().compareTo(shouldAmount.subtract(havePaid)) == 1
					&& !payData.getKey().equals("cash")) {
				for (PayModelData pd : payModelDatas) {
					if (pd.getPayType().equals(payData.getKey())) {
						CateDialogHelper.getInstance()
								.showToastDialog(String.format("%s的支付金额不能大于应收金额:%s", pd.getPayName(),shouldAmount.subtract(havePaid)), 2);
						break;
					}

				}
				return;
			}

		}

		
		CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME)
				.show();
		// On a re-checkout the dialog shows the due and paid amounts net of what was already paid.
		if (curOrderInfoData.getTradeId() == 0L) {
			
			BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount,
					allPayAmount, changeAmount, paidDataMap);
		} else {
			BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
					shouldAmount.subtract(havePaid), (allPayAmount.subtract(havePaid)), changeAmount, paidDataMap);
		}
		BrilezoController.getController(CheckoutInfoConfirmController.class)
				.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
					@Override
					public void onListening() {
						checkout();
					}
				});

	}

}
