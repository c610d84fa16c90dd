/*
 * Shows today's queue orders for one queue table type and one status, with a query pane docked on
 * the right. The type combo box is filled with non-deleted queue tables and the status combo with
 * ApplicationConfig.QUEUE_STATUS; changing either reruns initData, which loads today's orders for
 * the selected code prefix and status. Each time the pane is shown, onStartRepeat loads
 * LineupQueryAndTakeNoController's pane into the right region. It also sets
 * LineupQueryNumController's target to 1, so queries made there come back through queryData here.
 * queryData replaces the list with today's orders, either all of them, by code or by phone, and
 * numbers the rows from 1.
 */
package info.brilezo.cate.controller.lineup;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

public class LineupSummaryController extends BrilezoController {
    public static final String PANE_NAME = "lineup/lineup_summary";

    @FXML
    private BorderPane lineupSummartRoot;
    @FXML
    private ComboBox<QueueTableData> comBoBoxLineupSummary;
    @FXML
    private ListView<QueueOrderData> listViewLineupSummary;

    /**
     * Replaced by a new list on every load and then handed to the list view, so the view shows
     * whichever list was set last.
     */
    private ObservableList<QueueOrderData> lineupTakeNoObLists;

    private ResourceBundle resourceBundle;

    @FXML
    private ComboBox<String> comBoBoxStatus;

    @Override
    protected void onCreate() {

        // Filled only here in onCreate; nothing in this class refills it.
        for (QueueTableData queueTableData : CateAppManager.getInstance().getCateTableManager().getQueueTableTable().getAllDataListNotDelete()) {
            comBoBoxLineupSummary.getItems().add(queueTableData);
        }

        lineupTakeNoObLists = FXCollections.observableArrayList();

        resourceBundle = ResourceBundle.getBundle("application", Locale.getDefault());

        // The order of the status entries matters: initData passes the selected index plus one, so
        // the first entry sends 1.
        for (int i = 0; i < ApplicationConfig.QUEUE_STATUS.length; i++) {
            comBoBoxStatus.getItems().add(ApplicationConfig.QUEUE_STATUS[i]);
        }

    }

    @Override
    protected void onControl() {
        //为listView绑定listCell的处理类
        listViewLineupSummary.setCellFactory(BrilezoListCell.forListView(QueueOrderData.class,
                "listcell/lineup_summary_list_cell"));
        comBoBoxLineupSummary.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<QueueTableData>() {
            @Override
            public void changed(ObservableValue<? extends QueueTableData> observable,
                                QueueTableData oldValue, QueueTableData newValue) {
                QueueTableData queueTableData = comBoBoxLineupSummary.getSelectionModel().getSelectedItem();
                // Reloads only when a type is selected; a null selection is ignored.
                if (queueTableData != null) {
                    initData();
                }
            }
        });
        comBoBoxStatus.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A null status selection is ignored in the same way.
                if (newValue != null) {
                    initData();
                }
            }
        });
    }

    @Override
    protected void onStart() {

        // Selecting index 0 in each combo fires its listener and loads the list. With an empty
        // type list no item gets selected, and initData stops at its null check.
        comBoBoxLineupSummary.getSelectionModel().select(0);
        comBoBoxStatus.getSelectionModel().select(0);
    }

    @Override
    protected void onStartRepeat() {
        // Runs on every show, reloading the query pane; the changePane callback puts it in the
        // right region.
        CateAppManager.getInstance().changePane(LineupQueryAndTakeNoController.PANE_NAME,
                node -> lineupSummartRoot.setRight(node));
        // Makes the query buttons call this controller's queryData rather than
        // MainQueueController's.
        getController(LineupQueryNumController.class).setMainOrStatistaical(1);
        // Reloads on repeat shows as well, since the combo listeners fire only when a selection
        // changes.
        initData();
    }

    private void initData() {
        // Clearing the list the view currently holds empties the view at once; that empty view
        // stays if no type is selected.
        lineupTakeNoObLists.clear();
        if (comBoBoxLineupSummary.getSelectionModel().getSelectedItem() != null) {
            // Queries by today's date, the selected prefix and the status index plus one. With no
            // status selected the index is -1, which sends 0.
            lineupTakeNoObLists = FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager().getQueueOrderTable()
                    .findTodayDataByCodePrefix(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
                            comBoBoxLineupSummary.getSelectionModel().getSelectedItem().getCodePrefix(), comBoBoxStatus.getSelectionModel().getSelectedIndex() + 1));
            // Writes a display index into each order, counting from 1 in the returned order; three
            // results get 1, 2 and 3.
            int i = 1;
            for (QueueOrderData queueOrderData : lineupTakeNoObLists) {
                queueOrderData.setIndex(i);
                i++;
            }
            listViewLineupSummary.setItems(lineupTakeNoObLists);
        } else {
            return;
        }
    }

    /**
     * 查询方法
     *
     * @param flag 0---查询全部信息 1--按照取号查  2--按照手机号查询
     * @param code 取号
     * @param phone 电话
     */
    public void queryData(int flag, long code, String phone) {
        // Flag 0 loads all of today's orders with argument 0, ignoring the selected type and
        // status; the combos keep their selections.
        if (flag == 0) {
            lineupTakeNoObLists.clear();
            lineupTakeNoObLists = FXCollections
                    .observableArrayList(
                            CateAppManager.getInstance().getCateTableManager()
                                    .getQueueOrderTable()
                                    .queryTodayAllData(
                                            BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
                                            0));
            int i = 1;
            for (QueueOrderData queueOrderData : lineupTakeNoObLists) {
                queueOrderData.setIndex(i);
                i++;
            }
            listViewLineupSummary.setItems(lineupTakeNoObLists);
        }
        // The lookup runs once to test for results and again to fetch them. With no result a toast
        // is shown and the list on display stays as it was.
        if (flag == 1) {
            if (CateAppManager
                    .getInstance()
                    .getCateTableManager()
                    .getQueueOrderTable()
                    .queryTodayDataByCode(
                            BrilezoUtilsDateTime
                                    .getCurrentDate("yyyy-MM-dd"),
                            code, 0).size() > 0) {
                lineupTakeNoObLists = FXCollections
                        .observableArrayList(CateAppManager
                                .getInstance()
                                .getCateTableManager()
                                .getQueueOrderTable()
                                .queryTodayDataByCode(
                                        BrilezoUtilsDateTime
                                                .getCurrentDate("yyyy-MM-dd"),
                                        code, 0));
                int i = 1;
                for (QueueOrderData queueOrderData : lineupTakeNoObLists) {
                    queueOrderData.setIndex(i);
                    i++;
                }
                listViewLineupSummary.setItems(lineupTakeNoObLists);
            } else {
                CateDialogHelper
                        .getInstance()
                        .showToastDialog(
                                resourceBundle
                                        .getString("dialog_select_null"),
                                1);
            }
        }
        // Works like the code lookup but matches on the phone text; a flag outside 0 to 2 matches
        // no branch and does nothing.
        if (flag == 2) {
            if (CateAppManager
                    .getInstance()
                    .getCateTableManager()
                    .getQueueOrderTable()
                    .queryTodayDataByPhone(
                            BrilezoUtilsDateTime
                                    .getCurrentDate("yyyy-MM-dd"),
                            phone, 0).size() > 0) {
                lineupTakeNoObLists = FXCollections
                        .observableArrayList(CateAppManager
                                .getInstance()
                                .getCateTableManager()
                                .getQueueOrderTable()
                                .queryTodayDataByPhone(
                                        BrilezoUtilsDateTime
                                                .getCurrentDate("yyyy-MM-dd"),
                                        phone, 0));
                int i = 1;
                for (QueueOrderData queueOrderData : lineupTakeNoObLists) {
                    queueOrderData.setIndex(i);
                    i++;
                }
                listViewLineupSummary.setItems(lineupTakeNoObLists);
            }
            else {
                CateDialogHelper
                        .getInstance()
                        .showToastDialog(
                                resourceBundle
                                        .getString("dialog_select_null"),
                                1);
            }
        }
    }

    @FXML
    public void buttonBack() {
        CateAppManager.getInstance().go2MainPane();
    }
}
