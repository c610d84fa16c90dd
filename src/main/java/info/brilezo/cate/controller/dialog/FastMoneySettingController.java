/*
 * Lets the user choose and save the serial port used for card payments. onStartRepeat hands work
 * to a cached thread that posts straight back to the FX thread, so the list is rebuilt after the
 * current event. The list is filled from the available ports, and the saved port is reselected if
 * it is still present, otherwise the first port. sure stores the selection under the
 * union_type_kuai_qian_com key, which FastMoneyPayController reads.
 */
package info.brilezo.cate.controller.dialog;

import com.weifrom.display.BrilezoCustomerDisplay;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

public class FastMoneySettingController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/fast_money_setting";

	private BrilezoDialog dialog;

	@FXML
	private Label lbTips;
	@FXML
	private ComboBox<String> cbboxList;

	@Override
	protected void onStartRepeat() {
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						cbboxList.getItems().clear();
						List<String> comNames = BrilezoCustomerDisplay.getComNames();
						for (String data : comNames) {
							cbboxList.getItems().add(data);
						}
						// With no ports the list stays empty and lbTips keeps its previous text.
						if (comNames.size() > 0) {
							String com = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
							if (!com.isEmpty() && comNames.contains(com)) {
								cbboxList.getSelectionModel().select(com);
								lbTips.setText(String.format("当前保存的端口为%s", com));
							} else {
								// 默认选中第一个
								cbboxList.getSelectionModel().select(0);
								lbTips.setText("请选择一个端口作为快钱刷卡端口：");
							}
						}
					}
				});
			}
		});
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void sure() {
		if (this.dialog != null) {
			// The selected item is saved as it is, and a success toast is shown before the dialog
			// closes.
			CateXmlConfig.getUserConfig().setValue("union_type_kuai_qian_com", cbboxList.getSelectionModel().getSelectedItem()).saveConfig();
			CateDialogHelper.getInstance().showToastDialog("设置成功", 1);
			this.dialog.close();
		}
	}

	@FXML
	public void cancel() {
		if (this.dialog != null) {
			this.dialog.close();
		}
	}
}
