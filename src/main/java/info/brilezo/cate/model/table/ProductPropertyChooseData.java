/*
 * A plain Serializable value for one option of a product property, with its own chooseId field
 * rather than an alias of an id. ProductData.createOrderDetailPropertyData keys its map by
 * chooseId and copies the name and the plus price, which defaults to zero.
 */
package info.brilezo.cate.model.table;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品属性的一个选项
 */
public class ProductPropertyChooseData implements Serializable {

	private long chooseId;// 选项id
	private String chooseName = "";// 选项名
	private BigDecimal plusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 加价

	public long getChooseId() {
		return chooseId;
	}

	public void setChooseId(long chooseId) {
		this.chooseId = chooseId;
	}

	public String getChooseName() {
		return chooseName;
	}

	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
	}

	public BigDecimal getPlusPrice() {
		return plusPrice;
	}

	public void setPlusPrice(BigDecimal plusPrice) {
		this.plusPrice = plusPrice;
	}

}
