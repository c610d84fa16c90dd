/*
 * Carries a list of ProductData with product values (count, coupon, discount, circulation,
 * production date, shelf life and status) and a message and success flag. Fields have plain
 * accessors with no checks, so any value, including null, is accepted.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ActionManageProduct implements Serializable {

	private int count;
	/**
	 * Both BigDecimal fields start at the shared BIG_DECIMAL_ZERO. BigDecimal is immutable, so
	 * arithmetic on them returns new values that must be stored back through the setter.
	 */
	private BigDecimal coupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal discount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Stored as an int, so its accessors are getIsCirculation and setIsCirculation rather than an
	 * is-style boolean getter.
	 */
	private int isCirculation;
	private String message = "";
	private ArrayList<ProductData> productDataArrayList = new ArrayList<>();
	/**
	 * The production date and shelf life are held as Strings defaulting to empty, with no parsing
	 * done here.
	 */
	private String productionDate = "";
	private String shelfLife = "";
	private int status;
	private boolean success;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public BigDecimal getCoupon() {
		return coupon;
	}

	public void setCoupon(BigDecimal coupon) {
		this.coupon = coupon;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public int getIsCirculation() {
		return isCirculation;
	}

	public void setIsCirculation(int isCirculation) {
		this.isCirculation = isCirculation;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<ProductData> getProductDataArrayList() {
		return productDataArrayList;
	}

	public void setProductDataArrayList(ArrayList<ProductData> productDataArrayList) {
		this.productDataArrayList = productDataArrayList;
	}

	public String getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(String productionDate) {
		this.productionDate = productionDate;
	}

	public String getShelfLife() {
		return shelfLife;
	}

	public void setShelfLife(String shelfLife) {
		this.shelfLife = shelfLife;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
