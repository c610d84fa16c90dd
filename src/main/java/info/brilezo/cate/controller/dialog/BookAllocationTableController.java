/*
 * Lets staff pick a dining table for a booking. Floors appear as paged toggle buttons, the chosen
 * floor's tables as paged flow cells, and the chosen table's existing bookings on the booking date
 * as time slots grouped by business period. Control runs from the floor toggle to initTableData,
 * then from a table click to initBookTime, with curFloorData, curTableData and the two page
 * counters as the state shared between these steps. setBookRecordData must be called before a
 * table is clicked, because the slot view and the conflict marking both read the booking time.
 * onSure hands the chosen table to the registered listener and closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.flowcell.BookTableCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.SubbranchBusinessTimeData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * 预约分配餐台 dialog
 */
public class BookAllocationTableController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/book_allocation_table";

    // 弹窗
    private BrilezoDialog dialog;

    @FXML
    private FlowPane flowPaneFloor;

    /**
     * Floors without the recheckout floor, sorted; cleared and refilled by every initFloorData
     * call.
     */
    private ArrayList<SubbranchFloorData> floorDatas;

    private PageBean floorPageBean;

    private ToggleGroup floorGroup;

    /**
     * 1-based page index, shown in the label as "page/total".
     */
    private int curFloorPage = 1;

    /**
     * Floor whose tables are listed; set by the toggle listener and reset to null each time the
     * dialog is reused.
     */
    private SubbranchFloorData curFloorData;

    private CateDatabaseManager cateDB;

    @FXML
    private Label labelBookTable;

    @FXML
    private Label labelBookTime;

    /**
     * Original label text kept as a format template, so every setBookRecordData call formats from
     * the template rather than from text that was already formatted.
     */
    private String labelBookTableText;

    private String labelBookTimeText;

    @FXML
    private FlowPane flowPaneTable;

    private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;

    private ArrayList<SubbranchTableData> tableDatas;

    private PageBean tablePageBean;

    private int curTablePage = 1;

    /**
     * The selected table; its bookTableSelected flag stays set while it is selected and is cleared
     * when another table is clicked or the dialog is reused.
     */
    private SubbranchTableData curTableData;

    private BookRecordData bookRecordData;

    private AllocationTableConfirmListenner listenner;

    @FXML
    private Button btnFloorPageUp;

    @FXML
    private Button btnFloorPageDown;

    @FXML
    private Button btnTablePageUp;

    @FXML
    private Button btnTablePageDown;

    @FXML
    private Label labelFloorPage;

    @FXML
    private Label labelTablePage;

    @FXML
    private VBox vboxBusinessTime;

    @FXML
    private Label labelNoData;

    @Override
    protected void onCreate() {
        cateDB = CateAppManager.getInstance().getCateTableManager();

        floorDatas = new ArrayList<>();
        tableDatas = new ArrayList<>();
        floorGroup = new ToggleGroup();
        labelBookTableText = labelBookTable.getText();
        labelBookTimeText = labelBookTime.getText();

        // 处理table flow采用动态加载形式
        tableFlowManager = new BrilezoFlowCellManager<>(flowPaneTable, "flowcell/book_table_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Each cell node carries its BookTableCellController as user data, which
                        // gives access to the cell's item.
                        BookTableCellController controller = (BookTableCellController) ((Node) event.getSource()).getUserData();
                        // Clearing the old flag first keeps this handler from leaving two tables
                        // marked as selected.
                        if (curTableData != null) {
                            curTableData.setBookTableSelected(false);
                        }
                        curTableData = controller.getItem();
                        curTableData.setBookTableSelected(true);
                        // Re-renders the current table page so the cells pick up the changed
                        // flags, then loads that table's booked slots.
                        initTableData();
                        initBookTime();
                    }
                }
        );

    }

    @Override
    protected void onStartRepeat() {
        // Runs when the dialog is reused; resets paging and selection so the dialog opens on the
        // first floor page with no table chosen.
        curFloorPage = 1;
        curTablePage = 1;
        curFloorData = null;
        if (curTableData != null) {
            curTableData.setBookTableSelected(false);
            curTableData = null;
        }
        // With curFloorData null, initFloorData selects the first floor, and the toggle listener
        // then loads that floor's tables.
        initFloorData();
        // 弹窗复用需要做一些UI处理
        vboxBusinessTime.getChildren().clear();
        vboxBusinessTime.setVisible(true);
        vboxBusinessTime.setManaged(true);
        labelNoData.setVisible(false);
        labelNoData.setManaged(false);
    }

    /**
     * 控件观察响应
     */
    @Override
    protected void onControl() {
        floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    curFloorData = (SubbranchFloorData) newValue.getUserData();
                    // A different floor restarts table paging at page 1.
                    curTablePage = 1;
                    initTableData();
                } else {
                    // Clicking the selected toggle button would leave the group empty, so the old
                    // toggle is reselected and a floor stays selected.
                    oldValue.setSelected(true);
                }
            }
        });
    }

    /**
     * 初始化楼层数据
     */
    private void initFloorData() {
        // 清空旧数据
        floorDatas.clear();
        // 获取所有楼层，剔除反结账楼层
        for (SubbranchFloorData data : cateDB.getSubbranchFloorTable().getAllDataListNotDelete()) {
            // Compares each id with the recheckout floor id held by CateSerializableManager.
            if (data.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                floorDatas.add(data);
            }
        }
        Collections.sort(floorDatas);

        floorPageBean = new PageBean(floorDatas.size(), 6);
        floorPageBean.setCurPage(curFloorPage);
        int pagesSize = floorPageBean.getPageSize();
        // Example with six floors per page: 14 floors on page 3 give firstIndex 12 and toIndex 18,
        // clamped to 14, so floors 12 and 13 are shown.
        int firstIndex = (curFloorPage - 1) * pagesSize;
        int toIndex = curFloorPage * pagesSize;
        if (toIndex > floorDatas.size()) {
            toIndex = floorDatas.size();
        }
        // A page past the data, such as page 2 with 5 floors (6 > 5), shows the first page's
        // floors and resets the bean to page 1.
        if (firstIndex > toIndex) {
            firstIndex = 0;
            floorPageBean.setCurPage(1);
        }
        List<SubbranchFloorData> subbranchFloorDatas = floorDatas.subList(firstIndex, toIndex);
        flowPaneFloor.getChildren().clear();
        for (SubbranchFloorData floorData : subbranchFloorDatas) {
            ToggleButton tb = new ToggleButton(floorData.getFloorName());
            tb.getStyleClass().add("toggle-button-floor");
            tb.setToggleGroup(floorGroup);
            tb.setUserData(floorData);
            flowPaneFloor.getChildren().add(tb);
            // The button holding the current floor instance is selected. With no current floor,
            // the first floor of the whole list is selected, and that floor is on page 1. On other
            // pages no button may be selected, so the table list keeps showing the current floor.
            if (curFloorData != null && floorData == curFloorData) {
                tb.setSelected(true);
            } else {
                if (floorDatas.indexOf(floorData) == 0) {
                    tb.setSelected(true);
                }
            }
        }

        if (curFloorPage == 1) {
            btnFloorPageUp.setDisable(true);
        } else {
            btnFloorPageUp.setDisable(false);
        }

        // Page down is disabled on the last page that PageBean reports.
        if (curFloorPage == floorPageBean.getPageCount()) {
            btnFloorPageDown.setDisable(true);
        } else {
            btnFloorPageDown.setDisable(false);
        }

        labelFloorPage.setText(String.format("%d/%d", curFloorPage, floorPageBean.getPageCount()));
    }

    /**
     * 初始化桌台数据
     */
    private void initTableData() {
        // Nothing is loaded until a floor has been chosen.
        if (curFloorData != null) {
            // 按楼层获取桌台
            tableDatas = CateSerializableManager.getInstance().getTableListByFloorId(curFloorData.getId());
            Collections.sort(tableDatas);
            // Ten tables per page, using the same arithmetic as the floors: 23 tables on page 3
            // show indices 20 to 22.
            tablePageBean = new PageBean(tableDatas.size(), 10);
            tablePageBean.setCurPage(curTablePage);
            int pagesSize = tablePageBean.getPageSize();
            int firstIndex = (curTablePage - 1) * pagesSize;
            int toIndex = curTablePage * pagesSize;
            if (toIndex > tableDatas.size()) {
                toIndex = tableDatas.size();
            }
            if (firstIndex > toIndex) {
                firstIndex = 0;
                tablePageBean.setCurPage(1);
            }
            List<SubbranchTableData> subbranchTableDatas = tableDatas.subList(firstIndex, toIndex);
            // Copies the sublist so the cell manager does not hold a view into tableDatas, which
            // is replaced on the next call.
            tableFlowManager.setDatas(new ArrayList<>(subbranchTableDatas));

            if (curTablePage == 1) {
                btnTablePageUp.setDisable(true);
            } else {
                btnTablePageUp.setDisable(false);
            }
            if (curTablePage == tablePageBean.getPageCount()) {
                btnTablePageDown.setDisable(true);
            } else {
                btnTablePageDown.setDisable(false);
            }
            labelTablePage.setText(String.format("%d/%d", curTablePage, tablePageBean.getPageCount()));
        }
    }

    /**
     * 初始化预约到店时间
     */
    private void initBookTime() {
        // Needs both a chosen table and a booking; otherwise the slot area is left unchanged.
        if (curTableData != null && bookRecordData != null) {
            ArrayList<SubbranchBusinessTimeData> timeDatas = cateDB.getSubbranchBusinessTimeTable().getDataByBusinessTime();
            Collections.sort(timeDatas);
            // With no business periods, the slot area is hidden and the no-data label is shown in
            // its place.
            if (timeDatas.size() != 0) {
                vboxBusinessTime.setVisible(true);
                vboxBusinessTime.setManaged(true);
                labelNoData.setVisible(false);
                labelNoData.setManaged(false);

                // 数据初始化
                vboxBusinessTime.getChildren().clear();

                for (SubbranchBusinessTimeData data : timeDatas) {
                    Label labelTitle = new Label(data.getName());
                    labelTitle.getStyleClass().add("label-scheduling");
                    FlowPane flowPane = new FlowPane();
                    flowPane.getStyleClass().add("flow-pane-business");
                    // Queries this table's bookings on the booking's date between the period's
                    // start and end, each given a ":00" seconds suffix.
                    showBookTime(flowPane,
                            cateDB.getBookRecordTable().getDataByTableIdAndBookTime(
                                    BrilezoUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd"),
                                    String.format("%s:00", data.getStartTime()),
                                    String.format("%s:00", data.getEndTime()),
                                    curTableData.getId()
                            )
                    );

                    HBox hBox = new HBox();
                    hBox.getChildren().addAll(labelTitle, flowPane);
                    // Only the last period's row is set to grow and take the VBox's remaining
                    // height.
                    if (timeDatas.indexOf(data) == timeDatas.size() - 1) {
                        // 最后一个数据扩展范围
                        VBox.setVgrow(hBox, Priority.ALWAYS);
                    }
                    vboxBusinessTime.getChildren().add(hBox);
                }

            } else {
                vboxBusinessTime.setVisible(false);
                vboxBusinessTime.setManaged(false);
                labelNoData.setVisible(true);
                labelNoData.setManaged(true);
            }

        }
    }

    /**
     * 显示时间
     * @param pane 显示时间段的容器
     * @param recordDatas 该时段内的预约记录
     */
    private void showBookTime(FlowPane pane, ArrayList<BookRecordData> recordDatas) {
        pane.getChildren().clear();
        int periodTime = 0;
        // Meal duration in minutes comes from the first booking setting row, or is 60 when no row
        // exists; isIncludeTime repeats this rule, so the two must change together.
        if (cateDB.getBookSettingTable().getFirstData() != null) {
            periodTime = cateDB.getBookSettingTable().getFirstData().getMealTime();
        } else {
            periodTime = 60;
        }
        for (BookRecordData data : recordDatas) {
            // Each label runs from the start to the start plus the meal duration, e.g. 18:30 with
            // 90 minutes gives "18:30-20:00". The millisecond product is int arithmetic, so
            // durations above 35,791 minutes overflow.
            Label time = new Label(
                    String.format("%s-%s",
                    BrilezoUtilsDateTime.date2String(data.getBookTime().getTime(), "HH:mm"),
                    BrilezoUtilsDateTime.date2String(data.getBookTime().getTime() + periodTime * 60 * 1000, "HH:mm"))
            );
            time.getStyleClass().add("label-book-time");
            // 判断时间是否与当前预定时间重合（包含）,若包含设置样式
            if (isIncludeTime(bookRecordData.getBookTime(), data.getBookTime()))
                time.getStyleClass().add("label-book-time-conflict");
            pane.getChildren().add(time);
        }
    }

    /**
     * 设置预约记录
     * @param bookRecordData 预约记录
     */
    public void setBookRecordData(BookRecordData bookRecordData) {
        // Stored even when null, but the labels are reformatted only for a non-null booking, so
        // otherwise they keep their previous text.
        this.bookRecordData = bookRecordData;
        if (bookRecordData != null) {
            // The table label gets the date and time, the time label only the date.
            labelBookTable.setText(String.format(labelBookTableText,
                    BrilezoUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd HH:mm")));
            labelBookTime.setText(String.format(labelBookTimeText,
                    BrilezoUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd")));
        }
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
        if (dialog != null) {
            // Set on the whole scene, replacing any earlier key handler there: Enter confirms and
            // Escape cancels.
            dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        onSure();
                    }
                    if (event.getCode() == KeyCode.ESCAPE) {
                        onCancel();
                    }
                }
            });
        }
    }

    @FXML
    public void onSure() {
        // Without a chosen table, the dialog stays open and shows a toast.
        if (curTableData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择餐台", 1);
        } else {
            // If no listener or no dialog has been set, nothing happens and the dialog stays open.
            if (listenner != null && dialog != null) {
                listenner.onConfirm(curTableData);
                dialog.close();
            }
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null)
            dialog.close();
    }

    public void setAllocationTableConfirmListenner(AllocationTableConfirmListenner listenner) {
        this.listenner = listenner;
    }

    public interface AllocationTableConfirmListenner {
        void onConfirm(SubbranchTableData tableData);
    }

    /**
     * 判断预定时间是否包含当前时间
     * @param busyTime 预定时间
     * @param bookTime 当前准备预定时间
     * @return 两段用餐时间是否重叠
     */
    private boolean isIncludeTime(Timestamp bookTime, Timestamp busyTime) {
        // Worked cases with a 60-minute meal and an existing booking at 18:00: a new 18:30 start
        // passes the first test. A 17:30 start ends at 18:30, between 18:00 and 19:00, so it
        // passes the second. A 17:00 start ends exactly at 18:00 and passes neither. Because both
        // slots share one duration, the second test means the new start lies less than one meal
        // before the existing start.
        boolean isInclude = false;
        int periodTime = 0;
        if (cateDB.getBookSettingTable().getFirstData() != null) {
            periodTime = cateDB.getBookSettingTable().getFirstData().getMealTime();
        } else {
            periodTime = 60;
        }
        // Both bookings last periodTime minutes. Returns true when the new start falls inside the
        // busy slot, or the new end falls strictly inside it. Slots that only touch, such as 18:00-19:00 and
        // 19:00-20:00, count as no overlap.
        if ((bookTime.getTime() >= busyTime.getTime() && bookTime.getTime() < busyTime.getTime() + periodTime * 60 * 1000)
                || (bookTime.getTime() + periodTime * 60 * 1000 > busyTime.getTime() && bookTime.getTime() + periodTime * 60 * 1000 < busyTime.getTime() + periodTime * 60 * 1000))
            isInclude = true;

        return isInclude;
    }

    @FXML
    public void onFloorPageUp() {
        // Page up stops at page 1.
        if (curFloorPage > 1) {
            curFloorPage--;
            initFloorData();
        }
    }

    @FXML
    public void onFloorPageDown() {
        // floorPageBean stays null until the first initFloorData call, so page down does nothing
        // before then.
        if (floorPageBean != null) {
            if (curFloorPage < floorPageBean.getPageCount()) {
                curFloorPage++;
                initFloorData();
            }
        }
    }

    @FXML
    public void onTablePageUp() {
        if (curTablePage > 1) {
            curTablePage--;
            initTableData();
        }
    }

    @FXML
    public void onTablePageDown() {
        // tablePageBean stays null until a floor's tables have been loaded, so page down does
        // nothing before then.
        if (tablePageBean != null) {
            if (curTablePage < tablePageBean.getPageCount()) {
                curTablePage++;
                initTableData();
            }
        }
    }

}
