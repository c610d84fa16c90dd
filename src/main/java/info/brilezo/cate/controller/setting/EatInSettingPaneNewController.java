/*
 * Shows the dine-in settings split over two pages, loading each page into the centre of rootPane
 * through changePane. A row of dot images marks the current page. The field position holds the
 * page index that the dot, left and right click handlers all read and update. onStartRepeat always
 * returns to the first page; dot clicks jump straight to a page, while the left and right areas
 * flip between the two pages.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.controller.setting.pane.EatInSettingPaneView1Controller;
import info.brilezo.cate.controller.setting.pane.EatInSettingPaneView2Controller;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * 堂食设置，分页显示
 */

public class EatInSettingPaneNewController extends BrilezoController {

	/**
	 * Pane identifier for this paged settings screen.
	 */
	public static String PANE_NAME = "setting/eat_in_setting_pane_new";
	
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
	 * Number of pages and dots; the click handlers only load pages for indices 0 and 1.
	 */
	private int panes = 2;
	/**
	 * Index of the page currently shown, shared by every click handler.
	 */
	private int position = 0;
	
	/**
	 * Dots kept in the same order as the hboxRadioButton children, so dot i stands for page i.
	 */
	private ArrayList<ImageView> ivDatas;
	
	@Override
	protected void onCreate() {
		cateAM = CateAppManager.getInstance();
		ivDatas = new ArrayList<>();
		// Clearing first means running onCreate again does not add duplicate dots.
		hboxRadioButton.getChildren().clear();
		ivDatas.clear();
		
		for (int i = 0; i < panes; i++) {
			ImageView imageView = new ImageView();
			imageView.setFitHeight(16);
			imageView.setFitWidth(16);
			imageView.setCursor(Cursor.HAND);
			imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
			hboxRadioButton.getChildren().add(imageView);
			ivDatas.add(imageView);
		}
		
		// The arrow areas are shown only when there is more than one dot; with panes at 2 they are
		// visible.
		if (hboxRadioButton.getChildren().size() > 1) {
			vboxLeft.setVisible(true);
			vboxRight.setVisible(true);
		}
		else {
			vboxLeft.setVisible(false);
			vboxRight.setVisible(false);
		}
		
	}
	
	@Override
	protected void onStartRepeat() {
		// Each start resets to page 0, loads the first view and highlights the first dot.
		position = 0;
		cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, (node) -> {
			rootPane.setCenter(node);
		});
		
		if(ivDatas.size() > 0){
			for (ImageView imageView : ivDatas) {
					if (imageView == ivDatas.get(0)){
						imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
				}else {
					imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
				}
			}
		}
		
	}
	
	@Override
	protected void onControl() {
		for (int i = 0; i < hboxRadioButton.getChildren().size(); i++) {
			// Effectively final copy of i, so each handler keeps its own index.
			int v = i;
			
			hboxRadioButton.getChildren().get(i).setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					// Indices above 1 load no page, but the code after the switch still sets
					// position and moves the highlight.
					switch (v) {
					case 0:
						cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, (node) -> {
							rootPane.setCenter(node);
						});
						break;
					case 1:
						cateAM.changePane(EatInSettingPaneView2Controller.PANE_NAME, (node) -> {
							rootPane.setCenter(node);
						});
						break;
					default:
						break;
					}
					position = v;
					// Focus image on the clicked dot and the default image on all others.
					if (ivDatas.size() > v) {
						for (ImageView imageView : ivDatas) {
							if (imageView == ivDatas.get(v)) {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
							}else {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
							}
						}
						
					}
				}
			});
		}
		
		// Left and right behave the same: with two pages, either direction moves 0 to 1 and 1 to
		// 0. Any other position leaves both the page and position unchanged.
		vboxLeft.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				
				if (position == 0) {
					cateAM.changePane(EatInSettingPaneView2Controller.PANE_NAME, (node) -> {
						rootPane.setCenter(node);
					});
					position = 1;
				}else if (position == 1) {
					cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, (node) -> {
						rootPane.setCenter(node);
					});
					position = 0;
				}
				// Highlights the dot at the new position; for example, after flipping from 0 to 1,
				// dot 1 gets the focus image and dot 0 the default one.
				if (ivDatas.size() > position) {
					for (ImageView imageView : ivDatas) {
						if (imageView == ivDatas.get(position)) {
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
						}else {
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
						}
					}
				}
			}
		});
		
		vboxRight.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
					if (position == 0) {
						cateAM.changePane(EatInSettingPaneView2Controller.PANE_NAME, (node) -> {
							rootPane.setCenter(node);
						});
						position = 1;
					}else if (position == 1) {
						cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, (node) -> {
							rootPane.setCenter(node);
						});
						position = 0;
					}
					
					if (ivDatas.size() > position) {
						for (ImageView imageView : ivDatas) {
							if (imageView == ivDatas.get(position)) {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
							}else {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
							}
						}
					}
				}
		});
			
	}
	
	@FXML
	public void onBack() {
		// Returns to the main pane from either page.
		CateAppManager.getInstance().go2MainPane();
	}
	
}
