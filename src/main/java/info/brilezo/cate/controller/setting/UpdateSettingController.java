/*
 * Fills a settings pane with a fixed list of data-update actions and lets the user leave it again.
 * onControl tells the list view to draw each entry with a reusable cell built from a layout path.
 * onStart then appends nineteen ActionUpdateSettingData entries. Each entry carries a title, an
 * explanatory text, a numeric action code, an open flag and a message key. The back handler hands
 * navigation to the application-wide manager, so this controller keeps no state besides the list
 * items.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.ActionUpdateSettingData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class UpdateSettingController extends BrilezoController {
    /**
     * Pane name written in the same folder/name form as the cell layout path used in onControl.
     */
    public static String PANE_NAME = "setting/update_setting_pane";

    /**
     * JavaFX injects this field by matching its name to an fx:id in the pane's layout. If the
     * names differ it stays null, and the setCellFactory call in onControl throws a
     * NullPointerException.
     */
    @FXML private ListView<ActionUpdateSettingData> listviewUpdateData;

    @Override
    protected void onControl() {
        // The list holds plain data objects rather than nodes. The factory builds a cell from the
        // given layout for each visible row and binds an ActionUpdateSettingData to it, so the
        // layout can change without touching this controller.
        listviewUpdateData.setCellFactory(BrilezoListCell.forListView(ActionUpdateSettingData.class, "listcell/update_data_list_cell"));
    }

    @Override
    protected void onStart() {
        // A fresh object is created for every entry and the variable is only reassigned. The list
        // stores references, so setting fields on one shared instance would overwrite entries
        // already added. Items show in the order they are appended here: nineteen in all, starting
        // with this one.
        ActionUpdateSettingData updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店打印模板数据");
        updateSettingData.setInfo("更新门店打印模板数据，请注意此操作会造成打印模板变动，请勿随意点击");
        // The action code and message key travel together in each entry; every entry in this
        // method uses a distinct code and a distinct key. A new entry needs a matching pair, for
        // example 1017 with get_printer_template here.
        updateSettingData.setActionCode(1017);
        // The first six entries, ending with the one keyed get_notify_list, set open to true.
        // Every entry after that sets it to false.
        updateSettingData.setOpen(true);
        updateSettingData.setMessageKey("get_printer_template");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店信息数据");
        updateSettingData.setInfo("更新门店信息数据，请注意此操作会改变门店数据，获得数据后重启APP可确保数据正常");
        updateSettingData.setActionCode(1003);
        updateSettingData.setOpen(true);
        updateSettingData.setMessageKey("get_subbranch");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("充值设置数据");
        updateSettingData.setInfo("更新充值设置数据，请注意此操作会刷新本地充值设置，请勿随意点击");
        updateSettingData.setActionCode(1041);
        updateSettingData.setOpen(true);
        updateSettingData.setMessageKey("get_member_recharge_setting");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("会员等级数据");
        updateSettingData.setInfo("更新会员等级数据，请注意此操作会改变本地会员等级数据，请勿随意点击");
        updateSettingData.setActionCode(1039);
        updateSettingData.setOpen(true);
        updateSettingData.setMessageKey("get_member_level");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店出品数据");
        updateSettingData.setInfo("更新门店出品数据");
        updateSettingData.setActionCode(1008);
        updateSettingData.setOpen(true);
        updateSettingData.setMessageKey("get_product_make");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店知会数据");
        updateSettingData.setInfo("更新门店知会数据");
        updateSettingData.setActionCode(1023);
        updateSettingData.setOpen(true);
        updateSettingData.setMessageKey("get_notify_list");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("商品分类数据");
        updateSettingData.setInfo("更新商品分类数据");
        updateSettingData.setActionCode(1009);
        // From this entry to the end of the method, every item is added with open set to false.
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_product_category");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店商品数据");
        updateSettingData.setInfo("更新门店商品数据");
        updateSettingData.setActionCode(1010);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_product_data");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店打印机数据");
        updateSettingData.setInfo("更新门店打印机数据，请注意此操作会造成打印机器变动，请勿随意点击");
        updateSettingData.setActionCode(1016);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_printer_list");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店打印开关数据");
        updateSettingData.setInfo("更新门店打印开关数据，请注意此操作会造成打印开关变动，请勿随意点击");
        updateSettingData.setActionCode(1018);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_printer_switch");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店打印设置数据");
        updateSettingData.setInfo("更新门店打印设置数据，请注意此操作会造成打印设置变动，勿随意点击");
        updateSettingData.setActionCode(1019);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_printer_settting");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店做法数据");
        updateSettingData.setInfo("更新门店做法数据");
        updateSettingData.setActionCode(1013);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_product_method");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店订单数据");
        updateSettingData.setInfo("更新门店订单数据");
        updateSettingData.setActionCode(1026);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_order_info");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("订单详情数据");
        updateSettingData.setInfo("更新订单详情数据");
        updateSettingData.setActionCode(1027);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_order_detail");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店订单属性数据");
        updateSettingData.setInfo("更新门店订单属性数据");
        updateSettingData.setActionCode(1028);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_order_detail_property");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店订单做法数据");
        updateSettingData.setInfo("更新门店订单做法数据");
        updateSettingData.setActionCode(1029);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_order_detail_method");
        listviewUpdateData.getItems().add(updateSettingData);


        // The blank line above only splits the order-related entries visually; the list order
        // still follows the sequence of add calls.
        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店订单地址数据");
        updateSettingData.setInfo("更新门店订单地址数据");
        updateSettingData.setActionCode(1030);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_order_address");
        listviewUpdateData.getItems().add(updateSettingData);

        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店订单流水数据");
        updateSettingData.setInfo("更新门店订单流水数据");
        updateSettingData.setActionCode(1031);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_order_trade");
        listviewUpdateData.getItems().add(updateSettingData);

        // Last entry appended. getItems().add only appends, so if the list started empty it ends
        // with exactly these nineteen items.
        updateSettingData = new ActionUpdateSettingData();
        updateSettingData.setTitle("门店订单流水详情数据");
        updateSettingData.setInfo("更新门店订单流水详情数据");
        updateSettingData.setActionCode(1032);
        updateSettingData.setOpen(false);
        updateSettingData.setMessageKey("get_order_trade_detail");
        listviewUpdateData.getItems().add(updateSettingData);
    }

    /**
     * Handler for the back button, wired by name from the FXML layout. It passes navigation to the
     * CateAppManager singleton and does not clear or save the list items first.
     */
    @FXML
    public void buttonBack() {
        CateAppManager.getInstance().go2MainPane();
    }
}
