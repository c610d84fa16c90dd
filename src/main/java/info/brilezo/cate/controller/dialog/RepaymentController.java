/*
 * Dialog controller that lets a credit customer repay part or all of an outstanding balance by one
 * of five payment methods. initInfo supplies the customer and the remaining balance, which onSure
 * validates against. onSure builds a CreditRecordData and branches on the selected toggle's user
 * data. Cash, and union without a POS, go straight to cash(). The wx, alipay, union POS and member
 * wallet paths open other payment dialogs or hand off to the restaurant worker, and the POS paths
 * re-enter cash() from success callbacks. cash() updates the customer, prints a receipt and writes
 * the order, detail, credit and any union records.
 */
package info.brilezo.cate.controller.dialog;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.data.UnionPaidInfoData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 单位用户还款
 */
public class RepaymentController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/repayment";

	private BrilezoDialog dialog;

	@FXML
	private ToggleButton tgCash;
	@FXML
	private ToggleButton tgWx;
	@FXML
	private ToggleButton tgAli;
	@FXML
	private ToggleButton tgUnion;
	@FXML
	private ToggleButton tgMember;

	@FXML
	private Label lbPhone;
	@FXML
	private Label lbName;
	@FXML
	private Label lbRepaymentIncase;
	@FXML
	private Label lbRepaymentAllAmount;
	@FXML
	private BrilezoLabelFieldDecimal lfPayAmount;

	/**
	 * Groups the five method buttons so that one is selected at a time. Each button's user data is
	 * the pay-type key that onSure switches on and stores.
	 */
	private ToggleGroup paymentGroup;
	private CreditUserData curUserData;
	private CateDatabaseManager db;
	private CateSerializableManager cateSM;

	// 待还款总额：挂账总额 - 已还款金额
	private BigDecimal AllRepaymentAmount;
	
	/**
	 * Union payment record from a POS success callback. cash() links it to the new order when it
	 * is set, and initInfo resets it to null.
	 */
	private UnionRecordData curUnionRecordData;

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		db = CateAppManager.getInstance().getCateTableManager();
		paymentGroup = new ToggleGroup();

		tgCash.setUserData("cash");
		tgWx.setUserData("wx");
		tgAli.setUserData("alipay");
		tgUnion.setUserData("union");
		tgMember.setUserData("member_wallet");
		tgCash.setToggleGroup(paymentGroup);
		tgWx.setToggleGroup(paymentGroup);
		tgAli.setToggleGroup(paymentGroup);
		tgUnion.setToggleGroup(paymentGroup);
		tgMember.setToggleGroup(paymentGroup);
	}

	@Override
	protected void onStartRepeat() {
		// Each showing starts with an empty amount and cash preselected. The union button appears
		// only when the serialized settings enable it.
		lfPayAmount.getTextField().clear();
		tgCash.setSelected(true);
		tgUnion.setVisible(cateSM.getUnionShow());
	}

	@Override
	protected void onControl() {}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onSure() {
		// Nothing happens until initInfo has supplied a customer and the dialog is attached.
		if (curUserData == null || dialog == null) {
			return;
		}

		if (paymentGroup.getSelectedToggle() == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择支付方式", 1);
			return;
		}

		// A lone decimal point is rejected here, before it reaches the decimal conversion.
		if (lfPayAmount.getTextField().getText().trim().equals(".")) {
			CateDialogHelper.getInstance().showToastDialog("请输入大于0的还款金额", 1);
			return;
		}
		
		final BigDecimal payAmount = BrilezoUtilsBigDecimal.getBigDecimal(lfPayAmount.getTextField().getText().trim());

		if (payAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
			CateDialogHelper.getInstance().showToastDialog("请输入还款金额", 1);
			return;
		}

		// compareTo returns 1 when payAmount is larger: with 380 remaining, entering 400 is
		// refused, while 380 is accepted.
		if (payAmount.compareTo(AllRepaymentAmount) == 1) {
			CateDialogHelper.getInstance().showToastDialog("还款金额不能大于待还款金额", 2);
			return;
		}

		final CreditRecordData creditRecordData = new CreditRecordData();
		creditRecordData.setCreditUserId(curUserData.getId());
		creditRecordData.setAmount(payAmount);
		// Record type 2 is what this dialog writes for a repayment. The pay type is filled in
		// below from the selected toggle.
		creditRecordData.setRecordType(2);
		creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());

		// The user data set in onCreate, such as "wx" for the WeChat button, picks the branch
		// below and is also passed on as payType.
		String sPayType = String.valueOf(paymentGroup.getSelectedToggle().getUserData());
		creditRecordData.setPayType(sPayType);
		final String payType = sPayType;

		switch (sPayType) {
		case "cash":
			cash(payAmount, creditRecordData, payType);
			break;
		case "wx":
			dialog.close();
			// With a POS, the scan and online payment dialogs finish the flow. Otherwise the
			// credit record is stored here before the restaurant worker is asked for the WeChat
			// repayment.
			if (cateSM.isUnionPos()) { // 设定扫码支付金额及回调
				online(payAmount, creditRecordData, payType, "微信扫码支付");
			} else {
				db.getCreditRecordTable().addData(creditRecordData);
				CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(payAmount, creditRecordData);
			}
			break;
		case "alipay":
			dialog.close();
			if (cateSM.isUnionPos()) {
				online(payAmount, creditRecordData, payType, "支付宝扫码支付");
			} else {
				db.getCreditRecordTable().addData(creditRecordData);
				CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(payAmount, creditRecordData);
			}
			break;
		case "union":
			// 银联刷卡机
			if (cateSM.isRealUnionPos()) {
				boolean success = false;
				for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate")
						.getAllClients()) {
					if (socketWorker.isRunning()) {
						StaffAccountData isSlotCardStaffAccount = db.getStaffAccountTable()
								.findDataByAccount(socketWorker.getUniqueKey());
						if (isSlotCardStaffAccount != null && isSlotCardStaffAccount.getIsSlotCard() == 1) {
							cateSM.setWPSocketWorker(socketWorker);
							dialog.close();
							db.getCreditRecordTable().addData(creditRecordData);
							CateAppManager.getInstance().getRestaurantWorker().creditBackUnionPay(payAmount, creditRecordData);
							success = true;
							break;
						}
					}
				}
				if (!success) {
					CateDialogHelper.getInstance().showToastDialog("找不到银联刷卡机", 2);
				}
			} else if (cateSM.isUnionPos()) { // 快钱POS
				// An empty port setting stops here and leaves this dialog open.
				if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
					CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
					return;
				}
				dialog.close();
				CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneyPayController.PANE_NAME).show();
				// The amount is handed over after the dialog is shown. The success listener below
				// is what completes the repayment through cash().
				BrilezoController.getController(FastMoneyPayController.class).payment(payAmount);
				/**
				 * 快钱POS结果回调
				 */
				BrilezoController.getController(FastMoneyPayController.class).setFastMoneyPayListener(
						new FastMoneyPayController.FastMoneyPayListener() {

							@Override
							public void onSucceed(final String posOrderId, RespInfoData respInfoData) {
								
								// The POS order id becomes the record's result and the response
								// trace becomes its voucher. The customer's name and phone are
								// stored as JSON paid info tagged "credit".
								UnionRecordData unionRecordData = new UnionRecordData();//插入银联数据表一条数据
								unionRecordData.setPayType("union");// 支付方式
								unionRecordData.setAmount(payAmount);//支付金额
								unionRecordData.setResult(posOrderId); //流水号
								unionRecordData.setIsPay(1);//是否支付成功
								unionRecordData.setPhoneType("kuaiqian");
								unionRecordData.setFromType("pc_server"); //来源
								unionRecordData.setVoucher(respInfoData.getTrace()); //交易码
								
								UnionPaidInfoData upsid = new UnionPaidInfoData();
								upsid.setModuleKey("credit"); 
								upsid.setName(curUserData.getUsername());
								upsid.setPhone(curUserData.getCellphone());
								unionRecordData.setPaidInfo(JSON.toJSONString(upsid));
								
								CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
								// Kept so that cash() can attach the order and detail ids once
								// they exist.
								curUnionRecordData = unionRecordData;
								cash(payAmount, creditRecordData, payType);
							}
						});
			} else {
				// With no POS configured, the union choice is settled the same way as cash.
				cash(payAmount, creditRecordData, payType);
			}
			break;
		case "member_wallet":
			dialog.close();
			CateDialogHelper.getInstance().loadDialogDataUrl(WalletsPayController.PANE_NAME).show();
			BrilezoController.getController(WalletsPayController.class).show(payAmount);
			// Only when the wallet dialog confirms a member is the credit record stored and the
			// wallet repayment handed to the restaurant worker.
			BrilezoController.getController(WalletsPayController.class).setConfirmListener(new WalletsPayController.ConfirmListener() {

				@Override
				public void onConfirm(MemberInfoData member) {
					db.getCreditRecordTable().addData(creditRecordData);
					CateAppManager.getInstance().getRestaurantWorker().creditBackMemberPay(member, payAmount, creditRecordData);
				}
			});
			break;
		}
	}

	/**
	 * Completes a repayment locally: raises the customer's repaid amount, saves the customer and
	 * prints a receipt with the current staff name. It then writes the order, the paid credit
	 * record and one order detail, in that order, because the record and the detail take the
	 * order's id after the order is added.
	 */
	private void cash(BigDecimal payAmount, CreditRecordData creditRecordData, String payType) {
		// 还款
		curUserData.plusCreditBackAmount(payAmount);
		db.getCreditUserTable().update(curUserData);

		// 打印还款小票
		CateAppManager.getInstance().getCatePrinterManager().printCreditBack(curUserData,
				cateSM.getCurStaffAccountData().getRealName(), creditRecordData.getAmount(), payType);

		// 本地创建一笔订单
		OrderTradeData orderTradeData = new OrderTradeData();

		// The order is tied to the current work record and staff member, and its payable, income,
		// received and paid amounts all equal the repayment.
		orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
		orderTradeData.setUserId(cateSM.getCurStaffAccountData().getId());
		orderTradeData.setUserName(cateSM.getCurStaffAccountData().getRealName());
		orderTradeData.setModuleKey("credit");
		orderTradeData.setPayableAmount(payAmount);
		orderTradeData.setIncomeAmount(payAmount);
		orderTradeData.setReceiveAmount(payAmount);
		orderTradeData.setPaidAmount(payAmount);
		orderTradeData.setPayTypeList(payType);
		orderTradeData.setTradeStatus(1);
		orderTradeData.setPayStatus(3);
		db.getOrderTradeTable().addData(orderTradeData);

		// The id is read after the order is added, so the credit record points at the stored
		// order.
		creditRecordData.setTradeId(orderTradeData.getId());
		creditRecordData.setIsPay(CateTableData.TRUE);
		db.getCreditRecordTable().addData(creditRecordData);

		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType(payType);
		orderTradeDetailData.setCashType(1);
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailData.setModuleKey("credit");
		orderTradeDetailData.setTradeId(orderTradeData.getId());
		db.getOrderTradeDetailTable().addData(orderTradeDetailData);
		// Only POS-paid repayments carry a union record. Its trade and detail numbers are filled
		// in and saved.
		if (curUnionRecordData != null && orderTradeData != null && orderTradeDetailData != null) { //有银联记录时
			curUnionRecordData.setTradeNumber(String.valueOf(orderTradeData.getId())); //把交易码插入
			curUnionRecordData.setTradeDetailNumber(String.valueOf(orderTradeDetailData.getId())); //把明细单号插入
			db.getUnionRecordTable().update(curUnionRecordData);
		}
		
		// The main dialog is closed here as well, because the cash path and the union path without
		// a POS reach this method without closing it first.
		dialog.close();

		CateAppManager.getInstance().syncCurrentControl();
	}
	
	/**
	 * 设定扫码支付数据
	 * wx alipay
	 * 扫码结果回调
	 */
	private void online(final BigDecimal payAmount, final CreditRecordData creditRecordData, final String payType, String tips) {
		// Configures the scan dialog with the amount, the tip text, the pay type, 0L and the
		// "credit" key. A successful scan passes the code to onlinePay, and a failed one does
		// nothing.
		BrilezoController.getController(ScanCodePayController.class).setData(payAmount, tips, payType, 0L, "credit");
		BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					onlinePay(code, payType, payAmount, creditRecordData);
				}
			}
		});
	}
	
	/**
	 * 微信 支付宝 扫码支付
	 */
	private void onlinePay(final String code,final String payType, final BigDecimal payAmount, final CreditRecordData creditRecordData){
		CateDialogHelper.getInstance().loadDialogDataUrl(PosOnlinePayController.PANE_NAME).show();
		BrilezoController.getController(PosOnlinePayController.class).pay(payAmount, payType, code);
		BrilezoController.getController(PosOnlinePayController.class)
				.setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
					@Override
					public void onSucceed(String posOrderId, RespInfoData respInfoData) {
						// The shared union record map is cleared before the new record is built.
						// The record stores the actual pay type, wx or alipay, rather than union.
						cateSM.getUnionRecordHashMap().clear();
						UnionRecordData unionRecordData = new UnionRecordData();//插入银联数据表一条数据
						unionRecordData.setPayType(payType);// 支付方式
						unionRecordData.setAmount(payAmount);//支付金额
						unionRecordData.setResult(posOrderId); //流水号
						unionRecordData.setIsPay(1);//是否支付成功
						unionRecordData.setPhoneType("kuaiqian");
						unionRecordData.setFromType("pc_server"); //来源
						unionRecordData.setVoucher(respInfoData.getTrace()); //交易码
						
						UnionPaidInfoData upsid = new UnionPaidInfoData();
						upsid.setModuleKey("credit"); 
						upsid.setName(curUserData.getUsername());
						upsid.setPhone(curUserData.getCellphone());
						unionRecordData.setPaidInfo(JSON.toJSONString(upsid));
						
						CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
						curUnionRecordData = unionRecordData;
						// As in the card path, cash() then books the order and attaches this
						// record.
						cash(payAmount, creditRecordData, payType);
					}
				});
	}

	@FXML
	public void onCancel() {
		// Cancelling only closes the dialog, and no record is written.
		if (dialog != null) {
			dialog.close();
		}
	}

	public void initInfo(CreditUserData curData) {
		this.curUserData = curData;

		lbName.setText(curUserData.getUsername());
		lbPhone.setText(curUserData.getCellphone());
		lbRepaymentAllAmount.setText("￥" + BrilezoUtilsBigDecimal.bigDecimal2String_2(curUserData.getCreditPayAmount()));
		// Remaining balance is total credited minus already repaid, for example 500 - 120 = 380.
		// It is shown, prefilled as the pay amount and used as the upper bound in onSure.
		AllRepaymentAmount = curUserData.getCreditPayAmount().subtract(curUserData.getCreditBackAmount());
		lbRepaymentIncase.setText("￥" + BrilezoUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount));
		lfPayAmount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount));
		// Clearing any union record left from an earlier repayment keeps cash() from linking it to
		// this one.
		curUnionRecordData = null;
	}
}
