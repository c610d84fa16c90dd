package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.weifrom.print.BrilezoPrintManager;
import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.main.child.OrderDetailController;
import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionCreateWxTrade;
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;
import info.brilezo.cate.model.data.ActionMessageLogin;
import info.brilezo.cate.model.data.OrderLockTime;
import info.brilezo.cate.model.data.SyncData;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterSwitchData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMakeData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;

/**
 * Each handler below is dispatched by its BrilezoReadLogic action code. It parses the JSON payload,
 * writes the rows to local tables, and finishes by calling end with the payload's record id.
 * Handlers that check for a null sync list still reach end when the list is null.
 */
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

	private CateDatabaseManager cateTableManager;
	private CateSerializableManager cateSM;

	// 根据餐桌所在楼层绑定的打印机取得打印机IP，找不到时返回空串
	private String checkPrintIp(SubbranchTableData downTableData) {
		// Returns an empty string when the table is null, when the table or its floor is missing
		// from the cached maps, when the floor has device id 0, or when no printer row exists for
		// that id.
		String ip = "";
		if (downTableData != null) {
			// Reads the in-memory maps, so the result reflects the last createSubbranchTableDatas
			// and createSubbranchFloorDatas rebuild.
			SubbranchTableData checkTable = (SubbranchTableData) cateSM.getSubbranchTableDataMap()
					.get(downTableData.getId());
			if (checkTable != null) {
				SubbranchFloorData floor = (SubbranchFloorData) cateSM.getSubbranchFloorDataMap()
						.get(checkTable.getFloorId());
				if (floor != null && floor.getDeviceId() != 0L) {
					PrinterDeviceData printer = cateTableManager.getPrinterDeviceTable()
							.findDataById(floor.getDeviceId());
					if (printer != null) {
						ip = printer.getIp();
					}
				}
			}
		}
		return ip;
	}

	// 同步订单锁定状态
	@BrilezoReadLogic(4002)
	public void syncLockOrder(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		ActionCreateWxTrade actionCreateWxTrade = JSONObject.parseObject(data.getData(), ActionCreateWxTrade.class);

		ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas = actionCreateWxTrade.getSyncList();

		if (wxTradeSyncDatas != null) {
			for (ActionCreateWxTradeSyncData actionCreateWxTradeSyncData : wxTradeSyncDatas) {
				if (actionCreateWxTradeSyncData != null) {
					// The lock time is the local time at receipt, not a value from the payload.
					// Entries are keyed by order id, so a repeated id overwrites the earlier entry
					// with the later time.
					OrderLockTime orderLockTime = new OrderLockTime();
					orderLockTime.setOrderId(actionCreateWxTradeSyncData.getOrderId());
					orderLockTime.setLockTime(BrilezoUtilsDateTime.getCurrentTimestamp());
					cateSM.getOrderLockTime().put(actionCreateWxTradeSyncData.getOrderId(), orderLockTime);
				}
			}
			// UI work is queued to the FX thread. Each controller is told about the locks only
			// when it is the current root controller.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					if (BrilezoController.getController(OrderEatFirstController.class) != null) {
						if (CateAppManager.getInstance().getRootController() instanceof OrderEatFirstController) {
							BrilezoController.getController(OrderEatFirstController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}

					if (BrilezoController
							.getController(OrderEatFirstLargePaneController.class) != null) {
						if (CateAppManager.getInstance()
								.getRootController() instanceof OrderEatFirstLargePaneController) {
							BrilezoController.getController(OrderEatFirstLargePaneController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}

					if (BrilezoController.getController(CheckoutController.class) != null) {
						if (CateAppManager.getInstance()
								.getRootController() instanceof CheckoutController) {
							BrilezoController.getController(CheckoutController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}

					if (BrilezoController.getController(OrderDetailController.class) != null) {
						if (CateAppManager.getInstance()
								.getRootController() instanceof OrderDetailController) {
							BrilezoController.getController(OrderDetailController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}
				}
			});

			// This runs right after queuing the UI update, so it may run before the UI update
			// does.
			CateAppManager.getInstance().getRestaurantWorker().syncOrderLock(wxTradeSyncDatas);
		}

		end(fastSocketWorker, data, actionCreateWxTrade.getRecordId());
	}

	// 获取菜品信息
	@BrilezoReadLogic(4003)
	public void syncProduct(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// An empty Feature array means the parse uses no features beyond fastjson's defaults.
		final SyncData<ProductData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductData>>() {}, new Feature[0]);
		for (ProductData syncDataTemp : syncData.getSyncList()) {
			ProductData checkData = cateTableManager.getProductTable().findDataById(syncDataTemp.getId());
			if (checkData != null) {
				// Bump the video version only when the stored URL differs from the incoming one.
				// For example, stored version 3 with a changed URL saves the incoming row as
				// version 4. With an equal URL the row keeps whatever version it arrived with.
				if (!checkData.getProductVideoUrl().equals(syncDataTemp.getProductVideoUrl())) {
					syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
				}
			}
			cateTableManager.getProductTable().initOrUpdate(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取菜谱信息
	@BrilezoReadLogic(4008)
	public void syncCategory(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<ProductCategoryData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductCategoryData>>() {}, new Feature[0]);
		for (ProductCategoryData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getProductCategoryTable().initOrUpdate(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取做法信息
	@BrilezoReadLogic(4009)
	public void syncProductMake(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<ProductMakeData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductMakeData>>() {}, new Feature[0]);
		for (ProductMakeData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getProductMakeTable().initOrUpdate(syncDataTemp);
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取常用做法信息
	@BrilezoReadLogic(4011)
	public void syncProductMethod(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<ProductMethodData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductMethodData>>() {}, new Feature[0]);
		for (ProductMethodData syncDataTemp : syncData.getSyncList()) {
			// Rows without a choose list are skipped. Any previously stored row with that id stays
			// as it was.
			if (syncDataTemp.getChooseList() != null) {
				cateTableManager.getProductMethodTable().initOrUpdate(syncDataTemp);
			}
		}
		// The in-memory method data is rebuilt only after every row is written, so it sees the
		// whole batch.
		cateSM.createProductMethodDatas();
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取打印机设备信息
	@BrilezoReadLogic(4012)
	public void syncPrintDevice(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<PrinterDeviceData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PrinterDeviceData>>() {}, new Feature[0]);
		for (PrinterDeviceData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getPrinterDeviceTable().initOrUpdate(syncDataTemp);
		}
		// The print manager is restarted with every device IP from the table, not just the synced
		// ones, after all rows are stored.
		BrilezoPrintManager.getInstance()
				.restart(cateTableManager.getPrinterDeviceTable().getAllDeviceIp());
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取打印机开关设置
	@BrilezoReadLogic(4014)
	public void syncPrintSwitch(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<PrinterSwitchData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PrinterSwitchData>>() {}, new Feature[0]);
		for (PrinterSwitchData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getPrinterSwitchTable().initOrUpdate(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取打印机其他设置
	@BrilezoReadLogic(4015)
	public void syncPrintSetting(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<PrinterSettingData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PrinterSettingData>>() {}, new Feature[0]);
		for (PrinterSettingData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getPrinterSettingTable().initOrUpdateAll(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取餐桌信息
	@BrilezoReadLogic(4016)
	public void syncTable(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<SubbranchTableData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<SubbranchTableData>>() {}, new Feature[0]);
		for (SubbranchTableData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getSubbranchTableTable().initOrUpdate(syncDataTemp);
		}
		// The table map is rebuilt after the writes, because checkPrintIp reads from it.
		cateSM.createSubbranchTableDatas();
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取楼层信息
	@BrilezoReadLogic(4017)
	public void syncFloor(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<SubbranchFloorData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<SubbranchFloorData>>() {}, new Feature[0]);
		for (SubbranchFloorData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getSubbranchFloorTable().initOrUpdate(syncDataTemp);
		}
		// The floor map is rebuilt after the writes, because checkPrintIp reads floor device ids
		// from it.
		cateSM.createSubbranchFloorDatas();
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取原因信息
	@BrilezoReadLogic(4018)
	public void syncReason(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<DictReasonData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<DictReasonData>>() {}, new Feature[0]);
		for (DictReasonData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getDictReasonTable().initOrUpdate(syncDataTemp);
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取账号信息
	@BrilezoReadLogic(4019)
	public void syncAccount(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<StaffAccountData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<StaffAccountData>>() {}, new Feature[0]);
		// Captured once before the loop, so every comparison uses the account as it was on entry,
		// even after line 342 replaces the cached current account mid-loop.
		StaffAccountData curStaffAccount = cateSM.getCurStaffAccountData();
		for (StaffAccountData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getStaffAccountTable().initOrUpdate(syncDataTemp);
			if (curStaffAccount != null) {
				if (syncDataTemp.getAccount().equals(curStaffAccount.getAccount())) {
					// When the logged-in account was deleted, the first non-deleted account
					// becomes the replacement. If there are none, nothing is switched and no
					// dialog is shown.
					if (syncDataTemp.getIsDelete() == CateTableData.TRUE) {
						ArrayList<StaffAccountData> accountlist =
								cateTableManager.getStaffAccountTable().getAllDataListNotDelete();
						if (accountlist.size() > 0) {
							final StaffAccountData firstData = cateTableManager
									.getStaffAccountTable().getAllDataListNotDelete().get(0);
							for (BrilezoServerWorker clientWorker : BrilezoSocketMain.getInstance()
									.getServer("cate").getAllClients()) {
								// Only running workers with a level above 0 are checked. A worker
								// logged in under the replacement account is sent action 4 with
								// logined false, dropped to level 0, and given its base key back
								// as its unique key.
								if (clientWorker.getLevel() > 0 && clientWorker.isRunning()) {
									if (clientWorker.getUniqueKey().equals(firstData.getAccount())) {
										ActionMessageLogin aml = new ActionMessageLogin();
										aml.setUsername(firstData.getAccount());
										aml.setLogined(false);
										aml.setMessage("您的账号在收银系统登录，您已经被强制下线！");
										clientWorker.writeJsonData(new BrilezoSocketData<>().setData(aml)
												.setAction(4));
										clientWorker.setLevel(0);
										clientWorker.setUniqueKey(clientWorker.getBaseKey());
									}
								}
							}

							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									CateDialogHelper.getInstance()
											.showErrorDialog(String.format(
													"当前登录用户在后台管理系统已经被删除，收銀系统登录用户自动切换为【%s】！",
													firstData.getRealName()),
													new Consumer<ButtonType>() {
														@Override
														public void accept(ButtonType t) {
															// The switch happens only after the dialog is
															// dismissed, on the FX thread. The work record takes
															// the replacement's id and real name and is saved
															// before the current account is replaced.
															cateSM.getWorkRecordData()
																	.setUserId(firstData.getId());
															cateSM.getWorkRecordData()
																	.setUsername(firstData.getRealName());
															cateTableManager.getWorkRecordTable()
																	.update(
																			cateSM.getWorkRecordData());
															cateSM.setCurStaffAccountData(firstData);
														}
													});
								}
							});
						}
					} else {
						// A password change ends in logout after the dialog closes, and the cached
						// current account is not refreshed in this branch. If the password is
						// unchanged, the synced row replaces the cache.
						if (!curStaffAccount.getPwd().equals(syncDataTemp.getPwd())) {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									CateDialogHelper.getInstance()
											.showErrorDialog("当前用户密码已经发生改变，请重新登陆！",
													new Consumer<ButtonType>() {
														@Override
														public void accept(ButtonType t) {
															CateAppManager.getInstance().logout();
														}
													});
								}
							});
						} else {
							cateSM.setCurStaffAccountData(syncDataTemp);
						}
					}
				}
			}
		}

		// Every running client of the "cate" server gets the client login account list as action
		// 2230. This happens after each account sync, whether or not the current account was
		// touched.
		BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
		if (server != null) {
			for (BrilezoServerWorker brilezoServerWorker : server.getAllClients()) {
				if (brilezoServerWorker != null && brilezoServerWorker.isRunning()) {
					brilezoServerWorker.writeJsonData(new BrilezoSocketData<>()
							.setData(cateTableManager.getStaffAccountTable()
									.getAllClientLoginAccount())
							.setAction(2230));
				}
			}
		}
		// The login screen is re-shown so its account list reflects the synced rows.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (CateAppManager.getInstance()
						.getRootController() instanceof LoginController) {
					CateAppManager.getInstance().getRootController().onShow();
				}
			}
		});
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取订单退款信息
	@BrilezoReadLogic(4020)
	public void syncOrderRefund(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<OrderRefundData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<OrderRefundData>>() {}, new Feature[0]);
		List<OrderRefundData> orderRefundDatas = syncData.getSyncList();
		// A null list skips the write, but the view is still refreshed and end is still called.
		if (orderRefundDatas != null) {
			cateTableManager.getOrderRefundTable().updateNotUpload(orderRefundDatas);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取公告信息
	@BrilezoReadLogic(4021)
	public void syncNotice(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<AppNoticeData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<AppNoticeData>>() {}, new Feature[0]);
		List<AppNoticeData> noticeDataList = syncData.getSyncList();
		if (noticeDataList != null) {
			// The whole list is handed over in one call. The view refreshes only when a list was
			// sent.
			cateTableManager.getAppNoticeTable().initDataList(noticeDataList);
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取排队餐桌信息
	@BrilezoReadLogic(4022)
	public void syncQueueTable(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<QueueTableData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<QueueTableData>>() {}, new Feature[0]);
		List<QueueTableData> queueTableDataList = syncData.getSyncList();
		// With a null list, neither the table nor the view is touched, but end still runs.
		if (queueTableDataList != null) {
			for (QueueTableData syncDataTemp : queueTableDataList) {
				cateTableManager.getQueueTableTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取支付方式信息
	@BrilezoReadLogic(4023)
	public void syncPayModel(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		final SyncData<PayModelData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PayModelData>>() {}, new Feature[0]);
		List<PayModelData> payModelDataList = syncData.getSyncList();
		// With a null list, neither the table nor the view is touched, but end still runs.
		if (payModelDataList != null) {
			for (PayModelData syncDataTemp : payModelDataList) {
				cateTableManager.getPayModelTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}
}
