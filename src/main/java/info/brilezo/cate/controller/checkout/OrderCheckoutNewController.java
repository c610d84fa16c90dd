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

/**
 * Controller for the checkout pane. onCreate builds the shared lists and the toggle group once,
 * onStart keeps the label patterns, and onStartRepeat refreshes only when a refresh was requested.
 */
public class OrderCheckoutNewController extends BrilezoController {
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

    private String fmtCheckOutTime;
    private String fmtEatCount;
    private String fmtOrderNum;
    private String fmtOrderTime;
    private String fmtGiftCount;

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
    private CateSerializableManager cateSerializableManager;



    /**
     * This holds a list of orders, not a single one, and it is created empty in onCreate.
     */
    private ArrayList<OrderInfoData>currOrderInfoDataList;

    private long currentTime= 0;              //收银时间
    /**
     * Amounts are BigDecimal so that values like 0.10 stay exact through discount, coupon and
     * change sums, which double cannot do. Each amount starts at zero so that sums work before any
     * order is loaded.
     */
    private BigDecimal allAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;        //原始金额
    private BigDecimal orderDiscountBaseAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;    //原始折扣金额
    private BigDecimal curDiscount= BrilezoUtilsBigDecimal.getBigDecimal("100");            //当前折扣
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;         //折扣优惠
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //卡券优惠
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //抹零
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;               //中间计算结果
    private BigDecimal shouldAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //应收
    private BigDecimal changeAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //找零
    private BigDecimal allPayAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //现付

    private BigDecimal serverAmount= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;           //服务费

    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;              //已付
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;          //应退
    private int count = 0;


    @FXML
    private ListView<OrderDetailData> listViewOrderDetails;//结算信息
    private ObservableList<OrderDetailData> orderDetailDatas;

    @FXML
    private FlowPane flowPanePayment;//折扣与优惠 支付方式

    private ToggleGroup paymentGroup;
    private ToggleButton tgMemberPay;
    private ArrayList<PayModelData> payModelDatas;//有效付款方式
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

    private String keyboardValue = "";
    private boolean discount;
    private boolean coupon;
    private boolean pay;

    @FXML
    private FlowPane flowPanePayway;//退款付款方式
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
    private ObservableList<OrderDetailData> backDetailDatas;
    @FXML
    private Button buttonPerCheckOut;


    private boolean isTakeself = false;

    @FXML
    private Label labelServer;//服务费收取的标签名称


    private ResourceBundle rb;
    private CateDatabaseManager db;

    private MemberInfoData payMember;
    @FXML
    private Label labelMemberDiscount;
    private boolean isClearMember = true;
    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private long tableId = 0;
    private Toggle toggle = null;

    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private int peopleCount = 0;
    private boolean isRecheckout = false;

    //卡类重新支付
    private CreditUserData curCreditUser;
    private PaidInfoData curPaidInfo;

    @Override
    protected void onCreate() {
        db = CateAppManager.getInstance().getCateTableManager();
        rb = CateAppManager.getInstance().getResourceBundle();
        // Both detail lists are created once and kept, because the ListViews below hold references
        // to these exact instances. Replacing a field with a new list would leave its view showing
        // the old one.
        orderDetailDatas = FXCollections.observableArrayList();
        backDetailDatas = FXCollections.observableArrayList();
        cateSerializableManager = CateSerializableManager.getInstance();
        this.setAllNotFocused();

        listViewOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_order_info_list_cell"));
        Collections.sort(orderDetailDatas);
        // The ListView is bound to this observable list itself, so later adds or clears on
        // orderDetailDatas show up without calling setItems again.
        listViewOrderDetails.setItems(orderDetailDatas);

        listViewBackDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_back_details_list_cell"));
        Collections.sort(backDetailDatas);
        listViewBackDetails.setItems(backDetailDatas);

        paymentGroup = new ToggleGroup();
        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();
        currOrderInfoDataList = new ArrayList<>();
        // This call comes after paymentGroup, payModelDatas, paidDataMap and currOrderInfoDataList
        // are created, so none of them is null when it runs.
        resetPayway();
    }

    @Override
    protected void onStart() {
        // Each label's initial text is copied into its fmt field here. Once a label has been
        // filled with values, its text no longer holds that pattern, so these reads must run
        // before any code sets the labels.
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
        // The pane is rebuilt only when the flag is set. The flag is cleared before startRepeat
        // runs, so a later repeat start with no new request leaves the pane as it is.
        if (cateSerializableManager.isNeedRefreshCheckout()) {
            cateSerializableManager.setNeedRefreshCheckout(false);
            startRepeat();
        }
    }

}
