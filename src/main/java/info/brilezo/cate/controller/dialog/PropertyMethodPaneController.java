/*
 * Controller for a dialog that lets the user pick, for one order line, either properties of its
 * product or store-wide methods, chosen by a pair of tab toggles. Each tab fills the left grid
 * with a paged 3x3 set of toggle buttons whose first entry is a shared "全部" item. Picking a grid
 * button fills the centre list with PMPData rows: one row for a single item, or a page of two rows
 * at a time for "全部". setProductDetails starts everything by firing a tab, so the tab and grid
 * listeners from onControl must already be attached. Table observers rebuild the open tab on data
 * changes, and confirm or cancel report to the listener and close the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PMPData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class PropertyMethodPaneController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/property_method_pane";
	
	public static final int TYPE_PROPERTY = 1;
	
	public static final int TYPE_METHOD = 2;
	
	public static final int TYPE_PACKAGE = 3;
	
	/**
	 * 左侧按钮网格的行列数
	 */
	private static int LEFT_MAX_SIZE = 3;
	
	/**
	 * 中间显示最大限制
	 */
	private static int RIGHT_MAX_SIZE = 2;
	
	@FXML
	private FlowPane flowpaneTable;
	
	/**
	 * Null until setBrilezoDialog is called; the table observers call isShowing on it, and
	 * onCancel and initPorperty check it before use.
	 */
	private BrilezoDialog dialog = null;
	
	@FXML
	private ToggleButton tbPorperty;
	
	@FXML
	private ToggleButton tbMothed;
	
	/**
	 * Holds only the property and method tabs, so exactly one of the two decides which data the
	 * grid and list show.
	 */
	private ToggleGroup group;
	
	private OrderDetailData orderDetailData;
	
	@FXML
	private Label labelName;
	
	@FXML
	private GridPane gdLeft;
	
	/**
	 * Every grid button ever built joins this group, so at most one left item is selected across
	 * page changes.
	 */
	private ToggleGroup leftGroup;
	
	/**
	 * allProperty at index 0, then the product's properties in their stored order; rebuilt by
	 * initPorperty.
	 */
	private ArrayList<ProductPropertyData> propertyDatas;
	
	/**
	 * allMethod at index 0, then the store's methods after sorting; rebuilt by initMothed.
	 */
	private ArrayList<ProductMethodData> mothedDatas;
	
	/**
	 * Index in the current left list of the first button on the shown grid page; paging moves it
	 * in steps of 9, so it stays a multiple of 9.
	 */
	private int position = 0;
	
	/**
	 * Created once in onCreate, so showData and the grid builders can spot it by identity even
	 * after the lists are rebuilt.
	 */
	private ProductMethodData allMethod;
	
	private ProductPropertyData allProperty;
	
	@FXML
	private Button btnLeft;
	
	@FXML
	private Button btnRight;
	
	@FXML
	private Label labelLeftPages;
	
	/**
	 * One-shot switch: when true, the next grid build selects its first button and then clears it.
	 */
	private boolean isEnter;
	
	@FXML
	private ListView<PMPData> listView;
	
	@FXML
	private Button btnCenterLeft;
	
	@FXML
	private Button btnCenterRight;
	
	@FXML
	private Label labelCenterPages;
	
	/**
	 * Left item picked on the method tab, taken from the button's user data; compared by identity
	 * when a grid page is rebuilt.
	 */
	private ProductMethodData curMethod;
	
	private ProductPropertyData curProperty;
	
	/**
	 * Buttons of the shown grid page in grid order, so index 0 is the top-left button.
	 */
	private ArrayList<ToggleButton> leftTBs;

	/**
	 * Index of the first centre row shown while "全部" is selected; moves in steps of RIGHT_MAX_SIZE
	 * and is reset to 0 on a tab switch.
	 */
	private int flag = 0;
	
	private PropertyMothedListener listener;

	@Override
	protected void onCreate() {
		propertyDatas = new ArrayList<>();
		mothedDatas = new ArrayList<>();
		leftTBs = new ArrayList<>();
		group = new ToggleGroup();
		tbPorperty.setToggleGroup(group);
		tbMothed.setToggleGroup(group);
		leftGroup = new ToggleGroup();
		// These two sentinel items carry only a name and stand for "show every entry" in the grid.
		allMethod = new ProductMethodData();
		allMethod.setMethodName("全部");
		allProperty = new ProductPropertyData();
		allProperty.setPropertyName("全部");
		listView.setCellFactory(BrilezoListCell.forListView(PMPData.class,
				"listcell/property_method_dialog_list_cell"));
	}
	
	/**
	 * 商品详情传进方法
	 * @param type 
	 * @param orderDetailData
	 */
	public void setProductDetails(int type,OrderDetailData orderDetailData) {
		// Makes the grid built by the tab listener select its first button, which fills the centre
		// list.
		isEnter = true;
		this.orderDetailData = orderDetailData;
		if (type == TYPE_PROPERTY) {
			// If this tab is already selected, fire deselects it; the tab listener's null branch
			// then reselects it, so the listener runs again with a null oldValue and rebuilds for
			// the new order line.
			tbPorperty.fire();
		}else {
			//TYPE_METHOD
			tbMothed.fire();
		}
	}

	@Override
	protected void onControl() {
		//属性/做法切换按钮分组监听
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue!=null) {
					if (newValue != oldValue) {
						// A tab change starts both pagers on their first page and forces the first
						// grid button to be selected.
						isEnter = true;
						position = 0;
						flag = 0;
					}
					if (newValue == tbPorperty) {
						// Product type 3 cannot take properties. The previous tab, if there is one, is
						// re-selected, so a switch never leaves the group on an empty tab.
						if (orderDetailData.getProductType() == 3) {
							CateDialogHelper.getInstance().showToastDialog(
									"临时菜没有属性",1);
							if (oldValue != null) {oldValue.setSelected(true);}
						}else {
							// The property tab opens only when the product exists and has at least
							// one property; otherwise the previous tab stays selected.
							if (orderDetailData.getProductData() != null && orderDetailData.getProductData().getProperties() != null && orderDetailData.getProductData().getProperties().size() > 0) {
								initPorperty();
							} else {
								CateDialogHelper.getInstance().showToastDialog(
										"该商品没有设置属性",1);
								if (oldValue != null) {oldValue.setSelected(true);}
							}
						}
					}else {
						// Methods come from the store-wide list, so this check does not depend on
						// the ordered product.
						if (CateSerializableManager.getInstance().getProductMethodDatas().size() > 0) {
							initMothed();
						} else {
							CateDialogHelper.getInstance().showToastDialog(
									"该门店没有设置做法",1);
							if (oldValue != null) {oldValue.setSelected(true);}
						}
					}
				}else {
					// A null selection only happens when the selected tab is clicked or fired
					// again; reselecting it keeps one tab always active.
					oldValue.setSelected(true);
				}
			}
		});
		
		//左侧toggleBtn按钮分组监听 --用作属性中“全部”－－方法中“全部”
		leftGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					if (tbMothed.isSelected()) {//当前显示方法
						// Method-grid buttons carry ProductMethodData and property-grid buttons
						// carry ProductPropertyData as user data, so the cast follows the active
						// tab.
						curMethod = (ProductMethodData) newValue.getUserData();
						showData();
					}else {
						//当前显示属性
						curProperty = (ProductPropertyData) newValue.getUserData();
						showData();
					}
					// The cell factory is set again after every selection, replacing the one set
					// in onCreate.
					listView.setCellFactory(BrilezoListCell.forListView(PMPData.class,
							"listcell/property_method_dialog_list_cell"));
				}else {
					oldValue.setSelected(true);
				}
			}
		});
		
		// 监听数据库管理器内的ProductMethodTable
		BrilezoDataObservable<ProductMethodData> methodObservable =
				CateAppManager.getInstance().getCateTableManager().getProductMethodTable().getTableObservable();
		// Rebuilds the method grid when the method table changes, but only while the dialog is open on
		// the method tab. A closed dialog is rebuilt when setProductDetails opens it again.
		methodObservable.addObserver(new BrilezoDataObserver<ProductMethodData>() {
			@Override
			protected void dataUpdate(ArrayList<ProductMethodData> datas) {
				if (tbMothed.isSelected() && dialog.isShowing()) {
					initMothed();
				}
			}
			
			@Override
			protected void dataDelete(ArrayList<ProductMethodData> datas) {
				if (tbMothed.isSelected() && dialog.isShowing()) {
					initMothed();
				}
			}
			
			@Override
			protected void dataAdd(ArrayList<ProductMethodData> datas) {
				if (tbMothed.isSelected() && dialog.isShowing()) {
					initMothed();
				}
			}
		});
		
		// 监听数据库管理器内的ProductTable
		BrilezoDataObservable<ProductData> ProductObservable =
				CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable();
		// Any product table change rebuilds the property grid while the dialog is open on the property
		// tab.
		ProductObservable.addObserver(new BrilezoDataObserver<ProductData>() {
			@Override
			protected void dataUpdate(ArrayList<ProductData> datas) {
				if (tbPorperty.isSelected() && dialog.isShowing()) {
					initPorperty();
				}
			}
			
			@Override
			protected void dataDelete(ArrayList<ProductData> datas) {
				if (tbPorperty.isSelected() && dialog.isShowing()) {
					initPorperty();
				}
			}
			
			@Override
			protected void dataAdd(ArrayList<ProductData> datas) {
				if (tbPorperty.isSelected() && dialog.isShowing()) {
					initPorperty();
				}
			}
		});
	}
	
	/**
	 * 显示中间选中信息
	 */
	private void showData(){
		// Rebuilds the centre list from the current left item and flag, then updates the centre
		// pager; nothing is shown while no item is selected.
		listView.getItems().clear();
		if (tbMothed.isSelected()) {//当前显示方法
			if (curMethod != null) {
				//全部
				if (curMethod == allMethod) {
					//采用本地数据
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDatas();
					// Sorts the list the manager returns in place, giving the same order as
					// initMothed used for the grid.
					Collections.sort(methodDatas);
					// Shows at most RIGHT_MAX_SIZE rows from flag on, e.g. with 5 methods, flag 0
					// shows indexes 0 and 1, and flag 4 shows only index 4.
					if (flag+RIGHT_MAX_SIZE<methodDatas.size()) {
						for (int i = flag; i < flag+RIGHT_MAX_SIZE; i++) {
							// Method rows are TYPE_METHOD; the property branch below passes
							// TYPE_PROPERTY.
							pmpDataList.add(new PMPData(TYPE_METHOD, orderDetailData, null, null, methodDatas.get(i)));
						}
					}else {
						for (int i = flag; i < methodDatas.size(); i++) {
							pmpDataList.add(new PMPData(TYPE_METHOD, orderDetailData, null, null, methodDatas.get(i)));
						}
					}
					listView.setItems(FXCollections.observableArrayList(pmpDataList));
				}else {
					//采用本地数据
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					pmpDataList.add(new PMPData(TYPE_METHOD, orderDetailData, null, null, curMethod));
					listView.setItems(FXCollections.observableArrayList(pmpDataList));
					// A single item needs no centre paging, so the pager is hidden.
					setCenter(false);
				}
			}
		}else {//当前显示属性
			if (curProperty != null) {
				if (curProperty == allProperty) {
					//采用本地数据
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					// Same paging as the method branch, over the product's own property list,
					// which excludes allProperty.
					if (flag+RIGHT_MAX_SIZE<orderDetailData.getProductData().getProperties().size()) {
						for (int i = flag; i < flag+RIGHT_MAX_SIZE; i++) {
							pmpDataList.add(new PMPData(TYPE_PROPERTY, orderDetailData, orderDetailData.getProductData().getProperties().get(i), null, null));
						}
					}else {
						for (int i = flag; i < orderDetailData.getProductData().getProperties().size(); i++) {
							pmpDataList.add(new PMPData(TYPE_PROPERTY, orderDetailData, orderDetailData.getProductData().getProperties().get(i), null, null));
						}
					}
					listView.setItems(FXCollections.observableArrayList(pmpDataList));
				}else {
					//采用本地数据
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					pmpDataList.add(new PMPData(TYPE_PROPERTY, orderDetailData, curProperty, null, null));
					listView.setItems(FXCollections.observableArrayList(pmpDataList));
					setCenter(false);
				}
			}
		}
		// Runs after every list rebuild so the pager always matches flag and the current item.
		setCenterButton();
	}
	
	/**
	 * 初始化属性
	 */
	private void initPorperty(){
		labelName.setText(orderDetailData.getNamePropertyMethod());
		propertyDatas.clear();
		// With no property list, the dialog is cancelled through the listener before any grid is
		// built.
		if (orderDetailData.getProductData().getProperties() == null) {
			onCancel();
			if (dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前商品属性为空", 1);
			}
			return;
		}
		propertyDatas.addAll(orderDetailData.getProductData().getProperties());
		// Putting allProperty first makes "全部" the top-left button of the first page and the
		// default choice on entry.
		propertyDatas.add(0, allProperty);
		initPropertyData();
	}
	
	private void initPropertyData() {
		gdLeft.getChildren().clear();
		leftTBs.clear();
		// Builds one page of up to 9 buttons, e.g. 13 entries with position 9 builds indexes 9 to
		// 12.
		if (position+LEFT_MAX_SIZE*LEFT_MAX_SIZE<propertyDatas.size()) {
			for (int i = position; i < position+LEFT_MAX_SIZE*LEFT_MAX_SIZE; i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB.setText(getStringLineFeed(propertyDatas.get(i).getPropertyName()));
				propertyTB.setUserData(propertyDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				// The offset from position fills the grid row by row: offset 5 goes to column 2,
				// row 1.
				gdLeft.add(propertyTB,(i-position)%LEFT_MAX_SIZE,(i-position)/LEFT_MAX_SIZE);
				leftTBs.add(propertyTB);
				if (isEnter) {
					// Fired while the first button is built, so the entry default is always the
					// first button of the page.
					leftTBs.get(0).fire();
					isEnter = false;
				}else {
					if (curProperty!=null && curProperty==propertyDatas.get(i)) {
						// Because position is a multiple of 9, i % 9 equals the button's offset on
						// this page, so a rebuilt page reselects the current item if it lies on
						// it; with no match, no button on the page is selected.
						leftTBs.get(i%(LEFT_MAX_SIZE*LEFT_MAX_SIZE)).fire();
					}
				}
			}
		}else {
			for (int i = position; i < propertyDatas.size(); i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB.setText(getStringLineFeed(propertyDatas.get(i).getPropertyName()));
				propertyTB.setUserData(propertyDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				gdLeft.add(propertyTB,(i-position)%LEFT_MAX_SIZE,(i-position)/LEFT_MAX_SIZE);
				leftTBs.add(propertyTB);
				if (isEnter) {
					leftTBs.get(0).fire();
					isEnter = false;
				}else {
					if (curProperty!=null && curProperty==propertyDatas.get(i)) {
						leftTBs.get(i%(LEFT_MAX_SIZE*LEFT_MAX_SIZE)).fire();
					}
				}
			}
		}		
		setLeftButton();
	}
	
	/**
	 * 初始化方法
	 */
	private void initMothed(){
		labelName.setText(orderDetailData.getNamePropertyMethod());
		mothedDatas.clear();
		// An empty store method list cancels the dialog through the listener instead of showing an
		// empty grid.
		if (CateSerializableManager.getInstance().getProductMethodDatas().size() == 0) {
			onCancel();
			if (dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前门店做法为空", 1);
			}
			return;
		}
		ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDatas();
		Collections.sort(methodDatas);
		mothedDatas.addAll(methodDatas);
		// allMethod goes first, ahead of the sorted methods, so "全部" stays the default entry.
		mothedDatas.add(0, allMethod);
		initMothedData();
	}
	
	private void initMothedData() {
		gdLeft.getChildren().clear();
		leftTBs.clear();
		// Same paging and reselect rules as initPropertyData, applied to the method list.
		if (position+LEFT_MAX_SIZE*LEFT_MAX_SIZE<mothedDatas.size()) {
			for (int i = position; i < position+LEFT_MAX_SIZE*LEFT_MAX_SIZE; i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB.setText(getStringLineFeed(mothedDatas.get(i).getMethodName()));
				propertyTB.setUserData(mothedDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				gdLeft.add(propertyTB,(i-position)%LEFT_MAX_SIZE,(i-position)/LEFT_MAX_SIZE);
				leftTBs.add(propertyTB);
				if (isEnter) {
					leftTBs.get(0).fire();
					isEnter = false;
				}else {
					if (curMethod!=null && curMethod==mothedDatas.get(i)) {
						leftTBs.get(i%(LEFT_MAX_SIZE*LEFT_MAX_SIZE)).fire();
					}
				}
			}
		}else {
			for (int i = position; i < mothedDatas.size(); i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB.setText(getStringLineFeed(mothedDatas.get(i).getMethodName()));
				propertyTB.setUserData(mothedDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				gdLeft.add(propertyTB,(i-position)%LEFT_MAX_SIZE,(i-position)/LEFT_MAX_SIZE);
				leftTBs.add(propertyTB);
				if (isEnter) {
					leftTBs.get(0).fire();
					isEnter = false;
				}else {
					if (curMethod!=null && curMethod==mothedDatas.get(i)) {
						leftTBs.get(i%(LEFT_MAX_SIZE*LEFT_MAX_SIZE)).fire();
					}
				}
			}
		}		
		setLeftButton();
	}
	
	/**
	 *	设置商品属性做法名称 
	 */
	public void setPropertyMethodName() {
		// Lets the caller refresh the title from the order line, e.g. after a choice changes its
		// name text.
		labelName.setText(orderDetailData.getNamePropertyMethod());
	}
	
	//左侧方法工具
	
	/**
	 * 翻页按钮的设置
	 */
	private void setLeftButton(){
		
		// Both buttons are re-enabled first, then disabled only where the current page has no
		// neighbour.
		btnLeft.setDisable(false);
		btnRight.setDisable(false);
		
		if (tbMothed.isSelected()) {//方法翻页
			// The left pager appears only when the list, "全部" included, needs more than one
			// 9-button page.
			if (mothedDatas.size() > (LEFT_MAX_SIZE*LEFT_MAX_SIZE)) {
				setLeft(true);
				if (position+LEFT_MAX_SIZE*LEFT_MAX_SIZE>=mothedDatas.size()) {
					btnRight.setDisable(true);
				}
				if (position-LEFT_MAX_SIZE*LEFT_MAX_SIZE<0) {
					btnLeft.setDisable(true);
				}
				// Page count rounds up: 13 entries give (13 + 8) / 9 = 2 pages, and position 9
				// shows "2/2".
				labelLeftPages.setText(String.format("%d/%d",position/(LEFT_MAX_SIZE*LEFT_MAX_SIZE)+1,(mothedDatas.size()+LEFT_MAX_SIZE*LEFT_MAX_SIZE-1)/(LEFT_MAX_SIZE*LEFT_MAX_SIZE)));
			} else {
				setLeft(false);
			}
		}else {
			if (propertyDatas.size() > (LEFT_MAX_SIZE*LEFT_MAX_SIZE)) {
				setLeft(true);
				if (position+LEFT_MAX_SIZE*LEFT_MAX_SIZE>=propertyDatas.size()) {
					btnRight.setDisable(true);
				}
				if (position-LEFT_MAX_SIZE*LEFT_MAX_SIZE<0) {
					btnLeft.setDisable(true);
				}
				labelLeftPages.setText(String.format("%d/%d",position/(LEFT_MAX_SIZE*LEFT_MAX_SIZE)+1,(propertyDatas.size()+LEFT_MAX_SIZE*LEFT_MAX_SIZE-1)/(LEFT_MAX_SIZE*LEFT_MAX_SIZE)));
			} else {
				setLeft(false);
			}
		}
	}
	
	/**
	 * 是否可见
	 * @param isExist
	 */
	private void setLeft(boolean isExist){
		btnLeft.setVisible(isExist);
		btnRight.setVisible(isExist);
		labelLeftPages.setVisible(isExist);
	}
	
	@FXML
	public void onLeftLeft(){
		if (tbMothed.isSelected()) {//方法初始化
			// Stepping back is clamped at the first page.
			if (position-LEFT_MAX_SIZE*LEFT_MAX_SIZE<0) {
				position = 0;
				initMothedData();
			}else {
				position = position-LEFT_MAX_SIZE*LEFT_MAX_SIZE;
				initMothedData();
			}
		}else {
			if (position-LEFT_MAX_SIZE*LEFT_MAX_SIZE<0) {
				position = 0;
				initPropertyData();
			}else {
				position = position-LEFT_MAX_SIZE*LEFT_MAX_SIZE;
				initPropertyData();
			}
		}
		setLeftButton();
	}
	
	@FXML
	public void onLeftRight(){
		if (tbMothed.isSelected()) {//方法初始化
			// There is no upper bound here; the step relies on setLeftButton disabling this button
			// on the last page.
			position = position+LEFT_MAX_SIZE*LEFT_MAX_SIZE;
			initMothedData();
		}else {
			position = position+LEFT_MAX_SIZE*LEFT_MAX_SIZE;
			initPropertyData();
		}
		setLeftButton();
	}
	
	//右侧方法工具
	
	/**
	 * 翻页按钮的设置 
	 */
	private void setCenterButton() {
		// The centre pager shows only while "全部" is selected and there are more than
		// RIGHT_MAX_SIZE entries.
		btnCenterLeft.setDisable(false);
		btnCenterRight.setDisable(false);
		int page = 0;
		//方法 && allMethod && 大于2
		if (tbMothed.isSelected()) {
			if (curMethod != null && curMethod == allMethod && CateSerializableManager.getInstance().getProductMethodDatas().size() > RIGHT_MAX_SIZE) {
				setCenter(true);
				
				// The right button is disabled once flag + RIGHT_MAX_SIZE reaches the count, e.g.
				// 5 methods with flag 4 gives 7 > 5.
				if ((flag+RIGHT_MAX_SIZE+1)>CateSerializableManager.getInstance().getProductMethodDatas().size()) {
					btnCenterRight.setDisable(true);
				}
				
				if (flag-RIGHT_MAX_SIZE < 0) {
					btnCenterLeft.setDisable(true);
				}
				
				// Page count rounds up, e.g. 5 methods give 3 pages, and flag 4 shows "3/3".
				if (CateSerializableManager.getInstance().getProductMethodDatas().size() % RIGHT_MAX_SIZE != 0) {
					page = CateSerializableManager.getInstance().getProductMethodDatas().size() / RIGHT_MAX_SIZE +1;
				}else {
					page = CateSerializableManager.getInstance().getProductMethodDatas().size() / RIGHT_MAX_SIZE;
				}
				
				labelCenterPages.setText(String.format("%d/%d", flag/RIGHT_MAX_SIZE+1,page));
			}else {
				setCenter(false);
			}	
		}else {//属性 && allProperty && 大于2
			if (curProperty != null && curProperty == allProperty && orderDetailData.getProductData().getProperties().size() > RIGHT_MAX_SIZE) {
				setCenter(true);
				if ((flag+RIGHT_MAX_SIZE+1)>orderDetailData.getProductData().getProperties().size()) {
					btnCenterRight.setDisable(true);
				}
				
				if (flag-RIGHT_MAX_SIZE < 0) {
					btnCenterLeft.setDisable(true);
				}
				
				if (orderDetailData.getProductData().getProperties().size() % RIGHT_MAX_SIZE == 0) {
					page = orderDetailData.getProductData().getProperties().size() / RIGHT_MAX_SIZE;
				}else {
					page = orderDetailData.getProductData().getProperties().size() / RIGHT_MAX_SIZE +1;
				}
				
				labelCenterPages.setText(String.format("%d/%d", flag/RIGHT_MAX_SIZE+1,page));
			}else {
				setCenter(false);
			}
		}
	}
	
	private void setCenter(boolean isExist) {
		btnCenterLeft.setVisible(isExist);
		btnCenterRight.setVisible(isExist);
		labelCenterPages.setVisible(isExist);
	}
	
	@FXML
	public void onCenterLeft(){
		// Stepping back is clamped at row 0.
		if (flag-RIGHT_MAX_SIZE < 0) {
			flag = 0;
			showData();
		}else {
			flag = flag-RIGHT_MAX_SIZE;
			showData();
		}
		setCenterButton();
	}
	
	@FXML
	public void onCenterRight(){
		// No upper bound here; setCenterButton disables this button once the last rows are shown.
		flag = flag+RIGHT_MAX_SIZE;
		showData();
		setCenterButton();
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * 确定
	 */
	@FXML
	public void onConfirm() {
		// Nothing happens and the dialog stays open until a listener has been set.
		if (listener != null) {
			listener.onPropertyMothedConfrim();
			dialog.close();
		}
	}
	/**
	 * 取消
	 */
	@FXML
	public void onCancel() {
		// The listener is called without a null check, so setPropertyMothedListener must be called
		// before a cancel can happen, including the automatic cancels in initPorperty and
		// initMothed.
		if (dialog != null) {
			listener.onPropertyMothedCancel();
			dialog.close();
		}
	}
	
	public void setPropertyMothedListener(PropertyMothedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Lets the caller react to the dialog's two outcomes; onConfirm and onCancel each call one
	 * method before closing.
	 */
	public interface PropertyMothedListener{
		//确认操作回调
		public void onPropertyMothedConfrim();
		//取消操作回调
		public void onPropertyMothedCancel();
	}
	
	/**
	 * Splits a name into 4-character lines for the grid buttons, e.g. "ABCDEFGHIJ" becomes
	 * "ABCD\nEFGH\nIJ".
	 */
	private String getStringLineFeed(String text) {
		 StringBuffer name = new StringBuffer(text);
		 if (name.length()>4) {
			 name.insert(4, "\n");
		 }
		 if (name.length()>8) {
			 // The second break goes at index 9 because the first break added one character.
			 name.insert(9, "\n");
		 }
		 return name.toString();
	}
}
