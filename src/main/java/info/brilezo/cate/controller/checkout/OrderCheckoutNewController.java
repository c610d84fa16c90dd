/*
 * Runs a restaurant checkout screen for one or more orders. startRepeat loads the orders held by
 * CateSerializableManager and resets every running amount. aboutPrice turns the shared BigDecimal
 * fields (discounts, coupons, rounding-off, service fee, amounts already paid and entered) into
 * the payable, refund and change figures, and pushes them to the labels and the customer display.
 * Cash-like modes are typed on a keypad into paidDataMap. WeChat, Alipay, member wallet, credit
 * and free orders go through dialogs, and the online and wallet paths also register a
 * VoidCheckoutData under a trade id and send a request to the server. Finished checkouts are built
 * as VoidCheckoutData and passed to the restaurant worker on a background thread, and a permission
 * check before a sensitive step can fall back to a verification dialog where another staff account
 * approves it.
 */
package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import java.util.function.Consumer;
import javafx.application.Platform;
import info.brilezo.cate.controller.dialog.FindDebtorController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ButtonType;
import info.brilezo.cate.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.controller.dialog.MemberPayController;
import info.brilezo.cate.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.model.table.CreditRecordData;
import java.util.Map;
import info.brilezo.cate.model.table.MarketDiscountData;
import java.util.concurrent.CopyOnWriteArrayList;
import info.brilezo.cate.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.FindMemberInfoController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.ScanCodeFindCardController;
import info.brilezo.cate.controller.dialog.VerifyCouponsController;
import info.brilezo.cate.model.table.CardInfoData;
import info.brilezo.cate.model.table.ProductData;
import java.util.List;

/**
 * Controller for the checkout pane. onCreate builds the shared lists and the toggle group once,
 * onStart keeps the label patterns, and onStartRepeat refreshes only when a refresh was requested.
 * <p>
 * Checkout screen for one or more orders. It combines discount, coupon, rounding-off and single or
 * hybrid payment, and asks for staff authorization where the current account lacks permission.
 * <p>
 * Checkout pane for one or more orders. currOrderInfoDataList must be non-empty, since each
 * payment path reads its first element.
 * <p>
 * Checkout screen: holds the running amounts for the current orders and settles them by member
 * wallet, by free order, or prints a pre-checkout slip.
 * <p>
 * Checkout screen for one or more orders; the first order in currOrderInfoDataList supplies the
 * table, module key, coupon card and extra fees for the whole checkout.
 * <p>
 * Checkout screen for the orders in currOrderInfoDataList. It computes discounts and rounding, and
 * runs cash or online payment. Many steps read only the first order, so the list must not be
 * empty.
 * <p>
 * Checkout screen for one or more orders. A shared keypad edits the discount, coupon or payment
 * field, permission checks gate the extra actions, and checkout goes through a confirm dialog.
 * <p>
 * 收银台 弹出框
 */
public class OrderCheckoutNewController extends BrilezoController {
    /**
     * Pane path for this screen, in the same form as the dialog PANE_NAME values that this class
     * passes to loadDialogDataUrl.
     */
    public static String PANE_NAME = "checkout/order_checkout_new";

    @FXML
    private Label labelCheckOutTime;
    @FXML
    private Label labelTableName;
    @FXML
    private Label labelEatCount;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelOrderTime;

    @FXML
    private Label labelAllAmount;
    @FXML
    private Label labelServerAmount;
    @FXML
    private Label labelGiftCount;
    @FXML
    private Label labelPaidAmount;
    @FXML
    private Label labelRefundAmount;
    @FXML
    private Label labelCouponAmount;
    @FXML
    private Label labelPayableAmount;
    @FXML
    private Label lbMemberNicName;
    @FXML
    private Label lbMemberPhone;

    /**
     * Format patterns taken from the labels' initial FXML text in onStart. Each later setText
     * formats one of these patterns instead of the label's current text, because that text has
     * already been replaced by a formatted value and would no longer hold the placeholders.
     */
    private String fmtCheckOutTime;
    private String fmtEatCount;
    private String fmtOrderNum;
    private String fmtOrderTime;
    private String fmtGiftCount;

    /**
     * Amount label patterns, filled by aboutPrice and startRepeat with either raw BigDecimal
     * values or two-decimal strings from bigDecimal2String_2.
     */
    private String fmtAllAmount;
    private String fmtServerAmount;
    private String fmtCouponAmount;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;

    @FXML
    private LabelTextFieldLabelPane lfDiscount;
    @FXML
    private LabelTextFieldLabelPane lfCoupon;
    @FXML
    private LabelTextFieldLabelPane lfPayment;
    @FXML
    private LabelTextFieldLabelPane lfNeedPay;
    @FXML
    private LabelTextFieldLabelPane lfChange;

    @FXML
    private Button buttonMoling;
    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private CheckBox checkboxInvoice;
    @FXML
    private CheckBox chbRePay;
    /**
     * Shared session state for the screen: it supplies the orders to settle, the logged-in staff
     * account with its permission list and discount limits, the branch settings and the online-pay
     * checkout map.
     */
    private CateSerializableManager cateSerializableManager;



    /**
     * Created once in onCreate and afterwards only cleared and refilled, so listeners and dialogs
     * that keep a reference see the current orders. checkout, creditCheckout and freeOrder hand
     * this same list to VoidCheckoutData, while the wallet and online paths copy it into a new
     * list first.
     */
    private ArrayList<OrderInfoData>currOrderInfoDataList;

    /**
     * Time in milliseconds of the last commit press that was accepted. setButtonClick ignores a
     * commit that comes within 3000 ms of it, so presses at t and t+2500 start only one checkout.
     */
    private long lastCheckoutClickTime= 0;              //收银时间
    /**
     * Filled first by startRepeat as a sum over the orders, then replaced on each aboutPrice call
     * by the total over all loaded details after item-level pricing has run.
     */
    private BigDecimal allAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;        //原始金额
    /**
     * Sum of each order's discount base. The whole-order percentage discount and the card
     * discounts in aboutPrice are taken from this value, not from allAmount.
     */
    private BigDecimal orderDiscountBaseAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;    //原始折扣金额
    /**
     * Whole-order discount as a percentage. 100 means no discount and 90 means the customer pays
     * 90 percent. The discount field listener keeps the value between 1 and 100 and maps an empty
     * field or 0 to 100.
     */
    private BigDecimal curDiscount= BrilezoUtilsBigDecimal.getBigDecimal("100");            //当前折扣
    /**
     * After aboutPrice runs this holds the member-exclusive discount, the order percentage
     * discount and the card discounts added together. freeOrder zeroes it only until the next
     * aboutPrice call recomputes it.
     */
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;         //折扣优惠
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //卡券优惠
    /**
     * Rounding-off amount. It is set by the rounding-off button to the fractional part of the
     * amount due, or read back from the order's saved checkoutZeroAmount, and it is reset to zero
     * whenever the discount or coupon field changes.
     */
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //抹零
    /**
     * Signed difference between the amount due before and after the branch's rounding rule (old
     * minus new). Each checkout record adds it to maLingPrivilege, so rounding is reported
     * together with rounding-off.
     */
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;               //中间计算结果
    /**
     * Amount due for the whole checkout, computed by aboutPrice including service fee and extra
     * charges and then rounded. When a card coupon can absorb a negative total it is set to zero;
     * otherwise it can stay negative, and nextCheckout refuses a negative value.
     */
    private BigDecimal shouldAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //应收
    /**
     * Change to return. aboutPrice recomputes it on each call and never lets it go below zero.
     */
    private BigDecimal changeAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //找零
    /**
     * Total paid so far: havePaid plus every amount in paidDataMap, rebuilt by aboutPrice.
     */
    private BigDecimal allPayAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //现付

    /**
     * Service fee from aboutPrice. Each checkout path writes it onto the first order before
     * building its record.
     */
    private BigDecimal serverAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //服务费

    /**
     * Income of the trade that already settled this order, used when the order is checked out
     * again, and zero on a first checkout. It is forced to zero while the re-pay box is ticked, so
     * the whole amount is due again.
     */
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;              //已付
    /**
     * Copy of the trade income that is kept so that unticking re-pay can restore havePaid.
     */
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Zero or negative; a negative value is the amount to hand back. Example: havePaid 100 and
     * shouldAmount 80 give -20, which sends checkout into the refund-method dialog.
     */
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;          //应退
    /**
     * Item count over all orders from OrderInfoData.getAllCount. Checkout is refused only when
     * this is zero and both shouldAmount and shouldRefund are also zero.
     */
    private int count = 0;


    @FXML
    private ListView<OrderDetailData> listViewOrderDetails;//结算信息
    /**
     * 订单详情列表集合
     */
    private ObservableList<OrderDetailData> orderDetailDatas;

    @FXML
    private FlowPane flowPanePayment;//折扣与优惠 支付方式

    /**
     * 支付方式组选项
     */
    private ToggleGroup paymentGroup;
    /**
     * 会员余额支付
     */
    private ToggleButton tgMemberPay;
    /**
     * Pay modes in the order of their buttons, with cash moved to the front. It is also the lookup
     * used to turn a pay-type key in paidDataMap into its display name.
     */
    private ArrayList<PayModelData> payModelDatas;//有效付款方式
    /**
     * 当前选中的支付方式
     */
    private PayModelData selectPayModelData;

    @FXML
    private HBox hboxPayment;
    @FXML
    private Label labelPaidTitle;
    @FXML
    private Label labelRefundTitle;
    @FXML
    private Button btnCommit;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnOpenCash;
    @FXML
    private Button btnKeyFull;
    @FXML
    private Button btnClear;
    @FXML
    private Button btnPoint;

    /**
     * Keypad buffer. setButtonClick reloads it from the focused field's text on every press, so
     * typing directly into a field and using the keypad can be mixed.
     */
    private String keyboardValue = "";
    /**
     * discount, coupon and pay are focus flags: setAllNotFocused clears all three and each focus
     * listener then sets only its own, so at most one is true and it decides which field the
     * keypad writes to.
     */
    private boolean discount;
    /**
     * 是否在给抵扣券去更新数据
     */
    private boolean coupon;
    private boolean pay;

    @FXML
    private FlowPane flowPanePayway;//退款付款方式
    /**
     * Pay-type key mapped to the amount entered or confirmed in this checkout. There is one entry
     * per type, so a second amount for the same type replaces the first. aboutPrice sums the
     * entries into allPayAmount and checkout turns each positive entry into a trade detail row.
     */
    private HashMap<String, BigDecimal> paidDataMap;

    @FXML
    private TextArea textAreaRemark;
    @FXML
    private GridPane gridPaneRefund;
    @FXML
    private GridPane gridPaneOrderInfo;
    @FXML
    private Button buttonEdit;
    @FXML
    private ListView<OrderDetailData> listViewBackDetails;
    /**
     * Backing list for the cancelled-items list view; startRepeat fills it with every detail whose
     * cancel count is positive.
     */
    private ObservableList<OrderDetailData> backDetailDatas;
    @FXML
    private Button buttonPerCheckOut;


    /**
     * Set from outside through setTakeself. onBcak uses it to go back to the self-take order list
     * instead of the main pane, and clears it when it does.
     */
    private boolean isTakeself = false;

    @FXML
    private Label labelServer;//服务费收取的标签名称


    private ResourceBundle rb;
    private CateDatabaseManager db;

    /**
     * 点会员后存入会员信息
     */
    private MemberInfoData payMember;
    @FXML
    private Label labelMemberDiscount;
    /**
     * startRepeat drops payMember only when this is true and then sets it back to true.
     * editOrderInfo sets it to false, so the reload that follows an order edit keeps the chosen
     * member.
     */
    private boolean isClearMember = true;
    /**
     * Member-exclusive discount for the currently selected pay type. aboutPrice zeroes it and then
     * sets it again on every call.
     */
    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Table id passed to productPriceData as the previous table; aboutPrice then sets it to the
     * first order's current table. editOrderInfo sets it to the old table id when the table
     * changes.
     */
    private long tableId = 0;
    /**
     * Pay toggle that was active before a member lookup started from nextMember. onFindMember uses
     * it to restore the previous selection or to resume the wallet payment.
     */
    private Toggle toggle = null;

    /**
     * Card discounts and card coupon amounts from the first order's couponCardInfo JSON. The
     * coupon total is rebuilt in startRepeat, and the discount total in aboutPrice.
     */
    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * People count summed over the orders by startRepeat, passed to the customer-facing dual
     * panel.
     */
    private int peopleCount = 0;
    /**
     * True when the first order already has a trade id, meaning it was settled before and is being
     * checked out again. This changes which pay modes are enabled and which amounts the confirm
     * dialog shows.
     */
    private boolean isRecheckout = false;

    //卡类重新支付
    private CreditUserData curCreditUser;
    /**
     * Online or wallet amounts already paid for an order that is not yet settled. addPayType saves
     * it as JSON in the first order's paidInfo and startRepeat reads it back; its paidTradeId
     * points to the trade that the wallet, online and checkout paths reuse.
     */
    private PaidInfoData curPaidInfo;

    /**
     * Takes the database and resource bundle once, creates the lists and collections that later
     * lifecycle calls only clear and refill, and leaves no field bound to the keypad.
     */
    @Override
    protected void onCreate() {
        db = CateAppManager.getInstance().getCateTableManager();
        rb = CateAppManager.getInstance().getResourceBundle();
        orderDetailDatas = FXCollections.observableArrayList();
        backDetailDatas = FXCollections.observableArrayList();
        cateSerializableManager = CateSerializableManager.getInstance();
        this.setAllNotFocused();

        // The cell factories set here are set again in startRepeat with the same cell layouts, so
        // either call alone gives the lists their cells.
        listViewOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_order_info_list_cell"));
        Collections.sort(orderDetailDatas);
        listViewOrderDetails.setItems(orderDetailDatas);

        listViewBackDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_back_details_list_cell"));
        Collections.sort(backDetailDatas);
        listViewBackDetails.setItems(backDetailDatas);

        // Created once. setPayment adds a toggle per pay mode to this group and onControl listens
        // to its selection, so the group must exist before either runs.
        paymentGroup = new ToggleGroup();
        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();
        currOrderInfoDataList = new ArrayList<>();
        // Makes the payment field editable; the scan, wallet and hybrid credit paths lock it after
        // a successful payment.
        resetPayway();
    }

    @Override
    protected void onStart() {
        // Captured before any setText call so that each pattern still holds its format
        // placeholders.
        fmtCheckOutTime = labelCheckOutTime.getText();
        fmtEatCount = labelEatCount.getText();
        fmtOrderNum = labelOrderNum.getText();
        fmtOrderTime = labelOrderTime.getText();
        fmtGiftCount = labelGiftCount.getText();
        fmtAllAmount = labelAllAmount.getText();
        fmtCouponAmount = labelCouponAmount.getText();
        fmtPayableAmount = labelPayableAmount.getText();
        fmtPaidAmount = labelPaidAmount.getText();
        fmtRefundAmount = labelRefundAmount.getText();
        fmtServerAmount = labelServerAmount.getText();

    }

    @Override
    protected void onStartRepeat() {
        // The flag is cleared before reloading, so one refresh request causes one reload. Coming
        // back to the screen without a request keeps the amounts and selections as they were.
        if (cateSerializableManager.isNeedRefreshCheckout()) {
            cateSerializableManager.setNeedRefreshCheckout(false);
            startRepeat();
        }
    }

  private void startRepeat(){
    // Defers the reload to the FX application thread queue. Every reset below runs there, after
    // any UI work already queued.
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // 上一笔如果是会员自动登录的，则清空。
        if (isClearMember) {
          payMember = null;
        }
        // Reset so that the next reload clears the member again unless editOrderInfo turns the
        // flag off first.
        isClearMember = true;
        // 每次都需要清空上次的挂账用户。
        curCreditUser = null;
        // If re-pay was ticked, unticking it runs its listener, which restores havePaid from
        // havePaidTemp; if it was already unticked nothing fires.
        OrderCheckoutNewController.this.chbRePay.setSelected(false);
        // Clears the payment field and paidDataMap, but keeps an entry for the still-selected pay
        // mode with that mode's stored amount.
        clearPaymentDatas();
        currOrderInfoDataList.clear();
        // Copies the orders from the session manager; the later checks read element 0 as the
        // representative order.
        currOrderInfoDataList.addAll(cateSerializableManager.getCurOrderInfoDatas());
        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0) {
          CateDialogHelper.getInstance()
              .showToastDialog(rb.getString("tips_checkout_exception"), 2);
          CateAppManager.getInstance().go2MainPane();
          return;
        }
        // 如果这个订单已经结过帐了
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))){
          CateDialogHelper.getInstance().showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面",2);
          // An open scan-to-pay dialog is cancelled first, so a payment cannot complete against an
          // order that is already settled.
          if(BrilezoController.getController(ScanCodePayController.class) != null){
            BrilezoController.getController(ScanCodePayController.class).onCancel();
          }
          CateAppManager.getInstance().go2MainPane();
          return;
        }

        // Online method 1 hides the order-edit button; editOrderInfo also does nothing under that
        // setting.
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData()
            .getOnlineMethod() == 1) {
          //label布局
          buttonEdit.setManaged(false);
          buttonEdit.setVisible(false);
        } else {
          buttonEdit.setVisible(true);
          buttonEdit.setManaged(true);
        }
        // Self-take orders get no pre-checkout print, no re-pay, no pay-mode buttons and no hybrid
        // checkbox; any other module key shows them all again, because the same controller is
        // reused.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
          //label布局
          buttonPerCheckOut.setManaged(false);
          buttonPerCheckOut.setVisible(false);
          chbRePay.setDisable(true);
          flowPanePayment.setVisible(false);
          checkBoxPay.setVisible(false);
          checkBoxPay.setManaged(false);

        } else {
          buttonPerCheckOut.setManaged(true);
          buttonPerCheckOut.setVisible(true);
          chbRePay.setDisable(false);
          flowPanePayment.setVisible(true);
          checkBoxPay.setVisible(true);
          checkBoxPay.setManaged(true);

        }
        // 0、初始化支付方式
        setPayment();

        // 1、重置界面上的输入数据
        lfDiscount.getTextField().setText(currOrderInfoDataList.get(0).getCheckoutDiscount());
        lfCoupon.getTextField().setText(currOrderInfoDataList.get(0).getCheckoutCoupon());
        lfPayment.getTextField().setText("");

        // 特殊要求
        textAreaRemark.setText("");

        // 开票
        checkboxInvoice.setSelected(false);
        // 重置会员信息
        lbMemberNicName.setVisible(false);
        lbMemberPhone.setVisible(false);

        // 2、初始化所有的金额。
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // Local counters that shadow the fields; the people count is copied into the field after
        // the loop.
        int peopleCount = 0;
        int giveCount = 0;
        count = 0;
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Details are reloaded from the table for each order, so returned dishes and added gifts
        // are counted. The item totals, discount base, people, gift count and item count are
        // summed over all orders.
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
          orderInfoData.setOrderDetailDatas(db.getOrderDetailTable()
                  .getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
          allAmount = allAmount
              .add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
          orderDiscountBaseAmount = orderDiscountBaseAmount
              .add(orderInfoData.getOrderDiscountBaseAmount());
          peopleCount += orderInfoData.getPeopleCount();
          giveCount += OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
          count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());

        }

        OrderCheckoutNewController.this.peopleCount = peopleCount;
        checkBoxPay.setSelected(false);
        // A zero trade id means a first checkout: the paid and refund labels are hidden and
        // nothing counts as paid yet.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
          isRecheckout = false;
          havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
          havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
          labelPaidTitle.setVisible(false);
          labelPaidAmount.setVisible(false);
          labelRefundTitle.setVisible(false);
          labelRefundAmount.setVisible(false);
          gridPaneRefund.setManaged(false);
          chbRePay.setVisible(false);
          // Not a re-checkout and not hybrid, so every pay-mode button is enabled.
          aboutPaymentStatus(isRecheckout, false, false);
          // 未结账的订单读取已付款的金额
          curPaidInfo = JSON
              .parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
          if (curPaidInfo != null) {
            // 如果有读取到上次外部付款金额，强制进入结账状态
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);

            // Only positive WeChat, Alipay and wallet amounts are restored; a union amount that
            // addPayType saved is not put back here.
            if (curPaidInfo.getWxPaidAmount()
                .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
              paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
            }
            if (curPaidInfo.getAliPaidAmount()
                .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
              paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
            }
            if (curPaidInfo.getWalletPaidAmount()
                .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
              paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
            }
            // 读取已付款记录中的会员
            if (curPaidInfo.getMember() != null) {
              payMember = curPaidInfo.getMember();
            }

          } else {
            checkBoxPay.setDisable(false);

          }
        } else {
          // Re-checkout of a settled order: the old trade's income becomes havePaid and the refund
          // area is shown.
          isRecheckout = true;
          OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager()
              .getOrderTradeTable()
              .findDataById(currOrderInfoDataList.get(0).getTradeId());
          havePaid = orderTradeDataOld.getIncomeAmount();
          havePaidTemp = orderTradeDataOld.getIncomeAmount();
          labelPaidTitle.setVisible(true);
          labelPaidAmount.setVisible(true);
          labelRefundTitle.setVisible(true);
          labelRefundAmount.setVisible(true);
          gridPaneRefund.setManaged(true);
          chbRePay.setVisible(true);

          // Re-checkout without re-pay leaves only cash and union enabled.
          aboutPaymentStatus(isRecheckout, false, false);
          // 更新用户折扣等
          lfDiscount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(
              orderTradeDataOld.getOrderDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))));
          lfCoupon.getTextField()
              .setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeDataOld.getOrderCouponAmount()));
          // 隐藏分整结账
          buttonPerCheckOut.setVisible(false);
          buttonPerCheckOut.setManaged(false);

          // Cleared so that later payments on a re-checkout do not reuse a trade id from old
          // paidInfo.
          curPaidInfo = null;
          checkBoxPay.setDisable(false);

        }

        String floorTable;
        // A floor id of 0 means the table has no floor, so only the table name is shown; otherwise
        // the label reads floor name, underscore, table name.
        if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
          floorTable = currOrderInfoDataList.get(0).getTableName();
        } else {
          floorTable = String.format("%s_%s", CateSerializableManager.getInstance()
                  .getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId())
                  .getFloorName(),
              currOrderInfoDataList.get(0).getTableName());
        }

        // For dine-in, online method 1 shows only the table and other settings add the daily
        // serial number in parentheses; for self-take only the module text is shown.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
          if (CateSerializableManager.getInstance()
              .getCurSubbranchSettingData().getOnlineMethod() == 1) {
            labelTableName
                .setText(
                    String.format("%s：%s", "堂食", floorTable));
          } else {
            labelTableName.setText(
                String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
          }


        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {

          labelTableName.setText(String.format("%s", "自取"));
        }
        // 3、更新订单号，下单时间。
        String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
        labelOrderNum.setText(
                String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));

        labelOrderTime.setText(String.format(fmtOrderTime,
            BrilezoUtilsDateTime.date2String(
                currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        // Both the backing lists and the views' item lists are cleared before refilling, so
        // details from a previous checkout do not remain.
        orderDetailDatas.clear();
        backDetailDatas.clear();
        listViewOrderDetails.getItems().clear();
        listViewBackDetails.getItems().clear();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
          @Override
          public void accept(OrderInfoData orderInfoData) {

            // A partly returned dish can appear in both lists: in the returned list for its
            // cancelled count and in the main list for its remaining count.
            for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
              if (orderDetailData.getCancelCount() > 0) {
                backDetailDatas.add(orderDetailData);
              }
              if (orderDetailData.getCount() > 0) {
                orderDetailDatas.add(orderDetailData);
                // Package children are listed right after their parent, and each child is tagged
                // with the first character of the package name so the cell can show which package
                // it belongs to.
                if (orderDetailData.getOrderDetailDatas().size() > 0) {
                  for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                    detail.setPackageFirstName(
                        orderDetailData.getProductName()
                            .substring(0, 1));
                  }
                  orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                }
              }
            }
          }
        });

        listViewOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
            "listcell/checkout_order_info_list_cell"));

        // Sorted by the natural order of OrderDetailData after all orders have been merged.
        Collections.sort(orderDetailDatas);
        listViewOrderDetails.setItems(orderDetailDatas);

        listViewBackDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
            "listcell/checkout_back_details_list_cell"));

        Collections.sort(backDetailDatas);
        listViewBackDetails.setItems(backDetailDatas);


        // Shows the date of checkout, not of ordering; the order time label above uses the first
        // order's creation time.
        labelCheckOutTime.setText(String.format(fmtCheckOutTime,
            BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));
        // 更新用餐人数。
        labelEatCount.setText(String.format(fmtEatCount, peopleCount));
        // 更新 赠品 数量。
        labelGiftCount.setText(String.format(fmtGiftCount, giveCount));
        // 更新总金额。
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
        // 4、初始化优惠折扣
        labelCouponAmount.setText(String.format(fmtCouponAmount, 0));
        // 如果有调整折扣，则计算折扣优惠。
        if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
          curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
          discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount)
              .multiply(orderDiscountBaseAmount).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2,
                  BigDecimal.ROUND_HALF_UP);
        }
        // 优惠券
        if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
          couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        }
        // 如果有调整抹零金额.
        if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) {
          maLingPrivilege = BrilezoUtilsBigDecimal
              .getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
        }

        // 补充优惠券的具体金额
        cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Rebuilds the card coupon total from the coupon list saved on the first order; for
        // example a list of 10 and 5 gives 15. The card discounts are recomputed inside
        // aboutPrice.
        CouponsData couponsData = JSON
            .parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null) {
          if (couponsData.getCouponList() != null) {
            for (BigDecimal coupon: couponsData.getCouponList()) {
              cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
          }
        }
        // 最后统一更新金额。
        aboutPrice();
      }
    });
  }
	
	@Override
	protected void onControl() {
		// Any add, update or delete in the pay-mode table rebuilds the buttons through setPayment.
		BrilezoDataObservable<PayModelData> payModelObservable = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getTableObservable(); 
		payModelObservable.addObserver(new BrilezoDataObserver<PayModelData>() { 
			
			protected void dataUpdate(ArrayList<PayModelData> changedData) { 
				setPayment();
			}
			
			protected void dataDelete(ArrayList<PayModelData> changedData) { 
				setPayment();
			}
			
			protected void dataAdd(ArrayList<PayModelData> changedData) { 
				setPayment();
			}
		});
		addObservable(payModelObservable);

		// 选中是否混合支付
		checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Switching between single and hybrid payment throws away all entered amounts and
				// recomputes which modes are allowed.
				clearPaymentDatas();
				refreshHibridPayShow();
				// In hybrid mode the free-order button is disabled; leaving hybrid mode enables
				// all buttons again, unless this is a re-checkout.
				aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
				if (newValue) {
					hboxPayment.setVisible(true);
				} else {
					hboxPayment.setVisible(false);
				}
				aboutPrice();
			}
		});
		
		chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Ticking re-pay needs the eat_re_checkout permission, either from the current
				// account or from an account verified in the dialog.
				if (newValue) {
					if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")) {
						CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？", new Consumer<ButtonType>() {
							
							@Override
							public void accept(ButtonType t) {
								if (t==ButtonType.OK) {
									// In re-checkout mode the hybrid argument does not matter; all
									// modes become usable and havePaid drops to zero, so the whole
									// amount is due again while the earlier online and wallet
									// payments are to be refunded at checkout.
									aboutPaymentStatus(isRecheckout,true,false);
									havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
									aboutPrice();
								} else {
									// Unticking runs this listener again through its else branch,
									// which restores havePaid and the pay-mode states.
									chbRePay.setSelected(false);
								}
							}
						});
					} else {
						// The verification dialog returns the permission list of the staff who
						// signed in there, and that list is checked for the same key.
						CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
						CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
						getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(String permissionList) {
								if (permissionList.contains("eat_re_checkout")) {
									CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？", new Consumer<ButtonType>() {
										
										@Override
										public void accept(ButtonType t) {
											if (t==ButtonType.OK) {
												aboutPaymentStatus(isRecheckout,true,true);
												havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
												aboutPrice();
											} else {
												chbRePay.setSelected(false);
											}
										}
									});
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
									chbRePay.setSelected(false);
								}
							}
						});
						getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
							@Override
							public void onCancel() {
								chbRePay.setSelected(false);
							}
						});
					}
				} else {
					// Unticking brings back the earlier paid amount and leaves only cash and union
					// enabled again.
					aboutPaymentStatus(isRecheckout,false,true);
					havePaid = havePaidTemp;
					aboutPrice();
				}
			}
		});
		// 监听支付方式选中事件
		paymentGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Handles the newly selected pay mode; a null new value is handled at the end of
				// this listener.
				if (newValue != null) {
					selectPayModelData = (PayModelData) newValue.getUserData();
					// In hybrid mode a mode that fails isNotAdaptHybridPay is refused and the
					// selection goes back, to the first toggle when the previous mode also fails.
					if (checkBoxPay.isSelected()&&isNotAdaptHybridPay(selectPayModelData)) {//混合支付进入
						if (oldValue != null) {
							if (isNotAdaptHybridPay((PayModelData) oldValue.getUserData())) {
								paymentGroup.getToggles().get(0).setSelected(true);
							} else {
								oldValue.setSelected(true);
							}
						}
					} else {
						// The payment field is titled with the mode's name and prefilled with any
						// amount already recorded for that type; a zero amount shows as blank.
						lfPayment.setLabelTitleText(String.format("%s：", selectPayModelData.getPayName()));
						if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
							lfPayment.getTextField().setText(paidDataMap.get(selectPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==0?"":BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType())));
						} else {
							lfPayment.getTextField().clear();
						}
						lfPayment.getTextField().requestFocus();
						// The field becomes editable again, and outside hybrid mode all other
						// recorded amounts are cleared before the mode-specific step.
						resetPayway();
						isHybridPay(checkBoxPay.isSelected());
						switch (selectPayModelData.getPayType()) {
						case "free": //使用支付方式为免单
							//判断免单权限
							if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
								free(oldValue);
							} else {
								CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
								CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
								getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
									
									@Override
									public void onConfirm(String permissionList) {
										if (permissionList.contains("eat_order_free")) {
											free(oldValue);
										} else {
											CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
										}
									}
								});
								getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
									
									@Override
									public void onCancel() {
										// If the previous mode was WeChat or wallet, the first
										// toggle is selected instead, because selecting those
										// again would rerun their payment flow.
										if (oldValue != null){
											if (((PayModelData)(oldValue.getUserData())).getPayType().equals("member_wallet")
													 ||((PayModelData)(oldValue.getUserData())).getPayType().equals("wx")) {//由微信支付或会员钱包进入
												paymentGroup.getToggles().get(0).setSelected(true);
											} else {
												oldValue.setSelected(true);
											}
										}
									}
								});
							}
							break;
						case "member_wallet": //使用支付方式为会员钱包
							// The wallet is offered only while something is still due after the
							// earlier paid amount.
							if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
								
								// A discount below the account's minimum needs approval. The
								// minimum is a fraction and is compared as a percentage: a minimum
								// of 0.80 becomes 80, so a field value of 70 asks for approval
								// while an empty field never does.
								if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()){
									CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {
										@Override
										public void accept(ButtonType t) {
											if(t==ButtonType.OK){
												CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
												getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
													
													@Override
													public void onConfirm(StaffAccountData staffAccountData) {
														// The approving account is checked against both its
														// minimum discount and its maximum coupon; if either
														// is exceeded the previous mode is restored.
														if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()
																||BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon())==1&&!lfCoupon.getTextField().getText().trim().isEmpty()) {
															CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
															if(oldValue!=null){
																oldValue.setSelected(true);
															}
														}else {
															member(oldValue);
														}
													}
												});
											}else {
												if (oldValue != null) {
													oldValue.setSelected(true);
												}
											}
										}
									});
								}else {
									member(oldValue);
								}
							} else {
								CateDialogHelper.getInstance().showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
								if (oldValue != null) {
									oldValue.setSelected(true);
								}
							}
							break;
						// Credit first refreshes the amounts, then opens the debtor search; a
						// chosen debtor is kept in curCreditUser and creditCheckout runs.
						case "credit": //使用支付方式为挂账
							aboutPrice();
							CateDialogHelper.getInstance().loadDialogDataUrl(FindDebtorController.PANE_NAME).show();
							getController(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {
								
								@Override
								public void onConfirm(CreditUserData data) {
									curCreditUser = data;
									creditCheckout(curCreditUser);
									
								}
								
								@Override
								public void onCancel() {
									// Cancelling the debtor search goes back to the previous mode,
									// or to the first toggle when the previous mode was wallet or
									// free or when there was none.
									if (oldValue != null){
										if (((PayModelData)(oldValue.getUserData())).getPayType().equals("member_wallet")
												||((PayModelData)(oldValue.getUserData())).getPayType().equals("free")) {//使用会员钱包，免单进入
											paymentGroup.getToggles().get(0).setSelected(true);
										} else {
											oldValue.setSelected(true);
										}
									}else{
										paymentGroup.getToggles().get(0).setSelected(true);
									}
								}
							});
							break;
						case "alipay": //使用支付方式为支付宝
							// When Alipay is turned off in the branch settings it acts as a manual
							// mode: the field is prefilled and an entry is recorded if none
							// exists, with no scan dialog.
							if (cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay()==CateTableData.FALSE) { // 被禁用支付宝
								lfPayment.getTextField().setText(getCurPayAmount(selectPayModelData));
								if (!paidDataMap.containsKey(selectPayModelData.getPayType())) {
									paidDataMap.put(selectPayModelData.getPayType(), selectPayModelData.getPayAmount());
								}
							} else {
								// With Alipay turned on, the same discount-approval step as for
								// the wallet comes before the scan flow.
								if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()){
									CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {
										@Override
										public void accept(ButtonType t) {
											if(t==ButtonType.OK){
												CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
												getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
													
													@Override
													public void onConfirm(StaffAccountData staffAccountData) {
														if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()
																||BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon())==1&&!lfCoupon.getTextField().getText().trim().isEmpty()) {
															CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
															if(oldValue!=null){
																oldValue.setSelected(true);
															}
														}else {
															alipay(oldValue);
														}
													}
												});
											}else {
												if (oldValue != null) {
													oldValue.setSelected(true);
												}
											}
										}
									});
								}else {
									alipay(oldValue);
								}
							}
							break;
						// WeChat always goes through the discount-approval check and then the scan
						// flow.
						case "wx": //使用支付方式为微信
							if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()){
								CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {
									@Override
									public void accept(ButtonType t) {
										if(t==ButtonType.OK){
											CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
											getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
												
												@Override
												public void onConfirm(StaffAccountData staffAccountData) {
													if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()
															||BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon())==1&&!lfCoupon.getTextField().getText().trim().isEmpty()) {
														CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
														if(oldValue!=null){
															oldValue.setSelected(true);
														}
													}else {
														wx(oldValue);
													}
												}
											});
										}else {
											if (oldValue != null) {
												oldValue.setSelected(true);
											}
										}
									}
								});
							}else {
								wx(oldValue);
							}
							break;
						// Other modes such as cash only recompute, so the member-exclusive
						// discount for the newly selected type is applied.
						default: // 其他支付方式
							aboutPrice();
							break;
						}
					}
				}else {
					// A null new value means the selection was cleared; the old toggle is selected
					// again so that one mode always stays selected.
					oldValue.setSelected(true);
				}
			}
		});
		// 实付金额
		lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// The payment field accepts digits with at most two decimals, up to 1000000: 12.34
				// is kept, while 12.345, a lone dot and 1000001 are replaced by the previous text.
				if (newValue != null) {
					if (newValue.equals(".")||!newValue.matches("\\d*([.]\\d{0,2})?$")||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1) {
						lfPayment.getTextField().setText(oldValue);
					}
					// With no mode selected, the typed text is not recorded anywhere.
					if(selectPayModelData == null){
						return;
					}
					// The amount is stored on the selected mode; a positive amount is recorded in
					// paidDataMap under its type and zero removes that type's entry, so an emptied
					// field no longer counts as paid.
					selectPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
					if (selectPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
						paidDataMap.put(selectPayModelData.getPayType(), selectPayModelData.getPayAmount());
					} else {
						paidDataMap.remove(selectPayModelData.getPayType());
					}
					aboutPrice();
					// Keeps the caret at the end after the recompute, so keypad input keeps adding
					// to the end.
					lfPayment.getTextField().selectEnd();
				}
			}
		});
		
		// 监听折扣更改事件
		lfDiscount.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// The discount field takes whole numbers up to 100: 85 is kept, while 8.5 and 120
				// are replaced by the previous text.
				if (newValue.contains(".")||!newValue.matches("[0-9]*")||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100"))==1) {
					lfDiscount.getTextField().setText(oldValue);
				}
				BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")));
				// A new discount changes the amount due, so any rounding-off computed earlier is
				// dropped and has to be applied again.
				maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if (lfDiscount.getTextField().getText().toString().trim().isEmpty()) {
					curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
				} else {
					curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().toString().trim());
					// A discount of 0 is treated as invalid: the field is emptied, no discount
					// applies and a message is shown.
					if (curDiscount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==0) {
						lfDiscount.getTextField().setText("");
						curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
						CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_discount_error"), 2);
					}
				}
				aboutPrice();
			}
		});
		
		// 优惠券金额的手动输入侦听
		lfCoupon.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// The coupon field uses the same two-decimal, at most 1000000 rule as the payment
				// field.
				if (newValue.equals(".")||!newValue.matches("\\d*([.]\\d{0,2})?$")||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1) {
					lfCoupon.getTextField().setText(oldValue);
				}
				
				// Changing the coupon also drops the rounding-off, and an empty field means no
				// coupon.
				maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if (!lfCoupon.getTextField().getText().toString().trim().isEmpty()) {
					couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().toString().trim());
				} else {
					couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				}
				aboutPrice();
			}
			
		});
		
		// Rounding-off takes the fractional part of the current amount due. Example: 57.80 gives
		// 0.80, so the next recompute shows 57.00. Pressing again computes 57.00 mod 1 = 0, so
		// rounding-off goes back to zero and the amount returns to 57.80.
		buttonMoling.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
					maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
					aboutPrice();
				} else {
					CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
					getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
						
						@Override
						public void onConfirm(String permissionList) {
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
		});
		
		// 折扣框获取焦点
		lfDiscount.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Only the field that gains focus keeps its highlight and its flag, and the keypad
				// buffer is emptied so that the next press reloads it from that field.
				if(newValue){//获得焦点
					setAllNotFocused();
					discount=true;
					lfDiscount.getTextField().getStyleClass().add("text-field-foused");
					keyboardValue="";
				}
			}
		}); 
		// 优惠券获取焦点
		lfCoupon.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){//获得焦点
					setAllNotFocused();
					coupon=true;
					lfCoupon.getTextField().getStyleClass().add("text-field-foused");
					keyboardValue="";
				}
			}
		});
		// 支付方式获取焦点
		lfPayment.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){//获得焦点
					setAllNotFocused();
					pay=true;
					lfPayment.getTextField().getStyleClass().add("text-field-foused");
					keyboardValue="";
				}
			}
		});
		// 订单信息点击事件
		gridPaneOrderInfo.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Only dine-in orders can have their table and people count edited by clicking the
				// order info area.
				if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
					editOrderInfo();
				}
				
			}
		});
		// 在线点餐方式为2时，监听楼层和餐桌数据
		if (cateSerializableManager.getCurSubbranchSettingData().getOnlineMethod() == 2) {
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable());
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable());
		}
		
		listViewOrderDetails.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
				// The selected row index is mirrored on the customer-facing dual panel.
				CateAppManager.getInstance().getRestaurantWorker().dualPanelSelect(listViewOrderDetails.getSelectionModel().getSelectedIndex());
			}
		});
	}

	/**
	 * 当前支付信息是否不适配混合支付
	 */
	protected boolean isNotAdaptHybridPay(PayModelData payData) {
		// Tells whether a mode is refused in hybrid mode. The duplicate check uses the type of
		// selectPayModelData, which the group listener has just set to the new mode. WeChat is
		// refused when that type is already recorded, or when Alipay is turned on and already
		// recorded. Alipay is refused only when Alipay is turned on and WeChat or that type is
		// already recorded. The wallet is refused when that type is recorded. Every other mode is
		// allowed.
		switch (payData.getPayType()) {
		case "wx":
			if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
				return true;
			}
			if (cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE) {
				if (paidDataMap.containsKey("alipay")) {
					return true;
				}
			}
			break;
		case "alipay":
			if (cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE) {
				if (paidDataMap.containsKey("wx") || paidDataMap.containsKey(selectPayModelData.getPayType())) {
					return true;
				}
			}
			break;
		case "member_wallet":
			if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 当前付款方式已付金额
	 */
	protected String getCurPayAmount(PayModelData selectPayModelData) {
		// Returns the recorded amount for the mode as a two-decimal string, or an empty string
		// when none is recorded or the amount is zero.
		if (paidDataMap.containsKey(selectPayModelData.getPayType()))
			return paidDataMap.get(selectPayModelData.getPayType())
					.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
							: BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap
									.get(selectPayModelData.getPayType()));
		else
			return "";
	}

	/**
	 * 免单
	 */
	protected void free(Toggle oldValue) {
		// Opens the free-order reason dialog; freeOrder runs only when it is confirmed with a
		// reason.
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(CheckoutOrderFreeController.PANE_NAME).show();
		BrilezoController
				.getController(CheckoutOrderFreeController.class)
						.setTableChooseListener(
								new CheckoutOrderFreeController.OrderFreeSelectListener() {
									@Override
									public void onListening(
											DictReasonData dictReason,
											boolean isConfirm) {
										// Confirming without a reason only shows a message and
										// leaves the dialog result unused.
										if (isConfirm) {
											if (dictReason != null)
												freeOrder(dictReason);
											else
												CateDialogHelper.getInstance()
														.showToastDialog(
																CateAppManager
																		.getInstance()
																		.getResourceBundle()
																		.getString(
																				"dialog_choice_free_order_reason"),
																1);
										} else { // 取消
											// Cancelling goes back to the previous mode, or to the
											// first toggle when the previous mode was wallet or
											// WeChat, so their payment dialogs do not reopen.
											if (oldValue != null && (((PayModelData) oldValue
													.getUserData()).getPayType()
													.equals("member_wallet")
													|| ((PayModelData) oldValue.getUserData())
															.getPayType()
															.equals("wx"))) { // 会员钱包或者微信
												paymentGroup.getToggles().get(0)
														.setSelected(true);
											} else {
												if (oldValue != null)
													oldValue.setSelected(true);
											}
										}
									}
								});
	}

	/**
	 * 微信支付
	 * 
	 */
	public void wx(Toggle oldValue) {
		// Before a WeChat payment on a settled order, the old trade's WeChat, Alipay and wallet
		// rows are listed in a notice saying they will be refunded automatically.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		// The trade is read inside the condition; when the trade id is zero or the trade is not
		// found there is nothing to refund.
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay")) {
					// 支付宝退款
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")) {
					// 微信退款
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					// 会员钱包退款
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}
		// The notice is shown only when re-pay is ticked and the old trade has at least one such
		// row; otherwise the payment goes ahead at once.
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						@Override
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextWx(oldValue);
							} else {
								// Declining closes the customer-panel guide and restores the
								// previous mode, or selects the first toggle when the previous
								// mode was wallet, free or none.
								CateAppManager.getInstance()
										.getRestaurantWorker()
										.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
								if (oldValue != null
										&& (((PayModelData) oldValue.getUserData())
												.getPayType()
												.equals("member_wallet")
												|| ((PayModelData) oldValue.getUserData())
														.getPayType()
														.equals("free"))) {
									paymentGroup.getToggles().get(0)
											.setSelected(true);
								} else if (oldValue != null) {
									oldValue.setSelected(true);
								} else {// 之前没有选择支付方式
									paymentGroup.getToggles().get(0)
											.setSelected(true);
								}
							}
						}
					});
		} else {
			nextWx(oldValue);
		}
	}

	/**
	 * Recomputes first so the remaining amount is current. In hybrid mode the cashier enters an
	 * amount, which starts at the remaining amount due; otherwise the full remainder is charged,
	 * for example 57.90 with nothing paid before.
	 */
	private void nextWx(Toggle oldValue) {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
					.show();
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setData(shouldAmount.subtract(havePaid));
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setConfirmListener(
									new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
										@Override
										public void onConfirm(
												BigDecimal amount) {
											onWxPayWithAmount(amount, oldValue,
													true);
										}

										// Cancelling the amount entry goes back to the previous
										// mode, or to the first toggle when there was none.
										@Override
										public void onCancel() {
											if (oldValue != null)
												oldValue.setSelected(true);
											else // 之前没有选择支付方式、选中第一个付款方式
												paymentGroup.getToggles().get(0)
														.setSelected(true);
										}
									});
		} else {
			onWxPayWithAmount(shouldAmount.subtract(havePaid), oldValue, false);
		}
	}

	/**
	 * 微信支付具体金额
	 */
	protected void onWxPayWithAmount(BigDecimal amount, Toggle oldValue,
			boolean isHybirdPay) {
		// Shows the customer-panel payment guide and the scan dialog for the given amount, tied to
		// the first order's id; the module is passed as eatIn.
		CateAppManager.getInstance().getRestaurantWorker()
				.dualPanelCheckoutPayGuide(0); // 双屏引导支付页面
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>(); // 订单明细列表
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null)
				orderDeitalList.addAll(data.getOrderDetailDatas());
		}

		BrilezoController
				.getController(ScanCodePayController.class).setData(amount,
						"微信扫码支付", "wx",
						currOrderInfoDataList.get(0).getId(), "eatIn");
		BrilezoController
				.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						// A successful scan hands the code to useWxOrAliPay and locks the payment
						// field so the keypad cannot change the amount being paid.
						if (isSuccess) {
							useWxOrAliPay(code, "wx", isHybirdPay, amount);
							lfPayment.getTextField().setEditable(false);
						} else {
							// A failed or cancelled scan closes the guide and restores the
							// selection in the same way the refund notice does when declined.
							CateAppManager.getInstance().getRestaurantWorker()
									.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
							if (oldValue != null
									&& (((PayModelData) oldValue.getUserData()).getPayType()
											.equals("member_wallet")
											|| ((PayModelData) oldValue.getUserData())
													.getPayType()
													.equals("free"))) {
								paymentGroup.getToggles().get(0).setSelected(true);
							} else if (oldValue != null) {
								oldValue.setSelected(true);
							} else {// 之前没有选择支付方式
								paymentGroup.getToggles().get(0).setSelected(true);
							}
						}
					}
				});
	}

	/**
	 * 支付宝付款
	 * 
	 */
	public void alipay(Toggle oldValue) {
		// Same refund notice as wx, shown before an Alipay payment on a settled order when re-pay
		// is ticked.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay")) {
					// 支付宝退款
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")) {
					// 微信退款
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					// 会员钱包退款
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						@Override
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextAlipay(oldValue);
							} else {
								CateAppManager.getInstance()
										.getRestaurantWorker()
										.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
								if (oldValue != null
										&& (((PayModelData) oldValue.getUserData())
												.getPayType()
												.equals("member_wallet")
												|| ((PayModelData) oldValue.getUserData())
														.getPayType()
														.equals("free"))) {
									paymentGroup.getToggles().get(0).setSelected(true);
								} else if (oldValue != null) { // 返回原来的付款方式
									oldValue.setSelected(true);
								} else { // 之前没有选择支付方式
									paymentGroup.getToggles().get(0).setSelected(true);
								}
							}
						}
					});
		} else {
			nextAlipay(oldValue);
		}
	}

	/**
	 * Same flow as nextWx, but for Alipay: an amount dialog in hybrid mode, otherwise the whole
	 * remainder.
	 */
	private void nextAlipay(Toggle oldValue) {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
					.show();
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setData(shouldAmount.subtract(havePaid));
			BrilezoController
					.getController(InputOnlineCheckoutAmountController.class)
							.setConfirmListener(
									new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
										@Override
										public void onConfirm(
												BigDecimal amount) {
											onAliPayWithAmount(amount, oldValue,
													true);
										}

										@Override
										public void onCancel() {
											if (oldValue != null)
												oldValue.setSelected(true);
											else // 之前没有选择支付方式、选中第一个付款方式
												paymentGroup.getToggles().get(0)
														.setSelected(true);
										}
									});
		} else {
			onAliPayWithAmount(shouldAmount.subtract(havePaid), oldValue,
					false);
		}
	}

	/**
	 * 支付宝付款的具体金额
	 */
	protected void onAliPayWithAmount(BigDecimal amount, Toggle oldValue,
			boolean isHybridPay) {
		// Same as onWxPayWithAmount with the Alipay type and its own guide argument; a successful
		// scan also goes through useWxOrAliPay.
		CateAppManager.getInstance().getRestaurantWorker()
				.dualPanelCheckoutPayGuide(1); // 双屏引导支付页面
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>(); // 订单明细列表
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null)
				orderDeitalList.addAll(data.getOrderDetailDatas());
		}

		BrilezoController
				.getController(ScanCodePayController.class)
						.setData(
								amount, "支付宝扫码支付",
								"alipay",
								currOrderInfoDataList.get(0).getId(), "eatIn");
		BrilezoController
				.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							useWxOrAliPay(code, "alipay", isHybridPay, amount);
							lfPayment.getTextField().setEditable(false);
						} else {
							CateAppManager.getInstance().getRestaurantWorker()
									.dualPanelCheckoutCloseGuide(); // 关闭双屏引导
							if (oldValue != null
									&& (((PayModelData) oldValue.getUserData()).getPayType()
											.equals("member_wallet")
											|| ((PayModelData) oldValue.getUserData())
													.getPayType()
													.equals("free"))) {
								paymentGroup.getToggles().get(0).setSelected(true);
							} else if (oldValue != null) { // 返回原来的付款方式
								oldValue.setSelected(true);
							} else { // 之前没有选择支付方式
								paymentGroup.getToggles().get(0).setSelected(true);
							}
						}
					}
				});
	}

	/**
	 * 会员钱包
	 */
	private void member(Toggle oldValue) {
		// Same refund notice before a wallet payment. When declined, no guide is closed, and
		// nothing is reselected when there was no previous mode.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay")) {
					// 支付宝退款
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")) {
					// 微信退款
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					// 会员钱包退款
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						@Override
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextMember(oldValue);
							} else {
								if (oldValue != null
										&& (((PayModelData) oldValue.getUserData())
												.getPayType().equals("free")
												|| ((PayModelData) oldValue.getUserData())
														.getPayType()
														.equals("wx"))) {
									paymentGroup.getToggles().get(0)
											.setSelected(true);
								} else if (oldValue != null) { // 返回原来的付款方式
									oldValue.setSelected(true);
								}
							}
						}
					});
		} else {
			nextMember(oldValue);
		}
	}

    /* 下一步 会员 如果为空 需要调用onFindMember函数 调出会员选择界面  非空则使用会员钱包支付 */
    private void nextMember(Toggle oldValue) {
        // Without a member the previous toggle is kept in the toggle field and the member search
        // opens; onFindMember later resumes the wallet payment from there.
        if (payMember != null) {
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            // Recomputes first so that member pricing for the chosen member is in place before the
            // balance check.
            aboutPrice();    //拿到实时金额
            // The balance is compared with the whole shouldAmount, not with what remains after
            // havePaid; a shortfall shows a message and stops.
            if (payMember.getRemainAmount().compareTo(shouldAmount) == -1) {  //金额不足
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                return;
            }
            // In hybrid mode the cashier enters the wallet amount, which starts at the remaining
            // amount due.
            if (checkBoxPay.isSelected()) {
                CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
                getController(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(havePaid));
                getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                    @Override
                    public void onConfirm(BigDecimal amount) {
                        onWalletPayWithAmount(amount, oldValue, true);
                    }

                    @Override
                    public void onCancel() {
                        if (oldValue != null) {
                            oldValue.setSelected(true);
                        } else {
                            paymentGroup.getToggles().get(0).setSelected(true);
                        }
                    }
                });
                return;
            }
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), oldValue, false);
        } else {
            this.toggle = oldValue;
            onFindMember();
        }
    }

    /**
     * Opens the member payment dialog for the given member and amount. When it reports isClose as
     * true the wallet payment is recorded and the payment field is locked. Otherwise the previous
     * mode is restored, or the first toggle is selected when the previous mode was free or WeChat.
     */
    protected void onWalletPayWithAmount(BigDecimal amount, Toggle oldValue, boolean isHybridPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayController.PANE_NAME).show();
        getController(MemberPayController.class).initMemberInfoData(payMember, amount);  //初始化数据
        getController(MemberPayController.class).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
            @Override
            public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                if (isClose) {
                    useWalletPay(member, payAmount, isHybridPay);
                    lfPayment.getTextField().setEditable(false);
                } else {

                    if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("free") || ((PayModelData) oldValue.getUserData()).getPayType().equals("wx"))) {
                        paymentGroup.getToggles().get(0).setSelected(true);
                    } else if (oldValue != null) {
                        oldValue.setSelected(true);
                    }
                }
            }
        });
    }

    /**
     * Recomputes, then finds or creates the trade that will carry this payment, registers a
     * VoidCheckoutData under its id and sends the wallet request to the server.
     */
    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay) {
        aboutPrice();
        OrderTradeData orderTradeData = null;
        // Reuses the trade saved in paidInfo, including a deleted one, so that several partial
        // payments for the same order share one trade.
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            // A new trade starts out marked as deleted, and the member id is stored before it is
            // saved with addOrUpdateIncludeDelete.
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(CateTableData.TRUE);
        }
        orderTradeData.setMemberId(member.getId());
        CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        // The service fee is written onto the first order before the orders are copied into the
        // record.
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
        checkoutData.setPayMember(member);
        checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));

        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // shouldAmount in the record is this wallet payment alone, not the whole amount due, while
        // the totals and discounts are the screen's current values.
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSerializableManager.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // Registered in the online-pay checkout map under the trade id, the same id that goes to
        // the server in the request below.
        cateSerializableManager.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSerializableManager.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());

        // Sends the member id, the two-decimal amount, the staff's real name and the trade id over
        // the cate socket client.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(actionMemberPay));
    }

    //--------------------------------------------------------------------------------------------
    //##############       支付相关
    //--------------------------------------------------------------------------------------------
    private void setPayment() {
        // Rebuilds the buttons from the pay modes not marked deleted. The list is cleared first so
        // a table change does not leave duplicate entries.
        flowPanePayment.getChildren().clear();
        if (payModelDatas != null) {
            payModelDatas.clear();
        }
        ArrayList<PayModelData> modelDatas = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getAllDataListNotDelete();
        // Cash is inserted at the front, so it is the first button and any other mode keeps its
        // table order.
        for (PayModelData payModelData : modelDatas) {  //现金放在第一个
            if (payModelData.getPayType().equals("cash")) {
                payModelDatas.add(0, payModelData);
            } else {
                payModelDatas.add(payModelData);
            }
        }
        ToggleButton toggleButton;
        for (PayModelData payModelData : payModelDatas) {
            toggleButton = new ToggleButton();
            // The wallet button is remembered so onFindMember can select it after a member is
            // chosen.
            if (payModelData.getPayType().equals("member_wallet")) {
                tgMemberPay = toggleButton;
            }
            toggleButton.setText(payModelData.getPayName());
            toggleButton.setToggleGroup(paymentGroup);
            toggleButton.setUserData(payModelData);
            // Selecting the cash button fires the payment group listener, so cash is the active
            // mode after every rebuild.
            if (payModelData.getPayType().equals("cash")) {
                toggleButton.setSelected(true);
            }
            flowPanePayment.getChildren().add(toggleButton);
        }
    }

    /**
     * After the pre-checkout is confirmed, this saves the discount, coupon and rounding-off on the
     * first order, prints the pre-checkout slip, marks the table as pre-checked out and returns to
     * the main pane.
     */
    protected void preCheckout() {
        CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckOutConfirmController.PANE_NAME).show();
        getController(PreCheckOutConfirmController.class).setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
            @Override
            public void onListening() {
                if (currOrderInfoDataList != null) {
                    // A table id of 0 means no table, so the table flag and the table update are
                    // skipped.
                    if (currOrderInfoDataList.get(0).getTableId() != 0) {
                        cateSerializableManager.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(1);
                    }
                    //订单部分
                    currOrderInfoDataList.get(0).setCheckoutCoupon(lfCoupon.getTextField().getText().toString().trim());
                    // These strings are what startRepeat reads back through getCheckoutDiscount,
                    // getCheckoutCoupon and getCheckoutZeroAmount the next time this order is
                    // opened; a zero rounding-off is stored as an empty string.
                    currOrderInfoDataList.get(0).setCheckoutDiscount(lfDiscount.getTextField().getText().toString().trim());
                    currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));

                    // A shallow copy of the list is printed, so the printer gets its own list
                    // object holding the same orders.
                    ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                    CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(orderInfoPrintList, allAmount, couponPrivilege.add(cardCouponPrivilege), discountPrivilege, maLingPrivilege.add(roundAmount), shouldAmount, lfDiscount.getTextField().getText().toString().trim(), CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    cateSerializableManager.setNeedRefresh(true);
                    if (currOrderInfoDataList.get(0).getTableId() != 0) {
                        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSerializableManager.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                    }
                    CateAppManager.getInstance().go2MainPane();
                }
            }
        });

    }


    /**
     * Settles the order as free: the whole item total counts as coupon privilege and one free
     * trade row carries allAmount. The previous discount, coupon and rounding-off are kept so they
     * can be restored if checkout permission is not granted.
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        final BigDecimal oldCurDiscount = curDiscount;
        final BigDecimal oldCouponPrivilege = couponPrivilege;
        final BigDecimal oldMaLingPrivilege = maLingPrivilege;
        //免单 全部金额计入优惠
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        // With couponPrivilege equal to allAmount, the amount due after recompute is made up only
        // of charges added on top of the items, such as the service fee, freight, booking amount
        // and lowest difference, less any card discounts and coupons.
        couponPrivilege = allAmount;
        aboutPrice();

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        if (!textAreaRemark.getText().trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
        }
        // The live order list is handed over here; a remark typed in the text area is written onto
        // the first order first.
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(shouldAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // Checkout itself still needs eat_checkout. Refusal or cancel in the verification dialog
        // puts the earlier values back through restoreBeforeFree.
        if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCheckout(checkoutData);
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_checkout")) {
                        goCheckout(checkoutData);
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                        restoreBeforeFree(oldCurDiscount, oldCouponPrivilege, oldMaLingPrivilege);
                    }
                }
            });
            getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                @Override
                public void onCancel() {
                    restoreBeforeFree(oldCurDiscount, oldCouponPrivilege, oldMaLingPrivilege);
                }
            });
        }

    }

    /**
     * Only these three inputs need restoring: aboutPrice recomputes discountPrivilege, the amount
     * due, the amount paid and the change from them.
     */
    private void restoreBeforeFree(BigDecimal discount, BigDecimal coupon, BigDecimal maLing) {
        curDiscount = discount;
        couponPrivilege = coupon;
        maLingPrivilege = maLing;
        aboutPrice();
    }

	/**
	 * Builds the regular checkout record from paidDataMap and the current amounts, then settles
	 * it, asking first for a refund method when the new total is below what was already paid.
	 */
	protected void checkout() {
		// Nothing to charge, nothing to refund and no items means there is nothing to settle.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 &&
				shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count ==0) {

			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);

			return;
		}

		// 判断是否开启自动开钱箱
		boolean isOpenCashBox = CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false);
		// The cash box opens before any permission check, when the user setting for opening it on
		// checkout is on.
		if (isOpenCashBox) {
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		}

		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();

		CreditRecordData creditRecordData = null;
		BigDecimal creditAmount = null;
		// Only positive entries become trade rows; each row records its pay type and the amount.
		for(Map.Entry<String, BigDecimal> payData :paidDataMap.entrySet()) {
			if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();

				orderTradeDetailDatas.add(orderTradeDetailData);

				orderTradeDetailData.setPayType(payData.getKey());
				orderTradeDetailData.setCashType(1);
				//因结账方式实收不包含零钱包,因此现金将零钱包抹去
				if (payData.getKey().equals("cash")) {
					// Cash is recorded net of change. Example: 100 cash against 57.90 due gives
					// change of 42.10, so the row shows 57.90.
					orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
				}else {
					orderTradeDetailData.setAmount(payData.getValue());
				}

				// A credit entry with a chosen debtor also gets a credit record for the full
				// entered amount; the debtor's running total is only raised after checkout
				// permission passes.
				if (payData.getKey().equals("credit") && curCreditUser != null) {
					creditAmount = payData.getValue();

					creditRecordData = new CreditRecordData();
					creditRecordData.setCreditUserId(curCreditUser.getId());
					creditRecordData.setIsPay(CateTableData.TRUE);
					creditRecordData.setAmount(payData.getValue());
					creditRecordData.setSubbranchId(cateSerializableManager.getCurSubbranchData().getId());
					creditRecordData.setRecordType(1);
				}
			}
		}
		final VoidCheckoutData checkoutData = new VoidCheckoutData();
		final BigDecimal creditPayAmount = creditAmount;
		final CreditUserData creditUser = curCreditUser;

		if (!textAreaRemark.getText().trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
		}
		// The service fee from the last recompute is stored on the first order before the record
		// is built.
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);

		checkoutData.setOrderInfoDatas(currOrderInfoDataList);
		checkoutData.setPayMember(payMember);
		if (payMember != null) {
			checkoutData.setMemberId(payMember.getId());
		}

		// Links the record to the trade from earlier partial online or wallet payments, so the
		// settlement completes that trade.
		if (curPaidInfo != null) {
			OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());

			checkoutData.setOrderTradeData(orderTradeData);
		}

		checkoutData.setCouponType(1);
		checkoutData.setCurDiscount(curDiscount);
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);

		checkoutData.setCreditRecordData(creditRecordData);

		checkoutData.setAllAmount(allAmount);				//总额
		checkoutData.setDiscountPrivilege(discountPrivilege);	//折扣优惠

		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));		//优惠券
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));				//抹零，整数优惠
		checkoutData.setShouldAmount(shouldAmount);		//应付
		checkoutData.setAllPayAmount(allPayAmount);		//实收
		checkoutData.setChangeAmount(changeAmount);			//找零
		checkoutData.setReceipt(checkboxInvoice.isSelected());			//发票
		checkoutData.setStaffAccountData(cateSerializableManager.getCurStaffAccountData());
		checkoutData.setPaidAmount(havePaid);

		// With re-pay ticked, the old trade id goes into the record, so the earlier payment can be
		// handled against it.
		if (chbRePay.isSelected()) {
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		//是否退款
		if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
			// The refund branch returns right after opening the method dialog, so the eat_checkout
			// check below applies only when nothing is to be refunded.
			checkoutData.setRefundAmount(shouldRefund);
			//退款方式

			CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
			getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
				@Override
				public void onListening(PayModelData payModelData) {
					checkoutData.setPayModelData(payModelData);
					plusCredit(creditUser, creditPayAmount);
					goCheckout(checkoutData);
				}
			});
			// The refund dialog is given the old trade's detail rows and the refund amount as a
			// two-decimal string.
			getController(ChooseRefundMethod.class)
					.show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			return;
		}

		// Permission passes, from the current account or from a verified one, before the debtor's
		// credit total is raised and the checkout starts.
		if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			plusCredit(creditUser, creditPayAmount);
			goCheckout(checkoutData);
		}else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);

			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_checkout")) {
						plusCredit(creditUser, creditPayAmount);
						goCheckout(checkoutData);
					}else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					}
				}
			});
		}
	}

	/**
	 * Credit checkout after a debtor is chosen: the same empty check and cash-box step as
	 * checkout, then an amount prompt in hybrid mode or the full remainder otherwise.
	 */
	private void creditCheckout(final CreditUserData data) {
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 &&
				shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count ==0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
			return;
		}

		// 判断是否开启自动开钱箱
		boolean isOpenCashBox = CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false);
		if (isOpenCashBox) {
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		}

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			getController(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(havePaid));
			getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
				@Override
				public void onConfirm(BigDecimal amount) {
					onCreditPayWithAmount(data, amount, true);
					lfPayment.getTextField().setEditable(false);
				}

				// Cancelling the amount prompt leaves the screen as it is; the credit mode stays
				// selected.
				@Override
				public void onCancel() {

				}
			});
			return;
		}
		// Outside hybrid mode the whole remainder goes on credit, for example 57.90 with nothing
		// paid before.
		onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
	}

	/**
	 * Outside hybrid mode the credit amount settles the checkout directly, with one credit trade
	 * row and a credit record. In hybrid mode it is only recorded through addPayType, and the rest
	 * must still be paid.
	 */
	protected void onCreditPayWithAmount(final CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
		if (!isHybirdPay) {
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();

			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("credit");
			orderTradeDetailData.setAmount(amount);
			orderTradeDetailDatas.add(orderTradeDetailData);

			// The credit record carries the debtor, the amount and the branch id; the debtor's
			// total is raised only by plusCredit once checkout goes ahead.
			CreditRecordData creditRecordData = new CreditRecordData();
			creditRecordData.setCreditUserId(data.getId());
			creditRecordData.setIsPay(CateTableData.TRUE);
			creditRecordData.setAmount(amount);
			creditRecordData.setSubbranchId(cateSerializableManager.getCurSubbranchData().getId());
			creditRecordData.setRecordType(1);

			final VoidCheckoutData checkoutData = new VoidCheckoutData();
			checkoutData.setCreditRecordData(creditRecordData);

			if (!textAreaRemark.getText().trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
			}
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);

			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setCouponType(1);
			checkoutData.setCurDiscount(curDiscount);
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);

			checkoutData.setAllAmount(allAmount);				//总额
			checkoutData.setDiscountPrivilege(discountPrivilege);	//折扣优惠

			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));		//优惠券
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));				//抹零，整数优惠
			// shouldAmount in this record is the credit amount, and the amount paid and change are
			// not set on it.
			checkoutData.setShouldAmount(amount);		//应付
			checkoutData.setReceipt(checkboxInvoice.isSelected());			//发票
			checkoutData.setStaffAccountData(cateSerializableManager.getCurStaffAccountData());
			checkoutData.setPaidAmount(havePaid);

			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}
			//是否退款
			if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
				checkoutData.setRefundAmount(shouldRefund);
				//退款方式
				CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
				getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
					@Override
					public void onListening(PayModelData payModelData) {
						checkoutData.setPayModelData(payModelData);
						plusCredit(data, amount);
						goCheckout(checkoutData);
					}
				});
				getController(ChooseRefundMethod.class)
						.show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			}else {
				if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
					plusCredit(data, amount);
					goCheckout(checkoutData);
				}else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);

					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
					getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_checkout")) {
								plusCredit(data, amount);
								goCheckout(checkoutData);
							}else {
								CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
							}
						}
					});
				}
			}
		}else {
			// addPayType also sets payMember to its member argument, so this call, which passes
			// null, leaves no member selected.
			addPayType("credit", amount, null, 0L);
		}
	}

	/**
	 * Adds the amount to the debtor's running credit total and saves the debtor; a null user or
	 * amount, as happens when no credit was used, changes nothing.
	 */
	private void plusCredit(CreditUserData user, BigDecimal amount) {
		if (user != null && amount != null) {
			user.plusCreditPayAmount(amount);
			db.getCreditUserTable().update(user);
		}
	}

	// 重新计算商品价格、优惠、应付及找零
	private void aboutPrice() {
		// 支付区
		ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
		// Collects the details of all orders so that the pricing and the totals cover the whole
		// checkout.
		for (OrderInfoData orderInfoData : currOrderInfoDataList) {
			if (orderInfoData.getOrderDetailDatas() != null) {
				detailDatas.addAll(orderInfoData.getOrderDetailDatas());
			}
		}

		// 减价，参照单品优惠
		if (payMember != null) {
			// With a member, member-level pricing is applied only outside hybrid mode; without a
			// member, prices are computed with level 0.
			if (!checkBoxPay.isSelected()) {
				CateAppManager.getInstance().getRestaurantWorker().productPriceData(
						currOrderInfoDataList,
						payMember.getMemberLevelId(),
						currOrderInfoDataList.get(0).getTableId(), detailDatas,
						tableId);
			}
		} else {
			CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, 0L,
					currOrderInfoDataList.get(0).getTableId(), detailDatas, tableId);
		}
		// The table id used for this call becomes the previous table for the next call.
		tableId = currOrderInfoDataList.get(0).getTableId();

		listViewOrderDetails.refresh();

		// Item-level coupon and discount totals are stored on the first order only, and the item
		// total is replaced by the repriced total.
		BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);// 单品优惠金额
		BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);// 单品折扣金额
		currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
		currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);
		allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);// 订单菜品总金额

		labelAllAmount.setText(String.format(fmtAllAmount, allAmount));// 订单原价显示

		// Total paid starts from the earlier payment and adds each recorded amount. Example:
		// havePaid 0 with cash 50 and WeChat 20 gives 70.
		allPayAmount = havePaid;
		for (BigDecimal payAmount : paidDataMap.values()) {
			allPayAmount = allPayAmount.add(payAmount);
		}


		// The member discount is reset on every call and set again below only for a member outside
		// hybrid mode.
		memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 清空会员优惠

		if (payMember == null) {
			labelMemberDiscount.setManaged(false);
			labelMemberDiscount.setVisible(false);
		} else {
			if (!checkBoxPay.isSelected()) {
				labelMemberDiscount.setManaged(true);
				labelMemberDiscount.setVisible(true);
				StringBuffer sb = new StringBuffer();
				CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
				for (OrderInfoData o : currOrderInfoDataList) {
					if (o.getOrderDetailDatas() != null) {
						orderDeitalList.addAll(o.getOrderDetailDatas());
					}
				}
				int discountCount = 0;
				// Looks up the member-exclusive discount for Alipay, WeChat, wallet and cash in
				// turn, each against the discount base, the member level, the module and all
				// details.
				MarketDiscountData aliaDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
						orderDiscountBaseAmount,
						payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(),
						"alipay", orderDeitalList);
				if (aliaDiscount != null) {
					discountCount++;
					sb.append(String.format("支付宝-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(aliaDiscount.getRealDiscountAmount())));
				}
				MarketDiscountData wxDiscount =
						CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
								orderDiscountBaseAmount,
								payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(),
								"wx", orderDeitalList);
				if (wxDiscount != null) {
					discountCount++;
					sb.append(String.format("微信-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(wxDiscount.getRealDiscountAmount())));
				}
				MarketDiscountData memberDiscount =
						CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
								orderDiscountBaseAmount,
								payMember.getMemberLevelId(),
								currOrderInfoDataList.get(0).getModuleKey(),
								"member_wallet", orderDeitalList);
				if (memberDiscount != null) {
					discountCount++;
					sb.append(String.format("会员钱包-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(memberDiscount.getRealDiscountAmount())));
				}
				MarketDiscountData cashDiscount =
						CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
								orderDiscountBaseAmount, payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(),
								"cash", orderDeitalList);
				if (cashDiscount != null) {
					discountCount++;
					sb.append(String.format("现金-%s元、", BrilezoUtilsBigDecimal.bigDecimal2String_2(cashDiscount.getRealDiscountAmount())));
				}
				// The message gets its prefix, loses its last separator and, when more than one
				// payment method has a discount, a note that only one may be used.
				if (sb.length() > 0) {
					sb.insert(0, "会员专享：");
					if (discountCount > 1) {
						// The receiver runs before the argument, so insert receives the length
						// after the delete and the note ends up at the end.
						sb.deleteCharAt(sb.length() - 1).insert(sb.length(), "(只能选一种支付方式)");
					} else {
						sb.deleteCharAt(sb.length() - 1);
					}

				}
				// With all four discounts present, a line break is inserted at four fifths of the
				// text length, using integer division; for example at index 48 in a 60-character
				// message.
				if (discountCount > 3) {
					sb.insert(sb.length() * 4 / 5, "\n");
				}
				labelMemberDiscount.setText(sb.toString());
				if (discountCount == 0) {
					labelMemberDiscount.setManaged(false);
					labelMemberDiscount.setVisible(false);
				}


				// Only the selected pay type's discount applies, rounded down to two decimals; a
				// type without a discount gives zero.
				if (selectPayModelData != null && selectPayModelData.getPayType().equals("cash")) {
					if (cashDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(cashDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}

				if (selectPayModelData != null && selectPayModelData.getPayType().equals("member_wallet")) {
					if (memberDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(memberDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}

				if (selectPayModelData != null && selectPayModelData.getPayType().equals("wx")) {
					if (wxDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(wxDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}

				if (selectPayModelData != null && selectPayModelData.getPayType().equals("alipay")) {
					if (aliaDiscount != null) {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(aliaDiscount.getRealDiscountAmount());
					} else {
						memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					}
				}
			} else {
				// 不使用会员
				labelMemberDiscount.setManaged(false);
				labelMemberDiscount.setVisible(false);
			}
		}
		// 订单折扣：(订单折扣基数-会员优惠)×(100-折扣比例)%
		
		discountPrivilege =
				BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(//
						orderDiscountBaseAmount.subtract(memberDiscountPrivilege)//
				).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, 4);

		// The order discount above is (100 - curDiscount) times (base minus member discount),
		// divided by 100 and rounded half-up: 90 percent with a base of 200 and a member discount
		// of 10 gives 19.00. Each card discount factor then takes a share of what is left of the
		// base. With factors 0.9 and 0.9 and no member discount, 200 - 20 = 180 gives 18, then 180
		// - 18 = 162 gives 16.20, for 34.20 in total.
		CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
		if (couponsData != null) {
			if (couponsData.getDiscountList() != null) {
				cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				for (BigDecimal d : couponsData.getDiscountList()) {
					BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege)
							.subtract(cardDiscountPrivilege);
					cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(d)));
				}
			}
		}

		// From here on, discountPrivilege is the sum of the member, order and card discounts.
		discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);


		// 实际服务费：订单菜品总金额-茶位费-优惠券-折扣
		serverAmount = OrderInfoData.getRealServerAmount(allAmount, //
				OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

		// Dine-in adds the service fee computed here; self-take adds the service amount already
		// stored on the first order. Both subtract discounts, coupons and rounding-off and add
		// freight, booking amount and lowest difference, and the result is rescaled to two
		// decimals, half-up.
		if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
			labelServerAmount.setManaged(true);
			labelServerAmount.setVisible(true);

			labelServer.setManaged(true);
			labelServer.setVisible(true);
			shouldAmount = allAmount//
					.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege))//
					.subtract(maLingPrivilege)//
					.add(serverAmount)//
					.add(currOrderInfoDataList.get(0).getFreight())//
					.add(currOrderInfoDataList.get(0).getBookingAmount())//
					.add(currOrderInfoDataList.get(0).getLowestDifference())//
					.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, 4);//

		} else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			labelServerAmount.setManaged(false);
			labelServerAmount.setVisible(false);

			labelServer.setManaged(false);
			labelServer.setVisible(false);
			shouldAmount = allAmount//
					.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege))//
					.subtract(maLingPrivilege)//
					.add(currOrderInfoDataList.get(0).getFreight())
					.add(currOrderInfoDataList.get(0).getServerAmount())//
					.add(currOrderInfoDataList.get(0).getBookingAmount())//
					.add(currOrderInfoDataList.get(0).getLowestDifference())//
					.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, 4);//
		}

		// 处理抹零数据
		String ruleEnd = calculateShouldAmountByAccuracyType();
		// The branch rounding rule runs first. If the amount due is then negative but the card
		// coupons cover it, the coupon total is reduced by the overshoot and the amount due
		// becomes zero. Example: -5 due with a card coupon total of 20 leaves 15 in coupons and 0
		// due.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
				&& shouldAmount.add(cardCouponPrivilege).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {// 应收为负，由优惠券抵消
			if (cardCouponPrivilege.add(shouldAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {// 优惠券有剩余
				cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
			} else {
				shouldAmount = cardCouponPrivilege.add(shouldAmount);
				cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
			}

			shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}

		// The total-privilege label adds the coupons, card coupons, all discounts and
		// rounding-off; the rounding rule's difference is not included.
		labelCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(//
				couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));// 优惠总金额

		// Anything still due is clamped to zero, so only overpayment against the earlier payment
		// shows as a refund.
		shouldRefund = shouldAmount.subtract(havePaid);
		if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
			shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		// With no refund, change is the amount paid minus the amount due; with a refund, it is the
		// amount paid minus the earlier payment. Example: 100 paid against 57.90 due gives 42.10.
		// A negative result is shown as 0.
		if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
			changeAmount = allPayAmount.subtract(shouldAmount);
		} else {
			changeAmount = allPayAmount.subtract(havePaid);
		}
		if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
			changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}

		labelRefundAmount.setText(String.format(fmtRefundAmount, shouldRefund));// 应退金额

		// The payable label shows what remains after the earlier payment, as 0.00 when negative,
		// followed by the rounding note and, when there is a member discount, its amount.
		String couponEnd = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";

		labelPayableAmount.setText(String.format(
				fmtPayableAmount,
				(shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal
						.bigDecimal2String_2(shouldAmount.subtract(havePaid))),// 应付金额
				ruleEnd, couponEnd));
		// The field for the amount still due subtracts everything paid, for example 57.90 - 20 =
		// 37.90, and shows 0.00 once the amount paid reaches the amount due.
		lfNeedPay.getTextField().setText(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal
				.bigDecimal2String_2(shouldAmount.subtract(allPayAmount)));
		lfChange.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));// 找零

		// The button shows rounding-off plus the rounding difference; while rounding-off is zero
		// it shows the plain label even when the rounding rule changed the amount.
		buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "自动抹零" : "自动抹零(-" + String.format("%s元)", maLingPrivilege.add(roundAmount)));
		labelServerAmount.setText(String.format(fmtServerAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
		labelPaidAmount.setText(String.format(fmtPaidAmount, havePaid));
		
		refreshHibridPayShow();// 刷新混合支付显示

		// 副屏显示需要付款的金额
		CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2(shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

		// The dual panel lists top-level items with a positive count, leaving out package
		// children, and the list is sorted again after each addition.
		ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
		currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
			@Override
			public void accept(OrderInfoData orderInfoData) {
				for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
					if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0L) {
						if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
							orderDetailData.getPropertyText().equals("null");
						}
						dualOrderDetailDatas.add(orderDetailData);
						Collections.sort(dualOrderDetailDatas);
					}
				}
			}
		});

		// 副屏显示订单
		CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList,
				currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);
		// The dual panel receives the amount still due (zero when negative), the amount paid, the
		// total privileges and the change text as already formatted in the field.
		BigDecimal payableAmount = (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid));
		// 副屏显示结账弹窗
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
				BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount),
				BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
				BrilezoUtilsBigDecimal.bigDecimal2String_2(//
						couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)),
				lfChange.getTextField().getText().trim());
	}

    /**
     * 刷新混合支付的显示内容
     */
    private void refreshHibridPayShow() {
        // One label per positive recorded amount. A type with no matching pay mode still adds a
        // label, with no text.
        flowPanePayway.getChildren().clear();
        for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
            Label label = new Label();
            if (payModelData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                for (PayModelData payData : payModelDatas) {
                    if (payData.getPayType().equals(payModelData.getKey())) {
                        label.setText(String.format("%s:%s元;", payData.getPayName(), payModelData.getValue()));
                        break;
                    }
                }
                flowPanePayway.getChildren().add(label);
            }
        }
    }

    /**
     * 根据是否是混合支付进行对应的ui处理
     * @param isHybridPay 是否是混合支付
     */
    private void isHybridPay(boolean isHybridPay) {
        // Single-mode payment keeps only the selected mode's amount; hybrid mode keeps every
        // recorded amount.
        if (!isHybridPay) { // 当不是混合支付的时候就是 清空掉所有的支付数据
            clearPaymentDatas();
        }
    }

    /**
     * 清空掉所有的支付数据
     */
    private void clearPaymentDatas() {
        // Clearing the field fires its listener, so the selected mode's stored amount is read
        // again before its entry is put back into the map.
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        if (selectPayModelData != null) {
            paidDataMap.put(selectPayModelData.getPayType(), selectPayModelData.getPayAmount());
        }
    }

    /**
     * 重置付款方式
     */
    private void resetPayway() {
        lfPayment.getTextField().setEditable(true);
    }

    /**
     * 按指定打印机ip结账
     */
    private void checkoutWithIp(final VoidCheckoutData checkoutData, final String ip) { // 结账
        // Settlement runs on a cached worker thread; its UI messages and the screen change are
        // posted back with Platform.runLater.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // Self-take orders use the regular checkout; with online method 2 the fast
                // checkout is used; anything else uses the regular checkout. A null result from
                // the worker is reported as an order that has already been checked out.
                if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
                    if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) { // 结账
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                            }
                        });
                    }
                    // afterCheckout runs whether or not the worker accepted the record, so the
                    // screen is always left after an attempt.
                    afterCheckout();
                    return;
                }

                if (cateSerializableManager.getCurSubbranchSettingData().getOnlineMethod() == 2) { // 快速点餐
                    if (CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true) == null) { // 结账
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                            }
                        });
                    }
                    afterCheckout();
                    return;
                }

                if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) { // 结账
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                        }
                    });
                }
                afterCheckout();
            }
        });
    }

    /**
     * 结账,需要显示结账选择界面
     */
    private void goCheckout(final VoidCheckoutData checkoutData) { // 结账
        // When the user setting allows choosing a printer, the settlement waits for a printer
        // choice; otherwise the main printer IP from user config is used.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) { // 如果允许选择打印机输出
            CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
            ChoosePrinterDeviceController choosePrinterDeviceController = BrilezoController.getController(ChoosePrinterDeviceController.class);
            choosePrinterDeviceController.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) { // 监听到数据被选中
                    checkoutWithIp(checkoutData, data.getIp());
                }
            });
        } else { // 直接结账
            checkoutWithIp(checkoutData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        }
    }

    /**
     * 结账之后做的相关操作
     */
    private void afterCheckout() {
        // Runs on the FX thread: it closes the checkout progress dialog and then chooses where to
        // go.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateAppManager.getInstance().closeCheckoutProgressDialogOnUIThread(); // 关闭提示框
                // A dine-in order with online method 2 and the switch to return to ordering goes
                // back to the ordering pane; the order model switch picks the large or the normal
                // layout, with no entry data. Every other case returns to the main pane.
                if (currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) { // 当前模块
                    if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish", false)) { // 快速点餐
                        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME); // 返回到点餐
                            OrderPayEatLargePaneController controller = BrilezoController.getController(OrderPayEatLargePaneController.class);
                            controller.setEnterData(null);
                        } else {
                            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME); // 返回到点餐
                            OrderPayEatController orderPayEatController = BrilezoController.getController(OrderPayEatController.class);
                            orderPayEatController.setEnterData(null);
                        }
                    } else {
                        CateAppManager.getInstance().go2MainPane(); // 返回主界面
                    }
                } else {
                    CateAppManager.getInstance().go2MainPane(); // 返回主界面
                }
            }
        });
    }

    /**
     * 使用微信或者支付宝付款
     */
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // Without a worker on the cate socket client, the online payment cannot be sent, so it
        // stops with a message.
        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
            CateDialogHelper.getInstance().showToastDialog("与服务器的连接已经断开，不能进行微信支付！", 1);
            return;
        }
        // The whole amount due must be positive for a scan payment; the amount passed in can be
        // smaller in hybrid mode.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            return;
        }
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) { // 如果允许选择打印机输出
            CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
            ChoosePrinterDeviceController choosePrinterDeviceController = BrilezoController.getController(ChoosePrinterDeviceController.class);
            choosePrinterDeviceController.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) { // 监听到数据被选中
                    onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                }
            });
        } else { // 直接结账
            onlinePayWithIp(code, payType, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""), isHybridPay, payAmount);
        }
    }

    protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
        // 单据显示的对象
        OrderTradeData orderTradeData = null;
        // Reuses the trade from earlier partial payments when there is one; otherwise a new trade
        // marked as deleted is added, so that it has an id before that id is used below.
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId()); // 根据已支付信息查找单据（包括已删除的）
        }

        // 如果没找到，就新建一个
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(CateTableData.TRUE);
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
        }

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>(); // 结账详情
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData(); // 结账数据
        ArrayList<OrderInfoData> temOrderInfoDatas = new ArrayList<>();
        // The service fee is stored on the first order before the orders are copied into the
        // record.
        this.currOrderInfoDataList.get(0).setServerAmount(serverAmount); // 服务费
        temOrderInfoDatas.addAll(this.currOrderInfoDataList);

        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setIp(ip); // ip
        checkoutDataTemp.setHybridPay(isHybridPay);
        checkoutDataTemp.setOrderTradeData(orderTradeData);
        checkoutDataTemp.setOrderInfoDatas(temOrderInfoDatas); // 订单信息数据结合
        checkoutDataTemp.setCouponType(1); // 优惠类型
        checkoutDataTemp.setCurDiscount(this.curDiscount); // 当前折扣
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas); // 收银详情
        checkoutDataTemp.setAllAmount(this.allAmount); // 总价
        checkoutDataTemp.setDiscountPrivilege(this.discountPrivilege); // 整单优惠
        checkoutDataTemp.setCouponPrivilege(this.couponPrivilege.add(this.cardCouponPrivilege)); // 优惠券和会员卡优惠金额之和
        checkoutDataTemp.setMaLingPrivilege(this.maLingPrivilege.add(this.roundAmount)); // 抹零
        // shouldAmount in the record is this scan payment alone, as in the wallet path.
        checkoutDataTemp.setShouldAmount(payAmount); // 应付金额
        checkoutDataTemp.setAllPayAmount(this.allPayAmount); // 付款总金额
        checkoutDataTemp.setChangeAmount(this.changeAmount); // 找零
        checkoutDataTemp.setReceipt(this.checkboxInvoice.isSelected()); // 小票
        checkoutDataTemp.setStaffAccountData(cateSerializableManager.getCurStaffAccountData()); // 当前登录员工
        checkoutDataTemp.setPaidAmount(havePaid); // 已支付金额

        if (this.chbRePay.isSelected()) {
            checkoutDataTemp.setTradeId(this.currOrderInfoDataList.get(0).getTradeId());
        }

        // 结账信息添加到需要结账表中
        cateSerializableManager.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp); // 在线支付结账数据
        // The record is registered in the online-pay map and also saved in the checkout table,
        // both under the trade id that onlinePaySubmit receives.
        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData); // 结账信息添加到表中
        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSerializableManager.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }

    /**
     * Rounds shouldAmount by the branch's accuracy setting, stores the difference in roundAmount
     * and returns the note for the payable label, or an empty string when there is no rule.
     */
    public String calculateShouldAmountByAccuracyType() {
        BigDecimal oldShouldAmount = this.shouldAmount;
        // 按门店设置的精度计算当前订单应付金额
        String rule = "";
        // Codes 01 to 03 round to one decimal (half-up, up, down) and 04 to 06 to whole units; 00
        // and any other value leave the amount unchanged.
        switch (cateSerializableManager.getCurSubbranchSettingData().getAccuracyType()) {
            case "00": { // 不处理
                rule = "";
                break;
            }
            case "01": { // 四舍五入到角
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            }
            case "02": { // 进位到角
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            }
            case "03": { // 舍尾到角
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            }
            case "04": { // 四舍五入到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            }
            case "05": { // 进位到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            }
            case "06": { // 舍尾到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            }
            default:
                break;
        }

        // Example with 01: 57.86 becomes 57.9 and roundAmount is -0.04. With 03: 57.86 becomes
        // 57.8 and roundAmount is 0.06.
        this.roundAmount = oldShouldAmount.subtract(this.shouldAmount);
        if (rule.isEmpty()) {
            return rule;
        }
        // The note shows the signed change in the amount: +0.04 when rounded up, -0.06 when
        // rounded down, with a plus sign added only to increases.
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        }
        return String.format(rule, amount);
    }

    /**
     * 是否为自助点餐
     */
    public boolean isTakeself() {
        return this.isTakeself;
    }

    /**
     * 设置是否为自助点餐
     */
    public void setTakeself(boolean isTakeself) {
        this.isTakeself = isTakeself;
    }


    @FXML
    public void onBcak() {
        // Leaving from the self-take list returns to that list and clears the flag; every other
        // case returns to the main pane.
        if (isTakeself) {
            CateAppManager.getInstance().initRootPaneByFxmlName("order/takeself_more_order");
            isTakeself = false;
        } else {
            CateAppManager.getInstance().go2MainPane();
        }
    }

    private void editOrderInfo() {
        // Only online methods other than 1 allow editing, and the member is kept across the reload
        // that follows.
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() != 1) {
            this.isClearMember = false;
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderInfoController.PANE_NAME).show();
            CheckoutOrderInfoController checkoutOrderInfoController = BrilezoController.getController(CheckoutOrderInfoController.class);
            checkoutOrderInfoController.setOrderInfo(this.currOrderInfoDataList.get(0));
            checkoutOrderInfoController.setTableChooseListener(new CheckoutOrderInfoController.ChooseTableSelectListener() {
                @Override
                public void onListening(SubbranchTableData tableData, int peopleCount, String remark) { // 监听到数据被选中
                    // The people count is always updated. The table, take number, seats, floor and
                    // remark change only when a table was picked, and tableId remembers the old
                    // table when it differs.
                    OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                    orderInfoData.setPeopleCount(peopleCount);
                    if (tableData != null) {
                        if (orderInfoData.getTableId() != tableData.getId())
                            tableId = orderInfoData.getTableId();
                        orderInfoData.setTableId(tableData.getId());
                        orderInfoData.setTableName(tableData.getTableName());
                        orderInfoData.setTakeNumber(tableData.getTableCode());
                        orderInfoData.setHoldCount(tableData.getNum());
                        orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                        orderInfoData.setRemark(remark);
                    }
                    // Saves the order, syncs the current control and reloads the whole screen, so
                    // all totals reflect the new table.
                    CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
                    CateAppManager.getInstance().syncCurrentControl();
                    startRepeat();
                }
            });
        }
    }

    @FXML
    public void onOrderInfo() {
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) { // 只有在堂食的时候才能修改信息
            editOrderInfo();
        }
    }

    /**
     * 退菜
     */
    @FXML
    public void onFoodBack() {

        // Returning dishes needs eat_product_cancel; after the dialog confirms, the screen reloads
        // so the returned items and totals are read again from the table.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
            BrilezoController.getController(CheckoutOrderFoodBackController.class).setFoodBackListenner(
                    new CheckoutOrderFoodBackController.FoodBackListenner() {
                        @Override
                        public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
                            startRepeat();
                        }
                    }
            );
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
            // Going through verification clears the member on the next reload, because the flag is
            // set to true.
            isClearMember = true;
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {

                            if (permissionList.contains("eat_product_cancel")) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
                                BrilezoController.getController(CheckoutOrderFoodBackController.class).setFoodBackListenner(
                                        new CheckoutOrderFoodBackController.FoodBackListenner() {
                                            @Override
                                            public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
                                                startRepeat();
                                            }
                                        }
                                );
                            } else {
                                isClearMember = true;
                                CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
                            }
                        }
                    }
            );
        }
    }

    /**
     * 预结账
     */
    @FXML
    public void onPrint() {
        // Printing a pre-checkout slip needs eat_pre_order from the current account or from a
        // verified account.
        if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_pre_order")) {
            goPreCheckout();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);

            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_pre_order")) {
                                goPreCheckout();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Checks the discount against the account's minimum. Below it, approval is requested, and the
     * approving account must also allow the coupon amount before preCheckout runs.
     */
    private void goPreCheckout() {
        if (
                BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                        CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(
                                BrilezoUtilsBigDecimal.getBigDecimal("100")
                        )
                ) == -1
                        && !lfDiscount.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showConfirmDialog(
                    "您权限不足，是否申请授权？",
                    new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType t) {
                            if (t == ButtonType.OK) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(
                                        PermissionVerificationByCheckoutController.PANE_NAME
                                ).show();
                                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
                                        new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                                            @Override
                                            public void onConfirm(StaffAccountData staffAccountData) {

                                                if (
                                                        (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                                                                staffAccountData.getOrderMinDiscount().multiply(
                                                                        BrilezoUtilsBigDecimal.getBigDecimal("100")
                                                                )
                                                        ) == -1
                                                                && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                                ||
                                                                (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(
                                                                        staffAccountData.getOrderMaxCoupon()
                                                                ) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty()
                                                                )
                                                        ) {
                                                    CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                                } else {
                                                    preCheckout();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }

            );
        } else {
            preCheckout();
        }
    }


    /**
     * Handles every keypad button: commit starts a checkout, and the other buttons edit the text
     * of whichever field has keypad focus.
     */
    public void setButtonClick(ActionEvent btn) {

        if (discount) {
            keyboardValue = lfDiscount.getTextField().getText().trim();
        } else if (coupon) {
            keyboardValue = lfCoupon.getTextField().getText().trim();
        } else if (pay) {
            keyboardValue = lfPayment.getTextField().getText().trim();
        }

        // The buffer is first loaded from the focused field, so each press edits that field's
        // current text.
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnCommit) {
            // Commits within 3000 ms of the last accepted one are ignored, which stops double
            // presses from starting two checkouts.
            if (System.currentTimeMillis() - lastCheckoutClickTime > 3000) {
                lastCheckoutClickTime = System.currentTimeMillis();
                //进行结算
                if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
                    CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                    return;
                }

                // With nothing paid and an empty payment field, the cashier must enter an amount
                // first.
                if (allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && lfPayment.getTextField().getText().isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
                    return;
                }

                // A discount below the account's minimum needs approval, with the same discount
                // and coupon test for the approving account as in the other payment paths.
                if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                        CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(
                                BrilezoUtilsBigDecimal.getBigDecimal("100")
                        )
                ) == -1
                        && !lfDiscount.getTextField().getText().trim().isEmpty()) {

                    CateDialogHelper.getInstance().showConfirmDialog(
                            "您权限不足，是否申请授权？",
                            new Consumer<ButtonType>() {
                                @Override
                                public void accept(ButtonType t) {
                                    if (t == ButtonType.OK) {
                                        CateDialogHelper.getInstance().loadDialogDataUrl(
                                                PermissionVerificationByCheckoutController.PANE_NAME
                                        ).show();
                                        BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
                                                new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                                                    @Override
                                                    public void onConfirm(StaffAccountData staffAccountData) {

                                                        if (
                                                                (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(
                                                                        staffAccountData.getOrderMinDiscount().multiply(
                                                                                BrilezoUtilsBigDecimal.getBigDecimal("100")
                                                                        )
                                                                ) == -1
                                                                        && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                                        ||
                                                                        (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(
                                                                                staffAccountData.getOrderMaxCoupon()
                                                                        ) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty()
                                                                        )
                                                                ) {
                                                            CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                                        } else {
                                                            goCheckout();
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                }
                            }

                    );
                } else {
                    goCheckout();
                }
            }

        } else {
            // The dot is always appended; the field listeners reject text that does not fit, such
            // as a second dot or a dot in the discount field.
            if (button == btnPoint) {//小数点按钮
                keyboardValue = sb.append(".").toString();
            } else if (button == btnDel) {//删除按钮

                // Delete on an empty buffer does nothing.
                if (keyboardValue.length() > 0) {
                    keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
                }
            } else if (button == btnClear) {
                keyboardValue = "";
            } else if (button == btnOpenCash) {

                if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                    CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                            new PermissionVerificationController.PermissionListener() {
                                @Override
                                public void onConfirm(String permissionList) {
                                    if (permissionList.contains("eat_open_cash_box")) {
                                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                                    } else {
                                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                    }
                                }
                            }
                    );
                }
            } else {//1.2.3.4等等数字按钮
                // Digits need a selected pay mode, even when the focus is on the discount or
                // coupon field.
                if (paymentGroup.getSelectedToggle() == null) {

                    CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);

                    return;
                }

                keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
            }

        }


        // The buffer is written back to the focused field, whose listener validates and
        // recomputes. WeChat, Alipay when turned on, wallet and credit ignore typed amounts,
        // because their amounts come from their own dialogs.
        if (discount) {
            lfDiscount.getTextField().setText(keyboardValue.trim());
        } else if (coupon) {
            lfCoupon.getTextField().setText(keyboardValue.trim());
        } else if (pay) {
            if ((selectPayModelData.getPayType().equals("alipay") && cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE)
                    ||
                    selectPayModelData.getPayType().equals("wx") ||
                    selectPayModelData.getPayType().equals("member_wallet") ||
                    selectPayModelData.getPayType().equals("credit")) {
                //不能输入数字
            } else {
                lfPayment.getTextField().setText(keyboardValue.trim());
            }
        }


    }

    /**
     * Warns about automatic refunds for an earlier settled trade when re-pay is ticked, then
     * continues to the checks and the confirmation.
     */
    private void goCheckout() {

        // 是否有需自动退款的支付
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }

        // Declining the refund notice simply stops; no mode or amount is changed.
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(
                    sb.toString(),
                    new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType t) {
                            if (t == ButtonType.OK) {
                                nextCheckout();
                            }
                        }
                    }
            );
        } else {
            nextCheckout();
        }

    }

    private void nextCheckout() {
        // A negative amount due means the discounts and coupons exceed the total, so checkout is
        // refused.
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
            return;
        }

        // The amount paid must cover the amount due; an overpayment is allowed and becomes change.
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
            return;
        }

        // 非现金支付不能超过剩余应收金额
        for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
            // While something remains due, no single non-cash amount may exceed it. Example: with
            // 57.90 remaining, 60 by WeChat is refused, while 100 in cash is accepted and produces
            // change.
            if (
                    shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1
                            &&
                            payData.getValue().compareTo(shouldAmount.subtract(havePaid)) == 1
                            &&
                            !payData.getKey().equals("cash")
                    ) {
                for (PayModelData pd : payModelDatas) {
                    if (pd.getPayType().equals(payData.getKey())) {
                        CateDialogHelper.getInstance().showToastDialog(
                                String.format("%s的支付金额不能大于应收金额:%s", pd.getPayName(), shouldAmount.subtract(havePaid)), 2
                        );
                        break;
                    }
                }

                return;
            }
        }

        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME).show();

        // A first checkout confirms the full amounts. A re-checkout confirms the amounts net of
        // the earlier payment: havePaid 100, 120 due and 150 paid show as 20 due and 50 paid.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
                    shouldAmount, allPayAmount, changeAmount, paidDataMap
            );
        } else {
            BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
                    shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap
            );
        }

        BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckOutConfirmListener(
                new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    @Override
                    public void onListening() {
                        // After confirmation the checkout runs and the customer display shows the
                        // change, rounded down to two decimals.
                        checkout();
                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
                    }
                });


    }

    /**
     * 设置全部没有获取焦点
     */
    private void setAllNotFocused(){
        // Clears all keypad flags and highlights; the focus listeners call this before marking
        // their own field.
        discount = false;
        coupon = false;
        pay = false;
        lfDiscount.getTextField().getStyleClass().removeAll("text-field-foused");
        lfCoupon.getTextField().getStyleClass().removeAll("text-field-foused");
        lfPayment.getTextField().getStyleClass().removeAll("text-field-foused");
    }

    /**
     * 设置支付方式的禁用状态
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay){
        // On a re-checkout without re-pay only cash and union stay enabled, and with re-pay every
        // mode is enabled. On a first checkout, hybrid mode disables only free and leaves the
        // others as they were, and single mode enables every mode.
        for (Toggle tgPayMent : paymentGroup.getToggles()) {

            PayModelData payData = (PayModelData) tgPayMent.getUserData();
            if (isRechcekout){
                if (isRePay){
                    ((ToggleButton)tgPayMent).setDisable(false);
                } else {
                    if (payData.getPayType().equals("cash") || payData.getPayType().equals("union")){
                        ((ToggleButton)tgPayMent).setDisable(false);
                    } else {
                        ((ToggleButton)tgPayMent).setDisable(true);
                    }
                }
            } else {
                if (isHybirdPay){
                    //需要将支付方式置灰
                    if(payData.getPayType().equals("free")){
                        ((ToggleButton)tgPayMent).setDisable(true);
                    }
                } else {
                    //需要将支付方式全部改为可点击
                    ((ToggleButton)tgPayMent).setDisable(false);
                }
            }
        }
    }

    /**
     * 全额支付
     */
    @FXML public void onFull(){
        // Fill in the full amount works only with a selected mode, and does nothing for modes
        // whose amounts come from dialogs.
        if (paymentGroup.getSelectedToggle() == null){
            CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
            return;
        }
        if (selectPayModelData == null){
            return;
        }

        if (selectPayModelData.getPayType().equals("wx") ||
                (selectPayModelData.getPayType().equals("alipay") && cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE)){

        } else if (selectPayModelData.getPayType().equals("member_wallet") || selectPayModelData.getPayType().equals("credit")){

        } else {
            // Fills the field with the amount due minus the earlier payment and the other modes'
            // amounts, as 0.00 when those already cover it. Example: 57.90 due with 20 by WeChat
            // gives 37.90.
            BigDecimal otherPayAmount = havePaid;
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (!payData.getKey().equals(selectPayModelData.getPayType())){
                    otherPayAmount = otherPayAmount.add(payData.getValue());
                }
            }
            lfPayment.getTextField().setText(//获取支付框内容
                    //本次支付总额减去其他方式支付的部分，获得当前支付方式的应支付金额
                    shouldAmount.subtract(otherPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) //如果计算得到的应该支付额度也小于0 说明其他方式已经超过或是达到了全额支付了
                            //显示0.00
                            == -1 ? "0.00" //否则显示剩余应该支付的金额
                            : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount)));
        }
    }

    /***
     * 核销抵扣劵
     */
    public void onVerifyCoupon(){

        // Opens the card scan dialog; a successful scan sends the code to the server under the
        // couponQrcode key.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindCardController.PANE_NAME).show();
        BrilezoController.<ScanCodeFindCardController>getController(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess){
                    HashMap<String,String> stringStringHashMap = new HashMap<>();
                    stringStringHashMap.put("couponQrcode",code);
                    //  将二维码发给服务端，查询该二维码对应的卡卷情况。
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6011).setData(stringStringHashMap));
                }
            }
        });
    }

    /**
     * 会员信息
     */
    @FXML public void onFindMember(){
        // Opens the member search with the current member, the amount due and the orders.
        CateDialogHelper.getInstance().loadDialogDataUrl(FindMemberInfoController.PANE_NAME).show();
        //  点击搜索会员按钮则传递订单应收金额
        BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).show(payMember, shouldAmount, currOrderInfoDataList);
        BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).setFindMemberInfoConfirmListener(new FindMemberInfoController.FindMemberInfoConfirmListener() {
            @Override
            public void onFindMemberInfoConfirm(MemberInfoData memberInfoData, boolean isClose) {
                // The chosen member is applied, which triggers a recompute. Closing the dialog
                // restores the earlier mode, or selects the first toggle when the earlier mode was
                // free or WeChat.
                setMember(memberInfoData);
                if (isClose){//关闭时，恢复上次选择的支付方式

                    if (toggle != null &&
                            (((PayModelData) toggle.getUserData()).getPayType().equals("free") ||
                            ((PayModelData) toggle.getUserData()).getPayType().equals("wx"))){
                        paymentGroup.getToggles().get(0).setSelected(true);
                    } else if (toggle != null){
                        toggle.setSelected(true);
                    }

                } else {//否则选择支付方式为会员钱包
                    // Selecting the wallet button starts the wallet flow through the group
                    // listener. If it is already selected, no change event fires, so member runs
                    // directly with the saved toggle.
                    if (tgMemberPay != null && !tgMemberPay.isSelected()){
                        tgMemberPay.setSelected(true);
                    } else if (toggle != null){
                        member(toggle);
                    }
                }
            }
        });
    }
    //  刷新会员信息
    private void setMember(MemberInfoData memberInfoData) {
        // Sets or clears the member, shows or hides its name and phone, and recomputes, which
        // applies or drops member pricing.
        payMember = memberInfoData;
        if (memberInfoData == null ){
            lbMemberNicName.setVisible(false);
            lbMemberPhone.setVisible(false);
        } else {
            lbMemberNicName.setVisible(true);
            lbMemberPhone.setVisible(true);
            lbMemberNicName.setText(memberInfoData.getName());
            lbMemberPhone.setText(memberInfoData.getPhone());
        }
        aboutPrice();
    }

    /**
     * 初始化 优惠券弹出数据
     */
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData){

        // A cash card with a product limit can be used only when one of the listed product ids is
        // in the order details; a cash card without a limit, and any other card type, can always
        // be used.
        boolean canVerify = false;

        //对于现金卡 判断当前单据中是否有匹配的产品菜品 满足现金卡使用条件
        if (couponData.getCardType().equals("CASH")){
            if (!couponData.getLimitProduct().isEmpty()){
                // The limit is a JSON array of product ids, compared with each detail's product
                // id.
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                for (OrderDetailData detailData : orderDetailDatas) {
                    if (limitIdList.contains(detailData.getProductId())) {
                        canVerify = true;
                        break;
                    }
                }
            } else {
                canVerify = true;
            }
        } else {//其他类型的卡都可以使用
            canVerify = true;
        }

        if (canVerify){
            CateDialogHelper.getInstance().loadDialogDataUrl(VerifyCouponsController.PANE_NAME).show();
            // The verification dialog receives the amount due before card coupons (for example 40
            // due with 15 in card coupons gives 55), the card, the member and whether the order
            // already has card data.
            BrilezoController.<VerifyCouponsController>getController(VerifyCouponsController.class).initData(currOrderInfoDataList.get(0).getModuleKey(),
                    shouldAmount.add(cardCouponPrivilege), couponData, memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty(), null);
            BrilezoController.<VerifyCouponsController>getController(VerifyCouponsController.class).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                    // The relation id, the first order's id and the card's member id are sent to
                    // the server before the local amounts change.
                    HashMap<String, String > hashMap = new HashMap<>();
                    hashMap.put("couponeRelationId",String.valueOf(couponData.getCouponRelationId()));
                    hashMap.put("orderId",String .valueOf(currOrderInfoDataList.get(0).getId()));
                    hashMap.put("memberId",String .valueOf(couponData.getMemberId()));

                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setData(hashMap).setAction(6012));

                    // The card data is parsed from the first order, or created when there is none,
                    // and written back as JSON after each kind of benefit is added.
                    CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
                    if (couponsData == null){
                        couponsData = new CouponsData();
                    }

                    // A coupon amount is added both to the saved list and to the running card
                    // coupon total, because startRepeat rebuilds that total from the list and the
                    // two must agree.
                    if (couponAmount != null){
                        couponsData.getCouponList().add(couponAmount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                        aboutPrice();
                    }

                    // A discount factor is only added to the list; aboutPrice reads the list again
                    // on every call.
                    if (discount != null){
                        couponsData.getDiscountList().add(discount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        aboutPrice();
                    }

                    // A gift product is recorded by id. Time-priced and weighed products first ask
                    // for their details, and packages open the package pane; each path ends in
                    // afterCreateOrderDetail.
                    if (productData != null){
                        couponsData.getGiftIdList().add(productData.getId());

                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));

                        if (productData.getType() == 2){//  按时间选取

                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                            BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                            BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else if (productData.getType() == 4){//  需要称重的

                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                            BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                            BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else {
                            //  普通 产品选择口味就加入单里面
                            OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                            //  需要填写套餐信息
                            if(giveOrderDetailData.getIsPackage() == CateTableData.TRUE){

                                CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();
                                ArrayList<OrderDetailData> packageDatas = new ArrayList<>();
                                packageDatas.clear();
                                for (OrderDetailData data : giveOrderDetailData.getOrderDetailDatas()) {
                                    packageDatas.add(data);
                                }
                                BrilezoController.<PackagePaneController>getController(PackagePaneController.class).setProductDetails(giveOrderDetailData, true);
                                BrilezoController.<PackagePaneController>getController(PackagePaneController.class).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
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
                            } else {
                                afterCreateOrderDetail(giveOrderDetailData, productData);
                            }

                        }
                    }
                    // Saves the updated card data right away; gift lines that are completed later
                    // in dialogs are saved separately by afterCreateOrderDetail.
                    db.getOrderInfoTable().justUpdateOnly(currOrderInfoDataList.get(0));
                }

                private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData){

                    // The gift line gets a base discount of 1 and a base coupon equal to its
                    // amount before privileges, and is printed once.
                    giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);

                    // 插入订单详情信息
                    db.getOrderDetailTable().addData(giveOrderDetailData);
                    // The gift is saved, added to the first order's details and to the visible
                    // list, with any package children tagged and added after it.
                    currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
                    orderDetailDatas.add(giveOrderDetailData);

                    if (giveOrderDetailData.getOrderDetailDatas().size() > 0){

                        for (OrderDetailData detail : giveOrderDetailData.getOrderDetailDatas()) {
                            detail.setPackageFirstName(giveOrderDetailData.getProductName().substring(0,1));
                        }
                        orderDetailDatas.addAll(giveOrderDetailData.getOrderDetailDatas());
                    }

                    listViewOrderDetails.setItems(orderDetailDatas);

                    // Only online method 1 prints the added gift as an order.
                    if (cateSerializableManager.getCurSubbranchSettingData().getOnlineMethod() == 1){

                        CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoDataList.get(0), giveOrderDetailData, true);
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
        }
    }

    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId){

        // Records the amount for its type, shows it, makes the given member the payment member and
        // recomputes.
        paidDataMap.put(payType, payAmount);
        lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        payMember = member;
        aboutPrice();

        // WeChat, Alipay when turned on, wallet, and union on a real POS terminal are also saved
        // in paidInfo on the first order, with the trade id, so startRepeat can restore them. Each
        // of them also locks the hybrid checkbox.
        if (payType.equals("wx")){

            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setWxPaidAmount(payAmount);
            checkBoxPay.setDisable(true);
            curPaidInfo.setPaidTradeId(paidTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));

        }

        if (payType.equals("alipay") && cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE){

            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setAliPaidAmount(payAmount);
            checkBoxPay.setDisable(true);
            curPaidInfo.setPaidTradeId(paidTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
        }

        if (payType.equals("member_wallet")){

            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            checkBoxPay.setDisable(true);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
        }

        // Union is saved only when the branch has a real union POS; its amount is saved in
        // paidInfo but startRepeat does not put it back into paidDataMap.
        if (payType.equals("union") && cateSerializableManager.isRealUnionPos()){

            if (curPaidInfo == null){
                curPaidInfo = new PaidInfoData();
            }

            curPaidInfo.setUnionPaidAMount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            checkBoxPay.setDisable(true);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
        }
    }

}
