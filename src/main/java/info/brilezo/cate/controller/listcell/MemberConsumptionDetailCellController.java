/*
 * Renders one order detail line in a member's consumption detail list. It shows the row number,
 * product name, count, cancelled count, privilege amount and unit price, and uses "--" when the
 * cancelled count or privilege is zero.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberConsumptionDetailCellController implements BrilezoListCellController<OrderDetailData>{

	public static final String	PANE_NAME				= "listcell/member_consumption_detail_list_cell";
	@SuppressWarnings("unused")
	@FXML
	private Label				labelCode;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelProductName;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelCount;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelBackCount;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelCoupon;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelUnit;
	
	
	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		labelCode.setText(String.valueOf(index + 1));
		labelProductName.setText(item.getProductName());
		labelCount.setText(String.valueOf(item.getCount()));
		// A cancel count of 0 shows "--" instead of the number.
		labelBackCount.setText(item.getCancelCount() == 0 ? "--" : String.valueOf(item.getCancelCount()));
		// compareTo ignores scale, so a privilege of 0.00 also counts as zero and shows "--".
		labelCoupon.setText(item.getPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "--" : BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPrivilege()));
		// The unit price uses BigDecimal's own string form after the ￥ sign, so its decimals
		// follow the stored scale.
		labelUnit.setText(String.format("￥%s", item.getBasePrice()));
	}

}
