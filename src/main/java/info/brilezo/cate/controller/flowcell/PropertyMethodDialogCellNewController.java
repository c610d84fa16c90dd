/*
 * Draws one property or method option in the property/method dialog and handles clicks on it.
 * initView gets the option plus, through varargs, its group and the order line being edited, then
 * fills in the name and extra price and highlights the cell when the option is already in the
 * order line's property or method list. A click asks the group to apply its selection rules, which
 * edit the order line's lists, then updates the highlight and recomputes the method or property
 * price. Finally it asks the dialog to rebuild its combined name text.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Cell for one property or method choice in the property/method dialog
 * (PropertyMethodPaneNewController). A highlighted background means the choice is on the order
 * line.
 */
public class PropertyMethodDialogCellNewController implements BrilezoFlowCellController<CateTableData> {

	public static final String PANE_NAME = "flowcell/property_method_dialog_flow_new_cell";

	@FXML
	private VBox propertyMethodFlowCell;
	@FXML
	private Label textChooseName;
	@FXML
	private Label textPlusPrice;

	/**
	 * The two backgrounds are shared static instances reused by every cell; khaki marks a chosen
	 * option and the light blue fill an unchosen one.
	 */
	private static final Background BACKGROUND_FALSE = new Background(
			new BackgroundFill(Color.web("#ecf4fd"), CornerRadii.EMPTY, Insets.EMPTY));
	private static final Background BACKGROUND_TRUE = new Background(
			new BackgroundFill(Color.KHAKI, CornerRadii.EMPTY, Insets.EMPTY));

	private OrderDetailData orderDetailData = null;
	/**
	 * Kept as Object so the group can cast it to the property or method type it expects.
	 */
	private Object data;
	private PropertyMethodDialogCellNewGroup propertyCellGroup = null;

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, CateTableData t, Object... obs) {
		// obs[0] is the group, obs[1] the order line being edited.
		propertyCellGroup = (PropertyMethodDialogCellNewGroup) obs[0];
		orderDetailData = (OrderDetailData) obs[1];
		data = t;
		BigDecimal plusPrice;
		// Anything that is not a property record is cast to a method record, so passing another
		// CateTableData type would throw ClassCastException.
		if (t instanceof OrderDetailPropertyData) {
			textChooseName.setText(((OrderDetailPropertyData) t).getChooseName());
			plusPrice = ((OrderDetailPropertyData) t).getPlusPrice();
			setBackground(orderDetailData.getPropertyDataList().contains(t));
		} else {
			textChooseName.setText(((OrderDetailMethodData) t).getChooseName());
			plusPrice = ((OrderDetailMethodData) t).getPlusPrice();
			setBackground(orderDetailData.getMethodDataList().contains(t));
		}
		// compareTo ignores scale, so 0 and 0.00 both show as free; any other amount is shown
		// after the yuan sign using bigDecimal2String_2.
		textPlusPrice.setText(plusPrice.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "免费"
				: String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(plusPrice)));

		// Assigning the handler replaces the previous one, so a reused cell always acts on the
		// option and order line from its latest initView.
		propertyMethodFlowCell.setOnMouseClicked(event -> {
			// The highlight follows select's return value; for example a click that the group
			// rejects because the group limit is reached returns false and leaves the cell
			// unhighlighted.
			setBackground(propertyCellGroup.select(orderDetailData, this));
			if (propertyCellGroup.is4Method()) {
				// Only the price of the kind that changed is recomputed and written back to the
				// order line.
				orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
			} else {
				orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
			}
			// Runs after the lists and price are updated, so the dialog's name text reflects this
			// click.
			BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMethodName();
		});
	}

	public void setBackground(boolean selected) {
		propertyMethodFlowCell.setBackground(selected ? BACKGROUND_TRUE : BACKGROUND_FALSE);
	}

	public Object getData() {
		return this.data;
	}
}
