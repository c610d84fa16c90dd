/*
 * Keeps one Properties set per name, read from data/config/name.xml relative to the working
 * directory when that file exists. The sets are shared through a lock-guarded map, so every caller
 * of one name sees the same values. Reads never touch the disk again, setValue only changes
 * memory, and nothing persists until saveConfig rewrites the whole file.
 */
package info.brilezo.javafx.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 程序配置：每个名称一个 properties XML 文件（data/config/名称.xml），每个名称一个实例
 */
public class BrilezoXmlConfig {

	public static final String CONFIG_PATH = "data/config/";

	private static final HashMap<String, BrilezoXmlConfig> CONFIG_MAP = new HashMap<>();

	private final File file;

	private final Properties properties = new Properties();

	private BrilezoXmlConfig(String name) {
		file = new File(CONFIG_PATH + name + ".xml");
		// A missing or unreadable file leaves the set empty, so every getter returns its default.
		if (file.exists()) {
			try (InputStream inputStream = new FileInputStream(file)) {
				properties.loadFromXML(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static BrilezoXmlConfig getXmlConfig(String name) {
		synchronized (CONFIG_MAP) {
			BrilezoXmlConfig config = CONFIG_MAP.get(name);
			if (config == null) {
				config = new BrilezoXmlConfig(name);
				CONFIG_MAP.put(name, config);
			}
			return config;
		}
	}

	public String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		// Only "true", in any letter case, counts as true; any other stored text gives false, not
		// the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public int getInt(String key, int defaultValue) {
		String value = properties.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Whitespace is trimmed first; a value such as "12a" falls back to the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public BrilezoXmlConfig setValue(String key, Object value) {
		properties.setProperty(key, String.valueOf(value));
		return this;
	}

	/**
	 * 写入配置文件
	 */
	public synchronized BrilezoXmlConfig saveConfig() {
		file.getParentFile().mkdirs();
		try (OutputStream outputStream = new FileOutputStream(file)) {
			properties.storeToXML(outputStream, null, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return this;
	}
}
