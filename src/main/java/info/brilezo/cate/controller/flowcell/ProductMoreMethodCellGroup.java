/*
 * Holds a reference to its method dialog controller, passed in at construction, and a list type
 * code that is set separately through setType.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.dialog.ProductMoreMethodController;

/**
 * Cell group of the one-dish-several-flavours method dialog; it holds the list type (2 method).
 */
public class ProductMoreMethodCellGroup {

	// 一菜多味做法对话框
	private ProductMoreMethodController control = null;

	// 类型 2.做法
	private int type;

	public ProductMoreMethodCellGroup(ProductMoreMethodController control) {
		this.control = control;
	}

	public void setType(int type) {
		this.type = type;
	}
}
