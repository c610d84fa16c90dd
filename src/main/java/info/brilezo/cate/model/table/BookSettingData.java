/*
 * Table row for booking settings, holding one int, the meal duration in minutes, which defaults to
 * 60.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class BookSettingData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(BookSettingData.class);

	/**
	 * 60 is used until a stored setting overrides it; setMealTime accepts any int, zero and
	 * negatives included.
	 */
	private int mealTime = 60;// 用餐时长（分钟）

	public BookSettingData() {
		super(reflection);
	}

	public int getMealTime() {
		return mealTime;
	}

	public void setMealTime(int mealTime) {
		this.mealTime = mealTime;
	}

}
