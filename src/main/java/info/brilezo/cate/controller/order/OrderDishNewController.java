/*
 * Shows the eat-in product grid with two rows of category toggle buttons, a search bar, an
 * on-screen keyboard search panel and a temporary dish form. It turns a product picked by click,
 * by Enter or by scan lookup into an OrderDetailData and hands it to the registered
 * ItemClickListener. onCreate builds the flow cell manager, toggle groups and working lists, then
 * loads the categories; onControl wires every listener. Data moves from a selected category or
 * from search text into flowCellList, and showData pages that list into the flow pane. Table
 * observers rebuild the category rows when product or category rows change, and an optional timer
 * keeps pulling focus back to the search field.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.flowcell.ProductCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMakeData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Outside callers register the receiver of new order details through setOnItemClickListener, open
 * or close the keyboard search panel and temporary dish form through search and tempProduct, and
 * stop the focus timer through timerCancel.
 */
public class OrderDishNewController extends BrilezoController {
    public static final String PANE_NAME = "order/order_dish_new_pane2";
    // controls
    @FXML
    private FlowPane flowContent;
    @FXML
    private ScrollPane scrollContent;
    // flows
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * Null until setOnItemClickListener is called. afterCreateOrderDetail calls it without a null
     * check; each caller reaches it only from a branch that has already checked it.
     */
    private ItemClickListener onItemClickListener = null;
    /**
     * Id of the category whose products initData loads. It is set by the toggle group listeners
     * and by initCategory, and 0 means nothing is selected, in which case initData loads nothing.
     */
    private long selectId;

    /**
     * Top-level categories for "eatIn", sorted, indexed the same way as buttonCache.
     */
    private ArrayList<ProductCategoryData> productCategoryDatas;
    /**
     * Child ids of the main category selected last; initDeatilsCategory resolves them into
     * detaislCategroys.
     */
    private ArrayList<Long> productCategoryDetailsDatas;
    /**
     * Products currently listed, filled by initData or by either search. showData reads it, and
     * the Enter handler reads it to find a single match.
     */
    private ArrayList<ProductData> flowCellList;
    @FXML
    private VBox vboxSearch;
    @FXML
    private GridPane gridPaneKeyboard;
    @FXML
    private HBox hboxSearch;
    /**
     * Working buffer for the on-screen keyboard. keyboardButtonClick reloads it from the target
     * field before each key is applied.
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
     * Tells which search field the on-screen keyboard writes into. setAllNotFocused clears both
     * flags, and each field's focus listener sets its own flag on any focus change.
     */
    private boolean isPrecision;
    private boolean isBlurry;
    @FXML
    VBox vboxRoot;
    /**
     * Name given to the logo download thread in initData. initData scans live threads for this
     * name and does not start a second one while a thread with this name is alive.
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
     * Counts the categories initCategory has selected automatically. While it is 0, the first
     * category with products gets selected; after that, only the button that matches selectId is
     * selected again.
     */
    private int position = 0;
    // 滚动条长度
    private double scrollDetailsWidth = 0;
    /**
     * Viewport widths, captured by the width listeners in onControl. The arrow methods divide the
     * row widths by these to get their scroll step.
     */
    private double scrollMainWidth = 0;
    // hbox的总长度
    private double hboxMainWidth = 0;
    /**
     * Content widths of the two category rows. When a row is narrower than its viewport, the width
     * listeners disable its arrows.
     */
    private double hboxDetailsWidth = 0;

    @FXML
    private GridPane gridPaneTemp;
    @FXML
    private TextField tfTempName;
    @FXML
    private TextFieldLabelPane flPrice;
    @FXML
    private ComboBox<ProductMakeData> comBoboxArea;
    @FXML
    private RadioButton rbDiscount;
    @FXML
    private TextArea taRemark;

    /**
     * True while the keyboard search panel is attached to vboxRoot. Any category change calls
     * search(false) while this is set.
     */
    private boolean isManaged = false;
    /**
     * True while the temporary dish form is attached to vboxRoot. Any category change calls
     * tempProduct(false) while this is set.
     */
    private boolean isTemp = false;

    /**
     * Child categories of the selected main category that resolved to data, sorted. Index i
     * matches buttonChildCache slot i.
     */
    private ArrayList<ProductCategoryData> detaislCategroys;

    @FXML
    private HBox hboxSearchBar;
    @FXML
    private Label labelSearch;
    @FXML
    private TextField textFieldSearch;
    @FXML
    private CheckBox checkBoxSearchOrder;
    @FXML
    private CheckBox checkBoxAutoFocus;
    @FXML
    private CheckBox checkBoxSearchClear;
    /**
     * Auto-focus timer running MyTask. Each enabling path cancels the old one first; timerCancel
     * and unticking the checkbox stop it.
     */
    private Timer timer;
    /**
     * Paging state for lists longer than MAX_SHOW_COUNT. curProductPage is the next page showData
     * will append.
     */
    private PageBean productPageBean;
    private int curProductPage = 1;
    private static final int MAX_SHOW_COUNT = 40;
    /**
     * Buttons reused across rebuilds. Slot i holds the button for the i-th sorted category, so a
     * refresh only changes its text and userData instead of creating new nodes.
     */
    private ArrayList<ToggleButton> buttonCache = new ArrayList<>();
    private ArrayList<ToggleButton> buttonChildCache = new ArrayList<>();

    /**
     * The lists and toggle groups are created before initCategory runs, because it binds buttons
     * to groupMain and fills buttonCache.
     */
    @Override
    protected void onCreate() {
        scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        flowContent.setOrientation(Orientation.HORIZONTAL);
        // Cells are built from "flowcell/product_flow_cell" inside flowContent. The handler runs
        // on every cell click, and each cell node carries its ProductCellController as userData.
        productFlowManager = new BrilezoFlowCellManager<ProductData>(
                flowContent, "flowcell/product_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(final MouseEvent event) {
                        ProductCellController controller = (ProductCellController) ((Node) event
                                .getSource()).getUserData();
                        // 如果是点击图片则不需要执行
                        if (controller.isClickPicture()) {
                            // The flag is reset so that the next click on the cell body is handled
                            // normally.
                            controller.setClickPicture(false);
                            return;
                        }

                        final ProductData productData = controller.getItem();
                        // Only products with status 1 can be added; any other status is ignored
                        // without a message.
                        if (productData.getStatus() != 1) {
                            return;
                        }
                        //判断产品是否在供应时间内
                        if (!CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
                            return;
                        }
                       
                        // The product type decides how the detail is built. Types 2, 4 and 8 each
                        // open their own dialog, pass it the product with "eatIn", and build the
                        // detail only when that dialog confirms. Any other type gets its detail
                        // built at once. The same branching appears in the Enter handler and in
                        // searchOrder.
                        if (onItemClickListener != null) {
                           if(productData.getType()==2) {
                               CateDialogHelper.getInstance()
                               .loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
                               .show();
                               BrilezoController.getController(
                                       InputProductTimePriceController.class).setProduct(productData,"eatIn");
                               BrilezoController.getController(
                                       InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                           
                                           @Override
                                           public void onConfirm(OrderDetailData orderDetailData) {
                                               afterCreateOrderDetail(orderDetailData, productData);
                                              
                                           }
                                       });
                           }else if(productData.getType()==4) {
                               CateDialogHelper.getInstance()
                               .loadDialogDataUrl(InputWeighInfoController.PANE_NAME)
                               .show();
                               BrilezoController.getController(
                                       InputWeighInfoController.class).setProduct(productData,"eatIn");
                               BrilezoController.getController(
                                       InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                           
                                           @Override
                                           public void onConfirm(OrderDetailData orderDetailData) {
                                               afterCreateOrderDetail(orderDetailData, productData);
                                              
                                           }
                                       });
                           }else if(productData.getType()==8) {
                               CateDialogHelper.getInstance()
                               .loadDialogDataUrl(InputWeighPreController.PANE_NAME)
                               .show();
                               BrilezoController.getController(
                                       InputWeighPreController.class).setProduct(productData,"eatIn");
                               BrilezoController.getController(
                                       InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                           
                                           @Override
                                           public void onConfirm(OrderDetailData orderDetailData) {
                                               afterCreateOrderDetail(orderDetailData, productData);
                                              
                                           }
                                       });
                           }else {
                               // No dialog here: the worker builds the detail straight from the
                               // product, and it is passed on at once.
                               OrderDetailData orderDetailData = CateAppManager
                                       .getInstance().getRestaurantWorker()
                                       .createOrderDetailDataByProduct(
                                               productData,
                                               "eatIn", 1);
                               afterCreateOrderDetail(orderDetailData, productData);
                           }
                    }
                }
            });

        // These must exist before search, tempProduct and initCategory below use them.
        flowCellList = new ArrayList<>();
        groupMain = new ToggleGroup();
        groupDetails = new ToggleGroup();
        productCategoryDetailsDatas = new ArrayList<>();
        detaislCategroys = new ArrayList<>();

        // Starts with the keyboard panel and the temporary form detached from vboxRoot and the
        // search bar managed. Both calls also set isManaged and isTemp to false.
        search(false);
        tempProduct(false);

        // With both target flags cleared, on-screen keyboard presses write into neither field
        // until one of the search fields gets focus.
        setAllNotFocused();

        initCategory();

        // Every non-deleted ProductMakeData becomes a choice for the temporary dish. onSure reads
        // the id of the selected item, so the first item is selected by default.
        for (ProductMakeData productMakeData : CateAppManager.getInstance().getCateTableManager().getProductMakeTable()
                .getAllDataListNotDelete()) {
            comBoboxArea.getItems().add(productMakeData);
        }

        comBoboxArea.getSelectionModel().select(0);

        labelSearch.setGraphic(
                new ImageView(BrilezoResourcesManager.getInstance().getDataImage("timg.jpg")));
    }

    /**
     * Common final step of every product add path. It optionally clears the search text, passes
     * the detail to the listener, and for package products calls onPackage on
     * OrderEatFirstController when the branch online method is 1, otherwise on
     * OrderPayEatController. It then writes the detail's amount with privilege, formatted by
     * bigDecimal2String_2, to the customer display.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, final ProductData productData) {
        if (checkBoxSearchClear.isSelected()) {
            // Clearing fires the search text listener with empty text, which calls initData and
            // brings back the selected category's products.
            textFieldSearch.clear();
        }
        onItemClickListener.onClick(orderDetailData);

        if (productData.getIsPackage() == ProductData.TRUE) {
            if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
                BrilezoController.getController(OrderEatFirstController.class).onPackage();
            }else {
                BrilezoController.getController(OrderPayEatController.class).onPackage();
            }
        }
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege()));
    }

    @Override
    protected void onStartRepeat() {
        // Restores the auto-focus choice from the user config key "switch_auto_focus", defaulting
        // to false.
        checkBoxAutoFocus.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_auto_focus", false));
        if (checkBoxAutoFocus.isSelected()) {
            // A cancelled java.util.Timer cannot be scheduled again, so a fresh Timer is made. The
            // old one is cancelled first so its thread and task stop.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // MyTask first runs after 500 ms and then every 500 ms.
            timer.schedule(new MyTask(), 500, 500);
        }
        textFieldSearch.clear();
    }

    @Override
    protected void onControl() {
        BrilezoDataObservable<ProductCategoryData> tableObservable = CateAppManager
                .getInstance().getCateTableManager().getProductCategoryTable()
                .getTableObservable();
        // Any add, delete or update of category rows rebuilds the category buttons. Products
        // reload only if that rebuild changes a group's selected toggle.
        tableObservable.addObserver(new BrilezoDataObserver<ProductCategoryData>() {

            @Override
            public void dataAdd(ArrayList<ProductCategoryData> dataList) {
                refresh();
            }

            @Override
            public void dataDelete(ArrayList<ProductCategoryData> dataList) {
                refresh();
            }

            @Override
            public void dataUpdate(ArrayList<ProductCategoryData> dataList) {
                refresh();
            }
        });
        addObservable(tableObservable);

        BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager()
                .getProductTable().getTableObservable();
        // Product table changes also only rebuild the category rows, because a category's product
        // list decides whether initCategory selects it.
        productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
            @Override
            public void dataUpdate(ArrayList<ProductData> dataList) {
                refresh();
            }

            @Override
            public void dataDelete(ArrayList<ProductData> dataList) {
                refresh();
            }

            @Override
            public void dataAdd(ArrayList<ProductData> dataList) {
                refresh();
            }
        });
        addObservable(productObservable);

        // A main category with no children counts as a leaf: its id becomes selectId, its products
        // load, and the details row is unmanaged. A category with children shows the details row
        // and builds its buttons, and selecting one of those loads the products.
        groupMain.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
                        buttonDetailsLeft.setManaged(false);
                        buttonDetailsRight.setManaged(false);
                        scrollDetails.setManaged(false);
                        hboxVfpCategory.setManaged(false);
                        selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                        initData();
                    } else {
                        productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
                        buttonDetailsLeft.setManaged(true);
                        buttonDetailsRight.setManaged(true);
                        scrollDetails.setManaged(true);
                        hboxVfpCategory.setManaged(true);
                        initDeatilsCategory();
                    }
                } else {
                    // A null new value means the user clicked the already selected button.
                    // Selecting the old one again keeps exactly one main category selected.
                    oldValue.setSelected(true);
                }
                // Any category change closes an open keyboard panel or temporary form.
                if (isManaged) {
                    search(false);
                }
                if (isTemp) {
                    tempProduct(false);
                }
            }
        });

        groupDetails.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    // A details button always maps to a leaf category, so its id goes straight
                    // into selectId.
                    selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    initData();
                } else {
                    oldValue.setSelected(true);
                }
                if (isManaged) {
                    search(false);
                }
                if (isTemp) {
                    tempProduct(false);
                }
            }
        });

        // Fires on both focus gain and loss. Each time, it makes this field the keyboard target
        // and gives it the "text-field-foused" style after clearing both fields.
        textFieldPrecisionSearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                setAllNotFocused();
                textFieldPrecisionSearch.getTextField().getStyleClass().add("text-field-foused");
                isPrecision = true;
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

        // Non-empty text runs an exact code or pycode search. Empty text restores the selected
        // category's products.
        textFieldPrecisionSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    searchData(newValue);
                } else {
                    initData();
                }
            }
        });

        // Non-empty text runs findDataBySearch through searchDataByBlurry. Empty text restores the
        // category list.
        textFieldBlurrySearch.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    searchDataByBlurry(newValue);
                } else {
                    initData();
                }
            }
        });

        scrollMain.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                scrollMainWidth = newValue.doubleValue();
            }
        });

        scrollDetails.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                scrollDetailsWidth = newValue.doubleValue();       
            }
        });

        // When the details content is narrower than its viewport there is nothing to scroll, so
        // both arrows are unstyled and disabled. Otherwise setDetailsButton styles them by scroll
        // position and they are enabled.
        hboxVfpCategory.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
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

        // Same rule for the main row, using scrollMainWidth.
        hboxStairCategory.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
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

        flPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Rejected text is replaced by the old value, and that change fires this listener
                // again with text that passes. For example "12.345" fails the pattern and goes
                // back to "12.34"; "1000000.5" matches but compares greater than 1000000, so it is
                // reverted; "1000000" itself is accepted.
                if (newValue != null) {
                    // 格式化， 数字和小数点
                    if (newValue.equals(".") || newValue.equals("-")
                            || !newValue.matches("\\d*([.]\\d{0,2})?$") // 控制输入数量，整数位6位，小数位2位
                            || BrilezoUtilsBigDecimal.getBigDecimal(newValue)
                            .compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                        flPrice.getTextField().setText(oldValue);
                    }
                }
            }
        });

        
        // In scan mode only the first character schedules searchOrder, 500 ms later, so the lookup
        // runs once on whatever text has arrived by then; later characters schedule nothing.
        // Outside scan mode, every change runs the fuzzy search. Empty text restores the category
        // list.
        textFieldSearch.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    if (checkBoxSearchOrder.isSelected()) {
                        if (newValue.length() == 1) {
                            Timeline timeLine = new Timeline(new KeyFrame(Duration.millis(500), ae -> searchOrder()));
                            timeLine.play();
                        }
                    } else {
                        searchDataByBlurry(newValue);
                    }
                } else {
                    initData();
                }
            }
        });

        scrollContent.vvalueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Reaching the bottom of the scroll range appends the next page of products.
                if (scrollContent.getVvalue() == 1.0D) {
                    showData(false);
                }
            }
        });
        
        flowContent.setOnScroll(new EventHandler<ScrollEvent>() {

            @Override
            public void handle(ScrollEvent event) {
                // A downward wheel also appends a page. This still fires when the pane has nothing
                // to scroll and its vvalue cannot reach 1.0.
                if (event.getDeltaY() < 0) {
                    // 向下滚动
                    showData(false);
                }
            }
        });

        // Outside scan mode, Enter adds a product only when the current list holds exactly one
        // match, using the same status, offer time, listener and type checks as a click. With zero
        // or several matches nothing happens and the text stays.
        textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER && checkBoxSearchOrder.isSelected() == false) {
                    if (!textFieldSearch.getText().trim().isEmpty()) {
                        if (flowCellList.size() == 1) {
                            final ProductData productData = flowCellList.get(0);

                            if (productData.getStatus() == 1
                                    && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)
                                    && onItemClickListener != null) {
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
                                    BrilezoController.getController(
                                            InputWeighInfoController.class).setProduct(productData,
                                                    "eatIn");
                                    BrilezoController.getController(
                                            InputWeighInfoController.class)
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
                                    BrilezoController.getController(
                                            InputWeighPreController.class).setProduct(productData,
                                                    "eatIn");
                                    BrilezoController.getController(
                                            InputWeighPreController.class)
                                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });
                                } else {
                                    OrderDetailData orderDetailData = CateAppManager
                                            .getInstance().getRestaurantWorker()
                                            .createOrderDetailDataByProduct(
                                                    productData,
                                                    "eatIn", 1);
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            }
                            // The field is cleared after a single match even when the checks above
                            // prevented the add.
                            textFieldSearch.clear();
                        }
                    }
                }
            }
        });
        
        checkBoxAutoFocus.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The choice is saved to the user config at once, so onStartRepeat reads it back
                // next time.
                CateXmlConfig.getUserConfig().setValue("switch_auto_focus", newValue);
                CateXmlConfig.getUserConfig().saveConfig();
                if (newValue) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new MyTask(), 500, 500);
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
     * Scan lookup on the trimmed search text. It goes on only when findDataByScanOrder returns
     * exactly one product within its offer time. The product that is added is the one
     * CateSerializableManager returns for that id, and the method stops when there is none or its
     * status is not 1.
     */
    private void searchOrder() {
        // The text may have been cleared during the 500 ms delay; in that case there is nothing to
        // look up.
        if (textFieldSearch.getText().trim().isEmpty()) {
            return;
        }
        ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().getProductTable()
                .findDataByScanOrder(textFieldSearch.getText().trim());

        if (productDatas.size() == 1
                && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productDatas.get(0))) {
            final ProductData productData = CateSerializableManager.getInstance()
                    .findProductData(productDatas.get(0).getId());
            if (productData == null) {
                return;
            }
            if (productData.getStatus() != 1) {
                return;
            }
            if (onItemClickListener != null) {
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
                    BrilezoController.getController(
                            InputWeighInfoController.class).setProduct(productData,
                                    "eatIn");
                    BrilezoController.getController(
                            InputWeighInfoController.class)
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
                    BrilezoController.getController(
                            InputWeighPreController.class).setProduct(productData,
                                    "eatIn");
                    BrilezoController.getController(
                            InputWeighPreController.class)
                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else {
                    OrderDetailData orderDetailData = CateAppManager
                            .getInstance().getRestaurantWorker()
                            .createOrderDetailDataByProduct(
                                    productData,
                                    "eatIn", 1);
                    afterCreateOrderDetail(orderDetailData, productData);
                }
            }
            // Reached only on a single match, so the field is cleared after a scan that found one
            // product, whether or not it was added. Other results leave the text in place.
            if (!textFieldSearch.getText().trim().isEmpty()) {
                textFieldSearch.clear();
            }
        }
    }

    private void refresh() {
        initCategory();
    }

    /**
     * Rebuilds the main category row from the "eatIn" categories in sorted order. Buttons are
     * reused by index, extra buttons past the list are detached from the row but kept in the
     * cache, and the initial selection is chosen by the position rules.
     */
    private void initCategory() {
        productCategoryDatas = CateSerializableManager.getInstance()
                .getProductCategoryDataStandard("eatIn");
        Collections.sort(productCategoryDatas);
        for (final ProductCategoryData categoryData : productCategoryDatas) {
            ToggleButton button;
            // The index in the sorted list ties each category to its cached button slot.
            final int index = productCategoryDatas.indexOf(categoryData);
            if (index < buttonCache.size()) {
                button = buttonCache.get(index);
                // A reused button is appended only when the row has fewer children than this index
                // plus one, which happens after an earlier rebuild trimmed it off.
                if (hboxStairCategory.getChildren().size() <= index) {
                    hboxStairCategory.getChildren().add(button);
                }
            } else {
                button = new ToggleButton();
                buttonCache.add(button);
                hboxStairCategory.getChildren().add(button);
            }
            button.setText(categoryData.getName());
            button.setToggleGroup(groupMain);
            button.setUserData(categoryData);

            if (categoryData.getChildren() != null) {
                for (Long childId : categoryData.getChildren()) {
                    // For a parent category, the first child with a non-null product list makes
                    // this button the initial selection and shows the details row. The details
                    // listener then chooses the child, so selectId is not set here.
                    if (position == 0 && CateSerializableManager.getInstance()
                            .findProductList(childId, "eatIn") != null) {
                        button.setSelected(true);
                        buttonDetailsLeft.setManaged(true);
                        buttonDetailsRight.setManaged(true);
                        scrollDetails.setManaged(true);
                        hboxVfpCategory.setManaged(true);
                        position++;
                    } else {
                        // On later rebuilds, a parent is selected again when selectId is one of
                        // its children that still has products.
                        if (selectId == childId && CateSerializableManager.getInstance()
                                .findProductList(childId, "eatIn") != null) {
                            button.setSelected(true);
                        }
                    }
                }
            } else {
                // A leaf category with products becomes the initial selection, and its id is
                // stored directly in selectId.
                if (position == 0 && CateSerializableManager.getInstance().findProductList(categoryData.getId(),
                        "eatIn") != null) {
                    button.setSelected(true);
                    selectId = categoryData.getId();
                    buttonDetailsLeft.setManaged(false);
                    buttonDetailsRight.setManaged(false);
                    scrollDetails.setManaged(false);
                    hboxVfpCategory.setManaged(false);
                    position++;
                } else if (selectId == categoryData.getId() && CateSerializableManager.getInstance()
                        .findProductList(categoryData.getId(), "eatIn") != null) {
                    button.setSelected(true);
                }
            }
        }
        // For example, with 5 buttons in the row and 3 categories now, children 3 and 4 are
        // removed from the row; they stay in buttonCache for later reuse.
        if (productCategoryDatas.size() < hboxStairCategory.getChildren().size()) {
            hboxStairCategory.getChildren().remove(productCategoryDatas.size(),
                    hboxStairCategory.getChildren().size());
        }

        setMainButton();
    }

    /**
     * Resolves the selected parent's child ids into categories, drops ids that do not resolve,
     * sorts them, and binds them to cached buttons in groupDetails. Selecting a button here fires
     * the details listener, which sets selectId and loads products.
     */
    private void initDeatilsCategory() {
        detaislCategroys.clear();
        for (Long childId : productCategoryDetailsDatas) {
            ProductCategoryData categoryData = CateSerializableManager.getInstance().findProductCategoryData(
                    childId, "eatIn");
            if (categoryData != null) {
                detaislCategroys.add(categoryData);
            }
        }
        Collections.sort(detaislCategroys);
        if (productCategoryDetailsDatas != null) {
            int i = 0;
            for (final ProductCategoryData data : detaislCategroys) {
                ToggleButton button2;
                int index = detaislCategroys.indexOf(data);
                if (index < buttonChildCache.size()) {
                    button2 = buttonChildCache.get(index);
                    // A reused button is added only if the row is short and does not already hold
                    // it, which keeps a node from being added twice.
                    if (hboxVfpCategory.getChildren().size() <= index
                            && !hboxVfpCategory.getChildren().contains(button2)) {
                        hboxVfpCategory.getChildren().add(button2);
                    }
                } else {
                    button2 = new ToggleButton();
                    buttonChildCache.add(button2);
                    hboxVfpCategory.getChildren().add(button2);
                }
                button2.setText(data.getName());
                button2.setToggleGroup(groupDetails);
                button2.setUserData(data);
                if (selectId == data.getId()) {
                    button2.setSelected(true);
                }
                // When selectId is not one of this parent's children, for example it still points
                // at a leaf under another main category, the first sorted child is selected; i
                // stops later children from being forced too.
                if (i == 0 && !productCategoryDetailsDatas.contains(selectId)) {
                    button2.setSelected(true);
                    i++;
                }
            }
            // Child buttons past the current count are detached from the row but stay in
            // buttonCache.
            if (detaislCategroys.size() < hboxVfpCategory.getChildren().size()) {
                hboxVfpCategory.getChildren().remove(detaislCategroys.size(), hboxVfpCategory.getChildren().size());
            }
        }
        setDetailsButton();
    }

    /**
     * Reloads flowCellList from the selected category. It redraws the grid on the FX thread and
     * may start one background thread that downloads product logos and redraws again. When
     * selectId is 0 the list is cleared and only the arrows are restyled.
     */
    public void initData() {
        flowCellList.clear();
        if (selectId != 0) {
            ArrayList<ProductData> productDatas = CateSerializableManager.getInstance()
                    .findProductList(selectId, "eatIn");
            if (productDatas != null) {
                for (ProductData productData : productDatas) {
                    // Products with status 3 are left out, and products already listed are
                    // skipped.
                    if (productData.getStatus() != 3) {
                        if (!flowCellList.contains(productData)) {
                            flowCellList.add(productData);
                        }
                    }
                }
                // runLater defers the redraw to the FX thread after the current event has been
                // handled.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        showData(true);
                    }
                });

                // Thread.enumerate copies the active threads of the current group into the array;
                // unused slots stay null and are skipped.
                Thread[] ts = new Thread[Thread.activeCount()];
                Thread.enumerate(ts);
                boolean downTheadIsExist = false;
                for (Thread thread : ts) {
                    if (thread != null) {
                        if (thread.getName().equals(threadName)) {
                            downTheadIsExist = true;
                            break;
                        }
                    }
                }
                if (!downTheadIsExist) {
                    // Runs under threadName. The latch is sized to the product count and passed to
                    // each downProductLogo call, the thread waits on it, and it redraws on the FX
                    // thread when isNeed2Refresh is true after the loop.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isNeed2Refresh = false;
                            CountDownLatch countDown = new CountDownLatch(productDatas.size());
                            for (ProductData productData : productDatas) {
                                isNeed2Refresh = CateAppManager.getInstance().getRestaurantWorker()
                                        .downProductLogo(productData, countDown);
                            }
                            try {
                                countDown.await();
                                if (isNeed2Refresh) {
                                    Platform.runLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            showData(true);
                                        }
                                    });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }, threadName);
                    t.start();
                }
            } else {
                // A null product list leaves flowCellList empty, so showData(true) hands an empty
                // list to setDatas.
                showData(true);
            }
        }
        setMainButton();
        setDetailsButton();
    }

    /**
     * Sorts flowCellList and puts it in the flow pane. At most MAX_SHOW_COUNT items go in at once;
     * longer lists are appended page by page on each call, and isReload starts again from page 1.
     */
    private void showData(boolean isReload) {
        Collections.sort(flowCellList);

        if (flowCellList.size() > MAX_SHOW_COUNT) {
            if (isReload) {
                curProductPage = 1;
            }
            productPageBean = new PageBean(flowCellList.size(), MAX_SHOW_COUNT);
            productPageBean.setCurPage(curProductPage);
            int pagesSize = productPageBean.getPageSize();
            // If PageBean reports 40 per page and there are 95 products, page 1 covers 0 to 39,
            // page 2 covers 40 to 79, and page 3 covers 80 to 94 because toIndex is capped at 95.
            int firstIndex = (curProductPage - 1) * pagesSize;
            int toIndex = curProductPage * pagesSize;
            if (toIndex > flowCellList.size()) {
                toIndex = flowCellList.size();
            }
            // Once the page number has run past the end, the start falls back to 0 and PageBean
            // goes back to page 1. The check below still compares curProductPage with the page
            // count before anything is appended.
            if (firstIndex > toIndex) {
                firstIndex = 0;
                productPageBean.setCurPage(1);
            }
            List<ProductData> datas = flowCellList.subList(firstIndex, toIndex);
            if (curProductPage <= productPageBean.getPageCount()) {
                for (ProductData productData : datas) {
                    // Each product is passed with its absolute index in the sorted list, so
                    // appended pages continue after the cells already shown.
                    productFlowManager.initData(productData, firstIndex);
                    firstIndex++;
                }
                curProductPage++;
            }
        } else {
            // A list of MAX_SHOW_COUNT items or fewer is given to the manager in one call.
            productFlowManager.setDatas(flowCellList);
        }
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each step is 1/(floor(row width / viewport width) + 1) of the scroll range. For a 1000 px
     * row in a 400 px viewport that is 1/3, so three clicks cross the whole range.
     */
    @FXML
    public void mainLeft() {
        scrollMain.setHvalue(
                scrollMain.getHvalue() - 1.0 / ((int) (hboxMainWidth / scrollMainWidth) + 1));
        setMainButton();
    }

    @FXML
    public void mainRight() {
        scrollMain.setHvalue(
                scrollMain.getHvalue() + 1.0 / ((int) (hboxMainWidth / scrollMainWidth) + 1));
        setMainButton();
    }

    @FXML
    public void detailsLeft() {
        scrollDetails.setHvalue(scrollDetails.getHvalue()
                - 1.0 / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1));
        setDetailsButton();
    }

    @FXML
    public void detailsRight() {
        scrollDetails.setHvalue(scrollDetails.getHvalue()
                + 1.0 / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1));
        setDetailsButton();
    }

    /**
     * A styled arrow shows there is room to scroll that way: left while hvalue is above 0, right
     * while it is below 1.0. add can insert the class more than once over repeated calls, and
     * removeAll strips every copy.
     */
    private void setMainButton() {
        if (scrollMain.getHvalue() != 0) {
            buttonMainLeft.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
        }
        if (scrollMain.getHvalue() != 1.0) {
            buttonMainRight.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    /**
     * Same rule as setMainButton, applied to the details row and its arrows.
     */
    private void setDetailsButton() {
        if (scrollDetails.getHvalue() != 0) {
            buttonDetailsLeft.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
        }
        if (scrollDetails.getHvalue() != 1.0) {
            buttonDetailsRight.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    /**
     * Attaches or detaches the keyboard search panel (hboxSearch holding vboxSearch and
     * gridPaneKeyboard) under vboxRoot and unmanages or manages the search bar. Calls must
     * alternate true and false, because JavaFX rejects adding a node that is already a child.
     */
    public void search(boolean isManaged) {
        this.isManaged = isManaged;
        hboxSearch.setManaged(isManaged);
        hboxSearchBar.setManaged(!isManaged);
        if (isManaged) {
            vboxRoot.getChildren().add(hboxSearch);
            hboxSearch.getChildren().add(vboxSearch);
            hboxSearch.getChildren().add(gridPaneKeyboard);

            // Focusing fires the precision field's focus listener, which makes it the keyboard
            // target.
            textFieldPrecisionSearch.getTextField().requestFocus();

            // Clearing non-empty text fires the field listeners, which call initData.
            textFieldPrecisionSearch.getTextField().setText("");
            textFieldBlurrySearch.getTextField().setText("");
        } else {
            vboxRoot.getChildren().remove(hboxSearch);
            hboxSearch.getChildren().remove(vboxSearch);
            hboxSearch.getChildren().remove(gridPaneKeyboard);
        }
    }

    /**
     * Attaches or detaches the temporary dish form under vboxRoot and clears its inputs when it
     * opens. As with search, calls must alternate. Closing either panel manages the search bar
     * again.
     */
    public void tempProduct(boolean isTemp) {
        this.isTemp = isTemp;
        gridPaneTemp.setManaged(isTemp);
        hboxSearchBar.setManaged(!isTemp);
        if (isTemp) {
            vboxRoot.getChildren().add(gridPaneTemp);

            tfTempName.setText("");
            flPrice.getTextField().setText("");
            taRemark.setText("");
        } else {
            vboxRoot.getChildren().remove(gridPaneTemp);
        }
    }

    public boolean isManaged() {
        return isManaged;
    }

    /**
     * Only changes the flag; search(boolean) both sets it and moves the nodes.
     */
    public void setManaged(boolean isManaged) {
        this.isManaged = isManaged;
    }

    public boolean isTemp() {
        return isTemp;
    }

    /**
     * Only changes the flag; tempProduct(boolean) both sets it and moves the nodes.
     */
    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    /**
     * Exact code or pycode search. Each hit is replaced by its CateSerializableManager copy, and
     * the method skips hits with no copy, status 3 or duplicates. A cached-pool task then starts
     * the logo downloads, posts one redraw at once, waits on the latch and posts a second redraw.
     */
    private void searchData(String code) {
        flowCellList.clear();
        final ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().getProductTable()
                .findDataByCodeOrPycode(code);

        if (productDatas != null) {
            for (ProductData productData : productDatas) {
                ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                if (product != null) {
                    if (product.getStatus() != 3) {
                        if (!flowCellList.contains(product)) {
                            flowCellList.add(product);
                        }
                    }
                }
            }
            BrilezoThreadManager.getInstance().executeCached(new Runnable() {

                @Override
                public void run() {
                    // The latch is sized to the raw search results, not to the filtered
                    // flowCellList.
                    CountDownLatch countDown = new CountDownLatch(productDatas.size());

                    for (ProductData productData : productDatas) {
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                    }
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            showData(true);
                        }
                    });
                    // 等待同步完成 再显示
                    try {
                        countDown.await();
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {
                                showData(true);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The return skips the redraw below; the background task performs it. A null result
            // falls through and clears the grid.
            return;
        }
        showData(true);
    }

    /**
     * Same steps as searchData, except that the candidates come from findDataBySearch.
     */
    private void searchDataByBlurry(String code) {
        flowCellList.clear();
        final ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().getProductTable()
                .findDataBySearch(code);
        if (productDatas != null) {
            for (ProductData productData : productDatas) {
                ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                if (product != null) {
                    if (product.getStatus() != 3) {
                        if (!flowCellList.contains(product)) {
                            flowCellList.add(product);
                        }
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
                            showData(true);
                        }
                    });
                    // 等待同步完成 再显示
                    try {
                        countDown.await();
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {
                                showData(true);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        showData(true);
    }

    /**
     * Receives each OrderDetailData built here, both from product add paths and from onSure for a
     * temporary dish.
     */
    public interface ItemClickListener {
        void onClick(OrderDetailData orderDetailData);
    }

    /**
     * Applies one on-screen key to the target field's trimmed text: btnClear empties it, btnDel
     * drops the last character, and any other button appends its label. Writing the result back
     * fires the field listener, so "AB" plus key "C" becomes "ABC" and runs searchData("ABC"). Del
     * on empty text leaves it empty.
     */
    public void keyboardButtonClick(ActionEvent btn) {
        if (isPrecision) {
            keyboardValue = textFieldPrecisionSearch.getTextField().getText().trim();
        } else if (isBlurry) {
            keyboardValue = textFieldBlurrySearch.getTextField().getText().trim();
        }
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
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

    /**
     * Clears both keyboard target flags and removes the focus style from both search fields.
     */
    private void setAllNotFocused() {
        isPrecision = false;
        isBlurry = false;
        textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
        textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
    }

    /**
     * Checks that name and price are not empty, showing a toast and keeping the form open if one
     * is. It then builds a detail from the trimmed name, the price, the selected make item's id,
     * the discount flag and the remark, and shows the entered price on the customer display. The
     * form closes whether or not a listener is set.
     */
    @FXML
    public void onSure() {
        if (tfTempName.getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("菜名名称不能为空", 1);
            return;
        }
        if (flPrice.getTextField().getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("菜名价格不能为空", 1);
            return;
        }
        if (onItemClickListener != null) {
            onItemClickListener.onClick(CateAppManager
                    .getInstance().getRestaurantWorker()
                    .createOrderDetailDataByTempProduct(tfTempName.getText().trim(),
                            BrilezoUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()),
                            comBoboxArea.getSelectionModel().getSelectedItem().getId(),
                            rbDiscount.isSelected(), taRemark.getText().trim()));
            CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal
                            .getBigDecimal(flPrice.getTextField().getText().trim())));
        }
        tempProduct(false);
    }

    @FXML
    public void onCancel() {
        tempProduct(false);
    }

    /**
     * Runs on the Timer thread every 500 ms. While none of the listed inputs has focus and the
     * combo popup is closed, it moves focus to textFieldSearch through the worker's runAndWait, so
     * typing into other inputs is not interrupted.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            if (!textFieldBlurrySearch.getTextField().isFocused()
                    && !textFieldPrecisionSearch.getTextField().isFocused()
                    && !tfTempName.isFocused()
                    && !flPrice.getTextField().isFocused()
                    && !taRemark.isFocused()
                    && !comBoboxArea.isShowing()
                    && !textFieldSearch.isFocused()
            ) {
                CateAppManager.getInstance().getRestaurantWorker().runAndWait(new Runnable() {

                    @Override
                    public void run() {
                        textFieldSearch.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Stops the auto-focus timer without changing the checkbox, so onStartRepeat or ticking the
     * checkbox can start a new one.
     */
    public void timerCancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
