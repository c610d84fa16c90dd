/*
 * Builds one table object per application table, hands each a reference to this manager, and
 * exposes them through getters. The class also runs the schema work for the database. createTables
 * runs the SQL resource scripts for a new database and, partway through, loads aphorism data into
 * the aphorism table. checkVersion compares the version stored under database_version in the user
 * config with the inherited databaseVertion. When the stored version is older, it runs
 * onUpdateTables and saves the new number. The upgrade statements go through an overridden execute
 * that drops SQLException, so one failing statement does not stop the ones after it, and
 * initialize calls createStartLong on a fixed list of the tables.
 */
package info.brilezo.cate.database;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.table.AphorismTable;
import info.brilezo.cate.database.table.AppExceptionTable;
import info.brilezo.cate.database.table.AppNoticeTable;
import info.brilezo.cate.database.table.BookRecordTable;
import info.brilezo.cate.database.table.BookSettingTable;
import info.brilezo.cate.database.table.BookTableTypeTable;
import info.brilezo.cate.database.table.BuyerAccountTable;
import info.brilezo.cate.database.table.BuyerRecordTable;
import info.brilezo.cate.database.table.ChatIsReceiveTable;
import info.brilezo.cate.database.table.ChatTable;
import info.brilezo.cate.database.table.CheckoutTable;
import info.brilezo.cate.database.table.CouponLogTable;
import info.brilezo.cate.database.table.CouponTable;
import info.brilezo.cate.database.table.CreditRecordTable;
import info.brilezo.cate.database.table.CreditUserTable;
import info.brilezo.cate.database.table.DictReasonTable;
import info.brilezo.cate.database.table.EatSubbranchCashRegisterSettingTable;
import info.brilezo.cate.database.table.LogConfirmPayRecordTable;
import info.brilezo.cate.database.table.MarketDiscountTable;
import info.brilezo.cate.database.table.MarketLuckyDrawActivityTable;
import info.brilezo.cate.database.table.MarketLuckyDrawProductTable;
import info.brilezo.cate.database.table.MarketLuckyDrawRecordTable;
import info.brilezo.cate.database.table.MarketSecondKillActivityTable;
import info.brilezo.cate.database.table.MarketSecondKillProductTable;
import info.brilezo.cate.database.table.MarketSecondKillRecordTable;
import info.brilezo.cate.database.table.MemberAddressTable;
import info.brilezo.cate.database.table.MemberInfoTable;
import info.brilezo.cate.database.table.MemberLevelTable;
import info.brilezo.cate.database.table.MemberPointLogTable;
import info.brilezo.cate.database.table.MemberPointRuleTable;
import info.brilezo.cate.database.table.MemberRechargeSettingTable;
import info.brilezo.cate.database.table.MemberWalletRecordTable;
import info.brilezo.cate.database.table.NotifyTable;
import info.brilezo.cate.database.table.OrderAddressTable;
import info.brilezo.cate.database.table.OrderDetailMethodTable;
import info.brilezo.cate.database.table.OrderDetailPropertyTable;
import info.brilezo.cate.database.table.OrderDetailTable;
import info.brilezo.cate.database.table.OrderInfoTable;
import info.brilezo.cate.database.table.OrderReceiptTable;
import info.brilezo.cate.database.table.OrderRefundTable;
import info.brilezo.cate.database.table.OrderTradeDetailTable;
import info.brilezo.cate.database.table.OrderTradeTable;
import info.brilezo.cate.database.table.PayModelTable;
import info.brilezo.cate.database.table.PreventRepeatActionTable;
import info.brilezo.cate.database.table.PrinterCacheTable;
import info.brilezo.cate.database.table.PrinterDeviceTable;
import info.brilezo.cate.database.table.PrinterSettingTable;
import info.brilezo.cate.database.table.PrinterSwitchTable;
import info.brilezo.cate.database.table.PrinterTemplateTable;
import info.brilezo.cate.database.table.ProductCategoryTable;
import info.brilezo.cate.database.table.ProductMakeTable;
import info.brilezo.cate.database.table.ProductMethodTable;
import info.brilezo.cate.database.table.ProductPriceTable;
import info.brilezo.cate.database.table.ProductTable;
import info.brilezo.cate.database.table.QueueOrderTable;
import info.brilezo.cate.database.table.QueueSettingTable;
import info.brilezo.cate.database.table.QueueTableTable;
import info.brilezo.cate.database.table.StaffAccountTable;
import info.brilezo.cate.database.table.SubbranchBusinessTimeTable;
import info.brilezo.cate.database.table.SubbranchCashboxTable;
import info.brilezo.cate.database.table.SubbranchFloorTable;
import info.brilezo.cate.database.table.SubbranchSettingTable;
import info.brilezo.cate.database.table.SubbranchTable;
import info.brilezo.cate.database.table.SubbranchTableClearRecordTable;
import info.brilezo.cate.database.table.SubbranchTableTable;
import info.brilezo.cate.database.table.UnionRecordTable;
import info.brilezo.cate.database.table.WorkDutyTimeTable;
import info.brilezo.cate.database.table.WorkRecordDetailTable;
import info.brilezo.cate.database.table.WorkRecordTable;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.config.BrilezoXmlConfig;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.SQLException;

/**
 * Depends on three inherited members: createTablesFromFile, execute and the databaseVertion field.
 * The getters below return the same instances every time, so all callers of one manager share the
 * same table objects.
 */
public class CateDatabaseManager extends BrilezoDatabaseManager {

	/**
	 * Obtained once, when the manager is built. checkVersion reads database_version through this
	 * object and later writes it back, calling saveConfig on the same object.
	 */
	private BrilezoXmlConfig userconfig = CateXmlConfig.getUserConfig();
	/**
	 * Tables initialised at their declaration are created during Java field initialisation. That
	 * runs after super(currentVersion) returns and before the constructor body, so each of these
	 * already exists when the body starts.
	 */
	private AppExceptionTable appExceptionTable = new AppExceptionTable(this);
	private SubbranchTable subbranchTable = new SubbranchTable(this);
	private SubbranchSettingTable subbranchSettingTable = new SubbranchSettingTable(
			this);
	private SubbranchFloorTable subbranchFloorTable = new SubbranchFloorTable(
			this);
	private SubbranchTableTable subbranchTableTable = new SubbranchTableTable(
			this);
	private SubbranchCashboxTable subbranchCashboxTable = new SubbranchCashboxTable(
			this);
	private MemberInfoTable memberInfoTable = new MemberInfoTable(this);
	private MemberAddressTable memberAddressTable = new MemberAddressTable(this);
	private MemberLevelTable memberLevelTable = new MemberLevelTable(this);
	private MemberWalletRecordTable memberWalletRecordTable = new MemberWalletRecordTable(
			this);
	private MemberRechargeSettingTable memberRechargeSettingTable = new MemberRechargeSettingTable(
			this);
	private PayModelTable payModelTable = new PayModelTable(this);
	private DictReasonTable dictReasonTable = new DictReasonTable(this);
	private BuyerAccountTable buyerAccountTable = new BuyerAccountTable(this);
	private BuyerRecordTable buyerRecordTable = new BuyerRecordTable(this);

	private NotifyTable notifyTable = new NotifyTable(this);
	private AppNoticeTable appNoticeTable = new AppNoticeTable(this);
	private StaffAccountTable staffAccountTable = new StaffAccountTable(this);

	/**
	 * Declared without a value and assigned first thing in the constructor body. Unlike the other
	 * tables, it can later be swapped through setWorkRecordDetailTable.
	 */
	private WorkRecordDetailTable workRecordDetailTable;
	private WorkRecordTable workRecordTable = new WorkRecordTable(this);
	private WorkDutyTimeTable workDutyTimeTable = new WorkDutyTimeTable(this);

	/**
	 * From here down, each table field stays null until the constructor body assigns it. Code that
	 * runs before that body finishes would see null in these fields.
	 */
	private QueueSettingTable queueSettingTable;
	private QueueOrderTable queueOrderTable;
	private QueueTableTable queueTableTable;
	private ProductTable productTable;
	private ProductCategoryTable productCategoryTable;
	private ProductMakeTable productMakeTable;
	private ProductMethodTable productMethodTable;
	private PrinterDeviceTable printerDeviceTable;
	private PrinterSettingTable printerSettingTable;
	private PrinterSwitchTable printerSwitchTable;
	private PrinterTemplateTable printerTemplateTable;
	private PrinterCacheTable printerCacheTable;

	private OrderInfoTable orderInfoTable;
	private OrderAddressTable orderAddressTable;
	private OrderRefundTable orderRefundTable;
	private OrderDetailTable orderDetailTable;
	private OrderDetailMethodTable orderDetailMethodTable;
	private OrderDetailPropertyTable orderDetailPropertyTable;
	private OrderTradeTable orderTradeTable;
	private OrderTradeDetailTable orderTradeDetailTable;
	private OrderReceiptTable orderReceiptTable;

	private PreventRepeatActionTable preventRepeatActionTable;

	private ChatTable chatTable;
	private ChatIsReceiveTable chatIsReceiveTable;

	private MarketSecondKillActivityTable marketSecondKillActivityTable;
	private MarketSecondKillProductTable marketSecondKillProductTable;
	private MarketSecondKillRecordTable marketSecondKillRecordTable;

	private MarketLuckyDrawActivityTable marketLuckyDrawActivityTable;
	private MarketLuckyDrawProductTable marketLuckyDrawProductTable;
	private MarketLuckyDrawRecordTable marketLuckyDrawRecordTable;
	private MarketDiscountTable marketDiscountTable;
	private ProductPriceTable productPriceTable;
	private BookTableTypeTable bookTableTypeTable;
	private BookRecordTable bookRecordTable;
	private CheckoutTable checkoutTable;
	private BookSettingTable bookSettingTable;
	private SubbranchBusinessTimeTable subbranchBusinessTimeTable;

	private CreditRecordTable creditRecordTable;
	private CreditUserTable creditUserTable;

	private AphorismTable aphorismTable;
	
	private SubbranchTableClearRecordTable subbranchTableClearRecordTable;

	private EatSubbranchCashRegisterSettingTable eatSubbranchCashRegisterSettingTable;
	
	private UnionRecordTable unionRecordTable;
	
	private MemberPointRuleTable memberPointRuleTable;
	private MemberPointLogTable memberPointLogTable;
	private LogConfirmPayRecordTable logConfirmPayRecordTable;

	private CouponTable couponTable;
	private CouponLogTable couponLogTable;

	/**
	 * Passes currentVersion to the superclass, then fills every table field declared without a
	 * value. Each field in this class holds a table bound to this manager once construction ends.
	 * The version compared in checkVersion is the inherited databaseVertion, not a field kept
	 * here.
	 */
	public CateDatabaseManager(int currentVersion) {
		super(currentVersion);
		// workRecordDetailTable is assigned first in the body. The field order above has no effect
		// on this.
		workRecordDetailTable = new WorkRecordDetailTable(this);
		queueSettingTable = new QueueSettingTable(this);
		queueOrderTable = new QueueOrderTable(this);
		queueTableTable = new QueueTableTable(this);
		productTable = new ProductTable(this);
		productCategoryTable = new ProductCategoryTable(this);
		productMakeTable = new ProductMakeTable(this);
		productMethodTable = new ProductMethodTable(this);
		printerDeviceTable = new PrinterDeviceTable(this);
		printerSettingTable = new PrinterSettingTable(this);
		printerSwitchTable = new PrinterSwitchTable(this);
		printerTemplateTable = new PrinterTemplateTable(this);
		printerCacheTable = new PrinterCacheTable(this);
		orderAddressTable = new OrderAddressTable(this);
		orderInfoTable = new OrderInfoTable(this);
		orderRefundTable = new OrderRefundTable(this);
		orderDetailTable = new OrderDetailTable(this);
		orderDetailMethodTable = new OrderDetailMethodTable(this);
		orderDetailPropertyTable = new OrderDetailPropertyTable(this);
		orderTradeTable = new OrderTradeTable(this);
		orderTradeDetailTable = new OrderTradeDetailTable(this);
		orderReceiptTable = new OrderReceiptTable(this);

		marketSecondKillActivityTable = new MarketSecondKillActivityTable(this);
		marketSecondKillProductTable = new MarketSecondKillProductTable(this);
		marketSecondKillRecordTable = new MarketSecondKillRecordTable(this);
        marketLuckyDrawActivityTable = new MarketLuckyDrawActivityTable(this);
        marketLuckyDrawProductTable = new MarketLuckyDrawProductTable(this);
        marketLuckyDrawRecordTable = new MarketLuckyDrawRecordTable(this);
		preventRepeatActionTable = new PreventRepeatActionTable(this);
		chatTable = new ChatTable(this);
		chatIsReceiveTable = new ChatIsReceiveTable(this);
		aphorismTable = new AphorismTable(this);
		marketDiscountTable = new MarketDiscountTable(this);
		
		productPriceTable = new ProductPriceTable(this);
		bookTableTypeTable = new BookTableTypeTable(this);
		bookRecordTable = new BookRecordTable(this);
		checkoutTable = new CheckoutTable(this);
		bookSettingTable = new BookSettingTable(this);
		subbranchBusinessTimeTable = new SubbranchBusinessTimeTable(this);
		creditRecordTable = new CreditRecordTable(this);
		creditUserTable = new CreditUserTable(this);
		subbranchTableClearRecordTable = new SubbranchTableClearRecordTable(this);
		eatSubbranchCashRegisterSettingTable = new EatSubbranchCashRegisterSettingTable(this);
		unionRecordTable = new UnionRecordTable(this);
		memberPointRuleTable = new MemberPointRuleTable(this);
		memberPointLogTable = new MemberPointLogTable(this);
		logConfirmPayRecordTable = new LogConfirmPayRecordTable(this);
		couponTable = new CouponTable(this);
		couponLogTable = new CouponLogTable(this);
	}

	/**
	 * Runs each schema script through the inherited createTablesFromFile, in the listed order, and
	 * sandwiches the aphorism data load between them. Nothing in this method reads or writes
	 * database_version; checkVersion handles the stored version separately.
	 */
	public void createTables() {
		createTablesFromFile("/table/appException.sql");
		createTablesFromFile("/table/subbranch.sql");
		createTablesFromFile("/table/subbranchSetting.sql");
		createTablesFromFile("/table/subbranchFloor.sql");
		createTablesFromFile("/table/subbranchTable.sql");
		createTablesFromFile("/table/subbranchCashbox.sql");
		createTablesFromFile("/table/memberInfo.sql");
		createTablesFromFile("/table/memberAddress.sql");
		createTablesFromFile("/table/memberLevel.sql");
		createTablesFromFile("/table/memberWalletRecord.sql");
		createTablesFromFile("/table/memberRechargeSetting.sql");
		createTablesFromFile("/table/payModel.sql");
		createTablesFromFile("/table/dictReason.sql");
		createTablesFromFile("/table/buyerAccount.sql");
		createTablesFromFile("/table/buyerRecord.sql");
		createTablesFromFile("/table/notify.sql");
		createTablesFromFile("/table/appNotice.sql");
		createTablesFromFile("/table/staffAccount.sql");
		createTablesFromFile("/table/workRecord.sql");
		createTablesFromFile("/table/workDutyTime.sql");
		createTablesFromFile("/table/queueSetting.sql");
		createTablesFromFile("/table/queueOrder.sql");
		createTablesFromFile("/table/queueTable.sql");
		createTablesFromFile("/table/product.sql");
		createTablesFromFile("/table/productCategory.sql");
		createTablesFromFile("/table/productMake.sql");
		createTablesFromFile("/table/productMethod.sql");
		createTablesFromFile("/table/printerDevice.sql");
		createTablesFromFile("/table/printerSetting.sql");
		createTablesFromFile("/table/printerSwitch.sql");
		createTablesFromFile("/table/printerTemplate.sql");
		createTablesFromFile("/table/printerCache.sql");
		createTablesFromFile("/table/orderAddress.sql");
		createTablesFromFile("/table/orderDetail.sql");
		createTablesFromFile("/table/orderDetailMethod.sql");
		createTablesFromFile("/table/orderDetailProperty.sql");
		createTablesFromFile("/table/orderInfo.sql");
		createTablesFromFile("/table/orderRefund.sql");
		createTablesFromFile("/table/orderTrade.sql");
		createTablesFromFile("/table/orderTradeDetail.sql");
		createTablesFromFile("/table/orderReceiptTable.sql");
		createTablesFromFile("/table/workRecordDetail.sql");
		createTablesFromFile("/table/marketSecondKillActivity.sql");
		createTablesFromFile("/table/marketSecondKillProduct.sql");
		createTablesFromFile("/table/marketSecondKillRecord.sql");
		createTablesFromFile("/table/marketLuckyDrawRecord.sql");
		createTablesFromFile("/table/marketLuckyDrawActivity.sql");
		createTablesFromFile("/table/marketLuckyDrawProduct.sql");
		createTablesFromFile("/table/preventRepeatAction.sql");
		createTablesFromFile("/table/ChatData.sql");
		createTablesFromFile("/table/ChatIsReceive.sql");
		// aphorism.sql has to run before the data load that follows it. That load writes aphorism
		// rows through the restaurant worker, so moving it above this script would put data into a
		// table that does not exist yet.
		createTablesFromFile("/table/aphorism.sql");
		
		// 数据库中的佛言佛语
		CateAppManager.getInstance().getRestaurantWorker().inputAphorismDat2DB();
		
		// Every script from here to the end is one that onUpdateTables also creates, block by
		// block, for databases from version 25 onward. A table added here for new installs
		// therefore needs a matching createTablesFromFile call in a new upgrade block.
		createTablesFromFile("/table/marketDiscount.sql");
		createTablesFromFile("/table/productPrice.sql");
		createTablesFromFile("/table/bookTableType.sql");
		createTablesFromFile("/table/bookRecord.sql");
		createTablesFromFile("/table/Checkout.sql");
		createTablesFromFile("/table/bookSetting.sql");
		createTablesFromFile("/table/subbranchBusinessTime.sql");
		createTablesFromFile("/table/creditRecord.sql");
		createTablesFromFile("/table/creditUser.sql");
		// The file name reads ClearTableRecord while the field reads TableClearRecord; the block
		// for versions up to 29 loads the same file name.
		createTablesFromFile("/table/subbranchClearTableRecord.sql");
		createTablesFromFile("/table/eatSubbranchCashRegisterSetting.sql");
		createTablesFromFile("/table/unionRecord.sql");
		createTablesFromFile("/table/memberPointRule.sql");
		createTablesFromFile("/table/memberPointLog.sql");
		createTablesFromFile("/table/logConfirmPayRecord.sql");
		createTablesFromFile("/table/coupon.sql");
		createTablesFromFile("/table/couponLog.sql");

	}

	/**
	 * Call this once the config is available. Depending on the stored value, it does nothing, or
	 * it upgrades the schema and records the new version.
	 */
	public void checkVersion() {
		// A missing key yields "0". A stored value that is not a base-10 integer makes
		// Integer.parseInt throw NumberFormatException, and nothing here catches it.
		int oldVersion = Integer.parseInt(
				userconfig.getString("database_version", "0"), 10);
		// A stored 0 counts as a fresh install. In this branch no upgrade statement runs and
		// database_version is not written.
		if (oldVersion == 0) {// 未开启，新安装软件
			// 新安装不需处理
		} else {
			// Only a strictly older stored version triggers work; an equal or newer one leaves
			// both schema and config untouched. Example: stored "45" with databaseVertion 50 calls
			// onUpdateTables(45), which applies the blocks keyed 45 through 49, and then stores
			// "50".
			if ( oldVersion<databaseVertion ) {
				onUpdateTables(oldVersion);
				// The save comes after onUpdateTables returns. Because execute drops SQL errors,
				// statements that failed inside the upgrade do not prevent this version from being
				// recorded.
				userconfig.setValue("database_version",
						String.valueOf(databaseVertion)).saveConfig();
			}
		}
	}

	/**
	 * Overrides the inherited execute so that an SQLException raised by super.execute is dropped
	 * and never reaches the caller. This applies to every call that dispatches to execute on this
	 * manager. onUpdateTables relies on it: an ALTER that fails, for example because its column
	 * already exists, does not stop the statements that follow.
	 */
	@Override
	public void execute(String... sqls) {
		try {
			super.execute(sqls);
		} catch (SQLException ex) {
			// 升级语句执行失败时忽略
		}

	}

	/**
	 * Each block is a plain if, not an else-if, so an old version runs every block from its own
	 * number through the last one. Example: oldVersion 40 skips the blocks keyed 6 to 39 and runs
	 * those keyed 40 to 49 in order. New schema changes belong in a new block appended after the
	 * last, so that databases at any older version reach them after the earlier changes.
	 */
	private void onUpdateTables(int oldVersion) {
		// Prints the starting version to standard error before any statement runs.
		System.err.println("oldVersion>>" + oldVersion);
		// There is no block keyed below 6, so any stored version from 1 to 6 starts the cascade
		// here.
		if (oldVersion <= 6) {
			execute("ALTER TABLE subbranch_table ADD hasPreCheckout int DEFAULT 0");
			execute("ALTER TABLE order_detail ADD printCount int DEFAULT 0");
			execute("ALTER TABLE order_info ADD isReCheckout int DEFAULT 0");
			execute("ALTER TABLE subbranch_setting ADD isUseAlipay int DEFAULT 0");
		}
		if (oldVersion <= 7) {
			// Widens the text columns to VARCHAR(64) in place with ALTER COLUMN SET DATA TYPE,
			// without the copy-and-rename steps used for the numeric changes further down.
			execute("ALTER TABLE product ALTER COLUMN name SET DATA TYPE VARCHAR(64)");
			execute("ALTER TABLE product ALTER COLUMN pyCode SET DATA TYPE VARCHAR(64)");
			execute("ALTER TABLE order_detail ALTER COLUMN productName SET DATA TYPE VARCHAR(64)");
		}
		if (oldVersion <= 8) {
			execute("ALTER TABLE order_info ADD printCount int DEFAULT 0");
		}
		if (oldVersion <= 9) {
			// Existing refund rows get type 1 from the column default.
			execute("ALTER TABLE order_refund ADD type int DEFAULT 1");
			// Drops the column spelled workReocrdId and adds workRecordId, defaulting to 0. Values
			// in the dropped column are not copied into the new one.
			execute("ALTER TABLE order_refund drop workReocrdId");
			execute("ALTER TABLE order_refund ADD workRecordId bigint DEFAULT 0");
		}
		if (oldVersion <= 10) {
			// Creates the lucky-draw tables for databases older than them, using the same scripts
			// createTables runs.
			createTablesFromFile("/table/marketLuckyDrawProduct.sql");
			createTablesFromFile("/table/marketLuckyDrawRecord.sql");
			createTablesFromFile("/table/marketLuckyDrawActivity.sql");
		}
		if (oldVersion <= 11) {
			// Widens productName in both record tables to 64 characters, matching the product and
			// order_detail widening in block 7.
			execute("ALTER TABLE market_lucky_draw_record ALTER COLUMN productName SET DATA TYPE VARCHAR(64)");
			execute("ALTER TABLE market_second_kill_record ALTER COLUMN productName SET DATA TYPE VARCHAR(64)");
		}
		if (oldVersion <= 12) {
			// DECIMAL(3,2) holds values from 0.00 up to 9.99, so the 1.00 default fits. The
			// DECIMAL(9,2) coupon columns hold values up to 9999999.99.
			execute("ALTER TABLE staff_account ADD productMinDiscount DECIMAL(3,2) DEFAULT 1.00");
			execute("ALTER TABLE staff_account ADD productMaxCoupon DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE staff_account ADD orderMinDiscount DECIMAL(3,2) DEFAULT 1.00");
			execute("ALTER TABLE staff_account ADD orderMaxCoupon DECIMAL(9,2) DEFAULT 0.00");
		}

		// Creates the preventRepeatAction table from the same script createTables uses.
		if (oldVersion <= 13) {
			createTablesFromFile("/table/preventRepeatAction.sql");
		}

		if (oldVersion <= 14) {
			// clearStatus is 0 for every existing order after this runs.
			execute("ALTER TABLE order_info ADD clearStatus int DEFAULT 0");
		}

		if (oldVersion <= 15) {
			// weightUnit defaults to an empty string. Both new order_detail amounts start at 0.00.
			execute("ALTER TABLE product ADD weightUnit VARCHAR(20) DEFAULT ''");
			execute("ALTER TABLE order_detail ADD timePrice DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE order_detail ADD packagePrice DECIMAL(9,2) DEFAULT 0.00");
		}

		if (oldVersion <= 16) {
			// isRefundOrigin defaults to 1, while the other flags these blocks add default to 0.
			execute("ALTER TABLE subbranch_setting ADD isRefundOrigin int DEFAULT 1");
			execute("ALTER TABLE product ADD barCode VARCHAR(30) DEFAULT ''");
		}

		if (oldVersion <= 17) {
			// Creates the two chat tables for databases older than them.
			createTablesFromFile("/table/ChatData.sql");
			createTablesFromFile("/table/ChatIsReceive.sql");
		}

		if (oldVersion <= 18) {
			// Widens street to 100 characters and address to 200.
			execute("ALTER TABLE order_address ALTER COLUMN street SET DATA TYPE VARCHAR(100)");
			execute("ALTER TABLE order_address ALTER COLUMN address SET DATA TYPE VARCHAR(200)");
		}

		// Adds deviceId to subbranch_floor, defaulting to 0 for existing rows.
		if (oldVersion <= 19) {
			// 分区增加分区屏编号
			execute("ALTER TABLE subbranch_floor ADD deviceId bigint DEFAULT 0");
		}

		// Creates the aphorism table here. The aphorism data load in createTables does not run on
		// this upgrade path.
		if (oldVersion <= 20) {
			createTablesFromFile("/table/aphorism.sql");
		}

		// No block is keyed 21, so a database at 21 or 22 begins its upgrade with this block.
		if (oldVersion <= 22) {
			// order_detail 是否拣货
			execute("ALTER TABLE order_detail ADD isPickProduct SMALLINT DEFAULT 0");
			// 表 work_record 添加originalWorkRecordId
			execute("ALTER TABLE work_record ADD originalWorkRecordId BIGINT DEFAULT 0");
		}

		// Blocks 23 and 24 issue the same three statements. A database at 23 or below runs both,
		// and on the second run each ADD of an existing column raises an SQLException, which
		// execute drops.
		if (oldVersion <= 23) {
			// 表 order_detail 添加退菜原因
			execute("ALTER TABLE order_detail ADD cancelReasonId BIGINT DEFAULT 0");
			// LONG VARCHAR columns added without a default hold null in existing rows.
			execute("ALTER TABLE order_detail ADD cancelReasonText LONG VARCHAR");
			// 表 product 添加出品时间
			execute("ALTER TABLE product ADD offerTime LONG VARCHAR");
		}

		// Repeats block 23, so that a database stored at exactly 24 also gets these columns.
		if (oldVersion <= 24) {
			// 表 order_detail 添加退菜原因
			execute("ALTER TABLE order_detail ADD cancelReasonId BIGINT DEFAULT 0");
			execute("ALTER TABLE order_detail ADD cancelReasonText LONG VARCHAR");
			// 表 product 添加出品时间
			execute("ALTER TABLE product ADD offerTime LONG VARCHAR");
		}

		// Creates the discount, time-price, booking, checkout and business-time tables, then adds
		// the two print columns to subbranch.
		if (oldVersion <= 25) {
			// 创建新表：餐饮折扣方案表(market_discount)
			createTablesFromFile("/table/marketDiscount.sql");
			// 创建表：产品时价（product_price）
			createTablesFromFile("/table/productPrice.sql");
			// 预定模块
			// 创建桌位类型表
			createTablesFromFile("/table/bookTableType.sql");
			// Booking record, checkout and booking setting tables, all from the scripts
			// createTables also runs.
			createTablesFromFile("/table/bookRecord.sql");
			createTablesFromFile("/table/Checkout.sql");
			createTablesFromFile("/table/bookSetting.sql");

			createTablesFromFile("/table/subbranchBusinessTime.sql");

			// 增加打印LOGO和二维码
			execute("ALTER TABLE subbranch ADD printLogo VARCHAR(150) DEFAULT ''");
			// Both print columns hold at most 150 characters and default to an empty string.
			execute("ALTER TABLE subbranch ADD qrcode VARCHAR(150) DEFAULT ''");
		}

		// Blocks 26 and 27 issue identical statements. For a database that runs both, the repeated
		// table creations and ADDs go through the same failure handling as block 24.
		if (oldVersion <= 26) {
			// 增加信用服务相关数据表
			createTablesFromFile("/table/creditRecord.sql");
			createTablesFromFile("/table/creditUser.sql");
			// 增加支付宝信用支付金额字段
			execute("ALTER TABLE work_record ADD creditAliAmount DECIMAL(9,2) DEFAULT 0.00");
			// Checkout 增加creditRecordId（信用结账关联的扫码记录）
			execute("ALTER TABLE checkout ADD creditRecordId BIGINT DEFAULT 0");
			// 订单增加拓展信息
			execute("ALTER TABLE order_info ADD extras LONG VARCHAR");
		}
		// Repeats block 26, so that a database stored at exactly 27 still gets the credit tables
		// and columns.
		if (oldVersion <= 27) {
			// 增加信用服务相关数据表
			createTablesFromFile("/table/creditRecord.sql");
			createTablesFromFile("/table/creditUser.sql");
			// 增加支付宝信用支付金额字段
			execute("ALTER TABLE work_record ADD creditAliAmount DECIMAL(9,2) DEFAULT 0.00");
			// Checkout 增加creditRecordId（信用结账关联的扫码记录）
			execute("ALTER TABLE checkout ADD creditRecordId BIGINT DEFAULT 0");
			// 订单增加拓展信息
			execute("ALTER TABLE order_info ADD extras LONG VARCHAR");

		}
		// The second test adds nothing: any value at or below 28 is also at or below 29. The block
		// therefore runs exactly for versions 29 and below.
		if (oldVersion <= 28 || oldVersion <= 29) {
			createTablesFromFile("/table/subbranchClearTableRecord.sql");
			// 增加范围外金额统计
			execute("ALTER TABLE order_info ADD outOfRange int DEFAULT 1");
		}
		// Adds backId to printer_device, defaulting to 0.
		if (oldVersion <= 30) {
			// 增加打印设备编号、打印规则楼层设置
			execute("ALTER TABLE printer_device ADD backId BIGINT DEFAULT 0");
			// floorIdList defaults to an empty string.
			execute("ALTER TABLE printer_setting ADD floorIdList LONG VARCHAR DEFAULT ''");
		}
		
		if (oldVersion <= 31) {
			// 线上电子券相关增加字段
			execute("ALTER TABLE order_info ADD couponCardInfo LONG VARCHAR DEFAULT ''");
			// appModuleList defaults to an empty string, as does the order_info couponCardInfo
			// column added just before it.
			execute("ALTER TABLE subbranch_setting ADD appModuleList LONG VARCHAR DEFAULT ''");
			createTablesFromFile("/table/eatSubbranchCashRegisterSetting.sql");
		}
		
		// Changes order_detail.weight to DECIMAL(7,3) by adding a temporary weight1, copying the
		// values, dropping weight and renaming weight1. The order matters, because the rename
		// needs the name weight to be free first. DECIMAL(7,3) holds values up to 9999.999.
		if (oldVersion <= 32) {
			// 赠送数量整型
			execute("ALTER TABLE staff_account ADD maxGiftCount SMALLINT DEFAULT 0");
			// 重量字段调整成 DECIMAL(7,3) 类型
			// 添加临时字段 weight1， DECIMAL(7,3) 类型
			execute("ALTER TABLE order_detail ADD weight1 DECIMAL(7,3) DEFAULT 0.000");
			// 数据批量拷贝
			execute("UPDATE order_detail SET weight1 = weight");
			// 删除旧的 weight
			execute("ALTER TABLE order_detail DROP COLUMN weight");
			// 修改名称 weight1 > weight
			execute("RENAME COLUMN order_detail.weight1 to weight");
		}
		
		// The table is written CHECKOUT here and checkout in block 26. Unquoted SQL identifiers
		// match regardless of case, so both refer to the same table.
		if (oldVersion <= 33) {
			// 混合支付
			// checkout增加字段isHybridPay，是否混合支付
			execute("ALTER TABLE CHECKOUT ADD isHybridPay SMALLINT DEFAULT 0");
			// checkout增加字段 payType
			execute("ALTER TABLE CHECKOUT ADD payType VARCHAR(20) DEFAULT ''");
			// order_info增加字段paidInfo，银行卡已付金额，充值卡已付金额
			execute("ALTER TABLE order_info ADD paidInfo LONG VARCHAR");
		}
		
		// Adds two text columns to product. introduction holds at most 20 characters and shelfLife
		// at most 10, both defaulting to empty strings.
		if (oldVersion <= 34) {
			// product 添加属性 简介、保质期
			execute("ALTER TABLE product ADD introduction VARCHAR(20) DEFAULT ''");
			// shelfLife keeps at most 10 characters.
			execute("ALTER TABLE product ADD shelfLife VARCHAR(10) DEFAULT ''");
		}

		// Creates the union_record table, which blocks 40 to 45 then extend.
		if (oldVersion <= 35) {
			// 增加联盟表
			createTablesFromFile("/table/unionRecord.sql");
		}

		// isPublic defaults to 0, so existing print settings keep their private status.
		if (oldVersion <= 36) {
			// 打印设置指定公有（之前的都为私有）
			execute("ALTER TABLE printer_setting ADD isPublic SMALLINT DEFAULT 0");
		}
		// Adds a primary key on id to five tables. The statement fails on any table that already
		// has a key or holds duplicate ids. Because execute drops that error, the remaining tables
		// are still tried.
		if (oldVersion <= 37) {
			// 添加主键
			execute("alter table product add primary key (id)");
			execute("alter table order_detail add primary key (id)");
			execute("alter table order_info add primary key (id)");
			execute("alter table order_trade add primary key (id)");
			execute("alter table work_record add primary key (id)");
		}

		// Creates the point and payment-record tables and adds defaultPrice to order_detail with
		// no default, so existing rows hold null.
		if (oldVersion <= 38) {
			// 增加会员积分表
			createTablesFromFile("/table/memberPointRule.sql");
			createTablesFromFile("/table/memberPointLog.sql");
			// 增加微信优惠支付记录表
			createTablesFromFile("/table/logConfirmPayRecord.sql");
			// 增加产品辅助添加 time 类型的默认价格
			execute("ALTER TABLE order_detail ADD defaultPrice LONG VARCHAR");
		}

		// Adds the shift and union-login settings, links work_record to a duty time by id, and
		// creates the coupon tables.
		if (oldVersion <= 39) {
			// 增加多班次
			execute("ALTER TABLE subbranch_setting ADD isMultiShift SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record ADD workDutyTimeId BIGINT DEFAULT 0");
			// 增加优惠券
			createTablesFromFile("/table/coupon.sql");
			createTablesFromFile("/table/couponLog.sql");
			// 增加联盟登录
			execute("ALTER TABLE subbranch_setting ADD unionType VARCHAR(10) DEFAULT ''");

		}

		// Adds statistics and bookkeeping columns. order_info.couponCardInfo was already added in
		// block 31, so on databases that ran that block the second ADD fails and is dropped.
		if (oldVersion <= 40) {
			// 增加统计字段
			execute("ALTER TABLE work_record ADD orderCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record ADD cancelCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_duty_time ADD mainWorkRecordId BIGINT DEFAULT 0");
			execute("ALTER TABLE work_duty_time ADD printCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE union_record ADD payType LONG VARCHAR");
			execute("ALTER TABLE order_info ADD oldTableId BIGINT DEFAULT 0");
			execute("ALTER TABLE order_info ADD orderCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE order_info ADD couponCardInfo LONG VARCHAR");
			execute("ALTER TABLE order_info ADD recheckoutCount SMALLINT DEFAULT 0");
			// DECIMAL(10,2) is one digit wider than the other amount columns and holds values up
			// to 99999999.99.
			execute("ALTER TABLE order_info ADD beforeFirstRecheckoutAmount DECIMAL(10,2) DEFAULT 0.00");
			// Counters per payment kind for work_record_detail. Each is a SMALLINT starting at 0,
			// so each can count at most 32767.
			execute("ALTER TABLE work_record_detail ADD orderCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD cashCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD unionCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD wxCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD aliCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD walletCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD freeCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD creditCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD onlyCouponCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD onlyDiscountCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD giftCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD zeroCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD serverCount SMALLINT DEFAULT 0");
			execute("ALTER TABLE work_record_detail ADD realCouponCount SMALLINT DEFAULT 0");
			// Amount columns matching the counters above, each DECIMAL(9,2) up to 9999999.99.
			execute("ALTER TABLE work_record_detail ADD onlyCouponAmount DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE work_record_detail ADD onlyDiscountAmount DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE work_record_detail ADD realCouponAmount DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE work_record_detail ADD giftAmount DECIMAL(9,2) DEFAULT 0.00");
			execute("ALTER TABLE work_record_detail ADD serverAmount DECIMAL(9,2) DEFAULT 0.00");
			// 调整门店名字长度
			execute("ALTER TABLE subbranch ALTER COLUMN businessName SET DATA TYPE VARCHAR(64)");
		}
		// Adds two columns to union_record, then retypes its result column.
		if (oldVersion <= 41) {
			// union_record 新增/修改字段
			execute("ALTER TABLE union_record ADD paidInfo LONG VARCHAR");
			execute("ALTER TABLE union_record ADD fromType SMALLINT DEFAULT 0");
			
			// 修改成long
			execute("ALTER TABLE union_record ADD result1 LONG VARCHAR");
			// Same add, copy, drop and rename sequence as the weight change in block 32, here
			// turning union_record.result into LONG VARCHAR through the temporary result1.
			execute("UPDATE union_record SET result1 = result");
			execute("ALTER TABLE union_record DROP COLUMN result");
			execute("RENAME COLUMN union_record.result1 to result");
		}
		// successResult defaults to an empty string.
		if (oldVersion <= 42) {
			// 新增字段
			execute("ALTER TABLE union_record ADD successResult LONG VARCHAR DEFAULT ''");
		}
		
		// The column is spelled makeSumarryDetail and defaults to an empty string.
		if (oldVersion <= 43) {
			// 新增字段
			execute("ALTER TABLE work_duty_time ADD makeSumarryDetail LONG VARCHAR DEFAULT ''");
		}
		
		// weightPer starts as DECIMAL(7,3); block 47 converts it to DECIMAL(7,5).
		if (oldVersion <= 44) {
			// 新增字段
			execute("ALTER TABLE product ADD weightPer DECIMAL(7,3) DEFAULT 0.000");
		}
		
		// Adds isSlotCard, defaulting to 0, and moduleKey, up to 32 characters.
		if (oldVersion <= 45) {
			// 新增/修改字段
			execute("ALTER TABLE staff_account ADD isSlotCard SMALLINT DEFAULT 0");
			execute("ALTER TABLE union_record ADD moduleKey VARCHAR(32) DEFAULT ''");
		}
		
		// Existing order_detail rows start with refundCount 0.
		if (oldVersion <= 46) {
			// 新增字段
			execute("ALTER TABLE order_detail ADD refundCount SMALLINT DEFAULT 0");
		}

		// DECIMAL(7,5) keeps five decimals but only two integer digits. Its range tops out at
		// 99.99999, where DECIMAL(7,3) allowed 9999.999, so a stored value above 99.99999 makes
		// the copy fail.
		if (oldVersion <= 47) {
			// 重量字段调整成 DECIMAL(7,5)
			execute("ALTER TABLE product ADD weightPer1 DECIMAL(7,5) DEFAULT 0.00000"); // 添加临时字段 weightPer1
			// These three steps call super.execute directly, bypassing the override, so the first
			// SQLException stops the sequence and jumps to the catch. There, the temporary
			// weightPer1 is dropped through the override, which also ignores any failure of that
			// drop.
			try {
				super.execute("UPDATE product SET weightPer1 = weightPer"); // 数据批量拷贝
				super.execute("ALTER TABLE product DROP COLUMN weightPer"); // 删除旧的 weightPer
				super.execute("RENAME COLUMN product.weightPer1 to weightPer"); // 修改名称 weightPer1 > weightPer
			} catch (SQLException ex) {
				// 拷贝失败时保留旧的 weightPer，删除临时字段
				execute("ALTER TABLE product DROP COLUMN weightPer1");
			}
		}
		
		// Adds kitchen and device fields to staff_account, order_detail and product. cookingFire
		// defaults to 1 on both order_detail and product, while the other new flags default to 0.
		if (oldVersion <= 48) {
			// 新增字段
			execute("ALTER TABLE staff_account ADD tableId BIGINT DEFAULT 0");
			execute("ALTER TABLE staff_account ADD steamerIp VARCHAR(50) DEFAULT ''");
			execute("ALTER TABLE order_detail ADD isCooked SMALLINT DEFAULT 0");
			execute("ALTER TABLE order_detail ADD isCooking SMALLINT DEFAULT 0");
			execute("ALTER TABLE order_detail ADD cookingTime SMALLINT DEFAULT 0");
			execute("ALTER TABLE order_detail ADD cookingFire SMALLINT DEFAULT 1");
			execute("ALTER TABLE product ADD isCooking SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD cookingTime SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD cookingFire SMALLINT DEFAULT 1");
			// localPhotoList defaults to an empty string.
			execute("ALTER TABLE subbranch ADD localPhotoList LONG VARCHAR DEFAULT ''");

			// Turns member_point_log.point into BIGINT with the same four-step swap through the
			// temporary point1. These steps go through the override, so each failure is dropped
			// individually.
			execute("ALTER TABLE member_point_log ADD point1 BIGINT DEFAULT 0");
			execute("UPDATE member_point_log SET point1 = point");
			execute("ALTER TABLE member_point_log DROP COLUMN point");
			execute("RENAME COLUMN member_point_log.point1 to point");
		}
		
		// Last block so far. It adds store, video and device settings to subbranch_setting,
		// product and staff_account.
		if (oldVersion <= 49) {
			execute("ALTER TABLE subbranch_setting ADD isCustomStore SMALLINT DEFAULT 0");
			execute("ALTER TABLE subbranch_setting ADD teachingVideoUrl LONG VARCHAR DEFAULT ''");
			execute("ALTER TABLE subbranch_setting ADD gejiangDeviceNum SMALLINT DEFAULT 0");
			execute("ALTER TABLE subbranch_setting ADD videoVersionCode SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD productVideoUrl LONG VARCHAR DEFAULT ''");
			execute("ALTER TABLE product ADD videoVersionCode SMALLINT DEFAULT 0");
			execute("ALTER TABLE product ADD isCirculation SMALLINT DEFAULT 0");
			execute("ALTER TABLE staff_account ADD tvIp VARCHAR(30) DEFAULT ''");
		}
		
	}

	/**
	 * Every getter returns the field assigned during construction. The table objects are shared,
	 * not created per call.
	 */
	public AppExceptionTable getAppExceptionTable() {
		return appExceptionTable;
	}

	public SubbranchTable getSubbranchTable() {
		return subbranchTable;
	}

	public SubbranchSettingTable getSubbranchSettingTable() {
		return subbranchSettingTable;
	}

	public SubbranchFloorTable getSubbranchFloorTable() {
		return subbranchFloorTable;
	}

	public SubbranchTableTable getSubbranchTableTable() {
		return subbranchTableTable;
	}

	public SubbranchCashboxTable getSubbranchCashboxTable() {
		return subbranchCashboxTable;
	}

	public MemberAddressTable getMemberAddressTable() {
		return memberAddressTable;
	}

	public MemberLevelTable getMemberLevelTable() {
		return memberLevelTable;
	}

	public MemberRechargeSettingTable getMemberRechargeSettingTable() {
		return memberRechargeSettingTable;
	}

	public PayModelTable getPayModelTable() {
		return payModelTable;
	}

	public DictReasonTable getDictReasonTable() {
		return dictReasonTable;
	}

	public BuyerAccountTable getBuyerAccountTable() {
		return buyerAccountTable;
	}

	public BuyerRecordTable getBuyerRecordTable() {
		return buyerRecordTable;
	}

	public NotifyTable getNotifyTable() {
		return notifyTable;
	}

	public AppNoticeTable getAppNoticeTable() {
		return appNoticeTable;
	}

	public StaffAccountTable getStaffAccountTable() {
		return staffAccountTable;
	}

	public WorkRecordTable getWorkRecordTable() {
		return workRecordTable;
	}

	public WorkDutyTimeTable getWorkDutyTimeTable() {
		return workDutyTimeTable;
	}

	/**
	 * The only setter for a table. It replaces the instance the constructor built, so later
	 * getWorkRecordDetailTable and initialize calls use the replacement.
	 */
	public void setWorkRecordDetailTable(
			WorkRecordDetailTable workRecordDetailTable) {
		this.workRecordDetailTable = workRecordDetailTable;
	}

	/**
	 * Returns the constructor's instance unless setWorkRecordDetailTable has replaced it.
	 */
	public WorkRecordDetailTable getWorkRecordDetailTable() {
		return workRecordDetailTable;
	}

	public QueueSettingTable getQueueSettingTable() {
		return queueSettingTable;
	}

	public QueueOrderTable getQueueOrderTable() {
		return queueOrderTable;
	}

	public QueueTableTable getQueueTableTable() {
		return queueTableTable;
	}

	public ProductTable getProductTable() {
		return productTable;
	}

	public ProductCategoryTable getProductCategoryTable() {
		return productCategoryTable;
	}

	public ProductMakeTable getProductMakeTable() {
		return productMakeTable;
	}

	public ProductMethodTable getProductMethodTable() {
		return productMethodTable;
	}

	public PrinterDeviceTable getPrinterDeviceTable() {
		return printerDeviceTable;
	}

	public PrinterSettingTable getPrinterSettingTable() {
		return printerSettingTable;
	}

	public PrinterSwitchTable getPrinterSwitchTable() {
		return printerSwitchTable;
	}

	public PrinterTemplateTable getPrinterTemplateTable() {
		return printerTemplateTable;
	}

	public PrinterCacheTable getPrinterCacheTable() {
		return printerCacheTable;
	}

	public OrderAddressTable getOrderAddressTable() {
		return orderAddressTable;
	}

	public OrderInfoTable getOrderInfoTable() {
		return orderInfoTable;
	}

	public OrderRefundTable getOrderRefundTable() {
		return orderRefundTable;
	}

	public OrderDetailTable getOrderDetailTable() {
		return orderDetailTable;
	}

	public OrderDetailMethodTable getOrderDetailMethodTable() {
		return orderDetailMethodTable;
	}

	public OrderDetailPropertyTable getOrderDetailPropertyTable() {
		return orderDetailPropertyTable;
	}

	public OrderTradeTable getOrderTradeTable() {
		return orderTradeTable;
	}

	public OrderTradeDetailTable getOrderTradeDetailTable() {
		return orderTradeDetailTable;
	}

	public OrderReceiptTable getOrderReceiptTable() {
		return orderReceiptTable;
	}

	public PreventRepeatActionTable getPreventRepeatActionTable() {
		return preventRepeatActionTable;
	}

	public MarketSecondKillActivityTable getMarketSecondKillActivityTable() {
		return marketSecondKillActivityTable;
	}

	public MarketSecondKillProductTable getMarketSecondKillProductTable() {
		return marketSecondKillProductTable;
	}

	public MarketSecondKillRecordTable getMarketSecondKillRecordTable() {
		return marketSecondKillRecordTable;
	}

	public MarketLuckyDrawProductTable getMarketLuckyDrawProductTable() {
		return marketLuckyDrawProductTable;
	}

	public MarketLuckyDrawActivityTable getMarketLuckyDrawActivityTable() {
		return marketLuckyDrawActivityTable;
	}

	public MarketLuckyDrawRecordTable getMarketLuckyDrawRecordTable() {
		return marketLuckyDrawRecordTable;
	}

	public MarketDiscountTable getMarketDiscountTable() {
		return marketDiscountTable;
	}

	public ProductPriceTable getProductPriceTable() {
		return productPriceTable;
	}

	public BookTableTypeTable getBookTableTypeTable() {
		return bookTableTypeTable;
	}

	public CheckoutTable getCheckoutTable() {
		return checkoutTable;
	}

	public BookRecordTable getBookRecordTable() {
		return bookRecordTable;
	}

	public BookSettingTable getBookSettingTable() {
		return bookSettingTable;
	}

	public SubbranchBusinessTimeTable getSubbranchBusinessTimeTable() {
		return subbranchBusinessTimeTable;
	}

	public CreditRecordTable getCreditRecordTable() {
		return creditRecordTable;
	}

	public CreditUserTable getCreditUserTable() {
		return creditUserTable;
	}

	public ChatTable getChatTable() {
		return chatTable;
	}

	public ChatIsReceiveTable getChatIsReceiveTable() {
		return chatIsReceiveTable;
	}

	public AphorismTable getAphorismTable() {
		return aphorismTable;
	}

	public SubbranchTableClearRecordTable getSubbranchTableClearRecordTable() {
		return subbranchTableClearRecordTable;
	}

	public EatSubbranchCashRegisterSettingTable getEatSubbranchCashRegisterSettingTable() {
		return eatSubbranchCashRegisterSettingTable;
	}

	public UnionRecordTable getUnionRecordTable() {
		return unionRecordTable;
	}

	public MemberPointRuleTable getMemberPointRuleTable() {
		return memberPointRuleTable;
	}

	public MemberPointLogTable getMemberPointLogTable() {
		return memberPointLogTable;
	}

	public LogConfirmPayRecordTable getLogConfirmPayRecordTable() {
		return logConfirmPayRecordTable;
	}

	public CouponTable getCouponTable() {
		return couponTable;
	}

	public CouponLogTable getCouponLogTable() {
		return couponLogTable;
	}

	/**
	 * Calls createStartLong on a fixed list of tables, in this order. Tables such as
	 * subbranchTable, productTable and the printer device, setting, switch and template tables are
	 * not on the list. Each call reaches a field that the constructor, or for one table the
	 * setter, has assigned.
	 */
	public void initialize() {
		subbranchTableTable.createStartLong();
		appExceptionTable.createStartLong();
		memberInfoTable.createStartLong();
		memberAddressTable.createStartLong();
		memberWalletRecordTable.createStartLong();
		memberRechargeSettingTable.createStartLong();
		appExceptionTable.createStartLong();
		buyerRecordTable.createStartLong();
		appNoticeTable.createStartLong();
		staffAccountTable.createStartLong();
		workRecordTable.createStartLong();
		// Uses the current workRecordDetailTable. If null was passed to setWorkRecordDetailTable,
		// this call throws NullPointerException.
		workRecordDetailTable.createStartLong();
		workDutyTimeTable.createStartLong();
		queueSettingTable.createStartLong();
		queueOrderTable.createStartLong();
		queueTableTable.createStartLong();
		printerCacheTable.createStartLong();
		orderAddressTable.createStartLong();
		orderInfoTable.createStartLong();
		orderRefundTable.createStartLong();
		orderDetailTable.createStartLong();
		orderDetailMethodTable.createStartLong();
		orderDetailPropertyTable.createStartLong();
		orderTradeTable.createStartLong();
		orderTradeDetailTable.createStartLong();
		orderReceiptTable.createStartLong();
		marketSecondKillActivityTable.createStartLong();
		marketSecondKillProductTable.createStartLong();
		marketSecondKillRecordTable.createStartLong();
		marketLuckyDrawActivityTable.createStartLong();
        marketLuckyDrawProductTable.createStartLong();
        marketLuckyDrawRecordTable.createStartLong();
		chatTable.createStartLong();
		chatIsReceiveTable.createStartLong();
		aphorismTable.createStartLong();
		marketDiscountTable.createStartLong();
		productPriceTable.createStartLong();
		bookTableTypeTable.createStartLong();
		checkoutTable.createStartLong();
		bookRecordTable.createStartLong();
		bookSettingTable.createStartLong();
		subbranchBusinessTimeTable.createStartLong();
		creditRecordTable.createStartLong();
		creditUserTable.createStartLong();
		subbranchTableClearRecordTable.createStartLong();
		eatSubbranchCashRegisterSettingTable.createStartLong();
		unionRecordTable.createStartLong();
		memberPointLogTable.createStartLong();
		logConfirmPayRecordTable.createStartLong();
		couponTable.createStartLong();
		// The coupon log table is the last on the list, matching its position at the end of
		// createTables.
		couponLogTable.createStartLong();
	}

}
