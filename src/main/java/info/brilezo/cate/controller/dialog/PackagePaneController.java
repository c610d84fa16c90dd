/*
 * Drives a dialog that shows the package groups of the product in one order detail. A paged 3x3
 * grid of toggle buttons on the left picks a group, and the center list shows that group alone, or
 * three groups per page when the "全部" entry is picked. setBrilezoDialog and setProductDetails must
 * run before use, because initPackage reads the order detail and may close the dialog. While the
 * dialog shows, a product-table observer rebuilds the grid. Confirm and cancel are reported
 * through OrderPackageListener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PMPData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

public class PackagePaneController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/package_pane";
    /**
     * Cancel types passed to onOrderPackageCancel: CLOSE comes from onCancel, DELETE from
     * initPackage when the product is gone from the cache.
     */
    public static final int CANCEL_TYPE_CLOSE = 0;
    public static final int CANCEL_TYPE_DELETE = 1;

    /**
     * showData builds every PMPData with TYPE_PACKAGE.
     */
    public static final int TYPE_PROPERTY = 1;
    public static final int TYPE_METHOD = 2;
    public static final int TYPE_PACKAGE = 3;

    /**
     * Serves both as the grid width (so 3*3 = 9 buttons per left page) and as the page size of the
     * center list (3 groups per page).
     */
    private static int LEFT_MAX_SIZE = 3;
    /**
     * Set by setBrilezoDialog; initPackage and the product observer dereference it.
     */
    private BrilezoDialog dialog = null;

    @FXML
    private GridPane gdLeft;
    @FXML
    private Button btnLeft;
    @FXML
    private Button btnRight;
    @FXML
    private Label labelLeftPages;

    /**
     * Index in packageDatas of the first button on the current left page; starts at 0 and only
     * ever moves by 9, so it stays a multiple of 9.
     */
    private int position = 0; //坐标定位
    private ToggleGroup leftGroup; // 左边按钮组
    private PackageGroupData curPackage;

    @FXML
    private ListView<PMPData> listView;
    @FXML
    private Button btnCenterLeft;
    @FXML
    private Button btnCenterRight;
    @FXML
    private Label labelCenterPages;

    /**
     * Index in the product's group list of the first group shown in the center list while "全部" is
     * selected; moves in steps of 3.
     */
    private int flag = 0;
    /**
     * Set by setProductDetails so that the next grid build fires the first button it creates,
     * which is "全部" while position is 0.
     */
    private boolean isEnter;

    private OrderDetailData orderDetailData;
    private CateSerializableManager cateSM;
    private ArrayList<PackageGroupData> packageDatas;
    /**
     * Placeholder group kept at index 0 of packageDatas; showData and setCenterButton compare
     * curPackage to it by identity to choose the all-groups mode.
     */
    private PackageGroupData allPackage;
    private ArrayList<ToggleButton> leftTBs;
    @FXML
    private Label labelPackageName;
    @FXML
    private Button buttonCancel;

    private OrderPackageListener listener;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();

        packageDatas = new ArrayList<>();

        allPackage = new PackageGroupData();
        allPackage.setTitle("全部");

        leftTBs = new ArrayList<>();
        leftGroup = new ToggleGroup();

        listView.setCellFactory(BrilezoListCell
                .forListView(PMPData.class, "listcell/property_method_dialog_list_cell"));
    }

    /**
     * Stores the detail, then rebuilds the grid, which also selects the first button through
     * isEnter.
     */
    public void setProductDetails(OrderDetailData orderDetailData, boolean isOnlyConfirm) {
        isEnter = true;
        this.orderDetailData = orderDetailData;

        initPackage();

        // 修改状态才显示删除
        buttonCancel.setVisible(!isOnlyConfirm);
        // setManaged(false) also drops the hidden button from layout, so it takes no space.
        buttonCancel.setManaged(!isOnlyConfirm);
    }

    public void setPackageName() {
        labelPackageName.setText(orderDetailData.getPackageDetailName());
    }

    @Override
    protected void onControl() {
        // Clicking the selected toggle of a ToggleGroup clears the selection; the else branch
        // reselects oldValue so one group always stays selected. A new selection becomes
        // curPackage and refreshes the center list.
        leftGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if(newValue != null) {
                    curPackage = (PackageGroupData) newValue.getUserData();
                    showData();
                } else {
                    oldValue.setSelected(true);
                }
            }
        });
        // Any add, update or delete in the product table while the dialog shows re-runs
        // initPackage, which closes the dialog if this product was removed.
        BrilezoDataObservable<ProductData> productObservable = CateAppManager.getInstance().getCateTableManager()
                .getProductTable().getTableObservable();
        productObservable.addObserver(new BrilezoDataObserver<ProductData>() {
            @Override
            protected void dataUpdate(ArrayList<ProductData> arg0) {
                if (dialog.isShowing()) {
                    initPackage();
                }
            }

            @Override
            protected void dataDelete(ArrayList<ProductData> arg0) {
                if (dialog.isShowing()) {
                    initPackage();
                }
            }

            @Override
            protected void dataAdd(ArrayList<ProductData> arg0) {
                if (dialog.isShowing()) {
                    initPackage();
                }
            }
        });
    }

    /**
     * For "全部", lists groups flag to flag+2, or up to the end of the list. Example with 7 groups
     * and flag 6: 6+3 < 7 is false, so the second loop shows only group 6. For a single group, the
     * list holds just that group and center paging is hidden.
     */
    private void showData() {
        listView.getItems().clear();
        if(curPackage != null) {
            if(curPackage == allPackage) {
                ArrayList<PMPData> pmpDataList = new ArrayList<>();
                if(flag + LEFT_MAX_SIZE < cateSM.getProductMap().get(orderDetailData.getProductId()).getGroupList().size()) {
                    for (int i = flag; i < flag + LEFT_MAX_SIZE; i++) {
                        pmpDataList.add(new PMPData(TYPE_PACKAGE, orderDetailData, null, cateSM.getProductMap()
                                .get(Long.valueOf(orderDetailData.getProductId())).getGroupList().get(i), null));
                    }
                } else {
                    for (int i = flag; i < cateSM.getProductMap().get(orderDetailData.getProductId()).getGroupList().size(); i++) {
                        pmpDataList.add(new PMPData(TYPE_PACKAGE, orderDetailData, null, cateSM.getProductMap()
                                .get(Long.valueOf(orderDetailData.getProductId())).getGroupList().get(i), null));
                    }
                }
                listView.setItems(FXCollections.observableArrayList(pmpDataList));
            } else {
                ArrayList<PMPData> pmpDataList = new ArrayList<>();
                pmpDataList.add(new PMPData(TYPE_PACKAGE, orderDetailData, null, curPackage, null));
                listView.setItems(FXCollections.observableArrayList(pmpDataList));
                setCenter(false);
            }
        }
        setCenterButton();
    }


    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    /**
     * 从缓存中加载左边分类类别
     */
    private void initPackage() {
        // The product is looked up fresh from the cache on every call, so edits to the product
        // table are reflected after a rebuild.
        ProductData product = cateSM.getProductMap().get(orderDetailData.getProductId());
        if(product == null) {
            if (listener != null) {
                listener.onOrderPackageCancel(CANCEL_TYPE_DELETE);
            }
            // Returns right after closing, so the grid is not rebuilt for a missing product.
            dialog.close();
            return;
        }
        labelPackageName.setText(orderDetailData.getPackageDetailName());
        packageDatas.clear();
        // With a null group list, packageDatas ends up holding only "全部".
        if((product != null) && (product.getGroupList() != null)) {
            packageDatas.addAll(product.getGroupList());
        }
        // Inserted at index 0 so "全部" is the first button of the first page.
        packageDatas.add(0, allPackage);
        initPackageData();
    }

    /**
     * 初始化左边的按钮组
     */
    private void initPackageData() {
        // Buttons are created anew on each call; column is offset % 3 and row is offset / 3.
        // Example: position 9, i = 13 gives offset 4, so column 1, row 1.
        gdLeft.getChildren().clear();
        leftTBs.clear();
        // Both branches build the same buttons; the first stops after 9, the second at the end of
        // the list. With exactly 9 entries left, the strict < sends the build to the second
        // branch.
        if(position + LEFT_MAX_SIZE*LEFT_MAX_SIZE < packageDatas.size()) {
            for (int i = position;i < position + LEFT_MAX_SIZE*LEFT_MAX_SIZE;i++) {
                ToggleButton propertyTB = new ToggleButton();
                propertyTB.setText(getStringLineFeed(packageDatas.get(i).getTitle()));
                propertyTB.setUserData(packageDatas.get(i));
                propertyTB.setToggleGroup(leftGroup);
                propertyTB.getStyleClass().add("toggle-button-left");
                gdLeft.add(propertyTB, (i-position)%LEFT_MAX_SIZE, (i-position) / LEFT_MAX_SIZE);
                leftTBs.add(propertyTB);
                // Firing isEnter happens once, on the first button built.
                if (isEnter) {
                    leftTBs.get(0).fire();
                    isEnter = false;
                } else {
                    // Rebuilt buttons start unselected, so the one whose data is curPackage is
                    // fired again to keep the selection. Because position is a multiple of 9, i %
                    // 9 equals the offset: i = 13 picks leftTBs index 4, the button just added.
                    if((curPackage != null) && (curPackage == packageDatas.get(i))) {
                        leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                    }
                }
            }
        } else {
            for (int i = position;i < packageDatas.size();i++) {
                ToggleButton propertyTB = new ToggleButton();
                propertyTB.setText(getStringLineFeed(packageDatas.get(i).getTitle()));
                propertyTB.setUserData(packageDatas.get(i));
                propertyTB.setToggleGroup(leftGroup);
                propertyTB.getStyleClass().add("toggle-button-left");
                gdLeft.add(propertyTB, (i-position)%LEFT_MAX_SIZE, (i-position) / LEFT_MAX_SIZE);
                leftTBs.add(propertyTB);
                if (isEnter) {
                    leftTBs.get(0).fire();
                    isEnter = false;
                } else {
                    if((curPackage != null) && (curPackage == packageDatas.get(i))) {
                        leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                    }
                }
            }
        }

        setLeftButton();
    }

    /**
     * 设置左边的翻页
     */
    private void setLeftButton() {
        btnLeft.setDisable(false);
        btnRight.setDisable(false);
        // Paging controls appear only with more than 9 entries. Example with 12 entries and
        // position 9: 9+9 > 12 disables right, 9-9 < 0 is false so left stays enabled, and the
        // label reads 9/9+1 over 12/9+1, that is "2/2".
        if(packageDatas.size() > LEFT_MAX_SIZE*LEFT_MAX_SIZE) {
            setLeft(true);
            if(position + LEFT_MAX_SIZE*LEFT_MAX_SIZE > packageDatas.size()) {
                btnRight.setDisable(true);
            }
            if(position-LEFT_MAX_SIZE*LEFT_MAX_SIZE < 0) {
                btnLeft.setDisable(true);
            }
            labelLeftPages.setText(String.format("%d/%d" ,
                    position/(LEFT_MAX_SIZE*LEFT_MAX_SIZE)+1, packageDatas.size()/(LEFT_MAX_SIZE*LEFT_MAX_SIZE)+1));
        } else {
            setLeft(false);
        }
    }

    private void setLeft(boolean isExist) {
        btnLeft.setVisible(isExist);
        btnRight.setVisible(isExist);
        labelLeftPages.setVisible(isExist);
    }

    @FXML
    public void onLeftLeft() {
        // Clamps to the first page instead of going negative.
        if(position-LEFT_MAX_SIZE*LEFT_MAX_SIZE < 0) {
            position = 0;
            initPackageData();
        } else {
            position -= LEFT_MAX_SIZE*LEFT_MAX_SIZE;
            initPackageData();
        }
        setLeftButton();
    }

    @FXML
    public void onLeftRight() {
        // No bound check here; advancing is limited only by btnRight's disabled state, set in
        // setLeftButton.
        position+=LEFT_MAX_SIZE*LEFT_MAX_SIZE;
        initPackageData();
        setLeftButton();
    }

    private void setCenterButton() {
        btnCenterLeft.setDisable(false);
        btnCenterRight.setDisable(false);
        // Center paging appears only while "全部" is selected and the product has more than 3
        // groups. Example with 7 groups and flag 3: 6 > 7 is false, so right stays enabled, and
        // the label reads 3/3+1 over 7/3+1, that is "2/3".
        if((curPackage != null) && (curPackage == allPackage) && cateSM.getProductMap().
                get(orderDetailData.getProductId()).getGroupList().size() > LEFT_MAX_SIZE) {
            setCenter(true);
            if(flag+LEFT_MAX_SIZE > cateSM.getProductMap().get(orderDetailData.getProductId()).getGroupList().size()) {
                btnCenterRight.setDisable(true);
            }
            if(flag-LEFT_MAX_SIZE < 0) {
                btnCenterLeft.setDisable(true);
            }
            labelCenterPages.setText(String.format("%d/%d" ,
                    flag/ LEFT_MAX_SIZE +1, cateSM
                            .getProductMap().get(orderDetailData.getProductId()).getGroupList().size()/ LEFT_MAX_SIZE +1));
        } else {
            setCenter(false);
        }
    }

    private void setCenter(boolean isExist) {
        btnCenterLeft.setVisible(isExist);
        btnCenterRight.setVisible(isExist);
        labelCenterPages.setVisible(isExist);
    }

    @FXML
    public void onCenterLeft() {
        // Clamps to the first center page, like onLeftLeft.
        if(flag-LEFT_MAX_SIZE < 0) {
            flag = 0;
            showData();
        } else {
            flag -= LEFT_MAX_SIZE;
            showData();
        }
        setCenterButton();
    }

    @FXML
    public void onCenterRight() {
        // No bound check here either; btnCenterRight's disabled state from setCenterButton is the
        // only limit.
        flag+= LEFT_MAX_SIZE;
        showData();
        setCenterButton();
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        // 检测必选套餐
        ObservableList<OrderDetailData> datas =  FXCollections.observableArrayList();
        // The detail is wrapped in a one-element list because the restaurant worker checks take a
        // list.
        datas.clear();
        datas.add(orderDetailData);
        // A package-rule problem returns early and leaves the dialog open.
        if(CateAppManager.getInstance().getRestaurantWorker().isExistPackageExceptionOrderDetail(datas)) {
            return;
        }
        // 检测商品属性
        if (CateAppManager.getInstance().getRestaurantWorker().isExistPropertyExceptionOrderDetail(datas)){
            listener.onOrderChooseProperty();
            dialog.close();

        }
        if(listener != null) {
            listener.onOrderPackageConfirm();
            dialog.close();
        }
    }

    @FXML
    public void onCancel() {
        // Does nothing unless both dialog and listener are set.
        if(dialog != null && listener != null) {
            listener.onOrderPackageCancel(CANCEL_TYPE_CLOSE);
            dialog.close();
        }
    }

    public void setOrderPackageListener(OrderPackageListener listener) {
        this.listener = listener;
    }

    /**
     * 添加换行符到达FLOW布局的切换
     * @param str 传入汉字
     * @return 返回汉字+换行符
     */
    private String getStringLineFeed(String str) {
        // Inserts a line break after the 4th and after the 8th character. The second insert is at
        // 9 because the first break shifted the text. Example: "ABCDEFGHIJ" becomes
        // "ABCD\nEFGH\nIJ". An 8-character title ends with a break, and a null title throws from
        // the StringBuffer constructor.
        StringBuffer name = new StringBuffer(str);
        if(name.length()>4)
            name.insert(4, "\n");
        if(name.length()>8)
            name.insert(9, "\n");

        return name.toString();
    }

    /**
     * Callbacks to the dialog's opener: confirmation, a request to choose product properties, and
     * cancellation carrying CANCEL_TYPE_CLOSE or CANCEL_TYPE_DELETE.
     */
    public interface OrderPackageListener {
        void onOrderPackageConfirm();
        void onOrderChooseProperty();
        void onOrderPackageCancel(int cancelType);
    }
}
