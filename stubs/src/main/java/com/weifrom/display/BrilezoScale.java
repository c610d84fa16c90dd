package com.weifrom.display;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for a scale on a serial port (shared by the three scale kinds). The scale's reading is
 * the file data/cache/com/&lt;port&gt;.scale.txt holding "weight" or "weight unitPrice" (kg, yuan);
 * while listening, each new reading is handed to the callback with its total price.
 */
abstract class BrilezoScale {

	private final File file;

	private final BrilezoScaleCallBack callBack;

	private volatile Thread listener;

	BrilezoScale(String port, BrilezoScaleCallBack callBack) {
		this.file = new File(BrilezoCustomerDisplay.PORT_DIR, port + ".scale.txt");
		this.callBack = callBack;
	}

	public void startListener() {
		Thread thread = new Thread(() -> {
			String last = "";
			while (listener == Thread.currentThread()) {
				try {
					String reading = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
					if (!reading.isEmpty() && !reading.equals(last)) {
						String[] parts = reading.split("\\s+");
						BigDecimal weight = new BigDecimal(parts[0]);
						BigDecimal unitPrice = parts.length > 1 ? new BigDecimal(parts[1]) : BigDecimal.ZERO;
						callBack.onCallBack(weight, unitPrice, weight.multiply(unitPrice).setScale(2, RoundingMode.HALF_UP));
					}
					last = reading;
					Thread.sleep(300);
				} catch (IOException | NumberFormatException e) {
					e.printStackTrace();
					return;
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "scale " + file.getName());
		thread.setDaemon(true);
		listener = thread;
		thread.start();
	}

	public void close() {
		Thread thread = listener;
		listener = null;
		if (thread != null) {
			thread.interrupt();
		}
	}
}
