/*
 * Serializable batch of ProductData rows plus three paging markers: fistData, lastId and more. The
 * class only stores and returns these values. How they are set and read between batches is left to
 * the caller.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.ProductData;
import java.io.Serializable;
import java.util.ArrayList;

public class GetProductData implements Serializable {

	private boolean fistData;
	/**
	 * Zero until set.
	 */
	private long lastId;
	private boolean more;
	/**
	 * Starts as an empty list, so the getter returns null only if the setter was given null. The
	 * setter keeps the given reference rather than a copy.
	 */
	private ArrayList<ProductData> productDataArrayList = new ArrayList<>();

	public boolean isFistData() {
		return fistData;
	}

	public void setFistData(boolean fistData) {
		this.fistData = fistData;
	}

	public long getLastId() {
		return lastId;
	}

	public void setLastId(long lastId) {
		this.lastId = lastId;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public ArrayList<ProductData> getProductDataArrayList() {
		return productDataArrayList;
	}

	public void setProductDataArrayList(ArrayList<ProductData> productDataArrayList) {
		this.productDataArrayList = productDataArrayList;
	}

}
