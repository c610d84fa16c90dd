/*
 * A Stage for dialogs. The constructor sets the style and, when there is an owner, window
 * modality. loadDialog builds one dialog per pane name, reuses it afterwards, and calls the
 * controller's onShow on every WINDOW_SHOWN event. A separate static stack records dialogs shown
 * during background work, and popCloseDialog closes them newest first.
 */
package info.brilezo.javafx.view.dialog;

import info.brilezo.javafx.core.BrilezoController;

import java.util.HashMap;
import java.util.LinkedList;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * 对话框窗口。界面对话框按名称缓存（/fxml/名称.fxml），每次显示时调用控制器的 onShow。
 * pushDialog/popCloseDialog 管理后台任务期间显示的对话框（后进先关）。
 */
public class BrilezoDialog extends Stage {

	private static final HashMap<String, BrilezoDialog> DIALOG_MAP = new HashMap<>();

	private static final LinkedList<BrilezoDialog> DIALOG_STACK = new LinkedList<>();

	public BrilezoDialog(Window owner, StageStyle style) {
		// JavaFX accepts initStyle, initOwner and initModality only before the stage is first
		// shown, so they are set in the constructor.
		initStyle(style);
		if (owner != null) {
			initOwner(owner);
			initModality(Modality.WINDOW_MODAL);
		}
	}

	/**
	 * 名称对应的界面对话框（只创建一次），控制器通过 setBrilezoDialog 得到对话框
	 */
	public static BrilezoDialog loadDialog(Window owner, String paneName) {
		// The owner matters only on the first call for a name. Later calls return the cached
		// dialog with its original owner.
		synchronized (DIALOG_MAP) {
			BrilezoDialog dialog = DIALOG_MAP.get(paneName);
			if (dialog == null) {
				Parent pane = BrilezoController.loadPane(paneName);
				dialog = new BrilezoDialog(owner, StageStyle.UNDECORATED);
				dialog.setScene(new Scene(pane));
				Object controller = pane.getUserData();
				if (controller instanceof BrilezoController) {
					dialog.addEventHandler(WindowEvent.WINDOW_SHOWN, event -> ((BrilezoController) controller).onShow());
				}
				if (controller instanceof BrilezoDialogController) {
					((BrilezoDialogController) controller).setBrilezoDialog(dialog);
				}
				DIALOG_MAP.put(paneName, dialog);
			}
			return dialog;
		}
	}

	/**
	 * 记录一个显示中的对话框
	 */
	public static void pushDialog(BrilezoDialog dialog) {
		synchronized (DIALOG_STACK) {
			// push adds at the head and poll takes from the head. After pushing A and then B, the
			// first pop closes B, the second closes A, and a third does nothing.
			DIALOG_STACK.push(dialog);
		}
	}

	/**
	 * 关闭最后记录的对话框（可在任意线程调用），没有时不做处理
	 */
	public static void popCloseDialog() {
		final BrilezoDialog dialog;
		synchronized (DIALOG_STACK) {
			dialog = DIALOG_STACK.poll();
		}
		if (dialog == null) {
			return;
		}
		// The lock is released before closing, and the close is moved onto the JavaFX thread when
		// called from elsewhere.
		if (Platform.isFxApplicationThread()) {
			dialog.close();
		} else {
			Platform.runLater(dialog::close);
		}
	}
}
