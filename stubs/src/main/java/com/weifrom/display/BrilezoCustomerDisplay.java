package com.weifrom.display;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the serial ports of this machine and the customer pole display on one of them.
 * The machine has the ports COM1 to COM4. The display appends each value it shows, as
 * "amount|change|price|total value", to data/cache/com/&lt;port&gt;.display.txt; writing to a port
 * that does not exist fails.
 */
public class BrilezoCustomerDisplay {

	static final File PORT_DIR = new File("data/cache/com");

	public static List<String> getComNames() {
		return Arrays.asList("COM1", "COM2", "COM3", "COM4");
	}

	public static void writeDataAmount(String port, String value) throws IOException {
		show(port, "amount", value);
	}

	public static void writeDataChange(String port, String value) throws IOException {
		show(port, "change", value);
	}

	public static void writeDataPrice(String port, String value) throws IOException {
		show(port, "price", value);
	}

	public static void writeDataTotal(String port, String value) throws IOException {
		show(port, "total", value);
	}

	private static void show(String port, String lamp, String value) throws IOException {
		if (!getComNames().contains(port)) {
			throw new IOException("no such port: " + port);
		}
		PORT_DIR.mkdirs();
		Files.write(new File(PORT_DIR, port + ".display.txt").toPath(),
				String.format("%s %s%n", lamp, value).getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
