/*
 * Holds one printer-switch row as a CateTableData entity with a single text field, actionName,
 * which starts as an empty string. The class-wide reflection descriptor is passed to the
 * superclass whenever an instance is made.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class PrinterSwitchData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(PrinterSwitchData.class);

	private String actionName = "";

	public PrinterSwitchData() {
		super(reflection);
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

}
