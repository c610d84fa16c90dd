package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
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
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;

public class OrderCheckoutNewController extends BrilezoController {
	public static String PANE_NAME = "checkout/order_checkout_new";

	@FXML
	private LabelTextFieldLabelPane lfPayment;
	@FXML
	private CheckBox checkBoxPay;
	@FXML
	private CheckBox checkboxInvoice;
	@FXML
	private CheckBox chbRePay;

	private CateSerializableManager cateSerializableManager;

	private ArrayList<OrderInfoData> currOrderInfoDataList;

	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;				//总额
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");			//折扣
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		//折扣优惠
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			//优惠券
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			//抹零
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;				//整数优惠
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			//应付
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			//零钱包
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			//实收
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			//服务费
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;				//已付金额
	private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			//应退款项
	private int count = 0;																//菜品个数

	private HashMap<String, BigDecimal> paidDataMap;							//付款方式 key value

	@FXML
	private TextArea textAreaRemark;

	private CateDatabaseManager db;
	private MemberInfoData payMember;									//结账会员
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private CreditUserData curCreditUser;
	private PaidInfoData curPaidInfo;

	protected void checkout() {
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 &&
				shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count ==0) {

			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);

			return;
		}

		// 判断是否开启自动开钱箱
		boolean isOpenCashBox = CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false);
		if (isOpenCashBox) {
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		}

		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();

		CreditRecordData creditRecordData = null;
		for(Map.Entry<String, BigDecimal> payData :paidDataMap.entrySet()) {
			if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();

				orderTradeDetailDatas.add(orderTradeDetailData);

				orderTradeDetailData.setPayType(payData.getKey());
				orderTradeDetailData.setCashType(1);
				//因结账方式实收不包含零钱包,因此现金将零钱包抹去
				if (payData.getKey().equals("cash")) {
					orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
				}else {
					orderTradeDetailData.setAmount(payData.getValue());
				}

				if (payData.getKey().equals("credit") && curCreditUser != null) {
					curCreditUser.plusCreditPayAmount(payData.getValue());

					db.getCreditUserTable().update(curCreditUser);

					creditRecordData = new CreditRecordData();
					creditRecordData.setCreditUserId(curCreditUser.getId());
					creditRecordData.setIsPay(CateTableData.TRUE);
					creditRecordData.setAmount(payData.getValue());
					creditRecordData.setSubbranchId(cateSerializableManager.getCurSubbranchData().getId());
					creditRecordData.setRecordType(1);
				}
			}
		}
		final VoidCheckoutData checkoutData = new VoidCheckoutData();

		if (!textAreaRemark.getText().trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
		}
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);

		checkoutData.setOrderInfoDatas(currOrderInfoDataList);
		checkoutData.setPayMember(payMember);
		if (payMember != null) {
			checkoutData.setMemberId(payMember.getId());
		}

		if (curPaidInfo != null) {
			OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());

			checkoutData.setOrderTradeData(orderTradeData);
		}

		checkoutData.setCouponType(1);
		checkoutData.setCurDiscount(curDiscount);
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);

		checkoutData.setCreditRecordData(creditRecordData);

		checkoutData.setAllAmount(allAmount);				//总额
		checkoutData.setDiscountPrivilege(discountPrivilege);	//折扣优惠

		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));		//优惠券
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));				//抹零，整数优惠
		checkoutData.setShouldAmount(shouldAmount);		//应付
		checkoutData.setAllPayAmount(allPayAmount);		//实收
		checkoutData.setChangeAmount(changeAmount);			//找零
		checkoutData.setReceipt(checkboxInvoice.isSelected());			//发票
		checkoutData.setStaffAccountData(cateSerializableManager.getCurStaffAccountData());
		checkoutData.setPaidAmount(havePaid);

		if (chbRePay.isSelected()) {
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		//是否退款
		if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
			checkoutData.setRefundAmount(shouldRefund);
			//退款方式

			CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
			getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
				@Override
				public void onListening(PayModelData payModelData) {
					checkoutData.setPayModelData(payModelData);
					goCheckout(checkoutData);
				}
			});
			getController(ChooseRefundMethod.class)
					.show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			return;
		}

		if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCheckout(checkoutData);
		}else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);

			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_checkout")) {
						goCheckout(checkoutData);
					}else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					}
				}
			});
		}
	}

	private void creditCheckout(final CreditUserData data) {
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 &&
				shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count ==0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
			return;
		}

		// 判断是否开启自动开钱箱
		boolean isOpenCashBox = CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false);
		if (isOpenCashBox) {
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		}

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			getController(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(havePaid));
			getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
				@Override
				public void onConfirm(BigDecimal amount) {
					onCreditPayWithAmount(data, amount, true);
					lfPayment.getTextField().setEditable(false);
				}

				@Override
				public void onCancel() {

				}
			});
			return;
		}
		onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
	}

	protected void onCreditPayWithAmount(final CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
		if (!isHybirdPay) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();

			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("credit");
			orderTradeDetailData.setAmount(amount);
			orderTradeDetailDatas.add(orderTradeDetailData);

			data.plusCreditPayAmount(amount);
			db.getCreditUserTable().update(data);

			CreditRecordData creditRecordData = new CreditRecordData();
			creditRecordData.setCreditUserId(data.getId());
			creditRecordData.setIsPay(CateTableData.TRUE);
			creditRecordData.setAmount(amount);
			creditRecordData.setSubbranchId(cateSerializableManager.getCurSubbranchData().getId());
			creditRecordData.setRecordType(1);

			final VoidCheckoutData checkoutData = new VoidCheckoutData();
			checkoutData.setCreditRecordData(creditRecordData);

			if (!textAreaRemark.getText().trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
			}
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);

			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setCouponType(1);
			checkoutData.setCurDiscount(curDiscount);
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);

			checkoutData.setAllAmount(allAmount);				//总额
			checkoutData.setDiscountPrivilege(discountPrivilege);	//折扣优惠

			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));		//优惠券
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));				//抹零，整数优惠
			checkoutData.setShouldAmount(amount);		//应付
			checkoutData.setReceipt(checkboxInvoice.isSelected());			//发票
			checkoutData.setStaffAccountData(cateSerializableManager.getCurStaffAccountData());
			checkoutData.setPaidAmount(havePaid);

			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}
			//是否退款
			if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
				checkoutData.setRefundAmount(shouldRefund);
				//退款方式
				CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
				getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
					@Override
					public void onListening(PayModelData payModelData) {
						checkoutData.setPayModelData(payModelData);
						goCheckout(checkoutData);
					}
				});
				getController(ChooseRefundMethod.class)
						.show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			}else {
				if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
					goCheckout(checkoutData);
				}else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);

					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
					getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_checkout")) {
								goCheckout(checkoutData);
							}else {
								CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
							}
						}
					});
				}
			}
		}else {
			addPayType("credit", amount, null, 0L);
		}
	}
}
