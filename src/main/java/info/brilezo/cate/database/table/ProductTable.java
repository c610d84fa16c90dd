/*
 * Maps product rows and keeps CateSerializableManager's product cache in step through an
 * observable. On add, it fills the id map and the per-category lists. On update, it copies fields
 * onto the cached product and rebuilds the product map. The query methods give exact lookups by
 * code, pyCode or barCode, and substring searches through MySQL LOCATE, all limited to rows that
 * are not deleted.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductTable extends CateBaseTable<ProductData> {
	public final static String TABLE_NAME = "product";

	public ProductTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, ProductData.reflection,
				2009,
				2205);

		setTableObservable(new BrilezoDataObservable<ProductData>() {
			@Override
			public synchronized void dataAdded(ProductData tableData) {
				// The cache is updated only after the manager reports isCreated. Order detail
				// property data is built before the product goes into the map, and the package is
				// built after it is indexed.
				if (CateSerializableManager.getInstance().isCreated()) {
					HashMap<Long, ProductData> productMap = CateSerializableManager
							.getInstance().getProductMap();

					tableData.createOrderDetailPropertyData();

					productMap.put(tableData.getId(), tableData);

					HashMap<Long, ArrayList<ProductData>> productListMap = CateSerializableManager
							.getInstance().getProductListMap();

					// The first product of a category creates its list. Example: adding to
					// category 7 with no list yet stores [p], and a second product in category 7
					// is appended to it.
					if (productListMap.containsKey(tableData.getCategoryId())) {
						productListMap.get(tableData.getCategoryId()).add(
								tableData);
					} else {
						ArrayList<ProductData> list = new ArrayList<ProductData>();
						list.add(tableData);

						productListMap.put(tableData.getCategoryId(), list);
					}

					tableData.createOrderDetailPackage();
				}

				super.dataAdded(tableData);
			}

			@Override
			public synchronized void dataUpdated(ProductData tableData) {
				// A product that is not cached is not copied, but createProductMap rebuilds the
				// map on every update either way.
				ProductData local = CateSerializableManager.getInstance()
						.findProductData(tableData.getId());
				if (local != null) {
					BrilezoClassParser.convertBean2Bean(tableData, local);
				}
				CateSerializableManager.getInstance().createProductMap();
				super.dataUpdated(tableData);
			}

		});
	}
	
	public ArrayList<ProductData> findDataByCodeOrPycode(String key) {
		return findDataListByKeyAndOperator(new String[] {
				"(code = ? or pyCode = ?) and isDelete=?" }, new String[] {
				key, key, String.valueOf(CateTableData.FALSE) });
	}

	/**
	 * Same as findDataByCodeOrPycode, but the key may also match barCode, so one scanned value is
	 * tested against all three columns.
	 */
	public ArrayList<ProductData> findDataByScanOrder(String key) {
		return findDataListByKeyAndOperator(new String[] {
				"(code = ? or pyCode = ? or barCode = ?) and isDelete=?" },
				new String[] { key, key, key,
						String.valueOf(CateTableData.FALSE) });
	}

	/**
	 * LOCATE(?, col) > 0 keeps rows whose column contains the key anywhere in it. findDataBySearch
	 * below adds the name column to the same test.
	 */
	public ArrayList<ProductData> findDataByCodeAndBlurry(String key) {
		return findDataListByKeyAndOperator(new String[] {
				"(LOCATE(?, code) > 0 or LOCATE(?, pyCode) > 0) and isDelete=?" },
				new String[] { key, key,
						String.valueOf(CateTableData.FALSE) });
	}

	public ArrayList<ProductData> findDataBySearch(String key) {
		return findDataListByKeyAndOperator(new String[] {
				"(LOCATE(?, code) > 0 or LOCATE(?, pyCode) > 0 or LOCATE(?, name) > 0) and isDelete=?" },
				new String[] { key, key, key,
						String.valueOf(CateTableData.FALSE) });
	}

	public ProductData findDataByBarCode(String key) {
		return findDataByKey(new String[] { "barCode", "isDelete" },
				new String[] { key, String.valueOf(CateTableData.FALSE) });
	}

	@Override
	public void update(ProductData data) {
		super.update(data);
	}
	
	/**
	 * Matches on name alone, with no isDelete filter, so a deleted product with that name can be
	 * returned.
	 */
	public ProductData findDataByProductName(String name) {
		return findDataByKey("name", name);
	}

}
