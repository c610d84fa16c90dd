/*
 * Lays a password icon over the left edge of a PasswordField that fills the pane, using the
 * image_combobox stylesheet and style class. Clicking the icon focuses the field, and the field's
 * prompt text follows the property returned by TextFieldPromptText.
 */
package info.brilezo.cate.view;

import info.brilezo.javafx.manager.BrilezoResourcesManager;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.PasswordField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ImagePassTextFieldPane extends AnchorPane {
    private ImageView imageView;
    private PasswordField textField;

    private StringProperty promptText;

    public ImagePassTextFieldPane(){
        getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("image_combobox").toExternalForm());
        getStyleClass().add("image-combobox");

        imageView = new ImageView();
        textField = new PasswordField();

        imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("login_pw_icon.png"));

        getChildren().add(textField);
        getChildren().add(imageView);

        textField.getStyleClass().add("combobox");
        setBottomAnchor(textField, 0.0);
        setLeftAnchor(textField, 0.0);
        setRightAnchor(textField, 0.0);
        setTopAnchor(textField, 0.0);

        setBottomAnchor(imageView, 10.0);
        setLeftAnchor(imageView, 10.0);
        setTopAnchor(imageView, 10.0);

        // The initial left padding is the pane's left padding plus 50, read once here; it holds
        // until the icon's fitWidth changes.
        textField.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(), getPadding().getBottom(),
                getPadding().getLeft() + 50));

        imageView.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                textField.requestFocus();
            }
        });

        // On a fitWidth change the insets become 0 top and bottom, the pane's right padding on the
        // right, and exactly the fit width on the left. A fit width of 40 gives insets 0, right,
        // 0, 40, replacing the earlier offset of 50. The listener does not fire for the width the
        // icon already has.
        imageView.fitWidthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                textField.setPadding(new Insets(0, getPadding().getRight(), 0,
                        imageView.getFitWidth()));
            }
        });

        promptText = new SimpleStringProperty(this, "textFieldPromptText", "");

        // The field's prompt text is now bound, so it must be changed through
        // setTextFieldPromptText; calling setPromptText on the field directly throws.
        textField.promptTextProperty().bind(promptText);
    }

    public PasswordField getTextField() {
        return textField;
    }

    public void setTextField(PasswordField textField) {
        this.textField = textField;
    }

    public StringProperty TextFieldPromptText(){
        return promptText;
    }

    public void setTextFieldPromptText(String promptText){
        TextFieldPromptText().set(promptText);
    }

    public String getTextFieldPromptText(){
        return promptText == null ? "" : promptText.getValue();
    }
}
