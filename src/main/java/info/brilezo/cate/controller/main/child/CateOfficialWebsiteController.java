/*
 * Embeds a web view that opens a fixed login page and keeps that page's cookies in the user config
 * between sessions. After each successful load, the address field shows the location, which is
 * requested again with a plain GET to read its Set-Cookie headers. Those headers are saved as one
 * string joined by the split separator. Before loading a page, load and the Enter handler split
 * that string again and give it to the system-wide default cookie handler. A failed load calls
 * load again, up to ten times in a row.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * 企业官方网站
 *
 */

public class CateOfficialWebsiteController extends BrilezoController {

	public static String PANE_NAME = "main/child/cate_official_website";
	@FXML
	private WebView wvContent;
	public static final String mixuntURL = "/Manager/Login/login";
	private WebEngine webEngine;
	/**
	 * Separator that listToString puts between saved cookie strings and that is used to split them
	 * apart again before a load.
	 */
	private String split = "pc_cate";
	@FXML
	private ImageView ivLeft;
	@FXML
	private ImageView ivRight;
	@FXML
	private ImageView ivRefresh;
	@FXML
	private TextField tfSearch;
	/**
	 * Counts consecutive retries after failed loads; a successful load resets it to zero, so the
	 * limit of ten applies to each run of failures.
	 */
	private int index = 0;

	@Override
	protected void onCreate() {
		webEngine = wvContent.getEngine();
	}

	@Override
	protected void onControl() {
		webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
			public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState,
					final Worker.State newState) {

				if (newState == null) {
					return;
				}

				if (newState == Worker.State.SUCCEEDED) {
					try {
						tfSearch.setText(webEngine.getLocation());
						// The location is requested again over a separate connection only to read
						// its response headers.
						URL url = new URL(webEngine.getLocation());
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						Map<String, List<String>> maps = connection.getHeaderFields();
						List<String> cookie = maps.get("Set-Cookie");
						// The config is written only when the response sets cookies, so an earlier
						// saved value survives pages that set none.
						if (cookie != null) {
							CateXmlConfig.getUserConfig()
									.setValue("business_backstage_cookies", listToString(cookie)).saveConfig();
						}
						index = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// 加载失败时最多重试10次
				if (newState == Worker.State.FAILED && index < 10) {
					load();
					index++;
				}
			}
		});
		tfSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					String url = tfSearch.getText().trim();
					url = url.startsWith("http://") || url.startsWith("https://") ? url : String.format("http://%s", url);
					Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
					List<String> cookie = new ArrayList<>();
					if (!CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "").isEmpty()) {
						String cookies = CateXmlConfig.getUserConfig().getString("business_backstage_cookies",
								"");
						for (String str : cookies.split(split)) {
							if (str != null && !str.isEmpty()) {
								cookie.add(str);
							}
						}
						// The saved strings go under the Set-Cookie key because CookieHandler.put
						// reads its map as response headers for the given URI.
						headers.put("Set-Cookie", cookie);
					}
					try {
						URI uri = URI.create(url);
						CookieManager.getDefault().put(uri, headers);
					} catch (IOException | IllegalArgumentException e) {
						e.printStackTrace();
					}
					webEngine.load(url.startsWith("http://") || url.startsWith("https://") ? url.trim()
							: String.format("http://%s", url.trim()));
				}
			}
		});
		ivLeft.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
			}
		});
		ivRight.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
			}
		});
	}

	/**
	 * Puts the separator only between items, e.g. ["a","b"] gives "a" + split + "b"; an empty list
	 * gives "" and null gives null.
	 */
	private String listToString(List<String> stringList) {
		if (stringList == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean flag = false;
		for (String string : stringList) {
			if (flag) {
				result.append(split);
			} else {
				flag = true;
			}
			result.append(string);
		}
		return result.toString();
	}

	@Override
	protected void onStart() {
		load();
	}

	/**
	 * Rebuilds the login address, shows it in the address field, restores the saved cookies for it
	 * and then loads it; onStart and the failure retry both call this.
	 */
	private void load() {
		// 企业后台
		String url = String.format("%s%s", "http://backoffice.example", mixuntURL);
		tfSearch.setText(url);
		URI uri = URI.create(url);
		Map<String, List<String>> headers = new LinkedHashMap<>();
		List<String> cookie = new ArrayList<>();
		if (!CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "").isEmpty()) {
			String cookies = CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "");
			for (String str : cookies.split(split)) {
				if (str != null && !str.isEmpty()) {
					cookie.add(str);
				}
			}
			headers.put("Set-Cookie", cookie);
		}
		try {
			CookieManager.getDefault().put(uri, headers);
		} catch (IOException e) {
			e.printStackTrace();
		}
		webEngine.load(url);
	}

	@FXML
	public void go2back() {
		CateAppManager.getInstance().go2MainPane();
	}

	@FXML
	public void onRefresh() {
		webEngine.reload();
	}
}
