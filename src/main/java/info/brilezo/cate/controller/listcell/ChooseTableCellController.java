/*
 * Shows one floor per row in a table-choosing list. initView writes the SubbranchFloorData floor
 * name into the single label; initialize does nothing.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ChooseTableCellController implements BrilezoListCellController<SubbranchFloorData>{

	public static final String PANE_NAME = "listcell/choose_table_list_cell";
    
    @FXML
    private Label labelFloor;

    /**
     * 初始化
     * @param location
     * @param resources
     */
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	/**
	 * 初始化主界面
	 * @param index
	 * @param item
	 * @param empty
	 */
	@Override
	public void initView(int index, SubbranchFloorData item, boolean empty) {
		labelFloor.setText(item.getFloorName());
	}
}
