/*
 * Base for looping background tasks: a subclass supplies doWork, start runs it on a new thread,
 * and run calls doWork again and again while the volatile running flag is true. The optional pre
 * and post listeners fire once before and once after the loop. Every instance joins a shared
 * static list when constructed and leaves it on shutDown, which lets shutDownAllTask and
 * stopAllTask end each task still registered.
 */
package info.brilezo.frame.threads;

import info.brilezo.frame.interfaces.BrilezoBaseListener;

import java.util.ArrayList;

/**
 * @Title:BrilezoRunnableTask.java
 * @Package info.brilezo.frame.threads
 * @Description: 执行线程方法
 * 
 */
public abstract class BrilezoRunnableTask implements Runnable
{

	// 列表方式存取快速线程记录
	private static ArrayList<BrilezoRunnableTask> fastTaskRunnables = new ArrayList<BrilezoRunnableTask>();
	// 线程实例
	private Thread thread = null;
	// 线程运行标记
	private volatile boolean running = true;
	// 队列执行之前监听
	private BrilezoBaseListener preListener = null;
	// 队列执行执行完毕监听
	private BrilezoBaseListener postListener = null;

	public BrilezoRunnableTask()
	{
		// Registration happens only here, so a task restarted with start after shutDown is no
		// longer in the list and the static all-task methods will not reach it.
		fastTaskRunnables.add(this);
	}

	@Override
	public void run()
	{
		// 线程执行开始
		onPreExecute();
		// The flag is read before each pass, so shutDown lets the current doWork finish and then
		// ends the loop.
		while (running) {
			// 线程开始工作
			doWork();
		}
		// 完成
		onPostExecute();
	}

	/**
	 * @Title: 如果存在执行完毕监听，执行完毕监听
	 */
	public void onPostExecute()
	{
		if (postListener != null) {
			postListener.onListener();
		}
	}

	/**
	 * @Title:如果存在之前监听，执行之前监听
	 */
	public void onPreExecute()
	{
		if (preListener != null) {
			preListener.onListener();
		}
	}

	/**
	 * @Title: 关闭通知
	 */
	public void onShutDown()
	{
		
	}

	/**
	 * 循环执行的工作内容，由子类实现
	 */
	protected abstract void doWork();

	/**
	 * 获取队列执行前监听
	 * 
	 * @return
	 */
	public BrilezoBaseListener getPreListener()
	{
		return preListener;
	}

	/**
	 * 设置队列执行前监听
	 * 
	 * @param preListener
	 */
	public void setPreListener(BrilezoBaseListener preListener)
	{
		this.preListener = preListener;
	}

	/**
	 * 获取聚合队列执行完毕监听
	 * 
	 * @return
	 */
	public BrilezoBaseListener getPostListener()
	{
		return postListener;
	}

	/**
	 * 设置聚合队列执行完毕监听
	 * 
	 * @param postListener
	 */
	public void setPostListener(BrilezoBaseListener postListener)
	{
		this.postListener = postListener;
	}

	/**
	 * @Title: 开始工作
	 */
	public synchronized void start()
	{
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * @Title:关闭线程
	 */
	public void shutDown()
	{
		running = false;
		fastTaskRunnables.remove(this);
	}

	/**
	 * 停止任务并中断线程
	 */
	public void stop()
	{
		shutDown();
		try {
			// Interrupting wakes a doWork blocked in sleep or wait so the loop can see the cleared
			// flag; if start was never called, thread is null and the exception is swallowed here.
			thread.interrupt();
		} catch (Exception e) {

		}
	}

	public boolean isRunning()
	{
		return running;
	}

	public static void shutDownAllTask()
	{
		while (true) {
			// 查看列表是否有对应的数据
			if (fastTaskRunnables.size() > 0) {
				// shutDown removes this task from the list, so index 0 moves on each pass until
				// the list is empty.
				fastTaskRunnables.get(0).shutDown();
			} else {
				break;
			}
		}
	}

	public static void stopAllTask()
	{

		while (true) {
			// 查看列表是否有对应的数据
			if (fastTaskRunnables.size() > 0) {
				BrilezoRunnableTask task = fastTaskRunnables.get(0);
				task.running = false;
				task.stop();
				fastTaskRunnables.remove(task);
			} else {
				break;
			}
		}
	}
}
