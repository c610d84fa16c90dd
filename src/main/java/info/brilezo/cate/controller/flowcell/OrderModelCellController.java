/*
 * Fills one row of an order list with the order number, a status badge, the total, the table, the
 * operator and a payment icon. initialize caches the table and settings managers that initView
 * uses. initView looks up the order's trade record once and reuses it for both the amount and the
 * icon. The subbranch's online method decides between a simple paid/pending badge and a
 * delivery-status badge. getCurOrder returns the order drawn last.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class OrderModelCellController implements BrilezoFlowCellController<OrderInfoData> {

	public static final String PANE_NAME = "flowcell/order_model_flow_cell";

	@FXML
	private Label lbNumber;

	@FXML
	private Label lbOrderNumber;

	@FXML
	private Label lbOrderStatus;

	@FXML
	private Label lbOrderAmount;

	@FXML
	private Label lbTableName;

	@FXML
	private Label lbOrderOpreateName;

	@FXML
	private ImageView imgIsOnline;//是否为线上订单，是则显示其是如何支付的，微信或支付宝

	private CateDatabaseManager cateTable;

	private CateSerializableManager cateSM;

	private OrderInfoData curOrder;

	public void initialize(URL location, ResourceBundle resources) {
		// These managers are cached here, so initView can only run after FXML initialization.
		cateTable = CateAppManager.getInstance().getCateTableManager();
		cateSM = CateSerializableManager.getInstance();
	}

	@Override
	public void initView(int index, OrderInfoData order, Object... empty) {
		curOrder = order;
		// tradeData is null when no trade record matches the order's trade id. That null decides
		// both the amount source and the icon fallback further down.
		OrderTradeData tradeData = cateTable.getOrderTradeTable().findDataById(order.getTradeId());

		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {//1 先用后付
			lbOrderNumber.setVisible(false);
			// This shows the order id from its thirteenth digit onward, so id 1234567890123456
			// gives " NO:3456". The id must have more than 12 digits.
			lbNumber.setText(String.format(" NO:%s", String.valueOf(order.getId()).substring(12)));
			// An order counts as paid only when its trade id is nonzero and its recheckout flag is
			// not 1. For example, trade id 5 with flag 1 still shows 待收银.
			lbOrderStatus.setText(order.getTradeId() != 0 && order.getIsReCheckout() != 1 ? "已收银" : "待收银");
			lbOrderStatus.setStyle(order.getTradeId() != 0 && order.getIsReCheckout() != 1 ? "-fx-background-color: rgb(171,149,151);" : "-fx-background-color: rgb(243,78,50);");
		} else {
			lbOrderNumber.setVisible(true);
			lbOrderNumber.setText(String.format(" NO:%s", String.valueOf(order.getId()).substring(12)));
			lbNumber.setText(order.getDailySerialNumber().isEmpty() ? "0000" : order.getDailySerialNumber());//当为空时,显示为 0000

			if (order.getDeliverStatus() != 2 && order.getDeliverStatus() != 4) {//配送状态不为2且不为4时
				// Deliver status n maps to array slot n-1, so status 3 reads ORDER_STATUS[2] and
				// ORDER_STATUS_BACKGROUND_MUL[2]. This branch needs the status to be at least 1.
				lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[order.getDeliverStatus() - 1]);
				lbOrderStatus.setStyle(ApplicationConfig.ORDER_STATUS_BACKGROUND_MUL[order.getDeliverStatus() - 1]);
				lbOrderStatus.setVisible(true);
				lbOrderStatus.setManaged(true);
			} else {
				lbOrderStatus.setText(order.getTradeId() != 0 && order.getIsReCheckout() != 1 ? "已收银" : "待收银");
				lbOrderStatus.setStyle(order.getTradeId() != 0 && order.getIsReCheckout() != 1 ? "-fx-background-color: rgb(171,149,151);" : "-fx-background-color: rgb(243,78,50);");
			}
		}

		if (tradeData == null) {
			// With no trade record, the total is computed from the order's detail lines, excluding
			// package rows, with privileges applied. Otherwise the trade's income amount is shown.
			lbOrderAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdNotPackage(order.getId())))));
		} else {
			lbOrderAmount.setText(String.format(String.format("￥%s", tradeData.getIncomeAmount())));
		}
		if (order.getTableName() != null && !order.getTableName().isEmpty()) {
			lbTableName.setText(order.getTableName());
		} else {
			lbTableName.setText("——");
		}
		lbOrderOpreateName.setText(CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().findNameById(order.getUserId()));

		// Order source 1 shows the WeChat icon and source 4 the Alipay icon. Any other source
		// falls back to the pay types of the trade record.
		switch (order.getOrderFrom()) {
			case 1:
				imgIsOnline.setVisible(true);
				imgIsOnline.setManaged(true);
				imgIsOnline.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
				break;
			case 4:
				imgIsOnline.setVisible(true);
				imgIsOnline.setManaged(true);
				imgIsOnline.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));
				break;
			default:
				if (tradeData == null) {
					imgIsOnline.setVisible(false);
					// This early return hides the icon but leaves its managed flag as it was. The
					// no-match branch below unmanages it as well.
					return;
				}
				// "wx" is tested before "alipay", so a trade whose pay type list holds both shows
				// the WeChat icon.
				if (tradeData.getPayTypeList().contains("wx")) {
					imgIsOnline.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
					imgIsOnline.setVisible(true);
					imgIsOnline.setManaged(true);
				} else if (tradeData.getPayTypeList().contains("alipay")) {
					imgIsOnline.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));
					imgIsOnline.setVisible(true);
					imgIsOnline.setManaged(true);
				} else {
					imgIsOnline.setVisible(false);
					imgIsOnline.setManaged(false);
				}
				break;
		}
	}

	public OrderInfoData getCurOrder() {
		return curOrder;
	}
}
