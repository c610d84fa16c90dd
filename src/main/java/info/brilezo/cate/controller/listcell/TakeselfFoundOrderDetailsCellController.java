/*
 * Shows one self-pickup order item as a name, a quantity and a unit price. The numbers are filled
 * into format templates taken from the labels' own FXML text.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 自取订单详情
 * 
 */
public class TakeselfFoundOrderDetailsCellController implements BrilezoListCellController<OrderDetailData> {

	public final static String PANE_NAME = "listcell/takeself_found_order_details_list_cell";
	@FXML
	private Label labelName;

	@FXML
	private Label labelNumber;

	@FXML
	private Label labelPrice;

	private String labelNumberText;

	private String labelPriceText;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// The text loaded from FXML is kept as a String.format template before initView overwrites
		// the labels. initialize must therefore run first, and capturing the text here lets each
		// later binding format from the original pattern.
		labelNumberText = labelNumber.getText();
		labelPriceText = labelPrice.getText();
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		labelName.setText(item.getAllName());
		labelNumber.setText(String.format(labelNumberText, item.getCount()));
		// The price here is getAmountWithPrivilege alone, not multiplied by the count as in the
		// takeout rows.
		labelPrice.setText(String.format(labelPriceText,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
	}

}
