/*
 * Called by BrilezoListCell with the cell index and a non-null item, just before the pane is
 * shown.
 */
package info.brilezo.javafx.cell;

import javafx.fxml.Initializable;

/**
 * 列表单元格控制器，单元格显示数据时调用 initView
 */
public interface BrilezoListCellController<T> extends Initializable {

	public void initView(int index, T item, boolean empty);
}
