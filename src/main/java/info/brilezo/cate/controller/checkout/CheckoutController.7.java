package info.brilezo.cate.controller.checkout;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.MemberPayController;
import info.brilezo.cate.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

/**
 * Checkout screen state. Each payment method snapshots the amount fields into a VoidCheckoutData
 * and stores it in the online-pay checkout map, keyed by trade id, before sending the request.
 */
public class CheckoutController extends BrilezoController {

	public static String PANE_NAME = "checkout/checkout";

	@FXML
	private CheckBox checkboxInvoice;// 发票

	@FXML
	private CheckBox cbUseMember;
	@FXML
	private CheckBox chbRePay;
	@FXML
	private LabelTextFieldLabelPane lfPayment;

	private CateSerializableManager cateSM;// 全局数据
	private ArrayList<OrderInfoData> currOrderInfoDataList;// 当前结账的订单详情
	private CateDatabaseManager db;

	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单总额
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");// 折扣
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 折扣优惠
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠券优惠
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零优惠
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 四舍五入
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应付金额
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 找零金额
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 总付金额
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 服务费
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠券折扣

	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 当前会员折扣
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 当前会员卡折扣


	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付项金额

	private String remark = "";// 备注
	/**
	 * 当前结账会员
	 */
	private MemberInfoData payMember;
	private PaidInfoData curPaidInfo;

	protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {

		// With no member chosen yet, the scan dialog handles member lookup and payment. The early
		// return skips the checkbox and balance checks below for that path.
		if (payMember == null) {// 如果支付的时候会员为空 则先扫码刷卡
			ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
			for (OrderInfoData data : currOrderInfoDataList) {
				if (data.getOrderDetailDatas() != null) {
					orderDeitalList.addAll(data.getOrderDetailDatas());
				}
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeMemberPayController.PANE_NAME).show();;
			// The discount passed on is curDiscount × member discount × card discount, rounded
			// half-up to a whole number. For example, 100 × 0.9 × 0.95 = 85.5, which becomes 86.
			getController(ScanCodeMemberPayController.class).initMemberInfoData(amount, isHybridPay,
					currOrderInfoDataList.get(0).getModuleKey(), currOrderInfoDataList,
					couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege),
					curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
			getController(ScanCodeMemberPayController.class)
					.setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {

						@Override
						public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount,
								BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {

							if (isClose) {
								// The scanned member's discount must be stored before
								// useWalletPay, because that method reads curMemberDiscount into
								// the checkout discount.
								curMemberDiscount = memberDiscount;
								useWalletPay(member, payAmount, isHybridPay, memberDiscountAmount);
								lfPayment.getTextField().setEditable(false);
							} else {
								selectOldPayModel();
							}
						}
					});
			return;
		}
		if (!cbUseMember.isSelected()) {// 勾选使用会员结账后才能使用钱包支付
			CateDialogHelper.getInstance().showToastDialog("请先勾选【此使用会员结账】", 1);
			selectOldPayModel();
			return;
		}
		// compareTo is -1 only when the balance is below the amount, so a balance exactly equal to
		// the amount is accepted.
		if (payMember.getRemainAmount().compareTo(amount) == -1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"),
					1);
			selectOldPayModel();
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayController.PANE_NAME).show();

		getController(MemberPayController.class).initMemberInfoData(payMember, amount);
		getController(MemberPayController.class).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {

			@Override
			public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {

				if (isClose) {
					useWalletPay(member, payAmount, isHybridPay, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
					lfPayment.getTextField().setEditable(false);
				} else {
					selectOldPayModel();
				}
			}
		});
	}

	private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
		// Returns silently here; no toast is shown and the pay mode is not restored.
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
			// The toast is queued on the JavaFX thread, while go2MainPane runs right away.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
				}
			});

			CateAppManager.getInstance().go2MainPane();
			return;
		}

		// Must run before the amount fields are copied below. onlinePayWithIp does not call it and
		// uses the fields as they stand.
		aboutPrice();
		OrderTradeData orderTradeData = null;
		// A partly paid checkout reuses its existing trade. The lookup includes deleted rows
		// because new trades start flagged as deleted.
		if (curPaidInfo != null) {
			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
		}
		if (orderTradeData == null) {
			orderTradeData = new OrderTradeData();
			orderTradeData.setIsDelete(CateTableData.TRUE);
		}

		orderTradeData.setMemberId(member.getId());
		// Saved before getId() is used below as the map key and as the trade id in the request.
		CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.addOrUpdateIncludeDelete(orderTradeData);

		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		// Must match the pay type set on the checkout data.
		orderTradeDetailData.setPayType("member_wallet");
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailData.setMemberId(member.getId());
		orderTradeDetailDatas.add(orderTradeDetailData);

		VoidCheckoutData checkoutData = new VoidCheckoutData();// 结账数据
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<OrderInfoData>();// 订单数据
		// A blank remark leaves any existing remark on the first order untouched. The first order
		// carries the remark and service fee for the whole checkout.
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);
		// This is a new list, but it holds the same order objects, so the remark and fee set above
		// are included.
		tempOrderInfoDatas.addAll(currOrderInfoDataList);

		checkoutData.setPayMember(payMember);
		checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
		checkoutData.setHybridPay(isHybridPay);// 是否是 混合支付
		checkoutData.setPayType("member_wallet");// 钱包支付
		checkoutData.setMemberId(member.getId());
		checkoutData.setOrderTradeData(orderTradeData);
		checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutData.setCouponType(1);
		checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));// 折扣
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount(allAmount);
		checkoutData.setDiscountPrivilege(discountPrivilege);// 当前折扣优惠  单位：￥
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));// 优惠券优惠

		// Rounding is folded into the ma-ling figure, because the checkout data has only one field
		// for both.
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));// 抹零优惠 + 四舍五入金额
		// Receives this payment's amount, not the shouldAmount field. In a hybrid payment the two
		// can differ.
		checkoutData.setShouldAmount(payAmount);// 应付金额（减去 订单优惠项及折扣） 单位：￥
		checkoutData.setAllPayAmount(allPayAmount); //总付金额
		checkoutData.setChangeAmount(changeAmount);// 找零 单位：￥
		checkoutData.setReceipt(checkboxInvoice.isSelected());// 是否打印发票
		checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());// 当前员工
		checkoutData.setPaidAmount(havePaid);

		// For a re-payment, the original trade id of the first order is passed along.
		if(chbRePay.isSelected()){
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		// Keyed by the same trade id that is sent in the request, so the stored data can be
		// matched to this trade.
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

		ActionMemberPay actionMemberPay = new ActionMemberPay();
		actionMemberPay.setMemberId(member.getId());
		actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
		actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
		actionMemberPay.setTradeId(orderTradeData.getId());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6006).setData(actionMemberPay));
		selectOldPayModel();
	}

	protected void useUnionPay(BrilezoServerWorker socketWorker, String payType, boolean isHybridPay, BigDecimal payAmount) {

		// Zero is rejected as well as negative amounts.
		if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
			CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
			selectOldPayModel();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}
		// With printer choice enabled, payment continues only once a printer is picked in the
		// dialog. Otherwise the main printer IP is used, or "" if it is not configured.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {

			CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();

			BrilezoController.getController(ChoosePrinterDeviceController.class)
					.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {

						@Override
						public void onListening(PrinterDeviceData data) {
							unionPayWithIp(socketWorker, payType, data.getIp(), isHybridPay, payAmount);
						}
					});
		} else {
			unionPayWithIp(socketWorker, payType,
					CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""),
					isHybridPay, payAmount);
		}
	}

	protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
		if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
			String message = "";
			// An unlisted payType leaves the payment name empty in the message.
			if (payType.equals("wx")) {
				message = "微信";
			} else if (payType.equals("alipay")) {
				message = "支付宝";
			} else if (payType.equals("union_online")) {
				message = "银联在线";
			}
			CateDialogHelper.getInstance().showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", message),
					1);
			selectOldPayModel();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}
		if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
			CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
			selectOldPayModel();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}

		if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {

			CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();

			BrilezoController.getController(ChoosePrinterDeviceController.class)
					.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {

						@Override
						public void onListening(PrinterDeviceData data) {

							onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
						}
					});
		} else {

			onlinePayWithIp(code, payType,
					CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""),
					isHybridPay, payAmount);
		}
	}

	/**
	 * Builds and persists the checkout data, then submits the scan-code payment. Unlike the wallet
	 * path, a member is optional, and an existing trade is not saved again.
	 */
	protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
				}
			});

			CateAppManager.getInstance().go2MainPane();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}
		OrderTradeData orderTradeData = null;
		if (curPaidInfo != null) {
			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
		}
		if (orderTradeData == null) {
			orderTradeData = new OrderTradeData();
			orderTradeData.setIsDelete(CateTableData.TRUE);
			// Only a new trade is added here, so it has its id before being used as the map key
			// below.
			CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
		}

		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType(payType);
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailDatas.add(orderTradeDetailData);

		VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();// 结账数据
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<OrderInfoData>();// 订单数据
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);// 服务费
		tempOrderInfoDatas.addAll(currOrderInfoDataList);

		checkoutDataTemp.setPayMember(payMember);
		// Without a member, the trade and the checkout data keep whatever member id they already
		// had.
		if (payMember != null) {
			orderTradeData.setMemberId(payMember.getId());
			checkoutDataTemp.setMemberId(payMember.getId());
		}
		checkoutDataTemp.setPayType(payType);
		checkoutDataTemp.setIp(ip);
		checkoutDataTemp.setHybridPay(isHybridPay);
		checkoutDataTemp.setOrderTradeData(orderTradeData);
		checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutDataTemp.setCouponType(1);
		checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));// 折扣
		checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutDataTemp.setAllAmount(allAmount);
		checkoutDataTemp.setDiscountPrivilege(discountPrivilege);// 当前折扣优惠  单位：￥
		// 优惠券优惠
		checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));

		checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount)); // 抹零优惠 + 四舍五入金额
		checkoutDataTemp.setShouldAmount(payAmount);// 应付金额（减去 订单优惠项及折扣） 单位：￥
		checkoutDataTemp.setAllPayAmount(allPayAmount); //总付金额
		checkoutDataTemp.setChangeAmount(changeAmount);// 找零 单位：￥
		checkoutDataTemp.setReceipt(checkboxInvoice.isSelected());// 是否打印发票
		checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());// 当前员工
		checkoutDataTemp.setPaidAmount(havePaid);//已付金额

		if(chbRePay.isSelected()){//补结 传 订单id
			checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

		CheckoutData checkoutData = new CheckoutData();
		checkoutData.setItSelf(checkoutDataTemp);
		// Saved to the checkout table before submitting, so the record exists when the payment
		// request goes out.
		CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);// 将结账数据保存

		CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code,
				cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(),
				currOrderInfoDataList.get(0).getId(), payType, "eatIn");
	}

}
