/*
 * Holds one payment transaction record: the other side's trade and sub numbers, voucher and
 * previous voucher, result and success strings, device type, pay and source types, module key,
 * order id, a paid flag and the amount, all stored, plus an error message kept only on the client.
 * String fields start empty, the amount starts at zero, and compareTo orders records by id,
 * highest first.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * -------------------------{Overview}--------------------------
 * 第三方支付交易记录实体类
 * 
 */
public class UnionRecordData extends CateTableData implements Comparable<UnionRecordData> {
	
	//-----------------------------Initial Reflection Fields----------------------------

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(UnionRecordData.class);
	
	//----------------------------------Database params-------------------------------------

	/** 交易方系统的流水号 */
	private String tradeNumber = "";
	/** 交易方子单号 */
	private String tradeDetailNumber = "";
	/** 凭证号 */
	private String voucher = "";
	/** 旧的凭证号 */
	private String oldVoucher = "";
	/** 返回结果 */
	private String result = "";
	/** 设备型号 */
	private String phoneType = "";
	/** 支付类型 */
	private String payType = "";
	/** 订单信息 */
	private String paidInfo = "";
	/** 来源类型 */
	private String fromType = "";
	/** 成功结果 */
	private String successResult = "";
	/** 模块标识 */
	private String moduleKey = "";
	/** 订单id */
	private long orderId;
	/** 是否已付款 */
	private int isPay = 0;
	/** 交易总额 */
	private BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	//---------------------------------Client params----------------------------------------
	/** 错误信息 */
	@BrilezoNotReflection
	private String errMsg = "";
	
	//-----------------------------------Constructor------------------------------------
	
	public UnionRecordData() {
		// Hands the shared static reflection descriptor to the base class; the field initializers
		// then set the strings to empty and the amount to zero.
		super(reflection);
	}

	////////////////////////////-----Getter & Setter-----////////////////////////////

	public String getTradeNumber() {
		return tradeNumber;
	}

	public void setTradeNumber(String tradeNumber) {
		this.tradeNumber = tradeNumber;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public String getTradeDetailNumber() {
		return tradeDetailNumber;
	}

	public void setTradeDetailNumber(String tradeDetailNumber) {
		this.tradeDetailNumber = tradeDetailNumber;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
	
	public String getOldVoucher() {
		return oldVoucher;
	}
	
	public void setOldVoucher(String oldVoucher) {
		this.oldVoucher = oldVoucher;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	
	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		// isPay is an int that starts at 0; this class stores any value passed and does not read
		// it anywhere else.
		this.isPay = isPay;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		// Starts as BIG_DECIMAL_ZERO; this setter stores whatever is passed, null included.
		this.amount = amount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPaidInfo() {
		return paidInfo;
	}

	public void setPaidInfo(String paidInfo) {
		this.paidInfo = paidInfo;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}
	
	public void setSuccessResult(String successResult) {
		this.successResult = successResult;
	}

	public String getSuccessResult() {
		return successResult;
	}

	/**
	 * errMsg is client-side only: it is marked BrilezoNotReflection and its accessors are kept out
	 * of fastjson output.
	 */
	@JSONField(serialize = false)
	public String getErrMsg() {
		return errMsg;
	}

	@JSONField(serialize = false)
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	@Override
	public int compareTo(UnionRecordData another) {
		// Identity gives 0; any two distinct records compare as unequal, even when they have the
		// same id.
		if(another == this) {
			return 0;
		}
		else {
			// Descending by id: this id 10 against another id 12 gives 2, so this sorts after (1)
			// and 12 comes before 10; equal ids give -1.
			long id = another.getId() - this.getId();
			if(id > 0)
				return 1;
			else
				return -1;
		}
	}
}
