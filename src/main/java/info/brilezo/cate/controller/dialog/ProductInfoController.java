/*
 * Fills a read-only product card from one ProductData. It shows the name, the code, a price text
 * chosen by product type, a status word, and an image taken from the local cache or a default
 * picture. setProductInfo must be given a non-null item after the view's controls exist. onClose
 * only closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.flowcell.ProductCellController;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 商品详情：大图、名称、编码、价格和售卖状态。
 */
public class ProductInfoController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/product_info";

    private BrilezoDialog dialog;

    @FXML private ImageView imageViewProduct;
    @FXML private Label labelName;
    @FXML private Label labelCode;
    @FXML private Label labelPrice;
    @FXML private Label labelStatus;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    public void setProductInfo(ProductData item) {
        labelName.setText(item.getName());
        // A missing code may arrive as null or as the text "null", and both show as blank.
        labelCode.setText(item.getCode() == null || item.getCode().equals("null") ? "" : item.getCode());
        // 价格显示与商品格子一致
        if (item.getType() == 2) {
            labelPrice.setText("【临时价】");
        } else if (item.getType() == 4) {
            labelPrice.setText(String.format("%s元/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()), item.getWeightUnit()));
        } else if (item.getType() == 8) {
            labelPrice.setText(String.format("%s元/串", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));
        } else {
            labelPrice.setText(String.format("￥%s", ProductData.getRealPrice(item)));
        }
        // Statuses 1 and 2 have their own words. Any other value, including 0, shows 下架.
        switch (item.getStatus()) {
            case 1:
                labelStatus.setText("在售");
                break;
            case 2:
                labelStatus.setText("售罄");
                break;
            default:
                labelStatus.setText("下架");
                break;
        }
        String thumbnail = item.getThumbnail();
        // Checking for the cached file first means a missing file falls back to the bundled
        // no-picture image. A null, empty or "null" thumbnail name also gets the default image.
        if (thumbnail != null && !thumbnail.isEmpty() && !thumbnail.equals("null")
                && new File("data/cache/image/" + thumbnail).exists()) {
            imageViewProduct.setImage(ProductCellController.getDataImage(thumbnail));
        } else {
            imageViewProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_picture.png"));
        }
    }

    @FXML
    public void onClose() {
        if (dialog != null) {
            dialog.close();
        }
    }
}
