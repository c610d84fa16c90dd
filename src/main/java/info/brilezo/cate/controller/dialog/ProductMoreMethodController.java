/*
 * Shows a dialog for picking "one dish, several flavours" methods (method data of type 2) for a
 * fresh OrderDetailData, with a paged column of method names on the left and a paged flow of that
 * method's choices in the centre. onStartRepeat loads and sorts the methods into mothedDatas, and
 * initMothedData builds one toggle per name on the current page. Selecting a toggle fires the
 * leftGroup listener, which sets curMethod and runs showData and initDataMethod to fill the centre
 * cells. Any add, update or delete on the product method table reloads the list through the same
 * path. onConfirm hands the order detail's method list to the registered listener and closes the
 * dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.flowcell.ProductMoreMethodCellGroup;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.PackageGroupData;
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
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class ProductMoreMethodController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/product_more_method";
	/**
	 * Number of method names shown per page in the left column; more than this makes the left
	 * paging controls visible.
	 */
	private static int PRODUCT_MOTHOD_MAME_MAX_SIZE = 12;
	/**
	 * Number of method choices shown per page in the centre flow; more than this makes the centre
	 * paging controls visible.
	 */
	private static int PRODUCT_MOTHOD_DATA_MAX_SIZE = 20;

	private BrilezoDialog dialog;

	@FXML
	private FlowPane flowMethodName; // 做法名称

	@FXML
	private FlowPane flowContent; // 流式单元容器
	private BrilezoFlowCellManager<CateTableData> flowCellManager;
	// 做法数据
	private ArrayList<ProductMethodChooseData> productMethodChooseDatas;
	/**
	 * Index of the next cell group to hand out; initDataMethod resets it to 0 on every rebuild.
	 */
	private int cellGroupIndex = 0;
	/**
	 * Cell groups created lazily by getPropertyMethodFlowCellGroup and reused across rebuilds, in
	 * index order.
	 */
	private ArrayList<ProductMoreMethodCellGroup> propertyMethodCellGroups;

	@FXML
	private Button btnLeft;
	@FXML
	private Button btnRight;
	@FXML
	private Button btnCenterLeft;
	@FXML
	private Button btnCenterRight;
	@FXML
	private Label labelLeftPages;
	@FXML
	private Label labelCenterPages;

	/**
	 * Replaced with a new instance on each opening; it is passed to every centre cell, and
	 * onConfirm reads the chosen method list from it.
	 */
	private OrderDetailData orderDetailData;

	// 左侧列表
	private ToggleGroup leftGroup;
	// 做法数据
	private ArrayList<ProductMethodData> mothedDatas;

	// 做法分页信息
	private PageBean methodPageBean;
	// 当前页
	private int curmethodPage = 1;
	/**
	 * The method whose choices are shown. It is kept across page changes and openings, so
	 * initMothedData can reselect its toggle by id.
	 */
	private ProductMethodData curMethod;

	private PageBean methodDataPageBean;
	// 当前页
	private int curmethodDataPage = 1;

	private ProductPropertyData curProductPropertyData;
	private PackageGroupData curPackageGroup;

	private ProductMoreMethodConfirmListener listener;

	@Override
	protected void onCreate() {
		leftGroup = new ToggleGroup();

		mothedDatas = new ArrayList<>();

		productMethodChooseDatas = new ArrayList<>();

		propertyMethodCellGroups = new ArrayList<>();

		// The flow cell manager must exist before any showData or initDataMethod call, because
		// both clear it first.
		flowCellManager = new BrilezoFlowCellManager<>(flowContent, "flowcell/product_more_method_flow_cell");
	}

	@Override
	protected void onStartRepeat() {
		// A new order detail per opening means choices from an earlier opening are not carried
		// into this one.
		orderDetailData = new OrderDetailData();

		initMothed();
	}

	@Override
	protected void onControl() {
		leftGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null new value means the selected toggle was clicked off. Reselecting the old
				// one keeps exactly one method active.
				if (newValue != null) {
					curMethod = (ProductMethodData) newValue.getUserData();
					// The centre is rebuilt only through this listener, so any code that selects a
					// toggle also refreshes the choices.
					showData();
				} else {
					oldValue.setSelected(true);
				}
			}
		});

		// The observer keeps the dialog in step with the method table. Any change reruns
		// initMothed, which can close the dialog if no type-2 methods remain.
		BrilezoDataObservable<ProductMethodData> methodObservable = CateAppManager.getInstance().getCateTableManager()
				.getProductMethodTable().getTableObservable();
		methodObservable.addObserver(new BrilezoDataObserver<ProductMethodData>() {
			@Override
			protected void dataUpdate(ArrayList<ProductMethodData> datas) {
				initMothed();
			}

			@Override
			protected void dataDelete(ArrayList<ProductMethodData> datas) {
				initMothed();
			}

			@Override
			protected void dataAdd(ArrayList<ProductMethodData> datas) {
				initMothed();
			}
		});
	}

	private void initMothed() {
		mothedDatas.clear();

		ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance()
				.getProductMethodDatasByType(2);
		// With no type-2 methods the dialog cannot offer anything. A toast is shown only when a
		// dialog is attached, and onCancel then closes it.
		if (methodDatas.size() == 0) {
			if (dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前门店一菜多味做法为空", 1);
			}
			onCancel();
			return;
		}

		// Sorting uses ProductMethodData's natural ordering, which fixes which names land on which
		// page.
		Collections.sort(methodDatas);
		mothedDatas.addAll(methodDatas);

		initMothedData();
	}

	private void initMothedData() {
		flowMethodName.getChildren().clear();
		// The left column is rebuilt from scratch each time, so paging and reloads never stack
		// duplicate toggles.
		methodPageBean = new PageBean(mothedDatas.size(), PRODUCT_MOTHOD_MAME_MAX_SIZE);
		methodPageBean.setCurPage(curmethodPage);

		int pagesSize = methodPageBean.getPageSize();
		// Slice bounds for the current page. For example, with a page size of 12, 15 names and
		// page 2, firstIndex is 12 and toIndex 24 is clamped to 15, so three names show.
		int firstIndex = (curmethodPage - 1) * pagesSize;
		int toIndex = curmethodPage * pagesSize;
		if (toIndex > mothedDatas.size()) {
			toIndex = mothedDatas.size();
		}
		// If the list has shrunk below the current page, the slice falls back to start at index 0
		// and the bean reports page 1.
		if (firstIndex > toIndex) {
			firstIndex = 0;
			methodPageBean.setCurPage(1);
		}

		List<ProductMethodData> productMethodDatas = mothedDatas.subList(firstIndex, toIndex);

		int i = 0;
		for (ProductMethodData data : productMethodDatas) {
			ToggleButton propertyTB = new ToggleButton();
			propertyTB.setText(getStringLineFeed(data.getMethodName()));
			propertyTB.setUserData(data);
			propertyTB.setToggleGroup(leftGroup);
			propertyTB.getStyleClass().add("toggle-button-left");
			flowMethodName.getChildren().add(propertyTB);

			// Reselects the previously chosen method by id. With no previous choice, the first
			// toggle on the page is selected, which triggers showData.
			if (curMethod != null
					&& curMethod.getId() == ((ProductMethodData) (propertyTB.getUserData())).getId()) {
				propertyTB.setSelected(true);
			} else if (curMethod == null && i == 0) {
				propertyTB.setSelected(true);
			}
			i++;
		}

		if (mothedDatas.size() > PRODUCT_MOTHOD_MAME_MAX_SIZE) {
			btnLeft.setVisible(true);
			btnRight.setVisible(true);
			labelLeftPages.setVisible(true);
		} else {
			btnLeft.setVisible(false);
			btnRight.setVisible(false);
			labelLeftPages.setVisible(false);
		}

		btnLeft.setDisable(false);
		btnRight.setDisable(false);
		// The arrows are disabled at either end, so onLeftLeft and onLeftRight never step past the
		// first or last page.
		if (curmethodPage == 1) {
			btnLeft.setDisable(true);
		}

		if (curmethodPage == methodPageBean.getPageCount()) {
			btnRight.setDisable(true);
		}

		labelLeftPages.setText(String.format("%d/%d", methodPageBean.getCurPage(), methodPageBean.getPageCount()));
	}

	/**
	 * 初始化数据
	 */
	private void showData() {
		// Only choices that are non-null and not marked deleted (isDelete == FALSE) are copied
		// into productMethodChooseDatas before the centre is built.
		flowCellManager.clear();
		productMethodChooseDatas.clear();

			if (curMethod != null) {
				if (curMethod.getChooseList() != null) {
					curMethod.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
						@Override
						public void accept(ProductMethodChooseData data) {
							if (data != null && data.getIsDelete() == CateTableData.FALSE) {
								productMethodChooseDatas.add(data);
							}
						}
					});
				}
				initDataMethod(productMethodChooseDatas, orderDetailData);
			}

	}

	/**
	 * 返回选择的套餐详情
	 */
	public PackageGroupData getCurPackageGroup() {
		return curPackageGroup;
	}

	/**
	 * 返回选择的商品
	 */
	public ProductPropertyData getCurProductPropertyData() {
		return curProductPropertyData;
	}

	/**
	 * 初始化做法数据
	 */
	private void initDataMethod(ArrayList<ProductMethodChooseData> methodChooseDatas,
			OrderDetailData orderDetailData) {
		flowCellManager.clear();

		// Every rebuild starts again at group index 0, so the first cached cell group is reused
		// rather than a new one being created.
		cellGroupIndex = 0;

		// An empty choice list or a missing order detail leaves the centre empty and skips
		// updating its paging controls.
		if (methodChooseDatas.size() <= 0 || orderDetailData == null) {
			return;
		}

		ProductMoreMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		propertyCellGroup.setType(2);

		methodDataPageBean = new PageBean(methodChooseDatas.size(), PRODUCT_MOTHOD_DATA_MAX_SIZE);
		methodDataPageBean.setCurPage(curmethodDataPage);

		int pagesSize = methodDataPageBean.getPageSize();
		// Same paging as the left column, applied to the choices. If curmethodDataPage is beyond
		// the list, the slice starts at index 0 and the page is reported as 1.
		int firstIndex = (curmethodDataPage - 1) * pagesSize;
		int toIndex = curmethodDataPage * pagesSize;
		if (toIndex > methodChooseDatas.size()) {
			toIndex = methodChooseDatas.size();
		}
		if (firstIndex > toIndex) {
			firstIndex = 0;
			methodDataPageBean.setCurPage(1);
		}
		List<ProductMethodChooseData> productMethodChooseDatas = methodChooseDatas.subList(firstIndex, toIndex);
		for (ProductMethodChooseData data : productMethodChooseDatas) {
			if (data != null) {
				// Each choice is resolved to its OrderDetailMethodData through chooseId. The cell
				// receives the shared group and the order detail it works on.
				flowCellManager.addData(CateSerializableManager.getInstance()
						.findOrderDetailMethodData(data.getChooseId()), propertyCellGroup, orderDetailData);
			}
		}

		if (methodChooseDatas.size() > PRODUCT_MOTHOD_DATA_MAX_SIZE) {
			btnCenterLeft.setVisible(true);
			btnCenterRight.setVisible(true);
			labelCenterPages.setVisible(true);
		} else {
			btnCenterLeft.setVisible(false);
			btnCenterRight.setVisible(false);
			labelCenterPages.setVisible(false);
		}

		btnCenterLeft.setDisable(false);
		btnCenterRight.setDisable(false);
		if (curmethodDataPage == 1) {
			btnCenterLeft.setDisable(true);
		}

		if (curmethodDataPage == methodDataPageBean.getPageCount()) {
			btnCenterRight.setDisable(true);
		}

		labelCenterPages.setText(
				String.format("%d/%d", methodDataPageBean.getCurPage(), methodDataPageBean.getPageCount()));

	}

	/**
	 * 返回属性做法流式容器
	 */
	private ProductMoreMethodCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
		ProductMoreMethodCellGroup propertyMethodCellGroup;
		// Groups are created only when the index equals the list size. Asking for an index more
		// than one past the end would fail in get.
		if (propertyMethodCellGroups.size() == cellGroupIndex) {
			propertyMethodCellGroup = new ProductMoreMethodCellGroup(this);
			propertyMethodCellGroups.add(propertyMethodCellGroup);
		} else {
			propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
		}
		return propertyMethodCellGroup;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@FXML
	public void onLeftLeft() {
		if (curmethodPage > 1) {
			curmethodPage--;
			initMothedData();
		}
	}

	@FXML
	public void onLeftRight() {
		// Guarded on methodPageBean because it stays null until initMothedData has run once.
		if (methodPageBean != null && curmethodPage < methodPageBean.getPageCount()) {
			curmethodPage++;
			initMothedData();
		}
	}

	@FXML
	public void onCenterLeft() {
		// Steps curmethodDataPage back only when it is above 1, then rebuilds the left column
		// through initMothedData.
		if (curmethodDataPage > 1) {
			curmethodDataPage--;
			initMothedData();
		}
	}

	@FXML
	public void onCenterRight() {
		// Advances curmethodDataPage only after a centre page bean exists and the last page has
		// not been reached.
		if (methodDataPageBean != null && curmethodDataPage < methodDataPageBean.getPageCount()) {
			curmethodDataPage++;
			initMothedData();
		}
	}

	@FXML
	public void onConfirm() {

		// An empty method list asks the user before confirming; the listener runs and the dialog
		// closes only on OK. A null list skips the prompt and is passed through as is.
		if (orderDetailData.getMethodDataList() != null && orderDetailData.getMethodDataList().size() == 0) {
			CateDialogHelper.getInstance().showConfirmDialog("您还没有选择做法，是否要继续确定？", new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						if (listener != null) {
							listener.onConfirm(orderDetailData.getMethodDataList());
						}
						if (dialog != null) {
							dialog.close();
						}
					}
				}
			});

		} else {
			if (listener != null) {
				listener.onConfirm(orderDetailData.getMethodDataList());
			}
			if (dialog != null) {
				dialog.close();
			}
		}

	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	// 名称过长时插入换行
	private String getStringLineFeed(String text) {
		// Breaks a long name into lines of four characters. For example, "ABCDEFGHIJ" becomes
		// "ABCD\nEFGHIJ", and the second insert at index 9 (shifted by the first line feed) gives
		// "ABCD\nEFGH\nIJ".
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
	 * Receives the order detail's method list when the user confirms.
	 */
	public interface ProductMoreMethodConfirmListener {
		public void onConfirm(ArrayList<OrderDetailMethodData> list);
	}

	public void setProductMoreMethodConfirmListener(ProductMoreMethodConfirmListener listener) {
		this.listener = listener;
	}

}
