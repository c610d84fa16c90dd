/*
 * Text field whose formatter rejects any edit that would leave anything other than digits with at
 * most one dot.
 */
package info.brilezo.javafx.view.field;

import java.math.BigDecimal;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 只能输入金额（数字和一个小数点）的输入框
 */
public class BrilezoFieldDecimal extends TextField {

	public BrilezoFieldDecimal() {
		// Accepted texts include "12", "12." and ".5". Texts such as "1.2.3" and "-1" are
		// rejected.
		setTextFormatter(new TextFormatter<String>(change -> change.getControlNewText().matches("[0-9]*(\\.[0-9]*)?") ? change : null));
	}

	/**
	 * 输入的金额，未输入时为0
	 */
	public BigDecimal getBigDecimal() {
		String text = getText().trim();
		if (text.isEmpty() || text.equals(".")) {
			return BigDecimal.ZERO;
		}
		// "12." gives 12 and ".5" gives 0.5.
		return new BigDecimal(text);
	}
}
