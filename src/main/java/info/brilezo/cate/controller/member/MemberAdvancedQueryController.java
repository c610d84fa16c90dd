/*
 * Drives the member advanced search page. onCreate makes the four member-type radio buttons
 * mutually exclusive, and onControl sets up the list cells and tracks the selected row. query
 * builds a paged request from the filled fields and sends it over the "cate" socket client; it
 * never fills the list itself. onStartRepeat does one of two things based on the
 * needRefreshAdvance flag: on entry it resets the filters and asks for page 1, and on later runs
 * it copies the current member map into the list. curPage is kept between the first page and the
 * page maximum stored in CateSerializableManager.
 */
package info.brilezo.cate.controller.member;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.server.ActionQueryMemberTimely;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

/**
 * 会员高级查询：按手机号、卡号、会员编号、等级和会员类型向云端分页查询（6002），结果由读取器放入
 * 当前会员表后刷新本页。
 */
public class MemberAdvancedQueryController extends BrilezoController {

    public static String PANE_NAME = "member/member_advanced_query";

    /**
     * Rows requested per page.
     */
    private static final int PAGENUM = 15;

    @FXML private TextField textFieldPhone;
    @FXML private TextField textFieldCardNumber;
    @FXML private TextField textFieldNumber;
    @FXML private ComboBox<MemberLevelData> comboBoxLevel;
    @FXML private RadioButton rbAllMember;
    @FXML private RadioButton rbEntityCardMember;
    @FXML private RadioButton rbWeachatMember;
    @FXML private RadioButton rbECardMember;
    @FXML private ListView<MemberInfoData> listViewMember;
    @FXML private Label lbCurPage;

    private ToggleGroup groupMember;

    /**
     * Mirrored into each member's select flag so the list cells can draw the selection mark.
     */
    private MemberInfoData selectedMember;

    /**
     * Page numbers start at 1.
     */
    private int curPage = 1;

    public MemberAdvancedQueryController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        groupMember = new ToggleGroup();
        rbAllMember.setToggleGroup(groupMember);
        rbEntityCardMember.setToggleGroup(groupMember);
        rbWeachatMember.setToggleGroup(groupMember);
        rbECardMember.setToggleGroup(groupMember);
    }

    @Override
    protected void onControl() {
        listViewMember.setCellFactory(BrilezoListCell.forListView(MemberInfoData.class, "listcell/member_advanced_query_list_cell"));
        listViewMember.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null value, as when the items are cleared, is ignored; otherwise the old member's
            // flag is cleared, the new one's set, and refresh redraws the cells so the flags show.
            if (newValue != null) {
                if (selectedMember != null) {
                    selectedMember.setSelect(false);
                }
                selectedMember = newValue;
                selectedMember.setSelect(true);
                listViewMember.refresh();
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        CateSerializableManager cateSM = CateSerializableManager.getInstance();
        // The flag is cleared at once, so only the first start after it is set resets the page.
        if (cateSM.isNeedRefreshAdvance()) {
            // 从会员管理进入：清空条件，查询第一页
            cateSM.setNeedRefreshAdvance(false);
            textFieldPhone.clear();
            textFieldCardNumber.clear();
            textFieldNumber.clear();
            comboBoxLevel.getItems().clear();
            // The leading null entry stands for any level, and query adds no level filter while it
            // is selected.
            comboBoxLevel.getItems().add(null);
            comboBoxLevel.getItems().addAll(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().getAllDataListNotDelete());
            comboBoxLevel.getSelectionModel().select(0);
            rbAllMember.setSelected(true);
            curPage = 1;
            query();
        } else {
            // 查询结果返回后刷新列表
            selectedMember = null;
            // selectedMember was reset just above because the rebuilt list starts with no
            // selection, and each member's flag is cleared to match.
            listViewMember.getItems().clear();
            // Rows follow the iteration order of the member map's values.
            for (MemberInfoData data : cateSM.getCurMemberMap().values()) {
                data.setSelect(false);
                listViewMember.getItems().add(data);
            }
        }
    }

    private void query() {
        ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
        queryMemberTimely.getPage().setPageCurrent(curPage);
        queryMemberTimely.getPage().setPageNum(PAGENUM);
        // Fields that are blank after trimming are left out of the search, e.g. a phone field
        // holding only spaces adds no phone filter.
        if (!textFieldPhone.getText().trim().isEmpty()) {
            queryMemberTimely.getSearch().setPhone(textFieldPhone.getText().trim());
        }
        if (!textFieldCardNumber.getText().trim().isEmpty()) {
            queryMemberTimely.getSearch().setCardNumber(textFieldCardNumber.getText().trim());
        }
        if (!textFieldNumber.getText().trim().isEmpty()) {
            queryMemberTimely.getSearch().setNumber(textFieldNumber.getText().trim());
        }
        if (comboBoxLevel.getSelectionModel().getSelectedItem() != null) {
            queryMemberTimely.getSearch().setMemberLevelId(String.valueOf(comboBoxLevel.getSelectionModel().getSelectedItem().getId()));
        }
        // The all-members choice sets none of these; entity card sends isWxUser 0, WeChat sends
        // isWxUser 1, and e-card sends hasMoney 1.
        if (rbEntityCardMember.isSelected()) {
            queryMemberTimely.getSearch().setIsWxUser("0");
        } else if (rbWeachatMember.isSelected()) {
            queryMemberTimely.getSearch().setIsWxUser("1");
        } else if (rbECardMember.isSelected()) {
            queryMemberTimely.getSearch().setHasMoney("1");
        }
        // With no client or no worker the request is not sent, yet the page label below is still
        // updated.
        if (BrilezoSocketMain.getInstance().getClient("cate") != null && BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
            BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonData(new BrilezoSocketData().setAction(6002).setData(queryMemberTimely));
        }
        // Shows the requested page right away, before any result arrives.
        lbCurPage.setText(String.valueOf(curPage));
    }

    @FXML
    public void onQuery() {
        curPage = 1;
        query();
    }

    @FXML
    public void onPrePage() {
        // Stops at page 1.
        if (curPage > 1) {
            curPage--;
            query();
        }
    }

    @FXML
    public void onNextPage() {
        // The upper bound is the page maximum stored in CateSerializableManager, e.g. with a
        // maximum of 3 the page never goes past 3.
        if (curPage < CateSerializableManager.getInstance().getCurMemberPageMax()) {
            curPage++;
            query();
        }
    }

    @FXML
    public void onDetail() {
        // Without a selected row a one-second toast is shown and nothing changes.
        if (selectedMember == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择会员", 1);
            return;
        }
        // The member is handed over through CateSerializableManager before the root pane is
        // switched to the detail page.
        CateSerializableManager.getInstance().setCurMemberInfoData(selectedMember);
        CateAppManager.getInstance().initRootPaneByFxmlName(MemberInformationController.PANE_NAME);
    }

    @FXML
    public void onBack() {
        // 当前会员表已被本页结果替换，回到会员管理时重新查询
        CateSerializableManager.getInstance().setNeedRefreshMember(true);
        // go2MainPane is called only after the refresh flag is set.
        CateAppManager.getInstance().go2MainPane();
    }
}
