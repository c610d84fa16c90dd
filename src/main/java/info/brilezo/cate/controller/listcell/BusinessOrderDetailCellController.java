/*
 * Renders one ordered dish inside a business order, building a single name label from the product
 * name plus markers for gifts, called-up dishes, package contents and weight pricing. initialize
 * fetches the shared table manager, which initView needs to look up a package's child dishes by
 * parent id, so initialize has to run first. Quantities, cancelled count, discount and the line
 * total come straight from the OrderDetailData.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class BusinessOrderDetailCellController implements BrilezoListCellController<OrderDetailData>{
	
	public static final String PANE_NAME="listcell/business_order_detail_list_cell_eat";
	
	@FXML private Label productIndex;
	@FXML private Label productName;
	@FXML private Label productCount;
	@FXML private Label privilage;		//优惠
	@FXML private Label cancelCount;
	@FXML private Label totalAmount;
	@FXML private Label createTime;
	
	//用于查询套餐子菜品
	private CateDatabaseManager cateTable;
	
	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		productIndex.setText(String.valueOf(index+1));
		productCount.setText(String.valueOf(data.getCount()));
		cancelCount.setText(String.valueOf(data.getCancelCount()));
		createTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
		privilage.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege()));
		// Line total is the discounted unit amount times the count, e.g. 12.50 × 3 = 37.50.
		totalAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
		
		StringBuilder allName = new StringBuilder();
		allName.append(data.getProductName());
		// Coupon type 2 marks the dish as a gift.
		if(data.getCouponType()==2){
			allName.append(" 【送】");
		}
		if(data.getStatus()==3){
			allName.append(" 【叫】");
		}
		// Package rows list their child dishes, fetched by this row's id as parent id.
		if(data.getIsPackage()==ProductData.TRUE){
			String packageDetail="";
			for(OrderDetailData packageOrderDetailData : cateTable.getOrderDetailTable().findDataListByParentId(data.getId())){
				// Each child adds "namexcount,", e.g. Rice x2 and Soup x1 give "Ricex2,Soupx1,".
				packageDetail=new StringBuilder(packageDetail).append(packageOrderDetailData.getProductName()).append("x").append(packageOrderDetailData.getCount()).append(",").toString();
			}
			
			//去掉末尾逗号，超过20字时换行
			if(packageDetail.length()>0){
				// The trailing comma is cut off; if what remains exceeds 20 characters, a line
				// break is inserted after the 20th. An empty package adds no marker at all.
				allName.append("【套】\n(")
				.append(packageDetail.substring(0, packageDetail.length()-1).length()>20?new StringBuffer(packageDetail.substring(0, packageDetail.length()-1)).insert(20, "\n"):packageDetail.substring(0, packageDetail.length()-1))
				.append(")");
			}
		}
		// BigDecimal.compareTo returns 1 only when the time price is above zero; such dishes show
		// price per unit and the total weight.
		if(data.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
			allName.append(String.format("【%s元/%s】【共%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getTimePrice()),data.getWeightUnit(), 
					BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getWeight()),data.getWeightUnit()));
		}
		productName.setText(allName.toString());
		
	}
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.cateTable=CateAppManager.getInstance().getCateTableManager();
	}

}
