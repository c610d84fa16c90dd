/*
 * Sends a refund for a stored union payment record to the POS terminal and records the outcome.
 * showRefund() computes the amount in fen, calls PosManage.refund on a pooled thread, and handles
 * the reply. Record updates happen in the callbacks, and toasts and closing are posted to the
 * JavaFX thread. The dialog must already be attached through setBrilezoDialog before a reply
 * arrives, because both outcomes close it.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.PosManage;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.application.Platform;

public class PosRefundController extends BrilezoDialogController {
    //面板
    public static final String PANE_NAME = "dialog/pos_refund";

    private BrilezoDialog dialog;

    /**
     * The refund is keyed by the record's current voucher; the amount uses the same ×100 half-up
     * rounding as payments, so 8.5 becomes "850".
     */
    public void showRefund(final UnionRecordData unionRecordData) {
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                String payAmount = String.valueOf(unionRecordData.getAmount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_UP));
                PosManage.getInstance().refund(CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", ""), payAmount, unionRecordData.getVoucher(), new PosManage.PosListener() {
                    @Override
                    public void Success(String result, RespInfoData respInfoData) {
                        // The original voucher moves to oldVoucher and the refund's trace becomes
                        // the new voucher, so the record then points at the refund transaction.
                        unionRecordData.setOldVoucher(unionRecordData.getVoucher());
                        unionRecordData.setVoucher(respInfoData.getTrace());
                        StringBuffer sb = new StringBuffer();
                        // Results accumulate comma-separated: a stored "payOk" and a refund reply
                        // "refundOk" become "payOk,refundOk".
                        sb.append(String.format("%s,%s", unionRecordData.getResult(), result));
                        unionRecordData.setResult(sb.toString());
                        // This table write runs on the callback thread, before any UI update is
                        // posted.
                        CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().update(unionRecordData);

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showToastDialog("退款成功!", 1);
                                // Refreshes the current screen so the changed record is shown
                                // before the dialog closes.
                                CateAppManager.getInstance().syncCurrentControl();
                                dialog.close();
                            }
                        });
                    }

                    @Override
                    public void Fail(String json) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // An empty payload means no terminal reply, so the record is left
                                // untouched; a non-empty failure reply is appended to its result
                                // like a success.
                                if (json.isEmpty()) {
                                    CateDialogHelper.getInstance().showToastDialog("网络异常或POS机端口不正确，请检查!", 2);
                                } else {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(String.format("%s,%s", unionRecordData.getResult(), json));
                                    unionRecordData.setResult(sb.toString());
                                    CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().update(unionRecordData);
                                }

                                CateDialogHelper.getInstance().showToastDialog("退款失败，请重试", 2);
                                dialog.close();
                            }
                        });

                    }
                });
            }
        });
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }
}
