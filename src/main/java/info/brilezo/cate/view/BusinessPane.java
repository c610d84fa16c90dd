/*
 * Builds a BorderPane whose content is loaded from the business_pane1 layout, with a new
 * BusinessPaneController attached before loading; getController returns that same controller.
 */
package info.brilezo.cate.view;

import info.brilezo.cate.controller.BusinessPaneController;
import info.brilezo.javafx.core.BrilezoPaneBuilder;

import javafx.scene.layout.BorderPane;

public class BusinessPane extends BorderPane {
    private BusinessPaneController controller;

    public BusinessPane(){
        controller = new BusinessPaneController();
        BrilezoPaneBuilder.createDefaultFastPaneBuilder("business_pane1", this)
                .setController(controller)
                .load();
    }

    public BusinessPaneController getController() {
        return controller;
    }
}
