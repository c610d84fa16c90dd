/*
 * Drives the PosManage singleton through the CardTerminal card terminal. The listener turns each
 * callback into a short string in results, so the three calls below fill indexes 0, 1 and 2 in
 * call order. The call sequence matters: the first payment runs before approveNext and is expected
 * to fail. The second payment runs after it and is expected to succeed.
 */
package info.brilezo.cate.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cardterminal.CardTerminal;

import info.brilezo.cate.model.data.RespInfoData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The card terminal driver: a payment succeeds only when the terminal approves it, with the
 * terminal's trace as voucher; a declined payment or a port without terminal fails.
 */
class PosManageTest {

	private final List<String> results = new ArrayList<>();

	private final PosManage.PosListener listener = new PosManage.PosListener() {
		@Override
		public void Success(String result, RespInfoData respInfoData) {
			results.add("success " + respInfoData.getTrace());
		}

		@Override
		public void Fail(String json) {
			// An empty json from Fail is read as no terminal on the port; any other payload counts
			// as a decline.
			results.add(json.isEmpty() ? "no terminal" : "fail");
		}
	};

	@Test
	void paymentSucceedsOnlyWhenTheTerminalApproves() {
		PosManage.getInstance().payment("COM1", FastMoneyManage.PAY_CARD, "1000", "", listener);
		// Placed between the two payments, so only the second payment sees an approving terminal.
		CardTerminal.approveNext();
		PosManage.getInstance().payment("COM1", FastMoneyManage.PAY_WX, "1000", "134567890123456789", listener);
		PosManage.getInstance().refund("COM9", "1000", "000001", listener);

		assertEquals("fail", results.get(0));
		// The voucher trace must be exactly six digits.
		assertTrue(results.get(1).matches("success \\d{6}"));
		assertEquals("no terminal", results.get(2));
	}
}
