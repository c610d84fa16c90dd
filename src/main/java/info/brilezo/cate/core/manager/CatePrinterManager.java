/*
 * Turns order, checkout, shift and label data into print-library XML built with the inner Ticket
 * class. A public method composes a Ticket from the helpers (header, details, pair, row, line),
 * picks target printers as an ip-to-name map with route or routeMain, and passes both to addCache,
 * which writes one file and one cache row per printer. Control commands (label feed, cash box) and
 * the cache-less total order go straight to BrilezoPrintManager through printDirect, and reprints
 * re-add an existing cache row through printAgain. All database access goes through db(), which
 * needs CateAppManager.initialize to have run.
 */
package info.brilezo.cate.core.manager;

import com.weifrom.print.BrilezoPrintManager;
import com.weifrom.print.data.BrilezoPrintData;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.database.table.PrinterCacheTable;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaySummaryPrintData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.NotifyData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterSwitchData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;

/**
 * 打印管理：每张小票按传入的数据生成 XML，写入 data/cache/print/日期/，再为该类型路由到的每台打印机
 * 添加一条 printer_cache 记录，由登录时启动的打印线程取出打印。
 * 路由：printer_switch 有该类型(actionName)未删除的记录时才打印；给了打印机 ip 时只打到该打印机，
 * 否则打到 printer_setting 中该类型(typeName)设置的每台打印机。
 */
public class CatePrinterManager {

	// 小票类型，即 printer_setting 的 typeName 和 printer_switch 的 actionName
	public static final String TYPE_CUSTOMER_ORDER = "customer_order";// 客单
	public static final String TYPE_TOTAL_ORDER = "total_order";// 总单
	public static final String TYPE_SPLIT_ORDER = "split_order";// 分单(厨房)
	/**
	 * Uses the cache table's own checkout type name, so findDataByTypeNameKey in
	 * printCheckoutAgain matches rows that addCache wrote under this type.
	 */
	public static final String TYPE_CHECKOUT = PrinterCacheTable.TYPE_NAME_CHECKOUT;// 结账单
	public static final String TYPE_PRE_CHECKOUT = "pre_checkout";// 预结单
	public static final String TYPE_TAKEOUT = "takeout";// 外卖单
	public static final String TYPE_CANCEL_PRODUCT = "cancel_product";// 退菜单
	public static final String TYPE_CHANGE_TABLE = "change_table";// 转台单
	public static final String TYPE_NOTIFY = "notify";// 催菜单
	public static final String TYPE_QUEUE = "queue";// 排队单
	public static final String TYPE_MEMBER_RECHARGE = "member_recharge";// 会员充值单
	public static final String TYPE_CREDIT_BACK = "credit_back";// 挂账还款单
	public static final String TYPE_OFF_DUTY = "off_duty";// 交班及多班次报表
	public static final String TYPE_PRODUCT_LABEL = "product_label";// 商品标签
	public static final String TYPE_PRINT_TEST = "print_test";// 打印测试

	/**
	 * Relative path, so it is resolved against the process working directory.
	 */
	public static final String PRINT_CACHE_DIR = "data/cache/print";

	public CatePrinterManager() {
	}

	// ================================================================ 点单

	/**
	 * 打印点单：isPrintTotal 时打客单和总单(ip 为主打印机)，再按开关打分单。
	 */
	public void printOrder(OrderInfoData orderInfoData, List<OrderDetailData> orderDetailDatas, boolean isPrintTotal, String ip) {
		// The same ip is used as both the main and the customer printer, and one flag controls
		// both the customer and the total ticket.
		printOrder(orderInfoData, orderDetailDatas, ip, ip, isPrintTotal, isPrintTotal);
	}

	/** 打印单个菜品(如赠菜)，主打印机为设置中的主打印机 */
	public void printOrder(OrderInfoData orderInfoData, OrderDetailData orderDetailData, boolean isPrintTotal) {
		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
		orderDetailDatas.add(orderDetailData);
		// The configured main printer ip, which is empty when unset; an empty ip makes routing
		// fall back to the printer settings.
		String mainIp = CateXmlConfig.getUserConfig().getString(ApplicationConfig.MAIN_PRINTER_IP, "");
		printOrder(orderInfoData, orderDetailDatas, mainIp, mainIp, isPrintTotal, isPrintTotal);
	}

	/**
	 * 客单打到 customerIp(为空时按设置)；总单按设置，主打印机模式下开启的设置改到 mainIp；
	 * 打印拆单开关打开时，每个菜品(拆单合并打印时每台打印机一张)打一张分单。
	 */
	public void printOrder(OrderInfoData orderInfoData, List<OrderDetailData> orderDetailDatas, String mainIp, String customerIp,
			boolean isPrintCustomerOrder, boolean isPrintTotalOrder) {
		// Every ticket of the order is cached under the order id.
		String key = String.valueOf(orderInfoData.getId());
		if (isPrintCustomerOrder) {
			addCache(TYPE_CUSTOMER_ORDER, key, orderInfoData.getTableName(), orderTicket("客单", orderInfoData, orderDetailDatas),
					route(TYPE_CUSTOMER_ORDER, customerIp));
		}
		if (isPrintTotalOrder) {
			addCache(TYPE_TOTAL_ORDER, key, orderInfoData.getTableName(), orderTicket("总单", orderInfoData, orderDetailDatas),
					routeMain(TYPE_TOTAL_ORDER, mainIp));
		}
		// The split switch defaults to on. An empty ip is passed so kitchen tickets always follow
		// the printer settings, never mainIp or customerIp.
		if (CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_PRINT_SPLIT_ORDER, true)) {
			printSplitOrder(orderInfoData, orderDetailDatas, "");
		}
	}

	/** 补打总单 */
	public void printOrderAgain(ArrayList<OrderInfoData> orderInfoDatas, String ip) {
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			// details(orderInfoData) reads the dishes from the database when the order carries
			// none.
			addCache(TYPE_TOTAL_ORDER, String.valueOf(orderInfoData.getId()), orderInfoData.getTableName(),
					orderTicket("总单(补打)", orderInfoData, details(orderInfoData)), route(TYPE_TOTAL_ORDER, ip));
		}
	}

	/** 直接打印总单，不经过打印缓存 */
	public void printTotalOrderWithoutCache(ArrayList<OrderInfoData> orderInfoDatas) {
		printTotalOrderWithoutCache(orderInfoDatas, CateXmlConfig.getUserConfig().getString(ApplicationConfig.MAIN_PRINTER_IP, ""),
				CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
	}

	public void printTotalOrderWithoutCache(ArrayList<OrderInfoData> orderInfoDatas, String ip, String staffName) {
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			Ticket ticket = orderTicket("总单", orderInfoData, details(orderInfoData));
			// The staff line is appended after the ticket's closing line.
			ticket.text("打印人：" + staffName);
			// No file and no cache row are written, so this print cannot be reprinted from the
			// cache; nothing prints if no print manager exists.
			printDirect(route(TYPE_TOTAL_ORDER, ip).keySet(), ticket.toXml());
		}
	}

	/** 自取订单分单 */
	public void printSelfTakeSplitOrder(OrderInfoData orderInfoData, List<OrderDetailData> orderDetailDatas, String ip) {
		printSplitOrder(orderInfoData, orderDetailDatas, ip);
	}

	/** 秒杀订单分单 */
	public void printKillSplitOrder(OrderInfoData orderInfoData, List<OrderDetailData> orderDetailDatas, String ip) {
		printSplitOrder(orderInfoData, orderDetailDatas, ip);
	}

	/** 分单：免做的菜品不打；套餐打其中的菜品 */
	private void printSplitOrder(OrderInfoData orderInfoData, List<OrderDetailData> orderDetailDatas, String ip) {
		// Routed once; every split ticket goes to the same printers.
		Map<String, String> printers = route(TYPE_SPLIT_ORDER, ip);
		ArrayList<OrderDetailData> dishes = new ArrayList<>();
		// A combo with children is replaced by its children. For example, a set with two dishes
		// yields those two entries and not the set itself.
		for (OrderDetailData detail : orderDetailDatas) {
			if (detail.getOrderDetailDatas() != null && detail.getOrderDetailDatas().size() > 0) {
				dishes.addAll(detail.getOrderDetailDatas());
			} else {
				dishes.add(detail);
			}
		}
		// Filtering happens after flattening, so each child's own flag decides whether it is
		// printed.
		dishes.removeIf(detail -> !detail.isPrintSplitOrder());
		boolean inOne = CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_SPLIT_ORDER_IN_ONE, false);
		// Without inOne, iteration i prints only subList(i, i+1), one dish per ticket: 3 dishes
		// give 3 tickets. With inOne, the first pass prints all dishes on one ticket and then
		// breaks. An empty list prints nothing.
		for (int i = 0; i < dishes.size(); i++) {
			Ticket ticket = header(new Ticket(), "分单", orderInfoData);
			for (OrderDetailData dish : inOne ? dishes : dishes.subList(i, i + 1)) {
				ticket.row(weighed(dish, dish.getSplitOrderTrueName()), "x" + dish.getCount(), "");
				if (!dish.getRemark().isEmpty()) {
					ticket.text("  备注：" + dish.getRemark());
				}
			}
			addCache(TYPE_SPLIT_ORDER, String.valueOf(orderInfoData.getId()), orderInfoData.getTableName(), ticket.line(), printers);
			if (inOne) {
				break;
			}
		}
	}

	/** 催菜单 */
	public void printNotify(ArrayList<NotifyData> notifyDatas, OrderInfoData orderInfoData) {
		Ticket ticket = header(new Ticket(), "催菜单", orderInfoData);
		for (NotifyData notifyData : notifyDatas) {
			ticket.text(notifyData.getContent());
		}
		addCache(TYPE_NOTIFY, String.valueOf(orderInfoData.getId()), orderInfoData.getTableName(), ticket.line(), route(TYPE_NOTIFY, ""));
	}

	/** 退菜单 */
	public void printCancelProduct(ArrayList<OrderDetailData> orderDetailDatas, String staffName) {
		// Returns early so that get(0) below is never called on an empty list.
		if (orderDetailDatas.isEmpty()) {
			return;
		}
		// The table is found through the first dish's order; if that order is missing, the table
		// name is left blank.
		OrderInfoData orderInfoData = db().getOrderInfoTable().findDataById(orderDetailDatas.get(0).getOrderId());
		String tableName = orderInfoData == null ? "" : orderInfoData.getTableName();
		Ticket ticket = new Ticket().title("退菜单").pair("桌台", tableName);
		for (OrderDetailData detail : orderDetailDatas) {
			// Refund amount is the discounted amount times the cancel count; for example, 12.50
			// with 2 cancelled gives 25.00.
			ticket.row(weighed(detail, detail.getSplitOrderTrueName()), "x" + detail.getApplyCancelCount(),
					money(detail.getAmountWithPrivilege().multiply(BigDecimal.valueOf(detail.getApplyCancelCount()))));
			if (!detail.getCancelReasonText().isEmpty()) {
				ticket.text("  原因：" + detail.getCancelReasonText());
			}
		}
		ticket.pair("操作人", staffName).pair("时间", now());
		addCache(TYPE_CANCEL_PRODUCT, String.valueOf(orderDetailDatas.get(0).getOrderId()), tableName, ticket.line(),
				route(TYPE_CANCEL_PRODUCT, ""));
	}

	/** 转台单 */
	public void changeTable(SubbranchTableData oldTableData, SubbranchTableData newTableData) {
		Ticket ticket = new Ticket().title("转台单").pair("原桌台", oldTableData.getTableName())
				.pair("新桌台", newTableData.getTableName()).pair("时间", now());
		// Cached under the new table's id and name.
		addCache(TYPE_CHANGE_TABLE, String.valueOf(newTableData.getId()), newTableData.getTableName(), ticket.line(),
				route(TYPE_CHANGE_TABLE, ""));
	}

	// ================================================================ 结账

	public void printCheckout(OrderTradeData orderTradeData, OrderInfoData orderInfoData, String ip) {
		printCheckout(orderTradeData, orderInfoData, ip, null, null);
	}

	public void printCheckout(OrderTradeData orderTradeData, OrderInfoData orderInfoData, String ip, MemberInfoData memberInfoData,
			String staffName) {
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		orderInfoDatas.add(orderInfoData);
		printCheckout(orderTradeData, orderInfoDatas, memberInfoData, ip);
	}

	/** 结账单：每个订单的菜品和交易的金额、支付方式 */
	public void printCheckout(OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas, MemberInfoData memberInfoData, String ip) {
		addCache(TYPE_CHECKOUT, String.valueOf(orderTradeData.getId()), orderTradeData.getTableName(),
				checkoutTicket("结账单", orderTradeData, orderInfoDatas, memberInfoData), route(TYPE_CHECKOUT, ip));
	}

	/** 自取结账单 */
	public void printSelfTakeCheckout(OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas, String ip) {
		if (orderTradeData == null) {// 到店付现金的自取单还没有交易：按订单金额出单
			orderTradeData = new OrderTradeData();
			orderTradeData.setTableName(orderInfoDatas.get(0).getTableName());
			orderTradeData.setProductRealAmount(orderInfoDatas.get(0).getProductAmount());
			orderTradeData.setPayableAmount(orderInfoDatas.get(0).getProductAmount());
		}
		addCache(TYPE_CHECKOUT, String.valueOf(orderTradeData.getId()), orderTradeData.getTableName(),
				checkoutTicket("自取结账单", orderTradeData, orderInfoDatas, null), route(TYPE_CHECKOUT, ip));
	}

	/** 重打结账单：按交易号找到缓存的结账单再打一次，ip 为空时打到原打印机 */
	public void printCheckoutAgain(String tradeId, String ip) {
		// If no cache row exists, printAgain shows a toast instead of printing.
		printAgain(db().getPrinterCacheTable().findDataByTypeNameKey(TYPE_CHECKOUT, tradeId), ip);
	}

	/** 预结单 */
	public void printPreCheckout(ArrayList<OrderInfoData> orderInfoDatas, BigDecimal allAmount, BigDecimal couponPrivilege,
			BigDecimal discountPrivilege, BigDecimal maLingPrivilege, BigDecimal shouldAmount, String discount, String ip) {
		// The header is taken from the first order, so the list must not be empty; the dishes of
		// all orders follow.
		Ticket ticket = header(new Ticket(), "预结单", orderInfoDatas.get(0));
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			details(ticket, details(orderInfoData));
		}
		ticket.line().pair("消费金额", money(allAmount)).pair("优惠金额", money(couponPrivilege)).pair("折扣", discount)
				.pair("折扣金额", money(discountPrivilege)).pair("抹零", money(maLingPrivilege)).pair("应收金额", money(shouldAmount));
		addCache(TYPE_PRE_CHECKOUT, String.valueOf(orderInfoDatas.get(0).getId()), orderInfoDatas.get(0).getTableName(), ticket.line(),
				route(TYPE_PRE_CHECKOUT, ip));
	}

	/** 外卖单，外卖订单不打印开关打开时不打 */
	public void printTakeOutOrder(OrderInfoData orderInfoData, OrderTradeData orderTradeData, String ip) {
		// The do-not-print switch defaults to off, so takeout tickets print unless it is set.
		if (CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_NOT_PRINT_TAKEOUT, false)) {
			return;
		}
		Ticket ticket = header(new Ticket(), "外卖单", orderInfoData);
		ticket.pair("顾客", orderInfoData.getNickname()).pair("电话", orderInfoData.getTelephone()).pair("地址", orderInfoData.getAddress())
				.pair("送达时间", BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime()));
		details(ticket, details(orderInfoData));
		ticket.line().pair("包装费", money(orderInfoData.getPackageAmount())).pair("配送费", money(orderInfoData.getFreight()));
		if (orderTradeData != null) {
			// Payable amount and payment names are printed only when a trade is given.
			ticket.pair("应付金额", money(orderTradeData.getPayableAmount())).pair("支付方式", payNames(orderTradeData.getPayTypeList()));
		}
		addCache(TYPE_TAKEOUT, String.valueOf(orderInfoData.getId()), orderInfoData.getTableName(), ticket.line(), route(TYPE_TAKEOUT, ip));
	}

	/** 排队小票 */
	public void startQueue(QueueOrderData queueOrderData, String ip) {
		// The queue number is the prefix plus the code, and it is also stored as the cache row's
		// table name.
		String number = queueOrderData.getCodePrefix() + queueOrderData.getCode();
		Ticket ticket = new Ticket().title("排队单").title(number).pair("桌型", queueOrderData.getTableType())
				.pair("人数", queueOrderData.getPeopleCount()).pair("电话", queueOrderData.getPhone()).pair("取号时间", now());
		addCache(TYPE_QUEUE, String.valueOf(queueOrderData.getId()), number, ticket.line(), route(TYPE_QUEUE, ip));
	}

	/** 会员充值单 */
	public void printMemberRecharge(MemberInfoData memberInfoData, Timestamp time, MemberRechargeSettingData rechargeSettingData,
			String payName, String staffName, String ip) {
		Ticket ticket = new Ticket().title("会员充值").pair("会员", memberInfoData.getName()).pair("卡号", memberInfoData.getCardNumber())
				.pair("电话", memberInfoData.getPhone()).pair("充值金额", money(rechargeSettingData.getBaseCash()))
				.pair("赠送金额", money(rechargeSettingData.getGiftCash())).pair("支付方式", payName)
				.pair("余额", money(memberInfoData.getRemainAmount())).pair("操作人", staffName).pair("时间", BrilezoUtilsDateTime.date2String(time));
		addCache(TYPE_MEMBER_RECHARGE, String.valueOf(memberInfoData.getId()), "", ticket.line(), route(TYPE_MEMBER_RECHARGE, ip));
	}

	/** 挂账还款单 */
	public void printCreditBack(CreditUserData creditUserData, String staffName, BigDecimal amount, String payType) {
		// Outstanding is the total credit paid minus the total repaid; for example, 500 − 200
		// gives 300.
		Ticket ticket = new Ticket().title("挂账还款").pair("挂账人", creditUserData.getUsername()).pair("电话", creditUserData.getCellphone())
				.pair("还款金额", money(amount)).pair("支付方式", payNames(payType))
				.pair("未还金额", money(creditUserData.getCreditPayAmount().subtract(creditUserData.getCreditBackAmount())))
				.pair("操作人", staffName).pair("时间", now());
		addCache(TYPE_CREDIT_BACK, String.valueOf(creditUserData.getId()), "", ticket.line(), route(TYPE_CREDIT_BACK, ""));
	}

	// ================================================================ 交班和多班次报表

	/** 交班单：商户汇总和按模块打印开关选中的各模块 */
	public void printOffDuty(WorkRecordData workRecordData, WorkRecordDetailData subbranchData, WorkRecordDetailData eatInData,
			WorkRecordDetailData takeOutData, WorkRecordDetailData selfTakeData, WorkRecordDetailData bookData) {
		Ticket ticket = workRecord(new Ticket().title("交班单"), workRecordData);
		// Only the merchant summary prints when its switch key is missing; the other modules
		// default to off.
		module(ticket, "商户", subbranchData, ApplicationConfig.SWITCH_PRINT_MODULE_SUBBRANCH, true);
		module(ticket, "堂食", eatInData, ApplicationConfig.SWITCH_PRINT_MODULE_EAT, false);
		module(ticket, "外卖", takeOutData, ApplicationConfig.SWITCH_PRINT_MODULE_TAKE_OUT, false);
		module(ticket, "自取", selfTakeData, ApplicationConfig.SWITCH_PRINT_MODULE_SELF_TAKE, false);
		module(ticket, "预约", bookData, ApplicationConfig.SWITCH_PRINT_MODULE_BOOK, false);
		addCache(TYPE_OFF_DUTY, String.valueOf(workRecordData.getId()), "", ticket.line(), route(TYPE_OFF_DUTY, ""));
	}

	/** 重打交班单 */
	public void printOffDutyAgain(String workRecordId, String ip) {
		// Work records are found with their own finder rather than findDataByTypeNameKey.
		printAgain(db().getPrinterCacheTable().findWorkRecordCacheDataByTypeNameKey(TYPE_OFF_DUTY, workRecordId), ip);
	}

	/** 多班次：员工交班单 */
	public void printMSClientOffDuty(WorkRecordData workRecordData, String ip) {
		Ticket ticket = workRecord(new Ticket().title("员工交班单"), workRecordData);
		if (workRecordData.getSubbranchWorkRecordDetailData() != null) {
			detail(ticket, workRecordData.getSubbranchWorkRecordDetailData());
		}
		addCache(TYPE_OFF_DUTY, String.valueOf(workRecordData.getId()), "", ticket.line(), route(TYPE_OFF_DUTY, ip));
	}

	public void printMSClientOffDutyAgain(long workRecordId) {
		// An empty ip sends the reprint to the printer that the cached row already names.
		printOffDutyAgain(String.valueOf(workRecordId), "");
	}

	/** 多班次：模块营业报表，moduleKey 为 eatIn、takeOut 或 selfTake */
	public void printMSBusiness(WorkRecordData workRecordData, String moduleKey) {
		WorkRecordDetailData detailData;
		String name;
		// Any moduleKey other than takeOut or selfTake falls through to the eat-in report.
		switch (moduleKey) {
		case ApplicationConfig.MODULE_TAKE_OUT:
			detailData = workRecordData.getTakeOutWorkRecordDetailData();
			name = "外卖";
			break;
		case ApplicationConfig.MODULE_SELF_TAKE:
			detailData = workRecordData.getSelfTakeWorkRecordDetailData();
			name = "自取";
			break;
		default:
			detailData = workRecordData.getEatInWorkRecordDetailData();
			name = "堂食";
			break;
		}
		Ticket ticket = workRecord(new Ticket().title(name + "营业报表"), workRecordData);
		if (detailData != null) {
			detail(ticket, detailData);
		}
		// The key joins the record id and the module, for example "42_takeOut", so each module
		// report gets its own key.
		addCache(TYPE_OFF_DUTY, workRecordData.getId() + "_" + moduleKey, "", ticket.line(), route(TYPE_OFF_DUTY, ""));
	}

	/** 多班次：营业日结单 */
	public void printMSDailyStatement(WorkDutyTimeData workDutyTimeData) {
		// 交班人 ID 为 0 的班次尚未结班
		boolean open = workDutyTimeData.getHandoverUserId() == 0;
		// While the shift is still open, end time and handover person print a fixed placeholder
		// instead of the stored values.
		Ticket ticket = new Ticket().title("营业日结单").pair("开始时间", BrilezoUtilsDateTime.date2String(workDutyTimeData.getStartTime()))
				.pair("结束时间", open ? "未结班" : BrilezoUtilsDateTime.date2String(workDutyTimeData.getEndTime())).pair("开班人", workDutyTimeData.getUsername())
				.pair("结班人", open ? "未结班" : workDutyTimeData.getHandoverUsername()).line();
		BigDecimal income = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Income is summed over the listed work records and printed after their rows.
		for (WorkRecordData workRecordData : workDutyTimeData.getWorkRecordDatas()) {
			ticket.row(workRecordData.getUsername(), workRecordData.getOrderCount() + "单", money(workRecordData.getIncomeAmount()));
			income = income.add(workRecordData.getIncomeAmount());
		}
		ticket.line().pair("营业收入", money(income));
		addCache(TYPE_OFF_DUTY, String.valueOf(workDutyTimeData.getId()), "", ticket.line(), route(TYPE_OFF_DUTY, ""));
	}

	/** 多班次：支付方式汇总 */
	public void printMSPaySumarry(ArrayList<PaySummaryPrintData> printDataList, String workDutyTimeId) {
		Ticket ticket = new Ticket().title("支付方式汇总");
		BigDecimal all = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (PaySummaryPrintData data : printDataList) {
			ticket.row(data.getName(), data.getCount() + "笔", money(data.getAmount()));
			all = all.add(data.getAmount());
		}
		ticket.line().pair("合计", money(all)).pair("时间", now());
		// Several reports are keyed by the same duty-time id that the caller passes in.
		addCache(TYPE_OFF_DUTY, workDutyTimeId, "", ticket.line(), route(TYPE_OFF_DUTY, ""));
	}

	/** 多班次：商品销量排行 */
	public void printMSProductRankingList(ArrayList<OrderDetailData> dataList, String workDutyTimeId) {
		Ticket ticket = new Ticket().title("商品销量排行");
		for (OrderDetailData data : dataList) {
			ticket.row(data.getProductName(), String.valueOf(data.getCount()), money(data.getTrueAmount()));
		}
		addCache(TYPE_OFF_DUTY, workDutyTimeId, "", ticket.pair("时间", now()).line(), route(TYPE_OFF_DUTY, ""));
	}

	/** 多班次：分类销量排行 */
	public void printMSCateRankingList(ArrayList<ProductCategoryData> dataList, String workDutyTimeId) {
		Ticket ticket = new Ticket().title("分类销量排行");
		for (ProductCategoryData data : dataList) {
			ticket.row(data.getName(), String.valueOf(data.getSaleCount()), money(data.getSaleAmount()));
		}
		addCache(TYPE_OFF_DUTY, workDutyTimeId, "", ticket.pair("时间", now()).line(), route(TYPE_OFF_DUTY, ""));
	}

	/** 多班次：退菜排行 */
	public void printMSCancelRankingList(ArrayList<OrderDetailData> dataList, String workDutyTimeId) {
		Ticket ticket = new Ticket().title("退菜排行");
		for (OrderDetailData data : dataList) {
			ticket.row(data.getProductName(), String.valueOf(data.getCancelCount()), money(data.getCancelAmount()));
		}
		addCache(TYPE_OFF_DUTY, workDutyTimeId, "", ticket.pair("时间", now()).line(), route(TYPE_OFF_DUTY, ""));
	}

	// ================================================================ 标签和设备

	/** 商品标签：每个商品 count 张，打到所有标签打印机 */
	public void printProductLabel(ArrayList<ProductData> productDatas, String productionDate, String shelfLife, int count) {
		// Label printers skip route: when the switch is open, every non-deleted device of label
		// type is used, regardless of the print settings. Devices sharing an ip collapse into one
		// map entry.
		Map<String, String> printers = new LinkedHashMap<>();
		if (isSwitchOpen(TYPE_PRODUCT_LABEL)) {
			for (PrinterDeviceData device : db().getPrinterDeviceTable().getAllDataListNotDelete()) {
				if (device.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL) {
					printers.put(device.getIp(), device.getName());
				}
			}
		}
		// One ticket holds every label, and each copy ends with a normal feed. For example, 2
		// products with count 3 give 6 label blocks in one file. A count of 0 leaves the ticket
		// empty.
		Ticket ticket = new Ticket();
		for (ProductData productData : productDatas) {
			for (int i = 0; i < count; i++) {
				ticket.title(productData.getName()).pair("价格", money(ProductData.getRealPrice(productData)))
						.pair("生产日期", productionDate).pair("保质期", shelfLife).label("normal");
			}
		}
		addCache(TYPE_PRODUCT_LABEL, "", "", ticket, printers);
	}

	/** 打印测试页 */
	public void devicePrintTest(PrinterDeviceData printerDeviceData) {
		Map<String, String> printers = new LinkedHashMap<>();
		// The test page ignores the print switch and goes only to the given device.
		printers.put(printerDeviceData.getIp(), printerDeviceData.getName());
		Ticket ticket = new Ticket().title("打印测试").pair("打印机", printerDeviceData.getName()).pair("地址", printerDeviceData.getIp())
				.pair("时间", now());
		addCache(TYPE_PRINT_TEST, String.valueOf(printerDeviceData.getId()), "", ticket.line(), printers);
	}

	/** 标签纸回到起始位置 */
	public void homeLabel(PrinterDeviceData printerDeviceData) {
		// List.of rejects a null element, so the device must have an ip.
		printDirect(List.of(printerDeviceData.getIp()), new Ticket().label("home").toXml());
	}

	/** 标签正向打印 */
	public void normalDirectionLabel(PrinterDeviceData printerDeviceData) {
		printDirect(List.of(printerDeviceData.getIp()), new Ticket().label("normal").toXml());
	}

	/** 标签反向打印 */
	public void reverseDirectionLabel(PrinterDeviceData printerDeviceData) {
		printDirect(List.of(printerDeviceData.getIp()), new Ticket().label("reverse").toXml());
	}

	/** 打印机状态：0 在线，1 离线，2 缺纸 */
	public int getPrinterStatus(String ip) {
		// Reports 1 (offline) when no print manager exists.
		return BrilezoPrintManager.getInstance() == null ? 1 : BrilezoPrintManager.getInstance().getStatus(ip);
	}

	public void openCashBox() {
		openCashBox("");
	}

	/** 打开钱箱：钱箱接在 ip 的打印机上，为空时接在主打印机上，没有主打印机时接在第一台小票打印机上 */
	public void openCashBox(String ip) {
		// Fallback order is: the given ip, then the main printer ip, then the first non-deleted
		// POS device.
		if (ip == null || ip.isEmpty()) {
			ip = CateXmlConfig.getUserConfig().getString(ApplicationConfig.MAIN_PRINTER_IP, "");
		}
		if (ip.isEmpty()) {
			for (PrinterDeviceData device : db().getPrinterDeviceTable().getAllDataListNotDelete()) {
				if (device.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_POS) {
					ip = device.getIp();
					break;
				}
			}
		}
		// If no ip was found at any step, nothing is sent.
		if (!ip.isEmpty()) {
			printDirect(List.of(ip), new Ticket().cashbox().toXml());
		}
	}

	// ================================================================ 路由和缓存

	/** 打印开关：printer_switch 中有该类型未删除的记录 */
	private boolean isSwitchOpen(String typeName) {
		// One non-deleted switch record is enough to open the type; an empty list leaves it
		// closed.
		for (PrinterSwitchData switchData : CateSerializableManager.getInstance().getPrintSwitchDataList(typeName)) {
			if (switchData.getIsDelete() == CateTableData.FALSE) {
				return true;
			}
		}
		return false;
	}

	/** 打印机(ip 到名称)：手机端本地打印时没有；给了 ip 时只有它；否则是该类型打印设置中的打印机 */
	private Map<String, String> route(String typeName, String ip) {
		Map<String, String> printers = new LinkedHashMap<>();
		// The LOCAL_PRINTER marker or a closed switch returns an empty map, which addCache treats
		// as nothing to print.
		if (ApplicationConfig.LOCAL_PRINTER.equals(ip) || !isSwitchOpen(typeName)) {
			return printers;
		}
		// An explicit ip wins over the settings, even if no setting names it.
		if (ip != null && !ip.isEmpty()) {
			putPrinter(printers, ip);
			return printers;
		}
		// The map is keyed by ip, so two settings on the same device yield one entry and one
		// ticket.
		for (PrinterSettingData settingData : CateSerializableManager.getInstance().getPrintSettingDataList(typeName)) {
			putDevice(printers, settingData);
		}
		return printers;
	}

	/** 主打印机模式(mainIp 不为空)下，开启(isPublic)的打印设置只在主打印机出单，其余仍在各自的打印机 */
	private Map<String, String> routeMain(String typeName, String mainIp) {
		// Without a main ip, routing is the ordinary settings-based route.
		if (mainIp == null || mainIp.isEmpty()) {
			return route(typeName, "");
		}
		Map<String, String> printers = new LinkedHashMap<>();
		if (ApplicationConfig.LOCAL_PRINTER.equals(mainIp) || !isSwitchOpen(typeName)) {
			return printers;
		}
		for (PrinterSettingData settingData : CateSerializableManager.getInstance().getPrintSettingDataList(typeName)) {
			// Example: settings on device A (public) and device B (not public) give {mainIp, B}.
			// Several public settings collapse into the single mainIp entry.
			if (settingData.getIsPublic() == CateTableData.TRUE) {
				putPrinter(printers, mainIp);
			} else {
				putDevice(printers, settingData);
			}
		}
		return printers;
	}

	private void putPrinter(Map<String, String> printers, String ip) {
		// When no device has this ip, the ip itself is used as the printer name.
		PrinterDeviceData device = db().getPrinterDeviceTable().findDataByIp(ip);
		printers.put(ip, device == null ? ip : device.getName());
	}

	private void putDevice(Map<String, String> printers, PrinterSettingData settingData) {
		PrinterDeviceData device = CateSerializableManager.getInstance().getPrintDeviceData(settingData.getDeviceId());
		// Missing or deleted devices are skipped, so a setting that points at them prints nowhere.
		if (device != null && device.getIsDelete() == CateTableData.FALSE) {
			printers.put(device.getIp(), device.getName());
		}
	}

	/** 写出小票文件，并为每台打印机添加一条打印缓存 */
	private void addCache(String typeName, String cacheKey, String tableName, Ticket ticket, Map<String, String> printers) {
		// Returns before touching the disk, so unrouted tickets leave no file.
		if (printers.isEmpty()) {
			return;
		}
		File file;
		try {
			// Files are grouped in a per-day folder, and all printers share one file whose path
			// goes into each cache row.
			File dir = new File(PRINT_CACHE_DIR, BrilezoUtilsDateTime.getCurrentDate());
			dir.mkdirs();
			// createTempFile adds a unique suffix, so tickets of the same type on the same day
			// never overwrite each other.
			file = File.createTempFile(typeName + "_", ".xml", dir);
			Files.write(file.toPath(), ticket.toXml().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// If the write fails, no cache rows are added.
			e.printStackTrace();
			return;
		}
		for (Map.Entry<String, String> printer : printers.entrySet()) {
			PrinterCacheData cacheData = new PrinterCacheData();
			cacheData.setActionName(typeName);
			// A fresh print has action equal to type; printAgain later changes only the action.
			cacheData.setTypeName(typeName);
			cacheData.setCacheKey(cacheKey);
			cacheData.setTableName(tableName == null ? "" : tableName);
			cacheData.setContent(file.getPath());
			cacheData.setIp(printer.getKey());
			cacheData.setPrinterName(printer.getValue());
			db().getPrinterCacheTable().addData(cacheData);
		}
	}

	/** 再打一次缓存的小票(重打不受不打印客户单开关限制)，ip 为空时打到原打印机 */
	private void printAgain(PrinterCacheData cacheData, String ip) {
		if (cacheData == null) {
			// The toast is posted to the JavaFX thread because callers may be on any thread.
			Platform.runLater(() -> CateDialogHelper.getInstance().showToastDialog("打印缓存已删除，无法重打", 1));
			return;
		}
		// The LOCAL_PRINTER marker means no reprint.
		if (ApplicationConfig.LOCAL_PRINTER.equals(ip)) {
			return;
		}
		if (ip != null && !ip.isEmpty()) {
			PrinterDeviceData device = db().getPrinterDeviceTable().findDataByIp(ip);
			cacheData.setIp(ip);
			cacheData.setPrinterName(device == null ? ip : device.getName());
		}
		// The looked-up row is altered and added again. The "_again" suffix marks it as a reprint,
		// and printed is reset to 0 so the row is pending again.
		cacheData.setActionName(cacheData.getTypeName() + "_again");
		cacheData.setPrinted(0);
		db().getPrinterCacheTable().addData(cacheData);
	}

	/** 不经过缓存，直接发给打印机 */
	private void printDirect(Iterable<String> ips, String xml) {
		BrilezoPrintManager printManager = BrilezoPrintManager.getInstance();
		// Without a print manager, nothing is sent and nothing is reported.
		if (printManager == null) {
			return;
		}
		for (String ip : ips) {
			// Each printer gets its own translated print data built from the same XML.
			printManager.printData(ip, new BrilezoPrintData(xml, null).getTranslator());
		}
	}

	// ================================================================ 小票内容

	private Ticket orderTicket(String title, OrderInfoData orderInfoData, List<OrderDetailData> orderDetailDatas) {
		Ticket ticket = header(new Ticket(), title, orderInfoData);
		details(ticket, orderDetailDatas);
		// count and amount sum every row, including zero-count ones that details skips. For
		// example, rows of 2 × 20.00 and 0 × 0.00 print as 2 items totalling 40.00.
		ticket.line().pair("合计", String.format("%d份  %s", count(orderDetailDatas), money(amount(orderDetailDatas))));
		if (!orderInfoData.getRemark().isEmpty()) {
			ticket.pair("备注", orderInfoData.getRemark());
		}
		return ticket.line();
	}

	/** 交易的支付方式（逗号分隔的代码）换成门店设置的名称 */
	private String payNames(String payTypeList) {
		StringBuilder names = new StringBuilder();
		// Each comma-separated code is looked up, and the code itself is kept when no name is set.
		// For example, "a,b" where only a has the name X gives "X,b".
		for (String payType : payTypeList.split(",")) {
			String name = db().getPayModelTable().getPayName(payType);
			names.append(names.length() > 0 ? "," : "").append(name.isEmpty() ? payType : name);
		}
		return names.toString();
	}

	private Ticket checkoutTicket(String title, OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas,
			MemberInfoData memberInfoData) {
		// The header comes from the first order, and the trade id is printed as the serial number.
		Ticket ticket = header(new Ticket(), title, orderInfoDatas.get(0)).pair("流水号", orderTradeData.getId());
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			details(ticket, details(orderInfoData));
		}
		ticket.line().pair("消费金额", money(orderTradeData.getProductRealAmount())).pair("优惠金额", money(orderTradeData.getPrivilege()))
				.pair("抹零", money(orderTradeData.getOrderZeroAmount())).pair("应收金额", money(orderTradeData.getPayableAmount()))
				.pair("实收金额", money(orderTradeData.getReceiveAmount())).pair("找零", money(orderTradeData.getChangeAmount()))
				.pair("支付方式", payNames(orderTradeData.getPayTypeList())).pair("收银员", orderTradeData.getUserName());
		if (memberInfoData != null) {
			ticket.pair("会员", memberInfoData.getName()).pair("会员余额", money(memberInfoData.getRemainAmount()));
		}
		return ticket.pair("结账时间", now()).line();
	}

	private Ticket header(Ticket ticket, String title, OrderInfoData orderInfoData) {
		// The business name title is printed only when a current subbranch is set.
		if (CateSerializableManager.getInstance().getCurSubbranchData() != null) {
			ticket.title(CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName());
		}
		// The daily serial number is preferred; the order id is printed when it is empty.
		ticket.title(title).pair("桌台", orderInfoData.getTableName()).pair("人数", orderInfoData.getPeopleCount())
				.pair("单号", orderInfoData.getDailySerialNumber().isEmpty() ? String.valueOf(orderInfoData.getId()) : orderInfoData.getDailySerialNumber())
				.pair("时间", now());
		return ticket.line();
	}

	/** 菜品行：套餐下列出其中的菜品，全部退掉的菜品不列 */
	private void details(Ticket ticket, List<OrderDetailData> orderDetailDatas) {
		for (OrderDetailData detail : orderDetailDatas) {
			// Fully cancelled dishes (count 0) are left off the ticket.
			if (detail.getCount() == 0) {
				continue;
			}
			ticket.row(weighed(detail, detail.getTotalOrderTrueName()), "x" + detail.getCount(), money(detail.getTrueAmount()));
			if (detail.getOrderDetailDatas() != null) {
				for (OrderDetailData child : detail.getOrderDetailDatas()) {
					// Children are indented and printed without an amount, because the parent row
					// carries the price.
					ticket.row("  " + child.getSplitOrderTrueName(), "x" + child.getCount(), "");
				}
			}
		}
	}

	/** 称重、时价菜品的名称带上重量，写法同 OrderDetailData.getPropertyMethodName */
	private static String weighed(OrderDetailData detail, String name) {
		// compareTo returning 1 means a time price above zero; both the unit price and the total
		// weight are appended.
		if (detail.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			name += String.format("【%s元/%s】【共%s%s】", money(detail.getTimePrice()), detail.getWeightUnit(), money(detail.getWeight()), detail.getWeightUnit());
		}
		// A pick product (flag 1) appends only the approximate weight.
		if (detail.getIsPickProduct() == 1) {
			name += String.format("【约%s%s】", money(detail.getWeight()), detail.getWeightUnit());
		}
		return name;
	}

	/** 订单带的菜品，没有时从数据库读 */
	private List<OrderDetailData> details(OrderInfoData orderInfoData) {
		// An empty list also triggers the database read, not just a null one.
		if (orderInfoData.getOrderDetailDatas() != null && orderInfoData.getOrderDetailDatas().size() > 0) {
			return orderInfoData.getOrderDetailDatas();
		}
		return db().getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId());
	}

	private Ticket workRecord(Ticket ticket, WorkRecordData workRecordData) {
		return ticket.pair("上班人", workRecordData.getUsername()).pair("交班人", workRecordData.getHandoverUsername())
				.pair("上班时间", BrilezoUtilsDateTime.date2String(workRecordData.getStartTime()))
				.pair("交班时间", BrilezoUtilsDateTime.date2String(workRecordData.getEndTime()))
				.pair("备用金", money(workRecordData.getBackupAmount())).pair("会员充值", money(workRecordData.getRechargeIncome()))
				.pair("挂账还款", money(workRecordData.getCreditBack()))
				.pair("应交现金", workRecordData.getShouldHandCashAmount()).line();
	}

	/** 交班单的一个模块，按该模块的打印开关 */
	private void module(Ticket ticket, String name, WorkRecordDetailData detailData, String switchKey, boolean defaultValue) {
		// A module prints only when its data exists and its switch, or the default when the key is
		// missing, is on.
		if (detailData != null && CateXmlConfig.getUserConfig().getBoolean(switchKey, defaultValue)) {
			detail(ticket.title(name), detailData);
		}
	}

	private void detail(Ticket ticket, WorkRecordDetailData detailData) {
		// Turnover is the order amount plus the cancel amount, and received is cash + UnionPay +
		// WeChat + Alipay. For example, 100 + 20 + 30 + 50 gives 200; member and credit amounts
		// are not included.
		ticket.pair("订单数", detailData.getOrderCount()).pair("营业额", money(detailData.getOrderAmount().add(detailData.getCancelAmount())))
				.pair("实收", money(detailData.getCashAmount().add(detailData.getUnionAmount()).add(detailData.getWxPayAmount()).add(detailData.getAlipayAmount())))
				.pair("现金", money(detailData.getCashAmount()))
				.pair("微信", money(detailData.getWxPayAmount())).pair("支付宝", money(detailData.getAlipayAmount()))
				.pair("银联", money(detailData.getUnionAmount())).pair("会员", money(detailData.getMemberAmount()))
				.pair("挂账", money(detailData.getCreditAmount())).pair("免单", money(detailData.getFreeAmount()))
				.pair("优惠", money(detailData.getCouponAmount())).pair("抹零", money(detailData.getZeroAmount()))
				.pair("退菜", money(detailData.getCancelAmount())).line();
	}

	private static int count(List<OrderDetailData> orderDetailDatas) {
		int count = 0;
		for (OrderDetailData detail : orderDetailDatas) {
			count += detail.getCount();
		}
		return count;
	}

	private static BigDecimal amount(List<OrderDetailData> orderDetailDatas) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData detail : orderDetailDatas) {
			amount = amount.add(detail.getTrueAmount());
		}
		return amount;
	}

	private static String money(BigDecimal value) {
		// A null amount prints as 0.00 instead of failing.
		return value == null ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(value);
	}

	private static String now() {
		return BrilezoUtilsDateTime.getCurrentDate(BrilezoUtilsDateTime.DATE_TIME_FORMAT);
	}

	private static CateDatabaseManager db() {
		return CateAppManager.getInstance().getCateTableManager();
	}

	/**
	 * 小票内容，打印库的 XML(见 BrilezoPrintData)。
	 */
	private static class Ticket {

		/**
		 * Holds only the body; toXml wraps it in the print element on every call.
		 */
		private final StringBuilder xml = new StringBuilder();

		Ticket title(String text) {
			return element("<text align=\"center\" size=\"2\">", text, "</text>");
		}

		Ticket text(String text) {
			return element("<text>", text, "</text>");
		}

		Ticket pair(String label, Object value) {
			// A null value prints as an empty value after the label.
			return text(label + "：" + (value == null ? "" : value));
		}

		Ticket row(String name, String count, String amount) {
			// The count and amount columns are fixed at 6 and 10 wide, and the name column has no
			// width set.
			return element("<row><col>", name, "</col>").element("<col width=\"6\" align=\"right\">", count, "</col>")
					.element("<col width=\"10\" align=\"right\">", amount, "</col></row>");
		}

		Ticket line() {
			xml.append("<line/>");
			return this;
		}

		Ticket label(String feed) {
			// The feed value is written as given; callers pass only fixed words.
			xml.append("<label feed=\"").append(feed).append("\"/>");
			return this;
		}

		Ticket cashbox() {
			xml.append("<cashbox/>");
			return this;
		}

		String toXml() {
			// Every ticket is laid out for a width of 32.
			return "<print width=\"32\">" + xml + "</print>";
		}

		private Ticket element(String open, String text, String close) {
			// & is replaced first so the entities made for < and > are not escaped again; null
			// text becomes empty.
			xml.append(open).append(text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append(close);
			return this;
		}
	}
}
