/*
 * Checks how BrilezoReadInject turns one JSON line into a call. The action picks the
 * @BrilezoReadLogic method, the level gate is checked against the worker, and each kind of failure
 * goes to its own hook. A loopback socket pair is opened once for the class, only so a Worker can
 * be built. The tests call doWithString directly instead of sending anything over the socket.
 */
package info.brilezo.socket.read;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoSocketWorker;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class BrilezoReadInjectTest {

    static class Worker extends BrilezoSocketWorker {
        Worker(Socket socket) throws IOException {
            // Default config. The socket is the server-side end accepted in connect.
            super(socket, new BrilezoSocketConfig());
        }

        @Override
        protected void doWithLine(String line) {
        }

        @Override
        protected void doWithJsonString(String json) {
        }
    }

    public static class Reader extends BrilezoReadInject<Worker> {
        /**
         * Records each call as text, so a test can compare the exact sequence.
         */
        final List<String> calls = new ArrayList<>();

        @BrilezoReadLogic(1)
        public void open(Worker worker, BrilezoSocketData<String> data) {
            calls.add("open " + data.getUuid() + " " + data.getData());
        }

        @BrilezoReadLogic(value = 2, level = 1)
        public void loggedIn(Worker worker, BrilezoSocketData<String> data) {
            calls.add("loggedIn " + data.getData());
        }

        @BrilezoReadLogic(3)
        public void broken(Worker worker, BrilezoSocketData<String> data) {
            // A handler's own exception goes to doWithCoreException with its message, not to the
            // action hook.
            throw new IllegalStateException("坏了");
        }

        @Override
        protected void doWithActionException(Worker worker, BrilezoSocketData<String> socketData, Exception e) {
            // Receives both the unknown action (NoSuchMethodException) and the failed level gate
            // (IllegalAccessException), told apart by the exception class.
            calls.add("action " + socketData.getAction() + " " + e.getClass().getSimpleName());
        }

        @Override
        protected void doWithJsonException(Worker worker, String jsonMessage) {
            // Receives the raw line that could not be parsed as JSON.
            calls.add("json " + jsonMessage);
        }

        @Override
        protected void doWithCoreException(Worker worker, BrilezoSocketData<String> socketData, Exception e) {
            calls.add("core " + socketData.getAction() + " " + e.getMessage());
        }
    }

    static ServerSocket serverSocket;
    static Socket client;
    /**
     * Shared by all tests. levelOneActionNeedsLoggedInWorker sets the level back to 0, so the
     * other tests see a worker at level 0.
     */
    static Worker worker;

    @BeforeAll
    static void connect() throws IOException {
        serverSocket = new ServerSocket(0);
        client = new Socket("127.0.0.1", serverSocket.getLocalPort());
        // The client socket is connected before accept is called, so accept returns at once with
        // the pending connection.
        worker = new Worker(serverSocket.accept());
    }

    @AfterAll
    static void close() throws IOException {
        worker.close();
        client.close();
        serverSocket.close();
    }

    @Test
    void dispatchesByActionWithDataAsJsonText() {
        Reader reader = new Reader();
        // The data object reaches the String-typed handler as its JSON text, with the key order
        // kept as sent.
        reader.doWithString(worker, "{\"action\":1,\"uuid\":\"u1\",\"data\":{\"name\":\"张三\",\"count\":2}}");
        // Without a data key the handler still runs, and its data is null.
        reader.doWithString(worker, "{\"action\":1,\"uuid\":\"u2\"}");
        assertEquals(List.of("open u1 {\"name\":\"张三\",\"count\":2}", "open u2 null"), reader.calls);
    }

    @Test
    void levelOneActionNeedsLoggedInWorker() {
        Reader reader = new Reader();
        worker.setLevel(0);
        // At level 0 the gate for action 2 fails, so the handler is not called and the action hook
        // gets IllegalAccessException. At level 1 the handler runs.
        reader.doWithString(worker, "{\"action\":2,\"uuid\":\"u\",\"data\":[1]}");
        worker.setLevel(1);
        reader.doWithString(worker, "{\"action\":2,\"uuid\":\"u\",\"data\":[1]}");
        worker.setLevel(0);
        assertEquals(List.of("action 2 IllegalAccessException", "loggedIn [1]"), reader.calls);
    }

    @Test
    void eachFaultReachesItsHook() {
        Reader reader = new Reader();
        // Action 99 has no handler, so NoSuchMethodException reaches the action hook.
        reader.doWithString(worker, "{\"action\":99,\"uuid\":\"u\"}");
        reader.doWithString(worker, "不是 JSON");
        reader.doWithString(worker, "{\"action\":3,\"uuid\":\"u\"}");
        assertEquals(List.of("action 99 NoSuchMethodException", "json 不是 JSON", "core 3 坏了"), reader.calls);
    }
}
