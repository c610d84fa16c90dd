/*
 * Models a cooking-method row with a name, a type defaulting to 1 and a list of
 * ProductMethodChooseData options. getMethodName and setMethodName alias name, but the getter is
 * skipped on JSON output and the setter on JSON input, so the value travels only under name.
 * compareTo orders methods by id, and two distinct objects with the same id compare as equal.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import java.util.ArrayList;

/**
 * -------------------------{Overview}--------------------------
 *  做法表实体类，选项列表以 JSON 保存在 chooseList 列
 */
public class ProductMethodData extends CateTableData implements Comparable<ProductMethodData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(ProductMethodData.class);

	private String name = "";// 做法名
	private int type = 1;// 做法类型：1 正常，2 多做法
	private ArrayList<ProductMethodChooseData> chooseList = new ArrayList<>();// 选项

	public ProductMethodData() {
		super(reflection);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JSONField(serialize = false)
	public String getMethodName() {
		return name;
	}

	@JSONField(deserialize = false)
	public void setMethodName(String methodName) {
		this.name = methodName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<ProductMethodChooseData> getChooseList() {
		return chooseList;
	}

	/**
	 * Stores the given list as is, including null. getChooseList can then return null even though
	 * the field starts as an empty list.
	 */
	public void setChooseList(ArrayList<ProductMethodChooseData> chooseList) {
		this.chooseList = chooseList;
	}

	/** 按id先后 */
	@Override
	public int compareTo(ProductMethodData another) {
		return another == this ? 0 : Long.compare(getId(), another.getId());
	}

}
