/*
 * Renders one dine-in order detail row with a selection toggle. The selected rows live in a list
 * owned by TableOrderInfomationController, not in the cell. Each render reads that list to set the
 * checkbox and radio image. It then wires a row click and a button press that both toggle
 * membership in the list, and tells the parent controller to recompute its select-all state.
 * Package details show each child item on its own indented line under the product name.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.main.child.TableOrderInfomationController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class TableOrderInfomationCellController implements BrilezoListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/table_order_infomation_list_cell";

    @FXML
    private CheckBox checkBoxIsSelected;

    @FXML
    private Label lbEatODIndex;

    @FXML
    private Label lbEatODProductName;

    @FXML
    private Label lbEatODQuit;

    @FXML
    private Label lbEatODCount;

    @FXML
    private Label lbEatODPrice;

    @FXML
    private GridPane rootPane;

    @FXML
    private Button buttonIsselected;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {

        // A live reference to the parent's list, so the click handlers below change the parent's
        // selection directly.
        ArrayList<OrderDetailData> selectedDatas = BrilezoController.getController(TableOrderInfomationController.class).getSelectedDatas();
        // Clears the image left by a previous item before one of the two images is set.
        buttonIsselected.setStyle("-fx-background-image: null");
        if (selectedDatas.contains(data)) {
            checkBoxIsSelected.setSelected(true);
            buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
        } else {
            checkBoxIsSelected.setSelected(false);
            buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
        }
        lbEatODIndex.setText(String.valueOf(index + 1));
        StringBuilder allName = new StringBuilder();
        allName.append(data.getProductName());

        // Only packages list their children. Each child shows method text, then property text,
        // with blank parts left out.
        if (data.getIsPackage() == ProductData.TRUE) {
            for (OrderDetailData packageOrderDetailData : data.getOrderDetailDatas()) {
                StringBuilder sb = new StringBuilder();
                if (packageOrderDetailData.getMethodText() != null && !packageOrderDetailData.getMethodText().trim().isEmpty()) {
                    sb.append(packageOrderDetailData.getMethodText()).append(",");
                }
                if (packageOrderDetailData.getPropertyText() != null && !packageOrderDetailData.getPropertyText().trim().isEmpty()) {
                    sb.append(packageOrderDetailData.getPropertyText()).append(",");
                }

                String trueName = "";
                if (sb.length() > 0) {
                    sb.trimToSize();
                    // Removes the trailing comma, so a child "Rice" with method "spicy" and
                    // property "large" becomes "Rice(spicy,large)".
                    sb.deleteCharAt(sb.length() - 1);
                    trueName = String.format(
                            "%s(%s)",
                            packageOrderDetailData.getProductName(),
                            sb.toString()
                    );
                } else {
                    trueName = packageOrderDetailData.getProductName();
                }

                // Each child goes on a new line indented by two spaces, with its count after an
                // "x", for example "\n  Rice(spicy,large)x2".
                allName.append("\n  ").append(trueName).append("x").append(String.valueOf(packageOrderDetailData.getCount()));

            }
        }

        lbEatODProductName.setText(allName.toString());
        lbEatODCount.setText(String.valueOf(data.getCount()));
        // The quit column adds cancelled and pending-cancel counts; 1 cancelled plus 1 pending
        // shows "2", and 0 shows "--".
        if (data.getCancelCount() + data.getApplyCancelCount() == 0) {
            lbEatODQuit.setText("--");
        } else {
            lbEatODQuit.setText(String.valueOf(data.getCancelCount() + data.getApplyCancelCount()));
        }
        lbEatODPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));

        // The row click and the button press do the same thing. Membership is toggled from the
        // list's contents, while the checkbox is flipped separately, which moves the button image
        // through the listener below.
        rootPane.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                checkBoxIsSelected.setSelected(!checkBoxIsSelected.isSelected());
                if (selectedDatas.contains(data)) {
                    selectedDatas.remove(data);
                } else {
                    selectedDatas.add(data);
                }
                BrilezoController.getController(TableOrderInfomationController.class).setIsAllSelect(selectedDatas);
            }
        });

        buttonIsselected.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                checkBoxIsSelected.setSelected(!checkBoxIsSelected.isSelected());
                if (selectedDatas.contains(data)) {
                    selectedDatas.remove(data);
                } else {
                    selectedDatas.add(data);
                }
                BrilezoController.getController(TableOrderInfomationController.class).setIsAllSelect(selectedDatas);
            }
        });

        // Keeps the radio image in step with the checkbox whenever its selected state changes.
        checkBoxIsSelected.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
                } else {
                    buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
                }
            }
        });

        // Tells the parent after each render so that its select-all state matches the shared list.
        BrilezoController.getController(TableOrderInfomationController.class).setIsAllSelect(selectedDatas);

    }
}
