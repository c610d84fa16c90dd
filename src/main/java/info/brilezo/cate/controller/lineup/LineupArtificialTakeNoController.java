/*
 * Lets staff issue a queue number by hand. The user picks a queue table type and may type a party
 * size and a phone number; lineupTakeNo then saves a new QueueOrderData, sends it to the printer
 * manager and clears the form. The type combo box is filled from the non-deleted queue tables and
 * is refilled through an observer whenever that table reports adds, updates or deletes. Its
 * selected index is kept in step with MainQueueController both ways: selection changes push the
 * index there, and onStart restores it from there. Text listeners cap both input fields by putting
 * back the previous value.
 */
package info.brilezo.cate.controller.lineup;

import info.brilezo.cate.controller.main.MainQueueController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelCombobox;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class LineupArtificialTakeNoController extends BrilezoController {
    public static final String PANE_NAME = "lineup/lineup_artificial_take_no";

    @FXML
    private LabelCombobox<QueueTableData> labelcomboboxQueueTableType;
    @FXML
    private LabelTextFieldLabelPane labeltextfieldlabelQueue;
    @FXML
    private BrilezoLabelFieldInteger labelfieldQueuePhoneNum;

    /**
     * One order object, created in onCreate and refilled on every successful lineupTakeNo before
     * it is passed to addData and startQueue.
     */
    private QueueOrderData queueOrderDate;

    @Override
    protected void onCreate() {
        queueOrderDate = new QueueOrderData();
        initData();
    }

    /**
     * Clears the combo items before refilling them, so repeated calls from the observer never add
     * duplicate entries.
     */
    private void initData() {

        labelcomboboxQueueTableType.getCombobox().getItems().clear();
        ArrayList<QueueTableData> queueTableDatas = CateAppManager.getInstance().getCateTableManager().getQueueTableTable().getAllDataListNotDelete();
        for (QueueTableData queueTableData : queueTableDatas) {
            labelcomboboxQueueTableType.getCombobox().getItems().add(queueTableData);
        }
    }

    @Override
    protected void onControl() {
        BrilezoDataObservable<QueueTableData> observable = CateAppManager.getInstance().getCateTableManager().getQueueTableTable().getTableObservable();
        // The observer rebuilds the whole list for all three change kinds and ignores which rows
        // changed.
        observable.addObserver(new BrilezoDataObserver<QueueTableData>() {
            @Override
            public void dataUpdate(ArrayList<QueueTableData> objects) {
                initData();
            }

            @Override
            public void dataDelete(ArrayList<QueueTableData> objects) {
                initData();
            }

            @Override
            public void dataAdd(ArrayList<QueueTableData> objects) {
                initData();
            }
        });
        addObservable(observable);
        labeltextfieldlabelQueue.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                                String oldValue, String newValue) {
                // Accepts empty text, or text that BrilezoUtilsMath.isInteger accepts and that is
                // at most two characters long; anything else puts back oldValue. For example,
                // typing "3" after "12" gives "123", which is reset to "12". Putting back the old
                // text runs this listener again with a valid value, so it settles after one nested
                // call.
                if (!newValue.isEmpty() && (!BrilezoUtilsMath.isInteger(newValue) || newValue.length() > 2)) {
                    labeltextfieldlabelQueue.getTextField().setText(oldValue);
                }
            }
        });

        labelfieldQueuePhoneNum.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Caps the phone field at 11 characters; a twelfth character puts back the
                // previous text.
                if (newValue.length() > 11) {
                    labelfieldQueuePhoneNum.getTextField().setText(oldValue);
                }
            }
        });
        labelfieldQueuePhoneNum.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue.length() > 11) {
                    labelfieldQueuePhoneNum.getTextField().setText(oldValue);
                }
            }
        });
        labelcomboboxQueueTableType.getCombobox().getSelectionModel().selectedItemProperty().addListener(new ChangeListener<QueueTableData>() {
            @Override
            public void changed(ObservableValue<? extends QueueTableData> observable, QueueTableData oldValue, QueueTableData newValue) {
                // Passes the selected index, not the item, to MainQueueController. The index names
                // the same table there only if both controllers list the tables in the same order.
                getController(MainQueueController.class).selectTable(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedIndex());
            }
        });
    }

    @Override
    protected void onStart() {
        // Restores the selection by index each time the pane starts. This fires the listener
        // above, which writes the same index back.
        labelcomboboxQueueTableType.getCombobox().getSelectionModel().select(getController(MainQueueController.class).getSelectTable());
    }

    @FXML
    public void lineupTakeNo() {
        // Refuses to issue numbers while no queue table type exists: it shows a toast and returns
        // before reading any field.
        if (CateAppManager.getInstance().getCateTableManager().getQueueTableTable().getAllDataListNotDelete().size() < 1) {
            CateDialogHelper.getInstance().showToastDialog("您当前没有设置排队餐台，请于后台添加排队餐台类型。", 1);
            return;
        }
        // Without a selected type there is no code prefix or table type, so the method returns
        // silently.
        if (labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem() == null) {
            return;
        }
        // An empty phone passes. A non-empty one must, once trimmed, match as a whole: a 13x to
        // 18x prefix or 199, then eight more digits, 11 digits in all. For example, 13812345678
        // passes. 12345678901 fails, so only the toast is shown and the form stays filled.
        if (!labelfieldQueuePhoneNum.getTextField().getText().trim().matches(""
                + "^((13[0-9])"
                + "|(14[0-9])"
                + "|(15[0-9])"
                + "|(18[0-9])"
                + "|(17[0-9])"
                + "|(19[9]))\\d{8}")
                && !labelfieldQueuePhoneNum.getTextField().getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
        } else {
            // An empty party size is stored as 0. Otherwise the text is parsed; the listener above
            // keeps it to two characters, so it holds at most 99.
            queueOrderDate.setPeopleCount(labeltextfieldlabelQueue.getTextField().getText().isEmpty() ? 0 : Integer.parseInt(labeltextfieldlabelQueue.getTextField().getText()));
            queueOrderDate.setFromType(1);
            // The code is the count of today's orders for the selected prefix plus one. With four
            // already issued today for a prefix, the new order gets 5.
            queueOrderDate.setCode((CateAppManager.getInstance().getCateTableManager().getQueueOrderTable().getOrderCountToday(
                    BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem().getCodePrefix()) + 1));
            queueOrderDate.setTableType(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem().getTableType());
            queueOrderDate.setPhone(labelfieldQueuePhoneNum.getTextField().getText());
            queueOrderDate.setCodePrefix(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem().getCodePrefix());
            // The order is saved first and then printed; the printer address comes from the user
            // config key main_printer_device_ip.
            CateAppManager.getInstance().getCateTableManager().getQueueOrderTable().addData(queueOrderDate);
            CateAppManager.getInstance().getCatePrinterManager().startQueue(queueOrderDate, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            // Both fields are cleared before syncCurrentControl and the success toast, so the form
            // is ready for the next entry.
            labelfieldQueuePhoneNum.getTextField().setText("");
            labeltextfieldlabelQueue.getTextField().setText("");
            CateAppManager.getInstance().syncCurrentControl();
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_take_no_succeed"), 1);
        }
    }

    /**
     * Selecting by index fires the selection listener, which passes the same index on to
     * MainQueueController.
     */
    public void selectTableType(int index)
    {
        labelcomboboxQueueTableType.getCombobox().getSelectionModel().select(index);
    }
}
