/*
 * Searches queue orders with a single numeric input, either by queue number or by phone number.
 * Two grouped toggle buttons choose the mode and also swap the field's label text. buttonQuery
 * turns the input into a mode code and a value and passes them to queryData: on
 * MainQueueController while flag is 0, on LineupSummaryController otherwise. setMainOrStatistaical
 * picks the target, and LineupSummaryController sets it to 1 when it shows. The field is cleared
 * after every query.
 */
package info.brilezo.cate.controller.lineup;

import info.brilezo.cate.controller.main.MainQueueController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class LineupQueryNumController extends BrilezoController {
    public static final String PANE_NAME = "lineup/lineup_query_num";

    @FXML
    private ToggleButton togglebuttonQueueNoQuery;
    @FXML
    private ToggleButton togglebuttonPhoneNumQuery;
    @FXML
    private BrilezoLabelFieldInteger labelfiledQueueQuery;

    private ToggleGroup group;
    /**
     * Loaded from the "application" bundle for the default locale; it supplies both label texts.
     */
    private ResourceBundle resourceBundle;
    /**
     * Starts at 0, so MainQueueController is the target until setMainOrStatistaical is called.
     */
    private int flag = 0;//标记 0:主页面使用  1：统计界面使用

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        togglebuttonQueueNoQuery.setToggleGroup(group);
        togglebuttonPhoneNumQuery.setToggleGroup(group);

        resourceBundle = ResourceBundle.getBundle("application", Locale.getDefault());
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle old_toggle, Toggle new_toggle) {
                // Sets the label text for whichever toggle just became selected.
                if (new_toggle != null) {
                    if (new_toggle == togglebuttonQueueNoQuery) {
                        labelfiledQueueQuery.setLabelText(resourceBundle.getString("labelfiled_queue_query_no"));
                    }
                    if (new_toggle == togglebuttonPhoneNumQuery) {
                        labelfiledQueueQuery.setLabelText(resourceBundle.getString("labelfiled_queue_query_phone_num"));
                    }
                } else {
                    // A null new toggle means the user clicked the selected button off;
                    // reselecting old_toggle keeps one mode active.
                    old_toggle.setSelected(true);
                }
            }
        });

        labelfiledQueueQuery.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Caps input at 11 characters, the length of a phone number; a twelfth character
                // puts back oldValue.
                if (!newValue.isEmpty()) {
                    if (newValue.length() > 11) {
                        labelfiledQueueQuery.getTextField().setText(oldValue);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        togglebuttonQueueNoQuery.setSelected(true);
        // setSelected(true) notifies the group listener only when the selection actually changes.
        // The label is also set here directly for the case where the toggle is still selected from
        // an earlier start.
        labelfiledQueueQuery.setLabelText(resourceBundle.getString("labelfiled_queue_query_no"));
    }

    /**
     * A value of 0 targets MainQueueController and any other value targets
     * LineupSummaryController, following the branch in buttonQuery.
     */
    public void setMainOrStatistaical(int flag) {
        this.flag = flag;
    }

    @FXML
    public void buttonQuery() {
        // Mode codes sent to queryData are 0 for empty text, 1 with the text parsed as a long, and
        // 2 with the raw text as the phone. For example, "15" in queue-number mode sends (1, 15,
        // ""). The long parse requires the field to hold only digits.
        if (flag == 0) {//主页面使用
            if (labelfiledQueueQuery.getTextField().getText().isEmpty()) {
                getController(MainQueueController.class).queryData(0, 0, "");
            } else if (togglebuttonQueueNoQuery.isSelected()) {
                //取号查询
                getController(MainQueueController.class).queryData(1, Long.parseLong(labelfiledQueueQuery.getTextField().getText()), "");
            } else {
                //手机号查询
                getController(MainQueueController.class).queryData(2, 0, labelfiledQueueQuery.getTextField().getText());
            }
        } else//统计界面时使用
        {
            if (labelfiledQueueQuery.getTextField().getText().isEmpty()) {
                getController(LineupSummaryController.class).queryData(0, 0, "");
            } else if (togglebuttonQueueNoQuery.isSelected()) {
                //取号查询
                getController(LineupSummaryController.class).queryData(1, Long.parseLong(labelfiledQueueQuery.getTextField().getText()), "");
            } else {
                //手机号查询
                getController(LineupSummaryController.class).queryData(2, 0, labelfiledQueueQuery.getTextField().getText());
            }
        }
        // Cleared in both branches after the call, so each query starts from an empty field.
        labelfiledQueueQuery.getTextField().setText("");
    }
}
