/*
 * Serves three search modes through one integer field, and setNumberOrPhone switches between them:
 * 1 searches by member number, 2 by phone number and 4 by WeChat member number. memberQuery puts
 * the field text into the matching one of three arguments for the member management controller and
 * leaves the other two empty.
 */
package info.brilezo.cate.controller.member;

import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class MemberQueryNumberOrPhoneController extends BrilezoController {

	public static String PANE_NAME = "member/member_query_number_or_phone";

	@FXML
	private BrilezoLabelFieldInteger textfieldMembersQuery;
	//用来区分使用本地会员编号、手机号还是微信会员编号
	private int flag;


	@Override
	protected void onControl() {

		// 限制输入长度
		textfieldMembersQuery.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Only phone mode caps the length at 11. Typing a 12th character restores the
				// previous 11-character text, and that reset fires this listener again with the
				// shorter value, so it stops there.
				if (flag == 2 && newValue.length() > 11) {
					textfieldMembersQuery.getTextField().setText(oldValue);
				}
			}
		});
	}

	public void setNumberOrPhone(int flag){
		//清空值
		textfieldMembersQuery.getTextField().setText("");
		this.flag = flag;
		if(flag==1){
			textfieldMembersQuery.setLabelText(CateAppManager.getInstance().getResourceBundle().getString("textfield_members_query_no"));
		}else if(flag == 2){
			textfieldMembersQuery.setLabelText(CateAppManager.getInstance().getResourceBundle().getString("label_field_queue_phone_num"));
		}else{
			textfieldMembersQuery.setLabelText("微信会员编号：");
		}

	}

	@FXML
	public void memberQuery() {
		// Only 1, 2 and 4 run a query, so while flag still holds its initial 0, before any
		// setNumberOrPhone call, this does nothing.
		if(flag==1){
			getController(MainMemberManageController.class).queryCardMemberOrPhone(textfieldMembersQuery.getTextField().getText(),"","");
		}else if(flag==2){
			getController(MainMemberManageController.class).queryCardMemberOrPhone("",textfieldMembersQuery.getTextField().getText(),"");
		}else if(flag == 4){
			getController(MainMemberManageController.class).queryCardMemberOrPhone("","",textfieldMembersQuery.getTextField().getText());
		}

	}
}
