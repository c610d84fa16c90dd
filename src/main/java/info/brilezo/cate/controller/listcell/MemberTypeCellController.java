/*
 * Shows a member type's name in a list row. index and empty are ignored and initialize does
 * nothing, so each row only mirrors the given item's name.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.MemberTypeName;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberTypeCellController implements
		BrilezoListCellController<MemberTypeName> {

	public static final String PANE_NAME = "listcell/member_type_list_cell";

	@FXML
	private Label labelMembersType;

	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void initView(int index, MemberTypeName item, boolean empty) {

		labelMembersType.setText(item.getName());
	}
}
