/*
 * Fills one row of a booking search result list from a BookRecordData, showing fewer fields than
 * the detail row: no index, booking time or assigned table. initialize loads the two
 * booking-source icons, which initView then chooses between by booking type. The status label gets
 * an extra style class for status 1 and loses it otherwise. The creation time is printed on one
 * line.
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

/**
 * 预约结果
 *
 */
public class BookSearchRecordDetailCellController implements BrilezoListCellController<BookRecordData> {
	
	/**
	 * Path of the FXML layout for this row, relative to the cell loader's base.
	 */
	public static final String PANE_NAME = "listcell/book_search_record_detail_list_cell";

	@FXML private Label lbTableType;
	@FXML private Label lbPeopleCount;
	@FXML private Label lbPhone;
	@FXML private Label lbBookName;
	@FXML private Label lbBookStatus;
	@FXML private Label lbCreateTime;
	@FXML private ImageView imgFrom;
	private Image imageOnLine;
	private Image imageOffLine;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.imageOnLine = BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png");
		this.imageOffLine = BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png");
	}

	@Override
	public void initView(int index, BookRecordData item, boolean empty) {
		lbTableType.setText(item.getTableTypeName());
		lbPeopleCount.setText(String.valueOf(item.getPeopleNum()));
		lbPhone.setText(item.getCellphone());
		// Type 1 shows the online icon, type 2 the offline one; other values leave the current
		// image in place.
		if(item.getBookType()==1){
			imgFrom.setImage(imageOnLine);
		}else if(item.getBookType()==2){
			imgFrom.setImage(imageOffLine);
		}
		lbBookName.setText(item.getContacts());
		
		// The booking status doubles as the index into BOOK_STATUS, so an out-of-range code would
		// fail here.
		lbBookStatus.setText(ApplicationConfig.BOOK_STATUS[item.getBookStatus()]);
		if(item.getBookStatus()==1){
			lbBookStatus.getStyleClass().add("label-wait-list");
		}else{
			lbBookStatus.getStyleClass().removeAll("label-wait-list");
		}
		// Unlike the detail row, date and time are joined by a space, not a line break.
		lbCreateTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
	}

}
