/*
 * Checks the start of the program as a new shop runs it: launch, registration by install code,
 * staff login by password, keypad or card, going on duty, the duty course and the lock screen. It
 * also checks what a fresh database manager and the saved config file show for the next start. The
 * tests carry no order annotation, so each one first brings the program to the screen it needs,
 * through toLogin or CateTestProgram.login, and puts back anything it changes, such as the
 * registration in the config. Helpers find controls by fx id or button text, and read and close
 * alerts and toasts.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.DutyCourse1Controller;
import info.brilezo.cate.controller.DutyCourse2Controller;
import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.RegisteredController_2;
import info.brilezo.cate.controller.RegisteredController_3;
import info.brilezo.cate.controller.main.MainHomeNewController;
import info.brilezo.cate.controller.main.MainLockScreenController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.ImageComboboxPane;
import info.brilezo.cate.view.ImagePassTextFieldPane;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.BrilezoCheckBox;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.stubs.cloud.CloudShop;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's start as a new shop runs it (S1–S5): launch, registration with the install code,
 * staff login, going on duty with opening cash, locking the screen; and what a second start finds.
 */
class StartJobsTest {

	/**
	 * One manager instance is shared by all the tests.
	 */
	private static final CateAppManager app = CateAppManager.getInstance();

	@BeforeAll
	static void start() {
		CateTestProgram.start();
	}

	@AfterAll
	static void backHome() {
		// Leaves the cashier account logged in with a shift open for the classes that run after
		// this one.
		CateTestProgram.login("shouyin", "111111");
	}

	/** S1: the launcher hands on to CateAppManager.initialize: database, cloud client, handset server */
	@Test
	void launchOpensTheDatabaseAndStartsTheCloudClientAndTheHandsetServer() {
		// Launch has shown the main stage with its title and connected to the server.
		assertEquals("智慧餐饮收银系统 V1.0.0", app.getMainStage().getTitle());
		assertTrue(app.getMainStage().isShowing());
		assertTrue(app.isServerConnect());
		// A port above 0 means the handset server is bound.
		assertTrue(BrilezoSocketMain.getInstance().getServer("cate").getPort() > 0);
		// the cloud took the device's login with the app id it was registered with
		assertTrue(List.of(CateTestProgram.cloud().getAllClients()).stream().anyMatch(device -> device.getLevel() > 0));
	}

	/** S2: the install code binds the device to the shop, whose data downloads; other codes are refused */
	@Test
	void registrationTakesOnlyTheShopsInstallCodeAndDownloadsItsData() throws Exception {
		// The registered app id in the user config is the shop's own app id.
		assertEquals(shop().getString("appId"), CateXmlConfig.getUserConfig().getString("app_id", ""));
		assertEquals("好味小馆（人民路店）", db().getSubbranchTable().getFirstData().getBusinessName());
		// Each count matches the shop's rows that are not deleted, so the download kept all of
		// them and nothing more.
		assertEquals(rows("tableList"), db().getSubbranchTableTable().getAllDataListNotDelete().size());
		assertEquals(rows("productList"), db().getProductTable().getAllDataListNotDelete().size());
		assertEquals(rows("payModeList"), db().getPayModelTable().getAllDataListNotDelete().size());
		// staff passwords arrive hashed the way LoginController checks them
		assertEquals(BrilezoUtilsMD5.getMD5Code("111111#&%@##%%^^&@$#%@$#^%&"), db().getStaffAccountTable().findPasswordByAccount("shouyin"));

		// The registration is saved before the refusals below, because an invalid code's reply
		// empties it.
		String appId = CateXmlConfig.getUserConfig().getString("app_id", ""), secret = CateXmlConfig.getUserConfig().getString("app_secret", "");
		try {
			fx(() -> {
				// The agreement box is cleared before pressing next, so the program refuses to
				// move on.
				app.initRootPaneByFxmlName(RegisteredController_2.PANE_NAME);
				((BrilezoCheckBox) node("registerCheck")).setSelected(false);
				nextButton().fire();
			});
			assertEquals("请先阅读并同意服务协议", closeAlert());

			fx(() -> app.initRootPaneByFxmlName(RegisteredController_3.PANE_NAME));
			// A code of only spaces counts as empty.
			code("  ");
			assertEquals("安装码不能为空", closeAlert());
			// The server rejects an unknown code, and its message comes back with the code 40004.
			code("HWXG-0000-0000");
			assertEquals("40004：安装码无效", closeAlert());
			// The refusal also clears the app id in the config, and the registration page stays
			// up.
			waitFor(() -> CateXmlConfig.getUserConfig().getString("app_id", "").isEmpty());
			assertTrue(app.getRootController() instanceof RegisteredController_3);
		} finally {
			// the refused code's reply emptied the device's registration: put the shop's back
			CateXmlConfig.getUserConfig().setValue("app_id", appId).setValue("app_secret", secret).saveConfig();
			// Runs even if an assertion failed, so the other tests find the login screen.
			toLogin();
		}
	}

	/** S3: the login screen lists the staff who may log in here; a wrong password or card is refused */
	@Test
	void staffLogInByPasswordOrByCardAndWrongOnesAreRefused() {
		toLogin();
		ImageComboboxPane<StaffAccountData> users = users();
		// Exactly the two staff accounts that may log in here are listed, in this order.
		assertEquals(List.of("dianzhang", "shouyin"), fx(() -> users.getCombobox().getItems().stream().map(StaffAccountData::getAccount)
				.collect(Collectors.toList())));

		// An empty password is refused before any check against the database.
		fx(() -> {
			select(users, "dianzhang");
			password().setText("");
			BrilezoController.getController(LoginController.class).go2login(null);
		});
		assertEquals("密码不能为空", closeAlert());
		fx(() -> {
			password().setText("111111");
			BrilezoController.getController(LoginController.class).go2login(null);
		});
		assertEquals("密码错误，请重新输入", closeAlert());
		assertTrue(app.getRootController() instanceof LoginController);
		// A wrong password leaves the login screen up and clears the password field.
		assertEquals("", fx(() -> password().getText()));

		// a staff card is read as ten digits into the card field
		fx(() -> ((ToggleButton) node("tbLoginByCard")).fire());
		// In card mode, setting the text alone attempts the login, with no button pressed; an
		// unknown card is refused with an alert.
		fx(() -> ((TextField) node("textFieldCode")).setText("0000099999"));
		assertEquals("登录失败，请检查员工卡是否正常。", closeAlert());
		// A known card logs in its staff member, here the cashier.
		fx(() -> ((TextField) node("textFieldCode")).setText("0000090002"));
		waitFor(() -> !(app.getRootController() instanceof LoginController));
		assertEquals("shouyin", CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());

		toLogin();
		// Back in account mode, the keypad digits type the password before go2login is called.
		fx(() -> {
			((ToggleButton) node("tbLoginByAccount")).fire();
			select(users, "dianzhang");
			for (char digit : "123456".toCharArray())
				keypad(digit).fire();
			BrilezoController.getController(LoginController.class).go2login(null);
		});
		waitFor(() -> !(app.getRootController() instanceof LoginController));
		assertEquals("dianzhang", CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
	}

	/** S4: the staff member goes on duty with the opening cash and reaches the home screen */
	@Test
	void goingOnDutyOpensAShiftWithTheOpeningCashAndShowsTheHomeScreen() {
		// CateTestProgram.login also goes on duty, so the last work record is the manager's open
		// shift.
		CateTestProgram.login("dianzhang", "123456");

		StaffAccountData manager = db().getStaffAccountTable().findDataByAccount("dianzhang");
		WorkRecordData shift = db().getWorkRecordTable().findServerPadLastData();
		assertEquals(manager.getId(), shift.getUserId());
		// Status 1 is an open shift; the backup amount is the opening cash of 200.
		assertEquals(1, shift.getHandoverStatus());
		assertEquals(0, new BigDecimal("200").compareTo(shift.getBackupAmount()));
		assertEquals(shift.getId(), CateSerializableManager.getInstance().getWorkRecordData().getId());
		assertTrue(app.getRootController() instanceof MainPaneController);
		assertTrue(fx(() -> node("main_home").isVisible() && node("main_eat").isVisible() && node("main_lock_screen").isVisible()));
		// The home pane is already on the main stage's scene, which shows the home screen is the
		// one on display.
		assertTrue(fx(() -> BrilezoController.loadPane("main/main_home_new").getScene() == app.getMainStage().getScene()));
		assertEquals("好味小馆（人民路店）", CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName());
	}

	/** S4: the opening cash field takes only an amount of money (at most two decimals) */
	@Test
	void theOpeningCashFieldTakesOnlyAnAmount() {
		// Reaches the on-duty field by looking it up inside its pane on the loaded daily report
		// pane.
		TextField cash = fx(() -> ((TextFieldLabelPane) BrilezoController.loadPane("daily_report_pane_new")
				.lookup("#ondutyInfoPane").lookup("#textFieldPayment")).getTextField());
		// "12.5" is kept, while "12.555" (three decimals) and "012" (a leading zero) are refused,
		// so the text stays "12.5".
		fx(() -> {
			cash.setText("12.5");
			cash.setText("12.555");
			cash.setText("012");
		});
		assertEquals("12.5", fx(() -> cash.getText()));
		// The field is emptied so the opening cash typed here is not left behind in it.
		fx(() -> cash.setText(""));
	}

	/** S4: the duty course shown before the first shift leads from its first page to its second */
	@Test
	void theDutyCourseLeadsFromItsFirstPageToItsSecond() {
		// Shows the first page and marks it read, which closes it and opens the second page.
		fx(() -> {
			CateDialogHelper.getInstance().loadDialogDataUrl(DutyCourse1Controller.PANE_NAME).show();
			BrilezoController.getController(DutyCourse1Controller.class).onReaded();
		});
		assertFalse(fx(() -> BrilezoController.getController(DutyCourse1Controller.class).getBrilezoDialog().isShowing()));
		DutyCourse2Controller second = BrilezoController.getController(DutyCourse2Controller.class);
		assertTrue(fx(() -> second.getBrilezoDialog().isShowing()));
		fx(second::onReaded);
		assertFalse(fx(() -> second.getBrilezoDialog().isShowing()));
	}

	/** S5: the locked screen opens again only for the staff member on duty, by keypad or by card */
	@Test
	void theLockedScreenOpensOnlyForTheStaffOnDuty() {
		// The cashier is on duty, so only the cashier's password or card may open the locked
		// screen.
		CateTestProgram.login("shouyin", "111111");
		lock();
		// The manager's password is refused on the keypad while the cashier is on duty, and the
		// screen stays locked.
		fx(() -> {
			for (char digit : "123456".toCharArray())
				keypad(digit).fire();
			BrilezoController.getController(MainLockScreenController.class).go2login();
		});
		assertEquals("密码错误，请重新输入", closeAlert());
		assertTrue(app.getRootController() instanceof MainLockScreenController);
		fx(() -> {
			for (char digit : "111111".toCharArray())
				keypad(digit).fire();
			BrilezoController.getController(MainLockScreenController.class).go2login();
		});
		waitFor(() -> app.getRootController() instanceof MainPaneController);

		// Locks the screen again to try the card route.
		lock();
		// Switches the locked screen to card entry; another staff member's card only shows a
		// toast, and the screen stays locked.
		fx(() -> ((ToggleButton) node("tbLoginByCard")).fire());
		fx(() -> ((TextField) node("textFieldCode")).setText("0000090001"));
		waitFor(() -> "请使用当班员工卡".equals(toast()));
		assertTrue(app.getRootController() instanceof MainLockScreenController);
		// The on-duty staff member's card unlocks the screen back to the main pane with the
		// cashier still logged in.
		fx(() -> ((TextField) node("textFieldCode")).setText("0000090002"));
		waitFor(() -> app.getRootController() instanceof MainPaneController);
		assertEquals("shouyin", CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
	}

	/** started again, the program finds its database and its registration: no new tables, login next */
	@Test
	void aSecondStartFindsTheDatabaseAndTheRegistrationKept() throws Exception {
		// what CateAppManager.initialize opens at the next start
		CateDatabaseManager again = new CateDatabaseManager(CateAppManager.DATABASE_VERSION);
		// The database exists already, so the next start creates no new tables, and checkVersion
		// runs against it as it does at start.
		assertFalse(again.isNewDatabase());
		again.checkVersion();
		assertEquals(rows("productList"), again.getProductTable().getAllDataListNotDelete().size());
		// Both staff accounts can log in to the server.
		assertEquals(2, again.getStaffAccountTable().getAllDataListCanLoginServer().size());
		// the settings as the next start reads them from the file: registered, so login comes next
		Properties settings = new Properties();
		// The config file is read as XML properties, the way the next start finds it.
		try (InputStream in = new FileInputStream("data/config/user_config.xml")) {
			settings.loadFromXML(in);
		}
		assertEquals(shop().getString("appId"), settings.getProperty("app_id"));
		// The database version recorded in the file is the program's current one.
		assertEquals(String.valueOf(CateAppManager.DATABASE_VERSION), settings.getProperty("database_version"));
	}

	/** the rows of that list, not deleted, that the stand-in's shop holds at registration (later jobs upload more) */
	private static int rows(String list) throws java.io.IOException {
		// Only the rows not marked deleted are counted, since those are the ones the download
		// keeps.
		return new CloudShop(Paths.get("stubs/cloud/shop.json")).rows(list, row -> row.getIntValue("isDelete") == 0).size();
	}

	/** the login screen, shown anew only when another screen is up (each showing adds its listeners) */
	private static void toLogin() {
		// Each showing of the login screen adds its listeners, so it is shown anew only when
		// another screen is up.
		if (!(app.getRootController() instanceof LoginController))
			fx(() -> app.logout());
	}

	private static void lock() {
		fx(() -> ((ToggleButton) node("main_lock_screen")).fire());
		// Locking replaces the root controller with the lock screen's controller.
		waitFor(() -> app.getRootController() instanceof MainLockScreenController);
	}

	private static void code(String code) {
		fx(() -> {
			((TextField) node("codeTextField")).setText(code);
			BrilezoController.getController(RegisteredController_3.class).onConfirm();
		});
	}

	@SuppressWarnings("unchecked")
	private static ImageComboboxPane<StaffAccountData> users() {
		return (ImageComboboxPane<StaffAccountData>) node("userCombobox");
	}

	private static void select(ImageComboboxPane<StaffAccountData> users, String account) {
		users.getCombobox().getItems().stream().filter(s -> account.equals(s.getAccount())).findFirst()
				.ifPresent(s -> users.getCombobox().getSelectionModel().select(s));
	}

	private static TextField password() {
		return ((ImagePassTextFieldPane) node("passTextField")).getTextField();
	}

	/** a digit key of the on-screen keypad on the main stage */
	private static Button keypad(char digit) {
		// Finds the first visible button whose text is that digit; get() throws if the keypad has
		// no such key.
		return (Button) app.getMainStage().getScene().getRoot().lookupAll(".button").stream()
				.filter(n -> n.isVisible() && String.valueOf(digit).equals(((Button) n).getText())).findFirst().get();
	}

	private static Button nextButton() {
		// Matches the button by its text alone, whether or not it is visible.
		return (Button) app.getMainStage().getScene().getRoot().lookupAll(".button").stream()
				.filter(n -> "下一步".equals(((Button) n).getText())).findFirst().get();
	}

	/** waits for an alert, closes it and gives its text */
	private static String closeAlert() {
		// The one-element array lets the lambda pass the alert's text out to the caller.
		String[] text = new String[1];
		waitFor(() -> fx(() -> {
			for (Window window : Window.getWindows()) {
				// The first showing window whose root is a DialogPane is taken as the alert.
				if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
					text[0] = ((DialogPane) window.getScene().getRoot()).getContentText();
					// The alert is hidden once read, and returning true ends the wait.
					window.hide();
					return true;
				}
			}
			return false;
		}));
		return text[0];
	}

	/** the text of the toast on show, or null */
	private static String toast() {
		return fx(() -> {
			for (Window window : Window.getWindows()) {
				// A toast is taken to be a showing popup window; the first Label among its root's
				// children gives its text.
				if (window.isShowing() && window instanceof PopupWindow) {
					for (Node node : ((PopupWindow) window).getScene().getRoot().getChildrenUnmodifiable())
						if (node instanceof Label)
							return ((Label) node).getText();
				}
			}
			// waitFor keeps polling this until the toast with the expected text appears.
			return null;
		});
	}
}
