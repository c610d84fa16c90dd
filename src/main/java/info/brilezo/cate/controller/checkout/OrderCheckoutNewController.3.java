package info.brilezo.cate.controller.checkout;
import info.brilezo.cate.controller.dialog.FindDebtorController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * Checkout screen for one or more orders. It combines discount, coupon, rounding-off and single or
 * hybrid payment, and asks for staff authorization where the current account lacks permission.
 */
public class OrderCheckoutNewController extends BrilezoController {

	public static String PANE_NAME = "checkout/order_checkout_new";
	
	@FXML
	private LabelTextFieldLabelPane lfDiscount;
	@FXML
	private LabelTextFieldLabelPane lfCoupon;
	@FXML
	private LabelTextFieldLabelPane lfPayment;
	@FXML
	private Button buttonMoling;
	@FXML
	private CheckBox checkBoxPay;
	@FXML
	private CheckBox chbRePay;
	
	private CateSerializableManager cateSerializableManager;
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	/**
	 * Discount in percent; 100 means no discount.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;     // 优惠券优惠金额
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;     // 抹零优惠金额
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;     // 当前应付金额
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;     // 已付金额
	/**
	 * havePaid is restored from this when re-pay is unchecked.
	 */
	private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;     // 取消重新支付时恢复的已付金额
	@FXML
	private ListView<OrderDetailData>listViewOrderDetails;	// 订单明细
	private ToggleGroup paymentGroup;	// 支付方式，单选

	private PayModelData selectPayModelData; // 存放选中支付方式的数据
	@FXML
	private HBox hboxPayment;// 混合支付时显示

	private String keyboardValue = "";
	/**
	 * At most one of discount, coupon and pay is meant to be true, marking the field that receives
	 * keypad input.
	 */
	private boolean discount; // 属性定义折扣框是否被选中，true表示被选中, false表示没被选中
	private boolean coupon; // 属性定义优惠券框是否被选中，true表示被选中, false表示没被选中
	private boolean pay; // 属性定义支付框是否被选中，true表示被选中, false表示没被选中
	/**
	 * Maps pay type to entered amount; only positive amounts are kept.
	 */
	private HashMap<String, BigDecimal> paidDataMap; // 支付类型对应的金额
	@FXML
	private GridPane gridPaneOrderInfo;

	private boolean isRecheckout = false; // 是否为重新结账
	private CreditUserData curCreditUser;
	
	@Override
	protected void onControl() {
		// Any add, update or delete of pay models rebuilds the payment buttons; addObservable ties
		// the observer to this controller.
		BrilezoDataObservable<PayModelData> payModelObservable = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getTableObservable(); 
		payModelObservable.addObserver(new BrilezoDataObserver<PayModelData>() { 
			
			protected void dataUpdate(ArrayList<PayModelData> changedData) { 
				setPayment();
			}
			
			protected void dataDelete(ArrayList<PayModelData> changedData) { 
				setPayment();
			}
			
			protected void dataAdd(ArrayList<PayModelData> changedData) { 
				setPayment();
			}
		});
		addObservable(payModelObservable);

		// 选中是否混合支付
		checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Switching between single and hybrid payment discards the amounts already
				// entered, so totals from one mode never carry into the other.
				clearPaymentDatas();
				refreshHibridPayShow();
				aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
				if (newValue) {
					hboxPayment.setVisible(true);
				} else {
					hboxPayment.setVisible(false);
				}
				aboutPrice();
			}
		});
		
		chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					// Re-pay needs the "eat_re_checkout" permission. Without it, another staff
					// member's permissions are checked through the verification dialog.
					if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")) {
						CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？", new Consumer<ButtonType>() {
							
							@Override
							public void accept(ButtonType t) {
								if (t==ButtonType.OK) {
									aboutPaymentStatus(isRecheckout,true,false);
									// Re-paying treats nothing as paid, so the full amount is due
									// again.
									havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
									aboutPrice();
								} else {
									// Unchecking here fires this listener again with false, which
									// restores havePaid from havePaidTemp.
									chbRePay.setSelected(false);
								}
							}
						});
					} else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
						CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
						getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(String permissionList) {
								if (permissionList.contains("eat_re_checkout")) {
									CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？", new Consumer<ButtonType>() {
										
										@Override
										public void accept(ButtonType t) {
											if (t==ButtonType.OK) {
												aboutPaymentStatus(isRecheckout,true,true);
												havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
												aboutPrice();
											} else {
												chbRePay.setSelected(false);
											}
										}
									});
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
									chbRePay.setSelected(false);
								}
							}
						});
					}
				} else {
					aboutPaymentStatus(isRecheckout,false,true);
					// Leaving re-pay restores the amount paid before re-pay was chosen.
					havePaid = havePaidTemp;
					aboutPrice();
				}
			}
		});
		// 监听支付方式选中事件
		paymentGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					selectPayModelData = (PayModelData) newValue.getUserData();
					// In hybrid mode a pay type that cannot be combined is refused. Selection
					// returns to the previous type, or to the first button if the previous type
					// cannot be combined either.
					if (checkBoxPay.isSelected()&&isNotAdaptHybridPay(selectPayModelData)) {//混合支付进入
						if (oldValue != null) {
							if (isNotAdaptHybridPay((PayModelData) oldValue.getUserData())) {
								((Toggle)paymentGroup.getToggles().get(0)).setSelected(true);
							} else {
								oldValue.setSelected(true);
							}
						}
					} else {
						lfPayment.setLabelTitleText(String.format("%s：", selectPayModelData.getPayName()));
						// Restores the amount already entered for this pay type; a stored zero is
						// shown as an empty field.
						if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
							lfPayment.getTextField().setText(paidDataMap.get(selectPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==0?"":BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType())));
						} else {
							lfPayment.getTextField().clear();
						}
						lfPayment.getTextField().requestFocus();
						resetPayway();
						isHybridPay(checkBoxPay.isSelected());
						switch (selectPayModelData.getPayType()) {
						case "free": //使用支付方式为免单
							//判断免单权限
							if (cateSerializableManager.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
								free(oldValue);
							} else {
								CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
								CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
								getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
									
									@Override
									public void onConfirm(String permissionList) {
										if (permissionList.contains("eat_order_free")) {
											free(oldValue);
										} else {
											CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
										}
									}
								});
								getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
									
									@Override
									public void onCancel() {
										// Cancelling free-order authorization selects the first
										// button instead of going back when the previous type was
										// the member wallet or wx.
										if (oldValue != null){
											if (((PayModelData)(oldValue.getUserData())).getPayType().equals("member_wallet")
													 ||((PayModelData)(oldValue.getUserData())).getPayType().equals("wx")) {//由微信支付或会员钱包进入
												((Toggle)paymentGroup.getToggles().get(0)).setSelected(true);
											} else {
												oldValue.setSelected(true);
											}
										}
									}
								});
							}
							break;
						case "member_wallet": //使用支付方式为会员钱包
							// The member wallet is offered only while something is still owed,
							// that is, when shouldAmount minus havePaid is above zero.
							if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
								
								// The staff minimum discount is a fraction and is multiplied by
								// 100 to compare with the percent field. A floor of 0.8 becomes
								// 80, so a typed 70 needs authorization. An empty field skips the
								// check.
								if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()){
									CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {
										@Override
										public void accept(ButtonType t) {
											if(t==ButtonType.OK){
												CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
												getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
													
													@Override
													public void onConfirm(StaffAccountData staffAccountData) {
														// The authorizing staff member must cover both the
														// typed discount and the coupon amount with their
														// own limits; otherwise the previous pay type is
														// selected again.
														if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()
																||BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon())==1&&!lfCoupon.getTextField().getText().trim().isEmpty()) {
															CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
															if(oldValue!=null){
																oldValue.setSelected(true);
															}
														}else {
															member(oldValue);
														}
													}
												});
											}else {
												if (oldValue != null) {
													oldValue.setSelected(true);
												}
											}
										}
									});
								}else {
									member(oldValue);
								}
							} else {
								CateDialogHelper.getInstance().showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
								if (oldValue != null) {
									oldValue.setSelected(true);
								}
							}
							break;
						case "credit": //使用支付方式为挂账
							// Prices are refreshed before the debtor search so the credit amount
							// is current.
							aboutPrice();
							CateDialogHelper.getInstance().loadDialogDataUrl(FindDebtorController.PANE_NAME).show();
							getController(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {
								
								@Override
								public void onConfirm(CreditUserData data) {
									curCreditUser = data;
									creditCheckout(curCreditUser);
									
								}
								
								@Override
								public void onCancel() {
									// Cancelling the debtor search goes back to the previous type.
									// It falls back to the first button when there was no previous
									// type, or when it was the member wallet or free.
									if (oldValue != null){
										if (((PayModelData)(oldValue.getUserData())).getPayType().equals("member_wallet")
												||((PayModelData)(oldValue.getUserData())).getPayType().equals("free")) {//使用会员钱包，免单进入
											((Toggle)paymentGroup.getToggles().get(0)).setSelected(true);
										} else {
											oldValue.setSelected(true);
										}
									}else{
										((Toggle)paymentGroup.getToggles().get(0)).setSelected(true);
									}
								}
							});
							break;
						case "alipay": //使用支付方式为支付宝
							// When the branch setting is 0, Alipay is handled as a plain amount
							// entry. The field is prefilled and the amount is recorded, unless one
							// is already stored.
							if (cateSerializableManager.getCurSubbranchSettingData().getIsUseAlipay()==0) { // 被禁用支付宝
								lfPayment.getTextField().setText(getCurPayAmount(selectPayModelData));
								if (!paidDataMap.containsKey(selectPayModelData.getPayType())) {
									paidDataMap.put(selectPayModelData.getPayType(), selectPayModelData.getPayAmount());
								}
							} else {
								if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()){
									CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {
										@Override
										public void accept(ButtonType t) {
											if(t==ButtonType.OK){
												CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
												getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
													
													@Override
													public void onConfirm(StaffAccountData staffAccountData) {
														if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()
																||BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon())==1&&!lfCoupon.getTextField().getText().trim().isEmpty()) {
															CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
															if(oldValue!=null){
																oldValue.setSelected(true);
															}
														}else {
															alipay(oldValue);
														}
													}
												});
											}else {
												if (oldValue != null) {
													oldValue.setSelected(true);
												}
											}
										}
									});
								}else {
									alipay(oldValue);
								}
							}
							break;
						case "wx": //使用支付方式为微信
							if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()){
								CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {
									@Override
									public void accept(ButtonType t) {
										if(t==ButtonType.OK){
											CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
											getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
												
												@Override
												public void onConfirm(StaffAccountData staffAccountData) {
													if (BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1&&!lfDiscount.getTextField().getText().trim().isEmpty()
															||BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon())==1&&!lfCoupon.getTextField().getText().trim().isEmpty()) {
														CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
														if(oldValue!=null){
															oldValue.setSelected(true);
														}
													}else {
														wx(oldValue);
													}
												}
											});
										}else {
											if (oldValue != null) {
												oldValue.setSelected(true);
											}
										}
									}
								});
							}else {
								wx(oldValue);
							}
							break;
						default: // 其他支付方式
							aboutPrice();
							break;
						}
					}
				}else {
					oldValue.setSelected(true);
				}
			}
		});
		// 实付金额
		lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null) {
					// Accepts only digits with at most two decimals and at most 1000000, so
					// "12.34" stays while "12.345" and a lone "." fall back to the old text.
					// Setting the old text fires this listener again with that value.
					if (newValue.equals(".")||!newValue.matches("\\d*([.]\\d{0,2})?$")||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1) {
						lfPayment.getTextField().setText(oldValue);
					}
					if(selectPayModelData == null){
						return;
					}
					// Reads the field rather than newValue, so a rejected entry stores the
					// restored amount, not the typed one.
					selectPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
					// paidDataMap keeps only positive amounts; clearing a field or typing zero
					// removes that pay type from the map.
					if (selectPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
						paidDataMap.put(selectPayModelData.getPayType(), selectPayModelData.getPayAmount());
					} else {
						paidDataMap.remove(selectPayModelData.getPayType());
					}
					aboutPrice();
					// Keeps the caret at the end after the text may have been replaced.
					lfPayment.getTextField().selectEnd();
				}
			}
		});
		
		// 监听折扣更改事件
		lfDiscount.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// The discount is a whole percent from 0 to 100, so "85" means 85% of the price;
				// decimals and values over 100 are rejected.
				if (newValue.contains(".")||!newValue.matches("[0-9]*")||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100"))==1) {
					lfDiscount.getTextField().setText(oldValue);
				}
				BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")));
				// Any change to the discount invalidates the rounding-off amount, which was taken
				// from the old payable amount.
				maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				// An empty discount field means 100, that is, full price.
				if (lfDiscount.getTextField().getText().toString().trim().isEmpty()) {
					curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
				} else {
					curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().toString().trim());
					// A zero discount is refused and the field resets to full price rather than
					// making the order free.
					if (curDiscount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==0) {
						lfDiscount.getTextField().setText("");
						curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
						CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_discount_error"), 2);
					}
				}
				aboutPrice();
			}
		});
		
		// 优惠券金额的手动输入侦听
		lfCoupon.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue.equals(".")||!newValue.matches("\\d*([.]\\d{0,2})?$")||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1) {
					lfCoupon.getTextField().setText(oldValue);
				}
				
				// A coupon change also clears the rounding-off amount, because the payable amount
				// it was based on has changed.
				maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if (!lfCoupon.getTextField().getText().toString().trim().isEmpty()) {
					couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().toString().trim());
				} else {
					couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				}
				aboutPrice();
			}
			
		});
		
		buttonMoling.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Rounding off needs "eat_order_zero" from the current staff member or from one
				// verified in the dialog.
				if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
					// The rounding-off amount is the fractional part of the payable amount: 58.75
					// gives 0.75, leaving 58 to pay.
					maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
					aboutPrice();
				} else {
					CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
					getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
						
						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_order_zero")) {
								maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));
								aboutPrice();
							} else {
								CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
							}
						}
					});
				}
			}
		});
		
		// 折扣框获取焦点
		lfDiscount.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){//获得焦点
					// After setAllNotFocused, this field becomes the target of on-screen keyboard
					// input, and the typed buffer starts empty.
					setAllNotFocused();
					discount=true;
					lfDiscount.getTextField().getStyleClass().add("text-field-foused");
					keyboardValue="";
				}
			}
		}); 
		// 优惠券获取焦点
		lfCoupon.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){//获得焦点
					setAllNotFocused();
					coupon=true;
					lfCoupon.getTextField().getStyleClass().add("text-field-foused");
					keyboardValue="";
				}
			}
		});
		// 支付方式获取焦点
		lfPayment.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){//获得焦点
					setAllNotFocused();
					pay=true;
					lfPayment.getTextField().getStyleClass().add("text-field-foused");
					keyboardValue="";
				}
			}
		});
		// 订单信息点击事件
		gridPaneOrderInfo.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Only the first order in the list is checked, and only "eatIn" orders open the
				// order-info editor.
				if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
					editOrderInfo();
				}
				
			}
		});
		// 在线点餐方式为2时，监听楼层和餐桌数据
		if (cateSerializableManager.getCurSubbranchSettingData().getOnlineMethod() == 2) {
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable());
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable());
		}
		
		listViewOrderDetails.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
				// Sends the selected row index to the dual panel so both displays show the same
				// item.
				CateAppManager.getInstance().getRestaurantWorker().dualPanelSelect(listViewOrderDetails.getSelectionModel().getSelectedIndex());
			}
		});
	}
	
}
