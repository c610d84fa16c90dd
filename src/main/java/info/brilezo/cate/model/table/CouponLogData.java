/*
 * Table row type with no fields of its own; all it holds comes from CateTableData, set up with
 * this class's reflection descriptor.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class CouponLogData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(CouponLogData.class);

	public CouponLogData() {
		super(reflection);
	}

}
