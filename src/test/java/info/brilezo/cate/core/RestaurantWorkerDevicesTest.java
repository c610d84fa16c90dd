/*
 * Covers the worker's device and settings rules: shortcut key lookup, toggle buttons bound to
 * settings, the customer display and the electronic scale. Every rule reads or writes the user
 * config from CateXmlConfig. That config is saved after each test and reset to the values the
 * tests depend on. The display and scale work through files under data/cache/com named after the
 * port. The tests read and prepare those files directly.
 */
package info.brilezo.cate.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.FxTestSupport;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Block C rules: shortcut keys, setting toggles, the customer display and the scales.
 */
class RestaurantWorkerDevicesTest {

	/**
	 * Built directly rather than taken from CateAppManager; none of these rules use the database.
	 */
	private final RestaurantWorker worker = new RestaurantWorker();

	@BeforeAll
	static void defaultShortcutKeys() throws Exception {
		FxTestSupport.startToolkit();
		// The default key map is filled through a private method invoked by reflection, so
		// defaults such as F3 are present before any lookup.
		Method init = CateSerializableManager.class.getDeclaredMethod("initDefaultShortcutKeyMap");
		init.setAccessible(true);
		init.invoke(CateSerializableManager.getInstance());
	}

	@AfterEach
	void resetSettings() {
		// The user config is shared and saved, so every key a test changes is reset here,
		// including switch_voice back to true.
		CateXmlConfig.getUserConfig().setValue("F2", "").setValue("X", "").setValue("shortcut_key_order", "")
				.setValue("switch_customer_display", false).setValue("customer_display_name", "")
				.setValue("electronic_scale_com_name", "").setValue("switch_voice", true).saveConfig();
	}

	/** A key does its default action until the user binds it, or binds that action to another key. */
	@Test
	void keyActionFollowsDefaultsAndUserBindings() {
		assertEquals("shortcut_key_self_module", worker.findKeyAction("F3"));
		// X has no default action and nothing bound to it yet.
		assertEquals("", worker.findKeyAction("X"));

		// The binding is stored in both directions, key to action and action to key. After this,
		// F1 no longer yields the order action.
		CateXmlConfig.getUserConfig().setValue("F2", "shortcut_key_order").setValue("shortcut_key_order", "F2");
		assertEquals("shortcut_key_order", worker.findKeyAction("F2"));
		assertEquals("", worker.findKeyAction("F1"));

		CateXmlConfig.getUserConfig().setValue("X", "shortcut_key_go_home");
		assertEquals("shortcut_key_go_home", worker.findKeyAction("X"));
	}

	/** A toggle shows its stored value (or the default) and saves each change to the settings. */
	@Test
	void toggleShowsAndSavesTheSetting() throws Exception {
		ToggleButton toggle = FxTestSupport.onFxThread(() -> new ToggleButton());
		// Creating, setting and listening on the toggle all run on the JavaFX thread.
		FxTestSupport.onFxThread(() -> {
			CateXmlConfig.getUserConfig().setValue("switch_voice", false);
			worker.switchButtonReapeatDefaultTrue(toggle, "switch_voice");
			// After the listener is attached, any later change to the toggle writes the stored
			// value back to switch_voice.
			worker.switchButtonListener(toggle, "switch_voice", false, null);
		});
		assertFalse(toggle.isSelected());
		assertEquals("关闭", toggle.getText());

		FxTestSupport.onFxThread(() -> toggle.setSelected(true));

		assertEquals("开启", toggle.getText());
		assertTrue(CateXmlConfig.getUserConfig().getBoolean("switch_voice", false));
	}

	/** Type 1 shows the change, 2 the price, 3 the total, and only while the display is switched on. */
	@Test
	void customerDisplayShowsValuesWhileSwitchedOn() throws Exception {
		// Deleted first, so the file holds only what this test writes.
		File out = new File("data/cache/com/COM3.display.txt");
		out.delete();
		CateXmlConfig.getUserConfig().setValue("customer_display_name", "COM3");
		// The display is still switched off, so this price must not appear in the file.
		worker.writeCustomerDisplay(2, "9.90");

		CateXmlConfig.getUserConfig().setValue("switch_customer_display", true);
		worker.writeCustomerDisplay(2, "12.00");
		worker.writeCustomerDisplay(3, "36.00");
		worker.writeCustomerDisplay(1, "4.00");

		// Three writes in order give price, total and change lines. Platform line separators are
		// normalised before comparing.
		assertEquals("price 12.00\ntotal 36.00\nchange 4.00\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8)
				.replace(System.lineSeparator(), "\n"));
	}

	/** The scale on the configured port hands each reading to the settings the weigh dialogs read. */
	@Test
	void scaleReadingIsStoredInSettings() throws Exception {
		File reading = new File("data/cache/com/COM2.scale.txt");
		reading.getParentFile().mkdirs();
		// A reading of weight 1.250 and unit price 16.00; the expected total is 1.250 x 16.00 =
		// 20.00.
		Files.write(reading.toPath(), "1.250 16.00".getBytes(StandardCharsets.UTF_8));
		CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "COM2").setValue("electronic_weight", "");

		// The server reads on its own thread, so the loop waits up to 50 x 100 ms = 5 s for
		// electronic_weight to be filled.
		worker.startElectronicScaleServer();
		for (int i = 0; i < 50 && CateXmlConfig.getUserConfig().getString("electronic_weight", "").isEmpty(); i++) {
			Thread.sleep(100);
		}

		assertEquals("1.250", CateXmlConfig.getUserConfig().getString("electronic_weight", ""));
		assertEquals("20.00", CateXmlConfig.getUserConfig().getString("electronic_total_price", ""));
		// Removed so a later run does not start with an old reading.
		reading.delete();
	}
}
