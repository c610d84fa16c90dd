/*
 * Lazily creates one shared holder whose getDefaultResourceBundle looks up the application bundle
 * on each call; BrilezoController hands that bundle to every FXML loader.
 */
package info.brilezo.frame.utils;

import java.util.ResourceBundle;

/**
 * 资源工具类，默认资源文件 application
 */
public class BrilezoUtilsResources {

	public static final String DEFAULT_BUNDLE = "application";

	private static BrilezoUtilsResources instance;

	public static synchronized BrilezoUtilsResources getInstance() {
		if (instance == null) {
			instance = new BrilezoUtilsResources();
		}
		return instance;
	}

	public ResourceBundle getDefaultResourceBundle() {
		return ResourceBundle.getBundle(DEFAULT_BUNDLE);
	}
}
