/*
 * Shows the printer settings screen, which swaps between a printer-status child pane and a
 * printer-cache child pane in the center of its root. Each time the screen starts, it may scan
 * every non-deleted printer on background threads. Each printer's status and print counts are
 * fetched in parallel, and a CountDownLatch joins the workers. Back on the FX thread, the results
 * go to the summary label and to both child controllers. A checkbox writes its state straight to
 * the user config, and a refresh button re-runs the start logic with a three-second throttle.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsResources;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class PrinterSettingController extends BrilezoController {
    public static String PANE_NAME = "setting/printer_setting_pane";

    @FXML
    private BorderPane root;
    @FXML
    private Button buttonPrintSetting;
    @FXML
    private Label labelPrinterStatus;
    @FXML
    private CheckBox chbUserBackup;

    private String printerStatusFormat;
    /**
     * True while the status pane is in the center; each toggle button press flips it.
     */
    private boolean flag = true;
    /**
     * Tallies written by worker threads through addOne, read and reset on the FX thread after each
     * scan.
     */
    private int online = 0;
    private int empty = 0;
    private int offline = 0;
    private BrilezoDialog brilezoDialog;
    /**
     * Time in milliseconds of the last accepted refresh; starting at zero lets the first click
     * through.
     */
    private long currentTime = 0;
    /**
     * Set at creation and by setNeedCheckPrinter, and cleared when a scan starts, so a scan runs
     * at most once per request.
     */
    private boolean isNeedCheckPrinter;

    @Override
    protected void onCreate() {
        isNeedCheckPrinter = true;
        // The button keeps its other caption from the resource bundle as user data, so the click
        // handler can swap the two.
        buttonPrintSetting.setUserData(BrilezoUtilsResources.getInstance().getDefaultResourceBundle().getString("button_printer_status"));
        // The label's FXML text is kept as a format template with four placeholders (total,
        // online, empty, offline), so later scans can refill it.
        printerStatusFormat = labelPrinterStatus.getText();
        labelPrinterStatus.setText(String.format(printerStatusFormat, 0, 0, 0, 0));

        // Start with the status pane so the center matches flag being true.
        CateAppManager.getInstance().changePane(PrinterStatusController.PANE_NAME, ((pane) -> {
            root.setCenter(pane);
        }));
    }

    @Override
    protected void onControl() {
        buttonPrintSetting.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The button's user data holds the alternate caption; swap it with the current one
                String text = (String) buttonPrintSetting.getUserData();
                buttonPrintSetting.setUserData(buttonPrintSetting.getText());
                buttonPrintSetting.setText(text);

                // When flag is true the status pane is showing, so switch to the cache pane;
                // otherwise switch back.
                if (flag) {
                    CateAppManager.getInstance().changePane("setting/printer_cache_pane", ((pane) -> {
                        root.setCenter(pane);
                    }));
                } else {
                    CateAppManager.getInstance().changePane(PrinterStatusController.PANE_NAME, ((pane) -> {
                        root.setCenter(pane);
                    }));
                }
                flag = !flag;
            }
        });

        chbUserBackup.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean aBoolean, Boolean aBoolean2) {

                // The new value is saved right away, so the setting lasts even if the screen is
                // left without any other action.
                CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", aBoolean2);
                CateXmlConfig.getUserConfig().saveConfig();
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // Only the child pane that is showing is told to show again, and printers are scanned only
        // from the status view.
        if (flag) {
            if (isNeedCheckPrinter) {
                isNeedCheckPrinter = false;
                checkPrinter();
            }
            BrilezoController.getController(PrinterStatusController.class).onShow();
        } else {
            BrilezoController.getController(PrinterCacheController.class).onShow();
        }
        // This re-reads the checkbox from the config; if the value differs, the listener fires and
        // saves that same value back.
        chbUserBackup.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_use_backup_printer", false));
    }

    private void checkPrinter() {
        // The list is read on the calling thread and then shared with the workers, which change
        // each entry in place.
        ArrayList<PrinterDeviceData> printerDeviceDatas = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
        BrilezoDialogBuilder builder = CateDialogHelper.getInstance().getProgressIndicatorBuilder();
        brilezoDialog = builder.getBrilezoDialog();
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // One count per printer. With no printers the latch starts at zero, so await
                // returns at once and the label shows all zeros.
                CountDownLatch countDown = new CountDownLatch(printerDeviceDatas.size());
                // The dialog must be shown on the FX thread, because this code runs on a pooled
                // thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        builder.showDialog();
                    }
                });
                for (PrinterDeviceData printerDeviceData : printerDeviceDatas) {
                    checkPrinterStatus(printerDeviceData, countDown);
                }
                try {
                    // This blocks the pooled thread, not the FX thread, until each worker has
                    // counted down.
                    countDown.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Example: three printers with statuses 0, 0 and 1 give format(template,
                        // 3, 2, 0, 1). Any other status counts only toward the total.
                        labelPrinterStatus.setText(String.format(printerStatusFormat, printerDeviceDatas.size(), online, empty, offline));
                        // Either child controller may not exist yet, so each one is checked before
                        // it gets the data.
                        if (BrilezoController.getController(PrinterStatusController.class) != null) {
                            BrilezoController.getController(PrinterStatusController.class).initData(printerDeviceDatas);
                        }

                        if (BrilezoController.getController(PrinterCacheController.class) != null) {
                            BrilezoController.getController(PrinterCacheController.class).initData(printerDeviceDatas);
                        }
                        // Reset after the label is drawn so the next scan counts from zero.
                        online = 0;
                        empty = 0;
                        offline = 0;
                        brilezoDialog.close();
                    }
                });
            }
        });
    }

    @FXML
    public void buttonBack() {
        CateAppManager.getInstance().go2MainPane();
    }

    private void checkPrinterStatus(PrinterDeviceData printerDeviceData, CountDownLatch countDown) {
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // The countDown in finally runs even if a status or count lookup throws, so the
                // awaiting thread is not left blocked.
                try {
                printerDeviceData.setStatus(CateAppManager.getInstance().getCatePrinterManager().getPrinterStatus(printerDeviceData.getIp()));
                printerDeviceData.setPrinted(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintedCountByIp(printerDeviceData.getIp()));
                printerDeviceData.setPrinting(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintingCountByIp(printerDeviceData.getIp()));
                addOne(printerDeviceData);
                } finally {
                countDown.countDown();
                }
            }
        });
    }

    // Status codes: 0 online, 2 empty, 1 offline
    private synchronized void addOne(PrinterDeviceData printerDeviceData) {
        // This is synchronized on the controller because several workers call it at once; without
        // the lock, increments could be lost.
        if (printerDeviceData.getStatus() == 0) {
            online++;
        } else if (printerDeviceData.getStatus() == 2) {
            empty++;
        } else if (printerDeviceData.getStatus() == 1) {
            offline++;
        }
    }

    @FXML
    public void buttonRefresh() {
        // Example: after an accepted refresh at 10000 ms, a click at 12500 gives 2500 and shows
        // the toast, while a click at 13001 goes through. This only re-runs onStartRepeat, which
        // rescans only if isNeedCheckPrinter was set again.
        if (System.currentTimeMillis() - currentTime > 3000) {
            currentTime = System.currentTimeMillis();
            onStartRepeat();
        } else {
            CateDialogHelper.getInstance().showToastDialog("点击过于频繁，请稍后再试！", 1);
        }
    }

    @FXML
    public void buttonLockMain() {
    }

    @FXML
    public void buttonPrintSetting() {
        CateAppManager.getInstance().initRootPaneByFxmlName(PrintSettingSetControl.PANE_NAME);
    }

    /**
     * Lets other code ask for a fresh printer scan on the next onStartRepeat.
     */
    public void setNeedCheckPrinter(boolean needCheckPrinter) {
        isNeedCheckPrinter = needCheckPrinter;
    }
}
