/*
 * Serializable holder for one choice in a package group, with no table descriptor, unlike the
 * CateTableData records; PackageGroupData keeps these in its detail list.
 */
package info.brilezo.cate.model.table;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 套餐组中的一个可选商品
 */
public class PackageDetailData implements Serializable {

	private long id;
	private long productId;// 商品id
	private int count = 1;// 每份套餐的数量
	/**
	 * The price starts at zero and count at 1, so an unset detail means one unit with no
	 * surcharge.
	 */
	private BigDecimal packagePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 套餐加价

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public BigDecimal getPackagePrice() {
		return packagePrice;
	}

	public void setPackagePrice(BigDecimal packagePrice) {
		this.packagePrice = packagePrice;
	}

}
