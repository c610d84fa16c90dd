/*
 * Shows one lucky-draw record and lets the user mark it as redeemed. initView fills the labels
 * from the record. It enables the redeem button only for a record that is neither marked as a loss
 * nor already redeemed. buttonDestory then sets the stored record's status, writes it through the
 * record table and resyncs the current view.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 抽奖记录单元格控制器
 */
public class MarketingLuckyDrawRecordDetailsCell extends BrilezoController implements BrilezoListCellController<MarketLuckyDrawRecordData> {

	public static final String PANE_NAME = "listcell/marketing_luck_draw_details_list_cell";	// fxml文件路径
	
	@FXML
	private Label labelCode;			//记录的编号
	@FXML
	private Label labelName;			//产品的名称的记录
	@FXML
	private Label labelStatus;			//记录的核销状态
	@FXML
	private Label labelWin;				//抽奖记录中奖还是不中奖的记录
	@FXML
	private Label labelTime;			//抽奖发生的记录时间的信息
	@FXML
	private Button btnDestroy;			//核销记录的按钮
	
	private MarketLuckyDrawRecordData item;
	
	@Override
	public void initView(int index, MarketLuckyDrawRecordData item, boolean empty) {
		// The id is shown zero-padded to ten digits, so id 42 reads 0000000042.
		this.item = item;
		
		//设置标签的一些信息的内容
		labelCode.setText(String.format("%010d", item.getId()));
		labelName.setText(item.getProductName());
		labelTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
		labelStatus.setText(item.getStatus() == 1 ? "已核销":"未核销");
		labelWin.setText(item.getIsWin() == 1 ? "中奖" : "不中奖");
		
		// isWin 2 always disables the button. Any other isWin value, including ones the label
		// above shows as a loss, leaves it enabled only while status is not 1.
		if(item.getIsWin() == 2){
			//未中奖时禁用核销按钮
			btnDestroy.setDisable(true);
		}else{
			btnDestroy.setDisable(item.getStatus() == 1);
		}
	}

	@FXML
	public void buttonDestory(){
		// The record is first marked redeemed in memory and then written to the table, and the
		// current control is resynced only after the update.
		item.setStatus(1);
		//进行更新
		CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().update(item);
		//刷新操作
		CateAppManager.getInstance().syncCurrentControl();
	}
}
