/*
 * Lets the user pick a serial port and one of three scale types, tests the choice by opening a
 * live scale listener that shows incoming readings, and saves the port under the matching config
 * key. onStartRepeat fills the port list and restores the saved type and port. checkCom runs from
 * onStart and whenever the dropdown popup closes. It closes any open scale, then schedules
 * electronicScale, electronicScaleP or platformScale on the FX thread. Each of these opens a fresh
 * scale on curCOM, whose callback rewrites the two labels. At most one of the fields scale, scaleP
 * and jw is set after any of these runs, and sure and cancel close whichever is open.
 */
package info.brilezo.cate.controller.dialog;

import com.weifrom.display.BrilezoCustomerDisplay;
import com.weifrom.display.BrilezoScaleAclas;
import com.weifrom.display.BrilezoScaleCallBack;
import com.weifrom.display.BrilezoScaleShunzhan;
import com.weifrom.display.BrilezoScaleShunzhanJW;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class ElectronicScaleSettingController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/electronic_scale_setting";

	private BrilezoDialog dialog;

	@FXML
	private ComboBox<String> cbboxList;
	@FXML
	private Label labelElectronicScale, labelValue;
	private BrilezoScaleShunzhan scale ;
	/**
	 * The port currently chosen in the dropdown, kept in step by the selection listener from
	 * onControl; the empty string means no port, which sure rejects.
	 */
	private String curCOM = "";
	private SettingConfirmListenner listenner;

	// Aclas电子秤
	private BrilezoScaleAclas scaleP ;
	// 顺展计重秤
	private BrilezoScaleShunzhanJW jw ;

	@FXML
	private RadioButton rbElectronicScale, rbElectronicScaleP, rbPlatformScale;
	private ToggleGroup group;

	@Override
	protected void onCreate() {
		group = new ToggleGroup();
		rbElectronicScale.setToggleGroup(group);
		rbElectronicScaleP.setToggleGroup(group);
		rbPlatformScale.setToggleGroup(group);
	}

	@Override
	protected void onStartRepeat() {
		// Reset so a port left over from an earlier opening is not reused; the select calls below
		// set it again through the selection listener once onControl has registered it.
		curCOM = "";
		cbboxList.getItems().clear();
		List<String> comNames = BrilezoCustomerDisplay.getComNames();
		for (String data : comNames) {
			cbboxList.getItems().add(data);
		}
		// With no ports, no radio button and no port are selected, curCOM stays empty and sure
		// only shows the choose-a-port toast.
		if (comNames.size() > 0) {
			// The three keys are checked in order and the first non-empty one decides the scale
			// type; sure writes only one key and clears the other two, so at most one is expected
			// to be set.
			String com = "";
			// 如果三个获取到的结果都是空字符，就说明大家从未设置过
			com = CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "");
			if (!com.isEmpty()) {
				rbElectronicScale.setSelected(true);
			} else {
				com = CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "");
				if (!com.isEmpty()) {
					rbElectronicScaleP.setSelected(true);
				} else {
					com = CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "");
					if (!com.isEmpty()) {
						rbPlatformScale.setSelected(true);
					}
				}
			}
			// A saved port that is no longer listed falls back to the defaults: if "COM3" was
			// saved for the platform scale but is missing, the plain electronic scale and the
			// first port are selected, and the toggle group deselects the platform button.
			if (!com.isEmpty() && comNames.contains(com)) {
				cbboxList.getSelectionModel().select(com);
			} else {
				// 默认选中第一个
				rbElectronicScale.setSelected(true);
				cbboxList.getSelectionModel().select(0);
			}
		}
	}

	@Override
	protected void onStart() {
		checkCom();
	}

	private void checkCom() {
		// Only the radio state is read here; in the shown code, switching the radio button alone
		// does not call this method, so the new type is tested when the dropdown next closes.
		if (rbElectronicScale.isSelected()) {
			if (scale != null) {
				scale.close();
			}
			if (scaleP != null) {
				scaleP.close();
			}
			if (jw != null) {
				jw.close();
			}
			// Opening is deferred with runLater, so the checking toast below is shown before the
			// port is opened.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					electronicScale();
				}
			});
		} else if (rbElectronicScaleP.isSelected()) {
			if (scale != null) {
				scale.close();
			}
			if (scaleP != null) {
				scaleP.close();
			}
			if (jw != null) {
				jw.close();
			}
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					electronicScaleP();
				}
			});
		} else if (rbPlatformScale.isSelected()) {
			if (scale != null) {
				scale.close();
			}
			if (scaleP != null) {
				scaleP.close();
			}
			if (jw != null) {
				jw.close();
			}
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					platformScale();
				}
			});
		}
		CateDialogHelper.getInstance().showToastDialog("检测串口中...", 1);
	}

	@Override
	protected void onControl() {
		cbboxList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				curCOM = newValue == null ? "" : newValue;
			}
		});
		cbboxList.showingProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Fires on popup close, not on every selection change, so browsing the list does
				// not open a port per entry.
				if (!newValue) {
					checkCom();
				}
			}
		});
	}

	/**
	 * 普通电子秤监听
	 */
	private void electronicScale() {
		// The label starts at the wrong-port text and only turns to the correct-port text once the
		// scale delivers a reading, which is how a working port is recognised.
		labelElectronicScale.setText("*未选中正确的COM口!");
		labelValue.setText("");
		// Scales opened since checkCom ran are closed and their fields cleared, so only the new
		// instance stays referenced.
		if (scale != null) {
			scale.close();
			scale = null;
		}
		if (scaleP != null) {
			scaleP.close();
			scaleP = null;
		}
		if (jw != null) {
			jw.close();
			jw = null;
		}
		// This local shadows the field; the field is assigned only when a non-null instance comes
		// back, so a port that cannot be opened leaves all three fields null.
		BrilezoScaleShunzhan scale = BrilezoScaleShunzhan.getNewIntance(curCOM, new BrilezoScaleCallBack() {
			@Override
			public void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
				// Label updates go through Platform.runLater so they happen on the FX application
				// thread whatever thread delivers the reading.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						labelValue.setText(
								String.format("重量：%skg, 单价：%s元, 总价：%s元", weight, unitPrice, totalPrice));
						// curCOM is read when the reading arrives, so the label names the current
						// selection even if it changed after this port was opened.
						labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
					}
				});
			}
		});
		if (scale != null) {
			this.scale = scale;
			scale.startListener();
		}
	}

	/**
	 * Aclas电子秤监听
	 */
	private void electronicScaleP() {
		labelElectronicScale.setText("*未选中正确的COM口!");
		labelValue.setText("");
		if (scale != null) {
			scale.close();
			scale = null;
		}
		if (scaleP != null) {
			scaleP.close();
			scaleP = null;
		}
		if (jw != null) {
			jw.close();
			jw = null;
		}
		BrilezoScaleAclas scaleP = BrilezoScaleAclas.getNewIntance(curCOM, new BrilezoScaleCallBack() {
			@Override
			public void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Only the weight is shown for this scale; unit price and total price from
						// the callback are ignored.
						labelValue.setText(String.format("重量：%s%s", weight, "kg"));
						labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
					}
				});
			}
		});
		if (scaleP != null) {
			this.scaleP = scaleP;
			scaleP.startListener();
		}
	}

	/**
	 * 顺展计重秤监听
	 */
	private void platformScale() {
		labelElectronicScale.setText("*未选中正确的COM口!");
		labelValue.setText("");
		if (scale != null) {
			scale.close();
			scale = null;
		}
		if (scaleP != null) {
			scaleP.close();
			scaleP = null;
		}
		if (jw != null) {
			jw.close();
			jw = null;
		}
		BrilezoScaleShunzhanJW jw = BrilezoScaleShunzhanJW.getNewIntance(curCOM, new BrilezoScaleCallBack() {
			@Override
			public void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Like the Aclas scale, only the weight is shown.
						labelValue.setText(String.format("重量：%s%s", weight, "kg"));
						labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
					}
				});
			}
		});
		if (jw != null) {
			this.jw = jw;
			jw.startListener();
		}
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Requires a port. Every open scale is closed here.
	 */
	@FXML
	public void sure() {
		// An empty port returns before anything is closed, so a scale under test keeps running and
		// the dialog stays open.
		if (curCOM.isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("请选择一个COM串口", 1);
			return;
		}
		if (scale != null) {
			scale.close();
		}
		if (scaleP != null) {
			scaleP.close();
		}
		if (jw != null) {
			jw.close();
		}
		// Exactly one key receives the port and the other two are cleared, each write saved at
		// once, which is the state the cascade in onStartRepeat reads back.
		if (rbElectronicScale.isSelected()) {
			CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", curCOM).saveConfig();
			CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name", "").saveConfig();
			CateXmlConfig.getUserConfig().setValue("platform_scale_com_name", "").saveConfig();
		} else if (rbElectronicScaleP.isSelected()) {
			CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "").saveConfig();
			CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name", curCOM).saveConfig();
			CateXmlConfig.getUserConfig().setValue("platform_scale_com_name", "").saveConfig();
		} else if (rbPlatformScale.isSelected()) {
			CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "").saveConfig();
			CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name", "").saveConfig();
			CateXmlConfig.getUserConfig().setValue("platform_scale_com_name", curCOM).saveConfig();
		}
		// The listener is notified before the dialog closes.
		if (listenner != null) {
			listenner.onConfirm();
		}
		dialog.close();
	}

	@FXML
	public void cancel() {
		// Scales are closed only when a dialog has been set.
		if (dialog != null) {
			if (scale != null) {
				scale.close();
			}
			if (scaleP != null) {
				scaleP.close();
			}
			if (jw != null) {
				jw.close();
			}
			dialog.close();
		}
	}

	public void setSettingConfirmListenner(SettingConfirmListenner listenner) {
		this.listenner = listenner;
	}

	public interface SettingConfirmListenner {
		public void onConfirm();
	}
}
