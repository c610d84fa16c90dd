/*
 * Builds a GridPane whose content is loaded from the offduty_info_pane layout, with a new
 * OffdutyInfoPaneController attached before loading; getController returns that same controller.
 */
package info.brilezo.cate.view;

import info.brilezo.cate.controller.OffdutyInfoPaneController;
import info.brilezo.javafx.core.BrilezoPaneBuilder;

import javafx.scene.layout.GridPane;

public class OffdutyInfoPane extends GridPane {
    private OffdutyInfoPaneController controller;

    public OffdutyInfoPane(){
        controller = new OffdutyInfoPaneController();
        BrilezoPaneBuilder.createDefaultFastPaneBuilder("offduty_info_pane", this)
                .setController(controller)
                .load();
    }

    public OffdutyInfoPaneController getController() {
        return controller;
    }
}
