package com.weifrom.display;

/**
 * Stand-in for a Shunzhan price scale on a serial port; see BrilezoScale for where its readings come from.
 */
public class BrilezoScaleShunzhan extends BrilezoScale {

	private BrilezoScaleShunzhan(String port, BrilezoScaleCallBack callBack) {
		super(port, callBack);
	}

	/** The scale on the port, or null when the port does not exist. */
	public static BrilezoScaleShunzhan getNewIntance(String port, BrilezoScaleCallBack callBack) {
		return BrilezoCustomerDisplay.getComNames().contains(port) ? new BrilezoScaleShunzhan(port, callBack) : null;
	}
}
