/*
 * Holds five String values, couponeRelationId, memberId, message, orderId and username, all
 * starting empty rather than null.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionVerifyCard implements Serializable {

	private String couponeRelationId = "";
	/**
	 * The ids are kept as Strings here, while ActionWxPay holds memberId as a long, so moving a
	 * value between the two needs a conversion.
	 */
	private String memberId = "";
	private String message = "";
	private String orderId = "";
	private String username = "";

	public String getCouponeRelationId() {
		return couponeRelationId;
	}

	public void setCouponeRelationId(String couponeRelationId) {
		this.couponeRelationId = couponeRelationId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
