/*
 * Hosts a member search area whose center pane is swapped by four toggle buttons in one group.
 * Each button's user data holds the name of the pane to load: the first button loads the
 * card-reading pane, and the other three share one text-entry pane. Picking a button loads its
 * pane into the center and, for the text-entry buttons, tells that pane which search mode to use.
 * The group is built in onCreate and listened to in onControl, so onCreate must run first.
 */
package info.brilezo.cate.controller.member;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

public class MemberQueryController extends BrilezoController {

	public static String PANE_NAME = "member/member_query";

	@FXML
	private BorderPane borderpanequeryMembers;
	@FXML
	private ToggleButton togglebuttonCreditCard;
	@FXML
	private ToggleButton togglebuttonMembersNo;
	@FXML
	private ToggleButton togglebuttonPhoneNumber;
	@FXML
	private ToggleButton togglebuttonnNumber;

	private ToggleGroup group;

	@Override
	protected void onCreate() {
		initData();
	}

	@Override
	protected void onControl() {

		// Runs on every selection change. The center pane is swapped before the mode is set, and
		// because three buttons share one pane name, only the mode number tells them apart: member
		// number gives 1, phone number 2 and the last button 4.
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {

				// 用户至少要选择一个
				if (newValue != null) {
					// 用户选择了一个
					CateAppManager.getInstance().changePane(newValue.getUserData().toString(),
							(Node node) -> borderpanequeryMembers.setCenter(node));
					if (togglebuttonMembersNo.isSelected()) {

						getController(MemberQueryNumberOrPhoneController.class).setNumberOrPhone(1);
					}

					if(togglebuttonPhoneNumber.isSelected()){
						getController(MemberQueryNumberOrPhoneController.class).setNumberOrPhone(2);

					}

					if(togglebuttonnNumber.isSelected()){
						getController(MemberQueryNumberOrPhoneController.class).setNumberOrPhone(4);
					}
				} else {
					// A null new value means the user clicked the selected button off, so the old
					// one is selected again and one button always stays on.
					oldValue.setSelected(true);
				}
			}
		});

	}

	/**
	 * The credit card button is selected in initData before the listener exists, so no change
	 * event loads its pane and it is loaded here instead.
	 */
	@Override
	protected void onStart() {
		// 默认进入时显示的是 显示输入本地卡号查询信用卡会员的页面

		CateAppManager.getInstance().changePane(togglebuttonCreditCard.getUserData().toString(),
				(Node node) -> borderpanequeryMembers.setCenter(node));
	}

	private void initData() {
		//设置用户数据
		togglebuttonCreditCard.setUserData(MemberQueryCreditCardController.PANE_NAME);
		togglebuttonMembersNo.setUserData(MemberQueryNumberOrPhoneController.PANE_NAME);
		togglebuttonPhoneNumber.setUserData(MemberQueryNumberOrPhoneController.PANE_NAME);
		togglebuttonnNumber.setUserData(MemberQueryNumberOrPhoneController.PANE_NAME);

		//设置组
		group = new ToggleGroup();
		togglebuttonCreditCard.setToggleGroup(group);
		togglebuttonMembersNo.setToggleGroup(group);
		togglebuttonPhoneNumber.setToggleGroup(group);
		togglebuttonnNumber.setToggleGroup(group);

		//设置默认显示第一个
		togglebuttonCreditCard.setSelected(true);

	}

}
