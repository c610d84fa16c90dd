package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

/**
 * 优惠卷表操作类
 */
public class CouponTable extends CateBaseTable<CouponData>{

	/** 表名 */
	public static final String TABLE_NAME = "coupon";

	public CouponTable(BrilezoDatabaseManager databaseManager) {
		// Passes -1 and 2244 to the base constructor.
		super(databaseManager, TABLE_NAME, CouponData.reflection, -1, 2244);
		setTableObservable(new BrilezoDataObservable());
	}

	/** 根据优惠卷类别查询数据 */
	public ArrayList<CouponData> getDataByType(int couponType) {
		return findDataListByKey("couponType", String.valueOf(couponType));
	}

	/** 查询能抛出的外卖优惠卷 */
	public ArrayList<CouponData> getDataByFastFood() {
		ArrayList<CouponData> datas = new ArrayList<>();
		// couponType 2 with isThrow TRUE and not deleted.
		ArrayList<CouponData> couponDatas = findDataListByKeyAndOperator(new String[]{"couponType = ?", "isThrow = ?", "isDelete = ?"},
				new String[]{String.valueOf(2), String.valueOf(CateTableData.TRUE), String.valueOf(CateTableData.FALSE)});
		for (CouponData data : couponDatas) {
			// A null or empty limitSubbranch allows every branch. Otherwise the current branch id
			// must be one of the listed ids (a list of strings, so id 1 does not pass ["12", "15"]).
			// The current branch data must be non-null here.
			if ((data.getLimitSubbranch() != null && !data.getLimitSubbranch().isEmpty()) && !data.getLimitSubbranch().contains(String.valueOf(CateSerializableManager.getInstance().getCurSubbranchData().getId()))) {
				continue;
			}
			datas.add(data);
		}
		return datas;
	}

}
