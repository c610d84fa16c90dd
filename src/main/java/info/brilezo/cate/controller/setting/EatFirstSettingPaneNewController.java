/*
 * Two-page settings screen that swaps rootPane's center between two sub-panes through changePane.
 * A row of dot images marks the current page. The shared position field records which page is
 * shown; the dot handlers and both side arrows read or update it. onCreate builds the dots.
 * onControl iterates the children of hboxRadioButton, so it relies on those dots already existing.
 * onStartRepeat returns to the first page each time the screen is shown.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.controller.setting.pane.EatFirstSettingPaneView1Controller;
import info.brilezo.cate.controller.setting.pane.EatFirstSettingPaneView2Controller;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * 分页设置界面
 *
 */
public class EatFirstSettingPaneNewController extends BrilezoController {
	public static String PANE_NAME = "setting/eat_first_setting_pane_new";
	
	@FXML
	private BorderPane rootPane;
	private CateAppManager cateAM;
	@FXML
	private HBox hboxRadioButton;
	@FXML
	private VBox vboxLeft;
	@FXML
	private VBox vboxRight;
	
	/**
	 * Sets how many dots are built. Dot clicks switch pages only for indices 0 and 1, and the
	 * arrows only alternate between those two.
	 */
	private int panes = 2;//界面总数
	/**
	 * Index of the page shown, either 0 or 1. The arrows read it to decide where to go.
	 */
	private int position = 0;//初始位置
	private ArrayList<ImageView> ivDatas;
	@Override
	protected void onCreate() {
		cateAM = CateAppManager.getInstance();
		
		ivDatas = new ArrayList<ImageView>();
		// Clears any children present before the dots are added, so the row holds exactly panes
		// image views, each also stored in ivDatas.
		hboxRadioButton.getChildren().clear();
		ivDatas.clear();
		for (int i = 0;i < panes;i++) {
			ImageView iv = new ImageView();
			iv.setFitHeight(16);
			iv.setFitWidth(16);
			iv.setCursor(Cursor.HAND);
			iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
			hboxRadioButton.getChildren().add(iv);
			ivDatas.add(iv);
		}
		
		// The side arrows are shown only when there is more than one dot. With panes = 2 both are
		// visible.
		if (hboxRadioButton.getChildren().size() > 1) {
			vboxLeft.setVisible(true);
			vboxRight.setVisible(true);
		} else {
			vboxLeft.setVisible(false);
			vboxRight.setVisible(false);			
		}
	}
	
	@Override
	protected void onStartRepeat() {
		// Each showing resets to page 1 and highlights dot 0, whatever page was open before.
		position = 0;
		cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (node) -> rootPane.setCenter(node));
		if (ivDatas.size() > 0) {
			for (ImageView iv : ivDatas) {
				if (iv == ivDatas.get(0)) {
					iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
				} else {
					iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
				}
			}
		}
	}
	
	@Override
	protected void onControl() {
		for (int i = 0;i < hboxRadioButton.getChildren().size();i++) {
			// The loop index is copied into a final local so each handler keeps its own dot index.
			final int v = i;
			hboxRadioButton.getChildren().get(v).setOnMouseClicked(new EventHandler<Event>() {
	
				@Override
				public void handle(Event event) {
					switch (v) {
					case 0:
						cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (node) -> rootPane.setCenter(node));
						break;
					case 1:
						cateAM.changePane(EatFirstSettingPaneView2Controller.PANE_NAME, (node) -> rootPane.setCenter(node));
						break;
					}
				
					// Updating position here lets the arrows continue from the page picked by a
					// dot.
					position = v;
					// Highlights the clicked dot and resets the others, matching them by object
					// identity.
					if (ivDatas.size() > v) {
						for (ImageView iv : ivDatas) {
							if (iv == ivDatas.get(v)) {
								iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
							} else {
								iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
							}
						}
					}
				}
			});
		}
		//左切换
		vboxLeft.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Both arrows alternate between the two pages, so left and right behave the same:
				// position 0 goes to page 2 and position 1 goes back to page 1.
				if (position == 0) {
					cateAM.changePane(EatFirstSettingPaneView2Controller.PANE_NAME, (node) -> rootPane.setCenter(node));
					position = 1;
				} else if (position == 1) {
					cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (node) -> rootPane.setCenter(node));
					position = 0;
				}
				if (ivDatas.size() > position) {
					for (ImageView iv : ivDatas) {
						if (iv == ivDatas.get(position)) {
							iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
						} else {
							iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
						}
					}
				}
			}
		});
		//右切换
		vboxRight.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Same alternation as the left arrow: from position 0 the right arrow shows page
				// 2, and from position 1 it returns to page 1.
				if (position == 0) {
					cateAM.changePane(EatFirstSettingPaneView2Controller.PANE_NAME, (node) -> rootPane.setCenter(node));
					position = 1;
				} else if (position == 1) {
					cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (node) -> rootPane.setCenter(node));
					position = 0;
				}
				if (ivDatas.size() > position) {
					for (ImageView iv : ivDatas) {
						if (iv == ivDatas.get(position)) {
							iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
						} else {
							iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
						}
					}
				}
			}
		});
	}
	
	@FXML
	public void onBack() {
		// FXML back handler that returns to the main pane.
		CateAppManager.getInstance().go2MainPane();
	}
}
