/*
 * Dialog controller for choosing a start and end time of day and passing both as Calendars to a
 * caller-supplied listener. Each start sets both calendars to now; setTime then copies their hour
 * and minute into the int fields and the four text fields, and it is the only place that writes
 * those fields. Typed text reaches the calendars through inputTime, which sets the values
 * directly. The plus and minus buttons go through changeTime, which uses Calendar.add so that
 * steps carry over between minutes, hours and days. onSure accepts only a start strictly before
 * the end.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.view.TimePane;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

/**
 * 时间段
 */
public class TakeselfTimeBucketController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/takeself_time_bucket";

    private BrilezoDialog dialog;
    @FXML
    private TimePane tpStartHour;
    @FXML
    private TimePane tpStartMinute;
    @FXML
    private TimePane tpEndHour;
    @FXML
    private TimePane tpEndMinute;
    /**
     * Mirrors of the calendars' current hour and minute, rewritten by setTime and used as the base
     * values for the next edit.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private TimeBucketConfirmListener timeBucketConfirmListener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onStartRepeat() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        setTime();
    }

    /**
     * Setting a text field to the text it already holds raises no change event, which ends the
     * chain of listener, inputTime and setTime calls; minutes are shown unpadded, e.g. 5 rather
     * than 05.
     */
    private void setTime() {
        startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = startCalendar.get(Calendar.MINUTE);
        endMinute = endCalendar.get(Calendar.MINUTE);
        tpStartHour.getTextField().setText(String.valueOf(startHour));
        tpStartMinute.getTextField().setText(String.valueOf(startMinute));
        tpEndHour.getTextField().setText(String.valueOf(endHour));
        tpEndMinute.getTextField().setText(String.valueOf(endMinute));
    }

    private void changeTime(Calendar calendar, int hour, int minutes, int type, int value) {
        // Both calendars take their date from startCalendar, so the end time is kept on the
        // start's day before the step is added.
        calendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), hour, minutes);
        // Calendar.add carries over: at 10:59, adding one minute gives 11:00 and setTime updates
        // both the hour and minute fields. At 23:30, adding one hour gives 0:30 on the next day;
        // when this is the start calendar, that day becomes the date for later edits of both
        // calendars.
        calendar.add(type, value);
        setTime();

    }

    private void inputTime(Calendar calendar, int hour, int minutes, int type, int value) {
        // Unlike changeTime, nothing is added here; the typed hour and minute are set as they are.
        calendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), hour, minutes);
        setTime();
    }

    @Override
    protected void onControl() {
        tpStartHour.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // An empty field changes nothing, so clearing it keeps the last value. A value
                // over 23 falls back to the previous text: with 15 shown, typing a 0 gives 150,
                // startHour stays 15 and setTime writes 15 back.
                if (!newValue.isEmpty()) {
                    if (Integer.parseInt(newValue) > 23) {
                        startHour = Integer.parseInt(oldValue);
                    } else {
                        startHour = Integer.parseInt(newValue);
                    }
                    inputTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, startHour);
                }
            }
        });

        tpStartMinute.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Same scheme as the hour listener, with 59 as the limit for minutes.
                if (!newValue.isEmpty()) {
                    if (Integer.parseInt(newValue) > 59) {
                        startMinute = Integer.parseInt(oldValue);
                    } else {
                        startMinute = Integer.parseInt(newValue);
                    }
                    inputTime(startCalendar, startHour, startMinute, Calendar.MINUTE, startMinute);
                }
            }
        });

        // The end-time listeners update endCalendar, whose date is still taken from startCalendar
        // inside inputTime.
        tpEndHour.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    if (Integer.parseInt(newValue) > 23) {
                        endHour = Integer.parseInt(oldValue);
                    } else {
                        endHour = Integer.parseInt(newValue);
                    }
                    inputTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, endHour);
                }
            }
        });

        tpEndMinute.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    if (Integer.parseInt(newValue) > 59) {
                        endMinute = Integer.parseInt(oldValue);
                    } else {
                        endMinute = Integer.parseInt(newValue);
                    }
                    inputTime(endCalendar, endHour, endMinute, Calendar.MINUTE, endMinute);
                }
            }
        });

        // Each plus or minus button steps its calendar by one hour or one minute from the values
        // currently shown.
        tpStartHour.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, 1);
            }
        });

        tpStartHour.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, -1);
            }
        });

        tpStartMinute.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.MINUTE, 1);
            }
        });

        tpStartMinute.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.MINUTE, -1);
            }
        });

        tpEndHour.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, 1);
            }
        });

        tpEndHour.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, -1);
            }
        });

        tpEndMinute.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.MINUTE, 1);
            }
        });

        tpEndMinute.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.MINUTE, -1);
            }
        });
    }

    @FXML
    public void onSure() {
        if (timeBucketConfirmListener != null) {
            // Compares epoch milliseconds, so equal start and end times are rejected as well; with
            // no listener set, nothing happens and the dialog stays open.
            if (startCalendar.getTime().getTime() < endCalendar.getTime().getTime()) {
                timeBucketConfirmListener.onGetTime(startCalendar, endCalendar);
                dialog.close();
            } else {
                CateDialogHelper.getInstance().showToastDialog("开始时间必须小于结束时间", 1);
            }
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setOnTimeBucketConfirmListener(TimeBucketConfirmListener timeBucketConfirmListener) {
        this.timeBucketConfirmListener = timeBucketConfirmListener;
    }

    public interface TimeBucketConfirmListener {

        void onGetTime(Calendar start, Calendar end);

    }

}
