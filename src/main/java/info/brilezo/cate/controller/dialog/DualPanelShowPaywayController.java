/*
 * Shows a payment-method picture as the background of the dialog's root box, chosen by an integer
 * pay type passed to setPayWay, and closes the dialog on request.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class DualPanelShowPaywayController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/dual_panel_show_payway";
	private BrilezoDialog dialog;
	@FXML
	private VBox vboxRoot;

	/**
	 * Types 0 to 3 each map to one image resolved through BrilezoResourcesManager.getDataImageURL
	 * and turned into an external URL for the inline CSS. Any other value leaves the current style
	 * untouched.
	 */
	public void setPayWay(int payType) {
		if (payType == 0) {
			vboxRoot.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager
							.getInstance()
							.getDataImageURL(
									"dual_panel_show_payway_wepay_pic.png")
							.toExternalForm()));
		} else if (payType == 1) {
			vboxRoot.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager
							.getInstance()
							.getDataImageURL(
									"dual_panel_show_payway_alipay_pic.png")
							.toExternalForm()));
		} else if (payType == 2) {
			vboxRoot.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager
							.getInstance()
							.getDataImageURL(
									"dual_panel_show_payway_wx_alipay_pic.jpg")
							.toExternalForm()));
		} else if (payType == 3) {
			vboxRoot.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager
							.getInstance()
							.getDataImageURL(
									"dual_panel_show_payway_union_pic.jpg")
							.toExternalForm()));
		}
	}

	/**
	 * Does nothing when no dialog has been attached yet.
	 */
	public void colse() {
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
}
