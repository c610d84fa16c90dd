/*
 * Collects the program's dialogs behind a lazily created singleton. Most alerts go through
 * showAlert and createAlert, which move the call onto the FX thread, set the main stage as owner
 * when there is one, clear the header and take the title from the app_title resource. Results are
 * passed to callbacks when the dialog closes, because every dialog is opened with show() rather
 * than showAndWait(), so these methods return immediately. The toast is a Popup closed by a
 * PauseTransition; the other methods build FXML dialogs, a spinner dialog or a text input dialog.
 */
package info.brilezo.cate.core;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;

import java.util.function.Consumer;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * 程序的对话框：提示、确认、警告、错误、输入、等待和界面对话框。提示和消息框可在任意线程调用，其余须在UI线程调用。
 */
public class CateDialogHelper {

	private static CateDialogHelper instance;

	/**
	 * synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized CateDialogHelper getInstance() {
		if (instance == null) {
			instance = new CateDialogHelper();
		}
		return instance;
	}

	/**
	 * 界面对话框（/fxml/名称.fxml，只加载一次），调用者 show()
	 */
	public BrilezoDialog loadDialogDataUrl(String paneName) {
		return BrilezoDialog.loadDialog(CateAppManager.getInstance().getMainStage(), paneName);
	}

	/**
	 * 显示在指定窗口上的界面对话框
	 */
	public BrilezoDialog loadDialogDataUrlAndStage(String stageName, String paneName) {
		return BrilezoDialog.loadDialog(CateAppManager.getInstance().getStateManager().findStage(stageName), paneName);
	}

	/**
	 * 提示信息，seconds 秒后自动消失（可在任意线程调用）
	 */
	public void showToastDialog(String message, int seconds) {
		// Re-posts itself to the FX thread, since the Popup and the transition must be created
		// there.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> showToastDialog(message, seconds));
			return;
		}
		// The focused window is preferred and the main stage is the fallback; if neither is
		// showing, no toast appears.
		Window owner = Window.getWindows().stream().filter(Window::isFocused).findFirst()
				.orElse(CateAppManager.getInstance().getMainStage());
		if (owner == null || !owner.isShowing()) {
			return;
		}
		Label label = new Label(message);
		label.setWrapText(true);
		label.setStyle("-fx-background-color: rgba(0,0,0,0.75); -fx-text-fill: white; -fx-font-size: 18; -fx-padding: 15 30 15 30; -fx-background-radius: 8;");
		Popup toast = new Popup();
		toast.getContent().add(label);
		// 挂在主窗口上，等引发提示的操作做完再显示：随即关闭的对话框不带走提示，位置仍居中于当前窗口
		Window main = CateAppManager.getInstance().getMainStage();
		Platform.runLater(() -> {
			toast.show(main != null && main.isShowing() ? main : owner);
			// The position is set after show(), because the popup's width and height are only
			// known once it is shown; for example an owner at x 100 with width 800 and a toast 200
			// wide puts the toast at x 400.
			toast.setX(owner.getX() + (owner.getWidth() - toast.getWidth()) / 2);
			toast.setY(owner.getY() + (owner.getHeight() - toast.getHeight()) / 2);
		});
		// The timer starts at once, so the deferred show time counts toward the visible time; a
		// value of 0 hides the toast almost immediately.
		PauseTransition delay = new PauseTransition(Duration.seconds(seconds));
		delay.setOnFinished(event -> toast.hide());
		delay.play();
	}

	/**
	 * 确认对话框，关闭后把按下的按钮（OK/CANCEL）交给 consumer
	 */
	public void showConfirmDialog(String message, Consumer<ButtonType> consumer) {
		showAlert(AlertType.CONFIRMATION, message, consumer);
	}

	public void showWaringDialog(String message) {
		showAlert(AlertType.WARNING, message, null);
	}

	public void showWaringDialogResource(String key) {
		showWaringDialog(CateAppManager.getInstance().getResourceBundle().getString(key));
	}

	public void showErrorDialog(String message, Consumer<ButtonType> consumer) {
		showAlert(AlertType.ERROR, message, consumer);
	}

	public void showInformationDialog(String message) {
		showAlert(AlertType.INFORMATION, message, null);
	}

	/**
	 * 没有按钮的提示框，由调用者设置结果（setResult）关闭
	 */
	public Alert showNoneDialog(String message) {
		// AlertType.NONE has no buttons, and show() returns right away, so the returned Alert is
		// the caller's only way to close it.
		Alert alert = createAlert(AlertType.NONE, message);
		alert.show();
		return alert;
	}

	public Alert showNoneDialogResource(String key) {
		return showNoneDialog(CateAppManager.getInstance().getResourceBundle().getString(key));
	}

	/**
	 * 文字输入对话框，确定后把输入的文字交给 consumer
	 */
	public void showTextInputDialog(String message, String defaultValue, Consumer<String> consumer) {
		// The field starts filled with defaultValue.
		TextInputDialog dialog = new TextInputDialog(defaultValue);
		if (CateAppManager.getInstance().getMainStage() != null) {
			dialog.initOwner(CateAppManager.getInstance().getMainStage());
		}
		dialog.setHeaderText(null);
		dialog.setContentText(message);
		dialog.setOnHidden(event -> {
			// The result is null when the dialog is cancelled, so consumer runs only after the
			// user confirms.
			if (dialog.getResult() != null) {
				consumer.accept(dialog.getResult());
			}
		});
		dialog.show();
	}

	/**
	 * 等待进度框
	 */
	public BrilezoDialogBuilder getProgressIndicatorBuilder() {
		// The transparent stage style and background leave only the spinner visible.
		StackPane content = new StackPane(new ProgressIndicator());
		content.setStyle("-fx-background-color: transparent; -fx-padding: 20;");
		return new BrilezoDialogBuilder(CateAppManager.getInstance().getMainStage(), StageStyle.TRANSPARENT).setContent(content);
	}

	/**
	 * 对话框的数字键盘：删除键去掉最后一位，小数点键追加"."，其他键追加按键上的文字
	 */
	public void keypadInput(TextField textField, Button button, Button btnDel, Button btnPoint) {
		// The text is trimmed before editing, so surrounding spaces are dropped; e.g. "12" becomes
		// "1" with delete and "12." with the point key, and an empty field stays empty on delete.
		String keyboardValue = textField.getText().trim();
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnPoint) {
			keyboardValue = keyboardValue + ".";
		} else {
			keyboardValue = keyboardValue + button.getText();
		}
		textField.setText(keyboardValue);
		textField.requestFocus();
		// Focus and caret go back to the end of the field, so typing on a physical keyboard
		// continues after the inserted text.
		textField.selectEnd();
	}

	/**
	 * 询问是否退出程序
	 */
	public void showExitDialog() {
		showConfirmDialog("确定要退出收银系统吗？", new Consumer<ButtonType>() {
			@Override
			public void accept(ButtonType buttonType) {
				// Only OK exits; cancelling or closing the dialog another way leaves the program
				// running.
				if (buttonType == ButtonType.OK) {
					CateAppManager.getInstance().exit();
				}
			}
		});
	}

	private void showAlert(AlertType type, String message, Consumer<ButtonType> consumer) {
		// Same thread handoff as the toast, which lets alerts be requested from any thread.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> showAlert(type, message, consumer));
			return;
		}
		Alert alert = createAlert(type, message);
		if (consumer != null) {
			// The consumer receives the alert's result at the moment it is hidden.
			alert.setOnHidden(event -> consumer.accept(alert.getResult()));
		}
		alert.show();
	}

	private Alert createAlert(AlertType type, String message) {
		Alert alert = new Alert(type, message);
		// Without a main stage the alert gets no owner and is shown on its own.
		if (CateAppManager.getInstance().getMainStage() != null) {
			alert.initOwner(CateAppManager.getInstance().getMainStage());
		}
		alert.setHeaderText(null);
		// ResourceBundle.getString throws MissingResourceException if the app_title key is absent.
		alert.setTitle(CateAppManager.getInstance().getResourceBundle().getString("app_title"));
		return alert;
	}
}
