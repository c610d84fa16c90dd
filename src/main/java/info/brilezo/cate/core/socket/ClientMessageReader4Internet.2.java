package info.brilezo.cate.core.socket;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.BookSettingData;
import info.brilezo.cate.model.table.BookTableTypeData;
import info.brilezo.cate.model.table.BuyerAccountData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CouponLogData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.cate.model.table.LogConfirmPayRecordData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MarketLuckyDrawActivityData;
import info.brilezo.cate.model.table.MarketLuckyDrawProductData;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.cate.model.table.MarketSecondKillActivityData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.MemberPointLog;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.NotifyData;
import info.brilezo.cate.model.table.OrderAddressData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterSwitchData;
import info.brilezo.cate.model.table.PrinterTemplateData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMakeData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.QueueSettingData;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchBusinessTimeData;
import info.brilezo.cate.model.table.SubbranchCashboxData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableClearRecordData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

//广域网socket 消息读取 控制器
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {
    /**
     * Every handler below calls a getter on this before it calls actionGetData, so it must be set
     * before the first message reaches any handler. If it is null, each handler throws a
     * NullPointerException.
     */
    private CateDatabaseManager cateTableManager;

    /**
     * Entry step of the wide-area table sync. Each handler passes actionGetData its list key,
     * entity class and local table, then a handler code and a request string for the next step.
     * Here 1007 and "get_subbranch_table" lead to getTable below. Only those two trailing
     * arguments set the chain order. Neither the method order in this file nor the code values do,
     * which is why the codes jump around: 1006, 1007, 1036, 1039, 1041, 1020 and so on.
     */
    @BrilezoReadLogic(1006)
    public void getFloor(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        // The incoming message is passed through unchanged, together with a class and a table
        // getter that must describe the same data set. Pairing one entity class with another
        // entity's table would put the two out of step.
        actionGetData(fastSocketWorker,
                data,
                "floorList",
                SubbranchFloorData.class,
                cateTableManager.getSubbranchFloorTable(),
                1007,
                "get_subbranch_table");
    }

    /**
     * Second step, reached only through the next code given by getFloor. Floors come before tables
     * in the chain.
     */
    @BrilezoReadLogic(1007)
    public void getTable(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        //获取分店桌台基础数据
        actionGetData(fastSocketWorker,
                data,
                "tableList",
                SubbranchTableData.class,
                cateTableManager.getSubbranchTableTable(),
                1036,
                "get_subbranch_cashbox");
    }

    /**
     * Cashboxes use code 1036, outside the 1006/1007 floor and table pair. The chain still runs
     * straight on from tables to here, and then to member levels at 1039.
     */
    @BrilezoReadLogic(1036)
    public void getCashBox(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "cashboxList",
                SubbranchCashboxData.class,
                cateTableManager.getSubbranchCashboxTable(),
                1039,
                "get_member_level");
    }

    /**
     * Member data runs as two steps, 1039 for levels and then 1041 for recharge settings. After
     * that the chain drops back to 1020.
     */
    @BrilezoReadLogic(1039)
    public void getMemberLevel(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "memberLevelList",
                MemberLevelData.class,
                cateTableManager.getMemberLevelTable(),
                1041,
                "get_member_recharge_setting");
    }

    @BrilezoReadLogic(1041)
    public void getMemberRechargeSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "rechargeSettingList",
                MemberRechargeSettingData.class,
                cateTableManager.getMemberRechargeSettingTable(),
                1020,
                "get_pay_method");
    }

    /**
     * Pay methods, reasons, buyers and notify run as a consecutive block, 1020 to 1023. Each step
     * names the next code up.
     */
    @BrilezoReadLogic(1020)
    public void getPayMethod(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "payModeList",
                PayModelData.class,
                cateTableManager.getPayModelTable(),
                1021,
                "get_dict_reason");
    }

    @BrilezoReadLogic(1021)
    public void getReason(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "dictReasonList",
                DictReasonData.class,
                cateTableManager.getDictReasonTable(),
                1022,
                "get_buyer_list");
    }

    @BrilezoReadLogic(1022)
    public void getBuyer(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "buyerList",
                BuyerAccountData.class,
                cateTableManager.getBuyerAccountTable(),
                1023,
                "get_notify_list");
    }

    /**
     * After the 1020 to 1023 block, the chain moves to 1045 for notices rather than continuing at
     * 1024.
     */
    @BrilezoReadLogic(1023)
    public void getNotify(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "notifyList",
                NotifyData.class,
                cateTableManager.getNotifyTable(),
                1045,
                "get_notice_data");
    }

    /**
     * Notices at 1045 sit between notify at 1023 and staff accounts at 1033. Moving this step
     * means changing the next code in getNotify as well as here.
     */
    @BrilezoReadLogic(1045)
    public void getNotice(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "appNoticeList",
                AppNoticeData.class,
                cateTableManager.getAppNoticeTable(),
                1033,
                "get_staff_account");
    }

    /**
     * Staff accounts come before work records and work duty times. The next code goes 1033, 1035,
     * 1038, skipping values that have no handler in this chain.
     */
    @BrilezoReadLogic(1033)
    public void getStaffAccount(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "staffAccountList",
                StaffAccountData.class,
                cateTableManager.getStaffAccountTable(),
                1035,
                "get_work_record");
    }

    @BrilezoReadLogic(1035)
    public void getWorkRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "workRecordList",
                WorkRecordData.class,
                cateTableManager.getWorkRecordTable(),
                1038,
                "get_work_time");
    }

    @BrilezoReadLogic(1038)
    public void getWorkTime(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "workDutyTimeList",
                WorkDutyTimeData.class,
                cateTableManager.getWorkDutyTimeTable(),
                1047,
                "get_queue_setting");
    }

    @BrilezoReadLogic(1047)
    public void getRecordDetail(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "workRecordDetailList",
                WorkRecordDetailData.class,
                cateTableManager.getWorkRecordDetailTable(),
                1042,
                "get_work_record_detail");
    }

    /**
     * The queue block runs 1042, 1043, 1044 in order: settings, tables, then queue orders.
     */
    @BrilezoReadLogic(1042)
    public void getQueueSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "queueSettingList",
                QueueSettingData.class,
                cateTableManager.getQueueSettingTable(),
                1043,
                "get_queue_table");
    }

    @BrilezoReadLogic(1043)
    public void getQueueTable(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "queueTableList",
                QueueTableData.class,
                cateTableManager.getQueueTableTable(),
                1044,
                "get_queue_order");
    }

    /**
     * The last queue step hands off to 1008, which starts the product block. The chain goes back
     * down in code value here.
     */
    @BrilezoReadLogic(1044)
    public void getQUeueOrder(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "queueOrderList",
                QueueOrderData.class,
                cateTableManager.getQueueOrderTable(),
                1008,
                "get_product_make");
    }

    /**
     * The product block runs making data, categories, products and methods at 1008, 1009, 1010 and
     * 1013. Each step names the next one explicitly, so inserting a step means editing the
     * previous handler's next code.
     */
    @BrilezoReadLogic(1008)
    public void getProductMake(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "makeList",
                ProductMakeData.class,
                cateTableManager.getProductMakeTable(),
                1009,
                "get_product_category");
    }

    @BrilezoReadLogic(1009)
    public void getCategory(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "categoryList",
                ProductCategoryData.class,
                cateTableManager.getProductCategoryTable(),
                1010,
                "get_product_data");
    }

    @BrilezoReadLogic(1010)
    public void getProduct(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "productList",
                ProductData.class,
                cateTableManager.getProductTable(),
                1013,
                "get_product_method");
    }

    @BrilezoReadLogic(1013)
    public void getProductMethod(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "methodList",
                ProductMethodData.class,
                cateTableManager.getProductMethodTable(),
                1016,
                "get_printer_list");
    }

    /**
     * The printer block runs 1016 to 1019 in order: devices, templates, switches, then settings.
     */
    @BrilezoReadLogic(1016)
    public void getPrinter(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "deviceList",
                PrinterDeviceData.class,
                cateTableManager.getPrinterDeviceTable(),
                1017,
                "get_printer_template");
    }

    @BrilezoReadLogic(1017)
    public void getPrinterTemplate(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "templateList",
                PrinterTemplateData.class,
                cateTableManager.getPrinterTemplateTable(),
                1018,
                "get_printer_switch");
    }

    @BrilezoReadLogic(1018)
    public void getPrinterSwitch(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "switchList",
                PrinterSwitchData.class,
                cateTableManager.getPrinterSwitchTable(),
                1019,
                "get_printer_settting");
    }

    @BrilezoReadLogic(1019)
    public void getPrinterSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "settingList",
                PrinterSettingData.class,
                cateTableManager.getPrinterSettingTable(),
                1037,
                "get_order_refund");
    }


    @BrilezoReadLogic(1030)
    public void getOrderAddress(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderAddressList",
                OrderAddressData.class,
                cateTableManager.getOrderAddressTable(),
                1028,
                "get_order_detail_property");
    }

    @BrilezoReadLogic(1028)
    public void getOrderDetailProperty(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderDetailPropertyList",
                OrderDetailPropertyData.class,
                cateTableManager.getOrderDetailPropertyTable(),
                1029,
                "get_order_detail_method");
    }

    @BrilezoReadLogic(1029)
    public void getOrderDetailMethod(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderDetailMethodList",
                OrderDetailMethodData.class,
                cateTableManager.getOrderDetailMethodTable(),
                1037,
                "get_order_refund");
    }

    /**
     * Refunds are read under the key "orderRefundWxList", which does not follow the entity-name
     * pattern the other keys use. The key stays as written. The next code is 1056, so discounts
     * are fetched before product prices at 1055.
     */
    @BrilezoReadLogic(1037)
    public void getOrderRefund(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderRefundWxList",
                OrderRefundData.class,
                cateTableManager.getOrderRefundTable(),
                1056,
                "get_market_discount");
    }

    /**
     * This step runs after refunds and before product prices, even though its code, 1056, is
     * higher than the price code, 1055.
     */
    @BrilezoReadLogic(1056)
    public void getMardetDiscount(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketDiscountList",
                MarketDiscountData.class,
                cateTableManager.getMarketDiscountTable(),
                1055,
                "get_product_price");
    }

    /**
     * Product prices at 1055 hand off to 1057. From there the booking block runs 1057, 1058, 1059:
     * table types, records, then settings.
     */
    @BrilezoReadLogic(1055)
    public void getProductPrice(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "productPriceList",
                ProductPriceData.class,
                cateTableManager.getProductPriceTable(),
                1057,
                "get_book_table_type");
    }

    @BrilezoReadLogic(1057)
    public void getBookTableType(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "bookTableTypeList",
                BookTableTypeData.class,
                cateTableManager.getBookTableTypeTable(),
                1058,
                "get_book_record");
    }

    @BrilezoReadLogic(1058)
    public void getBookRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "bookRecordList",
                BookRecordData.class,
                cateTableManager.getBookRecordTable(),
                1059,
                "get_book_setting");
    }

    @BrilezoReadLogic(1059)
    public void getBookSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "bookSettingList",
                BookSettingData.class,
                cateTableManager.getBookSettingTable(),
                1060,
                "get_subbranch_business_time");
    }

    /**
     * From business times at 1060, the chain climbs one code at a time through 1061 to 1069. It
     * covers credit records and users, table clear records, union records, point rules and logs,
     * confirm-pay records, coupon logs and coupons.
     */
    @BrilezoReadLogic(1060)
    public void getSubbranchBusinessTime(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "subbranchBusinessTimeList",
                SubbranchBusinessTimeData.class,
                cateTableManager.getSubbranchBusinessTimeTable(),
                1061,
                "get_market_creadit_record");
    }

    /**
     * Credit records come before credit users. Both keep the request spelling "creadit" as it
     * stands.
     */
    @BrilezoReadLogic(1061)
    public void getCreditRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "creditRecordList",
                CreditRecordData.class,
                cateTableManager.getCreditRecordTable(),
                1062,
                "get_market_creadit_user");
    }

    @BrilezoReadLogic(1062)
    public void getCreditUser(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "creditUserList",
                CreditUserData.class,
                cateTableManager.getCreditUserTable(),
                1063,
                "get_subbranch_clear_table_record");
    }

    @BrilezoReadLogic(1063)
    public void getSubbranchClearTableRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "subbranchClearTableRecordList",
                SubbranchTableClearRecordData.class,
                cateTableManager.getSubbranchTableClearRecordTable(),
                1064,
                "get_log_union_record");
    }

    @BrilezoReadLogic(1064)
    public void getLogUnionRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "logUnionRecordList",
                UnionRecordData.class,
                cateTableManager.getUnionRecordTable(),
                1065,
                "get_member_point_rule");
    }

    /**
     * The point rule at 1065 comes before the point log at 1066.
     */
    @BrilezoReadLogic(1065)
    public void getMemberPointRule(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "memberPointRuleList",
                MemberPointRule.class,
                cateTableManager.getMemberPointRuleTable(),
                1066,
                "get_member_point_log");
    }

    @BrilezoReadLogic(1066)
    public void getMemberPointLog(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "memberPointLogList",
                MemberPointLog.class,
                cateTableManager.getMemberPointLogTable(),
                1067,
                "get_log_confirm_pay_record");
    }

    @BrilezoReadLogic(1067)
    public void getLogConfirmPayRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "logConfirmPayRecordList",
                LogConfirmPayRecordData.class,
                cateTableManager.getLogConfirmPayRecordTable(),
                1068,
                "get_coupon_log");
    }

    /**
     * Coupon logs at 1068 are fetched before coupons at 1069.
     */
    @BrilezoReadLogic(1068)
    public void getCouponLog(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "couponLogList",
                CouponLogData.class,
                cateTableManager.getCouponLogTable(),
                1069,
                "get_coupon");
    }

    @BrilezoReadLogic(1069)
    public void getCoupon(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "couponList",
                CouponData.class,
                cateTableManager.getCouponTable(),
                1051,
                "get_market_lucky_draw_product");
    }

    /**
     * The lucky draw block runs 1051 to 1053: activities, products, records. It then continues to
     * the second kill block at 1048 to 1050, going back down in code value.
     */
    @BrilezoReadLogic(1051)
    public void getLuckydrawActivity(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketLuckydrawActivityList",
                MarketLuckyDrawActivityData.class,
                cateTableManager.getMarketLuckyDrawActivityTable(),
                1052,
                "get_market_lucky_draw_product");
    }

    @BrilezoReadLogic(1052)
    public void getLuckydrawProduct(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketLuckydrawProductList",
                MarketLuckyDrawProductData.class,
                cateTableManager.getMarketLuckyDrawProductTable(),
                1053,
                "get_market_lucky_draw_record");
    }

    @BrilezoReadLogic(1053)
    public void getLuckydrawRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketLuckydrawRecordList",
                MarketLuckyDrawRecordData.class,
                cateTableManager.getMarketLuckyDrawRecordTable(),
                1048,
                "get_market_second_kill_activity");
    }

    /**
     * The second kill block runs 1048, 1049, 1050: activities, products, records. The last of
     * these hands off to the cash register setting step at 1054.
     */
    @BrilezoReadLogic(1048)
    public void getSecondKillActivity(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketSecondKillActivityList",
                MarketSecondKillActivityData.class,
                cateTableManager.getMarketSecondKillActivityTable(),
                1049,
                "get_market_second_kill_product");
    }

    @BrilezoReadLogic(1049)
    public void getSecondKillProduct(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketSecondKillProductList",
                MarketSecondKillProductData.class,
                cateTableManager.getMarketSecondKillProductTable(),
                1050,
                "get_market_second_kill_record");
    }

    @BrilezoReadLogic(1050)
    public void getSecondKillRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketSecondKillRecordList",
                MarketSecondKillRecordData.class,
                cateTableManager.getMarketSecondKillRecordTable(),
                1054,
                "get_eat_subbranch_cash_register_setting");
    }

    /**
     * This is the final table step of the chain. Its next code, 6001, leaves the 10xx range the
     * table steps above use. Changing it moves where the sequence continues once all tables have
     * been requested.
     */
    @BrilezoReadLogic(1054)
    public void getEatSubbranchCashRegisterSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "subbranchCashRegisterSettingList",
                EatSubbranchCashRegisterSettingData.class,
                cateTableManager.getEatSubbranchCashRegisterSettingTable(),
                6001,
                "get_order_and_trade");
    }
}
