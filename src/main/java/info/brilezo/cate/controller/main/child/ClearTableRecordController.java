/*
 * Lists cleared orders by table and lets the user restore one. Each time the pane is shown again,
 * onStartRepeat rebuilds the toggle buttons in one shared group: a leading all-tables entry with
 * id 0, then one button per table. It selects the all-tables entry, and the group listener loads
 * the matching cleared orders into the list. Choosing an order remembers it, and the recovery
 * button hands that order to the restaurant worker.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * 已清台订单记录，可按餐桌查看并恢复订单
 */
public class ClearTableRecordController extends BrilezoController {
	public static String PANE_NAME = "main/child/clear_table_record";
	/**
	 * Created once with the controller, so the selection listener added in onControl keeps working
	 * each time the buttons are rebuilt.
	 */
	private final ToggleGroup tableGroup = new ToggleGroup();
	@FXML
	private ListView<OrderInfoData> lvOrderInfo;
	@FXML
	private Button btnRecoveryOrder;
	private CateSerializableManager cateSM;
	private CateAppManager cateApp;
	private CateDatabaseManager cateTable;
	@FXML
	private FlowPane flowTable;
	private SubbranchTableData selectedTableData;
	/**
	 * Kept when the list selection turns null, so the recovery button acts on the last order
	 * chosen even after the list is refilled.
	 */
	private OrderInfoData selectedOrderInfoData;

	public ClearTableRecordController() {
		super(PANE_NAME);

	}

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();
		cateTable = cateApp.getCateTableManager();
	}

	@Override
	protected void onStart() {
		lvOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/clear_record_order_info_list_cell"));
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		flowTable.getChildren().clear();
		// 创建全局餐桌信息
		SubbranchTableData subbranchTableData = new SubbranchTableData();
		subbranchTableData.setTableName("全部餐桌");
		// Id 0 marks the all-tables entry; initTableOrder tests for it to load every cleared order
		// instead of one table's.
		subbranchTableData.setId(0L);
		ToggleButton tb = new ToggleButton();
		tb.setText(subbranchTableData.getTableName());
		tb.setToggleGroup(tableGroup);
		tb.setUserData(subbranchTableData);
		flowTable.getChildren().add(tb);
		for (SubbranchTableData table : cateSM.getSubbranchTableDataMap().values()) {
			ToggleButton tgb = new ToggleButton();
			tgb.setText(table.getTableName());
			tgb.setToggleGroup(tableGroup);
			tgb.setUserData(table);
			flowTable.getChildren().add(tgb);
		}
		// 默认选中全部餐桌
		tb.setSelected(true);
	}

	@Override
	protected void onControl() {
		tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null value, when no button is selected, leaves the order list as it was.
				if (newValue != null) {
					selectedTableData = (SubbranchTableData) newValue.getUserData();
					initTableOrder(selectedTableData);
				}
			}
		});
		lvOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>() {
			@Override
			public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue,
					OrderInfoData orderInfoData) {
				if (orderInfoData != null) {
					selectedOrderInfoData = orderInfoData;
				}
			}
		});
		super.onControl();
	}

	/**
	 * Chooses the query by id: 0 loads all cleared orders, and any other id loads the cleared
	 * orders of that table. Either way the list gets a new observable list.
	 */
	protected void initTableOrder(SubbranchTableData tableData) {
		lvOrderInfo.getItems().clear();
		if (tableData.getId() == 0) {
			// 不分桌
			lvOrderInfo.setItems(FXCollections.observableArrayList(cateTable.getOrderInfoTable()
					.findAllClearDataList()));
		} else {
			// 获取同桌的订单信息
			lvOrderInfo.setItems(FXCollections.observableArrayList(cateTable.getOrderInfoTable()
					.findClearDataListByTableId(tableData.getId())));
		}
	}

	@FXML
	private void buttonBack() {
		CateAppManager.getInstance().go2MainPane();
	}

	/**
	 * If no order has been remembered, a toast asks the user to pick one first.
	 */
	@FXML
	private void buttonRevoceryOrder() {
		if (selectedOrderInfoData != null) {
			// 恢复已清除的订单
			cateApp.getRestaurantWorker().recoveryClearOrder(selectedOrderInfoData);
		} else {
			CateDialogHelper.getInstance().showToastDialog("请选择需要恢复的订单", 1);
		}
	}
}
