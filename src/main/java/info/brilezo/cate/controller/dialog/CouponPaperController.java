/*
 * Coupon card dialog. initData checks one coupon against the current order: its scene, amount,
 * stacking, branch, date range, weekly time windows and gift stock. It renders the card text and
 * collects the reasons for any failure in the status badge. isUseful decides whether the confirm
 * button exists, while isUesTimeFull only changes the badge and the confirm prompt, so a coupon
 * outside its period can still be forced. onConfirm closes the card, asks for confirmation and
 * then passes the cash amount, the discount or the chosen gift product to the listener. initData
 * feeds productFlowManager, so it must run after onCreate.
 */
package info.brilezo.cate.controller.dialog;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.flowcell.CouponProductCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.GiftProduct;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.UseTimeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * 优惠券卡片模板
 */
public class CouponPaperController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/coupon_paper";
    private BrilezoDialog dialog;

    // 优惠卡显示
    @FXML
    private Label lbCardMain;
    @FXML
    private Label lbCardType;
    @FXML
    private Label lbCardTitle;
    @FXML
    private Label lbCardKeyWord;
    @FXML
    private Label lbVerifyAble;

    // 优惠券说明
    @FXML
    private Label lbChooseProduct;
    @FXML
    private Label lbDetailOne;
    @FXML
    private Label lbDetailTwo;
    @FXML
    private Label lbDetailThree;
    @FXML
    private Label lbDetailFour;


    //按钮
    @FXML
    private Button buttonConfirm;

    //滑动栏、商品列表

    @FXML
    private ScrollPane sl_product;

    @FXML
    private FlowPane flowProduct;

    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * The gift cell that is currently selected, or null when none is; the click handler keeps at
     * most one selected and onStartRepeat resets it.
     */
    private CouponProductCellController curProduceCellcontroller;//当前选中的商品对应的controller
    /**
     * Controls whether the confirm button is shown; initData recomputes it from the module match
     * and then only lowers it.
     */
    private boolean isUseful=true;//优惠券是否可用

    /**
     * Must be set for onConfirm to open its prompt; without it, confirm only closes the card.
     */
    private CouponPaperConfirmListener listener;//优惠券 确认事件回调

    /**
     * Set by initData; onConfirm switches on its card type, so initData must run before the user
     * can confirm.
     */
    private CouponData curCouponData;

    /**
     * Both this flag and isTimeUsefull are recomputed in initData and combined into isUesTimeFull.
     */
    boolean isDateUsefull = true;//日期是否可用
    boolean isTimeUsefull = true;//时间段是否可用
    /**
     * False when the date range or time window fails; it changes the prompt wording and badge
     * colour but does not hide the confirm button.
     */
    boolean isUesTimeFull = true;//使用时间是否满足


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
        sl_product.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        flowProduct.setOrientation(Orientation.HORIZONTAL);
        // Each gift cell click runs this handler, so the selection follows the last cell clicked.
        productFlowManager = new BrilezoFlowCellManager<>(flowProduct, "flowcell/coupon_product_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                //控制只能单选
                if (curProduceCellcontroller != null) {
                    // The previous cell is deselected first so only one gift can be chosen.
                    curProduceCellcontroller.initUnSelected();
                }
                // Each cell node carries its controller as user data, and the cast relies on that.
                curProduceCellcontroller = (CouponProductCellController)(((Node) event.getSource()).getUserData());
                curProduceCellcontroller.initSelected();
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // 是否可用
        isUseful = true;
        // 当前选中的商品
        curProduceCellcontroller = null;
    }

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            // The card closes before the confirm prompt opens, so the prompt replaces it rather
            // than stacking on top.
            dialog.close();
            if (listener != null) {
                String message = "";
                if (isUesTimeFull) {
                    message = "是否使用该优惠券？";
                } else {
                    message = "当前时间不能核实，是否强制使用？";
                }

                CateDialogHelper.getInstance().showConfirmDialog(message, t -> {
                    if (t == ButtonType.OK) {
                        // Only CASH, GIFT and DISCOUNT call the listener; any other type confirms
                        // without a callback.
                        switch (curCouponData.getCardType()) {
                            case "CASH":
                                //优惠金额
                                listener.onCouponPaperConfirm(curCouponData.getCashAmount(), null, null);
                                break;
                            case "GIFT":
                                if (curProduceCellcontroller == null) {
                                    CateDialogHelper.getInstance().showToastDialog("请选择兑换商品", 1);
                                    // The card is already closed at this point, so the user has to
                                    // reopen it to pick a gift.
                                    return;
                                }
                                ProductData product = curProduceCellcontroller.getItem();//兑换的商品
                                if (product != null) {
                                    listener.onCouponPaperConfirm(null, null, product);
                                }
                                break;
                            case "DISCOUNT":
                                //优惠券折扣，直接返回即可
                                listener.onCouponPaperConfirm(null, curCouponData.getDiscount(), null);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * 初始化优惠券相关数据
     * @param moduleKey 优惠券使用场景 eatIn takeOut appoint
     * @param checkAmount 消费金额
     * @param couponData 优惠券数据
     * @param isUseCoupons 是否使用过优惠卷（优惠卷是否可叠加）
     * @param detailDatas 当前下单的商品
     */
    public void initData(String moduleKey, BigDecimal checkAmount, CouponData couponData, boolean isUseCoupons, ArrayList<OrderDetailData> detailDatas) {

        curCouponData = couponData;

        // Usability starts from whether the coupon's scene matches the caller's; each later check
        // can only set it to false.
        isUseful = moduleKey.equals(couponData.getModuleKey());

        StringBuilder usefullLabel = new StringBuilder();
        lbCardTitle.setText(couponData.getTitle());
        // The threshold text is shown whenever the minimum spend is zero or more.
        if (couponData.getLimitLeastCost().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            lbCardKeyWord.setText(String.format("满%s元可用", couponData.getLimitLeastCost()));//最小消费额
        }
        // Spending below the minimum marks the coupon unusable; for example, a minimum of 100 with
        // 80 spent adds "不满消费".
        if (checkAmount.compareTo(couponData.getLimitLeastCost()) == -1) {
            usefullLabel.append("不满消费 ");
            isUseful = false;
        }
        if (couponData != null) {
            //优惠券类型
            switch (couponData.getCardType()) {
                case "MEMBER":
                    break;
                case "DISCOUNT":
                    lbCardType.setText("折扣券");
                    // The discount is scaled by 100 and shown with no decimals, so a discount of
                    // 0.85 reads 85折.
                    lbCardMain.setText(String.format("%s折", BrilezoUtilsBigDecimal.bigDecimal2String_0(couponData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));//折扣百分比
                    break;
                case "CASH":    //现金券
                    lbCardType.setText("现金券");
                    lbCardMain.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(couponData.getCashAmount())));
                    break;
                case "GIFT": //兑换券

                    lbCardType.setText("兑换券");
                    // giftProductList is a JSON array of Long ids, and its size gives the "N选1"
                    // text; for example, three ids show 3选1.
                    List<Long> giftIdList = JSON.parseArray(couponData.getGiftProductList(), Long.class);
                    lbCardMain.setText(String.format("%s选1", giftIdList.size()));
                    break;
                default:
                    break;
            }

            switch (couponData.getSystemType()) {
                case "MEMBER":
                    break;
                case "COMMON":
                    break;
                case "CHANGE":
                    break;
                default:
                    break;
            }
            /*优惠券使用场景 eatIn堂食 takeOut外卖 appoint*/
            switch (couponData.getModuleKey()) {
                case "eatIn":
                    lbDetailOne.setText(String.format(" 1.可堂食使用"));
                    break;
                case "takeOut":
                    lbDetailOne.setText(String.format(" 1.可外卖使用"));
                    break;
                case "appoint":
                    lbDetailOne.setText(String.format(" 1.可自取使用"));
                    break;
                default:
                    break;
            }
            //是否需要控制优惠券不叠加使用在这里
            //当前是叠加在直接使用，有优惠券并且优惠券不可叠加
            if (isUseCoupons && couponData.getLimitSuperposed() == 1) {
                usefullLabel.append("不可叠加 ");
                isUseful = false;
            }

            //判断当前门店是否可用
            if (couponData.getLimitSubbranch() != null && !couponData.getLimitSubbranch().isEmpty()) {
                if (couponData.getLimitSubbranch().contains(String.valueOf(CateSerializableManager.getInstance().getCurSubbranchData().getId()))) {

                } else {
                    usefullLabel.append("门店不适用 ");
                    isUseful = false;
                }
            }


            //是否可叠加
            lbDetailTwo.setText(couponData.getLimitSuperposed() == 1 ? " 2.不可叠加使用" : " 2.可叠加使用");

            //优惠券使用期限
            lbDetailThree.setText(String.format(" 3.使用期限：%s至%s", couponData.getCouponStartTime(), couponData.getCouponExpireTime()));
            //判断当前时间是否可用 优惠券使用期限
            //当前时间大于开始时间  小于结束时间
            // 当前时间
            long curDate = System.currentTimeMillis();

            // The start is parsed with the utility's default pattern. The end is the expiry date
            // with 23:59:59 added, so the coupon stays valid through its last day.
            long startTime = BrilezoUtilsDateTime.string2LongDate(couponData.getCouponStartTime());
            long endTime = BrilezoUtilsDateTime.string2LongDate(String.format("%s 23:59:59", couponData.getCouponExpireTime()), "yyyy-MM-dd HH:mm:ss");
            isDateUsefull = true;
            if (curDate < startTime || curDate > endTime) {
                isDateUsefull = false;
            }


            isTimeUsefull = true;
            //判断时间段是否可用 判断使用时间是否可用
            //优惠券限制的使用时间  UseTimeData  判断当前类型和时间是否可用
            if (!couponData.getLimitUseTime().isEmpty()) {
                boolean checkTimeUsefull = false;
                StringBuilder useTime = new StringBuilder("  ");
                //开始时间和结束时间的比较
                List<UseTimeData> useTimeList = JSON.parseArray(couponData.getLimitUseTime(), UseTimeData.class);
                int curWeekDay = getWeekOfDate(new Date());//当前日期
                int curTime = getHourMinute();//当前时间

                for (UseTimeData useTimeData : useTimeList) {
                    // A match on any one entry is enough; for example, an entry for Monday 900 to
                    // 1400 matches a Monday at 12:30, since 1230 lies within it inclusively.
                    if (useTimeData.getDate().contains(curWeekDay)) {
                        if (curTime >= useTimeData.getStartTime() && curTime <= useTimeData.getEndTime()) {
                            checkTimeUsefull = true;
                        }
                    }
                }
                // The visible text comes from getLimitUseTimeText, which is separate from the JSON
                // that the check uses.
                for (String limitUseTime : couponData.getLimitUseTimeText()) {
                    useTime.append(String.format(" %s\n", limitUseTime));
                }

                lbDetailFour.setText(useTime.toString());
                lbDetailFour.setVisible(true);
                isTimeUsefull = checkTimeUsefull;
            } else {
                lbDetailFour.setVisible(false);
            }

            //判断是否可用,当使用时间数据有一个不符合使用规则时，无法使用
            isUesTimeFull = true;
            // A failure here adds "使用期限不符" and turns the badge grey, but isUseful is unchanged, so
            // onConfirm later offers forced use.
            if (!isDateUsefull || !isTimeUsefull) {

                isUesTimeFull = false;
                usefullLabel.append("使用期限不符 ");
            }


            //兑换券  获取优惠券对应的商品
            if (couponData.getGiftList() == null || couponData.getGiftList().size() == 0) {
                sl_product.setVisible(false);
                lbChooseProduct.setVisible(false);

            } else {
                sl_product.setVisible(true);
                lbChooseProduct.setVisible(true);

                ArrayList<ProductData> productist = new ArrayList<>();
                for (GiftProduct gp : couponData.getGiftList()) {
                    // The product is looked up by id in the cached map first. If that fails it is
                    // looked up by name in the product table, and only a product found by name
                    // gets its property and package data built here.
                    ProductData data = CateSerializableManager.getInstance().getProductMap().get(gp.getProductId());
                    if (data == null) {
                        data = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataByProductName(gp.getName());
                        if (data != null) {
                            data.createOrderDetailPropertyData();
                            data.createOrderDetailPackage();
                        }
                    }
                    //存在商品信息
                    if (data != null) {
                        // Only products with status 1 can be offered.
                        if (data.getStatus() == 1) {//可用
                            //根据商品库存筛选可选商品
                            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 3) {//库存管理是否开启
                                // Products without stock tracking are offered directly, and so is
                                // every product when there are no order lines.
                                if (data.getIsStock() == 0 || detailDatas == null || detailDatas.size() == 0) {
                                    //不限库存或没有下单商品时直接可选
                                    productist.add(data);
                                } else {
                                    //精确的判断当前的库存数量
                                    HashMap<Long, Integer> submitProductCountMap = new HashMap<>();//下单的所有商品的数量
                                    // Counts quantities only on lines whose order id is 0, per
                                    // stock-tracked product id, summing duplicate lines.
                                    for (OrderDetailData orderDetailData : detailDatas) {
                                        if (orderDetailData.getOrderId() == 0L) {//判断尚未下单用
                                            if (orderDetailData.getProductData() != null && orderDetailData.getProductData().getIsStock() == 1) {
                                                if (submitProductCountMap.containsKey(orderDetailData.getProductData().getId())) {
                                                    int productNum = submitProductCountMap.get(orderDetailData.getProductData().getId());
                                                    submitProductCountMap.put(orderDetailData.getProductData().getId(), productNum + orderDetailData.getCount());
                                                } else {
                                                    submitProductCountMap.put(orderDetailData.getProductData().getId(), orderDetailData.getCount());
                                                }

                                            }
                                        }
                                    }
                                    if (submitProductCountMap.get(data.getId()) != null) {
                                        //当前商品已在待下单商品中
                                        if (data.getSaleNum() + submitProductCountMap.get(data.getId()) + 1 <= data.getStockNum()) {
                                            productist.add(data);
                                        }
                                    } else {
                                        //当前商品未下单
                                        if (data.getSaleNum() + 1 <= data.getStockNum()) {
                                            productist.add(data);
                                        }
                                    }
                                }
                            } else {
                                productist.add(data);
                            }
                        }
                    }
                }
                productFlowManager.setDatas(productist);
                // When no gift product can be offered, the coupon is marked unusable.
                if (productist.size() == 0) {
                    isUseful = false; //当前可选数量为0
                    usefullLabel.append("无可选商品 ");
                }

            }
        }
        // Setting managed to false also removes the button's space from the layout.
        buttonConfirm.setManaged(isUseful);
        buttonConfirm.setVisible(isUseful);
        // The badge turns green only when the coupon is usable and also within its period.
        if (isUseful && isUesTimeFull) {
            usefullLabel.append("可使用");
            lbVerifyAble.setStyle("-fx-background-color: #53B448;");

        } else {
            usefullLabel.append("不可使用");
            lbVerifyAble.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
        }
        lbVerifyAble.setText(usefullLabel.toString());
    }

    /*
    * 获取日期为周几，用数字表示
    * */
    public int getWeekOfDate(Date dt) {//0表示星期日
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return w;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时分，如 905 表示 9:05
     */
    public int getHourMinute() {
        Calendar calendar = new GregorianCalendar();
        String hm = String.format("%d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return Integer.valueOf(hm);
    }

    public void setCouponPaperConfirmListener(CouponPaperConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the confirmed benefit, with the arguments that do not apply to the coupon type
     * passed as null.
     */
    public interface CouponPaperConfirmListener {
        void onCouponPaperConfirm(BigDecimal cashAmount, BigDecimal discount, ProductData product);
    }


}
