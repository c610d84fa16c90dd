/*
 * Called by BrilezoFlowCellManager with the cell's position, its item and addData's extra
 * arguments.
 */
package info.brilezo.javafx.cell;

import javafx.fxml.Initializable;

/**
 * 流式面板单元格控制器，单元格显示数据时调用 initView（附加参数来自 addData）
 */
public interface BrilezoFlowCellController<T> extends Initializable {

	public void initView(int index, T item, Object... args);
}
