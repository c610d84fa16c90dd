/*
 * Handles login requests arriving on the socket server. Each static handler parses the JSON
 * payload into ActionMessageLogin and decides whether the connection may take the requested
 * account. If it may, the handler marks the connecting worker with the account as its unique key
 * and level 1, then writes a reply back on the same worker. The constructor stores the database
 * and serializable managers in static fields that login, loginByCard and forceLogin read, so an
 * instance must be built before those handlers run. Workers with a level above 0 are the ones the
 * duplicate-login scans in login and forceLogin treat as holding an account.
 */
package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionMessageLogin;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.server.BrilezoServerWorker;

public class ServerMessageWriter4Android extends BrilezoWriteJson<BrilezoServerWorker> {

    public static final int ACTION_MESSAGE_LOGIN        = 0x0003;// 3
    public static CateDatabaseManager cateDB;                    // 数据库连接器
    /**
     * 单例对象
     */
    private static CateSerializableManager cateSM;

    /**
     * Overwrites the shared static fields each time an instance is created, so the static handlers
     * use whichever managers the latest construction stored.
     */
    public ServerMessageWriter4Android() {
        cateDB = CateAppManager.getInstance().getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
    }

    @Override
    public void doWithString(BrilezoServerWorker worker, String data, BrilezoSocketConfig config) {
        super.doWithString(worker, data, config);
    }

    private static void writeJsonData(BrilezoServerWorker worker, BrilezoSocketData<?> data) {
        worker.writeJsonData(data);
    }

    /**
     * 厨房登录
     */
    public static void loginKitchen(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Only the username is used: there is no account lookup, and the reply echoes the incoming
        // socketData unchanged instead of a result with logined and message set.
        ActionMessageLogin kitchenLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);

        worker.setUniqueKey(kitchenLogin.getUsername());
        worker.setLevel(1);
        writeJsonData(worker, socketData);
    }

    /**
     * 电视登录，与厨房登录相同
     */
    public static void loginTv(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Shares the kitchen behaviour, so a TV connection also ends at level 1 keyed by the
        // username it sent.
        loginKitchen(worker, socketData);
    }

    /**
     * 登录
     */
    public static synchronized void login(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {

        // static synchronized locks on the class, so login, loginByCard and forceLogin never run
        // at the same time, and two clients cannot both pass the duplicate scan for one account.
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);

        StaffAccountData staffAccountData = cateDB.getStaffAccountTable()
                .findStaffAccountByAccount(actionMessageLogin.getUsername());

        if (staffAccountData != null) {
            if (staffAccountData.getPwd().equals(actionMessageLogin.getPassword())) {
                // An account equal to the current staff account held by CateSerializableManager is
                // always refused, forceLogin included; any other account goes on to the client
                // scan.
                if (cateSM.getCurStaffAccountData() == null
                        || !cateSM.getCurStaffAccountData().getAccount().equals(actionMessageLogin.getUsername())) {
                    // Any running worker at level above 0 already keyed with this username blocks
                    // the login; the reply is written here and the method returns, skipping the
                    // common reply at the end. Example: a device logged in as "waiter1" makes a
                    // second device's "waiter1" login fail until the first stops running or drops
                    // to level 0.
                    for (BrilezoServerWorker clientWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                        if (clientWorker.getLevel() > 0 && clientWorker.isRunning()
                                && clientWorker.getUniqueKey().equals(actionMessageLogin.getUsername())) {
                            actionMessageLogin.setLogined(false);
                            actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
                            worker.writeJsonData( BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData<ActionMessageLogin>().setData(actionMessageLogin)) );
                            return;
                        }
                    }

                    actionMessageLogin.setLogined(true);
                    actionMessageLogin.setMessage("登陆成功！");
                    // The key and level set here are what later duplicate scans match against.
                    worker.setUniqueKey(actionMessageLogin.getUsername());
                    worker.setLevel(1);
                } else {
                    actionMessageLogin.setLogined(false);
                    actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
                }
            } else {
                actionMessageLogin.setLogined(false);
                actionMessageLogin.setMessage("登陆失败！输入密码错误！");
            }
        } else {
            actionMessageLogin.setLogined(false);
            actionMessageLogin.setMessage("登陆失败！没有该用户");
        }
        // Every path except the early return ends in this single reply, built from the request and
        // a new payload carrying logined and message.
        worker.writeJsonData( BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData<ActionMessageLogin>().setData(actionMessageLogin)) );
    }

    /**
     * 刷卡登录
     */
    public static synchronized void loginByCard(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {

        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);

        // The username in the reply is replaced with the matched account, so the worker is keyed
        // by the stored account name rather than anything the client sent; there is no password or
        // duplicate-session check on this path.
        StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByCard(actionMessageLogin.getCard());

        if (staffAccountData != null) {
            actionMessageLogin.setLogined(true);
            actionMessageLogin.setMessage("登陆成功！");
            actionMessageLogin.setUsername(staffAccountData.getAccount());
            worker.setUniqueKey(actionMessageLogin.getUsername());
            worker.setLevel(1);
        } else {
            actionMessageLogin.setLogined(false);
            actionMessageLogin.setMessage("登陆失败！没有该用户");
        }

        worker.writeJsonData( BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData<ActionMessageLogin>().setData(actionMessageLogin)) );
    }

    /**
     * Runs the same checks as login, but it does not refuse when another running worker holds the
     * account. It sends each such worker a forced-offline notice, demotes it, and then grants the
     * login to this worker.
     */
    public static synchronized void forceLogin(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {

        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(), ActionMessageLogin.class);

        StaffAccountData staffAccountData = cateDB.getStaffAccountTable()
                .findStaffAccountByAccount(actionMessageLogin.getUsername());

        if (staffAccountData != null) {
            if (staffAccountData.getPwd().equals(actionMessageLogin.getPassword())) {
                if (cateSM.getCurStaffAccountData() == null
                        || !cateSM.getCurStaffAccountData().getAccount().equals(actionMessageLogin.getUsername())) {
                    for (BrilezoServerWorker clientWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                        if (clientWorker.getLevel() > 0 && clientWorker.isRunning()
                                && clientWorker.getUniqueKey().equals(actionMessageLogin.getUsername())) {
                            // Each displaced worker gets a fresh ActionMessageLogin with logined
                            // false, sent with action 0x0004 because there is no request of its
                            // own to answer.
                            ActionMessageLogin aml = new ActionMessageLogin();
                            aml.setUsername(actionMessageLogin.getUsername());
                            aml.setLogined(false);
                            aml.setMessage("您的账号在其他地方登录，您已经被强制下线！");
                            clientWorker.writeJsonData(new BrilezoSocketData<ActionMessageLogin>().setData(aml).setAction(0x0004));
                            // Level 0 and the base key take the worker out of future duplicate
                            // scans. The requesting worker is also in getAllClients, so if it
                            // already held this account it gets the notice first and is then
                            // promoted again below.
                            clientWorker.setLevel(0);
                            clientWorker.setUniqueKey(clientWorker.getBaseKey());
                        }
                    }

                    actionMessageLogin.setLogined(true);
                    actionMessageLogin.setMessage("登陆成功！");
                    worker.setUniqueKey(actionMessageLogin.getUsername());
                    worker.setLevel(1);
                } else {
                    actionMessageLogin.setLogined(false);
                    actionMessageLogin.setMessage("登陆失败！当前账号已经登录收银系统，不能强制下线！");
                }
            } else {
                actionMessageLogin.setLogined(false);
                actionMessageLogin.setMessage("登陆失败！输入密码错误！");
            }
        } else {
            actionMessageLogin.setLogined(false);
            actionMessageLogin.setMessage("登陆失败！没有该用户");
        }
        worker.writeJsonData( BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData<ActionMessageLogin>().setData(actionMessageLogin)) );
    }

}
