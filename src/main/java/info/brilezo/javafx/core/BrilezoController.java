/*
 * Base for FXML controllers. Every instance registers itself by class when it is constructed, and
 * loadPane also registers it by pane name, so other code can reach a controller with
 * getController. Panes load from /fxml/name.fxml with the application resource bundle and are
 * cached, so through loadPane a pane and its controller are created at most once per name.
 * FXMLLoader calls initialize, which runs onCreate then onControl; onShow is called from outside
 * and runs onStart once before onStartRepeat.
 */
package info.brilezo.javafx.core;

import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.utils.BrilezoUtilsResources;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;

/**
 * 界面控制器基类。
 * 生命周期：onCreate 一次、onControl 一次（界面加载完成时），onStart 第一次显示时，onStartRepeat 每次显示时。
 * 界面按名称（/fxml/名称.fxml）加载并缓存，控制器可按类或界面名称查找。
 */
public class BrilezoController implements Initializable {

	/**
	 * One entry per class: a second instance of the same class replaces the first.
	 */
	private static final HashMap<Class<?>, BrilezoController> CONTROLLER_CLASS_MAP = new HashMap<>();

	private static final HashMap<String, BrilezoController> CONTROLLER_NAME_MAP = new HashMap<>();

	private static final HashMap<String, Parent> PANE_MAP = new HashMap<>();

	private boolean started = false;

	public BrilezoController() {
		synchronized (CONTROLLER_CLASS_MAP) {
			CONTROLLER_CLASS_MAP.put(getClass(), this);
		}
	}

	/**
	 * 界面控制器，按界面名称登记
	 */
	public BrilezoController(String paneName) {
		this();
		synchronized (CONTROLLER_NAME_MAP) {
			CONTROLLER_NAME_MAP.put(paneName, this);
		}
	}

	/**
	 * 已加载的控制器，未加载时为null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends BrilezoController> T getController(Class<T> controllerClass) {
		synchronized (CONTROLLER_CLASS_MAP) {
			return (T) CONTROLLER_CLASS_MAP.get(controllerClass);
		}
	}

	/**
	 * 按界面名称查找已加载的控制器，未加载时为null
	 */
	public static BrilezoController getController(String paneName) {
		synchronized (CONTROLLER_NAME_MAP) {
			return CONTROLLER_NAME_MAP.get(paneName);
		}
	}

	/**
	 * 按名称加载界面（只加载一次，之后返回缓存），界面的userData为其控制器
	 */
	public static Parent loadPane(String paneName) {
		// The whole load happens under this lock, so two threads asking for the same name cannot
		// load it twice.
		synchronized (PANE_MAP) {
			Parent pane = PANE_MAP.get(paneName);
			if (pane == null) {
				FXMLLoader loader = createLoader(paneName);
				try {
					pane = loader.load();
				} catch (IOException e) {
					throw new RuntimeException("load pane fail: " + paneName, e);
				}
				Object controller = loader.getController();
				pane.setUserData(controller);
				if (controller instanceof BrilezoController) {
					synchronized (CONTROLLER_NAME_MAP) {
						CONTROLLER_NAME_MAP.put(paneName, (BrilezoController) controller);
					}
				}
				PANE_MAP.put(paneName, pane);
			}
			return pane;
		}
	}

	/**
	 * 界面文件 /fxml/名称.fxml 的加载器，资源文件为 application
	 */
	public static FXMLLoader createLoader(String paneName) {
		// Resolved from the classpath root; a missing file fails here with a clear message rather
		// than inside load.
		URL url = BrilezoController.class.getResource("/fxml/" + paneName + ".fxml");
		if (url == null) {
			throw new RuntimeException("pane not found: /fxml/" + paneName + ".fxml");
		}
		return new FXMLLoader(url, BrilezoUtilsResources.getInstance().getDefaultResourceBundle());
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		onCreate();
		onControl();
	}

	/**
	 * 显示界面：第一次显示调用onStart，每次显示调用onStartRepeat
	 */
	public void onShow() {
		// started belongs to each instance. Example: three onShow calls give onStart once and
		// onStartRepeat three times.
		if (!started) {
			started = true;
			onStart();
		}
		onStartRepeat();
	}

	/**
	 * 快捷键
	 */
	public void onKeyPressed(String keyAction) {
	}

	/**
	 * 本控制器观察的数据（观察者已由调用者加到数据上，无需再登记）
	 */
	protected void addObservable(BrilezoDataObservable<?> observable) {
	}

	protected void onCreate() {
	}

	protected void onControl() {
	}

	protected void onStart() {
	}

	protected void onStartRepeat() {
	}

	protected void onRepeat() {
	}
}
