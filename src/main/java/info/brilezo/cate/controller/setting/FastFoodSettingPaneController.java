/*
 * Shows one settings sub-pane in the centre of rootPane, with a row of 16-pixel dot images in
 * hboxRadioButton as page indicators and two arrow boxes beside it. onCreate builds one dot per
 * page counted by panes and shows the arrows only when there are two or more dots. onStartRepeat
 * loads the first sub-pane through CateAppManager.changePane and highlights dot 0. onControl
 * attaches handlers only to dots that already exist, so it relies on onCreate having built them.
 * Its dot and arrow handlers share position, the index of the highlighted page.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.controller.setting.pane.FastFoodSettingPaneView1Controller;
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

public class FastFoodSettingPaneController extends BrilezoController {
	public static String PANE_NAME = "setting/fast_food_setting_pane";
	@FXML
	private BorderPane rootPane;
	private CateAppManager cateAM;
	@FXML
	private HBox hboxRadioButton;
	@FXML
	private VBox vboxLeft, vboxRight;
	/**
	 * panes is how many dots onCreate builds, so 1 gives a single dot and hidden arrows; position
	 * is the index of the page whose dot carries the focus image.
	 */
	private int panes = 1, position = 0;
	/**
	 * Holds the same ImageView objects as hboxRadioButton's children, in the same order, so index
	 * i in either list is the same dot.
	 */
	private ArrayList<ImageView> ivDatas;

	@Override
	protected void onCreate() {
		this.cateAM = CateAppManager.getInstance();
		this.ivDatas = new ArrayList<ImageView>();

		// Clearing both lists first keeps them in step, so a repeated onCreate does not append a
		// second set of dots.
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
		// With panes = 1 the count is 1, so both arrow boxes are hidden.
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

		// The callback receives the loaded node and puts it in the centre region, replacing the
		// current sub-pane; position keeps whatever value earlier clicks gave it.
		cateAM.changePane(FastFoodSettingPaneView1Controller.PANE_NAME, (obj) -> rootPane.setCenter(obj));
		if (ivDatas.size() > 0) {
			for (ImageView imageView : ivDatas) {
				// Compared by identity: only the first dot gets the focus image and every other
				// dot gets the default one.
				if (imageView == ivDatas.get(0)) {
					imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
				} else {
					imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
				}
			}
		}
	}

	@Override
	protected void onControl() {
		for (int i = 0; i < hboxRadioButton.getChildren().size(); i++) {
			// Copies the loop index into an effectively final local so each anonymous handler
			// captures its own page number.
			int v = i;
			hboxRadioButton.getChildren().get(i).setOnMouseClicked(new EventHandler<Event>() {

				@Override
				public void handle(Event event) {
					// Only page 0 has a sub-pane to load; any other index just moves the
					// highlight.
					switch (v) {
					case 0:
						cateAM.changePane(FastFoodSettingPaneView1Controller.PANE_NAME, (obj) -> rootPane.setCenter(obj));
						break;
					default:
						break;
					}
					position = v;
					// Keeps ivDatas.get(v) within range before the highlight loop.
					if (ivDatas.size() > v) {
						for (ImageView imageView : ivDatas) {
							if (imageView == ivDatas.get(v)) {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
							} else {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
							}
						}
					}
				}
			});
		}
		vboxLeft.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				// From position 0 an arrow click reloads the first sub-pane and sets position to
				// 1; from any other position nothing is loaded. With one dot, size 1 is not
				// greater than 1, so the highlight loop is then skipped.
				if (position == 0) {
					cateAM.changePane(FastFoodSettingPaneView1Controller.PANE_NAME, (obj) -> rootPane.setCenter(obj));
					position = 1;
				}
				if (ivDatas.size() > position) {
					for (ImageView imageView : ivDatas) {
						if (imageView == ivDatas.get(position)) {
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
						} else {
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
						}
					}
				}
			}
		});
		// Same steps as the left arrow, so both arrows move in the same way.
		vboxRight.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				if (position == 0) {
					cateAM.changePane(FastFoodSettingPaneView1Controller.PANE_NAME, (obj) -> rootPane.setCenter(obj));
					position = 1;
				}
				if (ivDatas.size() > position) {
					for (ImageView imageView : ivDatas) {
						if (imageView == ivDatas.get(position)) {
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
						} else {
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
						}
					}
				}
			}
		});
	}

	/**
	 * Bound from FXML; leaves this screen for the application's main pane.
	 */
	@FXML
	public void onBack() {
		CateAppManager.getInstance().go2MainPane();
	}
}
