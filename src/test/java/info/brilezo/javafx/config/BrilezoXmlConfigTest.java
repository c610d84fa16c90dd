/*
 * Checks BrilezoXmlConfig, which hands out one cached settings object per name and stores it as
 * Java properties XML under CONFIG_PATH. Each test uses its own name, so a cached instance or a
 * file from one test never affects another.
 */
package info.brilezo.javafx.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BrilezoXmlConfigTest {

	/**
	 * The process id in the name keeps concurrently running test JVMs from sharing a file.
	 */
	private static final String NAME = "config_test_" + ProcessHandle.current().pid();

	/**
	 * This is the file saveConfig writes for NAME. It is deleted after every test, so a rerun
	 * starts without it.
	 */
	private final File file = new File(BrilezoXmlConfig.CONFIG_PATH + NAME + ".xml");

	@AfterEach
	void deleteFile() {
		file.delete();
	}

	/** 保存后写入 data/config/名称.xml（properties XML），同一名称一个实例 */
	@Test
	void savedValuesAreInTheXmlFile() throws Exception {
		BrilezoXmlConfig config = BrilezoXmlConfig.getXmlConfig(NAME);
		assertSame(config, BrilezoXmlConfig.getXmlConfig(NAME));
		// setValue chains and accepts boolean, int and String values. saveConfig writes each one
		// as its text.
		config.setValue("switch_print_voice", true).setValue("versionCode", 12).setValue("title", "餐饮启动器").saveConfig();

		Properties saved = new Properties();
		try (InputStream inputStream = new FileInputStream(file)) {
			// Read back with the standard Properties XML loader, so the file must be plain
			// java.util.Properties XML.
			saved.loadFromXML(inputStream);
		}
		assertEquals("true", saved.getProperty("switch_print_voice"));
		assertEquals("12", saved.getProperty("versionCode"));
		assertEquals("餐饮启动器", saved.getProperty("title"));

		// The typed getters convert the stored text back. The defaults go unused because every key
		// exists.
		assertTrue(config.getBoolean("switch_print_voice", false));
		assertEquals(12, config.getInt("versionCode", 1));
		assertEquals("餐饮启动器", config.getString("title", ""));
	}

	/** 已有的配置文件在第一次取用时读入 */
	@Test
	void existingFileIsReadBack() throws Exception {
		// A name not used before, so getXmlConfig has nothing cached and must read this file on
		// first use.
		File existing = new File(BrilezoXmlConfig.CONFIG_PATH + NAME + "_existing.xml");
		existing.getParentFile().mkdirs();
		Properties properties = new Properties();
		properties.setProperty("server_port", "10087");
		properties.setProperty("app_id", "shop-1");
		try (OutputStream outputStream = new FileOutputStream(existing)) {
			properties.storeToXML(outputStream, null, "UTF-8");
		}
		try {
			BrilezoXmlConfig config = BrilezoXmlConfig.getXmlConfig(NAME + "_existing");
			assertEquals(10087, config.getInt("server_port", 10086));
			assertEquals("shop-1", config.getString("app_id", ""));
		} finally {
			existing.delete();
		}
	}

	/** 没有的键和不是整数的值取默认值，未保存时不写文件 */
	@Test
	void missingOrInvalidValuesGiveDefaults() {
		BrilezoXmlConfig config = BrilezoXmlConfig.getXmlConfig(NAME + "_defaults");
		// "abc" cannot be parsed as an int, so getInt falls back to 1.
		config.setValue("versionCode", "abc");
		assertEquals(1, config.getInt("versionCode", 1));
		assertEquals("0", config.getString("subbranchId", "0"));
		// A missing key returns whichever default is passed. It is checked both ways, so a getter
		// that always returned false or always returned true would fail.
		assertFalse(config.getBoolean("missing_switch", false));
		assertTrue(config.getBoolean("missing_switch", true));
		assertFalse(new File(BrilezoXmlConfig.CONFIG_PATH + NAME + "_defaults.xml").exists());
	}
}
