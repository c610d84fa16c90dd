/*
 * Holds one printer-cache row as a CateTableData entity. A reflection descriptor is built once for
 * the class and handed to the superclass constructor. Every text field starts as an empty string,
 * so its getter returns "" rather than null until a setter stores something else. The two ints,
 * index and printed, start at 0.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class PrinterCacheData extends CateTableData {

	/**
	 * Built by BrilezoClassParser when the class loads and shared by every instance. Static
	 * initialisation runs before any constructor, so the object is always ready when
	 * super(reflection) receives it.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(PrinterCacheData.class);

	private String actionName = "";
	private String cacheKey = "";
	private String content = "";
	private int index;
	private String ip = "";
	private int printed;
	private String printerName = "";
	private String tableName = "";
	private String typeName = "";
	@BrilezoNotReflection
	private javafx.scene.image.ImageView icon = new javafx.scene.image.ImageView();

	public PrinterCacheData() {
		super(reflection);
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPrinted() {
		return printed;
	}

	public void setPrinted(int printed) {
		this.printed = printed;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public javafx.scene.image.ImageView getIcon() {
		return icon;
	}

	public void setIcon(javafx.scene.image.ImageView icon) {
		this.icon = icon;
	}

}
