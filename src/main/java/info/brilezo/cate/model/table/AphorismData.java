/*
 * Table row, built on CateTableData, whose only field of its own is the aphorismDetail text, which
 * defaults to "".
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class AphorismData extends CateTableData {

	/**
	 * Static and final, so it is built once when the class loads and shared by every instance; the
	 * constructor passes it to CateTableData.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(AphorismData.class);

	private String aphorismDetail = "";

	public AphorismData() {
		super(reflection);
	}

	public String getAphorismDetail() {
		return aphorismDetail;
	}

	public void setAphorismDetail(String aphorismDetail) {
		this.aphorismDetail = aphorismDetail;
	}

}
