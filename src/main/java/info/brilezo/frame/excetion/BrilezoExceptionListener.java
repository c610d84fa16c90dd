package info.brilezo.frame.excetion;

import java.util.HashMap;

/**
 * 未捕获异常监听器
 */
public interface BrilezoExceptionListener {

	/**
	 * 是否拦截该异常（拦截后不再处理）
	 */
	public boolean interceptException(Thread t, Throwable e);

	/**
	 * 处理异常，信息包括 versionCode、versionName、packageName、buildData、buildVersion、exception
	 */
	public void doWithException(HashMap<String, String> information);
}
