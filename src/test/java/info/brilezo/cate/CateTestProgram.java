/*
 * Brings up the whole application once per test JVM and hands tests a logged-in session. start
 * launches the FX toolkit, points the database path into a temporary folder, starts the cloud
 * stubs on free ports and writes their addresses into the user config. It then starts
 * MainApplication and clicks through registration to the login screen; later calls only restore
 * the shared database and session. login drives the login and duty screens and records the session
 * for restore. fx, waitFor, node and the other helpers let test threads act on the FX thread and
 * poll the screens.
 */
package info.brilezo.cate;

import static org.junit.jupiter.api.Assertions.fail;

import info.brilezo.cate.application.MainApplication;
import info.brilezo.cate.controller.DailyReportControllerNew;
import info.brilezo.cate.controller.DutyCourse1Controller;
import info.brilezo.cate.controller.DutyCourse2Controller;
import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.RegisteredController_1;
import info.brilezo.cate.controller.RegisteredController_2;
import info.brilezo.cate.controller.RegisteredController_3;
import info.brilezo.cate.controller.main.MainHomeNewController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.ImageComboboxPane;
import info.brilezo.cate.view.ImagePassTextFieldPane;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.javafx.FxTestSupport;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.BrilezoCheckBox;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.stubs.cloud.CloudHttp;
import info.brilezo.stubs.cloud.CloudReader;
import info.brilezo.stubs.cloud.CloudShop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The running program for job tests, once per test JVM: the cloud stand-in (stubs/cloud/shop.json)
 * on free ports, user_config pointed at it, a Derby database in a temporary folder, the program
 * started as MainApplication starts it, registered with the stand-in's install code and its shop's
 * data downloaded, waiting on the login screen.
 */
public final class CateTestProgram {

	/**
	 * Set once the application has created its database. Together with failed, it decides whether
	 * start launches the program, only restores, or throws.
	 */
	private static CateDatabaseManager db;
	private static CloudShop shop;
	private static BrilezoServerController cloud;
	private static String dbPath;
	/**
	 * The first start failure. Every later start rethrows it instead of launching a second
	 * program.
	 */
	private static Throwable failed;
	// the session login() left, put back when a test with its own database ran in between
	private static StaffAccountData staff;
	private static WorkRecordData workRecord;
	private static WorkDutyTimeData workDuty;

	private CateTestProgram() {
	}

	public static synchronized void start() {
		if (failed != null)
			throw new IllegalStateException("the program did not start", failed);
		if (db != null) {
			restore();
			return;
		}
		try {
			FxTestSupport.startToolkit();
			// Printer output left from earlier runs is removed so that ticketsOf shows only what
			// this run printed.
			File[] printed = new File("data/cache/printer-out").listFiles((dir, name) -> name.endsWith(".txt"));
			for (File file : printed == null ? new File[0] : printed)
				file.delete();
			dbPath = Files.createTempDirectory("cate-program").resolve("db").toString();
			System.setProperty("brilezo.db.path", dbPath);

			BrilezoSocketMain.initialize();
			shop = new CloudShop(Paths.get("stubs/cloud/shop.json"));
			// Port 0 gives free ports to both stubs; the bound ports are read back before they go
			// into the config.
			cloud = BrilezoSocketMain.getInstance().startServer("cloud-test", new BrilezoSocketConfig().setPort(0),
					new CloudReader(shop), new BrilezoWriteJson<>());
			int httpPort = CloudHttp.start(shop, 0).getAddress().getPort();
			CateXmlConfig.getUserConfig().setValue("server_ip", "127.0.0.1").setValue("server_port", cloud.getPort())
					.setValue("server_url", "http://127.0.0.1:" + httpPort).setValue("print_url", "http://127.0.0.1:" + httpPort + "/Rest/Print/printBill")
					.setValue("app_id", "").saveConfig();
			// the launcher's own mark that its update is in place (the launcher writes it after updating),
			// taken from the literal LauncherController checks
			String launcher = new String(Files.readAllBytes(Paths.get("src/main/java/info/brilezo/cate/controller/LauncherController.java")),
					StandardCharsets.UTF_8);
			java.util.regex.Matcher title = java.util.regex.Pattern.compile("getString\\(\"title\", \"\"\\)\\.equals\\(\"([^\"]+)\"").matcher(launcher);
			// find's result is not checked. Without a match, group(1) throws
			// IllegalStateException, which the catch below records as a start failure.
			title.find();
			CateXmlConfig.getLauncher().setValue("title", title.group(1)).saveConfig();

			// The program starts on the FX thread as at a real launch, and each following stage is
			// awaited by polling the root controller.
			fx(() -> new MainApplication().start(new Stage()));
			waitFor(() -> CateAppManager.getInstance().getRootController() instanceof RegisteredController_1);
			// Taken from the application rather than created here, so tests share the program's
			// own database.
			db = CateAppManager.getInstance().getCateTableManager();
			if (BrilezoSocketMain.getInstance().getServer("cate") == null) {
				// another run holds the handset port: the same handset server on a free port
				BrilezoSocketMain.getInstance().startServer("cate", new BrilezoSocketConfig().setPort(0),
						new info.brilezo.cate.core.socket.ServerMessageReader4Android(),
						new info.brilezo.cate.core.socket.ServerMessageWriter4Android());
			}

			// Registration: press next, then tick registerCheck and press next again. The install
			// code is entered only after the program reports a server connection.
			fx(() -> nextButton().fire());
			waitFor(() -> CateAppManager.getInstance().getRootController() instanceof RegisteredController_2);
			fx(() -> {
				((BrilezoCheckBox) node("registerCheck")).setSelected(true);
				nextButton().fire();
			});
			waitFor(() -> CateAppManager.getInstance().getRootController() instanceof RegisteredController_3);
			waitFor(() -> CateAppManager.getInstance().isServerConnect());
			fx(() -> {
				((javafx.scene.control.TextField) node("codeTextField")).setText(shop.getString("installCode"));
				BrilezoController.getController(RegisteredController_3.class).onConfirm();
			});
			waitFor(() -> CateAppManager.getInstance().getRootController() instanceof LoginController);
		} catch (Exception | AssertionError e) {
			failed = e;
			throw new IllegalStateException("the program did not start", e);
		}
	}

	/**
	 * Logs in on the login screen and, when no shift is open, goes on duty with opening cash; ends on
	 * main_pane with the home screen.
	 */
	public static synchronized void login(String account, String password) {
		// start also puts back the shared database and session if another test class replaced
		// them.
		start();
		CateAppManager app = CateAppManager.getInstance();
		StaffAccountData current = CateSerializableManager.getInstance().getCurStaffAccountData();
		// Already on the main pane as this account: skip straight to the home screen.
		boolean loggedIn = app.getRootController() instanceof MainPaneController && current != null
				&& account.equals(current.getAccount());
		if (!loggedIn) {
			if (!(app.getRootController() instanceof LoginController)) {
				// Any other screen is logged out first, so the login screen's nodes exist.
				fx(() -> app.logout());
			}
			fx(() -> {
				@SuppressWarnings("unchecked")
				ImageComboboxPane<StaffAccountData> users = (ImageComboboxPane<StaffAccountData>) node("userCombobox");
				// An account missing from the list leaves the current selection unchanged.
				users.getCombobox().getItems().stream().filter(s -> account.equals(s.getAccount())).findFirst()
						.ifPresent(s -> users.getCombobox().getSelectionModel().select(s));
				((ImagePassTextFieldPane) node("passTextField")).getTextField().setText(password);
				BrilezoController.getController(LoginController.class).go2login(null);
			});
			// Login ends either on the main pane or, when a shift must be opened, on the daily
			// report screen.
			waitFor(() -> app.getRootController() instanceof MainPaneController
					|| app.getRootController() instanceof DailyReportControllerNew);
			if (app.getRootController() instanceof DailyReportControllerNew) {
				fx(() -> {
					// the duty course the first shift shows: read both pages
					DutyCourse1Controller course = BrilezoController.getController(DutyCourse1Controller.class);
					if (course != null && course.getBrilezoDialog().isShowing()) {
						course.onReaded();
						BrilezoController.getController(DutyCourse2Controller.class).onReaded();
					}
				});
				if (fx(() -> node("offdutyInfoPane").isVisible())) {
					// another staff member's shift is open: hand it over first, once its figures are in
					settled();
					// Goes off duty with 0 paid in, then waits for the on-duty pane. The first
					// wait presses at most one confirmation per poll and ends once one is pressed
					// or the pane shows; the second waits for the pane itself.
					fx(() -> payment("offdutyInfoPane").setText("0"));
					onOffDuty();
					waitFor(() -> fx(() -> node("ondutyInfoPane").isVisible() || confirm()));
					waitFor(() -> fx(() -> node("ondutyInfoPane").isVisible()));
				}
				// Opens the new shift with 200 as opening cash.
				fx(() -> payment("ondutyInfoPane").setText("200"));
				onOffDuty();
				waitFor(() -> app.getRootController() instanceof MainPaneController);
			}
		}
		fx(() -> BrilezoController.getController(MainPaneController.class).goHome());
		waitFor(() -> BrilezoController.getController(MainHomeNewController.class) != null);
		// Recorded after every successful login so that restore can reinstate this session.
		staff = CateSerializableManager.getInstance().getCurStaffAccountData();
		workRecord = CateSerializableManager.getInstance().getWorkRecordData();
		workDuty = CateSerializableManager.getInstance().getWorkDutyTimeData();
	}

	/** back to the main pane's home screen */
	public static void home() {
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> BrilezoController.getController(MainPaneController.class).goHome());
	}

	/** closes every window but the main one: what a test left open */
	public static void closeDialogs() {
		fx(() -> {
			// Copied first, because hiding windows changes the live window list during the loop.
			for (Window window : new java.util.ArrayList<>(Window.getWindows()))
				if (window != CateAppManager.getInstance().getMainStage() && window.isShowing())
					window.hide();
		});
	}

	/** puts the program's database and session back after a test class that held its own database */
	private static void restore() {
		// The path property is reset on every call, even when the manager is already in place,
		// since another test may have pointed it elsewhere.
		System.setProperty("brilezo.db.path", dbPath);
		// The same manager object is installed: there is nothing else to restore.
		if (CateAppManager.getInstance().getCateTableManager() == db)
			return;
		try {
			java.lang.reflect.Field field = CateAppManager.class.getDeclaredField("cateTableManager");
			field.setAccessible(true);
			field.set(CateAppManager.getInstance(), db);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// the shop's setting from the program's database; tables and dishes stay the objects the screens show
		CateSerializableManager sm = CateSerializableManager.getInstance();
		// Reloads the shop setting from the reinstalled database, then puts back the session that
		// login last recorded. These fields are null if login has not run yet.
		sm.setCurSubbranchSettingData();
		sm.setCurStaffAccountData(staff);
		sm.setWorkRecordData(workRecord);
		sm.setWorkDutyTimeData(workDuty);
	}

	public static CateDatabaseManager db() {
		return db;
	}

	public static CloudShop shop() {
		return shop;
	}

	public static BrilezoServerController cloud() {
		return cloud;
	}

	/** runs on the FX thread, waits for it and rethrows what it threw */
	public static <T> T fx(Callable<T> callable) {
		// Already on the FX thread: run directly, because waiting on runLater here would block the
		// thread that must run it.
		if (Platform.isFxApplicationThread()) {
			try {
				return callable.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				future.complete(callable.call());
			} catch (Throwable e) {
				future.completeExceptionally(e);
			}
		});
		try {
			// Waits at most 60 s. A timeout or interruption ends in the last catch as
			// IllegalStateException.
			return future.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// The cause is rethrown unwrapped, so runtime exceptions and assertion errors look as
			// they would on the caller's own thread.
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void fx(Runnable runnable) {
		fx(() -> {
			runnable.run();
			return null;
		});
	}

	/** polls the condition up to 20 s; fails on timeout */
	public static void waitFor(BooleanSupplier condition) {
		// Checks every 50 ms on the caller's thread, so conditions that touch nodes wrap
		// themselves in fx.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			pause(50);
		}
	}

	/** the node with that fx:id in the main stage's scene, else in any open window, else null */
	public static Node node(String fxId) {
		return fx(() -> {
			Stage main = CateAppManager.getInstance().getMainStage();
			Node found = lookup(main.getScene(), fxId);
			// The main scene wins; otherwise the first showing window, in getWindows order, that
			// has the id.
			for (Window window : Window.getWindows()) {
				if (found == null && window.isShowing())
					found = lookup(window.getScene(), fxId);
			}
			return found;
		});
	}

	/** a node inside a control (a scroll pane's content) joins the scene when the control gets its skin, at the next pulse */
	private static Node lookup(javafx.scene.Scene scene, String fxId) {
		if (scene == null)
			return null;
		Node found = scene.lookup("#" + fxId);
		if (found == null) {
			// Forcing CSS builds missing skins now, so a node that was not found yet can be found
			// without waiting for a pulse.
			scene.getRoot().applyCss();
			found = scene.lookup("#" + fxId);
		}
		return found;
	}

	/** waits until no progress indicator shows (a shift's figures load behind one; handing over before they are in fails) */
	public static void settled() {
		// A loading overlay counts as a showing transparent Stage whose scene contains a
		// progress-indicator node.
		waitFor(() -> fx(() -> Window.getWindows().stream().noneMatch(w -> w.isShowing() && w instanceof Stage
				&& ((Stage) w).getStyle() == javafx.stage.StageStyle.TRANSPARENT && w.getScene().getRoot().lookup(".progress-indicator") != null)));
	}

	/** the text printed so far (since start) on the printer at that address */
	public static String ticketsOf(String printerAddress) {
		try {
			File file = new File("data/cache/printer-out/" + printerAddress + ".txt");
			// A missing file means that address has printed nothing yet.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the on/off duty button, once a second has passed since its last click (it ignores quicker ones) */
	public static void onOffDuty() {
		// The user data holds the last click time in milliseconds. A click 300 ms ago gives a
		// pause of 800 ms; a click more than 1.1 s ago gives none.
		Object last = fx(() -> node("buttonDailyReport").getUserData());
		if (last != null)
			pause(Math.max(0, 1100 - (System.currentTimeMillis() - (long) last)));
		fx(() -> BrilezoController.getController(DailyReportControllerNew.class).onduty());
	}

	private static javafx.scene.control.TextField payment(String dutyPane) {
		return ((TextFieldLabelPane) node(dutyPane).lookup("#textFieldPayment")).getTextField();
	}

	/** presses OK on an open confirmation (as for orders still open at handover); false when none is open */
	private static boolean confirm() {
		for (Window window : Window.getWindows()) {
			// Presses only dialogs that have an OK button; the first one found wins.
			if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
				Node ok = ((DialogPane) window.getScene().getRoot()).lookupButton(ButtonType.OK);
				if (ok != null) {
					((Button) ok).fire();
					return true;
				}
			}
		}
		return false;
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Button nextButton() {
		String next = CateAppManager.getInstance().getResourceBundle().getString("button_next_step");
		// The button is matched by its text from the resource bundle, so the match follows the
		// program's language. get throws when no such button is shown.
		return (Button) CateAppManager.getInstance().getMainStage().getScene().getRoot().lookupAll(".button").stream()
				.filter(n -> n instanceof Button && next.equals(((Button) n).getText())).findFirst().get();
	}
}
