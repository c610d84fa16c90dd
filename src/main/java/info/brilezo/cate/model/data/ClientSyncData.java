/*
 * Serializable wrapper around a single list whose element type is left open.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientSyncData implements Serializable {

	private ArrayList<?> dataArrayList = new ArrayList<>();

	public ArrayList<?> getDataArrayList() {
		return dataArrayList;
	}

	/**
	 * Returns this so calls can chain, as in new ClientSyncData().setDataArrayList(list).
	 */
	public ClientSyncData setDataArrayList(ArrayList<?> dataArrayList) {
		this.dataArrayList = dataArrayList;
		return this;
	}

}
