package info.brilezo.stubs.cloud;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (cloud server): the cloud's HTTP addresses from ApplicationConfig, under the base
 * address http://&lt;server_ip&gt;:&lt;http port&gt;. Each answers from the shop's data; uploads are kept.
 */
public class CloudHttp {

    /** uploaded files (database, print cache, cloud print jobs) by path, kept while running */
    public static final Map<String, byte[]> received = new HashMap<>();

    public static HttpServer start(CloudShop shop, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        String token = UUID.randomUUID().toString().replace("-", "");
        // 版本检查：数据里的版本比设备新时回答新版本，否则 apkName 为空
        http.createContext("/Front/App/update", exchange -> {
            Map<String, String> form = form(exchange);
            JSONObject update = shop.getObject("update");
            JSONObject reply = new JSONObject();
            int versionCode = Integer.parseInt(form.getOrDefault("versionCode", "0"));
            boolean newer = update != null && update.getIntValue("versionCode") > versionCode;
            reply.put("apkName", newer ? update.getString("apkName") : "");
            reply.put("versionName", newer ? update.getString("versionName") : "");
            reply.put("versionCode", newer ? update.getIntValue("versionCode") : versionCode);
            reply.put("description", newer ? update.getString("description") : "");
            reply.put("updateLevel", newer ? update.getIntValue("updateLevel") : 0);
            reply.put("downloadUrl", newer ? update.getString("downloadUrl") : "");
            answer(exchange, reply);
        });
        http.createContext("/Server/Base/getAccessToken", exchange -> {
            JSONObject reply = ok();
            reply.put("accessToken", token);
            answer(exchange, reply);
        });
        http.createContext("/Server/ElemeApi/confirmOrder", exchange -> answer(exchange, logged("饿了么接单", form(exchange))));
        http.createContext("/Server/ElemeApi/cancelOrder", exchange -> answer(exchange, logged("饿了么取消订单", form(exchange))));
        http.createContext("/Server/MtApi/getUrl", exchange -> {
            JSONObject reply = ok();
            reply.put("url", new java.io.File("data/html/takeout.html").toURI().toString());
            answer(exchange, reply);
        });
        http.createContext("/Server/MtApi/heartbeat", exchange -> answer(exchange, ok()));
        for (String path : new String[]{"/Front/App/uploadPadDb", "/Front/App/uploadPrint", "/Rest/Print/printBill"}) {
            http.createContext(path, exchange -> {
                byte[] body = exchange.getRequestBody().readAllBytes();
                synchronized (received) {
                    received.put(path, body);
                }
                CloudReader.log("HTTP %s 收到 %s 字节", path, body.length);
                answer(exchange, ok());
            });
        }
        http.start();
        return http;
    }

    private static JSONObject ok() {
        JSONObject reply = new JSONObject();
        reply.put("errCode", 0);
        reply.put("errMsg", "ok");
        return reply;
    }

    private static JSONObject logged(String what, Map<String, String> form) {
        CloudReader.log("HTTP %s：%s", what, form);
        return ok();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getRawQuery() != null)
            body = exchange.getRequestURI().getRawQuery() + "&" + body;
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
