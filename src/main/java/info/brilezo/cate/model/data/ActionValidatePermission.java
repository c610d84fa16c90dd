/*
 * Carries a permission check: the username and password to check, and the result as a success
 * flag, a message and an authority string. setMessage, setPassword and setUsername return this for
 * chaining, while setSuccess and setAuthority return void.
 */
package info.brilezo.cate.model.data;

public class ActionValidatePermission {
    /**
     * Every field starts as false or null, and authority stays null unless setAuthority is called.
     */
    private boolean isSuccess;
    private String username;
    private String password;
    private String message;
    private String authority;

    public String getMessage() {
        return message;
    }

    public ActionValidatePermission setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ActionValidatePermission setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionValidatePermission setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
