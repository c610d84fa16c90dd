/*
 * Looks up payment models in the pay_model table, either by payType or by the isSystem flag. The
 * constructor attaches a plain data observable, so other code can be notified of changes to these
 * rows.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class PayModelTable extends CateBaseTable<PayModelData> {

	public final static String TABLE_NAME = "pay_model";

	public PayModelTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, PayModelData.reflection, -1,
				2231);
		setTableObservable(new BrilezoDataObservable<PayModelData>());
	}

	/**
	 * Matches only rows whose isUse is TRUE and isDelete is FALSE. If no row matches it returns an
	 * empty string instead of null.
	 */
	public String getPayName(String payType) {
		PayModelData data = findDataByKey(new String[] { "payType", "isUse",
				"isDelete" }, new String[] { payType,
				String.valueOf(CateTableData.TRUE),
				String.valueOf(CateTableData.FALSE) });

		return data != null ? data.getPayName() : "";
	}

	public PayModelData findPayModeByPayType(String payType) {
		return findDataByKey("payType", payType);
	}

	public ArrayList<PayModelData> findOtherPayModel() {
		return findDataListByKey("isSystem",
				String.valueOf(CateTableData.FALSE));
	}
}
