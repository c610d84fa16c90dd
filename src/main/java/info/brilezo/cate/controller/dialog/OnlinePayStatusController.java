/*
 * Runs a JavaFX dialog that shows an online payment's progress and decides what the cashier's
 * buttons do next. showPayInfo stores the payment and looks up its pending checkout by trade id. A
 * caller then sets the view with initPaying, intPaySuccess, intPayFailure or intUnionPayFailure.
 * Two java.util.Timer counters tick once a second on timer threads and pass label changes to the
 * FX thread through Platform.runLater. The button handlers blueButtonAction, rePay and onCancel
 * read isPaySuccess, curPayData and curCheckoutData to choose between returning to the main pane,
 * querying pay records, retrying payment or restoring the previous pay model.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionQueryPayRecord;
import info.brilezo.cate.model.data.OnlinePayData;
import info.brilezo.cate.model.data.OnlinePayResultData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class OnlinePayStatusController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/online_pay_status";

    private BrilezoDialog brilezoDialog;
    @FXML
    private Label dialogTitle;
    @FXML
    private Label dialogBottom;
    @FXML
    private ImageView imgPayType;
    @FXML
    private Button btnBlue;
    @FXML
    private Button btnRePay;

    @FXML
    private Button btnCancel;

    @FXML
    private Button btnImgCounter;
    /**
     * countTimer drives the paying countdown and count holds the seconds left. count is
     * decremented on the timer thread and read later inside Platform.runLater, so the label shows
     * the value current when that runnable runs.
     */
    private Timer countTimer;
    private int count = 60;
    /**
     * Selects the branch in blueButtonAction: confirm and leave when true, query the payment when
     * false.
     */
    boolean isPaySuccess = false;

    /**
     * Only showPayInfo sets curPayData. intUnionPayFailure, rePay and blueButtonAction dereference
     * it, so showPayInfo has to be called first.
     */
    private OnlinePayData curPayData;
    /**
     * Comes from the checkout map in showPayInfo or from the failure methods. When it is null,
     * rePay takes its member-listener branch.
     */
    private VoidCheckoutData curCheckoutData;
    private OnlinePayResultData curPayResultData;

    /**
     * Seconds left before a successful payment is confirmed automatically. closeCountTimer ticks
     * it down.
     */
    private int closeCount = 3;
    private Timer closeCountTimer;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.brilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * Switches to the paying state with a countdown of ct seconds. The timer's first run has zero
     * delay, so for ct = 60 the label shows 60秒, changes to 59秒 almost at once, and count reaches
     * 0 on the 60th tick, about 59 seconds later.
     */
    public void initPaying(int ct) {
        isPaySuccess = false;
        count = ct;
        btnImgCounter.setText(String.format("%s秒", count));

        dialogBottom.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0); -fx-font-size: 30;");
        dialogBottom.setText("正在支付中...");
        btnBlue.setText("查询支付结果");
        btnImgCounter.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("paying_bg.jpg").toExternalForm()));
        // The timer is created from a pooled thread. That task then sleeps for about the remaining
        // count, which ties up only the pooled thread, because the Timer ticks on its own thread.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // Cancels any earlier countdown. Without this, a second initPaying would leave two
                // timers decrementing the same count, and it would fall twice as fast.
                if (countTimer != null) {
                    countTimer.cancel();
                }
                countTimer = new Timer();
                countTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        count--;
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // A tick queued before cancel can still push count below zero.
                                // This check keeps negative numbers off the label.
                                if (count >= 0) {
                                    btnImgCounter.setText(String.format("%s秒", count));
                                }

                                // Timeout: the timer stops, a prompt to query the result appears,
                                // and the query and cancel buttons are shown. Re-pay stays hidden.
                                if (count == 0) {
                                    if (countTimer != null) {
                                        countTimer.cancel();
                                    }
                                    dialogBottom.setText("支付超时，请点击【查询支付结果】");
                                    btnBlue.setVisible(true);
                                    btnBlue.setManaged(true);
                                    btnCancel.setManaged(true);
                                    btnCancel.setVisible(true);
                                }
                            }
                        });
                    }
                }, 0, 1000);
                try {
                    TimeUnit.SECONDS.sleep(count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // All three buttons are hidden while the payment is pending. Only the timeout branch or a
        // later state call shows them again.
        btnBlue.setVisible(false);
        btnBlue.setManaged(false);
        btnRePay.setVisible(false);
        btnRePay.setManaged(false);
        btnCancel.setManaged(false);
        btnCancel.setVisible(false);
    }

    /**
     * Stops the paying countdown, shows the success view and starts a three-second auto-confirm.
     * Ticks at 0 s, 1 s and 2 s take closeCount from 3 to 2, 1 and 0. At 0, btnBlue is fired.
     */
    public void intPaySuccess() {
        isPaySuccess = true;
        if (countTimer != null) {
            countTimer.cancel();
        }
        dialogBottom.setStyle("-fx-text-fill: rgb(89,188,15); -fx-font-size: 30;");
        dialogBottom.setText("支付成功!");

        btnImgCounter.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("pay_success_bg.png").toExternalForm()));
        btnImgCounter.setText("");

        btnBlue.setText("确认支付成功");
        btnBlue.setVisible(true);
        btnBlue.setManaged(true);
        btnRePay.setVisible(false);
        btnRePay.setManaged(false);
        btnCancel.setManaged(false);
        btnCancel.setVisible(false);

        // Resets the counter so that each success display starts again from 3, even after an
        // earlier run reached 0.
        closeCount = 3;
        btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // Cancels a leftover auto-confirm timer so that only one timer decrements
                // closeCount.
                if (closeCountTimer != null) {
                    closeCountTimer.cancel();
                }
                closeCountTimer = new Timer();
                closeCountTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        closeCount--;
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                if (closeCount >= 0) {
                                    btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
                                }

                                if (closeCount == 0) {
                                    if (closeCountTimer != null) {
                                        closeCountTimer.cancel();
                                    }
                                    // Runs inside Platform.runLater, so fire() is called on the FX
                                    // thread and runs the same handler a click would, with
                                    // isPaySuccess true.
                                    btnBlue.fire();
                                }
                            }
                        });
                    }
                }, 0, 1000);
                try {
                    TimeUnit.SECONDS.sleep(closeCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the result and checkout for the button handlers, then shows the failure view with
     * query, re-pay and cancel buttons. payResultData must be non-null because its error message
     * is read right away.
     */
    public void intPayFailure(OnlinePayResultData payResultData, VoidCheckoutData voidCheckoutData) {
        curPayResultData = payResultData;
        curCheckoutData = voidCheckoutData;
        if (countTimer != null) {
            countTimer.cancel();
        }
        isPaySuccess = false;
        dialogBottom.setStyle("-fx-text-fill: rgb(188,15,15); -fx-font-size: 16;");
        dialogBottom.setText(curPayResultData.getErrMsg());

        btnImgCounter.setText("");
        btnImgCounter.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("pay_failure_bg.png").toExternalForm()));
        btnImgCounter.setText("");
        btnBlue.setText("查询支付结果");
        btnBlue.setVisible(true);
        btnBlue.setManaged(true);
        btnBlue.setManaged(true);
        btnRePay.setVisible(true);
        btnRePay.setManaged(true);
        btnCancel.setManaged(true);
        btnCancel.setVisible(true);
    }

    /**
     * Failure view for UnionPay. The message is passed in directly and the buttons depend on the
     * module key stored by showPayInfo. With "member", the query button is hidden. With "credit",
     * re-pay is hidden, so only query and cancel remain.
     */
    public void intUnionPayFailure(String errMsg, VoidCheckoutData voidCheckoutData) {
        curCheckoutData = voidCheckoutData;
        if (countTimer != null) {
            countTimer.cancel();
        }
        isPaySuccess = false;
        dialogBottom.setStyle("-fx-text-fill: rgb(188,15,15); -fx-font-size: 16;");
        dialogBottom.setText(errMsg);

        btnImgCounter.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("pay_failure_bg.png").toExternalForm()));
        btnImgCounter.setText("");
        btnBlue.setText("查询支付结果");

        if (curPayData.getModuleKey().equals("member")) {
            btnBlue.setVisible(false);
            btnBlue.setManaged(false);
        } else {
            btnBlue.setVisible(true);
            btnBlue.setManaged(true);
        }
        if (curPayData.getModuleKey().equals("credit")) {
            btnRePay.setVisible(false);
            btnRePay.setManaged(false);
        } else {
            btnRePay.setVisible(true);
            btnRePay.setManaged(true);
        }
        btnCancel.setManaged(true);
        btnCancel.setVisible(true);
    }

    @FXML
    public void rePay() {
        if (countTimer != null) {
            countTimer.cancel();
        }

        if (brilezoDialog != null) {
            brilezoDialog.close();

            if (curCheckoutData != null) {
                CateAppManager.getInstance().getRestaurantWorker().onlineScanCodePayFail(curCheckoutData);
                if (curPayData != null) {
                    // No credit record, so this is an ordinary checkout and the pay-method buttons
                    // are used again. A "union" pay type goes straight to unionPay().
                    if (curCheckoutData.getCreditRecordData() == null) {
                        if (!curPayData.getPayType().equals("union")) {
                            ArrayList<PayModelData> payModelDatas =
                                    CateAppManager.getInstance().getCateTableManager().getPayModelTable().getAllDataListNotDelete();
                            // Counts non-deleted pay models whose type is wx or alipay. The
                            // combined path below needs this count to be exactly 2.
                            int combine = 0;
                            for (PayModelData data : payModelDatas) {
                                if (data.getPayType().equals("wx") || data.getPayType().equals("alipay")) {
                                    combine++;
                                }
                            }

                            //微信支付宝合并收款
                            if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)
                                    && CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsUseAlipay() == 1
                                    && combine == 2) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).wxOrAlipay();
                                }
                                // Returns after the combined wx/alipay entry so that the per-type
                                // branches below do not open a second payment screen.
                                return;
                            }

                            if (curPayData.getPayType().equals("wx")) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).wx();
                                }
                            } else if (curPayData.getPayType().equals("alipay")) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).alipay();
                                }
                            } else if (curPayData.getPayType().equals("union_online")) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).unionOnline();
                                }
                            }
                        } else {
                            if (BrilezoController.getController(CheckoutController.class) != null
                                    && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                BrilezoController.getController(CheckoutController.class).unionPay();
                            }
                        }
                    } else {
                        if (!curPayData.getPayType().equals("union")) {
                            if (curPayData.getPayType().equals("wx")) {
                                // Credit-record path. Both wx and alipay retries use getWxPayTotal
                                // as the amount. Other pay types do nothing here.
                                CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()),
                                        curCheckoutData.getCreditRecordData());

                            } else if (curPayData.getPayType().equals("alipay")) {
                                CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()),
                                        curCheckoutData.getCreditRecordData());

                            }
                        }
                    }
                } else {
                    // A checkout exists but no payment data is stored, so the cashier is asked to
                    // scan again.
                    CateDialogHelper.getInstance().showToastDialog("请重新扫码支付", 1);
                }
            } else {
                // No pending checkout. Only the member module has a follow-up action, which goes
                // to the listener's onRePay.
                if (curPayData.getModuleKey().equals("member")) {
                    if (olinePayListener != null) {
                        olinePayListener.onRePay();
                    }
                }
            }
        }
    }

    @FXML
    public void blueButtonAction() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (brilezoDialog != null) {
            if (countTimer != null) {
                countTimer.cancel();
            }
            if (isPaySuccess) {//支付成功
                brilezoDialog.close();
                // The constant-first equals accepts a null module key, but curPayData itself must
                // be set. The credit module closes without going to the main pane.
                if (!"credit".equals(curPayData.getModuleKey())) {
                    //返回
                    if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 3) {
                        CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
                    }
                    CateAppManager.getInstance().go2MainPane();
                }
            } else {//支付失败
                if (curCheckoutData != null && curPayData != null) {
                    brilezoDialog.close();
                    // UnionPay records are queried by trade id for the credit module and by order
                    // id for every other module.
                    if (curPayData.getPayType().equals("union")) {
                        if (curPayData.getModuleKey().equals("credit")) {
                            CateAppManager.getInstance().getRestaurantWorker().queryUnionPayRecordByTradeId(String.valueOf(curPayData.getTradeId()));
                        } else {
                            CateAppManager.getInstance().getRestaurantWorker().queryUnionPayRecordByOrderId(curPayData.getOrderId());
                        }
                    } else {
                        // Marks the in-memory checkout as queried, then copies the flag to the
                        // stored checkout row found by the order's trade id, if such a row exists.
                        curCheckoutData.setIsQueried(CateTableData.TRUE);
                        CheckoutData chData = CateAppManager.getInstance().getCateTableManager().getCheckoutTable().findDataByNewTradeId(curCheckoutData.getOrderTradeData().getId());
                        if (chData != null) {
                            chData.setIsQueried(curCheckoutData.getIsQueried());
                            CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justUpdateOnly(chData);
                        }

                        //查询在线支付支持宝和微信支付
                        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusRecord.PANE_NAME).show();
                        // Fills the record dialog that was just opened with the checkout and the
                        // payment being queried.
                        BrilezoController.getController(OnlinePayStatusRecord.class).showInfo(curCheckoutData, curPayData);

                        // The query request carries the module, order id, pay type and current
                        // staff account. It is written as JSON on the "cate" socket client with
                        // action code 15.
                        ActionQueryPayRecord data = new ActionQueryPayRecord();
                        data.setModuleKey(curPayData.getModuleKey());
                        data.setOrderId(curPayData.getOrderId());
                        data.setPayType(curPayData.getPayType());
                        data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                .writeJsonData(new BrilezoSocketData().setAction(15).setData(data));
                    }
                }
            }
        }
    }

    @FXML
    public void onCancel() {
        if (brilezoDialog != null) {
            brilezoDialog.close();
            CateAppManager.getInstance().syncCurrentControl();

            if (BrilezoController.getController(CheckoutController.class) != null
                    && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                BrilezoController.getController(CheckoutController.class).selectOldPayModel();
            }
        }
    }

    /**
     * Stores the payment and looks up its pending checkout by trade id. The result may be null,
     * and rePay then takes its no-checkout branch. The title shows getWxPayTotal for every pay
     * type. Only alipay, wx and union set an icon, so other types such as union_online keep the
     * current image.
     */
    public void showPayInfo(OnlinePayData payData) {
        curPayData = payData;
        curCheckoutData = CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(curPayData.getTradeId());
        dialogTitle.setText(String.format("应付金额：%s元", curPayData.getWxPayTotal()));

        if (curPayData.getPayType().contentEquals("alipay")) {
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("ali_pay.png").toExternalForm()));
        } else if (curPayData.getPayType().contentEquals("wx")) {
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("wx_pay.png").toExternalForm()));
        } else if (curPayData.getPayType().contentEquals("union")) {
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("payment_way_unionpay_card_label.png").toExternalForm()));
        }
    }

    /**
     * Closes the dialog without navigation and without the listener callback. brilezoDialog must
     * already be set.
     */
    public void hybirdPaySuccess() {
        // Stops the paying countdown so that no further ticks update the closed dialog.
        if (countTimer != null) {
            countTimer.cancel();
        }
        brilezoDialog.close();
    }

    /**
     * Stops the countdown, closes the dialog and, unlike hybirdPaySuccess, notifies the listener's
     * onPaySuccess. brilezoDialog must already be set.
     */
    public void intRechargeUnionPaySuccess() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        brilezoDialog.close();
        if (olinePayListener != null) {
            olinePayListener.onPaySuccess();
        }
    }


    /**
     * Optional callback set by the caller, checked for null before each use.
     * intRechargeUnionPaySuccess calls onPaySuccess, and rePay calls onRePay in the member module
     * when there is no checkout.
     */
    private OlinePayListener olinePayListener;


    public void setOlinePayListener(OlinePayListener olinePayListener) {
        this.olinePayListener = olinePayListener;
    }

    /**
     * Callbacks for the code that opened this dialog: onPaySuccess after a recharge UnionPay
     * success, and onRePay when a member payment should be retried.
     */
    public interface OlinePayListener {

        void onPaySuccess();

        void onRePay();
    }
}
