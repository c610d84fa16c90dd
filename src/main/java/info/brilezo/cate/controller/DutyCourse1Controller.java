/*
 * Controls the first page of a two-page duty guide dialog. The root grid is sized to the full
 * screen. Close shuts the dialog, and Read shows the duty_course2 dialog before closing this one.
 * The dialog is injected through setBrilezoDialog, and both buttons do nothing while it is null.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;

public class DutyCourse1Controller extends BrilezoDialogController{
	//初始化界面名称
	public static String PANE_NAME = "duty_course1";
	private BrilezoDialog dialog;
	//主界面框
	@FXML
	GridPane root;

	@Override
	protected void onControl() {
		this.root.setPrefHeight(BrilezoAppManager.getScreenHeight());
		this.root.setPrefWidth(BrilezoAppManager.getScreenWidth());
	}

	/**
	 * 关闭界面按钮
	 */
	@FXML
	public void onClose() {
		if(this.dialog != null){
			this.dialog.close();
		}
	}
	@FXML
	public void onReaded(){
		if(this.dialog != null){
			CateDialogHelper.getInstance().loadDialogDataUrl("duty_course2").show();
			this.dialog.close();
		}
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
		this.dialog = brilezoDialog;
	}
}
