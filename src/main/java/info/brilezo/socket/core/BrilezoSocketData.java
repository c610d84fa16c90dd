/*
 * Message envelope holding an action number, an id and a payload. Each new instance gets a random
 * UUID. The getNewInstance methods build replies that reuse the request's action and id.
 */
package info.brilezo.socket.core;

import java.util.UUID;

/**
 * 一条 socket 消息：动作号、消息编号和数据，线上每行一个 JSON 对象 {"action":N,"uuid":"…","data":…}。
 */
public class BrilezoSocketData<T> {

    private int action;
    private String uuid = UUID.randomUUID().toString();
    private T data;

    /**
     * 回复消息：沿用收到消息的动作号和编号
     */
    public static <T> BrilezoSocketData<T> getNewInstance(BrilezoSocketData<?> source, BrilezoSocketData<T> target) {
        // Copying the uuid lets the receiver match a reply to its request. The payload is not
        // copied.
        target.action = source.action;
        target.uuid = source.uuid;
        return target;
    }

    /**
     * dataClass only fixes the type parameter T of the new reply.
     */
    public static <T> BrilezoSocketData<T> getNewInstance(BrilezoSocketData<?> source, Class<T> dataClass) {
        return getNewInstance(source, new BrilezoSocketData<T>());
    }

    public int getAction() {
        return action;
    }

    public BrilezoSocketData<T> setAction(int action) {
        this.action = action;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public BrilezoSocketData<T> setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public T getData() {
        return data;
    }

    public BrilezoSocketData<T> setData(T data) {
        this.data = data;
        return this;
    }
}
