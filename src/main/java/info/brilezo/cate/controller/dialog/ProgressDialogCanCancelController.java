/*
 * Shows a progress message with a cancel button. goCancel closes the dialog and then notifies the
 * registered listener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ProgressDialogCanCancelController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/progress_can_cancel_dialog";

	private BrilezoDialog dialog;
	@FXML
	private Label labelMessage;
	private CancelListenner cancelListenner;

	/**
	 * labelMessage is injected by FXML, so this can be called only after the pane has loaded.
	 */
	public void setMessage(String message) {

		labelMessage.setText(message);
	}

	public void closeMainDialog() {

		// Does nothing until setBrilezoDialog has attached a dialog.
		if (dialog != null) {
			dialog.close();
		}
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void goCancel() {

		// The dialog is closed before the listener runs. The listener is still called when no
		// dialog is attached.
		closeMainDialog();
		if (cancelListenner != null) {
			cancelListenner.onCancel();
		}

	}

	// 设置取消监听器
	public void setCancelListenner(CancelListenner cancelListenner) {
		this.cancelListenner = cancelListenner;
	}

	// 取消监听器
	public interface CancelListenner {
		public abstract void onCancel();
	}

}
