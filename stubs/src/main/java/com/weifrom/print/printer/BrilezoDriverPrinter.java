package com.weifrom.print.printer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Stand-in for the print library's driver printer list: the print services that javax.print
 * finds on this machine, by name. A USB printer is chosen from them and printed to by name
 * through BrilezoPrintManager.
 */
public class BrilezoDriverPrinter {

	private static final BrilezoDriverPrinter instance = new BrilezoDriverPrinter();

	public static BrilezoDriverPrinter getInstance() {
		return instance;
	}

	public Map<String, PrintService> getPrinterMap() {
		Map<String, PrintService> map = new LinkedHashMap<>();
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			map.put(service.getName(), service);
		}
		return map;
	}
}
