/*
 * Declares a table record with no fields of its own: the class descriptor is built once when the
 * class initializes, and every new instance hands it to CateTableData.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class OrderReceiptData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(OrderReceiptData.class);

	public OrderReceiptData() {
		super(reflection);
	}

}
