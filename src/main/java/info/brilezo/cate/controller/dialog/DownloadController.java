/*
 * Drives the update-download dialog. Each time it is shown it resets its labels, and startDownload
 * starts a cancelable download of the package described by UpdateManager and mirrors the
 * listener's progress on screen. Every listener callback hands its UI work to Platform.runLater,
 * so labels and buttons are only touched on the JavaFX thread. A stop or cancel closes the dialog.
 * A completed download stores the package name and version in the user config and then offers a
 * restart. The isManualUpdate flag decides whether a stopped download moves the launcher on and
 * whether a close button is offered.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.LauncherController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.update.UpdateManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class DownloadController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/download";
	private BrilezoDialog brilezoDialog;

	@FXML
	private Label labelCurrentSpeedroad;
	@FXML
	private Label lbDownloadStatus;
	@FXML
	private Label labelCurrentPlan;
	@FXML
	private ProgressBar progressBarDownLoad;
	@FXML
	private Button btnRestart;
	@FXML
	private Button btnClose;
	@FXML
	private Label labelDownloadPlan;
	private String speedFormat;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.brilezoDialog = dialog;
	}

	@Override
	protected void onCreate() {
		// The label's initial text is kept as the speed format template. It must hold one
		// placeholder that accepts a long, because later updates pass a whole KB value into it.
		speedFormat = labelCurrentSpeedroad.getText().trim();
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		labelCurrentSpeedroad.setText(String.format(speedFormat, 0));
		labelCurrentPlan.setText("0%");
		labelDownloadPlan.setText("0KB/0KB");
		lbDownloadStatus.setText("拼命下载中......");
		btnRestart.setVisible(false);
		btnClose.setVisible(false);
	}

	@FXML
	public void reStartForUpdate() {
		// Closes the dialog first, then exits the whole application through the app manager.
		brilezoDialog.close();
		CateAppManager.getInstance().exit();
	}

	@FXML
	public void onClose() {
		brilezoDialog.close();
	}

	public void startDownload(boolean isManualUpdate) {
		BrilezoHttpMain.getInstance().downNewFileCancelable(
				UpdateManager.getInstance().getUpdateProgramData()
						.getDownloadUrl(), "data/cache/download",
				UpdateManager.getInstance().getUpdateProgramData()
						.getApkName(), 50, new BrilezoReadFileListener() {

					@Override
					public void speedListen(final long speed) {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								// Speed arrives in bytes and is integer-divided by 1024, so 2047
								// shows as 1.
								labelCurrentSpeedroad.setText(String.format(
										speedFormat, speed / 1024));
							}
						});
					}

					@Override
					public void onStop() {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								// A stop is reported as a network failure. For an automatic update
								// the launcher then continues with goNext, while a manual update
								// only closes the dialog.
								CateDialogHelper
										.getInstance()
										.showInformationDialog(
												CateAppManager
														.getInstance()
														.getResourceBundle()
														.getString(
																"dialog_not_network_pass_update"));
								brilezoDialog.close();
								if (!isManualUpdate) {
									BrilezoController.getController(
											LauncherController.class).goNext();
								}
							}
						});
					}

					@Override
					public void onReading(final long total, final long read) {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								// With read 512000 and total 1024000 this shows 500kb/1000kb, 50%
								// and a progress of 0.5.
								labelDownloadPlan.setText(String.format(
										"%dkb/%dkb", read / 1024, total / 1024));
								labelCurrentPlan
										.setText(String.format("%.0f",
												read * 100f / total) + "%");
								progressBarDownLoad.setProgress(read * 1d
										/ total);
							}
						});
					}

					@Override
					public void onComplete(File file) {
						// The config is written and saved directly in the callback before any UI
						// work is queued; only the label and button changes go through runLater.
						CateXmlConfig
								.getUserConfig()
								.setValue(
										"file_name",
										UpdateManager.getInstance()
												.getUpdateProgramData()
												.getApkName());
						CateXmlConfig
								.getUserConfig()
								.setValue(
										"file_version",
										UpdateManager.getInstance()
												.getUpdateProgramData()
												.getVersionCode());
						CateXmlConfig.getUserConfig().saveConfig();
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								lbDownloadStatus.setText("更新包下载完成");
								// The close button is shown and takes layout space only for manual
								// updates, so an automatic update offers only the restart button.
								btnClose.setVisible(isManualUpdate);
								btnClose.setManaged(isManualUpdate);
								btnRestart.setVisible(true);
							}
						});
					}

					@Override
					public void onCancel() {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								brilezoDialog.close();
							}
						});
					}
				});

	}
}
