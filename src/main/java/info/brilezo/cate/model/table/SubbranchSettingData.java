/*
 * Holds one row of settings as plain fields: int switches and codes that start at 0, strings that
 * start empty, a BigDecimal rate that starts at zero and a list of module strings that starts as a
 * new empty ArrayList. Values pass straight through getters and setters with no checks, and each
 * instance hands the shared class reflection to CateTableData.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SubbranchSettingData extends CateTableData {

	/**
	 * Built once when the class is initialized, so it exists before the first constructor passes
	 * it to super; it carries the BrilezoNotReflection mark, unlike the instance fields below.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(SubbranchSettingData.class);

	private String accuracyType = "";
	private int gejiangDeviceNum;
	private String ip = "";
	/**
	 * The is-prefixed values are ints, not booleans; nothing here limits them to 0 and 1, so any
	 * int passed to a setter is stored as given.
	 */
	private int isCashboxes;
	private int isCustomStore;
	private int isMultiShift;
	private int isRefundOrigin;
	private int isUseAlipay;
	private int onlineMethod;
	private String productDiscountBase = "";
	private BigDecimal serverRate = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 服务费率，0为不收服务费
	private String teachingVideoUrl = "";
	private String unionType = "";
	private int videoVersionCode;
	/**
	 * Each instance gets its own empty list, so adding to one instance's list never affects
	 * another's.
	 */
	private List<String> appModuleList = new ArrayList<>();

	public SubbranchSettingData() {
		super(reflection);
	}

	public String getAccuracyType() {
		return accuracyType;
	}

	public void setAccuracyType(String accuracyType) {
		this.accuracyType = accuracyType;
	}

	public int getGejiangDeviceNum() {
		return gejiangDeviceNum;
	}

	public void setGejiangDeviceNum(int gejiangDeviceNum) {
		this.gejiangDeviceNum = gejiangDeviceNum;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getIsCashboxes() {
		return isCashboxes;
	}

	public void setIsCashboxes(int isCashboxes) {
		this.isCashboxes = isCashboxes;
	}

	public int getIsCustomStore() {
		return isCustomStore;
	}

	public void setIsCustomStore(int isCustomStore) {
		this.isCustomStore = isCustomStore;
	}

	public int getIsMultiShift() {
		return isMultiShift;
	}

	public void setIsMultiShift(int isMultiShift) {
		this.isMultiShift = isMultiShift;
	}

	public int getIsRefundOrigin() {
		return isRefundOrigin;
	}

	public void setIsRefundOrigin(int isRefundOrigin) {
		this.isRefundOrigin = isRefundOrigin;
	}

	public int getIsUseAlipay() {
		return isUseAlipay;
	}

	public void setIsUseAlipay(int isUseAlipay) {
		this.isUseAlipay = isUseAlipay;
	}

	public int getOnlineMethod() {
		return onlineMethod;
	}

	public void setOnlineMethod(int onlineMethod) {
		this.onlineMethod = onlineMethod;
	}

	public String getProductDiscountBase() {
		return productDiscountBase;
	}

	public void setProductDiscountBase(String productDiscountBase) {
		this.productDiscountBase = productDiscountBase;
	}

	public String getTeachingVideoUrl() {
		return teachingVideoUrl;
	}

	public void setTeachingVideoUrl(String teachingVideoUrl) {
		this.teachingVideoUrl = teachingVideoUrl;
	}

	public String getUnionType() {
		return unionType;
	}

	public void setUnionType(String unionType) {
		this.unionType = unionType;
	}

	public int getVideoVersionCode() {
		return videoVersionCode;
	}

	public void setVideoVersionCode(int videoVersionCode) {
		this.videoVersionCode = videoVersionCode;
	}

	/**
	 * Returns the stored list itself, so a caller's add or remove changes this object's state
	 * directly.
	 */
	public List<String> getAppModuleList() {
		return appModuleList;
	}

	/**
	 * Stores the passed reference as is: later changes to the caller's list show here, and a null
	 * argument is kept, after which getAppModuleList returns null.
	 */
	public void setAppModuleList(List<String> appModuleList) {
		this.appModuleList = appModuleList;
	}

	public BigDecimal getServerRate() {
		return serverRate;
	}

	public void setServerRate(BigDecimal serverRate) {
		this.serverRate = serverRate;
	}

}
