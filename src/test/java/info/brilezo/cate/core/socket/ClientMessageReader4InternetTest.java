package info.brilezo.cate.core.socket;

import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.RegisteredController_3;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.FxTestSupport;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;
import info.brilezo.stubs.cloud.CloudReader;
import info.brilezo.stubs.cloud.CloudShop;
import com.alibaba.fastjson.JSONObject;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program's cloud client (ClientMessageReader4Internet on a Derby database in a temporary
 * folder) against the cloud stand-in started in the test: registration and the download chain,
 * uploads, and a pushed change.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientMessageReader4InternetTest {

    @TempDir
    static Path dir;

    private static CateDatabaseManager db;
    private static CloudShop shop;
    private static BrilezoServerController cloud;
    private static BrilezoClientController client;

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startToolkit();
        BrilezoThreadManager.getInstance().createNewCachedPool();
        BrilezoThreadManager.getInstance().createNewSinglePool();
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToClient");
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToServer");
        System.setProperty("brilezo.db.path", dir.resolve("db").toString());
        db = new CateDatabaseManager(CateAppManager.DATABASE_VERSION);
        Field field = CateAppManager.class.getDeclaredField("cateTableManager");
        field.setAccessible(true);
        field.set(CateAppManager.getInstance(), db);
        db.createTables();
        db.initialize();

        BrilezoSocketMain.initialize();
        shop = new CloudShop(Paths.get("stubs/cloud/shop.json"));
        cloud = BrilezoSocketMain.getInstance().startServer("cloud-test", new BrilezoSocketConfig().setPort(0),
                new CloudReader(shop), new BrilezoWriteJson<>());
        client = BrilezoSocketMain.getInstance().startClient("cate",
                new BrilezoSocketConfig().setHost("127.0.0.1").setPort(cloud.getPort()).setReconnectDelay(200),
                new ClientMessageReader4Internet(), new ClientMessageWriter4Internet(), null);
        waitFor(() -> client.getWorker() != null);
    }

    @AfterAll
    static void stop() {
        client.stop();
        cloud.stop();
    }

    @Test
    @Order(1)
    void registrationWithTheInstallCodeDownloadsTheShopAndOtherCodesAreRefused() throws Exception {
        CateXmlConfig.getUserConfig().setValue("app_id", "old").setValue("get_data", 0);
        RegisteredController_3 screen = FxTestSupport.onFxThread(() -> {
            CateAppManager.getInstance().getStateManager().addMainStage(new Stage()).initMainScene()
                    .initRootPaneByFxmlName(RegisteredController_3.PANE_NAME);
            return BrilezoController.getController(RegisteredController_3.class);
        });
        TextField code = (TextField) screen.getRegisterProgressbar().getScene().lookup("#codeTextField");
        FxTestSupport.onFxThread(() -> {
            code.setText("WRONG-CODE");
            screen.onConfirm();
        });
        waitFor(() -> CateXmlConfig.getUserConfig().getString("app_id", "").isEmpty());
        assertEquals(0, db.getProductTable().getAllDataListNotDelete().size());

        FxTestSupport.onFxThread(() -> {
            code.setText(shop.getString("installCode"));
            screen.onConfirm();
        });
        waitFor(() -> CateAppManager.getInstance().getRootController() instanceof LoginController);

        assertEquals(shop.getString("appId"), CateXmlConfig.getUserConfig().getString("app_id", ""));
        assertEquals(-1, CateXmlConfig.getUserConfig().getInt("get_data", 0));
        assertEquals("好味小馆（人民路店）", db.getSubbranchTable().getFirstData().getBusinessName());
        assertEquals(9, db.getSubbranchTableTable().getAllDataListNotDelete().size());
        assertEquals(10, db.getProductTable().getAllDataListNotDelete().size());
        assertEquals(7, db.getPayModelTable().getAllDataListNotDelete().size());
        // staff passwords arrive hashed the way LoginController checks them
        assertEquals(BrilezoUtilsMD5.getMD5Code("111111#&%@##%%^^&@$#%@$#^%&"), db.getStaffAccountTable().findPasswordByAccount("shouyin"));
    }

    @Test
    @Order(2)
    void aLocalChangeIsUploadedAndAcknowledged() {
        OrderInfoData order = new OrderInfoData();
        order.setModuleKey("eatIn");
        db.getOrderInfoTable().addData(order);

        waitFor(() -> db.getOrderInfoTable().findDataById(order.getId()).getIsUpload() == 1);
        assertEquals("eatIn", shop.find("orderList", order.getId()).getString("moduleKey"));
    }

    @Test
    @Order(3)
    void aPushedProductChangeUpdatesTheLocalProduct() {
        // pushes (40xx) are taken only while a shift is open
        WorkRecordData workRecord = new WorkRecordData();
        workRecord.setHandoverStatus(1);
        db.getWorkRecordTable().addData(workRecord);
        CateSerializableManager.getInstance().setWorkRecordData(workRecord);
        JSONObject product = shop.find("productList", 1001);
        product.put("realPrice", new BigDecimal("30"));
        JSONObject sync = new JSONObject();
        sync.put("recordId", 1);
        sync.put("syncList", List.of(product));
        for (BrilezoServerWorker device : cloud.getAllClients())
            device.writeJsonData(new BrilezoSocketData<JSONObject>().setAction(4003).setData(sync));

        waitFor(() -> {
            ProductData stored = db.getProductTable().findDataById(1001);
            return stored != null && stored.getRealPrice().compareTo(new BigDecimal("30")) == 0;
        });
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
