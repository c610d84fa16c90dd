/*
 * Shows a shift's per-cashier summary table and, for the selected cashier, that cashier's orders
 * and refunded items in two detail tables. initData stores the work record and loads the summary.
 * The selection listener added in onControl then uses the stored record and the selected row's
 * user id to reload both detail tables and move the ivOrder arrow image. Enter and Escape close
 * the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.WorkerOrderSumarry;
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

public class BusinessOrderCollectController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/business_order_collect";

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
	private ObservableList<WorkerOrderSumarry> workerOrderSumarries;
	/**
	 * Kept so the selection listener queries details for the same work record that initData
	 * loaded.
	 */
	private WorkRecordData workRecordData;// 当前班次记录

	@FXML
	private ImageView ivOrder;// 订单

	@Override
	protected void onCreate() {
		super.onCreate();

	}

	// 重载 清空当前表格的数据

	@Override
	protected void onStartRepeat() {
		// Empties all three tables each time the dialog starts again, so rows from a previous
		// showing are not left in place.
		tableViewOrderCollect.getItems().clear();
		tableViewOrderInfo.getItems().clear();
		tableViewFoodBackInfo.getItems().clear();

	}

	/**
	 * A null record leaves the tables and the stored record untouched. Selecting row 0 changes the
	 * selected item, which fires the listener from onControl once it is registered and fills both
	 * detail tables for the first cashier. Only after that can the refund table have a row to
	 * select.
	 */
	public void initData(WorkRecordData data) {
		if (data != null) {
			this.workRecordData = data;
			
			workerOrderSumarries = CateAppManager.getInstance().getRestaurantWorker().sumarryWorker(this.workRecordData);
			tableViewOrderCollect.setItems(workerOrderSumarries);

			if (workerOrderSumarries.size() > 0) {
				tableViewOrderCollect.getSelectionModel().select(0);
				// 默认选中第一行
				if (tableViewFoodBackInfo.getItems() != null && tableViewFoodBackInfo.getItems().size() > 0)
					tableViewFoodBackInfo.getSelectionModel().select(0);

			}

		}
	}

	/**
	 * 控制下表格的选择
	 */
	@Override
	protected void onControl() {
		super.onControl();
		// Single selection keeps exactly one cashier driving the detail tables and the arrow
		// position.
		tableViewOrderCollect.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tableViewOrderCollect.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<WorkerOrderSumarry>() {

					@Override
					public void changed(ObservableValue<? extends WorkerOrderSumarry> observable,
							WorkerOrderSumarry oldValue, WorkerOrderSumarry newValue) {

						// A null new value, such as after the selection is cleared, leaves the
						// detail tables as they were.
						if (newValue != null) {

							tableViewOrderInfo
									.setItems(CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerOrder(
											newValue.getUserId(), workRecordData));
							
							// After this table is filled, the arrow moves to the selected row at
							// 42 + (index + 1) * 24, so row 0 gives 66 and row 2 gives 114.
							tableViewFoodBackInfo.setItems(
									CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerRefundOrder(
											newValue.getUserId(), workRecordData)

							);

							//设置箭头
							ivOrder.setTranslateY(
									42 + (tableViewOrderCollect.getSelectionModel().getSelectedIndex() + 1) * 24);
						}

					}

				});

	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.BrilezoDialog = dialog;
		// Only a non-null dialog gets the handler; Enter and Escape both close, replacing any
		// earlier key handler on the scene.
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
