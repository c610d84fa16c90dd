/*
 * Shows a price warning message and reports the user's answer: onConfirm passes true to the
 * listener and onCancel passes false, each before closing the dialog. Neither button does anything
 * unless a dialog has been attached with setBrilezoDialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ProductPriceWarnController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/product_price_warn";

	private BrilezoDialog dialog;

	private ProductPriceWarnCancelListener cancelListener;

	@FXML
	private Label labelMessage;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	public void setProductPriceWarnCancelListener(ProductPriceWarnCancelListener listener) {
		cancelListener = listener;
	}

	/**
	 * labelMessage is injected by FXML, so this works only after the pane has been loaded.
	 */
	public void setProductPriceWarnInfo(String message) {
		labelMessage.setText(message);
	}

	@FXML
	public void onConfirm() {
		// Without an attached dialog the listener is not notified either, so no answer is
		// reported.
		if (dialog != null) {
			// 调用接口方法，返回真
			if (cancelListener != null) {
				cancelListener.onListening(true);
			}
			dialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			// 调用接口方法，返回假
			if (cancelListener != null) {
				cancelListener.onListening(false);
			}
			dialog.close();
		}
	}

	// 确认或取消时的回调接口
	public interface ProductPriceWarnCancelListener {
		public void onListening(boolean success);
	}
}
