/*
 * Shows a shift handover report built from the staff shift records of one duty period. initData
 * fills the shift list. Selecting a shift runs initDetail, which builds one row per trade, keyed
 * by order number where there is one, and merges refund amounts into those rows. Selecting a row
 * runs initCancelDetail, which lists that order's refunded and cancelled lines. onPrint reprints
 * handover slips for the ticked records.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.WorkerSumarryDetail;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 员工交班单统计报表
 *
 */
public class WorkerSumarryController extends BrilezoDialogController
{
	public static String PANE_NAME = "dialog/worker_sumarry";

	private BrilezoDialog dialog;

	@FXML
	private Label lbDate;
	@FXML
	private ListView<WorkRecordData> lvWorker;
	@FXML
	private ListView<WorkerSumarryDetail> lvOrder;
	@FXML
	private ListView<OrderDetailData> lvCancel;

	/**
	 * Kept so that onPrint walks the same records shown in lvWorker. Only initData sets it, so
	 * initData must run before printing.
	 */
	private ArrayList<WorkRecordData> workerOrderSumarries;
	private ArrayList<OrderTradeData> tradeList;
	private CateDatabaseManager db;

	@Override
	protected void onCreate()
	{
		db = CateAppManager.getInstance().getCateTableManager();

		lvWorker.setCellFactory(BrilezoListCell.forListView(WorkRecordData.class, "listcell/worker_list_cell"));
		lvOrder.setCellFactory(BrilezoListCell.forListView(WorkerSumarryDetail.class, "listcell/worker_order_list_cell"));
		lvCancel.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/worker_refund_list_cell"));
	}

	@Override
	protected void onControl()
	{
		super.onControl();

		lvWorker.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<WorkRecordData>()
		{
			@Override
			public void changed(ObservableValue<? extends WorkRecordData> observable, WorkRecordData oldValue, WorkRecordData newValue)
			{
				if (newValue != null)
				{
					initDetail(newValue);
				}
			}
		});

		lvOrder.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<WorkerSumarryDetail>()
		{

			@Override
			public void changed(ObservableValue<? extends WorkerSumarryDetail> observable, WorkerSumarryDetail oldValue, WorkerSumarryDetail newValue)
			{
				if (newValue != null)
				{
					initCancelDetail(newValue);
				}
			}
		});
	}

	protected void initCancelDetail(WorkerSumarryDetail newValue)
	{
		// The list is cleared first, so a row with no linked order (id 0) leaves it empty.
		lvCancel.getItems().clear();

		if (newValue.getOrderId() == 0l)// 无关联订单不处理
			return;

		for (OrderDetailData data : db.getOrderDetailTable().findRefundDataList(newValue.getOrderId()))
		{
			try
			{
				// One order line can add two rows. The first shows the refunded quantity, with a
				// fee of amount with privilege × refund count; for example, 12.50 × 2 = 25.00. The
				// second shows the cancelled quantity with no fee. Both are clones, so the stored
				// line is not changed.
				if (data.getRealRefundCount() > 0)
				{
					OrderDetailData addData = data.clone();
					addData.setCancelCountDetail(data.getRealRefundCount());
					addData.setRefundFeeDetail(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(addData.getRealRefundCount()))));
					lvCancel.getItems().add(addData);
				}
				if (data.getCancelCount() > 0)
				{
					OrderDetailData addData = data.clone();
					addData.setCancelCountDetail(data.getCancelCount());
					lvCancel.getItems().add(addData);
				}
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void initDetail(WorkRecordData workRecordData)
	{
		if (workRecordData == null)
			return;

		tradeList = db.getOrderTradeTable().findDutyDataByWorkRecordIdButCancel(workRecordData.getId());
		// Rows are keyed by "trade_" plus the trade id, or by order number for trades linked to an
		// order. A refund whose order id equals an existing key then adds to that row instead of
		// making a new one.
		HashMap<String, WorkerSumarryDetail> detailMap = new HashMap<String, WorkerSumarryDetail>();
		for (OrderTradeData data : tradeList)
		{
			WorkerSumarryDetail detail = new WorkerSumarryDetail();
			detail.setOrderId(db.getOrderInfoTable().getOrderIdByTradeId(data.getId()));
			String mapKey = "trade_" + data.getId();
			// Member top-ups and credit repayments get fixed labels. Other trades linked to an
			// order show the order id from index 11 onward, so the id needs at least 11 digits.
			switch (data.getModuleKey())
			{
			case "member":
				detail.setOrderNum("充值");
				break;
			case "credit":
				detail.setOrderNum("挂账还款");
				break;
			default:
				if (detail.getOrderId() != 0l)
				{
					detail.setOrderNum(String.valueOf(detail.getOrderId()).substring(11));
					mapKey = detail.getOrderNum();
				}
				break;
			}

			detail.setOrderAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getIncomeAmount()));
			detail.setProductCount(String.valueOf(data.getProductCount()));

			int count = 0;

			// The cancel count sums refunded and cancelled quantities over the order's refund
			// lines. A trade with no order runs this query with id 0.
			for (OrderDetailData detailData : db.getOrderDetailTable().findRefundDataList(detail.getOrderId()))
			{
				count += detailData.getRealRefundCount() + detailData.getCancelCount();
			}

			detail.setCancelCount(String.valueOf(count));

			detailMap.put(mapKey, detail);

			// Refunds are looked up by the id that findOriginalId returns for this trade. A refund
			// whose order id matches an existing row adds its product refund fee to that row. Any
			// other refund becomes a new row that shows only the refund and is tied to this
			// trade's order id.
			long originalId = db.getOrderTradeTable().findOriginalId(data.getId());
			ArrayList<OrderRefundData> refundDataList = db.getOrderRefundTable().findDataByTradeId(originalId);
			for (OrderRefundData orderRefundData : refundDataList)
			{
				String orderNum = orderRefundData.getOrderId();

				if (detailMap.containsKey(orderNum))
				{
					WorkerSumarryDetail wDetail = detailMap.get(orderNum);
					wDetail.plusCancelAmount(orderRefundData.getProductRefundFee());
				}
				else
				{
					WorkerSumarryDetail newDetail = new WorkerSumarryDetail();
					newDetail.setCancelAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderRefundData.getProductRefundFee()));
					newDetail.setOrderNum(orderNum);
					newDetail.setOrderId(db.getOrderInfoTable().getOrderIdByTradeId(data.getId()));
					detailMap.put(orderNum, newDetail);
				}
			}

		}
		lvOrder.getItems().clear();
		// HashMap values come out in no set order, so the order of the rows is not stable between
		// selections.
		lvOrder.getItems().addAll(detailMap.values());
	}

	@Override
	public void onStartRepeat()
	{
		// The title is rebuilt with today's date every time the dialog is shown again.
		lbDate.setText(String.format("%s员工交班明细", BrilezoUtilsDateTime.getCurrentDate("yyyy年MM月dd日")));
	}

	public void initData(WorkDutyTimeData workDutyTimeData)
	{
		workerOrderSumarries = workDutyTimeData.getWorkRecordDatas();
		lvWorker.getItems().clear();
		lvWorker.getItems().addAll(workerOrderSumarries);
		lvOrder.getItems().clear();
		lvCancel.getItems().clear();
	}

	@Override
	public BrilezoDialog getBrilezoDialog()
	{
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog)
	{
		this.dialog = dialog;
	}

	@FXML
	public void onPrint()
	{
		// Only ticked records whose handover status is not 1 are reprinted. If none qualify, a
		// toast asks the user to tick one.
		boolean isSelected = false;
		for (WorkRecordData workRecordData : workerOrderSumarries)
		{
			if (workRecordData.isSelected())
				if (workRecordData != null && workRecordData.getHandoverStatus() != 1)
				{
					isSelected = true;
					CateAppManager.getInstance().getCatePrinterManager().printMSClientOffDutyAgain(workRecordData.getId());
				}
		}
		if (!isSelected)
		{
			CateDialogHelper.getInstance().showToastDialog("请勾选员工交班单", 1);
		}
	}

	@FXML
	public void onCancel()
	{
		if (dialog != null)
		{
			dialog.close();
		}
	}
}
