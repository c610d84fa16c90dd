/*
 * Looks up a scanned barcode in the product table. On a match it reloads the product by id from
 * the serializable manager, passes that to the listener and closes the dialog. When nothing
 * matches, a toast appears and the dialog stays open for another scan. Cancel only removes the
 * filter and closes the dialog; unlike the other scan dialogs, it does not notify the listener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

public class ScanCodeFindProductController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_code_find_product";

	private BrilezoDialog dialog;
	private String barCode = null;
	private ScanBarCodeLintener lintener;
	private long currentTime = 0;
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

		@Override
		public void isEnd(String text) {
			// Blank scanner text is ignored and never reaches the lookup or the throttle.
			if (!text.trim().isEmpty()) {
				barCode = text;
				scan();
			}
		}
	};

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onStartRepeat() {
		dialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	private void scan() {
		if (System.currentTimeMillis() - currentTime > 2000L) {
			// The timestamp is updated before the lookup, so a barcode that is not found also
			// starts the two-second window. Rescanning within it gets the "too frequent" toast
			// instead of a new lookup.
			currentTime = System.currentTimeMillis();
			ProductData productData = CateAppManager.getInstance().getCateTableManager().getProductTable()
			.findDataByBarCode(barCode);
			if (productData != null) {
				// The table row supplies only the id. The listener receives whatever
				// findProductData returns for that id.
				productData = CateSerializableManager.getInstance().findProductData(productData.getId());
				lintener.onScanSucceedListener(productData);
				dialog.removeEventFilter(InputEvent.ANY, eventHandler);
				dialog.close();
			} else {
				CateDialogHelper.getInstance().showToastDialog("未找到商品，请重新扫码!", 1);
			}

		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
		}
	}

	/**
	 * Must be set before a successful scan, because scan calls the listener without a null check.
	 */
	public void setScanBarCodeSuccessLintener(ScanBarCodeLintener lintener) {
		this.lintener = lintener;
	}

	public interface ScanBarCodeLintener {
		public void onScanSucceedListener(ProductData productData);
	}

}
