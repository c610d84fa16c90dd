package info.brilezo.cate.controller.main;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.FastMoneyPayController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

public class MainFastFoodController extends BrilezoController {

    public static final String PANE_NAME = "main/main_fast_food";

    @FXML
    private ListView<OrderDetailData> lvProduct;

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    private OrderInfoData curOrderInfoData;
    /**
     * Keyed by pay type string such as "cash", "credit", "union", "wx". Values are the amounts
     * taken, with cash before change.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    private MemberInfoData payMember;
    private CreditUserData curCreditUser;
    /**
     * Null until the first online payment is added. It then collects the amounts of each online
     * pay type.
     */
    private PaidInfoData curPaidInfo;
    @FXML
    private CheckBox chbRePay;
    @FXML
    private CheckBox checkboxInvoice;

    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Negative when money is owed back to the customer. Zero means no refund.
     */
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark = "";

    @FXML
    private CheckBox checkBoxPay;

    protected void checkout() {
        // Checkout is refused only when all three hold: nothing is due, nothing is to be refunded
        // and the product list is empty. A refund-only order with no items still goes through.
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 &&
                shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 &&
                lvProduct.getItems().size() == 0) {
            CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
        } else {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }

            ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
            currOrderInfoDataList.add(curOrderInfoData);

            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            CreditRecordData creditRecordData = null;

            if (paidDataMap.size() != 0) {
                for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                    // Only amounts above zero become trade detail rows; zero and negative entries
                    // are skipped.
                    if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                        orderTradeDetailDatas.add(orderTradeDetailData);
                        orderTradeDetailData.setPayType(payData.getKey());
                        orderTradeDetailData.setCashType(1);

                        if (payData.getKey().equals("cash")) {
                            // Cash is recorded net of change. Paying 100 in cash with 12 change
                            // stores 88, while every other pay type stores the full amount taken.
                            orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                        } else {
                            orderTradeDetailData.setAmount(payData.getValue());
                        }

                        // The credit user's running total is written to the database here, before
                        // any refund, permission or printer dialog has run. Only one
                        // CreditRecordData is kept per checkout.
                        if (payData.getKey().equals("credit")) {
                            if (curCreditUser != null) {
                                curCreditUser.plusCreditPayAmount(payData.getValue());
                                db.getCreditUserTable().update(curCreditUser);
                                creditRecordData = new CreditRecordData();
                                creditRecordData.setCreditUserId(curCreditUser.getId());
                                creditRecordData.setIsPay(CateTableData.TRUE);
                                creditRecordData.setAmount(payData.getValue());
                                creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
                                creditRecordData.setRecordType(1);
                            }
                        }
                    }
                }
            } else {
                // With no payments entered, a single cash row with no amount is recorded.
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailDatas.add(orderTradeDetailData);
                orderTradeDetailData.setPayType("cash");
                orderTradeDetailData.setCashType(1);
            }

            // 记录结账数据
            VoidCheckoutData checkoutData = new VoidCheckoutData();
            if (remark != null && !remark.trim().isEmpty()) {
                curOrderInfoData.setRemark(remark);
            }
            curOrderInfoData.setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setPayMember(payMember);
            if (payMember != null) {
                checkoutData.setMemberId(payMember.getId());
            }
            // The paid trade is looked up including deleted rows, so an online payment made
            // earlier still links to this checkout.
            if (curPaidInfo != null) {
                OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
                checkoutData.setOrderTradeData(orderTradeData);
            }
            checkoutData.setCouponType(1);
            // curDiscount is a percentage starting at 100, and the member and card discounts are
            // factors starting at 1. For example, 90 × 0.95 × 1 = 85.5, which rounds half-up to
            // 86.
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).
                    setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setCreditRecordData(creditRecordData);

            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            // Card coupons are reported together with ordinary coupons.
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            // Rounding is reported together with the MaLing amount.
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(shouldAmount);
            checkoutData.setAllPayAmount(allPayAmount);
            checkoutData.setChangeAmount(changeAmount);

            checkoutData.setReceipt(checkboxInvoice.isSelected());
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);

            // When re-pay is checked, the order's existing trade id is reused instead of a new
            // trade being created.
            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(curOrderInfoData.getTradeId());
            }

            // A negative shouldRefund marks a refund. This path goes to the refund-method dialog
            // and does not run the eat_checkout permission check.
            if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
                // The listener is attached after the dialog is loaded and before show() receives
                // the trade's detail rows and the refund amount. The checkout continues only if a
                // method is picked.
                BrilezoController.getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        checkoutData.setPayModelData(payModelData);

                        goCheckout(checkoutData);
                    }
                });

                BrilezoController.getController(ChooseRefundMethod.class).show(CateAppManager.getInstance().getCateTableManager()
                                .getOrderTradeDetailTable().findDataByTradeId(curOrderInfoData.getTradeId()),
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            } else {
                // Without eat_checkout the checkout is handed to the permission dialog. It goes
                // ahead only if the verified permission string contains eat_checkout.
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                    goCheckout(checkoutData);
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_checkout")) {
                                goCheckout(checkoutData);
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                            }
                        }
                    });
                }
            }
        }
    }

    private void goCheckout(final VoidCheckoutData checkoutData) {
        // When printer choice is switched on, checkout waits until a device is picked and uses
        // that device's ip. Otherwise the configured main printer ip is used, which falls back to
        // an empty string.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
            BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) {
                    checkoutWithIp(checkoutData, data.getIp());
                }
            });
        } else {
            checkoutWithIp(checkoutData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        }
    }

    private void checkoutWithIp(final VoidCheckoutData checkoutData, final String ip) {
        // The background task only posts back to the FX thread, so all of the work below,
        // including pay(), runs on the UI thread.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // On a union POS, a card amount must clear the card terminal before the
                        // order is settled. If onSucceed never fires, pay() is never called.
                        if (cateSM.isUnionPos() && paidDataMap.containsKey("union")) {
                            // Without a configured card port the checkout stops here after the
                            // toast.
                            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                                CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
                            } else {
                                CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneyPayController.PANE_NAME).show();
                                BrilezoController.getController(FastMoneyPayController.class).payment(paidDataMap.get("union"));
                                BrilezoController.getController(FastMoneyPayController.class).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
                                    @Override
                                    public void onSucceed(String result, RespInfoData respInfoData) {
                                        UnionRecordData unionRecordData = new UnionRecordData();
                                        unionRecordData.setPayType("union");
                                        unionRecordData.setAmount(paidDataMap.get("union"));
                                        unionRecordData.setResult(result);
                                        unionRecordData.setIsPay(1);
                                        unionRecordData.setPhoneType("kuaiqian");
                                        unionRecordData.setFromType("pc_server");
                                        unionRecordData.setVoucher(respInfoData.getTrace());
                                        CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                                        // The card record is kept in the session map under "union"
                                        // as well as in the table.
                                        cateSM.getUnionRecordHashMap().put("union", unionRecordData);

                                        pay(checkoutData, ip);
                                    }
                                });
                            }
                        } else {
                            pay(checkoutData, ip);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the UI thread. The toast is posted with runLater so it shows after the current
     * event.
     */
    private void pay(VoidCheckoutData checkoutData, String ip) {
        //订单已经结账时返回null
        if (CateAppManager.getInstance().getRestaurantWorker().fastFoodCheckout(checkoutData, ip, true, true, true, true) == null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                }
            });
        }
        //结账后返回主界面
        afterCheckout();
    }

    /**
     * Closes the progress dialog, flags the checkout view for refresh and returns to the main
     * pane, all on the UI thread.
     */
    private void afterCheckout() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateAppManager.getInstance().closeCheckoutProgressDialogOnUIThread();
                cateSM.setNeedRefreshCheckout(true);
                cateApp.go2MainPane();
            }
        });
    }

    /**
     * Adding the same pay type again replaces its previous amount. aboutPrice() runs right after
     * the map changes so the totals match it.
     */
    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
        paidDataMap.put(payType, payAmount);
        payMember = member;
        aboutPrice();

        // Online payments (wx, alipay, member_wallet, union_online) are saved to the order row as
        // JSON at once and lock checkBoxPay. Each sets only its own amount, but paidTradeId and
        // unionRecordId keep the values from the latest online payment.
        if (payType.equals("wx")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            curPaidInfo.setWxPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);

            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }
        // Alipay is stored as an online payment only when the subbranch has Alipay enabled
        // (getIsUseAlipay() == 1). Otherwise the amount is only kept in paidDataMap.
        if (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            curPaidInfo.setAliPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);

            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }

        if (payType.equals("member_wallet")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);

            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }

        if (payType.equals("union_online")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            curPaidInfo.setUnionOnlinePaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);

            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }


        selectOLdPayModel();
    }

}
