/*
 * Turns a click anywhere on the pane into a card read. It opens the card-reading dialog and, when
 * a scan succeeds, passes the read result to the member management controller's chip-number query.
 */
package info.brilezo.cate.controller.member;

import info.brilezo.cate.controller.dialog.ReadCardController;
import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.javafx.core.BrilezoController;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class MemberQueryCreditCardController extends BrilezoController {

	public static String PANE_NAME = "member/member_query_credit_card";

	@FXML
	private VBox rootPane;

	@Override
	protected void onControl() {

		rootPane.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
				getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
					@Override
					public void onScanListener(String result, boolean isSuccess) {
						// A failed scan is ignored, so no query runs.
						if (isSuccess) {
							getController(MainMemberManageController.class).queryMemberByChipNumber(result);
						}
					}
				});
			}
		});

	}
}
