/*
 * Drives the product management screen, which has a category panel and a product grid. The grid
 * lists the chosen category's products, or the products whose name contains the search text. Both
 * lists are rebuilt when the product or category table reports an add, update or delete. Products
 * to display are held in showDatas and drawn up to 40 at a time, and more pages are appended as
 * the user scrolls down. The reset, state, discount, direct preferential and label buttons act on
 * selectedDatas. The editing buttons need the eat_update_product permission, from the logged-in
 * staff or from a staff member verified in a dialog.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.controller.dialog.DirectPreferentialController;
import info.brilezo.cate.controller.dialog.DiscountSettingController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController.PermissionByStaffListener;
import info.brilezo.cate.controller.dialog.PrintProductLabelController;
import info.brilezo.cate.controller.dialog.UpdateStateController;
import info.brilezo.cate.controller.flowcell.ProductManageCategoryCellController;
import info.brilezo.cate.controller.flowcell.ProductManageCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.FlowPane;

/**
 * 类描述：商品管理
 *
 */
public class ProductManageNewController extends BrilezoController {
	public static final String PANE_NAME = "setting/product_manage_new";
	

	@FXML
	private FlowPane			flowPane;
	/**
	 * Draws product cells in flowPane; a click on a cell is routed to the cell's controller, which
	 * is stored as the node's user data.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;
	/**
	 * Products the action buttons operate on; it is created once and only ever cleared, so the
	 * reference handed out by getSelectedDatas stays the live list.
	 */
	private ArrayList<ProductData> selectedDatas;
	private ArrayList<ProductData> showDatas;	//查询、搜索的商品
	
	/**
	 * Id of the category whose products are listed; 0, the default, means none is chosen, and
	 * initProductData then does nothing.
	 */
	private long selectId;
	
	private ArrayList<ProductCategoryData> productCategoryDatas;
	/**
	 * Top-level category currently expanded in the category panel; getProductCategoryData
	 * collapses it when a different one is clicked.
	 */
	private ProductCategoryData currProductCategoryData;
	/**
	 * Category shown as selected, kept so setSelectedData can clear its flag before marking the
	 * next one.
	 */
	private ProductCategoryData selectedData;
	@FXML
	private FlowPane flowPaneCategory;	//分类区域
	private BrilezoFlowCellManager<ProductCategoryData> categoryFlowManager;//分类区域界面管理器
	
	@FXML
	private TextField tfFind;
	/**
	 * Created once in onCreate, attached in onStartRepeat and detached in onBackTo, so the same
	 * instance is needed for both calls.
	 */
	private ChangeListener<String> tfFindListener = null;
	
	private PageBean productPageBean;
	/**
	 * Next page to append to the grid, counting from 1; showProductData advances it after each
	 * appended page and sets it back to 1 on reload.
	 */
	private int curProductPage = 1;
	/**
	 * Above this many products the grid is paged, and this is also the page size passed to
	 * PageBean.
	 */
	private final static int MAX_SHOW_COUNT = 40;
	@FXML
	private ScrollPane scrollContent;

	
	
	public ProductManageNewController() {
		super(PANE_NAME);
	}


	@Override
	protected void onCreate() {
		super.onCreate();
		
		showDatas = new ArrayList<>();
		selectedDatas = new ArrayList<>();
		productCategoryDatas = new ArrayList<>();
		
		/**--初始化搜索框监听器*/
		tfFindListener = new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// A null value is ignored. Clearing the field falls back to the selected
				// category's products; any other text replaces showDatas with the sorted, non-null
				// name matches and redraws from page 1.
				if (null != newValue ) {
					if (newValue.isEmpty()) {
						initProductData();
					}else {
						showDatas.clear();
						
						/**--将搜索到的菜品列表添加到showdatas中*/
						ArrayList<ProductData> productDatas = findProductListByName(newValue);
						if (productDatas != null) {
							Collections.sort(productDatas);
							for (ProductData data : productDatas) {
								if (data != null) {
									showDatas.add(data);
								}
							}
						}
						showProductData(true);
					}
				}
			}
		};
	}

	/**
	 * Collects every cached product whose name contains the text, case-sensitively as
	 * String.contains works; a null or empty name gives an empty list, so callers never receive
	 * null.
	 */
	private ArrayList<ProductData> findProductListByName(String name){
		ArrayList<ProductData> productDatas = new ArrayList<>();
		if (name != null && !name.isEmpty()) {
			for(ProductData productData : CateSerializableManager.getInstance().getProductMap().values()){
				if (productData != null && productData.getName().contains(name)) {
					productDatas.add(productData);
				}
			}
			return productDatas;
		}
		return productDatas;
	}
	
	@Override
	protected void onStartRepeat() {
		/**--监听搜索框*/
		tfFind.textProperty().addListener(tfFindListener);
	}
	
	@Override
	protected void onControl() {
		super.onControl();
		/**--初始化商品管理器*/
		productFlowManager = new BrilezoFlowCellManager<ProductData>(flowPane, "flowcell/product_manage_flow_cell", new EventHandler<MouseEvent>() {

			// The clicked node carries its ProductManageCellController as user data, and the click
			// is delegated to its select().
			@Override
			public void handle(MouseEvent event) {
				/**--选择后的处理*/
				((ProductManageCellController) ((Node) event.getSource()).getUserData()).select();
			}
		});
		/**--初始化商品分类界面管理器*/
		categoryFlowManager = new BrilezoFlowCellManager<ProductCategoryData>(flowPaneCategory, "flowcell/product_manage_category_flow_cell");
		
		/**--初始化商品分类表观察者*/
		BrilezoDataObservable<ProductCategoryData> tableObservable = CateAppManager.getInstance().getCateTableManager().getProductCategoryTable().getTableObservable();
		// Any change to the category table, whatever rows it carries, rebuilds the whole category
		// panel from the cache.
		tableObservable.addObserver(new BrilezoDataObserver<ProductCategoryData>() {
			
			@Override
			public void dataUpdate(ArrayList<ProductCategoryData> datas) {
				initCategory();
			}
			
			@Override
			public void dataDelete(ArrayList<ProductCategoryData> datas) {
				initCategory();
			}
			
			@Override
			public void dataAdd(ArrayList<ProductCategoryData> datas) {
				initCategory();
			}
		});
		addObservable(tableObservable);
		
		/**--初始化商品表观察者*/
		BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable();
		// Any product table change rebuilds showDatas from the selected category and redraws from
		// page 1; when a category is selected, this replaces an active search result.
		productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
			
			@Override
			public void dataUpdate(ArrayList<ProductData> datas) {
				initProductData();
			}
			
			@Override
			public void dataDelete(ArrayList<ProductData> datas) {
				initProductData();
			}
			
			@Override
			public void dataAdd(ArrayList<ProductData> datas) {
				initProductData();
			}
		});
		addObservable(productObservable);
		
		/**--监听商品滚动条事件*/
		scrollContent.vvalueProperty().addListener(new ChangeListener<Number>() {
			
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// A vvalue of 1, the bottom of the default 0–1 range, appends the next page.
				if (scrollContent.getVvalue() == 1){
					showProductData(false);
				}
			}
		});
		
		flowPane.setOnScroll(new EventHandler<ScrollEvent>() {
			
			public void handle(ScrollEvent event) {
				// A downward wheel gesture (negative deltaY) also appends a page, so loading can
				// continue when the cells do not overflow the viewport and the scroll bar cannot
				// move.
				if (event.getDeltaY() < 0) {
					showProductData(false);
				}
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		// Both panels are drawn with the current state before a default selection is chosen below;
		// while selectId is still 0, initProductData leaves the grid as it is.
		initCategory();
		initProductData();
		
		/**--初始化商品分类*/
		productCategoryDatas =  CateSerializableManager.getInstance().getCategoryDatas();
		Collections.sort(productCategoryDatas);// 排序商品菜单列表
		for (ProductCategoryData productCategoryData : productCategoryDatas) {
			// isFind ends the outer loop once a category with products is found, so this pass
			// newly selects at most one category.
			boolean isFind = false;
			// For a parent with children, the first child that has a product list is selected, the
			// parent is expanded, and they are remembered as selectedData and
			// currProductCategoryData; children checked before it are unselected.
			if(productCategoryData.getChildren() != null){
				// children类别Id是否在productList中
				for (Long productId : productCategoryData.getChildren()) { //某一分类下的，获取子分类Id
					// Id查找到productList,选择第一个可以点击的ID
					if (CateSerializableManager.getInstance().findProductList(productId) != null) {
						// 展开第一级
						productCategoryData.setClick(true);
						// 设置选中，第二级
						CateSerializableManager.getInstance().findProductCategoryData(productId).setSelected(true);
						// 通知第二级
						BrilezoController.getController(ProductManageCategoryCellController.class)
								.findData(CateSerializableManager.getInstance().findProductCategoryData(productId));
						isFind = true;
						// 记住选中的第二级菜单
						currProductCategoryData = productCategoryData;
						selectedData = CateSerializableManager.getInstance().findProductCategoryData(productId);
						break;
					} 
					else {
						// 未选中第二级
						CateSerializableManager.getInstance().findProductCategoryData(productId).setSelected(false);
					}
				}

			}
			/**--该级无子分类，查到productList*/
			else {
				/**--如果其存在商品list,则显示商品列表*/
				if (CateSerializableManager.getInstance().findProductList(productCategoryData.getId()) != null) {
					// A category without children is chosen when it has its own product list, and
					// it becomes both the current and the selected entry.
					BrilezoController.getController(ProductManageCategoryCellController.class).findData(productCategoryData);
					isFind = true;
					// 记住选中的菜单
					currProductCategoryData = productCategoryData;
					selectedData = productCategoryData;
					productCategoryData.setSelected(true);
					break;
				} else {
					productCategoryData.setSelected(false);
				}
			}
				
			if (isFind == true) {
				break;
			}
		}  
		// Redraws the panel so the expand and selection flags set above are shown.
		categoryFlowManager.setDatas(productCategoryDatas);
	}
	
	/**--获得点击的菜单*///选定的分类下的子分类都会影响其展开和折叠
	public void getProductCategoryData(ProductCategoryData productCategoryData) {
		//第一次点击 或者选择下一个第一级菜单
		 if (currProductCategoryData != null && currProductCategoryData != productCategoryData) {
			// Collapses the previously expanded category when a different one is clicked, so only
			// one stays open.
			currProductCategoryData.setClick(false);
		}
		
		currProductCategoryData = productCategoryData;
		 //点击第一级 展开后再点击 就是折叠 
		 if (currProductCategoryData != null && currProductCategoryData.isClick()) {
			 // Clicking the same category again toggles it. The argument must not be null, because
			 // the else branch calls setClick on it.
			 currProductCategoryData.setClick(false);
					

		}else{  //点击第一级 还未展开点击 就是展开 
			 currProductCategoryData.setClick(true);
		 }
		 
		initCategory();
	} 

	
	/**--获得选择的菜单*/
	public void setSelectedData(ProductCategoryData productCategoryData) {
		// 是否记住了上次的选择菜单
		if (selectedData != null) {
			// The previous flag is cleared first so only one category is highlighted; the argument
			// must not be null.
			selectedData.setSelected(false);
		}
		// 记住本次选中的第二级菜单
		selectedData = productCategoryData;
		selectedData.setSelected(true);
		initCategory();
	}
	
	/**--重置*/
	@FXML
	public void buttonResetDishes(){
		// With nothing selected, only a toast is shown.
		if(selectedDatas.size()<1){
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_produect"), 1);
		}else{
			// For each selected product, the status is set to 1, the coupon to zero and the
			// discount to 1.00, and the product is written to the table; setReset then clears the
			// selection and redraws.
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
				for (ProductData data : selectedDatas) {
					data.setStatus(1);
					//重置，将优惠券，折扣重置
					data.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
					data.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1.00"));
					CateAppManager.getInstance().getCateTableManager().getProductTable().update(data);
				}
				setReset();
			} else {
				// Without the permission, the verification dialog is opened, and the same reset
				// runs on confirm, checked against the permissions of the staff member who
				// verified.
				CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
						new PermissionByStaffListener() {
							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains("eat_update_product")) {
									for (ProductData data : selectedDatas) {
										data.setStatus(1);
										//重置，将优惠券，折扣重置
										data.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
										data.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1.00"));
										CateAppManager.getInstance().getCateTableManager().getProductTable().update(data);
									}
									setReset();
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
								}
							}
						});
			}
		}
	}
	
	@FXML
	public void buttonChangeState(ActionEvent event){
		if(selectedDatas.size()<1){
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_produect"), 1);
		}else{
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
				// The state dialog is only opened; it is given no staff account.
				CateDialogHelper.getInstance().loadDialogDataUrl(UpdateStateController.PANE_NAME).show();
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
						new PermissionByStaffListener() {
							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains("eat_update_product")) {
									CateDialogHelper.getInstance().loadDialogDataUrl(UpdateStateController.PANE_NAME).show();
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
								}
							}
						});
			}
		}
	}
	
	@FXML
	public void buttonDirectPreferential(){
		if(selectedDatas.size()<1){
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_produect"), 1);
		}else{
			// 检测当前员工是否有商品管理权限
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
				// The dialog gets the staff account whose permission allowed it: the logged-in
				// staff here, or the verifying staff in the listener below.
				CateDialogHelper.getInstance().loadDialogDataUrl(DirectPreferentialController.PANE_NAME).show();
				BrilezoController.getController(DirectPreferentialController.class).setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
						new PermissionByStaffListener() {
							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains("eat_update_product")) {
									CateDialogHelper.getInstance().loadDialogDataUrl(DirectPreferentialController.PANE_NAME).show();
									BrilezoController.getController(DirectPreferentialController.class).setStaffAccountData(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
								}
							}
						});
			}
		}
	}

	@FXML
	public void onBackTo() {
		// Detaching the listener before leaving keeps the next onStartRepeat from adding a second
		// copy.
		tfFind.textProperty().removeListener(tfFindListener);
		CateAppManager.getInstance().go2MainPane();
	}
	@FXML
	public void buttonDiscountSet(){
		if(selectedDatas.size()<1){
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_produect"), 1);
		}else{
			if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
				// Same permission flow as buttonDirectPreferential, but it opens the discount
				// setting dialog.
				CateDialogHelper.getInstance().loadDialogDataUrl(DiscountSettingController.PANE_NAME).show();
				BrilezoController.getController(DiscountSettingController.class).setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
						new PermissionByStaffListener() {
							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains("eat_update_product")) {
									CateDialogHelper.getInstance().loadDialogDataUrl(DiscountSettingController.PANE_NAME).show();
									BrilezoController.getController(DiscountSettingController.class).setStaffAccountData(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！", 1);
								}
							}
						});
			}
		}
	}
	
	public ArrayList<ProductData> getSelectedDatas() {
		// Returns the live list, not a copy, so changes made through it alter this screen's
		// selection.
		return selectedDatas;
	}
	
	public void setReset(){
		// Clears the selection and reloads the selected category's products from page 1.
		selectedDatas.clear();
		initProductData();
	}
	
	private void initCategory() {
		if (this.productCategoryDatas != null) {
			this.productCategoryDatas.clear();
		}
		
		// Each call re-reads the cached categories and sorts them, so observers and clicks all
		// redraw the panel from the same source.
		this.productCategoryDatas = CateSerializableManager.getInstance().getCategoryDatas();
		Collections.sort(productCategoryDatas);//排序商品菜单列表
		categoryFlowManager.setDatas(productCategoryDatas);
	}
		
	private void initProductData(){
		// With no category chosen (selectId 0), the grid is left as it is.
		if (selectId != 0) {
			showDatas.clear();
			ArrayList<ProductData> productDatas = CateSerializableManager.getInstance().findProductList(selectId);
			if (productDatas != null) {
				// Sorting and dropping null entries match the search path, so both paths fill
				// showDatas the same way.
				Collections.sort(productDatas);
				for (ProductData data : productDatas) {
					if (data != null) {
						showDatas.add(data);
					}
				}
			}
			showProductData(true);
		}
	}
	
	private void showProductData(boolean isReload){
		// With more than MAX_SHOW_COUNT products, each call appends one page rather than replacing
		// the grid; isReload starts again from an empty grid at page 1.
		if (showDatas.size() > MAX_SHOW_COUNT) {
			/**--重新加载时作为初始页*/
			if (isReload) {
				curProductPage = 1;
				productFlowManager.setDatas(new ArrayList<ProductData>());
			}
			
			/**--获得产品翻页 信息bean*/
			productPageBean = new PageBean(showDatas.size(), MAX_SHOW_COUNT);
			productPageBean.setCurPage(curProductPage);
			int pagesSize = productPageBean.getPageSize();

			// Example with a page size of 40 and 95 products: page 1 covers indexes 0–40, page 2
			// covers 40–80, and page 3 covers 80–120, clamped to 95.
			int firstIndex = (curProductPage - 1) * pagesSize;
			int toIndex = curProductPage * pagesSize;
			if (toIndex > showDatas.size()){
				toIndex = showDatas.size();
			}
			
			/**--纠正firstIndex数值*/
			if (firstIndex > toIndex) {
				firstIndex = 0;
				productPageBean.setCurPage(1);// 纠正为第一页
			}
			
			/**--取出指定区域的商品列表*/
			List<ProductData> datas = showDatas.subList(firstIndex, toIndex);
			// Each cell is inserted at its absolute index in showDatas; curProductPage advances
			// only when a page was added, so scrolling past the end adds nothing.
			if (curProductPage <= productPageBean.getPageCount()) {
				for (ProductData productData : datas) {
					productFlowManager.initData(productData, firstIndex);
					firstIndex++;
				}
				curProductPage++;
			}
		}else {
			// Up to MAX_SHOW_COUNT products are shown in one step, replacing the grid.
			productFlowManager.setDatas(showDatas);
		}
	}

	/**
	 * Switches the grid to the given category's products, starting again from page 1.
	 */
	public void getSelectId(long selectId) {
		this.selectId = selectId;
		initProductData();
	}
	/**--点击打印菜品标签*/
	@FXML
	public void onPrintProductLabel() {
		// Needs at least one selected product; no permission is checked here.
		if (selectedDatas.size() < 1) {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_produect"), 1);
		} else{
			CateDialogHelper.getInstance().loadDialogDataUrl(PrintProductLabelController.PANE_NAME).show();
			// The dialog previews only the first selected product.
			BrilezoController.getController(PrintProductLabelController.class).showProductData(selectedDatas.get(0));
			BrilezoController.getController(PrintProductLabelController.class).setPrintProductLabelListener(new PrintProductLabelController.PrintProductLabelListener() {
				
				@Override
				public void onConfirm(String productionDate, String shelfLife, int count) {
					// A shallow copy of the selection goes to the printer because setReset clears
					// selectedDatas right after.
					CateAppManager.getInstance().getCatePrinterManager().printProductLabel((ArrayList<ProductData>)selectedDatas.clone(), productionDate, shelfLife, count);
					setReset();
				}
			});
		}
	}
}
