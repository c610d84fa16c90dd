/*
 * Holds one printer-template row as a CateTableData entity carrying only a typeName, empty by
 * default, beyond what the superclass holds. Construction hands the shared reflection descriptor
 * to CateTableData.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class PrinterTemplateData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(PrinterTemplateData.class);

	private String typeName = "";

	public PrinterTemplateData() {
		super(reflection);
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
