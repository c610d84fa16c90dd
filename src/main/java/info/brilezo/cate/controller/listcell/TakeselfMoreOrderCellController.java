/*
 * Renders one row of a self-pickup order list: row number, phone, source icon, delivery status
 * with a matching style class, received amount, creation time, product count and booking time.
 * initialize copies four labels' FXML text as format patterns, and initView fills them for each
 * order. The received amount is fetched from the order trade table through CateAppManager, not
 * read from the order itself.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class TakeselfMoreOrderCellController implements BrilezoListCellController<OrderInfoData> {

	public final static String PANE_NAME = "listcell/takeself_more_order_list_cell";

	@FXML
	private Label lbIndex;

	@FXML
	private Label lbPhone;

	@FXML
	private Label lbTakeStus;

	@FXML
	private Label lbRevice;

	@FXML
	private Label lbCreateTime;

	@FXML
	private Label lbCount;

	@FXML
	private Label lbTakeTime;
	
	private String lbReviceText;
	
	private String lbCreateTimeText;
	
	private String lbCountText;
	
	private String lbTakeTimeText;
	
	@FXML
	private ImageView imgIsWx;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// These four patterns must be captured before the first initView replaces the label text;
		// otherwise later rows would format from an already filled string.
		lbReviceText = lbRevice.getText();
		lbCreateTimeText = lbCreateTime.getText();
		lbCountText = lbCount.getText();
		lbTakeTimeText = lbTakeTime.getText();
	}

	@Override
	public void initView(int index, OrderInfoData item, boolean empty) {
		// index is zero-based, so the first row shows 1.
		lbIndex.setText(String.valueOf(index + 1));
		lbPhone.setText(item.getTelephone());
		
		// The WeChat icon is loaded every time, and only its visibility depends on the source:
		// orderFrom 1 shows it and any other value hides it.
		imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
		imgIsWx.setVisible(item.getOrderFrom() == 1);
		
		// Delivery status is one-based: status 1 reads ORDER_STATUS[0]. The same number forms the
		// style class, so status 2 adds "label-status2".
		lbTakeStus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
		lbTakeStus.getStyleClass().add(new StringBuilder("label-status").append(item.getDeliverStatus()).toString());
		
		// Only payStatus 3 looks up the income amount by tradeId; any other status shows the "——"
		// placeholder.
		lbRevice.setText(String.format(lbReviceText, 
				item.getPayStatus() == 3 ? BrilezoUtilsBigDecimal
						.bigDecimal2String_2(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
								.getIncomeAmountById(item.getTradeId()))
						: "——"));
		// The creation time and the booking time are both cut down to hours and minutes.
		lbCreateTime.setText(String.format(lbCreateTimeText, BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "HH:mm")));
		lbCount.setText(String.format(lbCountText, item.getProductCount()));
		lbTakeTime.setText(String.format(lbTakeTimeText, BrilezoUtilsDateTime.date2String(item.getBookingTime().getTime(), "HH:mm")));
	}

}
