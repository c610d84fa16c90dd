/*
 * Default writer. It appends a newline, encodes the text with the config charset and sends it
 * through writeBytes. Subclasses can override doWithData to change the bytes.
 */
package info.brilezo.socket.core;

/**
 * 把要发送的 JSON 文本写到连接上：一行一条，按设置的编码
 */
public class BrilezoWriteJson<W extends BrilezoSocketWorker> {

    public void doWithString(W worker, String data, BrilezoSocketConfig config) {
        doWithData(worker, (data + "\n").getBytes(config.getCharset()), config);
    }

    public void doWithData(W worker, byte[] data, BrilezoSocketConfig config) {
        worker.writeBytes(data);
    }
}
