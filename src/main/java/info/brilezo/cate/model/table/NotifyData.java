/*
 * Holds one notification's content text, defaulting to an empty string, on top of CateTableData's
 * common state.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class NotifyData extends CateTableData {

	/**
	 * Per-class descriptor, shared by all instances through the constructor.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(NotifyData.class);

	private String content = "";

	public NotifyData() {
		super(reflection);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
