/*
 * Renders one selectable credit-user row. initView stores the user and shows name, phone and total
 * credit amount. It also shows the outstanding amount, which is the credit pay amount minus the
 * credit back amount. The style class on the image reflects the selection state. onEdit opens the
 * update dialog for the stored user.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.dialog.UpdateCreditUserController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class CreditUserCellChooseController implements BrilezoListCellController<CreditUserData>{

	public static final String PANE_NAME = "listcell/credit_user_cell_choose";
	
	@FXML
	private Label lbName;
	@FXML
	private Label lbPhone;
	@FXML
	private Label lbRepaymentIncase;
	@FXML
	private Label lbRepaymentAllAmount;
	@FXML
	private ImageView imgSelected;
	
	private CreditUserData curCreditUserData;
	
	@Override
	public void initView(int index, CreditUserData data, boolean empty) {
		curCreditUserData = data;
		lbName.setText(data.getUsername());
		lbPhone.setText(data.getCellphone());
		lbRepaymentAllAmount.setText(String.format("￥%s",
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount())));
		// Outstanding amount example: credit pay 500.00 and credit back 200.00 give "￥300.00".
		lbRepaymentIncase.setText(String.format("￥%s",
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount().subtract(data.getCreditBackAmount()))));
		// Clearing first leaves exactly one of the two style classes, even when a reused cell is
		// shown for a different user.
		imgSelected.getStyleClass().clear();
		imgSelected.getStyleClass().add(data.isSelected()?"img-selected":"img-default");
	}

	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@FXML
	public void onEdit() {
		// curCreditUserData is null until initView has run, so an edit before then does nothing.
		if(curCreditUserData!=null){
			CateDialogHelper.getInstance().loadDialogDataUrl(UpdateCreditUserController.PANE_NAME).show();
			BrilezoController.getController(UpdateCreditUserController.class).
			initInfo(curCreditUserData);
		}
	}

}
