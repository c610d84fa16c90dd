/*
 * Runs the dine-in ordering screen: a list of order lines beside a center pane that swaps between
 * the dish picker and a shared property/method/package editor. Two toggles switch the list between
 * lines already submitted and lines not yet submitted, held in submintOrderDetails and
 * unSubmitOrderDetails. Lines arrive from dish clicks, the temp-dish dialog and barcode scans, and
 * are edited through dialogs guarded by staff permission checks. Every change to the list runs
 * setBottom, which recomputes the totals, copies the visible new-product list back into
 * unSubmitOrderDetails and pushes both lists to the dual screen. Checkout merges the unsubmitted
 * lines, submits them through the restaurant worker and hands over to the checkout pane.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChooseTableController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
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
import info.brilezo.cate.controller.main.child.EatInProcessOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

/**
 * onCreate builds the child panes and state, onStart shows the empty dish pane, and onControl
 * wires the listeners that keep the list, totals, center pane and customer display in step.
 */
public class OrderPayEatController extends BrilezoController{

	/**
	 * FXML name of this screen, in the same path form used for the child panes passed to
	 * createPaneByFxmlName and changePane.
	 */
	public static String PANE_NAME = "order/order_pay_eat";

	/**
	 * Both child panes are created once in onCreate, and their controllers are read from each root
	 * node's user data; rootPane's center is compared by identity with propertyMethodPane to tell
	 * whether the property/method/package editor is showing.
	 */
	private Parent orderDishPane;
	private Parent propertyMethodPane;

	private OrderDishNewController orderDishController;
	/**
	 * Kept as a field so onStartRepeat can hand the same listener back to the dish controller each
	 * time this screen is entered again.
	 */
	private OrderDishNewController.ItemClickListener itemClickListener;
	private PropertyMethodNewController propertyMethodNewController;

	private CateSerializableManager cateSM;
	private CateAppManager cateAM;

	private ResourceBundle rb;

	@FXML
	private BorderPane rootPane;
	@FXML
	private Label labelOrderDetail;
	@FXML
	private Label tableName;
	@FXML
	private Label productName;
	
	/**
	 * The line that count, gift, discount, price, remark and pane buttons act on. The selection
	 * listener sets it only on a non-null selection, so it survives a deselect; setEnterData,
	 * onDelete on an empty list and setBottom with no unsubmitted lines reset it to null.
	 */
	private OrderDetailData curOrderDetailData = null;
	
	/**
	 * Format taken from the label's initial text; setBottom fills it with the top-level line
	 * count, the total privilege and the total after privilege, in that order.
	 */
	private String orderBottomFormat;
	
	/**
	 * Table picked for the current order; null means none, which goCashier checks when a table is
	 * required and which makes it submit with a people count of 0.
	 */
	private SubbranchTableData curTableData;
	
	/**
	 * Set only by initCurrOrder from CateSerializableManager; null means no open order, which
	 * changes how setEnterData fills the lists and makes the dual screen show 0 people.
	 */
	private OrderInfoData curOrderInfoData;
	
	@FXML
	private Button buttonProperty;
	@FXML
	private Button buttonMethod;
	@FXML
	private Button buttonPackage;
	@FXML
	private ListView<OrderDetailData> listViewOrderInfo;
	
	/**
	 * Set just before an automatic onProperty call so the toast about a product without properties
	 * is skipped once; onProperty resets it whenever it reaches that branch.
	 */
	private boolean isAutoProperty = false;
	
	/**
	 * Always rebuilt as a one-element list holding curOrderInfoData, which may be null, because
	 * dualPanelOrder takes a list of orders.
	 */
	private ArrayList<OrderInfoData> orderInfoDatas;
	
	@FXML
	private ToggleButton tbOrderedProduct;
	@FXML
	private ToggleButton tbNewProduct;
	
	private ToggleGroup orderGroup;
	
	/**
	 * Lines of the open order as loaded by setEnterData, package children included; the ordered
	 * toggle shows only those with a non-zero order id.
	 */
	private ArrayList<OrderDetailData> submintOrderDetails;
	/**
	 * Lines not yet submitted. While the new toggle is selected setBottom copies the visible list
	 * into this one, so the list view is the editing surface and this field is its saved copy;
	 * go2back saves it per order and goCashier submits it.
	 */
	private ArrayList<OrderDetailData> unSubmitOrderDetails;
	
	/**
	 * Set before the list is cleared or rebuilt in code so that setBottom does not copy a
	 * half-built list into unSubmitOrderDetails. setBottom resets it on its first run, so it
	 * guards only the first list change that follows, which in every caller is the clear().
	 */
	private boolean isChange = false;
	
	/**
	 * Gates the customer-display writes in the selection listener and in refresh; give() turns it
	 * off around removals so that dropping the gifted line does not write a subtotal for whatever
	 * line gets selected next.
	 */
	private boolean showCustomerDisplay = true;
	
	@Override
	protected void onCreate() {
		
		// The two toggles form one group, so the group listener in onControl sees every switch
		// between the submitted and unsubmitted views.
		orderGroup = new ToggleGroup();
		tbOrderedProduct.setToggleGroup(orderGroup);
		tbNewProduct.setToggleGroup(orderGroup);
		
		submintOrderDetails = new ArrayList<>();
		unSubmitOrderDetails = new ArrayList<>();
		orderInfoDatas = new ArrayList<>();
		
		cateSM = CateSerializableManager.getInstance();
		
		// The controller of each child pane comes from the pane root's user data, so these casts
		// depend on those FXML files setting their controllers there.
		orderDishPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/order_dish_new_pane2");
		orderDishController = (OrderDishNewController) orderDishPane.getUserData();
		
		propertyMethodPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/property_method_new");
		propertyMethodNewController = (PropertyMethodNewController) propertyMethodPane.getUserData();
		
		// Captured before anything writes the label, because onStart and setBottom replace its
		// text with the formatted result and the format would otherwise be lost.
		orderBottomFormat = labelOrderDetail.getText().trim();
		
		cateAM = CateAppManager.getInstance();
		rb = cateAM.getResourceBundle();
		
	}

	@Override
	protected void onStart() {
		// Shows a zero count and zero amounts until setBottom first runs with real lines.
		labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
		cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
		// Selecting the ordered toggle fires the group listener, which clears the list and fills
		// it with submitted lines that have a non-zero order id.
		tbOrderedProduct.setSelected(true);
	}

	@Override
	public void onShow() {
		// The center pane's user data must be a BrilezoController; the show event is forwarded to
		// it.
		super.onShow();
		((BrilezoController)rootPane.getCenter().getUserData()).onShow();
	}
	
	@Override
	protected void onControl() {
		// Each row is drawn from the order_info_list_cell FXML layout with an OrderDetailData as
		// its item.
		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));

		listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue,
					OrderDetailData newValue) {
				// A null new value (selection cleared, or the item removed) leaves
				// curOrderDetailData unchanged and keeps showing the old line's name, so edit
				// buttons still target the last line picked.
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
				// 判断是不是在属性、做法，使 curOrderDetialData 与 properTyPane 内的属性、做法控制联动起来
				if (rootPane.getCenter() == propertyMethodPane) {
					// With the editor showing, it is reloaded for the newly selected line when
					// that line fits the open mode; otherwise the center goes back to the dish
					// pane so the editor never shows data for a line it cannot edit.
					if (curOrderDetailData != null) {
						if (propertyMethodNewController.isPropertyPane()) {
							// Lines of product type 3, or lines with no ProductData, have no
							// property list, so the property editor is closed for them.
							if (curOrderDetailData.getProductType() == 3
									|| (curOrderDetailData.getProductData() == null)) {
								reset2OrderDishPane();
							} else if (curOrderDetailData.getProductData().getProperties() != null) {
								propertyMethodNewController.initDataProperty(curOrderDetailData.getProductData()
										.getProperties(), curOrderDetailData);
							} else {
								reset2OrderDishPane();
							}
						} else if (propertyMethodNewController.isPackagePane()) {
							// The package editor needs a package line; its groups come from the
							// product map by product id, not from the line itself, so a package
							// missing from the map would fail here.
							if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
								propertyMethodNewController.initDataPackage(cateSM.getProductMap()
										.get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
							} else
								reset2OrderDishPane();
						} else {
							// The method editor accepts any non-package line and always offers the
							// global method list from CateSerializableManager.
							if (curOrderDetailData.getIsPackage() == CateTableData.FALSE) {
								propertyMethodNewController.initDataMethod(CateSerializableManager.getInstance()
										.getProductMethodDatas(), curOrderDetailData);
							} else {
								reset2OrderDishPane();
							}
						}
					} else {
						reset2OrderDishPane();
					}
				}
				// 滚动到选中的菜品
				if (listViewOrderInfo.getItems().size() > 0) {
					// The selected index is -1 while nothing is selected, so the scroll is skipped
					// then.
					int index = listViewOrderInfo.getSelectionModel().getSelectedIndex();
					if (index >= 0) {
						listViewOrderInfo.scrollTo(index);
					}
				}
				// 同步双屏的选中项
				int index = cateAM.getRestaurantWorker().getTrueSelect(curOrderDetailData, submintOrderDetails,
						unSubmitOrderDetails);
				// getTrueSelect maps the line to its position in the combined submitted and
				// unsubmitted lists used by the dual screen; -1 means it was not found and the
				// dual screen keeps its selection.
				if (index != -1) {
					cateAM.getRestaurantWorker().dualPanelSelect(index);
				}
				// 客显显示当前菜品的小计，套餐内的菜品显示所属套餐的小计
				if (curOrderDetailData != null && showCustomerDisplay) {
					// A package child shows the subtotal of its package. The loop walks up from
					// the selected row to the nearest top-level row: for rows [A, P, c1, c2] with
					// c1 and c2 inside P, selecting c2 at index 3 checks 3, 2, 1 and writes P's
					// amount. If no top-level row is found, nothing is written.
					if (curOrderDetailData.getPackageId() != 0) {
						for (int i = listViewOrderInfo.getSelectionModel().getSelectedIndex(); i >= 0; i--) {
							if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
								CateAppManager.getInstance().getRestaurantWorker()
										.writeCustomerDisplay(
												2,
												BrilezoUtilsBigDecimal.bigDecimal2String_2(listViewOrderInfo.getItems().get(i)
														.getAmountWithPrivilege()));
								return;
							}
						}
						return;
					}
					CateAppManager
							.getInstance()
							.getRestaurantWorker()
							.writeCustomerDisplay(
									2,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(curOrderDetailData.getAmountWithPrivilege()));
				}
			}
		});

		// The dish pane calls this with a freshly built line each time a dish is tapped.
		orderDishController.setOnItemClickListener(itemClickListener = new OrderDishNewController.ItemClickListener() {

			@Override
			public void onClick(OrderDetailData curOrderDetailData) {

				// Switching to the new toggle first makes the group listener rebuild the list from
				// unSubmitOrderDetails, so the new line is appended to the unsubmitted view and
				// not to the submitted one.
				if (tbOrderedProduct.isSelected()) {
					tbNewProduct.setSelected(true);
				}

				// The line goes first, then any getDetailDatas rows, then the children of a
				// package, each marked with the first character of the package name; the order
				// matters because the selection loop and refresh treat rows after a header as its
				// children.
				listViewOrderInfo.getItems().add(curOrderDetailData);
				if (curOrderDetailData.getDetailDatas() != null && curOrderDetailData.getDetailDatas().size() > 0) {
					listViewOrderInfo.getItems().addAll(curOrderDetailData.getDetailDatas());
				}

				if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
					for (OrderDetailData detail : curOrderDetailData.getOrderDetailDatas()) {
						detail.setPackageFirstName(curOrderDetailData.getProductName().substring(0, 1));
						listViewOrderInfo.getItems().add(detail);
					}
				}

				// Walks back from the end to the last top-level row, which is the line just added
				// since its children follow it; for rows [A, P, c1, c2] that is P at index 1.
				for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
					if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
						listViewOrderInfo.getSelectionModel().select(i - 1);
						break;
					}
				}

				// The method auto-show setting wins over the property auto-show setting; package
				// products open neither, though a line with no ProductData still does.
				if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
					// 1、点完菜自动跳转到做法
					if (curOrderDetailData.getProductData() == null
							|| curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE) {
						onMethod();
					}
				} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
					// 2、点完菜自动跳转到属性
					if (curOrderDetailData.getProductData() == null
							|| curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE) {
						isAutoProperty = true;
						onProperty();
					}
				}
			}
		});

		// Every add, remove or clear reruns setBottom, so a clear followed by addAll recomputes
		// totals and the dual screen twice.
		listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends OrderDetailData> c) {
				setBottom(); 
			}
		});

		// Swaps the visible list between the two saved lists; isChange protects the clear(), which
		// would otherwise copy an empty list into unSubmitOrderDetails before the saved lines are
		// added back.
		orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A toggle group allows clicking the selected toggle off, leaving newValue null;
				// the old toggle is selected again so one view is always chosen.
				if (newValue != null) {
					isChange = true;
					ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<>();
					// Only submitted rows with a non-zero order id are shown; the copy of filtered
					// rows is added in one addAll so setBottom runs once with the full list.
					if (newValue == tbOrderedProduct) {
						listViewOrderInfo.getItems().clear();
						for (OrderDetailData data : submintOrderDetails) {
							if (data.getOrderId() != 0) {
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
					} else if (newValue == tbNewProduct) {
						// Only rows whose order id is still 0 are shown, which drops any row in
						// the saved list that has been given an order id.
						listViewOrderInfo.getItems().clear();
						for (OrderDetailData data : unSubmitOrderDetails) {
							if (data.getOrderId() == 0) {
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
					}
					isChange = false;
				} else {
					// oldValue is non-null here because a toggle was already selected before this
					// deselect.
					oldValue.setSelected(true);
				}
			}
		});

		// 该操作是菜品数据更新的时候更新该界面中的CurOrderDetialList列表数据
		BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager()
				.getProductTable().getTableObservable();
		// Only product updates are handled; additions and deletions sent through this observable
		// are ignored, and a product marked deleted is handled inside the update path.
		productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
			public void dataUpdate(ArrayList<ProductData> changedProducts) {
				updateCurOrderDetialList(changedProducts);
			}

			public void dataDelete(ArrayList<ProductData> changedProducts) {
			}

			public void dataAdd(ArrayList<ProductData> changedProducts) {
			}
		});
		addObservable(productObservable);

		// 更新OrderPayEatController做法数据更新
		addObservable(cateAM.getCateTableManager().getProductMethodTable().getTableObservable());
	}

	/**
	 * Rebuilds the unsubmitted lines after products change: lines of deleted products are dropped,
	 * and lines of changed products are rebuilt from the new product data at the same position, so
	 * list order and the current selection survive.
	 */
	protected void updateCurOrderDetialList(ArrayList<ProductData> newProductList) {
		
		// Nothing to rebuild when no unsubmitted lines exist; submitted lines are never touched by
		// this method.
		if(listViewOrderInfo.getItems() == null || unSubmitOrderDetails.size() == 0){return ;}
		
		// Tracks the selected line so it can be swapped for its rebuilt copy and selected again at
		// the end.
		OrderDetailData data = curOrderDetailData;
		
		// 1.将本地的所有数据list克隆
		ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<OrderDetailData>();
		// Edits go to this copy while the loops iterate unSubmitOrderDetails, because removing
		// from an ArrayList during its own for-each would throw ConcurrentModificationException.
		curOrderDetialList.addAll(unSubmitOrderDetails);
		// 2.对克隆到的本地数据进行编辑！如果已经删除的商品则删除， 没有删除的则更新新数据！并将更新好的数据重新赋值
		for (ProductData productData : newProductList) {
			// A product flagged deleted removes every unsubmitted line with its id, including
			// duplicates of the same product.
			if (productData.getIsDelete() == CateTableData.TRUE) {
				// 对已经删除的数据进行删除处理
				for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
					if (curOrderDetail.getProductId() == productData.getId()) {
						curOrderDetialList.remove(curOrderDetail);
						// Closes any product dialog only when the removed line is the one they
						// were editing, so no dialog keeps changing a line that is gone.
						if(curOrderDetail == data){
							closeAllDialog();
						}
					}
				}
			} else {
				// 对没有删除的数据进行更新处理
				ProductData newProduct = cateSM.getProductMap().get(productData.getId());
				// The new data is read from the product map rather than from the event, and
				// products missing from the map leave their lines unchanged.
				if (newProduct == null) {
					continue;
				}
				// 3.如果一个商品没有被删除，但是会出现多个同一个ID的本地数据，都要进行更新
				for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {

					// Every line with the product's id is rebuilt, so two separate orders of the
					// same dish both get the new data.
					if (curOrderDetail.getProductId() == newProduct.getId()) {
						int index = curOrderDetialList.indexOf(curOrderDetail);
						// -1 means the line is no longer in the copy, for example because an
						// earlier entry in the same batch already removed it.
						if (index == -1) {
							continue;
						}
						// Removing and re-adding at the same index keeps each line's position;
						// createODByProAndOD builds the new line from the product and the old
						// line.
						curOrderDetialList.remove(index);
						OrderDetailData newOrderDetail = cateAM.getRestaurantWorker().createODByProAndOD(newProduct,
								curOrderDetail);
						curOrderDetialList.add(index, newOrderDetail);
						if (data == curOrderDetail) {
							data = newOrderDetail;
						}
					}
				}
			}
		}
		// 4. 因为数据更新了，所以将内存数据同步
		unSubmitOrderDetails.clear();
		// The saved list is replaced even when the submitted view is showing, so the changes
		// appear when the user switches back.
		unSubmitOrderDetails.addAll(curOrderDetialList);
		// 5.如果在别的点餐界面则不进行更新
		if (tbNewProduct.isSelected()) {
			listViewOrderInfo.getItems().clear();
			listViewOrderInfo.getItems().addAll(curOrderDetialList);
			if(data != null){
				listViewOrderInfo.getSelectionModel().select(data);
			}
		}

	}

	/**
	 * 关闭所有打开的商品Dialog
	 *
	 * @return void
	 */
	private void closeAllDialog() {
		// Each of the five dialog controllers may not exist yet, hence the null check before
		// asking whether its dialog is showing.
		if(BrilezoController.getController(ProductCountDialogController.class)!=null){
			if(BrilezoController.getController(ProductCountDialogController.class).getBrilezoDialog().isShowing()){
				BrilezoController.getController(ProductCountDialogController.class).getBrilezoDialog().close();
			}
		}
		if(BrilezoController.getController(ProductGiveDialogController.class)!=null){
			if(BrilezoController.getController(ProductGiveDialogController.class).getBrilezoDialog().isShowing()){
				BrilezoController.getController(ProductGiveDialogController.class).getBrilezoDialog().close();
			}
		}
		if(BrilezoController.getController(ProductChangePriceDialogController.class)!=null){
			if(BrilezoController.getController(ProductChangePriceDialogController.class).getBrilezoDialog().isShowing()){
				BrilezoController.getController(ProductChangePriceDialogController.class).getBrilezoDialog().close();
			}
		}
		if(BrilezoController.getController(ProductDiscountDialogController.class)!=null){
			if(BrilezoController.getController(ProductDiscountDialogController.class).getBrilezoDialog().isShowing()){
				BrilezoController.getController(ProductDiscountDialogController.class).getBrilezoDialog().close();
			}
		}
		if(BrilezoController.getController(ProductCouponDialogController.class)!=null){
			if(BrilezoController.getController(ProductCouponDialogController.class).getBrilezoDialog().isShowing()){
				BrilezoController.getController(ProductCouponDialogController.class).getBrilezoDialog().close();
			}
		}
	}

	/**
	 * 是否是套餐内的菜品
	 * @param orderDetailData
	 * @return boolean
	 */
	public boolean isPackageDetial(OrderDetailData orderDetailData) {
		// A non-zero package id marks a child row inside a package; the edit handlers use this to
		// refuse work on children and act only on the package line.
		if (orderDetailData.getPackageId() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the shared current order and table; the table label is updated only when an order
	 * exists, so with no order it keeps whatever setEnterData or the table picker wrote.
	 */
	protected void initCurrOrder() {
		curOrderInfoData = CateSerializableManager.getInstance().getCurrOrderInfoData();
		curTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
		if (curOrderInfoData != null) {
			tableName.setText(curOrderInfoData.getTableName());
		}
	}

	@Override
	protected void onStartRepeat() {

		initCurrOrder();

		// Marks the shared order state with type 2 while this screen is active.
		CateSerializableManager.getInstance().setOrderType(2);

		cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
		// the dish pane is shared with the other order screen: its taps come here while this one shows
		orderDishController.setOnItemClickListener(itemClickListener);
		// No editor is open after the pane switch above, so none of the three editor buttons stays
		// highlighted.
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");

		// Submitted lines come before unsubmitted ones in the list sent to the dual screen,
		// matching the order getTrueSelect uses to map selections.
		orderInfoDatas.clear();
		orderInfoDatas.add(curOrderInfoData);

		// 双屏
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);

		// People count falls back to 0 when no order is open.
		cateAM.getRestaurantWorker()
				.dualPanelOrder(
						orderInfoDatas,
						tableName.getText().trim(),
						curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
						dualPaneOrderDetails);
	}

	/**
	 * 进入点餐界面时加载已下单和未下单的菜品，并设置台位
	 * @param tableData
	 */
	public void setEnterData(SubbranchTableData tableData){

		// 重置当前选择的菜品和客显
		curOrderDetailData = null;
		// The customer display is reset to a zero amount together with the selection, so it never
		// shows a line from the previous order.
		productName.setText("");
		CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2, "0.00");
		
		// Guards the clear() just below from copying an empty list into unSubmitOrderDetails;
		// setBottom resets the flag there.
		isChange = true;
		// 清空显示的数据
		listViewOrderInfo.getItems().clear();

		// 清空已经下单的数据
		submintOrderDetails.clear();

		// With an open order, its lines are loaded as the submitted list, and any unsubmitted
		// lines saved by go2back are restored.
		if(curOrderInfoData != null){

			// If this toggle was not already selected, the group listener clears the list and
			// refills it from the just-emptied submitted list, leaving it empty before the loop
			// below fills it.
			tbOrderedProduct.setSelected(true);

			for(OrderDetailData data : curOrderInfoData.getOrderDetailDatas()){
				// Lines with a non-zero id are stored rows, so their property and method lists are
				// read again from the tables to match what was saved.
				if (data.getId() != 0) {
					// 已下单的菜品属性、做法更新
					data.setPropertyDataList(cateAM.getCateTableManager().getOrderDetailPropertyTable().findDataByOrderDetailId(data.getId()));
					data.setMethodDataList(cateAM.getCateTableManager().getOrderDetailMethodTable().findDataByOrderDetailId(data.getId()));
				}
				listViewOrderInfo.getItems().add(data);
				// 套餐则同时加入套餐内的菜品
				if (data.getIsPackage() != CateTableData.FALSE) {
					// Package children are taken from memory when the line already carries them,
					// otherwise they are looked up in the order detail table by the package line's
					// id; any value other than FALSE counts as a package here.
					if (data.getOrderDetailDatas() == null) {
						listViewOrderInfo.getItems().addAll(cateAM.getCateTableManager().getOrderDetailTable().findDataListByParentId(data.getId()));
					} else
						listViewOrderInfo.getItems().addAll(data.getOrderDetailDatas());
				}

			}
			// 加入已下单、已选择菜品：列表
			submintOrderDetails.addAll(listViewOrderInfo.getItems());

			// 清空未下单的数据
			unSubmitOrderDetails.clear();

			// 是否有保留上次点餐菜品？
			if (curOrderInfoData != null &&
					cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()) != null) {

				// Restores the lines go2back saved under this order's id.
				unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
			}
			// When restored lines exist, a toast is shown and the new toggle is selected, so the
			// group listener displays them in place of the submitted lines.
			if (unSubmitOrderDetails.size() > 0) {
				// 存在上次点餐未下单的菜品，已自动恢复
				CateDialogHelper.getInstance().showToastDialog("\u5b58\u5728\u4e0a\u6b21\u70b9\u9910\u672a\u4e0b\u5355\u7684\u83dc\u54c1\uff0c\u5df2\u81ea\u52a8\u6062\u590d", 1);
				// The group listener shows only the restored lines whose order id is still 0.
				tbNewProduct.setSelected(true);
			}

		} else {
			// 清空未下单的数据
			unSubmitOrderDetails.clear();
			// No open order means nothing has been submitted, so the view starts on new products.
			tbNewProduct.setSelected(true);			
		}

		// Recomputes totals and the dual screen for whatever the toggle switch left in the list.
		setBottom();

		// Without an open order, any table left from the previous order is dropped so it is not
		// reused.
		if(curOrderInfoData == null){
			curTableData = null;
			tableName.setText("");
		}

		// 未开单、非台位点餐模式且开启了预先选台时弹出选台
		if (curOrderInfoData == null
				&& !CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)
				&& CateXmlConfig.getUserConfig().getBoolean("switch_pre_choose_table", false)) {
			// Opens the table picker early only when table-order mode is off and the pre-choose
			// setting is on; the bottom button flag passed is false.
			showTableCoose(false);
		}

		// 刷新重新加载最新的数据
		if (orderDishController != null) {
			// Reloads the dish pane data every time the screen is entered for an order.
			orderDishController.initData();
		}

		// A table passed by the caller wins over the state set above: it becomes the current
		// table, is stored as the shared table id, and is written into the open order.
		if(tableData!=null){

			curTableData = tableData;
			CateSerializableManager.getInstance().setCurSubbranchTableId(tableData.getId());
			tableName.setText(tableData.getTableName());

			// With no open order only this screen's table and the label change; the table is
			// stored in the order when one exists.
			if(curOrderInfoData != null){
				curOrderInfoData.setTableId(tableData.getId());
				curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
				curOrderInfoData.setTableName(tableData.getTableName());
				curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
			}

			orderInfoDatas.clear();
			orderInfoDatas.add(curOrderInfoData);

			ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
			dualPaneOrderDetails.addAll(submintOrderDetails);
			dualPaneOrderDetails.addAll(unSubmitOrderDetails);

			// People count comes from the table when there is no order, otherwise from the order
			// that was just updated from the same table.
			cateAM.getRestaurantWorker()
			.dualPanelOrder(
					orderInfoDatas,
					tableName.getText().trim(),
					curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
							dualPaneOrderDetails);

		}else if(curOrderInfoData == null && CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)){

			// In table-order mode, with neither an order nor a table, the table picker is forced
			// open with true passed to setBottomButton.
			showTableCoose(true);
		}
	}

	/**
	 * Left empty: onStartRepeat does the per-visit work for this screen.
	 */
	@Override
	protected void onRepeat() {}

	/**
	 * Runs on every list change and after in-place edits. It recomputes the bottom label, keeps
	 * the current line selected, copies the visible new-product list into unSubmitOrderDetails
	 * unless isChange is set, and sends both lists to the dual screen.
	 */
	private void setBottom() {

		// Counts only top-level rows, so a package with two children counts once: rows [A, P, c1,
		// c2] give 2.
		int count = 0;
		
		// 点了多少菜品（不含套餐内的菜品）
		for (OrderDetailData data : listViewOrderInfo.getItems()) {
			// Package children have a non-zero package id and are excluded from the count, but the
			// amount totals below are computed over all rows.
			if(data.getPackageId() == 0){
				count++;
			}
		}		

		// 如果点的菜品数量等于0时，商品名称就为""
		if (count == 0) {
			productName.setText("");
		}
		
		// 保持当前菜品的选中状态
		if(curOrderDetailData != null && listViewOrderInfo.getItems().contains(curOrderDetailData)){
			// Rebuilding the list drops the selection; the line is selected again only if the same
			// object is still in the list, which also fires the selection listener.
			listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
		}

		// Amounts are formatted by bigDecimal2String_2, so the label takes the count and two
		// formatted amounts.
		labelOrderDetail.setText(
				String.format(
						orderBottomFormat, 
						count, // 数量
						BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())), // 优惠
						BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems()))) // 合计
				);

		// The order list is rebuilt so the dual screen gets the current order even when it was
		// just replaced.
		orderInfoDatas.clear();
		orderInfoDatas.add(curOrderInfoData);
		
		// The submitted view is never copied, so edits there cannot leak into the unsubmitted
		// list.
		if (tbNewProduct.isSelected()) {
			// Skips the copy when a caller set isChange before clearing, so a transient empty list
			// does not wipe the saved lines.
			if(!isChange){
				unSubmitOrderDetails.clear();
				unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
			}
		}		
		// Reset on every run, which is why isChange guards only the first list change after it is
		// set.
		isChange = false;

		// With no unsubmitted lines there is nothing editable, so the current line is dropped even
		// while the submitted view shows rows.
		if (unSubmitOrderDetails.size() == 0) {
			curOrderDetailData = null;
		}
		
		// Sends submitted then unsubmitted lines, the same order used by getTrueSelect.
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);

		// 双屏
		cateAM.getRestaurantWorker()
		.dualPanelOrder(
				orderInfoDatas,
				tableName.getText().trim(),
				curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
						dualPaneOrderDetails);
	}

	// 去操作商品之后执行此操作。
	public void refresh() {

		// Rebuilds the list from its top-level rows and re-expands each package's children, so
		// children always follow their package and carry its marker again after an edit has
		// changed the lines.
		ArrayList<OrderDetailData> dataList = new ArrayList<>();

		for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
			if (orderDetailData.getPackageId() == 0) {
				dataList.add(orderDetailData);
			}
		}
		// Guards the clear() below; the adds that follow each run setBottom, which copies the list
		// as it grows, and the final setBottom copies it complete.
		isChange = true;
		
		// Only package children from getOrderDetailDatas are restored; other rows with a non-zero
		// package id that were in the list are left out.
		listViewOrderInfo.getItems().clear();
		for (OrderDetailData orderDetailData : dataList) {
			listViewOrderInfo.getItems().add(orderDetailData);
			// 如果这个商品是套餐
			if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
				// 加入套餐内部菜品
				for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
					detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
					listViewOrderInfo.getItems().add(detail);
				}
			}
		}
		// The explicit setBottom copies the final list and re-selects the current line before the
		// customer display is written.
		setBottom();
		// 更新客显
		if (curOrderDetailData != null && showCustomerDisplay) {
			// Same rule as the selection listener: a package child shows its package's subtotal,
			// found by walking up to the nearest top-level row.
			if (curOrderDetailData.getPackageId() != 0) {
				for (int i = listViewOrderInfo.getSelectionModel().getSelectedIndex(); i >= 0; i--) {
					if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
						CateAppManager.getInstance().getRestaurantWorker()
								.writeCustomerDisplay(
										2,
										BrilezoUtilsBigDecimal.bigDecimal2String_2(listViewOrderInfo.getItems().get(i)
												.getAmountWithPrivilege()));
						return;
					}
				}
				return;
			}
			CateAppManager.getInstance().getRestaurantWorker()
					.writeCustomerDisplay(2, BrilezoUtilsBigDecimal.bigDecimal2String_2(curOrderDetailData.getAmountWithPrivilege()));
		}
	}

	@FXML
	public void go2back(ActionEvent event) {
		if(curOrderInfoData != null){
			// Saves a shallow copy of the unsubmitted lines under the order id, so setEnterData
			// can restore them next time; the line objects themselves are shared with this screen.
			cateSM.getOrderDetailDataHsahMap().put(curOrderInfoData.getId(), (ArrayList<OrderDetailData>)unSubmitOrderDetails.clone());
		}
		// Leaving the screen also stops the dish pane's timer if that controller exists.
		CateAppManager.getInstance().go2MainPane();
		if(BrilezoController.getController(OrderDishNewController.class)!=null){
			BrilezoController.getController(OrderDishNewController.class).timerCancel();
		}	
	}

	@FXML
	public void onChooseTable() {
		showTableCoose(false);
	}

	/**
	 * Opens the table picker unless it is already showing; the chosen table becomes the current
	 * table and is written into the open order and the dual screen.
	 */
	private void showTableCoose(boolean isHide) {

		// 判断当前选台选择的页面是否已经打开
		if(BrilezoController.getController(ChooseTableController.class)!=null&&
				BrilezoController.getController(ChooseTableController.class).isShowing()){
			return;
		}

		// The dialog is shown before its controller is fetched, so the controller exists by the
		// time the bottom button and listener are set.
		CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
		BrilezoController.getController(ChooseTableController.class).setBottomButton(isHide);
		// The listener replaces any earlier one, so only the latest picker result is applied.
		BrilezoController.getController(ChooseTableController.class).setTableChooseListener(new ChooseTableController.TableSelectListener() {

			@Override
			public void onListening(final SubbranchTableData tableData) {

				// A null table is ignored and the current table stays.
				if(tableData != null){

					// 已开单且换了台位时相当于转台，需要确认
					if(curOrderInfoData != null &&
							curOrderInfoData.getTableId() != tableData.getId() &&
							CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print", false)){

						// Changing the table of an open order asks for confirmation only when the
						// switch_un_check_print setting is on; the state is updated only on OK.
						CateDialogHelper.getInstance().showConfirmDialog(
								"\u6b64\u64cd\u4f5c\u76f8\u5f53\u4e8e\u8f6c\u53f0\uff0c\u662f\u5426\u7ee7\u7eed\u8fdb\u884c\uff1f", new Consumer<ButtonType>() {
									@Override
									public void accept(ButtonType t) {
										if (t == ButtonType.OK) {

											curTableData = tableData;
											CateSerializableManager.getInstance().setCurSubbranchTableId(tableData.getId());
											tableName.setText(tableData.getTableName());

											if (curOrderInfoData != null) {
												curOrderInfoData.setTableId(tableData.getId());
												curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
												curOrderInfoData.setTableName(tableData.getTableName());
												curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
											}
											orderInfoDatas.clear();
											orderInfoDatas.add(curOrderInfoData);

											// 双屏
											ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
											dualPaneOrderDetails.addAll(submintOrderDetails);
											dualPaneOrderDetails.addAll(unSubmitOrderDetails);
											cateAM.getRestaurantWorker()
											.dualPanelOrder(
													orderInfoDatas,
													tableName.getText().trim(),
													curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
															dualPaneOrderDetails);
										}
									}
								});

					}else{

						// Same updates as the confirmed branch: current table, shared table id,
						// label, order fields, then the dual screen.
						curTableData = tableData;
						CateSerializableManager.getInstance().setCurSubbranchTableId(tableData.getId());
						tableName.setText(tableData.getTableName());

						if (curOrderInfoData != null) {
							curOrderInfoData.setTableId(tableData.getId());
							curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
							curOrderInfoData.setTableName(tableData.getTableName());
							curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
						}
						orderInfoDatas.clear();
						orderInfoDatas.add(curOrderInfoData);

						// 双屏
						ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
						dualPaneOrderDetails.addAll(submintOrderDetails);
						dualPaneOrderDetails.addAll(unSubmitOrderDetails);
						cateAM.getRestaurantWorker()
						.dualPanelOrder(
								orderInfoDatas,
								tableName.getText().trim(),
								curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
										dualPaneOrderDetails);
					}

				}
			}
		});
	}

	@FXML
	// 修改数量
	public void onChangeCount() {
		// 判断当前选择的菜品是否为空
		if (curOrderDetailData != null) {
			// 如果菜品已下单 则 不允许操作
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			// 如果是套餐内的菜品
			if (isPackageDetial(curOrderDetailData)) {
				// Package children change only through their package line, so the button does
				// nothing for them and shows no toast.
				return;
			}

			// The dialog's listener sets the count on the line that was current when the button
			// was pressed and then calls refresh to redraw and recompute.
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			BrilezoController.getController(ProductCountDialogController.class)
					.setProductCountListener(new ProductCountDialogController.productCountListener() {
						@Override
						public void setProductCount(int count) {
							// No range check is made here; the count is applied as given by the
							// dialog.
							curOrderDetailData.setCount(count);
							refresh();
						}
					});
		}
	}

	@FXML
	// +号一次＋1
	public void onAdd(ActionEvent event) {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			// 如果是套餐内的菜品
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}

			// The line changes in place, so the list fires no change event; the cells are redrawn
			// and setBottom is called by hand.
			curOrderDetailData.plusCount();
			// 更新底部信息
			listViewOrderInfo.refresh();
			// Also copies the list into unSubmitOrderDetails, so the new count is kept there.
			setBottom();
		}
	}

	@FXML
	// 减号减一次
	public void onMinus(ActionEvent event) {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			// 如果是套餐内的菜品
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}

			// Does nothing at a count of 0 or below. Reaching 0 removes the line, children first,
			// so the list never keeps orphan children.
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				// Each removal fires setBottom through the list listener; the explicit setBottom
				// below runs once more after the cells are redrawn.
				if (curOrderDetailData.getCount() <= 0) {
					if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
						// removeAll takes the package's children from getOrderDetailDatas,
						// matching how they were added.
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
	// 删除菜品
	public void onDelete() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			// 如果是套餐内的菜品
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}

			// Children are removed before their package line, the same order as onMinus.
			if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
				listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
			}
			listViewOrderInfo.getItems().remove(curOrderDetailData);

			// Once the list is empty there is no line to edit, so the selection is cleared and the
			// dish pane is shown.
			if (listViewOrderInfo.getItems().size() == 0) {
				curOrderDetailData = null;
				reset2OrderDishPane();
			}
		}
	}

	@FXML
	public void onPackage() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		if (curOrderDetailData != null) {
			// 如果套餐已下单 则 不允许操作
			if (curOrderDetailData.getOrderId() != 0) {
				// Submitted packages are refused without a toast, unlike the other guards.
				return;
			}

			// Pressing the button again while the package editor is open returns to the dish pane.
			if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isPackagePane()) {
				// 默认加载页面
				cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
			} else if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {

				// Groups are read from the product map by product id, so the product must still be
				// in the map.
				propertyMethodNewController.initDataPackage(cateSM.getProductMap()
						.get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
				// The editor is set up before the pane switch, so it is never shown with data from
				// the previous line.
				propertyMethodNewController.setType(3);
				// 页面切换是实际操作，需要再changePane之前确定逻辑正确
				cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
				buttonPackage.getStyleClass().add("button-selected");

			} else {
				// Not a package: after the toast the highlight of whichever editor is still open
				// is restored, since all three were cleared at the start.
				CateDialogHelper.getInstance().showToastDialog("\u8be5\u5546\u54c1\u4e0d\u662f\u5957\u9910",
						1);

				// 恢复原来的按钮选中状态
				if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isMethodPane()) {
					buttonMethod.getStyleClass().add("button-selected");
				} else if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isPropertyPane()) {
					buttonProperty.getStyleClass().add("button-selected");
				}
			}

		}
	}

	@FXML
	public void onProperty() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		if (curOrderDetailData != null) {
			// 如果菜品已下单 则 不允许操作
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}

			// 判断是否处于属性页面，如果在属性页面点了属性按钮，则返回到点菜界面
			if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isPropertyPane()) {
				// Pressing the button again while the property editor is open returns to the dish
				// pane.
				cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
			} else {
				// 判断是否是临时菜，如果是不能输入属性
				if (curOrderDetailData.getProductType() == 3) {
					// Lines of product types 3 and 7 are refused before any property data is read.
					CateDialogHelper.getInstance().showToastDialog("\u4e34\u65f6\u83dc\u4e0d\u80fd\u8bbe\u7f6e\u5c5e\u6027",
							1);
					return;
				} else if (curOrderDetailData.getProductType() == 7) {
					// 一菜多味商品没有属性
					CateDialogHelper.getInstance().showToastDialog("\u4e00\u83dc\u591a\u5473\u5546\u54c1\u6ca1\u6709\u5c5e\u6027",
							1);
					return;
				}

				// Opens the editor only when the product has at least one property; a missing
				// product, a null list and an empty list all lead to the else branch.
				ProductData productData = curOrderDetailData.getProductData();
				if (productData != null && productData.getProperties() != null && productData.getProperties().size() > 0) {

					propertyMethodNewController.initDataProperty(curOrderDetailData.getProductData().getProperties(),
							curOrderDetailData);
					propertyMethodNewController.setType(1);
					// 切换界面
					cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
					buttonProperty.getStyleClass().add("button-selected");
				} else {
					// Automatic calls skip the toast; the flag is cleared here so the next manual
					// press shows it again.
					if (!isAutoProperty) {
						CateDialogHelper.getInstance().showToastDialog("\u8be5\u5546\u54c1\u6ca1\u6709\u8bbe\u7f6e\u5c5e\u6027", 1);
					}
					// The flag is cleared only on this branch, so an automatic call that ends
					// elsewhere leaves it set for the next call.
					isAutoProperty = false;

					// 如果该商品没有属性，则恢复选择属性之前的按钮状态
					if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isMethodPane()) {
						buttonMethod.getStyleClass().add("button-selected");
					}
				}
			}
		}else{
			cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
		}
	}

	@FXML
	public void onMethod() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		// With no line selected, any open editor is closed and nothing else happens.
		if(curOrderDetailData == null){
			cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
			return ;
		}
		// 如果菜品已下单 则 不允许操作
		if (curOrderDetailData.getOrderId() != 0) {
			CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c", 1);
			return;
		}
		// 判断是否处于做法页面，如果在做法页面点了做法按钮，则返回到点菜界面
		if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isMethodPane()) {
			// 返回到上一步点菜界面
			cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
		} else {
			// 套餐不能选择做法
			if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
				// Package lines are refused; only non-package lines reach the method editor.
				CateDialogHelper.getInstance().showToastDialog("\u5957\u9910\u6682\u65f6\u4e0d\u80fd\u9009\u62e9\u505a\u6cd5", 1);
			} else {
				// Every non-package product is offered the same global method list from
				// CateSerializableManager.
				ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDatas();
				// Unlike onProperty, the button is highlighted before the pane switch.
				buttonMethod.getStyleClass().add("button-selected");

				propertyMethodNewController.initDataMethod(methodDatas, curOrderDetailData);
				propertyMethodNewController.setType(2);
				// 切换到做法界面
				cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
			}
		}
	}

	@FXML
	// 赠送
	public void onGive() {
		// 判断当前选择的菜品是否为空
		if (curOrderDetailData != null) {
			// 如果菜品已下单 则 不允许操作
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			// Gifting applies only to a whole line, so rows inside a package are refused.
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("\u5957\u9910\u91cc\u7684\u5546\u54c1\u4e0d\u80fd\u8d60\u9001",
						1);
				return;
			}

			// The logged-in staff's permission list is checked first; without eat_product_gift a
			// verification dialog lets another staff member approve through a permission string.
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_gift")) {
				give();
				return;
			} else {
				CateDialogHelper.getInstance().showToastDialog("\u60a8\u6ca1\u6709\u8d60\u9001\u6743\u9650\uff01",
						1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationController.class)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {
							@Override
							public void onConfirm(String permissionList) {
								if (permissionList.contains("eat_product_gift")) {
									give();
								} else {
									CateDialogHelper.getInstance().showToastDialog(
											"\u60a8\u6ca1\u6709\u8d60\u9001\u6743\u9650\uff01", 1);
								}
							}
						});
			}
		}
	}

	// 去赠送商品
	private void give() {

		// Coupon type 2 is the value this method gives a gifted copy, so a line already gifted
		// cannot be gifted again.
		if(curOrderDetailData.getCouponType() == 2){
			CateDialogHelper.getInstance().showToastDialog("\u5df2\u8d60\u9001\u7684\u5546\u54c1\u4e0d\u80fd\u91cd\u590d\u8d60\u9001\uff01", 1);
			return ;
		}
		
		// The dialog asks for the number of items to gift; everything after that happens in its
		// listener.
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
		BrilezoController.getController(ProductGiveDialogController.class).setProductGiveListener(
				new ProductGiveDialogController.productGiveListener() {

					@Override
					public void setProductGive(int count) {

						// Gifts are recorded against the logged-in staff even when another staff
						// member approved them in onGive.
						StaffAccountData curStaffAccountData = cateSM.getCurStaffAccountData();

						// 订单赠送总数超过员工的最大赠送数量时不能赠送
						if (cateAM.getRestaurantWorker().isOverMaxGiftCount(
								count, curStaffAccountData, curOrderInfoData,
								new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()))) {

							CateDialogHelper.getInstance().showToastDialog(
									String.format("\u8d60\u9001\u5931\u8d25\uff01\u5f53\u524d\u8ba2\u5355\u8d60\u9001\u603b\u6570\u8d85\u8fc7\u60a8\u7684\u6700\u5927\u8d60\u9001\u6570\u91cf:%s",
											curStaffAccountData.getMaxGiftCount()), 2);

							return;
						}

						// Runs after the gift limit check and accepts counts from 1 to the line's
						// count; for a line of 5 items, 0 or 6 is refused.
						if (count <= 0 || count > curOrderDetailData.getCount()) {
							CateDialogHelper.getInstance().showToastDialog("\u5546\u54c1\u8d60\u9001\u6570\u91cf\u5f02\u5e38\uff01",
									1);
						} else {
							// The gift is a clone of the line, so the original keeps whatever is
							// not gifted.
							try {
								// 复制一份作为赠送的菜品
								OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
								giveOrderDetailData.setUserId(curStaffAccountData.getId());
								// 赠送数量小于当前商品数量时拆分出赠送的数量，否则整个商品都作为赠品
								if (curOrderDetailData.getCount() > count) {
									// 减去赠送的数量
									curOrderDetailData.minusCount(count);
									// Partial gift: the original keeps the rest, so gifting 2 of 5
									// leaves 3 on the original and 2 on the copy.
									giveOrderDetailData.setCount(count);
								} else {
									// Full gift: the copy takes the whole count and the original
									// line and its children leave the list.
									giveOrderDetailData.setCount(curOrderDetailData.getCount());
									// 如果商品是套餐 先将内部菜品移除
									if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
										// 移除时不刷新客显
										showCustomerDisplay = false;
										// Turning the customer display off around each removal
										// stops the selection listener from writing a subtotal for
										// whatever row is selected in between.
										listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
										showCustomerDisplay = true;
									}
									showCustomerDisplay = false;
									listViewOrderInfo.getItems().remove(curOrderDetailData);
									showCustomerDisplay = true;
								}

								// 不打折，优惠金额等于原价，即免费
								giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
								// A discount of 1 together with a coupon equal to the amount
								// before privilege makes the copy's privilege cover its whole
								// price.
								giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
								// Marks the copy as gifted, which give, discount, privilege and
								// onChangePrice all check.
								giveOrderDetailData.setCouponType(2);

								// The gifted copy goes at the end, followed by its package
								// children, if any, marked like the others.
								listViewOrderInfo.getItems().add(giveOrderDetailData);
								if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
									for (OrderDetailData detail : giveOrderDetailData.getOrderDetailDatas()) {
										detail.setPackageFirstName(giveOrderDetailData.getProductName().substring(0, 1));
										listViewOrderInfo.getItems().add(detail);
									}
								}

							} catch (CloneNotSupportedException e) {
								// A failed clone is only logged; nothing is added, but the
								// original line may already have been changed.
								e.printStackTrace();
							}

							// Selects the last top-level row, which is the gifted copy because its
							// children come after it.
							for (int i = listViewOrderInfo.getItems().size() - 1; i >= 0; i--) {
								if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
									listViewOrderInfo.getSelectionModel().select(i);
									return;
								}
							}
						}
					}
				});
	}

	@FXML
	// 商品折扣
	public void onDiscount() {

		if (curOrderDetailData != null) {
			// 如果菜品已下单 则 不允许操作
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("\u5957\u9910\u91cc\u7684\u5546\u54c1\u4e0d\u80fd\u6298\u6263",
						1);
				return;
			}
			// Same permission pattern as onGive, but the fallback dialog returns the approving
			// staff account, which is passed on to the discount dialog.
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_discount")) {
				discount(cateSM.getCurStaffAccountData());
			} else {

				CateDialogHelper.getInstance().showToastDialog("\u60a8\u6ca1\u6709\u4f18\u60e0\u3001\u6298\u6263\u6743\u9650\uff01",
						1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains(
										"eat_product_discount")) {
									discount(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog(
											"\u60a8\u6ca1\u6709\u4f18\u60e0\u3001\u6298\u6263\u6743\u9650\uff01",
											1);
								}

							}
						});
			}
		}
	}

	// 使用折扣
	private void discount(StaffAccountData staffAccountData) {

		// 判断该菜品是否已经赠送了，那么不能再打折
		if(curOrderDetailData.getCouponType() == 2){
			// Coupon type 2 marks a gifted line, which cannot also be discounted.
			CateDialogHelper.getInstance().showToastDialog("\u5df2\u8d60\u9001\u7684\u5546\u54c1\u4e0d\u80fd\u6253\u6298\uff01", 1);
			return ;
		}

		// Lines of product type 2 cannot be discounted.
		if(curOrderDetailData.getProductType() == 2){
			CateDialogHelper.getInstance().showToastDialog("\u4e34\u65f6\u4ef7\u5546\u54c1\u4e0d\u80fd\u6253\u6298\uff01", 1);
			return ;
		}

		CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
		// The approving staff account is passed on to the dialog before the listener is set.
		BrilezoController.getController(ProductDiscountDialogController.class).setStaffAccount(staffAccountData);
		BrilezoController.getController(ProductDiscountDialogController.class).setProductDiscountListener(
				new ProductDiscountDialogController.productDiscountListener() {

					@Override
					public void setProductDiscount(String t) {
						// Accepts an empty-free whole-number percent up to 100, such as 85;
						// anything else shows a toast and leaves the line unchanged.
						if (!t.isEmpty() && Integer.parseInt(t) <= 100) {

							// The old discount is kept so it can be restored if the new one drives
							// the amount below zero.
							BigDecimal discount = curOrderDetailData.getBaseDiscount();
							// Converts a percent to a factor with two decimals, rounding half up:
							// 85 gives 0.85 and 100 gives 1.00.
							BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t).divide(
									BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
							curOrderDetailData.setBaseDiscount(discountTemp);
							// A discount that makes the amount after privilege negative is undone,
							// with a toast.
							if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
								curOrderDetailData.setBaseDiscount(discount);
								CateDialogHelper.getInstance().showToastDialog("\u5f53\u524d\u83dc\u54c1\u6298\u6263\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01",
										1);
							} else {
								// saveDefaultPrice runs only after the discount is accepted, then
								// refresh redraws the list and the totals.
								curOrderDetailData.saveDefaultPrice();
								refresh();
							}
						} else {
							CateDialogHelper.getInstance().showToastDialog("\u5546\u54c1\u6298\u6263\u8bbe\u7f6e\u6570\u636e\u5f02\u5e38\uff01",
									1);
						}
					}
				});
	}

	@FXML
	// 优惠
	public void onPrivilege() {
		// 判断当前选择的菜品是否为空
		if (curOrderDetailData != null) {
			// 如果菜品已下单 则 不允许操作
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("\u5957\u9910\u91cc\u7684\u5546\u54c1\u4e0d\u80fd\u4f18\u60e0",
						1);
				return;
			}

			// Uses the same eat_product_discount permission as onDiscount, and the same fallback
			// to another staff member's approval.
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_discount")) {
				privilege(cateSM.getCurStaffAccountData());
			} else {

				CateDialogHelper.getInstance().showToastDialog("\u60a8\u6ca1\u6709\u4f18\u60e0\u3001\u6298\u6263\u6743\u9650\uff01",
						1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains(
										"eat_product_discount")) {
									privilege(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog(
											"\u60a8\u6ca1\u6709\u4f18\u60e0\u3001\u6298\u6263\u6743\u9650\uff01",
											1);
								}
							}
						});
			}
		}
	}

	// 使用优惠
	private void privilege(StaffAccountData staffAccountData) {

		// 判断该菜品是否已经赠送了，那么不能再优惠
		if(curOrderDetailData.getCouponType() == 2){
			// Coupon type 2 marks a gifted line, which cannot also get a coupon.
			CateDialogHelper.getInstance().showToastDialog("\u5df2\u8d60\u9001\u7684\u5546\u54c1\u4e0d\u80fd\u4f18\u60e0\uff01", 1);
			return ;
		}

		// As in discount, lines of product type 2 cannot get a coupon.
		if(curOrderDetailData.getProductType() == 2){
			CateDialogHelper.getInstance().showToastDialog("\u4e34\u65f6\u4ef7\u5546\u54c1\u4e0d\u80fd\u4f18\u60e0\uff01", 1);
			return ;
		}

		// The approving staff account is passed on to the coupon dialog before the listener is
		// set.
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
		BrilezoController.getController(ProductCouponDialogController.class).setStaffAccount(staffAccountData);
		BrilezoController.getController(ProductCouponDialogController.class).setProductCouponListener(
				new ProductCouponDialogController.productCouponListener() {

					@Override
					public void setProductCoupon(String t) {

						// The old coupon is kept so a coupon larger than the amount can be rolled
						// back.
						BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
						BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
						curOrderDetailData.setBaseCoupon(baseCouponTemp);

						// A coupon that makes the amount after privilege negative is undone with a
						// toast; otherwise the price is saved and the list refreshed.
						if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {

							curOrderDetailData.setBaseCoupon(baseCoupon);
							CateDialogHelper.getInstance().showToastDialog("\u5f53\u524d\u83dc\u54c1\u4f18\u60e0\u8bbe\u7f6e\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01", 1);

						} else {
							curOrderDetailData.saveDefaultPrice();
							refresh();
						}
					}
				});

	}

	@FXML
	public void onChangePrice(ActionEvent event) {
		// 判断当前选择的菜品是否为空
		if (curOrderDetailData != null) {
			// 如果菜品已下单 则 不允许操作
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
						1);
				return;
			}
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("\u5957\u9910\u91cc\u7684\u5546\u54c1\u4e0d\u80fd\u6539\u4ef7", 1);
				return;
			}
			// Gifted lines (coupon type 2) and lines of product type 4 cannot have their price
			// changed, checked before any permission prompt.
			if (curOrderDetailData.getCouponType() == 2) {
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == 4) {
				CateDialogHelper.getInstance().showToastDialog("称重商品不能改价", 1);
				return;
			}

			// Needs eat_product_change_price, or approval by another staff member through the
			// verification dialog.
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_change_price")) {
				changePrice(cateSM.getCurStaffAccountData());
			} else {

				CateDialogHelper.getInstance().showToastDialog("\u60a8\u6ca1\u6709\u83dc\u54c1\u6539\u4ef7\u6743\u9650\uff01",
						1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains(
										"eat_product_change_price")) {
									changePrice(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog(
											"\u60a8\u6ca1\u6709\u83dc\u54c1\u6539\u4ef7\u6743\u9650\uff01", 1);
								}
							}
						});
			}
		}
	}
	
	// 使用改价
	private void changePrice(StaffAccountData staffAccountData) {

		// The dialog receives the approving staff account and the line's current base price.
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
		BrilezoController.getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData,
				curOrderDetailData.getBasePrice());
		BrilezoController.getController(ProductChangePriceDialogController.class).setProductChangePriceListener(
				new ProductChangePriceDialogController.productChangePriceListener() {

					@Override
					public void setProductNewPrice(String newPrice) {

						// The new price is read from the dialog's text by getBigDecimal.
						BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(newPrice);

						// A price change drops any earlier discount and coupon: the discount goes
						// back to 1 and the coupon to 0 before the new base price is set.
						curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
						curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
						curOrderDetailData.setBasePrice(newBasePrice);

						refresh();
					}
				});

	}

	@FXML
	public void onRemark(ActionEvent event) {

		if (curOrderDetailData == null) {
			return;
		}

		// 如果菜品已下单 则 不允许操作
		if (curOrderDetailData.getOrderId() != 0) {
			CateDialogHelper.getInstance().showToastDialog("\u5df2\u70b9\u7684\u83dc\u54c1\u4e0d\u80fd\u64cd\u4f5c",
					1);
			return;
		}

		CateDialogHelper.getInstance().showTextInputDialog("\u8bf7\u8f93\u5165\u5907\u6ce8\uff1a", "",
				new Consumer<String>() {
					@Override
					public void accept(String t) {
						// Checked again because the current line can be cleared while the dialog
						// is open, for example by setBottom when the unsubmitted list empties.
						if (curOrderDetailData != null) {
							curOrderDetailData.setRemark(t);
							refresh();
						}
					}
				});
	}
	
	/**
	 * No null check, so callers must make sure a line is selected first.
	 */
	public void setRemark(String remark) {
		curOrderDetailData.setRemark(remark);
	}

	/**
	 * 收银：校验收银权限，没有权限时需要验证其他员工的权限
	 *
	 * @return void
	 */
	@FXML
	public void onCheckout() {
		
		// Needs eat_checkout, or approval by another staff member through the verification dialog.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCashier();
		} else {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"),
					1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_checkout")) {
								goCashier();
							} else {
								CateDialogHelper
										.getInstance()
										.showToastDialog(
												CateAppManager.getInstance().getResourceBundle()
														.getString("dialog_not_check_out_permission"),
												1);
							}
						}
					});
		}
	}

	/**
	 * Submits the unsubmitted lines for the current order and table, then switches the app to the
	 * checkout pane and clears the shared current order.
	 */
	private void goCashier() {

		// Refuses checkout only when there are no unsubmitted lines and the open order, if any,
		// has no lines either.
		if(unSubmitOrderDetails.size() <= 0 && (curOrderInfoData == null || curOrderInfoData.getOrderDetailDatas().size() <= 0)){
			CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_order_detail"), 1);
		} else {

			// 未下单的菜品中存在异常菜品时不能收银
			if (
					unSubmitOrderDetails.size() >0 &&
					cateAM.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails))
					) {
				// Any unsubmitted line the restaurant worker flags as an exception stops checkout
				// here with no further message from this method.
				return;
			}

			// 开启下单必须选台时，未选台则先选台
			if(CateXmlConfig.getUserConfig().getBoolean("switch_order_required_table", false)&&
					curTableData == null){
				// When the required-table setting is on and no table is set, the picker opens and
				// checkout stops; the user has to press checkout again after choosing.
				onChooseTable();
				CateDialogHelper.getInstance().showToastDialog("\u8bf7\u5148\u9009\u62e9\u4e00\u4e2a\u9910\u684c\u624d\u80fd\u8fdb\u884c\u6536\u94f6\u64cd\u4f5c",
						1);
				return;
			}

			// Lines are merged by combineOrderDetailList4Order before submission; submitted lines
			// are not passed again.
			CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList = cateAM.getRestaurantWorker()
					.combineOrderDetailList4Order(unSubmitOrderDetails);

			// With a table, its people count is submitted; without one, 0 is sent with the null
			// table.
			SubbranchTableData holeTable = curTableData;
			if(holeTable!=null){

				cateAM.getRestaurantWorker().fastOrderSubmit(
						curOrderInfoData,
						true,
						orderDetailDataArrayList,
						holeTable.getPeopleCount(),
						holeTable, 
						cateSM.getCurStaffAccountData().getId(), 
						2,
						true);
			} else {
				cateAM.getRestaurantWorker().fastOrderSubmit(
						curOrderInfoData,
						true,
						orderDetailDataArrayList,
						0,
						holeTable, 
						cateSM.getCurStaffAccountData().getId(), 
						2,
						true);
			}

			//将现在的订单传入到下次进入时进人的订单显示的页面
			BrilezoController.getController(EatInProcessOrderController.class).setCurrentOrder(
					CateSerializableManager.getInstance().getCurOrderInfoDatas().get(0));

			// The shared current order is cleared after the submit and the first current order has
			// been handed on, so the next entry starts fresh.
			cateSM.setCurrOrderInfoData(null);
			// Set before the root pane changes so the checkout screen knows to reload.
			cateSM.setNeedRefreshCheckout(true);

			CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);

			// 取消点菜界面的定时器
			if(BrilezoController.getController(OrderDishNewController.class)!=null){
				BrilezoController.getController(OrderDishNewController.class).timerCancel();
			}

			// 清空内存中已点未下单的数据
			if(curOrderInfoData != null && cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()) != null){
				// The saved unsubmitted lines for this order are emptied in place once submitted,
				// so setEnterData will not restore them again; the map keeps an empty list.
				cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()).clear();
			}
		}
	}

	@FXML
	public void onSearch() {
		// Clears the dish pane's temp-product mode, then flips its search on or off depending on
		// whether it is currently managed.
		BrilezoController.getController(OrderDishNewController.class).tempProduct(false);
		BrilezoController.getController(OrderDishNewController.class).search(
				!BrilezoController.getController(OrderDishNewController.class).isManaged());
	}

	/**
	 * Returns from any editor to the dish pane with no editor button highlighted;
	 * reset2OrderDishPane delegates here.
	 */
	public void goOnOrder() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
	}

	// 临时菜
	@FXML
	public void onTemp() {
		// Closes the dish pane's search before the temp-dish dialog opens.
		BrilezoController.getController(OrderDishNewController.class).search(false);
		CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
		BrilezoController.getController(TempProductController.class).setTempProductConfirm(
				new TempProductController.TempProductListener() {

					@Override
					public void onConfirm(OrderDetailData curOrderDetailData) {

						// A confirmed temp dish always lands in the unsubmitted view, as with dish
						// clicks.
						if (tbOrderedProduct.isSelected()) {
							tbNewProduct.setSelected(true);
						}

						listViewOrderInfo.getItems().add(curOrderDetailData);
						// The temp line is added with no children, so the last row is the new line
						// and is selected directly.
						listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);


					}
				});

	}

	// 扫描查询
	@FXML
	public void onScanFind() {

		// The scan dialog reports the product found; a follow-up dialog chosen by product type
		// builds the order line, and every path ends in afterCreateOrderDetail.
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
		BrilezoController.getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(
				new ScanCodeFindProductController.ScanBarCodeLintener() {

					@Override
					public void onScanSucceedListener(final ProductData productData) {
						// Product types 2, 4 and 8 each open their own input dialog; any other
						// type goes to the generic add-to-cart dialog.
						if (productData.getType() == 2) {
							CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
									.show();
							BrilezoController.getController(InputProductTimePriceController.class).setProduct(
									productData, "eatIn");
							BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(
									new InputProductTimePriceController.ConfirmListener() {

										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData, productData);
										}
									});
						} else if (productData.getType() == 4) {
							// 称重商品需要重量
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
							CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
							BrilezoController.getController(InputWeighPreController.class).setProduct(productData,
									"eatIn");
							BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(
									new InputWeighPreController.WeighPreConfirmListener() {
										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData, productData);
										}
									});

						} else {
							CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
							BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).getProductData(
									productData, "eatIn");
							BrilezoController.getController(ScanBarCodeFoundTheOrderController.class)
									.setAddShoppingCartLintener(
											new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {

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
	 * Adds a line built from a scanned product in the same row order as the dish-click listener,
	 * selects it, then opens an editor.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
		if (tbOrderedProduct.isSelected()) {
			tbNewProduct.setSelected(true);
		}

		// 向列表中加入新的菜品
		listViewOrderInfo.getItems().add(orderDetailData);
		if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
			listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
		}

		if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
			for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
				detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
				listViewOrderInfo.getItems().add(detail);
			}
		}

		for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
			if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
				listViewOrderInfo.getSelectionModel().select(i - 1);
				break;
			}
		}

		// Unlike the dish-click listener, a scanned package opens the package editor at once;
		// other products follow the method and property auto-show settings, method first.
		if (productData.getIsPackage() == ProductData.TRUE) {
			onPackage();
		} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
			onMethod();
		} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
			isAutoProperty = true;
			onProperty();
		}
	}

	// 从属性、做法、套餐界面返回点菜界面
	public void reset2OrderDishPane() {
		// Kept as the name used when the selection listener and onDelete leave the editor.
		goOnOrder();
	}

	// 快捷键监听
	@Override
	public void onKeyPressed(String keyAction) {
		// The base class handles the key first; action strings not listed here do nothing more.
		super.onKeyPressed(keyAction);
		// Each shortcut calls the same handler as its button, so the guards and permission checks
		// still apply.
		switch (keyAction) {

		case "shortcut_key_go_method":
			onMethod();
			break;
		case "shortcut_key_temp_dish":
			onTemp();
			break;
		case "shortcut_key_ge_checkout":
			onCheckout();
			break;
		case "shortcut_key_dish_delete":
			onDelete();
			break;
		case "shortcut_key_dish_gift":
			onGive();
			break;
		case "shortcut_key_dish_discount":
			onDiscount();
			break;
		case "shortcut_key_dish_coupon":
			onPrivilege();
			break;
		}
	}
	
}
