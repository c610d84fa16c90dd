/*
 * Holds a production-area row with just a name. toString returns that name, so the object shows
 * its name wherever it is turned into text, and an unset name shows as an empty string.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class ProductMakeData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(ProductMakeData.class);

	private String name = "";// 出品区域名称

	public ProductMakeData() {
		super(reflection);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
