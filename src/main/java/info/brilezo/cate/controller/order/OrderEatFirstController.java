/*
 * Runs the dine-in ordering screen: a cart list shows either the submitted lines or the new,
 * unsubmitted lines of the current orders, and the two ToggleButtons switch between them. The
 * centre of rootPane swaps between the dish picker (OrderDishNewController) and a property, method
 * or package editor (PropertyMethodNewController). Dish taps, scans and temporary dishes add lines
 * to the unsubmitted list, and dialogs edit the selected line after permission checks. Every
 * change to the list items runs setBottom, which recomputes the totals, copies the visible list
 * back into unSubmitOrderDetails while the new-dish tab is shown and pushes both lists to the dual
 * screen. onStartRepeat must load the orders before setEnterData or initTitle read them, and
 * onSubmit sends the lines on a background thread before moving them into the submitted list on
 * the FX thread.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.dialog.OrderDetailChooseController;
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
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

/**
 * 堂食点餐主控制器<br>
 */
public class OrderEatFirstController extends BrilezoController {

	/**
	 * FXML pane name for this screen, in the same "order/..." form that is passed to
	 * createPaneByFxmlName and changePane.
	 */
	public static String PANE_NAME = "order/order_eat_first";

	/**
	 * Both child panes are loaded once in onCreate and reused; their controllers come from each
	 * pane's userData.
	 */
	private Parent orderDishPane;
	private Parent propertyMethodPane;
	private OrderDishNewController orderDishController;
	/**
	 * Kept in a field so onStartRepeat can register the same listener again each time the screen
	 * is entered.
	 */
	private OrderDishNewController.ItemClickListener itemClickListener;
	private PropertyMethodNewController propertyMethodNewController;

	private CateSerializableManager cateSM;
	private CateAppManager cateAM;

	@FXML
	private BorderPane rootPane;
	@FXML
	private ListView<OrderDetailData> listViewOrderInfo;
	@FXML
	private Label labelOrderDetail, tableName, productName, openCode;

	/**
	 * The cart line that every action button works on. The selection listener only overwrites it
	 * with a non-null value, so it keeps the last line when the selection clears. setEnterData,
	 * onDelete (when the list empties) and setBottom (when no unsubmitted lines remain) set it
	 * back to null.
	 */
	private OrderDetailData curOrderDetailData = null;
	/**
	 * Format string taken from the label's initial text; it takes three values in order: the count
	 * of top-level lines as an int, the privilege total as a string, and the payable amount as a
	 * string.
	 */
	private String orderBottomFormat;

	private SubbranchTableData curTableData;
	/**
	 * Orders being edited together; it can hold several orders, one per table, and its first entry
	 * becomes curOrderInfoData.
	 */
	private ArrayList<OrderInfoData> curOrderInfoDataList;
	private OrderInfoData curOrderInfoData;

	/**
	 * Scratch list that onCallUp and onNotPrintDetail rebuild on each call with the lines offered
	 * in the choose dialog.
	 */
	private ArrayList<OrderDetailData> ready4SelectList;

	@FXML
	private Button buttonProperty;
	@FXML
	private Button buttonMethod;
	@FXML
	private Button buttonPackage;
	@FXML
	private Button btnGive;
	@FXML
	private Button btnChangePrice;
	@FXML
	private Button btnDiscount;
	@FXML
	private Button btnPriviege;
	@FXML
	private Button btnRemark;

	/**
	 * Set just before an automatic onProperty call so that a product without properties gives no
	 * toast; onProperty clears it again.
	 */
	private boolean isAutoProperty = false;
	/**
	 * Sum of the people counts of all current orders, worked out by initTitle and sent to the dual
	 * screen.
	 */
	private int peopleCount = 0;

	@FXML
	private ToggleButton tbOrderedProduct, tbNewProduct;
	private ToggleGroup orderGroup;

	// 储存下单的菜品，跟添加的菜品
	private ArrayList<OrderDetailData> submintOrderDetails;
	/**
	 * The submitted list is kept apart from the unsubmitted one; the toggle listener shows lines
	 * with a non-zero order id from the first list and lines with order id 0 from the second.
	 */
	private ArrayList<OrderDetailData> unSubmitOrderDetails;

	/**
	 * Tells the next setBottom call not to copy the list view into unSubmitOrderDetails. It is set
	 * before a programmatic clear so the emptied view does not wipe the unsubmitted lines, and
	 * setBottom resets it after one call.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate() {
		orderGroup = new ToggleGroup();
		tbOrderedProduct.setToggleGroup(orderGroup);
		tbNewProduct.setToggleGroup(orderGroup);

		submintOrderDetails = new ArrayList<OrderDetailData>();
		unSubmitOrderDetails = new ArrayList<OrderDetailData>();

		ready4SelectList = new ArrayList<OrderDetailData>();

		cateSM = CateSerializableManager.getInstance();

		orderDishPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/order_dish_new_pane2");
		orderDishController = (OrderDishNewController) orderDishPane.getUserData();

		propertyMethodPane = BrilezoSceneManager.findMainPaneManager()
				.createPaneByFxmlName("order/property_method_new");
		propertyMethodNewController = (PropertyMethodNewController) propertyMethodPane.getUserData();

		// The label starts out holding the format itself, so it is read once here before onStart
		// overwrites it with values.
		orderBottomFormat = labelOrderDetail.getText().trim();

		cateAM = CateAppManager.getInstance();
	}

	@Override
	protected void onStart() {
		// Starts the bottom line at zero lines and "0.00" amounts until real lines arrive.
		labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));

		// Selecting this toggle runs the toggle listener, which fills the list with the submitted
		// lines.
		tbOrderedProduct.setSelected(true);
	}
	
	@Override
	public void onShow() {
		super.onShow();
		((BrilezoController)rootPane.getCenter().getUserData()).onShow();
	}

	/**
	 * give() turns this off while it removes a line, so the selection change caused by the removal
	 * does not write that line's amount to the customer display.
	 */
	private boolean showCustomerDisplay = true;// 是否展示客显

	@Override
	protected void onControl() {

		// Each cart row is drawn from the "listcell/order_info_list_cell" layout bound to an
		// OrderDetailData.
		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));

		// 修改选择时的数据显示
		listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

			@Override
			public void changed(ObservableValue<? extends OrderDetailData> entity, OrderDetailData oldValue,
					OrderDetailData newValue) {
				// A null new value comes when the selection is cleared, for example by clearing
				// the list; the label then falls back to the line that was selected before.
				if (newValue != null) {
					curOrderDetailData = newValue;
					// 左上角的点餐界面点餐名称
					productName.setText(newValue.getProductName());
				} else {
					if (oldValue != null) {
						productName.setText(oldValue.getProductName());
					} else {
						productName.setText("");
					}
				}

				// While the editor pane is open it follows the selection: it loads the new line
				// into the same mode, or returns to the dish picker when the line has no
				// properties, is type 3 (the type onProperty rejects for properties) or is not
				// suitable for the package or method mode.
				if (rootPane.getCenter() == propertyMethodPane) {
					// 點餐右側的彈窗界面
					if (curOrderDetailData != null) {
						if (propertyMethodNewController.isPropertyPane()) {
							if (curOrderDetailData.getProductType() != 3
									&& curOrderDetailData.getProductData() != null) {
								if (curOrderDetailData.getProductData().getProperties() != null) {
									propertyMethodNewController.initDataProperty(
											curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
								} else {
									reset2OrderDishPane();
								}
							} else {
								reset2OrderDishPane();
							}
						} else if (propertyMethodNewController.isPackagePane()) {
							if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
								// Package groups come from the product map by product id, so the
								// product must still be present in that map.
								propertyMethodNewController.initDataPackage(
										cateSM.getProductMap().get(curOrderDetailData.getProductId()).getGroupList(),
										curOrderDetailData);
							} else {
								reset2OrderDishPane();
							}
						} else {// 设置做法的界面
							// 不是套餐，才能设置做法
							if (curOrderDetailData.getIsPackage() == CateTableData.FALSE) {
								propertyMethodNewController.initDataMethod(
										CateSerializableManager.getInstance().getProductMethodDatas(),
										curOrderDetailData);
							} else {
								reset2OrderDishPane();
							}
						}
					} else {
						reset2OrderDishPane();
					}
				}

				// 选中后自动滚动，使所选择的项显示在可视区域
				if (listViewOrderInfo.getItems().size() > 0) {
					int index = listViewOrderInfo.getSelectionModel().getSelectedIndex();
					if (index >= 0)
						listViewOrderInfo.scrollTo(index);
				}
				/***** 下面是双屏显示的作用 *****/
				int index = cateAM.getRestaurantWorker().getTrueSelect(curOrderDetailData, submintOrderDetails, unSubmitOrderDetails);
				if (index != -1) {
					cateAM.getRestaurantWorker().dualPanelSelect(index);
				}
				
				/***** 选择菜品后，更新客显界面的价格 *****/
				if (curOrderDetailData != null && showCustomerDisplay) {
					// Package components are placed right after their package line, so for a
					// component the loop walks upward to the nearest line with packageId 0 and
					// shows that line's amount. Example: in [A, P, p1, p2] with p2 selected at
					// index 3, it skips p2 and p1 and writes P's amount from index 1.
					if (curOrderDetailData.getPackageId() != 0) {
						for (int i = listViewOrderInfo.getSelectionModel().getSelectedIndex(); i >= 0; i--) {
							if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
								CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
										BrilezoUtilsBigDecimal.bigDecimal2String_2(
												listViewOrderInfo.getItems().get(i).getAmountWithPrivilege()));
								break;
							}
						}
					} else {
						CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2, BrilezoUtilsBigDecimal
								.bigDecimal2String_2(curOrderDetailData.getAmountWithPrivilege()));
					}
				}
			}
		});

		// Handles a tap on a dish in the picker: adds the new line with its extra lines and
		// package components to the cart, selects it, and may open the method or property editor
		// by itself.
		orderDishController.setOnItemClickListener(itemClickListener = new OrderDishNewController.ItemClickListener() {
			@Override
			public void onClick(OrderDetailData curOrderDetailData) {
				// Switching to the new-dish tab first makes the toggle listener load the
				// unsubmitted lines, so the new line joins them rather than the submitted view.
				if (tbOrderedProduct.isSelected()) {
					tbNewProduct.setSelected(true);
				}
				listViewOrderInfo.getItems().add(curOrderDetailData);
				// Any extra lines the picker attached to this line follow it directly in the list.
				if (curOrderDetailData.getDetailDatas() != null && curOrderDetailData.getDetailDatas().size() > 0) {
					listViewOrderInfo.getItems().addAll(curOrderDetailData.getDetailDatas());
				}
				if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
					for (OrderDetailData detail : curOrderDetailData.getOrderDetailDatas()) {
						// Each component carries the first character of its package's name, so the
						// package name must not be empty.
						detail.setPackageFirstName(curOrderDetailData.getProductName().substring(0, 1));
						listViewOrderInfo.getItems().add(detail);
					}
				}

				// Scans from the end for the last top-level line. Example: adding package P with
				// two components to [A] gives [A, P, p1, p2]; i=4 and i=3 hit components and are
				// skipped, then i=2 selects index 1, which is P.
				for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
					if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
						listViewOrderInfo.getSelectionModel().select(i - 1);
						break;
					}
				}
				// The method auto-show setting wins over the property auto-show setting; both are
				// off unless set in the user config, and packages never auto-open either editor.
				if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
					if ((curOrderDetailData.getProductData() == null)
							|| (curOrderDetailData.getProductData() != null
							&& curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE)) {
						onMethod();
					}
				} else {
					if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
						if ((curOrderDetailData.getProductData() == null)
								|| (curOrderDetailData.getProductData() != null
								&& curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE)) {
							isAutoProperty = true;
							onProperty();
						}
					}
				}
			}
		});

		// 項目改變就刷新數量和重量和價格
		listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
			// Every change to the items, whether from the toggle, a tap, a removal or a rebuild,
			// recomputes the bottom line and the dual screen through setBottom.
			@Override
			public void onChanged(Change<? extends OrderDetailData> c) {
				setBottom();
			}
		});

		// Replaces the list contents with the lines of the chosen tab and keeps one toggle always
		// selected.
		orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A ToggleGroup lets the user deselect the selected button by clicking it again,
				// which gives a null new value; reselecting the old one keeps exactly one tab
				// active.
				if (newValue != null) {
					// Must be set before clear(): with the new-dish tab selected, the setBottom
					// run by the clear would otherwise copy the empty list into
					// unSubmitOrderDetails and lose the new lines.
					isChange = true;
					ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<OrderDetailData>();
					if (newValue == tbOrderedProduct) {
						listViewOrderInfo.getItems().clear();
						for (OrderDetailData data : submintOrderDetails) {
							if (data.getOrderId() != 0) {
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
					} else if (newValue == tbNewProduct) {
						listViewOrderInfo.getItems().clear();
						for (OrderDetailData data : unSubmitOrderDetails) {
							if (data.getOrderId() == 0) {
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
					}
					isChange = false;
				}else {
					// 点击到自身，需要重新点选
					oldValue.setSelected(true);
				}
			}
		});
		
		// 监听菜品数据的变化
		BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager()
				.getProductTable().getTableObservable();
		// Only updates to products are handled: deletions and additions in the product table leave
		// the cart as it is.
		productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
			@Override
			public void dataUpdate(ArrayList<ProductData> updatedList) {
				// 更新还未提交的订单详情
				updateCurOrderDetialList(updatedList);
			}

			@Override
			public void dataDelete(ArrayList<ProductData> deletedList) {
			}

			@Override
			public void dataAdd(ArrayList<ProductData> addedList) {
			}
		});
		addObservable(productObservable);

		addObservable(cateAM.getCateTableManager().getProductMethodTable().getTableObservable());

	}

	/**
	 * Rebuilds unsubmitted lines after products change. A product flagged as deleted removes its
	 * lines; any other updated product replaces each of its lines in the same position with a line
	 * built by createODByProAndOD from the current product map. Example: unsubmitted [A(product
	 * 5), B(product 7)] with product 7 updated gives [A, B'], where B' sits at index 1. The
	 * selected line is tracked so it can be selected again afterwards.
	 */
	protected void updateCurOrderDetialList(ArrayList<ProductData> newProductList) {
		// With no unsubmitted lines there is nothing to rebuild, and submitted lines are never
		// touched.
		if (listViewOrderInfo.getItems() == null || unSubmitOrderDetails.size() == 0)
			return;
		OrderDetailData data = curOrderDetailData;
		ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<OrderDetailData>();
		curOrderDetialList.addAll(unSubmitOrderDetails);
		for (ProductData productData : newProductList) {
			if (productData.getIsDelete() == CateTableData.TRUE) {
				// Removes every unsubmitted line of the deleted product, and closes the edit
				// dialogs if one of them was the selected line, so no dialog keeps editing a line
				// that has left the cart.
				for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
					if (curOrderDetail.getProductId() == productData.getId()) {
						curOrderDetialList.remove(curOrderDetail);
						if (curOrderDetail == data) {// 所选项发生了变化
							// 关闭已经打开的界面
							closeAllDialog();
						}
					}
				}
			} else {

				// Looks the product up again in the product map; when the product is not there,
				// its lines are left unchanged.
				ProductData newProduct = cateSM.getProductMap().get(productData.getId());
				// 商品已经删除
				if (newProduct == null)
					continue;
				for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
					if (curOrderDetail.getProductId() == newProduct.getId()) {
						int index = curOrderDetialList.indexOf(curOrderDetail);
						// An index of -1 means an earlier product in the same update already
						// removed this line from the working copy.
						if (index == -1)
							continue;
						// 移除之前的项
						curOrderDetialList.remove(index);
						OrderDetailData newOrderDetail = cateAM.getRestaurantWorker().createODByProAndOD(newProduct,curOrderDetail);
						curOrderDetialList.add(index, newOrderDetail);
						
						if (data == curOrderDetail) {// 所选项发生了变化
							data = newOrderDetail;
						}
					}
				}
			}
		}
		// The field keeps its own list object and only its contents are replaced.
		unSubmitOrderDetails.clear();
		unSubmitOrderDetails.addAll(curOrderDetialList);
		// The view is reloaded only when it shows the new lines; on the submitted tab the new
		// contents appear at the next switch.
		if (tbNewProduct.isSelected()){
			listViewOrderInfo.getItems().clear();
			listViewOrderInfo.getItems().addAll(curOrderDetialList);

			if (data != null) {
				listViewOrderInfo.getSelectionModel().select(data);
			}
		}
	}

	/**
	 * Closes whichever of the count, give, change-price, discount and coupon dialogs is open.
	 * Their listeners act on curOrderDetailData, so none of them should stay open after that line
	 * is removed.
	 */
	private void closeAllDialog() {
		if (BrilezoController.getController(ProductCountDialogController.class) != null
				&& BrilezoController.getController(ProductCountDialogController.class).getBrilezoDialog().isShowing()) {
			BrilezoController.getController(ProductCountDialogController.class).getBrilezoDialog().close();
		}
		if (BrilezoController.getController(ProductGiveDialogController.class) != null
				&& BrilezoController.getController(ProductGiveDialogController.class).getBrilezoDialog().isShowing()) {
			BrilezoController.getController(ProductGiveDialogController.class).getBrilezoDialog().close();
		}
		if (BrilezoController.getController(ProductChangePriceDialogController.class) != null
				&& BrilezoController.getController(ProductChangePriceDialogController.class).getBrilezoDialog()
						.isShowing()) {
			BrilezoController.getController(ProductChangePriceDialogController.class).getBrilezoDialog().close();
		}
		if (BrilezoController.getController(ProductDiscountDialogController.class) != null
				&& BrilezoController.getController(ProductDiscountDialogController.class).getBrilezoDialog().isShowing()) {
			BrilezoController.getController(ProductDiscountDialogController.class).getBrilezoDialog().close();
		}
		if (BrilezoController.getController(ProductCouponDialogController.class) != null
				&& BrilezoController.getController(ProductCouponDialogController.class).getBrilezoDialog().isShowing()) {
			BrilezoController.getController(ProductCouponDialogController.class).getBrilezoDialog().close();
		}
	}

	@Override
	protected void onStartRepeat() {
		CateSerializableManager.getInstance().setOrderType(1);

		// 初始化当前订单
		initCurrOrder();
		// 初始化标题数据
		initTitle();

		/***** 点餐界面的内容 *****/
		// 直接进入点餐界面
		cateAM
				.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
		// the dish pane is shared with the other order screen: its taps come here while this one shows
		orderDishController.setOnItemClickListener(itemClickListener);
		// No editor is open after the picker is restored, so none of the three editor buttons
		// should stay highlighted.
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");

		if (orderDishController != null)
			orderDishController.initData();

		/***** 下面是双屏显示的作用 *****/
		// 直接上屏显示
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		// The dual screen gets submitted lines first and then unsubmitted lines, together with the
		// table title and people count.
		cateAM.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), peopleCount,
				dualPaneOrderDetails);
	}

	@Override
	protected void onRepeat() {
	}

	/**
	 * 初始化获取数据表信息之后，给底部设置值<br>
	 * */
	public void setEnterData() {
		curOrderDetailData = null;
		// 重置客显
		productName.setText("");
		CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2, "0.00");
		// Makes the setBottom run by the clear below skip copying the emptied view into
		// unSubmitOrderDetails.
		isChange = true;
		listViewOrderInfo.getItems().clear();
		submintOrderDetails.clear();
		tbOrderedProduct.setSelected(true);
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			for (OrderDetailData data : orderInfoData.getOrderDetailDatas()) {
				// Only lines with a non-zero id are looked up in the property and method tables;
				// lines with id 0 keep the lists they already have.
				if (data.getId()!=0){
					data.setPropertyDataList(cateAM.getCateTableManager().getOrderDetailPropertyTable().findDataByOrderDetailId(data.getId()));
					data.setMethodDataList(cateAM.getCateTableManager().getOrderDetailMethodTable().findDataByOrderDetailId(data.getId()));
				}
				listViewOrderInfo.getItems().add(data);
				// Any value other than FALSE counts as a package; its components come from the
				// line itself when present, otherwise from the detail table by parent id.
				if (data.getIsPackage() != CateTableData.FALSE) {
					if (data.getOrderDetailDatas() == null) {
						listViewOrderInfo.getItems()
								.addAll(cateAM.getCateTableManager().getOrderDetailTable().findDataListByParentId(data.getId()));
					} else {
						listViewOrderInfo.getItems().addAll(data.getOrderDetailDatas());
					}
				}
			}
		}
		// Everything in the view at this point comes from the saved orders, so it all becomes the
		// submitted list.
		submintOrderDetails.addAll(listViewOrderInfo.getItems());
		unSubmitOrderDetails.clear();
		// true 表示 初始化订单存在保存的菜品
		boolean existProduct = true;
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			if ((cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) == null)
					|| cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId())
							.size() == 0) {
				existProduct = false;
				break;
			}
		}
		
		if (existProduct) {
			unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
			CateDialogHelper.getInstance().showToastDialog("存在上次点餐未下单的菜品，已自动恢复", 1);
			// Switching to the new-dish tab shows the restored lines right away.
			tbNewProduct.setSelected(true);
		} else {
			// An order with nothing submitted opens on the empty new-dish tab, ready for dishes to
			// be added.
			if (submintOrderDetails.size() == 0) {
				unSubmitOrderDetails.clear();
				tbNewProduct.setSelected(true);
			}
		}
		setBottom();
	}

	protected void initCurrOrder() {
		// The list must not be empty because its first order becomes curOrderInfoData; the table
		// lookup can return null when the table no longer exists, and initTitle handles that.
		curOrderInfoDataList = cateSM.getCurOrderInfoDatas();
		curOrderInfoData = curOrderInfoDataList.get(0);
		curTableData = cateSM.getSubbranchTableDataMap().get(curOrderInfoData.getTableId());
	}

	/**
	 * Joins the table names of all current orders with "_" and adds up their people counts.
	 * Example: tables "A1" and "A2" build "_A1_A2", and deleting the leading character gives
	 * "A1_A2". If the table has been deleted the screen goes back to the main pane and the open
	 * code is left unchanged.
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
		if (curTableData == null) {
			cateAM.go2MainPane();
			CateDialogHelper.getInstance().showToastDialog("你所选的餐台已经在后台被删除了，请检查后台数据!!!",
					2);
			return;
		}
		openCode.setText(curTableData.getActiveCode());
	}

	/**
	 * 获取非单品加购数量，作为商品数量显示 设置Bottom的UI值<br>
	 */
	private void setBottom() {
		// Only top-level lines (packageId 0) are counted, so a package with two components counts
		// as 1: [A, P, p1, p2] gives 2.
		int count = 0;
		for (OrderDetailData data : listViewOrderInfo.getItems()) {
			if (data.getPackageId() == 0)
				count++;
		}

		if (count == 0) {
			productName.setText("");
		}
		// 再设置一次值，故作保险，有时会一样的
		if (curOrderDetailData != null && listViewOrderInfo.getItems().contains(curOrderDetailData)) {
			listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
		}
		// The totals run over every line in the view, components included; a negative payable
		// amount is shown as "0.00".
		BigDecimal amount = OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems());
		labelOrderDetail.setText(String.format(orderBottomFormat, count,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
				amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1? "0.00"
						: BrilezoUtilsBigDecimal.bigDecimal2String_2(amount)));
		// This copy is how any edit made on the new-dish tab becomes the unsubmitted state;
		// isChange skips it once, for programmatic clears.
		if (tbNewProduct.isSelected() && !isChange){
			unSubmitOrderDetails.clear();
			unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
		}
		isChange = false;
		// Once no unsubmitted lines remain there is no editable line, so the selection field is
		// dropped.
		if (unSubmitOrderDetails.size() == 0) {
			curOrderDetailData = null;
		}

		/***** 下面是双屏显示的作用 *****/
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		cateAM.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), peopleCount,
				dualPaneOrderDetails);
	}

	/**
	 * 获取非单品加购数量，作为商品数量显示 会重新刷新listViewOrderInfo并设置UI值<br>
	 */
	public void refresh() {
		// 去除单品加购的项
		ArrayList<OrderDetailData> dataList = new ArrayList<OrderDetailData>();
		for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
			if (orderDetailData.getPackageId() ==  0) {
				dataList.add(orderDetailData);
			}
		}

		// Keeps the setBottom run by the clear from emptying unSubmitOrderDetails; the adds that
		// follow each run setBottom again and copy the rebuilt view back.
		isChange = true;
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
		
		/***** 刷新后，更新客显界面的价格 *****/
		if (curOrderDetailData != null && showCustomerDisplay) {
			// Same upward walk as in the selection listener: for a component, the amount shown is
			// that of the package line above it.
			if (curOrderDetailData.getPackageId() != 0) {
				for (int i = listViewOrderInfo.getSelectionModel().getSelectedIndex(); i >= 0; i--) {
					if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
						CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
								BrilezoUtilsBigDecimal.bigDecimal2String_2(
										listViewOrderInfo.getItems().get(i).getAmountWithPrivilege()));
						break;
					}
				}
			} else {
				CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
						BrilezoUtilsBigDecimal.bigDecimal2String_2(curOrderDetailData.getAmountWithPrivilege()));
			}
		}
	}

	@FXML
	public void go2back() {
		// 储存之前界面菜品的数据
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			cateSM.getOrderDetailDataHsahMap().put(orderInfoData.getId(),
					(ArrayList<OrderDetailData>) unSubmitOrderDetails.clone());
		}

		CateAppManager.getInstance().go2MainPane();
		if (BrilezoController.getController(OrderDishNewController.class) != null) {
			BrilezoController.getController(OrderDishNewController.class).timerCancel();
		}
	}

	@FXML
	public void onChangeCount() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// 不是套餐里的菜品，才能操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			BrilezoController.getController(ProductCountDialogController.class)
					.setProductCountListener(new ProductCountDialogController.productCountListener() {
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
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// 不是套餐里的菜品，才能操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}
			curOrderDetailData.plusCount();
			// The line is changed in place, which fires no list change, so the cells are redrawn
			// by hand and setBottom is called directly.
			listViewOrderInfo.refresh();
			setBottom();
		}
	}

	@FXML
	public void onMinus(ActionEvent event) {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// 不是套餐里的菜品，才能操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}
			// Counts at zero are left alone; when a decrease reaches zero the line is removed, and
			// a package line takes its components with it.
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
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// 不是套餐里的菜品，才能操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}
			if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
				listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
			}
			listViewOrderInfo.getItems().remove(curOrderDetailData);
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
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				return;
			}
			if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isPackagePane()) {
				cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
				return;
			}
			if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
				propertyMethodNewController
						.initDataPackage(cateSM.getProductMap().get(curOrderDetailData.getProductId()).getGroupList(),
								curOrderDetailData);
				// Type 3 puts the shared editor in package mode; onProperty uses 1 and onMethod
				// uses 2.
				propertyMethodNewController.setType(3);
				cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
				buttonPackage.getStyleClass().add("button-selected");
			} else {
				CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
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
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isPropertyPane()) {
				cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
				return;
			}
			// 临时菜不能设置属性
			if (curOrderDetailData.getProductType() == 3) {
				CateDialogHelper.getInstance().showToastDialog("临时菜不能设置属性", 1);
				return;
			}
			// 一菜多味商品没有属性
			if (curOrderDetailData.getProductType() == 7){
				CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
				return;
			}
			ProductData productData = curOrderDetailData.getProductData();
			if (productData != null && productData.getProperties() != null && productData.getProperties().size() > 0) {
				propertyMethodNewController.initDataProperty(curOrderDetailData.getProductData().getProperties(),
						curOrderDetailData);
				propertyMethodNewController.setType(1);
				cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
				buttonProperty.getStyleClass().add("button-selected");
			} else {
				if (!isAutoProperty) {
					CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
				}
				isAutoProperty = false;
				// The method editor may still be open under the failed property request, so its
				// highlight cleared at the top is put back.
				if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isMethodPane()) {
					buttonMethod.getStyleClass().add("button-selected");
				}
			}
		} else {
			// 默认回到正常界面
			cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
		}
	}

	@FXML
	public void onMethod() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}

			if (rootPane.getCenter() == propertyMethodPane && propertyMethodNewController.isMethodPane()) {
				cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
			} else if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
				CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
			} else {
				ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDatas();
				buttonMethod.getStyleClass().add("button-selected");
				propertyMethodNewController.initDataMethod(methodDatas, curOrderDetailData);
				propertyMethodNewController.setType(2);
				cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
			}
		} else {
			// 默认回到正常界面
			cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
		}
	}

	@FXML
	public void onGive() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}

			// 套餐里的菜品不能操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送", 1);
				return;
			}

			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_gift")) {
				give();
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationController.class)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {
							@Override
							public void onConfirm(String permissionList) {
								// 验证输入的密码
								if (permissionList.contains("eat_product_gift")) {
									give();
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！",
											1);
								}
							}
						});
			}
		}
	}

	private void give() {
		// A coupon type of 2 marks a line that was already given as a gift, and such a line cannot
		// be given again.
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
			BrilezoController.getController(ProductGiveDialogController.class)
					.setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
						@Override
						public void setProductGive(int count) {
							StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
							// The worker checks the requested count against the staff member's
							// gift limit across the current orders and a copy of the cart lines.
							ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>(listViewOrderInfo.getItems());
							// 判断是否超过赠送上限
							if (cateAM.getRestaurantWorker().isOverMaxGiftCount(count, staffAccountData,
									curOrderInfoDataList, orderDetailDatas)) {
								CateDialogHelper.getInstance().showToastDialog(
										String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", staffAccountData.getMaxGiftCount()),
										2);
								return;
							}
							// The count must be between 1 and the line's count. Example: for a
							// line of 3, giving 1 leaves the original at 2 and adds a gift line of
							// 1; giving 3 removes the original, with its components, and adds a
							// gift line of 3.
							if (count > 0 && count <= curOrderDetailData.getCount()) {
								try {
                                    OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
									giveOrderDetailData.setUserId(staffAccountData.getId());// 赠送者
									if (curOrderDetailData.getCount() > count) {
										curOrderDetailData.minusCount(count);
										giveOrderDetailData.setCount(count);
									} else {
										giveOrderDetailData.setCount(curOrderDetailData.getCount());
										if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
											// Hides these removals from the customer display so it
											// does not show the amount of a line that is going
											// away.
											showCustomerDisplay = false;
											listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
											showCustomerDisplay = true;
										}
										showCustomerDisplay = false;
										listViewOrderInfo.getItems().remove(curOrderDetailData);
										showCustomerDisplay = true;
									}
									// 赠送的折扣设为1，优惠设为原价
									giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
									// Discount 1 and a coupon equal to the clone's full amount
									// before privileges make the privilege cover the whole price;
									// coupon type 2 then blocks any further gift, discount,
									// privilege or price change on this line.
									giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
									giveOrderDetailData.setCouponType(2);

									// 保存赠送的菜品
									listViewOrderInfo.getItems().add(giveOrderDetailData);
									if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
										for (OrderDetailData detail : giveOrderDetailData.getOrderDetailDatas()) {
											detail.setPackageFirstName(
													giveOrderDetailData.getProductName().substring(0, 1));
											listViewOrderInfo.getItems().add(detail);
										}
									}
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}

								// Selects the last top-level line, which is the gift line just
								// added.
								for (int i = listViewOrderInfo.getItems().size() - 1; i >= 0; i--) {
									if (listViewOrderInfo.getItems().get(i).getPackageId() == 0) {
										listViewOrderInfo.getSelectionModel().select(i);
										break;
									}
								}
							} else {
								CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！",
										1);
							}
						}
					});
		}
	}

	@FXML
	public void onDiscount() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}

			// 套餐里的菜品不能操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣", 1);
				return;
			}

			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_discount")) {
				discount(CateSerializableManager.getInstance().getCurStaffAccountData());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				BrilezoController
						.getController(PermissionVerificationByCheckoutController.class)
								.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
									@Override
									public void onConfirm(StaffAccountData staffAccountData) {
										// 验证输入的密码
										if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
											discount(staffAccountData);
										} else {
											CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",
													1);
										}
									}
								});
			}
		}
	}

	private void discount(StaffAccountData staffAccountData) {
		// Gift lines (coupon type 2) and type 2 lines are refused before the dialog opens.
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
		BrilezoController.getController(ProductDiscountDialogController.class)
				.setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
					@Override
					public void setProductDiscount(String t) {
						// The dialog returns a whole percentage. Example: "85" becomes 0.85,
						// divided by 100 at two decimals with half-up rounding. If the resulting
						// amount with privileges falls below zero, the old discount is put back.
						if (!t.isEmpty() && Integer.parseInt(t) <= 100) {
							BigDecimal discount = curOrderDetailData.getBaseDiscount();
							BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t)
									.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
							curOrderDetailData.setBaseDiscount(discountTemp);
							if (curOrderDetailData.getAmountWithPrivilege()
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
								curOrderDetailData.setBaseDiscount(discount);
								CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！",
										1);
							} else {
								// Only an accepted discount is saved as the line's default price
								// before the view is rebuilt.
								curOrderDetailData.saveDefaultPrice();
								refresh();
							}
						} else {
							CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！",
									1);
						}
					}
				});
	}

	@FXML
	public void onPrivilege() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}

			// 套餐里的菜品不能操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠", 1);
				return;
			}

			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_discount")) {
				privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				BrilezoController
						.getController(PermissionVerificationByCheckoutController.class)
								.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
									@Override
									public void onConfirm(StaffAccountData staffAccountData) {
										// 验证输入的密码
										if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
											privilege(staffAccountData);
										} else {
											CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",
													1);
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
		BrilezoController.getController(ProductCouponDialogController.class)
				.setStaffAccount(staffAccountData);
		BrilezoController.getController(ProductCouponDialogController.class)
				.setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
					@Override
					public void setProductCoupon(String t) {
						// The old coupon is kept so it can be put back when the new one drives the
						// amount with privileges below zero.
						BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
						BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
						curOrderDetailData.setBaseCoupon(baseCouponTemp);
						if (curOrderDetailData.getAmountWithPrivilege()
								.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
							curOrderDetailData.setBaseCoupon(baseCoupon);
							CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！",
									1);
						} else {
							curOrderDetailData.saveDefaultPrice();
							refresh();
						}
					}
				});
	}

	@FXML
	public void onChangePrice(ActionEvent event) {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				// 表示已点的菜品
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}

			// 套餐里的菜品不能操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能改价", 1);
				return;
			}
			if (curOrderDetailData.getCouponType() == 2) {
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
				return;
			} else if (curOrderDetailData.getProductType() == 4) {
				CateDialogHelper.getInstance().showToastDialog("称重商品不能改价", 1);
				return;
			}
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
					.contains("eat_product_change_price")) {
				changePrice(CateSerializableManager.getInstance().getCurStaffAccountData());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				BrilezoController
						.getController(PermissionVerificationByCheckoutController.class)
								.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
									@Override
									public void onConfirm(StaffAccountData staffAccountData) {
										// 验证输入的密码
										if (staffAccountData.getPermissionList().contains("eat_product_change_price")) {
											changePrice(staffAccountData);
										} else {
											CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！",
													1);
										}
									}
								});
			}
		}
	}

	private void changePrice(StaffAccountData staffAccountData) {
		// The dialog gets the acting staff member and the current base price.
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
		BrilezoController
				.getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData,
						curOrderDetailData.getBasePrice());
		BrilezoController
				.getController(ProductChangePriceDialogController.class)
						.setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
							@Override
							public void setProductNewPrice(String price) {
								BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
								// A new base price clears the discount to 1 and the coupon to
								// zero, so earlier reductions do not carry over to the new price.
								curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
								curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
								curOrderDetailData.setBasePrice(newBasePrice);
								refresh();
							}
						});
	}

	@FXML
	public void onRemark(ActionEvent event) {
		if (curOrderDetailData == null)
			return;
		if (curOrderDetailData.getOrderId() != 0) {
			// 表示已点的菜品
			CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
			return;
		}

		CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {
			@Override
			public void accept(String t) {
				if (curOrderDetailData != null) {
					curOrderDetailData.setRemark(t);
					refresh();
				}
			}
		});

	}

	/**
	 * Expects a selected line; it writes the remark without rebuilding the view.
	 */
	public void setRemark(String remark) {
		curOrderDetailData.setRemark(remark);
	}

	@FXML
	public void onSubmit(ActionEvent event) {
		if (unSubmitOrderDetails.size() > 0) {
			// 如果点餐界面的菜品存在异常，直接停止提交点单
			if (cateAM.getRestaurantWorker()
					.isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails)))
				return;

			SubbranchTableData mainTable;
			// A table that is not combined is its own main table; for combined tables the parent
			// is used when there is one, otherwise the table itself.
			if (curTableData.getCombineId() == 0 && curTableData.getCombineTableDataList().size() <= 1) {
				mainTable = curTableData;
			} else {
				if (curTableData.getParentData() != null) {
					mainTable = curTableData.getParentData();
				} else {
					mainTable = curTableData;
				}
			}
			if (cateAM.getRestaurantWorker().isOrderHasCheckouted(mainTable.getOrderInfoData())) {
				cateAM.go2MainPane();

				CateDialogHelper.getInstance().showToastDialog("当前餐台已经结账了，不能提交！", 1);
				return;
			}

			cateAM.showLoadingDialogOnUIThread("提交订单中...");
			// 合并未提交的菜品用于下单
			final CopyOnWriteArrayList<OrderDetailData> submitOrderDetailDatas = cateAM.getRestaurantWorker()
					.combineOrderDetailList4Order(unSubmitOrderDetails);
			// orderSubmit runs on a cached worker thread, and everything that touches the UI goes
			// back to the FX thread through Platform.runLater.
			BrilezoThreadManager.getInstance().executeCached(new Runnable() {

				@Override
				public void run() {
					cateAM.getRestaurantWorker().orderSubmit(true, curOrderInfoDataList, submitOrderDetailDatas, true,
							true, true, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
					// 提交完成后的处理
					// 刷新数据UI
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							cateAM.closeLoadingDialogOnUIThread();

							// The lines are now submitted, so the unsubmitted lines cached for
							// each order are cleared, stopping setEnterData from restoring them
							// later.
							for (OrderInfoData orderInfoData : curOrderInfoDataList) {
								// 清空保存的未下单菜品
								if (cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) != null) {
									cateSM.getOrderDetailDataHsahMap()
											.get(orderInfoData.getId()).clear();
								}
							}

							// 作为本地已经提交的订单详情数据
							for (OrderDetailData orderDetailData : submitOrderDetailDatas) {
								submintOrderDetails.add(orderDetailData);
								if (orderDetailData.getOrderDetailDatas() != null) {
									submintOrderDetails.addAll(orderDetailData.getOrderDetailDatas());
								}
							}

							// The view is cleared before the unsubmitted list, then the user
							// config chooses between leaving the screen and showing the submitted
							// tab.
							listViewOrderInfo.getItems().clear();
							unSubmitOrderDetails.clear();
							// 提交完成后直接回到主界面
							if (CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)) {
								go2back();
							} else {
								// 否则停留在当前界面
								tbOrderedProduct.fire();
							}

						}
					});
				}
			});
		} else {
			CateDialogHelper.getInstance().showToastDialog("您当前没有点任何菜品，不能提交！",
					1);
		}
	}

	@FXML
	public void onCheckout() {
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCashier();
		} else {
			CateDialogHelper.getInstance()
					.showToastDialog(
							CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"),
							1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(String permissionList) {
							// 验证输入的密码
							if (permissionList.contains("eat_checkout")) {
								goCashier();
							} else {
								CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance()
										.getResourceBundle().getString("dialog_not_check_out_permission"),
										1);
							}
						}
					});
		}
	}

	/**
	 * 进入账单界面<br>
	 */
	protected void goCashier() {
		// Checkout is blocked while unsubmitted lines remain, and also when the current order has
		// no lines.
		if (unSubmitOrderDetails.size() > 0) {
			CateDialogHelper.getInstance().showToastDialog(
					cateAM.getResourceBundle().getString("tips_sumbit_order_detail_first"),
					1);
		} else if (curOrderInfoData.getOrderDetailDatas().size() > 0) {
			// 如果当前存在合台，就获取合台之间的订单详情显示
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
				// Checkout opens only when the worker finds no pick product in the orders, and the
				// dish picker's timer is then cancelled.
				if (!cateAM.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
					cateAM.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					if (BrilezoController.getController(OrderDishNewController.class) != null) {
						BrilezoController.getController(OrderDishNewController.class).timerCancel();
					}
				} else {
					CateDialogHelper.getInstance().showToastDialog(
							cateAM.getResourceBundle().getString("dialog_exist_pick_product"),
							2);
				}
			} else {
				cateSM.getCurOrderInfoDatas().clear();
				cateSM.getCurOrderInfoDatas().add(curTableData.getOrderInfoData());
				cateSM.setNeedRefreshCheckout(true);
				if (!cateAM.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
					cateAM.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					if (BrilezoController.getController(OrderDishNewController.class) != null) {
						BrilezoController.getController(OrderDishNewController.class).timerCancel();
					}
				} else {
					CateDialogHelper.getInstance().showToastDialog(
							cateAM.getResourceBundle().getString("dialog_exist_pick_product"),
							2);
				}
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog(
					cateAM.getResourceBundle().getString("tips_empty_order_detail"),
					1);
		}
	}

	@FXML
	public void onCallUp(ActionEvent event) {
		// 如果打开的是已点的界面，切换到新点的界面
		if (tbOrderedProduct.isSelected()) {
			tbNewProduct.setSelected(true);
		}
		ready4SelectList.clear();
		for (OrderDetailData detailData : listViewOrderInfo.getItems()) {
			if (detailData.getStatus() != 3) {
				if (detailData.isPrintSplitOrder())
					ready4SelectList.add(detailData);
			}
		}

		if (ready4SelectList.size() > 0) {
			CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();

			BrilezoController.getController(OrderDetailChooseController.class)
					.setDataList(ready4SelectList);

			BrilezoController.getController(OrderDetailChooseController.class)
					.setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
						@Override
						public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
							cateAM.getRestaurantWorker()
									.handUpDish(new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()), dataList);
							listViewOrderInfo.refresh();
						}
					});
		} else {
			CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!",
					1);
		}
	}

	@FXML
	public void onNotPrintDetail(ActionEvent event) {
		// 如果打开的是已点的界面，切换到新点的界面
		if (tbOrderedProduct.isSelected()) {
			tbNewProduct.setSelected(true);
		}
		ready4SelectList.clear();
		for (OrderDetailData detailData : listViewOrderInfo.getItems()) {
			if (detailData.getStatus() != 3) {
				if (detailData.isPrintSplitOrder())
					ready4SelectList.add(detailData);
			}
		}

		if (ready4SelectList.size() > 0) {
			CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();

			BrilezoController.getController(OrderDetailChooseController.class)
					.setDataList(ready4SelectList);

			BrilezoController.getController(OrderDetailChooseController.class)
					.setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
						@Override
						public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
							for (OrderDetailData orderDetailData : dataList) {
								orderDetailData.setPrintSplitOrder(false);
							}
							listViewOrderInfo.refresh();
						}
					});
		} else {
			CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!",
					1);
		}
	}

	@FXML
	public void onSearch() {
		// Turns off temporary-product mode, then passes the opposite of isManaged() to search, so
		// each press flips the search state.
		BrilezoController.getController(OrderDishNewController.class).tempProduct(false);

		BrilezoController.getController(OrderDishNewController.class)
				.search(!BrilezoController.getController(OrderDishNewController.class).isManaged());
	}

	/**
	 * 回到点餐界面<br>
	 * */
	public void goOnOrder() {
		// Clears the three editor highlights and puts the dish picker back in the centre.
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
	}

	@FXML
	public void onTemp() {
		BrilezoController.getController(OrderDishNewController.class).search(false);
		CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
		BrilezoController.getController(TempProductController.class)
				.setTempProductConfirm(new TempProductController.TempProductListener() {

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
	 * 扫码查找商品<br>
	 * */
	@FXML
	public void onScanFind() {
		// Scanned products of type 2, 4 and 8 go to their own time-price, weigh and weigh-pre
		// input dialogs; every other type goes to the generic found-product dialog. Each path ends
		// in afterCreateOrderDetail.
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
		BrilezoController.getController(ScanCodeFindProductController.class)
				.setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
					@Override
					public void onScanSucceedListener(ProductData productData) {
						if (productData.getType() == 2) {
							CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
									.show();
							BrilezoController
									.getController(InputProductTimePriceController.class)
											.setProduct(productData, "eatIn");
							BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
								
								@Override
								public void onConfirm(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData,productData);
								}
							});
						} else if (productData.getType() == 4) {
							CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
							BrilezoController.getController(InputWeighInfoController.class)
									.setProduct(productData, "eatIn");
							BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
								
								@Override
								public void onConfirm(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData,productData);
								}
							});
						} else if (productData.getType() == 8) {
							CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
							BrilezoController.getController(InputWeighPreController.class)
									.setProduct(productData, "eatIn");
							BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
								
								@Override
								public void onConfirm(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData,productData);
								}
							});
						} else {
							CateDialogHelper.getInstance()
									.loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
							BrilezoController
									.getController(ScanBarCodeFoundTheOrderController.class)
											.getProductData(productData, "eatIn");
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
	 * Adds a scanned line the same way as a dish tap. Here, though, the product decides: a package
	 * opens the package editor, and other products follow the method and property auto-show
	 * settings.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData,ProductData productData) {
		if (tbOrderedProduct.isSelected()) {
			tbNewProduct.setSelected(true);
		}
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
		if (productData.getIsPackage() == ProductData.TRUE) {
			onPackage();
		} else {
			if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
				onMethod();
			} else {
				if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
					isAutoProperty = true;
					onProperty();
				}
			}
		}
	}

	/**
	 * A non-zero packageId marks a component inside a package; component lines are refused by the
	 * count, gift, discount, privilege and price actions.
	 */
	public boolean isPackageDetial(OrderDetailData orderDetailData) {
		if (orderDetailData.getPackageId() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 回到点餐界面<br>
	 * */
	public void reset2OrderDishPane() {
		goOnOrder();
	}

	@Override
	public void onKeyPressed(String keyAction) {
		super.onKeyPressed(keyAction);
		switch (keyAction) {
		case "shortcut_key_go_method":// 做法
			onMethod();
			break;
		case "shortcut_key_dish_delete":// 删除
			onDelete();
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
		case "shortcut_key_ge_checkout":// 结账
			onCheckout();
			break;
		case "shortcut_key_temp_dish":// 临时菜
			onTemp();
			break;
		default:
			break;
		}
	}

	/**
	 * If any payment sync entry names the id of one of the current orders, shows a locked-order
	 * toast and leaves through go2back, which saves the unsubmitted lines; it stops at the first
	 * match, and null inputs or entries are skipped.
	 */
	public void isLockOrder(ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas) {
		if (wxTradeSyncDatas != null && curOrderInfoDataList != null && curOrderInfoDataList.size() > 0) {
			for (ActionCreateWxTradeSyncData actionCreateWxTradeSyncData : wxTradeSyncDatas) {
				if (actionCreateWxTradeSyncData != null) {
					for (OrderInfoData orderInfoData : curOrderInfoDataList) {
						if (orderInfoData != null && orderInfoData.getId() == actionCreateWxTradeSyncData.getOrderId()) {
							CateDialogHelper.getInstance().showToastDialog("当前订单正在微信支付，已被锁定!",
									1);
							go2back();
							return;
						}
					}
				}
			}
		}
	}
}
