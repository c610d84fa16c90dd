/*
 * Shows one coupon with its title and a selection toggle; the use count appears only while the
 * coupon is selected, and the item is kept for the owner to read back.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.table.CouponData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class CouponCellController  implements BrilezoFlowCellController<CouponData>{

	public final static String PANE_NAME = "flowcell/coupon_flow_cell";
	
	@FXML
	private ToggleButton tbIsSelected;
	@FXML
	private Label lbTitle;	
	@FXML
	private Label lbUseCount;	
	private CouponData item;
	
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, CouponData item, Object... args) {
		this.item = item;
		lbTitle.setText(item.getTitle());
		tbIsSelected.setSelected(item.isSelected());
		lbUseCount.setText(String.valueOf(item.getUseCount()));
		
		// Managed follows visible so the hidden count leaves no gap in the layout.
		lbUseCount.setManaged(item.isSelected());
		lbUseCount.setVisible(item.isSelected());
		
	}

	public CouponData getItem() {
		return this.item;
	}
}
