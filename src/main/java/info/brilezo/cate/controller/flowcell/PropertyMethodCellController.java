/*
 * Renders one choosable option in a property, method or package picker and turns clicks on it into
 * edits of the order line being configured. initView takes the shared PropertyMethodCellGroup and
 * the target OrderDetailData from params, then fills the labels and highlight according to the
 * item's runtime type. A click on the cell asks the group to toggle the choice, recomputes the
 * price matching the group's type, and refreshes the order screen. The plus and minus buttons,
 * shown only for re-selectable package items, change that item's quantity through the group.
 * initView must run before any click, because every handler reads the group and order line it
 * stores.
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

/**
 * PropertyMethodListCellController中的Cell
 */
public class PropertyMethodCellController implements BrilezoFlowCellController<CateTableData> {

	public static final String PANE_NAME = "flowcell/property_method_flow_cell";
	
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
	@FXML
	private GridPane hbActions;

	/**
	 * Built once in initialize: the light blue fill marks an unselected option and the khaki fill
	 * marks a selected one.
	 */
	private Background backgroundFalse;
	private Background backgroundTrue;

	/**
	 * orderDetailData is the order line being edited, data is the option this cell shows, and the
	 * group is shared by sibling cells so selection limits apply across them.
	 */
	private OrderDetailData orderDetailData = null;
	private Object data;
	private PropertyMethodCellGroup propertyCellGroup = null;

	@Override
	public void initView(int index, CateTableData item, Object... params) {
		// params[0] must be the group and params[1] the order line; any other order or fewer than
		// two entries makes these casts or the array access throw.
		this.propertyCellGroup = (PropertyMethodCellGroup) params[0];
		this.orderDetailData = (OrderDetailData) params[1];
		if (item instanceof OrderDetailPropertyData) {
			initData((OrderDetailPropertyData) item);
		} else if (item instanceof OrderDetailMethodData) {
			initData((OrderDetailMethodData) item);
		} else {
			// Any item that is neither a property nor a method choice is treated as a package
			// sub-line.
			initData((OrderDetailData) item);
		}
	}

	public void initialize(URL location, ResourceBundle resources) {
		backgroundFalse = new Background(new BackgroundFill(Color.web("#ecf4fd"), CornerRadii.EMPTY, Insets.EMPTY));
		backgroundTrue = new Background(new BackgroundFill(Color.KHAKI, CornerRadii.EMPTY, Insets.EMPTY));
		propertyMethodFlowCell.setBackground(backgroundFalse);
		
		propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				// select reports whether this option ends up chosen, so the colour always reflects
				// the group's decision, which may refuse the click.
				setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellController.this));
				// Only the price matching the group's type is recomputed; package groups fall
				// through to the else branch.
				if (propertyCellGroup.is4Method()) {
					orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
				} else if (propertyCellGroup.is4Property()) {
					orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
				} else {
					orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
				}

				freshOrderPane();
			}
		});
		
		btnMinus.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				int showCount = propertyCellGroup.minus(orderDetailData, PropertyMethodCellController.this);
				// showCount is in package units, not raw count.
				lbCount.setText(String.valueOf(showCount));

				// Buttons are disabled one step ahead: with max 3 and showCount 3, 3 + 1 > 3
				// disables plus; with min 1 and showCount 1, minus is disabled.
				btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
				btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());

				freshOrderPane();
			}
		});

		btnPlus.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				int showCount = propertyCellGroup.plus(orderDetailData, PropertyMethodCellController.this);
				lbCount.setText(String.valueOf(showCount));

				btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
				btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());

				freshOrderPane();
			}
		});
	}

	public void setBackground(boolean isSelected) {
		if (isSelected) {
			propertyMethodFlowCell.setBackground(backgroundTrue);
		} else {
			propertyMethodFlowCell.setBackground(backgroundFalse);
		}
	}

	/**
	 * Unchecked cast chosen by the caller's target type; asking for the wrong subtype throws
	 * ClassCastException at the call site.
	 */
	public <T extends CateTableData> T getData() {
		return (T) data;
	}

	private PropertyMethodCellController initData(OrderDetailPropertyData item) {
		data = item;
		hbActions.setVisible(false);
		hbActions.setManaged(false);
		textChooseName.setText(item.getChooseName());
		textPlusPrice.setText(String.format("  +￥%.2f", item.getPlusPrice().floatValue()));
		// The initial highlight depends on whether the order line's property list already contains
		// this choice, matched by equals.
		setBackground(orderDetailData.getPropertyDataList().contains(item));
		return this;
	}

	private PropertyMethodCellController initData(OrderDetailMethodData item) {
		hbActions.setVisible(false);
		hbActions.setManaged(false);
		data = item;
		textChooseName.setText(item.getChooseName());
		textPlusPrice.setText(String.format("  +￥%.2f", item.getPlusPrice().floatValue()));
		setBackground(orderDetailData.getMethodDataList().contains(item));
		return this;
	}

	/**
	 * Quantities are stored as raw units and shown per package step by integer division: count 6
	 * with packageDetailCount 2 shows 3, and plus is disabled when 3 + 1 exceeds max.
	 */
	private PropertyMethodCellController initData(OrderDetailData item) {
		if (item.isPackageReSelect()) {
			hbActions.setVisible(true);
			hbActions.setManaged(true);
			btnPlus.setDisable(item.getCount() / item.getPackageDetailCount() + 1 > item.getMax());
			btnMinus.setDisable(item.getCount() / item.getPackageDetailCount() - 1 < item.getMin());
			lbCount.setText(String.valueOf(item.getCount() / item.getPackageDetailCount()));
		} else {
			hbActions.setVisible(false);
			hbActions.setManaged(false);
		}

		data = item;
		textChooseName.setText(String.format("%s x %s", item.getProductName(), item.getPackageDetailCount()));
		// BigDecimal.compareTo returns -1, 0 or 1, so the surcharge is shown only when the package
		// price is above zero.
		textPlusPrice.setText(item.getPackagePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
				? String.format("   +￥%.2f", item.getPackagePrice().floatValue()) : "");
		setBackground(orderDetailData.getOrderDetailDatas().contains(item));
		return this;
	}

	/**
	 * Order type codes 1 to 4 pick which order screen to refresh; any other value refreshes
	 * nothing.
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
