/*
 * Runs the eat-in ordering screen. It shows a paged grid of main categories in two rows of six, an
 * optional one-row sub-category bar, a paged 25-cell product grid fed by the selected category or
 * by a text search, and a list of the current order's lines split into submitted and unsubmitted
 * sets. Clicking a product, pressing Enter, scan-order search and scan lookup all branch on the
 * product type and end in afterCreateOrderDetail. That method appends the line, and the list
 * listener then calls setBottom, which recomputes totals, mirrors unsubmitted lines, reloads the
 * product page and resends the order to the dual screen. Per-line actions open dialogs and finish
 * through refresh.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChooseTableController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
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
import info.brilezo.cate.controller.main.child.EatInProcessOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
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
import javafx.scene.control.ButtonType;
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
 * 实时订单点菜控制类
 */
public class OrderPayEatLargePaneController extends BrilezoController {

    /**
     * Pane resource key for this screen. The dialogs this class opens are loaded the same way,
     * through their own PANE_NAME constants passed to CateDialogHelper.loadDialogDataUrl.
     */
    public static String PANE_NAME = "order/order_pay_eat_large_pane";

    /**
     * Buttons per category row. The main category grid has two rows, so one page holds 2 × 6 = 12
     * main categories and position moves in steps of 12. The sub-category bar has a single row, so
     * it holds 6 and flag moves in steps of 6.
     */
    private static int CATEGORY_SIZE_MAX = 6;

    /**
     * Always used squared: a product page holds 5 × 5 = 25 items, and index moves by 25 per page
     * in initData, setProductButton, onProductLast and onProductNext.
     */
    private static int PRODUCT_SIZE_MAX = 5;

    /**
     * Set in onCreate from CateAppManager.getInstance(). Used for the table managers, the
     * restaurant worker (dual screen, customer display, order creation and submission), the
     * resource bundle and pane navigation.
     */
    private CateAppManager cateApp;

    /**
     * Set in onCreate. Holds the session state this pane reads and writes: the current order and
     * table, the staff account with its permission list, the product map and the per-order map of
     * cached unsubmitted lines.
     */
    private CateSerializableManager cateSM;

    // ///////////////////////
    // 分类栏位声明、初始化
    @FXML
    private GridPane gpCategory;

    // 主分类集合
    private ArrayList<ProductCategoryData> productCategoryDatas;

    // 主分类组
    private ToggleGroup categoryGroup;

    /**
     * Index in productCategoryDatas of the first main category on the visible page. It only
     * changes by ±12 or is reset to 0, so it stays a multiple of 12, and initCategory's slot
     * arithmetic relies on that.
     */
    private int position = 0;

    // 主分类按钮
    @FXML
    private Button btnCategoryLast;

    @FXML
    private Button btnCategoryNext;

    // 子分类栏位
    @FXML
    private GridPane gpCategoryDetails;

    // 子分类
    private ArrayList<Long> productCategoryDetailsDatas;

    /**
     * Sub-category records resolved from the ids in productCategoryDetailsDatas and then sorted.
     * Ids with no eat-in record are dropped, so this list can be shorter than the id list.
     */
    private ArrayList<ProductCategoryData> detaislCategroys;

    // 子分类组
    private ToggleGroup categoryDetailsGroup;

    /**
     * Start index of the visible sub-category page in detaislCategroys. It moves in steps of 6 and
     * is reset to 0 each time a main category with children is selected.
     */
    private int flag = 0;

    // 子分类按钮
    @FXML
    private Button btnDetailsLeft;

    @FXML
    private Button btnDetailsRight;

    /**
     * Root of the category area. The sub-category container is removed from it in onCreate and
     * reinserted at child index 1 only while the selected main category has children.
     */
    @FXML
    private VBox vboxRoot;

    /**
     * Sub-category bar container. Its presence in vboxRoot is toggled by the main category
     * listener and never by the sub-category code itself.
     */
    @FXML
    private GridPane gridPaneCategoryDetails;

    /**
     * Id of the category whose products are listed when no search is active. It is set by the main
     * listener for categories without children and by the sub-category listener otherwise. While
     * it is 0, initData loads nothing from categories.
     */
    private long selectId;

    // /////////////////////
    // 商品栏位声明、初始化
    private ArrayList<ProductData> flowCellList;

    /**
     * Renders flowCellList into flowContent using the product cell layout. Its click handler,
     * built in onCreate, is the main path for adding products. initData feeds it through setDatas.
     */
    private BrilezoFlowCellManager<ProductData> productFlowManager;

    @FXML
    private FlowPane flowContent;

    // 商品分页起始位置
    private int index = 0;

    // 商品左右按钮
    @FXML
    private Button btnProductLast;

    @FXML
    private Button btnProductNext;

    // 当前分类或搜索得到的商品
    private ArrayList<ProductData> productDatas;

    // ///////////////////////////////////
    // 左下点餐列表栏位声明
    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;

    // 合计
    @FXML
    private Label labelOrderDetail;

    // 选择桌号
    @FXML
    private Label tableName;

    // 显示当前选择的单品
    @FXML
    private Label productName;

    /**
     * Target of every per-line action. The selection listener sets it on every non-null selection
     * but does not clear it when the selection is cleared. setBottom nulls it once no unsubmitted
     * lines remain, and onDelete nulls it when the list becomes empty.
     */
    private OrderDetailData curOrderDetailData = null;

    /**
     * Format string taken from the label's FXML text in onCreate. String.format fills it with the
     * number of top-level rows, the total privilege and the total amount with privilege, the last
     * two formatted to two decimals.
     */
    private String orderBottomFormat;

    // 当前的桌号
    private SubbranchTableData curTableData;

    // 当前的订单
    private OrderInfoData curOrderInfoData;

    // 主分类按钮
    private ArrayList<ToggleButton> mainTBs;

    // 主分类页面选择的分类
    private ProductCategoryData curMainCategory;

    // 子分类按钮
    private ArrayList<ToggleButton> detailsTBs;

    /**
     * Sub-category that initDeatilsCategory fires again when the bar is redrawn after paging. It
     * is cleared whenever a main category with children is newly selected, so the bar then starts
     * with its first child.
     */
    private ProductCategoryData curDetailsCategory;

    @FXML
    private TextField textFieldSearch;

    // 是否自动打开属性页面，当商品无属性时进行提示
    private boolean isAutoProperty = false;

    // 发送到双屏的订单
    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * When checked, typing does not filter products live. The first character schedules one
     * scan-order search 500 ms later, and Enter in the box does nothing.
     */
    @FXML
    private CheckBox checkBoxSearchOrder;

    /**
     * When checked, afterCreateOrderDetail clears the search box after each product added, which
     * sends the grid back to the category listing.
     */
    @FXML
    private CheckBox checkBoxSearchClear;

    /**
     * Mirrors the switch_auto_focus user setting. Its listener saves every change and starts or
     * stops the timer that keeps focus on the search box.
     */
    @FXML
    private CheckBox checkBoxAutoFocus;

    /**
     * Drives MyTask every 500 ms while auto focus is on. A cancelled java.util.Timer cannot
     * schedule new tasks, so every place that starts the task creates a new Timer after cancelling
     * the old one.
     */
    private Timer timer;

    // 已点商品
    @FXML
    private ToggleButton tbOrderedProduct;

    // 点新增菜品
    @FXML
    private ToggleButton tbNewProduct;

    /**
     * Switches the list between the submitted view (tbOrderedProduct) and the new-lines view
     * (tbNewProduct). Its listener refills listViewOrderInfo from the matching set, and setBottom
     * only copies the list back into unSubmitOrderDetails while tbNewProduct is selected.
     */
    private ToggleGroup orderGroup;

    // 集合分为已点和未点、存放所有当前订单的已点订单
    private ArrayList<OrderDetailData> submintOrderDetails;

    // 未点集合
    private ArrayList<OrderDetailData> unSubmitOrderDetails;

    /**
     * Set just before a bulk refill of the list, so the setBottom fired by the first change event
     * (usually the clear) does not copy the list into unSubmitOrderDetails. setBottom resets it to
     * false on every call, so it guards only that one call.
     */
    private boolean isChange = false;

    /**
     * Cleared around the removals in give(), so the selection listener and refresh skip writing an
     * amount to the customer display while rows disappear.
     */
    private boolean showCustomerDisplay = true;

    @Override
    protected void onCreate() {
        // Both view toggles share one group, so exactly one view is selected at a time. The
        // listener added in onControl keeps one selected even when the user clicks the active
        // toggle.
        orderGroup = new ToggleGroup();
        tbOrderedProduct.setToggleGroup(orderGroup);
        tbNewProduct.setToggleGroup(orderGroup);

        // The two line sets start empty. setEnterData fills submintOrderDetails from the order,
        // and setBottom keeps unSubmitOrderDetails in step with edits.
        submintOrderDetails = new ArrayList<>();
        unSubmitOrderDetails = new ArrayList<>();

        // Reused single-element list holding the current order, which is sent to the dual screen
        // together with the combined line lists.
        orderInfoDatas = new ArrayList<>();

        // The sub-category bar starts hidden. The main category listener adds it back at index 1
        // when a selected category has children.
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
        // Read once, before any setText call replaces the label text, so the format survives later
        // updates.
        orderBottomFormat = labelOrderDetail.getText().trim();

        // Draws the first page of main categories and fires the first button. initCategory runs
        // again in onStart and whenever the category table changes.
        initCategory();

        // 点餐区
        productFlowManager = new BrilezoFlowCellManager<>(flowContent,
                "flowcell/product_large_label_flow_cell",
                new EventHandler<MouseEvent>() {

                    @Override
                    public void handle(MouseEvent event) {
                        // Each cell node carries its controller as user data, and the controller
                        // holds the product the cell shows.
                        ProductLargeLabelCellController controller = (ProductLargeLabelCellController) ((Node) event
                                .getSource()).getUserData();
                        // 获取当前商品
                        final ProductData productData = controller.getItem();
                        // A click only acts on products with status 1 that the restaurant worker
                        // reports as currently offered. Other clicks are ignored without a
                        // message.
                        if (productData.getStatus() == 1
                                && CateAppManager.getInstance()
                                        .getRestaurantWorker()
                                        .productOfferTime(productData)) {
                            // Types 2, 4 and 8 each open their own input dialog, and the line is
                            // added only when that dialog confirms. Any other type is created at
                            // count 1 and added at once. The same branching appears again for
                            // Enter in the search box, for searchOrder and for onScanFind.
                            if (productData.getType() == 2) {
                                // 商品类型为时价，弹出输入时价信息窗口
                                CateDialogHelper
                                        .getInstance()
                                        .loadDialogDataUrl(
                                                InputProductTimePriceController.PANE_NAME)
                                        .show();

                                // The dialog gets the product and the eat-in channel. The listener
                                // set next receives the finished line and passes it on together
                                // with the product that was clicked.
                                BrilezoController
                                        .getController(
                                                InputProductTimePriceController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(
                                                InputProductTimePriceController.class)
                                        .setConfirmListener(
                                                new InputProductTimePriceController.ConfirmListener() {

                                                    @Override
                                                    public void onConfirm(
                                                            OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(
                                                                orderDetailData,
                                                                productData);
                                                    }
                                                });

                            } else if (productData.getType() == 4) {
                                // 商品类型为称重，弹出称重输入页面
                                CateDialogHelper
                                        .getInstance()
                                        .loadDialogDataUrl(
                                                InputWeighInfoController.PANE_NAME)
                                        .show();

                                BrilezoController
                                        .getController(
                                                InputWeighInfoController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(
                                                InputWeighInfoController.class)
                                        .setConfirmListener(
                                                new InputWeighInfoController.ConfirmListener() {

                                                    @Override
                                                    public void onConfirm(
                                                            OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(
                                                                orderDetailData,
                                                                productData);
                                                    }
                                                });

                            } else if (productData.getType() == 8) {

                                CateDialogHelper
                                        .getInstance()
                                        .loadDialogDataUrl(
                                                InputWeighPreController.PANE_NAME)
                                        .show();

                                BrilezoController
                                        .getController(
                                                InputWeighPreController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(
                                                InputWeighPreController.class)
                                        .setWeighPreConfirmListener(
                                                new InputWeighPreController.WeighPreConfirmListener() {

                                                    @Override
                                                    public void onConfirm(
                                                            OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(
                                                                orderDetailData,
                                                                productData);
                                                    }
                                                });

                            } else {// 其他商品类型，点击后直接加入点餐列表
                                // Count 1 is the starting quantity. onAdd, onMinus and
                                // onChangeCount adjust it later.
                                afterCreateOrderDetail(
                                        CateAppManager.getInstance()
                                                .getRestaurantWorker()
                                                .createOrderDetailDataByProduct(
                                                        productData, "eatIn",
                                                        1), productData);
                            }
                        }
                    }
                });
    }

    /**
     * Common tail for every way a product is added. It switches to the new-lines view, appends the
     * line, its getDetailDatas rows and, for a package, each child row tagged with the first
     * character of the package's name. Each add fires setBottom. It then selects the newest
     * top-level row and may open the package, method or property dialog for it, in that order of
     * priority.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData,
            ProductData productData) {
        if (checkBoxSearchClear.isSelected()) {
            textFieldSearch.clear();
        }

        // Selecting tbNewProduct makes the orderGroup listener refill the list with unsubmitted
        // lines first, so the new line joins those and not the submitted view.
        if (tbOrderedProduct.isSelected()) {
            tbNewProduct.setSelected(true);
        }

        listViewOrderInfo.getItems().add(orderDetailData);
        if (orderDetailData.getDetailDatas() != null
                && orderDetailData.getDetailDatas().size() > 0) {
            listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
        }
        if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
            for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                // Each child row shows the first character of its package's name as a marker. For
                // a package named "Combo A", each child is tagged "C".
                detail.setPackageFirstName(orderDetailData.getProductName()
                        .substring(0, 1));
                listViewOrderInfo.getItems().add(detail);
            }
        }
        // 选中最后一个非套餐明细的条目
        for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
            if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
                listViewOrderInfo.getSelectionModel().select(i - 1);
                break;
            }
        }

        // 选择商品后自动显示套餐页面
        if (productData.getIsPackage() == ProductData.TRUE) {
            onPackage();
            return;
        }

        // 选择商品后自动显示做法汇总页面
        if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
            onMethod();
            return;
        }

        // 选择商品后自动显示属性页面
        if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
            // Marks the call as automatic, so onProperty skips its "no property" toast for
            // products without properties.
            isAutoProperty = true;
            onProperty();
        }
    }

    // 主分类初始化
    private void initCategory() {
        mainTBs.clear();
        gpCategory.getChildren().clear();
        // Read again and sorted on every call, so category table changes appear after the observer
        // calls this method.
        productCategoryDatas = CateSerializableManager.getInstance()
                .getProductCategoryDataStandard("eatIn");
        Collections.sort(productCategoryDatas);
        // Strictly less than: when exactly 12 categories remain from position, the else branch
        // runs and draws the same 12 buttons.
        if (position + 2 * CATEGORY_SIZE_MAX < productCategoryDatas.size()) {
            for (int i = position; i < position + 2 * CATEGORY_SIZE_MAX; i++) {
                ToggleButton button = new ToggleButton();

                // 名称过长时在中间进行分行
                StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
                // Names longer than 6 characters get a line break at the midpoint. An 8-character
                // name breaks after its 4th character, and a 7-character name after its 3rd,
                // because 7 / 2 = 3.
                if (name.length() > 6) {
                    button.setText(name.insert(name.length() / 2, "\n")
                            .toString());
                } else {
                    button.setText(name.toString());
                }

                button.setToggleGroup(categoryGroup);
                button.setUserData(productCategoryDatas.get(i));
                mainTBs.add(button);
                // The column is the offset mod 6. The row is 0 for offsets 0 to 5 and 1 for
                // offsets 6 to 11.
                gpCategory.add(button, (i - position) % CATEGORY_SIZE_MAX,
                        i - position >= CATEGORY_SIZE_MAX ? 1 : 0);
                if (curMainCategory != null) {
                    if (curMainCategory == productCategoryDatas.get(i)) {
                        // Maps the category's index in the full list to its slot on this page.
                        // Index 14 with position 12 gives 14 % 12 = 2, which is the third button,
                        // the one just added for i = 14.
                        mainTBs.get(
                                productCategoryDatas.indexOf(curMainCategory)
                                        % (CATEGORY_SIZE_MAX * 2)).fire();
                    }
                } else {
                    mainTBs.get(0).fire();
                }
            }
        } else {
            // Last or only page: draws from position to the end of the list. If position is at or
            // past the end, nothing is drawn.
            for (int i = position; i < productCategoryDatas.size(); i++) {
                ToggleButton button = new ToggleButton();

                StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
                if (name.length() > 6) {
                    button.setText(name.insert(name.length() / 2, "\n")
                            .toString());
                } else {
                    button.setText(name.toString());
                }

                button.setToggleGroup(categoryGroup);
                button.setUserData(productCategoryDatas.get(i));
                mainTBs.add(button);
                gpCategory.add(button, (i - position) % CATEGORY_SIZE_MAX,
                        i - position >= CATEGORY_SIZE_MAX ? 1 : 0);
                if (curMainCategory != null) {
                    if (curMainCategory == productCategoryDatas.get(i)) {
                        mainTBs.get(
                                productCategoryDatas.indexOf(curMainCategory)
                                        % (CATEGORY_SIZE_MAX * 2)).fire();
                    }
                } else {
                    mainTBs.get(0).fire();
                }
            }
        }

        // Updates the paging buttons for the current position.
        setMainButton();
    }

    // 子分类初始化 数据
    private void initDetailsDatas() {
        detaislCategroys.clear();
        if (productCategoryDetailsDatas != null) {
            for (Long id : productCategoryDetailsDatas) {
                ProductCategoryData categoryData = CateSerializableManager
                        .getInstance()
                        .findProductCategoryData(id,
                                "eatIn");
                if (categoryData != null) {
                    detaislCategroys.add(categoryData);
                }
            }
            Collections.sort(detaislCategroys);
            initDeatilsCategory();
        }
    }

    // 子分类初始化 界面
    private void initDeatilsCategory() {
        gpCategoryDetails.getChildren().clear();
        detailsTBs.clear();
        // Same strict test as the main grid: when exactly 6 remain from flag, the else branch runs
        // and draws the same six.
        if (flag + CATEGORY_SIZE_MAX < detaislCategroys.size()) {
            for (int i = flag; i < flag + CATEGORY_SIZE_MAX; i++) {
                ToggleButton button = new ToggleButton();
                StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
                if (name.length() > 6) {
                    button.setText(name.insert(name.length() / 2, "\n")
                            .toString());
                } else {
                    button.setText(name.toString());
                }

                button.setToggleGroup(categoryDetailsGroup);
                button.setUserData(detaislCategroys.get(i));
                button.getStyleClass().add("toggle-button-details");
                // Single row: the column is the offset from flag and the row is always 0.
                gpCategoryDetails.add(button, (i - flag) % CATEGORY_SIZE_MAX, 0);
                detailsTBs.add(button);
                if (curDetailsCategory != null) {
                    if (curDetailsCategory == detaislCategroys.get(i)) {
                        detailsTBs.get(i % CATEGORY_SIZE_MAX).fire();
                    }
                } else {
                    detailsTBs.get(0).fire();
                }
            }
        } else {
            for (int i = flag; i < detaislCategroys.size(); i++) {
                ToggleButton button = new ToggleButton();

                StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
                if (name.length() > 6) {
                    button.setText(name.insert(name.length() / 2, "\n")
                            .toString());
                } else {
                    button.setText(name.toString());
                }

                button.setToggleGroup(categoryDetailsGroup);
                button.setUserData(detaislCategroys.get(i));
                button.getStyleClass().add("toggle-button-details");
                gpCategoryDetails.add(button, (i - flag) % CATEGORY_SIZE_MAX, 0);
                detailsTBs.add(button);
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

    // 初始化商品数据
    private void initData(boolean isSearch) {
        flowCellList.clear();
        productDatas.clear();
        // isSearch alone does not choose search mode: an empty box falls through to the category
        // listing.
        if (isSearch && !textFieldSearch.getText().isEmpty()) {
            ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().getProductTable()
                    .findDataBySearch(textFieldSearch.getText().trim());
            if (datas != null) {
                Collections.sort(datas);
                for (ProductData productData : datas) {
                    // Each search hit is replaced by the serialized product with the same id. Hits
                    // with no serialized record are dropped.
                    ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                    if (product != null && product.getStatus() != 3 && !productDatas.contains(product)) {
                        productDatas.add(product);
                    }
                }
                // Page window: with 60 products and index 25, items 25 to 49 are shown. With index
                // 50, 50 + 25 is not below 60, so the else branch shows items 50 to 59.
                if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < productDatas.size()) {
                    for (int i = index; i < index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX; i++) {
                        flowCellList.add(productDatas.get(i));
                    }
                } else {
                    for (int i = index; i < productDatas.size(); i++) {
                        flowCellList.add(productDatas.get(i));
                    }
                }
                // Sorting here only reorders items within the page; which items make up the page
                // was decided above from the sorted source.
                Collections.sort(flowCellList);
                productFlowManager.setDatas(flowCellList);
            }
        } else {
            // selectId 0 means no category has been selected yet, so the grid is left as it is.
            if (selectId != 0) {
                ArrayList<ProductData> datas = CateSerializableManager.getInstance().findProductList(selectId, "eatIn");
                if (datas != null) {
                    Collections.sort(datas);
                    for (ProductData productData : datas) {
                        if (productData.getStatus() != 3
                                && !productDatas.contains(productData)) {
                            productDatas.add(productData);
                        }
                    }
                    if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < productDatas.size()) {
                        for (int i = index; i < index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX; i++) {
                            flowCellList.add(productDatas.get(i));
                        }
                    } else {
                        for (int i = index; i < productDatas.size(); i++) {
                            flowCellList.add(productDatas.get(i));
                        }
                    }
                }
                Collections.sort(flowCellList);
                productFlowManager.setDatas(flowCellList);
            }
        }
        setProductButton();
    }

    // 初始化订单
    protected void initCurrOrder() {
        curOrderInfoData = CateSerializableManager.getInstance()
                .getCurrOrderInfoData();
        curTableData = CateSerializableManager.getInstance()
                .getCurSubbranchTableData();
        if (curOrderInfoData != null) {
            tableName.setText(curOrderInfoData.getTableName());
        }
    }

    @Override
    protected void onStartRepeat() {
        // 设置当前就餐类型为 堂食
        CateSerializableManager.getInstance().setOrderType(2);

        // 初始当前订单
        initCurrOrder();

        // The list may hold a single null entry when there is no current order. The people count
        // sent to the dual screen is then 0.
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        // 向双屏发送数据
        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
        dualPaneOrderDetails.addAll(submintOrderDetails);
        dualPaneOrderDetails.addAll(unSubmitOrderDetails);

        cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas,
                tableName.getText().trim(), curOrderInfoData == null ? 0
                        : curOrderInfoData.getPeopleCount(),
                dualPaneOrderDetails);

        // 搜索框获取焦点 是否自动跳到搜索
        checkBoxAutoFocus.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_auto_focus", false));
        if (checkBoxAutoFocus.isSelected()) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The first run comes after 500 ms and later runs every 500 ms.
            timer.schedule(new MyTask(), 500, 500);
        }
        textFieldSearch.clear();
    }

    // 进入方法
    public void setEnterData(SubbranchTableData tableData) {
        curOrderDetailData = null;
        productName.setText("");
        // Resets the customer display amount to 0.00 for the new entry.
        CateAppManager.getInstance().getRestaurantWorker()
                .writeCustomerDisplay(2, "0.00");
        // Makes the setBottom fired by the clear below skip copying the empty list into
        // unSubmitOrderDetails.
        isChange = true;
        listViewOrderInfo.getItems().clear();

        submintOrderDetails.clear();
        // 将订单中的所有商品添加进来，并将未下单的恢复
        if (curOrderInfoData != null) {
            // Switching to the submitted view first means the setBottom calls fired by the adds
            // below do not copy these rows into unSubmitOrderDetails.
            tbOrderedProduct.setSelected(true);
            for (OrderDetailData data : curOrderInfoData.getOrderDetailDatas()) {

                // Lines with id 0 were never saved, so there are no stored properties or methods
                // to look up.
                if(data.getId() != 0){
                    data.setPropertyDataList(cateApp.getCateTableManager()
                            .getOrderDetailPropertyTable()
                            .findDataByOrderDetailId(data.getId()));
                    data.setMethodDataList(cateApp.getCateTableManager()
                            .getOrderDetailMethodTable()
                            .findDataByOrderDetailId(data.getId()));
                }

                listViewOrderInfo.getItems().add(data);

                // Compared with != FALSE rather than == TRUE, so any value other than FALSE is
                // treated as a package here.
                if (data.getIsPackage() != CateTableData.FALSE) {
                    if (data.getOrderDetailDatas() == null) {
                        listViewOrderInfo.getItems().addAll(
                                cateApp.getCateTableManager()
                                        .getOrderDetailTable()
                                        .findDataListByParentId(data.getId()));
                    } else {
                        listViewOrderInfo.getItems().addAll(
                                data.getOrderDetailDatas());
                    }
                }

            }
            // Every row now in the list, package children included, becomes the submitted set used
            // by the submitted view and the dual screen.
            submintOrderDetails.addAll(listViewOrderInfo.getItems());
            unSubmitOrderDetails.clear();
            // 恢复用户之前未下单的商品
            if (curOrderInfoData != null && cateSM
                    .getOrderDetailDataHsahMap().get(curOrderInfoData.getId()) != null) {
                unSubmitOrderDetails.addAll(cateSM
                        .getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
            }
            // Restored lines switch the view to new lines, and the orderGroup listener then shows
            // them.
            if (unSubmitOrderDetails.size() > 0) {
                CateDialogHelper
                        .getInstance()
                        .showToastDialog(
                                "存在上次点餐未下单的菜品，已自动恢复", 1);
                tbNewProduct.setSelected(true);
            }
        } else {
            unSubmitOrderDetails.clear();
            tbNewProduct.setSelected(true);
        }
        // Every list change above already ran setBottom. This call recomputes totals once more
        // from the final state.
        setBottom();

        // 初始化当前桌号和订单
        if (curOrderInfoData == null) {
            curTableData = null;
            tableName.setText("");
        }
        // 非开台模式下，没有订单时按配置先选择桌台
        if (curOrderInfoData != null
                || !CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)) {

            // 是否先选择桌台
            if (curOrderInfoData == null
                    && CateXmlConfig.getUserConfig().getBoolean("switch_pre_choose_table", false)) {
                // Only reached when table-order mode is off or an order exists. With no order and
                // the pre-choose setting on, the chooser opens with false passed to
                // setBottomButton.
                showTableCoose(false);
            }
        }

        // 初始化搜索文本框
        textFieldSearch.setText("");

        // 当选择的桌号不为空时
        if (tableData != null) {
            // An explicit table replaces whatever initCurrOrder loaded and becomes the session's
            // current table.
            curTableData = tableData;
            CateSerializableManager.getInstance().setCurSubbranchTableId(
                    tableData.getId());

            tableName.setText(tableData.getTableName());
            // Table id, people count, name and floor are copied onto the order, so the order
            // carries the new table.
            if (curOrderInfoData != null) {
                curOrderInfoData.setTableId(tableData.getId());
                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                curOrderInfoData.setTableName(tableData.getTableName());
                curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
            }

            // Resent so the dual screen shows the new table name. Without an order, the people
            // count comes from the table.
            orderInfoDatas.clear();
            orderInfoDatas.add(curOrderInfoData);
            // 向双屏发送数据
            ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
            dualPaneOrderDetails.addAll(submintOrderDetails);
            dualPaneOrderDetails.addAll(unSubmitOrderDetails);

            // 切换桌台,更新双屏显示的桌台号
            cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas,
                    tableName.getText().trim(),
                    curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                    dualPaneOrderDetails);

        } else if (curOrderInfoData == null
                && CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)) {
            // 开台模式下没有订单时显示选择桌台
            showTableCoose(true);
        }
    }

    /**
     * Rebuilds categories, resets the totals label to zero rows and 0.00 amounts, and shows the
     * submitted view.
     */
    @Override
    protected void onStart() {
        initCategory();
        labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
        tbOrderedProduct.setSelected(true);
    }

    @Override
    protected void onRepeat() {

    }

    /**
     * Builds a new observable list with the submitted lines followed by the unsubmitted ones.
     * Adding to or removing from the result does not change this pane's lists.
     */
    public ObservableList<OrderDetailData> getSelectProductDatas() {
        ObservableList<OrderDetailData> orderDetailDatas = FXCollections.observableArrayList();
        orderDetailDatas.addAll(submintOrderDetails);
        orderDetailDatas.addAll(unSubmitOrderDetails);
        return orderDetailDatas;
    }

    // 计算任务栏数据
    private void setBottom() {
        // Package child rows are not counted. A package with 3 children plus one plain line counts
        // as 2.
        int count = 0;
        for (OrderDetailData data : listViewOrderInfo.getItems()) {
            if (data.getPackageId() == 0) {
                count++;
            }
        }
        if (count == 0) {
            productName.setText("");
        }
        // 获取选中的菜并选中
        if (curOrderDetailData != null
                && listViewOrderInfo.getItems().contains(curOrderDetailData)) {
            listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
        }
        // Totals are computed from the visible list only, so the label reflects whichever view is
        // shown.
        labelOrderDetail.setText(String.format(
                orderBottomFormat,
                count,
                BrilezoUtilsBigDecimal
                        .bigDecimal2String_2(OrderInfoData
                                .getAllPrivilege(listViewOrderInfo.getItems())),
                BrilezoUtilsBigDecimal
                        .bigDecimal2String_2(OrderInfoData
                                .getAllAmountWithPrivilege(listViewOrderInfo
                                        .getItems()))));
        // This is where unsubmitted lines follow edits made in the list. On the submitted view
        // nothing is copied.
        if (tbNewProduct.isSelected() && !isChange) {
            unSubmitOrderDetails.clear();
            unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
        }
        // Reset on every call, so isChange only protects the first setBottom after it is set.
        isChange = false;
        // 当前订单详情为空
        if (unSubmitOrderDetails.size() == 0) {
            curOrderDetailData = null;
        }
        // The product grid is reloaded in search mode only while the box has text.
        initData(!textFieldSearch.getText().isEmpty());
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        // 向双屏发送数据
        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
        dualPaneOrderDetails.addAll(submintOrderDetails);
        dualPaneOrderDetails.addAll(unSubmitOrderDetails);
        cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas,
                tableName.getText().trim(),
                curOrderInfoData == null ? 0 : curOrderInfoData
                        .getPeopleCount(), dualPaneOrderDetails);
    }

    /**
     * Rebuilds the rows after a line's data changed. It keeps top-level lines in their order,
     * lists each package's current children again with fresh tags, and recomputes through
     * setBottom. It then writes the selected line's amount to the customer display, or for a child
     * row the amount of its package.
     */
    public void refresh() {
        ArrayList<OrderDetailData> dataList = new ArrayList<OrderDetailData>();
        for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
            if (orderDetailData.getPackageId() == 0) {
                dataList.add(orderDetailData);
            }
        }
        // The setBottom fired by the clear below skips the copy; the re-adds then bring
        // unSubmitOrderDetails back in step.
        isChange = true;
        listViewOrderInfo.getItems().clear();
        for (OrderDetailData orderDetailData : dataList) {
            listViewOrderInfo.getItems().add(orderDetailData);
            if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
                for (OrderDetailData detail : orderDetailData
                        .getOrderDetailDatas()) {
                    detail.setPackageFirstName(orderDetailData
                            .getProductName().substring(0, 1));

                    listViewOrderInfo.getItems().add(detail);
                }
            }
        }
        setBottom();
        if (curOrderDetailData != null && showCustomerDisplay) {
            if (curOrderDetailData.getPackageId() != 0) {
                // For a child row, walks up from the selected index to the nearest row with
                // packageId 0, which is its package line, and shows that line's amount.
                for (int i = listViewOrderInfo.getSelectionModel().getSelectedIndex(); i >= 0; i--) {
                    if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
                        CateAppManager
                                .getInstance()
                                .getRestaurantWorker()
                                .writeCustomerDisplay(
                                        2,
                                        BrilezoUtilsBigDecimal
                                                .bigDecimal2String_2(listViewOrderInfo
                                                        .getItems().get(i)
                                                        .getAmountWithPrivilege()));
                        break;
                    }
                }

            } else {
                CateAppManager
                        .getInstance()
                        .getRestaurantWorker()
                        .writeCustomerDisplay(
                                2,
                                BrilezoUtilsBigDecimal
                                        .bigDecimal2String_2(curOrderDetailData
                                                .getAmountWithPrivilege()));
            }
        }

    }

    @Override
    protected void onControl() {
        // 主分类数据变化事件监听
        categoryGroup.selectedToggleProperty().addListener(
                new ChangeListener<Toggle>() {
                    @Override
                    public void changed(ObservableValue<? extends Toggle> observable,
                                        Toggle oldValue, Toggle newValue) {
                        // A null new value means the selected toggle was clicked off. Reselecting
                        // the old one keeps one main category selected at all times.
                        if (newValue != null) {
                            // 判断是否存在子分类，存在则显示子分类栏，否则隐藏
                            if (((ProductCategoryData) newValue.getUserData())
                                    .getChildren() == null) {
                                if (vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
                                    vboxRoot.getChildren().remove(gridPaneCategoryDetails);
                                }
                                selectId = ((ProductCategoryData) newValue.getUserData()).getId();

                            } else {
                                if (!vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
                                    // Index 1 places the bar directly after the first child of
                                    // vboxRoot.
                                    vboxRoot.getChildren().add(
                                            1,
                                            gridPaneCategoryDetails);
                                }
                                productCategoryDetailsDatas = ((ProductCategoryData) newValue
                                        .getUserData()).getChildren();
                                // A newly selected parent starts on the first sub-category page
                                // with nothing remembered, so initDeatilsCategory fires the first
                                // child.
                                flag = 0;
                                curDetailsCategory = null;
                                initDetailsDatas();
                            }
                            curMainCategory = (ProductCategoryData) newValue.getUserData();
                            // Product paging starts again at the first page for the new category.
                            index = 0;
                            initData(false);
                        } else {
                            oldValue.setSelected(true);
                        }
                        // Clearing the box fires the text listener, which reloads the category
                        // listing, but only if the box had text.
                        textFieldSearch.setText("");
                    }
                });
        // 子分类数据绑定
        categoryDetailsGroup
                .selectedToggleProperty()
                .addListener(new ChangeListener<Toggle>() {
                    @Override
                    public void changed(
                            ObservableValue<? extends Toggle> observable,
                            Toggle oldValue, Toggle newValue) {
                        if (newValue != null) {
                            // The sub-category's own id selects the products to list, and paging
                            // starts again at the first page.
                            selectId = ((ProductCategoryData) newValue
                                    .getUserData()).getId();
                            index = 0;
                            initData(false);
                            // Remembered so initDeatilsCategory can fire it again after the bar is
                            // paged.
                            curDetailsCategory = ((ProductCategoryData) newValue
                                    .getUserData());
                        } else {
                            // Keeps one sub-category selected when the user clicks the active one.
                            oldValue.setSelected(true);
                        }
                        textFieldSearch.setText("");
                    }
                });
        // 点餐列表绑定
        listViewOrderInfo
                .setCellFactory(BrilezoListCell
                        .forListView(
                                OrderDetailData.class,
                                "listcell/order_info_list_cell"));

        // 点餐列表数据项的选择的数据
        listViewOrderInfo
                .getSelectionModel()
                .selectedItemProperty()
                .addListener(
                        new ChangeListener<OrderDetailData>() {

                            @Override
                            public void changed(
                                    ObservableValue<? extends OrderDetailData> observable,
                                    OrderDetailData oldValue,
                                    OrderDetailData newValue) {

                                // When the selection is cleared, the last product name stays shown
                                // and curOrderDetailData is left as it was.
                                if (newValue != null) {
                                    curOrderDetailData = newValue;
                                    productName
                                            .setText(newValue.getProductName());
                                } else {
                                    if (oldValue != null) {
                                        productName.setText(oldValue
                                                .getProductName());
                                    } else {
                                        productName.setText("");
                                    }
                                }

                                // 滚动到选中的条目
                                if (listViewOrderInfo.getItems().size() > 0) {
                                    // Scrolls so a selection made from code, such as after an add
                                    // or a give, is visible.
                                    int index = listViewOrderInfo
                                            .getSelectionModel()
                                            .getSelectedIndex();
                                    if (index >= 0) {
                                        listViewOrderInfo
                                                .scrollTo(index);
                                    }
                                }

                                // 改变双屏上点菜商品的高亮选择条
                                int index = cateApp
                                        .getRestaurantWorker()
                                        .getTrueSelect(
                                                curOrderDetailData,
                                                submintOrderDetails,
                                                unSubmitOrderDetails);
                                // The dual screen highlight only moves when the worker returns an
                                // index other than -1.
                                if (index != -1) {
                                    cateApp.getRestaurantWorker()
                                            .dualPanelSelect(index);
                                }

                                // 向客显上发送选中的商品
                                if (curOrderDetailData != null
                                        && showCustomerDisplay) {
                                    // For a child row, the customer display shows the amount of
                                    // its package line, found by scanning up to the nearest row
                                    // with packageId 0.
                                    if (curOrderDetailData.getPackageId() != 0) {
                                        for (int i = listViewOrderInfo
                                                .getSelectionModel()
                                                .getSelectedIndex(); i >= 0; i--) {
                                            if (listViewOrderInfo.getItems()
                                                    .get(i).getPackageId() == 0) {
                                                CateAppManager
                                                        .getInstance()
                                                        .getRestaurantWorker()
                                                        .writeCustomerDisplay(
                                                                2,
                                                                BrilezoUtilsBigDecimal
                                                                        .bigDecimal2String_2(listViewOrderInfo
                                                                                .getItems()
                                                                                .get(i)
                                                                                .getAmountWithPrivilege()));
                                                // Ends the listener once the package amount has been
                                                // written.
                                                return;
                                            }
                                        }
                                    } else {
                                        CateAppManager
                                                .getInstance()
                                                .getRestaurantWorker()
                                                .writeCustomerDisplay(
                                                        2,
                                                        BrilezoUtilsBigDecimal
                                                                .bigDecimal2String_2(curOrderDetailData
                                                                        .getAmountWithPrivilege()));
                                    }
                                }
                            }
                        });

        // Each add, remove or clear on the list fires setBottom. A bulk clear followed by addAll
        // therefore calls it twice.
        listViewOrderInfo.getItems().addListener(
                new ListChangeListener<OrderDetailData>() {
                    @Override
                    public void onChanged(
                            ListChangeListener.Change<? extends OrderDetailData> c) {
                        setBottom();
                    }
                });
        // 菜品搜索框数据绑定
        textFieldSearch.textProperty().addListener(
                new ChangeListener<String>() {
                    @Override
                    public void changed(
                            ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
                        // Any edit to the text restarts product paging at page one.
                        index = 0;
                        if (!newValue.isEmpty()) {
                            // In scan-order mode, only the first character schedules a search, run
                            // 500 ms later, so the rest of the input can arrive first. Later
                            // characters schedule nothing, and live filtering is skipped.
                            if (checkBoxSearchOrder.isSelected()) {
                                if (newValue.length() == 1) {
                                    Timeline timeline = new Timeline(
                                            new KeyFrame(Duration
                                                    .millis(500), ae -> searchOrder()));
                                    timeline.play();
                                }
                            } else {
                                // Otherwise the grid is filtered again on every keystroke.
                                initData(true);
                            }
                        } else {
                            // An empty box returns to the selected category's products.
                            initData(false);
                        }
                    }
                });
        // 控制主分类数据库监听
        final BrilezoDataObservable<ProductCategoryData> tableObservable = CateAppManager
                .getInstance()
                .getCateTableManager()
                .getProductCategoryTable()
                .getTableObservable();
        // Any category add, update or delete rebuilds the current main-category page, keeping
        // position and curMainCategory.
        tableObservable.addObserver(new BrilezoDataObserver<ProductCategoryData>() {

            @Override
            public void dataUpdate(
                    ArrayList<ProductCategoryData> newProductCategoryList) {
                initCategory();
            }

            @Override
            public void dataDelete(
                    ArrayList<ProductCategoryData> newProductCategoryList) {
                initCategory();
            }

            @Override
            public void dataAdd(
                    ArrayList<ProductCategoryData> newProductCategoryList) {
                initCategory();
            }
        });
        addObservable(tableObservable);

        // 商品库监听
        final BrilezoDataObservable<ProductData> productObservable = CateAppManager
                .getInstance()
                .getCateTableManager()
                .getProductTable()
                .getTableObservable();
        productObservable.addObserver(new BrilezoDataObserver<ProductData>() {

            @Override
            public void dataUpdate(ArrayList<ProductData> newProductList) {
                // Only updates also resync unsubmitted lines with the changed products. Deletions
                // and additions just reload the grid.
                initData(!textFieldSearch.getText().isEmpty());
                updateCurOrderDetialList(newProductList);
            }

            @Override
            public void dataDelete(ArrayList<ProductData> newProductList) {
                initData(!textFieldSearch.getText().isEmpty());
            }

            @Override
            public void dataAdd(ArrayList<ProductData> newProductList) {
                initData(!textFieldSearch.getText().isEmpty());
            }
        });
        addObservable(productObservable);
        // 加载做法数据库监听
        addObservable(cateApp.getCateTableManager().getProductMethodTable().getTableObservable());
        // 点餐方式框数据绑定
        orderGroup.selectedToggleProperty().addListener(
                new ChangeListener<Toggle>() {
                    @Override
                    public void changed(ObservableValue<? extends Toggle> observable,
                                        Toggle oldValue, Toggle newValue) {
                        // Reselects the old toggle when the active one is clicked off, so one view
                        // is always shown.
                        if (newValue != null) {
                            // Guards the setBottom fired by the clear below. The addAll that
                            // follows fires setBottom again with isChange already reset.
                            isChange = true;
                            ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<OrderDetailData>();
                            if (newValue == tbOrderedProduct) {
                                listViewOrderInfo.getItems().clear();
                                for (OrderDetailData data : submintOrderDetails) {
                                    // The submitted view shows only lines with a non-zero order
                                    // id, and the new view only lines with order id 0, so a line
                                    // never appears in both.
                                    if (data.getOrderId() != 0) {
                                        addOrderDetailDatas.add(data);
                                    }
                                }
                                listViewOrderInfo.getItems().addAll(
                                        addOrderDetailDatas);
                            } else if (newValue == tbNewProduct) {
                                listViewOrderInfo.getItems().clear();
                                for (OrderDetailData data : unSubmitOrderDetails) {
                                    if (data.getOrderId() == 0) {
                                        addOrderDetailDatas.add(data);
                                    }
                                }
                                listViewOrderInfo.getItems().addAll(
                                        addOrderDetailDatas);
                            }
                            isChange = false;
                        } else {
                            oldValue.setSelected(true);
                        }
                    }
                });
        // 搜索框回车事件
        textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Enter adds a product only when scan-order mode is off, the box has text and the
                // visible page holds exactly one product. After a single match the box is cleared,
                // even if that product was not available.
                if (event.getCode() == KeyCode.ENTER) {
                    if (checkBoxSearchOrder.isSelected()) {
                        // In scan-order mode, adding is handled by the delayed searchOrder call,
                        // not by Enter.
                        return;
                    }
                    if (textFieldSearch.getText().trim().isEmpty()) {
                        return;
                    }
                    // flowCellList is only the visible page of up to 25 items, so this counts
                    // matches on that page.
                    if (flowCellList.size() == 1) {
                        final ProductData productData = flowCellList.get(0);
                        if (productData.getStatus() == 1
                                && CateAppManager.getInstance()
                                        .getRestaurantWorker()
                                        .productOfferTime(productData)) {
                            if (productData.getType() == 2) {
                                // 商品类型为时价，弹出输入时价信息窗口
                                CateDialogHelper
                                        .getInstance()
                                        .loadDialogDataUrl(
                                                InputProductTimePriceController.PANE_NAME)
                                        .show();
                                BrilezoController
                                        .getController(
                                                InputProductTimePriceController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(
                                                InputProductTimePriceController.class)
                                        .setConfirmListener(
                                                new InputProductTimePriceController.ConfirmListener() {

                                                    @Override
                                                    public void onConfirm(
                                                            OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(
                                                                orderDetailData,
                                                                productData);
                                                    }
                                                });

                            } else if (productData.getType() == 4) {
                                // 商品类型为称重，弹出称重输入页面
                                CateDialogHelper
                                        .getInstance()
                                        .loadDialogDataUrl(
                                                InputWeighInfoController.PANE_NAME)
                                        .show();

                                BrilezoController
                                        .getController(
                                                InputWeighInfoController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(
                                                InputWeighInfoController.class)
                                        .setConfirmListener(
                                                new InputWeighInfoController.ConfirmListener() {

                                                    @Override
                                                    public void onConfirm(
                                                            OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(
                                                                orderDetailData,
                                                                productData);
                                                    }
                                                });

                            } else if (productData.getType() == 8) {
                                CateDialogHelper
                                        .getInstance()
                                        .loadDialogDataUrl(
                                                InputWeighPreController.PANE_NAME)
                                        .show();

                                BrilezoController
                                        .getController(
                                                InputWeighPreController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController
                                        .getController(
                                                InputWeighPreController.class)
                                        .setWeighPreConfirmListener(
                                                new InputWeighPreController.WeighPreConfirmListener() {

                                                    @Override
                                                    public void onConfirm(
                                                            OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(
                                                                orderDetailData,
                                                                productData);
                                                    }
                                                });

                            } else {// 其他商品类型，直接加入点餐列表
                                afterCreateOrderDetail(
                                        CateAppManager.getInstance()
                                                .getRestaurantWorker()
                                                .createOrderDetailDataByProduct(
                                                        productData, "eatIn",
                                                        1), productData);
                            }
                        }
                        textFieldSearch.clear();
                    }
                }
            }
        });
        // 自动聚焦搜索框 数据绑定
        checkBoxAutoFocus.selectedProperty().addListener(
                new ChangeListener<Boolean>() {
                    @Override
                    public void changed(
                            ObservableValue<? extends Boolean> observable,
                            Boolean oldValue, Boolean newValue) {
                        // Every change is written to the user config and saved at once, so
                        // onStartRepeat reads it back on the next show.
                        CateXmlConfig.getUserConfig().setValue("switch_auto_focus", newValue);
                        CateXmlConfig.getUserConfig().saveConfig();
                        if (newValue) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            // A cancelled Timer cannot schedule again, so a new one is made each
                            // time auto focus is turned on.
                            timer = new Timer();
                            timer.schedule(new MyTask(), 500, 500);
                            textFieldSearch.clear();
                        } else {
                            // Turning the option off stops the focus polling; the field keeps the
                            // cancelled Timer.
                            if (timer != null) {
                                timer.cancel();
                            }
                        }

                    }
                });
    }

    /*
     * 商品数据变化时同步未下单的订单明细：删除的商品移除，更新的商品重新生成明细
     */
    protected void updateCurOrderDetialList(ArrayList<ProductData> newProductList) {
        // Works on a copy of unSubmitOrderDetails, so lines can be removed and replaced while the
        // original list is iterated. For a deleted product, every matching line is dropped, and
        // open line dialogs are closed if the selected line was one of them. For an updated
        // product, each matching line is rebuilt from the serialized product in the same slot.
        // Submitted lines are never touched.
        if (listViewOrderInfo.getItems() == null) {
            return;
        }
        // With no unsubmitted lines there is nothing to resync.
        if (unSubmitOrderDetails.size() == 0) {
            return;
        }
        // Follows the selected line through replacements, so the rebuilt object can be selected
        // again at the end.
        OrderDetailData data = curOrderDetailData;
        ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<OrderDetailData>();
        curOrderDetialList.addAll(unSubmitOrderDetails);
        for (ProductData productData : newProductList) {
            if (productData.getIsDelete() == CateTableData.TRUE) {
                for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                    if (curOrderDetail.getProductId() == productData.getId()) {
                        if (curOrderDetail.getProductId() == productData.getId()) {
                            curOrderDetialList.remove(curOrderDetail);
                            if (curOrderDetail == data) {
                                closeAllDialog();
                            }
                        }

                    }
                }
            } else {
                // The serialized product map is used, not the record in the change list. Products
                // missing from the map are skipped.
                ProductData newProduct = cateSM.getProductMap().get(productData.getId());
                if (newProduct == null) {
                    continue;
                }
                for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                    if (curOrderDetail.getProductId() == newProduct.getId()) {
                        // indexOf finds the line's current slot in the copy, so the rebuilt line
                        // goes back into the same position. -1 means it was already removed
                        // earlier in this pass.
                        int index = curOrderDetialList.indexOf(curOrderDetail);
                        if (index != -1) {
                            curOrderDetialList.remove(index);
                            OrderDetailData newOrderDetail = cateApp.getRestaurantWorker()
                                    .createODByProAndOD(newProduct, curOrderDetail);
                            curOrderDetialList.add(index, newOrderDetail);
                            if (data == curOrderDetail) {
                                data = newOrderDetail;
                            }
                        }
                    }
                }
            }
        }
        unSubmitOrderDetails.clear();
        unSubmitOrderDetails.addAll(curOrderDetialList);
        // The visible list is refilled only on the new-lines view. The submitted view keeps its
        // rows, and unSubmitOrderDetails is updated in either case.
        if (tbNewProduct.isSelected()) {
            listViewOrderInfo.getItems().clear();
            listViewOrderInfo.getItems()
                    .addAll(curOrderDetialList);

            if (data != null) {
                listViewOrderInfo.getSelectionModel().select(data);
            }
        }
    }

    /**
     * Closes each line-editing dialog whose controller exists and is showing, so none stays open
     * on a line that was just removed because its product was deleted.
     */
    private void closeAllDialog() {
        if (BrilezoController.getController(ProductCountDialogController.class) != null
                && BrilezoController.getController(ProductCountDialogController.class)
                .getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductCountDialogController.class)
                    .getBrilezoDialog().close();

        }
        if (BrilezoController.getController(ProductGiveDialogController.class) != null
                && BrilezoController.getController(ProductGiveDialogController.class)
                .getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductGiveDialogController.class)
                    .getBrilezoDialog().close();
        }
        if (BrilezoController.getController(ProductChangePriceDialogController.class) != null
                && BrilezoController.getController(ProductChangePriceDialogController.class)
                .getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductChangePriceDialogController.class)
                    .getBrilezoDialog().close();
        }
        if (BrilezoController.getController(ProductDiscountDialogController.class) != null
                && BrilezoController.getController(ProductDiscountDialogController.class)
                .getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductDiscountDialogController.class)
                    .getBrilezoDialog().close();
        }
        if (BrilezoController.getController(ProductCouponDialogController.class) != null
                && BrilezoController.getController(ProductCouponDialogController.class)
                .getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductCouponDialogController.class)
                    .getBrilezoDialog().close();
        }
        if (BrilezoController.getController(PropertyMethodPaneNewController.class) != null
                && BrilezoController.getController(PropertyMethodPaneNewController.class)
                .getBrilezoDialog().isShowing()) {
            BrilezoController.getController(PropertyMethodPaneNewController.class)
                    .getBrilezoDialog().close();
        }
        if (BrilezoController.getController(PackagePaneController.class) != null
                && BrilezoController.getController(PackagePaneController.class)
                .getBrilezoDialog().isShowing()) {
            BrilezoController.getController(PackagePaneController.class)
                    .getBrilezoDialog().close();
        }
    }

    // 搜索菜单
    private void searchOrder() {
        // Runs from the 500 ms timeline started by the first typed character. It adds a product
        // only when the scan-order search finds exactly one match, the worker reports it as
        // offered, and the serialized product by that id exists with status 1. With zero or
        // several matches the box keeps its text.
        if (textFieldSearch.getText().trim().isEmpty()) {
            return;
        }
        ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().getProductTable()
                .findDataByScanOrder(textFieldSearch.getText().trim());

        // With more than one match nothing is added and the text is left for the user.
        if (productDatas.size() == 1
                && CateAppManager.getInstance().getRestaurantWorker()
                .productOfferTime(productDatas.get(0))) {
            // The serialized record by id is the one passed to the dialogs and to line creation,
            // not the search result itself.
            ProductData productData = CateSerializableManager.getInstance().findProductData(productDatas.get(0).getId());
            if (productData == null || productData.getStatus() != 1
            ) {
                return;
            }
            if (productData.getType() == 2) {
                // 商品类型为时价，弹出输入时价信息窗口
                CateDialogHelper
                        .getInstance()
                        .loadDialogDataUrl(
                                InputProductTimePriceController.PANE_NAME)
                        .show();

                BrilezoController
                        .getController(
                                InputProductTimePriceController.class)
                        .setProduct(productData, "eatIn");
                BrilezoController
                        .getController(
                                InputProductTimePriceController.class)
                        .setConfirmListener(
                                new InputProductTimePriceController.ConfirmListener() {

                                    @Override
                                    public void onConfirm(
                                            OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(
                                                orderDetailData, productData);
                                    }
                                });

            } else if (productData.getType() == 4) {
                // 商品类型为称重，弹出称重输入页面
                CateDialogHelper
                        .getInstance()
                        .loadDialogDataUrl(
                                InputWeighInfoController.PANE_NAME)
                        .show();

                BrilezoController
                        .getController(
                                InputWeighInfoController.class)
                        .setProduct(productData, "eatIn");
                BrilezoController
                        .getController(
                                InputWeighInfoController.class)
                        .setConfirmListener(
                                new InputWeighInfoController.ConfirmListener() {

                                    @Override
                                    public void onConfirm(
                                            OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(
                                                orderDetailData, productData);
                                    }
                                });

            } else if (productData.getType() == 8) {
                // 商品类型为称重，弹出称重输入页面
                CateDialogHelper
                        .getInstance()
                        .loadDialogDataUrl(
                                InputWeighPreController.PANE_NAME)
                        .show();

                BrilezoController
                        .getController(
                                InputWeighPreController.class)
                        .setProduct(productData, "eatIn");
                BrilezoController
                        .getController(
                                InputWeighPreController.class)
                        .setWeighPreConfirmListener(
                                new InputWeighPreController.WeighPreConfirmListener() {

                                    @Override
                                    public void onConfirm(
                                            OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(
                                                orderDetailData, productData);
                                    }
                                });

            } else {// 其他商品类型，直接加入点餐列表
                afterCreateOrderDetail(
                        CateAppManager.getInstance()
                                .getRestaurantWorker()
                                .createOrderDetailDataByProduct(
                                        productData, "eatIn",
                                        1), productData);
            }
            // 点菜后自动清空文本框
            if (!textFieldSearch.getText().trim().isEmpty()) {
                textFieldSearch.clear();
            }
        }
    }

    // 返回主界面
    @FXML
    public void go2back() {
        // 存在订单时缓存未下单的订单明细
        if (curOrderInfoData != null) {
            // Stores a shallow clone, so later clears of unSubmitOrderDetails do not empty the
            // cached list. setEnterData restores it the next time this order is entered.
            cateSM.getOrderDetailDataHsahMap().put(curOrderInfoData.getId(),
                    (ArrayList<OrderDetailData>) unSubmitOrderDetails.clone());
        }
        // 跳转到首页
        cateApp.go2MainPane();
        // Stops the auto-focus polling so it no longer requests focus for this pane's search box
        // after leaving.
        timerCancel();
    }

    // 选择桌号
    @FXML
    public void onChooseTable() {
        showTableCoose(false);
    }

    /**
     * Opens the table chooser unless it is already showing. Picking a table other than the current
     * order's table moves the order, and with the switch_un_check_print setting on this asks for
     * confirmation first. In every accepted case the table becomes current, its id, people count,
     * name and floor are copied to the order, and the dual screen is updated. A null pick changes
     * nothing.
     */
    private void showTableCoose(boolean isHide) {
        // Prevents a second chooser from opening over one that is showing.
        if (BrilezoController.getController(ChooseTableController.class) != null) {
            if (BrilezoController.getController(ChooseTableController.class).isShowing()) {
                return;
            }
        }
        CateDialogHelper.getInstance()
                .loadDialogDataUrl(ChooseTableController.PANE_NAME)
                .show();
        BrilezoController.getController(ChooseTableController.class).setBottomButton(isHide);
        BrilezoController
                .getController(ChooseTableController.class)
                .setTableChooseListener(
                        new ChooseTableController.TableSelectListener() {

                            @Override
                            public void onListening(
                                    final SubbranchTableData tableData) {

                                if (tableData != null) {
                                    // The same table, or having no order yet, applies the pick
                                    // without asking.
                                    if (curOrderInfoData != null && curOrderInfoData.getTableId() != tableData.getId()) {
                                        if (CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print", false)) {
                                            CateDialogHelper.getInstance()
                                                    .showConfirmDialog("此操作相当于转台，是否继续进行？",
                                                            new Consumer<ButtonType>() {
                                                                @Override
                                                                public void accept(ButtonType t) {
                                                                    if (t == ButtonType.OK) {
                                                                        curTableData = tableData;
                                                                        CateSerializableManager.getInstance().setCurSubbranchTableId(
                                                                                tableData.getId());

                                                                        tableName.setText(tableData.getTableName());
                                                                        if (curOrderInfoData != null) {
                                                                            curOrderInfoData.setTableId(tableData.getId());
                                                                            curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                                                            curOrderInfoData.setTableName(tableData.getTableName());
                                                                            curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                                                        }
                                                                        orderInfoDatas.clear();
                                                                        orderInfoDatas.add(curOrderInfoData);
                                                                        // 向双屏发送数据
                                                                        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
                                                                        dualPaneOrderDetails.addAll(submintOrderDetails);
                                                                        dualPaneOrderDetails.addAll(unSubmitOrderDetails);

                                                                        // 切换桌台,更新双屏显示的桌台号
                                                                        cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas,
                                                                                tableName.getText().trim(),
                                                                                curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                                                                                dualPaneOrderDetails);
                                                                    }
                                                                }
                                                            });
                                        } else {
                                            curTableData = tableData;
                                            CateSerializableManager.getInstance().setCurSubbranchTableId(
                                                    tableData.getId());

                                            tableName.setText(tableData.getTableName());
                                            if (curOrderInfoData != null) {
                                                curOrderInfoData.setTableId(tableData.getId());
                                                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                                curOrderInfoData.setTableName(tableData.getTableName());
                                                curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                            }
                                            orderInfoDatas.clear();
                                            orderInfoDatas.add(curOrderInfoData);
                                            // 向双屏发送数据
                                            ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
                                            dualPaneOrderDetails.addAll(submintOrderDetails);
                                            dualPaneOrderDetails.addAll(unSubmitOrderDetails);

                                            // 切换桌台,更新双屏显示的桌台号
                                            cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas,
                                                    tableName.getText().trim(),
                                                    curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                                                    dualPaneOrderDetails);

                                        }
                                    } else {
                                        curTableData = tableData;
                                        CateSerializableManager.getInstance().setCurSubbranchTableId(
                                                tableData.getId());

                                        tableName.setText(tableData.getTableName());
                                        if (curOrderInfoData != null) {
                                            curOrderInfoData.setTableId(tableData.getId());
                                            curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                            curOrderInfoData.setTableName(tableData.getTableName());
                                            curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                        }
                                        orderInfoDatas.clear();
                                        orderInfoDatas.add(curOrderInfoData);
                                        // 向双屏发送数据
                                        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
                                        dualPaneOrderDetails.addAll(submintOrderDetails);
                                        dualPaneOrderDetails.addAll(unSubmitOrderDetails);

                                        // 切换桌台,更新双屏显示的桌台号
                                        cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas,
                                                tableName.getText().trim(),
                                                curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                                                dualPaneOrderDetails);

                                    }
                                }
                            }
                        });
    }

    // 修改数量
    @FXML
    public void onChangeCount() {
        if (curOrderDetailData != null) {
            // Lines with a non-zero order id are already submitted and cannot be edited here. The
            // same check guards every line action in this class.
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            // Package child rows are ignored without a message; the count is changed on the
            // package line.
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }

            CateDialogHelper.getInstance()
                    .loadDialogDataUrl(ProductCountDialogController.PANE_NAME)
                    .show();
            // 修改商品数量
            BrilezoController.getController(ProductCountDialogController.class)
                    .setProductCountListener(
                            new ProductCountDialogController.productCountListener() {

                                @Override
                                public void setProductCount(int count) {
                                    // The dialog's count is applied as given, then refresh
                                    // rebuilds the rows and totals.
                                    curOrderDetailData.setCount(count);
                                    refresh();
                                }
                            });
        }
    }

    // 增加商品
    @FXML
    public void onAdd() {

        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }

            // The line is edited in place, so no list change event fires. The list is therefore
            // refreshed by hand and setBottom is called directly.
            curOrderDetailData.plusCount();
            listViewOrderInfo.refresh();
            setBottom();
        }
    }

    // 减少商品
    @FXML
    public void onMinus() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }

            // A line that reaches 0 is removed together with its package children. Count 1 minus 1
            // gives 0, so the row disappears; count 3 gives 2 and the row stays.
            if (curOrderDetailData.getCount() > 0) {
                curOrderDetailData.minusCount();
                if (curOrderDetailData.getCount() <= 0) {
                    if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                        listViewOrderInfo.getItems().removeAll(
                                curOrderDetailData.getOrderDetailDatas());
                    }
                    listViewOrderInfo.getItems().remove(curOrderDetailData);
                }
                listViewOrderInfo.refresh();
                setBottom();
            }
        }
    }

    // 删除商品
    @FXML
    public void onDelete() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }

            // Package children are removed first. Each removal fires setBottom.
            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                listViewOrderInfo.getItems().removeAll(
                        curOrderDetailData.getOrderDetailDatas());
            }
            listViewOrderInfo.getItems().remove(curOrderDetailData);
            // curOrderDetailData is cleared here only when the list becomes empty.
            if (listViewOrderInfo.getItems().size() == 0) {
                curOrderDetailData = null;
            }
        }

    }

    // 选择属性
    @FXML
    public void onProperty() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            // Lines with product types 3 and 7 are refused, each with its own message.
            if (curOrderDetailData.getProductType() == 3) {
                CateDialogHelper.getInstance().showToastDialog("临时商品没有属性", 1);
                return;
            }
            if (curOrderDetailData.getProductType() == 7) {
                CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
                return;
            }

            ProductData productData = curOrderDetailData.getProductData();
            // For a product without properties, the toast appears only when the user asked for the
            // dialog; the automatic call after adding stays silent. isAutoProperty is reset only
            // on this path.
            if (productData == null || productData.getProperties() == null || productData.getProperties().size() <= 0) {
                if (!isAutoProperty) {
                    CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
                }
                isAutoProperty = false;
                return;
            }

            CateDialogHelper.getInstance()
                    .loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME)
                    .show();

            // 缓存现有的属性、做法
            final ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>();
            // Snapshot of the line's properties, methods, prices and texts taken before the dialog
            // edits the line, so cancelling can put all of them back.
            propertys.clear();
            for (OrderDetailPropertyData data : curOrderDetailData
                    .getPropertyDataList()) {
                propertys.add(data);
            }
            final ArrayList<OrderDetailMethodData> methods = new ArrayList<>();
            methods.clear();
            for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData
                    .getMethodDataList()) {
                methods.add(orderDetailMethodData);
            }
            final BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
            final BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
            final String methodText = curOrderDetailData.getMethodText();
            final String propertyText = curOrderDetailData.getPropertyText();
            // 设置内容
            BrilezoController.getController(PropertyMethodPaneNewController.class)
                    .setProductDetails(PropertyMethodPaneNewController.TYPE_PROPERTY, curOrderDetailData);
            // 监听属性是否选取成功
            BrilezoController.getController(PropertyMethodPaneNewController.class)
                    .setPropertyMothedListener(
                            new PropertyMethodPaneNewController.PropertyMothedListener() {

                                @Override
                                public void onPropertyMothedConfrim() {
                                    refresh();
                                }

                                @Override
                                public void onPropertyMothedCancel() {
                                    // Restores the snapshot onto the line that is current when
                                    // cancel fires, then rebuilds the rows.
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
        }
    }

    // 制作方法
    @FXML
    public void onMethod() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }

            // Package lines are refused here. Package child rows are not checked in this method.
            if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
                return;
            }

            ArrayList<ProductMethodData> methodDatas = CateSerializableManager
                    .getInstance().getProductMethodDatas();
            // The dialog opens only when the store has at least one method.
            if (methodDatas.size() > 0) {
                CateDialogHelper
                        .getInstance()
                        .loadDialogDataUrl(
                                PropertyMethodPaneNewController.PANE_NAME)
                        .show();
                // 缓存现有的属性、做法
                final ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>();
                propertys.clear();
                for (OrderDetailPropertyData data : curOrderDetailData
                        .getPropertyDataList()) {
                    propertys.add(data);
                }
                final ArrayList<OrderDetailMethodData> methods = new ArrayList<>();
                methods.clear();
                for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData
                        .getMethodDataList()) {
                    methods.add(orderDetailMethodData);
                }
                // Same snapshot as in onProperty, so cancelling the method dialog restores the
                // property side as well.
                final BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
                final BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
                final String methodText = curOrderDetailData.getMethodText();
                final String propertyText = curOrderDetailData.getPropertyText();

                // 设置窗口内容
                BrilezoController.getController(PropertyMethodPaneNewController.class)
                        .setProductDetails(PropertyMethodPaneNewController.TYPE_METHOD, curOrderDetailData);
                // 数据操作完成后进行通知
                BrilezoController.getController(PropertyMethodPaneNewController.class)
                        .setPropertyMothedListener(
                                new PropertyMethodPaneNewController.PropertyMothedListener() {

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

            } else {
                CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
            }

        }

    }

    // 赠送
    @FXML
    public void onGive() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance()
                        .showToastDialog("套餐里的商品不能赠送", 1);
                return;
            }

            // The logged-in staff needs eat_product_gift. Otherwise a verification dialog returns
            // a permission list string, which is checked for the same key before give runs.
            if (CateSerializableManager.getInstance().getCurStaffAccountData()
                    .getPermissionList().contains("eat_product_gift")) {
                give();
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);

                CateDialogHelper.getInstance()
                        .loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
                        .show();
                BrilezoController
                        .getController(PermissionVerificationController.class)
                        .setConfirmListener(
                                new PermissionVerificationController.PermissionListener() {

                                    @Override
                                    public void onConfirm(String permissionList) {
                                        if (permissionList.contains("eat_product_gift")) {
                                            give();
                                        } else {
                                            CateDialogHelper.getInstance()
                                                    .showToastDialog("您没有赠送权限！", 1);
                                        }
                                    }
                                });

            }
        }
    }

    private void give() {
        // 如果商品已赠送则不能再进行赠送操作
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
            return;
        }

        CateDialogHelper.getInstance()
                .loadDialogDataUrl(ProductGiveDialogController.PANE_NAME)
                .show();

        BrilezoController.getController(ProductGiveDialogController.class)
                .setProductGiveListener(
                        new ProductGiveDialogController.productGiveListener() {

                            @Override
                            public void setProductGive(final int count) {

                                StaffAccountData curStaffAccountData = cateSM
                                        .getCurStaffAccountData();
                                // Checks the requested count against the current staff's gift
                                // limit, using the order and a copy of the visible rows. When the
                                // limit is exceeded, the toast shows that staff's maximum gift
                                // count.
                                if (cateApp.getRestaurantWorker().isOverMaxGiftCount(
                                        count,
                                        curStaffAccountData,
                                        curOrderInfoData,
                                        new ArrayList<OrderDetailData>(listViewOrderInfo
                                                .getItems()))) {
                                    CateDialogHelper
                                            .getInstance()
                                            .showToastDialog(
                                                    String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s",
                                                            curStaffAccountData.getMaxGiftCount()),
                                                    2);
                                    return;
                                }

                                // Gives part or all of the line. With count 5, giving 2 leaves 3
                                // on the original and adds a gifted copy of 2. Giving 5 removes
                                // the original and its children and adds a gifted copy of 5.
                                // Counts of 0 or more than the line's count are refused.
                                if (count > 0 && count <= curOrderDetailData.getCount()) {
                                    try {
                                        OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                                        giveOrderDetailData
                                                .setUserId(curStaffAccountData.getId());
                                        if (curOrderDetailData.getCount() > count) {
                                            curOrderDetailData.minusCount(count);
                                            giveOrderDetailData.setCount(count);
                                        } else {
                                            giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                                // Customer display writes are turned off while the
                                                // removals change the selection, and turned on again
                                                // right after.
                                                showCustomerDisplay = false;
                                                listViewOrderInfo
                                                        .getItems()
                                                        .removeAll(
                                                                curOrderDetailData
                                                                        .getOrderDetailDatas());
                                                showCustomerDisplay = true;
                                            }
                                            showCustomerDisplay = false;
                                            listViewOrderInfo.getItems()
                                                    .remove(curOrderDetailData);
                                            showCustomerDisplay = true;
                                        }
                                        // The gifted copy gets discount rate 1 and a coupon equal
                                        // to its whole amount before privilege, and coupon type 2
                                        // marks it as gifted for later checks.
                                        giveOrderDetailData
                                                .setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                                        giveOrderDetailData
                                                .setBaseCoupon(giveOrderDetailData
                                                        .getAmountWithoutPrivilege());
                                        giveOrderDetailData.setCouponType(2);

                                        listViewOrderInfo.getItems().add(
                                                giveOrderDetailData);
                                        // The gifted package's children are listed after it, each
                                        // tagged with the first character of the package name.
                                        if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                            for (OrderDetailData detail : giveOrderDetailData
                                                    .getOrderDetailDatas()) {
                                                detail.setPackageFirstName(giveOrderDetailData.getProductName().substring(0, 1));

                                                listViewOrderInfo
                                                        .getItems()
                                                        .add(detail);
                                            }
                                        }

                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                    // Selects the last top-level row, which is the gifted copy
                                    // just added, so it becomes the current line.
                                    for (int i = listViewOrderInfo.getItems().size() - 1; i >= 0; i--) {
                                        if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
                                            listViewOrderInfo
                                                    .getSelectionModel()
                                                    .select(i);
                                            break;
                                        }
                                    }
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog(
                                            "商品赠送数量异常！", 1);
                                }
                            }
                        });
    }

    // 打折
    @FXML
    public void onDiscount() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance()
                        .showToastDialog("套餐里的商品不能折扣", 1);
                return;
            }
            // Requires eat_product_discount, either from the logged-in staff or from the staff
            // verified in the dialog. That staff account is passed on to the discount dialog.
            if (CateSerializableManager
                    .getInstance()
                    .getCurStaffAccountData()
                    .getPermissionList()
                    .contains("eat_product_discount")) {
                discount(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);

                CateDialogHelper
                        .getInstance()
                        .loadDialogDataUrl(
                                PermissionVerificationByCheckoutController.PANE_NAME)
                        .show();
                BrilezoController
                        .getController(
                                PermissionVerificationByCheckoutController.class)
                        .setConfirmByStaffListener(
                                new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                                    @Override
                                    public void onConfirm(
                                            StaffAccountData staffAccountData) {
                                        if (staffAccountData
                                                .getPermissionList()
                                                .contains("eat_product_discount")) {
                                            discount(staffAccountData);
                                        } else {
                                            CateDialogHelper
                                                    .getInstance()
                                                    .showToastDialog(
                                                            "您没有优惠、折扣权限！", 1);
                                        }
                                    }
                                });
            }
        }
    }

    private void discount(StaffAccountData staffAccountData) {
        // Gifted lines (coupon type 2) and lines of product type 2 are refused before the dialog
        // opens.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！", 1);
            return;
        }

        CateDialogHelper
                .getInstance()
                .loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME)
                .show();
        BrilezoController.getController(ProductDiscountDialogController.class)
                .setStaffAccount(staffAccountData);
        BrilezoController
                .getController(ProductDiscountDialogController.class)
                .setProductDiscountListener(
                        new ProductDiscountDialogController.productDiscountListener() {

                            @Override
                            public void setProductDiscount(String t) {
                                // Input is a whole percentage up to 100, turned into a rate with
                                // two decimals using half-up rounding. For example, 85 becomes
                                // 0.85 and 100 becomes 1.00.
                                if (!t.isEmpty() && Integer.parseInt(t) <= 100) {
                                    BigDecimal discount = curOrderDetailData
                                            .getBaseDiscount();
                                    // 首先将折扣率转换为数字
                                    BigDecimal discountTemp = BrilezoUtilsBigDecimal
                                            .getBigDecimal(t)
                                            .divide(BrilezoUtilsBigDecimal
                                                    .getBigDecimal("100"), 2,
                                                    BigDecimal.ROUND_HALF_UP);
                                    // 价格重新组合计算
                                    curOrderDetailData.setBaseDiscount(discountTemp);
                                    // Try and revert: the rate is applied first. If the amount
                                    // with privilege would go below zero, the old rate is restored
                                    // and a toast is shown; otherwise the price is saved as the
                                    // default and the rows are rebuilt.
                                    if (curOrderDetailData
                                            .getAmountWithPrivilege()
                                            .compareTo(
                                                    BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                                        curOrderDetailData
                                                .setBaseDiscount(discount);
                                        CateDialogHelper.getInstance()
                                                .showToastDialog(
                                                        "当前菜品折扣不正确，请重新输入！", 1);
                                    } else {
                                        curOrderDetailData.saveDefaultPrice();
                                        refresh();
                                    }
                                } else {
                                    CateDialogHelper.getInstance()
                                            .showToastDialog("商品折扣设置数据异常！", 1);
                                }
                            }
                        });
    }

    // 优惠
    @FXML
    public void onPrivilege() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance()
                        .showToastDialog("套餐里的商品不能优惠", 1);
                return;
            }
            if (CateSerializableManager
                    .getInstance()
                    .getCurStaffAccountData()
                    .getPermissionList()
                    .contains("eat_product_discount")) {
                privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);

                CateDialogHelper
                        .getInstance()
                        .loadDialogDataUrl(
                                PermissionVerificationByCheckoutController.PANE_NAME)
                        .show();
                BrilezoController
                        .getController(
                                PermissionVerificationByCheckoutController.class)
                        .setConfirmByStaffListener(
                                new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                                    @Override
                                    public void onConfirm(
                                            StaffAccountData staffAccountData) {
                                        if (staffAccountData
                                                .getPermissionList()
                                                .contains("eat_product_discount")) {
                                            privilege(staffAccountData);
                                        } else {
                                            CateDialogHelper
                                                    .getInstance()
                                                    .showToastDialog(
                                                            "您没有优惠、折扣权限！", 1);
                                        }
                                    }
                                });
            }
        }
    }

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
        BrilezoController.getController(ProductCouponDialogController.class).setStaffAccount(staffAccountData);
        BrilezoController.getController(ProductCouponDialogController.class).setProductCouponListener(
                new ProductCouponDialogController.productCouponListener() {

                    @Override
                    public void setProductCoupon(String t) {

                        // Same try-and-revert pattern as discount: the entered coupon is applied,
                        // and if the amount with privilege goes below zero, the previous coupon is
                        // put back.
                        BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                        // 首先将优惠金额转换为数字
                        BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                        // 价格重新组合计算
                        curOrderDetailData.setBaseCoupon(baseCouponTemp);
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(
                                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseCoupon(baseCoupon);
                            CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                        } else {
                            curOrderDetailData.saveDefaultPrice();
                            refresh();
                        }
                    }
                });
    }

    // 点击套餐
    @FXML
    public void onPackage() {
        // Returns without a message when there is no current line or it is already submitted.
        // Non-package lines get a toast further down.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                return;
            }
        } else {
            return;
        }

        if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {

            CateDialogHelper.getInstance()
                    .loadDialogDataUrl(PackagePaneController.PANE_NAME)
                    .show();

            // The children are copied into a separate list before the dialog edits them, so
            // cancelling can restore the original set.
            final CopyOnWriteArrayList<OrderDetailData> packageDatas = new CopyOnWriteArrayList<>();
            packageDatas.clear();
            for (OrderDetailData data : curOrderDetailData.getOrderDetailDatas()) {
                packageDatas.add(data);
            }

            BrilezoController
                    .getController(PackagePaneController.class)
                    .setProductDetails(curOrderDetailData, false);
            BrilezoController
                    .getController(PackagePaneController.class)
                    .setOrderPackageListener(
                            new PackagePaneController.OrderPackageListener() {

                                @Override
                                public void onOrderPackageConfirm() {
                                    refresh();
                                }

                                @Override
                                public void onOrderPackageCancel(int type) {
                                    if (curOrderDetailData != null) {
                                        curOrderDetailData
                                                .setOrderDetailDatas(packageDatas);
                                        // Cancel with type 1 also removes the package line itself.
                                        // Other types only restore its children.
                                        if (type == 1) {
                                            listViewOrderInfo.getItems()
                                                    .remove(curOrderDetailData);
                                        }
                                    }
                                    refresh();
                                }

                                @Override
                                public void onOrderChooseProperty() {
                                    // The package dialog can open the property dialog for the
                                    // current line.
                                    onProperty();
                                }
                            });

        } else {
            CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
        }

    }

    // 改价
    @FXML
    public void onChangePrice(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance()
                        .showToastDialog("套餐里的商品不能改价", 1);
                return;
            }
            // Gifted lines and product type 4 lines are refused before any permission check.
            if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
            } else if (curOrderDetailData.getProductType() == 4) {
                CateDialogHelper.getInstance().showToastDialog("称重商品不能改价",
                        1);
            } else {
                if (CateSerializableManager
                        .getInstance()
                        .getCurStaffAccountData()
                        .getPermissionList()
                        .contains(
                                "eat_product_change_price")) {
                    changePrice(CateSerializableManager.getInstance().getCurStaffAccountData());
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);

                    CateDialogHelper
                            .getInstance()
                            .loadDialogDataUrl(
                                    PermissionVerificationByCheckoutController.PANE_NAME)
                            .show();
                    BrilezoController
                            .getController(
                                    PermissionVerificationByCheckoutController.class)
                            .setConfirmByStaffListener(
                                    new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                                        @Override
                                        public void onConfirm(
                                                StaffAccountData staffAccountData) {
                                            if (staffAccountData
                                                    .getPermissionList()
                                                    .contains(
                                                            "eat_product_change_price")) {
                                                changePrice(staffAccountData);
                                            } else {
                                                CateDialogHelper
                                                        .getInstance()
                                                        .showToastDialog(
                                                                "您没有菜品改价权限！",
                                                                1);
                                            }
                                        }
                                    });

                }
            }
        }
    }

    private void changePrice(StaffAccountData staffAccountData) {
        CateDialogHelper
                .getInstance()
                .loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME)
                .show();
        // The dialog receives the acting staff account and the line's current base price.
        BrilezoController.getController(ProductChangePriceDialogController.class)
                .setStaffAccount(staffAccountData,
                        curOrderDetailData.getBasePrice());
        BrilezoController
                .getController(ProductChangePriceDialogController.class)
                .setProductChangePriceListener(
                        new ProductChangePriceDialogController.productChangePriceListener() {

                            @Override
                            public void setProductNewPrice(String price) {
                                BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);

                                // A new base price resets the discount rate to 1 and the coupon to
                                // 0, so earlier discounts and coupons do not apply to the new
                                // price.
                                curOrderDetailData.setBaseDiscount(
                                        BrilezoUtilsBigDecimal.getBigDecimal("1"));
                                curOrderDetailData
                                        .setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                                curOrderDetailData
                                        .setBasePrice(newBasePrice);

                                refresh();
                            }
                        });
    }

    // 临时商品
    @FXML
    public void onTemp() {
        CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
        BrilezoController.getController(TempProductController.class)
                .setTempProductConfirm(new TempProductController.TempProductListener() {

                    @Override
                    public void onConfirm(OrderDetailData curOrderDetailData) {

                        // Like afterCreateOrderDetail, it switches to the new-lines view first,
                        // but it adds only the line itself and opens no follow-up dialog.
                        if (tbOrderedProduct.isSelected()) {
                            tbNewProduct.setSelected(true);
                        }
                        listViewOrderInfo.getItems().add(curOrderDetailData);
                        // The new line is last in the list, so it is selected by index, and the
                        // selection listener makes it current.
                        listViewOrderInfo
                                .getSelectionModel()
                                .select(listViewOrderInfo.getItems().size() - 1);
                    }
                });
    }

    // 收银
    @FXML
    public void onCheckout() {
        // Needs eat_checkout, either from the logged-in staff or from the verified permission
        // list. The messages come from the resource bundle.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
                .contains("eat_checkout")) {
            goCashier();
        } else {
            CateDialogHelper.getInstance().showToastDialog(
                    cateApp.getResourceBundle().getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {

                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_checkout")) {
                                goCashier();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog(
                                        cateApp.getResourceBundle().getString("dialog_not_check_out_permission"), 1);
                            }
                        }
                    });
        }

    }

    /**
     * Submits the unsubmitted lines and opens the checkout pane. It refuses when there are no
     * unsubmitted lines and the order has no lines, stops when the worker reports a problem with a
     * line, and demands a table when required-table is on. The worker combines the lines and
     * submits them, the first current order becomes the in-process order, the session order is
     * cleared, and the cached unsubmitted list for this order is emptied.
     */
    private void goCashier() {
        // 判断当前订单是否可以进行收款操作
        if (unSubmitOrderDetails.size() <= 0
                && (curOrderInfoData == null
                || curOrderInfoData.getOrderDetailDatas().size() <= 0)) {
            CateDialogHelper.getInstance().showToastDialog(
                    cateApp.getResourceBundle().getString("tips_empty_order_detail"), 1);

        } else {
            // 判断订单明细是否有什么异常
            if (unSubmitOrderDetails.size() > 0
                    && cateApp.getRestaurantWorker().isExistExceptionOrderDetail(
                    FXCollections.observableArrayList(unSubmitOrderDetails))) {
                return;
            }

            // 验证是否启用订单必选桌号
            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_required_table", false)) {
                // Opens the chooser and stops; checkout has to be started again after a table is
                // picked.
                if (curTableData == null) {
                    onChooseTable();
                    CateDialogHelper.getInstance().showToastDialog("请先选择一个餐桌才能进行收银操作", 1);
                    return;
                }
            }

            /**
             * 将现有的点餐数据提交数据
             */
            CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList = CateAppManager.getInstance()
                    .getRestaurantWorker()
                    .combineOrderDetailList4Order(new ArrayList<>(unSubmitOrderDetails));
            SubbranchTableData holeTable = curTableData;

            // The two branches differ only in the people count: the table's count, or 0 when no
            // table is chosen.
            if (holeTable != null) {
                CateAppManager
                        .getInstance()
                        .getRestaurantWorker()
                        .fastOrderSubmit(
                                curOrderInfoData,
                                true,
                                orderDetailDataArrayList,
                                holeTable.getPeopleCount(),
                                holeTable,
                                cateSM.getCurStaffAccountData().getId(),
                                2,
                                true);
            } else {
                CateAppManager
                        .getInstance()
                        .getRestaurantWorker()
                        .fastOrderSubmit(
                                curOrderInfoData,
                                true,
                                orderDetailDataArrayList,
                                0,
                                holeTable,
                                cateSM.getCurStaffAccountData().getId(),
                                2,
                                true);
            }
            /**
             * 订单提交数据，进入中间流转页面
             */
            BrilezoController
                    .getController(EatInProcessOrderController.class)
                    .setCurrentOrder(
                            CateSerializableManager.getInstance()
                                    .getCurOrderInfoDatas().get(0));
            // 清空当前订单
            cateSM.setCurrOrderInfoData(null);
            // Tells the checkout pane to reload its data when it is shown.
            cateSM.setNeedRefreshCheckout(true);
            // 申请打开收银页
            cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
            timerCancel();

            // 每次跳转到收银页面，清空之前选择的商品
            if (curOrderInfoData != null && cateSM
                    .getOrderDetailDataHsahMap().get(curOrderInfoData.getId()) != null) {
                // The cached list for this order is cleared in place, so the next entry for the
                // same order restores nothing.
                cateSM
                        .getOrderDetailDataHsahMap().get(curOrderInfoData.getId())
                        .clear();
            }
        }
    }

    // 备注
    @FXML
    public void onRemark() {
        if (curOrderDetailData == null) {
            return;
        }
        if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
            return;
        }
        // 输入商品备注内容
        CateDialogHelper
                .getInstance()
                .showTextInputDialog("请输入备注：", "", new Consumer<String>() {

                    @Override
                    public void accept(String t) {
                        // Checked again because the current line can be cleared while the dialog
                        // is open.
                        if (curOrderDetailData != null) {
                            curOrderDetailData.setRemark(t);
                            refresh();
                        }
                    }
                });
    }

    /**
     * Greys out and disables Next when this page reaches the end of the list, and Last when this
     * is the first page. With 20 categories at position 12, 24 >= 20 disables Next, while 12 − 12
     * = 0 is not below 0, so Last stays enabled.
     */
    private void setMainButton() {
        // The style class is removed first, so it is never added twice to the same button.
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
        // Never goes below the first page.
        if (position - 2 * CATEGORY_SIZE_MAX < 0) {
            position = 0;
            initCategory();
        } else {
            position -= 2 * CATEGORY_SIZE_MAX;
            initCategory();
        }
        setMainButton();
    }

    @FXML
    public void onCategoryNext() {
        // There is no bound check here; setMainButton disables Next when no further page exists.
        position += 2 * CATEGORY_SIZE_MAX;
        initCategory();
        setMainButton();
    }

    // ///////////////////////////////////////
    // 子分类翻页按钮事件 以及初始化页面
    private void setDetailsButton() {
        // Same rule as setMainButton with a step of 6. With 8 sub-categories at flag 0, 6 < 8
        // keeps Right enabled and Left is disabled; at flag 6, Right is disabled.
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
        // Never goes below the first sub-category page.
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
        // There is no bound check here; setDetailsButton disables Right on the last page.
        flag += CATEGORY_SIZE_MAX;
        initDeatilsCategory();
        setDetailsButton();
    }

    /**
     * 快捷键动作代码
     */
    @Override
    public void onKeyPressed(String keyAction) {
        // Base handling runs first. Actions not listed below are ignored here.
        super.onKeyPressed(keyAction);
        switch (keyAction) {
            case "shortcut_key_temp_dish":// 临时商品
                onTemp();
                break;
            case "shortcut_key_dish_gift":// 赠送
                onGive();
                break;
            case "shortcut_key_dish_discount":// 折扣
                onDiscount();
                break;
            case "shortcut_key_dish_coupon":// 优惠
                onPrivilege();
                break;
            case "shortcut_key_dish_delete":// 删除
                onDelete();
                break;
            case "shortcut_key_ge_checkout":// 收银
                onCheckout();
                break;
            case "shortcut_key_go_method":// 做法
                onMethod();
                break;
        }
    }

    /**
     * 商品区域 上一页下一页设置 以及初始化动作
     */
    private void setProductButton() {
        // With 30 products: at index 0, Last is disabled and Next is enabled. At index 25, Last is
        // enabled and, since 50 >= 30, Next is disabled.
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

    // 商品上一页
    @FXML
    public void onProductLast() {
        // Never goes below the first page. The reload keeps search mode while the box has text.
        if (index - PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < 0) {
            index = 0;
            initData(!textFieldSearch.getText().isEmpty());
        } else {
            index -= PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX;
            initData(!textFieldSearch.getText().isEmpty());
        }
        setProductButton();
    }

    // 商品下一页
    @FXML
    public void onProductNext() {
        // There is no bound check here; setProductButton, also called inside initData, disables
        // Next on the last page.
        index += PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX;
        initData(!textFieldSearch.getText().isEmpty());
        setProductButton();
    }

    @FXML
    public void onScanFind() {
        // The scan lookup dialog returns a product. Types 2, 4 and 8 go to their input dialogs,
        // and any other type goes to a confirmation dialog that returns the finished line. Every
        // path ends in afterCreateOrderDetail.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(
                new ScanCodeFindProductController.ScanBarCodeLintener() {

                    @Override
                    public void onScanSucceedListener(final ProductData productData) {
                        if (productData.getType() == 2) {
                            // 商品类型为时价，弹出输入时价信息窗口
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
                                    .show();
                            BrilezoController.getController(InputProductTimePriceController.class)
                                    .setProduct(productData, "eatIn");
                            BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(
                                    new InputProductTimePriceController.ConfirmListener() {

                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);

                                        }
                                    });

                        } else if (productData.getType() == 4) {
                            // 商品类型为称重，弹出称重输入页面
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                            BrilezoController.getController(InputWeighInfoController.class).setProduct(productData,
                                    "eatIn");
                            BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(
                                    new InputWeighInfoController.ConfirmListener() {

                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });

                        } else if (productData.getType() == 8) {
                            // 商品类型为称重，弹出称重输入页面
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
                                    .show();
                            BrilezoController.getController(InputWeighPreController.class).setProduct(productData,
                                    "eatIn");
                            BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(
                                    new InputWeighPreController.WeighPreConfirmListener() {

                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });

                        } else {// 其他商品类型，弹出扫码确认页面后加入点餐列表

                            CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME)
                                    .show();

                            BrilezoController.getController(ScanBarCodeFoundTheOrderController.class)
                                    .getProductData(productData, "eatIn");

                            BrilezoController
                                    .getController(ScanBarCodeFoundTheOrderController.class)
                                    .setAddShoppingCartLintener(
                                            new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
                                                @Override
                                                public void onAddShoppingCartLintener(
                                                        OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });

                        }

                    }
                });
    }

    // ----------- 小功能代码模块 -----------
    /**
     * 计时器类，用于让搜索框自动重新获取焦点
     */
    class MyTask extends TimerTask {
        /**
         * Runs on the Timer's own thread every 500 ms. When the search box has lost focus, the
         * focus request is handed to the worker's runAndWait rather than made directly from this
         * thread.
         */
        @Override
        public void run() {
            if (!textFieldSearch.isFocused()) {
                cateApp.getRestaurantWorker().runAndWait(
                        new Runnable() {

                            @Override
                            public void run() {
                                textFieldSearch.requestFocus();
                            }
                        });
            }
        }
    }

    /**
     * Leaves the field set; onStartRepeat and the checkbox listener create a new Timer when one is
     * needed.
     */
    private void timerCancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * True for package child rows, whose packageId is non-zero. Top-level lines, package lines
     * included, have packageId 0 and return false.
     */
    public boolean isPackageDetial(OrderDetailData orderDetailData) {
        if (orderDetailData.getPackageId() != 0) {
            return true;
        } else {
            return false;
        }
    }
}
