/*
 * Renders one flash-sale purchase record as a list row and runs its two actions, verifying
 * (redeeming) the purchase and refunding it. initView caches the record in item, and both button
 * handlers read and update that same record before saving it to the record table. Verification
 * opens the verify dialog and finishes in its listener, where it can assign a table, print, and
 * bump the product's verified count. A refund first checks the anti-checkout permission, directly
 * or through the permission dialog, then checkRefund builds a void checkout from the stored order
 * and trade. goCheckoutWithRefund runs that checkout off the calling thread.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.MarketingVerifyOrderController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class MarketingProductDetailsCellController implements BrilezoListCellController<MarketSecondKillRecordData>  {

	public static final String PANE_NAME = "listcell/marketing_product_details_list_cell";

	@SuppressWarnings("unused")
	@FXML
	private Label						labelCode;
	@FXML
	private Label						labelOrderNumber;
	@FXML
	private Label						labelProductName;
	@FXML
	private Label						labelStatus;
	@FXML
	private Label						labelBuyTime;
	@FXML
	private Label						labelDestroyTime;
	@FXML
	private Label						labelRefundAccount;

	/**
	 * Holds the label's original text from the FXML, which initView later uses as a format
	 * template; it must be captured before initView overwrites the label.
	 */
	private String						labelRefundAccountText;

	@FXML
	private Button						buttonRefund;

	/**
	 * Set by each initView call, so both button handlers act on whatever record this cell shows
	 * right now.
	 */
	private MarketSecondKillRecordData	item;
	/**
	 * Reused across refunds: checkRefund clears it and adds the current order, so index 0 is
	 * always the order being refunded.
	 */
	private ArrayList<OrderInfoData>	currOrderInfoDataList;

	public void initialize(URL location, ResourceBundle resources) {
		currOrderInfoDataList = new ArrayList<>();
		labelRefundAccountText = labelRefundAccount.getText();
	}

	@Override
	public void initView(int index, MarketSecondKillRecordData item, boolean empty) {
		this.item = item;
		labelCode.setText(String.valueOf(index + 1));
		// Shows only the last 7 digits of the order id, e.g. 20230001234567 shows 1234567. This
		// needs an id of at least 7 digits, or substring throws.
		labelOrderNumber.setText(String.valueOf(item.getOrderId()).substring(String.valueOf(item.getOrderId()).length() - 7, String.valueOf(item.getOrderId()).length()));
		labelProductName.setText(item.getProductName());

		// An isVerify of 0 means not yet verified; any other value is treated as verified and must
		// come with a non-null verify time.
		if (item.getIsVerify() == 0) {
			labelStatus.setText("未核销");
			// Each branch adds its own style class and removes the other status classes, so a
			// reused cell never keeps the previous row's colour.
			labelStatus.getStyleClass().add("label-status-undestory");
			labelStatus.getStyleClass().removeAll("label-status-destoryed");
			labelStatus.getStyleClass().removeAll("label-status-refund");
			labelDestroyTime.setText("——");
		} else {
			labelStatus.setText("已核销");
			labelStatus.getStyleClass().add("label-status-destoryed");
			labelStatus.getStyleClass().removeAll("label-status-undestory");
			labelStatus.getStyleClass().removeAll("label-status-refund");
			labelDestroyTime.setText(BrilezoUtilsDateTime.date2String(item.getVerifyTime().getTime(), "yyyy-MM-dd HH:mm"));
		}
		
		// Status 3 marks a refund and overrides the verified/unverified text and style set just
		// above. It also turns the refund button into a disabled-looking "already refunded"
		// button.
		if(item.getStatus() == 3){
			labelStatus.setText("已退款");
			labelStatus.getStyleClass().add("label-status-refund");
			labelStatus.getStyleClass().removeAll("label-status-destoryed");
			labelStatus.getStyleClass().removeAll("label-status-undestory");
			buttonRefund.setText("已退款");
			buttonRefund.getStyleClass().add("button-refound-no");
			buttonRefund.getStyleClass().removeAll("button-refound-yes");
		}else{
			buttonRefund.setText("退款");
			buttonRefund.getStyleClass().add("button-refound-yes");
			buttonRefund.getStyleClass().removeAll("button-refound-no");
		}

		labelBuyTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
		// For refunded records, the saved template is filled with the kill price; every other
		// record shows a dash.
		labelRefundAccount.setText(item.getStatus() == 3 ? String.format(labelRefundAccountText, item.getKillPrice()) : "——");
	}
	
	@FXML
	public void buttonDestory(){
		// Checks run in order: refunded records and already verified records are rejected first,
		// then a record whose order row is missing from the order table.
		if(item.getStatus() == 3){
			CateDialogHelper.getInstance().showToastDialog("已经退款的不能核销", 1);
			return;
		}else if(item.getIsVerify() == 1){
			CateDialogHelper.getInstance().showToastDialog("您已经做过核销处理了!", 1);
			return;
		}else if(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()) == null){
			CateDialogHelper.getInstance().showToastDialog("数据异常，请查看数据是否正确", 1);
			return;
		}
		
		CateDialogHelper.getInstance().loadDialogDataUrl(MarketingVerifyOrderController.PANE_NAME).show();
		BrilezoController.getController(MarketingVerifyOrderController.class).setOnVerifyListener(new MarketingVerifyOrderController.OnVerifyListener() {
			
			@Override
			public void setComfirmVerify(boolean isPrint, boolean isNeedTable, long floorId, SubbranchTableData tableData) {
				item.setIsVerify(1);
				item.setVerifyTime(BrilezoUtilsDateTime.getCurrentTimestamp());
				
				if(isNeedTable){
					// The order was found in buttonDestory, so this lookup assumes it still
					// exists. tableData must be non-null whenever isNeedTable is true.
					OrderInfoData orderInfoData = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId());
					orderInfoData.setSubbranchFloorId(floorId);
					orderInfoData.setTableId(tableData.getId());
					orderInfoData.setTableName(tableData.getTableName());
					CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
				}
				
				if(isPrint){
					// Prints the order and its detail lines to the main printer, whose IP comes
					// from the user config and defaults to an empty string.
					CateAppManager.getInstance().getCatePrinterManager().printKillSplitOrder(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable()
							.findDataById(item.getOrderId()), CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(item.getOrderId())
							, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
				}
				
				MarketSecondKillProductData marketSecondKillProductData = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable()
						.getMarketSecondKillProductDataByKidAid(item.getKillId(), item.getActivityId());
				
				// If no product matches the kill id and activity id, the count update is skipped
				// but verification still completes.
				if(marketSecondKillProductData != null){
					marketSecondKillProductData.setVerifiedNum(marketSecondKillProductData.getVerifiedNum() + 1);
					CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable().update(marketSecondKillProductData);
				}
				
				CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().update(item);
				CateAppManager.getInstance().syncCurrentControl();
			}			
		});
	}
	
	@FXML
	public void buttonRefund(){
		// Staff holding the anti-checkout permission go straight to checkRefund. Others are told
		// they lack it and can have another account authorise the action through the permission
		// dialog, whose permission string is searched for the same key.
		if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
			checkRefund();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_anti_checkout")) {
						checkRefund();
					} else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					}
				}
			});
		}
	}
	
	/**
	 * Builds and submits a full-order void for the record's order. A refund needs the order, its
	 * trade-detail rows and its trade to all exist; otherwise it only shows a data error.
	 */
	private void checkRefund(){
		if(item.getStatus() == 3){
			CateDialogHelper.getInstance().showToastDialog("你已退款", 1);
			return;
		}else{
			if (currOrderInfoDataList != null)
				currOrderInfoDataList.clear();
		}
		
		// Adds the looked-up order even if it is null, so the null check below works on index 0.
		currOrderInfoDataList.add(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()));
		
		if (currOrderInfoDataList.get(0) != null 
				&& CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()) != null 
				&& CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()) != null) { 
			CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
			BrilezoController.getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {

				@Override
				public void onListening(PayModelData payModelData) {
					// Each detail line is cancelled in full and saved, as the take-self refund does, so
					// the entire order is voided.
					CopyOnWriteArrayList<OrderDetailData> data = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdCOW(item.getOrderId());
					CateAppManager.getInstance().getRestaurantWorker().cancelWholeOrderDetails(data);
					currOrderInfoDataList.get(0).setOrderDetailDatas(data);
					VoidCheckoutData checkoutData = new VoidCheckoutData();
					checkoutData.setOrderInfoDatas(currOrderInfoDataList);
					checkoutData.setCouponType(1);
					checkoutData.setCurDiscount(BrilezoUtilsBigDecimal.getBigDecimal("100"));

					// Re-reads the detail rows after the cancellation above, so the total reflects
					// the cancelled lines.
					checkoutData.setAllAmount(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(item.getOrderId())));
					checkoutData.setDiscountPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
					checkoutData.setCouponPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
					checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
					checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.getBigDecimal("0"));
					ArrayList<OrderTradeDetailData> orderTrades = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId());
				    // Sums the amount of every trade-detail row, e.g. rows of 10.00 and 15.50 give
				    // an allPayAmount of 25.50. With no rows it stays zero.
				    BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				    ArrayList<OrderTradeDetailData> orderTradeDetails = new ArrayList<OrderTradeDetailData>();
				    OrderTradeDetailData orderTradeDetail = new OrderTradeDetailData();
				    for (OrderTradeDetailData orderTradeDetailData : orderTrades) {
				    	orderTradeDetailData.setPayType("wx");
						allPayAmount = allPayAmount.add(orderTradeDetailData.getAmount());
						orderTradeDetail.setAmount(allPayAmount);
						orderTradeDetail.setPayType("wx");
					}

					checkoutData.setTradeDetailDatas(orderTradeDetails);
					checkoutData.setAllPayAmount(allPayAmount);
					checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.getBigDecimal("0"));
					checkoutData.setReceipt(false);
					checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
					// Paid amount comes from the trade's paid amount, and the refund amount from
					// its payable amount.
					checkoutData.setPaidAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPaidAmount());
					checkoutData.setRefundAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount());
					checkoutData.setPayModelData(payModelData);
					// The checkout runs in the background, so the record is marked refunded
					// (status 3), saved and the screen refreshed without waiting for it to finish.
					goCheckoutWithRefund(checkoutData);
					item.setStatus(3);
					CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().update(item);
					CateAppManager.getInstance().syncCurrentControl();
				}

			});

			// Opens the refund method dialog with the trade's detail rows and the payable amount
			// as a negative figure, e.g. a payable of 25 is shown as -25.
			BrilezoController.getController(ChooseRefundMethod.class).show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
					BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
							.subtract(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount())));
		} else {
			CateDialogHelper.getInstance().showToastDialog("数据异常，请查看数据是否正确", 1);
		}
	}
	
	/**
	 * Runs the refund checkout on the thread manager's cached executor. Only after checkOut
	 * returns is the first order marked cancelled and saved.
	 */
	private void goCheckoutWithRefund(final VoidCheckoutData checkoutData) {
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, false, "", true);
				checkoutData.getOrderInfoDatas().get(0).setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
				CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(checkoutData.getOrderInfoDatas().get(0));
			}
		});
	}

}
