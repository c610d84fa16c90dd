/*
 * Holds the result of an order query: the trade id, the pay type, a username and a status text
 * stored in tradeStatusZh. All four are plain fields with void setters.
 */
package info.brilezo.cate.model.data;

/**
 * 类描述：驱动行为 查询订单处理情况
 */

public class ActionQueryOrderRes {

    private long tradeId;
    private String payType;
    /**
     * Starts as an empty string, so it reads as "" rather than null when never set.
     */
    private String username = "";
    private String tradeStatusZh;

    public void setTradeStatusZh(String tradeStatusZh) {
        this.tradeStatusZh = tradeStatusZh;
    }

    public String getTradeStatusZh() {
        return tradeStatusZh;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getTradeId() {
        return tradeId;
    }
}
