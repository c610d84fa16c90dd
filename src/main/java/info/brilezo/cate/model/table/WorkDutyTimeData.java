/*
 * Holds one work duty period: the user and handover user ids and names, a main work record id,
 * start and end timestamps, a summary text and a print count, all stored. The work records in the
 * period and a member recharge record are kept only on the client. Both timestamps start at
 * CateTableData.DEFAULT_TIME, and the print count rises by one on each plusPrintCount call.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.MemberRechargeData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * -------------------------{Overview}--------------------------
 *  上班时间表实体类
 *
 *
 */
public class WorkDutyTimeData extends CateTableData{

	//-----------------------------Initial Reflection Fields----------------------------

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(WorkDutyTimeData.class);

	//----------------------------------Database params-------------------------------------

	/** 员工ID */
	private long userId = 0;
	/** 交班用户id */
	private long handoverUserId = 0;
	/** 关联主流水记录Id */
	private long mainWorkRecordId = 0;

	/** 开始时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime = CateTableData.DEFAULT_TIME;
	/** 结束时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp endTime = CateTableData.DEFAULT_TIME;

	/** 当前操作用户 */
	private String username;
	/** 交接用户 */
	private String handoverUsername;
	/** 交班汇总详情 */
	private String makeSumarryDetail;

	/** 打印次数 */
	private int printCount = 0;

	//---------------------------------Client params----------------------------------------
	/** 关联的流水(时间段内) */
	@BrilezoNotReflection
	private ArrayList<WorkRecordData> workRecordDatas = new ArrayList<WorkRecordData>();
	/** 会员充值记录 */
	@BrilezoNotReflection
	private MemberRechargeData memberRechargeData;

	//-----------------------------------Constructor------------------------------------

	public WorkDutyTimeData() {
		// Passes the static reflection descriptor to the base class; the name and summary strings
		// have no initializer, so unlike the other classes here they start as null, not empty.
		super(reflection);
	}

	////////////////////////////-----Getter & Setter-----////////////////////////////

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getHandoverUserId() {
		return handoverUserId;
	}

	public void setHandoverUserId(long handoverUserId) {
		this.handoverUserId = handoverUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHandoverUsername() {
		return handoverUsername;
	}

	public void setHandoverUsername(String handoverUsername) {
		this.handoverUsername = handoverUsername;
	}

	public void setMakeSumarryDetail(String makeSumarryDetail) {
		this.makeSumarryDetail = makeSumarryDetail;
	}

	public String getMakeSumarryDetail() {
		return makeSumarryDetail;
	}

	public Timestamp getStartTime() {
		// Starts as CateTableData.DEFAULT_TIME and is formatted by fastjson with the field's
		// year-month-day hour:minute:second pattern.
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		// Has the same default value and JSONField pattern as startTime.
		this.endTime = endTime;
	}

	@JSONField(serialize = false)
	public void setWorkRecordDatas(ArrayList<WorkRecordData> workRecordDatas) {
		// Replaces the client-only list outright, so the list passed in becomes this object's
		// list, with no copy made.
		this.workRecordDatas = workRecordDatas;
	}

	/**
	 * Starts as an empty list and is excluded from fastjson output. It is also marked
	 * BrilezoNotReflection, so it lives only on the client.
	 */
	@JSONField(serialize = false)
	public ArrayList<WorkRecordData> getWorkRecordDatas() {
		return workRecordDatas;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public int getPrintCount() {
		return printCount;
	}
	/** 打印次数+1 */
	public void plusPrintCount() {
		// Increments the stored count in place, so a count of 2 becomes 3; setPrintCount is the
		// way to set it back.
		this.printCount++;
	}

	public void setMemberRechargeData(MemberRechargeData memberRechargeData) {
		// Client-only and null until set.
		this.memberRechargeData = memberRechargeData;
	}

	public MemberRechargeData getMemberRechargeData() {
		return memberRechargeData;
	}

	public void setMainWorkRecordId(long mainWorkRecordId) {
		// Stored link to the main work record; it is 0 until set.
		this.mainWorkRecordId = mainWorkRecordId;
	}

	public long getMainWorkRecordId() {
		return mainWorkRecordId;
	}
}
