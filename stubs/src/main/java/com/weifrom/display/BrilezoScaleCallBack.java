package com.weifrom.display;

import java.math.BigDecimal;

/**
 * Stand-in for the scale library's callback: receives each reading of a scale.
 */
public interface BrilezoScaleCallBack {

	void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice);
}
