/*
 * Shows the current shift's notices with a read-status filter and eight-per-page paging, along
 * with header status, full-screen and second-screen controls, and buttons that swap the root pane
 * to the settings panes. onCreate reads the format templates from the labels and sets up the
 * toggle group. onStart loads the shift record and selects the "all" filter, and onControl builds
 * the two listeners and subscribes to the notice table. onStartRepeat attaches those listeners and
 * refreshes the status texts each time the pane is shown. The navigation handlers detach the
 * listeners before leaving. workRecordData, curPage, pageBean and appNoticeDatas are shared by
 * every reload path: the filter, the paging buttons and the table observer.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.main.child.CateOfficialWebsiteController;
import info.brilezo.cate.controller.setting.EatFirstSettingPaneNewController;
import info.brilezo.cate.controller.setting.EatInSettingPaneNewController;
import info.brilezo.cate.controller.setting.FastFoodSettingPaneController;
import info.brilezo.cate.controller.setting.PrinterSettingController;
import info.brilezo.cate.controller.setting.SelftakeSettingPaneNewController;
import info.brilezo.cate.controller.setting.TakeoutSettingPaneNewController;
import info.brilezo.cate.controller.setting.UpdateSettingController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.update.UpdateManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Stage;

public class MainHomeNewController extends BrilezoController {

	public static final String PANE_NAME = "main/main_home_new";
	
	@FXML private Label labelTitleIp;
	@FXML private Label labelTitleState;
	/**
	 * Original label text, kept as a format template so each String.format starts from the
	 * placeholder and not from an IP already filled in.
	 */
	private String strTitleIp;
	
	@FXML private ToggleButton togglebuttonAll;
	@FXML private ToggleButton togglebuttonReaded;
	@FXML private ToggleButton togglebuttonUnreaded;
	/**
	 * Holds the three filter toggles so that only one can be selected; groupChangeListener keeps
	 * one selected at all times.
	 */
	private ToggleGroup readStatusGroup;
	
	private CateDatabaseManager cateTableManager;
	private WorkRecordData workRecordData;
	
	@FXML private ListView<AppNoticeData> listview;
	private ObservableList<AppNoticeData> noticeObList;
	
	@FXML private Label labelBusinessName;
	@FXML private Label labelVersion;	
	/**
	 * Kept as a format template, read once before the label is overwritten.
	 */
	private String labelBusinessNameText;
	private String labelVersionText;
	
	@FXML private Button buttonFullScreen;
	@FXML private Button buttonDualPane;
	
	@FXML private Button btnPageUp;
	@FXML private	Button	btnPageDown;
	@FXML private Label	labelPage;
	private PageBean pageBean;
	/**
	 * One-based and kept across reloads, so an observer-driven refresh stays on the same page; a
	 * filter change resets it to 1.
	 */
	private int curPage = 1;
	
	/**
	 * Replaced by each table query in initNoticeData; the shown page is a slice of this list.
	 */
	private ArrayList<AppNoticeData> appNoticeDatas;

	private ChangeListener<Toggle> groupChangeListener;
	private ChangeListener<AppNoticeData> listChangeLIstener;
	
	@FXML private Label labelNoData;
	/**
	 * Last lookup of the second-screen stage; null means it has not been created yet.
	 */
	private Stage stage = null;
	
	public MainHomeNewController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		appNoticeDatas = new ArrayList<>();
		cateTableManager = CateAppManager.getInstance().getCateTableManager();
		
		readStatusGroup = new ToggleGroup();
		// Read before any setText so the placeholder survives for later formatting in onStart.
		strTitleIp = labelTitleIp.getText();
		
		togglebuttonAll.setToggleGroup(readStatusGroup);
		togglebuttonReaded.setToggleGroup(readStatusGroup);
		togglebuttonUnreaded.setToggleGroup(readStatusGroup);
		
		listview.setCellFactory(
				BrilezoListCell.forListView(AppNoticeData.class, "listcell/notice_new_list_cell"));
		
		labelBusinessNameText = labelBusinessName.getText();
		labelVersionText = labelVersion.getText();
		// Formatted only here, not on each show, so a business-name change appears only after the
		// pane is created again.
		labelBusinessName.setText(String.format(labelBusinessNameText, 
				CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName()));
		
		// 清空主打印机IP
		CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", "");
		CateXmlConfig.getUserConfig().saveConfig();
	}

	@Override
	protected void onStart() {
		// 获取当前值班信息
		workRecordData = cateTableManager.getWorkRecordTable().findServerPadLastData();

		labelTitleIp.setText(String.format(strTitleIp, BrilezoUtilsNetwork.getAreaIp()));
		// Selecting "all" makes initNoticeData take the on-duty query branch.
		togglebuttonAll.setSelected(true);
		
		// Does nothing if findServerPadLastData returned null.
		initNoticeData();
	}

	@Override
	public void onStartRepeat() {
		// Relies on onControl having built both listeners; each navigation handler removes them
		// again, which keeps them from being attached twice.
		addAllListener();
		
		// 连接状态
		if(CateAppManager.getInstance().isServerConnect()) {
			labelTitleState.setText(CateAppManager.getInstance().getResourceBundle().getString("label_normal"));
			labelTitleState.setStyle("-fx-background-color: #5BC53F;");
		}else {
			labelTitleState.setText(CateAppManager.getInstance().getResourceBundle().getString("label_disconnect"));
			labelTitleState.setStyle("-fx-background-color: red;");
		}
		
		// 获取当前值班信息
		workRecordData = cateTableManager.getWorkRecordTable().findServerPadLastData();
		
		// Always formatted from the template captured in onCreate, never from the current label
		// text.
		labelVersion.setText(String.format(labelVersionText, BrilezoAppManager.VERSION_NAME));
		
		// 多屏时显示副屏按钮
		if(CateAppManager.getScreens().size() > 1){
			buttonDualPane.setManaged(true);
			buttonDualPane.setVisible(true);
			
			// 根据副屏开关状态设置按钮文字
			if(CateXmlConfig.getUserConfig().getBoolean("switch_dual_panel_screen_stage", true)){
				// Button text follows the real stage state: it reads "close" only when the stage
				// exists and is showing.
				stage = CateAppManager.getInstance().getStateManager().findStage("dual_panel_state");
				if(stage==null){
					buttonDualPane.setText("打开副屏");
				}else{
					if(stage.isShowing()){
						buttonDualPane.setText("关闭副屏");
					}else{
						buttonDualPane.setText("打开副屏");
					}
				}
			}else{
				buttonDualPane.setText("打开副屏");
			}
		}else{
			buttonDualPane.setManaged(false);
			buttonDualPane.setVisible(false);
		}
		
		// 全屏按钮文字
		if(CateAppManager.getInstance().getMainStage().isFullScreen()){
			buttonFullScreen.setText("退出全屏");
		}else{
			buttonFullScreen.setText("全屏预览");
		}
		
		// 清除图片缓存信息
		if(CateXmlConfig.getUserConfig().getBoolean("brilezo_refresh_image_cache", true)) {
			CateAppManager.getInstance().getRestaurantWorker().deleteFileByURL("data/cache/image");
			CateXmlConfig.getUserConfig().setValue("brilezo_refresh_image_cache", false);
			CateXmlConfig.getUserConfig().saveConfig();
		}
		
		
	}
	
	@Override
	protected void onControl() {
		super.onControl();
		
		// Any add, update or delete in the notice table reloads the current page with the current
		// filter.
		BrilezoDataObservable<AppNoticeData> noticeObservable = CateAppManager.getInstance()
				.getCateTableManager().getAppNoticeTable().getTableObservable();
		noticeObservable.addObserver(new BrilezoDataObserver<AppNoticeData>() {
			@Override
			public void dataUpdate(ArrayList<AppNoticeData> dataList) {
				initNoticeData();
			}
			
			@Override
			public void dataDelete(ArrayList<AppNoticeData> dataList) {
				initNoticeData();
			}
			
			@Override
			public void dataAdd(ArrayList<AppNoticeData> dataList) {
				initNoticeData();
			}
		});
		
		addObservable(noticeObservable);
		
		groupChangeListener = new ChangeListener<Toggle>() {

			@Override
			public void changed(
					ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				// A null newValue means the selected toggle was clicked off; reselecting oldValue
				// keeps one filter active. A real change goes back to page 1 because the new list
				// may have fewer pages.
				if(newValue!=null){
					curPage = 1;
					initNoticeData();
				}else{
					oldValue.setSelected(true);
				}
			}
		};
		
		listChangeLIstener = new ChangeListener<AppNoticeData>() {

			@Override
			public void changed(
					ObservableValue<? extends AppNoticeData> observable,
					AppNoticeData oldValue, AppNoticeData newValue) {
				// Selecting an unread notice marks it read and writes it back; refresh redraws the
				// cells so the row shows its new state without replacing the items.
				if(newValue!=null
						&&newValue.getIsRead() == CateTableData.FALSE){
					newValue.setIsRead(CateTableData.TRUE);
					cateTableManager.getAppNoticeTable().update(newValue);
					listview.refresh();
				}
			}
		};
		
	}
	
	/**
	 * Queries by the selected filter, then slices one page. Example with page size 8 and 19
	 * notices on page 3: firstIndex 16, toIndex 24 capped to 19, so 3 rows show. If the list drops
	 * to 10 while on page 3, firstIndex 16 ≥ 10, so it falls back to page 1 (0..8).
	 */
	private void initNoticeData() {
		// With no shift record, the list, the paging and the labels are left unchanged.
		if(workRecordData!=null){
			appNoticeDatas.clear();
			if(togglebuttonAll.isSelected()){
				appNoticeDatas = cateTableManager.getAppNoticeTable().getDataListOnduty(workRecordData);
			}else if(togglebuttonReaded.isSelected()){
				appNoticeDatas = cateTableManager.getAppNoticeTable().getDataByReadStatus(CateTableData.TRUE, workRecordData.getStartTime());
			}else if(togglebuttonUnreaded.isSelected()){
				appNoticeDatas = cateTableManager.getAppNoticeTable().getDataByReadStatus(CateTableData.FALSE, workRecordData.getStartTime());
			}
			
			pageBean = new PageBean(appNoticeDatas.size(), 8);
			pageBean.setCurPage(curPage);
			
			int pagesSize = pageBean.getPageSize();
			int firstIndex = (curPage - 1) * pagesSize;
			int toIndex = curPage * pagesSize;
			if(toIndex>appNoticeDatas.size()){
				toIndex = appNoticeDatas.size();
			}
			if(firstIndex>=toIndex){
				// 当前页已超出范围，回到第一页
				firstIndex = 0;
				curPage = 1;
				toIndex = Math.min(pagesSize, appNoticeDatas.size());
				pageBean.setCurPage(1);
			}
			// subList is a view of appNoticeDatas; observableArrayList copies it, so the ListView
			// does not hold the view.
			List<AppNoticeData> noticeDatas = appNoticeDatas.subList(firstIndex, toIndex);
			noticeObList = FXCollections.observableArrayList(noticeDatas);
			listview.setItems(noticeObList);
			
			if(curPage > 1){
				// The style class marks a page button as usable; it is added on each reload, so
				// removeAll is used to drop every copy.
				btnPageUp.getStyleClass().add("button-page-yse");
			}else{
				btnPageUp.getStyleClass().removeAll(new String[]{"button-page-yse"});
			}
			if(curPage < pageBean.getPageCount()){
				btnPageDown.getStyleClass().add("button-page-yse");
			}else{
				btnPageDown.getStyleClass().removeAll(new String[]{"button-page-yse"});
			}
			
			// An empty list gives a page count of 0, shown as "1/1".
			labelPage.setText(String.format("%d/%d", curPage, pageBean.getPageCount()==0?1:pageBean.getPageCount()));
			
			// setManaged(false) also removes the hidden controls from layout, so the no-data label
			// takes their place.
			if(listview.getItems().size()==0){
				listview.setVisible(false);
				listview.setManaged(false);
				btnPageUp.setVisible(false);
				btnPageUp.setManaged(false);
				btnPageDown.setVisible(false);
				btnPageDown.setManaged(false);
				labelPage.setManaged(false);
				labelPage.setVisible(false);
				labelNoData.setManaged(true);
				labelNoData.setVisible(true);
			}else{
				listview.setVisible(true);
				listview.setManaged(true);
				btnPageUp.setVisible(true);
				btnPageUp.setManaged(true);
				btnPageDown.setVisible(true);
				btnPageDown.setManaged(true);
				labelPage.setManaged(true);
				labelPage.setVisible(true);
				labelNoData.setManaged(false);
				labelNoData.setVisible(false);
			}
			
			
		}
		
		
	}

	@FXML public void onEatInSetting(){
		removeAllListener();
		// Online method 1, 2 or 3 picks the pane; any other value removes the listeners but leaves
		// this pane in place.
		if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1){ // 先吃后付
			CateAppManager.getInstance().initRootPaneByFxmlName(EatFirstSettingPaneNewController.PANE_NAME);
		}else if(CateSerializableManager.getInstance().getCurSubbranchSettingData()
				.getOnlineMethod() == 2){ // 堂食
			CateAppManager.getInstance().initRootPaneByFxmlName(EatInSettingPaneNewController.PANE_NAME);
		}else if(CateSerializableManager.getInstance().getCurSubbranchSettingData()
				.getOnlineMethod() == 3){ // 快餐
			CateAppManager.getInstance().initRootPaneByFxmlName(FastFoodSettingPaneController.PANE_NAME);
		}
	}

	@FXML public void onSelfTakeSetting(){
		removeAllListener();
		CateAppManager.getInstance().initRootPaneByFxmlName(SelftakeSettingPaneNewController.PANE_NAME);
	}

	@FXML public void onTakeoutSetting(){
		removeAllListener();
		CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutSettingPaneNewController.PANE_NAME);
	}

	@FXML public void onProductManege(){
		removeAllListener();
		CateAppManager.getInstance().initRootPaneByFxmlName("setting/product_manage_new");
	}

	@FXML public void onPrintSetting(){
		removeAllListener();
		// Only an existing printer controller gets the check flag; the pane load follows either
		// way.
		if(BrilezoController.getController(PrinterSettingController.class)!=null){
			BrilezoController.getController(PrinterSettingController.class).setNeedCheckPrinter(true);
		}
		CateAppManager.getInstance().initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
	}

	@FXML public void onUpdateData(){
		removeAllListener();
		CateAppManager.getInstance().initRootPaneByFxmlName(UpdateSettingController.PANE_NAME);
	}
	
	@FXML public void onFullScreen(){
		// Toggles full screen, then reads the actual state back to set the label.
		CateAppManager.getInstance().getMainStage().setFullScreen(!CateAppManager.getInstance().getMainStage().isFullScreen());
		if(CateAppManager.getInstance().getMainStage().isFullScreen()){
			buttonFullScreen.setText("退出全屏");
		}else{
			buttonFullScreen.setText("全屏预览");
		}
	}
	
	
	@FXML public void onPageUp(){
		// Stops at page 1.
		if(curPage > 1){
			curPage--;
			initNoticeData();
		}
	}
	
	@FXML public void onPageDown(){
		// pageBean is null until initNoticeData first runs, so paging down does nothing before
		// then.
		if(pageBean!=null){
			if(curPage < pageBean.getPageCount()){
				curPage++;
				initNoticeData();
			}
		}
	}
	
	/**
	 * 开启或关闭副屏
	 */
	@FXML public void onDualPane(){
		// Three cases: no stage yet, so it is created; showing, so it is closed; hidden, so it is
		// shown. The saved switch drives the button text in onStartRepeat.
		if(CateAppManager.getScreens().size()>1){
			stage = CateAppManager.getInstance().getStateManager().findStage("dual_panel_state");
			if(stage==null){
				CateAppManager.getInstance().getRestaurantWorker().showDualPane();
				buttonDualPane.setText("关闭副屏");
				CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", true).saveConfig();
			}else{
				if(stage.isShowing()){
					stage.close();
					buttonDualPane.setText("打开副屏");
					CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", false).saveConfig();
				}else{
					stage.show();
					buttonDualPane.setText("关闭副屏");
					CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", true).saveConfig();
				}
			}
			// 恢复订单
			CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(null, "", 0, null);
		}
	}
	
	@FXML public void onCheckUpdate(){
		// appType defaults to an empty string when it is missing from the launcher config.
		UpdateManager.getInstance().checkUpdate(CateXmlConfig.getLauncher().getString("appType", ""), true);
	}
	
	@FXML public void onCateOfficialWebsite(){
		CateAppManager.getInstance().initRootPaneByFxmlName(CateOfficialWebsiteController.PANE_NAME);
	}
	
	/**
	 * Listeners must be built before this runs.
	 */
	private void addAllListener(){
		readStatusGroup.selectedToggleProperty().addListener(groupChangeListener);
		listview.getSelectionModel().selectedItemProperty().addListener(listChangeLIstener);
	}
	
	public void removeAllListener(){
		readStatusGroup.selectedToggleProperty().removeListener(groupChangeListener);
		listview.getSelectionModel().selectedItemProperty().removeListener(listChangeLIstener);
	}
	
}
