/*
 * Holds a member level's name, which defaults to an empty string.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class MemberLevelData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MemberLevelData.class);

	private String levelName = "";

	public MemberLevelData() {
		super(reflection);
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	/**
	 * Returns the raw name, so any string conversion of a level shows just its name, and a new
	 * level converts to an empty string instead of the default class-and-hash text.
	 */
	@Override
	public String toString() {
		return levelName;
	}

}
