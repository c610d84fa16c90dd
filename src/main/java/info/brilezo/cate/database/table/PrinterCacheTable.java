/*
 * Keeps a queue of print jobs in printer_cache. The printed column holds the job state: 0 is
 * pending, 1 is printed and 2 is failed. addData inserts a job, announces it and asks the print
 * manager to print at the job's ip. The lookup and count methods filter on printed, ip and
 * isDelete. createStartLong seeds the inherited start counter from MAX(id) before ids are handed
 * out through getIdTail.
 */
package info.brilezo.cate.database.table;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.cate.core.PrintCacheHelper;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PrinterCacheTable extends CateBaseTable<PrinterCacheData> {

	public final static String TABLE_NAME = "printer_cache",
			TYPE_NAME_CHECKOUT = "checkout";

	public PrinterCacheTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, PrinterCacheData.reflection);
	}

	@Override
	public void addData(PrinterCacheData data) {
		// When switch_un_print is on, the job is neither stored nor printed, and observers are not
		// told.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_un_print",
				false)) {
			return;
		}

		// The id comes from getIdTail, which is parsed as a decimal long. setId takes its id from
		// the same source.
		data.setId(Long.parseLong(getIdTail(), 10));

		data.setCreateTime();
		data.setUpdateTime();

		// Checkout receipts are stored as already printed when that switch is on,
		// unless the store's online method is 1
		if (CateXmlConfig.getUserConfig().getBoolean(
				"switch_un_print_checkout_order", false)
				&& data.getActionName().equals(PrinterCacheTable.TYPE_NAME_CHECKOUT)
				&& CateSerializableManager.getInstance()
						.getCurSubbranchSettingData().getOnlineMethod() != 1) {
			data.setPrinted(1);
		}

		// If the insert throws SQLException, the observable is skipped. The print start below
		// still runs, because the exception is caught here.
		try {

			databaseManager.insert(tableName, data.getReflection()
					.getFieldNameString(), data.getFieldValueList());

			if (getTableObservable() != null) {
				getTableObservable().dataAdded(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Printing starts only after the print cache helper exists. The ip stored on the job picks
		// the printer.
		if (PrintCacheHelper.getInstance() != null) {
			BrilezoPrintManager.getInstance().startPrint(data.getIp());
		}
	}

	@Override
	public void createStartLong() {
		// On an empty table, MAX(id) comes back as SQL NULL, so getString returns null and start
		// becomes 0. The result is closed even when a SQLException was caught.
		ResultSet result = databaseManager.select(tableName, "MAX(id)", null,
				null, null, null, null);

		try {
			if (result == null) {
				start = 0L;
			} else {
				result.next();

				String start_str = result.getString(1);

				if (start_str == null) {
					start = 0L;
				} else {
					start = Long.parseLong(start_str, 10);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		databaseManager.closeResult(result);
	}

	public ArrayList<PrinterCacheData> getAllPrintingCacheList() {

		return findDataListByKey(new String[] { "printed", "isDelete" },
				new String[] { "0", "0" });
	}

	public ArrayList<PrinterCacheData> findPrintingCacheListByIp(String ip) {
		return findDataListByKey(new String[] { "printed", "ip", "isDelete" },
				new String[] { "0", ip, "0" });
	}

	public ArrayList<PrinterCacheData> findPrintFailureCacheListByIp(String ip) {
		return findDataListByKey(new String[] { "printed", "ip", "isDelete" },
				new String[] { "2", ip, "0" });
	}

	/**
	 * Finds one pending job (printed 0) for this ip. The method below uses the same filter to find
	 * one failed job (printed 2).
	 */
	public PrinterCacheData findFirstPrintingCacheByIp(String ip) {
		return findDataByKey(new String[] { "printed", "ip", "isDelete" },
				new String[] { "0", ip, "0" });
	}

	public PrinterCacheData findFirstFailureCacheByIp(String ip) {
		return findDataByKey(new String[] { "printed", "ip", "isDelete" },
				new String[] { "2", ip, "0" });
	}

	public PrinterCacheData findDataByTypeNameKey(String typeName, String key) {
		return findDataByKey(new String[] { "typeName", "cacheKey", "isDelete" },
				new String[] { typeName, key, String.valueOf(CateTableData.FALSE)});
	}

	/**
	 * Unlike findDataByTypeNameKey, this query passes an explicit id ordering and the extra
	 * arguments 1 and true to select. One record comes back, read through getDataFromResultSet.
	 */
	public PrinterCacheData findWorkRecordCacheDataByTypeNameKey(
			String typeName, String key) {
		ResultSet resultset = databaseManager.select(TABLE_NAME, null,
				"isDelete=? and typeName = ? and cacheKey = ?",
				new String[] { String.valueOf(CateTableData.FALSE), typeName, key }, null,
				null, "id", true, 1);

		return getDataFromResultSet(resultset);
	}

	/**
	 * Each filter that is switched off becomes an empty condition with an empty value at the same
	 * index, so both arrays stay six entries long and aligned. isPrinted 2 turns the status filter
	 * off here, which is different from the failed state 2 used elsewhere. Example: day "D" gives
	 * the range "D 00:00:00" to "D 23:59:59".
	 */
	public ArrayList<PrinterCacheData> findDataByChooice(boolean isAllTableName, String tableName, int isPrinted, boolean isAllPrinterName, String printName, String day) {
		return findDataListByKeyAndOperator(new String[] {
				isAllTableName ? "" : "tableName=?",
				isPrinted == 2 ? "" : "printed=?",
				isAllPrinterName ? "" : "printerName=?",
				"createTime>=?",
				"createTime<=?", "isDelete = ? " }, new String[] {
				isAllTableName ? "" : tableName,
				isPrinted == 2 ? "" : String.valueOf(isPrinted),
				isAllPrinterName ? "" : printName, day + " 00:00:00",
				day + " 23:59:59", String.valueOf(CateTableData.FALSE) });
	}

	/**
	 * Returns 0 when the select yields null, when there is no row, or when a SQLException occurs.
	 * The finally block closes the result in every case.
	 */
	public int findPrintedCountByIp(String ip) {
		ResultSet result = databaseManager.select(TABLE_NAME,
				"count(*)", "printed=1 and isDelete=0 and ip=?",
				new String[] { ip }, null, null, null);

		try {
			if (result != null && result.next()) {
				return result.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			databaseManager.closeResult(result);
		}
		return 0;
	}

	/**
	 * Counts pending and failed jobs together (printed 0 or 2), so failed jobs still count as
	 * outstanding for the ip.
	 */
	public int findPrintingCountByIp(String ip) {
		ResultSet result = databaseManager.select(TABLE_NAME,
				"count(*)", "(printed=0 or printed=2)and isDelete=0 and ip=?",
				new String[] { ip }, null, null, null);

		try {
			if (result != null && result.next()) {
				return result.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			databaseManager.closeResult(result);
		}
		return 0;
	}

	/**
	 * Builds a bare record holding only the id and the new state, and names printed as the column
	 * to update. false stores 0 (pending), not 2.
	 */
	public void updatePrinted(Long id, boolean printed) {
		PrinterCacheData data = new PrinterCacheData();
		data.setId(id);
		data.setPrinted(printed ? 1 : 0);
		update(data, new String[]{"printed"});
	}

	public void updatePrintedFailure(Long id) {
		PrinterCacheData data = new PrinterCacheData();
		data.setId(id);
		data.setPrinted(2);
		update(data, new String[]{"printed"});
	}
	
	/**
	 * Assigns the next id without inserting, using the same decimal parse as addData.
	 */
	public void setId(PrinterCacheData data) {
		data.setId(Long.valueOf(getIdTail()));
	}

}
