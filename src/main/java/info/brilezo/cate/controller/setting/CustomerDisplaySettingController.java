/*
 * Lets the user pick which port drives the customer display, save that choice, and send test
 * values to it. Every start rebuilds the list from BrilezoCustomerDisplay.getComNames and marks
 * the entry whose name equals the saved user config key customer_display_name. The list then goes
 * to the flow manager, and the label is updated. Clicking a cell moves the selection in memory
 * only; Save writes it to user config, and the four test buttons write fixed sample values.
 * initCustomerData uses the flow manager created in onControl, so onControl must have run before
 * onStartRepeat.
 */
package info.brilezo.cate.controller.setting;

import com.weifrom.display.BrilezoCustomerDisplay;

import info.brilezo.cate.controller.flowcell.CustomerDisplayCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.CustomerDisplayData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class CustomerDisplaySettingController extends BrilezoController {

    public static String PANE_NAME = "setting/customer_display_setting";

    @FXML
    private FlowPane flowContent;

    private BrilezoFlowCellManager<CustomerDisplayData> customerDisplayFlowManager;
    private ArrayList<CustomerDisplayData> customerDisplayDatas;
    /**
     * The selected entry, or null when nothing matched the saved name and nothing was clicked.
     * Save and the tests both check it.
     */
    private CustomerDisplayData curCustomer;

    @FXML
    private Label labelSelected;
    /**
     * The label's initial text, used as a %s format template. It is captured once so each reformat
     * starts from the template, not from already-filled text.
     */
    private String labelSelectedText;

    @Override
    protected void onCreate() {
        customerDisplayDatas = new ArrayList<>();
        labelSelectedText = labelSelected.getText();
    }

    @Override
    protected void onStartRepeat() {
        initComs();
        initCustomerData();
    }

    private void initComs() {
        // Cleared on each start so repeated visits do not duplicate entries or keep a stale
        // selection.
        customerDisplayDatas.clear();
        curCustomer = null;
        CustomerDisplayData customerDisplayData;
        for (String data : BrilezoCustomerDisplay.getComNames()) {
            customerDisplayData = new CustomerDisplayData();
            customerDisplayData.setName(data);
            // Exact string match against the saved name. If two ports had the same name, both
            // would be marked and curCustomer would be the last one.
            if (data.equals(CateXmlConfig.getUserConfig().getString("customer_display_name", ""))) {
                customerDisplayData.setSelected(true);
                curCustomer = customerDisplayData;
            } else {
                customerDisplayData.setSelected(false);
            }
            customerDisplayDatas.add(customerDisplayData);
        }
    }

    private void initCustomerData() {
        // Pushes the same list again, so changed selected flags are shown.
        customerDisplayFlowManager.setDatas(customerDisplayDatas);
        if (curCustomer != null) {
            labelSelected.setText(String.format(labelSelectedText, curCustomer.getName()));
        } else {
            // Placeholder shown when nothing is selected.
            labelSelected.setText(String.format(labelSelectedText, "——"));
        }
    }

    @Override
    protected void onControl() {
        customerDisplayFlowManager = new BrilezoFlowCellManager<>(flowContent, "flowcell/customer_display_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each cell node carries its controller as userData, which gives access to the
                // clicked entry.
                CustomerDisplayCellController controller = (CustomerDisplayCellController) ((Node)(event.getSource())).getUserData();
                // Clears the previous flag so only one entry stays marked.
                if (curCustomer != null) { curCustomer.setSelected(false); }
                curCustomer = controller.getItem();
                curCustomer.setSelected(true);
                // Redraws the cells and the label with the new selection.
                initCustomerData();
            }
        });
    }

    @FXML
    public void onBack() {
        // The back target depends on the current branch's online method: 1 goes to the eat-first
        // settings, anything else to the eat-in settings.
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
            CateAppManager.getInstance().initRootPaneByFxmlName(EatFirstSettingPaneNewController.PANE_NAME);
        } else {
            CateAppManager.getInstance().initRootPaneByFxmlName(EatInSettingPaneNewController.PANE_NAME);
        }
    }

    @FXML
    public void onSave() {
        if (curCustomer == null) {
            CateDialogHelper.getInstance().showToastDialog("您还没选择一个客显模块，请先选择一个客选模块", 2);
            return;
        }
        // Only this path persists the choice; clicking a cell alone does not write config.
        CateXmlConfig.getUserConfig().setValue("customer_display_name", curCustomer.getName());
        CateXmlConfig.getUserConfig().saveConfig();
        CateDialogHelper.getInstance().showToastDialog("保存成功!", 1);
    }

    @FXML
    public void onAmount() {
        onTest(0);
    }

    @FXML
    public void onChange() {
        onTest(1);
    }

    @FXML
    public void onPrice() {
        onTest(2);
    }

    @FXML
    public void onTotal() {
        onTest(3);
    }

    /**
     * Type 0 to 3 selects amount, change, price, or total; any other value writes nothing and
     * shows nothing.
     */
    private void onTest(int type) {
        if (curCustomer == null) {
            CateDialogHelper.getInstance().showToastDialog("您还没选择一个客显模块，请先选择一个客选模块", 2);
            return;
        }
        try {
            // Each kind sends a different sample value, for example onChange passes 1, which
            // writes "2.00" as change.
            switch (type) {
                case 0:
                    BrilezoCustomerDisplay.writeDataAmount(curCustomer.getName(), "1.00");
                    break;
                case 1:
                    BrilezoCustomerDisplay.writeDataChange(curCustomer.getName(), "2.00");
                    break;
                case 2:
                    BrilezoCustomerDisplay.writeDataPrice(curCustomer.getName(), "3.00");
                    break;
                case 3:
                    BrilezoCustomerDisplay.writeDataTotal(curCustomer.getName(), "4.00");
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a bad port name or a device that is not a display, shows this
            // toast. The selection is kept.
            CateDialogHelper.getInstance().showToastDialog("错误的端口名称或该端口不是顾客显示屏，请重新选择", 2);
            e.printStackTrace();
        }
    }

}
