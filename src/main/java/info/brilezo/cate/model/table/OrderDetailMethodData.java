/*
 * Records one method choice attached to an order detail line: the method name, the chosen option
 * name and the extra price it adds. createNewInstance builds one by copying values out of a
 * product method and one of its options. The copy therefore does not follow later changes made to
 * the source objects' fields.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class OrderDetailMethodData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(OrderDetailMethodData.class);

	private String chooseName = "";
	private String methodName = "";
	/**
	 * Links the choice back to its detail line by id; createNewInstance leaves it at 0.
	 */
	private long orderDetailId;
	private BigDecimal plusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	public OrderDetailMethodData() {
		super(reflection);
	}

	public String getChooseName() {
		return chooseName;
	}

	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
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

	/** 由做法及其选项创建点单做法 */
	public static OrderDetailMethodData createNewInstance(ProductMethodData methodData, ProductMethodChooseData chooseData) {
		// Only the names and the price are copied. orderDetailId stays 0, so the caller must set
		// it to tie this choice to a detail line.
		OrderDetailMethodData orderDetailMethodData = new OrderDetailMethodData();
		orderDetailMethodData.setMethodName(methodData.getName());
		orderDetailMethodData.setChooseName(chooseData.getChooseName());
		orderDetailMethodData.setPlusPrice(chooseData.getPlusPrice());
		return orderDetailMethodData;
	}

}
