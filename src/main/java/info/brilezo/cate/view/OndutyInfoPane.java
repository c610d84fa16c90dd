/*
 * Grid pane whose content comes from the onduty_info_pane layout, loaded once in the constructor
 * and bound to a controller that the pane creates itself.
 */
package info.brilezo.cate.view;

import info.brilezo.cate.controller.OndutyInfoPaneController;
import info.brilezo.javafx.core.BrilezoPaneBuilder;

import javafx.scene.layout.GridPane;

public class OndutyInfoPane extends GridPane {
    private OndutyInfoPaneController controller;

    /**
     * Loads the onduty_info_pane layout into this grid. getController returns the same controller
     * instance.
     */
    public OndutyInfoPane(){
        // Created before the builder call because setController has to receive it before load
        // runs.
        controller = new OndutyInfoPaneController();
        BrilezoPaneBuilder.createDefaultFastPaneBuilder("onduty_info_pane", this)
                .setController(controller)
                .load();
    }

    public OndutyInfoPaneController getController() {
        return controller;
    }
}
