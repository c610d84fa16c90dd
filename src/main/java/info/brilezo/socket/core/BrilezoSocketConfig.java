package info.brilezo.socket.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 一个客户端或服务端的连接设置：地址、端口、编码、断线重连的间隔
 */
public class BrilezoSocketConfig {

    private String host = "127.0.0.1";
    private int port;
    /**
     * The worker decodes incoming lines and the writer encodes outgoing lines with this charset.
     */
    private Charset charset = StandardCharsets.UTF_8;
    private int connectTimeout = 5000;
    private long reconnectDelay = 5000;

    public String getHost() {
        return host;
    }

    public BrilezoSocketConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public int getPort() {
        return port;
    }

    public BrilezoSocketConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public Charset getCharset() {
        return charset;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public long getReconnectDelay() {
        return reconnectDelay;
    }

    public BrilezoSocketConfig setReconnectDelay(long reconnectDelay) {
        this.reconnectDelay = reconnectDelay;
        return this;
    }
}
