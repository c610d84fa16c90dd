/*
 * Drives the cashier's marketing screen end to end: a simulated cloud pushes flash-sale orders and
 * lucky-draw prizes over the socket, then each test types a code, searches, verifies or refunds it
 * through the dialog controllers, and checks the local tables and the shop's copy. UI work goes
 * through fx, and asynchronous effects are awaited with waitFor. The tests share one login session
 * and reuse screens opened by earlier steps, so openMarketing or pushedPrize runs before any
 * search. pushFlashSaleOrder sends the order sync (4001) before the code (4037). pushedPrize sends
 * one prize row (4034). Both reach clients through push and send.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.ctl;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.toast;
import static info.brilezo.cate.jobs.MemberJobsTest.cell;
import static info.brilezo.cate.jobs.MemberJobsTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.MarketingFoundLuckyRecordController;
import info.brilezo.cate.controller.dialog.MarketingFoundTheOrderController;
import info.brilezo.cate.controller.dialog.MarketingVerifyOrderController;
import info.brilezo.cate.controller.listcell.MarketingEventDetailsCell;
import info.brilezo.cate.controller.main.MainMarketingController;
import info.brilezo.cate.controller.marketing.MarketingProductDetailsController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Marketing (MainMarketing): flash-sale and lucky-draw codes verified or refunded, and their records. */
class MarketingJobsTest {

	@BeforeAll
	static void login() {
		// Logs in once, before any test, so every test below runs in the same session.
		CateTestProgram.login("dianzhang", "123456");
	}

	@AfterAll
	static void home() {
		// Leaves the program on its home screen after the last test.
		CateTestProgram.home();
	}

	@Test
	void flashSaleCodeIsVerifiedThenRefunded() {
		// the shop's own code: its order, line and trade come with the download
		long shopOrder = shop().find("marketSecondKillRecordList", 8001).getLongValue("orderId");
		// The shop's seeded code must already have its trade and at least one detail line locally,
		// before any new order is pushed.
		assertTrue(db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataById(shopOrder).getTradeId()) != null
				&& !db().getOrderDetailTable().findDataListByOrderId(shopOrder).isEmpty());
		long orderId = pushFlashSaleOrder();
		openMarketing();
		// the shop's own code is found by the number its records list shows: the id's last 7 digits
		search(String.valueOf(shopOrder).substring(String.valueOf(shopOrder).length() - 7));
		// Closes the dialog the previous search opened, so the next search shows a fresh one.
		CateTestProgram.closeDialogs();
		// Read before verifying, so the assertion can require an increase of exactly one on
		// product 1.
		int verifiedBefore = db().getMarketSecondKillProductTable().findDataById(1).getVerifiedNum();
		search(String.valueOf(orderId));
		// The verify and its confirmation run in one FX task, in that order.
		fx(() -> {
			ctl(MarketingFoundTheOrderController.class).onVerify();
			ctl(MarketingVerifyOrderController.class).onConfirm();
		});
		MarketSecondKillRecordData record = db().getMarketSecondKillRecordTable().getMarketSecondKillRecordDataByOrderId(String.valueOf(orderId));
		assertEquals(1, record.getIsVerify());
		assertEquals(verifiedBefore + 1, db().getMarketSecondKillProductTable().findDataById(1).getVerifiedNum());
		// The kitchen ticket is printed asynchronously; it is matched by its order-number line.
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.202").contains("单号：" + orderId));
		waitFor(() -> shop().find("marketSecondKillRecordList", record.getId()).getIntValue("isVerify") == 1);

		// A second verify of the same order must be refused with a toast, leaving the counts
		// unchanged.
		search(String.valueOf(orderId));
		fx(() -> ctl(MarketingFoundTheOrderController.class).onVerify());
		toast("已经核销过的商品不能再进行核销");

		// Kept because the refund gives the order a new trade, which must point back to this one.
		long tradeId = db().getOrderInfoTable().findDataById(orderId).getTradeId();
		fx(() -> {
			ctl(MarketingFoundTheOrderController.class).onRefound();
			((RadioButton) ((Pane) node("vbMethod")).getChildren().get(0)).setSelected(true);
			ctl(ChooseRefundMethod.class).onConfirm();
		});
		assertEquals(3, db().getMarketSecondKillRecordTable().getMarketSecondKillRecordDataByOrderId(String.valueOf(orderId)).getStatus());
		// The order's trade id is replaced asynchronously, so this waits before reading the refund
		// trade.
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId).getTradeId() != tradeId);
		OrderTradeData refund = db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataById(orderId).getTradeId());
		assertEquals(tradeId, refund.getOldTradeId());
		assertEquals(4, db().getOrderTradeTable().findDataById(tradeId).getTradeStatus());
		// the refunded dish is booked as returned and the order cancelled, as a take-self refund does
		OrderDetailData line = db().getOrderDetailTable().findDataListByOrderId(orderId).get(0);
		assertEquals(0, line.getCount());
		assertEquals(1, line.getCancelCount());
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId).getOrderStatus() == ApplicationConfig.ORDER_STATUS_CANCEL);

		// the records of the flash sale's product
		ListView<?> products = (ListView<?>) node("listViewProductDetails");
		// The predicate matches any cell, so the first product cell's details are opened.
		fx(() -> ((MarketingEventDetailsCell) cell(products, p -> true)).onCheckDetails());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MarketingProductDetailsController);
		ListView<MarketSecondKillRecordData> records = (ListView<MarketSecondKillRecordData>) node("listViewProductDetails");
		waitFor(() -> records.getItems().stream().anyMatch(r -> r.getOrderId() == orderId));
		// With the refunded filter selected, the refunded record must still be listed.
		fx(() -> ((ToggleButton) node("tbRefunded")).setSelected(true));
		assertTrue(records.getItems().stream().anyMatch(r -> r.getOrderId() == orderId));
		// Returns to the marketing screen, so later tests find its controls.
		fx(() -> ctl(MarketingProductDetailsController.class).onBack());
	}

	/** a flash-sale product with a picture: the dialog shows it from the FX thread */
	@Test
	void flashSalePictureIsShownOnTheFxThread() {
		long orderId = pushFlashSaleOrder();
		openMarketing();
		search(String.valueOf(orderId));
		ProductData product = db().getProductTable().findDataById(db().getMarketSecondKillProductTable().findDataById(1).getProductId());
		// Exactly one image change is expected, and it must happen on the FX thread.
		assertEquals(List.of(true), pictureThreads(MarketingFoundTheOrderController.PANE_NAME, product, "kill_picture.png", () -> search(String.valueOf(orderId))));
	}

	@Test
	void luckyDrawCodeIsVerified() {
		long id = pushedPrize();
		// The pushed prize must reach the lucky-draw list before its code is searched.
		waitFor(() -> ((ListView<MarketLuckyDrawRecordData>) node("listViewRecordDetails")).getItems().stream().anyMatch(r -> r.getId() == id));

		fx(() -> {
			((BrilezoLabelFieldInteger) node("textFieldOrderNumber")).getTextField().setText("00000099999");
			ctl(MainMarketingController.class).onSearch();
		});
		toast(CateAppManager.getInstance().getResourceBundle().getString("tips_not_find_order"));
		searchPrize(id);
		fx(() -> ctl(MarketingFoundLuckyRecordController.class).onVerify());
		// Verifying sets the local status to 1, and the same status must reach the shop's copy.
		assertEquals(1, db().getMarketLuckyDrawRecordTable().findDataById(id).getStatus());
		waitFor(() -> shop().find("marketLuckydrawRecordList", id).getIntValue("status") == 1);
	}

	/** a prize product with a picture: the dialog shows it from the FX thread */
	@Test
	void luckyDrawPictureIsShownOnTheFxThread() {
		long id = pushedPrize();
		searchPrize(id);
		// Product 1009 is the prize product that pushedPrize writes into the record.
		assertEquals(List.of(true), pictureThreads(MarketingFoundLuckyRecordController.PANE_NAME, db().getProductTable().findDataById(1009), "prize_picture.png", () -> searchPrize(id)));
	}

	/** a prize of 酸梅汤 won online and pushed, shown on the marketing screen's lucky-draw list; answers its id */
	static long pushedPrize() {
		// Taking the id modulo 100000000 keeps it at eight digits or fewer, so searchPrize's %010d
		// pads it to ten. For example, 12345678 becomes "0012345678".
		long id = shop().newId() % 100000000L;
		JSONObject prize = row(id, "activityId", 1, "productId", 1009, "productName", "酸梅汤", "isWin", 1, "status", 0);
		// The shop copy is stored before the push, so later shop().find calls see the same row.
		shop().upsert("marketLuckydrawRecordList", prize);
		push(4034, prize);
		waitFor(() -> db().getMarketLuckyDrawRecordTable().findDataById(id) != null);
		openMarketing();
		// Switches to the lucky-draw list that the caller waits on.
		fx(() -> ((ToggleButton) node("tbLuckyDraw")).setSelected(true));
		return id;
	}

	/** the prize's code typed and searched: its dialog opens */
	static void searchPrize(long id) {
		fx(() -> {
			((BrilezoLabelFieldInteger) node("textFieldOrderNumber")).getTextField().setText(String.format("%010d", id));
			ctl(MainMarketingController.class).onSearch();
		});
		// The dialog's controller can exist before it shows, so both conditions are awaited.
		waitFor(() -> ctl(MarketingFoundLuckyRecordController.class) != null && ctl(MarketingFoundLuckyRecordController.class).getBrilezoDialog().isShowing());
	}

	/** the dialog closed, the product given a picture, the dialog opened again: on which threads its picture was set */
	static List<Boolean> pictureThreads(String paneName, ProductData product, String picture, Runnable open) {
		// Looked up once from the loaded dialog. The wait below only ends when this same view gets
		// a new image.
		ImageView view = (ImageView) fx(() -> CateDialogHelper.getInstance().loadDialogDataUrl(paneName).getScene().lookup("#imgProduct"));
		// Closed before the thumbnail changes, so reopening loads the new picture.
		CateTestProgram.closeDialogs();
		String thumbnail = product.getThumbnail();
		product.setThumbnail(picture);
		db().getProductTable().update(product);
		// The listener may run on any thread while the test thread reads the list, hence a
		// copy-on-write list.
		List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
		fx(() -> {
			// Clearing before the listener is attached keeps the clearing out of the record, and
			// it makes the reopened picture register as a change.
			view.setImage(null);
			view.imageProperty().addListener((o, was, now) -> onFxThread.add(Platform.isFxApplicationThread()));
		});
		// The finally block restores the product's thumbnail even when opening or waiting fails,
		// so other tests see the original product.
		try {
			open.run();
			waitFor(() -> !onFxThread.isEmpty());
		} finally {
			product.setThumbnail(thumbnail);
			db().getProductTable().update(product);
		}
		return onFxThread;
	}

	// ------------------------------------------------------------ the cashier's hands

	static void openMarketing() {
		// Each step runs in its own FX task, and the controller and tab are awaited before the tab
		// is selected.
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> ctl(MainPaneController.class).initMarket());
		waitFor(() -> ctl(MainMarketingController.class) != null && node("tbHighdamage") != null);
		// Selects the tbHighdamage tab, which search and pushedPrize start from.
		fx(() -> ((ToggleButton) node("tbHighdamage")).setSelected(true));
	}

	static void search(String orderNumber) {
		fx(() -> {
			((BrilezoLabelFieldInteger) node("textFieldOrderNumber")).getTextField().setText(orderNumber);
			ctl(MainMarketingController.class).onSearch();
		});
		// Same wait as searchPrize, but for the flash-sale order dialog.
		waitFor(() -> ctl(MarketingFoundTheOrderController.class) != null && ctl(MarketingFoundTheOrderController.class).getBrilezoDialog().isShowing());
	}

	/** a customer bought the flash-sale product online and paid by WeChat: the cloud pushes the order (4001) and the code (4037) */
	static long pushFlashSaleOrder() {
		// Fresh ids from the shop keep repeated runs from colliding with earlier orders.
		long orderId = shop().newId(), tradeId = shop().newId();
		JSONObject order = row(orderId, "moduleKey", "kill", "orderFrom", 1, "orderStatus", 1, "payStatus", 3, "tradeId", tradeId,
				"productCount", 1, "productAmount", 19.9, "nickname", "线上顾客", "telephone", "13800000000");
		JSONObject trade = row(tradeId, "moduleKey", "kill", "payTypeList", "wx", "tradeStatus", 1, "payStatus", 3,
				"payableAmount", 19.9, "receiveAmount", 19.9, "paidAmount", 19.9, "incomeAmount", 19.9);
		JSONObject detail = row(shop().newId(), "orderId", orderId, "productId", 1003, "productName", "红烧排骨", "moduleKey", "kill",
				"count", 1, "basePrice", 19.9, "truePrice", 19.9, "trueAmount", 19.9, "orderMethod", 2);
		JSONObject cash = row(shop().newId(), "tradeId", tradeId, "payType", "wx", "cashType", 1, "amount", 19.9, "moduleKey", "kill");
		JSONObject sync = new JSONObject();
		sync.put("order", order);
		sync.put("orderTrade", trade);
		sync.put("orderDetail", new JSONArray().fluentAdd(detail));
		sync.put("orderCashDetail", new JSONArray().fluentAdd(cash));
		JSONObject data = new JSONObject();
		data.put("syncList", new JSONArray().fluentAdd(sync));
		// For example, an order id of 1234567 gives recordId 34567.
		data.put("recordId", (int) (orderId % 100000));
		send(4001, data);
		JSONObject code = row(shop().newId(), "activityId", 1, "killId", 1, "productName", "红烧排骨", "killPrice", 19.9, "originPrice", 48,
				"isVerify", 0, "status", 1, "orderId", orderId);
		shop().upsert("marketSecondKillRecordList", code);
		push(4037, code);
		// Both the order and its code arrive asynchronously, so this waits until both are stored.
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId) != null
				&& db().getMarketSecondKillRecordTable().getMarketSecondKillRecordDataByOrderId(String.valueOf(orderId)) != null);
		return orderId;
	}

	static void push(int action, JSONObject row) {
		JSONObject data = new JSONObject();
		data.put("syncList", new JSONArray().fluentAdd(row));
		// The cast applies to the remainder before the action is added. For example, id 1234567
		// with action 4037 gives 34567 + 4037 = 38604.
		data.put("recordId", (int) (row.getLongValue("id") % 100000) + action);
		send(action, data);
	}

	static void send(int action, JSONObject data) {
		// Only clients with a level above 0 receive the message; all others are skipped.
		for (BrilezoServerWorker worker : CateTestProgram.cloud().getAllClients())
			if (worker.getLevel() > 0)
				worker.writeJsonDataSafe(new BrilezoSocketData<JSONObject>().setAction(action).setData(data));
	}
}
