/*
 * Holds the running totals, flags and linked records of one checkout, with plain accessors for
 * each and initData to rebuild the object from a stored CheckoutData row. initData copies the
 * scalar amounts and flags directly, then turns the stored ids into records. The staff account and
 * trade come from the database manager. The order list comes either from the in-memory table map
 * or from the order table, depending on the branch setting. When the row points at a credit
 * record, that record is loaded instead of the orders, and fields initData does not write keep
 * their defaults or earlier setter values.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;

public class VoidCheckoutData {

    /**
     * Copied from the stored row by initData; no lookup is done with it inside this class.
     */
    private long tradeId;

    /**
     * Loaded by initData from the row's new trade id, including rows marked deleted; left
     * unchanged when that id is zero or negative.
     */
    private OrderTradeData orderTradeData;

    // 所有订单的列表
    private ArrayList<OrderInfoData> orderInfoDatas;

    // 优惠券类型
    private int couponType;

    // 是否已查券或者计算优惠金额
    private int isQueried;

    // 当前折扣
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");

    // 结算方式总金额
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 折扣优惠
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 优惠券优惠
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 抹零优惠
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 应收金额
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 实收金额
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 找零金额
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 盈亏金额
    private BigDecimal gainLossAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 已支付金额
    private BigDecimal paidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 退款金额
    private BigDecimal refundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Not written by initData, so it stays null unless the setter is called.
     */
    private DictReasonData dictReasonData = null;

    /**
     * Like the reason record, only the setter fills it; initData leaves it null.
     */
    private PayModelData payModelData = null;

    // 是否打印小票，默认否
    private boolean isReceipt = false;

    /**
     * Resolved by initData only for a positive staff account id; its account string is also copied
     * into wxPhonePayUserName.
     */
    private StaffAccountData staffAccountData;

    private String ip = "";

    /**
     * Only stored and returned here; nothing in this class schedules or cancels it.
     */
    private Timer timer;

    /**
     * Set by initData when the row carries a positive credit record id, in which case the order
     * list is not rebuilt.
     */
    private CreditRecordData creditRecordData;

    /**
     * initData treats any non-zero stored flag as true.
     */
    private boolean isHybridPay = false;

    private String payType = "";

    /**
     * Not filled by initData; only the setter changes it, as with payMember and workRecordId.
     */
    private long memberId = 0;

    private MemberInfoData payMember;

    /**
     * Filled by initData from the resolved staff account; stays an empty string when no account is
     * resolved.
     */
    private String wxPhonePayUserName = "";

    private long workRecordId = 0;

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setHybridPay(boolean isHybridPay) {
        this.isHybridPay = isHybridPay;
    }

    public boolean isHybridPay() {
        return isHybridPay;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getMemberId() {
        return memberId;
    }

    public int getIsQueried() {
        return isQueried;
    }

    public void setIsQueried(int isQueried) {
        this.isQueried = isQueried;
    }

    public void setPayMember(MemberInfoData payMember) {
        this.payMember = payMember;
    }

    public MemberInfoData getPayMember() {
        return payMember;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }
    public BigDecimal getRefundAmount(){return this.refundAmount;}
    public void setRefundAmount(BigDecimal refundAmount){this.refundAmount = refundAmount;}
    public BigDecimal getAllAmount(){return this.allAmount;}
    public void setAllAmount(BigDecimal allAmount){this.allAmount = allAmount;}

    public void setWxPhonePayUserName(String wxPhonePayUserName) {
        this.wxPhonePayUserName = wxPhonePayUserName;
    }

    public String getWxPhonePayUserName() {
        return wxPhonePayUserName;
    }

    public BigDecimal getAllPayAmount() {
        return allPayAmount;
    }

    public void setAllPayAmount(BigDecimal allPayAmount) {
        this.allPayAmount = allPayAmount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public BigDecimal getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(BigDecimal couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    public boolean isReceipt() {
        return isReceipt;
    }

    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public void setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
    }

    public StaffAccountData getStaffAccountData() {
        return staffAccountData;
    }

    public void setStaffAccountData(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
    }

    public DictReasonData getDictReasonData() {
        return dictReasonData;
    }

    public void setDictReasonData(DictReasonData dictReasonData) {
        this.dictReasonData = dictReasonData;
    }

    public BigDecimal getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(BigDecimal discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    public BigDecimal getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(BigDecimal maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    /**
     * Returns the held list itself, so a caller that adds or removes orders changes this object's
     * list.
     */
    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public PayModelData getPayModelData() {
        return payModelData;
    }

    public void setPayModelData(PayModelData payModelData) {
        this.payModelData = payModelData;
    }

    public BigDecimal getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(BigDecimal shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    /**
     * Not touched by initData; only the setter fills it, so it is null until then.
     */
    private ArrayList<OrderTradeDetailData> tradeDetailDatas;

    public ArrayList<OrderTradeDetailData> getTradeDetailDatas() {
        return tradeDetailDatas;
    }

    public void setTradeDetailDatas(ArrayList<OrderTradeDetailData> tradeDetailDatas) {
        this.tradeDetailDatas = tradeDetailDatas;
    }

    public BigDecimal getGainLossAmount() {
        return gainLossAmount;
    }

    public void setGainLossAmount(BigDecimal gainLossAmount) {
        this.gainLossAmount = gainLossAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    /**
     * Rebuilds this object from a stored checkout row. Scalars are overwritten on every call, but
     * staffAccountData, orderTradeData, creditRecordData and orderInfoDatas are only assigned on
     * their own branch, so a reused instance keeps values from an earlier call when the new row's
     * ids are zero or negative.
     */
    public void initData(CheckoutData checkoutData) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();

        tradeId = checkoutData.getTradeId();
        couponType = checkoutData.getCouponType();
        // Integer flags become booleans by comparing with zero: a stored 1 gives true, a stored 0
        // gives false.
        isReceipt = (checkoutData.getIsReceipt() != 0);
        isHybridPay = (checkoutData.getIsHybridPay() != 0);
        allAmount = checkoutData.getAllAmount();
        allPayAmount = checkoutData.getAllPayAmount();
        changeAmount = checkoutData.getChangeAmount();
        couponPrivilege = checkoutData.getCouponPrivilege();
        curDiscount = checkoutData.getCurDiscount();
        discountPrivilege = checkoutData.getDiscountPrivilege();
        ip = checkoutData.getIp();
        payType = checkoutData.getPayType();
        shouldAmount = checkoutData.getShouldAmount();
        paidAmount = checkoutData.getPaidAmount();
        refundAmount = checkoutData.getRefundAmount();
        maLingPrivilege = checkoutData.getMaLingPrivilege();
        // Ids of zero or below are treated as absent and skip the lookup.
        if (checkoutData.getStaffAcountId() > 0) {
            staffAccountData = db.getStaffAccountTable().findDataById(checkoutData.getStaffAcountId());
        }
        if (checkoutData.getNewTradeId() > 0) {
            // The include-delete lookup lets the linked trade be found even after it has been
            // marked deleted.
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(checkoutData.getNewTradeId());
        }
        // A row with no positive credit record id is an order checkout: a fresh list replaces any
        // earlier one and is filled by one of the two branches below.
        if (checkoutData.getCreditRecordId() <= 0) {
            orderInfoDatas = new ArrayList<OrderInfoData>();
            // With online method 1 the orders come from the in-memory table map: the first table
            // whose order id matches supplies the order of every table in its combine list. If no
            // table matches, the list stays empty.
            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
                for (SubbranchTableData tableData : CateSerializableManager.getInstance().getSubbranchTableDataMap().values()) {
                    if (tableData.getOrderId() == checkoutData.getOrderId()) {
                        for (SubbranchTableData subbranchTableData : tableData.getCombineTableDataList()) {
                            orderInfoDatas.add(subbranchTableData.getOrderInfoData());
                        }
                        // Stops at the first match so a combined group is added only once.
                        break;
                    }
                }
            } else {
                // Otherwise the single order is read from the order table by id, and the loop
                // below attaches its real order details to it.
                orderInfoDatas.add(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(checkoutData.getOrderId()));
                for (OrderInfoData orderInfoData: orderInfoDatas) {
                    orderInfoData.setOrderDetailDatas(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
                }
            }
        } else {
            // Credit checkouts carry no order list; orderInfoDatas keeps whatever it held before.
            creditRecordData = db.getCreditRecordTable().findDataById(checkoutData.getCreditRecordId());
        }
        // Tests the field, not this call's id, so an account kept from an earlier call also sets
        // the name.
        if (staffAccountData != null) {
            wxPhonePayUserName = staffAccountData.getAccount();
        }
    }
}
