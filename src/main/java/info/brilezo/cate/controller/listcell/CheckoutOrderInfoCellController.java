/*
 * Renders one order-detail row of a checkout list. initialize captures the FXML label texts as
 * format templates. initView fills the row from an OrderDetailData: a one-based row number, the
 * product name, and for package items the child details found in the order detail table by parent
 * id. It then sets the count, price, weight, method, property, coupon and discount labels. Each
 * optional label is shown or hidden by setting managed and visible together, so a hidden label
 * takes no layout space.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutOrderInfoCellController implements BrilezoListCellController<OrderDetailData>{

	public static final String PANE_NAME = "listcell/checkout_order_info_list_cell";
	
	@FXML
	private Label lbCode;
	@FXML
	private Label lbName;
	@FXML
	private Label lbIsGift;
	@FXML
	private Label lbIsHage;
	@FXML
	private Label lbIsTemp;
	@FXML
	private Label lbIsTimePrice;
	@FXML
	private Label lbWeightPrice;
	@FXML
	private Label lbWeight;
	@FXML
	private Label lbIsOrderDiscount;
	@FXML
	private Label lbCount;
	@FXML
	private Label lbPrice;
	@FXML
	private Label lbMothod;
	@FXML
	private Label lbProperty;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbDiscountAmount;
	
	/**
	 * Format templates read from the FXML labels at initialization; initView formats values into
	 * these instead of into the labels' current text.
	 */
	private String lbPriceText;
	private String lbMothodText;
	private String lbPropertyText;
	private String lbCouponAmountText;
	private String lbDiscountAmountText;
	
	
	/**
	 * 初始化
	 * @param location
	 * @param resources
	 */
	public void initialize(URL location, ResourceBundle resources) {
		// The templates must be captured here, before any initView call overwrites the labels; if
		// they were read later, a reused cell would format into text that was already formatted.
		lbPriceText=lbPrice.getText();
		lbMothodText=lbMothod.getText();
		lbPropertyText=lbProperty.getText();
		lbCouponAmountText=lbCouponAmount.getText();
		lbDiscountAmountText=lbDiscountAmount.getText();
	}

	/**
	 * 初始化主界面
	 * @param index
	 * @param item
	 * @param empty
	 */
	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		// Row numbers are one-based: index 0 shows "1".
		lbCode.setText(String.valueOf(index+1));
	
		StringBuilder allName=new StringBuilder();
		allName.append(item.getProductName());
		// For a package item, each child found by parent id is appended on its own indented line
		// as name, "x" and count, e.g. "Combo" with a child Cola of count 2 gives "Combo\n
		// Colax2".
		if(item.getIsPackage()==ProductData.TRUE){
			List<OrderDetailData> orderDetailDatas=CateAppManager.getInstance().
					getCateTableManager().getOrderDetailTable().findDataListByParentId(item.getId());
			for(OrderDetailData packageOrderDetailData:orderDetailDatas){
				allName.append("\n  ").append(packageOrderDetailData.getProductName()).append("x").
				append(String.valueOf(packageOrderDetailData.getCount()));
			}
		}
		lbName.setText(allName.toString());
		
		lbCount.setText(String.valueOf(item.getCount()));
		lbPrice.setText(String.format(lbPriceText, BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		// The gift, temp, time-price and hage markers are each shown when a single type or status
		// code matches (coupon type 2, product type 3, product type 2, status 3).
		lbIsGift.setManaged(item.getCouponType()==2);
		lbIsGift.setVisible(item.getCouponType()==2);
		lbIsTemp.setManaged(item.getProductType()==3);
		lbIsTemp.setVisible(item.getProductType()==3);
		lbIsTimePrice.setManaged(item.getProductType()==2);
		lbIsTimePrice.setVisible(item.getProductType()==2);
		lbIsHage.setManaged(item.getStatus()==3);
		lbIsHage.setVisible(item.getStatus()==3);
		// compareTo returning 1 means timePrice is strictly above zero; zero or negative hides
		// both weight labels.
		if(item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			// Shows price per unit and weight with the same unit, e.g. timePrice 38 and unit "kg"
			// give "38元/kg".
			lbWeightPrice.setText(String.format("%s元/%s",item.getTimePrice(),item.getWeightUnit()));
			lbWeight.setText(String.format("%s%s", item.getWeight(),item.getWeightUnit()));
		}else{
			lbWeightPrice.setManaged(false);
			lbWeightPrice.setVisible(false);
			lbWeight.setManaged(false);
			lbWeight.setVisible(false);
		}
		lbIsOrderDiscount.setManaged(item.getIsOrderDiscount()==CateTableData.FALSE);
		lbIsOrderDiscount.setVisible(item.getIsOrderDiscount()==CateTableData.FALSE);
		
		// Blank text and the literal text "null" both hide the method label.
		if(item.getMethodText().trim().equals("")||item.getMethodText().trim().equals("null")){
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}else{
			lbMothod.setText(String.format(lbMothodText, item.getMethodText()));
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}
		
		// Same blank-or-"null" rule as the method label, applied to the property text.
		if(item.getPropertyText().trim().equals("")||item.getPropertyText().trim().equals("null")){
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}else{
			lbProperty.setText(String.format(lbPropertyText, item.getPropertyText()));
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		}
		
		// The coupon label appears only for a base coupon strictly greater than zero.
		if(item.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
			lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		}else{
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		// compareTo is used rather than equals, so a discount of 1.00 also counts as no discount.
		// Otherwise the label shows basePrice × (1 − baseDiscount), floored to two decimals, e.g.
		// base price 20 and discount 0.85 give 3.00.
		if(item.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1"))!=0){
			lbDiscountAmount.setText(String.format(lbDiscountAmountText, 
					BrilezoUtilsBigDecimal.bigDecimalFloor_2(
							item.getBasePrice().multiply(
									BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		}else{
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
	}

}
