/*
 * Shows a read-only breakdown of one work record's amounts in ten labels plus a headline label,
 * and closes on Enter, Escape or the close action. initdata formats each amount into its label.
 * setBrilezoDialog stores the dialog and installs the key handler that calls close.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class BusinessCheckDetailController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/business_check_detail";	
	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}
	@Override
	protected void onCreate() {
		
	}
	
	
	
	
	/**
	 * Held so close and the key handler can close the dialog; getBrilezoDialog returns it as is.
	 */
	private BrilezoDialog BrilezoDialog;
	@FXML
	private Label lbOrderIncome;//点餐实收
	@FXML
	private Label lbOneOne;//第一行第一格  实收
	@FXML
	private Label lbOneTwo;//第一行第二格
	@FXML
	private Label lbOneThree;//第一行第三格 会员实收
	@FXML
	private Label lbOneFour;//第一行第四格   挂账
	@FXML
	private Label lbOneFive;//第一行第五格  免单
	
	@FXML
	private Label lbTwoOne;//第二行第一格  应收
	@FXML
	private Label lbTwoTwo;//第二行第二格
	@FXML
	private Label lbTwoThree;//第二行第三格  优惠券
	@FXML
	private Label lbTwoFour;//第二行第四格   退菜
	@FXML
	private Label lbTwoFive;//第二行第五格  0 元购
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
	}
	
	/**
	 * Does nothing when data is null. When data is present, orderIncomeAmount is dereferenced
	 * through add, so it must be non-null too. The first row is built around orderIncomeAmount and
	 * the second around data.getOrderAmount().
	 */
	public void initdata(WorkRecordDetailData data,BigDecimal orderIncomeAmount) {
		if (data != null) {
			lbOrderIncome.setText(String.format("点餐实收：￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
			// The total shown in lbOneTwo, set just after this line, adds the free, credit and
			// member amounts to orderIncomeAmount: 100 + 5 + 10 + 20 gives 135.
			lbOneOne.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
			//点餐实收+免单+挂账+会员实收
			lbOneTwo.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount.add(data.getFreeAmount()).add(data.getCreditAmount()).add(data.getMemberAmount()))));
			lbOneThree.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getMemberAmount())));
			lbOneFour.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditAmount())));
			lbOneFive.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getFreeAmount())));
			
			
			// Subtracts the coupon and zero amounts from the order amount: order 200, coupon 15
			// and zero 5 gives 180.
			String orderRealAmount = BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getOrderAmount().subtract(data.getCouponAmount()).subtract(data.getZeroAmount()));
			lbTwoOne.setText(String.format("￥%s",orderRealAmount));
			// Adds the cancelled amount back onto the order amount, so order 200 with cancel 30
			// shows 230.
			lbTwoTwo.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getOrderAmount().add(data.getCancelAmount()))));
			lbTwoThree.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCouponAmount())));
			lbTwoFour.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCancelAmount())));
			lbTwoFive.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getZeroAmount())));
			
		}
	}
	
	/**
	 * setOnKeyPressed replaces any key handler set on the scene before; Enter and Escape both just
	 * call close.
	 */
	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.BrilezoDialog = dialog;
		
		if (this.BrilezoDialog != null) {
			this.BrilezoDialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					if (event.getCode() == KeyCode.ENTER) {
						close();
					}
					if (event.getCode() == KeyCode.ESCAPE) {
						close();
					}
				}
			});
		}
	}
	
	@FXML
	public void close() {
		// The dialog can be null, since setBrilezoDialog accepts null.
		if (this.BrilezoDialog != null) {
			this.BrilezoDialog.close();
		}
	}


}
