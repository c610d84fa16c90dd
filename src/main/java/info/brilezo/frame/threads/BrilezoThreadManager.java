/*
 * Keeps one shared registry of executor pools in a HashMap keyed by a type prefix plus a name, so
 * callers create a pool once and later submit work to it, check it or close it by name. Default
 * pools use fixed keys, and named pools use the prefix followed by the caller's name. A pool must
 * be created before any execute or schedule call that reaches it, because a lookup of a missing
 * key returns null. shutDownPool and shutDown shut pools down and drop them from the map, after
 * which the matching isShutDown check reports true.
 */
package info.brilezo.frame.threads;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// 线程池管理类
public class BrilezoThreadManager
{

	// 单例
	private static BrilezoThreadManager instance = new BrilezoThreadManager();

	// 保存线程池的容器
	private HashMap<String, ExecutorService> threadPoolMap = null;
	// 默认缓存线程池
	private final String defaultCached = "cached_default";
	// 默认静态大小线程池
	private final String defaultFixed = "fixed_default";
	// 默认计划任务线程池
	private final String defaultSchedule = "schedule_default";
	// 默认单任务线程池
	private final String defaultSingle = "single_default";
	// 自定义循环创建线程池容器名称前缀
	private final String cached = "cached_";
	// 自定义固定大小线程池容器名称前缀
	private final String fixed = "fixed_";
	// 自定义计划任务线程池容器名称前缀
	private final String schedule = "schedule_";
	// 自定义单任务线程池容器名称前缀
	private final String single = "single_";

	/**
	 * Shuts down and clears every pool of the single instance; the instance itself stays and can
	 * create new pools afterwards.
	 */
	public synchronized static void release()
	{
		if (instance != null) {
			instance.shutDown();
		}
	}

	// 获取单例
	public static BrilezoThreadManager getInstance()
	{
		return instance;
	}

	// 构造函数
	private BrilezoThreadManager()
	{
		threadPoolMap = new HashMap<String, ExecutorService>();
	}

	/**
	 * 新建默认缓存线程池
	 */
	public void createNewCachedPool()
	{
		// put replaces any pool already under this key; the earlier executor is not shut down by
		// this method and is no longer reached by shutDown.
		threadPoolMap.put(defaultCached, Executors.newCachedThreadPool());
	}

	/**
	 * 新建默认静态大小线程池
	 * 
	 * @param nThreads
	 */
	public void createNewFiexedPool(int nThreads)
	{
		threadPoolMap.put(defaultFixed, Executors.newFixedThreadPool(nThreads));
	}

	/**
	 * 新建默认计划任务线程池
	 * 
	 * @param corePoolSize
	 */
	public void createNewScheduledPool(int corePoolSize)
	{
		threadPoolMap.put(defaultSchedule, Executors.newScheduledThreadPool(corePoolSize));
	}

	/**
	 * 新建默认单任务线程池
	 */
	public void createNewSinglePool()
	{
		threadPoolMap.put(defaultSingle, Executors.newSingleThreadExecutor());
	}

	/**
	 * 新建缓存线程池
	 * 
	 * @param name
	 *            自定义容器名称
	 */
	public void createNewCachedPool(String name)
	{
		// The key is the prefix plus the name, so createNewCachedPool("default") gives "cached_" +
		// "default" = "cached_default" and shares the key of the default cached pool; the same
		// holds for the other three types.
		threadPoolMap.put(cached + name, Executors.newCachedThreadPool());
	}

	/**
	 * 新建静态大小线程池
	 * 
	 * @param name
	 * @param nThreads
	 *            线程数
	 */
	public void createNewFiexedPool(String name, int nThreads)
	{
		threadPoolMap.put(fixed + name, Executors.newFixedThreadPool(nThreads));
	}

	/**
	 * 新建计划任务线程池
	 * 
	 * @param name
	 * @param corePoolSize
	 */
	public void createNewScheduledPool(String name, int corePoolSize)
	{
		threadPoolMap.put(schedule + name, Executors.newScheduledThreadPool(corePoolSize));
	}

	/**
	 * 新建单任务线程池
	 * 
	 * @param name
	 */
	public void createNewSinglePool(String name)
	{
		threadPoolMap.put(single + name, Executors.newSingleThreadExecutor());
	}

	/**
	 * 根据容器名称获取线程池
	 * 
	 * @param name
	 * @return
	 */
	public ExecutorService findExecutorService(String name)
	{
		// Takes the full map key, so the caller adds the prefix itself, for example "fixed_" +
		// name or "fixed_default"; an unknown key gives null.
		return threadPoolMap.get(name);
	}

	/**
	 * 根据名称获取缓存线程池
	 * 
	 * @param name
	 * @return
	 */
	public ExecutorService findCachedService(String name)
	{
		return threadPoolMap.get(cached + name);
	}

	/**
	 * 根据名称获取静态大小线程池
	 * 
	 * @param name
	 * @return
	 */
	public ExecutorService findFixedService(String name)
	{
		return threadPoolMap.get(fixed + name);
	}

	/**
	 * 根据名称获取定时执行线程池
	 * 
	 * @param name
	 * @return
	 */
	public ExecutorService findScheduleService(String name)
	{
		return threadPoolMap.get(schedule + name);
	}

	/**
	 * 根据名称获取单任务线程池
	 * 
	 * @param name
	 * @return
	 */
	public ExecutorService findSingleService(String name)
	{
		return threadPoolMap.get(single + name);
	}

	/**
	 * 默认缓存线程池任务添加
	 * 
	 * @param command
	 */
	public void executeCached(Runnable command)
	{
		// If createNewCachedPool was not called, or the pool was shut down and removed, get
		// returns null and this throws NullPointerException.
		threadPoolMap.get(defaultCached).execute(command);
	}

	/**
	 * 默认静态大小缓存线程池任务添加
	 * 
	 * @param command
	 */
	public void executeFixed(Runnable command)
	{
		threadPoolMap.get(defaultFixed).execute(command);
	}

	/**
	 * 默认单任务缓存线程池任务添加
	 * 
	 * @param command
	 */
	public void executeSingle(Runnable command)
	{
		threadPoolMap.get(defaultSingle).execute(command);
	}

	/**
	 * 默认计划任务线程池延时执行任务
	 * 
	 * @param command
	 * @param delay
	 * @param unit
	 */
	public void schedule(Runnable command, long delay, TimeUnit unit)
	{
		((ScheduledExecutorService) threadPoolMap.get(defaultSchedule)).schedule(command, delay, unit);
	}

	/**
	 * The cast holds because only createNewScheduledPool stores a pool under a schedule key; as
	 * with schedule, the default scheduled pool must exist first, and runs start after
	 * initialDelay and then repeat every period in unit.
	 */
	public void scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit)
	{
		((ScheduledExecutorService) threadPoolMap.get(defaultSchedule)).scheduleAtFixedRate(command, initialDelay, period,
				unit);
	}

	/**
	 * 根据名称自定义循环缓存线程池任务添加
	 * 
	 * @param command
	 */
	public void executeCached(String name, Runnable command)
	{
		threadPoolMap.get(cached + name).execute(command);
	}

	/**
	 * 根据名称自定义静态大小缓存线程池任务添加
	 * 
	 * @param command
	 */
	public void executeFixed(String name, Runnable command)
	{
		threadPoolMap.get(fixed + name).execute(command);
	}

	/**
	 * 根据名称自定义单任务缓存线程池任务添加
	 * 
	 * @param command
	 */
	public void executeSingle(String name, Runnable command)
	{
		threadPoolMap.get(single + name).execute(command);
	}

	/**
	 * Named variant: the key is "schedule_" + name, so the name must match the one passed to
	 * createNewScheduledPool exactly.
	 */
	public void schedule(String name, Runnable command, long delay, TimeUnit unit)
	{
		((ScheduledExecutorService) threadPoolMap.get(schedule + name)).schedule(command, delay, unit);
	}

	public void scheduleAtFixedRate(String name, Runnable command, long initialDelay, long period, TimeUnit unit)
	{
		((ScheduledExecutorService) threadPoolMap.get(schedule + name)).scheduleAtFixedRate(command, initialDelay,
				period, unit);
	}

	/**
	 * 根据名称判断缓存线程池是否关闭
	 * 
	 * @param name
	 * @return
	 */
	public boolean isShutDownCachedPool(String name)
	{
		return isShutDownPool(cached + name);
	}

	/**
	 * 根据名称判断单任务线程池是否关闭
	 * 
	 * @param name
	 * @return
	 */
	public boolean isShutDownSinglePool(String name)
	{
		return isShutDownPool(single + name);
	}

	/**
	 * 根据名称判断静态大小缓存线程池是否关闭
	 * 
	 * @param name
	 * @return
	 */
	public boolean isShutDownFixedPool(String name)
	{
		return isShutDownPool(fixed + name);
	}

	/**
	 * 根据名称判断定时调度缓存线程池是否关闭
	 * 
	 * @param name
	 * @return
	 */
	public boolean isShutDownSchedulePool(String name)
	{
		return isShutDownPool(schedule + name);
	}

	/**
	 * 根据名称判断是否关闭
	 * 
	 * @param name
	 * @return
	 */
	private boolean isShutDownPool(String name)
	{
		ExecutorService executorService = threadPoolMap.get(name);
		// A missing key counts as shut down, so a name never created, or already removed by
		// shutDownPool, returns true.
		if (executorService == null) {
			return true;
		} else {
			return executorService.isShutdown();
		}
	}

	/**
	 * 关闭某个缓存线程池
	 * 
	 * @param name
	 */
	public void shutDownCachedPool(String name)
	{
		shutDownPool(cached + name);
	}

	/**
	 * 关闭某个单任务线程池
	 * 
	 * @param name
	 */
	public void shutDownSinglePool(String name)
	{
		shutDownPool(single + name);
	}

	/**
	 * 关闭某个静态大小缓存线程池
	 * 
	 * @param name
	 */
	public void shutDownFixedPool(String name)
	{
		shutDownPool(fixed + name);
	}

	/**
	 * 关闭某个定时调度缓存线程池
	 * 
	 * @param name
	 */
	public void shutDownSchedulePool(String name)
	{
		shutDownPool(schedule + name);
	}

	/**
	 * 根据名称关闭线程池
	 * 
	 * @param name
	 */
	private void shutDownPool(String name)
	{
		// Unknown names are ignored.
		if (threadPoolMap.containsKey(name)) {
			threadPoolMap.get(name).shutdown();
			// shutdown does not block and lets already submitted tasks run; removing the entry
			// afterwards means the same name can later be created again with a fresh pool.
			threadPoolMap.remove(name);
		}
	}

	/**
	 * 关闭并清空所有线程池
	 */
	public void shutDown()
	{

		if (!threadPoolMap.isEmpty()) {

			// shutdown returns at once and stops new submissions while submitted tasks still run;
			// clearing the map then makes every execute and schedule call fail until pools are
			// created again.
			for (ExecutorService executorService : threadPoolMap.values()) {
				executorService.shutdown();
			}
			threadPoolMap.clear();
		}
	}

	/**
	 * @Title: 关闭线程池
	 */
	public void close()
	{
		shutDown();
	}

	/**
	 * 获取线程池
	 * 
	 * @param name
	 * @return
	 */
	public ExecutorService getThreadPool(String name)
	{
		// Same lookup as findExecutorService: the full prefixed key is required.
		return threadPoolMap.get(name);
	}
}
