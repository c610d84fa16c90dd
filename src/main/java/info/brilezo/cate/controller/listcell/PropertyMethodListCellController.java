/*
 * Renders one option group of a product (a property, a cooking method or a package group) as a
 * titled row whose flow pane holds one cell per choice. initView reads the PMPData type, fills the
 * title and tip labels and then calls one of the initData methods. Each initData method first
 * clears the flow pane, then asks getPropertyMethodFlowCellGroup for group objects in index order
 * starting at 0 and adds each choice together with its group and the parent order detail. Group
 * objects are kept in a list and reused across renders. The last property and package inputs are
 * kept so that other code can rebuild the pane or read the current group.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.flowcell.PropertyMethodCellGroup;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PMPData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.PackageDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodChooseData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPropertyChooseData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class PropertyMethodListCellController implements BrilezoListCellController<PMPData> {
    /**
     * Type codes compared against PMPData.getType() in initView and against typeName in the
     * isXPane checks.
     */
    public static final int TYPE_PROPERTY = 1;
    public static final int TYPE_METHOD = 2;
    public static final int TYPE_PACKAGE = 3;
    
    public static final String PANE_NAME = "listcell/property_method_list_cell";

    private BrilezoFlowCellManager<CateTableData> flowCellManager;

    /**
     * Pool of group objects reused between renders; cellGroupIndex is the next slot to hand out
     * and is reset to 0 by every initData method.
     */
    private ArrayList<PropertyMethodCellGroup> propertyMethodCellGroups;
    private int cellGroupIndex = 0;

    /**
     * Set only through setTypeName and never by initView, so the isXPane checks reflect the
     * caller's setting, not the type of the data last rendered.
     */
    private int typeName;

    private ProductPropertyData curProductPropertyData;
    private PackageGroupData curPackageGroup;
    private OrderDetailData curOrderDetailData;

    @FXML
    private Label groupTitle;

    @FXML
    private Label groupTips;

    @FXML
    private FlowPane flowContent;

    @Override
    public void initView(int index, PMPData data, boolean empty) {
        // The tip reports max before min, so a property with max 3 and min 1 reads "（最多可选 3项，必选
        // 1项）:".
        if (data.getType() == TYPE_PROPERTY) {
            groupTitle.setText(String.format(
                    "%s:",
                    data.getPropertyData().getPropertyName()
                    ));

            groupTips.setText(String.format(
                    "（最多可选 %s项，必选 %s项）:",
                    data.getPropertyData().getMax(),
                    data.getPropertyData().getMin()
                    ));

            initDataProperty(data.getPropertyData(), data.getOrderDetailData());
        } else if (data.getType() == TYPE_METHOD) {
            groupTitle.setText(String.format(
                    "%s:",
                    data.getMethodyData().getMethodName()
                    ));
            groupTips.setText("");

            initDataMethod(data.getMethodyData(), data.getOrderDetailData());
        } else {
            groupTitle.setText(data.getPackageData().getTitle());
            // Package type 1 is the fixed package, which shows a fixed-package tip instead of the
            // max/min limits.
            if (data.getPackageData().getType() == 1) {
                groupTips.setText(String.format(
                        "（固定套餐）:",
                        data.getPackageData().getMax(),
                        data.getPackageData().getMin()
                        ));
            } else {
                groupTips.setText(String.format(
                        "（最多可选 %s项，必选 %s项）:",
                        data.getPackageData().getMax(),
                        data.getPackageData().getMin()
                        ));
            }

            initDataPackage(data.getPackageData(), data.getOrderDetailData());
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The flow cell manager is bound to flowContent here, so initialize must run before any
        // initData call.
        flowCellManager = new BrilezoFlowCellManager(
                flowContent,
                "flowcell/property_method_flow_cell"
                );

        propertyMethodCellGroups = new ArrayList();
    }

    /**
     * Every choice of the property shares one group object, which carries the property's min and
     * max. Each cell's data is looked up on the order detail's product by choose id.
     */
    public void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData)
    {
        flowCellManager.clear();

        cellGroupIndex = 0;

        // Stored so that the no-argument initDataProperty can rebuild the same pane later.
        curProductPropertyData = productPropertyData;
        curOrderDetailData = orderDetailData;

        PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
        propertyCellGroup.setMin(productPropertyData.getMin());
        propertyCellGroup.setMax(productPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);

        productPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
            @Override
            public void accept(ProductPropertyChooseData chooseData) {
                flowCellManager.addData(
                        orderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()),
                        propertyCellGroup,
                        orderDetailData
                        );
            }
        });
    }
    
    /**
     * Rebuilds the property pane from the stored property and order detail. It needs the
     * two-argument version to have run first, because that is the only place
     * curProductPropertyData is set.
     */
    public void initDataProperty() {
        flowCellManager.clear();

        cellGroupIndex = 0;

        PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
        propertyCellGroup.setMin(curProductPropertyData.getMin());
        propertyCellGroup.setMax(curProductPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);

        curProductPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
            @Override
            public void accept(ProductPropertyChooseData chooseData) {
                flowCellManager.addData(
                        curOrderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()),
                        propertyCellGroup,
                        curOrderDetailData
                        );
            }
        });
    }

    /**
     * Method choices get one shared group with no min or max set. Each cell's data comes from the
     * global serializable manager by choose id, not from the order detail's product.
     */
    public void initDataMethod(ProductMethodData productMethodData, OrderDetailData orderDetailData)
    {
        flowCellManager.clear();

        cellGroupIndex = 0;

        // This check comes after the clear, so null input leaves the pane empty rather than
        // showing the previous row's cells.
        if(productMethodData == null || orderDetailData == null){
            return;
        }
        PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
        propertyCellGroup.setType(TYPE_METHOD);
        
        ArrayList<ProductMethodChooseData> chooseList = productMethodData.getChooseList();
        // A method with no choose list renders an empty pane.
        if (chooseList != null){
        chooseList.forEach(new Consumer<ProductMethodChooseData>() {
            @Override
            public void accept(ProductMethodChooseData data) {
                flowCellManager.addData(
                        CateSerializableManager.getInstance().findOrderDetailMethodData(data.getChooseId()),
                        propertyCellGroup,
                        orderDetailData
                        );
            }
        });
        }
    }

    /**
     * Each package entry gets its own group object, unlike properties and methods, which share one
     * group.
     */
    public void initDataPackage(PackageGroupData packageGroup, OrderDetailData orderDetailData)
    {
        curPackageGroup = packageGroup;
        curOrderDetailData = orderDetailData;

        flowCellManager.clear();

        cellGroupIndex = 0;

        // Entries the order already holds are reused, so they keep their current state. Entries it
        // lacks are copied from the product's package template.
        if (packageGroup.getType() != 1) {
            for (PackageDetailData chooseData : packageGroup.getDetailList()) {
                boolean isContain = false;
                OrderDetailData addData = null;
                for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
                    // The match links a package detail's id to the choose id stored on the order's
                    // child details.
                    if (chooseData.getId() == data.getChooseId()) {
                        addData = data;
                        isContain = true;
                        break;
                    }
                }

                if (!isContain) {
                    try {
                        // Looks up the product's template order detail for this package entry,
                        // keyed by the package detail id.
                        ProductData product = CateSerializableManager.getInstance().getProductMap().get(packageGroup.getProductId());
                        OrderDetailData data = product.getPackageOrderDetailMap().get(chooseData.getId());
                        if (data != null) {
                            // The copy gets its own property and method lists through
                            // ArrayList.clone, so adding to or removing from its lists does not
                            // change the template's lists. The list elements themselves are
                            // shared.
                            addData = data.clone();
                            addData.setPropertyDataList((ArrayList) data.getPropertyDataList().clone());
                            addData.setMethodDataList((ArrayList) data.getMethodDataList().clone());
                        }
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                    }
                }

                // An entry found neither in the order nor in the template is skipped and uses no
                // group slot.
                if (addData != null) {
                    PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
                    propertyCellGroup.setType(TYPE_PACKAGE);
                    propertyCellGroup.setMin(packageGroup.getMin());
                    propertyCellGroup.setMax(packageGroup.getMax());
                    flowCellManager.addData(
                            addData,
                            propertyCellGroup,
                            orderDetailData
                            );
                }
            }
        } else {
            // Fixed packages list the product's default order details for this group id. Each gets
            // a group with min and max set to 0.
            orderDetailData.getProductData().getDefaultPackageOrderDetailsMap().get(packageGroup.getId()).forEach(new Consumer<OrderDetailData>() {
                @Override
                public void accept(OrderDetailData data) {
                    PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex ++);
                    propertyCellGroup.setType(TYPE_PACKAGE);
                    propertyCellGroup.setMin(0);
                    propertyCellGroup.setMax(0);
                    flowCellManager.addData(
                            data,
                            propertyCellGroup,
                            orderDetailData
                            );
                }
            });
        }
    }

    /**
     * Returns the group at the given slot, creating it on first use. Callers ask for slots 0, 1, 2
     * and so on in order, so the index never passes the list size. For example, a first render of
     * three package entries creates three groups; a later render of two reuses the first two and
     * leaves the third unused.
     */
    private PropertyMethodCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
        // init group object
        PropertyMethodCellGroup propertyMethodCellGroup;
        if (propertyMethodCellGroups.size() == cellGroupIndex) {
            propertyMethodCellGroup = new PropertyMethodCellGroup(this);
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

    public boolean isPropertyPane() {
        if (typeName == TYPE_PROPERTY) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMethodPane() {
        if (typeName == TYPE_METHOD) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPackagePane() {
        if (typeName == TYPE_PACKAGE) {
            return true;
        } else {
            return false;
        }
    }

    public PackageGroupData getCurPackageGroup() {
        return curPackageGroup;
    }

    public ProductPropertyData getCurProductPropertyData() {
        return curProductPropertyData;
    }
    

}
