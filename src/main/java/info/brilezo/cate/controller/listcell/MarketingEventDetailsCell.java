/*
 * Fills one row of a flash-sale product list from a MarketSecondKillProductData and opens that
 * product's activity records on request. initView copies counts and prices into labels and
 * resolves the product name from the app's product table. It keeps the item so that onCheckDetails
 * can hand it to the main marketing controller.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.main.MainMarketingController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

//营销事件（秒杀）商品明细列表项
public class MarketingEventDetailsCell extends BrilezoController implements BrilezoListCellController<MarketSecondKillProductData> {

	public static final String PANE_NAME = "listcell/marketing_event_details_list_cell";	// fxml文件路径
	
	@FXML
	private Label labelCode;					//标签中的编号
	@FXML
	private Label labelName;					//产品商品的名称
	@FXML
	private Label labelEventPrice;				//事件的价格
	@FXML
	private Label labelOriginalPrice;			//原始价格
	@FXML
	private Label labelPutInCount;				//投放数量
	@FXML
	private Label labelRobbededCount;			//抢到数量
	@FXML
	private Label labelDestroyCount;			//核销的数量
	@FXML
	private Label labelStartTime;				//开始时间
	@FXML
	private Label labelEndTime;					//结束的时间
	@FXML
	private Label labelType;					//类型
	@FXML
	private Label labelRefundAccount;			//退款账户的金额
	
	/**
	 * Set by initView; onCheckDetails passes whatever item the cell last displayed.
	 */
	private MarketSecondKillProductData item;

	@Override
	public void initView(int index, MarketSecondKillProductData item, boolean empty) {
		// The item is stored for onCheckDetails. The row label shows the zero-based index plus
		// one, so index 0 reads 1.
		this.item = item;
		
		//设置标签的信息
		labelCode.setText(String.valueOf(index+1));
		// The name comes from a lookup of productId in the product table, not from the item
		// itself.
		labelName.setText(CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(item.getProductId()).getName());
		labelEventPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getKillPrice()));
		labelOriginalPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getOriginPrice()));
		labelPutInCount.setText(String.valueOf(item.getStock()));
		labelRobbededCount.setText(String.valueOf(item.getGetNum()));
		labelDestroyCount.setText(String.valueOf(item.getVerifiedNum()));
		// The pattern contains a newline, so the date and the time of day show on two lines.
		labelStartTime.setText(BrilezoUtilsDateTime.date2String(item.getStartTime().getTime(), "yyyy-MM-dd \nHH:mm"));
		labelEndTime.setText(BrilezoUtilsDateTime.date2String(item.getEndTime().getTime(), "yyyy-MM-dd \nHH:mm"));
		// The type text is the same flash-sale label for every row.
		labelType.setText("秒杀");
		//退款金额固定显示为0.00
		labelRefundAccount.setText("0.00");
	}
	
	@FXML
	public void onCheckDetails(){//进入营销活动记录的界面
		BrilezoController.getController(MainMarketingController.class).go2MarketRecord(item);
	}
}
