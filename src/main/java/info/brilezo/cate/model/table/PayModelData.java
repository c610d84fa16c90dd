/*
 * Holds one payment option as CateTableData: system and in-use flags kept as ints, an amount, a
 * display name and a pay type string. Three boolean flags for combining, disabling and selection
 * carry BrilezoNotReflection like the static descriptor, which sets them apart from the other
 * fields. All three start false.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class PayModelData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(PayModelData.class);

	/**
	 * These are ints rather than booleans, and nothing here limits them to 0 or 1.
	 */
	private int isSystem;
	private int isUse;
	private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String payName = "";
	private String payType = "";
	/**
	 * Plain get and set with no link between the flags: setting disable does not clear selected,
	 * and selected does not check combine.
	 */
	@BrilezoNotReflection
	private boolean combine;
	@BrilezoNotReflection
	private boolean disable;
	@BrilezoNotReflection
	private boolean selected;

	public PayModelData() {
		super(reflection);
	}

	public int getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}

	public int getIsUse() {
		return isUse;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}

	public BigDecimal getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(BigDecimal payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public boolean isCombine() {
		return combine;
	}

	public void setCombine(boolean combine) {
		this.combine = combine;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
