/*
 * Checks three things: the customer's screen on a second stage, the home screen's check for a
 * newer version, and the CheckUpdate tool that zips the changed files. The screen test registers
 * its own stage under the dual panel state, feeds it through RestaurantWorker's dualPanel calls
 * and reads its labels by fx:id. The version test points the launcher config at the cloud's update
 * address and changes the cloud's version in between two checks. All reads of the UI go through
 * fx, and each test undoes what it changed in a finally block.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.application.CheckUpdate;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.dialog.DualPanelShowPaywayController;
import info.brilezo.cate.controller.dialog.FindNewVersionController;
import info.brilezo.cate.controller.dual_panel.DualMainPaneController;
import info.brilezo.cate.controller.main.MainHomeNewController;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.alibaba.fastjson.JSONObject;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * D1 the customer's screen on a second monitor, U1 the check for a newer version, X1 the maker's
 * CheckUpdate tool.
 */
class CustomerScreenUpdateJobsTest {

	/**
	 * The one app manager all three tests work through.
	 */
	private static final CateAppManager app = CateAppManager.getInstance();

	@BeforeAll
	static void login() {
		CateTestProgram.login("shouyin", "111111");
	}

	/** D1: the order, the amounts and the pay guide reach the customer's screen */
	@Test
	void theCustomerScreenShowsTheOrderItsAmountsAndThePayGuide() {
		// the stage MainApplication opens on a second screen (there is one screen here)
		Stage dual = fx(() -> {
			Stage stage = new Stage();
			// Registered under "dual_panel_state", the name the worker's dual panel calls and
			// findSceneManager look up.
			app.getStateManager().addStage("dual_panel_state", stage).initScene("dual_panel_scene").initRootPaneByFxmlName("dual_panel/dual_launcher");
			stage.show();
			return stage;
		});
		try {
			RestaurantWorker worker = app.getRestaurantWorker();
			// Two eat-in lines: product 1001 twice and product 1002 once.
			List<OrderDetailData> lines = new ArrayList<>(List.of(
					worker.createOrderDetailDataByProduct(db().getProductTable().findDataById(1001), "eatIn", 2),
					worker.createOrderDetailDataByProduct(db().getProductTable().findDataById(1002), "eatIn", 1)));
			// Table A1 for 3 guests with those lines; the labels below are checked against these
			// values.
			worker.dualPanelOrder(null, "A1", 3, lines);
			// The dual panel's root controller changes to DualMainPaneController once an order
			// arrives.
			waitFor(() -> app.getStateManager().findSceneManager("dual_panel_state").getRootController() instanceof DualMainPaneController);
			waitFor(() -> fx(() -> ((ListView<?>) dual.getScene().lookup("#listViewDetail")).getItems().size() == 2));
			assertTrue(text(dual, "labelTable").contains("A1"));
			assertTrue(text(dual, "labelPeopleCount").contains("3"));
			// The expected total comes from the same OrderInfoData helper and two-decimal
			// formatting, so the test needs no prices of its own.
			assertEquals("￥" + BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(lines)), text(dual, "labelOrderAmount"));
			// The line added last is shown until dualPanelSelect(0) picks the first one.
			assertEquals(lines.get(1).getProductName(), text(dual, "labelProductName"));
			worker.dualPanelSelect(0);
			waitFor(() -> lines.get(0).getProductName().equals(text(dual, "labelProductName")));

			// Payable 92.00, paid 100.00 and change 8.00, since 100 − 92 = 8; the labels below
			// show the first and the last.
			worker.dualPanelCheckout("92.00", "100.00", "0.00", "8.00");
			waitFor(() -> "￥8.00".equals(text(dual, "labelZhaolingAmount")));
			assertEquals("￥92.00", text(dual, "labelPayableAmount"));

			worker.dualPanelCheckoutPayGuide(0);
			waitFor(() -> fx(() -> BrilezoController.getController(DualPanelShowPaywayController.class) != null
					&& BrilezoController.getController(DualPanelShowPaywayController.class).getBrilezoDialog().isShowing()));
			// The pay guide dialog has to be owned by the customer's stage, not by the main
			// window.
			assertTrue(fx(() -> BrilezoController.getController(DualPanelShowPaywayController.class).getBrilezoDialog().getOwner() == dual));
			worker.dualPanelCheckoutCloseGuide();
			waitFor(() -> fx(() -> !BrilezoController.getController(DualPanelShowPaywayController.class).getBrilezoDialog().isShowing()));

			// the order done, the screen waits for the next one
			worker.dualPanelOrder(null, "", 0, null);
			waitFor(() -> fx(() -> dual.getScene().lookup("#vboxNoOrder").isVisible()));
			assertTrue(text(dual, "labelTable").contains("——"));
		} finally {
			fx(dual::close);
		}
	}

	/** U1: the home screen asks the update address for a newer version than the launcher's */
	@Test
	void checkingForANewerVersionOffersItOnlyWhenTheCloudHasOne() {
		// The update address is built from the user config's server_url.
		String update = CateXmlConfig.getUserConfig().getString("server_url", "") + "/Front/App/update";
		// With versionCode 1 and an empty log, the cloud's version as it stands is not offered, as
		// the toast below shows.
		CateXmlConfig.getLauncher().setValue("webSite", update).setValue("versionCode", 1).setValue("updateLog", "").saveConfig();
		MainHomeNewController home = BrilezoController.getController(MainHomeNewController.class);

		fx(home::onCheckUpdate);
		waitFor(() -> "当前已是最新版本".equals(toast()));

		JSONObject version = shop().getObject("update");
		// A copy of the cloud's update row, written back in finally so later tests see the version
		// they expect.
		JSONObject saved = (JSONObject) version.clone();
		try {
			// Version code 2, version name 1.1.0, the file and a log; the escaped \n in the log
			// comes out as two lines in the dialog.
			CloudJobsTest.console("update 2 1.1.0 cate-1.1.0.zip 新增副屏广告\\n修复打印");
			fx(home::onCheckUpdate);
			waitFor(() -> fx(() -> BrilezoController.getController(FindNewVersionController.class) != null
					&& BrilezoController.getController(FindNewVersionController.class).getBrilezoDialog().isShowing()));
			FindNewVersionController offer = BrilezoController.getController(FindNewVersionController.class);
			Window dialog = offer.getBrilezoDialog();
			assertEquals("版本号:1.1.0", fx(() -> ((Label) dialog.getScene().lookup("#lvNewVersion")).getText()));
			assertEquals(List.of("新增副屏广告", "修复打印"), fx(() -> ((VBox) dialog.getScene().lookup("#vbInfo")).getChildren().stream()
					.map(label -> ((Label) label).getText()).collect(java.util.stream.Collectors.toList())));
			// later: the check from the home screen leaves the cashier where they were
			fx(offer::onClose);
			assertFalse(fx(() -> dialog.isShowing()));
			// Closing the offer leaves the main pane as the root.
			assertTrue(app.getRootController() instanceof MainPaneController);
		} finally {
			version.clear();
			version.putAll(saved);
		}
	}

	/** X1: CheckUpdate zips what changed from cate_old to cate_pro into update.zip */
	@Test
	void checkUpdateZipsTheFilesChangedBetweenTheTwoProgramFolders() throws Exception {
		// the tool's folders: relative to the working folder where C: is no drive
		Path root = Paths.get("C:/brilezo");
		// On a system without drive letters the path is relative; the test is skipped when it is
		// absolute or already exists, so no real folder is written or deleted.
		assumeFalse(root.isAbsolute() || Files.exists(root), "C:/brilezo is a real folder here");
		try {
			// cate.jar differs between the two folders, keep.xml is the same in both and new.png
			// exists only in cate_pro, so the zip should hold only the jar and the image.
			write(root.resolve("cate_old/lib/cate.jar"), "1.0");
			write(root.resolve("cate_old/data/config/keep.xml"), "same");
			write(root.resolve("cate_pro/lib/cate.jar"), "1.1");
			write(root.resolve("cate_pro/data/config/keep.xml"), "same");
			write(root.resolve("cate_pro/data/image/new.png"), "png");

			CheckUpdate.main(new String[0]);

			List<String> entries = new ArrayList<>();
			try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(root.resolve("update.zip")))) {
				// Each entry is stored as "name=content", so a wrong file or wrong content both
				// fail the comparison.
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
					entries.add(entry.getName() + "=" + new String(zip.readAllBytes(), StandardCharsets.UTF_8));
			}
			// Sorted, so the order of the entries in the zip doesn't matter.
			entries.sort(null);
			assertEquals(List.of("data/image/new.png=png", "lib/cate.jar=1.1"), entries);
		} finally {
			if (Files.exists(root))
				Files.walk(root).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			new File("C:").delete();
		}
	}

	private static void write(Path file, String content) throws Exception {
		// Parent folders are created first, so any nested path can be written.
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(Stage stage, String fxId) {
		// Labels are found by fx:id on the stage's scene, read on the FX thread.
		return fx(() -> ((Label) stage.getScene().lookup("#" + fxId)).getText());
	}

	/** the text of the toast on show, or null */
	private static String toast() {
		return fx(() -> {
			// The first Label in any showing popup is taken as the toast; null when none shows, so
			// waitFor keeps polling.
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof PopupWindow) {
					for (Node node : ((PopupWindow) window).getScene().getRoot().getChildrenUnmodifiable())
						if (node instanceof Label)
							return ((Label) node).getText();
				}
			}
			return null;
		});
	}
}
