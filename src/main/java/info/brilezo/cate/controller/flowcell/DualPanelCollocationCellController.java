/*
 * Renders one property method option with its price on the dual panel display. Free options show
 * 免费 and get the root-pane style class, while priced options show a ￥ amount. A stylesheet
 * matching the dual panel scene's current size is then added when such a file exists.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.PropertyMethodPriceData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class DualPanelCollocationCellController implements BrilezoFlowCellController<PropertyMethodPriceData> {

	public final static String PANE_NAME = "flowcell/dual_panel_collocation_flow_cell";	//路径

	@FXML   private Label labelName;    //属性方法名
	@FXML	private Label labelPrice;	// 属性方法的价格
	@FXML   private VBox rootPane; 
	public void initialize(URL location, ResourceBundle resources) {

	}
	
	@Override	//加载控件绑定
	public void initView(int index, PropertyMethodPriceData item, Object... args) {
		
		// Removed first so a reused cell carries root-pane only when the current item is free.
		rootPane.getStyleClass().remove("root-pane");  //恢复原样
		
		labelName.setText(item.getPropertyMethodName());   //加载属性方法名称
		// compareTo ignores scale, so 0.00 also counts as free.
		if (item.getPrice().compareTo(BigDecimal.ZERO) == 0) { 
			labelPrice.setText("免费");
			rootPane.getStyleClass().add("root-pane");
		} else {
			labelPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPrice())));
		}
		
		// Width and height are truncated to int; for example, a 1920.0 by 1080.0 scene looks for
		// data/css/dual_panel/flow_cell/s1920x1080.css.
		int x = (int)CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getWidth();
		int y = (int)CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getHeight();
		
		File file = new File(String.format("data/css/dual_panel/flow_cell/s%dx%d.css",x,y));
		if(file.exists())
		{
			// The existence check uses the full .css path, but the resources manager is given the
			// path without the suffix.
			rootPane.getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL(String.format("dual_panel/flow_cell/s%dx%d",x,y)).toExternalForm());
		}
	}
}
