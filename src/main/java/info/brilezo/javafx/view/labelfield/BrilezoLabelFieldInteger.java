/*
 * Labelled field backed by BrilezoFieldInteger, so only digits can be typed.
 */
package info.brilezo.javafx.view.labelfield;

import info.brilezo.javafx.view.field.BrilezoFieldInteger;

/**
 * 带标签、只能输入数字的输入框
 */
public class BrilezoLabelFieldInteger extends BrilezoLabelField {

	public BrilezoLabelFieldInteger() {
		super(new BrilezoFieldInteger());
	}
}
