package info.brilezo.cate.core;

/**
 * Transaction types of the bank-card terminal (快钱 POS) that PosManage drives.
 */
public class FastMoneyManage {

	// 刷卡消费
	public static final String PAY_CARD = "card";
	// 微信扫码
	public static final String PAY_WX = "wx";
	// 支付宝扫码
	public static final String PAY_ALIA = "alipay";
}
