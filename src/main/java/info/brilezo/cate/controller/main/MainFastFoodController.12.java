package info.brilezo.cate.controller.main;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.cate.controller.dialog.FastFoodWeighProductController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ProductCouponDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.ScanCodeFindCardController;
import info.brilezo.cate.controller.dialog.VerifyCouponsController;
import info.brilezo.cate.controller.main.child.FastFoodAllOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.CardInfoData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

/**
 * 主页面：快餐页面 */
public class MainFastFoodController extends BrilezoController {
    public static final String PANE_NAME = "main/main_fast_food";

    @FXML
    private ListView<OrderDetailData> lvProduct;        // 订单产品列表
    private PageBean productPageBean;                   // 分页信息
    private int curProductPage = 1;                     // 当前商品页码

    private OrderDetailData curOrderDetailData = null;  // 订单选中项
    private OrderInfoData curOrderInfoData;             // 当前订单数据
    /**
     * The whole-order discount uses a 100 scale, where 100 means no discount. Per-line
     * baseDiscount uses a 0 to 1 scale instead.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");// 折扣
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 优惠券优惠金额
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 抹零优惠金额
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;    // 应收金额
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 卡券优惠总额

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    @FXML
    public void onDiscount() {
        if (curOrderDetailData != null) {
            // A non-zero orderId means the line already belongs to a saved order. Only new lines
            // with orderId 0 can be discounted or reduced.
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            StaffAccountData data = CateSerializableManager.getInstance().getCurStaffAccountData();
            // Without the "eat_product_discount" permission, another staff member can authorise
            // through the verification dialog. Their account, not the current one, is then handed
            // to the discount dialog.
            if (data.getPermissionList().contains("eat_product_discount")) {
                discount(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                            discount(staffAccountData);
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                        }
                    }
                });
            }
        }
    }

    private void discount(StaffAccountData staffAccountData) {
        // Coupon type 2 marks gift lines, as afterCreateOrderDetail sets it. Such lines are
        // refused here and in privilege().
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }

        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！", 1);
            return;
        }

        CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductDiscountDialogController.class).setStaffAccount(staffAccountData);
        BrilezoController.getController(ProductDiscountDialogController.class).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
            @Override
            public void setProductDiscount(String value) {
                // The input is a whole percentage capped at 100 and stored as a fraction with two
                // decimals, rounded half up. For example, "85" becomes 0.85 and "100" becomes
                // 1.00. Empty input is refused here.
                if (!value.isEmpty() && Integer.parseInt(value) <= 100) {
                    // The old discount is kept so the line can be rolled back. The new value is
                    // applied first because getAmountWithPrivilege reads it.
                    BigDecimal discount = curOrderDetailData.getBaseDiscount();
                    // 把字符串转换为BigDecimal
                    BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(value);
                    // 调用divide方法进行除法操作
                    BigDecimal result = discountTemp.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                    curOrderDetailData.setBaseDiscount(result);
                    // A discount that drives the line amount below zero is undone and refresh is
                    // skipped, so the list never shows a negative line.
                    if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                        curOrderDetailData.setBaseDiscount(discount);
                        CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                    } else {
                        refresh();
                    }
                } else {
                    CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
                }
            }
        });
    }

    @FXML
    public void onPrivilege() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            StaffAccountData data = CateSerializableManager.getInstance().getCurStaffAccountData();
            if (data.getPermissionList().contains("eat_product_discount")) {
                privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                            privilege(staffAccountData);
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                        }
                    }
                });
            }
        }
    }

    private void privilege(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }

        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
            return;
        }


        CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductCouponDialogController.class).setStaffAccount(staffAccountData);
        BrilezoController.getController(ProductCouponDialogController.class).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {

            @Override
            public void setProductCoupon(String value) {
                // The same apply-then-check rule as discount: the previous coupon is restored if
                // the line amount would go negative.
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                // 把字符串转换为BigDecimal
                BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(value);
                curOrderDetailData.setBaseCoupon(baseCouponTemp);
                if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                    curOrderDetailData.setBaseCoupon(baseCoupon);
                    CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                } else {
                    refresh();
                }
            }
        });
    }


    @FXML
    public void onProductUp() {
        // Pages are numbered from 1.
        if (curProductPage > 1) {
            curProductPage--;
            showProductData();
        }
    }

    @FXML
    public void onProductDown() {
        // Paging forward needs page info to be loaded first, because it bounds the page count.
        if (productPageBean != null) {
            if (curProductPage < productPageBean.getPageCount()) {
                curProductPage++;
                showProductData();
            }
        }
    }

    @FXML
    public void onAllOrder() {
        cateApp.initRootPaneByFxmlName(FastFoodAllOrderController.PANE_NAME);
    }

    @FXML
    public void onConponDiscount() {
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutDiscountCouponController.PANE_NAME).show();
        BrilezoController.getController(CheckoutDiscountCouponController.class).showCouponDiscount(couponPrivilege, curDiscount);
        BrilezoController.getController(CheckoutDiscountCouponController.class).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
            @Override
            public void onConfirm(BigDecimal coupon, BigDecimal discount) {
                // Changing the order discount or coupon changes the amount due, so any earlier
                // rounding-off amount is cleared rather than left stale.
                maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                curDiscount = discount;
                // A zero discount is treated as invalid input. The discount falls back to 100 so
                // the order is not priced at nothing.
                if (curDiscount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                    curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
                    CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_discount_error"), 2);
                }

                couponPrivilege = coupon;
                aboutPrice();
            }
        });
    }

    @FXML
    public void onMoLing() {
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
            // Rounding off takes the fractional part of the amount due. For example, 23.45 gives
            // 0.45, leaving 23.00 to pay.
            maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
            aboutPrice();
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    // This dialog returns the permissions as one string, so this check is a
                    // substring match.
                    if (permissionList.contains("eat_order_zero")) {
                        maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                        aboutPrice();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
                    }
                }
            });
        }
    }

    @FXML
    public void onVerifyCoupon() {
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindCardController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                // A null code, or a scan reported as unsuccessful, is ignored without a message.
                if (code == null) return;
                if (isSuccess) {
                    // Verification goes over the socket connection, so nothing is sent while the
                    // server is disconnected.
                    if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
                        return;
                    }
                    // Chinese characters in the code mean the scanner typed through a Chinese
                    // input method. The user is told on the FX thread and nothing is sent.
                    if (isContainChinese(code)) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");

                            }
                        });
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    // A code of digits only is sent as a coupon number and anything else as a QR
                    // code. An empty string also matches the digits pattern.
                    if (code.matches("[0-9]*")) {
                        params.put("couponNum", code);
                    } else {
                        params.put("couponQrcode", code);
                    }
                    // The request is fire-and-forget, and no result is handled in this method.
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6011).setData(params));
                }
            }
        });
    }

    /**
     * 判断字符串是否包含中文
     */
    private boolean isContainChinese(String str) {
        // This range covers the common CJK ideographs, and a single match anywhere is enough.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    /**
     * Only CASH cards with a non-empty limitProduct list are restricted. The list is a JSON array
     * of product ids, and at least one order line must use one of them. Other card types, and cash
     * cards without a limit, can always be verified.
     */
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
        boolean canVerify = false;
        if (couponData.getCardType().equals("CASH")) {
            if (!couponData.getLimitProduct().isEmpty()) {
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);

                for (OrderDetailData detailData : curOrderInfoData.getOrderDetailDatas()) {
                    if (limitIdList.contains(detailData.getProductId())) {
                        canVerify = true;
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
            CateDialogHelper.getInstance().loadDialogDataUrl(VerifyCouponsController.PANE_NAME).show();
            // The coupon counts as already used when the order holds card coupon info, or when a
            // coupon is selected and the used-coupon map is not empty.
            boolean isUsed = !curOrderInfoData.getCouponCardInfo().isEmpty() || (cateSM.getCurCouponsData() != null && cateSM.getUsedCouponHahsMap().size() > 0);
            // Card coupons already deducted are added back to the amount due. For example, 80 due
            // after a 20 card coupon is passed as 100. The product list is copied, so the dialog
            // cannot change the list view's items.
            BrilezoController.getController(VerifyCouponsController.class).initData(curOrderInfoData.getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, memberData, isUsed, new ArrayList<>(lvProduct.getItems()));
            BrilezoController.getController(VerifyCouponsController.class).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                /**
                 * 核销成功后按券类型记录优惠或添加赠送商品
                 */
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
                    hashMap.put("orderId", String.valueOf(curOrderInfoData.getId()));
                    hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
                    // The server is told about the verification before anything is recorded
                    // locally.
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setData(hashMap).setAction(6012));
                    // The order's coupon info is JSON that builds up across verifications. When it
                    // is missing, an empty CouponsData is started.
                    CouponsData couponsData = (CouponsData) JSON.parseObject(curOrderInfoData.getCouponCardInfo(), CouponsData.class);
                    if (couponsData == null) {
                        couponsData = new CouponsData();
                    }

                    // These three branches are not exclusive, and each value present is recorded
                    // and written back. Only a cash amount adds to cardCouponPrivilege, while a
                    // discount is only stored in the list.
                    if (couponAmount != null) {
                        couponsData.getCouponList().add(couponAmount);
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                        aboutPrice();
                    }
                    if (discount != null) {
                        couponsData.getDiscountList().add(discount);
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        aboutPrice();
                    }
                    if (productData != null) {
                        couponsData.getGiftIdList().add(productData.getId());
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        // Type 2 gifts go through the time-price dialog and type 4 through the
                        // weighing dialog. Either way the gift line is created when that dialog
                        // confirms.
                        if (productData.getType() == 2) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                            BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData data) {
                                    afterCreateOrderDetail(data, productData);
                                }
                            });
                        } else if (productData.getType() == 4) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodWeighProductController.PANE_NAME).show();
                            BrilezoController.getController(FastFoodWeighProductController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(FastFoodWeighProductController.class).setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
                                @Override
                                public void createOrderDetail(OrderDetailData orderData) {
                                    afterCreateOrderDetail(orderData, productData);
                                }
                            });
                        } else {
                            // Other gifts are created with quantity 1. Packages must first be
                            // confirmed in the package pane.
                            OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                            if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();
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
                                    public void onOrderPackageCancel(int i) {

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
                    // The order is marked not deleted and saved with the updated coupon info,
                    // whichever coupon type was verified.
                    curOrderInfoData.setIsDelete(CateTableData.FALSE);
                    db.getOrderInfoTable().update(curOrderInfoData);
                }

                private void afterCreateOrderDetail(OrderDetailData iniData, ProductData productData) {
                    // A gift line keeps a discount of 1 (none) and gets a coupon equal to its full
                    // amount, which offsets its price entirely. Coupon type 2 and a non-zero
                    // orderId then block later discounting of this line.
                    iniData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    iniData.setBaseCoupon(iniData.getAmountWithoutPrivilege());
                    iniData.setCouponType(2);
                    iniData.setPrintCount(1);
                    iniData.setOrderId(curOrderInfoData.getId());
                    db.getOrderDetailTable().addData(iniData);
                    // New gift lines are inserted at the top of the product list.
                    lvProduct.getItems().add(0, iniData);
                    showCheckoutData();
                    // The gift is printed at once only when the online method is 1.
                    if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                        CateAppManager.getInstance().getCatePrinterManager().printOrder(curOrderInfoData, iniData, true);
                    }
                }
            });

        } else {
            CateDialogHelper.getInstance().showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
        }
    }
}
