/*
 * Renders one account-payment record: id, amount, creation time, a payment status label, optional
 * payer details and a pay-type icon. The payer details come from the record's paidInfo JSON, which
 * fastjson parses into UnionPaidInfoData. Its moduleKey decides whether the name line reads as a
 * credit holder or as a recharged member. Labels with nothing to show are hidden and taken out of
 * layout.
 */
package info.brilezo.cate.controller.listcell;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.cate.model.data.UnionPaidInfoData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 挂账人已挂账列表
 * 
 */
public class UnionRecordCellController implements BrilezoListCellController<UnionRecordData> {

	public final static String PANE_NAME = "listcell/union_record_list_cell";

	@FXML
	private Label lbRecordId;

	@FXML
	private Label lbPayAmount;

	@FXML
	private Label lbCreateTime;

	@FXML
	private Label lbStatus;

	@FXML
	private Label lbName;
	
	@FXML
	private Label lbNumber;

	@FXML
	private ImageView ivPayType;

	@Override
	public void initialize(URL url, ResourceBundle rb) {

	}

	@Override
	public void initView(int index, UnionRecordData item, boolean empty) {
		lbRecordId.setText(String.valueOf(item.getId()));
		// The amount is inserted as it is, with a yuan sign in front and without the BigDecimal
		// formatting used in other cells.
		lbPayAmount.setText(String.format("￥%s", item.getAmount()));
		lbCreateTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
		// All three status classes are cleared first, so a cell rebound to another record keeps
		// none from the previous one.
		lbStatus.getStyleClass().removeAll("label-status-wait-pay");
		lbStatus.getStyleClass().removeAll("label-status-pay");
		lbStatus.getStyleClass().removeAll("label-status-refund");
		// isPay 0 and 1 are the only values handled; any other value leaves the status text as it
		// was.
		if(item.getIsPay()==0) {
			lbStatus.setText("未支付");
			lbStatus.getStyleClass().add("label-status-wait-pay");
		}else if(item.getIsPay()==1) {
			lbStatus.setText("已支付");
			lbStatus.getStyleClass().add("label-status-pay");
		}
		
		// A non-empty oldVoucher marks a refund. It overrides the text set above and adds the
		// refund class next to any pay class already added.
		if(!item.getOldVoucher().isEmpty()) {
			lbStatus.getStyleClass().add("label-status-refund");
			lbStatus.setText("已退款");
		}
		// Both detail labels start hidden and unmanaged, so they take no layout space unless the
		// parsed info below turns them on.
		lbName.setVisible(false);
		lbName.setManaged(false);
		lbNumber.setVisible(false);
		lbNumber.setManaged(false);
		UnionPaidInfoData unionPaidInfoData = JSONObject.parseObject(item.getPaidInfo(), UnionPaidInfoData.class);
		// When paidInfo parses to null, or moduleKey is neither "credit" nor "member", both labels
		// stay hidden.
		if(unionPaidInfoData != null) {
			if(unionPaidInfoData.getModuleKey().equals("credit")) {
				lbName.setText(String.format("挂账人:%s (%s)",unionPaidInfoData.getPhone() ,unionPaidInfoData.getName()));
				// The name line shows if either the phone or the name is non-empty, so one of the
				// two is enough.
				lbName.setVisible(!unionPaidInfoData.getPhone().isEmpty()||!unionPaidInfoData.getName().isEmpty());
				lbName.setManaged(!unionPaidInfoData.getPhone().isEmpty()||!unionPaidInfoData.getName().isEmpty());
			}else if(unionPaidInfoData.getModuleKey().equals("member")) {
				lbName.setText(String.format("充值会员:%s (%s)",unionPaidInfoData.getPhone() ,unionPaidInfoData.getName()));
				lbNumber.setText(String.format("会员号:%s",unionPaidInfoData.getMemberNum()));
				lbName.setVisible(!unionPaidInfoData.getPhone().isEmpty()||!unionPaidInfoData.getName().isEmpty());
				lbName.setManaged(!unionPaidInfoData.getPhone().isEmpty()||!unionPaidInfoData.getName().isEmpty());
				// The member number line depends only on getMemberNum being non-empty.
				lbNumber.setVisible(!unionPaidInfoData.getMemberNum().isEmpty());
				lbNumber.setManaged(!unionPaidInfoData.getMemberNum().isEmpty());
			}
		}
		// Pay types other than "wx", "alipay" and "union" match no case and leave the icon
		// unchanged.
		switch (item.getPayType()) {
		case "wx":
			ivPayType.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
			break;
		case "alipay":
			ivPayType.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));
			break;
		case "union":
			ivPayType.setImage(
					BrilezoResourcesManager.getInstance().getDataImage("payment_way_unionpay_card_label.png"));
			break;
		}

	}

}
