/*
 * Runs one client connection on its own daemon thread. Each pass of the loop opens a fresh socket,
 * connects with the configured timeout, wraps the socket in a BrilezoClientWorker published
 * through the volatile worker field, and blocks in readUntilClosed. A failed connect only closes
 * the socket. After every attempt the thread sleeps for reconnectDelay and tries again, until stop
 * is called or the thread is interrupted.
 */
package info.brilezo.socket.client;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoStatusListenerThrowable;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 客户端：连到 config 的地址和端口，断开后隔 reconnectDelay 毫秒重连；连上时通知 connectListener，
 * 连上后断开时通知 brokenListener
 */
public class BrilezoClientController implements Runnable {

    private final BrilezoSocketConfig config;
    private final BrilezoReadInject<BrilezoClientWorker> reader;
    private final BrilezoWriteJson<BrilezoClientWorker> writer;
    private final BrilezoStatusListenerThrowable<BrilezoClientWorker> connectListener;
    private volatile BrilezoStatusListenerThrowable<BrilezoClientWorker> brokenListener;
    private volatile BrilezoClientWorker worker;
    private volatile boolean stopped = false;

    public BrilezoClientController(BrilezoSocketConfig config, BrilezoReadInject<BrilezoClientWorker> reader,
                                   BrilezoWriteJson<BrilezoClientWorker> writer,
                                   BrilezoStatusListenerThrowable<BrilezoClientWorker> connectListener) {
        this.config = config;
        this.reader = reader;
        this.writer = writer;
        this.connectListener = connectListener;
    }

    public BrilezoClientController start() {
        Thread thread = new Thread(this, "socket-client-" + config.getHost() + ":" + config.getPort());
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void run() {
        while (!stopped) {
            Socket socket = new Socket();
            try {
                // With the defaults, an unreachable address is retried roughly every 5 to 10
                // seconds: up to 5000 ms waiting on connect, then the 5000 ms delay.
                socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), config.getConnectTimeout());
                BrilezoClientWorker connected = new BrilezoClientWorker(this, socket, config);
                worker = connected;
                if (connectListener != null)
                    connectListener.onStatusChange(null, connected);
                // Blocks this thread until the connection ends. The worker has already closed its
                // socket when the cause is returned.
                Throwable cause = connected.readUntilClosed();
                worker = null;
                // No broken notice is sent once stop has been called, since that closure was asked
                // for.
                if (brokenListener != null && !stopped)
                    brokenListener.onStatusChange(cause, connected);
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            try {
                // The delay also follows a connection that had been open, so a dropped link is
                // retried only after reconnectDelay.
                Thread.sleep(config.getReconnectDelay());
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Closing the current worker ends its readUntilClosed. The loop then sleeps once more and
     * exits when it sees the flag.
     */
    public void stop() {
        stopped = true;
        BrilezoClientWorker current = worker;
        if (current != null)
            current.close();
    }

    /**
     * 当前的连接，未连上时为 null
     */
    public BrilezoClientWorker getWorker() {
        return worker;
    }

    public BrilezoStatusListenerThrowable<BrilezoClientWorker> getBrokenListener() {
        return brokenListener;
    }

    public void setBrokenListener(BrilezoStatusListenerThrowable<BrilezoClientWorker> brokenListener) {
        this.brokenListener = brokenListener;
    }

    BrilezoReadInject<BrilezoClientWorker> getReader() {
        return reader;
    }

    BrilezoWriteJson<BrilezoClientWorker> getWriter() {
        return writer;
    }
}
