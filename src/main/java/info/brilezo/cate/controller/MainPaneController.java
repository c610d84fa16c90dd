/*
 * Builds the main window's side navigation. Each ToggleButton in one ToggleGroup carries an FXML
 * name, and selecting a button loads that pane into the center of rootPane through CateAppManager.
 * onCreate wires the buttons and their user data, fills paneMaps and hides rows by mode; onControl
 * installs the selection listener; onStart selects the first button, which runs that listener.
 * Multi-shift mode keeps only the eat, off-duty and lock-screen buttons. Otherwise the branch
 * setting's online method picks the eat pane and its module list hides unused buttons. Shortcut
 * keys and the window close dialog drive the same selection path.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.controller.dialog.CloseWarningController;
import info.brilezo.cate.controller.main.MainHomeNewController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.HashMap;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.stage.WindowEvent;

public class MainPaneController extends BrilezoController {

    public static String PANE_NAME = "main_pane";

    @FXML
    private BorderPane rootPane;

    @FXML
    private ToggleButton main_home, main_eat, main_take_out, main_take_self, main_lineup_manage,
            main_member_manage, main_off_duty, main_lock_screen, main_marketing, main_book;

    /**
     * Holds the navigation buttons that can change the center pane; buttons left out of it in
     * multi-shift mode never reach the selection listener.
     */
    private ToggleGroup group;

    /**
     * Maps each button's String.valueOf form to the FXML name the listener loads; it repeats the
     * user data set in onCreate, and a button without an entry cannot be switched to.
     */
    private HashMap<String, String> paneMaps;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();

        // Outside multi-shift mode every module button joins the group and records its FXML name
        // as user data, which onShow and onKeyPressed later use to find the active pane's
        // controller.
        if(!CateSerializableManager.getInstance().isMultiShif()) {
            main_home.setToggleGroup(group);
            main_take_out.setToggleGroup(group);
            main_take_self.setToggleGroup(group);
            main_lineup_manage.setToggleGroup(group);
            main_member_manage.setToggleGroup(group);
            main_marketing.setToggleGroup(group);
            main_book.setToggleGroup(group);

            main_home.setUserData("main/main_home_new");
            main_take_out.setUserData("main/main_take_out");
            main_take_self.setUserData("main/main_take_self");
            main_lineup_manage.setUserData("main/main_lineup_manage");
            main_member_manage.setUserData("main/main_member_manage");
            main_marketing.setUserData("main/main_marketing");
            main_book.setUserData("main/main_book");
        }
        // These three buttons are grouped in both modes.
        main_eat.setToggleGroup(group);
        main_off_duty.setToggleGroup(group);
        main_lock_screen.setToggleGroup(group);

        //用是否是多班次来控制加载哪个点餐界面

        if(CateSerializableManager.getInstance().isMultiShif()) {
            main_eat.setUserData("main/multi_shift_eat_in");
            main_off_duty.setUserData("main/multi_shift_off_duty");
        }else {

            //（1-扫码点餐再输入信息、2-输入信息再扫码点餐、3-快餐模式）

            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
                main_eat.setUserData("main/main_eat_in_first_new");
            } else if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2) {
                main_eat.setUserData("main/main_eat_in");
            } else if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 3) {
                main_eat.setUserData("main/main_fast_food");
            }
            main_off_duty.setUserData("main/main_off_duty");
        }
        // The lock-screen name is set in both modes, though the listener loads it as the whole
        // root pane rather than into the center.
        main_lock_screen.setUserData("main/main_lock_screen");

        paneMaps = new HashMap<>();

        // The map is filled only after the buttons are injected, since its keys are computed from
        // the button objects themselves.
        initPaneData();

        //隐藏某些模块针对多班次模式
        if(CateSerializableManager.getInstance().isMultiShif()){
            // Hiding a button also zeroes the percent height of the grid row whose index equals
            // the button's position among the grid's children, which assumes children are stored
            // in row order; the row then takes no space.
            GridPane parent = (GridPane) main_eat.getParent();
            ObservableList<Node> children = parent.getChildren();
            ObservableList<RowConstraints> rows = parent.getRowConstraints();

            main_home.setVisible(false); rows.get(children.indexOf(main_home)).setPercentHeight(0);
            main_take_out.setVisible(false); rows.get(children.indexOf(main_take_out)).setPercentHeight(0);

            main_take_self.setVisible(false); rows.get(children.indexOf(main_take_self)).setPercentHeight(0);
            main_lineup_manage.setVisible(false); rows.get(children.indexOf(main_lineup_manage)).setPercentHeight(0);
            main_book.setVisible(false); rows.get(children.indexOf(main_book)).setPercentHeight(0);
            main_marketing.setVisible(false); rows.get(children.indexOf(main_marketing)).setPercentHeight(0);
            main_member_manage.setVisible(false); rows.get(children.indexOf(main_member_manage)).setPercentHeight(0);
        }else {
            //隐藏某些模块(此处appModuleList可能为null)
            List<String> modules = CateSerializableManager.getInstance().getCurSubbranchSettingData().getAppModuleList();
            // A null or empty module list hides nothing; otherwise each module key absent from the
            // list hides its button, e.g. a list of ["eatIn", "member"] leaves only home, eat,
            // member, off-duty and lock screen showing.
            if (modules != null && modules.size() > 0) {
                GridPane parent = (GridPane) main_home.getParent();
                ObservableList<Node> children = parent.getChildren();
                ObservableList<RowConstraints> rows = parent.getRowConstraints();
                if (!modules.contains("eatIn")) {
                    main_eat.setVisible(false);
                    rows.get(children.indexOf(main_eat)).setPercentHeight(0);
                }
                if (!modules.contains("takeOut")) {
                    main_take_out.setVisible(false);
                    rows.get(children.indexOf(main_take_out)).setPercentHeight(0);
                }
                if (!modules.contains("selfTake")) {
                    main_take_self.setVisible(false);
                    rows.get(children.indexOf(main_take_self)).setPercentHeight(0);
                }
                if (!modules.contains("queue")) {
                    main_lineup_manage.setVisible(false);
                    rows.get(children.indexOf(main_lineup_manage)).setPercentHeight(0);
                }
                if (!modules.contains("appoint")) {
                    main_book.setVisible(false);
                    rows.get(children.indexOf(main_book)).setPercentHeight(0);
                }
                if (!modules.contains("market")) {
                    main_marketing.setVisible(false);
                    rows.get(children.indexOf(main_marketing)).setPercentHeight(0);
                }
                if (!modules.contains("member")) {
                    main_member_manage.setVisible(false);
                    rows.get(children.indexOf(main_member_manage)).setPercentHeight(0);
                }
            }
        }


    }

    /**
     * Fills paneMaps with the same FXML names that onCreate assigns as user data; in multi-shift
     * mode the eat and off-duty entries written by the online-method branch are overwritten at the
     * end, so the multi-shift panes win.
     */
    private void initPaneData() {

        if(!CateSerializableManager.getInstance().isMultiShif()) {
            paneMaps.put(String.valueOf(main_home), "main/main_home_new");
            paneMaps.put(String.valueOf(main_take_out), "main/main_take_out");
            paneMaps.put(String.valueOf(main_take_self), "main/main_take_self");
            paneMaps.put(String.valueOf(main_lineup_manage), "main/main_lineup_manage");
            paneMaps.put(String.valueOf(main_member_manage), "main/main_member_manage");
            paneMaps.put(String.valueOf(main_marketing), "main/main_marketing");
            paneMaps.put(String.valueOf(main_book), "main/main_book");
        }

        // Online method 1, 2 or 3 picks the eat pane; any other value adds no eat entry, so
        // selecting main_eat outside multi-shift mode ends in reselecting the previous button.
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
            paneMaps.put(String.valueOf(main_eat), "main/main_eat_in_first_new");
        } else if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2) {
            paneMaps.put(String.valueOf(main_eat), "main/main_eat_in");
        } else if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 3) {
            paneMaps.put(String.valueOf(main_eat), "main/main_fast_food");
        }
        paneMaps.put(String.valueOf(main_off_duty), "main/main_off_duty");
        paneMaps.put(String.valueOf(main_lock_screen), "main/main_lock_screen");


        if(CateSerializableManager.getInstance().isMultiShif()) {
            paneMaps.put(String.valueOf(main_eat), "main/multi_shift_eat_in");
            paneMaps.put(String.valueOf(main_off_duty), "main/multi_shift_off_duty");
        }
    }

    /**
     * Each init method below only selects a button and leaves the pane switch to the group
     * listener; selecting the already active button fires no change, and a button outside the
     * group, such as a module button in multi-shift mode, loads nothing.
     */
    public void initTakeout(){
        main_take_out.setSelected(true);
    }

    public void initEat(){
        main_eat.setSelected(true);
    }

    public void initTakeSelf(){
        main_take_self.setSelected(true);
    }

    public void initMember(){
        main_member_manage.setSelected(true);
    }

    public void initMarket(){
        main_marketing.setSelected(true);
    }

    public void initBook(){
        main_book.setSelected(true);
    }

    public void initQueue(){
        main_lineup_manage.setSelected(true);
    }

    public void initOffDuty(){
        main_off_duty.setSelected(true);
    }

    public void initLockScreen(){
        main_lock_screen.setSelected(true);
    }

    /**
     * Reports whether the eat button is selected, whatever pane that button is mapped to in the
     * current mode.
     */
    public boolean getFastFoodSelect(){
        return main_eat.isSelected();
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener((observable, toggle, new_toggle) -> {
            if(new_toggle!=null){

                // Leaving the home pane tells its controller, if one is registered, to drop its
                // listeners.
                if(new_toggle != main_home && BrilezoController.getController(MainHomeNewController.class)!=null)
                    BrilezoController.getController(MainHomeNewController.class).removeAllListener();

                //锁屏特殊处理
                if(new_toggle == main_lock_screen){
                    // The lock screen replaces the whole root pane instead of the center, and the
                    // previous button is reselected so the group's selection stays on the pane
                    // that was showing.
                    CateAppManager.getInstance().initRootPaneByFxmlName("main/main_lock_screen");
                    toggle.setSelected(true);
                    return;
                }

                // These refresh flags are raised on every switch to the member or off-duty pane,
                // before the pane is changed.
                if(new_toggle == main_member_manage) CateSerializableManager.getInstance().setNeedRefreshMember(true);
                if(new_toggle == main_off_duty) CateSerializableManager.getInstance().setNeedRefreshMulti(true);

                if(paneMaps.get(String.valueOf(new_toggle)) != null){
                    changeMainPane(toggle, new_toggle);
                } else {
                    // On a miss the map is rebuilt from the buttons' current string forms and
                    // looked up once more; a second miss reselects the previous button so the
                    // center pane and the selection stay in step.
                    initPaneData();
                    if(paneMaps.get(String.valueOf(new_toggle)) != null){
                        changeMainPane(toggle, new_toggle);
                    } else {
                        toggle.setSelected(true);
                    }
                }

            }else{
                // Clicking the active button deselects it and sends null here; reselecting the old
                // toggle keeps one button selected at all times.
                toggle.setSelected(true);
            }
        });
    }

    /**
     * Resolves the FXML name for the chosen button and lets CateAppManager load it, placing the
     * resulting node in the center of rootPane while the other regions stay as they are.
     */
    private void changeMainPane(Toggle toggle, Toggle new_toggle){
        String key = paneMaps.get(String.valueOf(new_toggle));

        CateAppManager.getInstance().changePane(key, node -> rootPane.setCenter(node));
    }


    @Override
    protected void onStart() {
        //需要同步服务器时间
        CateAppManager.getInstance().getRestaurantWorker().syncSystemTime();

        //判断是否是多班次
        if(CateSerializableManager.getInstance().isMultiShif()) {
            // Selecting the start button fires the group listener, which loads the first pane;
            // multi-shift mode starts on eat because home is outside the group there.
            main_eat.setSelected(true);
        }else {
            main_home.setSelected(true);
        }

    }

    @Override
    protected void onStartRepeat() {
        //点击退出按钮，弹出对话框提示是否下班或者退出系统，如果是下班则弹出下班清单，退出则直接退出系统
        CateAppManager.getInstance().getMainStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                // Consuming the close request keeps the window open; the outcome is decided by the
                // close-warning dialog instead.
                event.consume();
                // A minimized window is restored first so the dialog can be seen.
                if (CateAppManager.getInstance().getMainStage().isIconified()) {
                    CateAppManager.getInstance().getMainStage().setIconified(false);
                }
                CateDialogHelper.getInstance().loadDialogDataUrl(CloseWarningController.PANE_NAME).show();

                // The listener is attached after show() to the controller the dialog load
                // registered; off-duty restores the main pane and then selects the off-duty
                // button, close exits the application, and any other type does nothing.
                BrilezoController.getController(CloseWarningController.class)
                        .setOnCloseWarningListener(new CloseWarningController.CloseWarningListener() {
                            @Override
                            public void onCloseWarningListener(int closeType) {
                                if (closeType == CloseWarningController.WARNING_TYPE_OFFDUTY) {
                                    CateAppManager.getInstance().go2MainPane();
                                    main_off_duty.setSelected(true);
                                } else if (closeType == CloseWarningController.WARNING_TYPE_CLOSE) {
                                    CateAppManager.getInstance().exit();
                                }
                            }
                        });
            }
        });
    }

    public void goHome(){
        main_home.setSelected(true);
    }

    @Override
    public void onShow() {
        super.onShow();

        // Forwards onShow to the controller registered under the selected button's FXML name so
        // the visible sub-pane refreshes too; this relies on a button being selected and carrying
        // user data.
        BrilezoController controller = BrilezoController.getController(group.getSelectedToggle().getUserData().toString());
        if(controller!=null)
            controller.onShow();
    }

    @Override
    public void onKeyPressed(String keyAction) {
        super.onKeyPressed(keyAction);

        // Navigation shortcuts go through the same button selection as clicks; product management
        // instead replaces the root pane.
        switch (keyAction){
            case "shortcut_key_go_home"://回首页
                goHome();
                break;

            case "shortcut_key_go_eat"://去点餐
                initEat();
                break;

            case "shortcut_key_go_shift":
                initOffDuty();
                break;
            case "shortcut_key_go_member"://去会员
                initMember();
                break;

            case "shortcut_key_go_market":
                initMarket();
                break;

            case "shortcut_key_go_book":
                initBook();
                break;

            case "shortcut_key_go_queue":
                initQueue();
                break;

            case "shortcut_key_go_product_manage":
                CateAppManager.getInstance().initRootPaneByFxmlName("setting/product_manage_new");
                break;

            case "shortcut_key_tk_module":
                initTakeout();
                break;

            case "shortcut_key_self_module":
                initTakeSelf();
                break;

            case "shortcut_key_go_lock"://去锁屏
                initLockScreen();
                break;

            // Order and checkout keys are handed to the controller of the pane currently in the
            // center, looked up by the selected button's FXML name.
            case "shortcut_key_order":
            case "shortcut_key_ge_checkout":
                BrilezoController controller = BrilezoController.getController(group.getSelectedToggle().getUserData().toString());
                if(controller!=null)
                    controller.onKeyPressed(keyAction);
                break;
        }
    }
}
