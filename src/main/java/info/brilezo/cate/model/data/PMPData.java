/*
 * One list item for a property, method or package choice.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPropertyData;

/**
 * 属性/做法/套餐选择列表项，type 区分显示的是哪一种
 */
public class PMPData {

	private int type;
	/**
	 * The order line the choice belongs to. It is stored as given, so changes made to that object
	 * elsewhere show through here.
	 */
	private OrderDetailData orderDetailData;
	private ProductPropertyData propertyData;
	private PackageGroupData packageData;
	private ProductMethodData methodyData;

	/**
	 * All five values are fixed here, with no setters. Nothing checks that type matches which data
	 * object was supplied, so readers pick the getter to use by getType and may find the other
	 * objects null.
	 */
	public PMPData(int type, OrderDetailData orderDetailData, ProductPropertyData propertyData,
			PackageGroupData packageData, ProductMethodData methodyData) {
		this.type = type;
		this.orderDetailData = orderDetailData;
		this.propertyData = propertyData;
		this.packageData = packageData;
		this.methodyData = methodyData;
	}

	public int getType() {
		return type;
	}

	public OrderDetailData getOrderDetailData() {
		return orderDetailData;
	}

	public ProductPropertyData getPropertyData() {
		return propertyData;
	}

	public PackageGroupData getPackageData() {
		return packageData;
	}

	public ProductMethodData getMethodyData() {
		return methodyData;
	}

}
