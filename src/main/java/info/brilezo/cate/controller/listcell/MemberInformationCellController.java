/*
 * Fills one row of the member list with position, card number, name, member kind, phone, balance
 * and total spent, and lets the row's button open that member in the member management screen.
 * initialize must run first, because it saves the FXML label texts that initView later uses as
 * format patterns.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberInformationCellController implements
		BrilezoListCellController<MemberInfoData> {
	 
	public static final String PANE_NAME = "listcell/member_information_list_cell";

	@FXML
	private Label labelMembersiInformationListCode;

	@FXML
	private Label labelMembersiInformationListNo;

	@FXML  
	private Label labelMembersiInformationListName;

	@FXML
	private Label labelMembersiInformationListPhoneNum;

	@FXML
	private Label labelMembersiInformationListWallet;

	@FXML
	private Label labelMembersiInformationListCumulative;
	
	@FXML
	private Label labelMembersiInformationType;
	
	/**
	 * Format pattern taken from the label's FXML text before initView overwrites that text.
	 */
	private String labelMembersiInformationListWalletText; 
	
	private String labelMembersiInformationListCumulativeText;

	@FXML
	public void buttonMemberCheck() {
		BrilezoController.getController(MainMemberManageController.class)
				.go2Information(item);
	}
	
	/**
	 * The row's current member, kept so buttonMemberCheck opens whichever member initView bound
	 * last.
	 */
	private MemberInfoData item;

	public void initialize(URL location, ResourceBundle resources) {
		labelMembersiInformationListWalletText = labelMembersiInformationListWallet.getText();
		labelMembersiInformationListCumulativeText = labelMembersiInformationListCumulative.getText();
	}

	@Override
	public void initView(int index, MemberInfoData item, boolean empty) {
		this.item = item;
		labelMembersiInformationListCode.setText(String.valueOf(index + 1));
		labelMembersiInformationListNo.setText(item.getCardNumber().isEmpty() ? "--" : item.getCardNumber());
		labelMembersiInformationListName.setText(item.getName());
		// A wxUserId of 0 marks a physical-card member, and any other value marks a WeChat member.
		labelMembersiInformationType.setText(item.getWxUserId()==0l? "实体卡会员":"微信会员");
		labelMembersiInformationListPhoneNum.setText(item.getPhone().isEmpty() ? "--" : item.getPhone());
		// compareTo ignores scale, so 0, 0.0 and 0.00 all show a dash. A balance of 12.5 is passed
		// to String.format with the saved pattern.
		labelMembersiInformationListWallet.setText(item.getRemainAmount().compareTo(new BigDecimal("0.00"))==0?"--":String.format(labelMembersiInformationListWalletText,item.getRemainAmount()));
		labelMembersiInformationListCumulative.setText(item.getSpentAmount().compareTo(new BigDecimal("0.00"))==0?"--":String.format(labelMembersiInformationListCumulativeText,item.getSpentAmount()));
	}
}
