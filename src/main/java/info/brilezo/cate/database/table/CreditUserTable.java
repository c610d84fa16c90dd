/*
 * Looks up rows of the creditUser table, either by partial username and cellphone matches or by an
 * exact phone or username, using the generic finders inherited from CateBaseTable.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class CreditUserTable extends CateBaseTable<CreditUserData>
{

	public static final String TABLE_NAME = "creditUser";

	public CreditUserTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, CreditUserData.reflection, 2027, 2239);
	}

	/**
	 * Chooses the filter by which inputs are empty. An empty name searches by phone only, an empty
	 * phone searches by name only, and otherwise both must match; e.g. name "Li" with phone ""
	 * gives one username condition with the value "Li". When both are empty the first branch runs,
	 * and a null name throws before any query.
	 */
	public ArrayList<CreditUserData> findataListByNameOrPhone(String name, String phone)
	{
		// The column is cast to text and LOCATE looks for the input inside it, so "138" matches
		// any cellphone containing those digits.
		if (name.isEmpty()) return findDataListByKeyAndOperator(new String[] { "LOCATE(?, CAST(cellphone AS CHAR(20))) > 0" }, new String[] { phone });
		if (phone.isEmpty()) return findDataListByKeyAndOperator(new String[] { "LOCATE(?, CAST(username AS CHAR(50))) > 0" }, new String[] { name });
		else return findDataListByKeyAndOperator(new String[] { "LOCATE(?, CAST(username AS CHAR(50))) > 0 and LOCATE(?, CAST(cellphone AS CHAR(20))) > 0" }, new String[] { name, phone });
	}
	
	public CreditUserData findDataPhone(String phone)
	{
		return findDataByKey("cellphone", phone);
	}

	public CreditUserData findDataByName(String username)
	{
		return findDataByKey("username", username);
	}

}
