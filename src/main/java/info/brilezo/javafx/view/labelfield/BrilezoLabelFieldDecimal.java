/*
 * Labelled field backed by BrilezoFieldDecimal, so only digits and one dot can be typed.
 */
package info.brilezo.javafx.view.labelfield;

import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

/**
 * 带标签、只能输入金额的输入框
 */
public class BrilezoLabelFieldDecimal extends BrilezoLabelField {

	public BrilezoLabelFieldDecimal() {
		super(new BrilezoFieldDecimal());
	}
}
