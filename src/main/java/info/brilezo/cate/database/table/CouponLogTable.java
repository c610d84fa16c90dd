/*
 * Binds the coupon_log table to its model, passing two integer settings to the base constructor,
 * and gives it its own observable instance.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.CouponLogData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 优惠卷使用记录表操作类
 */
public class CouponLogTable extends CateBaseTable<CouponLogData>{

	/** 表名 */
	public static final String TABLE_NAME = "coupon_log";

	public CouponLogTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, CouponLogData.reflection, 2032, -1);
		setTableObservable(new BrilezoDataObservable());
	}

}
