/*
 * Shows a titled, read-only list of payment type amounts in a dialog. onCreate builds the list
 * view and binds it to one observable list. initdata then swaps that list's contents and sets the
 * heading. close only works once the dialog framework has injected the dialog through
 * setBrilezoDialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class OtherPayDetailController extends BrilezoDialogController {
    public static String PANE_NAME="dialog/other_pay_detail" ;
    
    private BrilezoDialog BrilezoDialog;
    
    @FXML
    private Label lbPayModule;
    @FXML
    private ListView<PayTypeAmount> lvOtherPay;
    
    private ObservableList<PayTypeAmount> otherPayObList;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    protected void onCreate() {
        // Each row is drawn from the "listcell/other_pay_list_cell" layout, with one PayTypeAmount
        // per cell.
        lvOtherPay.setCellFactory(BrilezoListCell.forListView(PayTypeAmount.class, "listcell/other_pay_list_cell"));
        
        // The list view stays bound to this one list, so later data changes must go through
        // otherPayObList and not replace the view's items.
        otherPayObList = FXCollections.observableArrayList();
        lvOtherPay.setItems(otherPayObList);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }
    
    /**
     * Relies on onCreate having run first, because otherPayObList is null before that. Old rows
     * are cleared before the new ones are added, so calling it twice never leaves stale entries.
     */
    public void initdata(String title,ArrayList<PayTypeAmount> datalist){
        lbPayModule.setText(title);
        otherPayObList.clear();
        otherPayObList.addAll(datalist);
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void close() {
        // If no dialog has been set yet, closing does nothing and throws nothing.
        if(BrilezoDialog != null) BrilezoDialog.close();
    }
}
