/*
 * Wraps a single list of String entries that starts empty and is returned live by its getter, so
 * callers may append to it directly.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionUpdateDataFromServer implements Serializable {

	private ArrayList<String> actionList = new ArrayList<>();

	public ArrayList<String> getActionList() {
		return actionList;
	}

	public void setActionList(ArrayList<String> actionList) {
		this.actionList = actionList;
	}

}
