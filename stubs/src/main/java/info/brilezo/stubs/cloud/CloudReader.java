package info.brilezo.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in (cloud server): answers the program's cloud client the way its handlers in
 * ClientMessageReader4Internet read the replies. 1001 and 3 need no login; every other action
 * needs a device logged in with the shop's app id and secret.
 */
public class CloudReader extends BrilezoReadInject<BrilezoServerWorker> {

    /** download actions and the list each one serves (the keys the program's download handlers read) */
    static final String[][] DOWNLOADS = {
            {"1003", "subbranchInfo"}, {"1004", "subbranchSetting"}, {"1006", "floorList"}, {"1007", "tableList"},
            {"1036", "cashboxList"}, {"1039", "memberLevelList"}, {"1041", "rechargeSettingList"},
            {"1020", "payModeList"}, {"1021", "dictReasonList"}, {"1022", "buyerList"}, {"1023", "notifyList"},
            {"1045", "appNoticeList"}, {"1033", "staffAccountList"}, {"1035", "workRecordList"},
            {"1038", "workDutyTimeList"}, {"1047", "workRecordDetailList"}, {"1042", "queueSettingList"},
            {"1043", "queueTableList"}, {"1044", "queueOrderList"}, {"1008", "makeList"}, {"1009", "categoryList"},
            {"1010", "productList"}, {"1013", "methodList"}, {"1016", "deviceList"}, {"1017", "templateList"},
            {"1018", "switchList"}, {"1019", "settingList"}, {"1030", "orderAddressList"},
            {"1028", "orderDetailPropertyList"}, {"1029", "orderDetailMethodList"}, {"1037", "orderRefundWxList"},
            {"1056", "marketDiscountList"}, {"1055", "productPriceList"}, {"1057", "bookTableTypeList"},
            {"1058", "bookRecordList"}, {"1059", "bookSettingList"}, {"1060", "subbranchBusinessTimeList"},
            {"1061", "creditRecordList"}, {"1062", "creditUserList"}, {"1063", "subbranchClearTableRecordList"},
            {"1064", "logUnionRecordList"}, {"1065", "memberPointRuleList"}, {"1066", "memberPointLogList"},
            {"1067", "logConfirmPayRecordList"}, {"1068", "couponLogList"}, {"1069", "couponList"},
            {"1051", "marketLuckydrawActivityList"}, {"1052", "marketLuckydrawProductList"},
            {"1053", "marketLuckydrawRecordList"}, {"1048", "marketSecondKillActivityList"},
            {"1049", "marketSecondKillProductList"}, {"1050", "marketSecondKillRecordList"},
            {"1054", "subbranchCashRegisterSettingList"}};

    /** upload actions (the tables' actionServer) and the list each one is kept in */
    static final String[][] UPLOADS = {
            {"10", "appExceptionList"}, {"2001", "orderList"}, {"2002", "orderDetailList"},
            {"2003", "orderDetailMethodList"}, {"2004", "orderDetailPropertyList"}, {"2005", "orderTradeList"},
            {"2006", "orderCashDetailList"}, {"2007", "tableList"}, {"2008", "workRecordList"}, {"2009", "productList"},
            {"2010", "buyerRecordList"}, {"2011", "orderRefundWxList"}, {"2012", "workDutyTimeList"},
            {"2013", "memberWalletRecordList"}, {"2014", "memberList"}, {"2015", "cashboxList"},
            {"2016", "subbranchSetting"}, {"2017", "queueOrderList"}, {"2018", "appNoticeList"},
            {"2019", "orderReceiptList"}, {"2020", "workRecordDetailList"}, {"2021", "deviceList"},
            {"2022", "marketSecondKillRecordList"}, {"2023", "marketSecondKillProductList"},
            {"2024", "marketLuckydrawRecordList"}, {"2025", "bookRecordList"}, {"2026", "creditRecordList"},
            {"2027", "creditUserList"}, {"2028", "subbranchClearTableRecordList"}, {"2029", "logUnionRecordList"},
            {"2030", "memberPointLogList"}, {"2031", "logConfirmPayRecordList"}, {"2032", "couponLogList"},
            {"2034", "staffAccountList"}};

    private static final int PAGE = 100;

    private final CloudShop shop;
    private final Map<Integer, String> downloads = new HashMap<>();
    private final Map<Integer, String> uploads = new HashMap<>();
    /** online payments by trade id: the request as sent, plus "paid" */
    final Map<Long, JSONObject> payments = new LinkedHashMap<>();
    final Map<Long, BrilezoServerWorker> payWorkers = new HashMap<>();
    /** pushes not yet acknowledged, by record id */
    public final Map<Integer, BrilezoSocketData<JSONObject>> pending = new LinkedHashMap<>();

    public CloudReader(CloudShop shop) {
        this.shop = shop;
        for (String[] pair : DOWNLOADS)
            downloads.put(Integer.valueOf(pair[0]), pair[1]);
        for (String[] pair : UPLOADS)
            uploads.put(Integer.valueOf(pair[0]), pair[1]);
    }

    @Override
    protected void doWithJson(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        int action = socketData.getAction();
        boolean tableAction = downloads.containsKey(action) || uploads.containsKey(action) || (action > 4000 && action < 5000);
        if (!tableAction) {
            super.doWithJson(worker, socketData);
        } else if (worker.getLevel() < 1) {
            doWithActionException(worker, socketData, new IllegalAccessException("设备未登录"));
        } else if (downloads.containsKey(action)) {
            download(worker, socketData, downloads.get(action));
        } else if (uploads.containsKey(action)) {
            upload(worker, socketData, uploads.get(action));
        } else {
            synchronized (pending) {
                int recordId = request(socketData).getIntValue("recordId");
                BrilezoSocketData<JSONObject> push = pending.remove(recordId);
                log("设备已确认推送 %s (%s)", recordId, push == null ? null : "动作 " + push.getAction());
            }
        }
    }

    // ------------------------------------------------------------ registration and login

    @BrilezoReadLogic(1001)
    public void register(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONObject reply = new JSONObject();
        if (Objects.equals(shop.getString("installCode"), req.getString("registerCode"))) {
            reply.put("errCode", 0);
            reply.put("errMsg", "注册成功");
            reply.put("appId", shop.getString("appId"));
            reply.put("appSecret", shop.getString("appSecret"));
            log("设备 %s 用安装码注册成功", req.getString("deviceUniqueKey"));
        } else {
            reply.put("errCode", 40004);
            reply.put("errMsg", "安装码无效");
            reply.put("appId", "");
            reply.put("appSecret", "");
            log("拒绝安装码 %s", req.getString("registerCode"));
        }
        reply(worker, d, reply);
    }

    @BrilezoReadLogic(3)
    public void login(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONObject reply = new JSONObject();
        if (Objects.equals(shop.getString("appId"), req.getString("appId"))
                && Objects.equals(shop.getString("appSecret"), req.getString("appSecret"))) {
            worker.setLevel(1);
            if (req.getString("deviceUuid") != null && !req.getString("deviceUuid").isEmpty())
                worker.setUniqueKey(req.getString("deviceUuid"));
            reply.put("errCode", 0);
            reply.put("errMsg", "登录成功");
            log("设备 %s 已登录（版本 %s）", worker.getUniqueKey(), req.getString("versionName"));
        } else {
            reply.put("errCode", 1);
            reply.put("errMsg", "登录失败：应用账号或密钥错误");
        }
        reply(worker, d, reply);
    }

    // ------------------------------------------------------------ download chain, uploads

    private void download(BrilezoServerWorker worker, BrilezoSocketData<String> d, String key) {
        long after = request(d).getLongValue("id");
        List<JSONObject> rows = shop.rows(key, row -> row.getLongValue("id") > after);
        JSONObject reply = new JSONObject();
        reply.put(key, rows.subList(0, Math.min(PAGE, rows.size())));
        reply.put("isMore", rows.size() > PAGE);
        reply(worker, d, reply);
    }

    private void upload(BrilezoServerWorker worker, BrilezoSocketData<String> d, String key) {
        JSONArray rows = request(d).getJSONArray("uploadDataList");
        JSONArray results = new JSONArray();
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                shop.upsert(key, row);
                JSONObject result = new JSONObject();
                result.put("id", row.getLongValue("id"));
                result.put("isUpload", 1);
                results.add(result);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("uploadResultList", results);
        reply(worker, d, reply);
        // 设备没有班次时不收推送：它还没确认的推送随它的每次上传再发一次（同一条消息，设备按 uuid 认出重复）
        synchronized (pending) {
            for (Map.Entry<Integer, BrilezoSocketData<JSONObject>> push : pending.entrySet()) {
                worker.writeJsonDataSafe(push.getValue());
                log("再次推送动作 %s（recordId %s）", push.getValue().getAction(), push.getKey());
            }
        }
    }

    /** the device asks for the cloud's time to set its clock from (13): this stand-in runs on the device's machine and clock, so its answer carries no time to set */
    @BrilezoReadLogic(value = 13, level = 1)
    public void serverTime(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        reply(worker, d, request(d));
    }

    /** orders of the last days, one order a page; the trade goes with the first of its orders */
    @BrilezoReadLogic(value = 6001, level = 1)
    public void getOrderAndTrade(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        long after = req.getLongValue("id");
        String start = req.getString("startTime") == null ? "" : req.getString("startTime");
        String end = req.getString("endTime") == null || req.getString("endTime").isEmpty() ? "9999" : req.getString("endTime");
        List<JSONObject> orders = shop.rows("orderList", o -> time(o).compareTo(start) >= 0 && time(o).compareTo(end) <= 0);
        List<JSONObject> next = orders.stream().filter(o -> o.getLongValue("id") > after).toList();
        JSONArray orderData = new JSONArray();
        if (!next.isEmpty()) {
            JSONObject order = next.get(0);
            long tradeId = order.getLongValue("tradeId");
            JSONObject page = new JSONObject();
            page.put("order", List.of(order));
            page.put("orderDetail", shop.rows("orderDetailList", r -> r.getLongValue("orderId") == order.getLongValue("id")));
            boolean firstOfTrade = orders.stream().filter(o -> o.getLongValue("tradeId") == tradeId).findFirst().get() == order;
            if (tradeId != 0 && firstOfTrade) {
                page.put("orderTrade", shop.find("orderTradeList", tradeId));
                page.put("orderCashDetail", shop.rows("orderCashDetailList", r -> r.getLongValue("tradeId") == tradeId));
            }
            orderData.add(page);
        }
        JSONObject reply = new JSONObject();
        reply.put("orderData", orderData);
        reply.put("isMore", next.size() > 1);
        reply(worker, d, reply);
    }

    /** the newest row of each order table, so the device's ids go on after them */
    @BrilezoReadLogic(value = 17, level = 1)
    public void getLastOrder(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        String[][] keys = {{"order", "orderList"}, {"orderDetail", "orderDetailList"}, {"orderTrade", "orderTradeList"},
                {"orderCashDetail", "orderCashDetailList"}, {"orderDetailMethod", "orderDetailMethodList"},
                {"orderDetailProperty", "orderDetailPropertyList"}, {"orderAddress", "orderAddressList"}};
        JSONObject reply = new JSONObject();
        reply.put("errCode", 0);
        for (String[] key : keys) {
            List<JSONObject> rows = shop.rows(key[1], row -> true);
            if (!rows.isEmpty())
                reply.put(key[0], rows.get(rows.size() - 1));
        }
        reply(worker, d, reply);
    }

    // ------------------------------------------------------------ online payments

    /** an online payment waits unpaid until the console says the customer paid */
    @BrilezoReadLogic(value = 12, level = 1)
    public void onlinePay(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        long tradeId = req.getLongValue("tradeId");
        if (req.getString("payAmount") == null)
            req.put("payAmount", req.getString("wxPayTotal"));
        synchronized (payments) {
            req.put("paid", false);
            payments.put(tradeId, req);
            payWorkers.put(tradeId, worker);
        }
        log("线上支付等待顾客付款：交易 %s，订单 %s，%s %s 元（输入 paid %s 表示已付）", tradeId, req.getString("orderId"),
                req.getString("payType"), req.getString("payAmount"), tradeId);
    }

    @BrilezoReadLogic(value = 14, level = 1)
    public void payStatus(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        synchronized (payments) {
            JSONObject payment = payments.get(req.getLongValue("tradeId"));
            req.put("tradeStatusZh", payment == null ? "没有支付记录" : payment.getBooleanValue("paid") ? "支付成功" : "未支付");
        }
        reply(worker, d, req);
    }

    @BrilezoReadLogic(value = 15, level = 1)
    public void payRecords(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONArray records = new JSONArray();
        synchronized (payments) {
            for (JSONObject payment : payments.values()) {
                if (payment.getLongValue("orderId") == req.getLongValue("orderId")) {
                    JSONObject record = new JSONObject();
                    record.put("tradeId", payment.getLongValue("tradeId"));
                    record.put("payType", payment.getString("payType"));
                    record.put("payAmount", payment.getString("payAmount"));
                    record.put("tipsStr", payment.getBooleanValue("paid") ? "支付成功" : "未支付");
                    records.add(record);
                }
            }
        }
        req.put("recordList", records);
        reply(worker, d, req);
    }

    /** console "paid"/"fail": tells the device the payment's result (action 12) */
    public boolean finishPayment(long tradeId, boolean paid, String message) {
        JSONObject payment;
        BrilezoServerWorker worker;
        synchronized (payments) {
            payment = payments.get(tradeId);
            worker = payWorkers.get(tradeId);
            if (payment == null || worker == null)
                return false;
            payment.put("paid", paid);
        }
        JSONObject result = new JSONObject();
        result.put("tradeId", tradeId);
        result.put("errCode", paid ? 0 : 40022);
        result.put("errMsg", message);
        result.put("moduleKey", payment.getString("moduleKey") == null ? "" : payment.getString("moduleKey"));
        result.put("username", payment.getString("username") == null ? "" : payment.getString("username"));
        return worker.writeJsonDataSafe(new BrilezoSocketData<JSONObject>().setAction(12).setData(result));
    }

    // ------------------------------------------------------------ members

    @BrilezoReadLogic(value = 6002, level = 1)
    public void queryMembers(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONObject search = object(req, "search");
        JSONObject page = object(req, "page");
        List<JSONObject> members = shop.rows("memberList", m -> alive(m) && matches(m, search, false));
        int num = page.getIntValue("pageNum") > 0 ? page.getIntValue("pageNum") : 20;
        int cur = Math.max(1, page.getIntValue("pageCurrent"));
        int total = Math.max(1, (members.size() + num - 1) / num);
        req.put("memberList", members.subList(Math.min((cur - 1) * num, members.size()), Math.min(cur * num, members.size())));
        page.put("curPage", cur);
        page.put("pageSize", num);
        page.put("pageCount", total);
        page.put("pageTotal", total);
        reply(worker, d, req);
    }

    @BrilezoReadLogic(value = 6003, level = 1)
    public void queryWalletRecords(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONObject search = object(req, "search");
        List<JSONObject> records = shop.rows("memberWalletRecordList", r -> alive(r)
                && Objects.equals(r.getString("memberId"), search.getString("memberId"))
                && r.getIntValue("recordType") == search.getIntValue("recordType"));
        java.util.Collections.reverse(records);
        int num = object(req, "page").getIntValue("pageNum") > 0 ? object(req, "page").getIntValue("pageNum") : 50;
        req.put("walletRecordList", records.subList(0, Math.min(num, records.size())));
        reply(worker, d, req);
    }

    /** adds a member (id 0), or saves the member's own fields; balances stay the cloud's */
    @BrilezoReadLogic(value = 6004, level = 1)
    public void saveMember(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONObject reply = new JSONObject();
        synchronized (shop) {
            if (req.getLongValue("id") == 0) {
                String phone = req.getString("phone");
                if (phone != null && !phone.isEmpty() && !shop.rows("memberList", m -> alive(m) && phone.equals(m.getString("phone"))).isEmpty()) {
                    reply.put("errCode", 0);
                    reply.put("errMsg", "该手机号已是会员");
                } else {
                    req.put("id", shop.newId());
                    req.put("remainAmount", BigDecimal.ZERO);
                    req.put("remainPoint", BigDecimal.ZERO);
                    req.put("spentAmount", BigDecimal.ZERO);
                    req.put("createTime", now());
                    req.put("updateTime", now());
                    shop.upsert("memberList", req);
                    reply.put("errCode", 0);
                    reply.put("errMsg", "会员添加成功");
                }
            } else {
                JSONObject member = shop.find("memberList", req.getLongValue("id"));
                if (member == null) {
                    reply.put("errCode", 0);
                    reply.put("errMsg", "会员不存在");
                } else {
                    for (String key : new String[]{"name", "phone", "sex", "birthday", "memberLevelId", "memberPayPwd",
                            "cardNumber", "chipNumber", "oldCardNumber", "cardStatus", "memberStatus", "isDelete"}) {
                        if (req.containsKey(key))
                            member.put(key, req.get(key));
                    }
                    member.put("updateTime", now());
                    reply.put("errCode", 0);
                    reply.put("errMsg", member.getIntValue("isDelete") == 1 ? "会员已删除" : "会员信息已保存");
                }
            }
        }
        reply(worker, d, reply);
    }

    @BrilezoReadLogic(value = 6005, level = 1)
    public void recharge(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        synchronized (shop) {
            JSONObject member = shop.find("memberList", req.getLongValue("memberId"));
            JSONObject setting = shop.find("rechargeSettingList", req.getLongValue("memberRechargeSettingId"));
            if (member == null || setting == null) {
                req.put("errCode", 40001);
                req.put("errMsg", "会员或充值方案不存在");
            } else {
                BigDecimal base = CloudShop.amount(setting, "baseCash");
                BigDecimal gift = CloudShop.amount(setting, "giftCash");
                String payType = req.getString("payType") == null ? "cash" : req.getString("payType");
                String received = req.getString("receiveAmount") == null ? base.toPlainString() : req.getString("receiveAmount");
                member.put("remainAmount", CloudShop.amount(member, "remainAmount").add(base).add(gift));
                member.put("updateTime", now());
                JSONObject trade = trade("member", payType, received, member.getLongValue("id"), req);
                JSONObject detail = tradeDetail(shop, trade, payType, received);
                JSONObject record = walletRecord(member, trade.getLongValue("id"), 1, 2, base, gift, new BigDecimal(received));
                record.put("payType", payType);
                req.put("memberInfoData", member);
                req.put("tradeData", trade);
                req.put("cashDetailList", List.of(detail));
                req.put("rechargeSettingData", setting);
                req.put("errCode", 0);
                req.put("errMsg", "充值成功");
                log("会员 %s 充值 %s 元（赠送 %s 元），余额 %s 元", member.getString("name"), base, gift, member.get("remainAmount"));
            }
        }
        reply(worker, d, req);
    }

    @BrilezoReadLogic(value = 6006, level = 1)
    public void memberPay(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        synchronized (shop) {
            JSONObject member = shop.find("memberList", req.getLongValue("memberId"));
            BigDecimal amount = new BigDecimal(req.getString("payAmount") == null || req.getString("payAmount").isEmpty() ? "0" : req.getString("payAmount"));
            if (member == null || !alive(member)) {
                req.put("errCode", 40021);
                req.put("errMsg", "会员不存在");
            } else if (CloudShop.amount(member, "remainAmount").compareTo(amount) < 0) {
                req.put("errCode", 40021);
                req.put("errMsg", "会员余额不足");
                req.put("remainAmount", CloudShop.amount(member, "remainAmount"));
            } else {
                member.put("remainAmount", CloudShop.amount(member, "remainAmount").subtract(amount));
                member.put("spentAmount", CloudShop.amount(member, "spentAmount").add(amount));
                member.put("updateTime", now());
                String moduleKey = req.getString("moduleKey");
                int fromType = "credit".equals(moduleKey) ? 12 : "takeOut".equals(moduleKey) || "selfTake".equals(moduleKey) ? 6 : 5;
                walletRecord(member, req.getLongValue("tradeId"), 2, fromType, BigDecimal.ZERO, BigDecimal.ZERO, amount);
                req.put("errCode", 0);
                req.put("errMsg", "会员支付成功");
                req.put("remainAmount", member.get("remainAmount"));
                log("会员 %s 支付 %s 元，余额 %s 元", member.getString("name"), amount, member.get("remainAmount"));
            }
        }
        reply(worker, d, req);
    }

    @BrilezoReadLogic(value = 6007, level = 1)
    public void queryMemberExactly(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONObject search = object(req, "search");
        for (String key : new String[]{"chipNumber", "memberId"})
            if (search.getString(key) == null)
                search.put(key, "");
        req.put("memberList", shop.rows("memberList", m -> alive(m) && matches(m, search, true)));
        reply(worker, d, req);
    }

    /** undoes a top-up: the balance goes back down and the top-up's trade is returned */
    @BrilezoReadLogic(value = 6008, level = 1)
    public void cancelRecharge(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        synchronized (shop) {
            JSONObject record = shop.find("memberWalletRecordList", req.getLongValue("recordId"));
            JSONObject member = record == null ? null : shop.find("memberList", record.getLongValue("memberId"));
            if (member == null || !alive(record)) {
                req.put("errMsg", "没有找到充值记录");
            } else {
                BigDecimal base = CloudShop.amount(record, "baseCash");
                BigDecimal gift = CloudShop.amount(record, "giftCash");
                if (CloudShop.amount(member, "remainAmount").compareTo(base.add(gift)) < 0) {
                    req.put("errMsg", "会员余额不足，不能撤销");
                } else {
                    long tradeId = record.getLongValue("tradeId");
                    record.put("isDelete", 1);
                    member.put("remainAmount", CloudShop.amount(member, "remainAmount").subtract(base).subtract(gift));
                    member.put("updateTime", now());
                    JSONObject trade = shop.find("orderTradeList", tradeId);
                    if (trade == null) {
                        trade = new JSONObject();
                        trade.put("id", tradeId);
                    }
                    req.put("memberInfoData", member);
                    req.put("payCash", base.toPlainString());
                    req.put("giftCash", gift.toPlainString());
                    req.put("tradeData", trade);
                    req.put("cashDetailList", shop.rows("orderCashDetailList", r -> r.getLongValue("tradeId") == tradeId));
                    req.put("errMsg", "撤销充值成功");
                }
            }
        }
        reply(worker, d, req);
    }

    @BrilezoReadLogic(value = 6009, level = 1)
    public void loadMemberByPhone(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        List<JSONObject> members = shop.rows("memberList", m -> alive(m) && Objects.equals(m.getString("phone"), req.getString("phone")));
        if (!members.isEmpty()) {
            long memberId = members.get(0).getLongValue("id");
            req.put("memberData", members.get(0));
            req.put("addressList", shop.rows("memberAddressList", a -> alive(a) && a.getLongValue("memberId") == memberId));
        }
        reply(worker, d, req);
    }

    @BrilezoReadLogic(value = 6010, level = 1)
    public void memberConsumption(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        long tradeId = req.getLongValue("tradeId");
        List<JSONObject> orders = shop.rows("orderList", o -> o.getLongValue("tradeId") == tradeId);
        req.put("tradeData", shop.find("orderTradeList", tradeId));
        if (!orders.isEmpty()) {
            req.put("orderData", orders.get(0));
            req.put("orderDetailList", shop.rows("orderDetailList", r -> r.getLongValue("orderId") == orders.get(0).getLongValue("id")));
        }
        reply(worker, d, req);
    }

    /** a coupon a member holds, found by its number or QR code */
    @BrilezoReadLogic(value = 6011, level = 1)
    public void findCoupon(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        String code = req.getString("couponNum") != null ? req.getString("couponNum") : req.getString("couponQrcode");
        List<JSONObject> held = shop.rows("memberCouponList", c -> Objects.equals(c.getString("couponNum"), code));
        req.put("errCode", 0);
        req.put("couponQrcode", code);
        if (!held.isEmpty()) {
            JSONObject relation = held.get(0);
            JSONObject coupon = shop.find("couponList", relation.getLongValue("couponId"));
            if (relation.getIntValue("used") == 1) {
                req.put("errCode", 40012);
                req.put("errMsg", "该卡券已使用");
            } else if (coupon != null) {
                JSONObject couponData = new JSONObject(new LinkedHashMap<>(coupon));
                couponData.put("couponRelationId", relation.getLongValue("id"));
                couponData.put("memberId", relation.getLongValue("memberId"));
                req.put("couponData", couponData);
                req.put("memberData", shop.find("memberList", relation.getLongValue("memberId")));
            }
        }
        reply(worker, d, req);
    }

    @BrilezoReadLogic(value = 6012, level = 1)
    public void useCoupon(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        JSONObject relation = shop.find("memberCouponList", req.getLongValue("couponeRelationId"));
        JSONObject reply = new JSONObject();
        if (relation == null || relation.getIntValue("used") == 1) {
            reply.put("errCode", 40012);
            reply.put("errMsg", relation == null ? "卡券不存在" : "该卡券已使用");
        } else {
            relation.put("used", 1);
            relation.put("orderId", req.getLongValue("orderId"));
            reply.put("errCode", 0);
            reply.put("errMsg", "卡券核销成功");
        }
        reply.put("username", req.getString("username") == null ? "" : req.getString("username"));
        reply(worker, d, reply);
    }

    @BrilezoReadLogic(value = 6013, level = 1)
    public void addEntityCard(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        synchronized (shop) {
            JSONObject member = shop.find("memberList", req.getLongValue("memberId"));
            List<JSONObject> holders = shop.rows("memberList", m -> alive(m) && m != member && holdsCard(m, req));
            if (member == null) {
                req.put("errMsg", "会员不存在");
            } else if (!holders.isEmpty()) {
                req.put("errMsg", "该卡已被其他会员使用");
                req.put("memberData", member);
            } else {
                member.put("cardNumber", req.getString("cardNumber"));
                member.put("chipNumber", req.getString("chipNumber"));
                member.put("cardStatus", 1);
                member.put("updateTime", now());
                req.put("errMsg", "发卡成功");
                req.put("memberData", member);
            }
        }
        reply(worker, d, req);
    }

    /** moves the balance and the card of the member holding the card onto this member */
    @BrilezoReadLogic(value = 6014, level = 1)
    public void mergeCard(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        synchronized (shop) {
            JSONObject member = shop.find("memberList", req.getLongValue("memberId"));
            List<JSONObject> holders = shop.rows("memberList", m -> alive(m) && m != member && holdsCard(m, req));
            if (member == null || holders.isEmpty()) {
                req.put("errMsg", "没有找到要合并的会员卡");
                req.put("memberData", member);
            } else {
                JSONObject other = holders.get(0);
                member.put("remainAmount", CloudShop.amount(member, "remainAmount").add(CloudShop.amount(other, "remainAmount")));
                member.put("remainPoint", CloudShop.amount(member, "remainPoint").add(CloudShop.amount(other, "remainPoint")));
                member.put("cardNumber", other.getString("cardNumber"));
                member.put("chipNumber", other.getString("chipNumber"));
                member.put("cardStatus", 1);
                member.put("updateTime", now());
                other.put("remainAmount", BigDecimal.ZERO);
                other.put("cardNumber", "");
                other.put("chipNumber", "");
                other.put("isDelete", 1);
                req.put("errMsg", "合卡成功");
                req.put("memberData", member);
            }
        }
        reply(worker, d, req);
    }

    /** top-ups of the shift by pay type, and what all members hold */
    @BrilezoReadLogic(value = 6015, level = 1)
    public void memberStatistics(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        String start = req.getString("startTime") == null ? "" : req.getString("startTime");
        String end = req.getString("endTime") == null || req.getString("endTime").isEmpty() ? "9999" : req.getString("endTime");
        Map<String, JSONObject> byPayType = new LinkedHashMap<>();
        for (JSONObject record : shop.rows("memberWalletRecordList", r -> alive(r) && r.getIntValue("recordType") == 1
                && time(r).compareTo(start) >= 0 && time(r).compareTo(end) <= 0)) {
            String payType = record.getString("payType") == null ? "cash" : record.getString("payType");
            JSONObject total = byPayType.computeIfAbsent(payType, key -> {
                JSONObject t = new JSONObject();
                List<JSONObject> model = shop.rows("payModeList", p -> key.equals(p.getString("key")));
                t.put("payList", model.isEmpty() ? key : model.get(0).getString("payName"));
                t.put("baseCashTotal", BigDecimal.ZERO);
                t.put("giftCashTotal", BigDecimal.ZERO);
                return t;
            });
            total.put("baseCashTotal", CloudShop.amount(total, "baseCashTotal").add(CloudShop.amount(record, "baseCash")));
            total.put("giftCashTotal", CloudShop.amount(total, "giftCashTotal").add(CloudShop.amount(record, "giftCash")));
        }
        BigDecimal remain = BigDecimal.ZERO;
        for (JSONObject member : shop.rows("memberList", this::alive))
            remain = remain.add(CloudShop.amount(member, "remainAmount"));
        req.put("rechargeTotal", byPayType.values());
        req.put("remainAmountTotal", remain);
        reply(worker, d, req);
    }

    /** the member a payment barcode from the member's phone belongs to */
    @BrilezoReadLogic(value = 6016, level = 1)
    public void memberByBarcode(BrilezoServerWorker worker, BrilezoSocketData<String> d) {
        JSONObject req = request(d);
        List<JSONObject> members = shop.rows("memberList", m -> alive(m) && Objects.equals(m.getString("payCode"), req.getString("barcode")));
        if (!members.isEmpty())
            req.put("memberData", members.get(0));
        reply(worker, d, req);
    }

    // ------------------------------------------------------------ hooks

    @Override
    protected void doWithActionException(BrilezoServerWorker worker, BrilezoSocketData<String> socketData, Exception e) {
        log("未处理动作 %s：%s", socketData.getAction(), e.getMessage());
    }

    @Override
    protected void doWithJsonException(BrilezoServerWorker worker, String jsonMessage) {
        log("收到的不是 JSON 消息：%s", jsonMessage);
    }

    @Override
    protected void doWithCoreException(BrilezoServerWorker worker, BrilezoSocketData<String> socketData, Exception e) {
        log("处理动作 %s 出错：%s", socketData.getAction(), e);
    }

    // ------------------------------------------------------------ helpers

    private JSONObject trade(String moduleKey, String payType, String amount, long memberId, JSONObject req) {
        JSONObject trade = new JSONObject();
        trade.put("id", shop.newId());
        trade.put("moduleKey", moduleKey);
        trade.put("payTypeList", payType);
        trade.put("tradeStatus", 1);
        trade.put("payStatus", 3);
        trade.put("payableAmount", amount);
        trade.put("receiveAmount", amount);
        trade.put("paidAmount", amount);
        trade.put("incomeAmount", amount);
        trade.put("memberId", memberId);
        trade.put("userId", req.getLongValue("userId"));
        trade.put("userName", req.getString("username"));
        trade.put("createTime", now());
        trade.put("updateTime", now());
        shop.upsert("orderTradeList", trade);
        return trade;
    }

    static JSONObject tradeDetail(CloudShop shop, JSONObject trade, String payType, String amount) {
        JSONObject detail = new JSONObject();
        detail.put("id", shop.newId());
        detail.put("tradeId", trade.getLongValue("id"));
        detail.put("payType", payType);
        detail.put("amount", amount);
        detail.put("memberId", trade.getLongValue("memberId"));
        detail.put("moduleKey", trade.getString("moduleKey"));
        detail.put("createTime", now());
        detail.put("updateTime", now());
        shop.upsert("orderCashDetailList", detail);
        return detail;
    }

    /** recordType 1 top-up, 2 payment; fromType as the program's record lists show it (2 收银系统充值, 5 堂食消费, 6 外卖消费, 12 挂账还款) */
    private JSONObject walletRecord(JSONObject member, long tradeId, int recordType, int fromType, BigDecimal base, BigDecimal gift, BigDecimal pay) {
        JSONObject record = new JSONObject();
        record.put("id", shop.newId());
        record.put("memberId", member.getLongValue("id"));
        record.put("tradeId", tradeId);
        record.put("recordType", recordType);
        record.put("fromType", fromType);
        record.put("baseCash", base);
        record.put("giftCash", gift);
        record.put("payCash", pay);
        record.put("createTime", now());
        record.put("updateTime", now());
        shop.upsert("memberWalletRecordList", record);
        return record;
    }

    private boolean matches(JSONObject member, JSONObject search, boolean exact) {
        boolean any = false;
        for (String key : new String[]{"cardNumber", "chipNumber", "phone", "memberLevelId"}) {
            String value = search.getString(key);
            if (value != null && !value.isEmpty()) {
                any = true;
                if (!value.equals(member.getString(key)))
                    return false;
            }
        }
        String memberId = search.getString("memberId");
        if (memberId != null && !memberId.isEmpty()) {
            any = true;
            if (!memberId.equals(member.getString("id")))
                return false;
        }
        String number = search.getString("number");
        if (number != null && !number.isEmpty()) {
            any = true;
            if (!number.equals(member.getString("id")) && !number.equals(member.getString("cardNumber"))
                    && !number.equals(member.getString("phone")))
                return false;
        }
        if ("1".equals(search.getString("isWxUser")) && member.getLongValue("wxUserId") == 0
                || "0".equals(search.getString("isWxUser")) && member.getLongValue("wxUserId") != 0
                || "1".equals(search.getString("hasMoney")) && CloudShop.amount(member, "remainAmount").signum() <= 0)
            return false;
        return any || !exact;
    }

    private static boolean holdsCard(JSONObject member, JSONObject req) {
        String card = req.getString("cardNumber");
        String chip = req.getString("chipNumber");
        return card != null && !card.isEmpty() && card.equals(member.getString("cardNumber"))
                || chip != null && !chip.isEmpty() && chip.equals(member.getString("chipNumber"));
    }

    private boolean alive(JSONObject row) {
        return row.getIntValue("isDelete") == 0;
    }

    private static JSONObject request(BrilezoSocketData<String> d) {
        return d.getData() == null || d.getData().isEmpty() ? new JSONObject() : JSON.parseObject(d.getData());
    }

    private static JSONObject object(JSONObject parent, String key) {
        if (parent.getJSONObject(key) == null)
            parent.put(key, new JSONObject());
        return parent.getJSONObject(key);
    }

    /** createTime as "yyyy-MM-dd HH:mm:ss", whether stored as text or as milliseconds */
    static String time(JSONObject row) {
        Object value = row.get("createTime");
        return value instanceof Number ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) value).longValue()))
                : value == null ? "" : value.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void reply(BrilezoServerWorker worker, BrilezoSocketData<String> request, JSONObject data) {
        worker.writeJsonData(BrilezoSocketData.getNewInstance(request, JSONObject.class).setData(data));
    }

    static void log(String format, Object... args) {
        System.out.println("[云端] " + String.format(format, args));
    }
}
