/*
 * Process-wide registry of socket clients and servers under names chosen by the caller. initialize
 * must run once before getInstance, which otherwise returns null. startClient and startServer
 * build a controller from the config, reader and writer, start it and record it in a concurrent
 * map that getClient and getServer read. Registering a name again replaces the map entry, and the
 * earlier controller is not stopped here.
 */
package info.brilezo.socket;

import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoStatusListenerThrowable;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名字保存程序的 socket 客户端和服务端
 */
public class BrilezoSocketMain {

    private static BrilezoSocketMain instance;

    private final ConcurrentHashMap<String, BrilezoClientController> clientMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, BrilezoServerController> serverMap = new ConcurrentHashMap<>();

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls leave that
     * instance unchanged.
     */
    public static synchronized void initialize() {
        if (instance == null)
            instance = new BrilezoSocketMain();
    }

    public static BrilezoSocketMain getInstance() {
        return instance;
    }

    /**
     * 登记并启动一个客户端，连上 config 的地址和端口（断开后自动重连）；每次连上时调用 connectListener（可为 null）
     */
    public BrilezoClientController startClient(String name, BrilezoSocketConfig config,
                                               BrilezoReadInject<BrilezoClientWorker> reader,
                                               BrilezoWriteJson<BrilezoClientWorker> writer,
                                               BrilezoStatusListenerThrowable<BrilezoClientWorker> connectListener) {
        BrilezoClientController client = new BrilezoClientController(config, reader, writer, connectListener);
        // The client is recorded before it starts connecting on its own thread, so getClient finds
        // it even while it is still disconnected.
        clientMap.put(name, client);
        return client.start();
    }

    /**
     * 登记并启动一个服务端，在 config 的端口上接受客户端；端口被占用时抛出 IOException
     */
    public BrilezoServerController startServer(String name, BrilezoSocketConfig config,
                                               BrilezoReadInject<BrilezoServerWorker> reader,
                                               BrilezoWriteJson<BrilezoServerWorker> writer) throws IOException {
        // The server is started before it is recorded, so a failed start leaves no entry under the
        // name.
        BrilezoServerController server = new BrilezoServerController(config, reader, writer).start();
        serverMap.put(name, server);
        return server;
    }

    public BrilezoClientController getClient(String name) {
        return clientMap.get(name);
    }

    public BrilezoServerController getServer(String name) {
        return serverMap.get(name);
    }
}
