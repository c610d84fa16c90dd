/*
 * Holds a member's profile and account state: card and chip numbers, a level id, status codes,
 * contact details, a birthday, a pay-password string, and exact BigDecimal values for the
 * remaining amount, remaining points and spent amount. Every field except select starts from a
 * non-null default. The setters overwrite without validation, so callers must compute balance
 * changes and write back the whole new value. select is the only instance field that carries the
 * same marker as the static descriptor.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class MemberInfoData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MemberInfoData.class);

	/**
	 * The birthday uses the same to-the-second fastjson pattern as the other timestamps, with the
	 * time part included.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp birthday = CateTableData.DEFAULT_TIME;
	private String cardNumber = "";
	/**
	 * cardStatus and memberStatus are separate int codes, and each is set on its own.
	 */
	private int cardStatus;
	private String chipNumber = "";
	private long memberLevelId;
	private String memberPayPwd = "";
	private int memberStatus;
	private String name = "";
	/**
	 * A separate string from cardNumber; setting one never changes the other.
	 */
	private String oldCardNumber = "";
	private String phone = "";
	private BigDecimal remainAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Points are a BigDecimal, like the money fields, so fractional points can be held.
	 */
	private BigDecimal remainPoint = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * sex is an int code, and this class gives its values no meaning.
	 */
	private int sex;
	private BigDecimal spentAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long wxUserId;
	@BrilezoNotReflection
	private boolean select;

	public MemberInfoData() {
		super(reflection);
	}

	public Timestamp getBirthday() {
		return birthday;
	}

	public void setBirthday(Timestamp birthday) {
		this.birthday = birthday;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public int getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}

	public String getChipNumber() {
		return chipNumber;
	}

	public void setChipNumber(String chipNumber) {
		this.chipNumber = chipNumber;
	}

	public long getMemberLevelId() {
		return memberLevelId;
	}

	public void setMemberLevelId(long memberLevelId) {
		this.memberLevelId = memberLevelId;
	}

	public String getMemberPayPwd() {
		return memberPayPwd;
	}

	public void setMemberPayPwd(String memberPayPwd) {
		this.memberPayPwd = memberPayPwd;
	}

	public int getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOldCardNumber() {
		return oldCardNumber;
	}

	public void setOldCardNumber(String oldCardNumber) {
		this.oldCardNumber = oldCardNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public BigDecimal getRemainAmount() {
		return remainAmount;
	}

	public void setRemainAmount(BigDecimal remainAmount) {
		this.remainAmount = remainAmount;
	}

	public BigDecimal getRemainPoint() {
		return remainPoint;
	}

	public void setRemainPoint(BigDecimal remainPoint) {
		this.remainPoint = remainPoint;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public BigDecimal getSpentAmount() {
		return spentAmount;
	}

	public void setSpentAmount(BigDecimal spentAmount) {
		this.spentAmount = spentAmount;
	}

	public long getWxUserId() {
		return wxUserId;
	}

	public void setWxUserId(long wxUserId) {
		this.wxUserId = wxUserId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
