/*
 * Builds a statistics dialog for a time window. It fills in a start time from the last work record
 * and an end time just after now, then sums order and dining figures from the database tables into
 * labels. The two times are kept both in the read-only text fields and in the startTime and
 * endTime strings, and every recount reads them back from the fields before calling initData.
 * Clicking either time opens a date-time picker whose result replaces that time and triggers a
 * full recount. All count and money labels are formatted through patterns from the app's resource
 * bundle.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class EatFirstStatisticsController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/eat_first_statistics";
	private BrilezoDialog dialog;

	@FXML
	private BrilezoLabelField lfStartTime;
	@FXML
	private BrilezoLabelField lfEndTime;
	@FXML
	private Label lbOpenTableCount;
	@FXML
	private Label lbOrderPeopleCount;
	@FXML
	private Label lbGuestUnit;
	@FXML
	private Label lbOrderAmount;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbPayableAmount;

	@FXML
	private Label lbOrderingPeopleCount;
	@FXML
	private Label lbOrderingTableCount;
	@FXML
	private Label lbOrderingAmount;
	@FXML
	private Label lbOrderingGuestUnit;

	private CateDatabaseManager cateSM;

	private String startTime;
	private String endTime;

	private ResourceBundle rb;

	@Override
	protected void onCreate() {
		// Caches the resource bundle and database manager for initData. The fields are made
		// non-editable so the times can only change through the picker.
		rb = CateAppManager.getInstance().getResourceBundle();
		lfStartTime.getTextField().setEditable(false);
		lfEndTime.getTextField().setEditable(false);
		cateSM = CateAppManager.getInstance().getCateTableManager();
	}

	@Override
	protected void onStartRepeat() {

		// The start is the creation time of the record returned by findServerPadLastData. The end
		// is the current time plus 120000 ms, two minutes ahead. Both are cut to minute precision.
		lfStartTime
				.getTextField()
				.setText(
						BrilezoUtilsDateTime.date2String(CateAppManager
								.getInstance().getCateTableManager()
								.getWorkRecordTable().findServerPadLastData()
								.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
		lfEndTime
				.getTextField()
				.setText(
						BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime
								.getCurrentTimestamp().getTime() + 120000,
								"yyyy-MM-dd HH:mm"));

		lfStartTime.getTextField().setFocusTraversable(false);
		lfEndTime.getTextField().setFocusTraversable(false);

		// initData queries with these trimmed values, so they must be set before it runs.
		startTime = lfStartTime.getTextField().getText().trim();
		endTime = lfEndTime.getTextField().getText().trim();
		initData();
	}

	private void initData() {
		int peopleCount = 0;
		BigDecimal orderAmount = BrilezoUtilsBigDecimal.getBigDecimal("0.00");
		BigDecimal couponAmount = BrilezoUtilsBigDecimal.getBigDecimal("0.00");
		BigDecimal incomeAmount = BrilezoUtilsBigDecimal.getBigDecimal("0.00");

		// Both bounds get ":00" appended, so a "yyyy-MM-dd HH:mm" value becomes a full "yyyy-MM-dd
		// HH:mm:00" timestamp.
		for (OrderInfoData orderInfoData : cateSM.getOrderInfoTable()
				.getOrderInfoByTime(String.format("%s:00", startTime),
						String.format("%s:00", endTime))) {
			// Orders whose trade id is 0 add nothing to the amounts but still count toward people,
			// because the people sum sits outside this check.
			if (orderInfoData.getTradeId() != 0) {
				orderAmount = orderAmount.add(cateSM.getOrderTradeTable()
						.findDataById(orderInfoData.getTradeId())
						.getPayableAmount());
				// The coupon total combines each trade's coupon amount and its discount amount.
				couponAmount = couponAmount
						.add(cateSM.getOrderTradeTable()
								.findDataById(orderInfoData.getTradeId())
								.getOrderCouponAmount())
						.add(cateSM.getOrderTradeTable()
								.findDataById(orderInfoData.getTradeId())
								.getOrderDiscountAmount());
				incomeAmount = incomeAmount.add(cateSM.getOrderTradeTable()
						.findDataById(orderInfoData.getTradeId())
						.getIncomeAmount());
			}
			peopleCount = peopleCount + orderInfoData.getPeopleCount();
		}
		// The table count reruns the same time query and uses the number of orders returned.
		lbOpenTableCount
				.setText(String.format(
						rb.getString("format_tiemce"),
						cateSM.getOrderInfoTable()
								.getOrderInfoByTime(
										String.format("%s:00", startTime),
										String.format("%s:00", endTime))
								.size()));
		lbOrderPeopleCount.setText(String.format(rb.getString("format_person"),
				peopleCount));
		// The per-guest figure divides the summed amount as a double and converts the result back:
		// 300.00 over 4 people gives 75.0. With zero people it shows "0.00" instead of dividing.
		lbGuestUnit
				.setText(String.format(
						rb.getString("format_rmb"),
						peopleCount == 0 ? "0.00"
								: BrilezoUtilsBigDecimal
										.bigDecimal2String_2(BrilezoUtilsBigDecimal
												.getBigDecimal(String
														.valueOf(orderAmount
																.doubleValue()
																/ peopleCount)))));
		lbCouponAmount
				.setText(String.format(rb.getString("format_rmb"),
						couponAmount));
		// lbOrderAmount shows the summed trade payable amounts, and lbPayableAmount shows the
		// summed income amounts.
		lbOrderAmount.setText(String.format(rb.getString("format_rmb"),
				orderAmount));
		lbPayableAmount.setText(String.format(rb.getString("format_rmb"),
				incomeAmount));

		int diningPeopleCount = 0;
		BigDecimal diningOrderAmount = BrilezoUtilsBigDecimal
				.getBigDecimal("0.00");
		// A second pass covers the tables that findDataByDining returns for the same window. Each
		// table adds its order's people count and the getAllAmountWithPrivilege total of that
		// order's detail lines.
		for (SubbranchTableData subbranchTableData : cateSM
				.getSubbranchTableTable().findDataByDining(
						String.format("%s:00", startTime),
						String.format("%s:00", endTime))) {
			diningPeopleCount = diningPeopleCount
					+ cateSM.getOrderInfoTable()
							.findDataById(subbranchTableData.getOrderId())
							.getPeopleCount();
			diningOrderAmount = diningOrderAmount.add(OrderInfoData
					.getAllAmountWithPrivilege(cateSM.getOrderDetailTable()
							.findDataListByOrderId(
									subbranchTableData.getOrderId())));
		}
		lbOrderingPeopleCount.setText(String.format(
				rb.getString("format_person"), diningPeopleCount));
		lbOrderingTableCount.setText(String.format(
				rb.getString("format_tables"), cateSM.getSubbranchTableTable()
						.findDataByDining(String.format("%s:00", startTime),
								String.format("%s:00", endTime)).size()));
		lbOrderingAmount.setText(String.format(rb.getString("format_rmb"),
				diningOrderAmount));
		// Uses the same zero-people guard as the order average above.
		lbOrderingGuestUnit
				.setText(String.format(
						rb.getString("format_rmb"),
						diningPeopleCount == 0 ? "0.00"
								: BrilezoUtilsBigDecimal
										.bigDecimal2String_2(BrilezoUtilsBigDecimal
												.getBigDecimal(String
														.valueOf(diningOrderAmount
																.doubleValue()
																/ diningPeopleCount)))));
	}

	@Override
	protected void onControl() {
		// Handlers go on both the label field and its inner text field, so a click on either part
		// opens the picker.
		lfStartTime.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				setTime(lfStartTime);
			}
		});
		lfStartTime.getTextField().setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				setTime(lfStartTime);
			}
		});

		lfEndTime.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				setTime(lfEndTime);
			}
		});
		lfEndTime.getTextField().setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				setTime(lfEndTime);
			}
		});

	}

	private void setTime(final BrilezoLabelField time) {
		// The picker is loaded and shown first, then its controller is looked up and given a
		// listener. The chosen time overwrites only the field that was clicked.
		CateDialogHelper.getInstance().loadDialogDataUrl(
				"dialog/date_time_picker").show();
		BrilezoController.getController(DateTimePickerController.class)
				.setOnDateTimePickerListener(
						new DateTimePickerController.DateTimePickerListener() {
							@Override
							public void onGetTime(Calendar calendar) {
								time.getTextField().setText(
										BrilezoUtilsDateTime.date2String(calendar
												.getTime().getTime(),
												"yyyy-MM-dd HH:mm"));
								// Both strings are re-read from the fields, not just the edited
								// one, before everything is recounted.
								startTime = lfStartTime.getTextField()
										.getText().trim();
								endTime = lfEndTime.getTextField().getText()
										.trim();
								initData();
							}
						});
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
	public void onPrint() {
		
	}

	@FXML
	public void onCancel() {
		// Closing is skipped when no dialog has been attached.
		if (dialog != null) {
			dialog.close();
		}
	}

}
