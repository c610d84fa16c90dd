package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.DailyReportControllerNew;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.checkout.OrderCheckoutNewController;
import info.brilezo.cate.controller.dialog.FastFoodMemberPayController;
import info.brilezo.cate.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.cate.controller.main.MainFastFoodController;
import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.controller.main.MainOffDutyController;
import info.brilezo.cate.controller.main.MultiShiftOffDutyController;
import info.brilezo.cate.controller.member.MemberInformationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionGetCoupons;
import info.brilezo.cate.model.data.ActionGetMemberByBarcode;
import info.brilezo.cate.model.data.ActionStatisticMember;
import info.brilezo.cate.model.data.ActionVerifyCard;
import info.brilezo.cate.model.data.MemberRechargeData;
import info.brilezo.cate.model.data.RechargeDetial;
import info.brilezo.cate.model.data.SocketDetailData;
import info.brilezo.cate.model.data.server.ActionMemberEntitiyCard;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.cate.utils.SystemTimeUtill;
import info.brilezo.frame.excetion.BrilezoExceptionHandler;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;

public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

	private static ClientMessageReader4Internet instance = null;

	private CateSerializableManager cateSM;

	private CateDatabaseManager cateTableManager;

	/**
	 * A non-empty username means relay to that terminal; an empty one means show the result on
	 * this terminal. A null username would throw NullPointerException at the isEmpty check.
	 */
	@BrilezoReadLogic(6016)
	public void queryMemberExactlyBarcode(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> socketData) {

		final ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(socketData.getData(),
				ActionGetMemberByBarcode.class);

		// 请求来自其他终端时，补充会员等级和折扣后转发给该终端
		if (!actionGetMemberByBarcode.getUsername().isEmpty()) {

			// Level and discount data are added only when a member was found; a not-found result
			// is forwarded unchanged.
			if(actionGetMemberByBarcode.getMemberData() != null) {
				MemberLevelData memberLevelData = cateTableManager.getMemberLevelTable().findDataById(actionGetMemberByBarcode.getMemberData().getMemberLevelId());
				ArrayList<MarketDiscountData> marketDiscountDatas = cateTableManager.getMarketDiscountTable().findDataListByLevelId(actionGetMemberByBarcode.getMemberData().getMemberLevelId());
				actionGetMemberByBarcode.setMemberLevelData(memberLevelData);
				actionGetMemberByBarcode.setMarketDiscountDatas(marketDiscountDatas);
			}

			// Only the first running client whose unique key equals the username receives the
			// message. If none matches, nothing is sent.
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionGetMemberByBarcode.getUsername())) {

					socketWorker.writeJsonData(new BrilezoSocketData()
							.setAction(0x087f)
							.setData(actionGetMemberByBarcode));
					return;
				}
			}
			// After a relay attempt the method always returns, even with no match, so this
			// terminal's UI is never touched for relayed lookups.
			return;
		}

		// Controller and dialog calls are posted to the JavaFX application thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// 会员数据为空
				if (actionGetMemberByBarcode.getMemberData() == null) {
					CateDialogHelper.getInstance()
							.showToastDialog(CateAppManager.getInstance().getResourceBundle()
									.getString("dialog_member_card_inexistence"), 1);

					// Each screen reacts only if its controller exists and it is the current root
					// or its dialog is showing, so several of these blocks can fire for one
					// message.
					if (BrilezoController.getController(CheckoutController.class) != null
							&& CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
						BrilezoController.getController(CheckoutController.class).queryMemberFail();
					}

					if (BrilezoController.getController(ScanCodeMemberPayController.class) != null
							&& BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
					}

					if (BrilezoController.getController(FastFoodMemberPayController.class) != null
							&& BrilezoController.getController(FastFoodMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(FastFoodMemberPayController.class).scanCodeFail();
					}

					// 快餐
					if (BrilezoController.getController(MainPaneController.class) != null && CateAppManager
							.getInstance().getRootController() instanceof MainPaneController) {

						if (BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
								&& BrilezoController.getController(MainFastFoodController.class) != null) {
							BrilezoController.getController(MainFastFoodController.class).initMemberinfo(null);
						}
					}
				} else {
					// 会员数据存在
					if (BrilezoController.getController(CheckoutController.class) != null
							&& CateAppManager.getInstance().getRootController() instanceof CheckoutController) {

						// b is false while the scan-code member pay dialog is showing; that dialog
						// then gets the member through scanCodeSucceed below.
						boolean b;

						if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController
								.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {

							b = false;
						} else {
							b = true;
						}

						BrilezoController.getController(CheckoutController.class).initMemberData(actionGetMemberByBarcode.getMemberData(), b);
					}

					if (BrilezoController.getController(ScanCodeMemberPayController.class) != null
							&& BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(ScanCodeMemberPayController.class)
								.scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
					}

					if (BrilezoController.getController(FastFoodMemberPayController.class) != null
							&& BrilezoController.getController(FastFoodMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(FastFoodMemberPayController.class)
								.scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
					}

					// 快餐
					if (BrilezoController.getController(MainPaneController.class) != null && CateAppManager
							.getInstance().getRootController() instanceof MainPaneController) {

						if (BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
								&& BrilezoController.getController(MainFastFoodController.class) != null) {
							BrilezoController.getController(MainFastFoodController.class)
									.initMemberinfo(actionGetMemberByBarcode.getMemberData());
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the message, flags the member list for refresh, pushes the data to every running
	 * client, then syncs the current control.
	 */
	@BrilezoReadLogic(6004)
	public void updateMemberInfo(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		final SocketDetailData socketDetailData = JSON.parseObject(socketData.getData(), SocketDetailData.class);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				CateDialogHelper.getInstance().showToastDialog(socketDetailData.getErrMsg(), 1);
			}
		});

		// 会员管理页面刷新会员列表
		if (BrilezoController.getController(MainMemberManageController.class) != null) {
			// The member list is not reloaded here; only the refresh flag is set, and only when
			// the member management controller exists.
			cateSM.setNeedRefreshMember(true);
		}


		// Unlike the relay handlers, this goes to every running client with no username filter.
		for (BrilezoServerWorker serverWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {

			if (serverWorker.isRunning()) {
				serverWorker.writeJsonData(new BrilezoSocketData()
						.setAction(0x0bbb)
						.setData(socketDetailData));
			}
		}

		CateAppManager.getInstance().syncCurrentControl();
	}

	/**
	 * Same relay-or-show pattern as mergeEntity; only the forwarded action code differs.
	 */
	@BrilezoReadLogic(6013)
	public void memberAddEntityCard(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		final ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),
				ActionMemberEntitiyCard.class);

		if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc0).setData(actionMemberEntitiyCard));
					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				CateDialogHelper.getInstance()
						.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);

				if (BrilezoController.getController(MemberInformationController.class) != null) {
					BrilezoController.getController(MemberInformationController.class)
							.refreshData(actionMemberEntitiyCard.getMemberData());
				}
			}
		});
	}

	/**
	 * Same relay-or-show pattern as memberAddEntityCard; only the forwarded action code differs.
	 */
	@BrilezoReadLogic(6014)
	public void mergeEntity(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		final ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),
				ActionMemberEntitiyCard.class);

		if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc1).setData(actionMemberEntitiyCard));
					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				CateDialogHelper.getInstance()
						.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);

				if (BrilezoController.getController(MemberInformationController.class) != null) {
					BrilezoController.getController(MemberInformationController.class)
							.refreshData(actionMemberEntitiyCard.getMemberData());
				}
			}
		});
	}

	/**
	 * Totals the base and gift amounts over the recharge details. Example: details with base 100
	 * and 50 and gift 10 and 0 give totals of 150 and 10 before formatting.
	 */
	@BrilezoReadLogic(6015)
	public void memberOffDuty(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		final ActionStatisticMember actionStatisticMember = JSON.parseObject(socketData.getData(),
				ActionStatisticMember.class);

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				BigDecimal rechargeTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				BigDecimal rechargeGiftTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

				// A null list leaves both totals at zero. A null amount inside a detail makes
				// BigDecimal.add throw NullPointerException.
				if (actionStatisticMember.getRechargeTotal() != null) {
					for (RechargeDetial payDetail : actionStatisticMember.getRechargeTotal()) {
						rechargeTotal = rechargeTotal.add(payDetail.getBaseCashTotal());
						rechargeGiftTotal = rechargeGiftTotal.add(payDetail.getGiftCashTotal());
					}
				}

				MemberRechargeData memberRechargeData = new MemberRechargeData();
				memberRechargeData.setRemainTotal(actionStatisticMember.getRemainAmountTotal());
				memberRechargeData.setBaseTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeTotal));
				memberRechargeData.setGiftTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeGiftTotal));
				memberRechargeData.setRechargeDetialList(actionStatisticMember.getRechargeTotal());

				// Multi-shift mode uses its own off-duty screen. Otherwise off-duty flag 1 feeds
				// the off-duty screen, 0 feeds the daily report, and any other value drops the
				// data.
				if (cateSM.isMultiShif()) {
					if (BrilezoController.getController(MultiShiftOffDutyController.class) != null) {
						BrilezoController.getController(MultiShiftOffDutyController.class)
								.initMemberRechargeData(memberRechargeData);
					}
				} else {
					if (CateSerializableManager.getInstance().getOffDutyFlag() == 1
							&& BrilezoController.getController(MainOffDutyController.class) != null) {
						BrilezoController.getController(MainOffDutyController.class)
								.intMemberRechargeData(memberRechargeData);
					} else if (CateSerializableManager.getInstance().getOffDutyFlag() == 0
							&& BrilezoController.getController(DailyReportControllerNew.class) != null) {
						BrilezoController.getController(DailyReportControllerNew.class)
								.intMemberRechargeData(memberRechargeData);
					}
				}

			}
		});
	}

	/**
	 * Card lookup result, relayed to the named terminal or shown here.
	 */
	@BrilezoReadLogic(6011)
	public void getCardInfo(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		final ActionGetCoupons actionGetCoupons = JSON.parseObject(socketData.getData(), ActionGetCoupons.class);

		if (!actionGetCoupons.getUsername().isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionGetCoupons.getUsername())) {

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc4).setData(actionGetCoupons));
					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				if (actionGetCoupons.getErrCode() == 0) {

					if (actionGetCoupons.getCouponData() != null) {
						// While a checkout refresh is pending, found card data is ignored and
						// nothing is shown.
						if (!cateSM.isNeedRefreshCheckout()) {

							if (BrilezoController.getController(OrderCheckoutNewController.class) != null
									&& CateAppManager.getInstance()
											.getRootController() instanceof OrderCheckoutNewController) {
								BrilezoController.getController(OrderCheckoutNewController.class).initCardInfo(
										actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
							}

							if (BrilezoController.getController(CheckoutController.class) != null
									&& CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
								BrilezoController.getController(CheckoutController.class).initCardInfo(
										actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
							}

							// 快餐
							if (BrilezoController.getController(MainPaneController.class) != null && CateAppManager
									.getInstance().getRootController() instanceof MainPaneController) {

								if (BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
										&& BrilezoController.getController(MainFastFoodController.class) != null) {
									BrilezoController.getController(MainFastFoodController.class).initCardInfo(
											actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
								}
							}

						}
					} else {
						// Shown only when the lookup succeeded but returned no coupon data.
						CateDialogHelper.getInstance().showToastDialog("没有找到卡券信息", 1);
					}
				} else {
					// A non-zero error code is shown as "code:message".
					CateDialogHelper.getInstance().showToastDialog(
							String.format("%s:%s", actionGetCoupons.getErrCode(), actionGetCoupons.getErrMsg()),
							2);
				}

			}
		});
	}

	@BrilezoReadLogic(6012)
	public void verifyCard(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		String username = null;
		// The username is read from the raw JSON object, so a missing field yields null rather
		// than throwing; null or empty means the result is for this terminal.
		if (JSON.parseObject(socketData.getData()).get("username") != null) {
			username = JSON.parseObject(socketData.getData()).get("username").toString();
		}
		final SocketDetailData socketDetailData = JSON.parseObject(socketData.getData(), SocketDetailData.class);

		if (username != null && !username.isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(username)) {

					// Only the error message is relayed, wrapped in a new ActionVerifyCard.
					ActionVerifyCard actionVerifyCard = new ActionVerifyCard();
					actionVerifyCard.setMessage(socketDetailData.getErrMsg());

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc5).setData(actionVerifyCard));

					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				CateDialogHelper.getInstance()
						.showToastDialog(socketDetailData.getErrMsg(), 1);
			}
		});
	}

	/**
	 * Sets the local clock from a server timestamp given in seconds.
	 */
	@BrilezoReadLogic(13)
	public void getServerTimestamp(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData){

		String timestampStr = "";
		if (JSON.parseObject(socketData.getData()).get("timestamp") != null) {
			timestampStr = JSON.parseObject(socketData.getData()).get("timestamp").toString().trim();
		}
		// A missing or blank timestamp leaves the clock unchanged. Non-numeric text makes
		// Long.valueOf throw NumberFormatException.
		if(timestampStr.isEmpty()){
			return ;
		}

		// 秒转毫秒，过小的时间戳视为无效
		long timestamp = Long.valueOf(timestampStr) * 1000;
		// Example: 1600000000 seconds becomes 1600000000000 ms and is applied; any value at or
		// below 1500000000 seconds is ignored.
		if(timestamp > 1500000000000L){
			SystemTimeUtill.setTime(timestamp);
		}
	}
	@BrilezoReadLogic(7001)
	public void checkoutUpdate(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {
	}
	public static ClientMessageReader4Internet getInstance() {

		return instance;
	}

	@Override
	protected void doWithActionException(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData, Exception e) {
	}

	@Override
	protected void doWithJsonException(BrilezoClientWorker fastSocketWorker, String jsonMessage) {

		BrilezoExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new Exception("json ge shi budui"));
	}

	@Override
	protected void doWithCoreException(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData, Exception e) {

		BrilezoExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), e);
	}

	private PreventRepeatAction isRepeatAction(BrilezoSocketData<String> socketData, int action) {
		PreventRepeatAction model = cateTableManager.getPreventRepeatActionTable()
				.isExistFromServer(socketData.getUuid(), action);
		return model;
	}

	/**
	 * Stores the message UUID, action and JSON so isRepeatAction can later find the same UUID and
	 * action pair.
	 */
	private void addPreventRepeatAction(BrilezoSocketData<String> socketData, int action, String json) {
		PreventRepeatAction preventRepeatAction = new PreventRepeatAction();
		preventRepeatAction.setUuid(socketData.getUuid());
		preventRepeatAction.setJson(json);
		preventRepeatAction.setActionType(action);

		cateTableManager.getPreventRepeatActionTable().addData(preventRepeatAction);
	}
}
