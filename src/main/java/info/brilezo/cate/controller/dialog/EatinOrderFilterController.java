/*
 * Lets the user pick an order filter from a column of toggle buttons, reports the picked account
 * to a listener and closes the dialog at once. Three fixed filter entries, marked by special
 * account strings, come first, followed by every staff account not marked deleted. The buttons are
 * rebuilt on each showing, while the toggle group and its selection listener are created once and
 * reused.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class EatinOrderFilterController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/eatin_order_filter";
	private BrilezoDialog dialog;
	private ToggleGroup group;

	@FXML
	private VBox vboxCh;

	private EatinOrderFilterConfirmListener listener;

	@Override
	protected void onCreate() {
		// The group is made once, so the single listener added in onControl keeps covering the
		// buttons rebuilt later.
		group = new ToggleGroup();
	}

	@Override
	protected void onStartRepeat() {
		// Clears the old buttons so repeated showings don't stack duplicates.
		vboxCh.getChildren().clear();
		// These entries are not staff records. They only carry a marker account string and a
		// display name, so they can travel through the same listener as real accounts.
		StaffAccountData allStaffAccount = new StaffAccountData();
		allStaffAccount.setAccount("all_staff_account");
		allStaffAccount.setRealName("全部订单");
		StaffAccountData pcStaffAccount = new StaffAccountData();
		pcStaffAccount.setAccount("pc_staff_account");
		pcStaffAccount.setRealName("PC订单");
		StaffAccountData phoneAndExtentionStaffAccount = new StaffAccountData();
		phoneAndExtentionStaffAccount.setAccount("phone_and_extention_staff_accont");
		phoneAndExtentionStaffAccount.setRealName("手机和分机订单");
		ArrayList<StaffAccountData> accountDatas = new ArrayList<>();
		accountDatas.add(allStaffAccount);
		accountDatas.add(pcStaffAccount);
		accountDatas.add(phoneAndExtentionStaffAccount);
		accountDatas.addAll(CateAppManager.getInstance().getCateTableManager()
				.getStaffAccountTable().getAllDataListNotDelete());
		for (StaffAccountData data : accountDatas) {
			ToggleButton tb = new ToggleButton();
			tb.setText(data.getRealName());
			// The whole StaffAccountData is kept as user data and handed back unchanged on
			// selection.
			tb.setUserData(data);
			tb.setCursor(Cursor.DEFAULT);
			tb.setToggleGroup(group);
			VBox.setVgrow(tb, Priority.ALWAYS);
			vboxCh.getChildren().add(tb);
		}
	}

	@Override
	protected void onControl() {
		group.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {
					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {
						// Choosing a button confirms immediately. A null new value means the
						// selected button was clicked again and deselected, so the old one is
						// reselected to keep the previous choice.
						if (newValue != null) {
							if (listener != null && dialog != null) {
								listener.onConfirm((StaffAccountData)newValue.getUserData());
								dialog.close();
							}
						} else {
							oldValue.setSelected(true);
						}
					}
				});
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
	 * Without a listener, a selection changes the toggle state but neither reports nor closes.
	 */
	public void setEatinOrderFilterConfirm(EatinOrderFilterConfirmListener listener) {
		this.listener = listener;
	}

	public interface EatinOrderFilterConfirmListener {
		void onConfirm(StaffAccountData staffAccount);
	}
}
