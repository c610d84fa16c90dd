/*
 * Fills one order-detail row of a list with the item's count, full name and line total. The line
 * total is the discounted unit amount multiplied by the count. initialize does nothing, so all the
 * work happens in initView each time the row is bound.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TakeoutOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {

	public final static String PANE_NAME =  "listcell/takeout_order_detail_list_cell";

	@FXML
	private Label lbTakeoutDetailCount;
	@FXML
    private Label lbTakeoutDetailName;
	@FXML
    private  Label lbTakeoutDetailPrice;


	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
		lbTakeoutDetailName.setText(data.getAllName());
		// The count goes through its string form into a BigDecimal before the multiply, so 12.50
		// with count 3 gives 37.50, which bigDecimal2String_2 then formats.
		lbTakeoutDetailPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
	}

}
