package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionClearTable;
import info.brilezo.cate.model.data.ActionGetFastModel;
import info.brilezo.cate.model.data.ActionOpenTable;
import info.brilezo.cate.model.data.ActionOrderDish;
import info.brilezo.cate.model.data.ActionTakeoutOrderDish;
import info.brilezo.cate.model.data.CallBackResult;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableClearRecordData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;

/**
 * Reads socket requests from Android clients: fast model settings, opening and clearing
 * tables, and submitting dine-in, fast and takeout orders.
 */
public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    //获取快餐管理模式(收银)
    @BrilezoReadLogic(value = 2021, level = 1)
    public void getFastModel(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionGetFastModel actionGetFastModel = new ActionGetFastModel();
        actionGetFastModel.setFastModel(CateXmlConfig.getUserConfig().getInt(
                "fast_model", 0));
        actionGetFastModel.setPhoneContinueOrder(CateXmlConfig.getUserConfig().getBoolean(
                "switch_phone_continue_order", false));
        actionGetFastModel.setPhoneCheckout(CateXmlConfig.getUserConfig().getBoolean(
                "switch_checkout_authority", false));
        actionGetFastModel.setSubmitOrderPrint(CateXmlConfig.getUserConfig().getBoolean(
                "switch_un_check_print", false));
        actionGetFastModel.setTotalPrintNewProduct(CateXmlConfig.getUserConfig().getBoolean(
                "switch_total_print_new_product", false));
        actionGetFastModel.setCheckoutSelectPrinter(CateXmlConfig.getUserConfig().getBoolean(
                "switch_choose_printer", false));
        actionGetFastModel.setExtentionCheckout(CateXmlConfig.getUserConfig().getBoolean(
                "switch_extention_checkout", true));
        actionGetFastModel.setPreChooseTable(CateXmlConfig.getUserConfig().getBoolean(
                "switch_pre_choose_table", false));
        actionGetFastModel.setNeedChooseTable(CateXmlConfig.getUserConfig().getBoolean(
                "switch_order_required_table", false));
        actionGetFastModel.setOpenUnionPay(CateXmlConfig.getUserConfig().getBoolean(
                "switch_union_pay", false));
        actionGetFastModel.setLimitOrder(CateXmlConfig.getUserConfig().getBoolean(
                "switch_limit_order", false));
        actionGetFastModel.setCanOpenTable(CateXmlConfig.getUserConfig().getBoolean(
                "switch_is_can_open_table", false));
        actionGetFastModel.setBigCategory(CateXmlConfig.getUserConfig().getBoolean(
                "switch_is_big_category", false));
        actionGetFastModel.setBigMap(CateXmlConfig.getUserConfig().getBoolean(
                "switch_is_big_map", false));
        actionGetFastModel.setSuccess(true);
        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetFastModel))
        );
    }

    /**
     * 开台
     */
    @BrilezoReadLogic(value = 2101, level = 1)
    public void openTable(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionOpenTable actionOpenTable = JSON.parseObject(socketData.getData(), ActionOpenTable.class);
        SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(
                actionOpenTable.getTableData().getId());

        if (tableData != null) {
            //用户id为0时，按连接的账号查找userId
            if (actionOpenTable.getUserId() == 0) {
                actionOpenTable.setUserId(
                        CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().findUserId(worker.getUniqueKey())
                );
            }
            CallBackResult callBackResult = CateAppManager.getInstance().getRestaurantWorker().founding(
                    tableData, actionOpenTable.getTableData().getPeopleCount(),
                    1, actionOpenTable.getIp(),
                    actionOpenTable.isPrint(),
                    actionOpenTable.getWorkRecordId(), actionOpenTable.getUserId()
            );
            CateAppManager.getInstance().syncCurrentControl();
            actionOpenTable.setOpened(callBackResult.isSuccess()).setMessage(callBackResult.getMessage());
            actionOpenTable.setTableData(tableData);
        } else {
            actionOpenTable.setOpened(false);
            actionOpenTable.setMessage("餐桌已不存在");
        }

        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOpenTable))
        );
    }

    @BrilezoReadLogic(value = 2116, level = 1)
    public void clearTable(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionClearTable actionClearTable = JSON.parseObject(socketData.getData(), ActionClearTable.class);
        SubbranchTableData currTableData = cateSM.getSubbranchTableDataMap().get(
                actionClearTable.getTableData().getId());

        if (currTableData != null) {
            if (currTableData.getStatus() == 3) {
                //如果是并台，则进行拆台；如果不是并台，则只清理当前台；
                SubbranchTableData mainTable = currTableData.getParentData() == null
                        ? currTableData : currTableData.getParentData();
                ArrayList<OrderDetailData> cancelDetailDatas = new ArrayList<>();
                //遍历并台，进行各个台的清理，以便添加记录
                for (SubbranchTableData tableData : mainTable.getCombineTableDataList()) {
                    //添加清台记录
                    SubbranchTableClearRecordData clearRecordData = new SubbranchTableClearRecordData();
                    clearRecordData.setFloorId(tableData.getFloorId());
                    clearRecordData.setTableId(tableData.getId());
                    clearRecordData.setTableName(tableData.getTableName());
                    clearRecordData.setPeopleCount(tableData.getPeopleCount());
                    clearRecordData.setSubNickname(actionClearTable.getSubNickname());
                    clearRecordData.setProductAmount(actionClearTable.getProductAmount());
                    clearRecordData.setClearReason(actionClearTable.getClearReason());
                    clearRecordData.setAuthorizedPerson(actionClearTable.getAuthorizedPerson());
                    clearRecordData.setClearTime(BrilezoUtilsDateTime.getCurrentTimestamp());

                    cateDB.getSubbranchTableClearRecordTable().addData(clearRecordData);

                    //添加需要打印的数据
                    for (OrderDetailData orderDetailData : tableData.getOrderInfoData().getOrderDetailDatas()) {
                        if (orderDetailData.getCount() > 0) {
                            orderDetailData.setApplyCancelCount(orderDetailData.getCount());
                            orderDetailData.setOrderInfoData(tableData.getOrderInfoData());
                            cancelDetailDatas.add(orderDetailData);
                        }
                    }
                }

                StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());
                CateAppManager.getInstance().getCatePrinterManager().printCancelProduct(cancelDetailDatas, null == data ? "" : data.getRealName());

                //清理各个餐台数据
                CateAppManager.getInstance().getRestaurantWorker().clearTable(currTableData, false, true);
            } else if (currTableData.getStatus() == 2) {
                //清理挂单
                currTableData.getOrderInfoData().setIsDelete(CateTableData.TRUE);
                cateDB.getOrderInfoTable().update(currTableData.getOrderInfoData());
                CateAppManager.getInstance().getRestaurantWorker().clearTable(currTableData, false, false);
            } else {
                //清理当前餐台
                CateAppManager.getInstance().getRestaurantWorker().clearTable(currTableData, false, false);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    @BrilezoReadLogic(value = 2102, level = 1)
    public void submitOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //判断是否重复请求
        ArrayList<PreventRepeatAction> repeatAction = isRepeatAction(socketData, 1);
        if (repeatAction.size() != 0) {
            //说明重复请求，则返回上次的请求内容
            StringBuilder jb = new StringBuilder();
            for (PreventRepeatAction preventRepeatAction : repeatAction) {
                jb.append(preventRepeatAction.getJson());
            }
            ActionOrderDish actionOrderDish = JSON.parseObject(jb.toString(), ActionOrderDish.class);

            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionOrderDish.class).setData(actionOrderDish));
            return;
        }

        ActionOrderDish actionOrderDish = JSON.parseObject(socketData.getData(), ActionOrderDish.class);
        //区分单台和并台点餐
        if (!actionOrderDish.isCombineTableOrder()) {
            //单台点餐
            SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(
                    actionOrderDish.getTableData().getId());
            if (tableData != null) {
                //判断餐台是否已经结账了
                if (CateAppManager.getInstance().getRestaurantWorker().isTableHasCheckouted(tableData)) {
                    //已结账，不能点餐
                    actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台已经结账了！");
                } else {
                    //未结账，可以点餐
                    actionOrderDish.setTableData(tableData);

                    ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();
                    orderInfoDataArrayList.add(tableData.getOrderInfoData());

                    //是否打印点菜单，由客户端传来的值或本地配置决定
                    boolean isPrintCustomerOrder = true;
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintCustomerOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_customer_order", true);
                    }
                    boolean isPrintTotalOrder = true;
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintTotalOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_kitchen_order", true);
                    }
                    //获取订单信息然后给其赋值
                    if (actionOrderDish.getOrderInfoData() != null && orderInfoDataArrayList.size() > 0)
                        orderInfoDataArrayList.get(0).setCouponCardInfo(actionOrderDish.getOrderInfoData().getCouponCardInfo());

                    String mainIp = actionOrderDish.getIp();

                    //点菜
                    if (CateAppManager.getInstance().getRestaurantWorker().orderSubmit(
                            true, orderInfoDataArrayList, actionOrderDish.getOrderDetailDataList(), true, isPrintCustomerOrder,
                            isPrintTotalOrder, mainIp)) {
                        actionOrderDish.setNewOrderDetailDataList(actionOrderDish.getOrderDetailDataList());
                        actionOrderDish.setOrdered(true).setMessage("点餐成功！");
                    } else
                        actionOrderDish.setOrdered(false).setMessage("点餐失败，餐台已消台！");
                }
                actionOrderDish.setOrderDetailDataList(tableData.getOrderInfoData().getOrderDetailDatas());
            } else {
                actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台不存在！");
            }
        } else {
            //并台点餐
            boolean isFalse = false;
            ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            if (actionOrderDish.getTableDatas() != null) {
                for (SubbranchTableData table : actionOrderDish.getTableDatas()) {
                    if (table != null) {
                        //获取服务端的餐桌对象
                        SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(
                                table.getId());
                        if (tableData != null) {
                            tableDatas.add(tableData);
                            if (tableData.getOrderInfoData() != null)
                                orderInfoDatas.add(tableData.getOrderInfoData());

                            SubbranchTableData mainTable;
                            //如果并台id为0，则说明是单台
                            if (tableData.getCombineId() == 0
                                    && tableData.getCombineTableDataList().size() <= 1) {
                                mainTable = tableData;
                            } else {
                                //如果并台id不为0，则说明是并台或并台中的子台，则使用父台
                                if (tableData.getParentData() != null) {
                                    mainTable = tableData.getParentData();
                                } else {
                                    mainTable = tableData;
                                }
                            }

                            //判断餐台是否已经结账了，已结账则不能点餐
                            if (CateAppManager.getInstance().getRestaurantWorker().isTableHasCheckouted(mainTable)) {
                                isFalse = true;
                                break;
                            }
                        } else {
                            isFalse = true;
                            break;
                        }
                    } else {
                        isFalse = true;
                        break;
                    }
                }

                if (!isFalse && tableDatas.size() > 0) {
                    actionOrderDish.setTableDatas(tableDatas);
                    //是否打印点菜单，由客户端传来的值或本地配置决定
                    boolean isPrintCustomerOrder = true;
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintCustomerOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_customer_order", true);
                    }
                    boolean isPrintTotalOrder = true;
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintTotalOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_kitchen_order", true);
                    }

                    String mainIp = actionOrderDish.getIp();

                    if (!mainIp.isEmpty() && actionOrderDish.getIp().equals("local_printer")) {
                        isPrintTotalOrder = false;
                    }

                    //点菜
                    if (CateAppManager.getInstance().getRestaurantWorker().orderSubmit(
                            true, orderInfoDatas, actionOrderDish.getOrderDetailDataList(), true, isPrintCustomerOrder,
                            isPrintTotalOrder, mainIp)) {
                        actionOrderDish.setNewOrderDetailDataList(actionOrderDish.getOrderDetailDataList());
                        actionOrderDish.setOrdered(true).setMessage("点餐成功！");
                    } else
                        actionOrderDish.setOrdered(false).setMessage("点餐失败，餐台已消台！");

                    actionOrderDish.setOrderDetailDataList(tableDatas.get(0).getOrderInfoData().getOrderDetailDatas());
                } else {
                    actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台不存在！");
                }
            } else {
                actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台不存在！");
            }
        }

        //将请求结果写入表中
        addPreventRepeatAction(socketData, 2102, JSONObject.toJSONString(actionOrderDish));

        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOrderDish))
        );
    }

    @BrilezoReadLogic(value = 2118, level = 1)
    public void submitFastOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //判断是否重复请求
        ArrayList<PreventRepeatAction> repeatAction = isRepeatAction(socketData, 2118);
        if (repeatAction.size() != 0) {
            //说明重复请求，则返回上次的请求内容
            StringBuilder jb = new StringBuilder();
            for (PreventRepeatAction preventRepeatAction : repeatAction) {
                jb.append(preventRepeatAction.getJson());
            }
            ActionOrderDish actionFastOrderDish = JSON.parseObject(jb.toString(), ActionOrderDish.class);

            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionOrderDish.class).setData(actionFastOrderDish));
            return;
        }

        int peopleCount = 0;
        ActionOrderDish actionFastOrderDish = JSON.parseObject(socketData.getData(), ActionOrderDish.class);
        actionFastOrderDish.setNewOrderDetailDataList(actionFastOrderDish.getOrderDetailDataList());
        //餐台数据
        SubbranchTableData tableData = null;
        if (actionFastOrderDish.getTableData() != null) {
            tableData = cateSM.getSubbranchTableDataMap().get(
                    actionFastOrderDish.getTableData().getId());

            peopleCount = actionFastOrderDish.getTableData().getPeopleCount();
            if (tableData != null) {
                tableData.setPeopleCount(peopleCount);
            }
        }
        SubbranchTableData sendTable = new SubbranchTableData();

        OrderInfoData orderInfoData;
        if (actionFastOrderDish.getOrderInfoData() == null) {
            orderInfoData = null;
        } else {
            orderInfoData = cateDB.getOrderInfoTable().findDataById(
                    actionFastOrderDish.getOrderInfoData().getId());
        }

        if (orderInfoData != null) {
            //判断是否已结账
            if (orderInfoData.getTradeId() != 0) {
                if (cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()).getTradeStatus() != 4) {
                    actionFastOrderDish.setOrdered(false).setMessage("当前订单已结账，不能继续点餐了");
                    worker.writeJsonData(
                            BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionFastOrderDish))
                    );
                    return;
                }
            }

            //给orderInfoData赋值已点的OrderDetailDatas
            orderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
        }
        //点菜
        if (actionFastOrderDish.getOrderDetailDataList() != null && actionFastOrderDish.getOrderDetailDataList().size() > 0) {
            actionFastOrderDish.setOrdered(true).setMessage("点餐成功");
            //是否打印点菜单，由客户端传来的值或本地配置决定
            boolean isPrintCustomerOrder = true;
            if (!actionFastOrderDish.isPrintTotalOrder()) {
                isPrintCustomerOrder = CateXmlConfig.getUserConfig().getBoolean(
                        "switch_print_customer_order", true);
            }
            boolean isPrintTotalOrder = true;
            if (!actionFastOrderDish.isPrintTotalOrder()) {
                isPrintTotalOrder = CateXmlConfig.getUserConfig().getBoolean(
                        "switch_print_kitchen_order", true);
            }
            String mainIp = actionFastOrderDish.getIp();
            //获取订单信息然后给其赋值
            if (actionFastOrderDish.getOrderInfoData() != null && orderInfoData != null)
                orderInfoData.setCouponCardInfo(actionFastOrderDish.getOrderInfoData().getCouponCardInfo());
            sendTable.setOrderInfoData(CateAppManager.getInstance().getRestaurantWorker().clientFastOrderSubmit(
                    orderInfoData, true, actionFastOrderDish.getOrderDetailDataList(), peopleCount, tableData,
                    cateDB.getStaffAccountTable().findUserId(worker.getUniqueKey()), 3, isPrintCustomerOrder,
                    isPrintTotalOrder, mainIp
            ));
        } else {
            actionFastOrderDish.setOrdered(false).setMessage("点餐失败");
        }
        //返回点菜后的OrderDetailDatas
        if (sendTable.getOrderInfoData() != null) {
            actionFastOrderDish.setOrderDetailDataList(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(sendTable.getOrderInfoData().getId()));
        }
        actionFastOrderDish.setTableData(sendTable);
        //将请求结果写入表中
        addPreventRepeatAction(socketData, 2118, JSONObject.toJSONString(actionFastOrderDish));

        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionFastOrderDish))
        );
    }

    @BrilezoReadLogic(value = 2110, level = 1)
    public void submitTakeoutOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //判断是否重复请求
        ArrayList<PreventRepeatAction> repeatAction = isRepeatAction(socketData, 2110);
        if (repeatAction.size() != 0) {
            //说明重复请求，则返回上次的请求内容
            StringBuilder jb = new StringBuilder();
            for (PreventRepeatAction preventRepeatAction : repeatAction) {
                jb.append(preventRepeatAction.getJson());
            }
            ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(jb.toString(), ActionTakeoutOrderDish.class);

            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionTakeoutOrderDish.class).setData(actionTakeoutOrderDish));
            return;
        }

        ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(socketData.getData(), ActionTakeoutOrderDish.class);
        //点菜
        if (actionTakeoutOrderDish.getOrderDetailDataList() != null && actionTakeoutOrderDish.getOrderDetailDataList().size() > 0) {
            actionTakeoutOrderDish.setOrdered(true).setMessage("点餐成功");
            OrderInfoData orderInfoData = actionTakeoutOrderDish.getOrderInfoData();

            StaffAccountData clientStaffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey());
            String mainIp = actionTakeoutOrderDish.getIp();
            actionTakeoutOrderDish.setOrderTrade(CateAppManager.getInstance().getRestaurantWorker().takeoutOrderSubmit(
                    orderInfoData, actionTakeoutOrderDish.getOrderDetailDataList(),
                    clientStaffAccountData, mainIp));

            CateAppManager.getInstance().syncCurrentControl();
        } else {
            actionTakeoutOrderDish.setOrdered(false).setMessage("您没有点任何菜品！");
        }
        //返回结果中不带菜品列表
        actionTakeoutOrderDish.setOrderDetailDataList(null);
        //将请求结果写入表中
        addPreventRepeatAction(socketData, 2110, JSONObject.toJSONString(actionTakeoutOrderDish));

        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionTakeoutOrderDish)));
    }
}
