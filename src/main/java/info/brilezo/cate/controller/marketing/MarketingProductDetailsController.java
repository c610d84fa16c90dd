/*
 * Shows the purchase records of one product chosen on the main marketing pane, with labels for the
 * product name, the activity status and the activity name. Four toggle buttons in one group pick
 * the filter: all records, a verify value of "0" or "1", or refunded records through a separate
 * query. The group's user data holds the current verify filter, so the toggle listener must set it
 * before the list is loaded. onCreate builds the group and registers the product-click listener,
 * onControl adds the toggle and record-table listeners, and onStart selects tbAll. An order-number
 * search replaces the list with the matching records.
 */
package info.brilezo.cate.controller.marketing;

import info.brilezo.cate.controller.dialog.MarketingScanFoundOrderController;
import info.brilezo.cate.controller.main.MainMarketingController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class MarketingProductDetailsController extends BrilezoController {

	public static String PANE_NAME = "marketing/marketing_product_details";

	@FXML
	private ToggleButton tbAll;
	@FXML
	private ToggleButton tbUnDestroy;
	@FXML
	private ToggleButton tbDestroyed;
	@FXML
	private ToggleButton tbRefunded;
	/**
	 * Built in code, not from FXML; its user data is used as the current verify filter read by
	 * setMarketProductDetails.
	 */
	private ToggleGroup group;

	@FXML
	private ListView<MarketSecondKillRecordData> listViewProductDetails;
	private ObservableList<MarketSecondKillRecordData> obProductDatas;

	/**
	 * Product last clicked on the main marketing pane; null until the first click, which the table
	 * observer and onSearch both guard against.
	 */
	private MarketSecondKillProductData item;

	@FXML
	private Label labelProduct;
	@FXML
	private Label labelActivityStatus;
	@FXML
	private Label labelActivityName;
	/**
	 * The label's FXML text is kept as a format pattern; it must be saved before the first
	 * setText, because each click formats the product name into this copy.
	 */
	private String labelProductText;
	@FXML
	private TextField textFieldOrderNum;

	@Override
	protected void onCreate() {

		group = new ToggleGroup();

		tbAll.setToggleGroup(group);
		tbUnDestroy.setToggleGroup(group);
		tbDestroyed.setToggleGroup(group);
		tbRefunded.setToggleGroup(group);

		// "%" marks no verify filter; tbRefunded gets no user data because the refunded case runs
		// its own query and never reads the group value.
		tbAll.setUserData("%");
		tbUnDestroy.setUserData("" + 0);
		tbDestroyed.setUserData("" + 1);

		labelProductText = labelProduct.getText();

		// Each product click on the main marketing pane stores the product, fills the three labels
		// from the product and activity tables, then reloads the record list.
		BrilezoController.getController(MainMarketingController.class)
				.setOnItemCheckListener(new MainMarketingController.ItemCheckListener() {
					@Override
					public void onClick(MarketSecondKillProductData marketSecondKillProductData) {
						item = marketSecondKillProductData;
						labelProduct.setText(String.format(labelProductText, CateAppManager.getInstance()
								.getCateTableManager().getProductTable().findDataById(item.getProductId()).getName()));

						// An activity status of 1 shows the in-progress text and style, and any
						// other value shows the stopped ones; each branch adds its own style class
						// and removes the other so the two never apply together.
						if (CateAppManager.getInstance().getCateTableManager().getMarketSecondKillActivityTable()
								.findDataById(item.getActivityId()).getStatus() == 1) {
							labelActivityStatus.setText("抢购中");
							labelActivityStatus.getStyleClass().add("label-buy-status-doing");
							labelActivityStatus.getStyleClass().removeAll("label-buy-status-stop");
						} else {
							labelActivityStatus.setText("停止抢购");
							labelActivityStatus.getStyleClass().add("label-buy-status-stop");
							labelActivityStatus.getStyleClass().removeAll("label-buy-status-doing");
						}

						labelActivityName
								.setText(CateAppManager.getInstance().getCateTableManager()
										.getMarketSecondKillActivityTable().findDataById(item.getActivityId())
										.getActivityName());
						setMarketProductDetails(marketSecondKillProductData);
					}
				});
	}

	/**
	 * Returns at once on null, which happens when the record table changes before any product is
	 * clicked.
	 */
	private void setMarketProductDetails(MarketSecondKillProductData item) {
		if (item == null) {
			return;
		}
		listViewProductDetails.getItems().clear();
		// Refunded takes priority over the group value; otherwise "%" loads every record for the
		// activity and product, and any other value goes to the verify query.
		if (tbRefunded.isSelected()) {
			obProductDatas = FXCollections.observableArrayList(
					CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable()
							.getMarketRecordDataByStatus(item.getActivityId(), item.getId()));
		} else {
			// Holds the value of the last non-refunded toggle; for example, pressing tbDestroyed
			// stores "1", so the verify query receives "1".
			if (group.getUserData().toString().equals("%")) {
				obProductDatas = FXCollections
						.observableArrayList(
								CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable()
										.getDataByAidAndPid(item.getActivityId(), item.getId()));
			} else {
				obProductDatas = FXCollections.observableArrayList(
						CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable()
								.getMarketSecondKillRecordDataByVerify(item.getActivityId(), item.getId(),
										group.getUserData().toString()));
			}
		}
		listViewProductDetails.setItems(obProductDatas);
	}

	@Override
	protected void onControl() {
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// Leaving the group value unchanged for tbRefunded keeps the previous verify
					// filter, ready for when another toggle is chosen.
					if (newValue != tbRefunded) {
						group.setUserData(newValue.getUserData());
					}
					if (item != null) {
						setMarketProductDetails(item);
					}

				} else {
					// Clicking the selected toggle deselects it and leaves the group empty;
					// selecting it again keeps one filter chosen, and this fires the listener
					// again with that toggle.
					oldValue.setSelected(true);
				}
			}
		});

		listViewProductDetails.setCellFactory(BrilezoListCell.forListView(MarketSecondKillRecordData.class,
				"listcell/marketing_product_details_list_cell"));

		// One observer reloads the current product's records on any record-table change, and the
		// observable is then registered with the base controller through addObservable.
		BrilezoDataObservable<MarketSecondKillRecordData> tableObservable = CateAppManager.getInstance()
				.getCateTableManager().getMarketSecondKillRecordTable().getTableObservable();

		tableObservable.addObserver(new BrilezoDataObserver<MarketSecondKillRecordData>() {
			@Override
			protected void dataUpdate(ArrayList<MarketSecondKillRecordData> dataList) {
				setMarketProductDetails(item);
			}

			@Override
			protected void dataDelete(ArrayList<MarketSecondKillRecordData> dataList) {
				setMarketProductDetails(item);
			}

			@Override
			protected void dataAdd(ArrayList<MarketSecondKillRecordData> dataList) {
				setMarketProductDetails(item);
			}
		});

		addObservable(tableObservable);
	}

	@Override
	protected void onStart() {
		// Selecting tbAll fires the toggle listener, which sets the group value to "%" before any
		// product click needs it.
		tbAll.setSelected(true);
	}

	@FXML
	public void onBack() {
		CateAppManager.getInstance().go2MainPane();
	}

	@FXML
	public void onFound() {
		CateDialogHelper.getInstance().loadDialogDataUrl(MarketingScanFoundOrderController.PANE_NAME).show();
	}

	@FXML
	public void onSearch() {
		// An empty order number only shows a toast, and the list keeps its current rows.
		if (textFieldOrderNum.getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("请输入订单号", 1);
		} else {
			// The order query runs once to test for an empty result and again to fill the list;
			// with no product chosen, the search is treated as empty.
			if (item == null || FXCollections.observableArrayList(
					CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable()
							.getMarketRecordDatasByOrderId(item.getActivityId(), item.getId(), textFieldOrderNum.getText()))
					.size() < 1) {
				CateDialogHelper.getInstance().showToastDialog("查询结果为空，请重新输入订单号查询！",
						1);
			} else {
				obProductDatas = FXCollections
						.observableArrayList(
								CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable()
										.getMarketRecordDatasByOrderId(item.getActivityId(), item.getId(),
												textFieldOrderNum.getText()));
				listViewProductDetails.setItems(obProductDatas);
			}
		}
		// The field is cleared after every search, whether or not anything was found.
		textFieldOrderNum.setText("");
	}
}
