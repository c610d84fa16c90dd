/*
 * Fills a product tile for the fast-food view from a ProductData. It sets the name and code and a
 * price text chosen by product type, and marks weighed products with a small styled label on the
 * name. It shows or hides the sell-status and offer-time buttons from the restaurant worker's
 * offer-time check.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 快餐模式，产品显示Cell
 * 
 */
public class ProductFastFoodCellController implements
		BrilezoFlowCellController<ProductData> {
	private ProductData item;
	public final static String PANE_NAME = "flowcell/product_fast_food_flow_cell";
	@FXML
	private Label labelName;
	@FXML
	private Label labelCode;
	@FXML
	private Label labelPrice;
	@FXML
	private Button btnSellStatus;
	@FXML
	private Button btnOfferTime;

	public void initialize(URL location, ResourceBundle resources) {
	}
	


	@Override
	public void initView(int index, ProductData item, Object... objects) {
		this.item = item;
		labelName.setText(item.getName());
		labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
		// Clearing the graphic first means that if initView runs again for a product that is not
		// weighed, the marker from an earlier call is removed.
		labelName.setGraphic(null);	//设置Label控件的图片为空
		// Only types 2 and 4 get their own text here, and every other type, 8 included, shows the
		// real price.
		if (item.getType() == 2) {
			labelPrice.setText("【临时价】");
		} else if (item.getType() == 4) {
			labelPrice.setText(String.format("%s元/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()), item.getWeightUnit()));
			Label label = new Label("称");
			label.getStyleClass().add("label-type-weight");
			labelName.setGraphic(label);	//设置Label控件的图片
		} else {
			labelPrice.setText(String.format("￥%s", ProductData.getRealPrice(item)));

		}
		// The sell-status button appears only for status 2 inside the offer time.
		if (item.getStatus() == 2 && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)) {
			btnSellStatus.setVisible(true);
		} else {
			btnSellStatus.setVisible(false);
		}
		
		if(CateAppManager.getInstance().getRestaurantWorker().
				productOfferTime(item)){
			// Outside the offer time the offer-time button is shown and takes layout space, and
			// inside it the button is hidden and its space is freed.
			btnOfferTime.setManaged(false);
			btnOfferTime.setVisible(false);
		}else{
			btnOfferTime.setManaged(true);
			btnOfferTime.setVisible(true);
		}

	}

	public ProductData getItem() {
		return item;
	}
}
