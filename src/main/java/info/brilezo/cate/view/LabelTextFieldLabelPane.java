/*
 * Places a title label on the left and a unit label on the right over a TextField. Both labels'
 * text is bound to string properties, and a click on either label focuses the field. On each
 * layout pass the field's side padding is enlarged to the labels' widths so typed text stays clear
 * of them.
 */
package info.brilezo.cate.view;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class LabelTextFieldLabelPane extends AnchorPane {
    private Label labelTitle;
    private Label labelUnit;
    private TextField textField;

    private StringProperty labelTitleText;
    private StringProperty labelUnitText;
    /**
     * Padding the field had at the start of the latest layout pass, before that pass widened it;
     * subclasses can read it.
     */
    protected Insets textFieldPadding;
    /** The field's padding as read at the first layout pass, before any widening. */
    private Insets textFieldBasePadding;

    public LabelTextFieldLabelPane(){
        labelTitle = new Label();
        labelUnit = new Label();
        textField = new TextField();

        getChildren().add(textField);
        getChildren().add(labelTitle);
        getChildren().add(labelUnit);

        // The field's anchors use the pane's padding as it stands in the constructor and are not
        // updated later.
        setBottomAnchor(textField, getPadding().getBottom());
        setLeftAnchor(textField, getPadding().getLeft());
        setRightAnchor(textField, getPadding().getRight());
        setTopAnchor(textField, getPadding().getTop());

        // Both labels stretch from top to bottom and sit 10 px in from their own side.
        setBottomAnchor(labelTitle, 0.0);
        setTopAnchor(labelTitle, 0.0);
        setLeftAnchor(labelTitle, 10.0);

        setBottomAnchor(labelUnit, 0.0);
        setTopAnchor(labelUnit, 0.0);
        setRightAnchor(labelUnit, 10.0);

        labelTitle.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                textField.requestFocus();
            }
        });

        labelUnit.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                textField.requestFocus();
            }
        });

        // Bound, so the labels' texts change only through these properties.
        labelTitleText = new SimpleStringProperty(this, "labelTitleText", "");

        labelTitle.textProperty().bind(labelTitleText);

        labelUnitText = new SimpleStringProperty(this, "labelUnitText", "");

        labelUnit.textProperty().bind(labelUnitText);
    }

    @Override
    protected void layoutChildren() {
        // The AnchorPane layout runs first so the labels are sized for this pass before their
        // widths are compared.
        super.layoutChildren();

        // Widen the text field padding so the text does not run under the labels
        textFieldPadding = textField.getPadding();
        if(textFieldBasePadding == null){
            // Captured once, so each widening adds the label widths to the original padding rather
            // than to padding already widened. If the title later grows to 60, the left side
            // becomes 5 + 60 = 65, not 45 + 60.
            textFieldBasePadding = textFieldPadding;
        }
        // Both sides are widened whenever either side is too narrow, and the label widths are
        // added to the padding first read. For example, left padding 5 and a 40px title give 45. The
        // next pass sees 45 ≥ 40 and leaves it alone until a label grows.
        if(textField.getPadding().getLeft() < labelTitle.getWidth() ||
                textField.getPadding().getRight() < labelUnit.getWidth()){
            // Top and bottom are kept from the current padding. setPadding requests another
            // layout, and the check above stops the repeat once both sides cover their labels.
            textField.setPadding(new Insets(textFieldPadding.getTop(),
                    textFieldBasePadding.getRight() + labelUnit.getWidth(), textFieldPadding.getBottom(),
                    textFieldBasePadding.getLeft() + labelTitle.getWidth()));
        }
    }

    public final StringProperty LabelTitleText(){
        return labelTitleText;
    }

    public void setLabelTitleText(String labelTitleText){
        LabelTitleText().set(labelTitleText);
    }

    public String getLabelTitleText(){
        return labelTitleText == null ? "" : labelTitleText.getValue();
    }

    public StringProperty LabelUnitText(){
        return labelUnitText;
    }

    public final void setLabelUnitText(String labelUnitText){
        LabelUnitText().set(labelUnitText);
    }

    public String getLabelUnitText(){
        return labelUnitText == null ? "" : labelUnitText.getValue();
    }

    public TextField getTextField() {
        return textField;
    }

    public void setTextField(TextField textField) {
        this.textField = textField;
    }
}
