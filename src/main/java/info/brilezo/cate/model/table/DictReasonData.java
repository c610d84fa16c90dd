/*
 * Table row for a dictionary reason, holding the reason text ("" by default) and an int reasonType
 * (0 by default). Setters store values as given, with no check on the type's range.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class DictReasonData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(DictReasonData.class);

	private String reason = "";
	/**
	 * Plain int with no fixed set of allowed values here; callers decide what each number groups.
	 */
	private int reasonType;

	public DictReasonData() {
		super(reflection);
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getReasonType() {
		return reasonType;
	}

	public void setReasonType(int reasonType) {
		this.reasonType = reasonType;
	}

}
