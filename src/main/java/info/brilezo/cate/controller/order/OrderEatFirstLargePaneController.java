package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.dialog.OrderDetailChooseController;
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
import info.brilezo.cate.controller.flowcell.ProductLargeLabelCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * 吃饭点餐大框界面
 */
public class OrderEatFirstLargePaneController extends BrilezoController {
    /**
     * Names this pane's layout in the same form as the PANE_NAME constants of the dialogs that
     * this class passes to loadDialogDataUrl.
     */
    public static String PANE_NAME = "order/order_eat_first_large_pane";
    /**
     * 每行类别个数(一页两行)
     */
    private static int CATEGORY_SIZE_MAX = 6;
    /**
     * 商品一页的行列数
     */
    private static int PRODUCT_SIZE_MAX = 5;
    /**
     * Singletons fetched in onCreate. cateApp gives access to the restaurant worker, the table
     * managers and pane navigation. cateSM holds the cached categories, products and tables, the
     * current orders, and the unsubmitted lines parked per order id.
     */
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    /**
     * 主类别界面
     */
    @FXML
    private GridPane gpCategory;
    /**
     * 主类别数据
     */
    private ArrayList<ProductCategoryData> productCategoryDatas;
    /**
     * 主类别按钮组
     */
    private ToggleGroup categoryGroup;
    /**
     * 主类别的位置
     */
    private int position = 0;
    /**
     * 主类别上一页按钮
     */
    @FXML
    private Button btnCategoryLast;
    /**
     * 主类别下一页按钮
     */
    @FXML
    private Button btnCategoryNext;
    /**
     * 子类别界面
     */
    @FXML
    private GridPane gpCategoryDetails;
    /**
     * 子类别ID数据
     */
    private ArrayList<Long> productCategoryDetailsDatas;
    /**
     * 子类型数据
     */
    private ArrayList<ProductCategoryData> detaislCategroys;
    /**
     * 子类别按钮组
     */
    private ToggleGroup categoryDetailsGroup;
    /**
     * 子类别显示的位置
     */
    private int flag = 0;
    /**
     * 子类型上一页按钮
     */
    @FXML
    private Button btnDetailsLeft;
    /**
     * 子类型下一页按钮
     */
    @FXML
    private Button btnDetailsRight;
    /**
     * 大根节点
     */
    @FXML
    private VBox vboxRoot;
    /**
     * 子类型界面
     */
    @FXML
    private GridPane gridPaneCategoryDetails;
    /**
     * 当前选择的类别ID
     */
    private long selectId;
    /**
     * 显示商品的流水布局数据
     */
    private ArrayList<ProductData> flowCellList;
    /**
     * 商品流水布局Manager
     */
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * 商品显示界面
     */
    @FXML
    private FlowPane flowContent;
    /**
     * 商品的位置
     */
    private int index = 0;
    /**
     * 上一页商品按钮
     */
    @FXML
    private Button btnProductLast;
    /**
     * 下一页商品按钮
     */
    @FXML
    private Button btnProductNext;
    /**
     * 商品数据
     */
    private ArrayList<ProductData> productDatas;

    /**
     * 订单信息列表
     */
    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;
    /**
     * 底部订单总额
     */
    @FXML
    private Label labelOrderDetail;
    /**
     * 餐台名称
     */
    @FXML
    private Label tableName;
    /**
     * 商品名称
     */
    @FXML
    private Label productName;
    /**
     * 开台码
     */
    @FXML
    private Label openCode;
    /**
     * 当前选择商品的信息
     */
    private OrderDetailData curOrderDetailData = null;
    /**
     * 底部商品个数以及总额
     */
    private String orderBottomFormat;
    /**
     * 当前选择餐台
     */
    private SubbranchTableData curTableData;
    /**
     * 选择的需要下单的订单数据
     */
    private OrderInfoData curOrderInfoData;
    /**
     * 主类别按钮
     */
    private ArrayList<ToggleButton> mainTBs;
    /**
     * 当前的主类别
     */
    private ProductCategoryData curMainCategory;
    /**
     * 子类别按钮
     */
    private ArrayList<ToggleButton> detailsTBs;
    /**
     * 当前的子类别
     */
    private ProductCategoryData curDetailsCategory;
    /**
     * 查询框
     */
    @FXML
    private TextField textFieldSearch;
    /**
     * 当前选择的订单数据集合
     */
    private ArrayList<OrderInfoData> curOrderInfoDataList;
    /**
     * 准备选择的列表
     */
    private ArrayList<OrderDetailData> ready4SelectList;
    /**
     * 是否自动弹出属性
     */
    private boolean isAutoProperty = false;
    /**
     * 人数
     */
    private int peopleCount = 0;
    /**
     * 通过输入条码查找
     */
    @FXML
    private CheckBox checkBoxSearchOrder;
    /**
     * 是否清除查询框数据
     */
    @FXML
    private CheckBox checkBoxSearchClear;
    /**
     * 是否自动获得焦点
     */
    @FXML
    private CheckBox checkBoxAutoFocus;
    /**
     * 获得焦点用的的定时器
     */
    private Timer timer;
    /**
     * 点过单的菜品
     */
    @FXML
    private ToggleButton tbOrderedProduct;
    /**
     * 未点过单的菜品
     */
    @FXML
    private ToggleButton tbNewProduct;
    /**
     * 已点/未点菜品切换组
     */
    private ToggleGroup orderGroup;
    /**
     * 已提交的订单
     */
    private ArrayList<OrderDetailData> submintOrderDetails;
    /**
     * 未提交的订单
     */
    private ArrayList<OrderDetailData> unSubmitOrderDetails;
    /**
     * 是否改变数据
     */
    private boolean isChange = false;
    /**
     * 是否显示客显
     */
    private boolean showCustomerDisplay = true;

    /**
     * Runs once. It builds every working collection and toggle group before anything reads them,
     * loads the first category page, and creates the product flow, whose click handler is one of
     * the ways a product enters the cart.
     */
    @Override
    protected void onCreate() {
        // Both tab buttons share one group, so only one of them is on at a time. The orderGroup
        // listener in onControl refills the cart whenever this choice changes.
        orderGroup = new ToggleGroup();
        tbOrderedProduct.setToggleGroup(orderGroup);
        tbNewProduct.setToggleGroup(orderGroup);
        submintOrderDetails = new ArrayList<>();
        unSubmitOrderDetails = new ArrayList<>();
        ready4SelectList = new ArrayList<>();

        // The sub-category row starts detached from the root box. The main category listener
        // inserts it at child index 1 only when the chosen category has children, and removes it
        // again otherwise.
        vboxRoot.getChildren().remove(gridPaneCategoryDetails);
        mainTBs = new ArrayList<>();
        detailsTBs = new ArrayList<>();
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        categoryGroup = new ToggleGroup();
        categoryDetailsGroup = new ToggleGroup();
        detaislCategroys = new ArrayList<>();
        flowCellList = new ArrayList<>();
        productDatas = new ArrayList<>();
        /** 底部订单总额 */
        orderBottomFormat = labelOrderDetail.getText().trim();
        // Builds the first category page. It needs mainTBs, categoryGroup and the manager
        // references created above, so it must stay after them. The footer format read just above
        // must be captured before setBottom or onStart overwrite the label text.
        initCategory();
        // Each product cell is loaded from the product_large_label_flow_cell layout. The handler
        // gets the clicked product through the cell controller stored in the node's user data,
        // then picks how to build the line from the product's type.
        productFlowManager = new BrilezoFlowCellManager<ProductData>(flowContent, "flowcell/product_large_label_flow_cell", //
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        ProductLargeLabelCellController controller = (ProductLargeLabelCellController) ((Node) event//
                                .getSource()).getUserData();
                        ProductData productData = controller.getItem();
                            /* 是否在有效时间之内 */
                        if (productData.getStatus() == 1 && CateAppManager.getInstance()//
                                .getRestaurantWorker()//
                                .productOfferTime(productData)) {
                            // Types 2, 4 and 8 each open their own input dialog, and that dialog's
                            // confirm listener hands the finished line to afterCreateOrderDetail.
                            // Every other type gets a line of count 1 straight from
                            // createOrderDetailDataByProduct. The same four-way dispatch appears
                            // again for the Enter key and in searchOrder.
                            if (productData.getType() == 2) {
                                // The dialog is loaded and shown first. Its controller is then
                                // fetched through BrilezoController.getController to receive the
                                // product under the "eatIn" key, which this class passes to every
                                // product, category and line lookup.
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                                BrilezoController
                                        .getController(InputProductTimePriceController.class).setProduct(productData, //
                                        "eatIn");
                                BrilezoController
                                        .getController(InputProductTimePriceController.class)//
                                        .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                afterCreateOrderDetail(orderDetailData, productData);
                                            }
                                        });
                            } else if (productData.getType() == 4) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                                BrilezoController
                                        .getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(InputWeighInfoController.class)//
                                        .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                afterCreateOrderDetail(orderDetailData, productData);
                                            }
                                        });
                            } else if (productData.getType() == 8) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                                BrilezoController
                                        .getController(InputWeighPreController.class).setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(InputWeighPreController.class)//
                                        .setWeighPreConfirmListener(
                                                new InputWeighPreController.WeighPreConfirmListener() {
                                                    @Override
                                                    public void onConfirm(OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(orderDetailData, productData);
                                                    }
                                                });
                            } else {
                                // Plain products skip the dialogs, and the created line always
                                // starts with count 1.
                                afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker()//
                                        .createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
                            }
                        }
                    }
                });
    }

    /**
     * Shared tail for every way a product is added. It appends the new line and its sub-lines to
     * the end of the cart, selects the new top-level line, and may open a follow-up dialog,
     * depending on the product and on user config.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        // Clearing the search text fires the search listener, which resets the product page to the
        // first page and reloads it.
        if (checkBoxSearchClear.isSelected()) {
            textFieldSearch.clear();
        }
        // Switching to the new-dishes tab first makes the orderGroup listener refill the cart with
        // the unsubmitted lines. The line added next therefore lands among them, and setBottom
        // copies it into unSubmitOrderDetails.
        if (tbOrderedProduct.isSelected()) {
            tbNewProduct.setSelected(true);
        }
        // Each add fires the items listener and so setBottom. While the new tab is on, the whole
        // cart is copied into unSubmitOrderDetails on every such call.
        listViewOrderInfo.getItems().add(orderDetailData);
        // When getDetailDatas is non-empty, those extra lines are added straight after the main
        // line, without a package prefix.
        if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
            listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
        }
        // Package children follow their package line. Each is tagged with the first character of
        // the package's product name, so that name must be non-empty for substring(0, 1).
        if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
            for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                listViewOrderInfo.getItems().add(detail);
            }
        }
        // Scans from the end for the last top-level line, meaning package id 0, and selects it, so
        // a package's parent gets selected rather than its last child. Example: items [A, P, p1,
        // p2] are tested at i = 4 (p2) and i = 3 (p1), then i = 2 selects index 1, which is P.
        for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
            if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
                listViewOrderInfo.getSelectionModel().select(i - 1);
                break;
            }
        }
        // Packages always open the package editor. For other products, the method dialog opens if
        // its config switch is on. Otherwise the property dialog opens if its switch is on. If
        // neither is on, nothing opens.
        if (productData.getIsPackage() == ProductData.TRUE) {
            onPackage();
        } else {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
                onMethod();
            } else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
                // isAutoProperty tells onProperty the call was automatic, so it shows no toast
                // when the product simply has no properties.
                isAutoProperty = true;
                onProperty();
            }
        }
    }

    /**
     * 初始化类别数据
     */
    private void initCategory() {
        // Rebuilds the visible page of main category buttons starting at position: at most 12
        // buttons, six per row. It then re-evaluates the paging buttons. Buttons of the previous
        // page are dropped from both mainTBs and the grid.
        mainTBs.clear();
        gpCategory.getChildren().clear();
        // The dine-in categories are fetched again and sorted on every rebuild, so paging and the
        // category observers both work on current data. The list's natural order decides the
        // button order.
        productCategoryDatas = CateSerializableManager.getInstance().getProductCategoryDataStandard("eatIn");
        Collections.sort(productCategoryDatas);
        // The strict < builds a full page of 12 only when more categories remain after it;
        // otherwise the else branch builds what is left. Example: with 15 categories at position
        // 0, 0 + 12 < 15, so indices 0 to 11 are built. At position 12 the else branch builds
        // indices 12 to 14.
        if (position + 2 * CATEGORY_SIZE_MAX < productCategoryDatas.size()) {
            for (int i = position; i < (position + 2 * CATEGORY_SIZE_MAX); i++) {
                ToggleButton button = new ToggleButton();
                // Names longer than six characters get a line break in the middle. A 7-character
                // name gets it after its third character (7 / 2 = 3); an 8-character name gets it
                // after the fourth.
                StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
                // 将字符串分成两行显示
                button.setText(name.length() > 6 ? name.insert(name.length() / 2, "\n").toString() : name.toString());
                button.setToggleGroup(categoryGroup);
                button.setUserData(productCategoryDatas.get(i));
                mainTBs.add(button);
                // The column is the page offset modulo 6, and the row is 1 once the offset reaches
                // 6. Example: the category at position + 8 goes to column 2 of row 1.
                gpCategory.add(button, //
                        (i - position) % CATEGORY_SIZE_MAX, //
                        ((i - position) >= CATEGORY_SIZE_MAX) ? 1 : 0);
                // 恢复之前选中的主类别，没有则选中第一个
                if (curMainCategory != null) {
                    // Matching is by reference, so a category object replaced by a fresh fetch
                    // does not match. The category observers set curMainCategory to null before
                    // rebuilding, which leads to the first button instead.
                    if (curMainCategory == productCategoryDatas.get(i)) {
                        // indexOf modulo 12 gives the button's place on this page; this holds
                        // because position only moves from 0 in steps of 12. Firing the button
                        // goes through categoryGroup, whose listener loads that category's
                        // sub-categories and products.
                        mainTBs.get(productCategoryDatas.indexOf(curMainCategory) % (2 * CATEGORY_SIZE_MAX)).fire();
                    }
                } else {

                    // With no remembered main category, the first button on the page is fired,
                    // which reaches the categoryGroup listener just as a click would.
                    mainTBs.get(0).fire();
                }

            }
        } else {
            // Builds the last, partial page the same way. If position is at or past the list size,
            // no buttons are built.
            for (int i = position; i < productCategoryDatas.size(); i++) {
                ToggleButton button = new ToggleButton();
                StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
                // 将字符串分成两行显示
                button.setText(name.length() > 6 ? name.insert(name.length() / 2, "\n").toString() : name.toString());
                button.setToggleGroup(categoryGroup);
                button.setUserData(productCategoryDatas.get(i));
                mainTBs.add(button);
                gpCategory.add(button, //
                        (i - position) % CATEGORY_SIZE_MAX, //
                        ((i - position) >= CATEGORY_SIZE_MAX) ? 1 : 0);
                // 恢复之前选中的主类别，没有则选中第一个
                if (curMainCategory != null) {
                    if (curMainCategory == productCategoryDatas.get(i)) {
                        mainTBs.get(productCategoryDatas.indexOf(curMainCategory) % (2 * CATEGORY_SIZE_MAX)).fire();
                    }
                } else {

                    mainTBs.get(0).fire();
                }
            }
        }
        // Enables or disables the previous and next buttons from the new position and the fetched
        // list size.
        setMainButton();
    }

    /**
     * 初始化二级菜单数据
     */
    private void initDetailsDatas() {
        // Resolves the selected main category's child ids into dine-in category objects, dropping
        // ids that no longer resolve, then sorts them and builds the sub-category row from flag. A
        // null id list leaves the existing buttons untouched.
        detaislCategroys.clear();
        if (productCategoryDetailsDatas != null) {
            for (Long id : productCategoryDetailsDatas) {
                ProductCategoryData categoryData = CateSerializableManager.getInstance().findProductCategoryData(id,
                        "eatIn");
                if (categoryData != null) {
                    detaislCategroys.add(categoryData);
                }
            }
            // 对二级类目进行排序
            Collections.sort(detaislCategroys);
            initDeatilsCategory();
        }
    }

    /**
     * 初始化二级菜单
     */
    private void initDeatilsCategory() {
        // Builds one row of up to six sub-category buttons starting at flag. It follows the main
        // page logic, with a page of a single row.
        gpCategoryDetails.getChildren().clear();
        detailsTBs.clear();
        // A full row of 6 is built only when more sub-categories follow it. Example: 8 children at
        // flag 0 give 6 buttons, and flag 6 then builds the remaining 2.
        if (flag + CATEGORY_SIZE_MAX < detaislCategroys.size()) {
            for (int i = flag; i < (flag + CATEGORY_SIZE_MAX); i++) {
                ToggleButton button2 = new ToggleButton();
                StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
                // 将字符串分成两行显示
                button2.setText(name.length() > 6 ? name.insert(name.length() / 2, "\n").toString() : name.toString());
                button2.setToggleGroup(categoryDetailsGroup);
                button2.setUserData(detaislCategroys.get(i));
                // The extra style class lets the stylesheet tell these buttons apart from the main
                // category buttons.
                button2.getStyleClass().add("toggle-button-details");
                gpCategoryDetails.add(button2, (i - flag) % CATEGORY_SIZE_MAX, 0);
                detailsTBs.add(button2);
                if (curDetailsCategory != null) {
                    if (curDetailsCategory == detaislCategroys.get(i)) {
                        // i % 6 is the button's place in detailsTBs, because flag only moves in
                        // steps of 6. Firing it reaches the categoryDetailsGroup listener, which
                        // sets selectId and loads that sub-category's products.
                        detailsTBs.get(i % CATEGORY_SIZE_MAX).fire();
                    }
                } else {
                    // The main category listener clears curDetailsCategory before this runs, so a
                    // newly chosen main category starts on its first resolvable child.
                    detailsTBs.get(0).fire();
                }
            }
        } else {
            for (int i = flag; i < detaislCategroys.size(); i++) {
                ToggleButton button2 = new ToggleButton();
                StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
                // 将字符串分成两行显示
                button2.setText(name.length() > 6 ? name.insert(name.length() / 2, "\n").toString() : name.toString());
                button2.setToggleGroup(categoryDetailsGroup);
                button2.setUserData(detaislCategroys.get(i));
                button2.getStyleClass().add("toggle-button-details");
                gpCategoryDetails.add(button2, (i - flag) % CATEGORY_SIZE_MAX, 0);

                detailsTBs.add(button2);
                if (curDetailsCategory != null) {
                    if (curDetailsCategory == detaislCategroys.get(i)) {
                        detailsTBs.get(i % CATEGORY_SIZE_MAX).fire();
                    }
                } else {
                    detailsTBs.get(0).fire();
                }
            }
        }
        setDetailsButton();
    }

    /**
     * 根据类别初始化商品数据
     */
    private void initData(boolean isSearch) {
        // Rebuilds the product page from either the search text or the selected category id.
        // productDatas receives every match; flowCellList receives the slice of up to 25 that
        // starts at index. The page's previous/next buttons are updated at the end.
        flowCellList.clear();
        productDatas.clear();
        /** 查询代码 */
        if (isSearch && !textFieldSearch.getText().isEmpty()) {
            // The search branch runs only when the box has text. A search request with an empty
            // box falls through to the category branch.
            ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().getProductTable()
                    .findDataBySearch(textFieldSearch.getText().trim());
            if (datas != null) {
                Collections.sort(datas);
                for (ProductData productData : datas) {
                    // Each search hit is replaced by the cached ProductData of the same id. Hits
                    // missing from the cache, products with status 3 and duplicates are all
                    // skipped.
                    ProductData product = CateSerializableManager.getInstance().findProductData(//
                            productData.getId());
                    if (product != null && product.getStatus() != 3
                            && !productDatas.contains(product)) {
                        productDatas.add(product);
                    }

                }
                // The page size is PRODUCT_SIZE_MAX squared, which is 25. Example: with 30
                // products at index 0, 0 + 25 < 30, so cells 0 to 24 are shown. At index 25 the
                // else branch shows 25 to 29.
                if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < productDatas.size()) {
                    for (int i = index; i < (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX); i++) {
                        flowCellList.add(productDatas.get(i));
                    }
                } else {
                    for (int j = index; j < productDatas.size(); j++) {
                        flowCellList.add(productDatas.get(j));
                    }
                }
                // The slice is sorted again after cutting, so the order within one page follows
                // the products' natural order.
                Collections.sort(flowCellList);
                productFlowManager.setDatas(flowCellList);
            }
        } else {
            // When no category is selected (selectId 0), the flow keeps whatever cells it already
            // had; only the paging buttons are updated.
            if (selectId != 0) {
                ArrayList<ProductData> datas = CateSerializableManager.getInstance()
                        .findProductList(selectId, "eatIn");
                if (datas != null) {
                    Collections.sort(datas);
                    for (ProductData productData : datas) {
                        if (productData.getStatus() != 3 && !productDatas.contains(productData)) {
                            productDatas.add(productData);
                        }

                    }
                    if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < productDatas.size()) {
                        for (int i = index; i < (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX); i++) {
                            flowCellList.add(productDatas.get(i));
                        }
                    } else {
                        for (int j = index; j < productDatas.size(); j++) {
                            flowCellList.add(productDatas.get(j));
                        }
                    }
                }
                // These lines run even when findProductList returns null, so a category without
                // products shows an empty page.
                Collections.sort(flowCellList);
                productFlowManager.setDatas(flowCellList);
            }
        }

        setProductButton();
    }

    /**
     * 初始化选择的餐台数据
     */
    protected void initCurrOrder() {
        // The shared manager supplies the current orders. The first one is the primary order, and
        // its table id picks curTableData. The list must not be empty. curTableData is null when
        // the table is no longer in the map, a case initTitle handles.
        curOrderInfoDataList = cateSM.getCurOrderInfoDatas();
        curOrderInfoData = curOrderInfoDataList.get(0);
        curTableData = cateSM.getSubbranchTableDataMap().get(curOrderInfoData.getTableId());
    }

    @Override
    protected void onStartRepeat() {
        // Records order type 1 in the shared manager each time this pane comes back.
        CateSerializableManager.getInstance().setOrderType(1);
        // initCurrOrder must run before initTitle, which reads both curOrderInfoDataList and
        // curTableData.
        initCurrOrder();
        initTitle();
        // The dual panel receives submitted lines followed by unsubmitted ones. The selection
        // listener passes the two lists to getTrueSelect in the same order.
        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
        dualPaneOrderDetails.addAll(submintOrderDetails);
        dualPaneOrderDetails.addAll(unSubmitOrderDetails);
        cateApp.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), //
                peopleCount, dualPaneOrderDetails);
        // Setting the box from config fires its listener only when the value changes; that
        // listener saves the value and may start a timer. The block below then creates a fresh
        // timer either way, cancelling the earlier one first, so only one timer keeps running.
        checkBoxAutoFocus.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_auto_focus", false));
        if (checkBoxAutoFocus.isSelected()) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The first focus check runs after 500 ms, then one every 500 ms, on the Timer's own
            // thread.
            timer.schedule(new MyTask(), 500, 500);// 每500毫秒检查一次焦点
        }
        textFieldSearch.clear();
    }

    /**
     * Loads the cart for the current orders. Every saved line, with its properties and methods,
     * goes into the list and into submintOrderDetails. Lines parked by go2back are then restored
     * as pending. It reads curOrderInfoDataList, so initCurrOrder must have run first.
     */
    public void setEnterData() {
        curOrderDetailData = null;
        productName.setText("");
        // The customer display is reset to 0.00 before any line is selected.
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2, "0.00");
        // isChange keeps setBottom from copying the list into unSubmitOrderDetails during the
        // clear below. setBottom resets the flag after a single use.
        isChange = true;
        listViewOrderInfo.getItems().clear();
        submintOrderDetails.clear();
        unSubmitOrderDetails.clear();
        // With the submitted tab selected, the adds below do not reach the copy step in setBottom,
        // which only copies while the new tab is on.
        tbOrderedProduct.setSelected(true);
        for (OrderInfoData orderInfoData : curOrderInfoDataList) {
            for (OrderDetailData data : orderInfoData.getOrderDetailDatas()) {
                // Lines with id 0 have not been stored yet, so their in-memory property and method
                // lists are kept as they are.
                if (data.getId() != 0) {
                    data.setPropertyDataList(cateApp.getCateTableManager().getOrderDetailPropertyTable()//
                            .findDataByOrderDetailId(data.getId()));
                    data.setMethodDataList(cateApp.getCateTableManager().getOrderDetailMethodTable()//
                            .findDataByOrderDetailId(data.getId()));
                }
                listViewOrderInfo.getItems().add(data);
                // Package children are read from the table by parent id when the line holds none
                // in memory; otherwise the in-memory children are used.
                if (data.getIsPackage() != CateTableData.FALSE) {
                    if (data.getOrderDetailDatas() == null) {
                        listViewOrderInfo.getItems().addAll(cateApp.getCateTableManager().getOrderDetailTable()//
                                .findDataListByParentId(data.getId()));
                    } else {
                        listViewOrderInfo.getItems().addAll(data.getOrderDetailDatas());
                    }
                }
            }
        }
        // Every line just listed counts as submitted, package children included.
        submintOrderDetails.addAll(listViewOrderInfo.getItems());
        boolean existProduct = true;
        // Restoring requires a non-empty parked entry for every current order, and one missing or
        // empty entry skips it. Only the primary order's entry is copied, since go2back parks the
        // same list under each order id.
        for (OrderInfoData orderInfoData : curOrderInfoDataList) {
            if (cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) == null || //
                    cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).size() == 0) {
                existProduct = false;
                break;
            }
        }
        if (existProduct) {
            unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().//
                    get(curOrderInfoData.getId()));
            CateDialogHelper.getInstance().showToastDialog("存在上次点餐未下单的菜品，已自动恢复", 1);
            // Selecting the new tab fires the orderGroup listener, which lists the restored lines
            // whose order id is 0.
            tbNewProduct.setSelected(true);
        } else if (submintOrderDetails.size() == 0) {
            // With nothing submitted and nothing parked, the new tab opens on an empty pending
            // list.
            unSubmitOrderDetails.clear();
            tbNewProduct.setSelected(true);
        }
        // Runs one more totals pass after the last list change, with isChange already back to
        // false.
        setBottom();
    }

    /**
     * Builds the header from every current order: table names joined by "_", and people counts
     * summed into peopleCount. Example: tables A1 and A2 give "_A1_A2", and deleteCharAt(0) leaves
     * "A1_A2". With no orders the builder is empty and deleteCharAt throws.
     */
    private void initTitle() {
        StringBuilder tableNameBuilder = new StringBuilder();
        peopleCount = 0;
        for (OrderInfoData orderInfoData : curOrderInfoDataList) {
            tableNameBuilder.append("_").append(orderInfoData.getTableName());
            peopleCount += orderInfoData.getPeopleCount();
        }
        tableNameBuilder.deleteCharAt(0);
        tableNameBuilder.trimToSize();
        tableName.setText(tableNameBuilder.toString());
        // A missing table sends the user back to the main pane with a toast, and openCode keeps
        // its old text.
        if (curTableData == null) {// 选择的餐台已在后台被删除
            cateApp.go2MainPane();
            CateDialogHelper.getInstance().showToastDialog("你所选的餐台已经在后台被删除了，请检查后台数据!!!", 2);
        } else {
            openCode.setText(curTableData.getActiveCode());
        }
    }

    @Override
    protected void onStart() {
        // Rebuilds the category page, resets the footer to zero lines and zero amounts using the
        // captured format, and selects the submitted tab.
        initCategory();

        /** 底部订单总额 */
        labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
        tbOrderedProduct.setSelected(true);
    }

    /**
     * Returns a new observable list holding the submitted lines followed by the unsubmitted ones.
     * Adding to or removing from it does not change the cart.
     */
    public ObservableList<OrderDetailData> getSelectProductDatas() {
        ObservableList<OrderDetailData> orderDetailDatas = FXCollections.observableArrayList();
        orderDetailDatas.addAll(submintOrderDetails);
        orderDetailDatas.addAll(unSubmitOrderDetails);
        return orderDetailDatas;
    }

    /**
     * Runs on every cart change through the items listener, and directly after in-place edits. It
     * counts top-level lines, writes the footer, copies the cart into the pending list when
     * allowed, reloads the product page and sends both lists to the dual panel.
     */
    private void setBottom() {
        int count = 0;
        for (OrderDetailData data : listViewOrderInfo.getItems()) {
            // Package children, meaning lines with a non-zero package id, are not counted. A
            // package with three children counts as one line.
            if (data.getPackageId() == 0) {
                ++count;
            }
        }
        if (count == 0) {
            productName.setText("");
        }
        // 如果订单连续的刷新，防止选中状态丢失
        if (curOrderDetailData != null && listViewOrderInfo.getItems().contains(curOrderDetailData)) {
            // After bulk rebuilds, the current line is selected again if it is still in the list,
            // which keeps curOrderDetailData and the list selection in step.
            listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
        }
        BigDecimal amount = OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems());
        // The format's three slots are the top-level line count, the total privilege with two
        // decimals, and the payable total. The payable total is shown as 0.00 when it is below
        // zero.
        labelOrderDetail.setText(String.format(orderBottomFormat, count, //
                BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())), //
                amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal//
                        .bigDecimal2String_2(amount)));
        // While the new tab is on and isChange is false, unSubmitOrderDetails becomes a copy of
        // the cart. Setting isChange before a clear covers one change only, because the flag is
        // reset right after.
        if (tbNewProduct.isSelected() && !isChange) {
            unSubmitOrderDetails.clear();
            unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
        }
        isChange = false;
        // With no pending lines the current line pointer is dropped, so the edit actions do
        // nothing until a new selection.
        if (unSubmitOrderDetails.size() == 0) {
            curOrderDetailData = null;
        }
        // The product page is reloaded on every cart change, in search mode whenever the box has
        // text.
        initData(!textFieldSearch.getText().isEmpty());
        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
        dualPaneOrderDetails.addAll(submintOrderDetails);
        dualPaneOrderDetails.addAll(unSubmitOrderDetails);
        cateApp.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), //
                peopleCount, dualPaneOrderDetails);
    }

    /**
     * Rebuilds the cart from its top-level lines, re-inserting each package's current children,
     * then updates the totals and the customer display for the current line. The dialogs call it
     * after they change a line's children, count, price or options.
     */
    public void refresh() {
        ArrayList<OrderDetailData> dataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
            if (orderDetailData.getPackageId() == 0) {
                dataList.add(orderDetailData);
            }
        }
        // isChange keeps the clear from being copied into the pending list. The re-adds that
        // follow are copied as usual when the new tab is on.
        isChange = true;
        listViewOrderInfo.getItems().clear();
        for (OrderDetailData orderDetailData : dataList) {
            listViewOrderInfo.getItems().add(orderDetailData);
            if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
                // Children are read from the package again, so edits made in the package dialog
                // appear in the rebuilt cart.
                for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                    detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                    listViewOrderInfo.getItems().add(detail);
                }
            }
        }
        setBottom();
        // For a package child, the display shows its parent's amount, found by walking up from the
        // selected index to the first top-level line. Any other line shows its own amount.
        // showCustomerDisplay off skips the display entirely.
        if (curOrderDetailData != null && showCustomerDisplay) {
            if (curOrderDetailData.getPackageId() != 0) {
//				仅显示套餐外面的商品
                for (int i = listViewOrderInfo.getSelectionModel().getSelectedIndex(); i >= 0; i--) {
                    if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2, BrilezoUtilsBigDecimal//
                                .bigDecimal2String_2(listViewOrderInfo.getItems().get(i).//
                                        getAmountWithPrivilege()));
                        return;
                    }
                }
            } else {
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(//
                                curOrderDetailData.getAmountWithPrivilege()));
            }
        }
    }

    /**
     * Wires every listener: main and sub-category selection, cart selection and contents, search
     * text, the category and product table observers, the submitted/new tab, Enter in the search
     * box and the auto-focus switch.
     */
    @Override
    protected void onControl() {
        /** 主类别事件 */
        categoryGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null new value means the selected button was clicked off. Reselecting the old
                // one keeps a main category chosen at all times.
                if (newValue != null) {
                    // A category without children lists its own products through selectId.
                    // Otherwise the sub-category row is shown, and firing its first child sets
                    // selectId through the sub-category listener.
                    if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
                        // 当二级类目数据为空的时候,二级类目栏位隐藏
                        if (vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
                            vboxRoot.getChildren().remove(gridPaneCategoryDetails);
                        }
                        selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    } else {
                        // 初始展示二级菜单
                        if (!vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
                            // Inserted at index 1, so the row sits directly after the root box's
                            // first child.
                            vboxRoot.getChildren().add(1, gridPaneCategoryDetails);
                        }
                        productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
                        // A new main category restarts sub-category paging at 0 with no remembered
                        // sub-category.
                        flag = 0;
                        curDetailsCategory = null;
                        initDetailsDatas();
                    }
                    curMainCategory = (ProductCategoryData) newValue.getUserData();
                    // Products go back to the first page for the newly chosen category.
                    index = 0;
                    initData(false);
                } else {
                    oldValue.setSelected(true);
                }
                // 切换类别时清空搜索框
                textFieldSearch.setText("");
            }

        });
        /** 子类别事件 */
        categoryDetailsGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Same reselect rule as the main group. A chosen sub-category takes over selectId
                // and restarts product paging at the first page.
                if (newValue != null) {

                    selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    index = 0;
                    initData(false);
                    curDetailsCategory = (ProductCategoryData) newValue.getUserData();
                } else {
                    oldValue.setSelected(true);
                }
                // 切换类别时清空搜索框
                textFieldSearch.setText("");
            }
        });

        /** ListView选项变化监听事件 */
        listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, //
                "listcell/order_info_list_cell"));
        // Tracks the selected line in curOrderDetailData. When the selection is cleared, the
        // pointer keeps the last line, so later actions still target it.
        listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(//
                new ChangeListener<OrderDetailData>() {
                    @Override
                    public void changed(ObservableValue<? extends OrderDetailData> observable, //
                                        OrderDetailData oldValue, OrderDetailData newValue) {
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
                        // 当Item变动时自动滚动到相应的位置
                        if (listViewOrderInfo.getItems().size() > 0) {
                            // This local index is a cart position; it hides the product page field
                            // of the same name.
                            int index = listViewOrderInfo.getSelectionModel().getSelectedIndex();
                            if (index >= 0) {
                                listViewOrderInfo.scrollTo(index);
                            }
                        }
                        // getTrueSelect maps the current line to a position for the dual panel,
                        // which is told to select it unless the result is -1.
                        int index = cateApp.getRestaurantWorker().getTrueSelect(curOrderDetailData, //
                                submintOrderDetails, unSubmitOrderDetails);
                        if (index != -1) {
                            cateApp.getRestaurantWorker().dualPanelSelect(index);
                        }

                        // showCustomerDisplay is false while give() removes lines, so selection
                        // changes caused by those removals do not write to the customer display.
                        if (curOrderDetailData != null && showCustomerDisplay) {
                            if (curOrderDetailData.getPackageId() != 0) {
//							仅显示套餐外面的商品
                                for (int i = listViewOrderInfo.getSelectionModel().getSelectedIndex(); i >= 0; i--) {
                                    if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
                                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2, //
                                                BrilezoUtilsBigDecimal.bigDecimal2String_2(listViewOrderInfo.getItems()//
                                                        .get(i).getAmountWithPrivilege()));
                                        return;
                                    }
                                }
                            } else {
                                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2, //
                                        BrilezoUtilsBigDecimal.bigDecimal2String_2(curOrderDetailData.//
                                                getAmountWithPrivilege()));
                            }
                        }
                    }
                });
        // Every add, remove or clear on the cart recomputes everything in setBottom. A clear
        // followed by addAll therefore runs it twice.
        listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            @Override
            public void onChanged(Change<? extends OrderDetailData> c) {
                setBottom();
            }
        });

        /** 搜索监听事件 */
        textFieldSearch.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, //
                                String oldValue, String newValue) {
                // Any change to the text sends the product page back to its first page.
                index = 0;
                if (!newValue.isEmpty()) {
                    // In barcode mode, only the first character starts a 500 ms timeline.
                    // searchOrder then reads the complete text, which gives a scanner time to type
                    // the rest; later characters start nothing here.
                    if (checkBoxSearchOrder.isSelected()) {
                        if (newValue.length() == 1) {
                            new Timeline(new KeyFrame(Duration.millis(500), event -> searchOrder()))
                                    .play();
                        }
                    } else {
                        // Outside barcode mode, each keystroke filters the product page.
                        initData(true);
                    }
                } else {
                    initData(false);
                }
            }
        });

        /** 类别监听事件 */
        BrilezoDataObservable<ProductCategoryData> tableObservable = CateAppManager.getInstance().getCateTableManager()//
                .getProductCategoryTable().getTableObservable();
        // Any add, update or delete of categories forgets the remembered main category, and the
        // page is rebuilt so that its first button becomes selected.
        tableObservable.addObserver(new BrilezoDataObserver<ProductCategoryData>() {
            @Override
            public void dataUpdate(ArrayList<ProductCategoryData> datas) {
                curMainCategory = null;
                initCategory();
            }

            @Override
            public void dataDelete(ArrayList<ProductCategoryData> datas) {
                curMainCategory = null;
                initCategory();
            }

            @Override
            public void dataAdd(ArrayList<ProductCategoryData> datas) {
                curMainCategory = null;
                initCategory();
            }
        });
        addObservable(tableObservable);

        /** 商品监听事件 */
        BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager()//
                .getProductTable().getTableObservable();
        productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
            @Override
            public void dataUpdate(ArrayList<ProductData> datas) {
                // Product changes reload the current page in the same mode as before. Updates also
                // rewrite or remove the pending cart lines for the changed products.
                initData(!textFieldSearch.getText().isEmpty());
                updateCurOrderDetialList(datas);
            }

            @Override
            public void dataDelete(ArrayList<ProductData> datas) {
                initData(!textFieldSearch.getText().isEmpty());
            }

            @Override
            public void dataAdd(ArrayList<ProductData> datas) {
                initData(!textFieldSearch.getText().isEmpty());
            }
        });
        addObservable(productObservable);
        /** 做法监听事件 */
        addObservable(cateApp.getCateTableManager().getProductMethodTable().getTableObservable());

        /** 点过单的菜品和尚未点过单的菜品 */
        orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Switching tabs rebuilds the cart. The submitted tab shows submitted lines with a
                // non-zero order id; the new tab shows pending lines whose order id is 0.
                if (newValue != null) {
                    // isChange covers the clear. The addAll that follows is copied by setBottom
                    // when the new tab is on, so unSubmitOrderDetails becomes the filtered list.
                    isChange = true;
                    ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<>();
                    if (newValue == tbOrderedProduct) {
                        listViewOrderInfo.getItems().clear();
                        for (OrderDetailData data : submintOrderDetails) {
                            if(data.getOrderId() != 0){
                                addOrderDetailDatas.add(data);
                            }
                        }
                        listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
                    } else if (newValue == tbNewProduct) {
                        listViewOrderInfo.getItems().clear();
                        for (OrderDetailData data : unSubmitOrderDetails) {
                            if(data.getOrderId() == 0){
                                addOrderDetailDatas.add(data);
                            }
                        }
                        listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
                    }
                    isChange = false;
                } else {
                    // Clicking the selected tab again would leave no tab selected, so the old one
                    // is selected again.
                    oldValue.setSelected(true);
                }
            }
        });

        /** 当只有筛选一个商品时，输入回车默认下单 */
        textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Enter orders the only product on the page, but only outside barcode mode, with
                // non-empty text and exactly one cell shown. In barcode mode searchOrder handles
                // the code instead.
                if (event.getCode() == KeyCode.ENTER &&
                        !checkBoxSearchOrder.isSelected() &&
                        !textFieldSearch.getText().trim().isEmpty() &&
                        flowCellList.size() == 1) {
                    ProductData productData = flowCellList.get(0);
                    if (productData.getStatus() == 1 && CateAppManager.getInstance()
                            .getRestaurantWorker()
                            .productOfferTime(productData)) {
                        if (productData.getType() == 2) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                            BrilezoController.getController(
                                    InputProductTimePriceController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(
                                    InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else if (productData.getType() == 4) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                            BrilezoController.getController(
                                    InputWeighInfoController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(
                                    InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else if (productData.getType() == 8) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                            BrilezoController.getController(
                                    InputWeighPreController.class).setProduct(productData, "eatIn");
                            BrilezoController.getController(
                                    InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else {
                            afterCreateOrderDetail(CateAppManager.getInstance()
                                    .getRestaurantWorker().createOrderDetailDataByProduct(
                                            productData, "eatIn", 1), productData);
                        }
                    }
                    // The box is cleared whether or not the product could be ordered.
                    textFieldSearch.clear();
                }
            }
        });
        checkBoxAutoFocus.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The choice is saved to user config immediately, so onStartRepeat reads it back
                // on the next visit.
                CateXmlConfig.getUserConfig().setValue("switch_auto_focus", newValue);
                CateXmlConfig.getUserConfig().saveConfig();
                // Switching on starts a fresh timer after cancelling any earlier one; switching
                // off only cancels it.
                if (newValue) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new MyTask(), 500, 500);// 每500毫秒检查一次焦点
                    textFieldSearch.clear();
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        });
    }

    /**
     * 当商品更新时，更新未下单的菜品
     *
     * @param newProductList 更新的商品
     */
    protected void updateCurOrderDetialList(ArrayList<ProductData> newProductList) {
        // Applies product changes to the pending lines through a working copy, then writes the
        // copy back and, on the new tab, into the cart. Submitted lines are left alone, and
        // nothing runs when no lines are pending.
        if (listViewOrderInfo.getItems() != null && unSubmitOrderDetails.size() != 0) {
            // data follows the selected line and switches to its replacement when that line is
            // rebuilt, so it can be selected again at the end.
            OrderDetailData data = curOrderDetailData;
            ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<>();
            curOrderDetialList.addAll(unSubmitOrderDetails);
            for (ProductData productData : newProductList) {
                // A deleted product drops every pending line that uses it. If the selected line is
                // among them, any open edit dialog is closed first.
                if (productData.getIsDelete() == CateTableData.TRUE) {
                    for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                        if (curOrderDetail.getProductId() == productData.getId()) {
                            curOrderDetialList.remove(curOrderDetail);
                            if (curOrderDetail == data) {
                                closeAllDialog();
                            }
                        }
                    }
                } else {
                    // Updated products are read from the cache again; those not found there are
                    // skipped.
                    ProductData newProduct = cateSM.getProductMap().get(productData.getId());
                    if (newProduct == null) {
                        continue;
                    }
                    for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                        if (curOrderDetail.getProductId() == newProduct.getId()) {
                            // A replacement keeps its place: the old line is removed at its index
                            // and the line from createODByProAndOD is inserted there. Example: a
                            // copy [X, Y, Z] in which Y's product changed becomes [X, Y', Z].
                            int index = curOrderDetialList.indexOf(curOrderDetail);
                            // -1 occurs when an earlier deleted-product entry in the same batch
                            // already removed this line from the copy.
                            if (index == -1) {
                                continue;
                            }
                            curOrderDetialList.remove(index);
                            OrderDetailData newOrderDetail = cateApp.getRestaurantWorker()
                                    .createODByProAndOD(newProduct, curOrderDetail);
                            // 将修改好的数据设置回去
                            curOrderDetialList.add(index, newOrderDetail);
                            if (data == curOrderDetail) {
                                data = newOrderDetail;
                            }
                        }
                    }
                }
            }
            unSubmitOrderDetails.clear();
            unSubmitOrderDetails.addAll(curOrderDetialList);
            // The cart is only redrawn on the new tab, and setBottom copies the adds back into
            // unSubmitOrderDetails.
            if (tbNewProduct.isSelected()) {
                listViewOrderInfo.getItems().clear();
                listViewOrderInfo.getItems().addAll(curOrderDetialList);
                if (data != null) {
                    listViewOrderInfo.getSelectionModel().select(data);
                }
            }
        }
    }

    /**
     * 关闭所有正在打开的dialog
     */
    private void closeAllDialog() {
        // Closes each line-edit dialog whose controller exists and is showing, so that no dialog
        // keeps working on a line that was just removed.
        if (BrilezoController.getController(ProductCountDialogController.class) != null//
                && BrilezoController.getController(ProductCountDialogController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductCountDialogController.class).getBrilezoDialog().close();
        }
        if (BrilezoController.getController(ProductGiveDialogController.class) != null//
                && BrilezoController.getController(ProductGiveDialogController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductGiveDialogController.class).getBrilezoDialog().close();
        }
        if (BrilezoController.getController(ProductChangePriceDialogController.class) != null//
                && BrilezoController.getController(ProductChangePriceDialogController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductChangePriceDialogController.class).getBrilezoDialog().close();
        }
        if (BrilezoController.getController(ProductDiscountDialogController.class) != null//
                && BrilezoController.getController(ProductDiscountDialogController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductDiscountDialogController.class).getBrilezoDialog().close();
        }
        if (BrilezoController.getController(ProductCouponDialogController.class) != null//
                && BrilezoController.getController(ProductCouponDialogController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductCouponDialogController.class).getBrilezoDialog().close();
        }
        if (BrilezoController.getController(PropertyMethodPaneNewController.class) != null//
                && BrilezoController.getController(PropertyMethodPaneNewController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(PropertyMethodPaneNewController.class).getBrilezoDialog().close();
        }
        if (BrilezoController.getController(PackagePaneController.class) != null//
                && BrilezoController.getController(PackagePaneController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(PackagePaneController.class).getBrilezoDialog().close();
        }
    }

    /**
     * 根据扫描的条码查找商品并下单
     */
    private void searchOrder() {
        // Barcode lookup, run 500 ms after the first character. It starts an order only when
        // exactly one product matches the code and the restaurant worker reports it as inside its
        // offer time.
        if (textFieldSearch.getText().trim().isEmpty()) {
            return;
        }
        // This local list hides the productDatas field, so the product page is not touched.
        ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().getProductTable()
                .findDataByScanOrder(textFieldSearch.getText().trim());
        // 只有一个商品时，则立即下单
        if (productDatas.size() == 1 && CateAppManager.getInstance()
                .getRestaurantWorker()
                .productOfferTime(productDatas.get(0))) {
            // The match is replaced by the cached product, which must exist and have status 1.
            ProductData productData = CateSerializableManager.getInstance().findProductData(productDatas.get(0).getId());
            if (productData != null && productData.getStatus() == 1) {
                if (productData.getType() == 2) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                    BrilezoController.getController(InputProductTimePriceController.class)//
                            .setProduct(productData, "eatIn");
                    BrilezoController.getController(InputProductTimePriceController.class)//
                            .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == 4) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                    BrilezoController.getController(InputWeighInfoController.class)//
                            .setProduct(productData, "eatIn");
                    BrilezoController.getController(InputWeighInfoController.class)//
                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == 8) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                    BrilezoController.getController(InputWeighPreController.class).//
                            setProduct(productData, "eatIn");
                    BrilezoController.getController(InputWeighPreController.class)//
                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else {
                    afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker()//
                            .createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
                }
                // The box is cleared only after an order was started. A miss or several matches
                // keep the text for the user.
                if (!textFieldSearch.getText().trim().isEmpty()) {
                    textFieldSearch.clear();
                }
            }
        }
    }

    @FXML
    public void go2back() {
        // Parks a shallow copy of the pending list under every current order id; setEnterData
        // needs a non-empty entry for each order before it restores. Then it leaves for the main
        // pane and stops the focus timer.
        for (OrderInfoData orderInfoData : curOrderInfoDataList) {
            cateSM.getOrderDetailDataHsahMap().put(orderInfoData.getId(), (ArrayList) unSubmitOrderDetails.clone());
        }
        cateApp.go2MainPane();
        timerCancel();
    }

    /**
     * 修改商品数量
     */
    @FXML
    public void onChangeCount() {
        // The edit actions below share the same guards: a selected line, order id 0 (not submitted
        // yet) and, for most of them, not a package child.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                return;
            }
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
            BrilezoController.getController(ProductCountDialogController.class)//
                    .setProductCountListener(new ProductCountDialogController.productCountListener() {
                        @Override
                        public void setProductCount(int count) {
                            // refresh redraws the cart with the new count and copies it to the
                            // pending list.
                            curOrderDetailData.setCount(count);
                            refresh();
                        }
                    });
        }
    }

    @FXML
    public void onAdd() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                return;
            }
            // A count change leaves the list's items unchanged and fires no listener, so the cells
            // are redrawn by hand and setBottom is called directly.
            curOrderDetailData.plusCount();
            listViewOrderInfo.refresh();
            setBottom();
        }
    }

    @FXML
    public void onMinus() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                return;
            }
            // A line that reaches 0 is removed together with its package children, and each
            // removal already runs setBottom through the items listener. Example: count 1 becomes
            // 0 and the line disappears.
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
    public void onDelete() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                return;
            }
            // Children are removed first, then the line. The items listener recomputes totals
            // after each removal.
            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
            }
            listViewOrderInfo.getItems().remove(curOrderDetailData);
            if (listViewOrderInfo.getItems().size() == 0) {
                curOrderDetailData = null;
            }
        }
    }

    @FXML
    public void onProperty() {
        // Opens the property dialog for the current pending line after saving its properties,
        // methods, their prices and texts. Cancel writes the saved values back; confirm keeps the
        // dialog's edits.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            // Product types 3 and 7 are refused with their own toasts.
            if (curOrderDetailData.getProductType() == 3) {
                CateDialogHelper.getInstance().showToastDialog("临时商品没有属性", 1);
                return;
            }
            if (curOrderDetailData.getProductType() == 7) {
                CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
                return;
            }
            ProductData productData = curOrderDetailData.getProductData();
            if (productData != null && productData.getProperties() != null && productData.getProperties().size() > 0) {
                CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
                // The lists are copied into new ArrayLists, so the dialog's changes to the line's
                // own lists leave this saved state unchanged. The elements themselves are shared.
                ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>();
                propertys.clear();
                for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()) {
                    propertys.add(data);
                }
                ArrayList<OrderDetailMethodData> methods = new ArrayList<>();
                methods.clear();
                for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData.getMethodDataList()) {
                    methods.add(orderDetailMethodData);
                }
                BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
                BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
                String methodText = curOrderDetailData.getMethodText();
                String propertyText = curOrderDetailData.getPropertyText();
                BrilezoController.getController(
                        PropertyMethodPaneNewController.class).setProductDetails(PropertyMethodPaneNewController.TYPE_PROPERTY, curOrderDetailData);
                BrilezoController.getController(
                        PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
                    @Override
                    public void onPropertyMothedConfrim() {
                        refresh();
                    }

                    @Override
                    public void onPropertyMothedCancel() {
                        if (curOrderDetailData != null) {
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
                return;
            }
            // Without properties, a manual click shows a toast, while an automatic call from
            // afterCreateOrderDetail stays silent. The flag is cleared on this path.
            if (!isAutoProperty) {
                CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
            }
            isAutoProperty = false;
        }
    }

    @FXML
    public void onMethod() {
        // Same save and restore flow as onProperty, but for the store's method list. Package lines
        // are refused, and an empty method list shows a toast.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
                return;
            }
            // The methods come from the store-wide list, not from the product.
            ArrayList<ProductMethodData> methodDatas = CateSerializableManager.
                    getInstance().getProductMethodDatas();
            if (methodDatas.size() > 0) {
                CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).//
                        show();
                ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>();
                propertys.clear();
                for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()) {
                    propertys.add(data);
                }
                ArrayList<OrderDetailMethodData> methods = new ArrayList<>();
                methods.clear();
                for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData.getMethodDataList()) {
                    methods.add(orderDetailMethodData);
                }
                BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
                BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
                String methodText = curOrderDetailData.getMethodText();
                String propertyText = curOrderDetailData.getPropertyText();
                BrilezoController.getController(
                        PropertyMethodPaneNewController.class).setProductDetails(PropertyMethodPaneNewController.TYPE_METHOD, curOrderDetailData);
                BrilezoController.getController(
                        PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
                    @Override
                    public void onPropertyMothedConfrim() {
                        refresh();
                    }

                    @Override
                    public void onPropertyMothedCancel() {
                        if (curOrderDetailData != null) {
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
                return;
            }
            CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
        }
    }

    @FXML
    public void onGive() {
        // A gift needs the eat_product_gift permission. Without it, a verification dialog returns
        // another staff member's permission list, and give() runs only when that list contains the
        // permission.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送", 1);
                return;
            }
            if (CateSerializableManager.getInstance().getCurStaffAccountData().//
                    getPermissionList().contains("eat_product_gift")) {
                give();
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationController.class)//
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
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

    private void give() {
        // Lines with coupon type 2 are refused. Otherwise a count dialog decides how many units
        // move into a separate gift line.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
            BrilezoController.getController(ProductGiveDialogController.class)//
                    .setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
                        @Override
                        public void setProductGive(int count) {
                            StaffAccountData curStaffAccountData = cateSM.getCurStaffAccountData();
                            // The cap is checked against the logged-in staff account and a copy of
                            // the cart. When it is exceeded nothing changes and the account's
                            // maximum is shown.
                            if (cateApp.getRestaurantWorker().isOverMaxGiftCount(count,
                                    curStaffAccountData,
                                    curOrderInfoDataList,
                                    new ArrayList<>(listViewOrderInfo.getItems()))) {
                                CateDialogHelper.getInstance().showToastDialog(String.format(
                                        "赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", curStaffAccountData.getMaxGiftCount()),
                                        2);
                                return;
                            }
                            // Valid counts run from 1 to the line's count. Example: a line of 3
                            // with a gift of 1 leaves the line at 2 and adds a gift line of 1. A
                            // gift of 3 removes the line and adds a gift line of 3.
                            if (count > 0 && count <= curOrderDetailData.getCount()) {
                                try {
                                    // The gift line is a clone of the current line carrying the
                                    // logged-in staff id.
                                    OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                                    giveOrderDetailData.setUserId(curStaffAccountData.getId());
                                    if (curOrderDetailData.getCount() > count) {
                                        curOrderDetailData.minusCount(count);
                                        giveOrderDetailData.setCount(count);
                                    } else {
                                        giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                        if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                            // showCustomerDisplay is switched off around each
                                            // removal, so the selection changes these removals
                                            // cause do not update the customer display.
                                            showCustomerDisplay = false;
                                            listViewOrderInfo.getItems().removeAll(//
                                                    curOrderDetailData.getOrderDetailDatas());
                                            showCustomerDisplay = true;
                                        }
                                        showCustomerDisplay = false;
                                        listViewOrderInfo.getItems().remove(curOrderDetailData);
                                        showCustomerDisplay = true;
                                    }
                                    // Gift pricing is discount 1 and a coupon equal to the amount
                                    // without privilege, tagged coupon type 2. Gift, discount,
                                    // coupon and price actions all refuse lines with that tag.
                                    giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal
                                            .getBigDecimal("1"));
                                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData
                                            .getAmountWithoutPrivilege());
                                    giveOrderDetailData.setCouponType(2);
                                    listViewOrderInfo.getItems().add(giveOrderDetailData);
                                    if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                        for (OrderDetailData detail : giveOrderDetailData.getOrderDetailDatas()) {
                                            detail.setPackageFirstName(//
                                                    giveOrderDetailData.getProductName().substring(0, 1));
                                            listViewOrderInfo.getItems().add(detail);
                                        }
                                    }
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                // Selects the last top-level line, which is the new gift line, or
                                // its parent when it is a package.
                                for (int i = listViewOrderInfo.getItems().size() - 1; i >= 0; i--) {
                                    if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
                                        listViewOrderInfo.getSelectionModel().select(i);
                                        return;
                                    }
                                }
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！", 1);
                            }
                        }
                    });
        }
    }

    /**
     * 商品折扣
     */
    @FXML
    public void onDiscount() {
        // Discounts need eat_product_discount. Otherwise another staff member can authorize, and
        // that staff account is passed on to the discount dialog.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣", 1);
                return;
            }
            if (CateSerializableManager.getInstance().getCurStaffAccountData().//
                    getPermissionList().contains("eat_product_discount")) {
                discount(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController
                        .PANE_NAME).show();
                BrilezoController.//
                        getController(PermissionVerificationByCheckoutController.class)//
                        .setConfirmByStaffListener(new PermissionVerificationByCheckoutController//
                                .PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {
                                if (staffAccountData.getPermissionList().contains(
                                        "eat_product_discount")) {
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
        // Refuses gift lines and product type 2, then opens the discount dialog for the
        // authorizing staff account.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！", 1);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductDiscountDialogController.class)
                .setStaffAccount(staffAccountData);
        BrilezoController.getController(ProductDiscountDialogController.class)//
                .setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
                    @Override
                    public void setProductDiscount(String t) {
                        // The input is a whole percentage up to 100, turned into a factor with two
                        // decimals rounded HALF_UP. Example: "85" becomes 0.85.
                        if (!t.isEmpty() && Integer.parseInt(t) <= 100) {
                            BigDecimal discount = curOrderDetailData.getBaseDiscount();
                            BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t).
                                    divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                            curOrderDetailData.setBaseDiscount(discountTemp);
                            // If the new factor makes the line amount negative, the old factor
                            // comes back with a toast. Otherwise saveDefaultPrice runs and the
                            // cart is refreshed.
                            if (curOrderDetailData.getAmountWithPrivilege().
                                    compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                                curOrderDetailData.setBaseDiscount(discount);
                                CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                            } else {
                                curOrderDetailData.saveDefaultPrice();
                                refresh();
                            }
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
                        }
                    }
                });
    }

    /**
     * 优惠,仅针对单品的金额
     */
    @FXML
    public void onPrivilege() {
        // Same permission and delegation flow as onDiscount, leading to privilege with the
        // authorizing account.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠", 1);
                return;
            }
            if (CateSerializableManager.getInstance().getCurStaffAccountData().//
                    getPermissionList().contains("eat_product_discount")) {
                privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController
                        .PANE_NAME).show();
                BrilezoController.//
                        getController(PermissionVerificationByCheckoutController.class)//
                        .setConfirmByStaffListener(new PermissionVerificationByCheckoutController//
                                .PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {
                                if (staffAccountData.getPermissionList().contains(
                                        "eat_product_discount")) {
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
        // Sets a fixed coupon amount on the current line. Gift lines and product type 2 are
        // refused.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductCouponDialogController.class).
                setStaffAccount(staffAccountData);
        BrilezoController.getController(ProductCouponDialogController.class)//
                .setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
                    @Override
                    public void setProductCoupon(String t) {
                        BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                        BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                        curOrderDetailData.setBaseCoupon(baseCouponTemp);
                        // Same rule as in discount: a negative line amount puts the previous
                        // coupon back with a toast; otherwise the price is saved and the cart
                        // refreshed.
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal
                                .BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseCoupon(baseCoupon);
                            CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                        } else {
                            curOrderDetailData.saveDefaultPrice();
                            refresh();
                        }
                    }
                });
    }

    /**
     * 菜品改价
     *
     * @param event 按钮事件
     */
    @FXML
    public void onChangePrice(ActionEvent event) {
        // Price changes are refused for package children, gift lines and product type 4. They need
        // eat_product_change_price, or another staff member's approval through the verification
        // dialog.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)){
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能改价", 1);
                return;
            }
            if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
            } else if (curOrderDetailData.getProductType() == 4) {
                CateDialogHelper.getInstance().showToastDialog("称重商品不能改价", 1);
            } else {
                if (CateSerializableManager.getInstance().getCurStaffAccountData().//
                        getPermissionList().contains("eat_product_change_price")) {
                    changePrice(CateSerializableManager.getInstance().getCurStaffAccountData());
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController
                            .PANE_NAME).show();
                    BrilezoController.//
                            getController(PermissionVerificationByCheckoutController.class)//
                            .setConfirmByStaffListener(new PermissionVerificationByCheckoutController//
                                    .PermissionByStaffListener() {
                                @Override
                                public void onConfirm(StaffAccountData staffAccountData) {
                                    if (staffAccountData.getPermissionList().contains(
                                            "eat_product_change_price")) {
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
        // The price dialog receives the authorizing staff account and the line's current base
        // price.
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
        BrilezoController.
                getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData,
                curOrderDetailData.getBasePrice());
        BrilezoController.getController(ProductChangePriceDialogController.class)//
                .setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
                    @Override
                    public void setProductNewPrice(String price) {
                        BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
                        // A new base price first clears any discount (factor 1) and coupon (0).
                        // Unlike discount and privilege, this path does not call saveDefaultPrice.
                        curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                        curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                        curOrderDetailData.setBasePrice(newBasePrice);
                        refresh();
                    }
                });
    }

    @FXML
    public void onPackage() {
        // Opens the package editor for a pending package line after copying its children. Cancel
        // puts the copy back; confirm keeps the edits. Submitted lines return here without a
        // message.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                return;
            }
            if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();
                // The copy holds the same child objects. Cancel restores which children belong to
                // the package, not changes made to a child object itself.
                CopyOnWriteArrayList<OrderDetailData> packageDatas = new CopyOnWriteArrayList<>();
                packageDatas.clear();
                for (OrderDetailData data : curOrderDetailData.getOrderDetailDatas()) {
                    packageDatas.add(data);
                }
                BrilezoController.getController(PackagePaneController.class).
                        setProductDetails(curOrderDetailData, false);
                BrilezoController.getController(PackagePaneController.class)//
                        .setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
                            @Override
                            public void onOrderPackageConfirm() {
                                refresh();
                            }

                            @Override
                            public void onOrderPackageCancel(int type) {
                                if (curOrderDetailData != null) {
                                    curOrderDetailData.setOrderDetailDatas(packageDatas);
                                    if (type == 1) {
                                        // Cancel type 1 removes the package line itself. refresh
                                        // then rebuilds only from top-level lines, so its children
                                        // leave the cart too.
                                        listViewOrderInfo.getItems().remove(curOrderDetailData);
                                    }
                                }
                                refresh();
                            }

                            @Override
                            public void onOrderChooseProperty() {
                                // The package editor can ask for the property dialog of the
                                // current line.
                                onProperty();
                            }
                        });
                return;
            }
            CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);

        }
    }

    /**
     * 临时商品
     */
    @FXML
    public void onTemp() {
        // Adds the line returned by the temporary product dialog. It switches to the new tab
        // first, so the line joins the pending lines, then selects it as the last item.
        CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
        BrilezoController.getController(TempProductController.class).//
                setTempProductConfirm(new TempProductController.TempProductListener() {
                    @Override
                    public void onConfirm(OrderDetailData curOrderDetailData) {
                        if (tbOrderedProduct.isSelected()) {
                            tbNewProduct.setSelected(true);
                        }
                        listViewOrderInfo.getItems().add(curOrderDetailData);
                        listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);
                    }
                });
    }

    /**
     * 前往结账界面
     */
    @FXML
    public void onCheckout() {
        // Checkout needs eat_checkout. Otherwise it goes through a verification dialog that
        // returns another staff member's permission list.
        if (cateSM.getCurStaffAccountData().getPermissionList().//
                contains("eat_checkout")) {
            goCashier();
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
                    .getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(
                    PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_checkout")) {
                                goCashier();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().
                                        getResourceBundle().getString("dialog_not_check_out_permission"), 1);
                            }
                        }
                    });
        }
    }

    private void goCashier() {
        // Checkout starts only when nothing is pending and the primary order has lines. It
        // rebuilds the shared current-order list, flags checkout for refresh, and opens it unless
        // existPickProduct reports a product that blocks it.
        if (unSubmitOrderDetails.size() > 0) {
            CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().
                    getString("tips_sumbit_order_detail_first"), 1);
        } else if (curOrderInfoData.getOrderDetailDatas().size() > 0) {
            // For combined tables, the parent table (or this one when it has no parent) supplies
            // the orders of every table in the combination.
            if (curTableData.getCombineId() != 0 || curTableData.getCombineTableDataList().size() > 1) {
                cateSM.getCurOrderInfoDatas().clear();
                SubbranchTableData mainTable;
                if (curTableData.getParentData() != null) {
                    mainTable = curTableData.getParentData();
                } else {
                    mainTable = curTableData;
                }
                for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
                    cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
                }
                cateSM.setNeedRefreshCheckout(true);
                if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    timerCancel();
                } else {
                    CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().
                            getString("dialog_exist_pick_product"), 2);
                }
            } else {
                // A single table checks out only its own order.
                cateSM.getCurOrderInfoDatas().clear();
                cateSM.getCurOrderInfoDatas().add(curTableData.getOrderInfoData());
                cateSM.setNeedRefreshCheckout(true);
                if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    timerCancel();
                } else {
                    CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().
                            getString("dialog_exist_pick_product"), 2);
                }
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().
                    getString("tips_empty_order_detail"), 1);
        }
    }

    @FXML
    public void onSubmit() {
        // Sends the pending lines. It refuses when none exist, when isExistExceptionOrderDetail
        // flags them, or when the main table's order is already checked out, in which case it goes
        // back to the main pane.
        if (unSubmitOrderDetails.size() > 0) {
            if (cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.
                    observableArrayList(unSubmitOrderDetails))) {
                return;
            }
            // The main table is this table unless it is combined and has a parent.
            SubbranchTableData mainTable;
            if (curTableData.getCombineId() == 0 && curTableData.getCombineTableDataList().size() <= 1) {
                mainTable = curTableData;
            } else if (curTableData.getParentData() != null) {
                mainTable = curTableData.getParentData();
            } else {
                mainTable = curTableData;
            }
            if (cateApp.getRestaurantWorker().isOrderHasCheckouted(mainTable.getOrderInfoData())) {
                cateApp.go2MainPane();
                CateDialogHelper.getInstance().showToastDialog("当前餐台已经结账了，不能提交！", 1);
                return;
            }
            // The loading dialog stays open until the UI-thread callback below closes it.
            cateApp.showLoadingDialogOnUIThread("提交订单中...");
            // combineOrderDetailList4Order turns the pending lines into the list that is actually
            // submitted. That list, not unSubmitOrderDetails, later moves to the submitted side.
            CopyOnWriteArrayList<OrderDetailData> submitOrderDetailDatas = cateApp.getRestaurantWorker()//
                    .combineOrderDetailList4Order(unSubmitOrderDetails);
            // orderSubmit runs on a cached worker thread. Every UI and list change after it goes
            // through Platform.runLater.
            BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                @Override
                public void run() {
                    cateApp.getRestaurantWorker().orderSubmit(true, curOrderInfoDataList, submitOrderDetailDatas,//
                            true, true, true, CateXmlConfig.getUserConfig().getString(//
                                    "main_printer_device_ip", ""));
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            cateApp.closeLoadingDialogOnUIThread();
                            // The parked pending lines for these orders are emptied, so
                            // setEnterData does not restore them again.
                            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                                if (cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) != null) {
                                    cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).clear();
                                }
                            }
                            // Submitted lines and their package children join submintOrderDetails.
                            for (OrderDetailData orderDetailData : submitOrderDetailDatas) {
                                submintOrderDetails.add(orderDetailData);
                                if (orderDetailData.getOrderDetailDatas() != null) {
                                    submintOrderDetails.addAll(orderDetailData.getOrderDetailDatas());
                                }
                            }
                            // Clearing the cart runs setBottom, and the pending list is then
                            // emptied explicitly.
                            listViewOrderInfo.getItems().clear();
                            unSubmitOrderDetails.clear();
                            // Depending on config, it either leaves the pane (go2back then parks
                            // the empty pending list) or switches to the submitted tab.
                            if (CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)) {
                                go2back();
                            } else {
                                // 切换到已点菜品
                                tbOrderedProduct.fire();
                            }
                        }
                    });
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog("您当前没有点任何菜品，不能提交！", 1);
        }
    }

    @FXML
    public void onRemark() {
        // Sets a free-text remark on the current pending line through a text dialog. The pointer
        // is checked again when the dialog answers, since it may have been cleared meanwhile.
        if (curOrderDetailData == null) {
            return;
        }
        if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
            return;
        }
        CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {
            @Override
            public void accept(String t) {
                // 订单不为空时，添加备注
                if (curOrderDetailData != null) {
                    curOrderDetailData.setRemark(t);
                    refresh();
                }
            }
        });
    }

    @FXML
    public void onNotPrintDetail() {
        // Works on pending lines. It switches to the new tab, lists cart lines not in status 3
        // that are still marked for split printing, and clears that mark on the ones the user
        // chooses.
        if (tbOrderedProduct.isSelected()) {
            tbNewProduct.setSelected(true);
        }
        // ready4SelectList is shared by both chooser actions, so it is cleared first.
        ready4SelectList.clear();
        for (OrderDetailData detailData : listViewOrderInfo.getItems()) {
            if ( detailData.getStatus() != 3 && //
                    detailData.isPrintSplitOrder()) {
                ready4SelectList.add(detailData);
            }
        }
        if (ready4SelectList.size() > 0) {
            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();
            BrilezoController.getController(OrderDetailChooseController.class).setDataList(ready4SelectList);
            BrilezoController.getController(OrderDetailChooseController.class).setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                @Override
                public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                    for (OrderDetailData orderDetailData : dataList) {
                        orderDetailData.setPrintSplitOrder(false);
                    }
                    // Only the cells are redrawn; totals do not change.
                    listViewOrderInfo.refresh();
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!", 1);
        }

    }

    @FXML
    public void onCallUp() {
        // Uses the same selection as onNotPrintDetail, but passes the chosen lines and a copy of
        // the cart to handUpDish.
        if (tbOrderedProduct.isSelected()) {
            tbNewProduct.setSelected(true);
        }
        ready4SelectList.clear();
        for (OrderDetailData detailData : listViewOrderInfo.getItems()) {
            if ( detailData.getStatus() != 3 && //
                    detailData.isPrintSplitOrder()) {
                ready4SelectList.add(detailData);
            }
        }
        if (ready4SelectList.size() > 0) {
            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();
            BrilezoController.getController(OrderDetailChooseController.class).setDataList(ready4SelectList);
            BrilezoController.getController(OrderDetailChooseController.class).setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                @Override
                public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                    cateApp.getRestaurantWorker().handUpDish(new ArrayList<>(listViewOrderInfo.getItems()), dataList);
                    listViewOrderInfo.refresh();
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!", 1);
        }
    }

    /**
     * The style and disabled state are reset, then set from position. Example: 15 categories at
     * position 0 enable next (12 < 15) and disable previous; at position 12, next is disabled (24
     * >= 15) and previous is enabled.
     */
    private void setMainButton() {
        btnCategoryLast.getStyleClass().removeAll("button-pages-unable");
        btnCategoryNext.getStyleClass().removeAll("button-pages-unable");
        btnCategoryNext.setDisable(false);
        btnCategoryLast.setDisable(false);
        if (position + 2 * CATEGORY_SIZE_MAX >= productCategoryDatas.size()) {
            btnCategoryNext.getStyleClass().add("button-pages-unable");
            btnCategoryNext.setDisable(true);
        }
        if (position - 2 * CATEGORY_SIZE_MAX < 0) {
            btnCategoryLast.getStyleClass().add("button-pages-unable");
            btnCategoryLast.setDisable(true);
        }
    }

    @FXML
    public void onCategoryLast() {
        // Steps back 12 categories, clamped at 0, so position stays a multiple of 12.
        if (position - 2 * CATEGORY_SIZE_MAX < 0) {
            position = 0;
            initCategory();
        } else {
            position -= (2 * CATEGORY_SIZE_MAX);
            initCategory();
        }
        setMainButton();
    }

    @Override
    public void onKeyPressed(String keyAction) {
        // The base class handles the key first. Unknown shortcut names are ignored.
        super.onKeyPressed(keyAction);
        switch (keyAction) {
            case "shortcut_key_temp_dish"://临时商品
                onTemp();
                break;
            case "shortcut_key_go_method"://做法
                onMethod();
                break;
            case "shortcut_key_dish_gift"://餐中赠送
                onGive();
                break;
            case "shortcut_key_dish_discount"://餐中折扣
                onDiscount();
                break;
            case "shortcut_key_dish_coupon"://餐中优惠
                onPrivilege();
                break;
            case "shortcut_key_dish_delete"://删除
                onDelete();
                break;
            case "shortcut_key_ge_checkout":
                onCheckout();
                break;
            default:
                break;
        }

    }

    @FXML
    public void onCategoryNext() {
        // Adds 12 with no bound check. setMainButton disables this button on the last page.
        position += 2 * CATEGORY_SIZE_MAX;
        initCategory();
        setMainButton();
    }

    /**
     * Same rule with pages of 6: next is disabled once flag + 6 reaches the size, and previous
     * while flag is below 6.
     */
    private void setDetailsButton() {
        btnDetailsLeft.getStyleClass().removeAll("button-pages-unable");
        btnDetailsRight.getStyleClass().removeAll("button-pages-unable");
        btnDetailsLeft.setDisable(false);
        btnDetailsRight.setDisable(false);
        if (flag + CATEGORY_SIZE_MAX >= detaislCategroys.size()) {
            btnDetailsRight.getStyleClass().add("button-pages-unable");
            btnDetailsRight.setDisable(true);
        }
        if (flag - CATEGORY_SIZE_MAX < 0) {
            btnDetailsLeft.getStyleClass().add("button-pages-unable");
            btnDetailsLeft.setDisable(true);
        }

    }

    @FXML
    public void onDetailsLsft() {
        // Steps back one row of 6, clamped at 0.
        if (flag - CATEGORY_SIZE_MAX < 0) {
            flag = 0;
            initDeatilsCategory();
        } else {
            flag -= CATEGORY_SIZE_MAX;
            initDeatilsCategory();
        }
        setDetailsButton();

    }

    @FXML
    public void onDetailsRight() {
        // Moves forward one row of 6. setDetailsButton disables this button on the last row.
        flag += CATEGORY_SIZE_MAX;
        initDeatilsCategory();
        setDetailsButton();
    }

    /**
     * Example: 30 products at index 0 keep next enabled and previous disabled. At index 25, next
     * is disabled because 50 >= 30.
     */
    private void setProductButton() {
        btnProductLast.getStyleClass().removeAll("button-pages-unable");
        btnProductNext.getStyleClass().removeAll("button-pages-unable");
        btnProductLast.setDisable(false);
        btnProductNext.setDisable(false);
        if (index - PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < 0) {
            btnProductLast.getStyleClass().add("button-pages-unable");
            btnProductLast.setDisable(true);
        }
        if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX >= productDatas.size()) {
            btnProductNext.getStyleClass().add("button-pages-unable");
            btnProductNext.setDisable(true);
        }
    }

    @FXML
    public void onProductLast() {
        // Steps back one page of 25, clamped at 0, and reloads in search mode when the box has
        // text.
        if (index - PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < 0) {
            index = 0;
            initData(!textFieldSearch.getText().isEmpty());
        } else {
            index -= PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX;
            initData(!textFieldSearch.getText().isEmpty());
        }
        setProductButton();
    }

    @FXML
    public void onProductNext() {
        // Moves forward one page of 25. setProductButton disables this button on the last page.
        index += PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX;
        initData(!textFieldSearch.getText().isEmpty());
        setProductButton();
    }

    /**
     * 扫码找商品
     */
    @FXML
    public void onScanFind() {
        // In the scan dialog path, types 2, 4 and 8 use the same input dialogs as a click. Every
        // other type goes through ScanBarCodeFoundTheOrderController, which returns the line to
        // add.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME)//
                .show();
        BrilezoController.getController(ScanCodeFindProductController.class)//
                .setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
                    @Override
                    public void onScanSucceedListener(ProductData productData) {
                        if (productData.getType() == 2) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController//
                                    .PANE_NAME).show();
                            BrilezoController.getController(InputProductTimePriceController.class)//
                                    .setProduct(productData, "eatIn");
                            BrilezoController.getController(InputProductTimePriceController.class)//
                                    .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                        } else if (productData.getType() == 4) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME)//
                                    .show();
                            BrilezoController.getController(InputWeighInfoController.class)//
                                    .setProduct(productData, "eatIn");
                            BrilezoController.getController(InputWeighInfoController.class)//
                                    .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                        } else if (productData.getType() == 8) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
                                    .show();
                            BrilezoController.getController(InputWeighPreController.class).setProduct(//
                                    productData, "eatIn");
                            BrilezoController.getController(InputWeighPreController.class)//
                                    .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                        } else {
                            CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
                            BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).getProductData(productData, "eatIn");
                            BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
                                @Override
                                public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Runs on the Timer's own thread every 500 ms. When the search box lacks focus, it passes
     * requestFocus to the restaurant worker's runAndWait.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            // 搜索框失去焦点时，在UI线程中重新获取焦点
            if (!textFieldSearch.isFocused()) {
                cateApp.getRestaurantWorker().runAndWait(new Runnable() {
                    @Override
                    public void run() {
                        textFieldSearch.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Stops the focus timer when leaving the pane. A cancelled java.util.Timer cannot schedule
     * again, so every start path creates a new one.
     */
    private void timerCancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A non-zero package id marks a line as a child inside a package.
     */
    public boolean isPackageDetial(OrderDetailData orderDetailData){
        if (orderDetailData.getPackageId() != 0){
            return true;

        }
        return false;
    }

    /**
     * Leaves the pane with a toast when any sync record's order id matches one of the current
     * orders; go2back also parks the pending lines. Null records and null orders are skipped.
     */
    public void isLockOrder(ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas){
        if(wxTradeSyncDatas != null && curOrderInfoDataList != null && curOrderInfoDataList.size() > 0){
            for (ActionCreateWxTradeSyncData actionCreateWxTradeSyncData : wxTradeSyncDatas) {
                if(actionCreateWxTradeSyncData != null){
                    for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                        if(orderInfoData != null && orderInfoData.getId() == actionCreateWxTradeSyncData.getOrderId()){
                            CateDialogHelper.getInstance().showToastDialog("当前订单正在微信支付，已被锁定!", 1);
                            go2back();
                            return;
                        }
                    }
                }
            }
        }
    }
}
