/*
 * Renders one credit-user row in the credit management list, with repayment and edit actions.
 * initView stores the user and fills name, phone, total debt and outstanding debt (credit pay
 * minus credit back). It also fills the remark and the creation date. repayment and onEdit both
 * read the stored user and open their dialogs. A dialog opens only after initView has set that
 * user.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.dialog.RepaymentController;
import info.brilezo.cate.controller.dialog.UpdateCreditUserController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CreditUserCellController implements BrilezoListCellController<CreditUserData> {

	public static final String PANE_NAME = "listcell/credit_user_cell";

	@FXML
	private Label lbName;
	@FXML
	private Label lbPhone;
	@FXML
	private Label lbDebtAllAmount;
	@FXML
	private Label lbDebtPayInNeed;
	@FXML
	private Label lbRemark;
	@FXML
	private Label lbCreateTime;
	@FXML
	private Button btnRepayment;

	private CreditUserData curData;

	@Override
	public void initView(int index, CreditUserData data, boolean empty) {
		curData = data;
		lbName.setText(data.getUsername());
		lbPhone.setText(data.getCellphone());
		lbDebtAllAmount.setText(String.format("￥%s",
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount())));
		// Outstanding debt example: credit pay 800.00 and credit back 350.00 give "￥450.00".
		lbDebtPayInNeed.setText(String.format("￥%s",
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount().subtract(data.getCreditBackAmount()))));
		lbRemark.setText(data.getRemark());
		// Dates are shown in the Chinese year-month-day pattern, e.g. "2023年05月07日" style output
		// with zero-padded month and day.
		lbCreateTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy年MM月dd日"));
	}

	@FXML
	public void repayment() {
		if (curData != null) {
			// Loads and shows the repayment dialog, then passes the stored user to its controller.
			CateDialogHelper.getInstance().loadDialogDataUrl(RepaymentController.PANE_NAME).show();
			BrilezoController.getController(RepaymentController.class).initInfo(curData);
		}
	}

	public void initialize(URL location, ResourceBundle resources) {
	}

	@FXML
	public void onEdit() {
		if (curData != null) {
			// Same load-then-initialize order as repayment, with the update-user dialog.
			CateDialogHelper.getInstance().loadDialogDataUrl(UpdateCreditUserController.PANE_NAME).show();
			BrilezoController.getController(UpdateCreditUserController.class).initInfo(curData);
		}
	}

}
