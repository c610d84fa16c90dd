/*
 * Collects delivery details for a takeout order in a JavaFX dialog: phone, name, sex, address,
 * shipping and packaging fees, booking time and remark. Each time the dialog starts, it fills the
 * fields from the takeout order held by CateSerializableManager, or clears them and shows the
 * current time when no order is stored. A phone lookup sends a request through the "cate" socket
 * client, and loadMemberInfo fills name, sex and the first address from the member data passed to
 * it. Confirming checks the fields, writes them into the order (creating one if needed), stores
 * the order back, notifies the confirm listener and closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.server.ActionLoadMemberInfoAddress;
import info.brilezo.cate.model.table.MemberAddressData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;

public class InputTakeoutInfoDialog extends BrilezoDialogController {
	
	// 外卖信息确认监听器
	public interface TakeoutInfoConfirmListener{
		void onConfirmListener();
	}
	
	/**
	 * onConfirm calls this without a check, so it has to be set before the user can confirm.
	 */
	private TakeoutInfoConfirmListener confirmListener;

	/**
	 * Supplied through setBrilezoDialog; onConfirm and onCancel close the dialog through it.
	 */
	private BrilezoDialog BrilezoDialog = null;

	@FXML
	ImageView imgSwitch;	
	@FXML
	Label lbSex;
	
	@FXML
	BrilezoLabelFieldInteger lfiCustomerPhone;
	@FXML
	BrilezoLabelFieldDecimal lfiShippingFee;
	@FXML
	BrilezoLabelFieldDecimal lfiPackagingFee;
	@FXML
	BrilezoLabelField lfiCustomerName;
	@FXML
	BrilezoLabelField lfiShippingAddress;
	@FXML
	BrilezoLabelField lfiRemark;
	
	// 性别，true为男，false为女
	private boolean sex = true;
	
	/**
	 * Holds the order being edited. It is null when no takeout order is stored yet, and onConfirm
	 * then creates one.
	 */
	private OrderInfoData orderInfoData;
	
	@FXML
	private FlowPane flowpaneTable;
	
	@FXML
	private BrilezoLabelField lfTime;

	/**
	 * Refreshed in onStartRepeat, so the "now" shown for a new order is the time the dialog was
	 * started.
	 */
	private Calendar calendar;
	
	/**
	 * Formats only to the minute, which is why onConfirm appends ":00" before calling
	 * Timestamp.valueOf.
	 */
	private SimpleDateFormat sdf;
	
	@Override
	protected void onCreate() {
		
		imgSwitch.setImage(new Image(BrilezoResourcesManager.getInstance().
				getDataImageInputStream("switch_sex_icon.png")));
	
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		// The field is read-only, so the time changes only through the picker opened by setTime.
		lfTime.getTextField().setEditable(false);
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		
		calendar=Calendar.getInstance();
		
		orderInfoData=CateSerializableManager.getInstance().
				getCurrTakeoutOrderInfoData();
		
		if (orderInfoData==null) {
		
			lfiCustomerPhone.getTextField().setText("");
			lfiShippingFee.getTextField().setText("");
			lfiPackagingFee.getTextField().setText("");
			lfiCustomerName.getTextField().setText("");
			lfiShippingAddress.getTextField().setText("");
			lfiRemark.getTextField().setText("");
			
			lfTime.getTextField().setText(sdf.format(calendar.getTime()));
		}
		else{
			lfiCustomerPhone.getTextField().setText(orderInfoData.getTelephone());
			lfiShippingFee.getTextField().setText(BrilezoUtilsBigDecimal.
					bigDecimal2String_2(orderInfoData.getFreight()));
			lfiPackagingFee.getTextField().setText(BrilezoUtilsBigDecimal.
					bigDecimal2String_2(orderInfoData.getPackageAmount()));
			lfiCustomerName.getTextField().setText(orderInfoData.getNickname());
			lfTime.getTextField().setText(sdf.format(orderInfoData.getBookingTime()));
			lfiShippingAddress.getTextField().setText(orderInfoData.getAddress());
			lfiRemark.getTextField().setText(orderInfoData.getRemark());
			
			// A booking time equal to CateTableData.DEFAULT_TIME is treated as unset, so the text
			// set a few lines above is replaced with the current time.
			if (orderInfoData.getBookingTime().equals(CateTableData.DEFAULT_TIME)) {
				lfTime.getTextField().setText(sdf.format(calendar.getTime()));
			}
		}
	}
	
	@Override
	protected void onControl() {
		
		// Keeps the phone to at most 11 characters by putting back the old text. For example,
		// typing a 12th digit restores the 11-digit value.
		lfiCustomerPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {  
			  
	        @Override  
	        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {  
	        		if(newValue.length() > 11) {
	        			lfiCustomerPhone.getTextField().setText(oldValue);
	        		}
	        }  
	    });
		
		lfTime.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				setTime();
			}
		});			

		// The inner text field is registered as well as the label field, so a click on either one
		// opens the picker.
		lfTime.getTextField().setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				setTime();
			}
		});
	}

	private void setTime() {
		// Shows the picker first and then looks up its controller by class to attach the listener.
		// The chosen time is written back with the same minute-precision format.
		CateDialogHelper.getInstance().loadDialogDataUrl("dialog/date_time_picker").show();
		
		BrilezoController.getController(DateTimePickerController.class).
				setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {
			
			@Override
			public void onGetTime(Calendar calendar) {
				
				lfTime.getTextField().setText(sdf.format(calendar.getTime()));
			}
		});
	}
	
	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}
	
	@FXML
	public void onLoadExist() {
		
		String phone=lfiCustomerPhone.getTextField().getText().
				toString().trim();
		
		if (!phone.isEmpty()) {
			
			ActionLoadMemberInfoAddress loadMember=new ActionLoadMemberInfoAddress();
			loadMember.setPhone(phone);
			
			// Sends action code 6009 carrying the phone. The reply is not handled in this method.
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().
					writeJsonData(new BrilezoSocketData().setAction(6009).setData(loadMember));
		}
		else{
			
			// 弹出一个轻提示框
			CateDialogHelper.getInstance().showToastDialog("请输入电话号码！", 1);
			
			lfiCustomerPhone.getTextField().requestFocus();
		}
	}
	
	// 加载会员信息
	public void loadMemberInfo(MemberInfoData memberInfoData,
			ArrayList<MemberAddressData> addressList){
		
		if (memberInfoData!=null) {
			
			lfiCustomerName.getTextField().setText(memberInfoData.getName());
			// A sex value of 1 maps to male and any other value to female. initSex then updates
			// the label.
			sex=memberInfoData.getSex()==1?true:false;
			initSex();
			
			// 客户可能有多个收货地址，取第一个
			if (addressList.size()>0) {
				
				// Only the first address is used. A null entry clears the field. Otherwise
				// province, city, district and address are joined without separators and then
				// trimmed. An empty list leaves the field as it was.
				MemberAddressData memberAddressData=addressList.get(0);
				
				if (memberAddressData==null) {
					lfiShippingAddress.getTextField().setText("");
				} else {
					lfiShippingAddress.getTextField().setText(new StringBuilder(
							memberAddressData.getProvince()).
							append(memberAddressData.getCity()).
							append(memberAddressData.getDistrict()).
							append(memberAddressData.getAddress()).
							toString().trim());
				}
			}
		}
		else{
			CateDialogHelper.getInstance().
					showToastDialog(CateAppManager.getInstance().getResourceBundle().
					getString("dialog_not_found_member_info"), 1);
		}
	}
	
	@FXML
	public void onOverWriteExist() {
		
		String name=lfiCustomerName.getTextField().getText().toString().trim();
		String phone=lfiCustomerPhone.getTextField().getText().toString().trim();
		String address=lfiShippingAddress.getTextField().getText().toString().trim();
		
		// Performs only the same completeness and phone checks as onConfirm and shows a toast on
		// failure. It changes neither the order nor the fields.
		if (name.isEmpty()||
				phone.isEmpty()||
				address.isEmpty()) {
			
			CateDialogHelper.getInstance().
				showToastDialog(CateAppManager.getInstance().getResourceBundle().
						getString("dialog_input_completion_info"), 1);
		}
		else{
			// Accepts exactly 11 digits: a three-digit prefix from the listed groups (for example
			// 13x, 150–153, 155–159, 199) followed by 8 digits.
			if (!phone.matches("^((13[0-9])|(15[0-35-9])|"
					+ "(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$")) {

				CateDialogHelper.getInstance().
					showToastDialog(CateAppManager.getInstance().
							getResourceBundle().getString("dialog_phone_format_error"), 1);
			}
		}
	}
	
	@FXML
	public void onConfirm() {
		
		String name = lfiCustomerName.getTextField().getText().toString().trim();
		String phone = lfiCustomerPhone.getTextField().getText().toString().trim();
		String address = lfiShippingAddress.getTextField().getText().toString().trim();
		
		if (name.isEmpty() ||
			phone.isEmpty() ||
			address.isEmpty()) {
			
			CateDialogHelper.getInstance().
				showToastDialog(CateAppManager.getInstance().getResourceBundle().
						getString("dialog_input_completion_info"), 1);

		}
		else{
			
			// Uses a wider prefix set than onOverWriteExist: any third digit after 13, 14, 15, 17
			// and 18, plus 199. matches() must cover the whole string, so the pattern still
			// requires 11 digits in total.
			if (!phone.matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[9]))\\d{8}")) {

				CateDialogHelper.getInstance().
					showToastDialog(CateAppManager.getInstance().
							getResourceBundle().getString("dialog_phone_format_error"), 1);
			}
			else{					
				if (orderInfoData==null) {
					orderInfoData=CateAppManager.getInstance().getRestaurantWorker().
							createOrderInfoData("takeOut");
				}
				
				orderInfoData.setNickname(name);
				orderInfoData.setTelephone(phone);
				orderInfoData.setAddress(address);
				// Turns the minute-precision text into the form Timestamp.valueOf expects; for
				// example, "… 09:30" becomes "… 09:30:00".
				orderInfoData.setBookingTime(Timestamp.valueOf(String.
						format("%s:00", lfTime.getTextField().getText())));
				
				String ShipFee=lfiShippingFee.getTextField().getText().toString().trim();
				// A lone "." is skipped, so the order keeps its previous freight. Any other text,
				// including an empty string, is passed to getBigDecimal.
				if (!ShipFee.contentEquals(".")) {
					
					orderInfoData.setFreight(BrilezoUtilsBigDecimal.getBigDecimal(ShipFee));
				}
				
				String PackageFee=lfiPackagingFee.getTextField().getText().toString().trim();
				if (!PackageFee.contentEquals(".")) {
					
					orderInfoData.setPackageAmount(BrilezoUtilsBigDecimal.getBigDecimal(PackageFee));
				}
					
				orderInfoData.setRemark(lfiRemark.getTextField().getText().toString().trim());
				
				// 保存外卖信息
				CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(orderInfoData);
				
				// 通知并关闭
				confirmListener.onConfirmListener();
				// The dialog closes only after the order is saved and the listener has run.
				BrilezoDialog.close();
			}
		}
	}
	
	@FXML
	public void onCancel() {
		
		// Field edits reach orderInfoData only in onConfirm, so cancelling leaves the stored order
		// unchanged.
		BrilezoDialog.close();
	}
	
	@FXML
	public void onSexChange() {
		
		if (sex) {
			sex=false;
		}
		else{
			sex=true;
		}
		
		initSex();
	}
	
	/**
	 * Shows the localized male or female label for the current sex flag. onConfirm does not write
	 * this flag into the order.
	 */
	private void initSex(){
		
		if (sex) {
			lbSex.setText(CateAppManager.getInstance().getResourceBundle().
					getString("label_male"));
		}
		else{
			lbSex.setText(CateAppManager.getInstance().getResourceBundle().
					getString("label_female"));
		}
	}

	public TakeoutInfoConfirmListener getOnConfirmListener() {
		return confirmListener;
	}

	/**
	 * The listener set here is what onConfirm calls after it saves the order.
	 */
	public void setOnConfirmListener(TakeoutInfoConfirmListener onConfirmListener) {
		this.confirmListener = onConfirmListener;
	}
}
