/*
 * Wraps one new BrilezoDialog around content built in code. The dialog is neither cached by
 * loadDialog nor recorded on the close stack.
 */
package info.brilezo.javafx.view.dialog;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * 代码构建的对话框（不使用界面文件），如等待进度框
 */
public class BrilezoDialogBuilder {

	private final BrilezoDialog dialog;

	public BrilezoDialogBuilder(Window owner, StageStyle style) {
		dialog = new BrilezoDialog(owner, style);
	}

	public BrilezoDialogBuilder setContent(Parent content) {
		Scene scene = new Scene(content);
		// A Scene is filled white by default, so a transparent stage needs a transparent fill for
		// anything to show through.
		if (dialog.getStyle() == StageStyle.TRANSPARENT) {
			scene.setFill(Color.TRANSPARENT);
		}
		dialog.setScene(scene);
		return this;
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void showDialog() {
		dialog.show();
	}
}
