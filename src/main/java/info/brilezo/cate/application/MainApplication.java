/*
 * Starts the JavaFX application. main installs a crash handler and launches. start then creates
 * the thread pools and the socket layer, builds the main stage from the launcher pane, and may
 * open a locked full-screen stage on a second monitor. Both stages are reached through the state
 * manager, the second one under "dual_panel_state", so a window close or a crash can shut it. Key
 * presses on the main scene are mapped through a configured key table, either to built-in actions
 * or to the current root controller.
 */
package info.brilezo.cate.application;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.LauncherController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.AppExceptionData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.excetion.BrilezoExceptionListener;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.exception.BrilezoExceptionHandlerFactory;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;

import java.util.HashMap;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class MainApplication extends Application {

	@Override
	public void start(final Stage primaryStage) {
		// The pools are created before anything can submit work; LauncherController.goNext uses
		// the unnamed single pool and DailyReportController uses the cached pool.
		BrilezoThreadManager.getInstance().createNewCachedPool();
		BrilezoThreadManager.getInstance().createNewSinglePool();
		BrilezoThreadManager.getInstance().createNewSinglePool("syncToClient");
		BrilezoThreadManager.getInstance().createNewSinglePool("syncToServer");
		BrilezoSocketMain.initialize();
		// The main stage is registered and filled with the launcher pane before the title and icon
		// are set from the app manager's resource bundle.
		CateAppManager.getInstance().getStateManager().addMainStage(primaryStage).initMainScene().initRootPaneByFxmlName(LauncherController.PANE_NAME);
		primaryStage.setMaxWidth(BrilezoAppManager.getScreenWidth());
		primaryStage.setMaxHeight(BrilezoAppManager.getScreenWidth());
		// The minimum size is three quarters of the screen, e.g. a height of 1080 gives 1080 / 4 *
		// 3 = 810.
		primaryStage.setMinHeight(BrilezoAppManager.getScreenHeight() / 4 * 3);
		primaryStage.setMinWidth(BrilezoAppManager.getScreenWidth() / 4 * 3);
		final String title = CateAppManager.getInstance().getResourceBundle().getString("app_title");
		primaryStage.setTitle(String.format("%s V%s", title, BrilezoAppManager.VERSION_NAME));
		primaryStage.getIcons().add(BrilezoResourcesManager.getInstance().getDataImage("default_icon.png"));
		// NO_MATCH stops Esc from leaving full screen, so the shortcut_key_full_screen action
		// below is what toggles it.
		primaryStage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
		primaryStage.setMaximized(true);
		// 如果双屏显示电脑、则创建另外一个屏幕
		ObservableList<Screen> screen = CateAppManager.getScreens();
		//遍历所有屏幕
		//判断是否打开多屏
		for (final Screen s : screen) {
			// Only the second screen in the list is used, and only when the dual-screen switch is
			// on (default true). The test below also requires that screen's left edge to equal
			// CateAppManager.getScreenWidth(), e.g. x = 1920 for a value of 1920.
			if (screen.indexOf(s) == 1 && CateXmlConfig.getUserConfig().getBoolean("switch_dual_panel_screen_stage", true)) {
				if(s.getBounds().getMinX() == CateAppManager.getScreenWidth()){
					final Stage stage = new Stage();
					stage.setFullScreen(true);
					CateAppManager.getInstance().getStateManager().addStage("dual_panel_state", stage).initScene("dual_panel_scene").initRootPaneByFxmlName("dual_panel/dual_launcher");
					stage.setMaxWidth(s.getBounds().getMaxX());
					stage.setMaxHeight(s.getBounds().getMaxY());
					stage.setMinHeight(s.getBounds().getMaxY());
					// The width is the screen's own span, maxX - minX, e.g. 3840 - 1920 = 1920.
					// The height uses maxY directly, which matches placing the stage at y = 0
					// below.
					stage.setMinWidth(s.getBounds().getMaxX() - s.getBounds().getMinX());
					
					stage.setWidth(s.getBounds().getMaxX() - s.getBounds().getMinX());
					stage.setHeight(s.getBounds().getMaxY());
					
					stage.setX(s.getBounds().getMinX());
					stage.setY(0);

					stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
					stage.setMaximized(true);
					stage.setAlwaysOnTop(true);
					stage.setResizable(false);
					// JavaFX only accepts initStyle before a stage is first shown, so this call
					// must stay above show().
					stage.initStyle(StageStyle.UTILITY);
					stage.show();
					//保持全屏、不能退出
					stage.fullScreenProperty().addListener(new ChangeListener<Boolean>() {
						@Override
						public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
							if (!newValue) {
								stage.setFullScreen(true);
							}
						}
					});
				}
			}
		}
		primaryStage.show();
		// shortcut keys
		primaryStage.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// Shortcuts stay off unless the user config enables them. The key code name is
				// looked up to an action name, and an empty result means the key is unmapped.
				if(CateXmlConfig.getUserConfig().getBoolean("switch_shortcut_key", false)){
					String keyAction = CateAppManager.getInstance().getRestaurantWorker().findKeyAction(event.getCode().toString());
					if (keyAction.isEmpty() == false) {
						// The three built-in actions are handled here and return. Any other action
						// leaves the switch and is passed to the root controller.
						switch (keyAction) {
						case "shortcut_key_full_screen":
							CateAppManager.getInstance().getMainStage().setFullScreen(!CateAppManager.getInstance().getMainStage().isFullScreen());
							return;
						case "shortcut_key_hide":
							CateAppManager.getInstance().getMainStage().setIconified(true);
							return;
						case "shortcut_key_open_cash_box":
							CateAppManager.getInstance().getRestaurantWorker().openCashBox();
							return;
						default:
							break;
						}
						CateAppManager.getInstance().getRootController().onKeyPressed(keyAction);
					}
				}
			}
		});
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				// Closing the main window also closes the second-screen stage, if one exists; an
				// open window would otherwise keep the JavaFX application running.
				if (CateAppManager.getInstance().getStateManager().findStage("dual_panel_state") != null) {
					CateAppManager.getInstance().getStateManager().findStage("dual_panel_state").close();
				}
			}
		});
	}

	@Override
	public void stop() throws Exception {
		//关闭所有未关闭的资源
		CateAppManager.getInstance().exit();
	}

	public static void main(String[] args) {
		// The handler is registered before launch(), so it is already in place when start() runs.
		BrilezoExceptionHandlerFactory.createCrashHandler(CateAppManager.getInstance(), "系统捕获了一只bug，已经提交给厂家\n亲可以重新打开软件继续正常使用哦", new BrilezoExceptionListener() {
			@Override
			public void doWithException(HashMap<String, String> information) {
				// 崩溃、先关闭另外一个屏幕
				if (CateAppManager.getInstance().getStateManager().findStage("dual_panel_state") != null) {
					// A crash can be reported from any thread, but a stage may only be closed on
					// the JavaFX thread, hence runLater.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							CateAppManager.getInstance().getStateManager().findStage("dual_panel_state").close();
						}
					});
				}
				AppExceptionData appExceptionData = new AppExceptionData();
				appExceptionData.setVersionCode(information.get("versionCode"));
				appExceptionData.setVersionName(information.get("versionName"));
				appExceptionData.setPackageName(information.get("packageName"));
				appExceptionData.setBuildData(information.get("buildData"));
				appExceptionData.setBuildVersion(information.get("buildVersion"));
				String exception = information.get("exception");
				StringBuilder stringBuilder = new StringBuilder();
				// Long traces are split into chunks of 10240 characters, and each chunk is stored
				// as its own row carrying the same version fields. For example, 25000 characters
				// give rows of 10240, 10240 and 4520, the last one saved below.
				if (exception.getBytes().length > 1024 * 10) { //分段保存
					for (char c : exception.toCharArray()) {
						stringBuilder.append(c);
						if (stringBuilder.length() >= 1024 * 10) {
							appExceptionData.setExceptionDetail(stringBuilder.toString());
							if (CateAppManager.getInstance().getCateTableManager() != null) {
								CateAppManager.getInstance().getCateTableManager().getAppExceptionTable().addData(appExceptionData);
								stringBuilder.delete(0, stringBuilder.length());
							}
						}
					}
					// The text left after the last full chunk becomes the final row; it is empty
					// when the length is an exact multiple of 10240.
					appExceptionData.setExceptionDetail(stringBuilder.toString());
				} else {
					appExceptionData.setExceptionDetail(exception);
				}
				// When the table manager is null, nothing is stored.
				if (CateAppManager.getInstance().getCateTableManager() != null) {
					CateAppManager.getInstance().getCateTableManager().getAppExceptionTable().addData(appExceptionData);
				}
			}

			@Override
			public boolean interceptException(Thread t, Throwable e) {
				// Every trace is printed first. Returning true marks the exception as one to
				// ignore, following the comments below.
				e.printStackTrace();
				//滑动问题可以不做处理
				if (e != null && e.getMessage() != null && e.getMessage().contains("Error in swipe gesture recognition")) {
					return true;
				}
				//触摸手势异常不做处理
				if (e != null && JSON.toJSONString(e).contains("com.sun.glass.ui.GestureSupport")) {
					return true;
				}
				//输入框控件异常不做处理
				if (e != null && JSON.toJSONString(e).contains("com.sun.javafx.scene.control.skin.TextInputControlSkin")) {
					return true;
				}
				return false;
			}
		});
		launch(args);
	}
}
