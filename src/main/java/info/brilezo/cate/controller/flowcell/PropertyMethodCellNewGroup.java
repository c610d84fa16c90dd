/*
 * Holds the selection rules shared by all cells of one group of choices and applies a cell's click
 * to the main order detail. type decides which list select changes: properties, methods or package
 * sub-items. min and max decide whether a choice is single, optional, fixed or multiple. For
 * packages the group also steps sub-item counts in portions and recomputes the main detail's
 * package price. Cells get the group through initView and call back into it with themselves,
 * reading their item through getData.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.order.PropertyMethodNewController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.ProductPropertyChooseData;

public class PropertyMethodCellNewGroup {

	// 方法界面对象
	private PropertyMethodNewController control = null;
	/**
	 * Lowest number of choices; with max it picks the selection mode described below.
	 */
	private int min;
	/**
	 * min=1 max=1 必选
	 * min=0 max=1 可选
	 * min=0 max=0 无选择
	 * min=0 max>0 可多选
	 */
	private int max;
	
	//可选[] 类型 1.属性 2.方法 3.套餐
	private int type;

	/**
	 * The controller supplies the current product's property choices and redraws the property
	 * cells after a single-choice swap.
	 */
	public PropertyMethodCellNewGroup(PropertyMethodNewController control) {
		this.control = control;
	}

	public PropertyMethodCellNewGroup setMin(int min) {
		this.min = min;
		return this;
	}

	public PropertyMethodCellNewGroup setMax(int max) {
		this.max = max;
		return this;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public boolean isSingle() {
		if (min == 1 && max == 1) {
			return true;
		}
		return false;
	}

	public boolean isSingleOrNone() {
		if (min == 0 && max == 1) {
			return true;
		}
		return false;
	}

	/**
	 * With min 0 and max 0 a package is fixed: select reports it as selected without changing the
	 * list.
	 */
	public boolean isNoneCanSelecte() {
		if (min == 0 && max == 0) {
			return true;
		}
		return false;
	}

	public boolean is4Property() {
		if (type == PropertyMethodNewController.TYPE_PROPERTY) {
			return true;
		}
		return false;
	}

	public boolean is4Method() {
		if (type == PropertyMethodNewController.TYPE_METHOD) {
			return true;
		}
		return false;
	}

	public boolean is4Package() {
		if (type == PropertyMethodNewController.TYPE_PACKAGE) {
			return true;
		}
		return false;
	}

	
	/**
	 * Any type that is neither method nor property is handled as a package.
	 */
	public boolean select(OrderDetailData orderDetailData, PropertyMethodCellNewController controller) {
		if (is4Method()) {
			return selectMethod(orderDetailData,controller);
		} else if (is4Property()) {
			return selectProperty(orderDetailData, controller);
		} else {
			return selectPackage(orderDetailData, controller);
		}
	}

	private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodCellNewController controller) {
		//获取选择的属性
		OrderDetailPropertyData orderDetailPropertyData = controller.getData();
		OrderDetailPropertyData deleteData = null;
		//记录已选属性的个数
		int selectedCount = 0;
		//外层循环，获取当前属性分组下所有的属性
		for(ProductPropertyChooseData  ch : control.getCurProductPropertyData().getChooseList()){
			//获取该商品中分组下所有的属性
			OrderDetailPropertyData theDefaultOrderDetailPropertyData = orderDetailData.getProductData().findOrderDetailPropertyData(ch.getChooseId());
			//如果该商品中的属性对分组类已包含
			if(orderDetailData.getPropertyDataList().contains(theDefaultOrderDetailPropertyData)){
				//个数加一
				selectedCount += 1;
				deleteData = theDefaultOrderDetailPropertyData;
			}
		}
		
		// Single choice: clicking the chosen item keeps it, while any other item replaces the old
		// one and the controller redraws all property cells so the old cell loses its fill.
		if (isSingle()) {
			//如果当前已选属性包含选择
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
				return true;
				//当前已选属性未包含选择
			} else {
				if(deleteData != null){
					orderDetailData.getPropertyDataList().remove(deleteData);
				}
				orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
				this.control.initDataProperty();
				return true;
			}
		} else {
			//如果当前已选属性包含选择，执行删除
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
				orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
				return false;
			} else {
				//如果可多选个数小于最大值
				if(selectedCount < this.max){
					orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * Methods toggle freely, with no check against min or max.
	 */
	private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodCellNewController controller) {
		OrderDetailMethodData orderDetailMethodData = controller.getData();
		if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
			orderDetailData.getMethodDataList().remove(orderDetailMethodData);
			return false;
		} else {
			orderDetailData.getMethodDataList().add(orderDetailMethodData);
			return true;
		}
	}

	private boolean selectPackage(OrderDetailData mainOrderDetailData, PropertyMethodCellNewController selectedController) {
		OrderDetailData orderDetailData = selectedController.getData();
		if (isNoneCanSelecte()) {
			return true;
		} else {
			if (mainOrderDetailData.getOrderDetailDatas().contains(orderDetailData)) {
				mainOrderDetailData.getOrderDetailDatas().remove(orderDetailData);
				return false;
			} else {
				mainOrderDetailData.getOrderDetailDatas().add(orderDetailData);
				return true;
			}
		}
	}

	public int minus(OrderDetailData mainOrderDetailData, PropertyMethodCellNewController selectedController) {
		OrderDetailData orderDetailData = selectedController.getData();
		// Steps down by one portion (packageDetailCount units) but never below min portions, e.g.
		// count 6, packageDetailCount 2, min 1 gives 3 > 1, so count becomes 4 and 2 is returned;
		// the package price is recomputed even when nothing changed.
		if (orderDetailData.getCount() / orderDetailData.getPackageDetailCount() > orderDetailData.getMin()) {
			orderDetailData.minusCount(orderDetailData.getPackageDetailCount());
		}
		mainOrderDetailData.setPackagePrice(mainOrderDetailData.calculatePackagePrice());
		return orderDetailData.getCount() / orderDetailData.getPackageDetailCount();
	}

	public int plus(OrderDetailData mainOrderDetailData, PropertyMethodCellNewController selectedController) {
		OrderDetailData orderDetailData = selectedController.getData();
		// Mirrors minus, stepping up one portion only while below max portions.
		if (orderDetailData.getCount() / orderDetailData.getPackageDetailCount() < orderDetailData.getMax()) {
			orderDetailData.plusCount(orderDetailData.getPackageDetailCount());
		}
		mainOrderDetailData.setPackagePrice(mainOrderDetailData.calculatePackagePrice());
		return orderDetailData.getCount() / orderDetailData.getPackageDetailCount();
	}
}
