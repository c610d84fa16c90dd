package info.brilezo.cate.controller.checkout;
import info.brilezo.cate.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

/**
 * Checkout screen for the orders in currOrderInfoDataList. It computes discounts and rounding, and
 * runs cash or online payment. Many steps read only the first order, so the list must not be
 * empty.
 */
public class OrderCheckoutNewController extends BrilezoController {

    public static String PANE_NAME = "checkout/order_checkout_new";

    @FXML
    private LabelTextFieldLabelPane lfPayment;
    @FXML
    private CheckBox checkboxInvoice, chbRePay; // 打印小票复选框、重新支付复选框

    private CateSerializableManager cateSerializableManager;

    private ArrayList<OrderInfoData> currOrderInfoDataList; // 当前结账的订单
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 总价（没有任何优惠的时候）
    curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100"), // 当前折扣
    discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 获取整单折扣的优惠金额
    couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 获取优惠券的优惠金额
    maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 获取抹零的优惠金额
    roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 获取四舍五入抹零的优惠金额
    shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 获取应付款的价格
    changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 获取找零的价格
    allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 付款总价
    serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, // 获取服务费
    havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 已付
    private ArrayList<PayModelData> payModelDatas; // 付款方式数据
    private PayModelData selectPayModelData; // 当前选择的付款方式
    @FXML
    private FlowPane flowPanePayway; // 混合支付付款方式
    private HashMap<String, BigDecimal> paidDataMap;  // 已支付数据（支付方式 -> 金额）

    private boolean isTakeself = false; // 默认不是自助点餐入口

    private CateDatabaseManager db;

    private boolean isClearMember = true; // 默认打开会员清除逻辑
    private long tableId = 0;

    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 会员卡优惠金额
    private int peopleCount = 0; // 人数
    private PaidInfoData curPaidInfo; // 已支付信息

    /**
     * 刷新混合支付的显示内容
     */
    private void refreshHibridPayShow() {
        flowPanePayway.getChildren().clear();
        for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
            Label label = new Label();
            // Only pay ways with an amount above zero are listed.
            if (payModelData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                for (PayModelData payData : payModelDatas) {
                    if (payData.getPayType().equals(payModelData.getKey())) {
                        // The first pay model with a matching pay type gives the label text.
                        label.setText(String.format("%s:%s元;", payData.getPayName(), payModelData.getValue()));
                        break;
                    }
                }
                flowPanePayway.getChildren().add(label);
            }
        }
    }

    /**
     * 根据是否是混合支付进行对应的ui处理
     * @param isHybridPay 是否是混合支付
     */
    private void isHybridPay(boolean isHybridPay) {
        // A single pay way drops all amounts gathered for hybrid pay.
        if (!isHybridPay) { // 当不是混合支付的时候就是 清空掉所有的支付数据
            clearPaymentDatas();
        }
    }

    /**
     * 清空掉所有的支付数据
     */
    private void clearPaymentDatas() {
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        if (selectPayModelData != null) {
            // After clearing, the selected pay way is seeded again with its own pay amount, so the
            // map is never left empty while a pay way is selected.
            paidDataMap.put(selectPayModelData.getPayType(), selectPayModelData.getPayAmount());
        }
    }

    /**
     * 重置付款方式
     */
    private void resetPayway() {
        lfPayment.getTextField().setEditable(true);
    }

    /**
     * 按指定打印机ip结账
     */
    private void checkoutWithIp(final VoidCheckoutData checkoutData, final String ip) { // 结账
        // Checkout runs on a worker thread. Toasts and navigation go through Platform.runLater
        // because JavaFX nodes must be touched on the FX thread.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // The self-take check comes before the fast-order check, so self-take orders
                // always use checkOut, even in online method 2.
                if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
                    // A null result is shown as "already checked out". afterCheckout still runs
                    // either way, so the progress dialog is always closed.
                    if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) { // 结账
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                            }
                        });
                    }
                    afterCheckout();
                    return;
                }

                if (cateSerializableManager.getCurSubbranchSettingData().getOnlineMethod() == 2) { // 快速点餐
                    if (CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true) == null) { // 结账
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                            }
                        });
                    }
                    afterCheckout();
                    return;
                }

                if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) { // 结账
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                        }
                    });
                }
                afterCheckout();
            }
        });
    }

    /**
     * 结账,需要显示结账选择界面
     */
    private void goCheckout(final VoidCheckoutData checkoutData) { // 结账
        // With printer choice on, checkout starts only from the listener, once a printer is picked
        // in the dialog.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) { // 如果允许选择打印机输出
            CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
            ChoosePrinterDeviceController choosePrinterDeviceController = BrilezoController.getController(ChoosePrinterDeviceController.class);
            choosePrinterDeviceController.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) { // 监听到数据被选中
                    checkoutWithIp(checkoutData, data.getIp());
                }
            });
        } else { // 直接结账
            checkoutWithIp(checkoutData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        }
    }

    /**
     * 结账之后做的相关操作
     */
    private void afterCheckout() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateAppManager.getInstance().closeCheckoutProgressDialogOnUIThread(); // 关闭提示框
                // Returning to ordering needs an eatIn order, online method 2 and the
                // goto-order-dish switch. switch_order_model then picks the large or the normal
                // ordering pane. Every other case returns to the main pane.
                if (currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) { // 当前模块
                    if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish", false)) { // 快速点餐
                        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME); // 返回到点餐
                            OrderPayEatLargePaneController controller = BrilezoController.getController(OrderPayEatLargePaneController.class);
                            // Null enter data opens the ordering pane with no order loaded.
                            controller.setEnterData(null);
                        } else {
                            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME); // 返回到点餐
                            OrderPayEatController orderPayEatController = BrilezoController.getController(OrderPayEatController.class);
                            orderPayEatController.setEnterData(null);
                        }
                    } else {
                        CateAppManager.getInstance().go2MainPane(); // 返回主界面
                    }
                } else {
                    CateAppManager.getInstance().go2MainPane(); // 返回主界面
                }
            }
        });
    }

    /**
     * 使用微信或者支付宝付款
     */
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // Online pay needs a live worker on the "cate" socket client; without one, nothing is
        // submitted.
        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
            CateDialogHelper.getInstance().showToastDialog("与服务器的连接已经断开，不能进行微信支付！", 1);
            return;
        }
        // This checks the whole bill's shouldAmount, not payAmount, so a zero or negative bill is
        // refused before a printer is chosen.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            return;
        }
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) { // 如果允许选择打印机输出
            CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
            ChoosePrinterDeviceController choosePrinterDeviceController = BrilezoController.getController(ChoosePrinterDeviceController.class);
            choosePrinterDeviceController.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) { // 监听到数据被选中
                    onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                }
            });
        } else { // 直接结账
            onlinePayWithIp(code, payType, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""), isHybridPay, payAmount);
        }
    }

    protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
        // 单据显示的对象
        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId()); // 根据已支付信息查找单据（包括已删除的）
        }

        // 如果没找到，就新建一个
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(CateTableData.TRUE);
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
        }

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>(); // 结账详情
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData(); // 结账数据
        ArrayList<OrderInfoData> temOrderInfoDatas = new ArrayList<>();
        // The service fee is written only onto the first order; the other orders are passed on as
        // they are.
        this.currOrderInfoDataList.get(0).setServerAmount(serverAmount); // 服务费
        temOrderInfoDatas.addAll(this.currOrderInfoDataList);

        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setIp(ip); // ip
        checkoutDataTemp.setHybridPay(isHybridPay);
        checkoutDataTemp.setOrderTradeData(orderTradeData);
        checkoutDataTemp.setOrderInfoDatas(temOrderInfoDatas); // 订单信息数据结合
        checkoutDataTemp.setCouponType(1); // 优惠类型
        checkoutDataTemp.setCurDiscount(this.curDiscount); // 当前折扣
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas); // 收银详情
        checkoutDataTemp.setAllAmount(this.allAmount); // 总价
        checkoutDataTemp.setDiscountPrivilege(this.discountPrivilege); // 整单优惠
        // Coupon and member-card savings are sent as one coupon privilege.
        checkoutDataTemp.setCouponPrivilege(this.couponPrivilege.add(this.cardCouponPrivilege)); // 优惠券和会员卡优惠金额之和
        // The rounding difference is reported together with the manual maLing amount.
        checkoutDataTemp.setMaLingPrivilege(this.maLingPrivilege.add(this.roundAmount)); // 抹零
        // The amount being paid online is sent as the amount due, not the shouldAmount field.
        checkoutDataTemp.setShouldAmount(payAmount); // 应付金额
        checkoutDataTemp.setAllPayAmount(this.allPayAmount); // 付款总金额
        checkoutDataTemp.setChangeAmount(this.changeAmount); // 找零
        checkoutDataTemp.setReceipt(this.checkboxInvoice.isSelected()); // 小票
        checkoutDataTemp.setStaffAccountData(cateSerializableManager.getCurStaffAccountData()); // 当前登录员工
        checkoutDataTemp.setPaidAmount(havePaid); // 已支付金额

        // On re-pay, the first order's existing trade id is reused.
        if (this.chbRePay.isSelected()) {
            checkoutDataTemp.setTradeId(this.currOrderInfoDataList.get(0).getTradeId());
        }

        // 结账信息添加到需要结账表中
        cateSerializableManager.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp); // 在线支付结账数据
        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData); // 结账信息添加到表中
        // The module key is always "eatIn" here, whatever the orders' own module.
        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSerializableManager.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }

    public String calculateShouldAmountByAccuracyType() {
        BigDecimal oldShouldAmount = this.shouldAmount;
        // 按门店设置的精度计算当前订单应付金额
        String rule = "";
        switch (cateSerializableManager.getCurSubbranchSettingData().getAccuracyType()) {
            case "00": { // 不处理
                rule = "";
                break;
            }
            case "01": { // 四舍五入到角
                // Dividing by 1 with a scale only rounds: scale 1 rounds to jiao, scale 0 to yuan,
                // and the rounding mode picks half-up, up or down.
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            }
            case "02": { // 进位到角
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            }
            case "03": { // 舍尾到角
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            }
            case "04": { // 四舍五入到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            }
            case "05": { // 进位到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            }
            case "06": { // 舍尾到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            }
            default:
                break;
        }

        // roundAmount is the value at entry minus the rounded value, so it is positive when the
        // bill was lowered and negative when it was raised. With "01", 12.34 becomes 12.3 and
        // roundAmount is 0.04. With "05", 12.34 becomes 13 and roundAmount is -0.66. Each call
        // measures only its own step, because shouldAmount is rounded in place.
        this.roundAmount = oldShouldAmount.subtract(this.shouldAmount);
        // For "00" or an unknown accuracy type, shouldAmount is unchanged, roundAmount is zero,
        // and the empty rule is returned.
        if (rule.isEmpty()) {
            return rule;
        }
        // The sign is flipped for display, so a raised bill shows as "+0.66" and a lowered one as
        // "-0.04".
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        }
        return String.format(rule, amount);
    }

    /**
     * 是否为自助点餐
     */
    public boolean isTakeself() {
        return this.isTakeself;
    }

    /**
     * 设置是否为自助点餐
     */
    public void setTakeself(boolean isTakeself) {
        this.isTakeself = isTakeself;
    }


    @FXML
    public void onBcak() {
        if (isTakeself) {
            CateAppManager.getInstance().initRootPaneByFxmlName("order/takeself_more_order");
            // The self-order flag is reset on leaving, so the next entry starts as a normal
            // checkout.
            isTakeself = false;
        } else {
            CateAppManager.getInstance().go2MainPane();
        }
    }

    private void editOrderInfo() {
        // Order info can be edited only when the online method is not 1. Member clearing is turned
        // off before the dialog opens.
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() != 1) {
            this.isClearMember = false;
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderInfoController.PANE_NAME).show();
            CheckoutOrderInfoController checkoutOrderInfoController = BrilezoController.getController(CheckoutOrderInfoController.class);
            checkoutOrderInfoController.setOrderInfo(this.currOrderInfoDataList.get(0));
            checkoutOrderInfoController.setTableChooseListener(new CheckoutOrderInfoController.ChooseTableSelectListener() {
                @Override
                public void onListening(SubbranchTableData tableData, int peopleCount, String remark) { // 监听到数据被选中
                    OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                    orderInfoData.setPeopleCount(peopleCount);
                    if (tableData != null) {
                        // tableId keeps the previous table only when the table really changes.
                        if (orderInfoData.getTableId() != tableData.getId())
                            tableId = orderInfoData.getTableId();
                        orderInfoData.setTableId(tableData.getId());
                        orderInfoData.setTableName(tableData.getTableName());
                        orderInfoData.setTakeNumber(tableData.getTableCode());
                        orderInfoData.setHoldCount(tableData.getNum());
                        orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                        // The remark is saved only when a table was chosen; the people count is
                        // always saved.
                        orderInfoData.setRemark(remark);
                    }
                    // The order is saved before the view is synced and startRepeat runs, so both
                    // see the new table data.
                    CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
                    CateAppManager.getInstance().syncCurrentControl();
                    startRepeat();
                }
            });
        }
    }

    @FXML
    public void onOrderInfo() {
        // Only eat-in orders can edit table, people count and remark.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) { // 只有在堂食的时候才能修改信息
            editOrderInfo();
        }
    }
}
