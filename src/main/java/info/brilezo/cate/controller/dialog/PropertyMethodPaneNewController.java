/*
 * Drives a dialog for picking properties and methods for one order line. Two tabs switch between
 * the product's properties and the store's methods. A left 3-by-3 grid pages through the entries
 * of the chosen tab, and a center flow pane pages through the chosen entry's choices twenty at a
 * time. setProductDetails fires a tab; the tab listener then runs initPorperty or initMothed,
 * which build the left grid, and selecting a left button runs showData, which fills the center.
 * The fields position and flag hold the first index of the current left and center page. Table
 * observers rebuild the open tab when data change, and onConfirm and onCancel notify the
 * registered listener and close the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.flowcell.PropertyMethodDialogCellNewGroup;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodChooseData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class PropertyMethodPaneNewController extends BrilezoDialogController {

	/**
	 * Location of the pane layout for this controller.
	 */
	public static String PANE_NAME = "dialog/property_method_new_pane";
	public static final int TYPE_PROPERTY = 1;

	public static final int TYPE_METHOD = 2;

	public static final int TYPE_PACKAGE = 3;
	/**
	 * Side length of the left grid, not the page size: each left page holds LEFT_MAX_SIZE *
	 * LEFT_MAX_SIZE = 9 buttons laid out 3 columns by 3 rows.
	 */
	private static int LEFT_MAX_SIZE = 3; // 左边最多显示9个
	// 当前一行的Flowpane 最多显示四个元素
	private static int DATA_WIDTH_MAX_SIZE = 4;

	// 当前中间最多显示五行的元素
	private static int DATA_HEIGHT_MAX_SIZE = 5;
	@FXML
	private FlowPane flowpaneTable;
	private BrilezoDialog dialog = null;
	@FXML
	private ToggleButton tbPorperty;
	@FXML
	private ToggleButton tbMothed;

	/**
	 * Holds the two tab buttons, so at most one of them is selected at a time.
	 */
	private ToggleGroup group;

	private OrderDetailData orderDetailData;

	@FXML
	private Label labelName;
	@FXML
	private GridPane gdLeft;
	/**
	 * Shared by every left button ever built. Clearing the grid does not remove old buttons from
	 * this group, so selecting a new button still deselects the previous one.
	 */
	private ToggleGroup leftGroup;
	private ArrayList<ProductPropertyData> propertyDatas;
	private ArrayList<ProductMethodData> mothedDatas;
	/**
	 * Index in propertyDatas or mothedDatas of the first button on the current left page. Paging
	 * keeps it a multiple of 9, and a tab change resets it to 0.
	 */
	private int position=0;
	/**
	 * Sentinel method entry. showData recognises it by identity and shows the choices of every
	 * store method under it.
	 */
	private ProductMethodData allMethod;
	@FXML
	private Button btnLeft;
	@FXML
	private Button btnRight;
	@FXML
	private Label labelLeftPages;
	/**
	 * When true, the next left-grid rebuild fires its first button once and then clears the flag,
	 * so opening a tab or switching tabs always starts on the first entry.
	 */
	private boolean isEnter;
	@FXML
	private Button btnCenterLeft;
	@FXML
	private Button btnCenterRight;
	@FXML
	private Label labelCenterPages;
	private ProductMethodData curMethod;
	private ProductPropertyData curProperty;
	/**
	 * Buttons of the current left page, in the order they were added; indexes i % 9 refer to it.
	 */
	private ArrayList<ToggleButton> leftTBs;
	
	/**
	 *中间算法位置 
	 */
	private int flag=0;

	/**
	 * Receives confirm and cancel; onCancel calls it without a null check.
	 */
	private PropertyMothedListener listener;
	
	@Override
	protected void onCreate() {
		// 初始化数据
		this.propertyMethodCellGroups = new ArrayList<PropertyMethodDialogCellNewGroup>();
		// Filtered choices for the center in method mode; showData refills it and setCenterButton
		// counts pages from it.
		this.productMethodChooseDatas = new ArrayList<>();
		propertyDatas=new ArrayList<>();
		mothedDatas=new ArrayList<>();
		leftTBs=new ArrayList<>();
		
		group=new ToggleGroup();
		tbPorperty.setToggleGroup(group);
		tbMothed.setToggleGroup(group);
		
		leftGroup=new ToggleGroup();
		
		
		// Placed at index 0 of mothedDatas by initMothed, so it is always the first left button on
		// the method tab.
		allMethod=new ProductMethodData();
		allMethod.setMethodName("全部");
		this.flowCellManager = new BrilezoFlowCellManager<>(this.flowContent,
				"flowcell/property_method_dialog_flow_new_cell");
		
	}

	/**
	 * Entry point each time the dialog is shown. ToggleButton.fire flips the selection. If the
	 * requested tab is already selected, firing it deselects it, and the tab listener then
	 * reselects it, so the tab is still rebuilt with position and flag reset.
	 */
	public void setProductDetails(int type,OrderDetailData orderDetailData) {
		// Set before firing so the rebuild started by the tab listener selects the first left
		// entry.
		isEnter=true;
		this.orderDetailData=orderDetailData;
		if(type==TYPE_PROPERTY){
			tbPorperty.fire();
		}else{
			tbMothed.fire();
		}
		
	}

	@Override
	protected void onControl() {
		// Keeps exactly one tab selected and rebuilds the left grid for it, refusing a tab that
		// has nothing to show.
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
            	if(newValue != null){
            		// Any real change starts both grids from page one and the first entry.
            		if(newValue!=oldValue){
            			isEnter=true;
            			position=0;
            			flag=0;
            		}
            		if(newValue==tbPorperty){
            			// Product type 3 is refused for the property tab. Reselecting the old tab
            			// re-enters this listener and rebuilds that tab.
            			if(orderDetailData.getProductType()==3){
            				CateDialogHelper.getInstance()
							.showToastDialog("临时菜没有属性", 1);
            				if(oldValue!=null){oldValue.setSelected(true);}
            			}else{
            				if(orderDetailData.getProductData()!=null&&orderDetailData.getProductData().getProperties()!=null&&orderDetailData.getProductData().getProperties().size()>0){
            					initPorperty();
            				}else{
            				CateDialogHelper.getInstance()
							.showToastDialog("该商品没有设置属性", 1);
            				if(oldValue!=null){oldValue.setSelected(true);}
            				}
            			}
            		}else{
            			// The method tab depends only on store-wide method data, not on the
            			// product.
            			if (CateSerializableManager.getInstance().getProductMethodDatas().size() > 0) {
    						initMothed();
    					} else {
    						CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
    						if(oldValue!=null){oldValue.setSelected(true);}
    					}
            		}
            	}else{
            		// A null new value means the selected tab was deselected, either by a click on
            		// it or by setProductDetails firing it. Reselecting it re-enters this listener
            		// with oldValue null, which counts as a change and rebuilds.
            		oldValue.setSelected(true);
            	}
            }
		});
		
		// Each left selection restarts the center at its first page and shows that entry's
		// choices; deselecting the current button is undone the same way as for the tabs.
		this.leftGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
            	if(newValue != null){
            		flag=0;
            		if(tbMothed.isSelected()){
            		// User data on a left button is the ProductMethodData on the method tab and
            		// the ProductPropertyData on the property tab, as set in initMothedData and
            		// initPropertyData.
            		curMethod=(ProductMethodData) newValue.getUserData();
            		showData();
            		}else{
            			curProperty=(ProductPropertyData) newValue.getUserData();
            			showData();
            		}
            		
            	}else{
            		oldValue.setSelected(true);
            	}
            }
		});
		
		BrilezoDataObservable<ProductMethodData> methodObservable =
				CateAppManager
						.getInstance()
						.getCateTableManager()
						.getProductMethodTable()
						.getTableObservable();
		// Rebuilds only while the dialog is open on the method tab (a closed one is rebuilt when
		// setProductDetails opens it again). `position` is kept, so the same left page stays visible.
		methodObservable.addObserver(
				new BrilezoDataObserver<ProductMethodData>(){
					protected void dataUpdate(ArrayList<ProductMethodData> datas){
						if (tbMothed.isSelected() && dialog.isShowing()) {
							initMothed();
						}
					}

			@Override
			protected void dataDelete(
					ArrayList<ProductMethodData> datas) {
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
				
			}
		);
		BrilezoDataObservable<ProductData> ProductObservable =
				CateAppManager
						.getInstance()
						.getCateTableManager()
						.getProductTable()
						.getTableObservable();
		// Product changes rebuild the property tab from orderDetailData's product data while it is
		// open. As with methods, position is kept and isEnter is not set, so the current property
		// is reselected only if it is still on the page.
		ProductObservable.addObserver(
				new BrilezoDataObserver<ProductData>(){
					protected void dataUpdate(ArrayList<ProductData> datas){
						if (tbPorperty.isSelected() && dialog.isShowing()) {
							initPorperty();
						}
					}

			@Override
			protected void dataDelete(
					ArrayList<ProductData> datas) {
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
				
			}
		);
		
		
	}

	
	/**
	 * Rebuilds the center from curMethod or curProperty at offset flag, then refreshes the center
	 * paging controls. It does not reset flag; callers do that when the selection changes.
	 */
	private void showData() {
		flowCellManager.clear();
		productMethodChooseDatas.clear();
		if (tbMothed.isSelected()) {
			if (curMethod != null) {
				// For the "all" entry, choices from every store method are merged in sorted method
				// order, skipping null and deleted ones. For example, methods with 3 and 2 live
				// choices give 5 cells.
				if (curMethod == allMethod) {
					ArrayList<ProductMethodData> methodDatas =
							CateSerializableManager.getInstance()
									.getProductMethodDatas();
					Collections.sort(methodDatas);
					for (ProductMethodData productMethodData : methodDatas) {
						if (productMethodData.getChooseList() != null) {
							productMethodData.getChooseList().forEach(
									new Consumer<ProductMethodChooseData>() {
										public void accept(
												ProductMethodChooseData data) {
											if (data != null
													&& data.getIsDelete() == CateTableData.FALSE) {
												productMethodChooseDatas.add(data);
											}
										}
									});
						}

					}

				} else {
					if (curMethod.getChooseList() != null) {
						curMethod.getChooseList().forEach(
								new Consumer<ProductMethodChooseData>() {
									public void accept(
											ProductMethodChooseData data) {
										if (data != null
												&& data.getIsDelete() == CateTableData.FALSE) {
											productMethodChooseDatas.add(data);
										}
									}
								});
					}
				}
				initDataMethod(productMethodChooseDatas, orderDetailData);
			}
		} else {
			if (curProperty != null) {
				initDataProperty(curProperty, orderDetailData);
			}
		}
		setCenterButton();
	}

	/**
	 * Copies the product's properties into propertyDatas and draws the left grid. Without
	 * properties it closes the dialog through onCancel, showing the toast only when a dialog is
	 * attached.
	 */
	private void initPorperty() {
		labelName.setText(orderDetailData.getNamePropertyMethod());
		propertyDatas.clear();
		if (orderDetailData.getProductData() != null
				&& orderDetailData.getProductData().getProperties() != null) {
			propertyDatas.addAll(orderDetailData.getProductData()
					.getProperties());
			initPropertyData();
		} else {
			onCancel();
			if (this.dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前商品属性为空", 1);
			}
		}
	}

	/**
	 * Draws up to 9 property buttons starting at position. Firing a button selects it, which runs
	 * the left-group listener and fills the center.
	 */
	private void initPropertyData() {
		this.gdLeft.getChildren().clear();
		leftTBs.clear();
		// A full page is drawn only when more entries follow it; otherwise the loop stops at the
		// list end. For example, 12 properties with position 9 draw indexes 9 to 11.
		if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE < propertyDatas.size()) {
			for (int i = position; i < position + LEFT_MAX_SIZE * LEFT_MAX_SIZE; i++) {
				if (propertyDatas.get(i) != null) {
					ToggleButton propertyTB =
							new ToggleButton();
					propertyTB.setText(getStringLineFeed(propertyDatas.get(i).getPropertyName()));
					propertyTB.setUserData(propertyDatas.get(i));
					propertyTB.setToggleGroup(leftGroup);
					propertyTB.getStyleClass().add("toggle-button-left");
					// Column is the offset mod 3 and row is the offset divided by 3. For example,
					// i = 13 with position 9 gives offset 4, so column 1 and row 1.
					gdLeft.add(propertyTB, (i - position)
							% LEFT_MAX_SIZE, (i - position) / LEFT_MAX_SIZE);
					leftTBs.add(propertyTB);
					// Fired while the first button is just added, so only index 0 is selected
					// after opening.
					if (isEnter) {
						leftTBs.get(0).fire();
						isEnter=false;
					}else{
						if(curProperty!=null){
							if(curProperty == propertyDatas.get(i)){
								// When the current property is on this page, its button is
								// reselected. i % 9 equals the button's place in leftTBs because
								// position is a multiple of 9 and no entry was skipped before it.
								leftTBs.get(i%(LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
							}
						}
					}
				}
			}
		} else {
			for (int i = position; i < propertyDatas.size(); i++) {
				if (propertyDatas.get(i) != null) {
					ToggleButton propertyTB =
							new ToggleButton();
					propertyTB.setText(getStringLineFeed(propertyDatas.get(i).getPropertyName()));
					propertyTB.setUserData(propertyDatas.get(i));
					propertyTB.setToggleGroup(leftGroup);
					propertyTB.getStyleClass().add("toggle-button-left");
					gdLeft.add(propertyTB, (i - position)
							% LEFT_MAX_SIZE, (i - position) / LEFT_MAX_SIZE);
					leftTBs.add(propertyTB);
					if (isEnter) {
						leftTBs.get(0).fire();
						isEnter=false;
					}else{
						if(curProperty!=null){
							if(curProperty == propertyDatas.get(i)){
								leftTBs.get(i%(LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
							}
						}
					}
				}
			}
		}
		setLeftButton();
	}

	/**
	 * Loads the store methods, sorted, with the "all" sentinel first. If there are none, closes
	 * the dialog like initPorperty does.
	 */
	private void initMothed() {
		labelName.setText(orderDetailData.getNamePropertyMethod());
		mothedDatas.clear();
		if (CateSerializableManager.getInstance().getProductMethodDatas()
				.size() == 0) {
			onCancel();
			if (this.dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前门店做法为空", 1);
			}
		} else {
			ArrayList<ProductMethodData> methodDatas =
					CateSerializableManager.getInstance()
							.getProductMethodDatas();
			// Collections.sort sorts the list returned by the manager in place before it is
			// copied.
			Collections.sort(methodDatas);
			mothedDatas.addAll(methodDatas);
			mothedDatas.add(0, allMethod);
			initMothedData();
		}
	}
	
	
	
	
	

	/**
	 * Same paging, layout and reselection rules as initPropertyData, applied to mothedDatas and
	 * curMethod.
	 */
	private void initMothedData() {
		this.gdLeft.getChildren().clear();
		leftTBs.clear();
		if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE < mothedDatas.size()) {
			for (int i = position; i < position + LEFT_MAX_SIZE * LEFT_MAX_SIZE; i++) {
				if (mothedDatas.get(i) != null) {
					ToggleButton propertyTB =
							new ToggleButton();
					propertyTB.setText(getStringLineFeed(mothedDatas.get(i).getMethodName()));
					propertyTB.setUserData(mothedDatas.get(i));
					propertyTB.setToggleGroup(leftGroup);
					propertyTB.getStyleClass().add("toggle-button-left");
					gdLeft.add(propertyTB, (i - position)
							% LEFT_MAX_SIZE, (i - position) / LEFT_MAX_SIZE);
					leftTBs.add(propertyTB);
					if (isEnter) {
						leftTBs.get(0).fire();
						isEnter=false;
					}else{
						if(curMethod!=null){
							if(curMethod == mothedDatas.get(i)){
								leftTBs.get(i%(LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
							}
						}
					}
				}
			}
		} else {
			for (int i = position; i < mothedDatas.size(); i++) {
				if (mothedDatas.get(i) != null) {
					ToggleButton propertyTB =
							new ToggleButton();
					propertyTB.setText(getStringLineFeed(mothedDatas.get(i).getMethodName()));
					propertyTB.setUserData(mothedDatas.get(i));
					propertyTB.setToggleGroup(leftGroup);
					propertyTB.getStyleClass().add("toggle-button-left");
					gdLeft.add(propertyTB, (i - position)
							% LEFT_MAX_SIZE, (i - position) / LEFT_MAX_SIZE);
					leftTBs.add(propertyTB);
					if (isEnter) {
						leftTBs.get(0).fire();
						isEnter=false;
					}else{
						if(curMethod!=null){
							if(curMethod == mothedDatas.get(i)){
								leftTBs.get(i%(LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
							}
						}
					}
				}
			}
		}
		setLeftButton();
	}

	public void setPropertyMethodName() {
		labelName.setText(orderDetailData.getNamePropertyMethod());
	}

	/**
	 * Paging controls appear only when the list has more than 9 entries. Right is disabled on the
	 * last page and left on the first. For example, 20 entries with position 9 shows "2/3",
	 * because (20 + 8) / 9 = 3.
	 */
	private void setLeftButton() {
		btnLeft.setDisable(false);
		btnRight.setDisable(false);
		if (tbMothed.isSelected()) {
			if (mothedDatas.size() > LEFT_MAX_SIZE * LEFT_MAX_SIZE) {
				setLeft(true);
				if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE >= mothedDatas
						.size()) {
					btnRight.setDisable(true);
				}
				if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
					btnLeft.setDisable(true);
				}
				labelLeftPages.setText(String.format("%d/%d", position
						/ (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1, (mothedDatas
						.size() + LEFT_MAX_SIZE * LEFT_MAX_SIZE - 1) / (LEFT_MAX_SIZE * LEFT_MAX_SIZE)));
			} else {
				setLeft(false);
			}
		} else {
			if (propertyDatas.size() > LEFT_MAX_SIZE * LEFT_MAX_SIZE) {
				setLeft(true);
				if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE >= propertyDatas
						.size()) {
					btnRight.setDisable(true);
				}
				if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
					btnLeft.setDisable(true);
				}
				labelLeftPages.setText(String.format("%d/%d", position
						/ (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1, (propertyDatas
						.size() + LEFT_MAX_SIZE * LEFT_MAX_SIZE - 1) / (LEFT_MAX_SIZE * LEFT_MAX_SIZE)));
			} else {
				setLeft(false);
			}
		}
	}
	
	/**
	 * Shows or hides both left paging buttons and the page label together.
	 */
	private void setLeft(boolean isExist){
		btnLeft.setVisible(isExist);
		btnRight.setVisible(isExist);
		labelLeftPages.setVisible(isExist);
	}
	
	/**
	 * Moves the left grid back one page, clamping at 0. Only the grid changes; the center keeps
	 * the current selection.
	 */
	@FXML
	public void onLeftLeft(){
		if (tbMothed.isSelected()) {
			if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
				position = 0;
				initMothedData();
			} else {
				position -= LEFT_MAX_SIZE * LEFT_MAX_SIZE;
				initMothedData();
			}
		}else{
			if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
				position = 0;
				initPropertyData();
			} else {
				position -= LEFT_MAX_SIZE * LEFT_MAX_SIZE;
				initPropertyData();
			}
		}
		setLeftButton();
	}
	
	/**
	 * Advances one page without a bound check; the upper limit comes from setLeftButton disabling
	 * btnRight on the last page.
	 */
	@FXML
	public void onLeftRight(){
		if (tbMothed.isSelected()) {
			position += LEFT_MAX_SIZE * LEFT_MAX_SIZE;
			initMothedData();
		}else{
			position += LEFT_MAX_SIZE * LEFT_MAX_SIZE;
			initPropertyData();
		}
		setLeftButton();
		
	}

	/**
	 * Center counterpart of setLeftButton with pages of 20. Right is disabled when flag + 20
	 * reaches the count. For example, 45 choices give 45 / 20 + 1 = 3 pages, and flag 40 shows
	 * "3/3".
	 */
	private void setCenterButton() {
		btnCenterLeft.setDisable(false);
		btnCenterRight.setDisable(false);
		int page = 0;
		if (tbMothed.isSelected()) {
			if (curMethod != null
					&& productMethodChooseDatas.size() > DATA_HEIGHT_MAX_SIZE
							* DATA_WIDTH_MAX_SIZE) {
				setCenter(true);
				if (flag + DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE + 1 > productMethodChooseDatas
						.size()) {
					btnCenterRight.setDisable(true);
				}
				if (flag - DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE < 0) {
					btnCenterLeft.setDisable(true);
				}
				if (productMethodChooseDatas.size()
						% (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) != 0) {
					page =
							productMethodChooseDatas.size()
									/ (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)
									+ 1;
				}else{
					page = productMethodChooseDatas.size()
							/ (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE);
				}
				labelCenterPages.setText(String.format("%d/%d", flag
						/ (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) + 1,
						page));
			}else{
				setCenter(false);
			}
		} else {
			// In property mode the count is the raw choose list, null entries included, whereas
			// method mode counts only the filtered live choices.
			if(curProperty!=null&&curProperty.getChooseList().size()>DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE){
				setCenter(true);
				if (flag + DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE + 1 > curProperty.getChooseList().size()) {
					btnCenterRight.setDisable(true);
				}
				if (flag - DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE < 0) {
					btnCenterLeft.setDisable(true);
				}
				if (curProperty.getChooseList().size()%(DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE) == 0) {
					page = curProperty.getChooseList().size()
									/ (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE);
				}else{
					page = curProperty.getChooseList().size()
							/ (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) + 1;
				}
				labelCenterPages.setText(String.format("%d/%d", flag
						/ (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) + 1,
						page));
			}else{
				setCenter(false);
			}
			
		}
	}
	
	/**
	 * Shows or hides both center paging buttons and the page label together.
	 */
	private void setCenter(boolean isExist){
		btnCenterLeft.setVisible(isExist);
		btnCenterRight.setVisible(isExist);
		labelCenterPages.setVisible(isExist);
	}
	
	/**
	 * Moves the center back one page of 20, clamping at 0, and redraws it.
	 */
	@FXML
	public void onCenterLeft(){
		if (flag - DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE < 0) {
			flag = 0;
			showData();
		} else {
			flag -= DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE;
			showData();
		}
		setCenterButton();
	}
	
	/**
	 * Advances the center by one page; the upper limit comes from setCenterButton disabling
	 * btnCenterRight.
	 */
	@FXML
	public void onCenterRight(){
		flag += DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE;
		showData();
		setCenterButton();
		
	}
	
	public BrilezoDialog getBrilezoDialog(){
		return this.dialog;
	}
	public void setBrilezoDialog(BrilezoDialog dialog){
		this.dialog=dialog;
	}
	/**
	 * Does nothing unless a listener is registered; otherwise notifies it first and then closes
	 * the dialog.
	 */
	@FXML
	public void onConfirm() {
		if (listener != null) {
			listener.onPropertyMothedConfrim();
			dialog.close();
		}
	}

	/**
	 * Also called by initPorperty and initMothed when there is nothing to show. A listener must be
	 * registered before a dialog is set, since it is called whenever a dialog exists.
	 */
	@FXML
	public void onCancel() {
		if (dialog != null) {
			listener.onPropertyMothedCancel();
			dialog.close();
		}
	}

	/**
	 * Callback notified when the dialog is confirmed or cancelled.
	 */
	public interface PropertyMothedListener {
		public void onPropertyMothedConfrim();

		public void onPropertyMothedCancel();
	}

	public void setPropertyMothedListener(PropertyMothedListener listener) {
		this.listener = listener;
	}

	/**
	 * Wraps a name for a left button by inserting line breaks after the 4th and 8th original
	 * characters. The second insert uses index 9 because the first break shifts the text. For
	 * example, "ABCDEFGHIJ" becomes "ABCD\nEFGH\nIJ". The text must not be null.
	 */
	private String getStringLineFeed(String text) {
		StringBuffer name = new StringBuffer(text);
		if (name.length() > 4) {
			name.insert(4, "\n");
		}
		if (name.length() > 8) {
			name.insert(9, "\n");
		}
		return name.toString();
	}
	
	 /**
     * 显示属性Cell
     */
    private ProductPropertyData curProductPropertyData;
    /**
     * 套餐组
     */
    private PackageGroupData curPackageGroup;

    /**
     * Redraws the current center page for curProductPropertyData at offset flag. It leaves
     * labelTips as it is, and curProductPropertyData must already be set by the two-argument
     * initDataProperty.
     */
    public void initDataProperty() {
        // 显示当前页的子属性
    	flowCellManager.clear();
        this.cellGroupIndex = 0;
        PropertyMethodDialogCellNewGroup propertyCellGroup =
                this.getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(this.curProductPropertyData.getMin()).setMax(
                this.curProductPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);
        // Same page bound as the other center loops: 20 cells from flag, or up to the list end on
        // the last page.
        if(flag+DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE<this.curProductPropertyData.getChooseList().size()){
        	for (int i=flag; i < flag+DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE; i++) {
    			if (this.curProductPropertyData.getChooseList().get(i) != null) {
    				flowCellManager.addData(this.orderDetailData
                            .getProductData().findOrderDetailPropertyData(
                                    this.curProductPropertyData
                                            .getChooseList().get(i)
                                            .getChooseId()),
                    		propertyCellGroup, orderDetailData);
    			}
    		}
        }else{
        	for (int i=flag; i < this.curProductPropertyData.getChooseList().size(); i++) {
        		if (this.curProductPropertyData.getChooseList().get(i) != null) {
        			flowCellManager.addData(this.orderDetailData
                            .getProductData().findOrderDetailPropertyData(
                                    this.curProductPropertyData
                                            .getChooseList().get(i)
                                            .getChooseId()),
                    		propertyCellGroup, orderDetailData);
        		}
        	}
        }
    }

    public PackageGroupData getCurPackageGroup() {
        return curPackageGroup;
    }

    public ProductPropertyData getCurProductPropertyData() {
        return curProductPropertyData;
    }

    @FXML
    private Label labelTips;
    /**
     * Cache of cell groups reused across redraws; getPropertyMethodFlowCellGroup fills it.
     */
    private ArrayList<PropertyMethodDialogCellNewGroup> propertyMethodCellGroups;
    private ArrayList<ProductMethodChooseData> productMethodChooseDatas;
    @FXML
    private FlowPane flowContent;
    /**
     * Owns the cells in flowContent; every center redraw clears it before adding cells.
     */
    private BrilezoFlowCellManager<CateTableData> flowCellManager;
    private int cellGroupIndex = 0;

    /**
     * Fills one center page of method choices. Each choice id is mapped to its order-detail method
     * data and shares a single cell group typed as method. An empty list or a null order detail
     * leaves the center empty.
     */
    private void initDataMethod(ArrayList<ProductMethodChooseData> methodChooseDatas, OrderDetailData orderDetailData) {
    	// The tips label is also unmanaged, so it takes no layout space in method mode.
    	labelTips.setManaged(false);
        labelTips.setVisible(false);
        flowCellManager.clear();
        cellGroupIndex = 0;
        if (methodChooseDatas.size() > 0 && orderDetailData != null) {
            PropertyMethodDialogCellNewGroup propertyCellGroup =
                    getPropertyMethodFlowCellGroup(cellGroupIndex++);
            propertyCellGroup.setType(TYPE_METHOD);
            if(flag+DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE<methodChooseDatas.size()){
            	for (int i=flag; i < flag+DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE; i++) {
            		if (methodChooseDatas.get(i) != null) {
                    	flowCellManager.addData(CateSerializableManager
                              .getInstance().findOrderDetailMethodData(
                                       methodChooseDatas.get(i)
                                               .getChooseId()), propertyCellGroup, orderDetailData);
            		}
            	}
            }else{
            	for (int i=flag; i < methodChooseDatas.size(); i++) {
            		if (methodChooseDatas.get(i) != null) {
                    	flowCellManager.addData(CateSerializableManager
                              .getInstance().findOrderDetailMethodData(
                                       methodChooseDatas.get(i)
                                               .getChooseId()), propertyCellGroup, orderDetailData);
            		}
            	}
            }
        }
        
    }

    /**
     * Fills one center page of the given property's choices and records the property as
     * curProductPropertyData. The cell group's min and max come from the property, and the tips
     * label shows its name with the max and min counts.
     */
    private void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {
    	this.labelTips.setManaged(true);
        this.labelTips.setVisible(true);
        labelTips.setText(String.format("%s:(最多可选 %s项，必选 %s项)",
        		productPropertyData.getPropertyName(), productPropertyData.getMax(),
        		productPropertyData.getMin()));
        flowCellManager.clear();
        cellGroupIndex = 0;
        this.curProductPropertyData = productPropertyData;
        PropertyMethodDialogCellNewGroup propertyCellGroup =
                this.getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(productPropertyData.getMin()).setMax(
        		productPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);
        if(flag+DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE<productPropertyData.getChooseList().size()){
        	for (int i=flag; i < flag+DATA_HEIGHT_MAX_SIZE*DATA_WIDTH_MAX_SIZE; i++) {
        		if (productPropertyData.getChooseList().get(i) != null) {
                    flowCellManager.addData(orderDetailData
                            .getProductData().findOrderDetailPropertyData(
                            		productPropertyData
                                            .getChooseList().get(i)
                                            .getChooseId()),
                    		propertyCellGroup, orderDetailData);
        		}
        	}
        }else{
        	for (int i=flag; i < productPropertyData.getChooseList().size(); i++) {
        		if (productPropertyData.getChooseList().get(i) != null) {
                    flowCellManager.addData(orderDetailData
                            .getProductData().findOrderDetailPropertyData(
                            		productPropertyData
                                            .getChooseList().get(i)
                                            .getChooseId()),
                    		propertyCellGroup, orderDetailData);
        		}
        	}
        }
    }

	/**
	 * Returns the cached group at the index, creating and appending it when the index equals the
	 * cache size; a larger index would fail in get. Every caller here passes 0 after resetting
	 * cellGroupIndex, so one group is created on first use and reused afterwards.
	 */
	private PropertyMethodDialogCellNewGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
        PropertyMethodDialogCellNewGroup propertyMethodCellGroup = null;
        if (this.propertyMethodCellGroups.size() == cellGroupIndex) {
            propertyMethodCellGroup = new PropertyMethodDialogCellNewGroup(this);
            this.propertyMethodCellGroups.add(propertyMethodCellGroup);
        } else {
            propertyMethodCellGroup = this.propertyMethodCellGroups.get(cellGroupIndex);
        }
        return propertyMethodCellGroup;
    }

    
}
