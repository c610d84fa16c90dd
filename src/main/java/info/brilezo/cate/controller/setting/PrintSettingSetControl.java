/*
 * Shows a print-settings sub-pane in the centre of rootPane with a row of dot images as page
 * indicators and left/right arrow boxes. onCreate builds one dot per page counted by panes and
 * shows the arrows only for two or more dots. onStartRepeat resets position to 0, loads the first
 * print-settings sub-pane and highlights dot 0. onControl wires the dot and arrow clicks to load a
 * pane and move the highlight, and it depends on the dots onCreate already added. position is
 * shared by every handler.
 */
package info.brilezo.cate.controller.setting;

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

public class PrintSettingSetControl extends BrilezoController{
	public static String PANE_NAME = "setting/print_settting_set";
	@FXML
	private BorderPane rootPane;
	private CateAppManager cateAM;
	@FXML
	private HBox hboxRadioButton;
	@FXML
	private VBox vboxLeft,vboxRight;
	/**
	 * panes = 1 gives a single dot; the arrow handlers toggle position between 0 and 1.
	 */
	private int panes=1,position=0;
	/**
	 * Holds the same ImageView objects as hboxRadioButton's children, in order, so one index names
	 * one dot in both.
	 */
	private ArrayList<ImageView> ivDatas;

	@Override
	protected void onCreate() {
		cateAM=CateAppManager.getInstance();
		ivDatas=new ArrayList<>();
		// Clearing first keeps the dot row and ivDatas in step if onCreate runs again.
		hboxRadioButton.getChildren().clear();
		ivDatas.clear();
		for(int i=0;i<panes;i++){
			ImageView imageView=new ImageView();
			imageView.setFitHeight(16);
			imageView.setFitWidth(16);
			imageView.setCursor(Cursor.HAND);
			imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
			hboxRadioButton.getChildren().add(imageView);
			ivDatas.add(imageView);
		}
		// A single dot hides both arrows.
		if(hboxRadioButton.getChildren().size()>1){
			vboxLeft.setVisible(true);
			vboxRight.setVisible(true);
		}else{
			vboxLeft.setVisible(false);
			vboxRight.setVisible(false);
		}
	}

	@Override
	protected void onStartRepeat() {
		// Reset on every return so the page index matches dot 0, which is highlighted below.
		position=0;
		// The sub-pane controller is named with its full package because it is not imported; the
		// loaded node becomes the centre content.
		cateAM.changePane(info.brilezo.cate.controller.setting.pane.PrintSettingPaneView1Controller.PANE_NAME,(obj)->rootPane.setCenter(obj));
		if(ivDatas.size()>0){
			for(ImageView imageView:ivDatas){
				// Identity test: only the first dot gets the focus image.
				if(imageView==ivDatas.get(0)){
					imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
				}else{
					imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));	
				}
			}
		}
	}

	@Override
	protected void onControl() {
		for(int i=0;i<hboxRadioButton.getChildren().size();i++){
			// Effectively final copy of the index, so each handler keeps its own page number.
			int v=i;
			hboxRadioButton.getChildren().get(i).setOnMouseClicked(new EventHandler<Event>() {

				@Override
				public void handle(Event event) {
					// Only page 0 loads a sub-pane; other indices only move the highlight.
					switch (v) {
					case 0:
						cateAM.changePane(info.brilezo.cate.controller.setting.pane.PrintSettingPaneView1Controller.PANE_NAME,(obj)->rootPane.setCenter(obj));
						break;
					default:
						break;
					}
					position=v;
					// Guards ivDatas.get(v) against an index past the last dot.
					if(ivDatas.size()>v){
						for(ImageView imageView:ivDatas){
							if(imageView==ivDatas.get(v)){
								imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
							}else{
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
				// The arrows toggle position: 0 becomes 1 without loading anything, and 1 loads
				// the first sub-pane and becomes 0. Example: starting at 0, the first click sets 1
				// and the second loads the pane and sets 0.
				if(position==0){
					position=1;
				}else if(position==1){
					cateAM.changePane(info.brilezo.cate.controller.setting.pane.PrintSettingPaneView1Controller.PANE_NAME,(obj)->rootPane.setCenter(obj));
					position=0;
				}
				// With one dot, position 1 fails this check and no dot changes on that click;
				// position 0 highlights dot 0.
				if(ivDatas.size()>position){
					for(ImageView imageView:ivDatas){
						if(imageView==ivDatas.get(position)){
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
						}else{
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));	
						}
					}
				}
			}
		});
		// Same toggle as the left arrow, so both directions behave alike.
		vboxRight.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				if(position==0){
					position=1;
				}else if(position==1){
					cateAM.changePane(info.brilezo.cate.controller.setting.pane.PrintSettingPaneView1Controller.PANE_NAME,(obj)->rootPane.setCenter(obj));
					position=0;
				}
				if(ivDatas.size()>position){
					for(ImageView imageView:ivDatas){
						if(imageView==ivDatas.get(position)){
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
						}else{
							imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));	
						}
					}
				}
			}
		});
	}

	/**
	 * Bound from FXML; returns to the main pane.
	 */
	@FXML
	public void onBack() {
		CateAppManager.getInstance().go2MainPane();
	}

}
