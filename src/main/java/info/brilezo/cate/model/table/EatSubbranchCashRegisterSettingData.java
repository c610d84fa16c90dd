/*
 * Holds three string settings for a subbranch, read and written through plain getters and setters,
 * each starting as an empty string rather than null. Like the other table records here, it extends
 * CateTableData and passes the class-wide reflection descriptor to the parent constructor.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class EatSubbranchCashRegisterSettingData extends CateTableData {

	/**
	 * Computed once when the class loads and shared by every instance through super(reflection).
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(EatSubbranchCashRegisterSettingData.class);

	private String viceScreenBg = "";
	private String viceScreenColor = "";
	private String viceScreenLogo = "";

	public EatSubbranchCashRegisterSettingData() {
		super(reflection);
	}

	public String getViceScreenBg() {
		return viceScreenBg;
	}

	public void setViceScreenBg(String viceScreenBg) {
		this.viceScreenBg = viceScreenBg;
	}

	public String getViceScreenColor() {
		return viceScreenColor;
	}

	public void setViceScreenColor(String viceScreenColor) {
		this.viceScreenColor = viceScreenColor;
	}

	public String getViceScreenLogo() {
		return viceScreenLogo;
	}

	public void setViceScreenLogo(String viceScreenLogo) {
		this.viceScreenLogo = viceScreenLogo;
	}

}
