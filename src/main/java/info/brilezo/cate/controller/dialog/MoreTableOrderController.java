/*
 * Lists the orders of one dining table in a grid, one row per order showing its position, id,
 * creation time, amount, a status text and a detail button. setOrderData rebuilds the rows on each
 * call, reading trades from the local database and the branch setting from the serializable
 * manager. onCreate fetches both managers, so it must run first. The detail button closes this
 * dialog and opens the order in the multi-shift eat-in screen.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.main.MultiShiftEatInController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class MoreTableOrderController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/more_table_order";

	private BrilezoDialog dialog;
	private CateDatabaseManager db;
	private CateSerializableManager cateSM;

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		db = CateAppManager.getInstance().getCateTableManager();
	}

	@Override
	public void onStartRepeat() {

	}

	// 控件开始
	@FXML
	private Label labelTitle;
	@FXML
	private GridPane gdOrderInfo;
	// 控件结束

	public void setOrderData(String tableName, ArrayList<OrderInfoData> tableOrderList) {

		// 初始化标题
		labelTitle.setText(String.format("餐卓订单（%s）", tableName));

		// 清除原有数据
		gdOrderInfo.getChildren().remove(6, gdOrderInfo.getChildren().size());

		// 添加订单信息
		for (OrderInfoData orderInfoData : tableOrderList) {
			// Rows are numbered from 1 by list position, so the third order goes to row 3 and
			// shows 3 in the first column.
			int rowIndex = tableOrderList.indexOf(orderInfoData) + 1;

			Label lb1 = new Label(String.valueOf(rowIndex));
			Label lb2 = new Label(String.valueOf(orderInfoData.getId()));
			Label lb3 = new Label(BrilezoUtilsDateTime.date2String(orderInfoData.getCreateTime()));

			// 应收金额显示：如果已形成流水，显示流水的实收金额，否则显示订单金额
			BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			// A trade counts only when the trade id is set and the order is not marked for
			// re-checkout. If that trade is missing from the table, the amount stays zero.
			if (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1) {
				OrderTradeData trade = db.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
				if (trade != null) {
					amount = trade.getIncomeAmount();
				}
			} else {
				amount = orderInfoData.getAllTruePrice();
			}
			Label lb4 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));

			// 订单状态显示
			// 如果已经生成流水，则直接显示正确的状态
			// 如果没有生成流水，则显示参考的状态
			String status = "";
			// Online method 1 reduces the status to done or pending by the same trade rule.
			// Otherwise deliver status 2 or 4 uses that rule to show cashed or awaiting cashier,
			// and any other status is looked up 1-based in ORDER_STATUS, so status 3 reads index
			// 2.
			if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
				status = orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1
						? "已完成" : "待完成";
			} else {
				if (orderInfoData.getDeliverStatus() == 2
						|| orderInfoData.getDeliverStatus() == 4) {
					status = orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1
							? "已收银" : "待收银";
				} else {
					status = ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1];
				}
			}
			Label lb5 = new Label(status);

			Button btnCheckDetail = new Button("查看详情");
			btnCheckDetail.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// The dialog closes before the main controller loads the clicked order's
					// details.
					dialog.close();
					BrilezoController.getController(MultiShiftEatInController.class).initOrderDetail(orderInfoData);
				}
			});

			lb1.getStyleClass().add("gd-label-small");
			lb2.getStyleClass().add("gd-label-big");
			lb3.getStyleClass().add("gd-label-mid");
			lb4.getStyleClass().add("gd-label-small");
			lb5.getStyleClass().add("gd-label-small");
			btnCheckDetail.getStyleClass().add("gd-button-blue");
			btnCheckDetail.getStyleClass().add("gd-button-blue:hover");

			gdOrderInfo.add(lb1, 0, rowIndex);
			gdOrderInfo.add(lb2, 1, rowIndex);
			gdOrderInfo.add(lb3, 2, rowIndex);
			gdOrderInfo.add(lb4, 3, rowIndex);
			gdOrderInfo.add(lb5, 4, rowIndex);
			gdOrderInfo.add(btnCheckDetail, 5, rowIndex);
		}

	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

}
