package com.weifrom.display;

/**
 * Stand-in for a Shunzhan weighing (platform) scale on a serial port; see BrilezoScale for where its readings come from.
 */
public class BrilezoScaleShunzhanJW extends BrilezoScale {

	private BrilezoScaleShunzhanJW(String port, BrilezoScaleCallBack callBack) {
		super(port, callBack);
	}

	/** The scale on the port, or null when the port does not exist. */
	public static BrilezoScaleShunzhanJW getNewIntance(String port, BrilezoScaleCallBack callBack) {
		return BrilezoCustomerDisplay.getComNames().contains(port) ? new BrilezoScaleShunzhanJW(port, callBack) : null;
	}
}
