/*
 * Opens the local database, starts the socket server for phones and the client to the cloud
 * server, and then shows the registration pane when no app_id is stored or the login pane when one
 * is. Other code reaches shared objects through getInstance: the database manager made in
 * initialize, and a restaurant worker and printer manager that are built on first request. The
 * dialog helpers show and close loading, message, checkout-progress and cancellable timeout
 * dialogs, sending the UI work through runOnUiThread or Platform.runLater. initialize must run
 * before anything reads getCateTableManager, because that field stays null until then.
 */
package info.brilezo.cate.core.manager;

import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.RegisteredController_1;
import info.brilezo.cate.controller.dialog.CheckoutProgressDialogController;
import info.brilezo.cate.controller.dialog.LoadingDialogController;
import info.brilezo.cate.controller.dialog.PopupDialogController;
import info.brilezo.cate.controller.dialog.ProgressDialogCanCancelController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.UploadDataController;
import info.brilezo.cate.core.socket.ClientMessageReader4Internet;
import info.brilezo.cate.core.socket.ClientMessageWriter4Internet;
import info.brilezo.cate.core.socket.ServerMessageReader4Android;
import info.brilezo.cate.core.socket.ServerMessageWriter4Android;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.server.BrilezoServerController;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * 程序管理器：数据库、云端客户端和手机端服务、界面切换、等待对话框
 */
public class CateAppManager extends BrilezoAppManager {

	/**
	 * 数据库版本
	 */
	public static final int DATABASE_VERSION = 50;

	/**
	 * Created lazily by getInstance; every caller shares this one manager.
	 */
	private static CateAppManager instance;

	/**
	 * Assigned only in initialize, so it is null before that call.
	 */
	private CateDatabaseManager cateTableManager;

	private RestaurantWorker restaurantWorker;

	private CatePrinterManager catePrinterManager;

	private boolean usePrintVoice;

	/**
	 * Timer of the timeout dialog now showing. Its tasks compare themselves against this field, so
	 * replacing or clearing it turns any older pending task into a no-op.
	 */
	private Timer timeoutTimer;

	/**
	 * Synchronized so that two threads asking at the same moment cannot each create a manager.
	 */
	public static synchronized CateAppManager getInstance() {
		if (instance == null) {
			instance = new CateAppManager();
		}
		return instance;
	}

	/**
	 * 启动：打开数据库（新安装时建表，否则升级），启动云端客户端和手机端服务，
	 * 未注册时进入注册界面，否则进入登录界面
	 */
	public void initialize() {
		cateTableManager = new CateDatabaseManager(DATABASE_VERSION);
		// A fresh database gets its tables created. An existing one goes through checkVersion
		// instead, so createTables runs only once per install.
		if (cateTableManager.isNewDatabase()) {
			cateTableManager.createTables();
		} else {
			cateTableManager.checkVersion();
		}

		// An IOException from the phone server is printed and swallowed, so the cloud client and
		// the first pane still start even if the port cannot be opened.
		try {
			BrilezoSocketMain.getInstance().startServer(ApplicationConfig.SOCKET_TAG,
					new BrilezoSocketConfig().setPort(ApplicationConfig.ANDROID_SERVER_PORT),
					new ServerMessageReader4Android(), new ServerMessageWriter4Android());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Host and port are read from the user config, with the ApplicationConfig defaults used
		// when the keys are missing.
		BrilezoSocketConfig internetConfig = new BrilezoSocketConfig()
				.setHost(CateXmlConfig.getUserConfig().getString("server_ip", ApplicationConfig.INTERNET_SERVER_IP))
				.setPort(CateXmlConfig.getUserConfig().getInt("server_port", ApplicationConfig.INTERNET_SERVER_PORT));
		BrilezoSocketMain.getInstance().startClient(ApplicationConfig.SOCKET_TAG, internetConfig,
				new ClientMessageReader4Internet(), new ClientMessageWriter4Internet(), (e, worker) -> {
					// 连上云端后，已注册的设备登录云端
					ClientMessageWriter4Internet.worker = worker;
					// Uses the stored credentials, with empty strings when the device has none.
					ClientMessageWriter4Internet.login(CateXmlConfig.getUserConfig().getString("app_id", ""),
							CateXmlConfig.getUserConfig().getString("app_secret", ""));
				});

		// An empty app_id is how an unregistered device is detected.
		if (CateXmlConfig.getUserConfig().getString("app_id", "").isEmpty()) {
			initRootPaneByFxmlName(RegisteredController_1.PANE_NAME);
		} else {
			initRootPaneByFxmlName(LoginController.PANE_NAME);
		}
	}

	/**
	 * 上班后：把本地未上传的数据上传到云端
	 */
	public void startService() {
		// Skipped when no running cloud worker exists; nothing here retries the upload later.
		if (isServerConnect()) {
			UploadDataController.uploadAllData2Server();
		}
	}

	public void go2MainPane() {
		initRootPaneByFxmlName(MainPaneController.PANE_NAME);
	}

	/**
	 * 退出登录，回到登录界面
	 */
	public void logout() {
		initRootPaneByFxmlName(LoginController.PANE_NAME);
	}

	/**
	 * 关闭连接并退出程序
	 */
	public void exit() {
		// The client and the server are stopped before System.exit so their sockets close. Nothing
		// after exit runs.
		BrilezoSocketMain socketMain = BrilezoSocketMain.getInstance();
		if (socketMain != null) {
			BrilezoClientController client = socketMain.getClient(ApplicationConfig.SOCKET_TAG);
			if (client != null) {
				client.stop();
			}
			BrilezoServerController server = socketMain.getServer(ApplicationConfig.SOCKET_TAG);
			if (server != null) {
				server.stop();
			}
		}
		System.exit(0);
	}

	/**
	 * 是否连着云端
	 */
	public boolean isServerConnect() {
		BrilezoSocketMain socketMain = BrilezoSocketMain.getInstance();
		// Returns false when the socket main or the client under SOCKET_TAG is missing. Otherwise
		// it is connected only if the client's worker exists and is running.
		if (socketMain == null || socketMain.getClient(ApplicationConfig.SOCKET_TAG) == null) {
			return false;
		}
		BrilezoClientWorker worker = socketMain.getClient(ApplicationConfig.SOCKET_TAG).getWorker();
		return worker != null && worker.isRunning();
	}

	public CateDatabaseManager getCateTableManager() {
		return cateTableManager;
	}

	/**
	 * Built on first request and then reused; synchronized so concurrent callers get the same
	 * worker.
	 */
	public synchronized RestaurantWorker getRestaurantWorker() {
		if (restaurantWorker == null) {
			restaurantWorker = new RestaurantWorker();
		}
		return restaurantWorker;
	}

	/**
	 * Same lazy, synchronized pattern as the restaurant worker; the printer manager itself reads
	 * the database through getCateTableManager.
	 */
	public synchronized CatePrinterManager getCatePrinterManager() {
		if (catePrinterManager == null) {
			catePrinterManager = new CatePrinterManager();
		}
		return catePrinterManager;
	}

	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	public void setUsePrintVoice(Boolean usePrintVoice) {
		this.usePrintVoice = usePrintVoice;
	}

	// ---------------- 等待对话框 ----------------

	public void showLoadingDialog(String message) {
		runOnUiThread(() -> {
			// The dialog is loaded first, and only then is its controller looked up to set the
			// message, so the controller exists when setMessage is called.
			CateDialogHelper.getInstance().loadDialogDataUrl(LoadingDialogController.PANE_NAME).show();
			BrilezoController.getController(LoadingDialogController.class).setMessage(message);
		});
	}

	public void showLoadingDialogOnUIThread(String message) {
		// Posts to the JavaFX thread first and then goes through the same path as
		// showLoadingDialog.
		Platform.runLater(() -> showLoadingDialog(message));
	}

	public void closeLoadingDialogOnUIThread() {
		Platform.runLater(() -> {
			// The null check covers the case where the loading dialog was never opened.
			if (BrilezoController.getController(LoadingDialogController.class) != null) {
				BrilezoController.getController(LoadingDialogController.class).closeMainDialog();
			}
		});
	}

	public void showMessageDialog(String message) {
		runOnUiThread(() -> {
			CateDialogHelper.getInstance().loadDialogDataUrl(PopupDialogController.PANE_NAME).show();
			BrilezoController.getController(PopupDialogController.class).setMessage(message);
		});
	}

	public void closeMessageDialog() {
		runOnUiThread(() -> {
			if (BrilezoController.getController(PopupDialogController.class) != null) {
				BrilezoController.getController(PopupDialogController.class).closeMainDialog();
			}
		});
	}

	public void closeCheckoutProgressDialogOnUIThread() {
		Platform.runLater(() -> {
			if (BrilezoController.getController(CheckoutProgressDialogController.class) != null) {
				BrilezoController.getController(CheckoutProgressDialogController.class).closeMainDialog();
			}
		});
	}

	/**
	 * 显示可取消的等待框，timeout 毫秒内未关闭时关闭等待框并回调 onTimeout（在计时线程）
	 */
	public void showTimeoutLoadingDialog(String message, TimeoutListenner listener, int timeout) {
		// Cancels any earlier timer so that only the newest dialog's timeout can fire. Timer(true)
		// is a daemon thread, so it does not keep the JVM alive.
		cancelTimeoutTimer();
		final Timer timer = new Timer(true);
		timeoutTimer = timer;
		runOnUiThread(() -> {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProgressDialogCanCancelController.PANE_NAME).show();
			ProgressDialogCanCancelController controller = BrilezoController.getController(ProgressDialogCanCancelController.class);
			controller.setMessage(message);
			// Pressing cancel clears the timer, so onTimeout is never called for a dialog the user
			// dismissed.
			controller.setCancelListenner(() -> cancelTimeoutTimer());
		});
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Example: dialog A is opened with 5000 ms, and dialog B replaces it at 2000 ms.
				// A's timer is cancelled and the field now holds B's timer, so A's task, even if
				// it was already running, returns here without closing B's dialog.
				if (timeoutTimer != timer) {
					return;
				}
				timeoutTimer = null;
				Platform.runLater(() -> BrilezoController.getController(ProgressDialogCanCancelController.class).closeMainDialog());
				// onTimeout runs on the Timer thread right after the close has been queued to the
				// JavaFX thread, so listeners that touch the UI must post back themselves.
				listener.onTimeout();
			}
		}, timeout);
	}

	public void closeTimeoutLoadingDialogOnUIThread() {
		// Clearing the timer first means a task firing in the meantime sees a changed field and
		// does nothing.
		cancelTimeoutTimer();
		Platform.runLater(() -> {
			if (BrilezoController.getController(ProgressDialogCanCancelController.class) != null) {
				BrilezoController.getController(ProgressDialogCanCancelController.class).closeMainDialog();
			}
		});
	}

	/**
	 * Synchronized so that cancels coming from the UI thread and from callers on other threads do
	 * not interleave.
	 */
	private synchronized void cancelTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	/**
	 * 等待超时监听
	 */
	public static interface TimeoutListenner {
		public void onTimeout();
	}
}
