package com.weifrom.print;

import com.weifrom.print.core.BrilezoPrintWorker;
import com.weifrom.print.data.BrilezoPrintData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the print library's manager and the printers behind it. Each printer address
 * (an IP, or a print service name for USB printers) has one print loop thread that drives the
 * worker. The printers are plain files: a printer appends each ticket it receives, as text, to
 * data/cache/printer-out/&lt;address&gt;.txt. A printer is off while the file
 * data/cache/printer-out/&lt;address&gt;.off exists, and out of paper while &lt;address&gt;.empty exists;
 * then it prints nothing.
 */
public class BrilezoPrintManager {

	public static final File OUT_DIR = new File("data/cache/printer-out");

	private static BrilezoPrintManager instance;

	private final BrilezoPrintWorker worker;

	private final Map<String, ExecutorService> printers = new ConcurrentHashMap<>();

	private final Set<String> waiting = ConcurrentHashMap.newKeySet();

	private BrilezoPrintManager(BrilezoPrintWorker worker) {
		this.worker = worker;
	}

	public static BrilezoPrintManager getInstance() {
		return instance;
	}

	public static synchronized BrilezoPrintManager setInstance(BrilezoPrintWorker worker) {
		if (instance != null) {
			instance.close();
		}
		instance = new BrilezoPrintManager(worker);
		return instance;
	}

	/** Opens a print loop for each address. */
	public void open(ArrayList<String> ips) {
		for (String ip : ips) {
			loop(ip);
		}
	}

	/**
	 * Closes the print loops of addresses no longer given (each ends once its current ticket is done:
	 * interrupting a loop inside a database call would close the program's database connection), then
	 * opens and starts the given addresses.
	 */
	public void restart(ArrayList<String> ips) {
		for (String ip : new ArrayList<>(printers.keySet())) {
			if (!ips.contains(ip)) {
				printers.remove(ip).shutdown();
			}
		}
		open(ips);
		for (String ip : ips) {
			startPrint(ip);
		}
	}

	/** Lets the address's loop print every ticket waiting for it; a loop already running takes them too. */
	public void startPrint(String ip) {
		if (waiting.add(ip)) {
			loop(ip).execute(() -> {
				waiting.remove(ip);
				BrilezoPrintData data;
				while (!Thread.currentThread().isInterrupted() && (data = worker.nextPrintCacheData(ip)) != null) {
					worker.onPrintResult(worker.printData(ip, data), data.getAttachment());
				}
			});
		}
	}

	/** Sends the text to the printer at ip; false when the printer is off or out of paper. */
	public boolean printData(String ip, String text) {
		if (text == null || getStatus(ip) != 0) {
			return false;
		}
		try {
			OUT_DIR.mkdirs();
			Files.write(new File(OUT_DIR, fileName(ip) + ".txt").toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 0 online, 1 off, 2 out of paper. */
	public int getStatus(String ip) {
		if (new File(OUT_DIR, fileName(ip) + ".off").exists()) {
			return 1;
		}
		return new File(OUT_DIR, fileName(ip) + ".empty").exists() ? 2 : 0;
	}

	private ExecutorService loop(String ip) {
		return printers.computeIfAbsent(ip, key -> Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "printer " + key);
			thread.setDaemon(true);
			return thread;
		}));
	}

	private void close() {
		printers.values().forEach(ExecutorService::shutdownNow);
		printers.clear();
		waiting.clear();
	}

	private static String fileName(String ip) {
		return ip.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
