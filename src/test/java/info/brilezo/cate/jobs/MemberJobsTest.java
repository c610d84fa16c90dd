/*
 * Drives the cashier's member screens end to end and checks each outcome on three sides: the
 * visible nodes and toasts, the local tables through db(), and the cloud rows through shop(). Each
 * test reaches its screen through the static helpers at the bottom, which stand in for the
 * cashier's hands. openMembers, queryBy and openInformation chain into one another, and swipe
 * imitates a card reader typing on the read-card dialog. seedMember and row put members and
 * records into the cloud before the UI is opened. Each helper polls with waitFor until the UI has
 * caught up, so tests can call them back to back.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.answer;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.ctl;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.toast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.dialog.AddEntityCardController;
import info.brilezo.cate.controller.dialog.AddMemberController;
import info.brilezo.cate.controller.dialog.FindMemberInfoController;
import info.brilezo.cate.controller.dialog.MemberInfoUpdateController;
import info.brilezo.cate.controller.dialog.MemberResetPassDialogController;
import info.brilezo.cate.controller.dialog.MemberTopUp;
import info.brilezo.cate.controller.dialog.MemberTopUpResult;
import info.brilezo.cate.controller.dialog.MergeMemberController;
import info.brilezo.cate.controller.dialog.ReadCardController;
import info.brilezo.cate.controller.dialog.RepaymentController;
import info.brilezo.cate.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.cate.controller.dialog.UpdateCreditUserController;
import info.brilezo.cate.controller.listcell.CreditUserCellController;
import info.brilezo.cate.controller.listcell.MemberInformationCellController;
import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.controller.main.child.DebtorDisplayController;
import info.brilezo.cate.controller.member.MemberAdvancedQueryController;
import info.brilezo.cate.controller.member.MemberConsumptionDetailController;
import info.brilezo.cate.controller.member.MemberInformationController;
import info.brilezo.cate.controller.member.MemberQueryNumberOrPhoneController;
import info.brilezo.cate.controller.member.MemberWalletTopUpController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberWalletRecordData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.view.LabelCombobox;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** Members (MainMemberManage, member information, debtors, advanced query); look-ups and changes go through the cloud. */
class MemberJobsTest {

	@BeforeAll
	static void login() {
		// Runs once for the whole class, so every test starts already logged in with this account.
		CateTestProgram.login("dianzhang", "123456");
	}

	@AfterAll
	static void home() {
		// Returns to the home screen after the last test so that later test classes start from the
		// same place.
		CateTestProgram.home();
	}

	@Test
	void memberIsFoundByPhoneOrCard() {
		openMembers();
		// The list shows at least the three seeded members before any query, so the later equals
		// checks show the query really narrowed it.
		waitFor(() -> names().containsAll(List.of("陈小明", "刘芳", "赵强")));
		queryBy("togglebuttonPhoneNumber", "13900002222");
		waitFor(() -> names().equals(List.of("刘芳")));

		// The credit-card toggle and a click on the query pane's root lead to the read-card dialog
		// that swipe waits for.
		fx(() -> ((ToggleButton) node("togglebuttonCreditCard")).setSelected(true));
		fx(() -> node("borderpanequeryMembers").lookup("#rootPane").fireEvent(click()));
		swipe("A1B2C3D4");
		waitFor(() -> names().equals(List.of("陈小明")));
	}

	@Test
	void memberIsAdded() {
		openMembers();
		fx(() -> {
			ctl(MainMemberManageController.class).addMember();
			((TextField) node("textFieldAddMemberName")).setText("新会员");
			((TextField) node("textFieldAddMemberPhone")).setText("13600006661");
			((TextField) node("textFieldAddMemberNumber")).setText("770001");
			((PasswordField) node("passWordFieldAddPayPwd")).setText("123456");
			ctl(AddMemberController.class).AddSure();
		});
		toast("会员添加成功");
		JSONObject added = cloudMember("13600006661");
		assertEquals("新会员", added.getString("name"));
		// The stored pay password is the MD5 code of the typed password followed by a fixed
		// suffix, not the plain text.
		assertEquals(BrilezoUtilsMD5.getMD5Code("123456MD5_SALT_PLACEHOLDER"), added.getString("memberPayPwd"));
		// A new member gets level 1 when nothing else is chosen.
		assertEquals(1, added.getIntValue("memberLevelId"));
		queryBy("togglebuttonPhoneNumber", "13600006661");
		waitFor(() -> names().equals(List.of("新会员")));

		// the phone is checked before anything is sent, and the cloud refuses a phone twice
		fx(() -> {
			ctl(MainMemberManageController.class).addMember();
			((TextField) node("textFieldAddMemberName")).setText("重复");
			((TextField) node("textFieldAddMemberPhone")).setText("1360000");
			ctl(AddMemberController.class).AddSure();
		});
		toast(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_illegal"));
		fx(() -> {
			((TextField) node("textFieldAddMemberPhone")).setText("13600006661");
			ctl(AddMemberController.class).AddSure();
		});
		// The full phone passes the local check but matches the member just added, so this refusal
		// comes from the cloud.
		toast("该手机号已是会员");
		// Exactly one cloud row holds the phone, which shows the second attempt added nothing.
		assertEquals(1, shop().rows("memberList", m -> "13600006661".equals(m.getString("phone"))).size());
	}

	/** a card swiped after the details were typed keeps them: the member is added with both */
	@Test
	void memberIsAddedWithACardSwipedLast() {
		openMembers();
		fx(() -> {
			ctl(MainMemberManageController.class).addMember();
			((TextField) node("textFieldAddMemberName")).setText("刷卡客");
			((TextField) node("textFieldAddMemberPhone")).setText("13600006668");
			((TextField) node("textFieldAddMemberNumber")).setText("770002");
			// Clicking the swipe label opens the read-card dialog while the typed fields stay
			// filled in.
			node("labelAddMemberSwipingCard").fireEvent(click());
		});
		swipe("C0FFEE08");
		// The phone typed before the swipe is still there after the dialog closes.
		assertEquals("13600006668", fx(() -> ((TextField) node("textFieldAddMemberPhone")).getText()));
		fx(() -> ctl(AddMemberController.class).AddSure());
		toast("会员添加成功");
		JSONObject added = cloudMember("13600006668");
		assertEquals("刷卡客", added.getString("name"));
		assertEquals("770002", added.getString("cardNumber"));
		assertEquals("C0FFEE08", added.getString("chipNumber"));
	}

	@Test
	void aLostCardIsNotHandedToCheckout() {
		MemberInfoData lost = new MemberInfoData();
		// Status 3 is the value reporting a card lost sets in
		// cardIsSetReportedLostRemadeAndCombined.
		lost.setCardStatus(3);
		java.util.concurrent.atomic.AtomicReference<MemberInfoData> handed = new java.util.concurrent.atomic.AtomicReference<>();
		fx(() -> {
			CateDialogHelper.getInstance().loadDialogDataUrl(FindMemberInfoController.PANE_NAME).show();
			ctl(FindMemberInfoController.class).show(lost, BigDecimal.TEN, new java.util.ArrayList<>());
			// The listener is set after show and before onSure, so any hand-over from onSure would
			// reach it.
			ctl(FindMemberInfoController.class).setFindMemberInfoConfirmListener((member, cancel) -> handed.set(member));
			ctl(FindMemberInfoController.class).onSure();
		});
		// The listener never ran, so no member went on to checkout.
		assertEquals(null, handed.get());
		toast("查找不到会员信息，请查找会员！");
		CateTestProgram.closeDialogs();
	}

	@Test
	void walletIsToppedUpInCash() {
		// A wxUserId of 0, empty card and empty chip give a member known only by phone.
		JSONObject member = seedMember("充值客", "13600006662", "", "", 0);
		openMembers();
		queryBy("togglebuttonPhoneNumber", "13600006662");
		waitFor(() -> names().equals(List.of("充值客")));
		// Selecting the member in the list opens the wallet top-up pane, whose option combo is
		// awaited next.
		fx(() -> memberList().getSelectionModel().select(0));
		waitFor(() -> ctl(MemberWalletTopUpController.class) != null && node("labelcomboboxTopUp") != null);
		// The first top-up option is selected by default; its text shows a 100.00 payment with a
		// 10.00 gift.
		waitFor(() -> fx(() -> ((LabelCombobox<?>) node("labelcomboboxTopUp")).getCombobox().getSelectionModel().getSelectedIndex() == 0));
		assertEquals("充100.00送10.00", fx(() -> ((LabelCombobox<?>) node("labelcomboboxTopUp")).getCombobox().getSelectionModel().getSelectedItem().toString()));

		// less than the top-up's amount is refused
		fx(() -> ((BrilezoLabelFieldDecimal) node("textfieldMembersPaidIn")).getTextField().setText("99"));
		fx(() -> ctl(MemberWalletTopUpController.class).buttonCommit());
		toast(CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_commit"));

		fx(() -> {
			((BrilezoLabelFieldDecimal) node("textfieldMembersPaidIn")).getTextField().setText("120");
			// 120 paid against 100 due gives a change label holding 20.
			assertTrue(((Label) node("labelMembersZhaoling")).getText().contains("20"));
			ctl(MemberWalletTopUpController.class).buttonFull();
			ctl(MemberWalletTopUpController.class).buttonCommit();
			ctl(MemberTopUp.class).topupSure();
		});
		waitFor(() -> ctl(MemberTopUpResult.class) != null && ctl(MemberTopUpResult.class).getBrilezoDialog() != null
				&& ctl(MemberTopUpResult.class).getBrilezoDialog().isShowing());
		// The wallet holds 110: the 100 paid plus the option's 10 gift, with the 20 change not
		// counted.
		assertEquals(0, new BigDecimal("110").compareTo(CateTestProgram.shop().find("memberList", member.getLongValue("id")).getBigDecimal("remainAmount")));
		// The top-up's trade is the first member-module trade of this member in creation-time
		// order.
		OrderTradeData trade = db().getOrderTradeTable().getAllDataList("createTime").stream()
				.filter(t -> "member".equals(t.getModuleKey()) && t.getMemberId() == member.getLongValue("id")).findFirst().get();
		// The trade's paid amount is the option's 100, not the 120 handed over.
		assertEquals(0, new BigDecimal("100").compareTo(trade.getPaidAmount()));
		// The trade is tied to the current shift's work record.
		assertEquals(CateSerializableManager.getInstance().getWorkRecordDataId(), trade.getWorkRecordId());
		// A ticket naming the member reaches the printer the test program watches.
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains("充值客"));
		fx(() -> ctl(MemberTopUpResult.class).topupSure());
		openInformation("13600006662");
		// The same trade shows on the information page's recharge list with the cashier top-up
		// type.
		assertEquals("收银系统充值", type("listViewRechargeRecord", trade.getId(), "labelRechargeRecordListType"));
	}

	@Test
	void cardIsSetReportedLostRemadeAndCombined() {
		// Later waits read fields of this same object to see the card changes.
		JSONObject member = cloudMember("13900002222"); // the shop's WeChat member, with no card yet
		JSONObject card = seedMember("卡会员", "13600006664", "990002", "C0FFEE02", 0);
		// The seeded card member holds 50 in its wallet, which the merge below moves across.
		card.put("remainAmount", 50);
		// The wallet before the merge, used to check that it grows by exactly 50.
		BigDecimal wallet = member.getBigDecimal("remainAmount");
		openInformation("13900002222");
		// Without a card, setting or combining a card is offered and reporting a loss is not.
		assertTrue(fx(() -> node("buttonrSetCard").isVisible() && node("buttonrCombineCard").isVisible() && !node("buttonrReportLoss").isVisible()));

		fx(() -> ctl(MemberInformationController.class).buttonSetCard());
		fx(() -> {
			((BrilezoFieldInteger) node("textFieldAddMemberNumber")).setText("990001");
			node("labelAddMemberSwipingCard").fireEvent(click());
		});
		swipe("C0FFEE01");
		fx(() -> ctl(AddEntityCardController.class).AddSure());
		// Both the chip read by the swipe and the typed card number reach the member's cloud row.
		waitFor(() -> "C0FFEE01".equals(member.getString("chipNumber")) && "990001".equals(member.getString("cardNumber")));

		fx(() -> ctl(MemberInformationController.class).buttonrReportLoss());
		// Reporting the loss sets card status 3.
		waitFor(() -> member.getIntValue("cardStatus") == 3);
		fx(() -> ctl(MemberInformationController.class).buttonrRemakeCard());
		fx(() -> {
			((BrilezoFieldInteger) node("textFieldAddMemberNumber")).setText("990003");
			node("labelAddMemberSwipingCard").fireEvent(click());
		});
		swipe("C0FFEE03");
		fx(() -> ctl(AddEntityCardController.class).AddSure());
		// Remaking the card sets status 2 and replaces the card number with the new one.
		waitFor(() -> member.getIntValue("cardStatus") == 2 && "990003".equals(member.getString("cardNumber")));

		fx(() -> ctl(MemberInformationController.class).buttonCombineCard());
		fx(() -> {
			((TextField) node("textFieldMemberNum")).setText("990002");
			// The merge dialog finds the other member by its card number and shows its name before
			// paySure.
			ctl(MergeMemberController.class).query();
		});
		waitFor(() -> "卡会员".equals(((Label) node("labelWalletsPayName")).getText()));
		fx(() -> ctl(MergeMemberController.class).paySure());
		// The merge asks for confirmation, answered OK here.
		answer(ButtonType.OK);
		// The merged member is marked deleted in the cloud.
		waitFor(() -> card.getIntValue("isDelete") == 1);
		// After the merge the member holds the other member's chip.
		assertEquals("C0FFEE02", member.getString("chipNumber"));
		// The wallet is the old amount plus the merged member's 50.
		assertEquals(0, wallet.add(new BigDecimal("50")).compareTo(member.getBigDecimal("remainAmount")));
		// The information page refreshes to show the merged card's number.
		waitFor(() -> ((Label) node("labelMemberNumber")).getText().contains("990002"));
	}

	/** the card dialog opened again forgets the chip read last time: no swipe, no card */
	@Test
	void cardDialogAsksForASwipeEachTime() {
		// Seeded with a wxUserId of 6005 and no card, so the set-card button is available.
		seedMember("再开卡", "13600006665", "", "", 6005);
		openInformation("13600006665");
		fx(() -> {
			ctl(MemberInformationController.class).buttonSetCard();
			node("labelAddMemberSwipingCard").fireEvent(click());
		});
		swipe("C0FFEE05");
		fx(() -> {
			// Cancelling discards the chip just read; the dialog opened again starts with no chip.
			ctl(AddEntityCardController.class).AddCancel();
			ctl(MemberInformationController.class).buttonSetCard();
			((BrilezoFieldInteger) node("textFieldAddMemberNumber")).setText("990005");
			// Only a card number is typed here, with no swipe, so the add is refused.
			ctl(AddEntityCardController.class).AddSure();
		});
		toast("请刷卡!");
	}

	@Test
	void passwordIsResetDetailsEditedAndMemberDeleted() {
		// This phone is also seeded by cardDialogAsksForASwipeEachTime; openInformation needs
		// exactly one listed match for it.
		JSONObject member = seedMember("改密客", "13600006665", "", "", 0);
		openInformation("13600006665");

		fx(() -> {
			ctl(MemberInformationController.class).buttonRestPassword();
			((PasswordField) node("pfNewPassword")).setText("654321");
			((PasswordField) node("pfConfirmPassword")).setText("654320");
			// The two fields differ in their last digit, so the reset is refused.
			ctl(MemberResetPassDialogController.class).onConfirm();
		});
		toast("两次输入的密码不一致，请重新输入");
		fx(() -> {
			((PasswordField) node("pfConfirmPassword")).setText("654321");
			ctl(MemberResetPassDialogController.class).onConfirm();
		});
		// The new password is stored as the MD5 code of the password with the same fixed suffix
		// used when adding a member.
		waitFor(() -> BrilezoUtilsMD5.getMD5Code("654321MD5_SALT_PLACEHOLDER").equals(member.getString("memberPayPwd")));

		fx(() -> {
			ctl(MemberInformationController.class).onEdit();
			((TextField) node("textFieldName")).setText("改名客");
			ctl(MemberInfoUpdateController.class).onConfirm();
		});
		waitFor(() -> "改名客".equals(member.getString("name")));

		fx(() -> {
			ctl(MemberInformationController.class).buttonDelMember();
			// Deleting asks for confirmation through the shared confirm dialog.
			ctl(ShowAndConfirmInfoController.class).sure();
		});
		waitFor(() -> member.getIntValue("isDelete") == 1);
		openMembers();
		queryBy("togglebuttonPhoneNumber", "13600006665");
		// A deleted member is no longer found, so the empty-result toast shows.
		toast(CateAppManager.getInstance().getResourceBundle().getString("dialog_result_null"));
	}

	@Test
	void topUpOfThisShiftIsCancelled() {
		JSONObject member = seedMember("撤销客", "13600006666", "", "", 0);
		member.put("remainAmount", 110);
		// The record is a cash top-up of 100 with a 10 gift, matching the 110 just put in the
		// wallet, and was created 180000 ms (3 minutes) ago.
		JSONObject record = row(shop().newId(), "memberId", member.getLongValue("id"), "recordType", 1, "fromType", 2, "payType", "cash",
				"baseCash", 100, "giftCash", 10, "payCash", 100,
				"createTime", BrilezoUtilsDateTime.date2String(System.currentTimeMillis() - 180000, "yyyy-MM-dd HH:mm:ss"));
		shop().upsert("memberWalletRecordList", record);
		// the shift began before that top-up
		WorkRecordData shift = CateSerializableManager.getInstance().getWorkRecordData();
		Timestamp start = shift.getStartTime();
		// Moving the start to 600000 ms (10 minutes) ago puts the 3-minute-old top-up inside this
		// shift, which the cancel needs.
		shift.setStartTime(new Timestamp(System.currentTimeMillis() - 600000));
		try {
			openInformation("13600006666");
			ListView<MemberWalletRecordData> recharges = (ListView<MemberWalletRecordData>) node("listViewRechargeRecord");
			// The recharge list holds just the seeded record, checked by id, before it is
			// selected.
			waitFor(() -> recharges.getItems().size() == 1 && recharges.getItems().get(0).getId() == record.getLongValue("id"));
			fx(() -> {
				recharges.getSelectionModel().select(0);
				ctl(MemberInformationController.class).onReturn();
				ctl(ShowAndConfirmInfoController.class).sure();
			});
			toast("撤销充值成功");
			// The cancel takes out both base and gift: 110 minus 100 minus 10 leaves 0.
			assertEquals(0, BigDecimal.ZERO.compareTo(member.getBigDecimal("remainAmount")));
			assertEquals(1, record.getIntValue("isDelete"));
			// A refund ticket reaches the watched printer.
			waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains("退款"));
		} finally {
			// Runs even when an assertion fails, so other tests see the real shift start.
			shift.setStartTime(start);
		}
	}

	@Test
	void debtorRepaysInCashAndIsEdited() {
		openMembers();
		// Opens the debtor list, which replaces the root controller.
		fx(() -> ctl(MainMemberManageController.class).CreditQuery());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof DebtorDisplayController);
		ListView<CreditUserData> debtors = (ListView<CreditUserData>) node("lvDebtor");
		// The debtor is picked by user name from the loaded list; its repaid amount so far is kept
		// to check the increase.
		CreditUserData boss = debtors.getItems().stream().filter(d -> "张老板".equals(d.getUsername())).findFirst().get();
		BigDecimal backBefore = boss.getCreditBackAmount();
		CreditUserCellController cell = (CreditUserCellController) cell(debtors, d -> ((CreditUserData) d).getId() == boss.getId());

		fx(() -> {
			cell.repayment();
			((BrilezoLabelFieldDecimal) node("lfPayAmount")).getTextField().setText("10000");
			ctl(RepaymentController.class).onSure();
		});
		// 10000 is above what this debtor owes, so the repayment is refused before anything is
		// stored.
		toast("还款金额不能大于待还款金额");
		fx(() -> {
			((BrilezoLabelFieldDecimal) node("lfPayAmount")).getTextField().setText("100");
			ctl(RepaymentController.class).onSure();
		});
		CreditUserData repaid = db().getCreditUserTable().findDataById(boss.getId());
		// The local repaid amount rises by exactly the 100 just paid.
		assertEquals(0, backBefore.add(new BigDecimal("100")).compareTo(repaid.getCreditBackAmount()));
		assertTrue(db().getCreditRecordTable().findDataListByUserId(boss.getId()).stream()
				.anyMatch(r -> r.getRecordType() == 2 && r.getTradeId() != 0 && new BigDecimal("100").compareTo(r.getAmount()) == 0));
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains("还款金额：100.00\n支付方式：现金"));
		// The cloud keeps the amount as a string; it is parsed and compared until it equals the
		// local value.
		waitFor(() -> new BigDecimal(shop().find("creditUserList", boss.getId()).getString("creditBackAmount"))
				.compareTo(repaid.getCreditBackAmount()) == 0);

		fx(() -> {
			((CreditUserCellController) cell(debtors, d -> ((CreditUserData) d).getId() == boss.getId())).onEdit();
			((TextField) node("tfRemark")).setText("周结");
			ctl(UpdateCreditUserController.class).onSure();
		});
		// The remark edit is checked in the local credit-user table.
		assertEquals("周结", db().getCreditUserTable().findDataById(boss.getId()).getRemark());
		fx(() -> ctl(DebtorDisplayController.class).takeoutBack());
	}

	@Test
	void advancedQueryLeadsToAConsumptionDetail() {
		JSONObject member = seedMember("消费客", "13600006667", "", "", 0);
		// Fresh ids for a trade and its order so that the detail page can follow the chain from
		// wallet record to trade to order to dishes.
		long tradeId = shop().newId(), orderId = shop().newId();
		JSONObject trade = row(tradeId, "moduleKey", "eatIn", "userName", "王店长", "payableAmount", 58, "paidAmount", 58, "privilege", 0);
		shop().upsert("orderTradeList", trade);
		shop().upsert("orderList", row(orderId, "tradeId", tradeId, "tableName", "大厅01", "moduleKey", "eatIn"));
		// One dish line of 2 at 29, which is the 58 the trade and wallet record show.
		shop().upsert("orderDetailList", row(shop().newId(), "orderId", orderId, "name", "宫保鸡丁", "count", 2, "price", 29));
		// A type 2 record paid from the member wallet and tied to the trade, so it lands in the
		// consumption list.
		shop().upsert("memberWalletRecordList", row(shop().newId(), "memberId", member.getLongValue("id"), "tradeId", tradeId,
				"recordType", 2, "fromType", 5, "payType", "member_wallet", "payCash", 58));

		openByAdvancedQuery("13600006667", "消费客");
		ListView<MemberWalletRecordData> spent = (ListView<MemberWalletRecordData>) node("listViewConsumptionRecord");
		// Exactly one consumption record is listed, the one just seeded.
		waitFor(() -> spent.getItems().size() == 1);
		// Selecting it is enough to open the consumption detail page.
		fx(() -> spent.getSelectionModel().select(0));
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MemberConsumptionDetailController);
		assertEquals("大厅01", ((Label) node("labelTableName")).getText());
		assertEquals("￥58.00", ((Label) node("labelPaidAmount")).getText());
		// The detail list holds one row, the single seeded dish line.
		assertEquals(1, ((ListView<?>) node("listViewDetail")).getItems().size());
		fx(() -> ctl(MemberConsumptionDetailController.class).onBack());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MemberInformationController);
		// the shop's own records read their types
		openByAdvancedQuery("13900001111", "陈小明");
		// Records 40001 and 40002 belong to the shop's own member; their type labels are read here
		// as shown.
		assertEquals("收银系统充值", type("listViewRechargeRecord", 40001, "labelRechargeRecordListType"));
		assertEquals("堂食消费", type("listViewConsumptionRecord", 40002, "labelConsumptionRecordListType"));
		fx(() -> ctl(MemberInformationController.class).buttonBack());
	}

	// ------------------------------------------------------------ the cashier's hands

	static void openMembers() {
		// Goes to the main pane first, so the member module opens from any screen a test left
		// behind.
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> ctl(MainPaneController.class).initMember());
		// The member module's nodes load later, so the query toggle is awaited before it is
		// selected.
		waitFor(() -> ctl(MainMemberManageController.class) != null && node("togglebuttonMembersQuery") != null);
		fx(() -> ((ToggleButton) node("togglebuttonMembersQuery")).setSelected(true));
		// The phone toggle appears only once the query pane is shown.
		waitFor(() -> node("togglebuttonPhoneNumber") != null);
	}

	static ListView<MemberInfoData> memberList() {
		// The main member list, looked up by node id each time so a reloaded pane is still found.
		return (ListView<MemberInfoData>) node("listviewMembersInformation");
	}

	static List<String> names() {
		// Read on the FX thread so the items are not read while the UI is changing them.
		return fx(() -> memberList().getItems().stream().map(MemberInfoData::getName).collect(Collectors.toList()));
	}

	/** the query pane's toggle for number, phone or WeChat number, then the text and the query button */
	static void queryBy(String toggle, String text) {
		// The query toggle is selected again so the call also works after a test has opened other
		// pages.
		fx(() -> ((ToggleButton) node("togglebuttonMembersQuery")).setSelected(true));
		fx(() -> ((ToggleButton) node(toggle)).setSelected(true));
		// The query field appears after the toggle, so it is awaited before text is typed.
		waitFor(() -> node("textfieldMembersQuery") != null);
		fx(() -> {
			((BrilezoLabelFieldInteger) node("textfieldMembersQuery")).getTextField().setText(text);
			ctl(MemberQueryNumberOrPhoneController.class).memberQuery();
		});
	}

	/** the member's information page, through the list's check button */
	static void openInformation(String phone) {
		openMembers();
		queryBy("togglebuttonPhoneNumber", phone);
		// Waits until the list holds exactly one member with this phone, so the check button below
		// belongs to that member.
		waitFor(() -> names().size() == 1 && memberList().getItems().get(0).getPhone().equals(phone));
		// With a single listed member, matching any item finds that member's cell.
		fx(() -> ((MemberInformationCellController) cell(memberList(), m -> true)).buttonMemberCheck());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MemberInformationController);
	}

	/**
	 * Time of the last simulated swipe, shared by all tests in the class.
	 */
	private static long lastSwipe;

	/** a card swiped on the open card-reader dialog: the reader types the number and a return (one swipe in 2 s) */
	static void swipe(String number) {
		// A swipe only goes to a read-card dialog that is showing.
		waitFor(() -> ctl(ReadCardController.class) != null && ctl(ReadCardController.class).getBrilezoDialog().isShowing());
		// The extra 100 ms beyond the 2 s limit keeps back-to-back swipes from counting as one.
		waitFor(() -> System.currentTimeMillis() - lastSwipe > 2100);
		lastSwipe = System.currentTimeMillis();
		fx(() -> {
			Node root = ctl(ReadCardController.class).getBrilezoDialog().getScene().getRoot();
			// Each character plus a closing return becomes one KEY_TYPED event on the dialog's
			// root; "A1B2C3D4" sends nine events.
			for (char c : (number + "\r").toCharArray())
				Event.fireEvent(root, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
		});
	}

	/** the member's information page, through the advanced query's detail button */
	static void openByAdvancedQuery(String phone, String name) {
		openMembers();
		fx(() -> ctl(MainMemberManageController.class).advancedQuery());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MemberAdvancedQueryController);
		fx(() -> {
			((TextField) node("textFieldPhone")).setText(phone);
			ctl(MemberAdvancedQueryController.class).onQuery();
		});
		// The advanced query's own result list, separate from the main member list.
		ListView<MemberInfoData> found = (ListView<MemberInfoData>) node("listViewMember");
		// Waits for a single result with the expected name, so onDetail opens that member.
		waitFor(() -> found.getItems().size() == 1 && name.equals(found.getItems().get(0).getName()));
		fx(() -> {
			found.getSelectionModel().select(0);
			ctl(MemberAdvancedQueryController.class).onDetail();
		});
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MemberInformationController);
	}

	/** the type the cell of a record (by its id or its trade's) shows on the member's information page */
	static String type(String list, long id, String label) {
		// A record matches if either its own id or its trade id equals the number, so a trade id
		// found elsewhere can locate its wallet record.
		Object cell = cell((ListView<?>) node(list), r -> ((MemberWalletRecordData) r).getId() == id || ((MemberWalletRecordData) r).getTradeId() == id);
		// The label is read from the cell controller by field name and trimmed of padding.
		return fx(() -> ((Label) PayFirstJobsTest.field(cell, label)).getText().trim());
	}

	static MouseEvent click() {
		// A synthesized single primary-button click at 0,0, with the primary button down and no
		// modifier keys, enough for click handlers.
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false,
				false, true, false, false, null);
	}

	/** the controller of the first cell of the list showing an item that matches */
	static Object cell(ListView<?> list, Predicate<Object> item) {
		// An array holds the result because the lambda cannot assign a local variable.
		Object[] found = new Object[1];
		// Polls until a matching cell exists, since cells are created only once the list has laid
		// out its items.
		waitFor(() -> fx(() -> {
			// Laying out first makes the cells reflect the current items before they are looked
			// up.
			list.layout();
			for (Node n : list.lookupAll(".list-cell")) {
				BrilezoListCell<?> cell = (BrilezoListCell<?>) n;
				// Empty cells hold null and are skipped; each matching cell overwrites the result,
				// so with several matches the one visited last is returned.
				if (cell.getItem() != null && item.test(cell.getItem()))
					found[0] = cell.getController();
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/** a member the cloud already holds */
	static JSONObject seedMember(String name, String phone, String card, String chip, long wxUserId) {
		// Every member starts at level 1 with zero wallet, points and spending, card and member
		// status 1, and an empty pay password.
		JSONObject member = row(shop().newId(), "name", name, "phone", phone, "sex", 1, "cardNumber", card, "chipNumber", chip,
				"memberLevelId", 1, "remainAmount", 0, "remainPoint", 0, "spentAmount", 0, "cardStatus", 1, "memberStatus", 1,
				"wxUserId", wxUserId, "memberPayPwd", "", "birthday", "1990-01-01 00:00:00", "payCode", "");
		shop().upsert("memberList", member);
		return member;
	}

	/**
	 * The pairs alternate key and value, so their count must be even.
	 */
	static JSONObject row(long id, Object... pairs) {
		JSONObject row = new JSONObject();
		row.put("id", id);
		for (int i = 0; i < pairs.length; i += 2)
			row.put((String) pairs[i], pairs[i + 1]);
		// Both times use the same instant, formatted the way the cloud rows store them.
		String now = BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		// Only filled when the caller gave no createTime, which lets a test back-date a record.
		row.putIfAbsent("createTime", now);
		row.put("updateTime", now);
		// Set after the pairs, so every row starts not deleted and marked uploaded whatever the
		// pairs say.
		row.put("isDelete", 0);
		row.put("isUpload", 1);
		return row;
	}

	static JSONObject cloudMember(String phone) {
		// Waits until the cloud holds a row with this phone, then queries again and returns the
		// first match.
		waitFor(() -> !shop().rows("memberList", m -> phone.equals(m.getString("phone"))).isEmpty());
		return shop().rows("memberList", m -> phone.equals(m.getString("phone"))).get(0);
	}
}
