/*
 * Runs a member-wallet payment dialog. A scanner event filter collects each scan and sends it one
 * of two ways: a numeric barcode goes straight to the server, and any other text is checked here
 * as a signed QR string before a member query is sent. While the verify dialog is open, a Timer
 * closes it if no answer comes within 30 seconds. The answer arrives through scanCodeSucceed or
 * scanCodeFail. On success, the order totals and member discounts are recalculated into payAmount,
 * the cashier may be asked to confirm, and the result goes to the registered ScanMemberPayLintener
 * before the dialog closes. initMemberInfoData and setScanMemberPaySuccessLintener must be called
 * before any scan.
 */
package info.brilezo.cate.controller.dialog;

import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static java.math.BigDecimal.ROUND_HALF_UP;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.ActionGetMemberByBarcode;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

/**
 * 会员扫码支付
 *
 */
public class ScanCodeMemberPayController extends BrilezoDialogController{

	/**
	 * Pane path for this dialog, in the same form as the PANE_NAME of the other dialog controllers
	 * that are opened with loadDialogDataUrl.
	 */
	public static String PANE_NAME = "dialog/scan_code_member_pay";
	private BrilezoDialog dialog;
	/**
	 * Last scanned text. It is reset to empty each time the dialog is shown, and again after a QR
	 * check or a Chinese-input warning.
	 */
	private String barCode = null;
	private ScanMemberPayLintener listener;
	/**
	 * When true, checkout keeps the caller's payAmount and can only lower it to the price-managed
	 * total, instead of recalculating it from the order details.
	 */
	private boolean isHybridPay = false;
	/**
	 * Shared by the barcode path and the QR path. Each new request cancels the previous timer
	 * before it schedules its own, so only one timeout is ever pending.
	 */
	private Timer verifyTimer;
	private String moduleKey = "";
	private ArrayList<OrderInfoData> orderInfoDatas;
	/**
	 * Amount due. initMemberInfoData sets it, checkout may overwrite it, and goCheckout checks it
	 * against the balance and passes it to the listener.
	 */
	private BigDecimal payAmount = BIG_DECIMAL_ZERO;
	/**
	 * Discount from other sources, subtracted from the recalculated order total in checkout.
	 */
	private BigDecimal otherPrivilege = BIG_DECIMAL_ZERO;
	/**
	 * Percentage the order is already discounted to, where 100 means no discount. Checkout divides
	 * it by 100 to get a rate.
	 */
	private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	@FXML
	private Label lbAmount;
	
	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	protected void onStartRepeat() {
		// The filter is added again on every show because every close path removes it, so scans
		// never reach a closed dialog.
		barCode = "";
		dialog.addEventFilter(InputEvent.ANY, eventHandler);
	}
	
	/**
	 * Stores the order context that scanCodeSucceed and checkout read later, and shows the amount
	 * due rounded to two decimals. orderInfoDatas must hold at least one order, since its first
	 * element is read without a check.
	 */
	public void initMemberInfoData(BigDecimal payAmount,boolean isHybridPay,String moduleKey,
			ArrayList<OrderInfoData> orderInfoDatas,BigDecimal discountPrivilege,BigDecimal discount){
		this.payAmount = payAmount;
		this.isHybridPay = isHybridPay;
		this.moduleKey =moduleKey;
		this.orderInfoDatas = orderInfoDatas;
		this.otherPrivilege = discountPrivilege;
		this.discount = discount;
		lbAmount.setText(String.format("应付金额：￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)));
	}
	
	/**
	 * 扫码事件
	 */
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {
		@Override
		public void isEnd(String arg0) {
			// Blank or whitespace-only input is ignored, so the barcode check below never sees an
			// empty string.
			if(!arg0.trim().isEmpty()){
				barCode = arg0;
				scan();
			}
			
		}
	};
	
	/**
	 * 时间控制
	 */
	private long currentTime = 0;
	private void scan(){

		// Debounce: currentTime moves only when a scan is accepted. With scans at 0 ms, 1500 ms
		// and 2500 ms, the second only shows a toast and the third is processed.
		if (System.currentTimeMillis() - currentTime > 2000) {
			currentTime = System.currentTimeMillis();
			// The warning and the buffer reset run on the FX thread. No request is sent for this
			// scan, but it still counts for the 2000 ms debounce.
			if (isContainChinese(barCode)) {
				Platform.runLater(new Runnable() {
					public void run() {
						CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
						barCode = "";
					}
				});
				return;
			}
			// Digits only means a barcode for server-side lookup. Anything else is treated as a QR
			// string and checked locally.
			if(barCode.matches("[0-9]*")){
				barCodePay(barCode);
			}else{
				checkMemberScanPay(barCode);
			}
		}else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}
	
	/**
	 * 判断是否包含中文
	 * @param str
	 * @return
	 */
	private boolean isContainChinese(String str) {
		// Matches any character in the basic CJK unified ideograph range. One match is enough.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 条形码接口调用
	 * 发送会员验证
	 */
	private void barCodePay(String barCode){
		// 显示确认提示框
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayVerifyController.PANE_NAME).show();
		// The verify dialog is opened first, because both the timeout and scanCodeSucceed decide
		// what to do by checking whether it is showing.
		ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
		actionGetMemberByBarcode.setBarcode(barCode);
		// If the client has no worker, nothing is sent. The verify dialog stays open until the
		// timeout closes it.
		if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
					new BrilezoSocketData().setAction(6016).setData(actionGetMemberByBarcode));
		}
		if (verifyTimer != null) {
			verifyTimer.cancel();
		}
		verifyTimer = new Timer();
		// First run is after 30000 ms, then every 1000 ms until cancelled. The task only acts
		// while the verify dialog is showing, and then cancels the timer itself.
		verifyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so all dialog work is moved onto the
				// FX thread.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						if (BrilezoController.getController(MemberPayVerifyController.class) != null
								&& BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog()
										.isShowing()) {
							CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
							BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
							if (verifyTimer != null) {
								verifyTimer.cancel();
							}
						}
					}
				});
			}
		}, 30000, 1000);
	}
	
	/**
	 * 验证
	 */
	private void checkMemberScanPay(String code){
		// An empty message means the QR string passed every check in codeIsPass.
		String errMsg = codeIsPass(code);
		if (errMsg.isEmpty()) {
			// 是由系统生成的二维码，验证通过后，进入下一步
			String[] split = code.split("&");
			// codeIsPass has already ensured three parts that each contain '='. The text after the
			// first '=' is the member id, so "k=123&t=…&s=…" gives "123".
			String mId = split[0];
			mId = mId.substring(mId.indexOf("=") + 1, mId.length());
			try{
				long memberId = Long.valueOf(mId);
				// 显示确认提示框
				CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayVerifyController.PANE_NAME).show();
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				// Parsing and then converting back to a String normalizes the id: "+0012" is sent
				// as "12".
				actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));
				if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
					BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
							new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
				}
				if (verifyTimer != null) {
					verifyTimer.cancel();
				}
				verifyTimer = new Timer();
				// Same 30-second timeout as the barcode path, and it replaces any timer still
				// pending.
				verifyTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								if (BrilezoController.getController(MemberPayVerifyController.class) != null
										&& BrilezoController.getController(MemberPayVerifyController.class)
												.getBrilezoDialog().isShowing()) {
									CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
									BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog()
											.close();
									if (verifyTimer != null) {
										verifyTimer.cancel();
									}
								}
							}
						});
					}
				}, 30000, 1000);
			}catch (NumberFormatException e) {
				CateDialogHelper.getInstance().showToastDialog("二维码无效，请重扫！",2);
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog(errMsg,2);
		}
		// The buffer is cleared whether the QR string was accepted or rejected, so the next scan
		// starts fresh.
		barCode =
				"";
	}
	
	/**
	 * 判断二维码是否有效
	 * @param code
	 * @return
	 */
	private String codeIsPass(String code) {
		// A valid code has exactly three '&'-separated parts. Each must have '=' followed by a
		// non-empty value. Any other shape returns the same invalid-code message.
		String[] split = code.split("&");
		if (split == null || split.length != 3) {
			return "无效的二维码，请重扫！";
		}
		String mId = "";
		String cTime = "";
		String md5 = "";
		mId = split[0];
		cTime = split[1];
		md5 = split[2];
		if (!(mId.contains("=") && cTime.contains("=") && md5.contains("="))) {
			return "无效的二维码，请重扫！";
		}
		// indexOf("=") + 1 < length means at least one character follows the first '='. For "k="
		// this is 2 < 2, which is false.
		if (mId.length() > mId.indexOf("=") + 1 && cTime.length() > cTime.indexOf("=") + 1
				&& md5.length() > md5.indexOf("=") + 1) {
			mId = mId.substring(mId.indexOf("=") + 1, mId.length());
			cTime = cTime.substring(cTime.indexOf("=") + 1, cTime.length());
			md5 = md5.substring(md5.indexOf("=") + 1, md5.length());
			// The checksum is the MD5 of the member id, then the time value, then a fixed suffix.
			// It must equal the third value exactly; equals is case-sensitive.
			if (md5.equals(BrilezoUtilsMD5.getMD5Code(mId + cTime + "mxwl"))) {
				try {
					// The time value is in seconds and is multiplied by 1000 to get milliseconds.
					// With cTime=1000 and now=1,400,000 ms, the age is 400,000 > 300,000 and the
					// code is rejected. A future timestamp gives a negative age and passes.
					long timeStamp = Long.valueOf(cTime);
					if (System.currentTimeMillis() - timeStamp * 1000 > 300000) {
						return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
					}
				} catch (NumberFormatException e) {
					return "无效的二维码，请重扫！";
				}
				return "";
			} else {
				return "无效的二维码，请重扫！";
			}
		} else {
			return "无效的二维码，请重扫！";
		}
	}
	
	/**
	 * 扫描成功提示方法
	 * @param memberInfoData
	 */
	public void scanCodeSucceed(MemberInfoData memberInfoData){
		// Called when the member lookup succeeds. It closes the verify dialog and stops the
		// timeout before starting the payment steps.
		if (BrilezoController.getController(MemberPayVerifyController.class) != null
				&& BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog()
						.isShowing()) {
			BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
		}
		if (verifyTimer != null) {
			verifyTimer.cancel();
		}
		// If the first order is already checked out, the dialog closes without calling the
		// listener.
		if(CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(orderInfoDatas.get(0))){
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			return;
		}
		// Per the existing comment, status 3 means the card is reported lost. The listener gets
		// the all-null cancel callback.
		if (memberInfoData.getCardStatus() == 3) {
			// 挂失状态，提示后直接到退出
			CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还",1);
			if (listener != null) {
				listener.onScanSucceedListener(null, null, null, null, false);
			}
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			return;
		}
		// checkProductPrivilege returns the details whose rule-adjusted price is higher than the
		// original price. If there are any, checkout waits for the cashier's answer in the price
		// warning dialog.
		ArrayList<OrderDetailData> needToAlertDetails = CateAppManager.getInstance().getRestaurantWorker()
				.checkProductPrivilege(orderInfoDatas,orderInfoDatas.get(0).getTableId(), memberInfoData, true, true);
		if(needToAlertDetails.size()>0){
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("以下商品由于价格规则设定后高于商品原价，是否继续修改？");
			for (OrderDetailData orderDetailData : needToAlertDetails) {
				String defaultPrice = orderDetailData.getDefaultPrice();
				if(defaultPrice!=null && !defaultPrice.isEmpty()){
					@SuppressWarnings("unchecked")
					HashMap<String, String> hashMap = (HashMap<String, String>) JSON.parseObject(defaultPrice, HashMap.class);
					if(hashMap!=null){
						stringBuilder.append(String.format("\n%s，原价：￥%s，价格规则设定后价格：￥%s", orderDetailData.getProductName(),
								hashMap.get("trueAmount"), hashMap.get("modifiedTruePrice")));
					}
				}
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductPriceWarnController.PANE_NAME).show();
			BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnInfo(stringBuilder.toString());
			BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnCancelListener(new ProductPriceWarnController.ProductPriceWarnCancelListener() {
				@Override
				public void onListening(boolean isConfirm) {
					// Declining restores each flagged detail's price and re-saves each order's
					// totals on a cached background thread. Checkout runs after either answer and
					// does not wait for that save.
					if(!isConfirm){
						for (OrderDetailData orderDetailData : needToAlertDetails) {
							CateAppManager.getInstance().getRestaurantWorker().restoreNotHasProductPrivilege(orderDetailData, true);
						}
						BrilezoThreadManager.getInstance().executeCached(()->{
							//保存商品信息
							for(OrderInfoData orderInfoData:orderInfoDatas){
								// Orders with no details are skipped, so their stored totals stay
								// as they were.
								if(orderInfoData.getOrderDetailDatas().size()>0){
									orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
									orderInfoData.setProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(orderInfoData.getOrderDetailDatas()));
									orderInfoData.setProductCouponAmount(OrderInfoData.getAllCouponAmount(orderInfoData.getOrderDetailDatas()));
									orderInfoData.setProductDiscountAmount(OrderInfoData.getAllDiscountAmount(orderInfoData.getOrderDetailDatas()));
									CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
								}
							}
						});
					}
					//结账
					checkout(memberInfoData);
				}
			});
			return;
		}
		//结账
		checkout(memberInfoData);
	}
	
	private void checkout(MemberInfoData memberInfoData){
		// Not a hybrid payment: the amount due is recalculated from every order's details, and any
		// amount set by initMemberInfoData is discarded.
		if (!isHybridPay) {
			CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
			BigDecimal orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
			BigDecimal allAmount = BIG_DECIMAL_ZERO;
			for (OrderInfoData orderInfoData : orderInfoDatas) {
				if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
					orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
					orderDiscountBaseAmount = orderDiscountBaseAmount
							.add(orderInfoData.getOrderDiscountBaseAmount());
					allAmount = allAmount.add(OrderInfoData
							.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
				}
			}
			// Details total − otherPrivilege + the first order's freight, booking amount and
			// lowest difference. Dividing by 1 at scale 2 rounds half-up; for example, 100 − 5 + 0
			// + 10 + 0 gives 105.00.
			payAmount = allAmount.subtract(otherPrivilege).add(orderInfoDatas.get(0).getFreight())
					.add(orderInfoDatas.get(0).getBookingAmount()).add(orderInfoDatas.get(0).getLowestDifference())
					.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"),2,ROUND_HALF_UP);
			
			// 使用会员等级查找折扣策略
			BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;
			BigDecimal serverAmount = BIG_DECIMAL_ZERO;
			// Looks up a market discount for the member's level, the module key and the
			// "member_wallet" channel, using the summed discount base of all orders.
			MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker()
					.findUsefulMarketDiscount(orderDiscountBaseAmount, memberInfoData.getMemberLevelId(), moduleKey, "member_wallet",
							orderDeitalList);
			final BigDecimal memberDiscountAmount;
			// A market discount is used only if it exists and its real discount amount is above
			// zero. Otherwise the ordinary path below runs.
			if (marketDiscountData != null && marketDiscountData.getRealDiscountAmount().compareTo(BIG_DECIMAL_ZERO) == 1) {
				memberDiscountAmount = marketDiscountData.getRealDiscountAmount();
				// The two rates are multiplied. With discount 90 and market rate 0.8, allDiscount
				// is 72/100 = 0.72, and a base of 200 gives a privilege of 200 × 0.28 = 56.00.
				BigDecimal allDiscount = discount.multiply(marketDiscountData.getDiscount())
						.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"));
				discountPrivilege = orderDiscountBaseAmount
						.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2,
								ROUND_HALF_UP);
				// The service amount is recalculated with the new privilege. It is added back to
				// payAmount while the privilege is subtracted.
				serverAmount = OrderInfoData.getRealServerAmount(allAmount,
						OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);

				// 重新计算应付金额
				payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);

				// 弹框提示
				CateDialogHelper.getInstance().showConfirmDialog(
						String.format("该会员享受%s折优惠，应付金额为%s元，是否继续支付？",
								BrilezoUtilsBigDecimal
										.bigDecimal2String_1(marketDiscountData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10"))),
								BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)),
						new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								// OK continues to goCheckout with the market amount and rate. Any
								// other button sends the all-null cancel callback and closes the
								// dialog.
								if (t == ButtonType.OK) {
									goCheckout(memberInfoData,memberDiscountAmount,marketDiscountData.getDiscount());
								}else{
									if (listener != null) {
										listener.onScanSucceedListener(null, null, null, null, false);
									}
									dialog.removeEventFilter(InputEvent.ANY, eventHandler);
									dialog.close();
									if (verifyTimer == null) {
										return;
									}
									verifyTimer.cancel();
								}
							}
						});
				return;
			}else{
				// 走普通会员流程
				BigDecimal allDiscount = discount.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"));
				discountPrivilege = orderDiscountBaseAmount
						.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2,
								ROUND_HALF_UP);
				serverAmount = OrderInfoData.getRealServerAmount(allAmount,
						OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
				// 重新计算应付金额
				payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
				// An amount of zero with a rate of 1 tells the listener that no market discount
				// was applied.
				goCheckout(memberInfoData,BIG_DECIMAL_ZERO,BrilezoUtilsBigDecimal.getBigDecimal("1"));
			}
		}else{
			//先判断是否设置了商品价格管理
			if(CateAppManager.getInstance().getCateTableManager().getProductPriceTable().getAllDataListNotDelete().size()>0){
				CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
				BigDecimal orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
				BigDecimal allAmount = BIG_DECIMAL_ZERO;
				for (OrderInfoData orderInfoData : orderInfoDatas) {
					if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
						orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
						orderDiscountBaseAmount = orderDiscountBaseAmount
								.add(orderInfoData.getOrderDiscountBaseAmount());
						allAmount = allAmount.add(OrderInfoData
								.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
					}
				}
				BigDecimal allPayAmount = BIG_DECIMAL_ZERO;
				allPayAmount = allAmount.subtract(otherPrivilege).add(orderInfoDatas.get(0).getFreight())
						.add(orderInfoDatas.get(0).getBookingAmount()).add(orderInfoDatas.get(0).getLowestDifference())
						.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"),2,ROUND_HALF_UP);
				
				BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;
				BigDecimal serverAmount = BIG_DECIMAL_ZERO;
				// 走普通会员流程
				BigDecimal allDiscount = discount.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"));
				discountPrivilege = orderDiscountBaseAmount
						.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2,
								ROUND_HALF_UP);
				serverAmount = OrderInfoData.getRealServerAmount(allAmount,
						OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
				// 重新计算应付金额
				allPayAmount = allPayAmount.add(serverAmount).subtract(discountPrivilege);
				
				// Only a lower recalculated total replaces payAmount and needs confirmation. With
				// payAmount 120 and allPayAmount 105, the prompt shows 105. If allPayAmount were
				// 130, 120 is charged without a prompt.
				if(allPayAmount.compareTo(payAmount)==-1){
					payAmount = allPayAmount;
					//弹框提示
					CateDialogHelper.getInstance().showConfirmDialog(
							String.format("由于设置了商品价格管理，应付金额最高为%s元，是否继续支付？",
									BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)),
							new Consumer<ButtonType>() {
								@Override
								public void accept(ButtonType t) {
									if (t == ButtonType.OK) {
										goCheckout(memberInfoData,BIG_DECIMAL_ZERO,BrilezoUtilsBigDecimal.getBigDecimal("1"));
									}else{
										if (listener != null) {
											listener.onScanSucceedListener(null, null, null, null, false);
										}
										dialog.removeEventFilter(InputEvent.ANY, eventHandler);
										dialog.close();
										if (verifyTimer == null) {
											return;
										}
										verifyTimer.cancel();
									}
								}
							});
					return;
				}else{
					goCheckout(memberInfoData,BIG_DECIMAL_ZERO,BrilezoUtilsBigDecimal.getBigDecimal("1"));
				}
			}else{
				goCheckout(memberInfoData,BIG_DECIMAL_ZERO,BrilezoUtilsBigDecimal.getBigDecimal("1"));
			}
		}
	}
	
	/**
	 * compareTo returns -1 only when the balance is strictly lower, so a balance equal to
	 * payAmount is enough to pay.
	 */
	private void goCheckout(MemberInfoData memberInfoData,BigDecimal memberDiscountAmount,BigDecimal memberDiscount){
		// 判断金额是否足够
		if (memberInfoData.getRemainAmount().compareTo(payAmount) == -1) {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance()
					.getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
			// On insufficient funds the listener still receives the member and amount, but with
			// isCheckout false.
			listener.onScanSucceedListener(memberInfoData, payAmount,memberDiscountAmount,memberDiscount, false);
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			return;
		}
		listener.onScanSucceedListener(memberInfoData, payAmount,memberDiscountAmount,memberDiscount, true);
		dialog.removeEventFilter(InputEvent.ANY, eventHandler);
		dialog.close();
	}
	
	/**
	 * Called when the member lookup fails. Only the verify dialog closes, so the cashier can scan
	 * again in this dialog.
	 */
	public void scanCodeFail(){
		if (BrilezoController.getController(MemberPayVerifyController.class) != null
				&& BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog()
						.isShowing()) {
			CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
			BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
		}
		if (verifyTimer == null) {
			return;
		}
		verifyTimer.cancel();
	}

	/**
	 * An all-null call with false means the payment was abandoned. A member with false means the
	 * balance was too low. true means the payment can go ahead.
	 */
	public interface ScanMemberPayLintener {
		public void onScanSucceedListener(MemberInfoData memberInfoData, BigDecimal payAmount,BigDecimal MemberDiscountAmount,
				BigDecimal MemberDiscount,boolean isCheckout);
	}

	/**
	 * 取消
	 */
	@FXML
	public void onCancel() {
		// Does nothing until setBrilezoDialog has supplied a dialog. Otherwise it reports the
		// cancellation before closing.
		if (dialog != null) {
			if (listener != null) {
				listener.onScanSucceedListener(null, null, null, null, false);
			}
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			if (verifyTimer == null) {
				return;
			}
			verifyTimer.cancel();
		}
	}

	/**
	 * Must be set before any scan, because goCheckout calls the listener without a null check.
	 */
	public void setScanMemberPaySuccessLintener(ScanMemberPayLintener lintener) {
		this.listener = lintener;
	}

}
