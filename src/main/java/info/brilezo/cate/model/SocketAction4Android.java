/*
 * Declares the integer action codes exchanged with the server over the socket. As interface fields
 * they are implicitly public static final compile-time constants. The codes are grouped by value:
 * fetches at 1001–1010 and 2001–2043, PC operations at 2101–2185, sync requests at 2201–2245,
 * client lookups at 3001–3017, multi-workday queries at 4001–4003, and five-digit PC codes from
 * 21001 to 24028. WorkRecordTable and WorkRecordDetailTable each hand one of the sync codes to
 * their base-class constructor.
 */
package info.brilezo.cate.model;

/**
 * 与服务器通信的事件
 * <p>
 * 0xx古老的版本
 * <p>
 * 1xxx 同步后就可以使用的公共通用的东西
 * <p>
 * 2xxx 同步后才可以使用的私有的东西
 * <p>
 * 3xxx 客户端自取数据
 * <p>
 * 4xxx 多工作日
 */
public interface SocketAction4Android
{
    /**
     * This value is negative, so it lies outside every numbered group below, where all other codes
     * are positive.
     */
    int ACTION_END = -1;

    // 从进程结束 向服务器上报 异常报告
    int ACTION_UPLOAD_EXCEPTION = 10;

    // 同步和辅屏都用到的东西

    int ACTION_GET_SUBBRANCH=1001;
    /**
     * Java copies these constant values into the classes that read them at compile time, so
     * changing a value here requires rebuilding every class that uses it.
     */
    int ACTION_GET_ACCOUNT=1002;
    int ACTION_GET_SUBBRANCH_SETTING=1003;

    int ACTION_GET_CASH_BOX=1004;
    int ACTION_GET_WORK_RECORD=1005;
    int ACTION_GET_ALL_STAFF_ACCOUNT=1006;

    /**
     * For the four-digit codes, value / 1000 gives the group digit from the header; for example,
     * 1007 / 1000 = 1.
     */
    int ACTION_GET_CLIENT_VERSION_CODE = 1007;
    int ACTION_KITCHEN_LOGIN = 1008;
    int ACTION_MESSAGE_FORCE_LOGIN = 1009;
    // 获取主工作日（服务端生成的）
    int ACTION_GET_MAIN_WORK_RECORD = 1010;

    // 同步定义
    int ACTION_GET_DICT_REASON = 2001;

    /**
     * Every code from 2001 to 2043 is a fetch request, and all of their names start with
     * ACTION_GET.
     */
    int ACTION_GET_SUBBRANCH_FLOOR = 2002;

    int ACTION_GET_SUBBRANCH_TABLE = 2003;

    int ACTION_GET_PRODUCT_METHOD = 2004;

    int ACTION_GET_PRODUCT_DATA = 2005;

    int ACTION_GET_PRODUCT_CATEGORY = 2006;

    int ACTION_GET_BUYER_ACCOUNT = 2007;

    int ACTION_GET_PRODUCT_MAKE = 2008;

    int ACTION_GET_MEMBER_INFO = 2009;

    int ACTION_GET_ORDER_INFO = 2010;

    int ACTION_GET_NOTIFY_INFO = 2011;

    int ACTION_GET_TAKEOUT_ORDER = 2012;

    int ACTION_GET_TRADE = 2013;

    int ACTION_GET_TRADE_DETAIL = 2014;

    int ACTION_GET_FAST_ORDER = 2015;

    int ACTION_GET_PAY_MODEL = 2016;

    int ACTION_GET_CURR_ORDER_DETAIL = 2017;

    // 同步前端数据
    int ACTION_GET_MEMBER_ADDRESS = 2018;
    int ACTION_GET_KITCHEN_ORDER = 2019;
    int ACTION_GET_FAST_TABLE_ORDER = 2020;
    int ACTION_GET_FAST_MODEL = 2021;
    // 点菜历史记录获取指定订单信息
    int ACTION_GET_DIALOG_CURR_ORDER_DETAIL = 2022;
    // 结账菜品操作
    int ACTION_GET_CHECKOUT_ORDER_DETAIL = 2023;
    // 多工作日切换
    int ACTION_GET_OFF_WORK_RECORD = 2024;
    // 向服务器查询未交接班流水
    int ACTION_GET_NOT_DEAL_RECORD = 2025;
    // 向服务器查询本地没有的工作人员
    int ACTION_GET_STAFF_ACCOUNT = 2026;
    // 获取通知
    int ACTION_GET_NOTICE = 2027;
    // 获取排队桌位表
    int ACTION_GET_QUEUE_TABLE = 2028;

    int ACTION_GET_QUEUE_ORDER = 2029;

    int ACTION_GET_WORK_RECORDDATAS = 2030;

    int ACTION_GET_ORDER_TRADE = 2031;

    int ACTION_GET_ORDER_TRADE_DETAIL = 2032;

    int ACTION_GET_ORDER_REFUND = 2033;

    int ACTION_GET_PRINTERS = 2034;

    int ACTION_GET_PRODUCT_PRICE = 2035;

    int ACTION_GET_MARKET_DISCOUNT = 2036;

    /**
     * These three fetch codes have sync counterparts further down at 2235, 2239 and 2240.
     */
    int ACTION_GET_UNION_RECORD = 2037;
    int ACTION_GET_CREDIT_USER = 2038;
    int ACTION_GET_CREDIT_RECORD = 2039;
    // 获取锁台时间
    int ACTION_GET_ORDER_LOCK_TIME = 2043;
    
    // PC 相关同步
    int ACTION_GET_FAST_ORDER_PC = 21001;
    /**
     * The 21xxx codes cover fast and takeaway orders on the PC. Because they have five digits,
     * value / 1000 gives 21 here rather than one of the header's single digits.
     */
    int ACTION_GET_FAST_ORDER_TRADE_PC = 21002;
    int ACTION_TAKEESLF_ORDER_DISH_PC = 21003;
    // 获取所有打包交易信息
    int ACTION_GET_TAKEESLF_ORDER_PC = 21004;

    /**
     * The leading two digits group the PC codes: 22xxx for queueing, 23xxx for members and 24xxx
     * for the remaining operations.
     */
    int ACTION_GET_QUEUE_ORDER_PC = 22001;
    // 通过排队单号获取对应的所有动态
    int ACTION_GET_QUEUE_ORDER_ALL_PC = 22002;
    // 根据当前排队单号获取下一个排队单号并启动排队
    int ACTION_START_QUEUE_PC = 22003;

    int ACTION_GET_MEMBER_LEVEL_PC = 23001;
    
    // 根据会员id，获取会员钱包变动记录
    int ACTION_GET_MEMBER_WALLET_RECORD_PC = 23002;

    // 获取会员充值设置
    int ACTION_GET_MEMBER_RECHARGE_SETTING_PC = 23003;

    // 分支秒杀活动数据
    int ACTION_GET_MARKET_SECOND_KILL_ACTIVITY_PC = 24001;
    // 分支秒杀产品数据
    int ACTION_GET_MARKET_SECOND_KILL_PRODUCT_PC = 24002;
    // 分支秒杀成交数据-修改活动数据
    int ACTION_GET_MARKET_SECOND_KILL_RECORD_PC = 24003;

    // 分支拼手气活动数据
    int ACTION_GET_MARKET_LUCKY_DRAW_ACTIVITY_PC = 24004;
    // 分支拼手气产品数据
    int ACTION_GET_MARKET_LUCKY_DRAW_PRODUCT_PC = 24005;
    // 分支拼手气成交数据-修改活动数据
    int ACTION_GET_MARKET_LUCKY_DRAW_RECORD_PC = 24006;

    // 菜品，工作日，交易，结账等打印模板数据
    int ACTION_GET_PRINT_TEMPLATE = 24007;

    // 获取实时会员数据
    int ACTION_GET_MEMBER_TIMELY_PC = 24008;

    // 在换台时根据台位查询所有订单
    int ACTION_UPDATE_ORDER_INFO = 24009;

    // 根据tradeid 获取订单信息
    int ACTION_GET_RECHECKOUT_TRADE = 24010;
    // 先打印后结账重新结算，重置
    int ACTION_EATIN_FIRST_RE_CHECKOUT = 24011;
    // 换台，转菜，退菜，并单，拆单，删菜
    int ACTION_ORDER_DETAIL_OPERATE = 24012;

    // 换台
    int ACTION_ORDER_CHANGE_TABLE = 24013;
    // 查询挂账用户
    int ACTION_QUERY_CREDITUSER = 24014;

    // 新增挂账用户
    int ACTION_ADD_CREDITUSER = 24015;

    // 部分日结配置
    int ACTION_GET_EAT_SUBBRANCH_CASH_REGISTER_SETTING =  24016;
    // 请求同步部分日结配置
    int ACTION_SYNC_EAT_SUBBRANCH_CASH_REGISTER_SETTING =  24017;
    /**
     * The 24016 and 24017 codes above are a fetch and sync pair for the same setting and differ by
     * one.
     */
    int ACTION_GET_PRINT_DEVICE = 24018;
    // 请求合单，主要用于餐桌的合并
    int ACTION_COMBINE_TABLE_ORDER_DISH = 24019;
    // 同步会员等级数据
    int ACTION_SYNC_MEMBER_LEVEL_PC = 24020;
    // 修改挂账用户
    int ACTION_UPDATE_CREDITUSER = 24021;
    // 多工作日上班
    int ACTION_MULTI_ON_DUTY = 24022;
    // 多工作日下班
    int ACTION_MULTI_OFF_DUTY = 24023;
    // 外卖订单异常处理（废单）
    int ACTION_TAKESELF_ORDER_OPREATE = 24024;
    // 获取上班工作日id
    int ACTION_GET_ONDUTY_WORKRECORD_ID = 24025;
    // 同步上班工作日id
    int ACTION_SYNC_ONDUTY_WORKRECORD_ID = 24026;
    
    // 先打印后结账重新打印
    int ACTION_EATIN_FIRST_PRING_AGAIN = 24027;
    // 获取优惠券
    int ACTION_GET_COUPONS = 24028;

    // 同步相关
    int ACTION_SYNC_DICT_REASON = 2201;
    /**
     * For 2201–2208, each sync code equals its fetch code plus 200; for example,
     * ACTION_GET_SUBBRANCH_TABLE 2003 + 200 = 2203. From 2209 on, the two lists no longer line up
     * this way.
     */
    int ACTION_SYNC_SUBBRANCH_FLOOR = 2202;
    int ACTION_SYNC_SUBBRANCH_TABLE = 2203;
    int ACTION_SYNC_PRODUCT_METHOD = 2204;
    int ACTION_SYNC_PRODUCT_DATA = 2205;
    int ACTION_SYNC_PRODUCT_CATEGORY = 2206;
    int ACTION_SYNC_BUYER_ACCOUNT = 2207;
    int ACTION_SYNC_PRODUCT_MAKE = 2208;

    int ACTION_SYNC_TAKEOUT_ORDER = 2209;

    int ACTION_SYNC_FAST_ORDER = 2210;

    int ACTION_SYNC_ORDER_TRADE_DATA = 2211;

    int ACTION_SYNC_ORDER_INFO_DATA = 2212;

    int ACTION_SYNC_ORDER_DETAIL_DATA = 2213;

    int ACTION_SYNC_TRADE_DETAIL_DATA = 2214;

    int ACTION_SYNC_ORDER_METHOD_DATA = 2215;

    int ACTION_SYNC_ORDER_PROPERTY_DATA = 2216;

    /**
     * WorkRecordTable passes this code to its base class together with the work_record table name,
     * and WorkRecordDetailTable does the same with 2226.
     */
    int ACTION_SYNC_WORK_RECORD = 2217;

    //同步会员(匹配服务器id)
    int ACTION_SYNC_MEMBER_DATA = 2218;

    int ACTION_SYNC_MEMBER_ADDRESS_DATA = 2219;

    //多工作日开关
    int ACTION_SYNC_SWITCH=2220;

    /**
     * This cash-box sync code has its fetch counterpart in the shared group at 1004, not in the
     * 20xx fetch list.
     */
    int ACTION_SYNC_CASH_BOX_DATA = 2221;
    //比较上次同步时间后 是否有未读的消息
    int ACTION_SYNC_NOTICE_DATA = 2222;
    //同步排队单
    int ACTION_SYNC_QUEUE_ORDER_DATA = 2223;
    //同步员工信息（解决强制登录）
    int ACTION_SYNC_STAFF_ACCOUNT_DATA = 2224;
    // 同步 order_refund
    int ACTION_SYNC_ORDER_REFUND = 2225;
    // 同步 work_record_detail
    int ACTION_SYNC_WORK_RECORD_DETAIL = 2226;
    // 同步 subBranch_setting
    int ACTION_SYNC_SUBBRANCH_SETTING = 2227;
    // 同步 printer
    int ACTION_SYNC_PRINTER = 2228;
    // 同步用户表
    int ACTION_SYNC_LOGIN_USERNAME=2230;
    //同步支付方式
    int ACTION_SYNC_PAY_MODEL = 2231;
    //同步原因
    int ACTION_SYNC_REASON = 2232;
    //同步产品价格表
    int ACTION_SYNC_PRODUCT_PRICE = 2233;
    //同步营销折扣表
    int ACTION_SYNC_MARKET_DISCOUNT = 2234;

    int ACTION_SYNC_UNION_RECORD = 2235;
    // 同步打印模板
    int ACTION_SYNC_PRINT_TEMPLATE = 2236;
    // 同步排队桌位表
    int ACTION_SYNC_QUEUE_TABLE = 2237;

    int ACTION_SYNC_RECHARGE_SETTING = 2238;
    int ACTION_SYNC_CREDIT_USER = 2239;
    int ACTION_SYNC_CREDIT_RECORD = 2240;

    /**
     * ACTION_SYNC_ORDER_LOCK_TIME just below is the sync side of ACTION_GET_ORDER_LOCK_TIME at
     * 2043.
     */
    int ACTION_SYNC_COUPON = 2244;

    int ACTION_SYNC_ORDER_LOCK_TIME = 2245;
    //获取会员实时会员数据
    int CLIENT_GET_MEMBER_TIMELY = 3001;
    //会员充值
    int CLIENT_MEMBER_RECHARGE_TIMELY = 3002;
    // 更新会员 极速模式 点餐时候
    int CLIENT_UPDATE_MEMBER_TIMELY = 3003;
    // 根据会员id，获取会员钱包变动记录 极速模式用于之前金额变换流水显示
    int CLIENT_GET_MEMBER_WALLET_RECORD_TIMELY = 3004;
    //获取会员消费记录
    int CLIENT_QUERY_MEMBER_COMSUE_TIMELY = 3005;
    // 取消指定会员充值 流水
    int CLIENT_CANCEL_MEMBER_RECHARGE_RECORD = 3006;
    // 外卖输入电话号码，获取会员，如果没有就创建
    int CLIENT_LOAD_TAKEOUT_MEMBER = 3007;
    // 会员添加绑定实体卡
    int CLIENT_MEMBER_ADD_ENTITY_CARD = 3008;
    // 会员合并绑定实体卡
    int CLIENT_MEMBER_MERGE_ENTITY_CARD = 3009;
    // 精准根据电话查询会员
    int CLIENT_QUERY_MEMBER_EXACTLY = 3010;
    // 会员支付
    int CLIENT_MEMBER_PAY = 3011;
    // 获取卡信息
    int CLIENT_GET_CARD_INFO=3012;

    /**
     * Every 3xxx code carries the CLIENT_ prefix and every 4xxx code the MULTI_SHIFT_ prefix, so
     * the prefix matches the group.
     */
    int CLIENT_VERIFY_CARD = 3013;
    // 挂账还款
    int CLIENT_CREDIT_CASH = 3014;
    int CLIENT_ADD_CREDIT_RECORD = 3015;
    // 获取订单信息
    int CLIENT_GET_ORDER_INFO = 3016;
    // 获取订单数量
    int CLIENT_GET_ORDER_COUNT =3017;

    // 4xxx 多工作日
    //查询最近工作时间交接班详细信息
    int MULTI_SHIFT_GET_WORKRECORD_DETAIL =4001;
    //查询所有工作日交接班信息，根据id查询上一条，指定条信息
    int MULTI_SHIFT_GET_WORKRECORD_DETAIL_LAST_OR_NEXT=4002;
    //打印产品销量信息
    int MULTI_SHIFT_PRINT_PRODUCT_SALES = 4003;







    // PC POST 操作
    // 打开桌台
    int ACTION_OPEN_TABLE = 2101;
    // 点单
    int ACTION_ORDER_DISH = 2102;

	// 折扣
	int ACTION_OPERATOR_COUPON = 2103;
	// 优惠
	int ACTION_OPERATOR_DISCOUNT = 2104;
	// 赠送
	int ACTION_OPERATOR_GIVE = 2105;
	// 挂单
	int ACTION_OPERATOR_HAND_UP = 2106;
	// 手动叫号
	int ACTION_OPERATOR_HAND_MARKING = 2107;
	// 补打单
	int ACTION_OPERATOR_PRINT_ORDER = 2108;
	// 扫码提醒
	int ACTION_OPERATOR_REMIND = 2109;
	// 点外卖订单菜
	int ACTION_TAKEOUT_ORDER_DISH = 2110;
	// 更改密码
	int ACTION_CHANGE_PASSWORD = 2111;
	// 设置打烊，收银
	int ACTION_MANAGE_STATUS = 2112;
	// 管理折扣
	int ACTION_MANAGE_COUPON = 2113;
	// 管理优惠
	int ACTION_MANAGE_DISCOUNT = 2114;
	// 改变外卖订单状态
	int ACTION_UPDATE_TAKEOUT_ORDER_STATUS = 2115;
	// 清台
	int ACTION_CLEAR_TABLE = 2116;
	// 收银
	int ACTION_CASH = 2117;
	// 快速点单
	int ACTION_FAST_ORDER_DISH = 2118;
	// 挂账
	int ACTION_CREDIT = 2119;
	// 改变快速订单状态
	int ACTION_UPDATE_FAST_ORDER_STATUS = 2120;
	// 快速补打单
	int ACTION_FAST_PRINT_ORDER = 2121;
	// 退出消息
	int ACTION_MESSAGE_EXIT = 2122;

    int ACTION_EAT_OPERATOR_RETURN = 2123;
    // 新增或更新会员
    int ACTION_ADD_UPDATE_MEMBER = 2124;
    int ACTION_TAKEOUT_ORDER_PRINT = 2125;

    /**
     * Starting a duty (2126) and handing over (2127) sit next to each other here, while the
     * multi-workday on-duty and off-duty codes use 24022 and 24023.
     */
    int ACTION_CLIENT_START_DUTY = 2126;

	// 交接班
	int ACTION_HAND_OVER = 2127;
	// 未处理流水
	int ACTION_NOT_DEAL = 2128;
	// 打开钱箱
	int ACTION_OPEN_CASH_BOX = 2129;
	// 标记菜品
	int ACTION_MARK_DISH = 2130;
	// 快速点单标记菜品
	int ACTION_FAST_MARK_DISH = 2131;
    // 快速点单退菜
    int ACTION_FAST_OPERATOR_RETURN = 2132;
    // 管家设置查询之后的产品状态
    int ACTION_MANAGE_RESET_PRODUCT = 2133;
    // 桌台操作
	int ACTION_TABLE_OPERATION = 2134;
    // 验证权限
    int ACTION_VALIDATE_PERMISSION = 2135;
    int ACTION_DELIVERY_ORDER_DETAIL = 2136;
    // 消息标为已读
    int ACTION_MAKE_NOTICE_READ = 2137;
    // 清理拼桌
    int ACTION_CLEAR_SHARE_TABLE = 2138;
    // 开始排队
    int ACTION_START_QUEUE = 2139;
    // 排队
    int ACTION_QUEUE = 2140;
    //币种的改变
    int ACTION_UPDATE_ACCOUNT = 2180;
    // 转菜
    int ACTION_SHIFT_PRODUCT = 2141;
    /**
     * The PC POST codes are not in ascending order in this list; ACTION_UPDATE_ACCOUNT 2180 sits
     * between 2140 and 2141, so check for a value by searching the whole list before assigning a
     * new one.
     */
    int ACTION_FAST_CHANGE_TABLE = 2142;
    // 复核
    int ACTION_RECHECK = 2143;
    /**
     * A switch on these codes needs distinct values, because two constants with the same value
     * would be duplicate case labels and fail to compile.
     */
    int ACTION_KITCHEN_PRESENTER = 2144;
    int ACTION_SET_KITCHEN_PRESENTER = 2145;
    int ACTION_CHANGE_KITCHEN_PRESENTER = 2146;
    int ACTION_PRINT_QUEUE = 2147;
    int ACTION_KITCHEN_TIME_OUT = 2148;
    int ACTION_UPDATE_ORDER = 2149;

    // 用户线上支付
    int ACTION_CLIENT_ONLINE_PAY = 2150;

    // 查询订单
    int ACTION_QUERY_ORDER = 2151;
    // 查询订单流水
    int ACTION_QUERY_ORDER_TRADE = 2152;
    // 查询会员数据
    int ACTION_QUERY_MEMBER_DATA = 2153;

    // 重新结账
    int ACTION_RE_CHECKOUT = 2154;
    // 接收处理取消预结
    int ACTION_CANCEL_PRE_CHECKOUT = 2155;
    // 微信付款超时
    int ACTION_WX_PAY_TIME_OUT = 2157;
    // 先打印后结账标记为已结账
    int ACTION_PRINT_PRE_CHECKOUT = 2158;
    /**
     * The chat codes 2159 and 2160 stay inside the 21xx POST group, so value / 100 gives 21 for
     * both.
     */
    int ACTION_CHAT_DATA_SUBMIT = 2159;
    int ACTION_UPDATE_CHAT_IS_RECEIVE = 2160;
    // PC修改称重菜品重量价格
    int ACTION_OPERATOR_WEIGHT = 2161;
    // 根据tradeid 请求支付的流水
    int ACTION_QUERY_PAY_RECORDS = 2162;
    // 刷新支付记录
    int ACTION_REFRESH_PAY_RECORD = 2163;
    // 浦发支付回调
    int ACTION_RECORD_PAY_SUCCEED = 2164;
    // PC 修改产品价格并保存
    int ACTION_OPERATOR_PRODUCT_PRICE = 2165;
    // 查询流水详情
    int ACTION_QUERY_TRADE_DETAIL = 2166;
    // 刷新支付记录 银联回调
    int ACTION_HANDLE_UNION_RECORD_REFUND = 2168;
    // 根据订单号查询刷新订单
    int ACTION_GET_ORDER = 2169;
    // 客户端混合支付

    int ACTION_CLIENT_HYBRIDPAY = 2170;
    // 呼叫排队订单
    int ACTION_TV_QUEUE_CALL = 2171;
    // 打印产品标签
    int ACTION_PRINT_PRODUCT_LABEL = 2172;
    int ACTION_UPDATE_DATABESE = 2173;
    /**
     * The codes from here to the end take values from 2174 to 2185, including ACTION_SWITCH at
     * 2184, which is the POST counterpart of the multi-workday toggle synced by ACTION_SYNC_SWITCH
     * at 2220.
     */
    int ACTION_QUERY_TABLE_STATUS = 2174;

    // 根据会员二维码查询信息
    int ACTION_MEMBER_QUERY_BARCODE = 2175;
    // 银联刷卡
    int ACTION_UNION_PAY = 2176;
    // 查询银联流水
    int ACTION_QUERY_UNION_RECORD = 2178;

    // 更新出品完成状态

    int ACTION_UPDATE_COOK_STATUS = 2181;
    // 产品售卖管控
    int ACTION_MANAGE_PRODUCT_CIRCULATION = 2182;
    // 播放辅屏宣传视频
    int ACTION_PLAY_PRODUCT_VIDEO = 2183;
    // 打开多工作日
    int ACTION_SWITCH = 2184;
    // 更新订单锁台状态
    int ACTION_OPREATE_ORDER_LOCK_TIME = 2185;

}
