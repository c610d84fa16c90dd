/*
 * Shows a book search result as a flow pane of search cells and a list of record rows. onCreate
 * sets the cell layouts for both views, showData fills them, and go2back returns to the main pane.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.BookSearchData;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;

public class BookSearchResultController extends BrilezoController {

	public static String PANE_NAME = "main/child/book_search_result";
	@FXML
	private FlowPane flowPaneSearch;
	private BrilezoFlowCellManager<BookSearchData> bookSearchManager;
	@FXML
	private ListView<BookRecordData> listView;
	private ObservableList<BookRecordData> obBookRecord;

	@Override
	protected void onCreate() {
		bookSearchManager = new BrilezoFlowCellManager<BookSearchData>(flowPaneSearch, "flowcell/book_search_flow_cell");
		listView.setCellFactory(
				BrilezoListCell.forListView(BookRecordData.class, "listcell/book_search_record_detail_list_cell"));
	}

	/**
	 * Each call replaces both views. The records are copied into a new observable list and sorted
	 * by the natural order of BookRecordData before they are shown, so the caller's list keeps its
	 * given order.
	 */
	public void showData(ArrayList<BookSearchData> searchDatas, ArrayList<BookRecordData> recordDatas) {
		bookSearchManager.setDatas(searchDatas);
		obBookRecord = FXCollections.observableArrayList(recordDatas);
		Collections.sort(obBookRecord);
		listView.setItems(obBookRecord);
	}

	@FXML
	public void go2back() {
		CateAppManager.getInstance().go2MainPane();
	}

}
