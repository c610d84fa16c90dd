package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.bigDecimal2String_2;
import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.getBigDecimal;

public class CheckoutController extends BrilezoController {
    @FXML
    private Label lbCheckOutTime;
    private String fmtCheckOutTime;

    @FXML
    private Label labelTableName;
    @FXML
    private Label labelEatCount;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelOrderTime;
    private String fmtEatCount;
    private String fmtOrderNum;
    private String fmtOrderTime;
   
    @FXML
    private ImageView imageEdit;
    @FXML
    private ToggleButton tbOrderedProduct;
   

    @FXML
    private Label labelAllAmount;
    @FXML
    private Label labelGiftCount;
    @FXML
    private Label labelCouponAmount;
    @FXML
    private Label labelPaidAmount;
    @FXML
    private Label labelRefundAmount;
    
    private String fmtGiftCount;
    private String fmtAllAmount;
    private String fmtCouponAmount;
    
    

    @FXML
    private Label lbMemberLevel;
    @FXML
    private Label lbMemberName;
    @FXML
    private Label lbMemberCardNum;
    @FXML
    private Label lbMemberPhone;
    @FXML
    private Label lbMemberPoint;
    @FXML
    private Label lbMemberBalance;
    @FXML
    private Label lbMemberLevelName;
    @FXML
    private ListView<MarketDiscountData> lvMemberInfo;
   
    @FXML
    private CheckBox cbUseMember;
    
    
    

    @FXML
    private HBox hboxReCheckout;
    @FXML
    private CheckBox chbRePay;
    
    
    

    @FXML
    private FlowPane flowPanePayment;
    
    @FXML
    private LabelTextFieldLabelPane lfPayment;
    

    private ArrayList<PayModelData> payModelDatas;
    

    private PayModelData curPayModelData = null;
    
    private CateSerializableManager cateSM;
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;
    private CateDatabaseManager db;
    @FXML
    private Button btnPreCheckout;


    /**
     * Total item count across all orders, rebuilt on each refresh.
     */
    private int count = 0;
    private BigDecimal allAmount = BIG_DECIMAL_ZERO;
    private BigDecimal orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
    
    /**
     * 100 means no discount; the value is a percentage out of 100.
     */
    private BigDecimal curDiscount = getBigDecimal("100");
    private BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BIG_DECIMAL_ZERO;


    
    
    private BigDecimal shouldAmount = BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = BIG_DECIMAL_ZERO;
    private BigDecimal memberDiscountPrivilege = BIG_DECIMAL_ZERO;
    private BigDecimal cardDiscountPrivilege = BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BIG_DECIMAL_ZERO;
    
    
    
    /**
     * Amount already received on the existing trade; zero on a first checkout.
     */
    private BigDecimal havePaid = BIG_DECIMAL_ZERO;
    private BigDecimal havePaidTemp = BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BIG_DECIMAL_ZERO;
    
    private MemberInfoData payMember;
    /**
     * Paid amounts keyed by pay type, for example "union", "wx", "alipay", "member_wallet" or
     * "union_online".
     */
    private HashMap<String,BigDecimal> paidDataMap;
    
    private boolean isRecheckout = false;
    private PaidInfoData curPaidInfo;
    private int peopleCount = 0;
    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private Button btnReMember;

    /**
     * Refreshes the whole checkout screen from currOrderInfoDataList. The first order supplies the
     * table, ids, trade and checkout settings, and all orders are summed for amounts and counts.
     * It returns to the main pane early when the table, order or checkout state is invalid.
     */
    private void showData() {
        if(payMember==null){
            lbMemberLevel.setText("");
            lbMemberName.setText("");
            lbMemberCardNum.setText("");
            lbMemberPhone.setText("");
            lbMemberPoint.setText("");
            lbMemberBalance.setText("");
            lbMemberLevelName.setText("暂无数据");
            lvMemberInfo.getItems().clear();
        }
        chbRePay.setSelected(false);
        lbCheckOutTime.setText(String.format(fmtCheckOutTime, 
                BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));
       // The missing-table check runs only when this controller is the root pane and the online
       // method is 1. It applies only to eat-in orders.
       if( CateAppManager.getInstance().getRootController() instanceof CheckoutController 
               && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)  {
           if(currOrderInfoDataList != null && currOrderInfoDataList.size() > 0
                   && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"))
           {
               if(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId())==null)
               {
                   CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!",1);
                   CateAppManager.getInstance().go2MainPane();
                   return;
               }
           }
       }
       
       
        // An order id of 0 is treated as an order that was never stored, so checkout is abandoned
        // before any totals are computed.
        if(currOrderInfoDataList==null || currOrderInfoDataList.size()==0|| currOrderInfoDataList.get(0).getId()==0){
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_checkout_exception"),2);
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        
        // Another device may have closed this eat-in order since it was opened. Any open scan-code
        // payment dialog is cancelled before leaving.
        if(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))){
            CateDialogHelper.getInstance().showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面", 2);
            if(BrilezoController.getController(ScanCodePayController.class)!=null){
          BrilezoController.getController(ScanCodePayController.class).onCancel();
          }
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        
        // setManaged(false) also removes the image from layout, so no empty gap is left.
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
          imageEdit.setManaged(false);
          imageEdit.setVisible(false);
        }else{
          imageEdit.setVisible(true);
          imageEdit.setManaged(true);
        }
        
        
        // Self-take orders cannot be pre-checked out or repaid, and their payment buttons are
        // hidden.
        if(currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")){
            btnPreCheckout.setDisable(true);
            chbRePay.setDisable(true);
            flowPanePayment.setVisible(false);
            checkBoxPay.setVisible(false);
            checkBoxPay.setManaged(false);
        }else{
            btnPreCheckout.setDisable(false);
            chbRePay.setDisable(false);
            flowPanePayment.setVisible(true);
            checkBoxPay.setVisible(true);
            checkBoxPay.setManaged(true);
        }
        
        

        // compareTo returning 1 means strictly greater than zero, so a recorded amount of zero
        // leaves the field empty.
        if( curPayModelData!=null && paidDataMap.get(curPayModelData.getPayType())!=null && paidDataMap.get(curPayModelData.getPayType()).compareTo(BIG_DECIMAL_ZERO)==1){	
          lfPayment.getTextField().setText(bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        }
        else{
            lfPayment.getTextField().setText("");
        }
        

        
        // Running totals are reset on every call so that showing the data again does not add the
        // same orders twice.
        discountPrivilege = BIG_DECIMAL_ZERO;
        maLingPrivilege = BIG_DECIMAL_ZERO;
        shouldAmount = BIG_DECIMAL_ZERO;
        changeAmount = BIG_DECIMAL_ZERO;
        allPayAmount = BIG_DECIMAL_ZERO;
        shouldRefund = BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = BIG_DECIMAL_ZERO;
        int pCount = 0;
        int giveCount = 0;
        count = 0;
        allAmount = BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
        for(OrderInfoData orderInfoData:currOrderInfoDataList){
            // Details are reloaded from the database for each order, so totals reflect the current
            // stored rows and not a cached list.
            orderInfoData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
            
            pCount+=orderInfoData.getPeopleCount();
            giveCount+= OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
            count+=OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());

        }
        peopleCount = pCount;
        labelEatCount.setText(String.format(fmtEatCount,peopleCount));
        labelGiftCount.setText(String.format(fmtGiftCount,giveCount));
        labelAllAmount.setText(String.format(fmtAllAmount,allAmount));
        labelCouponAmount.setText(String.format(fmtCouponAmount,"0.00"));
        
        
        
        
        // A trade id of 0 means this is a first checkout. Otherwise the order is being checked out
        // again against an existing trade.
        if(currOrderInfoDataList.get(0).getTradeId()==0){
        	isRecheckout = false;
        	havePaid = BIG_DECIMAL_ZERO;
        	havePaidTemp = BIG_DECIMAL_ZERO;
        	labelPaidAmount.setVisible(false);
        	labelRefundAmount.setVisible(false);
        	hboxReCheckout.setManaged(false);
        	hboxReCheckout.setVisible(false);
        	chbRePay.setVisible(false);
        	btnPreCheckout.setDisable(false);
            aboutPaymentStatus(isRecheckout,false,false);
            // A null result means no earlier partial payment. A non-null one locks the pay
            // checkbox and restores each channel's paid amount.
            curPaidInfo =JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if(curPaidInfo!=null){
                checkBoxPay.setDisable(true);
                checkBoxPay.setSelected(true);
                // Each channel amount above zero goes into paidDataMap under its pay type key. Its
                // union record, if an id is set, is cached by that record's pay type.
                if(curPaidInfo.getUnionPaidAMount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("union", curPaidInfo.getUnionPaidAMount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                if(curPaidInfo.getWxPaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                if(curPaidInfo.getAliPaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                // Wallet payments carry no union record, so only the amount is restored.
                if(curPaidInfo.getWalletPaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
                }
                if(curPaidInfo.getUnionOnlinePaidAmount().compareTo(BIG_DECIMAL_ZERO)==1){
                    paidDataMap.put("union_online", curPaidInfo.getUnionOnlinePaidAmount());
                    if(curPaidInfo.getUnionRecordId()!=0)
                    {
                        UnionRecordData unionRecordData  =db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                // A member recorded with the earlier payment is restored and locked, so the payer
                // cannot be switched.
                if(curPaidInfo.getMember()!=null){
                    payMember=curPaidInfo.getMember();
                    initMemberData(payMember,true);
                    cbUseMember.setDisable(true);
                }else{
                    cbUseMember.setDisable(false);
                }
            }else{
                cbUseMember.setDisable(false);
                checkBoxPay.setDisable(false);
                btnReMember.setManaged(false);
                btnReMember.setVisible(false);
            }
        	
        }else{
            
        	isRecheckout = true;
        	// On re-checkout, the amount already paid comes from the old trade's income amount. It
        	// is later compared with the new total to find what must be refunded.
        	OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
        	havePaid = orderTradeDataOld.getIncomeAmount();
        	havePaidTemp = orderTradeDataOld.getIncomeAmount();
        	labelPaidAmount.setVisible(true);
        	labelRefundAmount.setVisible(true);
        	chbRePay.setVisible(true);
            hboxReCheckout.setManaged(true);
            hboxReCheckout.setVisible(true);
            // Without repay, a re-checkout only allows cash and union; see aboutPaymentStatus.
            aboutPaymentStatus(isRecheckout,false,false);
            btnPreCheckout.setDisable(true);
            curPaidInfo = null;
            cbUseMember.setDisable(false);
            checkBoxPay.setDisable(false);
        }
        tbOrderedProduct.setSelected(true);
        initProduct();
        
        String floorTable ;
        // A floor id of 0 means the table has no floor. If the floor is missing from the map, the
        // label becomes "_" followed by the table name.
        if(currOrderInfoDataList.get(0).getSubbranchFloorId()==0){
            floorTable =currOrderInfoDataList.get(0).getTableName();
        }else {
            SubbranchFloorData data = CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId());
            floorTable = String.format("%s_%s",data==null?"":data.getFloorName(),currOrderInfoDataList.get(0).getTableName());
        }
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
        	// With online method 1 the daily serial number is left out of the table label.
        	if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod()==1){
        	  labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
        	}else{
        	  labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable,currOrderInfoDataList.get(0).getDailySerialNumber()));
        	}
        	
        }
        else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
        	labelTableName.setText(String.format("%s", "自取"));
        }
        
        
        String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
        // Shows only the last seven digits of the order id, so the id must have at least seven
        // digits or substring throws. For example, 12345678901 is shown as 5678901.
        labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length()-7,idstr.length())));
        labelOrderTime.setText(String.format(fmtOrderTime, BrilezoUtilsDateTime.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        
        if(!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()){
            curDiscount = getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
            // The checkout discount is a percentage out of 100, and only the discount base amount
            // is discounted. For example, discount 85 on a base of 200.00 gives (100-85)*200/100 =
            // 30.00, rounded half-up to two places.
            discountPrivilege = getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount)
                    .divide(getBigDecimal("100"), 2,BigDecimal.ROUND_HALF_UP);
        }
        if(!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()){
            couponPrivilege = getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        }
        if(!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()){
            maLingPrivilege = getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
        }
        
        cardCouponPrivilege = BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BIG_DECIMAL_ZERO;
      
        // Coupon card amounts are summed; a null parse result or a null list leaves the sum at
        // zero.
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(),CouponsData.class);
        
        if( couponsData!=null &&  couponsData.getCouponList()!=null){
          for(BigDecimal coupon : couponsData.getCouponList()){
            cardCouponPrivilege = cardCouponPrivilege.add(coupon);
          }
        }
        
            
            // aboutPrice must run after every privilege above is set, and initPayModel after it,
            // so that the payment list sees the final amounts.
            aboutPrice();
            initPayModel();
            
        }
    
    
    
    
    /**
     * Sets each payment mode's disabled flag. On re-checkout without repay only cash and union
     * stay enabled, and repay enables all. On a first checkout all modes are enabled unless a
     * hybrid payment is in progress.
     */
    public void aboutPaymentStatus(boolean isRechcekout,boolean isRePay,boolean isHybirdPay){
		for(PayModelData payModelData : payModelDatas){
			
			if(isRechcekout){
                if(isRePay){
                    payModelData.setDisable(false);
                }else {
                    if(payModelData.getPayType().equals("cash") || 
                            payModelData.getPayType().equals("union")){
                        payModelData.setDisable(false);
                    }else
                        payModelData.setDisable(true);
                }
            } 
            else{
                if(isHybirdPay){
                    // hybrid payment leaves the current states unchanged
                }else{
                    payModelData.setDisable(false);
                }

                
            }
		}

        // Rebuilds the payment buttons so the new disabled flags take effect.
        initPayModel();
	}

}
