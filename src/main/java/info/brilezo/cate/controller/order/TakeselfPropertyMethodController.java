/*
 * Builds the self-pickup pop-up that lists the properties, cooking methods, or package items of
 * one ordered item as cells in a flow pane, grouped per source entry. Each initData call clears
 * the pane and resets a shared cursor. It then takes one reusable cell group per property, method,
 * or sub-item and adds a cell for each choice, tagged with that group and the owning order detail.
 * Groups live in a list that only grows and is indexed by the cursor. The type field and its
 * checks report which kind of pop-up the caller set. A continue button hands control back to the
 * self-pickup order screen.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.flowcell.TakeselfPropertyMethodCellGroup;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductMethodChooseData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPropertyChooseData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.layout.FlowPane;

/**
 * 点菜 -> 属性、做法弹出界面
 */
public class TakeselfPropertyMethodController extends BrilezoController {

	public static final String PANE_NAME = "order/takeself_property_method_pane";

	public static final int TYPE_PROPERTY = 1;
	public static final int TYPE_METHOD = 2;
	public static final int TYPE_PACKAGE = 3;

	@FXML
	private FlowPane flowContent;

	/**
	 * Built in onCreate over flowContent; the initData methods depend on it.
	 */
	private BrilezoFlowCellManager<CateTableData> flowCellManager;

	/**
	 * Positional cache of groups. Index i belongs to the i-th source entry of the latest fill, and
	 * groups left over from a larger earlier fill stay in the list.
	 */
	private ArrayList<TakeselfPropertyMethodCellGroup> propertyMethodCellGroups;
	/**
	 * A field rather than a local so the anonymous consumers can increment it. Each fill zeroes it
	 * first.
	 */
	private int cellGroupIndex = 0;

	private int typeName;

	@Override
	protected void onCreate() {
		flowCellManager = new BrilezoFlowCellManager<>(flowContent, "flowcell/takeself_property_method_flow_cell");
		propertyMethodCellGroups = new ArrayList<>();
	}

	public void initDataProperty(List<ProductPropertyData> productPropertyDatas, OrderDetailData orderDetailData) {
		flowCellManager.clear();
		// Zeroed even when the fill stops on null input, so the next fill starts from group 0.
		cellGroupIndex = 0;
		if (productPropertyDatas == null || orderDetailData == null) {
			return;
		}
		productPropertyDatas.forEach(new Consumer<ProductPropertyData>() {
			public void accept(ProductPropertyData t) {
				// With three properties this asks for groups 0, 1, and 2 in turn.
				TakeselfPropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
				// Copies the property's min and max onto the group.
				propertyCellGroup.setMin(t.getMin())
						.setMax(t.getMax());
				t.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
					public void accept(ProductPropertyChooseData t) {
						// Choice data comes from the item's product, found by choose id.
						flowCellManager.addData(orderDetailData.getProductData().findOrderDetailPropertyData(t.getChooseId()), propertyCellGroup, orderDetailData);
					}
				});
			}
		});
	}

	public void initDataMethod(List<ProductMethodData> productMethodDatas, OrderDetailData orderDetailData) {
		flowCellManager.clear();
		cellGroupIndex = 0;
		if (productMethodDatas == null || orderDetailData == null) {
			return;
		}
		productMethodDatas.forEach(new Consumer<ProductMethodData>() {
			public void accept(ProductMethodData t) {
				TakeselfPropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
				// Marks method groups with min -1; package groups use -2.
				propertyCellGroup.setMin(-1);
				t.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
					public void accept(ProductMethodChooseData t) {
						// Method choices resolve through the CateSerializableManager singleton by
						// choose id.
						flowCellManager.addData(CateSerializableManager.getInstance().findOrderDetailMethodData(t.getChooseId()), propertyCellGroup, orderDetailData);
					}
				});
			}
		});
	}

	public void initDataPackage(OrderDetailData orderDetailData) {
		flowCellManager.clear();
		cellGroupIndex = 0;
		if (orderDetailData == null) {
			return;
		}
		// One group and one cell for every sub-detail, each tied to the package detail as owner.
		orderDetailData.getOrderDetailDatas().forEach(new Consumer<OrderDetailData>() {
			public void accept(OrderDetailData t) {
				TakeselfPropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
				// Min -2 sets package groups apart from method groups.
				propertyCellGroup.setMin(-2);
				flowCellManager.addData(t, propertyCellGroup, orderDetailData);
			}
		});
	}

	/**
	 * Appends when the index equals the list size, otherwise returns the existing group.
	 * Sequential indices keep the index at or below the size.
	 */
	private TakeselfPropertyMethodCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
		TakeselfPropertyMethodCellGroup propertyMethodCellGroup;
		if (propertyMethodCellGroups.size() == cellGroupIndex) {
			propertyMethodCellGroup = new TakeselfPropertyMethodCellGroup();
			propertyMethodCellGroups.add(propertyMethodCellGroup);
		} else {
			propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
		}
		return propertyMethodCellGroup;
	}

	public int getTypeName() {
		return typeName;
	}

	public void setTypeName(int typeName) {
		this.typeName = typeName;
	}

	/**
	 * Compares typeName with TYPE_PROPERTY only.
	 */
	public boolean isPropertyPane() {
		if (typeName == TYPE_PROPERTY) {
			return true;
		}
		return false;
	}

	public boolean isMethodPane() {
		if (typeName == TYPE_METHOD) {
			return true;
		}
		return false;
	}

	public boolean isPackagePane() {
		if (typeName == TYPE_PACKAGE) {
			return true;
		}
		return false;
	}

	@FXML
	public void onContinueOrder() {
		// Fetches the registered TakeselfOrderController and tells it to continue ordering.
		BrilezoController.getController(TakeselfOrderController.class).goOnOrder();
	}

}
