/*
 * A text field fills the whole AnchorPane and a label sits on top of it, pinned 10 pixels from the
 * right edge. The public labelText property drives the label through a binding, and a width
 * listener keeps the field's right padding in step with the label's width.
 */
package info.brilezo.cate.view;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 * Text field with a label (such as a unit) drawn over its right end. Clicking the label focuses
 * the field.
 */
public class TextFieldLabelPane extends AnchorPane {
    private Label label;
    private TextField textField;

    private StringProperty labelText;

    public TextFieldLabelPane(){
        label = new Label();
        textField = new TextField();

        getChildren().add(textField);
        // Added after the field so it is drawn on top and takes clicks over the field's right end.
        getChildren().add(label);

        setBottomAnchor(textField, 0.0);
        setLeftAnchor(textField, 0.0);
        setRightAnchor(textField, 0.0);
        setTopAnchor(textField, 0.0);

        // No left anchor, so the label keeps its own width and hugs the right side; the top and
        // bottom anchors stretch it to the field's height.
        setBottomAnchor(label, 0.0);
        setTopAnchor(label, 0.0);
        setRightAnchor(label, 10.0);

        label.setOnMouseClicked(event -> textField.requestFocus());

        // Typed text stops before the label.
        label.widthProperty().addListener((observable, oldValue, newValue) -> {
            Insets padding = textField.getPadding();
            // Right padding is the label width plus 15, which covers the 10 px anchor gap plus 5
            // more; a 20 px label gives 35. Insets takes top, right, bottom, left, so the field's
            // current left padding is passed last.
            textField.setPadding(new Insets(padding.getTop(), newValue.doubleValue() + 15, padding.getBottom(), padding.getLeft()));
        });

        labelText = new SimpleStringProperty(this, "labelText", "");
        // The binding is one-way, so label text can only change through labelText; setting the
        // label's text directly would throw because the property is bound.
        label.textProperty().bind(labelText);
    }

    public final StringProperty labelTextProperty(){
        return labelText;
    }

    public void setLabelText(String labelText){
        this.labelText.set(labelText);
    }

    public String getLabelText(){
        return labelText.get();
    }

    public TextField getTextField() {
        return textField;
    }
}
