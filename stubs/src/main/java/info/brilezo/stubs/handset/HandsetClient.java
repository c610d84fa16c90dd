package info.brilezo.stubs.handset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a waiter's handset (the phone app can't be had here): a console client that
 * connects to the program's handset port with the project's own socket classes, logs in as a
 * waiter (action 3, password hashed the way the staff passwords are stored), then sends each
 * line typed to it as "action [JSON data]" and prints every reply and push.
 *
 * Usage: HandsetClient account password [host, default 127.0.0.1] [port, default 23688]
 */
public class HandsetClient {

    public static class Printer extends BrilezoReadInject<BrilezoClientWorker> {
        @Override
        protected void doWithJson(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
            System.out.printf("<< %s %s%n", socketData.getAction(), socketData.getData());
        }

        @Override
        protected void doWithActionException(BrilezoClientWorker worker, BrilezoSocketData<String> socketData, Exception e) {
        }

        @Override
        protected void doWithJsonException(BrilezoClientWorker worker, String jsonMessage) {
            System.out.println("<< (不是 JSON) " + jsonMessage);
        }

        @Override
        protected void doWithCoreException(BrilezoClientWorker worker, BrilezoSocketData<String> socketData, Exception e) {
        }
    }

    public static void main(String[] args) throws Exception {
        String account = args[0];
        // LoginController 的密码摘要方式
        String password = BrilezoUtilsMD5.getMD5Code(args[1] + "#&%@##%%^^&@$#%@$#^%&");
        BrilezoSocketConfig config = new BrilezoSocketConfig().setHost(args.length > 2 ? args[2] : "127.0.0.1")
                .setPort(args.length > 3 ? Integer.parseInt(args[3]) : 23688);
        BrilezoSocketMain.initialize();
        BrilezoClientController client = BrilezoSocketMain.getInstance().startClient("handset", config, new Printer(),
                new BrilezoWriteJson<>(), (e, worker) -> {
                    System.out.println("已连接，以 " + account + " 登录");
                    JSONObject login = new JSONObject();
                    login.put("username", account);
                    login.put("password", password);
                    worker.writeJsonData(new BrilezoSocketData<JSONObject>().setAction(3).setData(login));
                });
        client.setBrokenListener((e, worker) -> System.out.println("连接断开：" + e.getMessage() + "，稍后重连"));
        System.out.println("输入 <动作> [JSON]，如 2002 或 2003 {\"lastId\":0}；quit 退出");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty())
                continue;
            String[] words = line.trim().split("\\s+", 2);
            BrilezoClientWorker worker = client.getWorker();
            if (worker == null) {
                System.out.println("还没有连上收银程序");
                continue;
            }
            try {
                worker.writeJsonData(new BrilezoSocketData<Object>().setAction(Integer.parseInt(words[0]))
                        .setData(words.length > 1 ? JSON.parse(words[1]) : null));
            } catch (RuntimeException e) {
                System.out.println("输入有误：" + e.getMessage());
            }
        }
        client.stop();
    }
}
