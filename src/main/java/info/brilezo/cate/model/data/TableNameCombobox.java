/*
 * Pairs a table-name label with a catch-all flag; toString returns the label, so a null value
 * makes toString return null.
 */
package info.brilezo.cate.model.data;

/**
 * 下拉框选项：all 为"全部"项
 */
public class TableNameCombobox {

	private boolean all;
	private String value;

	public TableNameCombobox(boolean all, String value) {
		this.all = all;
		this.value = value;
	}

	public boolean isAll() {
		return all;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

}
