/*
 * Shows one dish on the checkout screen and lets the user move units between the dish count and
 * the pending cancel count. initView fills the labels and installs two button handlers bound to
 * this row's OrderDetailData. Each click updates the parent order's product count, the dish's
 * count, its pending cancel count and its true amount together, then asks the app to resync the
 * current view. initialize must have stored the resource bundle before initView runs.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 结账菜品列表项，可调整申请退菜数量
 *
 */
public class CheckOutCellController implements BrilezoListCellController<OrderDetailData> {
	
	
	
	public static final String PANE_NAME = "listcell/check_out_list_cell";
	
	@FXML private Label lbIndex;
	@FXML private Label lbProductName;
	@FXML private Label lbCount;
	@FXML private Label lbDelivery;
	@FXML private Label lbReturn;
	@FXML private Label lbCoupon;
	@FXML private Label lbTotalAmount;
	@FXML private Button buttonMinus;
	@FXML private Button buttonAdd;
	
	/**
	 * Kept from initialize so initView can read the currency format string "label_rmb_".
	 */
	private ResourceBundle resources;
	
	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		lbIndex.setText(String.valueOf(index+1));
		lbProductName.setText(data.getProductName());
		lbCount.setText(String.valueOf(data.getCount()));
		lbDelivery.setText(String.valueOf(data.getDeliverCount()));
		// The returned figure combines dishes already cancelled with those only applied for.
		lbReturn.setText(String.valueOf(data.getCancelCount()+data.getApplyCancelCount()));
		// Discount shown is the per-unit privilege times the count, e.g. 2.00 × 3 = 6.00.
		lbCoupon.setText(String.format(resources.getString("label_rmb_"), BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
		lbTotalAmount.setText(String.format(resources.getString("label_rmb_"), BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
		
		
		//申请退菜数量减一，菜品数量加一
		buttonMinus.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Nothing to restore when no cancel is pending; a toast is shown instead.
				if(data.getApplyCancelCount()!=0){
					CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(data.getOrderId()).plusProductCount(1);
					data.plusCount();
					data.setApplyCancelCount(data.getApplyCancelCount()-1);
					data.setTrueAmount(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));
					// 刷新
					CateAppManager.getInstance().syncCurrentControl();
					
				}else{
					CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_current_food_count_zero"),1);
					return;
				}
			}
		});
		//菜品数量减一，申请退菜数量加一
		buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Stops the count from going below zero; the same toast text is reused.
				if(data.getCount()!=0){
					CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(data.getOrderId()).plusProductCount(-1);
					data.minusCount();
					data.setApplyCancelCount(data.getApplyCancelCount()+1);
					// Order product count, dish count, pending cancel and true amount are changed
					// as one step, so the order total and the row stay consistent.
					data.setTrueAmount(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));
					// 刷新
					CateAppManager.getInstance().syncCurrentControl();
				}else{
					CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_current_food_count_zero"),1);
					return;
				}
			}
		});
		
	}
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
	}

}
