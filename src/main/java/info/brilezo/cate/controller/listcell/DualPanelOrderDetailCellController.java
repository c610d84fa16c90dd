/*
 * Renders one dish row of the checkout list on the dual-panel screen. initView fills code, name,
 * unit price and count. The line total is the price with privilege multiplied by the count. For
 * package items it lists the child dishes, taken from the item's own list when its id is 0 and
 * from the order detail table by parent id otherwise. It then adds a stylesheet chosen by the
 * current size of the dual_panel_state scene, if a matching CSS file exists on disk.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * 双分屏模式结算菜品列表
 */
public class DualPanelOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {

	public static final String PANE_NAME = "listcell/dual_panel_order_detail_list_cell";

	@FXML
	private Label labelCode;
	@FXML
	private Label labelName;
	@FXML
	private Label labelPrice;
	@FXML
	private Label labelCount;
	@FXML
	private Label labelTotal;
	@FXML
	private Label labelPackageDetail;
	@FXML
	private GridPane rootPane;

	/**
	 * 初始化
	 * 
	 * @param location
	 * @param resources
	 */
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		labelCode.setText(String.valueOf(index + 1));
		labelName.setText(item.getProductName());
		labelPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		labelCount.setText(String.valueOf(item.getCount()));
		// Line total example: price with privilege 12.50 and count 3 give "￥37.50".
		labelTotal.setText(String.format("￥%s", BrilezoUtilsBigDecimal
				.bigDecimal2String_2(item.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(item.getCount()))))));

		if (item.getIsPackage() == CateTableData.TRUE) {
			labelPackageDetail.setVisible(true);
			labelPackageDetail.setManaged(true);
			StringBuilder packageDetail = new StringBuilder();

			// An id of 0 takes the children the item carries in memory, skipping null entries. Any
			// other id reads them from the order detail table.
			if (item.getId() == 0) {
				for (OrderDetailData packageOrderDetailData : item.getOrderDetailDatas()) {
					if (packageOrderDetailData != null) {
						// Each child is written as name, "x", count and "; ", e.g. Cola with count
						// 2 gives "Colax2; ".
						packageDetail.append(String.format("%sx%d; ", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
					}
				}
			} else {
				List<OrderDetailData> orderDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable()
						.findDataListByParentId(item.getId());
				for (OrderDetailData packageOrderDetailData : orderDetailDatas) {
					packageDetail.append(String.format("%sx%d; ", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
				}
			}
			labelPackageDetail.setText(String.format("套餐：%s", packageDetail.toString()));
		} else {
			labelPackageDetail.setVisible(false);
			labelPackageDetail.setManaged(false);
		}
		
		// Scene width and height are cast to int, dropping any fraction, and used to pick a
		// size-specific stylesheet.
		int x = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getWidth();
		int y = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getHeight();
		// For a 1920 by 1080 scene this checks data/css/dual_panel/list_cell/s1920x1080.css.
		// Without that file the row keeps its default styles.
		File file = new File(String.format("data/css/dual_panel/list_cell/s%dx%d.css", x, y));
		if (file.exists()) {
			rootPane.getStylesheets().add(
					BrilezoResourcesManager.getInstance().getDataCssURL(String.format("dual_panel/list_cell/s%dx%d", x, y)).toExternalForm());
		}
	}

}
