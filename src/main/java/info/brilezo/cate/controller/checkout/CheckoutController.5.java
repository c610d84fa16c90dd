package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.FindedWPDeviceController;
import info.brilezo.cate.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

/**
 * Checkout pane controller for the selected orders. Its wx, wxOrAlipay and unionPay entry points
 * all check for earlier online payments, then collect an amount, then open a scan or card dialog.
 */
public class CheckoutController extends BrilezoController {

    public static String PANE_NAME         = "checkout/checkout";

    @FXML
    private CheckBox chbRePay;

	@FXML
	private LabelTextFieldLabelPane lfPayment;

    private PayModelData     curPayModelData   = null;

    private CateSerializableManager cateSM;
    private CateDatabaseManager     db;

    /**
     * Must hold at least one order. The first order's id and tradeId stand for the whole batch in
     * every payment call.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;    // 选中订单列表
	/**
	 * These three amounts are read only after aboutPrice() has been called, so their starting zero
	 * values are never charged.
	 */
	private BigDecimal               shouldAmount    = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal               allPayAmount    = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal               havePaid        = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	@FXML
	private CheckBox checkBoxPay;

	/**
	 * Entry point for a combined WeChat/Alipay scan. If the first order already has a trade, the
	 * detail lines that will be refunded automatically are listed in a prompt.
	 */
	public void wxOrAlipay() {
		boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
		// A tradeId of 0 means no earlier trade, and no prompt is built. Only the first selected
		// order's trade is checked.
		if (currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData= CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()))!=null) {
		    ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().
		    		getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
			sb.append("系统会自动退款");
		    for (OrderTradeDetailData data : orderTradeDetailDatas) {
                // On a union POS, Alipay and WeChat lines are not listed as refundable. Wallet and
                // union online lines always are.
                if(data.getPayType().equals("alipay") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("wx") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("member_wallet")){
                	isRefund = true;
                	sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("union_online")){
                	isRefund = true;
                	sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
			}
            sb.append("（订单金额）！！");
		}
		// The confirm prompt appears only for a re-pay that has at least one refundable line.
		// Otherwise payment goes ahead with no question asked.
		if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextWxOrAlipay();
                    } else {
                        // Declining closes the customer-facing guide and restores the pay model
                        // that was selected before.
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        selectOldPayModel();
                    }
                }
            });
        } else {
            nextWxOrAlipay();
        }

	}

	private void nextWxOrAlipay() {
        // Refreshes the hybrid state and the amount fields before the checkbox and the amounts are
        // read below.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            // The prefilled hybrid amount is the remainder, clamped to zero and then rounded
            // half-up to 2 places. For example, 100 against 120 gives 0, and 100 against 33.335
            // gives 66.67.
            BrilezoController
                .getController(InputOnlineCheckoutAmountController.class)
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            BrilezoController
                .getController(InputOnlineCheckoutAmountController.class)
                    .setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                        @Override
                        public void onConfirm(BigDecimal amount) {
                            onWxOrAlipayWithAmount(amount, true);
                        }

                        @Override
                        public void onCancel() {
                            // The amount dialog was cancelled before any scan, so only the pay
                            // model is restored.
                            selectOldPayModel();
                        }
                    });
        } else {
            // The non-hybrid amount uses havePaid rather than allPayAmount. It is neither clamped
            // nor rounded.
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
	}

    /**
     * Opens the scan dialog for the given amount. The payment type is then chosen from the scanned
     * code's first two digits.
     */
    private void onWxOrAlipayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(2);

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        BrilezoController
                .getController(ScanCodePayController.class)
                .setData(amount, "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController
                .getController(ScanCodePayController.class)
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            String type = "wx";
                            if (code.length() > 2) {
                                // Codes starting 25 to 30 count as Alipay, and codes starting 10
                                // to 15 as WeChat. Any other prefix, or a code of 2 characters or
                                // fewer, stays "wx".
                                if (code.substring(0, 2).matches("^((25)||(26)||(27)||(28)||(29)||(30))")) {
                                    type = "alipay";
                                    // In non-hybrid mode, an Alipay code switches the pay model to
                                    // Alipay and recomputes the amounts. It then charges the fresh
                                    // remainder instead of the amount passed in. The early return
                                    // skips the generic charge below.
                                    if (isHybirdPay == false) {
                                        curPayModelData = db.getPayModelTable().findPayModeByPayType(type);
                                        aboutPrice();
                                        if (cateSM.isUnionPos()) {
                                            KQOnlinePay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                        } else {
                                            useWxOrAliPay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                        }
                                        lfPayment.getTextField().setEditable(false);
                                        return;
                                    }
                                } else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {
                                    type = "wx";
                                }
                            }
                            // In hybrid mode an Alipay code falls through to here. The entered
                            // amount is charged with type "alipay" and the pay model is left
                            // unchanged.
                            if (cateSM.isUnionPos()) {
                                // A union POS routes every scanned payment through KQOnlinePay.
                                // Otherwise useWxOrAliPay handles it.
                                KQOnlinePay(code, type, isHybirdPay, amount);
                            } else {
                                useWxOrAliPay(code, type, isHybirdPay, amount);
                            }
                            // Once a charge has started, the payment field is locked so the amount
                            // cannot change underneath it.
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                            selectOldPayModel();
                        }
                    }
                });
    }
    
    /**
     * Uses the first running client of the "cate" socket server whose staff account has isSlotCard
     * == 1. That client is stored as the card reader worker.
     */
    public void unionPay() {
    	boolean success = false;
    	for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
    		if (socketWorker.isRunning()) {
    			StaffAccountData data = db.getStaffAccountTable().findDataByAccount(socketWorker.getUniqueKey());
				if (data != null) {
					if (data.getIsSlotCard() == 1) {
						cateSM.setWPSocketWorker(socketWorker);
						findedWPDevice(socketWorker);
						success = true;
						break;
					}
				}
			}
		}
		// When no card-reader client is found, a toast is shown and the previous pay model is
		// restored.
		if (!success) {
			CateDialogHelper.getInstance().showToastDialog("找不到银联刷卡机", 2);
			selectOldPayModel();
		}
    }

	/**
	 * Shows the same refund prompt as wxOrAlipay, then continues the card payment on the chosen
	 * client.
	 */
	private void findedWPDevice(BrilezoServerWorker socketWorker) {
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (currOrderInfoDataList.get(0).getTradeId() != 0
                && (orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager()
                    .getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextUnion(socketWorker);
                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        selectOldPayModel();
                    }
                }
            });
        } else {
            nextUnion(socketWorker);
        }
	}

	/**
	 * Entry point for a WeChat-only scan, with the same refund prompt as wxOrAlipay.
	 */
	public void wx() {
	    boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (currOrderInfoDataList.get(0).getTradeId() != 0
                && (orderTradeData= CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()))!=null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().
            		getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if(data.getPayType().equals("alipay") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("wx") && !cateSM.isUnionPos()){
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("member_wallet")){
                	isRefund = true;
                	sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                }else if(data.getPayType().equals("union_online")){
                	isRefund = true;
                	sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }

        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextWx();
                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        selectOldPayModel();
                    }
                }
            });
        } else {
            nextWx();
        }
	}
	
	/**
	 * Same amount flow as nextWxOrAlipay, but it ends in a card payment on the given client.
	 */
	private void nextUnion(BrilezoServerWorker socketWorker) {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                        @Override
                        public void onConfirm(BigDecimal amount) {
                            onUnionPayWithAmount(socketWorker, amount, true);
                        }

                        @Override
                        public void onCancel() {
                            selectOldPayModel();
                        }
                    });
        } else {
            onUnionPayWithAmount(socketWorker, shouldAmount.subtract(havePaid), false);
        }
    }
	
	private void nextWx() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
                            ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            BrilezoController
                    .getController(InputOnlineCheckoutAmountController.class)
                    .setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                        @Override
                        public void onConfirm(BigDecimal amount) {
                            onWxPayWithAmount(amount, true);
                        }

                        @Override
                        public void onCancel() {
                            selectOldPayModel();
                        }
                    });
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }
	
	/**
	 * Opens the card reader dialog. Reading a card charges the amount. Querying looks up the first
	 * order's union pay record and then restores the previous pay model.
	 */
	protected void onUnionPayWithAmount(BrilezoServerWorker socketWorker, BigDecimal amount, boolean isHybirdPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(FindedWPDeviceController.PANE_NAME).show();
        BrilezoController
                .getController(FindedWPDeviceController.class)
                .setData(amount, "银联刷卡支付", "union", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController
                .getController(FindedWPDeviceController.class)
                .setWPListener(new FindedWPDeviceController.WPListener() {
                    @Override
                    public void onStartReadCard() {
                        useUnionPay(socketWorker, "union", isHybirdPay, amount);
                        lfPayment.getTextField().setEditable(false);
                    }

                    @Override
                    public void onQueryResult() {
                        CateAppManager.getInstance().getRestaurantWorker().queryUnionPayRecordByOrderId(currOrderInfoDataList.get(0).getId());
                        selectOldPayModel();
                    }
                    
                    @Override
                    public void onCancel() {
                    	selectOldPayModel();
                    }
                });
    }
	
	/**
	 * WeChat-only variant of onWxOrAlipayWithAmount. Every scanned code is charged as "wx"
	 * whatever its prefix.
	 */
	protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();

        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        BrilezoController
                .getController(ScanCodePayController.class)
                .setData(amount, "微信扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController
                .getController(ScanCodePayController.class)
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            // A union POS still goes through KQOnlinePay, exactly as in the
                            // combined flow.
                            if (cateSM.isUnionPos()) {
                                KQOnlinePay(code, "wx", isHybirdPay, amount);
                            } else {
                                useWxOrAliPay(code, "wx", isHybirdPay, amount);
                            }
                            
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                            selectOldPayModel();
                        }
                    }
               });
	}

}
