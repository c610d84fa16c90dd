/*
 * Lays a Label over the left side of a TextField inside an AnchorPane. The field fills the pane,
 * and the label sits five pixels in from the left. The field's left padding follows the label's
 * width so typed text starts after the label. The label text is bound to labelText, and the
 * protected constructor lets subclasses supply a restricted field.
 */
package info.brilezo.javafx.view.labelfield;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 * 输入框，左侧显示标签文字（labelText），点击标签时输入框获得焦点
 */
public class BrilezoLabelField extends AnchorPane {

	private final Label label;

	private final TextField textField;

	private final StringProperty labelText = new SimpleStringProperty(this, "labelText", "");

	public BrilezoLabelField() {
		this(new TextField());
	}

	protected BrilezoLabelField(TextField textField) {
		getStyleClass().add("label-field");
		this.label = new Label();
		this.textField = textField;
		// The label is added after the field so it is drawn on top and receives the clicks.
		getChildren().addAll(textField, label);

		setTopAnchor(textField, 0.0);
		setBottomAnchor(textField, 0.0);
		setLeftAnchor(textField, 0.0);
		setRightAnchor(textField, 0.0);
		setTopAnchor(label, 0.0);
		setBottomAnchor(label, 0.0);
		setLeftAnchor(label, 5.0);

		label.textProperty().bind(labelText);
		label.setOnMouseClicked(event -> textField.requestFocus());
		// 输入文字从标签右侧开始
		label.widthProperty().addListener((observable, oldValue, newValue) -> {
			Insets padding = textField.getPadding();
			// Only the left padding changes. For example, a label 40 pixels wide gives a left
			// padding of 50.
			textField.setPadding(new Insets(padding.getTop(), padding.getRight(), padding.getBottom(), newValue.doubleValue() + 10));
		});
	}

	public TextField getTextField() {
		return textField;
	}

	public final StringProperty labelTextProperty() {
		return labelText;
	}

	public void setLabelText(String text) {
		labelText.set(text);
	}

	public String getLabelText() {
		return labelText.get();
	}

	public void setPromptText(String text) {
		textField.setPromptText(text);
	}

	public String getPromptText() {
		return textField.getPromptText();
	}
}
