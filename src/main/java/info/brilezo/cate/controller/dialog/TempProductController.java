/*
 * Collects the details of an ad-hoc dish that is not in the menu and turns them into one order
 * line. The dish is either sold at a fixed price or by weight, where a weight, a per-unit price
 * and one of four units are entered. onStartRepeat reloads the production areas and clears the
 * fields each time the dialog opens, onControl attaches the input filters, and the weighed
 * checkbox switches which price inputs are shown. onConfirm validates the inputs, builds the line
 * through the restaurant worker, hands it to the listener set by setTempProductConfirm, and closes
 * the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductMakeData;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

/**
 * 临时菜品信息确认
 */
public class TempProductController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/temp_product";

    private BrilezoDialog dialog;

    @FXML
    private TextField tfTempName;

    @FXML
    private TextFieldLabelPane flPrice;

    @FXML
    private ComboBox<ProductMakeData> comBoboxArea;

    @FXML
    private RadioButton rbDiscount;

    @FXML
    private TextArea taRemark;

    private TempProductListener listener;

    @FXML
    private Label labelPrice;

    @FXML
    private GridPane gridPaneWeigh;

    @FXML
    private CheckBox checkBoxIsWeigh;

    @FXML
    private TextFieldLabelPane tfWeighPrice;

    @FXML
    private BrilezoFieldDecimal tfWeigh;

    @FXML
    private RadioButton rbOne;

    @FXML
    private RadioButton rbTwo;

    @FXML
    private RadioButton rbThree;

    @FXML
    private RadioButton rbFour;

    /**
     * Created in onCreate so the four unit buttons exclude each other, which lets onConfirm's
     * if/else chain find at most one selected unit.
     */
    private ToggleGroup group;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        rbOne.setToggleGroup(group);
        rbTwo.setToggleGroup(group);
        rbThree.setToggleGroup(group);
        rbFour.setToggleGroup(group);
    }

    @Override
    protected void onStartRepeat() {
        // The list is rebuilt on each opening from the rows that are not deleted, so areas added
        // or removed since the last opening are picked up; the first area is preselected when any
        // exist.
        comBoboxArea.getItems().clear();
        for (ProductMakeData productMakeData : CateAppManager.getInstance().getCateTableManager().getProductMakeTable().getAllDataListNotDelete()) {
            comBoboxArea.getItems().add(productMakeData);
        }
        if (comBoboxArea.getItems().size() > 0) {
            comBoboxArea.getSelectionModel().select(0);
        }
        tfTempName.clear();
        flPrice.getTextField().clear();
        taRemark.clear();
        tfWeigh.clear();
        tfWeighPrice.getTextField().clear();
        rbDiscount.setSelected(false);
        // The weighed checkbox is not reset here, so the layout is reapplied from whatever state
        // it kept from the previous use.
        isWeighProduct();
    }

    @Override
    protected void onStart() {
        rbOne.setSelected(true);
    }

    private void isWeighProduct() {
        // Managed and visible are switched together, so a hidden group also gives up its layout
        // space instead of leaving a gap.
        gridPaneWeigh.setManaged(checkBoxIsWeigh.isSelected());
        gridPaneWeigh.setVisible(checkBoxIsWeigh.isSelected());
        labelPrice.setManaged(!checkBoxIsWeigh.isSelected());
        labelPrice.setVisible(!checkBoxIsWeigh.isSelected());
        flPrice.setManaged(!checkBoxIsWeigh.isSelected());
        flPrice.setVisible(!checkBoxIsWeigh.isSelected());
    }

    @Override
    protected void onControl() {
        flPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A change is undone by restoring oldValue when the text is a lone "." or "-", has
                // more than two decimals, or exceeds 1000000. For example, typing a third decimal
                // to make "12.345" puts back "12.34", and "1000000.01" reverts.
                // BigDecimal.compareTo returns only -1, 0 or 1, so "== 1" means strictly greater.
                // Empty or null text passes, so the field can be cleared.
                if (newValue != null &&
                        !newValue.isEmpty() &&
                        (newValue.equals(".") || newValue.equals("-") || !newValue.matches("\\d*([.]\\d{0,2})?$")
                        || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1)) {
                    flPrice.getTextField().setText(oldValue);
                }
            }
        });

        checkBoxIsWeigh.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                isWeighProduct();
            }
        });

        tfWeighPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null &&
                        !newValue.isEmpty() &&
                        (newValue.equals(".") || newValue.equals("-") || !newValue.matches("\\d*([.]\\d{0,2})?$")
                        || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1)) {
                    tfWeighPrice.getTextField().setText(oldValue);
                }
            }
        });

        tfWeigh.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // No pattern check is applied here, unlike the two price fields; only a lone "."
                // or "-" and values above 1000000 are rolled back.
                if (newValue != null &&
                        !newValue.isEmpty() &&
                        (newValue.equals(".") || newValue.equals("-") ||
                                BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1)) {
                    tfWeigh.setText(oldValue);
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

    @FXML
    public void onConfirm() {
        // Nothing happens until a dialog has been attached. The checks stop at the first failure,
        // in this order: name, fixed price (when not weighed), weight, unit price, zero weight,
        // zero unit price, then production area.
        if (null != dialog) {
            if (tfTempName.getText().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("菜品名称不能为空", 1);
                return;
            }
            if (!checkBoxIsWeigh.isSelected() && flPrice.getTextField().getText().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("菜品价格不能为空", 1);
                return;
            }

            if (checkBoxIsWeigh.isSelected()) {
                if (tfWeigh.getText().trim().isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("菜品重量不能为空", 1);
                    return;
                } else if (tfWeighPrice.getTextField().getText().trim().isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("菜品单价不能为空", 1);
                    return;
                } else if (BrilezoUtilsBigDecimal.getBigDecimal(tfWeigh.getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                    CateDialogHelper.getInstance().showToastDialog("菜品重量不能为0", 1);
                    return;
                } else if (BrilezoUtilsBigDecimal.getBigDecimal(tfWeighPrice.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                    CateDialogHelper.getInstance().showToastDialog("菜品单价不能为0", 1);
                    return;
                }
            }

            if (null == comBoboxArea.getSelectionModel().getSelectedItem()) {
                CateDialogHelper.getInstance().showToastDialog("出品区域不能为空", 1);
                return;
            }

            // When no listener is set, the inputs pass validation but no line is built and the
            // dialog stays open.
            if (null != listener) {
                BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                BigDecimal timePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                String weighUnit = "";
                if (!checkBoxIsWeigh.isSelected()) {
                    basePrice = BrilezoUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim());
                } else {
                    // The line total is unit price times weight, rounded half-up to two decimals.
                    // For example, 12.50 × 1.333 = 16.6625, which becomes 16.66.
                    basePrice = BrilezoUtilsBigDecimal.getBigDecimal(tfWeighPrice.getTextField().getText().trim())
                            .multiply(BrilezoUtilsBigDecimal.getBigDecimal(tfWeigh.getText().trim()))
                            .setScale(2, BigDecimal.ROUND_HALF_UP);
                    // The unit price is passed separately, also at two decimals. For a fixed-price
                    // dish it stays zero and the unit stays an empty string.
                    timePrice = BrilezoUtilsBigDecimal.getBigDecimal(tfWeighPrice.getTextField().getText().trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (rbOne.isSelected()) {
                        weighUnit = rbOne.getText();
                    } else if (rbTwo.isSelected()) {
                        weighUnit = rbTwo.getText();
                    } else if (rbThree.isSelected()) {
                        weighUnit = rbThree.getText();
                    } else if (rbFour.isSelected()) {
                        weighUnit = rbFour.getText();
                    }
                }
                // The weight is always read from the field, even for a fixed-price dish, where the
                // field was cleared on opening.
                listener.onConfirm(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByTemp(
                        tfTempName.getText().trim(),
                        basePrice,
                        comBoboxArea.getSelectionModel().getSelectedItem().getId(),
                        rbDiscount.isSelected(),
                        taRemark.getText().trim(),
                        tfWeigh.getBigDecimal(),
                        weighUnit, timePrice
                ));
                dialog.close();
            }
        }
    }

    @FXML
    public void onCancel() {
        if (null != dialog) {
            dialog.close();
        }
    }

    /**
     * 临时菜品详情选定监听
     */
    public interface TempProductListener {

        /**
         * Receives the finished order line after validation succeeds. It is called just before the
         * dialog closes.
         */
        void onConfirm(OrderDetailData orderDetailData);
    }

    public void setTempProductConfirm(TempProductListener listener) {
        this.listener = listener;
    }

}
