/*
 * Fills one row of the checkout member-level discount list with the spend threshold and the
 * discount rate. initView reads item without checking the empty flag, so every call must pass a
 * non-null item.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 结账界面会员等级折扣列表项：满多少元、打几折
 */
public class CheckoutMarketDiscountCellController implements BrilezoListCellController<MarketDiscountData> {

	public static final String PANE_NAME = "listcell/checkout_market_discount_list_cell";

	@FXML
	private Label lbLimitLeastCost;

	@FXML
	private Label lbDiscount;

	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void initView(int index, MarketDiscountData item, boolean empty) {
		lbLimitLeastCost.setText(String.format("满%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getLimitLeastCost())));
		// 折扣率 1 为无折扣，其余乘以十显示为几折
		if (item.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
			lbDiscount.setText("无折扣");
		} else {
			// The rate is multiplied by ten before one-decimal formatting, e.g. a rate of 0.85
			// becomes 8.50 and is shown with the 折 suffix.
			lbDiscount.setText(String.format("%s折", BrilezoUtilsBigDecimal.bigDecimal2String_1(item.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
		}
	}
}
