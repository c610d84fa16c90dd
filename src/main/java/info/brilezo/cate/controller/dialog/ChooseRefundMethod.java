/*
 * Lists the ways an order can be refunded and returns the chosen pay model to a listener. show
 * must be called before confirming. It filters the order's trade details, stores them with the
 * refund amount, sets the title and rebuilds one radio button per usable pay type, with cash
 * always first and preselected. The toggle-group listener from onControl keeps curPayModelData on
 * the selected button's pay model. onConfirm checks that choice against the stored details before
 * passing it on.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

public class ChooseRefundMethod extends BrilezoDialogController {

	@FXML
	private VBox vbMethod;

	@FXML
	private Label chooseTableTitle;

	private ToggleGroup refundGroup;

	private BrilezoDialog BrilezoDialog;

	public static String PANE_NAME = "dialog/choose_refund_method";

	/**
	 * Holds only the details kept by show's filter, not every detail passed in.
	 */
	private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;

	private PayModelData curPayModelData;

	/**
	 * The refund amount as given to show. It is formatted into the title and compared by absolute
	 * value, so an amount of -30 counts as 30.
	 */
	private String shouldRefund;

	private RefundMethodSelectListener chooseListener;

	@Override
	protected void onCreate() {
		refundGroup = new ToggleGroup();
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
	}

	@Override
	protected void onControl() {
		refundGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					curPayModelData = (PayModelData) newValue.getUserData();
				}
			}
		});
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
		BrilezoDialog = brilezoDialog;
	}

	public void setChooseListener(RefundMethodSelectListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	@FXML
	public void onConfirm() {
		// With nothing selected, confirming does nothing and the dialog stays open.
		if (curPayModelData != null) {
			for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
				// The amount check applies only to wx, alipay, member_wallet and union_online;
				// cash and other types pass unchecked. Each matching detail is compared on its
				// own, and amounts of several details of the same type are not added up.
				if (orderTradeDetailData.getPayType().equals(curPayModelData.getPayType())
						&& (curPayModelData.getPayType().equals("wx")
								|| curPayModelData.getPayType().equals("alipay")
								|| curPayModelData.getPayType().equals("member_wallet")
								|| curPayModelData.getPayType().equals("union_online"))) {
					// compareTo returns 1 only when the refund is strictly greater, so an equal
					// amount passes. A refund of 30 against a wx detail of 20 shows the toast and
					// returns, while 20 against 20 is accepted.
					if (BrilezoUtilsBigDecimal.getBigDecimal(shouldRefund).abs()
							.compareTo(orderTradeDetailData.getAmount()) == 1) {
						CateDialogHelper.getInstance().showToastDialog(
								String.format("%s%s%s", "退款金额大于", curPayModelData.getPayName(), "支付金额,请重新选择退款方式!"),
								5);
						return;
					}
				}
			}
			chooseListener.onListening(curPayModelData);
			BrilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		BrilezoDialog.close();
	}

	/**
	 * Returns false, excluding the detail from the refund choices, only when
	 * CateSerializableManager reports a union POS and the detail was paid by union, alipay or wx.
	 * Every other detail is kept.
	 */
	private boolean getRefundMethod(OrderTradeDetailData orderTradeDetailData) {
		if (CateSerializableManager.getInstance().isUnionPos()
				&& (orderTradeDetailData.getPayType().equals("union")
						|| orderTradeDetailData.getPayType().equals("alipay")
						|| orderTradeDetailData.getPayType().equals("wx"))) {
			return false;
		}
		return true;
	}

	public void show(ArrayList<OrderTradeDetailData> orderTradeDetailDatas, String shouldRefund) {
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas2 = new ArrayList<OrderTradeDetailData>();
		for (OrderTradeDetailData detailData : orderTradeDetailDatas) {
			// Only details with cash type 1 that getRefundMethod accepts are kept.
			if (detailData.getCashType() == 1 && getRefundMethod(detailData)) {
				orderTradeDetailDatas2.add(detailData);
			}
		}
		this.orderTradeDetailDatas = orderTradeDetailDatas2;
		this.shouldRefund = shouldRefund;
		curPayModelData = null;
		ArrayList<String> payTypeList = new ArrayList<>();
		chooseTableTitle.setText(String.format(
				CateAppManager.getInstance().getResourceBundle().getString("format_refund_title"), shouldRefund));
		vbMethod.getChildren().clear();
		// 默认支持现金退款
		PayModelData payModel = CateAppManager.getInstance().getCateTableManager().getPayModelTable()
				.findPayModeByPayType("cash");
		// Cash is put into payTypeList first, so a cash trade detail does not add a second cash
		// button.
		payTypeList.add(payModel.getPayType());
		RadioButton rbtn = new RadioButton(payModel.getPayName());
		rbtn.setToggleGroup(refundGroup);
		rbtn.setStyle("-fx-font-size: 18.0");
		rbtn.setUserData(payModel);
		vbMethod.getChildren().add(rbtn);
		// curPayModelData was cleared above. Selecting cash fires the refundGroup listener, so
		// cash is the choice unless the user picks another method.
		rbtn.setSelected(true);
		for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas2) {
			// payTypeList skips repeated pay types, so several details of one type give one
			// button. member_point never gets a button.
			if (!payTypeList.contains(orderTradeDetailData.getPayType())
					&& !orderTradeDetailData.getPayType().equals("member_point")) {
				payTypeList.add(orderTradeDetailData.getPayType());
				PayModelData model = CateAppManager.getInstance().getCateTableManager().getPayModelTable()
						.findPayModeByPayType(orderTradeDetailData.getPayType());
				rbtn = new RadioButton(model.getPayName());
				rbtn.setToggleGroup(refundGroup);
				rbtn.setStyle("-fx-font-size: 18.0");
				rbtn.setUserData(model);
				vbMethod.getChildren().add(rbtn);
			}
		}
	}

	public interface RefundMethodSelectListener {
		public void onListening(PayModelData payModelData);
	}

}
