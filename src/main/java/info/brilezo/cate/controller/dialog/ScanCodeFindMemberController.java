/*
 * Waits for scanner input through an event filter that onStartRepeat adds on each opening.
 * Non-blank text goes to scan, which accepts at most one code every two seconds, reports it to the
 * listener and closes. Cancel reports an empty code with false. Both paths remove the filter
 * before closing, and both check the listener for null, so the dialog also works without one.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ScanCodeFindMemberController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_code_find_member";

	private BrilezoDialog dialog;
	@FXML
	private Label labelTitle;
	private ScanMemberLintener scanSuccessLintener;
	private String code = null;
	private long currentTime = 0;
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

		@Override
		public void isEnd(String text) {
			// Blank scanner text is ignored silently and does not touch the throttle timestamp.
			if (!text.trim().isEmpty()) {
				code = text;
				scan();
			}
		}
	};

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	protected void onCreate() {
	}

	@Override
	protected void onStartRepeat() {
		dialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	private void scan() {
		// currentTime starts at 0, so the first scan always passes. A second code within two
		// seconds of an accepted one gets the "too frequent" toast and the dialog stays open.
		if (System.currentTimeMillis() - currentTime > 2000L) {
			currentTime = System.currentTimeMillis();
			if (scanSuccessLintener != null) {
				scanSuccessLintener.onScanListener(code, true);
			}
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			if (scanSuccessLintener != null) {
				scanSuccessLintener.onScanListener("", false);
			}
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
		}
	}

	public void setScanMemberSuccessLintener(ScanMemberLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public interface ScanMemberLintener {
		public void onScanListener(String code, boolean sutle);
	}
}
