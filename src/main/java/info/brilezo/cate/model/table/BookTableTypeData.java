/*
 * Table row naming a table type for bookings; rows sort by their CateTableData id.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class BookTableTypeData extends CateTableData implements Comparable<BookTableTypeData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(BookTableTypeData.class);

	private String tableTypeName = "";

	public BookTableTypeData() {
		super(reflection);
	}

	public String getTableTypeName() {
		return tableTypeName;
	}

	public void setTableTypeName(String tableTypeName) {
		this.tableTypeName = tableTypeName;
	}

	/** 按id先后 */
	@Override
	public int compareTo(BookTableTypeData another) {
		return another == this ? 0 : Long.compare(getId(), another.getId());
	}

}
