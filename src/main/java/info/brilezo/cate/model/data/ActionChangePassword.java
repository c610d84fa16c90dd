/*
 * Serializable holder for a password change: username, originalPassword and newPassword sit beside
 * a success flag and a message. All strings start empty rather than null and success starts false,
 * so an unfilled instance reads as a failed change with an empty message.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionChangePassword implements Serializable {

	private String message = "";
	private String newPassword = "";
	private String originalPassword = "";
	private boolean success;
	private String username = "";

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getOriginalPassword() {
		return originalPassword;
	}

	public void setOriginalPassword(String originalPassword) {
		this.originalPassword = originalPassword;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
