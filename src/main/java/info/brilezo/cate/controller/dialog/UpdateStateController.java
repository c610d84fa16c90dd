package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.setting.ProductManageNewController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Sets one status value on every product currently selected in the product-management screen.
 * onCreate keeps the label's initial text as a format pattern, and onStartRepeat fetches the
 * selection and writes its count into that pattern. Each status button then updates and stores
 * every selected product before closing the dialog and resetting the management screen.
 */
public class UpdateStateController extends BrilezoDialogController{
	
    public static String PANE_NAME = "dialog/update_state_pane";

    private BrilezoDialog brilezoDialog = null;
    
    @FXML
    private Label labelCheckrdNum;
    
    private ArrayList<ProductData> productDatas;
    
    /**
     * The label's text from the layout, read once in onCreate and reused as the String.format
     * pattern. Overwriting it would lose the pattern for later openings.
     */
    private String labelCheckrdNumFormat;
    
    @Override
    protected void onCreate() {
    	labelCheckrdNumFormat = labelCheckrdNum.getText();
    }
    
    @Override
    protected void onStartRepeat() {
    	// The selection is taken fresh on each opening, so the buttons act on what was selected
    	// when the dialog appeared.
    	productDatas = BrilezoController.getController(ProductManageNewController.class).getSelectedDatas();
    	labelCheckrdNum.setText(String.format(labelCheckrdNumFormat, productDatas.size()));
    	
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.brilezoDialog = dialog;
    }

    @FXML
    public void buttonSaleing(){
    	for (int i = 0; i < productDatas.size() ; i++) {
    		// Each product is updated in the table as soon as its status is set; the other two
    		// buttons follow the same loop with values 2 and 3.
    		productDatas.get(i).setStatus(1);
    		CateAppManager.getInstance().getCateTableManager().getProductTable().update(productDatas.get(i));
		} 
    	closeDialog();
    } 
    
    @FXML
    public void buttonSoldOut(){
    	for (int i = 0 ; i < productDatas.size() ; i++) {
    		productDatas.get(i).setStatus(2);
    		CateAppManager.getInstance().getCateTableManager().getProductTable().update(productDatas.get(i));
        }
		closeDialog();

    }
    
    @FXML
    public void buttonShelves(){
    	for (int i = 0; i < productDatas.size() ; i++) {
    		productDatas.get(i).setStatus(3);
    		CateAppManager.getInstance().getCateTableManager().getProductTable().update(productDatas.get(i));
		}
		closeDialog();
    }
    
    @FXML
    public void buttonClose(){
    	// Unlike closeDialog, this path does not call setReset, so the management screen keeps its
    	// selection when the dialog is cancelled.
    	if(null != brilezoDialog){
    		brilezoDialog.close();
    	}
    }

    public void closeDialog(){
    	if(null != brilezoDialog){
    		brilezoDialog.close();
    		// Called only after the dialog is closed, so the management screen resets once the
    		// status change has been stored.
    		BrilezoController.getController(ProductManageNewController.class).setReset();
    	}
    }
    
    
}
