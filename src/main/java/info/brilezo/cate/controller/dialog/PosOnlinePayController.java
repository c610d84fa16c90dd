/*
 * Runs a QR-code payment through the POS terminal and shows its progress in a dialog with a
 * 60-second timeout. pay() fills the UI, then starts two background tasks: one sends the payment
 * to PosManage, the other ticks the countdown once a second. Every callback hops back to the
 * JavaFX thread with Platform.runLater before touching controls or the listener. On success,
 * intPaySuccess() stops the pay countdown and starts a 3-second auto-confirm that fires btnBlue.
 * Timeout, failure and confirmation each end by calling the listener and closing the dialog; only
 * confirmation passes the stored result and RespInfoData.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.FastMoneyManage;
import info.brilezo.cate.core.PosManage;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PosOnlinePayController extends BrilezoDialogController {
    //面板
    public static String PANE_NAME = "dialog/pos_online_pay";

    private BrilezoDialog dialog;

    //标题
    @FXML
    private Label lbTitle;
    //提示
    @FXML
    private Label lbTips;
    //倒计时
    @FXML
    private Label lbTime;
    //支付类型
    @FXML
    private ImageView imgPayType;
    //背景
    @FXML
    private ImageView ivCounter;
    //确认支付成功
    @FXML
    private Button btnBlue;

    //支付倒计时
    private Timer countTimer;
    //支付倒计时
    private int count = 60;

    /**
     * Receives the outcome; timeout and failure report an empty result with null data, and only
     * the confirm path passes real values.
     */
    private PosOnlinePayListener listener;

    private int closeCount = 3;
    //关闭倒计时
    private Timer closeCountTimer;

    /**
     * Filled by the success callback; stays empty if the dialog is confirmed before a payment
     * succeeds.
     */
    private String result = "";

    private RespInfoData respInfoData;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Must be called on the JavaFX thread, because it changes scene controls directly before
     * handing work to background threads.
     */
    public void pay(final BigDecimal amount, final String payType, final String qrCode) {
        lbTitle.setText(String.format("应付金额：%s元", amount));

        // Only "alipay" and "wx" are recognised; any other payType leaves the previous icon in
        // place and sends an empty transType below.
        if (payType.contentEquals("alipay")) {
            this.imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("ali_pay.png").toExternalForm()));
        } else if (payType.contentEquals("wx")) {
            this.imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("wx_pay.png").toExternalForm()));
        }
        this.ivCounter.setImage(BrilezoResourcesManager.getInstance().getDataImage("paying_bg.jpg"));

        this.btnBlue.setVisible(false);
        this.btnBlue.setManaged(false);

        // Resets to 60 so that reopening the dialog restarts the full timeout instead of
        // continuing from the last value.
        this.count = 60;
        this.lbTime.setText("60秒");
        this.lbTime.setVisible(true);
        this.lbTime.setManaged(true);

        this.lbTips.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0); -fx-font-size: 30;");
        this.lbTips.setText("正在支付中...");

        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // Converts yuan to whole fen, rounding half up: 12.34 becomes "1234", and 12.345
                // becomes 1234.5, which rounds to "1235".
                String payAmount = String.valueOf(amount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_UP));

                String transType = "";
                if (payType.equals("wx")) {
                    transType = FastMoneyManage.PAY_WX;
                } else if (payType.equals("alipay")) {
                    transType = FastMoneyManage.PAY_ALIA;
                }
                PosManage.getInstance().payment(CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", ""), transType, payAmount, qrCode, new PosManage.PosListener() {
                    @Override
                    public void Success(String payResult, RespInfoData res) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                result = payResult;
                                respInfoData = res;
                                intPaySuccess();
                            }
                        });
                    }

                    @Override
                    public void Fail(String json) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // An empty failure payload means no terminal reply, so an extra
                                // network or port warning is shown before the general failure
                                // toast.
                                if (json.isEmpty()) {
                                    CateDialogHelper.getInstance().showToastDialog("网络异常或POS机端口不正确，请检查!", 2);
                                }

                                // Stops the countdown so it cannot later fire the timeout path on
                                // a dialog that is already closed.
                                if (countTimer != null) {
                                    countTimer.cancel();
                                }

                                if (listener != null) {
                                    listener.onSucceed("", null);
                                }

                                CateDialogHelper.getInstance().showToastDialog("支付失败，请重试!", 1);
                                dialog.close();
                            }
                        });
                    }
                });

            }
        });

        //开始倒计时
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                if (countTimer != null) {
                    countTimer.cancel();
                }

                countTimer = new Timer();
                // With no initial delay, the first tick runs at once and decrements before
                // displaying, so the label goes 59, 58 … 0; the sixtieth tick, about 59 seconds
                // in, triggers the timeout.
                countTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        count = count - 1;

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // The count is read on the JavaFX thread after the timer thread
                                // decremented it, so the check guards against showing a negative
                                // number.
                                if (count >= 0) {
                                    lbTime.setText(String.format("%s秒", count));
                                }
                                if (count == 0) {
                                    if (countTimer != null) {
                                        countTimer.cancel();
                                    }

                                    if (listener != null) {
                                        listener.onSucceed("", null);
                                    }
                                    dialog.close();

                                    CateDialogHelper.getInstance().showToastDialog("支付超时，请重试!", 1);
                                }
                            }
                        });
                    }
                }, 0, 1000);

                try {
                    // Holds the pooled worker for about the countdown length; the Timer keeps
                    // running on its own thread either way.
                    TimeUnit.SECONDS.sleep(count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called on the JavaFX thread from the success callback, after result and respInfoData have
     * been stored for onPaySucceed.
     */
    public void intPaySuccess() {
        if (countTimer != null) {
            countTimer.cancel();
        }

        this.lbTips.setStyle("-fx-text-fill: rgb(89,188,15); -fx-font-size: 30;");
        this.lbTips.setText("支付成功!");
        this.ivCounter.setImage(BrilezoResourcesManager.getInstance().getDataImage("pay_success_bg.png"));
        this.btnBlue.setText("确认支付成功");
        this.btnBlue.setVisible(true);
        this.btnBlue.setManaged(true);
        this.lbTime.setVisible(false);
        this.lbTime.setManaged(false);

        // Each success restarts the auto-confirm from 3, giving the label sequence 3, 2, 1, 0
        // before the button fires itself.
        this.closeCount = 3;
        this.btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                if (closeCountTimer != null) {
                    closeCountTimer.cancel();
                }

                closeCountTimer = new Timer();
                closeCountTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        closeCount = closeCount - 1;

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
                                    // Triggers the button's action exactly as a click would, so
                                    // the automatic and manual confirm paths share one handler.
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
     * Cancels both timers first, so neither can fire a second close or a stale listener call after
     * the dialog is gone.
     */
    @FXML
    public void onPaySucceed() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (closeCountTimer != null) {
            closeCountTimer.cancel();
        }

        if (dialog != null) {
            if (listener != null) {
                listener.onSucceed(result, this.respInfoData);
            }
            dialog.close();
        }
    }

    public void setPosOnlinePayListener(PosOnlinePayListener listener) {
        this.listener = listener;
    }

    public interface PosOnlinePayListener {
        void onSucceed(String result, RespInfoData respInfoData);
    }
}
