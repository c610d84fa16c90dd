/*
 * Renders one order line item into a list cell: the product name with a pending or submitted icon,
 * a row of badges, optional weight, method, property, coupon and discount lines, and the price and
 * count. initialize saves four String.format templates from the labels' FXML text, so it must run
 * before initView, which fills those templates with the item's values. Badges are switched through
 * both managed and visible, so a hidden label also gives up its layout space. Items with a nonzero
 * package id take a separate branch that blanks price and count and colors the name differently.
 */
package info.brilezo.cate.controller.listcell;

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

public class FastFoodOrderInfoCellController implements BrilezoListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/fast_food_order_info_list_cell";

    @FXML
    private Label labelName;
    @FXML
    private Label labelPrice;
    @FXML
    private Label labelCount;
    @FXML
    private Label lbIsGift;
    @FXML
    private Label lbIsHage;
    @FXML
    private Label lbIsTemp;
    @FXML
    private Label lbIsTimePrice;
    @FXML
    private Label lbIsUndo;
    @FXML
    private Label lbWeightPrice;
    @FXML
    private Label lbWeight;

    @FXML
    private Label lbMothod;
    @FXML
    private Label lbProperty;
    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbDiscountAmount;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbIsBack;
    @FXML
    private Label lbWeighProduct;
    @FXML
    private Label lbIsOrderDiscount;

    /**
     * Templates copied from the labels' FXML text before initView replaces that text; each is used
     * as a String.format pattern with one argument.
     */
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    @FXML
    private Separator stBackProduct;

    /**
     * Must run before the first initView, because initView overwrites the text these templates are
     * read from.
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
        // An order id of 0 selects the pending icon and any other id the submitted icon; each call
        // builds a new ImageView for this label.
        if (item.getOrderId() == 0) {
            labelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_pending16_icon.png")));
        } else {
            labelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_submitted16_icon.png")));
        }
        // Each badge sets managed together with visible so a hidden badge leaves no gap. The shown
        // cases are coupon type 2, product type 3, product type 2, status 3, and the undo badge
        // whenever the item is not a print-split order.
        lbIsGift.setManaged(item.getCouponType() == 2);
        lbIsGift.setVisible(item.getCouponType() == 2);
        lbIsTemp.setManaged(item.getProductType() == 3);
        lbIsTemp.setVisible(item.getProductType() == 3);
        lbIsTimePrice.setManaged(item.getProductType() == 2);
        lbIsTimePrice.setVisible(item.getProductType() == 2);
        lbIsHage.setManaged(item.getStatus() == 3);
        lbIsHage.setVisible(item.getStatus() == 3);
        lbIsUndo.setManaged(!item.isPrintSplitOrder());
        lbIsUndo.setVisible(!item.isPrintSplitOrder());

        // The remark label is hidden when the remark is empty; getRemark must not return null,
        // since isEmpty is called on it.
        lbRemark.setText(String.format("备注：%s", item.getRemark()));
        lbRemark.setVisible(!item.getRemark().isEmpty());
        lbRemark.setManaged(!item.getRemark().isEmpty());
        // A count of 0 shows the back badge; the separator also appears when isBackTemp is true.
        lbIsBack.setManaged(item.getCount() == 0);
        lbIsBack.setVisible(item.getCount() == 0);
        stBackProduct.setManaged(item.getCount() == 0 || item.isBackTemp());
        stBackProduct.setVisible(item.getCount() == 0 || item.isBackTemp());
        // Weight labels are hidden first so a reused cell does not keep them from an earlier item;
        // the block below turns them back on only for a positive time price.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        boolean isWeighProduct = false;
        // compareTo returns 1 only for a strictly positive time price. Example: time price 12.5,
        // unit kg, weight 0.8 gives "12.5元/kg" and "0.8kg". A zero or negative price leaves the
        // item as a counted product that shows labelCount instead of the weigh badge.
        if (item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", item.getWeight(), item.getWeightUnit()));

            isWeighProduct = true;
        }
        lbWeighProduct.setManaged(isWeighProduct);
        lbWeighProduct.setVisible(isWeighProduct);

        labelCount.setManaged(!isWeighProduct);
        labelCount.setVisible(!isWeighProduct);

        // A pick product shows an approximate weight even when its time price is zero; this
        // overrides the lbWeight text and visibility set above.
        if (item.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", item.getWeight(), item.getWeightUnit()));
        }

        item.createMethodText().isEmpty();

        // The method text is rebuilt and stored on the item before it is tested; text that is only
        // whitespace counts as empty and hides the label.
        item.setMethodText(item.createMethodText());
        if (!item.getMethodText().trim().isEmpty()) {
            lbMothod.setText(String.format(lbMothodText, item.getMethodText()));
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }

        // Same pattern as the method text: the property text is rebuilt, stored on the item, and
        // shown only if it is not blank after trimming.
        item.setPropertyText(item.createPropertyText());

        if (!item.getPropertyText().trim().isEmpty()) {
            lbProperty.setText(String.format(lbPropertyText, item.getPropertyText()));
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }
        // The coupon line appears only for a base coupon strictly above zero.
        if (item.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        // Any base discount other than 1 shows a discount line; compareTo ignores scale, so 1.00
        // also counts as no discount. The amount is basePrice × (1 − discount) passed through
        // bigDecimalFloor_2, for example 25 × (1 − 0.85) = 3.75.
        if (item.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText, BrilezoUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }
        // For package items, the property and method prices are recalculated and written back to
        // the item while the cell renders.
        if (item.getIsPackage() == CateTableData.TRUE) {
            item.setPropertyPrice(item.calculatePropertyPrice());
            item.setMethodPrice(item.calculateMethodPrice());
        }

        // A package id of 0 is a standalone line. It shows the order-discount badge when
        // isOrderDiscount is FALSE, and it prints a negative amount with privilege as "￥0.00"
        // instead of the negative value.
        if (item.getPackageId() == 0L) {
            lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == CateTableData.FALSE);
            lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == CateTableData.FALSE);
            labelPrice.setText(String.format("￥%s", item.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
            labelCount.setText(String.valueOf(item.getCount()));
            // For a count of 0 or a back-temp item, the count column shows the cancel count
            // instead.
            if (item.getCount() == 0 || item.isBackTemp()) {
                labelCount.setText(String.valueOf(item.getCancelCount()));
            }

            // Styles are reset on every call because a reused cell would otherwise keep the
            // previous item's colors. Product type 7 drops the icon and uses an orange tint with
            // 16px left padding, and weigh products get a red name and price.
            labelName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            if (item.getProductType() == 7) {
                labelName.setGraphic(null);
                labelName.setStyle("-fx-text-fill: rgb(244,165,108); -fx-padding: 0.0 0.0 0.0 16.0;");
                labelPrice.setStyle("-fx-text-fill: rgb(244,165,108);");
                labelCount.setStyle("-fx-text-fill: rgb(244,165,108);");
            } else {
                labelName.setStyle("-fx-text-fill: rgb(0,0,0); -fx-padding: 0.0;");
                labelPrice.setStyle("-fx-text-fill: rgb(0,0,0);");
                labelCount.setStyle("-fx-text-fill: rgb(0,0,0);");
                if (isWeighProduct) {
                    labelName.setStyle("-fx-text-fill: red;");
                    labelPrice.setStyle("-fx-text-fill: red;");
                }

            }

        } else {
            // Lines with a nonzero package id show no price or count, lose the icon, use a purple
            // name and never show the order-discount badge.
            labelPrice.setText("");
            labelCount.setText("");
            labelName.setStyle("-fx-text-fill: #ac21e0; ");
            labelName.setGraphic(null);
            lbIsOrderDiscount.setManaged(false);
            lbIsOrderDiscount.setVisible(false);
        }
    }
}
