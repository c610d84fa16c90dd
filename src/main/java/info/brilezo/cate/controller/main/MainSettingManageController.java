/*
 * Runs the settings menu, where each button opens a settings pane by name through CateAppManager.
 * The eat-in button picks one of two panes depending on the branch's online method. The print
 * button first flags the printer controller, if it exists, to check printers. Each start fills the
 * version label from the template captured at creation and hides the customer display button.
 * Other handlers toggle full screen and exit the application.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.setting.CustomerDisplaySettingController;
import info.brilezo.cate.controller.setting.EatFirstSettingController;
import info.brilezo.cate.controller.setting.EatInSettingController;
import info.brilezo.cate.controller.setting.PrinterSettingController;
import info.brilezo.cate.controller.setting.SelftakeSettingController;
import info.brilezo.cate.controller.setting.TakeoutSettingController;
import info.brilezo.cate.controller.setting.UpdateSettingController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class MainSettingManageController extends BrilezoController {

	/**
	 * Passed to the base constructor as the pane's FXML name.
	 */
	public static String PANE_NAME = "main/main_setting_manage";
		
	@FXML private Button buttonEatInSetting;// 堂食设置
	@FXML private Button buttonTakeoutSetting;// 外卖设置
	@FXML private Button buttonPrintSetting;// 打印设置
	@FXML private Button buttonUpdateData;// 数据更新
	@FXML private Button buttonProductManege;// 菜品管理
	
	@FXML private Label labelBusinessName;//商户名
	@FXML private Label labelVersion;//当前版本号
	private String labelVersionText;
	
	@FXML private Button buttonFullScreen;//全屏预览按钮（开启/关闭）
	
	@FXML private Button buttonSelfTakeSetting;//自助点单设置
	
	@FXML private Button buttonCustomerDiaplay;//顾客显示屏设置

	
	public MainSettingManageController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {		
		// The FXML text is kept as a format template; without it, a second start would format text
		// that was already formatted.
		labelVersionText = labelVersion.getText();
		labelBusinessName.setText(CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName());
	}

	@Override
	protected void onControl() {
		
		buttonEatInSetting.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// Online method 1 opens the eat-first settings pane, and any other value opens the
				// eat-in pane.
				if (CateSerializableManager.getInstance().getCurSubbranchSettingData().
						getOnlineMethod() ==1 ){
					CateAppManager.getInstance().initRootPaneByFxmlName(EatFirstSettingController.PANE_NAME);
				}else {					
					CateAppManager.getInstance().initRootPaneByFxmlName(EatInSettingController.PANE_NAME);
				}
			}
		});

		buttonTakeoutSetting.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutSettingController.PANE_NAME);
			}
		});

		buttonPrintSetting.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// The printer controller exists only once its pane has been created; the flag is
				// set before navigating there.
				if (getController(PrinterSettingController.class) != null) {
					getController(PrinterSettingController.class).setNeedCheckPrinter(true);
				}
				CateAppManager.getInstance().initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
			}
		});

		buttonUpdateData.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				CateAppManager.getInstance().initRootPaneByFxmlName(UpdateSettingController.PANE_NAME);
			}
		});

		buttonProductManege.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// The product management pane is opened by its literal FXML name.
				CateAppManager.getInstance().initRootPaneByFxmlName("setting/product_manage_new");
			}
		});
		
		buttonSelfTakeSetting.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				CateAppManager.getInstance().initRootPaneByFxmlName(SelftakeSettingController.PANE_NAME);
			}
		});
		
		buttonCustomerDiaplay.setOnAction(new EventHandler<ActionEvent>() {			
			@Override
			public void handle(ActionEvent event) {
				CateAppManager.getInstance().initRootPaneByFxmlName(CustomerDisplaySettingController.PANE_NAME);				
			}
		});
	
	}

	@Override
	protected void onStartRepeat() {
		// The template gets the application version name on each start.
		labelVersion.setText(String.format(labelVersionText,BrilezoAppManager.VERSION_NAME));
		// The button is hidden again on every start, whatever the FXML visibility was.
		buttonCustomerDiaplay.setVisible(false);//隐藏出顾客显示界面
	}
	
	@FXML
	public void onCancel() {
		CateAppManager.getInstance().exit();
	}
	
	@FXML
	public void onFullScreen() {
		// The new state is read back after the toggle, so the button text matches the actual stage
		// state.
		CateAppManager.getInstance().getMainStage().
		setFullScreen( !CateAppManager.getInstance().getMainStage().isFullScreen() );
		if ( CateAppManager.getInstance().getMainStage().isFullScreen() ) {
			buttonFullScreen.setText("退出全屏");
		}
		else {
			buttonFullScreen.setText("全屏预览");
		}
	}

}
