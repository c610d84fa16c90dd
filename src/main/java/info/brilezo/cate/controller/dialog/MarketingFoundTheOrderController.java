/*
 * Shows one flash-sale purchase record in a dialog and lets staff verify it or refund it. onCreate
 * must run first: it saves the label texts as format templates and creates the list used during a
 * refund. setOrderInfo fills the labels and the status, looks up the product through the record's
 * flash-sale product, and loads its thumbnail on a worker thread as the lucky-draw dialog does.
 * onVerify and onRefound each open a second dialog and act only in that dialog's callback. On
 * verify, the callback saves the verify flag, an optional table and a verified count, and may
 * print. On refund, the callback builds a VoidCheckoutData, checks it out on a background thread
 * and marks the record refunded.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MarketingFoundTheOrderController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/marketing_found_the_order";

    private BrilezoDialog dialog;

    @FXML
    private ImageView imgProduct;
    @FXML
    private Label labelStatus;
    @FXML
    private Label labelName;
    @FXML
    private Label labelOriginPrice;
    @FXML
    private Label labelKillPrice;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelPanicTime;
    /**
     * Templates kept from the FXML text so that repeated setOrderInfo calls format from the
     * original wording, not from the last shown values.
     */
    private String labelOriginPriceText;
    private String labelKillPriceText;
    private String labelOrderNumText;
    private String labelPanicTimeText;
    private MarketSecondKillRecordData item;

    @FXML
    private Button buttonVerify;
    @FXML
    private Button buttonRefound;

    /**
     * Holds exactly the one order being refunded; checkRefund clears and refills it, and the
     * VoidCheckoutData gets this same list.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
        labelOriginPriceText = labelOriginPrice.getText();
        labelKillPriceText = labelKillPrice.getText();
        labelOrderNumText = labelOrderNum.getText();
        labelPanicTimeText = labelPanicTime.getText();
        currOrderInfoDataList = new ArrayList<>();
    }

    public void setOrderInfo(MarketSecondKillRecordData item) {
        this.item = item;
        // The verify flag (isVerify) drives the status label, while status 3 drives the refund
        // button text; the two fields are independent.
        if (item.getIsVerify() == 1) {
            labelStatus.setText(rb.getString("label_verification_ed"));
            labelStatus.getStyleClass().add("label-status-isverify");
            labelStatus.getStyleClass().removeAll("label-status-unverify");
        } else {
            labelStatus.setText(rb.getString("label_un_verification"));
            labelStatus.getStyleClass().add("label-status-unverify");
            labelStatus.getStyleClass().removeAll("label-status-isverify");
        }
        if (item.getStatus()==3) {
            // Status 3 is the refunded state, the same value checkRefund sets and tests.
            buttonRefound.setText("已退款");
        }else {
            buttonRefound.setText("退款");
        }
        labelName.setText(item.getProductName());
        labelOriginPrice.setText(String.format(labelOriginPriceText, item.getOriginPrice()));
        labelKillPrice.setText(String.format(labelKillPriceText, item.getKillPrice()));
        // Only the last seven digits of the order id are shown, so an order id of 981234567 is
        // shown as 1234567.
        labelOrderNum.setText(String.format(labelOrderNumText, String.valueOf(item.getOrderId()).substring(String.valueOf(item.getOrderId()).length()-7, String.valueOf(item.getOrderId()).length())));
        labelPanicTime.setText(String.format(labelPanicTimeText,
                BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        // The product is reached in two steps: the record's killId finds the flash-sale product,
        // and that row's productId finds the product.
        productData = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(
                CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable().findDataById(item.getKillId()).getProductId());
        if (productData != null) {
            if (!productData.getThumbnail().matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$")) {
                //地址不符合规则
                imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
            } else {
                //地址符合规则
                BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                    @Override
                    public void run() {
                        CountDownLatch countDown = new CountDownLatch(1);
                        // The worker looks the product up again by the same chain, but reads the
                        // file name from the productData field after the wait.
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(
                                CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(
                                        CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable().
                                                findDataById(item.getKillId()).getProductId()), countDown);
                        try {
                            countDown.await();
                            // The thumbnail is looked for under data/cache/image, and the Image
                            // URL below is built from the absolute path of data plus the same
                            // relative path.
                            File sf = new File("data/cache/image/" + "/" + productData.getThumbnail());
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (sf.exists()) {
                                        imgProduct.setImage(new Image(String.format("file:///%s/", new File("data").getAbsolutePath())
                                                + "/cache/image/" + productData.getThumbnail()));
                                    } else {
                                        imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            // If the wait is interrupted, the image view keeps its previous image.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * Set by setOrderInfo and read later by the background thumbnail task.
     */
    private ProductData productData;

    @FXML
    public void onVerify() {
        // Verification needs the linked order to exist and the record to be not yet verified;
        // otherwise only a toast is shown.
        if (CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()) == null) {
            CateDialogHelper.getInstance().showToastDialog("数据异常，请查看数据是否正确", 1);
            return;
        }
        if (item.getIsVerify() == 1) {
            CateDialogHelper.getInstance().showToastDialog("已经核销过的商品不能再进行核销", 1);
            return;
        }
        // The verify dialog is shown first and its controller is then fetched to attach the
        // listener, so all saving happens in setComfirmVerify.
        CateDialogHelper.getInstance().loadDialogDataUrl(MarketingVerifyOrderController.PANE_NAME).show();
        BrilezoController.<MarketingVerifyOrderController>getController(MarketingVerifyOrderController.class)
                .setOnVerifyListener(new MarketingVerifyOrderController.OnVerifyListener() {
                    @Override
                    public void setComfirmVerify(boolean isPrint, boolean isNeedTable, long floorId, SubbranchTableData tableData) {
                        // The verify flag and time are set on the in-memory record here and saved
                        // at the end of the callback.
                        item.setIsVerify(1);
                        item.setVerifyTime(BrilezoUtilsDateTime.getCurrentTimestamp());
                        // When a table is required, the order gets the chosen floor id and the
                        // table's id and name before it is saved.
                        if (isNeedTable) {
                            OrderInfoData orderInfoData = CateAppManager.getInstance().getCateTableManager().
                                    getOrderInfoTable().findDataById(item.getOrderId());
                            orderInfoData.setSubbranchFloorId(floorId);
                            orderInfoData.setTableId(tableData.getId());
                            orderInfoData.setTableName(tableData.getTableName());
                            CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
                        }
                        if (isPrint) {
                            // The order and its detail lines are read again after the table
                            // update, and are printed to the main printer IP from the user config,
                            // or an empty string if none is set.
                            CateAppManager.getInstance().getCatePrinterManager().printKillSplitOrder(
                                    CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()),
                                    CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(item.getOrderId()),
                                    CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                        }
                        // The flash-sale product is matched by both kill id and activity id; if
                        // none matches, the verified count is simply not raised.
                        MarketSecondKillProductData marketSecondKillProductData = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable()
                                .getMarketSecondKillProductDataByKidAid(item.getKillId(), item.getActivityId());
                        if (marketSecondKillProductData!=null){
                            marketSecondKillProductData.setVerifiedNum(marketSecondKillProductData.getVerifiedNum()+1);
                            CateAppManager.getInstance().getCateTableManager().getMarketSecondKillProductTable().update(marketSecondKillProductData);
                        }
                        CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().update(item);
                        CateAppManager.getInstance().syncCurrentControl();
                        dialog.close();
                    }
                });
    }

    @FXML
    public void onRefound() {
        // Staff holding eat_anti_checkout go straight to checkRefund; everyone else must pass the
        // permission dialog, whose returned permission string must contain that key.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
            //有反结账权限  无需权限验证
            checkRefund();
        } else {
            //无反结账权限  需要权限验证
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationController>getController(
                    PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    // contains works on the whole returned string, so the key only has to appear
                    // somewhere in it.
                    if (permissionList.contains("eat_anti_checkout")) {
                        checkRefund();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
                    }
                }
            });
        }
    }

    private void checkRefund() {
        // A record with status 3 has already been refunded and is refused with a toast.
        if (item.getStatus()==3) {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_had_return"), 1);
            return;
        }
        if (currOrderInfoDataList != null) {
            currOrderInfoDataList.clear();
        }
        currOrderInfoDataList.add(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()));
        // The refund dialog opens only when both the order and its trade record exist; otherwise a
        // data-error toast is shown.
        if (currOrderInfoDataList.get(0) != null && CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                .findDataById(currOrderInfoDataList.get(0).getTradeId()) != null) {
            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
            // The listener is attached before show, so the choice made in the refund dialog
            // reaches onListening.
            BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                @Override
                public void onListening(PayModelData payModelData) {
                    CopyOnWriteArrayList<OrderDetailData> data = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdCOW(item.getOrderId());
                    // Every detail line is cancelled in full and saved, as the take-self refund does,
                    // so the whole order is refunded.
                    CateAppManager.getInstance().getRestaurantWorker().cancelWholeOrderDetails(data);
                    currOrderInfoDataList.get(0).setOrderDetailDatas(data);
                    VoidCheckoutData checkoutData = new VoidCheckoutData();
                    checkoutData.setOrderInfoDatas(currOrderInfoDataList);
                    checkoutData.setCouponType(1);
                    // Discount 100 with all privileges and the should-pay amount at zero describes
                    // a full void of the order's amount.
                    checkoutData.setCurDiscount(BrilezoUtilsBigDecimal.getBigDecimal("100"));
                    checkoutData.setAllAmount(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(item.getOrderId())));
                    checkoutData.setDiscountPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
                    checkoutData.setCouponPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
                    checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
                    checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.getBigDecimal("0"));
                    ArrayList<OrderTradeDetailData> orderTrades = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
                            .findDataByTradeId(currOrderInfoDataList.get(0).getTradeId());
                    BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    ArrayList<OrderTradeDetailData> orderTradeDetails = new ArrayList<>();
                    OrderTradeDetailData orderTradeDetail = new OrderTradeDetailData();
                    // Each trade detail's pay type is set to wx and its amount is added to the
                    // total; trades of 10.00 and 15.50 give an allPayAmount of 25.50.
                    for (OrderTradeDetailData orderTradeDetailData : orderTrades) {
                        orderTradeDetailData.setPayType("wx");
                        allPayAmount = (allPayAmount.add(orderTradeDetailData.getAmount()));
                        orderTradeDetail.setAmount(allPayAmount);
                        orderTradeDetail.setPayType("wx");
                    }
                    checkoutData.setTradeDetailDatas(orderTradeDetails);
                    checkoutData.setAllPayAmount(allPayAmount);
                    checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.getBigDecimal("0"));
                    checkoutData.setReceipt(false);
                    checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
                    // The paid amount is taken from the trade's paid amount and the refund amount
                    // from its payable amount, so both come from the same trade row.
                    checkoutData.setPaidAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                            .findDataById(currOrderInfoDataList.get(0).getTradeId()).getPaidAmount());
                    checkoutData.setRefundAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                            .findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount());
                    checkoutData.setPayModelData(payModelData);
                    // The checkout runs on a background thread, so status 3 below is saved and the
                    // dialog closes without waiting for it to finish.
                    goCheckoutWithRefund(checkoutData);
                    item.setStatus(3);
                    CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().update(item);
                    CateAppManager.getInstance().syncCurrentControl();
                    dialog.close();
                }
            });
            // The amount shown is zero minus the trade's payable amount, so a payable of 25.50 is
            // passed as the text form of negative 25.50.
            BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).show(
                    CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(
                            BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount())));
        } else {
            CateDialogHelper.getInstance().showToastDialog("数据异常，请查看数据是否正确", 1);
        }
    }

    private void goCheckoutWithRefund(VoidCheckoutData checkoutData) {
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // checkOut runs before the order's status is changed, so the order is marked
                // cancelled and saved only after checkOut returns.
                CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, false, "", true);
                checkoutData.getOrderInfoDatas().get(0).setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
                CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(checkoutData.getOrderInfoDatas().get(0));
            }
        });
    }
}
