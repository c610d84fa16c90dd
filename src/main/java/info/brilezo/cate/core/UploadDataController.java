/*
 * Uploads the app's local tables to the server. Each call builds one UploadDataRunnable per table,
 * fetching the tables from the database manager that CateAppManager holds, and hands all of them
 * to the thread manager's executeCached. uploadAllData2Server is the only way in, because the
 * constructor is private. It creates a fresh controller each time, so every upload pass gets new
 * runnables. The controller decides nothing about rows or timing; each runnable only calls
 * upLoadData2Server on its own table.
 */
package info.brilezo.cate.core;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.frame.threads.BrilezoThreadManager;

public class UploadDataController {

    /**
     * There are thirty runnable fields here. The constructor assigns every one, and
     * uploadData2Server_ submits each of them exactly once, so a table added here needs both a
     * constructor line and an executeCached line.
     */
    private UploadDataRunnable appExceptionRunnable;
    private UploadDataRunnable orderInfoRunnable;
    private UploadDataRunnable orderDetailRunnable;
    private UploadDataRunnable orderMethodRunnable;
    private UploadDataRunnable orderPropertyRunnable;
    private UploadDataRunnable orderTradeRunnable;
    private UploadDataRunnable tradeDetailRunnable;
    private UploadDataRunnable subbranchTableRunnable;
    private UploadDataRunnable workRecordRunnable;
    private UploadDataRunnable productRunnable;
    private UploadDataRunnable buyerRecordRunnable;
    private UploadDataRunnable orderRefundRunnable;
    private UploadDataRunnable workTimeRunnable;
    private UploadDataRunnable subbranchCashboxRunnable;
    private UploadDataRunnable subbranchSettingRunnable;
    private UploadDataRunnable queueOrderRunnable;
    private UploadDataRunnable noticeRunnable;
    private UploadDataRunnable receiptRunnable;
    private UploadDataRunnable workRecordDetailRunnable;
    private UploadDataRunnable printerDeviceRunnable;
    private UploadDataRunnable marketSecondKillRecord;
    private UploadDataRunnable marketSecondKillProduct;
    private UploadDataRunnable bookRecordRunnable;
    private UploadDataRunnable creditRecordRunnable;
    private UploadDataRunnable creditUserRunnable;
    private UploadDataRunnable subbranchClearTableRecordRunnable;
    private UploadDataRunnable unionRecordRunnable;
    private UploadDataRunnable memberPointLogRunnable;
    private UploadDataRunnable logConfirmPayRecordRunnable;
    private UploadDataRunnable cardInfoLogTableRunnable;

    /**
     * CateAppManager must already hold a table manager. If getCateTableManager returns null, the
     * first getter call below throws NullPointerException, and no runnable is built.
     */
    private UploadDataController() {
        CateDatabaseManager cateDatabaseManager = CateAppManager.getInstance().getCateTableManager();

        appExceptionRunnable = new UploadDataRunnable(cateDatabaseManager.getAppExceptionTable());

        orderInfoRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderInfoTable());

        orderDetailRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderDetailTable());
        // The field names do not match the table getters here. orderMethodRunnable wraps the order
        // detail method table, and orderPropertyRunnable wraps the order detail property table.
        orderMethodRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderDetailMethodTable());
        orderPropertyRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderDetailPropertyTable());

        orderTradeRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderTradeTable());
        tradeDetailRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderTradeDetailTable());

        subbranchTableRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchTableTable());
        workRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getWorkRecordTable());
        productRunnable = new UploadDataRunnable(cateDatabaseManager.getProductTable());
        buyerRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getBuyerRecordTable());
        orderRefundRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderRefundTable());

        // Despite its name, workTimeRunnable holds the work duty time table.
        workTimeRunnable = new UploadDataRunnable(cateDatabaseManager.getWorkDutyTimeTable());

        subbranchCashboxRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchCashboxTable());
        subbranchSettingRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchSettingTable());

        queueOrderRunnable = new UploadDataRunnable(cateDatabaseManager.getQueueOrderTable());
        noticeRunnable = new UploadDataRunnable(cateDatabaseManager.getAppNoticeTable());
        receiptRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderReceiptTable());

        workRecordDetailRunnable = new UploadDataRunnable(cateDatabaseManager.getWorkRecordDetailTable());

        printerDeviceRunnable = new UploadDataRunnable(cateDatabaseManager.getPrinterDeviceTable());

        // These two fields lack the Runnable suffix the others use, but they are runnables like
        // the rest and are submitted the same way.
        marketSecondKillRecord = new UploadDataRunnable(cateDatabaseManager.getMarketSecondKillRecordTable());
        marketSecondKillProduct = new UploadDataRunnable(cateDatabaseManager.getMarketSecondKillProductTable());

        bookRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getBookRecordTable());

        creditRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getCreditRecordTable());
        creditUserRunnable = new UploadDataRunnable(cateDatabaseManager.getCreditUserTable());

        // subbranchClearTableRecordRunnable wraps the table returned by
        // getSubbranchTableClearRecordTable. The word order in the field name differs from the
        // getter's.
        subbranchClearTableRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchTableClearRecordTable());
        unionRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getUnionRecordTable());
        memberPointLogRunnable = new UploadDataRunnable(cateDatabaseManager.getMemberPointLogTable());
        logConfirmPayRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getLogConfirmPayRecordTable());
        // Going by the code, this field holds the coupon log table, whatever its name suggests,
        // and the 优惠券日志 submission below uploads it.
        cardInfoLogTableRunnable = new UploadDataRunnable(cateDatabaseManager.getCouponLogTable());
    }

    /**
     * Submits all thirty runnables, one executeCached call each. The order differs from the field
     * declarations: order refund, for example, is submitted before work record and trade detail.
     * Calling this twice on one controller submits the same runnable instances twice.
     */
    public void uploadData2Server_() {
        // 上传应用程序异常
        BrilezoThreadManager.getInstance().executeCached(appExceptionRunnable);
        // 上传订单主表
        BrilezoThreadManager.getInstance().executeCached(orderInfoRunnable);
        // 上传订单详情一级
        BrilezoThreadManager.getInstance().executeCached(orderDetailRunnable);
        // 上传订单详情二级 
        BrilezoThreadManager.getInstance().executeCached(orderMethodRunnable);
        // 上传订单详情三级 
        BrilezoThreadManager.getInstance().executeCached(orderPropertyRunnable);
        // 上传订单交易表 
        BrilezoThreadManager.getInstance().executeCached(orderTradeRunnable);
        // 上传订单退款表 
        BrilezoThreadManager.getInstance().executeCached(orderRefundRunnable);
        // 上传交班记录总表 
        BrilezoThreadManager.getInstance().executeCached(workRecordRunnable);
        // 上传营业时间表 
        BrilezoThreadManager.getInstance().executeCached(workTimeRunnable);
        // 上传台位表
        BrilezoThreadManager.getInstance().executeCached(subbranchTableRunnable);
        // 上传钱柜流通明细 
        BrilezoThreadManager.getInstance().executeCached(subbranchCashboxRunnable);
        // 上传门店设置表 
        BrilezoThreadManager.getInstance().executeCached(subbranchSettingRunnable);
        // 上传交易详情表 
        BrilezoThreadManager.getInstance().executeCached(tradeDetailRunnable);
        // 上传产品表
        BrilezoThreadManager.getInstance().executeCached(productRunnable);
        // 上传买家信息 
        BrilezoThreadManager.getInstance().executeCached(buyerRecordRunnable);
        // 上传叫号表 
        BrilezoThreadManager.getInstance().executeCached(queueOrderRunnable);
        // 上传消息表
        BrilezoThreadManager.getInstance().executeCached(noticeRunnable);
        // 上传单据表
        BrilezoThreadManager.getInstance().executeCached(receiptRunnable);
        // 上传交班表详表
        BrilezoThreadManager.getInstance().executeCached(workRecordDetailRunnable);
        // Uploads the printer device table. This is the only submission without its own label
        // above it.
        BrilezoThreadManager.getInstance().executeCached(printerDeviceRunnable);

        // 上传秒杀记录
        BrilezoThreadManager.getInstance().executeCached(marketSecondKillRecord);
        // 上传秒杀商品
        BrilezoThreadManager.getInstance().executeCached(marketSecondKillProduct);

        // 上传预订单记录
        BrilezoThreadManager.getInstance().executeCached(bookRecordRunnable);

        // 上传积分操作记录
        BrilezoThreadManager.getInstance().executeCached(creditRecordRunnable);
        // 上传积分用户表
        BrilezoThreadManager.getInstance().executeCached(creditUserRunnable);

        // 上传清台表
        BrilezoThreadManager.getInstance().executeCached(subbranchClearTableRecordRunnable);
        // 上传联合记录
        BrilezoThreadManager.getInstance().executeCached(unionRecordRunnable);

        // 上传会员积分操作日志
        BrilezoThreadManager.getInstance().executeCached(memberPointLogRunnable);

        // 上传在线买单日志
        BrilezoThreadManager.getInstance().executeCached(logConfirmPayRecordRunnable);

        // 上传优惠券日志
        BrilezoThreadManager.getInstance().executeCached(cardInfoLogTableRunnable);
    }

    /**
     * The static entry point. It builds a new controller, and with it thirty new runnables, then
     * starts one upload pass.
     */
    public static void uploadAllData2Server() {
        new UploadDataController().uploadData2Server_();
    }

}
