/*
 * Serializable settings snapshot made of one int fastModel and thirteen boolean switches covering
 * table opening and choosing, printing, checkout, category and map display, order limits and union
 * pay, plus a success flag. Every switch starts false and fastModel starts 0, so an instance
 * nobody filled reports every feature off. Nothing here enforces combinations between switches;
 * each getter returns exactly what its setter last stored.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionGetFastModel implements Serializable {

	private boolean bigCategory;
	private boolean bigMap;
	private boolean canOpenTable;
	private boolean checkoutSelectPrinter;
	private boolean extentionCheckout;
	/**
	 * fastModel is a plain int with no constants or range check here, so any value is stored as
	 * given.
	 */
	private int fastModel;
	private boolean limitOrder;
	private boolean needChooseTable;
	private boolean openUnionPay;
	private boolean phoneCheckout;
	private boolean phoneContinueOrder;
	/**
	 * preChooseTable and needChooseTable are separate flags; the class does not require one when
	 * the other is set.
	 */
	private boolean preChooseTable;
	/**
	 * submitOrderPrint and totalPrintNewProduct are separate print switches; setting one leaves
	 * the other unchanged.
	 */
	private boolean submitOrderPrint;
	/**
	 * success is independent of the switches: a false success still leaves whatever switch values
	 * were set.
	 */
	private boolean success;
	private boolean totalPrintNewProduct;

	public boolean isBigCategory() {
		return bigCategory;
	}

	public void setBigCategory(boolean bigCategory) {
		this.bigCategory = bigCategory;
	}

	public boolean isBigMap() {
		return bigMap;
	}

	public void setBigMap(boolean bigMap) {
		this.bigMap = bigMap;
	}

	public boolean isCanOpenTable() {
		return canOpenTable;
	}

	public void setCanOpenTable(boolean canOpenTable) {
		this.canOpenTable = canOpenTable;
	}

	public boolean isCheckoutSelectPrinter() {
		return checkoutSelectPrinter;
	}

	public void setCheckoutSelectPrinter(boolean checkoutSelectPrinter) {
		this.checkoutSelectPrinter = checkoutSelectPrinter;
	}

	public boolean isExtentionCheckout() {
		return extentionCheckout;
	}

	public void setExtentionCheckout(boolean extentionCheckout) {
		this.extentionCheckout = extentionCheckout;
	}

	public int getFastModel() {
		return fastModel;
	}

	public void setFastModel(int fastModel) {
		this.fastModel = fastModel;
	}

	public boolean isLimitOrder() {
		return limitOrder;
	}

	public void setLimitOrder(boolean limitOrder) {
		this.limitOrder = limitOrder;
	}

	public boolean isNeedChooseTable() {
		return needChooseTable;
	}

	public void setNeedChooseTable(boolean needChooseTable) {
		this.needChooseTable = needChooseTable;
	}

	public boolean isOpenUnionPay() {
		return openUnionPay;
	}

	public void setOpenUnionPay(boolean openUnionPay) {
		this.openUnionPay = openUnionPay;
	}

	public boolean isPhoneCheckout() {
		return phoneCheckout;
	}

	public void setPhoneCheckout(boolean phoneCheckout) {
		this.phoneCheckout = phoneCheckout;
	}

	public boolean isPhoneContinueOrder() {
		return phoneContinueOrder;
	}

	public void setPhoneContinueOrder(boolean phoneContinueOrder) {
		this.phoneContinueOrder = phoneContinueOrder;
	}

	public boolean isPreChooseTable() {
		return preChooseTable;
	}

	public void setPreChooseTable(boolean preChooseTable) {
		this.preChooseTable = preChooseTable;
	}

	public boolean isSubmitOrderPrint() {
		return submitOrderPrint;
	}

	public void setSubmitOrderPrint(boolean submitOrderPrint) {
		this.submitOrderPrint = submitOrderPrint;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isTotalPrintNewProduct() {
		return totalPrintNewProduct;
	}

	public void setTotalPrintNewProduct(boolean totalPrintNewProduct) {
		this.totalPrintNewProduct = totalPrintNewProduct;
	}

}
