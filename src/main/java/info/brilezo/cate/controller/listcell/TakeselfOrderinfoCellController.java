/*
 * Fills one row of the self-pickup order table from an OrderInfoData: row number, booking time, a
 * short order number, source icon, customer name and phone, delivery status, payment label and
 * creation date. Everything is set in initView. The payment state also swaps a pair of style
 * classes, so the label's styling follows the status.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class TakeselfOrderinfoCellController implements BrilezoListCellController<OrderInfoData> {

	public final static String PANE_NAME = "listcell/takeself_orderinfo_list_cell";

	@FXML
	private Label lbIndex;
	
	@FXML
	private Label lbTakeTime;
	
	@FXML
	private Label lbOrderNo;
	
	@FXML
	private ImageView imgFrom;
	
	@FXML
	private Label lbTakeName;
	
	@FXML
	private Label lbPhone;
	
	@FXML
	private Label lbTakeStatus;
	
	@FXML
	private Label lbPayStatus;
	
	@FXML
	private Label lbCreateTime;
	


	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
	}

	@Override
	public void initView(int index, OrderInfoData item, boolean empty) {
		lbIndex.setText(String.valueOf(index + 1));
		lbTakeTime.setText(BrilezoUtilsDateTime.date2String(item.getBookingTime().getTime(), "HH:mm"));
		String idstr = String.valueOf(item.getId());
		// The short order number is the last six characters of the id, so id 1234567890 shows
		// "567890"; the id needs at least six digits for this substring.
		lbOrderNo.setText(idstr.substring(idstr.length() - 6, idstr.length()));
		// orderFrom 1 picks the WeChat icon, and every other source value picks the PC icon.
		if(item.getOrderFrom() == 1) {
			imgFrom.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
		}else {
			imgFrom.setImage(BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png"));
		}
		
		lbTakeName.setText(item.getNickname());
		lbPhone.setText(item.getTelephone());
		// deliverStatus is one-based, so status 1 maps to ORDER_STATUS[0].
		lbTakeStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
		// payStatus 3 counts as paid. Each branch removes the opposite class before adding its
		// own, so a rebound cell never carries both.
		if (item.getPayStatus() == 3) {
			lbPayStatus.setText("已付");
			lbPayStatus.getStyleClass().removeAll("label-pay-status-no");
			lbPayStatus.getStyleClass().add("label-pay-status-yes");
		} else {
			lbPayStatus.setText("到付");
			lbPayStatus.getStyleClass().removeAll("label-pay-status-yes");
			lbPayStatus.getStyleClass().add("label-pay-status-no");
		}
		// The embedded newline puts the time on a second line under the date.
		lbCreateTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd \nHH:mm"));
	}

}
