/*
 * Serializable result carrier pairing a CreditRecordData with a success flag. The record starts
 * null and success starts false, so an unfilled instance reads as a failed add with no record.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.CreditRecordData;
import java.io.Serializable;

public class ActionAddCreditRecord implements Serializable {

	private CreditRecordData creditRecordData;
	private boolean success;

	public CreditRecordData getCreditRecordData() {
		return creditRecordData;
	}

	public void setCreditRecordData(CreditRecordData creditRecordData) {
		this.creditRecordData = creditRecordData;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
