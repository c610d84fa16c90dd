/*
 * A plain Serializable product property holding an id, a name, min and max counts and a list of
 * ProductPropertyChooseData options. getPropertyName and setPropertyName alias name but are
 * excluded from JSON output and input, so only name appears in serialized data. min and max both
 * start at 0 and are not checked here against each other or against the option count.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品属性（如辣度），含若干选项，min/max 为可选数量
 */
public class ProductPropertyData implements Serializable {

	private long id;
	private String name = "";// 属性名
	private int min;
	private int max;
	private ArrayList<ProductPropertyChooseData> chooseList = new ArrayList<>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JSONField(serialize = false)
	public String getPropertyName() {
		return name;
	}

	@JSONField(deserialize = false)
	public void setPropertyName(String propertyName) {
		this.name = propertyName;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public ArrayList<ProductPropertyChooseData> getChooseList() {
		return chooseList;
	}

	public void setChooseList(ArrayList<ProductPropertyChooseData> chooseList) {
		this.chooseList = chooseList;
	}

}
