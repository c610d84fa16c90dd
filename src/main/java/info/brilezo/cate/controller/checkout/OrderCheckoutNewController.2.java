package info.brilezo.cate.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class OrderCheckoutNewController extends BrilezoController {

  @FXML
  private Label labelCheckOutTime, labelTableName, labelEatCount, labelOrderNum, labelOrderTime,
      labelAllAmount, labelGiftCount, labelPaidAmount;

  @FXML
  private Label labelRefundAmount;

  @FXML
  private Label labelCouponAmount;

  @FXML
  private Label lbMemberNicName;
  @FXML
  private Label lbMemberPhone;

  private String fmtCheckOutTime, fmtEatCount, fmtOrderNum,
      fmtOrderTime, fmtGiftCount, fmtAllAmount, fmtCouponAmount;

  @FXML
  private LabelTextFieldLabelPane lfDiscount;

  @FXML
  private LabelTextFieldLabelPane lfCoupon;

  @FXML
  private LabelTextFieldLabelPane lfPayment;

  @FXML
  private CheckBox checkBoxPay;

  @FXML
  private CheckBox checkboxInvoice;

  @FXML
  private CheckBox chbRePay;

  private CateSerializableManager cateSerializableManager;

  private ArrayList<OrderInfoData> currOrderInfoDataList;

  private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, orderDiscountBaseAmount =
      BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
  private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

  private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

  private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

  private int count = 0;

  @FXML
  private ListView<OrderDetailData> listViewOrderDetails;
  private ObservableList<OrderDetailData> orderDetailDatas;

  @FXML
  private FlowPane flowPanePayment;

  @FXML
  private Label labelPaidTitle;
  @FXML
  private Label labelRefundTitle;

  private boolean coupon;

  private HashMap<String, BigDecimal> paidDataMap;

  @FXML
  private TextArea textAreaRemark;

  @FXML
  private GridPane gridPaneRefund;

  @FXML
  private Button buttonEdit;

  @FXML
  private ListView<OrderDetailData> listViewBackDetails;
  private ObservableList<OrderDetailData> backDetailDatas;

  @FXML
  private Button buttonPerCheckOut;

  private ResourceBundle rb;
  private CateDatabaseManager db;

  private MemberInfoData payMember;

  private boolean isClearMember = true;

  private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
  private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

  private int peopleCount = 0;
  private boolean isRecheckout = false;

  private CreditUserData curCreditUser;
  private PaidInfoData curPaidInfo;

  private void startRepeat(){
    // All widget updates below run on the JavaFX application thread, so startRepeat can be called
    // from any thread.
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // 上一笔如果是会员自动登录的，则清空。
        if (isClearMember) {
          // A member set by an automatic login survives only one refresh. The flag is put back to
          // true on the next line, so the following refresh clears the member unless someone sets
          // the flag to false again.
          payMember = null;
        }
        isClearMember = true;
        // 每次都需要清空上次的挂账用户。
        curCreditUser = null;
        OrderCheckoutNewController.this.chbRePay.setSelected(false);
        clearPaymentDatas();
        currOrderInfoDataList.clear();
        currOrderInfoDataList.addAll(cateSerializableManager.getCurOrderInfoDatas());
        // An empty order list means there is nothing to check out, so the screen goes back to the
        // main pane.
        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0) {
          CateDialogHelper.getInstance()
              .showToastDialog(rb.getString("tips_checkout_exception"), 2);
          CateAppManager.getInstance().go2MainPane();
          return;
        }
        // 如果这个订单已经结过帐了
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))){
          CateDialogHelper.getInstance().showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面",2);
          // Any open scan-code payment dialog is cancelled before leaving for the main pane.
          if(BrilezoController.getController(ScanCodePayController.class) != null){
            BrilezoController.getController(ScanCodePayController.class).onCancel();
          }
          CateAppManager.getInstance().go2MainPane();
          return;
        }

        if (CateSerializableManager.getInstance().getCurSubbranchSettingData()
            .getOnlineMethod() == 1) {
          //label布局
          buttonEdit.setManaged(false);
          buttonEdit.setVisible(false);
        } else {
          buttonEdit.setVisible(true);
          buttonEdit.setManaged(true);
        }
        // Self-take orders get no split checkout, no repay option and no payment choices.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
          //label布局
          buttonPerCheckOut.setManaged(false);
          buttonPerCheckOut.setVisible(false);
          chbRePay.setDisable(true);
          flowPanePayment.setVisible(false);
          checkBoxPay.setVisible(false);
          checkBoxPay.setManaged(false);

        } else {
          buttonPerCheckOut.setManaged(true);
          buttonPerCheckOut.setVisible(true);
          chbRePay.setDisable(false);
          flowPanePayment.setVisible(true);
          checkBoxPay.setVisible(true);
          checkBoxPay.setManaged(true);

        }
        // 0、初始化支付方式
        setPayment();

        // 1、重置界面上的输入数据
        lfDiscount.getTextField().setText(currOrderInfoDataList.get(0).getCheckoutDiscount());
        lfCoupon.getTextField().setText(currOrderInfoDataList.get(0).getCheckoutCoupon());
        lfPayment.getTextField().setText("");

        // 特殊要求
        textAreaRemark.setText("");

        // 开票
        checkboxInvoice.setSelected(false);
        // 重置会员信息
        lbMemberNicName.setVisible(false);
        lbMemberPhone.setVisible(false);

        // 2、初始化所有的金额。
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        int peopleCount = 0;
        int giveCount = 0;
        count = 0;
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
          // Details are reloaded from the database on every refresh and replace those the order
          // held. All totals below are summed from this fresh data.
          orderInfoData.setOrderDetailDatas(db.getOrderDetailTable()
                  .getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
          allAmount = allAmount
              .add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
          orderDiscountBaseAmount = orderDiscountBaseAmount
              .add(orderInfoData.getOrderDiscountBaseAmount());
          peopleCount += orderInfoData.getPeopleCount();
          giveCount += OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
          count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());

        }

        // The loop summed into a local peopleCount that shadows the field, so the total is copied
        // back here.
        OrderCheckoutNewController.this.peopleCount = peopleCount;
        checkBoxPay.setSelected(false);
        // A tradeId of 0 means the order has never been checked out. Any other value means a
        // re-checkout of an existing trade, whose income becomes the amount already paid.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
          isRecheckout = false;
          havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
          havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
          labelPaidTitle.setVisible(false);
          labelPaidAmount.setVisible(false);
          labelRefundTitle.setVisible(false);
          labelRefundAmount.setVisible(false);
          gridPaneRefund.setManaged(false);
          chbRePay.setVisible(false);
          aboutPaymentStatus(isRecheckout, false, false);
          // 未结账的订单读取已付款的金额
          curPaidInfo = JSON
              .parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
          if (curPaidInfo != null) {
            // 如果有读取到上次外部付款金额，强制进入结账状态
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);

            // A compareTo result of 1 means strictly positive, so zero amounts never enter
            // paidDataMap.
            if (curPaidInfo.getWxPaidAmount()
                .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
              paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
            }
            if (curPaidInfo.getAliPaidAmount()
                .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
              paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
            }
            if (curPaidInfo.getWalletPaidAmount()
                .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
              paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
            }
            // 读取已付款记录中的会员
            if (curPaidInfo.getMember() != null) {
              payMember = curPaidInfo.getMember();
            }

          } else {
            checkBoxPay.setDisable(false);

          }
        } else {
          isRecheckout = true;
          OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager()
              .getOrderTradeTable()
              .findDataById(currOrderInfoDataList.get(0).getTradeId());
          havePaid = orderTradeDataOld.getIncomeAmount();
          havePaidTemp = orderTradeDataOld.getIncomeAmount();
          labelPaidTitle.setVisible(true);
          labelPaidAmount.setVisible(true);
          labelRefundTitle.setVisible(true);
          labelRefundAmount.setVisible(true);
          gridPaneRefund.setManaged(true);
          chbRePay.setVisible(true);

          aboutPaymentStatus(isRecheckout, false, false);
          // 更新用户折扣等
          lfDiscount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(
              orderTradeDataOld.getOrderDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))));
          lfCoupon.getTextField()
              .setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeDataOld.getOrderCouponAmount()));
          // 隐藏分整结账
          buttonPerCheckOut.setVisible(false);
          buttonPerCheckOut.setManaged(false);

          curPaidInfo = null;
          checkBoxPay.setDisable(false);

        }

        String floorTable;
        // Floor id 0 means the table has no floor, so only the table name is shown. Otherwise the
        // text reads "floor_table", and the floor id must exist in the floor map.
        if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
          floorTable = currOrderInfoDataList.get(0).getTableName();
        } else {
          floorTable = String.format("%s_%s", CateSerializableManager.getInstance()
                  .getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId())
                  .getFloorName(),
              currOrderInfoDataList.get(0).getTableName());
        }

        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
          if (CateSerializableManager.getInstance()
              .getCurSubbranchSettingData().getOnlineMethod() == 1) {
            // With online method 1 the daily serial number is left out of the table label.
            labelTableName
                .setText(
                    String.format("%s：%s", "堂食", floorTable));
          } else {
            labelTableName.setText(
                String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
          }


        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {

          // Only eatIn and selfTake set this label. Any other module key keeps the text from the
          // previous order.
          labelTableName.setText(String.format("%s", "自取"));
        }
        // 3、更新订单号，下单时间。
        String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
        // Only the last seven digits of the order id are shown, so the id string must be at least
        // seven characters long or substring throws. For example, id 1234567890 is shown as
        // "4567890".
        labelOrderNum.setText(
                String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));

        labelOrderTime.setText(String.format(fmtOrderTime,
            BrilezoUtilsDateTime.date2String(
                currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        orderDetailDatas.clear();
        backDetailDatas.clear();
        listViewOrderDetails.getItems().clear();
        listViewBackDetails.getItems().clear();
        // A detail with a cancelled quantity goes to the returns list. A detail that still has a
        // count goes to the order list, so a partly cancelled item appears in both lists.
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
          @Override
          public void accept(OrderInfoData orderInfoData) {

            for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
              if (orderDetailData.getCancelCount() > 0) {
                backDetailDatas.add(orderDetailData);
              }
              if (orderDetailData.getCount() > 0) {
                orderDetailDatas.add(orderDetailData);
                if (orderDetailData.getOrderDetailDatas().size() > 0) {
                  for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                    // Each package child is marked with the first character of its package's name.
                    // The children are then listed after the package itself.
                    detail.setPackageFirstName(
                        orderDetailData.getProductName()
                            .substring(0, 1));
                  }
                  orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                }
              }
            }
          }
        });

        listViewOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
            "listcell/checkout_order_info_list_cell"));

        // Both lists are sorted by OrderDetailData's natural order before they are shown.
        Collections.sort(orderDetailDatas);
        listViewOrderDetails.setItems(orderDetailDatas);

        listViewBackDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
            "listcell/checkout_back_details_list_cell"));

        Collections.sort(backDetailDatas);
        listViewBackDetails.setItems(backDetailDatas);


        labelCheckOutTime.setText(String.format(fmtCheckOutTime,
            BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));
        // 更新用餐人数。
        labelEatCount.setText(String.format(fmtEatCount, peopleCount));
        // 更新 赠品 数量。
        labelGiftCount.setText(String.format(fmtGiftCount, giveCount));
        // 更新总金额。
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
        // 4、初始化优惠折扣
        labelCouponAmount.setText(String.format(fmtCouponAmount, 0));
        // 如果有调整折扣，则计算折扣优惠。
        if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
          curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
          // The discount is a percentage where 100 means no discount, and it applies only to
          // orderDiscountBaseAmount, not to allAmount. The result is rounded half-up to cents. For
          // example, a discount of 85 on a base of 200.00 gives (100 - 85) * 200.00 / 100 = 30.00.
          discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount)
              .multiply(orderDiscountBaseAmount).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2,
                  BigDecimal.ROUND_HALF_UP);
        }
        // 优惠券
        if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
          couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        }
        // 如果有调整抹零金额.
        if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) {
          maLingPrivilege = BrilezoUtilsBigDecimal
              .getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
        }

        // 补充优惠券的具体金额
        cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        CouponsData couponsData = JSON
            .parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null) {
          if (couponsData.getCouponList() != null) {
            for (BigDecimal coupon: couponsData.getCouponList()) {
              cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
          }
        }
        // 最后统一更新金额。
        aboutPrice();
      }
    });
  }

}
