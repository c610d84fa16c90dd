/*
 * Client-side connection. It hands each received line to the controller's reader, and each
 * outgoing JSON string to the controller's writer together with this connection's config.
 */
package info.brilezo.socket.client;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketWorker;

import java.io.IOException;
import java.net.Socket;

/**
 * 连到服务器的一条连接
 */
public class BrilezoClientWorker extends BrilezoSocketWorker {

    private final BrilezoClientController controller;

    /**
     * Package-private, so only BrilezoClientController creates workers, and only after a
     * successful connect.
     */
    BrilezoClientWorker(BrilezoClientController controller, Socket socket, BrilezoSocketConfig config) throws IOException {
        super(socket, config);
        this.controller = controller;
    }

    @Override
    protected void doWithLine(String line) {
        controller.getReader().doWithString(this, line);
    }

    @Override
    protected void doWithJsonString(String json) {
        controller.getWriter().doWithString(this, json, config);
    }

    public BrilezoClientController getController() {
        return controller;
    }
}
