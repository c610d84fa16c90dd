/*
 * Shows credit customers and the credit records of the customer chosen. Three radio buttons in one
 * toggle group pick a filter type, and initData reloads the customer list for it whenever the pane
 * is shown again or the filter changes. Typing in the phone field runs a name-or-phone search
 * instead. Selecting a customer stores it as curUserData and loads its records, and each refresh
 * keeps that choice in step with the reloaded list.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;

/**
 * 挂账明细
 * 
 */
public class DebtorDisplayController extends BrilezoController {

	public static String PANE_NAME = "main/child/debtor_display";
	private CateDatabaseManager db;
	@FXML
	private ListView<CreditUserData> lvDebtor;
	@FXML
	private ListView<CreditRecordData> lvRecord;
	/**
	 * The customer whose records are shown; initData swaps it for the reloaded entry with the same
	 * id, or clears it when that id is gone.
	 */
	private CreditUserData curUserData;
	@FXML
	private RadioButton rbAll;
	@FXML
	private RadioButton rbAwaitDebt;
	@FXML
	private RadioButton rbNotDebt;
	private ToggleGroup group;
	@FXML
	private Label labelRecord;
	@FXML
	private BrilezoFieldInteger lfPhone;

	@Override
	protected void onCreate() {
		super.onCreate();
		group = new ToggleGroup();
		rbAll.setToggleGroup(group);
		rbAwaitDebt.setToggleGroup(group);
		rbNotDebt.setToggleGroup(group);
		rbAll.setSelected(true);
		db = CateAppManager.getInstance().getCateTableManager();
		lvDebtor.setCellFactory(BrilezoListCell.forListView(CreditUserData.class, "listcell/credit_user_cell"));
		lvDebtor.setItems(FXCollections.observableArrayList());
		lvRecord.setCellFactory(BrilezoListCell.forListView(CreditRecordData.class, "listcell/credit_record_cell"));
		lvRecord.setItems(FXCollections.observableArrayList());
		labelRecord
				.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("credit_user_record_icon.png")));
	}

	@Override
	protected void onStartRepeat() {
		initData();
	}

	private void initData() {
		// rbAll gives 0, rbAwaitDebt 1 and rbNotDebt 2; the value stays 0 if no button is
		// selected.
		int type = 0;
		if (rbAll.isSelected()) {
			type = 0;
		} else if (rbAwaitDebt.isSelected()) {
			type = 1;
		} else if (rbNotDebt.isSelected()) {
			type = 2;
		}
		lvDebtor.getItems().clear();
		ArrayList<CreditUserData> userDatas = CreditUserData.getDataByAwaitPay(type);
		Collections.sort(userDatas);
		lvDebtor.getItems().addAll(userDatas);
		// When equality finds no match, the loop matches by id instead, so a customer with id 5 in
		// both the old and new lists stays chosen as the new object.
		if (curUserData != null && !userDatas.contains(curUserData)) {
			boolean isContain = false;
			for (CreditUserData creditUserData : userDatas) {
				if (creditUserData.getId() == curUserData.getId()) {
					curUserData = creditUserData;
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				curUserData = null;
			}
		}
		// Records are reloaded only while a customer remains; if curUserData was cleared, the
		// record list keeps its previous rows.
		if (curUserData != null) {
			lvRecord.getItems().clear();
			ArrayList<CreditRecordData> dataList = db.getCreditRecordTable().findDataListByUserId(curUserData.getId());
			Collections.sort(dataList);
			lvRecord.getItems().addAll(dataList);
		}
	}

	@Override
	protected void onControl() {
		super.onControl();
		lvDebtor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CreditUserData>() {

			@Override
			public void changed(ObservableValue<? extends CreditUserData> observable, CreditUserData oldValue,
					CreditUserData newValue) {
				if (newValue != null) {
					curUserData = newValue;
					ArrayList<CreditRecordData> dataList = db.getCreditRecordTable().findDataListByUserId(newValue
							.getId());
					Collections.sort(dataList);

					lvRecord.getItems().clear();
					lvRecord.getItems().addAll(dataList);
				}
			}
		});

		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null value, when no button is selected, skips the reload.
				if (newValue != null) {
					initData();
				}
			}
		});
		lfPhone.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// An empty field skips the search, so clearing the field leaves the last results
				// until the filter changes or the pane is shown again.
				if (newValue != null && !newValue.isEmpty()) {
					// Text longer than 11 characters is put back to the previous value. setText
					// fires this listener again with the shorter text, and this call then searches
					// with the restored text.
					if (newValue.length() > 11) {
						lfPhone.setText(oldValue);
					}
					lvDebtor.getItems().clear();
					ArrayList<CreditUserData> userDatas = db.getCreditUserTable().findataListByNameOrPhone("",
							lfPhone.getText().trim());
					Collections.sort(userDatas);
					lvDebtor.getItems().addAll(userDatas);
					// Unlike initData, no id match is tried here, so a chosen customer that fails
					// the equality check is dropped.
					if (curUserData != null && !userDatas.contains(curUserData)) {
						curUserData = null;
					}
					if (curUserData != null) {
						lvRecord.getItems().clear();
						ArrayList<CreditRecordData> dataList = db.getCreditRecordTable().findDataListByUserId(
								curUserData.getId());
						Collections.sort(dataList);
						lvRecord.getItems().addAll(dataList);
					}
				}
			}
		});
	}

	@FXML
	public void takeoutBack() {
		CateAppManager.getInstance().go2MainPane();
	}
}
