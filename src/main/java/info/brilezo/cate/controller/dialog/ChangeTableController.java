/*
 * Lets the user pick another table on the same branch as the target for moving the current table.
 * Each start shows the current table's name, reloads every floor except the re-checkout floor,
 * sorts them and selects the first one. Selecting a floor rebuilds one toggle button per table
 * with status 1 on that floor, and toggling a button records its table. Confirming, by button or
 * Enter, hands the recorded table to the registered TableSelectListener and closes the dialog,
 * while Escape or cancel only closes it. Adding, updating or deleting a floor record reloads the
 * floor list.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;

/**
 * 子分店换桌对话框
 * 
 */
public class ChangeTableController extends BrilezoDialogController {

	/** 界面路径 */
	public static String PANE_NAME = "dialog/change_table";

	@FXML
	private FlowPane flowpaneTable;
	@FXML
	private ListView<SubbranchFloorData> listviewFloor;
	@FXML
	private Button buttonConfirm;
	@FXML
	private Label mainTable; // 被换桌

	// 对话框
	private BrilezoDialog BrilezoDialog = null;

	// 加载所有桌号按钮
	private final ToggleGroup tableGroup = new ToggleGroup();

	// 楼层选项
	private ObservableList<SubbranchFloorData> floorObList;
	// 当前楼层所有桌号
	private ArrayList<SubbranchTableData> currTableDataList;
	// 当前楼层
	private SubbranchFloorData currFloorData;
	// 选中桌号
	private SubbranchTableData selectedTableData;

	// 选中监听
	private TableSelectListener tableChooseListener;

	/**
	 * 可选楼层
	 */
	private ArrayList<SubbranchFloorData> floorDatas;

	@Override
	protected void onCreate() {
		// Lists are created here because initData and the floor listener clear and refill them
		// rather than replacing them; the floor cells are drawn from the choose_table_list_cell
		// layout.
		this.currTableDataList = new ArrayList<SubbranchTableData>();
		floorDatas = new ArrayList<SubbranchFloorData>();
		this.listviewFloor.setCellFactory(BrilezoListCell.forListView(
				SubbranchFloorData.class, "listcell/choose_table_list_cell"));
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// Cleared first because this runs on every start and on every floor change, so stale or
		// duplicate floors would otherwise pile up.
		floorDatas.clear();
		for (SubbranchFloorData subbranchFloorData : CateSerializableManager
				.getInstance().getSubbranchFloorDataMap().values()) {
			// 反结账楼层不进入加载
			if (subbranchFloorData.getId() != CateSerializableManager
					.getInstance().getRecheckoutFloorId()) {
				floorDatas.add(subbranchFloorData);
			}
		}
		this.floorObList = FXCollections.observableArrayList(floorDatas);
		// The sort orders floors by SubbranchFloorData's own natural ordering, so index 0 picked
		// in onStartRepeat is the first floor in that order.
		Collections.sort(this.floorObList);
		this.listviewFloor.setItems(this.floorObList);
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		this.mainTable.setText(CateSerializableManager.getInstance()
				.getCurSubbranchTableData().getTableName());
		initData();
		// An empty list is skipped; selecting index 0 fires the floor listener below, which builds
		// the table buttons.
		if (listviewFloor.getItems().size() > 0) {
			this.listviewFloor.getSelectionModel().clearAndSelect(0);
		}
	}

	@Override
	protected void onControl() {
		// 数据库楼层改变
		BrilezoDataObservable<SubbranchFloorData> observable = CateAppManager
				.getInstance().getCateTableManager().getSubbranchFloorTable()
				.getTableObservable();
		observable.addObserver(new BrilezoDataObserver<SubbranchFloorData>() {
			@Override
			public void dataUpdate(ArrayList<SubbranchFloorData> dataList) {
				ChangeTableController.this.initData();
			}

			@Override
			public void dataDelete(ArrayList<SubbranchFloorData> dataList) {
				ChangeTableController.this.initData();
			}

			@Override
			public void dataAdd(ArrayList<SubbranchFloorData> dataList) {
				ChangeTableController.this.initData();

			}
		});
		// Hands the floor observable to the base controller along with the observer registered
		// above.
		addObservable(observable);

		// 楼层改变
		this.listviewFloor.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<SubbranchFloorData>() {
					@Override
					public void changed(
							ObservableValue<? extends SubbranchFloorData> observable,
							SubbranchFloorData oldValue,
							SubbranchFloorData newValue) {
						// Replacing the list items can clear the selection and pass null; that
						// case is ignored and the old buttons stay.
						if (newValue != null) {
							currFloorData = newValue;
							// The old buttons are removed below, so a table chosen on the previous
							// floor must not survive into a confirm.
							selectedTableData = null;
							flowpaneTable.getChildren().clear();
							currTableDataList.clear();

							for (SubbranchTableData data : CateSerializableManager
									.getInstance().getTableDatas(
											currFloorData.getId())) {
								// Only tables whose status equals 1 are offered as targets.
								if (data.getStatus() == 1) {
									currTableDataList.add(data);
								}
							}
							Collections.sort(currTableDataList);
							for (final SubbranchTableData table : currTableDataList) {
								if (table.getFloorId() == currFloorData.getId()) {
									final ToggleButton tgb = new ToggleButton();
									tgb.setText(table.getTableName());
									tgb.setToggleGroup(tableGroup);
									// The table travels on the button so the toggle listener can
									// read it back without a lookup.
									tgb.setUserData(table);
									flowpaneTable.getChildren().add(tgb);
								}
							}
						}
					}
				});

		// 桌号选中
		tableGroup.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {
					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {
						// Deselecting a toggle passes null, which leaves the last recorded table
						// in place.
						if (newValue != null) {
							selectedTableData = (SubbranchTableData) newValue
									.getUserData();
						}
					}
				});
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
		if (BrilezoDialog != null) {
			// The handler is set on the dialog's scene, so Enter and Escape work whichever control
			// has focus, and it replaces any earlier key handler on that scene.
			BrilezoDialog.getScene().setOnKeyPressed(
					new EventHandler<KeyEvent>() {
						@Override
						public void handle(KeyEvent event) {
							if (event.getCode() == KeyCode.ENTER) {
								ChangeTableController.this.onConfirm();
							}

							if (event.getCode() == KeyCode.ESCAPE) {
								ChangeTableController.this.onCancel();
							}
						}
					});
		}
	}

	public void setTableChooseListener(TableSelectListener tableSelectListener) {
		this.tableChooseListener = tableSelectListener;
	}

	/**
	 * 确认按钮
	 */
	@FXML
	public void onConfirm() {
		// With no table chosen, Enter and the confirm button do nothing and the dialog stays open;
		// a listener must already be set, since it is called directly here.
		if (BrilezoDialog != null && selectedTableData != null) {
			tableChooseListener.onListening(selectedTableData);
			BrilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	/**
	 * Receives the chosen target table once, just before the dialog closes.
	 */
	public static interface TableSelectListener {
		public void onListening(SubbranchTableData temp);
	}

}
