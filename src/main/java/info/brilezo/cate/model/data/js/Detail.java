/*
 * Describes one line item: food code, name, property text, sku id, unit, unit price, quantity, and
 * a box count and box price. Fields keep their underscore names, which also fixes bean property
 * names such as app_food_code for any name-based mapping.
 */
package info.brilezo.cate.model.data.js;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class Detail implements Serializable {

	private String app_food_code = "";
	private int box_num;
	private BigDecimal box_price = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String food_name = "";
	private String food_property = "";
	/**
	 * price and box_price start at the shared zero; nothing here multiplies them by quantity or
	 * box_num, so any line total is left to callers.
	 */
	private BigDecimal price = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * quantity and box_num default to 0.
	 */
	private int quantity;
	private String sku_id = "";
	private String unit = "";

	public String getApp_food_code() {
		return app_food_code;
	}

	public void setApp_food_code(String app_food_code) {
		this.app_food_code = app_food_code;
	}

	public int getBox_num() {
		return box_num;
	}

	public void setBox_num(int box_num) {
		this.box_num = box_num;
	}

	public BigDecimal getBox_price() {
		return box_price;
	}

	public void setBox_price(BigDecimal box_price) {
		this.box_price = box_price;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getFood_property() {
		return food_property;
	}

	public void setFood_property(String food_property) {
		this.food_property = food_property;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
