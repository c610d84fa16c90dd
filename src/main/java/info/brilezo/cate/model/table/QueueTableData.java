/*
 * Holds a queue table-type row with a code prefix and a table type name. toString returns the
 * table type, so the object shows that name wherever it is turned into text, and an unset type
 * shows as an empty string.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class QueueTableData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(QueueTableData.class);

	private String codePrefix = "";
	private String tableType = "";

	public QueueTableData() {
		super(reflection);
	}

	public String getCodePrefix() {
		return codePrefix;
	}

	public void setCodePrefix(String codePrefix) {
		this.codePrefix = codePrefix;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	@Override
	public String toString() {
		return tableType;
	}

}
