/*
 * Base class that observers extend to receive row changes from BrilezoDataObservable, each as a
 * list holding the one changed row.
 */
package info.brilezo.frame.observer;

import java.util.ArrayList;

/**
 * 数据观察者，数据表增删改时收到通知（在UI线程回调）
 */
public abstract class BrilezoDataObserver<T> {

	protected abstract void dataAdd(ArrayList<T> dataList);

	protected abstract void dataUpdate(ArrayList<T> dataList);

	protected abstract void dataDelete(ArrayList<T> dataList);
}
