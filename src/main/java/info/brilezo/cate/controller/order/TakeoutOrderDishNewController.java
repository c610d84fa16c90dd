/*
 * Drives the takeout dish-picking pane. A top row of categories, plus a second row of child
 * categories when the chosen one has children, sets selectId. initData loads that category's
 * products into flowCellList, and showData sorts the list and hands it to the product flow pane.
 * Clicking a product cell, or pressing Enter when the search bar has left exactly one product
 * listed, builds an OrderDetailData (directly or through a type-specific dialog) and passes it to
 * the registered ItemClickListener. A keypad search panel and a temporary-dish form are swapped
 * into vboxRoot by search and tempProduct, and any category change closes them; table observers
 * rebuild the categories on every category or product change.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.flowcell.ProductCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMakeData;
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
import java.util.Comparator;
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
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * onControl adds listeners to groupMain, groupDetails and flowCellList-backed handlers that
 * onCreate creates, so onCreate has to have run before onControl for those listeners to attach.
 */
public class TakeoutOrderDishNewController extends BrilezoController {
    public final static String PANE_NAME = "order/takeout_order_dish_new_pane";
    @FXML private  FlowPane flowContent;
    @FXML private ScrollPane scrollContent;
    /**
     * Shows flowCellList as product cells in flowContent; initCategory and showData both push the
     * list into it through setDatas.
     */
    private BrilezoFlowCellManager<ProductData> productFlowManager;

    /**
     * Receives every order line built from a cell click, the Enter shortcut or the temporary-dish
     * form; while it is null, clicks and Enter build nothing and onSure only closes the form.
     */
    private ItemClickListener onItemClickListener = null;
    /**
     * Id of the category whose products initData loads; while it is 0, initData only clears
     * flowCellList and refreshes the arrow styles.
     */
    private long selectId;
    private ArrayList<ProductCategoryData> productCategoryDatas;//一级分类信息
    private ArrayList<Long> productCategoryDetailsDatas;//二级分类列表
    /**
     * The one list of products currently shown, shared by category loading, both searches and the
     * Enter shortcut, which reads its size; it is cleared and refilled in place, never replaced,
     * after onCreate.
     */
    private ArrayList<ProductData> flowCellList;

    @FXML private VBox vboxSearch;
    @FXML private GridPane gridPaneKeyboard;
    @FXML private HBox hboxSearch;
    /**
     * Working copy of the flagged search field's text while keyboardButtonClick applies one keypad
     * press.
     */
    private String keyboardValue = "";
    @FXML private Button btnDel;
    @FXML private Button btnClear;
    @FXML private BrilezoLabelField textFieldPrecisionSearch;
    @FXML private BrilezoLabelField textFieldBlurrySearch;
    /**
     * Which search field the keypad writes into; each focus listener first clears both flags and
     * then sets its own, so at most one is true, and the field whose listener ran last wins.
     */
    private boolean isPrecision;
    private boolean isBlurry;
    @FXML VBox vboxRoot;
    /**
     * Name of the logo download thread started by initData, which scans the live threads for this
     * name before starting another.
     */
    private String threadName = "downloadPicture";

    @FXML
    private ScrollPane scrollMain;
    @FXML
    private ScrollPane scrollDetails;
    @FXML private HBox hboxStairCategory;
    @FXML private HBox hboxVfpCategory;
    private ToggleGroup groupMain;
    private ToggleGroup groupDetails;
    @FXML private Button buttonDetailsLeft;
    @FXML private Button buttonDetailsRight;
    @FXML private Button buttonMainLeft;
    @FXML private Button buttonMainRight;
    /**
     * Number of default selections initCategory has made; while it is 0 the first category with
     * products is auto-selected, and once it is nonzero rebuilds reselect the previous top-level
     * category by id instead.
     */
    private int position = 0;
    private int flag = 0;//只在首次初始化二级分类时自动选中
    /**
     * These four widths are kept current by the width listeners in onControl; the arrow handlers
     * divide row width by viewport width to size each scroll step.
     */
    private double scrollDetailsWidth = 0;
    private double scrollMainWidth = 0;
    private double hboxMainWidth = 0;
    private double hboxDetailsWidth = 0;

    @FXML private GridPane gridPaneTemp;
    @FXML private TextField tfTempName;
    @FXML private TextFieldLabelPane flPrice;
    @FXML private ComboBox<ProductMakeData> comBoboxArea;
    @FXML private RadioButton rbDiscount;
    @FXML private TextArea taRemark;

    /**
     * True while the keypad search panel is attached to vboxRoot; category selection listeners
     * read it to close the panel.
     */
    private boolean isManaged = false;
    /**
     * True while the temporary-dish form is attached to vboxRoot; category selection listeners
     * read it to close the form.
     */
    private boolean isTemp = false;
    /**
     * Child categories resolved from the ids in productCategoryDetailsDatas, sorted, backing the
     * buttons of the second row.
     */
    private ArrayList<ProductCategoryData> detaislCategroys;

    @FXML
    private HBox hboxSearchBar;

    @FXML
    private Label labelSearch;

    @FXML
    private TextField textFieldSearch;

    @Override
    protected void onCreate() {
        scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        flowContent.setOrientation(Orientation.HORIZONTAL);
        // All product cells share this handler; the cell's controller is recovered from the
        // clicked node's user data.
        productFlowManager=new BrilezoFlowCellManager<>(flowContent,
                "flowcell/product_flow_cell",new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ProductCellController cellController=(ProductCellController)
                        ((Node) event.getSource()).getUserData();
                // A click on the cell's picture is consumed here: the flag is reset so the next
                // click on the cell counts, and no order line is built.
                if(cellController.isClickPicture()){
                    cellController.setClickPicture(false);
                    return;
                }
                final ProductData productData=cellController.getItem();
                // Only products with status 1 that productOfferTime accepts at this moment can be
                // ordered; any other product ignores the click.
                if (productData.getStatus()==1
                        &&CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
                    if(onItemClickListener!=null){
                        // Types 2, 4 and 8 each open their own input dialog, set up with the
                        // product and the takeOut scene, and the finished line reaches
                        // afterCreateOrderDetail from that dialog's onConfirm callback; every
                        // other type becomes a quantity-1 line at once.
                        if(productData.getType()==2){
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.
                                    PANE_NAME).show();
                            BrilezoController.getController(InputProductTimePriceController.class).
                                    setProduct(productData,"takeOut");
                            BrilezoController.getController(InputProductTimePriceController.class).
                                    setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                        }else if(productData.getType()==4){
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME)
                                    .show();
                            BrilezoController.getController(InputWeighInfoController.class).
                                    setProduct(productData,"takeOut");
                            BrilezoController.getController(InputWeighInfoController.class).
                                    setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData,productData);
                                }
                            });
                        }else if(productData.getType()==8){
                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
                                    .show();
                            BrilezoController.getController(InputWeighPreController.class).
                                    setProduct(productData,"takeOut");
                            BrilezoController.getController(InputWeighPreController.class).
                                    setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData,productData);
                                        }
                                    });
                        }else{
                            afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().
                                    createOrderDetailDataByProduct(productData,
                                            "takeOut",1),productData);
                        }
                    }
                }
            }
        });
        // The collections and toggle groups have to exist before initCategory fills them and
        // before onControl attaches listeners to the groups.
        flowCellList = new ArrayList<>();
        groupMain = new ToggleGroup();
        groupDetails = new ToggleGroup();
        productCategoryDetailsDatas = new ArrayList<>();
        detaislCategroys = new ArrayList<>();
        search(false);//隐藏搜索框
        // Both calls also mark hboxSearchBar as managed, so the plain search bar is the one laid
        // out at start.
        tempProduct(false);
        // Starts with neither keypad search field flagged or highlighted.
        setAllNotFocused();
        initCategory();
        // The temporary-dish form offers every ProductMakeData not marked deleted, with the first
        // one preselected; onSure sends the id of the selected entry.
        for (ProductMakeData productMakeData:CateAppManager.getInstance().getCateTableManager().
                getProductMakeTable().getAllDataListNotDelete()){
            comBoboxArea.getItems().add(productMakeData);
        }
        comBoboxArea.getSelectionModel().select(0);
        labelSearch.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("timg.jpg")));
    }

    /**
     * Hands the new line to the listener, then, for a product whose getIsPackage equals
     * ProductData.TRUE, calls onPackage on the TakeoutOrderController; callers only reach here
     * after checking that the listener is set.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData,ProductData productData){
        onItemClickListener.onClick(orderDetailData);
        if (productData.getIsPackage() == ProductData.TRUE
                && productData.getIsPackage() == ProductData.TRUE) {
            BrilezoController.getController(TakeoutOrderController.class).
                    onPackage();
        }
    }

    @Override
    protected void onControl(){
        // 动态的更新数据
        BrilezoDataObservable<ProductCategoryData> tableObservable =
                CateAppManager.getInstance().getCateTableManager().getProductCategoryTable().
                        getTableObservable();
        // Every add, delete or update in the category table rebuilds both category rows through
        // refresh; addObservable registers the observable with the base controller.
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
        BrilezoDataObservable<ProductData> productObservable =
                CateAppManager.getInstance().getCateTableManager().getProductTable()
                        .getTableObservable();
        // Product changes take the same refresh path, since which products a category has decides
        // the default selection and what the grid lists.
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
        // A top-level category without children hides the child row and becomes selectId itself;
        // one with children shows the row and rebuilds it, and the child selection made there sets
        // selectId. initData then loads products in both cases.
        groupMain.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
                        buttonDetailsLeft.setManaged(false);
                        buttonDetailsRight.setManaged(false);
                        scrollDetails.setManaged(false);
                        hboxVfpCategory.setManaged(false);
                        selectId = ((ProductCategoryData)newValue.getUserData()).getId();
                    } else {
                        productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).
                                    getChildren();
                            buttonDetailsLeft.setManaged(true);
                            buttonDetailsRight.setManaged(true);
                            scrollDetails.setManaged(true);
                            hboxVfpCategory.setManaged(true);
                            initDeatilsCategory();
                    }
                    initData();
                }else{
                    // A null new value means the selected button was clicked off; selecting the
                    // old one again keeps a category selected.
                    oldValue.setSelected(true);
                }
                // Changing category closes the keypad search panel or the temporary-dish form if
                // either is open.
                if(isManaged){
                    search(false);
                }
                if(isTemp){
                    tempProduct(false);
                }
            }
        });
        // Selecting a child category loads its products, with the same re-select and panel-closing
        // rules as the top row.
        groupDetails.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    initData();
                }else {
                    oldValue.setSelected(true);
                }
                if(isManaged){
                    search(false);
                }
                if(isTemp){
                    tempProduct(false);
                }
            }
        });

        // Any focus change on a field highlights that field and flags it as the keypad target,
        // after setAllNotFocused removed the highlight from both.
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

        // Text in the exact search field is matched through findDataByCodeOrPycode; once emptied,
        // the selected category's products come back.
        textFieldPrecisionSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(!newValue.isEmpty()){
                    searchData(newValue);
                }else{
                    initData();
                }
            }
        });
        // The fuzzy search field matches through findDataBySearch, with the same fallback when
        // emptied.
        textFieldBlurrySearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(!newValue.isEmpty()){
                    searchDataByBlurry(newValue);
                }else{
                    initData();
                }
            }
        });

        // Only records the viewport width, used for the arrow step size and for the row-overflow
        // checks below.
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

        // When the child row is narrower than its viewport there is nothing to scroll, so both
        // arrows lose the highlight and are disabled; otherwise setDetailsButton highlights the
        // directions that still have room. Example: a 300-wide row in a 400-wide viewport disables
        // both arrows.
        hboxVfpCategory.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                hboxDetailsWidth = newValue.doubleValue();
                if(newValue.doubleValue() < scrollDetailsWidth){
                    buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
                    buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
                    buttonDetailsLeft.setDisable(true);
                    buttonDetailsRight.setDisable(true);
                }else{
                    setDetailsButton();
                    buttonDetailsLeft.setDisable(false);
                    buttonDetailsRight.setDisable(false);
                }
            }
        });

        // Same overflow check for the top-level row against the recorded top viewport width.
        hboxStairCategory.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                hboxMainWidth = newValue.doubleValue();
                if(newValue.doubleValue() < scrollMainWidth){
                    buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
                    buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
                    buttonMainLeft.setDisable(true);
                    buttonMainRight.setDisable(true);
                }else{
                    setMainButton();
                    buttonMainLeft.setDisable(false);
                    buttonMainRight.setDisable(false);
                }
            }
        });

        // Price text is kept to digits with at most two decimals and no more than 1000000; any
        // other edit is undone by restoring the previous text. Example: 12.5 and 12.50 stay, while
        // 12.505, a lone dot or 1000000.01 revert.
        flPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                if(newValue!=null){
                    if(newValue.equals(".")
                            || !newValue.matches("\\d*([.]\\d{0,2})?$")
                            || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(
                            BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1){
                        flPrice.getTextField().setText(oldValue);
                    }
                }
            }
        });

        // The search bar runs the fuzzy search on every change and returns to the category list
        // when emptied; requestFocus keeps focus on it while the scene handler appends characters.
        textFieldSearch.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(!newValue.isEmpty()){
                    textFieldSearch.requestFocus();
                    searchDataByBlurry(newValue);
                }else {
                    initData();
                }
            }
        });

        // Characters typed anywhere in the current scene are appended to the search bar while the
        // root controller is TakeoutOrderController, so searching needs no click on the field;
        // empty and space characters are dropped. setOnKeyTyped replaces any handler already set
        // on the scene.
        CateAppManager.getInstance().getMainSceneManager().getCurrentScene().setOnKeyTyped(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if(CateAppManager.getInstance().getRootController().getClass() == TakeoutOrderController.class){
                    if(!event.getCharacter().isEmpty() && !event.getCharacter().equals(" "))
                        textFieldSearch.appendText(event.getCharacter());
                }
            }
        });

        // Enter with non-blank text orders the single listed product, applying the same status,
        // offer-time and type checks as a cell click; with zero or several products listed, Enter
        // does nothing and the text stays.
        textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if(event.getCode() == KeyCode.ENTER && !textFieldSearch.getText().trim().isEmpty()){
                    if(flowCellList.size() == 1){
                        final ProductData productData=flowCellList.get(0);
                        if (productData.getStatus()==1
                                &&CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
                            if(onItemClickListener!=null){
                                if(productData.getType()==2){
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.
                                            PANE_NAME).show();
                                    BrilezoController.getController(InputProductTimePriceController.class).
                                            setProduct(productData,"takeOut");
                                    BrilezoController.getController(InputProductTimePriceController.class).
                                            setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });
                                }else if(productData.getType()==4){
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME)
                                            .show();
                                    BrilezoController.getController(InputWeighInfoController.class).
                                            setProduct(productData,"takeOut");
                                    BrilezoController.getController(InputWeighInfoController.class).
                                            setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData,productData);
                                                }
                                            });
                                }else if(productData.getType()==8){
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
                                            .show();
                                    BrilezoController.getController(InputWeighPreController.class).
                                            setProduct(productData,"takeOut");
                                    BrilezoController.getController(InputWeighPreController.class).
                                            setWeighPreConfirmListener(
                                                    new InputWeighPreController.WeighPreConfirmListener() {
                                                        @Override
                                                        public void onConfirm(OrderDetailData orderDetailData) {
                                                            afterCreateOrderDetail(orderDetailData,productData);
                                                        }
                                                    });
                                }else{
                                    afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().
                                            createOrderDetailDataByProduct(productData,
                                                    "takeOut",1),productData);
                                }
                            }
                        }
                        // Clearing fires the search bar listener, which reloads the selected
                        // category's products; this happens even when the single product was not
                        // orderable.
                        textFieldSearch.clear();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the category rows after a table change and refreshes the top-row arrow styles.
     */
    private void refresh() {
        initCategory();
        setMainButton();
    }


    /**
     * Rebuilds the top-level row from the takeout categories. The old selection's id is read
     * before the buttons are cleared so that a later rebuild can select the same category again.
     * On the first pass the first category in sort order that has products, directly or through a
     * child, becomes the default, and position stops further defaults.
     */
    private void initCategory() {
        hboxStairCategory.getChildren().clear();
        Toggle oldMain = groupMain.getSelectedToggle();
        long oldMainId = oldMain == null ? 0 : ((ProductCategoryData) oldMain.getUserData()).getId();
        Comparator<ProductCategoryData> comparator=new Comparator<ProductCategoryData>() {
            @Override
            public int compare(ProductCategoryData o1, ProductCategoryData o2) {
                // Ascending by sort value: a category with sort 1 goes before one with sort 3,
                // since 1 - 3 is negative.
                return o1.getSort()-o2.getSort();
            }
        };
        productCategoryDatas = CateSerializableManager.getInstance().getProductCategoryDataStandard("takeOut");
        // Collections.sort reorders the returned list object itself.
        Collections.sort(productCategoryDatas, comparator);
        for (ProductCategoryData categoryData : productCategoryDatas) {
            ToggleButton button = new ToggleButton();
            button.setText(categoryData.getName());
            button.setToggleGroup(groupMain);
            button.setUserData(categoryData);
            hboxStairCategory.getChildren().add(button);
            // On rebuilds, selects the previously selected category again; selecting fires the
            // groupMain listener, which rebuilds the child row and reloads products.
            if (position != 0 && oldMainId == categoryData.getId()) {
                button.setSelected(true);
            }
            if (categoryData.getChildren() != null) {
                for (Long id : categoryData.getChildren()) {
                    // A non-null findProductList result counts as the child having products; the
                    // first such child makes its parent the default, reveals the child row and
                    // records the parent's children for it.
                    if (position == 0 && CateSerializableManager.getInstance().findProductList(id, "takeOut") != null) {
                        button.setSelected(true);
                        productCategoryDetailsDatas = categoryData.getChildren();
                        buttonDetailsLeft.setManaged(true);
                        buttonDetailsRight.setManaged(true);
                        scrollDetails.setManaged(true);
                        hboxVfpCategory.setManaged(true);
                        position++;
                    }
                }
                // This rebuilds the detail row from productCategoryDetailsDatas, for the selected
                // parent only.
                if (button.isSelected()) {
                    initDeatilsCategory();
                }
            } else {
                // A childless category with products is itself the default: its products load at
                // once and the child row is hidden.
                if (position == 0 && CateSerializableManager.getInstance().findProductList(categoryData.getId(), "takeOut") != null) {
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
        // Pushes whatever flowCellList holds now; initData may redraw it again later through
        // runLater or the download thread.
        productFlowManager.setDatas(flowCellList);
        setMainButton();
    }

    /**
     * Resolves the child ids to categories, dropping ids that no longer resolve, sorts them by
     * their natural ordering and rebuilds the second row. If selectId is one of these children it
     * stays selected, otherwise the first child is; each selection goes through groupDetails,
     * whose listener sets selectId and reloads products.
     */
    private void initDeatilsCategory() {
        detaislCategroys.clear();
        for (Long id:productCategoryDetailsDatas){
            ProductCategoryData categoryData = CateSerializableManager.getInstance().findProductCategoryData(id,"takeOut");
            if (categoryData != null) {
                detaislCategroys.add(categoryData);
            }
        }
        Collections.sort(detaislCategroys);
        hboxVfpCategory.getChildren().clear();
        if (productCategoryDetailsDatas != null) {
            long keepId = 0;
            for (ProductCategoryData data : detaislCategroys) {
                if (data.getId() == selectId) {
                    keepId = selectId;
                }
            }
            int i = 0;
            for (ProductCategoryData data : detaislCategroys) {
                ToggleButton button2 = new ToggleButton();
                button2.setText(data.getName());
                button2.setToggleGroup(groupDetails);
                button2.setUserData(data);
                // Example: children 5, 7 and 9 with selectId 7 select the 7 button; with selectId
                // 3, keepId stays 0 and the button at index 0 is selected.
                if (keepId == 0 ? i == 0 : data.getId() == keepId) {
                    button2.setSelected(true);
                }
                // On the first build ever, the first child is selected and loaded directly, and
                // selectId becomes its id before the later buttons are compared with keepId.
                if(flag == 0){
                    if(data!=null){
                        button2.setSelected(true);
                        selectId = data.getId();
                        initData();
                        flag++;
                    }
                }
                i++;
                hboxVfpCategory.getChildren().add(button2);
            }
        }
        setDetailsButton();
    }

    /**
     * Refills flowCellList with selectId's products, skipping status 3 and duplicates, and queues
     * showData. When the lookup returns null, showData runs at once on the emptied list. Logos are
     * fetched on one named background thread that waits on a latch sized to the product count,
     * which downProductLogo receives for each product, and then redraws so the cells pick up the
     * images.
     */
    private void initData(){
        flowCellList.clear();
        if(selectId!=0){
            final ArrayList<ProductData> productDatas = CateSerializableManager.getInstance().findProductList(selectId, "takeOut");
            if (productDatas != null) {
                for (ProductData productData:productDatas){
                    if (productData.getStatus()==3){
                        continue;
                    }
                    // contains relies on ProductData.equals, so what counts as a duplicate is
                    // whatever that equality defines.
                    if(!flowCellList.contains(productData)){
                        flowCellList.add(productData);
                    }
                }
                // runLater queues the redraw on the JavaFX application thread, after the current
                // event handling.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        showData();
                    }
                });

                // 图片下载线程已在运行时不再重复启动
                Thread[] ts = new Thread[Thread.activeCount()];
                // Thread.enumerate copies the live threads of the current thread group into the
                // array; slots it does not fill stay null, hence the null check. While a download
                // is already running, no new thread starts for this category.
                Thread.enumerate(ts);
                boolean downTheadIsExist = false;
                for (Thread t:ts){
                    if(t!=null) {
                        if (t.getName().equals(threadName)) {
                            downTheadIsExist = true;
                            break;
                        }
                    }
                }
                if(!downTheadIsExist){
                    Thread thread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The latch counts every product returned for the category, including
                            // the status-3 ones that are not listed.
                            final CountDownLatch countDown = new CountDownLatch(productDatas.size());
                            for (ProductData productData:productDatas){
                                CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
                            }
                            try {
                                countDown.await();
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        showData();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    },threadName);
                    thread.start();
                }
                // Arrow styles are refreshed at once, ahead of the queued redraw.
                setMainButton();
                setDetailsButton();
                return;
            }
            showData();
        }
        setMainButton();
        setDetailsButton();
    }

    /**
     * Sorts by ProductData's natural ordering and hands the list to the flow manager; the
     * background paths reach it only through runLater.
     */
    private void showData(){
        Collections.sort(flowCellList);
        productFlowManager.setDatas(flowCellList);
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Callback through which this pane delivers each new order line to its owner.
     */
    public static interface ItemClickListener{
        public void onClick(OrderDetailData orderDetailData);
    }

    /**
     * Scrolls the top row one step, a step being 1/(floor(rowWidth/viewportWidth)+1) of the scroll
     * range. Example: a 1000-wide row in a 400-wide viewport gives floor(2.5)+1 = 3, so each press
     * moves the scroll value by 1/3.
     */
    @FXML
    public void mainLeft() {
        scrollMain.setHvalue(scrollMain.getHvalue()-1.0/((int)(hboxMainWidth/scrollMainWidth)+1));
        setMainButton();
    }
    @FXML
    public void mainRight() {
        scrollMain.setHvalue(scrollMain.getHvalue()+1.0/((int)(hboxMainWidth/scrollMainWidth)+1));
        setMainButton();
    }
    /**
     * Same stepping for the child row, using the recorded child-row and child-viewport widths.
     */
    @FXML
    public void detailsLeft() {
        scrollDetails.setHvalue(scrollDetails.getHvalue()-1.0/((int)(hboxDetailsWidth/scrollDetailsWidth)+1));
        setDetailsButton();
    }
    @FXML
    public void detailsRight() {
        scrollDetails.setHvalue(scrollDetails.getHvalue()+1.0/((int)(hboxDetailsWidth/scrollDetailsWidth)+1));
        setDetailsButton();
    }

    /**
     * Highlights the left arrow unless the row is scrolled fully left (hvalue 0) and the right
     * arrow unless it is fully right (hvalue 1); add can put the class in more than once, and
     * removeAll drops every copy.
     */
    private void setMainButton(){
        if(scrollMain.getHvalue() != 0.0){
            buttonMainLeft.getStyleClass().add("button-arrows-exceed");
        }else {
            buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
        }
        if(scrollMain.getHvalue() != 1.0){
            buttonMainRight.getStyleClass().add("button-arrows-exceed");
        }else {
            buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }
    private void setDetailsButton(){
        if(scrollDetails.getHvalue() != 0.0){
            buttonDetailsLeft.getStyleClass().add("button-arrows-exceed");
        }else {
            buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
        }
        if(scrollDetails.getHvalue() != 1.0){
            buttonDetailsRight.getStyleClass().add("button-arrows-exceed");
        }else {
            buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    /**
     * True attaches the keypad panel, built from vboxSearch and gridPaneKeyboard, and un-manages
     * the search bar; false detaches all three and manages the bar again. Opening focuses the
     * exact field and empties both fields, which reloads the category products if they held text.
     */
    public void search(boolean isManaged){
        this.isManaged = isManaged;
        hboxSearch.setManaged(isManaged);
        hboxSearchBar.setManaged(!isManaged);
        if(isManaged){
            vboxRoot.getChildren().add(hboxSearch);
            hboxSearch.getChildren().add(vboxSearch);
            hboxSearch.getChildren().add(gridPaneKeyboard);
            textFieldPrecisionSearch.getTextField().requestFocus();
            textFieldPrecisionSearch.getTextField().setText("");
            textFieldBlurrySearch.getTextField().setText("");
        }else{
            vboxRoot.getChildren().remove(hboxSearch);
            hboxSearch.getChildren().remove(vboxSearch);
            hboxSearch.getChildren().remove(gridPaneKeyboard);
        }
    }

    /**
     * Shows or hides the temporary-dish form in vboxRoot, un-managing the search bar while it is
     * shown, and empties the name, price and remark each time it opens.
     */
    public void tempProduct(boolean isTemp){
        this.isTemp = isTemp;
        gridPaneTemp.setManaged(isTemp);
        hboxSearchBar.setManaged(!isTemp);
        if(isTemp){
            vboxRoot.getChildren().add(gridPaneTemp);
            tfTempName.setText("");
            flPrice.getTextField().setText("");
            taRemark.setText("");
        }else{
            vboxRoot.getChildren().remove(gridPaneTemp);
        }
    }

    public boolean isManaged() {
        return isManaged;
    }

    /**
     * Changes only the flag and leaves the panel where it is; search keeps the flag and the panel
     * in step.
     */
    public void setManaged(boolean isManaged) {
        this.isManaged = isManaged;
    }

    public boolean isTemp() {
        return isTemp;
    }

    /**
     * Changes only the flag; tempProduct is what attaches or detaches the form.
     */
    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    /**
     * Matches through findDataByCodeOrPycode, then swaps each result for the serialized product
     * with the same id, dropping ids with no such product, status 3 and duplicates. On a cached
     * pool thread it redraws once right away and again when the logo latch reaches zero; a null
     * result redraws the emptied list at once.
     */
    private void searchData(String code){
        flowCellList.clear();
        final ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().
                getProductTable().findDataByCodeOrPycode(code);

        if (productDatas != null) {
            for (ProductData productData:productDatas){
                ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                if(product!=null){
                    if (product.getStatus()==3){
                        continue;
                    }
                    if(!flowCellList.contains(product)){
                        flowCellList.add(product);
                    }
                }
            }

            BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                @Override
                public void run() {
                    final CountDownLatch countDown = new CountDownLatch(productDatas.size());
                    for (ProductData productData:productDatas){
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
                    }
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showData();
                        }
                    });
                    try {
                        countDown.await();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                showData();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        showData();
    }

    /**
     * Same flow as searchData, but products are matched through findDataBySearch.
     */
    private void searchDataByBlurry(String code){
        flowCellList.clear();
        final ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().
                getProductTable().findDataBySearch(code);
        if (productDatas != null) {
            for (ProductData productData:productDatas){
                ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                if(product!=null){
                    if (product.getStatus()==3){
                        continue;
                    }
                    if(!flowCellList.contains(product)){
                        flowCellList.add(product);
                    }
                }
            }

            BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                @Override
                public void run() {
                    final CountDownLatch countDown = new CountDownLatch(productDatas.size());
                    for (ProductData productData:productDatas){
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
                    }
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showData();
                        }
                    });
                    try {
                        countDown.await();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                showData();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        showData();
    }

    /**
     * Applies a keypad press to the flagged search field: clear empties it, delete drops the last
     * character and any other button appends its label. Writing back with setText fires that
     * field's text listener, which runs the search. Example: with 12 in the exact field, a button
     * labeled 3 writes 123 and delete then writes 12. With neither flag set, nothing is written.
     */
    public void keyboardButtonClick(ActionEvent btn) {
        if(isPrecision){
            keyboardValue = textFieldPrecisionSearch.getTextField().getText().trim();
        }else if(isBlurry){
            keyboardValue = textFieldBlurrySearch.getTextField().getText().trim();
        }
        Button button = ((Button)btn.getSource());
        StringBuilder sb = new StringBuilder(keyboardValue);
        if(button == btnClear){
            keyboardValue = "";
        }else if(button == btnDel){
            if(keyboardValue.length() > 0){
                keyboardValue = keyboardValue.substring(0,keyboardValue.length() - 1);
            }
        }else{
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        if(isPrecision){
            textFieldPrecisionSearch.getTextField().setText(keyboardValue.trim());
        }else if(isBlurry){
            textFieldBlurrySearch.getTextField().setText(keyboardValue.trim());
        }
    }
    /**
     * Clears both keypad flags and the focus highlight of both search fields.
     */
    private void setAllNotFocused(){
        isPrecision = false;
        isBlurry = false;
        textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
        textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
    }
    /**
     * An empty name or price shows a toast and keeps the form open; otherwise the trimmed name,
     * price and remark, the selected ProductMakeData id and the discount state become an order
     * line for the listener, and the form closes.
     */
    @FXML
    public void onSure(){
        if(tfTempName.getText().isEmpty()){
            CateDialogHelper.getInstance().showToastDialog("菜名名称不能为空",1);
            return;
        }
        if(flPrice.getTextField().getText().isEmpty() ){
            CateDialogHelper.getInstance().showToastDialog("菜名价格不能为空",1);
            return;
        }
        if (onItemClickListener != null) {
            onItemClickListener.onClick(CateAppManager.getInstance().getRestaurantWorker().
                    createOrderDetailDataByTempProduct(tfTempName.getText().trim(),
                            BrilezoUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()),
                            comBoboxArea.getSelectionModel().getSelectedItem().getId(),
                            rbDiscount.isSelected(), taRemark.getText().trim()));
        }
        tempProduct(false);
    }
    @FXML
    public void onCancel(){
        tempProduct(false);
    }
}
