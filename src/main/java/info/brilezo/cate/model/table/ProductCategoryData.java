/*
 * Models a product category row with stored name, parent id, sort number and module list, plus
 * client-only values that carry @BrilezoNotReflection: child ids, sales totals, and click and
 * selection flags. Categories form a tree through parentId, and addChildren builds the downward
 * links on the client side. compareTo orders by sort number and then by id, so sorting always
 * gives the same order even when sort numbers repeat.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductCategoryData extends CateTableData implements Comparable<ProductCategoryData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(ProductCategoryData.class);

	private String name = "";// 分类名
	private long parentId;// 上级分类id，0为顶级分类
	private int sort;// 排序号
	private List<String> moduleList = new ArrayList<>();// 可用模块

	//---------------------------------Client params----------------------------------------
	@BrilezoNotReflection
	private ArrayList<Long> children;// 子分类id，没有子分类时为null
	@BrilezoNotReflection
	private BigDecimal saleAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 销售金额（统计用）
	@BrilezoNotReflection
	private int saleCount;// 销售数量（统计用）
	@BrilezoNotReflection
	private boolean click;
	@BrilezoNotReflection
	private boolean selected;

	public ProductCategoryData() {
		super(reflection);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public BigDecimal getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(BigDecimal saleAmount) {
		this.saleAmount = saleAmount;
	}

	public int getSaleCount() {
		return saleCount;
	}

	public void setSaleCount(int saleCount) {
		this.saleCount = saleCount;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * May return null: children stays null until addChildren or setChildren supplies a list, so
	 * callers must test for null before iterating.
	 */
	public ArrayList<Long> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<Long> children) {
		this.children = children;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public List<String> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<String> moduleList) {
		this.moduleList = moduleList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** 添加子分类id */
	public void addChildren(long childId) {
		// The list is created lazily here, which is why a category that never gained a child
		// reports null rather than an empty list.
		if (children == null) {
			children = new ArrayList<>();
		}
		// contains compares boxed Long values with equals, so adding the same child id twice
		// leaves a single entry.
		if (!children.contains(childId)) {
			children.add(childId);
		}
	}

	/** 按排序号，相同按id */
	@Override
	public int compareTo(ProductCategoryData another) {
		if (another == this) {
			return 0;
		}
		// Example: sort 2 against sort 5 gives a negative result, so sort 2 comes first. With
		// equal sorts, ids 10 and 7 give a positive result, so id 7 comes first. Integer.compare
		// avoids the overflow that subtracting two ints could hit.
		return sort != another.getSort() ? Integer.compare(sort, another.getSort()) : Long.compare(getId(), another.getId());
	}

}
