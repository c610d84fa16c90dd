/*
 * Collects a self-pickup customer's name, phone and pickup date-time and saves them as the current
 * self-pickup order in CateSerializableManager. onStartRepeat prefills the fields from that stored
 * order or, when there is none, proposes a time 15 minutes ahead. onControl limits the inputs and
 * opens the date-time picker. onConfirm validates, creates an order if needed and stores it; when
 * setIsRefresh(true) was called, it also reloads the self-pickup order screen before closing.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.order.TakeselfOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.sql.Timestamp;
import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class InputTakeselfInfoController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/input_takeself_info";

	private BrilezoDialog brilezoDialog;

	@FXML
	private TextField textFieldTime, textFieldPhone, textFieldName;

	private OrderInfoData orderInfoData;

	/**
	 * The opener sets this through setIsRefresh. When it is true, onConfirm rebuilds the
	 * TakeselfOrderController root pane once and then clears the flag.
	 */
	private boolean isRefresh;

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
		// The time text comes only from onStartRepeat or the picker, so typing into it is blocked.
		textFieldTime.setEditable(false);
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	protected void onStartRepeat() {

		orderInfoData = CateSerializableManager.getInstance().getCurrTakeselfOrderInfoData();

		if (orderInfoData == null) {

			textFieldName.setText("");
			textFieldPhone.setText("");
			// 1000*60*15 is 900,000 ms, so the proposed pickup is 15 minutes after now, shown as
			// yyyy-MM-dd HH:mm.
			textFieldTime.setText(BrilezoUtilsDateTime.date2String(
					BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 15, "yyyy-MM-dd HH:mm"));
		} else {

			textFieldName.setText(orderInfoData.getNickname());
			textFieldPhone.setText(orderInfoData.getTelephone());
			textFieldTime.setText(
					BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
		}

	}

	@Override
	protected void onControl() {
		textFieldTime.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(DateTimePickerController.PANE_NAME).show();
				BrilezoController.getController(DateTimePickerController.class)
						.setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {

							@Override
							public void onGetTime(Calendar calendar) {
								// Unlike the takeout dialog, this keeps the full date and time
								// chosen in the picker.
								textFieldTime.setText(BrilezoUtilsDateTime
										.date2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
							}
						});
			}
		});

		textFieldName.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// A name longer than 10 characters reverts to the previous text.
				if (newValue != null && newValue.length() > 10) {

					textFieldName.setText(oldValue);
				}

			}
		});
		textFieldPhone.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any non-digit or a 12th digit reverts the change, so the field holds at most 11
				// digits.
				if (newValue != null && (!newValue.matches("[0-9]*") || newValue.length() > 11)) {

					textFieldPhone.setText(oldValue);
				}

			}
		});

	}

	@FXML
	public void onConfirm() {
		String name = textFieldName.getText().toString().trim();
		String phone = textFieldPhone.getText().toString().trim();

		if (!name.isEmpty() && !phone.isEmpty()) {
			// This is the same 11-digit mobile pattern as the takeout dialog; e.g. 13000000001
			// passes.
			if (phone.matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[9]))\\d{8}")) {

				// With no stored order a new one of type "selfTake" is created; otherwise the
				// stored object is edited.
				if (orderInfoData == null) {
					orderInfoData = CateAppManager.getInstance().getRestaurantWorker()
							.createOrderInfoData("selfTake");
				}
				// Name and phone are stored as the field text reads, while the checks above used
				// trimmed copies.
				orderInfoData.setNickname(textFieldName.getText());
				orderInfoData.setTelephone(textFieldPhone.getText());
				// The field holds yyyy-MM-dd HH:mm, so appending ":00" supplies the seconds
				// Timestamp.valueOf requires.
				orderInfoData.setBookingTime(Timestamp.valueOf(String.format("%s:00", textFieldTime.getText())));

				CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(orderInfoData);

				if (isRefresh) {

					CateAppManager.getInstance().initRootPaneByFxmlName(TakeselfOrderController.PANE_NAME);

					// setEnterData is called only after the root pane has been rebuilt, on the
					// controller of that new pane.
					BrilezoController.getController(TakeselfOrderController.class).setEnterData();

					isRefresh = false;
				}

				brilezoDialog.close();

			} else {
				CateDialogHelper.getInstance().showToastDialog(
						CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
			}

		} else {
			// Both name and phone must be non-blank; otherwise a toast asks for full information
			// and the dialog stays open.
			CateDialogHelper.getInstance()
					.showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("tips_full_information_please"), 1);
		}
	}

	@FXML
	public void onCancel() {
		// The dialog closes only if one was attached through setBrilezoDialog.
		if (brilezoDialog != null) {
			brilezoDialog.close();
		}
	}
}
