/*
 * Table row for a credit customer, holding contact details, a branch id and two running totals:
 * amount charged on credit and amount paid back. compareTo sorts by ascending id, and the two plus
 * methods add to the totals in place. getDataByAwaitPay filters every row returned by the
 * credit-user table's getAllDataListNotDelete into a new list, according to whether the charged
 * total exceeds the paid-back total.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.util.ArrayList;

public class CreditUserData extends CateTableData implements Comparable<CreditUserData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(CreditUserData.class);

	private String cellphone = "";
	/**
	 * Both totals start at the shared zero and grow only by whatever the plus methods and setters
	 * store.
	 */
	private BigDecimal creditBackAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String remark = "";
	private long subbranchId;
	private String username = "";
	@BrilezoNotReflection
	private boolean selected;

	public CreditUserData() {
		super(reflection);
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public BigDecimal getCreditBackAmount() {
		return creditBackAmount;
	}

	public void setCreditBackAmount(BigDecimal creditBackAmount) {
		this.creditBackAmount = creditBackAmount;
	}

	public BigDecimal getCreditPayAmount() {
		return creditPayAmount;
	}

	public void setCreditPayAmount(BigDecimal creditPayAmount) {
		this.creditPayAmount = creditPayAmount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** 按id先后 */
	@Override
	public int compareTo(CreditUserData another) {
		return another == this ? 0 : Long.compare(getId(), another.getId());
	}

	/**
	 * 按欠款状态取挂账人：0 全部，1 有待还款（挂账大于还款），2 无欠款
	 */
	public static ArrayList<CreditUserData> getDataByAwaitPay(int type) {
		ArrayList<CreditUserData> dataList = new ArrayList<>();
		// Fetches the table through the CateAppManager singleton on every call, so the result
		// reflects the table at the time of the call.
		for (CreditUserData data : CateAppManager.getInstance().getCateTableManager().getCreditUserTable().getAllDataListNotDelete()) {
			// Strictly greater: pay 100 against back 60 gives true and counts for type 1; pay 50
			// against back 50.00 gives false, because compareTo ignores scale, and counts for type
			// 2.
			boolean awaitPay = data.getCreditPayAmount().compareTo(data.getCreditBackAmount()) > 0;
			// Type 0 short-circuits and accepts every row without looking at awaitPay.
			if (type == 0 || (type == 1 && awaitPay) || (type == 2 && !awaitPay)) {
				dataList.add(data);
			}
		}
		return dataList;
	}

	public void plusCreditBackAmount(BigDecimal value) {
		// BigDecimal is immutable, so the sum is reassigned; e.g. a back amount of 60 plus 40
		// becomes 100. A null value throws NullPointerException.
		this.creditBackAmount = this.creditBackAmount.add(value);
	}

	public void plusCreditPayAmount(BigDecimal value) {
		// Same in-place accumulation as plusCreditBackAmount; a negative value lowers the total.
		this.creditPayAmount = this.creditPayAmount.add(value);
	}

}
