/*
 * Shows card-payment records in a list, with the selected record's trade totals, payment methods
 * and orders in a bottom panel, and lets the user start a refund. onCreate wires the widgets and
 * creates the shared record list. The record list is then filled from one of three sources: the
 * on-duty toggle, an order-id search dialog, or a date picker. Each reload clears and refills the
 * same unionRecordObList, selects the first row, and calls initRecordData, which decides what the
 * bottom panel and the refund button show. Any add, update or delete in the record table fires the
 * on-duty toggle again, so the list drops back to on-duty records.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.controller.dialog.PosRefundController;
import info.brilezo.cate.controller.dialog.UnionRecordSearchController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

/**
 * <b>功能说明:</b><br>
 * 刷卡记录界面
 * 
 */
public class PosPayRecordController extends BrilezoController
{
	/** 界面名 */
	public static String PANE_NAME = "main/child/pos_pay_record";
	
	/**
	 * Its selection drives the rest of the screen: initRecordData and onRefund both read the
	 * selected record.
	 */
	@FXML
	private ListView<UnionRecordData> lvPosRecord;
	
	@FXML
	private ToggleButton tbOnDuty;
	@FXML
	private ToggleButton tbSearch;
	/**
	 * Created in onCreate so that the two toggles are mutually exclusive; the listener in
	 * onControl keeps one of them always selected.
	 */
	private ToggleGroup group;
	
	// ----------------------------------------------------------------
	@FXML
	private DatePicker dpEatIn;

	/**
	 * Its item list is replaced with a new list each time initCurrOrderTradeData runs, so the list
	 * created in onCreate only holds items until the first record is shown.
	 */
	@FXML
	private ListView<OrderInfoData> listviewEatOrder;
	
	// 数据系列
	@FXML
	private Label lbTotalAmount;
	@FXML
	private Label lbIncomeAmount;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbChangeAmount;
	@FXML
	private Label lbPayableAmount;
	@FXML
	private Label lbGuestUnit;
	@FXML
	private Label lbZeroAmount;
	@FXML
	private Label lbPaymentMethod;
	
	// 格式化
	private String fmtTotalAmount;
	/**
	 * Each format pattern comes from the resource bundle and is filled with one string argument
	 * through String.format, either a two-decimal amount or the dash placeholder.
	 */
	private String fmtIncomeAmount;
	private String fmtCouponAmount;
	private String fmtChangeAmount;
	private String fmtPayableAmount;
	private String fmtGuestUnit;
	private String fmtZeroAmount;
	private String fmtPaymentMethod;
	
	/**
	 * Visible only when a record is selected and its paid info is null or empty.
	 */
	@FXML
	private GridPane gpBottom;
	
	@FXML
	private Button btnRefund;
	// ----------------------------------------------------------------
	
	// 全局参数
	private CateSerializableManager cateSM;
	private CateAppManager cateApp;
	private CateDatabaseManager cateTable;
	private ResourceBundle rb;
	
	/** 刷卡记录数组 */
	private ObservableList<UnionRecordData> unionRecordObList;
		
	/** 订单信息数组 */
	private ObservableList<OrderInfoData> orderInfoObList;
	
	/** 交易号详情 */
	private OrderTradeData tradeData;
	// ----------------------------------------------------------------
	
	public PosPayRecordController()
	{
		super(PANE_NAME);
	}
	
	@Override
	protected void onCreate()
	{
		// All later database lookups go through cateTable, so these must be set before any
		// listener runs.
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();
		cateTable = cateApp.getCateTableManager();
		rb = cateApp.getResourceBundle();
		
		// 格式化
		fmtTotalAmount = rb.getString("label_eat_in_order_total");
		fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");
		fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");
		fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");
		fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");
		fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");
		fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");
		fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");
		
		group = new ToggleGroup();
		tbOnDuty.setToggleGroup(group);
		tbSearch.setToggleGroup(group);
		
		lvPosRecord.setCellFactory(BrilezoListCell.forListView(UnionRecordData.class, "listcell/union_record_list_cell"));
		
		listviewEatOrder.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/business_order_info_list_cell"));
		
		// This one list is kept for the whole life of the screen; every reload path clears and
		// refills it rather than replacing it.
		unionRecordObList = FXCollections.observableArrayList();
		lvPosRecord.setItems(unionRecordObList);
		
		orderInfoObList = FXCollections.observableArrayList();
		listviewEatOrder.setItems(orderInfoObList);
	}
	
	@Override
	protected void onStartRepeat()
	{
		
	}
	
	/**
	 * If tbOnDuty is already selected, this causes no toggle change, so no reload happens here.
	 */
	@Override
	protected void onStart()
	{
		// 默认当班
		tbOnDuty.setSelected(true);
	}
	
	@Override
	protected void onControl()
	{
		// A null new value means the selected toggle was clicked off; reselecting oldValue keeps
		// exactly one toggle selected.
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
			{
				if(newValue != null)
				{
					if(newValue == tbOnDuty)
					{
						// 当班
						showOndutyData();
					}
					else if(newValue == tbSearch)
					{
						// 查询
						CateDialogHelper.getInstance().loadDialogDataUrl(UnionRecordSearchController.PANE_NAME).show();
						// The listener is attached after show(); a confirmed id is parsed as a
						// long order id, and a blank id is ignored.
						BrilezoController.getController(UnionRecordSearchController.class).setUnionRecordSearchListener(new UnionRecordSearchController.UnionRecordSearchListener()
						{
							@Override
							public void onConfirm(String id)
							{
								if(!id.isEmpty())
								{
									try
									{
										// A non-numeric id such as "abc" throws here, the catch
										// does nothing, and the current list stays unchanged.
										Long orderId = Long.valueOf(id);
										// 进行查询
										unionRecordObList.clear();
										unionRecordObList.addAll(cateTable.getUnionRecordTable().getRecordByOrderId(orderId));
										// Sorting uses UnionRecordData's natural ordering, as in
										// the other reload paths.
										Collections.sort(unionRecordObList);	// 进行排序
										lvPosRecord.setItems(unionRecordObList);
										// An empty result shows a toast; with nothing selected,
										// initRecordData then hides the bottom panel.
										if(lvPosRecord.getItems().size() > 0)
										{
											// 选中第一个
											lvPosRecord.getSelectionModel().select(0);
										}
										else
										{
											// 弹出提示
											CateDialogHelper.getInstance().showToastDialog("查询结果为空!", 1);
										}
										// 修改当前编辑项
										initRecordData();
									}
									catch(NumberFormatException e)
									{
										
									}
								}
							}
						});
					}
				}
				else
				{
					oldValue.setSelected(true);
				}
			}
		});
		
		// A null new value, such as after the list is cleared, is ignored, which is why each
		// reload path also calls initRecordData itself.
		lvPosRecord.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<UnionRecordData>()
		{
			@Override
			public void changed(ObservableValue<? extends UnionRecordData> observable, UnionRecordData oldValue, UnionRecordData newValue)
			{
				if(newValue != null)
				{
					// 当前数据进行变化
					initRecordData();
				}
			}
		});
		
		// The day is passed as the LocalDate's ISO text; unlike search, an empty day shows no
		// toast.
		dpEatIn.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// 用户选择了日期
				if(dpEatIn.getValue() != null)
				{
					unionRecordObList.clear();
					unionRecordObList.addAll(cateTable.getUnionRecordTable().getRecordByDay(dpEatIn.getValue().toString()));
					Collections.sort(unionRecordObList);	// 进行排序
					
					lvPosRecord.setItems(unionRecordObList);
					if(lvPosRecord.getItems().size() > 0)
					{
						// 选中第一个
						lvPosRecord.getSelectionModel().select(0);
					}
					
					// 数据初始化
					initRecordData();
				}
			}
		});
		
		// 监听刷卡记录更改事件
		BrilezoDataObservable<UnionRecordData> observable = cateApp.getCateTableManager().getUnionRecordTable().getTableObservable();
		// fire() flips tbOnDuty's selection. If it was already selected, the group briefly has no
		// toggle, the listener reselects it, and that change reloads the on-duty data. If search
		// was active, the view switches to on-duty.
		observable.addObserver(new BrilezoDataObserver<UnionRecordData>()
		{
			@Override
			protected void dataUpdate(ArrayList<UnionRecordData> arg0)
			{
				// 重新进行当班事件
				tbOnDuty.fire();
			}
			
			@Override
			protected void dataDelete(ArrayList<UnionRecordData> arg0)
			{
				// 重新进行当班事件
				tbOnDuty.fire();
			}
			
			@Override
			protected void dataAdd(ArrayList<UnionRecordData> arg0)
			{
				// 重新进行当班事件
				tbOnDuty.fire();
			}
		});
		addObservable(observable);
	}
	
	// -----------------------------------------------------------------------
	/**
	 * <b>功能说明:</b><br>
	 * 显示当班的信息
	 */
	private void showOndutyData()
	{
		// Selecting row 0 also triggers the selection listener, so initRecordData may run twice;
		// the second call repeats the same work.
		unionRecordObList.clear();
		unionRecordObList.addAll(cateTable.getUnionRecordTable().getRecordByOnduty());
		Collections.sort(unionRecordObList);	// 进行排序
		lvPosRecord.setItems(unionRecordObList);
		if(lvPosRecord.getItems().size() > 0)
		{
			// 选中第一个
			lvPosRecord.getSelectionModel().select(0);
		}
		
		// 数据初始化
		initRecordData();
	}
	
	/**
	 * <b>功能说明:</b><br>
	 * 初始化数据
	 */
	private void initRecordData()
	{
		// 隐藏退款
		btnRefund.setVisible(false);
		
		// The refund button is hidden first and shown only for a selected record whose old voucher
		// is empty, meaning it has not been refunded.
		if(lvPosRecord.getSelectionModel().getSelectedIndex() < 0)
		{
			// 隐藏整体
			gpBottom.setVisible(false);
			listviewEatOrder.getItems().clear();
		}
		else
		{
			UnionRecordData unionRecordData = lvPosRecord.getSelectionModel().getSelectedItem();
			if(unionRecordData == null)
			{
				return;
			}
			
			// 未退款的记录才显示退款
			if(unionRecordData.getOldVoucher().isEmpty())
			{
				btnRefund.setVisible(true);
			}
			
			// Trade details are loaded and the panel is shown only when paid info is null or
			// empty.
			if(unionRecordData.getPaidInfo() == null || unionRecordData.getPaidInfo().isEmpty())
			{
				// 初始化当前的订单交易
				initCurrOrderTradeData(unionRecordData);
				
				// 显示整体
				gpBottom.setVisible(true);
			}
			else
			{
				// 隐藏整体
				gpBottom.setVisible(false);
				listviewEatOrder.getItems().clear();
			}
		}
	}
	
	/**
	 * <b>功能说明:</b><br>
	 * 将交易详情数据初始化
	 */
	protected void initCurrOrderTradeData(UnionRecordData unionRecordData)
	{
		// 查找关联的交易数据
		if(!unionRecordData.getTradeNumber().isEmpty() && 
				cateTable.getOrderTradeTable().findDataById(unionRecordData.getTradeNumber()) != null)
		{
			try
			{
				tradeData = cateTable.getOrderTradeTable().findDataById(unionRecordData.getTradeNumber());
				orderInfoObList = FXCollections.observableArrayList(cateTable.getOrderInfoTable().findDataListByTradeId(Long.valueOf(unionRecordData.getTradeNumber())));
			}
			catch(NumberFormatException ex)
			{
				tradeData = null;
				orderInfoObList = FXCollections.observableArrayList();
			}
		}
		else
		{
			// 只显示刷卡记录中的订单信息
			OrderInfoData orderInfoData = cateTable.getOrderInfoTable().findDataById(unionRecordData.getOrderId());
			
			// With no matching trade, only the record's own order is listed and every amount label
			// gets the dash placeholder; getCurrOrderDetail skips null entries.
			tradeData = null;
			orderInfoObList = FXCollections.observableArrayList(orderInfoData);
		}
		
		// 初始化所有的订单详情
		for(OrderInfoData orderInfoData : orderInfoObList)
		{
			// 订单详情初始化
			getCurrOrderDetail(orderInfoData);
		}
		
		// 设置显示订单
		listviewEatOrder.setItems(orderInfoObList);
		
		// For fewer than two people the per-guest figure is the full income. Otherwise it is
		// income divided by people count, rounded half up to two places: 100.00 over 3 people
		// gives 33.33, and 0 people gives 100.00.
		if(tradeData != null)
		{
			// 订单详情数据
			BigDecimal tradeEatOfNum = BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(tradeData.getPeopleCount()));
			if(tradeEatOfNum.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("2")) == -1)
			{
				// 小于两个人
				lbGuestUnit.setText(String.format(fmtGuestUnit, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount())));
			}
			else
			{
				// 保留两位小数
				lbGuestUnit.setText(String.format(fmtGuestUnit, BrilezoUtilsBigDecimal.
						bigDecimal2String_2(tradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
			}
			lbTotalAmount.setText(String.format(fmtTotalAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getProductRealAmount())));
			// The discount label adds coupon and discount amounts, for example 5.00 + 3.50 shows
			// 8.50.
			lbCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getOrderCouponAmount().add(tradeData.getOrderDiscountAmount()))));
			lbPayableAmount.setText(String.format(fmtPayableAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getPayableAmount())));
			lbZeroAmount.setText(String.format(fmtZeroAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getOrderZeroAmount())));
			lbIncomeAmount.setText(String.format(fmtIncomeAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount())));
			lbChangeAmount.setText(String.format(fmtChangeAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getChangeAmount())));
			
			// 支付方式
			String typeList = tradeData.getPayTypeList();
			// Each comma-separated pay type is mapped to a name, and a name is skipped if the text
			// built so far already contains it. For example, types "1,1,2" mapped to A, A, B give
			// "A,B," and then lose the trailing comma.
			if(!typeList.isEmpty())
			{
				StringBuilder stringBuilder = new StringBuilder();
				for(String type : typeList.split(","))
				{
					String payName = cateTable.getPayModelTable().getPayName(type);
					if(!stringBuilder.toString().contains(payName))
					{
						stringBuilder.append(payName).append(",");
					}
				}
				// 清理多余数据
				stringBuilder.trimToSize();
				// trimToSize only shrinks capacity; this deletion is what removes the trailing
				// comma.
				if(stringBuilder.length() > 1)
				{
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				}
				// 设置支付方式
				lbPaymentMethod.setText(String.format(fmtPaymentMethod, stringBuilder.toString()));
			}
			else
			{
				lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
			}
		}
		else
		{
			lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
			lbGuestUnit.setText(String.format(fmtGuestUnit, "——"));
			lbTotalAmount.setText(String.format(fmtTotalAmount, "——"));
			lbPayableAmount.setText(String.format(fmtPayableAmount, "——"));
			lbCouponAmount.setText(String.format(fmtCouponAmount, "——"));
			lbZeroAmount.setText(String.format(fmtZeroAmount, "——"));
			lbIncomeAmount.setText(String.format(fmtIncomeAmount, "——"));
			lbChangeAmount.setText(String.format(fmtChangeAmount, "——"));
		}
	}
	
	/**
	 * <b>功能说明:</b><br>
	 * 订单详情相关操作
	 */
	private void getCurrOrderDetail(OrderInfoData currOrderInfoData)
	{
		// 没有初始化过订单信息，需要初始化[处理套餐的问题]
		if(currOrderInfoData == null || currOrderInfoData.getOrderDetailDatas().size() != 0)
		{
			// Details are attached to the order object once; if the order already has detail rows,
			// the stored rows are reused on later selections.
			return;
		}
		
		// Two passes are used. Top-level rows (package id 0) go straight onto the order, and those
		// that are packages are indexed by id. Component rows are then attached to their parent
		// package, which works whatever order the query returns them in. Components whose parent
		// is not an indexed package are dropped.
		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
		HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<Long, OrderDetailData>();
		
		for(OrderDetailData data : cateTable.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId()))
		{
			if(data.getPackageId() == 0)
			{
				currOrderInfoData.getOrderDetailDatas().add(data);
				if(data.getIsPackage() == CateTableData.TRUE)
				{
					orderDetailDataMap.put(data.getId(), data);
				}
			}
			else
			{
				orderDetailDatas.add(data);
			}
		}
		
		for(OrderDetailData data : orderDetailDatas)
		{
			if(orderDetailDataMap.get(data.getParentId()) != null)
			{
				orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
			}
		}
	}
	
	// -----------------------------------------------------------------------	
	/**
	 * <b>功能说明:</b><br>
	 * 返回按钮
	 */
	@FXML
	public void go2back()
	{
		CateAppManager.getInstance().go2MainPane();
	}
	
	/**
	 * <b>功能说明:</b><br>
	 * 支付刷卡退款
	 */
	@FXML
	public void onRefund()
	{
		// 首先判断是否是当前支持的刷卡机型
		if(cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty())
		{
			// In union POS mode, refunds need the configured union type value; if it is empty, the
			// refund stops here.
			CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
			return;
		}
		
		// 判断是否选中
		if(lvPosRecord.getSelectionModel().getSelectedIndex() < 0)
		{
			// The checks that follow run in order and each stops at the first failure: a selection
			// exists, the record is paid, it is not already refunded, and it came from the PC
			// server.
			CateDialogHelper.getInstance().showToastDialog("请先选择一条记录", 1);
			return;
		}
		
		UnionRecordData unionRecordData = lvPosRecord.getSelectionModel().getSelectedItem();
		if(unionRecordData == null)
		{
			return;
		}
		
		// 未支付的不会进行退款
		if(unionRecordData.getIsPay() == CateTableData.FALSE)
		{
			CateDialogHelper.getInstance().showToastDialog("未支付的记录不能进行退款", 1);
			return;
		}
		
		// 不能进行退款两次
		if(!unionRecordData.getOldVoucher().isEmpty())
		{
			CateDialogHelper.getInstance().showToastDialog("已经退款了不能进行退款", 1);
			return;
		}
		
		// 只能退款来自pc端的订单
		if(!unionRecordData.getFromType().equals("pc_server"))
		{
			// Only records whose from-type is exactly "pc_server" pass; equals is called on the
			// record's value.
			CateDialogHelper.getInstance().showToastDialog("只能选择来自PC端的订单进行退款", 1);
			return;
		}
		
		// 弹出确定退款对话框
		CateDialogHelper.getInstance().showConfirmDialog("确定要退款?", new Consumer<ButtonType>()
		{
			@Override
			public void accept(ButtonType t)
			{
				// Only OK proceeds. The refund dialog is loaded and shown first, so its controller
				// can then be looked up and given the selected record.
				if(t == ButtonType.OK)
				{
					// 显示pos退款对话框
					CateDialogHelper.getInstance().loadDialogDataUrl("dialog/pos_refund").show();
					BrilezoController.getController(PosRefundController.class).showRefund(unionRecordData);
				}
			}
		});
	}
}
