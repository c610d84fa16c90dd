package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ReadCardController;
import info.brilezo.cate.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class CheckoutController extends BrilezoController{

	public static String PANE_NAME = "checkout/checkout";

	@FXML
	private GridPane gridPaneOrderInfo;			//订单数据
	//商品
	private ToggleGroup productGroup;
	@FXML
	private ListView<OrderDetailData> listViewProduct;
	//会员信息相关数据
	@FXML
	private ToggleButton tbMemberCard;
	@FXML
	private ToggleButton tbMemberPhone;
	@FXML
	private ToggleButton tbMemberSwipingCard;
	@FXML
	private ToggleButton tbMemberWxScan;
	private ToggleGroup memberGroup;
	@FXML
	private BrilezoFieldInteger lfMemberNum;
	@FXML
	private Label lbSwipingCardText;
	@FXML
	private CheckBox cbUseMember;
	//支付相关数据
	@FXML
	private HBox hboxReCheckout;
	@FXML
	private CheckBox chbRePay;
	@FXML
	private LabelTextFieldLabelPane lfPayment;
	//变量
	private boolean isMemberFocus = false; 		//会员输入框是否是焦点
	private boolean isPayMemtFocus = false; 		//支付金额输入框是否是焦点
	private PayModelData curPayModelData = null;		// 当前选择的支付方式

	private CateSerializableManager cateSM;
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	private CateDatabaseManager db;
	
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 用于判断折扣后金额，和付款是否止确
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 用于判断是否全部付完
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 显示支付记录数据
	private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 临时的支付记录数据
	private MemberInfoData payMember;					// 当前的会员信息
	/**
	 * Keyed by pay type; holds only amounts greater than zero.
	 */
	private HashMap<String, BigDecimal> paidDataMap;	// 各支付方式已输入的支付金额
	
	private boolean isRecheckout = false;
	
	@FXML
	private CheckBox checkBoxPay;
	@FXML
	private Button btnClearPayModel;
	@FXML
	private Button btnReMember;
	
	private boolean isRefreshProductPrice = false;	// 是否要更新商品订单数据的更多开关,用于微信扫码支付的时候防止不停更新商品价格	
	
	/**
	 * Wires all listeners and table observers; each observer is also registered through
	 * addObservable.
	 */
	@Override
	protected void onControl() {
		//商品数据选择事件
		productGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if(newValue != null){
					initProduct();
				}else{
					// A deselect is undone, so one product toggle always stays selected.
					oldValue.setSelected(true);
				}
			}
		});
		//会员入口选择数据事件
		memberGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if(newValue != null){
					lfMemberNum.setText("");
					lfMemberNum.requestFocus();
					lfMemberNum.setPromptText("");
					// Switching to card swiping with a member already found asks first; cancelling
					// re-selects the previous entry, but the number field has already been cleared
					// above.
					if(newValue == tbMemberSwipingCard){	//刷卡入口:已有会员时确认后清除,并显示刷卡提示
						if(payMember != null){
							CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
								@Override
								public void accept(ButtonType t) {
									if(t == ButtonType.OK){
										payMember = null;
										cbUseMember.setSelected(false);
										lbSwipingCardText.setVisible(true);
										lbSwipingCardText.setManaged(true);
										lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
										lbSwipingCardText.setText("点击这里刷会员卡");
										showData();
									}else{
										if(oldValue != null)
										oldValue.setSelected(true);
									}
								}
							});
						}else{
							lbSwipingCardText.setVisible(true);
							lbSwipingCardText.setManaged(true);
							lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
							lbSwipingCardText.setText("点击这里刷会员卡");
						}
					}else{
						lbSwipingCardText.setVisible(false);
						lbSwipingCardText.setManaged(false);
						if(newValue == tbMemberCard){
							lfMemberNum.setPromptText("请输入实体卡号");
						}else if(newValue == tbMemberPhone){
							lfMemberNum.setPromptText("请输入手机号码");
						}else if(newValue == tbMemberWxScan){
							// Switching to scan with a member already found clears that member
							// only after confirmation, then opens the scan lookup.
							if(payMember != null){
								CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
									@Override
									public void accept(ButtonType t) {
										if(t == ButtonType.OK){
											payMember = null;
											showData();
											scanFindMember();
										}else{
											if(oldValue != null)
											oldValue.setSelected(true);
										}
									}
								});
							}else{
								scanFindMember();		//如果是选择微信扫码入口,需弹出查找会员框
							}
						}
					}
				}else{
					// Clicking the selected entry again would leave none selected, so it is
					// re-selected.
					if(oldValue != null)
						oldValue.setSelected(true);
				}
			}
		});
		//会员号文本框修改事件
		lfMemberNum.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(newValue != null && !newValue.isEmpty()){
					if(tbMemberPhone.isSelected()){
						// Phone numbers are capped at 11 characters and card numbers at 20; longer
						// input reverts. Other entries have no limit here.
						if(newValue.length() > 11){
							lfMemberNum.setText(oldValue);
						}
					}else if(tbMemberCard.isSelected()){
						if(newValue.length() > 20){
							lfMemberNum.setText(oldValue);
						}
					} 
				}
			}
		});
		//刷会员卡按钮
		lbSwipingCardText.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
				BrilezoController.getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
					@Override
					public void onScanListener(String result, boolean isSuccess) {
						if(isSuccess){
							ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();		//查询指定会员信息
							actionQueryMemberExactly.getSearch().setChipNumber(result);
							// The query is sent only when the "cate" client has a worker;
							// otherwise the scanned chip number is dropped without notice.
							if(BrilezoSocketMain.getInstance().getClient("cate").getWorker()!=null){
								BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly)); 			
							}
						}
					}
				});
			}
		});	
		//会员号输出框获取焦点事件
		lfMemberNum.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Losing focus does not reset these flags, so they record whichever of the two
				// fields was focused last.
				if(newValue){
					isMemberFocus = true;
					isPayMemtFocus = false;
				}
			}
		});
		lfPayment.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue){
					isMemberFocus = false;
					isPayMemtFocus = true;
				}
			}
		});
		lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null) {
					// 输入值不正确或大于一百万(小数点后最多2位,小数点后没有输入的状况也允许)
					if (newValue.equals("\uff0d") || newValue.equals(".")
							|| !newValue.matches("\\d*([.]\\d{0,2})?$") || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						lfPayment.getTextField().setText(oldValue);
					} else {
						
						// 未选择支付方式时不处理
						if (curPayModelData == null) {
							return;
						}

						// 混合支付时输入的支付金额不能超过剩余应收金额
						if (checkBoxPay.isSelected()) {
							BigDecimal addAmount = BrilezoUtilsBigDecimal.getBigDecimal(newValue);
							// 如果当前输入的支付金额大于0
							if (addAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								// 之前未输入支付金额前的剩余金额
								BigDecimal receivable = shouldAmount.subtract(allPayAmount).add(
										curPayModelData.getPayAmount());
								if (addAmount.compareTo(receivable) == 1) {
									// 当前输入的金额大于之前未输入支付金额前的剩余金额，则当前支付金额重新等于该支付方式支付前的剩余金额
									lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(receivable));
									return;
								}
							}
						}

						// 输入值正确
						curPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(lfPayment
								.getTextField().getText().toString().trim()));
						// Only positive amounts are kept in the map, so its size counts methods
						// actually carrying money, which is what the clear button's visibility
						// depends on.
						if (curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
						} else {
							paidDataMap.remove(curPayModelData.getPayType());
						}
						// The amount is stored on the pay model and in the map first, so the
						// totals and the pay model list are rebuilt from the new value.
						aboutPrice();
						initPayModel();
						
					}
				}
			}
		});
		//订单基础信息点击事件
		gridPaneOrderInfo.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Only eat-in orders can have their basic info edited; the first order in the list
				// decides.
				if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
					editOrderInfo();
				}
			}
		});
		//在线方式为2时观察楼层和桌台数据
		if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2 ){
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable());
			addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable());
		}
		//商品列表选择监听
		listViewProduct.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>(){
			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
				CateAppManager.getInstance().getRestaurantWorker().dualPanelSelect(listViewProduct.getSelectionModel().getSelectedIndex());
			}
		});
		//重新支付功能
		chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {		//勾选的时候
					// Without the eat_re_checkout permission, another account can authorise
					// through the verification dialog; any refusal or cancel unticks the box
					// again.
					if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")){
						CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？", new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								if(t == ButtonType.OK){
									goAllRecheckout();
								}else{
									chbRePay.setSelected(false);
								}
							}
						});
					}else{
						CateDialogHelper.getInstance().showToastDialog("您没有该权限",1);
						CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
						BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
							@Override
							public void onConfirm(String permissionList) {
								if(permissionList.contains("eat_re_checkout")){
									CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？", new Consumer<ButtonType>() {
										@Override
										public void accept(ButtonType t) {
											if(t == ButtonType.OK){
												goAllRecheckout();
											}else{
												chbRePay.setSelected(false);
											}
										}
									});
								}else{
									CateDialogHelper.getInstance().showToastDialog("您没有该权限",1);
									chbRePay.setSelected(false);
								}
							}
						});
					}
				}else{
					// Unticking re-pay shows the re-checkout bar again only for an order that
					// already has a trade, and restores the paid amount saved before re-pay.
					if(currOrderInfoDataList.get(0).getTradeId() != 0L){
						hboxReCheckout.setVisible(true);
						hboxReCheckout.setManaged(true);
					}
					aboutPaymentStatus(isRecheckout, false, true);
					havePaid = havePaidTemp;
					aboutPrice();
				}
			}
		});
		//支付方式观察
		BrilezoDataObservable<PayModelData> payModelObservable = db.getPayModelTable().getTableObservable();
		payModelObservable.addObserver(new  BrilezoDataObserver<PayModelData>() {
			@Override
			protected void dataUpdate(ArrayList<PayModelData> arg0) {
				setPayment();
			}
			
			@Override
			protected void dataDelete(ArrayList<PayModelData> arg0) {
				setPayment();
			}
			
			@Override
			protected void dataAdd(ArrayList<PayModelData> arg0) {
				setPayment();
			}
		});
		addObservable(payModelObservable);
		//营销活动观察
		BrilezoDataObservable<MarketDiscountData> marketDiscountObservable = db.getMarketDiscountTable().getTableObservable();
		marketDiscountObservable.addObserver(new  BrilezoDataObserver<MarketDiscountData>() {
			@Override
			protected void dataUpdate(ArrayList<MarketDiscountData> arg0) {
				initMarketDiscount();
			}
			
			@Override
			protected void dataDelete(ArrayList<MarketDiscountData> arg0) {
				initMarketDiscount();
			}
			
			@Override
			protected void dataAdd(ArrayList<MarketDiscountData> arg0) {
				initMarketDiscount();
			}
		});
		addObservable(marketDiscountObservable);
		//分店设置观察
		BrilezoDataObservable<SubbranchSettingData> subbranchSettingObservable = db.getSubbranchSettingTable().getTableObservable();
		subbranchSettingObservable.addObserver(new  BrilezoDataObserver<SubbranchSettingData>() {
			@Override
			protected void dataUpdate(ArrayList<SubbranchSettingData> arg0) {
				// Branch setting changes can alter both the pay methods shown and the computed
				// price, so both are refreshed.
				setPayment();
				aboutPrice();
			}
			
			@Override
			protected void dataDelete(ArrayList<SubbranchSettingData> arg0) {
				setPayment();
				aboutPrice();
			}
			
			@Override
			protected void dataAdd(ArrayList<SubbranchSettingData> arg0) {
				setPayment();
				aboutPrice();
			}
		});
		addObservable(subbranchSettingObservable);
		//订单账单观察
		BrilezoDataObservable<OrderTradeData> tradeObservable = db.getOrderTradeTable().getTableObservable();
		tradeObservable.addObserver(new  BrilezoDataObserver<OrderTradeData>() {
			@Override
			protected void dataUpdate(ArrayList<OrderTradeData> arg0) {
				// Status is checked against the current orders held by the serializable manager on
				// every trade change.
				checkCheckoutStatus(cateSM.getCurOrderInfoDatas());
			}
			
			@Override
			protected void dataDelete(ArrayList<OrderTradeData> arg0) {
				checkCheckoutStatus(cateSM.getCurOrderInfoDatas());
			}
			
			@Override
			protected void dataAdd(ArrayList<OrderTradeData> arg0) {
				checkCheckoutStatus(cateSM.getCurOrderInfoDatas());
			}
		});
		addObservable(tradeObservable);

		//查询会员
		lfMemberNum.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER){
					onMemberQuery();
				}
			}
		});
		
		// 使用会员的事件监听
		cbUseMember.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Ticking without a found member is undone at once, and the toast tells the user
				// to search first.
				if(newValue && payMember == null){
					CateDialogHelper.getInstance().showToastDialog("您还没查找到会员，请先查找会员!",1);
					cbUseMember.setSelected(false);
				}
				btnReMember.setManaged(cbUseMember.isSelected());
				btnReMember.setVisible(cbUseMember.isSelected());
				// A disabled member box keeps the re-member button hidden even when it is ticked.
				if(cbUseMember.isDisable()){
					btnReMember.setVisible(false);
					btnReMember.setManaged(false);
				}
				
				/* 使用会员的时候需要判断是否要更新商品价格 */
				if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
					isRefreshProductPrice = false;
				}else {
					isRefreshProductPrice = true;
				}
				
				// 重新统计金额
				aboutPrice();
			}
		});
		
		checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Entered amounts are cleared before the payment status and totals are rebuilt, so
				// switching between single and mixed payment starts from nothing.
				clearPaymentDatas();
				aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
				aboutPrice();
				// Computed after clearing, so the clear button shows only once mixed payment has
				// amounts entered.
				btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size() != 0);
				btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size() != 0);
				if(checkBoxPay.isDisable()){
					btnClearPayModel.setVisible(false);
					btnClearPayModel.setManaged(false);
				}
			}
		});
		
	}



	
}
