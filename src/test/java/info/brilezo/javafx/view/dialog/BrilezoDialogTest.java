/*
 * Checks BrilezoDialog in two ways. loadDialog caches one dialog per FXML name and wires it to its
 * BrilezoDialogController. pushDialog and popCloseDialog keep a stack of open dialogs, close them
 * last in, first out, and also work when called from a thread other than the FX thread.
 */
package info.brilezo.javafx.view.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.javafx.FxTestSupport;
import info.brilezo.javafx.core.BrilezoController;

import javafx.scene.layout.StackPane;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrilezoDialogTest {

	@BeforeAll
	static void startFx() {
		FxTestSupport.startToolkit();
	}

	/** 界面对话框按名称只创建一次，控制器拿到对话框，每次显示调用 onStartRepeat，首次 onStart */
	@Test
	void dialogIsCachedAndShowsStartController() throws Exception {
		FxTestSupport.onFxThread(() -> {
			// A null owner is accepted. The controller is registered during loading, so
			// getController finds it straight away.
			BrilezoDialog dialog = BrilezoDialog.loadDialog(null, "framework_test/test_dialog");
			DialogTestController controller = BrilezoController.getController(DialogTestController.class);
			assertSame(dialog, controller.getBrilezoDialog());
			dialog.show();
			dialog.close();
			BrilezoDialog again = BrilezoDialog.loadDialog(null, "framework_test/test_dialog");
			assertSame(dialog, again);
			again.show();
			again.close();
			// Two showings of the same cached dialog give one onStart and two onStartRepeat calls.
			assertEquals(1, controller.starts);
			assertEquals(2, controller.repeats);
		});
	}

	/** 后进先关；在后台线程 popCloseDialog 也会关闭；没有记录时不做处理 */
	@Test
	void pushAndPopCloseLastFirst() throws Exception {
		BrilezoDialog[] dialogs = FxTestSupport.onFxThread(() -> {
			// Built directly from a builder with an empty StackPane, so no FXML or controller is
			// involved.
			BrilezoDialog first = new BrilezoDialogBuilder(null, StageStyle.TRANSPARENT).setContent(new StackPane()).getBrilezoDialog();
			BrilezoDialogBuilder secondBuilder = new BrilezoDialogBuilder(null, StageStyle.TRANSPARENT).setContent(new StackPane());
			BrilezoDialog.pushDialog(first);
			first.show();
			BrilezoDialog.pushDialog(secondBuilder.getBrilezoDialog());
			secondBuilder.showDialog();
			BrilezoDialog.popCloseDialog();
			assertTrue(first.isShowing());
			assertFalse(secondBuilder.getBrilezoDialog().isShowing());
			// The array carries first out of the lambda, for use in the later steps.
			return new BrilezoDialog[] { first };
		});
		// popCloseDialog is called from a plain thread. The check runs in a later FX block, so a
		// close that popCloseDialog hands to the FX thread with runLater has already run, because
		// runLater tasks run in order.
		Thread worker = new Thread(BrilezoDialog::popCloseDialog);
		worker.start();
		worker.join();
		FxTestSupport.onFxThread(() -> {
			assertFalse(dialogs[0].isShowing());
			// The stack is empty now, so this call must do nothing and must not throw.
			BrilezoDialog.popCloseDialog();
		});
	}
}
