package info.brilezo.cate.controller.main;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.CouponPaperController;
import info.brilezo.cate.controller.dialog.FastFoodWeighProductController;
import info.brilezo.cate.controller.dialog.FindDebtorController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.flowcell.CheckoutPaymentController;
import info.brilezo.cate.controller.flowcell.CouponCellController;
import info.brilezo.cate.controller.flowcell.ProductFastFoodCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * 快餐店界面
 */
public class MainFastFoodController extends BrilezoController {

    public static final String PANE_NAME = "main/main_fast_food";
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    private CateDatabaseManager db;
    /**
     * This stays null until an order is set. The coupon click handler reads it without a null
     * check.
     */
    private OrderInfoData curOrderInfoData = null;
    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * 支付方式
     */
    @FXML
    private FlowPane flowPanePayment;
    private BrilezoFlowCellManager<PayModelData> flowCellManager;
    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;
    /**
     * Keyed by pay type. The stored amount is what fills the input field when that method is
     * selected again.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    @FXML
    private CheckBox checkBoxPay;

    /**
     * 优惠券
     */
    @FXML
    private FlowPane flowPaneCoupon;
    private BrilezoFlowCellManager<CouponData> couponCellManager;

    /**
     * 商品细节
     */
    @FXML
    private FlowPane flowProduct;
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    private ArrayList<ProductData> flowCellList;

    @FXML
    private ListView<OrderDetailData> lvProduct;

    @FXML
    private Label lbOrderAmount;

    @FXML
    private Label lbOrderCoupon;

    @FXML
    private Label labelPaidAmount;

    @FXML
    private Label labelRefundAmount;

    @FXML
    private Label labelPayableAmount;

    @FXML
    private Label lbNeedPay;

    @FXML
    private Label lableChange;

    @FXML
    private LabelTextFieldLabelPane lfPayment;

    /**
     * These listeners are built in onCreate and kept in fields, so the same instances can be
     * referred to after creation.
     */
    private ChangeListener<String> tfProductSearchChangeListener = null;
    private ChangeListener<Boolean> lfPaymentChangeListener = null;
    private ChangeListener<Boolean> tfProductSearchFocusedListener = null;

    // 应付金额、卡券优惠
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 已支付金额
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String fmtAllAmount;
    private String fmtCouponAmount;
    private String lbNeedPayText;
    private String lableChangeText;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;
    private CreditUserData curCreditUser;

    // 是否在输入界面
    private boolean isSearchFocus = false;
    private boolean isPayMemtFocus = false;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        db = CateAppManager.getInstance().getCateTableManager();
        flowCellList = new ArrayList<>();
        orderInfoDatas = new ArrayList<>();

        cateSM.setNeedRefreshCheckout(true);

        // 商品细节
        productFlowManager = new BrilezoFlowCellManager<>(flowProduct, "flowcell/product_fast_food_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Each flow cell's userData holds its controller, and the clicked product
                        // is read from that controller.
                        ProductFastFoodCellController controller = (ProductFastFoodCellController) ((Node) event.getSource()).getUserData();
                        ProductData productData = controller.getItem();
                        createOrderDetail(productData);
                    }
                });

        // 优惠券
        couponCellManager = new BrilezoFlowCellManager<>(flowPaneCoupon, "flowcell/coupon_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
                        CouponData couponData = controller.getItem();
                        // 已选中且 limitSuperposed 为 1 时不做处理
                        if (couponData.isSelected() && couponData.getLimitSuperposed() == 1) {

                        } else if (!couponData.isSelected() || couponData.getCardType().equals("GIFT") || couponData.getLimitSuperposed() == 1) {
                            // 现金券限定了商品时，订单中需含有其中之一才可使用
                            boolean isCanUseCash = false;
                            // A cash coupon with a non-empty limitProduct may only be used if at
                            // least one line of the current order has one of the listed product
                            // ids. An empty limitProduct means no product limit. Every other card
                            // type passes this check unconditionally.
                            if (couponData.getCardType().equals("CASH")) {
                                if (!couponData.getLimitProduct().isEmpty()){
                                    // limitProduct holds a JSON array of product ids.
                                    // curOrderInfoData must be set by now, because its details are
                                    // read here and its coupon info is read below.
                                    List<Long> limitIdList=JSON.parseArray(couponData.getLimitProduct(),Long.class);
                                    for (OrderDetailData detailData : curOrderInfoData.getOrderDetailDatas()) {
                                        if (limitIdList.contains(detailData.getProductId())){
                                            isCanUseCash=true;
                                            break;
                                        }
                                    }
                                }else {
                                    isCanUseCash=true;
                                }
                            }else {
                                isCanUseCash=true;
                            }
                            if (isCanUseCash) {
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(CouponPaperController.PANE_NAME)
                                        .show();

                                // && binds tighter than ||, so this is true if the order already
                                // carries coupon card info, or if this session has a CouponsData
                                // with at least one coupon counted in the used map.
                                boolean isUsed = !curOrderInfoData.getCouponCardInfo().isEmpty() ||
                                        cateSM.getCurCouponsData() != null && cateSM.getUsedCouponHahsMap().size() > 0;
                                // Order lines flagged isBackTemp are left out of the list handed
                                // to the coupon dialog.
                                ArrayList<OrderDetailData> detailDatas=new ArrayList<>();
                                for (OrderDetailData data : lvProduct.getItems()) {
                                    if (!data.isBackTemp()){
                                        detailDatas.add(data);
                                    }
                                }
                                // The dialog gets the amount before any card coupon is taken off.
                                // For example, shouldAmount 80 plus cardCouponPrivilege 20 gives
                                // 100.
                                BrilezoController.getController(CouponPaperController.class)
                                        .initData(curOrderInfoData.getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, isUsed,detailDatas);
                                BrilezoController.getController(CouponPaperController.class)
                                        .setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                                            @Override
                                            public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                                                // The CouponsData is created the first time it is
                                                // needed and stored on cateSM. Every later coupon in
                                                // the same order then appends to the same lists.
                                                CouponsData couponsData = cateSM.getCurCouponsData();
                                                if (couponsData == null) {
                                                    couponsData = new CouponsData();
                                                    cateSM.setCurCouponsData(couponsData);
                                                }
                                                // A coupon can carry both an amount and a discount.
                                                // Each one that is present is added to its list, and
                                                // prices are recalculated after each addition.
                                                if (couponAmount != null) {
                                                    couponsData.getCouponList().add(couponAmount);
                                                    aboutPrice();
                                                }
                                                if (discount != null) {
                                                    couponsData.getDiscountList().add(discount);
                                                    aboutPrice();
                                                }
                                                // For a gift coupon, the gift product id is recorded
                                                // at once. The gift order line is added later:
                                                // through the time-price dialog for type 2, the
                                                // weighing dialog for type 4, or the package dialog
                                                // for packages. Other products are added directly as
                                                // one "eatIn" unit.
                                                if (productData != null) {
                                                    couponsData.getGiftIdList().add(productData.getId());
                                                    if (productData.getType() == 2) {
                                                        CateDialogHelper.getInstance()
                                                                .loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
                                                                .show();
                                                        BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                                                        BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                                            @Override
                                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                                afterCreateOrderDetail(orderDetailData, productData);
                                                            }
                                                        });
                                                    } else if (productData.getType() == 4) {
                                                        CateDialogHelper.getInstance()
                                                                .loadDialogDataUrl(FastFoodWeighProductController.PANE_NAME)
                                                                .show();
                                                        BrilezoController.getController(FastFoodWeighProductController.class).setProduct(productData, "eatIn");
                                                        BrilezoController.getController(FastFoodWeighProductController.class).setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
                                                            @Override
                                                            public void createOrderDetail(OrderDetailData orderDetailData) {
                                                                afterCreateOrderDetail(orderDetailData, productData);
                                                            }
                                                        });
                                                    } else {
                                                        OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                                                        // A package gift is added only when the package
                                                        // dialog confirms. Cancelling that dialog adds no
                                                        // line.
                                                        if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                                            CateDialogHelper.getInstance()
                                                                    .loadDialogDataUrl(PackagePaneController.PANE_NAME)
                                                                    .show();
                                                            ArrayList<OrderDetailData> packageDatas = new ArrayList<>();
                                                            packageDatas.clear();
                                                            for (OrderDetailData data : giveOrderDetailData.getOrderDetailDatas()) {
                                                                packageDatas.add(data);
                                                            }
                                                            BrilezoController.getController(PackagePaneController.class).setProductDetails(giveOrderDetailData, true);
                                                            BrilezoController.getController(PackagePaneController.class).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
                                                                @Override
                                                                public void onOrderPackageConfirm() {
                                                                    afterCreateOrderDetail(giveOrderDetailData, productData);
                                                                }

                                                                @Override
                                                                public void onOrderPackageCancel(int type) {

                                                                }

                                                                @Override
                                                                public void onOrderChooseProperty() {
                                                                    onProperty();
                                                                }
                                                            });
                                                        } else {
                                                            afterCreateOrderDetail(giveOrderDetailData, productData);
                                                        }
                                                    }
                                                }
                                                // This counts how many times each coupon id has been
                                                // applied, starting at 1 on first use. It runs as
                                                // soon as the coupon dialog confirms, whether or not
                                                // a gift line is added afterwards.
                                                if (cateSM.getUsedCouponHahsMap().get(couponData.getId()) == null) {
                                                    cateSM.getUsedCouponHahsMap().put(couponData.getId(), 1);
                                                } else {
                                                    Integer count = cateSM.getUsedCouponHahsMap().get(couponData.getId());
                                                    count = count + 1;
                                                    cateSM.getUsedCouponHahsMap().put(couponData.getId(), count);
                                                }
                                                showCouponData();
                                            }

                                            // A gift line gets base discount 1 and a base coupon
                                            // equal to its price before privileges. For example,
                                            // an amount of 12.00 gives a baseCoupon of 12.00. The
                                            // line is marked as coupon type 2.
                                            private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                                                giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                                                giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                                                giveOrderDetailData.setCouponType(2);
                                                // Gift lines are inserted at index 0 so they show at
                                                // the top of the list. They are also tracked in the
                                                // coupon order details kept on cateSM.
                                                lvProduct.getItems().add(0, giveOrderDetailData);
                                                cateSM.getCouponOrderDetails().add(giveOrderDetailData);
                                                showCheckoutData();
                                            }
                                        });
                            } else {
                                // Reached only when a product-limited cash coupon matches no line
                                // in the order.
                                CateDialogHelper.getInstance()
                                        .showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
                            }
                        } else {
                            // 已选中的非礼品券再次点击
                            plusCoupon(couponData);
                        }
                    }
                });

        lvProduct.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/fast_food_order_info_list_cell"));

        initProductData();

        // The labels' initial texts are captured once here, before any refresh overwrites them.
        // They serve as the templates for the amounts shown later.
        fmtAllAmount = lbOrderAmount.getText();
        fmtCouponAmount = lbOrderCoupon.getText();
        fmtPayableAmount = labelPayableAmount.getText();
        lbNeedPayText = lbNeedPay.getText();
        lableChangeText = lableChange.getText();
        fmtPaidAmount = labelPaidAmount.getText();
        fmtRefundAmount = labelRefundAmount.getText();

        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();

        flowCellManager = new BrilezoFlowCellManager<>(flowPanePayment, "flowcell/checkout_payment",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();
                        // Clicking a disabled payment method does nothing and leaves the current
                        // selection unchanged.
                        if (controller.getItem().isDisable()) {
                            return;
                        }
                        // The previous method is kept in curPayModelDataTemp so that a rejected
                        // choice can fall back to it.
                        if (curPayModelData != null) {
                            curPayModelData.setSelected(false);
                            curPayModelDataTemp = curPayModelData;
                        }
                        curPayModelData = controller.getItem();
                        curPayModelData.setSelected(true);
                        initPayModel();

                        if (curPayModelData != null) {
                            lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
                        }

                        // With hybrid payment on, a method that cannot take part in hybrid payment
                        // is not kept. Selection returns to the previous method, or to the first
                        // method in payModelDatas if the previous one is unsuitable too, so that
                        // list must not be empty here. On the first click there is no previous
                        // method, and the handler stops with the new method still selected.
                        if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {
                            if (curPayModelDataTemp != null) {
                                if (curPayModelData != null) {
                                    curPayModelData.setSelected(false);
                                }
                                if (isNotAdaptHybridPay(curPayModelDataTemp)) {
                                    // 之前的方式也不支持混合支付时，改用第一种支付方式
                                    curPayModelDataTemp = payModelDatas.get(0);
                                }
                                curPayModelDataTemp.setSelected(true);
                                curPayModelData = curPayModelDataTemp;
                                initPayModel();
                                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                                    // A stored amount of zero is shown as an empty field rather
                                    // than as a number.
                                    lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                                    lfPayment.getTextField().selectEnd();
                                } else {
                                    lfPayment.getTextField().clear();
                                }
                            }
                            return;
                        }

                        // The input field shows the amount already entered for this pay type, if
                        // there is one. Otherwise the field is cleared.
                        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                        } else {
                            lfPayment.getTextField().clear();
                        }
                        lfPayment.getTextField().requestFocus();
                        lfPayment.getTextField().selectEnd();

                        resetPayway();
                        isHybridPay(checkBoxPay.isSelected());
                        // Every branch compares the remaining amount, shouldAmount minus havePaid,
                        // with zero. compareTo returns -1, 0 or 1, so "< 1" means at most zero and
                        // "== 1" means above zero. For example, shouldAmount 50 with havePaid 50
                        // leaves 0, which rejects credit, member wallet, WeChat, online Alipay and
                        // free.
                        switch (curPayModelData.getPayType()) {
                            case "credit":
                                if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    CateDialogHelper.getInstance()
                                            .showToastDialog("应付金额为零，不能使用挂账", 1);
                                    selectOLdPayModel();
                                    return;
                                }
                                aboutPrice();
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(FindDebtorController.PANE_NAME)
                                        .show();
                                // The credit checkout runs only after a debtor is confirmed.
                                // Cancelling restores the earlier payment method.
                                BrilezoController.getController(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {
                                    @Override
                                    public void onConfirm(CreditUserData data) {
                                        curCreditUser = data;
                                        creditCheckout(curCreditUser);
                                    }

                                    @Override
                                    public void onCancel() {
                                        selectOLdPayModel();
                                    }
                                });
                                break;
                            case "member_wallet":
                                if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                    member();
                                } else {
                                    CateDialogHelper.getInstance()
                                            .showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
                                    selectOLdPayModel();
                                }
                                break;
                            case "wx":
                                if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                    // On a union POS, online payment is refused while the
                                    // union_type_kuai_qian_com setting is empty.
                                    if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                                        CateDialogHelper.getInstance()
                                                .showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                        selectOLdPayModel();
                                        return;
                                    } else {
                                        // Methods flagged as combine use the shared WeChat/Alipay
                                        // flow instead of the single-provider one.
                                        if (curPayModelData.isCombine()) {
                                            wxOrAlipay();
                                        } else {
                                            wx();
                                        }
                                    }
                                } else {
                                    CateDialogHelper.getInstance()
                                            .showToastDialog("应付金额为零，不能使用微信支付", 1);
                                    selectOLdPayModel();
                                }
                                break;
                            case "alipay":
                                // When isUseAlipay is 0, Alipay is handled as an amount typed in
                                // by hand: the field is filled with the current amount. The pay
                                // amount is recorded only the first time, and only if the field
                                // holds a value above zero.
                                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
                                    lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
                                    if (!paidDataMap.containsKey(curPayModelData.getPayType()) && !lfPayment.getTextField().getText().trim().isEmpty()
                                            && BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                                    }
                                } else {
                                    if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                        if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                                            CateDialogHelper.getInstance()
                                                    .showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                            selectOLdPayModel();
                                            return;
                                        } else {
                                            if (curPayModelData.isCombine()) {
                                                wxOrAlipay();
                                            } else {
                                                alipay();
                                            }
                                        }
                                    } else {
                                        CateDialogHelper.getInstance()
                                                .showToastDialog("应付金额为零，不能使用支付宝支付", 1);
                                        selectOLdPayModel();
                                    }
                                }
                                break;
                            case "free":
                                if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    CateDialogHelper.getInstance()
                                            .showToastDialog("应付金额为零，不能使用免单!", 1);
                                    selectOLdPayModel();
                                    return;
                                }

                                // Free is allowed only when no other method holds an amount. The
                                // selection is reverted first, and then the warning depends on
                                // whether any online method is present. Alipay counts as online
                                // only when isUseAlipay is 1.
                                if (paidDataMap.size() > 0) {
                                    selectOLdPayModel();
                                    if (paidDataMap.get("wx") != null ||
                                            paidDataMap.get("member_wallet") != null ||
                                            paidDataMap.get("credit") != null ||
                                            (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 &&
                                                    paidDataMap.get("alipay") != null) ||
                                            paidDataMap.get("union_online") != null) {
                                        CateDialogHelper.getInstance()
                                                .showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
                                        return;

                                    } else {
                                        CateDialogHelper.getInstance()
                                                .showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
                                        return;
                                    }
                                }
                                // Without the eat_order_free permission, the staff member must
                                // pass permission verification. Cancelling that check restores the
                                // earlier method.
                                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
                                    free();
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                                    BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                        @Override
                                        public void onConfirm(String permissionList) {
                                            // permissionList is a String, so this is a substring
                                            // match, not a list lookup.
                                            if (permissionList.contains("eat_order_free")) {
                                                free();
                                            } else {
                                                CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                            }
                                        }
                                    });
                                    BrilezoController.getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            selectOLdPayModel();
                                        }
                                    });
                                }
                                break;
                            // Other pay types only trigger a price recalculation here.
                            default:
                                aboutPrice();
                                break;
                        }
                    }
                });

        tfProductSearchChangeListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A null or empty search text restores the full product list instead of running a
                // search.
                if (newValue == null || newValue.isEmpty()) {
                    initProductData();
                    return;
                }
                searchProductData(newValue);
            }
        };

        lfPaymentChangeListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The two focus flags are always set as a pair, one true and one false. They
                // change only when a field gains focus, so losing focus leaves them as they were.
                if (newValue) {
                    MainFastFoodController.this.isSearchFocus = false;
                    MainFastFoodController.this.isPayMemtFocus = true;
                }
            }
        };

        tfProductSearchFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    MainFastFoodController.this.isSearchFocus = true;
                    MainFastFoodController.this.isPayMemtFocus = false;
                }
            }
        };
    }
}
