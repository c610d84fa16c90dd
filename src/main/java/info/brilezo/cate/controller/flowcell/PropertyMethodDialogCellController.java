/*
 * Backs one clickable cell in a dialog where the user picks properties, cooking methods or package
 * items for an order detail. `initView` must run before any click, because the handlers read the
 * group and the order detail that it stores from `obs`. A click on the cell asks the
 * `PropertyMethodDialogCellGroup` to toggle the item and recolours the cell from the answer. It
 * then recomputes the matching price and renames the package or property/method text. The
 * minus/plus controls change a package item's count through the same group. Every handler ends by
 * refreshing the order pane chosen by the current order type.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.PropertyMethodPaneController;
import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.controller.order.TakeoutOrderController;
import info.brilezo.cate.controller.order.TakeselfOrderController;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class PropertyMethodDialogCellController implements BrilezoFlowCellController<CateTableData> {
	public static final String PANE_NAME = "flowcell/property_method_dialog_flow_cell";

	@FXML
	private VBox propertyMethodFlowCell;
	@FXML
	private Label textChooseName;
	@FXML
	private Label textPlusPrice;
	@FXML
	private Label lbCount;

	@FXML
	private Button btnMinus;
	@FXML
	private Button btnPlus;
	/**
	 * Holds the minus button, the count label and the plus button; `initData` adds it to the cell
	 * or removes it from the cell, depending on the item kind.
	 */
	@FXML
	private GridPane hbActions;

	/**
	 * The plus handler treats the cell as unselected by comparing the current background against
	 * this exact instance, so `setBackground` must keep reusing these two objects.
	 */
	private Background backgroundFalse;
	private Background backgroundTrue;

	/**
	 * The order detail being edited: its property, method and package lists are what a selection
	 * adds to or removes from.
	 */
	private OrderDetailData orderDetailData = null;
	/**
	 * The item this cell displays: a property, a method or a nested `OrderDetailData`, cast back
	 * by `getData`.
	 */
	private Object data;

	private PropertyMethodDialogCellGroup propertyCellGroup = null;

	/**
	 * The handlers dereference `propertyCellGroup` and `orderDetailData`, so clicks only work once
	 * `initView` has filled them.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		this.backgroundFalse = new Background(
				new BackgroundFill(Color.web("rgb(96,125,155)"), CornerRadii.EMPTY, Insets.EMPTY));
		this.backgroundTrue = new Background(
				new BackgroundFill(Color.web("rgb(133,177,56)"), CornerRadii.EMPTY, Insets.EMPTY));
		this.propertyMethodFlowCell.setBackground(backgroundFalse);

		// 按键事件
		this.propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// `select` toggles the item in the order detail and returns the resulting selected
				// state, which drives the colour.
				setBackground(PropertyMethodDialogCellController.this.propertyCellGroup
						.select(PropertyMethodDialogCellController.this.orderDetailData,
								PropertyMethodDialogCellController.this));
				// Method lists recompute the method price; every other list type, package
				// included, recomputes the property price here.
				if (propertyCellGroup.is4Method()) {
					orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
				} else {
					orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
				}
				if (PropertyMethodDialogCellController.this.orderDetailData
						.getIsPackage() == ProductData.TRUE) {// 分组价格重新计算
					// Selecting a package item whose count is still zero fires plus, which runs
					// its `onAction` handler and adds one step of `packageDetailCount`.
					if (((OrderDetailData) data).getCount() == 0) {
						btnPlus.fire();
					}
					// The package price is recomputed after that possible count change, so it
					// includes the newly added step.
					PropertyMethodDialogCellController.this.orderDetailData
							.setPackagePrice(PropertyMethodDialogCellController.this.orderDetailData.calculatePackagePrice());

					BrilezoController.getController(PackagePaneController.class).setPackageName();
				} else {
					BrilezoController.getController(PropertyMethodPaneController.class).setPropertyMethodName();
				}
				freshOrderPane();
			}

		});

		// Bound to mouse clicks rather than `onAction`, so `fire()` does not reach this handler.
		this.btnMinus.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// `minus` returns the count in package steps. For example, count 4 with
				// `packageDetailCount` 2 gives 2.
				int showCount = propertyCellGroup.minus(orderDetailData,
						PropertyMethodDialogCellController.this);
				lbCount.setText(String.valueOf(showCount));
				// With max 3 and `showCount` 3, the check 4 > 3 disables plus; with min 0 and
				// `showCount` 0, the check -1 < 0 disables minus.
				btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
				btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());
				// At zero the item is still in the package list, so `select` removes it and the
				// cell turns unselected.
				if (showCount == 0) {// 选中状态的取消
					PropertyMethodDialogCellController.this
							.setBackground(PropertyMethodDialogCellController.this.propertyCellGroup.select(
									PropertyMethodDialogCellController.this.orderDetailData,
									PropertyMethodDialogCellController.this));
					if (propertyCellGroup.is4Package()) {
						orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
					}
				}
				freshOrderPane();
			}
		});

		// Uses `onAction` so that `btnPlus.fire()` elsewhere runs this same code.
		this.btnPlus.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				int showCount = propertyCellGroup.plus(orderDetailData,
						PropertyMethodDialogCellController.this);

				if (propertyCellGroup.is4Package()) {
					// The first plus on an unselected package cell also selects it.
					if ((propertyMethodFlowCell.getBackground() == PropertyMethodDialogCellController.this.backgroundFalse)) {
						PropertyMethodDialogCellController.this
								.setBackground(PropertyMethodDialogCellController.this.propertyCellGroup.select(
										PropertyMethodDialogCellController.this.orderDetailData,
										PropertyMethodDialogCellController.this));
						if (propertyCellGroup.is4Package()) {// 分组价格重新计算
							// Count can still be zero here if `plus` refused the step, so one more
							// step is fired.
							if (((OrderDetailData) data).getCount() == 0) {
								btnPlus.fire();
							}
							orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
						}
					}
				}
				lbCount.setText(String.valueOf(showCount));
				btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
				btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());
				freshOrderPane();
			}
		});
	}

	@Override
	public void initView(int index, CateTableData data, Object... obs) {
		this.propertyCellGroup = (PropertyMethodDialogCellGroup) obs[0];
		this.orderDetailData = (OrderDetailData) obs[1];

		if (data instanceof OrderDetailPropertyData) {
			this.initData((OrderDetailPropertyData) data);
		} else if (data instanceof OrderDetailMethodData) {
			this.initData((OrderDetailMethodData) data);
		} else {
			this.initData((OrderDetailData) data);
		}
	}

	public void setBackground(boolean selected) {
		if (selected) {
			this.propertyMethodFlowCell.setBackground(backgroundTrue);
		} else {
			this.propertyMethodFlowCell.setBackground(backgroundFalse);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends CateTableData> T getData() {
		return (T) this.data;
	}

	private PropertyMethodDialogCellController initData(OrderDetailPropertyData orderDetailPropertyData) {
		// Property cells have no count controls. Removing the box from the children, as well as
		// hiding it, keeps it from taking space.
		this.data = orderDetailPropertyData;
		this.hbActions.setVisible(false);
		this.hbActions.setManaged(false);
		if (this.propertyMethodFlowCell.getChildren().contains(this.hbActions)) {
			this.propertyMethodFlowCell.getChildren().remove(this.hbActions);
		}
		this.textChooseName.setText(orderDetailPropertyData.getChooseName());
		// A zero surcharge shows the free text; any other value is formatted to two decimals
		// through `float`.
		this.textPlusPrice.setText(
				orderDetailPropertyData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "免费"
						: String.format("￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));

		// The cell starts selected only if this property is already in the order detail's property
		// list.
		this.setBackground(this.orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));

		return this;
	}

	private PropertyMethodDialogCellController initData(OrderDetailMethodData orderDetailMethodData) {
		this.hbActions.setVisible(false);
		this.hbActions.setManaged(false);
		if (this.propertyMethodFlowCell.getChildren().contains(this.hbActions)) {
			this.propertyMethodFlowCell.getChildren().remove(this.hbActions);
		}

		this.data = orderDetailMethodData;

		this.textChooseName.setText(orderDetailMethodData.getChooseName());
		this.textPlusPrice
				.setText(orderDetailMethodData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
						? "免费" : String.format("￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));

		this.setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
		return this;
	}

	private PropertyMethodDialogCellController initData(OrderDetailData selecteOrderDetailData) {
		// Only reselectable package items get count controls.
		if (selecteOrderDetailData.isPackageReSelect()) {
			this.hbActions.setVisible(true);
			this.hbActions.setManaged(true);
			if (!this.propertyMethodFlowCell.getChildren().contains(this.hbActions)) {
				this.propertyMethodFlowCell.getChildren().add(this.propertyMethodFlowCell.getChildren().size(),
						this.hbActions);
			}

			// Counts are shown in steps of `packageDetailCount`. For example, count 6 with step 2
			// shows 3, and plus is disabled when 3 + 1 exceeds max.
			this.btnPlus.setDisable(((selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount())
					+ 1) > selecteOrderDetailData.getMax());
			this.btnMinus.setDisable(((selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount())
					- 1) < selecteOrderDetailData.getMin());
			this.lbCount.setText(
					String.valueOf(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount()));
		} else {
			this.hbActions.setVisible(false);
			this.hbActions.setManaged(false);
			if (this.propertyMethodFlowCell.getChildren().contains(this.hbActions)) {
				this.propertyMethodFlowCell.getChildren().remove(this.hbActions);
			}
		}

		this.data = selecteOrderDetailData;

		// The name shows the product and its per-step quantity, for example "name x 2".
		this.textChooseName.setText(String.format("%s x %s", selecteOrderDetailData.getProductName(),
				selecteOrderDetailData.getPackageDetailCount()));
		// `BigDecimal.compareTo` returns 1 only for a greater value, so only a positive package
		// price is shown; zero or negative leaves the label empty.
		this.textPlusPrice.setText(selecteOrderDetailData.getPackagePrice()
				.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
						? String.format("   +￥%.2f", selecteOrderDetailData.getPackagePrice().floatValue()) : "");

		this.setBackground(orderDetailData.getOrderDetailDatas().contains(selecteOrderDetailData));
		return this;
	}

	/**
	 * Order types 1 to 4 each refresh their own order controller; any other value refreshes
	 * nothing.
	 */
	private void freshOrderPane() {
		switch (CateSerializableManager.getInstance().getCurOrderType()) {
		case 1:
			BrilezoController.getController(OrderEatFirstLargePaneController.class).refresh();
			break;
		case 2:
			BrilezoController.getController(OrderPayEatLargePaneController.class).refresh();
			break;
		case 3:
			BrilezoController.getController(TakeoutOrderController.class).refresh();
			break;
		case 4:
			BrilezoController.getController(TakeselfOrderController.class).refresh();
			break;
		default:
			break;
		}
	}
}
