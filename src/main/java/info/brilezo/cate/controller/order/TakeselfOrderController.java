/*
 * Runs the ordering screen for the current takeself order. It keeps the ordered rows in
 * listViewOrderInfo and adds rows from the dish pane, the temporary product dialog and the barcode
 * scan dialogs. It also edits rows through count, gift, discount, privilege, price and remark
 * dialogs, some of them gated by staff permissions. The centre of rootPane switches between the
 * dish pane and one shared property/method/package pane, and the three matching buttons are
 * highlighted to show which mode is open. curOrderDetailData, the row the buttons act on, is
 * shared by every handler and tracked through the selection listener. onCreate must run before
 * onStart and onControl, because it builds both child panes and reads the summary format. onCommit
 * hands the combined rows to the restaurant worker and clears the stored order.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputTakeselfInfoController;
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
import info.brilezo.cate.controller.main.MainTakeSelfController;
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
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;

import java.math.BigDecimal;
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
import javafx.scene.layout.BorderPane;

public class TakeselfOrderController extends BrilezoController {

	/**
	 * Name of this screen in the same slash-separated form as the pane names passed to changePane;
	 * it is public and not final.
	 */
	public static String PANE_NAME = "order/takeself_order_pay_eat";

	/**
	 * Built once in onCreate; handlers compare rootPane.getCenter() against this and
	 * propertyMethodPane by identity to tell which pane is showing.
	 */
	private Parent orderDishPane;

	private Parent propertyMethodPane;

	/**
	 * Taken from the dish pane's user data in onCreate; its item-click callback is how dish-grid
	 * selections reach the order list.
	 */
	private TakeselfOrderDishController takeselforderDishController;

	/**
	 * Shared by property, method and package modes; isPropertyPane, isMethodPane and isPackagePane
	 * report which mode it was last set to.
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

	/**
	 * Row that count, gift, discount, privilege, price and remark act on. A null selection leaves
	 * it unchanged, so after a removal it can still point at a row no longer in the list; only
	 * updateCurOrderDetialList and onDelete reset it to null.
	 */
	private OrderDetailData curOrderDetailData = null;

	/**
	 * Format string taken from the label's FXML text. It is filled with an int item count and two
	 * formatted amounts, e.g. format(orderBottomFormat, 0, "0.00", "0.00") in onStart.
	 */
	private String orderBottomFormat;

	/**
	 * Set only by initCurrOrder; give and onCommit read it, so it stays null until onStartRepeat
	 * has run.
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

		// The serializable manager is cached here; later code still calls getInstance() directly
		// in several places, and both routes reach the same product and staff data.
		cateSM = CateSerializableManager.getInstance();

		// Both child panes are created up front so they can be swapped into rootPane by reference,
		// with no reload, each time a mode changes.
		orderDishPane = BrilezoSceneManager.findMainPaneManager()
				.createPaneByFxmlName("order/takeself_order_dish_pane");
		takeselforderDishController = (TakeselfOrderDishController) orderDishPane.getUserData();

		propertyMethodPane = BrilezoSceneManager.findMainPaneManager()
				.createPaneByFxmlName("order/property_method_pane");
		propertyMethodController = (PropertyMethodController) propertyMethodPane.getUserData();

		// Must be read before anything calls setText on the label, since setBottom and onStart
		// overwrite the text that holds the format.
		orderBottomFormat = labelOrderDetail.getText().trim();

		cateAM = CateAppManager.getInstance();
	}

	@Override
	protected void onStart() {
		// Shows zero items and zero amounts until the first list change triggers setBottom.
		labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
		// 默认主界面
		cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
			rootPane.setCenter(pane);
		});
	}

	@Override
	public void onShow() {
		// The child pane's controller is not shown by the framework here, so onShow is forwarded
		// to whichever controller is the user data of the current centre node.
		super.onShow();
		BrilezoController controller = (BrilezoController) rootPane.getCenter().getUserData();
		controller.onShow();
	}

	@Override
	protected void onControl() {

		// Each row is drawn from the order_info_list_cell layout bound to an OrderDetailData.
		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
				"listcell/order_info_list_cell"));

		// Keeps curOrderDetailData and the product name label in step with the selection, and
		// refreshes the open side pane for the newly selected row.
		listViewOrderInfo.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<OrderDetailData>() {
					@Override
					public void changed(ObservableValue<? extends OrderDetailData> observable,
							OrderDetailData oldValue, OrderDetailData newValue) {

						// On a null selection the label keeps the old row's name, and
						// curOrderDetailData is left as it was.
						if (newValue != null) {
							curOrderDetailData = newValue;
							productName.setText(newValue.getProductName());
						} else if (oldValue != null) {
							productName.setText(oldValue.getProductName());
						} else {
							productName.setText("");
						}

						// Only rebuilds when the property/method/package pane is showing. When the
						// new row has nothing for that mode, goOnOrder returns to the dish pane.
						if (rootPane.getCenter() == propertyMethodPane) {

							if (curOrderDetailData == null) {

								goOnOrder();
							} else {
								// Property mode: rows of product type 3 and rows whose product has
								// a null property list fall back to the dish pane. Unlike
								// onProperty, this branch does not test for an empty list or for
								// type 7.
								if (propertyMethodController.isPropertyPane()) {
									if (curOrderDetailData.getProductType() == 3) {
										goOnOrder();
									} else {
										if (curOrderDetailData.getProductData()
												.getProperties() != null) {
											propertyMethodController.initDataProperty(
													curOrderDetailData.getProductData()
															.getProperties(),
													curOrderDetailData);
										} else {
											goOnOrder();
										}
									}
								} else if (propertyMethodController.isPackagePane()) {
									// Package mode: the group list comes from the product map
									// entry for the row's product id, not from the row itself.
									if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
										propertyMethodController.initDataPackage(cateSM
												.getProductMap()
												.get(curOrderDetailData.getProductId())
												.getGroupList(), curOrderDetailData);
									} else {
										goOnOrder();
									}
								} else {
									// Any other mode is method mode, which is offered only to
									// non-package rows, matching onMethod.
									if (curOrderDetailData.getIsPackage() == CateTableData.FALSE) {
										propertyMethodController.initDataMethod(
												CateSerializableManager.getInstance()
														.getProductMethodDatas(),
												curOrderDetailData);
									} else {
										goOnOrder();
									}
								}
							}
						}
					}
				});

		// Adds a clicked dish. The main row goes first, then any rows from getDetailDatas, then
		// each package detail row tagged with the first character of the package's name, so
		// details sit directly under their package.
		takeselforderDishController.setOnItemClickListener((curOrderDetailData) -> {

			listViewOrderInfo.getItems().add(curOrderDetailData);

			if (curOrderDetailData.getDetailDatas() != null
					&& curOrderDetailData.getDetailDatas().size() > 0) {
				listViewOrderInfo.getItems().addAll(curOrderDetailData.getDetailDatas());
			}

			if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
				for (OrderDetailData detail : curOrderDetailData.getOrderDetailDatas()) {
					detail.setPackageFirstName(
							curOrderDetailData.getProductName().substring(0, 1));
					listViewOrderInfo.getItems().add(detail);
				}
			}

			// Scans from the end for the last row with packageId 0 and selects it. Example: a
			// package added at index 5 with details at 6 and 7 checks 7, then 6, then selects 5.
			for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
				if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
					listViewOrderInfo.getSelectionModel().select(i - 1);
					break;
				}
			}
		});

		// Any add, remove or clear of the list recomputes the bottom summary. In-place changes to
		// a row, such as plusCount, do not fire this, so those handlers call setBottom themselves.
		listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {

			@Override
			public void onChanged(Change<? extends OrderDetailData> c) {

				setBottom();
			}

		});

		// 添加菜品观察者
		BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance()
				.getCateTableManager().getProductTable().getTableObservable();
		// Only updates are acted on; the add and delete callbacks are left empty.
		productObservable.addObserver(new BrilezoDataObserver<ProductData>() {

			@Override
			public void dataUpdate(ArrayList<ProductData> productList) {
				//更新订单项里的菜品
				updateCurOrderDetialList(productList);
			}

			@Override
			public void dataDelete(ArrayList<ProductData> productList) {

			}

			@Override
			public void dataAdd(ArrayList<ProductData> productList) {

			}

		});

		addObservable(productObservable);
		addObservable(cateAM.getCateTableManager().getProductMethodTable().getTableObservable());
	}

	/**
	 * Applies changed product data to rows already ordered. It edits a copy, removing rows whose
	 * product is flagged deleted and replacing rows of other changed products at the same index
	 * with a row merged from the current product and the old row. It then reloads the list and
	 * reselects the same row if it survived.
	 */
	protected void updateCurOrderDetialList(ArrayList<ProductData> newProductList) {

		// An empty order has nothing to update, and this return also skips the clear and reload
		// below.
		if (listViewOrderInfo.getItems() == null || listViewOrderInfo.getItems().size() == 0) {
			return;
		}

		ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<>();
		// The copy is edited while the live list is iterated, so the loops never modify the
		// collection they walk.
		curOrderDetialList.addAll(listViewOrderInfo.getItems());
		// 遍历新的菜品列表，更新已经点的菜
		for (ProductData productData : newProductList) {

			// A deleted product takes every row with its id out of the copy; each match calls
			// remove(Object), which drops the first element equal to that row.
			if (productData.getIsDelete() == CateTableData.TRUE) {
				//取出订单项列表里的该菜品移除
				for (OrderDetailData curOrderDetail : listViewOrderInfo.getItems()) {
					if (curOrderDetail.getProductId() == productData.getId()) {
						curOrderDetialList.remove(curOrderDetail);
					}
				}
				continue;
			}
			//取出最新的菜品列表
			ProductData newProduct = cateSM.getProductMap().get(productData.getId());
			if(newProduct==null) {
				continue;
			}
			//取出已下的菜列表
			for (OrderDetailData curOrderDetail : listViewOrderInfo.getItems()) {

				if (curOrderDetail.getProductId() == newProduct.getId()) {
					//取出已点菜列表中的角标
					int index = curOrderDetialList.indexOf(curOrderDetail);
					if (index == -1) {
						continue;
					}
					//在已点菜列表中移除已经点的菜
					curOrderDetialList.remove(index);
					//使用新菜品的信息添加到订单项列表，但是为了保持原已点菜的数量、折扣和优惠等信息，使用新旧菜的数据结合
					OrderDetailData newOrderDetail = cateAM.getRestaurantWorker()
							.createODByProAndOD(newProduct, curOrderDetail);
					//将新的数据添加到对应索引处
					curOrderDetialList.add(index, newOrderDetail);
					// Moves the current-row reference to the replacement, so the selection lookup
					// after the reload can find it.
					if (curOrderDetail == curOrderDetailData) {
						curOrderDetailData = newOrderDetail;
					}
				}
			}
		}
		//更新订单项列表
		listViewOrderInfo.getItems().clear();
		// The list is replaced in two steps, clear then addAll. The listener therefore fires twice
		// and the current row, if still present, is selected again.
		listViewOrderInfo.getItems().addAll(curOrderDetialList);
		// When the current row is gone, for example because its product was deleted, the reference
		// is cleared rather than left pointing at a removed row.
		int curIndex = curOrderDetialList.indexOf(curOrderDetailData);
		if (curIndex != -1) {
			listViewOrderInfo.getSelectionModel().select(curIndex);
		} else {
			curOrderDetailData = null;
		}
	}

	protected void initCurrOrder() {

		// The order header is held in the serializable manager between visits, and this copies the
		// reference into the field used by give and onCommit.
		curOrderInfoData = CateSerializableManager.getInstance().getCurrTakeselfOrderInfoData();
	}

	@Override
	protected void onStartRepeat() {

		// Sets order type 4 on the shared manager each time this screen is entered again.
		CateSerializableManager.getInstance().setOrderType(4);

		initCurrOrder();

		// Re-entry always starts on the dish pane, whatever side pane was open when the screen was
		// left.
		cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
			rootPane.setCenter(pane);
		});
		// 主动去掉按钮选中样式，因为界面没有被销毁
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
	}

	/**
	 * 清空已点菜品列表
	 */
	public void setEnterData() {

		// Clearing fires the list listener, so the summary drops to zero; curOrderDetailData is
		// not reset here.
		listViewOrderInfo.getItems().clear();
	}


	@Override
	protected void onRepeat() {
	}

	/**
	 * The count covers only top-level rows (packageId 0), while both totals are computed over
	 * every row. Example: one package with two detail rows plus one dish gives a count of 2.
	 */
	private void setBottom() {

		int count = 0;

		for (OrderDetailData data : listViewOrderInfo.getItems()) {

			if (data.getPackageId() == 0) {
				count += 1;
			}
		}

		labelOrderDetail.setText(String.format(orderBottomFormat, count,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(
						OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
				BrilezoUtilsBigDecimal
						.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems()))));
	}

	/**
	 * Rebuilds the list from its top-level rows and appends each package's details right after
	 * their package, refreshing their first-character tags. Row edits such as count, discount,
	 * coupon, price or remark call it so the cells and totals are redrawn.
	 */
	public void refresh() {

		ArrayList<OrderDetailData> dataList = new ArrayList<>();

		for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {

			if (orderDetailData.getPackageId() == 0) {
				dataList.add(orderDetailData);
			}
		}

		// clear and the adds below each fire the list listener; the final setBottom call still
		// runs after the rebuild is complete.
		listViewOrderInfo.getItems().clear();

		for (OrderDetailData orderDetailData : dataList) {
			listViewOrderInfo.getItems().add(orderDetailData);

			if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
				for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
					detail.setPackageFirstName(
							orderDetailData.getProductName().substring(0, 1));
					listViewOrderInfo.getItems().add(detail);
				}
			}
		}

		setBottom();
	}

	@FXML
	public void go2back(ActionEvent event) {
		// 清空当前自取订单数据
		CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(null);
		CateSerializableManager.getInstance().setCurTakeselfOrderDetailList(null);
		CateAppManager.getInstance().go2MainPane();
	}

	@FXML
	public void onChangeCount() {

		// Package detail rows are skipped silently, with no toast, unlike in the gift, discount,
		// privilege and price handlers.
		if (curOrderDetailData != null) {
			//套餐详点不可进行数量修改操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}

			// The dialog is loaded and shown first, then its controller is looked up by class so
			// the callback can be attached to it; the callback applies the chosen count to the row
			// that is current when it fires.
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			BrilezoController controller = BrilezoController
					.getController(ProductCountDialogController.class);
			((ProductCountDialogController) controller)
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
			//套餐详点不可进行数量修改操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}

			// plusCount changes the row in place and the list itself is unchanged, so the cells
			// and the totals are refreshed by hand.
			curOrderDetailData.plusCount();
			listViewOrderInfo.refresh();
			setBottom();
		}

	}

	@FXML
	public void onMinus(ActionEvent event) {

		if (curOrderDetailData != null) {
			//套餐详点不可进行数量修改操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}

			// A row already at zero is ignored; going from 1 to 0 removes the row together with
			// its package detail rows.
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();

				if (curOrderDetailData.getCount() <= 0) {
					if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
						// Package details are removed before the package row itself, so no detail
						// is left behind without its parent.
						listViewOrderInfo.getItems()
								.removeAll(curOrderDetailData.getOrderDetailDatas());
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
			//套餐详点不可进行删除操作
			if (isPackageDetial(curOrderDetailData)) {
				return;
			}

			if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
				listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
			}

			listViewOrderInfo.getItems().remove(curOrderDetailData);

			// Once the last row is gone, the current row is cleared and the dish pane is shown,
			// since no side pane has a row to show.
			if (listViewOrderInfo.getItems().size() == 0) {
				curOrderDetailData = null;
				goOnOrder();
			}
		}
	}

	/**
	 * 是否为套餐详点，不可进行操作
	 */
	public boolean isPackageDetial(OrderDetailData orderDetailData) {

		// Any nonzero packageId marks a row that belongs to a package; top-level rows carry 0.
		if (orderDetailData.getPackageId() != 0) {
			return true;
		}

		return false;
	}

	@FXML
	public void onPackage() {

		// 每一次点击都会使3个按钮都不被选中
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");

		if (curOrderDetailData != null) {
			// Clicking while the package pane is open works as a toggle and returns to the dish
			// pane.
			if (rootPane.getCenter() == propertyMethodPane
					&& propertyMethodController.isPackagePane()) {
				cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
					rootPane.setCenter(pane);
				});
			} else {
				if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
					propertyMethodController.initDataPackage(
							cateSM.getProductMap().get(curOrderDetailData.getProductId())
									.getGroupList(),
							curOrderDetailData);
					// setType chooses the shared pane's mode; 3 is used for packages, 1 for
					// properties and 2 for methods in this controller.
					propertyMethodController.setType(3);
					cateAM.changePane("order/property_method_pane", (pane) -> {
						rootPane.setCenter(pane);
					});
					buttonPackage.getStyleClass().add("button-selected");
				} else {
					CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
					// For a non-package row the pane does not change, so the highlight of
					// whichever mode is still open is restored.
					if (rootPane.getCenter() == propertyMethodPane
							&& propertyMethodController.isMethodPane()) {
						buttonMethod.getStyleClass().add("button-selected");
					} else if (rootPane.getCenter() == propertyMethodPane
							&& propertyMethodController.isPropertyPane()) {
						buttonProperty.getStyleClass().add("button-selected");
					}
				}
			}
		}
	}

	@FXML
	public void onProperty(ActionEvent event) {

		// 每一次点击都会使3个按钮都不被选中
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");

		if (curOrderDetailData != null) {
			// Same toggle as onPackage: a second click on the open property pane returns to the
			// dish pane. With no current row, the dish pane is shown.
			if (rootPane.getCenter() == propertyMethodPane
					&& propertyMethodController.isPropertyPane()) {
				cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
					rootPane.setCenter(pane);
				});
			} else {
				// Product types 3 and 7 are refused before the property list is read, each with
				// its own toast.
				if (curOrderDetailData.getProductType() == 3) {
					CateDialogHelper.getInstance().showToastDialog("临时菜不能设置属性", 1);
					return;
				}
				if (curOrderDetailData.getProductType() == 7) {
					CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
					return;
				}
				ProductData productData = curOrderDetailData.getProductData();
				// A property list that is null or empty counts as none, and the pane does not
				// change.
				if (productData.getProperties() != null && productData.getProperties().size() > 0) {
					propertyMethodController.initDataProperty(
							curOrderDetailData.getProductData().getProperties(),
							curOrderDetailData);
					propertyMethodController.setType(1);
					cateAM.changePane("order/property_method_pane", (pane) -> {
						rootPane.setCenter(pane);
					});
					buttonProperty.getStyleClass().add("button-selected");
				} else {
					CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
					if (rootPane.getCenter() == propertyMethodPane
							&& propertyMethodController.isMethodPane()) {
						buttonMethod.getStyleClass().add("button-selected");
					}
				}
			}
		} else {
			cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
				rootPane.setCenter(pane);
			});
		}
	}

	@FXML
	public void onMethod() {

		// 每一次点击都会使属性和做法按钮都不被选中
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");

		if (curOrderDetailData != null) {

			if (rootPane.getCenter() == propertyMethodPane
					&& propertyMethodController.isMethodPane()) {
				cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
					rootPane.setCenter(pane);
				});
			} else {
				if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
					CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法",
							1);
				} else {
					ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance()
							.getProductMethodDatas();
					// The method button is highlighted before the store's method list is checked,
					// so it is already highlighted when that list turns out to be empty.
					buttonMethod.getStyleClass().add("button-selected");

					if (methodDatas.size() > 0) {
						propertyMethodController.initDataMethod(methodDatas, curOrderDetailData);
						propertyMethodController.setType(2);
						cateAM.changePane("order/property_method_pane", (pane) -> {
							rootPane.setCenter(pane);
						});
					} else {
						CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法",
								1);
						if (rootPane.getCenter() == propertyMethodPane
								&& propertyMethodController.isPropertyPane()) {
							buttonProperty.getStyleClass().add("button-selected");
						}
					}
				}
			}
		} else {
			cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
				rootPane.setCenter(pane);
			});
		}
	}

	@FXML
	public void onGive(ActionEvent event) {

		if (curOrderDetailData != null) {
			//套餐详点不可进行赠送操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送",
						1);
				return;
			}

			StaffAccountData staffAccount = CateSerializableManager.getInstance()
					.getCurStaffAccountData();

			// The current staff account needs "eat_product_gift". Otherwise a verification dialog
			// returns a permission string, and contains on that String is a substring test.
			if (staffAccount.getPermissionList().contains("eat_product_gift")) {
				give();
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！",
						1);
				CateDialogHelper.getInstance()
						.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();

				BrilezoController controller = BrilezoController
						.getController(PermissionVerificationController.class);
				((PermissionVerificationController) controller)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(String permissionList) {

								if (permissionList
										.contains("eat_product_gift")) {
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

	/**
	 * Gifting runs only when the current row is not already gifted, which couponType 2 marks. The
	 * gift is attributed to the current staff account through setUserId, even when another
	 * account's permission allowed it.
	 */
	private void give() {
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！",
					1);
			return;
		}
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
		BrilezoController controller = BrilezoController
				.getController(ProductGiveDialogController.class);
		((ProductGiveDialogController) controller)
				.setProductGiveListener(new ProductGiveDialogController.productGiveListener() {

					@Override
					public void setProductGive(int count) {

						StaffAccountData curStaffAccountData = cateSM.getCurStaffAccountData();

						// The gift limit is checked first over a copy of the whole order for the
						// requested count, before the count is compared with the row's own count.
						if (cateAM.getRestaurantWorker().isOverMaxGiftCount(count,
								curStaffAccountData, curOrderInfoData,
								new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()))) {
							CateDialogHelper.getInstance().showToastDialog(
									String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s",
											curStaffAccountData.getMaxGiftCount()),
									2);
							return;
						}

						// The count must be from 1 to the row's count. Example: for a row of 5,
						// giving 2 leaves the original at 3 and adds a gifted clone of 2, while
						// giving 5 removes the original and its package details and adds a clone
						// of 5.
						if (count > 0 && count <= curOrderDetailData.getCount()) {
							try {
								OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
								giveOrderDetailData.setUserId(curStaffAccountData.getId());
								if (curOrderDetailData.getCount() > count) {
									// 要赠送数量的和总数量，分为两条明细
									// 点的菜数量-赠送数量
									curOrderDetailData.minusCount(count);
									// 赠送数量加进去
									giveOrderDetailData.setCount(count);
								} else {
									// 选择的要赠送数量是和已点菜的数量相等所以直接把已点菜移除，把已点菜改成赠送.
									giveOrderDetailData
											.setCount(curOrderDetailData.getCount());
									if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
										listViewOrderInfo.getItems()
												.removeAll(curOrderDetailData.getOrderDetailDatas());
									}
									listViewOrderInfo.getItems().remove(curOrderDetailData);
								}

								// The gifted row has its discount reset to 1 and its coupon set to
								// its full amount before privilege, and couponType 2 then blocks
								// gifting, discount, privilege and price changes on it.
								giveOrderDetailData
										.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
								giveOrderDetailData.setBaseCoupon(
										giveOrderDetailData.getAmountWithoutPrivilege());
								giveOrderDetailData
										.setCouponType(2);

								listViewOrderInfo.getItems().add(giveOrderDetailData);

								// A gifted package brings its detail rows with it, appended after
								// it and tagged with the first character of its name.
								if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
									for (OrderDetailData detail : giveOrderDetailData
											.getOrderDetailDatas()) {
										detail.setPackageFirstName(giveOrderDetailData
												.getProductName().substring(0, 1));
										listViewOrderInfo.getItems().add(detail);
									}
								}
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}

							// Selecting index 0 fires the selection listener, so
							// curOrderDetailData moves to the first row.
							listViewOrderInfo.getSelectionModel().select(0);

						} else {
							CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！",
									1);
						}
					}
				});
	}

	@FXML
	public void onDiscount(ActionEvent event) {

		if (curOrderDetailData != null) {
			//套餐详点不可进行折扣操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣",
						1);
				return;
			}

			StaffAccountData staffAccount = CateSerializableManager.getInstance()
					.getCurStaffAccountData();

			// The same "eat_product_discount" permission covers both discount and privilege. The
			// checkout verification dialog returns the authorising StaffAccountData, which is
			// passed on to the discount dialog.
			if (staffAccount.getPermissionList()
					.contains("eat_product_discount")) {
				discount(CateSerializableManager.getInstance().getCurStaffAccountData());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",
						1);
				CateDialogHelper.getInstance()
						.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();

				BrilezoController controller = BrilezoController
						.getController(PermissionVerificationByCheckoutController.class);
				((PermissionVerificationByCheckoutController) controller)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData) {

								if (staffAccountData.getPermissionList().contains(
										"eat_product_discount")) {
									discount(staffAccountData);
								} else {
									CateDialogHelper.getInstance()
											.showToastDialog("您没有优惠、折扣权限！", 1);
								}
							}

						});
			}

		}
	}

	private void discount(StaffAccountData staffAccountData) {

		// 对赠送菜品不能打折
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！",
					1);
			return;
		}
		// 对临时价商品不能打折
		if (curOrderDetailData.getProductType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！",
					1);
			return;
		}

		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
		BrilezoController controller = BrilezoController
				.getController(ProductDiscountDialogController.class);
		((ProductDiscountDialogController) controller).setStaffAccount(staffAccountData);
		((ProductDiscountDialogController) controller)
				.setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {

					@Override
					public void setProductDiscount(String discountText) {

						// The dialog text is a whole percentage; empty text or values over 100 are
						// refused with a toast.
						if (!discountText.isEmpty() && Integer.parseInt(discountText) <= 100) {

							BigDecimal discount = curOrderDetailData.getBaseDiscount();
							// The percentage becomes a factor rounded to 2 places, half up: "85"
							// gives 0.85 and "100" gives 1.00.
							BigDecimal discountTemp = BrilezoUtilsBigDecimal
									.getBigDecimal(discountText)
									.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2,
											BigDecimal.ROUND_HALF_UP);

							curOrderDetailData.setBaseDiscount(discountTemp);

							// If the new discount drives the row's amount with privilege below
							// zero, the previous discount is restored and nothing is redrawn.
							if (curOrderDetailData.getAmountWithPrivilege()
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {

								curOrderDetailData.setBaseDiscount(discount);

								CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！",
										1);

							} else {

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
	public void onPrivilege(ActionEvent event) {

		if (curOrderDetailData != null) {
			//套餐详点不可进行优惠操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠",
						1);
				return;
			}

			StaffAccountData staffAccount = CateSerializableManager.getInstance()
					.getCurStaffAccountData();

			// Uses the same permission and the same checkout verification path as onDiscount; only
			// the dialog opened afterwards differs.
			if (staffAccount.getPermissionList()
					.contains("eat_product_discount")) {
				privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",
						1);
				CateDialogHelper.getInstance()
						.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();

				BrilezoController controller = BrilezoController
						.getController(PermissionVerificationByCheckoutController.class);
				((PermissionVerificationByCheckoutController) controller)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData) {

								if (staffAccountData.getPermissionList().contains(
										"eat_product_discount")) {
									privilege(staffAccountData);
								} else {
									CateDialogHelper.getInstance()
											.showToastDialog("您没有优惠、折扣权限！", 1);
								}
							}

						});
			}


		}
	}

	/**
	 * Gifted rows and product type 2 rows are refused. The entered coupon replaces the row's base
	 * coupon; it does not add to it.
	 */
	private void privilege(StaffAccountData staffAccountData) {

		// 对赠送菜品不能优惠
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！",
					1);

			return;
		}
		// 对临时价商品不能优惠
		if (curOrderDetailData.getProductType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！",
					1);

			return;
		}

		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
		BrilezoController controller = BrilezoController
				.getController(ProductCouponDialogController.class);
		((ProductCouponDialogController) controller).setStaffAccount(staffAccountData);
		((ProductCouponDialogController) controller)
				.setProductCouponListener(new ProductCouponDialogController.productCouponListener() {

					@Override
					public void setProductCoupon(String couponText) {

						BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();

						BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(couponText);

						curOrderDetailData.setBaseCoupon(baseCouponTemp);

						// When the amount with privilege would drop below zero, the previous
						// coupon is put back and a toast is shown.
						if (curOrderDetailData.getAmountWithPrivilege()
								.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {

							curOrderDetailData.setBaseCoupon(baseCoupon);

							CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！",
									1);

						} else {

							refresh();
						}

					}
				});
	}

	@FXML
	public void onChangePrice(ActionEvent event) {

		if (curOrderDetailData != null) {
			//套餐详点不可进行改价操作
			if (isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能改价",
						1);
				return;
			}

			// Gifted rows and product type 4 rows are refused; only the remaining rows go through
			// the "eat_product_change_price" permission check.
			if (curOrderDetailData.getCouponType() == 2) {
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价",
						1);
				return;
			} else if (curOrderDetailData.getProductType() == 4) {
				CateDialogHelper.getInstance().showToastDialog("称重商品不能改价",
						1);
			} else {

				StaffAccountData staffAccount = CateSerializableManager.getInstance()
						.getCurStaffAccountData();

				if (staffAccount.getPermissionList()
						.contains("eat_product_change_price")) {
					changePrice(CateSerializableManager.getInstance().getCurStaffAccountData());
				} else {
					CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！",
							1);
					CateDialogHelper.getInstance()
							.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();

					BrilezoController controller = BrilezoController
							.getController(PermissionVerificationByCheckoutController.class);
					((PermissionVerificationByCheckoutController) controller)
							.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

								@Override
								public void onConfirm(StaffAccountData staffAccountData) {

									if (staffAccountData.getPermissionList().contains(
											"eat_product_change_price")) {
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
	}

	/**
	 * The price dialog is seeded with the authorising account and the row's current base price.
	 */
	private void changePrice(StaffAccountData staffAccountData) {

		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();

		BrilezoController controller = BrilezoController
				.getController(ProductChangePriceDialogController.class);
		((ProductChangePriceDialogController) controller).setStaffAccount(staffAccountData,
				curOrderDetailData.getBasePrice());
		((ProductChangePriceDialogController) controller)
				.setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {

					@Override
					public void setProductNewPrice(String price) {

						BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);

						// Discount and coupon are reset to 1 and zero before the new base price is
						// set, so earlier privileges do not carry over to the new price.
						curOrderDetailData
								.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
						curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
						curOrderDetailData.setBasePrice(newBasePrice);

						refresh();
					}
				});
	}

	@FXML
	public void onRemark(ActionEvent event) {

		// Without a current row there is nothing to annotate; the dialog starts empty, not with
		// the row's existing remark.
		if (curOrderDetailData == null) {
			return;
		}

		CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "",
				new Consumer<String>() {

					@Override
					public void accept(String remark) {

						curOrderDetailData.setRemark(remark);
						refresh();
					}
				});
	}

	public void setRemark(String remark) {
		// Needs a current row, since curOrderDetailData is used with no null check; it does not
		// redraw the list.
		curOrderDetailData.setRemark(remark);
	}

	@FXML
	public void onChangInfo() {

		// Opens the order info dialog with setIsRefresh(false), then looks up its controller by
		// class to set that flag.
		CateDialogHelper.getInstance().loadDialogDataUrl(InputTakeselfInfoController.PANE_NAME)
				.show();
		BrilezoController controller = BrilezoController
				.getController(InputTakeselfInfoController.class);
		((InputTakeselfInfoController) controller).setIsRefresh(false);

	}

	@FXML
	public void onCommit() {

		// An empty order is refused with a toast; the restaurant worker can also stop submission
		// when it finds a row it treats as an exception.
		if (listViewOrderInfo.getItems().size() > 0) {
			if (cateAM.getRestaurantWorker()
					.isExistExceptionOrderDetail(listViewOrderInfo.getItems())) {
				return;
			}

			// The rows are combined into one list, which is stored in the manager and also passed
			// to the submit call.
			CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList = CateAppManager
					.getInstance().getRestaurantWorker().combineOrderDetailList4Order(
							new ArrayList<>(listViewOrderInfo.getItems()));
			cateSM.setCurTakeselfOrderDetailList(orderDetailDataArrayList);

			// The main takeself controller is given the current order before the submit call.
			BrilezoController controller = BrilezoController
					.getController(MainTakeSelfController.class);
			((MainTakeSelfController) controller).setCurrentOrder(curOrderInfoData);

			CateAppManager.getInstance().getRestaurantWorker().takeselfOrderSubmit(
					curOrderInfoData,
					orderDetailDataArrayList,
					CateSerializableManager.getInstance().getCurStaffAccountData());
			// 返回主界面
			CateAppManager.getInstance().go2MainPane();
			// 清空当前自取订单数据
			CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(null);
			CateSerializableManager.getInstance().setCurTakeselfOrderDetailList(null);
			// Selects the booking day in the main takeself screen as a yyyy-MM-dd string, e.g. a
			// booking time on the 5th of March 2024 gives "2024-03-05".
			controller = BrilezoController.getController(MainTakeSelfController.class);
			((MainTakeSelfController) controller).bookingTimeSelected(
					BrilezoUtilsDateTime.date2String(curOrderInfoData.getBookingTime().getTime(),
							"yyyy-MM-dd"));
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有点任何菜品，不能提交",
					1);
		}

	}

	@FXML
	public void onSearch() {

		// Temporary product mode is switched off, then search is toggled by passing the opposite
		// of the dish controller's current managed state.
		BrilezoController takeselfOrderDishController = BrilezoController
				.getController(TakeselfOrderDishController.class);
		((TakeselfOrderDishController) takeselfOrderDishController).tempProduct(false);

		((TakeselfOrderDishController) takeselfOrderDishController).search(
				!((TakeselfOrderDishController) takeselfOrderDishController).isManaged());
	}

	/**
	 * Clears all three mode highlights and shows the dish pane. It is the fallback whenever the
	 * side pane has nothing to show for the current row.
	 */
	public void goOnOrder() {

		// 主动去掉按钮选中样式
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		cateAM.changePane("order/takeself_order_dish_pane", (pane) -> {
			rootPane.setCenter(pane);
		});
	}

	@FXML
	public void onTemp() {
		BrilezoController takeselfOrderDishController = BrilezoController
				.getController(TakeselfOrderDishController.class);
		((TakeselfOrderDishController) takeselfOrderDishController).search(false);

		CateDialogHelper.getInstance()
				.loadDialogDataUrl(TempProductController.PANE_NAME).show();
		BrilezoController controller = BrilezoController
				.getController(TempProductController.class);
		((TempProductController) controller)
				.setTempProductConfirm(new TempProductController.TempProductListener() {

					@Override
					public void onConfirm(OrderDetailData curOrderDetailData) {

						// A confirmed temporary product is appended and selected as one row; it
						// gets no detail or package rows.
						listViewOrderInfo.getItems().add(curOrderDetailData);
						listViewOrderInfo.getSelectionModel()
								.select(listViewOrderInfo.getItems().size() - 1);
					}

				});
	}

	/**
	 * 扫码搜索商品
	 */
	@FXML
	public void onScanFind() {

		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
		BrilezoController controller = BrilezoController
				.getController(ScanCodeFindProductController.class);
		((ScanCodeFindProductController) controller)
				.setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {

					// Chooses the entry dialog by product type: 2 for time-priced goods, 4 for
					// weighed goods, 8 for pre-packed weighed goods, and the general dialog
					// otherwise. Each dialog is told "selfTake", and each confirmed row ends in
					// afterCreateOrderDetail.
					@Override
					public void onScanSucceedListener(ProductData productData) {

						// 时价商品
						if (productData.getType() == 2) {
							CateDialogHelper.getInstance()
									.loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
							BrilezoController controller = BrilezoController
									.getController(InputProductTimePriceController.class);
							((InputProductTimePriceController) controller).setProduct(productData,
									"selfTake");
							((InputProductTimePriceController) controller)
									.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

										@Override
										public void onConfirm(OrderDetailData orderDetailData) {

											afterCreateOrderDetail(orderDetailData, productData);
										}
									});

						} else if (productData.getType() == 4) {
							// 称重商品
							CateDialogHelper.getInstance()
									.loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
							BrilezoController controller = BrilezoController
									.getController(InputWeighInfoController.class);
							((InputWeighInfoController) controller).setProduct(productData,
									"selfTake");
							((InputWeighInfoController) controller)
									.setConfirmListener(new InputWeighInfoController.ConfirmListener() {

								@Override
								public void onConfirm(OrderDetailData orderDetailData) {

									afterCreateOrderDetail(orderDetailData, productData);
								}
							});

						} else if (productData.getType() == 8) {
							// 预包装称重商品
							CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
							BrilezoController controller = BrilezoController
									.getController(InputWeighPreController.class);
							((InputWeighPreController) controller).setProduct(productData,
									"selfTake");
							((InputWeighPreController) controller)
									.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

										@Override
										public void onConfirm(OrderDetailData orderDetailData) {

											afterCreateOrderDetail(orderDetailData, productData);
										}
									});

						} else {
							// 一般商品
							CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
							BrilezoController controller = BrilezoController
									.getController(ScanBarCodeFoundTheOrderController.class);
							((ScanBarCodeFoundTheOrderController) controller).getProductData(productData,
									"selfTake");
							((ScanBarCodeFoundTheOrderController) controller)
									.setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {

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
	 * Appends a scanned row in the same layout as a dish-pane click, with detail rows and tagged
	 * package details following the main row, and selects the last top-level row.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {

		listViewOrderInfo.getItems().add(orderDetailData);

		if (orderDetailData.getDetailDatas() != null
				&& orderDetailData.getDetailDatas().size() > 0) {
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

		// For a package product, onPackage opens the package pane for the newly selected row. If
		// the package pane is already showing, the toggle in onPackage returns to the dish pane
		// instead.
		if (productData.getIsPackage() == ProductData.TRUE) {

			onPackage();
		}

		// 通过显示屏显示菜的单价
		CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(2,
				String.valueOf((ProductData.getRealPrice(productData))));
	}

}
