/*
 * Writes JSON messages over the internet long connection through one static client worker that
 * every caller shares. login packs the app id, secret, launcher version, device id and app type
 * into a ServerLoginData, wraps it as action 3 and sends it. The worker field must be assigned
 * before login is called, or writeJsonData dereferences null. Both overrides only forward to the
 * superclass.
 */
package info.brilezo.cate.core.socket;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.ServerLoginData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;

/**
 * 互联长连接的客户端消息写入
 */
public class ClientMessageWriter4Internet extends BrilezoWriteJson<BrilezoClientWorker> {

    /**
     * Assigned from outside this class. It is static, so every instance and the static send path
     * use the same connection.
     */
    public static BrilezoClientWorker worker;

    public static final int ACTION_MESSAGE_LOGIN = 3; // 用户登录(互联)

    @Override
    public void doWithData(BrilezoClientWorker worker, byte[] data, BrilezoSocketConfig config) {
        super.doWithData(worker, data, config);
    }

    @Override
    public void doWithString(BrilezoClientWorker worker, String data, BrilezoSocketConfig config) {
        super.doWithString(worker, data, config);
    }

    /**
     * 用户登录
     *
     * @param username
     *            账号
     * @param password
     *            密码
     */
    public static void login(String username, String password) {
        // A null argument throws NullPointerException here. An empty username or password returns
        // quietly without sending anything or reporting an error.
        if (username.isEmpty() || password.isEmpty()) {
            return;
        }
        String deviceUuID = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
        ServerLoginData cateData = new ServerLoginData();
        // If the launcher config has no versionName entry, the version sent is "1.0.0".
        cateData
                .setAppId(username)
                .setAppSecret(password)
                .setVersionName(CateXmlConfig.getLauncher().getString("versionName", "1.0.0"))
                .setAppType("pc_server")
                .setDeviceUuid(deviceUuID)
                ;

        BrilezoSocketData<ServerLoginData> socketData = new BrilezoSocketData<>();
        socketData.setAction(ACTION_MESSAGE_LOGIN);
        socketData.setData(cateData);

        writeJsonData(socketData);
    }

    private static void writeJsonData(BrilezoSocketData<?> data) {
        worker.writeJsonData(data);
    }

}
