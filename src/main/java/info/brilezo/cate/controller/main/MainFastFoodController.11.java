package info.brilezo.cate.controller.main;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.cate.controller.dialog.ProductCountDialogController;
import info.brilezo.cate.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.cate.controller.dialog.TempProductController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * Fast-food screen controller. It holds the product list, a numeric keypad that types into either
 * the search field or the payment field, and checkout. Line edits apply only to items whose order
 * id is 0.
 */
public class MainFastFoodController extends BrilezoController {

	public static final String PANE_NAME = "main/main_fast_food";

	@FXML
	private TextField tfProductSearch;	// 菜品编码/拼音
	
	@FXML
	private ListView<OrderDetailData> lvProduct;

	private CateSerializableManager cateSM;
	
	private OrderDetailData curOrderDetailData = null; // 当前选中的菜品
	
	/**
	 * Keyed by pay type, the same string as PayModelData.getPayType(). The full-amount button sums
	 * every entry except the current type.
	 */
	private HashMap<String, BigDecimal> paidDataMap; // 存放修改过的支付信息
	
	private PayModelData curPayModelData = null; // 当前选择的支付方式
	
	@FXML
	private LabelTextFieldLabelPane lfPayment;	// 付款金额
	
	@FXML
	private Button btnDel;	// 删除
	
	@FXML
	private Button btnFull; // 全款
	
	@FXML
	private Button btnCheckout;	//	结账
	
	@FXML
	private Button btnPoint;	//	点

	private String keyboardValue = "";	// 小键盘的值指向
	
	private boolean isSearchFocus = false; // 判断搜索栏是否获取焦点
	
	private boolean isPayMemtFocus = false; // 判断付款金额是否获取焦点
	
	
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //应付金额
	
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 实付总金额
	
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 已付了的钱(不包括现金)
	
	private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //应退
	
	/**
	 * Millisecond timestamp of the last accepted checkout click. It is compared against a 3000 ms
	 * window.
	 */
	private long currentTime = 0; // 上次点击结账的时间
	
	private boolean isAutoProperty = false;	//是否自动弹出属性
	
	
	
	@FXML
	public void setKeyboardClick(ActionEvent btn) {	// 小键盘
		// With neither field focused, keyboardValue keeps whatever it held from the last key
		// press.
		if(isSearchFocus){
			keyboardValue = tfProductSearch.getText().trim();
		}else if(isPayMemtFocus){
			keyboardValue = lfPayment.getTextField().getText().trim();
		}
		Button button = (Button) btn.getSource();
		// sb starts from the value read above. Only the point and digit branches use it; delete
		// trims keyboardValue directly.
		StringBuilder sb = new StringBuilder(keyboardValue);
		if(button == btnCheckout){
			// 3秒内不允许重复结账
			if(System.currentTimeMillis() - currentTime > 3000L){
				currentTime = System.currentTimeMillis();
				// Checkout is refused only when all three hold: nothing due, nothing to refund,
				// and no items in the list.
				if(shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
						&& shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
						&& lvProduct.getItems().size() == 0){
					CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
					return;
				}
				// Refused when no payment has been recorded and the payment field is blank.
				if(allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
						&& lfPayment.getTextField().getText().isEmpty()){
					CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
					return;
				}
				goCheckout();
			}else{
				CateDialogHelper.getInstance().showToastDialog("点击过频繁!", 1);
			}
		}else if(button == btnDel){
			if(keyboardValue.length() > 0){
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		}else if(button == btnPoint){
			keyboardValue = sb.append(".").toString();
		}else if(button == btnFull){
			if(curPayModelData == null){
				CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
				return;
			}
			// Full amount always moves keypad input to the payment field, even for the online
			// types that return just below without filling.
			isPayMemtFocus = true;
			isSearchFocus = false;
			// 线上类支付方式不填充全款
			if(curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay")
					&& cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")
					|| curPayModelData.getPayType().equals("union_online")){
				return;
			}
			BigDecimal otherPayAmount = havePaid;
			for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()){
				if(!payData.getKey().equals(curPayModelData.getPayType())){
					otherPayAmount = otherPayAmount.add(payData.getValue());
				}
			}
			// The remainder for the current pay type is clamped at zero. Example: shouldAmount
			// 100, havePaid 20, map {cash:30, card:10}, current type card gives other = 20 + 30 =
			// 50, so the field gets "50.00". If other were 120, it gets "0.00".
			keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1
					? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));
		}else{
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		if(isSearchFocus){
			tfProductSearch.setText(keyboardValue.trim());
		}else if(isPayMemtFocus){
			if(curPayModelData == null){
				return;
			}
			// The payment field is written for every type except wx, member_wallet, credit, and
			// alipay when the alipay setting is 1.
			if((!curPayModelData.getPayType().equals("alipay")
					|| cateSM.getCurSubbranchSettingData().getIsUseAlipay() != 1)
					&& !curPayModelData.getPayType().equals("wx")
					&& !curPayModelData.getPayType().equals("member_wallet")
					&& !curPayModelData.getPayType().equals("credit")){
				lfPayment.getTextField().setText(keyboardValue.trim());
			}
		}
	}
	
	@FXML
	public void onAdd() {	// 加
		if (curOrderDetailData != null) {
			// Items with a positive time price cannot be changed by add, minus or change count.
			if(curOrderDetailData.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				return;
			}
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			
			curOrderDetailData.plusCount();
			ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
			// The stock check sees only list items not flagged back-temp.
			for (OrderDetailData data : lvProduct.getItems()){
				if(!data.isBackTemp()){
					detailDatas.add(data);
				}
			}
			// The count is raised first so isStock checks the new total. If stock is short, the
			// increment is undone.
			if(!isStock(curOrderDetailData, detailDatas, false, curOrderDetailData.getCount())){
				curOrderDetailData.minusCount();
			}
			lvProduct.refresh();
			setBottom();
			
		}
	}
	
	@FXML
	public void onMinus() {	// 减
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				return;
			}
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				// When the count reaches zero the row is removed. A package first removes its
				// child detail rows from the list.
				if (curOrderDetailData.getCount() <= 0) {
					if(curOrderDetailData.getIsPackage() == CateTableData.TRUE){
						lvProduct.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
					}
					lvProduct.getItems().remove(curOrderDetailData);
				}
				lvProduct.refresh();
				setBottom();
			}
		}
	}
	
	@FXML
	public void onChangeCount() {	// 改量
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				return;
			}
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			
			// The listener reads curOrderDetailData when the dialog reports, not when the dialog
			// was opened.
			BrilezoController.getController(ProductCountDialogController.class)
			.setProductCountListener(new ProductCountDialogController.productCountListener() {
				
				@Override
				public void setProductCount(int count) {
					// The old count is kept so it can be restored if the stock check rejects the
					// new one.
					int oCount = curOrderDetailData.getCount();
					curOrderDetailData.setCount(count);
					ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
					for (OrderDetailData data : lvProduct.getItems()){
						if(!data.isBackTemp()){
							detailDatas.add(data);
						}
					}
					if(!isStock(curOrderDetailData, detailDatas, false, curOrderDetailData.getCount())){
						curOrderDetailData.setCount(oCount);
					}
					
					refresh();
				}
			});
		}
	}
	
	@FXML
	public void onDelete() {	// 删除
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(curOrderDetailData.getIsPackage() == CateTableData.TRUE){
				lvProduct.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
			}
			lvProduct.getItems().remove(curOrderDetailData);
			if(lvProduct.getItems().size() == 0){
				curOrderDetailData = null;
			}
		}
	}
	
	
	@FXML
	public void onProperty() {	// 属性
		if(curOrderDetailData != null){
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// Per the messages, type 3 is a temporary product and type 7 is a
			// one-dish-multiple-flavour product. Neither has properties.
			if(curOrderDetailData.getProductType() == 3){
				CateDialogHelper.getInstance().showToastDialog("临时商品没有属性", 1);
				return;
			}else if(curOrderDetailData.getProductType() == 7){
				CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
				return;
			}
			ProductData productData = curOrderDetailData.getProductData();
			if(productData.getProperties() != null && productData.getProperties().size() > 0){
				CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
				
				// The dialog is given curOrderDetailData itself, so the lists, prices and texts
				// are snapshotted here for cancel to restore. The lists are new ArrayLists holding
				// the same element objects, so cancel restores membership, not changes made inside
				// an element.
				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>(); //用来保存以下属性
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()){
					propertys.add(data);
				}
				
				ArrayList<OrderDetailMethodData> methods = new ArrayList<>(); //用来保存以下做法
				methods.clear();
				for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData.getMethodDataList()){
					methods.add(orderDetailMethodData);
				}
				final BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
				final BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
				final String  methodText = curOrderDetailData.getMethodText();
				final String propertyText = curOrderDetailData.getPropertyText();
				// The same pane serves onMethod, which opens it with 2 instead of 1.
				BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(1 , curOrderDetailData);
				BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
					
					@Override
					public void onPropertyMothedConfrim() {
						refresh();
						
					}
					
					@Override
					public void onPropertyMothedCancel() {
						if(curOrderDetailData != null){
							curOrderDetailData.setMethodDataList(methods);
							curOrderDetailData.setPropertyDataList(propertys);
							curOrderDetailData.setMethodPrice(methodPrice);
							curOrderDetailData.setPropertyPrice(propertyPrice);
							curOrderDetailData.setMethodText(methodText);
							curOrderDetailData.setPropertyText(propertyText);
						}
						
						refresh();
					}
				});
				
				
			}else{
				// isAutoProperty suppresses this toast for one call and is then cleared.
				if(!isAutoProperty){
					CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
				}
				isAutoProperty = false;
			}
		}
	}
	
	@FXML
	public void onMethod() {	// 做法
		if(curOrderDetailData != null){
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// Packages are rejected before the store-wide method list is consulted.
			if(curOrderDetailData.getIsPackage() == ProductData.TRUE){
				CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
				return;
			}
			// Methods come from the store list, not the product. An empty list means the dialog
			// never opens.
			ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDatas();
			if(methodDatas.size() > 0){
				CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<>(); //用来保存以下属性
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()){
					propertys.add(data);
				}
				
				ArrayList<OrderDetailMethodData> methods = new ArrayList<>(); //用来保存以下做法
				methods.clear();
				for (OrderDetailMethodData orderDetailMethodData : curOrderDetailData.getMethodDataList()){
					methods.add(orderDetailMethodData);
				}
				final BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
				final BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
				final String  methodText = curOrderDetailData.getMethodText();
				final String propertyText = curOrderDetailData.getPropertyText();
				BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(2 , curOrderDetailData);
				BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {
					
					@Override
					public void onPropertyMothedConfrim() {
						refresh();
						
					}
					
					@Override
					public void onPropertyMothedCancel() {
						if(curOrderDetailData != null){
							curOrderDetailData.setMethodDataList(methods);
							curOrderDetailData.setPropertyDataList(propertys);
							curOrderDetailData.setMethodPrice(methodPrice);
							curOrderDetailData.setPropertyPrice(propertyPrice);
							curOrderDetailData.setMethodText(methodText);
							curOrderDetailData.setPropertyText(propertyText);
						}
						
						refresh();
					}
				});
			}else{
				CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
			}
			
		}
	}
	
	@FXML
	public void onTemp() { // 临时
		CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
		BrilezoController.getController(TempProductController.class)
		.setTempProductConfirm(new TempProductController.TempProductListener() {
			
			@Override
			public void onConfirm(OrderDetailData curOrderDetailData) {
				lvProduct.getItems().add(curOrderDetailData);
				// The new temporary item is appended last, so selecting the last index selects it.
				lvProduct.getSelectionModel().select(lvProduct.getItems().size()-1);
			}
		});
	}
	
	@FXML
	public void onRemark() { // 备注
		if (curOrderDetailData == null)
			return;
		
		if(curOrderDetailData.getOrderId() != 0){
			CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
			return;
		}
		
		CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {
			
			@Override
			public void accept(String t) {
				curOrderDetailData.setRemark(t);
				refresh();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@FXML
	public void onChangePrice() { // 改价
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// Per the messages, coupon type 2 marks a gifted item and product type 4 a weighed
			// item. Both are refused before the permission check.
			if(curOrderDetailData.getCouponType() == 2){
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
			}else if(curOrderDetailData.getProductType() == 4){
				CateDialogHelper.getInstance().showToastDialog("称重商品不能改价", 1);
			}else if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_change_price")){
				changePrice(CateSerializableManager.getInstance().getCurStaffAccountData());
			}else{
				CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
				// Without the permission, another staff member must verify. That account must
				// itself hold eat_product_change_price.
				CateDialogHelper.getInstance()
				.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
					
					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						if(staffAccountData.getPermissionList().contains("eat_product_change_price")){
							changePrice(staffAccountData);
						}else{
							CateDialogHelper.getInstance().showToastDialog("您没有菜品改价权限！", 1);
						}
					}
				});;
			}
			
		}
		
	}
	
	
	private void changePrice(StaffAccountData staffAccountData){
		CateDialogHelper.getInstance()
		.loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
		// The dialog receives the approving staff account, which may not be the logged-in one,
		// plus the current base price.
		BrilezoController.getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
		BrilezoController.getController(ProductChangePriceDialogController.class)
		.setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
			
			@Override
			public void setProductNewPrice(String price) {
				BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
				// The entered price becomes the plain base price: discount is reset to 1 and
				// coupon to zero.
				curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal
						.getBigDecimal("1"));
				curOrderDetailData
						.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
				curOrderDetailData.setBasePrice(newBasePrice);
				refresh();
			}
		});
	}

	

}
