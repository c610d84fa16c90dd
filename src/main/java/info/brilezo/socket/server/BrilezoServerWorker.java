/*
 * Represents one accepted connection. The base class reads the socket; each line goes to the
 * controller's reader and each outgoing JSON string to the controller's writer, both with this
 * worker as context. It also holds a fixed address key and a changeable key that starts equal to
 * it.
 */
package info.brilezo.socket.server;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketWorker;

import java.io.IOException;
import java.net.Socket;

/**
 * 服务端上一个已连上的客户端；baseKey 是它的地址，uniqueKey 登录前等于 baseKey，登录后是账号
 */
public class BrilezoServerWorker extends BrilezoSocketWorker {

    private final BrilezoServerController controller;
    private final String baseKey;
    /**
     * volatile because the key may be set on this worker's read thread while other threads read it
     * when searching the controller's list.
     */
    private volatile String uniqueKey;

    BrilezoServerWorker(BrilezoServerController controller, Socket socket, BrilezoSocketConfig config) throws IOException {
        super(socket, config);
        this.controller = controller;
        this.baseKey = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        this.uniqueKey = baseKey;
    }

    @Override
    protected void doWithLine(String line) {
        controller.getReader().doWithString(this, line);
    }

    @Override
    protected void doWithJsonString(String json) {
        controller.getWriter().doWithString(this, json, config);
    }

    public String getBaseKey() {
        return baseKey;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
