/*
 * Dialog that collects a member card number and hands it to a callback the caller registers. The
 * caller sets the dialog through setBrilezoDialog and the callback through
 * setSupplementCardConfirm before the user presses the FXML-bound buttons.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class MemberSupplementCardController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/member_supplement_card";

	private BrilezoDialog BrilezoDialog;

	@FXML
	private TextField textField;

	private SupplementCardConfirm supplementCardConfirm;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	@FXML
	public void sure() {
		if (!textField.getText().isEmpty() && supplementCardConfirm != null) {
			supplementCardConfirm.setCardNumberConfirm(textField.getText());
			BrilezoDialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("tips_input_the_member_car_number"), 1);
		}
	}

	@FXML
	public void cancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public void setSupplementCardConfirm(SupplementCardConfirm supplementCardConfirm) {
		this.supplementCardConfirm = supplementCardConfirm;
	}

	public interface SupplementCardConfirm {
		void setCardNumberConfirm(String cardNumber);
	}

}
