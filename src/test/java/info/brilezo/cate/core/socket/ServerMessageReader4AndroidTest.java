package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionMessageLogin;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.FxTestSupport;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.server.BrilezoServerController;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A waiter's handset logging in to the program's handset server (ServerMessageReader4Android and
 * ServerMessageWriter4Android on a Derby database in a temporary folder) and asking for data.
 */
class ServerMessageReader4AndroidTest {

    @TempDir
    static Path dir;

    private static BrilezoServerController server;
    private static BrilezoClientController handset;
    private static final BlockingQueue<BrilezoSocketData<String>> replies = new LinkedBlockingQueue<>();

    public static class Replies extends BrilezoReadInject<BrilezoClientWorker> {
        @Override
        protected void doWithJson(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
            replies.add(socketData);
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

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startToolkit();
        System.setProperty("brilezo.db.path", dir.resolve("db").toString());
        CateDatabaseManager db = new CateDatabaseManager(CateAppManager.DATABASE_VERSION);
        Field field = CateAppManager.class.getDeclaredField("cateTableManager");
        field.setAccessible(true);
        field.set(CateAppManager.getInstance(), db);
        db.createTables();
        db.initialize();
        StaffAccountData waiter = new StaffAccountData();
        waiter.setAccount("fuwu01");
        waiter.setRealName("张服务");
        waiter.setPwd(BrilezoUtilsMD5.getMD5Code("222222#&%@##%%^^&@$#%@$#^%&"));
        db.getStaffAccountTable().addData(waiter);
        SubbranchFloorData floor = new SubbranchFloorData();
        floor.setFloorName("大厅");
        db.getSubbranchFloorTable().addData(floor);

        BrilezoSocketMain.initialize();
        server = BrilezoSocketMain.getInstance().startServer("cate", new BrilezoSocketConfig().setPort(0),
                new ServerMessageReader4Android(), new ServerMessageWriter4Android());
        BlockingQueue<BrilezoClientWorker> connected = new LinkedBlockingQueue<>();
        handset = BrilezoSocketMain.getInstance().startClient("handset-test",
                new BrilezoSocketConfig().setHost("127.0.0.1").setPort(server.getPort()), new Replies(),
                new BrilezoWriteJson<>(), (e, worker) -> connected.add(worker));
        assertNotNull(connected.poll(10, TimeUnit.SECONDS));
    }

    @AfterAll
    static void stop() {
        handset.stop();
        server.stop();
    }

    @Test
    void waiterLogsInWithHashedPasswordThenGetsFloors() throws Exception {
        BrilezoClientWorker worker = handset.getWorker();
        // floors need a logged-in handset: nothing comes back before the login
        worker.writeJsonData(new BrilezoSocketData<String>().setAction(2002));
        worker.writeJsonData(new BrilezoSocketData<ActionMessageLogin>().setAction(3)
                .setData(new ActionMessageLogin().setUsername("fuwu01").setPassword("222222")));
        ActionMessageLogin refused = login(replies.poll(10, TimeUnit.SECONDS));
        assertFalse(refused.isLogined());
        assertEquals("登陆失败！输入密码错误！", refused.getMessage());

        worker.writeJsonData(new BrilezoSocketData<ActionMessageLogin>().setAction(3).setData(new ActionMessageLogin()
                .setUsername("fuwu01").setPassword(BrilezoUtilsMD5.getMD5Code("222222#&%@##%%^^&@$#%@$#^%&"))));
        assertTrue(login(replies.poll(10, TimeUnit.SECONDS)).isLogined());
        assertNotNull(server.findWorkerByUniqueKey("fuwu01"));

        worker.writeJsonData(new BrilezoSocketData<String>().setAction(2002));
        BrilezoSocketData<String> floors = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(2002, floors.getAction());
        assertEquals("大厅", JSONArray.parseArray(floors.getData()).getJSONObject(0).getString("floorName"));
        assertNull(replies.poll(200, TimeUnit.MILLISECONDS));
    }

    private static ActionMessageLogin login(BrilezoSocketData<String> reply) {
        assertEquals(3, reply.getAction());
        return JSON.parseObject(reply.getData(), ActionMessageLogin.class);
    }
}
