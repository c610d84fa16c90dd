/*
 * Fills one row of an order detail list with position, product name, count, privilege, true amount
 * and time, plus an optional note and a gift marker.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MultiShiftOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/multi_shift_order_detail_list_cell";

    @FXML
    private Label lbIndex;

    @FXML
    private Label lbName;

    @FXML
    private Label lbCount;

    @FXML
    private Label lbCoupon;

    @FXML
    private Label lbPrice;

    @FXML
    private Label lborderTime;

    @FXML
    private Label lbMark;

    @FXML
    private Label lbIsGift;

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(data.getProductName());
        lbCount.setText(String.valueOf(data.getCount()));
        lbCoupon.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege()));
        lbPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount()));
        lborderTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
        // The note joins the remark and the cancel reason with a newline. A cancel reason made
        // only of spaces is skipped because it is trimmed before the check, while the remark is
        // checked untrimmed.
        boolean isShowMark = false;
        StringBuilder mark = new StringBuilder();
        if (!data.getRemark().isEmpty()) {
            mark.append(data.getRemark());
            isShowMark = true;
        }
        if (!data.getCancelReasonText().trim().isEmpty()) {
            if (mark.length() > 0) mark.append("\n");
            mark.append(data.getCancelReasonText());
            isShowMark = true;
        }
        lbMark.setText(mark.toString());
        // Setting managed to false along with visible makes the hidden label take no layout space,
        // so rows without a note stay compact.
        lbMark.setVisible(isShowMark);
        lbMark.setManaged(isShowMark);

        // The gift marker shows only for couponType 2, and otherwise it is likewise removed from
        // layout.
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);

    }

    public void initialize(URL location, ResourceBundle resources) {

    }
}
