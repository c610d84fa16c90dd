/*
 * Keeps the client's shared in-memory state in one eagerly created instance: catalog data
 * (categories, products, cooking-method choices), floors and tables, and per-session objects such
 * as the selected table, current orders, member, coupon and staff account. initialize loads
 * everything from CateDatabaseManager in a fixed order, because later steps read what earlier ones
 * produced: the re-checkout floor id needs the id head, and table loading reads the subbranch
 * settings. initialize2 reloads only the subbranch, its settings, logo, categories, products and
 * methods. Most other members hand out the shared maps and lists by reference or filter them by
 * module key, floor or status, and isOrderLock applies a three-minute lock window.
 */
package info.brilezo.cate.core.manager;

import com.alibaba.fastjson.JSONArray;

import info.brilezo.cate.controller.dual_panel.DualMainPaneController;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.MTAccessTokenData;
import info.brilezo.cate.model.data.OrderLockTime;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberWalletRecordData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterSwitchData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMethodChooseData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.input.KeyCode;

/**
 * Serializable with a fixed serialVersionUID. The shared instance is built when the class loads,
 * so the constructor only creates empty collections and every database read waits for initialize.
 */
public class CateSerializableManager implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Created eagerly at class load and returned by getInstance; the constructor is public, so a
     * separately constructed object would not share this state.
     */
    private static CateSerializableManager instance = new CateSerializableManager();

    /**
     * Every non-deleted category keyed by id. createCategoryDatas replaces the whole map, so a
     * reference fetched earlier keeps pointing at the old map.
     */
    private HashMap<Long, ProductCategoryData> productCategoryDataMap;

    /**
     * Only top-level categories (parent id 0), sorted by the category class's natural ordering.
     * createCategoryDatas clears and refills this same list object, so references held elsewhere
     * see the new contents.
     */
    private ArrayList<ProductCategoryData> productCategoryDataStandard;
    private HashMap<Long, SubbranchFloorData> subbranchFloorDataMap;
    /**
     * A ConcurrentHashMap, unlike the other maps here. It is replaced wholesale by
     * createSubbranchTableDatas, so callers should fetch it again after a reload.
     */
    private ConcurrentHashMap<Long, SubbranchTableData> subbranchTableDataMap;
    private HashMap<Long, ProductData> productMap;
    /**
     * Category id to the products in that category. createProductMap clears and rebuilds it in
     * place.
     */
    private HashMap<Long, ArrayList<ProductData>> productListMap;

    /**
     * Stays null until createProductMethodDatas runs. getProductMethodDatasByType iterates it
     * without a null check.
     */
    private ArrayList<ProductMethodData> productMethodDatas;
    /**
     * Keyed by the id of each method choice, not by the method id. One entry exists per
     * non-deleted choice.
     */
    private HashMap<Long, OrderDetailMethodData> orderDetailMethodDataMap;

    private SubbranchData curSubbranchData;

    private SubbranchSettingData curSubbranchSettingData;

    private WorkRecordData workRecordData;

    private WorkDutyTimeData workDutyTimeData;

    /**
     * Maps a KeyCode enum name such as "F1" to a default action key. It is filled by
     * initDefaultShortcutKeyMap.
     */
    private HashMap<String, String> defaultShortcutKeyMap;

    private StaffAccountData curStaffAccountData = null;

    // 当前餐台下子单
    private ArrayList<OrderInfoData> curOrderInfoDatas = null;

    // 当前餐台
    private long curSubbranchTableId;

    // 当前订单对象
    private OrderInfoData currOrderInfoData;

    // 当前外卖订单数据
    private OrderInfoData currTakeoutOrderInfoData;
    // 当前自取订单数据
    private OrderInfoData currTakeselfOrderInfoData;
    // 当前外卖订单未上餐菜品
    private CopyOnWriteArrayList<OrderDetailData> curTakeoutOrderDetailList = null;
    /**
     * Null until a caller sets it, like the take-out detail list above.
     */
    private CopyOnWriteArrayList<OrderDetailData> curTakeselfOrderDetailList = null;

    // 当前餐台Code
    private ArrayList<String> codeStringList;

    /**
     * Starts as an empty map, but the setter can swap in another instance, including null.
     */
    private HashMap<Long, ProductData> changeProductData;

    // 在线支付
    private HashMap<Long, VoidCheckoutData> onlinePayCheckoutDataMap;

    /**
     * Only stored and returned here; the code shown gives the numbers no meaning.
     */
    private int actionCode = 0;

    /**
     * Created empty and only exposed through its getter; callers fill and clear it.
     */
    private ArrayList<String> combineIndexList;
    private HashMap<String, SubbranchTableData> mainCombineTableMap;

    // 厨房汇报人
    private StaffAccountData kitchenPresenter;

    /**
     * Built or fetched by setReCheckoutFloorData. Its id comes from getRecheckoutFloorId.
     */
    private SubbranchFloorData reCheckoutFloor;

    // 默认是堂吃
    private int orderType = 1;

    //外卖订单查询
    private ArrayList<OrderInfoData> showTakeOutOrderinfoDatas;
    // 扫码会员
    private HashMap<Long, MemberInfoData> curMemberMap;
    private ArrayList<MemberWalletRecordData> memberConsumeList;
    private ArrayList<MemberWalletRecordData> memberRechargeList;
    private MemberInfoData curMemberInfoData;
    private boolean ready2Login = true;

    // 会员订单
    private OrderInfoData memberOrder;
    private OrderTradeData memberTrade;
    private ArrayList<OrderDetailData> memberOrderDeitalList;

    private BrilezoServerWorker wpSocketWorker;
    /**
     * Empty until built from the subbranch number as "10" plus that number. getIdHead also builds
     * it lazily.
     */
    private String idHead = "";

    private CateDatabaseManager cateTableManager;

    private int clientVersionCode = 86;

    /**
     * Becomes true only near the end of initialize, after floors, tables and catalog data are
     * loaded. It is set before the holiday check and the dual-screen image downloads finish.
     */
    private boolean created = false;
    // 刷新标志
    private boolean needRefresh = false;
    /**
     * Like needRefresh, each of these flags is only written and read through its accessor pair.
     */
    private boolean needRefreshMember = false;
    private boolean needRefreshMemberLevel = false;
    private boolean needRefreshAdvance = false;
    private boolean needRefreshCheckout = false;
    private boolean needRefreshMulti = false;
    // 会员信息最大页码
    private int curMemberPageMax;
    /**
     * Plain flag behind isGetData and setGetData.
     */
    private boolean isGetData = false;

    // 下班标志位
    private int offDutyFlag = 0;

    // 美团access_token
    private MTAccessTokenData mtAccessTokenData;

    // 美团接单url
    private String waimaiOrderUrl;

    /**
     * Written from a pooled background thread started by initialize. Until that task finishes, it
     * holds its previous value, which is false on first start.
     */
    private boolean isHoliday = false;

    /**
     * Created empty; its entries are managed entirely by callers through getPrintCacheIpMap.
     */
    private HashMap<Long, String> printCacheIpMap;

    /**
     * Created empty and exposed by reference through its getter.
     */
    private HashMap<Long, ArrayList<OrderDetailData>> orderDetailDataHsahMap;

    private CouponsData curCouponsData = null;

    // 优惠券生成的特殊单
    private ArrayList<OrderDetailData> couponOrderDetails;

    /**
     * Created empty; setUsedCouponHahsMap can replace it with another instance.
     */
    private HashMap<Long, Integer> usedCouponHahsMap;
    // 记录银联订单数据map
    private HashMap<String, UnionRecordData> unionRecordHashMap = new HashMap<String, UnionRecordData>();
    // 银联数据
    private UnionRecordData unionRecordData;

    // 判断pad是否登录
    private ArrayList<String> padLoginedList;

    /**
     * Creates empty collections only. Fields not created here stay null until something sets them:
     * productMethodDatas, the take-out and take-self detail lists, and the take-out query list.
     */
    public CateSerializableManager() {

        usedCouponHahsMap = new HashMap<Long, Integer>();
        couponOrderDetails = new ArrayList<OrderDetailData>();
        orderDetailDataHsahMap = new HashMap<Long, ArrayList<OrderDetailData>>();
        printCacheIpMap = new HashMap<Long, String>();
        onlinePayCheckoutDataMap = new HashMap<Long, VoidCheckoutData>();
        productCategoryDataMap = new HashMap<Long, ProductCategoryData>();
        productCategoryDataStandard = new ArrayList<ProductCategoryData>();
        subbranchTableDataMap = new ConcurrentHashMap<Long, SubbranchTableData>();
        subbranchFloorDataMap = new HashMap<Long, SubbranchFloorData>();
        productMap = new HashMap<Long, ProductData>();
        productListMap = new HashMap<Long, ArrayList<ProductData>>();
        curOrderInfoDatas = new ArrayList<OrderInfoData>();
        orderDetailMethodDataMap = new HashMap<Long, OrderDetailMethodData>();
        codeStringList = new ArrayList<String>();
        changeProductData = new HashMap<Long, ProductData>();
        combineIndexList = new ArrayList<String>();
        mainCombineTableMap = new HashMap<String, SubbranchTableData>();
        curMemberMap = new HashMap<Long, MemberInfoData>();
        memberConsumeList = new ArrayList<MemberWalletRecordData>();
        memberRechargeList = new ArrayList<MemberWalletRecordData>();
        memberOrderDeitalList = new ArrayList<OrderDetailData>();
        defaultShortcutKeyMap = new HashMap<String, String>();
        padLoginedList = new ArrayList<String>();
        // orderLockTime is declared near the end of the class without an initializer, so this
        // assignment is what creates it.
        orderLockTime = new ConcurrentHashMap<Long, OrderLockTime>();
    }

    /**
     * Entry point for loading state; it has to run before initialize2 or any create* method,
     * because those rely on cateTableManager being set here. The steps run in a fixed order
     * because later steps read earlier results. The method blocks its calling thread until every
     * dual-screen image download has counted down its latch.
     */
    public void initialize() {
        // put replaces existing keys, so calling initialize again rewrites the same entries
        // instead of duplicating them.
        initDefaultShortcutKeyMap();

        // Every later load in this method and in initialize2 goes through this manager.
        this.cateTableManager = CateAppManager.getInstance().getCateTableManager();

        // Only the first row of the subbranch table is used as the current subbranch.
        this.curSubbranchData = this.cateTableManager.getSubbranchTable().getFirstData();

        // 返回空表，表初始化时为获取到店铺Id
        if (this.curSubbranchData != null) {
            // For example, a subbranch number of "23" gives an id head of "1023".
            this.idHead = String.format("10%s", curSubbranchData.getNum());
        }

        // 将curSubbranchId存入配置和launcher
        CateXmlConfig.getUserConfig().setValue("cur_subbranch_key",
                String.valueOf(curSubbranchData.getId())).saveConfig();

        CateXmlConfig.getLauncher().setValue("subbranchId",
                String.valueOf(curSubbranchData.getId())).saveConfig();

        // Must follow the id head assignment, because the re-checkout floor id is built from
        // getIdHead.
        setReCheckoutFloorData();
        // Settings load before createSubbranchTableDatas, which reads the online method from them
        // when it resets table status.
        setCurSubbranchSettingData();

        createSubbranchFloorDatas();
        // Rebuilds the table map and, along the way, seeds codeStringList and attaches open orders
        // to their tables.
        createSubbranchTableDatas();
        createCategoryDatas();
        createProductMap();
        createProductMethodDatas();

        createSubbranchLogo();

        // Marks the catalog and tables as loaded. The holiday check and the dual-screen setup
        // below may still be running.
        created = true;

        // The holiday lookup runs on a cached pool thread, so this method does not wait for it.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {

            @Override
            public void run() {
                isHoliday = CateAppManager.getInstance().getRestaurantWorker().isHolidayUse(new Date());
            }
        });

        try {
            // Only non-deleted cash register setting rows are passed on; an empty list yields no
            // latch.
            ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = this.cateTableManager
                    .getEatSubbranchCashRegisterSettingTable().getAllDataListNotDelete();

            // The latch is null when there is nothing to download, hence the null check before
            // await.
            CountDownLatch countDown = createEatSubbranchCashRegisterSettingData(settingDatas);

            if (countDown != null) {
                // Blocks until the count reaches zero, which takes one countDown per image URL
                // handed to the downloader.
                countDown.await();
            }

            // Dual-screen setup runs later on the JavaFX application thread, and only if a
            // DualMainPaneController is registered at that moment.
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    if (BrilezoController.getController(DualMainPaneController.class) != null) {
                        BrilezoController.getController(DualMainPaneController.class).initDual();
                    }
                }
            });

        } catch (InterruptedException e) {
            // If the wait is interrupted, the stack trace is printed and the dual-screen setup is
            // never scheduled. The config resets below still run.
            e.printStackTrace();
        }
        // The three electronic_* user config values are reset to empty on every initialize, each
        // saved separately.
        CateXmlConfig.getUserConfig().setValue("electronic_weight", "").saveConfig();
        CateXmlConfig.getUserConfig().setValue("electronic_unit_price", "").saveConfig();
        CateXmlConfig.getUserConfig().setValue("electronic_total_price", "").saveConfig();
    }

    /**
     * 重新加载店铺、分类、菜品及做法数据
     */
    public void initialize2() {
        // Depends on cateTableManager having been set by initialize; before that it is null.
        this.curSubbranchData = this.cateTableManager.getSubbranchTable().getFirstData();

        // 返回空表，表初始化时为获取到店铺Id
        if (this.curSubbranchData != null) {
            // Same id head rule as initialize, for example number "23" gives "1023".
            this.idHead = String.format("10%s", curSubbranchData.getNum());
        }

        // 将curSubbranchId存入配置和launcher
        CateXmlConfig.getUserConfig().setValue("cur_subbranch_key",
                String.valueOf(curSubbranchData.getId())).saveConfig();

        // The launcher value is set here.
        CateXmlConfig.getLauncher().setValue("subbranchId", String.valueOf(curSubbranchData.getId()));

        // Unlike initialize, this reload leaves floors, tables, the re-checkout floor and the
        // shortcut map untouched.
        setCurSubbranchSettingData();
        createSubbranchLogo();
        createCategoryDatas();
        createProductMap();
        createProductMethodDatas();
    }

    /**
     * 初始化默认快捷键
     */
    private void initDefaultShortcutKeyMap() {
        // Keys are KeyCode enum names, for example "F1", "HOME" or "A", which is the form
        // findDefaultActionByShortcutKey expects.
        defaultShortcutKeyMap.put(KeyCode.F1.toString(), "shortcut_key_order");
        defaultShortcutKeyMap.put(KeyCode.F2.toString(), "shortcut_key_tk_module");
        defaultShortcutKeyMap.put(KeyCode.F3.toString(), "shortcut_key_self_module");
        defaultShortcutKeyMap.put(KeyCode.F4.toString(), "shortcut_key_go_member");
        defaultShortcutKeyMap.put(KeyCode.F5.toString(), "shortcut_key_go_product_manage");
        defaultShortcutKeyMap.put(KeyCode.F6.toString(), "shortcut_key_go_eat");
        defaultShortcutKeyMap.put(KeyCode.F7.toString(), "shortcut_key_temp_dish");
        defaultShortcutKeyMap.put(KeyCode.F8.toString(), "shortcut_key_dish_coupon");
        defaultShortcutKeyMap.put(KeyCode.F9.toString(), "shortcut_key_dish_discount");
        defaultShortcutKeyMap.put(KeyCode.F10.toString(), "shortcut_key_go_home");
        defaultShortcutKeyMap.put(KeyCode.F11.toString(), "shortcut_key_go_shift");
        defaultShortcutKeyMap.put(KeyCode.F12.toString(), "shortcut_key_go_lock");
        defaultShortcutKeyMap.put(KeyCode.HOME.toString(), "shortcut_key_hide");
        defaultShortcutKeyMap.put(KeyCode.A.toString(), "shortcut_key_return");
        defaultShortcutKeyMap.put(KeyCode.B.toString(), "shortcut_key_end_zero");
        defaultShortcutKeyMap.put(KeyCode.C.toString(), "shortcut_key_go_method");
        defaultShortcutKeyMap.put(KeyCode.D.toString(), "shortcut_key_checkout_discout_coupon");
        defaultShortcutKeyMap.put(KeyCode.E.toString(), "shortcut_key_pre_checkout");
        defaultShortcutKeyMap.put(KeyCode.F.toString(), "shortcut_key_go_queue");
        defaultShortcutKeyMap.put(KeyCode.G.toString(), "shortcut_key_mix_pay");
        defaultShortcutKeyMap.put(KeyCode.H.toString(), "shortcut_key_go_book");
        defaultShortcutKeyMap.put(KeyCode.J.toString(), "shortcut_key_whole_pay");
        defaultShortcutKeyMap.put(KeyCode.K.toString(), "shortcut_key_credit");
        defaultShortcutKeyMap.put(KeyCode.L.toString(), "shortcut_key_ge_checkout");
        defaultShortcutKeyMap.put(KeyCode.M.toString(), "shortcut_key_full_screen");
        defaultShortcutKeyMap.put(KeyCode.N.toString(), "shortcut_key_go_market");
        defaultShortcutKeyMap.put(KeyCode.O.toString(), "shortcut_key_dish_gift");
        defaultShortcutKeyMap.put(KeyCode.P.toString(), "shortcut_key_dish_delete");
        defaultShortcutKeyMap.put(KeyCode.Q.toString(), "shortcut_key_open_cash_box");
        defaultShortcutKeyMap.put(KeyCode.R.toString(), "shortcut_key_checkout");

    }

    /**
     * 创建Logo二维码
     */
    private void createSubbranchLogo() {
        // Nothing is downloaded when no subbranch row exists.
        if (curSubbranchData == null) {
            return;
        }
        // An empty QR code value skips the download.
        if (curSubbranchData.getQrcode().length() > 0) {
            // The local name keeps the leading slash, for example a URL ending "/img/qr.png" gives
            // "/qr.png". The dual-screen download further down strips it instead.
            String qrCode = curSubbranchData.getQrcode()
                    .substring(curSubbranchData.getQrcode().lastIndexOf('/'));
            CateAppManager.getInstance().getRestaurantWorker()
                    .downLoadLogoAndQR(curSubbranchData.getQrcode(), qrCode, true);
        }

        // Same rule as the QR code, applied to the print logo URL.
        if (curSubbranchData.getPrintLogo().length() > 0) {
            String logo = curSubbranchData.getPrintLogo()
                    .substring(curSubbranchData.getPrintLogo().lastIndexOf('/'));
            CateAppManager.getInstance().getRestaurantWorker()
                    .downLoadLogoAndQR(curSubbranchData.getPrintLogo(), logo, true);
        }
    }

    /**
     * 重新结账区域Id
     */
    public long getRecheckoutFloorId() {
        // Appends "9999" to the id head, for example head "1023" gives "10239999". With no
        // subbranch data the fallback head gives "109999999".
        String id = String.format("%s%s", getIdHead(), "9999");
        // Long.valueOf throws NumberFormatException if the subbranch number makes the string
        // something other than a valid long.
        return Long.valueOf(id);
    }

    public HashMap<Long, SubbranchFloorData> getSubbranchFloorDataMap() {
        return subbranchFloorDataMap;
    }

    public ConcurrentHashMap<Long, SubbranchTableData> getSubbranchTableDataMap() {
        return subbranchTableDataMap;
    }

    public SubbranchTableData findSubbranchTableData(long id) {
        // Returns null when the id is not in the current map.
        return subbranchTableDataMap.get(id);
    }

    public WorkRecordData getWorkRecordData() {
        return workRecordData;
    }

    public void setWorkRecordData(WorkRecordData workRecordData) {
        this.workRecordData = workRecordData;
    }

    public void setWorkDutyTimeData(WorkDutyTimeData workDutyTimeData) {
        this.workDutyTimeData = workDutyTimeData;
    }

    public WorkDutyTimeData getWorkDutyTimeData() {
        return workDutyTimeData;
    }

    public HashMap<Long, ProductCategoryData> getProductCategoryDataMap() {
        return productCategoryDataMap;
    }

    /**
     * Lookup by id alone, without the module filter used by the overload below.
     */
    public ProductCategoryData findProductCategoryData(long id) {
        return productCategoryDataMap.get(id);
    }

    public ProductCategoryData findProductCategoryData(long id, String moduleKey) {
        // Returns the category only when its module list exists and contains moduleKey. Otherwise
        // it returns null, just as for an unknown id.
        if (productCategoryDataMap.get(id) != null && productCategoryDataMap.get(id).getModuleList() != null
                && productCategoryDataMap.get(id).getModuleList().contains(moduleKey)) {
            return productCategoryDataMap.get(id);
        }
        return null;
    }

    public ArrayList<ProductCategoryData> getProductCategoryDataStandard() {
        return productCategoryDataStandard;
    }

    /**
     * 根据模块Key获取分类数据
     *
     * @param moduleKey 模块Key
     * @return 分类数组
     */
    public ArrayList<ProductCategoryData> getProductCategoryDataStandard(String moduleKey) {
        // Filters the sorted top-level list, so the result keeps that order. If nothing matches,
        // the result is an empty list, never null.
        ArrayList<ProductCategoryData> categoryDatas = new ArrayList<ProductCategoryData>();

        for (ProductCategoryData data : productCategoryDataStandard) {
            if (data.getModuleList() != null && data.getModuleList().contains(moduleKey)) {
                categoryDatas.add(data);
            }
        }

        return categoryDatas;
    }

    public HashMap<Long, ProductData> getProductMap() {
        return productMap;
    }

    public HashMap<Long, ArrayList<ProductData>> getProductListMap() {
        return productListMap;
    }

    public ProductData findProductData(long id) {
        // Returns null for an unknown product id.
        if (productMap.containsKey(id)) {
            return productMap.get(id);
        }
        return null;
    }

    /**
     * 根据分类Id获取商品列表
     *
     * @param key 分类Id
     * @return 商品列表
     */
    public ArrayList<ProductData> findProductList(long key) {
        // Returns null when no product has this category id, not an empty list.
        if (productListMap.containsKey(key)) {
            return productListMap.get(key);
        }
        return null;
    }

    /**
     * 根据分类Id和模块Key获取商品列表
     *
     * @param key       分类Id
     * @param moduleKey 模块Key
     * @return 商品列表
     */
    public ArrayList<ProductData> findProductList(long key, String moduleKey) {
        ArrayList<ProductData> productDatas = new ArrayList<ProductData>();

        // Null when the category has no entry, but an empty list when it has products and none
        // carries moduleKey; callers must handle both.
        if (productListMap.containsKey(key) && productListMap.get(key) != null) {
            for (ProductData data : productListMap.get(key)) {
                // Null products and products without a module list are skipped.
                if (data != null && data.getModuleList() != null && data.getModuleList().contains(moduleKey)) {
                    productDatas.add(data);
                }
            }
            return productDatas;
        }
        return null;
    }

    public ArrayList<ProductData> findProductList(String moduleKey) {
        ArrayList<ProductData> productDatas = new ArrayList<ProductData>();

        // Searches every product regardless of category. The order follows HashMap iteration, so
        // it is not stable.
        for (ProductData data : productMap.values()) {
            if (data.getModuleList() != null && data.getModuleList().contains(moduleKey)) {
                productDatas.add(data);
            }
        }

        return productDatas;
    }

    public boolean isNeedRefresh() {
        return this.needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefreshMember() {
        return this.needRefreshMember;
    }

    public void setNeedRefreshMember(boolean needRefreshMember) {
        this.needRefreshMember = needRefreshMember;
    }

    public boolean isNeedRefreshMemberLevel() {
        return this.needRefreshMemberLevel;
    }

    public void setNeedRefreshMemberLevel(boolean needRefreshMemberLevel) {
        this.needRefreshMemberLevel = needRefreshMemberLevel;
    }

    public boolean isNeedRefreshCheckout() {
        return this.needRefreshCheckout;
    }

    public void setNeedRefreshCheckout(boolean needRefreshCheckout) {
        this.needRefreshCheckout = needRefreshCheckout;
    }

    public void setNeedRefreshMulti(boolean needRefreshMulti) {
        this.needRefreshMulti = needRefreshMulti;
    }

    public boolean isNeedRefreshMulti() {
        return this.needRefreshMulti;
    }

    public boolean isNeedRefreshAdvance() {
        return this.needRefreshAdvance;
    }

    public void setNeedRefreshAdvance(boolean needRefreshAdvance) {
        this.needRefreshAdvance = needRefreshAdvance;
    }

    public SubbranchData getCurSubbranchData() {
        return curSubbranchData;
    }

    public SubbranchSettingData getCurSubbranchSettingData() {
        return curSubbranchSettingData;
    }

    public void setCurSubbranchSettingData() {
        // Only the first row of the settings table is used; it may be null if the table is empty.
        curSubbranchSettingData = cateTableManager.getSubbranchSettingTable().getFirstData();
    }

    public void setCurSubbranchSettingData(SubbranchSettingData curSubbranchSettingData) {
        this.curSubbranchSettingData = curSubbranchSettingData;
    }

    public StaffAccountData getCurStaffAccountData() {
        return curStaffAccountData;
    }

    public void setCurStaffAccountData(StaffAccountData curStaffAccountData) {
        this.curStaffAccountData = curStaffAccountData;
    }

    public String getIdHead() {
        // Builds and caches the head on first use. When no subbranch is loaded, "10999" is
        // returned without caching, so a later call can still build the real head.
        if (idHead.isEmpty()) {
            if (curSubbranchData == null) {
                return "10999";
            }
            this.idHead = String.format("10%s", curSubbranchData.getNum());
        }

        return idHead;
    }

    public ArrayList<OrderInfoData> getCurOrderInfoDatas() {
        return curOrderInfoDatas;
    }

    public SubbranchTableData getCurSubbranchTableData() {
        // Returns null when no table is selected yet (id 0 by default) or the id has left the map.
        if (subbranchTableDataMap.containsKey(curSubbranchTableId)) {
            return subbranchTableDataMap.get(curSubbranchTableId);
        }
        return null;
    }

    public void setCurTableId(SubbranchTableData subbranchTableData) {
        // Only the id is kept, so getCurSubbranchTableData resolves against whichever map is
        // current after a reload.
        curSubbranchTableId = subbranchTableData.getId();
    }

    public void setCurSubbranchTableId(long curSubbranchTableId) {
        this.curSubbranchTableId = curSubbranchTableId;
    }

    public ArrayList<ProductMethodData> getProductMethodDatas() {
        return productMethodDatas;
    }

    public HashMap<Long, OrderDetailMethodData> getOrderDetailMethodDataMap() {
        return orderDetailMethodDataMap;
    }

    public OrderDetailMethodData findOrderDetailMethodData(long id) {
        return this.orderDetailMethodDataMap.get(id);
    }

    private void setReCheckoutFloorData() {

        // Looks up the re-checkout floor by its computed id. If it is missing, the floor is
        // created with sort 99 and stored through addDataIncludeIdNotUpload, which keeps that id.
        this.reCheckoutFloor = this.cateTableManager.getSubbranchFloorTable()
                .findDataById(getRecheckoutFloorId());
        if (this.reCheckoutFloor == null) {
            this.reCheckoutFloor = new SubbranchFloorData();
            reCheckoutFloor = new SubbranchFloorData();
            reCheckoutFloor.setSort(99);
            reCheckoutFloor.setId(getRecheckoutFloorId());
            reCheckoutFloor.setFloorName("重新结账");
            this.cateTableManager.getSubbranchFloorTable()
                    .addDataIncludeIdNotUpload(this.reCheckoutFloor);
        }
    }

    public void createProductMap() {
        // The grouped lists are cleared in place, while productMap itself is replaced by a new
        // result from the product table.
        this.productListMap.clear();

        this.productMap = this.cateTableManager.getProductTable().getAllMapDataNotDelete();
        this.productMap.forEach(new BiConsumer<Long, ProductData>() {

            @Override
            public void accept(Long t, ProductData u) {
                // First pass: each product builds its order detail property data and is grouped
                // under its category id, and a list is created on first sight of a category.
                u.createOrderDetailPropertyData();
                if (productListMap.containsKey(u.getCategoryId())) {
                    productListMap.get(u.getCategoryId()).add(u);
                } else {
                    ArrayList<ProductData> productDatas = new ArrayList<ProductData>();
                    productDatas.add(u);
                    productListMap.put(u.getCategoryId(), productDatas);
                }
            }
        });

        // Second pass runs only after every product has finished the first pass, so no package is
        // built while another product still lacks its property data.
        this.productMap.forEach(new BiConsumer<Long, ProductData>() {

            @Override
            public void accept(Long t, ProductData u) {
                u.createOrderDetailPackage();
            }
        });
    }

    public CountDownLatch createEatSubbranchCashRegisterSettingData(
            ArrayList<EatSubbranchCashRegisterSettingData> settingDatas) {
        // Returns null when there are no setting rows or no image URLs; otherwise a latch sized to
        // the URL count.
        CountDownLatch countDown = null;
        if (settingDatas.size() > 0) {
            ArrayList<String> urls = new ArrayList<String>();
            // Only the first setting row is used. Its logo is added only when it is non-blank
            // after trimming.
            if (settingDatas.get(0).getViceScreenLogo() != null
                    && !settingDatas.get(0).getViceScreenLogo().trim().isEmpty()) {
                urls.add(settingDatas.get(0).getViceScreenLogo());
            }
            // The background field is parsed as a JSON array of URL strings; the result may be
            // null, hence the check below.
            List<String> images = JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(), String.class);
            if (images != null && images.size() > 0) {
                urls.addAll(images);
            }

            if (urls.size() > 0) {
                // One count per URL; each download call receives the same latch to count down, for
                // example a logo plus two backgrounds gives a count of 3.
                countDown = new CountDownLatch(urls.size());
                for (String string : urls) {
                    // The local file name is the text after the last slash, for example
                    // ".../bg/a.jpg" gives "a.jpg".
                    CateAppManager.getInstance().getRestaurantWorker().downLoadDualPanePhoto(string,
                            string.substring(string.lastIndexOf("/") + 1), countDown);
                }
                return countDown;
            }
        }
        return countDown;
    }

    public static CateSerializableManager getInstance() {
        return instance;
    }

    public OrderInfoData getCurrOrderInfoData() {
        return this.currOrderInfoData;
    }

    public void setCurrOrderInfoData(OrderInfoData currOrderInfoData) {
        this.currOrderInfoData = currOrderInfoData;
    }

    /**
     * 获取餐台CodeString
     *
     * @return String
     */
    public String getCodeString() {
        // Keeps drawing random four-digit codes until one is not yet in codeStringList. That code
        // is then reserved, so it stays taken until removeCodeString releases it.
        boolean flag = true;
        String codeString = "";
        while (flag) {
            codeString = BrilezoUtilsMath.randomNum(4);
            if (!codeStringList.contains(codeString)) {
                codeStringList.add(codeString);
                flag = false;
            }
        }
        return codeString;
    }

    public ArrayList<PrinterSwitchData> getPrintSwitchDataList(String printActionOpenTable) {
        // The printer lookups go to the database manager on every call; nothing is cached here.
        return CateAppManager.getInstance().getCateTableManager().getPrinterSwitchTable()
                .findDataListByActionName(printActionOpenTable);
    }

    public ArrayList<PrinterSettingData> getPrintSettingDataList(String typeName) {
        return CateAppManager.getInstance().getCateTableManager().getPrinterSettingTable()
                .findDataListByTypeName(typeName);
    }

    public PrinterDeviceData getPrintDeviceData(long deviceId) {
        return CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable()
                .findDataById(deviceId);
    }

    public HashMap<Long, ProductData> getChangeProductData() {
        return this.changeProductData;
    }

    public void setChangeProductData(HashMap<Long, ProductData> changeProductData) {
        this.changeProductData = changeProductData;
    }

    public void removeCodeString(String tableCode) {
        // Empty codes are ignored. Removing a code lets getCodeString hand it out again.
        if (!tableCode.isEmpty()) {
            codeStringList.remove(tableCode);
        }
    }

    public void createCategoryDatas() {
        // The sorted list is cleared in place, while the category map is replaced with a fresh
        // result from the category table.
        productCategoryDataStandard.clear();
        productCategoryDataMap = cateTableManager.getProductCategoryTable().getAllMapDataNotDelete();
        productCategoryDataMap.forEach(new BiConsumer<Long, ProductCategoryData>() {

            @Override
            public void accept(Long t, ProductCategoryData u) {
                // Parent id 0 marks a top-level category. Any other category registers its id with
                // its parent, and one whose parent is absent from the map ends up in neither
                // place.
                if (u.getParentId() == 0) {
                    productCategoryDataStandard.add(u);
                } else {
                    if (productCategoryDataMap.containsKey(u.getParentId())) {
                        productCategoryDataMap.get(u.getParentId()).addChildren(t);
                    }
                }
            }
        });

        // Sorting uses the category class's natural ordering, which is what
        // getProductCategoryDataStandard callers receive.
        Collections.sort(productCategoryDataStandard);
    }

    public void createProductMethodDatas() {

        // Cleared before the rebuild so that choices deleted since the last load do not linger.
        this.orderDetailMethodDataMap.clear();
        productMethodDatas = cateTableManager.getProductMethodTable()
                .getAllDataListNotDelete();
        productMethodDatas.forEach(new Consumer<ProductMethodData>() {

            @Override
            public void accept(ProductMethodData t1) {
                // Methods without a choice list add nothing.
                if (t1.getChooseList() != null) {
                    t1.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {

                        @Override
                        public void accept(ProductMethodChooseData t2) {
                            // Each non-deleted choice becomes an entry keyed by the choice id,
                            // built from both its method and the choice itself.
                            if (t2.getIsDelete() == CateTableData.FALSE) {
                                orderDetailMethodDataMap.put(t2.getId(),
                                        OrderDetailMethodData.createNewInstance(t1, t2));
                            }
                        }
                    });
                }
            }
        });
    }

    public void createSubbranchTableDatas() {
        // Replaces the table map with all non-deleted tables. The links, orders and codes below
        // are derived from this new map.
        subbranchTableDataMap = cateTableManager.getSubbranchTableTable().getAllConMapDataNotDelete();

        final ArrayList<Long> errTableKey = new ArrayList<Long>();
        subbranchTableDataMap
                .forEach(new BiConsumer<Long, SubbranchTableData>() {

                    @Override
                    public void accept(Long t, SubbranchTableData data) {

                        // Tables on the re-checkout floor with a status below 3 are collected here
                        // and handled after the loop. They skip all linking and order loading.
                        if (data.getFloorId() == getInstance().getRecheckoutFloorId()
                                && data.getStatus() < 3) {
                            errTableKey.add(data.getId());
                        } else {
                            // A non-zero combine id links this table to its main table. Lookups
                            // work in any iteration order because the whole map is already loaded.
                            if (data.getCombineId() != 0) {
                                // 子桌数据赋予主桌
                                SubbranchTableData mainTable = subbranchTableDataMap
                                        .get(data.getCombineId());
                                if (mainTable != null) {
                                    data.setParentData(mainTable);
                                    mainTable.getCombineTableDataList().add(data);
                                }
                            } else if (data.getIsVirtual() == CateTableData.TRUE
                                    && data.getFloorId() != getRecheckoutFloorId()) {
                                // 分享桌数据赋予主桌
                                SubbranchTableData mainTable = subbranchTableDataMap
                                        .get(data.getShareId());
                                // Virtual tables that are not on the re-checkout floor attach to
                                // the table named by their share id. A missing target leaves the
                                // table unlinked.
                                if (mainTable != null) {
                                    data.setParentData(mainTable);
                                    mainTable.getShareTableDataList().add(data);
                                }
                            }

                            // A table that points at an order gets that order loaded together with
                            // its details.
                            if (data.getOrderId() != 0) {
                                OrderInfoData orderInfoData = cateTableManager
                                        .getOrderInfoTable().findDataById(data.getOrderId());
                                if (orderInfoData != null) {
                                    // Every detail and every package sub-detail gets a
                                    // back-reference to the order, so code holding only a detail
                                    // can reach its order.
                                    orderInfoData
                                            .setOrderDetailDatas(cateTableManager
                                                    .getOrderDetailTable()
                                                    .getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));

                                    for (OrderDetailData orderDetailData : orderInfoData
                                            .getOrderDetailDatas()) {
                                        orderDetailData.setOrderInfoData(orderInfoData);

                                        if (orderDetailData.getOrderDetailDatas().size() > 0) {
                                            for (OrderDetailData packageDetailData : orderDetailData
                                                    .getOrderDetailDatas()) {
                                                packageDetailData.setOrderInfoData(orderInfoData);
                                            }
                                        }
                                    }

                                    data.setOrderInfoData(orderInfoData);
                                } else {
                                    // The order id no longer resolves, so the table is reset to
                                    // order id 0, status 1 and no combine id, and the change is
                                    // written back to the database.
                                    data.setOrderId(0);
                                    data.setStatus(1);
                                    data.setCombineId(0);

                                    cateTableManager.getSubbranchTableTable().update(data);
                                }
                            } else {
                                // With no order and the online method set to 1, any table whose
                                // status is above 1 is reset to status 1 with no combine id and
                                // saved.
                                if (getCurSubbranchSettingData() != null && getCurSubbranchSettingData()
                                        .getOnlineMethod() == 1
                                        && data.getStatus() > 1) {
                                    data.setStatus(1);
                                    data.setCombineId(0);
                                    cateTableManager.getSubbranchTableTable().update(data);
                                }
                            }

                            // Active codes are reserved so getCodeString cannot issue a duplicate.
                            if (!data.getActiveCode().isEmpty()) {
                                codeStringList.add(data.getActiveCode());
                            }
                        }
                    }
                });

        // The error tables are marked deleted, saved and removed only after the forEach ends, so
        // the map is not changed while it is being walked.
        for (Long key : errTableKey) {
            subbranchTableDataMap.get(key).setIsDelete(1);
            cateTableManager
                    .getSubbranchTableTable().update(subbranchTableDataMap.get(key));
            subbranchTableDataMap.remove(key);

        }
    }

    public void createSubbranchFloorDatas() {
        // Replaces the floor map with all non-deleted floors.
        this.subbranchFloorDataMap = this.cateTableManager.getSubbranchFloorTable().getAllMapDataNotDelete();
    }

    public OrderInfoData findTableOrder(Long orderId) {
        // Linear scan over all tables, comparing each table's order id with the given id; returns
        // null when none matches.
        for (SubbranchTableData tableData : this.subbranchTableDataMap.values()) {
            if (tableData.getOrderInfoData().getId() == orderId) {
                return tableData.getOrderInfoData();
            }
        }
        return null;
    }

    public int getClientVersionCode() {
        return this.clientVersionCode;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCurrTakeoutOrderInfoData(OrderInfoData currTakeoutOrderInfoData) {
        this.currTakeoutOrderInfoData = currTakeoutOrderInfoData;
    }

    public OrderInfoData getCurrTakeoutOrderInfoData() {
        return this.currTakeoutOrderInfoData;
    }

    public CopyOnWriteArrayList<OrderDetailData> getCurTakeoutOrderDetailList() {
        return curTakeoutOrderDetailList;
    }

    public void setCurTakeoutOrderDetailList(
            CopyOnWriteArrayList<OrderDetailData> curTakeoutOrderDetailList) {
        this.curTakeoutOrderDetailList = curTakeoutOrderDetailList;
    }

    public HashMap<Long, VoidCheckoutData> getOnlinePayCheckoutDataMap() {
        return onlinePayCheckoutDataMap;
    }

    public void setCurrTakeselfOrderInfoData(OrderInfoData currTakeselfOrderInfoData) {
        this.currTakeselfOrderInfoData = currTakeselfOrderInfoData;

    }

    public OrderInfoData getCurrTakeselfOrderInfoData() {
        return this.currTakeselfOrderInfoData;
    }

    public CopyOnWriteArrayList<OrderDetailData> getCurTakeselfOrderDetailList() {
        return curTakeselfOrderDetailList;
    }

    public void setCurTakeselfOrderDetailList(CopyOnWriteArrayList<OrderDetailData> curTakeselfOrderDetailList) {
        this.curTakeselfOrderDetailList = curTakeselfOrderDetailList;
    }

    public long getWorkRecordDataId() {
        // Returns 0 when no work record is set.
        if (workRecordData == null) {
            return 0;
        }
        return workRecordData.getId();
    }

    public long getWorkDutyTimeId() {
        // Returns 0 when no duty time is set.
        if (workDutyTimeData == null) {
            return 0;
        }
        return workDutyTimeData.getId();
    }

    public ArrayList<SubbranchTableData> getTableListByFloorId(long id) {
        ArrayList<SubbranchTableData> datas = new ArrayList<SubbranchTableData>();
        for (SubbranchTableData data : subbranchTableDataMap.values()) {
            if (id == data.getFloorId()) {
                // On the re-checkout floor only tables with status 3 are returned; on other floors
                // every table of that floor is returned.
                if (id == getRecheckoutFloorId()) {
                    // 重新结账区域只取状态为3的桌
                    if (data.getStatus() == 3) {
                        datas.add(data);
                    }
                } else {
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    public ArrayList<SubbranchTableData> getTableDatas(long id) {
        ArrayList<SubbranchTableData> daArrayList = new ArrayList<SubbranchTableData>();
        for (SubbranchTableData tableData : subbranchTableDataMap.values()) {
            // Unlike getTableListByFloorId, no status filter is applied here, even for the
            // re-checkout floor.
            if (tableData.getFloorId() == id) {
                daArrayList.add(tableData);
            }
        }
        return daArrayList;
    }

    public ArrayList<SubbranchTableData> getTableDatas() {
        ArrayList<SubbranchTableData> daArrayList = new ArrayList<SubbranchTableData>();
        // Returns a new list, so callers may change it without touching the map, though the table
        // objects are shared.
        for (SubbranchTableData tableData : subbranchTableDataMap.values()) {
            daArrayList.add(tableData);
        }
        return daArrayList;
    }

    public ArrayList<ProductCategoryData> getCategoryDatas() {
        ArrayList<ProductCategoryData> categoryArrayList = new ArrayList<ProductCategoryData>();

        for (ProductCategoryData categoryData : productCategoryDataMap.values()) {
            // Top-level categories taken from the map, so the result is not sorted, unlike
            // productCategoryDataStandard.
            if (categoryData.getParentId() == 0) {
                categoryArrayList.add(categoryData);
            }
        }
        return categoryArrayList;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public ArrayList<String> getCombineIndexList() {
        return combineIndexList;
    }

    public HashMap<String, SubbranchTableData> getMainCombineTableMap() {
        return mainCombineTableMap;
    }

    public SubbranchFloorData getReCheckoutFloor() {
        return this.reCheckoutFloor;
    }

    public void setKitchenPresenter(StaffAccountData kitchenPresenter) {
        this.kitchenPresenter = kitchenPresenter;
    }

    public StaffAccountData getKitchenPresenter() {
        return this.kitchenPresenter;
    }

    public int getCurOrderType() {
        return this.orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public ArrayList<OrderInfoData> getShowTakeOutOrderinfoDatas() {
        return showTakeOutOrderinfoDatas;
    }

    public void setShowTakeOutOrderinfoDatas(ArrayList<OrderInfoData> showTakeOutOrderinfoDatas) {
        this.showTakeOutOrderinfoDatas = showTakeOutOrderinfoDatas;
    }

    public HashMap<Long, MemberInfoData> getCurMemberMap() {
        return curMemberMap;
    }

    public ArrayList<MemberWalletRecordData> getMemberConsumeList() {
        return memberConsumeList;
    }

    public ArrayList<MemberWalletRecordData> getMemberRechargeList() {
        return memberRechargeList;
    }

    public void setCurMemberInfoData(MemberInfoData curMemberInfoData) {
        this.curMemberInfoData = curMemberInfoData;
    }

    public MemberInfoData getCurMemberInfoData() {
        return this.curMemberInfoData;
    }

    public void setCurMemberPageMax(int pageTotal) {
        this.curMemberPageMax = pageTotal;
    }

    public int getCurMemberPageMax() {
        return this.curMemberPageMax;
    }

    public boolean isGetData() {
        return isGetData;
    }

    public void setGetData(boolean isGetData) {
        this.isGetData = isGetData;
    }

    public void setMemberOrder(OrderInfoData orderData) {
        this.memberOrder = orderData;
    }

    public OrderInfoData getMemberOrder() {
        return this.memberOrder;
    }

    public void setMemberTrade(OrderTradeData tradeData) {
        this.memberTrade = tradeData;
    }

    public OrderTradeData getMemberTrade() {
        return this.memberTrade;
    }

    public void setMemberOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
        // Copies into the existing list instead of replacing it, so holders of
        // getMemberOrderDeitalList see the new contents. ArrayList.addAll throws
        // NullPointerException for a null argument.
        this.memberOrderDeitalList.clear();
        this.memberOrderDeitalList.addAll(orderDetailList);
    }

    public ArrayList<OrderDetailData> getMemberOrderDeitalList() {
        return this.memberOrderDeitalList;
    }

    public int getOffDutyFlag() {
        return offDutyFlag;
    }

    public void setOffDutyFlag(int offDutyFlag) {
        this.offDutyFlag = offDutyFlag;
    }

    public void setMTAccessTokenDat(MTAccessTokenData mtAccessTokenData) {
        this.mtAccessTokenData = mtAccessTokenData;
    }

    public MTAccessTokenData getMtAccessTokenData() {
        return mtAccessTokenData;
    }

    public void setWaiMaiOrderUrl(String waimaiOrderUrl) {
        this.waimaiOrderUrl = waimaiOrderUrl;
    }

    public String getWaimaiOrderUrl() {
        return waimaiOrderUrl;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public void setHoliday(boolean isHoliday) {
        this.isHoliday = isHoliday;
    }

    public HashMap<Long, String> getPrintCacheIpMap() {
        return printCacheIpMap;
    }

    public HashMap<Long, ArrayList<OrderDetailData>> getOrderDetailDataHsahMap() {
        return orderDetailDataHsahMap;
    }

    public ArrayList<ProductMethodData> getProductMethodDatasByType(int type) {
        ArrayList<ProductMethodData> methodDatas = new ArrayList<ProductMethodData>();
        // Relies on createProductMethodDatas having filled productMethodDatas; null entries are
        // skipped.
        for (ProductMethodData data : productMethodDatas) {
            if (data != null && data.getType() == type) {
                methodDatas.add(data);
            }
        }
        return methodDatas;
    }

    public boolean isReady2Login() {
        return ready2Login;
    }

    public void setReady2Login(boolean ready2Login) {
        this.ready2Login = ready2Login;
    }

    public boolean isMultiShif() {
        // True only when settings are loaded and their multi-shift value is exactly 1.
        if (curSubbranchSettingData == null) {
            return false;
        }
        if (curSubbranchSettingData.getIsMultiShift() == 1) {
            return true;
        }
        return false;
    }

    public CouponsData getCurCouponsData() {
        return curCouponsData;
    }

    public void setCurCouponsData(CouponsData curCouponsData) {
        this.curCouponsData = curCouponsData;
    }

    public ArrayList<OrderDetailData> getCouponOrderDetails() {
        return couponOrderDetails;
    }

    public void setCouponOrderDetails(ArrayList<OrderDetailData> couponOrderDetails) {
        this.couponOrderDetails = couponOrderDetails;
    }

    public HashMap<Long, Integer> getUsedCouponHahsMap() {
        return usedCouponHahsMap;
    }

    public void setUsedCouponHahsMap(HashMap<Long, Integer> usedCouponHahsMap) {
        this.usedCouponHahsMap = usedCouponHahsMap;
    }

    public long getUserId() {
        return curStaffAccountData == null ? 0 : curStaffAccountData.getId();
    }

    public boolean getUnionShow() {
        // Returns false only when the union pay switch is on and the union type is neither "KQ"
        // nor "WP". With the switch off, it returns true whatever the type.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_union_pay", false)
                && !curSubbranchSettingData.getUnionType().equals("KQ")
                && !curSubbranchSettingData.getUnionType().equals("WP")) {
            return false;
        }
        return true;
    }

    public boolean isRealUnionPos() {
        // True only when the union pay switch is on and the union type is "WP".
        if (CateXmlConfig.getUserConfig().getBoolean("switch_union_pay", false) && curSubbranchSettingData
                .getUnionType().equals("WP")) {
            return true;
        }
        return false;
    }

    public boolean isUnionPos() {
        return false;
    }

    public UnionRecordData getUnionRecordData() {
        return unionRecordData;
    }

    public void setUnionRecordData(UnionRecordData unionRecordData) {
        this.unionRecordData = unionRecordData;
    }

    public HashMap<String, UnionRecordData> getUnionRecordHashMap() {
        return unionRecordHashMap;
    }

    public void setUnionRecordHashMap(HashMap<String, UnionRecordData> unionRecordHashMap) {
        this.unionRecordHashMap = unionRecordHashMap;
    }

    public String findDefaultActionByShortcutKey(String key) {
        // Looks up by KeyCode name, for example "F1" gives "shortcut_key_order". Unknown keys give
        // an empty string, never null.
        String returnData = this.defaultShortcutKeyMap.get(key);
        return returnData == null ? "" : returnData;
    }

    public void setWPSocketWorker(BrilezoServerWorker socketWorker) {
        this.wpSocketWorker = socketWorker;
    }

    public BrilezoServerWorker getWpSocketWorker() {
        return this.wpSocketWorker;
    }

    /**
     * Created empty and exposed by reference; callers add and remove entries directly.
     */
    public ArrayList<String> getPadLoginedList() {
        return this.padLoginedList;
    }

    // 订单锁表
    public ConcurrentHashMap<Long, OrderLockTime> getOrderLockTime() {
        // Order id to the time its lock was recorded; isOrderLock reads it.
        return orderLockTime;
    }

    public void setOrderLockTime(ConcurrentHashMap<Long, OrderLockTime> orderLockTime) {
        this.orderLockTime = orderLockTime;
    }

    // 订单Id对应的锁定时间
    private ConcurrentHashMap<Long, OrderLockTime> orderLockTime;

    public boolean isOrderLock(OrderInfoData orderInfoData) {
        // Wraps the single order in a list so both overloads share one rule.
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<OrderInfoData>();
        orderInfoDatas.add(orderInfoData);
        return this.isOrderLock(orderInfoDatas);
    }

    public boolean isOrderLock(final ArrayList<OrderInfoData> orderInfoDatas) {
        // Returns true when any order in the list is locked. An empty list, null entries and
        // orders with no lock entry all leave it false.
        boolean isOrderLock = false;
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            if (orderInfoData != null && this.orderLockTime.get(orderInfoData.getId()) != null) {
                // Only orders with trade id 0 can count as locked; any order with a trade id is
                // never reported locked.
                if (orderInfoData.getTradeId() == 0) {
                    // A lock holds for under 180000 ms. For example, a lock made at 12:00:00 is
                    // still active at 12:02:59, which is 179000 ms later, but not at 12:03:00,
                    // which is exactly 180000 ms later.
                    if (BrilezoUtilsDateTime.getCurrentTimestamp().getTime() -
                            this.orderLockTime.get(orderInfoData.getId()).getLockTime().getTime() < 180000) {
                        isOrderLock = true;
                    }
                }
            }
        }

        return isOrderLock;
    }
}
