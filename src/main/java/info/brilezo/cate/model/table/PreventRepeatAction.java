/*
 * Table record of an int action type, a json text and a uuid text, with its descriptor built once
 * and passed up by the constructor.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class PreventRepeatAction extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(PreventRepeatAction.class);

	private int actionType;
	/**
	 * Both strings start empty; json is kept as raw text and not parsed here, and nothing here
	 * checks that uuid is unique.
	 */
	private String json = "";
	private String uuid = "";

	public PreventRepeatAction() {
		super(reflection);
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
