/*
 * A plain Serializable value for one option of a cooking method, not a CateTableData row. It
 * carries an id, a name, a plus price defaulting to zero and an int delete marker.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 做法的一个选项，选项id即 id
 */
public class ProductMethodChooseData implements Serializable {

	private long id;
	private String chooseName = "";// 选项名
	private BigDecimal plusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 加价
	private int isDelete;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Alias for getId kept out of JSON output, so the id is serialized once under id. It gives the
	 * option the same getChooseId accessor that property options have.
	 */
	@JSONField(serialize = false)
	public long getChooseId() {
		return id;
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

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

}
