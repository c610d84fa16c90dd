/*
 * Shows one work record's order detail rows in a table and keeps the first column as wide as the
 * space the second and third columns leave free. initData loads the rows and keeps them for
 * getDataList. The back button passes to the listener given to setBackListenner, which must be set
 * before onBack runs.
 */
package info.brilezo.cate.controller.offduty;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.TableView;

public class CommoditySalesController extends BrilezoController {


    public static String PANE_NAME = "offduty/commodity_sales";

    @FXML
    private TableView<OrderDetailData> orderDetailCountTable;
    private ArrayList<OrderDetailData> dataList;
    private BackListenner backListenner;



    @Override
    protected void onCreate() {

        // The listener assumes the table has at least three columns, because it reads the columns
        // at indexes 0, 1 and 2.
        orderDetailCountTable.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Example: with a table width of 600 and columns 1 and 2 preferring 150 each,
                // fixationWidth is 300 and column 0 gets 297. At a width of 200 the remainder is
                // negative, so column 0 falls back to 147.
                double fixationWidth = orderDetailCountTable.getColumns().get(1).getPrefWidth()
                        + orderDetailCountTable.getColumns().get(2).getPrefWidth();
                double width = newValue.doubleValue() - fixationWidth;
                if (width >= 0) {
                    orderDetailCountTable.getColumns().get(0).setPrefWidth(width - 3);
                } else {
                    orderDetailCountTable.getColumns().get(0).setPrefWidth(fixationWidth / 2 - 3);
                }
            }
        });
    }

    @Override
    protected void onStartRepeat() {

    }

    public void initData(WorkRecordData data) {
        // A null record leaves the earlier rows and dataList as they were.
        if (data == null) {
            return;
        }
        // The query result is stored as well as shown, so getDataList returns the same rows the
        // table displays.
        dataList = CateAppManager.getInstance().getRestaurantWorker().offDutyJustGetDetail(data, "%");
        orderDetailCountTable.setItems(FXCollections.observableArrayList(dataList));
    }

    /**
     * Returns null until initData has run with a non-null record.
     */
    public ArrayList<OrderDetailData> getDataList() {
        return dataList;
    }

    @Override
    protected void onControl() {


    }

    @FXML
    public void onBack() {
        backListenner.onBack();
    }

    public void setBackListenner(BackListenner backListenner) {
        this.backListenner = backListenner;
    }

    public interface BackListenner {
        public void onBack();
    }
}
