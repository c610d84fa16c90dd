/*
 * Lets the user pick one of the share tables attached to the current table and reports that table
 * to a listener on confirm. Each repeat start reads the current table from
 * CateSerializableManager, and initData rebuilds one toggle button per share table. An observer on
 * the floor table runs initData again on any floor add, update or delete. The tableGroup listener
 * keeps selectedTableData on the chosen button's table, and onConfirm hands it over.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class ChooseShareTableController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/choose_share_table";

	private BrilezoDialog BrilezoDialog = null;

	@FXML
	private FlowPane flowpaneTable;

	@FXML
	private Button buttonConfirm;

	/**
	 * One group serves the whole dialog, so the single listener added in onControl covers the
	 * buttons made by every initData run.
	 */
	private final ToggleGroup tableGroup = new ToggleGroup();

	private ArrayList<SubbranchTableData> currTableDataList;

	private SubbranchTableData selectedTableData;

	/**
	 * The table whose share tables are listed. initData needs it to be set, and onStartRepeat sets
	 * it.
	 */
	private SubbranchTableData currTableData;

	private ChooseShareTableListner chooseShareTableListner;

	@Override
	protected void onCreate() {
		currTableDataList = new ArrayList<SubbranchTableData>();
	}

	private void initData() {
		// Reset first so that a table from an earlier list cannot be confirmed after a rebuild.
		selectedTableData = null;
		flowpaneTable.getChildren().clear();
		currTableDataList.clear();
		currTableDataList.addAll(currTableData.getShareTableDataList());
		for (SubbranchTableData table : currTableDataList) {
			ToggleButton tgb = new ToggleButton();
			tgb.setText(table.getTableName());
			tgb.setToggleGroup(tableGroup);
			tgb.setUserData(table);
			flowpaneTable.getChildren().add(tgb);
		}
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		currTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
		initData();
	}

	@Override
	protected void onControl() {
		tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					selectedTableData = (SubbranchTableData) newValue.getUserData();
				}
			}
		});

		// Any change to the floor table, of any kind, rebuilds the buttons from the stored
		// currTableData. The current table is not read again from CateSerializableManager here, so
		// it must already have been set by onStartRepeat.
		BrilezoDataObservable<SubbranchFloorData> observable = CateAppManager.getInstance().getCateTableManager()
				.getSubbranchFloorTable().getTableObservable();
		observable.addObserver(new BrilezoDataObserver<SubbranchFloorData>() {

			@Override
			public void dataUpdate(ArrayList<SubbranchFloorData> floorDataList) {
				initData();
			}

			@Override
			public void dataDelete(ArrayList<SubbranchFloorData> floorDataList) {
				initData();
			}

			@Override
			public void dataAdd(ArrayList<SubbranchFloorData> floorDataList) {
				initData();
			}
		});
		addObservable(observable);
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
		BrilezoDialog = brilezoDialog;
	}

	public void setChooseShareTableListner(ChooseShareTableListner chooseShareTableListner) {
		this.chooseShareTableListner = chooseShareTableListner;
	}

	@FXML
	public void onConfirm() {
		// Confirming with no table chosen does nothing and keeps the dialog open.
		// chooseShareTableListner must be set before a table can be confirmed.
		if (BrilezoDialog != null && selectedTableData != null) {
			chooseShareTableListner.onChooseListener(selectedTableData);
			BrilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public interface ChooseShareTableListner {
		public void onChooseListener(SubbranchTableData currTableData);
	}

	public interface TableSelectListener {
		public void onListening(SubbranchTableData tableData);
	}

}
