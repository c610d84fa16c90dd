/*
 * Backs the launcher pane shown first in the main stage. It keeps the splash image sized to the
 * pane, then either continues startup or first updates the external launcher. If the launcher
 * config title already holds the expected value, goNext initializes the app manager on the
 * single-thread pool. Otherwise an archive is downloaded and saved as launcher.mx, the launcher
 * config is rewritten, and the process restarts through that launcher.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.javafx.core.BrilezoController;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class LauncherController extends BrilezoController {

	public static String PANE_NAME = "launcher";

	// fxml member

	@FXML
	private BorderPane launcherBorder;

	@FXML
	private ImageView imageviewLauncher;

	@FXML
	private ProgressBar progressbarLauncher;

	@Override
	protected void onControl() {
		this.launcherBorder.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				imageviewLauncher.setFitWidth(launcherBorder.getWidth());
			}
		});
		this.launcherBorder.heightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// The height leaves room for the progress bar below the image.
				imageviewLauncher.setFitHeight(launcherBorder.getHeight() - progressbarLauncher.getPrefHeight());
			}
		});
	}

	@Override
	protected void onStart() {
		// This title is written at the end of a successful download, so later starts skip the
		// download.
		if (CateXmlConfig.getLauncher().getString("title", "").equals("微来智慧餐饮启动器 v1.3")) {
			this.goNext();
		} else {
			BrilezoHttpMain.getInstance().downNewFileCancelable("http://download.vendor.example/info/pc_server_55/update.zip", ".", "update.zip", 500, new BrilezoReadFileListener() {
				public void speedListen(long speed) {

				}

				// A stopped download falls back to normal startup, while a cancelled one restarts
				// instead.
				public void onStop() {
					goNext();
				}

				public void onReading(long readBytes, long totalBytes) {
				}

				public void onComplete(File file) {
					File mx = new File("update.zip");
					File launcher = new File("launcher.mx");
					// The old launcher.mx is deleted first, because File.renameTo can fail when
					// the target already exists on some platforms.
					if (launcher.exists()) {
						launcher.delete();
					}
					mx.renameTo(launcher);
					// Setting the title marker makes the check in onStart pass next time, and
					// javaRun points the launcher at cateserver.mx.
					CateXmlConfig.getLauncher().setValue("title", "微来智慧餐饮启动器 v1.3").setValue("javaRun", "runtime/bin/javaw -Dfile.encoding=utf-8 -jar cateserver.mx").saveConfig();
					restart();
				}

				public void onCancel() {
					restart();
				}
			});
		}
	}
	
	private void restart() {
		Runtime runtime = Runtime.getRuntime();
		try {
			// Starts the launcher as a separate process. A failed exec is only printed, so this
			// process exits either way.
			runtime.exec("runtime/bin/javaw -Dfile.encoding=utf-8 -jar launcher.mx");
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		CateAppManager.getInstance().exit();
		System.exit(0);
	}

	public void goNext() {
		// Initialization runs off the JavaFX thread, on the unnamed single pool created in
		// MainApplication.start.
		BrilezoThreadManager.getInstance().executeSingle(new Runnable() {
			@Override
			public void run() {
				CateAppManager.getInstance().initialize();
			}
		});
	}
}
