package info.brilezo.cate.controller.main;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends BrilezoController {
    
    public static final String PANE_NAME = "main/main_fast_food";

    /*----------------------------- 产品 -----------------------------*/
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    
    private ArrayList<ProductData> flowCellList;
    
    private PageBean productPageBean;
    
    /**
     * Product pages are numbered from 1.
     */
    private int curProductPage = 1;
    
    @FXML
    private Button btnProductPageUp;
    
    @FXML
    private Button btnProductPageDown;
    
    @FXML
    private TextField tfProductSearch;
    
    private ChangeListener<String> tfProductSearchChangeListener = null;
    private ChangeListener<Boolean> lfPaymentChangeListener = null;
    private ChangeListener<Boolean> tfProductSearchFocusedListener = null;
    
    /*----------------------------- 订单 -----------------------------*/
    @FXML
    private ListView<OrderDetailData> lvProduct;
    
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;
    private OrderDetailData curOrderDetailData = null;
    
    private OrderInfoData curOrderInfoData;
    private ArrayList<OrderInfoData> orderInfoDatas;
    
    @FXML
    private Label lbOrderNum;
    
    @FXML
    private Label lbOrderCount;
    
    @FXML
    private Label lbOrderAmount;
    
    /*----------------------------- 底部价格、结账 -----------------------------*/
    private HashMap<String, BigDecimal> paidDataMap;
    
    private PayModelData curPayModelData = null;
    
    @FXML
    private LabelTextFieldLabelPane lfPayment;
    
    private boolean isRecheckout = false;
    private MemberInfoData payMember;
    private PaidInfoData curPaidInfo;
    
    @FXML
    private HBox hboxReCheckout;
    
    @FXML
    private CheckBox chbRePay;
    
    /**
     * Amount already paid on the order. It is set to zero on re-checkout and restored from
     * havePaidTemp when re-pay is unchecked.
     */
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    
    @FXML
    private CheckBox checkBoxPay;
    
    
    @FXML
    private Button btnClearPayModel;
    

    @Override
    protected void onControl() {
        /*-------------按原始 产品 搜索条件搜索产品-------------*/
        tfProductSearch.textProperty().removeListener(tfProductSearchChangeListener);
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
                    // Enter adds a product only when the search text is not blank and exactly one
                    // product matches across all pages, not just the current page.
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
                // A cleared selection keeps the last non-null detail, so setBottom can reselect it
                // after the list changes.
                if (newValue != null) {
                    curOrderDetailData = newValue;
                }
                if (lvProduct.getItems().size() > 0) {
                    int index = lvProduct.getSelectionModel().getSelectedIndex();
                    if (index >= 0) {
                        lvProduct.scrollTo(index);
                    }
                }
                // The index is -1 when nothing is selected; it is passed on unchanged.
                cateApp.getRestaurantWorker().dualPanelSelect(lvProduct.getSelectionModel().getSelectedIndex());
            }
        });
        // Any add, remove or replace in the order list redraws the bottom summary.
        lvProduct.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            public void onChanged(Change<? extends OrderDetailData> c) {
                setBottom();
            }
        });
        
        
        /*------------ 监听结账金额textField -----------*/
        lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // Accepts only digits with an optional point and at most two decimals, e.g.
                    // "12.34". "12.345" is reverted to the previous text. A lone ".", the
                    // full-width minus, and values strictly above 1000000 are also reverted, while
                    // 1000000 itself passes. Reverting re-enters this listener with the old text.
                    if(newValue.equals("－")
                            || newValue.equals(".") 
                            || !newValue.matches("\\d*([.]\\d{0,2})?$")
                            || BrilezoUtilsBigDecimal.getBigDecimal(newValue)
                                .compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1 ) {
                        lfPayment.getTextField().setText(oldValue);
                    }
                    if (curPayModelData == null) {
                        return;
                    }
                    
                    // 设置支付金额为当前停留的输入框中的值
                    curPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(
                            lfPayment.getTextField().getText().toString().trim()));
                    
                    /*----------- 设置 支付方式 支付金额 Map 中的数据 -----------*/
                    if (curPayModelData.getPayAmount().compareTo(
                            BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        // The map holds one entry per pay type and only positive amounts. A zero
                        // or empty amount removes the type.
                        paidDataMap.put(curPayModelData.getPayType(), 
                                curPayModelData.getPayAmount());
                    } else {
                        paidDataMap.remove(curPayModelData.getPayType());
                    }
                    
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
                if (newValue) {
                    // 如果员工账号的权限列表包含重新结账
                    if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")) {
                        // 显示确认对话框提示是否继续进行
                        CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？",
                                new Consumer<ButtonType>() {
                            @Override
                            public void accept(ButtonType t) {
                                if (t == ButtonType.OK) {
                                    // With a non-zero trade id the re-checkout box is hidden once
                                    // re-pay is confirmed; unchecking shows it again.
                                    if(curOrderInfoData.getTradeId() != 0){
                                        hboxReCheckout.setVisible(false);
                                        hboxReCheckout.setManaged(false);
                                    }
                                    goAllRecheckout();
                                } else {
                                    // Cancelling the confirm dialog unticks the box, which runs
                                    // the unchecked branch below.
                                    chbRePay.setSelected(false);
                                }
                            }
                        });
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                        // The dialog is shown first and its controller then gets the listener. The
                        // listener re-checks the permission list returned by verification.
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
                    // Unchecking restores the box hidden on confirm, returns payment status to its
                    // normal state, and puts back the amount paid before re-checkout.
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
                // Toggling the pay box always drops entered amounts first, then recomputes status
                // and price from the empty map.
                clearPaymentDatas();
                aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), arg2);
                aboutPrice();
                // The clear button shows only while paying is ticked and at least one amount is
                // entered. A disabled pay box, as during re-checkout with paid info, always hides
                // it.
                btnClearPayModel.setManaged(checkBoxPay.isSelected() && 0 != paidDataMap.size());
                btnClearPayModel.setVisible(checkBoxPay.isSelected() && 0 != paidDataMap.size());
                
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
        curPaidInfo = JSON.parseObject(curOrderInfoData.getPaidInfo(), PaidInfoData.class);
        if (curPaidInfo != null) {
            // Disable before selecting: setSelected(true) fires the checkBoxPay listener, which
            // clears paidDataMap and, seeing the box disabled, hides the clear button. The amounts
            // below are put into the map only after that clear has run. If the box was already
            // selected, no change event fires and nothing is cleared.
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true); //选中不可修改
            
            // Only positive amounts from the stored paid info enter the map, keyed "wx", "alipay",
            // "member_wallet" and "union_online".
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
            
            
            // With no member in the paid info, any earlier payMember is kept.
            if (curPaidInfo.getMember() != null) {
                payMember = curPaidInfo.getMember();
            }
            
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
        // Items flagged isBackTemp are left out of counts, amounts and the dual panel.
        ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
        for (OrderDetailData data : lvProduct.getItems()) {
            if (!data.isBackTemp()) {
                detailDatas.add(data);
            }
        }
        
        // Only details with packageId 0 are counted. For example, a package line plus its two
        // members with a non-zero packageId counts as 1.
        int count = 0;
        for (OrderDetailData data : detailDatas) {
            if (data.getPackageId() == 0) {
                count ++;
            }
        }
  
        // 查找之前选中的下单详情是否还在，还在就设为选中
        if (curOrderDetailData != null) {
            if (detailDatas.contains(curOrderDetailData)) {
                lvProduct.getSelectionModel().select(curOrderDetailData);
            }
        }
        
        // Shows "——" when no order is loaded.
        lbOrderNum.setText(String.format("单号：%s", curOrderInfoData == null ? "——" : String.valueOf(curOrderInfoData.getId())));
        
        // Both labels show the same amount, computed with privileges applied.
        lbOrderCount.setText(String.format("共%d项，金额：￥%s", count, 
                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                        OrderInfoData.getAllAmountWithPrivilege(detailDatas))));
        
        lbOrderAmount.setText(String.format("订单金额：￥%s", 
                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                        OrderInfoData.getAllAmountWithPrivilege(detailDatas))));
        
        showCheckoutData();
        // 下单详情为空的话就把选择项置空
        if (lvProduct.getItems().size() == 0) {
            curOrderDetailData = null;
        }
        
        // The dual panel always gets a one-element list, whose element may be null when there is
        // no current order. The people count is then 0.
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
        // Redraws cells in place, for edits to items already in the list, then updates the
        // summary.
        lvProduct.refresh();
        setBottom();
    }


    /**
     * 该方法用于搜索产品
     * @param name 搜索关键字
     */
    private void searchProductData(String name) {
        ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager()
                .getProductTable().findDataBySearch(name);
        // A null search result leaves the current list and page untouched. Otherwise paging
        // restarts at page 1.
        if (productDatas != null) {
            curProductPage = 1;
            flowCellList.clear();
            for (ProductData productData : productDatas) {
                // Products are taken from the cache by id. Those with status 3, missing from the
                // cache, or already listed are skipped. Unlike initProductData, the results are
                // not sorted.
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
        curProductPage = 1;
        flowCellList.clear();
        // Loads the "eatIn" list, drops status 3 and duplicates, and sorts by ProductData's
        // natural order.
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
        // subList is a view of flowCellList; copying it keeps the cells independent of later
        // clear() calls.
        productFlowManager.setDatas(new ArrayList<ProductData>(datas));

        // 上一页是否超越
        if (curProductPage == 1) {
            // removeAll drops every copy of the class, since add on each refresh can stack
            // duplicates.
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
        // The drawer opens directly with the staff permission. Otherwise it opens only if the
        // verification dialog returns a list containing "eat_open_cash_box".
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
    
}
