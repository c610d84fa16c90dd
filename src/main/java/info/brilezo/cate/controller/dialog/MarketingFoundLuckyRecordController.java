/*
 * Shows one lucky-draw record in a dialog and lets staff mark it as verified. onCreate must run
 * before setRecordData, because it saves the FXML label texts as format templates. setRecordData
 * fills those templates with the product name, the product's base price, a zero-padded record id
 * and the creation time. It also starts a background download of the product thumbnail, which is
 * applied on the JavaFX thread; a bundled placeholder image is used when the thumbnail is not an
 * image file name, the product is unknown or the file is missing. onVerify sets status 1, saves
 * the record, refreshes the current view and closes.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MarketingFoundLuckyRecordController extends BrilezoDialogController {

    /**
     * Key given to CateDialogHelper.loadDialogDataUrl to open this dialog, in the same way the
     * other dialogs here are opened by their PANE_NAME.
     */
    public static String PANE_NAME = "dialog/marketing_found_lucky_record";

    private BrilezoDialog dialog;

    @FXML
    private ImageView imgProduct;
    @FXML
    private Label labelStatus;
    @FXML
    private Label labelName;
    @FXML
    private Label labelKillPrice;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelPanicTime;
    /**
     * The original label texts are kept as String.format templates because setRecordData
     * overwrites the labels, so a second call still formats from the untouched template.
     */
    private String labelKillPriceText;
    private String labelOrderNumText;
    private String labelPanicTimeText;
    private MarketLuckyDrawRecordData recordData;

    @FXML
    private Button buttonVerify;

    private ProductData productData;
    private ResourceBundle rb;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
        labelKillPriceText = labelKillPrice.getText();
        labelOrderNumText = labelOrderNum.getText();
        labelPanicTimeText = labelPanicTime.getText();
    }

    public void setRecordData(MarketLuckyDrawRecordData item) {
        this.recordData = item;
        // Status 1 means verified, so the verify button is disabled and the record cannot be
        // verified again. removeAll drops every copy of the opposite style class, so the label
        // never carries both classes.
        if (recordData.getStatus() == 1) {
            labelStatus.setText(rb.getString("label_verification_ed"));
            labelStatus.getStyleClass().add("label-status-isverify");
            labelStatus.getStyleClass().removeAll("label-status-unverify");
            buttonVerify.setDisable(true);
        } else {
            labelStatus.setText(rb.getString("label_un_verification"));
            labelStatus.getStyleClass().add("label-status-unverify");
            labelStatus.getStyleClass().removeAll("label-status-isverify");
            buttonVerify.setDisable(false);
        }
        labelName.setText(recordData.getProductName());
        productData = CateAppManager.getInstance().getCateTableManager()
                .getProductTable().findDataById(recordData.getProductId());
        // When the product id is not in the product table, the price label keeps its raw template
        // text.
        if (productData != null) {
            labelKillPrice.setText(String.format(labelKillPriceText, productData.getBasePrice()));
        }
        // The record id is zero-padded to ten digits, so id 42 is shown as 0000000042.
        labelOrderNum.setText(String.format(labelOrderNumText, String.format("%010d", recordData.getId())));
        labelPanicTime.setText(String.format(labelPanicTimeText,
                BrilezoUtilsDateTime.date2String(recordData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        if (productData != null) {
            // Only thumbnails ending in one of the listed image extensions, in all lower or all
            // upper case, start a download; any other name shows the placeholder at once.
            if (!productData.getThumbnail().matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$")) {
                //地址不符合规则
                imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
            } else {
                //地址符合规则
                BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                    @Override
                    public void run() {
                        // The one-count latch is handed to downProductLogo, and await blocks this
                        // worker thread, not the JavaFX thread, until the latch reaches zero.
                        CountDownLatch countDown = new CountDownLatch(1);
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                        try {
                            countDown.await();
                            File sf = new File("data/cache/image/" + "/" + productData.getThumbnail());
                            // The JavaFX ImageView may only be changed on the JavaFX application
                            // thread, so the result is posted with runLater after the file check.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (sf.exists()) {
                                        imgProduct.setImage(new Image(String.format("file:///%s/", new File("data").getAbsolutePath())
                                                + "/cache/image/" + productData.getThumbnail()));
                                    } else {
                                        imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            // If the wait is interrupted, the image view is left as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    @FXML
    public void onVerify() {
        // Without a dialog, nothing is saved; status 1 is the value setRecordData treats as
        // verified.
        if (dialog != null) {
            recordData.setStatus(1);
            CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().update(recordData);
            CateAppManager.getInstance().syncCurrentControl();
            dialog.close();
        }
    }
}
