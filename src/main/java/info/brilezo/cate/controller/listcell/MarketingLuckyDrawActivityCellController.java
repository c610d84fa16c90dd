/*
 * Shows a lucky-draw activity as one list row, with its name and a status text and style class
 * chosen by whether the status equals 1, in the same way as the flash-sale activity cell.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.MarketLuckyDrawActivityData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 *营销活动抽奖单元格控制器
 */
public class MarketingLuckyDrawActivityCellController implements BrilezoListCellController<MarketLuckyDrawActivityData>{

	public static final String PANE_NAME = "listcell/marketing_luckydraw_activity_list_cell";	// fxml文件路径
	
	@FXML
	private Label name;				//活动的名称的信息
	@FXML
	private Label status;			//活动的状态信息
	
	public void initialize(URL arg0, ResourceBundle arg1) {
		
	}

	@Override
	public void initView(int index, MarketLuckyDrawActivityData marketLuckyDrawActivityData, boolean empty) {
		//设置活动的名称信息
		name.setText(marketLuckyDrawActivityData.getActivityName());
		//设置活动的标志信息
		if(marketLuckyDrawActivityData.getStatus() == 1){
			// Status 1 gets the running text and doing style; any other value gets the stopped
			// text and stop style.
			status.setText("抢购中");
			// The opposite class is removed before adding, since a reused cell may still carry the
			// style of a previous item.
			status.getStyleClass().removeAll("label-status-stop");
			status.getStyleClass().add("label-status-doing");
		}else{
			status.setText("停止抢购");
			status.getStyleClass().removeAll("label-status-doing");
			status.getStyleClass().add("label-status-stop");
		}
	}
}
