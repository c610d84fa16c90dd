/*
 * Runs the fast-food ordering and checkout screen for one open order at a time. Product cells, the
 * search field and the keypad add or edit rows in lvProduct, and each change to that list reaches
 * setBottom. setBottom calls showCheckoutData, which rebuilds the order's detail list from the
 * rows that are not back-temp copies and then calls aboutPrice to derive every amount from the
 * order, its discounts and coupons, and the payments held in paidDataMap. Pay model cells decide
 * how money is taken: manual types use the payment field, while credit, member wallet, wx, alipay
 * and free open dialogs whose callbacks either record a hybrid payment with addPayType or build a
 * VoidCheckoutData. Cash-style checkouts pass through goCheckout, checkoutWithIp and pay, then
 * return to the main pane with the refresh flag set so that onStartRepeat loads a fresh order.
 * Coupon selections and online-pay checkout data are kept in CateSerializableManager, not in this
 * class.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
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
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoListCell;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import info.brilezo.cate.model.table.OrderTradeData;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javafx.application.Platform;
import java.util.LinkedHashMap;
import info.brilezo.cate.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.MarketDiscountData;
import java.util.Collections;
import java.util.function.Consumer;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import javafx.scene.control.ButtonType;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.PosOnlinePayController;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.FastFoodMemberPayController;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.cate.controller.dialog.FastMoneyPayController;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import javafx.collections.ListChangeListener;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.cate.controller.dialog.ProductCountDialogController;
import info.brilezo.cate.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.cate.controller.dialog.TempProductController;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import javafx.event.ActionEvent;
import info.brilezo.cate.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.cate.controller.dialog.ProductCouponDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.ScanCodeFindCardController;
import info.brilezo.cate.controller.dialog.VerifyCouponsController;
import info.brilezo.cate.controller.main.child.FastFoodAllOrderController;
import info.brilezo.cate.model.table.CardInfoData;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.main.child.PosPayRecordController;

/**
 * 快餐店界面
 * <p>
 * This is the fast-food checkout controller. aboutPrice recomputes every price field from the
 * current order, the entered payments, the member and the selected pay model, then refreshes the
 * labels and the dual screen.
 * <p>
 * Fast-food screen controller. It holds the product list, a numeric keypad that types into either
 * the search field or the payment field, and checkout. Line edits apply only to items whose order
 * id is 0.
 * <p>
 * 主页面：快餐页面
 * <p>
 * @Description 点菜界面
 */
public class MainFastFoodController extends BrilezoController {

    /**
     * 视图名称
     */
    public static final String PANE_NAME = "main/main_fast_food";

    // 商品信息

    /**
     * 商品细节
     */
    @FXML
    private FlowPane flowProduct;
    /*----------------------------- 产品 -----------------------------*/
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * Products the grid pages are cut from. initProductData fills it with the whole sorted eat-in
     * list and searchProductData fills it with search hits. The Enter handler in onControl adds
     * its only item when it holds exactly one.
     */
    private ArrayList<ProductData> flowCellList;
    /**
     * Rebuilt by every showProductData call with a page size of 10; onProductDown reads its page
     * count to decide whether a next page exists.
     */
    private PageBean productPageBean;
    /**
     * One-based product page. initProductData and searchProductData reset it to 1, so a new search
     * or a reload always starts on the first page.
     */
    private int curProductPage = 1;

    private static final int MAX_SHOW_PRODUCT_COUNT = 10;
    private static final int MAX_SHOW_COUPON_COUNT = 13;

    @FXML
    private Button btnProductPageUp;

    @FXML
    private Button btnProductPageDown;

    @FXML
    private TextField tfProductSearch;
    /**
     * Built once in onCreate and attached in onControl. onControl removes it before adding it, so
     * a second onControl run does not register it twice.
     */
    private ChangeListener<String> tfProductSearchChangeListener = null;

    /**
     * Focus listener for the payment field. Gaining focus routes keypad input to the payment field
     * instead of the search field.
     */
    private ChangeListener<Boolean> lfPaymentChangeListener = null;
    /**
     * Focus listener for the search field; the mirror of lfPaymentChangeListener. The two flags it
     * sets stay mutually exclusive.
     */
    private ChangeListener<Boolean> tfProductSearchFocusedListener = null;

    // 订单信息

    /*----------------------------- 订单 -----------------------------*/
    @FXML
    private ListView<OrderDetailData> lvProduct;

    /**
     * 管理器
     */
    private CateAppManager cateApp;
    /**
     * Session-wide store shared with other screens: current staff, branch settings, coupon session
     * data, the product cache and the online-pay checkout map.
     */
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    /**
     * Row the edit buttons act on. The selection listener only overwrites it with non-null values,
     * so it keeps the last selected row when the selection clears. setBottom and onDelete set it
     * to null once the list is empty.
     */
    private OrderDetailData curOrderDetailData = null;

    /**
     * The single order shown on screen, chosen by initCurrOrder. showCheckoutData replaces its
     * detail list on each refresh, so the list it holds always mirrors the non-back-temp rows of
     * lvProduct.
     */
    private OrderInfoData curOrderInfoData;
    /**
     * Reused one-element list that setBottom hands to the dual panel; it is cleared and refilled
     * on each call.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    @FXML
    private Label lbOrderNum;

    @FXML
    private Label lbOrderCount;

    @FXML
    private Label labelOrderDetail;

    @FXML
    private Label lbOrderAmount;

    @FXML
    private Label lbOrderCoupon;

    /**
     * 支付方式
     */
    @FXML
    private FlowPane flowPanePayment;
    /**
     * Cell manager for the payment flow pane. initPayModel feeds it the display list, in which wx
     * and alipay may be merged into one cell.
     */
    private BrilezoFlowCellManager<PayModelData> flowCellManager;

    /**
     * Pay models loaded in onStartRepeat, with union skipped unless union display is on;
     * setPayment merges later table changes into it. Entries carry the selected, disabled and
     * amount state across cell rebuilds.
     */
    private ArrayList<PayModelData> payModelDatas;
    /**
     * Pay type to entered amount. The payment text listener keeps only positive amounts, removing
     * the key at zero; addPayType and paid-info reloads add entries directly. Its values plus
     * havePaid give allPayAmount.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    /**
     * Currently selected pay model. Many paths dereference it without a check once a model list
     * exists; initPayModel picks the first displayed model when it is null.
     */
    private PayModelData curPayModelData = null;
    /**
     * Previous selection, restored by selectOLdPayModel when a dialog is cancelled or a method is
     * refused.
     */
    private PayModelData curPayModelDataTemp = null;

    @FXML
    private LabelTextFieldLabelPane lfPayment;

    /**
     * True when the order already has a trade (tradeId not 0), meaning the screen is re-entering a
     * checked-out order; aboutPaymentStatus reads it to decide which pay models stay enabled.
     */
    private boolean isRecheckout = false;

    // 会员信息
    private MemberInfoData payMember;
    /**
     * Debtor picked in the FindDebtor dialog. pay adds the pending credit amount to this user only
     * after fastFoodCheckout succeeds.
     */
    private CreditUserData curCreditUser;
    /**
     * Identity marker: pay credits curCreditUser only when the VoidCheckoutData it receives is
     * this exact object, then clears the field. It is set by onCreditPayWithAmount and by checkout
     * when a credit record is built.
     */
    private VoidCheckoutData pendingCreditCheckoutData = null;
    /**
     * Credit amount waiting to be added to curCreditUser by pay; set in onCreditPayWithAmount or
     * from the credit entry of paidDataMap in checkout.
     */
    private BigDecimal pendingCreditAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 上一次反结账信息
    /** 当前支付的订单信息 */
    private PaidInfoData curPaidInfo;

    @FXML
    private HBox hboxReCheckout;

    @FXML
    private Label labelPaidAmount;

    @FXML
    private Label labelRefundAmount;

    @FXML
    private CheckBox chbRePay;

    @FXML
    private Label labelPayableAmount;

    @FXML
    private Label labelRule;

    @FXML
    private Label lbNeedPay;

    @FXML
    private Label lableChange;

    @FXML
    private CheckBox checkboxInvoice;

    @FXML
    private Button btnDel;

    @FXML
    private Button btnFull;

    @FXML
    private Button btnCheckout;

    @FXML
    private Button btnPoint;

    /**
     * Working text for the numeric keypad. setKeyboardClick reloads it from the focused field at
     * the start of each press, so edits typed directly into a field are not lost.
     */
    private String keyboardValue = "";
    /**
     * Keypad target flags, set by the two focus listeners and by btnFull. When neither is true the
     * keypad changes nothing on screen.
     */
    private boolean isSearchFocus = false;
    private boolean isPayMemtFocus = false;

    /**
     * Sum of line amounts after per-line privileges, from OrderInfoData.getAllAmountWithPrivilege
     * over the non-back-temp rows.
     */
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单总金额
    /**
     * Base for the whole-order, member and card discounts, taken from the order in
     * showCheckoutData. It can differ from allAmount because the order computes which lines count
     * toward it.
     */
    private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单打折基准金额

    /**
     * Whole-order discount as a percentage, where 100 means none and 90 means ten percent off. It
     * is reset to 100 in onStartRepeat and freeOrder, and when the coupon-discount dialog returns
     * 0.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    /**
     * After aboutPrice, the total of the member, whole-order and card discount amounts. Just
     * before that sum it briefly holds only the whole-order part.
     */
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Whole-order coupon amount from the coupon-discount dialog or from the order's saved checkout
     * coupon; freeOrder sets it to allAmount.
     */
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /** 抹零优惠金额 */
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;


    /**
     * Amount removed by the branch rounding rule; positive when rounding lowered shouldAmount and
     * negative when it raised it. Recorded checkouts store maLingPrivilege plus this value as the
     * zero amount.
     */
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单抹零金额
    /**
     * Amount the order must collect after every privilege, service fee and rounding; clamped to 0
     * only through the card coupon rule in aboutPrice.
     */
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单应收金额
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单找零金额
    /**
     * havePaid plus every value in paidDataMap, recomputed by aboutPrice.
     */
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单实收金额
    /**
     * Service fee from OrderInfoData.getRealServerAmount; it is written onto the order before
     * checkout data is built.
     */
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单服务金额

    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单会员打折优惠
    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单优惠券打折优惠
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单优惠券抵扣优惠

    /**
     * Member discount factor, where 1 means none. aboutPrice resets it to 1 before the lookup, and
     * the member pay dialog callbacks overwrite it.
     */
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); // 当前会员折扣
    /**
     * Product of the discount factors of verified card coupons; paper coupon discounts are not
     * multiplied into it.
     */
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); // 当前优惠券折扣

    /** 已支付金额 */
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Income of the earlier trade, kept so that unticking chbRePay can restore havePaid after
     * goAllRecheckout has zeroed it.
     */
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 应退金额 */
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /** 备注 */
    private String remark = "";

    /**
     * Format strings read from the FXML labels' initial text in onCreate. They must be captured
     * before any label is rewritten, because later code replaces the label text with the formatted
     * result.
     */
    private String fmtAllAmount;
    private String fmtCouponAmount;
    private String lbNeedPayText;
    private String lableChangeText;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;

    @FXML
    private Button buttonMoling;

    /**
     * Time of the last accepted checkout-button press, used by setKeyboardClick to block repeats
     * within three seconds.
     */
    private long lastCheckoutClickTime = 0;

    /**
     * Coupon paging state. showCouponData uses a page size of 13 and onCouponDown reads the page
     * count from this bean.
     */
    private PageBean couponPageBean = null;
    private int curCouponPage = 1;
    /**
     * 优惠券
     */
    @FXML
    private FlowPane flowPaneCoupon;
    /**
     * Coupon cell manager; the click handler in onCreate decides between opening the paper coupon
     * dialog and adding another use.
     */
    private BrilezoFlowCellManager<CouponData> couponCellManager;

    @FXML
    private Button btnCouponPageUp;

    @FXML
    private Button btnCouponPageDown;

    @FXML
    private CheckBox checkBoxPay;

    @FXML
    private Button btnClearPayModel;

    @FXML
    private Button btnClearCoupon;

    /**
     * Set just before an automatic onProperty call, so a product without properties raises no
     * toast; onProperty clears it.
     */
    private boolean isAutoProperty = false;

    @FXML
    private HBox hboxMember;

    @FXML
    private Label lbMemberInfo;

    @FXML
    private Button btnPosRecord;

    /**
     * 构造函数，须继承父类构造函数，并传入Pane_Name参数
     */
    public MainFastFoodController() {
        // The base class receives PANE_NAME, the FXML path of this screen.
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        // Managers are fetched first because every later step of onCreate, and the cell handlers,
        // use them.
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        db = CateAppManager.getInstance().getCateTableManager();
        flowCellList = new ArrayList<>();
        orderInfoDatas = new ArrayList<>();

        // Makes the first onStartRepeat load an order, pay models and coupons.
        cateSM.setNeedRefreshCheckout(true);

        // 商品细节
        productFlowManager = new BrilezoFlowCellManager<>(flowProduct, "flowcell/product_fast_food_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Each cell node carries its controller as user data; the clicked cell's
                        // product goes straight to createOrderDetail.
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
                        // Click rules: a selected coupon with limitSuperposed 1 does nothing. An
                        // unselected coupon, a GIFT coupon, or a limitSuperposed 1 coupon that is
                        // not selected opens the paper coupon dialog. A selected coupon of any
                        // other kind goes to plusCoupon for another use.
                        CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
                        CouponData couponData = controller.getItem();
                        // 已选中且 limitSuperposed 为 1 时不做处理
                        if (couponData.isSelected() && couponData.getLimitSuperposed() == 1) {

                        } else if (!couponData.isSelected() || couponData.getCardType().equals("GIFT") || couponData.getLimitSuperposed() == 1) {
                            // 现金券限定了商品时，订单中需含有其中之一才可使用
                            boolean isCanUseCash = false;
                            // A CASH coupon whose limitProduct holds a JSON list of product ids is
                            // usable only when some line of the order has one of those ids. An
                            // empty limitProduct string, or any other card type, is always usable.
                            if (couponData.getCardType().equals("CASH")) {
                                if (!couponData.getLimitProduct().isEmpty()){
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
                                // The dialog is shown first and then filled through initData and
                                // the confirm listener.
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(CouponPaperController.PANE_NAME)
                                        .show();

                                // Marks the coupon as used already when the order carries saved
                                // card info, or when this session already holds coupon data and a
                                // used-coupon count.
                                boolean isUsed = !curOrderInfoData.getCouponCardInfo().isEmpty() ||
                                        cateSM.getCurCouponsData() != null && cateSM.getUsedCouponHahsMap().size() > 0;
                                // Back-temp rows are display-only copies of cancelled quantities,
                                // so they are left out of what the dialog sees.
                                ArrayList<OrderDetailData> detailDatas=new ArrayList<>();
                                for (OrderDetailData data : lvProduct.getItems()) {
                                    if (!data.isBackTemp()){
                                        detailDatas.add(data);
                                    }
                                }
                                // The amount passed adds cardCouponPrivilege back to shouldAmount,
                                // giving the amount due before verified cash cards were taken off.
                                BrilezoController.getController(CouponPaperController.class)
                                        .initData(curOrderInfoData.getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, isUsed,detailDatas);
                                BrilezoController.getController(CouponPaperController.class)
                                        .setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                                            @Override
                                            public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                                                // Session coupon data is created on first use and
                                                // stored in cateSM, where aboutPrice reads it.
                                                CouponsData couponsData = cateSM.getCurCouponsData();
                                                if (couponsData == null) {
                                                    couponsData = new CouponsData();
                                                    cateSM.setCurCouponsData(couponsData);
                                                }
                                                // Cash coupon amounts join the session coupon list,
                                                // and aboutPrice adds that list into
                                                // cardDiscountPrivilege.
                                                if (couponAmount != null) {
                                                    couponsData.getCouponList().add(couponAmount);
                                                    aboutPrice();
                                                }
                                                // Discount factors join the session discount list;
                                                // aboutPrice applies each to what is left of the
                                                // discount base.
                                                if (discount != null) {
                                                    couponsData.getDiscountList().add(discount);
                                                    aboutPrice();
                                                }
                                                // The gift product id is recorded, then a line is
                                                // made by product type: type 2 asks for a time
                                                // price, type 4 asks for a weight, a package opens
                                                // the package dialog, and anything else is added
                                                // straight away with count 1.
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
                                                // Counts one more use of this coupon id;
                                                // showCouponData reads the count to mark the cell
                                                // selected and show the use count.
                                                if (cateSM.getUsedCouponHahsMap().get(couponData.getId()) == null) {
                                                    cateSM.getUsedCouponHahsMap().put(couponData.getId(), 1);
                                                } else {
                                                    Integer count = cateSM.getUsedCouponHahsMap().get(couponData.getId());
                                                    count = count + 1;
                                                    cateSM.getUsedCouponHahsMap().put(couponData.getId(), count);
                                                }
                                                showCouponData();
                                            }

                                            // Gift line for a paper coupon. A base discount of 1
                                            // and a base coupon equal to the full amount make the
                                            // line net to zero, and couponType 2 marks it as
                                            // given. It is inserted at the top and listed in
                                            // cateSM so that onClearCoupon can remove it; unlike
                                            // the card-verify version it is not saved to the
                                            // database.
                                            private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                                                giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                                                giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                                                giveOrderDetailData.setCouponType(2);
                                                lvProduct.getItems().add(0, giveOrderDetailData);
                                                cateSM.getCouponOrderDetails().add(giveOrderDetailData);
                                                showCheckoutData();
                                            }
                                        });
                            } else {
                                // Shown when a product-limited CASH coupon matches no line of the
                                // order.
                                CateDialogHelper.getInstance()
                                        .showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
                            }
                        } else {
                            // 已选中的非礼品券再次点击
                            plusCoupon(couponData);
                        }
                    }
                });

        // Order rows use the fast-food list cell FXML.
        lvProduct.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/fast_food_order_info_list_cell"));

        // The product grid is filled once here; later the product table observer and clearing the
        // search field reload it.
        initProductData();

        // Reads the label templates before showCheckoutData or aboutPrice overwrites the label
        // text.
        fmtAllAmount = lbOrderAmount.getText();
        fmtCouponAmount = lbOrderCoupon.getText();
        fmtPayableAmount = labelPayableAmount.getText();
        lbNeedPayText = lbNeedPay.getText();
        lableChangeText = lableChange.getText();
        fmtPaidAmount = labelPaidAmount.getText();
        fmtRefundAmount = labelRefundAmount.getText();

        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();

        // Pay model cell click: selects the model, loads its amount into the field, then branches
        // on pay type to open the matching dialog.
        flowCellManager = new BrilezoFlowCellManager<>(flowPanePayment, "flowcell/checkout_payment",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();
                        // Models disabled by aboutPaymentStatus ignore clicks, for example every
                        // type but cash and union on a re-entered order without re-pay.
                        if (controller.getItem().isDisable()) {
                            return;
                        }
                        // The old selection is kept in curPayModelDataTemp so that it can be
                        // restored when the new type is refused or its dialog is cancelled.
                        if (curPayModelData != null) {
                            curPayModelData.setSelected(false);
                            curPayModelDataTemp = curPayModelData;
                        }
                        curPayModelData = controller.getItem();
                        curPayModelData.setSelected(true);
                        // Rebuilds the cells so the selection change shows.
                        initPayModel();

                        if (curPayModelData != null) {
                            lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
                        }

                        // In hybrid mode a type that cannot join the payments already entered is
                        // undone: the previous model comes back, or the first model if the
                        // previous one cannot join either, and no dialog opens.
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
                                // The field shows the restored model's stored amount, or stays
                                // empty when that amount is zero.
                                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                                    lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                                    lfPayment.getTextField().selectEnd();
                                } else {
                                    lfPayment.getTextField().clear();
                                }
                            }
                            // Leaves before the pay-type switch below, so no payment dialog is
                            // opened.
                            return;
                        }

                        // Setting the text fires the payment text listener, which writes the
                        // amount back into paidDataMap and recomputes prices.
                        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                        } else {
                            lfPayment.getTextField().clear();
                        }
                        lfPayment.getTextField().requestFocus();
                        lfPayment.getTextField().selectEnd();

                        // Online dialogs lock the field after a scan; choosing a model unlocks it
                        // again.
                        resetPayway();
                        // Outside hybrid mode, choosing a model clears every entered payment
                        // first, so only one type holds an amount at a time.
                        isHybridPay(checkBoxPay.isSelected());
                        switch (curPayModelData.getPayType()) {
                            case "credit":
                                // compareTo below 1 means the amount still due (shouldAmount minus
                                // havePaid) is zero or negative, so credit is refused and the old
                                // model returns.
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
                                // Confirming a debtor starts creditCheckout; cancelling the search
                                // returns to the previous model.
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
                                // The member wallet needs a positive amount due, for example 30.00
                                // due with 0 paid; it then goes through member.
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
                                    // In union POS mode an empty union port setting blocks online
                                    // payment until it is configured.
                                    if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                                        CateDialogHelper.getInstance()
                                                .showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                        selectOLdPayModel();
                                        return;
                                    } else {
                                        // initPayModel sets combine when wx and alipay share one
                                        // cell; that cell scans either kind of code through
                                        // wxOrAlipay.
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
                                // When the branch setting does not use alipay, alipay acts as a
                                // manual type like cash: the field is filled with its stored
                                // amount and a positive amount is recorded without any dialog.
                                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.FALSE) {
                                    lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
                                    if (!paidDataMap.containsKey(curPayModelData.getPayType()) && !lfPayment.getTextField().getText().trim().isEmpty()
                                            && BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                                    }
                                } else {
                                    // With alipay in use, the same rules as wx apply: a positive
                                    // amount due is needed and union POS mode needs its port
                                    // setting.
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
                                // A free order needs a positive amount due, for the same reason as
                                // credit.
                                if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    CateDialogHelper.getInstance()
                                            .showToastDialog("应付金额为零，不能使用免单!", 1);
                                    selectOLdPayModel();
                                    return;
                                }

                                // A free order cannot be mixed with other payments. The old model
                                // is restored first, then the warning depends on whether an
                                // online-style payment (wx, wallet, credit, alipay when in use,
                                // union_online) or only manual payments exist.
                                if (paidDataMap.size() > 0) {
                                    selectOLdPayModel();
                                    if (paidDataMap.get("wx") != null ||
                                            paidDataMap.get("member_wallet") != null ||
                                            paidDataMap.get("credit") != null ||
                                            (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE &&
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
                                // Needs the eat_order_free permission on the current staff, or a
                                // verification dialog that returns a permission list containing
                                // it; cancelling that dialog restores the old model.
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
                                            selectOLdPayModel();
                                        }
                                    });
                                }
                                break;
                            default:
                                // Manual types such as cash only need a price refresh; the amount
                                // is entered through the field.
                                aboutPrice();
                                break;
                        }
                    }
                });

        tfProductSearchChangeListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // An empty or null search restores the full eat-in product list instead of
                // searching for an empty string.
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
                if (newValue) {
                    // Payment field focus makes the keypad type into it.
                    MainFastFoodController.this.isSearchFocus = false;
                    MainFastFoodController.this.isPayMemtFocus = true;
                }
            }
        };

        tfProductSearchFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // Search field focus makes the keypad type into the search text.
                    MainFastFoodController.this.isSearchFocus = true;
                    MainFastFoodController.this.isPayMemtFocus = false;
                }
            }
        };
    }

    //创建点菜数据
    private void createOrderDetail(ProductData productData) {
        //如果商品下架或不在供应时间
        if (productData.getStatus() != 1 ||
                !CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
            // A product whose status is not 1, or one outside its offer time, is ignored without
            // any message.
            return;
        }

        // Type 2 products get their price entered in a dialog, and the resulting row arrives
        // through its confirm listener.
        if (productData.getType() == 2) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
            BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
            BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                @Override
                public void onConfirm(OrderDetailData orderDetail) {
                    afterCreateOrderDetail(orderDetail, productData);
                }
            });
        } else if (productData.getType() == 4) {
            // Type 4 products are weighed in a dialog before the row exists.
            CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodWeighProductController.PANE_NAME).show();
            BrilezoController.getController(FastFoodWeighProductController.class).setProduct(productData, "eatIn");
            BrilezoController.getController(FastFoodWeighProductController.class).setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
                @Override
                public void createOrderDetail(OrderDetailData orderDetail) {
                    afterCreateOrderDetail(orderDetail, productData);
                }
            });
        } else {
            // Other products get a row with count 1 at once.
            afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
        }
    }

    /**
     * Adds a new row or merges it into an equal one, after a stock check, then may auto-open the
     * method or property pane.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailTemp, ProductData productData) {
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderDetailData data:lvProduct.getItems()) {
            if (!data.isBackTemp()) detailDatas.add(data);
        }
        // With isAdd true, isStock adds the new row's count on top of the rows already listed; on
        // refusal nothing is added.
        if (!isStock(orderDetailTemp, detailDatas, true, 0)) return;

        // Two rows merge only when all 14 of these parts match, including remark, price, weight,
        // cancel count and order id. Adding the same plain product twice gives equal keys, so the
        // second press raises the first row's count from 1 to 2 instead of adding a row.
        String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s",
                orderDetailTemp.getProductName(),
                OrderDetailData.getMethodAndPropertyText(orderDetailTemp.createMethodText(), orderDetailTemp.createPropertyText()),
                orderDetailTemp.getCouponType(),
                orderDetailTemp.getBaseCoupon(),
                orderDetailTemp.getBaseDiscount(),
                orderDetailTemp.getRemark(),
                orderDetailTemp.getStatus(),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailTemp.getWeight()),
                orderDetailTemp.getWeightUnit(),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailTemp.getTimePrice()),
                orderDetailTemp.getBasePrice(),
                orderDetailTemp.isPrintSplitOrder(),
                orderDetailTemp.getCancelCount(),
                orderDetailTemp.getOrderId());
        // Keeps the first row for each key, so a later duplicate row in the list is never the
        // merge target.
        HashMap<String, OrderDetailData> hashMap = new HashMap<>();
        for (OrderDetailData data : lvProduct.getItems()) {
            String data_key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s",
                    data.getProductName(),
                    OrderDetailData.getMethodAndPropertyText(data.createMethodText(), data.createPropertyText()),
                    data.getCouponType(),
                    data.getBaseCoupon(),
                    data.getBaseDiscount(),
                    data.getRemark(),
                    data.getStatus(),
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getWeight()),
                    data.getWeightUnit(),
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getTimePrice()),
                    data.getBasePrice(),
                    data.isPrintSplitOrder(),
                    data.getCancelCount(),
                    data.getOrderId());
            if (hashMap.get(data_key) == null) {
                hashMap.put(data_key, data);
            }
        }

        if (hashMap.get(key) == null) {
            // A new row changes the list, which fires the list listener and so setBottom;
            // selecting it updates curOrderDetailData through the selection listener.
            lvProduct.getItems().add(orderDetailTemp);
            lvProduct.getSelectionModel().select(lvProduct.getItems().size() - 1);
        } else {
            // Raising a count does not change the list structure, so the list listener does not
            // fire; refresh and setBottom are called by hand.
            hashMap.get(key).plusCount(orderDetailTemp.getCount());
            lvProduct.getSelectionModel().select(hashMap.get(key));
            lvProduct.refresh();
            setBottom();
        }

        // The method pane takes priority when both auto-show settings are on; the property pane is
        // flagged as automatic so that a product without properties stays silent.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
            onMethod();
        } else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
            isAutoProperty = true;
            onProperty();
        }
    }



    @Override
    protected void onStartRepeat() {
        // Runs each time the pane is shown; the POS record button appears only in union POS mode.
        btnPosRecord.setVisible(cateSM.isUnionPos());
        cateSM.setOrderType(4);
        // A full reset happens only when the flag is set: on first creation, after a checkout, or
        // after an online payment finds the order already checked out.
        if(cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);
            initCurrOrder();

            // Discount and member state from the previous order must not carry over.
            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
            couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

            payMember = null;

            hboxMember.setVisible(false);

            curCreditUser = null;

            //非会员界面初始状态
            curPayModelData = null;
            // Payments are cleared before the pay model list is reloaded from the table.
            paidDataMap.clear();
            payModelDatas.clear();

            checkBoxPay.setSelected(false);

            // Paper coupon session state and the gift rows it added are dropped together.
            cateSM.setCurCouponsData(null);
            cateSM.getUsedCouponHahsMap().clear();
            cateSM.getCouponOrderDetails().clear();

            //支付方式
            for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete()) {
                // Union is hidden unless union display is switched on.
                if (!cateSM.getUnionShow() && payModelData.getPayType().equals("union")) {
                    continue;
                }
                payModelDatas.add(payModelData);
            }
            // initCurrOrder adds rows later through Platform.runLater, so this call may see an
            // empty list; when the rows arrive, the list listener runs setBottom and
            // showCheckoutData again.
            showCheckoutData();
        }
    }

    @Override
    protected void onStart() {
        lbOrderCount.setText("共0项，金额：￥0.00");
    }

    //点击新增订单时想查找空的订单查找，没有就新增
    public void initCurrOrder() {
        // The previous order's rows are removed before a new order is chosen.
        lvProduct.getItems().clear();

        // An order waiting for re-checkout is preferred, then an existing empty fast-food order;
        // only when both queries are empty is a new eat-in order created and stored with isDelete
        // TRUE.
        ArrayList<OrderInfoData> infoDatas = db.getOrderInfoTable().findDataByFastFoodRecheckout();
        if (infoDatas.size() == 0) {  // 优先补录
            infoDatas = db.getOrderInfoTable().findDataByFastFood();
        }
        if (infoDatas.size() > 0) {
            curOrderInfoData = infoDatas.get(0);
        } else { // 没有空单,创建一个
            curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("eatIn");
            curOrderInfoData.setIsDelete(CateTableData.TRUE);
            db.getOrderInfoTable().addData(curOrderInfoData);
        }

        // Rows are loaded on the FX thread later. For a row with a positive count and a positive
        // cancel count, a clone flagged back-temp with count 0 is added right after it; every
        // total and stock check skips such rows.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                for (OrderDetailData data : db.getOrderDetailTable().findDataListByOrderId(curOrderInfoData.getId())) {
                    lvProduct.getItems().add(data);
                    if (data.getCount() > 0 && data.getCancelCount() > 0) {
                        try {
                            OrderDetailData cancelData = data.clone();
                            cancelData.setBackTemp(true);
                            cancelData.setCount(0);
                            lvProduct.getItems().add(cancelData);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Recomputes the whole checkout side from the list: resets privileges, rebuilds the order's
     * detail list, sets the re-checkout state, reloads saved coupon and zero amounts, then
     * rebuilds pay cells, prices and coupon cells.
     */
    private void showCheckoutData() {
        //初始化数据
        chbRePay.setSelected(false);
        checkBoxPay.setVisible(true);
        checkBoxPay.setManaged(true);
        // The field shows the current type's stored amount; setting the text fires the payment
        // listener, which may change paidDataMap.
        if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null
                && paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().setText("");
        }
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //应付金额
        shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //找零金额
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //实收金额
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        //应退
        shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        //会员折扣
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        //全部金额
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // The order's detail list becomes a fresh CopyOnWriteArrayList of the non-back-temp rows;
        // aboutPrice, the coupon checks and the dual panel read this list.
        CopyOnWriteArrayList<OrderDetailData> detailDatas = new CopyOnWriteArrayList<>();
        for (OrderDetailData data:lvProduct.getItems()) {
            if (!data.isBackTemp()) detailDatas.add(data);
        }
        curOrderInfoData.setOrderDetailDatas(detailDatas);
        allAmount = OrderInfoData.getAllAmountWithPrivilege(curOrderInfoData.getOrderDetailDatas());
        // Adds to zero, so this is the order's own discount base.
        orderDiscountBaseAmount = orderDiscountBaseAmount.add(curOrderInfoData.getOrderDiscountBaseAmount());

        lbOrderAmount.setText(String.format(fmtAllAmount, allAmount));
        lbOrderCoupon.setText(String.format(fmtCouponAmount, "0.00"));

        //更新补录数据、已付金额、应退
        if (curOrderInfoData.getTradeId() == 0) {// 未收银过的订单
            isRecheckout = false;
            havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

            labelPaidAmount.setVisible(false);
            labelRefundAmount.setVisible(false);

            hboxReCheckout.setManaged(false);
            hboxReCheckout.setVisible(false);
            chbRePay.setVisible(false);

            // With isRecheckout false and hybrid false, every pay model is enabled.
            aboutPaymentStatus(isRecheckout, false, false);


            //历史支付信息
            curPaidInfo = JSON.parseObject(curOrderInfoData.getPaidInfo(), PaidInfoData.class);
            //获取以付款方式
            if (curPaidInfo != null) {
                // The checkbox is ticked before the amounts are put back, because its listener
                // clears paidDataMap; disabling it keeps the mode fixed while those payments
                // stand.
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

                // A wallet payment restores its member, which shows the member box and enables the
                // member discount lookup.
                if (curPaidInfo.getMember() != null) {
                    payMember = curPaidInfo.getMember();

                    initMemberinfo(payMember);
                }
            } else {
                checkBoxPay.setDisable(false);
            }
        }else {

            // A checked-out order: havePaid becomes the earlier trade's income, for example 50.00,
            // and both it and havePaidTemp keep that value so re-pay can later zero and restore
            // it.
            isRecheckout = true;  //已收银过的订单，补录
            OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId());
            havePaid = orderTradeDataOld.getIncomeAmount();
            havePaidTemp = orderTradeDataOld.getIncomeAmount();

            labelPaidAmount.setVisible(true);
            labelRefundAmount.setVisible(true);
            chbRePay.setVisible(true);

            hboxReCheckout.setManaged(true);
            hboxReCheckout.setVisible(true);

            // With isRecheckout true and re-pay off, only cash and union stay enabled.
            aboutPaymentStatus(isRecheckout, false, false);

            curPaidInfo = null;
            checkBoxPay.setDisable(false);

        }



        // Saved strings from the order; an empty string means no saved coupon or zero amount, and
        // the earlier values set above stand.
        if (!curOrderInfoData.getCheckoutCoupon().isEmpty()) {
            couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutCoupon());
        }
        if (!curOrderInfoData.getCheckoutZeroAmount().isEmpty()) {
            maLingPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutZeroAmount());
        }

        // cardCouponPrivilege is rebuilt from the cash amounts in the order's saved card info,
        // which initCardInfo writes when a card is verified.
        cardCouponPrivilege =  BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        CouponsData couponsData = JSON.parseObject(curOrderInfoData.getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }

        // Order matters: pay cells first, so a default model exists before aboutPrice checks the
        // member discount, then prices, then coupon cells.
        initPayModel();

        aboutPrice();
        showCouponData();
    }

    /**
     * Builds the display list from payModelDatas: copies stored amounts onto each model, puts cash
     * first, and with the combine setting on merges wx and alipay into one cell when alipay is in
     * use.
     */
    private void initPayModel() {
        ArrayList<PayModelData> modelDatas = new ArrayList<>();

        for (PayModelData data : payModelDatas) {
            //选中状态
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                // Each model takes its amount from paidDataMap; a model with no entry keeps
                // whatever amount it already held.
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }

            // combine is recomputed on every call, so turning the setting off splits the cell
            // again.
            data.setCombine(false);

            // Cash always goes to the front of the display list.
            if (data.getPayType().equals("cash")) {
                modelDatas.add(0, data);
            } else {
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)
                        ) { // 选择了合并选项
                    //只添加一个
                    if (data.getPayType().equals("alipay")) {
                        // When the branch does not use alipay (value 0), alipay is listed on its
                        // own here. The wx branch below then lists wx on its own as well.
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.FALSE) {
                            modelDatas.add(data);
                        } else {  //如果使用了支付宝打开
                            // With alipay in use, alipay folds into a wx cell already listed: that
                            // cell is flagged combine and, if it has no amount of its own, takes
                            // alipay's. Otherwise alipay is added and wx may later fold into it.
                            boolean needAdd = true;

                            for (PayModelData payModelData : modelDatas) {
                                if (payModelData.getPayType().equals("wx")) {
                                    if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                            payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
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
                        // The mirror case for wx: it folds into an alipay cell already listed, but
                        // only while alipay is in use.
                        boolean needAdd = true;

                        for (PayModelData payModelData : modelDatas) {
                            if (payModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() != CateTableData.FALSE) {
                                if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                        payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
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

                    } else { // 其他支付方式
                        modelDatas.add(data);
                    }
                } else { // 没有选择合并选项
                    modelDatas.add(data);
                }
            }
        }
        //默认选中第一个支付方式
        if (modelDatas.size() > 0) {
            // With no selection, the first displayed model, cash when it exists, becomes both
            // current and previous, and the field gets focus.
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

        // The clear-payments button appears only in hybrid mode with at least one payment entered.
        btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size() != 0);
        btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size() != 0);
    }

    //判断该支付方式能否与已有支付方式混合支付
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        // True when this type cannot join the payments already entered. wx is refused when
        // paidDataMap holds curPayModelData's type, holds alipay while alipay is in use, or holds
        // union_online. alipay is checked only while in use and is refused on wx,
        // curPayModelData's type or union_online. member_wallet is refused when curPayModelData's
        // type is present. Every other type is accepted.
        switch (payData.getPayType()) {
            //交叉支付，已使用【当前支付方式/支付宝/联合】、再支付微信 禁用
            case "wx":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) return true;
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE && paidDataMap.containsKey("alipay"))
                    return true;
                if (paidDataMap.containsKey("union_online")) return true;
                break;
            //启用支付宝时，已使用【微信/当前支付方式/联合】、再支付支付宝 禁用
            case "alipay":
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() != CateTableData.TRUE) break;
                if (paidDataMap.containsKey("wx")) return true;
                if (paidDataMap.containsKey(curPayModelData.getPayType())) return true;
                if (paidDataMap.containsKey("union_online")) return true;
                break;
            case "member_wallet"://钱包支付
                if (paidDataMap.containsKey(curPayModelData.getPayType())) return true;
                break;
        }
        return false;
    }

	/**
	 * Clearing the text fires the payment listener first. Then the map and every model amount are
	 * emptied, so the final put adds something only for a current model that was not among
	 * payModelDatas.
	 */
	private void clearPaymentDatas(){
		lfPayment.getTextField().clear();
		paidDataMap.clear();
		for (PayModelData data : payModelDatas) {
			data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
		if (curPayModelData != null && curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
		}
		initPayModel();
	}
	
	private void resetPayway(){
		// Online payment callbacks lock the field after a scan; this unlocks it when another model
		// is chosen.
		lfPayment.getTextField().setEditable(true);
	}
	
	// 切换老的支付方式
	private void selectOLdPayModel(){
		// Restores the previous model. Types that always open a dialog are swapped for the first
		// model, so cancelling a scan from wx with wx also as the previous model lands on the
		// first model instead of wx.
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
		// The field mirrors the restored type's stored amount; a zero amount shows as empty text.
		if(paidDataMap.containsKey(curPayModelData.getPayType())){
			lfPayment.getTextField().setText(
					paidDataMap.get(curPayModelData.getPayType()).compareTo(
							BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
			lfPayment.getTextField().selectEnd();
		}else{
			lfPayment.getTextField().clear();
		}
		// Prices are recomputed because the member discount depends on the selected type.
		aboutPrice();
	}
	
	private boolean isOldPayModel(PayModelData payModelData){
		// Types that open a dialog when picked: wx, free, member_wallet, credit, union_online, and
		// alipay while alipay is in use.
		return payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free") || payModelData.getPayType().equals("member_wallet")
				|| payModelData.getPayType().equals("credit")
				 || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE && payModelData.getPayType().equals("alipay"))
				 || payModelData.getPayType().equals("union_online");
	}
	
	// 设置支付方式状态
	public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay){
		// On a re-entered order, re-pay enables every model while otherwise only cash and union
		// stay enabled. On a new order outside hybrid mode every model is enabled; in hybrid mode
		// the flags are left as they were.
		for (PayModelData payModelData : payModelDatas) {
			if (isRechcekout) {
				if (isRePay) {
					payModelData.setDisable(false);
				} else {
					if (payModelData.getPayType().equals("cash")|| payModelData.getPayType().equals("union")) {
						payModelData.setDisable(false);
					} else {
						payModelData.setDisable(true);
					}
				}
			} else {
				if (isHybirdPay) {
					if (!payModelData.getPayType().equals("free")) {
					} else {
					}
				} else {
					payModelData.setDisable(false);
				}
			}
		}
		initPayModel();
	}
	
	private void setPayment(){
		// Merges table changes into payModelDatas while keeping its order. The LinkedHashMap
		// preserves positions, existing types take over amount, selection and disabled state onto
		// the fresh table object, deleted types are dropped, and new undeleted types are appended
		// at the end.
		LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
		for (PayModelData data : payModelDatas) {
			payMedelHashmap.put(data.getPayType(), data);
		}
		for (PayModelData data : db.getPayModelTable().getAllDataList()) {
			if(!cateSM.getUnionShow() && data.getPayType().equals("union")){
				continue;
			}
			if (payMedelHashmap.get(data.getPayType()) != null) {
				if(data.getIsDelete() == CateTableData.TRUE){
					payMedelHashmap.remove(data.getPayType());
					// Deleting the selected type clears the selection, so initPayModel below picks
					// the first displayed model.
					if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
						curPayModelData = null;
					}
				}else{
					data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
					data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
					data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
					payMedelHashmap.put(data.getPayType(), data);
					// The selection is repointed to the fresh object so later amount writes reach
					// the object the cells display.
					if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
						curPayModelData = data;
					}
				}
			} else {
				if(data.getIsDelete() == CateTableData.FALSE){
					payMedelHashmap.put(data.getPayType(), data);
				}
			}
		}
		payModelDatas.clear();
		for (PayModelData data : payMedelHashmap.values()) {
			payModelDatas.add(data);
		}
		initPayModel();
	}
	
	private void showCouponData(){
		// Pages the fast-food coupons 13 at a time; for example, 30 coupons on page 2 give
		// firstIndex 13 and toIndex 26.
		ArrayList<CouponData> couponDatas = db.getCouponTable().getDataByFastFood();
		couponPageBean = new PageBean(couponDatas.size(), 13);
		couponPageBean.setCurPage(curCouponPage);
		int pagesSize = couponPageBean.getPageSize();
		int firstIndex = (curCouponPage - 1) * pagesSize;
		int toIndex = curCouponPage * pagesSize;
		if (toIndex > couponDatas.size()) {
			toIndex = couponDatas.size();
		}
		if (firstIndex > toIndex) {
			firstIndex = 0;
			couponPageBean.setCurPage(1);
		}
		List<CouponData> cardInfoDatas = couponDatas.subList(firstIndex, toIndex);
		for (CouponData data : cardInfoDatas) {
			// Selection and use count come from the session map keyed by coupon id, so they
			// survive paging and table reloads.
			if(cateSM.getUsedCouponHahsMap().get(data.getId()) != null){
				data.setSelected(true);
				data.setUseCount(cateSM.getUsedCouponHahsMap().get(data.getId()));
			}else{
				data.setSelected(false);
				data.setUseCount(0);
			}
		}
		couponCellManager.setDatas(new ArrayList<CouponData>(cardInfoDatas));
		if (curCouponPage == 1) {
			// The exceed style marks an arrow that can move; page 1 removes it from the up arrow.
			btnCouponPageUp.getStyleClass().removeAll("button-coupon-exceed");
		} else {
			btnCouponPageUp.getStyleClass().add("button-coupon-exceed");
		}
		if (curCouponPage == couponPageBean.getPageCount() || couponPageBean.getPageCount() == 0) {
			btnCouponPageDown.getStyleClass().removeAll("button-coupon-exceed");
		} else {
			btnCouponPageDown.getStyleClass().add("button-coupon-exceed");
		}
		// Arrows appear only when there are more than 13 coupons, which is more than one page.
		btnCouponPageUp.setManaged(couponDatas.size() > 13);
		btnCouponPageUp.setVisible(couponDatas.size() > 13);
		btnCouponPageDown.setManaged(couponDatas.size() > 13);
		btnCouponPageDown.setVisible(couponDatas.size() > 13);
		btnCouponPageUp.setDisable(curCouponPage == 1);
		btnCouponPageDown.setDisable(curCouponPage == couponPageBean.getPageCount() || couponPageBean.getPageCount() == 0);
		// The clear button shows once any coupon has been used in this session.
		btnClearCoupon.setManaged(cateSM.getUsedCouponHahsMap().size() > 0);
		btnClearCoupon.setVisible(cateSM.getUsedCouponHahsMap().size() > 0);
	}

    /**
     * 算价
     */
    private void aboutPrice() {
        //计算
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        // Wrapped in a one-element list because the order helpers and the dual panel take lists of
        // orders.
        currOrderInfoDataList.add(curOrderInfoData);
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() == null)
                continue;
            detailDatas.addAll(data.getOrderDetailDatas());
        }
        // Cells re-render so row totals reflect any change in line privileges.
        lvProduct.refresh();
        // 根据商品详情数据计算商品优惠的额度
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);// 商品优惠券
        BigDecimal productDiscountAmount = OrderInfoData
                .getAllDiscountAmount(detailDatas);
        // Totals of per-line coupons and discounts are stored on the order for later use.
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        // 总计金额（除去优惠券和折扣）
        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        lbOrderAmount.setText(String.format(fmtAllAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount)));
        lbOrderNum.setText(String.format("单号：%s", curOrderInfoData == null ? "——" : String.valueOf(curOrderInfoData.getId())));

        // For example, havePaid 20.00 on a re-entered order plus cash 30.00 in the map gives
        // allPayAmount 50.00.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        // 判断当前选中的付款方式是否有指定的会员折扣
        if (payMember != null && !checkBoxPay.isSelected() && curPayModelData != null && !curPayModelData.getPayType().equals("free")
                && (paidDataMap.size() == 0 || paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null))
        {
            MarketDiscountData marketDiscountData = null;
            // 全单折扣后-会员
            CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<OrderDetailData>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() == null)
                    continue;
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
            if (curPayModelData != null
                    && (curPayModelData.getPayType().equals("cash")
                    || curPayModelData.getPayType().equals("alipay")
                    && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE
                    || curPayModelData.getPayType().equals("wx")
                    || curPayModelData.getPayType().equals("member_wallet")
                    || curPayModelData.getPayType().equals("credit")))
                marketDiscountData = CateAppManager.getInstance()
                        .getRestaurantWorker()
                        .findUsefulMarketDiscount(orderDiscountBaseAmount,
                                payMember.getMemberLevelId(),
                                currOrderInfoDataList.get(0).getModuleKey(),
                                curPayModelData.getPayType(),
                                orderDeitalList);
            if (marketDiscountData != null) {
                // The discount amount is floored to two places, and the factor is kept for the
                // stored combined discount.
                memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());// 得到会员的折扣后的优惠价格
                curMemberDiscount = marketDiscountData.getDiscount();
            } else {
                memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            }
        }
        // 当前得到的折扣 - 全单折扣
        discountPrivilege = BrilezoUtilsBigDecimal
                .getBigDecimal("100")
                .subtract(curDiscount)
                .multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege))//---减去会员折扣后
                .divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2,
                        BigDecimal.ROUND_HALF_UP);
        // 计算卡信息--
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // discountPrivilege here is the whole-order part only: (100 − curDiscount) × (base −
        // member discount) / 100 at scale 2; for example base 100, member 5 and curDiscount 90
        // give 10 × 95 / 100 = 9.50. Card discounts saved on the order are read next.
        CouponsData couponsData = JSON.parseObject(
                currOrderInfoDataList.get(0).getCouponCardInfo(),
                CouponsData.class);
        // Each card discount applies to what is left; for example base 100 with no other discount
        // and factors 0.9 then 0.8 gives 10 then (100 − 10) × 0.2 = 18, so 28 in all, and
        // curCardDiscount becomes 0.72.
        if (couponsData != null && couponsData.getDiscountList() != null) {
            cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
            BigDecimal newDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for (BigDecimal discount : couponsData.getDiscountList()) {
                newDiscountBaseAmount = orderDiscountBaseAmount
                        .subtract(discountPrivilege)
                        .subtract(memberDiscountPrivilege)
                        .subtract(cardDiscountPrivilege);
                cardDiscountPrivilege = cardDiscountPrivilege
                        .add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal
                                .getBigDecimal("1").subtract(discount)));
                curCardDiscount = curCardDiscount.multiply(discount).setScale(
                        2, BigDecimal.ROUND_HALF_UP);
            }
        }
        // Paper coupons from this session: cash amounts add straight into cardDiscountPrivilege,
        // and discount factors apply to the remaining base as above, without changing
        // curCardDiscount.
        if (cateSM.getCurCouponsData() != null) {
            CouponsData couponsData1 = cateSM.getCurCouponsData();
            if (couponsData1.getCouponList() != null) {
                for (BigDecimal coupon : couponsData1.getCouponList()) {
                    cardDiscountPrivilege = cardDiscountPrivilege.add(coupon);
                }
            }
            if (couponsData1.getDiscountList() != null) {
                BigDecimal newDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                for (BigDecimal discount : couponsData1.getDiscountList()) {
                    newDiscountBaseAmount = orderDiscountBaseAmount
                            .subtract(discountPrivilege)
                            .subtract(memberDiscountPrivilege)
                            .subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege
                            .add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal
                                    .getBigDecimal("1").subtract(discount)));
                }
            }
        }
        // 总折扣 = 会员折扣 + 全单 + 卡
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        // 计算服务费
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));
        // 计算应收
        shouldAmount = allAmount.subtract(discountPrivilege)
                .subtract(couponPrivilege.add(cardCouponPrivilege))
                .subtract(maLingPrivilege).add(serverAmount).add(
                        currOrderInfoDataList.get(0).getFreight())
                .add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference())
                .divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2,
                        BigDecimal.ROUND_HALF_UP);
        // 按照自定义 计算应收（抹零）
        String ruleEnd = calculateShouldAmountByAccuracyType();
        // 应收小于0且卡优惠券可以抵回时，用卡优惠券扣减超出的优惠
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                && shouldAmount.add(cardCouponPrivilege).compareTo(
                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            // shouldAmount was set to allAmount minus total discounts, coupons and zero amount,
            // plus service, freight, booking and lowest difference, at two places, then rounded by
            // the branch rule. When it falls below zero but card coupons cover the shortfall, the
            // card coupon amount shrinks by it; for example −3.00 with 10.00 in card coupons
            // leaves 7.00 and shouldAmount 0.
            if (cardCouponPrivilege.add(shouldAmount).compareTo(
                    BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1)// 优惠券够减
            {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }

            shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        }

        // The coupon label totals every reduction: coupon, card coupon, discounts and zero amount.
        lbOrderCoupon.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));
        // Only a negative remainder is kept as a refund; for example, havePaid 50.00 against a new
        // total of 42.00 gives −8.00, while a total of 60.00 gives 0.
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0)// 已收
            // 不用退款
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Without a refund, change is everything paid minus the total, so 50.00 cash on 42.50 due
        // gives 7.50. With a refund, change is only the new payments beyond havePaid. Negative
        // change is raised to 0.
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0)// 已付多时计算要退款情况
        {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0)// 最小找零0
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // 刷新账单
        labelRefundAmount.setText(String.format(fmtRefundAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));
        // 显示会员折扣优惠价格
        String couponEnd = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";
        // Payable is the total minus havePaid, shown as 0.00 when negative.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? "0.00"
                            : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))
        ));
        // Shows the rounding note followed by the member saving, when there is one.
        labelRule.setText(String.format("%s%s", ruleEnd, couponEnd));
        // Still-to-pay is the total minus everything paid, never shown below 0.00.
        lbNeedPay.setText(String.format(lbNeedPayText, shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        lableChange.setText(String.format(lableChangeText, BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)));

        // The button shows the manual zero amount plus the rule's rounding once a manual zero
        // amount is set.
        buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "自动抹零" : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
        labelPaidAmount.setText(String.format(fmtPaidAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        // The customer display gets the payable amount floored to two places.
        CateAppManager.getInstance().getRestaurantWorker()
                .writeCustomerDisplay(3, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2(
                        shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                                ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
                                : shouldAmount.subtract(havePaid))));

        // The dual screen lists only top-level rows (packageId 0) with a positive count, kept
        // sorted as they are added.
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0) {
                        if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                            orderDetailData.getPropertyText().equals("null");
                        }
                        dualOrderDetailDatas.add(orderDetailData);
                        Collections.sort(dualOrderDetailDatas);
                    }
                }
            }
        });

        // 接入双屏开始
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), 0, dualOrderDetailDatas);
        // Payable, change and the total reduction go to the dual screen's checkout view.
        BigDecimal payableAmount = shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
                : shouldAmount.subtract(havePaid);

        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
                BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)
                        .add(discountPrivilege).add(maLingPrivilege)),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        // 接入双屏结束
    }

    /**
     * 按照精度模式重新设置 应收/优惠额/抹零
     */
    public String calculateShouldAmountByAccuracyType() {

        // Applies the branch rounding type to shouldAmount and returns a label note. For example,
        // type 04 on 12.50 gives 13, roundAmount −0.50 and the note "+0.50"; type 06 on 12.80
        // gives 12, roundAmount 0.80 and the note "-0.80". Type 00 and unknown types change
        // nothing and return an empty note.
        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        switch (cateSM.getCurSubbranchSettingData()
                .getAccuracyType()) {
            case "00":// 不抹零
                rule = "";
                break;
            case "01":// 角位四舍五入
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02":// 角位近位取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03":// 角位舍尾取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04":// 个位四舍五入
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05":// 个位近位取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "06":// 个位舍尾取整
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            default:
                break;
        }
        // Before and after are compared, so rounding up makes roundAmount negative.
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        //抹零提示用的
        if (rule.isEmpty()) {
            return rule;
        }
        // The sign is flipped for display: a rise shows with an explicit plus sign, a cut shows
        // with its minus sign.
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        }
        return String.format(rule, amount);
    }

    /**
     * 获取该付款方式已录入的金额
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        // Returns an empty string for a type with no entry or a zero amount, so the field shows
        // blank rather than 0.00.
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            return paidDataMap.get(selectPayModelData.getPayType())
                    .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal
                    .bigDecimal2String_2(paidDataMap.get(selectPayModelData
                            .getPayType()));
        }
        return "";
    }

    /**
     * 免单部分
     */
    protected void free() {
        // Prices are refreshed before the reason dialog opens. Confirming with a reason goes to
        // freeOrder, confirming without one only shows a toast, and closing without confirming
        // restores the old model.
        aboutPrice();
        CateDialogHelper
                .getInstance()
                .loadDialogDataUrl(
                        CheckoutOrderFreeController.PANE_NAME)
                .show();
        BrilezoController
                .getController(CheckoutOrderFreeController.class)
                .setTableChooseListener(
                        new CheckoutOrderFreeController.OrderFreeSelectListener() {
                            @Override
                            public void onListening(
                                    DictReasonData dictReason, boolean isConfirm) {
                                if (isConfirm) {
                                    if (dictReason != null) {
                                        freeOrder(dictReason);
                                    } else {
                                        CateDialogHelper
                                                .getInstance()
                                                .showToastDialog(
                                                        CateAppManager
                                                                .getInstance()
                                                                .getResourceBundle()
                                                                .getString(
                                                                        "dialog_choice_free_order_reason"),
                                                        1);
                                    }
                                } else {
                                    selectOLdPayModel();
                                }
                            }
                        });
    }
	
	
	protected void freeOrder(DictReasonData dictReasonData) {
		// The old discount, coupon and zero amount are kept so that a refused or cancelled
		// permission check can undo the free-order changes.
		final BigDecimal oldCurDiscount = curDiscount;
		final BigDecimal oldCouponPrivilege = couponPrivilege;
		final BigDecimal oldMaLingPrivilege = maLingPrivilege;
		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
		currOrderInfoDataList.add(curOrderInfoData);
		// 初始化金额信息
		changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Change and payments are zeroed because a free order collects nothing.
		allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// 折扣信息归零
		discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
		// 全单免 订单优惠金额=总金额
		couponPrivilege = allAmount;
		// With couponPrivilege equal to allAmount, the recomputed total keeps only what lies
		// outside the line amounts (service, freight, booking, lowest difference) less the other
		// discounts.
		aboutPrice();
		// A single trade detail of type free carries the full line amount.
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("free");
		orderTradeDetailData.setAmount(allAmount);
		orderTradeDetailDatas.add(orderTradeDetailData);

		final VoidCheckoutData checkoutData = new VoidCheckoutData();
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		checkoutData.setOrderInfoDatas(currOrderInfoDataList);
		// Free checkouts store couponType 2 and the plain curDiscount, which is 100 here; the
		// other checkout paths store couponType 1 and the combined discount.
		checkoutData.setCouponType(2);
		checkoutData.setCurDiscount(curDiscount);
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount(allAmount);
		checkoutData.setDiscountPrivilege(discountPrivilege);
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
		// The stored zero amount includes the rule's rounding, as in every checkout path.
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
		checkoutData.setShouldAmount(shouldAmount);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount(changeAmount);
		checkoutData.setDictReasonData(dictReasonData);
		if (checkboxInvoice.isSelected())
			checkoutData.setReceipt(true);
		else
			checkoutData.setReceipt(false);
		checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
		checkoutData.setPaidAmount(havePaid);
		// With re-pay ticked, the old trade id is passed along so that the earlier trade can be
		// settled against this checkout.
		if(chbRePay.isSelected()){
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}

		// Checkout needs eat_checkout, or a verification dialog that returns it; refusal or cancel
		// restores the saved amounts and the old model.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCheckout(checkoutData);
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
		// Puts back the three values saved by freeOrder, then selectOLdPayModel recomputes prices
		// with them.
		curDiscount = discount;
		couponPrivilege = coupon;
		maLingPrivilege = maLing;
		selectOLdPayModel();
	}
	
	public void wxOrAlipay() {
		// For a checked-out order, lists the earlier trade's payments that would be refunded:
		// alipay and wx only outside union POS mode, and member_wallet and union_online in every
		// mode. The confirm dialog appears only with re-pay ticked and at least one such payment.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		if (curOrderInfoData.getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(curOrderInfoData.getTradeId());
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
		}
		if(chbRePay.isSelected() && isRefund){
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextWxOrAlipay();
							} else {
								// Declining closes the dual screen guide and restores the old
								// model.
								CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
								selectOLdPayModel();
							}
						}
					});
		}else{
			nextWxOrAlipay();
		}
	}
	
	private void nextWxOrAlipay(){
		// Outside hybrid mode all entered payments are cleared, so the scan covers the whole
		// amount due.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			// In hybrid mode the amount dialog is prefilled with what is still unpaid, at two
			// places and at least 0; confirming scans for that amount.
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
					shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
									? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxOrAlipayWithAmount(amount,true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}
					});
		} else {
			// A single payment covers everything due beyond havePaid.
			onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid),false);
		}
	}
	
	private void onWxOrAlipayWithAmount(final BigDecimal amount,final boolean isHybirdPay){
		// The argument selects the dual screen guide: 2 here, 0 for wx and 1 for alipay.
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(2);
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		BrilezoController.getController(ScanCodePayController.class).setData(amount, "微信/支付宝扫码支付",
				"wx", curOrderInfoData.getId(),
				"eatIn");
		BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					// 按付款码前两位区分支付宝与微信
					String type = "wx";
					if (code.length()>2) {
						if (code.substring(0, 2).equals("28")) {
							type = "alipay";
						} else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {
							type = "wx";
						}
					}
					// Union POS mode pays through the POS dialog; otherwise the code goes to the
					// server. The field is locked either way.
					if(cateSM.isUnionPos()){
						KQOnlinePay(code, type, isHybirdPay, amount);
					}else{
						useWxOrAliPay(code, type, isHybirdPay, amount);
					}
					lfPayment.getTextField().setEditable(false);
				} else {
					// A failed or cancelled scan closes the guide and restores the old model.
					CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
					selectOLdPayModel();
				}
			}
		});
		
	}

	public void wx() {
		// Same refund notice as wxOrAlipay, continuing to the wx-only scan.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		if (curOrderInfoData.getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(curOrderInfoData.getTradeId());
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
		}
		if(chbRePay.isSelected() && isRefund){
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextWx();
							} else {
								CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
								selectOLdPayModel();
							}
						}
					});
		}else{
			nextWx();
		}
	}
	
	private void nextWx(){
		// Same split as nextWxOrAlipay, using the wx-only scan dialog.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
					shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
									? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}
					});
		} else {
			onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onWxPayWithAmount(final BigDecimal amount, final boolean isHybirdPay) {
		// Dual screen guide 0 and a wx-only scan; the code's prefix is not checked here.
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
		BrilezoController
				.getController(ScanCodePayController.class).setData(amount, "微信扫码支付", "wx",
						curOrderInfoData.getId(), "eatIn");
		BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					if(cateSM.isUnionPos()){
						KQOnlinePay(code, "wx", isHybirdPay, amount);
					}else{
						useWxOrAliPay(code, "wx", isHybirdPay, amount);
					}
					lfPayment.getTextField().setEditable(false);
				} else {
					CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
					selectOLdPayModel();
				}
			}
		});
	}

	public void alipay() {
		// Same refund notice as wxOrAlipay, continuing to the alipay-only scan.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		if (curOrderInfoData.getTradeId() != 0) {
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(curOrderInfoData.getTradeId());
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
		}
		if(chbRePay.isSelected() && isRefund){
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(),
					new Consumer<ButtonType>() {
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								nextAlipay();
							} else {
								CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
								selectOLdPayModel();
							}
						}
					});
		}else{
			nextAlipay();
		}
	}
	
	private void nextAlipay(){
		// Same split as nextWxOrAlipay, using the alipay-only scan dialog.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
					shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
									? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onAliPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}
					});
		} else {
			onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onAliPayWithAmount(final BigDecimal amount, final boolean isHybridPay) {
		// Dual screen guide 1 and an alipay-only scan.
		CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(1);
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
		BrilezoController
				.getController(ScanCodePayController.class).setData(amount, "支付宝扫码支付",
						"alipay", curOrderInfoData.getId(),
						"eatIn");
		BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {
				if (isSuccess) {
					if(cateSM.isUnionPos()){
						KQOnlinePay(code, "alipay", isHybridPay, amount);
					}else{
						useWxOrAliPay(code, "alipay", isHybridPay, amount);
					}
					lfPayment.getTextField().setEditable(false);
				} else {
					CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
					selectOLdPayModel();
				}
			}
		});
	}

    // 扫码支付中调起快钱POS
    private void KQOnlinePay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // Opens the POS payment dialog for this amount, type and scanned code.
        CateDialogHelper.getInstance().loadDialogDataUrl(PosOnlinePayController.PANE_NAME).show();
        BrilezoController.getController(PosOnlinePayController.class).pay(payAmount, payType, code);
        BrilezoController.getController(PosOnlinePayController.class).setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener(){
            @Override
            public void onSucceed(String result, RespInfoData respInfoData) {
                // An empty result means the POS payment did not go through, so the old model
                // returns.
                if (result.isEmpty()) {
                    selectOLdPayModel();
                }
                else {
                    // The union record map is cleared and then holds only this payment, keyed by
                    // its pay type; the record is also saved to its table.
                    cateSM.getUnionRecordHashMap().clear();
                    UnionRecordData unionRecordData = new UnionRecordData();
                    unionRecordData.setPayType(payType);
                    unionRecordData.setAmount(payAmount);
                    unionRecordData.setResult(result);
                    unionRecordData.setIsPay(CateTableData.TRUE);
                    unionRecordData.setPhoneType("kuaiqian");
                    unionRecordData.setFromType("pc_server");
                    unionRecordData.setVoucher(respInfoData.getTrace());
                    CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                    cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
                    // The POS amount becomes the current model's amount; a zero amount removes the
                    // type from paidDataMap.
                    curPayModelData.setPayAmount(payAmount);
                    if (curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                    }
                    else {
                        paidDataMap.remove(curPayModelData.getPayType());
                    }
                    aboutPrice();
                    initPayModel();
                    // In hybrid mode the payment is recorded with its union record id for later
                    // reload; otherwise the refund-notice checkout path runs.
                    if (isHybridPay) {
                        //添加支付方式
                        addPayType(payType, payAmount, payMember, 0, unionRecordData.getId());
                    }
                    else {
                        goCheckout();
                    }
                }
            }
        });
    }

    // 扫码支付中微信或阿里支付
    protected void useWxOrAliPay(final String code, final String payType, final boolean isHybridPay, final BigDecimal payAmount) {
        // 断开连接则直接不能进行支付
        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
            // Without a socket worker for the cate client the server cannot take the code, so the
            // payment is refused and the old model restored.
            CateDialogHelper.getInstance().showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", payType.equals("wx")?"微信":"支付宝"), 1);
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        }
        // 应付金额为0或者为负数则不能进行扫码支付
        else if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0){
            // A total of zero or below cannot be scanned for.
            CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        }
        // 正常流程只是选择打印机后传递到服务器
        else {
            // 选择打印机
            if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
                // With printer choice on, the chosen printer's IP goes to the server with the
                // payment.
                CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
                BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                    @Override
                    public void onListening(PrinterDeviceData data) {
                        onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                    }
                });
            }
            // 默认使用主打印机
            else {
                // Otherwise the main printer IP from the user config is used, or an empty string
                // when it is not set.
                onlinePayWithIp(code, payType, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""), isHybridPay, payAmount);
            }
        }
    }

    // 扫码支付
    protected void onlinePayWithIp(final String code, final String payType, final String ip,
				final boolean isHybridPay, BigDecimal payAmount) {
        // Nothing is sent when the restaurant worker reports the server as disconnected.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // 发送到服务器进行扫码支付
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        // An order already checked out and not marked for re-checkout cannot be paid again; the
        // screen goes back to the main pane with the refresh flag set.
        if (currOrderInfoDataList.get(0) == null || (currOrderInfoDataList.get(0).getTradeId() != 0
			&& currOrderInfoDataList.get(0).getIsReCheckout() != CateTableData.TRUE)) {
            Platform.runLater(new Runnable() {
    			@Override
    			public void run() {
    				CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
    			}
    		});
            cateSM.setNeedRefreshCheckout(true);
    		cateApp.go2MainPane();
    		cateApp.getRestaurantWorker().dualPanelCheckoutCloseGuide();
    		return;
        }
        // An earlier hybrid payment's trade is reused, even if deleted; otherwise a new trade row
        // is stored with isDelete TRUE.
        OrderTradeData orderTradeData = null;
  		if (curPaidInfo != null) {
  			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
  		}
  		if (orderTradeData == null) {
  			orderTradeData = new OrderTradeData();
  			orderTradeData.setIsDelete(CateTableData.TRUE);
  			CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
  		}
        // 支付明细
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        // The trade detail records only this scan's type and amount.
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

		VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		// The service fee is written onto the order before it goes into the checkout data.
		currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
		checkoutDataTemp.setPayMember(payMember);
		checkoutDataTemp.setPayType(payType);
		checkoutDataTemp.setIp(ip);
		checkoutDataTemp.setHybridPay(isHybridPay);
		checkoutDataTemp.setOrderTradeData(orderTradeData);
		checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutDataTemp.setCouponType(1); // 收银台的方式
		// 存入当前的折扣结果
		checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        // The discount stored just above is curDiscount × curMemberDiscount × curCardDiscount,
        // rounded to a whole number; for example 90 × 0.95 × 1 = 85.5, which becomes 86.
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutDataTemp.setAllAmount(allAmount);
        checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
        checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // shouldAmount here is this payment's amount, not the order total.
        checkoutDataTemp.setShouldAmount(payAmount);
        checkoutDataTemp.setAllPayAmount(allPayAmount);
        checkoutDataTemp.setChangeAmount(changeAmount);
		checkoutDataTemp.setReceipt(checkboxInvoice.isSelected());
        checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
		checkoutDataTemp.setPaidAmount(havePaid);
		if (chbRePay.isSelected()) {
  			checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}

		// Stored under the trade id that is also sent in onlinePaySubmit below, and saved locally
		// as a checkout record.
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

		CheckoutData checkoutData = new CheckoutData();
		checkoutData.setItSelf(checkoutDataTemp);
		// 保存至本地数据库
		CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);

        // 发送给服务器进行提交
        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }

	private void creditCheckout(final CreditUserData data) {
		// A zero total, no refund and an empty list mean there is nothing to check out.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
				&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
				&& lvProduct.getItems().size() == 0) {
			CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
		} else {
			// 触发钱箱的出现
			if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
				// The cash box opens when the user setting asks for it at checkout.
				CateAppManager.getInstance().getCatePrinterManager().openCashBox();
			}
			// Outside hybrid mode, other payments are cleared and credit takes the whole amount
			// due.
			isHybridPay(checkBoxPay.isSelected());
			aboutPrice();
			if (checkBoxPay.isSelected()) {
				CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(
						shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
								? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
								: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
				BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(
						new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
							@Override
							public void onConfirm(BigDecimal amount) {
								// In hybrid mode credit only joins paidDataMap; checkout later
								// builds the credit record from that entry when a debtor is set.
								onCreditPayWithAmount(data, amount, true);
								lfPayment.getTextField().setEditable(false);
							}
							@Override
							public void onCancel() {
								selectOLdPayModel();
							}
						});
			} else {
				onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
			}
		}
	}

	protected void onCreditPayWithAmount(final CreditUserData data, final BigDecimal amount, boolean isHybirdPay) {
		// Hybrid credit is only recorded as a payment, and its member is payMember.
		if (isHybirdPay) {
			// 添加支付方式
			addPayType("credit", amount, payMember, 0, 0);
		} else {
			ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
			currOrderInfoDataList.add(curOrderInfoData);
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("credit");
			orderTradeDetailData.setAmount(amount);
			orderTradeDetailDatas.add(orderTradeDetailData);

			// 添加挂账信息，挂账金额在结账时才记入挂账用户
			pendingCreditAmount = amount;
			// The record describes the charge to the debtor; the debtor's own total changes only
			// in pay, after the checkout succeeds.
			CreditRecordData creditRecordData = new CreditRecordData();
			creditRecordData.setCreditUserId(data.getId());
			creditRecordData.setIsPay(CateTableData.TRUE);
			creditRecordData.setAmount(amount);
			creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
			creditRecordData.setRecordType(1);

			VoidCheckoutData checkoutData = new VoidCheckoutData();
			// The identity marker set here lets pay match this checkout to curCreditUser.
			pendingCreditCheckoutData = checkoutData;
			checkoutData.setCreditRecordData(creditRecordData);
			if (remark != null && !remark.trim().isEmpty()) {
				currOrderInfoDataList.get(0).setRemark(remark);
			}
			currOrderInfoDataList.get(0).setServerAmount(serverAmount);
			checkoutData.setOrderInfoDatas(currOrderInfoDataList);
			checkoutData.setCouponType(1); // 收银台的方式
			// 存入当前的折扣结果
			checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount)
					.setScale(0, BigDecimal.ROUND_HALF_UP));
			checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
			checkoutData.setAllAmount(allAmount);
			checkoutData.setDiscountPrivilege(discountPrivilege);
			checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
			checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
			// shouldAmount is the credited amount, which is all that is due beyond havePaid.
			checkoutData.setShouldAmount(amount);
			checkoutData.setReceipt(checkboxInvoice.isSelected());
			checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
			checkoutData.setPaidAmount(havePaid);
			if (chbRePay.isSelected()) {
				checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
			}

			// A negative refund means the earlier trade paid more; the refund dialog lists that
			// trade's payments and continues with the chosen refund model. This path does not
			// check eat_checkout.
			if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
				checkoutData.setRefundAmount(shouldRefund);
				CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
				BrilezoController.getController(ChooseRefundMethod.class)
						.setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
							@Override
							public void onListening(PayModelData payModelData) {
								checkoutData.setPayModelData(payModelData);
								goCheckout(checkoutData);
							}
						});
				BrilezoController.getController(ChooseRefundMethod.class).show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			} else {
				// Otherwise eat_checkout is required, or a verification dialog that returns it.
				if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
					goCheckout(checkoutData);
				} else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
					BrilezoController.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {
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

	/**
	 * Same refund notice as the online paths, continuing to nextMember; declining only restores
	 * the old model.
	 */
	private void member() {
		// 是否有需要自动退款的支付
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		if (curOrderInfoData.getTradeId() != 0 && (orderTradeData = CateAppManager.getInstance().getCateTableManager()
				.getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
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

		// 如果是重新结帐，且有需要退款的钱的话给提示
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						nextMember();
					} else {
						selectOLdPayModel();
					}
				}
			});
		} else {
			nextMember();
		}
	}

	private void nextMember() {
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		// Outside hybrid mode, other payments are cleared before the wallet amount is worked out.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		// In hybrid mode the wallet amount comes from the dialog, prefilled with what is still
		// unpaid.
		if (checkBoxPay.isSelected()) {
			CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setData(shouldAmount.subtract(allPayAmount)
							.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			BrilezoController.getController(InputOnlineCheckoutAmountController.class)
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
						@Override
						public void onConfirm(BigDecimal amount) {
							onWalletPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}

					});
		} else {
			onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	/**
	 * 会员钱包支付
	 * 
	 * @param amount
	 * @param isHybridPay
	 */

	protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
		// The member pay dialog gets the amount, the hybrid flag, the module key, the orders, the
		// combined coupon, card coupon and zero amount, the current member, whether a wallet
		// payment already exists, and the combined discount.
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
			orderInfoDatas.add(curOrderInfoData);
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodMemberPayController.PANE_NAME).show();
		BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(amount, isHybridPay,
				curOrderInfoData.getModuleKey(), orderInfoDatas,
				couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), payMember,
				paidDataMap.containsKey("member_wallet"),
				curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
		BrilezoController.getController(FastFoodMemberPayController.class)
				.setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {
					@Override
					public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount,
							BigDecimal memberDiscount, boolean isClose) {
						// Closing with success stores the member discount the dialog returned and
						// continues to useWalletPay; any other close restores the old model.
						if (isClose) {
							curMemberDiscount = memberDiscount;
							useWalletPay(member, payAmount, isHybridPay);
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}

					}
				});
	}

	/**
	 * 使用会员钱包支付 普通支付 设置支付方式中的ip参数 创建结账数据
	 * 
	 * @param payAmount
	 * @param isHybridPay
	 */
	private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay) {
		// Returns early when the server is disconnected, the order is missing, or the order is
		// checked out without a re-checkout mark.
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		if (curOrderInfoData == null
				|| (curOrderInfoData != null && curOrderInfoData.getTradeId() != 0L)&&curOrderInfoData.getIsReCheckout() != CateTableData.TRUE) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.getInstance().showToastDialog("当前订单已经结过帐了", 3);
				}
			});
			return;
		}

		// Setting the member and recomputing means the stored amounts include the member's
		// discount.
		initMemberinfo(member);
		aboutPrice();
		// The trade comes from earlier paid info when there is one; otherwise a new
		// deleted-flagged trade is made. Either way it gets the member id and is saved, even when
		// deleted.
		OrderTradeData orderTradeData = null;
		if (curPaidInfo != null) {
			orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());

		}
		if (orderTradeData == null) {
			orderTradeData = new OrderTradeData();
			orderTradeData.setIsDelete(CateTableData.TRUE);
		}

		orderTradeData.setMemberId(member.getId());
		CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.addOrUpdateIncludeDelete(orderTradeData);

		// 交易支付的对象
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		// The single trade detail is a member_wallet payment of this amount for this member.
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("member_wallet");
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailData.setMemberId(member.getId());
		orderTradeDetailDatas.add(orderTradeDetailData);

		// 结账对象
		VoidCheckoutData checkoutData = new VoidCheckoutData();
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();

		if (remark != null && !remark.trim().isEmpty()) {
			curOrderInfoData.setRemark(((remark)));
		}
		curOrderInfoData.setServerAmount(serverAmount);
		tempOrderInfoDatas.add(curOrderInfoData);

		checkoutData.setPayMember(payMember);
		checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
		checkoutData.setHybridPay(isHybridPay);
		checkoutData.setPayType("member_wallet");
		checkoutData.setMemberId((member.getId()));
		checkoutData.setOrderTradeData(orderTradeData);
		checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutData.setCouponType(1);
		checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount((allAmount));
		checkoutData.setDiscountPrivilege(discountPrivilege);
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
		// shouldAmount is this wallet payment's amount.
		checkoutData.setShouldAmount(payAmount);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount((changeAmount));
		checkoutData.setReceipt(checkboxInvoice.isSelected());
		checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
		checkoutData.setPaidAmount((havePaid));
		if (chbRePay.isSelected()) {
			checkoutData.setTradeId(curOrderInfoData.getTradeId());
		}
		// Stored under the trade id that the socket message below carries.
		cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

		ActionMemberPay actionMemberPay = new ActionMemberPay();
		actionMemberPay.setMemberId(member.getId());
		actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
		actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
		actionMemberPay.setTradeId(orderTradeData.getId());
		// Sent on the cate socket client with action 6006, holding the member, the amount at two
		// places, the staff name and the trade id.
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6006).setData(actionMemberPay));
		// The screen goes back to the previous model right away; nothing here waits for the reply.
		selectOLdPayModel();
	}

	public void initMemberinfo(MemberInfoData memberInfoData) {
		// A non-null member shows the member box with the name; null hides it and clears
		// payMember.
		if (memberInfoData != null) {
			payMember = memberInfoData;
			hboxMember.setVisible(true);
			lbMemberInfo.setText(String.format("会员:%s", memberInfoData.getName()));

		} else {
			payMember = null;
			hboxMember.setVisible(false);
		}
	}

	/**
	 * Refund notice for a checked-out order, built like the payment paths; only OK continues, and
	 * any other answer leaves the screen as it is.
	 */
	private void goCheckout() {
		// 先走退款逻辑，是否有需要退款的交易详情数据
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		OrderTradeData orderTradeData;
		if (curOrderInfoData.getTradeId() != 0 && (( orderTradeData = CateAppManager.getInstance()
				.getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId()))!= null) ){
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
						nextCheckout();
				    	}
				   }
				  }); 
		}else {
			nextCheckout();
		}
			
	   
	}
	
	private void nextCheckout() {

		// A negative total means the discounts and coupons exceed the order.
		if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
			CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
			return;
		}
		// Payments below the total are refused with the resource-bundle message.
		if (allPayAmount.compareTo(shouldAmount) == -1) {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
					.getString("dialog_input_amount_receivable_error"), 2);
			return;
		}
		// No non-cash type may exceed what is due beyond havePaid; for example 40.00 due with wx
		// 45.00 is refused, while cash 50.00 is allowed and gives 10.00 change.
		for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
			if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1
					&& payData.getValue().compareTo(shouldAmount.subtract(havePaid)) == 1
					&& !payData.getKey().equals("cash")) {
				for (PayModelData pd : payModelDatas) {
					if (pd.getPayType().equals(payData.getKey())) {
						CateDialogHelper.getInstance()
								.showToastDialog(String.format("%s的支付金额不能大于应收金额:%s", pd.getPayName(),shouldAmount.subtract(havePaid)), 2);
						break;
					}

				}
				return;
			}

		}

		
		// On a re-entered order the confirm dialog shows amounts net of havePaid.
		CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME)
				.show();
		if (curOrderInfoData.getTradeId() == 0L) {
			
			BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount,
					allPayAmount, changeAmount, paidDataMap);
		} else {
			BrilezoController.getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(
					shouldAmount.subtract(havePaid), (allPayAmount.subtract(havePaid)), changeAmount, paidDataMap);
		}
		BrilezoController.getController(CheckoutInfoConfirmController.class)
				.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
					@Override
					public void onListening() {
						// Confirming runs checkout, which builds the VoidCheckoutData.
						checkout();
					}
				});

	}

    protected void checkout() {
        // A zero total, no refund and an empty list block the checkout.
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

            // One trade detail for each positive payment; cash is stored net of change, so cash
            // 50.00 with 7.50 change is recorded as 42.50.
            if (paidDataMap.size() != 0) {
                for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                    if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                        orderTradeDetailDatas.add(orderTradeDetailData);
                        orderTradeDetailData.setPayType(payData.getKey());
                        orderTradeDetailData.setCashType(1);

                        if (payData.getKey().equals("cash")) {
                            orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                        } else {
                            orderTradeDetailData.setAmount(payData.getValue());
                        }

                        // The credit amount is kept here and written to the credit user only when
                        // the checkout is paid. Only one CreditRecordData is kept per checkout.
                        if (payData.getKey().equals("credit")) {
                            // A credit entry becomes a credit record only when a debtor was
                            // picked; the amount is also kept for pay.
                            if (curCreditUser != null) {
                                pendingCreditAmount = payData.getValue();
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
                // With no payments at all, a single cash detail with no amount is recorded.
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailDatas.add(orderTradeDetailData);
                orderTradeDetailData.setPayType("cash");
                orderTradeDetailData.setCashType(1);
            }

            // 记录结账数据
            VoidCheckoutData checkoutData = new VoidCheckoutData();
            // The credit marker is set only when a credit record exists, so pay credits nobody
            // otherwise.
            pendingCreditCheckoutData = creditRecordData == null ? null : checkoutData;
            if (remark != null && !remark.trim().isEmpty()) {
                curOrderInfoData.setRemark(remark);
            }
            curOrderInfoData.setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setPayMember(payMember);
            if (payMember != null) {
                checkoutData.setMemberId(payMember.getId());
            }
            // An earlier hybrid payment's trade, including a deleted one, is attached so that the
            // checkout continues it.
            if (curPaidInfo != null) {
                OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
                checkoutData.setOrderTradeData(orderTradeData);
            }
            checkoutData.setCouponType(1);
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).
                    setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setCreditRecordData(creditRecordData);

            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(shouldAmount);
            checkoutData.setAllPayAmount(allPayAmount);
            checkoutData.setChangeAmount(changeAmount);

            checkoutData.setReceipt(checkboxInvoice.isSelected());
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);

            // With re-pay ticked, the old trade id is passed for settlement.
            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(curOrderInfoData.getTradeId());
            }

            // A negative refund goes through the refund method dialog, as in
            // onCreditPayWithAmount.
            if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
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
                // Otherwise eat_checkout is required, or a verification dialog that returns it.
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
        // The printer is chosen in a dialog when printer choice is on; otherwise the main printer
        // IP is used.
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
        // The work is handed to a cached thread that posts straight back to the FX thread, so the
        // dialogs below open after the current event finishes.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // In union POS mode with a union card amount, the card is charged through
                        // the POS dialog first, and only a successful charge checks the order out.
                        if (cateSM.isUnionPos() && paidDataMap.containsKey("union")) {
                            // An empty union port setting stops the checkout with a toast.
                            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                                CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
                            } else {
                                CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneyPayController.PANE_NAME).show();
                                BrilezoController.getController(FastMoneyPayController.class).payment(paidDataMap.get("union"));
                                BrilezoController.getController(FastMoneyPayController.class).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
                                    @Override
                                    public void onSucceed(String result, RespInfoData respInfoData) {
                                        // The successful POS charge is recorded as a union record
                                        // and kept in the union record map under "union".
                                        UnionRecordData unionRecordData = new UnionRecordData();
                                        unionRecordData.setPayType("union");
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
                            }
                        } else {
                            pay(checkoutData, ip);
                        }
                    }
                });
            }
        });
    }

    private void pay(VoidCheckoutData checkoutData, String ip) {
        // Reads the marker and clears it before checking out, so a later checkout cannot reuse it.
        CreditUserData creditUser = checkoutData == pendingCreditCheckoutData ? curCreditUser : null;
        pendingCreditCheckoutData = null;
        //订单已经结账时返回null
        if (CateAppManager.getInstance().getRestaurantWorker().fastFoodCheckout(checkoutData, ip, true, true, true, true) == null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
                }
            });
        } else if (creditUser != null) {
            // The debtor's credit total grows by the pending amount and is saved.
            creditUser.plusCreditPayAmount(pendingCreditAmount);
            db.getCreditUserTable().update(creditUser);
        }
        //结账后返回主界面
        afterCheckout();
    }

    private void afterCheckout() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The progress dialog closes, the refresh flag makes onStartRepeat load a new
                // order, and the main pane opens.
                CateAppManager.getInstance().closeCheckoutProgressDialogOnUIThread();
                cateSM.setNeedRefreshCheckout(true);
                cateApp.go2MainPane();
            }
        });
    }

    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
        // Records a hybrid payment and its member, then recomputes prices.
        paidDataMap.put(payType, payAmount);
        payMember = member;
        aboutPrice();

        // For wx, alipay in use, member_wallet and union_online, the amounts go into the order's
        // paid info JSON and the order is saved, so showCheckoutData can restore them after the
        // screen reloads; the hybrid checkbox is locked. Credit and other types are not saved this
        // way.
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
        if (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE) {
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


        // The screen returns to the previous model after each added payment.
        selectOLdPayModel();
    }
    

    @Override
    protected void onControl() {
        /*-------------按原始 产品 搜索条件搜索产品-------------*/
        tfProductSearch.textProperty().removeListener(tfProductSearchChangeListener);
        // Removing before adding keeps exactly one copy of each listener when onControl runs
        // again.
        tfProductSearch.textProperty().addListener(tfProductSearchChangeListener);
        
        /*-------------监听结账金额输入框 焦点事件-------------*/
        lfPayment.getTextField().focusedProperty().removeListener(lfPaymentChangeListener);
        lfPayment.getTextField().focusedProperty().addListener(lfPaymentChangeListener);
        
        /*-------------监听产品搜索 焦点事件-------------*/
        tfProductSearch.focusedProperty().removeListener(tfProductSearchFocusedListener);
        tfProductSearch.focusedProperty().addListener(tfProductSearchFocusedListener);
        
        /*-------------键盘事件输入回车-------------*/
        tfProductSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // 判断是否回车键
                if (event.getCode() == KeyCode.ENTER) {
                    // Enter adds the product when the search has exactly one match, then clears
                    // the field, which reloads the full list.
                    if (!tfProductSearch.getText().trim().isEmpty() && flowCellList.size() == 1) {
                        ProductData productData = flowCellList.get(0);
                        if (productData != null) {
                            createOrderDetail(productData);
                            tfProductSearch.clear();
                        }
                    }
                }
            }
        });
        
        /*-------------订单列表选中项变化-------------*/
        lvProduct.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<OrderDetailData>() {
            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable,
                    OrderDetailData oldValue, 
                    OrderDetailData newValue) {
                // A null selection keeps the previous row as the edit target.
                if (newValue != null) {
                    curOrderDetailData = newValue;
                }
                if (lvProduct.getItems().size() > 0) {
                    int index = lvProduct.getSelectionModel().getSelectedIndex();
                    if (index >= 0) {
                        lvProduct.scrollTo(index);
                    }
                }
                // The dual screen follows the selected index, which is −1 when nothing is
                // selected.
                cateApp.getRestaurantWorker().dualPanelSelect(lvProduct.getSelectionModel().getSelectedIndex());
            }
        });
        lvProduct.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            public void onChanged(Change<? extends OrderDetailData> c) {
                // Every structural change to the list refreshes the summary and the prices through
                // setBottom.
                setBottom();
            }
        });
        
        
        /*------------ 监听结账金额textField -----------*/
        lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The text must be digits with at most two decimals and not above 1000000; "12."
                // passes while "12.345" and "." are put back to the old value, and putting it back
                // fires this listener again.
                if (newValue != null) {
                    if(newValue.equals("－")
                            || newValue.equals(".") 
                            || !newValue.matches("\\d*([.]\\d{0,2})?$")
                            || BrilezoUtilsBigDecimal.getBigDecimal(newValue)
                                .compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1 ) {
                        lfPayment.getTextField().setText(oldValue);
                    }
                    // Without a selected model the amount has nowhere to go.
                    if (curPayModelData == null) {
                        return;
                    }
                    
                    // 设置支付金额为当前停留的输入框中的值
                    curPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(
                            lfPayment.getTextField().getText().toString().trim()));
                    
                    /*----------- 设置 支付方式 支付金额 Map 中的数据 -----------*/
                    if (curPayModelData.getPayAmount().compareTo(
                            BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        // Only positive amounts stay in the map; clearing the field removes the
                        // type.
                        paidDataMap.put(curPayModelData.getPayType(), 
                                curPayModelData.getPayAmount());
                    } else {
                        paidDataMap.remove(curPayModelData.getPayType());
                    }
                    
                    // Prices first, then the cells, so the cells show the new amounts.
                    aboutPrice();
                    initPayModel();
                }
            }
        });
        
        
        /*-------------重新结账事件-------------*/
        chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                    Boolean oldValue,
                    Boolean newValue) {
                // Ticking re-pay needs eat_re_checkout, or a verification dialog that returns it,
                // and then a confirm; declining or refusal unticks the box.
                if (newValue) {
                    // 如果员工账号的权限列表包含重新结账
                    if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")) {
                        // 显示确认对话框提示是否继续进行
                        CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？",
                                new Consumer<ButtonType>() {
                            @Override
                            public void accept(ButtonType t) {
                                if (t == ButtonType.OK) {
                                    if(curOrderInfoData.getTradeId() != 0){
                                        hboxReCheckout.setVisible(false);
                                        hboxReCheckout.setManaged(false);
                                    }
                                    goAllRecheckout();
                                } else {
                                    chbRePay.setSelected(false);
                                }
                            }
                        });
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                        CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                        getController(PermissionVerificationController.class).setConfirmListener(
                                new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(String permissionList) {
                                if (permissionList.contains("eat_re_checkout")) {
                                    // 显示确认对话框提示是否继续进行
                                    CateDialogHelper.getInstance().showConfirmDialog(
                                            "勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？",
                                            new Consumer<ButtonType>() {
                                        @Override
                                        public void accept(ButtonType t) {
                                            if (t == ButtonType.OK) {
                                                if(curOrderInfoData.getTradeId() != 0){
                                                    hboxReCheckout.setVisible(false);
                                                    hboxReCheckout.setManaged(false);
                                                }
                                                goAllRecheckout();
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
                    }
                } else {
                    // Unticking shows the earlier-payment row again on a re-entered order,
                    // restores havePaid and resets the model flags.
                    if (curOrderInfoData.getTradeId() != 0) {
                        hboxReCheckout.setVisible(true);
                        hboxReCheckout.setManaged(true);
                    }
                    aboutPaymentStatus(isRecheckout, false, true);
                    havePaid = havePaidTemp;
                    aboutPrice();
                }
            }
        });
        
        /*-------------在支付方式表监听更新方式-------------*/
        BrilezoDataObservable<PayModelData> payModelObservable = db.getPayModelTable()
                .getTableObservable();
        // Any change to the pay model table merges into payModelDatas through setPayment.
        payModelObservable.addObserver(new BrilezoDataObserver<PayModelData>() {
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
        
        
        BrilezoDataObservable<SubbranchSettingData> subbranchSettingObservable = 
                db.getSubbranchSettingTable().getTableObservable();
        // Branch settings hold the alipay switch and the rounding type, so both the pay cells and
        // the prices are rebuilt.
        subbranchSettingObservable.addObserver(new BrilezoDataObserver<SubbranchSettingData>() {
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
        
        
        /*-------------监听Table更新-------------*/
        BrilezoDataObservable<ProductData> tableObservable = CateAppManager
                .getInstance().getCateTableManager().getProductTable().getTableObservable();
        // Product table changes reload the grid and drop any search results.
        tableObservable.addObserver(new BrilezoDataObserver<ProductData>() {
            @Override
            public void dataAdd(ArrayList<ProductData> arg0) {
                initProductData();
            }

            @Override
            public void dataDelete(ArrayList<ProductData> arg0) {
                initProductData();
            }

            @Override
            public void dataUpdate(ArrayList<ProductData> arg0) {
                initProductData();
            }
        });
        addObservable(tableObservable);
        
        
        /*-------------监听Coupon更新-------------*/
        BrilezoDataObservable<CouponData> couponObservable = cateApp.getCateTableManager().getCouponTable()
                .getTableObservable();
        // Coupon table changes re-page the coupon cells.
        couponObservable.addObserver(new BrilezoDataObserver<CouponData>() {
            @Override
            protected void dataUpdate(ArrayList<CouponData> arg0) {
                showCouponData();
            }

            @Override
            protected void dataDelete(ArrayList<CouponData> arg0) {
                showCouponData();
            }

            @Override
            protected void dataAdd(ArrayList<CouponData> arg0) {
                showCouponData();
            }
        });
        addObservable(couponObservable);
        
        /*-------------勾选取消清空记录-------------*/
        checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1, Boolean arg2) {
                // Toggling hybrid mode always clears the entered payments before the model flags
                // and prices are updated.
                clearPaymentDatas();
                aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), arg2);
                aboutPrice();
                btnClearPayModel.setManaged(checkBoxPay.isSelected() && 0 != paidDataMap.size());
                btnClearPayModel.setVisible(checkBoxPay.isSelected() && 0 != paidDataMap.size());
                
                // A locked checkbox means saved online payments exist, so the clear button stays
                // hidden.
                if (checkBoxPay.isDisable()) {
                    btnClearPayModel.setVisible(false);
                    btnClearPayModel.setManaged(false);
                }
            }
        });

    }

    /**
     * 该方法处理所有重新结账的方法
     */
    private void goAllRecheckout() {
        /*-------------重新结账需要把havePaid全部置0-------------*/
        havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Re-pay starts from zero paid; the earlier trade is refunded at checkout, so only saved
        // hybrid payments come back into paidDataMap.
        curPaidInfo = JSON.parseObject(curOrderInfoData.getPaidInfo(), PaidInfoData.class);
        if (curPaidInfo != null) {
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true); //选中不可修改
            
            if (curPaidInfo.getWxPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
            }
            if (curPaidInfo.getAliPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
            }
            if (curPaidInfo.getWalletPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("member_wallet", 
                        curPaidInfo.getWalletPaidAmount());
            }
            if (curPaidInfo.getUnionOnlinePaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("union_online", 
                        curPaidInfo.getUnionOnlinePaidAmount());
            }
            
            
            if (curPaidInfo.getMember() != null) {
                payMember = curPaidInfo.getMember();
            }
            
            // isRePay true enables every model, whether or not saved payments came back.
            aboutPaymentStatus(isRecheckout, true, true);
        } else {
            checkBoxPay.setDisable(false);
            aboutPaymentStatus(isRecheckout, true, false);
        }
        aboutPrice();
    }

    /**
     * 该方法用于管理左下角订单相关信息，如订单号、产品数量、订单原始金额等
     */
    private void setBottom() {
        // Summary over the non-back-temp rows; the item count covers only top-level rows
        // (packageId 0), so package contents are not counted.
        ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
        for (OrderDetailData data : lvProduct.getItems()) {
            if (!data.isBackTemp()) {
                detailDatas.add(data);
            }
        }
        
        int count = 0;
        for (OrderDetailData data : detailDatas) {
            if (data.getPackageId() == 0) {
                count ++;
            }
        }
  
        // 查找之前选中的下单详情是否还在，还在就设为选中
        if (curOrderDetailData != null) {
            // The last selected row is reselected if it is still listed.
            if (detailDatas.contains(curOrderDetailData)) {
                lvProduct.getSelectionModel().select(curOrderDetailData);
            }
        }
        
        lbOrderNum.setText(String.format("单号：%s", curOrderInfoData == null ? "——" : String.valueOf(curOrderInfoData.getId())));
        
        // The count label and the amount label show the same line total.
        lbOrderCount.setText(String.format("共%d项，金额：￥%s", count, 
                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                        OrderInfoData.getAllAmountWithPrivilege(detailDatas))));
        
        lbOrderAmount.setText(String.format("订单金额：￥%s", 
                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                        OrderInfoData.getAllAmountWithPrivilege(detailDatas))));
        
        // Recomputes the checkout side, which also overwrites the amount label with aboutPrice's
        // format.
        showCheckoutData();
        // 下单详情为空的话就把选择项置空
        if (lvProduct.getItems().size() == 0) {
            curOrderDetailData = null;
        }
        
        // The dual panel gets this order with the people count, or 0 when there is no order.
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        cateApp.getRestaurantWorker()
                .dualPanelOrder(orderInfoDatas,
                        "", 
                        curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
                        detailDatas);
    }
    
    /**
     * 该方法用刷新lvProduct并进行左下角事件处理
     */
    public void refresh() {
        // Rows changed in place need a redraw, and setBottom because the list listener does not
        // fire for them.
        lvProduct.refresh();
        setBottom();
    }


    /**
     * 该方法用于搜索产品
     * @param name 搜索关键字
     */
    private void searchProductData(String name) {
        // Search hits are mapped to the cached products; status 3 and duplicates are skipped.
        // Unlike initProductData the result is not sorted.
        ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager()
                .getProductTable().findDataBySearch(name);
        if (productDatas != null) {
            curProductPage = 1;
            flowCellList.clear();
            for (ProductData productData : productDatas) {
                ProductData product =  CateSerializableManager.getInstance()
                        .findProductData(productData.getId()); // 取缓存中的产品数据
                if (product != null 
                        && product.getStatus() != 3
                        && !flowCellList.contains(product)) {
                    flowCellList.add(product);
                }
            }
            showProductData();
        }
    }

    /** 加载堂食产品数据 **/
    private void initProductData() {
        // Loads the cached eat-in products, skipping status 3 and duplicates, sorted by the
        // products' own ordering.
        curProductPage = 1;
        flowCellList.clear();
        ArrayList<ProductData> productDatas = CateSerializableManager.getInstance().findProductList("eatIn");
        for (ProductData productData : productDatas) {
            if (productData.getStatus() != 3 && !flowCellList.contains(productData)) {
                flowCellList.add(productData);
            } 
        }
        Collections.sort(flowCellList);
        showProductData();
    }

    /** 分页显示产品 **/
    private void showProductData() {
        // 设置产品创建分页Bean
        productPageBean = new PageBean(flowCellList.size(), 10);
        productPageBean.setCurPage(curProductPage);
        
        int pagesSize = productPageBean.getPageSize();
        
        int firstIndex = (curProductPage - 1) * pagesSize;
        int toIndex = curProductPage * pagesSize;
        
        if (toIndex > flowCellList.size()) {
            toIndex = flowCellList.size();
        }
        
        if (firstIndex > toIndex) {
            firstIndex = 0;
            productPageBean.setCurPage(1);
        }
        
        List<ProductData> datas = flowCellList.subList(firstIndex, toIndex);
        productFlowManager.setDatas(new ArrayList<ProductData>(datas));

        // 上一页是否超越
        if (curProductPage == 1) {
            btnProductPageUp.getStyleClass().removeAll("button-arrows-exceed");
        } else {
            btnProductPageUp.getStyleClass().add("button-arrows-exceed");
        }

        // 下一页是否超越
        if (curProductPage == productPageBean.getPageCount() 
                || productPageBean.getPageCount() == 0) {
            btnProductPageDown.getStyleClass().removeAll("button-arrows-exceed");
        } else {
            btnProductPageDown.getStyleClass().add("button-arrows-exceed");
        }

        btnProductPageUp.setDisable(curProductPage == 1);
        btnProductPageDown.setDisable(curProductPage == productPageBean.getPageCount() 
                || productPageBean.getPageCount() == 0);
    }

    @FXML
    public void onOpenCashBox() {
        // Needs eat_open_cash_box, or a verification dialog that returns it.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            getController(PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_open_cash_box")) {
                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }
	
	
	
	@FXML
	public void setKeyboardClick(ActionEvent btn) {	// 小键盘
		// The keypad edits a copy of the focused field's text and writes it back at the end.
		if(isSearchFocus){
			keyboardValue = tfProductSearch.getText().trim();
		}else if(isPayMemtFocus){
			keyboardValue = lfPayment.getTextField().getText().trim();
		}
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if(button == btnCheckout){
			// 3秒内不允许重复结账
			if(System.currentTimeMillis() - lastCheckoutClickTime > 3000L){
				lastCheckoutClickTime = System.currentTimeMillis();
				if(shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
						&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
						&& lvProduct.getItems().size() == 0){
					CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
					return;
				}
				// With nothing paid, an empty field is refused.
				if(allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
						&& lfPayment.getTextField().getText().isEmpty()){
					CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
					return;
				}
				goCheckout();
			}else{
				CateDialogHelper.getInstance().showToastDialog("点击过频繁!", 1);
			}
		}else if(button == btnDel){
			// Deletes the last character, doing nothing on empty text.
			if(keyboardValue.length() > 0){
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		}else if(button == btnPoint){
			keyboardValue = sb.append(".").toString();
		}else if(button == btnFull){
			// Fills the rest: shouldAmount minus havePaid and the other types' amounts; for
			// example 80.00 due with wx 30.00 puts 50.00 in the cash field. Online and dialog
			// types are skipped.
			if(curPayModelData == null){
				CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
				return;
			}
			isPayMemtFocus = true;
			isSearchFocus = false;
			// 线上类支付方式不填充全款
			if(curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay")
					&& cateSM.getCurSubbranchSettingData().getIsUseAlipay() == CateTableData.TRUE
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")
					|| curPayModelData.getPayType().equals("union_online")){
				return;
			}
			BigDecimal otherPayAmount = havePaid;
			for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()){
				if(!payData.getKey().equals(curPayModelData.getPayType())){
					otherPayAmount = otherPayAmount.add(payData.getValue());
				}
			}
			keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
					? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));
		}else{
			// Digit buttons append their label text.
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		// The search field always takes the text; the payment field takes it only for manual
		// types.
		if(isSearchFocus){
			tfProductSearch.setText(keyboardValue.trim());
		}else if(isPayMemtFocus){
			if(curPayModelData == null){
				return;
			}
			if((!curPayModelData.getPayType().equals("alipay")
					|| cateSM.getCurSubbranchSettingData().getIsUseAlipay() != CateTableData.TRUE)
					&& !curPayModelData.getPayType().equals("wx")
					&& !curPayModelData.getPayType().equals("member_wallet")
					&& !curPayModelData.getPayType().equals("credit")){
				lfPayment.getTextField().setText(keyboardValue.trim());
			}
		}
	}
	
	@FXML
	public void onAdd() {	// 加
		// Rows with a time price cannot change count, and rows already submitted (orderId not 0)
		// are refused.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				return;
			}
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			
			curOrderDetailData.plusCount();
			ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
			for (OrderDetailData data : lvProduct.getItems()){
				if(!data.isBackTemp()){
					detailDatas.add(data);
				}
			}
			// isStock with the new count as both line count and old count tests sale count plus
			// listed counts; for example sale 5, stock 8 and a row raised from 3 to 4 gives 9, so
			// the count drops back to 3.
			if(!isStock(curOrderDetailData, detailDatas, false, curOrderDetailData.getCount())){
				curOrderDetailData.minusCount();
			}
			// A count change is not a structural change, so the list is redrawn and summarized by
			// hand.
			lvProduct.refresh();
			setBottom();
			
		}
	}
	
	@FXML
	public void onMinus() {	// 减
		// Time-priced and submitted rows are refused; a row that reaches 0 is removed, and a
		// package also removes its child rows from the list.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				return;
			}
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				if (curOrderDetailData.getCount() <= 0) {
					if(curOrderDetailData.getIsPackage() == CateTableData.TRUE){
						lvProduct.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
					}
					lvProduct.getItems().remove(curOrderDetailData);
				}
				lvProduct.refresh();
				setBottom();
			}
		}
	}
	
	@FXML
	public void onChangeCount() {	// 改量
		// Same guards as onAdd; the dialog's count is applied and rolled back when stock is short.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				return;
			}
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			
			BrilezoController.getController(ProductCountDialogController.class)
			.setProductCountListener(new ProductCountDialogController.productCountListener() {
				
				@Override
				public void setProductCount(int count) {
					// The old count is kept so that a failed stock check can restore it.
					int oCount = curOrderDetailData.getCount();
					curOrderDetailData.setCount(count);
					ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
					for (OrderDetailData data : lvProduct.getItems()){
						if(!data.isBackTemp()){
							detailDatas.add(data);
						}
					}
					if(!isStock(curOrderDetailData, detailDatas, false, curOrderDetailData.getCount())){
						curOrderDetailData.setCount(oCount);
					}
					
					refresh();
				}
			});
		}
	}
	
	@FXML
	public void onDelete() {	// 删除
		// Submitted rows are refused; removing the row, plus a package's child rows, fires the
		// list listener.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(curOrderDetailData.getIsPackage() == CateTableData.TRUE){
				lvProduct.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
			}
			lvProduct.getItems().remove(curOrderDetailData);
			if(lvProduct.getItems().size() == 0){
				curOrderDetailData = null;
			}
		}
	}
	
	
	@FXML
	public void onProperty() {	// 属性
		// Submitted rows, type 3 and type 7 products are refused; products without properties show
		// a toast unless the call was automatic.
		if(curOrderDetailData != null){
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(curOrderDetailData.getProductType() == 3){
				CateDialogHelper.getInstance().showToastDialog("临时商品没有属性", 1);
				return;
			}else if(curOrderDetailData.getProductType() == 7){
				CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
				return;
			}
			ProductData productData = curOrderDetailData.getProductData();
			if(productData.getProperties() != null && productData.getProperties().size() > 0){
				CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
				
				// Lists and texts are snapshotted because the pane edits the row directly;
				// cancelling puts the snapshot back.
				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>(); //用来保存以下属性
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()){
					propertys.add(data);
				}
				
				ArrayList<OrderDetailMethodData> methods = new ArrayList<>(); //用来保存以下做法
				methods.clear();
				for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData.getMethodDataList()){
					methods.add(orderDetailMethodData);
				}
				final BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
				final BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
				final String  methodText = curOrderDetailData.getMethodText();
				final String propertyText = curOrderDetailData.getPropertyText();
				BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(1 , curOrderDetailData);
				BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
					
					@Override
					public void onPropertyMothedConfrim() {
						refresh();
						
					}
					
					@Override
					public void onPropertyMothedCancel() {
						if(curOrderDetailData != null){
							curOrderDetailData.setMethodDataList(methods);
							curOrderDetailData.setPropertyDataList(propertys);
							curOrderDetailData.setMethodPrice(methodPrice);
							curOrderDetailData.setPropertyPrice(propertyPrice);
							curOrderDetailData.setMethodText(methodText);
							curOrderDetailData.setPropertyText(propertyText);
						}
						
						refresh();
					}
				});
				
				
			}else{
				// The automatic flag suppresses the toast only once.
				if(!isAutoProperty){
					CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
				}
				isAutoProperty = false;
			}
		}
	}
	
	@FXML
	public void onMethod() {	// 做法
		// Submitted rows and packages are refused; the store-wide methods in cateSM must be
		// non-empty.
		if(curOrderDetailData != null){
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(curOrderDetailData.getIsPackage() == ProductData.TRUE){
				CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
				return;
			}
			ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDatas();
			if(methodDatas.size() > 0){
				CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
				// Snapshot for cancel, as in onProperty.
				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>(); //用来保存以下属性
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()){
					propertys.add(data);
				}
				
				ArrayList<OrderDetailMethodData> methods = new ArrayList<>(); //用来保存以下做法
				methods.clear();
				for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData.getMethodDataList()){
					methods.add(orderDetailMethodData);
				}
				final BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
				final BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
				final String  methodText = curOrderDetailData.getMethodText();
				final String propertyText = curOrderDetailData.getPropertyText();
				BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(2 , curOrderDetailData);
				BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
					
					@Override
					public void onPropertyMothedConfrim() {
						refresh();
						
					}
					
					@Override
					public void onPropertyMothedCancel() {
						if(curOrderDetailData != null){
							curOrderDetailData.setMethodDataList(methods);
							curOrderDetailData.setPropertyDataList(propertys);
							curOrderDetailData.setMethodPrice(methodPrice);
							curOrderDetailData.setPropertyPrice(propertyPrice);
							curOrderDetailData.setMethodText(methodText);
							curOrderDetailData.setPropertyText(propertyText);
						}
						
						refresh();
					}
				});
			}else{
				CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
			}
			
		}
	}
	
	@FXML
	public void onTemp() { // 临时
		// A temporary product row is appended and selected.
		CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
		BrilezoController.getController(TempProductController.class)
		.setTempProductConfirm(new TempProductController.TempProductListener() {
			
			@Override
			public void onConfirm(OrderDetailData curOrderDetailData) {
				lvProduct.getItems().add(curOrderDetailData);
				lvProduct.getSelectionModel().select(lvProduct.getItems().size()-1);
			}
		});
	}
	
	@FXML
	public void onRemark() { // 备注
		// The remark is set on the selected row once entered; submitted rows are refused.
		if (curOrderDetailData == null)
			return;
		
		if(curOrderDetailData.getOrderId() != 0){
			CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
			return;
		}
		
		CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {
			
			@Override
			public void accept(String t) {
				curOrderDetailData.setRemark(t);
				refresh();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@FXML
	public void onChangePrice() { // 改价
		// Submitted rows, given rows (couponType 2) and weighed products (type 4) are refused;
		// otherwise eat_product_change_price is needed, or another staff member who has it.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(curOrderDetailData.getCouponType() == 2){
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
			}else if(curOrderDetailData.getProductType() == 4){
				CateDialogHelper.getInstance().showToastDialog("称重商品不能改价", 1);
			}else if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_change_price")){
				changePrice(CateSerializableManager.getInstance().getCurStaffAccountData());
			}else{
				CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
				CateDialogHelper.getInstance()
				.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
					
					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						if(staffAccountData.getPermissionList().contains("eat_product_change_price")){
							changePrice(staffAccountData);
						}else{
							CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
						}
					}
				});;
			}
			
		}
		
	}
	
	
	private void changePrice(StaffAccountData staffAccountData){
		CateDialogHelper.getInstance()
		.loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
		// The dialog gets the authorizing staff and the current base price.
		BrilezoController.getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
		BrilezoController.getController(ProductChangePriceDialogController.class)
		.setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
			
			@Override
			public void setProductNewPrice(String price) {
				// A new base price resets the line discount to 1 and the line coupon to 0.
				BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
				curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal
						.getBigDecimal("1"));
				curOrderDetailData
						.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
				curOrderDetailData.setBasePrice(newBasePrice);
				refresh();
			}
		});
	}

    @FXML
    public void onDiscount() {
        // Submitted rows are refused; eat_product_discount is needed, or another staff member who
        // has it.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            StaffAccountData data = CateSerializableManager.getInstance().getCurStaffAccountData();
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
        // Given rows and time-price products cannot be discounted.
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
                // The percent becomes a factor at two places, so "85" gives 0.85; if the line
                // amount goes negative the old factor returns.
                if (!value.isEmpty() && Integer.parseInt(value) <= 100) {
                    BigDecimal discount = curOrderDetailData.getBaseDiscount();
                    // 把字符串转换为BigDecimal
                    BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(value);
                    // 调用divide方法进行除法操作
                    BigDecimal result = discountTemp.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                    curOrderDetailData.setBaseDiscount(result);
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
        // Same guards as onDiscount, for a fixed amount off instead of a percentage.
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
        // Given rows and time-price products cannot take a line coupon.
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
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                // 把字符串转换为BigDecimal
                BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(value);
                // The amount is applied, then rolled back if the line goes negative; for example a
                // price of 20 with 25 off gives −5 and is refused.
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
        // Stays on page 1 at the start.
        if (curProductPage > 1) {
            curProductPage--;
            showProductData();
        }
    }

    @FXML
    public void onProductDown() {
        // Moves only while a later page exists.
        if (productPageBean != null) {
            if (curProductPage < productPageBean.getPageCount()) {
                curProductPage++;
                showProductData();
            }
        }
    }

    @FXML
    public void onAllOrder() {
        // Switches the root pane to the all-orders view.
        cateApp.initRootPaneByFxmlName(FastFoodAllOrderController.PANE_NAME);
    }

    @FXML
    public void onConponDiscount() {
        // The dialog starts from the current coupon and discount; confirming clears the zero
        // amount, and a 0 discount becomes 100 with an error toast.
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutDiscountCouponController.PANE_NAME).show();
        BrilezoController.getController(CheckoutDiscountCouponController.class).showCouponDiscount(couponPrivilege, curDiscount);
        BrilezoController.getController(CheckoutDiscountCouponController.class).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
            @Override
            public void onConfirm(BigDecimal coupon, BigDecimal discount) {
                maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                curDiscount = discount;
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
            // The zero amount becomes the fraction of the current total, so 37.65 gives 0.65 and a
            // total of 37.00; pressing again on 37.00 gives 0 and brings the fraction back.
            maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
            aboutPrice();
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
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

    @FXML
    public void onVerifyCoupon() {
        // Scans a coupon code and sends it to the server; a null code is ignored.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindCardController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (code == null) return;
                if (isSuccess) {
                    if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
                        return;
                    }
                    // Codes containing Chinese characters come from a scanner typing under a
                    // Chinese input method and are refused with a warning.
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
                    // All-digit codes are sent as couponNum and anything else as couponQrcode, on
                    // action 6011.
                    if (code.matches("[0-9]*")) {
                        params.put("couponNum", code);
                    } else {
                        params.put("couponQrcode", code);
                    }
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6011).setData(params));
                }
            }
        });
    }

    /**
     * 判断字符串是否包含中文
     */
    private boolean isContainChinese(String str) {
        // Matches one character in the basic CJK range U+4E00 to U+9FA5.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    /**
     * Verifies a card coupon for this order, with the same CASH product limit check as paper
     * coupons.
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
            // Used when the order has saved card info or this session already used coupons.
            boolean isUsed = !curOrderInfoData.getCouponCardInfo().isEmpty() || (cateSM.getCurCouponsData() != null && cateSM.getUsedCouponHahsMap().size() > 0);
            // Unlike the paper path, every row, including back-temp rows, is passed.
            BrilezoController.getController(VerifyCouponsController.class).initData(curOrderInfoData.getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, memberData, isUsed, new ArrayList<>(lvProduct.getItems()));
            BrilezoController.getController(VerifyCouponsController.class).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                /**
                 * 核销成功后按券类型记录优惠或添加赠送商品
                 */
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                    // The server is told about the verification on action 6012, with relation id,
                    // order id and member id.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
                    hashMap.put("orderId", String.valueOf(curOrderInfoData.getId()));
                    hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setData(hashMap).setAction(6012));
                    // The result is saved in the order's card info; cash amounts also go straight
                    // into cardCouponPrivilege.
                    CouponsData couponsData = JSON.parseObject(curOrderInfoData.getCouponCardInfo(), CouponsData.class);
                    if (couponsData == null) {
                        couponsData = new CouponsData();
                    }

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
                    // The order is marked not deleted and saved, so its card info persists.
                    curOrderInfoData.setIsDelete(CateTableData.FALSE);
                    db.getOrderInfoTable().update(curOrderInfoData);
                }

                private void afterCreateOrderDetail(OrderDetailData iniData, ProductData productData) {
                    // The given row nets to zero, gets this order's id and is saved, so it counts
                    // as submitted and the edit buttons refuse it; it prints when the branch
                    // online method is 1.
                    iniData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    iniData.setBaseCoupon(iniData.getAmountWithoutPrivilege());
                    iniData.setCouponType(2);
                    iniData.setPrintCount(1);
                    iniData.setOrderId(curOrderInfoData.getId());
                    db.getOrderDetailTable().addData(iniData);
                    lvProduct.getItems().add(0, iniData);
                    showCheckoutData();
                    if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                        CateAppManager.getInstance().getCatePrinterManager().printOrder(curOrderInfoData, iniData, true);
                    }
                }
            });

        } else {
            CateDialogHelper.getInstance().showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
        }
    }

	@FXML
	public void onCouponUp() {
		// Stays on page 1 at the start.
		if (curCouponPage > 1) {
			curCouponPage--;
			showCouponData();
		}
	}

	@FXML
	public void onCouponDown() {
		// Moves only while a later page exists.
		if (couponPageBean != null && curCouponPage < couponPageBean.getPageCount()) {
			curCouponPage++;
			showCouponData();

		}
	}

	@FXML
	public void onBackFood() {
		// Needs eat_product_cancel; otherwise verification follows, with a slightly different row
		// filter.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
			ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
			ArrayList<OrderDetailData> unOrderDetails = new ArrayList<OrderDetailData>();
			// Keeps only submitted lines with a non-zero count. Everything else is removed from
			// the current order's own detail list, not from a copy, and put back when no dialog
			// shows or the dialog closes.
			for (OrderDetailData data : curOrderInfoData.getOrderDetailDatas()) {
				if (data.getOrderId() != 0 && data.getCount() != 0) {
					continue;
				}
				unOrderDetails.add(data);
			}
			// The full list is copied before rows are removed so that it can be put back.
			CopyOnWriteArrayList<OrderDetailData> allOrderDetails = new CopyOnWriteArrayList<OrderDetailData>(curOrderInfoData.getOrderDetailDatas());
			curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);

			// With no submitted rows left there is nothing to cancel, and the list is restored at
			// once.
			if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
				curOrderInfoData.setOrderDetailDatas(allOrderDetails);
				CateDialogHelper.getInstance().showToastDialog("当前没有已点菜品，不能退菜", 1);
				return;
			}

			// the dialog reads the current orders when it shows
			cateSM.getCurOrderInfoDatas().clear();
			cateSM.getCurOrderInfoDatas().add(curOrderInfoData);
			// Registered before the dialog shows, so closing it restores the full list.
			restoreOrderDetailsOnHidden(allOrderDetails);
			CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
			orderInfoDatas.add(curOrderInfoData);
			BrilezoController.getController(CheckoutOrderFoodBackController.class).setOrderData(orderInfoDatas);
			BrilezoController.getController(CheckoutOrderFoodBackController.class)
					.setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {

						@Override
						public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
							// 刷新订单明细
							if (orderDetailDatas.size() > 0) {
								// Rows returned by the dialog go to the top of the list.
								MainFastFoodController.this.lvProduct.getItems().addAll(0, orderDetailDatas);
							}

							showCheckoutData();
						}
					});
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
			// 授权操作
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_product_cancel")) {
								ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
								ArrayList<OrderDetailData> unOrderDetails = new ArrayList<OrderDetailData>();
								// After authorization, only unsubmitted lines (orderId 0) are
								// dropped; submitted lines with a zero count stay. They are put
								// back as above.
								for (OrderDetailData data : curOrderInfoData.getOrderDetailDatas()) {
									if (data.getOrderId() == 0) {
										unOrderDetails.add(data);
									}
								}
								CopyOnWriteArrayList<OrderDetailData> allOrderDetails = new CopyOnWriteArrayList<OrderDetailData>(curOrderInfoData.getOrderDetailDatas());
								curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);

								orderInfoDatas.add(curOrderInfoData);
								if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
									curOrderInfoData.setOrderDetailDatas(allOrderDetails);
									CateDialogHelper.getInstance().showToastDialog("当前没有已点菜品，不能退菜", 1);
									return;
								}

								cateSM.getCurOrderInfoDatas().clear();
								cateSM.getCurOrderInfoDatas().add(curOrderInfoData);
								restoreOrderDetailsOnHidden(allOrderDetails);
								CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME)
										.show();
								BrilezoController.getController(CheckoutOrderFoodBackController.class)
										.setOrderData(orderInfoDatas);
								BrilezoController.getController(CheckoutOrderFoodBackController.class)
										.setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {

											@Override
											public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
												if (orderDetailDatas.size() > 0) {
													MainFastFoodController.this.lvProduct.getItems()
															.addAll(0, orderDetailDatas);
												}

												showCheckoutData();
											}
										});
							} else {
								CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
							}
						}
					});
		}
	}

	/**
	 * The back-food dialog calls no listener on cancel, so the order gets its whole detail list
	 * back when the dialog closes, for this showing only (the dialog is shared).
	 */
	private void restoreOrderDetailsOnHidden(final CopyOnWriteArrayList<OrderDetailData> allOrderDetails) {
		// The shared dialog instance gets a one-time handler that clears itself first, so later
		// showings are not affected.
		final BrilezoDialog dialog = CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME);
		dialog.setOnHidden(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				dialog.setOnHidden(null);
				curOrderInfoData.setOrderDetailDatas(allOrderDetails);
			}
		});
	}

	// 非混合支付时清空支付数据
	private void isHybridPay(boolean isHybridPay) {
		// Outside hybrid mode every payment is cleared.
		if (!isHybridPay) {
			clearPaymentDatas();
		}
	}

	/**
	 * 清空支付方式,所有支付方式置位为0
	 */
	@FXML
	public void onClearPayModel() {
		// After a confirm, all payments and amounts are cleared and the checkout side is
		// recomputed.
		CateDialogHelper.getInstance().showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new Consumer<ButtonType>() {

			@Override
			public void accept(ButtonType t) {
				if (t == ButtonType.OK) {
					paidDataMap.clear();
					for (PayModelData data : payModelDatas) {
						data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
					}

					showCheckoutData();
				}
			}
		});
	}

	/**
	 * Returns the live map, so changes by callers affect this screen.
	 */
	public HashMap<String, BigDecimal> getPaidDataMap() {
		return paidDataMap;
	}

	@FXML
	public void onClearCoupon() {
		CateDialogHelper.getInstance().showConfirmDialog("确定清空所有纸质优惠券？", new Consumer<ButtonType>() {

			@Override
			public void accept(ButtonType t) {
				if (t == ButtonType.OK) {
					// Removes the given rows added by paper coupons and clears the coupon session.
					MainFastFoodController.this.lvProduct.getItems()
							.removeAll(MainFastFoodController.this.cateSM.getCouponOrderDetails());
					MainFastFoodController.this.cateSM.getCouponOrderDetails().clear();
					MainFastFoodController.this.cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					MainFastFoodController.this.cateSM.getUsedCouponHahsMap().clear();
					MainFastFoodController.this.cateSM.setCurCouponsData(null);
					showCouponData();
					aboutPrice();
				}
			}
		});
	}

	public void plusCoupon(CouponData item) {
		// CASH adds its amount and DISCOUNT adds its factor; other types only count another use.
		CouponsData couponsData = cateSM.getCurCouponsData();
		if (couponsData == null) {
			couponsData = new CouponsData();
			cateSM.setCurCouponsData(couponsData);
		}
		switch (item.getCardType()) {
		case "CASH":
			couponsData.getCouponList().add(item.getCashAmount());
			aboutPrice();
			break;
		case "DISCOUNT":
			couponsData.getDiscountList().add(item.getDiscount());
			break;
		}
		aboutPrice();

		// 记录每张优惠券的使用次数
		if (cateSM.getUsedCouponHahsMap().get(item.getId()) == null) {
			cateSM.getUsedCouponHahsMap().put(item.getId(), 1);
		} else {
			Integer count = cateSM.getUsedCouponHahsMap().get(item.getId());
			count = count + 1;
			cateSM.getUsedCouponHahsMap().put(item.getId(), count);
		}
		showCouponData();
	}

	@FXML
	public void onCheckMember() {
		// Opens the member pay dialog for everything due beyond havePaid; success continues to
		// useWalletPay.
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();

		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
			orderInfoDatas.add(curOrderInfoData);
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodMemberPayController.PANE_NAME).show();
		BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(
				shouldAmount.subtract(havePaid), checkBoxPay.isSelected(), curOrderInfoData.getModuleKey(),
				orderInfoDatas, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), payMember,
				paidDataMap.containsKey("member_wallet"),
				curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));

		BrilezoController.getController(FastFoodMemberPayController.class)
				.setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {

					@Override
					public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount,
							BigDecimal memberDiscount, boolean isClose) {
						if (isClose) {
							curMemberDiscount = memberDiscount;
							useWalletPay(member, payAmount, checkBoxPay.isSelected());
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}
					}
				});
	}

	/**
	 * 判断库存不足
	 * @param orderDetailData detailData 
	 * @param detailDatas 订单明细数据
	 * @param isAdd 是否新增
	 * @param count 原有数量
	 * @return 库存足够时返回true
	 */
	private boolean isStock(OrderDetailData orderDetailData, ArrayList<OrderDetailData> detailDatas, boolean isAdd,
			int count) {
		// 产品不计库存时不做判断
		if (orderDetailData.getProductData() == null || orderDetailData.getProductData().getIsStock() == CateTableData.FALSE) {
			// Products without stock tracking always pass.
			return true;
		}
		/**
		 * 1、统计明细中每种产品的数量并放入map
		 */
		HashMap<Long, Integer> submitProductCountMap = new HashMap<Long, Integer>();
		// Sums the counts of unsubmitted, stock-tracked rows per product id.
		for (OrderDetailData data : detailDatas) {
			if (data.getOrderId() == 0 && data.getProductData() != null && data.getProductData().getIsStock() == CateTableData.TRUE) {
				if (submitProductCountMap.containsKey(data.getProductData().getId())) {
					submitProductCountMap.put(data.getProductData().getId(),
							submitProductCountMap.get(data.getProductData().getId()) + data.getCount());
				} else {
					submitProductCountMap.put(data.getProductData().getId(), data.getCount());
				}
			}
		}
		/**
		 * 2、统计当前数据与已有数据库的总数量
		 */
		ProductData product = cateSM.getProductMap().get(orderDetailData.getProductId());
		int usedCount = 0;
		if (submitProductCountMap.get(orderDetailData.getProductId()) != null) {
			// A new row is not listed yet, so its count is added; for example sale 5, stock 10 and
			// 3 already listed with 1 more gives 9, which passes.
			if (isAdd) {
				usedCount = product.getSaleNum() + submitProductCountMap.get(orderDetailData.getProductId())
						+ orderDetailData.getCount();
			} else {
				usedCount = product.getSaleNum() + submitProductCountMap.get(orderDetailData.getProductId())
						+ orderDetailData.getCount() - count;
			}

			// The toast shows the remaining stock, stock minus sale.
			if (usedCount > product.getStockNum()) {
				CateDialogHelper.getInstance().showToastDialog(
						String.format("【%s】点餐数量超过剩余库存数量:%s ", product.getName(), (product.getStockNum() - product.getSaleNum())), 2);
				return false;
			}
		} else {
			// Without listed rows only the sale count and this row's count are used.
			if (isAdd) {
				usedCount = product.getSaleNum() + orderDetailData.getCount();
			} else {
				usedCount = product.getSaleNum() + orderDetailData.getCount() - count;
			}
			if (usedCount > product.getStockNum()) {
				CateDialogHelper.getInstance().showToastDialog(
						String.format("【%s】点餐数量超过剩余库存数量:%s ", product.getName(), (product.getStockNum() - product.getSaleNum())), 2);
				return false;
			}
		}
		return true;
	}

	@FXML
	public void onPosRecord() {
		// Switches the root pane to the POS pay records view.
		cateApp.initRootPaneByFxmlName(PosPayRecordController.PANE_NAME);
	}

}
