/*
 * Fills one product tile in a flow of product cells. initView writes the name, the code and a
 * price text chosen by product type. It shows or hides the sell-status and offer-time markers from
 * the restaurant worker's offer-time check, and it puts a thumbnail on the logo button. Thumbnails
 * go through the static setImageBack, which loads each file name once into imageMap and reuses it
 * after that. Clicking the logo button or the image view opens the product info dialog for this
 * cell's item, and the image click also raises isClickPicture for callers to read and reset.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.dialog.ProductInfoController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

/**
 * 产品Flow Cell 控制器
 * 
 */
public class ProductCellController extends BrilezoController implements
		BrilezoFlowCellController<ProductData> {

	/**
	 * Name of the layout resource for this cell, relative to the view resources.
	 */
	public final static String PANE_NAME = "flowcell/product_flow_cell";

	@FXML
	private Label labelName;
	@FXML
	private Label labelCode;
	@FXML
	private Label labelPrice;

	private ProductData item;
	@FXML
	private Label textStatus;
	@FXML
	private Button buttonSellStatus;
	@FXML
	private Button buttonLogo;
	@FXML
	private ImageView imageViewLogo;
	/**
	 * Only the image-view click handler sets this to true; callers clear it through
	 * setClickPicture.
	 */
	private boolean isClickPicture = false;
	
	@FXML
	private Button buttonOfferTime;

	/**
	 * Static, so every cell shares one cache from file name to loaded Image, but initialize
	 * replaces it with an empty map each time a controller is initialized.
	 */
	private static HashMap<String, Image> imageMap;
	private static String DEFAULT_THUMBNAIL = "product_flow_cell_no_picture.png";

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		imageMap = new HashMap<String, Image>();
	}

	@Override
	public void initView(int index, ProductData item, Object... objects) {

		this.item = item;
		
		labelName.setText(item.getName());
		// A code stored as the literal text "null" is shown as an empty label.
		labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
		// Type 2 shows a fixed label instead of an amount, type 4 shows the base price per weight
		// unit, type 8 shows the base price with a fixed per-piece suffix, and every other type
		// shows the real price from ProductData.getRealPrice.
		if (item.getType() == 2) {
			labelPrice.setText("【临时价】");
		} else if (item.getType() == 4) {
			labelPrice.setText(String.format("%s元/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()), item.getWeightUnit()));
		} else if(item.getType()==8){
			labelPrice.setText(String.format("%s元/串", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));
		}else {
			labelPrice.setText(String.format("￥%s", ProductData.getRealPrice(item)));
		}

		// 每天上午,中午,下午, 是否售卖
		if (item.getStatus() == 2
				&& CateAppManager.getInstance().getRestaurantWorker()
						.productOfferTime(item)) {
			// The status marker appears only when the status is 2 and the product is inside its
			// offer time, so a status-2 product outside its offer time shows the offer-time button
			// instead.
			textStatus.setVisible(true);
			buttonSellStatus.setVisible(true);
		} else {
			textStatus.setVisible(false);
			buttonSellStatus.setVisible(false);
		}
		
		if(CateAppManager.getInstance().getRestaurantWorker().
				productOfferTime(item)){
			// setManaged(false) also frees the button's layout space, so the tile closes up
			// instead of leaving a gap.
			buttonOfferTime.setManaged(false);
			buttonOfferTime.setVisible(false);
		}else{
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}
		// The file name is used only if a file with that name exists in the local image cache
		// directory; a null, empty or "null" name, or a missing file, passes the empty string to
		// get the default thumbnail.
		if (item.getThumbnail() != null
				&& !item.getThumbnail().equals("")
				&& !item.getThumbnail().equals("null")) {
			File sf = new File("data/cache/image/" + item.getThumbnail());
			if (sf.exists()) {
				 setImageBack(buttonLogo, item.getThumbnail());
			} else {
				setImageBack(buttonLogo, "");
			}
		} else {
			setImageBack(buttonLogo, "");
		}

		// The dialog is loaded and shown first, and then the ProductInfoController is looked up
		// and given the item this cell showed when initView last ran.
		buttonLogo.setOnAction(event -> {
			CateDialogHelper.getInstance().loadDialogDataUrl(
					ProductInfoController.PANE_NAME).show();
			BrilezoController.getController(ProductInfoController.class)
					.setProductInfo(item);
		});

		imageViewLogo.setOnMouseClicked(event -> {
			isClickPicture = true;
			CateDialogHelper.getInstance().loadDialogDataUrl(
					ProductInfoController.PANE_NAME).show();
			BrilezoController.getController(ProductInfoController.class)
					.setProductInfo(item);
		});
		
	}

	public ProductData getItem() {
		return item;
	}

	public boolean isClickPicture() {
		return isClickPicture;
	}

	public void setClickPicture(boolean isClickPicture) {
		this.isClickPicture = isClickPicture;
	}

	/**
	 * Fits the image to a square whose side depends on the current scene size, for example a
	 * 1920x1080 scene gives (1920+1080)/2944*100 ≈ 101.9.
	 */
	public void showImage(ImageView imageView, String fileUrl) {

		// 设置图片的等比缩放
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		imageView.setCache(true);

		// 设置图片的大小
		int x = (int) CateAppManager.getInstance().getMainSceneManager()
				.getCurrentScene().getWidth();
		int y = (int) CateAppManager.getInstance().getMainSceneManager()
				.getCurrentScene().getHeight();
		double fitWidthAndHeight = (x + y) / 2944.0 * 100.0;
		imageView.setFitHeight(fitWidthAndHeight);
		imageView.setFitWidth(fitWidthAndHeight);

		try {

			// 读取图片文件
			BufferedImage bufferedImage = ImageIO
					.read(new File(fileUrl));

			// 将bufferedImage转换成Image
			Image image = SwingFXUtils.toFXImage(
					bufferedImage, null);

			// 设置图片
			imageView.setImage(image);

			bufferedImage.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 设置菜品logo的图片
	private void setImageBack(Button button, File sf, boolean isExit) {

		// When isExit is false, the passed file is ignored and the bundled default picture is read
		// instead.
		if (!isExit) {
			sf = new File("data/image/product_flow_cell_no_picture.png");
		}
		try {

			// 读取图片文件
			BufferedImage bufferedImage = ImageIO.read(sf);
			// ImageIO.read returns null when it has no reader for the file, and in that case the
			// button is left unchanged.
			if(bufferedImage!=null){
				// 将bufferedImage转换成Image
				Image image = SwingFXUtils.toFXImage(bufferedImage, null);

				// 创建ImageView,并设置它的等比缩放
				ImageView iv = new ImageView(image);
				iv.setPreserveRatio(true);
				iv.setSmooth(true);
				iv.setCache(true);

				// 设置图片的大小
				int x = (int) CateAppManager.getScreenWidth();
				int y = (int) CateAppManager.getScreenHeight();
				String screenSize = String.format("s%sx%s", x,y);
				
				double fitWidthAndHeight = 0.0;
				switch (screenSize) {
				case "s1280x1024":
					fitWidthAndHeight = 64.0;
					break;
				case "s1280x800":
					fitWidthAndHeight = 64.0;
					break;
				case "s1366x768":
					fitWidthAndHeight = 64.0;
					break;
				case "s1360x768":
					fitWidthAndHeight = 64.0;
					break;
				case "s1680x1050":
					fitWidthAndHeight = 90.0;
					break;
				case "s1024x768":
					fitWidthAndHeight = 74.0;
					break;
				default:
					fitWidthAndHeight = 80.0;
					break;
				}
				iv.setFitHeight(fitWidthAndHeight);
				iv.setFitWidth(fitWidthAndHeight);
				iv.resize(fitWidthAndHeight, fitWidthAndHeight);
				iv.setPreserveRatio(false);
				
				// 设置图片到Button中
				button.setGraphic(iv);
				button.setStyle(null);

				bufferedImage.flush();
			}
			

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty file name selects the default thumbnail from the resources manager, and any other
	 * name is read from the cache directory through getDataImage. Each name is loaded once and
	 * served from imageMap after that.
	 */
	private static void setImageBack(Button button, String fileName) {

		try {
			ImageView iv;
			if (fileName.isEmpty()) {
				if (imageMap.get(DEFAULT_THUMBNAIL) == null) {
					Image image = BrilezoResourcesManager.getInstance()
							.getDataImage(DEFAULT_THUMBNAIL);
					imageMap.put(DEFAULT_THUMBNAIL, image);
					iv = new ImageView(image);
				} else {
					iv = new ImageView(imageMap.get(DEFAULT_THUMBNAIL));
				}
			} else if (imageMap.get(fileName) == null) {
				Image image = getDataImage(fileName);
				imageMap.put(fileName, image);
				iv = new ImageView(image);
			} else {
				iv = new ImageView(imageMap.get(fileName));
			}
			// 创建ImageView,并设置它的等比缩放
			iv.setPreserveRatio(true);
			iv.setSmooth(true);
			iv.setCache(true);
			// 设置图片的大小
			int x = (int) CateAppManager.getScreenWidth();
			int y = (int) CateAppManager.getScreenHeight();
			// The screen size is turned into a key, for example 1366x768 becomes "s1366x768" and
			// maps to 64; a size that is not listed, such as 1920x1080, falls to the default of
			// 80.
			String screenSize = String.format("s%sx%s", x, y);

			double fitWidthAndHeight = 0.0;
			switch (screenSize) {
			case "s1280x1024":
				fitWidthAndHeight = 64.0;
				break;
			case "s1280x800":
				fitWidthAndHeight = 64.0;
				break;
			case "s1366x768":
				fitWidthAndHeight = 64.0;
				break;
			case "s1360x768":
				fitWidthAndHeight = 64.0;
				break;
			case "s1680x1050":
				fitWidthAndHeight = 90.0;
				break;
			case "s1024x768":
				fitWidthAndHeight = 74.0;
				break;
			default:
				fitWidthAndHeight = 80.0;
				break;
			}
			iv.setFitHeight(fitWidthAndHeight);
			iv.setFitWidth(fitWidthAndHeight);
			iv.resize(fitWidthAndHeight, fitWidthAndHeight);
			// Turning off preserve ratio after setting both fit sizes stretches the picture to the
			// full square.
			iv.setPreserveRatio(false);

			// 设置图片到Button中
			button.setGraphic(iv);
			button.setStyle(null);
			iv = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The stream is closed in finally whether or not the Image is built, and a close failure is
	 * only printed.
	 */
	public static Image getDataImage(String filename) {
		FileInputStream in = getDataImageInputStream(filename);
		try {
			return new Image(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static FileInputStream getDataImageInputStream(String filename) {
		try {
			// A leading slash is stripped, so "/a/b.png" opens "a/b.png" relative to the working
			// directory, while a bare name is looked up under data/cache/image/.
			if (filename.startsWith("/")) {
				return new FileInputStream(filename.substring(1,
						filename.length()));
			} else {
				return new FileInputStream("data/cache/image/" + filename);
			}
		} catch (FileNotFoundException e) {

			// A missing file gives null instead of an exception, so callers must handle a null
			// stream.
			return null;
		}
	}

}
