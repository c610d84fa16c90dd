/*
 * Holds the store's business rules over the local database, reached through CateAppManager's table
 * manager, and over the live state in CateSerializableManager: the tables map, current staff,
 * current work record and pending online payments. Order lines are built and checked here, then
 * saved by addOrderDetail, with stock counted by countProductStock; each order's totals are
 * recounted by countOrderAmount before the order row is updated. Every kind of checkout ends in
 * settle, which writes the trade and its pay-type details and marks the orders paid; shift
 * summaries read those trades back through dutyTrades, sumDuty and fillWorkRecord. Online payments
 * go out on the cloud socket client "cate" and come back through the PaySuccess and PayFail
 * methods, which look up their pending data by trade id. Handsets are reached through the "cate"
 * socket server, and screen work is posted to the JavaFX thread with Platform.runLater.
 */
package info.brilezo.cate.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.weifrom.display.BrilezoCustomerDisplay;
import com.weifrom.display.BrilezoScaleAclas;
import com.weifrom.display.BrilezoScaleShunzhan;
import com.weifrom.display.BrilezoScaleShunzhanJW;

import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.checkout.OrderCheckoutNewController;
import info.brilezo.cate.controller.dialog.FastFoodWeighProductController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.controller.dual_panel.DualMainPaneController;
import info.brilezo.cate.controller.main.MainFastFoodController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.SocketAction4Android;
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;
import info.brilezo.cate.model.data.ActionFastOperateOrder;
import info.brilezo.cate.model.data.ActionOperateOrder;
import info.brilezo.cate.model.data.ActionOrderLockTime;
import info.brilezo.cate.model.data.ActionStartDuty;
import info.brilezo.cate.model.data.ActionWxPay;
import info.brilezo.cate.model.data.CallBackResult;
import info.brilezo.cate.model.data.MTAccessTokenData;
import info.brilezo.cate.model.data.MakeSumarryData;
import info.brilezo.cate.model.data.OnlinePayData;
import info.brilezo.cate.model.data.OnlinePayResultData;
import info.brilezo.cate.model.data.OrderLockTime;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.WorkerOrderSumarry;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.table.AphorismData;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberPointLog;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PackageDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMakeData;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchBusinessTimeData;
import info.brilezo.cate.model.table.SubbranchCashboxData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.http.listener.BrilezoWebReadListener;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The program's business logic on the local database: orders, tables, checkout, payments,
 * shifts, settings and the devices behind them.
 */
public class RestaurantWorker {

    /** 交班统计的业务类型，顺序与 newOffDuty 的明细参数一致：门店合计、堂食、外卖、自取、预约 */
    private static final String[] DUTY_MODULES = {"%", ApplicationConfig.MODULE_EAT_IN, ApplicationConfig.MODULE_TAKE_OUT,
            ApplicationConfig.MODULE_SELF_TAKE, ApplicationConfig.MODULE_APPOINT};

    /** 副屏窗口名 */
    private static final String DUAL_PANEL_STAGE = "dual_panel_state";

    /** 图片缓存目录 */
    private static final String IMAGE_CACHE_DIR = "data/cache/image";

    /**
     * Reader for the plain scale. It is kept so that startElectronicScaleServer can close the
     * previous reader before opening one on the configured port. It stays null until that method
     * runs, and also when getNewIntance returns null.
     */
    private BrilezoScaleShunzhan electronicScale;// 普通电子秤

    /**
     * Reader for the Aclas scale, replaced the same way by startElectronicScalePServer. All three
     * readers report to onScaleReading, so the weighing dialogs handle them the same way.
     */
    private BrilezoScaleAclas electronicScaleP;// Aclas电子秤

    /**
     * Reader for the ShunzhanJW scale, replaced by startPlatformScaleServer. An old reader is
     * closed only when a new one is started.
     */
    private BrilezoScaleShunzhanJW platformScale;// 顺展计重秤

    // ---------------------------------------------------------------- orders and tables
    // -------- order lines

    /** 由商品创建点单项：价格、折扣、优惠取自商品，套餐带上固定组的默认子项 */
    public OrderDetailData createOrderDetailDataByProduct(ProductData productData, String moduleKey, int count) {
        // The new line has id 0 and order id 0, which marks it as not yet submitted.
        // isExistExceptionOrderDetail checks only such lines, and addOrderDetail assigns the order
        // when the line is saved.
        OrderDetailData orderDetailData = new OrderDetailData();
        orderDetailData.setProductId(productData.getId());
        orderDetailData.setCategoryId(productData.getCategoryId());
        orderDetailData.setProductName(productData.getName());
        orderDetailData.setProductCode(productData.getCode());
        orderDetailData.setProductType(productData.getType());
        orderDetailData.setIsPackage(productData.getIsPackage());
        // The sale type follows the product's package flag, so a package line and its children are
        // told apart later by isPackage and packageId, not by the product type.
        orderDetailData.setSaleType(productData.getIsPackage() == CateTableData.TRUE
                ? ApplicationConfig.SALE_TYPE_PACKAGE : ApplicationConfig.SALE_TYPE_NORMAL);
        orderDetailData.setWeightUnit(productData.getWeightUnit());
        orderDetailData.setModuleKey(moduleKey);
        // The line starts out owned by the logged-in staff. createODByProAndOD puts back the
        // giver's id on gift lines, and addOrderDetail fills in the order's user only when this is
        // 0.
        orderDetailData.setUserId(CateSerializableManager.getInstance().getUserId());
        orderDetailData.setIsOrderDiscount(ApplicationConfig.IS_ORDER_DISCOUNT);
        orderDetailData.setCount(count);
        orderDetailData.setBasePrice(productData.getBasePrice());
        orderDetailData.setBaseDiscount(productData.getBaseDiscount());
        orderDetailData.setBaseCoupon(productData.getBaseCoupon());

        // 套餐：固定组的默认商品直接加入，自选组在套餐面板中选择
        if (productData.getIsPackage() == CateTableData.TRUE && productData.getGroupList() != null
                && productData.getDefaultPackageOrderDetailsMap() != null) {
            for (PackageGroupData groupData : productData.getGroupList()) {
                ArrayList<OrderDetailData> defaultDatas = productData.getDefaultPackageOrderDetailsMap().get(groupData.getId());
                // Only fixed groups with a default list get children here. Optional groups are
                // left empty for the package panel, and isExistPackageExceptionOrderDetail later
                // enforces their minimum and maximum.
                if (groupData.getType() != ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED || defaultDatas == null) {
                    continue;
                }
                for (OrderDetailData defaultData : defaultDatas) {
                    // The default children are copied, so the product's default list is never
                    // changed when this line's children are scaled or saved. copyOrderDetail also
                    // resets their ids to 0.
                    OrderDetailData child = copyOrderDetail(defaultData);
                    child.setPackageId(productData.getId());
                    child.setModuleKey(moduleKey);
                    // Children scale with the number of packages ordered. Example: default count 2
                    // and 3 packages give child count 6 with packageDetailCount 3. Elsewhere 6 / 3
                    // = 2 is read back as the per-package amount when gifting or cancelling.
                    child.setCount(defaultData.getCount() * count);
                    child.setPackageDetailCount(count);
                    orderDetailData.getOrderDetailDatas().add(child);
                }
            }
        }
        // Prices are refreshed last, because the package, property and method surcharges are
        // computed from the children just added.
        refreshOrderDetailPrice(orderDetailData);
        return orderDetailData;
    }

    /** 商品信息更新后，按新商品重建未下单的点单项，保留数量、备注、状态、属性做法与套餐子项 */
    public OrderDetailData createODByProAndOD(ProductData productData, OrderDetailData oldData) {
        // A fresh line is built from the updated product, keeping the old module and count.
        // Everything the staff chose on the old line is then copied onto it, so only product data
        // such as prices and names changes.
        OrderDetailData orderDetailData = createOrderDetailDataByProduct(productData, oldData.getModuleKey(), oldData.getCount());
        orderDetailData.setRemark(oldData.getRemark());
        orderDetailData.setStatus(oldData.getStatus());
        orderDetailData.setPrintSplitOrder(oldData.isPrintSplitOrder());
        orderDetailData.setWeight(oldData.getWeight());
        orderDetailData.setTimePrice(oldData.getTimePrice());
        orderDetailData.setIsPickProduct(oldData.getIsPickProduct());
        orderDetailData.setPropertyDataList(oldData.getPropertyDataList());
        orderDetailData.setMethodDataList(oldData.getMethodDataList());
        orderDetailData.setPropertyText(oldData.getPropertyText());
        orderDetailData.setMethodText(oldData.getMethodText());
        // Package children are kept only when both the old and the new line are packages.
        // Otherwise the new line keeps whatever default children createOrderDetailDataByProduct
        // gave it.
        if (oldData.getIsPackage() == CateTableData.TRUE && orderDetailData.getIsPackage() == CateTableData.TRUE) {
            orderDetailData.setOrderDetailDatas(oldData.getOrderDetailDatas());
        }
        // Recomputed after the properties, methods and children are copied, because the surcharges
        // come from those lists.
        refreshOrderDetailPrice(orderDetailData);
        // A gift stays a gift: once the new price is set, makeGift turns the line's coupon into
        // its new full amount. The original giver is restored as user first.
        if (oldData.getCouponType() == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE) {
            orderDetailData.setUserId(oldData.getUserId());
            makeGift(orderDetailData);
        }
        return orderDetailData;
    }

    /** 临时菜：名称、价格、制作区域、是否参与整单折扣、备注 */
    public OrderDetailData createOrderDetailDataByTempProduct(String name, BigDecimal price, long productMakeId, boolean isDiscount, String remark) {
        // A temporary dish has productId 0. isExistExceptionOrderDetail therefore checks only its
        // count, and isSameOrderDetail never merges it with another line.
        OrderDetailData orderDetailData = new OrderDetailData();
        orderDetailData.setProductName(name);
        orderDetailData.setProductType(ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        orderDetailData.setProductMakeId(productMakeId);
        // This flag decides whether the order-level discount applies to the dish. The caller's
        // boolean is mapped onto the two config constants.
        orderDetailData.setIsOrderDiscount(isDiscount ? ApplicationConfig.IS_ORDER_DISCOUNT : ApplicationConfig.NOT_ORDER_DISCOUNT);
        orderDetailData.setRemark(remark);
        orderDetailData.setUserId(CateSerializableManager.getInstance().getUserId());
        orderDetailData.setCount(1);
        orderDetailData.setBasePrice(price);
        refreshOrderDetailPrice(orderDetailData);
        return orderDetailData;
    }

    /** 临时菜，可带称重信息（重量、单位、单价） */
    public OrderDetailData createOrderDetailDataByTemp(String name, BigDecimal basePrice, long productMakeId, boolean isDiscount, String remark,
            BigDecimal weight, String weightUnit, BigDecimal timePrice) {
        // Weight, unit and unit price are set after the price was refreshed, so they are stored
        // for display and printing only. The line's price stays the basePrice passed in.
        OrderDetailData orderDetailData = createOrderDetailDataByTempProduct(name, basePrice, productMakeId, isDiscount, remark);
        orderDetailData.setWeight(weight);
        orderDetailData.setWeightUnit(weightUnit);
        orderDetailData.setTimePrice(timePrice);
        return orderDetailData;
    }

    /** 称重预估商品（串串）：按根数点单，重量为每根重量乘根数 */
    public OrderDetailData createOrderDetailDataByWeighPre(ProductData productData, String moduleKey, int count) {
        OrderDetailData orderDetailData = createOrderDetailDataByProduct(productData, moduleKey, count);
        // The weight is derived from the stick count. Example: weightPer 0.05 and count 20 give
        // 1.00. The price still comes from the product's base price.
        orderDetailData.setWeight(productData.getWeightPer().multiply(BigDecimal.valueOf(count)));
        return orderDetailData;
    }

    /** 电子秤称重商品：秤未给出总价时，基础价为单价乘重量 */
    public OrderDetailData createAutoWeighProduct(ProductData productData, String moduleKey, BigDecimal weight, String weightUnit,
            BigDecimal basePrice, BigDecimal unitPrice, int count) {
        OrderDetailData orderDetailData = createOrderDetailDataByProduct(productData, moduleKey, count);
        orderDetailData.setWeight(weight);
        orderDetailData.setWeightUnit(weightUnit);
        orderDetailData.setTimePrice(unitPrice);
        // A zero total from the scale (compared with compareTo, so 0.00 counts) means the price is
        // computed here. Example: unit price 12.50 × weight 0.836 = 10.45 after HALF_UP to 2
        // places. A nonzero scale total is taken as it is.
        orderDetailData.setBasePrice(basePrice.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
                ? unitPrice.multiply(weight).setScale(2, RoundingMode.HALF_UP) : basePrice);
        // Refreshed again because the base price was replaced after createOrderDetailDataByProduct
        // had already priced the line.
        refreshOrderDetailPrice(orderDetailData);
        return orderDetailData;
    }

    /** 新建未保存的订单，提交时才写入数据库 */
    public OrderInfoData createOrderInfoData(String moduleKey) {
        CateSerializableManager cateSM = CateSerializableManager.getInstance();
        // The order is built in memory only and has id 0. openTable and submitFastOrder save it
        // with addData, and the checks that look for id 0 treat it as unsaved until then.
        OrderInfoData orderInfoData = new OrderInfoData();
        orderInfoData.setModuleKey(moduleKey);
        orderInfoData.setUserId(cateSM.getUserId());
        // The name is empty when no staff is logged in, so the order never holds a null username.
        orderInfoData.setUsername(cateSM.getCurStaffAccountData() == null ? "" : cateSM.getCurStaffAccountData().getRealName());
        orderInfoData.setWorkRecordId(cateSM.getWorkRecordDataId());
        orderInfoData.setOrderFrom(ApplicationConfig.ORDER_FROM_MAIN_CLIENT);
        orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
        orderInfoData.setPayStatus(ApplicationConfig.PAY_STATUS_NOT_PAY);
        // Deliver status starts at 1. In this class, 2 is set when an order is accepted or
        // submitted, 4 when a takeout is finished, 3 when it is refused and 5 when it is
        // cancelled.
        orderInfoData.setDeliverStatus(1);
        // The store's product-discount base is copied only when a store setting is loaded.
        // Otherwise the field keeps its default.
        if (cateSM.getCurSubbranchSettingData() != null) {
            orderInfoData.setProductDiscountBase(cateSM.getCurSubbranchSettingData().getProductDiscountBase());
        }
        return orderInfoData;
    }

    /** 商品当前是否在供应时段内：offerTime 为营业时段id的JSON数组，为空表示全天供应 */
    public boolean productOfferTime(ProductData productData) {
        String offerTime = productData.getOfferTime();
        if (offerTime == null || offerTime.trim().isEmpty()) {
            return true;
        }
        // A JSON array that parses to nothing also means the product is offered all day, the same
        // as an empty string.
        List<Long> timeIds = JSON.parseArray(offerTime, Long.class);
        if (timeIds == null || timeIds.isEmpty()) {
            return true;
        }
        // Times are compared as zero-padded "HH:mm" strings, whose order matches clock order, and
        // both bounds count. Example: "11:30" falls inside 11:00–14:00; "14:01" does not.
        String now = BrilezoUtilsDateTime.getCurrentDate("HH:mm");
        for (Long timeId : timeIds) {
            // Period ids with no stored row are skipped. The product is offered if any one listed
            // period contains the current time.
            SubbranchBusinessTimeData timeData = CateAppManager.getInstance().getCateTableManager().getSubbranchBusinessTimeTable().findDataById(timeId);
            if (timeData != null && now.compareTo(timeData.getStartTime()) >= 0 && now.compareTo(timeData.getEndTime()) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并待下单的菜品：去掉套餐子项（随其套餐提交），相同的普通菜品合并为一项
     */
    public CopyOnWriteArrayList<OrderDetailData> combineOrderDetailList4Order(ArrayList<OrderDetailData> orderDetailDatas) {
        // A fresh list is returned, and children are left out of it. Merged lines are still the
        // caller's own objects, so their counts change in the input list too.
        CopyOnWriteArrayList<OrderDetailData> combineDatas = new CopyOnWriteArrayList<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Package children are skipped. They stay inside their package's own list, and
            // addOrderDetail saves them recursively with the package.
            if (orderDetailData.getPackageId() != 0) {
                continue;
            }
            OrderDetailData sameData = null;
            for (OrderDetailData combineData : combineDatas) {
                // The line is compared with each line kept so far. The first match absorbs it;
                // otherwise it is kept as a new entry.
                if (isSameOrderDetail(combineData, orderDetailData)) {
                    sameData = combineData;
                    break;
                }
            }
            if (sameData == null) {
                combineDatas.add(orderDetailData);
            } else {
                // The kept line takes over the duplicate's count and its amount is recomputed.
                // Example: two separate "x1" lines of the same dish become one line with count 2.
                sameData.plusCount(orderDetailData.getCount());
                sameData.setTrueAmount();
            }
        }
        return combineDatas;
    }

    /** 选中项在双屏列表（已下单 + 未下单）中的位置，找不到为 -1 */
    public int getTrueSelect(OrderDetailData selectData, ArrayList<OrderDetailData> submitDatas, ArrayList<OrderDetailData> unSubmitDatas) {
        if (selectData == null) {
            return -1;
        }
        // indexOf uses the items' equals. The submitted list comes first in the dual-screen list,
        // so a match there is already the screen index.
        int index = submitDatas.indexOf(selectData);
        if (index != -1) {
            return index;
        }
        index = unSubmitDatas.indexOf(selectData);
        // Unsubmitted items follow the submitted ones. Example: 4 submitted items and a match at
        // index 1 of the unsubmitted list give position 5.
        return index == -1 ? -1 : submitDatas.size() + index;
    }

    /** 订单中是否还有未称重的商品 */
    public boolean existPickProduct(ArrayList<OrderInfoData> orderInfoDatas) {
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                // isPickProduct 1 marks a line that still needs its weight; handset action 2161
                // sets it back to 0. Lines whose count is 0, such as fully cancelled ones, do not
                // block.
                if (orderDetailData.getIsPickProduct() == 1 && orderDetailData.getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 待下单菜品是否有异常（数量、售罄、下架、供应时段、库存、套餐必选、必选属性），有则提示 */
    public boolean isExistExceptionOrderDetail(ObservableList<OrderDetailData> orderDetailDatas) {
        // Counts are summed per product across lines, so two separate lines of one dish are
        // checked together against its remaining stock.
        HashMap<Long, Integer> orderCountMap = new HashMap<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Only new top-level lines are checked. Children belong to their package, and lines
            // with an order id were checked when they were first submitted.
            if (orderDetailData.getPackageId() != 0 || orderDetailData.getOrderId() != 0) {
                continue;
            }
            // The count check comes first, so a zero or negative count stops even a temporary
            // dish.
            if (orderDetailData.getCount() <= 0) {
                CateDialogHelper.getInstance().showToastDialog(String.format("【%s】数量异常", orderDetailData.getProductName()), 1);
                return true;
            }
            // Temporary dishes have no product row, so the sold-out, removed, time and stock
            // checks do not apply to them.
            if (orderDetailData.getProductId() == 0) {
                continue;
            }
            ProductData productData = CateSerializableManager.getInstance().findProductData(orderDetailData.getProductId());
            // A line whose product can no longer be found is reported as removed. Status 3 gives
            // the same message and status 2 gives the sold-out message.
            if (productData == null || productData.getStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog(String.format("【%s】已下架", orderDetailData.getProductName()), 1);
                return true;
            }
            if (productData.getStatus() == 2) {
                CateDialogHelper.getInstance().showToastDialog(String.format("【%s】已售罄", orderDetailData.getProductName()), 1);
                return true;
            }
            if (!productOfferTime(productData)) {
                CateDialogHelper.getInstance().showToastDialog(String.format("【%s】不在供应时段内", orderDetailData.getProductName()), 1);
                return true;
            }
            // Example: stock 10 with 7 sold, and two lines of 2. The first line gives 7 + 2 = 9
            // and passes. The second gives 7 + 4 = 11 > 10, so it fails and the message shows 3
            // left.
            int count = orderDetailData.getCount() + (orderCountMap.containsKey(productData.getId()) ? orderCountMap.get(productData.getId()) : 0);
            orderCountMap.put(productData.getId(), count);
            // The stock limit applies only when the limit switch is on and the product tracks
            // stock. Otherwise any count passes.
            if (CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_LIMIT_ORDER, false)
                    && productData.getIsStock() == CateTableData.TRUE && productData.getSaleNum() + count > productData.getStockNum()) {
                CateDialogHelper.getInstance().showToastDialog(String.format("【%s】点餐数量超过剩余库存数量:%s", orderDetailData.getProductName(),
                        productData.getStockNum() - productData.getSaleNum()), 2);
                return true;
            }
        }
        // The package and property checks run only when every line passed the checks above. Each
        // stops at its first failure, so at most one message is shown.
        return isExistPackageExceptionOrderDetail(orderDetailDatas) || isExistPropertyExceptionOrderDetail(orderDetailDatas);
    }

    /** 套餐自选组的选择数量是否不足最少份数或超过最多份数 */
    public boolean isExistPackageExceptionOrderDetail(ObservableList<OrderDetailData> orderDetailDatas) {
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Only new package lines are checked. Submitted packages keep the choices they were
            // sent with.
            if (orderDetailData.getIsPackage() != CateTableData.TRUE || orderDetailData.getOrderId() != 0) {
                continue;
            }
            ProductData productData = CateSerializableManager.getInstance().findProductData(orderDetailData.getProductId());
            // Packages whose product, or whose group list, is gone are skipped rather than
            // blocked.
            if (productData == null || productData.getGroupList() == null) {
                continue;
            }
            for (PackageGroupData groupData : productData.getGroupList()) {
                // Fixed groups were filled from the defaults and are not counted. Only optional
                // groups have limits to check.
                if (groupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) {
                    continue;
                }
                int chooseCount = 0;
                for (PackageDetailData detailData : groupData.getDetailList()) {
                    for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
                        if (child.getChooseId() == detailData.getId()) {
                            // Children store counts for all packages on the line, so each one is
                            // divided back to a per-package count. Example: count 4 with
                            // packageDetailCount 2 adds 2. Math.max treats a packageDetailCount of
                            // 0 as 1.
                            chooseCount += child.getCount() / Math.max(child.getPackageDetailCount(), 1);
                        }
                    }
                }
                // A max of 0 means no upper limit. Example: min 1 and max 2 with 3 chosen fails,
                // and the message shows "1至2".
                if (chooseCount < groupData.getMin() || (groupData.getMax() > 0 && chooseCount > groupData.getMax())) {
                    CateDialogHelper.getInstance().showToastDialog(String.format("【%s】%s需选择%d至%d份", orderDetailData.getProductName(),
                            groupData.getTitle(), groupData.getMin(), groupData.getMax()), 1);
                    return true;
                }
            }
        }
        return false;
    }

    /** 商品（含套餐子项）的必选属性是否未选够 */
    public boolean isExistPropertyExceptionOrderDetail(ObservableList<OrderDetailData> orderDetailDatas) {
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getOrderId() != 0) {
                continue;
            }
            // The line is checked first and then each of its children. isLackProperty shows the
            // message, and the first lack ends the check.
            if (isLackProperty(orderDetailData)) {
                return true;
            }
            for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
                if (isLackProperty(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 当前订单赠送总数加上本次赠送数是否超过员工的最大赠送数量 */
    public boolean isOverMaxGiftCount(int count, StaffAccountData staffAccountData, ArrayList<OrderInfoData> orderInfoDatas, ArrayList<OrderDetailData> orderDetailDatas) {
        CopyOnWriteArrayList<OrderDetailData> giftDatas = new CopyOnWriteArrayList<>();
        // When orderDetailDatas is given, only those lines count. Otherwise every line of every
        // passed order counts toward the gifts already given.
        if (orderDetailDatas != null) {
            giftDatas.addAll(orderDetailDatas);
        } else {
            for (OrderInfoData orderInfoData : orderInfoDatas) {
                giftDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        }
        // Reaching the limit exactly is allowed. Example: max 5, 4 already given, giving 2 more
        // gives 6 > 5, so true.
        return OrderInfoData.getAllGiveCount(giftDatas) + count > staffAccountData.getMaxGiftCount();
    }

    /**
     * Wraps one order into a list so that both overloads apply the same rule.
     */
    public boolean isOverMaxGiftCount(int count, StaffAccountData staffAccountData, OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas) {
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        orderInfoDatas.add(orderInfoData);
        return isOverMaxGiftCount(count, staffAccountData, orderInfoDatas, orderDetailDatas);
    }

    /** 订单是否已经结账（有交易且交易不是反结账状态） */
    public boolean isOrderHasCheckouted(OrderInfoData orderInfoData) {
        // An unsaved order (id 0) has never been checked out.
        if (orderInfoData == null || orderInfoData.getId() == 0) {
            return false;
        }
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // The stored row is read instead of the passed object, so a trade id saved after the
        // caller loaded the order still counts.
        OrderInfoData savedData = cateDB.getOrderInfoTable().findDataById(orderInfoData.getId());
        if (savedData == null || savedData.getTradeId() == 0) {
            return false;
        }
        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(savedData.getTradeId());
        // A trade in against-checkout state counts as not checked out, which lets a re-checkout
        // order be operated on and paid again.
        return tradeData != null && tradeData.getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT;
    }

    /** 餐台（并台时以主台为准）是否已结账，不存在的餐台视为不能再操作 */
    public boolean isTableHasCheckouted(SubbranchTableData tableData) {
        if (tableData == null) {
            // A missing table returns true, so callers such as shiftProduct refuse to act on it.
            return true;
        }
        SubbranchTableData mainTable = getMainTable(tableData);
        // For a combined table, the main table decides: a paid status, or a checked-out order on
        // the main table, blocks the whole group.
        return mainTable.getStatus() == ApplicationConfig.TABLE_STATUS_PAID || isOrderHasCheckouted(mainTable.getOrderInfoData());
    }

    // -------- privileges

    /**
     * 会员折扣策略：该会员等级下达到最低消费的策略中取优惠金额最大的一条，优惠金额为折扣基数乘以(1-折扣)
     */
    public MarketDiscountData findUsefulMarketDiscount(BigDecimal discountBaseAmount, long memberLevelId, String moduleKey, String payType,
            CopyOnWriteArrayList<OrderDetailData> orderDetailDatas) {
        MarketDiscountData usefulData = null;
        // Every strategy for the member level is tried; there is no early exit. Moving the loop's
        // filters changes which strategy wins.
        for (MarketDiscountData discountData : CateAppManager.getInstance().getCateTableManager().getMarketDiscountTable().findDataListByLevelId(memberLevelId)) {
            // Strategies whose minimum spend is above the discount base are skipped. Example: a
            // base of 180 skips a strategy with a minimum of 200.
            if (discountBaseAmount.compareTo(discountData.getLimitLeastCost()) < 0) {
                continue;
            }
            // The saving is written onto the strategy object. Example: base 200 with discount 0.88
            // gives 200 × 0.12 = 24.00, floored to 2 places.
            discountData.setRealDiscountAmount(BrilezoUtilsBigDecimal.bigDecimalFloor_2(
                    discountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discountData.getDiscount()))));
            // Only a strictly larger saving replaces the current pick, so on a tie the strategy
            // listed first wins.
            if (usefulData == null || discountData.getRealDiscountAmount().compareTo(usefulData.getRealDiscountAmount()) > 0) {
                usefulData = discountData;
            }
        }
        // Null when no strategy meets its minimum. Callers must treat that as "no member
        // discount".
        return usefulData;
    }

    /** 按价格规则（会员等级、餐台区域）重算商品价格，不保存 */
    public void productPriceData(ArrayList<OrderInfoData> orderInfoDatas, long memberLevelId, long tableId, ArrayList<OrderDetailData> orderDetailDatas, long oldTableId) {
        // Prices are recomputed in memory from the lines, the member level and the table's floor.
        // Nothing is saved, and the list of dearer lines is dropped.
        applyPriceRules(orderDetailDatas, memberLevelId, findFloorId(tableId));
    }

    /**
     * 结账前按价格规则重算订单商品价格并保存，返回规则价格高于原价的商品供确认
     */
    public ArrayList<OrderDetailData> checkProductPrivilege(ArrayList<OrderInfoData> orderInfoDatas, long tableId, MemberInfoData memberInfoData,
            boolean isUseMember, boolean isSave) {
        // Lines of all the orders are gathered, so in a combined-table checkout one rule pass
        // covers the whole group.
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
        }
        // Level 0 means no member. Rules with member level 0 still apply, but member-only rules do
        // not.
        long memberLevelId = isUseMember && memberInfoData != null ? memberInfoData.getMemberLevelId() : 0;
        ArrayList<OrderDetailData> higherDatas = applyPriceRules(orderDetailDatas, memberLevelId, findFloorId(tableId));
        if (isSave) {
            for (OrderInfoData orderInfoData : orderInfoDatas) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    // Unsaved lines are changed only in memory. Rows exist only for submitted
                    // lines.
                    if (orderDetailData.getId() != 0) {
                        CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(orderDetailData);
                    }
                }
                if (orderInfoData.getId() != 0) {
                    // Totals are recounted before each saved order row is updated, so the stored
                    // amounts match the new line prices.
                    countOrderAmount(orderInfoData);
                    CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
                }
            }
        }
        return higherDatas;
    }

    /** 还原价格规则前的折扣与优惠 */
    public void restoreNotHasProductPrivilege(OrderDetailData orderDetailData, boolean isSave) {
        // defaultPrice is the JSON saved by saveDefaultPrice before the first rule applied. Only
        // the coupon and discount are restored, because rules change only those two values.
        if (orderDetailData.getDefaultPrice() != null && !orderDetailData.getDefaultPrice().isEmpty()) {
            JSONObject defaultPrice = JSON.parseObject(orderDetailData.getDefaultPrice());
            orderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.getBigDecimal(defaultPrice.getString("baseCoupon")));
            orderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal(defaultPrice.getString("baseDiscount")));
        }
        // Clearing the key and the saved defaults marks the line as free of rules. The next
        // applyPriceRules pass therefore saves fresh defaults before it applies a rule.
        orderDetailData.setPriceTypeKey("");
        orderDetailData.setDefaultPrice("");
        refreshOrderDetailPrice(orderDetailData);
        // The row is written only when asked and when the line is already saved. applyPriceRules
        // passes false and leaves the saving to its caller.
        if (isSave && orderDetailData.getId() != 0) {
            CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(orderDetailData);
        }
    }

    /** 已下单菜品改优惠（取 baseCouponTmp） */
    public void changeBaseCoupon(ArrayList<OrderInfoData> orderInfoDatas, OrderDetailData orderDetailData) {
        // The screen puts the new value into baseCouponTmp first. saveOperatedDetail then
        // refreshes the price, saves the line and recounts its order.
        orderDetailData.setBaseCoupon(orderDetailData.getBaseCouponTmp());
        saveOperatedDetail(orderInfoDatas, orderDetailData);
    }

    /** 已下单菜品改折扣（取 baseDiscountTmp） */
    public void changeBaseDiscount(ArrayList<OrderInfoData> orderInfoDatas, OrderDetailData orderDetailData) {
        // Same as changeBaseCoupon for the discount: the value comes from baseDiscountTmp and is
        // saved the same way.
        orderDetailData.setBaseDiscount(orderDetailData.getBaseDiscountTmp());
        saveOperatedDetail(orderInfoDatas, orderDetailData);
    }

    /** 已下单菜品赠送 getGiveCount() 份，部分赠送时拆出一项赠送项 */
    public void giveOrder(ArrayList<OrderInfoData> orderInfoDatas, OrderDetailData orderDetailData, StaffAccountData staffAccountData) {
        // The owning order is looked up by the line's order id, falling back to the first order,
        // so the gift line is added to the right order's list.
        OrderInfoData orderInfoData = findOrderOfDetail(orderInfoDatas, orderDetailData);
        // Without a staff account the gift is recorded under user 0. giveOrderDetail ignores
        // counts of 0 or above the line's count.
        giveOrderDetail(orderInfoData, orderDetailData, orderDetailData.getGiveCount(), staffAccountData == null ? 0 : staffAccountData.getId());
        // The recount happens after a possible split, so the new gift line is already in the
        // order's list and is included.
        countOrderAmount(orderInfoData);
        CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
    }

    // -------- submit

    /**
     * 桌台下单：新菜品写入第一张订单，餐台转为就餐，打印客单和厨房单。
     * 订单已不在餐台上（已消台）时返回 false。
     */
    public synchronized boolean orderSubmit(boolean isSyncClient, ArrayList<OrderInfoData> orderInfoDatas, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas,
            boolean isPrint, boolean isPrintCustomerOrder, boolean isPrintTotalOrder, String mainIp) {
        // synchronized, like the other table-changing methods, so concurrent submits and table
        // changes on this instance run one at a time.
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        SubbranchTableData tableData = CateSerializableManager.getInstance().findSubbranchTableData(orderInfoDatas.get(0).getTableId());
        // Rejected when the table is unknown or empty, when the order is unsaved, or when the
        // table now holds a different order. Example: order 41 submitted while the table shows
        // order 57 (cleared and reopened) returns false.
        if (tableData == null || tableData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY || orderInfoDatas.get(0).getId() == 0
                || tableData.getOrderId() != orderInfoDatas.get(0).getId()) {
            return false;
        }
        // The table's own order object is used instead of the caller's copy, so the new lines go
        // into the order object the tables map holds.
        OrderInfoData orderInfoData = tableData.getOrderInfoData();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Each line is saved with its children first, then counted against stock, then added
            // to the list, so the recount below includes it.
            addOrderDetail(orderInfoData, orderDetailData, isSyncClient);
            countProductStock(orderDetailData);
            orderInfoData.getOrderDetailDatas().add(orderDetailData);
        }
        countOrderAmount(orderInfoData);
        cateDB.getOrderInfoTable().update(orderInfoData);

        // Only the first submit moves the table from ordered to eating; later submits leave the
        // status alone.
        if (tableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
            tableData.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
            cateDB.getSubbranchTableTable().update(tableData);
        }
        if (isPrint) {
            // A configured main printer is used for everything. When none is set, the printer of
            // the table's floor is used, and an empty string is passed when the floor has none.
            CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, orderDetailDatas, mainIp,
                    mainIp.isEmpty() ? findTablePrinterIp(tableData) : mainIp, isPrintCustomerOrder, isPrintTotalOrder);
        }
        return true;
    }

    /** 先付后吃下单（收银端），当前订单放入 cateSM 的当前订单列表 */
    public void fastOrderSubmit(OrderInfoData orderInfoData, boolean isSyncClient, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas, int peopleCount,
            SubbranchTableData tableData, long userId, int orderFrom, boolean isPrint) {
        // Either the given order, saved with the new lines, or a new order created and saved by
        // submitFastOrder.
        OrderInfoData submitData = submitFastOrder(orderInfoData, isSyncClient, orderDetailDatas, peopleCount, tableData, userId, orderFrom);
        // The current-order list is replaced so that it holds just this order.
        CateSerializableManager.getInstance().getCurOrderInfoDatas().clear();
        CateSerializableManager.getInstance().getCurOrderInfoDatas().add(submitData);
        // 未结账的订单只在开启"未结账打印"时出单，否则结账后（fastCheckout）才出单
        if (isPrint && orderDetailDatas.size() > 0 && CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_UN_CHECK_PRINT, false)) {
            String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
            CateAppManager.getInstance().getCatePrinterManager().printOrder(submitData, orderDetailDatas, mainIp,
                    mainIp.isEmpty() ? findTablePrinterIp(tableData) : mainIp,
                    CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_PRINT_CUSTOMER_ORDER, true),
                    CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_PRINT_KITCHEN_ORDER, true));
        }
    }

    /** 先付后吃下单（手机端），返回保存后的订单 */
    public OrderInfoData clientFastOrderSubmit(OrderInfoData orderInfoData, boolean isSyncClient, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas,
            int peopleCount, SubbranchTableData tableData, long userId, int orderFrom, boolean isPrintCustomerOrder, boolean isPrintTotalOrder, String mainIp) {
        OrderInfoData submitData = submitFastOrder(orderInfoData, isSyncClient, orderDetailDatas, peopleCount, tableData, userId, orderFrom);
        // When mainIp equals LOCAL_PRINTER nothing is printed here. Otherwise the same printer
        // choice as orderSubmit applies.
        if (!ApplicationConfig.LOCAL_PRINTER.equals(mainIp)) {
            CateAppManager.getInstance().getCatePrinterManager().printOrder(submitData, orderDetailDatas, mainIp,
                    mainIp.isEmpty() ? findTablePrinterIp(tableData) : mainIp, isPrintCustomerOrder, isPrintTotalOrder);
        }
        return submitData;
    }

    /** 外卖下单：保存订单、菜品和未付款的交易，订单为已接单，返回交易 */
    public OrderTradeData takeoutOrderSubmit(OrderInfoData orderInfoData, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas, StaffAccountData staffAccountData,
            String mainIp) {
        // The order is saved as accepted, with an unpaid trade. cancelOrderDetails later reduces
        // that trade instead of recording a refund.
        OrderTradeData tradeData = submitOrderWithTrade(orderInfoData, orderDetailDatas, staffAccountData);
        if (!ApplicationConfig.LOCAL_PRINTER.equals(mainIp)) {
            CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(orderInfoData, tradeData, mainIp);
        }
        return tradeData;
    }

    /** 自取下单：保存订单和菜品（交易在结账时产生），打印分单 */
    public void takeselfOrderSubmit(OrderInfoData orderInfoData, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas, StaffAccountData staffAccountData) {
        // saveOrderAndDetails recounts the totals but does not write the order row, so the update
        // here stores them. The trade is created only when the order is checked out.
        saveOrderAndDetails(orderInfoData, orderDetailDatas, staffAccountData);
        CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
        CateAppManager.getInstance().getCatePrinterManager().printSelfTakeSplitOrder(orderInfoData, orderInfoData.getOrderDetailDatas(), "");
    }

    // -------- online / app orders

    /** 接单：订单转为已接单，绑定员工与班次 */
    public void confirmOrder(OrderInfoData orderInfoData, OrderTradeData tradeData, long userId, long workRecordId) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // The given work record is used only when multi-shift is on and the id is nonzero.
        // Otherwise the current work record is used. Example: single shift with workRecordId 9
        // uses the current record.
        long realWorkRecordId = workRecordId != 0 && CateSerializableManager.getInstance().isMultiShif()
                ? workRecordId : CateSerializableManager.getInstance().getWorkRecordDataId();
        orderInfoData.setDeliverStatus(2);
        // 接单后未付款的订单未完成
        if (tradeData == null || tradeData.getPayStatus() != ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {
            orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
        }
        // An order that already has a staff id keeps it; the accepting user fills only an empty
        // one.
        if (orderInfoData.getUserId() == 0) {
            orderInfoData.setUserId(userId);
        }
        orderInfoData.setWorkRecordId(realWorkRecordId);
        cateDB.getOrderInfoTable().update(orderInfoData);
        // The trade moves to the same work record as the order, so the shift totals for that
        // record include the payment.
        if (tradeData != null) {
            tradeData.setWorkRecordId(realWorkRecordId);
            cateDB.getOrderTradeTable().update(tradeData);
        }
    }

    /** 取消订单：订单作废，有交易的交易取消并记录退款 */
    public void cancelOrder(OrderInfoData orderInfoData, StaffAccountData staffAccountData) {
        // Deliver status 5 and the cancelled trade state. closeOrder does the rest.
        closeOrder(orderInfoData, staffAccountData, 5, ApplicationConfig.TRADE_STATUS_CANCEL);
    }

    /** 拒单：订单作废，有交易的交易拒绝并记录退款 */
    public void refuseOrder(OrderInfoData orderInfoData, StaffAccountData staffAccountData) {
        // Deliver status 3 and the refused trade state. closeOrder does the rest.
        closeOrder(orderInfoData, staffAccountData, 3, ApplicationConfig.TRADE_STATUS_REFUSE);
    }

    /** 自取订单接单并打印分单 */
    public void confirmSelfTakeOrder(OrderInfoData orderInfoData, OrderTradeData tradeData, long userId) {
        confirmOrder(orderInfoData, tradeData, userId, 0);
        // The lines are read from the database without package children, so the split slip prints
        // only top-level dishes.
        CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable()
                .findDataListByOrderIdNotPackageCOW(orderInfoData.getId(), orderInfoData.getModuleKey());
        CateAppManager.getInstance().getCatePrinterManager().printSelfTakeSplitOrder(orderInfoData, orderDetailDatas, "");
        // The print count is raised after printing and stored with the order row.
        orderInfoData.setPrintCount(orderInfoData.getPrintCount() + 1);
        CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
    }

    /** 饿了么订单接单：由平台确认，确认结果随同步回来 */
    public void confirmElemeOrder(OrderInfoData orderInfoData) {
        // Nothing changes locally. The request is posted, and only a failed or empty reply is
        // shown.
        postElemeOrder(ApplicationConfig.CONFIRM_ELEME_ORDER, orderInfoData);
    }

    /** 饿了么订单取消：由平台取消，取消结果随同步回来 */
    public void cancelElemeOrder(OrderInfoData orderInfoData) {
        postElemeOrder(ApplicationConfig.CANCEL_ELEME_ORDER, orderInfoData);
    }

    /** 外卖订单完成 */
    public void finishTakeoutOrder(OrderInfoData orderInfoData) {
        orderInfoData.setDeliverStatus(4);
        // The order is completed only when it has a trade; an unpaid takeout is marked delivered
        // but keeps its order status.
        if (orderInfoData.getTradeId() != 0) {
            orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_COMPLETE);
        }
        CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
    }

    /** 打印整单撤销（所有菜品的退菜单） */
    public void printCancelOrder(OrderInfoData orderInfoData) {
        ArrayList<OrderDetailData> cancelDatas = new ArrayList<>();
        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
            if (orderDetailData.getCount() > 0) {
                // applyCancelCount is set only for the printer to read. It is reset to 0 after
                // printing and never saved, and lines with count 0 are left out.
                orderDetailData.setApplyCancelCount(orderDetailData.getCount());
                orderDetailData.setOrderInfoData(orderInfoData);
                cancelDatas.add(orderDetailData);
            }
        }
        CateAppManager.getInstance().getCatePrinterManager().printCancelProduct(cancelDatas, "");
        for (OrderDetailData orderDetailData : cancelDatas) {
            orderDetailData.setApplyCancelCount(0);
        }
    }

    /** 恢复被强制消台的订单到原餐台（餐台须空闲） */
    public void recoveryClearOrder(OrderInfoData orderInfoData) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        SubbranchTableData tableData = CateSerializableManager.getInstance().findSubbranchTableData(orderInfoData.getTableId());
        // The order goes back only to its own table, and only if that table is empty. Otherwise a
        // message is shown and nothing changes.
        if (tableData == null || tableData.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) {
            CateDialogHelper.getInstance().showToastDialog("原餐台不存在或正在使用，不能恢复", 1);
            return;
        }
        orderInfoData.setClearStatus(0);
        orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
        // The lines are reloaded from the database, because a cleared order object may not carry
        // them.
        orderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
        cateDB.getOrderInfoTable().update(orderInfoData);

        // With no lines the table shows as ordered; with lines it shows as eating, the same status
        // orderSubmit would have set.
        tableData.setStatus(orderInfoData.getOrderDetailDatas().isEmpty() ? ApplicationConfig.TABLE_STATUS_ORDER : ApplicationConfig.TABLE_STATUS_EATING);
        tableData.setOrderId(orderInfoData.getId());
        tableData.setPeopleCount(orderInfoData.getPeopleCount());
        // A fresh active code is taken, because clearTable released the old one.
        tableData.setActiveCode(CateSerializableManager.getInstance().getCodeString());
        tableData.setOrderInfoData(orderInfoData);
        cateDB.getSubbranchTableTable().update(tableData);
        // The current screen is synced so that the restored table appears without a manual
        // refresh.
        CateAppManager.getInstance().syncCurrentControl();
        CateDialogHelper.getInstance().showToastDialog("订单已恢复", 1);
    }

    // -------- line operations from handsets

    /**
     * 手机端对餐台已下单菜品的操作：2103优惠 2104折扣 2105赠送 2106叫起 2107起菜 2123退菜 2161称重 2165改价 2181制作状态
     */
    public void orderOperate(SubbranchTableData tableData, ActionOperateOrder action, int actionCode, StaffAccountData staffAccountData, boolean isRefund) {
        SubbranchTableData mainTable = getMainTable(tableData);
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        // The orders of every table in the main table's combine list are collected, so a line id
        // from the handset is found whichever table of the group it belongs to.
        for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
            orderInfoDatas.add(table.getOrderInfoData());
        }
        operateOrderDetails(orderInfoDatas, action.getOrderDetailDataList(), actionCode, staffAccountData == null ? 0 : staffAccountData.getId(),
                staffAccountData == null ? "" : staffAccountData.getRealName(), isRefund, action.getIp());
    }

    /** 手机端对先付后吃订单菜品的操作，操作码同 orderOperate */
    public void fastOrderOperate(OrderInfoData orderInfoData, ActionFastOperateOrder action, int actionCode, String staffName, boolean isRefund) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // The stored order is used with lines reloaded from the database, so the operation acts on
        // saved data and not on the handset's copy.
        OrderInfoData savedData = cateDB.getOrderInfoTable().findDataById(orderInfoData.getId());
        if (savedData == null) {
            return;
        }
        savedData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(savedData.getId()));
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        orderInfoDatas.add(savedData);
        operateOrderDetails(orderInfoDatas, action.getOrderDetailDataList(), actionCode, 0, staffName, isRefund,
                CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
    }

    /** 快餐划菜：1 划菜（全部上齐），其他为撤销划菜 */
    public String fastMarkDish(OrderDetailData orderDetailData, int markAction) {
        // Works on the stored row, not the passed object, so a stale copy from a handset cannot
        // overwrite newer counts.
        OrderDetailData savedData = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataById(orderDetailData.getId());
        if (savedData == null) {
            return "划菜失败，菜品不存在";
        }
        if (markAction == 1) {
            // Marking raises the delivered count to the full count; example: count 3 with 1
            // delivered adds 2. Unmarking subtracts everything delivered, back to 0.
            savedData.plusDeliverCount(savedData.getCount() - savedData.getDeliverCount());
        } else {
            savedData.minusDeliverCount(savedData.getDeliverCount());
        }
        CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(savedData);
        return markAction == 1 ? "划菜成功" : "撤销划菜成功";
    }

    /** 退菜数量是否都不超过菜品当前数量 */
    public boolean operateReturn(ArrayList<OrderDetailData> orderDetailDatas) {
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            OrderDetailData savedData = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataById(orderDetailData.getId());
            // All or nothing: every line must still exist and ask for between 1 and its stored
            // count. Example: asking 3 of a line that now has 2 makes the whole check false.
            if (savedData == null || orderDetailData.getApplyCancelCount() <= 0 || orderDetailData.getApplyCancelCount() > savedData.getCount()) {
                return false;
            }
        }
        return true;
    }

    /** 银联退款后，该交易原有的退菜退款记录改为类型 3，不再按退菜退款统计 */
    public void updateOldRefundDataType(long tradeId) {
        // Rows with type 1 of this trade become type 3. sumDuty treats only type 1 as product
        // refunds, so these rows leave those totals.
        CateAppManager.getInstance().getCateTableManager().update("order_refund", "type = ?", "tradeId = ? and type = ?",
                new Object[] { 3 }, new Object[] { tradeId, 1 });
    }

    /** 未下单菜品叫起 */
    public void handUpDish(ArrayList<OrderDetailData> allDatas, ArrayList<OrderDetailData> orderDetailDatas) {
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            orderDetailData.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP);
            for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
                // A package child is hung up only when it is also in allDatas. Children outside
                // that list keep their status.
                if (allDatas.contains(child)) {
                    child.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP);
                }
            }
        }
    }

    /** 已叫起的菜品起菜：恢复正常状态并打印厨房单 */
    public void callUpDish(ArrayList<OrderDetailData> orderDetailDatas) {
        HashMap<Long, CopyOnWriteArrayList<OrderDetailData>> orderDetailMap = new HashMap<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Each line is set back to normal and saved before printing, so the kitchen slip and
            // the stored state agree.
            orderDetailData.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_OTHER);
            CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(orderDetailData);
            // Lines are grouped by order id, so each order prints one kitchen slip with all of its
            // called lines.
            orderDetailMap.computeIfAbsent(orderDetailData.getOrderId(), k -> new CopyOnWriteArrayList<>()).add(orderDetailData);
        }
        String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
        for (Map.Entry<Long, CopyOnWriteArrayList<OrderDetailData>> entry : orderDetailMap.entrySet()) {
            OrderInfoData orderInfoData = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(entry.getKey());
            if (orderInfoData != null) {
                // Orders that no longer exist are skipped. The false flag is passed through to the
                // printer manager.
                CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, entry.getValue(), false, mainIp);
            }
        }
    }

    // -------- cancels

    /** 结账页/餐台详情退菜，重新结账的订单退菜需退款 */
    public void mainCancelProduct(ArrayList<OrderInfoData> orderInfoDatas, ArrayList<OrderDetailData> cancelDatas, String reasonText, boolean isNeedRefund) {
        // The slip is always printed here. Whether a refund is recorded depends only on
        // isNeedRefund.
        cancelProduct(orderInfoDatas, cancelDatas, true, reasonText, isNeedRefund);
    }

    /** 退菜：数量已减去的 applyCancelCount 记为退菜数量，打印退菜单，需要时记录退款 */
    public void cancelProduct(ArrayList<OrderInfoData> orderInfoDatas, ArrayList<OrderDetailData> cancelDatas, boolean isPrint, String reasonText, boolean isRefund) {
        String staffName = CateSerializableManager.getInstance().getCurStaffAccountData() == null ? ""
                : CateSerializableManager.getInstance().getCurStaffAccountData().getRealName();
        // A zero amount means "record a refund worth the cancelled amount", and null means no
        // refund record. See cancelOrderDetails.
        cancelOrderDetails(orderInfoDatas, cancelDatas, isPrint, reasonText, isRefund ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : null, staffName);
    }

    /** 外卖退菜，退款金额由界面按交易折扣算好 */
    public void takeoutCancelProduct(ArrayList<OrderInfoData> orderInfoDatas, ArrayList<OrderDetailData> cancelDatas, String reasonText, BigDecimal backAmount,
            String mainIp) {
        String staffName = CateSerializableManager.getInstance().getCurStaffAccountData() == null ? ""
                : CateSerializableManager.getInstance().getCurStaffAccountData().getRealName();
        // The screen's amount is used as the refund or trade reduction when positive. No slip is
        // printed when mainIp equals LOCAL_PRINTER.
        cancelOrderDetails(orderInfoDatas, cancelDatas, !ApplicationConfig.LOCAL_PRINTER.equals(mainIp), reasonText, backAmount, staffName);
    }

    // -------- tables

    /**
     * 移菜：把菜品移到目标餐台的订单，目标餐台空闲时按原餐台人数先开台，需要时打印转台单。目标餐台已结账时返回 false。
     */
    public synchronized boolean shiftProduct(SubbranchTableData fromTable, SubbranchTableData targetTable, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas,
            String staffName, boolean isPrint, String mainIp, long userId) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // The target is read again from the tables map, so its status is the live one and not the
        // caller's snapshot.
        SubbranchTableData realTarget = CateSerializableManager.getInstance().findSubbranchTableData(targetTable.getId());
        // Nothing moves when the target is gone or checked out, or when the list is empty.
        if (realTarget == null || isTableHasCheckouted(realTarget) || orderDetailDatas.isEmpty()) {
            return false;
        }
        if (realTarget.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
            // An empty target is opened first, with the source's people count and the current work
            // record, so it has an order to receive the lines.
            openTable(realTarget, fromTable.getPeopleCount(), CateSerializableManager.getInstance().getWorkRecordDataId(), userId);
        }
        OrderInfoData targetOrder = realTarget.getOrderInfoData();
        SubbranchTableData mainTable = getMainTable(fromTable);
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
                // The line is removed from every order in the source group, because in a combined
                // group it may belong to any of them.
                table.getOrderInfoData().getOrderDetailDatas().remove(orderDetailData);
            }
            // The line and all its children get the target order's id and are saved.
            moveOrderDetail(orderDetailData, targetOrder);
            targetOrder.getOrderDetailDatas().add(orderDetailData);
        }
        // Every source order is recounted, since the moved lines may have come from any of them.
        for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
            countOrderAmount(table.getOrderInfoData());
            cateDB.getOrderInfoTable().update(table.getOrderInfoData());
        }
        countOrderAmount(targetOrder);
        cateDB.getOrderInfoTable().update(targetOrder);
        // The target is always set to eating, including one that was just opened as ordered.
        realTarget.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
        cateDB.getSubbranchTableTable().update(realTarget);
        if (isPrint) {
            CateAppManager.getInstance().getCatePrinterManager().changeTable(fromTable, realTarget);
        }
        return true;
    }

    /** 开台：新建订单、生成开台单号，餐台转为已开台 */
    public CallBackResult founding(SubbranchTableData tableData, int peopleCount, int status, String mainIp, boolean isPrint, long workRecordId, long userId) {
        // Overload with mainIp and isPrint in the other order; it only forwards.
        return founding(tableData, peopleCount, status, isPrint, mainIp, workRecordId, userId);
    }

    public synchronized CallBackResult founding(SubbranchTableData tableData, int peopleCount, int status, boolean isPrint, String mainIp, long workRecordId,
            long userId) {
        CallBackResult callBackResult = new CallBackResult();
        // Both the table's current status and the status the caller saw must be empty. Example:
        // the screen showed the table empty, but another device has since opened it, so the call
        // fails.
        if (tableData.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY || status != ApplicationConfig.TABLE_STATUS_EMPTY) {
            callBackResult.setSuccess(false);
            callBackResult.setMessage("开台失败，该餐桌已经在其他设备操作了！");
            return callBackResult;
        }
        openTable(tableData, peopleCount, workRecordId, userId);
        callBackResult.setSuccess(true);
        callBackResult.setMessage("开台成功");
        callBackResult.setWhat(ApplicationConfig.GO_2_ORDER);
        return callBackResult;
    }

    /**
     * 消台：餐台回到空闲并离开并台；未结账的订单随餐台保存（isDeleteOrder 时作废，isForce 时记为强制消台可恢复）；
     * 拼台（虚拟台）和重新结账区域的餐台删除
     */
    public synchronized void clearTable(SubbranchTableData tableData, boolean isDeleteOrder, boolean isForce) {
        if (tableData == null) {
            return;
        }
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        CateSerializableManager cateSM = CateSerializableManager.getInstance();
        OrderInfoData orderInfoData = tableData.getOrderInfoData();
        // Only a saved, unpaid order is changed. A paid order stays as it was.
        if (orderInfoData != null && orderInfoData.getId() != 0 && orderInfoData.getTradeId() == 0) {
            // A forced clear cancels the order but marks it, so recoveryClearOrder can put it back
            // later.
            if (isForce) {
                orderInfoData.setClearStatus(ApplicationConfig.CLEAR_STATUS_FORCE);
                orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
            }
            if (isDeleteOrder) {
                orderInfoData.setIsDelete(CateTableData.TRUE);
            }
            cateDB.getOrderInfoTable().update(orderInfoData);
        }
        // The table leaves its group before it is reset, so the group's lists no longer refer to
        // it.
        leaveCombine(tableData);
        // The table's active code is handed back to CateSerializableManager so it can be given out
        // again.
        cateSM.removeCodeString(tableData.getActiveCode());

        // Shared (virtual) tables and re-checkout tables are not reset but deleted. They are taken
        // out of the parent's share list and the tables map, and the return skips the reset below.
        if (tableData.getIsVirtual() == CateTableData.TRUE || tableData.getFloorId() == cateSM.getRecheckoutFloorId()) {
            if (tableData.getParentData() != null) {
                // The parent gets a new share list without this table, so any caller still
                // iterating the old list is not disturbed.
                ArrayList<SubbranchTableData> shareDatas = new ArrayList<>(tableData.getParentData().getShareTableDataList());
                shareDatas.remove(tableData);
                tableData.getParentData().setShareTableDataList(shareDatas);
            }
            tableData.setIsDelete(CateTableData.TRUE);
            cateDB.getSubbranchTableTable().update(tableData);
            cateSM.getSubbranchTableDataMap().remove(tableData.getId());
            return;
        }
        // 新的列表对象，调用方可能正在遍历原来的并台列表
        tableData.setCombineTableDataList(new ArrayList<>());
        tableData.setShareTableDataList(new ArrayList<>());
        // Clears the table's order and status through the table itself before the row is saved.
        tableData.clear(cateSM);
        cateDB.getSubbranchTableTable().update(tableData);
    }

    /** 拆台：选中的餐台离开并台，选中主台时整组拆开 */
    public synchronized boolean splitTable(ArrayList<SubbranchTableData> tableDatas) {
        boolean isSplit = false;
        for (SubbranchTableData tableData : tableDatas) {
            // A table that is neither a member (combineId 0) nor a main table with other members
            // is skipped.
            if (tableData == null || (tableData.getCombineId() == 0 && tableData.getCombineTableDataList().size() <= 1)) {
                continue;
            }
            // The table leaves its group first, which splits the others too when it is the main
            // table; then it is split itself and saved.
            leaveCombine(tableData);
            tableData.splitTable();
            CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(tableData);
            isSplit = true;
        }
        return isSplit;
    }

    /** 拼台：在当前餐台下新建一张虚拟餐台并开台 */
    public synchronized boolean shareTable(SubbranchTableData tableData, int peopleCount, long userId, long workRecordId) {
        // Shares cannot be made from a share table, and a people count of 0 or less is refused.
        if (tableData == null || tableData.getIsVirtual() == CateTableData.TRUE || peopleCount <= 0) {
            return false;
        }
        SubbranchTableData shareTable = new SubbranchTableData();
        shareTable.setFloorId(tableData.getFloorId());
        shareTable.setIsVirtual(CateTableData.TRUE);
        shareTable.setShareId(tableData.getId());
        shareTable.setNum(tableData.getNum());
        shareTable.setSort(tableData.getSort());
        // The name is the table's name plus the count of shares it had before this one. Example:
        // table "A1" with two shares names the new one "A1-2".
        shareTable.setTableName(String.format("%s-%d", tableData.getTableName(), tableData.getShareTableDataList().size()));
        shareTable.setParentData(tableData);
        // The row is saved before the table is put into the map and the share list, which use the
        // id the table has after addData.
        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().addData(shareTable);
        CateSerializableManager.getInstance().getSubbranchTableDataMap().put(shareTable.getId(), shareTable);
        tableData.getShareTableDataList().add(shareTable);
        // Opening the share creates its own order and active code, like any other table.
        openTable(shareTable, peopleCount, workRecordId, userId);
        return true;
    }

    /** 转台：订单连同开台信息转到空闲的目标餐台，原餐台清空。失败返回 null */
    public synchronized SubbranchTableData turnTable(SubbranchTableData fromTable, SubbranchTableData targetTable, boolean isPrint, String mainIp) {
        // Turning is refused for missing or identical tables, a target that is not empty, or a
        // source without a saved order.
        if (fromTable == null || targetTable == null || fromTable == targetTable || targetTable.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY
                || fromTable.getOrderInfoData().getId() == 0) {
            return null;
        }
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        OrderInfoData orderInfoData = fromTable.getOrderInfoData();
        // The order's table id, name, floor and seat number now point at the target.
        setOrderTable(orderInfoData, targetTable);
        cateDB.getOrderInfoTable().update(orderInfoData);

        // The target takes over the source's status, people count, active code and pre-checkout
        // flag, so it looks exactly as the source did.
        targetTable.setStatus(fromTable.getStatus());
        targetTable.setOrderId(orderInfoData.getId());
        targetTable.setPeopleCount(fromTable.getPeopleCount());
        targetTable.setActiveCode(fromTable.getActiveCode());
        targetTable.setHasPreCheckout(fromTable.getHasPreCheckout());
        targetTable.setOrderInfoData(orderInfoData);
        cateDB.getSubbranchTableTable().update(targetTable);
        if (isPrint) {
            // The print runs while the source still has its data, because the printer is given
            // both tables.
            CateAppManager.getInstance().getCatePrinterManager().changeTable(fromTable, targetTable);
        }

        // 开台单号随订单转走，不释放
        fromTable.setActiveCode("");
        fromTable.setCombineTableDataList(new ArrayList<>());
        fromTable.setShareTableDataList(new ArrayList<>());
        // The source is reset with an empty active code, so clear has no code to release; the code
        // moved with the order.
        fromTable.clear(CateSerializableManager.getInstance());
        cateDB.getSubbranchTableTable().update(fromTable);
        return targetTable;
    }

    /** 并台：当前餐台（或其主台）为主台，选中的已开台餐台并入 */
    public synchronized boolean combineTable(SubbranchTableData tableData, ArrayList<SubbranchTableData> tableDatas) {
        if (tableData == null) {
            return false;
        }
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // When the chosen table is itself a member, its parent becomes the main table, so new
        // members always join the existing group.
        SubbranchTableData mainTable = tableData.getParentData() != null && tableData.getCombineId() != 0 ? tableData.getParentData() : tableData;
        boolean isCombine = false;
        for (SubbranchTableData combineData : tableDatas) {
            // Skipped: null, the main table itself, tables already in the group, empty or paid
            // tables, members of another group, and main tables of another group.
            if (combineData == null || combineData == mainTable || mainTable.getCombineTableDataList().contains(combineData)
                    || combineData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY || combineData.getStatus() == ApplicationConfig.TABLE_STATUS_PAID
                    || combineData.getCombineId() != 0 || combineData.getCombineTableDataList().size() > 1) {
                continue;
            }
            // The member records the main table's id and object, then is added to the main list
            // and saved.
            combineData.toBeCombineTable(mainTable.getId(), mainTable);
            mainTable.getCombineTableDataList().add(combineData);
            cateDB.getSubbranchTableTable().update(combineData);
            isCombine = true;
        }
        if (isCombine) {
            mainTable.toBeMainTable();
            HashMap<String, SubbranchTableData> mainCombineTableMap = CateSerializableManager.getInstance().getMainCombineTableMap();
            // A newly formed group gets the lowest free number key. Example: keys "1" and "3"
            // taken gives "2". An existing group keeps its number.
            if (!mainCombineTableMap.containsValue(mainTable)) {
                int index = 1;
                while (mainCombineTableMap.containsKey(String.valueOf(index))) {
                    index++;
                }
                mainCombineTableMap.put(String.valueOf(index), mainTable);
            }
            // The main table is saved only when at least one table joined.
            cateDB.getSubbranchTableTable().update(mainTable);
        }
        return isCombine;
    }

    /** 先付后吃订单换台 */
    public void orderChangeTable(OrderInfoData orderInfoData, SubbranchTableData tableData, String mainIp, boolean isPrint) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // The old table is read from the database by the order's table id, only to print the
        // change slip.
        SubbranchTableData oldTable = cateDB.getSubbranchTableTable().findDataById(orderInfoData.getTableId());
        if (isPrint && oldTable != null) {
            CateAppManager.getInstance().getCatePrinterManager().changeTable(oldTable, tableData);
        }
        // The order points at the new table, and the row is saved before the screen sync.
        setOrderTable(orderInfoData, tableData);
        cateDB.getOrderInfoTable().update(orderInfoData);
        CateAppManager.getInstance().syncCurrentControl();
    }

    /** 结账后的餐台：开启“取消清台”时保留为已买单，否则直接消台；并台整组处理 */
    public void tableAfterCheckout(SubbranchTableData tableData) {
        SubbranchTableData mainTable = getMainTable(tableData);
        // The group list is copied, because clearTable replaces the group's lists while this loop
        // runs.
        for (SubbranchTableData table : new ArrayList<>(mainTable.getCombineTableDataList())) {
            // With the switch on, tables stay as paid until cleared by hand, except re-checkout
            // tables, which are always cleared and so deleted.
            if (CateXmlConfig.getUserConfig().getBoolean("switch_clear_table", false)
                    && table.getFloorId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                table.setStatus(ApplicationConfig.TABLE_STATUS_PAID);
                CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(table);
            } else {
                clearTable(table, false, false);
            }
        }
    }

    /** 把未过期的订单锁（微信支付中）同步给所有手机端 */
    public void syncOrderLock(ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas) {
        ArrayList<OrderLockTime> orderLockTimes = new ArrayList<>();
        long currTime = BrilezoUtilsDateTime.getCurrentTimestamp().getTime();
        for (OrderLockTime orderLockTime : CateSerializableManager.getInstance().getOrderLockTime().values()) {
            // Locks older than 180000 ms (3 minutes) are dropped. Example: a lock set 200 seconds
            // ago is not sent.
            if (currTime - orderLockTime.getLockTime().getTime() < 180000) {
                orderLockTimes.add(orderLockTime);
            }
        }
        ActionOrderLockTime actionOrderLockTime = new ActionOrderLockTime();
        actionOrderLockTime.setOrderLockTimes(orderLockTimes);
        actionOrderLockTime.setWxTradeSyncDatas(wxTradeSyncDatas);
        // With no "cate" server running there are no handsets, so nothing is sent.
        if (BrilezoSocketMain.getInstance().getServer("cate") == null) {
            return;
        }
        for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
            // Only running connections receive the locks; stopped ones are skipped without error.
            if (socketWorker.isRunning()) {
                socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_SYNC_ORDER_LOCK_TIME).setData(actionOrderLockTime));
            }
        }
    }

    /** 收银端新建的预约：线下预约、预约成功 */
    public BookRecordData getBookRecordData(BookRecordData bookRecordData) {
        // The same object is marked as an offline booking that has succeeded, and returned.
        bookRecordData.setBookType(ApplicationConfig.BOOK_TYPE_OFF_LINE);
        bookRecordData.setBookStatus(ApplicationConfig.BOOK_STATUS_SUCCEED);
        return bookRecordData;
    }

    // -------- product management from handsets

    public void manageProductStatus(ArrayList<ProductData> productDatas, int status) {
        // The status is saved as given. Elsewhere in this class 1 means on sale, 2 sold out and 3
        // removed.
        for (ProductData productData : productDatas) {
            productData.setStatus(status);
            CateAppManager.getInstance().getCateTableManager().getProductTable().update(productData);
        }
    }

    /** 商品折扣（0~1），折后价低于商品优惠的不修改，返回结果说明 */
    public String manageProductDiscount(ArrayList<ProductData> productDatas, BigDecimal discount) {
        // Both ends count, so 0 and 1 are allowed. A null or out-of-range discount changes
        // nothing.
        if (discount == null || discount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0 || discount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) > 0) {
            return "折扣修改失败，折扣须在0到1之间！";
        }
        StringBuilder failNames = new StringBuilder();
        for (ProductData productData : productDatas) {
            // Products whose discounted price would fall below their coupon are skipped and named.
            // Example: base 20 × 0.5 = 10 < coupon 12.
            if (productData.getBasePrice().multiply(discount).compareTo(productData.getBaseCoupon()) < 0) {
                failNames.append(productData.getName()).append(" ");
                continue;
            }
            productData.setBaseDiscount(discount);
            CateAppManager.getInstance().getCateTableManager().getProductTable().update(productData);
        }
        // A single message covers success, listing the skipped names separated by spaces.
        return failNames.length() == 0 ? "折扣修改成功！" : String.format("折扣修改成功，以下商品折后价低于优惠未修改：%s", failNames.toString().trim());
    }

    /** 商品直接优惠，优惠超过折后价的商品不修改 */
    public void manageProductCoupon(ArrayList<ProductData> productDatas, BigDecimal coupon) {
        for (ProductData productData : productDatas) {
            // The product's current discount decides. Example: base 20 × 0.8 = 16 ≥ coupon 10, so
            // it is set. Failures are skipped without a message.
            if (productData.getBasePrice().multiply(productData.getBaseDiscount()).compareTo(coupon) >= 0) {
                productData.setBaseCoupon(coupon);
                CateAppManager.getInstance().getCateTableManager().getProductTable().update(productData);
            }
        }
    }

    /** 商品重置：上架、优惠清零、折扣复原（同商品管理的重置） */
    public void resetProduct(ArrayList<ProductData> productDatas) {
        for (ProductData productData : productDatas) {
            // Status 1 puts the product back on sale, and the coupon and discount return to 0 and
            // 1.00.
            productData.setStatus(1);
            productData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
            productData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1.00"));
            CateAppManager.getInstance().getCateTableManager().getProductTable().update(productData);
        }
    }

    // -------- helpers of orders and tables

    /** 并台的主台：单台为自身 */
    private SubbranchTableData getMainTable(SubbranchTableData tableData) {
        // A table with no combineId and no other members is its own main table.
        if (tableData.getCombineId() == 0 && tableData.getCombineTableDataList().size() <= 1) {
            return tableData;
        }
        // A member returns its parent; a main table has no parent and returns itself.
        return tableData.getParentData() != null ? tableData.getParentData() : tableData;
    }

    /** 餐台离开并台：分台从主台列表移除，主台则拆开所有分台。列表都换新对象，调用方可能正在遍历 */
    private void leaveCombine(SubbranchTableData tableData) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        SubbranchTableData parentData = tableData.getParentData();
        // A member is removed from its parent's list by replacing the list. A main table left with
        // one entry or none is split.
        if (tableData.getCombineId() != 0 && parentData != null) {
            ArrayList<SubbranchTableData> restDatas = new ArrayList<>(parentData.getCombineTableDataList());
            restDatas.remove(tableData);
            parentData.setCombineTableDataList(restDatas);
            if (restDatas.size() <= 1) {
                parentData.splitTable();
            }
        } else if (tableData.getCombineTableDataList().size() > 1) {
            // For a main table, every other member is split and saved, and the main table ends
            // with a list holding only itself.
            for (SubbranchTableData combineData : new ArrayList<>(tableData.getCombineTableDataList())) {
                if (combineData != tableData) {
                    combineData.splitTable();
                    cateDB.getSubbranchTableTable().update(combineData);
                }
            }
            ArrayList<SubbranchTableData> selfList = new ArrayList<>();
            selfList.add(tableData);
            tableData.setCombineTableDataList(selfList);
        }
    }

    /** 开台的公共部分：新建并保存订单，餐台为已开台 */
    private void openTable(SubbranchTableData tableData, int peopleCount, long workRecordId, long userId) {
        // Tables always open eat-in orders, whatever module the caller is in.
        OrderInfoData orderInfoData = createOrderInfoData("eatIn");
        orderInfoData.setUserId(userId);
        orderInfoData.setWorkRecordId(workRecordId);
        orderInfoData.setPeopleCount(peopleCount);
        // The table code becomes the order's take number.
        orderInfoData.setTakeNumber(tableData.getTableCode());
        setOrderTable(orderInfoData, tableData);
        // The order is saved before the table links to it, since the table stores the order's id.
        CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().addData(orderInfoData);

        tableData.setStatus(ApplicationConfig.TABLE_STATUS_ORDER);
        tableData.setPeopleCount(peopleCount);
        tableData.setOrderId(orderInfoData.getId());
        // Each opened table takes a fresh active code, which clearTable hands back.
        tableData.setActiveCode(CateSerializableManager.getInstance().getCodeString());
        tableData.setOrderInfoData(orderInfoData);
        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(tableData);
    }

    private void setOrderTable(OrderInfoData orderInfoData, SubbranchTableData tableData) {
        orderInfoData.setTableId(tableData.getId());
        orderInfoData.setTableName(tableData.getTableName());
        orderInfoData.setSubbranchFloorId(tableData.getFloorId());
        // The table's num goes into holdCount together with its id, name and floor.
        orderInfoData.setHoldCount(tableData.getNum());
    }

    /** 订单商品数量与金额（原价、优惠、折扣），统计规则在 OrderInfoData */
    private void countOrderAmount(OrderInfoData orderInfoData) {
        // The four totals come from OrderInfoData's static counters over the order's current list,
        // so lines must be in the list before this is called.
        orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
        orderInfoData.setProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(orderInfoData.getOrderDetailDatas()));
        orderInfoData.setProductCouponAmount(OrderInfoData.getAllCouponAmount(orderInfoData.getOrderDetailDatas()));
        orderInfoData.setProductDiscountAmount(OrderInfoData.getAllDiscountAmount(orderInfoData.getOrderDetailDatas()));
    }

    /**
     * 点单项的加价与实价。属性做法列表为空时（如手机端传来的菜品）保留已有加价；
     * 赠送项的加价不再重算，其优惠为全价
     */
    private void refreshOrderDetailPrice(OrderDetailData orderDetailData) {
        // Gift lines keep their surcharges, so the full-price coupon set by makeGift still matches
        // the amount it was computed from.
        if (orderDetailData.getCouponType() != ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE) {
            orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
            // An empty property or method list keeps the surcharge already stored, as for lines
            // from handsets. Packages always recompute from their children.
            if (!orderDetailData.getPropertyDataList().isEmpty() || !orderDetailData.getOrderDetailDatas().isEmpty()) {
                orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
            }
            if (!orderDetailData.getMethodDataList().isEmpty() || !orderDetailData.getOrderDetailDatas().isEmpty()) {
                orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
            }
        }
        // The line's true price is its amount after privileges, and setTrueAmount then derives the
        // total from it.
        orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());
        orderDetailData.setTrueAmount();
    }

    /** 赠送：折扣为1，优惠为原价（同点单界面的赠送） */
    private void makeGift(OrderDetailData orderDetailData) {
        // The discount is set to 1 first, so the coupon equals the undiscounted amount, surcharges
        // included.
        orderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
        orderDetailData.setBaseCoupon(orderDetailData.getAmountWithoutPrivilege());
        orderDetailData.setCouponType(ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE);
        refreshOrderDetailPrice(orderDetailData);
    }

    /** 复制点单项，列表各自独立 */
    private OrderDetailData copyOrderDetail(OrderDetailData orderDetailData) {
        OrderDetailData copyData = new OrderDetailData();
        // Bean-copies the fields, then resets the id and sets by hand the values that must carry
        // over.
        BrilezoClassParser.convertBean2Bean(orderDetailData, copyData);
        copyData.setId(0);
        copyData.setChooseId(orderDetailData.getChooseId());
        copyData.setPackageDetailCount(orderDetailData.getPackageDetailCount());
        copyData.setPrintSplitOrder(orderDetailData.isPrintSplitOrder());
        // The property and method entries are added to the copy's own lists.
        copyData.getPropertyDataList().addAll(orderDetailData.getPropertyDataList());
        copyData.getMethodDataList().addAll(orderDetailData.getMethodDataList());
        // Children are copied recursively, so every copied child also has id 0 and is saved as a
        // new row.
        for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
            copyData.getOrderDetailDatas().add(copyOrderDetail(child));
        }
        return copyData;
    }

    private boolean isSameOrderDetail(OrderDetailData data1, OrderDetailData data2) {
        // Temporary dishes (product id 0) and packages are never merged. Prices and weights are
        // compared with compareTo, so 10.0 and 10.00 match; remarks, properties and methods must
        // match as text.
        return data1.getProductId() != 0 && data1.getProductId() == data2.getProductId()
                && data1.getIsPackage() != CateTableData.TRUE && data2.getIsPackage() != CateTableData.TRUE
                && data1.getIsPickProduct() == data2.getIsPickProduct() && data1.getStatus() == data2.getStatus()
                && data1.getCouponType() == data2.getCouponType() && data1.isPrintSplitOrder() == data2.isPrintSplitOrder()
                && data1.getBasePrice().compareTo(data2.getBasePrice()) == 0 && data1.getBaseDiscount().compareTo(data2.getBaseDiscount()) == 0
                && data1.getBaseCoupon().compareTo(data2.getBaseCoupon()) == 0 && data1.getTimePrice().compareTo(data2.getTimePrice()) == 0
                && data1.getWeight().compareTo(data2.getWeight()) == 0 && data1.getRemark().equals(data2.getRemark())
                && data1.createPropertyText().equals(data2.createPropertyText()) && data1.createMethodText().equals(data2.createMethodText());
    }

    /** 单个点单项的必选属性是否未选够，不够时提示 */
    private boolean isLackProperty(OrderDetailData orderDetailData) {
        ProductData productData = CateSerializableManager.getInstance().findProductData(orderDetailData.getProductId());
        if (productData == null || productData.getProperties() == null) {
            return false;
        }
        for (ProductPropertyData propertyData : productData.getProperties()) {
            int chooseCount = 0;
            for (OrderDetailPropertyData chooseData : orderDetailData.getPropertyDataList()) {
                // Choices are counted by property name. Example: a property with min 1 and no
                // matching choice shows the message and stops.
                if (propertyData.getPropertyName().equals(chooseData.getPropertyName())) {
                    chooseCount++;
                }
            }
            if (chooseCount < propertyData.getMin()) {
                CateDialogHelper.getInstance().showToastDialog(String.format("【%s】请选择%s", orderDetailData.getProductName(), propertyData.getPropertyName()), 1);
                return true;
            }
        }
        return false;
    }

    private long findFloorId(long tableId) {
        SubbranchTableData tableData = CateSerializableManager.getInstance().findSubbranchTableData(tableId);
        // An unknown table gives floor 0, which matches only rules that have no floor.
        return tableData == null ? 0 : tableData.getFloorId();
    }

    /**
     * 价格规则：同商品的规则中，会员等级（0为不限）和区域（0为不限）都适用的取最低价。
     * 规则价以优惠的方式计入（优惠 = 基础价 - 规则价，折扣为1），原来的折扣优惠存入 defaultPrice 以便还原；
     * 不再适用规则的商品还原。返回规则价高于原实价的商品。
     */
    private ArrayList<OrderDetailData> applyPriceRules(ArrayList<OrderDetailData> orderDetailDatas, long memberLevelId, long floorId) {
        ArrayList<OrderDetailData> higherDatas = new ArrayList<>();
        // All non-deleted rules are loaded once and reused for every line.
        ArrayList<ProductPriceData> priceDatas = CateAppManager.getInstance().getCateTableManager().getProductPriceTable().getAllDataListNotDelete();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Package children and gift lines are skipped, so rules never reprice a gift or a
            // single part of a package.
            if (orderDetailData.getPackageId() != 0 || orderDetailData.getCouponType() == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE) {
                continue;
            }
            ProductPriceData ruleData = null;
            for (ProductPriceData priceData : priceDatas) {
                // Among rules for the product whose level and floor are 0 or match, the lowest
                // price wins. Example: 28 (any), 25 (level 3) and 22 (floor 2) give 25 for level 3
                // on floor 1.
                if (priceData.getProductId() == orderDetailData.getProductId()
                        && (priceData.getMemberLevelId() == 0 || priceData.getMemberLevelId() == memberLevelId)
                        && (priceData.getFloorId() == 0 || priceData.getFloorId() == floorId)
                        && (ruleData == null || priceData.getPrice().compareTo(ruleData.getPrice()) < 0)) {
                    ruleData = priceData;
                }
            }
            // When no rule fits anymore, a line that had one is restored, so changing the member
            // or the table undoes the earlier rule.
            if (ruleData == null) {
                if (orderDetailData.getPriceTypeKey() != null && !orderDetailData.getPriceTypeKey().isEmpty()) {
                    restoreNotHasProductPrivilege(orderDetailData, false);
                }
                continue;
            }
            // Defaults are saved only the first time, so later passes still restore the original
            // prices and not the price of an earlier rule.
            if (orderDetailData.getPriceTypeKey() == null || orderDetailData.getPriceTypeKey().isEmpty()) {
                orderDetailData.saveDefaultPrice();
            }
            JSONObject defaultPrice = JSON.parseObject(orderDetailData.getDefaultPrice());
            orderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
            // The rule price becomes a coupon on an undiscounted price. Example: base 30 and rule
            // 25 give coupon 5 with discount 1.
            orderDetailData.setBaseCoupon(orderDetailData.getBasePrice().subtract(ruleData.getPrice()));
            // A level-0 rule marks the line with the general price key; any other level marks it
            // as a member price.
            orderDetailData.setPriceTypeKey(ruleData.getMemberLevelId() == 0 ? ApplicationConfig.PRICE_TYPE_KEY_GENERAL : ApplicationConfig.PRICE_TYPE_KEY_MEMBER);
            refreshOrderDetailPrice(orderDetailData);
            // The new true price is stored beside the original values in the same JSON.
            defaultPrice.put("modifiedTruePrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege()));
            orderDetailData.setDefaultPrice(defaultPrice.toJSONString());
            // Lines whose rule price is above their original true price are returned for
            // confirmation. Example: 30 at discount 0.8 was 24, and rule 25 is higher.
            if (orderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.getBigDecimal(defaultPrice.getString("truePrice"))) > 0) {
                higherDatas.add(orderDetailData);
            }
        }
        return higherDatas;
    }

    /** 餐台所在区域的打印机ip */
    private String findTablePrinterIp(SubbranchTableData tableData) {
        if (tableData == null) {
            return "";
        }
        // The printer is looked up through the table's floor and that floor's device. An empty
        // string means there is nothing to use.
        SubbranchFloorData floorData = CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(tableData.getFloorId());
        if (floorData == null || floorData.getDeviceId() == 0) {
            return "";
        }
        PrinterDeviceData deviceData = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().findDataById(floorData.getDeviceId());
        return deviceData == null ? "" : deviceData.getIp();
    }

    /** 保存一个点单项及其属性、做法和套餐子项，并扣减库存 */
    private void addOrderDetail(OrderInfoData orderInfoData, OrderDetailData orderDetailData, boolean isSyncClient) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // The line is linked to its order by id and by object, so printing code can reach the
        // order without a lookup.
        orderDetailData.setOrderId(orderInfoData.getId());
        orderDetailData.setOrderInfoData(orderInfoData);
        // The line inherits the order's module and user only when it has none of its own.
        if (orderDetailData.getModuleKey() == null || orderDetailData.getModuleKey().isEmpty()) {
            orderDetailData.setModuleKey(orderInfoData.getModuleKey());
        }
        if (orderDetailData.getUserId() == 0) {
            orderDetailData.setUserId(orderInfoData.getUserId());
        }
        // The texts are rebuilt only from non-empty lists, so lines from handsets keep the text
        // they were sent with.
        if (!orderDetailData.getPropertyDataList().isEmpty()) {
            orderDetailData.setPropertyText(orderDetailData.createPropertyText());
        }
        if (!orderDetailData.getMethodDataList().isEmpty()) {
            orderDetailData.setMethodText(orderDetailData.createMethodText());
        }
        // Priced right before saving, so the stored row holds the final amounts.
        refreshOrderDetailPrice(orderDetailData);
        // The line is saved before its properties and methods, which take the line's id after
        // addData.
        cateDB.getOrderDetailTable().addData(orderDetailData, isSyncClient);

        for (OrderDetailPropertyData propertyData : orderDetailData.getPropertyDataList()) {
            OrderDetailPropertyData saveData = new OrderDetailPropertyData();
            // Copies are saved, so the in-memory lists keep their entries unchanged.
            BrilezoClassParser.convertBean2Bean(propertyData, saveData);
            saveData.setOrderDetailId(orderDetailData.getId());
            cateDB.getOrderDetailPropertyTable().addData(saveData);
        }
        for (OrderDetailMethodData methodData : orderDetailData.getMethodDataList()) {
            OrderDetailMethodData saveData = new OrderDetailMethodData();
            BrilezoClassParser.convertBean2Bean(methodData, saveData);
            saveData.setOrderDetailId(orderDetailData.getId());
            cateDB.getOrderDetailMethodTable().addData(saveData);
        }
        for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
            // Children point at the saved parent's id. packageId defaults to the parent's product
            // id, and the recursion saves grandchildren the same way.
            child.setParentId(orderDetailData.getId());
            if (child.getPackageId() == 0) {
                child.setPackageId(orderDetailData.getProductId());
            }
            addOrderDetail(orderInfoData, child, isSyncClient);
        }
    }

    /** 新下单的菜品（含子项）计入商品售出数量，达到库存数量时售罄 */
    private void countProductStock(OrderDetailData orderDetailData) {
        ProductData productData = CateSerializableManager.getInstance().findProductData(orderDetailData.getProductId());
        if (productData != null && productData.getIsStock() == CateTableData.TRUE) {
            // Only stock-tracked products count. Example: stock 10, 8 sold, 2 ordered gives 10, so
            // the product becomes sold out (status 2).
            productData.setSaleNum(productData.getSaleNum() + orderDetailData.getCount());
            if (productData.getSaleNum() >= productData.getStockNum()) {
                productData.setStatus(2);
            }
            CateAppManager.getInstance().getCateTableManager().getProductTable().update(productData);
        }
        // Children are counted too, so parts of a package reduce their own product's stock.
        for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
            countProductStock(child);
        }
    }

    /** 先付后吃订单：新订单先保存并放到传入的台位（已有订单的台位只由选台、换桌改），菜品加入订单 */
    private OrderInfoData submitFastOrder(OrderInfoData orderInfoData, boolean isSyncClient, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas, int peopleCount,
            SubbranchTableData tableData, long userId, int orderFrom) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        OrderInfoData submitData = orderInfoData;
        // An unsaved order, or a null one, is created if needed, placed on the table when one is
        // given, and saved. An existing order only reloads its lines.
        if (submitData == null || submitData.getId() == 0) {
            if (submitData == null) {
                submitData = createOrderInfoData("eatIn");
            }
            if (tableData != null) {
                setOrderTable(submitData, tableData);
            }
            submitData.setUserId(userId);
            submitData.setOrderFrom(orderFrom);
            submitData.setDeliverStatus(2);
            cateDB.getOrderInfoTable().addData(submitData);
        } else {
            // Existing lines are reloaded from the database, so new lines are added to the stored
            // list and the totals cover both.
            submitData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(submitData.getId()));
        }
        // The people count is always overwritten with the value passed in.
        submitData.setPeopleCount(peopleCount);
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            addOrderDetail(submitData, orderDetailData, isSyncClient);
            countProductStock(orderDetailData);
            submitData.getOrderDetailDatas().add(orderDetailData);
        }
        // Recounted and saved after all lines are in, so the row's totals include them.
        countOrderAmount(submitData);
        cateDB.getOrderInfoTable().update(submitData);
        return submitData;
    }

    /** 外卖、自取订单：保存已接单的订单和菜品 */
    private void saveOrderAndDetails(OrderInfoData orderInfoData, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas, StaffAccountData staffAccountData) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // A given staff account becomes the order's user; without one, the order keeps its own.
        if (staffAccountData != null) {
            orderInfoData.setUserId(staffAccountData.getId());
            orderInfoData.setUsername(staffAccountData.getRealName());
        }
        // Orders without a work record join the current one.
        if (orderInfoData.getWorkRecordId() == 0) {
            orderInfoData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
        }
        orderInfoData.setDeliverStatus(2);
        if (orderInfoData.getId() == 0) {
            cateDB.getOrderInfoTable().addData(orderInfoData);
        }
        // 传入的菜品列表可能就是订单自己的列表
        ArrayList<OrderDetailData> submitDatas = new ArrayList<>(orderDetailDatas);
        orderInfoData.getOrderDetailDatas().clear();
        for (OrderDetailData orderDetailData : submitDatas) {
            // Each line is saved with client sync on, counted against stock and added back to the
            // order.
            addOrderDetail(orderInfoData, orderDetailData, true);
            countProductStock(orderDetailData);
            orderInfoData.getOrderDetailDatas().add(orderDetailData);
        }
        // Totals are set in memory only; callers update the order row.
        countOrderAmount(orderInfoData);
    }

    /** 外卖订单：保存订单、菜品和一笔未付款的交易 */
    private OrderTradeData submitOrderWithTrade(OrderInfoData orderInfoData, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas, StaffAccountData staffAccountData) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        saveOrderAndDetails(orderInfoData, orderDetailDatas, staffAccountData);
        OrderTradeData tradeData = new OrderTradeData();
        tradeData.setModuleKey(orderInfoData.getModuleKey());
        tradeData.setUserId(orderInfoData.getUserId());
        tradeData.setUserName(staffAccountData == null ? "" : staffAccountData.getRealName());
        tradeData.setWorkRecordId(orderInfoData.getWorkRecordId());
        tradeData.setMemberId(orderInfoData.getMemberId());
        tradeData.setPeopleCount(orderInfoData.getPeopleCount());
        tradeData.setTableName(orderInfoData.getTableName());
        tradeData.setFreight(orderInfoData.getFreight());
        tradeData.setPackageAmount(orderInfoData.getPackageAmount());
        // Product income is the lines' price after privileges.
        tradeData.setProductRealAmount(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
        // Example: dishes 58 + freight 5 + packaging 2 make payable 65, which is also the income
        // until dishes are cancelled.
        tradeData.setPayableAmount(tradeData.getProductRealAmount().add(orderInfoData.getFreight()).add(orderInfoData.getPackageAmount()));
        tradeData.setIncomeAmount(tradeData.getPayableAmount());
        // Nothing is paid yet. cancelOrderDetails reduces such a trade directly instead of
        // recording a refund.
        tradeData.setPaidAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        tradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_NOT_COMPLETE);
        tradeData.setPayStatus(ApplicationConfig.PAY_STATUS_NOT_PAY);
        cateDB.getOrderTradeTable().addData(tradeData);

        // Linking the trade and updating the order also stores the totals saveOrderAndDetails
        // counted.
        orderInfoData.setTradeId(tradeData.getId());
        cateDB.getOrderInfoTable().update(orderInfoData);
        return tradeData;
    }

    /** 整单退款、取消或拒单：每个菜品全部记为退菜并保存 */
    public void cancelWholeOrderDetails(List<OrderDetailData> orderDetailDatas) {
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // The cancel count is raised before the count is lowered, both by the original count.
            // Example: count 3 gives cancel 3 and count 0.
            orderDetailData.plusCancelCount(orderDetailData.getCount());
            orderDetailData.minusCount(orderDetailData.getCount());
            CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(orderDetailData);
        }
    }

    /** 取消或拒绝订单的公共部分 */
    private void closeOrder(OrderInfoData orderInfoData, StaffAccountData staffAccountData, int deliverStatus, int tradeStatus) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        orderInfoData.setDeliverStatus(deliverStatus);
        orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
        cateDB.getOrderInfoTable().update(orderInfoData);
        // All lines, read from the database, are fully cancelled whether or not a trade exists.
        cancelWholeOrderDetails(cateDB.getOrderDetailTable().findDataListByOrderIdCOW(orderInfoData.getId()));
        if (orderInfoData.getTradeId() == 0) {
            return;
        }
        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
        if (tradeData == null) {
            return;
        }
        // The payment state is read before the trade status changes; only paid trades get a refund
        // record.
        boolean isPaid = tradeData.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY;
        tradeData.setTradeStatus(tradeStatus);
        cateDB.getOrderTradeTable().update(tradeData);
        // 已退菜退过的款不再退
        BigDecimal refundFee = tradeData.getIncomeAmount();
        for (OrderRefundData refunded : cateDB.getOrderRefundTable().findDataByTradeId(tradeData.getId())) {
            refundFee = refundFee.subtract(notNull(refunded.getRefundFee()));
        }
        // A refund record is written only for a paid trade with something left to refund.
        if (isPaid && refundFee.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            OrderRefundData refundData = new OrderRefundData();
            refundData.setType(1);
            refundData.setTradeId(tradeData.getId());
            refundData.setOrderId(String.valueOf(orderInfoData.getId()).substring(11));
            refundData.setRefundFee(refundFee);
            refundData.setProductRefundFee(refundFee);
            refundData.setPayType(tradeData.getPayTypeList());
            refundData.setModuleKey(orderInfoData.getModuleKey());
            refundData.setUserId(staffAccountData == null ? 0 : staffAccountData.getId());
            refundData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
            cateDB.getOrderRefundTable().addData(refundData);
        }
    }

    /** 饿了么平台接口（云端地址取自设置） */
    private void postElemeOrder(String url, OrderInfoData orderInfoData) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("orderId", String.valueOf(orderInfoData.getId()));
        // The order id is posted to the cloud address. A non-empty reply is not read; only an
        // empty one shows a message.
        BrilezoHttpMain.getInstance().getWebContentByPost(cloudUrl(url), new BrilezoWebReadListener() {
            @Override
            public void readResult(String result) {
                if (result == null || result.trim().isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("饿了么订单操作失败，请检查网络", 1);
                }
            }

            @Override
            public void readListen(String key, String value) {
            }
        }, new HashMap<>(), postData);
    }

    /** 订单中找出点单项所在的订单 */
    private OrderInfoData findOrderOfDetail(ArrayList<OrderInfoData> orderInfoDatas, OrderDetailData orderDetailData) {
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            if (orderInfoData.getId() == orderDetailData.getOrderId()) {
                return orderInfoData;
            }
        }
        // Falls back to the first order when no order id matches, for example an unsaved line with
        // order id 0.
        return orderInfoDatas.get(0);
    }

    /** 在订单列表中按id找已下单的点单项 */
    private OrderDetailData findOrderDetail(ArrayList<OrderInfoData> orderInfoDatas, long id) {
        // Every order's list is searched. Null means the handset sent an id that is not on this
        // table.
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                if (orderDetailData.getId() == id) {
                    return orderDetailData;
                }
            }
        }
        return null;
    }

    /** 保存已下单的单个点单项并重算其订单金额 */
    private void saveOperatedDetail(ArrayList<OrderInfoData> orderInfoDatas, OrderDetailData orderDetailData) {
        // The price is refreshed before saving, so the stored line and the recounted order agree.
        refreshOrderDetailPrice(orderDetailData);
        CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(orderDetailData);
        OrderInfoData orderInfoData = findOrderOfDetail(orderInfoDatas, orderDetailData);
        countOrderAmount(orderInfoData);
        CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
    }

    /** 已下单菜品赠送 giveCount 份：全部赠送时本项变为赠送项，否则拆出赠送项 */
    private void giveOrderDetail(OrderInfoData orderInfoData, OrderDetailData orderDetailData, int giveCount, long userId) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        // A count of 0 or less, or more than the line has, changes nothing.
        if (giveCount <= 0 || giveCount > orderDetailData.getCount()) {
            return;
        }
        // Giving all of it turns the line itself into a gift; no new line is made.
        if (giveCount == orderDetailData.getCount()) {
            orderDetailData.setUserId(userId);
            makeGift(orderDetailData);
            cateDB.getOrderDetailTable().update(orderDetailData);
            return;
        }
        // Partial gift example: count 5, give 2, leaves 3. A child with count 10 for 5 packages
        // loses 2 × 2 = 4 and keeps 6 for 3 packages.
        orderDetailData.minusCount(giveCount);
        for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
            child.minusCount(child.getCount() / Math.max(child.getPackageDetailCount(), 1) * giveCount);
            child.setPackageDetailCount(orderDetailData.getCount());
            cateDB.getOrderDetailTable().update(child);
        }
        refreshOrderDetailPrice(orderDetailData);
        cateDB.getOrderDetailTable().update(orderDetailData);

        // Copied after the reduction, so the copy's children start from the reduced counts, scaled
        // again below.
        OrderDetailData giveData = copyOrderDetail(orderDetailData);
        giveData.setCount(giveCount);
        giveData.setCancelCount(0);
        // The gift's printed count equals its count, so it is not treated as an unprinted dish.
        giveData.setPrintCount(giveCount);
        giveData.setUserId(userId);
        for (OrderDetailData child : giveData.getOrderDetailDatas()) {
            // Example, continuing from above: child count 6 for 3 packages gives 2 per package, ×
            // 2 given = 4.
            child.setCount(child.getCount() / Math.max(child.getPackageDetailCount(), 1) * giveCount);
            child.setPackageDetailCount(giveCount);
            child.setPrintCount(child.getCount());
        }
        // makeGift runs after the children are scaled, so the coupon covers the gift's real
        // surcharges.
        makeGift(giveData);
        // The gift is saved as a new line in the same order and added to its list.
        addOrderDetail(orderInfoData, giveData, true);
        orderInfoData.getOrderDetailDatas().add(giveData);
        // The gift request count is cleared on the new line, so it is not given again.
        giveData.setGiveCount(0);
    }

    /** 点单项（含子项）移到另一张订单 */
    private void moveOrderDetail(OrderDetailData orderDetailData, OrderInfoData orderInfoData) {
        // The line and all its children take the target order's id and are saved one by one.
        orderDetailData.setOrderId(orderInfoData.getId());
        orderDetailData.setOrderInfoData(orderInfoData);
        CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().update(orderDetailData);
        for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
            moveOrderDetail(child, orderInfoData);
        }
    }

    /**
     * 退菜公共部分：refundFee 为 null 不退款；为 0 时退款额按退菜金额计算
     */
    private void cancelOrderDetails(ArrayList<OrderInfoData> orderInfoDatas, ArrayList<OrderDetailData> cancelDatas, boolean isPrint, String reasonText,
            BigDecimal refundFee, String staffName) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        for (OrderDetailData orderDetailData : cancelDatas) {
            // Each line gets its order, so the cancel slip can show where the dish came from.
            if (orderDetailData.getOrderInfoData() == null) {
                orderDetailData.setOrderInfoData(findOrderOfDetail(orderInfoDatas, orderDetailData));
            }
        }
        if (isPrint) {
            // The slip prints before the counts change, while applyCancelCount still holds the
            // cancelled amount.
            CateAppManager.getInstance().getCatePrinterManager().printCancelProduct(cancelDatas, staffName);
        }
        BigDecimal cancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData orderDetailData : cancelDatas) {
            // 退菜的份数已从 count 移到 applyCancelCount（退菜列表项的加减按钮，手机端退菜见 2123）
            int cancelCount = orderDetailData.getApplyCancelCount();
            // The request is cleared at once, so calling again does not cancel the same dishes
            // twice.
            orderDetailData.setApplyCancelCount(0);
            if (cancelCount <= 0) {
                continue;
            }
            // The cancelled amount uses the line's price after privileges. Example: 18 × 2
            // cancelled adds 36.
            cancelAmount = cancelAmount.add(orderDetailData.getAmountWithPrivilege().multiply(BigDecimal.valueOf(cancelCount)));
            orderDetailData.plusCancelCount(cancelCount);
            orderDetailData.setCancelReasonText(reasonText);
            for (OrderDetailData child : orderDetailData.getOrderDetailDatas()) {
                // Children are cancelled in proportion. Example: a child with count 6 for 3
                // packages loses 2 per package cancelled.
                int childCancelCount = child.getCount() / Math.max(child.getPackageDetailCount(), 1) * cancelCount;
                child.minusCount(childCancelCount);
                child.plusCancelCount(childCancelCount);
                cateDB.getOrderDetailTable().update(child);
            }
            refreshOrderDetailPrice(orderDetailData);
            cateDB.getOrderDetailTable().update(orderDetailData);
        }
        // Every order passed in is recounted and saved, because the cancelled lines may come from
        // any of them.
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            countOrderAmount(orderInfoData);
            cateDB.getOrderInfoTable().update(orderInfoData);
        }
        // Null means no refund. Otherwise something must actually have been cancelled before any
        // money moves.
        if (refundFee != null && cancelAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            // The first order's trade is used for the whole group.
            OrderInfoData orderInfoData = orderInfoDatas.get(0);
            OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
            // 未付款的交易（如外卖）减去退菜金额，不记退款
            if (tradeData != null && tradeData.getPayStatus() == ApplicationConfig.PAY_STATUS_NOT_PAY) {
                // Unpaid trade example: 36 cancelled with a screen amount of 30. Product income
                // drops by 36, payable and income by 30, and no refund is recorded.
                BigDecimal backAmount = refundFee.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0 ? refundFee : cancelAmount;
                tradeData.setProductRealAmount(tradeData.getProductRealAmount().subtract(cancelAmount));
                tradeData.setPayableAmount(tradeData.getPayableAmount().subtract(backAmount));
                tradeData.setIncomeAmount(tradeData.getIncomeAmount().subtract(backAmount));
                cateDB.getOrderTradeTable().update(tradeData);
                return;
            }
            // A paid trade gets a type-1 refund: the passed amount if positive, else the cancelled
            // amount. The product refund is always the cancelled amount.
            OrderRefundData refundData = new OrderRefundData();
            refundData.setType(1);
            refundData.setTradeId(orderInfoData.getTradeId());
            refundData.setOrderId(String.valueOf(orderInfoData.getId()).substring(11));
            refundData.setRefundFee(refundFee.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0 ? refundFee : cancelAmount);
            refundData.setProductRefundFee(cancelAmount);
            // Without a trade the refund is booked as cash.
            refundData.setPayType(tradeData == null ? ApplicationConfig.PAY_TYPE_CASH : tradeData.getPayTypeList());
            refundData.setModuleKey(orderInfoData.getModuleKey());
            refundData.setUserId(CateSerializableManager.getInstance().getUserId());
            refundData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
            cateDB.getOrderRefundTable().addData(refundData);
        }
    }

    /** 手机端菜品操作的执行：按id找到本地的点单项，按操作码修改后保存 */
    private void operateOrderDetails(ArrayList<OrderInfoData> orderInfoDatas, ArrayList<OrderDetailData> operateDatas, int actionCode, long userId,
            String staffName, boolean isRefund, String mainIp) {
        CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
        ArrayList<OrderDetailData> localDatas = new ArrayList<>();
        for (OrderDetailData operateData : operateDatas) {
            // Handset lines are matched to local lines by id; unknown ids are skipped and never
            // saved.
            OrderDetailData localData = findOrderDetail(orderInfoDatas, operateData.getId());
            if (localData == null) {
                continue;
            }
            localDatas.add(localData);
            switch (actionCode) {
            case 2103:
                localData.setBaseCoupon(operateData.getBaseCoupon());
                break;
            case 2104:
                localData.setBaseDiscount(operateData.getBaseDiscount());
                break;
            case 2105:
                // Giving saves and splits on its own, so the loop skips the refresh and save
                // below.
                giveOrderDetail(findOrderOfDetail(orderInfoDatas, localData), localData, operateData.getGiveCount(), userId);
                continue;
            case 2106:
                localData.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP);
                break;
            case 2107:
                localData.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_OTHER);
                break;
            case 2123:
                // Handset cancels lower the count right away and record the request.
                // cancelOrderDetails later records the amounts and saves.
                localData.setApplyCancelCount(operateData.getApplyCancelCount());
                localData.minusCount(operateData.getApplyCancelCount());
                continue;
            case 2161:
                localData.setWeight(operateData.getWeight());
                localData.setBasePrice(operateData.getBasePrice());
                // A weighed line gets its weight and price and no longer needs weighing.
                localData.setIsPickProduct(0);
                break;
            case 2165:
                localData.setBasePrice(operateData.getBasePrice());
                break;
            case 2181:
                localData.setIsCooking(operateData.getIsCooking());
                localData.setIsCooked(operateData.getIsCooked());
                break;
            default:
                break;
            }
            // Every other action is priced again and saved here.
            refreshOrderDetailPrice(localData);
            cateDB.getOrderDetailTable().update(localData);
        }
        // Cancels go through cancelOrderDetails, which also recounts the orders, so this method
        // returns early.
        if (actionCode == 2123) {
            cancelOrderDetails(orderInfoDatas, localDatas, !ApplicationConfig.LOCAL_PRINTER.equals(mainIp), "",
                    isRefund ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : null, staffName);
            return;
        }
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            countOrderAmount(orderInfoData);
            cateDB.getOrderInfoTable().update(orderInfoData);
        }
        // Calling dishes prints one kitchen slip for all of them, using the order of the first
        // line.
        if (actionCode == 2107 && !localDatas.isEmpty() && !ApplicationConfig.LOCAL_PRINTER.equals(mainIp)) {
            CateAppManager.getInstance().getCatePrinterManager().printOrder(findOrderOfDetail(orderInfoDatas, localDatas.get(0)),
                    new CopyOnWriteArrayList<>(localDatas), false, mainIp);
        }
    }

    // ---------------------------------------------------------------- checkout, payments, credit, shifts, queue

    /**
     * 结账：记录流水及各支付方式明细，订单标记为已结账，堂食先开台时释放餐台，并按需打印结账单。
     * 订单已经结过账时返回 null。isLocal 为 true 时由本机结账界面发起（钱箱由界面打开）。
     */
    public OrderTradeData checkOut(VoidCheckoutData checkoutData, boolean isPrintCheckout, String ip, boolean isLocal) {
        // settle returns null for an order that is already paid, and nothing is printed then.
        OrderTradeData orderTradeData = settle(checkoutData, isLocal);
        if (orderTradeData != null && isPrintCheckout) {
            printTradeCheckout(orderTradeData, checkoutData, ip);
        }
        return orderTradeData;
    }

    /**
     * 先付款模式结账：结账后打印点菜单（客户联/总单）和结账单。订单已经结过账时返回 null。
     */
    public OrderTradeData fastCheckout(VoidCheckoutData checkoutData, String ip, boolean isLocal,
            boolean isPrintCustomerOrder, boolean isPrintTotalOrder, boolean isPrintCheckout) {
        // 重新结账后再付款：只打印上次付款后新点的菜品
        OrderInfoData firstOrder = checkoutData.getOrderInfoDatas().get(0);
        // The old trade is read before settle replaces the order's trade id. Its creation time
        // limits the print to dishes ordered since then.
        OrderTradeData oldTradeData = firstOrder.getIsReCheckout() == CateTableData.TRUE
                ? CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(firstOrder.getTradeId()) : null;
        OrderTradeData orderTradeData = settle(checkoutData, isLocal);
        if (orderTradeData != null) {
            // Printing happens only when settle produced a trade.
            printAfterPay(orderTradeData, checkoutData, ip, isPrintCustomerOrder, isPrintTotalOrder, isPrintCheckout,
                    oldTradeData == null ? null : oldTradeData.getCreateTime());
        }
        return orderTradeData;
    }

    /**
     * 快餐结账：快餐订单在结账前只存在界面上，先保存订单和新点的菜品（计入库存），再按先付款模式结账。
     */
    public OrderTradeData fastFoodCheckout(VoidCheckoutData checkoutData, String ip, boolean isLocal,
            boolean isPrintCustomerOrder, boolean isPrintTotalOrder, boolean isPrintCheckout) {
        // An order that is already paid is not saved again.
        if (isOrderPaid(checkoutData.getOrderInfoDatas().get(0))) {
            return null;
        }
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        for (OrderInfoData orderInfoData : checkoutData.getOrderInfoDatas()) {
            if (orderInfoData.getOrderDetailDatas() != null) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    // Lines marked isBackTemp are neither saved nor updated.
                    if (orderDetailData.isBackTemp()) {
                        continue;
                    }
                    // New lines are saved with stock counted; stored lines are just updated.
                    if (orderDetailData.getId() == 0) {
                        addOrderDetail(orderInfoData, orderDetailData, true);
                        countProductStock(orderDetailData);
                    } else {
                        db.getOrderDetailTable().update(orderDetailData);
                    }
                }
                orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
            }
            // The order is undeleted here, because a fast-food order is not kept as a live order
            // before it is paid.
            orderInfoData.setIsDelete(CateTableData.FALSE);
            db.getOrderInfoTable().update(orderInfoData);
        }
        return fastCheckout(checkoutData, ip, isLocal, isPrintCustomerOrder, isPrintTotalOrder, isPrintCheckout);
    }

    /**
     * 自取订单结账：按订单应付金额以现金收款。已付款的订单不再结账。
     */
    public void takeselfCheckOut(OrderInfoData orderInfoData, CopyOnWriteArrayList<OrderDetailData> orderDetailDatas,
            StaffAccountData staffAccountData, long workRecordId) {
        // Already paid orders are ignored, judged both by the object and by the stored trade.
        if (orderInfoData == null || orderInfoData.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY || isOrderPaid(orderInfoData)) {
            return;
        }
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        orderInfoData.setOrderDetailDatas(orderDetailDatas);
        // The trade is looked up including deleted rows, so a pending trade is found too.
        OrderTradeData orderTradeData = orderInfoData.getTradeId() == 0 ? null
                : db.getOrderTradeTable().findDataByIdIncludeDelete(orderInfoData.getTradeId());
        // A positive payable on the trade wins; otherwise the lines' total is used. Example:
        // payable 45 is charged as 45 cash.
        BigDecimal amount = orderTradeData != null && orderTradeData.getPayableAmount() != null
                && orderTradeData.getPayableAmount().signum() > 0 ? orderTradeData.getPayableAmount()
                : OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas);

        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        orderInfoDatas.add(orderInfoData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        checkoutData.setOrderInfoDatas(orderInfoDatas);
        checkoutData.setOrderTradeData(orderTradeData);
        // The checkout is built in code as one cash payment of the full amount. settle writes it,
        // and checkOut prints the checkout slip.
        checkoutData.setCouponType(1);
        checkoutData.setTradeDetailDatas(tradeDetailList("cash", amount));
        checkoutData.setAllAmount(amount);
        checkoutData.setShouldAmount(amount);
        checkoutData.setAllPayAmount(amount);
        checkoutData.setStaffAccountData(staffAccountData);
        checkoutData.setWorkRecordId(workRecordId);
        checkoutData.setMemberId(orderInfoData.getMemberId());
        // Printed on the main printer. isLocal is false, so settle may open the cash box when the
        // switch is on.
        checkOut(checkoutData, true, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""), false);
    }

    /**
     * 自取订单退款（手机端）：整单退菜并取消订单，按退款后的金额重新结账，退款按所选方式记录。
     */
    public void takeselfRefuond(OrderInfoData orderInfoData, PayModelData payModelData, String amount) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        // Without the old trade there is nothing to refund.
        OrderTradeData oldTradeData = db.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
        if (oldTradeData == null) {
            return;
        }
        CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = db.getOrderDetailTable().findDataListByOrderIdCOW(orderInfoData.getId());
        // Every dish is cancelled before the new checkout, so its counts and amounts show the
        // refund.
        cancelWholeOrderDetails(orderDetailDatas);
        orderInfoData.setOrderDetailDatas(orderDetailDatas);
        orderInfoData.setDeliverStatus(5);

        BigDecimal refundAmount = BrilezoUtilsBigDecimal.getBigDecimal(amount);
        // Example: income 60 and refund 20 leave 40 as the new checkout amount.
        BigDecimal remainAmount = notNull(oldTradeData.getIncomeAmount()).subtract(refundAmount);
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        orderInfoDatas.add(orderInfoData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        checkoutData.setOrderInfoDatas(orderInfoDatas);
        checkoutData.setCouponType(1);
        checkoutData.setAllAmount(remainAmount);
        checkoutData.setShouldAmount(remainAmount);
        checkoutData.setAllPayAmount(remainAmount);
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        checkoutData.setPaidAmount(notNull(oldTradeData.getPaidAmount()));
        // The refund amount and pay model make settle add a negative detail and a type-2 refund
        // record.
        checkoutData.setRefundAmount(refundAmount);
        checkoutData.setPayModelData(payModelData);
        // Not printed.
        checkOut(checkoutData, false, "", false);
        // Set after settle, because settle marks the order complete.
        orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
        db.getOrderInfoTable().update(orderInfoData);
        CateAppManager.getInstance().syncCurrentControl();
    }

    /**
     * 先开台模式的重新结账（手机端）：与营业记录里的重新结账相同。免单流水作废、订单回到未收银；
     * 其它流水标记为已重结，订单回到重结区的餐台上等待再次结账。
     */
    public void eatInFristReCheckout(OrderTradeData orderTradeData) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        CateSerializableManager sm = CateSerializableManager.getInstance();
        // Points given for this trade are withdrawn first, before the trade changes state.
        MemberPointRule memberPointRule = db.getMemberPointRuleTable().getFirstData();
        if (memberPointRule != null) {
            calculateMemberPoint(memberPointRule, orderTradeData, null, true);
        }
        // A fully free trade is deleted outright; any other trade is kept but marked as re-checked
        // out.
        boolean isFree = notNull(orderTradeData.getPayTypeList()).equals("free");
        if (isFree) {
            orderTradeData.setIsDelete(CateTableData.TRUE);
        } else {
            orderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
        }
        SubbranchTableData mainTable = null;
        for (OrderInfoData orderInfoData : db.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId())) {
            SubbranchTableData realTableData = sm.getSubbranchTableDataMap().get(orderInfoData.getTableId());
            orderInfoData.setPaidInfo("");
            // A paid table still holding this order is cleared, so the order can move to a
            // re-checkout table.
            if (realTableData != null && realTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAID && realTableData.getOrderId() == orderInfoData.getId()) {
                clearTable(realTableData, false, false);
            }
            // The table row is read including deleted ones, moved to the re-checkout floor,
            // undeleted and put back into the tables map.
            SubbranchTableData reCheckoutTableData = db.getSubbranchTableTable().findDataByIdIncludeDelete(orderInfoData.getTableId());
            if (reCheckoutTableData != null) {
                reCheckoutTableData.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
                reCheckoutTableData.setFloorId(sm.getRecheckoutFloorId());
                reCheckoutTableData.setIsDelete(CateTableData.FALSE);
                reCheckoutTableData.setOrderId(orderInfoData.getId());
                reCheckoutTableData.setPeopleCount(orderInfoData.getPeopleCount());
                // Orders after the first join the first order's table as a combined group, so they
                // are checked out together.
                if (mainTable != null) {
                    reCheckoutTableData.setCombineId(mainTable.getId());
                    reCheckoutTableData.setParentData(mainTable);
                    mainTable.getCombineTableDataList().add(reCheckoutTableData);
                }
                db.getSubbranchTableTable().addData(reCheckoutTableData);
                reCheckoutTableData.setOrderInfoData(orderInfoData);
                sm.getSubbranchTableDataMap().put(reCheckoutTableData.getId(), reCheckoutTableData);
            }
            // The amount before re-checkout is recorded only the first time.
            if (orderInfoData.getRecheckoutCount() == 0) {
                orderInfoData.setBeforeFirstRecheckoutAmount(orderTradeData.getIncomeAmount());
            }
            orderInfoData.plusRecheckoutCount();
            // A free order loses its trade and is unpaid again. Any other order keeps its trade,
            // is flagged for re-checkout and remembers its old table.
            if (isFree) {
                orderInfoData.setTradeId(CateTableData.FALSE);
                orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
                orderInfoData.setPayStatus(ApplicationConfig.PAY_STATUS_NOT_PAY);
            } else {
                orderInfoData.setIsReCheckout(CateTableData.TRUE);
                orderInfoData.setOldTableId(orderInfoData.getTableId());
            }
            if (reCheckoutTableData != null) {
                // The order now sits on the re-checkout table.
                orderInfoData.setTableId(reCheckoutTableData.getId());
            }
            orderInfoData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
            db.getOrderInfoTable().update(orderInfoData);
            if (mainTable == null) {
                mainTable = reCheckoutTableData;
            }
        }
        // The trade is saved last, after all of its orders.
        db.getOrderTradeTable().update(orderTradeData);
    }

    // ---------------------------------------------------------------- online payments

    /**
     * 收银端提交扫码支付：显示支付状态框，并把付款码交给云端。支付结果由云端以指令 12 返回。
     */
    public void onlinePaySubmit(String code, String username, BigDecimal payAmount, long tradeId, long orderId,
            String payType, String moduleKey) {
        OnlinePayData payData = new OnlinePayData();
        payData.setTradeId(tradeId);
        payData.setUsername(username);
        payData.setPayType(payType);
        payData.setOrderId(orderId);
        payData.setWxPayTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        payData.setModuleKey(moduleKey);
        // The status dialog opens on the UI thread while the code is sent on this thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
                BrilezoController.getController(OnlinePayStatusController.class).showPayInfo(payData);
                BrilezoController.getController(OnlinePayStatusController.class).initPaying(120);
            }
        });
        // When the cloud link is down, the pending data is dropped and the cashier is told.
        if (!sendOnlinePay(code, username, payAmount, tradeId, orderId, payType, moduleKey)) {
            onlineScanCodePayFail(CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(tradeId));
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("与服务器的连接已经断开，请稍后再试", 1);
                }
            });
        }
    }

    /**
     * 手机端发起的扫码支付：以手机端账号提交给云端，结果再转回该手机。
     */
    public void clientOnlinePaySubmit(VoidCheckoutData checkoutData, String code, String payType, long orderId, String moduleKey) {
        // The handset's account is the payer name, so the cloud's reply can be routed back to that
        // handset.
        if (!sendOnlinePay(code, checkoutData.getWxPhonePayUserName(), checkoutData.getShouldAmount(),
                checkoutData.getOrderTradeData().getId(), orderId, payType, moduleKey)) {
            // A failed send clears the pending data and tells the handset at once.
            onlineScanCodePayFail(checkoutData);
            ActionWxPay actionWxPay = new ActionWxPay();
            actionWxPay.setSuccess(false);
            actionWxPay.setMessage("网络不稳定，请稍后再试");
            replyClient(checkoutData.getWxPhonePayUserName(), actionWxPay);
        }
    }

    /**
     * 扫码支付成功：混合支付只记下已付部分，其余情况完成结账。
     */
    public void wxScanCodePaySuccess(VoidCheckoutData checkoutData, OnlinePayResultData onlinePayResultData, String username, boolean isPrintTotal) {
        if (checkoutData == null) {
            return;
        }
        String payType = checkoutData.getPayType();
        // Without a pay type on the data, the type of the first payment detail is used.
        if ((payType == null || payType.isEmpty()) && checkoutData.getTradeDetailDatas() != null
                && !checkoutData.getTradeDetailDatas().isEmpty()) {
            payType = checkoutData.getTradeDetailDatas().get(0).getPayType();
        }
        // Results for handset payments are replied to the handset.
        onlinePaySucceed(checkoutData, payType, username, isPrintTotal, null, true);
    }

    /**
     * 银联刷卡成功：完成结账，并把流水号写回刷卡记录。
     */
    public void unionPaySuccess(VoidCheckoutData checkoutData, UnionRecordData unionRecordData, String username, boolean isPrintTotal) {
        // The union record is updated with the trade id once the checkout is done.
        onlinePaySucceed(checkoutData, "union", username, isPrintTotal, unionRecordData, true);
    }

    /**
     * 扫码或刷卡支付失败：待支付的结账数据作废，流水保持删除状态，订单仍未结账。
     */
    public void onlineScanCodePayFail(VoidCheckoutData checkoutData) {
        if (checkoutData == null) {
            return;
        }
        // The countdown is stopped so it cannot fire after the failure.
        if (checkoutData.getTimer() != null) {
            checkoutData.getTimer().cancel();
        }
        if (checkoutData.getOrderTradeData() != null) {
            // Removing the pending data means a late success for this trade is not handled.
            CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().remove(checkoutData.getOrderTradeData().getId());
        }
        // Only a payment started on this machine closes the dual-screen guide.
        if (isLocalPayer(checkoutData, "")) {
            dualPanelCheckoutCloseGuide();
        }
    }

    /**
     * 会员钱包支付成功（云端指令 6006）：返回该流水的结账数据，找不到时返回 null。
     * 手机端发起的支付由调用方回复手机。
     */
    public VoidCheckoutData memberPaySuccess(long tradeId, BigDecimal remainAmount, String username, boolean isPrintTotal, String userAccount) {
        VoidCheckoutData checkoutData = CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(tradeId);
        if (checkoutData != null) {
            // 小票上的会员余额为云端扣款后的余额
            if (checkoutData.getPayMember() != null) {
                // The receipt shows the balance the cloud reports after the charge.
                checkoutData.getPayMember().setRemainAmount(remainAmount);
            }
            // isReplyClient is false; the caller replies to the handset itself.
            onlinePaySucceed(checkoutData, "member_wallet", userAccount == null ? "" : userAccount, isPrintTotal, null, false);
        }
        return checkoutData;
    }

    public void memberPayFail(long tradeId) {
        // Looks up the pending data by trade id and handles it like a failed scan.
        onlineScanCodePayFail(CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(tradeId));
    }

    /**
     * 按订单查询最近一笔银联刷卡记录的结果（交给刷卡机查询，结果以指令 2176 返回）。
     */
    public void queryUnionPayRecordByOrderId(long orderId) {
        // Finds the latest union record for the order and sends it to the card machine for a
        // result.
        queryUnionRecord(CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().findLastDataByOrderId(orderId));
    }

    public void queryUnionPayRecordByTradeId(String tradeId) {
        // Same as the order lookup, but by the stored trade number.
        queryUnionRecord(CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().findLastDataByTradeNumber(tradeId));
    }

    // ---------------------------------------------------------------- credit (挂账) repayment

    public void creditScanCodePaySuccess(VoidCheckoutData checkoutData, OnlinePayResultData onlinePayResultData) {
        if (checkoutData == null) {
            return;
        }
        // The countdown is stopped before the repayment is recorded.
        if (checkoutData.getTimer() != null) {
            checkoutData.getTimer().cancel();
        }
        // The repayment is recorded, then the payer is told.
        creditPaid(checkoutData, checkoutData.getPayType());
        notifyCreditPaid(checkoutData);
    }

    public void creditUnionPaySuccess(VoidCheckoutData checkoutData) {
        if (checkoutData == null) {
            return;
        }
        // Recorded as a union payment, then the payer is told.
        creditPaid(checkoutData, "union");
        notifyCreditPaid(checkoutData);
    }

    /**
     * 会员钱包还款成功：返回该流水的结账数据，找不到时返回 null。
     */
    public VoidCheckoutData creditMemberPaySuccess(long tradeId, BigDecimal remainAmount, String username) {
        VoidCheckoutData checkoutData = CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(tradeId);
        if (checkoutData != null) {
            // Handled only when the pending data still exists; otherwise null is returned.
            creditPaid(checkoutData, "member_wallet");
        }
        return checkoutData;
    }

    /** 挂账还款：微信扫码 */
    public void creditBackWxPay(BigDecimal payAmount, CreditRecordData creditRecordData) {
        // Opens the scan dialog with the WeChat type.
        creditBackScanPay(payAmount, creditRecordData, "wx", "微信扫码支付");
    }

    /** 挂账还款：支付宝扫码 */
    public void creditBackAliPay(BigDecimal payAmount, CreditRecordData creditRecordData) {
        // Opens the scan dialog with the Alipay type.
        creditBackScanPay(payAmount, creditRecordData, "alipay", "支付宝扫码支付");
    }

    /** 挂账还款：手机端银联刷卡机刷卡，结果以指令 2176 返回 */
    public void creditBackUnionPay(BigDecimal payAmount, CreditRecordData creditRecordData) {
        // Stops when no handset with a card machine is connected.
        BrilezoServerWorker socketWorker = unionWorker();
        if (socketWorker == null) {
            CateDialogHelper.getInstance().showToastDialog("找不到银联刷卡机", 2);
            return;
        }
        // The pending repayment trade is made first, so its id can go into the union record.
        VoidCheckoutData checkoutData = creditCheckoutData(payAmount, creditRecordData, "union");
        UnionRecordData unionRecordData = new UnionRecordData();
        // The voucher is the current milliseconds followed by the credit record id, as plain text.
        unionRecordData.setVoucher(String.format("%s%s", System.currentTimeMillis(), creditRecordData.getId()));
        unionRecordData.setOrderId(creditRecordData.getId());
        unionRecordData.setFromType("android_sm_phone");
        unionRecordData.setPhoneType("WangPos");
        unionRecordData.setPayType("union");
        unionRecordData.setAmount(payAmount);
        unionRecordData.setTradeNumber(String.valueOf(checkoutData.getOrderTradeData().getId()));
        unionRecordData.setModuleKey(ApplicationConfig.MODULE_CREDIT);
        CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
        showPaying(checkoutData.getOrderTradeData().getId(), creditRecordData.getId(), "union", payAmount, ApplicationConfig.MODULE_CREDIT);
        // The card machine receives the record; its reply comes back later as an action code.
        socketWorker.writeJsonData(new BrilezoSocketData<UnionRecordData>().setAction(SocketAction4Android.ACTION_UNION_PAY).setData(unionRecordData));
    }

    /** 挂账还款：会员钱包，由云端扣款，结果以指令 6006 返回 */
    public void creditBackMemberPay(MemberInfoData member, BigDecimal payAmount, CreditRecordData creditRecordData) {
        // A pending trade is made and the member is kept for the receipt.
        VoidCheckoutData checkoutData = creditCheckoutData(payAmount, creditRecordData, "member_wallet");
        checkoutData.setPayMember(member);
        checkoutData.setMemberId(member.getId());
        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(checkoutData.getStaffAccountData() == null ? "" : checkoutData.getStaffAccountData().getRealName());
        actionMemberPay.setUserAccount("");
        actionMemberPay.setTradeId(checkoutData.getOrderTradeData().getId());
        // Turned into a JSON object so moduleKey can be added, since ActionMemberPay has no such
        // field.
        JSONObject data = (JSONObject) JSON.toJSON(actionMemberPay);
        data.put("moduleKey", ApplicationConfig.MODULE_CREDIT);
        BrilezoClientWorker clientWorker = cloudWorker();
        // Without the cloud link the pending data is dropped and the cashier is told.
        if (clientWorker == null) {
            onlineScanCodePayFail(checkoutData);
            CateDialogHelper.getInstance().showToastDialog("与服务器的连接已经断开，不能进行会员支付！", 1);
            return;
        }
        clientWorker.writeJsonData(new BrilezoSocketData<JSONObject>().setAction(6006).setData(data));
    }

    /**
     * 重新结账前撤回该流水赠送的会员积分：积分记录作废后上传，由云端扣回会员积分。
     * 积分的赠送在流水上传后由云端按积分规则计算。
     */
    public void calculateMemberPoint(MemberPointRule memberPointRule, OrderTradeData orderTradeData, MemberInfoData member, boolean isBack) {
        // Only withdrawal is handled here; the rule and member are not read.
        if (!isBack || orderTradeData == null) {
            return;
        }
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        MemberPointLog memberPointLog = db.getMemberPointLogTable().findDataByTradeId(orderTradeData.getId());
        // The trade's point log is marked deleted and saved for upload.
        if (memberPointLog != null) {
            memberPointLog.setIsDelete(CateTableData.TRUE);
            db.getMemberPointLogTable().update(memberPointLog);
        }
    }

    // ---------------------------------------------------------------- shift summaries

    /**
     * 当班交班统计：按当班流水汇总门店及各业务的收款方式金额，其它支付方式放入各自的 map，
     * 同时算出工作记录的充值、挂账还款和各业务现金。
     */
    public void newOffDuty(WorkRecordData workRecordData, WorkRecordDetailData subbranchDetail, WorkRecordDetailData eatInDetail,
            WorkRecordDetailData takeOutDetail, WorkRecordDetailData selfTakeDetail, WorkRecordDetailData bookDetail,
            HashMap<String, PayTypeAmount> subbranchHashMap, HashMap<String, PayTypeAmount> eatInHashMap,
            HashMap<String, PayTypeAmount> takeOutHashMap, HashMap<String, PayTypeAmount> selfTakeHashMap,
            HashMap<String, PayTypeAmount> bookHashMap) {
        // The detail slots follow DUTY_MODULES: store total, eat in, takeout, self take, booking.
        WorkRecordDetailData[] details = {subbranchDetail, eatInDetail, takeOutDetail, selfTakeDetail, bookDetail};
        sumDuty(workRecordData, details, payTypeMaps(subbranchHashMap, eatInHashMap, takeOutHashMap, selfTakeHashMap, bookHashMap));
        fillWorkRecord(workRecordData, details);
    }

    /**
     * 已交班记录的统计：只汇总其它支付方式的金额，明细行从交班详情表读取。
     */
    public void statisticDutyData(WorkRecordData workRecordData, HashMap<String, PayTypeAmount> subbranchHashMap,
            HashMap<String, PayTypeAmount> eatInHashMap, HashMap<String, PayTypeAmount> takeOutHashMap,
            HashMap<String, PayTypeAmount> selfTakeHashMap, HashMap<String, PayTypeAmount> bookHashMap) {
        // Throwaway details, so only the other-pay-type maps are filled.
        WorkRecordDetailData[] details = new WorkRecordDetailData[DUTY_MODULES.length];
        for (int i = 0; i < details.length; i++) {
            details[i] = new WorkRecordDetailData();
        }
        sumDuty(workRecordData, details, payTypeMaps(subbranchHashMap, eatInHashMap, takeOutHashMap, selfTakeHashMap, bookHashMap));
    }

    /** 该班次的商品销售统计（moduleKey 为 "%" 时为全部业务） */
    public ArrayList<OrderDetailData> offDutyJustGetDetail(WorkRecordData workRecordData, String moduleKey) {
        ArrayList<WorkRecordData> workRecordDatas = new ArrayList<>();
        workRecordDatas.add(workRecordData);
        // One work record, filtered by module, summed as sales.
        return sumProducts(dutyOrderDetails(workRecordDatas, moduleKey), false);
    }

    /** 班次内售出的商品总数 */
    public int caculateProductCount(WorkRecordData workRecordData) {
        int count = 0;
        // Counts only top-level sold dishes, because sumProducts skips package children.
        for (OrderDetailData orderDetailData : offDutyJustGetDetail(workRecordData, "%")) {
            count += orderDetailData.getCount();
        }
        return count;
    }

    /** 按收银员汇总班次内的订单数、金额和退菜单数 */
    public ObservableList<WorkerOrderSumarry> sumarryWorker(WorkRecordData workRecordData) {
        // Workers are listed in the order of their first trade.
        LinkedHashMap<Long, WorkerOrderSumarry> sumarryMap = new LinkedHashMap<>();
        for (OrderTradeData orderTradeData : dutyTrades(workRecordData.getId(), 0)) {
            // Only order modules count; recharges and credit repayments do not.
            if (!isOrderModule(orderTradeData.getModuleKey())) {
                continue;
            }
            WorkerOrderSumarry sumarry = sumarryMap.get(orderTradeData.getUserId());
            if (sumarry == null) {
                sumarry = new WorkerOrderSumarry();
                sumarry.setUserId(orderTradeData.getUserId());
                sumarry.setWorkerName(notNull(orderTradeData.getUserName()));
                sumarry.setWorkRecordId(workRecordData.getId());
                sumarry.setStartTime(workRecordData.getStartTime());
                sumarry.setEndTime(dutyEndTime(workRecordData));
                sumarryMap.put(orderTradeData.getUserId(), sumarry);
            }
            sumarry.plusOrderCount(1);
            sumarry.plusOrderAmount(notNull(orderTradeData.getIncomeAmount()));
        }
        for (WorkerOrderSumarry sumarry : sumarryMap.values()) {
            // The refund count comes from the worker's product refunds in the shift's time range.
            sumarry.plusOrderBackCount(sumarryWorkerRefundOrder(sumarry.getUserId(), workRecordData).size());
        }
        return FXCollections.observableArrayList(sumarryMap.values());
    }

    /** 该收银员在班次内的订单流水（userId 为 0 时为没有员工接的线上订单） */
    public ObservableList<OrderTradeData> sumarryWorkerOrder(long userId, WorkRecordData workRecordData) {
        ObservableList<OrderTradeData> tradeList = FXCollections.observableArrayList();
        for (OrderTradeData orderTradeData : dutyTrades(workRecordData.getId(), userId)) {
            // dutyTrades does not filter by user when the id is 0, so this check keeps only trades
            // without a user in that case.
            if (isOrderModule(orderTradeData.getModuleKey()) && orderTradeData.getUserId() == userId) {
                tradeList.add(orderTradeData);
            }
        }
        return tradeList;
    }

    /** 该收银员在班次内的退菜记录 */
    public ObservableList<OrderRefundData> sumarryWorkerRefundOrder(long userId, WorkRecordData workRecordData) {
        // Refunds are selected by user and by time, from the shift start to its end, or to now
        // while the shift is open.
        return FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager().getOrderRefundTable()
                .findProductRefundDataByUserId(userId, workRecordData.getStartTime(), dutyEndTime(workRecordData)));
    }

    /** 一条退菜记录对应订单中退掉的菜品 */
    public ObservableList<OrderDetailData> sumarryWorkerRefundOrderDetail(OrderRefundData orderRefundData) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        ObservableList<OrderDetailData> detailList = FXCollections.observableArrayList();
        // The refunded dishes of every order on that trade are collected.
        for (OrderInfoData orderInfoData : db.getOrderInfoTable().findDataListByTradeId(orderRefundData.getTradeId())) {
            detailList.addAll(db.getOrderDetailTable().findRefundDataList(orderInfoData.getId()));
        }
        return detailList;
    }

    /** 多班次：统计该班次下每个员工工作记录的营业数据 */
    public void multiShiftOffDuty(WorkDutyTimeData workDutyTimeData) {
        // Every staff record of the shift is summed and then attached to the shift.
        ArrayList<WorkRecordData> workRecordDatas = dutyRecords(workDutyTimeData);
        for (WorkRecordData workRecordData : workRecordDatas) {
            multiShiftOffDuty(workRecordData);
        }
        workDutyTimeData.setWorkRecordDatas(workRecordDatas);
    }

    /** 多班次：统计一个员工工作记录的营业数据，交班详情挂在记录上 */
    public void multiShiftOffDuty(WorkRecordData workRecordData) {
        // Each record gets its own details and maps for other pay types.
        WorkRecordDetailData[] details = new WorkRecordDetailData[DUTY_MODULES.length];
        ArrayList<HashMap<String, PayTypeAmount>> maps = new ArrayList<>();
        for (int i = 0; i < details.length; i++) {
            details[i] = new WorkRecordDetailData();
            maps.add(new HashMap<String, PayTypeAmount>());
        }
        sumDuty(workRecordData, details, maps);
        fillWorkRecord(workRecordData, details);
        for (int i = 0; i < details.length; i++) {
            // Other pay types are stored both as JSON and as a list on each detail.
            ArrayList<PayTypeAmount> payTypeAmounts = new ArrayList<>(maps.get(i).values());
            details[i].setOtherAmount(JSON.toJSONString(payTypeAmounts));
            details[i].setPayTypeAmounts(payTypeAmounts);
        }
        // The first four slots are attached to the record.
        workRecordData.setSubbranchWorkRecordDetailData(details[0]);
        workRecordData.setEatInWorkRecordDetailData(details[1]);
        workRecordData.setTakeOutWorkRecordDetailData(details[2]);
        workRecordData.setSelfTakeWorkRecordDetailData(details[3]);
    }

    public ArrayList<OrderDetailData> multiShiftOffDutyGetPro(WorkDutyTimeData workDutyTimeData) {
        // All staff records of the shift, summed as sales.
        return sumProducts(dutyOrderDetails(dutyRecords(workDutyTimeData), "%"), false);
    }

    public ArrayList<OrderDetailData> multiShiftOffDutyGetPro(WorkRecordData workRecordData) {
        // One record's sales.
        return offDutyJustGetDetail(workRecordData, "%");
    }

    /** 多班次：退菜商品统计 */
    public ArrayList<OrderDetailData> multiShiftOffDutyGetCancelPro(WorkDutyTimeData workDutyTimeData) {
        // The same lines as the sales, summed as cancels.
        return sumProducts(dutyOrderDetails(dutyRecords(workDutyTimeData), "%"), true);
    }

    /** 多班次：商品分类销售统计 */
    public ArrayList<ProductCategoryData> MSOffDutyJustGetProCate(WorkDutyTimeData workDutyTimeData) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        LinkedHashMap<Long, ProductCategoryData> categoryMap = new LinkedHashMap<>();
        for (OrderDetailData orderDetailData : multiShiftOffDutyGetPro(workDutyTimeData)) {
            // Categories are keyed by id and filled in the order first seen.
            ProductCategoryData categoryData = categoryMap.get(orderDetailData.getCategoryId());
            if (categoryData == null) {
                categoryData = db.getProductCategoryTable().findDataById(orderDetailData.getCategoryId());
                // Categories that no longer exist are skipped.
                if (categoryData == null) {
                    continue;
                }
                categoryMap.put(orderDetailData.getCategoryId(), categoryData);
            }
            // Sale counts and amounts are added onto the category objects read from the table.
            categoryData.setSaleCount(categoryData.getSaleCount() + orderDetailData.getCount());
            categoryData.setSaleAmount(notNull(categoryData.getSaleAmount()).add(orderDetailData.getTotalAmount()));
        }
        return new ArrayList<>(categoryMap.values());
    }

    /** 多班次：按出品区域（制作部门）汇总，交班时保存在班次上 */
    public ArrayList<MakeSumarryData> multiShiftOffDutyGetProArea(WorkDutyTimeData workDutyTimeData) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        LinkedHashMap<Long, MakeSumarryData> makeMap = new LinkedHashMap<>();
        for (OrderDetailData orderDetailData : multiShiftOffDutyGetPro(workDutyTimeData)) {
            // Sales are grouped by make area; an unknown area gets an empty name.
            MakeSumarryData makeSumarryData = makeMap.get(orderDetailData.getProductMakeId());
            if (makeSumarryData == null) {
                makeSumarryData = new MakeSumarryData();
                ProductMakeData productMakeData = db.getProductMakeTable().findDataById(orderDetailData.getProductMakeId());
                makeSumarryData.setMakeId(orderDetailData.getProductMakeId());
                makeSumarryData.setMakeName(productMakeData == null ? "" : productMakeData.getName());
                makeMap.put(orderDetailData.getProductMakeId(), makeSumarryData);
            }
            // Count and amount are added per area.
            makeSumarryData.plusCount(orderDetailData.getCount());
            makeSumarryData.plusAmount(orderDetailData.getTotalAmount());
        }
        return new ArrayList<>(makeMap.values());
    }

    // ---------------------------------------------------------------- duty and queue

    /**
     * 手机端上班：为该员工新建工作记录（属于当前班次），占用钱箱并打开。
     */
    public WorkRecordData clientStartDuty(SubbranchCashboxData subbranchCashboxData, StaffAccountData staffAccountData, ActionStartDuty actionStartDuty) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        CateSerializableManager sm = CateSerializableManager.getInstance();
        // A new record is made for this staff, starting now, in the current shift.
        WorkRecordData workRecordData = new WorkRecordData();
        workRecordData.setUserId(staffAccountData.getId());
        workRecordData.setUsername(staffAccountData.getRealName());
        workRecordData.setStartTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        workRecordData.setSubbranchId(sm.getCurSubbranchData().getId());
        workRecordData.setWorkDutyTimeId(sm.getWorkDutyTimeId());
        // The spare cash comes from the handset as text; a missing value is handled as an empty
        // string.
        workRecordData.setBackupAmount(BrilezoUtilsBigDecimal.getBigDecimal(notNull(actionStartDuty.getBackAmount())));
        workRecordData.setHandoverStatus(ApplicationConfig.HANDOVER_STATUS_NOT);
        workRecordData.setOffDutyFrom("client_phone");
        db.getWorkRecordTable().addData(workRecordData);

        // The cash box is given to this staff and saved.
        subbranchCashboxData.setUserId(staffAccountData.getId());
        db.getSubbranchCashboxTable().update(subbranchCashboxData);
        // The cash box at that device address is opened.
        CateAppManager.getInstance().getCatePrinterManager().openCashBox(subbranchCashboxData.getDeviceIp());
        return workRecordData;
    }

    /**
     * 取号：按排队餐台类型生成当天的下一个号码并保存，需要时打印排队小票。
     * fromType 1 为收银端，2 为手机端。
     */
    public QueueOrderData startQueue(String curTableType, String phone, int count, boolean isPrint, int fromType, String ip) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        QueueTableData queueTableData = db.getQueueTableTable().findDataByTableType(curTableType);
        // An unknown table type gets an empty prefix.
        String codePrefix = queueTableData == null ? "" : queueTableData.getCodePrefix();
        QueueOrderData queueOrderData = new QueueOrderData();
        queueOrderData.setPeopleCount(count);
        queueOrderData.setFromType(fromType);
        // Numbers restart each day per prefix. Example: 7 today gives 8.
        queueOrderData.setCode(db.getQueueOrderTable().getOrderCountToday(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), codePrefix) + 1);
        queueOrderData.setTableType(curTableType);
        queueOrderData.setPhone(notNull(phone));
        queueOrderData.setCodePrefix(codePrefix);
        db.getQueueOrderTable().addData(queueOrderData);
        if (isPrint) {
            CateAppManager.getInstance().getCatePrinterManager().startQueue(queueOrderData, ip);
        }
        return queueOrderData;
    }

    /**
     * 叫号：把号码发给已连接的叫号终端（排队电视等）。成功返回空串，否则返回错误信息。
     */
    public String callNumber(String codePrefix, String code) {
        BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
        HashMap<String, String> callData = new HashMap<>();
        callData.put("codePrefix", codePrefix);
        callData.put("code", code);
        callData.put("message", String.format("请%s%s号顾客就餐", codePrefix, code));
        // Only running connections are counted and sent the call.
        int count = 0;
        if (server != null) {
            for (BrilezoServerWorker worker : server.getAllClients()) {
                if (worker.isRunning()) {
                    worker.writeJsonData(new BrilezoSocketData<HashMap<String, String>>().setAction(SocketAction4Android.ACTION_TV_QUEUE_CALL).setData(callData));
                    count++;
                }
            }
        }
        // An empty string means at least one device got the call.
        return count == 0 ? "没有连接叫号设备，叫号失败" : "";
    }

    /** 把排队单的变化同步给已连接的手机和电视 */
    public void syncQueueOrderData2Client(QueueOrderData queueOrderData) {
        // The queue table's own sync sends the order.
        CateAppManager.getInstance().getCateTableManager().getQueueOrderTable().syncData2Client(queueOrderData);
    }

    // ---------------------------------------------------------------- helpers of checkout, payments and shifts

    private OrderTradeData settle(VoidCheckoutData checkoutData, boolean isLocal) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        CateSerializableManager sm = CateSerializableManager.getInstance();
        ArrayList<OrderInfoData> orderInfoDatas = checkoutData.getOrderInfoDatas();
        // 手机端合并结账传来的是订单的副本：结的是餐台上保存的订单
        for (int i = 0; i < orderInfoDatas.size(); i++) {
            // Copies sent from handsets are replaced by the table's own orders, so the objects
            // that get marked paid are the live ones.
            SubbranchTableData tableData = sm.getSubbranchTableDataMap().get(orderInfoDatas.get(i).getTableId());
            if (tableData != null && tableData.getOrderInfoData() != null && tableData.getOrderInfoData().getId() == orderInfoDatas.get(i).getId()) {
                orderInfoDatas.set(i, tableData.getOrderInfoData());
            }
        }
        OrderInfoData firstOrder = orderInfoDatas.get(0);
        // Any nonzero refund counts as a refund.
        boolean isRefund = checkoutData.getRefundAmount() != null && checkoutData.getRefundAmount().signum() != 0;
        // 没有保存过的订单（如已消台的空餐台）没有可结的账
        if (firstOrder.getId() == 0 || !isRefund && isOrderPaid(firstOrder)) {
            return null;
        }
        String moduleKey = notNull(firstOrder.getModuleKey());
        // Without a given staff, the logged-in one is used.
        StaffAccountData staffAccountData = checkoutData.getStaffAccountData() != null ? checkoutData.getStaffAccountData()
                : sm.getCurStaffAccountData();
        // A pending trade from an online payment is reused; otherwise a new one is made.
        OrderTradeData orderTradeData = checkoutData.getOrderTradeData() != null ? checkoutData.getOrderTradeData() : new OrderTradeData();

        // 重新结账、退款时原流水作废（状态 4），新流水记下原流水。不是重新支付时，原流水已收的款项
        // 转到新流水，退款记为负数明细
        long oldTradeId = checkoutData.getTradeId() != 0 ? checkoutData.getTradeId() : firstOrder.getTradeId();
        // The old trade is read only when it differs from the trade being written.
        OrderTradeData oldTradeData = oldTradeId != 0 && oldTradeId != orderTradeData.getId()
                ? db.getOrderTradeTable().findDataById(oldTradeId) : null;
        ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
        if (checkoutData.getTradeDetailDatas() != null) {
            tradeDetailDatas.addAll(checkoutData.getTradeDetailDatas());
        }
        if (oldTradeData != null) {
            orderTradeData.setOldTradeId(oldTradeId);
            if (checkoutData.getTradeId() == 0) {
                // Unless this is a repayment, the old trade's payments move onto the new trade.
                // Example: old cash 50 becomes a new cash detail of 50.
                for (OrderTradeDetailData oldDetailData : db.getOrderTradeDetailTable().findDataByTradeId(oldTradeId)) {
                    OrderTradeDetailData detailData = tradeDetailList(oldDetailData.getPayType(), oldDetailData.getAmount()).get(0);
                    detailData.setCashType(oldDetailData.getCashType());
                    tradeDetailDatas.add(detailData);
                }
            }
            // The old trade is marked re-checked out only once.
            if (oldTradeData.getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
                oldTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
                db.getOrderTradeTable().update(oldTradeData);
            }
        }
        if (isRefund && checkoutData.getPayModelData() != null) {
            // A refund becomes a negative detail. Example: a refund of 20 adds -20.
            tradeDetailDatas.addAll(tradeDetailList(checkoutData.getPayModelData().getPayType(), checkoutData.getRefundAmount().abs().negate()));
        }
        // 没有任何支付时记一笔应收金额（免单时为 0）
        if (tradeDetailDatas.isEmpty()) {
            // With no payment at all, one cash detail of the amount due is recorded (0 when free).
            tradeDetailDatas.addAll(tradeDetailList(ApplicationConfig.PAY_TYPE_CASH, notNull(checkoutData.getShouldAmount())));
        }
        // Details already saved on this trade, such as earlier hybrid parts, are included in the
        // totals.
        ArrayList<OrderTradeDetailData> allDetails = new ArrayList<>(tradeDetailDatas);
        if (orderTradeData.getId() != 0) {
            allDetails.addAll(db.getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId()));
        }
        BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        LinkedHashSet<String> payTypes = new LinkedHashSet<>();
        // Free payments are excluded from income. Example: cash 30 + wx 20 + free 10 gives income
        // 50.
        for (OrderTradeDetailData detailData : allDetails) {
            if (detailData.getAmount() == null) {
                detailData.setAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
            }
            payTypes.add(detailData.getPayType());
            if (!ApplicationConfig.PAY_TYPE_FREE.equals(detailData.getPayType())) {
                incomeAmount = incomeAmount.add(detailData.getAmount());
            }
        }

        StringBuilder tableNames = new StringBuilder();
        int peopleCount = 0;
        int productCount = 0;
        // Table names are joined with commas; people and product counts are summed.
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            if (orderInfoData.getTableName() != null && !orderInfoData.getTableName().isEmpty()) {
                tableNames.append(tableNames.length() == 0 ? "" : ",").append(orderInfoData.getTableName());
            }
            peopleCount += orderInfoData.getPeopleCount();
            if (orderInfoData.getOrderDetailDatas() != null) {
                productCount += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());
            }
        }
        BigDecimal allAmount = notNull(checkoutData.getAllAmount());
        // Example: 100 - discount 10 - coupon 5 - rounding 0.5 = 84.5. A negative result becomes
        // 0.
        BigDecimal payableAmount = allAmount.subtract(notNull(checkoutData.getDiscountPrivilege()))
                .subtract(notNull(checkoutData.getCouponPrivilege())).subtract(notNull(checkoutData.getMaLingPrivilege()));
        if (payableAmount.signum() < 0) {
            payableAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        orderTradeData.setModuleKey(moduleKey);
        if (staffAccountData != null) {
            orderTradeData.setUserId(staffAccountData.getId());
            orderTradeData.setUserName(staffAccountData.getRealName());
        }
        // A given work record wins, then the trade's own, then the current one.
        if (checkoutData.getWorkRecordId() != 0) {
            orderTradeData.setWorkRecordId(checkoutData.getWorkRecordId());
        } else if (orderTradeData.getWorkRecordId() == 0) {
            orderTradeData.setWorkRecordId(sm.getWorkRecordDataId());
        }
        // A member is set only when one is given.
        if (checkoutData.getMemberId() != 0) {
            orderTradeData.setMemberId(checkoutData.getMemberId());
        }
        orderTradeData.setTableName(tableNames.toString());
        orderTradeData.setPeopleCount(peopleCount);
        orderTradeData.setProductCount(productCount);
        orderTradeData.setProductRealAmount(allAmount);
        // 结账界面的折扣是百分数（100 为不打折），流水上记折扣率
        orderTradeData.setOrderDiscount(notNull(checkoutData.getCurDiscount()).divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_UP));
        orderTradeData.setOrderDiscountAmount(notNull(checkoutData.getDiscountPrivilege()));
        orderTradeData.setOrderCouponAmount(notNull(checkoutData.getCouponPrivilege()));
        // 优惠金额：结账时的折扣（含会员折扣）与优惠券、免单，抹零另记
        orderTradeData.setPrivilege(notNull(checkoutData.getDiscountPrivilege()).add(notNull(checkoutData.getCouponPrivilege())));
        orderTradeData.setOrderCouponType(checkoutData.getCouponType());
        orderTradeData.setOrderZeroAmount(notNull(checkoutData.getMaLingPrivilege()));
        orderTradeData.setServerAmount(notNull(firstOrder.getServerAmount()));
        orderTradeData.setPayableAmount(payableAmount);
        orderTradeData.setIncomeAmount(incomeAmount);
        orderTradeData.setPaidAmount(incomeAmount);
        // The amount handed over by the customer when positive, else the income.
        orderTradeData.setReceiveAmount(notNull(checkoutData.getAllPayAmount()).signum() > 0 ? checkoutData.getAllPayAmount() : incomeAmount);
        orderTradeData.setChangeAmount(notNull(checkoutData.getChangeAmount()));
        // Pay types appear in the order first seen.
        orderTradeData.setPayTypeList(String.join(",", payTypes));
        orderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
        orderTradeData.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
        orderTradeData.setIsDelete(CateTableData.FALSE);
        // Saved including deleted rows, so a pending trade becomes live.
        db.getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        boolean isCashPaid = false;
        // Only the new details are saved, not the ones already on the trade.
        for (OrderTradeDetailData detailData : tradeDetailDatas) {
            detailData.setTradeId(orderTradeData.getId());
            detailData.setModuleKey(moduleKey);
            if ("member_wallet".equals(detailData.getPayType()) && checkoutData.getMemberId() != 0) {
                detailData.setMemberId(checkoutData.getMemberId());
            }
            db.getOrderTradeDetailTable().addData(detailData);
            isCashPaid |= "cash".equals(detailData.getPayType()) && detailData.getAmount().signum() > 0;
        }

        // 挂账：挂账记录关联本次流水
        CreditRecordData creditRecordData = checkoutData.getCreditRecordData();
        if (creditRecordData != null) {
            creditRecordData.setTradeId(orderTradeData.getId());
            creditRecordData.setPayType(ApplicationConfig.PAY_TYPE_CREDIT);
            db.getCreditRecordTable().addOrUpdate(creditRecordData);
        }

        // The refund is also recorded as type 2.
        if (isRefund && checkoutData.getPayModelData() != null) {
            OrderRefundData orderRefundData = new OrderRefundData();
            orderRefundData.setType(2);
            orderRefundData.setTradeId(orderTradeData.getId());
            orderRefundData.setRefundFee(checkoutData.getRefundAmount().abs());
            orderRefundData.setPayType(checkoutData.getPayModelData().getPayType());
            orderRefundData.setModuleKey(moduleKey);
            orderRefundData.setUserId(orderTradeData.getUserId());
            orderRefundData.setWorkRecordId(orderTradeData.getWorkRecordId());
            db.getOrderRefundTable().addData(orderRefundData);
        }

        // Every order is marked paid, complete and undeleted, with an end time.
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            orderInfoData.setTradeId(orderTradeData.getId());
            orderInfoData.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
            orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_COMPLETE);
            if (orderInfoData.getWorkRecordId() == 0) {
                orderInfoData.setWorkRecordId(orderTradeData.getWorkRecordId());
            }
            if (checkoutData.getMemberId() != 0) {
                orderInfoData.setMemberId(checkoutData.getMemberId());
            }
            orderInfoData.setPaidInfo("");
            orderInfoData.setIsReCheckout(CateTableData.FALSE);
            orderInfoData.setIsDelete(CateTableData.FALSE);
            orderInfoData.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
            db.getOrderInfoTable().update(orderInfoData);
            // Eat-in orders in online method 1 release their table, but only if the table still
            // holds that order.
            if (ApplicationConfig.MODULE_EAT_IN.equals(orderInfoData.getModuleKey()) && onlineMethod() == 1) {
                SubbranchTableData tableData = sm.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                if (tableData != null && tableData.getOrderId() == orderInfoData.getId()) {
                    tableAfterCheckout(tableData);
                }
            }
        }

        // The cash box opens for non-local checkouts paid in cash when the switch is on.
        if (!isLocal && isCashPaid && CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        // The pending data is dropped, and the checkout data gets the trade.
        sm.getOnlinePayCheckoutDataMap().remove(orderTradeData.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        return orderTradeData;
    }

    /** 订单的当前流水已付款（被重新结账的流水、仍为删除状态的待支付流水都不算） */
    private boolean isOrderPaid(OrderInfoData orderInfoData) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        // The stored row is preferred over the passed object.
        OrderInfoData storedData = db.getOrderInfoTable().findDataById(orderInfoData.getId());
        long tradeId = storedData != null ? storedData.getTradeId() : orderInfoData.getTradeId();
        if (tradeId == 0) {
            return false;
        }
        OrderTradeData orderTradeData = db.getOrderTradeTable().findDataById(tradeId);
        // A trade marked re-checked out, or one that is unpaid, does not count as paid.
        return orderTradeData != null && orderTradeData.getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT
                && orderTradeData.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY;
    }

    private void printTradeCheckout(OrderTradeData orderTradeData, VoidCheckoutData checkoutData, String ip) {
        // Self-take orders use their own checkout slip.
        if (ApplicationConfig.MODULE_SELF_TAKE.equals(orderTradeData.getModuleKey())) {
            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(orderTradeData, checkoutData.getOrderInfoDatas(), ip);
        } else {
            CateAppManager.getInstance().getCatePrinterManager().printCheckout(orderTradeData, checkoutData.getOrderInfoDatas(),
                    checkoutData.getPayMember(), ip);
        }
    }

    private void printAfterPay(OrderTradeData orderTradeData, VoidCheckoutData checkoutData, String ip,
            boolean isPrintCustomerOrder, boolean isPrintTotalOrder, boolean isPrintCheckout, Timestamp paidTime) {
        if (isPrintCustomerOrder || isPrintTotalOrder) {
            for (OrderInfoData orderInfoData : checkoutData.getOrderInfoDatas()) {
                CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = orderInfoData.getOrderDetailDatas();
                // When the list is empty, the lines are read from the database.
                if (orderDetailDatas == null || orderDetailDatas.isEmpty()) {
                    orderDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable()
                            .getRealOrderDetailByOrderIdCOW(orderInfoData.getId());
                }
                if (paidTime != null) {
                    orderDetailDatas = new CopyOnWriteArrayList<>(orderDetailDatas);
                    // After a re-checkout, only dishes created after the last payment are printed;
                    // an order with none is skipped.
                    orderDetailDatas.removeIf(orderDetailData -> !orderDetailData.getCreateTime().after(paidTime));
                    if (orderDetailDatas.isEmpty()) {
                        continue;
                    }
                }
                CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, orderDetailDatas, isPrintTotalOrder, ip);
            }
        }
        // The checkout slip is printed last.
        if (isPrintCheckout) {
            printTradeCheckout(orderTradeData, checkoutData, ip);
        }
    }

    private ArrayList<OrderTradeDetailData> tradeDetailList(String payType, BigDecimal amount) {
        ArrayList<OrderTradeDetailData> detailDatas = new ArrayList<>();
        OrderTradeDetailData detailData = new OrderTradeDetailData();
        detailData.setPayType(payType);
        // Each detail has cash type 1.
        detailData.setCashType(1);
        detailData.setAmount(amount);
        detailDatas.add(detailData);
        return detailDatas;
    }

    private static BigDecimal notNull(BigDecimal value) {
        // Null amounts count as zero.
        return value == null ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : value;
    }

    private static String notNull(String value) {
        // Null strings count as empty.
        return value == null ? "" : value;
    }

    private int onlineMethod() {
        SubbranchSettingData settingData = CateSerializableManager.getInstance().getCurSubbranchSettingData();
        // Without a store setting, method 1 is used.
        return settingData == null ? 1 : settingData.getOnlineMethod();
    }

    /** 支付由本机收银员发起（不是手机端） */
    private boolean isLocalPayer(VoidCheckoutData checkoutData, String username) {
        String account = username != null && !username.isEmpty() ? username : checkoutData.getWxPhonePayUserName();
        StaffAccountData current = CateSerializableManager.getInstance().getCurStaffAccountData();
        // A blank account counts as local. Otherwise the account must match the logged-in staff.
        return account == null || account.isEmpty() || (current != null && account.equals(current.getAccount()));
    }

    private BrilezoClientWorker cloudWorker() {
        BrilezoClientController client = BrilezoSocketMain.getInstance().getClient("cate");
        BrilezoClientWorker worker = client == null ? null : client.getWorker();
        // Null when there is no client or it is not running.
        return worker != null && worker.isRunning() ? worker : null;
    }

    /** 把付款码和金额交给云端（指令 12），连接断开时返回 false */
    private boolean sendOnlinePay(String code, String username, BigDecimal payAmount, long tradeId, long orderId,
            String payType, String moduleKey) {
        BrilezoClientWorker worker = cloudWorker();
        if (worker == null) {
            return false;
        }
        // The code, payer, amount and ids are sent as JSON.
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("username", username);
        data.put("payAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        data.put("tradeId", tradeId);
        data.put("orderId", orderId);
        data.put("payType", payType);
        data.put("moduleKey", moduleKey);
        // Sent with action 12; true means only that it was sent.
        worker.writeJsonData(new BrilezoSocketData<JSONObject>().setAction(12).setData(data));
        return true;
    }

    private void replyClient(String account, ActionWxPay actionWxPay) {
        BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
        // Nothing is sent when the account has no connection.
        BrilezoServerWorker worker = server == null || account == null ? null : server.findWorkerByUniqueKey(account);
        if (worker != null) {
            worker.writeJsonData(new BrilezoSocketData<ActionWxPay>().setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY).setData(actionWxPay));
        }
    }

    /**
     * 线上支付（扫码、刷卡、会员钱包）成功后的处理。混合支付时流水仍为删除状态，金额记入结账界面，
     * 剩余部分结账时一起记录；否则按门店的点餐模式完成结账。
     */
    private void onlinePaySucceed(VoidCheckoutData checkoutData, String payType, String username, boolean isPrintTotal,
            UnionRecordData unionRecordData, boolean isReplyClient) {
        // Empty data is ignored.
        if (checkoutData == null || checkoutData.getOrderInfoDatas() == null || checkoutData.getOrderInfoDatas().isEmpty()) {
            return;
        }
        if (checkoutData.getTimer() != null) {
            checkoutData.getTimer().cancel();
        }
        CateSerializableManager sm = CateSerializableManager.getInstance();
        // Decides whether the screen or the handset hears the result.
        boolean isLocal = isLocalPayer(checkoutData, username);
        String account = username != null && !username.isEmpty() ? username : checkoutData.getWxPhonePayUserName();
        ActionWxPay actionWxPay = new ActionWxPay();

        // A hybrid payment only records the part already paid. The trade stays pending, and the
        // rest is paid at checkout.
        if (checkoutData.isHybridPay()) {
            OrderTradeData paidTradeData = checkoutData.getOrderTradeData();
            sm.getOnlinePayCheckoutDataMap().remove(paidTradeData.getId());
            if (isLocal) {
                // The amount is read before runLater.
                BigDecimal payAmount = checkoutData.getShouldAmount();
                long unionRecordId = unionRecordData == null ? 0 : unionRecordData.getId();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Member wallet payments do not use the status dialog.
                        if (!"member_wallet".equals(payType) && BrilezoController.getController(OnlinePayStatusController.class) != null) {
                            BrilezoController.getController(OnlinePayStatusController.class).hybirdPaySuccess();
                        }
                        // The screen currently shown gets the paid part.
                        Object root = CateAppManager.getInstance().getRootController();
                        if (root instanceof CheckoutController) {
                            ((CheckoutController) root).addPayType(payType, payAmount, checkoutData.getPayMember(), paidTradeData.getId(), unionRecordId);
                        } else if (root instanceof MainPaneController && ((MainPaneController) root).getFastFoodSelect()
                                && BrilezoController.getController(MainFastFoodController.class) != null) {
                            // 快餐界面在主界面中显示
                            BrilezoController.getController(MainFastFoodController.class).addPayType(payType, payAmount, checkoutData.getPayMember(), paidTradeData.getId(), unionRecordId);
                        } else if (root instanceof OrderCheckoutNewController) {
                            ((OrderCheckoutNewController) root).addPayType(payType, payAmount, checkoutData.getPayMember(), paidTradeData.getId());
                        }
                    }
                });
            } else if (isReplyClient) {
                actionWxPay.setSuccess(true);
                actionWxPay.setMessage("支付成功");
                actionWxPay.setOrderTradeData(paidTradeData);
                replyClient(account, actionWxPay);
            }
            return;
        }

        String ip = notNull(checkoutData.getIp());
        String moduleKey = notNull(checkoutData.getOrderInfoDatas().get(0).getModuleKey());
        OrderTradeData orderTradeData;
        // Online method 3 uses fast-food checkout, method 2 fast checkout, and anything else the
        // normal checkout.
        if (ApplicationConfig.MODULE_EAT_IN.equals(moduleKey) && onlineMethod() == 3) {
            orderTradeData = fastFoodCheckout(checkoutData, ip, isLocal, true, isPrintTotal, isPrintTotal);
        } else if (ApplicationConfig.MODULE_EAT_IN.equals(moduleKey) && onlineMethod() == 2) {
            orderTradeData = fastCheckout(checkoutData, ip, isLocal, true, isPrintTotal, isPrintTotal);
        } else {
            orderTradeData = checkOut(checkoutData, isPrintTotal, ip, isLocal);
        }
        // The union record is linked to the trade and its detail.
        if (orderTradeData != null && unionRecordData != null) {
            unionRecordData.setTradeNumber(String.valueOf(orderTradeData.getId()));
            for (OrderTradeDetailData detailData : CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
                    .findDataByTradeId(orderTradeData.getId())) {
                // The last detail with this pay type wins.
                if (payType.equals(detailData.getPayType())) {
                    unionRecordData.setTradeDetailNumber(String.valueOf(detailData.getId()));
                }
            }
            CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().update(unionRecordData);
        }
        if (isLocal) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Member wallet: method 3 asks for the checkout to refresh, and the main pane
                    // opens.
                    if ("member_wallet".equals(payType)) {
                        if (onlineMethod() == 3) {
                            CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
                        }
                        CateAppManager.getInstance().go2MainPane();
                    } else if (BrilezoController.getController(OnlinePayStatusController.class) != null) {
                        BrilezoController.getController(OnlinePayStatusController.class).intPaySuccess();
                    }
                }
            });
        } else if (isReplyClient) {
            // An order that was already paid gets a failure reply.
            actionWxPay.setSuccess(orderTradeData != null);
            actionWxPay.setMessage(orderTradeData != null ? "结账成功！" : "当前订单已经结账了");
            actionWxPay.setOrderTradeData(orderTradeData);
            actionWxPay.setOrderInfoData(checkoutData.getOrderInfoDatas().get(0));
            actionWxPay.setOrderDetailDataArrayList(checkoutData.getOrderInfoDatas().get(0).getOrderDetailDatas());
            if (orderTradeData != null) {
                actionWxPay.setTradeDetailList(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
                        .findDataByTradeId(orderTradeData.getId()));
            }
            replyClient(account, actionWxPay);
        }
        // The screen is synced afterwards.
        CateAppManager.getInstance().syncCurrentControl();
    }

    /** 银联刷卡机所在的手机：已选定的，或第一台在线且允许刷卡的员工手机 */
    private BrilezoServerWorker unionWorker() {
        CateSerializableManager sm = CateSerializableManager.getInstance();
        // A running cached handset is reused.
        if (sm.getWpSocketWorker() != null && sm.getWpSocketWorker().isRunning()) {
            return sm.getWpSocketWorker();
        }
        BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
        if (server == null) {
            return null;
        }
        for (BrilezoServerWorker worker : server.getAllClients()) {
            StaffAccountData staffAccountData = CateAppManager.getInstance().getCateTableManager().getStaffAccountTable()
                    .findDataByAccount(worker.getUniqueKey());
            // The first running handset whose staff has isSlotCard 1 is cached and used.
            if (worker.isRunning() && staffAccountData != null && staffAccountData.getIsSlotCard() == 1) {
                sm.setWPSocketWorker(worker);
                return worker;
            }
        }
        return null;
    }

    private void showPaying(long tradeId, long orderId, String payType, BigDecimal payAmount, String moduleKey) {
        // The amount is shown with 2 decimals.
        OnlinePayData payData = new OnlinePayData();
        payData.setTradeId(tradeId);
        payData.setOrderId(orderId);
        payData.setPayType(payType);
        payData.setWxPayTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        payData.setModuleKey(moduleKey);
        StaffAccountData current = CateSerializableManager.getInstance().getCurStaffAccountData();
        payData.setUsername(current == null ? "" : current.getRealName());
        // The dialog opens on the UI thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
                BrilezoController.getController(OnlinePayStatusController.class).showPayInfo(payData);
                BrilezoController.getController(OnlinePayStatusController.class).initPaying(120);
            }
        });
    }

    private void queryUnionRecord(UnionRecordData unionRecordData) {
        if (unionRecordData == null) {
            // Tells the cashier and stops when there is no record.
            CateDialogHelper.getInstance().showToastDialog("没有找到银联刷卡记录", 1);
            return;
        }
        BrilezoServerWorker socketWorker = unionWorker();
        if (socketWorker == null) {
            CateDialogHelper.getInstance().showToastDialog("找不到银联刷卡机", 2);
            return;
        }
        // An empty trade number gives 0.
        long tradeId = notNull(unionRecordData.getTradeNumber()).isEmpty() ? 0 : Long.parseLong(unionRecordData.getTradeNumber());
        showPaying(tradeId, unionRecordData.getOrderId(), "union", notNull(unionRecordData.getAmount()),
                notNull(unionRecordData.getModuleKey()));
        // The card machine receives the query.
        socketWorker.writeJsonData(new BrilezoSocketData<UnionRecordData>().setAction(SocketAction4Android.ACTION_QUERY_UNION_RECORD).setData(unionRecordData));
    }

    /** 挂账还款的待支付结账数据：先建一笔删除状态的还款流水，还款成功后生效 */
    private VoidCheckoutData creditCheckoutData(BigDecimal payAmount, CreditRecordData creditRecordData, String payType) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        CateSerializableManager sm = CateSerializableManager.getInstance();
        // The trade starts deleted and becomes live when paid.
        OrderTradeData orderTradeData = new OrderTradeData();
        orderTradeData.setIsDelete(CateTableData.TRUE);
        orderTradeData.setModuleKey(ApplicationConfig.MODULE_CREDIT);
        orderTradeData.setWorkRecordId(sm.getWorkRecordDataId());
        db.getOrderTradeTable().addData(orderTradeData);
        // The credit record points at the pending trade.
        creditRecordData.setTradeId(orderTradeData.getId());
        creditRecordData.setPayType(payType);
        db.getCreditRecordTable().addOrUpdate(creditRecordData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        checkoutData.setCreditRecordData(creditRecordData);
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setCouponType(1);
        checkoutData.setTradeDetailDatas(tradeDetailList(payType, payAmount));
        checkoutData.setStaffAccountData(sm.getCurStaffAccountData());
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(payAmount);
        checkoutData.setPayType(payType);
        checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        // Stored by trade id, so the success handlers can find it.
        sm.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);
        CheckoutData checkoutRow = new CheckoutData();
        checkoutRow.setItSelf(checkoutData);
        // The pending data is also saved.
        db.getCheckoutTable().justAdd(checkoutRow);
        return checkoutData;
    }

    private void creditBackScanPay(BigDecimal payAmount, CreditRecordData creditRecordData, String payType, String title) {
        // The scan dialog opens before any data is made.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        BrilezoController.getController(ScanCodePayController.class).setData(payAmount, title, payType, creditRecordData.getId(), ApplicationConfig.MODULE_CREDIT);
        BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSucceed) {
                if (isSucceed) {
                    // The pending data is made only after a successful scan.
                    VoidCheckoutData checkoutData = creditCheckoutData(payAmount, creditRecordData, payType);
                    onlinePaySubmit(code, checkoutData.getStaffAccountData() == null ? "" : checkoutData.getStaffAccountData().getRealName(),
                            payAmount, checkoutData.getOrderTradeData().getId(), creditRecordData.getId(), payType, ApplicationConfig.MODULE_CREDIT);
                }
            }
        });
    }

    /** 挂账还款到账：增加还款金额，还款流水生效并记录支付明细，打印还款小票 */
    private void creditPaid(VoidCheckoutData checkoutData, String payType) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        CreditRecordData creditRecordData = checkoutData.getCreditRecordData();
        // A record that is already paid is ignored.
        if (creditRecordData == null || creditRecordData.getIsPay() == CateTableData.TRUE) {
            return;
        }
        // The record's amount wins over the amount due.
        BigDecimal payAmount = creditRecordData.getAmount() != null ? creditRecordData.getAmount() : notNull(checkoutData.getShouldAmount());
        CreditUserData creditUserData = db.getCreditUserTable().findDataById(creditRecordData.getCreditUserId());
        if (creditUserData != null) {
            // The user's repaid amount grows.
            creditUserData.plusCreditBackAmount(payAmount);
            db.getCreditUserTable().update(creditUserData);
        }
        StaffAccountData staffAccountData = checkoutData.getStaffAccountData() != null ? checkoutData.getStaffAccountData()
                : CateSerializableManager.getInstance().getCurStaffAccountData();
        OrderTradeData orderTradeData = checkoutData.getOrderTradeData() != null ? checkoutData.getOrderTradeData() : new OrderTradeData();
        if (orderTradeData.getWorkRecordId() == 0) {
            orderTradeData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
        }
        if (staffAccountData != null) {
            orderTradeData.setUserId(staffAccountData.getId());
            orderTradeData.setUserName(staffAccountData.getRealName());
        }
        orderTradeData.setModuleKey(ApplicationConfig.MODULE_CREDIT);
        orderTradeData.setPayableAmount(payAmount);
        orderTradeData.setIncomeAmount(payAmount);
        orderTradeData.setReceiveAmount(payAmount);
        orderTradeData.setPaidAmount(payAmount);
        orderTradeData.setPayTypeList(payType);
        orderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
        orderTradeData.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
        orderTradeData.setIsDelete(CateTableData.FALSE);
        // Saved including deleted rows, so the pending trade becomes live.
        db.getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        creditRecordData.setTradeId(orderTradeData.getId());
        creditRecordData.setIsPay(CateTableData.TRUE);
        creditRecordData.setPayType(payType);
        // The record is marked paid.
        db.getCreditRecordTable().addOrUpdate(creditRecordData);

        OrderTradeDetailData detailData = tradeDetailList(payType, payAmount).get(0);
        detailData.setModuleKey(ApplicationConfig.MODULE_CREDIT);
        detailData.setTradeId(orderTradeData.getId());
        // One detail is recorded for the repayment.
        db.getOrderTradeDetailTable().addData(detailData);

        // The slip is printed only when the credit user exists.
        if (creditUserData != null) {
            CateAppManager.getInstance().getCatePrinterManager().printCreditBack(creditUserData,
                    staffAccountData == null ? "" : staffAccountData.getRealName(), payAmount, payType);
        }
        // The pending data is dropped.
        CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().remove(orderTradeData.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        CateAppManager.getInstance().syncCurrentControl();
    }

    private void notifyCreditPaid(VoidCheckoutData checkoutData) {
        // Local payments close the dialog; handset payments get a reply.
        if (isLocalPayer(checkoutData, "")) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (BrilezoController.getController(OnlinePayStatusController.class) != null) {
                        BrilezoController.getController(OnlinePayStatusController.class).intPaySuccess();
                    }
                }
            });
        } else {
            ActionWxPay actionWxPay = new ActionWxPay();
            actionWxPay.setSuccess(true);
            actionWxPay.setMessage("还款成功");
            actionWxPay.setOrderTradeData(checkoutData.getOrderTradeData());
            replyClient(checkoutData.getWxPhonePayUserName(), actionWxPay);
        }
    }

    private ArrayList<HashMap<String, PayTypeAmount>> payTypeMaps(HashMap<String, PayTypeAmount> subbranchHashMap,
            HashMap<String, PayTypeAmount> eatInHashMap, HashMap<String, PayTypeAmount> takeOutHashMap,
            HashMap<String, PayTypeAmount> selfTakeHashMap, HashMap<String, PayTypeAmount> bookHashMap) {
        // The order follows DUTY_MODULES.
        ArrayList<HashMap<String, PayTypeAmount>> maps = new ArrayList<>();
        maps.add(subbranchHashMap);
        maps.add(eatInHashMap);
        maps.add(takeOutHashMap);
        maps.add(selfTakeHashMap);
        maps.add(bookHashMap);
        return maps;
    }

    /** 点餐业务（堂食、外卖、自取、预约）的流水，不含充值、挂账还款和营销 */
    private static boolean isOrderModule(String moduleKey) {
        // indexOf above 0 excludes the "%" slot and unknown modules.
        return Arrays.asList(DUTY_MODULES).indexOf(moduleKey) > 0;
    }

    private Timestamp dutyEndTime(WorkRecordData workRecordData) {
        // An open shift, or one without an end time, ends now.
        return workRecordData.getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_NOT || workRecordData.getEndTime() == null
                ? BrilezoUtilsDateTime.getCurrentTimestamp() : workRecordData.getEndTime();
    }

    /** 工作记录下已完成的流水，含付款后取消、拒单的流水（userId 为 0 时不限收银员） */
    private ArrayList<OrderTradeData> dutyTrades(long workRecordId, long userId) {
        // Trades of the record that are not deleted and are complete, or cancelled or refused
        // after payment, ordered by id.
        return CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataListByKeyAndOperator(
                new String[] {"workRecordId = ?", userId == 0 ? "" : "userId = ?", "isDelete = ?", "(tradeStatus = ? or tradeStatus = ? or tradeStatus = ?)",
                        "(tradeStatus = ? or payStatus = ?)"},
                new String[] {String.valueOf(workRecordId), String.valueOf(userId), String.valueOf(CateTableData.FALSE),
                        String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL),
                        String.valueOf(ApplicationConfig.TRADE_STATUS_REFUSE), String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE),
                        String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY)}, "id");
    }

    private ArrayList<WorkRecordData> dutyRecords(WorkDutyTimeData workDutyTimeData) {
        // All records of the shift.
        return CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findDataListbyWorkDutyTimeId(workDutyTimeData.getId());
    }

    private void sumDuty(WorkRecordData workRecordData, WorkRecordDetailData[] details, ArrayList<HashMap<String, PayTypeAmount>> maps) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        // Each slot gets the record and its module.
        for (int i = 0; i < details.length; i++) {
            details[i].setWorkRecordId(workRecordData.getId());
            details[i].setModuleKey(DUTY_MODULES[i]);
        }
        for (OrderTradeData orderTradeData : dutyTrades(workRecordData.getId(), 0)) {
            String moduleKey = notNull(orderTradeData.getModuleKey());
            // Non-order trades are skipped, except kill refunds, which are subtracted from the
            // store's pay types.
            if (!isOrderModule(moduleKey)) {
                // 秒杀订单的退款不计入点餐和退菜，退出的款项仍从门店的支付方式中减去
                if (ApplicationConfig.MODULE_KILL.equals(moduleKey)) {
                    for (OrderRefundData orderRefundData : db.getOrderRefundTable().findDataByTradeId(orderTradeData.getId())) {
                        addPayTypeAmount(details[0], maps.get(0), tradeDetailList(orderRefundData.getPayType(), notNull(orderRefundData.getRefundFee()).negate()).get(0));
                    }
                }
                continue;
            }
            int index = Arrays.asList(DUTY_MODULES).indexOf(moduleKey);
            BigDecimal couponAmount = notNull(orderTradeData.getOrderCouponAmount());
            BigDecimal discountAmount = notNull(orderTradeData.getOrderDiscountAmount());
            ArrayList<OrderTradeDetailData> tradeDetailDatas = db.getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            // 退菜、取消和拒单的退款（类型 1）没有支付明细：按它的支付方式减去（结账时的退款已是负数明细）；
            // 点餐金额为退菜后余下的金额，退掉的计入退菜
            BigDecimal orderAmount = notNull(orderTradeData.getProductRealAmount());
            // Type-1 refunds become negative details. Example: real 100 with a refund of 30 gives
            // an order amount of 70.
            for (OrderRefundData orderRefundData : db.getOrderRefundTable().findDataByTradeId(orderTradeData.getId())) {
                if (orderRefundData.getType() == 1) {
                    tradeDetailDatas.add(tradeDetailList(orderRefundData.getPayType(), notNull(orderRefundData.getRefundFee()).negate()).get(0));
                    orderAmount = orderAmount.subtract(notNull(orderRefundData.getProductRefundFee()));
                }
            }
            // Both the store slot and the module slot are added to.
            for (int i : index > 0 ? new int[] {0, index} : new int[] {0}) {
                WorkRecordDetailData detail = details[i];
                detail.plusOrderCount(1);
                detail.plusOrderAmount(orderAmount);
                detail.plusCouponAmount(couponAmount.add(discountAmount));
                detail.plusOnlyCouponAmount(couponAmount);
                detail.plusOnlyDiscountAmount(discountAmount);
                detail.plusZeroAmount(notNull(orderTradeData.getOrderZeroAmount()));
                detail.plusServerAmount(notNull(orderTradeData.getServerAmount()));
                for (OrderTradeDetailData detailData : tradeDetailDatas) {
                    addPayTypeAmount(detail, maps.get(i), detailData);
                }
            }
        }
        // Product refunds of the record are added as cancel amounts.
        for (OrderRefundData orderRefundData : db.getOrderRefundTable().getProductRefundDataByWorkrecordId(workRecordData.getId())) {
            int index = Arrays.asList(DUTY_MODULES).indexOf(notNull(orderRefundData.getModuleKey()));
            for (int i : index > 0 ? new int[] {0, index} : new int[] {0}) {
                details[i].plusCancelAmount(notNull(orderRefundData.getProductRefundFee()));
            }
        }
        for (WorkRecordDetailData detail : details) {
            // The total covers the seven named pay types; other types stay out.
            detail.setTotalAmount(notNull(detail.getCashAmount()).add(notNull(detail.getUnionAmount()))
                    .add(notNull(detail.getWxPayAmount())).add(notNull(detail.getAlipayAmount()))
                    .add(notNull(detail.getFreeAmount())).add(notNull(detail.getMemberAmount()))
                    .add(notNull(detail.getCreditAmount())));
        }
    }

    private void addPayTypeAmount(WorkRecordDetailData detail, HashMap<String, PayTypeAmount> otherMap, OrderTradeDetailData detailData) {
        BigDecimal amount = notNull(detailData.getAmount());
        String payType = notNull(detailData.getPayType());
        // Known types go to their fields; other types go into the map.
        switch (payType) {
            case "cash":
                detail.plusCashAmount(amount);
                detail.plusCashCount(1);
                break;
            case "union":
                detail.plusUnionAmount(amount);
                detail.plusUnionCount(1);
                break;
            case "wx":
                detail.plusWxAmount(amount);
                detail.pluswxCount(1);
                break;
            case "alipay":
                detail.plusAlipayAmount(amount);
                detail.plusAliCount(1);
                break;
            case "member_wallet":
                detail.plusMemberAmount(amount);
                detail.plusWalletCount(1);
                break;
            case "free":
                detail.plusFreeAmount(amount);
                detail.plusFreeCount(1);
                break;
            case "credit":
                detail.plusCreditAmount(amount);
                detail.plusCreditCount(1);
                break;
            default:
                PayTypeAmount payTypeAmount = otherMap.get(payType);
                if (payTypeAmount == null) {
                    payTypeAmount = new PayTypeAmount();
                    payTypeAmount.setType(payType);
                    payTypeAmount.setAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                    payTypeAmount.setCount(0);
                    otherMap.put(payType, payTypeAmount);
                }
                payTypeAmount.plusAmount(amount);
                payTypeAmount.plusCount(1);
                break;
        }
    }

    /** 工作记录上的合计：各业务现金、充值和挂账还款（按支付方式）、订单与退菜数 */
    private void fillWorkRecord(WorkRecordData workRecordData, WorkRecordDetailData[] details) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        WorkRecordDetailData subbranchDetail = details[0];
        // Recharge slots: cash, union, wx and other.
        BigDecimal[] recharge = {BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO,
                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO};
        // Credit repayment slots: cash, union, wx, alipay and other.
        BigDecimal[] creditBack = {BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO,
                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO};
        BigDecimal otherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderTradeData orderTradeData : dutyTrades(workRecordData.getId(), 0)) {
            boolean isRecharge = ApplicationConfig.MODULE_MEMBER.equals(orderTradeData.getModuleKey());
            boolean isCreditBack = ApplicationConfig.MODULE_CREDIT.equals(orderTradeData.getModuleKey());
            for (OrderTradeDetailData detailData : db.getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId())) {
                BigDecimal amount = notNull(detailData.getAmount());
                String payType = notNull(detailData.getPayType());
                if (isRecharge) {
                    // Any type that is not cash, union or wx counts as other.
                    int index = "cash".equals(payType) ? 0 : "union".equals(payType) ? 1 : "wx".equals(payType) ? 2 : 3;
                    recharge[index] = recharge[index].add(amount);
                } else if (isCreditBack) {
                    int index = "cash".equals(payType) ? 0 : "union".equals(payType) ? 1 : "wx".equals(payType) ? 2
                            : "alipay".equals(payType) ? 3 : 4;
                    creditBack[index] = creditBack[index].add(amount);
                } else if (isOrderModule(orderTradeData.getModuleKey()) && !Arrays.asList("cash", "union", "wx", "alipay",
                        "member_wallet", "free", "credit").contains(payType)) {
                    otherAmount = otherAmount.add(amount);
                }
            }
        }
        BigDecimal rechargeIncome = recharge[0].add(recharge[1]).add(recharge[2]).add(recharge[3]);
        // Sums cash, union, wx and alipay repayments.
        BigDecimal creditBackIncome = creditBack[0].add(creditBack[1]).add(creditBack[2]).add(creditBack[3]);
        BigDecimal creditRefundding = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Outstanding credit covers every credit user: credit paid minus repaid.
        for (CreditUserData creditUserData : db.getCreditUserTable().getAllDataListNotDelete()) {
            creditRefundding = creditRefundding.add(notNull(creditUserData.getCreditPayAmount()))
                    .subtract(notNull(creditUserData.getCreditBackAmount()));
        }
        workRecordData.setRechargeCashAmount(recharge[0]);
        workRecordData.setRechargeUnionAmount(recharge[1]);
        workRecordData.setRechargeWxpayAmount(recharge[2]);
        workRecordData.setRechargeOtherAmount(recharge[3]);
        workRecordData.setRechargeIncome(rechargeIncome);
        workRecordData.setCreditCashAmount(creditBack[0]);
        workRecordData.setCreditUnionAmount(creditBack[1]);
        workRecordData.setCreditWxpayAmount(creditBack[2]);
        workRecordData.setCreditAliAmount(creditBack[3]);
        workRecordData.setCreditOtherAmount(creditBack[4]);
        workRecordData.setCreditBack(creditBackIncome);
        workRecordData.setCreditRefunddingAmount(creditRefundding);

        workRecordData.setEatInCashAmount(notNull(details[1].getCashAmount()));
        workRecordData.setTakeOutCashAmount(notNull(details[2].getCashAmount()));
        workRecordData.setSelfTakeCashAmount(notNull(details[3].getCashAmount()));
        workRecordData.setBookCashAmount(notNull(details[4].getCashAmount()));
        workRecordData.setCashAmount(notNull(subbranchDetail.getCashAmount()));
        workRecordData.setUnionAmount(notNull(subbranchDetail.getUnionAmount()));
        workRecordData.setWxpayAmount(notNull(subbranchDetail.getWxPayAmount()));
        workRecordData.setMemberAmount(notNull(subbranchDetail.getMemberAmount()));
        workRecordData.setCreditAmount(notNull(subbranchDetail.getCreditAmount()));
        workRecordData.setCouponAmount(notNull(subbranchDetail.getCouponAmount()));
        workRecordData.setZeroAmount(notNull(subbranchDetail.getZeroAmount()));
        workRecordData.setTradeAmount(notNull(subbranchDetail.getOrderAmount()));
        workRecordData.setCancelAmount(notNull(subbranchDetail.getCancelAmount()));
        workRecordData.setOrderCount(subbranchDetail.getOrderCount());
        workRecordData.setCancelCount(db.getOrderRefundTable().getProductRefundDataByWorkrecordId(workRecordData.getId()).size());
        // Example: spare 200 + cash 350 + cash recharge 100 + cash repayment 50 = 700.00.
        workRecordData.setShouldHandCashAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(notNull(workRecordData.getBackupAmount())
                .add(notNull(subbranchDetail.getCashAmount())).add(recharge[0]).add(creditBack[0])));
        // Income is the pay amounts plus other types, recharges and repayments.
        workRecordData.setIncomeAmount(notNull(subbranchDetail.getCashAmount()).add(notNull(subbranchDetail.getUnionAmount()))
                .add(notNull(subbranchDetail.getWxPayAmount())).add(notNull(subbranchDetail.getAlipayAmount())).add(otherAmount)
                .add(rechargeIncome).add(creditBackIncome));
    }

    /** 工作记录下各订单的菜品（moduleKey 为 "%" 时不限业务） */
    private ArrayList<OrderDetailData> dutyOrderDetails(ArrayList<WorkRecordData> workRecordDatas, String moduleKey) {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        for (WorkRecordData workRecordData : workRecordDatas) {
            for (OrderTradeData orderTradeData : dutyTrades(workRecordData.getId(), 0)) {
                // Order trades, optionally limited to one module.
                if (!isOrderModule(orderTradeData.getModuleKey())
                        || (!"%".equals(moduleKey) && !moduleKey.equals(orderTradeData.getModuleKey()))) {
                    continue;
                }
                for (OrderInfoData orderInfoData : db.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId())) {
                    orderDetailDatas.addAll(db.getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()));
                }
            }
        }
        return orderDetailDatas;
    }

    /**
     * 按商品合并菜品：售出统计（套餐子项不计）或退菜统计。合并行的数量为售出或退菜数量，
     * totalAmount 为对应的优惠后金额。
     */
    private ArrayList<OrderDetailData> sumProducts(ArrayList<OrderDetailData> orderDetailDatas, boolean isCancel) {
        LinkedHashMap<String, OrderDetailData> productMap = new LinkedHashMap<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Package children are skipped.
            if (orderDetailData.getParentId() != 0) {
                continue;
            }
            // Cancels count cancelled plus refunded; sales count the count unless the line is
            // cancelled.
            int count = isCancel ? orderDetailData.getCancelCount() + orderDetailData.getRealRefundCount()
                    : (orderDetailData.getOrderMethod() == ApplicationConfig.ORDER_METHOD_CANCEL ? 0 : orderDetailData.getCount());
            if (count <= 0) {
                continue;
            }
            BigDecimal amount = orderDetailData.getAmountWithPrivilege().multiply(BigDecimal.valueOf(count));
            // The key is product id plus name, so temporary dishes are grouped by name.
            String key = orderDetailData.getProductId() + "_" + orderDetailData.getProductName();
            OrderDetailData sumData = productMap.get(key);
            if (sumData == null) {
                try {
                    // A line that cannot be cloned is skipped.
                    sumData = orderDetailData.clone();
                } catch (CloneNotSupportedException e) {
                    continue;
                }
                // The clone keeps only the count for its mode.
                sumData.setCount(isCancel ? 0 : count);
                sumData.setCancelCount(isCancel ? count : 0);
                sumData.setTotalAmount(amount);
                productMap.put(key, sumData);
            } else {
                if (isCancel) {
                    sumData.plusCancelCount(count);
                } else {
                    sumData.plusCount(count);
                }
                sumData.plusTotalAmount(amount);
            }
        }
        return new ArrayList<>(productMap.values());
    }

    // ---------------------------------------------------------------- settings, devices, customer display, network and files

    /**
     * 开关改变时保存到设置；isSync2Client 时把开启或关闭的文字加上 message 同步给手机端
     */
    public void switchButtonListener(final ToggleButton switchButton, final String key, final boolean isSync2Client, final String message) {
        switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isSelected) {
                ResourceBundle rb = CateAppManager.getInstance().getResourceBundle();
                // The text, the saved value and the sync all follow the new state.
                switchButton.setText(rb.getString(isSelected ? "tb_switch_open" : "tb_switch_close"));
                CateXmlConfig.getUserConfig().setValue(key, isSelected).saveConfig();
                if (isSync2Client) {
                    syncSwitch(String.format(rb.getString(isSelected ? "tb_switch_open" : "tb_switch_close") + "%s", message != null ? message : ""));
                }
            }
        });
    }

    /** 按设置显示开关，未设置时为关 */
    public void switchButtonReapeatDefaultFalse(ToggleButton switchButton, String key) {
        // Off when the setting is unset.
        showSwitch(switchButton, CateXmlConfig.getUserConfig().getBoolean(key, false));
    }

    /** 按设置显示开关，未设置时为开 */
    public void switchButtonReapeatDefaultTrue(ToggleButton switchButton, String key) {
        // On when the setting is unset.
        showSwitch(switchButton, CateXmlConfig.getUserConfig().getBoolean(key, true));
    }

    private void showSwitch(ToggleButton switchButton, boolean isSelected) {
        switchButton.setSelected(isSelected);
        switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString(isSelected ? "tb_switch_open" : "tb_switch_close"));
    }

    /** 开关改变后通知所有在线的手机端，手机端收到后重新获取设置 */
    public void syncSwitch(String message) {
        BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
        if (server == null) {
            return;
        }
        for (BrilezoServerWorker worker : server.getAllClients()) {
            if (worker.isRunning()) {
                // Only running handsets receive the message.
                worker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_SYNC_SWITCH).setData(message));
            }
        }
    }

    /**
     * 客显：type 0 收款，1 找零，2 单价，3 总计；开启客显并选了端口时才显示
     */
    public void writeCustomerDisplay(int type, String value) {
        String port = CateXmlConfig.getUserConfig().getString("customer_display_name", "");
        // Nothing is shown when the display is off or no port is set.
        if (!CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_CUSTOMER_DISPLAY, false) || port.isEmpty()) {
            return;
        }
        try {
            switch (type) {
                case 0:
                    BrilezoCustomerDisplay.writeDataAmount(port, value);
                    break;
                case 1:
                    BrilezoCustomerDisplay.writeDataChange(port, value);
                    break;
                case 2:
                    BrilezoCustomerDisplay.writeDataPrice(port, value);
                    break;
                case 3:
                    BrilezoCustomerDisplay.writeDataTotal(port, value);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 副屏显示点餐详单 */
    public void dualPanelOrder(List<OrderInfoData> orderInfoDatas, String tableName, int peopleCount, List<OrderDetailData> orderDetailDatas) {
        // The list is copied before runLater.
        final ArrayList<OrderDetailData> productList = orderDetailDatas == null ? null : new ArrayList<>(orderDetailDatas);
        dualMainPane(controller -> controller.setOrder(tableName, peopleCount, productList));
    }

    /** 副屏显示结账金额 */
    public void dualPanelCheckout(String payableAmount, String receivedAmount, String couponAmount, String zhaolingAmount) {
        dualMainPane(controller -> controller.checkout(payableAmount, receivedAmount, couponAmount, zhaolingAmount));
    }

    /** 副屏显示支付指引 */
    public void dualPanelCheckoutPayGuide(int payType) {
        dualMainPane(controller -> controller.payGuide(payType));
    }

    /** 关闭副屏的支付指引 */
    public void dualPanelCheckoutCloseGuide() {
        dualMainPane(controller -> controller.closeGuide());
    }

    /** 副屏选中详单中的菜品 */
    public void dualPanelSelect(int index) {
        dualMainPane(controller -> controller.setSelect(index));
    }

    /** 副屏打开时，在界面线程上把点餐主界面设为副屏的界面再交给 action */
    private void dualMainPane(Consumer<DualMainPaneController> action) {
        Platform.runLater(() -> {
            // Only a showing dual screen is updated.
            Stage stage = CateAppManager.getInstance().getStateManager().findStage(DUAL_PANEL_STAGE);
            if (stage == null || !stage.isShowing()) {
                return;
            }
            BrilezoSceneManager sceneManager = CateAppManager.getInstance().getStateManager().findSceneManager(DUAL_PANEL_STAGE);
            if (!(sceneManager.getRootController() instanceof DualMainPaneController)) {
                // The main pane is loaded when another pane is showing.
                sceneManager.initRootPaneByFxmlName(DualMainPaneController.PANE_NAME);
            }
            action.accept((DualMainPaneController) sceneManager.getRootController());
        });
    }

    /** 在第二个屏幕上打开副屏 */
    public void showDualPane() {
        // Needs at least two screens.
        if (CateAppManager.getScreens().size() < 2) {
            return;
        }
        // Fills the second screen's bounds.
        Rectangle2D bounds = CateAppManager.getScreens().get(1).getBounds();
        Stage stage = new Stage();
        stage.initStyle(StageStyle.UTILITY);
        stage.setX(bounds.getMinX());
        stage.setY(bounds.getMinY());
        stage.setWidth(bounds.getWidth());
        stage.setHeight(bounds.getHeight());
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // Escape cannot leave full screen.
        stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
        CateAppManager.getInstance().getStateManager().addStage(DUAL_PANEL_STAGE, stage).initScene("dual_panel_scene")
                .initRootPaneByFxmlName(DualMainPaneController.PANE_NAME);
        stage.setFullScreen(true);
        stage.show();
    }

    /** 按设置中的普通电子秤端口开始读数 */
    public void startElectronicScaleServer() {
        if (electronicScale != null) {
            // The old reader is closed before a new one opens.
            electronicScale.close();
        }
        // The port comes from settings; a null reader means no listening.
        electronicScale = BrilezoScaleShunzhan.getNewIntance(
                CateXmlConfig.getUserConfig().getString(ApplicationConfig.ELECTRONIC_SCALE_COM_NAME, ""), this::onScaleReading);
        if (electronicScale != null) {
            electronicScale.startListener();
        }
    }

    /** 按设置中的Aclas电子秤端口开始读数 */
    public void startElectronicScalePServer() {
        if (electronicScaleP != null) {
            electronicScaleP.close();
        }
        // Same for the Aclas port.
        electronicScaleP = BrilezoScaleAclas.getNewIntance(
                CateXmlConfig.getUserConfig().getString(ApplicationConfig.ELECTRONIC_SCALE_P_COM_NAME, ""), this::onScaleReading);
        if (electronicScaleP != null) {
            electronicScaleP.startListener();
        }
    }

    /** 按设置中的顺展计重秤端口开始读数 */
    public void startPlatformScaleServer() {
        if (platformScale != null) {
            platformScale.close();
        }
        // Same for the platform scale port.
        platformScale = BrilezoScaleShunzhanJW.getNewIntance(
                CateXmlConfig.getUserConfig().getString(ApplicationConfig.PLATFORM_SCALE_COM_NAME, ""), this::onScaleReading);
        if (platformScale != null) {
            platformScale.startListener();
        }
    }

    /** 秤的读数存入设置(称重窗口打开时读取)，并交给称重窗口（称重、串串、快餐称重） */
    private void onScaleReading(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
        // Stored as plain strings for the dialogs to read later.
        CateXmlConfig.getUserConfig().setValue(ApplicationConfig.ELECTRONIC_WEIGHT, weight.toPlainString())
                .setValue(ApplicationConfig.ELECTRONIC_UNIT_PRICE, unitPrice.toPlainString())
                .setValue(ApplicationConfig.ELECTRONIC_TOTAL_PRICE, totalPrice.toPlainString()).saveConfig();
        // Every open weighing dialog gets the reading.
        Platform.runLater(() -> {
            InputWeighPreController controller = BrilezoController.getController(InputWeighPreController.class);
            if (controller != null) {
                controller.setAutoWeigh(weight, unitPrice, totalPrice);
            }
            InputWeighInfoController weighInfo = BrilezoController.getController(InputWeighInfoController.class);
            if (weighInfo != null) {
                weighInfo.setAutoWeigh(weight, unitPrice, totalPrice);
            }
            FastFoodWeighProductController fastFoodWeigh = BrilezoController.getController(FastFoodWeighProductController.class);
            if (fastFoodWeigh != null) {
                fastFoodWeigh.createOrderDetail(weight, unitPrice, totalPrice);
            }
        });
    }

    /**
     * 按键对应的快捷操作：用户设置的优先；按键有默认操作且该操作没有改设到别的键时用默认操作；没有时为空
     */
    public String findKeyAction(String key) {
        // Example: key F5 with default "checkout". If "checkout" is set to another key, F5 returns
        // only its own setting.
        String defaultKeyAction = CateSerializableManager.getInstance().findDefaultActionByShortcutKey(key);
        if (defaultKeyAction.isEmpty() || !CateXmlConfig.getUserConfig().getString(defaultKeyAction, "").isEmpty()) {
            return CateXmlConfig.getUserConfig().getString(key, "");
        }
        return CateXmlConfig.getUserConfig().getString(key, defaultKeyAction);
    }

    /** 打开钱箱 */
    public void openCashBox() {
        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
    }

    /** 本机的唯一标识，由网卡地址得出，没有网卡时由主机名得出 */
    public String getDeviceUuid() {
        try {
            // The first non-loopback interface with an address gives a name-based UUID.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac != null && mac.length > 0 && !networkInterface.isLoopback()) {
                    return UUID.nameUUIDFromBytes(mac).toString();
                }
            }
            // The host name is the fallback.
            return UUID.nameUUIDFromBytes(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8)).toString();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string on error.
            return "";
        }
    }

    /** 向服务器请求服务器时间，回复(13)由云端消息读取器设置本机时间 */
    public void syncSystemTime() {
        BrilezoClientController client = BrilezoSocketMain.getInstance().getClient("cate");
        // Sent only when the link is running.
        if (client != null && client.getWorker() != null && client.getWorker().isRunning()) {
            client.getWorker().writeJsonData(new BrilezoSocketData().setAction(13).setData(new JSONObject()));
        }
    }

    /** 从服务器获取外卖平台的 access token，成功后回调 */
    public void getAccessToken(final AccessTokenListener listener) {
        // Runs on a background thread.
        BrilezoThreadManager.getInstance().executeCached(() -> {
            HashMap<String, String> postData = new HashMap<>();
            postData.put(ApplicationConfig.SP_APP_ID, CateXmlConfig.getUserConfig().getString("app_id", ""));
            postData.put(ApplicationConfig.SP_APP_SECRET, CateXmlConfig.getUserConfig().getString("app_secret", ""));
            BrilezoHttpMain.getInstance().getWebContentByPost(cloudUrl(ApplicationConfig.GET_ACESSTOKEN), new BrilezoWebReadListener() {
                @Override
                public void readResult(String result) {
                    // Only a non-empty token calls the listener.
                    MTAccessTokenData data = result.trim().isEmpty() ? null : JSON.parseObject(result.trim(), MTAccessTokenData.class);
                    if (data != null && data.getAccessToken() != null && !data.getAccessToken().isEmpty()) {
                        CateSerializableManager.getInstance().setMTAccessTokenDat(data);
                        listener.accessTokenGetSuccess();
                    }
                }

                @Override
                public void readListen(String key, String value) {
                }
            }, new HashMap<>(), postData);
        });
    }

    /** 用 access token 获取外卖订单页面的地址 */
    public void getUISDKUrl(String accessToken) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("accessToken", accessToken);
        BrilezoHttpMain.getInstance().getWebContentByPost(cloudUrl(ApplicationConfig.GET_MT_URL), new BrilezoWebReadListener() {
            @Override
            public void readResult(String result) {
                // The url from a non-empty reply is stored.
                if (!result.trim().isEmpty()) {
                    CateSerializableManager.getInstance().setWaiMaiOrderUrl(JSON.parseObject(result.trim()).getString("url"));
                }
            }

            @Override
            public void readListen(String key, String value) {
            }
        }, new HashMap<>(), postData);
    }

    /**
     * 下载商品图片到 data/cache/image；开始了下载时返回 true，下载结束(或无需下载)时 countDown
     */
    public boolean downProductLogo(ProductData productData, CountDownLatch countDown) {
        String thumbnail = productData == null ? "" : productData.getThumbnail();
        // Only image names that are not cached yet are downloaded.
        if (thumbnail == null || !thumbnail.matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$")
                || new File(IMAGE_CACHE_DIR, thumbnail).exists()) {
            // The latch is counted down even when skipped, so waiters finish.
            countDown.countDown();
            return false;
        }
        downLoadImage(cloudUrl(ApplicationConfig.SERVER_URL) + "/" + thumbnail, thumbnail, countDown);
        return true;
    }

    /** 下载商户二维码、打印logo，isCover 时覆盖已有的文件 */
    public void downLoadLogoAndQR(String url, String fileName, boolean isCover) {
        // Downloads when covering is asked or the file is missing.
        if (isCover || !new File(IMAGE_CACHE_DIR, fileName).exists()) {
            downLoadImage(url, fileName, null);
        }
    }

    /** 下载副屏的logo和背景图片 */
    public void downLoadDualPanePhoto(String url, String fileName, CountDownLatch countDown) {
        downLoadImage(url, fileName, countDown);
    }

    private void downLoadImage(String url, String fileName, final CountDownLatch countDown) {
        // Completion, stop and cancel each count down once.
        BrilezoHttpMain.getInstance().downNewFileCancelable(url, IMAGE_CACHE_DIR, fileName, 500, new BrilezoReadFileListener() {
            @Override
            public void speedListen(long speed) {
            }

            @Override
            public void onReading(long totalBytes, long readBytes) {
            }

            @Override
            public void onComplete(File file) {
                done();
            }

            @Override
            public void onStop() {
                done();
            }

            @Override
            public void onCancel() {
                done();
            }

            private void done() {
                if (countDown != null) {
                    countDown.countDown();
                }
            }
        });
    }

    /** 删除文件或整个文件夹 */
    public void deleteFileByURL(String path) {
        File file = new File(path);
        // Children are deleted first, then the folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileByURL(child.getPath());
            }
        }
        file.delete();
    }

    /** 把 data/aphorism.dat(每行一条)的名言警句导入数据库，id 为行号 */
    public void inputAphorismDat2DB() {
        File file = new File("data/aphorism.dat");
        if (!file.exists()) {
            return;
        }
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (int i = 0; i < lines.size(); i++) {
                if (!lines.get(i).trim().isEmpty()) {
                    AphorismData aphorismData = new AphorismData();
                    aphorismData.setId(i + 1);
                    aphorismData.setAphorismDetail(lines.get(i).trim());
                    CateAppManager.getInstance().getCateTableManager().getAphorismTable().justAddOrUpdate(aphorismData);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 云打印机(编号 MXCP 开头)：把小票内容发给云打印服务 */
    public void sendPrintContent(String content, String printerSn, Long cacheId) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("sn", printerSn);
        postData.put("content", content);
        // The cache id goes as the key.
        postData.put("key", String.valueOf(cacheId));
        BrilezoHttpMain.getInstance().getWebContentByPost(CateXmlConfig.getUserConfig().getString("print_url", ApplicationConfig.PRINT_URL),
                new BrilezoWebReadListener() {
                    @Override
                    public void readResult(String result) {
                        // An empty reply shows a failure.
                        if (result.trim().isEmpty()) {
                            Platform.runLater(() -> CateDialogHelper.getInstance().showToastDialog(String.format("云打印机%s打印失败", printerSn), 2));
                        }
                    }

                    @Override
                    public void readListen(String key, String value) {
                    }
                }, new HashMap<>(), postData);
    }

    /** 与服务器断开时提示并返回 true */
    public boolean isServerDisconnected() {
        BrilezoClientController client = BrilezoSocketMain.getInstance().getClient("cate");
        // A running link returns false.
        if (client != null && client.getWorker() != null && client.getWorker().isRunning()) {
            return false;
        }
        Platform.runLater(() -> CateDialogHelper.getInstance().showToastDialog("当前网络已经断开，请检查网络连接情况", 1));
        return true;
    }

    /** 节假日(周六、周日) */
    public boolean isHolidayUse(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Saturday and Sunday.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /** 在界面线程上执行并等它执行完 */
    public void runAndWait(Runnable runnable) {
        // Already on the UI thread, it runs directly; waiting would block forever.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                runnable.run();
            } finally {
                // Counted down even when the task throws.
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored.
            Thread.currentThread().interrupt();
        }
    }

    /** 按账号找在线的手机端 */
    public BrilezoServerWorker findClientWorker(String username) {
        BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
        // Null without a server.
        return server == null ? null : server.findWorkerByUniqueKey(username);
    }

    /** 上传数据库压缩包 */
    public void upLoadDBFile2Server(File file) {
        upLoadFile2Server(ApplicationConfig.UPLOAD_DATABASE_FILE, file);
    }

    /** 上传打印缓存压缩包 */
    public void upLoadPrintCacheFile2Server(File file) {
        upLoadFile2Server(ApplicationConfig.UPLOAD_PRINT_CACHE_FILE, file);
    }

    /** 以 multipart 表单(appId 和 file)上传文件 */
    private void upLoadFile2Server(String url, File file) {
        // The boundary uses the current time.
        String boundary = "----brilezo" + System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(cloudUrl(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                // The app id part comes first, then the file part header.
                out.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", boundary, ApplicationConfig.SP_APP_ID,
                        CateXmlConfig.getUserConfig().getString("app_id", "")).getBytes(StandardCharsets.UTF_8));
                out.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"file\"; filename=\"%s\"\r\nContent-Type: application/zip\r\n\r\n",
                        boundary, file.getName()).getBytes(StandardCharsets.UTF_8));
                // The file bytes follow.
                Files.copy(file.toPath(), out);
                // The closing boundary ends the body.
                out.write(String.format("\r\n--%s--\r\n", boundary).getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the request; any other code is logged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                System.err.println("upload failed: " + connection.getResponseCode() + " " + url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 云端网址取自设置(server_url)，默认为 ApplicationConfig.SERVER_URL */
    private String cloudUrl(String url) {
        // Example: the default server address is replaced by the server_url setting.
        return url.replace(ApplicationConfig.SERVER_URL,
                CateXmlConfig.getUserConfig().getString("server_url", ApplicationConfig.SERVER_URL));
    }

    /** 保存手机端发来的语音消息到 voice/ */
    public void saveVoiceToLocal(byte[] soundsFile, String fileName) {
        if (soundsFile == null) {
            return;
        }
        try {
            File dir = new File("voice");
            // The voice folder is created when missing.
            dir.mkdirs();
            Files.write(new File(dir, fileName).toPath(), soundsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 播报桌台的支付方式(本机没有语音引擎，以提示显示) */
    public void wxReport(String tableName, String payType) {
        // The table name and pay type are shown as a message.
        Platform.runLater(() -> CateDialogHelper.getInstance().showToastDialog(String.format("%s %s", tableName, payType), 2));
    }

    /**
     * Called only after a token is stored.
     */
    public static interface AccessTokenListener {
        void accessTokenGetSuccess();
    }
}
