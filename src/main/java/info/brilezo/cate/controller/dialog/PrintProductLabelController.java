/*
 * Collects production date, shelf life and copy count for printing product labels.
 * showProductData() pre-fills the fields, a text listener keeps the count to digits no larger than
 * 10000, and onConfirm() validates the fields and passes them to the listener before closing.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

public class PrintProductLabelController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/print_product_label";

    private BrilezoDialog dialog;

    @FXML
    private DatePicker dpProductionData;
    @FXML
    private TextField tfShelfLife;
    @FXML
    private LabelTextFieldLabelPane lfCount;

    private PrintProductLabelListener listener;

    /**
     * A null product leaves every field as it was; otherwise the date resets to today, shelf life
     * is copied or cleared, and the count starts at 1.
     */
    public void showProductData(ProductData productData) {
        if (productData != null) {
            dpProductionData.setValue(LocalDate.now());
            if (productData.getShelfLife() != null && !productData.getShelfLife().isEmpty()) {
                tfShelfLife.setText(productData.getShelfLife());
            } else {
                tfShelfLife.clear();
            }
            lfCount.getTextField().setText("1");
        }
    }

    @Override
    protected void onControl() {
        lfCount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && !newValue.isEmpty()) {
                    // Rejects non-digits and values over 10000 by restoring the previous text:
                    // typing "10001" after "1000" reverts to "1000", while an empty field is
                    // allowed.
                    if (!newValue.matches("[0-9]*") || Integer.valueOf(newValue) > 10000) {
                        if (oldValue != null ) {
                            lfCount.getTextField().setText(oldValue);
                        }
                    }
                }
            }
        });
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The checks run in order (shelf life, then count, then date); the first empty one shows a
     * toast and keeps the dialog open.
     */
    @FXML
    public void onConfirm() {
        if (tfShelfLife.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("保质期不能为空!", 1);
        } else if (lfCount.getTextField().getText().trim().isEmpty()) { //判断打印数量是否为空
            CateDialogHelper.getInstance().showToastDialog("打印数量不能为空!", 1);
        } else if (dpProductionData.getValue() == null) {
            CateDialogHelper.getInstance().showToastDialog("生产日期不能为空!", 1);
        }else {

        Integer.valueOf(lfCount.getTextField().getText().trim());

            if (dialog != null) {
                if (listener != null) {
                    // The date goes out through LocalDate.toString in yyyy-MM-dd form, and the
                    // count is parsed from the trimmed digits that the text listener allowed.
                    listener.onConfirm(dpProductionData.getValue().toString(), tfShelfLife.getText().trim(),Integer.valueOf(lfCount.getTextField().getText().trim()));
                }

                dialog.close();
            }
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setPrintProductLabelListener(PrintProductLabelListener listener) {
        this.listener = listener;
    }


    public interface PrintProductLabelListener {
        void onConfirm(String productionDate, String shelfLife, int count);
    }
}
