/*
 * Drives the member management screen. A list of member levels (headed by an "all members" entry
 * with id 0) is combined with a card-type radio filter and a page counter into a paged member
 * query sent over the "cate" socket client. A toggle pair swaps the right-hand pane between member
 * query and wallet top-up. Selecting a member in the information list switches to top-up and
 * passes the member to that pane's controller. onCreate must run before onControl, because it
 * creates the toggle group that onControl listens to. onStart's selection order also matters,
 * because the filter listener reads curMemberType.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.dialog.AddMemberController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.main.child.DebtorDisplayController;
import info.brilezo.cate.controller.member.MemberAdvancedQueryController;
import info.brilezo.cate.controller.member.MemberInformationController;
import info.brilezo.cate.controller.member.MemberQueryController;
import info.brilezo.cate.controller.member.MemberWalletTopUpController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.server.ActionQueryMemberTimely;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.MemberTypeName;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

public class MainMemberManageController extends BrilezoController {
	public final static String PANE_NAME = "main/main_member_manage";

	@FXML
	private ListView<MemberTypeName> listviewMembersType;
	/**
	 * Rebuilt by setMemberLevel; index 0 is always the "all members" entry.
	 */
	private ObservableList<MemberTypeName> memberTypeObList;

	@FXML
	private BorderPane borderpaneMemberRight;

	@FXML
	private ToggleButton togglebuttonMembersQuery;
	@FXML
	private ToggleButton togglebuttonWalletTopUp;
	
	private ToggleGroup group;

	@FXML
	private ListView<MemberInfoData> listviewMembersInformation;
	/**
	 * Filled from the cached member map in onStartRepeat; nothing in this class fills it from
	 * query replies.
	 */
	private ObservableList<MemberInfoData> memberInfoObList;
	/**
	 * Kept in a field so it can be detached and re-attached around programmatic selection changes.
	 */
	private ChangeListener<MemberInfoData> memberInfoListener;

	private CateSerializableManager cateSM;

	/**
	 * Last selected level; the card-type filter listener dereferences it, so a level must be
	 * selected before any radio button fires.
	 */
	private MemberTypeName curMemberType;
	
	//当前页
	private int curPage=1;
	/**
	 * Page size sent with every query.
	 */
	private int PAGENUM=15;
	
	@FXML
	private Label lbCurPage;
	
	@FXML
	private RadioButton rbAllMemeber;
	@FXML
	private RadioButton rbEntityCardMember;
	@FXML
	private RadioButton rbWeachatMember;
	@FXML
	private RadioButton rbECardMember;
	private ToggleGroup groupMember;
	
	private MemberInfoData memberInfoData;
	
	public MainMemberManageController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();

		groupMember = new ToggleGroup();
		rbAllMemeber.setToggleGroup(groupMember);
		rbEntityCardMember.setToggleGroup(groupMember);
		rbWeachatMember.setToggleGroup(groupMember);
		rbECardMember.setToggleGroup(groupMember);
		
		memberInfoListener = new ChangeListener<MemberInfoData>() {
			@Override
			public void changed(ObservableValue<? extends MemberInfoData> observable, MemberInfoData oldValue,MemberInfoData newValue) {
				if (newValue != null) {
					// Selecting the top-up toggle triggers the group listener, which loads the
					// top-up pane before the member is pushed to its controller. The controller
					// may not exist yet, hence the null check.
					memberInfoData=newValue;
					togglebuttonWalletTopUp.setSelected(true);
					if(BrilezoController.getController(MemberWalletTopUpController.class)!=null) {
						BrilezoController.getController(MemberWalletTopUpController.class).setCardNumber(newValue);
					}
				}
			}
		};

		// Creates group; onControl adds a listener to it, so this call must come first.
		initData();
	}
	
	public MemberInfoData getMemberInfoData() {
		return memberInfoData;
	}
	
	@Override
	protected void onControl() {
		listviewMembersType.setCellFactory(BrilezoListCell.forListView(MemberTypeName.class, "listcell/member_type_list_cell"));
		listviewMembersType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberTypeName>() {
			@Override
			public void changed(ObservableValue<? extends MemberTypeName> observable, MemberTypeName oldValue,MemberTypeName newValue) {
				if (newValue != null) {
					// A new level resets paging to the first page. The member listener is detached
					// during the query and re-added on a later FX pulse, so a selection change
					// before then does not jump to the top-up tab.
					curPage=1;
					curMemberType = newValue;
					listviewMembersInformation.getSelectionModel().selectedItemProperty().removeListener(memberInfoListener);
					showMember(newValue.getId());
					Platform.runLater(new Runnable() {
						
						@Override
						public void run() {
							listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);
						}
					});
				}
			}
		});
		
		groupMember.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Changing the card-type filter also restarts at page 1 and re-queries the current
				// level.
				if(newValue !=null){
					curPage=1;
					showMember(curMemberType.getId());
				}
			}
		});
		
		listviewMembersInformation.setCellFactory(BrilezoListCell.forListView(MemberInfoData.class, "listcell/member_information_list_cell"));
		listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);

		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// Each toggle carries its pane name as user data (set in initData).
					CateAppManager.getInstance().changePane(newValue.getUserData().toString(), node -> borderpaneMemberRight.setCenter(node));
					if (newValue == togglebuttonMembersQuery) {
						// Clearing the selection with the listener detached means picking the same
						// member again counts as a change and reopens top-up.
						listviewMembersInformation.getSelectionModel().selectedItemProperty().removeListener(memberInfoListener);
						listviewMembersInformation.getSelectionModel().clearSelection();
						listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);
					}
				} else {
					// Prevents the user from deselecting the active tab; one of the two tabs stays
					// selected.
					oldValue.setSelected(true);
				}
			}
		});

		BrilezoDataObservable<MemberRechargeSettingData> observable = CateAppManager.getInstance().getCateTableManager().getMemberRechargeSettingTable().getTableObservable();
		// Any add, update or delete of recharge settings reloads the top-up type data, but only
		// once that controller has been created.
		observable.addObserver(new BrilezoDataObserver<MemberRechargeSettingData>() {

			public void dataUpdate(ArrayList<MemberRechargeSettingData> dataList) {
				if(BrilezoController.getController(MemberWalletTopUpController.class)!=null) {
					BrilezoController.getController(MemberWalletTopUpController.class).initTypeData();
				}
			}
			
			public void dataDelete(ArrayList<MemberRechargeSettingData> dataList) {
				if(BrilezoController.getController(MemberWalletTopUpController.class)!=null) {
					BrilezoController.getController(MemberWalletTopUpController.class).initTypeData();
				}
			}
			
			public void dataAdd(ArrayList<MemberRechargeSettingData> dataList) {
				if(BrilezoController.getController(MemberWalletTopUpController.class)!=null) {
					BrilezoController.getController(MemberWalletTopUpController.class).initTypeData();
				}
			}
		});
		addObservable(observable);
	}

	@Override
	protected void onStart() {
		// The query tab was already selected in initData before its listener existed, so
		// setSelected below fires no change. The pane is therefore loaded explicitly here.
		CateAppManager.getInstance().changePane(togglebuttonMembersQuery.getUserData().toString(), node -> borderpaneMemberRight.setCenter(node));
		// Selecting the first level sets curMemberType before the radio button below triggers the
		// filter listener, which would otherwise dereference null.
		listviewMembersType.getSelectionModel().select(0);
		rbAllMemeber.setSelected(true);
		togglebuttonMembersQuery.setSelected(true);
	}

	@Override
	protected void onStartRepeat() {
		// Only one refresh runs per return to this screen. A pending level refresh takes priority
		// over a member refresh, and each flag is cleared before acting.
		if (cateSM.isNeedRefreshMemberLevel()) {
			cateSM.setNeedRefreshMemberLevel(false);
			setMemberLevel();
		} else if (cateSM.isNeedRefreshMember()) {
			cateSM.setNeedRefreshMember(false);
			refreshData();
		} else {
			// With no refresh pending, the list is re-shown from the cached member map.
			memberInfoObList.clear();
			memberInfoObList.addAll(cateSM.getCurMemberMap().values());
			listviewMembersInformation.setItems(memberInfoObList);
		}
	}
	
	public void refreshData() {
		if(curMemberType!=null) {
			showMember(curMemberType.getId());
		}
	}

	/**
	 * Replaces the list instead of editing it. The "all" entry uses id 0, which showMember treats
	 * as no level filter.
	 */
	private void setMemberLevel() {
		memberTypeObList = FXCollections.observableArrayList();
		
		memberTypeObList.add(new MemberTypeName(CateAppManager.getInstance().getResourceBundle().getString("label_all_member"), 0L));
		for (MemberLevelData memberLevelData : CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().getAllDataListNotDelete()) {
			memberTypeObList.add(new MemberTypeName(memberLevelData.getLevelName(), memberLevelData.getId()));
		}
		listviewMembersType.setItems(memberTypeObList);
	}

	private void initData() {
		setMemberLevel();

		group = new ToggleGroup();
		togglebuttonMembersQuery.setToggleGroup(group);
		togglebuttonWalletTopUp.setToggleGroup(group);
		
		togglebuttonMembersQuery.setSelected(true);

		togglebuttonMembersQuery.setUserData(MemberQueryController.PANE_NAME);
		togglebuttonWalletTopUp.setUserData(MemberWalletTopUpController.PANE_NAME);

		memberInfoObList = FXCollections.observableArrayList();
	}

	/**
	 * Builds one page of the member query from curPage and the card-type filter. With "all
	 * members" selected no filter field is set, and a level id of 0 adds no level filter. The
	 * request is sent only when the "cate" client and its worker exist; otherwise nothing is sent,
	 * but the page label is still updated.
	 */
	public void showMember(long managerId) {
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(curPage);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		if(rbEntityCardMember.isSelected()) {
			queryMemberTimely.getSearch().setIsWxUser("0");
		}else if(rbWeachatMember.isSelected()){
			queryMemberTimely.getSearch().setIsWxUser("1");
		}else if(rbECardMember.isSelected()){
			queryMemberTimely.getSearch().setHasMoney("1");
		}
		if (managerId != 0) {
			queryMemberTimely.getSearch().setMemberLevelId(String.valueOf(managerId));
		}
		if (BrilezoSocketMain.getInstance().getClient("cate") != null && BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData().setAction(6002).setData(queryMemberTimely));
		}
		lbCurPage.setText(String.valueOf(curPage));
	}

	public void queryMemberByChipNumber(String chipNumber) {
		// Always requests page 1 with only the chip number as a filter; curPage and the page label
		// are left unchanged.
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		
		queryMemberTimely.getSearch().setChipNumber(chipNumber);
		
		if (BrilezoSocketMain.getInstance().getClient("cate") != null && BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData().setAction(6002).setData(queryMemberTimely));
		}
	}
	
	public void queryCardMemberOrPhone(String cardNumber,String phone,String number) {
		// Like queryMemberByChipNumber, but filters on phone, card number and number together,
		// each passed as given.
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		
		queryMemberTimely.getSearch().setPhone(phone);
		queryMemberTimely.getSearch().setCardNumber(cardNumber);
		queryMemberTimely.getSearch().setNumber(number);
		
		if (BrilezoSocketMain.getInstance().getClient("cate") != null && BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData().setAction(6002).setData(queryMemberTimely));
		}
	}

	public void go2Information(MemberInfoData memberInfoData) {
		if (memberInfoData == null) {
			return;
		}
		// The member is stored in the shared manager before the switch so the information screen
		// can read it.
		cateSM.setCurMemberInfoData(memberInfoData);
		CateAppManager.getInstance().initRootPaneByFxmlName(MemberInformationController.PANE_NAME);
	}

	@FXML
	public void CreditQuery() {
		CateAppManager.getInstance().initRootPaneByFxmlName(DebtorDisplayController.PANE_NAME);
	}

	@FXML
	public void advancedQuery() {
		// Flag is set before switching so the advanced query screen sees it on arrival.
		cateSM.setNeedRefreshAdvance(true);
		CateAppManager.getInstance().initRootPaneByFxmlName(MemberAdvancedQueryController.PANE_NAME);
	}

	@FXML
	public void addMember() {
		// Checks the staff account's permission list for the add-card permission. Without it, a
		// toast is shown and a verification dialog is opened. The dialog's returned permission
		// string is then checked with String.contains, a substring match.
		if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_add_card")){
			CateDialogHelper.getInstance().loadDialogDataUrl(AddMemberController.PANE_NAME).show();
		}else{
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissions) {
					if(permissions.contains("member_add_card")) {
						CateDialogHelper.getInstance().loadDialogDataUrl(AddMemberController.PANE_NAME).show();
					} else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
					}
				}
			});
		}
	}
	
	@FXML
	public void onLastPage() {
		// Pages are 1-based; going back from page 1 only shows a toast.
		if(curPage>1) {
			curPage--;
			refreshData();
		}else {
			CateDialogHelper.getInstance().showToastDialog("已经到第一页了", 1);
		}
	}
	
	@FXML
	public void onNextPage() {
		// The upper bound comes from the page maximum held in the shared manager.
		if(curPage<cateSM.getCurMemberPageMax()) {
			curPage++;	
			refreshData();
		}else {
			CateDialogHelper.getInstance().showToastDialog("最后一页了", 1);
		}
	}
	
	public interface ItemClickListener{
		void onClick(MemberInfoData memberInfoData);
	}
}
