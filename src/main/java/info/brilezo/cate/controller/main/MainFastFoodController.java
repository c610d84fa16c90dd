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

public class MainFastFoodController extends BrilezoController {

    /**
     * 视图名称
     */
    public static final String PANE_NAME = "main/main_fast_food";

    // 商品信息

    @FXML
    private FlowPane flowProduct;
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    private ArrayList<ProductData> flowCellList;
    private PageBean productPageBean;
    /**
     * Page numbers start at 1, not 0.
     */
    private int curProductPage = 1;

    /**
     * Page sizes for the product and coupon flow panes. Changing them changes how many cells fill
     * one page.
     */
    private static final int MAX_SHOW_PRODUCT_COUNT = 10;
    private static final int MAX_SHOW_COUPON_COUNT = 13;

    @FXML
    private Button btnProductPageUp;

    @FXML
    private Button btnProductPageDown;

    @FXML
    private TextField tfProductSearch;
    /**
     * JavaFX removes a listener only when given the same instance that was added, so keep this
     * reference rather than building a new listener when detaching. The same applies to the two
     * listeners below.
     */
    private ChangeListener<String> tfProductSearchChangeListener = null;

    private ChangeListener<Boolean> lfPaymentChangeListener = null;
    private ChangeListener<Boolean> tfProductSearchFocusedListener = null;

    // 订单信息

    @FXML
    private ListView<OrderDetailData> lvProduct;

    /**
     * 管理器
     */
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    /**
     * Starts null, so check before use until a detail row has been assigned.
     */
    private OrderDetailData curOrderDetailData = null;

    private OrderInfoData curOrderInfoData;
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

    @FXML
    private FlowPane flowPanePayment;
    private BrilezoFlowCellManager<PayModelData> flowCellManager;

    private ArrayList<PayModelData> payModelDatas;
    private HashMap<String, BigDecimal> paidDataMap;
    /**
     * Starts null, so check before use until a pay model has been assigned.
     */
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;

    @FXML
    private LabelTextFieldLabelPane lfPayment;

    /**
     * Starts false, so the controller begins in a normal checkout, not a re-checkout.
     */
    private boolean isRecheckout = false;

    // 会员信息
    private MemberInfoData payMember;
    private CreditUserData curCreditUser;

    // 上一次反结账信息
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

    private String keyboardValue = "";
    private boolean isSearchFocus = false;
    private boolean isPayMemtFocus = false;

    /**
     * BigDecimal is immutable, so every amount can start from the shared zero constant. Arithmetic
     * returns a new value, which must be assigned back to the field or the result is lost.
     */
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单总金额
    private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单打折基准金额

    /**
     * Starts at 100, while curMemberDiscount and curCardDiscount below start at 1, so this
     * discount is on a different scale. Convert before combining it with those two.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;


    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单抹零金额
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单应收金额
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单找零金额
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单实收金额
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 订单服务金额

    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单会员打折优惠
    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单优惠券打折优惠
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单优惠券抵扣优惠

    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); // 当前会员折扣
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); // 当前优惠券折扣

    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private String remark = "";

    private String fmtAllAmount;
    private String fmtCouponAmount;
    private String lbNeedPayText;
    private String lableChangeText;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;

    @FXML
    private Button buttonMoling;

    private long currentTime = 0;

    private PageBean couponPageBean = null;
    /**
     * Page numbers start at 1, not 0, as for products.
     */
    private int curCouponPage = 1;
    @FXML
    private FlowPane flowPaneCoupon;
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
        // Passes this view's name to the superclass, as the constructor comment requires.
        super(PANE_NAME);
    }

}
