/*
 * Renders one product in the coupon product list: its name, a thumbnail from the local image cache
 * or a placeholder, and a selection strip. The strip's colour is switched from outside through
 * initSelected and initUnSelected. Unlike the other cells it extends BrilezoController, with empty
 * onCreate and onControl. isClickPicture is a flag held here only for callers to set and read.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.table.ProductData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CouponProductCellController  extends BrilezoController implements BrilezoFlowCellController<ProductData>{

	public final static String PANE_NAME = "flowcell/coupon_product_flow_cell";
	
	@FXML
	private Label labelName;	
	@FXML
	private Label labelSelected;	
	@FXML
	private Button buttonLogo;	
	private boolean isClickPicture = false ;
	private ProductData item ;
	
	@Override
	public void initView(int index, ProductData item, Object... args) {
		this.item = item ;
		
		// The logo button is disabled so it only displays the picture, and the handler set below
		// does nothing.
		buttonLogo.setDisable(true);
		labelName.setText(item.getName()); 
		// Reset to white so a reused cell does not keep the red set by an earlier initSelected.
		labelSelected.setStyle("-fx-background-color: white ; ");


		// A thumbnail counts as missing when it is null, empty or the literal text "null".
		if (item.getThumbnail() != null && !item.getThumbnail().equals("")&& !item.getThumbnail().equals("null")) {
			// Existence is checked on a path relative to the working directory, while the CSS URL
			// is built from the resources manager's cache/image/ data URL plus the file name. For
			// example, thumbnail a.png is checked as data/cache/image/a.png.
			File sf = new File("data/cache/image/" + item.getThumbnail());
			if (sf.exists()) {
				buttonLogo.setStyle(String.format("-fx-background-image: url(%s%s)",
						BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(), item.getThumbnail()));  
			} else {
				buttonLogo.setStyle(String.format("-fx-background-image: url(%s)",
						BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_picture.png").toExternalForm()));  
			}
		} else {
			buttonLogo.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_picture.png").toExternalForm()));  
		}
		buttonLogo.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				
			}
		});
	}

	@Override
	protected void onCreate() {
	}

	@Override
	protected void onControl() {
	}

	
	public ProductData getItem() {
		return this.item ;
	}

	public boolean isClickPicture() {
		return isClickPicture;
	}

	public void setClickPicture(boolean isClickPicture) {
		this.isClickPicture = isClickPicture;
	}

	/**
	 * Red marks selection; initUnSelected restores the same white that initView sets.
	 */
	public void initSelected() {
		labelSelected.setStyle("-fx-background-color: #E25252 ;") ;
	}
	
	public void initUnSelected() {
		labelSelected.setStyle("-fx-background-color: white ; ") ;
	}
	
}
