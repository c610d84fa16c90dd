package com.weifrom.print.core;

import com.weifrom.print.data.BrilezoPrintData;

/**
 * Stand-in for the print library's worker: the program's side of a printer's print loop. For one
 * printer address the loop takes the next ticket, prints it and reports the result, until no
 * ticket is left.
 */
public abstract class BrilezoPrintWorker {

	/** The ticket was printed (true) or not; key is the ticket's attachment. */
	public abstract void onPrintResult(boolean success, Object key);

	/** The next ticket for the printer at ip, or null when there is none. */
	public abstract BrilezoPrintData nextPrintCacheData(String ip);

	/** Prints the ticket on the printer at ip and tells whether it was printed. */
	public abstract boolean printData(String ip, BrilezoPrintData data);
}
