/*
 * A single no-argument callback, so callers can pass a lambda.
 */
package info.brilezo.frame.interfaces;

/**
 * 通用回调监听器，任务执行前后回调
 */
public interface BrilezoBaseListener {

	public void onListener();
}
