/*
 * Option for choosing how to query a member.
 */
package info.brilezo.cate.model.data;

/**
 * 会员查询方式下拉框选项：1 会员号，2 手机号，3 刷卡
 */
public class MemberQueryMethods {

	private int type;
	private String text;

	public MemberQueryMethods(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the text passed to the constructor, so any list or box that shows items through
	 * toString displays that text rather than the type number.
	 */
	@Override
	public String toString() {
		return text;
	}

}
