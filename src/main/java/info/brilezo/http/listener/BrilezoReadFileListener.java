package info.brilezo.http.listener;

import java.io.File;

/**
 * 文件下载监听器
 */
public interface BrilezoReadFileListener {

	// 下载速度（字节/秒）
	public void speedListen(long speed);

	// 下载进度
	public void onReading(long totalBytes, long readBytes);

	// 下载完成
	public void onComplete(File file);

	// 下载失败
	public void onStop();

	// 下载被取消（下载线程被中断）
	public void onCancel();
}
