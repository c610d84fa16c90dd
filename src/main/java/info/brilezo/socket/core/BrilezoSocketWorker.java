/*
 * Base class for one socket connection. readUntilClosed reads lines on the caller's thread and
 * passes each non-empty line to doWithLine. writeJsonData serializes a message with fastjson and
 * passes the text to doWithJsonString, whose writer ends in writeBytes on the shared output
 * stream. Any read, handler or write failure closes the socket, after which isRunning is false and
 * later messages are dropped.
 */
package info.brilezo.socket.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 一条连接：读出每一行交给读取器，把消息写成一行 JSON 发出
 */
public abstract class BrilezoSocketWorker {

    protected final Socket socket;
    protected final BrilezoSocketConfig config;
    private final OutputStream out;
    private volatile boolean running = true;
    // 0 未登录，1 已登录
    private volatile int level = 0;

    protected BrilezoSocketWorker(Socket socket, BrilezoSocketConfig config) throws IOException {
        this.socket = socket;
        this.config = config;
        // The output stream is fetched once, so every sender locks the same object in writeBytes.
        this.out = socket.getOutputStream();
    }

    /**
     * 交给读取器处理收到的一行
     */
    protected abstract void doWithLine(String line);

    /**
     * 交给写入器发出一行 JSON
     */
    protected abstract void doWithJsonString(String json);

    /**
     * 读到连接关闭为止，返回关闭的原因
     */
    public Throwable readUntilClosed() {
        Throwable cause;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), config.getCharset()));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty())
                    doWithLine(line);
            }
            // A normal end of stream is still reported as a cause, so callers always receive a
            // non-null Throwable.
            cause = new EOFException("连接已被对方关闭");
        } catch (IOException | RuntimeException e) {
            // A RuntimeException from a line handler also ends reading for the whole connection.
            cause = e;
        }
        close();
        return cause;
    }

    public void writeJsonData(BrilezoSocketData<?> data) {
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as $ref references.
        if (isRunning())
            doWithJsonString(JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect));
    }

    /**
     * 发送时的任何异常都不抛出，返回是否已发出
     */
    public boolean writeJsonDataSafe(BrilezoSocketData<?> data) {
        try {
            writeJsonData(data);
            // writeBytes closes the socket on an IOException instead of throwing, so a failed
            // write shows up here as isRunning turning false.
            return isRunning();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void writeBytes(byte[] data) {
        // Locking the stream keeps bytes from concurrent senders from interleaving within one
        // message.
        synchronized (out) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    public boolean isRunning() {
        return running && !socket.isClosed();
    }

    public void close() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
