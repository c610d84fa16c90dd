package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionGetDutyData;
import info.brilezo.cate.model.data.ActionGetOrderCount;
import info.brilezo.cate.model.data.ActionOrderOperate;
import info.brilezo.cate.model.data.ActionPrintProductSaleData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.excetion.BrilezoExceptionHandler;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads socket messages sent by Android clients and answers them.
 */
public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker>{
	private CateDatabaseManager cateDB = CateAppManager.getInstance()
			.getCateTableManager();
	private CateSerializableManager cateSM = CateSerializableManager
			.getInstance();

	/** Counts today's orders for the requested module. */
	@BrilezoReadLogic(value = 3017, level = 1)
	public synchronized void getOrderCount(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		ActionGetOrderCount actionGetOrderCount = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionGetOrderCount.class);
		if (actionGetOrderCount.getModuleKey().equals(
				"selfTake")) {
			actionGetOrderCount.setTodayCount(cateDB
					.getOrderInfoTable()
					.findDataByDate(
							BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
							"selfTake").size());
			// unhandled self-take orders up to the end of tomorrow
			actionGetOrderCount.setUnDealWithCount(cateDB
					.getOrderInfoTable()
					.findTakeSelfDataByUnDeal(
							BrilezoUtilsDateTime.date2String(
									BrilezoUtilsDateTime.getCurrentTimestamp()
											.getTime()
											+ 86400000L,
									"yyyy-MM-dd"), "%", "%").size());
		} else if (actionGetOrderCount.getModuleKey().equals(
				"takeOut")) {
			actionGetOrderCount.setTodayCount(cateDB
					.getOrderInfoTable()
					.findDataByDate(
							BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
							"takeOut").size());
		}
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ActionGetOrderCount>()
						.setData(actionGetOrderCount)));
	}

	/**
	 * 订单操作
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = 24024, level = 1)
	public void takeselfOrderOpreate(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		ActionOrderOperate actionOrderOperate = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionOrderOperate.class);
		if (actionOrderOperate.getOrderInfoData() == null) {
			actionOrderOperate.setSuccess(false);
			actionOrderOperate.setMessage("订单操作失败！");
		} else {
			// 查找订单
			OrderInfoData currOrderInfoData = cateDB.getOrderInfoTable()
					.findDataById(
							actionOrderOperate.getOrderInfoData().getId());
			// 设置订单详情
			currOrderInfoData.setOrderDetailDatas(cateDB
					.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(
							currOrderInfoData.getId()));
			// 获取订单交易数据
			OrderTradeData orderTradeData = cateDB.getOrderTradeTable()
					.findDataById(currOrderInfoData.getTradeId());
			switch (actionOrderOperate.getActionCode()) {
			// 只结账
			case 1:
				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.takeselfCheckOut(
								currOrderInfoData,
								currOrderInfoData.getOrderDetailDatas(),
								cateDB.getStaffAccountTable()
										.findStaffAccountByAccount(
												brilezoServerWorker.getUniqueKey()),
								actionOrderOperate.getWorkRecordId());

				break;
			// 订单退款
			case 2:
				if (orderTradeData == null || actionOrderOperate.getAmount() == null) {
					break;
				}
				PayModelData payModelData = null;
				String payType = "cash";
				if (actionOrderOperate.getRefuondType() == 1) {
					if (!orderTradeData.getPayTypeList().isEmpty()) {
						String[] payTypeList = orderTradeData.getPayTypeList().split(",");
						payType = payTypeList.length == 0 ? payType : payTypeList[0];
					}
				} else {
					payType = "cash";
				}
				payModelData = cateDB.getPayModelTable().findPayModeByPayType(payType);
				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.takeselfRefuond(currOrderInfoData,
								payModelData,
								actionOrderOperate.getAmount());
				break;
			// 订单预约
			case 3:
				currOrderInfoData.setBookingTime(actionOrderOperate
						.getOrderInfoData().getBookingTime());
				cateDB.getOrderInfoTable().update(currOrderInfoData);
				break;
			// 分单打印
			case 4:
				CateAppManager
						.getInstance()
						.getCatePrinterManager()
						.printSelfTakeSplitOrder(
								currOrderInfoData,
								currOrderInfoData.getOrderDetailDatas(), "");
				currOrderInfoData.setPrintCount(currOrderInfoData.getPrintCount() + 1);
				cateDB.getOrderInfoTable().update(currOrderInfoData);
				break;
			// 结账打印
			case 5:
				if (orderTradeData == null) {
					break;
				}
				ArrayList<OrderInfoData> currOrderInfoDatas = new ArrayList<OrderInfoData>();
				currOrderInfoDatas.add(currOrderInfoData);
				CateAppManager
						.getInstance()
						.getCatePrinterManager()
						.printSelfTakeCheckout(orderTradeData, currOrderInfoDatas, "");
				break;
			// 接受订单
			case 6:
				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.confirmSelfTakeOrder(
								currOrderInfoData,
								orderTradeData,
								cateDB.getStaffAccountTable()
										.findUserId(
												brilezoServerWorker.getUniqueKey()));
				break;
			// 确认支付
			case 7:
				if(orderTradeData != null){
					orderTradeData.setTradeStatus(1);
					cateDB.getOrderTradeTable().update(orderTradeData);
					currOrderInfoData.setDeliverStatus(4);
					cateDB.getOrderInfoTable().update(currOrderInfoData);
				}
				break;
			}
			actionOrderOperate.setSuccess(true);
			actionOrderOperate.setMessage("订单操作成功！");
			// 订单状态改变 刷新同步
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	/**
	 * 获得当前所有上班记录id
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = 24025, level = 1)
	public void getOndutyWorkRecordId(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		HashMap<String, String> hashMap= new HashMap<>();
		String ondutyRecordIdStr = "";
		// 不开启多班次
		if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 0) {
			// 上班记录id
			ondutyRecordIdStr = String.valueOf(cateSM.getWorkRecordDataId()) + "";
			hashMap.put("workRecordId", ondutyRecordIdStr);
		} else if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 1) {
			ArrayList<WorkRecordData> workRecordDatas = cateDB.getWorkRecordTable().findDataListbyWorkDutyTimeId(
															cateSM.getWorkDutyTimeId());
			// 初始化
			StringBuffer sb = new StringBuffer();
			for (WorkRecordData workRecordData : workRecordDatas) {
				sb.append(String.valueOf(workRecordData.getId())).append(",");
			}
			if (sb.length() > 1) {
				sb.trimToSize();
				sb.deleteCharAt(sb.length() - 1);
				ondutyRecordIdStr= sb.toString();
				hashMap.put("workRecordId", ondutyRecordIdStr);
			} else {
				hashMap.put("workRecordId", "");
			}
		}
		// 发送指令数据集合
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,
				new BrilezoSocketData<HashMap<String, String>>().setData(hashMap)));

	}

	/**
	 * 获得并同步当前所有上班记录id
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = 24026, level = 1)
	public void syncOndutyWorkRecordId(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		HashMap<String, String> hashMap= new HashMap<>();
		String ondutyRecordIdStr = "";
		// 不开启多班次
		if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 0) {
			// 上班记录id
			ondutyRecordIdStr = String.valueOf(cateSM.getWorkRecordDataId()) + "";
			hashMap.put("workRecordId", ondutyRecordIdStr);
		} else if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 1) {
			ArrayList<WorkRecordData> workRecordDatas = cateDB.getWorkRecordTable().findDataListbyWorkDutyTimeId(
															cateSM.getWorkDutyTimeId());
			// 初始化
			StringBuffer sb = new StringBuffer();
			for (WorkRecordData workRecordData : workRecordDatas) {
				sb.append(String.valueOf(workRecordData.getId())).append(",");
			}
			if (sb.length() > 1) {
				sb.trimToSize();
				sb.deleteCharAt(sb.length() - 1);
				ondutyRecordIdStr= sb.toString();
				hashMap.put("workRecordId", ondutyRecordIdStr);
			} else {
				hashMap.put("workRecordId", "");
			}
		}
		// 发送指令数据集合
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,
				new BrilezoSocketData<HashMap<String, String>>().setData(hashMap)));
	}
	
	/**
	 * 开启多班次下班
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = 4001, level = 1)
	public void getMSWorkrecordDetail(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		ActionGetDutyData actionGetDutyData = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionGetDutyData.class);
		WorkRecordData currdata = cateDB.getWorkRecordTable()
				.findDataById(actionGetDutyData.getWorkrecordId());
		if (currdata != null) {
			CateAppManager.getInstance().getRestaurantWorker()
					.multiShiftOffDuty(currdata);
			actionGetDutyData.setProductSumarryList(CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDutyGetPro(currdata));
			actionGetDutyData.setSuccessfull(true);
			actionGetDutyData.setWoRecordData(currdata);
		} else {
			actionGetDutyData.setSuccessfull(false);
			actionGetDutyData.setMessage("找不到交班数据");
			actionGetDutyData.setWoRecordData(null);
		}
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ActionGetDutyData>()
						.setData(actionGetDutyData)));
	}

	/**
	 * 开启多班次上一个或者下一个
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = 4002, level = 1)
	public void getMSWorkrecordDetailLastOrNext(
			BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {

		ActionGetDutyData actionGetDutyData = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionGetDutyData.class);
		HashMap<Long, WorkRecordData> records = new HashMap<>();
		int currinex = -1;
		int index = -1;
		// 获取当前员工上班记录
		ArrayList<WorkRecordData> workRecordDatas = cateDB
				.getWorkRecordTable().get(
						cateDB.getStaffAccountTable().findUserId(
								brilezoServerWorker.getUniqueKey()));

		for (WorkRecordData data : workRecordDatas) {
			records.put(data.getId(), data);
		}
		if (records.get(actionGetDutyData.getWorkrecordId()) != null) {
			currinex = workRecordDatas.indexOf(records.get(actionGetDutyData
					.getWorkrecordId()));
			if (actionGetDutyData.isLastOrNext()) {
				index = currinex - 1;
			} else {
				index = currinex + 1;
			}
			if (index < 0) {
				actionGetDutyData.setSuccessfull(false);
				actionGetDutyData.setMessage("没有更多记录了!");
			} else if (index >= workRecordDatas.size()) {
				actionGetDutyData.setSuccessfull(false);
				actionGetDutyData.setMessage("没有更多记录了!");
			} else {
				WorkRecordData data = workRecordDatas.get(index);
				actionGetDutyData.setSuccessfull(true);
				actionGetDutyData.setWorkrecordId(data.getId());
			}
		} else {
			actionGetDutyData.setSuccessfull(false);
			actionGetDutyData.setMessage("没有更多记录了!");
		}
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ActionGetDutyData>()
						.setData(actionGetDutyData)));
	}
	
	/**
	 * 打印产品销售排行
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = 4003, level = 1)
	public void mSprintProductSales(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		ActionPrintProductSaleData actionPrintProductSaleData =  JSONObject.parseObject(
				brilezoSocketData.getData(), ActionPrintProductSaleData.class);
		if(actionPrintProductSaleData.getPrintDataList() == null ||
				actionPrintProductSaleData.getPrintDataList().size() <= 0){
			return;
		}
		CateAppManager.getInstance().getCatePrinterManager().printMSProductRankingList(actionPrintProductSaleData.getPrintDataList(),
				actionPrintProductSaleData.getWorkrecordId());
	}

	private void sendDataList2Client(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData,
			ArrayList<? extends CateTableData> datas) {
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ArrayList<? extends CateTableData>>()
						.setData(datas)));
	}

	@Override
	protected void doWithCoreException(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData, Exception exception) {
		// 处理核心异常
		BrilezoExceptionHandler.getInstance().uncaughtException(
				Thread.currentThread(), exception);
	}

	@Override
	protected void doWithJsonException(BrilezoServerWorker brilezoServerWorker,
			String json) {
		// 处理异常消息
		System.err.println("异常消息:" + json);
	}

	@Override
	protected void doWithActionException(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData, Exception exception) {
		// 动作异常不做处理
	}

	@SuppressWarnings("unused")
	private ArrayList<PreventRepeatAction> isRepeatAction(
			BrilezoSocketData<String> mSocketData, int actionType) {
		return cateDB.getPreventRepeatActionTable().isExist(
				mSocketData.getUuid(), actionType);
	}

	@SuppressWarnings("unused")
	private void addPreventRepeatAction(BrilezoSocketData<String> mSocketData,
			int actionType, String json) {
		final int MAX_LENGHT = 30000;
		StringBuilder data = new StringBuilder(json);

		while (data.length() > 0) {
			PreventRepeatAction preventRepeatAction = new PreventRepeatAction();
			preventRepeatAction.setUuid(mSocketData.getUuid());
			if (data.length() <= MAX_LENGHT) {
				// 不满一份
				preventRepeatAction.setJson(data.toString());
				preventRepeatAction.setActionType(actionType);
				cateDB.getPreventRepeatActionTable().addData(
						preventRepeatAction);
				break;
			} else {
				// 满了一份
				String tempJson = data.subSequence(0, MAX_LENGHT).toString();
				preventRepeatAction.setJson(tempJson);
				data.delete(0, MAX_LENGHT);
				preventRepeatAction.setActionType(actionType);
				cateDB.getPreventRepeatActionTable().addData(
						preventRepeatAction);
			}
		}
	}

	@SuppressWarnings("resource")
	public String getXmlString(String str) {
		String strxml = "";
		InputStream inth = null;
		byte[] strBuffer = null;
		int flen = 0;
		File joFile = new File(str);
		try {
			inth = new FileInputStream(joFile);
			flen = (int) joFile.length();
			strBuffer = new byte[flen];
			inth.read(strBuffer, 0, flen);
			strxml = new String(strBuffer);
			inth.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strxml;
	}

}
