/*
 * Shows one of two sub-panes in the center of a border pane: queue-number query or manual number
 * taking. Each toggle button carries its pane path as user data. A selection listener hands that
 * path to CateAppManager.changePane, whose callback places the loaded node in the center. onStart
 * selects the query toggle, which loads the query pane through the same listener.
 */
package info.brilezo.cate.controller.lineup;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

public class LineupQueryAndTakeNoController extends BrilezoController {
    public static final String PANE_NAME = "lineup/lineup_query_and_take_no";

    @FXML
    private ToggleButton togglebuttonQueueQueryNum;
    @FXML
    private ToggleButton togglebuttonQueueArtificialTakeNo;

    /**
     * These paths match the PANE_NAME values of LineupQueryNumController and
     * LineupArtificialTakeNoController.
     */
    public static String LINEUP_QUERY_NUM = "lineup/lineup_query_num";
    public static String LINEUP_ARTIFICIAL_TAKE_NO = "lineup/lineup_artificial_take_no";

    private ToggleGroup group;
    @FXML
    private BorderPane lineupQueryAndTakeNoRoot;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        togglebuttonQueueQueryNum.setToggleGroup(group);
        togglebuttonQueueArtificialTakeNo.setToggleGroup(group);
        togglebuttonQueueQueryNum.setUserData(LINEUP_QUERY_NUM);
        togglebuttonQueueArtificialTakeNo.setUserData(LINEUP_ARTIFICIAL_TAKE_NO);

    }

    @Override
    protected void onControl() {

        // A ToggleGroup lets the user deselect the selected button by clicking it again. The else
        // branch reselects the previous toggle, so a pane stays chosen.
        group.selectedToggleProperty().addListener((observable, toggle, new_toggle) -> {
            if (new_toggle != null) {
                CateAppManager.getInstance().changePane(
                        (String) new_toggle.getUserData(),
                        node -> lineupQueryAndTakeNoRoot.setCenter(node));
            } else {
                toggle.setSelected(true);
            }
        });

    }

    @Override
    protected void onStart() {
        togglebuttonQueueQueryNum.setSelected(true);
    }
}
