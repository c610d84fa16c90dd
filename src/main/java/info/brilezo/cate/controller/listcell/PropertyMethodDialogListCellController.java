/*
 * Draws one option group of a product choice dialog: a property group, a method group or a package
 * group, chosen by the item's type code. initView sets the title and tips, resets the page offset
 * and hands off to initDataProperty, initDataMethod or initDataPackage. Each of these clears the
 * flow pane and refills it. Property and method choices are paged four at a time, and the page
 * buttons move the offset and call the same fill method again. Package groups list every entry
 * with paging hidden. Cell groups are cached by index and reused across redraws, and initialize
 * must run before any of this.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.flowcell.PropertyMethodDialogCellGroup;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PMPData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.PackageDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class PropertyMethodDialogListCellController implements BrilezoListCellController<PMPData> {
	/**
	 * Page size for property and method choices. With 5 choices there are two pages, holding
	 * indices 0–3 and 4.
	 */
	private static final int COUNT_MAX_SIZE = 4;

	/**
	 * Compared with PMPData.getType in initView, where any value other than 1 or 2 is drawn as a
	 * package, and with typeName in the is*Pane checks.
	 */
	public static final int TYPE_PROPERTY = 1;
	public static final int TYPE_METHOD = 2;
	public static final int TYPE_PACKAGE = 3;

	public static final String PANE_NAME = "listcell/property_method_dialog_list_cell";

	private BrilezoFlowCellManager<CateTableData> flowCellManager;
	/**
	 * Group at index i is the one handed out for the i-th request of a redraw; the list only
	 * grows.
	 */
	private ArrayList<PropertyMethodDialogCellGroup> propertyMethodCellGroups;
	/**
	 * Reset to 0 at the start of each fill so the cached groups are reused instead of new ones
	 * being created.
	 */
	private int cellGroupIndex = 0;

	/**
	 * Changed only through setTypeName; initView does not set it, so the is*Pane checks can differ
	 * from the type of the item being shown.
	 */
	private int typeName;

	/**
	 * Kept so the no-argument initDataProperty can redraw without the item.
	 */
	private ProductPropertyData curProductPropertyData;
	private PackageGroupData curPackageGroup;
	private OrderDetailData curOrderDetailData;

	@FXML
	private Label groupTitle;
	@FXML
	private Label groupTips;
	@FXML
	private FlowPane flowContent;
	@FXML
	private Button btnPageUp;
	@FXML
	private Button btnPageDown;

	public void initialize(URL location, ResourceBundle resources) {
		position = 0;
		flowCellManager = new BrilezoFlowCellManager<CateTableData>(flowContent,
				"flowcell/property_method_dialog_flow_cell");
		propertyMethodCellGroups = new ArrayList<PropertyMethodDialogCellGroup>();
	}

	/**
	 * Offset of the first shown choice. initialize and initView reset it to 0, so each item shown
	 * in the cell starts on its first page.
	 */
	private int position = 0;

	@Override
	public void initView(int index, PMPData data, boolean isSelect) {
		position = 0;
		if (data.getType() == TYPE_PROPERTY) {
			groupTitle.setText(String.format("%s:", data.getPropertyData().getPropertyName()));
			// Tips read "choose at most max, at least min".
			groupTips.setText(String.format("（最多可选 %s项，必选 %s项）:", data.getPropertyData().getMax(), data.getPropertyData().getMin()));

			// Paging buttons appear only when there are more choices than fit on one page.
			if (data.getPropertyData().getChooseList().size() <= COUNT_MAX_SIZE) {
				setButton(false);
			} else {
				setButton(true);
			}
			initDataProperty(data.getPropertyData(), data.getOrderDetailData());
		} else if (data.getType() == TYPE_METHOD) {
			groupTitle.setText(String.format("%s:", data.getMethodyData().getMethodName()));
			groupTips.setText("");

			if (data.getMethodyData().getChooseList().size() <= COUNT_MAX_SIZE) {
				setButton(false);
			} else {
				setButton(true);
			}
			initDataMethod(data.getMethodyData(), data.getOrderDetailData());
		} else {//套餐
			groupTitle.setText(data.getPackageData().getTitle());
			// Type 1 is a fixed package and its tips show only the fixed-package label; other
			// types show max and min.
			if (data.getPackageData().getType() == 1) {
				groupTips.setText(String.format("（固定套餐）:", data.getPackageData().getMax(), data.getPackageData().getMin()));
			} else {
				groupTips.setText(String.format("（最多可选 %s项，必选 %s项）:", data.getPackageData().getMax(), data.getPackageData().getMin()));
			}
			// Package groups are never paged; initDataPackage adds every entry.
			setButton(false);
			initDataPackage(data.getPackageData(), data.getOrderDetailData());

		}


		// The handler captures this item, and setting it again on each initView replaces the one
		// bound to an earlier item in a reused cell.
		btnPageUp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// Steps back one page, e.g. offset 8 to 4. Package items keep the offset but are
				// not redrawn.
				if (position > 0) {
					position = position - COUNT_MAX_SIZE;
					if (data.getType() == TYPE_PROPERTY) {
						initDataProperty(data.getPropertyData(), data.getOrderDetailData());
					} else if (data.getType() == TYPE_METHOD) {
						initDataMethod(data.getMethodyData(), data.getOrderDetailData());
					}

				}
			}
		});

		btnPageDown.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// Moves forward only if the next page starts inside the list. With 9 choices,
				// offset 4 moves to 8 because 8 < 9; at 8 it stays because 12 < 9 is false.
				if (data.getType() == TYPE_PROPERTY
						&& position + COUNT_MAX_SIZE < data.getPropertyData().getChooseList().size()) {
					position = position + COUNT_MAX_SIZE;
					initDataProperty(data.getPropertyData(), data.getOrderDetailData());
				} else if (data.getType() == TYPE_METHOD
						&& position + COUNT_MAX_SIZE < data.getMethodyData().getChooseList().size()) {
					position = position + COUNT_MAX_SIZE;
					initDataMethod(data.getMethodyData(), data.getOrderDetailData());
				}

			}
		});
	}

	private void setButton(boolean b) {
		btnPageDown.setManaged(b);
		btnPageDown.setVisible(b);

		btnPageUp.setManaged(b);
		btnPageUp.setVisible(b);
	}

	public void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {
		flowCellManager.clear();
		cellGroupIndex = 0;
		curProductPropertyData = productPropertyData;
		curOrderDetailData = orderDetailData;
		// All choices of a property share one cell group, which carries the property's min and
		// max.
		PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
		propertyCellGroup.setType(TYPE_PROPERTY);

		btnPageDown.setDisable(false);
		btnPageUp.setDisable(false);

		// Draws a full page when more items follow it, otherwise up to the end. With 6 choices at
		// offset 4, 8 < 6 is false, so indices 4 and 5 are drawn.
		if (position + COUNT_MAX_SIZE < productPropertyData.getChooseList().size()) {
			for (int i = position; i < position + COUNT_MAX_SIZE; i++) {
				// Each choice id is turned into the order-detail property data held by the order
				// line's product.
				flowCellManager.addData(orderDetailData.getProductData().findOrderDetailPropertyData(productPropertyData.getChooseList().get(i).getChooseId()), propertyCellGroup, orderDetailData);
			}
		} else {
			for (int i = position; i < productPropertyData.getChooseList().size(); i++) {
				flowCellManager.addData(orderDetailData.getProductData().findOrderDetailPropertyData(productPropertyData.getChooseList().get(i).getChooseId()), propertyCellGroup, orderDetailData);
			}
		}

		// Disables page-down when this page reaches the end, i.e. offset + 4 >= size. With 8
		// choices at offset 4, 9 > 8 disables it; with 9 choices, 9 > 9 keeps it enabled.
		if (position + COUNT_MAX_SIZE + 1 > productPropertyData.getChooseList().size()) {
			btnPageDown.setDisable(true);
		}
		// Page-up is disabled only on the first page, where the offset is below 4.
		if (position - COUNT_MAX_SIZE < 0) {
			btnPageUp.setDisable(true);
		}
	}

	/**
	 * Same drawing as the two-argument form, but from the stored fields, so an earlier call with
	 * arguments must have set them.
	 */
	public void initDataProperty() {
		flowCellManager.clear();
		cellGroupIndex = 0;
		PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		propertyCellGroup.setMin(curProductPropertyData.getMin()).setMax(curProductPropertyData.getMax());
		propertyCellGroup.setType(TYPE_PROPERTY);

		btnPageDown.setDisable(false);
		btnPageUp.setDisable(false);

		if (position + COUNT_MAX_SIZE < curProductPropertyData.getChooseList().size()) {
			for (int i = position; i < position + COUNT_MAX_SIZE; i++) {
				flowCellManager.addData(curOrderDetailData.getProductData().findOrderDetailPropertyData(curProductPropertyData.getChooseList().get(i).getChooseId()), propertyCellGroup, curOrderDetailData);
			}
		} else {
			for (int i = position; i < curProductPropertyData.getChooseList().size(); i++) {
				flowCellManager.addData(curOrderDetailData.getProductData().findOrderDetailPropertyData(curProductPropertyData.getChooseList().get(i).getChooseId()), propertyCellGroup, curOrderDetailData);
			}
		}

		if (position + COUNT_MAX_SIZE + 1 > curProductPropertyData.getChooseList().size()) {
			btnPageDown.setDisable(true);
		}
		if (position - COUNT_MAX_SIZE < 0) {
			btnPageUp.setDisable(true);
		}
	}


	/**
	 * Unlike the property path, a null group, order line or choice list leaves the pane empty and
	 * the button states untouched. Method choices are looked up by choose id in
	 * CateSerializableManager, and the group gets no min or max.
	 */
	public void initDataMethod(ProductMethodData productMethodData, OrderDetailData orderDetailData) {
		flowCellManager.clear();
		cellGroupIndex = 0;
		if (productMethodData != null && orderDetailData != null) {
			PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
			propertyCellGroup.setType(TYPE_METHOD);
			if (productMethodData.getChooseList() != null) {
				btnPageDown.setDisable(false);
				btnPageUp.setDisable(false);
				if (position + COUNT_MAX_SIZE < productMethodData.getChooseList().size()) {
					for (int i = position; i < position + COUNT_MAX_SIZE; i++) {
						flowCellManager.addData(CateSerializableManager.getInstance().findOrderDetailMethodData(productMethodData.getChooseList().get(i).getChooseId()), propertyCellGroup, orderDetailData);
					}
				} else {
					for (int i = position; i < productMethodData.getChooseList().size(); i++) {
						flowCellManager.addData(CateSerializableManager.getInstance().findOrderDetailMethodData(productMethodData.getChooseList().get(i).getChooseId()), propertyCellGroup, orderDetailData);
					}
				}
				if (position + COUNT_MAX_SIZE + 1 > productMethodData.getChooseList().size()) {
					btnPageDown.setDisable(true);
				}
				if (position - COUNT_MAX_SIZE < 0) {
					btnPageUp.setDisable(true);
				}

			}
		}
	}

	public void initDataPackage(PackageGroupData packageGroup, final OrderDetailData orderDetailData) {
		curPackageGroup = packageGroup;
		curOrderDetailData = orderDetailData;
		flowCellManager.clear();
		cellGroupIndex = 0;
		// For a non-fixed package, each detail uses the order line's existing sub-line whose
		// chooseId equals the detail id, keeping earlier picks. Failing that, it uses a copy of
		// the template from the main product's package order-detail map.
		if (packageGroup.getType() != 1) {
			for (PackageDetailData chooseData : packageGroup.getDetailList()) {
				OrderDetailData addData = null;
				boolean isContain = false;
				for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
					if (chooseData.getId() == data.getChooseId()) {
						addData = data;
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					ProductData mainProductData = CateSerializableManager.getInstance().getProductMap().get(packageGroup.getProductId());
					OrderDetailData data = mainProductData.getPackageOrderDetailMap().get(chooseData.getId());
					if (data != null) {
						try {
							// ArrayList.clone gives new lists, so adding to or removing from the
							// copy's property and method lists leaves the template's lists as they
							// were.
							addData = data.clone();
							addData.setPropertyDataList((ArrayList) data.getPropertyDataList().clone());
							addData.setMethodDataList((ArrayList) data.getMethodDataList().clone());
						} catch (CloneNotSupportedException e) {
							// If clone throws, addData stays null and the entry is skipped below.
							e.printStackTrace();
						}
					}
				}
				// Details with neither an existing sub-line nor a template are left out; each
				// shown entry gets its own cell group carrying the package's min and max.
				if (addData != null) {
					PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
					propertyCellGroup.setType(TYPE_PACKAGE);
					propertyCellGroup.setMin(packageGroup.getMin());
					propertyCellGroup.setMax(packageGroup.getMax());
					flowCellManager.addData(addData, propertyCellGroup, orderDetailData);
				}
			}
		} else {
			// A fixed package shows the product's default lines for this group id, each in its own
			// group with min and max 0.
			ArrayList<OrderDetailData> dataList = orderDetailData.getProductData().getDefaultPackageOrderDetailsMap().get(packageGroup.getId());
			dataList.forEach(new Consumer<OrderDetailData>() {
				@Override
				public void accept(OrderDetailData data) {
					PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
					propertyCellGroup.setType(TYPE_PACKAGE);
					propertyCellGroup.setMin(0);
					propertyCellGroup.setMax(0);
					flowCellManager.addData(data, propertyCellGroup, orderDetailData);
				}
			});
		}
	}


	// 获取自动排列的单元组单元组
	private PropertyMethodDialogCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
		PropertyMethodDialogCellGroup propertyMethodCellGroup;
		// Fills ask for indices 0, 1, 2… in order, so the index never exceeds the cache size:
		// equal means create and append, smaller means reuse.
		if (propertyMethodCellGroups.size() == cellGroupIndex) {
			propertyMethodCellGroup = new PropertyMethodDialogCellGroup(this);

			propertyMethodCellGroups.add(propertyMethodCellGroup);
		} else {
			propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
		}
		return propertyMethodCellGroup;
	}

	public int getTypeName() {
		return typeName;
	}

	public void setTypeName(int name) {
		this.typeName = name;
	}

	/**
	 * Reads typeName as set through setTypeName.
	 */
	public boolean isPropertyPane() {
		if (typeName == TYPE_PROPERTY) return true;
		return false;
	}

	public boolean isMethodPane() {
		if (typeName == TYPE_METHOD) return true;
		return false;
	}

	public boolean isPackagePane() {
		if (typeName == TYPE_PACKAGE) return true;
		return false;
	}

	/**
	 * Last package group passed to initDataPackage, or null before the first call.
	 */
	public PackageGroupData getCurPackageGroup() {
		return curPackageGroup;
	}

	public ProductPropertyData getCurProductPropertyData() {
		return curProductPropertyData;
	}
}
