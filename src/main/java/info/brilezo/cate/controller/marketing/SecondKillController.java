/*
 * Lists second-kill activities and, for the selected one, its product entries, leaving out entries
 * whose product id is not found in the product table. Selecting an activity stores it in
 * currActityData and reloads the entries. Changes to the product-entry table reload the entries
 * for the stored activity. Changes to the activity table rebuild the activity list and select its
 * first row, which in turn reloads the entries.
 */
package info.brilezo.cate.controller.marketing;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MarketSecondKillActivityData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class SecondKillController extends BrilezoController {

	public static final String PANE_NAME = "marketing/second_kill";

	@FXML
	private ListView<MarketSecondKillActivityData> listViewActivity;
	private ObservableList<MarketSecondKillActivityData> obEventDatas;
	@FXML
	private ListView<MarketSecondKillProductData> listViewProductDetails;
	private ObservableList<MarketSecondKillProductData> obEventDetails;

	/**
	 * Activity last picked, null until the first pick; the product-entry table listener reloads
	 * entries only for this activity.
	 */
	private MarketSecondKillActivityData currActityData;

	/**
	 * Buffer reused by setMarketProductList, which clears it and refills it with the entries that
	 * pass the product check.
	 */
	private ArrayList<MarketSecondKillProductData> killProductDatas;

	// ----------------------------------------------------------------------

	@Override
	protected void onCreate() {

		killProductDatas = new ArrayList<MarketSecondKillProductData>();

		listViewActivity.setCellFactory(BrilezoListCell.forListView(MarketSecondKillActivityData.class,
				"listcell/marketing_event_list_cell"));
		listViewProductDetails.setCellFactory(BrilezoListCell.forListView(MarketSecondKillProductData.class,
				"listcell/marketing_event_details_list_cell"));
	}

	@Override
	protected void onControl() {

		listViewActivity.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MarketSecondKillActivityData>() {
					@Override
					public void changed(ObservableValue<? extends MarketSecondKillActivityData> observable,
							MarketSecondKillActivityData oldValue, MarketSecondKillActivityData newValue) {
						// Clearing the activity list fires this with null; the null is skipped, so
						// currActityData still holds the previous activity.
						if (newValue != null) {
							currActityData = newValue;
							setMarketProductList(newValue.getId());
						}
					}
				});

		// 初始化列表
		setMarketActivityList();

		// 明细表监听
		CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable().getTableObservable()
				.addObserver(new BrilezoDataObserver<MarketSecondKillProductData>() {
					@Override
					protected void dataUpdate(ArrayList<MarketSecondKillProductData> dataList) {
						if (currActityData != null) {
							setMarketProductList(currActityData.getId());
						}
					}

					@Override
					protected void dataDelete(ArrayList<MarketSecondKillProductData> dataList) {
						if (currActityData != null) {
							setMarketProductList(currActityData.getId());
						}
					}

					@Override
					protected void dataAdd(ArrayList<MarketSecondKillProductData> dataList) {
						if (currActityData != null) {
							setMarketProductList(currActityData.getId());
						}
					}
				});

		// 活动表监听
		CateAppManager.getInstance().getCateTableManager().getMarketSecondKillActivityTable().getTableObservable()
				.addObserver(new BrilezoDataObserver<MarketSecondKillActivityData>() {
					@Override
					protected void dataUpdate(ArrayList<MarketSecondKillActivityData> dataList) {
						setMarketActivityList();
					}

					@Override
					protected void dataDelete(ArrayList<MarketSecondKillActivityData> dataList) {
						setMarketActivityList();
					}

					@Override
					protected void dataAdd(ArrayList<MarketSecondKillActivityData> dataList) {
						setMarketActivityList();
					}
				});
	}

	// ----------------------------------------------------------------------

	/**
	 * 秒杀活动表数据回显
	 */
	private void setMarketActivityList() {
		// The details list is cleared first so it never shows the previous activity's entries
		// while the activity list is rebuilt.
		listViewProductDetails.getItems().clear();
		listViewActivity.getItems().clear();
		obEventDatas = FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager()
				.getMarketSecondKillActivityTable().getAllDataListNotDelete());
		listViewActivity.setItems(obEventDatas);
		// Selecting row 0 fires the selection listener, which reloads the entries for the first
		// activity; on an empty list nothing is selected and the details stay empty.
		listViewActivity.getSelectionModel().select(0);
	}

	/**
	 * 秒杀明细表数据回显
	 */
	private void setMarketProductList(long productId) {
		listViewProductDetails.getItems().clear();
		killProductDatas.clear();
		for (MarketSecondKillProductData killProductData : CateAppManager.getInstance().getCateTableManager()
				.getMarketSecondKillProductTable().getKillProductDatasByActivityId(productId)) {
			// Keeps only entries whose product is still found; for example, three entries with one
			// unknown product id show as two rows.
			if (CateAppManager.getInstance().getCateTableManager().getProductTable()
					.findDataById(killProductData.getProductId()) != null) {
				killProductDatas.add(killProductData);
			}
		}
		obEventDetails = FXCollections
				.observableArrayList(killProductDatas);
		listViewProductDetails.setItems(obEventDetails);
	}

}
