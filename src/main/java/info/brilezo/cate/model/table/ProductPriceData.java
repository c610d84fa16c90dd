/*
 * Holds one price rule for a product: a rule price plus the member level and area it applies to,
 * where an id of 0 means no restriction. Example: productId 5, memberLevelId 0 and floorId 3 give
 * a price for product 5 in area 3 at any member level. Choosing among overlapping rules happens
 * outside this class.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class ProductPriceData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(ProductPriceData.class);

	private long productId;// 商品id
	private long memberLevelId;// 会员等级id，0为不限
	private long floorId;// 区域id，0为不限
	private BigDecimal price = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 规则价

	public ProductPriceData() {
		super(reflection);
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getMemberLevelId() {
		return memberLevelId;
	}

	public void setMemberLevelId(long memberLevelId) {
		this.memberLevelId = memberLevelId;
	}

	public long getFloorId() {
		return floorId;
	}

	public void setFloorId(long floorId) {
		this.floorId = floorId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

}
