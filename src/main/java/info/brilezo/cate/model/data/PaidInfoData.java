/*
 * Carries how much of one payment went to each channel: the ali, wx, wallet, unionOnline and
 * unionPaidAMount amounts, plus the paying member and the paid trade and union record ids. It is a
 * plain mutable holder: every setter overwrites its field and every getter returns the stored
 * reference, so nothing here adds the channels up or checks them against each other.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class PaidInfoData implements Serializable {

	/**
	 * Each amount starts at the shared zero constant, so an untouched channel reads as zero rather
	 * than null; passing null to a setter undoes that.
	 */
	private BigDecimal aliPaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Unlike the amounts, member has no default and stays null until setMember is called.
	 */
	private MemberInfoData member;
	private long paidTradeId;
	private BigDecimal unionOnlinePaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal unionPaidAMount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long unionRecordId;
	private BigDecimal walletPaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal wxPaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	public BigDecimal getAliPaidAmount() {
		return aliPaidAmount;
	}

	public void setAliPaidAmount(BigDecimal aliPaidAmount) {
		this.aliPaidAmount = aliPaidAmount;
	}

	public MemberInfoData getMember() {
		return member;
	}

	public void setMember(MemberInfoData member) {
		this.member = member;
	}

	public long getPaidTradeId() {
		return paidTradeId;
	}

	public void setPaidTradeId(long paidTradeId) {
		this.paidTradeId = paidTradeId;
	}

	public BigDecimal getUnionOnlinePaidAmount() {
		return unionOnlinePaidAmount;
	}

	public void setUnionOnlinePaidAmount(BigDecimal unionOnlinePaidAmount) {
		this.unionOnlinePaidAmount = unionOnlinePaidAmount;
	}

	public BigDecimal getUnionPaidAMount() {
		return unionPaidAMount;
	}

	public void setUnionPaidAMount(BigDecimal unionPaidAMount) {
		this.unionPaidAMount = unionPaidAMount;
	}

	public long getUnionRecordId() {
		return unionRecordId;
	}

	public void setUnionRecordId(long unionRecordId) {
		this.unionRecordId = unionRecordId;
	}

	public BigDecimal getWalletPaidAmount() {
		return walletPaidAmount;
	}

	public void setWalletPaidAmount(BigDecimal walletPaidAmount) {
		this.walletPaidAmount = walletPaidAmount;
	}

	public BigDecimal getWxPaidAmount() {
		return wxPaidAmount;
	}

	public void setWxPaidAmount(BigDecimal wxPaidAmount) {
		this.wxPaidAmount = wxPaidAmount;
	}

}
