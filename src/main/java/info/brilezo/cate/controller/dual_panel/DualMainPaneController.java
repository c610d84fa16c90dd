/*
 * Drives a customer-facing second screen that shows the current order's item list, a detail panel
 * for the selected item, checkout totals, and either a rotating background carousel or a static
 * panel depending on stored cash-register settings. onCreate captures the FXML label texts as
 * format templates, then calls setOrder with no items, which shows the empty state and calls
 * initDual to load the settings. initDual builds the image-name list and indicator dots, and
 * restarts a Timer whose MyTask advances the shared position index every ten seconds. setOrder
 * fills the list and selects the last row, which fires the selection listener registered in
 * onControl to fill the detail panel.
 */
package info.brilezo.cate.controller.dual_panel;

import com.alibaba.fastjson.JSONArray;

import info.brilezo.cate.controller.dialog.DualPanelShowPaywayController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.data.PropertyMethodPriceData;
import info.brilezo.cate.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class DualMainPaneController extends BrilezoController {
	public final static String PANE_NAME = "dual_panel/dual_main_pane";
	/**
	 * Background colour for the title and bottom bars when no cash-register setting row exists.
	 */
	private final static String DEFAULT_COLOR = "rgb(255,136,59)";

	// 商户名称
	@FXML
	private Label labelSubbranchName;
	/**
	 * The label's FXML text is used as a String.format template; it must be read in onCreate
	 * before the first setText overwrites it.
	 */
	private String labelSubbranchNameText;

	// 点餐详单列表
	@FXML
	private ListView<OrderDetailData> listViewDetail;
	/**
	 * Assigned in onCreate and read later by initDual and the selection listener, so it must be
	 * set before either runs.
	 */
	private CateDatabaseManager cateDB;

	// 无点餐提示
	@FXML
	private VBox vboxNoOrder;

	// 合计
	@FXML
	private Label labelOrderAmount;

	// 台位
	@FXML
	private Label labelTable;
	// 用餐人数
	@FXML
	private Label labelPeopleCount;
	// 应付金额
	@FXML
	private Label labelPayableAmount;
	// 实付金额
	@FXML
	private Label labelReceivedAmount;
	// 优惠券金额
	@FXML
	private Label labelCouponAmount;
	// 找零金额
	@FXML
	private Label labelZhaolingAmount;
	/**
	 * Templates for the table and people labels, captured once in onCreate from their FXML text
	 * and reused on every setOrder call.
	 */
	private String labelTableText;
	private String labelPeopleCountText;

	// 选中商品图片
	@FXML
	private Button buttonProductImg;
	// 选中商品名称
	@FXML
	private Label labelProductName;
	// 选中商品金额
	@FXML
	private Label labelProductAmount;
	// 选中商品状态
	@FXML
	private Label labelProductStatus;
	// 选中商品折扣
	@FXML
	private Label labelProductDiscount;
	// 选中商品优惠券
	@FXML
	private Label labelProductConpouPrice;
	// 选中商品基价
	@FXML
	private Label labelProductBaseProce;
	/**
	 * Templates for the discount and coupon labels, filled by the selection listener; setOrder's
	 * empty branch overwrites those labels with plain "——".
	 */
	private String labelProductDiscountText;
	private String labelProductConpouPriceText;

	// 选中商品配属列表
	@FXML
	private FlowPane flowContent;
	/**
	 * Renders the selected item's property and method choices as cells inside flowContent.
	 */
	private BrilezoFlowCellManager<PropertyMethodPriceData> flowManager;

	// 根容器
	@FXML
	private GridPane gridPaneRoot;
	// 头部
	@FXML
	private GridPane gridTitle;
	// 底部
	@FXML
	private GridPane gridPaneBottom;
	// 非轮播模式
	@FXML
	private GridPane gridPaneNoCarousel;
	// 店铺logo
	@FXML
	private ImageView ivLogo;
	// 背景图片
	@FXML
	private BorderPane borderPaneCaeousel;
	// 切换按钮父组件
	@FXML
	private HBox hboxRadioButton;
	// 位置
	private int position = 0;
	// 切换按钮容器
	private ArrayList<ImageView> ivDatas;
	// 计时器
	private Timer timer;
	// 图片文件名集合
	private ArrayList<String> images;

	@Override
	protected void onCreate() {
		// These three assignments must come before setOrder below, because setOrder with an empty
		// list calls initDual, which uses images, ivDatas and cateDB.
		this.ivDatas = new ArrayList<>();
		this.images = new ArrayList<>();
		this.cateDB = CateAppManager.getInstance().getCateTableManager();
		// Read every template before any label text is replaced.
		this.labelSubbranchNameText = this.labelSubbranchName.getText();

		this.labelTableText = this.labelTable.getText();
		this.labelPeopleCountText = this.labelPeopleCount.getText();

		this.labelProductDiscountText = this.labelProductDiscount.getText();
		this.labelProductConpouPriceText = this.labelProductConpouPrice.getText();

		// 字段赋值
		this.labelSubbranchName.setText(String.format(this.labelSubbranchNameText,
				this.cateDB.getSubbranchTable().getFirstData().getBusinessName()));
		// 点餐详单列表应用自定义cell
		this.listViewDetail.setCellFactory(
				BrilezoListCell.<OrderDetailData>forListView(OrderDetailData.class, "listcell/dual_panel_order_detail_list_cell"));

		// 配属列表应用自定义cell
		this.flowManager = new BrilezoFlowCellManager<PropertyMethodPriceData>(this.flowContent,
				"flowcell/dual_panel_collocation_flow_cell");

		// Starts in the empty state: table "——", zero people, no items; this also runs initDual
		// once.
		this.setOrder("——", 0, null);

		// 读取当前屏幕分辨率添加样式
		int x = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getWidth();
		int y = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getHeight();
		File file = new File(String.format("data/css/dual_panel/main_pane/s%dx%d.css", x, y));

		// The stylesheet is added only when that file exists; other sizes keep the default
		// styling.
		if (file.exists()) {
			gridPaneRoot.getStylesheets()
					.add(BrilezoResourcesManager.getInstance().getDataCssURL(String.format("dual_panel/main_pane/s%dx%d", x, y)).toExternalForm());
		}
	}

	@Override
	protected void onStartRepeat() {
		// Reloads the second-screen settings each time the framework calls this hook, so changed
		// settings take effect.
		this.initDual();
	}

	@Override
	protected void onStart() {

	}

	/**
	 * 获取副屏设置
	 */
	public void initDual() {
		// Clears the image names so a reload does not duplicate them, and hides logo, name,
		// carousel and static panel; only the branch below makes the right ones visible again.
		this.images.clear();
		this.ivLogo.setManaged(false);
		this.ivLogo.setVisible(false);
		this.labelSubbranchName.setManaged(false);
		this.labelSubbranchName.setVisible(false);
		this.borderPaneCaeousel.setManaged(false);
		this.borderPaneCaeousel.setVisible(false);
		this.gridPaneNoCarousel.setManaged(false);
		this.gridPaneNoCarousel.setVisible(false);
		// Only the first non-deleted setting row is used.
		ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = this.cateDB.getEatSubbranchCashRegisterSettingTable()
				.getAllDataListNotDelete();
		if (settingDatas.size() > 0) {
			EatSubbranchCashRegisterSettingData settingData = settingDatas.get(0);
			// viceScreenBg holds a JSON array of strings; a null result or an empty array leaves
			// images empty.
			List<String> bgs = JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(), String.class);
			if (bgs != null && bgs.size() > 0) {
				for (String str : JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(), String.class)) {
					// Keeps only the text after the last '/', e.g. "x/y/bg1.jpg" becomes
					// "bg1.jpg", which is later looked up under cache/image/; with no '/',
					// lastIndexOf gives -1 and the whole string is kept.
					int index = str.lastIndexOf("/");
					this.images.add(str.substring(index + 1));
				}
			}
			// 改变背景色
			String color = settingData.getViceScreenColor();
			// The stored colour string is placed directly into the CSS value for both bars.
			this.gridPaneBottom.setStyle(String.format("-fx-background-color: %s;", color));
			this.gridTitle.setStyle(String.format("-fx-background-color: %s;", color));
			// 添加商户图标
			this.ivLogo.setManaged(true);
			this.ivLogo.setVisible(true);
			this.ivLogo.setFitHeight(60);
			this.ivLogo.setFitWidth(200);
			// The logo is also loaded by bare file name, the part after the last '/', from the
			// cache/image/ data folder.
			this.ivLogo.setImage(new Image(String.format("%s%s",
					BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(),
					settingDatas.get(0).getViceScreenLogo()
							.substring(settingDatas.get(0).getViceScreenLogo().lastIndexOf("/") + 1))));
			// The carousel is shown when there is at least one background image; otherwise the
			// static panel is shown.
			if (this.images.size() > 0) {
				this.borderPaneCaeousel.setManaged(true);
				this.borderPaneCaeousel.setVisible(true);

			} else {
				this.gridPaneNoCarousel.setManaged(true);
				this.gridPaneNoCarousel.setVisible(true);
			}
			// Without images the method ends here, so dots and any running timer are left
			// untouched; MyTask does nothing while images is empty.
			if (this.images.size() == 0) {
				return;
			}

			// 清空所有切换按钮
			this.hboxRadioButton.getChildren().clear();
			this.ivDatas.clear();
			this.position = 0;

			// Shows the first image at once, since the timer's first run is ten seconds away.
			this.borderPaneCaeousel.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataURL(String.format("cache/image/%s", this.images.get(this.position))).toExternalForm()));

			// 根据图片创建切换按钮
			for (int i = 0; i < this.images.size(); i++) {
				ImageView imageView = new ImageView();
				imageView.setFitHeight(12);
				imageView.setFitWidth(12);
				imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
				this.hboxRadioButton.getChildren().add(imageView);
				this.ivDatas.add(imageView);
			}

			// Highlights the first dot to match position 0.
			if (this.ivDatas.size() > this.position) {
				for (ImageView imageView : this.ivDatas) {
					if (imageView == this.ivDatas.get(0)) {
						imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
					} else {
						imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
					}
				}
			}

			// Cancels the previous timer so repeated initDual calls do not stack several rotating
			// tasks.
			if (this.timer != null) {
				this.timer.cancel();
			}
			this.timer = new Timer();
			// First run after 10,000 ms, then every 10,000 ms.
			this.timer.schedule(new MyTask(), 10 * 1000, 10 * 1000);
		} else {
			// 添加商户名称
			this.labelSubbranchName.setManaged(true);
			this.labelSubbranchName.setVisible(true);
			this.gridPaneNoCarousel.setManaged(true);
			this.gridPaneNoCarousel.setVisible(true);
			// 改变背景色
			this.gridPaneBottom.setStyle(String.format("-fx-background-color: %s;", DEFAULT_COLOR));
			this.gridTitle.setStyle(String.format("-fx-background-color: %s;", DEFAULT_COLOR));
		}
	}

	@Override
	protected void onControl() {
		// Each new selection refills the detail panel; setSelect, setOrder and user clicks all
		// reach it through the selection model.
		this.listViewDetail.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue,
					OrderDetailData newValue) {
				// A null value, e.g. when setOrder clears the items, is ignored; the panel keeps
				// its old text until setOrder writes its own values.
				if (newValue != null) {
					// 选中商品名称
					DualMainPaneController.this.labelProductName.setText(newValue.getProductName());

					// 选中商品折扣
					DualMainPaneController.this.labelProductDiscount.setText(String.format(DualMainPaneController.this.labelProductDiscountText,
							BrilezoUtilsBigDecimal.bigDecimal2String_0(newValue.getBaseDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));

					// 选中商品优惠券
					DualMainPaneController.this.labelProductConpouPrice.setText(String.format(DualMainPaneController.this.labelProductConpouPriceText,
							BrilezoUtilsBigDecimal.bigDecimal2String_2(newValue.getBaseCoupon())));

					// 选中商品金额
					DualMainPaneController.this.labelProductAmount
							.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(newValue.getAmountWithPrivilege())));

					// 设置基价
					DualMainPaneController.this.labelProductBaseProce.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(newValue.getBasePrice())));

					// The product row supplies status and thumbnail; the order detail itself
					// supplies name and prices.
					ProductData productData = DualMainPaneController.this.cateDB.getProductTable().findDataById(newValue.getProductId());
					if (productData != null) {
						// 选中商品状态
						if (productData.getStatus() == 1 || productData.getStatus() == 2 || productData.getStatus() == 3) {
							DualMainPaneController.this.labelProductStatus
									.setText(ApplicationConfig.PRODUCT_STATUS[productData.getStatus() - 1]);
						} else {
							DualMainPaneController.this.labelProductStatus.setText(ApplicationConfig.PRODUCT_STATUS[0]);
						}

						// 选中商品图片
						if (productData.getThumbnail() != null && !productData.getThumbnail().isEmpty()
								&& !productData.getThumbnail().equals("null")) {
							// When the thumbnail file exists on disk, the static panel replaces
							// the carousel so the product image is visible.
							File sf = new File("data/cache/image//" + productData.getThumbnail());
							if (sf.exists()) {
								DualMainPaneController.this.gridPaneNoCarousel.setManaged(true);
								DualMainPaneController.this.gridPaneNoCarousel.setVisible(true);
								DualMainPaneController.this.borderPaneCaeousel.setManaged(false);
								DualMainPaneController.this.borderPaneCaeousel.setVisible(false);
								DualMainPaneController.this.buttonProductImg.setStyle(String.format("-fx-background-image: url(%s%s)",
										BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(), productData.getThumbnail()));
							} else {
								// With a missing file, the carousel comes back only if background
								// images exist, and the button shows no-pic.png.
								if (DualMainPaneController.this.images.size() > 0) {
									DualMainPaneController.this.gridPaneNoCarousel.setManaged(false);
									DualMainPaneController.this.gridPaneNoCarousel.setVisible(false);
									DualMainPaneController.this.borderPaneCaeousel.setManaged(true);
									DualMainPaneController.this.borderPaneCaeousel.setVisible(true);
								}
								DualMainPaneController.this.buttonProductImg
										.setStyle(String.format("-fx-background-image: url(%s)",
												BrilezoResourcesManager.getInstance().getDataImageURL("no-pic.png").toExternalForm()));
							}
						} else {
							if (DualMainPaneController.this.images.size() > 0) {
								DualMainPaneController.this.gridPaneNoCarousel.setManaged(false);
								DualMainPaneController.this.gridPaneNoCarousel.setVisible(false);
								DualMainPaneController.this.borderPaneCaeousel.setManaged(true);
								DualMainPaneController.this.borderPaneCaeousel.setVisible(true);
							}
							DualMainPaneController.this.buttonProductImg
									.setStyle(String.format("-fx-background-image: url(%s)",
											BrilezoResourcesManager.getInstance().getDataImageURL("no-pic.png").toExternalForm()));
						}
					} else {
						// With no product row the status falls back to index 0, and the image and
						// panel visibility stay as they were.
						DualMainPaneController.this.labelProductStatus.setText(ApplicationConfig.PRODUCT_STATUS[0]);
					}

					// Property choices come first, then method choices, all as name-plus-price
					// entries for the flow pane.
					ArrayList<PropertyMethodPriceData> orderDetailPropertyDatas = new ArrayList<>();
					ArrayList<OrderDetailPropertyData> propertyDatas = new ArrayList<>();
					// In-memory lists are preferred; only a detail with a non-zero id falls back
					// to the database, so an item with no id and empty lists shows no entries.
					if (newValue.getPropertyDataList() != null && newValue.getPropertyDataList().size() > 0) {
						propertyDatas.addAll(newValue.getPropertyDataList());
					} else if (newValue.getId() != 0) {
						propertyDatas.addAll(DualMainPaneController.this.cateDB.getOrderDetailPropertyTable().findDataByOrderDetailId(newValue.getId()));
					}
					for (OrderDetailPropertyData data : propertyDatas) {
						PropertyMethodPriceData propertyMethodPriceData = new PropertyMethodPriceData();
						propertyMethodPriceData.setPropertyMethodName(data.getChooseName());
						propertyMethodPriceData.setPrice(data.getPlusPrice());
						orderDetailPropertyDatas.add(propertyMethodPriceData);
					}
					ArrayList<OrderDetailMethodData> methodDatas = new ArrayList<>();
					if (newValue.getMethodDataList() != null && newValue.getMethodDataList().size() > 0) {
						methodDatas.addAll(newValue.getMethodDataList());
					} else if (newValue.getId() != 0) {
						methodDatas.addAll(DualMainPaneController.this.cateDB.getOrderDetailMethodTable().findDataByOrderDetailId(newValue.getId()));
					}
					for (OrderDetailMethodData data : methodDatas) {
						PropertyMethodPriceData propertyMethodPriceData = new PropertyMethodPriceData();
						propertyMethodPriceData.setPropertyMethodName(data.getChooseName());
						propertyMethodPriceData.setPrice(data.getPlusPrice());
						orderDetailPropertyDatas.add(propertyMethodPriceData);
					}

					// 填充配属列表
					DualMainPaneController.this.flowManager.setDatas(orderDetailPropertyDatas);
				}
			}
		});
	}

	/**
	 * 初始化当前点餐详单
	 */
	public void setOrder(String table, int people, ArrayList<OrderDetailData> productList) {
		// A new order closes any payment guide still on screen; a null controller means the dialog
		// was never loaded.
		if (BrilezoController.getController(DualPanelShowPaywayController.class) != null) {
			if (BrilezoController.getController(DualPanelShowPaywayController.class).getBrilezoDialog().isShowing()) {
				BrilezoController.getController(DualPanelShowPaywayController.class).colse();
			}
		}

		// Clearing the items also clears the selection, which the listener ignores.
		this.listViewDetail.getItems().clear();

		// A null or empty list counts as no order and shows the "no order" box instead of the
		// list.
		boolean isOrder = productList == null || productList.size() == 0 ? false : true;
		this.listViewDetail.setVisible(isOrder);
		this.listViewDetail.setManaged(isOrder);
		this.vboxNoOrder.setVisible(!isOrder);
		this.vboxNoOrder.setManaged(!isOrder);

		// A null or empty table name shows "——".
		if ((table != null) && (!table.isEmpty())) {
			this.labelTable.setText(String.format(this.labelTableText, table));
		} else {
			this.labelTable.setText(String.format(this.labelTableText, "——"));
		}
		// 设置用餐人数
		this.labelPeopleCount.setText(String.format(this.labelPeopleCountText, people));

		// The total is the sum given by OrderInfoData over all displayed items.
		if (isOrder) {
			// 填充商品列表
			this.listViewDetail.setItems(FXCollections.observableArrayList(productList));
			// 点餐详单合计
			this.labelOrderAmount
					.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(this.listViewDetail.getItems()))));
		} else {
			this.labelOrderAmount.setText(String.format("￥%s", "0.00"));
			// An empty order reloads the settings, resetting the carousel or static panel.
			this.initDual();
		}
		// Selects the last item, e.g. index 2 of three, so the most recent item fills the detail
		// panel through the listener.
		if (this.listViewDetail.getItems().size() > 0) {
			this.listViewDetail.getSelectionModel().select(this.listViewDetail.getItems().size() - 1);
		} else {
			// 选中商品名称
			this.labelProductName.setText("暂无商品");
			// 选中商品金额
			this.labelProductAmount.setText(String.format("￥%s", "0.00"));
			// 选中商品状态
			this.labelProductStatus.setText("在售");
			// 选中商品折扣
			this.labelProductDiscount.setText("——");
			// 选中商品优惠券
			this.labelProductConpouPrice.setText("——");
			// 选中商品基价
			this.labelProductBaseProce.setText(String.format("￥%s", "0.00"));
		}

		// 清空合计数据
		this.labelPayableAmount.setText("￥");
		this.labelReceivedAmount.setText("￥");
		this.labelCouponAmount.setText("￥");
		this.labelZhaolingAmount.setText("￥");
	}

	/**
	 * 对当前点餐详单进行结账
	 */
	public void checkout(String payableAmount, String receivedAmount, String couponAmount, String zhaolingAmount) {
		// 应付金额
		this.labelPayableAmount.setText(String.format("￥%s", payableAmount));
		// 实付金额
		this.labelReceivedAmount.setText(String.format("￥%s", receivedAmount));
		// 优惠券金额
		this.labelCouponAmount.setText(String.format("￥%s", couponAmount));
		// 找零
		this.labelZhaolingAmount.setText(String.format("￥%s", zhaolingAmount));
	}

	/**
	 * 在副屏显示支付指引
	 */
	public void payGuide(int payType) {
		// The dialog is loaded and shown on the second-screen stage first, so the following lookup
		// finds its controller.
		CateDialogHelper.getInstance().loadDialogDataUrlAndStage("dual_panel_state", DualPanelShowPaywayController.PANE_NAME).show();
		BrilezoController.getController(DualPanelShowPaywayController.class).setPayWay(payType);
	}

	/**
	 * 关闭当前支付指引
	 */
	public void closeGuide() {
		// Does nothing when the guide was never loaded or is already hidden.
		if (BrilezoController.getController(DualPanelShowPaywayController.class) != null) {
			if (BrilezoController.getController(DualPanelShowPaywayController.class).getBrilezoDialog().isShowing()) {
				BrilezoController.getController(DualPanelShowPaywayController.class).colse();
			}
		}
	}

	/**
	 * Selection happens only when index is within the item count, e.g. with 3 items, indexes 0 to
	 * 2; the list also scrolls to the selected row.
	 */
	public void setSelect(int index) {
		if (this.listViewDetail.getItems().size() >= (index + 1)) {
			this.listViewDetail.getSelectionModel().select(index);
			this.listViewDetail.scrollTo(index);
		}
	}

	/**
	 * Runs on the Timer's own thread and hands the UI work to the restaurant worker with
	 * runAndWait.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			CateAppManager.getInstance().getRestaurantWorker().runAndWait(new Runnable() {

				@Override
				public void run() {
					// Skips the switch while images is empty, which covers timers left running
					// after a reload with no images.
					if (DualMainPaneController.this.images.size() > 0) {
						// 切换图片
						if (DualMainPaneController.this.position >= DualMainPaneController.this.images.size() - 1) {
							DualMainPaneController.this.position = 0;
						} else {
							DualMainPaneController.this.position++;
						}
						// Builds the URL by appending the file name to the cache/image/ data URL.
						DualMainPaneController.this.borderPaneCaeousel
								.setStyle(String.format("-fx-background-image: url(%s%s)",
										BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(),
										DualMainPaneController.this.images.get(DualMainPaneController.this.position)));
						// 切换状态
						if (DualMainPaneController.this.ivDatas.size() > DualMainPaneController.this.position) {
							for (ImageView imageView : DualMainPaneController.this.ivDatas) {
								if (imageView == DualMainPaneController.this.ivDatas.get(DualMainPaneController.this.position)) {
									imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
								} else {
									imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
								}
							}
						}
					}
				}
			});
		}

	}
}
