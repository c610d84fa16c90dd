/*
 * Drives one cell in a flow of choices for an order line: a property, a cooking method or a
 * sub-item of a package. initView receives the shared group and the main order detail, fills the
 * labels for the item's type and marks the cell selected when the main detail already holds the
 * item. Clicks and the plus/minus buttons hand off to the group, which changes the main detail's
 * lists or counts. The cell then recomputes the matching price on the main detail, repaints itself
 * and refreshes the order pane. initialize installs the handlers, and those handlers rely on
 * initView having stored the group and main detail first.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.TakeoutOrderController;
import info.brilezo.cate.controller.order.TakeselfOrderController;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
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

public class PropertyMethodCellNewController implements BrilezoFlowCellController<CateTableData> {

	public static final String PANE_NAME = "flowcell/property_method_flow_new_cell";

	@FXML
	private VBox propertyMethodFlowCell;

	@FXML
	private Label textChooseName;

	@FXML
	private Label textPlusPrice;
	// 数量label
	@FXML
	private Label lbCount;
	// 减按钮
	@FXML
	private Button btnMinus;
	// 加按钮
	@FXML
	private Button btnPlus;
	// hbAction显示隐藏
	@FXML
	private GridPane hbActions;

	/**
	 * Unselected (light blue) and selected (khaki) fills, built once in initialize; the plus
	 * handler compares by identity against backgroundFalse, so these exact instances must be
	 * reused.
	 */
	private Background backgroundFalse;

	private Background backgroundTrue;
	// 选中商品对象
	private OrderDetailData orderDetailData = null;
	/**
	 * Holds an OrderDetailPropertyData, OrderDetailMethodData or OrderDetailData, set by initData
	 * and cast back by getData and the handlers.
	 */
	private Object data;
	// 方法组
	private PropertyMethodCellNewGroup propertyCellGroup = null;

	/**
	 * obs[0] must be the group and obs[1] the main order detail, stored before initData because
	 * every overload checks membership in that detail's lists; any other CateTableData type is
	 * cast to OrderDetailData.
	 */
	public void initView(int index, CateTableData t, Object... obs) {
		propertyCellGroup = (PropertyMethodCellNewGroup) obs[0];
		orderDetailData = (OrderDetailData) obs[1];
		if (t instanceof OrderDetailPropertyData) {
			initData((OrderDetailPropertyData) t);
		} else if (t instanceof OrderDetailMethodData) {
			initData((OrderDetailMethodData) t);
		} else {
			initData((OrderDetailData) t);
		}
	}

	public void initialize(URL location, ResourceBundle resources) {
		backgroundFalse = new Background(new BackgroundFill[] { new BackgroundFill(Color.web("#ecf4fd"), CornerRadii.EMPTY, Insets.EMPTY) });
		backgroundTrue = new Background(new BackgroundFill[] { new BackgroundFill(Color.KHAKI, CornerRadii.EMPTY, Insets.EMPTY) });

		propertyMethodFlowCell.setBackground(backgroundFalse);

		propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {
			public void handle(Event btn) {
				// select changes the main detail's list and returns whether this cell is now
				// selected, which picks the fill.
				setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellNewController.this));
				if (propertyCellGroup.is4Method()) {
					orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
				} else if (propertyCellGroup.is4Property()) {
					orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
				} else {
					// Clicking a package sub-item at zero count first fires plus, e.g.
					// packageDetailCount 2 takes count 0 to 2 (one portion), before the package
					// price is recomputed.
					if (((OrderDetailData) data).getCount() == 0) {
						btnPlus.fire();
					}
					orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
				}
				freshOrderPane();
			}
		});

		btnMinus.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				int showCount = propertyCellGroup.minus(orderDetailData, PropertyMethodCellNewController.this);
				lbCount.setText(String.valueOf(showCount));
				// Each button is disabled when one more step would leave the min..max range in
				// portions, e.g. max 3 at count 3 disables plus, and min 0 at count 0 disables
				// minus.
				btnPlus.setDisable((showCount + 1) > ((OrderDetailData) data).getMax());
				btnMinus.setDisable((showCount - 1) < ((OrderDetailData) data).getMin());

				// Reaching zero portions calls select again, which toggles the item's membership
				// in the main detail's list and so sets the fill to match.
				if (showCount == 0) {
					setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellNewController.this));
					if (propertyCellGroup.is4Package()) {
						orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
					}
				}

				freshOrderPane();
			}
		});

		// Registered as an action handler, not a mouse handler like minus, so that btnPlus.fire()
		// from the other handlers runs this code.
		btnPlus.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				int showCount = propertyCellGroup.plus(orderDetailData, PropertyMethodCellNewController.this);
				if (propertyCellGroup.is4Package()) {
					// For packages, the first plus on a cell still drawn unselected also selects
					// it, detected by the background being the unselected instance.
					if (propertyMethodFlowCell.getBackground() == backgroundFalse) {
						setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellNewController.this));
						if (propertyCellGroup.is4Package()) {
							if (((OrderDetailData) data).getCount() == 0) {
								btnPlus.fire();
							}
							orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
						}
					}
				}

				lbCount.setText(String.valueOf(showCount));
				btnPlus.setDisable((showCount + 1) > ((OrderDetailData) data).getMax());
				btnMinus.setDisable((showCount - 1) < ((OrderDetailData) data).getMin());

				freshOrderPane();
			}
		});
	}

	public void setBackground(boolean selected) {
		if (selected) {
			propertyMethodFlowCell.setBackground(backgroundTrue);
		} else {
			propertyMethodFlowCell.setBackground(backgroundFalse);
		}
	}

	/**
	 * Unchecked cast: the caller's target type must match what initData stored, or the assignment
	 * throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CateTableData> T getData() {
		return (T) data;
	}

	private PropertyMethodCellNewController initData(OrderDetailPropertyData orderDetailPropertyData) {
		this.data = orderDetailPropertyData;

		// Properties carry no quantity, so the counter row is hidden and unmanaged so it takes no
		// layout space.
		hbActions.setVisible(false);
		hbActions.setManaged(false);

		textChooseName.setText(orderDetailPropertyData.getChooseName());
		// Price is shown to two decimals via floatValue, e.g. 3.5 gives "  +￥3.50".
		textPlusPrice.setText(String.format("  +￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));

		// Selection is restored from the main detail's property list, so it relies on that list's
		// contains and the item's equals.
		setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
		return this;
	}

	private PropertyMethodCellNewController initData(OrderDetailMethodData orderDetailMethodData) {
		hbActions.setVisible(false);
		hbActions.setManaged(false);

		this.data = orderDetailMethodData;

		textChooseName.setText(orderDetailMethodData.getChooseName());
		textPlusPrice.setText(String.format("  +￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));

		// Same as the property overload, but membership is checked in the method list.
		setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
		return this;
	}

	private PropertyMethodCellNewController initData(OrderDetailData selecteOrderDetailData) {
		if (selecteOrderDetailData.isPackageReSelect()) {
			hbActions.setVisible(true);
			hbActions.setManaged(true);
			// Counts are stored in units and shown in portions of packageDetailCount, which must
			// be non-zero: count 4 with packageDetailCount 2 shows 2, and plus is disabled when 3
			// exceeds max.
			btnPlus.setDisable((selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() + 1) > selecteOrderDetailData.getMax());
			btnMinus.setDisable((selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() - 1) < selecteOrderDetailData.getMin());
			lbCount.setText(String.valueOf(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount()));
		} else {
			hbActions.setVisible(false);
			hbActions.setManaged(false);
		}

		this.data = selecteOrderDetailData;

		textChooseName.setText(String.format("%s x %s", selecteOrderDetailData.getProductName(), selecteOrderDetailData.getPackageDetailCount()));
		// The extra package price is shown only when positive; zero or less leaves the label
		// empty.
		textPlusPrice.setText(selecteOrderDetailData.getPackagePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("   +￥%.2f", selecteOrderDetailData.getPackagePrice().floatValue()) : "");

		setBackground(orderDetailData.getOrderDetailDatas().contains(selecteOrderDetailData));
		return this;
	}

	/**
	 * Order types 1 to 4 pick which order screen refreshes; any other value refreshes nothing.
	 */
	private void freshOrderPane() {
		switch (CateSerializableManager.getInstance().getCurOrderType()) {
			case 1:
				BrilezoController.getController(OrderEatFirstController.class).refresh();
				break;
			case 2:
				BrilezoController.getController(OrderPayEatController.class).refresh();
				break;
			case 3:
				BrilezoController.getController(TakeoutOrderController.class).refresh();
				break;
			case 4:
				BrilezoController.getController(TakeselfOrderController.class).refresh();
				break;
		}
	}

}
