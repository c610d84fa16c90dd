/*
 * Receives BrilezoHttpMain's POST response body, or an empty string on failure.
 */
package info.brilezo.http.listener;

/**
 * 网页内容读取监听器
 */
public interface BrilezoWebReadListener {

	// 读取结果，失败时为空字符串
	public void readResult(String result);

	public void readListen(String key, String value);
}
