/*
 * Shows one selectable cell for a property, method or package row of an order detail and toggles
 * that choice on click. initView takes the shared group and the order detail from its varargs. It
 * then picks an initData overload by the row's runtime type, fills the three texts and colours the
 * cell by whether the row is already in the detail's list. On a click the group's select edits the
 * detail's list and returns the new state, and the controller recomputes a price and refreshes the
 * take-self order view.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.order.TakeselfOrderController;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class TakeselfPropertyMethodCellController implements BrilezoFlowCellController<CateTableData> {
    public static final String PANE_NAME="flowcell/takeself_property_method_flow_cell";

    @FXML
    private GridPane propertyMethodFlowCell;

    @FXML
    private Text textName;

    @FXML
    private Text textChooseName;

    @FXML
    private Text textPlusPrice;

    private Background backgroundFalse;

    private Background backgroundTrue;

    /**
     * Order detail being edited, taken from the second initView argument; the group changes its
     * lists in place on each click.
     */
    private OrderDetailData orderDetailData=null;

    private Object data;

    private TakeselfPropertyMethodCellGroup propertyCellGroup=null;

    @Override
    public void initView(int index, CateTableData cateTableData, Object... objects) {
        // The group must come first and the detail second, or a cast fails. Both are stored before
        // initData runs because the property overload reads them.
        propertyCellGroup=(TakeselfPropertyMethodCellGroup) objects[0];
        orderDetailData=(OrderDetailData) objects[1];
        if(cateTableData instanceof OrderDetailPropertyData) {
            initData((OrderDetailPropertyData) cateTableData);
        }else if(cateTableData instanceof OrderDetailMethodData){
            initData((OrderDetailMethodData) cateTableData);
        }else{
            // Rows that are neither property nor method data are treated as the detail itself;
            // other types throw ClassCastException.
            initData((OrderDetailData) cateTableData);
        }
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The fills for the unselected and selected states are built once. The cell shows
        // unselected until initView applies its real state.
        backgroundFalse=new Background(new BackgroundFill(Color.web("#ecf4fd"), CornerRadii.EMPTY,Insets.EMPTY));
        backgroundTrue = new Background(new BackgroundFill(Color.YELLOWGREEN, CornerRadii.EMPTY,Insets.EMPTY));
        propertyMethodFlowCell.setBackground(backgroundFalse);
        propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // select mutates the detail's list and returns whether this cell is now chosen, so
                // the price step below sees the updated list.
                setBackground(propertyCellGroup.select(orderDetailData,TakeselfPropertyMethodCellController.this));
                // Only method groups update the method price; property and package groups both
                // recompute the property price.
                if(propertyCellGroup.is4Method()){
                    orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
                }else{
                    orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
                }
                BrilezoController.getController(TakeselfOrderController.class).refresh();
            }
        });
    }


    public void setBackground(boolean b){
        if(b){
            propertyMethodFlowCell.setBackground(backgroundTrue);
        }else{
            propertyMethodFlowCell.setBackground(backgroundFalse);
        }
    }

    /**
     * Unchecked cast: the caller's expected type must match the row given to initView, or a
     * ClassCastException follows at the caller.
     */
    public <T extends CateTableData>T getData(){
        return (T) data;
    }

    private TakeselfPropertyMethodCellController initData(OrderDetailPropertyData orderDetailPropertyData){
        this.data=orderDetailPropertyData;
        textName.setText(orderDetailPropertyData.getPropertyName());
        textChooseName.setText(orderDetailPropertyData.getChooseName());
        // Shown to two decimals after float conversion, e.g. a plus price of 2 shows as ￥2.00.
        textPlusPrice.setText(String.format("￥%.2f",orderDetailPropertyData.getPlusPrice().floatValue()));
        // If this property is the current choice of a single-choice group, this cell registers as
        // the one to clear when another is clicked.
        if(propertyCellGroup.isSingled()&&orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)){
            propertyCellGroup.setController(this);
        }
        setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
        return this;
    }

    private TakeselfPropertyMethodCellController initData(OrderDetailMethodData orderDetailMethodData){
        this.data=orderDetailMethodData;
        textName.setText(orderDetailMethodData.getMethodName());
        textChooseName.setText(orderDetailMethodData.getChooseName());
        textPlusPrice.setText(String.format("￥%.2f",orderDetailMethodData.getPlusPrice().floatValue()));
        setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
        return this;
    }

    /**
     * The parameter shadows the field. A package row shows the detail's true amount and is always
     * drawn as selected.
     */
    private TakeselfPropertyMethodCellController initData(OrderDetailData orderDetailData){
        this.data=orderDetailData;
        textName.setText(orderDetailData.getPackageName());
        textChooseName.setText(orderDetailData.getProductName());
        textPlusPrice.setText(String.format("￥%.2f",orderDetailData.getTrueAmount()));
        setBackground(true);
        return this;
    }
}
