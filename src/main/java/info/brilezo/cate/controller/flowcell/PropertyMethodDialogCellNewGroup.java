/*
 * Applies the selection rules for one group of options in the property/method dialog and edits the
 * order line's property or method list directly. A cell calls select on every click: methods just
 * toggle, while properties follow the min/max range. The property count walks the choices of the
 * dialog's current property, so that property must be the one whose options this group shows.
 * setMin and setMax return the group, so they can be chained.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.ProductPropertyChooseData;

/**
 * Selection rules shared by the cells of one group in the property/method dialog: a min/max range
 * and a type (1 property, 2 method).
 */
public class PropertyMethodDialogCellNewGroup {

	// 属性做法对话框
	private PropertyMethodPaneNewController control = null;
	/**
	 * Only read through isSingle, which needs both min and max to be 1.
	 */
	private int min;
	/**
	 * min=1 max=1 必选
	 * min=0 max=1 可选
	 * min=0 max>0 可多选
	 */
	private int max;

	// 类型 1.属性 2.做法
	private int type;

	public PropertyMethodDialogCellNewGroup(PropertyMethodPaneNewController control) {
		this.control = control;
	}

	public PropertyMethodDialogCellNewGroup setMin(int min) {
		this.min = min;
		return this;
	}

	public PropertyMethodDialogCellNewGroup setMax(int max) {
		this.max = max;
		return this;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only a min of 1 with a max of 1 counts as single; for example min 0 max 1 takes the toggle
	 * path with a cap of one.
	 */
	public boolean isSingle() {
		return min == 1 && max == 1;
	}

	public boolean is4Method() {
		return type == PropertyMethodPaneNewController.TYPE_METHOD;
	}

	/**
	 * Returns whether the cell's choice is selected afterwards.
	 */
	public boolean select(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController controller) {
		// Returns whether the clicked option is selected afterwards, which the cell uses as its
		// highlight.
		if (is4Method()) {
			return selectMethod(orderDetailData, controller);
		} else {
			return selectProperty(orderDetailData, controller);
		}
	}

	private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController controller) {
		OrderDetailPropertyData orderDetailPropertyData = (OrderDetailPropertyData) controller.getData();
		OrderDetailPropertyData deleteData = null;
		// 当前分组已选属性个数
		int selectedCount = 0;
		// For each choice of the current property, looks up the product's order-detail record for
		// that choice id and counts how many are already on the order line; deleteData ends as the
		// last match, which in a single group is the option chosen before.
		for (ProductPropertyChooseData ch : control.getCurProductPropertyData().getChooseList()) {
			OrderDetailPropertyData theDefaultOrderDetailPropertyData = orderDetailData.getProductData().findOrderDetailPropertyData(ch.getChooseId());
			if (orderDetailData.getPropertyDataList().contains(theDefaultOrderDetailPropertyData)) {
				selectedCount += 1;
				deleteData = theDefaultOrderDetailPropertyData;
			}
		}

		// 必选单选：点已选的保持，点其他的替换，并重绘本组
		if (isSingle()) {
			// Clicking the option already chosen changes nothing; clicking another swaps it in and
			// initDataProperty redraws the group so the old cell loses its highlight, and this
			// branch always returns true.
			if (!orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
				if (deleteData != null) {
					orderDetailData.getPropertyDataList().remove(deleteData);
				}
				orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
				this.control.initDataProperty();
			}
			return true;
		} else {
			// A chosen option is removed; an unchosen one is added only while fewer than max are
			// chosen, e.g. with max 2 and two chosen, a third click returns false and leaves the
			// list unchanged.
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
				orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
				return false;
			} else if (selectedCount < this.max) {
				orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
				return true;
			}
			return false;
		}
	}

	/**
	 * Methods have no range: every click toggles the option in the order line's method list.
	 */
	private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController controller) {
		OrderDetailMethodData orderDetailMethodData = (OrderDetailMethodData) controller.getData();
		if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
			orderDetailData.getMethodDataList().remove(orderDetailMethodData);
			return false;
		} else {
			orderDetailData.getMethodDataList().add(orderDetailMethodData);
			return true;
		}
	}
}
