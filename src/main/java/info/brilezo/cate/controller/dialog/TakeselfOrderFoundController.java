/*
 * Collects search criteria for self-pickup orders (staff, order number, creation date, phone,
 * pickup date and a time-of-day window) and runs the query when confirmed. onCreate groups the
 * four time toggles. onStartRepeat reloads the staff list and resets every field each time the
 * dialog starts. The listeners from onControl turn the staff choice into a StaffAccountData and
 * the toggle choice into start and end times. On a non-empty result, onSure hands the list to the
 * registered listener and closes the dialog; on an empty one it only shows a toast.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 自取订单查询
 */
public class TakeselfOrderFoundController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/takeself_order_found";

	private BrilezoDialog brilezoDialog;

	@FXML
	private ToggleButton tbAllDay, tbAtnight, tbAfternoon, tbMorning;

	private ToggleGroup group;

	@FXML
	private ComboBox<String> cbStaff;
	@FXML
	private TextField tfOrderNo;

	@FXML
	private DatePicker dpCreateTime;

	@FXML
	private TextField lfPhone;
	@FXML
	private DatePicker dpTakeTime;
	private FoundSuccessLintener foundSuccessLintener;
	private String startTime;
	private String endTime;
	/**
	 * Same order as the staff entries in cbStaff, which sit one position later because index 0
	 * holds the "all" entry.
	 */
	private ArrayList<StaffAccountData> staffAccountDatas;
	/**
	 * The staff chosen in cbStaff. It keeps its last value when "all" is chosen; onSure ignores it
	 * then.
	 */
	private StaffAccountData item;
	private ResourceBundle rb;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
		this.brilezoDialog = brilezoDialog;
	}

	@Override
	protected void onCreate() {
		rb = CateAppManager.getInstance().getResourceBundle();
		group = new ToggleGroup();
		tbAllDay.setToggleGroup(group);
		tbAtnight.setToggleGroup(group);
		tbAfternoon.setToggleGroup(group);
		tbMorning.setToggleGroup(group);
		tbAllDay.setSelected(true);

	}

	@Override
	protected void onStartRepeat() {

		// The combo is cleared first so repeated openings do not stack copies of the staff list.
		cbStaff.getItems().clear();

		staffAccountDatas = CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().getAllDataListNotDelete();
		cbStaff.getItems().add(rb.getString("label_all_order"));
		for (StaffAccountData staffAccountData : staffAccountDatas) {
			cbStaff.getItems().add(staffAccountData.getSubNickname());
		}
		cbStaff.getSelectionModel().select(0);
		// fire() flips the button's selection. If all day was already selected, the group
		// listener's else branch selects it again, so either way the all-day window is chosen.
		tbAllDay.fire();
		dpCreateTime.setValue(LocalDate.now());
		dpTakeTime.setValue(LocalDate.now());
		tfOrderNo.setText("");
		lfPhone.setText("");
	}

	@Override
	protected void onControl() {

		cbStaff.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// 选中的是某个员工（第一项为全部）
				if (newValue != null && !(cbStaff.getSelectionModel().getSelectedIndex() == 0)) {
					// Combo index 2, for example, maps to staffAccountDatas index 1 because of the
					// leading "all" entry.
					item = staffAccountDatas.get(cbStaff.getSelectionModel().getSelectedIndex() - 1);
				}
			}
		});

		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {

				// 按所选时段设置查询的起止时间，不允许取消选中
				if (newValue != null) {
					// Times before 06:00 fall only inside the all-day window. Any toggle that is
					// not all day, morning or afternoon is treated as night.
					if (newValue == tbAllDay) {
						startTime = "00:00:00";
						endTime = "23:59:59";

					} else if (newValue == tbMorning) {
						startTime = "06:00:00";
						endTime = "12:00:00";

					} else if (newValue == tbAfternoon) {
						startTime = "12:00:00";
						endTime = "18:00:00";
					} else {
						startTime = "18:00:00";
						endTime = "23:59:59";
					}
				}

				else {
					// Clicking the selected toggle clears the group's selection, and this puts the
					// previous toggle back, so startTime and endTime always hold a window.
					oldValue.setSelected(true);
				}
			}
		});

	}

	@FXML
	public void onSure() {
		// "%" is passed for the "all" entry. Otherwise item must hold the staff chosen at a
		// non-zero index. Dates go out as ISO yyyy-MM-dd from LocalDate.toString; an empty picker
		// goes out as "%", which the query reads as any date.
		String createDate = dpCreateTime.getValue() != null ? dpCreateTime.getValue().toString() : "%";
		String takeDate = dpTakeTime.getValue() != null ? dpTakeTime.getValue().toString() : "%";
		// The order number and phone are passed as typed, and may be empty.
		ArrayList<OrderInfoData> orderInfoDatas = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findTakeSelfDataListByFast(cbStaff.getSelectionModel().getSelectedIndex() == 0 ? "%" : String.valueOf(item.getId()), tfOrderNo.getText(), createDate, lfPhone.getText(), takeDate, startTime, endTime);

		// A non-empty result is handed over before the dialog closes, so a listener must be set
		// before the user confirms.
		if (orderInfoDatas.size() != 0) {
			foundSuccessLintener.onFoundSuccess(orderInfoDatas);
			brilezoDialog.close();
		} else {
			// 当前没有符合条件的数据
			CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_search_empty_try_again"), 1);
		}
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			brilezoDialog.close();
		}
	}

	public void setFoundSuccessLintener(FoundSuccessLintener foundSuccessLintener) {
		this.foundSuccessLintener = foundSuccessLintener;
	}

	public static interface FoundSuccessLintener {

		/**
		 * Receives the matching orders; it is called only with a non-empty list.
		 */
		void onFoundSuccess(ArrayList<OrderInfoData> takeselfNumberdatas);

	}

}
