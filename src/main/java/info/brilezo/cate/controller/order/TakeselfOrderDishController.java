/*
 * Drives the dish-picking pane of a self-service ("selfTake") order: a row of top categories, an
 * optional row of sub-categories, a flow of product cells, a single search bar, a search panel
 * with an on-screen keyboard, and a form for a temporary dish. Category toggles and search text
 * both refill the shared flowCellList, which showData sorts and hands to the cell manager;
 * selectId holds the category whose products are listed. A product picked by click, or by Enter on
 * a lone search hit, opens a price or weighing dialog for types 2, 4 and 8, or else becomes a
 * detail of quantity 1 at once. Every finished detail reaches the registered ItemClickListener
 * through afterCreateOrderDetail. onCreate must run before onControl, since it creates the toggle
 * groups and lists that onControl's listeners use.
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
 * 收银机自助菜品选择
 *
 */
public class TakeselfOrderDishController extends BrilezoController{

	/**
	 * Pane name for this view, in the same form as the PANE_NAME values passed to
	 * loadDialogDataUrl.
	 */
	public static final String PANE_NAME = "order/takeself_order_dish_pane";

	@FXML
	private FlowPane flowContent;
	@FXML
	private ScrollPane scrollContent;

	/**
	 * Renders flowCellList as product_flow_cell cells; its mouse handler is the click path for
	 * ordering a product.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private ItemClickListener onItemClickListener = null;

	/**
	 * Category whose products initData loads; 0 means none, and initData then only clears the
	 * list.
	 */
	private long selectId;

	/**
	 * Top-level categories from the last initCategory, sorted by their sort value.
	 */
	private ArrayList<ProductCategoryData> productCategoryDatas;
	/**
	 * Child category ids of the selected top category; initDeatilsCategory turns them into
	 * sub-category buttons.
	 */
	private ArrayList<Long> productCategoryDetailsDatas;

	/**
	 * Products currently shown; initData and both searches clear and refill it in place, and
	 * showData sorts it before display.
	 */
	private ArrayList<ProductData> flowCellList;

	@Override
	protected void onCreate() {

		scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		flowContent.setOrientation(Orientation.HORIZONTAL);
		// The handler reaches the clicked cell's ProductCellController through the cell node's
		// user data.
		productFlowManager = new BrilezoFlowCellManager<ProductData>(
				flowContent, "flowcell/product_flow_cell", new EventHandler<MouseEvent>(){

					@Override
					public void handle(MouseEvent event) {

						ProductCellController controller =
								(ProductCellController)((Node)event.getSource()).getUserData();

						// A click on the picture sets a flag on the cell controller; it is reset
						// here and the click otherwise ignored, so the next click on the cell body
						// orders.
						if(controller.isClickPicture()){
							controller.setClickPicture(false);	//点击的是图片时不作处理
							return;
						}

						final ProductData productData = controller.getItem();

						// Only products with status 1 that the restaurant worker reports as on
						// offer at this time can be ordered; other clicks do nothing.
						if(productData.getStatus() == 1 &&
								CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)){

							if(onItemClickListener != null){
								// Time-priced dish: the dialog collects the price and calls back
								// with the finished detail; the listener is set on the controller
								// fetched by class after the dialog is shown.
								if(productData.getType() == 2){ //时价菜
									CateDialogHelper.getInstance().loadDialogDataUrl(
											InputProductTimePriceController.PANE_NAME).show();
									BrilezoController.getController(InputProductTimePriceController.class).setProduct(
											productData, "selfTake");
									BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(
											new InputProductTimePriceController.ConfirmListener() {

												@Override
												public void onConfirm(OrderDetailData orderDetailData) {

													afterCreateOrderDetail(orderDetailData,productData);
												}
											});
								}
								else if(productData.getType() == 4){ //称重菜 添加称重信息
									// Weighed dish: the weigh-info dialog adds the weight and
									// calls back through its own listener type.
									CateDialogHelper.getInstance().loadDialogDataUrl(
											InputWeighInfoController.PANE_NAME).show();
									BrilezoController.getController(InputWeighInfoController.class).setProduct(
											productData, "selfTake");
									BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(
											new InputWeighInfoController.ConfirmListener() {

												@Override
												public void onConfirm(
														OrderDetailData orderDetailData) {

													afterCreateOrderDetail(orderDetailData,productData);
												}
											});
								}
								else if (productData.getType() == 8) {    //过秤菜
									// Type 8 goes through the weigh-pre dialog, whose callback
									// interface differs from the other two but ends in the same
									// afterCreateOrderDetail.
									CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
									BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "selfTake");
									BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(
											new InputWeighPreController.WeighPreConfirmListener() {
												@Override
												public void onConfirm(OrderDetailData orderDetailData) {
													afterCreateOrderDetail(orderDetailData, productData);
												}
											}
									);
								}else{

									// Any other type needs no input, so a detail with quantity 1
									// is created and forwarded at once.
									afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().
											createOrderDetailDataByProduct(
											productData, "selfTake", 1),productData);
								}
							}
						}
					}
		});

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		flowCellList = new ArrayList<ProductData>();
	    // Groups and lists are created before the calls below, because initCategory selects
	    // toggles and fills flowCellList and detaislCategroys.
	    groupMain = new ToggleGroup();
		groupDetails = new ToggleGroup();
		productCategoryDetailsDatas = new ArrayList<Long>();
		detaislCategroys = new ArrayList<ProductCategoryData>();

		// Both calls with false take the search panel and the temporary form out of vboxRoot and
		// keep the single search bar managed, so the pane opens in its plain state.
		search(false);

		tempProduct(false);

		setAllNotFocused();

		initCategory();

		//初始化添加region列表
		for(ProductMakeData productMakeData:CateAppManager.getInstance()
				.getCateTableManager().getProductMakeTable().getAllDataListNotDelete()){
			// Area choices for temporary dishes are every undeleted make record; onSure sends the
			// selected item's id.
			comBoboxArea.getItems().add(productMakeData);
		}
		comBoboxArea.getSelectionModel().select(0);
		//搜索栏
		labelSearch.setGraphic(new ImageView(BrilezoResourcesManager.getInstance()
				.getDataImage("timg.jpg")));
	}
	/**
	 * Forwards a finished detail to the listener and, for a package product, then asks the
	 * TakeselfOrderController instance to run onPackage; callers reach it only with a non-null
	 * listener.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData,ProductData productData) {
		onItemClickListener.onClick(orderDetailData);
		if(productData.getIsPackage() == ProductData.TRUE &&
				productData.getIsPackage() == ProductData.TRUE){
			BrilezoController.getController(TakeselfOrderController.class).onPackage();
		}
	}

	@Override
	protected void onControl() {

		// Any add, delete or update in the category or product table rebuilds the category rows
		// through refresh.
		BrilezoDataObservable<ProductCategoryData> categoryObservable =
				CateAppManager.getInstance().getCateTableManager().
				getProductCategoryTable().getTableObservable();
		categoryObservable.addObserver(new BrilezoDataObserver<ProductCategoryData>(){
			public void dataAdd(ArrayList<ProductCategoryData> categoryData) {
				refresh();
			}

			public void dataDelete(ArrayList<ProductCategoryData> categoryData) {
				refresh();
			}

			public void dataUpdate(ArrayList<ProductCategoryData> categoryData) {
				refresh();
			}
		});
		addObservable(categoryObservable);

		BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager().
								getProductTable().getTableObservable();
		productObservable.addObserver(new BrilezoDataObserver<ProductData>() {

			public void dataUpdate(ArrayList<ProductData> productDatas) {
				refresh();
			}

			public void dataDelete(ArrayList<ProductData> productDatas) {
				refresh();
			}

			public void dataAdd(ArrayList<ProductData> productDatas) {
				refresh();
			}
		});
		addObservable(productObservable);

		 // A null new toggle means the selected button was clicked again; reselecting the old one
		 // keeps a top category always selected.
		 groupMain.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			public void changed(ObservableValue<? extends Toggle> ov,
					Toggle toggle, Toggle new_toggle) {
				if (new_toggle != null){
					// A leaf category hides the sub-category row and lists its own products; a
					// parent shows the row and builds it, which selects a sub-category and sets
					// selectId.
					if(((ProductCategoryData)new_toggle.getUserData()).getChildren() == null){
						buttonDetailsLeft.setManaged(false);
						buttonDetailsRight.setManaged(false);
						scrollDetails.setManaged(false);
						hboxVfpCategory.setManaged(false);
						selectId = ((ProductCategoryData)new_toggle.getUserData()).getId();
					}else{
						productCategoryDetailsDatas = ((ProductCategoryData)new_toggle.getUserData()).getChildren();
						buttonDetailsLeft.setManaged(true);
						buttonDetailsRight.setManaged(true);
						scrollDetails.setManaged(true);
						hboxVfpCategory.setManaged(true);
						initDeatilsCategory();
					}
					// Reloads products for selectId; in the parent branch selectId may just have
					// been set by the groupDetails listener.
					initData();
				}else{
					toggle.setSelected(true);
				}
				// Changing category also closes an open search panel or temporary-dish form.
				if(isManaged){
					search(false);
				}
				if(isTemp){
					tempProduct(false);
				}
			}
        });

		// Same rule for sub-categories: reselect on a null toggle, otherwise take the chosen
		// sub-category as selectId and reload.
		groupDetails.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			public void changed(ObservableValue<? extends Toggle> ov,
					Toggle toggle, Toggle new_toggle) {
				if (new_toggle != null){
					selectId = ((ProductCategoryData)new_toggle.getUserData()).getId();
					initData();
				}else{
					toggle.setSelected(true);
				}
				if(isManaged){
					search(false);
				}
				if(isTemp){
					tempProduct(false);
				}
			}
        });

		// Runs on every focus change, gained or lost: both highlights and flags are cleared, then
		// this field is marked as the one keyboardButtonClick writes to.
		textFieldPrecisionSearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>(){

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {

				setAllNotFocused();
				textFieldPrecisionSearch.getTextField().getStyleClass().add("text-field-foused");
				isPrecision = true;
			}
		});

		textFieldBlurrySearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>(){

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {

				setAllNotFocused();
				textFieldBlurrySearch.getTextField().getStyleClass().add("text-field-foused");
				isBlurry = true;
			}
		});

		// Non-empty text lists findDataByCodeOrPycode matches; emptied text restores the selected
		// category's products through initData.
		textFieldPrecisionSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {

				if(!newValue.isEmpty()){
					searchData(newValue);
				}else{
					initData();
				}
			}
		});

		// The fuzzy field does the same through findDataBySearch.
		textFieldBlurrySearch.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {

				if(!newValue.isEmpty()){
					searchDataByBlurry(newValue);
				}else{
					initData();
				}
			}
		});

		// Viewport widths are kept for the arrow step in mainLeft, mainRight, detailsLeft and
		// detailsRight and for the overflow checks below.
		scrollMain.widthProperty().addListener(new ChangeListener<Number>() {
	         public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
	        	 scrollMainWidth = newSceneWidth.doubleValue();
	         }
	     });

		scrollDetails.widthProperty().addListener(new ChangeListener<Number>() {
	         public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
	        	 scrollDetailsWidth = newSceneWidth.doubleValue();
	         }
	     });

		// When the sub-category buttons fit inside the viewport, the arrows lose their highlight
		// and are disabled; otherwise setDetailsButton styles them by scroll position. The stored
		// viewport width is 0 until the scroll pane reports one, so any earlier width counts as
		// overflowing.
		hboxVfpCategory.widthProperty().addListener(new ChangeListener<Number>() {
	         public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
	        	 hboxDetailsWidth = newSceneWidth.doubleValue();
	        	 if(newSceneWidth.doubleValue() < scrollDetailsWidth){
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

		// Same overflow check for the top-category row against scrollMainWidth.
		hboxStairCategory.widthProperty().addListener(new ChangeListener<Number>() {
	         public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
	        	 hboxMainWidth = newSceneWidth.doubleValue();
	        	 if(newSceneWidth.doubleValue() < scrollMainWidth){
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
		flPrice.getTextField().textProperty().addListener(new ChangeListener<String>(){
             @Override
             public void changed(ObservableValue<? extends String> observable,
                     String oldValue, String newValue) {
                 // Rejects a price that is just ".", contains anything but digits and one point,
                 // has more than two decimals, or exceeds 1000000, by restoring the old text.
                 // Example: "12.34" stays, "12.345" reverts to "12.34", "1000000.5" reverts. The
                 // restore fires this listener again with text that already passed.
                 if((newValue!=null)&&
                         (newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$") ||
                                 BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(
                                         BrilezoUtilsBigDecimal.getBigDecimal("1000000")) ==1)){
                     flPrice.getTextField().setText(oldValue);
                 }
             }
         });
		//搜索框监听器
		textFieldSearch.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {

				// Non-empty text in the single search bar focuses it and runs the fuzzy search;
				// empty text reloads the category list.
				if(!newValue.isEmpty()){
					textFieldSearch.requestFocus();
					searchDataByBlurry(newValue);
				}else{
					initData();
				}
			}
		});
		// Characters typed anywhere in the scene are appended to the search bar while the root
		// controller is TakeselfOrderController; empty and space characters are dropped.
		// setOnKeyTyped replaces any handler the scene had before.
		CateAppManager.getInstance().getMainSceneManager().getCurrentScene()
							.setOnKeyTyped(new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent event) {
					//判断当前页面是否是点餐页面
					if(CateAppManager.getInstance().getRootController().getClass() ==
							TakeselfOrderController.class){
						if(!event.getCharacter().isEmpty() &&
								!event.getCharacter().equals(" ")){
							textFieldSearch.appendText(event.getCharacter());
						}
					}
				}
			});

		textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>(){

			@Override
			public void handle(KeyEvent event) {

				// Enter orders only when the text is non-empty and the search left exactly one
				// product, using the same rules as a cell click.
				if(event.getCode() == KeyCode.ENTER && !textFieldSearch.getText().trim()
						.isEmpty() && flowCellList.size() == 1){
					final ProductData productData = flowCellList.get(0);
					if(productData.getStatus() == 1 &&
							CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)){

						if(onItemClickListener != null){
							if(productData.getType() == 2){ //时价菜
								CateDialogHelper.getInstance().loadDialogDataUrl(
										InputProductTimePriceController.PANE_NAME).show();
								BrilezoController.getController(InputProductTimePriceController.class).setProduct(
										productData, "selfTake");
								BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(
										new InputProductTimePriceController.ConfirmListener() {

											@Override
											public void onConfirm(OrderDetailData orderDetailData) {

												afterCreateOrderDetail(orderDetailData,productData);
											}
										});
							}
							else if(productData.getType() == 4){ //称重菜 添加称重信息
								CateDialogHelper.getInstance().loadDialogDataUrl(
										InputWeighInfoController.PANE_NAME).show();
								BrilezoController.getController(InputWeighInfoController.class).setProduct(
										productData, "selfTake");
								BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(
										new InputWeighInfoController.ConfirmListener() {

											@Override
											public void onConfirm(
													OrderDetailData orderDetailData) {

												afterCreateOrderDetail(orderDetailData,productData);
											}
										});
							}
							else if (productData.getType() == 8) {   //过秤菜
								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
								BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "selfTake");
								BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(
										new InputWeighPreController.WeighPreConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData orderDetailData) {
												afterCreateOrderDetail(orderDetailData, productData);
											}
										}
								);
							}else{

								afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().
										createOrderDetailDataByProduct(
										productData, "selfTake", 1),productData);
							}
						}
					}
					// Clearing runs whenever that condition held, ordered or not, and through the
					// text listener reloads the category list.
					textFieldSearch.clear();
				}
			}
		});
	}

	/**
	 * Rebuilds the top categories after a table change and restyles the arrows.
	 */
	private void refresh() {

		initCategory();
		setMainButton();
	}

	/**
	 * 初始化分类
	 */
	private void initCategory() {

		// The old selection's id is captured before the buttons are rebuilt; it is 0 when nothing
		// was selected.
		hboxStairCategory.getChildren().clear();
		Toggle oldMain = groupMain.getSelectedToggle();
		long oldMainId = oldMain == null ? 0 : ((ProductCategoryData) oldMain.getUserData()).getId();

		// Ascending by sort value; the subtraction gives the right sign while the difference fits
		// in an int.
		Comparator<ProductCategoryData> comparator = new Comparator<ProductCategoryData>() {
			@Override
			public int compare(ProductCategoryData o1, ProductCategoryData o2) {
				return o1.getSort() - o2.getSort();
			}
		};

		// The list comes from CateSerializableManager for "selfTake" and is sorted in place.
		productCategoryDatas = CateSerializableManager.getInstance().getProductCategoryDataStandard("selfTake");
		Collections.sort(productCategoryDatas, comparator);

		for(ProductCategoryData categoryData : productCategoryDatas){
			ToggleButton button = new ToggleButton();
			button.setText(categoryData.getName());
			button.setToggleGroup(groupMain);
			button.setUserData(categoryData);
			hboxStairCategory.getChildren().add(button);
			// A rebuild selects the category chosen before, which reloads its products.
			if(position != 0 && oldMainId == categoryData.getId()){
				button.setSelected(true);
			}
			//默认选中第一个有菜品的分类
			if(categoryData.getChildren() != null){
				// position counts default selections and is never reset, so this default applies
				// only to the first build; later builds keep the old selection through the id
				// check above. For a parent, the first child with a product list selects it, and
				// position++ makes every later child and category skip.
				for(Long id : categoryData.getChildren()){
					if(position == 0 &&
							CateSerializableManager.getInstance().findProductList(id, "selfTake")!= null){
						button.setSelected(true);
						productCategoryDetailsDatas = categoryData.getChildren();
						buttonDetailsLeft.setManaged(true);
						buttonDetailsRight.setManaged(true);
						scrollDetails.setManaged(true);
						hboxVfpCategory.setManaged(true);
						position++;
					}
				}
				// The sub-category row is built only for the selected parent. In a build run
				// before onControl attaches its listener, row visibility and loading depend on
				// these direct calls.
				if(button.isSelected()){
					initDeatilsCategory();
				}
			}else{
				// Leaf default: the first category with products is selected, becomes selectId,
				// hides the sub-category row and loads its products.
				if(position == 0 &&
						CateSerializableManager.getInstance().findProductList(categoryData.getId(),
								"selfTake")!= null){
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

		// Each build ends by handing the current flowCellList to the cells.
		productFlowManager.setDatas(flowCellList);
		setMainButton();
	}

	/**
	 * 下面栏目的首先选择项
	 */
	private int flag = 0;
	/**
	 * Resolved child categories of the selected top category; cleared and refilled by
	 * initDeatilsCategory.
	 */
	private ArrayList<ProductCategoryData> detaislCategroys;

	/**
	 * Resolves child ids to categories for "selfTake", dropping ids with no match, sorts them by
	 * their natural order, and rebuilds the sub-category buttons.
	 */
	private void initDeatilsCategory() {

		detaislCategroys.clear();

		for(Long id : productCategoryDetailsDatas){
		 ProductCategoryData categoryData = CateSerializableManager.getInstance().findProductCategoryData(id,
					"selfTake");
		 	if(categoryData!=null){
		 		detaislCategroys.add(categoryData);
		 	}
		}
		Collections.sort(detaislCategroys);

		hboxVfpCategory.getChildren().clear();

		if(productCategoryDetailsDatas != null){
			int i = 0;
			for(ProductCategoryData data : detaislCategroys){
				ToggleButton button2 = new ToggleButton();
				button2.setText(data.getName());
				button2.setToggleGroup(groupDetails);
				button2.setUserData(data);
				// The first button is always selected; when that changes the selection, the
				// groupDetails listener sets selectId and reloads products.
				if(i == 0){
					button2.setSelected(true);
				}

				// flag is incremented once and never reset, so this direct load happens only for
				// the first button of the first build.
				if(flag == 0 && data != null){
					button2.setSelected(true);
					selectId = data.getId();
					initData();
					flag++;
				}
				i++;
				hboxVfpCategory.getChildren().add(button2);
			}
		}
		setDetailsButton();
	}

	/**
	 * Name of the picture-download thread; initData looks it up among live threads before starting
	 * another.
	 */
	private String threadName = "downloadPicture";

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Products with status 3 and duplicates are left out; with no list for the category the
		// result is empty.
		flowCellList.clear();

		if(selectId != 0){

			final ArrayList<ProductData> productDatas = CateSerializableManager.getInstance().findProductList(
					selectId, "selfTake");

			if(productDatas != null){

				for(ProductData productData : productDatas){

					if(productData.getStatus() != 3 &&
							!flowCellList.contains(productData)){
						flowCellList.add(productData);
					}
				}

				// The list is shown at once on the FX thread; pictures are fetched afterwards and
				// the list is shown again once they are done.
				Platform.runLater(new Runnable(){

					@Override
					public void run() {

						showData();
					}
				});

				/**
				 * 开启一个下载所有图片线程后台运行，完成后在刷新显示一次数据
				 */
				Thread[] ts = new Thread[Thread.activeCount()];
				// While any live thread carries threadName, no new download is started for this
				// list.
				Thread.enumerate(ts);

				boolean downTheadIsExist = false;
				for(Thread t : ts){
					if(t != null && t.getName().equals(threadName)){
						downTheadIsExist = true;
					}
				}

				if(!downTheadIsExist){

					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {

							// The latch is sized to every returned product, status 3 included;
							// await returns only after downProductLogo has counted it down that
							// many times, and an interrupt prints the trace and skips the second
							// display.
							final CountDownLatch countDown = new CountDownLatch(productDatas.size());
							for(ProductData productData : productDatas){
								CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
							}

							try {
								countDown.await();
								Platform.runLater(new Runnable(){
									@Override
									public void run() {

										showData();
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}, threadName);
					t.start();
				}
				// Arrow styling is refreshed on both the download path and the path below.
				setMainButton();
				setDetailsButton();
				return;
			}
			// No product list for the category: the now empty list is shown.
			showData();
		}
		setMainButton();
		setDetailsButton();
	}

	/**
	 * Sorts flowCellList by ProductData's natural order and gives that same list to the cell
	 * manager.
	 */
	private void showData(){

		Collections.sort(flowCellList);
		productFlowManager.setDatas(flowCellList);
	}

	public void setOnItemClickListener(ItemClickListener onItemClickListener) {

		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Callback for each order detail built by this pane, from cell clicks, Enter on a lone hit, or
	 * the temporary-dish form.
	 */
	public interface ItemClickListener{

		void onClick(OrderDetailData orderDetailData);
	}

	@FXML
	public void mainLeft(){

		// Scrolls by one page: the step is 1 divided by (how many whole viewports fit in the
		// button row, plus one). Example: a row 1000 wide in a 400 viewport gives 2.5, truncated
		// to 2, so a step of 1/3.
		scrollMain.setHvalue(scrollMain.getHvalue() - 1.0/((int) (hboxMainWidth/scrollMainWidth)+ 1));
		setMainButton();
	}

	@FXML
	public void mainRight(){

		scrollMain.setHvalue(scrollMain.getHvalue() +1.0/ (((int)(hboxMainWidth / scrollMainWidth)) + 1));
		setMainButton();
	}

	@FXML
	public void detailsLeft(){

		// Same stepping for the sub-category row, using the widths stored by its listeners.
		scrollDetails.setHvalue(scrollDetails.getHvalue() - 1.0/(((int)(hboxDetailsWidth / scrollDetailsWidth))+ 1));
		setDetailsButton();
	}
	@FXML
	public void detailsRight(){

		scrollDetails.setHvalue(scrollDetails.getHvalue() + 1.0/((int)(hboxDetailsWidth / scrollDetailsWidth)+ 1));
		setDetailsButton();
	}
	@FXML
    private HBox hboxStairCategory;
	@FXML
    private HBox hboxVfpCategory;
	@FXML
    private ScrollPane scrollMain;
	@FXML
    private ScrollPane scrollDetails;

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
	 * Number of default top-category selections made by initCategory; never reset.
	 */
	private int position = 0;
	/**
	 * Widths written by the width listeners in onControl; 0 until first reported.
	 */
	private double scrollDetailsWidth = 0;
	private double scrollMainWidth = 0;
	private double hboxMainWidth = 0;
	private double hboxDetailsWidth = 0;

	/**
	 * Highlights the left arrow while the row is scrolled off its start (Hvalue not 0) and the
	 * right arrow while not at its end (Hvalue not 1). Each call away from an edge adds the class
	 * again; removeAll drops every copy.
	 */
	private void setMainButton(){

		if(scrollMain.getHvalue() != 0){
			buttonMainLeft.getStyleClass().add("button-arrows-exceed");
		}else{
			buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
		}

		if(scrollMain.getHvalue() != 1){
			buttonMainRight.getStyleClass().add("button-arrows-exceed");
		}else{
			buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
		}
	}

	/**
	 * Same arrow highlighting for the sub-category row.
	 */
	private void setDetailsButton(){

		if(scrollDetails.getHvalue() != 0){
			buttonDetailsLeft.getStyleClass().add("button-arrows-exceed");
		}else{
			buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
		}

		if(scrollDetails.getHvalue() != 1){
			buttonDetailsRight.getStyleClass().add("button-arrows-exceed");
		}else{
			buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
		}
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 临时菜
	 */
	@FXML
	private GridPane gridPaneTemp;	// 临时菜（全）

	@FXML
	private TextField tfTempName;
    @FXML
    private TextFieldLabelPane	flPrice;
    @FXML
    private ComboBox<ProductMakeData> comBoboxArea; //地区
    @FXML 
    private RadioButton rbDiscount; //是否折扣
    @FXML
    private TextArea taRemark;

	/**
	 * Showing the form adds it to vboxRoot, clears name, price and remark, and hides the single
	 * search bar; hiding removes it and shows the bar again. isTemp lets a category change close
	 * it.
	 */
	public  void tempProduct(boolean isTemp){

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

	/**
	 * Keeps the form open with a toast when name or price is empty. Otherwise builds a detail from
	 * the trimmed name, the price as BigDecimal, the selected area's id, the discount flag and the
	 * remark, hands it to the listener and closes the form; the price listener has already limited
	 * the price to two decimals and 1000000.
	 */
	@FXML
	public void onSure(){

		if(tfTempName.getText().isEmpty()){
			CateDialogHelper.getInstance().showToastDialog("菜名名称不能为空", 1);
		}else if(flPrice.getTextField().getText().isEmpty()){
			CateDialogHelper.getInstance().showToastDialog("菜名价格不能为空", 1);
		}else{

			if(onItemClickListener != null){

				/**
				 * 创建OrderDetailData
				 * 添加临时菜：传入 菜名 价格 区域 是否折扣 备注
				 */
				onItemClickListener.onClick(CateAppManager.getInstance().getRestaurantWorker().
						createOrderDetailDataByTempProduct(
						tfTempName.getText().trim(), BrilezoUtilsBigDecimal.getBigDecimal(
						flPrice.getTextField().getText().trim()), comBoboxArea.getSelectionModel().getSelectedItem().getId(),
								rbDiscount.isSelected(),taRemark.getText().trim()));
			}

			tempProduct(false);
		}
	}

	@FXML
	public void onCancel(){

		// Closes the form without creating anything.
		tempProduct(false);
	}

	/**
	 *
	 * 查询相关
	 */
	@FXML
	VBox vboxRoot;	//对应fxml中的vboxRoot
	@FXML
	private VBox vboxSearch;	// 查询 （可关闭）
	@FXML
	private GridPane gridPaneKeyboard;
	@FXML
	private HBox hboxSearch;	// 查询   （全）

	/**
	 * Working text of the on-screen keyboard; reloaded from the active field on each key press.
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
	 * At most one of these two flags is true at a time; setAllNotFocused clears both.
	 */
	private boolean isPrecision;	//是否精确搜索
	private boolean isBlurry;	//是否模糊搜索
	/**
	 * True while the search panel is open; category changes then close it.
	 */
	private boolean isManaged = false;
	private boolean isTemp = false;

	/**
	 * Opening adds hboxSearch with the search box and keyboard to vboxRoot, focuses the precise
	 * field and clears both fields, hiding the single search bar; closing removes them. Clearing a
	 * field that held text fires its listener, which reloads the category list.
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

	public boolean isManaged(){

		return isManaged;
	}

	/**
	 * Only changes the flag; unlike search it leaves the panel as it is.
	 */
	public void setManaged(boolean isManaged){

		this.isManaged = isManaged;
	}

	public boolean isTemp() {
		return isTemp;
	}

	/**
	 * Only changes the flag; unlike tempProduct it leaves the form as it is.
	 */
	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}


	/**
	 * Lists findDataByCodeOrPycode hits, each replaced by the CateSerializableManager product with
	 * the same id; hits with no such product, status 3, or already listed are dropped.
	 */
	private void searchData(String code){

		flowCellList.clear();

		final ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().
				getProductTable().findDataByCodeOrPycode(code);
		if(productDatas != null){

			for(ProductData productData : productDatas){

				final ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
				if(product != null && product.getStatus() != 3 &&
					!flowCellList.contains(product)){

					flowCellList.add(product);
				}
			}
			// The background task starts the logo downloads, shows the list at once, then waits on
			// the latch and shows it again; unlike initData it does not check for a running
			// download thread.
			BrilezoThreadManager.getInstance().executeCached(new Runnable() {

				@Override
				public void run() {
					final CountDownLatch countDown = new CountDownLatch(productDatas.size());
					for(ProductData productData : productDatas){
						CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
					}
					Platform.runLater(new Runnable(){
						@Override
						public void run() {

							showData();
						}
					});

					try {
						countDown.await();
						Platform.runLater(new Runnable(){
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
		// No result list: the cleared, empty list is shown.
		showData();
	}
	/**
	 * Works like searchData but matches through findDataBySearch; both the fuzzy field and the
	 * single search bar use it.
	 */
	private void searchDataByBlurry(String code){

		flowCellList.clear();

		final ArrayList<ProductData> productDatas = CateAppManager.getInstance().getCateTableManager().
				getProductTable().findDataBySearch(code);

		if(productDatas != null){

			for(ProductData productData : productDatas){

				final ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
				if(product != null && product.getStatus() != 3 &&
					!flowCellList.contains(product)){

					flowCellList.add(product);
				}
			}

			BrilezoThreadManager.getInstance().executeCached(new Runnable() {

				@Override
				public void run() {
					final CountDownLatch countDown = new CountDownLatch(productDatas.size());
					for(ProductData productData : productDatas){
						CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
					}
					Platform.runLater(new Runnable(){
						@Override
						public void run() {

							showData();
						}
					});

					try {
						countDown.await();
						Platform.runLater(new Runnable(){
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
	 * Applies an on-screen key to the active search field: btnClear empties it, btnDel drops the
	 * last character, any other button appends its text. Example: "12" with key "3" becomes "123",
	 * then btnDel gives "12". With neither field active only keyboardValue changes. Writing the
	 * text fires the field's listener, which runs the search.
	 */
	public void keyboardButtonClick(ActionEvent btn){

		if(isPrecision){
			keyboardValue = textFieldPrecisionSearch.getTextField().getText().trim();
		}else if(isBlurry){
			keyboardValue = textFieldBlurrySearch.getTextField().getText().trim();
		}

		Button button  = (Button) btn.getSource();
		// Built from the value before any change; only the append branch uses it.
		StringBuilder sb = new StringBuilder(keyboardValue);

		if(button == btnClear){
			keyboardValue = "";
		}else if(button == btnDel){
			if(keyboardValue.length() > 0){
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		}else{
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}

		if(isPrecision){
			textFieldPrecisionSearch.getTextField().setText(keyboardValue.trim());
		}else if(isBlurry){
			textFieldBlurrySearch.getTextField().setText(keyboardValue.trim());
		}
	}

	/**
	 * Called before a field marks itself active, so only one field keeps the highlight class and
	 * flag.
	 */
	private void setAllNotFocused(){

		isPrecision = false;
		isBlurry = false;
		textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
		textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
	}
	
	/**
	 * 
	 * 单查询栏
	 * 
	 */
	@FXML
	private HBox hboxSearchBar;
	@FXML
	private Label labelSearch;
	/**
	 * Filled by typing here or by the scene's key-typed handler in onControl.
	 */
	@FXML
	private TextField textFieldSearch;
}
