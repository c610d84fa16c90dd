/*
 * Shows one self-pickup order in a dialog and runs the actions on it: accept or refuse, check out
 * or check out again, print, postpone, and mark as picked up. onCreate keeps the label texts as
 * format templates. setOrderInfo fills the labels, buttons and detail list from the order, and an
 * observer on the order info table calls it again on every add, update or delete. The button
 * handlers branch on the order's deliver status and pay status, write changes through the table
 * manager, and most of them end with syncCurrentControl so other views refresh.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Calendar;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class TakeselfFoundTheOrderController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/takeself_found_the_order";

	private BrilezoDialog dialog;

	@FXML
	private ListView<OrderDetailData> listViewOrderInfo;
	@FXML
	private Label labelTakeName, labelTelPhone, labelOrderNumber, labelAmount, labelCreateTime, labelBookingTime;

	/**
	 * The labels' original texts, read once in onCreate. Each refresh formats from these
	 * templates; formatting the label's current text would find its placeholders already filled.
	 */
	private String labelTakeNameText, labelTelPhoneText, labelOrderNumberText, labelAmountText, labelCreateTimeText, labelBookingTimeText;
	@FXML
	private Label labelStatus, labelCheckOutStatus;
	@FXML
	private Button buttonCheckOut, buttonTakeOrder;
	/**
	 * The order on display. Every handler reads it, so setOrderInfo must run before any button can
	 * be used or the table changes.
	 */
	private OrderInfoData orderInfoData;
	@FXML
	Button buttonPrint, buttonExtension;

	@Override
	protected void onCreate() {

		labelTakeNameText = labelTakeName.getText();
		labelTelPhoneText = labelTelPhone.getText();
		labelOrderNumberText = labelOrderNumber.getText();
		labelAmountText = labelAmount.getText();
		labelCreateTimeText = labelCreateTime.getText();
		labelBookingTimeText = labelBookingTime.getText();

		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeself_found_order_details_list_cell"));

	}

	@Override
	protected void onControl() {

		// On any change to the order info table, the dialog redraws from the same held object. It
		// does not fetch the order again.
		BrilezoDataObservable<OrderInfoData> observable = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable();
		BrilezoDataObserver<OrderInfoData> observer = new BrilezoDataObserver<OrderInfoData>() {

			protected void dataUpdate(ArrayList<OrderInfoData> tableDatas) {
				setOrderInfo(orderInfoData);
			}

			protected void dataDelete(ArrayList<OrderInfoData> tableDatas) {
				setOrderInfo(orderInfoData);
			}

			protected void dataAdd(ArrayList<OrderInfoData> tableDatas) {
				setOrderInfo(orderInfoData);
			}
		};

		observable.addObserver(observer);
		addObservable(observable);
	}

	public void setOrderInfo(OrderInfoData orderInfoData) {

		this.orderInfoData = orderInfoData;

		// Deliver status is 1-based against ORDER_STATUS, so status 1 reads index 0.
		labelStatus.setText(ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1]);

		labelTakeName.setText(String.format(labelTakeNameText, orderInfoData.getNickname()));
		labelTelPhone.setText(String.format(labelTelPhoneText, orderInfoData.getTelephone()));
		// Shows the last seven digits of the id, for example 123456789 gives "3456789". The id
		// needs at least seven digits, or substring throws.
		labelOrderNumber.setText(String.format(labelOrderNumberText, String.valueOf(orderInfoData.getId()).substring(String.valueOf(orderInfoData.getId()).length() - 7, String.valueOf(orderInfoData.getId()).length())));
		// The total is computed from the order's detail rows, not from a stored field on the
		// order.
		labelAmount.setText(String.format(labelAmountText, OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()))));
		labelCreateTime.setText(String.format(labelCreateTimeText, BrilezoUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
		labelBookingTime.setText(String.format(labelBookingTimeText, BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));

		// Status 1 turns the two main buttons into accept and refuse and hides print and postpone.
		// The handlers below branch on the same status, so button text and action match.
		if (orderInfoData.getDeliverStatus() == 1) {
			buttonPrint.setManaged(false);
			buttonExtension.setManaged(false);
			buttonPrint.setVisible(false);
			buttonExtension.setVisible(false);
			buttonTakeOrder.setText("确定接单");
			buttonCheckOut.setText("拒绝接单");
		} else {
			buttonPrint.setManaged(true);
			buttonExtension.setManaged(true);
			buttonPrint.setVisible(true);
			buttonExtension.setVisible(true);
			buttonTakeOrder.setText("确认取餐");

			if (orderInfoData.getDeliverStatus() == 4) {
				buttonTakeOrder.setText("已取餐");
			} else {
				buttonTakeOrder.setText("取餐");
			}
		}

		// Pay status 3 counts as collected; every other value counts as not collected. The
		// checkout button is relabelled only outside status 1, which keeps the refuse text.
		switch (orderInfoData.getPayStatus()) {
		case 3:
			labelCheckOutStatus.setText("已收银");
			labelCheckOutStatus.getStyleClass().add("label-check-out-no");
			labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
			if (!(orderInfoData.getDeliverStatus() == 1)) {
				buttonCheckOut.setText("重新结账");
			}
			break;

		default:
			labelCheckOutStatus.setText("未收银");
			labelCheckOutStatus.getStyleClass().add("label-check-out-no");
			labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
			if (!(orderInfoData.getDeliverStatus() == 1)) {
				buttonCheckOut.setText("收银");
			}
			break;
		}

		// The list gets a fresh observable copy of the order's detail rows on every refresh.
		listViewOrderInfo.setItems(FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId())));

	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	};

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	};

	@FXML
	public void onConfirmTake() {
		// Status 1 confirms the order. Otherwise pickup needs pay status 3 and a status other than
		// 5 or 4, checked in that order, so an unpaid cancelled order reports the unpaid message.
		if (orderInfoData.getDeliverStatus() == 1) {
			CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(orderInfoData, CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId()), CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		} else if (orderInfoData.getPayStatus() != 3) {

			CateDialogHelper.getInstance().showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
		} else if (orderInfoData.getDeliverStatus() == 5) {
			CateDialogHelper.getInstance().showToastDialog("已取消的订单不能进行取餐操作", 1);
		} else if (orderInfoData.getDeliverStatus() == 4) {
			CateDialogHelper.getInstance().showToastDialog("该订单已做取餐处理了", 1);
		} else {
			// Completing pickup sets trade status 1 on the linked trade, then deliver status 4 on
			// the order, and saves both before closing.
			OrderTradeData completeOrderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId());
			completeOrderTradeData.setTradeStatus(1);
			CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().update(completeOrderTradeData);

			orderInfoData.setDeliverStatus(4);
			CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);

			dialog.close();
		}
		// Runs after every branch, including the ones that only show a toast.
		CateAppManager.getInstance().syncCurrentControl();
	}

	@FXML
	public void onCheckOut() {
		// For status 1 this button refuses the order. Otherwise it checks out an unpaid order, or
		// checks out again an order that is already paid.
		if (orderInfoData.getDeliverStatus() == 1) {

			CateAppManager.getInstance().getRestaurantWorker().refuseOrder(orderInfoData, CateSerializableManager.getInstance().getCurStaffAccountData());

			CateAppManager.getInstance().syncCurrentControl();

		} else {
			if (orderInfoData.getPayStatus() != 3) {

				// The checkout gets the order's details, the staff account found by the order's
				// user id, and the current work record id.
				CateAppManager.getInstance().getRestaurantWorker().takeselfCheckOut(orderInfoData, CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdCOW(orderInfoData.getId()), CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().findDataById(orderInfoData.getUserId()), CateSerializableManager.getInstance().getWorkRecordDataId());

				CateAppManager.getInstance().syncCurrentControl();
			}
			else {
				if (orderInfoData.getDeliverStatus() == 3 || orderInfoData.getDeliverStatus() == 5) {
					CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);

				} else {
					// Checking out again puts this single order, with its details attached, in the
					// current order list. It then flags the checkout screen to refresh and
					// switches the root pane to it.
					CateSerializableManager.getInstance().getCurOrderInfoDatas().clear();

					orderInfoData.getOrderDetailDatas().addAll(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()));
					CateSerializableManager.getInstance().getCurOrderInfoDatas().add(orderInfoData);
					CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
					CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);

					dialog.close();
				}

			}
		}
	}

	@FXML
	public void onPrint() {

		// Status 3 blocks printing. Any other status prints and counts the print.
		if (orderInfoData.getDeliverStatus() == 3) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单", 1);
		} else {
			CateAppManager.getInstance().getCatePrinterManager().printSelfTakeSplitOrder(orderInfoData, CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdCOW(orderInfoData.getId()), "");

			// The print count is raised by one and saved after each print.
			orderInfoData.setPrintCount(orderInfoData.getPrintCount() + 1);
			CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);

			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	@FXML
	public void onExtension() {

		if (orderInfoData.getDeliverStatus() == 3) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单", 1);

		} else if (orderInfoData.getDeliverStatus() == 4) {
			CateDialogHelper.getInstance().showToastDialog("该订单已取餐，不能做延期操作", 1);
		} else if (orderInfoData.getDeliverStatus() == 5) {
			CateDialogHelper.getInstance().showToastDialog("该订单已取消，不能做延期操作", 1);
		} else {
			// The listener is registered on the picker controller after show(). The order's
			// booking time changes only when the picker reports a time.
			CateDialogHelper.getInstance().loadDialogDataUrl("dialog/date_time_picker").show();
			BrilezoController.getController(DateTimePickerController.class).setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {

				@Override
				public void onGetTime(Calendar calendar) {

					// The chosen time is formatted to the second and parsed back into a timestamp,
					// so anything below a second is dropped.
					orderInfoData.setBookingTime(BrilezoUtilsDateTime.string2TimeStamp(BrilezoUtilsDateTime.date2String(calendar.getTime().getTime(), "yyyy-MM-dd HH:mm:ss")));

					CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);

					CateAppManager.getInstance().syncCurrentControl();

				}
			});
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

}
