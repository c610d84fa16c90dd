/*
 * Shows dine-in ("eatIn") products as a paged flow of cells, picked through two rows of category
 * toggle buttons or through search fields with an on-screen keyboard. onCreate builds the toggle
 * groups and the cell manager, then initCategory fills the top category row and selects one
 * category; onControl adds listeners so that category changes, search text and product or category
 * table changes rebuild flowCellList and call showData, which cuts out one page of at most 30
 * items. selectId, curPane, flowCellList and pageBean are shared by all of these paths. Clicking a
 * cell creates an OrderDetailData, either directly or through a dialog, and afterCreateOrderDetail
 * passes it to the registered ContractionsItemClickListener. Product logos are downloaded off the
 * FX thread, and the current page is redrawn with Platform.runLater once the downloads finish.
 */
package info.brilezo.cate.controller.order.pane;

import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.flowcell.ProductCellController;
import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderPayEatNewController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class OrderDishContractionsPaneController extends BrilezoController {
    public static final String PANE_NAME = "order/pane/order_dish_contractions_pane";

    @FXML
    private RadioButton rbContractions;     //简洁模式单选按钮
    @FXML
    private RadioButton rbBigFont;          //大字体模式单选按钮
    private ToggleGroup rbGroup;            //简洁模式和大字体模式按钮的集合
    /**
     * Renders ProductData into "flowcell/product_flow_cell" cells inside flowContent; each
     * setDatas call replaces the cells shown, and the click handler passed in onCreate turns a
     * click into an order detail.
     */
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * Stays null until setOnItemClickListener is called, and the cell click handler checks it, so
     * product clicks do nothing before a listener is registered.
     */
    private ContractionsItemClickListener onItemClickListener = null;

    //产品流列表
    @FXML
    private FlowPane flowContent;
    @FXML
    private ScrollPane scrollContent;

    /**
     * A value of 0 means no category has been chosen yet; initData then only clears flowCellList
     * and leaves the shown cells untouched.
     */
    private long selectId;//选择品项Id
    private ArrayList<ProductCategoryData> productCategoryDatas;//父品项
    /**
     * Child category ids of the selected top-level category; initDeatilsCategory resolves them
     * into the second button row.
     */
    private ArrayList<Long> productCategoryDetailsDatas;//子品项
    /**
     * Full, unpaged product list for the current category or search; initData, searchData and
     * searchDataByBlurry each clear it before refilling it, and showData sorts it and shows one
     * slice.
     */
    private ArrayList<ProductData> flowCellList;

    //搜索栏
    @FXML
    private VBox vboxSearch;
    @FXML
    private GridPane gridPaneKeyboard;
    @FXML
    private HBox hboxSearch;
    /**
     * Working text for keyboardButtonClick; it is reloaded from the active search field on every
     * key press.
     */
    private String keyboardValue = "";
    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;
    @FXML
    private BrilezoLabelField textFieldPrecisionSearch;
    @FXML
    private BrilezoLabelField textFieldBlurrySearch;
    /**
     * isPrecision and isBlurry say which search field the keyboard writes to; the focus listeners
     * set one of them and setAllNotFocused clears both.
     */
    private boolean isPrecision;
    private boolean isBlurry;
    @FXML
    VBox vboxRoot;

    /**
     * Name given to the logo download thread; initData looks for a live thread with this name so
     * that it does not start a second download while one is still running.
     */
    private String threadName = "downloadPicture";

    @FXML
    private ScrollPane scrollMain;
    @FXML
    private ScrollPane scrollDetails;
    @FXML
    private HBox hboxStairCategory;
    @FXML
    private HBox hboxVfpCategory;
    /**
     * groupMain holds the top-level category buttons and groupDetails the buttons of the second,
     * child category row.
     */
    private ToggleGroup groupMain;
    private ToggleGroup groupDetails;

    @FXML
    private Button buttonDetailsLeft;
    @FXML
    private Button buttonDetailsRight;
    @FXML
    private Button buttonMainLeft;
    @FXML
    private Button buttonMainRight;

    /**
     * Becomes nonzero once initCategory has auto-selected a category; nothing in this class sets
     * it back to 0, so later rebuilds select no top-level button on their own.
     */
    private int position = 0; //判断品项滚动条是否选中
    /**
     * Same one-time guard for initDeatilsCategory: it is 0 until the first detail button has been
     * selected and its products loaded.
     */
    private int flag = 0;
    /**
     * The four widths are cached by the width listeners in onControl and used to work out the
     * scroll step of the arrow buttons.
     */
    private double scrollDetailsWidth = 0;
    private double scrollMainWidth = 0;
    private double hboxMainWidth = 0;
    private double hboxDetailsWidth = 0;
    /**
     * True while the search panel is shown; the category listeners close it when the category
     * changes.
     */
    private boolean isManaged = false;
    /**
     * Child categories resolved from productCategoryDetailsDatas, with unknown ids dropped, sorted
     * before their buttons are built.
     */
    private ArrayList<ProductCategoryData> detaislCategroys;

    @FXML
    private GridPane gridPaneSearchBar;
    @FXML
    private Label labelSearch;
    @FXML
    private TextField textFieldSearch;

    /**
     * Page numbers start at 1; curPane goes back to 1 on every category change and whenever
     * showData finds the page is past the end.
     */
    private int curPane = 1; //从第几页开始
    /**
     * Page size handed to PageBean by showData.
     */
    private static final int MAX_PRODUCT_SIZE = 30;               //最大数
    @FXML
    private Button btnProductLast; //上一页
    @FXML
    private Button btnProductNext; //下一页
    /**
     * Rebuilt by every showData call; it stays null until the first call, and the paging handlers
     * check for that.
     */
    private PageBean pageBean;

    /**
     * The order of steps matters: the toggle groups and lists must exist before initCategory runs,
     * because it adds buttons to groupMain and may call initData, which fills flowCellList.
     */
    @Override
    protected void onCreate() {
        // Putting both radio buttons in one group keeps only one of them selected; the listener in
        // onControl saves the choice.
        rbGroup = new ToggleGroup();
        rbContractions.setToggleGroup(rbGroup);
        rbBigFont.setToggleGroup(rbGroup);

        //水平滚动条按需显示
        scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        //水平方向流
        flowContent.setOrientation(Orientation.HORIZONTAL);
        //创建流单元管理器---添加对应的点击事件
        productFlowManager = new BrilezoFlowCellManager<>(flowContent,
                "flowcell/product_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // The clicked cell node carries its ProductCellController as user data,
                        // and that controller gives access to the product.
                        ProductCellController controller = ((ProductCellController) ((Node) event.getSource()).getUserData());
                        // When the controller reports a picture click, the flag is cleared and the
                        // click adds nothing, so the next plain click on the cell works normally.
                        if (controller.isClickPicture()) {
                            controller.setClickPicture(false);
                            return;
                        }
                        //选中
                        final ProductData productData = controller.getItem();
                        // A click only adds the product when its status is 1, productOfferTime
                        // accepts it and a listener is registered; otherwise it is ignored.
                        if (productData.getStatus() == 1
                                && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)
                                && onItemClickListener != null) {
                            // Type 2 asks for a time price, type 4 for weigh info and type 8 for
                            // pre-weigh info. Each dialog is shown first, then its controller gets
                            // the product and a confirm listener. The detail is added only on
                            // confirm. All other types are added at once with quantity 1.
                            if (productData.getType() == 2) {
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
                                        .show();
                                BrilezoController.getController(InputProductTimePriceController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController.getController(InputProductTimePriceController.class)
                                        .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                afterCreateOrderDetail(orderDetailData, productData);
                                            }
                                        });
                            } else if (productData.getType() == 4) {
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(InputWeighInfoController.PANE_NAME)
                                        .show();
                                BrilezoController.getController(InputWeighInfoController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController.getController(InputWeighInfoController.class)
                                        .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                afterCreateOrderDetail(orderDetailData, productData);
                                            }
                                        });

                            } else if (productData.getType() == 8) {
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(InputWeighPreController.PANE_NAME)
                                        .show();
                                BrilezoController.getController(InputWeighPreController.class)
                                        .setProduct(productData, "eatIn");
                                BrilezoController.getController(InputWeighPreController.class)
                                        .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData orderDetailData) {
                                                afterCreateOrderDetail(orderDetailData, productData);
                                            }
                                        });
                            } else {
                                // Other types are built as a dine-in detail with quantity 1 and
                                // need no dialog.
                                OrderDetailData orderDetailData = CateAppManager.getInstance()
                                        .getRestaurantWorker()
                                        .createOrderDetailDataByProduct(productData, "eatIn", 1);
                                afterCreateOrderDetail(orderDetailData, productData);
                            }
                        }
                    }
                });
        // These collections and groups are created before initCategory, which uses all of them.
        flowCellList = new ArrayList<>();
        groupMain = new ToggleGroup();
        groupDetails = new ToggleGroup();
        productCategoryDetailsDatas = new ArrayList<>();
        detaislCategroys = new ArrayList<>();
        //设置搜索框不显示
        search(false);
        //设置搜索框不加载颜色
        setAllNotFocused(); //默认没有输入框有焦点
        initCategory();
    }

    //创建一个订单详情之后执行的操作
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        // The listener gets the new detail first; a package product (getIsPackage equal to
        // ProductData.TRUE) then also triggers onPackage on an order controller.
        onItemClickListener.onClick(orderDetailData);
        if (productData.getIsPackage() == ProductData.TRUE) {
            // An online method of 1 selects OrderEatFirstController; any other value selects
            // OrderPayEatNewController.
            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
                OrderEatFirstController orderController = BrilezoController.getController(OrderEatFirstController.class);
                orderController.onPackage();
            } else {
                OrderPayEatNewController orderController = BrilezoController.getController(OrderPayEatNewController.class);
                orderController.onPackage();
            }
        }
        // Sends the detail's amount with privilege, formatted by bigDecimal2String_2, to the
        // customer display, with 2 as the first argument.
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege()));
    }

    /**
     * Each time the pane starts again, the radio buttons follow the saved switch_order_model flag
     * (false, the default, selects rbContractions). A change of selection fires the rbGroup
     * listener, which saves the same value again and restyles the order view. Clearing
     * textFieldSearch fires its listener, and that reloads the category through initData if the
     * text was not empty before.
     */
    @Override
    protected void onStartRepeat() {
        rbContractions.setSelected(!CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false));
        rbBigFont.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false));
        textFieldSearch.setText("");
    }

    /**
     * Registers every listener; it depends on onCreate having created rbGroup, groupMain and
     * groupDetails.
     */
    @Override
    protected void onControl() {
        rbGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // newValue is null only while a toggle is being deselected, and nothing is saved
                // then. A real choice stores false for rbContractions and true for rbBigFont,
                // saves the config and asks OrderPayEatNewController to restyle the order view.
                if (newValue != null) {
                    if (newValue == rbContractions) {
                        CateXmlConfig.getUserConfig().setValue("switch_order_model", false);
                    } else {
                        CateXmlConfig.getUserConfig().setValue("switch_order_model", true);
                    }
                    CateXmlConfig.getUserConfig().saveConfig();
                    OrderPayEatNewController orderController = BrilezoController.getController(OrderPayEatNewController.class);
                    orderController.orderStyle();
                }
            }
        });
        // Any add, delete or update in the product category table rebuilds the category rows
        // through refresh. The observable is also passed to addObservable of BrilezoController.
        BrilezoDataObservable<ProductCategoryData> tableObservable = CateAppManager.getInstance()
                .getCateTableManager()
                .getProductCategoryTable()
                .getTableObservable();
        tableObservable.addObserver(new BrilezoDataObserver<ProductCategoryData>() {
            @Override
            public void dataAdd(ArrayList<ProductCategoryData> datas) {
                refresh();
            }

            @Override
            public void dataDelete(ArrayList<ProductCategoryData> datas) {
                refresh();
            }

            @Override
            public void dataUpdate(ArrayList<ProductCategoryData> datas) {
                refresh();
            }
        });
        addObservable(tableObservable);

        // Product table changes also go through refresh, so the category rows are rebuilt and not
        // just the product cells.
        BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance()
                .getCateTableManager()
                .getProductTable()
                .getTableObservable();
        productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
            @Override
            public void dataUpdate(ArrayList<ProductData> datas) {
                refresh();
            }

            @Override
            public void dataDelete(ArrayList<ProductData> datas) {
                refresh();
            }

            @Override
            public void dataAdd(ArrayList<ProductData> datas) {
                refresh();
            }
        });
        addObservable(productObservable);

        groupMain.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A category with no children removes the detail row from the layout (setManaged
                // false) and uses its own id. A category with children fills the detail row, and
                // selecting the first child there sets selectId through the groupDetails listener.
                // Either way paging restarts at page 1.
                if (newValue != null) {
                    if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
                        buttonDetailsLeft.setManaged(false);
                        buttonDetailsRight.setManaged(false);
                        scrollDetails.setManaged(false);
                        hboxVfpCategory.setManaged(false);
                        selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    } else {
                        productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
                        buttonDetailsLeft.setManaged(true);
                        buttonDetailsRight.setManaged(true);
                        scrollDetails.setManaged(true);
                        hboxVfpCategory.setManaged(true);
                        initDeatilsCategory();
                    }
                    curPane = 1;
                    initData();
                } else {
                    // A null newValue means the user clicked the selected button and deselected
                    // it; selecting oldValue again keeps one category selected at all times.
                    oldValue.setSelected(true);
                }
                // Changing the category while the search panel is open closes it and brings back
                // the plain search bar.
                if (isManaged) {
                    search(false);
                }
            }
        });
        groupDetails.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A child category button loads that category's products from page 1; null is
                // handled as in the top-level row.
                if (newValue != null) {
                    selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    curPane = 1;
                    initData();
                } else {
                    oldValue.setSelected(true);
                }
                if (isManaged) {
                    search(false);
                }
            }
        });

        //输入框获取焦点的事件
        textFieldPrecisionSearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // This listener runs when the field gains focus and also when it loses it, so the
                // highlight and the flag end up on whichever field's focus changed last;
                // setAllNotFocused first clears the other field.
                setAllNotFocused();
                textFieldPrecisionSearch.getTextField().getStyleClass().add("text-field-foused");
                isPrecision = true;//这个搜索框获取了焦点
            }
        });
        textFieldBlurrySearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                setAllNotFocused();
                textFieldBlurrySearch.getTextField().getStyleClass().add("text-field-foused");
                isBlurry = true;
            }
        });
        //输入框内容发生变化的事件处理  精确
        textFieldPrecisionSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Any non-empty text runs the exact code search. Empty text shows the selected
                // category again through initData. Neither path resets curPane, and showData falls
                // back to page 1 if that page no longer exists.
                if (!newValue.isEmpty()) {
                    searchData(newValue);
                } else {
                    initData();
                }
            }
        });

        //输入框内容发生变化的事件处理  模糊
        textFieldBlurrySearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Same as the exact field, except that non-empty text runs the fuzzy search.
                if (!newValue.isEmpty()) {
                    searchDataByBlurry(newValue);
                } else {
                    initData();
                }
            }
        });
        //监听品项左右滚动条

        //一次滚动的比例
        scrollMain.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Viewport width of the top row, used as the divisor for the scroll step in
                // mainLeft and mainRight.
                scrollMainWidth = newValue.doubleValue();
            }
        });
        scrollDetails.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Viewport width of the detail row, used by detailsLeft and detailsRight.
                scrollDetailsWidth = newValue.doubleValue();
            }
        });
        //品项是否超出区域
        hboxVfpCategory.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // When the detail buttons are narrower than their viewport, everything fits, so
                // both arrows lose their highlight and are disabled. Otherwise setDetailsButton
                // styles them from the scroll position and both are enabled. Example: buttons 400
                // wide in a 600 viewport disable both arrows.
                hboxDetailsWidth = newValue.doubleValue();
                if (newValue.doubleValue() < scrollDetailsWidth) {
                    buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
                    buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
                    buttonDetailsLeft.setDisable(true);
                    buttonDetailsRight.setDisable(true);
                } else {
                    setDetailsButton();

                    buttonDetailsLeft.setDisable(false);
                    buttonDetailsRight.setDisable(false);
                }
            }
        });
        hboxStairCategory.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Same rule for the top-level row and its arrows, compared against
                // scrollMainWidth.
                hboxMainWidth = newValue.doubleValue();
                if (newValue.doubleValue() < scrollMainWidth) {
                    buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
                    buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
                    buttonMainLeft.setDisable(true);
                    buttonMainRight.setDisable(true);
                } else {
                    setMainButton();

                    buttonMainLeft.setDisable(false);
                    buttonMainRight.setDisable(false);
                }
            }
        });
        //搜索栏 模糊
        textFieldSearch.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The plain search bar always runs the fuzzy search for non-empty text and keeps
                // focus on the field; empty text shows the selected category again.
                if (!newValue.isEmpty()) {
                    textFieldSearch.requestFocus();
                    searchDataByBlurry(newValue);
                } else {
                    initData();
                }
            }
        });
    }

    //搜索栏输入
    public void onSearch(String value) {
        // Appending fires the textFieldSearch listener with the whole text, so each appended key
        // runs the fuzzy search again.
        textFieldSearch.appendText(value);
    }

    /**
     * Any table change rebuilds the category rows from scratch.
     */
    private void refresh() {
        initCategory();
    }

    /**
     * Rebuilds the top-level row from the sorted dine-in categories. While position is 0, it
     * selects the first category that has products, either directly or through one of its
     * children. Example: A has no products, B's child 5 has a product list, C has products: B is
     * selected and C is not.
     */
    private void initCategory() {
        // Old buttons are removed from the row before new ones are added, so a refresh does not
        // show duplicates.
        hboxStairCategory.getChildren().clear();
        productCategoryDatas = CateSerializableManager.getInstance().getProductCategoryDataStandard("eatIn");
        Collections.sort(productCategoryDatas);
        for (final ProductCategoryData categoryData : productCategoryDatas) {

            final ToggleButton button = new ToggleButton();
            button.setText(categoryData.getName());
            button.setToggleGroup(groupMain);
            button.setUserData(categoryData);
            hboxStairCategory.getChildren().add(button);

            // A parent is selected when any child id has a product list. position goes to 1 at the
            // first match, so the inner loop selects at most once. setSelected also notifies the
            // groupMain listener if it is already registered.
            if (categoryData.getChildren() != null) {
                for (Long id : categoryData.getChildren()) {
                    if (position == 0 && CateSerializableManager.getInstance().findProductList(id, "eatIn") != null) {
                        button.setSelected(true);
                        productCategoryDetailsDatas = categoryData.getChildren();
                        buttonDetailsLeft.setManaged(true);
                        buttonDetailsRight.setManaged(true);
                        scrollDetails.setManaged(true);
                        hboxVfpCategory.setManaged(true);
                        position++;
                    }
                }
                // Runs for every parent category, but it builds the row from
                // productCategoryDetailsDatas, which is only changed when a parent is selected.
                initDeatilsCategory();
            } else {
                // A leaf category is selected directly: its id becomes selectId, the detail row is
                // removed from the layout and its products load at once.
                if (position == 0 && CateSerializableManager.getInstance().findProductList(categoryData.getId(), "eatIn") != null) {
                    button.setSelected(true);
                    selectId = categoryData.getId();
                    buttonDetailsLeft.setManaged(false);
                    buttonDetailsRight.setManaged(false);
                    scrollDetails.setManaged(false);
                    hboxVfpCategory.setManaged(false);
                    initData();
                    position++;
                }
            }
        }
        // Shows flowCellList unpaged for now; when initData found products, the showData it queued
        // with Platform.runLater later replaces this with one page.
        productFlowManager.setDatas(flowCellList);
        //改变品项按钮的事件
        setMainButton();
    }

    /**
     * Builds the second row from productCategoryDetailsDatas: unknown ids are dropped and the rest
     * are sorted, so the first button belongs to the lowest-ordered child.
     */
    private void initDeatilsCategory() {
        detaislCategroys.clear();
        for (Long id : productCategoryDetailsDatas) {
            ProductCategoryData categoryData = CateSerializableManager.getInstance().findProductCategoryData(id, "eatIn");
            if (categoryData != null) {
                detaislCategroys.add(categoryData);
            }
        }
        Collections.sort(detaislCategroys);
        hboxVfpCategory.getChildren().clear();

        if (productCategoryDetailsDatas != null) {
            int i = 0;
            for (final ProductCategoryData data : detaislCategroys) {
                final ToggleButton button2 = new ToggleButton();
                button2.setText(data.getName());
                button2.setToggleGroup(groupDetails);
                button2.setUserData(data);
                // Selecting the first button fires the groupDetails listener, which sets selectId
                // to that child and loads its products from page 1.
                if (i == 0) {
                    button2.setSelected(true);
                }

                // Only on the very first call does this load data directly; flag then stays
                // nonzero, and later calls rely on the listener fired above.
                if (flag == 0 && data != null) {
                    button2.setSelected(true);
                    selectId = data.getId();
                    initData();
                    flag++;
                }
                i++;
                hboxVfpCategory.getChildren().add(button2);
            }
        }
        //改变品项按钮的事件
        setDetailsButton();
    }

    //选择品项之后显示相应的商品
    public void initData() {
        // Rebuilds flowCellList for selectId, skipping status 3 and duplicate products (duplicates
        // are found with contains, so by equals). A missing product list draws an empty page.
        flowCellList.clear();
        if (selectId != 0) {
            //商品数据
            final ArrayList<ProductData> productDatas = CateSerializableManager
                    .getInstance()
                    .findProductList(selectId, "eatIn");
            if (productDatas != null) {
                for (ProductData productData : productDatas) {
                    //不加载被删除的商品
                    if (productData.getStatus() == 3) {
                        continue;
                    }
                    if (!flowCellList.contains(productData)) {
                        flowCellList.add(productData);
                    }
                }
                // The first draw is queued on the FX thread at once, without waiting for logo
                // downloads.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        showData(curPane);
                    }
                });

                //是否存在已经下载图片的线程
                Thread[] ts = new Thread[Thread.activeCount()];
                Thread.enumerate(ts);
                boolean downTheadIsExist = false;

                for (Thread thread : ts) {
                    if (thread != null && thread.getName().equals(threadName)) {
                        downTheadIsExist = true;
                        break;
                    }
                }

                //不存在下载线程时创建子线程下载
                if (!downTheadIsExist) {
                    // The latch starts at one count per product, so await returns only after
                    // downProductLogo has counted it down that many times. The page is then drawn
                    // again with whatever curPane is at that moment. While an older download
                    // thread is still alive, this list gets no download of its own.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CountDownLatch countDown = new CountDownLatch(productDatas.size());
                            for (ProductData productData : productDatas) {
                                CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                            }
                            try {
                                countDown.await();
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        showData(curPane);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }, threadName);
                    t.start();
                }
            } else {
                showData(curPane);
            }
        }
        // Restyles both category arrow pairs from their current scroll positions.
        setMainButton();
        setDetailsButton();
    }

    /**
     * Sorts the whole list, then shows one page of up to 30 items. Example: 65 products on page 3
     * gives indexes 60 to 65. An empty list gives an empty first page. The parameter shadows the
     * field, and the field is set back to 1 only when the page is past the end.
     */
    private void showData(int curPane) {
        Collections.sort(flowCellList);
        //分页，总页数
        List<ProductData> pageDatas = flowCellList;

        // PageBean gets the total item count and the page size of 30; the page bounds below come
        // from its getPageSize.
        pageBean = new PageBean(pageDatas.size(), MAX_PRODUCT_SIZE);//总页数

        pageBean.setCurPage(curPane);
        //每页数据
        int pagesSize = pageBean.getPageSize();
        //开始索引
        int firstIndex = (curPane - 1) * pagesSize;
        //结束索引
        int toIndex = curPane * pagesSize;
        if (toIndex > pageDatas.size()) {
            toIndex = pageDatas.size();
        }
        // This only triggers when the first index passes the end. Example: 65 items on page 4
        // gives 90 to 65, so the list is reset to page 1 with items 0 to 30. With 60 items on page
        // 3 both bounds are 60, so an empty page 3 is shown.
        if (firstIndex > toIndex) {
            firstIndex = 0;
            toIndex = Math.min(pagesSize, pageDatas.size());
            this.curPane = 1;
            pageBean.setCurPage(1);
        }
        // subList is only a view of flowCellList, so it is copied before being handed over;
        // without the copy, the next clear of flowCellList would break the view.
        List<ProductData> productDatas = pageDatas.subList(
                firstIndex, toIndex);
        productFlowManager.setDatas(new ArrayList<>(productDatas));

        setProductButton();
    }

    /**
     * Moves by 1/(floor(content width / viewport width) + 1) of the range. Example: 900 px of
     * buttons in a 300 px viewport gives a step of 1/4, so 0.25 per click.
     */
    @FXML
    public void mainLeft() {
        scrollMain.setHvalue(scrollMain.getHvalue() - ((double) 1 / ((int) (hboxMainWidth / scrollMainWidth) + 1)));
        setMainButton();
    }

    @FXML
    public void mainRight() {
        scrollMain.setHvalue(scrollMain.getHvalue() + ((double) 1 / ((int) (hboxMainWidth / scrollMainWidth) + 1)));
        setMainButton();
    }

    /**
     * Same step rule as mainLeft, applied to the detail row.
     */
    @FXML
    public void detailsLeft() {
        scrollDetails.setHvalue(scrollDetails.getHvalue() - ((double) (1) / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1)));
        setDetailsButton();
    }

    @FXML
    public void detailsRight() {
        scrollDetails.setHvalue(scrollDetails.getHvalue() + ((double) (1) / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1)));
        setDetailsButton();
    }

    /**
     * An arrow is highlighted while scrolling in its direction is still possible: left while
     * hvalue is not 0, right while it is not 1. add puts another copy of the class on each call,
     * and removeAll removes every copy at once.
     */
    private void setMainButton() {
        if (scrollMain.getHvalue() != 0) {
            buttonMainLeft.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
        }
        if (scrollMain.getHvalue() != 1) {
            buttonMainRight.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    /**
     * Same highlighting rule as setMainButton, for the detail row arrows.
     */
    private void setDetailsButton() {
        if (scrollDetails.getHvalue() != 0) {
            buttonDetailsLeft.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
        }
        if (scrollDetails.getHvalue() != 1) {
            buttonDetailsRight.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    /**
     * 显示搜索栏按钮-包括改变显示状态两种情况
     *
     * @param isManaged 是否显示搜索栏
     */
    public void search(boolean isManaged) {
        // Switches between the search panel and the plain search bar by adding and removing nodes.
        // Calls must alternate, because JavaFX rejects hboxSearch as a duplicate child if it is
        // added to vboxRoot twice; removing nodes that are absent is harmless, which is why
        // onCreate can call search(false).
        this.isManaged = isManaged;

        hboxSearch.setManaged(isManaged);
        hboxSearch.setVisible(isManaged);

        gridPaneSearchBar.setManaged(!isManaged);
        gridPaneSearchBar.setVisible(!isManaged);
        //两种布局会变换，VBox要手动添加，
        if (isManaged) {
            //添加到根容器
            vboxRoot.getChildren().add(hboxSearch);
            hboxSearch.getChildren().add(vboxSearch);
            hboxSearch.getChildren().add(gridPaneKeyboard);
            // The exact field gets focus first. Clearing both fields fires their text listeners,
            // which call initData for any field that had text.
            textFieldPrecisionSearch.getTextField().requestFocus();
            textFieldPrecisionSearch.getTextField().setText("");
            textFieldBlurrySearch.getTextField().setText("");
        } else {
            vboxRoot.getChildren().remove(hboxSearch);
            hboxSearch.getChildren().remove(vboxSearch);
            hboxSearch.getChildren().remove(gridPaneKeyboard);
        }
    }

    public boolean isManaged() {
        return isManaged;
    }

    /**
     * Only changes the flag; the layout is changed through search.
     */
    public void setManaged(boolean isManaged) {
        this.isManaged = isManaged;
    }

    //搜索精确
    private void searchData(final String code) {
        // Exact search by code or pinyin code. Each hit is looked up again by id in
        // CateSerializableManager, so the cells use that manager's objects, and hits missing there
        // or with status 3 are left out.
        flowCellList.clear();
        ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataByCodeOrPycode(code);
        if (productDatas != null) {
            for (ProductData productData : productDatas) {
                ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                if (product != null) {
                    //商品为被删除状态，不加载到界面
                    if (product.getStatus() == 3) {
                        continue;
                    }
                    if (!flowCellList.contains(product)) {
                        flowCellList.add(product);
                    }
                }
            }
            // In the background, the page is drawn once at once and again after all logo downloads
            // count down the latch. The latch counts every raw hit, including ones that were left
            // out above.
            BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                @Override
                public void run() {
                    CountDownLatch countDown = new CountDownLatch(productDatas.size());
                    for (ProductData productData : productDatas) {
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                    }
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showData(curPane);
                        }
                    });
                    try {
                        countDown.await();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                showData(curPane);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // No hits means flowCellList stays empty and an empty page is drawn.
            showData(curPane);
        }
    }

    private void searchDataByBlurry(final String code) {
        // Same flow as searchData, but the hits come from findDataByCodeAndBlurry.
        flowCellList.clear();
        ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataByCodeAndBlurry(code);
        if (productDatas != null) {
            for (ProductData productData : productDatas) {
                ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                if (product != null) {
                    //商品为被删除状态，不加载到界面
                    if (product.getStatus() == 3) {
                        continue;
                    }
                    if (!flowCellList.contains(product)) {
                        flowCellList.add(product);
                    }
                }
            }
            BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                @Override
                public void run() {
                    CountDownLatch countDown = new CountDownLatch(productDatas.size());
                    for (ProductData productData : productDatas) {
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                    }
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showData(curPane);
                        }
                    });
                    try {
                        countDown.await();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                showData(curPane);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showData(curPane);
        }

    }

    @FXML
    public void keyboardButtonClick(ActionEvent btn) {
        // The text is read from the active field, and the exact field wins if both flags are set.
        // If neither is set, the last keyboardValue is kept and nothing is written back.
        if (isPrecision) {
            keyboardValue = textFieldPrecisionSearch.getTextField().getText().trim();
        } else if (isBlurry) {
            keyboardValue = textFieldBlurrySearch.getTextField().getText().trim();
        }
        Button button = ((Button) btn.getSource());
        StringBuilder sb = new StringBuilder(keyboardValue);
        // btnClear empties the text, btnDel drops the last character (example: "AB" becomes "A"),
        // and any other button appends its own label. Writing the trimmed result back fires that
        // field's text listener, which runs the search.
        if (button == btnClear) {
            keyboardValue = "";
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        if (isPrecision) {
            textFieldPrecisionSearch.getTextField().setText(keyboardValue.trim());
        } else if (isBlurry) {
            textFieldBlurrySearch.getTextField().setText(keyboardValue.trim());
        }
    }

    //设置文本框处在非选中状态
    private void setAllNotFocused() {
        // Clears both flags and both highlights, so a later key press writes to no field until a
        // focus listener sets one again.
        isPrecision = false;
        isBlurry = false;
        textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
        textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
    }

    public void setOnItemClickListener(ContractionsItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives each OrderDetailData created from a product click, at once or after a dialog is
     * confirmed.
     */
    public interface ContractionsItemClickListener {
        void onClick(OrderDetailData orderDetailData);
    }

    //上一页
    @FXML
    public void onProductLast() {

        // On page 1, the page is simply drawn again; nothing happens before the first showData has
        // created pageBean.
        if (pageBean != null) {
            if (curPane > 1) {
                curPane--;
            }
            showData(curPane);
            setProductButton();
        }
    }

    //下一页
    @FXML
    public void onProductNext() {
        // Moves forward only while curPane is not yet the page count reported by pageBean.
        if (pageBean != null && curPane != pageBean.getPageCount()) {
            curPane++;
            showData(curPane);
            setProductButton();
        }
    }

    /**
     * Enables both buttons first, then disables Last on page 1 and Next on the last page. With a
     * single page, both end up disabled.
     */
    private void setProductButton() {
        btnProductLast.getStyleClass().removeAll("button-pages-unable");
        btnProductNext.getStyleClass().removeAll("button-pages-unable");
        btnProductLast.setDisable(false);
        btnProductNext.setDisable(false);
        if (pageBean != null) {
            if (curPane == 1) {
                btnProductLast.getStyleClass().add("button-pages-unable");
                btnProductLast.setDisable(true);
            }
            if (curPane == pageBean.getPageCount()) {
                btnProductNext.getStyleClass().add("button-pages-unable");
                btnProductNext.setDisable(true);
            }
        }
    }
}
