/*
 * Drives the program's handset server end to end. Each test opens one or more Handset socket
 * clients on the server's port, logs in as a waiter and sends JSON actions. It then checks the
 * replies, the rows in db(), the in-memory tables held by CateSerializableManager and the text the
 * two printers received. Handset collects every incoming message in one queue. send and list wait
 * for the reply that carries the request's uuid, while push picks out messages the program sent
 * unasked, keeping any that arrived while the test waited for something else. The static builders
 * make the request bodies, openWithDishes and clear set up and tear down tables, handsets are
 * closed after every test, and the shop's online method is set for the class and restored at the
 * end.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.ticketsOf;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.ChatIsReceive;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Waiters' handsets (A1…A11): a real socket client on the program's handset port, logged in as the
 * waiter, sends each job's actions to the program started by CateTestProgram (cashier shouyin on duty).
 */
class HandsetJobsTest {

	/**
	 * FRONT and KITCHEN name the two printers whose output ticketsOf returns; tests read only the
	 * text added after a length taken just before the action.
	 */
	static final String FRONT = "192.168.1.201";
	static final String KITCHEN = "192.168.1.202";

	/**
	 * Every handset the current test opened, so hangUp can stop them all; a waiter login left open
	 * would make the next test's plain login be refused, as a1 shows for a second handset.
	 */
	private final List<Handset> handsets = new ArrayList<>();

	/**
	 * The online method in force before the class ran, as returned by setOnlineMethod, and put
	 * back in back().
	 */
	private static int onlineMethod;

	/** the handset and cloud paths here are those of a tables-first shop */
	@BeforeAll
	static void program() {
		// Logs the cashier in on the program itself, so the program has the work record and user
		// id that the handset actions and a11 rely on.
		CateTestProgram.login("shouyin", "111111");
		onlineMethod = TablesJobsTest.setOnlineMethod(1);
	}

	@AfterAll
	static void back() {
		TablesJobsTest.setOnlineMethod(onlineMethod);
	}

	@AfterEach
	void hangUp() {
		// Stops each client so the server drops the waiter's login before the next test.
		handsets.forEach(Handset::close);
	}

	@Test
	void a1LoginLogoutCardForceKitchenAndTvLogin() {
		Handset first = handset();
		// Action 3 is the plain login; a wrong password gives logined false and the message
		// checked below.
		JSONObject refused = first.send(3, login("fuwu01", "000000"));
		assertFalse(refused.getBooleanValue("logined"));
		assertEquals("登陆失败！输入密码错误！", refused.getString("message"));
		// sendNoReply waits only one second, so null here means the server gave a handset that is
		// not logged in no answer to the floor request.
		assertNull(first.sendNoReply(2002, null), "floors need a logged-in handset");
		assertTrue(first.send(3, login("fuwu01", "222222")).getBooleanValue("logined"));

		// the same account on a second handset is refused until it forces the login; the first is sent off
		Handset second = handset();
		assertFalse(second.send(3, login("fuwu01", "222222")).getBooleanValue("logined"));
		// 1009 forces the login; the server then pushes action 4 with logined false to the first
		// handset, which gets no answers from then on.
		assertTrue(second.send(1009, login("fuwu01", "222222")).getBooleanValue("logined"));
		assertFalse(JSON.parseObject(first.push(4).getData()).getBooleanValue("logined"));
		assertNull(first.sendNoReply(2002, null));
		assertFalse(second.list(2002, null).isEmpty());

		JSONObject logout = new JSONObject();
		logout.put("username", "fuwu01");
		// Action 4 logs out, after which this handset is unanswered too.
		assertFalse(second.send(4, logout).getBooleanValue("logined"));
		assertNull(second.sendNoReply(2002, null));

		JSONObject card = new JSONObject();
		card.put("card", db().getStaffAccountTable().findStaffAccountByAccount("fuwu01").getCard());
		// Login by the card number stored for the account; the server then registers the worker
		// under the account name, which findWorkerByUniqueKey confirms.
		assertEquals("fuwu01", second.send(9, card).getString("username"));
		assertNotNull(server().findWorkerByUniqueKey("fuwu01"));

		Handset kitchen = handset();
		JSONObject kitchenLogin = new JSONObject();
		kitchenLogin.put("username", "kitchen_tv");
		// 1008 logs in a kitchen display, which may then ask 2019 for open orders keyed by order
		// id; action 5 logs in the TV device below.
		kitchen.send(1008, kitchenLogin);
		assertNotNull(kitchen.send(2019, null).getJSONObject("orderInfoDataHashMap"));
		Handset tv = handset();
		kitchenLogin.put("username", "tv_01");
		tv.send(5, kitchenLogin);
		assertFalse(tv.list(2002, null).isEmpty());
	}

	@Test
	void a2MasterDataDownloads() {
		Handset waiter = waiter();
		// Each list is checked against the size of the matching table in db(), so changing the
		// test data does not break these counts.
		assertEquals(db().getSubbranchFloorTable().getAllDataButRecheckFloor().size(), waiter.list(2002, null).size());
		JSONArray tables = waiter.send(2003, null).getJSONArray("subbranchTableDataArrayList");
		assertTrue(tables.stream().anyMatch(t -> "大厅01".equals(((JSONObject) t).getString("tableName"))));
		JSONArray products = waiter.list(2005, null);
		assertEquals(db().getProductTable().getAllDataListNotDelete().size(), products.size());
		assertTrue(products.stream().anyMatch(p -> "宫保鸡丁".equals(((JSONObject) p).getString("name"))));
		assertEquals(db().getProductCategoryTable().getAllDataListNotDelete().size(), waiter.list(2006, null).size());
		assertEquals(db().getProductMethodTable().getAllDataListNotDelete().size(), waiter.list(2004, null).size());
		assertEquals(db().getPayModelTable().getAllDataListNotDelete().size(), waiter.list(2016, null).size());
		assertTrue(waiter.list(2034, null).stream().anyMatch(p -> KITCHEN.equals(((JSONObject) p).getString("ip"))));
		assertTrue(waiter.list(1002, null).contains("fuwu01"));
		assertEquals("好味小馆（人民路店）", waiter.send(1001, null).getString("businessName"));
		assertEquals(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod(),
				waiter.send(1003, null).getIntValue("onlineMethod"));
		assertTrue(waiter.send(2021, null).getBooleanValue("success"));
		// 1010 answers with the work record the program is on, the one opened by the cashier's
		// login.
		assertEquals(CateSerializableManager.getInstance().getWorkRecordDataId(), waiter.send(1010, null).getLongValue("id"));
	}

	@Test
	void a3OpenOrderChangeShareCombineSplitClearMarkRemind() {
		Handset waiter = waiter();
		// Fetched once so the open and share requests name the cashier's work record.
		long workRecordId = waiter.send(1010, null).getLongValue("id");
		List<SubbranchTableData> free = freeTables(3);
		SubbranchTableData first = free.get(0), second = free.get(1), third = free.get(2);
		JSONObject opened = waiter.send(2101, openTable(first, 3, workRecordId));
		assertTrue(opened.getBooleanValue("opened"), opened.getString("message"));
		// The server updates the same SubbranchTableData objects that freeTables returned, so
		// status is read straight from them: 1 free, 2 opened, 3 once dishes are ordered.
		assertEquals(2, first.getStatus());
		assertFalse(waiter.send(2101, openTable(first, 3, workRecordId)).getBooleanValue("opened"), "an open table is not opened twice");

		// Printer lengths taken before ordering; printed reads only what comes after them.
		int front = ticketsOf(FRONT).length(), kitchen = ticketsOf(KITCHEN).length();
		JSONObject ordered = waiter.send(2102, order(first, dish(1001, 2), dish(1007, 3)));
		assertTrue(ordered.getBooleanValue("ordered"), ordered.getString("message"));
		assertEquals(3, first.getStatus());
		// 70 is 64 for two of product 1001, the price the ticket line shows, plus 6 for three of
		// 1007; the total line counts 2 + 3 = 5 portions.
		assertEquals(0, new BigDecimal("70").compareTo(first.getOrderInfoData().getProductAmount()));
		String total = printed(FRONT, front, "总单");
		assertTrue(total.contains(first.getTableName()) && total.matches("(?s).*宫保鸡丁\\s+x2\\s+64\\.00.*") && total.contains("合计：5份  70.00"), total);
		// The kitchen gets a split ticket for each dish, here the rice line with x3.
		assertTrue(printed(KITCHEN, kitchen, "米饭").matches("(?s).*分单.*米饭\\s+x3.*"));

		// mark a dish served, remind the kitchen
		OrderDetailData rice = detail(first, 1007);
		JSONObject mark = new JSONObject();
		// The whole placed line goes back with deliverCount at its full count of 3; the mark is
		// posted without a reply, so the test polls the stored row.
		JSONObject served = (JSONObject) JSON.toJSON(rice);
		served.put("deliverCount", 3);
		mark.put("orderDetailDatas", List.of(served));
		waiter.post(2130, mark);
		waitFor(() -> db().getOrderDetailTable().findDataById(rice.getId()).getDeliverCount() == 3);
		JSONObject remind = new JSONObject();
		remind.put("orderInfoData", JSON.toJSON(first.getOrderInfoData()));
		remind.put("notifyDataArrayList", List.of(JSON.parseObject("{\"content\":\"宫保鸡丁请快些\"}")));
		front = ticketsOf(FRONT).length();
		assertTrue(waiter.send(2109, remind).getBooleanValue("success"));
		assertTrue(printed(FRONT, front, "催菜单").contains("宫保鸡丁请快些"));

		// change to the second table
		long orderId = first.getOrderId();
		front = ticketsOf(FRONT).length();
		// tableOperation action 1 moves the order: the first table returns to status 1 and the
		// second now carries the same order id.
		assertTrue(waiter.send(2134, tableOperation(1, first, second)).getBooleanValue("success"));
		assertEquals(1, first.getStatus());
		assertEquals(orderId, second.getOrderId());
		assertTrue(printed(FRONT, front, "转台单").contains("新桌台：" + second.getTableName()));

		// combine the third table with the second and split them again, then share the second
		assertTrue(waiter.send(2101, openTable(third, 2, workRecordId)).getBooleanValue("opened"));
		// Action 2 combines the third table into the second, recorded as its combineId; action 3
		// with no current table splits it again, resetting combineId to 0; action 4 shares the
		// second into shareCount tables.
		assertTrue(waiter.send(2134, tableOperation(2, second, third)).getBooleanValue("success"));
		assertEquals(second.getId(), third.getCombineId());
		assertTrue(waiter.send(2134, tableOperation(3, null, third)).getBooleanValue("success"));
		assertEquals(0, third.getCombineId());
		JSONObject share = tableOperation(4, second);
		share.put("shareCount", 2);
		share.put("workRecordId", workRecordId);
		assertTrue(waiter.send(2134, share).getBooleanValue("success"));
		// Index 1 is the share the server made, opened with the 2 people given as shareCount.
		SubbranchTableData shared = second.getShareTableDataList().get(1);
		assertEquals(2, shared.getStatus());
		assertEquals(2, shared.getPeopleCount());

		// clear: the table with dishes prints them as cancelled
		front = ticketsOf(FRONT).length();
		JSONObject clear = new JSONObject();
		clear.put("tableData", table(second));
		clear.put("clearReason", "客人离开");
		// 2116 clears the second table and prints its two chicken as cancelled; the third table
		// and the share are then cleared with 2138, and the share disappears from the table map.
		waiter.post(2116, clear);
		waitFor(() -> second.getStatus() == 1);
		assertTrue(printed(FRONT, front, "退菜单").matches("(?s).*宫保鸡丁\\s+x2.*"));
		for (SubbranchTableData table : List.of(third, shared)) {
			clear.put("tableData", table(table));
			waiter.post(2138, clear);
		}
		waitFor(() -> third.getStatus() == 1 && !CateSerializableManager.getInstance().getSubbranchTableDataMap().containsKey(shared.getId()));
	}

	@Test
	void a4FastFoodTakeoutAndTakeSelfOrders() {
		Handset waiter = waiter();
		int front = ticketsOf(FRONT).length(), kitchen = ticketsOf(KITCHEN).length();
		JSONObject fast = new JSONObject();
		// A fast-food order names no table; the reply's tableData carries the new order, whose id
		// is looked up in db().
		fast.put("orderDetailDataList", List.of(dish(1008, 1), dish(1005, 2)));
		JSONObject ordered = waiter.send(2118, fast);
		assertTrue(ordered.getBooleanValue("ordered"), ordered.getString("message"));
		OrderInfoData fastOrder = db().getOrderInfoTable().findDataById(ordered.getJSONObject("tableData").getJSONObject("orderInfoData").getLongValue("id"));
		assertEquals(3, fastOrder.getProductCount());
		// 46 for one 1008 and two 1005, 3 portions in all.
		assertEquals(0, new BigDecimal("46").compareTo(fastOrder.getProductAmount()));
		assertTrue(printed(FRONT, front, "扬州炒饭").contains("合计：3份  46.00"));

		JSONObject takeout = new JSONObject();
		JSONObject customer = JSON.parseObject("{\"moduleKey\":\"takeOut\",\"nickname\":\"王先生\",\"telephone\":\"13800001234\","
				+ "\"address\":\"人民路 18 号\",\"freight\":5}");
		// moduleKey selects a takeout order; the payable amount of 37 is one 1001 at 32 plus the
		// freight of 5.
		takeout.put("orderInfoData", customer);
		takeout.put("orderDetailDataList", List.of(dish(1001, 1)));
		front = ticketsOf(FRONT).length();
		JSONObject trade = waiter.send(2110, takeout).getJSONObject("orderTrade");
		assertEquals(0, new BigDecimal("37").compareTo(trade.getBigDecimal("payableAmount")));
		String ticket = printed(FRONT, front, "外卖单");
		assertTrue(ticket.contains("地址：人民路 18 号") && ticket.contains("应付金额：37.00") && ticket.contains("宫保鸡丁"), ticket);

		JSONObject takeSelf = new JSONObject();
		takeSelf.put("orderInfoData", JSON.parseObject("{\"moduleKey\":\"selfTake\",\"nickname\":\"李女士\",\"telephone\":\"13800005678\"}"));
		takeSelf.put("orderDetailDataList", List.of(dish(1002, 1)));
		// 21003 places the take-self order and the kitchen prints its split ticket.
		JSONObject taken = waiter.send(21003, takeSelf);
		assertTrue(taken.getBooleanValue("ordered"));
		assertEquals(1, taken.getJSONArray("orderDetailDataList").size());
		assertTrue(printed(KITCHEN, kitchen, "鱼香肉丝").contains("分单"));
	}

	@Test
	void a5CouponDiscountGiftReturnHoldAndPriceOnPlacedDishes() {
		Handset waiter = waiter();
		SubbranchTableData table = openWithDishes(waiter, dish(1001, 2), dish(1004, 1), dish(1009, 1));
		OrderDetailData chicken = detail(table, 1001), tofu = detail(table, 1004), drink = detail(table, 1009);

		// A coupon of 5 on two chicken gives 64 − 10 = 54, so it is taken off each portion.
		assertTrue(waiter.send(2103, operation(table, line(chicken, "baseCoupon", 5))).getBooleanValue("success"));
		assertEquals(0, new BigDecimal("54").compareTo(chicken.getTrueAmount()));
		// The tofu costs 18, since 18 × 0.8 = 14.4; setting its price to 20 with 2165 keeps the
		// discount, giving 20 × 0.8 = 16.
		assertTrue(waiter.send(2104, operation(table, line(tofu, "baseDiscount", new BigDecimal("0.8")))).getBooleanValue("success"));
		assertEquals(0, new BigDecimal("14.4").compareTo(tofu.getTrueAmount()));
		assertTrue(waiter.send(2165, operation(table, line(tofu, "basePrice", 20))).getBooleanValue("success"));
		assertEquals(0, new BigDecimal("16").compareTo(tofu.getTrueAmount()));
		// Status 0 sent with 2106 hangs the line up, stored as ORDER_DETAIL_STATUS_HANG_UP.
		assertTrue(waiter.send(2106, operation(table, line(tofu, "status", 0))).getBooleanValue("success"));
		assertEquals(info.brilezo.cate.model.ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP,
				db().getOrderDetailTable().findDataById(tofu.getId()).getStatus());
		// Giving away the one drink brings its true amount to zero.
		assertTrue(waiter.send(2105, operation(table, line(drink, "giveCount", 1))).getBooleanValue("success"));
		assertEquals(0, drink.getTrueAmount().signum());

		int front = ticketsOf(FRONT).length();
		JSONObject back = operation(table, line(chicken, "applyCancelCount", 1));
		// Returning one chicken prints it at 27.00, which is 32 less the 5 coupon, and leaves a
		// count of 1; the order's net is then 27 for the chicken plus 16 for the tofu, with the
		// drink free: 43.
		assertTrue(waiter.send(2123, back).getBooleanValue("success"));
		assertTrue(printed(FRONT, front, "退菜单").matches("(?s).*宫保鸡丁\\s+x1\\s+27\\.00.*"));
		assertEquals(1, chicken.getCount());
		OrderInfoData order = db().getOrderInfoTable().findDataById(table.getOrderId());
		assertEquals(0, new BigDecimal("43").compareTo(order.getProductAmount().subtract(order.getProductCouponAmount())
				.subtract(order.getProductDiscountAmount())));
		// Only one chicken remains, so a request to return 2 is refused.
		assertFalse(waiter.send(2123, operation(table, line(chicken, "applyCancelCount", 2))).getBooleanValue("success"),
				"no more returned than is left");
		clear(table);
	}

	@Test
	void a6CashCardCreditAndRecheckoutFromAHandset() {
		Handset waiter = waiter();
		long workRecordId = waiter.send(1010, null).getLongValue("id");
		SubbranchTableData table = openWithDishes(waiter, dish(1001, 2), dish(1007, 2));
		int front = ticketsOf(FRONT).length();
		// 68 is two 1001 at 32 plus two 1007 at 2; paid 100 in cash with 32 change.
		JSONObject cash = checkout(table, "68", "cash", "100", workRecordId);
		cash.put("changeAmount", 32);
		JSONObject paid = waiter.send(2117, cash);
		assertTrue(paid.getBooleanValue("success"), paid.getString("message"));
		String receipt = printed(FRONT, front, "结账单");
		assertTrue(receipt.contains("应收金额：68.00") && receipt.contains("实收金额：100.00") && receipt.contains("找零：32.00"), receipt);
		OrderTradeData trade = db().getOrderTradeTable().findDataById(paid.getJSONObject("orderTradeData").getLongValue("id"));
		assertEquals(0, new BigDecimal("68").compareTo(trade.getPayableAmount()));
		waitFor(() -> table.getStatus() == 1);
		// The same checkout sent again fails once the table is free.
		assertFalse(waiter.send(2117, cash).getBooleanValue("success"), "a table is not paid twice");

		// re-checkout puts the order back on a table in the re-checkout area
		JSONObject again = new JSONObject();
		again.put("orderTradeData", JSON.toJSON(trade));
		// 24011 reopens a paid trade. The trade gets TRADE_STATUS_AGAINST_CHECKOUT and its order
		// moves to a table on the re-checkout floor, found through the order's tableId.
		assertTrue(waiter.send(24011, again).getBooleanValue("succeed"));
		assertEquals(info.brilezo.cate.model.ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT,
				db().getOrderTradeTable().findDataById(trade.getId()).getTradeStatus());
		long orderId = db().getOrderInfoTable().findDataListByTradeId(trade.getId()).get(0).getId();
		SubbranchTableData recheck = CateSerializableManager.getInstance().findSubbranchTableData(
				db().getOrderInfoTable().findDataById(orderId).getTableId());
		assertEquals(CateSerializableManager.getInstance().getRecheckoutFloorId(), recheck.getFloorId());
		JSONObject paidAgain = waiter.send(2117, checkout(recheck, "68", "cash", "68", workRecordId));
		assertTrue(paidAgain.getBooleanValue("success"), paidAgain.getString("message"));
		// Paying again makes a new trade whose oldTradeId points at the first one.
		assertEquals(trade.getId(), db().getOrderTradeTable().findDataById(paidAgain.getJSONObject("orderTradeData").getLongValue("id")).getOldTradeId());
		assertTrue(db().getOrderInfoTable().findDataByFastFoodRecheckout().isEmpty());

		// charge to a debtor
		SubbranchTableData second = openWithDishes(waiter, dish(1003, 1));
		// The first debtor: the amount it owes must grow by 48, the price of one 1003.
		info.brilezo.cate.model.table.CreditUserData debtor = db().getCreditUserTable().getAllDataListNotDelete().get(0);
		BigDecimal owed = debtor.getCreditPayAmount();
		JSONObject credit = checkout(second, "48", "credit", "48", workRecordId);
		credit.put("creditUrderId", debtor.getId());
		assertTrue(waiter.send(2117, credit).getBooleanValue("success"));
		assertEquals(0, owed.add(new BigDecimal("48")).compareTo(db().getCreditUserTable().findDataById(debtor.getId()).getCreditPayAmount()));

		// paid by card on the handset's own card reader: the card record gets the trade's numbers
		SubbranchTableData third = openWithDishes(waiter, dish(1006, 1));
		JSONObject card = checkout(third, "16", "union", "16", workRecordId);
		// The id comes from the clock so each run makes a new card record; that record is found
		// afterwards by using the trade id as its trade number.
		card.put("unionRecordData", JSON.parseObject("{\"id\":" + System.currentTimeMillis() + ",\"amount\":16,\"payType\":\"union\",\"isPay\":1}"));
		JSONObject cardPaid = waiter.send(2117, card);
		assertTrue(cardPaid.getBooleanValue("success"));
		long cardTrade = cardPaid.getJSONObject("orderTradeData").getLongValue("id");
		assertEquals(0, new BigDecimal("16").compareTo(db().getUnionRecordTable().findLastDataByTradeNumber(String.valueOf(cardTrade)).getAmount()));
	}

	@Test
	void a6CombinedCheckoutFreesBothTables() {
		Handset waiter = waiter();
		long workRecordId = waiter.send(1010, null).getLongValue("id");
		SubbranchTableData first = openWithDishes(waiter, dish(1006, 1)), second = openWithDishes(waiter, dish(1007, 1));
		long firstOrder = first.getOrderId(), secondOrder = second.getOrderId();
		JSONObject both = checkout(first, "18", "cash", "18", workRecordId);
		// Listing both orders in one checkout pays them under one trade, 16 + 2 = 18, and both
		// tables return to status 1.
		both.put("orderInfoDatas", List.of(JSON.toJSON(db().getOrderInfoTable().findDataById(firstOrder)),
				JSON.toJSON(db().getOrderInfoTable().findDataById(secondOrder))));
		JSONObject paid = waiter.send(2117, both);
		assertTrue(paid.getBooleanValue("success"), paid.getString("message"));
		long tradeId = paid.getJSONObject("orderTradeData").getLongValue("id");
		waitFor(() -> first.getStatus() == 1 && second.getStatus() == 1);
		assertEquals(tradeId, db().getOrderInfoTable().findDataById(firstOrder).getTradeId());
		assertEquals(tradeId, db().getOrderInfoTable().findDataById(secondOrder).getTradeId());
		// The second table was paid with the first, so its own checkout is refused.
		assertFalse(waiter.send(2117, checkout(second, "2", "cash", "2", workRecordId)).getBooleanValue("success"), "already paid");
	}

	@Test
	void a6ReCheckoutFromAHandsetGoesToTheReCheckoutArea() {
		Handset waiter = waiter();
		long workRecordId = waiter.send(1010, null).getLongValue("id");
		SubbranchTableData table = openWithDishes(waiter, dish(1006, 1));
		long orderId = table.getOrderId();
		assertTrue(waiter.send(2117, checkout(table, "16", "cash", "16", workRecordId)).getBooleanValue("success"));
		JSONObject reopen = new JSONObject();
		reopen.put("orderId", orderId);
		// 2154 reopens a paid order by its id, again onto a table on the re-checkout floor.
		assertTrue(waiter.send(2154, reopen).getBooleanValue("success"));
		SubbranchTableData recheck = CateSerializableManager.getInstance().findSubbranchTableData(
				db().getOrderInfoTable().findDataById(orderId).getTableId());
		assertEquals(CateSerializableManager.getInstance().getRecheckoutFloorId(), recheck.getFloorId());
		JSONObject paidAgain = waiter.send(2117, checkout(recheck, "16", "cash", "16", workRecordId));
		assertTrue(paidAgain.getBooleanValue("success"), paidAgain.getString("message"));
	}

	@Test
	void a6MemberPayKeepsTheTablesDishes() {
		Handset waiter = waiter();
		SubbranchTableData table = openWithDishes(waiter, dish(1006, 1), dish(1007, 1));
		JSONObject pay = new JSONObject();
		// The payment is posted, and the cloud's answer comes back as a push with the same action
		// 3011.
		pay.put("actionMemberPay", JSON.parseObject("{\"moduleKey\":\"eatIn\",\"memberId\":1,\"payAmount\":\"18\",\"userAccount\":\"fuwu01\"}"));
		pay.put("checkoutData", JSON.parseObject("{\"orderInfoDatas\":[{\"id\":" + table.getOrderId() + ",\"tableId\":" + table.getId() + "}]}"));
		waiter.post(3011, pay);
		// no such member: the cloud refuses and the table keeps its order as it was
		assertFalse(JSON.parseObject(waiter.push(3011).getData()).getBooleanValue("succeed"));
		// Both placed lines are still on the order after the refusal.
		assertEquals(2, table.getOrderInfoData().getOrderDetailDatas().size());
		clear(table);
	}

	@Test
	void a9StartDutyOnACashBox() {
		Handset waiter = waiter();
		JSONObject duty = new JSONObject();
		// Takes the first cash box from 1004 with a float of 100; the new work record must belong
		// to the waiter's staff account.
		duty.put("subbranchCashboxData", waiter.list(1004, null).getJSONObject(0));
		duty.put("backAmount", "100");
		JSONObject started = waiter.send(2126, duty);
		assertTrue(started.getBooleanValue("success"), started.getString("message"));
		assertEquals(db().getStaffAccountTable().findStaffAccountByAccount("fuwu01").getId(),
				db().getWorkRecordTable().findDataById(started.getJSONObject("workRecordData").getLongValue("id")).getUserId());
	}

	@Test
	void a7QueueFromAHandset() {
		Handset waiter = waiter();
		int front = ticketsOf(FRONT).length();
		JSONObject take = new JSONObject();
		take.put("curTableType", "中桌(3-4人)");
		take.put("phone", "13911112222");
		take.put("count", 3);
		take.put("print", true);
		// Takes a queue number for a mid-size table; its prefix B and code are printed on the
		// queue ticket together with the people count and phone.
		JSONObject number = waiter.send(2139, take).getJSONObject("queueOrderData");
		String code = number.getString("codePrefix") + number.getString("code");
		assertEquals("B", number.getString("codePrefix"));
		String ticket = printed(FRONT, front, "排队单");
		assertTrue(ticket.contains(code) && ticket.contains("人数：3") && ticket.contains("电话：13911112222"), ticket);
		assertTrue(waiter.send(2029, new JSONObject()).getJSONArray("queueOrderDataArrayList").stream()
				.anyMatch(q -> ((JSONObject) q).getLongValue("id") == number.getLongValue("id")));

		JSONObject call = new JSONObject();
		call.put("queueOrderData", number);
		// Actions 1 and 2 each succeed and leave status 2; action 3 leaves status 4, and its reply
		// is not checked.
		call.put("action", 1);
		assertTrue(waiter.send(2140, call).getBooleanValue("success"));
		call.put("action", 2);
		assertTrue(waiter.send(2140, call).getBooleanValue("success"));
		assertEquals(2, db().getQueueOrderTable().findDataById(number.getLongValue("id")).getStatus());
		call.put("action", 3);
		waiter.send(2140, call);
		assertEquals(4, db().getQueueOrderTable().findDataById(number.getLongValue("id")).getStatus());
	}

	@Test
	void a8MemberLookUpsAreRelayedToTheCloud() {
		Handset waiter = waiter();
		JSONObject search = new JSONObject();
		search.put("phone", "13900001111");
		// Member lookups are posted, and the cloud's answer returns as a push with the same
		// action, so it is matched by action, not by uuid.
		waiter.post(2153, search);
		JSONObject found = JSON.parseObject(waiter.push(2153).getData());
		assertEquals("陈小明", found.getJSONObject("memberInfoData").getString("name"));
		assertEquals("金卡会员", found.getJSONObject("memberLevelData").getString("levelName"));

		JSONObject barcode = new JSONObject();
		barcode.put("barcode", "286500030002");
		barcode.put("username", "fuwu01");
		waiter.post(2175, barcode);
		assertEquals("刘芳", JSON.parseObject(waiter.push(2175).getData()).getJSONObject("memberData").getString("name"));
	}

	@Test
	void a9ShiftAndManagementActions() {
		Handset waiter = waiter();
		JSONObject password = new JSONObject();
		password.put("username", "fuwu01");
		// Passwords travel hashed as login hashes them; a wrong original is refused, then the
		// password is changed to 333333 and back to 222222 so later tests can still log in.
		password.put("originalPassword", login("fuwu01", "000000").getString("password"));
		password.put("newPassword", login("fuwu01", "333333").getString("password"));
		assertFalse(waiter.send(2111, password).getBooleanValue("success"));
		password.put("originalPassword", login("fuwu01", "222222").getString("password"));
		assertTrue(waiter.send(2111, password).getBooleanValue("success"));
		assertEquals(login("fuwu01", "333333").getString("password"), db().getStaffAccountTable().findStaffAccountByAccount("fuwu01").getPwd());
		password.put("originalPassword", password.getString("newPassword"));
		password.put("newPassword", login("fuwu01", "222222").getString("password"));
		assertTrue(waiter.send(2111, password).getBooleanValue("success"));

		JSONObject permission = new JSONObject();
		permission.put("username", "dianzhang");
		permission.put("password", login("dianzhang", "123456").getString("password"));
		permission.put("authority", "eat_product_gift");
		// 2135 asks whether an account holds an authority; the manager holds it, the waiter does
		// not.
		assertTrue(waiter.send(2135, permission).getBooleanValue("success"));
		permission.put("username", "fuwu01");
		permission.put("password", login("fuwu01", "222222").getString("password"));
		assertFalse(waiter.send(2135, permission).getBooleanValue("success"), "a waiter may not give dishes away");

		// sell out a dish and put it back
		JSONObject soldOut = new JSONObject();
		soldOut.put("productDataArrayList", List.of(JSON.parseObject("{\"id\":1010}")));
		// 2112 with status 2 sells out product 1010, and 2133 with the same body puts it back to
		// status 1.
		soldOut.put("status", 2);
		waiter.post(2112, soldOut);
		waitFor(() -> db().getProductTable().findDataById(1010).getStatus() == 2);
		waiter.post(2133, soldOut);
		waitFor(() -> db().getProductTable().findDataById(1010).getStatus() == 1);

		int front = ticketsOf(FRONT).length();
		// 2129 makes the front printer print; only its output growing is checked.
		waiter.post(2129, null);
		waitFor(() -> ticketsOf(FRONT).length() > front);
	}

	@Test
	void a10KitchenDisplayAndChat() {
		Handset waiter = waiter();
		SubbranchTableData table = openWithDishes(waiter, dish(1002, 1));
		Handset kitchen = handset();
		JSONObject kitchenLogin = new JSONObject();
		kitchenLogin.put("username", "kitchen_tv");
		kitchen.send(1008, kitchenLogin);
		JSONObject orders = kitchen.send(2019, null);
		assertTrue(orders.getJSONObject("orderInfoDataHashMap").containsKey(String.valueOf(table.getOrderId())));

		OrderDetailData fish = detail(table, 1002);
		// The kitchen marks the fish line as cooking, stored as isCooking 1.
		assertTrue(kitchen.send(2181, operation(table, line(fish, "isCooking", 1))).getBooleanValue("success"));
		assertEquals(1, db().getOrderDetailTable().findDataById(fish.getId()).getIsCooking());

		// who serves the kitchen's dishes goes to every device
		JSONObject presenter = JSON.parseObject("{\"account\":\"fuwu01\",\"realName\":\"张服务\"}");
		// Sent by the kitchen as 2145, it reaches the waiter as a push with action 2146.
		kitchen.post(2145, presenter);
		assertEquals("fuwu01", JSON.parseObject(waiter.push(2146).getData()).getString("account"));

		JSONObject timeOut = JSON.parseObject("{\"timeOutTip1\":5,\"timeOutTip2\":10,\"timeOutTip3\":15}");
		// Timeout settings posted by the waiter reach the kitchen as a push with action 0.
		waiter.post(2148, timeOut);
		assertEquals(5, JSON.parseObject(kitchen.push(0).getData()).getIntValue("timeOutTip1"));

		// a message for the waiter reaches the waiter's handset and is marked received when it says so
		long chatId = System.currentTimeMillis();
		// The chat id comes from the clock and its receiver row uses the next id; the waiter
		// answers with isReceive 1 through 2160, and the test waits until the account has no
		// unreceived row.
		JSONObject chat = JSON.parseObject("{\"messageType\":1,\"id\":" + chatId + "}");
		chat.put("allReceiver", List.of(JSON.parseObject("{\"receiver\":\"fuwu01\",\"id\":" + (chatId + 1) + ",\"chatDataId\":" + chatId + "}")));
		kitchen.post(2159, chat);
		JSONObject received = JSON.parseObject(waiter.push(2159).getData());
		ChatIsReceive receipt = received.getJSONArray("allReceiver").getJSONObject(0).toJavaObject(ChatIsReceive.class);
		assertEquals(received.getLongValue("id"), receipt.getChatDataId());
		receipt.setIsReceive(1);
		waiter.post(2160, receipt);
		waitFor(() -> db().getChatIsReceiveTable().findNotReceiveData("fuwu01").isEmpty());
		clear(table);
	}

	@Test
	void a11TableAndDataChangesArePushedToHandsets() {
		Handset waiter = waiter();
		SubbranchTableData table = freeTables(1).get(0);
		// The table is opened on the program rather than the handset, so the handset learns of it
		// only through the 2203 push carrying the table with status 2.
		CateTestProgram.fx(() -> CateAppManager.getInstance().getRestaurantWorker().founding(table, 2, 1, "", false,
				CateSerializableManager.getInstance().getWorkRecordDataId(), CateSerializableManager.getInstance().getUserId()));
		JSONObject changed = JSON.parseObject(waiter.push(2203).getData()).getJSONArray("dataArrayList").getJSONObject(0);
		assertEquals(table.getId(), changed.getLongValue("id"));
		assertEquals(2, changed.getIntValue("status"));
		clear(table);

		// a dish the cloud changed
		CloudJobsTest.console("sync 4003 productList 1005");
		assertEquals(1005, JSON.parseObject(waiter.push(2205).getData()).getJSONArray("dataArrayList").getJSONObject(0).getLongValue("id"));
	}

	@Test
	void a12ClearingCombinedTablesClearsEveryTable() {
		Handset waiter = waiter();
		SubbranchTableData main = openWithDishes(waiter, dish(1001, 1)), other = openWithDishes(waiter, dish(1007, 2));
		// After the combine, clearing the main table clears both tables: it prints both tables'
		// dishes and cancels the other table's order.
		assertTrue(waiter.send(2134, tableOperation(2, main, other)).getBooleanValue("success"));
		long orderId = other.getOrderId();
		int front = ticketsOf(FRONT).length();
		JSONObject clear = new JSONObject();
		clear.put("tableData", table(main));
		waiter.post(2116, clear);
		assertTrue(printed(FRONT, front, "退菜单").matches("(?s).*宫保鸡丁\\s+x1.*米饭\\s+x2.*"));
		// tile reads the other table's text on the program's screen.
		waitFor(() -> main.getStatus() == 1 && TablesJobsTest.tile(other).contains("空闲"));
		assertEquals(1, db().getSubbranchTableTable().findDataById(other.getId()).getStatus());
		assertEquals(info.brilezo.cate.model.ApplicationConfig.ORDER_STATUS_CANCEL, db().getOrderInfoTable().findDataById(orderId).getOrderStatus());
	}

	@Test
	void a13TakeSelfRefundCancelsTheDishes() {
		// A take-self order arrives from online; the refund posted as 24024 moves its one portion
		// to cancelCount, leaving count 0.
		OrderInfoData order = TakeoutJobsTest.pushedOnline("selfTake", "1001x1");
		JSONObject refund = JSON.parseObject("{\"actionCode\":2,\"amount\":\"32\",\"refuondType\":2}");
		refund.put("orderInfoData", JSON.parseObject("{\"id\":" + order.getId() + "}"));
		waiter().post(24024, refund);
		waitFor(() -> db().getOrderDetailTable().findDataListByOrderId(order.getId()).get(0).getCancelCount() == 1);
		assertEquals(0, db().getOrderDetailTable().findDataListByOrderId(order.getId()).get(0).getCount());
	}

	@Test
	void a14AnOrderSentAgainIsPlacedOnce() {
		Handset waiter = waiter();
		SubbranchTableData table = openWithDishes(waiter, dish(1002, 1));
		// a handset that got no answer sends the same message (same uuid) again
		BrilezoSocketData<Object> order = new BrilezoSocketData<>().setAction(2102).setData(order(table, dish(1007, 1)));
		for (int i = 0; i < 2; i++) {
			waiter.client.getWorker().writeJsonData(order);
			assertNotNull(waiter.next(m -> m.getUuid().equals(order.getUuid()), 20000), "no reply to 2102");
		}
		assertEquals(1, db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()).stream()
				.filter(d -> d.getProductId() == 1007).mapToInt(OrderDetailData::getCount).sum());
		clear(table);
	}

	// ------------------------------------------------------------------ helpers

	/** opens an empty table from the handset and orders the dishes on it */
	static SubbranchTableData openWithDishes(Handset waiter, JSONObject... dishes) {
		// Takes the lowest-id free table, opens it for 2 people on the current work record, and
		// orders the dishes; the returned object is the one the server keeps updating.
		SubbranchTableData table = freeTables(1).get(0);
		assertTrue(waiter.send(2101, openTable(table, 2, waiter.send(1010, null).getLongValue("id"))).getBooleanValue("opened"));
		assertTrue(waiter.send(2102, order(table, dishes)).getBooleanValue("ordered"));
		return table;
	}

	private static void clear(SubbranchTableData table) {
		// Runs clearTable through CateTestProgram.fx, so cleanup does not depend on the handset.
		CateTestProgram.fx(() -> CateAppManager.getInstance().getRestaurantWorker().clearTable(table, false, true));
	}

	/** an operation on placed lines: the line's id and the changed field */
	static JSONObject line(OrderDetailData detail, String key, Object value) {
		JSONObject line = new JSONObject();
		// The placed line is named by its id alone, with only the one field being changed.
		line.put("id", detail.getId());
		line.put(key, value);
		return line;
	}

	static JSONObject operation(SubbranchTableData table, JSONObject... lines) {
		JSONObject operation = new JSONObject();
		// Every operation names its table by id only, with the placed lines it touches.
		operation.put("tableData", table(table));
		operation.put("orderDetailDataList", List.of(lines));
		return operation;
	}

	static JSONObject checkout(SubbranchTableData table, String amount, String payType, String paid, long workRecordId) {
		// allAmount and shouldAmount both take the amount due, while allPayAmount and the single
		// pay line take the amount paid; printCheckout asks for the receipt that a6 reads.
		JSONObject checkout = new JSONObject();
		JSONObject tableData = table(table);
		tableData.put("orderInfoData", JSON.parseObject("{\"moduleKey\":\"eatIn\"}"));
		checkout.put("tableData", tableData);
		checkout.put("account", "fuwu01");
		checkout.put("allAmount", amount);
		checkout.put("shouldAmount", amount);
		checkout.put("allPayAmount", paid);
		checkout.put("workRecordId", workRecordId);
		checkout.put("printCheckout", true);
		JSONObject pay = new JSONObject();
		pay.put("payType", payType);
		pay.put("amount", paid);
		checkout.put("orderTradeDetailDataArrayList", List.of(pay));
		return checkout;
	}

	/** the trade of the online payment the program waits for on that order, 0 when none */
	static long onlineTradeId(long orderId) {
		// Scans the online payments the program is waiting on and matches the first order of each;
		// a payment with no orders is skipped.
		for (info.brilezo.cate.model.data.VoidCheckoutData pay : CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().values()) {
			if (pay.getOrderInfoDatas() != null && !pay.getOrderInfoDatas().isEmpty() && pay.getOrderInfoDatas().get(0).getId() == orderId)
				return pay.getOrderTradeData().getId();
		}
		return 0;
	}

	static info.brilezo.stubs.cloud.CloudReader cloudReader() {
		try {
			// Reads the private reader field of the cloud's server controller by reflection; a
			// failure is rethrown as IllegalStateException.
			java.lang.reflect.Field reader = info.brilezo.socket.server.BrilezoServerController.class.getDeclaredField("reader");
			reader.setAccessible(true);
			return (info.brilezo.stubs.cloud.CloudReader) reader.get(CateTestProgram.cloud());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** empty tables of the hall, in id order */
	static List<SubbranchTableData> freeTables(int count) {
		// Copied first, because removeIf on the map's values view would remove the tables from the
		// map itself.
		List<SubbranchTableData> free = new ArrayList<>(CateSerializableManager.getInstance().getSubbranchTableDataMap().values());
		// Keeps only tables with status 1 that are not virtual and are on floor 1.
		free.removeIf(t -> t.getStatus() != 1 || t.getIsVirtual() == 1 || t.getFloorId() != 1);
		free.sort(java.util.Comparator.comparingLong(SubbranchTableData::getId));
		assertTrue(free.size() >= count, "not enough empty tables");
		// The first count tables by id, as a view of the copy; fewer than count fails the
		// assertion above.
		return free.subList(0, count);
	}

	static JSONObject table(SubbranchTableData table) {
		JSONObject data = new JSONObject();
		data.put("id", table.getId());
		return data;
	}

	static JSONObject openTable(SubbranchTableData table, int people, long workRecordId) {
		JSONObject open = new JSONObject();
		JSONObject data = table(table);
		data.put("peopleCount", people);
		open.put("tableData", data);
		open.put("workRecordId", workRecordId);
		return open;
	}

	/** a line as the handset sends it: the product at its price */
	static JSONObject dish(long productId, int count) {
		// The product is read from db() so that category, name and base price match what the
		// server stores.
		info.brilezo.cate.model.table.ProductData product = db().getProductTable().findDataById(productId);
		JSONObject dish = new JSONObject();
		dish.put("productId", productId);
		dish.put("categoryId", product.getCategoryId());
		dish.put("productName", product.getName());
		dish.put("basePrice", product.getBasePrice());
		dish.put("count", count);
		return dish;
	}

	static JSONObject order(SubbranchTableData table, JSONObject... dishes) {
		JSONObject order = new JSONObject();
		order.put("tableData", table(table));
		order.put("orderDetailDataList", List.of(dishes));
		return order;
	}

	static JSONObject tableOperation(int action, SubbranchTableData current, SubbranchTableData... others) {
		JSONObject operation = new JSONObject();
		operation.put("action", action);
		// curTable is left out when null, as the split in a3 does.
		if (current != null)
			operation.put("curTable", table(current));
		List<JSONObject> list = new ArrayList<>();
		for (SubbranchTableData other : others)
			list.add(table(other));
		operation.put("subbranchTableList", list);
		return operation;
	}

	static OrderDetailData detail(SubbranchTableData table, long productId) {
		// The first line of that product on the table's order; get throws when there is none.
		return table.getOrderInfoData().getOrderDetailDatas().stream().filter(d -> d.getProductId() == productId).findFirst().get();
	}

	/** what the printer printed after offset, once it holds the text */
	static String printed(String printer, int offset, String text) {
		// Waits until the text appears after offset, then reads again so the result includes
		// everything printed up to now.
		waitFor(() -> ticketsOf(printer).substring(offset).contains(text));
		return ticketsOf(printer).substring(offset);
	}

	private Handset handset() {
		Handset handset = new Handset();
		handsets.add(handset);
		return handset;
	}

	private Handset waiter() {
		Handset handset = handset();
		// Tries the plain login first and forces it with 1009 only if the account is still logged
		// in elsewhere.
		JSONObject reply = handset.send(3, login("fuwu01", "222222"));
		if (!reply.getBooleanValue("logined"))
			reply = handset.send(1009, login("fuwu01", "222222"));
		assertTrue(reply.getBooleanValue("logined"), reply.getString("message"));
		return handset;
	}

	/** the handset's login: the password hashed the way the staff passwords are stored */
	static JSONObject login(String account, String password) {
		JSONObject login = new JSONObject();
		login.put("username", account);
		// The password with a fixed salt appended, hashed by MD5; a9 checks that the stored
		// password equals this value.
		login.put("password", BrilezoUtilsMD5.getMD5Code(password + "#&%@##%%^^&@$#%@$#^%&"));
		return login;
	}

	/** the program's handset server: on the handset port, or where the test program put it */
	static info.brilezo.socket.server.BrilezoServerController server() {
		return BrilezoSocketMain.getInstance().getServer("cate");
	}

	/** a waiter's handset: a client worker on the handset port that keeps every message it gets */
	static final class Handset extends BrilezoReadInject<BrilezoClientWorker> {

		/**
		 * Numbers the client names so each handset gets a new one.
		 */
		private static int count;
		/**
		 * Filled by the socket thread in doWithJson; pushes holds the messages skipped while
		 * waiting for a different one.
		 */
		private final BlockingQueue<BrilezoSocketData<String>> messages = new LinkedBlockingQueue<>();
		private final List<BrilezoSocketData<String>> pushes = new ArrayList<>();
		private final BrilezoClientController client;

		Handset() {
			// Connects to the server's own port on the local host and waits until the worker
			// exists, since every send writes through it.
			client = BrilezoSocketMain.getInstance().startClient("handset-" + (++count),
					new BrilezoSocketConfig().setHost("127.0.0.1").setPort(server().getPort()), this,
					new BrilezoWriteJson<>(), null);
			waitFor(() -> client.getWorker() != null);
		}

		/** sends and returns the reply's data */
		JSONObject send(int action, Object data) {
			// The reply's JSON parsed and cast; data that is not an object fails the cast, and no
			// data gives null.
			return (JSONObject) reply(action, data);
		}

		/** sends and returns the reply's list */
		JSONArray list(int action, Object data) {
			return (JSONArray) reply(action, data);
		}

		private Object reply(int action, Object data) {
			BrilezoSocketData<String> reply = exchange(action, data, 20000);
			// Up to 20 seconds; no reply fails the test with the action number.
			assertNotNull(reply, "no reply to " + action);
			return reply.getData() == null ? null : JSON.parse(reply.getData());
		}

		/** sends and waits a second for a reply; null when none comes */
		BrilezoSocketData<String> sendNoReply(int action, Object data) {
			return exchange(action, data, 1000);
		}

		private BrilezoSocketData<String> exchange(int action, Object data, long millis) {
			// A new message gets its own uuid, which the server repeats in its reply, so next can
			// match on it.
			BrilezoSocketData<Object> message = new BrilezoSocketData<>().setAction(action).setData(data);
			client.getWorker().writeJsonData(message);
			return next(m -> m.getUuid().equals(message.getUuid()), millis);
		}

		/** sends and takes no reply */
		void post(int action, Object data) {
			client.getWorker().writeJsonData(new BrilezoSocketData<>().setAction(action).setData(data));
		}

		/** the next message the program pushed with that action */
		BrilezoSocketData<String> push(int action) {
			// Looks in the stashed messages first, oldest first, and removes the one it takes so
			// it is not returned twice.
			synchronized (pushes) {
				for (BrilezoSocketData<String> push : pushes) {
					if (push.getAction() == action) {
						pushes.remove(push);
						return push;
					}
				}
			}
			// Otherwise waits up to 20 seconds for a new message with that action.
			BrilezoSocketData<String> push = next(m -> m.getAction() == action, 20000);
			assertNotNull(push, "no push " + action);
			return push;
		}

		private BrilezoSocketData<String> next(java.util.function.Predicate<BrilezoSocketData<String>> wanted, long millis) {
			// One deadline for the whole wait; poll timing out returns null.
			long end = System.currentTimeMillis() + millis;
			try {
				while (System.currentTimeMillis() < end) {
					BrilezoSocketData<String> message = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
					if (message == null)
						return null;
					if (wanted.test(message))
						return message;
					synchronized (pushes) {
						// A message that does not match is kept for push rather than dropped.
						pushes.add(message);
					}
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return null;
		}

		void close() {
			client.stop();
		}

		@Override
		protected void doWithJson(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
			// Queued only; all matching happens on the test thread.
			messages.add(socketData);
		}

		@Override
		protected void doWithActionException(BrilezoClientWorker worker, BrilezoSocketData<String> socketData, Exception e) {
		}

		@Override
		protected void doWithJsonException(BrilezoClientWorker worker, String jsonMessage) {
		}

		@Override
		protected void doWithCoreException(BrilezoClientWorker worker, BrilezoSocketData<String> socketData, Exception e) {
		}
	}
}
