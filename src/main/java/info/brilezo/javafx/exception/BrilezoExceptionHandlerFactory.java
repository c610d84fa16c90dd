/*
 * Builds the program's crash handler. It fills a map with the version constants from
 * BrilezoAppManager and with the running Java version and the operating system name and version.
 * It hands that map and the listener to the shared BrilezoExceptionHandler instance, with a
 * callback that shows an error Alert carrying the given message.
 */
package info.brilezo.javafx.exception;

import info.brilezo.frame.excetion.BrilezoExceptionHandler;
import info.brilezo.frame.excetion.BrilezoExceptionListener;
import info.brilezo.javafx.manager.BrilezoAppManager;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * 创建程序的崩溃处理器：异常记录后提示用户
 */
public class BrilezoExceptionHandlerFactory {

	public static BrilezoExceptionHandler createCrashHandler(BrilezoAppManager appManager, final String message, BrilezoExceptionListener listener) {
		HashMap<String, String> information = new HashMap<>();
		information.put("versionCode", String.valueOf(BrilezoAppManager.VERSION_CODE));
		information.put("versionName", BrilezoAppManager.VERSION_NAME);
		information.put("packageName", BrilezoAppManager.PACKAGE_NAME);
		information.put("buildData", System.getProperty("java.version"));
		information.put("buildVersion", System.getProperty("os.name") + " " + System.getProperty("os.version"));
		BrilezoExceptionHandler handler = BrilezoExceptionHandler.getInstance();
		// The Alert has to be created on the JavaFX thread, so the callback runs it directly when
		// it is already there and queues it with Platform.runLater from any other thread.
		handler.init(information, listener, e -> {
			Runnable tip = () -> new Alert(AlertType.ERROR, message).show();
			if (Platform.isFxApplicationThread()) {
				tip.run();
			} else {
				Platform.runLater(tip);
			}
		});
		return handler;
	}
}
