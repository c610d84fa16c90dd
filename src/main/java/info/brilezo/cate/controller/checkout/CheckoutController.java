/*
 * Runs the checkout screen for one or more orders. showData reloads each order's lines from the
 * database and restores earlier payments or the old trade. aboutPrice then turns those lines,
 * discounts, coupons, zeroing, fees and rounding into the due, refund and change figures on the
 * labels, customer display and dual screen. The cashier picks a mode from payModelDatas and enters
 * amounts into paidDataMap, one entry per pay type, and hybrid mode allows several entries at
 * once. Scan, card-terminal, wallet and credit modes run dialog chains that end in addPayType,
 * which records a hybrid part in the first order's paidInfo JSON, or in a submitted
 * VoidCheckoutData snapshot; typed payments end in checkout, which builds the final data and
 * passes it through refund-method, permission and printer dialogs to the restaurant worker.
 * Handlers share the same mutable amount fields, so each change is followed by aboutPrice and
 * often initPayModel to keep the figures and cells in step.
 */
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
import info.brilezo.cate.model.SocketAction4Android;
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
import info.brilezo.cate.controller.dialog.FindDebtorController;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.bigDecimal2String_2;
import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.getBigDecimal;
import info.brilezo.cate.controller.dialog.ProductPriceWarnController;
import info.brilezo.frame.threads.BrilezoThreadManager;
import java.util.Collections;
import java.util.function.Consumer;
import info.brilezo.cate.controller.dialog.FindedWPDeviceController;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.socket.server.BrilezoServerWorker;
import javafx.scene.control.ButtonType;
import info.brilezo.cate.controller.dialog.PosOnlinePayController;
import info.brilezo.cate.model.data.RespInfoData;
import java.math.RoundingMode;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.MemberPayController;
import info.brilezo.cate.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import javafx.application.Platform;
import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.model.data.OnlinePayData;
import java.util.LinkedHashMap;
import java.util.Map;
import info.brilezo.cate.controller.dialog.ReadCardController;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.scene.control.Toggle;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import info.brilezo.cate.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.cate.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.model.table.CreditRecordData;
import javafx.event.ActionEvent;
import info.brilezo.cate.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.cate.controller.dialog.FastMoneyPayController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.cate.controller.dialog.ScanCodeFindCardController;
import info.brilezo.cate.controller.dialog.VerifyCouponsController;
import info.brilezo.cate.model.table.CardInfoData;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import info.brilezo.cate.controller.dialog.CheckoutRemarkController;
import info.brilezo.cate.controller.dialog.ScanCodeFindMemberController;
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;

/**
 * 结账数据相关
 * <p>
 * Controller for the checkout pane. aboutPrice() rebuilds every amount from currOrderInfoDataList
 * on each call, then writes the labels, the customer display and the dual screen.
 * <p>
 * Checkout pane controller for the selected orders. Its wx, wxOrAlipay and unionPay entry points
 * all check for earlier online payments, then collect an amount, then open a scan or card dialog.
 * <p>
 * Checkout screen for one or more orders. The first order in the list supplies the order id and
 * trade id for every payment started here, so the list must not be empty.
 * <p>
 * Checkout screen state. Each payment method snapshots the amount fields into a VoidCheckoutData
 * and stores it in the online-pay checkout map, keyed by trade id, before sending the request.
 * <p>
 * Checkout pane controller. It takes keypad input for the member number and payment amounts, then
 * builds a VoidCheckoutData and hands it on once the confirm, refund-method, permission and
 * printer dialogs have run.
 * <p>
 * Checkout pane controller. Every checkout path reads and writes the first entry of
 * currOrderInfoDataList, so that list must hold at least one order before any action here runs.
 */
public class CheckoutController extends BrilezoController {
    /**
     * Resource name for this pane, in the same form as the PANE_NAME values of the dialog
     * controllers that loadDialogDataUrl opens elsewhere in this class.
     */
    public static String PANE_NAME = "checkout/checkout";
    @FXML
    private Label lbCheckOutTime;

    /**
     * Holds the label's original FXML text, captured once in onCreate, as a String.format
     * template. showData fills it with today's date in yyyy-MM-dd form, so the FXML text must keep
     * exactly one placeholder for that value.
     */
    private String fmtCheckOutTime;

    @FXML
    private Label labelEatCount;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelOrderTime;

    /**
     * Templates read from the three order labels in onCreate. showData formats them with the
     * summed people count, the last seven digits of the first order's id and the first order's
     * creation time in yyyy-MM-dd HH:mm form.
     */
    private String fmtEatCount;
    private String fmtOrderNum;
    private String fmtOrderTime;


    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private ToggleButton tbCanceledProduct;
    /**
     * Groups the ordered and cancelled product tabs. The listener in onControl reselects the old
     * toggle when the user clicks the selected one, so a tab always stays on and initProduct
     * always has a filter to apply.
     */
    private ToggleGroup productGroup;
    @FXML
    private ListView<OrderDetailData> listViewProduct;
    /**
     * 订单中的所有的详细订单
     */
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
    /**
     * Templates for the amount labels, captured from their FXML text in onCreate. aboutPrice and
     * showData overwrite the labels with formatted values, so these strings are the only remaining
     * copy of the original patterns.
     */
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
    /**
     * Groups the four member lookup modes. The same reselect rule as the product group applies,
     * and the selected mode decides how memberQuery searches and how long the text in lfMemberNum
     * may grow.
     */
    private ToggleGroup memberGroup;
    @FXML
    private ListView<MarketDiscountData> lvMemberInfo;
    /**
     * Discount rules for the current member's level, refilled by initMarketDiscount whenever a
     * member is applied or the market discount table reports a change.
     */
    private ObservableList<MarketDiscountData> marketDiscountDatas;
    /**
     * Re-pay switch for an order that already has a trade. Ticking it needs the eat_re_checkout
     * permission and runs goAllRecheckout; each online entry point shows its refund confirmation
     * only while this box is ticked.
     */
    @FXML
    private CheckBox chbRePay;

    @FXML
    private FlowPane flowPanePayment;
    /**
     * Renders the display list built by initPayModel into flowPanePayment; the click handler set
     * up in onCreate drives every mode selection.
     */
    private BrilezoFlowCellManager<PayModelData> flowCellManager;

    @FXML
    private FlowPane flowPaneCoupon;
    /**
     * Renders one page of paper coupons into flowPaneCoupon; showCouponData picks the page and
     * marks which coupons are already in use.
     */
    private BrilezoFlowCellManager<CouponData> couponCellManager;

    @FXML
    private Label labelPayableAmount;
    @FXML
    private LabelTextFieldLabelPane lfPayment;
    @FXML
    private Label lbNeedPay;
    @FXML
    private Label lableChange;
    /**
     * Templates for the still-to-pay and change labels, captured in onCreate and filled on every
     * aboutPrice call.
     */
    private String lbNeedPayText;
    private String lableChangeText;

    /**
     * Pay modes loaded from the pay model table in onStartRepeat and rebuilt by setPayment. The
     * list keeps table order, and both selectOldPayModel and the hybrid fallback in the cell
     * handler take its first element, so it must hold at least one mode whenever those run.
     */
    private ArrayList<PayModelData> payModelDatas;
    /**
     * The selected pay mode. curPayModelDataTemp holds the one selected before it, which
     * selectOldPayModel restores whenever a dialog is cancelled or a payment is refused.
     */
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;

    /**
     * 当前全局数据管理者
     */
    private CateSerializableManager cateSM;

    /**
     * addAll in onStartRepeat copies references, so this list holds the same OrderInfoData objects
     * as the shared manager's list, and every setter called on an entry here changes those shared
     * objects too.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;//当前待结账订单

    private ResourceBundle rb;

    /**
     * 当前的数据库管理者
     */
    private CateDatabaseManager db;

    /**
     * Amount due for the whole bill after discounts, coupons, zeroing, fees and rounding, rebuilt
     * by each aboutPrice call. It still includes what an earlier trade took in, so the part left
     * to collect is shouldAmount minus havePaid.
     */
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Sum of cash coupons from the order's couponCardInfo plus paper cash coupons added on this
     * screen. aboutPrice lowers it by the excess when these coupons alone push shouldAmount below
     * zero.
     */
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Income already recorded on the order's earlier trade. It is zero for a first checkout, set
     * from the old trade in showData for a re-checkout, and zeroed by goAllRecheckout so the full
     * bill is collected again.
     */
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Amount entered or paid per pay type, keyed by the pay type string. The payment text listener
     * keeps only positive values, and aboutPrice adds every value to havePaid to produce
     * allPayAmount.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    /**
     * True when the first order already has a trade id. showData sets it, and aboutPaymentStatus
     * uses it to limit which modes can be picked.
     */
    private boolean isRecheckout = false;

    /**
     * 是否开启混合支付
     */
    @FXML
    private CheckBox checkBoxPay;//混合支付

    @Override
    protected void onCreate() {
        // Runs first so maxShowCount is set before showCouponData pages the coupons on the first
        // show.
        doWithScreenSize();
        db = CateAppManager.getInstance().getCateTableManager();
        rb = CateAppManager.getInstance().getResourceBundle();
        cateSM = CateSerializableManager.getInstance();
        orderDetailDatas = FXCollections.observableArrayList();
        marketDiscountDatas = FXCollections.observableArrayList();

        currOrderInfoDataList = new ArrayList<>();

        // Each label's FXML text is read here before anything calls setText on it. These strings
        // become the format templates, so moving this block after showData would turn the
        // templates into already formatted values.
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

        // Both collections are created once here; later code clears and refills them instead of
        // replacing them, so the references used inside listeners stay valid.
        payModelDatas = new ArrayList<PayModelData>();
        paidDataMap = new HashMap<String, BigDecimal>();

        // Click handler for a pay mode cell. It records the outgoing mode, selects the clicked
        // one, restores that mode's entered amount, then starts whatever dialog or flow the mode's
        // pay type needs, falling back to the previous mode when the choice is refused.
        flowCellManager = new BrilezoFlowCellManager<PayModelData>(flowPanePayment,
                "flowcell/checkout_payment", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each cell node carries its controller as user data, which hands back the
                // PayModelData that cell renders.
                CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();
                if (controller.getItem().isDisable()) {//不可用状态不可选
                    return;
                }
                // Remember the outgoing mode before switching; selectOldPayModel and the hybrid
                // check below both fall back to it.
                if (curPayModelData != null) {//点击其他支付方式需要保存当前的支付方式
                    curPayModelData.setSelected(false);
                    curPayModelDataTemp = curPayModelData;
                }
                curPayModelData = controller.getItem();
                curPayModelData.setSelected(true);

                // Redraws the cells with the new selection before any dialog opens.
                initPayModel();

                if (curPayModelData != null) {
                    lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
                }

                //混合支付时，不适用的支付方式取消选择，改用另外可用的支付方式
                if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {
                    // With no earlier mode to return to, the clicked mode stays selected and the
                    // handler still returns without starting its flow. Otherwise the earlier mode
                    // is reselected, or the first mode in payModelDatas if the earlier one also
                    // cannot join the current mix.
                    if (curPayModelDataTemp != null) {
                        if (curPayModelData != null) {//将当前的支付方式设置为不选中
                            curPayModelData.setSelected(false);
                        }
                        if (isNotAdaptHybridPay(curPayModelDataTemp)) {
                            curPayModelDataTemp = payModelDatas.get(0);//改用第一个支付方式
                        }
                        curPayModelDataTemp.setSelected(true);

                        curPayModelData = curPayModelDataTemp;

                        initPayModel();

                        // Show the fallback mode's stored amount; a stored zero shows as an empty
                        // field.
                        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                                    "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                            lfPayment.getTextField().selectEnd();
                        } else {
                            lfPayment.getTextField().clear();
                        }

                    }
                    // Returning here keeps the refused mode from opening its payment dialog.
                    return;
                }

                // A mode picked again shows the amount stored for it, with zero shown as empty, so
                // the cashier can adjust rather than retype it.
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {//已支付的信息展示
                    lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                            "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                } else {
                    lfPayment.getTextField().clear();
                }
                // Focus and a caret at the end let keypad digits append to the existing amount.
                lfPayment.getTextField().requestFocus();
                lfPayment.getTextField().selectEnd();//自动选择

                // Online flows lock the amount field after a scan is submitted; picking any mode
                // unlocks it.
                resetPayway();

                // Outside hybrid mode this clears every entered amount, so a single-mode checkout
                // starts from an empty map each time a mode is picked.
                isHybridPay(checkBoxPay.isSelected());
                switch (curPayModelData.getPayType()) {
                    // When the subbranch setting marks alipay as not used, the alipay mode acts as
                    // an offline mode and only shows its stored amount. Otherwise a union POS
                    // first needs the union port setting in the user config, and then the scan
                    // flow runs, combined with wx or alone.
                    case "alipay":

                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.FALSE) {
                            lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));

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
                    // The wx mode always goes through the scan flow; on a union POS the union port
                    // setting in the user config must be non-empty first, or the previous mode
                    // comes back with a toast.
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
                    // Wallet payment needs something still owed on top of the old trade:
                    // shouldAmount minus havePaid must be above zero, e.g. a re-checkout bill of
                    // 80 with 80 taken on the old trade is refused.
                    case "member_wallet":
                        if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            member();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
                            selectOldPayModel();
                        }
                        break;
                    // Only a real union POS starts card payment, and in a re-checkout it also
                    // needs re-pay ticked. In every other case the union mode simply stays
                    // selected with no dialog and no recalculation.
                    case "union":
                        if (cateSM.isRealUnionPos()) {
                            if (isRecheckout) {//这里结二次账
                                if (chbRePay.isSelected()) {
                                    unionPay();
                                }
                            } else {
                                unionPay();
                            }
                        }
                        break;
                    // Free checkout needs an empty payment map. If anything is entered, the
                    // previous mode comes back and the warning says whether an online-type entry
                    // is what blocks it.
                    case "free":
                        if (paidDataMap.size() > 0) {
                            selectOldPayModel();
                            if (paidDataMap.get("wx") != null || paidDataMap.get("member_wallet") != null
                                    || paidDataMap.get("credit") != null
                                    || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE && paidDataMap.get("alipay") != null)
                                    || paidDataMap.get("union_online") != null) {
                                CateDialogHelper.getInstance().showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
                                return;
                            } else {
                                CateDialogHelper.getInstance().showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
                                return;
                            }
                        } else {
                            // Without eat_order_free the cashier gets the permission dialog; its
                            // confirm runs free() only when the returned permission list contains
                            // that key, and its cancel restores the previous mode.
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
                                return;
                            }
                        }
                        break;
                    // Credit opens the debtor finder; the rest of the credit flow runs in
                    // creditCheckout once a debtor is confirmed.
                    case "credit":
                        keyActionCredit();
                        break;
                    case "union_online":
                        unionOnline();
                        break;
                    // Cash and any other offline mode need no dialog, since the amount is typed
                    // in, so only the totals are refreshed.
                    default:
                        aboutPrice();
                        break;
                }

            }
        });
        // Click handler for a paper coupon cell. Stacking an already selected coupon adds another
        // use directly; otherwise the coupon is checked against the order's lines and the coupon
        // dialog applies it.
        couponCellManager = new BrilezoFlowCellManager<CouponData>(flowPaneCoupon,
                "flowcell/coupon_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
                CouponData couponData = controller.getItem();
                // A selected coupon with limitSuperposed 1 cannot be used twice, so the click is
                // ignored.
                if (couponData.isSelected() && couponData.getLimitSuperposed() == 1) {
                    //不可选
                    return;
                }
                // A selected, stackable, non-GIFT coupon skips the dialog and adds one more use
                // through plusCoupon.
                if (couponData.isSelected() && !couponData.getCardType().equals("GIFT") &&
                        couponData.getLimitSuperposed() != 1) {
                    plusCoupon(couponData);
                } else {
                    boolean canVerify = false;
                    // A CASH coupon with a product limit needs at least one line, across all
                    // orders, whose product id is in its list; other types, and CASH with no
                    // limit, always pass.
                    if (couponData.getCardType().equals("CASH")) {
                        if (!couponData.getLimitProduct().isEmpty()) {
                            // limitProduct holds a JSON array of product ids, parsed to Long so
                            // contains compares correctly against getProductId.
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
                        // isUsed is true when the first order already carries card coupon info or
                        // has used any paper coupon; it goes to the dialog along with the bill and
                        // lines.
                        boolean isUsed = !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty()
                                || (currOrderInfoDataList.get(0).getCouponsData() != null && currOrderInfoDataList.get(0).getUsedCouponIdList().size() > 0);//已有卡券信息或已使用其他卡券

                        // The dialog sees only current lines: entries flagged by isBackTemp are
                        // left out.
                        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
                        for (OrderDetailData data : listViewProduct.getItems()) {
                            if(!data.isBackTemp()){//过滤退货项
                                detailDatas.add(data);
                            }
                        }

                        // The base passed is shouldAmount plus the cash coupons already counted,
                        // i.e. the bill before those coupons; e.g. 90 due with 10 in coupons
                        // passes 100.
                        BrilezoController.getController(CouponPaperController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, isUsed, detailDatas);
                        BrilezoController.getController(CouponPaperController.class).setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                            @Override
                            public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                                // Paper coupon data lives on the first order only and is created
                                // when the first coupon is confirmed.
                                CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
                                if (couponsData == null) {
                                    couponsData = new CouponsData();
                                    currOrderInfoDataList.get(0).setCouponsData(couponsData);
                                }
                                // A cash coupon adds its amount to both the order's coupon list
                                // and cardCouponPrivilege, so aboutPrice subtracts it from the
                                // bill.
                                if (couponAmount != null) {//代金券
                                    couponsData.getCouponList().add(couponAmount);
                                    cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                    aboutPrice();

                                }
                                // A discount coupon only joins the discount list; aboutPrice
                                // multiplies each listed rate into the remaining amount.
                                if (discount != null) {//折扣券
                                    couponsData.getDiscountList().add(discount);
                                    aboutPrice();
                                }
                                // A gift coupon adds a free line. Time-priced products (type 2)
                                // and weighed products (type 4) need their input dialogs first,
                                // packages need the package dialog, and anything else is added at
                                // once.
                                if (productData != null) {//礼品券
                                    couponsData.getGiftIdList().add(productData.getId());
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

                                // The coupon id is recorded right after the coupon dialog
                                // confirms, even while a gift's input dialog is still open, and
                                // showCouponData marks the cell and its use count from this list.
                                currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());
                                showCouponData();

                            }

                            // Turns a created line into a gift: base discount 1, the whole
                            // pre-privilege amount as coupon, coupon type 2 and one print. The
                            // line goes to the top of the product list and into
                            // couponOrderDetailDatas, from which clearPaperCoupon removes it; this
                            // path does not write the line to the order detail table.
                            private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                                giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                                giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                                giveOrderDetailData.setCouponType(2);
                                giveOrderDetailData.setPrintCount(1);
                                giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                                listViewProduct.getItems().add(0, giveOrderDetailData);

                                // Created lazily on the first gift line of this order.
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
        // Product rows and member discount rows are built from their FXML cell layouts.
        listViewProduct.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_order_detail_list_cell"));
        lvMemberInfo.setCellFactory(BrilezoListCell.forListView(MarketDiscountData.class,
                "listcell/checkout_market_discount_list_cell"));
    }

	/**
	 * Coupons per page in the paper coupon panel; doWithScreenSize sets 5 on a 1920x1080 screen
	 * and 4 on any other size.
	 */
	private int maxShowCount = 5;
	// 会员卡
	@FXML
	private BrilezoFieldInteger lfMemberNum;

	/**
	 * 使用会员
	 */
	@FXML
	private CheckBox cbUseMember;

	@FXML
	private CheckBox checkboxInvoice;

	@FXML
	private Button buttonMainLeft;

	@FXML
	private Button buttonMainRight;

	/**
	 * 清除优惠券
	 */
	@FXML
	private Button btnCleaPaperCoupon;

	/**
	 * Created on the first showCouponData call that has more than one coupon, and reused
	 * afterwards through initData.
	 */
	private PageBean couponPageBean;

	// 当前优惠券分页
	private int curCouponPage = 1;

	/** 整单折扣 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");

	/** 优惠券抵扣 */
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/** 会员折扣 */
	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

	/** 会员卡折扣 */
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

	// 备注
	private String remark = "";

	// 订单的会员
	/**
	 * 当前结账会员
	 */
	private MemberInfoData payMember;

	/**
	 * Debtor chosen in the FindDebtorController dialog; checkout builds a CreditRecordData for it
	 * when the payment map holds a credit entry.
	 */
	private CreditUserData curCreditUser;

	/**
	 * Paper coupon panel, shown only when the fast food coupon list holds more than one coupon.
	 */
	@FXML
	private VBox vbPaperCoupon;

	@FXML
	private Button btnReMember;

	/**
	 * 是否刷新商品价格
	 */
	private boolean isRefreshProductPrice = false;


	/**
	 * The switch key is built as s<width>x<height> from the integer screen size, e.g. 1920 by 1080
	 * gives s1920x1080 and maxShowCount 5, while 1366 by 768 falls to the default of 4.
	 */
	private void doWithScreenSize(){
		int width = (int) BrilezoAppManager.getScreenWidth();
		int height = (int) BrilezoAppManager.getScreenHeight();
		switch (String.format("s%sx%s", width, height)) {
			case "s1920x1080": {
				maxShowCount = 5;
			}
			break;
			default: {
				maxShowCount = 4;
			}
			break;
		}
	}


	/**
	 * Adds another use of a coupon already on the order. CASH adds its cash amount to the coupon
	 * list and cardCouponPrivilege, e.g. two uses of a 10 coupon give 20 off; DISCOUNT adds its
	 * rate for aboutPrice to apply; any other type only records the id.
	 */
	public void plusCoupon(CouponData couponData) {
		CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
		if (couponsData == null) {
			couponsData = new CouponsData();
			currOrderInfoDataList.get(0).setCouponsData(couponsData);
		}

		switch (couponData.getCardType()) {
			case "CASH": {// 代金券
				couponsData.getCouponList().add(couponData.getCashAmount());
				cardCouponPrivilege = cardCouponPrivilege.add(couponData.getCashAmount());
				aboutPrice();
			}
			break;
			case "DISCOUNT": {// 折扣券
				couponsData.getDiscountList().add(couponData.getDiscount());
			}
			break;
			default: {

			}
			break;
		}

		// Runs for every card type, which is what makes a newly added DISCOUNT rate take effect.
		aboutPrice();

		// The id is added once per use, so getUsedCouponCountById in showCouponData reports how
		// many times the coupon was stacked.
		currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());

		showCouponData();
	}


	@FXML
	public void onProperty() {
	}

	/**
	 * Prices are refreshed first so creditCheckout works from current amounts; confirming a debtor
	 * stores it in curCreditUser, and cancelling restores the previous mode.
	 */
	protected void keyActionCredit() {

		aboutPrice();

		CateDialogHelper.getInstance().loadDialogDataUrl(FindDebtorController.PANE_NAME).show();

		BrilezoController.getController(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {

			@Override
			public void onConfirm(CreditUserData data) {
				curCreditUser = data;
				creditCheckout(curCreditUser);
			}

			@Override
			public void onCancel() {
				selectOldPayModel();
			}
		});

	}

	/**
	 * Runs each time the pane is shown. A full reset happens only when the shared manager flags
	 * it, and the flag is cleared first so later shows keep the current state untouched.
	 */
	@Override
	protected void onStartRepeat() {

		if (cateSM.isNeedRefreshCheckout()) {
			cateSM.setNeedRefreshCheckout(false);

			// Manual discount, coupon, member and card rates go back to neutral values: 100
			// percent and factors of 1.
			remark = "";
			curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
			couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
			curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

			lfMemberNum.clear();
			payMember = null;
			curCreditUser = null;
			curPayModelData = null;
			// Entered amounts and pay modes are dropped before the modes are reloaded below.
			paidDataMap.clear();
			payModelDatas.clear();

			// Union records left from an earlier checkout are cleared; showData refills them from
			// the order's paid info when it finds any.
			cateSM.getUnionRecordHashMap().clear();

			// Only non-deleted modes are loaded, and the union mode only while the union display
			// switch is on.
			for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete()) {

				// 未开启显示时跳过 union 支付方式
				if (payModelData.getPayType().equals("union") && !cateSM.getUnionShow()) {
					continue;
				}

				payModelDatas.add(payModelData);
			}

			// The first order's paper coupons are reset on every fresh entry, while couponCardInfo
			// on the order is kept and re-read by showData.
			currOrderInfoDataList.clear();
			currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());
			currOrderInfoDataList.get(0).setCouponsData(null);
			currOrderInfoDataList.get(0).getUsedCouponIdList().clear();

			// Member use starts unticked; a member already bound to the order is looked up again
			// below.
			cbUseMember.setSelected(false);

			btnReMember.setManaged(false);
			btnReMember.setVisible(false);

			checkboxInvoice.setSelected(false);

			lfPayment.getTextField().setEditable(true);

			tbMemberPhone.setSelected(true);

			checkBoxPay.setSelected(false);

			// Makes the next aboutPrice run the product price rule check once.
			isRefreshProductPrice = true;


			// Entries are cleared before showData so it restores only what the order's paid info
			// records.
			clearPaymentDatas();

			showData();

			// An order already bound to a member sends an exact member query by id; the request
			// goes out only when the client has a worker, and nothing is shown otherwise.
			if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0) {
				if (currOrderInfoDataList.get(0).getMemberId() != 0) {


					ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
					actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));

					if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
						BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
					}
				}
			}
			showCouponData();
		}

		// Repeats the table check from showData on every show, including those without a reset:
		// with online method 1, an eatIn order whose table id is missing from the table map sends
		// the cashier back to the main pane.
		if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
			if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && currOrderInfoDataList != null && currOrderInfoDataList.size() > 0
					&& currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
				CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!", 1);
				CateAppManager.getInstance().go2MainPane();
				return;
			}
		}

		// Runs after showData, so this user config switch, default true, decides the hybrid
		// checkbox's final visibility on every show.
		checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
	}


	/**
	 * Shows one page of paper coupons with their use counts, or hides the panel when there are
	 * fewer than two coupons. The clear button shows only while the first order holds paper coupon
	 * data.
	 */
	private void showCouponData() {
		btnCleaPaperCoupon.setVisible(currOrderInfoDataList.get(0).getCouponsData() != null);

		ArrayList<CouponData> couponDatas = db.getCouponTable().getDataByFastFood();

		// With a single coupon or none the whole panel is hidden and managed off, so it takes no
		// space.
		if (couponDatas.size() > 1) {

			if (couponPageBean == null) {
				couponPageBean = new PageBean(couponDatas.size(), maxShowCount);
			} else {
				couponPageBean.initData(couponDatas.size(), maxShowCount);
			}

			couponPageBean.setCurPage(curCouponPage);

			int pagesSize = couponPageBean.getPageSize();

			// Page bounds: 12 coupons with a page size of 5 on page 3 give indices 10 to 15,
			// toIndex is clamped to 12, and two coupons show.
			int firstIndex = (curCouponPage - 1) * pagesSize;
			int toIndex = curCouponPage * pagesSize;
			if (toIndex > couponDatas.size())
				toIndex = couponDatas.size();

			// A page number past the end, left over from a longer list, gives firstIndex above
			// toIndex; the start returns to 0 and the page bean to page 1.
			if (firstIndex > toIndex) {
				firstIndex = 0;
				couponPageBean.setCurPage(1);
			}

			List<CouponData> cardInfoDatas = couponDatas.subList(firstIndex, toIndex);

			// 设置选中与使用次数
			for (CouponData cardInfo : cardInfoDatas) {
				// Selection and use count come from the first order's used coupon ids, so stacked
				// uses show as a count on one cell.
				int useCount = currOrderInfoDataList.get(0).getUsedCouponCountById(cardInfo.getId());
				if (useCount > 0) {
					cardInfo.setSelected(true);
					cardInfo.setUseCount(useCount);
				} else {
					cardInfo.setSelected(false);
					cardInfo.setUseCount(0);
				}
			}

			couponCellManager.setDatas(cardInfoDatas);

			// The exceed style is added to the left arrow on every page after the first and
			// removed on page 1; removeAll drops every copy of it.
			if (curCouponPage == 1) {
				buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
			} else {
				buttonMainLeft.getStyleClass().add("button-arrows-exceed");
			}

			// The right arrow loses the style on the last page or when there are no pages.
			if (curCouponPage == couponPageBean.getPageCount() || couponPageBean.getPageCount() == 0) {
				buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
			} else {
				buttonMainRight.getStyleClass().add("button-arrows-exceed");
			}

			vbPaperCoupon.setVisible(true);
			vbPaperCoupon.setManaged(true);
		} else {
			vbPaperCoupon.setVisible(false);
			vbPaperCoupon.setManaged(false);
		}
	}

    @FXML
    private Label labelTableName;
   
    @FXML
    private ImageView imageEdit;
    
    

    @FXML
    private Label lbMemberLevel;
    @FXML
    private Label lbMemberName;
    @FXML
    private Label lbMemberCardNum;
    @FXML
    private Label lbMemberPhone;
    @FXML
    private Label lbMemberPoint;
    @FXML
    private Label lbMemberBalance;
    @FXML
    private Label lbMemberLevelName;
    
    
    

    @FXML
    private HBox hboxReCheckout;
    @FXML
    private Button btnPreCheckout;


    /**
     * Total item count of all orders, summed in showData; checkout treats zero count together with
     * zero due and zero refund as an empty order.
     */
    private int count = 0;
    /**
     * 作用于订单的总金额
     */
    private BigDecimal allAmount = BIG_DECIMAL_ZERO;
    /**
     * Sum of each order's discount base, the amount the whole-order discount and member discount
     * apply to.
     */
    private BigDecimal orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
    /**
     * After aboutPrice, the sum of member, whole-order and card or coupon rate discounts.
     */
    private BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;
    /**
     * 抹零优惠的金额
     */
    private BigDecimal maLingPrivilege = BIG_DECIMAL_ZERO;
    /**
     * Change to hand back; aboutPrice clamps it at zero.
     */
    private BigDecimal changeAmount = BIG_DECIMAL_ZERO;
    /**
     * havePaid plus every amount in paidDataMap.
     */
    private BigDecimal allPayAmount = BIG_DECIMAL_ZERO;
    private BigDecimal memberDiscountPrivilege = BIG_DECIMAL_ZERO;
    /**
     * Discount from card and paper coupon rates, built step by step in aboutPrice.
     */
    private BigDecimal cardDiscountPrivilege = BIG_DECIMAL_ZERO;
    /**
     * Copy of havePaid from the old trade, used to put havePaid back when re-pay is unticked.
     */
    private BigDecimal havePaidTemp = BIG_DECIMAL_ZERO;
    /**
     * Zero or negative after aboutPrice: the amount to refund when the new bill is below what the
     * old trade took in.
     */
    private BigDecimal shouldRefund = BIG_DECIMAL_ZERO;
    /**
     * Earlier payments of a hybrid checkout, parsed from the first order's paidInfo JSON in
     * showData and created or extended by addPayType.
     */
    private PaidInfoData curPaidInfo;
    /**
     * People count summed over all orders in showData; it is also sent to the dual screen.
     */
    private int peopleCount = 0;

    /**
     * Rebuilds the whole screen from the database: validates the orders, reloads each order's
     * lines, recomputes counts and totals, restores earlier payments or the old trade, fills the
     * order labels and stored pre-checkout values, then runs aboutPrice and initPayModel. Several
     * checks leave for the main pane and return early.
     */
    private void showData() {
        if(payMember==null){
            lbMemberLevel.setText("");
            lbMemberName.setText("");
            lbMemberCardNum.setText("");
            lbMemberPhone.setText("");
            lbMemberPoint.setText("");
            lbMemberBalance.setText("");
            lbMemberLevelName.setText("暂无数据");
            lvMemberInfo.getItems().clear();
        }
        // Re-pay always starts unticked; clearing it here fires the re-pay listener when it was
        // ticked.
        chbRePay.setSelected(false);
        lbCheckOutTime.setText(String.format(fmtCheckOutTime, 
                BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));
       // Same table-presence check as onStartRepeat, applied only while this pane is the root.
       if( CateAppManager.getInstance().getRootController() instanceof CheckoutController 
               && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)  {
           if(currOrderInfoDataList != null && currOrderInfoDataList.size() > 0
                   && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"))
           {
               if(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId())==null)
               {
                   CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!",1);
                   CateAppManager.getInstance().go2MainPane();
                   return;
               }
           }
       }
       
       
        // No orders, or a first order with id 0, means the checkout data is unusable, and the pane
        // is left.
        if(currOrderInfoDataList==null || currOrderInfoDataList.size()==0|| currOrderInfoDataList.get(0).getId()==0){
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_checkout_exception"),2);
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        
        // An eatIn order checked out on another device closes any open scan pay dialog through its
        // onCancel, then leaves.
        if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))){
            CateDialogHelper.getInstance().showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面", 2);
            if(BrilezoController.getController(ScanCodePayController.class)!=null){
          BrilezoController.getController(ScanCodePayController.class).onCancel();
          }
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        
        // With online method 1 the order info edit icon is hidden; editOrderInfo refuses that
        // method as well.
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
          imageEdit.setManaged(false);
          imageEdit.setVisible(false);
        }else{
          imageEdit.setVisible(true);
          imageEdit.setManaged(true);
        }
        
        
        // selfTake orders cannot pre-checkout or re-pay, and the pay mode panel and hybrid switch
        // are hidden and unmanaged.
        if(currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")){
            btnPreCheckout.setDisable(true);
            chbRePay.setDisable(true);
            flowPanePayment.setVisible(false);
            checkBoxPay.setVisible(false);
            checkBoxPay.setManaged(false);
        }else{
            btnPreCheckout.setDisable(false);
            chbRePay.setDisable(false);
            flowPanePayment.setVisible(true);
            checkBoxPay.setVisible(true);
            checkBoxPay.setManaged(true);
        }
        
        

        // The amount field shows the current mode's stored amount only when it is positive,
        // otherwise it is emptied.
        if( curPayModelData!=null && paidDataMap.get(curPayModelData.getPayType())!=null && paidDataMap.get(curPayModelData.getPayType()).compareTo(BIG_DECIMAL_ZERO)==1){	
          lfPayment.getTextField().setText(bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        }
        else{
            lfPayment.getTextField().setText("");
        }
        

        
        // Every accumulator is reset before the loop, so repeated showData calls never add on top
        // of old totals.
        discountPrivilege = BIG_DECIMAL_ZERO;
        maLingPrivilege = BIG_DECIMAL_ZERO;
        shouldAmount = BIG_DECIMAL_ZERO;
        changeAmount = BIG_DECIMAL_ZERO;
        allPayAmount = BIG_DECIMAL_ZERO;
        shouldRefund = BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = BIG_DECIMAL_ZERO;
        int pCount = 0;
        int giveCount = 0;
        count = 0;
        allAmount = BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
        for(OrderInfoData orderInfoData:currOrderInfoDataList){
            // Each order's lines are read again from the order detail table, replacing what the
            // order object held before.
            orderInfoData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
            
            pCount+=orderInfoData.getPeopleCount();
            giveCount+= OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
            count+=OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());

        }
        peopleCount = pCount;
        labelEatCount.setText(String.format(fmtEatCount,peopleCount));
        labelGiftCount.setText(String.format(fmtGiftCount,giveCount));
        labelAllAmount.setText(String.format(fmtAllAmount,allAmount));
        // The coupon label starts at 0.00; aboutPrice writes the real total further down.
        labelCouponAmount.setText(String.format(fmtCouponAmount,"0.00"));
        
        
        
        
        // A trade id of 0 means a first checkout: nothing paid before and no re-checkout panel.
        // Payments made earlier in a hybrid session come back from paidInfo: each positive amount
        // returns to paidDataMap, the hybrid switch is forced on and locked, and union records are
        // restored by id.
        if(currOrderInfoDataList.get(0).getTradeId()==0){
        	isRecheckout = false;
        	havePaid = BIG_DECIMAL_ZERO;
        	havePaidTemp = BIG_DECIMAL_ZERO;
        	labelPaidAmount.setVisible(false);
        	labelRefundAmount.setVisible(false);
        	hboxReCheckout.setManaged(false);
        	hboxReCheckout.setVisible(false);
        	chbRePay.setVisible(false);
        	btnPreCheckout.setDisable(false);
            aboutPaymentStatus(isRecheckout,false,false);
            curPaidInfo =JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if(curPaidInfo!=null){
                checkBoxPay.setDisable(true);
                checkBoxPay.setSelected(true);
                // Only positive amounts are restored, so a type paid 0 earlier gets no map entry.
                if(curPaidInfo.getUnionPaidAMount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("union", curPaidInfo.getUnionPaidAMount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        // The same union record id is looked up for each online type present and
                        // stored under the record's own pay type, so several present types still
                        // end in one map entry.
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                if(curPaidInfo.getWxPaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                if(curPaidInfo.getAliPaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                // Wallet amounts come back without a union record.
                if(curPaidInfo.getWalletPaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
                }
                if(curPaidInfo.getUnionOnlinePaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("union_online", curPaidInfo.getUnionOnlinePaidAmount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                // A member stored with an earlier payment is applied again and member use is
                // locked, so it cannot be unticked here.
                if(curPaidInfo.getMember()!=null){
                    payMember=curPaidInfo.getMember();
                    initMemberData(payMember,true);
                    cbUseMember.setDisable(true);
                }else{
                    cbUseMember.setDisable(false);
                }
            }else{
                cbUseMember.setDisable(false);
                checkBoxPay.setDisable(false);
                btnReMember.setManaged(false);
                btnReMember.setVisible(false);
            }
        	
        }else{
            
        	// Re-checkout: havePaid and its copy come from the old trade's income, e.g. 120 taken
        	// before and a new bill of 100 lead aboutPrice to a refund of -20.
        	isRecheckout = true;
        	OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
        	havePaid = orderTradeDataOld.getIncomeAmount();
        	havePaidTemp = orderTradeDataOld.getIncomeAmount();
        	labelPaidAmount.setVisible(true);
        	labelRefundAmount.setVisible(true);
        	chbRePay.setVisible(true);
            hboxReCheckout.setManaged(true);
            hboxReCheckout.setVisible(true);
            // Re-pay is not ticked yet, so only cash and union modes stay enabled.
            aboutPaymentStatus(isRecheckout,false,false);
            btnPreCheckout.setDisable(true);
            curPaidInfo = null;
            cbUseMember.setDisable(false);
            checkBoxPay.setDisable(false);
        }
        tbOrderedProduct.setSelected(true);
        initProduct();
        
        // Floor and table: floor 2F with table A3 gives 2F_A3, an unknown floor id gives _A3, and
        // floor id 0 shows the table name alone.
        String floorTable ;
        if(currOrderInfoDataList.get(0).getSubbranchFloorId()==0){
            floorTable =currOrderInfoDataList.get(0).getTableName();
        }else {
            SubbranchFloorData data = CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId());
            floorTable = String.format("%s_%s",data==null?"":data.getFloorName(),currOrderInfoDataList.get(0).getTableName());
        }
        // eatIn shows the table, plus the daily serial number unless online method is 1; selfTake
        // shows a fixed label; any other module key leaves the label as it was.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
        	if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod()==1){
        	  labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
        	}else{
        	  labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable,currOrderInfoDataList.get(0).getDailySerialNumber()));
        	}
        	
        }
        else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
        	labelTableName.setText(String.format("%s", "自取"));
        }
        
        
        String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
        // Shows the last seven digits of the id, e.g. 123456789 gives 3456789; the id needs at
        // least seven digits, or substring gets a negative start and throws.
        labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length()-7,idstr.length())));
        labelOrderTime.setText(String.format(fmtOrderTime, BrilezoUtilsDateTime.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        
        // Values stored by preCheckout come back here. A stored discount of 90 on a base of 200
        // gives (100 - 90) * 200 / 100 = 20.00, rounded half up to two places; aboutPrice later
        // recomputes it with the member saving taken off the base.
        if(!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()){
            curDiscount = getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
            discountPrivilege = getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount)
                    .divide(getBigDecimal("100"), 2,BigDecimal.ROUND_HALF_UP);
        }
        // Stored coupon and zeroing amounts are used as they are.
        if(!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()){
            couponPrivilege = getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        }
        if(!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()){
            maLingPrivilege = getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
        }
        
        // Card cash coupons are recounted from the order's couponCardInfo JSON; paper cash coupons
        // added on this screen are not part of this sum.
        cardCouponPrivilege = BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BIG_DECIMAL_ZERO;
      
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(),CouponsData.class);
        
        if( couponsData!=null &&  couponsData.getCouponList()!=null){
          for(BigDecimal coupon : couponsData.getCouponList()){
            cardCouponPrivilege = cardCouponPrivilege.add(coupon);
          }
        }
        
            
            aboutPrice();
            initPayModel();
            
        }
    
    
    
    
    /**
     * Enables pay modes by situation. Re-checkout with re-pay: all enabled. Re-checkout without
     * re-pay: only cash and union. First checkout in hybrid mode: states stay as they are. First
     * checkout otherwise: all enabled. The cells are redrawn afterwards.
     */
    public void aboutPaymentStatus(boolean isRechcekout,boolean isRePay,boolean isHybirdPay){
		for(PayModelData payModelData : payModelDatas){
			
			if(isRechcekout){
                if(isRePay){
                    payModelData.setDisable(false);
                }else {
                    if(payModelData.getPayType().equals("cash") || 
                            payModelData.getPayType().equals("union")){
                        payModelData.setDisable(false);
                    }else
                        payModelData.setDisable(true);
                }
            } 
            else{
                if(isHybirdPay){
                    // hybrid payment leaves the current states unchanged
                }else{
                    payModelData.setDisable(false);
                }

                
            }
		}

        initPayModel();
	}
    @FXML private Label labelRule;

    @FXML private Button buttonMoling;
    /**
     * 整单抹零的金额,不保存，只是丢到小票上面是显示用
     */
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Computed by aboutPrice for eatIn orders and written to the first order as its server amount
     * before any payment is submitted.
     */
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 处理计算价格相关的内容
     */
    private void aboutPrice() {
        // 收集所有订单的商品明细
        ArrayList<OrderDetailData> orderDetailData = new ArrayList<>();
        // Recomputes every amount from the orders' current lines in a fixed order: totals, member
        // discount, whole-order discount, card and coupon rates, service fee, due amount,
        // rounding, coupon overflow, refund and change. Each value feeds the next, so the steps
        // must keep this order.
        for (OrderInfoData od : currOrderInfoDataList) {
            if (od.getOrderDetailDatas() != null) {
                orderDetailData.addAll(od.getOrderDetailDatas());
            }
        }

        // The price rule check runs once per request: the flag is cleared before anything else, so
        // the aboutPrice call made from the warning dialog does not check again.
        if(isRefreshProductPrice){
            isRefreshProductPrice = false;
            // 商品价格是否大于原来价格
            ArrayList<OrderDetailData> needToAlertDetails = CateAppManager.getInstance().getRestaurantWorker().checkProductPrivilege(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableId(), payMember, cbUseMember.isSelected(), true);
            if (needToAlertDetails.size() > 0) {
                //拼接内容
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("以下商品由于价格规则设定后高于商品原价，是否继续修改？");
                for (OrderDetailData orderDetailData2 : needToAlertDetails) {
                    String defaultPrice = orderDetailData2.getDefaultPrice();
                    if (defaultPrice != null && !defaultPrice.isEmpty()) {
                        // defaultPrice is a JSON object; its truePrice and modifiedTruePrice
                        // entries fill each line of the warning text.
                        HashMap<String,String> hashMap = JSON.parseObject(defaultPrice, HashMap.class);
                        if (hashMap != null) {
                            stringBuilder.append(String.format("\n%s，原价：￥%s，价格规则设定后价格：￥%s", orderDetailData2.getProductName(), hashMap.get("truePrice"), hashMap.get("modifiedTruePrice")));
                        }
                    }
                }

                // 显示提示框
                if (BrilezoController.getController(ProductPriceWarnController.class) == null || !BrilezoController.getController(ProductPriceWarnController.class).getBrilezoDialog().isShowing()) {

                    // The warning opens only when none is already showing, so repeated
                    // recalculations do not stack dialogs.
                    CateDialogHelper.getInstance().loadDialogDataUrl(ProductPriceWarnController.PANE_NAME).show();
                    BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnInfo(stringBuilder.toString());
                    BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnCancelListener(new ProductPriceWarnController.ProductPriceWarnCancelListener() {
                        @Override
                        public void onListening(boolean isConfirm) {

                            // 点击了取消修改规格后的商品
                            if (!isConfirm) {

                                // 还原这些商品的价格规则
                                for (OrderDetailData orderDetailData2 : needToAlertDetails) {
                                    // Declining puts these lines back on their original price
                                    // before the totals are recounted.
                                    CateAppManager.getInstance().getRestaurantWorker().restoreNotHasProductPrivilege(orderDetailData2, true);
                                }

                                // 因为会操作数据库，所以放入线程池中去执行
                                BrilezoThreadManager.getInstance().executeCached(() -> {
                                    // 重新统计订单商品的数量与金额
                                    for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                                        // Runs on a pooled thread and writes each order's
                                        // recounted count and amounts to the order table; the
                                        // aboutPrice call after this block does not wait for it.
                                        if (orderInfoData.getOrderDetailDatas().size() > 0) {
                                            orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
                                            orderInfoData.setProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(orderInfoData.getOrderDetailDatas()));
                                            orderInfoData.setProductCouponAmount(OrderInfoData.getAllCouponAmount(orderInfoData.getOrderDetailDatas()));
                                            orderInfoData.setProductDiscountAmount(OrderInfoData.getAllDiscountAmount(orderInfoData.getOrderDetailDatas()));

                                            // 更新对应的orderInfo
                                            db.getOrderInfoTable().update(orderInfoData);
                                        }
                                    }
                                });
                            }

                            // 刷新价格
                            aboutPrice();
                        }
                    });
                }
            }
        }

        // 设置商品列表
        listViewProduct.refresh();
        // 计算总金额与整单折扣基数
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
        }

        // Coupon and discount totals of all merged lines are stored on the first order, so the
        // first order carries the figures for the whole set.
        BigDecimal tempProductCouponAmountForLabel = OrderInfoData.getAllCouponAmount(orderDetailData);
        BigDecimal tempProductDiscountAmountForLabel = OrderInfoData.getAllDiscountAmount(orderDetailData);
        currOrderInfoDataList.get(0).setProductCouponAmount(tempProductCouponAmountForLabel);
        currOrderInfoDataList.get(0).setProductDiscountAmount(tempProductDiscountAmountForLabel);

        // 总金额
        allAmount = OrderInfoData.getAllAmountWithPrivilege(orderDetailData);
        // allAmount was just taken again from the merged lines, replacing the per-order sum from
        // the loop; orderDiscountBaseAmount keeps the loop result.
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));

        // 获取已支付的总金额
        allPayAmount = havePaid;
        // E.g. havePaid 50 with cash 30 and wx 20 entered gives allPayAmount 100.
        for (BigDecimal paidAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(paidAmount);
        }
        // The member discount is worked out fresh on each call and stays zero unless every
        // condition below holds.
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

        // 如果使用会员
        if (payMember != null && cbUseMember.isSelected() && !checkBoxPay.isSelected() && curPayModelData != null && !curPayModelData.getPayType().equals("free")  && (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null))) {

            // 合并子订单为一个大单
            CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
            // Reached only with a found member, member use ticked, hybrid off, a current mode
            // other than free, and either no entries or one entry that belongs to the current
            // mode: {cash: 10} with cash selected qualifies, {cash: 10, wx: 5} does not.
            for(OrderInfoData data : currOrderInfoDataList){
                if(data.getOrderDetailDatas() != null){
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            // 获取会员折扣
            if(curPayModelData != null && (curPayModelData.getPayType().equals("cash") || (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE) || curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("union") || curPayModelData.getPayType().equals("credit"))){
                // A rule is looked up only for cash, wx, member_wallet, union, credit, or alipay
                // when alipay is in use; the discount base, member level, module, pay type and
                // merged lines pick it.
                MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), curPayModelData.getPayType(), orderDeitalList);

                if (marketDiscountData != null) {
                    // The rule's saving passes through bigDecimalFloor_2, and its rate is kept in
                    // curMemberDiscount for the combined discount sent with the checkout.
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
                    curMemberDiscount = marketDiscountData.getDiscount();
                } else {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                }
            }
        }
        // 计算整单打折的金额
        discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // The whole-order discount was just applied to the base less the member saving:
        // curDiscount 90, base 200 and member 20 give (100 - 90) * 180 / 100 = 18.00. Card rates
        // follow, each on what remains.
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        CouponsData curCardCouponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        // 如果选择了会员卡，则改变一下折扣信息
        if (curCardCouponsData != null && curCardCouponsData.getDiscountList() != null) {
            // Each card rate discounts what is left after earlier discounts: base 200, whole-order
            // 18 and member 20 leave 162, and rate 0.9 adds 16.2; a second rate of 0.8 works on
            // 145.8 and adds 29.16.
            for (BigDecimal discount : curCardCouponsData.getDiscountList()) {
                BigDecimal needToDiscount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                cardDiscountPrivilege = cardDiscountPrivilege.add(needToDiscount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));
                // The combined card factor is rounded to two places at each step, e.g. 0.9 then
                // 0.8 gives 0.72.
                curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        }


        // 如果选择了优惠券，则对所有的订单进行折扣
        if (currOrderInfoDataList.get(0).getCouponsData() != null) {
            // Paper discount coupons continue the same chain, starting from whatever the card
            // rates left.
            CouponsData curCouponsData = currOrderInfoDataList.get(0).getCouponsData();
            if (curCouponsData.getDiscountList() != null) {
                for (BigDecimal discount : curCouponsData.getDiscountList()) {
                    BigDecimal needToDiscount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(needToDiscount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));

                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // Folds member, whole-order and card discounts into one figure, e.g. 20 + 18 + 16.2 =
        // 54.2; the due amount below subtracts only this total, so the member saving counts once.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);

        //计算服务费
        serverAmount =  OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        //计算外卖附加费和运费以及餐位费
        if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
            // eatIn shows the service label and adds the computed service fee.
            labelServer.setManaged(true);
            labelServer.setVisible(true);

            labelServer.setManaged(true);
            labelServer.setVisible(true);

            // E.g. all 300, discounts 54.20, coupon 0 plus cash coupons 10, zeroing 0, service 15
            // and no freight, booking or minimum-spend difference gives 300 - 54.20 - 10 + 15 =
            // 250.80; dividing by 1 at scale 2 rounds half up to cents.
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }else if(currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")){
            // selfTake hides the service label and adds the order's stored server amount instead
            // of the computed fee. Any other module key leaves shouldAmount as it was before this
            // call, ahead of rounding.
            labelServer.setManaged(false);
            labelServer.setVisible(false);

            labelServer.setManaged(false);
            labelServer.setVisible(false);

            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getServerAmount()).add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }

        // 按精度类型计算应付金额，返回规则说明
        String realChargeText = calculateShouldAmountByAccuracyType();
        // 应付为负时由卡券优惠抵扣

        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && (shouldAmount.add(cardCouponPrivilege).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1)) {
            // Runs when cash coupons push the due amount below zero but the amount plus all cash
            // coupons is still zero or more: due -4 with 10 in cash coupons leaves 6 counted as
            // coupons and a due of 0.
            if ((cardCouponPrivilege.add(shouldAmount)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // The coupon label shows every saving together: manual coupon, cash coupons, all discounts
        // and zeroing.
        labelCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));
        //当已付金额大于应付金额，则退款
        shouldRefund = shouldAmount.subtract(havePaid);
        // The refund is only ever zero or negative: havePaid 120 with a bill of 100 gives -20,
        // while a bill of 150 gives 0.
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        // Without a refund, change is everything paid minus the bill: bill 80 with cash 100 gives
        // 20. With a refund, it is only this session's entries: havePaid 120, bill 100 and cash 10
        // entered give 10.
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            //计算该找零
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            //计算该找零
            changeAmount = allPayAmount.subtract(havePaid);
        }

        if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        labelRefundAmount.setText(String.format(fmtRefundAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));

        String actualChargeResult = realChargeText;
        // A positive member saving is appended to the rule text shown next to the payable amount.
        String couponText = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";

        // 计算完成应付金额
        labelPayableAmount.setText(String.format(fmtPayableAmount, (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
        labelRule.setText(String.format("%s%s", actualChargeResult, couponText));

        //计算还需支付金额，待收到账
        lbNeedPay.setText(String.format(lbNeedPayText, (shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        lableChange.setText(String.format(lableChangeText, BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)));

        // 自动抹零额
        buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "自动抹零" : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));

        // 其他费用
        labelServer.setText(String.format(fmtServerAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(serverAmount)));

        // 已付金额
        labelPaidAmount.setText(String.format(fmtPaidAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        // 写入客显
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2((shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

        //双屏异显
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        // The dual screen gets every line with a positive count that is not a package component,
        // sorted by the lines' natural order.
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                orderInfoData.getOrderDetailDatas().forEach(new Consumer<OrderDetailData>() {
                    @Override
                    public void accept(OrderDetailData orderDetailData) {
                        if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0) {
                            if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                                orderDetailData.getPropertyText().equals("null");
                            }
                            dualOrderDetailDatas.add(orderDetailData);
                            Collections.sort(dualOrderDetailDatas);
                        }
                    }
                });
            }
        });
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);

        // The payable figure is clamped at zero, matching the label and customer display above.
        BigDecimal payableAmount =  (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));

    }

	/**
	 * Combined scan entry point. With an existing trade, the old trade's lines are checked: alipay
	 * and wx lines count as refundable only off a union POS, wallet and union_online lines always.
	 * The refund confirmation appears only when re-pay is ticked and such a line exists; otherwise
	 * the flow goes straight on.
	 */
	public void wxOrAlipay() {
		boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData= CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()))!=null) {
		    ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().
		    		getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
			// The message starts with the refund notice and gains one formatted part per
			// refundable line, e.g. a wallet line of 30 adds one part showing 30.
			sb.append("系统会自动退款");
		    for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if(data.getPayType().equals("alipay") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("wx") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("member_wallet")){
                	isRefund = true;
                	sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("union_online")){
                	isRefund = true;
                	sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
			}
            sb.append("（订单金额）！！");
		}
		if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextWxOrAlipay();
                    } else {
                        // Cancelling closes the dual screen guide and restores the previous mode.
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        selectOldPayModel();
                    }
                }
            });
        } else {
            nextWxOrAlipay();
        }

	}

	/**
	 * Outside hybrid mode entries are cleared before the totals are refreshed. Hybrid mode asks
	 * for an amount preset to the bill minus allPayAmount, clamped at zero, e.g. 100 due with 70
	 * counted presets 30.00; otherwise shouldAmount minus havePaid is charged.
	 */
	private void nextWxOrAlipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController
                .getController(InputOnlineCheckoutAmountController.class)
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            BrilezoController
                .getController(InputOnlineCheckoutAmountController.class)
                    .setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                        @Override
                        public void onConfirm(BigDecimal amount) {
                            onWxOrAlipayWithAmount(amount, true);
                        }

                        @Override
                        public void onCancel() {
                            selectOldPayModel();
                        }
                    });
        } else {
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
	}

    /**
     * Opens the scan dialog for the given amount and routes the scanned code. A code whose first
     * two characters are 25 to 30 is treated as alipay, 10 to 15 as wx, anything else stays wx;
     * union POS sites pay through KQOnlinePay, others through useWxOrAliPay.
     */
    private void onWxOrAlipayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(2);

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        BrilezoController
                .getController(ScanCodePayController.class)
                .setData(amount, "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController
                .getController(ScanCodePayController.class)
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            String type = "wx";
                            if (code.length() > 2) {
                                // Only codes longer than two characters are classified: a code
                                // starting 28 becomes alipay, one starting 13 stays wx, and one
                                // starting 99 also stays wx.
                                if (code.substring(0, 2).matches("^((25)||(26)||(27)||(28)||(29)||(30))")) {
                                    type = "alipay";
                                    // A non-hybrid alipay scan switches the current mode to the
                                    // alipay model and recalculates, since the member discount
                                    // depends on pay type; the charge becomes the fresh
                                    // shouldAmount minus havePaid rather than the amount the
                                    // dialog opened with.
                                    if (isHybirdPay == false) {
                                        curPayModelData = db.getPayModelTable().findPayModeByPayType(type);
                                        aboutPrice();
                                        if (cateSM.isUnionPos()) {
                                            KQOnlinePay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                        } else {
                                            useWxOrAliPay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                        }
                                        lfPayment.getTextField().setEditable(false);
                                        return;
                                    }
                                } else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {
                                    type = "wx";
                                }
                            }
                            if (cateSM.isUnionPos()) {
                                KQOnlinePay(code, type, isHybirdPay, amount);
                            } else {
                                useWxOrAliPay(code, type, isHybirdPay, amount);
                            }
                            // After a scan is submitted the amount field stays locked until a mode
                            // is picked again.
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                            selectOldPayModel();
                        }
                    }
                });
    }
    
    /**
     * Looks through the running clients of the cate server for one whose staff account is a
     * card-swiping device. The first match is stored through setWPSocketWorker and used; with
     * none, the cashier is told and the previous mode returns.
     */
    public void unionPay() {
    	boolean success = false;
    	for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
    		if (socketWorker.isRunning()) {
    			StaffAccountData data = db.getStaffAccountTable().findDataByAccount(socketWorker.getUniqueKey());
				if (data != null) {
					if (data.getIsSlotCard() == CateTableData.TRUE) {
						cateSM.setWPSocketWorker(socketWorker);
						findedWPDevice(socketWorker);
						success = true;
						break;
					}
				}
			}
		}
		if (!success) {
			CateDialogHelper.getInstance().showToastDialog("找不到银联刷卡机", 2);
			selectOldPayModel();
		}
    }

	/**
	 * Same refund confirmation as the other entry points, then continues to nextUnion with the
	 * device worker that was found.
	 */
	private void findedWPDevice(BrilezoServerWorker socketWorker) {
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (currOrderInfoDataList.get(0).getTradeId() != 0
                && (orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager()
                    .getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextUnion(socketWorker);
                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        selectOldPayModel();
                    }
                }
            });
        } else {
            nextUnion(socketWorker);
        }
	}

	/**
	 * wx-only entry point: the same refund confirmation, then nextWx.
	 */
	public void wx() {
	    boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (currOrderInfoDataList.get(0).getTradeId() != 0
                && (orderTradeData= CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()))!=null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().
            		getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if(data.getPayType().equals("alipay") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("wx") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("member_wallet")){
                	isRefund = true;
                	sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("union_online")){
                	isRefund = true;
                	sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }

        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextWx();
                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        selectOldPayModel();
                    }
                }
            });
        } else {
            nextWx();
        }
	}
	
	/**
	 * Amount step for card payment, with the same hybrid preset rule as nextWxOrAlipay.
	 */
	private void nextUnion(BrilezoServerWorker socketWorker) {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                        @Override
                        public void onConfirm(BigDecimal amount) {
                            onUnionPayWithAmount(socketWorker, amount, true);
                        }

                        @Override
                        public void onCancel() {
                            selectOldPayModel();
                        }
                    });
        } else {
            onUnionPayWithAmount(socketWorker, shouldAmount.subtract(havePaid), false);
        }
    }
	
	/**
	 * Amount step for wx scan payment, with the same rules as nextWxOrAlipay.
	 */
	private void nextWx() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                        @Override
                        public void onConfirm(BigDecimal amount) {
                            onWxPayWithAmount(amount, true);
                        }

                        @Override
                        public void onCancel() {
                            selectOldPayModel();
                        }
                    });
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }
	
	/**
	 * Shows the card device dialog for the amount. Starting the read submits the payment and locks
	 * the amount field; a result query looks up union records for the order and restores the
	 * previous mode; cancel restores it too.
	 */
	protected void onUnionPayWithAmount(BrilezoServerWorker socketWorker, BigDecimal amount, boolean isHybirdPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(FindedWPDeviceController.PANE_NAME).show();
        BrilezoController
                .getController(FindedWPDeviceController.class)
                .setData(amount, "银联刷卡支付", "union", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController
                .getController(FindedWPDeviceController.class)
                .setWPListener(new FindedWPDeviceController.WPListener() {
                    @Override
                    public void onStartReadCard() {
                        useUnionPay(socketWorker, "union", isHybirdPay, amount);
                        lfPayment.getTextField().setEditable(false);
                    }

                    @Override
                    public void onQueryResult() {
                        CateAppManager.getInstance().getRestaurantWorker().queryUnionPayRecordByOrderId(currOrderInfoDataList.get(0).getId());
                        selectOldPayModel();
                    }
                    
                    @Override
                    public void onCancel() {
                    	selectOldPayModel();
                    }
                });
    }
	
	/**
	 * Opens the scan dialog labelled for wx and sends every successful scan as a wx payment; union
	 * POS sites go through KQOnlinePay instead.
	 */
	protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        BrilezoController
                .getController(ScanCodePayController.class)
                .setData(amount, "微信扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController
                .getController(ScanCodePayController.class)
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            if (cateSM.isUnionPos()) {
                                KQOnlinePay(code, "wx", isHybirdPay, amount);
                            } else {
                                useWxOrAliPay(code, "wx", isHybirdPay, amount);
                            }
                            
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                            selectOldPayModel();
                        }
                    }
               });
	}
	
	
	/**
	 * alipay-only entry point with the shared refund confirmation.
	 */
	public void alipay() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();

		OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId()))
						!= null) {

			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());


			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx")
						&& !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				} else if(data.getPayType().equals("union_online")) {
					isRefund = true;
					sb.append(String.format("银联在线支付%s元", data.getAmount()));
				}
			}
			sb.append("（订单金额）！！");
		}

		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						nextAlipay();
					} else {
						CateAppManager.getInstance().getRestaurantWorker()
								.dualPanelCheckoutCloseGuide();
						selectOldPayModel();
					}
				}
			});
		} else {
			nextAlipay();
		}
	}

	/**
	 * Amount step for alipay, with the same rules as nextWxOrAlipay.
	 */
	private void nextAlipay() {

		isHybridPay(checkBoxPay.isSelected());

		aboutPrice();

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
				.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
				.show();
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
			.setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, RoundingMode.HALF_UP));
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
	        	.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
		
					@Override
					public void onConfirm(BigDecimal amount) {
						 onAliPayWithAmount(amount, true);
					}
					
					@Override
					public void onCancel() {
						 selectOldPayModel();
				}
			});
		} else {
			onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
		} 
	}
	
	/**
	 * Sends a successful scan as an alipay payment; a failed scan closes the guide and restores
	 * the previous mode.
	 */
	protected void onAliPayWithAmount(BigDecimal amount, boolean isHybridPay) {
		CateAppManager.getInstance().getRestaurantWorker()
		.dualPanelCheckoutPayGuide(1);

CateDialogHelper.getInstance()
		.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
for (OrderInfoData data : currOrderInfoDataList) {
	if (data.getOrderDetailDatas() != null) {
		orderDeitalList.addAll(data.getOrderDetailDatas());
	}
}

// 设置收款信息
BrilezoController.getController(ScanCodePayController.class).setData(
		amount, "支付宝扫码支付", "alipay",
		currOrderInfoDataList.get(0).getId(), "eatIn");

// 扫码结果监听
BrilezoController.getController(ScanCodePayController.class)
		.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					
					// 是否开启银联pos
					if(cateSM.isUnionPos()) {
						KQOnlinePay(code, "alipay", isHybridPay, amount);
					} else {
						useWxOrAliPay(code, "alipay", isHybridPay, amount);
					}
					
					// 支付之后不可编辑
					lfPayment.getTextField().setEditable(false);
					
				} else {
					// 支付失败，重新唤醒选择键盘
					CateAppManager.getInstance()
							.getRestaurantWorker()
							.dualPanelCheckoutCloseGuide();
					selectOldPayModel();
				}
			}
		});
	}
	
	/**
	 * 快钱支付
	 * @param code 扫码得到的付款码
	 * @param payType 支付类型，支付宝，微信支付或者银联在线支付
	 * @param isHybridPay 是否为混合付款
	 * @param payAmount 支付金额
	 */
	private void KQOnlinePay(String code,String payType, boolean isHybridPay, BigDecimal payAmount) {
		// Shows the POS online pay dialog and starts payment at once; the listener handles only
		// the success callback, and an empty result is treated as no payment.
		CateDialogHelper.getInstance()
		.loadDialogDataUrl(PosOnlinePayController.PANE_NAME).show();
		BrilezoController.getController(PosOnlinePayController.class)
			.pay(payAmount, payType, code);
		BrilezoController.getController(PosOnlinePayController.class)
			.setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
			
			@Override
			public void onSucceed(String result, RespInfoData respInfoData) {
				if(result.isEmpty()) {
					selectOldPayModel();
				} else {
					// The union record map is cleared first, so afterwards it holds only the
					// record of this payment.
					cateSM.getUnionRecordHashMap().clear();
					
					// Each successful payment here gets its own union record with pay type, order
					// id, amount and result, saved to the union record table.
					UnionRecordData unionRecordData = new UnionRecordData();
					unionRecordData.setPayType(payType);
					unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
					unionRecordData.setAmount(payAmount);
					unionRecordData.setResult(result);
					unionRecordData.setIsPay(CateTableData.TRUE);
					unionRecordData.setPhoneType("kuaiqian");
					unionRecordData.setFromType("pc_server");
					// respInfoData supplies the trace stored as the record's voucher.
					unionRecordData.setVoucher(respInfoData.getTrace());
					
					CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
					cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
					
					// 进入校验，判断是重新选择支付方式，还是重新打开混合支付键盘
					
					curPayModelData.setPayAmount(payAmount);
					// The amount is stored on whatever mode is current; a positive amount enters
					// the payment map under payType, zero removes the entry.
					if (curPayModelData.getPayAmount().compareTo(
					        BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							
					    paidDataMap.put(payType, curPayModelData.getPayAmount());
					} else {
						paidDataMap.remove(payType);
					}
					
					aboutPrice();
					
					initPayModel();
					// Hybrid payments are recorded in the paid info and the screen waits for more;
					// a single payment goes straight on to the checkout confirmation.
					if (isHybridPay) {
						addPayType(payType, payAmount, payMember, 0, unionRecordData.getId());
					} else {
						goCheckout();
					}
				}
				
			}
		});
	}
	
	//银联在线支付
	public void unionOnline() {
		// union_online entry point with the shared refund confirmation.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();

		OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager()
						.getOrderTradeTable()
						.findDataById(
								currOrderInfoDataList.get(0).getTradeId())) != null) {

			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager()
					.getOrderTradeDetailTable()
					.findDataByTradeId(orderTradeData.getId());

			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				} else if(data.getPayType().equals("union_online")) {
					isRefund = true;
					sb.append(String.format("银联在线支付%s元", data.getAmount()));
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
								nextUnionOnline();
							} else {
								CateAppManager
										.getInstance()
										.getRestaurantWorker()
										.dualPanelCheckoutCloseGuide();
								selectOldPayModel();
							}
						}
					});
		} else {
			nextUnionOnline();
		}
	}
	
	/**
	 * Amount step for union_online, with the same rules as nextWxOrAlipay.
	 */
	private void nextUnionOnline() {

		isHybridPay(checkBoxPay.isSelected());

		aboutPrice();

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
				.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
				.show();
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
			.setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, RoundingMode.HALF_UP));
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
	        	.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
		
					@Override
					public void onConfirm(BigDecimal amount) {
						 onUnionOnlineWithAmount(amount, true);
					}
					
					@Override
					public void onCancel() {
						 selectOldPayModel();
				}
			});
		} else {
			onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
		} 
	}
	
	/**
	 * union_online scans always go through useWxOrAliPay, with no union POS branch.
	 */
	protected void onUnionOnlineWithAmount(BigDecimal amount, boolean isHybridPay) {
		CateAppManager.getInstance().getRestaurantWorker()
		.dualPanelCheckoutPayGuide(3);

CateDialogHelper.getInstance()
		.loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

// 设置收款信息
BrilezoController.getController(ScanCodePayController.class).setData(
		amount, "银联在线扫码支付", "union_online",
		currOrderInfoDataList.get(0).getId(), "eatIn");

// 扫码结果监听
BrilezoController.getController(ScanCodePayController.class)
		.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					useWxOrAliPay(code, "union_online", isHybridPay, amount);
					// 支付之后不可编辑
					lfPayment.getTextField().setEditable(false);
				} else {
					// 支付失败，重新唤醒选择键盘
					CateAppManager.getInstance()
							.getRestaurantWorker()
							.dualPanelCheckoutCloseGuide();
					selectOldPayModel();
				}
			}
		});
	}

	/**
	 * Wallet entry point. Same refund check, but cancelling only restores the previous mode, as no
	 * dual screen guide has been opened yet.
	 */
	private void member() {
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();

		OrderTradeData orderTradeData;
		if (currOrderInfoDataList.get(0).getTradeId() != 0
				&& (orderTradeData = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeTable()
						.findDataById(currOrderInfoDataList.get(0).getTradeId()))
						!= null) {

			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager
					.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());


			sb.append("系统会自动退款");
			for (OrderTradeDetailData data : orderTradeDetailDatas) {
				if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("支付宝支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
					isRefund = true;
					sb.append(String.format("微信支付%s元", data.getAmount()));
				} else if (data.getPayType().equals("member_wallet")) {
					isRefund = true;
					sb.append(String.format("会员钱包支付%s元", data.getAmount()));
				} else if(data.getPayType().equals("union_online")) {
					isRefund = true;
					sb.append(String.format("银联在线支付%s元", data.getAmount()));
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
								nextMember();
							} else {
								selectOldPayModel();
							}
						}
					});
		} else {
			nextMember();
		}
	}

	/**
	 * Amount step for the wallet, with the same rules as nextWxOrAlipay.
	 */
	private void nextMember() {
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null) {
				orderDeitalList.addAll(data.getOrderDetailDatas());
			}
		}

		isHybridPay(checkBoxPay.isSelected());

		aboutPrice();

		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance()
				.loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME)
				.show();
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
			.setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, RoundingMode.HALF_UP));
			
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
	        	.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
		
					@Override
					public void onConfirm(BigDecimal amount) {
						 onWalletPayWithAmount(amount, true);
					}
					
					@Override
					public void onCancel() {
						 selectOldPayModel();
				}
			});
		} else {
			onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
		} 
	}

	/**
	 * Without a member the scan-member-pay dialog finds one and pays in one step. With a member,
	 * member use must be ticked and the balance must cover the amount before the member pay dialog
	 * opens.
	 */
	protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {

		if (payMember == null) {// 如果支付的时候会员为空 则先扫码刷卡
			ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
			for (OrderInfoData data : currOrderInfoDataList) {
				if (data.getOrderDetailDatas() != null) {
					orderDeitalList.addAll(data.getOrderDetailDatas());
				}
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeMemberPayController.PANE_NAME).show();;
			// The dialog gets the combined discount as a whole percent: 90 times 0.95 times 1 is
			// 85.5, rounded half up to 86.
			getController(ScanCodeMemberPayController.class).initMemberInfoData(amount, isHybridPay,
					currOrderInfoDataList.get(0).getModuleKey(), currOrderInfoDataList,
					couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege),
					curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
			getController(ScanCodeMemberPayController.class)
					.setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {

						@Override
						public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount,
								BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {

							// Closing with success adopts the member rate the dialog found before
							// the payment is submitted.
							if (isClose) {
								curMemberDiscount = memberDiscount;
								useWalletPay(member, payAmount, isHybridPay, memberDiscountAmount);
								lfPayment.getTextField().setEditable(false);
							} else {
								selectOldPayModel();
							}
						}
					});
			return;
		}
		if (!cbUseMember.isSelected()) {// 勾选使用会员结账后才能使用钱包支付
			CateDialogHelper.getInstance().showToastDialog("请先勾选【此使用会员结账】", 1);
			selectOldPayModel();
			return;
		}
		// A balance below the amount is refused, e.g. a balance of 50 against 80.
		if (payMember.getRemainAmount().compareTo(amount) == -1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"),
					1);
			selectOldPayModel();
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayController.PANE_NAME).show();

		getController(MemberPayController.class).initMemberInfoData(payMember, amount);
		getController(MemberPayController.class).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {

			@Override
			public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {

				if (isClose) {
					useWalletPay(member, payAmount, isHybridPay, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
					lfPayment.getTextField().setEditable(false);
				} else {
					selectOldPayModel();
				}
			}
		});
	}

	/**
	 * Submits a wallet payment: it stores a VoidCheckoutData snapshot under the trade id and sends
	 * the member pay request. It does not call goCheckout itself.
	 */
	private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
		// A disconnected server ends the attempt here, with no message from this method.
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		// If the order has been checked out elsewhere, the toast is posted to the FX thread and
		// the pane leaves.
		if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
				}
			});

			CateAppManager.getInstance().go2MainPane();
			return;
		}

		aboutPrice();
		OrderTradeData orderTradeData = null;
		// An earlier paid trade, deleted ones included, is reused so every part of a hybrid
		// payment carries the same trade id; otherwise a new trade starts marked deleted.
		if (curPaidInfo != null) {
			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
		}
		if (orderTradeData == null) {
			orderTradeData = new OrderTradeData();
			orderTradeData.setIsDelete(CateTableData.TRUE);
		}

		orderTradeData.setMemberId(member.getId());
		// The trade is saved before its id is used as the map key and in the request.
		CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.addOrUpdateIncludeDelete(orderTradeData);

		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("member_wallet");
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailData.setMemberId(member.getId());
		orderTradeDetailDatas.add(orderTradeDetailData);

		VoidCheckoutData checkoutData = new VoidCheckoutData();// 结账数据
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<OrderInfoData>();// 订单数据
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		// The computed service fee is written to the first order before the snapshot takes the
		// order list.
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);
		tempOrderInfoDatas.addAll(currOrderInfoDataList);

		checkoutData.setPayMember(payMember);
		checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
		checkoutData.setHybridPay(isHybridPay);// 是否是 混合支付
		checkoutData.setPayType("member_wallet");// 钱包支付
		checkoutData.setMemberId(member.getId());
		checkoutData.setOrderTradeData(orderTradeData);
		checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutData.setCouponType(1);
		// Combined discount: curDiscount times the member and card factors, rounded to a whole
		// number, e.g. 100 times 0.9 times 1 gives 90.
		checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));// 折扣
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount(allAmount);
		checkoutData.setDiscountPrivilege(discountPrivilege);// 当前折扣优惠  单位：￥
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));// 优惠券优惠

		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));// 抹零优惠 + 四舍五入金额
		// shouldAmount on this snapshot is this payment's amount, not the whole bill.
		checkoutData.setShouldAmount(payAmount);// 应付金额（减去 订单优惠项及折扣） 单位：￥
		checkoutData.setAllPayAmount(allPayAmount); //总付金额
		checkoutData.setChangeAmount(changeAmount);// 找零 单位：￥
		checkoutData.setReceipt(checkboxInvoice.isSelected());// 是否打印发票
		checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());// 当前员工
		checkoutData.setPaidAmount(havePaid);

		// The old trade id is sent only for a re-pay, so a first checkout never sends one.
		if(chbRePay.isSelected()){
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

		// The request carries member, amount as a two-place string, cashier name and trade id, and
		// is written through the client worker.
		ActionMemberPay actionMemberPay = new ActionMemberPay();
		actionMemberPay.setMemberId(member.getId());
		actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
		actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
		actionMemberPay.setTradeId(orderTradeData.getId());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6006).setData(actionMemberPay));
		// The pane returns to the previous mode right after sending.
		selectOldPayModel();
	}

	/**
	 * Card payment needs a positive bill; when switch_choose_printer is on, the printer dialog
	 * supplies the IP, otherwise main_printer_device_ip is used.
	 */
	protected void useUnionPay(BrilezoServerWorker socketWorker, String payType, boolean isHybridPay, BigDecimal payAmount) {

		if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
			CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
			selectOldPayModel();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}
		if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {

			CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();

			BrilezoController.getController(ChoosePrinterDeviceController.class)
					.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {

						@Override
						public void onListening(PrinterDeviceData data) {
							unionPayWithIp(socketWorker, payType, data.getIp(), isHybridPay, payAmount);
						}
					});
		} else {
			unionPayWithIp(socketWorker, payType,
					CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""),
					isHybridPay, payAmount);
		}
	}

	/**
	 * Online scan payment needs a live client connection, with the toast naming the pay type, and
	 * a positive bill; the printer IP is then chosen as in useUnionPay.
	 */
	protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
		if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
			String message = "";
			if (payType.equals("wx")) {
				message = "微信";
			} else if (payType.equals("alipay")) {
				message = "支付宝";
			} else if (payType.equals("union_online")) {
				message = "银联在线";
			}
			CateDialogHelper.getInstance().showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", message),
					1);
			selectOldPayModel();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}
		if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
			CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
			selectOldPayModel();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}

		if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {

			CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();

			BrilezoController.getController(ChoosePrinterDeviceController.class)
					.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {

						@Override
						public void onListening(PrinterDeviceData data) {

							onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
						}
					});
		} else {

			onlinePayWithIp(code, payType,
					CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""),
					isHybridPay, payAmount);
		}
	}

	/**
	 * Builds and submits an online payment: a reused or new deleted trade, one detail line for pay
	 * type and amount, a VoidCheckoutData snapshot stored under the trade id and saved to the
	 * checkout table, then onlinePaySubmit with the scanned code.
	 */
	protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
				}
			});

			CateAppManager.getInstance().go2MainPane();
			CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
			return;
		}
		OrderTradeData orderTradeData = null;
		if (curPaidInfo != null) {
			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
		}
		// A new trade is added at once so it has an id before it keys the snapshot.
		if (orderTradeData == null) {
			orderTradeData = new OrderTradeData();
			orderTradeData.setIsDelete(CateTableData.TRUE);
			CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
		}

		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		// A single detail line describes just this payment, not the other entries in paidDataMap.
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType(payType);
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailDatas.add(orderTradeDetailData);

		VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();// 结账数据
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<OrderInfoData>();// 订单数据
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);// 服务费
		tempOrderInfoDatas.addAll(currOrderInfoDataList);

		checkoutDataTemp.setPayMember(payMember);
		// A known member is put on both the trade and the snapshot.
		if (payMember != null) {
			orderTradeData.setMemberId(payMember.getId());
			checkoutDataTemp.setMemberId(payMember.getId());
		}
		checkoutDataTemp.setPayType(payType);
		checkoutDataTemp.setIp(ip);
		checkoutDataTemp.setHybridPay(isHybridPay);
		checkoutDataTemp.setOrderTradeData(orderTradeData);
		checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutDataTemp.setCouponType(1);
		checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));// 折扣
		checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutDataTemp.setAllAmount(allAmount);
		checkoutDataTemp.setDiscountPrivilege(discountPrivilege);// 当前折扣优惠  单位：￥
		// 优惠券优惠
		checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));

		checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount)); // 抹零优惠 + 四舍五入金额
		checkoutDataTemp.setShouldAmount(payAmount);// 应付金额（减去 订单优惠项及折扣） 单位：￥
		checkoutDataTemp.setAllPayAmount(allPayAmount); //总付金额
		checkoutDataTemp.setChangeAmount(changeAmount);// 找零 单位：￥
		checkoutDataTemp.setReceipt(checkboxInvoice.isSelected());// 是否打印发票
		checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());// 当前员工
		checkoutDataTemp.setPaidAmount(havePaid);//已付金额

		if(chbRePay.isSelected()){//补结 传 订单id
			checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

		CheckoutData checkoutData = new CheckoutData();
		// The checkout row wraps the same snapshot through setItSelf.
		checkoutData.setItSelf(checkoutDataTemp);
		CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);// 将结账数据保存

		// The module key sent is always eatIn, whatever the order's module.
		CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code,
				cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(),
				currOrderInfoDataList.get(0).getId(), payType, "eatIn");
	}
    /**
     * Values returned by getProductType for the two product tabs.
     */
    public static int PRODUCT_TYPE_ORDERED = 0;// 已点商品
    public static int PRODUCT_TYPE_CANCELED = 1;// 退菜商品
    @FXML
    private ImageView imageNotData;// 无数据
    @FXML
    private Button btnClearPayModel;

    /**
     * Same snapshot and trade handling as onlinePayWithIp, followed by a union record, a status
     * dialog, and finally the pay request written to the device worker.
     */
    protected void unionPayWithIp(BrilezoServerWorker socketWorker,String payType,String ip, boolean isHybridPay, BigDecimal payAmount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("\u5f53\u524d\u8ba2\u5355\u5df2\u7ecf\u7ed3\u8fc7\u5e10\u4e86", 3);
                }
            });
            CateAppManager.getInstance().go2MainPane();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
            return;
        }

        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            // 获取支付的trade
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            // 保存流水记录（无)
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(CateTableData.TRUE);
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
        }

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
        // 流水详情（支付方式和金额）

        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        // The snapshot fields match onlinePayWithIp, so the later checkout sees the same shape
        // whichever device took the payment.
        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
        // 订单信息列表
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<OrderInfoData>();

        // 赋值备注
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
        // 设置支付时的会员
        checkoutDataTemp.setPayMember(payMember);
        if (payMember != null) {
            // 将支付会员id赋值给订单流水
            orderTradeData.setMemberId(payMember.getId());
            checkoutDataTemp.setMemberId(payMember.getId());
        }
        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setIp(ip);
        checkoutDataTemp.setHybridPay(isHybridPay);
        checkoutDataTemp.setOrderTradeData(orderTradeData);
        checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
        // 优惠方式
        checkoutDataTemp.setCouponType(1);
        // 折扣
        checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP));
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutDataTemp.setAllAmount(allAmount);
        // 折扣优惠
        checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
        // 优惠券+卡券优惠
        checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // 抹零
        checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // 优惠后金额
        checkoutDataTemp.setShouldAmount(payAmount);
        // 实付
        checkoutDataTemp.setAllPayAmount(allPayAmount);
        // 找零
        checkoutDataTemp.setChangeAmount(changeAmount);
        // 发票
        checkoutDataTemp.setReceipt(this.checkboxInvoice.isSelected());
        checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutDataTemp.setPaidAmount(havePaid);
        if (this.chbRePay.isSelected()) {
            checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);
        // The union record ties this payment to the order, trade and module and is saved before
        // the request is sent.
        UnionRecordData unionRecordData = new UnionRecordData();
        // The voucher is the current milliseconds followed by the order id, e.g. 1000 and 42 give
        // 100042.
        unionRecordData.setVoucher(String.format("%s%s", System.currentTimeMillis(), currOrderInfoDataList.get(0).getId()));
        unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
        unionRecordData.setFromType("android_sm_phone");
        unionRecordData.setPhoneType("WangPos");
        unionRecordData.setPayType("union");
        unionRecordData.setAmount(payAmount);
        // The trade id is stored as the record's trade number, the same id that keys the snapshot.
        unionRecordData.setTradeNumber(String.valueOf(orderTradeData.getId()));
        unionRecordData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());

        db.getUnionRecordTable().addData(unionRecordData);
        // The status dialog shows trade, cashier, pay type, order, module and the amount as a
        // two-place string.
        OnlinePayData payData = new OnlinePayData();
        payData.setTradeId(orderTradeData.getId());
        payData.setUsername(cateSM.getCurStaffAccountData().getRealName());
        payData.setPayType(payType);
        payData.setOrderId(currOrderInfoDataList.get(0).getId());
        payData.setWxPayTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        payData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
        BrilezoController.getController(OnlinePayStatusController.class).showPayInfo(payData);
        // The status dialog is started with 2 * 60, i.e. 120.
        BrilezoController.getController(OnlinePayStatusController.class).initPaying(2 * 60);
        socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_UNION_PAY).setData(unionRecordData));

    }

    /**
     * Rounds shouldAmount by the subbranch accuracy code: 00 none; 01, 02 and 03 to one decimal
     * half up, up or down; 04, 05 and 06 to whole units the same three ways; other codes change
     * nothing. roundAmount keeps old minus new, and the return is the rule text with the signed
     * change, or empty.
     */
    public String calculateShouldAmountByAccuracyType() {
        BigDecimal oldShouldAmount = shouldAmount;

        String rule = "";
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "00":
                rule = "";
                break;
            // 四舍五入到角
            case "01":
                // E.g. 12.34 becomes 12.3.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(\u56db\u820d\u4e94\u5165 %s\u5143)";
                break;
            // 进位
            case "02":
                // ROUND_UP moves away from zero, e.g. 12.34 becomes 12.4.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(\u8fd1\u4f4d\u53d6\u6574 %s\u5143)";
                break;
            case "03":
                // E.g. 12.39 becomes 12.3.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(\u820d\u5c3e\u53d6\u6574 %s\u5143)";
                break;
            case "04":
                // E.g. 12.50 becomes 13.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(\u56db\u820d\u4e94\u5165 %s\u5143)";
                break;
            case "05":
                // E.g. 12.01 becomes 13.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(\u8fd1\u4f4d\u53d6\u6574 %s\u5143)";
                break;
            case "06":
                // E.g. 12.99 becomes 12.
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(\u820d\u5c3e\u53d6\u6574 %s\u5143)";
                break;
        }

        // Positive when rounding lowered the bill, e.g. 12.34 to 12.3 gives 0.04; the checkout
        // data adds it to the zeroing amount.
        roundAmount = oldShouldAmount.subtract(shouldAmount);

        if (rule.isEmpty()) {
            return rule;
        }

        // The sign is flipped for display: a rise of 0.06 shows as +0.06 and a drop of 0.04 as
        // -0.04; no change gets no plus sign.
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        } else {
            return String.format(rule, amount);
        }
    }

    /** 初始化商品信息 */
    private void initProduct() {
        // Rebuilds the product list for the selected tab. Ordered shows lines with a positive
        // count, each followed by its package components tagged with the first character of the
        // package name; Cancelled shows lines with any applied or completed cancellation. The
        // result is sorted, and an empty cancelled list shows the no-data image.
        orderDetailDatas.clear();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData != null) {
                        if (tbOrderedProduct.isSelected()) {
                            if (orderDetailData.getCount() > 0) {
                                orderDetailDatas.add(orderDetailData);

                                if (orderDetailData.getOrderDetailDatas().size() > 0) {
                                    for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                                        // substring(0, 1) needs a non-empty product name on any
                                        // line that has components.
                                        detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                                    }
                                    orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                                }
                            }
                        } else if (tbCanceledProduct.isSelected()) {
                            if (orderDetailData.getApplyCancelCount() + orderDetailData.getCancelCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        }
                    }
                }
            }
        });
        Collections.sort(orderDetailDatas);
        listViewProduct.setItems(orderDetailDatas);
        if (tbCanceledProduct.isSelected() && orderDetailDatas.size() == 0) {
            imageNotData.setManaged(true);
            imageNotData.setVisible(true);
        } else {
            imageNotData.setManaged(false);
            imageNotData.setVisible(false);
        }
    }

    /**
     * Falls back to ordered when neither tab is selected.
     */
    public int getProductType() {
        if (tbOrderedProduct.isSelected()) {
            return PRODUCT_TYPE_ORDERED;
        } else if (tbCanceledProduct.isSelected()) {
            return PRODUCT_TYPE_CANCELED;
        }
        return PRODUCT_TYPE_ORDERED;
    }

    @Override
    protected void onStart() {
        // Default selections on start: phone lookup and the ordered tab.
        tbMemberPhone.setSelected(true);
        tbOrderedProduct.setSelected(true);

    }

    /**
     * Builds the list shown in the payment panel. Each mode takes its amount from paidDataMap,
     * cash moves to the front, and with switch_wx_alia_combine on, wx and alipay (when alipay is
     * in use) merge into one combined cell. The first display also selects a default mode.
     */
    private void initPayModel() {
        ArrayList<PayModelData> modelDatas = new ArrayList<PayModelData>();
        for (PayModelData data : payModelDatas) {
            // 已付款项
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                // A mode with no entry keeps whatever amount it already held.
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }
            data.setCombine(false);
            if (data.getPayType().equals("cash")) {
                // Cash is put at index 0 of the display list, whatever its table position.
                modelDatas.add(0, data);
            } else {
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (data.getPayType().equals("alipay")) {
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.FALSE) {
                            modelDatas.add(data);
                        } else {
                            // alipay merges into an earlier wx cell: if alipay has an amount and
                            // wx none, wx takes it, e.g. alipay 30 and wx 0 give one combined cell
                            // showing 30. A wx appearing later merges into the alipay cell the
                            // same way.
                            boolean needAdd = true;
                            for (PayModelData payModelData : modelDatas) {
                                if (payModelData.getPayType().equals("wx")) {
                                    if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                                            && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                        payModelData.setPayAmount(data.getPayAmount());
                                    }
                                    payModelData.setCombine(true);
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd) {
                                modelDatas.add(data);
                            }
                        }
                    } else if (data.getPayType().equals("wx")) {
                        boolean needAdd = true;
                        for (PayModelData payModelData : modelDatas) {
                            if (payModelData.getPayType().equals("alipay")) {
                                if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                                        && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    payModelData.setPayAmount(data.getPayAmount());
                                }
                                payModelData.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            modelDatas.add(data);
                        }
                    } else {
                        modelDatas.add(data);
                    }
                } else {
                    modelDatas.add(data);
                }
            }
        }
        if (modelDatas.size() > 0) {
            // With no current mode, the first displayed cell is selected and also becomes the
            // fallback.
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                curPayModelData = modelDatas.get(0);
                curPayModelData.setSelected(true);
                curPayModelDataTemp = curPayModelData;
            }
            if (curPayModelData != null) {
                lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
            }
        }
        lfPayment.getTextField().selectEnd();
        flowCellManager.setDatas(modelDatas);
        // The clear-payments button shows only in hybrid mode with at least one entry.
        btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size() != 0);
        btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size() != 0);
    }

    /**
     * True for modes that cannot be a fallback because they start a flow: wx, free, member_wallet,
     * credit, union_online, and alipay when alipay is in use.
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        if (payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free") || payModelData.getPayType().equals("member_wallet")
                || payModelData.getPayType().equals("credit")
                || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE && payModelData.getPayType().equals("alipay"))
                || payModelData.getPayType().equals("union_online")) {
            return true;
        }
        return false;
    }

    /**
     * Reselects the earlier mode, or the first of payModelDatas if that one starts a flow,
     * restores its amount and recalculates. payModelDatas keeps table order, so the fallback is
     * the first mode the table lists, not the cash cell shown first. curPayModelData or
     * curPayModelDataTemp must be set when this runs.
     */
    public void selectOldPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }

            if (isOldPayModel(curPayModelDataTemp)) {
                curPayModelDataTemp = payModelDatas.get(0);
            }

            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            initPayModel();
        }
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {

            lfPayment.getTextField()
                    .setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
                            : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }

        aboutPrice();
    }

    /**
     * Merges pay model table changes into payModelDatas. Existing modes keep their order in the
     * LinkedHashMap, new non-deleted ones go to the end, deleted ones are removed, and changed
     * ones are replaced by the new object carrying the old amount, selection and disabled state.
     */
    private void setPayment() {
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        for (PayModelData data : db.getPayModelTable().getAllDataList()) {
            // The union mode stays out while the union display switch is off.
            if (!cateSM.getUnionShow() && data.getPayType().equals("union")) {
                // 不开启银联时，无需添加
                continue;
            }
            if (payMedelHashmap.get(data.getPayType()) == null) {
                if (data.getIsDelete() == CateTableData.FALSE) {
                    payMedelHashmap.put(data.getPayType(), data);
                }
            } else {
                // 删除则移除，修改则以新数据替换并保留原状态
                if (data.getIsDelete() == CateTableData.TRUE) {
                    payMedelHashmap.remove(data.getPayType());
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        // Clearing the current mode lets initPayModel pick the first displayed
                        // one.
                        curPayModelData = null;
                    }
                } else {
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = data;
                    }
                }
            }
        }
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            payModelDatas.add(data);
        }
        initPayModel();

    }

	@FXML
	private GridPane gridPaneOrderInfo;			//订单数据
	@FXML
	private Label lbSwipingCardText;
	//变量
	private boolean isMemberFocus = false; 		//会员输入框是否是焦点
	/**
	 * Only one of the two focus flags is true after a field gains focus; setKeyboardClick writes
	 * to the field whose flag is set, and with neither set the keypad only updates keyboardValue.
	 */
	private boolean isPayMemtFocus = false; 		//支付金额输入框是否是焦点
	
	/**
	 * Wires the pane's listeners and table observers; both toggle groups reject deselection by
	 * reselecting the old toggle.
	 */
	@Override
	protected void onControl() {
		//商品数据选择事件
		productGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A click on the selected tab deselects it; reselecting the old value keeps one
				// tab on.
				if(newValue != null){
					initProduct();
				}else{
					oldValue.setSelected(true);
				}
			}
		});
		//会员入口选择数据事件
		memberGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Any new lookup mode empties and focuses the member field. Swipe and scan modes
				// ask before dropping a member already found, and cancelling puts the old mode
				// back.
				if(newValue != null){
					lfMemberNum.setText("");
					lfMemberNum.requestFocus();
					lfMemberNum.setPromptText("");
					if(newValue == tbMemberSwipingCard){	//刷卡入口:已有会员时确认后清除,并显示刷卡提示
						if(payMember != null){
							CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
								@Override
								public void accept(ButtonType t) {
									if(t == ButtonType.OK){
										payMember = null;
										cbUseMember.setSelected(false);
										lbSwipingCardText.setVisible(true);
										lbSwipingCardText.setManaged(true);
										lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
										lbSwipingCardText.setText("点击这里刷会员卡");
										showData();
									}else{
										if(oldValue != null)
										oldValue.setSelected(true);
									}
								}
							});
						}else{
							lbSwipingCardText.setVisible(true);
							lbSwipingCardText.setManaged(true);
							lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
							lbSwipingCardText.setText("点击这里刷会员卡");
						}
					}else{
						lbSwipingCardText.setVisible(false);
						lbSwipingCardText.setManaged(false);
						if(newValue == tbMemberCard){
							lfMemberNum.setPromptText("请输入实体卡号");
						}else if(newValue == tbMemberPhone){
							lfMemberNum.setPromptText("请输入手机号码");
						}else if(newValue == tbMemberWxScan){
							if(payMember != null){
								CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
									@Override
									public void accept(ButtonType t) {
										if(t == ButtonType.OK){
											payMember = null;
											showData();
											// After confirming, the scan dialog opens at once.
											scanFindMember();
										}else{
											if(oldValue != null)
											oldValue.setSelected(true);
										}
									}
								});
							}else{
								scanFindMember();		//如果是选择微信扫码入口,需弹出查找会员框
							}
						}
					}
				}else{
					if(oldValue != null)
						oldValue.setSelected(true);
				}
			}
		});
		//会员号文本框修改事件
		lfMemberNum.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Phone numbers are capped at 11 characters and card numbers at 20; a longer value
				// is replaced by the previous text, so a 12th phone digit is rejected.
				if(newValue != null && !newValue.isEmpty()){
					if(tbMemberPhone.isSelected()){
						if(newValue.length() > 11){
							lfMemberNum.setText(oldValue);
						}
					}else if(tbMemberCard.isSelected()){
						if(newValue.length() > 20){
							lfMemberNum.setText(oldValue);
						}
					} 
				}
			}
		});
		//刷会员卡按钮
		lbSwipingCardText.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// A successful chip read sends an exact member query by chip number, only when the
				// client worker exists.
				CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
				BrilezoController.getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
					@Override
					public void onScanListener(String result, boolean isSuccess) {
						if(isSuccess){
							ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();		//查询指定会员信息
							actionQueryMemberExactly.getSearch().setChipNumber(result);
							if(BrilezoSocketMain.getInstance().getClient("cate").getWorker()!=null){
								BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly)); 			
							}
						}
					}
				});
			}
		});	
		//会员号输出框获取焦点事件
		lfMemberNum.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){
					isMemberFocus = true;
					isPayMemtFocus = false;
				}
			}
		});
		lfPayment.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){
					isMemberFocus = false;
					isPayMemtFocus = true;
				}
			}
		});
		lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Restores the old text for the escaped single character, a lone dot, anything not
				// made of digits with at most two decimals, and values above 1000000; e.g. 12.345
				// and 1000000.01 are refused while 12. is kept.
				if (newValue != null) {
					// 输入值不正确或大于一百万(小数点后最多2位,小数点后没有输入的状况也允许)
					if (newValue.equals("\uff0d") || newValue.equals(".")
							|| !newValue.matches("\\d*([.]\\d{0,2})?$") || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						lfPayment.getTextField().setText(oldValue);
					} else {
						
						// 未选择支付方式时不处理
						if (curPayModelData == null) {
							return;
						}

						// 混合支付时输入的支付金额不能超过剩余应收金额
						if (checkBoxPay.isSelected()) {
							// In hybrid mode the amount is capped at what was left before this
							// mode's entry: bill 100, wx 40 and current cash 30 give 100 - 70 + 30
							// = 60, so typing 75 becomes 60.00, and that setText runs this
							// listener again with an allowed value.
							BigDecimal addAmount = BrilezoUtilsBigDecimal.getBigDecimal(newValue);
							// 如果当前输入的支付金额大于0
							if (addAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								// 之前未输入支付金额前的剩余金额
								BigDecimal receivable = shouldAmount.subtract(allPayAmount).add(
										curPayModelData.getPayAmount());
								if (addAmount.compareTo(receivable) == 1) {
									// 当前输入的金额大于之前未输入支付金额前的剩余金额，则当前支付金额重新等于该支付方式支付前的剩余金额
									lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(receivable));
									return;
								}
							}
						}

						// 输入值正确
						curPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(lfPayment
								.getTextField().getText().toString().trim()));
						// Positive amounts are stored, zero removes the entry, then totals and
						// cells refresh.
						if (curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
						} else {
							paidDataMap.remove(curPayModelData.getPayType());
						}
						aboutPrice();
						initPayModel();
						
					}
				}
			}
		});
		//订单基础信息点击事件
		gridPaneOrderInfo.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Order info can be edited only for eatIn orders.
				if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
					editOrderInfo();
				}
			}
		});
		//在线方式为2时观察楼层和桌台数据
		if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2 ){
			// With online method 2 the floor and table tables are observed through addObservable.
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable());
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable());
		}
		//商品列表选择监听
		listViewProduct.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>(){
			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
				// The dual screen highlights the same row index as the product list.
				CateAppManager.getInstance().getRestaurantWorker().dualPanelSelect(listViewProduct.getSelectionModel().getSelectedIndex());
			}
		});
		//重新支付功能
		chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Ticking re-pay needs eat_re_checkout, held by the cashier or granted in the
				// permission dialog, then a confirmation; any refusal or cancel unticks the box,
				// which runs the else branch below.
				if (newValue) {		//勾选的时候
					if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")){
						CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？", new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								if(t == ButtonType.OK){
									goAllRecheckout();
								}else{
									chbRePay.setSelected(false);
								}
							}
						});
					}else{
						CateDialogHelper.getInstance().showToastDialog("您没有该权限",1);
						CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
						BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
							@Override
							public void onConfirm(String permissionList) {
								if(permissionList.contains("eat_re_checkout")){
									CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？", new Consumer<ButtonType>() {
										@Override
										public void accept(ButtonType t) {
											if(t == ButtonType.OK){
												goAllRecheckout();
											}else{
												chbRePay.setSelected(false);
											}
										}
									});
								}else{
									CateDialogHelper.getInstance().showToastDialog("您没有该权限",1);
									chbRePay.setSelected(false);
								}
							}
						});
						BrilezoController.getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
							@Override
							public void onCancel() {
								chbRePay.setSelected(false);
							}
						});
					}
				}else{
					// Unticking shows the re-checkout panel again for an order with a trade,
					// limits modes as a plain re-checkout, and puts havePaid back to the old
					// trade's income.
					if(currOrderInfoDataList.get(0).getTradeId() != 0L){
						hboxReCheckout.setVisible(true);
						hboxReCheckout.setManaged(true);
					}
					aboutPaymentStatus(isRecheckout, false, true);
					havePaid = havePaidTemp;
					aboutPrice();
				}
			}
		});
		//支付方式观察
		BrilezoDataObservable<PayModelData> payModelObservable = db.getPayModelTable().getTableObservable();
		// Any add, update or delete of pay models rebuilds the mode list through setPayment.
		payModelObservable.addObserver(new  BrilezoDataObserver<PayModelData>() {
			@Override
			protected void dataUpdate(ArrayList<PayModelData> arg0) {
				setPayment();
			}
			
			@Override
			protected void dataDelete(ArrayList<PayModelData> arg0) {
				setPayment();
			}
			
			@Override
			protected void dataAdd(ArrayList<PayModelData> arg0) {
				setPayment();
			}
		});
		addObservable(payModelObservable);
		//营销活动观察
		BrilezoDataObservable<MarketDiscountData> marketDiscountObservable = db.getMarketDiscountTable().getTableObservable();
		// Changes to market discounts refresh the member discount list and the totals.
		marketDiscountObservable.addObserver(new  BrilezoDataObserver<MarketDiscountData>() {
			@Override
			protected void dataUpdate(ArrayList<MarketDiscountData> arg0) {
				initMarketDiscount();
			}
			
			@Override
			protected void dataDelete(ArrayList<MarketDiscountData> arg0) {
				initMarketDiscount();
			}
			
			@Override
			protected void dataAdd(ArrayList<MarketDiscountData> arg0) {
				initMarketDiscount();
			}
		});
		addObservable(marketDiscountObservable);
		//分店设置观察
		BrilezoDataObservable<SubbranchSettingData> subbranchSettingObservable = db.getSubbranchSettingTable().getTableObservable();
		// Settings feed alipay use, rounding and online method, so modes and totals are both
		// rebuilt.
		subbranchSettingObservable.addObserver(new  BrilezoDataObserver<SubbranchSettingData>() {
			@Override
			protected void dataUpdate(ArrayList<SubbranchSettingData> arg0) {
				setPayment();
				aboutPrice();
			}
			
			@Override
			protected void dataDelete(ArrayList<SubbranchSettingData> arg0) {
				setPayment();
				aboutPrice();
			}
			
			@Override
			protected void dataAdd(ArrayList<SubbranchSettingData> arg0) {
				setPayment();
				aboutPrice();
			}
		});
		addObservable(subbranchSettingObservable);
		//订单账单观察
		BrilezoDataObservable<OrderTradeData> tradeObservable = db.getOrderTradeTable().getTableObservable();
		// Trade changes check the shared manager's order list, not this pane's copy, and leave the
		// pane if its first order is now checked out.
		tradeObservable.addObserver(new  BrilezoDataObserver<OrderTradeData>() {
			@Override
			protected void dataUpdate(ArrayList<OrderTradeData> arg0) {
				checkCheckoutStatus(cateSM.getCurOrderInfoDatas());
			}
			
			@Override
			protected void dataDelete(ArrayList<OrderTradeData> arg0) {
				checkCheckoutStatus(cateSM.getCurOrderInfoDatas());
			}
			
			@Override
			protected void dataAdd(ArrayList<OrderTradeData> arg0) {
				checkCheckoutStatus(cateSM.getCurOrderInfoDatas());
			}
		});
		addObservable(tradeObservable);

		//查询会员
		lfMemberNum.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER){
					onMemberQuery();
				}
			}
		});
		
		// 使用会员的事件监听
		cbUseMember.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Ticking without a member is undone at once, which fires this listener again with
				// false. Member use decides whether the re-member button shows, unless the box is
				// disabled. The next aboutPrice re-checks product prices unless the
				// scan-member-pay dialog is showing.
				if(newValue && payMember == null){
					CateDialogHelper.getInstance().showToastDialog("您还没查找到会员，请先查找会员!",1);
					cbUseMember.setSelected(false);
				}
				btnReMember.setManaged(cbUseMember.isSelected());
				btnReMember.setVisible(cbUseMember.isSelected());
				if(cbUseMember.isDisable()){
					btnReMember.setVisible(false);
					btnReMember.setManaged(false);
				}
				
				/* 使用会员的时候需要判断是否要更新商品价格 */
				if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
					isRefreshProductPrice = false;
				}else {
					isRefreshProductPrice = true;
				}
				
				// 重新统计金额
				aboutPrice();
			}
		});
		
		// Toggling hybrid mode clears all entries, re-enables modes for the new state and
		// recalculates.
		checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				clearPaymentDatas();
				aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
				aboutPrice();
				btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size() != 0);
				btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size() != 0);
				if(checkBoxPay.isDisable()){
					btnClearPayModel.setVisible(false);
					btnClearPayModel.setManaged(false);
				}
			}
		});
		
	}
    
    
    /**
     * When true, onBcak returns to the self-take order list instead of the main pane and then
     * resets it.
     */
    private boolean isTakeself = false;

    /**
     * 结账状态变化了，直接返回上一界面
     */
    protected void checkCheckoutStatus(ArrayList<OrderInfoData> checkList) {
        // Leaves the pane only when the first order is checked out and this pane is the root.
        if (checkList != null && checkList.size() > 0) {
            if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(checkList.get(0))) {
                if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                    this.onBcak();
                }
            }
        }
    }

    /**
     * Re-pay of a checked-out order: havePaid becomes zero so the full bill is due again. Online
     * and wallet amounts recorded in paidInfo return to the map with hybrid locked on; union
     * amounts are not restored here. All modes are enabled.
     */
    private void goAllRecheckout() {
        havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
        // 如果存在已付信息
        if (curPaidInfo != null) {
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);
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
            if (payMember == null) {
                btnReMember.setManaged(false);
                btnReMember.setVisible(false);
            }
            aboutPaymentStatus(isRecheckout ,true, false);
        }
        aboutPrice();
    }

    /**
     * 判断实际和原始支付方式是否兼容
     */
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        // Returns true when the mode cannot join the current hybrid mix. wx, alipay, union and
        // union_online are refused when the current mode already has an entry or another of these
        // is paid, alipay counting only when in use and union for wx, alipay and union_online only
        // on a real POS; member_wallet only when the current mode has an entry. Other types pass.
        switch (payData.getPayType()) {
            case "wx":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                } else if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE && paidDataMap.containsKey("alipay")) {
                    return true;
                } else if (cateSM.isRealUnionPos() && paidDataMap.containsKey("union")) {
                    return true;
                } else if (paidDataMap.containsKey("union_online")) {
                    return true;
                }
                break;
            case "alipay":
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() != CateTableData.TRUE) {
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
                } else if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE && paidDataMap.containsKey("alipay")) {
                    return true;
                } else if (paidDataMap.containsKey("union_online")) {
                    return true;
                }
                break;
            case "member_wallet":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                break;
            case "union_online":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                } else if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE && paidDataMap.containsKey("alipay")) {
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
        // A stored zero shows as empty and 12.5 as 12.50; a type with no entry gives an empty
        // string.
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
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
                // Confirming with a reason checks out for free, confirming without one shows a
                // toast, and closing restores the previous mode.
                if (isConfirm) {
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
        // Saves the manual discount, coupon and zeroing so a refused permission can put them back.
        // The whole amount then becomes coupon: allAmount 300 becomes couponPrivilege 300, and
        // with no card rates or fees shouldAmount comes out at 0.
        final BigDecimal oldCurDiscount = curDiscount;
        final BigDecimal oldCouponPrivilege = couponPrivilege;
        final BigDecimal oldMaLingPrivilege = maLingPrivilege;
        //首先把支付方式清零
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = allAmount;
        aboutPrice();
        //拼凑下交易明细
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        // The free detail line records the full amount under pay type free, and the checkout data
        // uses coupon type 2.
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);
        //免单结账数据
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        // 有手输备注时写入订单
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        // The live order list goes in directly, unlike the online snapshots that copy it into a
        // new list.
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setAllPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // Free checkout also needs eat_checkout; a refused or cancelled verification restores the
        // saved values and the previous mode.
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
                        restoreBeforeFree(oldCurDiscount, oldCouponPrivilege, oldMaLingPrivilege);
                    }
                }
            });
            BrilezoController.getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                @Override
                public void onCancel() {
                    restoreBeforeFree(oldCurDiscount, oldCouponPrivilege, oldMaLingPrivilege);
                }
            });
        }
    }

    private void restoreBeforeFree(BigDecimal discount, BigDecimal coupon, BigDecimal maLing) {
        curDiscount = discount;
        couponPrivilege = coupon;
        maLingPrivilege = maLing;
        selectOldPayModel();
    }

    /**
     * 编辑备注弹窗
     */
    private void editOrderInfo() {
        // Only when online method is not 1. The dialog can always change the people count, and
        // table, floor, code, seats and remark when a table is chosen; the order is then saved,
        // the current control synced and the screen rebuilt.
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() != 1) {
            //加载选择桌位
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderInfoController.PANE_NAME).show();
            BrilezoController.getController(CheckoutOrderInfoController.class).setOrderInfo(currOrderInfoDataList.get(0));
            BrilezoController.getController(CheckoutOrderInfoController.class).setTableChooseListener(new CheckoutOrderInfoController.ChooseTableSelectListener() {
                @Override
                public void onListening(SubbranchTableData tableData, int peopleCount, String remark) {
                    OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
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
        // Applies a found member. The order must not be checked out elsewhere, and a card with
        // status 3 is rejected. Orders from source 1 or 4 keep their own member, the others are
        // bound and saved, and the labels and discount list are filled.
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
            if (memberInfoData.getCardStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            //订单关联会员
            for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                if (orderInfoData.getOrderFrom() == 4 || orderInfoData.getOrderFrom() == 1) {
                } else {
                    orderInfoData.setMemberId(memberInfoData.getId());
                }
            }
            db.getOrderInfoTable().update(currOrderInfoDataList);
            payMember = memberInfoData;
            // If member use was unticked, the setSelected below fires its listener, which sets
            // this flag again and runs aboutPrice, so the argument only stands when the box was
            // already ticked.
            this.isRefreshProductPrice = isRefreshProductPrice;
            cbUseMember.setSelected(true);
            btnReMember.setManaged(true);
            btnReMember.setVisible(true);
            // Scan lookup returns to the phone mode, and a swipe lookup shows success on the swipe
            // label.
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
            cbUseMember.setSelected(false);
        }
    }

    /**
     * 会员等级折扣
     */
    private void initMarketDiscount() {
        // Loads the member level's discount rules and name and recalculates; with no rules the
        // name reads as no data.
        if (payMember != null) {
            marketDiscountDatas.clear();
            marketDiscountDatas.addAll(db.getMarketDiscountTable().findDataListByLevelId(payMember.getMemberLevelId()));
            lvMemberInfo.setItems(marketDiscountDatas);
            lbMemberLevelName.setText(db.getMemberLevelTable().findLevelNameById(payMember.getMemberLevelId()));
            if (marketDiscountDatas.size() == 0) {
                lbMemberLevelName.setText("暂无数据");
            }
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
            isTakeself = false;
        } else {
            CateAppManager.getInstance().go2MainPane();
        }
    }

	@FXML
	private Button btnPoint;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnFull;
	@FXML
	private Button btnCheckout;

	private String keyboardValue = "";

	/**
	 * Time of the last accepted checkout key, used for the three-second guard in
	 * keyActionCheckout.
	 */
	private long lastCheckoutClickTime = 0;

	/**
	 * Keypad handler. It starts from the focused field's text, applies the key (checkout, delete,
	 * dot, full amount or a digit) and writes the result back. Full fills the rest of the bill for
	 * offline modes, e.g. bill 100 with wx 40 and the current cash 10 gives 60.00.
	 */
	@FXML
	public void setKeyboardClick(ActionEvent btn) {
		if (isMemberFocus) {
			keyboardValue = lfMemberNum.getText().trim();
		} else if (isPayMemtFocus) {
			keyboardValue = lfPayment.getTextField().getText().trim();
		}
		Button b = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (b == btnCheckout) {
			keyActionCheckout();
		} else if (b == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (b == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else if (b == btnFull) {
			if (curPayModelData == null) {
				CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
				return;
			}

			isPayMemtFocus = true;
			isMemberFocus = false;

			// Full is ignored for modes whose amount comes from a flow rather than typing.
			if (curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay")
					&& cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE)
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")
					|| curPayModelData.getPayType().equals("union_online")) {
				return;
			}

			// Everything paid except the current mode's own entry.
			BigDecimal otherPayAmount = havePaid;
			for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
				if (!payData.getKey().equals(curPayModelData.getPayType())) {
					otherPayAmount = otherPayAmount.add(payData.getValue());
				}
			}
			keyboardValue = shouldAmount.subtract(otherPayAmount)
					.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
							: BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));

		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		if (isMemberFocus) {
			lfMemberNum.setText(keyboardValue.trim());
		} else if (isPayMemtFocus) {
			if (curPayModelData == null) {
				return;
			}
			// Online, wallet and credit modes never take typed amounts, so the keypad leaves their
			// field alone.
			if ((curPayModelData.getPayType().equals("alipay")
					&& cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE)
					|| curPayModelData.getPayType().equals("wx")
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")) {
				// 第三方支付、会员钱包或挂账时不写入金额
			} else {
				lfPayment.getTextField().setText(keyboardValue.trim());
			}

		}
	}

	/**
	 * Accepts a checkout at most once per three seconds: clicks at 1000 ms and 2500 ms count once,
	 * a click at 4100 ms counts again. An empty order, or no amount at all, is refused.
	 */
	private void keyActionCheckout() {
		if (System.currentTimeMillis() - lastCheckoutClickTime > 3000) {
			lastCheckoutClickTime = System.currentTimeMillis();
			if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
					&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
					&& count == 0) {
				CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
			} else if (allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
					&& lfPayment.getTextField().getText().isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
			} else {
				goCheckout();
			}
		}
	}

	/**
	 * Empties the field and the map and zeroes each mode's amount; the current mode is re-added
	 * only if it still holds a positive amount.
	 */
	private void clearPaymentDatas() {
		lfPayment.getTextField().clear();
		paidDataMap.clear();
		for (PayModelData data : payModelDatas) {
			data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
		if (curPayModelData != null
				&& curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
		}
		initPayModel();
	}

	private void resetPayway() {
		lfPayment.getTextField().setEditable(true);
	}

	// 原交易含线上支付或会员钱包支付时，重新结账前提示自动退款
	private void goCheckout() {
		// Cancelling this confirmation does nothing further; the current mode stays selected.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		if (currOrderInfoDataList.get(0).getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(currOrderInfoDataList.get(0).getTradeId());

			if (orderTradeData != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance()
						.getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("union_online")) {
						isRefund = true;
						sb.append(String.format("银联在线支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						nextCheckout();
					}
				}
			});
		} else {
			nextCheckout();
		}
	}

	/**
	 * Refuses a negative bill or payment below the bill, otherwise shows the confirmation. In a
	 * re-checkout the dialog gets due and paid minus havePaid: havePaid 120, bill 150 and 160 paid
	 * show 30 and 40.
	 */
	private void nextCheckout() {
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
			CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
		} else if (allPayAmount.compareTo(shouldAmount) == -1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"),
					2);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME).show();
			if (currOrderInfoDataList.get(0).getTradeId() == 0) {
				BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount,
						allPayAmount, changeAmount, paidDataMap);
			} else {
				BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
						shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap);
			}
			BrilezoController.getController(CheckoutInfoConfirmController.class)
					.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
						@Override
						public void onListening() {
							// Confirming submits the checkout and then shows the change on the
							// customer display.
							checkout();
							CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1,
									String.valueOf(
											BrilezoUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
						}
					});
		}

	}

	/**
	 * 提交结账信息.
	 */
	protected void checkout() {

		// Builds the final checkout. Each positive entry becomes a detail line; outside hybrid
		// mode the change is taken off each line, so cash 100 on a bill of 80 records 80. An empty
		// map gives one cash line with no amount. A credit entry with a chosen debtor adds a
		// credit record.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
				&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && count == 0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
		} else {
			if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
				CateAppManager.getInstance().getCatePrinterManager().openCashBox();
			}
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
			CreditRecordData creditRecordData = null;
			if (paidDataMap.size() != 0) {
				for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
					if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
						OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
						orderTradeDetailDatas.add(orderTradeDetailData);

						orderTradeDetailData.setPayType(payData.getKey());
						orderTradeDetailData.setCashType(1);
						// 勾选时不扣除找零
						if (checkBoxPay.isSelected()) {
							orderTradeDetailData.setAmount(payData.getValue());
						} else {
							orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
						}
						// The credit user's total is saved later, only once the checkout goes
						// ahead.
						if (payData.getKey().equals("credit") && curCreditUser != null) {
							creditRecordData = new CreditRecordData();
							creditRecordData.setCreditUserId(curCreditUser.getId());
							creditRecordData.setIsPay(CateTableData.TRUE);
							creditRecordData.setAmount(payData.getValue());
							creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
							creditRecordData.setRecordType(1);
						}
					}
				}
			} else {
				OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
				orderTradeDetailDatas.add(orderTradeDetailData);
				orderTradeDetailData.setPayType("cash");
				orderTradeDetailData.setCashType(1);
			}

			// The debtor and amount are saved only on paths that proceed, through saveCreditPay,
			// so a refused permission leaves the debtor's total unchanged.
			final CreditUserData creditPayUser = creditRecordData != null ? curCreditUser : null;
			final BigDecimal creditPayAmount = creditRecordData != null ? paidDataMap.get("credit") : null;
			VoidCheckoutData checkoutData = new VoidCheckoutData();

			if (remark != null && !remark.trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(remark);
			}
			// Service fee and remark go onto the first order before the list is attached, so the
			// submitted orders carry them.
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);
			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setPayMember(payMember);
			if (payMember != null) {
				checkoutData.setMemberId(payMember.getId());
			}
			// An earlier paid trade from a hybrid session is reused for this checkout.
			if (curPaidInfo != null) {
				OrderTradeData orderTradeData = db.getOrderTradeTable()
						.findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
				checkoutData.setOrderTradeData(orderTradeData);
			}
			checkoutData.setCouponType(1);
			checkoutData.setCurDiscount(
					curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
			checkoutData.setCreditRecordData(creditRecordData);
			// 原始总金额
			checkoutData.setAllAmount(allAmount);
			// 优惠金额
			checkoutData.setDiscountPrivilege(discountPrivilege);
			// 现金券已优惠的金额
			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
			// 抹零的金额
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
			// 应收金额
			checkoutData.setShouldAmount(shouldAmount);
			// 实际收金额
			checkoutData.setAllPayAmount(allPayAmount);
			checkoutData.setChangeAmount(changeAmount);
			// 发票
			checkoutData.setReceipt(checkboxInvoice.isSelected());
			checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());

			checkoutData.setPaidAmount(havePaid);
			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}
			// A refund asks for the refund method, listing the old trade's detail lines; choosing
			// one saves credit and proceeds.
			if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
				checkoutData.setRefundAmount(shouldRefund);
				CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
				BrilezoController.getController(ChooseRefundMethod.class)
						.setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
							@Override
							public void onListening(PayModelData payModelData) {
								checkoutData.setPayModelData(payModelData);
								saveCreditPay(creditPayUser, creditPayAmount);
								goCheckout(checkoutData);
							}
						});
				BrilezoController.getController(ChooseRefundMethod.class).show(
						CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
								.findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
						BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			} else {
				// Otherwise eat_checkout is required, held or granted in the verification dialog.
				if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
					saveCreditPay(creditPayUser, creditPayAmount);
					goCheckout(checkoutData);
				} else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
							.show();
					BrilezoController.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(String permission) {
									if (permission.contains("eat_checkout")) {
										saveCreditPay(creditPayUser, creditPayAmount);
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

	/**
	 * Picks the printer IP from the chooser dialog when switch_choose_printer is on, otherwise the
	 * main printer IP.
	 */
	private void goCheckout(VoidCheckoutData checkoutData) {
		if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
			CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
			BrilezoController.getController(ChoosePrinterDeviceController.class)
					.setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
						@Override
						public void onListening(PrinterDeviceData data) {
							checkoutWithIp(checkoutData, data.getIp());
						}
					});
		} else {
			checkoutWithIp(checkoutData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
		}
	}

	/**
	 * On a union POS with a union entry, the card terminal must take that amount before checkout,
	 * and the union port setting must be set. Success saves a union record and then pays.
	 */
	private void checkoutWithIp(VoidCheckoutData checkoutData, String ip) {
		if (cateSM.isUnionPos() && paidDataMap.containsKey("union")) {
			if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
				return;
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneyPayController.PANE_NAME).show();
			BrilezoController.getController(FastMoneyPayController.class).payment(paidDataMap.get("union"));
			BrilezoController.getController(FastMoneyPayController.class).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
				@Override
				public void onSucceed(final String result, RespInfoData respInfoData) {
					UnionRecordData unionRecordData = new UnionRecordData();
					unionRecordData.setPayType("union");
					unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
					unionRecordData.setAmount(paidDataMap.get("union"));
					unionRecordData.setResult(result);
					unionRecordData.setIsPay(CateTableData.TRUE);
					unionRecordData.setPhoneType("kuaiqian");
					unionRecordData.setFromType("pc_server");
					unionRecordData.setVoucher(respInfoData.getTrace());
					CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
					cateSM.getUnionRecordHashMap().put("union", unionRecordData);
					pay(checkoutData, ip);
				}
			});
		} else {
			pay(checkoutData, ip);
		}
	}

	/**
	 * selfTake and online methods other than 2 use checkOut; online method 2 uses fastCheckout. A
	 * null result means the order was already checked out, and afterCheckout runs either way.
	 */
	private void pay(VoidCheckoutData checkoutData, String ip) {
		if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
				CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
			}
			afterCheckout();
		} else {
			if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
				if (CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true) == null) {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
				}
				afterCheckout();
			} else {
				if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
				}
				afterCheckout();
			}
		}
	}

	/**
	 * On the FX thread: closes the progress dialog, then for eatIn with online method 2 and
	 * switch_goto_order_dish on opens the ordering pane chosen by switch_order_model; everything
	 * else goes to the main pane.
	 */
	private void afterCheckout() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				CateAppManager.getInstance().closeCheckoutProgressDialogOnUIThread();
				if (currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
					if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig()
							.getBoolean("switch_goto_order_dish", false)) {
						if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
							CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
							BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(null);
						} else {
							CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
							BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
						}
					} else {
						CateAppManager.getInstance().go2MainPane();
					}
				} else {
					CateAppManager.getInstance().go2MainPane();
				}
			}
		});
	}

	/**
	 * 卡结账
	 */
	private void creditCheckout(CreditUserData data) {
		// Credit checkout follows the same empty-order rule, opens the cash box if configured,
		// then takes the amount like the online flows.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(
				BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
		} else {
			// 开钱箱
			if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
				CateAppManager.getInstance().getCatePrinterManager().openCashBox();
			}
			// 判断是否是混合支付
			isHybridPay(checkBoxPay.isSelected());
			// 获取应收等
			aboutPrice();
			if (checkBoxPay.isSelected()) {
				CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
				// setScale(2, 4): 4 is the int value of BigDecimal.ROUND_HALF_UP.
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
						shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
								BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO :
								shouldAmount.subtract(allPayAmount).setScale(2, 4));
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
					@Override
					public void onConfirm(BigDecimal amount) {
						onCreditPayWithAmount(data, amount, true);
						lfPayment.getTextField().setEditable(false);
					}

					@Override
					public void onCancel() {
						selectOldPayModel();
					}
				});
			} else {
				onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
			}
		}
	}

	protected void onCreditPayWithAmount(CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
		// Hybrid credit only enters the amount through addPayType; the debtor's total is saved
		// later in checkout.
		if (isHybirdPay) {
			addPayType("credit", amount, payMember, 0, 0);
		} else {
			// A single credit payment builds its own checkout data with a credit record; unlike
			// checkout, it carries no allPayAmount or changeAmount.
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
			// 1 , 账单详情
			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("credit");
			orderTradeDetailData.setAmount(amount);
			orderTradeDetailDatas.add(orderTradeDetailData);
			// 2 , 卡支付金额在结账继续时保存
			// 3 , 保存卡支付流水
			CreditRecordData creditRecordData = new CreditRecordData();
			creditRecordData.setCreditUserId(data.getId());
			creditRecordData.setIsPay(CateTableData.TRUE);
			creditRecordData.setAmount(amount);
			creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
			creditRecordData.setRecordType(1);

			final VoidCheckoutData checkoutData = new VoidCheckoutData();
			checkoutData.setCreditRecordData(creditRecordData);
			if (remark != null && !remark.trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(remark);
			}
			// 4 , 酒水费
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);
			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setCouponType(1);
			checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, 4));
			// 5 , TradeDetail Data
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
			// 6 , member
			checkoutData.setPayMember(payMember);
			checkoutData.setAllAmount(allAmount);
			checkoutData.setDiscountPrivilege(discountPrivilege);
			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
			checkoutData.setShouldAmount(amount);
			checkoutData.setReceipt(checkboxInvoice.isSelected());
			checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
			// 7 , 已付金额
			checkoutData.setPaidAmount(havePaid);
			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}
			// 判断有没有需要退款的金额
			if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
				checkoutData.setRefundAmount(shouldRefund);
				CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
				BrilezoController.getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
					@Override
					public void onListening(PayModelData payModelData) {
						checkoutData.setPayModelData(payModelData);
						saveCreditPay(data, amount);
						goCheckout(checkoutData);
					}
				});
				BrilezoController.getController(ChooseRefundMethod.class).show(
						CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
						BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			} else {
				if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
					saveCreditPay(data, amount);
					goCheckout(checkoutData);
				} else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
					BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_checkout")) {
								saveCreditPay(data, amount);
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

	/**
	 * Adds the amount to the debtor's credit total and saves it; a null user or amount does
	 * nothing.
	 */
	private void saveCreditPay(CreditUserData user, BigDecimal amount) {
		if (user != null && amount != null) {
			user.plusCreditPayAmount(amount);
			db.getCreditUserTable().update(user);
		}
	}

	/**
	 * Records a hybrid payment: the map entry, the member (replaced by the argument, even when
	 * null), and for wx, alipay in use, member_wallet, union on a real POS and union_online, the
	 * paid info on the first order as JSON. Hybrid is locked, then the previous mode comes back.
	 */
	public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
		paidDataMap.put(payType, payAmount);
		payMember = member;
		aboutPrice();
		if (payType.equals("wx")) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			checkBoxPay.setDisable(true);
			curPaidInfo.setWxPaidAmount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			curPaidInfo.setUnionRecordId(unionRecordId);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
		}
		if (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			checkBoxPay.setDisable(true);
			curPaidInfo.setAliPaidAmount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			curPaidInfo.setUnionRecordId(unionRecordId);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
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
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
		}
		if (payType.equals("union") && cateSM.isRealUnionPos()) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			curPaidInfo.setUnionPaidAMount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			checkBoxPay.setDisable(true);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			// Union paid info is saved without syncing to clients and keeps the earlier union
			// record id.
			db.getOrderInfoTable().updateNotSync2Client(currOrderInfoDataList.get(0));
		}
		if (payType.equals("union_online")) {
			if (curPaidInfo == null) {
				curPaidInfo = new PaidInfoData();
			}
			checkBoxPay.setDisable(true);
			curPaidInfo.setUnionOnlinePaidAmount(payAmount);
			curPaidInfo.setPaidTradeId(paidTradeId);
			curPaidInfo.setUnionRecordId(unionRecordId);
			currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
			db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
		}
		selectOldPayModel();
	}

	@FXML
	public void onConponDiscount() {
		// Shows the current coupon and discount; confirming clears zeroing, resets a zero discount
		// to 100 with a toast, and recalculates.
		CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutDiscountCouponController.PANE_NAME).show();
		BrilezoController.getController(CheckoutDiscountCouponController.class).showCouponDiscount(couponPrivilege, curDiscount);
		BrilezoController.getController(CheckoutDiscountCouponController.class).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
			@Override
			public void onConfirm(BigDecimal coupon, BigDecimal discount) {
				maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				curDiscount = discount;
				if (curDiscount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
					curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
					CateDialogHelper.getInstance().showToastDialog(
							CateAppManager.getInstance().getResourceBundle().getString("dialog_input_discount_error"),
							2);
				}
				couponPrivilege = coupon;
				aboutPrice();
			}
		});
	}

	@FXML
	public void onMoLing() {
		// Zeroing takes the fractional part of the bill: 123.45 gives 0.45. A second press works
		// on the already zeroed 123.00, gets 0, and so removes the zeroing.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
			maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
			aboutPrice();
		} else {
			CateDialogHelper.getInstance()
					.showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"),
							2);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_order_zero")) {
						maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
						aboutPrice();
					} else {
						CateDialogHelper.getInstance().showToastDialog(rb.getString("dialog_moling_permission_denied"), 2);
					}
				}
			});
		}
	}

    /*===========================================tempData===========================================*/

    @FXML
    public void onVerifyCoupon() {
        // A scan with Chinese characters is refused with a warning; digits only are sent as a
        // coupon number, anything else as a QR code.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindCardController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {

            @Override
            public void onScanListener(String code, boolean isSeaach) {
                if(code == null)
                    return;
                if (isSeaach){
                    if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected())
                        return;
                    if (isContainChinese(code)) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                    }else{
                        HashMap<String, String> params = new HashMap<String, String>();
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
        // find() returns true on the first character in the escaped range anywhere in the string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(s);
        if(m.find()){
            return true;
        }
        return false;
    }
    /**
     * Applies a verified card coupon. CASH with a product limit checks orderDetailDatas, the list
     * the selected tab shows. Confirming notifies the server, updates the couponCardInfo JSON and
     * recalculates; gift products get their dialogs, including type 8, and the order is saved
     * without upload.
     */
    public void initCardInfo(final CardInfoData couponData, final MemberInfoData memberData){
        boolean canVerify = false;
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
            // Same base as the paper coupon path; the used flag is true once couponCardInfo is
            // non-empty.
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
                    // Card coupon data is parsed fresh from JSON, changed and written back, unlike
                    // paper coupons kept as an object on the order.
                    CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
                    if(couponsData == null)
                        couponsData = new CouponsData();
                    if(couponAmount != null){

                        couponsData.getCouponList().add(couponAmount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));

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
                            final OrderDetailData giveOrderDetailData =
                                    CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);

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
                        // Gift ids are written back after the dialogs open, before any gift line
                        // exists.
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                    }
                    db.getOrderInfoTable().updateNotUpload(currOrderInfoDataList.get(0));

                }

                // Gift lines from card coupons are saved to the order detail table and the order,
                // the screen is rebuilt from the database, and with online method 1 the line is
                // printed.
                private BigDecimal afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                    giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);//主动赠菜，需要打印一张菜单

                    giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                    db.getOrderDetailTable().addData(giveOrderDetailData);
                    currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
                    showData();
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
    /**
     * 退菜
     */
    @FXML
    public void onFoodBack() {
        // Needs eat_product_cancel; after a return is confirmed the screen is rebuilt and the
        // re-member button follows member use.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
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

    /**
     * 预结单
     */
    @FXML
    public void onPreCheckout() {
        // Uses isContains, an exact comma-split match, unlike the contains checks elsewhere:
        // eat_pre_order_x,eat_checkout passes contains(eat_pre_order) but fails here.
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

    private boolean isContains(String permissionList,String permission){
        String[] list = permissionList.split(",");
        for (String s : list) {
            if (s.equals(permission)){
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-checkout: marks the table, stores coupon, discount and zeroing on the first order as
     * strings for showData to read back, prints with a shallow clone of the order list, flags a
     * refresh, saves the table and leaves.
     */
    protected void preCheckout() {
        CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckOutConfirmController.PANE_NAME).show();
        BrilezoController.getController(PreCheckOutConfirmController.class).setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
            @Override
            public void onListening() {//预结单标记，打印
                if(currOrderInfoDataList != null){
                    // Orders without a table skip the table mark and save.
                    if(currOrderInfoDataList.get(0).getTableId() != 0){
                        cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(1);
                    }
                    currOrderInfoDataList.get(0).setCheckoutCoupon(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                    currOrderInfoDataList.get(0).setCheckoutDiscount(BrilezoUtilsBigDecimal.bigDecimal2String_2(curDiscount));
                    currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) ? "" :BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));
                    final ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                    CateAppManager.getInstance().getCatePrinterManager()
                            .printPreCheckout(orderInfoPrintList, allAmount,couponPrivilege.add(cardCouponPrivilege),discountPrivilege,
                                    maLingPrivilege.add(roundAmount), shouldAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,4)),
                                    CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    cateSM.setNeedRefresh(true);
                    if(currOrderInfoDataList.get(0).getTableId() != 0L){
                        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                    }
                    CateAppManager.getInstance().go2MainPane();
                }
            }
        });
    }

    @FXML
    public void onRemark() {
        // The remark is kept in this controller and written to the first order only when a
        // checkout is built; a null reply leaves it unchanged.
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutRemarkController.PANE_NAME).show();
        BrilezoController.getController(CheckoutRemarkController.class).setRemark(remark);
        BrilezoController.getController(CheckoutRemarkController.class).setCheckoutRemarkListenerListener(new CheckoutRemarkController.CheckoutRemarkListener() {
            @Override
            public void onConfirm(String remark) {
                if(remark != null)
                    CheckoutController.this.remark = remark;
            }
        });
    }

    @FXML
    public void onMemberQuery() {
        // Looking up again drops the found member after confirmation.
        if(payMember != null){
            CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType buttonType) {
                    if(buttonType == ButtonType.OK){
                        payMember = null;
                        cbUseMember.setSelected(false);
                        btnReMember.setManaged(false);
                        btnReMember.setVisible(false);
                        memberQuery();
                        showData();
                    }
                }
            });
        }else
            memberQuery();
    }

    /**
     * Empty input is refused. Card mode searches by card number and phone mode by phone; swipe and
     * scan modes send nothing from here.
     */
    private void memberQuery(){
        if(lfMemberNum.getText().trim().isEmpty()){
            CateDialogHelper.getInstance().showToastDialog("查询不能空，请输入查询条件", 1);
            return;
        }
        if(tbMemberCard.isSelected()){
            ActionQueryMemberExactly aQME = new ActionQueryMemberExactly();
            aQME.getSearch().setCardNumber(lfMemberNum.getText().trim());
            if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(aQME));
            }
        }else if(tbMemberPhone.isSelected()){
            ActionQueryMemberExactly aQME = new ActionQueryMemberExactly();
            aQME.getSearch().setPhone(lfMemberNum.getText().trim());
            if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(aQME));
            }
        }
    }

    /**
     * Forces a product price check on the next recalculation.
     */
    public void queryMemberFail(){
        isRefreshProductPrice = true;
        aboutPrice();
    }

    /**
     * Scanned codes are checked for connection and Chinese input, then sent as an exact member
     * number query; the lookup mode returns to phone on every result.
     */
    private void scanFindMember(){
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindMemberController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindMemberController.class).setScanMemberSuccessLintener(new ScanCodeFindMemberController.ScanMemberLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if(isSuccess){
                    if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showToastDialog("当前与服务器连接异常，不能查找会员！", 1);
                            }
                        });
                        return;
                    }
                    if(isContainChinese(code)){
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                    }else {
                        ActionQueryMemberExactly aQME = new ActionQueryMemberExactly();
                        aQME.getSearch().setNumber(code);
                        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(aQME));
                        }
                    }
                }
                tbMemberPhone.setSelected(true);
            }
        });
    }

    @FXML
    public void onOpenCashBox(){   //打开钱箱
        // Needs eat_open_cash_box, held or granted in the verification dialog.
        if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")){
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permission) {
                    if(permission.contains("eat_open_cash_box")){
                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }

    @FXML
    public void onClearPayModel(){
        // Clears all entries and rebuilds the screen; for a first checkout showData reads paidInfo
        // again, so amounts already paid online return to the map.
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType buttonType) {
                if(buttonType == ButtonType.OK){
                    paidDataMap.clear();
                    for(PayModelData payModelData : payModelDatas){
                        payModelData.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                    }
                    showData();
                    return;
                }
            }
        });
    }

    @FXML
    public void onReMember(){
        // Unbinds the member from orders not from source 1 or 4, saves them and rebuilds with a
        // product price check.
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除之前的会员数据,包括会员优惠！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType buttonType) {
                if(buttonType == ButtonType.OK){
                    for(OrderInfoData data : currOrderInfoDataList){
                        // 来源为 4 和 1 的订单保留会员
                        if(data.getOrderFrom() == 4 || data.getOrderFrom() == 1)
                            continue;
                        data.setMemberId(0L);
                    }
                    db.getOrderInfoTable().update(currOrderInfoDataList);

                    payMember = null;
                    lfMemberNum.clear();
                    cbUseMember.setSelected(false);
                    btnReMember.setManaged(false);
                    btnReMember.setVisible(false);
                    isRefreshProductPrice = true;
                    showData();
                    if(tbMemberSwipingCard.isSelected())
                        tbMemberPhone.setSelected(true);
                    return;
                }
            }
        });
    }

    /**
     * Clears entries unless hybrid mode is on.
     */
    private void isHybridPay(boolean isHybridPay){
        if(!isHybridPay){
            clearPaymentDatas();
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }

    @Override
    public void onKeyPressed(String keyAction) {
        super.onKeyPressed(keyAction);
        // Maps shortcut actions to the same handlers as the buttons; the hybrid shortcut flips the
        // checkbox, which fires its listener.
        switch (keyAction) {
            case "shortcut_key_return":
                onFoodBack();
                break;
            case "shortcut_key_pre_checkout":
                if(!btnPreCheckout.isDisable())
                    onPreCheckout();
                break;
            case "shortcut_key_mix_pay":
                checkBoxPay.setSelected(!checkBoxPay.isSelected());
                break;
            case "shortcut_key_checkout":
                keyActionCheckout();
                break;
            case "shortcut_key_checkout_discout_coupon":
                onConponDiscount();
                break;
            case "shortcut_key_end_zero":
                onMoLing();
                break;
            case "shortcut_key_whole_pay":
                keyActionFull();
                break;
            case "shortcut_key_credit":
                keyActionCredit();
                break;
        }
    }

    /**
     * Shortcut version of the Full key: fills the rest of the bill for offline modes, as in
     * setKeyboardClick.
     */
    private void keyActionFull() {
        if (isMemberFocus) {
            keyboardValue = lfMemberNum.getText().trim();
        } else if (isPayMemtFocus) {
            keyboardValue = lfPayment.getTextField().getText().trim();
        }

        if(curPayModelData == null){
            CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式",1);
            return;
        }

        isPayMemtFocus = true;
        isMemberFocus = false;

        if(curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay")
                && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE) || curPayModelData.getPayType().equals("member_wallet")
                || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online")){
            // 这些支付方式不自动填入金额
        }else {
            BigDecimal otherPayAmount = havePaid;//其他支付方式
            for (Map.Entry<String, BigDecimal> m : paidDataMap.entrySet()) {
                if (!m.getKey().equals(curPayModelData.getPayType()))
                    otherPayAmount = otherPayAmount.add(m.getValue());
            }
            keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));
            if (isMemberFocus) {
                lfMemberNum.setText(keyboardValue.trim());
            } else if (isPayMemtFocus) {
                if (curPayModelData == null)
                    return;

                if((curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE)
                        || curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet")
                        || curPayModelData.getPayType().equals("credit"))
                    return;

                lfPayment.getTextField().setText(keyboardValue.trim());
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////优惠券放大面板
    @FXML
    public void mainLeft(){
        // Paging stops at page 1 here and at the last page in mainRight.
        if(curCouponPage > 1){
            curCouponPage --;
            showCouponData();
        }
    }

    @FXML
    public void mainRight(){
        if(curCouponPage < couponPageBean.getPageCount()){
            curCouponPage ++;
            showCouponData();
        }
    }

    @FXML
    public void clearPaperCoupon(){
        // Drops paper coupons: cardCouponPrivilege goes back to the card coupons in
        // couponCardInfo, paper data and used ids are cleared, and the gift lines are removed from
        // the list.
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        if(couponsData != null && couponsData.getCouponList() != null)
            for(BigDecimal b : couponsData.getCouponList())
                cardCouponPrivilege = cardCouponPrivilege.add(b);
        currOrderInfoDataList.get(0).setCouponsData(null);
        currOrderInfoDataList.get(0).getUsedCouponIdList().clear();

        if(currOrderInfoDataList.get(0).getCouponOrderDetailDatas() != null) {
            listViewProduct.getItems().removeAll(currOrderInfoDataList.get(0).getCouponOrderDetailDatas());
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
        }
        showCouponData();
        aboutPrice();
    }

    /**
     *  判断当前订单是否正在微信支付，是则锁定并退出
     **/
    public void isLockOrder(ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas ){
        // With online method 1, a wx trade sync for any of these orders locks the checkout and
        // leaves the pane.
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 &&
                wxTradeSyncDatas != null && currOrderInfoDataList != null && currOrderInfoDataList.size() > 0){
            for(ActionCreateWxTradeSyncData actionCreateWxTradeSyncData : wxTradeSyncDatas){
                if(actionCreateWxTradeSyncData != null){
                    for(OrderInfoData orderInfoData : currOrderInfoDataList){
                        if(orderInfoData != null && orderInfoData.getId() == actionCreateWxTradeSyncData.getOrderId()){
                            CateDialogHelper.getInstance().showToastDialog("当前订单正在微信支付，已被锁定!", 1);
                            onBcak();
                            return;
                        }
                    }
                }
            }
        }
    }

}
