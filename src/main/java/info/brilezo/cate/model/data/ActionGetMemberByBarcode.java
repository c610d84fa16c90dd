/*
 * Groups a barcode and username with a MemberInfoData, a MemberLevelData and a list of
 * MarketDiscountData, each behind plain accessors.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetMemberByBarcode implements Serializable {

	/**
	 * The empty-string default means an unset barcode reads as "" rather than null.
	 */
	private String barcode = "";
	/**
	 * Starts as an empty list, while memberData and memberLevelData start null. Code reading this
	 * object must test those two for null, but it can iterate this list directly.
	 */
	private ArrayList<MarketDiscountData> marketDiscountDatas = new ArrayList<>();
	private MemberInfoData memberData;
	private MemberLevelData memberLevelData;
	private String username = "";

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public ArrayList<MarketDiscountData> getMarketDiscountDatas() {
		return marketDiscountDatas;
	}

	public void setMarketDiscountDatas(ArrayList<MarketDiscountData> marketDiscountDatas) {
		this.marketDiscountDatas = marketDiscountDatas;
	}

	public MemberInfoData getMemberData() {
		return memberData;
	}

	public void setMemberData(MemberInfoData memberData) {
		this.memberData = memberData;
	}

	public MemberLevelData getMemberLevelData() {
		return memberLevelData;
	}

	public void setMemberLevelData(MemberLevelData memberLevelData) {
		this.memberLevelData = memberLevelData;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
