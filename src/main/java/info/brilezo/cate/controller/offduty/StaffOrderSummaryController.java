/*
 * Shows an off-duty summary in three linked tables: the workers for one work record, the trades of
 * the selected worker, and the refunded or cancelled items of the selected trade. initData numbers
 * the worker rows and selects the first one. That selection fires the listener added in onControl,
 * which fills the trade table, and picking a trade row fills the item table. The listeners use db
 * and workRecordData, so onCreate and initData must run before a selection. onStartRepeat empties
 * all three tables for the next showing.
 */
package info.brilezo.cate.controller.offduty;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.WorkerOrderSumarry;
import info.brilezo.cate.model.data.WorkerSumarryDetail;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class StaffOrderSummaryController extends BrilezoController {

    public static String PANE_NAME = "offduty/staff_order_summary";

    @FXML
    private GridPane gridPaneRoot;
    @FXML
    private GridPane gridPaneRight;
    @FXML
    private TableView<WorkerOrderSumarry> tableViewOrderCollect;
    @FXML
    private TableView<WorkerSumarryDetail> tableViewOrderInfo;
    @FXML
    private TableView<OrderDetailData> tableViewFoodBackDetail;
    @FXML
    private Label labelOrderInfoDetails;

    /**
     * Holds the label's starting text as a format template, so each later setText fills in a fresh
     * name instead of formatting text that was already formatted.
     */
    private String labelOrderInfoDetailsText;

    private ObservableList<WorkerOrderSumarry> workerOrderSumarries;
    /**
     * Kept so the selection listener can query the chosen worker's trades within the same work
     * record.
     */
    private WorkRecordData workRecordData;
    private BackListenner backListenner;
    private CateDatabaseManager db;

    @Override
    protected void onCreate() {
        db = CateAppManager.getInstance().getCateTableManager();
        // The label text must be captured here, before initData or a selection overwrites it.
        labelOrderInfoDetailsText = labelOrderInfoDetails.getText();
    }

    @Override
    protected void onStartRepeat() {
        // Clearing the worker table also clears its selection, so the detail tables are cleared as
        // well to keep them from showing data from the previous record.
        tableViewOrderCollect.getItems().clear();
        tableViewOrderInfo.getItems().clear();
        tableViewFoodBackDetail.getItems().clear();

    }


    public void initData(WorkRecordData data) {
        if (data == null) {
            return;
        }
        workRecordData = data;
        workerOrderSumarries = CateAppManager.getInstance().getRestaurantWorker().sumarryWorker(workRecordData);
        // Indexes start at 1, so the first worker row shows 1.
        int i = 1;
        for (WorkerOrderSumarry workerOrderSumarry : workerOrderSumarries) {
            workerOrderSumarry.setIndex(i++);
        }
        tableViewOrderCollect.setItems(workerOrderSumarries);
        if (workerOrderSumarries.size() > 0) {
            // Selecting row 0 fires the selection listener, which loads that worker's trades
            // straight away.
            tableViewOrderCollect.getSelectionModel().select(0);
        } else {
            // With no workers, the header shows the logged-in staff member's real name.
            labelOrderInfoDetails.setText(String.format(labelOrderInfoDetailsText, CateSerializableManager.getInstance().getCurStaffAccountData().getRealName()));
        }
    }

    @Override
    protected void onControl() {
        gridPaneRoot.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The worker table takes 53% of the root width and the right-hand pane gets the
                // rest. For example, a width of 1000 gives 530 and 470.
                tableViewOrderCollect.setPrefWidth(newValue.doubleValue() * 0.53);
                gridPaneRight.setPrefWidth(newValue.doubleValue() - tableViewOrderCollect.getPrefWidth());
            }
        });
        tableViewOrderCollect.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The five shares add up to the full width, minus 3 on the last column. For
                // example, a width of 1000 gives 100, 300, 200, 200 and 197. Minimum and preferred
                // widths are both set, so columns cannot shrink below their share.
                tableViewOrderCollect.getColumns().get(0).setMinWidth(newValue.doubleValue() / 10);
                tableViewOrderCollect.getColumns().get(1).setMinWidth(newValue.doubleValue() * 3 / 10);
                tableViewOrderCollect.getColumns().get(2).setMinWidth(newValue.doubleValue() / 5);
                tableViewOrderCollect.getColumns().get(3).setMinWidth(newValue.doubleValue() / 5);
                tableViewOrderCollect.getColumns().get(4).setMinWidth(newValue.doubleValue() / 5 - 3);
                tableViewOrderCollect.getColumns().get(0).setPrefWidth(newValue.doubleValue() / 10);
                tableViewOrderCollect.getColumns().get(1).setPrefWidth(newValue.doubleValue() * 3 / 10);
                tableViewOrderCollect.getColumns().get(2).setPrefWidth(newValue.doubleValue() / 5);
                tableViewOrderCollect.getColumns().get(3).setPrefWidth(newValue.doubleValue() / 5);
                tableViewOrderCollect.getColumns().get(4).setPrefWidth(newValue.doubleValue() / 5 - 3);
            }
        });

        tableViewOrderInfo.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Five equal fifths, with 3 taken off the last column. For example, a width of 500
                // gives 100, 100, 100, 100 and 97.
                tableViewOrderInfo.getColumns().get(0).setMinWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(1).setMinWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(2).setMinWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(3).setMinWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(4).setMinWidth(newValue.doubleValue() / 5 - 3);
                tableViewOrderInfo.getColumns().get(0).setPrefWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(1).setPrefWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(2).setPrefWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(3).setPrefWidth(newValue.doubleValue() / 5);
                tableViewOrderInfo.getColumns().get(4).setPrefWidth(newValue.doubleValue() / 5 - 3);
            }
        });

        tableViewFoodBackDetail.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The two columns split the width evenly.
                tableViewFoodBackDetail.getColumns().get(0).setMinWidth(newValue.doubleValue() / 2);
                tableViewFoodBackDetail.getColumns().get(1).setMinWidth(newValue.doubleValue() / 2);
                tableViewFoodBackDetail.getColumns().get(0).setPrefWidth(newValue.doubleValue() / 2);
                tableViewFoodBackDetail.getColumns().get(1).setPrefWidth(newValue.doubleValue() / 2);
            }
        });


        // Single selection means each change of row rebuilds the trade table for exactly one
        // worker.
        tableViewOrderCollect.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tableViewOrderCollect.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<WorkerOrderSumarry>() {
            @Override
            public void changed(ObservableValue<? extends WorkerOrderSumarry> observable, WorkerOrderSumarry oldValue, WorkerOrderSumarry newValue) {

                if (newValue != null) {
                    labelOrderInfoDetails.setText(String.format(labelOrderInfoDetailsText, newValue.getWorkerName()));

                    // One WorkerSumarryDetail row is built per trade. Rows are keyed by order
                    // number so that refunds on the same order merge into that row; a trade
                    // without an order number is keyed by its trade id.
                    ObservableList<OrderTradeData> tradeList = CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerOrder(newValue.getUserId(), workRecordData);
                    HashMap<String, WorkerSumarryDetail> detailMap = new HashMap<>();

                    for (OrderTradeData data : tradeList) {
                        WorkerSumarryDetail detail = new WorkerSumarryDetail();
                        detail.setOrderId(db.getOrderInfoTable().getOrderIdByTradeId(data.getId()));
                        // An order id of 0 means the trade has no order, so no order number is
                        // set.
                        if(detail.getOrderId() != 0) {
                            // substring(11) keeps the digits after the eleventh. A decimal id with
                            // fewer than 11 digits throws here.
                            detail.setOrderNum(String.valueOf(detail.getOrderId()).substring(11));
                        }
                        detail.setOrderAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getIncomeAmount()));
                        detail.setProductCount(String.valueOf(data.getProductCount()));
                        // Sums the refunded and cancelled quantities across all refund detail rows
                        // of the order. For example, rows with 1+0 and 2+1 give 4.
                        int count = 0;

                        for (OrderDetailData detailData : CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findRefundDataList(detail.getOrderId())) {
                            count += detailData.getRealRefundCount() + detailData.getCancelCount();
                        }

                        detail.setCancelCount(String.valueOf(count));
                        // A later trade that maps to the same order number replaces the earlier
                        // row under that key.
                        detailMap.put(detail.getOrderId() != 0 ? detail.getOrderNum() : "trade:" + data.getId(), detail);
                        // Refunds are looked up by the trade id returned from findOriginalId, not
                        // by the current trade's id.
                        long originalId = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findOriginalId(data.getId());
                        ArrayList<OrderRefundData> refundDataList = db.getOrderRefundTable().findDataByTradeId(originalId);
                        for (OrderRefundData orderRefundData : refundDataList) {
                            String orderNum = orderRefundData.getOrderId();
                            // A refund whose order id string matches an existing key adds its fee
                            // to that row's cancel amount.
                            if (detailMap.containsKey(orderNum)) {
                                WorkerSumarryDetail wDetail = detailMap.get(orderNum);
                                wDetail.plusCancelAmount(orderRefundData.getProductRefundFee());
                            } else {
                                // Otherwise a row holding only the cancel amount and order number
                                // is created. Its order id comes from the current trade, so the
                                // item table can still query it.
                                WorkerSumarryDetail newDetail = new WorkerSumarryDetail();
                                newDetail.setCancelAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderRefundData.getProductRefundFee()));
                                newDetail.setOrderNum(orderNum);
                                newDetail.setOrderId(db.getOrderInfoTable().getOrderIdByTradeId(data.getId()));
                                detailMap.put(orderNum,newDetail);
                            }

                        }
                    }

                    // The old rows are replaced. The new rows follow HashMap iteration order, so
                    // their display order is not defined.
                    tableViewOrderInfo.getItems().clear();
                    tableViewOrderInfo.getItems().addAll(detailMap.values());
                }
            }
        });

        tableViewOrderInfo.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tableViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<WorkerSumarryDetail>() {
            @Override
            public void changed(ObservableValue<? extends WorkerSumarryDetail> observable, WorkerSumarryDetail oldValue, WorkerSumarryDetail newValue) {
                if (newValue != null) {
                    // The table is cleared before the order-id check, so a row without an order
                    // leaves the item table empty.
                    tableViewFoodBackDetail.getItems().clear();
                    if(newValue.getOrderId() == 0L)
                        return;
                    // Each source row can add up to two display rows: one for real refunds and one
                    // for cancellations. Clones are used so the stored rows stay unchanged.
                    for (OrderDetailData data : db.getOrderDetailTable().findRefundDataList(newValue.getOrderId())) {
                        try {

                            if(data.getRealRefundCount() > 0){
                                OrderDetailData addData = data.clone();
                                addData.setCancelCountDetail(data.getRealRefundCount());
                                // The refund fee is the discounted unit amount times the refunded
                                // count. For example, 12.50 with 2 refunded gives 25.00.
                                addData.setRefundFeeDetail(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(addData.getRealRefundCount()))));
                                tableViewFoodBackDetail.getItems().add(addData);
                            }
                            if(data.getCancelCount() > 0){
                                OrderDetailData addData = data.clone();
                                addData.setCancelCountDetail(data.getCancelCount());
                                // Cancel rows carry only the cancelled count and no refund fee.
                                tableViewFoodBackDetail.getItems().add(addData);
                            }

                        } catch (CloneNotSupportedException e) {
                           // If cloning fails, the rest of that source row is skipped and the loop
                           // continues.
                           e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @FXML
    public void onBack() {
        // Throws NullPointerException if setBackListenner has not been called.
        backListenner.onBack();
    }

    @FXML
    public void onPrint() {

    }

    public void setBackListenner(BackListenner backListenner) {
        this.backListenner = backListenner;
    }


    public interface BackListenner {
        public void onBack();
    }
}
