/*
 * Gathers order values in one object: booking, create, date and take-self time strings, deliver,
 * order and pay statuses, a phone, a module key and take-self flags. Alongside them sit two maps
 * keyed by Long, a trade list, and the first, more, succeed and message fields. Every field is
 * independent with plain accessors, so nothing here keeps the maps consistent with one another or
 * with orderId.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetOrderInfo implements Serializable {

	/**
	 * Each time field is a String defaulting to empty. No format is checked here, so whatever the
	 * caller sets is passed on as is.
	 */
	private String bookingTime = "";
	private String createTime = "";
	private String date = "";
	private int deliverStatus;
	/**
	 * Maps a Long key to a list of OrderDetailData. The map starts empty and get returns null for
	 * a missing key, so whoever fills the map must create each inner list.
	 */
	private HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<>();
	/**
	 * The first and more fields are plain booleans defaulting to false, so an instance that was
	 * never filled reports false for both.
	 */
	private boolean first;
	private String message = "";
	private String moduleKey = "";
	private boolean more;
	/**
	 * Shares its key type with detailMapList, but the two maps are filled separately and nothing
	 * here keeps their key sets in step.
	 */
	private HashMap<Long, OrderInfoData> orderHashMap = new HashMap<>();
	private long orderId;
	private int orderStatus;
	private int payStatus;
	private String phone = "";
	/**
	 * Named succeed rather than success as in the sibling classes, so its accessors are isSucceed
	 * and setSucceed.
	 */
	private boolean succeed;
	private String takeEndTime = "";
	private boolean takeSelfCondition;
	private boolean takeSelfUndeal;
	private String takeStartTime = "";
	/**
	 * Starts empty and is returned live by its getter.
	 */
	private ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();

	public String getBookingTime() {
		return bookingTime;
	}

	public void setBookingTime(String bookingTime) {
		this.bookingTime = bookingTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDeliverStatus() {
		return deliverStatus;
	}

	public void setDeliverStatus(int deliverStatus) {
		this.deliverStatus = deliverStatus;
	}

	public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
		return detailMapList;
	}

	public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
		this.detailMapList = detailMapList;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public HashMap<Long, OrderInfoData> getOrderHashMap() {
		return orderHashMap;
	}

	public void setOrderHashMap(HashMap<Long, OrderInfoData> orderHashMap) {
		this.orderHashMap = orderHashMap;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public String getTakeEndTime() {
		return takeEndTime;
	}

	public void setTakeEndTime(String takeEndTime) {
		this.takeEndTime = takeEndTime;
	}

	public boolean isTakeSelfCondition() {
		return takeSelfCondition;
	}

	public void setTakeSelfCondition(boolean takeSelfCondition) {
		this.takeSelfCondition = takeSelfCondition;
	}

	public boolean isTakeSelfUndeal() {
		return takeSelfUndeal;
	}

	public void setTakeSelfUndeal(boolean takeSelfUndeal) {
		this.takeSelfUndeal = takeSelfUndeal;
	}

	public String getTakeStartTime() {
		return takeStartTime;
	}

	public void setTakeStartTime(String takeStartTime) {
		this.takeStartTime = takeStartTime;
	}

	public ArrayList<OrderTradeData> getTradeDatas() {
		return tradeDatas;
	}

	public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
		this.tradeDatas = tradeDatas;
	}

}
