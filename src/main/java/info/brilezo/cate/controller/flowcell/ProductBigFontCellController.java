/*
 * Renders one product tile on the ordering screen: name, code, price, how many are already in the
 * current order, and the sold-out and offer-time badges. initView counts matching lines from the
 * order screen controller that the subbranch's online method selects, so that controller must
 * already hold its selected lines. getItem and getPaneHeight let the containing list read the
 * tile's product and height.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.controller.order.OrderPayEatNewController;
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

/**
 * 菜品大字体条目
 */
public class ProductBigFontCellController extends BrilezoController implements BrilezoFlowCellController<ProductData> {

	public static final String PANE_NAME = "flowcell/product_big_font_flow_cell";

	@FXML
	private Label labelName;

	@FXML
	private Label labelCode;

	@FXML
	private Label labelPrice;

	private ProductData item;

	@FXML
	private Button buttonSellStatus;

	@FXML
	private AnchorPane rootPane;

	@FXML
	private Label labelCount;// 已经定了多少份该产品

	@FXML
	private Button buttonOfferTime;//不在供应时间内会显示该标签

	@Override
	public void initView(int index, ProductData item, Object... empty) {
		this.item = item;
		ObservableList<OrderDetailData> detailDatas;
		// The online method picks which order screen supplies the selected lines, with 1 meaning
		// the eat-first large pane.
		if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {// 1 先用后付
			detailDatas = getController(OrderEatFirstLargePaneController.class).getSelectProductDatas();
		} else {
			detailDatas = getController(OrderPayEatNewController.class).getSelectProductDatas();
		}
		int count = 0;

		// Null lines and add-on lines (product type 3) are skipped. For example, two lines for
		// this product with counts 2 and 1 show 3.
		for (OrderDetailData orderDetailData : detailDatas) {
			if (orderDetailData != null) {
				if (orderDetailData.getProductType() != 3) {// 不查询加料
					if (item.getId() == orderDetailData.getProductData().getId()) {
						count = count + orderDetailData.getCount();
					}
				}
			}
		}

		if (count > 0) {
			labelCount.setText(String.valueOf(count));
			labelCount.getStyleClass().add("label-count-num");
		} else {
			// removeAll drops every copy of the style class, because the positive branch adds
			// another copy each time a reused cell is redrawn.
			labelCount.getStyleClass().removeAll("label-count-num");
			labelCount.setText("");
		}
		labelName.setText(item.getName());

		if (item.getCode().equals("") || item.getCode().equals("null")) {//没有编号时不显示编号
			labelCode.setManaged(false);
			labelCode.setVisible(false);
		} else {
			labelCode.setManaged(true);
			labelCode.setVisible(true);
			labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
		}
		// Type 2 shows a temporary-price tag instead of an amount, and type 4 shows the price per
		// weight unit. All other types show the real price.
		if (item.getType() == 2) {// 临时价
			labelPrice.setText("【临时价】");
		} else if (item.getType() == 4) {// 以称重为主
			labelPrice.setText(String.format("%s元/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getRealPrice()), item.getWeightUnit()));
		} else {
			labelPrice.setText(String.format("￥%s", ProductData.getRealPrice(item)));
		}

		// 如果菜品卖完
		if (item.getStatus() == 2 && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)) {
			buttonSellStatus.setVisible(true);//状态为已卖完，那么显示
		} else {
			buttonSellStatus.setVisible(false);
		}

		//不在供应时间内会显示该标签
		if (CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)) {
			buttonOfferTime.setManaged(false);
			buttonOfferTime.setVisible(false);
		} else {
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}
	}

	public ProductData getItem() {
		return item;
	}

	public double getPaneHeight() {
		// This is the preferred height set on the root pane, not its laid-out height.
		return rootPane.getPrefHeight();
	}
}
