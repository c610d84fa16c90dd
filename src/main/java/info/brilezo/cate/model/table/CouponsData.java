/*
 * Serializable holder of two BigDecimal lists and one list of Long ids, each empty at first and
 * returned live by its getter. Nothing here ties an entry in one list to an entry at the same
 * position in another.
 */
package info.brilezo.cate.model.table;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class CouponsData implements Serializable {

	private ArrayList<BigDecimal> couponList = new ArrayList<>();
	private ArrayList<BigDecimal> discountList = new ArrayList<>();
	/**
	 * Boxed Long entries, so a null can be stored and will fail only where a caller unboxes it.
	 */
	private ArrayList<Long> giftIdList = new ArrayList<>();

	public ArrayList<BigDecimal> getCouponList() {
		return couponList;
	}

	public void setCouponList(ArrayList<BigDecimal> couponList) {
		this.couponList = couponList;
	}

	public ArrayList<BigDecimal> getDiscountList() {
		return discountList;
	}

	public void setDiscountList(ArrayList<BigDecimal> discountList) {
		this.discountList = discountList;
	}

	public ArrayList<Long> getGiftIdList() {
		return giftIdList;
	}

	public void setGiftIdList(ArrayList<Long> giftIdList) {
		this.giftIdList = giftIdList;
	}

}
