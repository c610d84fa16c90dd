/*
 * Models one order: recipient name, phone and address, caution text, day sequence, ids, payment
 * type code, diner count, delivery time, shipping fee and total, plus line items in detail and
 * extras in extras. Amounts start at the shared zero, lists start empty and text starts empty, so
 * only int and long fields show unset as 0. Nothing here derives total from detail, shippingFee or
 * extras; total is whatever the setter stored.
 */
package info.brilezo.cate.model.data.js;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class Order implements Serializable {

	private String caution = "";
	private String daySeq = "";
	/**
	 * deliveryTime is a raw int with no unit fixed here, defaulting to 0.
	 */
	private int deliveryTime;
	/**
	 * getDetail and getExtras return the live lists, so callers appending items change this order
	 * directly.
	 */
	private ArrayList<Detail> detail = new ArrayList<>();
	private int dinnersNumber;
	private ArrayList<Extra> extras = new ArrayList<>();
	private long orderId;
	private String orderIdView = "";
	/**
	 * payType is a numeric code whose meanings are not defined in this class.
	 */
	private int payType;
	private String recipientAddress = "";
	private String recipientName = "";
	private String recipientPhone = "";
	private BigDecimal shippingFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal total = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	public String getCaution() {
		return caution;
	}

	public void setCaution(String caution) {
		this.caution = caution;
	}

	public String getDaySeq() {
		return daySeq;
	}

	public void setDaySeq(String daySeq) {
		this.daySeq = daySeq;
	}

	public int getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(int deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public ArrayList<Detail> getDetail() {
		return detail;
	}

	public void setDetail(ArrayList<Detail> detail) {
		this.detail = detail;
	}

	public int getDinnersNumber() {
		return dinnersNumber;
	}

	public void setDinnersNumber(int dinnersNumber) {
		this.dinnersNumber = dinnersNumber;
	}

	public ArrayList<Extra> getExtras() {
		return extras;
	}

	public void setExtras(ArrayList<Extra> extras) {
		this.extras = extras;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderIdView() {
		return orderIdView;
	}

	public void setOrderIdView(String orderIdView) {
		this.orderIdView = orderIdView;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public void setRecipientAddress(String recipientAddress) {
		this.recipientAddress = recipientAddress;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getRecipientPhone() {
		return recipientPhone;
	}

	public void setRecipientPhone(String recipientPhone) {
		this.recipientPhone = recipientPhone;
	}

	public BigDecimal getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(BigDecimal shippingFee) {
		this.shippingFee = shippingFee;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

}
