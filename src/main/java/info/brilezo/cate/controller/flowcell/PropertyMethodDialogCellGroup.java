/*
 * Holds the selection rules shared by all cells of one property, method or package list: the
 * min/max bounds and the list type. `select` dispatches on the type and adds or removes the
 * clicked cell's item in the matching list of the order detail. It returns the new selected state,
 * which the cell uses for its colour. `plus` and `minus` change a package item's count one
 * `packageDetailCount` step at a time, within the item's own min/max. They recompute the package
 * price on every call.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.listcell.PropertyMethodDialogListCellController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.ProductPropertyChooseData;

public class PropertyMethodDialogCellGroup {
	/**
	 * Supplies the current product's property choices and re-renders the list after a
	 * single-choice swap.
	 */
	private PropertyMethodDialogListCellController control = null;

	/**
	 * Bounds on how many items may be selected; `isSingle`, `isSingleOrNone` and
	 * `isNoneCanSelecte` read them as pairs.
	 */
	private int min;
	private int max;
	private int type;// 1-属性列表，2-做法列表，3-打包列表

	public PropertyMethodDialogCellGroup(PropertyMethodDialogListCellController control) {
		this.control = control;
	}

	public PropertyMethodDialogCellGroup setMin(int min) {
		this.min = min;
		return this;
	}

	public PropertyMethodDialogCellGroup setMax(int max) {
		this.max = max;
		return this;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * 仅允许单一属性可以选择。
	 */
	public boolean isSingle() {
		if (this.min == 1 && this.max == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 单一属性可选、也可不选。
	 */
	public boolean isSingleOrNone() {
		if (this.min == 0 && this.max == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 所有属性均无法选择。
	 */
	public boolean isNoneCanSelecte() {
		if (this.min == 0 && this.max == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 属性列表。
	 */
	public boolean is4Property() {
		if (this.type == PropertyMethodDialogListCellController.TYPE_PROPERTY) {
			return true;
		}
		return false;
	}

	/**
	 * 做法列表。
	 */
	public boolean is4Method() {
		if (this.type == PropertyMethodDialogListCellController.TYPE_METHOD) {
			return true;
		}
		return false;
	}

	/**
	 * 打包功能。
	 */
	public boolean is4Package() {
		if (this.type == PropertyMethodDialogListCellController.TYPE_PACKAGE) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param orderDetailData
	 *            整合数据。
	 * @param controller
	 *            点击项目。
	 * @return 是否已选中。
	 */
	public boolean select(OrderDetailData orderDetailData, PropertyMethodDialogCellController controller) {
		// Any type other than method or property is handled as a package list.
		boolean isSelected = false;
		if (this.is4Method()) {
			isSelected = this.selectMethod(orderDetailData, controller);
		} else if (this.is4Property()) {
			isSelected = this.selectProperty(orderDetailData, controller);
		} else {
			isSelected = this.selectPackage(orderDetailData, controller);
		}
		return isSelected;
	}

	/**
	 * 选中（属性）。
	 * 
	 * @param orderDetailData
	 *            整合数据。
	 * @param controller
	 *            点击项目。
	 * @return 返回当前选中状态。
	 */
	private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodDialogCellController controller) {
		OrderDetailPropertyData orderDetailPropertyData = controller.getData();
		OrderDetailPropertyData deleteData = null;// 若为单选且单选必选时，需删除已选中项

		int selectedCount = 0;// 已选中属性项数量
		// Counts how many of the current product property's choices are already in the order
		// detail. `deleteData` ends as the last match found.
		for (ProductPropertyChooseData productPropertyChooseData : this.control.getCurProductPropertyData()
				.getChooseList()) {
			OrderDetailPropertyData defaultOrderDetailPropertyData = orderDetailData.getProductData()
					.findOrderDetailPropertyData(productPropertyChooseData.getChooseId());
			if (orderDetailData.getPropertyDataList().contains(defaultOrderDetailPropertyData)) {
				selectedCount++;
				deleteData = defaultOrderDetailPropertyData;
			}
		}

		// Min=max=1: clicking the selected item keeps it. Clicking another item replaces the
		// previous one, and the list is re-rendered so the old cell turns unselected.
		if (isSingle()) {
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {// 已经选中取消选中失败
				return true;
			}

			if (deleteData != null) {// 删除已选中项
				orderDetailData.getPropertyDataList().remove(deleteData);
			}
			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			this.control.initDataProperty();

			return true;
		} else {
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {// 已经选中->取消选中
				// Deselection only happens above min. For example, with min 1 and one item
				// selected, clicking it keeps it selected.
				if (selectedCount > this.min) {
					orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
					return false;
				} else {
					return true;
				}

			} else {
				// With max 2 and two items already selected, a third click falls through to return
				// false without adding.
				if (selectedCount < this.max) {
					orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 选中（做法）。
	 * 
	 * @param orderDetailData
	 *            整合数据。
	 * @param controller
	 *            点击项目。
	 * @return 返回当前选中状态。
	 */
	private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodDialogCellController controller) {
		OrderDetailMethodData orderDetailMethodData = controller.getData();

		// Methods toggle freely with no min/max check.
		if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {// 已经选中->取消选中
			orderDetailData.getMethodDataList().remove(orderDetailMethodData);
			return false;
		} else {
			orderDetailData.getMethodDataList().add(orderDetailMethodData);
			return true;
		}
	}

	/**
	 * 选中（打包）。
	 * 
	 * @param orderDetailData
	 *            整合数据。
	 * @param selectedController
	 *            点击项目。
	 * @return 返回当前选中状态。
	 */
	private boolean selectPackage(OrderDetailData orderDetailData,
			PropertyMethodDialogCellController selectedController) {
		OrderDetailData selectedData = selectedController.getData();

		// With min and max both 0, nothing is added or removed and the cell always reports
		// selected.
		if (isNoneCanSelecte()) {// 所有项目不允许选择（重选配置：最小值=最大值=0）
			return true;
		}

		if (orderDetailData.getOrderDetailDatas().contains(selectedData)) {// 已经选中->取消选中
			orderDetailData.getOrderDetailDatas().remove(selectedData);
			return false;
		} else {
			orderDetailData.getOrderDetailDatas().add(selectedData);
			return true;
		}
	}

	public int minus(OrderDetailData orderDetailData, PropertyMethodDialogCellController selectedController) {
		OrderDetailData selectedData = selectedController.getData();
		// Steps down only while the step count exceeds the item's min. For example, count 4, step
		// 2, min 1 gives 2 > 1, so the count becomes 2 and 1 is returned.
		if ((selectedData.getCount() / selectedData.getPackageDetailCount()) > selectedData.getMin()) {
			selectedData.minusCount(selectedData.getPackageDetailCount());
		}
		// The price is recomputed even when the count did not change.
		orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());

		return selectedData.getCount() / selectedData.getPackageDetailCount();
	}

	public int plus(OrderDetailData orderDetailData, PropertyMethodDialogCellController selectedController) {
		OrderDetailData selectedData = selectedController.getData();
		// Steps up only while the step count is below the item's max. For example, count 4, step
		// 2, max 2 gives 2 < 2, which is false, so the count stays and 2 is returned.
		if ((selectedData.getCount() / selectedData.getPackageDetailCount()) < selectedData.getMax()) {
			selectedData.plusCount(selectedData.getPackageDetailCount());
		}
		orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());

		return selectedData.getCount() / selectedData.getPackageDetailCount();
	}
}
