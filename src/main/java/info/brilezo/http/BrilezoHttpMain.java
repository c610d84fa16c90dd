/*
 * Performs two kinds of HTTP access through one lazily created shared instance, both with a
 * 15-second connect and read timeout. The form POST runs on the calling thread and always hands
 * exactly one string to readResult, the body or an empty string on any failure. The download runs
 * on its own daemon thread, reports speed and progress on a time interval, deletes the partial
 * file on failure or interruption, and ends with onComplete, onStop or onCancel.
 */
package info.brilezo.http;

import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.http.listener.BrilezoWebReadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * http访问：网页内容（POST）和文件下载
 */
public class BrilezoHttpMain {

	private static final int TIMEOUT = 15000;

	private static BrilezoHttpMain instance;

	public static synchronized BrilezoHttpMain getInstance() {
		if (instance == null) {
			instance = new BrilezoHttpMain();
		}
		return instance;
	}

	/**
	 * POST表单读取网页内容（在调用线程执行），结果交给 readResult，失败时为空字符串
	 */
	public void getWebContentByPost(String url, BrilezoWebReadListener listener, HashMap<String, String> headers, HashMap<String, String> postData) {
		String result = "";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Set before the caller's headers, so a header of the same name in headers replaces
			// it.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// The body has to be written before getInputStream, which completes the request and
			// throws on HTTP error statuses, landing in the catch with an empty result.
			try (OutputStream outputStream = connection.getOutputStream()) {
				outputStream.write(encodeForm(postData).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream inputStream = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				inputStream.transferTo(bytes);
				result = bytes.toString(StandardCharsets.UTF_8);
			}
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			result = "";
		}
		listener.readResult(result);
	}

	/**
	 * 在后台线程下载文件到 dir/fileName，每 interval 毫秒报告进度和速度；
	 * 失败回调 onStop，线程被中断回调 onCancel
	 */
	public void downNewFileCancelable(final String url, final String dir, final String fileName, final int interval, final BrilezoReadFileListener listener) {
		// The method returns at once; every listener callback runs on this background thread, not
		// the caller's.
		Thread thread = new Thread(() -> {
			File file = new File(dir, fileName);
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					listener.onStop();
					return;
				}
				// This is -1 when the server sends no length, and it is passed unchanged to
				// onReading.
				long total = connection.getContentLengthLong();
				file.getParentFile().mkdirs();
				long read = 0;
				long lastTime = System.currentTimeMillis();
				long lastRead = 0;
				try (InputStream inputStream = connection.getInputStream(); OutputStream outputStream = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int length;
					while ((length = inputStream.read(buffer)) != -1) {
						// Checked once per chunk after a read returns; the stream is closed before
						// the delete so the file handle is released, and onCancel is then the only
						// callback.
						if (Thread.currentThread().isInterrupted()) {
							outputStream.close();
							file.delete();
							listener.onCancel();
							return;
						}
						outputStream.write(buffer, 0, length);
						read += length;
						long now = System.currentTimeMillis();
						// Example: with interval 500, 1,000,000 bytes read in the 500 ms since the
						// last report give speedListen(2,000,000) bytes per second, then
						// onReading(total, read).
						if (now - lastTime >= interval) {
							listener.speedListen((read - lastRead) * 1000 / (now - lastTime));
							listener.onReading(total, read);
							lastTime = now;
							lastRead = read;
						}
					}
				}
				// A final report, so the listener sees the full count even when the last chunks
				// fell between intervals.
				listener.onReading(total, read);
				listener.onComplete(file);
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
				file.delete();
				listener.onStop();
			}
		}, "brilezo-download");
		// A daemon thread, so a running download does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Joins the pairs as key=value with '&', both URL-encoded as UTF-8, in HashMap order; a null
	 * or empty map gives an empty body. Example: {a="1 2"} becomes a=1+2.
	 */
	private static String encodeForm(HashMap<String, String> postData) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		if (postData != null) {
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return builder.toString();
	}
}
