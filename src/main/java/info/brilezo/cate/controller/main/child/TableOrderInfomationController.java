/*
 * Shows one dine-in order's line items and, when the order has a checkout record, its amounts, and
 * offers per-line discount, coupon, cancel, reorder, checkout and receipt reprint actions. The
 * lifecycle hooks load shared managers and label templates once, then on each repeated start take
 * the first current order from the serialization manager, look up its trade and rebuild the list
 * and labels through initCurrOrderData. A select-all checkbox drives a shared selection list
 * through one change listener, and the discount and coupon flows read that list, write changed
 * lines to the order detail table and reload the view. An action the current staff may not perform
 * opens a verification dialog whose callback checks the permission again.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ProductCouponDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.TableOrderBackFoodController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

/**
 * Controller for the order information pane; the hooks it overrides share the fields below, so
 * onCreate must run before onControl, which attaches the listener that onCreate builds.
 */
public class TableOrderInfomationController extends BrilezoController{
	
	/**
	 * Pane identifier of this view, the same kind of value the other controllers' PANE_NAME fields
	 * pass to the dialog helper and root-pane loader.
	 */
	public static String PANE_NAME="main/child/table_order_infomation";

	@FXML private Label lbTotalAmount;// 商品总价
	@FXML private Label lbIncomeAmount;// 入账
	@FXML private Label lbCouponAmount;// 优惠
	@FXML private Label lbChangeAmount;// 找零
	@FXML private Label lbPayableAmount;// 应付
	@FXML private Label lbGuestUnit;// 人均
	@FXML private Label lbZeroAmount;// 抹零
	@FXML private Label lbPaymentMethod;// 支付方式
	@FXML private Label lbServerAmount;// 服务费

	@FXML private Label lbPeopleAmount;// 人数
	@FXML private Label lbOrderDate;// 订单日期
	@FXML private Label lbOrderCount;// 订单数量
	
	/**
	 * Format templates read from the resource bundle in onCreate; initCurrOrderData fills each
	 * with String.format, using either a formatted amount or a dash placeholder.
	 */
	private String fmtTotalAmount;// 商品总价
	private String fmtIncomeAmount;// 入账
	private String fmtCouponAmount;// 优惠
	private String fmtChangeAmount;// 找零
	private String fmtPayableAmount;// 应付
	private String fmtGuestUnit;// 人均
	private String fmtZeroAmount;// 抹零
	private String fmtPaymentMethod;// 支付方式
	private String fmtlbServerAmount;// 服务费
	
	private String fmtlbPeopleAmount;// 人数
	private String fmtlbOrderDate;// 订单日期
	private String fmtlbOrderCount;// 订单数量

	@FXML
	private Label lbEatTableName;// 厅位名
	@FXML
	private Label lbEatOrderCreateTime;// 下单时间
	@FXML private Label lbEatOrderCheckoutTime;// 结账时间
	private CateSerializableManager cateSM;// 序列化对象管理者
	private CateAppManager cateApp;
	private CateDatabaseManager cateTable;
	private ResourceBundle rb;
	/**
	 * Order shown by this pane, taken in onStartRepeat as the first entry of the current order
	 * list.
	 */
	private OrderInfoData currOrderInfoData;// 当前订单数据
	/**
	 * Checkout record of the current order; it is null when the order has no trade id or the
	 * lookup finds nothing, and initCurrOrderData forces it to null in that case.
	 */
	private OrderTradeData selectedTradeData;
	
	@FXML private ListView<OrderDetailData> listviewEatOrderDetail;
	/**
	 * Backing list of the list view; getItems() on the view returns this same list after onCreate.
	 */
	private ObservableList<OrderDetailData> orderDetailObList;
	
	@FXML private Label labelOrderNum;
	@FXML private Label labelCreateTime;
	
	private String labelOrderNumText;
	
	/**
	 * Lines picked by the user, filled by the select-all listener, cleared on every repeated start
	 * and read by the discount and coupon flows.
	 */
	private ArrayList<OrderDetailData> selectedOrderDetails;
	
	
	@FXML private CheckBox cbAllSelect;
	
	/**
	 * Kept in a field so setIsAllSelect can detach it while changing the checkbox without clearing
	 * the selection.
	 */
	private ChangeListener<java.lang.Boolean> listener;
	
	/**
	 * Visible select-all control; the hidden state lives in cbAllSelect and this button only
	 * toggles it and shows the matching icon.
	 */
	@FXML private Button buttonAllSelect;
	@FXML private Button buttonOrderAgain;//继续点餐
	@FXML private Button buttonCheckout;//结账
	@FXML private Button buttonPrint;//补打收据
	
	/**
	 * Right-hand panel, shown and laid out only when the current orders pass the same count check
	 * that goOrderAgain and goCheckout require.
	 */
	@FXML private VBox vboxRight;

	
	@Override
	protected void onCreate(){
		cateSM= CateSerializableManager.getInstance();
		cateApp= CateAppManager.getInstance();
		cateTable=cateApp.getCateTableManager();
		rb= cateApp.getResourceBundle();
		//初始化格式化字符	
		fmtTotalAmount = rb.getString("label_eat_in_order_total");// 商品总价
		fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");// 入账
		fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");// 优惠
		fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");// 找零
		fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");// 应付
		fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");// 人均
		fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");// 抹零
		fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");// 支付方式
		fmtlbServerAmount=rb.getString("label_server_amount");//服务费
		
		fmtlbPeopleAmount=rb.getString("label_people_count");//人数
		fmtlbOrderDate=rb.getString("label_order_date");//订单日期
		fmtlbOrderCount=rb.getString("label_order_count");//订单数量
		
		// The label's FXML text is kept as a format template, because initCurrOrderData overwrites
		// the label and needs the template again on each reload.
		labelOrderNumText=labelOrderNum.getText();
		
		selectedOrderDetails=new ArrayList<>();
		orderDetailObList=FXCollections.observableArrayList();
		listviewEatOrderDetail.setItems(orderDetailObList);
		// Mirrors the checkbox into selectedOrderDetails: checking adds every shown line,
		// unchecking empties the list, and the button icon is switched to match.
		listener=new ChangeListener<Boolean>(){
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				if(newValue){
					// The contains check keeps lines already picked from being added twice, so
					// selecting all after picking two of five lines still leaves five entries.
					for(OrderDetailData orderDetailData:orderDetailObList){
						if(!selectedOrderDetails.contains(orderDetailData)){
							selectedOrderDetails.add(orderDetailData);						
						}
					}
					buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
							BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
				}else{
					// Unchecking drops every pick, including lines picked one at a time before.
					selectedOrderDetails.clear();
					buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
							BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
				}
				// Rebuilds the visible cells after the selection list has changed under them.
				listviewEatOrderDetail.refresh();
			}
		};
	}
	
	@Override
	protected void onStartRepeat(){
		// Selection from a previous visit is dropped before the order is reloaded.
		selectedOrderDetails.clear();
		// Assumes the current order list is not empty; an empty list makes get(0) throw.
		currOrderInfoData=CateSerializableManager.getInstance().getCurOrderInfoDatas().get(0);
		// Trade lookup by the order's trade id; a null result is handled in initCurrOrderData as
		// not checked out.
		this.selectedTradeData = cateTable.getOrderTradeTable().findDataById(this.currOrderInfoData.getTradeId());	
		
		initCurrOrderData();
		
		// A count above zero shows the right panel; zero both hides it and removes it from layout.
		if(OrderInfoData.getOndutyByTableIdAndWait(CateSerializableManager.getInstance().getCurOrderInfoDatas()) > 0){
			vboxRight.setManaged(true);
			vboxRight.setVisible(true);
		}else{
			vboxRight.setManaged(false);
			vboxRight.setVisible(false);
		}
		
		//配送状态为5或3时隐藏继续点餐、结账、补打功能
		if(currOrderInfoData.getDeliverStatus()== 5 || currOrderInfoData.getDeliverStatus()== 3){
			buttonOrderAgain.setVisible(false);//继续点餐
			buttonCheckout.setVisible(false);//结账
			buttonPrint.setVisible(false);//补打收据
		}else{
			buttonOrderAgain.setVisible(true);//继续点餐
			buttonCheckout.setVisible(true);//结账
			buttonPrint.setVisible(true);//补打收据
			
			// Repeats the trade lookup held in selectedTradeData to decide on the reprint button.
			OrderTradeData trade = cateApp.getCateTableManager().getOrderTradeTable() .findDataById(currOrderInfoData.getTradeId());
			if(trade != null) {
				// A trade with status 4, or no trade at all, hides the reprint button and also
				// takes it out of layout, unlike the branch above, which only hides the buttons.
				if(trade.getTradeStatus() == 4) {
					buttonPrint.setVisible(false);//补打收据
					buttonPrint.setManaged(false);
				}else {
					buttonPrint.setVisible(true);//补打收据
					buttonPrint.setManaged(true);
				}
				
			}else {
				buttonPrint.setVisible(false);//补打收据
				buttonPrint.setManaged(false);
			}
				
		}
	}
	
	@Override
	protected void onControl(){
		// Each list cell is built from its own FXML layout for an OrderDetailData item.
		listviewEatOrderDetail.setCellFactory(BrilezoListCell.forListView(
				OrderDetailData.class, "listcell/table_order_infomation_list_cell"));	
		// The listener is attached only here, so nothing reacts to the checkbox until onControl
		// has run.
		cbAllSelect.selectedProperty().addListener(listener);
		
		buttonAllSelect.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Toggling the checkbox fires the listener, which updates the selection and the
				// icon; the button itself holds no state.
				cbAllSelect.setSelected(!cbAllSelect.isSelected());
			}
		});
	}
	
	@Override
	protected void onStart() {
		// If the box was checked, this fires the listener and clears the selection; if it was
		// already unchecked no event fires, so the icon is also reset explicitly below.
		cbAllSelect.setSelected( false);
		buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
				BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
	}

	/** 加载当前订单数据 */
	private void initCurrOrderData() {	
		// Fills the saved template with the order id; the creation time is shown in full here and
		// as hours and minutes below.
		labelOrderNum.setText(String.format(labelOrderNumText, currOrderInfoData.getId()));
		labelCreateTime.setText(BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(),
				"yyyy.MM.dd HH:mm:ss"));
		
			// Both calls empty the same list; the rows are then reloaded from the order detail
			// table.
			listviewEatOrderDetail.getItems().clear();
			orderDetailObList.clear();
			// Only non-package lines of the order, queried with the "eatIn" tag, are listed.
			for(OrderDetailData orderDetailData:cateTable.getOrderDetailTable().findNoPackageDataListByOrderId(currOrderInfoData.getId(),"eatIn")){
				orderDetailObList.add(orderDetailData);
			}
			
			lbEatTableName.setText(String.format(rb.getString("label_order_table_name"), currOrderInfoData.getTableName()));
			
			lbEatOrderCreateTime.setText(String.format(rb.getString("label_eat_in_food_order_time"),
					BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(),"HH:mm")));
			
			// Without a trade the checkout time slot shows the "not checked out" text from the
			// bundle instead of a time.
			lbEatOrderCheckoutTime.setText(String.format(rb.getString("label_eat_in_food_invoicing"),
					selectedTradeData==null?CateAppManager.getInstance().getResourceBundle().getString("label_not_check_out"):
						BrilezoUtilsDateTime.date2String(selectedTradeData.getCreateTime().getTime(),"HH:mm")));
			
			lbOrderDate.setText(String.format(fmtlbOrderDate,
					BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(),"yyyy-MM-dd")));
			
			lbOrderCount.setText(String.format(fmtlbOrderCount,
					currOrderInfoData.getProductCount()));
			
			lbPeopleAmount.setText(String.format(fmtlbPeopleAmount,
					currOrderInfoData.getPeopleCount()));
			
			// Amounts come from the trade only when the order has a non-zero trade id and that
			// trade was found; otherwise the else branch shows dashes and totals computed from the
			// listed lines.
			if(currOrderInfoData.getTradeId() != 0 && selectedTradeData != null){			
					// People count is converted to BigDecimal for the per-person split; fewer than
					// 2 people, including 0, shows the whole income and avoids dividing by zero;
					// for example income 100 with 3 people shows 33.33, rounded half up to 2
					// places.
					BigDecimal tradeEatOfNum =BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(selectedTradeData.getPeopleCount()));//当次订单的就餐人数
					
					// 人均
					if(tradeEatOfNum.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("2")) == -1){
						lbGuestUnit.setText(String.format(fmtGuestUnit,
								BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
					}else{
						lbGuestUnit.setText(String.format(fmtGuestUnit,BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount()
								.divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
					}
					// 商品总价
					lbTotalAmount.setText(String.format(fmtTotalAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getProductRealAmount())));
					
					// 优惠
					lbCouponAmount.setText(String.format(fmtCouponAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderCouponAmount()
									.add(selectedTradeData.getOrderDiscountAmount()))));
					// 应付
					lbPayableAmount.setText(String.format(fmtPayableAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())));
					// 抹零
					lbZeroAmount.setText(String.format(fmtZeroAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderZeroAmount())));
					// 入账
					lbIncomeAmount.setText(String.format(fmtIncomeAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
					// 找零
					lbChangeAmount.setText(String.format(fmtChangeAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));
					// 支付方式
					String typeList = selectedTradeData.getPayTypeList();
					// Pay types are stored as comma-separated keys; each is turned into a pay name
					// with a comma after it, so keys "a,b" become "nameA,nameB," before the last
					// character is dropped.
					if(!typeList.isEmpty()){
						StringBuilder stringBuilder = new StringBuilder();
						for (String type: typeList.split(",")) {
							stringBuilder.append(cateTable.getPayModelTable().getPayName(type))
							.append(",");
						}
						// trimToSize only shrinks capacity and leaves the text unchanged; the list
						// is non-empty here, so there is always a trailing comma to delete.
						stringBuilder.trimToSize();
						stringBuilder.deleteCharAt(stringBuilder.length() - 1);//移除“，”
						lbPaymentMethod.setText(String.format(fmtPaymentMethod, stringBuilder.toString()));
					}else {
						lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
					}
					lbServerAmount.setText(String.format(fmtlbServerAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getServerAmount())));

			}else{
				// Clearing the trade here makes later reads treat the order as not checked out,
				// even if a trade was found for a zero id.
				selectedTradeData = null;
				lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
				lbGuestUnit.setText(String.format(fmtGuestUnit, "——"));
				if (currOrderInfoData != null) {
					
					// Without a trade, total and payable are the same figure: the sum over the
					// listed lines including their discounts and coupons.
					lbTotalAmount.setText(String.format(fmtTotalAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailObList))));
					lbPayableAmount.setText(String.format(fmtPayableAmount,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailObList))));
				} else {
					lbTotalAmount.setText(String.format(fmtTotalAmount, "——"));
					lbPayableAmount.setText(String.format(fmtPayableAmount, "——"));
				}
				// Coupon, zero-rounding, income, change and service amounts exist only on a trade,
				// so all show a dash.
				lbCouponAmount.setText(String.format(fmtCouponAmount, "——"));
				
				lbZeroAmount.setText(String.format(fmtZeroAmount, "——"));
				lbIncomeAmount.setText(String.format(fmtIncomeAmount, "——"));
				lbChangeAmount.setText(String.format(fmtChangeAmount, "——"));
				
				lbServerAmount.setText(String.format(fmtlbServerAmount, "——"));	
			}		
	}
	
	/** 后退、返回 */
	@FXML
	public void go2back(){
		CateAppManager.getInstance().go2MainPane();
	}
	
	/**
	 * Returns the live selection list itself, so a caller that adds or removes entries changes
	 * what the discount and coupon flows act on.
	 */
	public ArrayList<OrderDetailData> getSelectedDatas(){
		return selectedOrderDetails;
	}
	
	
	/*** 退菜      ****/
	@FXML
	public void onFoodBack(){
		// the dialog lists the order's own lines: they are the ones shown, with their current discount
		currOrderInfoData.getOrderDetailDatas().clear();
		// Copies the shown lines into the order before the cancel dialog opens.
		currOrderInfoData.getOrderDetailDatas().addAll(orderDetailObList);
		// Permission lists are matched with String.contains on the key; without
		// "eat_product_cancel" a toast is shown and the verification dialog asks for another
		// staff's permissions.
		if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")){
			CateDialogHelper.getInstance().loadDialogDataUrl(TableOrderBackFoodController.PANE_NAME).show();
		}else{
			CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！",1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			// The callback gets the verified permission string and opens the cancel dialog only if
			// it holds the cancel key; otherwise it repeats the toast.
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				
				@Override
				public void onConfirm(String permissionList) {
					if(permissionList.contains("eat_product_cancel")){
						CateDialogHelper.getInstance().loadDialogDataUrl(TableOrderBackFoodController.PANE_NAME).show();
					}else{
						CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！",1);
					}
				}
			});
		}
	}
	
	
	/*** 折扣      ****/
	@FXML
	public void onDiscount(){
		// With no line selected nothing opens beyond the "no product selected" toast.
		if(selectedOrderDetails.size()>0){
			if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")){
				discount(CateSerializableManager.getInstance().getCurStaffAccountData() );
			}else{
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				// The verification callback hands back a staff account, and the discount is then
				// applied under that account rather than the logged-in one.
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
					
					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						if(staffAccountData.getPermissionList().contains("eat_product_discount")){
							discount(staffAccountData);
						}else{
							CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
						}
					}
				});
			}
		}else{
			CateDialogHelper.getInstance().showToastDialog("您没有选择商品",1);
		}		
	}

	/**
	 * 折扣
	 */
	private void discount(StaffAccountData staffAccountData) {
		// If any selected line has coupon type 2 the whole discount is refused with a toast and
		// the dialog is never opened.
		for (OrderDetailData orderDetailData : selectedOrderDetails) {
			if(orderDetailData.getCouponType() == 2){
				CateDialogHelper.getInstance().showToastDialog("所选的菜品中含有赠送商品，已赠送的商品不能打折!",2);
				return;
			}
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
		// The staff account is handed to the dialog controller after it is shown, and the listener
		// below receives the entered value.
		BrilezoController.getController(ProductDiscountDialogController.class).setStaffAccount(staffAccountData);
		BrilezoController.getController(ProductDiscountDialogController.class).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
			
			@Override
			public void setProductDiscount(String value) {
				// Set when any line's amount would go below zero, which turns the whole change
				// into a rollback.
				boolean anyBelowZero = false;
				// Only a non-empty value of at most 100 is applied; parseInt reads it as a
				// whole-number percentage.
				if(!value.isEmpty() && Integer.parseInt(value) <= 100) {
					// Old discount and default price of each line are saved in selection order, so
					// index i in these lists matches line i in the rollback loop.
					ArrayList<BigDecimal> oldDiscounts = new ArrayList<>();
					ArrayList<String> oldDefaultPrices = new ArrayList<>();
					for (OrderDetailData orderDetailData : selectedOrderDetails) {
						BigDecimal discount =orderDetailData.getBaseDiscount();
						oldDiscounts.add(discount);
						oldDefaultPrices.add(orderDetailData.getDefaultPrice());
						// The percentage becomes a fraction with 2 decimals, rounded half up; for
						// example "85" gives 0.85 and "100" gives 1.00.
						BigDecimal discountTemp =BrilezoUtilsBigDecimal.getBigDecimal(value).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"),2, BigDecimal.ROUND_HALF_UP);
						orderDetailData.setBaseDiscount(discountTemp);
						orderDetailData.saveDefaultPrice();
						orderDetailData.setTrueAmount();
						// A line whose amount with discounts turns negative gets its old discount
						// back at once, and the flag stops the save.
						if(orderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)<0){
							orderDetailData.setBaseDiscount(discount);
							anyBelowZero = true;
						}
					}
					// Only when every line stayed at zero or above are the lines written to the
					// order detail table, the current control synced and this pane reloaded.
					if(!anyBelowZero){						
						cateTable.getOrderDetailTable().update(selectedOrderDetails);
						cateApp.syncCurrentControl();
						initCurrOrderData();
					}else {
						// Every selected line, not only the failing ones, gets its saved discount
						// and default price back and its amount recomputed, so nothing changed
						// stays in memory.
						for (int i = 0; i < selectedOrderDetails.size(); i++) {
							selectedOrderDetails.get(i).setBaseDiscount(oldDiscounts.get(i));
							selectedOrderDetails.get(i).setDefaultPrice(oldDefaultPrices.get(i));
							selectedOrderDetails.get(i).setTrueAmount();
						}
						CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
					}
				}else {
					CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
				}
			}
		});
	}
	
	
	/*** 优惠      ****/
	@FXML
	public void onConpon(){
		// Shares the selection and "eat_product_discount" permission checks with onDiscount but
		// opens the coupon dialog.
		if(selectedOrderDetails.size()>0){
			if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")){
				privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
			}else{
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						if(staffAccountData.getPermissionList().contains("eat_product_discount")){
							privilege(staffAccountData);
						}else{
							CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
						}
					}
				});
			}
		}else{
			CateDialogHelper.getInstance().showToastDialog("您没有选择商品",1);
		}			
	}

	/**
	 * 优惠
	 */
	private void privilege(StaffAccountData staffAccountData) {
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
		BrilezoController.getController(ProductCouponDialogController.class).setStaffAccount(staffAccountData);
		BrilezoController.getController(ProductCouponDialogController.class).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
			@Override
			public void setProductCoupon(String value) {
				boolean anyBelowZero = false;
				// Each selected line is given the entered coupon value and its amount is
				// recomputed; there is no coupon-type check as in the discount flow.
				for (OrderDetailData orderDetailData : selectedOrderDetails) {
					BigDecimal baseCoupon = orderDetailData.getBaseCoupon();
					BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(value);
					orderDetailData.setBaseCoupon(baseCouponTemp);
					orderDetailData.saveDefaultPrice();	
					orderDetailData.setTrueAmount();
					// A line that would go negative gets its old coupon back, and the flag blocks
					// saving for all lines.
					if(orderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)<0){
						orderDetailData.setBaseCoupon(baseCoupon);
						anyBelowZero = true;
					}
				}
				// Persisting, syncing and reloading happen only when no line went negative;
				// otherwise only a toast is shown and nothing is written to the table.
				if(!anyBelowZero) {
					cateTable.getOrderDetailTable().update(selectedOrderDetails);
					cateApp.syncCurrentControl();
					initCurrOrderData();
				}else {
					CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
				}
			}
		});
	}
	
	/** 继续点餐     **/
	@FXML
	public void goOrderAgain(){
		// A count of zero for the current orders refuses reordering; the same check hides the
		// right panel in onStartRepeat.
		if(OrderInfoData.getOndutyByTableIdAndWait(CateSerializableManager.getInstance().getCurOrderInfoDatas()) == 0){
			CateDialogHelper.getInstance().showToastDialog("该订单不能做继续点餐操作", 1);
			return;
		}
		// The order to continue is stored in the serialization manager before switching panes.
		cateSM.setCurrOrderInfoData(currOrderInfoData);
		//判断是否为大屏模式
		if(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)){
			// The config switch "switch_order_model" chooses the large-pane ordering screen;
			// either screen is given null as its enter data.
			CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
			BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(null);
		}else {
			CateAppManager.getInstance().initRootPaneByFxmlName( OrderPayEatController.PANE_NAME);
			BrilezoController.getController( OrderPayEatController.class).setEnterData(null);
		}
		
		
	}
	
	
	/** 结账      **/
	@FXML
	public void goCheckout(){	
		if (OrderInfoData.getOndutyByTableIdAndWait(CateSerializableManager.getInstance().getCurOrderInfoDatas()) == 0) {
			CateDialogHelper.getInstance().showToastDialog("该订单不能做结账操作", 1);
			return;
		}
		// Checkout needs "eat_checkout"; the current staff is checked first and the verification
		// dialog is the fallback.
		StaffAccountData currStaffAccount = cateSM.getCurStaffAccountData();

		if (currStaffAccount.getPermissionList().contains("eat_checkout")) {
			// The refresh flag is raised before switching to the checkout pane, in both this path
			// and the verified path.
			cateSM.setNeedRefreshCheckout(true);
			cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
		} else {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_not_check_out_permission"),
					1);
			CateDialogHelper dialogHelper = CateDialogHelper.getInstance();
			// The verification dialog's callback gets a permission string and repeats the checkout
			// path only if it contains "eat_checkout".
			dialogHelper.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_checkout")) {
								cateSM.setNeedRefreshCheckout(true);
								cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
							} else {
								CateDialogHelper.getInstance()
										.showToastDialog(
												CateAppManager
														.getInstance()
														.getResourceBundle()
														.getString(
																"dialog_not_check_out_permission"),
												1);
							}
						}
					});
		}
	}
	
	/** 补打      **/
	@FXML
	public void onPrint(){
		// Nothing happens when no order is loaded.
		if(currOrderInfoData != null){
			//获取主单打印设备的IP地址
			String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
			// A zero trade id means the order has no checkout, so a toast is shown instead of
			// printing.
			if(currOrderInfoData.getTradeId() != 0){
			
				//选择打印设备
				if(CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)){
					// With "switch_choose_printer" on, the user picks a device, but a configured
					// main printer IP still takes priority.
					CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
					BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
						
						@Override
						public void onListening(PrinterDeviceData data) {
							// The device chosen in the dialog is used only when the main printer
							// IP is empty; for example main IP set means the chosen device is
							// ignored.
							cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(currOrderInfoData.getTradeId()),mainIp.isEmpty()?data.getIp():mainIp);
						}
					});
				}else{
					// Without the chooser, printing goes straight to the configured main IP, which
					// is the empty default when nothing is set.
					cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(currOrderInfoData.getTradeId()),mainIp);
				}
				
			
			}else{
				CateDialogHelper.getInstance().showToastDialog(
						CateAppManager
						.getInstance()
						.getResourceBundle()
						.getString(
								"dialog_order_not_check_out"),
						1);
			}
		}
	}


	
	/**
	 * Syncs the select-all checkbox and icon with a given selection by comparing only its size
	 * with the number of shown lines.
	 */
	public void setIsAllSelect(ArrayList<OrderDetailData> datas){
		if(datas.size()!=orderDetailObList.size()){
			// The listener is detached while unchecking, so a partial selection is kept instead of
			// being cleared by the listener's else branch.
			cbAllSelect.selectedProperty().removeListener(listener);
			cbAllSelect.setSelected(false);
			cbAllSelect.selectedProperty().addListener(listener);
			buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
		}else{
			buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
			// Checking with the listener attached fires it if the box was unchecked; its contains
			// check keeps the already complete selection free of duplicates.
			cbAllSelect.setSelected(true);
		}
	}

}
