/*
 * Fills a large product tile and shows how many of that product are already in the current order.
 * The selected order lines come from one of two order-pane controllers, picked by the branch's
 * online method setting. Lines for product type 3 and lines inside a package are not counted. The
 * rest of the tile is filled the same way as the other product cells: the code label is hidden
 * when the code is empty, the price text is chosen by type, and the markers are driven by the
 * offer-time check.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class ProductLargeLabelCellController extends BrilezoController implements
		BrilezoFlowCellController<ProductData> {
	
	public final static String PANE_NAME = "flowcell/product_large_label_flow_cell";

	private ProductData item;

	@FXML
	private Label labelName;
	@FXML
	private Label labelCode;
	@FXML
	private Label labelPrice;
	@FXML
	private Button buttonSellStatus;
	@FXML
	private AnchorPane rootPane;
	@FXML
	private Label labelCount;
	
	@FXML
	private Button buttonOfferTime;

	@Override
	public void initView(int index, final ProductData item, Object... empty) {
		this.item = item;
		
		// sum count of buy
		ObservableList<OrderDetailData> detailDatas = null;
		// Online method 1 reads the selection from the eat-first pane, and every other value reads
		// it from the pay-then-eat pane. Both controllers are looked up through BrilezoController,
		// so the chosen one must be registered before this cell is built.
		if (CateSerializableManager.getInstance()
				.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			detailDatas = BrilezoController.getController(
					OrderEatFirstLargePaneController.class)
					.getSelectProductDatas();
		} else {
			detailDatas = BrilezoController.getController(
					OrderPayEatLargePaneController.class)
					.getSelectProductDatas();
		}
		int count = 0;
		// Only lines whose product id matches this item and whose package id is 0 are summed. For
		// example, two standalone lines of the same product with counts 2 and 1 show "3".
		for (OrderDetailData orderDetailData : detailDatas) {
			if (orderDetailData != null &&
					// packageDetailData 不计算在显示数量中
					orderDetailData.getProductType() != 3 &&
					orderDetailData.getProductData() != null
					&& item.getId() == orderDetailData.getProductData().getId()
					&& orderDetailData.getPackageId()==0) {
				count += orderDetailData.getCount();
			}
		}

		if (count > 0) {
			labelCount.setText(String.valueOf(count));
			// Each call with a positive count adds the style class again, and removeAll below
			// drops every occurrence of it at once.
			labelCount.getStyleClass().add("label-count-num");
		} else {
			labelCount.getStyleClass().removeAll("label-count-num");
			labelCount.setText("");
		}

		labelName.setText(item.getName());
		// An empty code, or a code stored as the text "null", removes the label from the layout,
		// so no blank line is left.
		if(item.getCode().equals("")||item.getCode().equals("null")){
			labelCode.setManaged(false);
			labelCode.setVisible(false);
		}else{
			labelCode.setManaged(true);
			labelCode.setVisible(true);
			labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
		}
		
		
		if (item.getType() == 2) {
			labelPrice.setText("【临时价】");
		} else if (item.getType() == 4) {
			// For type 4 this tile shows the real price per weight unit, not the base price.
			labelPrice.setText(String.format("%s元/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getRealPrice()), item.getWeightUnit()));
		} else if(item.getType()==8){
			labelPrice.setText(String.format("%s元/串", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));
		} else {
			labelPrice.setText(String.format("￥%s", ProductData.getRealPrice(item)));

		}

		// 每天上午,中午,下午, 是否售卖
		if (item.getStatus() == 2
				&& CateAppManager.getInstance().getRestaurantWorker()
						.productOfferTime(item)) {
			buttonSellStatus.setVisible(true);
		} else {
			buttonSellStatus.setVisible(false);
		}

		
		if(CateAppManager.getInstance().getRestaurantWorker().
				productOfferTime(item)){
			buttonOfferTime.setManaged(false);
			buttonOfferTime.setVisible(false);
		}else{
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}

	}

	public ProductData getItem() {
		return item;
	}
	
	/**
	 * Returns the preferred height declared for the root pane in the layout, not its measured
	 * height.
	 */
	public double getPaneHeight() {
		return rootPane.getPrefHeight();
	}
}
