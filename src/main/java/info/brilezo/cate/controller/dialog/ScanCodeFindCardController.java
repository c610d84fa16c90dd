/*
 * Collects a code either from a scanner, whose input the dialog's event filter catches, or typed
 * through an on-screen keypad into an integer field, and reports it to a ScanLintener. Two toggle
 * buttons in one group pick the mode, and the group listener swaps the visible grid and adds or
 * removes the scanner filter. onStartRepeat attaches that listener, selects scan mode and adds the
 * filter. Both scan and onCancel remove the listener and the filter before closing, so each
 * opening starts without leftovers. The ScanLintener must be set before any scan or cancel, as it
 * is called unchecked.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.layout.GridPane;

public class ScanCodeFindCardController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_code_find_card";

	private BrilezoDialog brilezoDialog;
	@FXML
	private GridPane gdScan;
	@FXML
	private GridPane gdInput;
	@FXML
	private BrilezoFieldInteger lfCouponCode;
	@FXML
	private Label labelTitle;
	@FXML
	private ToggleButton tgbScan;
	@FXML
	private ToggleButton tgbInput;
	private ToggleGroup actionGroup;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnClear;
	/**
	 * Rebuilt from the field text on every keypad press, so text typed directly into the field and
	 * keypad presses stay in step.
	 */
	private String keyboardValue = "";
	private ChangeListener<Toggle> groupChangeListener;
	private ScanLintener scanSuccessLintener;
	private String code = null;
	/**
	 * Time of the last accepted code. It starts at 0, so the first code always passes the
	 * two-second check.
	 */
	private long currentTime = 0;
	/**
	 * Unlike the other scan dialogs, blank scanner text is not filtered here, so it reaches scan
	 * and is reported as a code.
	 */
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

		@Override
		public void isEnd(String text) {
			code = text;
			scan();
		}
	};

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	protected void onCreate() {
		// The group is created once here, because onControl's listener and onStartRepeat both use
		// it on every opening.
		actionGroup = new ToggleGroup();
		tgbScan.setToggleGroup(actionGroup);
		tgbInput.setToggleGroup(actionGroup);
	}

	@Override
	protected void onStartRepeat() {
		addAllListener();
		tgbScan.setSelected(true);
		brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	@Override
	protected void onControl() {
		// A null newValue means the selected toggle was clicked off, and reselecting oldValue
		// keeps one mode active. Switching to scan clears typed input and reattaches the filter.
		// Switching to input detaches it, so key presses reach the field instead of the scanner
		// handler.
		groupChangeListener = new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					if (tgbScan.isSelected()) {
						gdScan.setVisible(true);
						gdInput.setVisible(false);
						lfCouponCode.clear();
						brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
					} else {
						brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
						gdInput.setVisible(true);
						gdScan.setVisible(false);
					}
				} else {
					// keep one toggle selected at all times
					oldValue.setSelected(true);
				}
			}
		};
	}

	@FXML
	public void onQuery() {
		// Manual entry is trimmed. Empty input only shows a toast and leaves the dialog open.
		code = lfCouponCode.getText().trim();
		if (code.isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("请输入核销码", 1);
		} else {
			scan();
		}
	}

	private void scan() {
		// scans are throttled to one per 2 seconds, manual input is not
		if (System.currentTimeMillis() - currentTime > 2000L || tgbInput.isSelected()) {
			currentTime = System.currentTimeMillis();
			scanSuccessLintener.onScanListener(code, true);
			removeAllListener();
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		brilezoDialog = dialog;
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			// Cancelling reports an empty code with false, so the caller can tell it apart from a
			// real result.
			scanSuccessLintener.onScanListener("", false);
			removeAllListener();
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
		}
	}

	public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public interface ScanLintener {
		public void onScanListener(String code, boolean sute);
	}

	private void addAllListener() {
		actionGroup.selectedToggleProperty().addListener(groupChangeListener);
	}

	public void removeAllListener() {
		actionGroup.selectedToggleProperty().removeListener(groupChangeListener);
	}

	/**
	 * Keypad handler. btnDel drops the last character, btnClear empties the field, and any other
	 * button appends its own text. Example: "12" plus button "3" gives "123", and then btnDel
	 * gives "12". Focus and the caret return to the field's end so typing can continue.
	 */
	@FXML
	public void onClick(ActionEvent btn) {
		keyboardValue = lfCouponCode.getText().trim();
		Button button= (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnClear) {
			keyboardValue = "";
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		lfCouponCode.setText(keyboardValue.trim());
		lfCouponCode.requestFocus();
		lfCouponCode.selectEnd();
	}
}
