/*
 * Holds the selection rules for one group of cells that share an order detail, with its kind and
 * limits coded in min and max. A min of -1 marks a method group and -2 a package group. A min and
 * max both of 1 marks a single-choice property group, and anything else is a property group capped
 * by max. select edits the detail's property or method list and returns whether the clicked cell
 * is now selected. In single-choice mode the group also remembers the chosen cell so it can clear
 * it.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;

import java.util.Objects;

public class TakeOutPropertyMethodCellGroup{

    /**
     * Cell of the current choice in single-choice mode; null until a cell is clicked or registers
     * itself while being filled.
     */
    private TakeOutPropertyMethodCellController controller=null;

    private int min;

    private int max;

    public TakeOutPropertyMethodCellGroup setMin(int min) {
        this.min = min;
        return this;
    }

    public TakeOutPropertyMethodCellGroup setMax(int max) {
        this.max = max;
        return this;
    }

    public boolean isSingled(){
        if(min==1&&max==1){
            return true;
        }
        return false;
    }

    public boolean is4Method(){
        if(min==-1){
            return true;
        }
        return false;
    }

    public boolean is4Package(){
        if(min==-2){
            return true;
        }
        return false;
    }

    public void setController(TakeOutPropertyMethodCellController controller) {
        this.controller = controller;
    }

    public boolean select(OrderDetailData orderDetailData, TakeOutPropertyMethodCellController controller){
        if(is4Method()){
            return selectMethod(orderDetailData,controller);
        }else if(is4Package()){
            // Package cells never toggle: they stay selected and no list changes.
            return true;
        }
        return selectProperty(orderDetailData,controller);
    }

    private boolean selectProperty(OrderDetailData orderDetailData, TakeOutPropertyMethodCellController controller){
        OrderDetailPropertyData orderDetailPropertyData=controller.getData();
        // The old choice is removed and its cell set unselected before the clicked one is added.
        // Clicking the chosen cell again removes and re-adds it, so it stays selected.
        if(min==1&&max==1){
            if(this.controller!=null&&orderDetailData.getPropertyDataList().contains(this.controller.getData())){
                orderDetailData.getPropertyDataList().remove(this.controller.getData());
                this.controller.setBackground(false);
            }
            this.controller=controller;
            orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
            return true;
        }
        // A second click removes the property. It is added only while fewer than max properties
        // chosen in this group are in the detail's list, e.g. with max 2 and two chosen here, a
        // third click returns false and changes nothing.
        if(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)){
            orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
            return false;
        }
        // Entries with the same property name count as this group's choices; Objects.equals lets
        // two null names match.
        int count=0;
        for(OrderDetailPropertyData data:orderDetailData.getPropertyDataList()){
            if(Objects.equals(data.getPropertyName(),orderDetailPropertyData.getPropertyName())){
                count++;
            }
        }
        // With max 0 or less nothing is ever added.
        if(max>count){
            orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Method groups have no limit: each click flips membership, and the result is whether the
     * method is now in the list.
     */
    private boolean selectMethod(OrderDetailData orderDetailData, TakeOutPropertyMethodCellController controller){
        OrderDetailMethodData orderDetailMethodData=controller.getData();
        if(orderDetailData.getMethodDataList().contains(orderDetailMethodData)){
            orderDetailData.getMethodDataList().remove(orderDetailMethodData);
            return false;
        }else{
            orderDetailData.getMethodDataList().add(orderDetailMethodData);
            return true;
        }
    }

}
