/*
 * Runs a background-image slideshow with a row of dot indicators for a dual-panel screen. Each
 * time the pane starts, onStartRepeat resets to the first image, builds one dot per image name and
 * starts a Timer. MyTask then advances the shared position every two seconds and hands the
 * background and dot updates to the JavaFX thread. onBack stops the timer before returning to the
 * main pane.
 */
package info.brilezo.cate.controller.dual_panel;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public class DualImageCarouselController extends BrilezoController {

	public static final String PANE_NAME = "dual_panel/dual_image_carousel";// 面板名

	// 布局
	@FXML
	private BorderPane rootPane;
	@FXML
	private HBox hboxRadioButton;

	/**
	 * Index shared by images and ivDatas; onStartRepeat resets it, and only the runLater block in
	 * MyTask advances it.
	 */
	private int position = 0;// 轮播位置

	//ImageView数据
	private ArrayList<ImageView> ivDatas;

	//轮播图片
	private String[] images = { "dual_image1.jpg", "dual_image2.jpg", "dual_image3.jpg", "dual_image4.jpg", "dual_image5.png",
			"dual_image1.jpg", "dual_image2.jpg", "dual_image3.jpg", "dual_image4.jpg", "dual_image1.jpg", "dual_image2.jpg",
			"dual_image3.jpg", "dual_image4.jpg", "dual_image1.jpg", "dual_image2.jpg", "dual_image3.jpg", "dual_image4.jpg",
			"dual_image1.jpg", "dual_image2.jpg", "dual_image3.jpg", "dual_image4.jpg", "dual_image1.jpg", "dual_image2.jpg",
			"dual_image3.jpg", "dual_image4.jpg", "dual_image1.jpg", "dual_image2.jpg", "dual_image3.jpg", "dual_image4.jpg" };

	//轮播定时器
	private Timer timer;

	@Override
	protected void onCreate() {
		ivDatas = new ArrayList<ImageView>();
	}

	@Override
	protected void onStartRepeat() {
		// 初始化点
		hboxRadioButton.getChildren().clear();
		// Clearing both the hbox and the list on every start keeps repeated starts from piling up
		// extra dots.
		ivDatas.clear();
		position = 0;
		rootPane.setStyle(String.format("-fx-background-image: url(%s)",
				BrilezoResourcesManager.getInstance().getDataURL(String.format("cache/image/%s", images[position])).toExternalForm()));// 设置背景图
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView();
			imageView.setFitHeight(12);// 设置高度、宽度
			imageView.setFitWidth(12);
			imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));// 设置小点的默认图片
			hboxRadioButton.getChildren().add(imageView);// 将小点放进hbox
			ivDatas.add(imageView);// 将小点放进集合中
		}
		// The loop above adds images.length dots, so this holds whenever images is non-empty; dot
		// 0 gets the focus image to match position 0.
		if (ivDatas.size() > position) {
			for (ImageView imageView : ivDatas) {
				if (imageView == ivDatas.get(0)) {
					imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));// 设置当前小点为选中图片
				} else {
					imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));// 设置非当前小点为非选中图片
				}
			}
		}
		//开始轮播
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first switch comes after 2000 ms, then one every 2000 ms.
		timer.schedule(new MyTask(), 2000, 2000);
	}

	@FXML
	public void onBack() {
		//停止轮播
		if (timer != null) {
			timer.cancel();
		}
		CateAppManager.getInstance().go2MainPane();
	}

	class MyTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so scene changes are posted to the JavaFX
			// application thread.
			Platform.runLater(new Runnable() {
				public void run() {
					// With the 29 names in images, position 28 wraps to 0, while 27 steps to 28.
					if (position >= images.length - 1) {
						position = 0;
					} else {
						position++;
					}
					rootPane.setStyle(String.format("-fx-background-image: url(%s%s)",
							BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(), images[position]));// 设置背景图
					if (ivDatas.size() > position) {
						for (ImageView imageView : ivDatas) {
							if (imageView == ivDatas.get(position)) {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));// 设置当前小点为选中图片
							} else {
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));// 设置非当前小点为非选中图片
							}
						}
					}
				}
			});
		}
	}
}
