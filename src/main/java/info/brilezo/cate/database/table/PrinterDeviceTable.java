/*
 * Reads the printer devices stored in printer_device and exposes their ips, either as a list or as
 * a lookup by ip.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;
import java.util.function.Consumer;

public class PrinterDeviceTable extends CateBaseTable<PrinterDeviceData> {

	public final static String TABLE_NAME = "printer_device";

	public PrinterDeviceTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, PrinterDeviceData.reflection, 2021, 2228);
	}

	/**
	 * Copies the ip of each row returned by getAllDataList("ip") in the order it arrives.
	 * Duplicate ips are kept as they are.
	 */
	public ArrayList<String> getAllDeviceIp() {

		final ArrayList<String> ips = new ArrayList<String>();

		ArrayList<PrinterDeviceData> datas = getAllDataList("ip");

		datas.forEach(new Consumer<PrinterDeviceData>() {

			@Override
			public void accept(PrinterDeviceData t) {
				ips.add(t.getIp());
			}
		});

		return ips;
	}

	public PrinterDeviceData findDataByIp(String ip) {
		return findDataByKey("ip", ip);
	}

}
