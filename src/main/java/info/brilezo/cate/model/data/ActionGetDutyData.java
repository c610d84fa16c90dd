/*
 * Serializable carrier for duty data around a work record, holding a workrecordId, a lastOrNext
 * boolean, the WorkRecordData woRecordData, a productSumarryList, and successfull with message
 * reporting the outcome. All flags start false, the id 0, the record null and the list empty.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.WorkRecordData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetDutyData implements Serializable {

	private boolean lastOrNext;
	private String message = "";
	/**
	 * Declared with a wildcard element type, so the setter accepts a list of any element type.
	 * Callers can read elements only as Object, and cannot add anything but null through this type
	 * without a cast.
	 */
	private ArrayList<?> productSumarryList = new ArrayList<>();
	private boolean successfull;
	private WorkRecordData woRecordData;
	private long workrecordId;

	public boolean isLastOrNext() {
		return lastOrNext;
	}

	public void setLastOrNext(boolean lastOrNext) {
		this.lastOrNext = lastOrNext;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<?> getProductSumarryList() {
		return productSumarryList;
	}

	public void setProductSumarryList(ArrayList<?> productSumarryList) {
		this.productSumarryList = productSumarryList;
	}

	public boolean isSuccessfull() {
		return successfull;
	}

	public void setSuccessfull(boolean successfull) {
		this.successfull = successfull;
	}

	public WorkRecordData getWoRecordData() {
		return woRecordData;
	}

	public void setWoRecordData(WorkRecordData woRecordData) {
		this.woRecordData = woRecordData;
	}

	public long getWorkrecordId() {
		return workrecordId;
	}

	public void setWorkrecordId(long workrecordId) {
		this.workrecordId = workrecordId;
	}

}
