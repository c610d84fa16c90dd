package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionCash;
import info.brilezo.cate.model.data.ActionFastOperateOrder;
import info.brilezo.cate.model.data.ActionOperateOrder;
import info.brilezo.cate.model.data.ActionTakeoutOrderDish;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

	private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
	private CateSerializableManager cateSM = CateSerializableManager.getInstance();

	/**
	 * 逻辑处理：
	 * 自助点餐提交订单
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = 21003, level = 1)
	public void submitTakeselfOrder(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {

		ActionTakeoutOrderDish actionTakeoutOrderDish = JSON
				.parseObject(socketData.getData(),
						ActionTakeoutOrderDish.class);

		if (actionTakeoutOrderDish.getOrderDetailDataList() != null
				&& actionTakeoutOrderDish.getOrderDetailDataList().size() > 0) {
			actionTakeoutOrderDish.setOrdered(true).setMessage("点餐成功");

			//格式化数据
			OrderInfoData orderInfoData = actionTakeoutOrderDish
					.getOrderInfoData();
			if (CateSerializableManager.getInstance().isMultiShif()) {
				if (orderInfoData.getWorkRecordId() == 0) {
					orderInfoData.setWorkRecordId(cateSM.getWorkRecordDataId());
				}
			} else {
				orderInfoData.setWorkRecordId(cateSM.getWorkRecordDataId());
			}

			StaffAccountData clientStaffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey());


			// 开始点菜
			CateAppManager.getInstance()
					.getRestaurantWorker()
					.takeselfOrderSubmit(orderInfoData,
							actionTakeoutOrderDish.getOrderDetailDataList(),
							clientStaffAccountData);
			CateAppManager.getInstance().syncCurrentControl();
		} else {
			actionTakeoutOrderDish.setOrdered(false).setMessage(
					"您没有点任何菜品！");
		}
		
		actionTakeoutOrderDish.setOrderDetailDataList(cateDB
				.getOrderDetailTable().findDataListByOrderIdCOW(
						actionTakeoutOrderDish.getOrderInfoData().getId()));

		// 回复
		worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
				new BrilezoSocketData().setData(actionTakeoutOrderDish)));
	}

	/**
	 * 现金结账
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = 2117, level = 1)
	public void cash(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
		ArrayList<PreventRepeatAction> actionList = isRepeatAction(socketData, 2117);
		if (actionList.size()!=0){
			StringBuilder jb = new StringBuilder();
			for (PreventRepeatAction action:actionList
					) {
				jb.append(action.getJson());
			}
			ActionCash actionCash = JSON.parseObject(jb.toString(),
					ActionCash.class);
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionCash.class)
					.setData(actionCash));
			return;
		}
		ActionCash actionCash = JSON.parseObject(socketData.getData(),
				ActionCash.class);
		if (actionCash.getTableData().getOrderInfoData() != null) {


			UnionRecordData unionRecordData = actionCash.getUnionRecordData();
			if (unionRecordData != null){
				cateDB.getUnionRecordTable().addData(unionRecordData);
			}

			OrderInfoData orderInfoData = null;

			if (actionCash.getTableData().getOrderInfoData().getModuleKey()
					.equals("takeOut")) {

				orderInfoData = actionCash.getTableData().getOrderInfoData();
				orderInfoData.getOrderDetailDatas().addAll(
						actionCash.getOrderDetailDataArrayList());
			} else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
				if (cateSM.getSubbranchTableDataMap().get(
						actionCash.getTableData().getId()) != null
						&& cateSM.getSubbranchTableDataMap()
						.get(actionCash.getTableData().getId())
						.getOrderInfoData() != null) {
					orderInfoData = ((SubbranchTableData) cateSM
							.getSubbranchTableDataMap().get(
									actionCash.getTableData().getId()))
							.getOrderInfoData();

					String remark = actionCash.getTableData().getOrderInfoData().getRemark();

					if (remark != null && !remark.isEmpty()) {
						orderInfoData.setRemark(remark);
					}

					orderInfoData.setServerAmount(actionCash.getTableData()
							.getOrderInfoData().getServerAmount());
				}
			} else {
				orderInfoData = actionCash.getTableData().getOrderInfoData();
				orderInfoData.getOrderDetailDatas().addAll(
						actionCash.getOrderDetailDataArrayList());
			}

			if (orderInfoData != null) {
				synchronized (orderInfoData) {
					ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();
					// 合并订单
					if (actionCash.getOrderInfoDatas() != null
							&& actionCash.getOrderInfoDatas().size() > 1) {
						for (OrderInfoData orderInfoDataTemp : actionCash
								.getOrderInfoDatas()) {
							if (orderInfoDataTemp != null) {
								orderInfoDataTemp
										.getOrderDetailDatas()
										.addAll(cateDB
												.getOrderDetailTable()
												.findDataListByOrderId(
														orderInfoDataTemp
																.getId()));
							}
						}

						orderInfoDataArrayList.addAll(actionCash.getOrderInfoDatas());
					} else {
						orderInfoDataArrayList.add(orderInfoData);
					}

					VoidCheckoutData checkoutData = new VoidCheckoutData();
					checkoutData.setWorkRecordId(actionCash.getWorkRecordId());
					checkoutData.setOrderInfoDatas(orderInfoDataArrayList);
					checkoutData.setCouponType(actionCash.getCouponType());
					checkoutData.setTradeDetailDatas(actionCash
							.getOrderTradeDetailDataArrayList());
					checkoutData.setCurDiscount(actionCash.getCurDiscount());
					checkoutData.setAllAmount(actionCash.getAllAmount());
					checkoutData.setDiscountPrivilege(actionCash
							.getDiscountPrivilege());
					checkoutData
							.setCouponPrivilege(actionCash.getCouponPrivilege());
					checkoutData
							.setMaLingPrivilege(actionCash.getMaLingPrivilege());
					checkoutData.setShouldAmount(actionCash.getShouldAmount());
					checkoutData.setAllPayAmount(actionCash.getAllPayAmount());
					checkoutData.setChangeAmount(actionCash.getChangeAmount());
					checkoutData.setDictReasonData(actionCash.getDictReasonData());
					checkoutData.setRefundAmount(actionCash.getRefundAmount());
					checkoutData.setPayModelData(actionCash.getPayModelData());
					checkoutData.setStaffAccountData(cateDB
							.getStaffAccountTable().findStaffAccountByAccount(
									actionCash.getAccount()));
					checkoutData.setReceipt(actionCash.isReceipt());

					if (actionCash.getPayMember() != null) {
						checkoutData.setPayMember(actionCash.getPayMember());
					}
					checkoutData.setTradeId(actionCash.getTradeId());
					checkoutData.setMemberId(actionCash.getMemberId());

					PaidInfoData curPaidInfo = actionCash.getPaidInfoData();

					if (curPaidInfo != null) {
						OrderTradeData orderTradeData = cateDB
							.getOrderTradeTable().findDataByIdIncludeDelete(
								curPaidInfo.getPaidTradeId());
						checkoutData.setOrderTradeData(orderTradeData);
					}	


					// 挂账结账信息
					if (actionCash.getCreditUrderId() != 0) {
						CreditUserData data = cateDB.getCreditUserTable()
								.findDataById(actionCash.getCreditUrderId());
						if (data != null) {
							if (actionCash.getCreditRecordData() != null) {
								checkoutData
										.setCreditRecordData(actionCash
												.getCreditRecordData());

								data.plusCreditPayAmount(actionCash
										.getCreditRecordData().getAmount());
								cateDB.getCreditUserTable().update(data);
							} else {
								data.plusCreditPayAmount(checkoutData
										.getShouldAmount());
								cateDB.getCreditUserTable().update(data);

								// 挂账记录
								CreditRecordData creditRecordData = new CreditRecordData();
								creditRecordData.setCreditUserId(data.getId());
								creditRecordData
										.setIsPay(CateTableData.TRUE);
								creditRecordData.setAmount(checkoutData
										.getShouldAmount());
								creditRecordData.setSubbranchId(cateSM
										.getCurSubbranchData().getId());
								creditRecordData.setRecordType(1);
								checkoutData
										.setCreditRecordData(creditRecordData);
							}
						}
					}

					boolean isPrintTotalOrder = true;
					boolean isPrintCheckout = true;
					String ip = actionCash.getIp();

					if (ip.equals("local_printer")) {
						isPrintCheckout = false;
					}

					if (!actionCash.isPrintCheckout() && CateXmlConfig.getUserConfig().getBoolean("switch_print_checkout_order", true)==false) {
						isPrintCheckout = false;
					}

					if (cateSM.getCurSubbranchSettingData()
							.getOnlineMethod() == 2
							&& CateXmlConfig.getUserConfig()
							.getBoolean(
									"switch_un_check_print",
									false) == false) {
						boolean isPrintCustomerOrder = true;

						if (!actionCash.isPrintCheckout() && CateXmlConfig.getUserConfig().getBoolean("switch_print_customer_order", true)==false) {
							isPrintCustomerOrder = false;
						}

						if (!actionCash.isPrintCheckout() && CateXmlConfig.getUserConfig().getBoolean("switch_print_kitchen_order", true)==false) {
							isPrintTotalOrder = false;
						}

						actionCash.setOrderTradeData(CateAppManager
								.getInstance()
								.getRestaurantWorker()
								.fastCheckout(checkoutData, ip, false,
										isPrintCustomerOrder, isPrintTotalOrder,isPrintCheckout));

						actionCash.setOrderInfoData(orderInfoData);
					} else {
						actionCash.setOrderTradeData(CateAppManager
								.getInstance()
								.getRestaurantWorker()
								.checkOut(checkoutData, isPrintCheckout, ip,
										false));
						actionCash.setOrderInfoData(orderInfoData);
					}

				}
			}

			if (actionCash.getOrderTradeData() == null) {
				actionCash.setSuccess(false).setMessage("当前订单已经结账了");
			} else {
				actionCash.setSuccess(true).setMessage("结账成功！");

				if (unionRecordData != null){
					OrderTradeData orderTradeData = actionCash.getOrderTradeData();
					if (orderTradeData != null) {
						unionRecordData.setTradeNumber(String.valueOf(orderTradeData.getId()));
						ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateDB.getOrderTradeDetailTable()
								.findDataByTradeId(orderTradeData.getId());
						if (orderTradeDetailDatas != null) {
							for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
								if (orderTradeDetailData.getPayType().equals("union") || orderTradeDetailData.getPayType().equals("alipay") || orderTradeDetailData.getPayType().equals("wx")) {
									unionRecordData.setTradeDetailNumber(String.valueOf(orderTradeDetailData.getId()));
								}
							}
						}
						cateDB.getUnionRecordTable().update(unionRecordData);
					}
				}
			}
		} else {
			actionCash.setSuccess(false).setMessage("结账失败！");
		}
		CateAppManager.getInstance().syncCurrentControl();
		addPreventRepeatAction(socketData, 2117, JSONObject.toJSONString(actionCash));

		// 回复
		worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
				new BrilezoSocketData().setData(actionCash)));
	}

	/**
	 * 挂账结账
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = 2119, level = 1)
	public void credit(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {
	}

	/**
	 * 座位改菜（上下线客户端 优惠）
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = 2103, level = 1)
	public void operateCoupon(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {

		StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ActionOperateOrder actionOperateDish = JSON.parseObject(
					socketData.getData(), ActionOperateOrder.class);

			SubbranchTableData tableData = cateSM.getSubbranchTableDataMap()
					.get(actionOperateDish.getTableData().getId());

			if (actionOperateDish.getOrderDetailDataList().size() > 0) {

				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.orderOperate(tableData, actionOperateDish,
								2103, data, false);

				actionOperateDish.setSuccess(true).setMessage("优惠操作成功！");
			} else {
				actionOperateDish.setSuccess(false).setMessage("优惠操作失败！");
			}

			actionOperateDish.setTableData(tableData);

			actionOperateDish.setOrderInfoDataList(null);
			actionOperateDish.setOrderDetailDataList(null);

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(actionOperateDish)));
		} else {
			ActionFastOperateOrder fastOperateOrder = JSON.parseObject(
					socketData.getData(), ActionFastOperateOrder.class);

			OrderInfoData orderInfoData = cateDB.getOrderInfoTable()
					.findDataById(fastOperateOrder.getOrderInfoData().getId());

			if (orderInfoData.getTradeId() != 0
					&& cateDB.getOrderTradeTable()
							.findDataById(orderInfoData.getTradeId())
							.getTradeStatus() != 4) {
				fastOperateOrder.setSuccess(false).setMessage("订单已经被结账！");
			} else {
				if (fastOperateOrder.getOrderDetailDataList().size() > 0) {

					CateAppManager
							.getInstance()
							.getRestaurantWorker()
							.fastOrderOperate(
									fastOperateOrder.getOrderInfoData(),
									fastOperateOrder, 2103,data==null?"":data.getRealName(),
									false);

					fastOperateOrder.setSuccess(true).setMessage("优惠操作成功！");
				} else {
					fastOperateOrder.setSuccess(false).setMessage("优惠操作失败！");
				}
			}

			fastOperateOrder.setOrderDetailDataList(null);
			fastOperateOrder.setOrderInfoData(orderInfoData);

			CateAppManager.getInstance().syncCurrentControl();

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(fastOperateOrder)));
		}

	}

	/**
	 * 座位改菜（称重）
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = 2161, level = 1)
	public void operateWeight(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {

		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ActionOperateOrder actionOperateDish = JSON.parseObject(
					socketData.getData(), ActionOperateOrder.class);

			SubbranchTableData tableData = cateSM.getSubbranchTableDataMap()
					.get(actionOperateDish.getTableData().getId());

			if (actionOperateDish.getOrderDetailDataList().size() > 0) {


				StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.orderOperate(tableData, actionOperateDish,
								2161, data, false);

				actionOperateDish.setSuccess(true).setMessage("称重商品修改成功！");
			} else {
				actionOperateDish.setSuccess(false).setMessage("称重商品修改失败！");
			}

			actionOperateDish.setTableData(tableData);

			actionOperateDish.setOrderInfoDataList(null);
			actionOperateDish.setOrderDetailDataList(null);

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(actionOperateDish)));
		} else {
			ActionFastOperateOrder fastOperateOrder = JSON.parseObject(
					socketData.getData(), ActionFastOperateOrder.class);

			OrderInfoData orderInfoData = cateDB.getOrderInfoTable()
					.findDataById(fastOperateOrder.getOrderInfoData().getId());

			if (orderInfoData.getTradeId() != 0
					&& cateDB.getOrderTradeTable()
							.findDataById(orderInfoData.getTradeId())
							.getTradeStatus() != 4) {
				fastOperateOrder.setSuccess(false).setMessage("订单已经被结账！");
			} else {
				if (fastOperateOrder.getOrderDetailDataList().size() > 0) {

					StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

					CateAppManager
							.getInstance()
							.getRestaurantWorker()
							.fastOrderOperate(
									fastOperateOrder.getOrderInfoData(),
									fastOperateOrder, 2161,data==null?"":data.getRealName(),
									false);

					fastOperateOrder.setSuccess(true).setMessage("称重商品修改成功！");
				} else {
					fastOperateOrder.setSuccess(false).setMessage("称重商品修改失败！");
				}
			}

			fastOperateOrder.setOrderDetailDataList(null);
			fastOperateOrder.setOrderInfoData(orderInfoData);

			CateAppManager.getInstance().syncCurrentControl();

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(fastOperateOrder)));
		}

	}

	/**
	 * 修改商品价格
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = 2165, level = 1)
	public void operateProductPrice(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {


		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ActionOperateOrder actionOperateDish = JSON.parseObject(
					socketData.getData(), ActionOperateOrder.class);

			SubbranchTableData tableData = cateSM.getSubbranchTableDataMap()
					.get(actionOperateDish.getTableData().getId());

			if (actionOperateDish.getOrderDetailDataList().size() > 0) {

				StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.orderOperate(tableData, actionOperateDish,
								2165, data, false);

				actionOperateDish.setSuccess(true);
			} else {
				actionOperateDish.setSuccess(false);

			}

			actionOperateDish.setTableData(tableData);

			actionOperateDish.setOrderInfoDataList(null);
			actionOperateDish.setOrderDetailDataList(null);

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(actionOperateDish)));
		} else {
			ActionFastOperateOrder fastOperateOrder = JSON.parseObject(
					socketData.getData(), ActionFastOperateOrder.class);

			OrderInfoData orderInfoData = cateDB.getOrderInfoTable()
					.findDataById(fastOperateOrder.getOrderInfoData().getId());

			if (orderInfoData.getTradeId() != 0
					&& cateDB.getOrderTradeTable()
							.findDataById(orderInfoData.getTradeId())
							.getTradeStatus() != 4) {
				fastOperateOrder.setSuccess(false);
			} else {
				if (fastOperateOrder.getOrderDetailDataList().size() > 0) {

					StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

					CateAppManager
							.getInstance()
							.getRestaurantWorker()
							.fastOrderOperate(
									fastOperateOrder.getOrderInfoData(),
									fastOperateOrder, 2165,data==null?"":data.getRealName(),
									false);

					fastOperateOrder.setSuccess(true);
				} else {
					fastOperateOrder.setSuccess(false);

				}
			}

			fastOperateOrder.setOrderDetailDataList(null);
			fastOperateOrder.setOrderInfoData(orderInfoData);

			CateAppManager.getInstance().syncCurrentControl();

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(fastOperateOrder)));
		}

	}

}
