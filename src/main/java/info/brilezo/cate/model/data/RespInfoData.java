/*
 * Holds a single trace string, empty rather than null until setTrace is called.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class RespInfoData implements Serializable {

	private String trace = "";

	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

}
