/*
 * Holds two stored text fields, a print date and a send time, both empty strings by default, on
 * top of the base table record.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * -------------------------{Overview}--------------------------
 * 上传文件实体类
 * 
 */
public class UploadFileData extends CateTableData{
	
	//-----------------------------Initial Reflection Fields----------------------------

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(UploadFileData.class);

	//----------------------------------Database params-------------------------------------

	public UploadFileData() {
		// Although the fields are declared below, their initializers run after this super call
		// returns, so printDate and sendTime are empty strings once the constructor finishes.
		super(reflection);
	}

	/** 打印日期 */
	private String printDate = "";
	/** 发送时间 */
	private String sendTime = "";

	public String getPrintDate() {
		return printDate;
	}

	public void setPrintDate(String printDate) {
		this.printDate = printDate;
	}
	
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendTime() {
		return sendTime;
	}

}
