/*
 * Shows a progress message in a dialog and lets the user cancel: setMessage updates the label,
 * closeMainDialog closes the dialog if one is set, and goCancel closes it before telling
 * CancelListenner.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutProgressDialogController extends BrilezoDialogController
{
	public static String PANE_NAME = "dialog/checkout_progress_dialog";

	private BrilezoDialog dialog;

	@FXML
	private Label labelMessage;

	private CancelListenner cancelListenner;

	public void setMessage(String message)
	{
		labelMessage.setText(message);
	}

	public void closeMainDialog()
	{
		if (dialog != null)
		{
			dialog.close();
		}
	}

	@Override
	public BrilezoDialog getBrilezoDialog()
	{

		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog)
	{

		this.dialog = dialog;
	}

	@FXML
	public void goCancel()
	{
		// Closing comes first, so when the listener runs the dialog is already closed.
		closeMainDialog();
		cancelListenner.onCancel();
	}

	public void setCancelListenner(CancelListenner cancelListenner)
	{
		this.cancelListenner = cancelListenner;
	}

	public interface CancelListenner
	{
		void onCancel();
	}

}
