/*
 * Maps product_category rows and keeps the category cache in CateSerializableManager in step with
 * them. The observable set in the constructor updates the id map, the top-level list and each
 * parent's child-id list on add, update and delete. It then calls super, so other listeners see a
 * cache that is already updated. The two queries split categories by parentId, where 0 means top
 * level.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductCategoryTable extends CateBaseTable<ProductCategoryData> {

	public final static String TABLE_NAME = "product_category";

	public ProductCategoryTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, ProductCategoryData.reflection, -1,
				2206);

		setTableObservable(new BrilezoDataObservable<ProductCategoryData>() {

			@Override
			public synchronized void dataAdded(ProductCategoryData tableData) {
				// The cache is touched only once the manager reports isCreated. Before that,
				// additions only reach super.dataAdded.
				if (CateSerializableManager.getInstance().isCreated()) {
					HashMap<Long, ProductCategoryData> categoryMap = CateSerializableManager
							.getInstance().getProductCategoryDataMap();

					categoryMap.put(tableData.getId(), tableData);

					// A category whose parent is not in the map gets no parent link and appears in
					// no list. It is stored only in the id map.
					if (tableData.getParentId() == 0) {
						CateSerializableManager.getInstance()
								.getProductCategoryDataStandard()
								.add(tableData);
					} else if (categoryMap.containsKey(tableData.getParentId())) {
						categoryMap.get(tableData.getParentId()).addChildren(
								tableData.getId());
					}
				}

				super.dataAdded(tableData);
			}

			@Override
			public synchronized void dataUpdated(ProductCategoryData tableData) {
				// local is used without a null check, so the category must already be in the
				// cache. After the fields are copied onto local, createCategoryDatas rebuilds the
				// derived category structures.
				ProductCategoryData local = CateSerializableManager
						.getInstance().findProductCategoryData(tableData.getId());
				BrilezoClassParser.convertBean2Bean(tableData, local);

				CateSerializableManager.getInstance().createCategoryDatas();

				super.dataUpdated(tableData);
			}

			@Override
			public synchronized void dataDeleted(ProductCategoryData tableData) {
				HashMap<Long, ProductCategoryData> categoryMap = CateSerializableManager
						.getInstance().getProductCategoryDataMap();

				// The cached copy supplies the parentId, not the incoming record, so the child is
				// unlinked from the parent it was cached under.
				ProductCategoryData local = categoryMap.get(tableData.getId());

				if (local.getParentId() == 0) {
					CateSerializableManager.getInstance()
							.getProductCategoryDataStandard().remove(local);
				} else if (categoryMap.containsKey(local.getParentId())) {
					// Long.valueOf makes the call remove(Object), which drops the matching id. A
					// bare long would call remove(int) and remove by index instead.
					categoryMap.get(local.getParentId()).getChildren()
							.remove(Long.valueOf(local.getId()));
				}

				categoryMap.remove(local.getId());

				super.dataDeleted(tableData);
			}

		});
	}

	public ArrayList<ProductCategoryData> getParentCategory() {
		return findDataListByKey(new String[] { "parentId", "isDelete" },
				new String[] { "0", "0" });
	}

	/**
	 * Loads every category that is not deleted and keeps only those with a non-zero parentId,
	 * filtering in Java rather than in SQL.
	 */
	public ArrayList<ProductCategoryData> getSubCategory() {
		ArrayList<ProductCategoryData> subList = new ArrayList<ProductCategoryData>();
		for (ProductCategoryData data : findDataListByKey(
				new String[] { "isDelete" }, new String[] { "0" })) {
			if (data.getParentId() != 0) {
				subList.add(data);
			}
		}
		return subList;
	}
}
