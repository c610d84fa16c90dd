/*
 * Holds a map from a String key to a PrinterTemplateData. The map starts empty, the getter returns
 * it live, and the setter swaps in the caller's map without copying it.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.PrinterTemplateData;
import java.io.Serializable;
import java.util.HashMap;

public class ActionGetPrintTemplate implements Serializable {

	private HashMap<String, PrinterTemplateData> templateMap = new HashMap<>();

	public HashMap<String, PrinterTemplateData> getTemplateMap() {
		return templateMap;
	}

	public void setTemplateMap(HashMap<String, PrinterTemplateData> templateMap) {
		this.templateMap = templateMap;
	}

}
