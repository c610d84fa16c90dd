/*
 * Records one property choice on an order detail line: the property name, the chosen option and
 * the extra price it adds, linked to the line by orderDetailId. Unlike the method counterpart it
 * has no factory, so callers fill in each field through its setter.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class OrderDetailPropertyData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(OrderDetailPropertyData.class);

	private String chooseName = "";
	private long orderDetailId;
	/**
	 * An exact BigDecimal that starts at zero; this class never adds it to the line's price.
	 */
	private BigDecimal plusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String propertyName = "";

	public OrderDetailPropertyData() {
		super(reflection);
	}

	public String getChooseName() {
		return chooseName;
	}

	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
	}

	public long getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(long orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public BigDecimal getPlusPrice() {
		return plusPrice;
	}

	public void setPlusPrice(BigDecimal plusPrice) {
		this.plusPrice = plusPrice;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

}
