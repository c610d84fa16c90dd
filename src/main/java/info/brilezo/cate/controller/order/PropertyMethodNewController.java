/*
 * Builds a two-level picker for one order detail. A scrollable row of category toggle buttons
 * holds one button per property, method or package group, and a flow pane below shows the choices
 * of the selected category. The list overloads of initDataProperty, initDataMethod and
 * initDataPackage set type, reuse or create cached buttons, put each item in a button's user data
 * and fire one button. The ToggleGroup listener then reads type and calls the matching single-item
 * loader, which clears the flow and adds cells tied to pooled PropertyMethodCellNewGroup objects
 * that carry the min and max limits. Width listeners and the arrow handlers keep the left and
 * right arrow styles in step with the scroll position.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.flowcell.PropertyMethodCellNewGroup;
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
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class PropertyMethodNewController extends BrilezoController {
    public static final int TYPE_PROPERTY=1;
    public static final int TYPE_METHOD=2;
    public static final int TYPE_PACKAGE=3;
    
    private static final int CATEGORY_MAX_SIZE=7;

    /**
     * Decides which branch of the toggle listener runs and which generic title setShow writes. The
     * list overloads set it before firing a button, because the listener reads it when the button
     * fires.
     */
    private int type;
    
    public static final String PANE_NAME="order/property_method_new";

    @FXML
    private Label labelNotData;
    @FXML
    private Label labelTitle;
    @FXML
    private VBox vboxRoot;
    @FXML
    private Button btnLeft,btnRight;
    
    @FXML
    private HBox hboxCategory;

    private ToggleGroup groupData;

    @FXML
    private ScrollPane scrollPane;

    /**
     * These values are cached by the width listeners. setTopButton compares them, and onLeft and
     * onRight derive their scroll step from them.
     */
    private double scrollPaneWidth,hboxCategoryWidth;

    private BrilezoFlowCellManager<CateTableData> flowCellManager;
    /**
     * Counts the cell groups handed out since the flow was last cleared. Every loader resets it to
     * 0, so the pooled groups are reused starting from index 0.
     */
    private int cellGroupIndex=0;

    /**
     * The single-item loaders write curProductPropertyData, curPackageGroup and
     * curOrderDetailData, and the getters below expose them.
     */
    private ProductPropertyData curProductPropertyData;
    private PackageGroupData curPackageGroup;
    private OrderDetailData curOrderDetailData;
    
    private ArrayList<PropertyMethodCellNewGroup> propertyMethodCellGroups;

    @FXML
    private FlowPane flowContent;
    
    /**
     * Written by the list overloads and passed by the toggle listener to the single-item loaders.
     */
    private OrderDetailData orderDetailData;

    private ProductMethodData curProductMethodData=null;

    /**
     * Written by the toggle listener, not by the loaders. It remembers which property button to
     * reselect when the property list is loaded again.
     */
    private ProductPropertyData currProductPropertyData=null;

    private PackageGroupData curPackageGroupData=null;

    /**
     * Buttons are created once and reused by position across loads. Each new button is appended
     * both here and to hboxCategory, so the two lists keep the same order.
     */
    private ArrayList<ToggleButton> buttonCache=new ArrayList<ToggleButton>();

    @Override
    protected void onCreate() {
        // One group is shared by every category button, so at most one category is selected at a
        // time.
        groupData=new ToggleGroup();
        propertyMethodCellGroups=new ArrayList<PropertyMethodCellNewGroup>();
        flowCellManager=new BrilezoFlowCellManager<CateTableData>(flowContent,"flowcell/property_method_flow_new_cell");
    }

    @Override
    protected void onControl(){
        scrollPane.widthProperty().addListener(new ChangeListener<Number>(){
            @Override
            public void changed(ObservableValue<?extends Number> observable,Number oldValue,Number newValue){
                scrollPaneWidth=newValue.doubleValue();
                setTopButton();
            }
        });

        hboxCategory.widthProperty().addListener(new ChangeListener<Number>(){
            @Override
            public void changed(ObservableValue<?extends Number> observable,Number oldValue,Number newValue){
                hboxCategoryWidth=newValue.doubleValue();
                setTopButton();
            }
        });

        // The listener runs when a list overload fires a button or the user clicks one. Its branch
        // depends on type, and the detailed title it writes replaces the generic title that
        // setShow set earlier.
        groupData.selectedToggleProperty().addListener(new ChangeListener<Toggle>(){
            @Override
            public void changed(ObservableValue<?extends Toggle> observable,Toggle oldValue,Toggle newValue){
                // newValue is null when the selected button is deselected, for example by clicking
                // it again. Selecting oldValue again keeps one category always selected, and that
                // reselection runs this listener a second time with a non-null value.
                if(newValue!=null){
                    switch(type){
                        case 1:
                            ProductPropertyData productPropertyData=(ProductPropertyData)newValue.getUserData();
                            currProductPropertyData=productPropertyData;
                            initDataProperty(productPropertyData,orderDetailData);
                            labelTitle.setText(String.format("属性:%s(最多可选 %s项，必选 %s项)",productPropertyData.getPropertyName(),productPropertyData.getMax(),productPropertyData.getMin()));
                            break;
                        case 2:
                            ProductMethodData methodData=(ProductMethodData)newValue.getUserData();
                            curProductMethodData=methodData;
                            initDataMethod(methodData,orderDetailData);
                            labelTitle.setText(String.format("做法:%s",methodData.getMethodName()));
                            break;
                        case 3:
                            PackageGroupData packageGroupData=(PackageGroupData)newValue.getUserData();
                            curPackageGroupData=packageGroupData;
                            initDataPackage(packageGroupData,orderDetailData);
                            // A package group of type 1 gets a title without counts. Any other
                            // type shows its max and min.
                            if(packageGroupData.getType()==1){
                                labelTitle.setText(String.format("套餐:%s(固定套餐):",packageGroupData.getTitle()));
                            }else{
                                labelTitle.setText(String.format("套餐:%s(最多可选 %s项，必选 %s项):",packageGroupData.getTitle(),packageGroupData.getMax(),packageGroupData.getMin()));
                            }
                            break;
                    }
                }else{
                    oldValue.setSelected(true);
                }
            }
        });

    }
    
    @FXML
    public void onContinueOrder(){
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
    
    /**
     * Rebuilds the property flow from the stored curProductPropertyData and curOrderDetailData.
     * Both must already be set, as the two-argument overload or initDataPackage does.
     */
    public void initDataProperty(){
        flowCellManager.clear();
        cellGroupIndex=0;
        // All the choices share one cell group, so its min and max limit the selection across the
        // whole property.
        final PropertyMethodCellNewGroup propertyCellGroup=getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(curProductPropertyData.getMin()).setMax(curProductPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);
        
        curProductPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>(){
                @Override
                public void accept(ProductPropertyChooseData chooseData){
                    // Each choice id is resolved to the matching order detail property data
                    // through the product of the order detail.
                    flowCellManager.addData(curOrderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()),propertyCellGroup,curOrderDetailData);
                }
            });
    }
    
    /**
     * Same rebuild as the no-argument overload, but it first stores its inputs so that the
     * no-argument form and getCurProductPropertyData can use them later.
     */
    public void initDataProperty(final ProductPropertyData productPropertyData,final OrderDetailData orderDetailData){
        flowCellManager.clear();
        cellGroupIndex=0;
        curProductPropertyData=productPropertyData;
        curOrderDetailData=orderDetailData;
        final PropertyMethodCellNewGroup propertyCellGroup=getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);
        
        productPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>(){
                @Override
                public void accept(ProductPropertyChooseData chooseData){
                    flowCellManager.addData(orderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()),propertyCellGroup,orderDetailData);
                }
            });
    }
    
    public void initDataMethod(ProductMethodData productMethodData,OrderDetailData orderDetailData){
        flowCellManager.clear();
        cellGroupIndex=0;
        // The flow is cleared before this check, so null inputs leave an empty flow.
        if(productMethodData==null||orderDetailData==null){
            return;
        }
        // Only the type is set on this group, not min or max.
        PropertyMethodCellNewGroup propertyCellGroup=getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setType(TYPE_METHOD);
        // A null choice list leaves the group taken but adds no cells.
        if(productMethodData.getChooseList()==null){
            return;
        }
        productMethodData.getChooseList().forEach(new Consumer<ProductMethodChooseData>(){
                @Override
                public void accept(ProductMethodChooseData data){
                    // Method choices are looked up through CateSerializableManager by choice id,
                    // not through the product as properties are.
                    flowCellManager.addData(CateSerializableManager.getInstance().findOrderDetailMethodData(data.getChooseId()),propertyCellGroup,orderDetailData);
                }
            });
    }
    
    /**
     * For groups whose type is not 1, each detail entry gets its own cell group with the group's
     * min and max. An entry reuses a child order detail whose choose id matches, so an earlier
     * pick is shown. Otherwise it clones the product's template entry.
     */
    public void initDataPackage(final PackageGroupData packageGroup,final OrderDetailData orderDetailData){
        curPackageGroup=packageGroup;
        curOrderDetailData=orderDetailData;
        flowCellManager.clear();
        cellGroupIndex=0;
        if(packageGroup.getType()!=1){
            for(PackageDetailData chooseData:packageGroup.getDetailList()){
                boolean isContain=false;
                OrderDetailData addData=null;
                for(OrderDetailData data:orderDetailData.getOrderDetailDatas()){
                    if(chooseData.getId()==data.getChooseId()){
                        addData=data;
                        isContain=true;
                        break;
                    }
                }
                if(!isContain){
                    try{
                        OrderDetailData data=CateSerializableManager.getInstance().getProductMap().get(packageGroup.getProductId()).getPackageOrderDetailMap().get(chooseData.getId());
                        if(data!=null){
                            // The template is cloned and its property and method lists are copied
                            // with ArrayList.clone, a shallow copy. Adding or removing entries in
                            // the copy leaves the template lists unchanged.
                            addData=data.clone();
                            addData.setPropertyDataList((ArrayList)data.getPropertyDataList().clone());
                            addData.setMethodDataList((ArrayList)data.getMethodDataList().clone());
                        }
                    }catch(CloneNotSupportedException e){
                        e.printStackTrace();
                    }
                }
                
                // Entries that have neither a matching child nor a template are skipped and do not
                // use up a group index.
                if(addData!=null){
                    PropertyMethodCellNewGroup propertyCellGroup=getPropertyMethodFlowCellGroup(cellGroupIndex++);
                    propertyCellGroup.setType(TYPE_PACKAGE);
                    propertyCellGroup.setMin(packageGroup.getMin());
                    propertyCellGroup.setMax(packageGroup.getMax());
                    flowCellManager.addData(addData,propertyCellGroup,orderDetailData);
                }
            }
        }else{
            // A type 1 group shows the product's default package order details for this group id.
            // Each gets its own group with min and max set to 0.
            orderDetailData.getProductData().getDefaultPackageOrderDetailsMap().get(packageGroup.getId()).forEach(new Consumer<OrderDetailData>(){
                    @Override
                    public void accept(OrderDetailData data){
                        final PropertyMethodCellNewGroup propertyCellGroup=getPropertyMethodFlowCellGroup(cellGroupIndex++);
                        propertyCellGroup.setType(TYPE_PACKAGE);
                        propertyCellGroup.setMin(0);
                        propertyCellGroup.setMax(0);
                        flowCellManager.addData(data,propertyCellGroup,orderDetailData);
                    }
                });
        }
    }
    
    /**
     * Returns the pooled group at the given index and creates it only when the index equals the
     * pool size. Callers count up from 0, so the index never passes the size. For example, with a
     * pool of 2, index 2 appends a new group and index 1 returns the existing one.
     */
    private PropertyMethodCellNewGroup getPropertyMethodFlowCellGroup(int cellGroupIndex){
        PropertyMethodCellNewGroup propertyMethodCellGroup;
        if(propertyMethodCellGroups.size()==cellGroupIndex){
            propertyMethodCellGroup=new PropertyMethodCellNewGroup(this);
            propertyMethodCellGroups.add(propertyMethodCellGroup);
        }else{
            propertyMethodCellGroup=propertyMethodCellGroups.get(cellGroupIndex);
        }
        return propertyMethodCellGroup;
    }
    
    /**
     * Only stores the type and does not reload anything.
     */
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

    public PackageGroupData getCurPackageGroup(){
        return curPackageGroup;
    }

    public ProductPropertyData getCurProductPropertyData(){
        return curProductPropertyData;
    }

    /**
     * A remembered property that is no longer in the list, as judged by contains and equals, is
     * forgotten so that the first button is selected instead. fire() flips the selection. If the
     * target button is already selected, it becomes deselected, the listener's null branch
     * reselects it, and its choices are still reloaded.
     */
    public void initDataProperty(List<ProductPropertyData> properties,OrderDetailData curOrderDetailData){
        if(currProductPropertyData!=null&&!properties.contains(currProductPropertyData)){
            currProductPropertyData=null;
        }
        ToggleButton button;
        type=TYPE_PROPERTY;
        orderDetailData=curOrderDetailData;
        setShow(true);
        for(ProductPropertyData data:properties){
            // indexOf returns the first equal element, so equal duplicates share one button
            // position.
            int index=properties.indexOf(data);
            if(index<buttonCache.size()){
                button=buttonCache.get(index);
                if(!button.isVisible()){
                    button.setManaged(true);
                    button.setVisible(true);
                }
            }else{
                button=new ToggleButton();
                buttonCache.add(button);
                hboxCategory.getChildren().add(button);
                button.setToggleGroup(groupData);
                button.getStyleClass().add("toggle-button-category");
            }
            // The name is wrapped into lines of at most 7 characters before it becomes the button
            // text.
            button.setText(getStringLineFeed(data.getName()));
            button.setUserData(data);
            if(currProductPropertyData!=null){
                if(currProductPropertyData.getId()==data.getId()){
                    button.fire();
                }
            }else{
                if(data==properties.get(0)){
                    button.fire();
                }
            }
        }

        // Buttons beyond the list size are hidden but kept for reuse. For example, if 5 buttons
        // exist and 3 properties are loaded, the buttons at positions 3 and 4 are hidden.
        if(properties.size()<hboxCategory.getChildren().size()){
            for(Node node:hboxCategory.getChildren().subList(properties.size(),hboxCategory.getChildren().size())){
                node.setManaged(false);
                node.setVisible(false);
            }
        }

        setTopButton();
    }

    /**
     * Null groups are skipped. When groupList is null, the buttons are left as they were, and only
     * the title and arrows are refreshed.
     */
    public void initDataPackage(List<PackageGroupData> groupList,OrderDetailData curOrderDetailData){
        ToggleButton button;
        type=TYPE_PACKAGE;
        orderDetailData=curOrderDetailData;
        setShow(true);
        if(groupList!=null){
            boolean is=false;
            for(PackageGroupData data:groupList){
                if(data!=null){
                    int index=groupList.indexOf(data);
                    if(index<buttonCache.size()){
                        button=buttonCache.get(index);
                        if(!button.isVisible()){
                            button.setManaged(true);
                            button.setVisible(true);
                        }
                    }else{
                        button=new ToggleButton();
                        buttonCache.add(button);
                        hboxCategory.getChildren().add(button);
                        button.setToggleGroup(groupData);
                        button.getStyleClass().add("toggle-button-category");
                    }
                    button.setText(getStringLineFeed(data.getTitle()));
                    button.setUserData(data);
                    // is records whether the remembered group was found. If it was not, the first
                    // cached button is fired below.
                    if(curPackageGroupData!=null&&curPackageGroupData.getId()==data.getId()){
                        is=true;
                        button.fire();
                    }
                }
            }
            if(!is&&!groupList.isEmpty()&&buttonCache.get(0)!=null){
                buttonCache.get(0).fire();
            }
            
            if(groupList.size()<hboxCategory.getChildren().size()){
                for(Node node:hboxCategory.getChildren().subList(groupList.size(),hboxCategory.getChildren().size())){
                    node.setVisible(false);
                    node.setManaged(false);
                }
            }
        }
        
        setTopButton();
    }

    /**
     * The methods are sorted in place, so button positions follow the natural order of
     * ProductMethodData. An empty list shows the no-data label and leaves the buttons as they are.
     */
    public void initDataMethod(ArrayList<ProductMethodData> productMethodDatas,OrderDetailData curOrderDetailData){
        ToggleButton button;
        type=TYPE_METHOD;
        orderDetailData=curOrderDetailData;
        if(productMethodDatas.size()>0){
            setShow(true);
            ArrayList<PMPData> pmpDataList=new ArrayList<PMPData>();
            Collections.sort(productMethodDatas);
            for(ProductMethodData data:productMethodDatas){
                pmpDataList.add(new PMPData(type,curOrderDetailData,null,null,data));
            }
            Collections.sort(productMethodDatas);
            boolean found=false;
            for(ProductMethodData data:productMethodDatas){
                int index=productMethodDatas.indexOf(data);
                if(index<buttonCache.size()){
                    button=buttonCache.get(index);
                    if(!button.isVisible()){
                        button.setManaged(true);
                        button.setVisible(true);
                    }
                }else{
                    button=new ToggleButton();
                    buttonCache.add(button);
                    hboxCategory.getChildren().add(button);
                    button.setToggleGroup(groupData);
                    button.getStyleClass().add("toggle-button-category");
                }
                button.setText(getStringLineFeed(data.getName()));
                button.setUserData(data);

                // With no remembered method, the first sorted method is selected. With a
                // remembered method, only a button whose id matches is fired.
                if(curProductMethodData!=null){
                    if(data.getId()==curProductMethodData.getId()){
                        found=true;
                        button.fire();
                    }
                }else{
                    if(data==productMethodDatas.get(0)){
                        button.fire();
                    }
                }
            }
            // A remembered method missing from the new list falls back to position 0, which now
            // holds the first sorted method.
            if(curProductMethodData!=null&&!found){
                buttonCache.get(0).fire();
            }

            if(productMethodDatas.size()<hboxCategory.getChildren().size()){
                for(Node node:hboxCategory.getChildren().subList(productMethodDatas.size(),hboxCategory.getChildren().size())){
                    node.setVisible(false);
                    node.setManaged(false);
                }
            }
            
            setTopButton();
        }else{
            setShow(false);
        }
    }

    /**
     * Each arrow gets the button-arrows-exceed class when the pane is at its end (hvalue 0 for
     * left, 1 for right, the ScrollPane default range) or when the category row is narrower than
     * the viewport. Otherwise the class is removed. add can attach the class more than once, and
     * removeAll clears every copy.
     */
    private void setTopButton(){
        //left
        if(scrollPane.getHvalue()!=0){
            if(hboxCategoryWidth<scrollPaneWidth){
                btnLeft.getStyleClass().add("button-arrows-exceed");
            }else{
                btnLeft.getStyleClass().removeAll("button-arrows-exceed");
            }
        }else{
            btnLeft.getStyleClass().add("button-arrows-exceed");
        }
        //right
        if(scrollPane.getHvalue()!=1){
            if(hboxCategoryWidth<scrollPaneWidth){
                btnRight.getStyleClass().add("button-arrows-exceed");
            }else{
                btnRight.getStyleClass().removeAll("button-arrows-exceed");
            }
        }else{
            btnRight.getStyleClass().add("button-arrows-exceed");
        }
    }

    /**
     * Resets the title to the generic label for type. This runs before a button is fired, so the
     * listener's detailed title ends up on top.
     */
    private void setShow(boolean isShow){
        labelNotData.setManaged(!isShow);
        labelNotData.setVisible(!isShow);
        vboxRoot.setManaged(isShow);
        vboxRoot.setVisible(isShow);
        
        switch(type){
            case TYPE_PROPERTY:
                labelTitle.setText("属性");
                break;
            case TYPE_METHOD:
                labelTitle.setText("做法");
                break;
            case TYPE_PACKAGE:
                labelTitle.setText("套餐");
                break;
        }
    }
    
    @FXML
    public void onLeft(){
        // The step is 1 divided by the number of viewport widths in the row, rounded down, plus
        // one. For example, a row of 900 in a viewport of 400 gives (int)2.25 = 2 and a step of
        // 1/3.
        scrollPane.setHvalue(scrollPane.getHvalue()-1D/((int)(hboxCategoryWidth/scrollPaneWidth)+1));
        setTopButton();
    }

    @FXML
    public void onRight(){
        // Uses the same step as onLeft, in the other direction.
        scrollPane.setHvalue(scrollPane.getHvalue()+1D/((int)(hboxCategoryWidth/scrollPaneWidth)+1));
        setTopButton();
    }
    
    /**
     * Inserts a newline after 7 characters and, if the result is still longer than 14, another at
     * index 15, which falls after the 14th original character. For example, 17 characters become
     * lines of 7, 7 and 3. Exactly 14 characters become 7 and 7 followed by a trailing newline.
     * str must be non-null.
     */
    private String getStringLineFeed(String str){
        StringBuffer name=new StringBuffer(str);
        if(name.length()>7){name.insert(7,"\n");}
        if(name.length()>14){name.insert(15,"\n");}
        return name.toString();
    }
}
