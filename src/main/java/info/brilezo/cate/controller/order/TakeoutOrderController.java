/*
 * Drives the takeout ordering screen, where lines are added to an order list, edited, priced and
 * sent to checkout. Lines arrive from the embedded dish pane, the scan and temporary-product
 * dialogs, and each path appends the line, its extra detail lines and any package children, then
 * selects the last top-level line. Editing actions work on curOrderDetailData, the line last
 * selected, and most of them go through dialogs and listeners that apply the change once the
 * dialog confirms. Every change to the list recomputes the bottom summary, which also adds the
 * current order's freight and packaging charges. Table observers reload the customer header and
 * rebuild lines when products change.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.cate.controller.dialog.ProductCountDialogController;
import info.brilezo.cate.controller.dialog.ProductCouponDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.ProductGiveDialogController;
import info.brilezo.cate.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.cate.controller.dialog.ScanCodeFindProductController;
import info.brilezo.cate.controller.dialog.TempProductController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.manager.BrilezoSceneManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class TakeoutOrderController extends BrilezoController {
    /**
     * Exposed as a public static name, presumably the FXML name under which this screen is loaded;
     * nothing in this class reads it.
     */
    public static String PANE_NAME = "order/takeout_order_pay_eat";

    /**
     * Built once in onCreate and reused. The selection listener and the button handlers compare
     * rootPane's center against propertyMethodPane by identity to tell which pane is showing.
     */
    private Parent orderDishPane;
    private Parent propertyMethodPane;

    /**
     * Its click listener is the main way new order lines reach the list.
     */
    private TakeoutOrderDishNewController takeoutOrderDishController;
    /**
     * This controller has three modes: property, method and package. Its is*Pane checks decide
     * whether pressing a button toggles back to the dish pane.
     */
    private PropertyMethodController propertyMethodController;
    private CateSerializableManager cateSM;

    private CateAppManager cateAM;

    @FXML
    private BorderPane rootPane;
    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;
    @FXML
    private Label labelOrderDetail;
    @FXML
    private Label productName;
    @FXML
    private Label lbCustomerAndPhone;
    @FXML
    private Label lbCustomerAddress;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbDeliveryPrice;
    @FXML
    private Label lbPackagePrice;

    @FXML
    ImageView imgCustomerOrder;
    @FXML
    ImageView imgCustomerAddressOrder;

    /**
     * This is the line the editing buttons act on. It is set when a line is selected, and it keeps
     * its value when the selection is cleared. It is reset only by onStartRepeat, by onDelete when
     * the list empties, or by updateCurOrderDetialList when the line is gone.
     */
    private OrderDetailData curOrderDetailData = null;
    /**
     * This holds the original text of the bottom label. It is used as a format with three
     * placeholders: the count of top-level lines, the total privilege, and the amount due.
     */
    private String orderBottomFormat;
    /**
     * The takeout order that supplies the customer header and the freight and packaging amounts.
     * When it is null, setBottom shows zeros.
     */
    private OrderInfoData curOrderInfoData;
    @FXML
    private Button buttonProperty;
    @FXML
    private Button buttonMethod;
    @FXML
    private Button buttonPackage;

    @Override
    protected void onCreate() {
        // The product map and method list used later are read from this manager. The panes are
        // created here so that their controllers can be taken from each root node's user data.
        cateSM = CateSerializableManager.getInstance();
        orderDishPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/takeout_order_dish_new_pane");
        takeoutOrderDishController = (TakeoutOrderDishNewController) orderDishPane.getUserData();
        propertyMethodPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/property_method_pane");
        propertyMethodController = (PropertyMethodController) propertyMethodPane.getUserData();
        // The format must be read before anything writes the label. onStart and setBottom replace
        // the text with formatted values, and after that the placeholders are gone.
        orderBottomFormat = labelOrderDetail.getText().trim();

        cateAM = CateAppManager.getInstance();
        imgCustomerOrder.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("take_out_user_icon.png")));
        imgCustomerAddressOrder.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("location_icon.png")));
        initCurrOrder();
    }

    @Override
    protected void onStart() {
        // The summary is reset to zero lines and zero amounts each time the screen starts, before
        // any line exists.
        labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
        cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
    }

    /**
     * The show event is forwarded to whichever pane is in the center; that pane's user data must
     * be a BrilezoController.
     */
    @Override
    public void onShow(){
        // This assumes the center is one of the panes created by this controller, since those
        // panes carry their controller as user data.
        super.onShow();
        ((BrilezoController)rootPane.getCenter().getUserData()).onShow();
    }

    @Override
    protected void onControl() {
        // Each row is rendered from the order_info_list_cell FXML by BrilezoListCell.
        listViewOrderInfo.setCellFactory(BrilezoListCell.<OrderDetailData>forListView(OrderDetailData.class,"listcell/order_info_list_cell"));
        listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
                // A null new value happens when the selection is cleared, for example when the
                // list is cleared or the selected line is removed. The label then keeps the old
                // line's name, and curOrderDetailData is left unchanged.
                if (newValue != null) {
                    curOrderDetailData = newValue;
                    productName.setText(newValue.getProductName());
                } else {
                    if (oldValue != null) {
                        productName.setText(oldValue.getProductName());
                    } else {
                        productName.setText("");
                    }
                }
                // The next branch runs only while the property/method pane is showing. It reloads
                // that pane for the newly selected line, or returns to the dish pane when the line
                // does not fit the current mode.
                if (rootPane.getCenter() == propertyMethodPane) {
                    if (curOrderDetailData != null) {
                        if (propertyMethodController.isPropertyPane()) {
                            // In property mode, a line of product type 3 or a product with null
                            // properties switches back to the dish pane instead of loading
                            // properties.
                            if (curOrderDetailData.getProductType()==3){
                                goOnOrder();
                            }
                            else if (curOrderDetailData.getProductData().getProperties()!=null){
                                propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
                            }
                            else{
                                goOnOrder();
                            }
                        } else if (propertyMethodController.isPackagePane()) {
                            // In package mode, the group list comes from the product map keyed by
                            // the line's product id, so the product must still be in that map.
                            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE){
                                propertyMethodController.initDataPackage(cateSM.getProductMap().get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
                            }
                            else{
                                goOnOrder();
                            }
                        }else{
                            // In method mode, only lines that are not packages load the store-wide
                            // method list.
                            if (curOrderDetailData.getIsPackage() == CateTableData.FALSE) {
                                propertyMethodController.initDataMethod(CateSerializableManager.getInstance().getProductMethodDatas(), curOrderDetailData);
                            } else {
                                goOnOrder();
                            }
                        }
                    }
                    else{
                        goOnOrder();
                    }
                }
            }
        });

        // When the dish pane picks a product, the line is appended. Its detail lines are appended
        // after it, and if it is a package, so are its child lines.
        takeoutOrderDishController.setOnItemClickListener(new TakeoutOrderDishNewController.ItemClickListener() {
            @Override
            public void onClick(OrderDetailData curOrderDetailData) {
                listViewOrderInfo.getItems().add(curOrderDetailData);
                if (curOrderDetailData.getDetailDatas()!=null&&curOrderDetailData.getDetailDatas().size()>0){
                    listViewOrderInfo.getItems().addAll(curOrderDetailData.getDetailDatas());
                }
                if (curOrderDetailData.getIsPackage() == CateTableData.TRUE){
                    for (OrderDetailData orderDetailData : curOrderDetailData.getOrderDetailDatas()){
                        // Each child line is tagged with the first character of its package's
                        // name. The same tagging is repeated in refresh, give and
                        // afterCreateOrderDetail so that children always carry their parent's tag.
                        orderDetailData.setPackageFirstName(curOrderDetailData.getProductName().substring(0,1));
                        listViewOrderInfo.getItems().add(orderDetailData);
                    }
                }
                // This scans backward for the last line whose package id is 0, meaning a top-level
                // line, so that package children are never selected. Example: after adding package
                // P with two children, the items end in [P, c1, c2], so index of P is selected.
                for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
                    if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
                        listViewOrderInfo.getSelectionModel().select(i - 1);
                        break;
                    }
                }
            }
        });
        // Every structural change to the list recomputes the summary. In-place edits such as
        // plusCount do not fire this listener, so those handlers call setBottom themselves.
        listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            @Override
            public void onChanged(Change<? extends OrderDetailData> c) {
                setBottom();
            }
        });

        BrilezoDataObservable<OrderInfoData> orderObservable = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable();
        // Any add, delete or update in the order table reloads the header from the current takeout
        // order, whichever order changed.
        orderObservable.addObserver(new BrilezoDataObserver<OrderInfoData>() {

            @Override
            public void dataAdd(ArrayList<OrderInfoData> orderInfoList) {
                initCurrOrder();
            }

            @Override
            public void dataDelete(ArrayList<OrderInfoData> orderInfoList) {
                initCurrOrder();
            }

            @Override
            public void dataUpdate(ArrayList<OrderInfoData> orderInfoList) {
                initCurrOrder();
            }

        });
        // The observable is handed to the base controller through addObservable.
        addObservable(orderObservable);

        BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable();
        // Only product updates are handled. Rows added to or deleted from the product table leave
        // the order lines untouched.
        productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
            @Override
            public void dataAdd(ArrayList<ProductData> productList) {

            }

            @Override
            public void dataDelete(ArrayList<ProductData> productList) {

            }

            @Override
            public void dataUpdate(ArrayList<ProductData> productList) {
                updateCurOrderDetialList(productList);
            }
        });
        addObservable(productObservable);

        BrilezoDataObservable<ProductMethodData> productMethodObservable = cateAM.getCateTableManager().getProductMethodTable().getTableObservable();
        addObservable(productMethodObservable);
    }

    /**
     * This rebuilds the order lines after products change. The work is done on a copy, and the
     * list is replaced at the end. A product flagged as deleted drops every line that uses it. Any
     * other product found in the product map has each of its lines replaced, at the same index, by
     * a line rebuilt by createODByProAndOD from the map's product and the old line. Products
     * missing from the map are skipped. Example: with lines [A(product 5), B(product 7)], a delete
     * of product 7 leaves [A].
     */
    protected void updateCurOrderDetialList(ArrayList<ProductData> newProductList) {
        // With no lines there is nothing to rebuild, and the list is left as it is.
        if(listViewOrderInfo.getItems() == null || listViewOrderInfo.getItems().size() == 0 ){
            return;
        }
        ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<>();
        curOrderDetialList.addAll(listViewOrderInfo.getItems());
        for(ProductData productData: newProductList){
            if(productData.getIsDelete() == CateTableData.TRUE){
                // drop the order lines of the deleted product
                for(OrderDetailData curOrderDetail: listViewOrderInfo.getItems()){
                    if(curOrderDetail.getProductId() == productData.getId()){
                        curOrderDetialList.remove(curOrderDetail);
                    }
                }
                continue;
            }
            // The rebuilt line takes the product from the product map, not from the changed row
            // passed in.
            ProductData newProduct = cateSM.getProductMap().get(productData.getId());
            if(newProduct == null){
                continue;
            }
            for(OrderDetailData curOrderDetail: listViewOrderInfo.getItems()){
                if(curOrderDetail.getProductId() == newProduct.getId()){
                    // indexOf finds lines still in the copy. A line removed earlier in this pass
                    // gives -1 and is skipped, which keeps the indexes of remaining lines valid.
                    int index = curOrderDetialList.indexOf(curOrderDetail);
                    if(index == -1){
                        continue;
                    }
                    curOrderDetialList.remove(index);
                    OrderDetailData newOrderDetail = cateAM.getRestaurantWorker().createODByProAndOD(newProduct, curOrderDetail);
                    curOrderDetialList.add(index, newOrderDetail);
                    // The current line is moved to its replacement so that the editing buttons
                    // keep working on the line shown.
                    if (curOrderDetail == curOrderDetailData) {
                        curOrderDetailData = newOrderDetail;
                    }
                }
            }
        }
        // Clear and re-add fire list change events, and those recalculate the bottom totals. The
        // current line, if still present, is selected again.
        listViewOrderInfo.getItems().clear();
        listViewOrderInfo.getItems().addAll(curOrderDetialList);
        // If the current line was dropped, it is cleared rather than left pointing at a line no
        // longer in the list.
        int curIndex = curOrderDetialList.indexOf(curOrderDetailData);
        if (curIndex != -1) {
            listViewOrderInfo.getSelectionModel().select(curIndex);
        } else {
            curOrderDetailData = null;
        }
    }

    /**
     * This re-reads the current takeout order and fills the header labels. If no current order
     * exists, the labels keep their previous text. The customer label is written as
     * "nickname:telephone", and onCheckout relies on that colon when checking for missing data.
     */
    protected void initCurrOrder() {
        curOrderInfoData = CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();
        if (curOrderInfoData != null) {
            lbCustomerAndPhone.setText(String.format("%s:%s", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            lbCustomerAddress.setText(curOrderInfoData.getAddress());
            lbRemark.setText(curOrderInfoData.getRemark());
            lbDeliveryPrice.setText(curOrderInfoData.getFreight().toString());
            lbPackagePrice.setText(curOrderInfoData.getPackageAmount().toString());
        }
    }

    @Override
    protected void onStartRepeat() {
        // The order type is set to 3 whenever this screen starts again, and the line selection and
        // property/method highlights are reset.
        CateSerializableManager.getInstance().setOrderType(3);
        curOrderDetailData = null;
        cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));

        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
    }

    /**
     * Starts a new takeout order: lines are cleared; the order the info dialog filled stays the
     * current one, else a fresh order is stored as the current one.
     */
    public void setEnterData() {
        listViewOrderInfo.getItems().clear();
        curOrderInfoData = CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();
        if (curOrderInfoData == null) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("takeOut");
            CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(curOrderInfoData);
        }
        initCurrOrder();
    }

    @Override
    protected void onRepeat() {

    }

    /**
     * This recomputes the bottom summary. Only top-level lines are counted, so a package with
     * three children counts as 1. The count is of lines, not quantities. The amount due is
     * packaging plus freight plus the lines' amount with privilege. Example: packaging 2.00,
     * freight 5.00 and lines at 30.00 give 37.00.
     */
    private void setBottom() {
        int count = 0;
        for (OrderDetailData data : listViewOrderInfo.getItems()) {
            if (data.getPackageId() == 0) {
                count++;
            }
        }
        if (curOrderInfoData != null) {
            labelOrderDetail.setText(String.format(orderBottomFormat,
                    count,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount().add(curOrderInfoData.getFreight()).add(OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems())))));
        } else {
            labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
        }
    }

    /**
     * This restores list order after a line changes. Only top-level lines are kept, and each
     * package's child lines are re-added right after it. Lines that are neither top-level nor a
     * package's children are not re-added. setBottom is called again because the listener already
     * ran on the partial list during the rebuild.
     */
    public void refresh() {
        ArrayList<OrderDetailData> dataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
            if (orderDetailData.getPackageId() == 0) {
                dataList.add(orderDetailData);
            }
        }
        listViewOrderInfo.getItems().clear();
        for (OrderDetailData orderDetailData : dataList) {
            listViewOrderInfo.getItems().add(orderDetailData);
            if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
                for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                    detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                    listViewOrderInfo.getItems().add(detail);
                }
            }
        }

        setBottom();
    }

    @FXML
    public void go2back(ActionEvent event) {
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * The count is set from a dialog, and the listener applies it later. Lines inside a package
     * are ignored, because their count follows the package.
     */
    @FXML
    public void onChangeCount() {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                return;
            }
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
            BrilezoController.<ProductCountDialogController>getController(ProductCountDialogController.class).setProductCountListener(new ProductCountDialogController.productCountListener() {
                @Override
                public void setProductCount(int count) {
                    curOrderDetailData.setCount(count);
                    refresh();
                }
            });
        }
    }

    @FXML
    public void onAdd(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                return;
            }
            // The line is changed in place. listViewOrderInfo.refresh() redraws the cells and
            // setBottom updates the totals, because no list event fires.
            curOrderDetailData.plusCount();
            listViewOrderInfo.refresh();
            setBottom();
        }
    }

    @FXML
    public void onMinus(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                return;
            }
            // A count already at 0 does nothing. Going from 1 to 0 removes the line, together with
            // its children if it is a package. The removal also fires the list listener.
            if (curOrderDetailData.getCount() > 0) {
                curOrderDetailData.minusCount();
                if (curOrderDetailData.getCount() <= 0) {
                    if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                        listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
                    }
                    listViewOrderInfo.getItems().remove(curOrderDetailData);
                }
                listViewOrderInfo.refresh();
                setBottom();
            }
        }
    }

    @FXML
    public void onDelete(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                return;
            }
            // Children are removed before the package itself, so that no child line is left
            // without its parent.
            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
            }
            listViewOrderInfo.getItems().remove(curOrderDetailData);
            // When the last line is deleted, the current line is cleared and the dish pane is
            // shown again. If lines remain, the current line is left as it was.
            if (listViewOrderInfo.getItems().size() == 0) {
                curOrderDetailData = null;
                goOnOrder();
            }
        }
    }

    /**
     * This toggles the package pane. All three highlights are cleared first. If the package pane
     * is already showing, the dish pane returns. Otherwise a package line loads its groups and
     * shows the pane in mode 3. For a line that is not a package, a toast is shown and the
     * highlight of whichever mode is still showing is restored.
     */
    @FXML
    public void onPackage() {
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPackagePane()) {
                cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
            } else {
                if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                    propertyMethodController.initDataPackage(cateSM.getProductMap().get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
                    propertyMethodController.setType(3);
                    cateAM.changePane("order/property_method_pane", node -> rootPane.setCenter(node));
                    buttonPackage.getStyleClass().add("button-selected");
                } else {
                    CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
                    if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                        buttonMethod.getStyleClass().add("button-selected");
                    } else if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                        buttonProperty.getStyleClass().add("button-selected");
                    }
                }
            }
        }
    }

    /**
     * This toggles the property pane in the same way as onPackage, but with mode 1. Lines of
     * product type 3 or 7 are refused with a toast. A product with no or empty properties shows a
     * toast and restores the other highlight. With no line selected, it falls back to the dish
     * pane.
     */
    @FXML
    public void onProperty(ActionEvent event) {
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
            } else {
                if (curOrderDetailData.getProductType() == 3){
                    CateDialogHelper.getInstance().showToastDialog("临时菜不能设置属性",1);
                    return;
                }
                else if (curOrderDetailData.getProductType() == 7){
                    CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性",1);
                    return;
                }
                ProductData productData = curOrderDetailData.getProductData();
                if (productData.getProperties() != null && productData.getProperties().size() > 0) {
                    propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
                    propertyMethodController.setType(1);
                    cateAM.changePane("order/property_method_pane", node -> rootPane.setCenter(node));
                    buttonProperty.getStyleClass().add("button-selected");
                } else {
                    CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
                    if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                        buttonMethod.getStyleClass().add("button-selected");
                    }
                    if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPackagePane()) {
                        buttonPackage.getStyleClass().add("button-selected");
                    }
                }
            }
        } else {
            cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
        }
    }

    /**
     * This toggles the method pane with mode 2. Packages are refused. The method list is
     * store-wide rather than per product, so an empty list stops the switch for every line. With
     * no line selected, the dish pane is shown.
     */
    @FXML
    public void onMethod() {
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
            } else {
                if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                    CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
                } else {
                    ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDatas();
                    buttonMethod.getStyleClass().add("button-selected");
                    if (methodDatas.size() > 0) {    //当没有做法则显示提示
                        propertyMethodController.initDataMethod(methodDatas, curOrderDetailData);
                        propertyMethodController.setType(2);
                        cateAM.changePane("order/property_method_pane", node -> rootPane.setCenter(node));
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
                        if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                            buttonProperty.getStyleClass().add("button-selected");
                        }
                    }
                }
            }
        }
        else{
            cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
        }
    }

    /**
     * A non-zero package id marks a line as a child inside a package. Count, price and privilege
     * actions refuse such lines.
     */
    public boolean isPackageDetial(OrderDetailData orderDetailData){
        if (orderDetailData.getPackageId()!=0){
            return true;
        }
        return false;
    }

    /*套餐内商品的相关操作*/
    @FXML
    public void onGive(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送",1);
                return;
            }
            // The current staff member's permission list is checked first. If the permission is
            // missing, the verification dialog returns another staff member's permission text, and
            // the same key must appear in that text.
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_gift")) {
                give();
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(String permissionList) {
                        if (permissionList.contains("eat_product_gift")) {
                            give();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                        }
                    }
                });
            }
        }
    }
    /*赠送数量超过最大限制，禁止赠送*/
    private void give() {
        // A coupon type of 2 marks a line that has already been gifted. The same check blocks
        // discount, privilege and price change on that line.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
            BrilezoController.<ProductGiveDialogController>getController(ProductGiveDialogController.class).setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
                @Override
                public void setProductGive(int count) {
                    StaffAccountData curStaffAccountData = cateSM.getCurStaffAccountData();
                    // The gift is refused before any line changes when isOverMaxGiftCount reports
                    // the limit is exceeded. The current staff, order and a copy of the lines are
                    // passed in. The logged-in staff member's limit is used even when another
                    // staff member verified the permission.
                    if (cateAM.getRestaurantWorker().isOverMaxGiftCount(count,curStaffAccountData,curOrderInfoData,new ArrayList<>(listViewOrderInfo.getItems()))){
                        CateDialogHelper.getInstance().showToastDialog(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s",curStaffAccountData.getMaxGiftCount()), 2);
                        return;
                    }
                    // The gifted count must be between 1 and the line's count. A partial gift
                    // splits the line: with a count of 5 and a gift of 2, the original keeps 3 and
                    // a new gifted line of 2 is appended. A gift of 5 moves the whole line and
                    // removes the original along with its children.
                    if (count > 0 && count <= curOrderDetailData.getCount()) {

                        try {
                            OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                            giveOrderDetailData.setUserId(curStaffAccountData.getId());
                            if (curOrderDetailData.getCount() > count) {
                                curOrderDetailData.minusCount(count);
                                giveOrderDetailData.setCount(count);
                            } else {
                                giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                    listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
                                }
                                listViewOrderInfo.getItems().remove(curOrderDetailData);
                            }
                            // On the gifted copy, the discount is reset to 1 and the coupon is set
                            // to the full amount before privilege. Coupon type 2 then marks the
                            // copy as a gift, so the gift checks later refuse it.
                            giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            listViewOrderInfo.getItems().add(giveOrderDetailData);
                            if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                for (OrderDetailData orderDetailData : giveOrderDetailData.getOrderDetailDatas()) {
                                    orderDetailData.setPackageFirstName(giveOrderDetailData.getProductName().substring(0, 1));
                                    listViewOrderInfo.getItems().add(orderDetailData);
                                }
                            }
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // The first line is selected after the gift, so the current line no longer
                        // points at a line that may have been removed.
                        listViewOrderInfo.getSelectionModel().select(0);
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！", 1);
                    }
                }
            });
        }
    }

    @FXML
    public void onDiscount(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣",1);
                return;
            }
            if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
                // The discount dialog is given the staff account that passed the permission check,
                // either the current staff or the verifier.
                discount(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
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

    /**
     * Gifted lines and lines of product type 2 are refused. A line inside a package is already
     * blocked by onDiscount before this runs.
     */
    private void discount(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }

        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！", 1);
            return;
        }

        CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
        BrilezoController.<ProductDiscountDialogController>getController(ProductDiscountDialogController.class).setStaffAccount(staffAccountData);
        BrilezoController.<ProductDiscountDialogController>getController(ProductDiscountDialogController.class).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
            @Override
            public void setProductDiscount(String t) {
                // The dialog returns a percentage string. Values up to 100 are accepted, and an
                // empty string shows a toast. It is divided by 100 to two places with HALF_UP, so
                // "85" becomes 0.85.
                if (!t.isEmpty() && Integer.parseInt(t) <= 100) {
                    BigDecimal discount = curOrderDetailData.getBaseDiscount();
                    BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, RoundingMode.HALF_UP);
                    curOrderDetailData.setBaseDiscount(discountTemp);
                    // The new discount is tried on the line. If the amount with privilege would go
                    // negative, the old discount is restored and nothing else changes.
                    if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {

                        curOrderDetailData.setBaseDiscount(discount);
                        CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                    } else {
                        listViewOrderInfo.refresh();
                        setBottom();
                    }
                } else {
                    CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
                }
            }
        });
    }

    @FXML
    public void onPrivilege(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠",1);
                return;
            }
            if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
                privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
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

    /*优惠金额不能超过商品总金额*/
    private void privilege(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
        BrilezoController.<ProductCouponDialogController>getController(ProductCouponDialogController.class).setStaffAccount(staffAccountData);
        BrilezoController.<ProductCouponDialogController>getController(ProductCouponDialogController.class).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
            @Override
            public void setProductCoupon(String t) {
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                curOrderDetailData.setBaseCoupon(baseCouponTemp);
                if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                    curOrderDetailData.setBaseCoupon(baseCoupon);
                    CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                } else {
                    listViewOrderInfo.refresh();
                    setBottom();
                }
            }
        });
    }

    @FXML
    public void onChangePrice(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能改价",1);
                return;
            }
            // Gifted lines and lines of product type 4 cannot have their price changed. The
            // permission check only runs for lines that pass these checks.
            if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
            } else if (curOrderDetailData.getProductType() == 4) {
                CateDialogHelper.getInstance().showToastDialog("称重商品不能改价", 1);
            } else {
                if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_change_price")) {
                    changePrice(CateSerializableManager.getInstance().getCurStaffAccountData());
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                    BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_change_price")) {
                                changePrice(staffAccountData);
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
                            }
                        }
                    });
                }
            }
        }
    }

    private void changePrice(StaffAccountData staffAccountData) {
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
        // The dialog is given the approving staff account and the line's current base price.
        BrilezoController.<ProductChangePriceDialogController>getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
        BrilezoController.<ProductChangePriceDialogController>getController(ProductChangePriceDialogController.class).setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
            @Override
            public void setProductNewPrice(String price) {
                BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
                // A new base price resets the discount to 1 and the coupon to 0. refresh then
                // redraws the list and totals.
                curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                curOrderDetailData.setBasePrice(newBasePrice);
                refresh();
            }
        });
    }

    @FXML
    public void onRemark(ActionEvent event) {
        if (curOrderDetailData==null){
            return;
        }
        // The dialog starts empty. The text entered replaces the line's remark, and refresh
        // redraws the list so the remark shows.
        CateDialogHelper.getInstance().showTextInputDialog("请输入备注：","",new Consumer<String>() {
            @Override
            public void accept(String t) {
                curOrderDetailData.setRemark(t);
                refresh();
            }
        });
    }

    @FXML
    public void onCheckout(ActionEvent event) {
        // Checkout requires at least one line and complete customer data. Removing the colon that
        // initCurrOrder places between nickname and telephone leaves an empty string only when
        // both are blank.
        if (listViewOrderInfo.getItems().size() > 0) {
            if (lbCustomerAndPhone.getText().toString().replace(":", "").trim().isEmpty() || lbCustomerAddress.getText().toString().trim().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("客户信息不完整，请修改填写客户信息", 1);
                changeTakeoutInfo();
            } else {
                // When isExistExceptionOrderDetail returns true, checkout stops with no message
                // shown here.
                if (cateAM.getRestaurantWorker().isExistExceptionOrderDetail(listViewOrderInfo.getItems())){
                    return;
                }
                // The merged lines are stored in the serializable manager before the confirm
                // dialog opens. This passes the lines to that dialog without calling it directly.
                CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList = CateAppManager.getInstance().getRestaurantWorker().combineOrderDetailList4Order(new ArrayList<>(listViewOrderInfo.getItems()));
                cateSM.setCurTakeoutOrderDetailList(orderDetailDataArrayList);
                CateDialogHelper.getInstance().loadDialogDataUrl("dialog/confirm_takeout_order").show();

            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有点任何菜品，不能结账", 1);
        }
    }

    @FXML
    public void changeTakeoutInfo() {
        // After the takeout info dialog confirms, the header is reloaded from the current takeout
        // order.
        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/input_takeout_info").show();
        BrilezoController.<InputTakeoutInfoDialog>getController(InputTakeoutInfoDialog.class).setOnConfirmListener(new InputTakeoutInfoDialog.TakeoutInfoConfirmListener() {
            @Override
            public void onConfirmListener() {
                initCurrOrder();
            }
        });
    }

    @FXML
    public void onSearch(){
        // The dish controller is fetched through getController here rather than the field.
        // tempProduct(false) is called before the search visibility is flipped from the current
        // isManaged state.
        BrilezoController.<TakeoutOrderDishNewController>getController(TakeoutOrderDishNewController.class).tempProduct(false);
        BrilezoController.<TakeoutOrderDishNewController>getController(TakeoutOrderDishNewController.class).search(!BrilezoController.<TakeoutOrderDishNewController>getController(TakeoutOrderDishNewController.class).isManaged());
    }

    /**
     * This returns to the dish pane and clears all three mode highlights. It is shared by
     * deletion, the selection listener and any line that does not fit the open mode.
     */
    public void goOnOrder(){
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
    }

    @FXML
    public void onTemp() {
        // The search is switched off before the temporary product dialog opens. A confirmed line
        // is appended and selected as the last item, with no detail or package children added.
        BrilezoController.<TakeoutOrderDishNewController>getController(TakeoutOrderDishNewController.class).search(false);
        CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
        BrilezoController.<TempProductController>getController(TempProductController.class).setTempProductConfirm(new TempProductController.TempProductListener() {
            @Override
            public void onConfirm(OrderDetailData curOrderDetailData) {
                listViewOrderInfo.getItems().add(curOrderDetailData);
                listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size()-1);
            }
        });
    }

    /*扫码查找门店商品*/
    @FXML
    public void onScanFind(){
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
        BrilezoController.<ScanCodeFindProductController>getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
            @Override
            public void onScanSucceedListener(ProductData productData) {
                // The scanned product's type chooses the input dialog: type 2, 4 or 8 each gets
                // its own dialog, and any other type goes to the generic found-product dialog.
                // Each dialog is told the order is "takeOut", and all of them confirm through
                // afterCreateOrderDetail.
                if (productData.getType() == 2){
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                    BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setProduct(productData,"takeOut");
                    BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData,productData);
                        }
                    });
                }
                else if (productData.getType() == 4){
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                    BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setProduct(productData, "takeOut");
                    BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData,productData);
                        }
                    });
                }
                else if (productData.getType() == 8){
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                    BrilezoController.<InputWeighPreController>getController(InputWeighPreController.class).setProduct(productData,"takeOut");
                    BrilezoController.<InputWeighPreController>getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData,productData);
                        }
                    });
                }
                else{
                    CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
                    BrilezoController.<ScanBarCodeFoundTheOrderController>getController(ScanBarCodeFoundTheOrderController.class).getProductData(productData, "takeOut");
                    BrilezoController.<ScanBarCodeFoundTheOrderController>getController(ScanBarCodeFoundTheOrderController.class).setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
                        @Override
                        public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData,productData);
                        }
                    });
                }
            }
        });
    }

    /**
     * This appends a scanned line the same way the dish pane's click listener does: the line, then
     * its detail lines, then tagged package children, with the last top-level line selected.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        listViewOrderInfo.getItems().add(orderDetailData);
        if (orderDetailData.getDetailDatas()!=null && orderDetailData.getDetailDatas().size()>0){
            listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
        }
        if (orderDetailData.getIsPackage() == CateTableData.TRUE){
            for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()){
                detail.setPackageFirstName(orderDetailData.getProductName().substring(0,1));
                listViewOrderInfo.getItems().add(detail);
            }
        }
        for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
            if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
                listViewOrderInfo.getSelectionModel().select(i - 1);
                break;
            }
        }
        // For a package product, onPackage runs next so its group choices can be made. If the
        // package pane is already showing, that call toggles back to the dish pane instead.
        if (productData.getIsPackage() == ProductData.TRUE){
            onPackage();
        }
        // The customer display receives the product's real price as text, with display mode 2.
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,String.valueOf(ProductData.getRealPrice(productData)));
    }
}
