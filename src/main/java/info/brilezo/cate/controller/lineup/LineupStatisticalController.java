/*
 * Builds a per-day statistics list of queue orders each time the pane is shown. onStartRepeat
 * scans every order and collects the distinct yyyy-MM-dd dates of their creation times, in the
 * order the table returns them. It then adds one numbered LineupStatistical row per date, with
 * counts fetched from QueueOrderTable. The list view draws rows with a cell loaded from the lineup
 * statistical list cell layout, and the back button returns to the main pane.
 */
package info.brilezo.cate.controller.lineup;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.table.QueueOrderTable;
import info.brilezo.cate.model.data.LineupStatistical;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class LineupStatisticalController extends BrilezoController {
    public static final String PANE_NAME = "lineup/lineup_statistical";
    private DateFormat df;
    private ArrayList<String> dateLists;
    @FXML
    private ListView<LineupStatistical> listViewStatisticalList;
    private ObservableList<LineupStatistical> statisticalObList;

    private QueueOrderTable queueOrderTable;

    @Override
    protected void onCreate() {
        df = new SimpleDateFormat("yyyy-MM-dd");
        dateLists = new ArrayList<>();
        queueOrderTable = CateAppManager.getInstance().getCateTableManager().getQueueOrderTable();
        statisticalObList = FXCollections.observableArrayList();

    }

    @Override
    protected void onControl() {
        //为listView绑定listCell的处理类
        listViewStatisticalList.setCellFactory(BrilezoListCell.forListView(LineupStatistical.class,
                "listcell/lineup_statistical_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        // Both lists are rebuilt from scratch on every start, so repeat visits add no duplicate
        // dates or rows.
        dateLists.clear();
        statisticalObList.clear();

        for (QueueOrderData queueOrderData : CateAppManager.getInstance().getCateTableManager().getQueueOrderTable().getAllDataList("createTime")) {

            // Formatting to yyyy-MM-dd turns all orders of one day into one key; the contains
            // check keeps each date once, in first-seen order.
            if (!dateLists.contains(df.format(queueOrderData.getCreateTime()))) {
                dateLists.add(df.format(queueOrderData.getCreateTime()));
            }
        }
        // Row numbers start at 1 and follow the date order.
        int i = 1;
        for (String date : dateLists) {
            // The percentage is the count for argument 2 divided by the count for argument 0,
            // times 100, truncated by the int cast. For example, 3 of 8 gives 37.5, shown as
            // "37%".
            statisticalObList.add(new LineupStatistical(i, date, queueOrderTable.getOrderCountDate(date, 0),
                    queueOrderTable.getOrderCountDate(date, 2), (int) ((double) queueOrderTable.getOrderCountDate(date, 2) / queueOrderTable.getOrderCountDate(date, 0) * 100) + "%",
                    queueOrderTable.getTakeNoCountToday(date, 3), queueOrderTable.getTakeNoCountToday(date, 1),
                    queueOrderTable.getTakeNoCountToday(date, 2)));
            i++;
        }
        listViewStatisticalList.setItems(statisticalObList);
    }

    @FXML
    public void buttonStatisticalBack() {
        CateAppManager.getInstance().go2MainPane();
    }
}
