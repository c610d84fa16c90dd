/*
 * Renders one queue ticket in a list cell and forwards the cell's call, dine and pass buttons to
 * the main queue controller. initialize keeps the label texts loaded from FXML as format
 * templates. initView fills those templates from a QueueOrderData and remembers that object, so
 * the button handlers act on whichever ticket the cell last showed. initialize must therefore run
 * before initView, and initView before any button is used.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.main.MainQueueController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 排队取号叫号单元格控制器
 */
public class LineupTakeNoCellController implements BrilezoListCellController<QueueOrderData> {

	public static final String PANE_NAME = "listcell/lineup_take_no_list_cell";	//fxml文件路径
	
	@FXML
	private Label labelQueueTakeNoListCode;
	@FXML
	private Label labelQueueTakeNoListNum;
	@FXML
	private Label labelQueueTakeNoListWaitTime;
	@FXML
	private Label labelQueueTakeNoListTime;
	@FXML
	private ImageView imageviewQueueTakeNoWay;				//取号来源的ImageView

	/**
	 * Holds the label's original text as a format pattern, because initView overwrites the label
	 * and would otherwise lose the placeholders after the first item.
	 */
	private String labelQueueTakeNoListNumText;
	private String labelQueueTakeNoListWaitTimeText;

	private Image pcImage = BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png");			//电脑图片
	private Image mbImage = BrilezoResourcesManager.getInstance().getDataImage("mb_icon.png");		//手机图片
	private Image wechatImage = BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png");		//微信图片

	//对时间的格式化的对象
	private DateFormat sdf;

	//排队取号单元格具体对象
	private QueueOrderData queueOrderData;

	public void initialize(URL arg0, ResourceBundle arg1) {
		labelQueueTakeNoListNumText = labelQueueTakeNoListNum.getText();
		labelQueueTakeNoListWaitTimeText = labelQueueTakeNoListWaitTime.getText();
		sdf = new SimpleDateFormat("HH:mm");
	}

	@Override
	public void initView(int index, QueueOrderData queueOrderData, boolean empty) {
		//初始化一些信息
		labelQueueTakeNoListCode.setText(queueOrderData.getCodePrefix() + queueOrderData.getCode());
		this.queueOrderData = queueOrderData;
		// Source code 1 shows the PC icon, 2 the mobile icon, and any other value the WeChat icon.
		imageviewQueueTakeNoWay.setImage(queueOrderData.getFromType() == 1 ? pcImage:(queueOrderData.getFromType() == 2 ? mbImage:wechatImage));			//设置取号来源图标

		labelQueueTakeNoListNum.setText(String.format(labelQueueTakeNoListNumText, queueOrderData.getPeopleCount()));
		
		// With a phone number, the first placeholder gets the number plus a newline, which puts it
		// on its own line above the wait minutes; without one it gets an empty string.
		if(queueOrderData.getPhone().isEmpty()){
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, "", waitTime(queueOrderData.getCreateTime())));
		}else{
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, queueOrderData.getPhone() + "\n", waitTime(queueOrderData.getCreateTime())));
		}
	
		labelQueueTakeNoListTime.setText(sdf.format(queueOrderData.getCreateTime()));
	}
	
	//求等待时间（分钟）
	private long waitTime(Timestamp timestamp){
		//求现在的时间
		Date date = new Date();
		// Elapsed milliseconds since the ticket was created. The integer division below truncates,
		// so 150000 ms gives 2 minutes, and a creation time in the future gives 0 instead of a
		// negative wait.
		long between=(date.getTime()-timestamp.getTime());
		return between < 0 ? 0 : between / (1000*60);
	}

	/**事件*/
	@FXML
	public void buttonCallNo(){
		//叫号操作按钮
		BrilezoController.getController(MainQueueController.class).setOperation(queueOrderData, 1);
		
		// The call-number request and its follow-up run later on the JavaFX application thread,
		// after setOperation has already been passed this ticket with code 1.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				//叫号
				String message = CateAppManager.getInstance().getRestaurantWorker().callNumber(queueOrderData.getCodePrefix(), String.valueOf(queueOrderData.getCode()));
				// An empty message means the call succeeded and the ticket is synced to clients;
				// any other text is shown as a toast.
				if(message.isEmpty()){
					//叫号成功后同步到客户端
					CateAppManager.getInstance().getRestaurantWorker().syncQueueOrderData2Client(queueOrderData);
				}else{
					//输出错误信息
					CateDialogHelper.getInstance().showToastDialog(message, 1);
				}
			}
		});
	}

	/**
	 * Passes operation code 2 with the ticket last shown by initView.
	 */
	@FXML
	public void buttonDining(){
		//就餐操作的控制
		BrilezoController.getController(MainQueueController.class).setOperation(queueOrderData, 2);
	}

	/**
	 * Passes operation code 3 with the ticket last shown by initView.
	 */
	@FXML
	public void buttonPassNo(){
		//过号操作的控制
		BrilezoController.getController(MainQueueController.class).setOperation(queueOrderData, 3);
	}
}
