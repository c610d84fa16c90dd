/*
 * Runs the member-wallet payment dialog for a fast-food checkout: it identifies a member by phone
 * or card number search, a 10-character chip card read, a numeric payment barcode, or a signed
 * member QR code, then works out the amount due and reports the result to the registered listener.
 * Lookups are sent over the "cate" socket client (actions 6007 and 6016), and the replies come
 * back later through swipingCardPay, scanCodeSucceed, scanCodeFail or
 * initMemberInfoData(MemberInfoData). initMemberInfoData with the order list must run before any
 * of these callbacks, because the discount steps read orderInfoDatas, moduleKey and discount.
 * onStartRepeat attaches the field listeners and removeAllListener detaches them; every exit path
 * detaches them, cancels verifyTimer and closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.ActionGetMemberByBarcode;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FastFoodMemberPayController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/fast_food_member_pay";

    private BrilezoDialog dialog;

    @FXML
    private Label lbAmount, lbMemberCoupon;

    @FXML
    private Button btnScan, btnSwipingCard, btnSearch, btnPay;

    @FXML
    private TextField tfScan, tfSwiping;

    @FXML
    private BrilezoFieldInteger tfPhone, tfNumber;

    private MemberInfoData memberInfoData = null;

    @FXML
    private Label lbName, lbBalance, lbPoint;

    /**
     * Original label texts captured in onCreate and reused as String.format templates, so each
     * refill substitutes a fresh value instead of appending to the previous one.
     */
    private String lbNameText, lbBalanceText, lbPointText;

    /**
     * Last raw scanner input handed over by eventHandler; scan() reads it and decides between
     * barcode and QR handling.
     */
    private String barCode = null;

    /**
     * When true, the member-wallet market discount is never looked up: checkout proceeds straight
     * to goCheckout with a member discount of 1.
     */
    private boolean isHybridPay = false; //是否是混合支付
    /**
     * Times out a pending barcode or QR verification; cancelled whenever a lookup reply or any
     * exit path arrives.
     */
    private Timer verifyTimer;

    private String moduleKey = "";
    private ArrayList<OrderInfoData> orderInfoDatas;  //需要结算的结果集
    private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //结账之后的单据的金额
    private BigDecimal otherPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //结算账单时除会员折扣之外的账面打折
    /**
     * Percentage form, 100 meaning no extra discount; marketDiscount divides it by 100 before
     * combining it with the member discount.
     */
    private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("100"); //结账账单的其他打折

    /**
     * Listeners are kept in fields so that removeAllListener can detach exactly the same instances
     * that onStartRepeat attached.
     */
    private ChangeListener<String> tfPhoneTextListener = null;
    private ChangeListener<String> tfNumberTextListener = null;
    private ChangeListener<String> tfSwipingTextListener = null;
    private ChangeListener<Boolean> tfScanFocusedListener = null;
    private ChangeListener<Boolean> tfSwipingFocusedListener = null;

    //已经提前使用过折扣了
    private boolean isUseMarket = false;
    /**
     * When true, the dialog only displays a preset member: scan, swipe, search and pay are
     * disabled, and Enter in the phone and number fields does not search.
     */
    private boolean isMemberPay = false;

    //设置回调接口
    private FastFoodMemberPayLintener listener = null;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 获取接口对象
     */
    public interface FastFoodMemberPayLintener {
        /**
         * On failure or cancellation the dialog passes null for the member, amount and discount
         * with isSuccess false; an insufficient balance still passes the member and amount with
         * isSuccess false.
         */
        void onFastFoodListener(MemberInfoData memberInfoData, BigDecimal payAmount, BigDecimal memberDiscount, boolean isSuccess); //payAmount 是新的应收
    }

    @Override
    protected void onCreate() {
        // Must run before any label is formatted, otherwise the templates would be lost after the
        // first setText.
        lbNameText = lbName.getText();
        lbBalanceText = lbBalance.getText();
        lbPointText = lbPoint.getText();

        tfScanFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The scan field only captures scanner input while it has focus; the dialog-wide
                // event filter is added on focus gain and removed on focus loss.
                if (newValue == true){
                    //得到焦点
                    btnScan.setText("请扫客户微信会员付款码");
                    btnScan.getStyleClass().add("button-succeed");
                    // Routes every input event in the dialog through eventHandler, which assembles
                    // the scanned text and calls isEnd once input is complete.
                    dialog.addEventFilter(InputEvent.ANY, eventHandler);
                }else{
                    btnScan.setText("点我\n扫会员二维码支付");
                    btnScan.getStyleClass().removeAll("button-succeed");
                    dialog.removeEventFilter(InputEvent.ANY, eventHandler);
                }
            }
        };
        tfSwipingFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue == true){
                    //得到焦点
                    btnSwipingCard.setText("请读卡");
                    btnSwipingCard.getStyleClass().add("button-succeed");
                }else{
                    btnSwipingCard.setText("请点击本区域后刷卡");
                    btnSwipingCard.getStyleClass().removeAll("button-succeed");
                }
            }
        };
        tfPhoneTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Caps the phone field at 11 characters by restoring the previous text; an
                // over-long paste is rejected as a whole rather than truncated.
                if (newValue != null && newValue.length() > 11) {
                    tfPhone.setText(oldValue);
                }
            }
        };
        tfNumberTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && newValue.length() > 20) {
                    tfNumber.setText(oldValue);
                }
            }
        };
        tfSwipingTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A card reader types the chip number as keystrokes, so a lookup fires only when
                // exactly 10 characters have accumulated; shorter partial input is ignored.
                if (newValue!=null && newValue.length()==10){
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    actionQueryMemberExactly.getSearch().setChipNumber(newValue);
                    // With no connected worker the request is dropped silently and no reply
                    // callback will arrive.
                    if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().
                                writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
                    }

                    // 把text置空，keypress回调是先于keyup事件，但是keyup会再次触发，所以要置空，否则tfText就会有值
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            tfSwiping.setText("");
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onControl() {
        // Enter in either search field triggers the same lookup as the search button, except when
        // isMemberPay is set.
        tfNumber.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    //不要在意开卡界面的鬼东西
                    if (!isMemberPay)
                        onSearch();
                }
            }
        });
        tfPhone.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER ) {
                    //不要在意开卡界面的鬼东西
                    if (!isMemberPay)
                    onSearch();
                }
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // Resets all inputs and member labels each time the dialog is shown again, so no member
        // from a previous payment is carried over.
        tfPhone.clear();
        tfNumber.clear();
        tfSwiping.clear();
        tfScan.clear();
        lbName.setText(String.format(lbNameText, ""));
        lbBalance.setText(String.format(lbBalanceText, ""));
        lbPoint.setText(String.format(lbPointText, ""));
        lbMemberCoupon.setText(""); //解除绑定折扣

        //绑定事件
        tfSwiping.textProperty().addListener(tfSwipingTextListener);
        tfScan.focusedProperty().addListener(tfScanFocusedListener);
        tfSwiping.focusedProperty().addListener(tfSwipingFocusedListener);
        tfNumber.textProperty().addListener(tfNumberTextListener);
        tfPhone.textProperty().addListener(tfPhoneTextListener);

        // Phone entry starts focused, so the scan field is unfocused and its focus listener has
        // not added the event filter; the filter is also removed explicitly below.
        tfPhone.requestFocus();
        btnSwipingCard.setText("请点击本区域后刷卡");
        btnSwipingCard.getStyleClass().removeAll("button-succeed");
        btnScan.setText("点我\n扫会员二维码支付");
        btnScan.getStyleClass().removeAll("button-succeed");
        dialog.removeEventFilter(InputEvent.ANY, eventHandler);
    }

    /**
     * Detaches the scan event filter and all field listeners; called on every path that ends the
     * dialog.
     */
    private void removeAllListener() {
        dialog.removeEventFilter(InputEvent.ANY, eventHandler);
        tfSwiping.textProperty().removeListener(tfSwipingTextListener);
        tfScan.focusedProperty().removeListener(tfScanFocusedListener);
        tfSwiping.focusedProperty().removeListener(tfSwipingFocusedListener);
        tfNumber.textProperty().removeListener(tfNumberTextListener);
        tfPhone.textProperty().removeListener(tfPhoneTextListener);
    }

    //初始化信息
    public void initMemberInfoData(BigDecimal payAmount, boolean isHybridPay,String moduleKey, ArrayList<OrderInfoData> orderInfoDatas , BigDecimal discountPrivilege, MemberInfoData memberInfoData, boolean isMemberPay, BigDecimal discount) {
        // The member is cleared first, so a preset member whose card is reported lost leaves no
        // member selected.
        this.memberInfoData = null;
        this.payAmount = payAmount;
        this.isHybridPay = isHybridPay;
        this.moduleKey = moduleKey;
        this.orderInfoDatas = orderInfoDatas;
        this.otherPrivilege = discountPrivilege;
        this.discount = discount;
        this.isMemberPay = isMemberPay;
        lbAmount.setText(String.format("会员支付：￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)));
        // A preset member means a discount has already been applied upstream, so isUseMarket later
        // makes checkout skip marketDiscount and use a member discount of 1.
        if (memberInfoData != null) {
            isUseMarket = true;
            initMemberInfoData(memberInfoData);
        } else {
            isUseMarket = false;
            initMemberInfoData((MemberInfoData) null);
        }
        // In member-pay mode the scan and swipe input fields are hidden and removed from layout,
        // and all action buttons are disabled.
        btnScan.setDisable(isMemberPay);
        btnSwipingCard.setDisable(isMemberPay);
        btnSearch.setDisable(isMemberPay);
        btnPay.setDisable(isMemberPay);
        tfScan.setVisible(!isMemberPay);
        tfScan.setManaged(!isMemberPay);
        tfSwiping.setManaged(!isMemberPay);
        tfSwiping.setVisible(!isMemberPay);
    }

    /**
     * Fills the labels for a found member and previews the member-wallet discount; a null argument
     * clears everything instead.
     */
    public void initMemberInfoData(MemberInfoData memberInfoData) {
        if (memberInfoData != null) {
            // Card status 3 is treated as a lost card: a toast is shown and the member is not
            // stored, so onPay still reports that no member is selected.
            if (memberInfoData.getCardStatus() == 3){
                //该会员卡为挂失状态
                CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            this.memberInfoData = memberInfoData;
            lbName.setText(String.format(lbNameText, memberInfoData.getName()));
            lbBalance.setText(String.format(lbBalanceText, String.format("￥%s",BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount()))));
            lbPoint.setText(String.format(lbPointText, BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint())));

            //获取点的菜
            CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
            // Sums the discount base and gathers the dish lines across all orders being settled,
            // skipping null orders and orders without details.
            BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for(OrderInfoData orderInfoData : this.orderInfoDatas){
                 if(orderInfoData != null && orderInfoData.getOrderDetailDatas() != null){
                     orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
                     orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
                 }
            }

            // Looks up a usable market discount for this member level, module and the
            // "member_wallet" payment channel, based on the combined discount base and dishes.
            MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, memberInfoData.getMemberLevelId(), moduleKey, "member_wallet",orderDeitalList);
            if(marketDiscountData!=null) {
                // The discount factor is shown as a tenths rate: for example, 0.9 multiplied by 10
                // gives 9, shown as a 9 rate, together with the minimum spend.
                lbMemberCoupon.setText(String.format("使用会员支付可享受%s折优惠(最低消费%s元)", BrilezoUtilsBigDecimal.bigDecimal2String_0(marketDiscountData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10"))), BrilezoUtilsBigDecimal.bigDecimal2String_2(marketDiscountData.getLimitLeastCost())));
            }else{
                //没有可享受的优惠
                lbMemberCoupon.setText("无");
            }
        }else{
            // Clearing path: member unset, labels emptied through their templates, coupon text
            // blank.
            this.memberInfoData = null;
            lbName.setText(String.format(lbNameText, ""));
            lbBalance.setText(String.format(lbBalanceText, ""));
            lbPoint.setText(String.format(lbPointText, ""));
            lbMemberCoupon.setText(""); //解除绑定折扣
        }
    }

    /**
     * 刷卡支付成功之后的回调
     * @param memberInfoData
     */
    public void swipingCardPay(MemberInfoData memberInfoData) {
            // Stores the member and stops the verification timeout before deciding how to settle;
            // a null reply is ignored.
            if (memberInfoData != null) {
                    this.memberInfoData = memberInfoData;
                    if (verifyTimer != null)
                        verifyTimer.cancel();
                    // A lost card ends the whole dialog as a failure, unlike initMemberInfoData,
                    // which only shows a toast.
                    if (memberInfoData.getCardStatus() == 3){
                        //该会员卡为挂失状态
                        CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                        if (listener != null)
                            listener.onFastFoodListener(null,null,null,false);
                        removeAllListener();
                        dialog.close();
                        return;
                    }

                    // Hybrid payments and preset discounts settle at the current payAmount;
                    // otherwise marketDiscount recomputes the amount and may ask for confirmation.
                    if (isHybridPay || isUseMarket) {
                        goCheckout(memberInfoData, BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    } else {
                        marketDiscount();
                    }
            }
    }

    /**
     * 主页扫码成功之后回调
     * @param memberInfoData
     */
    public void scanCodeSucceed(MemberInfoData memberInfoData) {
        // A null member from the scan lookup ends the dialog as a failure, so the caller never
        // waits for a reply that will not come.
        if (memberInfoData == null) {
            CateDialogHelper.getInstance().showToastDialog("会员数据异常，请重新支付", 1);
            if (verifyTimer != null)
                verifyTimer.cancel();
            if (listener != null)
                listener.onFastFoodListener(null,null,null,false);
            removeAllListener();
            dialog.close();
            return;
        }else {
            this.memberInfoData = memberInfoData;
        }
        // Closes the verification dialog opened by barCodePay or checkMemberScanPay now that the
        // reply has arrived.
        if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing())
            BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
        if (verifyTimer != null)
            verifyTimer.cancel();

        if (memberInfoData.getCardStatus() == 3){
            //该会员卡为挂失状态
            CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
            if (listener != null)
                listener.onFastFoodListener(null,null,null,false);
            removeAllListener();
            dialog.close();
            return;
        }

        // Same settlement choice as swipingCardPay.
        if (isHybridPay || isUseMarket) {
            goCheckout(memberInfoData, BrilezoUtilsBigDecimal.getBigDecimal("1"));
        } else {
            //非混合支付的
            marketDiscount();
        }
    }
    /***
     * 获取打折
     * */
    private void marketDiscount() {
        // Recomputes payAmount from the order lines, applies the member-wallet discount if one is
        // usable, and then checks out or asks for confirmation.
        CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
        BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;  //打折基数
        BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠之后的金额
        for(OrderInfoData orderInfoData : this.orderInfoDatas){
            if(orderInfoData != null && orderInfoData.getOrderDetailDatas() != null){
                orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
                orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
                allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            }
        }
        // Base amount is the discounted line total minus other privileges, plus freight, booking
        // amount and lowest-spend difference taken from the first order only, rounded half-up to 2
        // decimals by dividing by 1 at scale 2.
        this.payAmount = allAmount.subtract(otherPrivilege).add(orderInfoDatas.get(0).getFreight())
                .add(orderInfoDatas.get(0).getBookingAmount()).add(orderInfoDatas.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        BigDecimal discountPrivilege= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, memberInfoData.getMemberLevelId(), moduleKey, "member_wallet",orderDeitalList);
        // The member discount is applied only when a discount record exists and its real discount
        // amount is greater than zero; otherwise only the bill discount applies.
        if (marketDiscountData != null && marketDiscountData.getRealDiscountAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            //减去所有分折之后的折扣
            BigDecimal allDiscount=discount.multiply(marketDiscountData.getDiscount()).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"));
            // Combined factor is bill percent times member factor over 100: with discount 100 and
            // member factor 0.9, allDiscount is 0.9, so a base of 200 gives a discountPrivilege of
            // 200 × 0.1 = 20.00.
            discountPrivilege = orderDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP);
            //减去茶位费之后的真实服务价
            serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
            // Service amount recalculated after the discount is added back, and the discount is
            // subtracted, giving the final amount shown in the confirmation.
            this.payAmount = this.payAmount.add(serverAmount).subtract(discountPrivilege);
            // Checkout waits for the cashier's answer; OK passes the member factor to goCheckout,
            // any other button ends the dialog as a failure.
            CateDialogHelper.getInstance().showConfirmDialog(String.format("该会员享受%s折优惠，应付金额为%s元，是否继续支付？", BrilezoUtilsBigDecimal.bigDecimal2String_0(marketDiscountData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10"))), BrilezoUtilsBigDecimal.bigDecimal2String_2(this.payAmount)), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType buttonType) {
                    if (buttonType == ButtonType.OK) {
                        goCheckout(memberInfoData, marketDiscountData.getDiscount());
                    } else {
                        if (listener != null)
                            listener.onFastFoodListener(null,null,null,false);
                        removeAllListener();
                        if (verifyTimer != null)
                            verifyTimer.cancel();
                        dialog.close();
                    }
                }
            });
        } else {
            //减去所有分折之后的折扣
            BigDecimal allDiscount=discount.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"));
            // Without a member discount only the bill percentage counts: with discount 95 the
            // factor is 0.95, so a base of 200 gives 200 × 0.05 = 10.00.
            discountPrivilege= orderDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP);
            //减去茶位费之后的真实服务价
            serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
            this.payAmount = this.payAmount.add(serverAmount).subtract(discountPrivilege);
            // No confirmation is needed here, and the member discount reported to the listener is
            // 1.
            goCheckout(memberInfoData, BrilezoUtilsBigDecimal.getBigDecimal("1"));
        }
    }


    /**
     * 执行支付操作
     * @param memberInfoData
     */
    private void goCheckout(MemberInfoData memberInfoData, BigDecimal memberDiscount) {
        // Listeners and the timer are released before the listener is told the result, so scanner
        // or card input cannot start another lookup.
        removeAllListener();
        if (verifyTimer != null)
            verifyTimer.cancel();
        // Only a balance strictly below payAmount fails: a balance of 50.00 against a payAmount of
        // 50.00 succeeds. listener is called without a null check here, so it must be registered
        // before checkout is reached.
        if (memberInfoData.getRemainAmount().compareTo(payAmount) == -1) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
            listener.onFastFoodListener(memberInfoData,payAmount,memberDiscount,false);
            dialog.close();
        } else {
            listener.onFastFoodListener(memberInfoData, payAmount, memberDiscount,true);
            dialog.close();
        }
    }

    //监听事件
    private BrilezoEventHandler eventHandler = new BrilezoEventHandler(){

        // Called with the text collected from the scanner; blank input is ignored and is never
        // stored in barCode.
        public void isEnd(String data) {
            if (!data.trim().isEmpty()) {
                barCode = data;
                //有条码
                scan();
            }
        }
    };

    /**
     * Time of the last accepted scan in milliseconds; starting at 0 lets the first scan through.
     */
    private long currentTime = 0;

    private void scan() {
        // Scans less than 2000 ms apart are rejected with a toast; an accepted scan at t=5000
        // blocks any scan until after t=7000.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            // Chinese characters in the input mean the scanner typed through a Chinese input
            // method, so the code cannot be used.
            if (isContainChinese(barCode)) {
                //由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                        barCode = "";
                    }
                });
            } else {
                //纯数字时按付款码查询，否则按会员二维码校验
                if(barCode.matches("[0-9]*")){
                    // All-digit input is treated as a payment barcode; anything else goes through
                    // QR signature validation.
                    barCodePay(barCode);
                }else{
                    checkMemberScanPay(barCode);
                }
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
        }
    }

    /**
     * 根据中西文标点来判断,是否含有中文
     * @param str
     * @return
     */
    private boolean isContainChinese(String str) {
        // Matches any character in the common CJK ideograph block; one such character is enough to
        // return true.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    //出示付款码支付
    private void barCodePay(String barCode) {
        // Shows the verification dialog, sends the barcode lookup (action 6016), and arms the
        // timeout; the reply arrives through scanCodeSucceed or scanCodeFail.
        CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayVerifyController.PANE_NAME).show();
        ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
        actionGetMemberByBarcode.setBarcode(barCode);
        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().
                    writeJsonData(new BrilezoSocketData().setAction(6016).setData(actionGetMemberByBarcode));
        }
        if (verifyTimer != null)
            verifyTimer.cancel();
        // Any earlier timer is cancelled first, so only one verification timeout is pending at a
        // time.
        verifyTimer=new Timer();
        // First run after 30000 ms, then every 1000 ms until cancelled; each run hops to the FX
        // thread because the Timer thread must not touch UI.
        verifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Acts only if the verification dialog is still open, meaning no reply
                        // arrived; it then reports the failure, closes that dialog and stops
                        // repeating.
                        if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing()) {
                            CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
                            BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
                            if (verifyTimer != null)
                                verifyTimer.cancel();
                        }
                    }
                });
            }
        }, 30000, 1000);
    }

    private void checkMemberScanPay(String code){
        // An empty message from codeIsPass means the QR passed validation; any other value is
        // shown to the cashier as the error.
        String errMsg = codeIsPass(code);
        if(errMsg.isEmpty()){
            // codeIsPass has already guaranteed three parts, each with a non-empty value after
            // "=", so the member id is the text after the first "=" of the first part.
            String[] split = code.split("&");
            String mId="";
            mId=split[0];
            mId=mId.substring(mId.indexOf("=")+1,mId.length());
            try{
                // A non-numeric member id throws NumberFormatException, which skips the dialog,
                // the request and the timer and shows the invalid QR toast.
                long memberId =Long.valueOf(mId);
                CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayVerifyController.PANE_NAME).show();
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));
                if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().
                            writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
                }

                if (verifyTimer != null)
                    verifyTimer.cancel();
                verifyTimer=new Timer();
                verifyTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing()) {
                                    CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
                                    BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
                                    if (verifyTimer != null)
                                        verifyTimer.cancel();
                                }
                            }
                        });
                    }
                }, 30000, 1000);
            }catch (NumberFormatException e){
                // Reached before any verification dialog or timer is started, so nothing else
                // needs cleaning up.
                CateDialogHelper.getInstance().showToastDialog("二维码无效，请重扫！", 2);
            }

        }else{
            CateDialogHelper.getInstance().showToastDialog(errMsg, 2);
        }
        // Runs on every outcome so the next scan starts with an empty, focused field.
        tfScan.setText("");
        tfScan.requestFocus();
    }

    //查看二维码是否有效
    private String codeIsPass(String code){

        // Expects exactly three "&"-separated key=value parts: member id, a timestamp in seconds,
        // and an MD5 digest of id + timestamp + a fixed suffix. Returns "" when valid, otherwise
        // the message to show.
        String[] split = code.split("&");
        if(split != null && split.length == 3){
            String mId = "",cTime="",md5="";
            mId=split[0];
            cTime=split[1];
            md5=split[2];
            // Each part needs an "=" and at least one character after it; otherwise the substring
            // calls below would yield empty values.
            if(!mId.contains("=")|| !cTime.contains("=")|| !md5.contains("=")){
                return "无效的二维码，请重扫！";
            }
            // Rejects parts whose "=" is the final character, for example "id=".
            if(mId.length()<=mId.indexOf("=")+1 ||cTime.length()<=cTime.indexOf("=")+1 ||md5.length()<=md5.indexOf("=")+1 ){
                return "无效的二维码，请重扫！";
            }
            mId=mId.substring(mId.indexOf("=")+1,mId.length());
            cTime=cTime.substring(cTime.indexOf("=")+1,cTime.length());
            md5=md5.substring(md5.indexOf("=")+1,md5.length());
            // The digest is recomputed from the received id and timestamp, so changing either one
            // without the matching digest fails here.
            if(!md5.equals(BrilezoUtilsMD5.getMD5Code(mId+cTime+"mxwl"))){
                return "无效的二维码，请重扫！";
            }

            try{
                long timeStamp =Long.valueOf(cTime);
                // The timestamp is in seconds and compared in milliseconds: codes older than
                // 300000 ms (five minutes) are rejected, which also depends on the register clock
                // being correct.
                if(System.currentTimeMillis()-timeStamp*1000>300000){
                    return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
                }
            }catch (NumberFormatException e){
                return "无效的二维码，请重扫！";
            }

            // Empty string signals success to checkMemberScanPay.
            return "";
        }else{
            return "无效的二维码，请重扫！";
        }
    }


    //支付失败回调
    public void scanCodeFail() {
        // Closes the verification dialog only if it is still open, then stops the timeout; the
        // payment dialog itself stays open for another attempt.
        if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing()) {
            CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
            BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
        }
        if (verifyTimer == null)
            return;
        verifyTimer.cancel();
    }

    @FXML
    public void onClose() {
        // Cancelling reports a failure with null values to the listener; nothing happens if no
        // dialog has been attached.
        if (dialog != null) {
            removeAllListener();
            if(verifyTimer != null)
                verifyTimer.cancel();
            if (listener != null)
                listener.onFastFoodListener(null,null,null,false);
            dialog.close();
        }
    }

    @FXML
    public void onScan() {
        // Focusing the scan field triggers tfScanFocusedListener, which installs the scanner event
        // filter.
        tfScan.requestFocus();
        tfScan.clear();
    }

    @FXML
    public void onSwiping() {
        // Focus and clearing prepare for a fresh 10-character card read.
        tfSwiping.requestFocus();
        tfSwiping.clear();
    }

    @FXML
    public void onSearch() {
        // At least one of phone and card number is required; when both are filled, both criteria
        // go into the same action 6007 request.
        if (tfNumber.getText().isEmpty() && tfPhone.getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("手机号码或会员编号不能为空，请输入。", 1);
        } else {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            // Values are trimmed before sending, but the emptiness check uses the untrimmed text.
            if (!tfPhone.getText().isEmpty())
                actionQueryMemberExactly.getSearch().setPhone(tfPhone.getText().trim());
            if (!tfNumber.getText().isEmpty())
                actionQueryMemberExactly.getSearch().setCardNumber(tfNumber.getText().trim());
            if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().
                        writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
            }
        }
    }

    @FXML
    public void onPay() {
        // Requires a member from search, swipe or preset; otherwise only a toast is shown.
        if (memberInfoData == null) {
            CateDialogHelper.getInstance().showToastDialog("请先查找会员", 1);
        } else {
            //显示会员支付的信息框
            CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayController.PANE_NAME).show();
            // The member pay dialog receives the current payAmount, which marketDiscount may later
            // recompute.
            BrilezoController.getController(MemberPayController.class).initMemberInfoData(memberInfoData, payAmount);
            BrilezoController.getController(MemberPayController.class).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
                @Override
                public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                    // Only a confirmation with isClose true continues; settlement uses this
                    // controller's stored memberInfoData, not the member passed to the callback.
                    if (isClose) {
                        if (isHybridPay || isUseMarket) {
                            goCheckout(memberInfoData,BrilezoUtilsBigDecimal.getBigDecimal("1"));
                        } else {
                            marketDiscount();
                        }
                    }
                }
            });
        }
    }

    /**
     * Must be called before the dialog can reach goCheckout, which calls the listener without
     * checking it.
     */
    public void setScanMemberPaySuccessLintener(FastFoodMemberPayLintener listener) {
        this.listener = listener;
    }
}
