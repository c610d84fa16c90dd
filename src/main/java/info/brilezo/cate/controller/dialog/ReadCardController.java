/*
 * Dialog controller that takes a barcode scanner's keyboard input and reports a code through a
 * ScanLintener. onStartRepeat installs eventHandler as an input filter on the dialog. The handler
 * checks the code's length and calls scan, which throttles repeats, notifies the listener, removes
 * the filter and closes the dialog. onCancel reports an empty, unsuccessful result and closes in
 * the same way.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

/**
 * 扫码枪读卡
 *
 */
public class ReadCardController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/read_card";
	private BrilezoDialog brilezoDialog;

	@FXML
	private Label labelTitle;

	private ScanLintener scanSuccessLintener;
	private String code = null;
	/**
	 * Time of the last accepted scan. Because it starts at 0, the first scan always passes the
	 * 2000 ms check in scan.
	 */
	private long currentTime = 0;
	
	/**
	 * Inclusive length bounds checked in isEnd: with 4 and 18, a 3-character read is rejected and
	 * an 18-character one is accepted. setCorrectLength replaces both bounds.
	 */
	private int minLength = 4;
	private int maxLength = 18;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	protected void onCreate() {}

	@Override
	protected void onStartRepeat() {
		// 监听对话框上的所有输入事件
		brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	public void setData(String title) {
		labelTitle.setText(title);
	}

	private void scan() {
		/**
		 * 时间小于2秒，禁止扫码
		 */
		if((System.currentTimeMillis() - currentTime) > 2000){
			currentTime = System.currentTimeMillis();
			scanSuccessLintener.onScanListener(code, true);
			// Removing the filter stops this dialog from handling further input once a code has
			// been reported.
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
		}else{
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
		
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.brilezoDialog = BrilezoDialog;
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			scanSuccessLintener.onScanListener("", false);
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	/**
	 * 检测键盘输入。
	 */
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

		@Override
		public void isEnd(String data) {
			if (!data.isEmpty() && data.length() >= minLength && data.length() <= maxLength) {
				code = data;
				scan();
			} else {
				CateDialogHelper.getInstance().showToastDialog("扫码异常", 1);
			}
		}
	};

	public interface ScanLintener {
		public void onScanListener(String code, boolean isSuccess);
	}

	public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public void setCorrectLength(int min, int max) {
		this.minLength = min;
		this.maxLength = max;
	}
}
