/*
 * One queue table-type entry.
 */
package info.brilezo.cate.model.data;

/**
 * 排队桌型列表项
 */
public class LineupTableType {

	private String codePrefix;// 号码前缀
	private String tableName;// 桌型名称
	private int count;// 今日取号数
	private String currentNo;// 当前叫号

	/**
	 * All four values are fixed here, with no setters. count and currentNo are not checked against
	 * each other.
	 */
	public LineupTableType(String codePrefix, String tableName, int count, String currentNo) {
		this.codePrefix = codePrefix;
		this.tableName = tableName;
		this.count = count;
		this.currentNo = currentNo;
	}

	public String getCodePrefix() {
		return codePrefix;
	}

	public String getTableName() {
		return tableName;
	}

	public int getCount() {
		return count;
	}

	public String getCurrentNo() {
		return currentNo;
	}

}
