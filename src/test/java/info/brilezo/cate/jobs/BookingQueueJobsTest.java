/*
 * Drives the running program through its JavaFX controllers, as a cashier would, to check bookings
 * and the queue from dialog to database. Every scene step runs on the FX thread through fx, and
 * nodes are found by id with node. waitFor polls until the database, the shop data behind shop(),
 * a printer's tickets or a toast shows the result. The class logs in once before all tests and
 * goes home after them. Tests share that session and database, so each uses its own phone numbers
 * and checks only the ids it created. The helpers at the end are the reusable cashier steps.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.dialog.BookAllocationTableController;
import info.brilezo.cate.controller.dialog.BookArriveTipsController;
import info.brilezo.cate.controller.dialog.BookOrderController;
import info.brilezo.cate.controller.dialog.BookOrderSearchController;
import info.brilezo.cate.controller.dialog.BookOrderUpdateController;
import info.brilezo.cate.controller.lineup.LineupArtificialTakeNoController;
import info.brilezo.cate.controller.lineup.LineupQueryNumController;
import info.brilezo.cate.controller.lineup.LineupStatisticalController;
import info.brilezo.cate.controller.lineup.LineupSummaryController;
import info.brilezo.cate.controller.listcell.LineupTakeNoCellController;
import info.brilezo.cate.controller.main.MainBookController;
import info.brilezo.cate.controller.main.MainQueueController;
import info.brilezo.cate.controller.main.child.BookSearchResultController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.LineupStatistical;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.view.LabelCombobox;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Popup;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Bookings (MainBook and its dialogs) and the queue (MainQueue, its side panes and reports). */
class BookingQueueJobsTest {

	@BeforeAll
	static void login() {
		// One login serves every test in the class, so no test logs out.
		CateTestProgram.login("dianzhang", "123456");
	}

	@AfterAll
	static void home() {
		// Returning to the home pane leaves the program as later test classes expect to find it.
		fx(() -> ctl(MainPaneController.class).goHome());
	}

	// ------------------------------------------------------------ bookings

	@Test
	void newBookingIsFoundByPhoneAndEdited() {
		// The surname typed is stored with the 先生 suffix, and status 2 and the table type are what
		// the dialog saves with no other input.
		BookRecordData booking = newBooking("王", "13812340001");
		assertEquals("王先生", booking.getContacts());
		assertEquals(2, booking.getBookStatus());
		assertEquals("大厅散台", booking.getTableTypeName());
		// The booking reaches the shop's bookRecordList asynchronously, hence waitFor.
		waitFor(() -> shop().find("bookRecordList", booking.getId()) != null);

		// A partial phone number in the search field filters the list; the field is cleared
		// afterwards so later steps see the unfiltered list.
		fx(() -> ((BrilezoLabelFieldInteger) node("lfPhoneSearch")).getTextField().setText("1234000"));
		assertEquals(List.of(booking.getId()), ids(bookList().getItems()));

		// Selecting, opening the edit dialog, retyping the name and confirming run in one FX
		// block, so the dialog's nodes are present when node looks them up.
		fx(() -> {
			bookList().getSelectionModel().select(0);
			ctl(MainBookController.class).onUpdateOrder();
			((TextField) node("textFieldName")).setText("李");
			ctl(BookOrderUpdateController.class).onSure();
		});
		assertEquals("李先生", booking(booking.getId()).getContacts());
		fx(() -> ((BrilezoLabelFieldInteger) node("lfPhoneSearch")).getTextField().setText(""));

		// The advanced search by name and tomorrow's date replaces the root with the result pane,
		// and go2back returns from it.
		fx(() -> {
			ctl(MainBookController.class).onAdvancedSearch();
			((TextField) node("textFieldName")).setText("李");
			((DatePicker) node("datePicterBookTime")).setValue(LocalDate.now().plusDays(1));
			ctl(BookOrderSearchController.class).onSure();
		});
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof BookSearchResultController);
		assertTrue(ids(((ListView<BookRecordData>) node("listView")).getItems()).contains(booking.getId()));
		fx(() -> ctl(BookSearchResultController.class).go2back());
	}

	@Test
	void editingABookingKeepsItsPartySize() {
		BookRecordData booking = newBooking("周", "13812340021");
		// The party size is changed in the database first, so the edit dialog must carry the
		// stored 12 through rather than a default.
		fx(() -> {
			booking.setPeopleNum(12);
			db().getBookRecordTable().update(booking);
			((BrilezoLabelFieldInteger) node("lfPhoneSearch")).getTextField().setText("13812340021");
			bookList().getSelectionModel().select(0);
			ctl(MainBookController.class).onUpdateOrder();
			((TextField) node("textFieldName")).setText("吴");
			ctl(BookOrderUpdateController.class).onSure();
			((BrilezoLabelFieldInteger) node("lfPhoneSearch")).getTextField().setText("");
		});
		assertEquals("吴先生", booking(booking.getId()).getContacts());
		assertEquals(12, booking(booking.getId()).getPeopleNum());
	}

	@Test
	void bookingInThePastIsRefused() {
		openBook();
		// Bookings for this phone are counted first, so the last assertion shows that neither
		// refused attempt saved a row.
		int before = db().getBookRecordTable().getBookRecordDataByPhone("13812340009").size();
		fx(() -> {
			ctl(MainBookController.class).onBook();
			((TextField) node("textFieldName")).setText("赵");
			((BrilezoLabelFieldInteger) node("lfPhone")).getTextField().setText("13812340009");
			((DatePicker) node("datePickerTime")).setValue(LocalDate.now().minusDays(1));
			ctl(BookOrderController.class).onSure();
		});
		toast("预约时间不能小于当前时间");
		// The date is still yesterday, so expecting the phone toast here means the phone is
		// checked before the date.
		fx(() -> ((BrilezoLabelFieldInteger) node("lfPhone")).getTextField().setText("1381234"));
		fx(() -> ctl(BookOrderController.class).onSure());
		toast(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"));
		fx(() -> ctl(BookOrderController.class).onCancel());
		assertEquals(before, db().getBookRecordTable().getBookRecordDataByPhone("13812340009").size());
	}

	@Test
	void onlineBookingIsAcceptedRefusedOrCancelled() {
		openBook();
		// Two online bookings are pushed, one to be accepted and one refused; rbWaitList then
		// lists the waiting ones.
		long accepted = pushBooking("13812340002"), refused = pushBooking("13812340003");
		fx(() -> ((RadioButton) node("rbWaitList")).setSelected(true));
		// the list takes in a booking the cloud sends when the database tells it
		waitFor(() -> fx(() -> ids(bookList().getItems()).containsAll(List.of(accepted, refused))));

		// Accepting sets status 2 with no confirmation; refusing (5) and cancelling (4) each need
		// the confirmation answered before the status changes, and the cancel must also reach the
		// shop.
		select(accepted);
		fx(() -> ctl(MainBookController.class).onOrderReceiving());
		assertEquals(2, booking(accepted).getBookStatus());
		select(refused);
		fx(() -> ctl(MainBookController.class).onRefuseOrder());
		answer(ButtonType.OK);
		assertEquals(5, booking(refused).getBookStatus());
		select(accepted);
		fx(() -> ctl(MainBookController.class).onCancelOrder());
		answer(ButtonType.OK);
		assertEquals(4, booking(accepted).getBookStatus());
		waitFor(() -> shop().find("bookRecordList", accepted).getIntValue("bookStatus") == 4);
	}

	@Test
	void bookingGetsATableAndTheGuestArrives() {
		BookRecordData booking = newBooking("孙", "13812340004");
		select(booking.getId());
		// The booking has no table yet, so confirming arrival opens the allocation dialog instead
		// of recording the arrival.
		fx(() -> ctl(MainBookController.class).onConfirmArrice());
		// no table yet: the allocation dialog opens instead
		fx(() -> {
			// A primary single click, marked synthesized and with no pick result, is fired
			// straight at the first table tile.
			Node cell = ((Pane) node("flowPaneTable")).getChildren().get(0);
			cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false,
					false, true, false, false, true, false, false, null));
			// the chosen tile shows its mark
			ImageView mark = (ImageView) cell.lookup("#ivSelected");
			assertTrue(mark.isVisible() && mark.getImage() != null && !mark.getImage().isError());
			// Saving the tile gives the booking a table and leaves its status at 2.
			ctl(BookAllocationTableController.class).onSure();
		});
		BookRecordData allocated = booking(booking.getId());
		assertTrue(allocated.getTableId() != 0);
		assertEquals(2, allocated.getBookStatus());

		// With a table set, confirming arrival sets status 6 and the tips dialog shows that
		// table's name.
		fx(() -> ctl(MainBookController.class).onConfirmArrice());
		assertEquals(6, booking(booking.getId()).getBookStatus());
		assertEquals(allocated.getTableName(), ((Label) node("labelTableName")).getText());
		fx(() -> ctl(BookArriveTipsController.class).onCancel());
	}

	// ------------------------------------------------------------ queue

	@Test
	void numberIsTakenStoredAndPrinted() {
		openQueue();
		// Position 1 in the table-type combo gives numbers prefixed B here, 0 gives A and 2 gives
		// C.
		takeNumber(1, "4", "13900005551");
		QueueOrderData order = lastQueueOrder("B");
		assertEquals(4, order.getPeopleCount());
		assertEquals("13900005551", order.getPhone());
		assertEquals(1, order.getFromType());
		assertEquals(1, order.getStatus());
		// Numbers count up per prefix each day, so the newest B code equals today's B count; the
		// third B of the day, for example, gets code 3.
		assertEquals(db().getQueueOrderTable().getOrderCountToday(today(), "B"), order.getCode());
		// The number's ticket has to reach the printer at that address and the order has to reach
		// the shop's queueOrderList.
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains("B" + order.getCode()));
		waitFor(() -> shop().find("queueOrderList", order.getId()) != null);

		int count = db().getQueueOrderTable().getOrderCountToday(today(), "B");
		// A seven-digit phone is refused with a toast, and the B count stays where it was.
		takeNumber(1, "2", "1390000");
		toast(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"));
		assertEquals(count, db().getQueueOrderTable().getOrderCountToday(today(), "B"));
	}

	@Test
	void numberIsQueriedByCodeOrPhone() {
		openQueue();
		takeNumber(2, "6", "13900005552");
		QueueOrderData order = lastQueueOrder("C");
		query(true, String.valueOf(order.getCode()));
		// Search by code matches by substring, so code 1 would also list 11 and 21; every listed
		// code must contain the searched one.
		assertTrue(queueList().getItems().stream().allMatch(o -> String.valueOf(o.getCode()).contains(String.valueOf(order.getCode()))));
		query(false, "13900005552");
		assertEquals(List.of(order.getId()), ids(queueList().getItems()));
		// An unknown phone shows the empty-result toast and leaves the earlier result listed.
		query(false, "13911119999");
		toast(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_null"));
		assertEquals(List.of(order.getId()), ids(queueList().getItems()));
	}

	@Test
	void numbersAreCalledSeatedOrSkipped() {
		openQueue();
		// Two A numbers with no phone; choosing table type 0 shows the A list that queueCell
		// searches.
		takeNumber(0, "2", "");
		QueueOrderData seated = lastQueueOrder("A");
		takeNumber(0, "1", "");
		QueueOrderData skipped = lastQueueOrder("A");
		fx(() -> ((ListView<?>) node("listviewTableType")).getSelectionModel().select(0));

		// Calling updates the current-number label even though the call fails, since no calling
		// device is connected.
		fx(() -> queueCell(seated.getId()).buttonCallNo());
		waitFor(() -> ((Label) node("labelQueueCenterCurrentTakeNo")).getText().contains("A" + seated.getCode()));
		toast("没有连接叫号设备，叫号失败");
		fx(() -> queueCell(seated.getId()).buttonDining());
		fx(() -> queueCell(skipped.getId()).buttonPassNo());
		// Seating gives status 2 and passing gives 3, and both numbers leave the waiting list.
		assertEquals(2, db().getQueueOrderTable().findDataById(seated.getId()).getStatus());
		assertEquals(3, db().getQueueOrderTable().findDataById(skipped.getId()).getStatus());
		// only waiting numbers stay in the list
		assertTrue(ids(queueList().getItems()).stream().noneMatch(id -> id == seated.getId() || id == skipped.getId()));
		waitFor(() -> shop().find("queueOrderList", skipped.getId()).getIntValue("status") == 3);
	}

	@Test
	void todaysSummaryAndStatistics() {
		openQueue();
		takeNumber(0, "3", "13900005553");
		QueueOrderData order = lastQueueOrder("A");
		fx(() -> queueCell(order.getId()).buttonDining());

		fx(() -> ctl(MainQueueController.class).buttonTodayCollect());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof LineupSummaryController);
		// Summary choice 0 with status choice 1 must list only seated (2) numbers with prefix A,
		// including the one just seated.
		fx(() -> {
			((ComboBox<?>) node("comBoBoxLineupSummary")).getSelectionModel().select(0);
			((ComboBox<?>) node("comBoBoxStatus")).getSelectionModel().select(1);
		});
		ListView<QueueOrderData> summary = (ListView<QueueOrderData>) node("listViewLineupSummary");
		assertTrue(ids(summary.getItems()).contains(order.getId()));
		assertTrue(summary.getItems().stream().allMatch(o -> o.getStatus() == 2 && "A".equals(o.getCodePrefix())));
		fx(() -> ctl(LineupSummaryController.class).buttonBack());

		fx(() -> ctl(MainQueueController.class).buttonStatistical());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof LineupStatisticalController);
		LineupStatistical row = ((ListView<LineupStatistical>) node("listViewStatisticalList")).getItems().stream()
				.filter(s -> today().equals(s.getTime())).findFirst().get();
		// Today's statistics row must match the database counts, and the dining rate is integer
		// percent: 3 dined of 8 taken gives 300/8 = 37, shown as "37%".
		int all = db().getQueueOrderTable().getOrderCountDate(today(), 0);
		int dined = db().getQueueOrderTable().getOrderCountDate(today(), 2);
		assertEquals(all, row.getTakeNoCount());
		assertEquals(dined, row.getDiningCount());
		assertEquals(dined * 100 / all + "%", row.getDiningRate());
		assertEquals(db().getQueueOrderTable().getTakeNoCountToday(today(), 1), row.getPcCount());
		fx(() -> ctl(LineupStatisticalController.class).buttonStatisticalBack());
	}

	// ------------------------------------------------------------ the cashier's hands

	static <T extends BrilezoController> T ctl(Class<T> type) {
		// Gives null until that controller's pane is loaded, which openBook, openQueue and
		// takeNumber wait out.
		return BrilezoController.getController(type);
	}

	static String today() {
		// The same yyyy-MM-dd form the queue table queries take and the statistics rows show.
		return BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
	}

	static void openBook() {
		fx(() -> ctl(MainPaneController.class).initBook());
		// Waits for both the controller and its list, since the pane loads after initBook returns.
		waitFor(() -> ctl(MainBookController.class) != null && node("listViewBookOrder") != null);
	}

	static ListView<BookRecordData> bookList() {
		return (ListView<BookRecordData>) node("listViewBookOrder");
	}

	/** a booking for tomorrow through the new-booking dialog */
	static BookRecordData newBooking(String name, String phone) {
		// Exactly one booking may exist for the phone, so each phone can go through newBooking
		// only once per database.
		openBook();
		fx(() -> {
			ctl(MainBookController.class).onBook();
			((TextField) node("textFieldName")).setText(name);
			((BrilezoLabelFieldInteger) node("lfPhone")).getTextField().setText(phone);
			((DatePicker) node("datePickerTime")).setValue(LocalDate.now().plusDays(1));
			ctl(BookOrderController.class).onSure();
		});
		List<BookRecordData> found = db().getBookRecordTable().getBookRecordDataByPhone(phone);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** the cloud pushes a booking made online (4045), waiting to be accepted */
	static long pushBooking(String phone) {
		// The row goes into the shop's bookRecordList first, then is sent with action 4045 to
		// every connected worker above level 0. recordId is the id modulo 100000, so id
		// 1234567890123 gives 90123.
		long id = shop().newId();
		JSONObject row = new JSONObject();
		row.put("id", id);
		row.put("contacts", "网约客人");
		row.put("cellphone", phone);
		row.put("peopleNum", 2);
		row.put("bookStatus", 1);
		row.put("bookType", 2);
		row.put("tableTypeName", "包间");
		row.put("bookTime", LocalDate.now().plusDays(1) + " 18:00:00");
		row.put("createTime", BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		row.put("updateTime", row.get("createTime"));
		row.put("isUpload", 1);
		shop().upsert("bookRecordList", row);
		JSONObject data = new JSONObject();
		data.put("syncList", new JSONArray().fluentAdd(row));
		data.put("recordId", (int) (id % 100000));
		for (BrilezoServerWorker worker : CateTestProgram.cloud().getAllClients())
			if (worker.getLevel() > 0)
				worker.writeJsonDataSafe(new BrilezoSocketData<JSONObject>().setAction(4045).setData(data));
		// Returns only once the program has written the pushed booking to its own database.
		waitFor(() -> db().getBookRecordTable().findDataById(id) != null);
		return id;
	}

	static BookRecordData booking(long id) {
		return db().getBookRecordTable().findDataById(id);
	}

	static void select(long bookingId) {
		// rbAll makes every booking listed; the assertion fails if the booking was not listed and
		// so never became the controller's current one.
		fx(() -> {
			((RadioButton) node("rbAll")).setSelected(true);
			bookList().getItems().stream().filter(b -> b.getId() == bookingId).findFirst()
					.ifPresent(b -> bookList().getSelectionModel().select(b));
		});
		assertEquals(bookingId, ctl(MainBookController.class).getBookRecordData().getId());
	}

	static void openQueue() {
		fx(() -> ctl(MainPaneController.class).initQueue());
		waitFor(() -> ctl(MainQueueController.class) != null && ctl(LineupQueryNumController.class) != null);
	}

	static ListView<QueueOrderData> queueList() {
		return (ListView<QueueOrderData>) node("listviewQueueTakeNo");
	}

	/** the take-number pane on the right: table type by position, party size and phone */
	static void takeNumber(int tableType, String people, String phone) {
		// Pressing the toggle loads the take-number pane; its controller and combo are waited for
		// before filling it.
		fx(() -> ((ToggleButton) node("togglebuttonQueueArtificialTakeNo")).setSelected(true));
		waitFor(() -> ctl(LineupArtificialTakeNoController.class) != null && node("labelcomboboxQueueTableType") != null);
		fx(() -> {
			((LabelCombobox<?>) node("labelcomboboxQueueTableType")).getCombobox().getSelectionModel().select(tableType);
			((LabelTextFieldLabelPane) node("labeltextfieldlabelQueue")).getTextField().setText(people);
			((BrilezoLabelFieldInteger) node("labelfieldQueuePhoneNum")).getTextField().setText(phone);
			ctl(LineupArtificialTakeNoController.class).lineupTakeNo();
		});
	}

	static QueueOrderData lastQueueOrder(String prefix) {
		// The number with the highest code among today's numbers with that prefix; get throws if
		// there is none.
		return db().getQueueOrderTable().findTodayData().stream().filter(o -> prefix.equals(o.getCodePrefix()))
				.max((a, b) -> Integer.compare(a.getCode(), b.getCode())).get();
	}

	static void query(boolean byCode, String text) {
		// The query pane is loaded by its toggle, then set to search by code or by phone before
		// typing.
		fx(() -> ((ToggleButton) node("togglebuttonQueueQueryNum")).setSelected(true));
		waitFor(() -> node("labelfiledQueueQuery") != null);
		fx(() -> {
			((ToggleButton) node(byCode ? "togglebuttonQueueNoQuery" : "togglebuttonPhoneNumQuery")).setSelected(true);
			((BrilezoLabelFieldInteger) node("labelfiledQueueQuery")).getTextField().setText(text);
			ctl(LineupQueryNumController.class).buttonQuery();
		});
	}

	/** the controller of the queue list's cell showing that number */
	static LineupTakeNoCellController queueCell(long queueOrderId) {
		// layout makes the list create cells for its current items before lookupAll. Only cells
		// that exist are searched, so a number scrolled out of view counts as not listed.
		return fx(() -> {
			queueList().layout();
			for (Node n : queueList().lookupAll(".list-cell")) {
				BrilezoListCell<?> cell = (BrilezoListCell<?>) n;
				if (cell.getItem() != null && ((QueueOrderData) cell.getItem()).getId() == queueOrderId)
					return (LineupTakeNoCellController) cell.getController();
			}
			throw new AssertionError("number not listed " + queueOrderId);
		});
	}

	static List<Long> ids(List<?> rows) {
		// Every item must be a BookRecordData or a QueueOrderData, since anything else fails the
		// cast.
		return rows.stream().map(r -> r instanceof BookRecordData ? ((BookRecordData) r).getId() : ((QueueOrderData) r).getId())
				.collect(Collectors.toList());
	}

	/** answers the open confirmation */
	static void answer(ButtonType type) {
		// Waits until a showing dialog has a button of that type, then fires that button on the FX
		// thread.
		waitFor(() -> fx(() -> confirmation(type) != null));
		fx(() -> confirmation(type).fire());
	}

	private static Button confirmation(ButtonType type) {
		Button found = null;
		// Every showing window whose root is a DialogPane is checked, and the last one holding the
		// button wins.
		for (Window window : Window.getWindows())
			if (window.isShowing() && window.getScene() != null && window.getScene().getRoot() instanceof DialogPane
					&& ((DialogPane) window.getScene().getRoot()).lookupButton(type) != null)
				found = (Button) ((DialogPane) window.getScene().getRoot()).lookupButton(type);
		return found;
	}

	/** waits for a toast with that text */
	static void toast(String text) {
		// A toast is a showing Popup with a Label whose text equals the given one exactly.
		waitFor(() -> fx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing()
				&& ((Popup) w).getContent().stream().anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText())))));
	}
}
