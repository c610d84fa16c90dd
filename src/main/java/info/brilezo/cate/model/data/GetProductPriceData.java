/*
 * Serializable batch of ProductPriceData rows with the same fistData, lastId and more markers as
 * the product batch. Nothing in the class links the markers to the list contents.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.ProductPriceData;
import java.io.Serializable;
import java.util.ArrayList;

public class GetProductPriceData implements Serializable {

	/**
	 * Starts empty, so the getter returns null only if the setter was given null. The setter keeps
	 * the caller's list object itself.
	 */
	private ArrayList<ProductPriceData> dataArrayList = new ArrayList<>();
	private boolean fistData;
	private long lastId;
	private boolean more;

	public ArrayList<ProductPriceData> getDataArrayList() {
		return dataArrayList;
	}

	public void setDataArrayList(ArrayList<ProductPriceData> dataArrayList) {
		this.dataArrayList = dataArrayList;
	}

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

}
