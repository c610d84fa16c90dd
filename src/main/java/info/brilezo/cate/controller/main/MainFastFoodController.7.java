package info.brilezo.cate.controller.main;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.PosOnlinePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

/**
 * @Description 点菜界面
 */
public class MainFastFoodController extends BrilezoController {
    public static final String   PANE_NAME      = "main/main_fast_food";
    @FXML private ListView<OrderDetailData> lvProduct;
    private CateAppManager cateApp;
    // 全局配置文件管理对象
    private CateSerializableManager cateSM;
    private CateDatabaseManager     db;
    // 传递过来的菜品信息
    private OrderInfoData           curOrderInfoData;
    // 当前使用的支付方式
    private PayModelData            curPayModelData = null;
    // 存储全部的结账选项的付款数据
    private HashMap<String, BigDecimal> paidDataMap;
    @FXML private LabelTextFieldLabelPane         lfPayment;
    // 支付会员
    private MemberInfoData payMember;
	/** 当前支付的订单信息 */
	private PaidInfoData curPaidInfo;
	@FXML private CheckBox chbRePay;
    // 全部金额（不计入优惠金额 & 实收金额）
    private BigDecimal       allAmount         = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 当前折扣
    private BigDecimal       curDiscount       = BrilezoUtilsBigDecimal.getBigDecimal("100");
    // 折扣优惠金额
    private BigDecimal       discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 代金券优惠
    private BigDecimal couponPrivilege        = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 抹零优惠金额 */
    private BigDecimal maLingPrivilege        = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 四舍五入金额
    private BigDecimal roundAmount        = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 应付金额
    private BigDecimal shouldAmount         = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 找零金额
    private BigDecimal changeAmount         = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 全部的支付金额
    private BigDecimal allPayAmount   = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 服务费用
    private BigDecimal serverAmount         = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 储值卡优惠金额
    private BigDecimal cardCouponPrivilege  = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 当前会员折扣
    private BigDecimal curMemberDiscount    = BrilezoUtilsBigDecimal.getBigDecimal("1");
    // 当前会员卡折扣
    private BigDecimal   curCardDiscount        = BrilezoUtilsBigDecimal.getBigDecimal("1");
    /** 已支付金额 */
    private BigDecimal havePaid               = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 应退金额 */
    private BigDecimal shouldRefund            = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 备注 */
    private String           remark           = "";
    @FXML private CheckBox checkBoxPay;
    @FXML private CheckBox  checkboxInvoice;

    // 扫码支付中调起快钱POS
    private void KQOnlinePay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // The POS dialog is shown and payment starts before the listener is attached. Only the
        // success callback is handled here.
        CateDialogHelper.getInstance().loadDialogDataUrl(PosOnlinePayController.PANE_NAME).show();
        BrilezoController.getController(PosOnlinePayController.class).pay(payAmount, payType, code);
        BrilezoController.getController(PosOnlinePayController.class).setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener(){
            @Override
            public void onSucceed(String result, RespInfoData respInfoData) {
                // An empty result counts as a failed or abandoned payment, and the previous pay
                // model is restored.
                if (result.isEmpty()) {
                    selectOLdPayModel();
                }
                else {
                    // The map is cleared first, so it holds at most one union record, keyed by pay
                    // type.
                    cateSM.getUnionRecordHashMap().clear();
                    UnionRecordData unionRecordData = new UnionRecordData();
                    unionRecordData.setPayType(payType);
                    unionRecordData.setAmount(payAmount);
                    unionRecordData.setResult(result);
                    unionRecordData.setIsPay(1);
                    unionRecordData.setPhoneType("kuaiqian");
                    unionRecordData.setFromType("pc_server");
                    unionRecordData.setVoucher(respInfoData.getTrace());
                    CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                    cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
                    curPayModelData.setPayAmount(payAmount);
                    // Only a positive amount stays in paidDataMap. A zero or negative amount
                    // removes that pay type's entry.
                    if (curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                    }
                    else {
                        paidDataMap.remove(curPayModelData.getPayType());
                    }
                    // Totals are recalculated before the pay model is rebuilt. A hybrid payment
                    // then adds a pay row tied to the union record; a single payment checks out at
                    // once.
                    aboutPrice();
                    initPayModel();
                    if (isHybridPay) {
                        //添加支付方式
                        addPayType(payType, payAmount, payMember, 0, unionRecordData.getId());
                    }
                    else {
                        goCheckout();
                    }
                }
            }
        });
    }

    // 扫码支付中微信或阿里支付
    protected void useWxOrAliPay(final String code, final String payType, final boolean isHybridPay, final BigDecimal payAmount) {
        // 断开连接则直接不能进行支付
        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
            // A null socket worker means the server link is down. Each rejection restores the
            // previous pay model and closes the dual-screen checkout guide.
            CateDialogHelper.getInstance().showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", payType.equals("wx")?"微信":"支付宝"), 1);
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        }
        // 应付金额为0或者为负数则不能进行扫码支付
        else if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0){
            CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        }
        // 正常流程只是选择打印机后传递到服务器
        else {
            // 选择打印机
            if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
                CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
                BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                    @Override
                    public void onListening(PrinterDeviceData data) {
                        onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                    }
                });
            }
            // 默认使用主打印机
            else {
                onlinePayWithIp(code, payType, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""), isHybridPay, payAmount);
            }
        }
    }

    // 扫码支付
    protected void onlinePayWithIp(final String code, final String payType, final String ip,
				final boolean isHybridPay, BigDecimal payAmount) {
        // The connection is checked again at submit time. This returns with nothing saved or sent.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // 发送到服务器进行扫码支付
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        // The order is treated as already settled if it is missing, or if it has a trade and is
        // not flagged for re-checkout. The checkout view must then be refreshed and the cashier is
        // sent back to the main pane. The toast goes through Platform.runLater so it runs on the
        // JavaFX application thread.
        if (currOrderInfoDataList.get(0) == null || (currOrderInfoDataList.get(0).getTradeId() != 0
			&& currOrderInfoDataList.get(0).getIsReCheckout() != CateTableData.TRUE)) {
            Platform.runLater(new Runnable() {
    			@Override
    			public void run() {
    				CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
    			}
    		});
            cateSM.setNeedRefreshCheckout(true);
    		cateApp.go2MainPane();
    		cateApp.getRestaurantWorker().dualPanelCheckoutCloseGuide();
    		return;
        }
        // A trade already paid against (looked up even if deleted) is reused. Otherwise a new
        // trade is created and flagged as deleted. It is added before use so its id can key the
        // pending checkout and be sent to the server.
        OrderTradeData orderTradeData = null;
  		if (curPaidInfo != null) {
  			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
  		}
  		if (orderTradeData == null) {
  			orderTradeData = new OrderTradeData();
  			orderTradeData.setIsDelete(CateTableData.TRUE);
  			CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
  		}
        // 支付明细
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

		VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
		// A blank remark leaves the order's existing remark untouched.
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
		checkoutDataTemp.setPayMember(payMember);
		checkoutDataTemp.setPayType(payType);
		checkoutDataTemp.setIp(ip);
		checkoutDataTemp.setHybridPay(isHybridPay);
		checkoutDataTemp.setOrderTradeData(orderTradeData);
		checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutDataTemp.setCouponType(1); // 收银台的方式
		// 存入当前的折扣结果
		checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutDataTemp.setAllAmount(allAmount);
        checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
        // The coupon total merges the voucher and stored-card coupon privileges. Rounding is
        // folded into the ma-ling privilege, so 0.30 ma-ling plus 0.20 rounding is stored as 0.50.
        checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // This records only the amount sent for this scan. In a hybrid payment it can be less than
        // the bill's shouldAmount.
        checkoutDataTemp.setShouldAmount(payAmount);
        checkoutDataTemp.setAllPayAmount(allPayAmount);
        checkoutDataTemp.setChangeAmount(changeAmount);
		checkoutDataTemp.setReceipt(checkboxInvoice.isSelected());
        checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
		checkoutDataTemp.setPaidAmount(havePaid);
		// The existing trade id is carried over only when re-checkout is ticked.
		if (chbRePay.isSelected()) {
  			checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}

		// The pending checkout is kept under the same trade id that is passed to onlinePaySubmit
		// below.
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

		CheckoutData checkoutData = new CheckoutData();
		checkoutData.setItSelf(checkoutDataTemp);
		// 保存至本地数据库
		CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);

        // 发送给服务器进行提交
        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }

	private void creditCheckout(final CreditUserData data) {
		// compareTo ignores scale, so 0 and 0.00 both match. Checkout is refused only when nothing
		// is owed, nothing is refunded and the list has no items.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
				&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
				&& lvProduct.getItems().size() == 0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
		} else {
			// 触发钱箱的出现
			if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
				CateAppManager.getInstance().getCatePrinterManager().openCashBox();
			}
			// Hybrid mode and totals are refreshed first, so the amounts read below are current.
			// The cash box opens before any payment is taken.
			isHybridPay(checkBoxPay.isSelected());
			aboutPrice();
			if (checkBoxPay.isSelected()) {
				CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
				// The prefill is the remaining balance, clamped at zero and set to two decimals.
				// For example, 58.30 − 50 = 8.30, and 40 − 50 gives 0.
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
						shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
								? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
								: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(
						new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
							@Override
							public void onConfirm(BigDecimal amount) {
								onCreditPayWithAmount(data, amount, true);
								// After an amount is confirmed, the payment field is locked.
								lfPayment.getTextField().setEditable(false);
							}
							@Override
							public void onCancel() {
								selectOLdPayModel();
							}
						});
			} else {
				// A single credit payment covers whatever is still unpaid, so 100 owed with 30
				// already paid charges 70.
				onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
			}
		}
	}

	protected void onCreditPayWithAmount(final CreditUserData data, final BigDecimal amount, boolean isHybirdPay) {
		// In a hybrid payment, credit is only added as a pay row with no union or record id. The
		// credit user is not updated on this path.
		if (isHybirdPay) {
			// 添加支付方式
			addPayType("credit", amount, payMember, 0, 0);
		} else {
			ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
			currOrderInfoDataList.add(curOrderInfoData);
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("credit");
			orderTradeDetailData.setAmount(amount);
			orderTradeDetailDatas.add(orderTradeDetailData);

			// 添加挂账信息
			data.plusCreditPayAmount(amount);
			db.getCreditUserTable().update(data);
			CreditRecordData creditRecordData = new CreditRecordData();
			creditRecordData.setCreditUserId(data.getId());
			creditRecordData.setIsPay(CateTableData.TRUE);
			creditRecordData.setAmount(amount);
			creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
			creditRecordData.setRecordType(1);

			VoidCheckoutData checkoutData = new VoidCheckoutData();
			checkoutData.setCreditRecordData(creditRecordData);
			if (remark != null && !remark.trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(remark);
			}
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);
			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setCouponType(1); // 收银台的方式
			// 存入当前的折扣结果
			checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount)
					.setScale(0, BigDecimal.ROUND_HALF_UP));
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
			checkoutData.setAllAmount(allAmount);
			checkoutData.setDiscountPrivilege(discountPrivilege);
			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
			checkoutData.setShouldAmount(amount);
			checkoutData.setReceipt(checkboxInvoice.isSelected());
			checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
			checkoutData.setPaidAmount(havePaid);
			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}

			// A negative shouldRefund means money goes back to the customer. The cashier picks a
			// refund method from this trade's existing payment rows, and the amount is shown to
			// two decimals.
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
				BrilezoController.getController(ChooseRefundMethod.class).show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			} else {
				// Without the eat_checkout permission, the verification dialog returns a
				// permission string. That string must contain eat_checkout for checkout to go
				// ahead.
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
		}
	}

	/**
	 * For a re-checkout, this collects payments the system refunds automatically. Alipay and
	 * WeChat count only when not on a union POS; member wallet and union online payments always
	 * count.
	 */
	private void member() {
		// 是否有需要自动退款的支付
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		if (curOrderInfoData.getTradeId() != 0 && (orderTradeData = CateAppManager.getInstance().getCateTableManager()
				.getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager()
					.getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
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

		// 如果是重新结帐，且有需要退款的钱的话给提示
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						nextMember();
					} else {
						selectOLdPayModel();
					}
				}
			});
		} else {
			nextMember();
		}
	}

}
