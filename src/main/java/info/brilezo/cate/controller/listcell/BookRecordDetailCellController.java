/*
 * Fills one row of a booking list from a BookRecordData: row number, booking and creation times,
 * table type, assigned table, party size, phone, contact name, status and an icon for where the
 * booking came from. initialize loads the two source icons once, and initView uses them later, so
 * initialize must run before any row is drawn. Each initView call sets every label from the item
 * and shows or hides the table label, so the same row controls can be filled with another record.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class BookRecordDetailCellController implements BrilezoListCellController<BookRecordData> {
	
	public static final String PANE_NAME = "listcell/book_record_detail_list_cell";

	@FXML private Label lbIndex;
	@FXML private Label lbBookTime;
	@FXML private Label lbTableType;
	@FXML private Label lbPeopleCount;
	@FXML private Label lbPhone;
	@FXML private Label lbBookName;
	@FXML private Label lbBookStatus;
	@FXML private Label lbCreateTime;
	@FXML private Label lbTableName;
	@FXML private ImageView imgFrom;
	/**
	 * Loaded once in initialize rather than on each initView call, so each row reuses the same two
	 * images.
	 */
	private Image imageOnLine;
	private Image imageOffLine;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.imageOnLine = BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png");
		this.imageOffLine = BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png");
	}

	@Override
	public void initView(int index, BookRecordData item, boolean empty) {
		// The list index is zero-based, so the first row shows 1.
		lbIndex.setText(String.valueOf(index+1));

		// The pattern contains a line break, so the date sits above the time in the label, e.g. 2
		// lines "yyyy-MM-dd" then "HH:mm".
		lbBookTime.setText(BrilezoUtilsDateTime.date2String(item.getBookTime().getTime(), "yyyy-MM-dd\nHH:mm"));
		
		lbTableType.setText(item.getTableTypeName());
		
		// A table id of 0 means no table has been assigned; making the label unmanaged as well as
		// invisible also frees its space in the layout.
		if(item.getTableId()==0){
			lbTableName.setManaged(false);
			lbTableName.setVisible(false);
		}else{
			lbTableName.setManaged(true);
			lbTableName.setVisible(true);
			lbTableName.setText(String.format("分配到:%s", item.getTableName()));
		}
		
		lbPeopleCount.setText(String.valueOf(item.getPeopleNum()));
		lbPhone.setText(item.getCellphone());
		// Booking type 1 gets the online icon and 2 the offline icon; any other value leaves
		// whatever image the view already held.
		if(item.getBookType()==1){
			imgFrom.setImage(imageOnLine);
		}else if(item.getBookType()==2){
			imgFrom.setImage(imageOffLine);
		}
		lbBookName.setText(item.getContacts());
		
		// The status code is used directly as an index into BOOK_STATUS, so it must lie within
		// that array's bounds.
		lbBookStatus.setText(ApplicationConfig.BOOK_STATUS[item.getBookStatus()]);
		if(item.getBookStatus()==1){
			lbBookStatus.getStyleClass().add("label-wait-list");
		}else{
			// removeAll drops every copy of the class, since the add branch can append it again
			// each time a reused row is refilled.
			lbBookStatus.getStyleClass().removeAll("label-wait-list");
		}
		lbCreateTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd\nHH:mm"));
	}

}
