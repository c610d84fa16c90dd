/*
 * Pairs a property-method name with its price; both start non-null (empty text and the shared
 * zero), so a fresh instance can be read or shown before any setter runs.
 */
package info.brilezo.cate.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class PropertyMethodPriceData implements Serializable {

	private BigDecimal price = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String propertyMethodName = "";

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getPropertyMethodName() {
		return propertyMethodName;
	}

	public void setPropertyMethodName(String propertyMethodName) {
		this.propertyMethodName = propertyMethodName;
	}

}
