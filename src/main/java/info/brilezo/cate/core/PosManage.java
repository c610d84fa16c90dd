/*
 * Sends card and pay-code payments and voucher refunds to CardTerminal.transact on the given
 * serial port, then hands the reply to a PosListener. payment and refund differ only in the
 * transaction type they pass. Both end in answer, which calls either Success or Fail.
 */
package info.brilezo.cate.core;

import cardterminal.CardTerminal;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.model.data.RespInfoData;

/**
 * Drives the bank-card terminal (快钱 POS) on a serial port: payments by card or by the
 * customer's pay code, and refunds by voucher. Amounts are in fen. The terminal answers with its
 * JSON reply; response code "00" is approved, anything else or no answer is a failure.
 */
public class PosManage {

	private static final PosManage instance = new PosManage();

	public static PosManage getInstance() {
		return instance;
	}

	public void payment(String com, String transType, String amount, String qrCode, PosListener listener) {
		answer(CardTerminal.transact(com, transType, amount, qrCode), listener);
	}

	public void refund(String com, String amount, String voucher, PosListener listener) {
		answer(CardTerminal.transact(com, "refund", amount, voucher), listener);
	}

	private void answer(String reply, PosListener listener) {
		// Approved means a non-empty reply whose responseCode is "00"; only then is the reply
		// parsed a second time into RespInfoData. Example: a reply with responseCode "05" goes to
		// Fail as raw JSON.
		if (!reply.isEmpty() && "00".equals(JSON.parseObject(reply).getString("responseCode"))) {
			listener.Success(reply, JSON.parseObject(reply, RespInfoData.class));
		} else {
			listener.Fail(reply);
		}
	}

	public interface PosListener {

		void Success(String result, RespInfoData respInfoData);

		void Fail(String json);
	}
}
