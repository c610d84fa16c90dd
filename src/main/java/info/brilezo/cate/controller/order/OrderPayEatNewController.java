/*
 * Drives an eat-in ordering screen in JavaFX. Dishes picked from one of two side panes, scanned by
 * barcode or entered at a temporary price become lines in a ListView, and toolbar actions edit the
 * selected line through modal dialogs until goCashier submits the order and switches to the
 * checkout screen. The ListView's item list is the cart, and a selection listener keeps
 * curOrderDetailData pointing at the highlighted line, which the line actions and their dialog
 * callbacks read. A list-change listener runs setBottom on each add or remove to update the
 * summary label, the big-font pane and the dual-panel display, while in-place edits call refresh()
 * for the same effect. Gift, price, discount, coupon and checkout actions first check the current
 * staff member's permissions and otherwise ask for verification through a dialog.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChooseTableController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.cate.controller.dialog.ProductCountDialogController;
import info.brilezo.cate.controller.dialog.ProductCouponDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.ProductGiveDialogController;
import info.brilezo.cate.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.cate.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.cate.controller.dialog.ScanCodeFindProductController;
import info.brilezo.cate.controller.dialog.TempProductController;
import info.brilezo.cate.controller.main.child.EatInProcessOrderController;
import info.brilezo.cate.controller.order.pane.OrderDishBigFontPaneController;
import info.brilezo.cate.controller.order.pane.OrderDishContractionsPaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

/**
 * Holds the in-progress cart for one eat-in order. onControl needs the pane controllers that
 * onCreate builds, so onCreate has to run first.
 */
public class OrderPayEatNewController extends BrilezoController {

    /**
     * Resource name of this screen's FXML, in the same form as the pane names passed to
     * createPaneByFxmlName in onCreate.
     */
    public static String PANE_NAME = "order/order_pay_eat_new";

    /**
     * The FXML text of labelOrderDetail is not shown as-is; onCreate reads it once as a format
     * template that takes a line count and two money strings.
     */
    @FXML private Label tableName, productName, labelOrderDetail;
    /**
     * Its item list is the live cart: adding, removing or replacing an element fires the listener
     * set in onControl, which recomputes the totals.
     */
    @FXML private ListView<OrderDetailData> listViewOrderInfo;
    /**
     * Singleton managers cached in onCreate; some methods still call getInstance directly, which
     * returns the same objects.
     */
    private CateSerializableManager cateSM;
    private CateAppManager cateAM;
    /**
     * Both picker panes are built once and kept; only one sits in rootPane's right slot at a time,
     * and search, showDataAgain and onSearch compare that slot by identity with these references
     * to find the active one.
     */
    private Parent orderDishBigFontPane, orderDishContractionsPane;
    /**
     * Taken from each pane's userData in onCreate; onControl gives both the same kind of click
     * listener, so either pane adds to the same cart.
     */
    private OrderDishBigFontPaneController orderDishBigFontPaneController;
    private OrderDishContractionsPaneController orderDishContractionsPaneController;
    @FXML private BorderPane rootPane;
    /**
     * Mirrors the ListView selection and is written only by the selection listener; null when
     * nothing is selected, which makes each line action return early. Dialog callbacks read it
     * when they fire, not when the dialog opened.
     */
    private OrderDetailData curOrderDetailData = null;

    /**
     * Format template copied from labelOrderDetail before anything overwrites its text.
     */
    private String orderBottomFormat;
    /**
     * Table for this order, loaded by initCurrOrder or set by the table chooser, and cleared by
     * setEnterData when there is no current order. goCashier uses it for the people count and the
     * required-table check.
     */
    private SubbranchTableData curTableData;
    /**
     * Current order from the serializable manager; null for a new order, so each people-count read
     * checks it first.
     */
    private OrderInfoData curOrderInfoData;
    /**
     * Set to true just before an automatic onProperty call after a dish is added, so onProperty
     * does not show its "no properties" toast for that call. onProperty clears it on the path
     * where the product has no properties.
     */
    private boolean isAutoProperty = false;
    /**
     * One-element list rebuilt around curOrderInfoData before each dualPanelOrder call; it holds
     * null when there is no current order.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * Builds both picker panes, caches their controllers, captures the summary template and
     * installs the list cell FXML. Reading the label here, before onStart calls setText on it, is
     * what keeps the template.
     */
    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateAM = CateAppManager.getInstance();
        // The big-font pane is created right after this one; which of the two is shown is decided
        // later by changePane in onStart and orderStyle.
        orderDishContractionsPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName( "order/pane/order_dish_contractions_pane" );
        orderDishBigFontPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName( "order/pane/order_dish_big_font_pane" );
        // Each pane's controller is read back from its root node's userData, so the casts depend
        // on these FXML names pairing with these controller classes.
        orderDishContractionsPaneController = (OrderDishContractionsPaneController)orderDishContractionsPane.getUserData();
        orderDishBigFontPaneController = (OrderDishBigFontPaneController)orderDishBigFontPane.getUserData();
        // Trimmed so stray whitespace in the FXML text does not end up in the formatted summary.
        orderBottomFormat = labelOrderDetail.getText().trim();
        listViewOrderInfo.setCellFactory( BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell" )  );
        // Reused by setBottom, onStartRepeat and the table chooser for the dual-panel call.
        orderInfoDatas = new ArrayList<>();
    }

    /**
     * Resets the summary to zero lines and 0.00 amounts and puts the contractions pane on the
     * right; orderStyle can later swap in the big-font pane.
     */
    @Override
    protected void onStart() {
        labelOrderDetail.setText( String.format(orderBottomFormat, 0, "0.00", "0.00") );
        // changePane hands back the pane node, and the callback places it in the right slot of
        // rootPane.
        cateAM.changePane( "order/pane/order_dish_contractions_pane", node -> rootPane.setRight(node) );
    };

    /**
     * Besides its own onShow, forwards onShow to the controller of whatever node sits in the right
     * slot. This relies on onStart having placed a pane there.
     */
    @Override
    public void onShow() {
        super.onShow();
        ( (BrilezoController)rootPane.getRight().getUserData() ).onShow();
    };

    /**
     * Either value may come back null, for example a new order with no table yet.
     */
    protected void initCurrOrder(){
        this.curOrderInfoData = CateSerializableManager.getInstance().getCurrOrderInfoData();
        this.curTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
    };

    /**
     * Sets the manager's order type to 3, reloads the current order and table, then pushes the
     * screen's present state to the dual-panel display.
     */
    @Override
    protected void onStartRepeat() {
        CateSerializableManager.getInstance().setOrderType(3);
        this.initCurrOrder();
        this.orderInfoDatas.clear();
        this.orderInfoDatas.add(curOrderInfoData);
        // People count falls back to 0 without an order. The items are copied into a new
        // ArrayList, so the display receives a snapshot instead of the live ObservableList.
        cateAM.getRestaurantWorker().dualPanelOrder( orderInfoDatas, tableName.getText().trim(),
                curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
                    new ArrayList<OrderDetailData>( listViewOrderInfo.getItems() ) );
    };

    /**
     * Clears the cart, which fires the items listener and so resets the summary. With no current
     * order it also clears the table and may open the table chooser, depending on two config flags
     * that default to false.
     */
    public void setEnterData() {
        listViewOrderInfo.getItems().clear();
        if(curOrderInfoData == null){
            curTableData = null;
            tableName.setText("");
        };
        // mode_table_order takes precedence: if both flags are on and there is no order, the
        // chooser opens once with its bottom-button flag true. switch_pre_choose_table is only
        // checked when the first flag is off. With a current order neither branch opens anything.
        if( curOrderInfoData == null && CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false) ){
            showTableCoose(true);
        }else{
            if( curOrderInfoData == null && CateXmlConfig.getUserConfig().getBoolean("switch_pre_choose_table", false) ){
                showTableCoose(false);
            }
        };
    }

    /**
     * Registers the selection, dish-click, cart-change and key-typed listeners. The dish-click
     * listeners need the pane controllers built in onCreate.
     */
    @Override
    protected void onControl() {
        // Keeps curOrderDetailData, the product-name label and the dual panel's highlighted row in
        // step with the ListView selection. The index is -1 when the selection is cleared.
        listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable,
                                    OrderDetailData oldValue, OrderDetailData newValue) {
                curOrderDetailData = newValue;
                if(newValue!= null){
                    productName.setText( newValue.getProductName());
                }else{
                    productName.setText( "");
                }
                cateAM.getRestaurantWorker().dualPanelSelect( listViewOrderInfo.getSelectionModel().getSelectedIndex() );

            }
        });
        // A picked dish is appended and then selected. Selecting it fires the selection listener,
        // so curOrderDetailData already points at the new line when onMethod or onProperty opens.
        orderDishBigFontPaneController.setOnItemClickListener(new OrderDishBigFontPaneController.BigFontItemClickListener() {
            @Override
            public void onClick(OrderDetailData curOrderDetailData) {
                listViewOrderInfo.getItems().add(curOrderDetailData);
                listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);

                // The combined property-and-method flag takes precedence; the property-only flag
                // is checked only when it is off. Package products skip both dialogs, and a line
                // without product data counts as a non-package.
                if( CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false) ){
                    if( curOrderDetailData.getProductData()==null
                            || curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE ){
                        onMethod();
                    };
                }else if( CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false) ){
                    if( curOrderDetailData.getProductData()==null
                            || curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE ){
                        isAutoProperty = true;
                        onProperty();
                    }
                }
            }
        });
        // Same behavior as the big-font listener above, so both picker styles add and auto-open
        // dialogs the same way.
        orderDishContractionsPaneController.setOnItemClickListener(new OrderDishContractionsPaneController.ContractionsItemClickListener() {
            @Override
            public void onClick(OrderDetailData curOrderDetailData) {
                listViewOrderInfo.getItems().add(curOrderDetailData);
                listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);

                if( CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false) ){
                    if( curOrderDetailData.getProductData()==null
                            || curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE ){
                        onMethod();
                    };
                }else if( CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false) ){
                    if( curOrderDetailData.getProductData()==null
                            || curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE ){
                        isAutoProperty = true;
                        onProperty();
                    }
                }

            }
        });

        // Fires on add, remove or replace, but not when an element's own fields change. That is
        // why the count, price and discount edits call refresh() or setBottom themselves.
        listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            public void onChanged(Change<? extends OrderDetailData> c) {
                setBottom();
            }
        });

        // Sends each typed character except an empty one or a space to the visible picker as a
        // search term. This replaces any onKeyTyped handler already set on the current scene.
        CateAppManager.getInstance().getMainSceneManager().getCurrentScene().setOnKeyTyped(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Space is excluded along with empty characters, so it never reaches the picker
                // search.
                if( !event.getCharacter().isEmpty() && !event.getCharacter().equals(" ") ){
                    search(event.getCharacter());
                }
            }
        });
    }

    /**
     * Finds the active picker by comparing the right slot with the stored pane references, and
     * calls it only if its controller lookup is non-null. Otherwise the keystroke is dropped.
     */
    private void search( String value){
        if(rootPane.getRight() == orderDishBigFontPane &&
                BrilezoController.getController(OrderDishBigFontPaneController.class)!=null){
            BrilezoController.getController(OrderDishBigFontPaneController.class).onSearch(value);
        }else if( rootPane.getRight() == orderDishContractionsPane &&
                BrilezoController.getController(OrderDishContractionsPaneController.class)!=null){
            BrilezoController.getController(OrderDishContractionsPaneController.class).onSearch(value);
        };
    };

    /**
     * With switch_order_model on, shows the big-font pane; otherwise, including when the key is
     * absent, shows the contractions pane.
     */
    public void orderStyle(){
        if( CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ){
            cateAM.changePane( "order/pane/order_dish_big_font_pane", node -> rootPane.setRight(node) );
        }else{
            cateAM.changePane( "order/pane/order_dish_contractions_pane", node -> rootPane.setRight(node) );
        }
    };

    /**
     * Returns the live list, so a caller that adds or removes items triggers the summary update
     * like any other change.
     */
    public ObservableList<OrderDetailData> getSelectProductDatas(){
        return listViewOrderInfo.getItems();
    };

    /**
     * Fills the template with, in order, the line count, the total privilege and the total amount
     * after privilege across the cart, each passed through bigDecimal2String_2. It then refreshes
     * the big-font pane and sends a fresh snapshot to the dual-panel display.
     */
    private void setBottom(){
        labelOrderDetail.setText( String.format(orderBottomFormat, listViewOrderInfo.getItems().size(),
                BrilezoUtilsBigDecimal.bigDecimal2String_2( OrderInfoData.getAllPrivilege( listViewOrderInfo.getItems() ) ),
                BrilezoUtilsBigDecimal.bigDecimal2String_2( OrderInfoData.getAllAmountWithPrivilege( listViewOrderInfo.getItems() ) )) );
        showDataAgain();
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        cateAM.getRestaurantWorker().dualPanelOrder( orderInfoDatas, tableName.getText().trim(),
                curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
                new ArrayList<>(listViewOrderInfo.getItems()) );
    };

    /**
     * Line edits change objects in place, which the ListView does not notice, so the cells are
     * redrawn before the totals are recomputed.
     */
    public void refresh(){
        listViewOrderInfo.refresh();
        setBottom();
    };

    /**
     * Only the big-font pane gets refreshed; when the contractions pane is showing, nothing
     * happens here.
     */
    private void showDataAgain(){
        if(rootPane.getRight() == orderDishBigFontPane &&
                BrilezoController.getController(OrderDishBigFontPaneController.class)!=null){
            BrilezoController.getController(OrderDishBigFontPaneController.class).refresh();
        };
    };

    /**
     * Leaves the screen without clearing the cart or the current order.
     */
    @FXML public void go2back(){
        CateAppManager.getInstance().go2MainPane();
    }

    //选择餐桌
    @FXML public void onChooseTable(){
        // Opened by the user, the chooser gets false for its bottom-button flag; setEnterData
        // passes true when table mode is on.
        showTableCoose(false);
    };

    /**
     * Returns early if the chooser is already showing, so repeated triggers such as goCashier's
     * required-table check do not stack dialogs. The listener ignores a null table.
     */
    private void showTableCoose(boolean isHide){
        if(   BrilezoController.getController(ChooseTableController.class) != null &&
              BrilezoController.getController(ChooseTableController.class).isShowing() ){
            return;
        };
        CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
        BrilezoController.getController(ChooseTableController.class).setBottomButton(isHide);
        BrilezoController.getController(ChooseTableController.class).setTableChooseListener(new ChooseTableController.TableSelectListener() {

            @Override
            public void onListening(SubbranchTableData tableData) {
                if(tableData!= null){
                    curTableData = tableData;
                    // The table id is stored on the manager as well as in curTableData.
                    CateSerializableManager.getInstance().setCurSubbranchTableId( tableData.getId() );
                    tableName.setText( tableData.getTableName() );
                    // With a current order, the table's id, people count, name and floor are
                    // copied onto it; a new order only gets the table through curTableData and the
                    // manager.
                    if(curOrderInfoData!= null){
                        curOrderInfoData.setTableId( tableData.getId() );
                        curOrderInfoData.setPeopleCount( tableData.getPeopleCount() );
                        curOrderInfoData.setTableName( tableData.getTableName() );
                        curOrderInfoData.setSubbranchFloorId( tableData.getFloorId() );
                    };
                    orderInfoDatas.clear();
                    orderInfoDatas.add(curOrderInfoData);
                    // Without an order the display uses the table's own people count; with one it
                    // uses the order's count, which was just copied from the table.
                    cateAM.getRestaurantWorker().dualPanelOrder( orderInfoDatas, tableName.getText().trim(),
                            curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                            new ArrayList<>( listViewOrderInfo.getItems() ) );
                }
            }
        });
    };

    //扫码找菜
    @FXML public void onScanFind(){
        // Routes the scanned product by type to one of three entry dialogs. Each dialog's confirm
        // callback sends the resulting line, with the scanned product, to afterCreateOrderDetail.
        CateDialogHelper.getInstance().loadDialogDataUrl( ScanCodeFindProductController.PANE_NAME ).show();
        BrilezoController.getController( ScanCodeFindProductController.class)
        .setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {

            @Override
            public void onScanSucceedListener(ProductData productData) {
                // Any type other than 2 or 4 falls through to the generic add dialog in the else
                // branch.
                if( productData.getType() == 2 ){
                    //计时计价
                    CateDialogHelper.getInstance().loadDialogDataUrl( InputProductTimePriceController.PANE_NAME ).show();
                    BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController( InputProductTimePriceController.class)
                                            .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail( orderDetailData, productData );
                        };
                    });
                }else if(productData.getType() == 4){
                    //计重计价
                    CateDialogHelper.getInstance().loadDialogDataUrl( InputWeighInfoController.PANE_NAME ).show();
                    BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController( InputWeighInfoController.class)
                    .setConfirmListener(new InputWeighInfoController.ConfirmListener() {

                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail( orderDetailData, productData );
                        };
                    });
                }else{
                    CateDialogHelper.getInstance().loadDialogDataUrl( ScanBarCodeFoundTheOrderController.PANE_NAME ).show();
                    BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).getProductData( productData, "eatIn");
                    BrilezoController.getController( ScanBarCodeFoundTheOrderController.class)
                                            .setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {

                        @Override
                        public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail( orderDetailData, productData );
                        };
                    });
                }
            }
        });
    };

    /**
     * Appends and selects the new line so the follow-up dialogs act on it. Unlike the pane click
     * listeners, a package opens its package dialog here whatever the config says.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData){
        listViewOrderInfo.getItems().add(orderDetailData);
        listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);

        // Precedence is package first, then combined property-and-method, then property-only; at
        // most one dialog opens.
        if(productData.getIsPackage() == ProductData.TRUE){
            //如果是套餐
            onPackage();
        }else if( CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false) ){
            //如果属性与做法连选
            onMethod();
        }else if( CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false) ){
            //如果单独属性连选
            isAutoProperty = true;
            onProperty();
        };
        //电子屏显示
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                BrilezoUtilsBigDecimal.bigDecimal2String_2( ProductData.getRealPrice(productData) ) );
    };

    //①结账
    @FXML public void onCheckout(){
        // Staff with eat_checkout go straight to goCashier. Others get a toast and a verification
        // dialog, and goCashier runs only if the verified permissions include it.
        if( CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_checkout")){
            goCashier();
        }else{
            CateDialogHelper.getInstance().showToastDialog( CateAppManager.getInstance().getResourceBundle()
                    .getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl( PermissionVerificationController.PANE_NAME ).show();
            BrilezoController.getController( PermissionVerificationController.class ).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                @Override
                public void onConfirm(String permissionList) {
                    // permissionList is a String here, so this is a substring match on the
                    // returned text.
                    if( permissionList.contains("eat_checkout") ){
                        goCashier();
                    }else{
                        CateDialogHelper.getInstance().showToastDialog( CateAppManager.getInstance().getResourceBundle()
                                                .getString("dialog_not_check_out_permission"), 1);
                    }
                }
            });
        };
    };

    /**
     * Guards run in a fixed order before anything is submitted: nothing to check out, lines the
     * worker flags as exceptions, then a missing table when one is required. For example, an empty
     * cart on an order that already has two details passes the first guard and skips the exception
     * check.
     */
    private void goCashier(){
        if(listViewOrderInfo.getItems().size()<=0 && ( curOrderInfoData==null || curOrderInfoData.getOrderDetailDatas().size()<=0)){
            CateDialogHelper.getInstance().showToastDialog(cateAM.getResourceBundle().getString("tips_empty_order_detail"), 1);
            return;
        };

        // Returns without a toast of its own; only the worker's isExistExceptionOrderDetail sees
        // which line is the problem.
        if(listViewOrderInfo.getItems().size() > 0
                && cateAM.getRestaurantWorker().isExistExceptionOrderDetail(listViewOrderInfo.getItems())){
            return;
        };
        // Opens the chooser before returning, so the cashier can pick a table and then press
        // checkout again.
        if( CateXmlConfig.getUserConfig().getBoolean("switch_order_required_table", false) && curTableData==null){
            onChooseTable();
            CateDialogHelper.getInstance().showToastDialog("请先选择一个餐桌才能进行收银操作",1);
            return;
        };
        // Lines are merged by the worker before submit; the copy keeps the ListView's own list out
        // of the merge.
        CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList =
                cateAM.getRestaurantWorker().combineOrderDetailList4Order( new ArrayList<>(listViewOrderInfo.getItems()) );
        // With a table, the submit uses its people count; without one it passes 0 and a null
        // table. The other arguments are the same in both calls.
        SubbranchTableData holeTable = curTableData;
        if( holeTable!= null){
            cateAM.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true,
                    orderDetailDataArrayList, holeTable.getPeopleCount(), holeTable,
                    cateSM.getCurStaffAccountData().getId(), 2, true );
        }else{
            cateAM.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true,
                    orderDetailDataArrayList, 0, holeTable
                    , cateSM.getCurStaffAccountData().getId(), 2, true);
        };
        // Reads the first entry of the manager's current order list after the submit, so the
        // submit must leave at least one order there.
        BrilezoController.getController( EatInProcessOrderController.class).setCurrentOrder( cateSM.getCurOrderInfoDatas().get(0) );
        // Cleared after the hand-off, so the next onStartRepeat finds no current order and starts
        // fresh.
        cateSM.setCurrOrderInfoData( null );
        cateSM.setNeedRefreshCheckout(true);
        CateAppManager.getInstance().initRootPaneByFxmlName( CheckoutController.PANE_NAME );
    };

    //②改数量
    @FXML public void onChangeCount(){
        // The dialog's count is written onto the line selected when the callback fires; refresh
        // then redraws it and recomputes totals.
        if(curOrderDetailData == null){
            return;
        };
        CateDialogHelper.getInstance().loadDialogDataUrl( ProductCountDialogController.PANE_NAME ).show();
        BrilezoController.getController( ProductCountDialogController.class)
                .setProductCountListener(new ProductCountDialogController.productCountListener() {

            @Override
            public void setProductCount(int count) {
                curOrderDetailData.setCount(count);
                refresh();
            };
        });
    };

    //③加菜
    @FXML public void onAdd(){
        // Increments the count in place, then redraws and recomputes, since the items listener
        // does not see the change.
        if(curOrderDetailData == null){
            return;
        };
        curOrderDetailData.plusCount();
        listViewOrderInfo.refresh();
        setBottom();
    };

    //④减菜
    @FXML public void onMinus(){
        // A line already at zero or below is left alone. When the decrement reaches zero, for
        // example 1 to 0, the line is removed; the removal fires the items listener, and setBottom
        // runs again afterwards.
        if(curOrderDetailData == null || curOrderDetailData.getCount() <= 0){
            return;
        };
        curOrderDetailData.minusCount();
        if(curOrderDetailData.getCount() <= 0){
            listViewOrderInfo.getItems().remove(curOrderDetailData);
        };
        listViewOrderInfo.refresh();
        setBottom();
    };

    //⑤删除
    @FXML public void onDelete(){
        // Removal alone is enough: the items listener recomputes the totals.
        if(curOrderDetailData == null){
            return;
        };
        listViewOrderInfo.getItems().remove(curOrderDetailData);
    };

    //⑥属性
    @FXML public void onProperty(){
        // Product type 3 is refused with a toast. A product with properties opens the shared
        // property/method dialog in property mode; otherwise the "no properties" toast shows
        // unless the call came from an automatic add.
        if(curOrderDetailData==null){
            return;
        }else if(curOrderDetailData.getProductType() == 3){
            CateDialogHelper.getInstance().showToastDialog("临时商品没有属性", 1);
            return;
        }else{
            ProductData productData = curOrderDetailData.getProductData();
            //判断产品属性
            if(productData != null && !(productData.getProperties()==null || productData.getProperties().size()<=0)){
                CateDialogHelper.getInstance().loadDialogDataUrl( PropertyMethodPaneNewController.PANE_NAME ).show();

                // Shallow snapshots: new lists holding the same element objects, taken before the
                // dialog edits the line.
                ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>();
                propertys.clear();
                for(OrderDetailPropertyData orderDetailPropertyData: curOrderDetailData.getPropertyDataList()){
                    propertys.add( orderDetailPropertyData );
                };

                ArrayList<OrderDetailMethodData> methods = new ArrayList<>();
                methods.clear();
                for(OrderDetailMethodData orderDetailMethodData: curOrderDetailData.getMethodDataList()){
                    methods.add( orderDetailMethodData );
                };

                // Method and property prices are saved with the lists so cancel can restore all
                // four together.
                BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
                BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
                BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(PropertyMethodPaneNewController.TYPE_PROPERTY, curOrderDetailData);
                BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
                    @Override
                    public void onPropertyMothedConfrim() {
                        refresh();
                    }
                    @Override
                    public void onPropertyMothedCancel() {
                        // Restores the saved lists and prices onto curOrderDetailData as it stands
                        // when cancel fires, or onto nothing if the selection is empty by then.
                        if(curOrderDetailData!=null) {
                            curOrderDetailData.setMethodDataList( methods );
                            curOrderDetailData.setPropertyDataList( propertys );
                            curOrderDetailData.setMethodPrice(methodPrice);
                            curOrderDetailData.setPropertyPrice(propertyPrice);
                        };
                        refresh();
                    }
                });
                return;
            };
            // The toast is only for a manual press; on the automatic path the flag suppresses it
            // and is reset here for the next call.
            if(!isAutoProperty){
                CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
            };
            isAutoProperty = false;
        };
    };

    //⑦做法
    @FXML public void onMethod(){
        // Package lines are refused with a toast. Methods come from the store-wide list on the
        // serializable manager, not from the product, so any non-package line can use them once
        // the store has at least one.
        if(curOrderDetailData==null){
            return;
        }else if(curOrderDetailData.getIsPackage() == ProductData.TRUE){
            //判断套餐状态
            CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
        }else{
            //判断做法状态
            ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDatas();
            if(!(methodDatas.size()<=0)){
                //做法
                CateDialogHelper.getInstance().loadDialogDataUrl( PropertyMethodPaneNewController.PANE_NAME ).show();

                // Same snapshot as in onProperty, taken before the dialog opens in method mode.
                ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>();
                propertys.clear();
                for(OrderDetailPropertyData orderDetailPropertyData: curOrderDetailData.getPropertyDataList()){
                    propertys.add( orderDetailPropertyData );
                };

                ArrayList<OrderDetailMethodData> methods = new ArrayList<>();
                methods.clear();
                for(OrderDetailMethodData orderDetailMethodData: curOrderDetailData.getMethodDataList()){
                    methods.add(orderDetailMethodData);
                };

                // Saved so cancel can put the line back exactly as it was before the method
                // dialog.
                BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
                BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
                BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(PropertyMethodPaneNewController.TYPE_METHOD, curOrderDetailData);
                BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
                    @Override
                    public void onPropertyMothedConfrim() {
                        refresh();
                    }

                    @Override
                    public void onPropertyMothedCancel() {
                        if(curOrderDetailData!=null){
                            curOrderDetailData.setMethodDataList( methods );
                            curOrderDetailData.setPropertyDataList( propertys );
                            curOrderDetailData.setMethodPrice(methodPrice);
                            curOrderDetailData.setPropertyPrice(propertyPrice);
                        }
                        refresh();
                    }
                });
                return;
            };
            // Reached only when the store has no methods, because the dialog branch returns.
            CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
        };
    };

    //⑧赠送
    @FXML public void onGive(){
        // Staff with eat_product_gift go straight to give; others get a toast and a verification
        // dialog, and give runs only if the verified permission string contains it.
        if(curOrderDetailData == null){
            return;
        };
        if( CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_gift")){
            give();
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！",1);
            CateDialogHelper.getInstance().loadDialogDataUrl( PermissionVerificationController.PANE_NAME ).show();
            BrilezoController.getController( PermissionVerificationController.class ).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if( permissionList.contains("eat_product_gift") ){
                        give();
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！",1);
                    }
                }
            });
        };
    };

    /**
     * Coupon type 2 marks a gifted line, which give sets at the end, so a gifted line cannot be
     * gifted again. The dialog's count must be between 1 and the line's count.
     */
    private void give(){
        if(curOrderDetailData.getCouponType() == 2){
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
            return;
        };
        CateDialogHelper.getInstance().loadDialogDataUrl( ProductGiveDialogController.PANE_NAME ).show();
        BrilezoController.getController( ProductGiveDialogController.class).setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
            @Override
            public void setProductGive(int count) {
                if(count <= 0 || count > curOrderDetailData.getCount() ){
                    CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！", 1);
                }else{
                    try {
                        // Cloned before the original's count changes, so the clone starts from the
                        // full line and only its count is overwritten.
                        OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                        // A partial gift splits the line: count 5 with 2 gifted leaves the
                        // original at 3 and adds a gifted line of 2. Gifting all 5 removes the
                        // original and adds a gifted line of 5.
                        if(curOrderDetailData.getCount() > count){
                            curOrderDetailData.minusCount( count );
                            giveOrderDetailData.setCount( count );
                        }else{
                            giveOrderDetailData.setCount( curOrderDetailData.getCount() );
                            listViewOrderInfo.getItems().remove(curOrderDetailData);
                        };
                        // The count is set before this, so the coupon taken from
                        // getAmountWithoutPrivilege covers only the gifted quantity.
                        giveOrderDetailData.setBaseDiscount( BrilezoUtilsBigDecimal.getBigDecimal("1") );
                        giveOrderDetailData.setBaseCoupon( giveOrderDetailData.getAmountWithoutPrivilege() );
                        giveOrderDetailData.setCouponType(2);
                        listViewOrderInfo.getItems().add(giveOrderDetailData);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    };
                    // After the change the selection moves to the first line in the list.
                    listViewOrderInfo.getSelectionModel().select(0);
                };
            };
        });
    };

    //⑨改价
    @FXML public void onChangePrice(){
        // Gifted lines are refused before the permission check. The account passed to changePrice
        // is the current staff member or, after verification, the staff member who verified.
        if(curOrderDetailData == null){
            return;
        };

        if(curOrderDetailData.getCouponType() == 2){
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
            return;
        };
        if( CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")){
            changePrice( CateSerializableManager.getInstance().getCurStaffAccountData() );
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有优惠（改价）、折扣权限！",1);
            CateDialogHelper.getInstance().loadDialogDataUrl( PermissionVerificationByCheckoutController.PANE_NAME ).show();
            BrilezoController.getController( PermissionVerificationByCheckoutController.class ).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if( staffAccountData.getPermissionList().contains("eat_product_discount") ){
                        changePrice(staffAccountData);
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
                    }
                }
            });
        };
    };

    /**
     * The dialog gets the acting staff account and the line's base price. On confirm the discount
     * is reset to 1 and the coupon to zero before the new base price is set, so a manual price
     * replaces any earlier discount or coupon.
     */
    private void changePrice(StaffAccountData staffAccountData){
        CateDialogHelper.getInstance().loadDialogDataUrl( ProductChangePriceDialogController.PANE_NAME ).show();
        BrilezoController.getController(ProductChangePriceDialogController.class).setStaffAccount( staffAccountData, curOrderDetailData.getBasePrice() );
        BrilezoController.getController(ProductChangePriceDialogController.class)
                    .setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
            @Override
            public void setProductNewPrice(String price) {
                BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
                curOrderDetailData.setBaseDiscount( BrilezoUtilsBigDecimal.getBigDecimal("1") );
                curOrderDetailData.setBaseCoupon( BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO );
                curOrderDetailData.setBasePrice( newBasePrice );
                refresh();
                // The customer display shows the line amount after privilege with the new price.
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2( curOrderDetailData.getAmountWithPrivilege() ) );
            };
        });
    };

    //⑩折扣
    @FXML public void onDiscount(){
        // Same permission flow as onChangePrice, but the gifted and product-type checks happen
        // inside discount, after the permission step.
        if(curOrderDetailData == null){
            return;
        };
        if( CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")){
            discount( CateSerializableManager.getInstance().getCurStaffAccountData() );
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
            CateDialogHelper.getInstance().loadDialogDataUrl( PermissionVerificationByCheckoutController.PANE_NAME ).show();
            BrilezoController.getController( PermissionVerificationByCheckoutController.class ).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if( staffAccountData.getPermissionList().contains("eat_product_discount") ){
                        discount(staffAccountData);
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
                    }
                }
            });
        };
    };

    /**
     * Gifted lines and product type 2 are refused. The dialog returns a whole-number percentage:
     * empty input or above 100 is refused, and otherwise it becomes a fraction of the base price.
     */
    private void discount(StaffAccountData staffAccountData){
        if(curOrderDetailData.getCouponType() == 2){
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！",1);
            return;
        }else if(curOrderDetailData.getProductType() == 2){
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！",1);
            return;
        };
        CateDialogHelper.getInstance().loadDialogDataUrl( ProductDiscountDialogController.PANE_NAME ).show();
        BrilezoController.getController( ProductDiscountDialogController.class ).setStaffAccount(staffAccountData);
        BrilezoController.getController( ProductDiscountDialogController.class).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
            @Override
            public void setProductDiscount(String t) {
                if(t.isEmpty() || Integer.parseInt(t) > 100){
                    CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
                }else{
                    BigDecimal discount = curOrderDetailData.getBaseDiscount();
                    // Divided with scale 2, rounding half up: "85" gives 0.85, "8" gives 0.08 and
                    // "100" gives 1.00.
                    BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t)
                                                    .divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                    // Applied first, then checked: if the line amount after privilege comes out
                    // negative, the previous discount is put back and a toast asks for new input.
                    curOrderDetailData.setBaseDiscount( discountTemp );
                    if( curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                        curOrderDetailData.setBaseDiscount( discount );
                        CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！",1);
                    }else{
                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                                BrilezoUtilsBigDecimal.bigDecimal2String_2( curOrderDetailData.getAmountWithPrivilege() ) );
                        refresh();
                    };
                };
            };
        });
    };

    //⑪优惠
    @FXML public void onPrivilege(){
        if(curOrderDetailData == null){
            return;
        };
        if( CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")){
            privilege( CateSerializableManager.getInstance().getCurStaffAccountData() );
        }else{
            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
            CateDialogHelper.getInstance().loadDialogDataUrl( PermissionVerificationByCheckoutController.PANE_NAME ).show();
            BrilezoController.getController( PermissionVerificationByCheckoutController.class ).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if( staffAccountData.getPermissionList().contains("eat_product_discount") ){
                        privilege(staffAccountData);
                    }else{
                        CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",1);
                    }
                }
            });
        };
    };

    /**
     * Gifted lines and product type 2 are refused. The entered coupon amount replaces the line's
     * coupon, not adds to it.
     */
    private void privilege(StaffAccountData staffAccountData){
        if(curOrderDetailData.getCouponType() == 2){
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }else if(curOrderDetailData.getProductType() == 2){
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
            return;
        };
        CateDialogHelper.getInstance().loadDialogDataUrl( ProductCouponDialogController.PANE_NAME ).show();
        BrilezoController.getController( ProductCouponDialogController.class ).setStaffAccount(staffAccountData);
        BrilezoController.getController( ProductCouponDialogController.class).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
            @Override
            public void setProductCoupon(String t) {
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                // Applied tentatively; a negative line amount after privilege restores the saved
                // coupon, and only a valid value reaches the customer display and refresh.
                curOrderDetailData.setBaseCoupon( baseCouponTemp );
                if( curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0 ){
                    curOrderDetailData.setBaseCoupon( baseCoupon );
                    CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                }else{
                    CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2( curOrderDetailData.getAmountWithPrivilege() ) );
                    refresh();
                };
            };
        });
    };

    //⑫备注
    @FXML public void onRemark(){
        // The remark dialog starts empty rather than showing the line's current remark, and the
        // text is stored on the line selected when it is confirmed.
        if( curOrderDetailData == null){
            return;
        }else{
            CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {
                @Override
                public void accept(String t) {
                    curOrderDetailData.setRemark(t);
                    refresh();
                };
            } );
        };
    };

    //⑬套餐
    @FXML public void onPackage(){
        // Only package lines open the package dialog; other lines get a toast. Cancel restores the
        // sub-line list saved here.
        if( curOrderDetailData == null){
            return;
        }
        if(curOrderDetailData.getIsPackage() == ProductData.TRUE){
            CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();

            // Holds the same sub-line objects in a new list, so cancel undoes additions and
            // removals but not edits made to the sub-lines themselves.
            CopyOnWriteArrayList<OrderDetailData> packageDatas = new CopyOnWriteArrayList<>();
            packageDatas.clear();
            for(OrderDetailData orderDetailData:curOrderDetailData.getOrderDetailDatas()){
                packageDatas.add(orderDetailData);
            };
            BrilezoController.getController(PackagePaneController.class).setProductDetails(curOrderDetailData, false);
            BrilezoController.getController(PackagePaneController.class).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
                @Override
                public void onOrderPackageConfirm() {
                    refresh();
                }
                @Override
                public void onOrderPackageCancel(int type) {
                    if(curOrderDetailData!=null) {
                        curOrderDetailData.setOrderDetailDatas( packageDatas );
                    }
                    refresh();
                }
                @Override
                public void onOrderChooseProperty() {
                    onProperty();
                }
            });
        }else{
            CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
        };
    };

    /**
     * Toggles the active picker's search: it passes the opposite of the controller's isManaged
     * value, so consecutive presses flip it on and off.
     */
    @FXML public void onSearch(){
        if(rootPane.getRight() == orderDishBigFontPane &&
                BrilezoController.getController(OrderDishBigFontPaneController.class)!=null){
            BrilezoController.getController(OrderDishBigFontPaneController.class).search(
                    !BrilezoController.getController(OrderDishBigFontPaneController.class).isManaged());
        }else if( rootPane.getRight() == orderDishContractionsPane &&
                BrilezoController.getController(OrderDishContractionsPaneController.class)!=null){
            BrilezoController.getController(OrderDishContractionsPaneController.class).search(
                    !BrilezoController.getController(OrderDishContractionsPaneController.class).isManaged());
        };
    };

    //临时价
    @FXML public void onTemp(){
        // A confirmed temporary-price line is appended and selected, with no automatic property or
        // method dialog. The callback parameter hides the field of the same name; the selection
        // listener still updates the field.
        CateDialogHelper.getInstance().loadDialogDataUrl( TempProductController.PANE_NAME ).show();
        BrilezoController.getController(TempProductController.class).setTempProductConfirm(new TempProductController.TempProductListener() {

            @Override
            public void onConfirm(OrderDetailData curOrderDetailData) {
                listViewOrderInfo.getItems().add(curOrderDetailData);
                listViewOrderInfo.getSelectionModel().select( listViewOrderInfo.getItems().size() - 1 );
                //电子屏显示
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2( curOrderDetailData.getBasePrice() ) );
            }
        });
    };

}
