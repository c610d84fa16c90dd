/*
 * Hosts the self-pickup settings page: the first settings view is loaded into the centre of a
 * border pane, with a row of page-indicator dots beneath it. onCreate builds one 16-pixel dot per
 * page and shows the left/right arrow boxes only when there is more than one dot. onStartRepeat
 * reloads the first view and highlights the first dot, and onControl wires the dot and arrow
 * clicks. All handlers share the position field and the ivDatas list, and that list is only
 * created in onCreate, so the other hooks rely on it having run first.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.controller.setting.pane.SelftakeSettingPaneView1Controller;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class SelftakeSettingPaneNewController extends BrilezoController {

    public static String PANE_NAME = "setting/selftake_setting_pane_new";

    @FXML
    private BorderPane rootPane;

    private CateAppManager cateAM;

    @FXML
    private HBox hboxRadioButton;

    @FXML
    private VBox vboxLeft;

    @FXML
    private VBox vboxRight;

    //翻页控制
    private int panes = 1;

    /**
     * Index of the highlighted dot; it starts at 0, and either arrow moves it from 0 to 1.
     */
    private int position = 0;

    /**
     * Holds the dots in the same order as the children of hboxRadioButton, so list index i is the
     * i-th dot on screen.
     */
    private ArrayList<ImageView> ivDatas;

    @Override
    protected void onCreate() {
        cateAM = CateAppManager.getInstance();

        // Clearing both containers keeps a repeated onCreate from appending a second set of dots.
        ivDatas = new ArrayList <>();
        //初始化标识
        hboxRadioButton.getChildren().clear();
        ivDatas.clear();

        for (int i = 0; i < panes; i++) {
            ImageView imageView = new ImageView();
            imageView.setFitHeight(16);
            imageView.setFitWidth(16);
            imageView.setCursor(Cursor.HAND);
            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
            hboxRadioButton.getChildren().add(imageView);
            ivDatas.add(imageView);
        }

        // Arrows only make sense with two or more pages; with panes at 1 there is one dot, so both
        // boxes stay hidden.
        if (hboxRadioButton.getChildren().size() > 1) {
            vboxLeft.setVisible(true);
            vboxRight.setVisible(true);
        } else {
            vboxLeft.setVisible(false);
            vboxRight.setVisible(false);
        }

    }

    @Override
    protected void onStartRepeat() {

        // The loaded node is handed to the callback, which sets it as the centre of rootPane, so
        // each showing of the page starts on the first view.
        cateAM.changePane(SelftakeSettingPaneView1Controller.PANE_NAME, node -> rootPane.setCenter(node));

        // The guard keeps get(0) from failing on an empty list, and the identity comparison gives
        // exactly one dot the focus image.
        if (ivDatas.size() > 0) {
            for (ImageView imageView : ivDatas) {
                if (imageView == ivDatas.get(0)) {
                    imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                } else {
                    imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
                }
            }
        }
    }

    @Override
    protected void onControl() {

        for (int i = 0; i < hboxRadioButton.getChildren().size(); i++) {
            // Copied into a per-iteration local so the anonymous handler captures that dot's own
            // index.
            int index = i;
            hboxRadioButton.getChildren().get(i).setOnMouseClicked(new EventHandler <Event>() {
                @Override
                public void handle(Event event) {

                    // Only index 0 loads a view; a click on any other index would only move the
                    // highlight.
                    switch (index) {
                        case 0:
                            cateAM.changePane(SelftakeSettingPaneView1Controller.PANE_NAME, node -> rootPane.setCenter(node));
                            break;
                    }
                    position = index;
                    if (ivDatas.size() > index) {
                        for (ImageView imageView : ivDatas) {
                            if (imageView == ivDatas.get(index)) {
                                imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                            } else {
                                imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
                            }
                        }
                    }
                }
            });
        }

        vboxLeft.setOnMouseClicked(new EventHandler <Event>() {
            @Override
            public void handle(Event event) {
                // From position 0, an arrow reloads the first view and sets position to 1. The
                // repaint below then runs only if the list holds more than position entries, so
                // with a single dot and position 1 no dot is repainted.
                if (position == 0) {
                    cateAM.changePane(SelftakeSettingPaneView1Controller.PANE_NAME, node -> rootPane.setCenter(node));
                    position = 1;
                }
                if (ivDatas.size() > position) {
                    for (ImageView imageView : ivDatas) {
                        if (imageView == ivDatas.get(position)) {
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                        } else {
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
                        }
                    }
                }
            }
        });

        vboxRight.setOnMouseClicked(new EventHandler <Event>() {
            @Override
            public void handle(Event event) {
                // The right arrow runs the same steps as the left one, independent of direction.
                if (position == 0) {
                    cateAM.changePane(SelftakeSettingPaneView1Controller.PANE_NAME, node -> rootPane.setCenter(node));
                    position = 1;
                }
                if (ivDatas.size() > position) {
                    for (ImageView imageView : ivDatas) {
                        if (imageView == ivDatas.get(position)) {
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                        } else {
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
                        }
                    }
                }
            }
        });

    }

    @FXML
    public void onBack() {
        CateAppManager.getInstance().go2MainPane();
    }

}
