/*
 * Checks the program's exchanges with the cloud server the test harness runs: local changes
 * uploaded, pushed changes applied, online orders taken in, member requests relayed from a
 * handset, and online payment status. Tests act through RestaurantWorker on the FX thread, through
 * lines typed at the cloud console by console(), or through waiter handsets from waiter(). Each
 * step is polled with waitFor: when the cloud reader's pending list falls back to its earlier
 * size, the program has acknowledged a push, and cloud rows from shop() are then compared with
 * local rows from db(). The shop's onlineMethod is set to 1 for the whole class and restored
 * afterwards.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.ticketsOf;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static info.brilezo.cate.jobs.HandsetJobsTest.FRONT;
import static info.brilezo.cate.jobs.HandsetJobsTest.cloudReader;
import static info.brilezo.cate.jobs.HandsetJobsTest.dish;
import static info.brilezo.cate.jobs.HandsetJobsTest.freeTables;
import static info.brilezo.cate.jobs.HandsetJobsTest.onlineTradeId;
import static info.brilezo.cate.jobs.HandsetJobsTest.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.jobs.HandsetJobsTest.Handset;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.stubs.cloud.CloudServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cloud server's jobs (N1…N5) between the running program and the cloud stand-in, driven the way
 * its console drives it (CloudServer.command) and, for requests a handset starts, from a handset.
 */
class CloudJobsTest {

	/**
	 * Handsets opened by waiter() in the running test; hangUp closes every one, so a failed
	 * assertion still leaves no handset connected for the next test.
	 */
	private final List<Handset> handsets = new ArrayList<>();

	/**
	 * The onlineMethod the shop had before this class ran, kept by program() so back() can write
	 * it back.
	 */
	private static int onlineMethod;

	/** the handset and cloud paths here are those of a tables-first shop */
	@BeforeAll
	static void program() {
		CateTestProgram.login("shouyin", "111111");
		// The value setOnlineMethod answers is the one it replaced, which is what back() restores.
		onlineMethod = TablesJobsTest.setOnlineMethod(1);
	}

	@AfterAll
	static void back() {
		TablesJobsTest.setOnlineMethod(onlineMethod);
	}

	@AfterEach
	void hangUp() {
		// Handsets are closed before the dialogs, so nothing a handset sends can reopen a dialog
		// after closeDialogs has run.
		handsets.forEach(Handset::close);
		// the payment notice a paid online order shows
		CateTestProgram.closeDialogs();
	}

	@Test
	void n1LocalChangesAreUploadedAndAcknowledged() {
		// A table that is free when the test starts, so opening it never collides with an order
		// another test left.
		SubbranchTableData table = freeTables(1).get(0);
		// Opens the table for 4 guests on the FX thread, under the logged-in cashier's work record
		// and user id.
		CateTestProgram.fx(() -> CateAppManager.getInstance().getRestaurantWorker().founding(table, 4, 1, "", false,
				CateSerializableManager.getInstance().getWorkRecordDataId(), CateSerializableManager.getInstance().getUserId()));
		// Read only after founding, which is what gives the table its order id.
		long orderId = table.getOrderId();
		// The local order row's isUpload flag turns 1 once the cloud has taken the upload; the
		// cloud rows are only compared after that.
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId).getIsUpload() == 1);
		assertEquals(table.getId(), shop().find("orderList", orderId).getLongValue("tableId"));
		// The cloud's table row can carry the order id later than the order row arrives, so this
		// is polled rather than asserted.
		waitFor(() -> shop().find("tableList", table.getId()).getLongValue("orderId") == orderId);
		assertEquals(4, shop().find("tableList", table.getId()).getIntValue("peopleCount"));
		// Frees the table again so later tests can find it in freeTables.
		clear(table);
	}

	@Test
	void n2PushedChangesUpdateTheLocalData() {
		// the README's example: dishes are priced from basePrice, on the till and in the cloud's online orders
		change("productList 1002 basePrice 26", "4003 productList 1002");
		// compareTo rather than equals, so a stored 26.00 still matches 26 whatever the scale.
		assertEquals(0, new BigDecimal("26").compareTo(ProductData.getRealPrice(db().getProductTable().findDataById(1002))));
		// Snapshot of unacknowledged pushes; the wait below ends when the program has acknowledged
		// the online order the console pushes.
		int acknowledged = cloudReader().pending.size();
		console("order takeOut - 1002x1");
		waitFor(() -> cloudReader().pending.size() == acknowledged);
		List<JSONObject> online = shop().rows("orderList", o -> "线上顾客".equals(o.getString("nickname")));
		// The last row whose nickname matches is taken as the order the console just made.
		long orderId = online.get(online.size() - 1).getLongValue("id");
		// The online order's product amount is 26, so it was priced from the basePrice pushed just
		// before.
		assertEquals(0, new BigDecimal("26").compareTo(db().getOrderInfoTable().findDataById(orderId).getProductAmount()));
		change("tableList 203 tableName 兰花厅VIP", "4016 tableList 203");
		assertEquals("兰花厅VIP", CateSerializableManager.getInstance().findSubbranchTableData(203).getTableName());
		change("staffAccountList 3 realName 张小服", "4019 staffAccountList 3");
		assertEquals("张小服", db().getStaffAccountTable().findStaffAccountByAccount("fuwu01").getRealName());
		change("deviceList 2 name 后厨打印机", "4012 deviceList 2");
		assertEquals("后厨打印机", db().getPrinterDeviceTable().findDataById(2).getName());
		change("marketDiscountList 1 discount 0.85", "4042 marketDiscountList 1");
		assertEquals(0, new BigDecimal("0.85").compareTo(db().getMarketDiscountTable().findDataById(1).getDiscount()));
		change("subbranchSetting 1 isUseAlipay 0", "4027 subbranchSetting 1");
		assertEquals(0, CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsUseAlipay());

		// Every field changed above is pushed back to its earlier value, because the database and
		// cloud data are shared with the other test classes.
		change("productList 1002 basePrice 28", "4003 productList 1002");
		change("tableList 203 tableName 兰花厅", "4016 tableList 203");
		change("staffAccountList 3 realName 张服务", "4019 staffAccountList 3");
		change("deviceList 2 name 厨房打印机", "4012 deviceList 2");
		change("marketDiscountList 1 discount 0.9", "4042 marketDiscountList 1");
		change("subbranchSetting 1 isUseAlipay 1", "4027 subbranchSetting 1");
	}

	@Test
	void n3OnlineOrdersAppearAndAreAcknowledged() {
		int acknowledged = cloudReader().pending.size();
		// Ids of the orders already on the cloud, so the new takeout can be told apart from the
		// device's own uploads that also arrive.
		List<Long> before = shop().rows("orderList", o -> true).stream().map(o -> o.getLongValue("id")).toList();
		console("order takeOut - 1003x1,1007x2");
		waitFor(() -> cloudReader().pending.size() == acknowledged);
		// the order the console made (the device's uploads of other orders come in too); it waits to be accepted, paid
		OrderInfoData takeout = db().getOrderInfoTable().findDataById(shop().rows("orderList", o -> !before.contains(o.getLongValue("id"))
				&& "人民路 18 号 3 单元 201".equals(o.getString("address"))).get(0).getLongValue("id"));
		// The new takeout order is stored with deliverStatus 1.
		assertEquals(1, takeout.getDeliverStatus());
		assertTrue(takeout.getBookingTime().getTime() > System.currentTimeMillis()); // delivered in 30 minutes
		assertTrue(db().getOrderTradeTable().findDataById(takeout.getTradeId()) != null);
		// 52 is the product amount for one 1003 and two 1007 together.
		assertEquals(0, new BigDecimal("52").compareTo(takeout.getProductAmount()));

		// a customer orders on an opened table by its code: the dishes join the table's order and print
		SubbranchTableData table = freeTables(1).get(0);
		CateTestProgram.fx(() -> CateAppManager.getInstance().getRestaurantWorker().founding(table, 2, 1, "", false,
				CateSerializableManager.getInstance().getWorkRecordDataId(), CateSerializableManager.getInstance().getUserId()));
		// The eat-in order by table code below needs the cloud's table row to carry the open
		// order, so the test waits for it first.
		waitFor(() -> shop().find("tableList", table.getId()).getLongValue("orderId") == table.getOrderId());
		// Count of the front printer's tickets before the order, so printed only looks at tickets
		// made after it.
		int front = ticketsOf(FRONT).length();
		console("order eatIn " + table.getTableCode() + " 1006x1");
		// The table's status turns 3 once the online dishes have joined its order.
		waitFor(() -> table.getStatus() == 3);
		assertEquals("凉拌木耳", table.getOrderInfoData().getOrderDetailDatas().get(0).getProductName());
		assertTrue(printed(FRONT, front, "凉拌木耳").contains(table.getTableName()));
		// The eat-in push has to be acknowledged too before the table is cleared.
		waitFor(() -> cloudReader().pending.size() == acknowledged);
		clear(table);
	}

	@Test
	void n4MemberLookUpsPaymentsAndTopUpsGoThroughTheCloud() {
		Handset waiter = waiter();
		// A member search by phone, first page at 20 rows a page, made as the waiter account.
		JSONObject query = JSON.parseObject("{\"search\":{\"phone\":\"13900003333\"},\"page\":{\"pageNum\":20,\"pageCurrent\":1},\"username\":\"fuwu01\"}");
		waiter.post(3001, query);
		// post sends the request; push(3001) gives the reply to it, whose memberList holds the
		// member found.
		JSONObject found = JSON.parseObject(waiter.push(3001).getData()).getJSONArray("memberList").getJSONObject(0);
		assertEquals("赵强", found.getString("name"));
		// The member's balance on the cloud before the top-up; both balance checks below are
		// relative to it.
		BigDecimal before = shop().find("memberList", 30003).getBigDecimal("remainAmount");

		int front = ticketsOf(FRONT).length();
		JSONObject recharge = JSON.parseObject("{\"memberId\":30003,\"memberRechargeSettingId\":1,\"payType\":\"cash\",\"receiveAmount\":\"100\","
				+ "\"userAccount\":\"fuwu01\",\"username\":\"张服务\"}");
		waiter.post(3002, recharge);
		JSONObject recharged = JSON.parseObject(waiter.push(3002).getData());
		// 100 is received in cash but the balance grows by 110, so recharge setting 1 adds 10 on
		// top of what was paid.
		assertEquals(0, before.add(new BigDecimal("110")).compareTo(recharged.getJSONObject("memberInfoData").getBigDecimal("remainAmount")));
		// The local trade records only the 100 actually received as income.
		assertEquals(0, new BigDecimal("100").compareTo(db().getOrderTradeTable().findDataById(recharged.getJSONObject("tradeData").getLongValue("id"))
				.getIncomeAmount()));
		assertTrue(printed(FRONT, front, "会员充值").contains("充值金额：100.00"));

		// the member pays a table from the wallet
		SubbranchTableData table = freeTables(1).get(0);
		// Request 1010 answers the handset's work record, whose id the table requests need.
		long workRecordId = waiter.send(1010, null).getLongValue("id");
		assertTrue(waiter.send(2101, HandsetJobsTest.openTable(table, 1, workRecordId)).getBooleanValue("opened"));
		assertTrue(waiter.send(2102, HandsetJobsTest.order(table, dish(1005, 1))).getBooleanValue("ordered"));
		JSONObject pay = new JSONObject();
		pay.put("orderInfoData", JSON.toJSON(table.getOrderInfoData()));
		pay.put("payType", "member_wallet");
		pay.put("memberId", 30003);
		pay.put("account", "fuwu01");
		pay.put("allAmount", "12");
		pay.put("shouldAmount", "12");
		pay.put("workRecordId", workRecordId);
		waiter.post(2150, pay);
		assertTrue(JSON.parseObject(waiter.push(2150).getData()).getBooleanValue("success"));
		// before + 110 − 12 = before + 98: the top-up, less the 12 the wallet paid for the table.
		assertEquals(0, before.add(new BigDecimal("98")).compareTo(shop().find("memberList", 30003).getBigDecimal("remainAmount")));
		// The table goes back to status 1 once the wallet payment has checked it out.
		waitFor(() -> table.getStatus() == 1);
	}

	@Test
	void n5OnlinePaymentStatusAndPayRecords() {
		Handset waiter = waiter();
		long workRecordId = waiter.send(1010, null).getLongValue("id");
		SubbranchTableData table = freeTables(1).get(0);
		assertTrue(waiter.send(2101, HandsetJobsTest.openTable(table, 2, workRecordId)).getBooleanValue("opened"));
		assertTrue(waiter.send(2102, HandsetJobsTest.order(table, dish(1006, 1))).getBooleanValue("ordered"));
		long orderId = table.getOrderId();
		JSONObject wx = new JSONObject();
		wx.put("orderInfoData", JSON.toJSON(table.getOrderInfoData()));
		wx.put("payType", "wx");
		// The payment code a customer would show, sent with the wx pay type.
		wx.put("code", "134567890123456789");
		wx.put("account", "fuwu01");
		wx.put("allAmount", "16");
		wx.put("shouldAmount", "16");
		wx.put("workRecordId", workRecordId);
		waiter.post(2150, wx);
		// The program creates the online trade before the cloud confirms it; onlineTradeId stays 0
		// until then.
		waitFor(() -> onlineTradeId(orderId) != 0);
		long tradeId = onlineTradeId(orderId);

		JSONObject status = new JSONObject();
		status.put("tradeId", tradeId);
		status.put("username", "fuwu01");
		waiter.post(2163, status);
		assertEquals("未支付", JSON.parseObject(waiter.push(2163).getData()).getString("tradeStatusZh"));
		// The order is not linked to the trade while the cloud still reports it unpaid.
		assertEquals(0, db().getOrderInfoTable().findDataById(orderId).getTradeId(), "unpaid until the cloud says so");

		// Marks the trade paid on the cloud, which is what lets the pending 2150 request answer.
		console("paid " + tradeId);
		assertTrue(JSON.parseObject(waiter.push(2150).getData()).getBooleanValue("success"));
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId).getTradeId() == tradeId);
		// The stored trade lists wx as its only pay type.
		assertEquals("wx", db().getOrderTradeTable().findDataById(tradeId).getPayTypeList());
		waitFor(() -> table.getStatus() == 1);

		JSONObject records = new JSONObject();
		records.put("orderId", orderId);
		records.put("username", "fuwu01");
		waiter.post(2162, records);
		// The first pay record of the order is the wx payment just confirmed.
		JSONObject record = JSON.parseObject(waiter.push(2162).getData()).getJSONArray("recordList").getJSONObject(0);
		assertEquals(tradeId, record.getLongValue("tradeId"));
		assertEquals("支付成功", record.getString("tipsStr"));
	}

	// ------------------------------------------------------------------ helpers

	private Handset waiter() {
		// Kept in handsets before logging in, so hangUp closes it even when the login assertion
		// fails.
		Handset handset = new Handset();
		handsets.add(handset);
		JSONObject reply = handset.send(1009, HandsetJobsTest.login("fuwu01", "222222"));
		// On a failed login the reply's message becomes the assertion message.
		assertTrue(reply.getBooleanValue("logined"), reply.getString("message"));
		return handset;
	}

	/** a line typed on the cloud stand-in's console */
	static void console(String line) {
		// Runs the line against the cloud's shop data, its reader and the program's cloud
		// connection, as the console would.
		CloudServer.command(line, shop(), cloudReader(), CateTestProgram.cloud());
	}

	/** changes a row on the cloud, pushes it and waits until the program acknowledged the push */
	private static void change(String set, String sync) {
		// Snapshot taken before the set, so the wait ends only when this push has been
		// acknowledged.
		int acknowledged = cloudReader().pending.size();
		console("set " + set);
		// set only changes the cloud row; the sync line is what pushes it to the program, so it
		// must come second.
		console("sync " + sync);
		waitFor(() -> cloudReader().pending.size() == acknowledged);
	}

	private static void clear(SubbranchTableData table) {
		// Cleared on the FX thread, like founding.
		CateTestProgram.fx(() -> CateAppManager.getInstance().getRestaurantWorker().clearTable(table, false, true));
	}
}
