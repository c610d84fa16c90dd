/*
 * Shows the first registration page. When the pane starts, its web view loads the bundled "intro"
 * HTML page. The root box recomputes its padding and spacing whenever its width or height changes.
 * The FXML next action asks the app manager to replace the root pane with the registered_2 pane.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

/**
 *  注册的第1步
 */
public class RegisteredController_1 extends BrilezoController {
	/**
	 * Pane key; controllers pass another controller's PANE_NAME to initRootPaneByFxmlName to
	 * switch to that pane.
	 */
	public static String PANE_NAME = "registered_1";
	
	
	@FXML private VBox rootBox;
	@FXML private WebView registerWeb;

	@Override
	protected void onControl() {
		rootBox.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				changeSize();
			}
		});
		
		rootBox.heightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				changeSize();
			}
		});
	}

	@Override
	protected void onStart() {
		registerWeb.getEngine().load(BrilezoResourcesManager.getInstance().getDataHtmlURL("intro").toExternalForm());
	}
	
	/**
	 * Padding and spacing scale with the box's current size: a 375 x 600 box gets top 78, left and
	 * right 30, bottom 24, and spacing 30.
	 */
	private void changeSize() {
		rootBox.setPadding(new Insets(rootBox.getHeight() * 0.13,
				rootBox.getWidth() * (30.0 / 375.0), 
				rootBox.getHeight() * (6.0 / 150.0),
				rootBox.getWidth() * (30.0 / 375.0)));
		rootBox.setSpacing(rootBox.getHeight() * 0.05);
	}
	
	@FXML private void go2next(ActionEvent event) {
		CateAppManager.getInstance().initRootPaneByFxmlName(RegisteredController_2.PANE_NAME);
	}
}
