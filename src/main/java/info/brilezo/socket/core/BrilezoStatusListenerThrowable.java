/*
 * Callback receiving a Throwable and the connection object. BrilezoClientController calls it on
 * connect and when a connection drops without stop being called.
 */
package info.brilezo.socket.core;

/**
 * 连接状态变化的监听（连上时 e 为 null，断开时为断开的原因）
 */
public interface BrilezoStatusListenerThrowable<T> {

    void onStatusChange(Throwable e, T status);
}
