/*
 * A single process-wide instance. init copies the app information, stores the listener and
 * callback, and installs the instance as the default handler for all threads. On an uncaught
 * exception the listener may claim it first; otherwise a copy of the app information gets the
 * stack trace under "exception", goes to the listener, and afterHandled then receives the original
 * throwable.
 */
package info.brilezo.frame.excetion;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * 未捕获异常处理器：收集程序信息和异常堆栈，交给监听器处理，再通知界面
 */
public class BrilezoExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final BrilezoExceptionHandler instance = new BrilezoExceptionHandler();

	private final HashMap<String, String> appInformation = new HashMap<>();

	private BrilezoExceptionListener listener;

	private Consumer<Throwable> afterHandled;

	public static BrilezoExceptionHandler getInstance() {
		return instance;
	}

	/**
	 * 设置程序信息、监听器和处理完后的回调，并设为默认未捕获异常处理器
	 */
	public void init(HashMap<String, String> appInformation, BrilezoExceptionListener listener, Consumer<Throwable> afterHandled) {
		// putAll merges rather than replaces, so a second init keeps keys from the first unless it
		// overwrites them.
		this.appInformation.putAll(appInformation);
		this.listener = listener;
		this.afterHandled = afterHandled;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// An intercepted exception skips both doWithException and afterHandled.
		if (listener != null && listener.interceptException(t, e)) {
			return;
		}
		// Copied for each exception so the shared map never gains an "exception" entry.
		HashMap<String, String> information = new HashMap<>(appInformation);
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		information.put("exception", writer.toString());
		// A failure inside the listener is printed and swallowed so afterHandled still runs.
		try {
			if (listener != null) {
				listener.doWithException(information);
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		if (afterHandled != null) {
			afterHandled.accept(e);
		}
	}
}
