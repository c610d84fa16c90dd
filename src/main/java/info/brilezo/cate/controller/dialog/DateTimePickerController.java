/*
 * Lets the user pick a date plus an hour and minute, and hands the result to a registered
 * DateTimePickerListener as a Calendar. onCreate bounds the two spinners. onStartRepeat refills
 * all three controls with the current time on every opening. onConfirm assembles the Calendar and
 * closes the dialog. Cancelling closes the dialog without calling the listener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;

import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

/**
 * 选择日期和时间（时、分），确认后以 Calendar 返回，秒为0。
 */
public class DateTimePickerController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/date_time_picker";

    private BrilezoDialog dialog;

    @FXML private DatePicker datePicker;
    @FXML private Spinner<Integer> spinnerHour;
    @FXML private Spinner<Integer> spinnerMinute;

    private DateTimePickerListener listener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onCreate() {
        // The hour spinner covers 0 to 23 and the minute spinner 0 to 59. With wrap-around on,
        // stepping up from 23 gives 0 and stepping down from minute 0 gives 59.
        spinnerHour.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 23, 0));
        spinnerMinute.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59, 0));
        spinnerHour.getValueFactory().setWrapAround(true);
        spinnerMinute.getValueFactory().setWrapAround(true);
    }

    @Override
    protected void onStartRepeat() {
        // 每次打开默认当前时间
        LocalDateTime now = LocalDateTime.now();
        datePicker.setValue(now.toLocalDate());
        spinnerHour.getValueFactory().setValue(now.getHour());
        spinnerMinute.getValueFactory().setValue(now.getMinute());
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        LocalDate date = datePicker.getValue();
        if (date == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择日期", 1);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // getInstance() fills in the current time, including milliseconds, and the six-argument
        // set below leaves milliseconds untouched. clear() wipes all of it, so the result has no
        // stray milliseconds.
        calendar.clear();
        // Calendar months start at 0, so a LocalDate month value of 3 is set as 2.
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth(), spinnerHour.getValue(),
                spinnerMinute.getValue(), 0);
        // The dialog closes before the optional listener runs.
        dialog.close();
        if (listener != null) {
            listener.onGetTime(calendar);
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setOnDateTimePickerListener(DateTimePickerListener listener) {
        this.listener = listener;
    }

    public interface DateTimePickerListener {
        void onGetTime(Calendar calendar);
    }
}
