/*
 * Drives the running program's checkout screen the way a cashier would, one payment or bill change
 * per test. Each test places an order with PayFirstJobsTest.placeOrder, which lands on
 * CheckoutController. It then picks a payment cell or opens a dialog, and checks the trade stored
 * in the database, the front printer's tickets or the test cloud's records. Helpers at the end
 * simulate a scanner, member lookup, the cloud's answer to an online payment, and detection of an
 * open dialog. Nearly every UI access goes through fx, and every asynchronous result is awaited
 * with waitFor, because cloud calls, saving and printing finish after the triggering call returns.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.ticketsOf;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static info.brilezo.cate.jobs.PayFirstJobsTest.FRONT;
import static info.brilezo.cate.jobs.PayFirstJobsTest.answer;
import static info.brilezo.cate.jobs.PayFirstJobsTest.back;
import static info.brilezo.cate.jobs.PayFirstJobsTest.checkoutKey;
import static info.brilezo.cate.jobs.PayFirstJobsTest.clickCell;
import static info.brilezo.cate.jobs.PayFirstJobsTest.confirmCheckout;
import static info.brilezo.cate.jobs.PayFirstJobsTest.field;
import static info.brilezo.cate.jobs.PayFirstJobsTest.handle;
import static info.brilezo.cate.jobs.PayFirstJobsTest.money;
import static info.brilezo.cate.jobs.PayFirstJobsTest.payCash;
import static info.brilezo.cate.jobs.PayFirstJobsTest.placeOrder;
import static info.brilezo.cate.jobs.PayFirstJobsTest.pressNode;
import static info.brilezo.cate.jobs.PayFirstJobsTest.property;
import static info.brilezo.cate.jobs.PayFirstJobsTest.root;
import static info.brilezo.cate.jobs.PayFirstJobsTest.tradeOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.cate.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.cate.controller.dialog.CheckoutRemarkController;
import info.brilezo.cate.controller.dialog.CouponPaperController;
import info.brilezo.cate.controller.dialog.FindDebtorController;
import info.brilezo.cate.controller.dialog.MemberPayController;
import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.cate.controller.dialog.ScanCodeFindCardController;
import info.brilezo.cate.controller.dialog.ScanCodePayController;
import info.brilezo.cate.controller.dialog.VerifyCouponsController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The checkout screen (CheckoutController), reached from a pay-first order. */
class CheckoutJobsTest {

	@BeforeAll
	static void payFirst() {
		// Puts the program into the same setup PayFirstJobsTest uses, so placeOrder ends on the
		// checkout screen instead of a table view.
		PayFirstJobsTest.payFirst();
	}

	@AfterAll
	static void tablesFirst() {
		// Undoes payFirst after the last test, so later test classes do not inherit this setup.
		PayFirstJobsTest.tablesFirst();
	}

	@Test
	void aScanCodePaymentWaitsForTheCustomerThenChecksOut() {
		OrderInfoData order = placeOrder("大厅01", "红烧排骨");
		payType("wx");
		scan(ScanCodePayController.class, "134567890123456789");
		// The program hands the scanned payment to the cloud, which holds it unpaid until
		// cloudSays answers; the order is matched by its id and the trade id is taken from the
		// held record.
		long tradeId = waitForCloudPayment(order.getId());
		waitFor(() -> showing(OnlinePayStatusController.class));
		// the customer has not paid yet
		assertEquals(0L, db().getOrderInfoTable().findDataById(order.getId()).getTradeId());
		// Settles the held payment; only after this does the program store a trade for the order.
		cloudSays(tradeId, true);
		OrderTradeData trade = tradeOf(order.getId());
		assertEquals(tradeId, trade.getId());
		assertEquals("wx", trade.getPayTypeList());
		// A single 红烧排骨 costs 48.00, with no discount on this path.
		assertEquals("48.00", money(trade.getIncomeAmount()));
		waitFor(() -> ticketsOf(FRONT).contains("流水号：" + tradeId));
		// the cashier confirms the success shown on the pay status
		waitFor(() -> fx(() -> ((Button) field(BrilezoController.getController(OnlinePayStatusController.class), "btnBlue")).getText().startsWith("确认支付成功")));
		// Confirming the pay status dialog is what leaves the checkout screen; until then root()
		// is still the CheckoutController.
		handle(OnlinePayStatusController.class, "blueButtonAction");
		waitFor(() -> !(root() instanceof CheckoutController));
	}

	@Test
	void anAggregateCodeIsPaidByItsPrefixAndADeclinedOneLeavesTheOrderUnpaid() {
		// With this switch on, a code's prefix picks the wallet instead of the chosen cell; the
		// finally block turns it off so later tests pay wx as wx.
		CateXmlConfig.getUserConfig().setValue("switch_wx_alia_combine", true);
		try {
			OrderInfoData order = placeOrder("大厅02", "红烧排骨");
			payType("wx");
			// 28… is an Alipay code
			scan(ScanCodePayController.class, "284567890123456789");
			long tradeId = waitForCloudPayment(order.getId());
			// The cashier chose wx, yet the payment is recorded as alipay, which shows the prefix
			// decided.
			assertEquals("alipay", cloudPayment(tradeId).getString("payType"));
			cloudSays(tradeId, false);
			// Both conditions are needed: the program must have dropped its pending entry for the
			// trade, and the dialog must offer to pay again, before the order can be checked as
			// still unpaid.
			waitFor(() -> !pendingPayment(tradeId) && fx(() -> ((Button) field(BrilezoController.getController(OnlinePayStatusController.class), "btnRePay")).isVisible()));
			assertEquals(0L, db().getOrderInfoTable().findDataById(order.getId()).getTradeId());
			// Cancelling the status dialog and leaving the checkout screen keep this unpaid order
			// from blocking the next test.
			handle(OnlinePayStatusController.class, "onCancel");
			back();
		} finally {
			CateXmlConfig.getUserConfig().setValue("switch_wx_alia_combine", false);
		}
	}

	@Test
	void aBankCardPaymentIsRecordedAsCardPay() {
		OrderInfoData order = placeOrder("大厅03", "凉拌木耳");
		payType("union");
		pressNode("btnFull");
		checkoutKey();
		confirmCheckout();
		assertEquals("union", tradeOf(order.getId()).getPayTypeList());
	}

	@Test
	void theMemberWalletPaysOnceThePasswordIsRightAndTheCloudDebits() {
		OrderInfoData order = placeOrder("大厅04", "红烧排骨");
		// The balance is read before paying so the debit can be checked as a difference rather
		// than a fixed number.
		BigDecimal balance = cloudMember(30001).getBigDecimal("remainAmount");
		findMember("13900001111");
		payType("member_wallet");
		waitFor(() -> showing(MemberPayController.class));
		// A wrong password: the dialog must still be open afterwards.
		enterPassword("654321");
		// a wrong password is refused: the dialog stays open
		assertTrue(showing(MemberPayController.class));
		enterPassword("123456");
		OrderTradeData trade = tradeOf(order.getId());
		assertEquals("member_wallet", trade.getPayTypeList());
		// level 2 members get 10 % off
		assertEquals("43.20", money(trade.getIncomeAmount()));
		// the cloud debits the wallet as the program's request reaches it
		String left = money(balance.subtract(trade.getIncomeAmount()));
		// The cloud debit arrives after the trade is saved, so this polls the shop's member record
		// instead of asserting at once.
		waitFor(() -> left.equals(money(cloudMember(30001).getBigDecimal("remainAmount"))));
		waitFor(() -> !(root() instanceof CheckoutController));
		// the ticket shows the balance left after paying
		waitFor(() -> ticketsOf(FRONT).contains("流水号：" + trade.getId()));
		// (?s) lets . cross line breaks, [^号]* stops the match at the next line containing 号 so
		// the balance must sit on this trade's own ticket, and the dot is escaped so it matches
		// only a literal point.
		assertTrue(ticketsOf(FRONT).matches("(?s).*流水号：" + trade.getId() + "[^号]*会员余额：" + left.replace(".", "\\.") + ".*"));
	}

	@Test
	void aDebtorIsChargedWithTheOrder() {
		OrderInfoData order = placeOrder("大厅05", "凉拌木耳");
		// Debtor 2 must be the first hit of payByDebtor's name search; its balance owed is read
		// before paying.
		CreditUserData debtor = db().getCreditUserTable().findDataById(2);
		BigDecimal before = debtor.getCreditPayAmount();
		payByDebtor();
		OrderTradeData trade = tradeOf(order.getId());
		assertEquals("credit", trade.getPayTypeList());
		// Both sides get scale 2 because BigDecimal.equals compares scale: 16 and 16.00 would
		// differ. The added 16 is the price of 凉拌木耳.
		assertEquals(before.add(new BigDecimal("16")).setScale(2),
				db().getCreditUserTable().findDataById(2).getCreditPayAmount().setScale(2));
		waitFor(() -> !(root() instanceof CheckoutController));
	}

	/** pays on credit, by the debtor 张老板 */
	private void payByDebtor() {
		// Choosing credit opens the debtor search dialog; the name is typed into the wrapped text
		// field and searched, then the first result is confirmed.
		payType("credit");
		waitFor(() -> showing(FindDebtorController.class));
		fx(() -> {
			((TextField) property(node("lfName"), "getTextField")).setText("张老板");
			BrilezoController.getController(FindDebtorController.class).onFindOrSave();
		});
		ListView<CreditUserData> debtors = (ListView<CreditUserData>) node("lvDebtor");
		// The search fills the list after onFindOrSave returns, so selecting before it fills would
		// pick nothing.
		waitFor(() -> fx(() -> !debtors.getItems().isEmpty()));
		fx(() -> {
			debtors.getSelectionModel().select(0);
			BrilezoController.getController(FindDebtorController.class).onSure();
		});
	}

	/** the checkout asks for a manager, who does not come: the debtor owes nothing more */
	@Test
	void aDebtorIsNotChargedWhenTheCheckoutIsNotAuthorised() {
		placeOrder("大厅05", "凉拌木耳");
		BigDecimal before = db().getCreditUserTable().findDataById(2).getCreditPayAmount();
		// Removes the checkout permission from the logged-in staff and returns the old list; the
		// finally block writes it back, so an exception cannot leave the account restricted.
		String permissions = TablesJobsTest.withoutPermission("eat_checkout");
		try {
			payByDebtor();
			waitFor(() -> showing(PermissionVerificationController.class));
			// Cancelling the manager check stops the credit checkout before anything is charged.
			fx(() -> BrilezoController.getController(PermissionVerificationController.class).onCancel());
		} finally {
			info.brilezo.cate.core.manager.CateSerializableManager.getInstance().getCurStaffAccountData().setPermissionList(permissions);
		}
		// compareTo ignores scale, so an unchanged amount passes whatever its scale.
		assertEquals(0, before.compareTo(db().getCreditUserTable().findDataById(2).getCreditPayAmount()));
		back();
	}

	/** a comp whose checkout a manager does not authorise: the bill is still due in full */
	@Test
	void anUnauthorisedCompLeavesTheBillDue() {
		OrderInfoData order = placeOrder("大厅06", "红烧排骨");
		String permissions = TablesJobsTest.withoutPermission("eat_checkout");
		try {
			// The comp is chosen while the staff lacks eat_checkout, so its confirmation asks for
			// a manager.
			payType("free");
			waitFor(() -> showing(CheckoutOrderFreeController.class));
			fx(() -> {
				// Selects the toggle whose text is the comp reason, then confirms the comp dialog.
				for (Node n : ((Pane) node("flowContent")).getChildren())
					if ("店长招待".equals(((ToggleButton) n).getText()))
						((ToggleButton) n).setSelected(true);
				BrilezoController.getController(CheckoutOrderFreeController.class).onConfirm();
			});
			waitFor(() -> showing(PermissionVerificationController.class));
			fx(() -> BrilezoController.getController(PermissionVerificationController.class).onCancel());
		} finally {
			info.brilezo.cate.core.manager.CateSerializableManager.getInstance().getCurStaffAccountData().setPermissionList(permissions);
		}
		// Pays in cash with nothing typed, expecting the full amount to be taken, which checks
		// that the refused comp left no discount behind.
		payCash("");
		assertEquals("48.00", money(tradeOf(order.getId()).getIncomeAmount()));
	}

	@Test
	void anOrderIsCompedWithAReason() {
		OrderInfoData order = placeOrder("大厅06", "红烧排骨");
		payType("free");
		waitFor(() -> showing(CheckoutOrderFreeController.class));
		fx(() -> {
			for (Node n : ((Pane) node("flowContent")).getChildren())
				if ("店长招待".equals(((ToggleButton) n).getText()))
					((ToggleButton) n).setSelected(true);
			BrilezoController.getController(CheckoutOrderFreeController.class).onConfirm();
		});
		OrderTradeData trade = tradeOf(order.getId());
		assertEquals("free", trade.getPayTypeList());
		// A confirmed comp stores the trade as free with nothing taken in.
		assertEquals("0.00", money(trade.getIncomeAmount()));
		waitFor(() -> !(root() instanceof CheckoutController));
	}

	@Test
	void cashIsKeyedOnThePadAndTheChangeIsPrinted() {
		OrderInfoData order = placeOrder("牡丹厅", "扬州炒饭");
		payType("cash");
		// The pad's digit keys are siblings under btnCheckout's parent; the button labelled with
		// each key is fired, so 5 then 0 enters 50.
		for (String key : new String[] {"5", "0"})
			fx(() -> ((Pane) node("btnCheckout").getParent()).lookupAll(".button").stream()
					.filter(b -> key.equals(((Button) b).getText())).findFirst().ifPresent(b -> ((Button) b).fire()));
		// 50 paid against 22.00 for 扬州炒饭 gives 28.00 change, shown before checkout.
		assertTrue(fx(() -> ((Label) node("lableChange")).getText()).contains("28.00"));
		checkoutKey();
		confirmCheckout();
		OrderTradeData trade = tradeOf(order.getId());
		assertEquals("22.00", money(trade.getIncomeAmount()));
		assertEquals("28.00", money(trade.getChangeAmount()));
		waitFor(() -> ticketsOf(FRONT).contains("流水号：" + trade.getId()));
		assertTrue(ticketsOf(FRONT).contains("找零：28.00"));
		assertTrue(ticketsOf(FRONT).contains("支付方式：现金"));
	}

	@Test
	void aDiscountACouponAndTheRoundOffLowerTheAmountDue() {
		// 48 + 16 + 2 = 66.00 for the three dishes.
		OrderInfoData order = placeOrder("芙蓉厅", "红烧排骨", "凉拌木耳", "米饭");
		// 66.00 at 90 % is 59.40, less 5.00 is 54.40, rounded off to 54.00
		fx(() -> BrilezoController.getController(CheckoutController.class).onConponDiscount());
		fx(() -> {
			((TextField) node("lfDiscount")).setText("90");
			((TextField) node("lfCoupon")).setText("5");
			BrilezoController.getController(CheckoutDiscountCouponController.class).onSure();
		});
		fx(() -> BrilezoController.getController(CheckoutController.class).onMoLing());
		payCash("");
		OrderTradeData trade = tradeOf(order.getId());
		assertEquals("54.00", money(trade.getIncomeAmount()));
		// The 0.40 dropped by the round-off is stored apart from the discount.
		assertEquals("0.40", money(trade.getOrderZeroAmount()));
		waitFor(() -> ticketsOf(FRONT).contains("流水号：" + trade.getId()));
		// The ticket's 11.60 is 6.60 from the 90 % discount plus the 5.00 coupon; the 0.40
		// round-off is not part of it.
		assertTrue(ticketsOf(FRONT).matches("(?s).*流水号：" + trade.getId() + "[^号]*优惠金额：11\\.60.*"));
	}

	@Test
	void aPaperCouponAndAMembersCouponComeOffTheBill() {
		// 48 + 48 + 16 = 112.00; less 10 is 102.00 and less 20 is 82.00.
		OrderInfoData order = placeOrder("大厅03", "红烧排骨", "红烧排骨", "凉拌木耳");
		// the paper coupon handed in: 10 off from 50
		clickCell("flowPaneCoupon", c -> (Long) property(c, "getId") == 3);
		waitFor(() -> showing(CouponPaperController.class));
		handle(CouponPaperController.class, "onConfirm");
		answer(ButtonType.OK);
		// the member's coupon, by its number: 20 off from 100
		fx(() -> BrilezoController.getController(CheckoutController.class).onVerifyCoupon());
		// The coupon number goes through the scan dialog, then the member's coupon list is
		// confirmed.
		scan(ScanCodeFindCardController.class, "CP100001");
		waitFor(() -> showing(VerifyCouponsController.class));
		handle(VerifyCouponsController.class, "onConfirm");
		payCash("");
		assertEquals("82.00", money(tradeOf(order.getId()).getIncomeAmount()));
		// The cloud marks the member's coupon used after the checkout, so this polls.
		waitFor(() -> CateTestProgram.shop().find("memberCouponList", 50001).getIntValue("used") == 1);
	}

	/** a paper coupon whose weekly slots leave out today reads 使用期限不符 and may only be forced */
	@Test
	void aPaperCouponOutsideItsSlotsIsShownAsNotUsableNow() {
		// A cash coupon of 10, valid for eat-in over a range that includes today; only its weekly
		// slot excludes today.
		CouponData coupon = new CouponData();
		coupon.setTitle("明日券");
		coupon.setCardType("CASH");
		coupon.setCashAmount(new BigDecimal("10"));
		coupon.setModuleKey("eatIn");
		coupon.setCouponStartTime("2024-01-01");
		coupon.setCouponExpireTime("2030-12-31");
		// tomorrow's weekday (0 Sunday to 6 Saturday), all day
		coupon.setLimitUseTime("[{\"date\":[" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + "],\"startTime\":0,\"endTime\":2359}]");
		fx(() -> {
			// The dialog is loaded and shown directly, with a bill of 100 and no coupons used
			// before, without going through the checkout screen.
			CateDialogHelper.getInstance().loadDialogDataUrl(CouponPaperController.PANE_NAME).show();
			BrilezoController.getController(CouponPaperController.class).initData("eatIn", new BigDecimal("100"), coupon, false, new ArrayList<>());
		});
		assertEquals("使用期限不符 不可使用", fx(() -> ((Label) field(BrilezoController.getController(CouponPaperController.class), "lbVerifyAble")).getText()));
		// The confirm button stays visible although the coupon is not usable now, so it can still
		// be forced.
		assertTrue(fx(() -> ((Button) field(BrilezoController.getController(CouponPaperController.class), "buttonConfirm")).isVisible()));
		// The dialog was opened outside any screen, so it is closed here explicitly.
		CateTestProgram.closeDialogs();
	}

	@Test
	void aMemberIsFoundByPhoneAndAnUnknownNumberFindsNone() {
		placeOrder("兰花厅", "红烧排骨");
		findMember("13900001111");
		assertEquals("陈小明", fx(() -> ((Label) node("lbMemberName")).getText()));
		// The balance label must contain the cloud's figure formatted by money().
		assertTrue(fx(() -> ((Label) node("lbMemberBalance")).getText()).contains(money(cloudMember(30001).getBigDecimal("remainAmount"))));
		// a new search drops the member found before; this number belongs to no member
		fx(() -> {
			((TextField) node("lfMemberNum")).setText("13955555555");
			BrilezoController.getController(CheckoutController.class).onMemberQuery();
		});
		// OK dismisses the alert about the unknown number.
		answer(ButtonType.OK);
		waitFor(() -> fx(() -> ((Label) node("lbMemberName")).getText().isEmpty()));
		// The controller's payMember field is read directly, confirming the earlier member was
		// dropped and not just hidden.
		assertEquals(null, fx(() -> field(BrilezoController.getController(CheckoutController.class), "payMember")));
		back();
	}

	@Test
	void dishesAreReturnedAndTheRemarkAndOrderInfoAreKept() {
		// 48 + 2 + 2 = 52.00 before anything is returned.
		OrderInfoData order = placeOrder("大厅01", "红烧排骨", "米饭", "米饭");
		// one of the two rice: its row shows one left, and 取消 leaves both
		fx(() -> BrilezoController.getController(CheckoutController.class).onFoodBack());
		waitFor(() -> showing(CheckoutOrderFoodBackController.class));
		ListView<OrderDetailData> lines = (ListView<OrderDetailData>) node("listViewOrder");
		returnOne(lines, "米饭");
		// The count label on the row updates after the click, so the row is looked up again until
		// it shows 1.
		waitFor(() -> {
			Node rice = returnRow(lines, "米饭");
			return "1".equals(fx(() -> ((Label) rice.lookup("#lbCount")).getText()));
		});
		// Cancelling must leave the rice line at its full count of 2.
		handle(CheckoutOrderFoodBackController.class, "onCancel");
		assertEquals(2, fx(() -> lines.getItems().stream().filter(d -> "米饭".equals(d.getProductName())).findFirst().get().getCount()));
		// The return dialog is opened again and this time confirmed, so one rice is returned for
		// good.
		fx(() -> BrilezoController.getController(CheckoutController.class).onFoodBack());
		returnOne(lines, "米饭");
		handle(CheckoutOrderFoodBackController.class, "onConfirm");
		// a remark, then three guests on the order info
		fx(() -> BrilezoController.getController(CheckoutController.class).onRemark());
		fx(() -> {
			((TextArea) node("taRemark")).setText("少放辣");
			BrilezoController.getController(CheckoutRemarkController.class).onSure();
		});
		// A synthetic primary single click on the order info grid, which opens the order info
		// dialog.
		fx(() -> node("gridPaneOrderInfo").fireEvent(new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 0,
				0, 0, 0, javafx.scene.input.MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false,
				false, null)));
		waitFor(() -> showing(CheckoutOrderInfoController.class));
		fx(() -> {
			((TextField) property(node("lfPeopleCount"), "getTextField")).setText("3");
			BrilezoController.getController(CheckoutOrderInfoController.class).onConfirm();
		});
		// The people count is saved after the dialog confirms, so the database is polled.
		waitFor(() -> db().getOrderInfoTable().findDataById(order.getId()).getPeopleCount() == 3);
		payCash("");
		OrderInfoData paid = db().getOrderInfoTable().findDataById(order.getId());
		// 52.00 less the returned 2.00 rice is 50.00.
		assertEquals("50.00", money(tradeOf(order.getId()).getIncomeAmount()));
		assertEquals("少放辣", paid.getRemark());
		OrderDetailData rice = db().getOrderDetailTable().findDataListByOrderId(order.getId()).stream()
				.filter(d -> "米饭".equals(d.getProductName())).findFirst().get();
		assertEquals(1, rice.getCount());
		// The stored rice line keeps one and records one cancelled rather than being split or
		// removed.
		assertEquals(1, rice.getCancelCount());
	}

	/** the return dialog's + on the dish's row: one more of it to return */
	static void returnOne(ListView<OrderDetailData> lines, String dish) {
		// Waits until the dish's row is drawn, then fires its add button, which adds one more of
		// that dish to return.
		Node row = returnRow(lines, dish);
		fx(() -> ((Button) row.lookup("#buttonAdd")).fire());
	}

	@SuppressWarnings("unchecked")
	static Node returnRow(ListView<OrderDetailData> lines, String dish) {
		// the dialog's rows are drawn on a later pulse
		Node[] row = new Node[1];
		// Rendered cells are found by style class; empty cells have a null item and are skipped.
		// The one-element array carries the result out of the lambda, and the lookup repeats until
		// a row is found.
		waitFor(() -> (row[0] = fx(() -> lines.lookupAll(".list-cell").stream().map(c -> (ListCell<OrderDetailData>) c)
				.filter(c -> c.getItem() != null && dish.equals(c.getItem().getProductName())).findFirst().map(ListCell::getGraphic).orElse(null))) != null);
		return row[0];
	}

	@Test
	void thePreCheckoutCanBeDeclinedAndOnceConfirmedItsBillIsPrintedAndTheOrderStaysOpen() {
		OrderInfoData order = placeOrder("大厅02", "凉拌木耳");
		// The table's pre-checkout flag is saved so it can be shown unchanged after declining.
		int flag = db().getSubbranchTableTable().findDataById(order.getTableId()).getHasPreCheckout();
		fx(() -> BrilezoController.getController(CheckoutController.class).onPreCheckout());
		waitFor(() -> showing(PreCheckOutConfirmController.class));
		// 取消 closes the question: still on the checkout screen, the table not marked
		fx(() -> ((Button) BrilezoController.getController(PreCheckOutConfirmController.class).getBrilezoDialog().getScene().getRoot()
				.lookupAll(".button").stream().filter(b -> "取消".equals(((Button) b).getText())).findFirst().get()).fire());
		assertFalse(showing(PreCheckOutConfirmController.class));
		assertTrue(root() instanceof CheckoutController);
		assertEquals(flag, db().getSubbranchTableTable().findDataById(order.getTableId()).getHasPreCheckout());
		fx(() -> BrilezoController.getController(CheckoutController.class).onPreCheckout());
		waitFor(() -> showing(PreCheckOutConfirmController.class));
		// Confirming prints the pre-checkout bill and leaves the screen, yet the order's trade id
		// stays 0: no payment is recorded.
		fx(() -> BrilezoController.getController(PreCheckOutConfirmController.class).onConfirm());
		waitFor(() -> !(root() instanceof CheckoutController));
		waitFor(() -> ticketsOf(FRONT).contains("单号：" + order.getId()) && ticketsOf(FRONT).contains("预结"));
		assertEquals(0L, db().getOrderInfoTable().findDataById(order.getId()).getTradeId());
	}

	@Test
	void aCashierWithoutCompRightsNeedsAManagersPassword() {
		// The cashier account lacks the comp right; the finally block logs the manager back in for
		// the tests after this one.
		CateTestProgram.login("shouyin", "111111");
		try {
			placeOrder("大厅05", "米饭");
			payType("free");
			waitFor(() -> showing(PermissionVerificationController.class));
			fx(() -> {
				ComboBox<StaffAccountData> staff = (ComboBox<StaffAccountData>) node("comboboxAccount");
				// The manager account is chosen by its login and a wrong password is tried first;
				// its alert is dismissed and the verification dialog must stay open.
				staff.getSelectionModel().select(staff.getItems().stream().filter(s -> "dianzhang".equals(s.getAccount())).findFirst().get());
				((PasswordField) node("pwdField")).setText("111111");
				BrilezoController.getController(PermissionVerificationController.class).onConfirm();
			});
			answer(ButtonType.OK);
			assertTrue(showing(PermissionVerificationController.class));
			fx(() -> {
				((PasswordField) node("pwdField")).setText("123456");
				BrilezoController.getController(PermissionVerificationController.class).onConfirm();
			});
			waitFor(() -> showing(CheckoutOrderFreeController.class));
			fx(() -> BrilezoController.getController(CheckoutOrderFreeController.class).onCancel());
			back();
		} finally {
			CateTestProgram.login("dianzhang", "123456");
		}
	}

	// ------------------------------------------------------------ the cashier's steps

	static void payType(String type) {
		// Clicks the payment cell whose getPayType matches, such as cash, wx or credit.
		clickCell("flowPanePayment", p -> type.equals(property(p, "getPayType")));
	}

	/** the member box: phone number, then the query key; waits for the cloud's answer */
	static void findMember(String phone) {
		// The phone toggle is selected first so the query reads the number as a phone; waiting for
		// payMember covers the cloud's delayed answer.
		fx(() -> {
			((ToggleButton) node("tbMemberPhone")).setSelected(true);
			((TextField) node("lfMemberNum")).setText(phone);
			BrilezoController.getController(CheckoutController.class).onMemberQuery();
		});
		waitFor(() -> fx(() -> field(BrilezoController.getController(CheckoutController.class), "payMember") != null));
	}

	static void enterPassword(String password) {
		fx(() -> {
			((PasswordField) node("pfPayPwd")).setText(password);
			// Sets the wallet password and confirms; a wrong one leaves the dialog open.
			BrilezoController.getController(MemberPayController.class).onConfirm();
		});
	}

	/** a scanner gun types the code into the dialog and ends it with a return */
	static void scan(Class<? extends BrilezoDialogController> dialog, String code) {
		// Waits for the dialog and for its currentTime to be over two seconds old, then types the
		// code and a carriage return as KEY_TYPED events on the scene root.
		waitFor(() -> showing(dialog));
		// the dialog takes one scan in two seconds
		waitFor(() -> System.currentTimeMillis() - (Long) field(BrilezoController.getController(dialog), "currentTime") > 2000);
		fx(() -> {
			Node target = BrilezoController.getController(dialog).getBrilezoDialog().getScene().getRoot();
			for (char c : (code + "\r").toCharArray())
				target.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
		});
	}

	static boolean showing(Class<? extends BrilezoDialogController> dialog) {
		// A controller not yet loaded counts as not showing rather than failing.
		return fx(() -> BrilezoController.getController(dialog) != null
				&& BrilezoController.getController(dialog).getBrilezoDialog().isShowing());
	}

	/** the cloud stand-in's online payments, by trade id */
	@SuppressWarnings("unchecked")
	static Map<Long, JSONObject> cloudPayments() {
		// Reads the test cloud's private payment map by reflection; the map is keyed by trade id.
		return (Map<Long, JSONObject>) field(field(CateTestProgram.cloud(), "reader"), "payments");
	}

	static JSONObject cloudPayment(long tradeId) {
		// Read under the map's own lock, as waitForCloudPayment does, because it is also written
		// outside the test thread.
		synchronized (cloudPayments()) {
			return cloudPayments().get(tradeId);
		}
	}

	/** the trade id of the order's payment the cloud is holding */
	static long waitForCloudPayment(long orderId) {
		long[] tradeId = new long[1];
		waitFor(() -> {
			synchronized (cloudPayments()) {
				// Takes the first held payment whose orderId matches; a trade id of 0 means none
				// has arrived, so waitFor tries again.
				cloudPayments().values().stream().filter(p -> p.getLongValue("orderId") == orderId).findFirst()
						.ifPresent(p -> tradeId[0] = p.getLongValue("tradeId"));
			}
			return tradeId[0] != 0;
		});
		return tradeId[0];
	}

	/** the cloud console's "paid"/"fail" */
	static void cloudSays(long tradeId, boolean paid) {
		try {
			Object reader = field(CateTestProgram.cloud(), "reader");
			// finishPayment(long, boolean, String) is private and called by reflection; the
			// decline reason is sent only when paid is false, and the call must return true.
			java.lang.reflect.Method finish = reader.getClass().getDeclaredMethod("finishPayment", long.class, boolean.class,
					String.class);
			finish.setAccessible(true);
			assertTrue((Boolean) finish.invoke(reader, tradeId, paid, paid ? "" : "顾客未完成支付"));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean pendingPayment(long tradeId) {
		// The program keeps a map of online payments still awaiting an answer, keyed by trade id;
		// its entry going away shows the decline was handled.
		return info.brilezo.cate.core.manager.CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().containsKey(tradeId);
	}

	static JSONObject cloudMember(long id) {
		// Reads the member with this id from the shop's member list.
		return CateTestProgram.shop().find("memberList", id);
	}
}
