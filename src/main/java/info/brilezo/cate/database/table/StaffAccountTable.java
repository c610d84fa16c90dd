/*
 * Staff account lookups over staff_account. Single rows are found by account, card or id through
 * findDataByKey, and lists through findDataListByKey or findDataListByKeyAndOperator. Login rights
 * are found by a substring search in the permissionList column, and the client account list also
 * depends on the current staff account held by CateSerializableManager. Missing rows become
 * defaults: empty strings for passwords and names, and 0 for ids.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class StaffAccountTable extends CateBaseTable<StaffAccountData> {

    public static final String TABLE_NAME = "staff_account";


    public StaffAccountTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                StaffAccountData.reflection,
                2034,
                2224
        );

        this.setTableObservable(new BrilezoDataObservable());
    }

    public ArrayList<StaffAccountData> getAllServerLoginAccount() {
        return this.findDataListByKey(
                "isDelete",
                "0",
                "account"
        );
    }

    public StaffAccountData findDataByAccount(String account) {
        return this.findDataByKey(
                "account",
                account
        );
    }

    /**
     * Returns an empty string when no row has this account, so an empty result does not show
     * whether the account exists; findPasswordByCard does the same for cards.
     */
    public String findPasswordByAccount(String account) {
        StaffAccountData data = this.findDataByKey(
                "account",
                account,
                "pwd"
        );
        return (null != data) ? data.getPwd() : "";
    }

    public String findPasswordByCard(String card) {
        StaffAccountData data = this.findDataByKey(
                "card",
                card,
                "pwd"
        );
        return (null != data) ? data.getPwd() : "";
    }

    /**
     * 0 is treated as no user and returns '' without querying. An id with no matching row also
     * gives ''.
     */
    public String findNameById(long userId) {
        if (userId == 0) {
            return "";
        }
        StaffAccountData staffAccountData = this.findDataByKey(
                "id",
                userId
        );
        if (staffAccountData == null) {
            return "";
        } else {
            return staffAccountData.getRealName();
        }
    }

    /**
     * LOCATE makes this a substring test on permissionList, so any list containing login_phone
     * anywhere matches. The current staff member's account is then removed;
     * ArrayList.remove(Object) drops only its first occurrence. With no current account, the list
     * is returned whole.
     */
    public ArrayList<String> getAllClientLoginAccount() {
        ArrayList<String> clientAccountList = new ArrayList<String>();
        for (StaffAccountData data : this.findDataListByKeyAndOperator(
                new String[] {"LOCATE(?, permissionList) > 0", " isDelete=?"},
                new String[] {"login_phone", String.valueOf(CateTableData.FALSE)}
        )) {
            clientAccountList.add(data.getAccount());
        }
        if (CateSerializableManager.getInstance().getCurStaffAccountData() != null) {
            clientAccountList.remove(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
        }
        return clientAccountList;
    }

    /**
     * Runs the same findDataByKey call as findDataByAccount and findStaffpermissionListByAccount;
     * the card variants below likewise share one call.
     */
    public StaffAccountData findStaffAccountByAccount(String account) {
        return this.findDataByKey("account", account);
    }

    public StaffAccountData findStaffAccountByCard(String card) {
        return this.findDataByKey("card", card);
    }

    public StaffAccountData findStaffpermissionListByAccount(String account) {
        return this.findDataByKey("account", account);
    }

    public StaffAccountData findStaffpermissionListBycard(String card) {
        return this.findDataByKey("card", card);
    }

    /**
     * Returns 0 when no row matches, the same value findNameById treats as no user.
     */
    public long findUserId(String account) {
        StaffAccountData data = this.findDataByKey(
                "account",
                account
        );

        return (null != data) ? data.getId() : 0;
    }

    /**
     * Uses the same substring match as getAllClientLoginAccount, but with login_server. It returns
     * the rows rather than account names and does not remove the current user.
     */
    public ArrayList<StaffAccountData> getAllDataListCanLoginServer() {
        return this.findDataListByKeyAndOperator(
                new String[] {"LOCATE(?, permissionList) > 0", " isDelete=?"},
                new String[] {"login_server", String.valueOf(CateTableData.FALSE)}
        );
    }
}
