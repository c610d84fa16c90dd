package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.cate.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

public class CheckoutController extends BrilezoController {
    
    public static String PANE_NAME = "checkout/checkout";
    
    //会员
    @FXML
    private ToggleButton tbMemberPhone, tbMemberSwipingCard, tbMemberWxScan;
    @FXML
    private Label lbSwipingCardText, lbMemberLevel, lbMemberName, lbMemberCardNum, lbMemberPhone, lbMemberPoint, lbMemberBalance, lbMemberLevelName;
    @FXML
    private ListView<MarketDiscountData> lvMemberInfo;
    private ObservableList<MarketDiscountData> marketDiscountDatas;
    @FXML
    private CheckBox cbUseMember, chbRePay, checkboxInvoice;
    //当前选中的支付方式
    private PayModelData curPayModelData = null;
    private CateSerializableManager cateSM;
    //当前订单列表
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    //国际化资源
    private ResourceBundle rb;
    //数据库管理对象
    private CateDatabaseManager db;
    //本次结账时候的金额
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //当前选中的折扣
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    //当前选中折扣所抹去的金额
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //当前优惠券所抵掉的金额
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //本次抹零的金额
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //当前找零的金额
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //一共支付的金额共计
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //当前会员卡使用的优惠
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //当前已付了多少
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //备注
    private String remark = "";
    //当前用过的支付会员
    private MemberInfoData payMember;
    //当前记录数据Map
    private HashMap<String, BigDecimal> paidDataMap;
    //当前是否是重结账
    private boolean isRecheckout = false;
    //当前订单的已支付数据
    private PaidInfoData curPaidInfo;
    
    
    private boolean isTakeself = false;
    //人数
    private int peopleCount = 0;
    
    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private Button btnReMember;

    private boolean isRefreshProductPrice = false;

    /**
     * 结账状态变化了，直接返回上一界面
     */
    protected void checkCheckoutStatus(ArrayList<OrderInfoData> checkList) {
        if (checkList != null && checkList.size() > 0) {
            // Only the first order is checked, and the screen closes only while this controller is
            // still the root.
            if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(checkList.get(0))) {
                if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                    this.onBcak();
                }
            }
        }
    }

    private void goAllRecheckout() {
        havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Paid info is read only from the first order in the list. If it parses to null, the else
        // branch treats the order as having no earlier payment.
        curPaidInfo = (PaidInfoData) JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
        // 如果存在已付信息
        if (curPaidInfo != null) {
            // An earlier payment exists, so the pay checkbox is forced on and locked.
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);
            // compareTo == 1 means strictly positive, so zero amounts are never put into
            // paidDataMap. Each amount must be non-null, or compareTo throws.
            if (curPaidInfo.getWxPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
            }
            if (curPaidInfo.getAliPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
            }
            if (curPaidInfo.getWalletPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
            }
            if (curPaidInfo.getUnionOnlinePaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("union_online", curPaidInfo.getUnionOnlinePaidAmount());
            }
            // A member from the earlier payment is rebound and the member checkbox is locked, so
            // it cannot be swapped during recheckout.
            if (curPaidInfo.getMember() != null) {
                payMember = curPaidInfo.getMember();
                initMemberData(payMember, true);
                cbUseMember.setDisable(true);
            } else {
                cbUseMember.setDisable(false);
            }
            aboutPaymentStatus(isRecheckout, true, true);
        } else {
            cbUseMember.setDisable(false);
            checkBoxPay.setDisable(false);
            // The reset-member button is hidden only when no member is bound yet.
            if (payMember == null) {
                btnReMember.setManaged(false);
                btnReMember.setVisible(false);
            }
            aboutPaymentStatus(isRecheckout ,true, false);
        }
        // Prices are recomputed after the payment status is applied, so totals see the restored
        // paidDataMap.
        aboutPrice();
    }

    /**
     * 判断实际和原始支付方式是否兼容
     */
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        // Returns true when a payment already recorded in paidDataMap cannot be combined with the
        // chosen pay type. Alipay only counts when the store setting IsUseAlipay is 1, and union
        // only counts on a real union POS. Types not listed always return false.
        switch (payData.getPayType()) {
            case "wx":
                // The switch is on the argument's type, but the same-type lookup uses
                // curPayModelData, so curPayModelData must be set before this is called.
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                } else if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.containsKey("alipay")) {
                    return true;
                } else if (cateSM.isRealUnionPos() && paidDataMap.containsKey("union")) {
                    return true;
                } else if (paidDataMap.containsKey("union_online")) {
                    return true;
                }
                break;
            case "alipay":
                // With Alipay turned off in the store settings, choosing it never reports a
                // conflict.
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() != 1) {
                    break;
                }
                if (paidDataMap.containsKey("wx") || paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                } else if (cateSM.isRealUnionPos() && paidDataMap.containsKey("union")) {
                    return true;
                } else if (paidDataMap.containsKey("union_online")) {
                    return true;
                }
                break;
            case "union":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                } else if (paidDataMap.containsKey("wx")) {
                    return true;
                } else if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.containsKey("alipay")) {
                    return true;
                } else if (paidDataMap.containsKey("union_online")) {
                    return true;
                }
                break;
            // The member wallet only conflicts with an existing entry of the current pay type,
            // never with other channels.
            case "member_wallet":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                break;
            case "union_online":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                } else if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.containsKey("alipay")) {
                    return true;
                } else if (cateSM.isRealUnionPos() && paidDataMap.containsKey("union")) {
                    return true;
                } else if (paidDataMap.containsKey("wx")) {
                    return true;
                }
                break;

        }
        return false;
    }

    /**
     * 获取当前支付方式已输入的数值
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            // A zero entry shows as an empty string, so the input box appears blank rather than
            // showing 0.00.
            return (paidDataMap.get(selectPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        } else {
            return "";
        }
    }

    /**
     * 免单结账
     */
    protected void free() {
        //先保存相关价格
        aboutPrice();
        //弹出选择免单原因按钮
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFreeController.PANE_NAME).show();
        //获取我选择的免单原因是什么
        BrilezoController.getController(CheckoutOrderFreeController.class).setTableChooseListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {
            @Override
            public void onListening(DictReasonData dictReason, boolean isConfirm) {
                if (isConfirm) {
                    // Confirming without a reason only shows a toast; the dialog result is not
                    // retried here.
                    if (dictReason != null) {
                        //按免单原因结账
                        freeOrder(dictReason);
                    } else {
                        //弹出错误信息
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_choice_free_order_reason"), 1);
                    }
                }else {
                    //点了关闭，把之前的支付方式选中状态恢复
                    selectOldPayModel();
                }
            }
        });
    }

    /**
     * 免单
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        //首先把支付方式清零
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // 100 is the value used when discounts are cleared, matching the field's initial value.
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        // The whole amount is booked as coupon privilege, which brings the amount due to zero in
        // the aboutPrice call that follows.
        couponPrivilege = allAmount;
        aboutPrice();
        //拼凑下交易明细
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        // A single "free" trade row carries the full allAmount; no other pay types are recorded.
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);
        //免单结账数据
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        // 有手输备注时写入订单
        if (remark != null && !remark.trim().isEmpty()) {
            // A remark is written only when it is non-blank, and only onto the first order.
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        // Any member card privilege is added on top. For example, allAmount 88.00 with card
        // privilege 5.00 records 93.00.
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        // Should, paid and change amounts are all zero for a free order, while havePaid below
        // still carries anything paid before.
        checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setAllPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);
        // The trade id is only passed on when repay is checked.
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // Without the eat_checkout permission, a verification dialog asks for another account.
        // checkoutData is captured, so the same prepared data is submitted if that account has the
        // permission.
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

    /**
     * 编辑备注弹窗
     */
    private void editOrderInfo() {
        // Editing is skipped entirely when OnlineMethod is 1.
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() != 1) {
            //加载选择桌位
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderInfoController.PANE_NAME).show();
            BrilezoController.getController(CheckoutOrderInfoController.class).setOrderInfo(currOrderInfoDataList.get(0));
            BrilezoController.getController(CheckoutOrderInfoController.class).setTableChooseListener(new CheckoutOrderInfoController.ChooseTableSelectListener() {
                @Override
                public void onListening(SubbranchTableData tableData, int peopleCount, String remark) {
                    OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                    // People count is always saved. Table fields and the remark are only written
                    // when a table is returned.
                    orderInfoData.setPeopleCount(peopleCount);
                    if (tableData != null) {
                        //设置下最新桌位
                        orderInfoData.setTableId(tableData.getId());
                        orderInfoData.setTableName(tableData.getTableName());
                        orderInfoData.setTakeNumber(tableData.getTableCode());
                        orderInfoData.setHoldCount(tableData.getNum());
                        orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                        // 修改订单备注
                        orderInfoData.setRemark(remark);
                    }
                    // The edited order is persisted, then synced and redrawn.
                    CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
                    CateAppManager.getInstance().syncCurrentControl();
                    showData();
                }
            });
        }
    }

    /**
     * 初始化会员信息
     */
    public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice) {
        // If another device has already checked out the order, leave the screen on the FX thread
        // and bind nothing.
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            //提示订单已被其他设备结账
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("当前订单已经在其他设备结账了", 3);
                    onBcak();
                }
            });
            return;
        }
        if (memberInfoData != null) {
            // Card status 3 is rejected with the lost-card message and nothing is bound.
            if (memberInfoData.getCardStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            //订单关联会员
            for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                // Orders with orderFrom 4 or 1 keep their existing memberId. All other orders are
                // linked to the member before the list is saved.
                if (orderInfoData.getOrderFrom() == 4 || orderInfoData.getOrderFrom() == 1) {
                } else {
                    orderInfoData.setMemberId(memberInfoData.getId());
                }
            }
            db.getOrderInfoTable().update(currOrderInfoDataList);
            payMember = memberInfoData;
            this.isRefreshProductPrice = isRefreshProductPrice;
            cbUseMember.setSelected(true);
            btnReMember.setManaged(true);
            btnReMember.setVisible(true);
            // After a member is found, the WeChat scan toggle is switched over to the phone
            // toggle.
            if (tbMemberWxScan.isSelected()) {
                tbMemberPhone.setSelected(true);
            }
            if (tbMemberSwipingCard.isSelected()) {
                lbSwipingCardText.setText("会员查找成功");
                lbSwipingCardText.setStyle("-fx-background-color: #74F271;");
            }
            lbMemberLevel.setText(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findLevelNameById(memberInfoData.getMemberLevelId()));
            lbMemberName.setText(memberInfoData.getName());
            lbMemberCardNum.setText(memberInfoData.getCardNumber());
            lbMemberPhone.setText(memberInfoData.getPhone());
            lbMemberPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            lbMemberBalance.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
            initMarketDiscount();
        } else {
            // A null member only unticks the checkbox; payMember keeps its previous value.
            cbUseMember.setSelected(false);
        }
    }

    /**
     * 会员等级折扣
     */
    private void initMarketDiscount() {
        if (payMember != null) {
            // The list is cleared before refilling so discounts from a previously bound member do
            // not remain.
            marketDiscountDatas.clear();
            marketDiscountDatas.addAll(db.getMarketDiscountTable().findDataListByLevelId(payMember.getMemberLevelId()));
            lvMemberInfo.setItems(marketDiscountDatas);
            lbMemberLevelName.setText(db.getMemberLevelTable().findLevelNameById(payMember.getMemberLevelId()));
            // An empty discount list replaces the level name with "暂无数据".
            if (marketDiscountDatas.size() == 0) {
                lbMemberLevelName.setText("暂无数据");
            }
            // Prices are recomputed so the member level discounts take effect.
            aboutPrice();
        } else {
            lbMemberLevelName.setText("暂无数据");
        }
    }

    public boolean isTakeself() {
        return isTakeself;
    }

    public void setTakeself(boolean isTakeself) {
        this.isTakeself = isTakeself;
    }

    /**
     * 返回
     */
    @FXML
    public void onBcak() {
        if (isTakeself) {
            CateAppManager.getInstance().initRootPaneByFxmlName("order/takeself_more_order");
            // The flag is reset so the next back press goes to the main pane unless it is set
            // again.
            isTakeself = false;
        } else {
            CateAppManager.getInstance().go2MainPane();
        }
    }
}
