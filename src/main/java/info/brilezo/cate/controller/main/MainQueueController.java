/*
 * Runs the queue management screen, which has two lists: the table types built from non-deleted
 * queue table records, and today's queue orders for the selected type. Each table type row carries
 * today's order count and its last called number. Selecting a type stores its code prefix in
 * selected, then reloads the order list and the two counter labels. Observers on the queue table
 * and queue order tables rebuild both lists whenever records change. setOperation and queryData
 * are entry points for other controllers, and hashMapTakeNos and currentNo keep called numbers
 * across rebuilds. initDate must run before initQueueTable because it creates the lists and the
 * map that initQueueTable fills.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.lineup.LineupArtificialTakeNoController;
import info.brilezo.cate.controller.lineup.LineupQueryNumController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.LineupTableType;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class MainQueueController extends BrilezoController {

	public static final String PANE_NAME = "main/main_lineup_manage";
	
	@FXML
	private ListView<LineupTableType> listviewTableType;//排队桌号类型列表
	private ObservableList<LineupTableType> tableTypeObList;
	/**
	 * Snapshot of the non-deleted queue table records; it is replaced by a new list on every
	 * rebuild.
	 */
	private ArrayList<QueueTableData> queueTableDatas;
	
	@FXML
	private ListView<QueueOrderData> listviewQueueTakeNo;//排队/号码
	private ObservableList<QueueOrderData> tableOrderObList;
	/**
	 * Code prefix of the selected table type. It is null until the first selection and is used
	 * both as the key into hashMapTakeNos and as the filter for order queries.
	 */
	private String selected;
	
	@FXML
	private Label labelQueueCenterCurrentTakeNo;//当前排队号
	
	@FXML
	private Label labelQueueCenterHavedTakeNo;//共计排队
	
	/**
	 * Texts of the two labels as loaded from FXML, kept so they can be reused as String.format
	 * templates.
	 */
	private String labelQueueCenterCurrentTakeNoText;
	private String labelQueueCenterHavedTakeNoText;
	private HashMap<String, String> hashMapTakeNos;//桌号类型对应当前叫号的号码

	
	/**
	 * Number most recently called through setOperation; the current-number label shows it for
	 * whichever type is selected, and an empty value shows as "--".
	 */
	private String currentNo = "";
	
	@FXML
	private BorderPane lineupMainRoot;
	private ResourceBundle resourceBundle;	
	
	public MainQueueController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		// initDate creates tableTypeObList and hashMapTakeNos, which initQueueTable then fills, so
		// the order of these calls matters.
		initDate();
		initQueueTable();
	}
	
	private void initQueueTable() {		
		// Clearing first keeps repeated calls from the table observer from duplicating rows.
		tableTypeObList.clear();
		if(tableOrderObList != null){
			tableOrderObList.clear();
		}
		queueTableDatas =CateAppManager.getInstance().getCateTableManager().getQueueTableTable().getAllDataListNotDelete();
		for(QueueTableData queueTableData:queueTableDatas){
			if(hashMapTakeNos.get(queueTableData.getCodePrefix())!=null){
				hashMapTakeNos.get(queueTableData.getCodePrefix()).isEmpty();
			}
			// After these checks each prefix has a map entry, "" when nothing has been called yet,
			// so the row gets an empty string rather than null.
			if(hashMapTakeNos.get(queueTableData.getCodePrefix())==null){
				hashMapTakeNos.put(queueTableData.getCodePrefix(), "");
			}else if(hashMapTakeNos.get(queueTableData.getCodePrefix()).isEmpty()){
				hashMapTakeNos.put(queueTableData.getCodePrefix(), "");
			}
			// The order count is today's count for this prefix, looked up with the current date
			// formatted as yyyy-MM-dd.
			tableTypeObList.add(new LineupTableType(queueTableData.getCodePrefix(), queueTableData.getTableType(),
					CateAppManager.getInstance().getCateTableManager().getQueueOrderTable().getOrderCountToday(
							BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), queueTableData.getCodePrefix())
					, hashMapTakeNos.get(queueTableData.getCodePrefix())));			
		}
		listviewTableType.setItems(tableTypeObList);
		// Selecting index 0 is deferred to a later UI pulse, after the list has its new items; the
		// selection fires the listener that loads that type's orders. On an empty list the
		// selection does nothing.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				listviewTableType.getSelectionModel().select(0);
			}
		});
	}

	@Override
	protected void onControl() {
		
		// Any add, update or delete of queue table records rebuilds the whole type list.
		BrilezoDataObservable<QueueTableData> observable = CateAppManager.getInstance()
				.getCateTableManager().getQueueTableTable().getTableObservable();
		observable.addObserver(new BrilezoDataObserver<QueueTableData>() {
			
			@Override
			public void dataUpdate(ArrayList<QueueTableData> dataList) {
				initQueueTable();
			}
			
			@Override
			public void dataDelete(ArrayList<QueueTableData> dataList) {
				initQueueTable();
			}
			
			@Override
			public void dataAdd(ArrayList<QueueTableData> dataList) {
				initQueueTable();
			}
		});
		addObservable(observable);
		
		//桌号类型列表
		listviewTableType.setCellFactory(
				BrilezoListCell.forListView(LineupTableType.class,
						"listcell/lineup_table_type_list_cell")
		);
		listviewTableType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<LineupTableType>() {
			@Override
			public void changed(ObservableValue<? extends LineupTableType> observable, LineupTableType oldValue,
					LineupTableType newValue) {
				// The new value is null when the selection is cleared, for example during a
				// rebuild; that case is ignored, so selected keeps its previous prefix.
				if(newValue != null){					
					selected = newValue.getCodePrefix();					
					updateLineupData();				
					// Keeps the manual take-number pane on the same index, but only if that
					// controller has already been created.
					if(BrilezoController.getController(LineupArtificialTakeNoController.class)!=null){
						BrilezoController.getController(LineupArtificialTakeNoController.class).selectTableType(listviewTableType.getSelectionModel().getSelectedIndex());
					}
				}
			}
		});
		
		//排队取号列表
		listviewQueueTakeNo.setCellFactory(
				BrilezoListCell.forListView(QueueOrderData.class,
						"listcell/lineup_take_no_list_cell")
		);
		
		BrilezoDataObservable<QueueOrderData> queueObservable = CateAppManager.getInstance()
				.getCateTableManager().getQueueOrderTable().getTableObservable();
		// Order changes rebuild the lists and reselect the table type of the first changed record.
		queueObservable.addObserver(new BrilezoDataObserver<QueueOrderData>() {
			
			@Override
			public void dataUpdate(ArrayList<QueueOrderData> dataList) {
				refresh(dataList.get(0).getCodePrefix());
				
			}
			
			@Override
			public void dataDelete(ArrayList<QueueOrderData> dataList) {
				refresh(dataList.get(0).getCodePrefix());				
			}
			
			@Override
			public void dataAdd(ArrayList<QueueOrderData> dataList) {
				refresh(dataList.get(0).getCodePrefix());				
			}
		});
		addObservable(queueObservable);
		
	}
	
	@Override
	protected void onStart() {
		
		// The first type is selected each time the pane starts.
		listviewTableType.getSelectionModel().select(0);
		
		if(CateAppManager.getInstance().getCateTableManager().getQueueTableTable()
				.getAllDataListNotDelete().size() < 1){			
			CateDialogHelper.getInstance().showToastDialog("您当前没有设置排队餐台，请于后台添加排队餐台类型。", 3);
		}
	}
	
	@Override
	protected void onStartRepeat() {
		// Each start loads the query and take-number pane into the right region of the root.
		CateAppManager.getInstance().changePane("lineup/lineup_query_and_take_no", node -> lineupMainRoot.setRight(node));
		BrilezoController.getController(LineupQueryNumController.class).setMainOrStatistaical(0);
		
	}
	
	private void initDate(){
		//初始化排队号相关初始值
		tableTypeObList = FXCollections.observableArrayList();
		// The templates must be read before the setText calls below; after those calls getText
		// returns formatted text.
		labelQueueCenterCurrentTakeNoText = labelQueueCenterCurrentTakeNo.getText();
		labelQueueCenterHavedTakeNoText = labelQueueCenterHavedTakeNo.getText();
		labelQueueCenterCurrentTakeNo.setGraphic(new ImageView(
				BrilezoResourcesManager.getInstance().getDataImage("yuyin_tip_icon.png")));
		hashMapTakeNos = new HashMap<>();
		tableOrderObList = FXCollections.observableArrayList();
		resourceBundle =  ResourceBundle.getBundle("application", Locale.getDefault());		
		// The labels start at "--" and 0 until a type is selected.
		labelQueueCenterCurrentTakeNo.setText(String.format(labelQueueCenterCurrentTakeNoText, "--"));
		labelQueueCenterHavedTakeNo.setText(String.format(labelQueueCenterHavedTakeNoText, 0));
	}
	
	private void updateLineupData(){
		tableOrderObList.clear();
		// The list is rebuilt from today's orders for the selected prefix and then rebound to the
		// list view.
		tableOrderObList=FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager()
                                .getQueueOrderTable().findTodayDataByCodePrefix(
					BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),selected,1));
		listviewQueueTakeNo.setItems(tableOrderObList);
		labelQueueCenterCurrentTakeNo.setText(String.format(labelQueueCenterCurrentTakeNoText,
				currentNo.isEmpty() ? "--" : currentNo));		
		// The total is today's order count for the selected prefix, the same figure shown in that
		// type's list cell.
		labelQueueCenterHavedTakeNo.setText(String.format(labelQueueCenterHavedTakeNoText, 
				CateAppManager.getInstance().getCateTableManager().getQueueOrderTable()
				.getOrderCountToday(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), selected)));
	}
	
	/**
	 * codePrefix only chooses which type to reselect; the lists are rebuilt for every type.
	 */
	private void refresh(String codePrefix){
		queueTableDatas.clear();
		queueTableDatas =CateAppManager.getInstance().getCateTableManager().getQueueTableTable().getAllDataListNotDelete();
		tableTypeObList.clear();
		listviewTableType.getItems().clear();
		for(QueueTableData queueTableData:queueTableDatas){		
			tableTypeObList.add(new LineupTableType(queueTableData.getCodePrefix(), queueTableData.getTableType(),
					CateAppManager.getInstance().getCateTableManager().getQueueOrderTable().getOrderCountToday(
							BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), queueTableData.getCodePrefix())
					, hashMapTakeNos.get(queueTableData.getCodePrefix())));			
		}
		listviewTableType.setItems(tableTypeObList);
		listviewTableType.setCellFactory(
				BrilezoListCell.forListView(LineupTableType.class,
						"listcell/lineup_table_type_list_cell")
		);
		// This reloads orders for the prefix that was selected before the rebuild; the reselection
		// below can then switch to codePrefix.
		updateLineupData();		
		// Selecting a different matching row fires the selection listener, which updates selected
		// and reloads orders for that type. If no prefix matches, nothing is selected here.
		for(LineupTableType lineupTableType : tableTypeObList){
			if(lineupTableType.getCodePrefix().equals(codePrefix)){
				listviewTableType.getSelectionModel().select(lineupTableType);
			}
		}		
	}
	

	public void setOperation(QueueOrderData item,int code) {
        if(code==1){
			//叫号
			hashMapTakeNos.put(selected, item.getCodePrefix() + item.getCode());
			currentNo = hashMapTakeNos.get(selected);        	
        }
        // The code is written as the order status and saved; code 1 leaves the status unchanged.
        if(code==2||code==3){
        	//更新排队状态
        	item.setStatus(code);
        	CateAppManager.getInstance().getCateTableManager().getQueueOrderTable().update(item);
        }
        // Rebuilding the lists lets the type cell show the new called number and the order list
        // show the new status.
        refresh(item.getCodePrefix());
	}


	//查询今日排队数据：0 全部，1 按号码，2 按手机号
	public void queryData(int flag,long code,String phone) {
		// Flag 0 shows all of today's orders across every type, and the type selection is left as
		// it is.
		if(flag==0){
		tableOrderObList.clear();
		tableOrderObList=FXCollections.observableArrayList(CateAppManager.getInstance()
						.getCateTableManager().getQueueOrderTable().queryTodayAllData(
								BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), 1));
		listviewQueueTakeNo.setItems(tableOrderObList);
		}
		if(flag==1){
			// The query runs once to check for matches and again to fill the list. With no matches
			// the list keeps its old contents and a toast is shown.
			if(CateAppManager.getInstance().getCateTableManager()
					.getQueueOrderTable().
					queryTodayDataByCode(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), code, 1)
					.size()>0){
				tableOrderObList=FXCollections.observableArrayList(
						CateAppManager.getInstance().getCateTableManager()
						.getQueueOrderTable().
						queryTodayDataByCode(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), code, 1));
				listviewQueueTakeNo.setItems(tableOrderObList);
			}else{
				CateDialogHelper.getInstance().showToastDialog(resourceBundle.getString("dialog_select_null"),
						1);
			}
		}
		// Matches on phone number, with the same check-then-fill pattern and the same toast when
		// nothing matches.
		if(flag==2){
			if(CateAppManager.getInstance()
					.getCateTableManager().getQueueOrderTable()
					.queryTodayDataByPhone(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), phone, 1).size()>0){
			tableOrderObList=FXCollections.observableArrayList(CateAppManager.getInstance()
							.getCateTableManager().getQueueOrderTable().
							queryTodayDataByPhone(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), phone, 1));
			listviewQueueTakeNo.setItems(tableOrderObList);
			}else{
				CateDialogHelper.getInstance().showToastDialog(resourceBundle.getString("dialog_select_null"),
						1);
			}
		}
	}


	/**
	 * Lets another controller move the type selection; this fires the same listener as a click.
	 */
	public void selectTable(int index)
	{
		listviewTableType.getSelectionModel().select(index);
	}
	
	/**
	 * Returns -1 when no type is selected.
	 */
	public int getSelectTable() {
		return listviewTableType.getSelectionModel().getSelectedIndex();
	}
	
	@FXML
	public void buttonTodayCollect() {//今日统计
		CateAppManager.getInstance().initRootPaneByFxmlName("lineup/lineup_summary");
	}

	@FXML	
	public void buttonStatistical() {//历史统计
		CateAppManager.getInstance().initRootPaneByFxmlName("lineup/lineup_statistical");
	}
}
