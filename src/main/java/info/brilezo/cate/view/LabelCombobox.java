/*
 * Lays a text label over the left edge of a ComboBox that fills the pane, styled by the
 * label_combobox stylesheet. The label's text is bound to labelText, and clicking the label opens
 * the dropdown. The combobox's left padding tracks the label's width so entries start after it.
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class LabelCombobox<E> extends AnchorPane {
    private Label label;
    private ComboBox<E> combobox;

    private SimpleStringProperty labelText;

    public LabelCombobox(){
        getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("label_combobox").toExternalForm());
        getStyleClass().add("label-combobox");

        label = new Label();
        combobox = new ComboBox<>();

        getChildren().add(combobox);
        getChildren().add(label);

        combobox.getStyleClass().add("combobox");
        setBottomAnchor(combobox, 0.0);
        setLeftAnchor(combobox, 0.0);
        setRightAnchor(combobox, 0.0);
        setTopAnchor(combobox, 0.0);

        setBottomAnchor(label, 0.0);
        // Uses the pane's left padding as it stands here; later padding is not followed.
        setLeftAnchor(label, getPadding().getLeft());
        setTopAnchor(label, 0.0);

        // A new Label has not been laid out yet, so its width is 0 here and this padding equals
        // the pane's own; the width listener below supplies the real offset.
        combobox.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(), getPadding().getBottom(),
                getPadding().getLeft() + label.getWidth()));

        label.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                combobox.show();
            }
        });

        // Each label width change, including the first layout, resets the insets to 0 top and
        // bottom, the pane's right padding, and the label width on the left. A label laid out 60
        // px wide gives a left padding of 60.
        label.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                combobox.setPadding(new Insets(0, getPadding().getRight(), 0,
                        label.getWidth()));
            }
        });

        labelText = new SimpleStringProperty(this, "labelText", "");

        // Bound, so the label's text can only change through labelText; setting it on the label
        // directly throws.
        label.textProperty().bind(labelText);
    }

    public final StringProperty LabelText(){
        return labelText;
    }

    public void setLabelText(String labelText){
        LabelText().set(labelText);
    }

    public String getLabelText(){
        return labelText == null ? "" : labelText.getValue();
    }

    public ComboBox<E> getCombobox() {
        return combobox;
    }

    public void setCombobox(ComboBox<E> combobox) {
        this.combobox = combobox;
    }
}
