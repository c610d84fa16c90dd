/*
 * Shows a scanned member coupon, decides whether it can be used on the current order, and on
 * confirm returns its effect to the listener. onCreate builds a flow pane of gift products with
 * single selection. initData fills the labels, collects every reason the coupon can't be used, and
 * hides the confirm button if there is any. onConfirm turns the card type into exactly one of a
 * cash amount, a discount or a chosen product. The card type string drives both switches, so a new
 * type has to be handled in both.
 */
package info.brilezo.cate.controller.dialog;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.flowcell.CouponProductCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.CardInfoData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

/**
 * 核销会员卡券：显示扫到的卡券，判断能否使用，确认后按券类型返回现金优惠、折扣或兑换商品。
 */
public class VerifyCouponsController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/verify_coupons";

    private BrilezoDialog dialog;

    @FXML private Label lbCardType;
    @FXML private Label lbCardMain;
    @FXML private Label lbCardTitle;
    @FXML private Label lbCardKeyWord;
    @FXML private Label lbMember;
    @FXML private Label lbVerifyAble;
    @FXML private Label lbChooseProduct;
    @FXML private FlowPane flowProduct;
    @FXML private Button buttonConfirm;

    /**
     * Holds the gift product cells. It is created once and is emptied in initData before the card
     * type is handled.
     */
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * Currently selected gift cell. Null means nothing is chosen, and a GIFT confirm is refused in
     * that state.
     */
    private CouponProductCellController curProductCellController;

    private CardInfoData curCardInfoData;

    private VerifyConfirmListener listener;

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
        // 兑换商品单选
        productFlowManager = new BrilezoFlowCellManager<>(flowProduct, "flowcell/coupon_product_flow_cell", event -> {
            // Clicking a cell unselects the previous one before selecting the new one, so at most
            // one stays selected. The cell's controller is read from the clicked node's user data.
            if (curProductCellController != null) {
                curProductCellController.initUnSelected();
            }
            curProductCellController = (CouponProductCellController) ((Node) event.getSource()).getUserData();
            curProductCellController.initSelected();
        });
    }

    @Override
    protected void onStartRepeat() {
        // Reset on each show so a product picked for an earlier coupon can't be confirmed.
        curProductCellController = null;
    }

    /**
     * @param moduleKey   使用场景
     * @param checkAmount 未减会员卡券的应付金额
     * @param couponData  卡券
     * @param memberData  卡券所属会员
     * @param isUsed      本单是否已使用过卡券（不可叠加的券不能再用）
     * @param detailDatas 当前点单商品，可为空
     */
    public void initData(String moduleKey, BigDecimal checkAmount, CardInfoData couponData, MemberInfoData memberData,
            boolean isUsed, ArrayList<OrderDetailData> detailDatas) {
        // couponData and checkAmount must be non-null, because their getters and compareTo are
        // called without checks. memberData may be null, which leaves the member label blank.
        curCardInfoData = couponData;
        curProductCellController = null;
        // isUseful starts true. Each failed rule sets it false and appends a reason, and all rules
        // are checked, so several reasons can show together.
        boolean isUseful = true;
        StringBuilder usefulLabel = new StringBuilder();

        lbCardTitle.setText(couponData.getTitle());
        lbMember.setText(memberData == null ? "" : String.format("会员：%s %s", memberData.getName(), memberData.getPhone()));
        lbCardKeyWord.setText(String.format("满%s元可用", BrilezoUtilsBigDecimal.bigDecimal2String_2(couponData.getLimitLeastCost())));
        // The amount must reach the minimum spend. With a limit of 50, a checkAmount of 49.99 adds
        // the reason, while exactly 50 passes.
        if (checkAmount.compareTo(couponData.getLimitLeastCost()) == -1) {
            usefulLabel.append("不满消费 ");
            isUseful = false;
        }
        // A value of 1 blocks the coupon only when the order has already used one. Any other
        // value, or an order that hasn't used one, passes.
        if (isUsed && couponData.getLimitSuperposed() == 1) {
            usefulLabel.append("不可叠加 ");
            isUseful = false;
        }

        // The product area is hidden and emptied first, so only the GIFT case, which shows it
        // again, displays products.
        lbChooseProduct.setVisible(false);
        flowProduct.setVisible(false);
        productFlowManager.setDatas(new ArrayList<>());
        switch (couponData.getCardType()) {
            case "CASH":
                lbCardType.setText("现金券");
                lbCardMain.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(couponData.getCashAmount())));
                break;
            case "DISCOUNT":
                lbCardType.setText("折扣券");
                // The discount is stored as a fraction and multiplied by 100 for display, so 0.85
                // becomes 85 before formatting.
                lbCardMain.setText(String.format("%s折", BrilezoUtilsBigDecimal.bigDecimal2String_0(
                        couponData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
                break;
            case "GIFT":
                lbCardType.setText("兑换券");
                ArrayList<ProductData> products = new ArrayList<>();
                // giftProductList is a JSON array of product ids parsed with fastjson. Each id is
                // looked up in the product map, and unknown ids and products whose status isn't 1
                // are skipped.
                if (couponData.getGiftProductList() != null && !couponData.getGiftProductList().isEmpty()) {
                    List<Long> giftIdList = JSON.parseArray(couponData.getGiftProductList(), Long.class);
                    for (Long id : giftIdList) {
                        ProductData data = CateSerializableManager.getInstance().getProductMap().get(id);
                        // 只提供在售商品
                        if (data != null && data.getStatus() == 1) {
                            products.add(data);
                        }
                    }
                    // The count uses every listed id, not only the offered ones. For example,
                    // three ids with one sold out still show 3选1 while only two cells appear.
                    lbCardMain.setText(String.format("%s选1", giftIdList.size()));
                }
                lbChooseProduct.setVisible(true);
                flowProduct.setVisible(true);
                productFlowManager.setDatas(products);
                // A coupon with nothing to choose is unusable, which also covers a null or empty
                // id list.
                if (products.isEmpty()) {
                    usefulLabel.append("无可选商品 ");
                    isUseful = false;
                }
                break;
            default:
                // Unknown types show the raw type name and are always unusable.
                lbCardType.setText(couponData.getCardType());
                lbCardMain.setText("");
                usefulLabel.append("不支持的卡券 ");
                isUseful = false;
                break;
        }

        // Confirm is both hidden and unmanaged, so it takes no layout space when the coupon can't
        // be used. onConfirm does not recheck these rules.
        buttonConfirm.setManaged(isUseful);
        buttonConfirm.setVisible(isUseful);
        usefulLabel.append(isUseful ? "可使用" : "不可使用");
        lbVerifyAble.setText(usefulLabel.toString());
    }

    @FXML
    public void onConfirm() {
        // curCardInfoData stays null until initData is called, and confirm does nothing before
        // that.
        if (dialog == null || curCardInfoData == null) {
            return;
        }
        BigDecimal couponAmount = null;
        BigDecimal discount = null;
        ProductData productData = null;
        switch (curCardInfoData.getCardType()) {
            case "CASH":
                couponAmount = curCardInfoData.getCashAmount();
                break;
            case "DISCOUNT":
                discount = curCardInfoData.getDiscount();
                break;
            case "GIFT":
                // For GIFT, the dialog stays open with a toast until a product cell has been
                // selected.
                if (curProductCellController == null) {
                    CateDialogHelper.getInstance().showToastDialog("请选择兑换商品", 1);
                    return;
                }
                productData = curProductCellController.getItem();
                break;
            default:
                // Unknown types return without closing the dialog. initData already hides confirm
                // for them.
                return;
        }
        // The dialog is closed before the listener is told.
        dialog.close();
        if (listener != null) {
            listener.onVerifyConfirm(couponAmount, discount, productData);
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setVerifyConfirmListener(VerifyConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Called only from onConfirm after the dialog closes; cancel never calls it.
     */
    public interface VerifyConfirmListener {
        /**
         * Exactly one argument is non-null, matching the card type.
         */
        void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData);
    }
}
