/*
 * Backs the fast-food settings pane. It holds a set of toggles, each tied to a user config key,
 * and buttons that open the customer display pane, the electronic scale dialog and the fast money
 * dialog. onCreate fetches the shared RestaurantWorker. onStartRepeat sets each toggle from its
 * key and sets which dependent controls are visible. onControl attaches the worker's listeners
 * plus extra listeners that push changes to other managers. Confirming the scale dialog starts a
 * short countdown on a timer thread, then starts whichever scale server has a configured port.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.cate.controller.dialog.FastMoneySettingController;
import info.brilezo.cate.controller.setting.CustomerDisplaySettingController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;

public class FastFoodSettingPaneView1Controller extends BrilezoController {
	public static String PANE_NAME = "setting/pane/fast_food_setting_pane_view1";

	@FXML
	private ToggleButton tbNoPrint;
	@FXML
	private ToggleButton tbSplitOrderInOne;
	@FXML
	private ToggleButton tbVoice;
	@FXML
	private ToggleButton tbPrintHonking;
	@FXML
	private ToggleButton tbCustomerDisplay;
	@FXML
	private ToggleButton tbPrintSplitOrder;
	@FXML
	private ToggleButton tbMethodPopup;
	@FXML
	private ToggleButton tbPropertyPopup;
	@FXML
	private ToggleButton tbOpenCashbox;
	@FXML
	private ToggleButton tbChoosePrinter;
	@FXML
	private ToggleButton tbUnPrintCheckOut;
	@FXML
	private ToggleButton tbWaWaMachineQR;
	@FXML
	private ToggleButton tbNPTotalOrderReCheckout;
	@FXML
	private ToggleButton tbUnionPay;
	@FXML
	private ToggleButton tbWxAplia;
	@FXML
	private Button buttonCustomerDisplay;
	@FXML
	private Button btnElectronicScale;
	@FXML
    private Button btnFastMoney;

	/**
	 * Set in onCreate and used by onStartRepeat and onControl, so both of those rely on onCreate
	 * having run first.
	 */
	private RestaurantWorker restaurantWorker;

	/**
	 * Seconds left in the scale-server countdown: reset to 3 on each confirm, decremented on the
	 * timer thread and read on the FX thread.
	 */
	private int count = 3;
	/**
	 * Kept so a repeated confirm can cancel the running countdown, leaving only one scheduled at a
	 * time.
	 */
	private Timer countTimer;

	@Override
	protected void onCreate() {
		restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
	}

	@Override
	protected void onStartRepeat() {
		// Each toggle is paired with a config key, and the method name picks the default used when
		// the key is unset: tbVoice and tbPrintSplitOrder default to on, and the rest default to
		// off. The same key strings must be used in onControl, or a toggle would show one setting
		// and save another.
		restaurantWorker.switchButtonReapeatDefaultFalse(tbPrintHonking, "switch_print_voice");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbVoice, "switch_voice");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbNoPrint, "switch_un_print");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbCustomerDisplay, "switch_customer_display");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbSplitOrderInOne, "switch_split_order_in_one");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbMethodPopup, "switch_perporty_method_auto_show");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbPropertyPopup, "switch_perporty_auto_show");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintSplitOrder, "switch_print_split_order");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbOpenCashbox, "switch_checkout_open_cash_box");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbChoosePrinter, "switch_choose_printer");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbUnPrintCheckOut, "switch_un_print_checkout_order");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbWaWaMachineQR, "switch_wawa_machine_qr_code");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbNPTotalOrderReCheckout, "switch__print_total_recheckout");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbUnionPay, "switch_union_pay");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbWxAplia, "switch_wx_alia_combine");
		// Starts the settings button in step with the stored customer-display switch, hidden when
		// the key is unset; the tbCustomerDisplay listener keeps it in step afterwards.
		buttonCustomerDisplay
				.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_customer_display", false));
		// The fast money controls follow CateSerializableManager's union POS flag, not any toggle
		// on this pane.
		setVisible(stFM,lbFMTitle,lbFMTips,btnFastMoney);

	}

	@Override
	protected void onControl() {
		// Registers the worker's listener for each toggle under the same key read in
		// onStartRepeat; only tbChoosePrinter and tbUnionPay pass true as the third argument.
		restaurantWorker.switchButtonListener(tbSplitOrderInOne, "switch_split_order_in_one", false, null);
		restaurantWorker.switchButtonListener(tbPrintHonking, "switch_print_voice", false, null);
		restaurantWorker.switchButtonListener(tbVoice, "switch_voice", false, null);
		restaurantWorker.switchButtonListener(tbNoPrint, "switch_un_print", false, null);
		restaurantWorker.switchButtonListener(tbCustomerDisplay, "switch_customer_display", false, null);
		restaurantWorker.switchButtonListener(tbMethodPopup, "switch_perporty_method_auto_show", false, null);
		restaurantWorker.switchButtonListener(tbPropertyPopup, "switch_perporty_auto_show", false, null);
		restaurantWorker.switchButtonListener(tbPrintSplitOrder, "switch_print_split_order", false, null);
		restaurantWorker.switchButtonListener(tbOpenCashbox, "switch_checkout_open_cash_box", false, null);
		restaurantWorker.switchButtonListener(tbChoosePrinter, "switch_choose_printer", true, null);
		restaurantWorker.switchButtonListener(tbUnPrintCheckOut, "switch_un_print_checkout_order", false, null);
		restaurantWorker.switchButtonListener(tbWaWaMachineQR, "switch_wawa_machine_qr_code", false, null);
		restaurantWorker.switchButtonListener(tbNPTotalOrderReCheckout, "switch__print_total_recheckout",
				false, null);
		restaurantWorker.switchButtonListener(tbUnionPay, "switch_union_pay",
				true, null);
		restaurantWorker.switchButtonListener(tbWxAplia, "switch_wx_alia_combine", false, null);

		buttonCustomerDisplay.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				CateAppManager.getInstance().initRootPaneByFxmlName(CustomerDisplaySettingController.PANE_NAME);
			}
		});

		// Also pushes the print-voice choice into the app manager, on top of the worker's listener
		// on the same toggle.
		tbPrintHonking.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				CateAppManager.getInstance().setUsePrintVoice(newValue);
			}
		});
		// Shows the customer display settings button only while this switch is on.
		tbCustomerDisplay.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					buttonCustomerDisplay.setVisible(true);
				} else {
					buttonCustomerDisplay.setVisible(false);
				}
			}
		});

		// Opens the scale settings dialog; on confirm, the configured scale server is started
		// after a countdown.
		btnElectronicScale.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ElectronicScaleSettingController.PANE_NAME).show();
				getController(ElectronicScaleSettingController.class)
						.setSettingConfirmListenner(new ElectronicScaleSettingController.SettingConfirmListenner() {
							@Override
							public void onConfirm() {
								// restart the configured scale server after a short countdown
								count = 3;
								// Resetting count above and cancelling any previous timer below
								// mean that a second confirm restarts the countdown rather than
								// running two in parallel.
								BrilezoThreadManager.getInstance().executeCached(new Runnable() {
									@Override
									public void run() {

										if (countTimer != null)
											countTimer.cancel();
										countTimer = new Timer();
										// The timer fires at once and then every 1000 ms, so ticks
										// at 0, 1 and 2 s take count from 3 to 2, 1 and 0, and the
										// server starts about two seconds after confirm.
										countTimer.schedule(new TimerTask() {
											@Override
											public void run() {
												count--;
												// The zero check and the server start run on the FX
												// thread; the timer thread only decrements count.
												Platform.runLater(new Runnable() {
													@Override
													public void run() {

														if (count == 0) {
															if (countTimer != null)
																countTimer.cancel();
															// Checks electronic_scale_com_name, then
															// electronic_scale_p_com_name, then
															// platform_scale_com_name, and starts only the
															// server for the first non-empty one; if all three
															// are empty, nothing is started.
															if (!CateXmlConfig.getUserConfig()
																	.getString("electronic_scale_com_name",
																			"")
																	.isEmpty()) {
																CateAppManager.getInstance().getRestaurantWorker()
																		.startElectronicScaleServer();
															} else if (!CateXmlConfig
																	.getUserConfig().getString(
																			"electronic_scale_p_com_name",
																			"")
																	.isEmpty()) {
																CateAppManager.getInstance().getRestaurantWorker()
																		.startElectronicScalePServer();
															} else if (!CateXmlConfig
																	.getUserConfig().getString(
																			"platform_scale_com_name",
																			"")
																	.isEmpty()) {
																CateAppManager.getInstance().getRestaurantWorker()
																		.startPlatformScaleServer();
															}
														}
													}
												});
											}
										}, 0, 1000);
										// Blocks this pool thread for count seconds, with count
										// read just after scheduling: 3, or 2 if the first tick
										// has already run.
										try {
											TimeUnit.SECONDS.sleep(count);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

								});

							}
						});
			}
		});
		// Any change to this toggle marks checkout for refresh; the new value itself is not used.
		tbWxAplia.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
			}
		});
		btnFastMoney.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneySettingController.PANE_NAME).show();
			}
		});
		// Re-runs the union POS visibility check; the shown state comes from isUnionPos, not from
		// newValue.
		tbUnionPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				setVisible(stFM, lbFMTitle, lbFMTips, btnFastMoney);
			}
		});

	}

	/**
	 * The fast money separator and labels, shown or hidden as one group with btnFastMoney.
	 */
	@FXML
	private Separator stFM;
	@FXML
	private Label lbFMTitle;
	@FXML
	private Label lbFMTips;

	/**
	 * Ties both managed and visible to isUnionPos, so hidden controls also give up their layout
	 * space instead of leaving a gap.
	 */
	private void setVisible(Control... controls) {
		for (Control control : controls) {
			control.setManaged(CateSerializableManager.getInstance().isUnionPos());
			control.setVisible(CateSerializableManager.getInstance().isUnionPos());
		}
	}
}
