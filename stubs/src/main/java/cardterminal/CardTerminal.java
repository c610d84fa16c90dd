package cardterminal;

import com.alibaba.fastjson.JSONObject;
import com.weifrom.display.BrilezoCustomerDisplay;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the bank-card terminal on a serial port of this machine (see
 * BrilezoCustomerDisplay.getComNames). It declines every transaction unless a test's own call to
 * approveNext approved it beforehand. The reply is the terminal's JSON: responseCode ("00"
 * approved), message, transType, amount (fen) and trace (the voucher number of the transaction).
 */
public class CardTerminal {

	private static final AtomicInteger approvals = new AtomicInteger();

	private static final AtomicLong traces = new AtomicLong();

	/** Approves the next transaction the terminal receives. */
	public static void approveNext() {
		approvals.incrementAndGet();
	}

	/**
	 * One transaction: a payment by transType, or a refund of the transaction with that voucher.
	 * The reply, or "" when no terminal answers on the port.
	 */
	public static String transact(String port, String transType, String amount, String codeOrVoucher) {
		if (!BrilezoCustomerDisplay.getComNames().contains(port)) {
			return "";
		}
		JSONObject reply = new JSONObject();
		reply.put("transType", transType);
		reply.put("amount", amount);
		if (approvals.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
			reply.put("responseCode", "00");
			reply.put("message", "交易成功");
			reply.put("trace", String.format("%06d", traces.incrementAndGet()));
		} else {
			reply.put("responseCode", "05");
			reply.put("message", "交易被拒绝");
		}
		return reply.toJSONString();
	}
}
