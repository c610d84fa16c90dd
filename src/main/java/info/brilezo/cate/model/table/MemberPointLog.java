/*
 * Holds a single tradeId beyond what CateTableData provides, tying a point-log entry to a trade by
 * number only.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class MemberPointLog extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MemberPointLog.class);

	/**
	 * Defaults to 0 until set, and no lookup of the trade happens here.
	 */
	private long tradeId;

	public MemberPointLog() {
		super(reflection);
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

}
