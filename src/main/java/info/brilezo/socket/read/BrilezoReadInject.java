/*
 * Turns each incoming text line into a BrilezoSocketData with a String payload and dispatches it
 * by action number to the subclass method that carries a BrilezoReadLogic with that number. The
 * constructor scans the methods once and builds an action-to-method map. doWithString parses and
 * normalizes the message. doWithJson looks up the handler, checks the worker's level against the
 * annotation's level and invokes it reflectively. Every failure ends in one of three abstract
 * hooks: a line that is not a JSON object, an action with no handler or too high a level, or an
 * exception thrown by the handler itself.
 */
package info.brilezo.socket.read;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoSocketWorker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 读取器：把收到的每条消息按动作号交给标了 {@link BrilezoReadLogic} 的方法 (worker, BrilezoSocketData&lt;String&gt;)，
 * data 为其 JSON 文本
 */
public abstract class BrilezoReadInject<W extends BrilezoSocketWorker> {

    /**
     * Maps action number to handler method; it is filled only in the constructor and only read
     * afterwards. When two methods share a value, only the one that getMethods returned last is
     * kept.
     */
    private final HashMap<Integer, Method> logicMap = new HashMap<>();

    public BrilezoReadInject() {
        // getMethods sees only public methods, inherited ones included, so a handler must be
        // public to be found. getClass is the runtime subclass, so the concrete reader's handlers
        // are picked up.
        for (Method method : getClass().getMethods()) {
            BrilezoReadLogic logic = method.getAnnotation(BrilezoReadLogic.class);
            if (logic != null)
                logicMap.put(logic.value(), method);
        }
    }

    public void doWithString(W worker, String data) {
        BrilezoSocketData<String> socketData;
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            // A data value that is an object or array is written back to JSON text, so handlers
            // always get a string or null. For example {"action":3,"data":{"a":1}} gives the data
            // string {"a":1}. With circular reference detection off, repeated objects are written
            // out in full rather than as references.
            Object value = jsonObject.get("data");
            // getIntValue reads a missing action as 0, so such a message goes to a handler
            // annotated with 0, if there is one.
            socketData = new BrilezoSocketData<String>().setAction(jsonObject.getIntValue("action"))
                    .setUuid(jsonObject.getString("uuid"))
                    .setData(value == null || value instanceof String ? (String) value
                            : JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect));
        } catch (RuntimeException e) {
            // Any runtime failure while parsing or reading fields lands here with the raw line,
            // for example text that is not a JSON object. The handler is never reached.
            doWithJsonException(worker, data);
            return;
        }
        // Dispatch sits outside the try, so a RuntimeException thrown during dispatch is not
        // reported as a JSON error.
        doWithJson(worker, socketData);
    }

    protected void doWithJson(W worker, BrilezoSocketData<String> socketData) {
        Method method = logicMap.get(socketData.getAction());
        if (method == null) {
            doWithActionException(worker, socketData,
                    new NoSuchMethodException("没有处理动作 " + socketData.getAction() + " 的方法"));
        } else if (worker.getLevel() < method.getAnnotation(BrilezoReadLogic.class).level()) {
            doWithActionException(worker, socketData,
                    new IllegalAccessException("动作 " + socketData.getAction() + " 需要先登录"));
        } else {
            try {
                // Handlers are called on this reader with (worker, message). A method whose
                // parameters do not accept these makes invoke throw IllegalArgumentException,
                // which is caught below.
                method.invoke(this, worker, socketData);
            } catch (InvocationTargetException e) {
                // The handler's own exception is unwrapped so the hook sees what was thrown. A
                // cause that is an Error is passed on still wrapped in the
                // InvocationTargetException.
                doWithCoreException(worker, socketData,
                        e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                doWithCoreException(worker, socketData, e);
            }
        }
    }

    /**
     * 没有处理该动作的方法，或连接的级别不够
     */
    protected abstract void doWithActionException(W worker, BrilezoSocketData<String> socketData, Exception e);

    /**
     * 收到的不是一条 JSON 消息
     */
    protected abstract void doWithJsonException(W worker, String jsonMessage);

    /**
     * 处理方法抛出了异常
     */
    protected abstract void doWithCoreException(W worker, BrilezoSocketData<String> socketData, Exception e);
}
