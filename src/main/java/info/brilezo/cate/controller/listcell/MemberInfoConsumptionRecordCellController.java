/*
 * Renders one member wallet record as a list row. It shows the amount, a record type label taken
 * from the status table by the record's from type, the people count from the related order trade,
 * and the creation time to the second.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MemberWalletRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberInfoConsumptionRecordCellController implements BrilezoListCellController<MemberWalletRecordData>{

	public static final String	PANE_NAME 				= "listcell/member_info_consumption_record_list_cell";
	@SuppressWarnings("unused")
	@FXML
	private Label				labelConsumptionRecordListCode;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelConsumptionRecordListAmount;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelConsumptionRecordListType;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelConsumptionRecordListPeopleCount;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelConsumptionRecordListTime;
	/**
	 * Indexed by fromType minus one, so from types 1 to 12 map to these entries in order. Some
	 * entries contain a line break for two-line display.
	 */
	private String[] status = {
			"微信充值",
			"收银系统充值",
			"手机充值", 
			"网页充值", 
			" 堂食消费",
			"外卖消费",
			"预约消费", 
			" 排队消费", 
			" 退款到余额 ",
			"后台修改\n增加余额 ",
			"后台修改\n减少余额 ",
			"挂账还款",
		};

	public void initialize(URL location, ResourceBundle resources) {
		
	}

	@Override
	public void initView(int index, MemberWalletRecordData item, boolean empty) {
		labelConsumptionRecordListCode.setText(String.valueOf(index + 1));
		labelConsumptionRecordListAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayCash()));
		
		// Only values from 1 up to the array length are used, e.g. a fromType of 5 picks the fifth
		// entry. A value of 0, a negative value or anything above 12 shows "——".
		if (item.getFromType() >= 1 && item.getFromType() <= status.length) {
			labelConsumptionRecordListType.setText(status[item.getFromType()-1]);
		} else {
			labelConsumptionRecordListType.setText("——");
		}
		// A record whose trade id has no trade row shows "——" for the people count. Otherwise the
		// trade is fetched again to read its people count.
		if (CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(item.getTradeId()) == null) {
			labelConsumptionRecordListPeopleCount.setText("——");
		}else{
			labelConsumptionRecordListPeopleCount.setText(String.valueOf(CateAppManager.getInstance().getCateTableManager().
					getOrderTradeTable().findDataById(item.getTradeId()).getPeopleCount()));
		}
		labelConsumptionRecordListTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
	}

}
