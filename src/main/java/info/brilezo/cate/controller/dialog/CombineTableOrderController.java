/*
 * Asks whether to order for the current table alone or for its whole combined group, then passes
 * the matching list of orders to CombineTableOrderConfirmListener. onStartRepeat works out the
 * group and gathers its orders each time the dialog opens, and the two order buttons only read
 * what it prepared.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CombineTableOrderController extends BrilezoDialogController{
	
	public static String PANE_NAME = "dialog/combine_table_order";
	private BrilezoDialog dialog = null;
	private SubbranchTableData currTableData;
	/**当前数据集合*/
	private ArrayList<SubbranchTableData> currTableDataList;
	@FXML
	private Label labelSingleTable;
	@FXML
	private Label labelMuchTable;
	private CombineTableOrderConfirmListener listener;
	/**
	 * Orders of the group's tables, rebuilt on each opening, with the current table's order first
	 * when it has one.
	 */
	private ArrayList<OrderInfoData> orderInfoDatas;
	@Override
	protected void onCreate() {
		currTableDataList = new ArrayList<>();
		orderInfoDatas = new ArrayList<>();
	}
	@Override
	protected void onStartRepeat() {
		orderInfoDatas.clear();
		currTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
		labelSingleTable.setText(currTableData.getTableName());
		currTableDataList.clear();
		// A group parent holds more than one entry in its combine list. A member has a non-zero
		// combine id and reaches the list through its parent. A table that is neither leaves the
		// list empty, so the group label is blank and no orders are gathered.
		if (currTableData.getCombineTableDataList().size()>1) {
			currTableDataList.addAll(currTableData.getCombineTableDataList());
		}else if(currTableData.getCombineId()!=0l) {
			currTableDataList.addAll(currTableData.getParentData().getCombineTableDataList());
		}
		
		StringBuilder sb = new StringBuilder();
		for (SubbranchTableData data : currTableDataList) {
			// For tables A and B the label reads "A; B; ", with a trailing separator.
			sb.append(String.format("%s; ", data.getTableName()));
			if (data.getOrderInfoData() != null) {
				// The current table's order goes to the front. Tables without an order add nothing.
				if (currTableData.getOrderInfoData() != null && data.getOrderInfoData() == currTableData.getOrderInfoData()) {
					orderInfoDatas.add(0, data.getOrderInfoData());
				}else {
					orderInfoDatas.add(data.getOrderInfoData());
				}
			}
		}
		
		labelMuchTable.setText(sb.toString());
	}
	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * 设置并台点单监听
	 * @param listener
	 */
	public void setCombineTableOrderConfirm (CombineTableOrderConfirmListener listener){
		this.listener = listener;
	}
	/**
	 *  单台点单
	 */
	@FXML
	public void onSingleOrder(){
		// Nothing happens unless both the dialog and the listener are set.
		if(dialog!=null&&listener!=null){
			ArrayList<OrderInfoData> infoDatas = new ArrayList<>();
			// Only the current table's own order is passed; the list stays empty if it has none.
			if (currTableData != null && currTableData.getOrderInfoData() != null) {
				infoDatas.add(currTableData.getOrderInfoData());
			}
			listener.onCombineTableOrder(infoDatas);
			dialog.close();
		}
	}
	
	/**
	 * 并台点单
	 */
	@FXML
	public void onMuchOrder(){
		if(dialog!=null&&listener!=null){
			// Passes the list prepared in onStartRepeat itself rather than a copy; it may be empty
			// when no table in the group has an order.
			listener.onCombineTableOrder(orderInfoDatas);
			dialog.close();
		}
	}
	
	@FXML
	public void onCancel(){
		if(dialog!=null){
			dialog.close();
		}
	}
	
	public interface CombineTableOrderConfirmListener{
		public void onCombineTableOrder(ArrayList<OrderInfoData> infoDatas);
	}
}
