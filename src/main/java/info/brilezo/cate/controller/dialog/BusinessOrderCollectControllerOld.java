/*
 * Shows a shift's per-cashier summary and, for the selected cashier, that cashier's orders and
 * refund records, plus the item details of a selected refund record in a fourth table. Two
 * selection listeners chain the tables. Picking a cashier reloads orders and refunds and empties
 * the detail table, while picking a refund record fills the detail table; each listener moves its
 * own arrow image to the selected row. initData stores the work record the listeners query and
 * selects the first cashier to start the chain.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.WorkerOrderSumarry;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class BusinessOrderCollectControllerOld extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/business_order_collect_old";

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	private BrilezoDialog BrilezoDialog;

	@FXML
	private TableView<WorkerOrderSumarry> tableViewOrderCollect;// 收银员汇总
	@FXML
	private TableView<OrderTradeData> tableViewOrderInfo;// 订单信息
	@FXML
	private TableView<OrderRefundData> tableViewFoodBackInfo;// 已退菜信息
	/**
	 * Filled only by the refund selection listener. Emptied whenever the cashier changes or a new
	 * record has no cashiers.
	 */
	@FXML
	private TableView<OrderDetailData> tableViewRefundOrderDetail;// 退菜信息
	private ObservableList<WorkerOrderSumarry> workerOrderSumarries;
	private WorkRecordData workRecordData;// 当前班次记录

	@FXML
	private ImageView ivOrder;// 订单
	@FXML
	private ImageView ivBack;// 退菜

	@Override
	protected void onCreate() {
		super.onCreate();

	}

	// 重载 清空当前表格的数据

	@Override
	protected void onStartRepeat() {
		// Clears all four tables so a restarted dialog shows nothing from the previous record.
		tableViewOrderCollect.getItems().clear();
		tableViewOrderInfo.getItems().clear();
		tableViewFoodBackInfo.getItems().clear();
		tableViewRefundOrderDetail.getItems().clear();
	}

	/**
	 * Null data changes nothing. With cashiers, selecting row 0 sets off the cashier listener; if
	 * that leaves refund rows, selecting refund row 0 sets off the detail listener. With no
	 * cashiers no listener fires, so the detail table is cleared here and refresh forces the view
	 * to redraw.
	 */
	public void initData(WorkRecordData data) {
		if (data != null) {
			this.workRecordData = data;
			workerOrderSumarries = CateAppManager.getInstance().getRestaurantWorker().sumarryWorker(this.workRecordData);
			tableViewOrderCollect.setItems(workerOrderSumarries);

			if (workerOrderSumarries.size() > 0) {
				tableViewOrderCollect.getSelectionModel().select(0);
				// 默认选中第一行
				if (tableViewFoodBackInfo.getItems() != null && tableViewFoodBackInfo.getItems().size() > 0) {
					tableViewFoodBackInfo.getSelectionModel().select(0);
				}
			} else {
				if (tableViewRefundOrderDetail.getItems() != null) {
					//初始化的时候先清表
					tableViewRefundOrderDetail.getItems().clear();
					//强制刷新表格
					tableViewRefundOrderDetail.refresh();
				}

			}

		}
	}

	/**
	 * 控制下表格的选择
	 */
	@Override
	protected void onControl() {
		super.onControl();
		tableViewOrderCollect.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tableViewOrderCollect.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<WorkerOrderSumarry>() {

					@Override
					public void changed(ObservableValue<? extends WorkerOrderSumarry> observable,
							WorkerOrderSumarry oldValue, WorkerOrderSumarry newValue) {

						if (newValue != null) {

							tableViewOrderInfo
									.setItems(CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerOrder(
											newValue.getUserId(), workRecordData));

							tableViewFoodBackInfo.setItems(
									CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerRefundOrder(
											newValue.getUserId(), workRecordData)

							);
							// The refund details belong to the previously selected cashier, so
							// they are dropped until a refund row of the new cashier is picked.
							tableViewRefundOrderDetail.getItems().clear();

							// 设置箭头
							ivOrder.setTranslateY(
									42 + (tableViewOrderCollect.getSelectionModel().getSelectedIndex() + 1) * 24);
						}

					}

				});
		// Maps one selected refund record to its item rows; a null selection keeps the current
		// rows.
		tableViewFoodBackInfo.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<OrderRefundData>() {

					@Override
					public void changed(ObservableValue<? extends OrderRefundData> observable,
							OrderRefundData oldValue, OrderRefundData newValue) {
						if (newValue != null) {
							// After the details are filled, ivBack moves by the same rule as
							// ivOrder, 42 + (index + 1) * 24, so refund row 1 gives 90.
							tableViewRefundOrderDetail.setItems(
									CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerRefundOrderDetail(newValue)

							);
							// 设置箭头
							ivBack.setTranslateY(
									42 + (tableViewFoodBackInfo.getSelectionModel().getSelectedIndex() + 1) * 24);
						}
					}

				});

	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.BrilezoDialog = dialog;
		// Enter and Escape both close; the handler replaces any earlier key handler on the scene.
		if (this.BrilezoDialog != null) {
			this.BrilezoDialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					if (event.getCode() == KeyCode.ENTER) {
						close();
					}
					if (event.getCode() == KeyCode.ESCAPE) {
						close();
					}
				}
			});
		}
	}

	@FXML
	public void close() {
		if (this.BrilezoDialog != null) {
			this.BrilezoDialog.close();
		}
	}

}
