/*
 * Each add, update or delete call wraps the single changed row in a one-element list and passes it
 * to the matching method of every registered observer. Observers run on the JavaFX application
 * thread when the toolkit is running. The copy-on-write list lets observers be added during a
 * notification; a loop already running keeps the list it started with.
 */
package info.brilezo.frame.observer;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

/**
 * 数据被观察者，数据表每增删改一条数据调用一次，通知所有观察者
 */
public class BrilezoDataObservable<T> {

	private static final int ADD = 0;
	private static final int UPDATE = 1;
	private static final int DELETE = 2;

	private final CopyOnWriteArrayList<BrilezoDataObserver<T>> observers = new CopyOnWriteArrayList<>();

	public void addObserver(BrilezoDataObserver<T> observer) {
		// Null is ignored, and an observer already in the list is registered only once.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * synchronized only orders the calls that schedule notifications; with runLater the observers
	 * themselves run later on the FX thread.
	 */
	public synchronized void dataAdded(T tableData) {
		notifyObservers(ADD, tableData);
	}

	public synchronized void dataUpdated(T tableData) {
		notifyObservers(UPDATE, tableData);
	}

	public synchronized void dataDeleted(T tableData) {
		notifyObservers(DELETE, tableData);
	}

	private void notifyObservers(int type, T tableData) {
		if (observers.isEmpty()) {
			return;
		}
		// A new list for each call, but every observer of that call receives the same list
		// instance.
		final ArrayList<T> dataList = new ArrayList<>();
		dataList.add(tableData);
		Runnable runnable = () -> {
			for (BrilezoDataObserver<T> observer : observers) {
				if (type == ADD) {
					observer.dataAdd(dataList);
				} else if (type == UPDATE) {
					observer.dataUpdate(dataList);
				} else {
					observer.dataDelete(dataList);
				}
			}
		};
		// 观察者多为界面，在UI线程回调；界面未启动时直接回调
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			try {
				Platform.runLater(runnable);
			} catch (IllegalStateException e) {
				runnable.run();
			}
		}
	}
}
