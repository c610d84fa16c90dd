/*
 * Shows one returned dish in the checkout return list, with its name, returned quantity, unit
 * price and optional labels for gift, order discount, cooking method, properties, coupon and
 * discount amount. initialize saves the text each FXML label starts with as a format template, and
 * initView fills those templates with item values. Because the templates are captured once before
 * any setText, later calls still format from the original text. Each optional label is shown or
 * hidden together with its layout space on every call.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 *  结账——退菜明细列表
 *
 */
public class CheckoutBackDetailsCellController implements BrilezoListCellController<OrderDetailData>{
	
	public static final String PANE_NAME="listcell/checkout_back_details_list_cell";
	
	@FXML private Label lbCode;
	@FXML private Label lbName;
	@FXML private Label lbIsGift;
	@FXML private Label lbIsHage;
	@FXML private Label lbIsTemp;
	@FXML private Label lbIsOrderDiscount;
	@FXML private Label lbCount;
	@FXML private Label lbPrice;
	@FXML private Label lbMothod;
	@FXML private Label lbProperty;
	@FXML private Label lbCouponAmount;
	@FXML private Label lbDiscountAmount;
	
	
	/**
	 * Format templates copied from the labels' initial FXML text; initView overwrites the labels,
	 * so the originals must be kept here.
	 */
	private String lbPriceText;
	private String lbMothodText;
	private String lbPropertyText;
	private String lbCouponAmountText;
	private String lbDiscountAmountText;
	
	//保存标签文本作为格式模板
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.lbPriceText = lbPrice.getText();
		this.lbMothodText = lbMothod.getText();
		this.lbPropertyText = lbProperty.getText();
		this.lbCouponAmountText = lbCouponAmount.getText();
		this.lbDiscountAmountText = lbDiscountAmount.getText();
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		
		lbCode.setText(String.valueOf(index+1));

		StringBuilder allName = new StringBuilder();
		allName.append(item.getProductName());
		// A time price above zero adds price per unit and total weight to the name.
		if(item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
			allName.append(String.format("【%s元/%s】【共%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getTimePrice()),item.getWeightUnit(), 
					BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getWeight()),item.getWeightUnit()));
		}
		// Child dishes are joined as "namexcount", trailing comma cut, broken after 20 characters
		// if longer.
		if(item.getIsPackage()==ProductData.TRUE){
			String packageDetail="";
			for(OrderDetailData packageOrderDetailData : CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByParentId(item.getId())){
				packageDetail=new StringBuilder(packageDetail).append(packageOrderDetailData.getProductName()).append("x").append(packageOrderDetailData.getCount()).append(",").toString();
			}
			if(packageDetail.length()>0){
				allName.append("【套】\n(")
				.append(packageDetail.substring(0, packageDetail.length()-1).length()>20?new StringBuffer(packageDetail.substring(0, packageDetail.length()-1)).insert(20, "\n"):packageDetail.substring(0, packageDetail.length()-1))
				.append(")");
			}else{
				// A package with no children still gets the package marker.
				allName.append("【套】\n");
			}
			
		}
		lbName.setText(allName.toString());
		
		
		// Returned quantity counts both confirmed and pending cancels, e.g. 1 + 2 shows 3.
		lbCount.setText(String.valueOf(item.getApplyCancelCount()+item.getCancelCount()));
		// A negative discounted amount is shown as 0.00 instead.
		lbPrice.setText(String.format(lbPriceText, item.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==-1?"0.00":BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		
		
		// The managed flag and visibility are toggled together for these two labels.
		lbIsGift.setManaged(item.getCouponType()==2);
		lbIsGift.setVisible(item.getCouponType()==2);
		// This label appears when the item is not part of an order-wide discount.
		lbIsOrderDiscount.setManaged(item.getIsOrderDiscount()==CateTableData.FALSE);
		lbIsOrderDiscount.setVisible(item.getIsOrderDiscount()==CateTableData.FALSE);
		
		// Text that is blank or the literal word null both count as absent and hide the label.
		if(item.getMethodText().trim().equals("")|| item.getMethodText().trim().equals("null")){
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}else{
			lbMothod.setText(String.format(lbMothodText, item.getMethodText()));
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}
		if(item.getPropertyText().trim().equals("") || item.getPropertyText().trim().equals("null")){
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}else{
			lbProperty.setText(String.format(lbPropertyText,  item.getPropertyText()));
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		}
		
		// The coupon label appears only for a base coupon above zero.
		if(item.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
			lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		}else{
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		// A base discount of 1 means no discount; otherwise the saving is base price times (1 −
		// discount), e.g. 30 × (1 − 0.8) = 6, passed through bigDecimalFloor_2.
		if(item.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1"))!=0){
			lbDiscountAmount.setText(String.format(lbDiscountAmountText,BrilezoUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		
		}else{
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
	}
	
}
