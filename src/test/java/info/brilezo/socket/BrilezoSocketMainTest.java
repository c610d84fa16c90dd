/*
 * Runs a real server and client over loopback through BrilezoSocketMain. ServerReader handles
 * actions on the server side, and ClientReader queues every message the client receives. The test
 * drives a refused action, a login, a level-checked action and a reconnect after the server drops
 * the connection. Callbacks arrive on socket threads, so results pass through blocking queues
 * polled with a 5-second limit. A null from poll means nothing arrived in time.
 */
package info.brilezo.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class BrilezoSocketMainTest {

    /** 服务端：3 登录（账号写入 uniqueKey），20 需登录，回一条同编号的消息 */
    public static class ServerReader extends BrilezoReadInject<BrilezoServerWorker> {
        @BrilezoReadLogic(3)
        public void login(BrilezoServerWorker worker, BrilezoSocketData<String> data) {
            // The login name becomes the worker's uniqueKey, which findWorkerByUniqueKey later
            // uses to find this connection. Level 1 unlocks action 20.
            worker.setUniqueKey(data.getData());
            worker.setLevel(1);
            // getNewInstance builds the reply from the request, so the reply keeps action 3 and
            // the request's uuid, as the test checks.
            worker.writeJsonData(BrilezoSocketData.getNewInstance(data, new BrilezoSocketData<String>().setData("ok")));
        }

        @BrilezoReadLogic(value = 20, level = 1)
        public void order(BrilezoServerWorker worker, BrilezoSocketData<String> data) {
            Map<String, Object> reply = new HashMap<>();
            reply.put("table", "A1");
            reply.put("echo", data.getData());
            // echo holds the request's data, which is itself JSON text of the client's order map.
            // The client therefore parses the reply twice.
            worker.writeJsonData(BrilezoSocketData.getNewInstance(data, Map.class).setData(reply));
        }

        @Override
        protected void doWithActionException(BrilezoServerWorker worker, BrilezoSocketData<String> socketData, Exception e) {
            // Handles action failures, here action 20 refused before login. The reply carries the
            // negated action, e.g. -20, and the data "denied".
            worker.writeJsonData(new BrilezoSocketData<String>().setAction(-socketData.getAction()).setData("denied"));
        }

        @Override
        protected void doWithJsonException(BrilezoServerWorker worker, String jsonMessage) {
        }

        @Override
        protected void doWithCoreException(BrilezoServerWorker worker, BrilezoSocketData<String> socketData, Exception e) {
        }
    }

    public static class ClientReader extends BrilezoReadInject<BrilezoClientWorker> {
        final BlockingQueue<BrilezoSocketData<String>> received = new LinkedBlockingQueue<>();

        @Override
        protected void doWithJson(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
            // Every received message is queued here, whatever its action. This reader declares no
            // @BrilezoReadLogic methods.
            received.add(socketData);
        }

        @Override
        protected void doWithActionException(BrilezoClientWorker worker, BrilezoSocketData<String> socketData, Exception e) {
        }

        @Override
        protected void doWithJsonException(BrilezoClientWorker worker, String jsonMessage) {
        }

        @Override
        protected void doWithCoreException(BrilezoClientWorker worker, BrilezoSocketData<String> socketData, Exception e) {
        }
    }

    @Test
    void clientAndServerWorkersExchangeMessagesAndReconnect() throws Exception {
        BrilezoSocketMain.initialize();
        // Port 0 lets the system pick a free port. getPort then reports that port to the client.
        BrilezoServerController server = BrilezoSocketMain.getInstance().startServer("test",
                new BrilezoSocketConfig().setPort(0), new ServerReader(), new BrilezoWriteJson<>());
        ClientReader reader = new ClientReader();
        BlockingQueue<BrilezoClientWorker> connects = new LinkedBlockingQueue<>();
        BlockingQueue<Throwable> breaks = new LinkedBlockingQueue<>();
        // The last argument is the connect listener. It fires on the first connection and again
        // after each reconnect, which comes 100 ms after a break here.
        BrilezoClientController client = BrilezoSocketMain.getInstance().startClient("test",
                new BrilezoSocketConfig().setHost("127.0.0.1").setPort(server.getPort()).setReconnectDelay(100),
                reader, new BrilezoWriteJson<>(), (e, worker) -> connects.add(worker));
        client.setBrokenListener((e, worker) -> breaks.add(e));
        try {
            // The server and the client are both registered as "test" and are looked up
            // separately.
            assertSame(server, BrilezoSocketMain.getInstance().getServer("test"));
            BrilezoClientWorker worker = connects.poll(5, TimeUnit.SECONDS);
            assertSame(worker, BrilezoSocketMain.getInstance().getClient("test").getWorker());

            // 未登录时 level 1 的动作被拒绝
            worker.writeJsonData(new BrilezoSocketData<String>().setAction(20).setData("x"));
            // The level check fails before login, so the answer comes from doWithActionException.
            assertEquals(-20, reader.received.poll(5, TimeUnit.SECONDS).getAction());

            BrilezoSocketData<String> login = new BrilezoSocketData<String>().setAction(3).setData("waiter01");
            worker.writeJsonData(login);
            BrilezoSocketData<String> reply = reader.received.poll(5, TimeUnit.SECONDS);
            assertEquals(3, reply.getAction());
            assertEquals(login.getUuid(), reply.getUuid());
            assertEquals("ok", reply.getData());
            BrilezoServerWorker serverWorker = server.findWorkerByUniqueKey("waiter01");
            assertNotNull(serverWorker);
            // Exactly one connection is registered on the server.
            assertEquals(1, server.getAllClients().length);

            Map<String, Object> order = new HashMap<>();
            order.put("dish", "宫保鸡丁");
            // After login, level 1 passes the gate for action 20. writeJsonDataSafe sends the map
            // as its JSON.
            worker.writeJsonDataSafe(new BrilezoSocketData<Map<String, Object>>().setAction(20).setData(order));
            // The reply's data arrives as a JSON string and is parsed here. echo is parsed once
            // more below.
            JSONObject orderReply = JSON.parseObject(reader.received.poll(5, TimeUnit.SECONDS).getData());
            assertEquals("A1", orderReply.getString("table"));
            assertEquals("宫保鸡丁", JSON.parseObject(orderReply.getString("echo")).getString("dish"));

            // 服务端断开后客户端报告断开并重连
            serverWorker.close();
            assertNotNull(breaks.poll(5, TimeUnit.SECONDS));
            BrilezoClientWorker again = connects.poll(5, TimeUnit.SECONDS);
            assertNotNull(again);
            // The old client worker has stopped, and the server no longer finds the closed worker
            // by its uniqueKey.
            assertEquals(false, worker.isRunning());
            assertNull(server.findWorkerByUniqueKey("waiter01"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving threads running or the
            // port open.
            client.stop();
            server.stop();
        }
    }
}
