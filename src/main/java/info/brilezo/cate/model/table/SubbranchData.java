/*
 * Holds one row of business-name, photo-list, print-logo and QR-code strings, all starting empty,
 * plus an int count starting at 0. Each instance passes the shared class reflection, built once
 * when the class is initialized, to CateTableData.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class SubbranchData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(SubbranchData.class);

	private String businessName = "";
	/**
	 * A single String, not a collection; this class does no splitting of it.
	 */
	private String localPhotoList = "";
	private int num;
	private String printLogo = "";
	private String qrcode = "";

	public SubbranchData() {
		super(reflection);
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getLocalPhotoList() {
		return localPhotoList;
	}

	public void setLocalPhotoList(String localPhotoList) {
		this.localPhotoList = localPhotoList;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPrintLogo() {
		return printLogo;
	}

	public void setPrintLogo(String printLogo) {
		this.printLogo = printLogo;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

}
