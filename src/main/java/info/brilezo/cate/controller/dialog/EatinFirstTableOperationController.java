/*
 * Presents a dialog of table actions and reports the chosen one to a registered listener as an
 * integer code. Each button carries its code as user data, and one shared click handler turns that
 * code into the listener call and closes the dialog. Escape or cancel closes the dialog without
 * reporting anything.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

public class EatinFirstTableOperationController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/eatin_first_table_operation";
	private BrilezoDialog dialog;

	@FXML
	private HBox hboxTop;
	@FXML
	private HBox hboxBottom;

	@FXML
	private Button btnPrintAllOrder;
	@FXML
	private Button btnMarkNotify;
	@FXML
	private Button btnClearTable;
	@FXML
	private Button btnCancelReCheckout;
	@FXML
	private Button btnChangeTable;
	@FXML
	private Button btnShareTable;
	@FXML
	private Button btnCombineTable;
	@FXML
	private Button btnSplitTable;

	private EatinFirstTableOperationListener listener;

	/**
	 * These are the operation codes passed to onConfirm. Each is bound to its button in onCreate,
	 * so a new action needs both a constant and a user-data assignment.
	 */
	public final static int TABLE_OPERATION_PRINT_ALL_ORDER = 0;
	public final static int TABLE_OPERATION_MARK_NOTIFY = 1;
	public final static int TABLE_OPERATION_CLEAR_TABLE = 2;
	public final static int TABLE_OPERATION_CANCEL_RECHECKOUT = 3;
	public final static int TABLE_OPERATION_CHANGE_TABLE = 4;
	public final static int TABLE_OPERATION_SHARE_TABLE = 5;
	public final static int TABLE_OPERATION_COMBINE_TABLE = 6;
	public final static int TABLE_OPERATION_SPLIT_TABLE = 7;

	@Override
	protected void onCreate() {
		// onClick reads this user data back as text and parses it.
		btnPrintAllOrder.setUserData(TABLE_OPERATION_PRINT_ALL_ORDER);
		btnMarkNotify.setUserData(TABLE_OPERATION_MARK_NOTIFY);
		btnClearTable.setUserData(TABLE_OPERATION_CLEAR_TABLE);
		btnCancelReCheckout.setUserData(TABLE_OPERATION_CANCEL_RECHECKOUT);
		btnChangeTable.setUserData(TABLE_OPERATION_CHANGE_TABLE);
		btnShareTable.setUserData(TABLE_OPERATION_SHARE_TABLE);
		btnCombineTable.setUserData(TABLE_OPERATION_COMBINE_TABLE);
		btnSplitTable.setUserData(TABLE_OPERATION_SPLIT_TABLE);
	}

	public void setTableOperation(SubbranchTableData table) {
		table.getStatus();
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
		// The Escape handler is installed each time a dialog is attached and replaces any earlier
		// key handler on that scene.
		dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ESCAPE) {
					cancel();
				}
			}
		});
	}

	@FXML
	public void cancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	@FXML
	public void onClick(ActionEvent btn) {
		// Integer.valueOf on the user-data text recovers the code; the split button, for example,
		// yields 7. Without both a dialog and a listener the click does nothing and the dialog
		// stays open.
		Button button = (Button) btn.getSource();
		if (dialog != null && listener != null) {
			listener.onConfirm(Integer.valueOf(button.getUserData().toString()));
			dialog.close();
		}
	}

	/**
	 * Must be set before a click for the choice to be reported.
	 */
	public void setEatinFirstTableOperationListener(
			EatinFirstTableOperationListener listener) {
		this.listener = listener;
	}

	public interface EatinFirstTableOperationListener {
		void onConfirm(int tableOperation);
	}
}
