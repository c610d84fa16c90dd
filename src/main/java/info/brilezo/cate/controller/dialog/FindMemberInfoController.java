/*
 * Looks up a restaurant member by typed card number, typed phone number or a swiped chip value,
 * and shows that member's details with the payment-method discounts that apply to the current
 * orders. Lookups are written to the "cate" socket client as action 6007. This class only sends
 * the request, and initMemberInfo is public so the found member (or null) can be passed back in.
 * show stores the orders and payable amount, drops any stored member, then either resets the view
 * or fills it directly. onSure and onCancel hand the stored member to the listener and close the
 * dialog, but only when both a dialog and a listener are set.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class FindMemberInfoController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/find_member_info";

    private BrilezoDialog dialog;

    // 实体卡
    @FXML
    private ToggleButton tbEntityCard;
    // 手机号码
    @FXML
    private ToggleButton tbTelPhone;
    // 刷卡
    @FXML
    private ToggleButton tbSwipingCard;

    /**
     * Created in onCreate and shared by the three mode buttons, so selecting one deselects the
     * others; the listener added in onControl keeps one of them always selected.
     */
    private ToggleGroup group;
    // 输入
    @FXML
    private BrilezoLabelFieldInteger lfInput;
    // 查找
    @FXML
    private Button buttonFind;

    // 会员等级：
    @FXML
    private Label lbMemberLevel;
    // 会员姓名：
    @FXML
    private Label lbMemberName;
    // 会员卡号：
    @FXML
    private Label lbEntityNumber;
    // 手机号码：
    @FXML
    private Label lbPhone;
    // 剩余积分：
    @FXML
    private Label lbPoint;
    // 剩余金额：
    @FXML
    private Label lbBalance;

    /**
     * Read in onCreate; it supplies the format_rmb pattern for every money label, so
     * initMemberInfo depends on onCreate having run.
     */
    private ResourceBundle rb;
    // 当前订单信息
    private ArrayList<OrderInfoData> curOrderList;
    // 订单金额
    private BigDecimal payableAmount;
    // 刷卡的值
    @FXML
    private TextField tfSwingCard;

    /**
     * The member last accepted by initMemberInfo. It stays null until one is found, and show and
     * onClear reset it to null. onSure checks it before confirming.
     */
    private MemberInfoData memberInfoData;

    /**
     * Called from onSure and onCancel; while it is unset those buttons neither notify anyone nor
     * close the dialog.
     */
    private FindMemberInfoConfirmListener listener;

    // 非会员金额、折扣
    @FXML
    private Label lbDiscountPayWayNone;
    /**
     * Each payment row has three labels: the method name, the minimum spend and the discount rate.
     * initMemberInfo only writes the last two, and the name label keeps its layout text.
     */
    @FXML
    private Label lbDiscountMinNone;
    @FXML
    private Label lbDiscountPriceNone;
    // 微信金额、折扣
    @FXML
    private Label lbDiscountPayWayWx;
    @FXML
    private Label lbDiscountMinWx;
    @FXML
    private Label lbDiscountPriceWx;
    // 支付宝金额、折扣
    @FXML
    private Label lbDiscountPayWayAlia;
    @FXML
    private Label lbDiscountMinAlia;
    @FXML
    private Label lbDiscountPriceAlia;
    // 会员金额、折扣
    @FXML
    private Label lbDiscountPayWayMember;
    @FXML
    private Label lbDiscountMinMember;
    @FXML
    private Label lbDiscountPriceMember;
    // 现金金额、折扣
    @FXML
    private Label lbDiscountPayWayCash;
    @FXML
    private Label lbDiscountMinCash;
    @FXML
    private Label lbDiscountPriceCash;

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();

        // 创建分类按钮组
        group = new ToggleGroup();
        // The selection listener in onControl relies on this shared group; without it the three
        // buttons could be selected together.
        tbEntityCard.setToggleGroup(group);
        tbTelPhone.setToggleGroup(group);
        tbSwipingCard.setToggleGroup(group);
    }

    @Override
    protected void onStartRepeat() {
        // If card-number mode was not already selected, this fires the group listener, which shows
        // the input field and sets its prompt.
        tbEntityCard.setSelected(true);
        lbMemberName.setText("");
        lbEntityNumber.setText("");
        lbPhone.setText("");
        lbPoint.setText("");
        lbBalance.setText("");
        lbMemberLevel.setText("");
        // Puts the discount table back to showing only the none row.
        discount();
    }

    /**
     * Only the none row is made managed and visible; the four payment rows are hidden and take no
     * layout space. Their text is not cleared, so the next member load must overwrite it.
     */
    private void discount() {
        setManagedAndVisible(lbDiscountPayWayNone, true);
        setManagedAndVisible(lbDiscountMinNone, true);
        setManagedAndVisible(lbDiscountPriceNone, true);

        setManagedAndVisible(lbDiscountPayWayWx, false);
        setManagedAndVisible(lbDiscountMinWx, false);
        setManagedAndVisible(lbDiscountPriceWx, false);

        setManagedAndVisible(lbDiscountPayWayAlia, false);
        setManagedAndVisible(lbDiscountMinAlia, false);
        setManagedAndVisible(lbDiscountPriceAlia, false);

        setManagedAndVisible(lbDiscountPayWayMember, false);
        setManagedAndVisible(lbDiscountMinMember, false);
        setManagedAndVisible(lbDiscountPriceMember, false);

        setManagedAndVisible(lbDiscountPayWayCash, false);
        setManagedAndVisible(lbDiscountMinCash, false);
        setManagedAndVisible(lbDiscountPriceCash, false);
    }

    /**
     * Managed and visible always change together; a node that is hidden but still managed would
     * keep its empty space in the layout.
     */
    private void setManagedAndVisible(Label label, boolean isManaged) {
        label.setManaged(isManaged);
        label.setVisible(isManaged);
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null value means the user clicked the already-selected button and deselected
                // it.
                if (newValue != null) {
                    lfInput.setVisible(true);
                    lfInput.setManaged(true);

                    buttonFind.setDisable(false);
                    if (newValue == tbEntityCard) {
                        lfInput.getTextField().setPromptText("请输入实体卡号");
                        lfInput.getTextField().requestFocus();
                    } else if (newValue == tbTelPhone) {
                        lfInput.getTextField().setPromptText("请输入手机号码");
                        lfInput.getTextField().requestFocus();
                    } else {
                        lfInput.setVisible(false);
                        lfInput.setManaged(false);
                        buttonFind.setDisable(true);
                        tfSwingCard.requestFocus();
                    }
                    // The input is cleared on every mode change, so a number typed for one mode is
                    // never searched as the other.
                    lfInput.getTextField().setText("");
                    lfInput.getTextField().selectEnd();
                } else {
                    // Selecting the previous button again undoes the deselect, so a mode is always
                    // active.
                    oldValue.setSelected(true);
                }
            }
        });

        // Swipe field: a value is sent as a chip-number query as soon as its text is complete, and
        // the field is then emptied for the next swipe.
        tfSwingCard.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only exactly 10 characters trigger a query; with 9 it waits for more. Clearing
                // the field fires this listener again with length 0, which does nothing.
                if (newValue.length() == 10) {
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    actionQueryMemberExactly.getSearch().setChipNumber(newValue);
                    // This is the same exact-member request that onFind sends; only the search
                    // field set differs (chip here, card number or phone there).
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
                            .setAction(6007).setData(actionQueryMemberExactly));
                    // The text is cleared later rather than inside its own change event, so the
                    // current notification finishes before the property changes again.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            tfSwingCard.setText("");
                        }
                    });
                }

            }
        });

        lfInput.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && !newValue.isEmpty()) {
                    // In phone mode, an edit that goes past 11 characters is undone. For example,
                    // typing a 12th digit restores the previous 11-digit text, and that reset
                    // passes this check when the listener fires again.
                    if (tbTelPhone.isSelected() && newValue.length() > 11) {
                        lfInput.getTextField().setText(oldValue);
                    }
                }
            }
        });
    }

    /**
     * Stores the orders and amount that initMemberInfo uses for the discount lookups. The member
     * is cleared first, so a member rejected below cannot be confirmed later.
     */
    public void show(MemberInfoData member, BigDecimal memberAmount, ArrayList<OrderInfoData> orderList) {
        curOrderList = orderList;
        payableAmount = memberAmount;
        memberInfoData = null;
        if (member == null) {
            onStartRepeat();
        } else {
            initMemberInfo(member);
        }
    }

    /**
     * A null member shows the not-found toast and refocuses the swipe field. Card status 3 shows
     * the lost-card toast and returns without storing the member or changing any label. Any other
     * status is stored and its details fill the labels.
     */
    public void initMemberInfo(MemberInfoData memberInfoData) {
        if (memberInfoData != null) {
            if(memberInfoData.getCardStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            this.memberInfoData = memberInfoData;
            lbMemberName.setText(memberInfoData.getName());
            lbEntityNumber.setText(memberInfoData.getCardNumber());
            lbPhone.setText(memberInfoData.getPhone());
            // Points and balance are formatted by bigDecimal2String_2; the balance is also wrapped
            // in the format_rmb pattern.
            lbPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            lbBalance.setText(
                    String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
            // The level name comes from the local member level table by id; if no row is found,
            // the level label is left unchanged.
            MemberLevelData memberLevelData = CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
            if (memberLevelData != null) {
                lbMemberLevel.setText(memberLevelData.getLevelName());
            }
            // Rows from an earlier member are hidden before the discounts are recomputed.
            discount();

            // 查询支付方式折扣
            if(curOrderList != null) {
                // Order details from all current orders are merged into one list, which is passed
                // to each of the four lookups below.
                CopyOnWriteArrayList<OrderDetailData> orderDeitalList = new CopyOnWriteArrayList<>();
                for (OrderInfoData order : curOrderList) {
                    orderDeitalList.addAll(order.getOrderDetailDatas());
                }

                // Counts the payment methods that returned a discount; a count of zero decides
                // that the none row stays visible.
                int discountCount = 0;
                // 微信
                MarketDiscountData wxDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                        payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(),
                        "wx", orderDeitalList
                );
                // Each lookup gets the payable amount, the member level, the first order's module
                // key and a payment type key; null means that method has no usable discount.
                // curOrderList must not be empty here, or get(0) throws.
                if (wxDiscountData != null) {
                    discountCount += 1;
                    setManagedAndVisible(lbDiscountPayWayWx, true);
                    setManagedAndVisible(lbDiscountMinWx, true);
                    setManagedAndVisible(lbDiscountPriceWx, true);

                    // The minimum spend is shown in the format_rmb pattern.
                    lbDiscountMinWx.setText(String.format(rb.getString("format_rmb"),
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(wxDiscountData.getLimitLeastCost())));
                    // A rate equal to 1 is compared by value, so 1.00 also counts, and it shows
                    // 无折扣. Any other rate is multiplied by ten and shown with 折. For example, 0.85
                    // becomes 8.50, formatted by bigDecimal2String_1.
                    if (wxDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                        lbDiscountPriceWx.setText("无折扣");
                    } else {
                        lbDiscountPriceWx.setText(String.format("%s折",
                                BrilezoUtilsBigDecimal.bigDecimal2String_1(wxDiscountData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
                    }
                }

                // 支付宝
                MarketDiscountData aliaDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                        payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(),
                        "alipay", orderDeitalList
                );
                // Same display as the wx row, using the "alipay" payment key.
                if (aliaDiscountData != null) {
                    discountCount += 1;
                    setManagedAndVisible(lbDiscountPayWayAlia, true);
                    setManagedAndVisible(lbDiscountMinAlia, true);
                    setManagedAndVisible(lbDiscountPriceAlia, true);

                    lbDiscountMinAlia.setText(String.format(rb.getString("format_rmb"),
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(aliaDiscountData.getLimitLeastCost())));
                    if (aliaDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                        lbDiscountPriceAlia.setText("无折扣");
                    } else {
                        lbDiscountPriceAlia.setText(String.format("%s折",
                                BrilezoUtilsBigDecimal.bigDecimal2String_1(aliaDiscountData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
                    }
                }

                // 会员
                MarketDiscountData memberDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                        payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(),
                        "member_wallet", orderDeitalList
                );
                // Same display, using the "member_wallet" payment key.
                if (memberDiscountData != null) {
                    discountCount += 1;
                    setManagedAndVisible(lbDiscountPayWayMember, true);
                    setManagedAndVisible(lbDiscountMinMember, true);
                    setManagedAndVisible(lbDiscountPriceMember, true);

                    lbDiscountMinMember.setText(String.format(rb.getString("format_rmb"),
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(memberDiscountData.getLimitLeastCost())));
                    if (memberDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                        lbDiscountPriceMember.setText("无折扣");
                    } else {
                        lbDiscountPriceMember.setText(String.format("%s折",
                                BrilezoUtilsBigDecimal.bigDecimal2String_1(memberDiscountData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
                    }
                }

                // 现金
                MarketDiscountData cashDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                        payableAmount, memberInfoData.getMemberLevelId(), curOrderList.get(0).getModuleKey(),
                        "cash", orderDeitalList
                );
                // Same display, using the "cash" payment key.
                if (cashDiscountData != null) {
                    discountCount += 1;
                    setManagedAndVisible(lbDiscountPayWayCash, true);
                    setManagedAndVisible(lbDiscountMinCash, true);
                    setManagedAndVisible(lbDiscountPriceCash, true);

                    lbDiscountMinCash.setText(String.format(rb.getString("format_rmb"),
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(cashDiscountData.getLimitLeastCost())));
                    if (cashDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                        lbDiscountPriceCash.setText("无折扣");
                    } else {
                        lbDiscountPriceCash.setText(String.format("%s折",
                                BrilezoUtilsBigDecimal.bigDecimal2String_1(cashDiscountData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
                    }
                }

                // The none row shows only when all four lookups returned null; otherwise it is
                // hidden, because discount() had made it visible.
                if (discountCount == 0) {
                    setManagedAndVisible(lbDiscountPayWayNone, true);
                    setManagedAndVisible(lbDiscountMinNone, true);
                    setManagedAndVisible(lbDiscountPriceNone, true);
                } else {
                    setManagedAndVisible(lbDiscountPayWayNone, false);
                    setManagedAndVisible(lbDiscountMinNone, false);
                    setManagedAndVisible(lbDiscountPriceNone, false);
                }
            }
        } else {
            // The null branch is the not-found result of a lookup; focus returns to the swipe
            // field so another swipe can be read.
            tfSwingCard.requestFocus();
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_member_card_inexistence"), 1);
        }
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Confirms with cancel set to false and closes. Without a stored member it shows a toast
     * instead, and in swipe mode it refocuses the swipe field.
     */
    @FXML
    public void onSure() {
        if (memberInfoData != null) {
            // Even with a member stored, nothing happens unless both the dialog and the listener
            // have been set.
            if (dialog != null && listener != null) {
                listener.onFindMemberInfoConfirm(memberInfoData, false);
                dialog.close();
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("查找不到会员信息，请查找会员！", 1);
            if (tbSwipingCard.isSelected()) {
                tfSwingCard.requestFocus();
            }
        }
    }

    @FXML
    public void onClear() {
        // Drops the member and resets labels, mode and discount rows, as on a fresh open.
        memberInfoData = null;
        onStartRepeat();
    }

    @FXML
    public void onCancel() {
        // Passes the current member, which may be null, with cancel set to true, so the receiver
        // can tell a cancel apart from a confirm.
        if (dialog != null && listener != null) {
            listener.onFindMemberInfoConfirm(memberInfoData, true);
            dialog.close();
        }
    }

    /**
     * Sends the request for the selected typed mode. The empty check reads the raw text, while the
     * request carries the trimmed text. In swipe mode the Find button is disabled and neither
     * branch matches.
     */
    @FXML
    public void onFind() {
        if (lfInput.getTextField().getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("查询内容不能为空", 1);
            return;
        }
        if (tbEntityCard.isSelected()) {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setCardNumber(lfInput.getTextField().getText().trim());
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
                    .setAction(6007).setData(actionQueryMemberExactly));
        } else if (tbTelPhone.isSelected()) {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setPhone(lfInput.getTextField().getText().trim());
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
                    .setAction(6007).setData(actionQueryMemberExactly));
        }
    }

    public void setFindMemberInfoConfirmListener(FindMemberInfoConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the chosen member and a flag that is true when the dialog was cancelled rather than
     * confirmed.
     */
    public interface FindMemberInfoConfirmListener {

        void onFindMemberInfoConfirm(MemberInfoData memberInfoData, boolean cancel);
    }

}
