/*
 * Moves selected order items from the current table, or its whole combined group, to another
 * table. setDataList fills the product flow and a target-table flow that leaves out the current
 * tables. Clicking a table marks it as the only selected target, and clicking a product calls
 * select on its cell. onConfirm passes the current table, the target, the selected items, the
 * staff name and id, and the main printer IP from user config to the restaurant worker's
 * shiftProduct. The flow managers are created in onControl, so setDataList has to run after it.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.flowcell.ProductTurnCellController;
import info.brilezo.cate.controller.flowcell.ProductTurnTableCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class ProductTurnTableController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/product_turn_table";

	private BrilezoDialog dialog;

	@FXML
	private Label labelTable;// 当前桌子
	@FXML
	private FlowPane flowProduct;
	private BrilezoFlowCellManager<OrderDetailData> productFlowManager;
	/**
	 * The live selection list. getSelectedDatas returns this same instance, and onConfirm sends it
	 * to shiftProduct.
	 */
	private CopyOnWriteArrayList<OrderDetailData> selectedDatas;
	@FXML
	private FlowPane flowTable;
	private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;

	private ArrayList<SubbranchTableData> tableDataList;
	/**
	 * The single target table. Its turn-selected flag is true while it is chosen and is cleared
	 * whenever another table is picked or the dialog reopens.
	 */
	private SubbranchTableData selectTableData;
	/**
	 * The current table, or every table combined with it. These are left out of the target list
	 * and named in the label.
	 */
	private ArrayList<SubbranchTableData> curTableList;

	private ArrayList<OrderDetailData> dataList;

	private ResourceBundle rb;

	@Override
	protected void onCreate() {
		rb = CateAppManager.getInstance().getResourceBundle();
		selectedDatas = new CopyOnWriteArrayList<>();
		dataList = new ArrayList<>();
		tableDataList = new ArrayList<>();
		curTableList = new ArrayList<>();
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// The item selection and the previously picked target table are reset on each opening.
		selectedDatas.clear();
		if (selectTableData != null) {
			selectTableData.setTurnIsSelected(false);
			selectTableData = null;
		}
	}

	@Override
	protected void onControl() {
		tableFlowManager = new BrilezoFlowCellManager<>(flowTable, "flowcell/product_turn_table_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						ProductTurnTableCellController controller = (ProductTurnTableCellController) ((Node) event
								.getSource()).getUserData();
						// Selection is exclusive: the previous table's flag is cleared before the
						// clicked one is set. The flow is then given its data again so the flags
						// are redrawn.
						if (selectTableData != null) {
							selectTableData.setTurnIsSelected(false);
						}
						selectTableData = controller.getItem();
						selectTableData.setTurnIsSelected(true);
						tableFlowManager.setDatas(tableDataList);
					}
				});

		productFlowManager = new BrilezoFlowCellManager<>(flowProduct, "flowcell/product_turn_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						((ProductTurnCellController) ((Node) event.getSource()).getUserData()).select();
					}
				});
	}

	private void initTableData(ArrayList<SubbranchTableData> curTableDataList) {
		tableDataList.clear();
		for (SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas()) {
			// Tables are excluded according to their equals method, so any table in the current
			// table's combined group cannot be picked as a target.
			if (!curTableDataList.contains(data)) {
				tableDataList.add(data);
			}
		}
		tableFlowManager.setDatas(tableDataList);
	}

	private void initProductData() {
		productFlowManager.setDatas(dataList);
	}

	public CopyOnWriteArrayList<OrderDetailData> getSelectedDatas() {
		return selectedDatas;
	}

	public void setDataList(ArrayList<OrderDetailData> dList, SubbranchTableData data) {
		StringBuilder sb = new StringBuilder();
		curTableList.clear();
		// A combine list with more than one entry means the given table heads a combined group.
		// Otherwise a non-zero combineId marks a member, whose parent supplies the group, and a
		// plain table stands alone.
		if (data.getCombineTableDataList().size() > 1) {
			curTableList.addAll(data.getCombineTableDataList());
		} else {
			if (data.getCombineId() != 0) {
				curTableList.addAll(data.getParentData().getCombineTableDataList());
			} else {
				curTableList.add(data);
			}
		}

		for (SubbranchTableData table : curTableList) {
			// Names are joined with a leading underscore, and the first character is then dropped.
			// For example, tables A1 and A2 give "_A1_A2", which becomes "A1_A2".
			sb.append("_").append(table.getTableName());
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(0);
		}
		sb.trimToSize();
		labelTable.setText(String.format("当前餐桌：%s", sb));

		// The caller's list is kept by reference, not copied.
		this.dataList = dList;
		initTableData(curTableList);
		initProductData();
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@FXML
	public void onConfirm() {
		if (dialog != null) {
			// 判断列表数据，所选择的桌子
			if (selectedDatas.size() == 0) {
				return;
			}
			if (selectTableData == null) {
				CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
				return;
			}

			// The printer IP defaults to an empty string when main_printer_device_ip is missing
			// from the user config.
			boolean successed = CateAppManager.getInstance().getRestaurantWorker().shiftProduct(
					CateSerializableManager.getInstance().getCurSubbranchTableData(), selectTableData, selectedDatas,
					CateSerializableManager.getInstance().getCurStaffAccountData().getRealName(), true,
					CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""),
					CateSerializableManager.getInstance().getCurStaffAccountData().getId());

			// A false result is reported as the table already being checked out. The dialog closes
			// whether or not the shift succeeded.
			if (successed == false) {
				CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_had_checkout"), 1);
			}

			dialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

}
