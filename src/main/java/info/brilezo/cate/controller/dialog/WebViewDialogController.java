/*
 * Shows a web page in a dialog and gives its JavaScript a Java object, so events on the page drive
 * the till. When the page load succeeds, the operator object is published as window.mtOperator,
 * and freshMain points the page's iframe at the stored order URL. After that first run, each
 * repeated start of the dialog refreshes the iframe again. The page calls back into the operator:
 * a new order starts a looping alert sound, and a cancel or refusal stops it. An agreed refund
 * cancels the stored order. Accepting an order writes trade, payment, order and line records, then
 * prints a receipt and plays a confirmation sound.
 */
package info.brilezo.cate.controller.dialog;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.js.Detail;
import info.brilezo.cate.model.data.js.Extra;
import info.brilezo.cate.model.data.js.Order;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.utils.MusicPlay;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class WebViewDialogController extends BrilezoDialogController
{
	public static String PANE_NAME = "dialog/webview_dialog";

	private BrilezoDialog brilezoDialog;
	@FXML
	private WebView wvContent;
	private WebEngine webEngine;
	private CateDatabaseManager db;
	private CateSerializableManager cateSM;
	private MusicPlay waitReceivePlay;
	private MusicPlay autoReceivePlay;

	/**
	 * Set by freshMain, so onStartRepeat refreshes the iframe only after the first successful page
	 * load has already done it once.
	 */
	private boolean canFreshMain = false;

	@Override
	public BrilezoDialog getBrilezoDialog()
	{
		return brilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog brilezoDialog)
	{
		this.brilezoDialog = brilezoDialog;
	}

	@Override
	protected void onCreate()
	{
		db = CateAppManager.getInstance().getCateTableManager();
		cateSM = CateSerializableManager.getInstance();

		// The engine is taken here because onControl loads the page into it, and the load listener
		// reads window from it.
		webEngine = wvContent.getEngine();

		super.onCreate();
	}

	@Override
	protected void onControl()
	{
		webEngine.load(BrilezoResourcesManager.getInstance().getDataHtmlURL("takeout").toExternalForm());
		// Each onControl call creates one operator instance, which the listener captures. It is
		// set on window only when the load reaches SUCCEEDED, so script calls to mtOperator work
		// only once the page has finished loading.
		MEITUANOperator mtOperator = new MEITUANOperator();

		// 页面加载完成后向js注册操作对象
		webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>()
		{
			@Override
			public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState)
			{
				if (newState == Worker.State.SUCCEEDED)
				{
					JSObject winObj = (JSObject) webEngine.executeScript("window");
					winObj.setMember("mtOperator", mtOperator);
					freshMain();
				}
			}
		});
	}

	/**
	 * The public methods are called from page JavaScript through the window member. Each one that
	 * takes data receives a JSON string and parses it with fastjson into Order.
	 */
	public class MEITUANOperator
	{
		/**
		 * 收到外卖单 播放推送提示音
		 * 
		 * @param data
		 */
		public void newOrder(String data)
		{
			Order order = JSON.parseObject(data, Order.class);
			if (order == null)
				return;

			// A new looping sound starts only when none is playing. Several orders arriving in a
			// row therefore share one alert until cancelOrder, refuseOrder or receiveOrder stops
			// it.
			if (waitReceivePlay == null || !waitReceivePlay.isStillPlaying())
			{
				try
				{
					waitReceivePlay = new MusicPlay(new FileInputStream("data/media/mtsound.wav"));
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}

				waitReceivePlay.continuousStart();
			}
		}

		/**
		 * 顾客取消订单，去掉外卖单的提示音
		 */
		public void cancelOrder()
		{
			if (waitReceivePlay != null)
				waitReceivePlay.continuousStop();
		}

		public void refuseOrder()
		{
			if (waitReceivePlay != null)
				waitReceivePlay.continuousStop();
		}

		public void newRerund(String data)
		{

		}

		/**
		 * Finds the stored order by the order id the page sends. An order never received here has
		 * no row, so nothing happens. The order's real line items are loaded before the cancel
		 * call, so the whole order is cancelled.
		 */
		public void agreeRefund(String data)
		{
			Order order = JSON.parseObject(data, Order.class);
			OrderInfoData orderInfoData = db.getOrderInfoTable().findDataByMTOrderId(order.getOrderId());
			if (orderInfoData == null)
				return;

			orderInfoData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
			CateAppManager.getInstance().getRestaurantWorker().cancelOrder(orderInfoData, CateSerializableManager.getInstance().getCurStaffAccountData());
			CateAppManager.getInstance().syncCurrentControl();
		}

		/**
		 * 接单：生成外卖订单并打印小票
		 * 
		 * @param data
		 */
		public void receiveOrder(String data)
		{
			// The waiting alert is stopped first, so it stops even when the data fails to parse.
			if (waitReceivePlay != null)
				waitReceivePlay.continuousStop();

			Order order = JSON.parseObject(data, Order.class);

			if (order == null)
				return;

			// The trade is stored before the payment detail and the order, because its getId() is
			// written into both of them as tradeId.
			OrderTradeData tradeData = new OrderTradeData();
			tradeData.setModuleKey("takeOut");
			tradeData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
			tradeData.setPayableAmount(order.getTotal());
			tradeData.setFreight(order.getShippingFee());
			tradeData.setPayableAmount(order.getTotal());
			tradeData.setIncomeAmount(order.getTotal());
			tradeData.setReceiveAmount(order.getTotal());
			// A payType of 1 maps to the cash method name; any other value maps to online.
			tradeData.setPayTypeList(order.getPayType() == 1 ? "mt_wm_cash" : "mt_wm_online");
			tradeData.setPeopleCount(order.getDinnersNumber());
			tradeData.setTradeStatus(1);
			tradeData.setPayStatus(3);

			// Adds up reduce_fee for each extra whose fee is strictly positive, leaving out types
			// 17 and 20. For example, extras (type 17, 3.00), (type 5, 2.00) and (type 8, 0) give
			// 2.00. compareTo returns 1 only for a fee above zero. Null extras are skipped.
			BigDecimal orderCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			if (order.getExtras() != null)
			{
				for (Extra et : order.getExtras())
				{
					if (et == null)
						continue;
					if (et.getReduce_fee().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
						switch (et.getType())
						{
						case 17:
						case 20:
							break;
						default:
							// 17、20 类型之外的减免计入订单优惠金额
							orderCouponAmount = orderCouponAmount.add(et.getReduce_fee());
							break;
						}
				}
			}
			tradeData.setOrderCouponAmount(orderCouponAmount);
			if (cateSM.getCurStaffAccountData() != null)
			{
				tradeData.setUserId(cateSM.getCurStaffAccountData().getId());
				tradeData.setUserName(cateSM.getCurStaffAccountData().getRealName());
			}
			db.getOrderTradeTable().addData(tradeData);

			OrderTradeDetailData tradeDetail = new OrderTradeDetailData();
			tradeDetail.setModuleKey("takeOut");
			tradeDetail.setAmount(order.getTotal());
			tradeDetail.setPayType(order.getPayType() == 1 ? "mt_wm_cash" : "mt_wm_online");
			tradeDetail.setTradeId(tradeData.getId());
			db.getOrderTradeDetailTable().addData(tradeDetail);

			OrderInfoData orderInfoData = new OrderInfoData();
			orderInfoData.setModuleKey("takeOut");
			orderInfoData.setOrderFrom(2);
			orderInfoData.setRemark(order.getCaution());
			// deliveryTime is read as seconds and multiplied by 1000 to give Timestamp
			// milliseconds. A value of zero or below falls back to the current time.
			orderInfoData.setBookingTime(order.getDeliveryTime() > 0 ? new Timestamp(order.getDeliveryTime() * 1000) : BrilezoUtilsDateTime.getCurrentTimestamp());
			orderInfoData.setWorkRecordId(cateSM.getWorkRecordDataId());
			orderInfoData.setAddress(order.getRecipientAddress());
			orderInfoData.setNickname(order.getRecipientName());
			orderInfoData.setTelephone(order.getRecipientPhone());
			orderInfoData.setIncomeAmount(order.getTotal());
			orderInfoData.setPeopleCount(order.getDinnersNumber());
			orderInfoData.setFreight(order.getShippingFee());
			orderInfoData.setTradeId(tradeData.getId());
			orderInfoData.setOrderStatus(1);
			orderInfoData.setPayStatus(3);
			orderInfoData.setDeliverStatus(2);

			if (cateSM.getCurStaffAccountData() != null)
			{
				orderInfoData.setUserId(cateSM.getCurStaffAccountData().getId());
				orderInfoData.setUsername(cateSM.getCurStaffAccountData().getRealName());
			}

			// The raw extras and the order's id, display id and day sequence are packed into one
			// JSON string and kept on the order.
			Extra extra = new Extra();
			extra.setExtras(order.getExtras());
			extra.setOrderId(order.getOrderId());
			extra.setOrderIdView(order.getOrderIdView());
			extra.setDaySeq(order.getDaySeq());
			String extras = JSON.toJSONString(extra);
			orderInfoData.setExtras(extras);

			// The order is stored before its lines, so each line can carry orderInfoData.getId().
			// Its totals are filled in later by update.
			db.getOrderInfoTable().addData(orderInfoData);

			BigDecimal productAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal packageAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			int productCount = 0;
			for (Detail detail : order.getDetail())
			{
				productCount += detail.getQuantity();
				// Packaging adds box_price × box_num for each line; for example, 1.50 × 2 = 3.00.
				// box_num goes through a string to build the BigDecimal.
				packageAmount = packageAmount.add(detail.getBox_price().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(detail.getBox_num()))));
				String foodCode = "";
				// A non-empty sku id takes precedence over the app food code.
				if (detail.getSku_id().isEmpty())
				{
					foodCode = detail.getApp_food_code();
				}
				else
				{
					foodCode = detail.getSku_id();
				}

				// Only a non-empty, all-digit code naming an existing product maps to a catalogue
				// product. Any other code becomes a temporary product built from the food name and
				// price. isNumeric also matches a zero-length string, which is why the emptiness
				// test comes first.
				if (!foodCode.isEmpty() && isNumeric(foodCode) && db.getProductTable().isExit(Long.valueOf(foodCode)))
				{
					// The cached product map is tried first. A product loaded from the table
					// instead gets createOrderDetailPropertyData() before it is used.
					ProductData productData = cateSM.getProductMap().get(Long.valueOf(foodCode));
					if (productData == null)
					{
						productData = db.getProductTable().findDataById(Long.valueOf(foodCode));
						productData.createOrderDetailPropertyData();
					}

					OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "takeOut", detail.getQuantity());
					orderDetailData.setPrintCount(orderDetailData.getCount());
					if (orderDetailData.getOrderDetailDatas() != null)
						for (OrderDetailData chData : orderDetailData.getOrderDetailDatas())
							chData.setPrintCount(chData.getCount());
					// The catalogue price is replaced by the order's price. setTrueAmount then
					// recomputes the line amount from that price before it is added to
					// productAmount.
					orderDetailData.setBasePrice(detail.getPrice());
					orderDetailData.setTruePrice(detail.getPrice());
					orderDetailData.setMtOrderNumber(order.getDaySeq());
					orderDetailData.setTrueAmount();
					productAmount = productAmount.add(orderDetailData.getTrueAmount());
					orderDetailData.setOrderId(orderInfoData.getId());
					orderDetailData.setUnit(detail.getUnit());
					orderDetailData.setPropertyText(detail.getFood_property());
					orderInfoData.getOrderDetailDatas().add(orderDetailData);
					db.getOrderDetailTable().addData(orderDetailData);
				}
				else
				{
					// The factory is given only the name and price, so the quantity is set
					// afterwards with setCount.
					OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByTempProduct(detail.getFood_name(), detail.getPrice(), 0l, false, "");
					orderDetailData.setCount(detail.getQuantity());
					orderDetailData.setTruePrice(detail.getPrice());
					orderDetailData.setTrueAmount();
					productAmount = productAmount.add(orderDetailData.getTrueAmount());
					orderDetailData.setOrderId(orderInfoData.getId());
					orderDetailData.setUnit(detail.getUnit());
					orderInfoData.getOrderDetailDatas().add(orderDetailData);
					db.getOrderDetailTable().addData(orderDetailData);
				}
			}

			// The totals gathered over all lines are written back to both the order and the trade
			// through update, because both records were inserted before the lines were read.
			orderInfoData.setProductAmount(productAmount);
			orderInfoData.setProductCount(productCount);
			orderInfoData.setPackageAmount(packageAmount);
			db.getOrderInfoTable().update(orderInfoData);

			tradeData.setPackageAmount(packageAmount);
			tradeData.setProductRealAmount(productAmount);
			db.getOrderTradeTable().update(tradeData);

			// 自动完成外卖订单
			if (CateXmlConfig.getUserConfig().getBoolean("switch_auto_finish_takeout", false))
				CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(orderInfoData);

			// When switch_auto_finish_takeout is true (it defaults to false), the order is
			// finished before printing. The receipt goes to the device set in
			// main_printer_device_ip.
			CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(orderInfoData, tradeData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
			CateAppManager.getInstance().syncCurrentControl();

			try
			{
				// The confirmation sound plays once for each accepted order, unlike the looping
				// waiting alert.
				autoReceivePlay = new MusicPlay(new FileInputStream("data/media/autoOrderSound1.wav"));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			autoReceivePlay.start();
		}
	}

	/**
	 * Runs a script that points the page's myIframe at the stored order URL. If the script throws
	 * JSException, onControl reloads the page and registers the operator again on success.
	 */
	public void freshMain()
	{
		canFreshMain = true;
		String waimaiUrl = CateSerializableManager.getInstance().getWaimaiOrderUrl();
		String script = String.format("myIframe.src=\"%s\";", waimaiUrl);// 重新加载iframe页面
		try
		{
			webEngine.executeScript(script);
		}
		catch (JSException e)
		{
			onControl();
		}
	}

	@Override
	protected void onStartRepeat()
	{
		if (canFreshMain)
		{
			freshMain();
		}
	}

	@Override
	protected void onStart()
	{

		super.onStart();
	}

	@FXML
	public void onBack()
	{
		if (brilezoDialog != null)
		{
			brilezoDialog.close();
		}
	}

	/**
	 * Returns true when every character is a digit. The pattern "[0-9]*" also matches a
	 * zero-length string.
	 */
	public boolean isNumeric(String str)
	{
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches())
		{
			return false;
		}
		return true;
	}
}
