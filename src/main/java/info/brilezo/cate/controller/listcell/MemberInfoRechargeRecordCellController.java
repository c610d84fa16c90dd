/*
 * Fills one row of a member's wallet record list with the row's 1-based position, the base cash
 * amount, a source-type label and the creation time. The list calls initView for each row, and
 * initialize does nothing.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.MemberWalletRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberInfoRechargeRecordCellController implements
		BrilezoListCellController<MemberWalletRecordData> {

	public static final String PANE_NAME = "listcell/member_info_recharge_record_list_cell";

	@FXML
	private Label labelRechargeRecordListCode;

	@FXML
	private Label labelRechargeRecordListAmount;

	@FXML
	private Label labelRechargeRecordListType;
	
	@FXML
	private Label labelRechargeRecordListTime;
	
	/**
	 * Source-type labels are indexed by fromType minus one, so fromType 1 maps to the first entry
	 * and 13 maps to the last.
	 */
	private String status[] = new String[] { "微信充值", "收银系统充值", "手机充值", "网页充值"," 堂食消费","外卖消费","预约消费"," 排队消费"," 退款到余额 ","后台修改\n增加余额 ","后台修改\n减少余额 ","会员导入余额","会员升级赠送余额"};

	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void initView(int index, MemberWalletRecordData item, boolean empty) {
		labelRechargeRecordListCode.setText(String.valueOf(index + 1));
		labelRechargeRecordListAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()));
		// Values outside 1..13, such as 0, show a dash instead of indexing past the array.
		if(item.getFromType()>=1 && item.getFromType()<=status.length){
			labelRechargeRecordListType.setText(status[item.getFromType()-1]);
		}else{
			labelRechargeRecordListType.setText("——");
		}
		labelRechargeRecordListTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(),"yyyy-MM-dd HH:mm:ss"));
	}
}
