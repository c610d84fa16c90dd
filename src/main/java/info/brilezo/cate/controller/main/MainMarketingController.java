/*
 * Drives the marketing screen. It has a row of mutually exclusive mode toggles: the seckill and
 * lucky-draw modes load their sub-pane into the centre of rootPane. It also looks up an order,
 * either typed into the order-number field or scanned through a dialog, and shows it in a result
 * dialog. Which lookup runs depends on the selected toggle, so the selection set up in onControl
 * has to exist before any search. Four marketing tables are registered as observables with the
 * base controller.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.dialog.MarketingFoundLuckyRecordController;
import info.brilezo.cate.controller.dialog.MarketingFoundTheOrderController;
import info.brilezo.cate.controller.dialog.MarketingScanFoundOrderController;
import info.brilezo.cate.controller.marketing.MarketingProductDetailsController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

public class MainMarketingController extends BrilezoController {
	public final static String PANE_NAME = "main/main_marketing";

	@FXML
	private ToggleButton tbAll;
	@FXML
	private ToggleButton tbLuckyDraw;
	@FXML
	private ToggleButton tbHighdamage;
	@FXML
	private ToggleButton tbOneYuanBuy;
	@FXML
	private ToggleButton tbSpellGroup;
	@FXML
	private ToggleButton tbSlyderAdventures;
	@FXML
	private ToggleButton tbPoundsJindan;
	
	private ToggleGroup group;

	@FXML
	private BrilezoLabelFieldInteger textFieldOrderNumber;

	@FXML
	private BorderPane rootPane;
	private ItemCheckListener onItemCheckListener;
	private ResourceBundle rb;

	public MainMarketingController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		// One ToggleGroup for all seven buttons, so selecting one clears the others.
		group = new ToggleGroup();
		tbAll.setToggleGroup(group);
		tbLuckyDraw.setToggleGroup(group);
		tbHighdamage.setToggleGroup(group);
		tbOneYuanBuy.setToggleGroup(group);
		tbSpellGroup.setToggleGroup(group);
		tbSlyderAdventures.setToggleGroup(group);
		tbPoundsJindan.setToggleGroup(group);
		
		rb = CateAppManager.getInstance().getResourceBundle();
	}

	@Override
	protected void onControl() {
		//营销管理切换
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null newValue means the user clicked the selected button off; re-selecting
				// oldValue keeps exactly one mode active. Only the seckill and lucky-draw modes
				// swap the centre pane, and the other five leave the current pane in place.
				if (newValue != null) {
					if(newValue == tbHighdamage){
						CateAppManager.getInstance().changePane("marketing/second_kill", node->rootPane.setCenter(node));
					}else if(newValue == tbLuckyDraw){
						CateAppManager.getInstance().changePane("marketing/lucky_draw", node->rootPane.setCenter(node));
					}
				} else {
					oldValue.setSelected(true);
				}
			}
		});
		// Runs after the listener is attached, so this selection fires it and loads the seckill
		// pane as the initial view.
		tbHighdamage.setSelected(true);
		

		textFieldOrderNumber.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					onSearch();
				}
			}
		});
		
		addObservable(CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable().getTableObservable());
		addObservable(CateAppManager.getInstance().getCateTableManager().getMarketSecondKillActivityTable().getTableObservable());
		addObservable(CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawActivityTable().getTableObservable());
		addObservable(CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().getTableObservable());
		
	}

	@Override
	protected void onStart() {

	}

	@Override
	protected void onStartRepeat() {
	}

	@FXML
	public void onFound() {
		// The dialog is shown first so its controller can be looked up. The title is chosen from
		// the current mode, and no title is set for the other five modes.
		CateDialogHelper.getInstance().loadDialogDataUrl(MarketingScanFoundOrderController.PANE_NAME).show();
		if(group.getSelectedToggle()==tbHighdamage) {
			BrilezoController.getController(MarketingScanFoundOrderController.class).setLabelTitle("【秒杀】扫码找单");
		}else if(group.getSelectedToggle()==tbLuckyDraw) {
			BrilezoController.getController(MarketingScanFoundOrderController.class).setLabelTitle("【抽奖】扫码找单");
		}
		BrilezoController.getController(MarketingScanFoundOrderController.class).setScanListener(new MarketingScanFoundOrderController.ScanListener() {
			
			@Override
			public void onScan(String id) {
				// isNumeric accepts an empty string, so an empty scan reaches goSearch, which then
				// shows the enter-an-order-number toast.
				if (isNumeric(id)) {
					goSearch(id);
				} else {
					CateDialogHelper.getInstance().showToastDialog("请扫正确的条形码或二维码", 1);
				}
			}
		});
	}

	/**
	 * Searches according to the selected mode, and does nothing in any other mode. In seckill
	 * mode, an id longer than 7 characters is taken as a full order number. A shorter id is
	 * expanded with the current branch number: branch "05" and id "123" give "1105000123". In
	 * lucky-draw mode, leading zeros are stripped and the rest is parsed as a record id, so "0042"
	 * looks up 42. A match opens the matching detail dialog and hands it the record, and no match
	 * shows the not-found tip.
	 */
	protected void goSearch(String id){
		if(group.getSelectedToggle()==tbHighdamage){
			if (id.isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("请输入订单号", 1);
			} else {
				String orderNumber=id.length()>7?id:String.format("11%s000%s", CateSerializableManager.getInstance().getCurSubbranchData().getNum(),id);
				MarketSecondKillRecordData data = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getMarketSecondKillRecordDataByOrderId(orderNumber);
				if(data ==null){
					CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_find_order"), 1);
				}else{
					CateDialogHelper.getInstance().loadDialogDataUrl(MarketingFoundTheOrderController.PANE_NAME).show();
					BrilezoController.getController(MarketingFoundTheOrderController.class).setOrderInfo(data);
				}
			}	
		}else if(group.getSelectedToggle()==tbLuckyDraw){
			if (id.isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("请输入订单号", 1);
			} else {
				String recordId=id.replaceAll("^(0+)", "");
				MarketLuckyDrawRecordData data = CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().findDataById(Long.valueOf(recordId));
				if(data ==null){
					CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_find_order"), 1);
				}else{
					CateDialogHelper.getInstance().loadDialogDataUrl(MarketingFoundLuckyRecordController.PANE_NAME).show();
					BrilezoController.getController(MarketingFoundLuckyRecordController.class).setRecordData(data);
				}
			}	
		}
	}
	
	/**
	 * Switches the root pane to the product details screen first, then passes the product to the
	 * listener, if one was set.
	 */
	public void go2MarketRecord(MarketSecondKillProductData marketSecondKillProductData) {
		CateAppManager.getInstance().initRootPaneByFxmlName(MarketingProductDetailsController.PANE_NAME);
		
		if (onItemCheckListener != null) {
			onItemCheckListener.onClick(marketSecondKillProductData);
		}
	}

	public interface ItemCheckListener {
		void onClick(MarketSecondKillProductData marketSecondKillProductData);
	}

	public void setOnItemCheckListener(ItemCheckListener onItemCheckListener) {
		this.onItemCheckListener = onItemCheckListener;
	}

	@FXML
	public void onSearch() {
		// The field is cleared after every search, whether or not an order was found.
		goSearch(textFieldOrderNumber.getTextField().getText().trim());
		textFieldOrderNumber.getTextField().setText("");
	}

	/**
	 * Requires the whole string to be ASCII digits; because of the * quantifier an empty string
	 * returns true.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

}
