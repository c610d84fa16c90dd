package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.FastFoodMemberPayController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.main.child.PosPayRecordController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

public class MainFastFoodController extends BrilezoController {

	public final static String PANE_NAME = "main/main_fast_food";

	@FXML
	private LabelTextFieldLabelPane lfPayment;
	@FXML
	private CheckBox checkBoxPay;

	private CateAppManager cateApp;
	private CateSerializableManager cateSM;

	private MemberInfoData payMember;
	/**
	 * Stays null until coupon data has been paged in.
	 */
	private PageBean couponPageBean = null;

	private int curCouponPage = 1;

	/**
	 * 优惠相关的数据字段
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	// 优惠券汇总优惠
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 抹零总额
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 应付总额
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 卡折扣优惠
	private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 卡券优惠金额
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 会员折扣
	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	// 已支付总额
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 已支付方式和支付金额
	private HashMap<String, BigDecimal> paidDataMap;

	private ArrayList<OrderInfoData> orderInfoDatas;

	private ArrayList<PayModelData> payModelDatas;

	private OrderInfoData curOrderInfoData;

	@FXML
	public void onCouponUp() {
		if (curCouponPage > 1) {
			curCouponPage--;
			showCouponData();
		}
	}

	@FXML
	public void onCouponDown() {
		// Paging down needs a loaded page bean and stops at its page count; pages are 1-based.
		if (couponPageBean != null && curCouponPage < couponPageBean.getPageCount()) {
			curCouponPage++;
			showCouponData();

		}
	}

	@FXML
	private ListView<OrderDetailData> lvProduct;

	@FXML
	public void onBackFood() {
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
			ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
			ArrayList<OrderDetailData> unOrderDetails = new ArrayList<OrderDetailData>();
			// Keeps only submitted lines with a non-zero count. Everything else is removed from
			// the current order's own detail list, not from a copy.
			for (OrderDetailData data : curOrderInfoData.getOrderDetailDatas()) {
				if (data.getOrderId() != 0 && data.getCount() != 0) {
					continue;
				}
				unOrderDetails.add(data);
			}
			curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);

			if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
				CateDialogHelper.getInstance().showToastDialog("当前没有已点菜品，不能退菜", 1);
				return;
			}

			CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME).show();
			orderInfoDatas.add(curOrderInfoData);
			BrilezoController.getController(CheckoutOrderFoodBackController.class).setOrderData(orderInfoDatas);
			BrilezoController.getController(CheckoutOrderFoodBackController.class)
					.setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {

						@Override
						public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
							// 刷新订单明细
							if (orderDetailDatas.size() > 0) {
								// Details returned by the refund dialog are inserted at the top of
								// the product list before totals are recomputed.
								MainFastFoodController.this.lvProduct.getItems().addAll(0, orderDetailDatas);
							}

							showCheckoutData();
						}
					});
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
			// 授权操作
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permissionList) {
							// This is a substring check on the returned permission text.
							if (permissionList.contains("eat_product_cancel")) {
								ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
								ArrayList<OrderDetailData> unOrderDetails = new ArrayList<OrderDetailData>();
								// After authorization, only unsubmitted lines (orderId 0) are
								// dropped; submitted lines with a zero count stay.
								for (OrderDetailData data : curOrderInfoData.getOrderDetailDatas()) {
									if (data.getOrderId() == 0) {
										unOrderDetails.add(data);
									}
								}
								curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);

								orderInfoDatas.add(curOrderInfoData);
								if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
									CateDialogHelper.getInstance().showToastDialog("当前没有已点菜品，不能退菜", 1);
									return;
								}

								CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFoodBackController.PANE_NAME)
										.show();
								BrilezoController.getController(CheckoutOrderFoodBackController.class)
										.setOrderData(orderInfoDatas);
								BrilezoController.getController(CheckoutOrderFoodBackController.class)
										.setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {

											@Override
											public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
												if (orderDetailDatas.size() > 0) {
													MainFastFoodController.this.lvProduct.getItems()
															.addAll(0, orderDetailDatas);
												}

												showCheckoutData();
											}
										});
							} else {
								CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
							}
						}
					});
		}
	}

	// 非混合支付时清空支付数据
	private void isHybridPay(boolean isHybridPay) {
		if (!isHybridPay) {
			clearPaymentDatas();
		}
	}

	/**
	 * 清空支付方式,所有支付方式置位为0
	 */
	@FXML
	public void onClearPayModel() {
		CateDialogHelper.getInstance().showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new Consumer<ButtonType>() {

			@Override
			public void accept(ButtonType t) {
				if (t == ButtonType.OK) {
					// Clears both the paid map and every pay model amount so that totals
					// recomputed from either start at zero.
					paidDataMap.clear();
					for (PayModelData data : payModelDatas) {
						data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
					}

					showCheckoutData();
				}
			}
		});
	}

	public HashMap<String, BigDecimal> getPaidDataMap() {
		return paidDataMap;
	}

	@FXML
	public void onClearCoupon() {
		CateDialogHelper.getInstance().showConfirmDialog("确定清空所有纸质优惠券？", new Consumer<ButtonType>() {

			@Override
			public void accept(ButtonType t) {
				if (t == ButtonType.OK) {
					// Rows must be removed from the list before the shared coupon list is cleared,
					// because removeAll matches against that list's contents.
					MainFastFoodController.this.lvProduct.getItems()
							.removeAll(MainFastFoodController.this.cateSM.getCouponOrderDetails());
					MainFastFoodController.this.cateSM.getCouponOrderDetails().clear();
					MainFastFoodController.this.cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
					// Usage counts are reset so the coupon list no longer shows cleared coupons as
					// used.
					MainFastFoodController.this.cateSM.getUsedCouponHahsMap().clear();
					MainFastFoodController.this.cateSM.setCurCouponsData(null);
					showCouponData();
					aboutPrice();
				}
			}
		});
	}

	public void plusCoupon(CouponData item) {
		CouponsData couponsData = cateSM.getCurCouponsData();
		if (couponsData == null) {
			couponsData = new CouponsData();
			cateSM.setCurCouponsData(couponsData);
		}
		// CASH adds its amount and DISCOUNT its rate. Any other card type adds nothing to the
		// totals but is still counted as used.
		switch (item.getCardType()) {
		case "CASH":
			couponsData.getCouponList().add(item.getCashAmount());
			aboutPrice();
			break;
		case "DISCOUNT":
			couponsData.getDiscountList().add(item.getDiscount());
			break;
		}
		aboutPrice();

		// 记录每张优惠券的使用次数
		if (cateSM.getUsedCouponHahsMap().get(item.getId()) == null) {
			cateSM.getUsedCouponHahsMap().put(item.getId(), 1);
		} else {
			Integer count = cateSM.getUsedCouponHahsMap().get(item.getId());
			count = count + 1;
			cateSM.getUsedCouponHahsMap().put(item.getId(), count);
		}
		showCouponData();
	}

	@FXML
	public void onCheckMember() {
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		// Without mixed payment, earlier payment entries are cleared before the price is
		// recomputed and the remaining due is sent to the dialog.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();

		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
			orderInfoDatas.add(curOrderInfoData);
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodMemberPayController.PANE_NAME).show();
		// The remaining due is shouldAmount minus havePaid. Coupon, card coupon and rounding-off
		// savings go in as one sum. The three discounts are multiplied and rounded half-up to a
		// whole number, e.g. 100 × 0.9 × 0.95 = 85.5 → 86, so the dialog gets a value on the 100
		// scale.
		BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(
				shouldAmount.subtract(havePaid), checkBoxPay.isSelected(), curOrderInfoData.getModuleKey(),
				orderInfoDatas, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), payMember,
				paidDataMap.containsKey("member_wallet"),
				curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));

		BrilezoController.getController(FastFoodMemberPayController.class)
				.setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {

					@Override
					public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount,
							BigDecimal memberDiscount, boolean isClose) {
						// isClose means the member payment was taken: the discount is kept, the
						// wallet amount applied, and manual payment entry is locked. Otherwise the
						// previous pay model is restored.
						if (isClose) {
							curMemberDiscount = memberDiscount;
							useWalletPay(member, payAmount, checkBoxPay.isSelected());
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}
					}
				});
	}

	/**
	 * 判断库存不足
	 * @param orderDetailData detailData 
	 * @param detailDatas 订单明细数据
	 * @param isAdd 是否新增
	 * @param count 原有数量
	 * @return 库存足够时返回true
	 */
	private boolean isStock(OrderDetailData orderDetailData, ArrayList<OrderDetailData> detailDatas, boolean isAdd,
			int count) {
		// 产品不计库存时不做判断
		if (orderDetailData.getProductData() == null || orderDetailData.getProductData().getIsStock() == 0) {
			// Lines without product data, or for products that do not track stock, always pass.
			return true;
		}
		/**
		 * 1、统计明细中每种产品的数量并放入map
		 */
		HashMap<Long, Integer> submitProductCountMap = new HashMap<Long, Integer>();
		// Only unsubmitted lines (orderId 0) of stock-tracked products are summed per product id;
		// submitted lines are assumed to be counted in saleNum already.
		for (OrderDetailData data : detailDatas) {
			if (data.getOrderId() == 0 && data.getProductData() != null && data.getProductData().getIsStock() == 1) {
				if (submitProductCountMap.containsKey(data.getProductData().getId())) {
					submitProductCountMap.put(data.getProductData().getId(),
							submitProductCountMap.get(data.getProductData().getId()) + data.getCount());
				} else {
					submitProductCountMap.put(data.getProductData().getId(), data.getCount());
				}
			}
		}
		/**
		 * 2、统计当前数据与已有数据库的总数量
		 */
		ProductData product = cateSM.getProductMap().get(orderDetailData.getProductId());
		// Total demand is the saved sale count, plus unsubmitted quantities of this product, plus
		// this line's count. When editing (isAdd false), the line's previous count is subtracted.
		// E.g. saleNum 8, pending 3, new count 2 gives 13; with stockNum 12 this is rejected and
		// the toast shows 4 remaining.
		int usedCount = 0;
		if (submitProductCountMap.get(orderDetailData.getProductId()) != null) {
			if (isAdd) {
				usedCount = product.getSaleNum() + submitProductCountMap.get(orderDetailData.getProductId())
						+ orderDetailData.getCount();
			} else {
				usedCount = product.getSaleNum() + submitProductCountMap.get(orderDetailData.getProductId())
						+ orderDetailData.getCount() - count;
			}

			if (usedCount > product.getStockNum()) {
				CateDialogHelper.getInstance().showToastDialog(
						String.format("【%s】点餐数量超过剩余库存数量:%s ", product.getName(), (product.getStockNum() - product.getSaleNum())), 2);
				return false;
			}
		} else {
			if (isAdd) {
				usedCount = product.getSaleNum() + orderDetailData.getCount();
			} else {
				usedCount = product.getSaleNum() + orderDetailData.getCount() - count;
			}
			if (usedCount > product.getStockNum()) {
				CateDialogHelper.getInstance().showToastDialog(
						String.format("【%s】点餐数量超过剩余库存数量:%s ", product.getName(), (product.getStockNum() - product.getSaleNum())), 2);
				return false;
			}
		}
		return true;
	}

	@FXML
	public void onPosRecord() {
		cateApp.initRootPaneByFxmlName(PosPayRecordController.PANE_NAME);
	}
}
