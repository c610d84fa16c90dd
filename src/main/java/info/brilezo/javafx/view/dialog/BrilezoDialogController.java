/*
 * Controller contract for dialog panes. loadDialog calls setBrilezoDialog once, when it creates
 * the dialog.
 */
package info.brilezo.javafx.view.dialog;

import info.brilezo.javafx.core.BrilezoController;

/**
 * 对话框控制器，对话框创建后由框架交给控制器
 */
public abstract class BrilezoDialogController extends BrilezoController {

	public abstract BrilezoDialog getBrilezoDialog();

	public abstract void setBrilezoDialog(BrilezoDialog dialog);
}
