/*
 * Gathers the shared constants of a restaurant point-of-sale client: network ports and endpoint
 * addresses, preference and switch key names, shortcut identifiers, integer codes for orders,
 * tables, payments, queues, members and printers, and display arrays of labels and JavaFX style
 * strings. Every scalar here is a compile-time constant. The arrays are the only values whose
 * contents callers can reach and change. Several code families line up with an array by position,
 * so a code and its label or color must be edited together.
 */
package info.brilezo.cate.model;

/**
 * As an interface, every field below is implicitly public, static and final. Each primitive or
 * String field set from literals or from other constants is a compile-time constant, and the
 * compiler copies its value into every class that reads it. After changing one, rebuild all
 * callers or they keep the old value.
 */
public interface ApplicationConfig
{
    //内网服务器端口
    int INTERNET_SERVER_PORT = 10086;
    //安卓服务器端口
    int ANDROID_SERVER_PORT= 23688;
    //安卓服务器广播接收端口
    int ANDROID_BROADCAST_PORT = 23687;
    /**
     * Base address for the paths built from it below. Those are constant expressions joined at
     * compile time, so editing this value moves UPDATE_WEB_STRING, UPLOAD_DATABASE_FILE,
     * UPLOAD_PRINT_CACHE_FILE and QUEUE_URL. QUEUE_URL also carries three %s slots for
     * String.format, filled in the order subbranch id, app id, queue id.
     */
    String SERVER_URL = "http://server.example";

    /**
     * Host name with no scheme or path, unlike SERVER_URL, so it cannot stand in where a full URL
     * is expected.
     */
    String INTERNET_SERVER_IP = "server.example";

    /**
     * Spelled out in full rather than built from SERVER_URL, as are the four order and heartbeat
     * addresses after it. A change of host must be made in each of these literals as well as in
     * SERVER_URL.
     */
    String GET_ACESSTOKEN = "http://server.example/Server/Base/getAccessToken";

    //饿了么确认订单
    String CONFIRM_ELEME_ORDER = "http://server.example/Server/ElemeApi/confirmOrder";
    //饿了么取消订单
    String CANCEL_ELEME_ORDER = "http://server.example/Server/ElemeApi/cancelOrder";

    //美团获取链接
    String GET_MT_URL = "http://server.example/Server/MtApi/getUrl";

    //美团心跳
    String RUN_MT_HEARTBEAT = "http://server.example/Server/MtApi/heartbeat";

    //远程更新客户端
    String UPDATE_WEB_STRING = SERVER_URL + "/Front/App/update";
    //远程上传数据库文件
    String UPLOAD_DATABASE_FILE = SERVER_URL + "/Front/App/uploadPadDb";
    //远程上传打印缓存
    String UPLOAD_PRINT_CACHE_FILE = SERVER_URL + "/Front/App/uploadPrint";
    //扫码链接
    String QUEUE_URL = SERVER_URL + "/Mobile/Queue/bindingQrcode/subbranchId/%s/appId/%s/queueId/%s";

    /**
     * Uses a different host from SERVER_URL, so edits to that base leave this address unchanged.
     */
    String PRINT_URL = "http://billing.example/Rest/Print/printBill";

    //绑定请求参数
    String SP_APP_ID = "appId";
    /**
     * Like SP_APP_ID, this is only the name of a stored entry, not the credential itself.
     */
    String SP_APP_SECRET = "appSecret";
    /**
     * As with the other SP_ keys, reads and writes must use this same constant so both reach one
     * stored entry.
     */
    String SP_SUBBRANCH_9_NUMBER = "subbranch10Number";

    //SharePreference存储是否首次打开应用键名
    String SP_FIRST_OPEN_APP = "firstOpenApp";
    //上次同步时间
    String SP_DOWNLOAD_TIME = "downloadTime";
    //存储帐号下标
    String SP_USERNAME_INDEX = "usernameIndex";
    //存储帐号密码
    String SP_PASSWORD = "password";

    /**
     * A fixed tag string, distinct from every preference key in this file, so it cannot collide
     * with a stored setting name.
     */
    String SOCKET_TAG = "cate";
    //上次上传时间
    String SP_UPLOAD_TIME = "uploadTime";

    //================================================================================
    //模块
    //堂食
    String MODULE_EAT_IN = "eatIn";
    //自取
    String MODULE_SELF_TAKE = "selfTake";
    //外卖
    String MODULE_TAKE_OUT = "takeOut";
    //预约
    String MODULE_APPOINT = "appoint";
    //队列
    String MODULE_QUEUE = "queue";
    //赊账-应收帐
    String MODULE_CREDIT = "credit";
    //会员
    String MODULE_MEMBER = "member";
    //劈杀
    String MODULE_KILL = "kill";
    //营销
    String MODULE_MARKET = "market";
    //================================================================================
    //按键
    String SHORTCUT_KEY_ORDER = "shortcut_key_order";
    /**
     * Shortcut identifiers from here through SHORTCUT_KEY_CHECKOUT are plain strings compared by
     * value, so each must stay unique. Renaming a constant changes nothing at run time. Editing
     * its text means anything holding the old text no longer matches.
     */
    String SHORTCUT_KEY_GO_TAKEOUT = "shortcut_key_tk_module";
    String SHORTCUT_KEY_SELF_MODULE = "shortcut_key_self_module";
    String SHORTCUT_KEY_GO_MEMBER = "shortcut_key_go_member";
    String SHORTCUT_KEY_GO_PRODUCT_MANAGE = "shortcut_key_go_product_manage";
    String SHORTCUT_KEY_GO_EAT = "shortcut_key_go_eat";
    String SHORTCUT_KEY_TEMP_DISH = "shortcut_key_temp_dish";
    String SHORTCUT_KEY_DISH_COUPON = "shortcut_key_dish_coupon";
    String SHORTCUT_KEY_DISH_DISCOUNT = "shortcut_key_dish_discount";
    String SHORTCUT_KEY_GO_HOME = "shortcut_key_go_home";
    String SHORTCUT_KEY_GO_SHIFT = "shortcut_key_go_shift";
    String SHORTCUT_KEY_GO_LOCK = "shortcut_key_go_lock";
    String SHORTCUT_KEY_GO_HIDE = "shortcut_key_hide";
    String SHORTCUT_KEY_RETURN = "shortcut_key_return";
    String SHORTCUT_KEY_END_ZERO = "shortcut_key_end_zero";
    String SHORTCUT_KEY_GO_METHOD = "shortcut_key_go_method";
    String SHORTCUT_KEY_CHECKOUT_DISCOUNT_COUPON = "shortcut_key_checkout_discout_coupon";
    String SHORTCUT_KEY_PRE_CHECKOUT = "shortcut_key_pre_checkout";
    String SHORTCUT_KEY_GO_QUEUE = "shortcut_key_go_queue";
    String SHORTCUT_KEY_MIX_PAY = "shortcut_key_mix_pay";
    String SHORTCUT_KEY_GO_BOOK = "shortcut_key_go_book";
    String SHORTCUT_KEY_WHOLE_PAY = "shortcut_key_whole_pay";
    String SHORTCUT_KEY_CREDIT = "shortcut_key_credit";
    String SHORTCUT_KEY_GO_CHECKOUT = "shortcut_key_ge_checkout";
    String SHORTCUT_KEY_FULL_SCREEN = "shortcut_key_full_screen";
    String SHORTCUT_KEY_GO_MARKET = "shortcut_key_go_market";
    String SHORTCUT_KEY_DISH_GIFT = "shortcut_key_dish_gift";
    String SHORTCUT_KEY_DISH_DELETE = "shortcut_key_dish_delete";
    String SHORTCUT_KEY_OPEN_CASH_BOX = "shortcut_key_open_cash_box";
    /**
     * This closes the shortcut block. A new shortcut needs a string not used by any entry above,
     * or two actions would share one identifier.
     */
    String SHORTCUT_KEY_CHECKOUT = "shortcut_key_checkout";
    //================================================================================
    //价格类型
    String PRICE_TYPE_KEY_WX = "wx";
    /**
     * Price-type keys are plain strings. PRICE_TYPE_KEY_WX has the same text as PAY_TYPE_WX, and
     * PRICE_TYPE_KEY_MEMBER the same as MODULE_MEMBER, so a value on its own does not show which
     * family it came from.
     */
    String PRICE_TYPE_KEY_STAFF = "staff";
    String PRICE_TYPE_KEY_MEMBER = "member";
    String PRICE_TYPE_KEY_GENERAL = "general";
    //sharedpreference
    String SPLIT_SORT = "split_sort";
    //是否自动称重
    String AUTO_WEIGH_SWITCH = "auto_weigh_switch";

    //电子秤通信口

    String ELECTRONIC_SCALE_COM_NAME = "electronic_scale_com_name";

    /**
     * Companion to ELECTRONIC_SCALE_COM_NAME. The two key strings differ, so each port name is
     * stored under its own entry.
     */
    String ELECTRONIC_SCALE_P_COM_NAME = "electronic_scale_p_com_name";

    //平台通信口
     String PLATFORM_SCALE_COM_NAME = "platform_scale_com_name";

    String ELECTRONIC_WEIGHT = "electronic_weight";

    String ELECTRONIC_UNIT_PRICE = "electronic_unit_price";

    /**
     * Together with ELECTRONIC_WEIGHT and ELECTRONIC_UNIT_PRICE this forms a trio of key names. No
     * arithmetic links the three here; any relation between weight, unit price and total is worked
     * out where the values are read.
     */
    String ELECTRONIC_TOTAL_PRICE = "electronic_total_price";

    //性别--男
    int SEX_MAN = 1;
    //性别--女
    int SEX_WOMEN = 2;
    //支付方式--现金
    String PAY_TYPE_CASH = "cash";
    //支付方式--微信
    String PAY_TYPE_WX = "wx";
    //支付方式--会员余额
    String PAY_TYPE_MEMBER_WALLET = "member_wallet";
    //支付方式--会员积分
    String PAY_TYPE_MEMBER_POINT = "member_point";
    //支付方式--支付宝
    String PAY_TYPE_ALIA = "alipay";
    //支付方式--银联
    String PAY_TYPE_UNION = "union";
    //支付方式--赊账
    String PAY_TYPE_CREDIT = "credit";
    //支付方式--免费
    String PAY_TYPE_FREE = "free";
    //支付方式--美团外卖现金支付
    String PAY_TYPE_MTWM_CASH = "mt_wm_cash";
    //支付方式--美团外卖在线支付
    String PAY_TYPE_MTWM_ONLINE = "mt_wm_online";
    //支付方式--饿了么外卖在线支付
    String PAY_TYPE_ELM = "elemepay";
    //支付方式--银联在线
    String PAY_TYPE_UNION_ONLINE = "union_online";

    //key for package 包装费
    String KEY_PACKAGE = "brilezo_package_fee";
    //key for free 配送费
    String KEY_FREIGHT = "brilezo_freight_fee";
    //清账方式--留账
    int CLEAR_STATUS_NORMAL = 1;
    //清账方式--关台
    int CLEAR_STATUS_FORCE = 2;
    //POS机WangPos号码
    String PHONE_TYPE_WANG_POS = "WangPos";
    //POS机来源编号
    String WANG_POS_FROM_TYPE = "android_sm_phone";
    //导航下标--点单
    int TO_DO_ORDER = 0;
    //导航下标--结账
    int TO_DO_CHECKOUT = 1;
    //导航下标--详情
    int TO_DO_DETAIL = 2;
    //导航下标--清台
    int TO_DO_CLEAR = 3;
    //导航下标--打印
    int TO_DO_PRINT = 4;

    //套餐分组类型--固定组
    int PACKAGE_GROUP_TYPE_FIXED = 1;
    //套餐分组类型--自选组
    int PACKAGE_GROUP_TYPE_OPTIONAL = 2;
    //订单菜品操作唤起订单操作
    int GO_2_ORDER = 1;
    //下单方式--取消
    int ORDER_METHOD_CANCEL = 5;

    //================================================================================
    //SharedPreferences 键值-------------------------------------------------------------
    //本地打印机
    String LOCAL_PRINTER = "local_printer";
    //键值--堂食模式设置
    String EAT_MODEL = "eat_model";
    //键值--链接后台标识化
    String BUSINESS_BACKSTAGE_COOKIES = "business_backstage_cookies";
    //查找未交班
    int OFF_DUTY_FIND_UN_HANDOVER = 0;
    //交班
    int OFF_DUTY_HANDOVER = 1;
    //交班来源--服务端
    String OFF_DUTY_FROM_SERVER_PAD = "server_pad";
    //交班来源--手机端
    String OFF_DUTY_FROM_CLIENT_PHONE = "client_phone";
    //状态集合--订单
    String[] ORDER_STATUS = new String[]{"待接单","待取餐","已拒绝","已取餐","已取消"};
    //================================================================================
    //参数--开关
    //键值--就餐人数
    String SWITCH_NEED_INPUT_COUNT = "switch_need_input_count";
    //键值--移动端点餐后确认打印
    String SWITCH_UN_CHECK_PRINT = "switch_un_check_print";
    //键值--允许手机端继续点餐
    String SWITCH_PHONE_CONTINUE_ORDER = "switch_phone_continue_order";
    //键值--不接单
    String SWITCH_UN_RECEIVE = "switch_un_receive";
    //键值--预结账打印
    String SWITCH_PRE_CHECKOUT_PRINT = "switch_pre_checkout_print";
    //键值--预先选择桌台
    String SWITCH_PRE_CHOOSE_TABLE = "switch_pre_choose_table";
    //键值--外卖自动完成
    String SWITCH_AUTO_FINISH_TAKEOUT = "switch_auto_finish_takeout";

    //键值--堂食加载更多
    String SWITCH_EAT_LOAD_MORE = "switch_eat_load_more";

    //键值--取号叫号功能
    String SWITCH_TAKE_NUMBER_STARTING = "switch_take_number_starting";

    //键值--切换订单模式参数
    String SWITCH_ORDER_MODEL = "switch_order_model";

    //键值--结账自动弹出钱箱
    String SWITCH_CHECKOUT_OPEN_CASH_BOX = "switch_checkout_open_cash_box";

    //键值--打印声音
    String SWITCH_PRINT_VOICE = "switch_print_voice";

    //键值--提交后返回
    String SWITCH_SUBMIT_BACK = "switch_submit_back";
    //键值--手机，分机端结账权限
    String SWITCH_PHONE_CHECKOUT_AUTHORITY = "switch_checkout_authority";
    //键值--是否开启语音播报
    String SWITCH_VOICE = "switch_voice";
    //不打印
    String SWITCH_UN_PRINT = "switch_un_print";
    //自动接收外卖订单
    String SWITCH_AUTO_RECEIVE_TAKEOUT = "switch_auto_receive_takeout";
    //外卖订单不打印
    String SWITCH_NOT_PRINT_TAKEOUT = "switch_not_print_takeout";

    //开启顾客显示屏
    String SWITCH_CUSTOMER_DISPLAY = "switch_customer_display";

    //跳转至点菜
    String SWITCH_GOTO_ORDER_DISH = "switch_goto_order_dish";

    //合单打印新添加的菜品
    String SWITCH_TOTAL_PRINT_NEW_PRODUCT = "switch_total_print_new_product";

    //开启分机端结账功能
    String SWITCH_EXTENTION_CHECKOUT = "switch_extention_checkout";
    //开启商品弹窗自动显示属性规格
    String SWITCH_PERPORTY_METHOD_AUTO_SHOW = "switch_perporty_method_auto_show";
    //开启商品弹窗自动显示属性
    String SWITCH_PERPORTY_AUTO_SHOW = "switch_perporty_auto_show";
    //开启点单强制必须选择桌台进入
    String SWITCH_ORDER_REQUIRED_TABLE = "switch_order_required_table";

    //不打印客户单
    String SWITCH_UN_PRINT_CHECKOUT_ORDER = "switch_un_print_checkout_order";

    //堂食结账、合单拆单客户单、厨房单打印在一起
    String SWITCH_COMBINE_ORDER_PRINT_SPLIT_ORDER = "switch_combine_order_print_split_order";

    //堂食点单完成打印
    String SWITCH_PRINT_CUSTOMER_ORDER = "switch_print_customer_order";
    //堂食点单完成并自动打印厨房单
    String SWITCH_PRINT_KITCHEN_ORDER= "switch_print_kitchen_order";
    //打印堂食结账单
    String SWITCH_PRINT_CHECKOUT_ORDER= "switch_print_checkout_order";
    //打印拆单
    String SWITCH_PRINT_SPLIT_ORDER= "switch_print_split_order";

    //开启快捷键
    String SWITCH_SHORTCUT_KEY= "switch_shortcut_key";

    //外卖微信弹窗
    String SWITCH_TAKEOUT_WEACHAT_DIALOG = "switch_takeout_weachat_dialog";
    //双屏副屏
    String SWITCH_DUAL_PANEL_SCREEN_STAGE = "switch_dual_panel_screen_stage";
    //桌台点单模式
    String MODE_TABLE_ORDER = "mode_table_order";
    //取号起始号
    String TAKE_NUMBER_STARTING = "take_number_starting";
    //交班后默认打开页面
    String RADIO_OFFDUTY_DEFAULT_OPEN = "radio_offduty_default_open";
    //选择打印机
    String SWITCH_CHOOSE_PRINTER = "switch_choose_printer";
    //拆单合并打印
    String SWITCH_SPLIT_ORDER_IN_ONE = "switch_split_order_in_one";
    //使用备用打印机
    String SWITCH_USE_BACKUP_PRINTER = "switch_use_backup_printer";
    //自取订单支付方式
    String SWITCH_SELFTAKE_ORDER_WECHAT = "switch_selftake_order_wechat";
    /**
     * Each self-take payment method has its own key, so the four methods are toggled independently
     * of one another.
     */
    String SWITCH_SELFTAKE_ORDER_ALIPAY = "switch_selftake_order_aliPay";
    String SWITCH_SELFTAKE_ORDER_MEMBER = "switch_selftake_order_member";
    String SWITCH_SELFTAKE_ORDER_CASH = "switch_selftake_order_cash";
    //自取语音
    String SWITCH_SELFTAKE_VOICE = "switch_selftake_voice";
    /**
     * Like the other SWITCH_ keys, this only names a stored flag. What the flag changes is decided
     * wherever it is read.
     */
    String SWITCH_WAWA_MACHINE_QR_CODE = "switch_wawa_machine_qr_code";
    //银联支付
    String SWITCH_UNION_PAY = "switch_union_pay";
    //微信支付宝合并
    String SWITCH_WX_ALIA_COMBINE = "switch_wx_alia_combine";
    //混合支付
    String SWITCH_HYBRID_PAY = "switch_hybrid_pay";
    //重打权限
    String SWITCH_REPRINT_AUTHORITY = "switch_reprint_authority";
    //限制下单
    String SWITCH_LIMIT_ORDER = "switch_limit_order";
    //反结账后打印总单
    String SWITCH_PRINT_TOTAL_RECHECKOUT = "switch__print_total_recheckout";
    //是否可以开台
    String SWITCH_IS_CAN_OPEN_TABLE = "switch_is_can_open_table";
    //大分类
    String SWITCH_IS_BIG_CATEGORY = "switch_is_big_category";
    //大图
    String SWITCH_IS_BIG_MAP = "switch_is_big_map";

    //phone端切换模式
    String FAST_MODEL = "fast_model";
    //主打印机IP
    String MAIN_PRINTER_IP = "main_printer_device_ip";
    //超时提示
    String TIME_OUT_TIP1 = "timeOut1";
    /**
     * TIME_OUT_TIP1 through TIME_OUT_TIP3 are three separate keys, so each timeout tip level keeps
     * its own stored value.
     */
    String TIME_OUT_TIP2 = "timeOut2";
    String TIME_OUT_TIP3 = "timeOut3";
    //服务端登录
    String PERMISSION_LOGIN_SERVER = "login_server";
    //手机用户登录
    String PERMISSION_LOGIN_CLIENT_PHONE = "login_phone";
    //平板用户登录
    String PERMISSION_LOGIN_CLIENT_PAD = "login_pad";
    //后厨用户登录
    String PERMISSION_LOGIN_CLIENT_KITCHEN = "login_cook";
    //反结账权限
    String PERMISSION_ANTI_CHECKOUT = "eat_anti_checkout";
    //打开钱箱权限
    String PERMISSION_OPEN_CASH_BOX = "eat_open_cash_box";
    //结账权限
    String PERMISSION_CHECKOUT = "eat_checkout";
    //交班权限
    String PERMISSION_HAND_OVER = "work_settlement";
    //强制签退权限
    String PERMISSION_FORCE_END = "work_end_force";
    //预订权限
    String PERMISSION_PRE_ORDER = "eat_pre_order";
    //赠送商品权限
    String PERMISSION_PRODUCT_GIFT = "eat_product_gift";
    //商品折扣权限
    String PERMISSION_PRODUCT_DISCOUNT = "eat_product_discount";

    //修改商品价格权限
    String EAT_PRODUCT_CHANGE_PRICE = "eat_product_change_price";

    //外卖自取退菜权限
    String EAT_PRODUCT_TAKEOUT_BACK_FOOD = "takeout_product_cancel";
    //免单权限
    String PERMISSION_ORDER_FREE = "eat_order_free";
    //抹零权限
    String PERMISSION_ORDER_ZERO = "eat_order_zero";
    //订单作废权限
    String PERMISSION_ORDER_CANCEL = "eat_order_cancel";
    //赊账支付权限
    String PERMISSION_CREDIT_PAY = "eat_credit_pay";
    //会员办卡权限
    String PERMISSION_MEMBER_ADD_CARD = "member_add_card";
    //会员充值权限
    String PERMISSION_MEMBER_RECHARGE = "member_recharge";
    //会员撤销权限
    String PERMISSION_MEMBER_PAY_CANCEL = "member_pay_cancel";
    //商品退菜权限
    String PERMISSION_PRODUCT_CANCEL = "eat_product_cancel";
    //会员密码重置权限
    String PERMISSION_PWD_RESET = "member_pwd_reset";
    //清台权限
    String PERMISSION_EAT_CLEAR_TABLE = "eat_clear_table";
    //重新结账权限
    String PERMISSION_RE_CHECKOUT = "eat_re_checkout";
    //取消预订权限
    String PERMISSION_PRE_ORDER_CANCEL = "eat_pre_order_cancel";
    //确认外卖收到收款
    String PERMISSION_COMFIRM_PAY_RESULT = "confirm_pay_result";
    //修改菜品信息
    String PERMISSION_UPDATE_PRODUCT = "eat_update_product";

    //================================================================================
    //产品类型
    //正常商品
    int PRODUCT_TYPE_NORMAL_PRICE = 1;
    //临时价格商品
    int PRODUCT_TYPE_TEMP_PRICE = 2;
    //临时菜
    int PRODUCT_TYPE_TMP= 3;
    //称重商品
    int PRODUCT_TYPE_WEIGHT_PRICE = 4;
    //搭配商品
    int PRODUCT_TYPE_MATING = 5;
    //茶席商品
    int PRODUCT_TYPE_TEA_SEAT = 6;
    //多规格+多做法商品
    int PRODUCT_TYPE_MORE_METHOD = 7;
    //称重预估商品
    int PRODUCT_TYPE_WEIGHT_PRE = 8;
    //规格类型
    //正常规格方法
    int PRODUCT_METHOD_TYPE_NORMAL = 1;
    //多做法类型
    int PRODUCT_METHOD_TYPE_MORE_FLAVORS = 2;
    //菜品优惠类型 1正常折扣 2赠送
    int PRODUCT_COUPON_TYPE_NORMAL = 1;
    /**
     * Coupon codes 1 and 2 reuse the numbers of DISCOUNT_TYPE_NORMAL and several other families.
     * They only mean something when compared against a field of their own kind.
     */
    int PRODUCT_COUPON_TYPE_GIVE = 2;
    //菜品折扣类型
    int DISCOUNT_TYPE_NORMAL = 1;
    //订单折扣  0非订单优惠 1订单优惠
    int IS_ORDER_DISCOUNT = 1;
    /**
     * IS_ORDER_DISCOUNT and NOT_ORDER_DISCOUNT form a 1/0 flag. A Java int left at its default of
     * 0 therefore reads as the non-order case.
     */
    int NOT_ORDER_DISCOUNT = 0;

    //================================================================================
    //正常状态
    int ORDER_DETAIL_STATUS_OTHER = 1;
    //预约单
    int ORDER_DETAIL_STATUS_APPOINTMENT = 2;
    //挂单
    int ORDER_DETAIL_STATUS_HANG_UP = 3;
    //待制作
    int ORDER_DETAIL_STATUS_HAND_MAKING = 4;
    //传菜
    int ORDER_DETAIL_STATUS_MOVING = 5;
    //上菜
    int ORDER_DETAIL_STATUS_COMPLETE = 6;
    //================================================================================
    //下单方式
    //自由点餐
    int ORDER_METHOD_OTHER = 1;
    //扫码点餐
    int ORDER_METHOD_APPOINTMENT = 2;
    //商品正常点餐
    int ORDER_METHOD_NORMAL = 3;
    //点菜中追加
    int ORDER_METHOD_PLUS = 4;

    //================================================================================
    //销售类型
    int SALE_TYPE_NORMAL = 1;
    /**
     * Sale types run 1 through 4 with no zero value, so an unset int matches none of them.
     */
    int SALE_TYPE_PACKAGE = 2;
    int SALE_TYPE_SYSTEM = 3;
    int SALE_TYPE_THIRD = 4;

    //================================================================================
    //交易方式
    //堂食
    //先就餐后买单
    int EAT_TYPE_EAT_FIRST = 1;
    //先买单后就餐
    int EAT_TYPE_PAY_FIRST = 2;

    //================================================================================
    //包装费
    //非包装
    int NOT_PACKAGE = 0;
    //包装
    int IS_PACKAGE = 1;

    //================================================================================
    //订单来源
    //手机微信
    int ORDER_FROM_WX = 1;
    //支付宝
    int ORDER_FROM_ALIPAY = 4;
    //主收银机
    int ORDER_FROM_MAIN_CLIENT = 2;
    //分机端
    int ORDER_FROM_EXTENTION_CLIENT = 3;

    //================================================================================
    //设备类型
    //安卓平板
    int DEVICE_TYPE_ANDROID_PAD = 1;
    //安卓手机
    int DEVICE_TYPE_ANDROID_PHONE = 2;
    //苹果手机
    int DEVICE_TYPE_IOS_PHONE = 3;
    //苹果平板
    int DEVICE_TYPE_IOS_PAD = 4;
    //电脑
    int DEVICE_TYPE_COMPUTER = 5;

    //================================================================================
    //订单状态
    //已完成
    int ORDER_STATUS_COMPLETE = 1;
    //未完成
    int ORDER_STATUS_NOT_COMPLETE = 2;
    //已作废
    int ORDER_STATUS_CANCEL = 3;

    //================================================================================
    //台桌状态
    //错误数据
    int TABLE_STATUS_ERROR = 0;
    //空闲状态
    int TABLE_STATUS_EMPTY = 1;
    //已下单
    int TABLE_STATUS_ORDER = 2;
    //正在用餐
    int TABLE_STATUS_EATING = 3;
    //申请结算
    int TABLE_STATUS_PAY = 4;
    //已买单
    int TABLE_STATUS_PAID = 5;

    //================================================================================
    //支付状态
    //未支付
    int PAY_STATUS_NOT_PAY = 1;
    //半支付
    int PAY_STATUS_HALF_PAY = 2;
    //已支付完成
    int PAY_STATUS_COMPLETE_PAY = 3;
    //申请支付
    int PAY_STATUS_WAIT_PAY = 4;

    //================================================================================
    //交易状态
    //已完成
    int TRADE_STATUS_COMPLETE = 1;
    //未完成
    int TRADE_STATUS_NOT_COMPLETE = 2;
    //已取消
    int TRADE_STATUS_CANCEL = 3;
    //反结账
    int TRADE_STATUS_AGAINST_CHECKOUT = 4;
    //拒绝收款
    int TRADE_STATUS_REFUSE = 5;


    //================================================================================
    //菜品操作
    //赠送
    int DISH_ACTION_GIVE = 0;
    //折扣
    int DISH_ACTION_DISCOUNT = 1;
    //退菜
    int DISH_ACTION_RETURN = 2;
    //优惠
    int DISH_ACTION_COUPON = 3;
    //备注
    int DISH_ACTION_REMARK = 4;
    //作废
    int DISH_ACTION_CANCEL = 5;

    //================================================================================
    //台桌操作
    //挂单
    int HANG_UP_ACTION = 0;
    //叫起
    int CALL_UP_ACTION = 1;

    //================================================================================
    //外卖订单优惠类型
    //正常折扣
    int ORDER_COUPON_TYPE_NORMAL = 1;
    //免费
    int ORDER_COUPON_TYPE_FREE = 2;

    //外卖操作类型
    //外卖确认
    int TAKE_OUT_ACTION_CONFIRM = 1;
    //外卖退款
    int TAKE_OUT_ACTION_REFUND = 2;

    //赊账记录类型
    int BUYER_TYPE_PUT_ON = 1;
    /**
     * Credit record codes continue from BUYER_TYPE_PUT_ON at 1, giving 1, 2 and 3 with no zero
     * value.
     */
    int BUYER_TYPE_REPAYMENT = 2;
    int BUYER_TYPE_BREAKS = 3;

    //用户身份标识
    //店长
    int USER_POSITION_MANAGER = 1;
    //收银员
    int USER_POSITION_CASHIER = 2;
    //服务员
    int USER_POSITION_WAITER = 3;

    //打印机类型
    int DEVICE_PRINT_TYPE_POS = 1;
    /**
     * Printer kinds are 1, 2 and 3. They are separate from PRINTER_INTYPE_IP and
     * PRINTER_INTYPE_USB at the end of the file, which describe the connection rather than the
     * printer.
     */
    int DEVICE_PRINT_TYPE_LABEL = 2;
    int DEVICE_PRINT_TYPE_PIN = 3;

    //================================================================================
    //用户账号来源
    //pad端
    int MEMBER_FROM_TYPE_PAD = 2;
    //手机端
    int MEMBER_FROM_TYPE_PHONE = 3;
    //微信端(公众号)
    int MEMBER_FROM_TYPE_WX = 1;
    //PC端(FXML)
    int MEMBER_FROM_TYPE_PC = 4;
    //前台(堂食)
    int MEMBER_FROM_TYPE_EAT = 5;
    //前台(外卖页面)
    int MEMBER_FROM_TYPE_TAKE_OUT = 6;
    //预约
    int MEMBER_FROM_TYPE_BOOKING = 7;
    //排队
    int MEMBER_FROM_TYPE_QUEUE = 8;
    //退款
    int MEMBER_FROM_TYPE_REFUND = 9;

    //用户会员账户状态
    //有效
    int MEMBER_STATUS_ACTIVE = 1;
    //无效
    int MEMBER_STATUS_NOT_ACTIVE = 2;

    //会员记录类型
    //充值
    int MEMBER_RECORD_TYPE_RECHARGE = 1;
    //消费
    int MEMBER_RECORD_TYPE_CONSUME = 2;

    /**
     * RECORD_TYPE_INCOME and RECORD_TYPE_SPENDING reuse 1 and 2, the same numbers as the member
     * record types above and the credit record types further down. A switch on the int alone
     * cannot tell these families apart.
     */
    int RECORD_TYPE_INCOME = 1;
    int RECORD_TYPE_SPENDING = 2;

    //钱包记录来源
    int WALLET_FROM_TYPE_WX = 1;
    /**
     * Wallet source codes mirror the MEMBER_FROM_TYPE values one for one, from 1 for the WX source
     * to 9 for refund. For example, WALLET_FROM_TYPE_QUEUE and MEMBER_FROM_TYPE_QUEUE are both 8,
     * so a code can pass between the two families unchanged.
     */
    int WALLET_FROM_TYPE_PAD = 2;
    int WALLET_FROM_TYPE_PHONE = 3;
    int WALLET_FROM_TYPE_PC = 4;
    int WALLET_FROM_TYPE_EAT = 5;
    int WALLET_FROM_TYPE_TAKE_OUT = 6;
    int WALLET_FROM_TYPE_APPOINTMENT = 7;
    int WALLET_FROM_TYPE_QUEUE = 8;
    int WALLET_FROM_TYPE_REFUND = 9;

    //phone端模式
    int FAST_MODEL_ORDER = 0;
    /**
     * Phone modes start at 0, unlike most families in this file, which start at 1. A default int
     * of 0 already reads as FAST_MODEL_ORDER.
     */
    int FAST_MODEL_TABLE = 1;
    int FAST_MODEL_UNRECEIVE = 2;

    //队列状态
    //排队中
    int QUEUE_STATUS_QUEUING = 1;
    //就餐中
    int QUEUE_STATUS_EATING = 2;
    //已过号
    int QUEUE_STATUS_PASS = 3;
    //作废
    int QUEUE_STATUS_INVALID = 4;
    //队列状态数组
    String[] QUEUE_STATUS = new String[]{"排队中","就餐中","已过号","作废"};

    //队列来源
    int QUEUE_FROM_TYPE_PAD = 1;
    /**
     * Queue sources start at 1 with pad, whereas MEMBER_FROM_TYPE_PAD is 2, so source codes do not
     * carry over between these families. The QUEUE_STATUS array just above is zero-based while the
     * QUEUE_STATUS_ codes run 1 to 4. A label is therefore QUEUE_STATUS[code - 1]; for example,
     * QUEUE_STATUS_PASS (3) gives 已过号.
     */
    int QUEUE_FROM_TYPE_PHONE = 2;
    int QUEUE_FROM_TYPE_WX = 3;

    //餐台平台操作类型
    //翻台
    int TABLE_OPERATE_TURN_TABLE = 1;
    //并台
    int TABLE_OPERATE_COMBINE_TABLE = 2;
    //拆台
    int TABLE_OPERATE_SPLIT_TABLE = 3;
    //拼台
    int TABLE_OPERATE_SHARE_TABLE = 4;

    //会员卡状态
    int MEMBER_CARD_STATUS_NOT_HANDED = 1;
    /**
     * Card status codes 1 through 5 follow the card's life in declaration order, so a higher value
     * is a later stage in this list.
     */
    int MEMBER_CARD_STATUS_HAS_HANDED = 2;
    int MEMBER_CARD_STATUS_REPORT_LOSS = 3;
    int MEMBER_CARD_STATUS_FREEZE = 4;
    int MEMBER_CARD_STATUS_WRITE_OFF = 5;
    /**
     * Cash box mode is a 0/1 flag with 0 as the normal case. It is not part of the card status
     * codes just above.
     */
    int IS_CASH_BOXES_NORMAL = 0;
    int IS_CASH_BOXES_MORE = 1;

    //交班状态
    int HANDOVER_STATUS_NOT = 1;
    /**
     * Handover codes 1 to 3 are separate from OFF_DUTY_FIND_UN_HANDOVER and OFF_DUTY_HANDOVER,
     * which use 0 and 1.
     */
    int HANDOVER_STATUS_HAVE = 2;
    int HANDOVER_STATUS_OTHER_HAVE = 3;

    /**
     * Only three payment result values are named: 0, 1 and 40011. Any other result code a caller
     * receives has no constant here.
     */
    int  WX_PAY_SUCCESS = 0;

    int  WX_PAY_SERVER_BUSY = 1;

    int  WX_PAY_FAIL = 40011;

    //================================================================================
    //分机--菜品来源
    //赠送
    int ACTION_CODE_GIFT = 1;
    //折扣
    int ACTION_CODE_DISCOUNT = 2;
    //优惠
    int ACTION_CODE_COUPON = 3;
    //作废
    int ACTION_CODE_CANCEL = 4;

    //菜品标记
    int MARK_DISH_ADD = 1;
    /**
     * MARK_DISH_SUB is 0 and MARK_DISH_ADD is 1, and the ALL variants follow at 2 and 3. Add and
     * subtract are not ordered by value, so compare for equality rather than by range.
     */
    int MARK_DISH_SUB = 0;
    int MARK_DISH_ALL_ADD = 2;
    int MARK_DISH_ALL_SUB = 3;

    //现金记录类型
    int CASH_TYPE_CASHIER = 1;
    /**
     * Cash record codes are 1 and 4. Values 2 and 3 have no name in this set.
     */
    int CASH_TYPE_REFUND = 4;


    //================================================================================
    //分机--用户操作订单
    //确认订单
    int ACTION_CODE_CONFIRM_ORDER = 1;
    //拒绝订单
    int ACTION_CODE_REFUSE_ORDER = 2;
    //确认取餐
    int ACTION_CODE_CONFIRM_TAKE = 3;
    //取消订单
    int ACTION_CODE_CANCEL_ORDER = 4;
    //完成订单
    int ACTION_CODE_COMPLETE_ORDER = 5;
    //申请退款（取消订单）
    int ACTION_CODE_REFUND_ORDER = 6;
    //配送中
    int ACTION_CODE_DELIVERING = 7;

    //================================================================================
    String[] AFTER_STATUS = new String[]{"退款失败","申请退款中","退款成功" };
    /**
     * Status arrays are read by position. AFTER_SALE_STATUS lines up with the AFTER_SALE_ codes
     * further down, so AFTER_SALE_STATUS[AFTER_SALE_REFUND_SUCCESS] is 退款成功. AFTER_STATUS, just
     * above, lists the same outcomes in a different order and has no "all" entry.
     */
    String[] AFTER_SALE_STATUS  = new String[]{"全部","申请退款中","退款成功","退款失败"};
    /**
     * Index 0 is an "all" entry, so the DELIVER_STATUS_ codes from WAITING_LIST (1) to DELIVERING
     * (6) index this array directly. For example, DELIVER_STATUS_COMPLETE (4) gives 交易完成.
     */
    String[] TAKEOUT_ORDER_STATUS  = new String[]{"全部","待接单","已确认","拒绝接单","交易完成","已取消" ,"配送中"};
    /**
     * Holds the same four labels as AFTER_SALE_STATUS but is a separate array object, so changing
     * one leaves the other as it was.
     */
    String[] TAKEOUT_AFTER_ORDER_STATUS = new String[]{"全部", "申请退款中", "退款成功", "退款失败"};
    /**
     * Index 0 is "all". MARKET_VERIFICATITON (1) and MARKET_UN_VERIFICATITON (2) then index the
     * two remaining labels directly: 1 gives 已核销.
     */
    String[] LUCKY_DRAW_RECORD_STATUS = new String[]{"全部", "已核销", "未核销"};
    /**
     * Same layout as the array above. MARKET_LUCKT (1) gives 中奖 and MARKET_UN_LUCKT (2) gives 未中奖.
     */
    String[] LUCKY_DRAW_RECORD_WIN = new String[]{"全部", "中奖", "未中奖"};
    /**
     * Lists the same five stages as ORDER_STATUS in the same order, shifted one place by the
     * leading "all states" entry. The pending-acceptance stage is index 1 here and index 0 in
     * ORDER_STATUS.
     */
    String[] TAKESELF_ORDER_STATUS = new String[]{"全部状态", "待接单", "待取餐", "拒绝接单", "已取餐", "已取消"};
    /**
     * Five JavaFX inline style strings, the same length as ORDER_STATUS. Indexes 2 and 4 hold the
     * same gray, so when indexed alongside ORDER_STATUS, rejected and cancelled orders get one
     * background.
     */
    String[] ORDER_STATUS_BACKGROUND = new String[]{"-fx-background-color: rgb(168,149,224);",
                                                    "-fx-background-color: rgb(255,189,175);",
                                                    "-fx-background-color: rgb(200,200,200);",
                                                    "-fx-background-color: rgb(208,255,191);",
                                                    "-fx-background-color: rgb(200,200,200);"

    };
    /**
     * Same length as ORDER_STATUS_BACKGROUND. Only indexes 0, 2 and 4 differ (a blue first entry
     * and a darker gray); indexes 1 and 3 are identical to the plain array.
     */
    String[] ORDER_STATUS_BACKGROUND_MUL = new String[]{"-fx-background-color: rgb(0,128,255);",
                                                        "-fx-background-color: rgb(255,189,175);",
                                                        "-fx-background-color: rgb(116,116,116);",
                                                        "-fx-background-color: rgb(208,255,191);",
                                                        "-fx-background-color: rgb(116,116,116);"
    };
    /**
     * Six entries, matching TABLE_STATUS_ERROR (0) through TABLE_STATUS_PAID (5), so a table code
     * indexes it directly. For example, TABLE_STATUS_EATING (3) selects rgb(155,133,255). Indexes
     * 0 and 1 are the same green, so error and empty tables share a background.
     */
    String[] TABLE_STATUS_BACKGROUND = new String[] {"-fx-background-color: rgb(36,197,142);",
                                                    "-fx-background-color: rgb(36,197,142);",
                                                    "-fx-background-color: rgb(238,168,78);",
                                                    "-fx-background-color: rgb(155,133,255);",
                                                    "-fx-background-color: rgb(232,120,139);",
                                                    "-fx-background-color: rgb(134,161,186);"
    };
    /**
     * Text-fill versions of the same six RGB values as TABLE_STATUS_BACKGROUND. One index gives
     * the same color whether used as text or as background.
     */
    String[] TABLE_LABEL_COLOR = new String[] {"-fx-text-fill: rgb(36,197,142);",
                                               "-fx-text-fill: rgb(36,197,142);",
                                               "-fx-text-fill: rgb(238,168,78);",
                                               "-fx-text-fill: rgb(155,133,255);",
                                               "-fx-text-fill: rgb(232,120,139);",
                                               "-fx-text-fill: rgb(134,161,186);"
    };
    /**
     * Five page identifiers, in the same order as the SWITCH_PRINT_MODULE_ keys below: subbranch,
     * eat, take out, self take, book.
     */
    String[] OFFDUTY_DEFAULT_OPEN = new String[]{"subbranch", "eatin", "takeout", "selftake", "book"};
    /**
     * Indexed by the TABLE_STATUS_ codes 0 to 5. For example, TABLE_STATUS[TABLE_STATUS_PAY] gives
     * 申请结账.
     */
    String[] TABLE_STATUS = new String[]{"错误数据","闲桌","点单","就餐","申请结账","已付"};
    /**
     * Refund types run 1 to 3 with no zero value.
     */
    int REFUND_TYPE_NORMAL= 1;
    int REFUND_TYPE_CHANGE_PAY_METHOD= 2;
    int REFUND_TYPE_DISABLE= 3;
    int DELIVER_STATUS_HAS_CASHED= 6;
    int DELIVER_STATUS_WAIT_CASHED= 7;

    /**
     * Zero stands for no after-sale record, so an int left at its default reads as
     * AFTER_SALE_EMPTY. It also lines up with the "all" label at index 0 of AFTER_SALE_STATUS.
     */
    int AFTER_SALE_EMPTY= 0;
    int AFTER_SALE_REFUNDING= 1;
    int AFTER_SALE_REFUND_SUCCESS= 2;
    int AFTER_SALE_REFUND_FAILURE= 3;
    //================================================================================
    //配送状态
    int DELIVER_STATUS_WAITING_LIST = 1;
    /**
     * Delivery codes 1 to 6 match TAKEOUT_ORDER_STATUS positions, so a new code added here needs a
     * label appended there at the same index.
     */
    int DELIVER_STATUS_HAVE_ORDERED = 2;
    int DELIVER_STATUS_REFUSE_ORDERED = 3;
    int DELIVER_STATUS_COMPLETE= 4;
    int DELIVER_STATUS_CANCEL = 5;
    int DELIVER_STATUS_DELIVERING = 6;
    //================================================================================
    //小时
    int[] HOUR = initHour();

    /**
     * Runs once, while the interface's static fields are initialized, to fill HOUR. As a static
     * interface method it is public and returns a fresh array on each call. The result satisfies
     * HOUR[h] == h for every h from 0 to 23; for example, HOUR[13] is 13. An index outside 0 to 23
     * throws ArrayIndexOutOfBoundsException.
     */
    static int[] initHour(){
        // The size of 24 fixes the valid hour range. Index 0 needs no assignment because a new int
        // array starts filled with zeros.
        int[] hours = new int[24];
        hours[1] = 1;
        hours[2] = 2;
        hours[3] = 3;
        hours[4] = 4;
        hours[5] = 5;
        hours[6] = 6;
        hours[7] = 7;
        hours[8] = 8;
        hours[9] = 9;
        hours[10] = 10;
        hours[11] = 11;
        hours[12] = 12;
        hours[13] = 13;
        hours[14] = 14;
        hours[15] = 15;
        hours[16] = 16;
        hours[17] = 17;
        hours[18] = 18;
        hours[19] = 19;
        hours[20] = 20;
        hours[21] = 21;
        hours[22] = 22;
        hours[23] = 23;
        return hours;
    }

    //================================================================================
    //商品默认单位
    String PRODUCT_DEFAULT_UNIT = "例";
    //================================================================================
    //排队叫号提示
    String LINEUP_PLEASE_TIPS = "请";
    /**
     * A sentence tail that follows a number. Placed after LINEUP_PLEASE_TIPS and a number such as
     * 12, it reads 请12号顾客前来就餐.
     */
    String LINEUP_CALL_TIPS = "号顾客前来就餐";
    /**
     * The two prompt parts have separate file name strings, so each part is kept under its own
     * name.
     */
    String LINEUP_PLEASE_FILENAME = "lineup_please";
    String LINEUP_TIPS_FILENAME = "lineup_tips";
    /**
     * Reason codes 1 through 8 are distinct within this family, and none is 0, so an unset int
     * matches no reason.
     */
    int REASON_TYPE_CANCEL_PRODUCT = 1;
    int REASON_TYPE_CHANGE_PRICE = 2;
    int REASON_TYPE_PRIVILEGE_ORDER = 3;
    int REASON_TYPE_FREE_ORDER = 4;
    int REASON_TYPE_CANCEL_ORDER = 5;
    int REASON_TYPE_GIVE = 6;
    int REASON_TYPE_DISCOUNT= 7;
    int REASON_TYPE_STAY_ACCOUNT = 8;
    //客显
    int CUSTOMER_DIAPLAY_AMOUNT = 0;
    /**
     * Customer display items are numbered 0 to 3, starting from zero like FAST_MODEL_ORDER.
     */
    int CUSTOMER_DIAPLAY_CHANGE = 1;
    int CUSTOMER_DIAPLAY_PRICE = 2;
    int CUSTOMER_DIAPLAY_TOTAL = 3;
    /**
     * A stored key name, separate from SWITCH_CUSTOMER_DISPLAY, which names the on/off flag.
     */
    String CUSTOMER_DISPLAY_NAME = "customer_display_name";
    //商品状态
    String[] PRODUCT_STATUS = new String[]{"在售","售罄","下架"};
    //双屏副屏
    String DUAL_PANEL_SCREEN_STAGE_NAME = "dual_panel_state";
    /**
     * The stage and scene names are strings separate from the switch key
     * SWITCH_DUAL_PANEL_SCREEN_STAGE, so toggling the switch and naming the window do not share an
     * entry.
     */
    String DUAL_PANEL_SCREEN_SCENE_NAME = "dual_panel_scene";
    //双屏显示的支付方式
    int DUAL_PANEL_SHOW_PAYWAY_WEACHAT = 0;
    /**
     * Payment display choices run 0 to 3, with code 0 as the first choice.
     */
    int DUAL_PANEL_SHOW_PAYWAY_ALIPAY = 1;
    int DUAL_PANEL_SHOW_WX_PAYWAY_ALIPAY = 2;
    int DUAL_PANEL_SHOW_WX_PAYWAY_UNION_ONLINE = 3;
    //================================================================================
    //营销模块 是否核销
    //是
    int MARKET_VERIFICATITON = 1;
    //否
    int MARKET_UN_VERIFICATITON = 2;

    //是否中奖
    //是
    int MARKET_LUCKT = 1;
    //否
    int MARKET_UN_LUCKT = 2;
    //模块打印开关
    //商户
    String SWITCH_PRINT_MODULE_SUBBRANCH = "switch_print_module_subbranch";
    //堂食
    String SWITCH_PRINT_MODULE_EAT = "switch_print_module_eat";
    //外卖
    String SWITCH_PRINT_MODULE_TAKE_OUT = "switch_print_module_take_out";
    //自取
    String SWITCH_PRINT_MODULE_SELF_TAKE = "switch_print_module_self_take";
    //预约
    String SWITCH_PRINT_MODULE_BOOK = "switch_print_module_book";
    //================================================================================
    //开关--流水记录
    int RECORD_TYPE_CREDIT = 1;
    /**
     * These credit and repay record types reuse 1 and 2 from RECORD_TYPE_INCOME and
     * RECORD_TYPE_SPENDING. Only the field being compared tells them apart.
     */
    int RECORD_TYPE_REPAY = 2;

    //劈杀
    //活动使用次数 1为启用 0 为关闭
    int MARKET_KILL_ACTIVITY_ENABLED = 1;
    /**
     * The enabled, verify and product flags in this block use 0 for the off or not-yet state. The
     * payment status group below starts at 1 instead.
     */
    int MARKET_KILL_ACTIVITY_DISABLE = 0;
    //活动核销 1为已核销 0 为未核销
    int MARKET_KILL_ACTIVITY_ISVERIFY = 1;
    int MARKET_KILL_ACTIVITY_NOVERIFY = 0;
    //商品使用状态 0为未到号 1为已到号
    int MARKET_KILL_PRODUCT_UNUESD = 0;
    int MARKET_KILL_PRODUCT_UESED = 1;
    //活动支付状态 1为已付款 2为未付款 3为退款
    int MARKET_KILL_ACTIVITY_PAID = 1;
    int MARKET_KILL_ACTIVITY_NON_PAYMENT = 2;
    int MARKET_KILL_ACTIVITY_REFOUND = 3;

    //双重点击清台功能标志
    int DOUBLE_CLICK_CLEAR_TALE = 1;
    //双重点击继续点餐功能标志
    int DOUBLE_CLICK_CONTINUE_ORDER = 2;
    //双重点击结账功能标志
    int DOUBLE_CLICK_CHECK_OUT = 3;

    //自取退款方式，1，原路退回，2，现金支付
    int TAKESELF_REFOUND_SAME_ROUTE = 1;
    int TAKESELF_REFOUND_CASH = 2;

    // 单价类型，1单价，2优惠，3折扣
    int PRODUCT_PRICE_PRICE = 1;
    int PRODUCT_PRICE_COUPON = 2;
    int PRODUCT_PRICE_DISCOUNT = 3;

    //固定ID
    long TEMP_PRODUCT_CATEGORY = 3398788999L;
    /**
     * Fixed ids. The four MAKE_ values are distinct from one another and from
     * TEMP_PRODUCT_CATEGORY. The L suffix on TEMP_PRODUCT_CATEGORY is required because its value
     * is above Integer.MAX_VALUE.
     */
    long MAKE_SERVER_ID = 666666L;
    long MAKE_TEMP_DISH_ID = 777777L;
    long MAKE_PACKAGE_ID = 888888L;
    long MAKE_FREIGHT_ID = 999999L;

    /**
     * Rounding modes as two-character codes. "00" means none, codes 01 to 03 share one unit and 04
     * to 06 another, and each group runs round, round up, round down. Compare with equals, since a
     * code parsed at run time is a different object from these interned constants.
     */
    String ACCURACY_TYPE_NONE = "00";
    String ACCURACY_TYPE_JIAO_ROUND = "01";
    String ACCURACY_TYPE_JIAO_ROUND_UP = "02";
    String ACCURACY_TYPE_JIAO_ROUND_DOWN = "03";
    String ACCURACY_TYPE_YUAN_ROUND = "04";
    String ACCURACY_TYPE_YUAN_ROUND_UP = "05";
    String ACCURACY_TYPE_YUAN_ROUND_DOWN = "06";

    //TCP层，tag
    String S_T_P_SYNC_CLIENT = "syncToClient";

    /**
     * The two sync tags are distinct strings, one for each direction, so a receiver can branch on
     * the tag text.
     */
    String S_T_P_SYNC_SERVER = "syncToServer";
    //当前分店
    String CUR_SUBBRANCH_KEY = "cur_subbranch_key";

    /**
     * A stored switch key name. Like the others, its text rather than its constant name is what
     * identifies the saved entry.
     */
    String SWITCH_AUTO_FOCUS = "switch_auto_focus";

    //员工账号订单筛选
    String ALL_STAFF_ACCOUNT = "all_staff_account";
    /**
     * Each filter id above has a display name below, paired in declaration order. The ids and
     * labels are separate strings, so changing a label leaves the id unchanged.
     */
    String PC_STAFF_ACCOUNT = "pc_staff_account";
    String PHONE_AND_EXTENTION_STAFF_ACCOUNT = "phone_and_extention_staff_accont";
    String ALL_STAFF_ACCOUNT_NAME = "全部订单";
    String PC_STAFF_ACCOUNT_NAME = "PC订单";
    String PHONE_AND_EXTENTION_STAFF_ACCOUNT_NAME = "手机和分机订单";

    //自取订单操作
    int ACTION_TAKESELF_CODE_CHECKOUT_ORDER = 1;
    /**
     * Self-take action codes 1 through 7 are distinct and start at 1, separate from the
     * ACTION_CODE_ order actions above even where numbers coincide.
     */
    int ACTION_TAKESELF_CODE_REFUSE_ORDER = 2;
    int ACTION_TAKESELF_CODE_EXTENSION_ORDER = 3;
    int ACTION_TAKESELF_CODE_ORDER_PRINT_SPIT = 4;
    int ACTION_TAKESELF_CODE_PRINT_CHECKOUT = 5;
    int ACTION_TAKESELF_CODE_CONFIRM_ORDER = 6;
    int ACTION_TAKESELF_CODE_TAKE_ORDER = 7;

    //优惠券类型
    int COUPON_TYPE_ONLINE = 1;
    /**
     * Coupon types 1 and 2 share numbers with other families. Compare them only against a coupon
     * type field.
     */
    int COUPON_TYPE_PAPER = 2;

    //银联
    String UNION_TYPE_KUAI_QIAN = "KQ";
    /**
     * Two-letter type codes, distinct from the longer phone-type string and the stored key name
     * that follow.
     */
    String UNION_TYPE_WANG_POS = "WP";
    //手机端类型
    String UNION_TYPE_PHONE_TYPE_QK = "kuaiqian";
    //存储当前机型代号
    String UNION_TYPE_KUAI_QIAN_COM = "union_type_kuai_qian_com";
    /**
     * A 0/1 flag with 0 meaning not paid, so an unset int reads as unpaid.
     */
    int IS_PAY_NO = 0;
    int IS_PAY_YES = 1;
    /**
     * A fixed source string sent or stored as-is. It is not a preference key.
     */
    String UNION_FROM_TYPE = "pc_server";

    /**
     * Names a stored entry. The password itself is not held in this constant.
     */
    String UNIT_PASSWORD = "unit_password";

//-----------提前预约后台----------start-----
    String[] BOOK_STATUS = new String[]{"待支付","待接单","预约成功","预约失败","已取消","已拒绝","已到店"};
    //待支付
    int BOOK_STATUS_WAIT_PAY = 0;
    //待接单
    int BOOK_STATUS_WAIT_LIST = 1;
    //预约成功
    int BOOK_STATUS_SUCCEED = 2;
    //预约失败
    int BOOK_STATUS_FAILURE = 3;
    //已取消
    int BOOK_STATUS_CANCEL = 4;
    //已拒绝
    int BOOK_STATUS_REFUSE = 5;
    //预定开台---已到店
    int BOOK_STATUS_ARRIVE = 6;
    // 在线预约
    int BOOK_TYPE_ON_LINE = 1;
    // 离线预约
    int BOOK_TYPE_OFF_LINE = 2;

    //商户营业时间设置中，营业时间类型 1营业时间 2配送时间 3预约时间
    int SUBBRANCH_BUSINESS_TIME_TYPE_BUSINESS = 1;
    /**
     * Business, delivery and booking time types are 1 to 3, and the time bucket continues the same
     * numbering at 4.
     */
    int SUBBRANCH_BUSINESS_TIME_TYPE_DELIVERY = 2;
    int SUBBRANCH_BUSINESS_TIME_TYPE_BOOK = 3;
    // 时间段 4
    int SUBBRANCH_BUSINESS_TIME_TYPE_TIME_BUCKET = 4;

    // 0 关闭，1开启
    int IS_USE_ALIPAY_CLOSE = 0;
    int IS_USE_ALIPAY_OPEN= 1;
//-----------提前预约后台----------end-----

    int CREDIT_ALL_USER =0;
    //待还款用户
    int CREDIT_AWAIT_DEBT_USER =1;
    //欠款用户
    int CREDIT_NOT_DEBT_USER =2;

    String SWITCH_CLEAR_TABLE = "switch_clear_table";

    String SWITCH_NOT_AUTO_PRINT_TOTAL_ORDER = "switch_auto_print_total_order";

    /**
     * A 1/0 flag whose default of 0 reads as not refunding to the origin.
     */
    int IS_REFUND_ORIGIN_TRUE = 1;
    int IS_REFUND_ORIGIN_FALSE = 0;

    /**
     * EAT_METHOD codes 1 and 2 have the same values as EAT_TYPE_EAT_FIRST and EAT_TYPE_PAY_FIRST,
     * and 3 adds the fast-food case, so the two families agree on their first two numbers.
     */
    int EAT_METHOD_EAT_PAY = 1;
    int EAT_METHOD_PAY_EAT = 2;
    int EAT_METHOD_FAST_FOOD = 3;

    /**
     * Connection kinds start at 1, so 0 matches neither IP nor USB.
     */
    int PRINTER_INTYPE_IP = 1;
    int PRINTER_INTYPE_USB = 2;

}
