/*
 * Runs a dialog that lets the user either search existing credit users by name or phone, or
 * register a new one, and then hand the chosen user back to the caller. onCreate wires the toggle
 * group and list cells once, onStartRepeat resets fields, list and selection whenever the dialog
 * is shown again, and onControl installs listeners that switch between query and add layouts and
 * track the list selection. The chosen user lives in selectCreditUser, which the list listener
 * sets and each search or save clears. onSure passes it to the ConfirmListener that the caller
 * supplies through setConfirmListener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class FindDebtorController extends BrilezoDialogController {

	// Base
	public static String PANE_NAME = "dialog/find_debtor";
	/**
	 * Set through setBrilezoDialog; onSure and onCancel do nothing while it is null.
	 */
	private BrilezoDialog dialog;

	// Dialog Control
	@FXML private ToggleButton tbQuery;
	@FXML private ToggleButton tbAdd;
	/**
	 * Created in onCreate; the query and add buttons share it so only one mode is active at a
	 * time.
	 */
	private ToggleGroup group;

	@FXML private BrilezoLabelFieldInteger lfPhone;
	@FXML private BrilezoLabelField lfName;
	@FXML private BrilezoLabelField lfMark;

	@FXML private Button buttonFindOrSave;

	@FXML private Label lbMark;
	
	@FXML private ListView<CreditUserData> lvDebtor;

	// Selected Credit User
	private CreditUserData selectCreditUser;
	
	
	// DB Manager
	private CateDatabaseManager db;
	
	private ConfirmListener confirmListener;
	
	@Override
	protected void onCreate() {
		db = CateAppManager.getInstance().getCateTableManager();
		
		group = new ToggleGroup();

		tbQuery.setToggleGroup(group);
		tbAdd.setToggleGroup(group);

		// Cells are built from the named layout and show each item's selected flag, which the
		// selection listener keeps in sync.
		lvDebtor.setCellFactory(BrilezoListCell.forListView(CreditUserData.class, "listcell/credit_user_cell_choose"));
		lvDebtor.setItems(FXCollections.observableArrayList());
	}

	@Override
	protected void onStartRepeat() {
		// Forces query mode on every reopen, so the toggle listener hides the remark field if add
		// mode was left active.
		tbQuery.setSelected(true);
		lfPhone.getTextField().clear();
		lfMark.getTextField().clear();
		lfName.getTextField().clear();
		lvDebtor.getItems().clear();
		selectCreditUser = null;
	}

	@Override
	protected void onControl() {
		
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null new toggle means the active button was clicked off; reselecting the old
				// one keeps exactly one mode selected.
				if(newValue != null) {
					if(newValue == tbQuery) {
						// Hiding and unmanaging both the label and the field takes them out of the
						// layout, so no empty gap is left.
						lbMark.setVisible(false);
						lbMark.setManaged(false);
						lfMark.setVisible(false);
						lfMark.setManaged(false);
						buttonFindOrSave.setText("查询");
					} else if(newValue == tbAdd) {						
						lbMark.setVisible(true);
						lbMark.setManaged(true);
						lfMark.setVisible(true);
						lfMark.setManaged(true);
						buttonFindOrSave.setText("保存");
					}
				} else {
					oldValue.setSelected(true);
				}
			}
		});
		
		lfPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any edit that would make the text longer than 11 characters is rolled back, e.g.
				// typing a 12th digit restores the previous 11-digit text.
				if(newValue != null && !newValue.isEmpty() && newValue.length() > 11) {
					lfPhone.getTextField().setText(oldValue);
				}
			}
		});
		
		lvDebtor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CreditUserData>() {

			@Override
			public void changed(ObservableValue<? extends CreditUserData> observable, CreditUserData oldValue, CreditUserData newValue) {
				// Null arrives when the list is cleared; it is ignored so the typed fields keep
				// their text.
				if(newValue != null) {
					if(oldValue != null) {
						// Clearing the old item's flag and refreshing makes the cells redraw so
						// only the new item shows as chosen.
						oldValue.setSelected(false);
					}
					selectCreditUser = newValue;
					selectCreditUser.setSelected(true);
					lvDebtor.refresh();
					
					// Only query mode copies the chosen user into the fields, so add mode keeps
					// what was typed.
					if(tbQuery.isSelected()) {
						lfName.getTextField().setText(selectCreditUser.getUsername());
						lfPhone.getTextField().setText(selectCreditUser.getCellphone());
					}
				}
			}
		});
		
	}

	public void refresh() {
		lvDebtor.refresh();
	}
	
	
	
	@FXML
	public void onSure() {
		if(selectCreditUser == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择挂账用户", 1);
			return;
		}
		
		if(dialog != null) {
			// The listener gets the user before the dialog closes, while onCancel below runs after
			// closing.
			confirmListener.onConfirm(selectCreditUser);
			dialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if(dialog != null) {
			dialog.close();
			confirmListener.onCancel();
		}
	}

	@FXML
	public void onFindOrSave() {
		// At least one of name or phone must be typed, in either mode.
		if(lfName.getTextField().getText().isEmpty() && lfPhone.getTextField().getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("查询内容不能为空", 1);
			return;
		}
		
		final String name = lfName.getTextField().getText().trim();
		final String phone = lfPhone.getTextField().getText().trim();
		final String mark = lfMark.getTextField().getText().trim();
		
		if(tbQuery.isSelected()) {
			// Old results and selection are dropped first so a stale user cannot be confirmed.
			lvDebtor.getItems().clear();
			selectCreditUser = null;
			lvDebtor.getItems().addAll(db.getCreditUserTable().findataListByNameOrPhone(name, phone));
			if(lvDebtor.getItems().size() == 0) {
				CateDialogHelper.getInstance().showToastDialog("没有找到挂账人", 1);
			}
			
		} else if(tbAdd.isSelected()) {
			if(name.isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("姓名不能为空", 1);
				return ;
			} 
			// The pattern needs exactly 11 digits, a three-digit prefix from the listed ranges
			// plus eight digits: 13812345678 passes, 12812345678 fails.
			if(phone.isEmpty() || (!lfPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$"))) {
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
				return ;
			}
			
			// Phone numbers must be unique among credit users, so a match stops the save.
			final CreditUserData isExitData = db.getCreditUserTable().findDataPhone(phone);
			if(isExitData != null) {
				CateDialogHelper.getInstance().showToastDialog("电话号码已经存在", 1);
				return ;
			}
			
			// A repeated name is saved only after the user answers OK; any other button leaves
			// nothing stored.
			if(db.getCreditUserTable().findDataByName(name) != null) {
				CateDialogHelper.getInstance().showConfirmDialog("您输入的姓名已经存在，是否继续添加？", new Consumer<ButtonType>() {

					@Override
					public void accept(ButtonType t) {
						if(t == ButtonType.OK) {
							final CreditUserData newData = new CreditUserData();
							newData.setUsername(name);
							newData.setCellphone(phone);
							newData.setRemark(mark);
							// The new user is tied to the currently selected subbranch.
							newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
							
							db.getCreditUserTable().addData(newData);
							lvDebtor.getItems().clear();
							selectCreditUser = null;
							lvDebtor.getItems().add(newData);
						}
					}
				});
				
			} else {
				final CreditUserData newData = new CreditUserData();
				newData.setUsername(name);
				newData.setCellphone(phone);
				newData.setRemark(mark);
				newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
				
				db.getCreditUserTable().addData(newData);
				// After saving, the list holds only the new user with the selection cleared, so it
				// must be clicked before confirming.
				lvDebtor.getItems().clear();
				selectCreditUser = null;
				lvDebtor.getItems().add(newData);
			}
		}
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	

	/**
	 * Callback that the caller sets through setConfirmListener; onConfirm receives the chosen
	 * user.
	 */
	public interface ConfirmListener{
		void onConfirm(CreditUserData creditUser);
		void onCancel();
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	

	
	
}
