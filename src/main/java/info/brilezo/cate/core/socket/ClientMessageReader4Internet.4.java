package info.brilezo.cate.core.socket;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.controller.dialog.ShowPayInfoController;
import info.brilezo.cate.controller.dialog.ShowUntreatedTakeoutController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionDownloadWxOrder;
import info.brilezo.cate.model.data.ActionDownloadWxOrderSyncData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

// Handles incoming sync messages for downloaded internet orders: it updates tables, orders and
// details, prints, and plays tips.
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

    private CateAppManager applicationManager;
    private CateDatabaseManager cateTableManager;
    private CateSerializableManager cateSM;

    private ResourceBundle rb;

    /**
     * Handles sync message 4001. Each entry in the sync list is applied in turn. Sound tips for
     * the whole batch are played once the loop is done. end() closes out the message with its
     * record id.
     */
    @BrilezoReadLogic(4001)
    public void syncWxOrder(final BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        // A work record id of 0 means no work record is open. Returning here skips end(), so the
        // message is not closed out.
        if (cateSM.getWorkRecordDataId() == 0) return; // 无工作记录则返回
        // The handler goes on only when the record is not found locally or its handover status is
        // 1. Any other status returns early, again without end().
        WorkRecordData workRecordData = cateTableManager.getWorkRecordTable().findDataById(cateSM.getWorkRecordDataId());
        // 工作记录已交班则返回
        if (workRecordData != null && (workRecordData.getHandoverStatus() != 1)) return;

        final ActionDownloadWxOrder actionDownloadWxOrder = JSONObject.parseObject(data.getData(), ActionDownloadWxOrder.class);

        boolean isRepeatAction = false;
        // Repeats are detected per message under code 4001. A repeat skips all processing but
        // still reaches end() with the same record id.
        PreventRepeatAction repeatAction = isRepeatAction(data, 4001);
        if (repeatAction != null) {
            isRepeatAction = true;
        }

        if (!isRepeatAction) {

            // The message is marked as handled before any entry is applied. An entry that is left
            // part-way through does not clear the mark.
            addPreventRepeatAction(data, 4001, "");

            // These flags gather facts across the whole batch and drive the sound tips after the
            // loop. containWx is set only by eat-in orders with orderFrom 1.
            boolean containWx = false;
            boolean containTakeout = false;
            boolean containSelfTake = false;

            if (actionDownloadWxOrder.getSyncList() != null) {

                for (ActionDownloadWxOrderSyncData syncData : actionDownloadWxOrder.getSyncList()) {

                    final OrderTradeData tradeData = syncData.getOrderTrade();

                    boolean isNet = true;

                    if (tradeData != null) {
                        // 同步饿了么自动收单支付信息
                        if ((tradeData != null) && (cateTableManager.getOrderTradeTable().findDataById(tradeData.getId()) != null)) {
                            // The trade already exists locally, so this entry is an update and
                            // skips the whole isNet branch. Only eleme takeout orders get further
                            // handling here. Any other known trade is ignored.
                            isNet = false;
                            if (tradeData.getPayTypeList().contains("elemepay")) {
                                if ((syncData.getOrder() != null) && (syncData.getOrder().getModuleKey().equals("takeOut"))) {
                                    OrderInfoData elemeOrder = syncData.getOrder();
                                    elemeOrder.setOrderDetailDatas(syncData.getOrderDetail());

                                    // The stored order must be read before the update below
                                    // overwrites it. The delivery-status checks compare this old
                                    // state with the incoming one.
                                    OrderInfoData oldElemeOrder = cateTableManager.getOrderInfoTable().findDataById(syncData.getOrder().getId());

                                    // A work record id of 0 means the order is not yet bound to a
                                    // shift. It is bound to the current one and saved through
                                    // update(). Orders that already carry an id go through
                                    // updateNotUpload() instead.
                                    if (elemeOrder.getWorkRecordId() == 0) {
                                        elemeOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
                                        cateTableManager.getOrderInfoTable().update(elemeOrder);
                                    } else {
                                        cateTableManager.getOrderInfoTable().updateNotUpload(elemeOrder);
                                    }
                                    if (tradeData.getWorkRecordId() == 0) {
                                        tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                                        cateTableManager.getOrderTradeTable().update(tradeData);
                                    } else {
                                        cateTableManager.getOrderTradeTable().updateNotUpload(tradeData);
                                    }

                                    // 配送状态由1变为2时打印外卖单
                                    if (oldElemeOrder != null && (oldElemeOrder.getDeliverStatus() == 1) && (elemeOrder.getDeliverStatus() == 2)) {
                                        // The takeout slip is printed only if the stored order
                                        // already had a trade id. The auto-finish switch applies
                                        // either way.
                                        if (oldElemeOrder.getTradeId() != 0) {
                                            // Printing uses the detail rows stored locally, not
                                            // the ones that came with the message.
                                            elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(elemeOrder.getId()));
                                            CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(elemeOrder, tradeData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                        if (CateXmlConfig.getUserConfig().getBoolean("switch_auto_finish_takeout", false)) {
                                            applicationManager.getRestaurantWorker().finishTakeoutOrder(elemeOrder);
                                        }
                                    }
                                    // 配送状态由2变为5时打印撤销单
                                    if (oldElemeOrder != null && (oldElemeOrder.getDeliverStatus() == 2) && (elemeOrder.getDeliverStatus() == 5)) {
                                        elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(elemeOrder.getId()));
                                        CateAppManager.getInstance().getRestaurantWorker().printCancelOrder(elemeOrder);
                                    }
                                }
                            }
                        }
                    }
                    if (isNet) {
                        // 同步桌台信息
                        SubbranchTableData downTableData = syncData.getTable(),
                                mainTableData;
                        OrderInfoData downLoadOrder = syncData.getOrder();

                        // 已存在的订单同步到桌台订单中
                        if (downLoadOrder != null) {
                            // Orders that already exist are merged into the in-memory table order
                            // only under online method 1.
                            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                                if (cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null) {
                                    OrderInfoData tableOrder = cateSM.findTableOrder(downLoadOrder.getId());
                                    // The downloaded order takes the table order's in-memory
                                    // detail list before it is saved. That way the saved order and
                                    // the table order share the same detail list.
                                    if (tableOrder != null) downLoadOrder.setOrderDetailDatas(tableOrder.getOrderDetailDatas());
                                    cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
                                    // This runs after the save, so the in-memory table order is
                                    // brought in line with the downloaded header.
                                    if (tableOrder != null) BrilezoClassParser.convertBean2Bean(downLoadOrder, tableOrder);
                                }
                            }
                        }

                        // 更新桌台相关信息
                        if (downTableData != null) {
                            mainTableData = cateSM.getSubbranchTableDataMap().get(downTableData.getId());

                            // If the current order is the one on this table, the current-order
                            // pointer is moved to the table's own instance. The table must then
                            // hold an order.
                            if ((mainTableData != null) && (cateSM.getCurrOrderInfoData() != null) && (cateSM.getCurrOrderInfoData().getId() == mainTableData.getOrderInfoData().getId())) {
                                cateSM.setCurrOrderInfoData(mainTableData.getOrderInfoData());
                            }
                            // 跳过状态为1和5的桌台
                            if (mainTableData != null && (mainTableData.getStatus() != 1 && mainTableData.getStatus() != 5)) {
                                // Tables in status 1 or 5 keep their local status. The downloaded
                                // status is applied only to tables in any other status.
                                mainTableData.setStatus(downTableData.getStatus());

                                // 状态变为5时执行结账后的桌台处理
                                if (mainTableData.getStatus() == 5) {
                                    // Status 5 goes through the after-checkout handling instead of
                                    // a plain table update.
                                    CateAppManager.getInstance().getRestaurantWorker().tableAfterCheckout(mainTableData);
                                } else {
                                    cateTableManager.getSubbranchTableTable().update(mainTableData);
                                }
                            }
                        }

                        // 同步交易明细
                        if (syncData.getOrderCashDetail() != null) {
                            cateTableManager.getOrderTradeDetailTable().initDataList(syncData.getOrderCashDetail());
                        }

                        // 同步交易记录
                        OrderTradeData downLoadTradeData = syncData.getOrderTrade();
                        if (downLoadTradeData != null) {

                            if (downLoadOrder == null) {
                                downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                            } else {
                                downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                            }

                            // The trade is always bound to the current work record before it is
                            // saved. This holds whether or not the entry carries an order.
                            cateTableManager.getOrderTradeTable().initAndUploadData(downLoadTradeData);
                            // Under online method 1, an eat-in trade prints a checkout receipt at
                            // once. The entry's order must be present for this.
                            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && downLoadTradeData.getModuleKey().equals("eatIn")) {
                                OrderInfoData printOrder = syncData.getOrder();
                                printOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(printOrder.getId()));
                                String customerIp = checkPrintIp(downTableData);
                                CateAppManager.getInstance().getCatePrinterManager().printCheckout(downLoadTradeData, printOrder, customerIp, syncData.getMemberData(), null);
                            }

                            // 交易完成后弹出支付提示框
                            if (!downLoadTradeData.getModuleKey().equals("kill") && (downLoadTradeData.getTradeStatus() == 1 && downLoadTradeData.getPayStatus() == 3)) {
                                // The popup is shown only for non-kill trades with trade status 1
                                // and pay status 3. The text is built here and handed to the UI
                                // thread.
                                final StringBuilder payInfo = new StringBuilder();
                                OrderInfoData order = syncData.getOrder();
                                // The table line is added only when the table name is non-empty.
                                // The order id and income amount lines are always added.
                                if (!order.getTableName().isEmpty()) {
                                    payInfo.append(String.format(rb.getString("label_eat_in_counter"), order.getTableName()));
                                    payInfo.append("\n");
                                }
                                payInfo.append(String.format(rb.getString("label_eat_in_food_order_num"), order.getId()));
                                payInfo.append("\n");
                                payInfo.append(String.format(rb.getString("format_pay_amount"), BrilezoUtilsBigDecimal.bigDecimal2String_2(downLoadTradeData.getIncomeAmount())));
                                payInfo.append("\n");
                                payInfo.append(rb.getString("label_pay_finish"));
                                // Dialog work has to run on the JavaFX application thread. The
                                // socket thread only queues it.
                                Platform.runLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A pay dialog that is already showing is reused.
                                        // Otherwise it is loaded and shown first, then filled if
                                        // its controller is then available.
                                        if (BrilezoController.getController(ShowPayInfoController.class) != null && BrilezoController.getController(ShowPayInfoController.class).getBrilezoDialog().isShowing()) {
                                            BrilezoController.getController(ShowPayInfoController.class).showInfo(rb.getString("label_title_pay_tips"), downLoadTradeData.getPayTypeList(), payInfo.toString(), rb.getString("label_ok"));
                                        } else {
                                            CateDialogHelper.getInstance().loadDialogDataUrl(ShowPayInfoController.PANE_NAME).show();
                                            if (BrilezoController.getController(ShowPayInfoController.class) != null) {
                                                BrilezoController.getController(ShowPayInfoController.class).showInfo(rb.getString("label_title_pay_tips"), downLoadTradeData.getPayTypeList(), payInfo.toString(), rb.getString("label_ok"));
                                            }
                                        }
                                    }

                                });
                            }
                        }

                        // 已存在的堂食订单语音播报结账方式
                        if (downLoadOrder != null && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                            // An order that already exists under online method 1 is only announced
                            // here. The continue below skips detail sync, saving, auto-confirm and
                            // dialogs for this entry.
                            if (cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null) {
                                if (downLoadOrder.getModuleKey().equals("eatIn")) {
                                    String payType = "";
                                    if (downLoadTradeData != null) {
                                        // Only these three pay types produce an announcement. Any
                                        // other value leaves payType empty, so nothing is spoken.
                                        switch (downLoadTradeData.getPayTypeList()) {
                                            case "member_wallet":
                                                payType = "已用会员钱包结账";
                                                break;
                                            case "wx":
                                                payType = "已用微信支付结账";
                                                break;
                                            case "alipay":
                                                payType = "已用支付宝结账";
                                                break;
                                        }
                                    }
                                    if (downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty() && !payType.isEmpty()) {
                                        CateAppManager.getInstance().getRestaurantWorker().wxReport(downLoadOrder.getTableName(), payType);
                                    }
                                }
                                // This skips the rest of this entry only. Flags set by earlier
                                // entries still count toward the tips.
                                continue;
                            }
                        }

                        if (downLoadOrder != null) {
                            // The order count is raised before the order is first saved further
                            // down.
                            downLoadOrder.plusOrderCount();
                            // A zero work record id is filled with the current shift. A non-zero
                            // id from the server is kept.
                            if (downLoadOrder.getWorkRecordId() == 0) {
                                downLoadOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
                            }
                            if (downLoadOrder.getModuleKey().equals("eatIn")) {
                                // 生成取餐流水号
                                if (CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false)) {
                                    // With no last server record the number restarts at the
                                    // offset. The take_number_starting setting must parse as an
                                    // integer.
                                    if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
                                        // For example, a starting value of "100" gives 1 + 100 =
                                        // 101, formatted as "0101".
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", (1 + Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0")))));
                                    } else {
                                        // For example, 7 eat-in orders on duty with a starting
                                        // value of "100" give 7 + 1 + 100 = 108, formatted as
                                        // "0108". %04d pads to four digits but does not cut longer
                                        // numbers.
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", (cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1 + Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0")))));
                                    }
                                } else {
                                    if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
                                        // Without the offset, the first order gets "0001".
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", 1));
                                    } else {
                                        // For example, 12 eat-in orders already on duty give
                                        // "0013".
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1));
                                    }
                                }

                                if (downLoadOrder.getOrderFrom() == 1) {
                                    containWx = true;
                                }

                                // 自助下单语音播报
                                if ((downLoadOrder.getOrderFrom() == 1) || (downLoadOrder.getOrderFrom() == 4)) {
                                    // Self-order voice uses orderFrom 1 or 4 and only online
                                    // method 2. switch_voice defaults to on.
                                    if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
                                        String payType = "";
                                        if (downLoadTradeData != null) {
                                            switch (downLoadTradeData.getPayTypeList()) {
                                                case "member_wallet":
                                                    payType = "已用会员钱包自助下单并支付";
                                                    break;
                                                case "wx":
                                                    payType = "已用微信支付自助下单并支付";
                                                    break;
                                                case "alipay":
                                                    payType = "已用支付宝自助下单并支付";
                                                    break;
                                            }
                                        }

                                        if (CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
                                            if ((downLoadOrder.getTableName() != null) && (!downLoadOrder.getTableName().isEmpty()) && (!payType.isEmpty())) {
                                                CateAppManager.getInstance().getRestaurantWorker().wxReport(downLoadOrder.getTableName(), payType);
                                            }

                                        }

                                    }
                                }
                            } else if (downLoadOrder.getModuleKey().equals("takeOut")) {
                                if (downLoadOrder.getOrderFrom() == 1) {
                                    containTakeout = true;
                                }

                            } else if (downLoadOrder.getModuleKey().equals("selfTake")) {
                                if (downLoadOrder.getOrderFrom() == 1) {
                                    containSelfTake = true;
                                }
                            } else if (downLoadOrder.getModuleKey().equals("kill")) {
                            }
                        }

                        // The list stays empty when the entry has no details. Later steps test its
                        // size to skip confirming, and the takeout dialog task captures it.
                        CopyOnWriteArrayList<OrderDetailData> mainOrderDetailList = new CopyOnWriteArrayList<OrderDetailData>();

                        // 同步订单明细并更新库存
                        CopyOnWriteArrayList<OrderDetailData> downLoadOrderDetailDataList = syncData.getOrderDetail();
                        if (downLoadOrderDetailDataList != null) {
                            ProductData productData;
                            HashMap<Long, OrderDetailData> orderDetailDataHashMap = new HashMap<Long, OrderDetailData>();
                            for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
                                productData = cateSM.getProductMap().get(orderDetailData.getProductId());
                                // Stock is counted only for products flagged as stocked. A product
                                // is set to status 2 once sales reach stock. For example, stock 10
                                // with 8 sold and a count of 3 gives 11 >= 10, so status becomes
                                // 2.
                                if ((productData != null) && (productData.getIsStock() == CateTableData.TRUE)) {
                                    productData.setSaleNum(productData.getSaleNum() + orderDetailData.getCount());
                                    if (productData.getSaleNum() >= productData.getStockNum()) {
                                        productData.setStatus(2);
                                    }
                                    cateTableManager.getProductTable().update(productData);
                                }
                                // The print count is set to the full count, so these rows are
                                // stored as already printed.
                                orderDetailData.setPrintCount(orderDetailData.getCount());
                                cateTableManager.getOrderDetailTable().initData(orderDetailData);
                                // Only top-level rows (parent id 0) are keyed here. Child rows are
                                // linked in a second pass, so a child listed before its parent
                                // still finds it.
                                if (orderDetailData.getParentId() == 0) {
                                    orderDetailDataHashMap.put(orderDetailData.getId(), orderDetailData);
                                }
                            }
                            // 子明细挂到父明细下
                            for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
                                // A child's parent must be in the same download list, because
                                // lookups use only this map.
                                if (orderDetailData.getParentId() != 0) {
                                    orderDetailDataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                                }
                            }
                            // The main list holds top-level rows only, with children nested under
                            // them. HashMap gives no set order for them.
                            mainOrderDetailList.addAll(orderDetailDataHashMap.values());
                            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                                // The table order is found through the first row's order id. All
                                // rows in one entry are taken to share that order.
                                OrderInfoData orderInfoData = cateSM.findTableOrder(mainOrderDetailList.get(0).getOrderId());
                                if (orderInfoData != null) {
                                    orderInfoData.getOrderDetailDatas().addAll(mainOrderDetailList);
                                    SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                                    // A table in status 2 moves to status 3 once new details are
                                    // added to its order.
                                    if (tableData != null && tableData.getStatus() == 2) {
                                        tableData.setStatus(3);
                                        cateTableManager.getSubbranchTableTable().update(tableData);
                                    }
                                    // The count is taken over all downloaded rows, including
                                    // children. The amounts are taken over top-level rows only.
                                    orderInfoData.plusProductCount(OrderInfoData.getAllCount(downLoadOrderDetailDataList));
                                    orderInfoData.plusProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(mainOrderDetailList));
                                    orderInfoData.plusProductCouponAmount(OrderInfoData.getAllCouponAmount(mainOrderDetailList));
                                    orderInfoData.plusProductDiscountAmount(OrderInfoData.getAllDiscountAmount(mainOrderDetailList));
                                    cateTableManager.getOrderInfoTable().update(orderInfoData);
                                    String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
                                    // When a main printer IP is set, it is also used as the
                                    // customer printer. Otherwise the IP is worked out from the
                                    // table.
                                    String customerIp = (mainIp.isEmpty()) ? checkPrintIp(downTableData) : mainIp;
                                    CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, mainOrderDetailList, mainIp, customerIp, true, true);
                                } else {
                                    if ((downLoadOrder != null) && (mainOrderDetailList != null)) {
                                        downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                    }
                                }
                            } else {
                                if ((downLoadOrder != null) && (mainOrderDetailList != null)) {
                                    downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                }
                            }
                        }

                        // 保存订单
                        if (downLoadOrder != null) {
                            // The order is saved after its detail list is settled above. Method
                            // and property rows are stored after it.
                            cateTableManager.getOrderInfoTable().initAndUploadData(downLoadOrder);
                        }
                        // 同步明细做法和属性
                        if (syncData.getOrderDetailMethod() != null) {
                            cateTableManager.getOrderDetailMethodTable().initDataList(syncData.getOrderDetailMethod());
                        }
                        if (syncData.getOrderDetailProperty() != null) {
                            cateTableManager.getOrderDetailPropertyTable().initDataList(syncData.getOrderDetailProperty());
                        }

                        // 自动确认订单并打印
                        if (CateXmlConfig.getUserConfig().getBoolean("switch_un_receive", false)) {
                            // Auto-confirm here covers every module but takeOut and selfTake,
                            // which have their own steps below.
                            if ((downLoadOrder != null) && (!downLoadOrder.getModuleKey().equals("takeOut")) && (!downLoadOrder.getModuleKey().equals("selfTake"))) {
                                // An entry with no details skips all later steps. That includes
                                // the takeout and self-take steps and the takeout dialog.
                                if (mainOrderDetailList.size() == 0) {
                                    continue;
                                }
                                downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                // Staff id 0 is passed when no staff account is logged in.
                                if (cateSM.getCurStaffAccountData() == null) {
                                    CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, 0, 0);
                                } else {
                                    CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(), 0);
                                }
                                String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
                                String customerIp = (mainIp.isEmpty()) ? checkPrintIp(downTableData) : mainIp;
                                // A non-zero trade id after confirming means the order is paid. An
                                // eat-in order then prints both the order and the checkout. Unpaid
                                // eat-in orders print only the order, and only if
                                // switch_un_check_print is on.
                                if (downLoadOrder.getTradeId() != 0) {
                                    if (downLoadOrder.getModuleKey().equals("eatIn")) {
                                        CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList, mainIp, customerIp, true, true);
                                        CateAppManager.getInstance().getCatePrinterManager().printCheckout(downLoadTradeData, downLoadOrder, customerIp, syncData.getMemberData(), null);
                                    } else if (downLoadOrder.getModuleKey().equals("kill")) {
                                    }
                                } else {
                                    if ((downLoadOrder.getModuleKey().equals("eatIn")) && (CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print", false))) {
                                        CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList, mainIp, customerIp, true, true);
                                    }
                                }
                            }
                        }

                        // 外卖单自动接单并打印
                        if ((downLoadOrder != null) && (downLoadOrder.getModuleKey().equals("takeOut")) && CateXmlConfig.getUserConfig().getBoolean("switch_auto_receive_takeout", false)) {
                            // Auto-receive applies only to takeout orders whose outOfRange is 1.
                            if (downLoadOrder.getOutOfRange() == 1) {


                                // tradeData and downLoadTradeData come from the same sync entry.
                                // Eleme-paid orders are confirmed through their own path, with no
                                // check on the detail list.
                                if (tradeData != null && tradeData.getPayTypeList().contains("elemepay")) {
                                    CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(downLoadOrder);
                                } else {
                                    // If there are no details, nothing is confirmed and the rest
                                    // of this entry, including the dialog, is skipped.
                                    if (mainOrderDetailList.size() == 0) {
                                        continue;
                                    }
                                    downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                    if (cateSM.getCurStaffAccountData() == null) {
                                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, 0, 0);
                                    } else {
                                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(), 0);
                                    }
                                    if (downLoadOrder.getTradeId() != 0) {
                                        CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(downLoadOrder, downLoadTradeData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                    }
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_auto_finish_takeout", false)) {
                                        applicationManager.getRestaurantWorker().finishTakeoutOrder(downLoadOrder);
                                    }
                                }
                            }
                        }

                        // 自取单自动确认并打印结账单
                        if ((downLoadOrder != null) && (downLoadOrder.getModuleKey().equals("selfTake"))) {
                            // The self-take checkout printer takes a list, so the single order is
                            // wrapped in one.
                            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                            orderInfoDatas.add(downLoadOrder);
                            // With no trade, the order is handled as a cash order under its own
                            // switch. The continue at the end skips the rest of this entry, which
                            // is only the takeout dialog.
                            if (downLoadTradeData == null) {
                                if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_cash", false)) {
                                    if (mainOrderDetailList.size() == 0) {
                                        continue;
                                    }
                                    if (downLoadOrder != null) {
                                        downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                        if (cateSM.getCurStaffAccountData() == null) {
                                            CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                        } else {
                                            CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                        }
                                        CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                    }
                                }
                                continue;
                            }
                            // Each pay type has its own auto-confirm switch, and all of them
                            // default to off. Other pay types are left unconfirmed.
                            switch (downLoadTradeData.getPayTypeList()) {
                                case "member_wallet":
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_member", false)) {
                                        if (mainOrderDetailList.size() == 0) {
                                            continue;
                                        }
                                        if (downLoadOrder != null) {
                                            downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                            if (cateSM.getCurStaffAccountData() == null) {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                            } else {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                            }
                                            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                    }
                                    break;
                                case "wx":
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_wechat", false)) {
                                        if (mainOrderDetailList.size() == 0) {
                                            continue;
                                        }
                                        if (downLoadOrder != null) {
                                            downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                            if (cateSM.getCurStaffAccountData() == null) {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                            } else {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                            }
                                            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                    }
                                    break;
                                case "alipay":
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_aliPay", false)) {
                                        if (mainOrderDetailList.size() == 0) {
                                            continue;
                                        }
                                        if (downLoadOrder != null) {
                                            downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                            if (cateSM.getCurStaffAccountData() == null) {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                            } else {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                            }
                                            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                    }
                                    break;
                            }
                        }

                        // 外卖订单下载完成后显示弹窗
                        if ((downLoadOrder != null) && (CateXmlConfig.getUserConfig().getBoolean("switch_takeout_weachat_dialog", false)) && downLoadOrder.getModuleKey().equals("takeOut")) {
                            // The task runs later on the UI thread and captures this entry's order
                            // and detail list. By then the loop may have moved on to later
                            // entries.
                            Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                    if (mainOrderDetailList.size() > 0) {
                                        downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                    }
                                    // While the untreated-takeout dialog is showing, new orders
                                    // are appended to its list. Otherwise the list is replaced
                                    // with this order alone and the dialog is opened.
                                    if (BrilezoController.getController(ShowUntreatedTakeoutController.class) != null && BrilezoController.getController(ShowUntreatedTakeoutController.class).getBrilezoDialog().isShowing()) {
                                        cateSM.getShowTakeOutOrderinfoDatas().add(downLoadOrder);
                                        CateAppManager.getInstance().syncCurrentControl();
                                    } else {
                                        ArrayList<OrderInfoData> datas = new ArrayList<OrderInfoData>();
                                        datas.add(downLoadOrder);
                                        cateSM.setShowTakeOutOrderinfoDatas(datas);
                                        CateDialogHelper.getInstance().loadDialogDataUrl(ShowUntreatedTakeoutController.PANE_NAME).show();
                                    }
                                }

                            });
                        }
                    }
                }
            }
            // The current view is refreshed once after all entries, not after each one.
            CateAppManager.getInstance().syncCurrentControl();

            // 若堂食不播放，外卖语音提示播放
            if (CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
                // The takeout tip plays only if the batch has takeout orders and no WeChat eat-in
                // order. Both tips can play for one batch.
                if ((!containWx && containTakeout)) {
                    try {
                        // The sound file path is relative to the working directory. Read or play
                        // failures are only printed and do not stop the handler.
                        AudioPlayer.player.start(new AudioStream(new FileInputStream("data/media/takeout_tips.wav")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // 自取语音提示播放
            if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_voice", true)) {
                // The self-take tip has its own switch, which defaults to on, separate from
                // switch_voice.
                if ((containSelfTake)) {
                    try {
                        AudioPlayer.player.start(new AudioStream(new FileInputStream("data/media/selftake_tips.wav")));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // This also runs for repeated messages, so the server gets the same record id back again.
        end(fastSocketWorker, data, actionDownloadWxOrder.getRecordId());
    }

}
