/*
 * Keeps a pane's children in step with a data list by refilling existing child nodes in place, and
 * loads a new cell from FXML only when no removed cell is cached. Each cell stores its controller
 * as userData, and that is how initView is reached later. Cells removed by setDatas or clear go
 * into a cache and are taken back, last in first out, before any new FXML load.
 */
package info.brilezo.javafx.cell;

import info.brilezo.javafx.core.BrilezoController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

/**
 * 流式面板的单元格管理器：每条数据一个由界面文件（/fxml/名称.fxml）构成的单元格，
 * 单元格的userData为其控制器，点击单元格时回调点击事件（事件源为单元格）。
 * 移除的单元格留作复用。
 */
public class BrilezoFlowCellManager<T> {

	private final Pane flowPane;

	private final String paneName;

	private final EventHandler<MouseEvent> clickHandler;

	/**
	 * Detached cells waiting for reuse; each one keeps its controller and its click handler.
	 */
	private final ArrayList<Node> cachedCells = new ArrayList<>();

	public BrilezoFlowCellManager(Pane flowPane, String paneName) {
		this(flowPane, paneName, null);
	}

	public BrilezoFlowCellManager(Pane flowPane, String paneName, EventHandler<MouseEvent> clickHandler) {
		this.flowPane = flowPane;
		this.paneName = paneName;
		this.clickHandler = clickHandler;
	}

	/**
	 * 显示数据列表，一条数据一个单元格
	 */
	public void setDatas(List<T> datas) {
		// Example: 5 children and 3 items refill positions 0 to 2, then the last two children move
		// into the cache.
		for (int i = 0; i < datas.size(); i++) {
			initData(datas.get(i), i);
		}
		ObservableList<Node> children = flowPane.getChildren();
		while (children.size() > datas.size()) {
			cachedCells.add(children.remove(children.size() - 1));
		}
	}

	/**
	 * 在位置index显示数据：已有单元格时复用，否则在末尾添加单元格
	 */
	public void initData(T item, int index) {
		ObservableList<Node> children = flowPane.getChildren();
		Node cell;
		// An index past the end still appends a single cell at the end, while initView receives
		// the given index.
		if (index < children.size()) {
			cell = children.get(index);
		} else {
			cell = obtainCell();
			children.add(cell);
		}
		getCellController(cell).initView(index, item);
	}

	/**
	 * 在末尾添加一条数据，附加参数交给单元格控制器
	 */
	public void addData(T item, Object... args) {
		ObservableList<Node> children = flowPane.getChildren();
		Node cell = obtainCell();
		children.add(cell);
		// The new cell's position is the last index after it has been added.
		getCellController(cell).initView(children.size() - 1, item, args);
	}

	/**
	 * 移除所有单元格
	 */
	public void clear() {
		cachedCells.addAll(flowPane.getChildren());
		flowPane.getChildren().clear();
	}

	@SuppressWarnings("unchecked")
	private BrilezoFlowCellController<T> getCellController(Node cell) {
		return (BrilezoFlowCellController<T>) cell.getUserData();
	}

	private Node obtainCell() {
		if (!cachedCells.isEmpty()) {
			return cachedCells.remove(cachedCells.size() - 1);
		}
		FXMLLoader loader = BrilezoController.createLoader(paneName);
		Node cell;
		try {
			cell = loader.load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		cell.setUserData(loader.getController());
		if (clickHandler != null) {
			cell.setOnMouseClicked(clickHandler);
		}
		return cell;
	}
}
