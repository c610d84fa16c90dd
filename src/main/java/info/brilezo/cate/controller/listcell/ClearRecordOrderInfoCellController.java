/*
 * Renders one order row in a clear-record list. initView fills the labels from an OrderInfoData: a
 * one-based index, the table name, the order id as the order number, the total true price as a
 * yuan amount with two decimals, the pay status and the update time. initialize does nothing.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ClearRecordOrderInfoCellController implements BrilezoListCellController<OrderInfoData>{

	public static final String PANE_NAME = "listcell/clear_record_order_info_list_cell";
	
	@FXML
	private Label lbIndex;
	@FXML
	private Label lbTableName;
	@FXML
	private Label lbOrderNum;
	@FXML
	private Label lbAmount;
	@FXML
	private Label lbPayStatus;
	@FXML
	private Label lbClearStatus;
	@FXML
	private Label lbClearTime;
	
	/**
	 * 初始化
	 * @param location
	 * @param resources
	 */
	public void initialize(URL location, ResourceBundle resources) {
		
	}

	@Override
	public void initView(int index, OrderInfoData data, boolean empty) {
		lbIndex.setText(String.valueOf(index+1));
		lbTableName.setText(data.getTableName());
		lbOrderNum.setText(String.valueOf(data.getId()));
		// Prefixes the yuan sign to the two-decimal string, e.g. an all-true price of 58.5 is
		// shown as "￥58.50" if bigDecimal2String_2 gives two decimals.
		lbAmount.setText(String.format("￥%s",
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAllTruePrice())));
		// A trade id of 0 is shown as unpaid; any other trade id is shown as paid.
		lbPayStatus.setText(data.getTradeId()==0?"未支付":"已支付");
		lbClearTime.setText(BrilezoUtilsDateTime.date2String(data.getUpdateTime()));
	}

	

}
