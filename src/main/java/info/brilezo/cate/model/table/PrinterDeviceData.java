/*
 * Holds one printer-device row as a CateTableData entity, with the class-wide reflection
 * descriptor passed to the superclass on construction. The ip and name strings start empty rather
 * than null. backId is a long, unlike the int counters and codes, and all numeric fields start at
 * 0.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class PrinterDeviceData extends CateTableData {

	/**
	 * Created once at class load and shared by every instance; each no-argument construction hands
	 * this same object to CateTableData.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(PrinterDeviceData.class);

	private long backId;
	private int inType;
	private String ip = "";
	private String name = "";
	private int printType;
	private int printed;
	private int printing;
	private int status;

	public PrinterDeviceData() {
		super(reflection);
	}

	public long getBackId() {
		return backId;
	}

	public void setBackId(long backId) {
		this.backId = backId;
	}

	public int getInType() {
		return inType;
	}

	public void setInType(int inType) {
		this.inType = inType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrintType() {
		return printType;
	}

	public void setPrintType(int printType) {
		this.printType = printType;
	}

	public int getPrinted() {
		return printed;
	}

	public void setPrinted(int printed) {
		this.printed = printed;
	}

	public int getPrinting() {
		return printing;
	}

	public void setPrinting(int printing) {
		this.printing = printing;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
