/*
 * Sends a card payment to a serial-port card terminal and closes the dialog when the terminal
 * answers. payment runs the request on a cached background thread, using the port saved under the
 * union_type_kuai_qian_com key. The Success and Fail callbacks are posted back to the FX thread,
 * where the listener, if any, receives a successful result, and the dialog closes on both
 * outcomes.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.FastMoneyManage;
import info.brilezo.cate.core.PosManage;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.fxml.FXML;

public class FastMoneyPayController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/fast_money_pay";

	private BrilezoDialog dialog;
	private FastMoneyPayListener listener = null;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	public void payment(final BigDecimal amount) {
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				/**
				 * 要传给刷卡器的钱是以分为单位的，而amount以元为单位，这里要转换
				 */
				String payAmount = String.valueOf(amount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_UP));
				// An empty port string is passed on as it is when no port has been saved.
				PosManage.getInstance().payment( //
						CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", ""),
						FastMoneyManage.PAY_CARD, payAmount, "", new PosManage.PosListener() {
							@Override
							public void Success(final String result, final RespInfoData respInfoData) {
								Platform.runLater(new Runnable() {
									@Override
									public void run() {
										if (FastMoneyPayController.this.listener != null) {
											FastMoneyPayController.this.listener.onSucceed(result, respInfoData);
										}
										FastMoneyPayController.this.dialog.close();
									}
								});
							}

							@Override
							public void Fail(final String json) {
								Platform.runLater(new Runnable() {
									@Override
									public void run() {
										// The network-or-port toast is shown only for an empty
										// failure text; the dialog closes either way.
										if (json.isEmpty()) {
											CateDialogHelper.getInstance().showToastDialog("网络异常或POS机端口不正确，请检查!", 2);
										}
										FastMoneyPayController.this.dialog.close();
									}
								});
							}
						});
			}
		});
	}

	@FXML
	public void cancel() {
		if (this.dialog != null) {
			this.dialog.close();
		}
	}

	public void setFastMoneyPayListener(FastMoneyPayListener listener) {
		this.listener = listener;
	}

	public interface FastMoneyPayListener {
		void onSucceed(String result, RespInfoData respInfoData);
	}
}
