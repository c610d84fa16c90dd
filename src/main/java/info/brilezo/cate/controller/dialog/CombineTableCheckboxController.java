/*
 * Lets the user tick several tables to combine with a main table, grouped by floor, and hands the
 * ticked tables back through a listener. Each time the dialog opens, onStartRepeat resolves the
 * main table. initData then rebuilds the floor list from the shared data store, and showData draws
 * up to four floor buttons for the current page. Picking a floor button fires the floor group
 * listener, which lays out that floor's candidate tables as toggle buttons whose state is mirrored
 * in selectDatas. selectDatas survives floor and page changes within one opening, so ticks on
 * different floors add up until onConfirm passes them on.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class CombineTableCheckboxController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/combine_table_checkbox";
	@FXML
	private FlowPane flowpaneTable;
	@FXML
	private Button buttonConfirm;
	@FXML
	private Label mainTable;// 主台
	/**
	 * Set through setBrilezoDialog and null until then; confirm and cancel check it before
	 * closing.
	 */
	private BrilezoDialog BrilezoDialog = null;
	/** 当前数据集合 */
	private ArrayList<SubbranchTableData> currTableDataList;
	/** 当前选中的区域 */
	private SubbranchFloorData currFloorData;
	private CombineTableCheckboxSelectListener combineTableChooseListener;
	// 台位
	private SubbranchTableData mainTableData;
	private ArrayList<SubbranchFloorData> floorDatas;
	@FXML
	private VBox vboxFloor;
	/**
	 * Number of floor buttons shown per page; index moves in steps of this size.
	 */
	private final static int FLOOR_MAX_SIZE = 4;
	private ToggleGroup floorGroup = new ToggleGroup();
	/**
	 * Tables ticked so far across all floors; contains checks before each add keep it free of
	 * duplicates.
	 */
	private ArrayList<SubbranchTableData> selectDatas;
	private ArrayList<SubbranchTableData> allTableDatas;
	@FXML
	private HBox hboxPage;
	@FXML
	private Button btnPageUp;
	@FXML
	private Button btnPageDown;
	/**
	 * Position in floorDatas of the first floor button on the current page; the paging handlers
	 * only ever set it to 0 or move it by FLOOR_MAX_SIZE.
	 */
	private int index = 0;
	@FXML
	private HBox hboxSelect;
	@FXML
	private HBox hboxUnSelect;
	@FXML
	private ImageView ivAllSelect;
	@FXML
	private ImageView ivAllUnSelect;

	@Override
	protected void onCreate() {
		floorDatas = new ArrayList<>();
		currTableDataList = new ArrayList<>();
		selectDatas = new ArrayList<>();
		allTableDatas = new ArrayList<>();
	}

	private void initData() {
		// The selection is cleared along with the floor list, so a data change reported by the
		// floor observer also drops any ticks made so far.
		selectDatas.clear();
		floorDatas.clear();
		allTableDatas.clear();
		for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap()
				.values()) {
			// A floor is listed only if it is not the recheckout floor and has at least one table
			// that can be combined, so empty floors get no button.
			if (subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()
					&& findCombineTableByFloorId(subbranchFloorData).size() > 0) {
				floorDatas.add(subbranchFloorData);
				allTableDatas.addAll(findCombineTableByFloorId(subbranchFloorData));
			}
		}
		// Floors are sorted by their natural ordering before paging, so page boundaries follow
		// that order.
		Collections.sort(floorDatas);
		showData();
	}

	private void showData() {
		vboxFloor.getChildren().clear();
		/** 最多显示个数 */
		if (index + FLOOR_MAX_SIZE < floorDatas.size()) {
			for (int i = index; i < index + FLOOR_MAX_SIZE; i++) {
				ToggleButton button = new ToggleButton();
				button.setText(floorDatas.get(i).getFloorName());
				button.setUserData(floorDatas.get(i));
				button.setToggleGroup(floorGroup);
				button.getStyleClass().add("toggle-button-floor");
				vboxFloor.getChildren().add(button);
				// Without a remembered floor only position 0 gets selected, which exists only on
				// the first page. Otherwise the remembered floor's new button is selected, and
				// because it is a new toggle in the group this re-runs the floor listener and
				// redraws the tables.
				if (currFloorData == null && i == 0) {
					button.setSelected(true);
				} else {
					if (currFloorData == floorDatas.get(i)) {
						button.setSelected(true);
					}
				}
			}
		} else {
			for (int i = index; i < floorDatas.size(); i++) {
				ToggleButton button = new ToggleButton();
				button.setText(floorDatas.get(i).getFloorName());
				button.setUserData(floorDatas.get(i));
				button.setToggleGroup(floorGroup);
				button.getStyleClass().add("toggle-button-floor");
				vboxFloor.getChildren().add(button);
				if (currFloorData == null && i == 0) {
					button.setSelected(true);
				} else {
					if (currFloorData == floorDatas.get(i)) {
						button.setSelected(true);
					}
				}
			}
		}

		// With no floor buttons nothing would redraw the table pane, so it is emptied here.
		if (vboxFloor.getChildren().size() == 0) {
			flowpaneTable.getChildren().clear();
		}

	}

	@Override
	protected void onStartRepeat() {
		// Both the select-all and clear-all indicators start unticked on each opening.
		ivAllSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
		ivAllUnSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
		// Forgetting the floor and page makes showData select the first floor again.
		currFloorData = null;
		index = 0;
		mainTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
		// A table that belongs to a combined group is replaced by its parent as the main table.
		// This must happen before initData, because the candidate filter excludes mainTableData by
		// identity.
		if (mainTableData.getParentData() != null) {
			mainTableData = mainTableData.getParentData();
		}
		mainTable.setText(mainTableData.getTableName());
		initData();
		setPageButton();
	}

	@Override
	protected void onControl() {
		// Any add, update or delete of floors rebuilds the floor list.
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

		floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null value means the selected floor was clicked off; reselecting oldValue
				// keeps a floor selected.
				if (newValue != null) {
					currFloorData = (SubbranchFloorData) newValue.getUserData();
					flowpaneTable.getChildren().clear();
					currTableDataList.clear();
					currTableDataList.addAll(findCombineTableByFloorId(currFloorData));
					for (SubbranchTableData table : currTableDataList) {
						if (table.getFloorId() == currFloorData.getId()) {
							ToggleButton tgb = new ToggleButton();
							tgb.setText(table.getTableName());
							tgb.setUserData(table);
							flowpaneTable.getChildren().add(tgb);
							// Tables ticked earlier, even before switching floors, show as ticked
							// again because their state lives in selectDatas rather than in the
							// buttons.
							if (selectDatas.contains(table)) {
								tgb.setSelected(true);
							}

							// These buttons have no toggle group, so any number can be on; each
							// change adds the table to selectDatas or removes it.
							tgb.selectedProperty().addListener(new ChangeListener<Boolean>() {
								@Override
								public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
										Boolean newValue) {
									if (newValue) {
										if (!selectDatas.contains(table)) {
											selectDatas.add(table);
										}
									} else {
										if (selectDatas.contains(table)) {
											selectDatas.remove(table);
										}
									}
								}
							});
						}
					}
				} else {
					oldValue.setSelected(true);
				}
			}
		});

		hboxSelect.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Ticks every candidate on the current floor only; with no floor chosen the helper
				// returns an empty list and nothing is added. showData then recreates and
				// reselects the current floor's button, which redraws the tables with their new
				// state.
				for (SubbranchTableData data : findCombineTableByFloorId(currFloorData)) {
					if (!selectDatas.contains(data)) {
						selectDatas.add(data);
					}
				}
				showData();
				ivAllSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png"));
				ivAllUnSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
			}
		});

		hboxUnSelect.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Unticks only the current floor's tables, while ticks on other floors stay in
				// selectDatas.
				for (SubbranchTableData data : findCombineTableByFloorId(currFloorData)) {
					if (selectDatas.contains(data)) {
						selectDatas.remove(data);
					}
				}
				showData();
				ivAllSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
				ivAllUnSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png"));
			}
		});

	}

	/**
	 * 查找可以并台的桌位
	 * 
	 * @param floorData
	 */
	private ArrayList<SubbranchTableData> findCombineTableByFloorId(SubbranchFloorData floorData) {
		// A table qualifies when its status is neither 1 nor 5, it is not the main table, its
		// combine list holds one entry with combine id 0, and its share list holds one entry with
		// share id 0. A null floor, or a floor with no table list, gives an empty list rather than
		// null.
		ArrayList<SubbranchTableData> tableDatas = new ArrayList<SubbranchTableData>();
		if (floorData == null || CateSerializableManager.getInstance().getTableDatas(floorData.getId()) == null)
			return tableDatas;
		for (SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas(floorData.getId())) {
			if (data.getStatus() != 1
					&& data.getStatus() != 5 && data != mainTableData
					&& data.getCombineTableDataList().size() == 1 && data.getCombineId() == 0l
					&& data.getShareTableDataList().size() == 1 && data.getShareId() == 0l) {
				tableDatas.add(data);
			}
		}
		return tableDatas;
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
	 * 设置监听，获得返回值
	 * 
	 * @param listener
	 */
	public void setCombineTableChooseListener(CombineTableCheckboxSelectListener listener) {
		this.combineTableChooseListener = listener;
	}

	/**
	 * 选择并台
	 */
	@FXML
	public void onConfirm() {
		// All three conditions must hold: a dialog to close, a listener to notify and at least one
		// ticked table. Otherwise only the toast is shown and the dialog stays open. The listener
		// receives the selectDatas list itself, which initData clears on the next opening.
		if (BrilezoDialog != null && combineTableChooseListener != null && selectDatas.size() > 0) {
			combineTableChooseListener.onListening(selectDatas);
			BrilezoDialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog("请选择并台的餐台", 1);
		}
	}

	@FXML
	public void onCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public interface CombineTableCheckboxSelectListener {
		void onListening(ArrayList<SubbranchTableData> tableDatas);
	}

	@FXML
	public void onPageUp() {
		// Stepping back past the start clamps to the first page; at index 0 this redraws the same
		// page.
		if (index - FLOOR_MAX_SIZE < 0) {
			index = 0;
			showData();
		} else {
			index -= FLOOR_MAX_SIZE;
			showData();
		}
		setPageButton();
	}

	@FXML
	public void onPageDown() {
		// Paging down relies on setPageButton having disabled this button on the last page.
		index += FLOOR_MAX_SIZE;
		showData();
		setPageButton();
	}

	/**
	 * 设置上下页状态
	 */
	private void setPageButton() {
		/** 上一页 下一页是否禁用 */
		btnPageUp.setDisable(false);
		btnPageDown.setDisable(false);
		/** 上下页显示控制 */
		if (floorDatas.size() > FLOOR_MAX_SIZE) {
			hboxPage.setVisible(true);
			if (index + FLOOR_MAX_SIZE + 1 > floorDatas.size()) {
				btnPageDown.setDisable(true);
			}
			if (index - FLOOR_MAX_SIZE < 0) {
				btnPageUp.setDisable(true);
			}
		} else {
			hboxPage.setVisible(false);
		}
	}
}
