package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.CouponPaperController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.flowcell.CheckoutPaymentController;
import info.brilezo.cate.controller.flowcell.CouponCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MarketDiscountData;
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
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * 结账数据相关
 */
public class CheckoutController extends BrilezoController {
    /**
     * Layout path used to load this pane.
     */
    public static String PANE_NAME = "checkout/checkout";
    @FXML
    private Label lbCheckOutTime;

    private String fmtCheckOutTime;

    @FXML
    private Label labelEatCount;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelOrderTime;

    private String fmtEatCount;
    private String fmtOrderNum;
    private String fmtOrderTime;


    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private ToggleButton tbCanceledProduct;
    private ToggleGroup productGroup;
    @FXML
    private ListView<OrderDetailData> listViewProduct;
    private ObservableList<OrderDetailData> orderDetailDatas;

    @FXML
    private Label labelAllAmount;
    @FXML
    private Label labelServer;
    @FXML
    private Label labelGiftCount;
    @FXML
    private Label labelCouponAmount;

    @FXML
    private Label labelPaidAmount;
    @FXML
    private Label labelRefundAmount;
    private String fmtGiftCount;
    private String fmtAllAmount;
    private String fmtServerAmount;
    private String fmtCouponAmount;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;

    @FXML
    private ToggleButton tbMemberCard;
    @FXML
    private ToggleButton tbMemberPhone;
    @FXML
    private ToggleButton tbMemberSwipingCard;
    @FXML
    private ToggleButton tbMemberWxScan;
    private ToggleGroup memberGroup;
    @FXML
    private ListView<MarketDiscountData> lvMemberInfo;
    private ObservableList<MarketDiscountData> marketDiscountDatas;
    @FXML
    private CheckBox chbRePay;

    @FXML
    private FlowPane flowPanePayment;
    private BrilezoFlowCellManager<PayModelData> flowCellManager;

    @FXML
    private FlowPane flowPaneCoupon;
    private BrilezoFlowCellManager<CouponData> couponCellManager;

    @FXML
    private Label labelPayableAmount;
    @FXML
    private LabelTextFieldLabelPane lfPayment;
    @FXML
    private Label lbNeedPay;
    @FXML
    private Label lableChange;
    private String lbNeedPayText;
    private String lableChangeText;

    private ArrayList<PayModelData> payModelDatas;
    /**
     * The currently selected payment mode. curPayModelDataTemp holds the one selected before it.
     */
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;

    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;//当前待结账订单

    private ResourceBundle rb;

    private CateDatabaseManager db;

    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Running total of cash coupon amounts applied to this checkout.
     */
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Amounts entered per pay type, keyed by the pay type string.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    private boolean isRecheckout = false;

    @FXML
    private CheckBox checkBoxPay;//混合支付

    @Override
    protected void onCreate() {
        doWithScreenSize();
        db = CateAppManager.getInstance().getCateTableManager();
        rb = CateAppManager.getInstance().getResourceBundle();
        cateSM = CateSerializableManager.getInstance();
        orderDetailDatas = FXCollections.observableArrayList();
        marketDiscountDatas = FXCollections.observableArrayList();

        currOrderInfoDataList = new ArrayList<>();

        // The label texts from the layout are kept here as format templates before anything
        // overwrites them. They can only be captured once, in onCreate, because every later update
        // replaces the label text.
        fmtCheckOutTime = lbCheckOutTime.getText();

        fmtEatCount = labelEatCount.getText();
        fmtOrderNum = labelOrderNum.getText();
        fmtOrderTime = labelOrderTime.getText();

        fmtGiftCount = labelGiftCount.getText();
        fmtAllAmount = labelAllAmount.getText();
        fmtCouponAmount = labelCouponAmount.getText();
        fmtPayableAmount = labelPayableAmount.getText();
        fmtServerAmount = labelServer.getText();
        lbNeedPayText = lbNeedPay.getText();
        lableChangeText = lableChange.getText();

        fmtPaidAmount = labelPaidAmount.getText();
        fmtRefundAmount = labelRefundAmount.getText();

        productGroup = new ToggleGroup();
        tbOrderedProduct.setToggleGroup(productGroup);
        tbCanceledProduct.setToggleGroup(productGroup);

        memberGroup = new ToggleGroup();
        tbMemberCard.setToggleGroup(memberGroup);
        tbMemberPhone.setToggleGroup(memberGroup);
        tbMemberSwipingCard.setToggleGroup(memberGroup);
        tbMemberWxScan.setToggleGroup(memberGroup);

        payModelDatas = new ArrayList<PayModelData>();
        paidDataMap = new HashMap<String, BigDecimal>();

        flowCellManager = new BrilezoFlowCellManager<PayModelData>(flowPanePayment,
                "flowcell/checkout_payment", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();
                // A disabled payment mode ignores the click, so the current selection and the
                // saved previous selection stay unchanged.
                if (controller.getItem().isDisable()) {//不可用状态不可选
                    return;
                }
                // The previous mode is kept in curPayModelDataTemp so that a rejected choice
                // (hybrid mismatch, missing port, zero amount, free-order refusal) can be reverted
                // to it.
                if (curPayModelData != null) {//点击其他支付方式需要保存当前的支付方式
                    curPayModelData.setSelected(false);
                    curPayModelDataTemp = curPayModelData;
                }
                curPayModelData = controller.getItem();
                curPayModelData.setSelected(true);

                initPayModel();

                if (curPayModelData != null) {
                    lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
                }

                //混合支付时，不适用的支付方式取消选择，改用另外可用的支付方式
                if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {
                    // With no previous mode to fall back on, the unsuitable mode stays selected
                    // and the click still ends at the return below.
                    if (curPayModelDataTemp != null) {
                        if (curPayModelData != null) {//将当前的支付方式设置为不选中
                            curPayModelData.setSelected(false);
                        }
                        if (isNotAdaptHybridPay(curPayModelDataTemp)) {
                            // The fallback is the first entry of payModelDatas, so that list must
                            // be non-empty here. Whether that first entry suits hybrid payment is
                            // not checked.
                            curPayModelDataTemp = payModelDatas.get(0);//改用第一个支付方式
                        }
                        curPayModelDataTemp.setSelected(true);

                        curPayModelData = curPayModelDataTemp;

                        initPayModel();

                        // An amount already entered for this pay type is shown again. A stored
                        // zero is shown as an empty field rather than "0.00".
                        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                                    "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                            lfPayment.getTextField().selectEnd();
                        } else {
                            lfPayment.getTextField().clear();
                        }

                    }
                    // Returning here skips focusing the field and the per-type dispatch below, so
                    // a reverted hybrid choice never starts a payment.
                    return;
                }

                if (paidDataMap.containsKey(curPayModelData.getPayType())) {//已支付的信息展示
                    lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                            "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                } else {
                    lfPayment.getTextField().clear();
                }
                lfPayment.getTextField().requestFocus();
                lfPayment.getTextField().selectEnd();//自动选择

                resetPayway();

                isHybridPay(checkBoxPay.isSelected());
                switch (curPayModelData.getPayType()) {
                    case "alipay":

                        // When Alipay is not used as an online channel (flag 0), it behaves like
                        // an offline type. The field is pre-filled with the amount still due for
                        // this mode and no online flow starts.
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
                            lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));

                            // compareTo(...) == 1 means strictly greater than zero. The entry is
                            // recorded only once per pay type, and it stores the model's pay
                            // amount, not the text just put in the field.
                            if (!paidDataMap.containsKey(curPayModelData.getPayType()) && !lfPayment.getTextField().getText().trim().isEmpty() && BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                            }
                        } else if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                            CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                            selectOldPayModel();
                        } else {
                            if (curPayModelData.isCombine()) {
                                wxOrAlipay();
                            } else {
                                alipay();
                            }
                        }
                        break;
                    case "wx":
                        if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                            CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                            selectOldPayModel();
                        } else {
                            if (curPayModelData.isCombine()) {
                                wxOrAlipay();
                            } else {
                                wx();
                            }
                        }
                        break;
                    case "member_wallet":
                        // The wallet is offered only while shouldAmount minus havePaid is above
                        // zero. For example, 50.00 due with 50.00 paid is refused and the
                        // selection reverts.
                        if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            member();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
                            selectOldPayModel();
                        }
                        break;
                    case "union":
                        if (cateSM.isRealUnionPos()) {
                            // On a second checkout the card is charged only when the re-pay box is
                            // ticked. On a non-real union POS this case does nothing.
                            if (isRecheckout) {//这里结二次账
                                if (chbRePay.isSelected()) {
                                    unionPay();
                                }
                            } else {
                                unionPay();
                            }
                        }
                        break;
                    case "free":
                        // A free order is allowed only before any amount is recorded. The
                        // selection is reverted first, and the warning then depends on whether an
                        // online type is among the entries.
                        if (paidDataMap.size() > 0) {
                            selectOldPayModel();
                            // Alipay counts as online here only when it is configured as an online
                            // channel (flag 1), matching the check above.
                            if (paidDataMap.get("wx") != null || paidDataMap.get("member_wallet") != null
                                    || paidDataMap.get("credit") != null
                                    || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.get("alipay") != null)
                                    || paidDataMap.get("union_online") != null) {
                                CateDialogHelper.getInstance().showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
                                return;
                            } else {
                                CateDialogHelper.getInstance().showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
                                return;
                            }
                        } else {
                            // Without the "eat_order_free" permission, a verification dialog is
                            // shown. Its confirm listener re-checks the granted list, and
                            // cancelling restores the previous mode.
                            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
                                free();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                                BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                    @Override
                                    public void onConfirm(String permissionList) {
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
                                        selectOldPayModel();
                                    }
                                });
                                // The return keeps the pending verification from falling through,
                                // while the free-order mode stays selected until the dialog
                                // answers.
                                return;
                            }
                        }
                        break;
                    case "credit":
                        keyActionCredit();
                        break;
                    case "union_online":
                        unionOnline();
                        break;
                    default:
                        // Any other pay type only refreshes the computed amounts.
                        aboutPrice();
                        break;
                }

            }
        });
        couponCellManager = new BrilezoFlowCellManager<CouponData>(flowPaneCoupon,
                "flowcell/coupon_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
                CouponData couponData = controller.getItem();
                // An already selected coupon that cannot be stacked ignores further clicks.
                if (couponData.isSelected() && couponData.getLimitSuperposed() == 1) {
                    //不可选
                    return;
                }
                // Clicking an already selected stackable coupon that is not a gift coupon adds
                // another use of it instead of reopening the dialog.
                if (couponData.isSelected() && !couponData.getCardType().equals("GIFT") &&
                        couponData.getLimitSuperposed() != 1) {
                    plusCoupon(couponData);
                } else {
                    boolean canVerify = false;
                    if (couponData.getCardType().equals("CASH")) {
                        // A cash coupon with a product limit holds a JSON array of product ids. It
                        // is usable only if at least one detail line of any pending order has one
                        // of those ids. An empty limit means no restriction.
                        if (!couponData.getLimitProduct().isEmpty()) {
                            List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                            for (OrderInfoData order : currOrderInfoDataList) {
                                for (OrderDetailData detailData : order.getOrderDetailDatas()) {
                                    if (limitIdList.contains(detailData.getProductId())) {
                                        canVerify = true;
                                        break;
                                    }
                                }

                                if (canVerify) {
                                    break;
                                }
                            }
                        } else {
                            canVerify = true;
                        }
                    } else {
                        canVerify = true;
                    }
                    if (canVerify) {
                        CateDialogHelper.getInstance().loadDialogDataUrl(CouponPaperController.PANE_NAME).show();
                        // Coupons are always attached to the first pending order, so
                        // currOrderInfoDataList must be non-empty when a coupon is clicked.
                        boolean isUsed = !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty()
                                || (currOrderInfoDataList.get(0).getCouponsData() != null && currOrderInfoDataList.get(0).getUsedCouponIdList().size() > 0);//已有卡券信息或已使用其他卡券

                        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
                        for (OrderDetailData data : listViewProduct.getItems()) {
                            // Lines marked as returned are left out of what the coupon dialog
                            // sees.
                            if(!data.isBackTemp()){//过滤退货项
                                detailDatas.add(data);
                            }
                        }

                        // The amount passed is shouldAmount plus cash coupons already applied,
                        // i.e. the total before coupon deductions. For example, 80.00 payable with
                        // 20.00 in cash coupons passes 100.00.
                        BrilezoController.getController(CouponPaperController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, isUsed, detailDatas);
                        BrilezoController.getController(CouponPaperController.class).setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                            @Override
                            public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                                // The coupon container is created on first use and stored on the
                                // first order.
                                CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
                                if (couponsData == null) {
                                    couponsData = new CouponsData();
                                    currOrderInfoDataList.get(0).setCouponsData(couponsData);
                                }
                                // The dialog may return any mix of the three results. Each
                                // non-null one is handled independently.
                                if (couponAmount != null) {//代金券
                                    couponsData.getCouponList().add(couponAmount);
                                    // Only cash coupons add to cardCouponPrivilege. A discount
                                    // coupon is just recorded in the discount list and applied by
                                    // the recalculation.
                                    cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                    aboutPrice();

                                }
                                if (discount != null) {//折扣券
                                    couponsData.getDiscountList().add(discount);
                                    aboutPrice();
                                }
                                if (productData != null) {//礼品券
                                    couponsData.getGiftIdList().add(productData.getId());
                                    // Type 2 products need a price entered through the time-price
                                    // dialog, and type 4 products need weighing input. The gift
                                    // line is created only when that dialog confirms.
                                    if (productData.getType() == 2) {
                                        CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                                        BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                                        BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                afterCreateOrderDetail(orderDetailData, productData);
                                            }
                                        });
                                    } else if(productData.getType() == 4){//称重商品处理
                                        CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                                        BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                                        BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                afterCreateOrderDetail(orderDetailData, productData);
                                            }
                                        });
                                    }else {
                                        final OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                                        // Package products open the package dialog first.
                                        // Cancelling it adds no gift line.
                                        if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                            CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();
                                            ArrayList<OrderDetailData> packageDatas = new ArrayList<>();
                                            packageDatas.clear();
                                            for (OrderDetailData data : giveOrderDetailData.getOrderDetailDatas()) {//取出套餐的商品详情
                                                packageDatas.add(data);
                                            }
                                            BrilezoController.getController(PackagePaneController.class).setProductDetails(giveOrderDetailData, true);
                                            BrilezoController.getController(PackagePaneController.class).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
                                                @Override
                                                public void onOrderPackageConfirm() {
                                                    afterCreateOrderDetail(giveOrderDetailData, productData);
                                                }

                                                @Override
                                                public void onOrderPackageCancel(int position) {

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

                                // The coupon id is recorded on the first order whichever kind of
                                // coupon was applied.
                                currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());
                                showCouponData();

                            }

                            private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                                // The gift line keeps a discount of 1 and sets its coupon amount
                                // to the full amount without privilege, so the coupon covers the
                                // whole price of the gift.
                                giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                                giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                                giveOrderDetailData.setCouponType(2);
                                giveOrderDetailData.setPrintCount(1);
                                giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                                // Gift lines are inserted at the top of the product list.
                                listViewProduct.getItems().add(0, giveOrderDetailData);

                                // The coupon detail list is created lazily as a
                                // CopyOnWriteArrayList.
                                if (currOrderInfoDataList.get(0).getCouponOrderDetailDatas() == null) {
                                    currOrderInfoDataList.get(0).setCouponOrderDetailDatas(new CopyOnWriteArrayList<OrderDetailData>());
                                }
                                currOrderInfoDataList.get(0).getCouponOrderDetailDatas().add(giveOrderDetailData);
                            }
                        });
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
                    }
                }
            }
        });
        // Both lists render through layout-based cells, one layout per list.
        listViewProduct.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_order_detail_list_cell"));
        lvMemberInfo.setCellFactory(BrilezoListCell.forListView(MarketDiscountData.class,
                "listcell/checkout_market_discount_list_cell"));
    }

}
