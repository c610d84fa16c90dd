/*
 * Models a staff account row with login and card details, post and names, and per-order and
 * per-product discount and coupon limits. It also holds a permission list as one string, a table
 * id, two device addresses, and two client-only on-duty flags marked @BrilezoNotReflection.
 * toString returns the real name.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class StaffAccountData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(StaffAccountData.class);

	private String account = "";
	private String card = "";
	private int isSlotCard;
	private int maxGiftCount;
	/**
	 * Coupon limits start at 0 and minimum discounts at 1, the same starting values ProductData
	 * gives its coupon and discount. A new account carries these until real limits are set.
	 */
	private BigDecimal orderMaxCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal orderMinDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	/**
	 * Kept as one string, not a list; splitting it into single permissions is left to the code
	 * that reads it, and an unset value is "".
	 */
	private String permissionList = "";
	private String postName = "";
	private BigDecimal productMaxCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal productMinDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	private String pwd = "";
	private String realName = "";
	/**
	 * Both device addresses are plain strings with no format check, and an unset one is "".
	 */
	private String steamerIp = "";
	private String subNickname = "";
	private long tableId;
	private String tvIp = "";
	/**
	 * Both on-duty flags start false on every freshly built account and are set only on the client
	 * side.
	 */
	@BrilezoNotReflection
	private boolean ondutyEatIn;
	@BrilezoNotReflection
	private boolean ondutyTakeOut;

	public StaffAccountData() {
		super(reflection);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public int getIsSlotCard() {
		return isSlotCard;
	}

	public void setIsSlotCard(int isSlotCard) {
		this.isSlotCard = isSlotCard;
	}

	public int getMaxGiftCount() {
		return maxGiftCount;
	}

	public void setMaxGiftCount(int maxGiftCount) {
		this.maxGiftCount = maxGiftCount;
	}

	public BigDecimal getOrderMaxCoupon() {
		return orderMaxCoupon;
	}

	public void setOrderMaxCoupon(BigDecimal orderMaxCoupon) {
		this.orderMaxCoupon = orderMaxCoupon;
	}

	public BigDecimal getOrderMinDiscount() {
		return orderMinDiscount;
	}

	public void setOrderMinDiscount(BigDecimal orderMinDiscount) {
		this.orderMinDiscount = orderMinDiscount;
	}

	public String getPermissionList() {
		return permissionList;
	}

	public void setPermissionList(String permissionList) {
		this.permissionList = permissionList;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public BigDecimal getProductMaxCoupon() {
		return productMaxCoupon;
	}

	public void setProductMaxCoupon(BigDecimal productMaxCoupon) {
		this.productMaxCoupon = productMaxCoupon;
	}

	public BigDecimal getProductMinDiscount() {
		return productMinDiscount;
	}

	public void setProductMinDiscount(BigDecimal productMinDiscount) {
		this.productMinDiscount = productMinDiscount;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSteamerIp() {
		return steamerIp;
	}

	public void setSteamerIp(String steamerIp) {
		this.steamerIp = steamerIp;
	}

	public String getSubNickname() {
		return subNickname;
	}

	public void setSubNickname(String subNickname) {
		this.subNickname = subNickname;
	}

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public String getTvIp() {
		return tvIp;
	}

	public void setTvIp(String tvIp) {
		this.tvIp = tvIp;
	}

	public boolean isOndutyEatIn() {
		return ondutyEatIn;
	}

	public void setOndutyEatIn(boolean ondutyEatIn) {
		this.ondutyEatIn = ondutyEatIn;
	}

	public boolean isOndutyTakeOut() {
		return ondutyTakeOut;
	}

	public void setOndutyTakeOut(boolean ondutyTakeOut) {
		this.ondutyTakeOut = ondutyTakeOut;
	}

	/** 员工下拉框显示姓名 */
	@Override
	public String toString() {
		// An account with no real name set shows as an empty string rather than null.
		return realName;
	}

}
