/*
 * Shows a scanned product's barcode, name, real and base prices, sale status and picture, lets the
 * user pick a quantity, and hands an order line to a listener. onCreate captures the success
 * label's text as a template, and getProductData then fills every field from one ProductData.
 * onAddProduct reads the productData, moduleKey and count that getProductData stored. onAddProduct
 * also calls the add-to-cart listener and the dialog without checking them, so both must be set
 * before it runs. count restarts at 1 on each getProductData call, and onMinus never takes it
 * below 1.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ScanBarCodeFoundTheOrderController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_bar_code_found_the_order";

	private BrilezoDialog dialog;

	@FXML
	private Label labelScanSucceed;
	@FXML
	private Label labelName;
	@FXML
	private Label labelTruePrice;
	@FXML
	private Label labelOriginalPrice;
	@FXML
	private Label labelCount;
	/**
	 * Holds the label's original text as a format template, so each product's barcode is formatted
	 * into the template rather than into the previous product's text.
	 */
	private String labelScanSucceedText;
	@FXML
	private Button btnProductPicture;
	private ProductData productData;
	private AddShoppingCartLintener lintener;
	private int count;
	private String moduleKey;
	@FXML
	private Label labelStatus;
	@FXML
	private ImageView ivProductPicture;

	@Override
	protected void onCreate() {
		labelScanSucceedText = labelScanSucceed.getText();
	}

	/**
	 * Must run after onCreate, because labelScanSucceedText is null until then and String.format
	 * would fail.
	 */
	public void getProductData(ProductData productData, String moduleKey) {
		this.productData = productData;
		this.moduleKey = moduleKey;
		labelScanSucceed.setText(String.format(labelScanSucceedText, productData.getBarCode()));
		labelName.setText(productData.getName());
		labelTruePrice.setText(
				String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData))));
		labelOriginalPrice
				.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(productData.getBasePrice())));
		// Each newly shown product starts at quantity one, whatever count the dialog held before.
		count = 1;
		labelCount.setText(String.valueOf(count));
		// The label is made visible and both status styles are removed before the switch, so a
		// style from the previous product does not carry over. Status 1 hides the label again. An
		// unknown status leaves it visible with whatever text it already had.
		labelStatus.setVisible(true);
		labelStatus.setManaged(true);
		labelStatus.getStyleClass().removeAll("label-status-sellout");
		labelStatus.getStyleClass().removeAll("label-status-unshelve");
		// status: 1 on sale, 2 sold out, 3 off the shelf
		switch (productData.getStatus()) {
		case 1:
			labelStatus.setVisible(false);
			labelStatus.setManaged(false);
			break;
		case 2:
			labelStatus.setText("售罄");
			labelStatus.getStyleClass().add("label-status-sellout");
			break;
		case 3:
			labelStatus.setText("下架");
			labelStatus.getStyleClass().add("label-status-unshelve");
			break;
		default:
			break;
		}
		// A thumbnail is used only when it is non-empty, not the literal "null", and present in
		// the local cache folder. Otherwise the button and the image view get the placeholder
		// images.
		if (productData.getThumbnail() != null && !("").equals(productData.getThumbnail())
				&& !("null").equals(productData.getThumbnail())) {
			File sf = new File("data/cache/image//" + productData.getThumbnail());
			// The existence check uses a relative path under data/cache/image, but the image URL
			// is built from the resources manager's data URL.
			if (sf.exists()) {
				btnProductPicture
						.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance()
								.getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
				ivProductPicture.setImage(new Image(BrilezoResourcesManager.getInstance().getDataURL("").toExternalForm()
						+ "/cache/image/" + productData.getThumbnail()));
			} else {
				btnProductPicture
						.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance()
								.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
				ivProductPicture.setImage(BrilezoResourcesManager.getInstance()
						.getDataImage("product_flow_cell_no_picture.png"));
			}
		} else {
			btnProductPicture
					.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance()
							.getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
			ivProductPicture.setImage(
					BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_picture.png"));
		}
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	@FXML
	public void onAddProduct() {
		// Off-shelf (3) and sold-out (2) products only show a toast and keep the dialog open. Any
		// other status builds an order detail from the product, module key and chosen count,
		// passes it to the listener and closes the dialog.
		if (productData.getStatus() == 3) {
			CateDialogHelper.getInstance().showToastDialog("该商品已下架不能加入购物车!", 1);
			return;
		}
		if (productData.getStatus() == 2) {
			CateDialogHelper.getInstance().showToastDialog("该商品已售罄不能加入购物车!", 1);
			return;
		}
		lintener.onAddShoppingCartLintener(CateAppManager.getInstance().getRestaurantWorker()
				.createOrderDetailDataByProduct(productData, moduleKey, count));
		dialog.close();
	}

	public void setAddShoppingCartLintener(AddShoppingCartLintener lintener) {
		this.lintener = lintener;
	}

	/**
	 * Receives the single OrderDetailData built when the user confirms adding the scanned product.
	 */
	public interface AddShoppingCartLintener {
		public void onAddShoppingCartLintener(OrderDetailData orderDetailData);
	}

	@FXML
	public void onMinus() {
		// Quantity floor is 1, so pressing minus at 1 does nothing. onCountAdd has no upper limit.
		if (count > 1) {
			count--;
			labelCount.setText(String.valueOf(count));
		}
	}

	@FXML
	public void onCountAdd() {
		count++;
		labelCount.setText(String.valueOf(count));
	}

}
