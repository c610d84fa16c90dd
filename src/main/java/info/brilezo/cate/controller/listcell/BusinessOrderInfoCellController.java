/*
 * Renders one business order as a header with order number, order time and table, followed by a
 * nested list of its ordered dishes. Each initView call sets a fresh cell factory that renders
 * dishes with the BusinessOrderDetailCellController layout. It then replaces the nested list's
 * items with a new observable copy of the order's detail list.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class BusinessOrderInfoCellController implements BrilezoListCellController<OrderInfoData>{
	
	public static final String PANE_NAME="listcell/business_order_info_list_cell";
	
	@FXML private Label tableName;
	@FXML private Label orderNumber;
	@FXML private Label orderTime;
	@FXML private Label checkoutTime;
	@FXML private ListView<OrderDetailData> listViewOrderDetail;
	
	@Override
	public void initView(int index, OrderInfoData data, boolean empty) {
		orderNumber.setText(String.format("订单号：%s", data.getId()));
		orderTime.setText(String.format("下单时间:%s",  BrilezoUtilsDateTime.date2String(data.getCreateTime())));
		tableName.setText(String.format("餐台:%s",data.getTableName()));
		
		// Set on every call, so each refill of this row rebuilds the nested list's cells with the
		// dish layout.
		listViewOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, BusinessOrderDetailCellController.PANE_NAME));
		listViewOrderDetail.setItems(FXCollections.observableArrayList(data.getOrderDetailDatas()));
	}
	
	/**
	 * No setup is needed; all state comes from the item passed to initView.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
	}

}
