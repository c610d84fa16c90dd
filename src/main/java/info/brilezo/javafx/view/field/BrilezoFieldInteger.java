/*
 * Text field whose formatter rejects any edit that would leave a non-digit. Empty text is allowed,
 * but signs are not.
 */
package info.brilezo.javafx.view.field;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 只能输入数字的输入框
 */
public class BrilezoFieldInteger extends TextField {

	public BrilezoFieldInteger() {
		setTextFormatter(new TextFormatter<String>(change -> change.getControlNewText().matches("[0-9]*") ? change : null));
	}
}
