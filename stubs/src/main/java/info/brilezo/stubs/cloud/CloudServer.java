package info.brilezo.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's cloud server (the real one can't be had here). It listens with the
 * project's own socket classes on the port given on its command line, holds one shop read from
 * stubs/cloud/shop.json, answers registration, login, the download chain, uploads, member and
 * payment requests, and serves the cloud's HTTP addresses on a second port. Online payments stay
 * unpaid until its console is told that the customer paid; syncs and online orders are pushed
 * when typed on its console ("help" lists the commands).
 *
 * Usage: CloudServer port [data file, default stubs/cloud/shop.json] [http port, default 10080]
 */
public class CloudServer {

    private static int recordId = 1;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        CloudShop shop = new CloudShop(Paths.get(args.length > 1 ? args[1] : "stubs/cloud/shop.json"));
        // the program reaches the cloud's HTTP addresses at its user_config server_url, e.g. http://127.0.0.1:10080
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 10080;
        BrilezoSocketMain.initialize();
        CloudReader reader = new CloudReader(shop);
        BrilezoServerController server = BrilezoSocketMain.getInstance().startServer("cloud",
                new BrilezoSocketConfig().setPort(port), reader, new BrilezoWriteJson<>());
        try {
            CloudHttp.start(shop, httpPort);
        } catch (IOException e) {
            CloudReader.log("HTTP 端口 %s 无法监听（%s），HTTP 地址不可用；可用第三个参数换端口", httpPort, e.getMessage());
        }
        CloudReader.log("云端替身已启动：socket 端口 %s，HTTP 端口 %s，安装码 %s（输入 help 查看命令）", server.getPort(), httpPort,
                shop.getString("installCode"));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            try {
                if (!command(line.trim(), shop, reader, server))
                    System.exit(0);
            } catch (RuntimeException e) {
                CloudReader.log("命令出错：%s", e);
            }
        }
        // no console (started in the background): keep serving
        Thread.currentThread().join();
    }

    public static boolean command(String line, CloudShop shop, CloudReader reader, BrilezoServerController server) {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "":
                break;
            case "help":
                System.out.println(String.join("\n",
                        "clients                        已连接的设备",
                        "pays                           线上支付及其状态",
                        "paid <交易id>                  顾客已付款：通知设备支付成功",
                        "fail <交易id> [原因]           顾客未付款：通知设备支付失败",
                        "set <列表> <id> <字段> <值>    修改数据，如 set productList 1001 basePrice 30",
                        "sync <动作> <列表> <id,id…>    把数据推送给设备，如 sync 4003 productList 1001",
                        "order <eatIn|takeOut|selfTake> <桌台编号|-> <商品id>x<数量>[,…] [分钟]   推送一张线上订单(4001)，已开台的桌台为加菜；",
                        "                               外卖、自取在几分钟后送达或取餐（默认 30）",
                        "push <动作> <JSON>             推送任意同步消息（没有 recordId 时自动加上）",
                        "pending                        还未被设备确认的推送（设备下次上传时再发）",
                        "update <版本号> <版本名> <安装包名> [说明]   提供新版本给“检查更新”，说明中 \\n 换行",
                        "quit                           退出"));
                break;
            case "clients":
                for (BrilezoServerWorker worker : server.getAllClients())
                    System.out.printf("%s  %s  %s%n", worker.getBaseKey(), worker.getUniqueKey(), worker.getLevel() > 0 ? "已登录" : "未登录");
                break;
            case "pays":
                synchronized (reader.payments) {
                    for (JSONObject payment : reader.payments.values())
                        System.out.printf("交易 %s  订单 %s  %s  %s 元  %s%n", payment.get("tradeId"), payment.get("orderId"),
                                payment.get("payType"), payment.get("payAmount"), payment.getBooleanValue("paid") ? "已付" : "未付");
                }
                break;
            case "paid":
            case "fail":
                boolean paid = words[0].equals("paid");
                String message = paid ? "" : words.length > 2 ? words[2] : "顾客未完成支付";
                if (!reader.finishPayment(Long.parseLong(words[1]), paid, message))
                    CloudReader.log("没有交易 %s 的线上支付，或设备已断开", words[1]);
                break;
            case "set": {
                String[] parts = line.split("\\s+", 5);
                JSONObject row = shop.find(parts[1], Long.parseLong(parts[2]));
                if (row == null) {
                    CloudReader.log("%s 中没有 id %s", parts[1], parts[2]);
                } else {
                    row.put(parts[3], parts[4]);
                    row.put("updateTime", CloudReader.now());
                    CloudReader.log("已修改：%s", row);
                }
                break;
            }
            case "sync": {
                String[] parts = line.split("\\s+", 4);
                JSONArray rows = new JSONArray();
                for (String id : parts[3].split(",")) {
                    JSONObject row = shop.find(parts[2], Long.parseLong(id.trim()));
                    if (row != null)
                        rows.add(row);
                }
                JSONObject data = new JSONObject();
                data.put("syncList", rows);
                push(server, reader, Integer.parseInt(parts[1]), data);
                break;
            }
            case "order":
                push(server, reader, 4001, onlineOrder(shop, line.split("\\s+", 5)));
                break;
            case "push":
                push(server, reader, Integer.parseInt(words[1]), JSON.parseObject(words[2]));
                break;
            case "pending":
                synchronized (reader.pending) {
                    for (Map.Entry<Integer, BrilezoSocketData<JSONObject>> entry : reader.pending.entrySet())
                        System.out.printf("%s  动作 %s%n", entry.getKey(), entry.getValue().getAction());
                }
                break;
            case "update": {
                String[] parts = line.split("\\s+", 5);
                JSONObject update = shop.getObject("update");
                update.put("versionCode", Integer.parseInt(parts[1]));
                update.put("versionName", parts[2]);
                update.put("apkName", parts[3]);
                update.put("description", parts.length > 4 ? parts[4].replace("\\n", "\n") : "");
                CloudReader.log("已提供新版本：%s", update);
                break;
            }
            case "quit":
                return false;
            default:
                CloudReader.log("不认识的命令：%s（输入 help 查看命令）", words[0]);
        }
        return true;
    }

    /** sends a sync to every logged-in device, numbered so that the device's acknowledgement finds it */
    static void push(BrilezoServerController server, CloudReader reader, int action, JSONObject data) {
        BrilezoSocketData<JSONObject> sync = new BrilezoSocketData<JSONObject>().setAction(action).setData(data);
        synchronized (reader.pending) {
            if (!data.containsKey("recordId"))
                data.put("recordId", recordId++);
            reader.pending.put(data.getIntValue("recordId"), sync);
        }
        int sent = 0;
        for (BrilezoServerWorker worker : server.getAllClients()) {
            if (worker.getLevel() > 0 && worker.writeJsonDataSafe(sync))
                sent++;
        }
        CloudReader.log("推送动作 %s（recordId %s）给 %s 台设备", action, data.get("recordId"), sent);
    }

    /** an order a customer placed on the phone: order, its lines, and the table for dine-in */
    static JSONObject onlineOrder(CloudShop shop, String[] words) {
        String moduleKey = words[1];
        long orderId = shop.newId();
        JSONObject order = new JSONObject();
        order.put("id", orderId);
        order.put("moduleKey", moduleKey);
        order.put("orderFrom", 1);
        order.put("orderStatus", 1);
        order.put("deliverStatus", 1);
        order.put("payStatus", 1);
        order.put("outOfRange", 1);
        order.put("peopleCount", 1);
        // 单品折扣的计算基数取自下单时的门店设置（设备按订单上的这一项算折扣）
        order.put("productDiscountBase", shop.list("subbranchSetting").getJSONObject(0).getString("productDiscountBase"));
        order.put("createTime", CloudReader.now());
        order.put("updateTime", CloudReader.now());
        JSONObject sync = new JSONObject();
        if (!words[2].equals("-")) {
            List<JSONObject> tables = shop.rows("tableList", t -> words[2].equals(t.getString("tableCode")) || words[2].equals(t.getString("id")));
            if (tables.isEmpty())
                throw new IllegalArgumentException("没有桌台 " + words[2]);
            order.put("tableId", tables.get(0).getLongValue("id"));
            order.put("tableName", tables.get(0).getString("tableName"));
            order.put("subbranchFloorId", tables.get(0).getLongValue("floorId"));
            sync.put("table", tables.get(0));
            // 顾客在已开台的餐桌上扫码点菜：只推菜品，加到设备上传的该桌当前订单上
            if (moduleKey.equals("eatIn") && tables.get(0).getIntValue("status") > 1 && tables.get(0).getLongValue("orderId") != 0)
                orderId = tables.get(0).getLongValue("orderId");
        }
        if (!moduleKey.equals("eatIn")) {
            order.put("nickname", "线上顾客");
            order.put("telephone", "13800000000");
            order.put("address", moduleKey.equals("takeOut") ? "人民路 18 号 3 单元 201" : "");
            // 顾客选的送达/取餐时间
            long minutes = words.length > 4 ? Long.parseLong(words[4]) : 30;
            order.put("bookingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000)));
        }
        JSONArray details = new JSONArray();
        int count = 0;
        BigDecimal amount = BigDecimal.ZERO;
        for (String item : words[3].split(",")) {
            String[] idCount = item.trim().split("x");
            JSONObject product = shop.find("productList", Long.parseLong(idCount[0]));
            if (product == null)
                throw new IllegalArgumentException("没有商品 " + idCount[0]);
            int n = idCount.length > 1 ? Integer.parseInt(idCount[1]) : 1;
            BigDecimal price = CloudShop.amount(product, "basePrice");
            JSONObject detail = new JSONObject();
            detail.put("id", shop.newId());
            detail.put("orderId", orderId);
            detail.put("productId", product.getLongValue("id"));
            detail.put("categoryId", product.getLongValue("categoryId"));
            detail.put("productName", product.getString("name"));
            detail.put("productCode", product.getString("code"));
            detail.put("moduleKey", moduleKey);
            detail.put("count", n);
            detail.put("basePrice", price);
            detail.put("truePrice", price);
            detail.put("trueAmount", price.multiply(BigDecimal.valueOf(n)));
            detail.put("orderMethod", 2);
            // 按商品点的菜都参与整单折扣，同设备自己点的菜
            detail.put("isOrderDiscount", 1);
            detail.put("createTime", CloudReader.now());
            detail.put("updateTime", CloudReader.now());
            details.add(detail);
            count += n;
            amount = amount.add(price.multiply(BigDecimal.valueOf(n)));
        }
        order.put("productCount", count);
        order.put("productAmount", amount);
        if (!moduleKey.equals("eatIn")) {
            // 外卖、自取由顾客在线付款：订单带上它的交易和支付明细
            JSONObject trade = new JSONObject();
            trade.put("id", shop.newId());
            trade.put("moduleKey", moduleKey);
            trade.put("payTypeList", "wx");
            trade.put("payStatus", 3);
            trade.put("tradeStatus", 1);
            trade.put("productCount", count);
            for (String key : new String[] {"productRealAmount", "payableAmount", "incomeAmount", "paidAmount", "receiveAmount"})
                trade.put(key, amount);
            trade.put("createTime", CloudReader.now());
            trade.put("updateTime", CloudReader.now());
            order.put("tradeId", trade.get("id"));
            order.put("payStatus", 3);
            sync.put("orderTrade", trade);
            shop.upsert("orderTradeList", trade);
            JSONObject cash = CloudReader.tradeDetail(shop, trade, "wx", amount.toString());
            cash.put("cashType", 1);
            sync.put("orderCashDetail", List.of(cash));
        }
        if (orderId == order.getLongValue("id")) {
            sync.put("order", order);
            shop.upsert("orderList", order);
        }
        sync.put("orderDetail", details);
        for (int i = 0; i < details.size(); i++)
            shop.upsert("orderDetailList", details.getJSONObject(i));
        JSONObject data = new JSONObject();
        data.put("syncList", List.of(sync));
        return data;
    }
}
