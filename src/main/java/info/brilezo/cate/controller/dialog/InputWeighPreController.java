/*
 * Dialog for selling an item priced per piece but measured by weight. The weight and piece-count
 * fields are kept in step: weight divided by the product's per-piece weight gives the count, count
 * times per-piece weight gives the weight, and count times the real price gives the displayed
 * total. The isWeigh/isCount flags record which field the user is driving, so the on-screen keypad
 * and the count-to-weight update act on that field. Weight can also come from a scale when the
 * auto checkbox is on. setProduct attaches the listeners built in onCreate, and onConfirm or
 * onCancel detach them. Confirming builds an order detail from the count and passes it to the
 * registered listener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class InputWeighPreController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_weigh_pre";
	
	private BrilezoDialog dialog = null;
	
	@FXML private Button btnPoint;
    @FXML private Button btnClear;
    @FXML private Button btnDel;
    @FXML private Label lbProductName;
    @FXML private Label lbWeighPre;
    @FXML private Label lbPrice;
    @FXML private Label lbBasePrice;
    @FXML private TextField tfWeigh;
    @FXML private BrilezoFieldInteger tfCount;
	
	private ProductData productData;
	
	/**
	 * Module key passed through unchanged to the worker when the order detail is built.
	 */
	private String moduleKey = "";
	
	/**
	 * True while the weight field is the active target for keypad input; kept opposite to isCount
	 * by the focus listeners and the +/- buttons.
	 */
	private boolean isWeigh = false;
	
	private boolean isCount = false;
	
	/**
	 * Working buffer for the keypad; reloaded from the active field before every key press.
	 */
	private String keyboardValue = "";

    private WeighPreConfirmListener listener;
    
    @FXML private CheckBox cbAuto;
	
    @Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}
	
    @Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Attaches the text and focus listeners created in onCreate, so onCreate must already have
	 * run. Clearing both fields afterwards goes through those listeners. A null product only
	 * clears the fields and leaves the previous product and labels in place.
	 */
	public void setProduct(ProductData productData, String moduleKey) {
        addControlListener();
        tfWeigh.clear();
        tfCount.clear();
	    if (productData != null) {
	        this.productData = productData;
	        this.moduleKey = moduleKey;
	        lbProductName.setText(productData.getName());
	        // Per-piece weight shown rounded half-up to 5 decimals, in kilograms.
	        lbWeighPre.setText(String.format("每根串串重量:%s千克", productData.getWeightPer().setScale(5, BigDecimal.ROUND_HALF_UP)));
	        lbPrice.setText(String.format("%s元/串", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData))));
	        lbBasePrice.setText("0元");
	        // Prefills the weight from the last scale reading stored in config, if auto mode is
	        // on.
	        getAutoWeighData();
        }
	}
	
	@Override
	protected void onStartRepeat() {
	    // Restoring the checkbox from config fires its listener when the value differs, which
	    // saves the setting again and applies the keypad visibility and editability.
	    cbAuto.setSelected(CateXmlConfig.getUserConfig().getBoolean("auto_weigh_switch", false));
        tfWeigh.requestFocus();
        isWeigh = true;
        isCount = false;
    }
	
	/**
	 * Reads the last scale weight, unit price and total price from user config. It applies them
	 * only when all three are non-empty, and only the weight is used by setAutoWeigh.
	 */
	private void getAutoWeighData() {
	    String weigh = CateXmlConfig.getUserConfig().getString("electronic_weight", "");
        String unitPrice = CateXmlConfig.getUserConfig().getString("electronic_unit_price", "");
        String totalPrice = CateXmlConfig.getUserConfig().getString("electronic_total_price", "");
        if (!weigh.isEmpty() && !unitPrice.isEmpty() && !totalPrice.isEmpty()) {
            setAutoWeigh(BrilezoUtilsBigDecimal.getBigDecimal(weigh),
                    BrilezoUtilsBigDecimal.getBigDecimal(unitPrice),
                    BrilezoUtilsBigDecimal.getBigDecimal(totalPrice));
        }
	}
	
	private ChangeListener<String> weighTextListener;
    private ChangeListener<String> countTextListener;
    
    private ChangeListener<Boolean> weighFocusedListener;
    private ChangeListener<Boolean> countFocusedListener;

    @FXML GridPane gridPaneKeyboard;
	
	@Override
	protected void onCreate() {
	    // Validates each weight edit and derives count and total from it. The order of checks
	    // matters: a lone "-" or "." is undone first, then any text that is not digits with at
	    // most 3 decimals is reverted, then a per-piece weight of zero or less is refused because
	    // the divisions below would fail. After that come the weight cap of 9999.999 and the
	    // amount cap of 9999999.99.
	    weighTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue == null) {
                    return;
                }
                if (newValue.isEmpty()) {
                    lbBasePrice.setText("0元");
                    tfCount.setText("");
                } else {
                    
                    if (newValue.equals("-") || newValue.equals(".")) {
                        tfWeigh.setText(oldValue);
                        return;
                    }
                    if (tfWeigh.getText().equals(".") || tfWeigh.getText().equals("-")) {
                        tfWeigh.setText("");
                        return;
                    }
                    
                    // Allows digits with an optional point and up to three decimals, e.g. "12.5"
                    // or "3."; "1.2345" or "-1" is reverted to the previous text.
                    if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
                        tfWeigh.setText(oldValue);
                        newValue = tfWeigh.getText().trim();
                    }
                    if (productData.getWeightPer().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)<=0) {
                        CateDialogHelper.getInstance().showToastDialog("每根串串重量不能0，请前往后台设置", 1);
                        tfWeigh.setText("");
                        return;
                    }
                    // The amount estimate divides weight by per-piece weight at 2 decimals and
                    // then multiplies by the price, e.g. 1.25 kg / 0.05 kg = 25.00 pieces, times
                    // 2.00 = 50.00.
                    if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
                        CateDialogHelper.getInstance().showToastDialog("重量设置不能超过9999.999单位值", 1);
                        tfWeigh.setText(oldValue);
                    } else if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).divide(productData.getWeightPer(), 2, BigDecimal.ROUND_HALF_UP)
                        .multiply(ProductData.getRealPrice(productData)).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1){
                        tfWeigh.setText(oldValue);
                        CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
                    } else {
                        if (tfWeigh.getText().trim().isEmpty()) {
                            lbBasePrice.setText("0元");
                        } else {
                            // Count is weight over per-piece weight rounded half-up to a whole
                            // number, e.g. 1.26 / 0.05 = 25.2 gives 25. The total is then price
                            // times that count: 2.00 × 25 = 50.00, not the exact weight times the
                            // unit price.
                            tfCount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(BrilezoUtilsBigDecimal.getBigDecimal(newValue)
                                    .divide(productData.getWeightPer(), 0, BigDecimal.ROUND_HALF_UP)));
                            lbBasePrice.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData)
                                    .multiply(BrilezoUtilsBigDecimal.getBigDecimal(tfCount.getText())).setScale(2, BigDecimal.ROUND_HALF_UP))));
                        }
                    }
                }
            }
        };
        
        // Recomputes the total from the count. It writes a weight back only when the count field
        // is the active one, so a count that was itself derived from a typed weight does not
        // overwrite that weight.
        countTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue == null) {
                    return;
                }
                if (newValue.isEmpty()) {
                    lbBasePrice.setText("0元");
                    tfWeigh.setText("");
                } else {
                    lbBasePrice.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData)
                            .multiply(BrilezoUtilsBigDecimal.getBigDecimal(tfCount.getText())).setScale(2, BigDecimal.ROUND_HALF_UP))));
                    if (!isWeigh) {
                        // Derived weight is count times per-piece weight at 3 decimals, e.g. 3 ×
                        // 0.05 = 0.150. This sets the weight text, which runs the weight listener
                        // and recomputes the count from it.
                        tfWeigh.setText(String.valueOf(BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(productData.getWeightPer()).setScale(3, BigDecimal.ROUND_HALF_UP)));
                    }
                }
                
            }
        };
        
        weighFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isWeigh = true;
                    isCount = false;
                }
            }
        };
        
        countFocusedListener = new ChangeListener<Boolean>() {
            
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isWeigh = false;
                    isCount = true;
                }
            }
        };
        
        // Toggling auto mode saves the switch, locks the weight field and keypad, and immediately
        // pulls any stored scale reading.
        cbAuto.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                autoWeigh(newValue);
                getAutoWeighData();
            }
        });
        
        // Starts the three scale servers only when no InputWeighInfoController is registered.
        if (BrilezoController.getController(InputWeighInfoController.class) == null) {
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
            CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();
        }
    }

    private void autoWeigh(boolean isAuto) {
	    CateXmlConfig.getUserConfig().setValue("auto_weigh_switch", isAuto).saveConfig();
	    tfWeigh.setEditable(!isAuto);
	    if (isAuto) {
	        // Warns only when none of the three scale port names is configured; auto mode is still
	        // switched on either way.
	        if (CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty()
	                && CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()
	                && CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "").isEmpty())
                CateDialogHelper.getInstance().showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
	    }
	    gridPaneKeyboard.setVisible(!isAuto);
	}
	
	/**
	 * Only the weight is applied, rounded half-up to 3 decimals, and only while auto mode is
	 * checked. Unit and total price are ignored, and the count and total follow through the weight
	 * listener.
	 */
	public void setAutoWeigh(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
	    if (cbAuto.isSelected()) {
	        tfWeigh.setText(weight.setScale(3, BigDecimal.ROUND_HALF_UP).toString());
	    }
	}
	
	/**
	 * Listeners are added each time a product is set and removed on confirm or cancel, so every
	 * showing should end through onConfirm or onCancel.
	 */
	private void addControlListener() {
	    tfWeigh.textProperty().addListener(weighTextListener);
	    tfCount.textProperty().addListener(countTextListener);
	    tfWeigh.focusedProperty().addListener(weighFocusedListener);
	    tfCount.focusedProperty().addListener(countFocusedListener);
	}
	
	private void removeControlListener() {
	    tfWeigh.textProperty().removeListener(weighTextListener);
	    tfCount.textProperty().removeListener(countTextListener);
	    tfWeigh.focusedProperty().removeListener(weighFocusedListener);
	    tfCount.focusedProperty().removeListener(countFocusedListener);
	}
	
	/**
	 * Checks run in order: weight present, count present, count at least 1. Only then is the order
	 * detail built from the count, not the weight, and handed to the listener before the dialog
	 * closes.
	 */
	@FXML
	public void onConfirm() {
	    if (dialog == null) {
            return;
        }
	    
	    if (tfWeigh.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("重量不能为空，请输入重量", 1);
            return;
        }
	    
	    if (tfCount.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("数量不能空，请输入数量", 1);
            return;
        }
	    
	    if (Integer.valueOf(tfCount.getText().trim()) < 1) {
            CateDialogHelper.getInstance().showToastDialog("数量必须大于0", 1);
            return;
        }
	    
	    OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByWeighPre(productData, moduleKey, Integer.valueOf(tfCount.getText().trim()));
	    if (listener != null) {
	        listener.onConfirm(orderDetailData);
	    }
	    // Detaching before closing stops the next setProduct from running stale listeners
	    // alongside the new ones.
	    removeControlListener();
		dialog.close();
	}
	
	@FXML
	public void onCancel() {
	    if (dialog != null) {
	        removeControlListener();
	        dialog.close();
	    }
	}
	
	/**
	 * Applies one keypad press to whichever field is active. Point appends ".", Del drops the last
	 * character, Clear empties the field, and any other button appends its own label text. The
	 * result is written back through setText, so the field's validation listener still applies,
	 * e.g. a second "." on the weight is reverted by the pattern check.
	 */
	@FXML
	public void setButtonClick(ActionEvent btn){
	    if (isWeigh) {
	        keyboardValue = tfWeigh.getText().trim();
	    } else if (isCount) {
	        keyboardValue = tfCount.getText().trim();
	    }
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) (btn.getSource())).getText()).toString();
        }
        if (isWeigh) {
            tfWeigh.setText(keyboardValue.trim());
        } else if (isCount) {
            tfCount.setText(keyboardValue.trim());
        }
	}
	
	/**
	 * Makes the count active before changing it, so the count listener writes the matching weight;
	 * an empty count is left untouched.
	 */
	@FXML
    public void onAdd(){
        if (tfCount.getText().trim().isEmpty()) {
            return;
        }
        isCount = true;
        isWeigh = false;
        Integer count = Integer.valueOf(tfCount.getText().trim());
        count++;
        tfCount.setText(String.valueOf(count));
    }
    
    @FXML
    public void onMinus(){
        if (tfCount.getText().trim().isEmpty()) {
            return;
        }
        isCount = true;
        isWeigh = false;
        Integer count = Integer.valueOf(tfCount.getText().trim());
        // Stops at 0; a zero count is still refused by onConfirm.
        if (count > 0) {
            count--;
            tfCount.setText(String.valueOf(count));
        }
    }
	
    public void setWeighPreConfirmListener(WeighPreConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the built order detail when the user confirms.
     */
    public interface WeighPreConfirmListener {

        void onConfirm(OrderDetailData orderDetailData);
    }
}
