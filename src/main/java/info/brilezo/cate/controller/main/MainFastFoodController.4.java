package info.brilezo.cate.controller.main;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class MainFastFoodController extends BrilezoController {
	private CateSerializableManager cateSM;
	private CateDatabaseManager db;
	
	private ArrayList<PayModelData> payModelDatas; // 支付方式数组
	private HashMap<String, BigDecimal> paidDataMap; // 交易数据
	private PayModelData curPayModelData = null; // 当前支付类型
	private PayModelData curPayModelDataTemp = null; //当前支付类型
	@FXML
	private LabelTextFieldLabelPane lfPayment; // 支付信息界面
	
	private PageBean couponPageBean = null;
	private int curCouponPage = 1;
	private BrilezoFlowCellManager<CouponData> couponCellManager;
	@FXML
	private Button btnCouponPageUp;
	@FXML
	private Button btnCouponPageDown;
	@FXML
	private Button btnClearCoupon;

	private void clearPaymentDatas(){
		lfPayment.getTextField().clear();
		paidDataMap.clear();
		for (PayModelData data : payModelDatas) {
			data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
		if (curPayModelData != null && curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
		}
		initPayModel();
	}
	
	private void resetPayway(){
		lfPayment.getTextField().setEditable(true);
	}
	
	// 切换老的支付方式
	private void selectOLdPayModel(){
		if (curPayModelDataTemp != null) {
			if (curPayModelData != null) {
				curPayModelData.setSelected(false);
			}
			// Old types are not restored; fall back to the first type, so the list must not be
			// empty.
			if (isOldPayModel(curPayModelDataTemp)) {
				curPayModelDataTemp = payModelDatas.get(0);
			}
			curPayModelDataTemp.setSelected(true);
			curPayModelData = curPayModelDataTemp;
			initPayModel();
		}
		// curPayModelData must already be set when there is no saved type.
		if(paidDataMap.containsKey(curPayModelData.getPayType())){
			lfPayment.getTextField().setText(
					paidDataMap.get(curPayModelData.getPayType()).compareTo(
							BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
			lfPayment.getTextField().selectEnd();
		}else{
			lfPayment.getTextField().clear();
		}
		aboutPrice();
	}
	
	private boolean isOldPayModel(PayModelData payModelData){
		return payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free") || payModelData.getPayType().equals("member_wallet")
				|| payModelData.getPayType().equals("credit")
				 || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && payModelData.getPayType().equals("alipay"))
				 || payModelData.getPayType().equals("union_online");
	}
	
	// 设置支付方式状态
	public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay){
		for (PayModelData payModelData : payModelDatas) {
			if (isRechcekout) {
				if (isRePay) {
					payModelData.setDisable(false);
				} else {
					// On re-checkout without re-pay, only cash and union stay enabled.
					if (payModelData.getPayType().equals("cash")|| payModelData.getPayType().equals("union")) {
						payModelData.setDisable(false);
					} else {
						payModelData.setDisable(true);
					}
				}
			} else {
				if (isHybirdPay) {
					if (!payModelData.getPayType().equals("free")) {
					} else {
					}
				} else {
					payModelData.setDisable(false);
				}
			}
		}
		initPayModel();
	}
	
	private void setPayment(){
		// LinkedHashMap keeps the current order: types already listed stay first, and types that
		// are new in the table are appended.
		LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
		for (PayModelData data : payModelDatas) {
			payMedelHashmap.put(data.getPayType(), data);
		}
		for (PayModelData data : db.getPayModelTable().getAllDataList()) {
			// With union hidden, union rows from the table are ignored, so a union entry that is
			// already listed stays as it was.
			if(!cateSM.getUnionShow() && data.getPayType().equals("union")){
				continue;
			}
			if (payMedelHashmap.get(data.getPayType()) != null) {
				if(data.getIsDelete() == CateTableData.TRUE){
					payMedelHashmap.remove(data.getPayType());
					if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
						// The current type was deleted, so the caller must choose a new one.
						curPayModelData = null;
					}
				}else{
					// The table row replaces the listed object but keeps its amount, selection and
					// disabled state.
					data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
					data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
					data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
					payMedelHashmap.put(data.getPayType(), data);
					if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
						// Point the current type at the replacing object so it stays the one held
						// in payModelDatas.
						curPayModelData = data;
					}
				}
			} else {
				if(data.getIsDelete() == CateTableData.FALSE){
					payMedelHashmap.put(data.getPayType(), data);
				}
			}
		}
		payModelDatas.clear();
		for (PayModelData data : payMedelHashmap.values()) {
			payModelDatas.add(data);
		}
		initPayModel();
	}
	
	private void showCouponData(){
		ArrayList<CouponData> couponDatas = db.getCouponTable().getDataByFastFood();
		couponPageBean = new PageBean(couponDatas.size(), 13);
		couponPageBean.setCurPage(curCouponPage);
		int pagesSize = couponPageBean.getPageSize();
		// Example: with 20 coupons, page 2 covers indexes 13 to 20, i.e. 7 items.
		int firstIndex = (curCouponPage - 1) * pagesSize;
		int toIndex = curCouponPage * pagesSize;
		if (toIndex > couponDatas.size()) {
			toIndex = couponDatas.size();
		}
		// A page past the end shows the first page instead; an exact end, such as page 3 of 26,
		// gives an empty page.
		if (firstIndex > toIndex) {
			firstIndex = 0;
			couponPageBean.setCurPage(1);
		}
		List<CouponData> cardInfoDatas = couponDatas.subList(firstIndex, toIndex);
		for (CouponData data : cardInfoDatas) {
			// Selection and use count come from the used-coupon map, keyed by coupon id.
			if(cateSM.getUsedCouponHahsMap().get(data.getId()) != null){
				data.setSelected(true);
				data.setUseCount((Integer) cateSM.getUsedCouponHahsMap().get(data.getId()));
			}else{
				data.setSelected(false);
				data.setUseCount(0);
			}
		}
		// Copy the page, since subList is only a view of couponDatas.
		couponCellManager.setDatas(new ArrayList<CouponData>(cardInfoDatas));
		if (curCouponPage == 1) {
			btnCouponPageUp.getStyleClass().removeAll("button-coupon-exceed");
		} else {
			btnCouponPageUp.getStyleClass().add("button-coupon-exceed");
		}
		// A page count of 0 means there are no coupons, so "down" counts as being at the end.
		if (curCouponPage == couponPageBean.getPageCount() || couponPageBean.getPageCount() == 0) {
			btnCouponPageDown.getStyleClass().removeAll("button-coupon-exceed");
		} else {
			btnCouponPageDown.getStyleClass().add("button-coupon-exceed");
		}
		// The paging buttons appear only when the coupons fill more than one page of 13.
		btnCouponPageUp.setManaged(couponDatas.size() > 13);
		btnCouponPageUp.setVisible(couponDatas.size() > 13);
		btnCouponPageDown.setManaged(couponDatas.size() > 13);
		btnCouponPageDown.setVisible(couponDatas.size() > 13);
		btnCouponPageUp.setDisable(curCouponPage == 1);
		btnCouponPageDown.setDisable(curCouponPage == couponPageBean.getPageCount() || couponPageBean.getPageCount() == 0);
		btnClearCoupon.setManaged(cateSM.getUsedCouponHahsMap().size() > 0);
		btnClearCoupon.setVisible(cateSM.getUsedCouponHahsMap().size() > 0);
	}
}
