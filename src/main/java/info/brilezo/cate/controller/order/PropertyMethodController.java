/*
 * Shows the properties, cooking methods or package groups of one order detail as a single list.
 * Each item is wrapped in a PMPData that carries the pane type and the order detail, and the list
 * cells are drawn from a cell template. Each initData method sets the type, wraps the items and
 * replaces the list contents. setShow switches between the list and a no-data label.
 * onContinueOrder returns control to the ordering controller that matches the current order type.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PMPData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * The TYPE_ constants are the values that type and the PMPData wrappers carry. The is...Pane
 * checks compare against them.
 */
public class PropertyMethodController extends BrilezoController {
    public static final int TYPE_PROPERTY=1;
    public static final int TYPE_METHOD=2;
    public static final int TYPE_PACKAGE=3;

    private int type;
    
    public static final String PANE_NAME="order/property_method_pane";

    @FXML
    private ListView<PMPData> listViewGroup;
    @FXML
    private Label labelNotData;

    @Override
    protected void onCreate() {
        // Every row of listViewGroup is built from the property_method_list_cell template, which
        // receives the row's PMPData.
        listViewGroup.setCellFactory(BrilezoListCell.forListView(PMPData.class, "listcell/property_method_list_cell"));
    }

    @FXML
    public void onContinueOrder(){
        // Order types 1 to 4 each select one controller, whose goOnOrder is then called. Any other
        // value falls through and does nothing.
        switch(CateSerializableManager.getInstance().getCurOrderType()){
            case 1:
                BrilezoController.getController(OrderEatFirstController.class).goOnOrder();
                break;
            case 2:
                BrilezoController.getController(OrderPayEatController.class).goOnOrder();
                break;
            case 3:
                BrilezoController.getController(TakeoutOrderController.class).goOnOrder();
                break;
            case 4:
                BrilezoController.getController(TakeselfOrderController.class).goOnOrder();
                break;
            }
    }

    public void setType(int type){
        this.type=type;
    }

    public boolean isPropertyPane(){
        if(type==TYPE_PROPERTY){return true;}
        return false;
    }

    public boolean isMethodPane(){
        if(type==TYPE_METHOD){return true;}
        return false;
    }

    public boolean isPackagePane(){
        if(type==TYPE_PACKAGE){return true;}
        return false;
    }
    
    /**
     * The list is shown even when properties is empty, so an empty list appears rather than the
     * no-data label. Each wrapper fills only the property slot of PMPData and leaves the package
     * and method slots null.
     */
    public void initDataProperty(List<ProductPropertyData> properties,OrderDetailData curOrderDetailData){
        setShow(true);
        type=TYPE_PROPERTY;
        ArrayList<PMPData> pmpDataList=new ArrayList<PMPData>();
        
        for(ProductPropertyData data:properties){
            pmpDataList.add(new PMPData(type,curOrderDetailData,data,null,null));
        }
        listViewGroup.setItems(FXCollections.observableArrayList(pmpDataList));
    }
    
    public void initDataPackage(List<PackageGroupData> groupList,OrderDetailData curOrderDetailData){
        setShow(true);
        type=TYPE_PACKAGE;
        ArrayList<PMPData> pmpDataList=new ArrayList<PMPData>();
        
        for(PackageGroupData data:groupList){
            pmpDataList.add(new PMPData(type,curOrderDetailData,null,data,null));
        }
        listViewGroup.setItems(FXCollections.observableArrayList(pmpDataList));
    }
    
    /**
     * Only this variant checks for an empty input. With no methods, the label is shown and type
     * keeps its previous value.
     */
    public void initDataMethod(ArrayList<ProductMethodData> productMethodDatas,OrderDetailData curOrderDetailData){
        if(productMethodDatas.size()>0){
            setShow(true);
            type=TYPE_METHOD;
            ArrayList<PMPData> pmpDataList=new ArrayList<PMPData>();
            // The caller's list is sorted in place by the natural order of ProductMethodData, so
            // the caller sees the new order too.
            Collections.sort(productMethodDatas);
            for(ProductMethodData data:productMethodDatas){
                pmpDataList.add(new PMPData(type,curOrderDetailData,null,null,data));
            }
            listViewGroup.setItems(FXCollections.observableArrayList(pmpDataList));
        }else{
            setShow(false);
        }
    }
    
    /**
     * Visibility and managed state are switched together so that the hidden node takes no layout
     * space. Exactly one of the label and the list is shown.
     */
    private void setShow(boolean isShow){
        labelNotData.setManaged(!isShow);
        labelNotData.setVisible(!isShow);
        listViewGroup.setManaged(isShow);
        listViewGroup.setVisible(isShow);
    }
}
