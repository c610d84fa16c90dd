/*
 * Checks a web service for a newer build of the program and drives the dialogs that follow. The
 * public checkUpdate reads the version code, subbranch id and service URL from the launcher config
 * and posts them as a query. The reply handler then does one of five things: retries, reports the
 * network as down, reports bad update data, reports the program as current, or opens the
 * new-version dialog through pre2download. Dialog calls are posted with Platform.runLater so they
 * run on the JavaFX application thread. The parsed reply stays in updateProgramData, and the
 * counter i lives on the single shared instance across calls.
 */
package info.brilezo.cate.update;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import info.brilezo.cate.controller.LauncherController;
import info.brilezo.cate.controller.dialog.FindNewVersionController;
import info.brilezo.cate.controller.dialog.UpdateLogController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoWebReadListener;
import info.brilezo.javafx.core.BrilezoController;

import java.io.File;
import java.util.HashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;

public class UpdateManager {
    public static final String SP_DOWNLOAD_VERSION = "downloadVersion";
    public static final String SP_DOWNLOAD_NAME = "downloadName";

    public static final String APP_TYPE_ANDROID_PAD = "android_pad";
    public static final String APP_TYPE_ANDROID_PHONE = "android_phone";

    public static final String FILE_VERSION = "file_version";
    public static final String FILE_NAME = "file_name";

    public static final int UPDATE_LEVEL_IMPORTANT = 1;
    public static final int UPDATE_LEVEL_NORMAL = 2;

    /**
     * Created eagerly when the class loads; getInstance returns this one object, so i and
     * updateProgramData are shared by every caller.
     */
    private static UpdateManager instance = new UpdateManager();

    /**
     * Last reply parsed from the service; null before the first reply and after a reply that fails
     * to parse.
     */
    private UpdateProgramData updateProgramData = null;

    /**
     * Counts requests submitted through the private checkUpdate, retries included; the retry test
     * in the reply handler compares against it.
     */
    private int i = 0;

    public void checkUpdate(String appType, boolean isManualUpdate) {
        // versionCode defaults to 1 and subbranchId to "0" when the launcher config lacks them;
        // both go into the request body.
        checkUpdate(appType, CateXmlConfig.getLauncher().getInt("versionCode", 1), CateXmlConfig.getLauncher().getString("subbranchId", "0"), isManualUpdate);
    }

    /**
     * Posts one update query and handles its reply. With i starting at 0, the first call plus two
     * retries on empty replies make three requests: i is 1, 2, then 3 after each submission. The
     * third empty reply fails the i < 3 test and shows the network message.
     */
    private void checkUpdate(String appType, int versionCode, String subbranchId, boolean isManualUpdate) {
        // The whole request is wrapped in a Runnable handed to the thread manager; the increment
        // at the end of this method runs right after the hand-off, not after the reply.
        BrilezoThreadManager.getInstance().executeSingle(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> postData = new HashMap<>();
                postData.put("appType", appType);
                postData.put("subbranchId", subbranchId);
                postData.put("versionCode", String.valueOf(versionCode));

                // The service URL comes from the launcher config key webSite, with an empty
                // default; the three fields are sent as post parameters.
                BrilezoHttpMain.getInstance().getWebContentByPost(CateXmlConfig.getLauncher().getString("webSite", ""), new BrilezoWebReadListener() {
                    @Override
                    public void readResult(String result) {
                        if (result.trim().isEmpty()) {
                            // Empty response: retry a few times before reporting the network as down
                            if(i < 3){
                                checkUpdate(appType, versionCode, subbranchId, isManualUpdate);
                            }else{
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isManualUpdate) {
                                            // A manual check ends here with a toast and leaves the
                                            // current screen as it is.
                                            CateDialogHelper.getInstance().showToastDialog("当前网络已经断开，请检查网络连接情况", 1);
                                        } else {
                                            // Automatic check only. OK continues to the launcher's
                                            // next step without the network, and CANCEL exits the
                                            // app; any other button result does nothing.
                                            CateDialogHelper.getInstance().showConfirmDialog("当前网络已经断开，请检查网络连接情况，继续使用会造成微信、支付宝订单暂时无法接单，是否继续使用收银系统？",
                                                    new Consumer<ButtonType>() {
                                                        @Override
                                                        public void accept(ButtonType buttonType) {
                                                            if (buttonType == ButtonType.OK) {
                                                                BrilezoController.getController(LauncherController.class).goNext();
                                                            } else if (buttonType == ButtonType.CANCEL) {
                                                                CateAppManager.getInstance().exit();
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                });
                            }
                        } else {
                            try {
                                // The trimmed body is mapped onto UpdateProgramData with fastjson;
                                // a JSONException leaves the field null so it falls into the error
                                // branch below.
                                updateProgramData = JSONObject.parseObject(result.trim(), UpdateProgramData.class);
                            } catch (JSONException e) {
                                updateProgramData = null;
                            }
                            if (updateProgramData == null) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        CateDialogHelper.getInstance().showToastDialog("错误的更新信息，请联系客服处理", 1);
                                    }
                                });
                            } else {
                                // An empty apk name means no newer build is offered.
                                if (updateProgramData.getApkName().isEmpty()) {
                                    Platform.runLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A manual check shows the update log stored in the
                                            // launcher config with the current version, or a toast
                                            // when no log is stored; an automatic check simply
                                            // moves the launcher on.
                                            if (isManualUpdate) {
                                                String updateLog = CateXmlConfig.getLauncher().getString("updateLog", "");
                                                String curVersion = CateXmlConfig.getLauncher().getString("versionCode", "");

                                                if (updateLog.isEmpty()) {
                                                    CateDialogHelper.getInstance().showToastDialog("当前已是最新版本", 1);
                                                } else {
                                                    CateDialogHelper.getInstance().loadDialogDataUrl(UpdateLogController.PANE_NAME).show();
                                                    BrilezoController.getController(UpdateLogController.class).showUpdateLog(updateLog, curVersion);
                                                }
                                            } else {
                                                BrilezoController.getController(LauncherController.class).goNext();
                                            }
                                        }
                                    });
                                } else {
                                    // A build to install was offered; the new-version dialog takes
                                    // over from here.
                                    pre2download(updateProgramData, isManualUpdate);
                                }
                            }
                        }
                    }

                    @Override
                    public void readListen(String s, String s1) {

                    }
                }, null, postData);
            }
        });
        // Runs on the calling thread, including for retries made from inside the reply handler.
        i++;
    }

    /**
     * Posts a dialog telling the user the package is downloaded and that a restart completes the
     * update.
     */
    public void installProgram(File file) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showInformationDialog("更新包已经下载完成，重启收银系统即可完成更新");
            }
        });
    }

    /**
     * Shows the new-version dialog with the parsed data and registers the handler for its two
     * choices. Choosing now starts an external launcher process and ends this JVM. Choosing later
     * continues the launcher flow on an automatic check and does nothing on a manual one.
     */
    private void pre2download(final UpdateProgramData updateProgramData, final boolean isManualUpdate) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().loadDialogDataUrl(FindNewVersionController.PANE_NAME).show();
                BrilezoController.getController(FindNewVersionController.class).showUpdateInfo(updateProgramData);
                BrilezoController.getController(FindNewVersionController.class).setUpdateConfirmListener(new FindNewVersionController.UpdateConfirmListener() {
                    @Override
                    public void downloadNow() {
                        // Start the launcher, which performs the update, then quit
                        Runtime runtime = Runtime.getRuntime();
                        try {
                            // exec returns once the child process is started and is not waited for
                            // before the exit below; the relative paths resolve against the
                            // working directory.
                            runtime.exec("runtime/bin/javaw -Dfile.encoding=utf-8 -jar launcher.mx");
                        } catch (Exception e) {
                            System.err.println(e.getMessage());
                        }

                        // Runs whether or not exec threw; a failed start is only printed to
                        // standard error.
                        System.exit(0);
                    }

                    @Override
                    public void downloadNextTime() {
                        if(!isManualUpdate){
                            BrilezoController.getController(LauncherController.class).goNext();
                        }
                    }
                });
            }
        });
    }

    /**
     * May return null; see the field.
     */
    public UpdateProgramData getUpdateProgramData() {
        return updateProgramData;
    }

    public static UpdateManager getInstance() {
        return instance;
    }
}
