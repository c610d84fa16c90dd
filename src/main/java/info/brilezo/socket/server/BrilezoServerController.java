/*
 * Runs a TCP server. start binds the configured port and launches a daemon accept loop. The loop
 * wraps each accepted socket in a BrilezoServerWorker, registers it in clients, and gives it its
 * own daemon thread, which reads until the connection closes and then unregisters it. Workers
 * reach the shared reader and writer through the package-private getters. stop closes the
 * listening socket, which ends the loop, and then closes every registered worker.
 */
package info.brilezo.socket.server;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务端：在 config 的端口上接受客户端，每个客户端一条读线程
 */
public class BrilezoServerController implements Runnable {

    private final BrilezoSocketConfig config;
    private final BrilezoReadInject<BrilezoServerWorker> reader;
    private final BrilezoWriteJson<BrilezoServerWorker> writer;
    /**
     * Copy-on-write lets the accept thread, the worker threads removing themselves, and callers
     * iterating or searching all work without a lock; each iteration sees a snapshot.
     */
    private final CopyOnWriteArrayList<BrilezoServerWorker> clients = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public BrilezoServerController(BrilezoSocketConfig config, BrilezoReadInject<BrilezoServerWorker> reader,
                                   BrilezoWriteJson<BrilezoServerWorker> writer) {
        this.config = config;
        this.reader = reader;
        this.writer = writer;
    }

    public BrilezoServerController start() throws IOException {
        // A configured port of 0 binds a free port. getPort reports the bound port, which is why
        // the thread name uses it and not the config.
        serverSocket = new ServerSocket(config.getPort());
        Thread thread = new Thread(this, "socket-server-" + getPort());
        // Daemon, so a server that is never stopped does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void run() {
        // Closing the server socket makes accept throw. The catch swallows that, and this check
        // then ends the loop.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                BrilezoServerWorker worker = new BrilezoServerWorker(this, socket, config);
                // Added before the read thread starts, so the thread's remove can never run before
                // this add.
                clients.add(worker);
                Thread thread = new Thread(() -> {
                    worker.readUntilClosed();
                    clients.remove(worker);
                }, "socket-server-worker-" + worker.getBaseKey());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // 服务端已关闭或本次接受失败
            }
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (BrilezoServerWorker worker : clients)
            worker.close();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public BrilezoServerWorker[] getAllClients() {
        return clients.toArray(new BrilezoServerWorker[0]);
    }

    public BrilezoServerWorker findWorkerByUniqueKey(String uniqueKey) {
        for (BrilezoServerWorker worker : clients) {
            // Returns the first match in connection order, or null when no worker has that key.
            if (worker.getUniqueKey().equals(uniqueKey))
                return worker;
        }
        return null;
    }

    BrilezoReadInject<BrilezoServerWorker> getReader() {
        return reader;
    }

    BrilezoWriteJson<BrilezoServerWorker> getWriter() {
        return writer;
    }
}
