/*
 * Serializable group of PackageDetailData choices tied to one product id, with a title, a type
 * code and min and max bounds. It is not a CateTableData record and has no reflection descriptor.
 */
package info.brilezo.cate.model.table;

import java.io.Serializable;
import java.util.ArrayList;

public class PackageGroupData implements Serializable {

	/**
	 * Starts empty, and the setter stores the given list without copying; nothing here checks min
	 * against max or against the list size.
	 */
	private ArrayList<PackageDetailData> detailList = new ArrayList<>();
	private long id;
	private int max;
	private int min;
	private long productId;
	private String title = "";
	private int type;

	public ArrayList<PackageDetailData> getDetailList() {
		return detailList;
	}

	public void setDetailList(ArrayList<PackageDetailData> detailList) {
		this.detailList = detailList;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
