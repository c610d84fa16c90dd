/*
 * Holds the selection rules shared by every cell of one option group and applies a cell's click or
 * quantity step to the order line. min and max limit how many property choices may be taken, and
 * type routes handling to property, method or package logic by comparing against
 * PropertyMethodListCellController constants. select dispatches on type and returns whether the
 * clicked option ends up chosen, which the cell uses for its highlight. Property handling reads
 * the list controller's current property data, so that must be set before a property cell is
 * clicked. Package quantity steps use the sub-line's own min and max, not the group's.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.listcell.PropertyMethodListCellController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.ProductPropertyChooseData;

/**
 * PropertyMethodListCellController中的Cell类型
 */
public class PropertyMethodCellGroup {

	/**
	 * Supplies the choices of the property being edited and is asked to redraw after a
	 * single-choice swap.
	 */
	private PropertyMethodListCellController control = null;

	private int min;
	private int max;
	private int type;

	public PropertyMethodCellGroup(PropertyMethodListCellController control) {
		this.control = control;
	}

	public PropertyMethodCellGroup setMin(int min) {
		this.min = min;
		return this;
	}

	public PropertyMethodCellGroup setMax(int max) {
		this.max = max;
		return this;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Exactly one choice is required.
	 */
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
	 * With min and max both 0, package selection is frozen: selectPackage reports selected without
	 * changing anything.
	 */
	public boolean isNoneCanSelecte() {
		if (min == 0 && max == 0) {
			return true;
		}

		return false;
	}

	public boolean is4Property() {
		if (type == PropertyMethodListCellController.TYPE_PROPERTY) {
			return true;
		}

		return false;
	}

	public boolean is4Method() {
		if (type == PropertyMethodListCellController.TYPE_METHOD) {
			return true;
		}

		return false;
	}

	public boolean is4Package() {
		if (type == PropertyMethodListCellController.TYPE_PACKAGE) {
			return true;
		}

		return false;
	}

	/**
	 * Any type other than method or property is handled as a package.
	 */
	public boolean select(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {
		if (is4Method()) {
			return selectMethod(orderDetailData, selectedController);
		}
		if (is4Property()) {
			return selectProperty(orderDetailData, selectedController);
		}

		return selectPackage(orderDetailData, selectedController);
	}

	/**
	 * Counts how many of this property's choices are already on the line; deleteData ends as the
	 * last one found, which in single mode is the only one.
	 */
	private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {
		OrderDetailPropertyData orderDetailPropertyData = selectedController.getData();
		OrderDetailPropertyData deleteData = null;
		int selectedCount = 0;
		for (ProductPropertyChooseData productPropertyChooseData : control.getCurProductPropertyData()
				.getChooseList()) {
			OrderDetailPropertyData defaultOrderDetailPropertyData = orderDetailData.getProductData()
					.findOrderDetailPropertyData(productPropertyChooseData.getChooseId());
			if (orderDetailData.getPropertyDataList().contains(defaultOrderDetailPropertyData)) {
				selectedCount++;
				deleteData = defaultOrderDetailPropertyData;
			}
		}

		// Single mode replaces the previous choice instead of toggling, then redraws the list so
		// the old cell loses its highlight.
		if (isSingle()) {
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
				return true;
			}
			if (deleteData != null) {
				orderDetailData.getPropertyDataList().remove(deleteData);
			}
			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			control.initDataProperty();
			return true;
		}
		
		// A chosen option is removed only if more than min stay chosen: with min 1 and one
		// selected, the click is ignored and it stays selected.
		if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
			if (selectedCount > min) {
				orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
				return false;
			}
			return true;
		}

		// A new option is added only below max: with max 2 and two already chosen, it is refused
		// and reported unselected.
		if (selectedCount < max) {
			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Methods toggle freely with no min or max check.
	 */
	private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {
		OrderDetailMethodData orderDetailMethodData = selectedController.getData();
		if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
			orderDetailData.getMethodDataList().remove(orderDetailMethodData);
			return false;
		} else {
			orderDetailData.getMethodDataList().add(orderDetailMethodData);
			return true;
		}
	}

	private boolean selectPackage(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {
		OrderDetailData selectedData = selectedController.getData();
		if (isNoneCanSelecte()) {
			return true;
		}

		if (orderDetailData.getOrderDetailDatas().contains(selectedData)) {
			orderDetailData.getOrderDetailDatas().remove(selectedData);
			return false;
		} else {
			orderDetailData.getOrderDetailDatas().add(selectedData);
			return true;
		}
	}

	/**
	 * Each step removes packageDetailCount units while the shown quantity is above the sub-line's
	 * min: count 6, packageDetailCount 2, min 1 gives 3 > 1, so count becomes 4 and 2 is returned.
	 * The package price is recomputed even when nothing changed.
	 */
	public int minus(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {
		OrderDetailData selectedData = selectedController.getData();
		if (selectedData.getCount() / selectedData.getPackageDetailCount() > selectedData.getMin()) {
			selectedData.minusCount(selectedData.getPackageDetailCount());
		}

		orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
		return selectedData.getCount() / selectedData.getPackageDetailCount();
	}

	/**
	 * Mirror of minus: adds packageDetailCount units while the shown quantity is below the
	 * sub-line's max, then returns the new shown quantity.
	 */
	public int plus(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {
		OrderDetailData selectedData = selectedController.getData();
		if (selectedData.getCount() / selectedData.getPackageDetailCount() < selectedData.getMax()) {
			selectedData.plusCount(selectedData.getPackageDetailCount());
		}

		orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
		return selectedData.getCount() / selectedData.getPackageDetailCount();
	}

}
