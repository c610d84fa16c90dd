/*
 * Serializable carrier pairing an OrderInfoData with a SubbranchTableData, plus a message string,
 * for a table change. It has no success flag, so the outcome can only be read from message or from
 * which objects are set; both objects start null and message starts empty.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;
import java.io.Serializable;

public class ActionChangeTable implements Serializable {

	private String message = "";
	private OrderInfoData orderInfoData;
	private SubbranchTableData tableData;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public OrderInfoData getOrderInfoData() {
		return orderInfoData;
	}

	public void setOrderInfoData(OrderInfoData orderInfoData) {
		this.orderInfoData = orderInfoData;
	}

	public SubbranchTableData getTableData() {
		return tableData;
	}

	public void setTableData(SubbranchTableData tableData) {
		this.tableData = tableData;
	}

}
