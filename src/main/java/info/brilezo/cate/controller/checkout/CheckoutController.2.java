package info.brilezo.cate.controller.checkout;

import info.brilezo.cate.controller.dialog.FindDebtorController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

public class CheckoutController extends BrilezoController {

	private int maxShowCount = 5;

	public static String PANE_NAME = "checkout/checkout";

	// 会员手机号
	@FXML
	private ToggleButton tbMemberPhone;
	// 会员卡
	@FXML
	private BrilezoFieldInteger lfMemberNum;

	/**
	 * 使用会员
	 */
	@FXML
	private CheckBox cbUseMember;

	private BrilezoFlowCellManager<CouponData> couponCellManager;

	@FXML
	private CheckBox checkboxInvoice;

	@FXML
	private LabelTextFieldLabelPane lfPayment;
	// 支付填充数据
	private ArrayList<PayModelData> payModelDatas;

	// 当前支付方式
	private PayModelData curPayModelData = null;

	// 数据管理器
	private CateSerializableManager cateSM;

	// 订单
	private ArrayList<OrderInfoData> currOrderInfoDataList;

	// 数据库
	private CateDatabaseManager db;

	@FXML
	private Button buttonMainLeft;

	@FXML
	private Button buttonMainRight;

	/**
	 * 清除优惠券
	 */
	@FXML
	private Button btnCleaPaperCoupon;

	private PageBean couponPageBean;

	// 当前优惠券分页
	private int curCouponPage = 1;

	/** 整单折扣 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");

	/** 优惠券抵扣 */
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/** 会员折扣 */
	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

	/** 会员卡折扣 */
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

	// 备注
	private String remark = "";

	// 订单的会员
	private MemberInfoData payMember;

	private HashMap<String, BigDecimal> paidDataMap;

	private CreditUserData curCreditUser;

	/**
	 * 是否开启混合支付
	 */
	@FXML
	private CheckBox checkBoxPay;

	@FXML
	private VBox vbPaperCoupon;

	@FXML
	private Button btnReMember;

	/**
	 * 是否刷新商品价格
	 */
	private boolean isRefreshProductPrice = false;


	private void doWithScreenSize(){
		int width = (int) BrilezoAppManager.getScreenWidth();
		int height = (int) BrilezoAppManager.getScreenHeight();
		// The key is built as "s<width>x<height>". Only an exact 1920x1080 screen gets 5 coupon
		// cells per page; any other size, such as 1366x768, gets 4.
		switch (String.format("s%sx%s", width, height)) {
			case "s1920x1080": {
				maxShowCount = 5;
			}
			break;
			default: {
				maxShowCount = 4;
			}
			break;
		}
	}


	public void plusCoupon(CouponData couponData) {
		CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
		if (couponsData == null) {
			couponsData = new CouponsData();
			currOrderInfoDataList.get(0).setCouponsData(couponsData);
		}

		// Only CASH adds to cardCouponPrivilege. DISCOUNT only records its rate. Any other type
		// records nothing in the container, but its id is still marked used.
		switch (couponData.getCardType()) {
			case "CASH": {// 代金券
				couponsData.getCouponList().add(couponData.getCashAmount());
				cardCouponPrivilege = cardCouponPrivilege.add(couponData.getCashAmount());
				aboutPrice();
			}
			break;
			case "DISCOUNT": {// 折扣券
				couponsData.getDiscountList().add(couponData.getDiscount());
			}
			break;
			default: {

			}
			break;
		}

		aboutPrice();

		// One id is added per use, so applying a coupon twice stores it twice. showCouponData
		// counts these for the use count.
		currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());

		showCouponData();
	}


	@FXML
	public void onProperty() {
	}

	protected void keyActionCredit() {

		aboutPrice();

		CateDialogHelper.getInstance().loadDialogDataUrl(FindDebtorController.PANE_NAME).show();

		// The confirm listener picks the debtor and runs credit checkout. Cancel restores the
		// previous pay model.
		BrilezoController.getController(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {

			@Override
			public void onConfirm(CreditUserData data) {
				curCreditUser = data;
				creditCheckout(curCreditUser);
			}

			@Override
			public void onCancel() {
				selectOldPayModel();
			}
		});

	}

	@Override
	protected void onStartRepeat() {

		// The flag is cleared first, so the reset below runs once per refresh request. Later
		// repeats keep the current payment state.
		if (cateSM.isNeedRefreshCheckout()) {
			cateSM.setNeedRefreshCheckout(false);

			remark = "";
			curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
			couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
			curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

			lfMemberNum.clear();
			payMember = null;
			curCreditUser = null;
			curPayModelData = null;
			// Both lists are emptied before refilling, so pay models and amounts from the previous
			// order never carry over or duplicate.
			paidDataMap.clear();
			payModelDatas.clear();

			cateSM.getUnionRecordHashMap().clear();

			for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete()) {

				// 未开启显示时跳过 union 支付方式
				if (payModelData.getPayType().equals("union") && !cateSM.getUnionShow()) {
					continue;
				}

				payModelDatas.add(payModelData);
			}

			currOrderInfoDataList.clear();
			currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());
			// Coupons always live on the first order. Dropping its container and used ids here
			// makes plusCoupon create a fresh container.
			currOrderInfoDataList.get(0).setCouponsData(null);
			currOrderInfoDataList.get(0).getUsedCouponIdList().clear();

			cbUseMember.setSelected(false);

			btnReMember.setManaged(false);
			btnReMember.setVisible(false);

			checkboxInvoice.setSelected(false);

			lfPayment.getTextField().setEditable(true);

			tbMemberPhone.setSelected(true);

			checkBoxPay.setSelected(false);

			isRefreshProductPrice = true;


			clearPaymentDatas();

			showData();

			if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0) {
				// A member id of 0 means the order has no member. Otherwise an exact member query
				// is sent, but only if the "cate" client has a worker; without one, nothing is
				// sent.
				if (currOrderInfoDataList.get(0).getMemberId() != 0) {


					ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
					actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));

					if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
						BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
					}
				}
			}
			showCouponData();
		}

		if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
			// Only checked while checkout is the root pane. With online method 1, an eat-in order
			// whose table id is missing from the table map leaves for the main pane. The return
			// also skips the hybrid pay visibility update.
			if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && currOrderInfoDataList != null && currOrderInfoDataList.size() > 0
					&& currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
				CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!", 1);
				CateAppManager.getInstance().go2MainPane();
				return;
			}
		}

		// Re-read on every repeat from user config, defaulting to shown.
		checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
	}


	private void showCouponData() {
		btnCleaPaperCoupon.setVisible(currOrderInfoDataList.get(0).getCouponsData() != null);

		ArrayList<CouponData> couponDatas = db.getCouponTable().getDataByFastFood();

		// The pager panel is shown only with two or more coupons; with 0 or 1 it is hidden.
		if (couponDatas.size() > 1) {

			if (couponPageBean == null) {
				couponPageBean = new PageBean(couponDatas.size(), maxShowCount);
			} else {
				couponPageBean.initData(couponDatas.size(), maxShowCount);
			}

			couponPageBean.setCurPage(curCouponPage);

			int pagesSize = couponPageBean.getPageSize();

			// Pages are 1-based. For example, 12 coupons at 5 per page gives page 2 as indices 5
			// to 10, and page 3 as 10 to 15, clamped to 12.
			int firstIndex = (curCouponPage - 1) * pagesSize;
			int toIndex = curCouponPage * pagesSize;
			if (toIndex > couponDatas.size())
				toIndex = couponDatas.size();

			if (firstIndex > toIndex) {
				firstIndex = 0;
				couponPageBean.setCurPage(1);
			}

			List<CouponData> cardInfoDatas = couponDatas.subList(firstIndex, toIndex);

			// 设置选中与使用次数
			for (CouponData cardInfo : cardInfoDatas) {
				// Selection and use count are recomputed from the order on every render, so cells
				// never keep flags from another order.
				int useCount = currOrderInfoDataList.get(0).getUsedCouponCountById(cardInfo.getId());
				if (useCount > 0) {
					cardInfo.setSelected(true);
					cardInfo.setUseCount(useCount);
				} else {
					cardInfo.setSelected(false);
					cardInfo.setUseCount(0);
				}
			}

			couponCellManager.setDatas(cardInfoDatas);

			if (curCouponPage == 1) {
				// removeAll drops every copy of the style, since repeated renders may have added
				// it more than once.
				buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
			} else {
				buttonMainLeft.getStyleClass().add("button-arrows-exceed");
			}

			// A page count of 0 counts as the last page.
			if (curCouponPage == couponPageBean.getPageCount() || couponPageBean.getPageCount() == 0) {
				buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
			} else {
				buttonMainRight.getStyleClass().add("button-arrows-exceed");
			}

			vbPaperCoupon.setVisible(true);
			vbPaperCoupon.setManaged(true);
		} else {
			vbPaperCoupon.setVisible(false);
			vbPaperCoupon.setManaged(false);
		}
	}

}
