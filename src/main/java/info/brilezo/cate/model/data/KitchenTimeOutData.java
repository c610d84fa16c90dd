/*
 * Serializable holder of three long values, timeOutTip1, timeOutTip2 and timeOutTip3, each zero
 * until set. The class imposes no ordering between them and no range on them.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class KitchenTimeOutData implements Serializable {

	private long timeOutTip1;
	private long timeOutTip2;
	private long timeOutTip3;

	public long getTimeOutTip1() {
		return timeOutTip1;
	}

	public void setTimeOutTip1(long timeOutTip1) {
		this.timeOutTip1 = timeOutTip1;
	}

	public long getTimeOutTip2() {
		return timeOutTip2;
	}

	public void setTimeOutTip2(long timeOutTip2) {
		this.timeOutTip2 = timeOutTip2;
	}

	public long getTimeOutTip3() {
		return timeOutTip3;
	}

	public void setTimeOutTip3(long timeOutTip3) {
		this.timeOutTip3 = timeOutTip3;
	}

}
