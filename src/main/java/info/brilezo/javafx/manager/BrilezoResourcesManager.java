/*
 * Turns names of files under data/ into file URLs, resolved against the process's working
 * directory and grouped by kind, and caches loaded images in one shared instance. CSS and HTML
 * names get their extension appended, while image names must already include theirs.
 */
package info.brilezo.javafx.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javafx.scene.image.Image;

/**
 * 程序目录 data/ 下的资源：图片 data/image，样式 data/css，网页 data/html
 */
public class BrilezoResourcesManager {

	public static final String DATA_PATH = "data/";

	private static BrilezoResourcesManager instance;

	private final HashMap<String, Image> imageMap = new HashMap<>();

	public static synchronized BrilezoResourcesManager getInstance() {
		if (instance == null) {
			instance = new BrilezoResourcesManager();
		}
		return instance;
	}

	// data/下文件的地址
	public URL getDataURL(String path) {
		try {
			// For example, getDataCssURL("main") resolves data/css/main.css into an absolute file:
			// URL.
			return new File(DATA_PATH + path).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public URL getDataImageURL(String imageName) {
		return getDataURL("image/" + imageName);
	}

	public URL getDataCssURL(String cssName) {
		return getDataURL("css/" + cssName + ".css");
	}

	public URL getDataHtmlURL(String htmlName) {
		return getDataURL("html/" + htmlName + ".html");
	}

	// data/image 下的图片，同一图片只加载一次
	public synchronized Image getDataImage(String imageName) {
		// The map keeps every loaded image for the life of the instance. Because the method is
		// synchronized, two threads asking for the same name get the same Image.
		Image image = imageMap.get(imageName);
		if (image == null) {
			image = new Image(getDataImageURL(imageName).toExternalForm());
			imageMap.put(imageName, image);
		}
		return image;
	}

	// data/image 下图片的输入流，文件不存在时为null
	public InputStream getDataImageInputStream(String imageName) {
		try {
			// The caller owns the returned stream and must close it.
			return new FileInputStream(DATA_PATH + "image/" + imageName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
