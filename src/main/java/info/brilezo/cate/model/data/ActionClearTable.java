/*
 * Serializable record of a table clear: the target SubbranchTableData, a product amount, and the
 * text fields authorizedPerson, clearReason and subNickname. It holds no result flag. Strings
 * start empty, productAmount starts at BIG_DECIMAL_ZERO and tableData starts null.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class ActionClearTable implements Serializable {

	private String authorizedPerson = "";
	private String clearReason = "";
	/**
	 * productAmount is stored as given, with no check against the table's contents, and reads zero
	 * until a caller sets it.
	 */
	private BigDecimal productAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String subNickname = "";
	private SubbranchTableData tableData;

	public String getAuthorizedPerson() {
		return authorizedPerson;
	}

	public void setAuthorizedPerson(String authorizedPerson) {
		this.authorizedPerson = authorizedPerson;
	}

	public String getClearReason() {
		return clearReason;
	}

	public void setClearReason(String clearReason) {
		this.clearReason = clearReason;
	}

	public BigDecimal getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(BigDecimal productAmount) {
		this.productAmount = productAmount;
	}

	public String getSubNickname() {
		return subNickname;
	}

	public void setSubNickname(String subNickname) {
		this.subNickname = subNickname;
	}

	public SubbranchTableData getTableData() {
		return tableData;
	}

	public void setTableData(SubbranchTableData tableData) {
		this.tableData = tableData;
	}

}
