/*
 * Builds and shows a business summary for one duty period in a dialog, in three sections (eat-in,
 * takeout and self-take), and lets each section be sent to the printer. initData passes every
 * WorkRecordData of the given WorkDutyTimeData through sumarryShowData to sum it into one new
 * WorkRecordData. It then merges each section's pay-type entries by type, writes the totals into
 * the injected labels and adds one grid row per merged pay type. The aggregate is kept in
 * showWorkRecord, and the three print handlers pass it to the printer manager. onCreate must run
 * before initData, because it sets the format strings and the database manager that initData uses.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * The GridPanes and labels come from the layout. Each initData call overwrites every section's
 * labels, and removes the pay-type rows and adds them again.
 */
public class BusinessPrintController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/business_print_dialog";
    private BrilezoDialog dialog;
    /**
     * Taken from the app manager in onCreate; initData uses its pay-model table to turn a pay type
     * into a display name.
     */
    private CateDatabaseManager db;
    /**
     * Eat-in grid. initData keeps its first 21 children and treats any child after them as a
     * pay-type row from an earlier call.
     */
    @FXML
    private GridPane gdEat;
    /**
     * Takeout grid. Its pay-type rows are tracked in takeoutRowLabels rather than by child
     * position.
     */
    @FXML
    private GridPane gdTakeout;
    /**
     * Self-take grid, with its pay-type rows tracked in selfRowLabels.
     */
    @FXML
    private GridPane gdSelf;
    /**
     * Eat-in labels filled by initData: order count and net order amount, a count and an amount
     * for each fixed pay method, then the coupon, discount, gift, free, lbGAL, service and
     * real-coupon totals.
     */
    @FXML
    private Label lborderCountEat;
    @FXML
    private Label lborderAmountEat;
    @FXML
    private Label lbCashCountEat;
    @FXML
    private Label lbCashAmountEat;
    @FXML
    private Label lbUnionCountEat;
    @FXML
    private Label lbUnionAmountEat;
    @FXML
    private Label lbWxCountEat;
    @FXML
    private Label lbWxAmountEat;
    @FXML
    private Label lbAliCountEat;
    @FXML
    private Label lbAliAmountEat;
    @FXML
    private Label lbWalletCountEat;
    @FXML
    private Label lbWalletAmountEat;
    @FXML
    private Label lbFreeCountEat;
    @FXML
    private Label lbFreeAmountEat;
    @FXML
    private Label lbCreditCountEat;
    @FXML
    private Label lbCreditAmountEat;
    @FXML
    private Label lbCouponEat;
    @FXML
    private Label lbDiscountEat;
    @FXML
    private Label lbGiftEat;
    @FXML
    private Label lbFreeEat;
    @FXML
    private Label lbGALEat;
    @FXML
    private Label lbServerEat;
    @FXML
    private Label lbRealCouponEat;
    /**
     * Takeout labels, in the same arrangement as the eat-in ones.
     */
    @FXML
    private Label lborderCountTakeout;
    @FXML
    private Label lborderAmountTakeout;
    @FXML
    private Label lbCashCountTakeout;
    @FXML
    private Label lbCashAmountTakeout;
    @FXML
    private Label lbUnionCountTakeout;
    @FXML
    private Label lbUnionAmountTakeout;
    @FXML
    private Label lbWxCountTakeout;
    @FXML
    private Label lbWxAmountTakeout;
    @FXML
    private Label lbAliCountTakeout;
    @FXML
    private Label lbAliAmountTakeout;
    @FXML
    private Label lbWalletCountTakeout;
    @FXML
    private Label lbWalletAmountTakeout;
    @FXML
    private Label lbFreeCountTakeout;
    @FXML
    private Label lbFreeAmountTakeout;
    @FXML
    private Label lbCreditCountTakeout;
    @FXML
    private Label lbCreditAmountTakeout;
    @FXML
    private Label lbCouponTakeout;
    @FXML
    private Label lbDiscountTakeout;
    @FXML
    private Label lbGiftTakeout;
    @FXML
    private Label lbFreeTakeout;
    @FXML
    private Label lbGALTakeout;
    @FXML
    private Label lbServerTakeout;
    @FXML
    private Label lbRealCouponTakeout;
    /**
     * Self-take labels, in the same arrangement as the eat-in ones.
     */
    @FXML
    private Label lborderCountSelf;
    @FXML
    private Label lborderAmountSelf;
    @FXML
    private Label lbCashCountSelf;
    @FXML
    private Label lbCashAmountSelf;
    @FXML
    private Label lbUnionCountSelf;
    @FXML
    private Label lbUnionAmountSelf;
    @FXML
    private Label lbWxCountSelf;
    @FXML
    private Label lbWxAmountSelf;
    @FXML
    private Label lbAliCountSelf;
    @FXML
    private Label lbAliAmountSelf;
    @FXML
    private Label lbWalletCountSelf;
    @FXML
    private Label lbWalletAmountSelf;
    @FXML
    private Label lbFreeCountSelf;
    @FXML
    private Label lbFreeAmountSelf;
    @FXML
    private Label lbCreditCountSelf;
    @FXML
    private Label lbCreditAmountSelf;
    @FXML
    private Label lbCouponSelf;
    @FXML
    private Label lbDiscountSelf;
    @FXML
    private Label lbGiftSelf;
    @FXML
    private Label lbFreeSelf;
    @FXML
    private Label lbGALSelf;
    @FXML
    private Label lbServerSelf;
    @FXML
    private Label lbRealCouponSelf;
    /**
     * Format strings set in onCreate, each with one %s for a count or an amount. They are null
     * until then, and String.format throws on a null format.
     */
    String fmtCount;
    String fmtOrderCount;
    String fmtOrderAmount;
    String fmtCoupon;
    String fmtDiscount;
    String fmtGift;
    String fmtZero;
    String fmtFree;
    String fmtGAL;
    String fmtserver;
    String fmtRealCoupon;
    /**
     * Aggregate built by the latest initData call. It is null before that, which each print
     * handler checks.
     */
    private WorkRecordData showWorkRecord;
    /**
     * Labels the latest initData added to gdTakeout or gdSelf. They are kept so the next call
     * removes exactly those nodes and leaves the layout's own labels in place.
     */
    private final ArrayList<Label> takeoutRowLabels = new ArrayList<>();
    private final ArrayList<Label> selfRowLabels = new ArrayList<>();

    /**
     * Sets the format strings and fetches the database manager; both must be in place before
     * initData runs.
     */
    @Override
    protected void onCreate() {
        fmtCount = "%s条";
        fmtOrderCount = "订单数：%s条";
        fmtOrderAmount = "订单额：%s";
        fmtCoupon = "优惠：%s";
        fmtDiscount = "折扣：%s";
        fmtGift = "赠送：%s";
        fmtZero = "抹零：%s";
        fmtFree = "免单：%s";
        fmtGAL = "损益：%s";
        fmtserver = "服务费：%s";
        fmtRealCoupon = "优惠券：%s";

        db = CateAppManager.getInstance().getCateTableManager();
    }

    @Override
    public void onStartRepeat() {

    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    /**
     * Stores the dialog that onCancel closes and getBrilezoDialog returns.
     */
    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Sends the aggregate with the section key eatIn to the printer manager. Does nothing until
     * initData has built showWorkRecord.
     */
    @FXML
    public void printEat() {
        if (showWorkRecord == null)
            return;
        CateAppManager.getInstance().getCatePrinterManager().printMSBusiness(showWorkRecord, "eatIn");
    }

    /**
     * Same as printEat, with the section key takeOut.
     */
    @FXML
    public void printTakeout() {
        if (showWorkRecord == null)
            return;
        CateAppManager.getInstance().getCatePrinterManager().printMSBusiness(showWorkRecord, "takeOut");
    }


    /**
     * Same as printEat, with the section key selfTake.
     */
    @FXML
    public void printSelf() {
        if (showWorkRecord == null)
            return;
        CateAppManager.getInstance().getCatePrinterManager().printMSBusiness(showWorkRecord, "selfTake");
    }

    @FXML
    public void onCancel() {
        // The dialog is handed in through setBrilezoDialog and may not be set yet.
        if (dialog != null)
            dialog.close();
    }

    /**
     * Rebuilds every section from the given duty period. Each call makes a fresh WorkRecordData,
     * so a second call replaces the totals rather than adding to the first ones. curWorkDutyTime
     * and its record list must not be null. An empty list leaves each section at the starting
     * values of a new WorkRecordData.
     */
    public void initData(WorkDutyTimeData curWorkDutyTime) {
        showWorkRecord = new WorkRecordData();
        // Only the id is copied from the duty period; all totals come from the loop below.
        showWorkRecord.setWorkDutyTimeId(curWorkDutyTime.getId());
        // Each source record adds its eat-in, takeout and self-take details into the matching
        // section of the aggregate. The three detail getters of the new record are used without
        // null checks.
        for (WorkRecordData workRecordData : curWorkDutyTime.getWorkRecordDatas()) {
            WorkRecordDetailData showData = showWorkRecord.getEatInWorkRecordDetailData();
            WorkRecordDetailData data = workRecordData.getEatInWorkRecordDetailData();
            sumarryShowData(showData, data);
            showData = showWorkRecord.getTakeOutWorkRecordDetailData();
            data = workRecordData.getTakeOutWorkRecordDetailData();
            sumarryShowData(showData, data);
            showData = showWorkRecord.getSelfTakeWorkRecordDetailData();
            data = workRecordData.getSelfTakeWorkRecordDetailData();
            sumarryShowData(showData, data);
        }

        lborderCountEat.setText(String.format(fmtOrderCount, showWorkRecord.getEatInWorkRecordDetailData().getOrderCount()));
        // Eat-in net amount is order amount minus the zero, coupon and free amounts, e.g. 200.00 -
        // 0.50 - 20.00 - 10.00 = 169.50. It goes through %s, so BigDecimal's own text is shown
        // rather than bigDecimal2String_2 output.
        lborderAmountEat.setText(
                String.format(
                        fmtOrderAmount,
                        showWorkRecord.getEatInWorkRecordDetailData().getOrderAmount()
                                .subtract(showWorkRecord.getEatInWorkRecordDetailData().getZeroAmount())
                                .subtract(showWorkRecord.getEatInWorkRecordDetailData().getCouponAmount())
                                .subtract(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount())
                )
        );

        // Each per-method count is put into fmtCount. The amounts below are formatted with
        // bigDecimal2String_2 and shown without a prefix.
        lbCashCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getCashCount()));
        lbUnionCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getUnionCount()));
        lbWxCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getWxCount()));
        lbAliCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getAliCount()));
        lbWalletCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getWalletCount()));
        lbFreeCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getFreeCount()));
        lbCreditCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getCreditCount()));

        lbCashAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCashAmount()));
        lbUnionAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getUnionAmount()));
        lbWxAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCreditAmount()));

        // The first 21 children are taken as the grid's own labels, and anything after them is
        // removed before new rows are added. With no earlier rows the size is at most 21 and
        // nothing is removed.
        if (gdEat.getChildren().size() > 21) {
            gdEat.getChildren().remove(21, gdEat.getChildren().size());
        }


        // Merges pay-type entries by type. sumarryShowData put the source records' own
        // PayTypeAmount objects into this list, so the first entry of a type is copied into a new
        // object before later ones are added to it. Adding into the original would change the duty
        // period's data. Example: A(1, 10.00), B(2, 5.00), A(3, 20.00) gives A(4, 30.00) and B(2,
        // 5.00).
        HashMap<String, PayTypeAmount> dataMap = new HashMap<>();
        // sumarryShowData sets a list only when a source has entries. When none was set, this
        // block is skipped and no rows are added.
        if (showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts() != null) {
            for (PayTypeAmount data : showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    PayTypeAmount newData = new PayTypeAmount();
                    newData.setType(data.getType());
                    newData.setAmount(data.getAmount());
                    newData.setCount(data.getCount());

                    dataMap.put(newData.getType(), newData);
                }
            }
            // The section's list is replaced by the merged entries, one per type, so the
            // showWorkRecord the print handlers pass on holds merged data. The order comes from
            // HashMap.values() and is not tied to the order in which the types first appeared.
            showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts().addAll(dataMap.values());
            for (PayTypeAmount payTypeAmount : showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()) {

                // Each merged type gets one row: the pay name looked up through the database, the
                // count in fmtCount, and the amount.
                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));

                // Only eat-in rows get these style classes; takeout and self-take rows are added
                // without them.
                lb1.getStyleClass().add("lb-left");
                lb2.getStyleClass().add("lb-center");
                lb3.getStyleClass().add("lb-right");

                // Row is the entry's list position plus 7: position 0 goes to row 7, position 2 to
                // row 9.
                int rowIndex = showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) + 7;

                gdEat.add(lb1, 0, rowIndex);
                gdEat.add(lb2, 1, rowIndex);
                gdEat.add(lb3, 2, rowIndex);

            }

        }


        // Coupon and discount use the separate only* sums. The free label shows the same free
        // amount as the pay-method column.
        lbCouponEat.setText(String.format(fmtCoupon, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getOnlyCouponAmount())));
        lbDiscountEat.setText(String.format(fmtDiscount, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getOnlyDiscountAmount())));
        lbGiftEat.setText(String.format(fmtGift, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getGiftAmount())));
        lbFreeEat.setText(String.format(fmtFree, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount())));
        // Shows the zero amount negated, computed as zero minus it: a zero amount of 0.50 shows as
        // -0.50.
        lbGALEat.setText(String.format(fmtGAL, BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getEatInWorkRecordDetailData().getZeroAmount()))));
        lbServerEat.setText(String.format(fmtserver, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getServerAmount())));
        lbRealCouponEat.setText(String.format(fmtRealCoupon, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getRealCouponAmount())));

        lborderCountTakeout.setText(String.format(fmtOrderCount, showWorkRecord.getTakeOutWorkRecordDetailData().getOrderCount()));
        // Unlike eat-in, the zero amount is not subtracted here. With order 200.00, coupon 20.00
        // and free 10.00 the label shows 170.00.
        lborderAmountTakeout.setText(
                String.format(
                        fmtOrderAmount,
                        showWorkRecord.getTakeOutWorkRecordDetailData().getOrderAmount()
                                .subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getCouponAmount())
                                .subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount())
                )
        );

        // Takeout per-method counts and amounts, filled the same way as for eat-in.
        lbCashCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getCashCount()));
        lbUnionCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getUnionCount()));
        lbWxCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getWxCount()));
        lbAliCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getAliCount()));
        lbWalletCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getWalletCount()));
        lbFreeCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getFreeCount()));
        lbCreditCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getCreditCount()));

        lbCashAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCashAmount()));
        lbUnionAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getUnionAmount()));
        lbWxAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCreditAmount()));

        // The first entry of each type is copied, and later entries of that type are added into
        // the copy.
        gdTakeout.getChildren().removeAll(takeoutRowLabels);
        // Cleared right after the removal so the list again matches the rows in the grid.
        takeoutRowLabels.clear();
        if (showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts() != null) {
            // dataMap still holds the eat-in merge and must be emptied first, or eat-in types
            // would be added into the takeout list.
            dataMap.clear();
            for (PayTypeAmount data : showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    PayTypeAmount newData = new PayTypeAmount();
                    newData.setType(data.getType());
                    newData.setAmount(data.getAmount());
                    newData.setCount(data.getCount());
                    dataMap.put(newData.getType(), newData);
                }
            }
            showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts().addAll(dataMap.values());

            for (PayTypeAmount payTypeAmount : showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {

                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));

                // Same row rule as eat-in: list position plus 7.
                int rowIndex = showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) + 7;

                gdTakeout.add(lb1, 0, rowIndex);
                gdTakeout.add(lb2, 1, rowIndex);
                gdTakeout.add(lb3, 2, rowIndex);
                // Remembered so the next initData call can remove them.
                Collections.addAll(takeoutRowLabels, lb1, lb2, lb3);

            }
        }

        lbCouponTakeout.setText(String.format(fmtCoupon, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getOnlyCouponAmount())));
        lbDiscountTakeout.setText(String.format(fmtDiscount, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getOnlyDiscountAmount())));
        lbGiftTakeout.setText(String.format(fmtGift, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getGiftAmount())));
        lbFreeTakeout.setText(String.format(fmtFree, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount())));
        // Negated zero amount, as for eat-in.
        lbGALTakeout.setText(String.format(fmtGAL, BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getZeroAmount()))));
        lbServerTakeout.setText(String.format(fmtserver, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getServerAmount())));
        lbRealCouponTakeout.setText(String.format(fmtRealCoupon, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getRealCouponAmount())));

        lborderCountSelf.setText(String.format(fmtOrderCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getOrderCount()));
        // Same as takeout: order amount minus the coupon and free amounts only.
        lborderAmountSelf.setText(
                String.format(
                        fmtOrderAmount,
                        showWorkRecord.getSelfTakeWorkRecordDetailData().getOrderAmount()
                                .subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getCouponAmount())
                                .subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount())
                )
        );


        lbCashCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getCashCount()));
        lbUnionCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getUnionCount()));
        lbWxCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getWxCount()));
        lbAliCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getAliCount()));
        lbWalletCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getWalletCount()));
        lbFreeCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeCount()));
        lbCreditCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getCreditCount()));

        lbCashAmountSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCashAmount()));
        lbUnionAmountSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getUnionAmount()));
        lbWxAmountSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCreditAmount()));

        // Same merge as takeout: the first entry per type is copied, and later ones are added
        // into the copy.
        gdSelf.getChildren().removeAll(selfRowLabels);
        selfRowLabels.clear();
        if (showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts() != null) {
            // Emptied again so takeout types are not added into the self-take list.
            dataMap.clear();
            for (PayTypeAmount data : showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    PayTypeAmount newData = new PayTypeAmount();
                    newData.setType(data.getType());
                    newData.setAmount(data.getAmount());
                    newData.setCount(data.getCount());
                    dataMap.put(newData.getType(), newData);
                }
            }
            showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().addAll(dataMap.values());
            for (PayTypeAmount payTypeAmount : showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {

                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));

                int rowIndex = showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) + 7;
                gdSelf.add(lb1, 0, rowIndex);
                gdSelf.add(lb2, 1, rowIndex);
                gdSelf.add(lb3, 2, rowIndex);
                // Remembered so the next initData call can remove them.
                Collections.addAll(selfRowLabels, lb1, lb2, lb3);

            }
        }

        lbCouponSelf.setText(String.format(fmtCoupon, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getOnlyCouponAmount())));
        lbDiscountSelf.setText(String.format(fmtDiscount, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getOnlyDiscountAmount())));
        lbGiftSelf.setText(String.format(fmtGift, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getGiftAmount())));
        lbFreeSelf.setText(String.format(fmtFree, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount())));
        // Negated zero amount, as for eat-in.
        lbGALSelf.setText(String.format(fmtGAL, BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getZeroAmount()))));
        lbServerSelf.setText(String.format(fmtserver, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getServerAmount())));
        lbRealCouponSelf.setText(String.format(fmtRealCoupon, BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getRealCouponAmount())));

    }

    /**
     * Adds every total of data into showData through the plus methods, one field at a time, and
     * appends data's pay-type entries to showData's list. The entries are appended as the same
     * objects, not copies, and entries of the same type stay as separate items; initData merges
     * them afterwards. Neither argument may be null.
     */
    private void sumarryShowData(WorkRecordDetailData showData, WorkRecordDetailData data) {
        showData.plusOrderCount(data.getOrderCount());
        showData.plusOrderAmount(data.getOrderAmount());
        showData.plusCouponAmount(data.getCouponAmount());
        showData.plusCancelAmount(data.getCancelAmount());
        showData.plusCashCount(data.getCashCount());
        showData.plusUnionCount(data.getUnionCount());
        showData.pluswxCount(data.getWxCount());
        showData.plusAliCount(data.getAliCount());
        showData.plusWalletCount(data.getWalletCount());
        showData.plusFreeCount(data.getFreeCount());
        showData.plusCreditCount(data.getCreditCount());
        showData.plusCashAmount(data.getCashAmount());
        showData.plusUnionAmount(data.getUnionAmount());
        showData.plusWxAmount(data.getWxPayAmount());
        showData.plusAlipayAmount(data.getAlipayAmount());
        showData.plusMemberAmount(data.getMemberAmount());
        showData.plusFreeAmount(data.getFreeAmount());
        showData.plusCreditAmount(data.getCreditAmount());
        showData.plusOnlyCouponAmount(data.getOnlyCouponAmount());
        showData.plusOnlyDiscountAmount(data.getOnlyDiscountAmount());
        showData.plusGiftAmount(data.getGiftAmount());
        // The summed zero amount is subtracted from the eat-in net amount and negated for the
        // lbGAL labels.
        showData.plusZeroAmount(data.getZeroAmount());
        showData.plusServerAmount(data.getServerAmount());
        showData.plusRealCouponAmount(data.getRealCouponAmount());

        // A null or empty source list leaves showData's list untouched, so showData gets a list
        // only from a source with at least one entry.
        if (data.getPayTypeAmounts() != null && data.getPayTypeAmounts().size() > 0) {
            if (showData.getPayTypeAmounts() == null) {
                showData.setPayTypeAmounts(new ArrayList<>());
            }
            showData.getPayTypeAmounts().addAll(data.getPayTypeAmounts());
        }

    }
}
