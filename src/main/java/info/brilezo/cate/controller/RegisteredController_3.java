/*
 * Collects the registration code on the third step and sends it to the server over the "cate"
 * socket client. Each time the pane starts again, the device key is fetched on a cached pool
 * thread and stored in deviceUniqueKey. onConfirm runs from the button or from Enter in the code
 * field. It pairs that key with the trimmed code in a RegisterData payload sent as action 1001,
 * while a progress dialog is pushed and shown on the FX thread. Layout sizes follow the outer
 * border pane.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.RegisterData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * 注册，安装码
 */
public class RegisteredController_3 extends BrilezoController {
	public static String PANE_NAME = "registered_3";

	@FXML private BorderPane borderRoot;
	@FXML private VBox mainBox;
	@FXML private TextField codeTextField;
	@FXML private ProgressBar registerProgressbar;

	/**
	 * Filled by the background lookup started in onStartRepeat and read by onConfirm when it
	 * builds the request.
	 */
	private String deviceUniqueKey = "";

	@Override
	protected void onControl() {
		mainBox.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				changeSize();
			}
		});

		mainBox.heightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				changeSize();
			}
		});

		// Enter in the code field submits exactly as the confirm button does.
		codeTextField.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					onConfirm();
				}
			}
		});
	}

	/**
	 * Sizes are taken from borderRoot although the listeners watch mainBox. For a 375 x 600 border
	 * pane the padding is 78 top, 30 on each side, 30 bottom, and the spacing is 6.
	 */
	private void changeSize() {
		mainBox.setPadding(new Insets(borderRoot.getHeight() * 0.13,
				borderRoot.getWidth() * (30.0 / 375.0),
				borderRoot.getHeight() * (7.5 / 150.0),
				borderRoot.getWidth() * (30.0 / 375.0)));
		mainBox.setSpacing(borderRoot.getHeight() * (1.5 / 150.0));
	}

	public void setProgressbarVisible(boolean isVisible) {
		registerProgressbar.setVisible(isVisible);
	}

	public ProgressBar getRegisterProgressbar() {
		return registerProgressbar;
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// The device id lookup runs on a cached pool thread rather than the FX thread, and its
		// result is only written to the field.
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				deviceUniqueKey = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
			}
		});
	}

	@FXML public void onCancel() {
		CateDialogHelper.getInstance().showExitDialog();
	}

	@FXML public void onConfirm() {
		String code = codeTextField.getText().trim();

		// The text is trimmed first, so a code made only of spaces counts as empty and nothing is
		// sent.
		if (code.isEmpty()) {
			CateDialogHelper.getInstance().showWaringDialogResource("re_code_empty");
		} else {
			BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
			// A missing or stopped worker is treated as a lost connection: the link-failure
			// message is shown and nothing is written.
			if (worker != null && worker.isRunning()) {
				// runLater queues the progress dialog, so it appears after this handler returns;
				// the write below does not wait for it.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						BrilezoDialogBuilder progressBarDialog = CateDialogHelper.getInstance().getProgressIndicatorBuilder();
						BrilezoDialog.pushDialog(progressBarDialog.getBrilezoDialog());
						progressBarDialog.showDialog();
					}
				});

				// Action 1001 carries the trimmed code plus whatever deviceUniqueKey holds at this
				// moment.
				worker.writeJsonData(new BrilezoSocketData()
						.setAction(1001)
						.setData(new RegisterData().setRegisterCode(code).setDeviceUniqueKey(deviceUniqueKey)));
			} else {
				// 网络断开
				CateDialogHelper.getInstance().showInformationDialog(
						CateAppManager.getInstance().getResourceBundle().getString("dialog_server_link_fail"));
			}
		}
	}
}
