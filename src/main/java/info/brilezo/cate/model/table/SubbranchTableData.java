/*
 * Holds one dining table's stored columns (floor, combine, share and order ids, seat and people
 * counts, fee settings, codes and amounts) next to client-only fields marked BrilezoNotReflection:
 * selection flags, the current OrderInfoData, a parent link and two group lists. Both group lists
 * start with the table itself, and clear and splitTable restore that one-element state and drop
 * the table from the manager's main-combine map. toBeCombineTable links a table to a main table by
 * combine id and parent, and toBeMainTable and splitTable undo that link. compareTo orders tables
 * by sort number, then creation time, then id, each ascending.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * -------------------------{Overview}--------------------------
 *  桌台实体类
 * 
 */
public class SubbranchTableData extends CateTableData implements Comparable<SubbranchTableData>{
	
	//-----------------------------Initial Reflection Fields----------------------------

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(SubbranchTableData.class);
	
	//----------------------------------Database params-------------------------------------

	/** 所属楼层id */
	private long floorId;
	/** 所属合并id */
	private long combineId;
	/** 所属均摊id */
	private long shareId;
	/** 订单id */
	private long orderId;
	/** 是否虚拟桌台 */
	private int isVirtual;
	/** 容纳人数 */
	private int num;
	/** 人数 */
	private int peopleCount;
	/** 桌台最低消费类型 */
	private int lowFeeType = 1;
	/** 收费方式 */
	private int feeType = 1;
	/** 允许预点 */
	private int allowAppoint = 1;
	/** 状态 */
	private int status = 1;
	/** 排序号 */
	private int sort;
	/** 桌台状态 */
	private int tableStatus = 1;
	/** 定义是否预结状态 */
	private int hasPreCheckout = 0;
	/** 桌台名称 */
	private String tableName = "";
	/** 当前流水号 */
	private String tableCode = "";
	/** 牌号 */
	private String code = "";
	/** 开台单号 */
	private String activeCode = "";
	/** 支付金额 */
	private BigDecimal payFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 总额 */
	private BigDecimal fee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	//---------------------------------Client params----------------------------------------

	/** 主动选择与否 */
	@BrilezoNotReflection
	private boolean isSelected = false;
	/** 是否为预订选择出来的桌台 */
	@BrilezoNotReflection
	private boolean bookTableSelected = false;
	/** 保存是否因为服务器响应过来的信息更新UI */
	@BrilezoNotReflection
	private boolean isUpdated = false;
	/** 该桌台是否被选为转移的目标桌台 */
	@BrilezoNotReflection
	private boolean turnIsSelected = false;
	/** 桌台当前订单 */
	@BrilezoNotReflection
	private OrderInfoData orderInfoData;
	/** 所属合并主台 */
	@BrilezoNotReflection
	private SubbranchTableData parentData;
	/** 如果是主台, 被合并分台 */
	@BrilezoNotReflection
	private ArrayList<SubbranchTableData> combineTableDataList;
	/** 如果是主台, 均摊分台 */
	@BrilezoNotReflection
	private ArrayList<SubbranchTableData> shareTableDataList;
	/** 等待处理订单数 */
	@BrilezoNotReflection
	private int waitDealCount = 0;
	/** 订单数量 */
	@BrilezoNotReflection
	private int orderCount = 0;
	
	//-----------------------------------Constructor------------------------------------
	
	public SubbranchTableData() {
		// Passes the class-wide reflection descriptor, built once in the static field, to the base
		// class, so every instance shares it.
		super(reflection);
		// Each new table starts with an empty order object rather than null, so getOrderInfoData
		// returns non-null until setOrderInfoData is given null.
		orderInfoData = new OrderInfoData();
		this.shareTableDataList = new ArrayList<SubbranchTableData>();
		// The table is the first member of its own share group, so a table that shares with nobody
		// still yields a one-element list, [this].
		this.shareTableDataList.add(this);
		this.combineTableDataList = new ArrayList<SubbranchTableData>();
		// The combine group follows the same one-element rule, and clear and splitTable both reset
		// this list to [this].
		this.combineTableDataList.add(this);
	}
	
	////////////////////////////-----Getter & Setter-----////////////////////////////
	
	/** 设置订单数量 */
	@JSONField(serialize = false)
	public void setOrderCount(int orderCount) {
		// Order count is client-side only: it is marked BrilezoNotReflection and kept out of
		// fastjson output.
		this.orderCount = orderCount;
	}

	/** 获取订单数量 */
	@JSONField(serialize = false)
	public int getOrderCount() {
		return this.orderCount;
	}
	
	/** 设置选中 */
	@JSONField(serialize = false)
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/** 获取选中标志 */
	@JSONField(serialize = false)
	public boolean isSelected() {
		return this.isSelected;
	}
	
	/** 设置是否服务器更改 */
	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}
	
	/** 获取是否更新 */
	public boolean isUpdated() {
		return this.isUpdated;
	}
	
	/** 获取是否为预订选择的桌台 */
	@JSONField(serialize = false)
	public boolean isBookTableSelected() {
		return bookTableSelected;
	}

	/** 设置是否为预订选择的桌台 */
	@JSONField(serialize = false)
	public void setBookTableSelected(boolean bookTableSelected) {
		this.bookTableSelected = bookTableSelected;
	}
	
	/** 获取是否转移桌台选中 */
	@JSONField(serialize = false)
	public boolean isTurnIsSelected() {
		return this.turnIsSelected;
	}
	
	/** 设置转移桌台选中 */
	@JSONField(serialize = false)
	public void setTurnIsSelected(boolean turnIsSelected) {
		this.turnIsSelected = turnIsSelected;
	}
	
	public long getFloorId() {
		return floorId;
	}

	public void setFloorId(long floorId) {
		this.floorId = floorId;
	}
	
	public long getCombineId() {
		return combineId;
	}

	public void setCombineId(long combineId) {
		this.combineId = combineId;
	}
	
	public long getShareId() {
		return shareId;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
	}
	
	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
	public int getIsVirtual() {
		return isVirtual;
	}

	public void setIsVirtual(int isVirtual) {
		this.isVirtual = isVirtual;
	}
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}
	
	public int getLowFeeType() {
		return lowFeeType;
	}

	public void setLowFeeType(int lowFeeType) {
		this.lowFeeType = lowFeeType;
	}
	
	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}
	
	public int getAllowAppoint() {
		return allowAppoint;
	}

	public void setAllowAppoint(int allowAppoint) {
		this.allowAppoint = allowAppoint;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public int getTableStatus() {
		return tableStatus;
	}

	public void setTableStatus(int tableStatus) {
		this.tableStatus = tableStatus;
	}
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}
	
	public BigDecimal getPayFee() {
		return payFee;
	}
	
	public void setPayFee(BigDecimal payFee) {
		this.payFee = payFee;
	}
	
	public BigDecimal getFee() {
		return fee;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	public OrderInfoData getOrderInfoData() {
		return orderInfoData;
	}

	public void setOrderInfoData(OrderInfoData orderInfoData) {
		this.orderInfoData = orderInfoData;
	}
	
	/**
	 * Null for a table not linked to a main table; toBeCombineTable sets it, and toBeMainTable,
	 * splitTable and clear reset it to null.
	 */
	@JSONField(serialize = false)
	public SubbranchTableData getParentData() {
		return parentData;
	}
	
	@JSONField(serialize = false)
	public void setParentData(SubbranchTableData parentData) {
		this.parentData = parentData;
	}
	
	@JSONField(serialize = false)
	public ArrayList<SubbranchTableData> getCombineTableDataList() {
		// Returns the live list, not a copy, so adding members through it changes this table's
		// combine group directly.
		return combineTableDataList;
	}
	
	@JSONField(serialize = false)
	public void setCombineTableDataList(
			ArrayList<SubbranchTableData> combineTableDataList) {
		this.combineTableDataList = combineTableDataList;
	}

	@JSONField(serialize = false)
	public ArrayList<SubbranchTableData> getShareTableDataList() {
		return shareTableDataList;
	}

	public void setShareTableDataList(
			ArrayList<SubbranchTableData> shareTableDataList) {
		// Replaces the share list outright; clear later empties and refills whichever list is
		// installed here, so a list object held by another table as well would be reset for both.
		this.shareTableDataList = shareTableDataList;
	}
	
	//------------------------------------Method-----------------------------------------
	
	/** 设置是否已预结 */
	public void setHasPreCheckout(int hasPreCheckout) {
		this.hasPreCheckout = hasPreCheckout;
	}

	/** 获取是否预结 */
	public int getHasPreCheckout() {
		return hasPreCheckout;
	}

	/** 设置等待处理订单数量 */
	@JSONField(serialize = false)
	public void setWaitDealCount(int waitDealCount) {
		this.waitDealCount = waitDealCount;
	}

	/** 获取等待处理订单数量 */
	@JSONField(serialize = false)
	public int getWaitDealCount() {
		return waitDealCount;
	}
	
	/** 清理桌台 */
	public void clear(CateSerializableManager cateSerializableManager) {
		// Resets people count, virtual flag, status, both group lists, combine, share and order
		// ids, parent link, open code and pre-checkout flag, then builds a fresh order and leaves
		// the main-combine map; tableName, tableCode, code, num, fees and sort keep their values.
		this.peopleCount = 0;
		this.setIsVirtual(CateTableData.FALSE);
		// Only status changes here; tableStatus keeps its value.
		this.status = ApplicationConfig.TABLE_STATUS_EMPTY;
		this.shareTableDataList.clear();
		this.shareTableDataList.add(this);
		this.combineTableDataList.clear();
		this.combineTableDataList.add(this);
		this.combineId = 0;
		this.shareId = 0;
		this.orderId = 0;
		// The code string is released in the manager, but tableCode itself is kept and is copied
		// into the new order below as its take number.
		cateSerializableManager.removeCodeString(tableCode);
		this.parentData = null;
		this.activeCode = "";	// 清空开台单号
		this.setHasPreCheckout(0);

		// 更新桌台订单
		this.orderInfoData = new OrderInfoData();
		this.orderInfoData.setTableName(this.tableName);
		this.orderInfoData.setTakeNumber(this.tableCode);
		this.orderInfoData.setTableId(this.getId());
		this.orderInfoData.setPeopleCount(this.peopleCount);
		this.orderInfoData.setHoldCount(this.num);
		
		// The map is keyed by String; containsValue checks whether the table is a value at all,
		// and the loop then finds its key by reference comparison (==).
		if(
			cateSerializableManager.getMainCombineTableMap().containsValue(this)
		) {
			String index = "";
			for(
				Map.Entry<String, SubbranchTableData> entry : 
				cateSerializableManager.getMainCombineTableMap().entrySet()
			) {
				if(entry.getValue() == this) {
					index = entry.getKey();
					break;
				}
			}
			// Removes only the first key whose value is this very object; any further keys mapping
			// to it stay.
			cateSerializableManager.getMainCombineTableMap().remove(index);
		}
	}
	
	/** 转换为主合并桌台 */
	public void toBeMainTable() {
		// Only the combine id and parent link are cleared; the combine list and the main-combine
		// map entry are left unchanged, unlike in splitTable.
		this.setCombineId(0);
		this.setParentData(null);
	}
	
	/** 转换为合并桌台 */
	public void toBeCombineTable(
			long id, SubbranchTableData mainTableData
	) {
		// Records the given combine id and main table on this table only; mainTableData's own
		// combine list is not updated here.
		this.setCombineId(id);
		this.setParentData(mainTableData);
	}
	
	/** 合并桌台拆枱 */
	public void splitTable() {
		// Does the same map cleanup as clear but through CateSerializableManager.getInstance()
		// instead of a passed manager, and resets only combine state; share list, order and people
		// count stay.
		this.setCombineId(0);
		this.setParentData(null);
		this.combineTableDataList.clear();
		this.combineTableDataList.add(this);

		if(
			CateSerializableManager.getInstance()
				.getMainCombineTableMap().containsValue(this)
		) {
			String index = "";
			for(
				Map.Entry<String, SubbranchTableData> entry : 
				CateSerializableManager.getInstance()
					.getMainCombineTableMap().entrySet()
			) {
				if(entry.getValue() == this) {
					index = entry.getKey();
					break;
				}
			}
			CateSerializableManager.getInstance()
				.getMainCombineTableMap().remove(index);

		}
	}

	@Override
	public int compareTo(SubbranchTableData another) {
		// Identity gives 0; two distinct objects never compare equal, since the id branch returns
		// 1 even when ids match.
		if(another == this) {
			return 0;
		}
		else {
			if(sort == another.getSort()) {
				// Positive when another was created later; this at getTime 1000 and another at
				// 1500 gives 500, so this sorts first (-1).
				long createTime = another.getCreateTime().getTime() - getCreateTime().getTime();
				if(createTime > 0) {
					return -1;
				}
				else if(createTime == 0) {
					// Ties on sort and creation time fall back to id: this id 7 against another id
					// 9 gives 2, so this sorts first.
					long id = another.getId() - getId();
					if(id > 0) {
						return -1;
					}
					else {
						return 1;
					}
				}
				else {
					return 1;
				}
			}
			else {
				// Sort numbers differ: this sort 3 against another sort 1 gives -2, so this sorts
				// after (1), and smaller sort numbers come first.
				long index = another.getSort() - getSort();
				if(index < 0) {
					return 1;
				}
				else {
					return -1;
				}
			}
		}
	}
}
