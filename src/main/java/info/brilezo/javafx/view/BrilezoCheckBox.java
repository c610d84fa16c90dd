package info.brilezo.javafx.view;

import javafx.scene.control.CheckBox;

/**
 * 复选框
 */
public class BrilezoCheckBox extends CheckBox {
}
