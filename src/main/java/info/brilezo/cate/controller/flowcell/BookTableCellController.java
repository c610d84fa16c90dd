/*
 * Renders one table in the booking flow. It marks whether the table is chosen and shows how many
 * bookings the table has on the day of the booking currently open in MainBookController. It then
 * adds or strips the bookable style classes depending on whether that booking's time collides with
 * an existing one for the table. Both booking lookups go through the CateAppManager table manager
 * and are skipped when no booking record is open.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.main.MainBookController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class BookTableCellController implements BrilezoFlowCellController<SubbranchTableData>{

	public final static String PANE_NAME = "flowcell/book_table_flow_cell";
	
	@FXML
	private Label lbTableName;	
	@FXML
	private Label lbBookCount;
	@FXML
	private ImageView ivSelected;
	@FXML
	private AnchorPane RootPane;
	
	/**
	 * Kept so the list owner can read back which table this cell shows.
	 */
	private SubbranchTableData item;
	
	public void initialize(URL location, ResourceBundle resources) {
		
	}

	@Override
	public void initView(int index, SubbranchTableData item, Object... args) {
		this.item = item;
		// Managed and visible are set together so a hidden tick takes no layout space.
		ivSelected.setManaged(item.isBookTableSelected());
		ivSelected.setVisible(item.isBookTableSelected());
		lbTableName.setText(item.getTableName());
		
		// Null when no booking is open; both the count and the conflict check are then skipped.
		BookRecordData bookRecordData = BrilezoController.getController(MainBookController.class).getBookRecordData();
		int bookCount = 0;
		//统计该桌台在预约当天的预约数
		if(bookRecordData != null) {
			// The booking time is reduced to a yyyy-MM-dd string, so the count covers the whole
			// calendar day for this table id, not a single time slot.
			bookCount = CateAppManager.getInstance().getCateTableManager().getBookRecordTable().
					getBookRecordCountByTableIdAndBookTime(BrilezoUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(),"yyyy-MM-dd") , item.getId());
		}
		if (bookCount == 0) {
			lbBookCount.setManaged(false);
			lbBookCount.setVisible(false);
		} else {
			lbBookCount.setManaged(true);
			lbBookCount.setVisible(true);
			lbBookCount.setText(String.format("%d条预约", bookCount));
		}
		// Meal length handed to the conflict check: the first settings row's meal time, or 60 when
		// there is no settings row.
		int periodTime = 0 ;
		if(CateAppManager.getInstance().getCateTableManager().getBookSettingTable().getFirstData()!=null) {
			 periodTime = CateAppManager.getInstance().getCateTableManager().getBookSettingTable().getFirstData().getMealTime();
		}else {
			periodTime = 60;
		}
		//判断是否与已有预约时间冲突，冲突则去掉可预约样式
		if(bookRecordData != null && CateAppManager.getInstance().getCateTableManager().getBookRecordTable().isExistConflictBookTime(
				bookRecordData.getBookTime(), periodTime, item.getId())) {
			// removeAll is used so every copy added by earlier renders of a reused cell is
			// cleared.
			RootPane.getStyleClass().removeAll("root-book");
			lbTableName.getStyleClass().removeAll("label-table-book");
			lbBookCount.getStyleClass().removeAll("label-table-book");
		}else {
			RootPane.getStyleClass().add("root-book");
			lbTableName.getStyleClass().add("label-table-book");
			lbBookCount.getStyleClass().add("label-table-book");
		}
		
	}

	public SubbranchTableData getItem() {
		return this.item;
	}
}
