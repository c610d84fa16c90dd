/*
 * Extends SocketDetailData with login fields: the logged-in flag, username, password, a message, a
 * card string and a device type. The username, password, message and logged-in setters return this
 * for chaining, while the card and device-type setters return void.
 */
package info.brilezo.cate.model.data;

public class ActionMessageLogin extends SocketDetailData {

    /**
     * Starts false, so a new object reads as not logged in until setLogined(true).
     */
    private boolean logined = false;
    private String username;
    private String password;
    private String message;
    private String card;
    /**
     * Defaults to 0 until setDeviceType is called.
     */
    private int deviceType = 0;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getMessage() {
        return message;
    }

    public ActionMessageLogin setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ActionMessageLogin setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionMessageLogin setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isLogined() {
        return logined;
    }

    public ActionMessageLogin setLogined(boolean logined) {
        this.logined = logined;
        return this;
    }

    /**
     * Returns void, unlike the chained setters above.
     */
    public void setCard(String card) {
        this.card = card;
    }

    public String getCard() {
        return card;
    }
}
