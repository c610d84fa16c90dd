/*
 * Lets the user pick one table to combine with the main table and hands the choice back through
 * CombineTableSelectListener. A floor list drives a pane of table toggle buttons. On each opening
 * the main table is resolved and the floor list is rebuilt from the shared data store. Selecting
 * the first floor then fires the list listener that fills the table pane. Choosing a table only
 * records it in selectedTableData, and nothing is returned until onConfirm.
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
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CombineTableController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/combine_table";
	@FXML
	private FlowPane flowpaneTable;
	@FXML
	private ListView<SubbranchFloorData> listviewFloor;
	@FXML
	private Button buttonConfirm;
	@FXML
	private Label mainTable;//主台
	private BrilezoDialog BrilezoDialog = null;
	/**
	 * All table buttons share this group, so at most one table is selected at a time.
	 */
	private final ToggleGroup tableGroup = new ToggleGroup();
	//当前区域集合
	private ObservableList<SubbranchFloorData> floorObList;
	//当前数据集合
	private ArrayList<SubbranchTableData> currTableDataList;
	//当前选中的区域
	private SubbranchFloorData currFloorData;
	/**
	 * The table group listener sets this, and it is cleared whenever the floor changes, so a
	 * choice never carries over to another floor.
	 */
	private SubbranchTableData selectedTableData;
	private CombineTableSelectListener combineTableChooseListener;
	//台位
	private SubbranchTableData mainTableData;
	private ArrayList<SubbranchFloorData>floorDatas;
	@Override
	protected void onCreate() {
		floorDatas = new ArrayList<>();
		currTableDataList = new ArrayList<>();
		listviewFloor.setCellFactory(BrilezoListCell.forListView(SubbranchFloorData.class,
				"listcell/choose_table_list_cell"));
	}

	private void initData() {
		floorDatas.clear();
		for (SubbranchFloorData subbranchFloorData : CateSerializableManager
					.getInstance().getSubbranchFloorDataMap().values()) {
			// Every floor except the recheckout floor is listed, even a floor with no table that
			// can be combined.
			if(subbranchFloorData.getId()!=CateSerializableManager
					.getInstance().getRecheckoutFloorId()){
				floorDatas.add(subbranchFloorData);
			}
		}
		// A fresh observable list is built each time and sorted by the floors' natural ordering
		// before it is shown.
		floorObList = FXCollections.observableArrayList(floorDatas);
		Collections.sort(floorObList);
		listviewFloor.setItems(floorObList);
	}
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		mainTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
		// A table inside a combined group is replaced by its parent. This is done before the floor
		// listener runs, because its filter compares tables to mainTableData by identity.
		if (mainTableData.getParentData() != null) {
			mainTableData = mainTableData.getParentData();
		}
		mainTable.setText(mainTableData.getTableName());
		initData();
		// Selecting index 0 fires the selection listener, which fills the table pane for the first
		// floor; with no floors the pane is left as it was.
		if(listviewFloor.getItems().size()>0){
			listviewFloor.getSelectionModel().clearAndSelect(0);
		}
	}

	@Override
	protected void onControl() {
		BrilezoDataObservable<SubbranchFloorData> observable = CateAppManager.getInstance().getCateTableManager()
				.getSubbranchFloorTable().getTableObservable();
		observable.addObserver(new BrilezoDataObserver<SubbranchFloorData>() {
			@Override
			public void dataUpdate(ArrayList<SubbranchFloorData> subbranchFloorDatas) {
				initData();
			}

			@Override
			public void dataDelete(ArrayList<SubbranchFloorData> subbranchFloorDatas) {
				initData();
			}

			@Override
			public void dataAdd(ArrayList<SubbranchFloorData> subbranchFloorDatas) {
				initData();
			}
		});
		addObservable(observable);

		listviewFloor.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<SubbranchFloorData>() {
					@Override
					public void changed(
							ObservableValue<? extends SubbranchFloorData> observable,
							SubbranchFloorData oldValue, SubbranchFloorData newValue) {
						// A null value, as when the items are replaced, leaves the current table
						// buttons in place.
						if (newValue != null) {
							currFloorData = newValue;
							selectedTableData = null;
							flowpaneTable.getChildren().clear();
							currTableDataList.clear();
							// A table is offered when its status is neither 1 nor 5, it is not the
							// main table, its combine list holds one entry with combine id 0, and
							// its share list holds one entry; unlike the multi-select dialog, the
							// share id is not checked.
							for (SubbranchTableData data : CateSerializableManager.getInstance()
									.getTableDatas(currFloorData.getId())) {
								//不能是主台，必须不能已经被并台
								if (data.getStatus() != 1
										&& data.getStatus() != 5&& data != mainTableData&&data.getCombineTableDataList().size()==1&&data.getCombineId()==0l&&data.getShareTableDataList().size()==1) {
									currTableDataList.add(data);
								}
							}
							for (SubbranchTableData table : currTableDataList) {
								if (table.getFloorId() == currFloorData.getId()) {
									ToggleButton tgb = new ToggleButton();
									tgb.setText(table.getTableName());
									tgb.setToggleGroup(tableGroup);
									tgb.setUserData(table);
									flowpaneTable.getChildren().add(tgb);
								}
							}
						}
					}
				});

		tableGroup.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {

					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {
						if (newValue != null) {
							selectedTableData = (SubbranchTableData) newValue.getUserData();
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
	}

	/**
	 * 设置选项回调接口
	 * @param combineTableChooseListener
	 */
	public void setCombineTableChooseListener(
			CombineTableSelectListener combineTableChooseListener) {
		this.combineTableChooseListener = combineTableChooseListener;
	}

	/**
	 * 选择并台
	 */
	@FXML
	public void onConfirm() {
		// Without a selected table the click does nothing and the dialog stays open.
		if(BrilezoDialog!=null&&selectedTableData!=null){
			combineTableChooseListener.onListening(selectedTableData);
			BrilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if(BrilezoDialog!=null){
			BrilezoDialog.close();
		}
	}
	

	public interface CombineTableSelectListener {
		void onListening(SubbranchTableData tableData);
	}
}
