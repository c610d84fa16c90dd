/*
 * Renders one member row in the advanced member query list. The selection icon follows the item's
 * select flag, and card status, card numbers, contact details, balance and creation date fill the
 * labels. The two radio images and the date format are created once per cell controller and reused
 * for every row it shows.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MemberAdvancedQueryCellController implements BrilezoListCellController<MemberInfoData>{

	public static final String	PANE_NAME							= "listcell/member_advanced_query_list_cell";

	@FXML
	private ImageView			imageViewIssueChoice;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListCode;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListStatus;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListNumber;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListName;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListPhone;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListAcount;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListCreateTime;
	@SuppressWarnings("unused")
	@FXML
	private Label				labelMemberIssueListOldNumber;
	/**
	 * Both icons are loaded once per controller, so redrawing a row only swaps the image
	 * reference.
	 */
	private Image				imageYes 							= BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png");
	private Image				imageNo 							= BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png");
	private DateFormat	        df									= new SimpleDateFormat("yyyy-MM-dd");
	
	public void initialize(URL location, ResourceBundle resources) {
		
	}

	@Override
	public void initView(int index, MemberInfoData item, boolean empty) {
		if (item.isSelect()) {
			imageViewIssueChoice.setImage(imageYes);
		} else {
			imageViewIssueChoice.setImage(imageNo);
		}
		labelMemberIssueListCode.setText(String.valueOf(index + 1));
		// A card status of 1 shows the bundle's "no" text; every other status shows "yes".
		labelMemberIssueListStatus.setText(item.getCardStatus() == 1 ? CateAppManager.getInstance().getResourceBundle().getString("no") : CateAppManager.getInstance().getResourceBundle().getString("yes"));
		labelMemberIssueListNumber.setText(item.getCardNumber());
		labelMemberIssueListName.setText(item.getName());
		labelMemberIssueListPhone.setText(item.getPhone());
		// The balance is shown through plain string conversion, with no fixed number of decimals.
		labelMemberIssueListAcount.setText(item.getRemainAmount() + "");
		// Only the date part is shown, e.g. 2023-05-04. The create time must not be null.
		labelMemberIssueListCreateTime.setText(df.format(item.getCreateTime()));
		// An empty old card number shows "--". The value must be non-null, because isEmpty is
		// called on it directly.
		labelMemberIssueListOldNumber.setText(item.getOldCardNumber().isEmpty()? "--":item.getOldCardNumber());		
	}

}
