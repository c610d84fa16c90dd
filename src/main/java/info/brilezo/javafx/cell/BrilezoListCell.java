/*
 * A ListView cell that loads its FXML pane once per cell instance. For each non-null, non-empty
 * item it lets the pane's controller fill the pane and then shows it as the graphic. Empty or null
 * items show nothing, so a reused cell never shows stale content.
 */
package info.brilezo.javafx.cell;

import info.brilezo.javafx.core.BrilezoController;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * 由界面文件（/fxml/名称.fxml）构成的列表单元格，每个单元格加载一次界面，userData为其控制器
 */
public class BrilezoListCell<T> extends ListCell<T> {

	private final Parent cellPane;

	private final BrilezoListCellController<T> controller;

	public BrilezoListCell(String paneName) {
		FXMLLoader loader = BrilezoController.createLoader(paneName);
		try {
			cellPane = loader.load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		controller = loader.getController();
		cellPane.setUserData(controller);
	}

	/**
	 * dataClass only fixes T; every cell the ListView asks for loads its own pane.
	 */
	public static <T> Callback<ListView<T>, ListCell<T>> forListView(Class<T> dataClass, final String paneName) {
		return listView -> new BrilezoListCell<T>(paneName);
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		setText(null);
		if (empty || item == null) {
			setGraphic(null);
		} else {
			controller.initView(getIndex(), item, empty);
			setGraphic(cellPane);
		}
	}

	public BrilezoListCellController<T> getController() {
		return controller;
	}
}
