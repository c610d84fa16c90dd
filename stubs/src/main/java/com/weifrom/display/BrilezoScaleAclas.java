package com.weifrom.display;

/**
 * Stand-in for an Aclas price scale on a serial port; see BrilezoScale for where its readings come from.
 */
public class BrilezoScaleAclas extends BrilezoScale {

	private BrilezoScaleAclas(String port, BrilezoScaleCallBack callBack) {
		super(port, callBack);
	}

	/** The scale on the port, or null when the port does not exist. */
	public static BrilezoScaleAclas getNewIntance(String port, BrilezoScaleCallBack callBack) {
		return BrilezoCustomerDisplay.getComNames().contains(port) ? new BrilezoScaleAclas(port, callBack) : null;
	}
}
