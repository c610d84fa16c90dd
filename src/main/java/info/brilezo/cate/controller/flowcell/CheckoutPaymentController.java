/*
 * Renders one payment method at checkout. The icon follows the pay type, and the amount label
 * appears only when a positive amount has been paid with this method. Colours are applied in
 * layers (default, paid, selected, disabled), so each later matching layer overwrites the inline
 * styles set before it. A combined entry shows WeChat and Alipay side by side. It then suffixes
 * the amount with whichever of those keys appears in the paid-amount map of CheckoutController or
 * MainFastFoodController. The item is kept for the owner to read back.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.main.MainFastFoodController;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class CheckoutPaymentController  implements BrilezoFlowCellController<PayModelData> {

	public final static String PANE_NAME = "flowcell/checkout_payment";
	
	@FXML
	private ToggleButton tbIsSelected;
	@FXML
	private Label lbPayModelName;	
	@FXML
	private Label lbPayModelCombine;	
	@FXML
	private Label lbPayAmount;	
	@FXML
	private ImageView ivSelected;
	
	private PayModelData item;
	@FXML
	private VBox vboxPane;
	
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, PayModelData item, Object... args) {
		this.item = item;
		tbIsSelected.setSelected(item.isSelected());
		// The pay type must be non-null because equals is called on it; any type other than wx or
		// alipay gets no graphic.
		if (item.getPayType().equals("wx")) {
			lbPayModelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png")));
		} else if (item.getPayType().equals("alipay")) {
			lbPayModelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png")));
		} else {
			lbPayModelName.setGraphic(null);
		}
		// Hidden first so a reused cell that showed an amount earlier does not keep it.
		lbPayAmount.setVisible(false);
		lbPayAmount.setManaged(false);
		lbPayModelName.setText(item.getPayName());
		
		////********** 判断是否大于0
		if(item.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbPayAmount.setVisible(true);
			lbPayAmount.setManaged(true);
			lbPayAmount.setText(String.format("￥%s", 
					BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount())));
		}
		//********默认状态
		lbPayModelName.setStyle("-fx-text-fill: #0087D1;");
		lbPayModelCombine.setStyle("-fx-text-fill: #0087D1;");
		lbPayAmount.setStyle("-fx-text-fill: #0087D1;");
		vboxPane.setStyle("-fx-background-color: null;");
		ivSelected.setManaged(false);
		ivSelected.setVisible(false);
		
		//********** 判断是否大于0
		if(item.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbPayModelName.setStyle("-fx-text-fill: #AC0005;");
			lbPayModelCombine.setStyle("-fx-text-fill: #AC0005;");
			lbPayAmount.setStyle("-fx-text-fill: #AC0005;");
			vboxPane.setStyle("-fx-background-color: #FEC657;");

			ivSelected.setManaged(true);
			ivSelected.setVisible(true);
		}
		
		//******** 判断是否被选择
		if(item.isSelected()) {
			lbPayModelName.setStyle("-fx-text-fill: white;");
			lbPayModelCombine.setStyle("-fx-text-fill: white;");
			lbPayAmount.setStyle("-fx-text-fill: white;");
			vboxPane.setStyle("-fx-background-color: null;");
		}
		
		//***** 判断是否被禁止
		if(item.isDisable()) {
			// Only the pane background is replaced here, so text colours from the earlier layers
			// stay.
			vboxPane.setStyle("-fx-background-color: #C9C6C6;");
		}
		
		//*** 判断是否combine
		if(item.isCombine()) {
			// A combined entry overrides the icon and name set above.
			lbPayModelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png")));
			lbPayModelName.setText("微信支付   ");
			lbPayModelCombine.setManaged(true);
			lbPayModelCombine.setVisible(true);
			lbPayModelCombine.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png")));
			lbPayModelCombine.setText("支付宝支付");
			
			// Both controllers are checked, and when both exist the MainFastFoodController loop
			// runs last and its text wins. Within a loop, the last wx or alipay key in HashMap
			// iteration order decides the suffix. The amount itself is always the item's, and with
			// neither key present the text set above stays.
			if(BrilezoController.getController(CheckoutController.class)!=null) {
				HashMap<String, BigDecimal> paidDataMap = BrilezoController.getController(CheckoutController.class).getPaidDataMap();
				for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
					if(payModelData.getKey().equals("wx")) {
						lbPayAmount.setText(String.format("￥%s(%s)", 
								BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "微信"));
					}else if(payModelData.getKey().equals("alipay")){
						lbPayAmount.setText(String.format("￥%s(%s)", 
								BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "支付宝"));
					}
				}
			}
			if(BrilezoController.getController(MainFastFoodController.class)!=null) {
				HashMap<String, BigDecimal> paidDataMap = BrilezoController.getController(MainFastFoodController.class).getPaidDataMap();
				for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
					if(payModelData.getKey().equals("wx")) {
						lbPayAmount.setText(String.format("￥%s(%s)", 
								BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "微信"));
					}else if(payModelData.getKey().equals("alipay")){
						lbPayAmount.setText(String.format("￥%s(%s)", 
								BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "支付宝"));
					}
				}
			}
		}else {
			// A non-combined entry hides the second label so it takes no space.
			lbPayModelCombine.setManaged(false);
			lbPayModelCombine.setVisible(false);
		}
	}

	public PayModelData getItem() {
		return this.item;
	}
}
