/*
 * Holds the input and outcome of a pre-checkout step: a success flag and message, a set of amounts
 * and privilege figures kept as strings, the orders involved, and their detail lines grouped by a
 * long key. Every field is written and read through paired accessors with no validation or
 * computation. Any relation between the amounts is kept by whoever fills the object.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类描述：驱动行为·预结账
 */
public class ActionPreCheckout {

    // 预结账
    private boolean success;
    private String message;

    /**
     * ip and discount start as empty strings, while the other amount strings start as null until
     * set, so readers must handle both.
     */
    private String ip = "";
    private String allAmount;
    private String discount = "";
    private String discountPrivilege;
    private String couponPrivilege;
    private String maLingPrivilege;
    private String roundAmount;
    private String shouldAmount;
    /**
     * Printing is on by default, so callers must call setPrint(false) to turn it off.
     */
    private boolean isPrint = true;

    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * Each map key points to its own CopyOnWriteArrayList, whose iterators see a snapshot, so a
     * list can be walked while entries are added. The outer HashMap itself gives no such
     * guarantee.
     */
    private HashMap<Long, CopyOnWriteArrayList<OrderDetailData>> detailListMap = new HashMap<>();

    /**
     * Replaces the map reference itself rather than copying entries. Passing null discards the
     * default empty map, and later getDetailListMap calls then return null.
     */
    public void setDetailListMap(HashMap<Long, CopyOnWriteArrayList<OrderDetailData>> detailListMap) {
        this.detailListMap = detailListMap;
    }

    public HashMap<Long, CopyOnWriteArrayList<OrderDetailData>> getDetailListMap() {
        return detailListMap;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(String allAmount) {
        this.allAmount = allAmount;
    }

    public String getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(String discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    public String getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(String couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    public String getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(String maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    public String getRoundAmount() {
        return roundAmount;
    }

    public void setRoundAmount(String roundAmount) {
        this.roundAmount = roundAmount;
    }

    public String getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(String shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }
}
