/*
 * A serializable pair of a product id and a display name; it sits outside CateTableData, so it
 * carries no reflection descriptor.
 */
package info.brilezo.cate.model.table;

import java.io.Serializable;

public class GiftProduct implements Serializable {

	private String name = "";
	private long productId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

}
