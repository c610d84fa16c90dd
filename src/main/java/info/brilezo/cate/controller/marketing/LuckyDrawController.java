/*
 * Shows lucky-draw activities in one list and, for the selected activity, its draw records
 * filtered by two choice boxes. Selecting an activity stores it in currActityData and reloads the
 * records. Changing either choice box reloads the records for that stored activity. Observers on
 * the activity table and the record table rebuild the matching list when table data changes.
 * onCreate fills the choice boxes and cell factories; onControl then wires the listeners and does
 * the first activity load.
 */
package info.brilezo.cate.controller.marketing;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.MarketLuckyDrawActivityData;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;

public class LuckyDrawController extends BrilezoController {

	public static final String PANE_NAME = "marketing/lucky_draw";

	@FXML
	private ListView<MarketLuckyDrawActivityData> listViewActivity;
	private ObservableList<MarketLuckyDrawActivityData> obluckydrawActivityDatas;
	@FXML
	private ListView<MarketLuckyDrawRecordData> listViewRecordDetails;
	private ObservableList<MarketLuckyDrawRecordData> obEventDetails;
	@FXML
	private ChoiceBox<String> chbStatus;
	@FXML
	private ChoiceBox<String> chbWin;

	/**
	 * Activity last picked in the activity list, null until the first pick. The choice-box and
	 * record-table listeners read it to know whose records to reload, and setMarketActivityList
	 * uses it to restore the selection after a refresh.
	 */
	private MarketLuckyDrawActivityData currActityData;

	/**
	 * Buffer reused by setMarketRecordList, which clears and refills it on every reload before
	 * copying it into a new observable list.
	 */
	private ArrayList<MarketLuckyDrawRecordData> luckyDrawRecordDatas;

	// ----------------------------------------------------------------------

	@Override
	protected void onCreate() {

		luckyDrawRecordDatas = new ArrayList<MarketLuckyDrawRecordData>();

		chbStatus.setItems(FXCollections.observableArrayList(ApplicationConfig.LUCKY_DRAW_RECORD_STATUS));
		// The selected index itself, not the text, is passed as the status condition when records
		// are queried, so the order of LUCKY_DRAW_RECORD_STATUS matters.
		chbStatus.getSelectionModel().select(0);

		chbWin.setItems(FXCollections.observableArrayList(ApplicationConfig.LUCKY_DRAW_RECORD_WIN));
		// The win filter starts at index 1 rather than 0, and like the status box its index is the
		// value sent to the record query.
		chbWin.getSelectionModel().select(1);

		listViewActivity.setCellFactory(BrilezoListCell.forListView(MarketLuckyDrawActivityData.class,
				"listcell/marketing_luckydraw_activity_list_cell"));
		listViewRecordDetails.setCellFactory(BrilezoListCell.forListView(MarketLuckyDrawRecordData.class,
				"listcell/marketing_luck_draw_details_list_cell"));
	}

	@Override
	protected void onControl() {

		// Reacts to index changes; before any activity is picked there is nothing to reload, so
		// the change is only remembered by the choice box.
		chbStatus.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				if (currActityData != null) {
					setMarketRecordList(currActityData.getId());
				}
			}
		});

		chbWin.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				if (currActityData != null) {
					setMarketRecordList(currActityData.getId());
				}
			}
		});

		listViewActivity.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MarketLuckyDrawActivityData>() {
					@Override
					public void changed(ObservableValue<? extends MarketLuckyDrawActivityData> observable,
							MarketLuckyDrawActivityData oldValue, MarketLuckyDrawActivityData newValue) {
						// Clearing the list's items clears the selection and fires this with null;
						// skipping null keeps currActityData so the refresh can select it again.
						if (newValue != null) {
							currActityData = newValue;
							setMarketRecordList(newValue.getId());
						}
					}
				});

		// 初始化列表
		setMarketActivityList();

		// 活动表监听
		CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawActivityTable().getTableObservable()
				.addObserver(new BrilezoDataObserver<MarketLuckyDrawActivityData>() {

					// Any add, update or delete in the activity table rebuilds the whole activity
					// list.
					@Override
					protected void dataUpdate(ArrayList<MarketLuckyDrawActivityData> dataList) {
						setMarketActivityList();
					}

					@Override
					protected void dataDelete(ArrayList<MarketLuckyDrawActivityData> dataList) {
						setMarketActivityList();
					}

					@Override
					protected void dataAdd(ArrayList<MarketLuckyDrawActivityData> dataList) {
						setMarketActivityList();
					}
				});

		// 明细表监听
		CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().getTableObservable()
				.addObserver(new BrilezoDataObserver<MarketLuckyDrawRecordData>() {

					@Override
					protected void dataUpdate(ArrayList<MarketLuckyDrawRecordData> dataList) {
						if (currActityData != null) {
							setMarketRecordList(currActityData.getId());
						}
					}

					// Deleted record rows leave the shown list as it is; only updates and
					// additions trigger a reload.
					@Override
					protected void dataDelete(ArrayList<MarketLuckyDrawRecordData> dataList) {
					}

					@Override
					protected void dataAdd(ArrayList<MarketLuckyDrawRecordData> dataList) {
						if (currActityData != null) {
							setMarketRecordList(currActityData.getId());
						}
					}
				});
	}

	// ----------------------------------------------------------------------

	/**
	 * 抽奖活动表数据回显
	 */
	private void setMarketActivityList() {
		// Clearing the items also clears the selection, which fires the activity listener with
		// null.
		listViewActivity.getItems().clear();
		obluckydrawActivityDatas = FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager()
				.getMarketLuckyDrawActivityTable().getAllDataListNotDelete());
		listViewActivity.setItems(obluckydrawActivityDatas);
		// After a refresh the earlier activity is selected again, which fires the selection
		// listener and reloads its records; with no earlier pick the first row is taken, and on an
		// empty list select(0) selects nothing.
		if (currActityData != null) {
			listViewActivity.getSelectionModel().select(currActityData);
		} else {
			listViewActivity.getSelectionModel().select(0);
		}
	}

	/**
	 * 抽奖明细表数据回显
	 */
	private void setMarketRecordList(long activityId) {
		// Queries by activity id plus the selected index of each choice box; at startup, with no
		// box changed, this is findRecordDataByCondition(id, 0, 1).
		listViewRecordDetails.getItems().clear();
		luckyDrawRecordDatas.clear();
		luckyDrawRecordDatas.addAll(CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable()
				.findRecordDataByCondition(activityId, chbStatus.getSelectionModel().getSelectedIndex(),
						chbWin.getSelectionModel().getSelectedIndex()));
		// A fresh observable list is built from the buffer on each reload and replaces the list
		// view's items.
		obEventDetails = FXCollections.observableArrayList(luckyDrawRecordDatas);
		listViewRecordDetails.setItems(obEventDetails);
	}

}
