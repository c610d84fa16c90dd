/*
 * Collects takeout delivery details and saves them as the current takeout order in
 * CateSerializableManager: customer name, phone, address, remark, packaging and delivery fees, and
 * a booking day and time. onCreate builds the day toggle group and a fixed list of seven
 * address-book entries. onStartRepeat refills the fields from the stored order, or resets them
 * when there is none, and onControl wires the listeners that guard input and show the address
 * list. onSure validates, creates an order when none is loaded, copies the values in, stores it
 * and closes the dialog. group is only assigned in onCreate, so onCreate must run before
 * onControl.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.MemberAddressData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class InputTakeoutInfoNewController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/input_takeout_info_new";

	private BrilezoDialog dialog;

	@FXML
	private BrilezoLabelField lfName, lfDistributionTime;

	@FXML
	private BrilezoLabelFieldInteger lfPhone;

	@FXML
	private ListView<MemberAddressData> listViewInfo;

	// 通讯录成员列表
	private ObservableList<MemberAddressData> obMemberAddressList;

	// 通讯录成员 集合
	private ArrayList<MemberAddressData> memberAddressDatas;

	@FXML
	private TextArea taAddress, taRemark;

	@FXML
	private ToggleButton tbDay1, tbDay2, tbDay3;

	// 组件：分组
	private ToggleGroup group;

	@FXML
	private LabelTextFieldLabelPane ltlPackage, ltlDistribution;

	// 外卖订单信息
	private OrderInfoData orderInfoData;

	// 日期获取
	@FXML
	private Calendar calendar;

	@Override
	protected void onCreate() {

		// The time field is filled only by onStartRepeat or by the picker opened in setTime, so
		// typing into it is blocked.
		lfDistributionTime.getTextField().setEditable(false);

		// 组件：分组
		group = new ToggleGroup();
		tbDay1.setToggleGroup(group);
		tbDay2.setToggleGroup(group);
		tbDay3.setToggleGroup(group);

		// Each entry is drawn with the named list-cell layout instead of the default text cell.
		listViewInfo.setCellFactory(BrilezoListCell.forListView(MemberAddressData.class,
				"listcell/input_member_address_list_cell"));

		// Each call to onCreate replaces the list with these seven fixed entries, and
		// showMemverAddressInfo later shows at most the first six.
		memberAddressDatas = new ArrayList<MemberAddressData>();

		MemberAddressData data1 = new MemberAddressData();
		data1.setAddress("示例市示例区示例路1号");
		data1.setPhone("13000000001");
		data1.setName("张三");

		MemberAddressData data2 = new MemberAddressData();
		data2.setAddress("示例市示例区示例路1号");
		data2.setPhone("13000000002");
		data2.setName("张三");

		MemberAddressData data3 = new MemberAddressData();
		data3.setAddress("示例市示例区示例路1号");
		data3.setPhone("13000000003");
		data3.setName("张三");

		MemberAddressData data4 = new MemberAddressData();
		data4.setAddress("示例市示例区示例路1号");
		data4.setPhone("13000000004");
		data4.setName("张三");

		MemberAddressData data5 = new MemberAddressData();
		data5.setAddress("示例市示例区示例路1号");
		data5.setPhone("13000000005");
		data5.setName("张三");

		MemberAddressData data6 = new MemberAddressData();
		data6.setAddress("示例市示例区示例路1号");
		data6.setPhone("13000000006");
		data6.setName("张三");

		MemberAddressData data7 = new MemberAddressData();
		data7.setAddress("示例市示例区示例路1号");
		data7.setPhone("13000000006");
		data7.setName("张三");

		memberAddressDatas.add(data1);
		memberAddressDatas.add(data2);
		memberAddressDatas.add(data3);
		memberAddressDatas.add(data4);
		memberAddressDatas.add(data5);
		memberAddressDatas.add(data6);
		memberAddressDatas.add(data7);

	}

	@Override
	protected void onStartRepeat() {

		// 地址设置
		taAddress.setText("配送地址：");

		// 备注设置
		taRemark.setText("备注：");

		// 设置今明后几号
		tbDay1.setText(BrilezoUtilsDateTime.getCurrentDate("dd" + "日"));
		// 1000*60*60*24 is 86,400,000 ms, one day, so this button shows tomorrow's day of month,
		// e.g. "06日" when the first shows "05日". The third adds 172,800,000 ms for the day after,
		// which still fits in an int.
		tbDay2.setText(BrilezoUtilsDateTime.date2String(
				BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24, "dd" + "日"));
		tbDay3.setText(BrilezoUtilsDateTime.date2String(
				BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24 * 2, "dd" + "日"));

		calendar = Calendar.getInstance();

		// The stored takeout order, if any, decides whether the fields are reset or prefilled, and
		// onSure later edits this same object.
		orderInfoData = CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();

		// With no stored order every field returns to its blank state: empty text, the bare
		// prefixes, the current time and today selected.
		if (orderInfoData == null) {

			lfPhone.getTextField().setText("");
			ltlPackage.getTextField().setText("");
			ltlDistribution.getTextField().setText("");
			lfName.getTextField().setText("");
			taAddress.setText("配送地址：");
			taRemark.setText("备注：");
			lfDistributionTime.getTextField().setText(BrilezoUtilsDateTime.getCurrentDate("HH:mm"));
			tbDay1.setSelected(true);

		} else {

			lfPhone.getTextField().setText(orderInfoData.getTelephone());
			ltlPackage.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount()));
			ltlDistribution.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getFreight()));
			lfName.getTextField().setText(orderInfoData.getNickname());
			lfDistributionTime.getTextField()
					.setText(BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "HH:mm"));
			taAddress.setText(String.format("配送地址：%s", orderInfoData.getAddress()));
			taRemark.setText(String.format("备注：%s", orderInfoData.getRemark()));

			// Only the yyyy-MM-dd part is compared with today, tomorrow and the day after to pick
			// a toggle. A booking on any other day falls back to the first button while the field
			// keeps its stored HH:mm.
			String date = BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd");

			if (date.equals(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"))) {
				tbDay1.setSelected(true);
			} else if (date.equals(BrilezoUtilsDateTime
					.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24, "yyyy-MM-dd"))) {
				tbDay2.setSelected(true);
			} else if (date.equals(BrilezoUtilsDateTime.date2String(
					BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24 * 2, "yyyy-MM-dd"))) {
				tbDay3.setSelected(true);
			} else {
				tbDay1.setSelected(true);
			}

			// 设置时间
			if (orderInfoData.getBookingTime().equals(CateTableData.DEFAULT_TIME)) {
				lfDistributionTime.getTextField().setText(BrilezoUtilsDateTime.getCurrentDate("HH:mm"));
			}
		}

	}

	@Override
	protected void onControl() {

		// 得到焦点时监听
		lfPhone.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				// Gaining focus with a non-blank phone shows the address list, and losing focus
				// hides it; setManaged(false) also frees the list's space in the layout.
				if (newValue) {

					if (!lfPhone.getTextField().getText().trim().isEmpty()) {
						showMemverAddressInfo();
					}

				} else {
					listViewInfo.setManaged(false);
					listViewInfo.setVisible(false);
				}
			}
		});

		// 修改地址文本域时顶格
		taAddress.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// An edit that would cut into the five-character address prefix is undone by
				// restoring the old text, which lets onSure always strip the first five
				// characters.
				if (newValue.length() < 5) {
					taAddress.setText(oldValue);
				}
			}
		});

		// 修改备注文本域时顶格
		taRemark.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// The same guard protects the three-character remark prefix that onSure strips.
				if (newValue.length() < 3) {
					taRemark.setText(oldValue);
				}
			}
		});

		// 电话框输入监听通讯信息
		lfPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// Text longer than 11 characters is reverted, and the revert fires this listener
				// again with the old text.
				if (newValue != null && !newValue.trim().isEmpty() && newValue.length() > 11) {
					lfPhone.getTextField().setText(oldValue);
				}

				// 显示通讯录
				showMemverAddressInfo();
			}
		});

		// 列表监听
		listViewInfo.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MemberAddressData>() {

					@Override
					public void changed(ObservableValue<? extends MemberAddressData> observable,
							MemberAddressData oldValue, MemberAddressData newValue) {

						// Picking an entry fills phone, name and address. Setting the phone text
						// fires the phone listener, which rebuilds the list.
						if (newValue != null) {
							lfPhone.getTextField().setText(newValue.getPhone());
							lfName.getTextField().setText(newValue.getName());
							taAddress.setText(String.format("配送地址：%s", newValue.getAddress()));
						}
					}
				});

		// 配送时间设置
		lfDistributionTime.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				setTime();
			}
		});

		lfDistributionTime.getTextField().setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				setTime();
			}

		});

		// 组件：分组
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A ToggleGroup lets the selected button be clicked off, leaving no selection.
				// Reselecting the previous toggle keeps one day chosen at all times.
				if (newValue == null)
				{
					oldValue.setSelected(true);
				}
			}
		});

		ltlPackage.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// The whole text must be digits with at most two decimals and not above 100000.
				// "12.5" and "100000" pass, "12.345" fails the pattern, and "100001" compares as 1
				// and is reverted. A lone "." or "-" is rejected before parsing.
				if (newValue.equals("-") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
						|| BrilezoUtilsBigDecimal.getBigDecimal(newValue)
								.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100000")) == 1)
				{
					ltlPackage.getTextField().setText(oldValue);
				}
			}
		});

		ltlDistribution.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// Same rules as the packaging fee: at most two decimals and no more than 100000.
				if (newValue.equals("-") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
						|| BrilezoUtilsBigDecimal.getBigDecimal(newValue)
								.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100000")) == 1)
				{
					ltlDistribution.getTextField().setText(oldValue);
				}
			}
		});

	}

	// 设置获取时间
	private void setTime() {

		// The picker is shown first and its listener registered afterwards. The callback keeps
		// only HH:mm, because the day comes from the toggle buttons.
		CateDialogHelper.getInstance().loadDialogDataUrl(DateTimePickerController.PANE_NAME).show();

		BrilezoController.getController(DateTimePickerController.class)
				.setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {

					@Override
					public void onGetTime(Calendar calendar) {
						lfDistributionTime.getTextField().setText(BrilezoUtilsDateTime
								.date2String(calendar.getTime().getTime(), "HH:mm"));
					}

				});

	}

	// 显示通讯录地址
	private void showMemverAddressInfo() {

		// The list is visible only when there are entries and the phone field has non-blank text.
		if (memberAddressDatas.size() > 0 && !lfPhone.getTextField().getText().trim().isEmpty()){
			listViewInfo.setManaged(true);
			listViewInfo.setVisible(true);
		}else{
			listViewInfo.setManaged(false);
			listViewInfo.setVisible(false);
		}
		// Items are rebuilt from the first six entries in list order, without matching them to the
		// typed phone. With the seven entries from onCreate, the last one is never shown.
		listViewInfo.getItems().clear();
		ArrayList<MemberAddressData> datas = new ArrayList<MemberAddressData>();
		for (MemberAddressData data : memberAddressDatas)
		{
			if (datas.size() < 6)
			{
				datas.add(data);
			}
		}

		obMemberAddressList = FXCollections.observableArrayList(datas);
		listViewInfo.setItems(obMemberAddressList);

	}

	// 获取电话
	public String getPhone() {
		// Returns the trimmed phone text, or an empty string when the field text is null.
		return lfPhone.getTextField().getText() == null ? "" : lfPhone.getTextField().getText().trim();
	}

	@Override
	protected void onStart() {
		// Focusing the phone field fires its focus listener, which shows the address list if the
		// field already holds a phone.
		lfPhone.getTextField().requestFocus();
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onSure() {

		// These strip the five-character address prefix and the three-character remark prefix kept
		// by the onControl listeners; e.g. "配送地址：X路1号" yields "X路1号".
		String address = taAddress.getText().trim().substring(5, taAddress.getText().trim().length());
		String remark = taRemark.getText().trim().substring(3, taRemark.getText().trim().length());
		String name = lfName.getTextField().getText().trim();
		String phone = lfPhone.getTextField().getText().trim();

		// A missing name, phone or address shows the completion toast, and a phone failing the
		// pattern shows the format toast. In both cases the dialog stays open.
		if (!name.isEmpty() && !phone.isEmpty() && !address.isEmpty())
		{
			// The pattern needs exactly 11 digits: 13x, 14x, 15x, 17x, 18x or 199, then eight more
			// digits. For example 13000000001 matches, while 12000000001 does not.
			if (phone.matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[9]))\\d{8}"))
			{

				// With no stored takeout order a new one of type "takeOut" is created; otherwise
				// the stored object is edited in place.
				if (orderInfoData == null)
				{
					orderInfoData = CateAppManager.getInstance().getRestaurantWorker()
							.createOrderInfoData("takeOut");
				}
				orderInfoData.setNickname(name);
				orderInfoData.setTelephone(phone);
				orderInfoData.setAddress(address);

				// The date defaults to today. The selected toggle picks today, today plus
				// 86,400,000 ms, or today plus 172,800,000 ms.
				String date = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
				if (tbDay1.isSelected())
				{
					date = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
				} else if (tbDay2.isSelected()) {
					date = BrilezoUtilsDateTime.date2String(
							BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24, "yyyy-MM-dd");
				} else if (tbDay3.isSelected()) {
					date = BrilezoUtilsDateTime.date2String(
							BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24 * 2, "yyyy-MM-dd");
				}

				// Timestamp.valueOf needs yyyy-MM-dd HH:mm:ss, so ":00" seconds are appended to
				// the HH:mm field; e.g. "14:30" becomes "14:30:00". Text in any other shape throws
				// IllegalArgumentException.
				orderInfoData.setBookingTime(Timestamp.valueOf(String.format("%s %s:00", date, lfDistributionTime.getTextField().getText())));

				String ShipFee = ltlDistribution.getTextField().getText().trim();
				// A lone dot leaves the existing fee unchanged instead of being parsed.
				if (!ShipFee.contentEquals(".")) {
					orderInfoData.setFreight(BrilezoUtilsBigDecimal.getBigDecimal(ShipFee));
				}

				String PackageFee = ltlPackage.getTextField().getText().trim();
				if (!PackageFee.contentEquals(".")) {
					orderInfoData.setPackageAmount(BrilezoUtilsBigDecimal.getBigDecimal(PackageFee));
				}
				orderInfoData.setRemark(remark);

				// Storing the order makes onStartRepeat prefill these values the next time the
				// dialog opens.
				CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(orderInfoData);

				dialog.close();

			} else {
				CateDialogHelper.getInstance().showToastDialog(
						CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
			}

		} else {
			CateDialogHelper.getInstance()
					.showToastDialog(CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_input_completion_info"), 1);
		}

	}

	@FXML
	public void onCancel() {
		// The dialog closes only if one was attached through setBrilezoDialog.
		if (dialog != null) {
			dialog.close();
		}
	}

}
