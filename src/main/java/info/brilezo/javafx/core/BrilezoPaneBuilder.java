/*
 * Loads an fx:root /fxml/name.fxml into an existing node with the application bundle.
 * setController only takes effect if it is called before load, which returns the root and wraps
 * IOException in RuntimeException.
 */
package info.brilezo.javafx.core;

import java.io.IOException;

import javafx.fxml.FXMLLoader;

/**
 * 自定义控件加载器：把 /fxml/名称.fxml（fx:root）加载到给定的根节点，控制器由调用者给出
 */
public class BrilezoPaneBuilder {

	private final FXMLLoader loader;

	private BrilezoPaneBuilder(String paneName, Object root) {
		loader = BrilezoController.createLoader(paneName);
		loader.setRoot(root);
	}

	public static BrilezoPaneBuilder createDefaultFastPaneBuilder(String paneName, Object root) {
		return new BrilezoPaneBuilder(paneName, root);
	}

	public BrilezoPaneBuilder setController(Object controller) {
		loader.setController(controller);
		return this;
	}

	public <T> T load() {
		try {
			return loader.load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
