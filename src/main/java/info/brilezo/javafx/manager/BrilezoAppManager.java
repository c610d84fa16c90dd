/*
 * Base class for the application manager. It exposes the version constants, the primary screen
 * size, the default resource bundle and one BrilezoStateManager, whose main stage and main scene
 * manager back the root-pane methods. Switching the root pane, loading a sub-pane and refreshing
 * all go through runOnUiThread, so they may be called from worker threads. The main stage must be
 * registered through getStateManager().addMainStage before the root-pane methods run.
 */
package info.brilezo.javafx.manager;

import info.brilezo.frame.utils.BrilezoUtilsResources;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListView;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * 应用管理器基类：版本、屏幕、资源文件、窗口和界面切换
 */
public abstract class BrilezoAppManager {

	public static final String VERSION_NAME = "1.0.0";

	public static final int VERSION_CODE = 1;

	public static final String PACKAGE_NAME = "info.brilezo.cate";

	private final BrilezoStateManager stateManager = new BrilezoStateManager();

	/**
	 * Uses the full bounds of the primary screen, not its visual bounds, so areas such as a
	 * taskbar are included.
	 */
	public static double getScreenWidth() {
		return Screen.getPrimary().getBounds().getWidth();
	}

	public static double getScreenHeight() {
		return Screen.getPrimary().getBounds().getHeight();
	}

	public static ObservableList<Screen> getScreens() {
		return Screen.getScreens();
	}

	public ResourceBundle getResourceBundle() {
		return BrilezoUtilsResources.getInstance().getDefaultResourceBundle();
	}

	public BrilezoStateManager getStateManager() {
		return stateManager;
	}

	public Stage getMainStage() {
		return stateManager.getMainStage();
	}

	public BrilezoSceneManager getMainSceneManager() {
		return stateManager.getMainSceneManager();
	}

	/**
	 * 主窗口当前的根界面控制器
	 */
	public BrilezoController getRootController() {
		// Null when no main stage has been registered yet, or when the current root pane has no
		// controller.
		return getMainSceneManager() == null ? null : getMainSceneManager().getRootController();
	}

	/**
	 * 主窗口切换根界面（可在任意线程调用）
	 */
	public void initRootPaneByFxmlName(String paneName) {
		runOnUiThread(() -> getMainSceneManager().initRootPaneByFxmlName(paneName));
	}

	/**
	 * 加载名称对应的子界面，交给调用者放置后显示（onStart/onStartRepeat）
	 */
	public void changePane(String paneName, Consumer<Node> consumer) {
		runOnUiThread(() -> {
			// The consumer places the pane first, so onShow runs only after the pane is in the
			// caller's layout.
			Parent pane = BrilezoController.loadPane(paneName);
			consumer.accept(pane);
			if (pane.getUserData() instanceof BrilezoController) {
				((BrilezoController) pane.getUserData()).onShow();
			}
		});
	}

	/**
	 * 刷新当前根界面（重新显示）和显示中的对话框的列表
	 */
	public void syncCurrentControl() {
		runOnUiThread(() -> {
			BrilezoController controller = getRootController();
			if (controller != null) {
				controller.onShow();
			}
			// Only BrilezoDialog windows that are showing are touched. Every node with the
			// list-view style class is refreshed, so its cells redraw the current item data.
			for (Window window : Window.getWindows()) {
				if (window instanceof BrilezoDialog && window.isShowing()) {
					window.getScene().getRoot().lookupAll(".list-view").forEach(node -> ((ListView<?>) node).refresh());
				}
			}
		});
	}

	/**
	 * On the JavaFX thread the task runs before this method returns. On any other thread it is
	 * queued and runs later.
	 */
	protected static void runOnUiThread(Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			Platform.runLater(runnable);
		}
	}
}
