package info.brilezo.cate.core.socket;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.RegisteredController_3;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionGetLastOrder;
import info.brilezo.cate.model.data.OrderData;
import info.brilezo.cate.model.data.ServerLoginData;
import info.brilezo.cate.model.socket4server.DownLoadDataCondition;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoStatusListenerThrowable;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Receives data from the internet server, applies it to the local tables
 * and completes the registration and login flow.
 */
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

    private boolean isNew = false;

    private CateAppManager applicationManager;

    private CateDatabaseManager cateTableManager ;

    private DownLoadDataCondition dlOrderAndTradCondition ;

    private float index = 0.0f;
    private float all = 50.0f;

    private BrilezoStatusListenerThrowable<BrilezoClientWorker> brokenListener;

    private Alert alert = null;


    /**
     * Handles one page of order history from the server. Every path ends by sending either the
     * next 6001 request or action 17, so the flow always reaches getLastOrderAndTradInfo.
     */
    @BrilezoReadLogic(6001)
    public void getOrderAndTradInfo(BrilezoClientWorker fastSocketWorker ,BrilezoSocketData<String> data){
        if(data.getData()!=null && JSONObject.parseObject(data.getData()).get("orderData")!=null){
            String transData  = JSONObject.parseObject(data.getData()).get("orderData").toString() ;
            Boolean isMore = (Boolean) JSONObject.parseObject(data.getData()).get("isMore") ;
            List<OrderData> orderDatas  = JSONArray.parseArray(transData,OrderData.class);
            if(!orderDatas.isEmpty() && orderDatas.get(0)!=null){
                OrderData orderData = orderDatas.get(0);
                if(orderData.getOrder()!=null){
                    cateTableManager.getOrderInfoTable().initDataList(orderData.getOrder());
                    // The alert is a JavaFX node and this handler runs on the socket thread, so
                    // the title is updated on the FX thread. It shows the total number of order
                    // rows stored so far.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.setTitle(String.format("正在拉取服务数据,已经拉取%s条数据",cateTableManager.getOrderInfoTable().getAllCount()));
                        }
                    });
                }
                if(orderData.getOrderDetail()!=null){
                    cateTableManager.getOrderDetailTable().initDataList(orderData.getOrderDetail());
                }
                if(orderData.getOrderTrade()!=null){
                    cateTableManager.getOrderTradeTable().initDataList(orderData.getOrderTrade());
                }
                if(orderData.getOrderCashDetail()!=null){
                    cateTableManager.getOrderTradeDetailTable().initDataList(orderData.getOrderCashDetail());
                }
                // Pages are requested one after another: the id of the last order in this page
                // becomes the cursor for the next 6001 request, so orders must arrive in id order
                // for the cursor to advance.
                if(isMore){
                    dlOrderAndTradCondition.setId(((OrderInfoData)orderData.getOrder().get(orderData.getOrder().size()-1)).getId());
                    fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(6001).setData(dlOrderAndTradCondition));
                }else{
                    fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(17));
                }
            }else{
                fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(17));
            }
        }else{
            fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(17));
        }
    }


    //此方法会结束注册界面,以及数据的初始化
    @BrilezoReadLogic(17)
    public void getLastOrderAndTradInfo(BrilezoClientWorker fastSocketWorker ,BrilezoSocketData<String> data){
        // This value reaches disk only when registerEnd calls saveConfig.
        CateXmlConfig.getUserConfig().setValue("get_data" , -1);
        if(data.getData()!=null){
            ActionGetLastOrder actionGetLastOrder = JSONObject.parseObject(data.getData() ,ActionGetLastOrder.class) ;
            if(actionGetLastOrder.getOrder()!=null){
                cateTableManager.getOrderInfoTable().initOrUpdate(actionGetLastOrder.getOrder());
            }
            if(actionGetLastOrder.getOrderDetailMethod()!=null){
                cateTableManager.getOrderDetailMethodTable().initOrUpdate(actionGetLastOrder.getOrderDetailMethod());
            }
            if(actionGetLastOrder.getOrderDetailProperty()!=null){
                cateTableManager.getOrderDetailPropertyTable().initOrUpdate(actionGetLastOrder.getOrderDetailProperty());
            }
            if(actionGetLastOrder.getOrderAddress()!=null){
                cateTableManager.getOrderAddressTable().initOrUpdate(actionGetLastOrder.getOrderAddress());
            }
            if(actionGetLastOrder.getOrderDetail()!=null){
                cateTableManager.getOrderDetailTable().initOrUpdate(actionGetLastOrder.getOrderDetail());
            }
            if(actionGetLastOrder.getOrderTrade()!=null){
                cateTableManager.getOrderTradeTable().initOrUpdate(actionGetLastOrder.getOrderTrade());
            }
            if(actionGetLastOrder.getOrderCashDetail()!=null){
                cateTableManager.getOrderTradeDetailTable().initOrUpdate(actionGetLastOrder.getOrderCashDetail());
            }
            // Registration finishes whether or not the server sent any latest order data.
            registerEnd(fastSocketWorker);
        }else{
            registerEnd(fastSocketWorker);
        }
    }


    /**
     * 注册完成以后 , 保存配置, 登录服务器并切换到登录界面
     */
    private void registerEnd(BrilezoClientWorker brilezoSocketWorker) {
        isNew = false;

        CateXmlConfig.getUserConfig().saveConfig();

        // This puts back the listener held in brokenListener once registration is over.
        brilezoSocketWorker.getController().setBrokenListener(brokenListener);

        String appId = CateXmlConfig.getUserConfig().getString("app_id", "");

        String appSecret = CateXmlConfig.getUserConfig().getString("app_secret", "");

        // Login (action 3) is sent only when both app_id and app_secret are stored. Otherwise,
        // only the screen switch below happens.
        if (!appId.isEmpty() && !appSecret.isEmpty()) {
            String deviceUuid = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData().setAction(3).setData(
                    new ServerLoginData().setAppId(appId).setAppSecret(appSecret).setAppType("pc_server").setDeviceUuid(deviceUuid).setVersionName(CateXmlConfig.getLauncher().getString("versionName", ""))
            ));
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Progress is the ratio index/all. For example, 25 of 50 gives 0.5.
                BrilezoController.getController(RegisteredController_3.class).getRegisterProgressbar().setProgress(index/all);

                // Setting a result on a JavaFX dialog closes it.
                alert.setResult(ButtonType.CLOSE);

                BrilezoController.getController(RegisteredController_3.class).setProgressbarVisible(false);

                applicationManager.initRootPaneByFxmlName(LoginController.PANE_NAME);
                // The second panel is reloaded only when a "dual_panel_state" scene manager is
                // registered.
                if (applicationManager.getStateManager().findSceneManager("dual_panel_state") != null) {
                    applicationManager.getStateManager().findSceneManager("dual_panel_state").getCurrentRootManager()
                            .initRootPaneByFxmlName("dual_panel/dual_main_pane");
                }

            }
        });
    }
}
