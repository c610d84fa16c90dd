/*
 * Binds one BookSearchData entry into a flow cell by copying its search title and details into two
 * FXML labels, keeping no state between calls.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.data.BookSearchData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class BookSearchCellController implements BrilezoFlowCellController<BookSearchData>{

	public final static String PANE_NAME = "flowcell/book_search_flow_cell";
	
	@FXML
	private Label lbTitle;	
	@FXML
	private Label lbDetails;	
	
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, BookSearchData item, Object... empty) {
		lbTitle.setText(item.getSearchTitle());
		lbDetails.setText(item.getSearchDetails());
	}
}
