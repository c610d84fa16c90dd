package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.cate.controller.dialog.ScanCodeFindCardController;
import info.brilezo.cate.controller.dialog.VerifyCouponsController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.CardInfoData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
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
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

public class CheckoutController extends BrilezoController {

    public static String PANE_NAME = "checkout/checkout";

    /*===========================================current============================================*/

    /**
     * 当前的数据库管理者
     */
    private CateDatabaseManager db;

    /**
     * 当前全局数据管理者
     */
    private CateSerializableManager cateSM;

    /*===========================================current============================================*/

    /*===========================================appData============================================*/

    private ArrayList<OrderInfoData> currOrderInfoDataList;

    /**
     * 订单中的所有的详细订单
     */
    private ObservableList<OrderDetailData> orderDetailDatas;

    /*===========================================appData============================================*/

    /*===========================================tempData===========================================*/

    /**
     * 作用于订单的总金额
     */
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 当前总订单的折扣
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");

    /**
     * Amount taken off by the order discount. It is printed on the pre-checkout slip.
     */
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 优惠券或代金券优惠的金额
     */
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 抹零优惠的金额
     */
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 整单抹零的金额,不保存，只是丢到小票上面是显示用
     */
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 结账后的实收金额
     */
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 会员折扣
     */
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

    /**
     * 卡折扣
     */
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

    /*===========================================tempData===========================================*/

    @FXML
    public void onVerifyCoupon() {
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindCardController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {

            @Override
            public void onScanListener(String code, boolean isSeaach) {
                if(code == null)
                    return;
                if (isSeaach){
                    // Returns silently when the server is disconnected, so no lookup is sent.
                    if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected())
                        return;
                    // Scanned input arriving under a Chinese input method contains CJK characters.
                    // The warning is shown through Platform.runLater so the dialog opens on the
                    // JavaFX thread.
                    if (isContainChinese(code)) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                    }else{
                        HashMap<String, String> params = new HashMap<String, String>();
                        // A code of digits only, including an empty code, is sent as a coupon
                        // number. Anything else is sent as a QR code value.
                        if(code.matches("[0-9]*")){
                            params.put("couponNum", code);
                        }else{
                            params.put("couponQrcode", code);
                        }
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                new BrilezoSocketData().setAction(6011).setData(params));
                    }
                }
            }
        });
    }

    /**
     * 检查是否包含中文
     */
    private boolean isContainChinese(String s) {
        // Matches one character in the basic CJK Unified Ideographs range. A single such character
        // is enough to return true.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(s);
        if(m.find()){
            return true;
        }
        return false;
    }

    /**
     * Running total of cash coupon amounts verified at this checkout. It is printed together with
     * couponPrivilege on the pre-checkout slip.
     */
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    public void initCardInfo(final CardInfoData couponData, final MemberInfoData memberData){
        boolean canVerify = false;
        // Only CASH cards with a non-empty product limit list are restricted. They can be used
        // only if the order holds at least one listed product. All other cards can always be
        // verified.
        if(couponData.getCardType().equals("CASH")){//支持品项的现金券增加仅针对品项使用
            if(!couponData.getLimitProduct().isEmpty()){
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                for(OrderDetailData detailData : orderDetailDatas){
                    if(limitIdList.contains((Long)detailData.getProductId())){
                        canVerify = true;
                        break;
                    }
                }
            }else{
                canVerify = true;
            }
        }else{
            canVerify = true;
        }
        if(canVerify){
            CateDialogHelper.getInstance().loadDialogDataUrl(VerifyCouponsController.PANE_NAME).show();
            // shouldAmount already has earlier card coupons taken off, so they are added back to
            // pass the amount before card coupons. The flag tells the dialog whether the order
            // already holds coupon info.
            BrilezoController.getController(VerifyCouponsController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty(),null);
            BrilezoController.getController(VerifyCouponsController.class).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
                    hashMap.put("orderId", String.valueOf(currOrderInfoDataList.get(0).getId()));
                    hashMap.put("memberId", String.valueOf(couponData.getMemberId()));//通知中央已使用了该优惠券
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().
                            writeJsonData(new BrilezoSocketData().setData(hashMap).setAction(6012));
                    // A blank couponCardInfo parses to null, so a fresh CouponsData is started.
                    CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
                    if(couponsData == null)
                        couponsData = new CouponsData();
                    if(couponAmount != null){

                        couponsData.getCouponList().add(couponAmount);
                        // The JSON is rewritten after each change, so the order always holds the
                        // latest coupon lists.
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));

                        // Only cash amounts add to cardCouponPrivilege before prices are
                        // recomputed. A discount is only stored in the coupon info.
                        cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);

                        aboutPrice();
                    }
                    if(discount != null){
                        couponsData.getDiscountList().add(discount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        aboutPrice();
                    }

                    if(productData != null){// 针对菜品新增一单
                        couponsData.getGiftIdList().add(productData.getId());
                        // Product types 2, 4 and 8 need more input first. For these, only the
                        // dialog's confirm callback adds the gift.
                        if(productData.getType() == 2){
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();

                            BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

                                @Override
                                public void onConfirm(final OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        }else if(productData.getType() == 4){
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();

                            BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {

                                @Override
                                public void onConfirm(final OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData,productData);
                                }
                            });
                        }else if (productData.getType()==8){
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                            BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData,productData);
                                }
                            });
                        }else{
                            // Other products are created directly with quantity 1.
                            final OrderDetailData giveOrderDetailData =
                                    CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);

                            // A package gift is added only after the package pane is confirmed.
                            // Its cancel callback does nothing.
                            if(giveOrderDetailData.getIsPackage() == CateTableData.TRUE){
                                CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();

                                ArrayList<OrderDetailData> packageDatas = new ArrayList<OrderDetailData>();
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

                                    }
                                });
                            }else{
                                afterCreateOrderDetail(giveOrderDetailData,productData);
                            }
                        }
                        // The gift id is recorded right away, even when a dialog still has to
                        // confirm the gift detail.
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                    }
                    // This runs on every confirm, even when all three values are null, and saves
                    // the order locally without uploading it.
                    db.getOrderInfoTable().updateNotUpload(currOrderInfoDataList.get(0));

                }

                // Turns a created detail into a gift. With base discount 1 and base coupon equal
                // to the full amount, the whole item price is waived. Returns that waived amount.
                private BigDecimal afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                    giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);//主动赠菜，需要打印一张菜单

                    // The order id is set before the row is stored, so the stored detail links to
                    // this order.
                    giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                    db.getOrderDetailTable().addData(giveOrderDetailData);
                    currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
                    showData();
                    // The kitchen print is sent only when the branch online method is 1.
                    if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                        CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoDataList.get(0),giveOrderDetailData,true);
                    }
                    return giveOrderDetailData.getBaseCoupon();
                }
            });
        }else{
            CateDialogHelper.getInstance().showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
        }
    }

    @FXML
    private Button btnReMember;
    /**
     * 退菜
     */
    @FXML
    public void onFoodBack() {
        // String.contains matches any substring of the permission list, unlike isContains, which
        // needs an exact comma-separated entry.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
            BrilezoController.getController(CheckoutOrderFoodBackController.class).setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {

                @Override
                public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
                    CheckoutController.this.showData();
                    // After food is returned, the re-member button shows only while the member box
                    // is selected and enabled.
                    btnReMember.setManaged(cbUseMember.isSelected());
                    btnReMember.setVisible(cbUseMember.isSelected());
                    if(cbUseMember.isDisable()){
                        btnReMember.setVisible(false);
                        btnReMember.setManaged(false);
                    }
                }
            });
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
            // Without the permission, another staff member can verify. Their permissions come back
            // as one string.
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new  PermissionVerificationController.PermissionListener() {

                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_product_cancel")){
                        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
                        BrilezoController.getController(CheckoutOrderFoodBackController.class).setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {

                            @Override
                            public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
                                CheckoutController.this.showData();
                                btnReMember.setManaged(cbUseMember.isSelected());
                                btnReMember.setVisible(cbUseMember.isSelected());
                                if(cbUseMember.isDisable()){
                                    btnReMember.setVisible(false);
                                    btnReMember.setManaged(false);
                                }
                            }
                        });
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
                    }
                }
            });
        }
    }

    @FXML
    private CheckBox cbUseMember;

    /**
     * 预结单
     */
    @FXML
    public void onPreCheckout() {
        if(isContains(cateSM.getCurStaffAccountData().getPermissionList(),"eat_pre_order")){
            preCheckout();
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new  PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (isContains(permissionList, "eat_pre_order")){
                        preCheckout();
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }

    }

    /**
     * Splits on commas and compares each entry exactly, with no trimming. An empty list gives [""]
     * and returns false.
     */
    private boolean isContains(String permissionList,String permission){
        String[] list = permissionList.split(",");
        for (String s : list) {
            if (s.equals(permission)){
                return true;
            }
        }
        return false;
    }

    protected void preCheckout() {
        CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckOutConfirmController.PANE_NAME).show();
        BrilezoController.getController(PreCheckOutConfirmController.class).setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
            @Override
            public void onListening() {//预结单标记，打印
                // Nothing happens when there is no order list. The first order is taken as the
                // main order, so the list must not be empty.
                if(currOrderInfoDataList != null){
                    // Table id 0 means the order has no table, so no table flag is set or saved.
                    if(currOrderInfoDataList.get(0).getTableId() != 0){
                        cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(1);
                    }
                    // The coupon, discount and zero-rounding amounts are stored on the order as
                    // two-decimal strings before printing.
                    currOrderInfoDataList.get(0).setCheckoutCoupon(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                    currOrderInfoDataList.get(0).setCheckoutDiscount(BrilezoUtilsBigDecimal.bigDecimal2String_2(curDiscount));
                    // BigDecimal.equals also compares scale. Only a zero with the same scale as
                    // BIG_DECIMAL_ZERO is stored as the empty string; any other value is stored
                    // with two decimals.
                    currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) ? "" :BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));
                    // ArrayList.clone is shallow, so the printer gets its own list but the same
                    // OrderInfoData objects.
                    final ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                    // The printed discount rate is curDiscount × member discount × card discount,
                    // rounded to whole numbers with mode 4 (half up). For example, 100 × 0.9 ×
                    // 0.95 = 85.5 prints as 86. Coupons printed include card coupons, and the
                    // zero-rounding printed includes roundAmount, which is shown only here and
                    // never saved.
                    CateAppManager.getInstance().getCatePrinterManager()
                            .printPreCheckout(orderInfoPrintList, allAmount,couponPrivilege.add(cardCouponPrivilege),discountPrivilege,
                                    maLingPrivilege.add(roundAmount), shouldAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,4)),
                                    CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    // Marked for refresh before going to the main pane, so the table views pick up
                    // the pre-checkout flag.
                    cateSM.setNeedRefresh(true);
                    if(currOrderInfoDataList.get(0).getTableId() != 0L){
                        // Saves the table with hasPreCheckout set to 1.
                        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                    }
                    CateAppManager.getInstance().go2MainPane();
                }
            }
        });
    }

}
