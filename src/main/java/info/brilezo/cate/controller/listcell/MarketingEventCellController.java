/*
 * Shows a flash-sale activity as one list row: its name, plus a status label whose text and style
 * class depend on whether the status equals 1.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.MarketSecondKillActivityData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 营销事件（秒杀）列表项
 */
public class MarketingEventCellController implements
		BrilezoListCellController<MarketSecondKillActivityData> {
	
	public static final String PANE_NAME = "listcell/marketing_event_list_cell";	// fxml文件路径
	
	@FXML
	private Label labelActivityName;				//营销活动的名称
	@FXML
	private Label labelStatus;						//营销活动的状态信息
	
	public void initialize(URL arg0, ResourceBundle arg1) {
		
	}

	@Override
	public void initView(int index, MarketSecondKillActivityData activity, boolean empty) {
		//初始化营销活动的活动名称
		labelActivityName.setText(activity.getActivityName());
		//设置营销活动的开始和结束的状态信息
		if(activity.getStatus() == 1){
			// Status 1 means the sale is running; every other value falls to the stopped branch.
			labelStatus.setText("抢购中");
			//设置这个状态的样式
			labelStatus.getStyleClass().removeAll("label-status-stop");
			labelStatus.getStyleClass().add("label-status-doing");
		}else{
			labelStatus.setText("停止抢购");
			// The other class is removed before this one is added, so that a reused cell does not
			// carry both the doing and the stop styles.
			labelStatus.getStyleClass().removeAll("label-status-doing");
			labelStatus.getStyleClass().add("label-status-stop");
		}
	}
}
