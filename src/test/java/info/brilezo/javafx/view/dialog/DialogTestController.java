/*
 * Counts the dialog's onStart and onStartRepeat calls. It also keeps the dialog the framework
 * passes to setBrilezoDialog, so the test can compare it with the loaded dialog.
 */
package info.brilezo.javafx.view.dialog;

/**
 * Dialog controller that counts its showings.
 */
public class DialogTestController extends BrilezoDialogController {

	private BrilezoDialog dialog;

	int starts;

	int repeats;

	@Override
	protected void onStart() {
		starts++;
	}

	@Override
	protected void onStartRepeat() {
		repeats++;
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
}
