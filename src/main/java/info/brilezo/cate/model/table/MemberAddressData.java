/*
 * Holds one address entry as six strings: province, city, district, street address, a name and a
 * phone, each defaulting to an empty string. The parts are stored separately and no method joins
 * them, so building a display line is left to the callers.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class MemberAddressData extends CateTableData {

	/**
	 * Shared descriptor, computed once for the class and passed to CateTableData by the
	 * constructor.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MemberAddressData.class);

	private String address = "";
	private String city = "";
	private String district = "";
	private String name = "";
	/**
	 * The phone is kept as a string, so leading zeros and separators are kept as entered.
	 */
	private String phone = "";
	private String province = "";

	public MemberAddressData() {
		super(reflection);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

}
