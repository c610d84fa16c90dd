/*
 * Confirms a weighed product and turns it into an order detail. setProduct must be called first
 * because onSure reads the product. Readings are pushed in from outside through createOrderDetail,
 * which stores the weight and prices and shows the weight. onSure rejects a zero or negative
 * weight, picks the base and unit prices, asks the restaurant worker for the detail, passes it to
 * the listener and closes.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class FastFoodWeighProductController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/fast_food_weigh_product";

	private BrilezoDialog dialog;
	private FastFoodWeighProductListener listener;
	private ProductData product;
	private String moduleKey;

	@FXML
	private Label lbName, lbWeigh;

	/**
	 * All three start at zero, so confirming before any reading arrives fails the weight check.
	 */
	private BigDecimal weight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal unitPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal totalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onStartRepeat() {
		// Only the plain electronic scale key is checked, so a port saved for either of the other
		// two scale types still triggers the warning.
		if (CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
		}
	}

	public void setProduct(ProductData product, String moduleKey) {
		this.product = product;
		this.moduleKey = moduleKey;
		lbName.setText(product.getName());
		lbWeigh.setText("0.00Kg");
	}

	/**
	 * Readings are stored and shown only once a dialog is set; the label shows the raw weight
	 * followed by "KG".
	 */
	public void createOrderDetail(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
		if (this.dialog != null) {
			this.weight = weight;
			this.unitPrice = unitPrice;
			this.totalPrice = totalPrice;
			lbWeigh.setText(String.format("%sKG", weight));
		}
	}

	@FXML
	public void onCancel() {
		if (this.dialog != null) {
			this.dialog.close();
		}
	}

	public void setFastFoodWeighProductListener(FastFoodWeighProductListener listener) {
		this.listener = listener;
	}

	@FXML
	public void onSure() {
		if (this.dialog != null) {
			// compareTo returning less than 1 means the weight is zero or negative; both are
			// refused.
			if (this.weight.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
				CateDialogHelper.getInstance().showToastDialog("当前商品重量不能小于等于0!", 1);
				return;
			}
			if (this.listener != null) {
				BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				// When the scale sends a unit price of 0, the unit price becomes the product's
				// base price and basePrice stays 0; when it sends, say, 12.50 with a total of
				// 6.25, basePrice becomes 6.25 and the unit price stays 12.50.
				if (this.unitPrice.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
					// 秤未给出单价，取商品基础价
					this.unitPrice = this.product.getBasePrice();
				} else {
					// 秤给出了单价，基础价取秤的总价
					basePrice = this.totalPrice;
				}
				// The unit price is passed through bigDecimalFloor_2, and the quantity is 1.
				OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
						.createAutoWeighProduct(
								this.product,
								this.moduleKey,
								this.weight,
								this.product.getWeightUnit(),
								basePrice,
								BrilezoUtilsBigDecimal.bigDecimalFloor_2(unitPrice),
								1
						);
				this.listener.createOrderDetail(orderDetailData);
			}
			// The dialog closes after a valid weight even when no listener is set.
			this.dialog.close();
		}
	}

	public interface FastFoodWeighProductListener {
		void createOrderDetail(OrderDetailData orderDetailData);
	}
}
