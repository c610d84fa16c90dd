/*
 * Fills one list row for an order detail line. initialize keeps the original text of four labels
 * as format strings, and initView, once per row, resets every label's text, style and visibility
 * from the OrderDetailData. Rows with package id 0 are top-level items with price and count, and
 * rows with a nonzero package id are package contents with blank price and count. initView also
 * writes derived method and property text back into the item, and for package items the property
 * and method prices too.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.order.TakeoutOrderController;
import info.brilezo.cate.controller.order.TakeselfOrderController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;

public class OrderInfoCellController implements BrilezoListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/order_info_list_cell";

    @FXML private Label lbSpace;
    @FXML private Label lbIsPackageDetail;
    @FXML private Label labelName;
    @FXML private Label labelPrice;
    @FXML private Label labelCount;
    @FXML private Label lbIsGift;
    @FXML private Label lbIsHage;
    @FXML private Label lbIsTemp;
    @FXML private Label lbIsTimePrice;
    @FXML private Label lbIsUndo;
    @FXML private Label lbWeightPrice;
    @FXML private Label lbWeight;
    @FXML private Label lbMothod;
    @FXML private Label lbProperty;
    @FXML private Label lbCouponAmount;
    @FXML private Label lbDiscountAmount;
    @FXML private Label lbRemark;
    @FXML private Label lbIsBack;
    @FXML private Label lbWeighPre;
    /**
     * Templates read from the FXML text in initialize. initView formats into these rather than
     * into the labels' current text, which already holds the previous row's values once the cell
     * is reused.
     */
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    @FXML private Separator stBackProduct;

    /**
     * Must run before initView, because the four template fields it fills are used as
     * String.format patterns there.
     */
    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        labelName.setText(item.getProductName());
        // The status icon shows only outside the takeout and self-pickup root screens, and only
        // for non-package rows. Order id 0 gets the pending icon and any other id gets the
        // submitted icon. Every other case clears the graphic, so a reused cell keeps no stale
        // icon.
        if (!(CateAppManager.getInstance().getRootController() instanceof TakeoutOrderController)
                && !(CateAppManager.getInstance().getRootController() instanceof TakeselfOrderController) && item.getPackageId() == 0) {
            if (item.getOrderId() == 0) {
                labelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_pending16_icon.png")));
            } else {
                labelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_submitted16_icon.png")));
            }
        } else {
            labelName.setGraphic(null);
        }
        // Each badge below is shown only while its condition holds. Managed and visible change
        // together, so a hidden badge leaves no gap in the layout.
        lbIsPackageDetail.setManaged(item.getPackageId() != 0);
        lbIsPackageDetail.setVisible(item.getPackageId() != 0);
        lbIsGift.setManaged(item.getCouponType() == 2);
        lbIsGift.setVisible(item.getCouponType() == 2);
        lbIsTemp.setManaged(item.getProductType() == 3);
        lbIsTemp.setVisible(item.getProductType() == 3);
        lbIsTimePrice.setManaged(item.getProductType() == 2);
        lbIsTimePrice.setVisible(item.getProductType() == 2);
        lbIsHage.setManaged(item.getStatus() == 3);
        lbIsHage.setVisible(item.getStatus() == 3);
        // Shown while the item is not printed as a split order.
        lbIsUndo.setManaged(!item.isPrintSplitOrder());
        lbIsUndo.setVisible(!item.isPrintSplitOrder());
        lbRemark.setText(String.format("备注：%s", item.getRemark()));
        // An empty remark hides the label. getRemark must not be null here, or isEmpty throws.
        lbRemark.setVisible(!item.getRemark().isEmpty());
        lbRemark.setManaged(!item.getRemark().isEmpty());

        // A count of zero adds the lbIsBack badge and a separator to the row.
        lbIsBack.setManaged(item.getCount() == 0);
        lbIsBack.setVisible(item.getCount() == 0);
        stBackProduct.setManaged(item.getCount() == 0);
        stBackProduct.setVisible(item.getCount() == 0);

        // Both weight labels start hidden for every row, and only the two checks below reveal
        // them.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);

        // compareTo returning 1 means a time price above zero. For example, 12.5 with unit kg and
        // weight 0.5 renders "12.5元/kg" and "0.5kg".
        if (item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", item.getWeight(), item.getWeightUnit()));
        }
        // Pick products show an approximate weight such as "【约0.5kg】", overwriting any weight text
        // set just above.
        if (item.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", item.getWeight(), item.getWeightUnit()));
        }
        lbWeighPre.setManaged(false);
        lbWeighPre.setVisible(false);
        // Product type 8 shows a per-串 price taken from the privileged amount, clamped so that a
        // negative amount reads 0.00.
        if (item.getProductType() == 8) {
            lbWeighPre.setManaged(true);
            lbWeighPre.setVisible(true);
            lbWeighPre.setText(String.format("%s元/串",
                    (item.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? "0.00"
                            : BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        }

        // The derived method text is stored on the item before it is read back, so the item
        // carries it after the row is drawn.
        item.setMethodText(item.createMethodText());
        item.createMethodText().isEmpty();
        // Text made only of whitespace counts as empty and hides the label.
        if (!item.getMethodText().trim().isEmpty()) {
            lbMothod.setText(String.format(lbMothodText, item.getMethodText()));
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        item.setPropertyText(item.createPropertyText());
        if (!item.getPropertyText().trim().isEmpty()) {
            lbProperty.setText(String.format(lbPropertyText, item.getPropertyText()));
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        if (item.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }

        // Any base discount other than 1 shows basePrice × (1 − discount) through
        // bigDecimalFloor_2. For example, price 30 at discount 0.8 gives 6.0 before flooring.
        if (item.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText, BrilezoUtilsBigDecimal
                    .bigDecimalFloor_2(item.getBasePrice().multiply((BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))
            )));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }

        // For package items, the recalculated prices are only stored on the item and are not shown
        // by this row.
        if (item.getIsPackage() == CateTableData.TRUE) {
            item.setPropertyPrice(item.calculatePropertyPrice());
            item.setMethodPrice(item.calculateMethodPrice());
        }
        // Top-level row: the price is clamped at zero, the count is shown, and lbSpace is removed
        // from the layout.
        if (item.getPackageId() == 0) {
            lbSpace.setManaged(false);
            labelPrice.setText(String.format("￥%s", (item.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? "0.00"
                    : BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
            labelCount.setText(String.valueOf(item.getCount()));
            labelName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            // Product type 7 is drawn in orange, with a 16px left padding on the name and no icon.
            if (item.getProductType() == 7) {
                labelName.setGraphic(null);
                labelName.setStyle("-fx-text-fill: rgb(244,165,108); -fx-padding: 0.0 0.0 0.0 16.0;");
                labelPrice.setStyle("-fx-text-fill: rgb(244,165,108);");
                labelCount.setStyle("-fx-text-fill: rgb(244,165,108);");
            } else {
                labelName.setStyle("-fx-text-fill: rgb(0,0,0); -fx-padding: 0.0;");
                labelPrice.setStyle("-fx-text-fill: rgb(0,0,0);");
                labelCount.setStyle("-fx-text-fill: rgb(0,0,0);");
            }
            // Type 8 counts get the 串 suffix, so a count of 3 shows "3串".
            if(item.getProductType() == 8) {
                labelCount.setText(String.format("%d串", item.getCount()));
            }
        } else {
            // Package content row: lbSpace takes layout space, price and count are blanked, the
            // name turns purple without an icon, and the package badge shows the package's first
            // name.
            lbSpace.setManaged(true);
            labelPrice.setText("");
            labelCount.setText("");
            labelName.setStyle("-fx-text-fill: #ac21e0; ");
            labelName.setGraphic(null);
            lbIsPackageDetail.setText(item.getPackageFirstName());
        }
    }
}
