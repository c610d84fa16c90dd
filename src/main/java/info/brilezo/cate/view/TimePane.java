/*
 * Lays out a minus button, a centred text field and a plus button in one row, 5 pixels apart. The
 * pane holds no value and does no checking; the getters hand out the field and both buttons.
 */
package info.brilezo.cate.view;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * Hour or minute input: a text field between a minus and a plus button. The owner wires the
 * buttons to change the value.
 */
public class TimePane extends HBox {
    private Button minus;
    private TextField textField;
    private Button add;

    public TimePane(){
        minus = new Button("-");
        textField = new TextField();
        add = new Button("+");

        // Sets only a preferred width of about three characters; it does not limit how much can be
        // typed.
        textField.setPrefColumnCount(3);
        textField.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(5);
        getChildren().addAll(minus, textField, add);
    }

    public TextField getTextField() {
        return textField;
    }

    public Button getAdd() {
        return add;
    }

    public Button getMinus() {
        return minus;
    }
}
