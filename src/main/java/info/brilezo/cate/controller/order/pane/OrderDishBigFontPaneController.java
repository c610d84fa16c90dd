/*
 * Runs a large-font dish-ordering pane with three paged areas: top-level category buttons (twelve
 * per page, in two rows), an optional single row of six sub-category buttons, and a flow of
 * product cells (twenty-five per page). Choosing a category sets selectId, and initData then lists
 * that category's products. The plain search field, or the precise and fuzzy fields with their
 * on-screen keyboard, replace that listing with search results; reloadProducts picks whichever
 * source is active. Clicking a product builds an OrderDetailData, through a dialog for some
 * product types, and passes it to the registered listener. Observers on the category and product
 * tables rebuild the buttons or reload the current page when data changes.
 */
package info.brilezo.cate.controller.order.pane;

import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.flowcell.ProductBigFontCellController;
import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderPayEatNewController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class OrderDishBigFontPaneController extends BrilezoController {
	/**
	 * Receives each order detail built from a clicked product. The cell handler only builds a
	 * detail when a listener is set, so afterCreateOrderDetail can call it without a null check.
	 */
	public interface BigFontItemClickListener {
		public void onClick(OrderDetailData orderData);
	}
	public static final String PANE_NAME = "order/pane/order_dish_big_font_pane";
	/**
	 * Both buttons share rbGroup. The selection is stored as the "switch_order_model" user
	 * setting: false for rbContractions and true for rbBigFont.
	 */
	@FXML private RadioButton rbContractions,rbBigFont;
	private ToggleGroup rbGroup;
	
	/**
	 * A top-level page holds two rows of this count (12 buttons), and a sub-category page holds
	 * one row (6 buttons).
	 */
	private static int CATEGORY_SIZE_MAX = 6;//每行显示几个分类
	/**
	 * The product page size is this value squared: 5 × 5 = 25 cells.
	 */
	private static int PRODUCT_SIZE_MAX = 5;
	private CateAppManager cateApp;
	@FXML private GridPane gpCategory;
	private ArrayList<ProductCategoryData> productCategoryDatas;//大分类
	private ToggleGroup categoryGroup;
	/**
	 * Offset of the first top-level category on the current page. It moves in steps of 12.
	 */
	private int position = 0;
	@FXML private Button btnCategoryLast,btnCategoryNext;
	@FXML private GridPane gpCategoryDetails;//二级分类
	/**
	 * Ids of the selected top-level category's children. This stays null until a category with
	 * children is chosen.
	 */
	private ArrayList<Long> productCategoryDetailsDatas;
	/**
	 * The child categories resolved from productCategoryDetailsDatas, with unknown ids dropped,
	 * sorted for display.
	 */
	private ArrayList<ProductCategoryData> detaislCategroys;
	private ToggleGroup categoryDetailsGroup;
	/**
	 * Offset of the first sub-category on the current page. It moves in steps of 6.
	 */
	private int flag = 0;
	@FXML private Button btnDetailsLeft,btnDetailsRight;
	@FXML private VBox vboxRoot;
	/**
	 * Detached from vboxRoot at start-up and inserted at position 1 only while the selected
	 * top-level category has children.
	 */
	@FXML private GridPane gridPaneCategoryDetails;
	
	/**
	 * Id of the category whose products are listed. While it is 0, initData skips the category
	 * listing entirely.
	 */
	private long selectId;
	/**
	 * The slice of productDatas shown on the current page, handed to productFlowManager.
	 */
	private ArrayList<ProductData> flowCellList;
	private BrilezoFlowCellManager<ProductData> productFlowManager;
	private BigFontItemClickListener onItemClickListener = null;
	@FXML private FlowPane flowContent;
	/**
	 * Offset of the first product on the current page. It moves in steps of 25 and is reset to 0
	 * whenever the category or a search text changes.
	 */
	private int index = 0;
	@FXML private Button btnProductLast,btnProductNext;
	/**
	 * The full filtered result list (category or search) that each page slice is cut from.
	 */
	private ArrayList<ProductData> productDatas;
	
	@Override
	protected void onCreate() {
		rbGroup = new ToggleGroup();
		rbContractions.setToggleGroup(rbGroup);
		rbBigFont.setToggleGroup(rbGroup);
		// The sub-category row is hidden until a category with children is selected.
		vboxRoot.getChildren().remove(gridPaneCategoryDetails);
		// These lists and groups must exist before initCategory, which clears the lists and
		// attaches buttons to the groups.
		mainTBs = new ArrayList<ToggleButton>();
		detailsTBs = new ArrayList<ToggleButton>();
		cateApp = CateAppManager.getInstance();
		categoryGroup = new ToggleGroup();
		categoryDetailsGroup = new ToggleGroup();
		detaislCategroys = new ArrayList<ProductCategoryData>();
		flowCellList = new ArrayList<ProductData>();
		productDatas = new ArrayList<ProductData>();
		initCategory();
		// Each product cell's node carries its ProductBigFontCellController as user data, which
		// the click handler uses to reach the clicked ProductData.
		productFlowManager = new BrilezoFlowCellManager<ProductData>(flowContent,
				"flowcell/product_big_font_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						ProductBigFontCellController controller = (ProductBigFontCellController) ((Node) event.getSource())
								.getUserData();
						final ProductData productData = controller.getItem();
						// A click is ignored unless the product status is 1, the restaurant
						// worker's productOfferTime check passes, and a listener is set.
						if(productData.getStatus() == 1 && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)){
							if(onItemClickListener != null){
								// Types 2, 4 and 8 each open a dialog for the extra input. That
								// dialog's confirm callback finishes the order through
								// afterCreateOrderDetail.
								if(productData.getType() == 2){//时价
									CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
									getController(InputProductTimePriceController.class)
											.setProduct(productData,"eatIn");
									getController(InputProductTimePriceController.class)
											.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData,productData);
										}
									});
								}else if(productData.getType() == 4){//称重
									CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
									getController(InputWeighInfoController.class)
											.setProduct(productData,"eatIn");
									getController(InputWeighInfoController.class)
											.setConfirmListener(new InputWeighInfoController.ConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData orderDetailData) {
												afterCreateOrderDetail(orderDetailData,productData);
											}
									});
								}else if(productData.getType() == 8){
									CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
									getController(InputWeighPreController.class)
											.setProduct(productData,"eatIn");
									getController(InputWeighPreController.class)
											.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData orderDetailData) {
												afterCreateOrderDetail(orderDetailData,productData);
											}
									});
								}else{
									afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker()
											.createOrderDetailDataByProduct(productData,"eatIn",1),productData);
								}
							}
						}
					}
		});
		// Starts with the keyboard search area hidden and the plain search bar shown.
		search(false);
	}
	
	@Override
	protected void onStartRepeat() {
		// Both buttons read the same key, so exactly one ends up selected. A change then runs the
		// rbGroup listener, which saves the setting and restyles the order screen.
		rbContractions.setSelected(!CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false));
		rbBigFont.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false));
		// Clearing the search text, if it had any, fires its listener, which resets paging and
		// returns to the category listing.
		textFieldSearch.setText("");
		initCategory();
	}
	
	@Override
	protected void onStart() {
		initCategory();
	}
	
	/**
	 * Passes the detail to the listener first. For a package product, it tells the order
	 * controller matching the branch's online method (1, or any other value) to handle it. Finally
	 * it writes the discounted amount, formatted by bigDecimal2String_2, to the customer display
	 * in mode 2.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData,ProductData productData){
		onItemClickListener.onClick(orderDetailData);
		if(productData.getIsPackage() == ProductData.TRUE){//套餐
			if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1){
				getController(OrderEatFirstController.class).onPackage();
			}else{
				getController(OrderPayEatNewController.class).onPackage();
			}
		}
		CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege()));
	}
	
	private ArrayList<ToggleButton> mainTBs;
	private ProductCategoryData curMainCategory;
	/**
	 * Rebuilds the current top-level page from the "eatIn" category list. Example with 15
	 * categories: at position 0, 0 + 12 < 15, so buttons 0–11 are placed, with column (i −
	 * position) % 6 and row 1 from offset 6 on. At position 12, 24 ≥ 15, so only buttons 12–14 are
	 * placed. Names longer than 6 characters get a line break at their midpoint; an 8-character
	 * name is split after character 4.
	 */
	private void initCategory() {
		mainTBs.clear();
		gpCategory.getChildren().clear();
		productCategoryDatas = CateSerializableManager.getInstance().
				getProductCategoryDataStandard("eatIn");
		Collections.sort(productCategoryDatas);
		int i;
		if(position + 2*CATEGORY_SIZE_MAX < productCategoryDatas.size()){
			for(i = position; i < position + 2*CATEGORY_SIZE_MAX; i++){
				final ToggleButton button = new ToggleButton();
				StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
				button.setText(name.length() > 6 ? name.insert(name.length()/2,"\n").toString():name.toString());
				button.setToggleGroup(categoryGroup);
				button.setUserData(productCategoryDatas.get(i));
				mainTBs.add(button);
				gpCategory.add(button, (i-position) % CATEGORY_SIZE_MAX, (i-position) >= CATEGORY_SIZE_MAX?1:0);
				// curMainCategory is compared by reference, so it is only re-fired if the category
				// manager returns the same object. With nothing remembered, the page's first
				// button is fired instead.
				if(curMainCategory != null){
					if(curMainCategory == productCategoryDatas.get(i)){
						mainTBs.get(i - position).fire();
					}
				}else{
					mainTBs.get(0).fire();
				}
			}
		}else{
			for(i = position; i < productCategoryDatas.size(); i++){
				final ToggleButton button = new ToggleButton();
				StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
				button.setText(name.length() > 6 ? name.insert(name.length()/2,"\n").toString():name.toString());
				button.setToggleGroup(categoryGroup);
				button.setUserData(productCategoryDatas.get(i));
				mainTBs.add(button);
				gpCategory.add(button, (i-position) % CATEGORY_SIZE_MAX, (i-position) >= CATEGORY_SIZE_MAX?1:0);
				if(curMainCategory != null){
					if(curMainCategory == productCategoryDatas.get(i)){
						mainTBs.get(i - position).fire();
					}
				}else{
					mainTBs.get(0).fire();
				}
			}
		}
		setMainButton();
	}
	
	/**
	 * Nothing is rebuilt when the selected category has no child id list.
	 */
	private void initDetailsDatas(){
		detaislCategroys.clear();
		if(productCategoryDetailsDatas != null){
			for (Long id : productCategoryDetailsDatas) {
				ProductCategoryData categoryData = CateSerializableManager.getInstance().
						findProductCategoryData(id, "eatIn");
				if(categoryData != null){
					detaislCategroys.add(categoryData);
				}
			}
			Collections.sort(detaislCategroys);
			initDeatilsCategory();
		}
	}
	
	private ArrayList<ToggleButton> detailsTBs;
	private ProductCategoryData curDetailsCategory;
	/**
	 * Builds one row of up to six sub-category buttons starting at flag, using the same break rule
	 * as initCategory. Because flag is always a multiple of 6, i % 6 equals i − flag. For example,
	 * flag 6 and i 8 give index 2 in detailsTBs.
	 */
	private void initDeatilsCategory() {
		gpCategoryDetails.getChildren().clear();
		detailsTBs.clear();
		int i;
		if(flag + CATEGORY_SIZE_MAX < detaislCategroys.size()){
			for(i = flag; i < flag + CATEGORY_SIZE_MAX; i++){
				final ToggleButton button2 = new ToggleButton();
				StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
				button2.setText(name.length() > 6 ? name.insert(name.length()/2,"\n").toString():name.toString());
				button2.setToggleGroup(categoryDetailsGroup);
				button2.setUserData(detaislCategroys.get(i));
				button2.getStyleClass().add("toggle-button-details");
				gpCategoryDetails.add(button2, (i-flag) % CATEGORY_SIZE_MAX, 0);
				detailsTBs.add(button2);
				if(curDetailsCategory != null){
					if(curDetailsCategory == detaislCategroys.get(i)){
						detailsTBs.get(i % CATEGORY_SIZE_MAX).fire();
					}
				}else{
					detailsTBs.get(0).fire();
				}
			}
		}else{
			for(i = flag; i < detaislCategroys.size(); i++){
				final ToggleButton button2 = new ToggleButton();
				StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
				button2.setText(name.length() > 6 ? name.insert(name.length()/2,"\n").toString():name.toString());
				button2.setToggleGroup(categoryDetailsGroup);
				button2.setUserData(detaislCategroys.get(i));
				button2.getStyleClass().add("toggle-button-details");
				gpCategoryDetails.add(button2, (i-flag) % CATEGORY_SIZE_MAX, 0);
				detailsTBs.add(button2);
				if(curDetailsCategory != null){
					if(curDetailsCategory == detaislCategroys.get(i)){
						detailsTBs.get(i % CATEGORY_SIZE_MAX).fire();
					}
				}else{
					detailsTBs.get(0).fire();
				}
			}
		}
		setDetailsButton();
	}
	
	/**
	 * Reloads the listing, in search mode only when the plain search field has text.
	 */
	public void refresh()
	{
		initData(!textFieldSearch.getText().isEmpty());
	}
	
	/**
	 * Fills productDatas either from a fuzzy search on the trimmed search text or from selectId's
	 * "eatIn" product list. Products with status 3 and duplicates are dropped, and the slice from
	 * index is then shown. Example with 30 products: index 0 gives 0 + 25 < 30, so items 0–24 are
	 * shown; index 25 gives items 25–29.
	 */
	private void initData(boolean isSearch){
		flowCellList.clear();
		productDatas.clear();
		if(isSearch && !textFieldSearch.getText().isEmpty()){
			ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().
					getProductTable().findDataByCodeAndBlurry(textFieldSearch.getText().trim());
			if(datas != null){
				Collections.sort(datas);
				 for(ProductData productData:datas){
					 // Search hits are swapped for the product held by CateSerializableManager
					 // under the same id. Hits it does not know are skipped.
					 ProductData data = CateSerializableManager.getInstance().findProductData(productData.getId());
					 if(data != null && data.getStatus() != 3 && !productDatas.contains(data)){
						 productDatas.add(data);
					 }
				 }
				 if(index + PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX < productDatas.size()){
						for(int i = index; i < index+PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX; i++){
							flowCellList.add(productDatas.get(i));
						}
					}else{
						for(int i = index; i < productDatas.size(); i++){
							flowCellList.add(productDatas.get(i));
						}
					}
				 // The page slice is sorted again after being cut, so order within a page follows
				 // the products' own ordering.
				 Collections.sort(flowCellList);
				 productFlowManager.setDatas(flowCellList);
			}
		}else{
			if(selectId != 0){
				ArrayList<ProductData> datas = CateSerializableManager.getInstance().
						findProductList(selectId, "eatIn");
				if(datas != null){
					Collections.sort(datas);
					 for(ProductData productData:datas){
						 if(productData.getStatus() != 3 && !productDatas.contains(productData)){
							 productDatas.add(productData);
						 }
					 }
					 if(index + PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX < productDatas.size()){
							for(int i = index; i < index+PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX; i++){
								flowCellList.add(productDatas.get(i));
							}
						}else{
							for(int i = index; i < productDatas.size(); i++){
								flowCellList.add(productDatas.get(i));
							}
						}
				}
				// If findProductList returns null, the flow is set to an empty list.
				Collections.sort(flowCellList);
				productFlowManager.setDatas(flowCellList);
			}
		}
		// Button states are recomputed for every mode, including the case where selectId is 0.
		setProductButton();
	}
	
	/**
	 * True while the keyboard search area is shown. In that state, text in the precise or fuzzy
	 * field overrides the category listing in reloadProducts.
	 */
	private boolean isManaged = false;
	@FXML private VBox vboxSearch;
	@FXML private GridPane gridPaneKeyboard;
	@FXML private HBox hboxSearch;
	@FXML private TextField textFieldSearch;
	
	/**
	 * Runs a precise search by code or pycode through findDataByCodeOrPycode. It applies the same
	 * status-3 and duplicate filtering as initData, then shows the page at index without
	 * re-sorting the slice.
	 */
	private void searchData(String code){
		flowCellList.clear();
		productDatas.clear();
		ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().
				getProductTable().findDataByCodeOrPycode(code);
		if(datas != null){
			 Collections.sort(datas);
			 for(ProductData productData:datas){
				 ProductData data = CateSerializableManager.getInstance().findProductData(productData.getId());
				 if(data != null && data.getStatus() != 3 && !productDatas.contains(data)){
					 productDatas.add(data);
				 }
			 }
			 showSearchPage();
		}
		setProductButton();
	}
	
	/**
	 * Cuts the page at index from productDatas into flowCellList, using the same 25-item rule as
	 * initData.
	 */
	private void showSearchPage(){
		if(index + PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX < productDatas.size()){
			for(int i = index; i < index+PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX; i++){
				flowCellList.add(productDatas.get(i));
			}
		}else{
			for(int i = index; i < productDatas.size(); i++){
				flowCellList.add(productDatas.get(i));
			}
		}
		productFlowManager.setDatas(flowCellList);
	}
	
	/**
	 * Re-runs whichever listing is active: the precise field first, then the fuzzy field (both
	 * only while the keyboard search is shown), otherwise initData. Paging and product table
	 * changes go through here so the current search is kept.
	 */
	private void reloadProducts(){
		if(isManaged && !textFieldPrecisionSearch.getTextField().getText().isEmpty()){
			searchData(textFieldPrecisionSearch.getTextField().getText());
		}else if(isManaged && !textFieldBlurrySearch.getTextField().getText().isEmpty()){
			searchDataByBlurry(textFieldBlurrySearch.getTextField().getText());
		}else{
			initData(!textFieldSearch.getText().isEmpty());
		}
	}
	
	
	/**
	 * Same as searchData, but matches with findDataByCodeAndBlurry.
	 */
	private void searchDataByBlurry(String code){
		flowCellList.clear();
		productDatas.clear();
		ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().
				getProductTable().findDataByCodeAndBlurry(code);
		if(datas != null){
			 Collections.sort(datas);
			 for(ProductData productData:datas){
				 ProductData data = CateSerializableManager.getInstance().findProductData(productData.getId());
				 if(data != null && data.getStatus() != 3 && !productDatas.contains(data)){
					 productDatas.add(data);
				 }
			 }
			 showSearchPage();
		}
		setProductButton();
	}
	
	@Override
	protected void onControl() {
		// A null new value is ignored, so the setting is only saved when a button becomes
		// selected.
		rbGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if(newValue != null){
					if(newValue == rbContractions){
						CateXmlConfig.getUserConfig().setValue("switch_order_model", Boolean.valueOf(false));
					}else {
						CateXmlConfig.getUserConfig().setValue("switch_order_model", Boolean.valueOf(true));
					}
					CateXmlConfig.getUserConfig().saveConfig();
					getController(OrderPayEatNewController.class).orderStyle();
				}
			}
		});
		// A null new value means the selected button was deselected, and the old one is
		// reselected. A leaf category hides the sub-row and lists its own products. A parent
		// category shows the sub-row, resets its paging, and builds sub-buttons; firing one of
		// them sets selectId through the sub-category listener.
		categoryGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if(newValue != null){
					if(((ProductCategoryData) newValue.getUserData()).getChildren() == null){
						if(vboxRoot.getChildren().contains(gridPaneCategoryDetails)){
							vboxRoot.getChildren().remove(gridPaneCategoryDetails);
						}
						selectId = ((ProductCategoryData) newValue.getUserData()).getId();
					}else{
						if(!vboxRoot.getChildren().contains(gridPaneCategoryDetails)){
							vboxRoot.getChildren().add(1,gridPaneCategoryDetails);
						}
						productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
						flag = 0;
						curDetailsCategory = null;
						initDetailsDatas();
					}
					curMainCategory = ((ProductCategoryData) newValue.getUserData());
					index = 0;
					initData(false);
				}else{
					oldValue.setSelected(true);
				}
				// Selecting a category always clears the plain search, and closes the keyboard
				// search if it is open.
				textFieldSearch.setText("");
				if(isManaged){
					search(false);
				}
			}
		});
		
		// Same reselect rule as the top-level group. A sub-category is remembered only after its
		// products are loaded.
		categoryDetailsGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if(newValue != null){
					selectId = ((ProductCategoryData) newValue.getUserData()).getId();
					index = 0;
					initData(false);
					curDetailsCategory = ((ProductCategoryData) newValue.getUserData());
				}else{
					oldValue.setSelected(true);
				}
				textFieldSearch.setText("");
				if(isManaged){
					search(false);
				}
			}
		});
		
		// Any edit restarts paging at 0. Text switches to search mode, and empty text returns to
		// the category listing.
		textFieldSearch.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				index = 0;
				if(!newValue.isEmpty()){
					// Keeps focus in the field when text arrives from outside, for example through
					// onSearch.
					textFieldSearch.requestFocus();
					initData(true);
				}else{
					initData(false);
				}
			}
		});
		// Any add, delete or update in the category table rebuilds the current top-level page.
		BrilezoDataObservable<ProductCategoryData> tableObservable = CateAppManager.getInstance().getCateTableManager().getProductCategoryTable().getTableObservable();
		tableObservable.addObserver(new BrilezoDataObserver<ProductCategoryData>() {
		@Override
		public void dataAdd(ArrayList<ProductCategoryData> datas) {
				initCategory();
			}
			
			@Override
			public void dataDelete(ArrayList<ProductCategoryData> datas) {
				initCategory();
			}
			
			@Override
			public void dataUpdate(ArrayList<ProductCategoryData> datas) {
				initCategory();
			}
		});
		addObservable(tableObservable);
		// Product table changes reload through reloadProducts, so an active search is kept rather
		// than replaced by the category listing.
		BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable();
		productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
			@Override
			public void dataUpdate(ArrayList<ProductData> datas) {
				reloadProducts();
			}
			
			@Override
			public void dataDelete(ArrayList<ProductData> datas) {
				reloadProducts();
			}
			
			@Override
			public void dataAdd(ArrayList<ProductData> datas) {
				reloadProducts();
			}
		});
		addObservable(productObservable);
		// The product method table is registered without an observer of its own here.
		addObservable(cateApp.getCateTableManager().getProductMethodTable().getTableObservable());
		
		// Runs on both gaining and losing focus. Each run clears both flags and highlights, then
		// marks this field as the keyboard target.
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
		
		// Typing runs a precise search. Clearing the field falls back to refresh, which uses the
		// plain search text or the category.
		textFieldPrecisionSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				index = 0;
				if(!newValue.isEmpty()){
					searchData(newValue);
				}else{
					refresh();
				}
			}
		});
		
		// Same as the precise field, but with the fuzzy search.
		textFieldBlurrySearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				index = 0;
				if(!newValue.isEmpty()){
					searchDataByBlurry(newValue);
				}else{
					refresh();
				}
			}
		});
	}
	
	/*
	 * 搜索
	 */
	public void onSearch(String value) {
		// Appending fires the search field's text listener, which restarts paging and searches.
		textFieldSearch.appendText(value);
	}
	
	/**
	 * Next is disabled when position + 12 ≥ size, and Last when position < 12. For example,
	 * exactly 12 categories at position 0 disable both.
	 */
	private void setMainButton(){
		
		btnCategoryLast.getStyleClass().removeAll("button-pages-unable");
		btnCategoryNext.getStyleClass().removeAll("button-pages-unable");
		btnCategoryNext.setDisable(false);
		btnCategoryLast.setDisable(false);
		if(position + 2*CATEGORY_SIZE_MAX >= productCategoryDatas.size()){
			btnCategoryNext.getStyleClass().add("button-pages-unable");
			btnCategoryNext.setDisable(true);
		}
		if(position - 2*CATEGORY_SIZE_MAX < 0){
			btnCategoryLast.getStyleClass().add("button-pages-unable");
			btnCategoryLast.setDisable(true);
		}
	}
	
	/**
	 * Steps back one page of 12, clamping at 0.
	 */
	@FXML public void onCategoryLast(){
		if(position - 2*CATEGORY_SIZE_MAX < 0){
			position = 0;
			initCategory();
		}else{
			position = position - 2*CATEGORY_SIZE_MAX;
			initCategory();
		}
		setMainButton();
	}
	
	/**
	 * Has no upper bound of its own and relies on setMainButton disabling the button on the last
	 * page.
	 */
	@FXML public void onCategoryNext(){
		position = position + 2*CATEGORY_SIZE_MAX;
		initCategory();
		setMainButton();
	}
	
	/**
	 * Same rule as setMainButton, with a page size of 6 and the offset flag.
	 */
	private void setDetailsButton(){
		btnDetailsLeft.getStyleClass().removeAll("button-pages-unable");
		btnDetailsRight.getStyleClass().removeAll("button-pages-unable");
		btnDetailsLeft.setDisable(false);
		btnDetailsRight.setDisable(false);
		if(flag + CATEGORY_SIZE_MAX >= detaislCategroys.size()){
			btnDetailsRight.getStyleClass().add("button-pages-unable");
			btnDetailsRight.setDisable(true);
		}
		if(flag - CATEGORY_SIZE_MAX < 0){
			btnDetailsLeft.getStyleClass().add("button-pages-unable");
			btnDetailsLeft.setDisable(true);
		}
	}
	
	/**
	 * Steps back one sub-category page, clamping at 0.
	 */
	@FXML public void onDetailsLeft(){
		if(flag - CATEGORY_SIZE_MAX < 0){
			flag = 0;
			initDeatilsCategory();
		}else{
			flag = flag - CATEGORY_SIZE_MAX;
			initDeatilsCategory();
		}
		setDetailsButton();
	}
	
	/**
	 * Has no upper bound of its own and relies on setDetailsButton disabling the button.
	 */
	@FXML public void onDetailsRight(){
		flag = flag + CATEGORY_SIZE_MAX;
		initDeatilsCategory();
		setDetailsButton();
	}
	
	/**
	 * Example with 30 products at index 25: Last is enabled because 25 − 25 = 0 is not below 0,
	 * and Next is disabled because 50 ≥ 30.
	 */
	private void setProductButton(){
		btnProductLast.getStyleClass().removeAll("button-pages-unable");
		btnProductNext.getStyleClass().removeAll("button-pages-unable");
		btnProductLast.setDisable(false);
		btnProductNext.setDisable(false);
		
		if(index - PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX < 0){
			btnProductLast.getStyleClass().add("button-pages-unable");
			btnProductLast.setDisable(true);
		}
		if(index + PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX >= productDatas.size()){
			btnProductNext.getStyleClass().add("button-pages-unable");
			btnProductNext.setDisable(true);
		}
	}

	/**
	 * Steps back 25 products, clamping at 0, then reloads whichever listing is active.
	 */
	@FXML public void onProductLast(){
		if(index - PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX < 0){
			index = 0;
			reloadProducts();
		}else{
			index = index - PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX;
			reloadProducts();
		}
		setProductButton();
	}
	
	/**
	 * Has no upper bound of its own and relies on setProductButton disabling Next on the last
	 * page.
	 */
	@FXML public void onProductNext(){
		index = index + PRODUCT_SIZE_MAX*PRODUCT_SIZE_MAX;
		reloadProducts();
		setProductButton();
	}
	
	//键盘事件
	private String keyboardValue = "";
	@FXML private Button btnDel,btnClear;
	/**
	 * Re-reads the target field's text, applies Clear, Del (drop the last character) or appends
	 * the key's label, then writes the result back. Writing back fires that field's text listener,
	 * which searches. If neither field has been focused, nothing is written.
	 */
	@FXML public void keyboardButtonClick(ActionEvent btn) {
		if (isPrecision) {
			keyboardValue = textFieldPrecisionSearch.getTextField().getText().trim();
		} else if (isBlurry) {
			keyboardValue = textFieldBlurrySearch.getTextField().getText().trim();
		}
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnClear) {
			keyboardValue = "";
		}else if(button == btnDel){
			if(keyboardValue.length() > 0){
			keyboardValue = keyboardValue.substring(0,keyboardValue.length()-1);
			}
		} else{
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		if (isPrecision) {
			textFieldPrecisionSearch.getTextField().setText(keyboardValue.trim());
		} else if (isBlurry) {
			textFieldBlurrySearch.getTextField().setText(keyboardValue.trim());
		}
	}
	
	/**
	 * Must be set before product clicks do anything, since the cell handler checks it.
	 */
	public void setOnItemClickListener(BigFontItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	@FXML private BrilezoLabelField textFieldPrecisionSearch;
	@FXML private BrilezoLabelField textFieldBlurrySearch;
	private boolean isPrecision;
	private boolean isBlurry;
	/**
	 * Shows the keyboard search area and hides the plain search bar when true, and the reverse
	 * when false. Showing appends hboxSearch at the end of vboxRoot, fills it, focuses the precise
	 * field and clears both fields. Clearing a field that had text fires its listener and
	 * refreshes.
	 */
	public void search(boolean isManaged){
		this.isManaged = isManaged;
		hboxSearch.setManaged(isManaged);
		hboxSearch.setVisible(isManaged);
		gridPaneSearchBar.setManaged(!isManaged);
		gridPaneSearchBar.setVisible(!isManaged);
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

	public boolean isManaged() {
		return isManaged;
	}

	/**
	 * Changes only the flag, leaving the layout as it is. reloadProducts and the category
	 * listeners read this flag.
	 */
	public void setManaged(boolean isManaged) {
		this.isManaged = isManaged;
	}
	
	@FXML private GridPane gridPaneSearchBar;
	/**
	 * Resets the keyboard target, so the next focus change decides which field receives keys.
	 */
	private void setAllNotFocused() {
		isPrecision = false;
		isBlurry = false;
		textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
		textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
	}
}
