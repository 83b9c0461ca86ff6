/*
 * Gathers the app's shared constants in one interface. They cover status and option codes,
 * payment, promotion and spec type keys, image side ratios, payment-provider settings, the server
 * base URL and the API paths grouped by feature. Interface fields are implicitly public, static
 * and final, so callers read them as Consts.NAME or by implementing the interface. Every value is
 * a compile-time constant, including those built with SERVER_URL +, so Java copies them into the
 * classes that read them, and changing one means recompiling those classes as well.
 */
package com.android.xwtech.o2o;

public interface Consts {

    /**
     * Favorite flag codes: 1 means the goods are in the favorites, 0 means they are not.
     */
    int FAVORTITE_STATUS_IS = 1;
    int FAVORTITE_STATUS_NOT = 0;

    // 购物车配送方式  1 配送  2自提
    int DELIVERY_OPTION_EXPRESS = 1;
    int DELIVERY_OPTION_SELF = 2;

    /**
     * Activity state codes are labels, not an ordering: ended is -1, below not-started at 0, so
     * comparing them numerically does not follow the timeline.
     */
    final static int ACTIVITY_STATUS_NOT_STARTED = 0;
    final static int ACTIVITY_STATUS_STARTED = 1;
    final static int ACTIVITY_STATUS_ENDED = -1;

    // 支付类型
    String PAY_TYPE_ALIPAY = "alipay";
    String PAY_TYPE_WEIXIN = "weixin";
    /**
     * Balance payment is the digit string "0", unlike the word keys of the other two types, so
     * match it with equals rather than by parsing a number.
     */
    String PAY_TYPE_BALANCE = "0";

    /**
     * Promotion type keys are plain strings, so matching them needs exact, case-sensitive
     * equality.
     */
    String PROMOTION_TYPE_SHIP_FEE = "ship_fee";    //  满.元免邮
    String PROMOTION_TYPE_DISCOUNT = "discount";     // 满.元减.元
    String PROMOTION_TYPE_PERCENT = "percent";      // 满.元享.折

    String GP_TYPE_SIZE = "size";   // 规格
    String GP_TYPE_COLOR = "color";   // 颜色


    // 签名密钥
    String SIGNATURE_KEY = "YOUR_SIGNATURE_KEY";

    /**
     * Image side ratios stored as floats: applied to a 1000-pixel side, 0.4802 gives 480.2 and the
     * activity ratio 0.32 gives 320.
     */
    float LENGTH_WIDTH_RATIO = 0.4802f;         // 商品详情产品图长度:宽度比
    float LENGTH_WIDTH_RADIO_ACTIVITY = 0.32f;  // 活动详情产品图长度:宽度比

    // 支付宝合作者身份ID
    String ALIPAY_DEFAULT_PARTNER = "YOUR_ALIPAY_PARTNER_ID";

    // 商家账号，用于支付宝网银登录
    String ALIPAY_SELLER_ID = "payment@seller.example";

    // 默认编码UTF-8
    String DEFAULT_ENCODING_CHARSET = "utf-8";

    // 公钥
    String ALIPAY_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

    String SERVER_URL = "http://api.shop.example/";    // 服务器

    /**
     * The INTERFACE_ paths and WEBCARD_BUY_WAYS carry no host. Only URL_ABOUT_FUND, URL_SIGN and
     * URL_GIFT_EXCHANGE are built on SERVER_URL here. Most paths end in a /get or /post segment.
     */
    String INTERFACE_VERSION = "version/info/get";  // 获取版本信息



    /**
     * 登录注册
     */

    String INTERFACE_LOGIN = "users/login/post";    // 登录
    String INTERFACE_REGISTER = "users/reg/post";   // 注册
    String INTERFACE_SMS = "users/sms/get";         // 获取验证码
    String INTERFACE_ACCEPT_NEXT = "users/captcha/post";   // 提交验证码
    String INTERFACE_PASSWORD_Find = "users/find/post"; // 找回密码


    /**
     * 分类
     */
    String INTERFACE_GOODS_CATEGORY = "goods/category/get"; // 带品牌商分类
    String INTERFACE_GOODS_CATEGORY_SALES = "goods/category_sale/get";      // 获取各分类下特卖商品
    String INTERFACE_BRAND_SALES = "goods/brand_sale/get";                  // 获取品牌特卖信息


    /**
     * 商品
     */
    String INTERFACE_GOODS_DETAILS = "goods/salegood_detail/get";   // 商品详情
    String INTERFACE_ACTIVITIES_EXTENTION = "goods/activities/get"; // 优惠活动
    String INTERFACE_COUPONS_PROMOTION = "promotion/coupons/get"; // 优惠券
    String INTERFACE_PROMOTION_SAVE = "promotion/shopcart_info/get"; // 本单最多可优惠
    String INTERFACE_GOODS_STOCK = "goods/salegood_props_stock/get";    // 获取商品指定规格的库存
    String INTERFACE_TODAY_SALES_LISTS = "goods/sale_today_lists/get";  // 获取当天特卖的分类列表
    String INTERFACE_UPCOMING_SALES = "goods/sale_coming_lists/get";    // 获取即将特卖的分类列表
    String INTERFACE_NEARBY_SALES = "goods/sale_stores/get";            // 获取指定地址附近的门店
    String INTERFACE_BRAND_LIST = "goods/brands/get";          // 获取品牌列表
    String INTERFACE_STORE_LIST = "stores/mall/get";                     // 所有门店列表


    /**
     * 收货地址
     */
    String INTERFACE_ADDRESS_CLOSE = "users/shipping_setting/post";     // 关闭和开启收货地址
    String INTERFACE_ADDRESS_LISTS = "users/shipping/get";              // 收货地址列表
    String INTERFACE_ADDRESS_DELETE = "users/del_shipping/get";         // 删除收货地址
    String INTERFACE_ADDRESS_ADD_OR_MODIFY = "users/save_shipping/post";     // 新增或修改收货地址
    String INTERFACE_ADDRESS_DETAILS = "users/shipping_detail/get";          // 收货地址详情


    /**
     * 购物车
     */
    String INTERFACE_CART_LIST = "users/shopcart/get";                  // 购物车列表
    String INTERFACE_CART_ADD = "users/add_shopcart/post";                  // 添加购物车
    String INTERFACE_CART_RE_ADD = "users/reladd_shopcart/post";    // 从收藏夹添加商品至购物车
    String INTERFACE_CART_DELETE = "users/del_shopcart/get";                // 删除购物车
    String INTERFACE_CART_NUMBER = "users/shopcart_goods/get";         // 获取购物车数量
    String INTERFACE_CART_DISABLE = "users/disable_shopcart/post";        // 修改购物车产品的状态
    String INTERFACE_CART_NUMBER_CHANGED = "users/shopcart_goods_number/post";      // 修改购物车数量
    String INTERFACE_GET_TICKET = "orders/update_invoice/post";      // 获取发票

    /**
     * 优惠券
     */
    String INTERFACE_COUPONS_LISTS = "users/coupons/get";                // 获取优惠券列表
    String INTERFACE_COUPONS_DETAILS = "users/coupons_detail/get";       // 获取优惠券详情


    /**
     * 邮积分
     */
    String INTERFACE_ACCOUNT_DETAILS = "users/account_log/get";   // 邮积分明细
    String INTERFACE_SIGN_ACCOUNT = "users/sign_account/get";       // 领取邮积分
    String INTERFACE_REWARD_RECORD = "users/lotterys/get";          // 邮积分记录查询


    /**
     * 微信会员卡
     */
    String INTERFACE_CARD_BUY = "webcards/pay/post";                    // 购买微信会员卡
    String INTERFACE_CARD_CHARGE = "webcards/add/post";                 // 充值微信卡
    String INTERFACE_CARD_LIST = "webcards/lists/get";                  // 微信会员卡列表
    String INTERFACE_CARD_DETAILS = "webcards/info/get";                // 卡详情
    String INTERFACE_CARD_SEND = "webcards/send/post";                  // 转增
    String INTERFACE_CARD_ACCEPT = "webcards/receive_list/get";         // 待我接受的微信卡
    String INTERFACE_CARD_GET = "webcards/receive/post";                // 接受
    /**
     * Holds the same path as INTERFACE_ACCEPT_NEXT, but as a separate constant, so editing one
     * leaves the other at the old path.
     */
    String INTERFACE_CARD_NEXT = "users/captcha/post";                  // 微信卡转增 提交验证码
    String WEBCARD_BUY_WAYS = "webcards/payment/get";                  // 微信卡支付方式
    String INTERFACE_UPDATE_CARDS_STATUS = "webcards/update_pay/post";        // 微信会员卡更新支付状态
    /**
     * Holds exactly the same string as INTERFACE_UPDATE_CARDS_STATUS, so moving that endpoint
     * means editing both constants.
     */
    String INTERFACE_WEI_CARD_UPDATE_ORDER_STATUS = "webcards/update_pay/post";   // 微信卡更新支付状态
    String URL_ABOUT_FUND = SERVER_URL + "html/about_365.php?width=";      // 关于365基金
    String INTERFACE_FUND_STATUS = "fund/fund_disabled/get";                // 365基金状态


    /**
     * 订单
     */
    String INTERFACE_ORDER_LISTS = "orders/lists/get";                  // 订单列表
    String INTERFACE_ORDER_DELETE = "orders/order_cancel/get";          // 删除订单
    String INTERFACE_ORDER_DETAILS = "orders/detail/get";               // 订单详情
    String INTERFACE_ORDER_COUPONS = "orders/goods_coupon/get";               // 订单发放的优惠券
    String INTERFACE_PAYMENTS = "orders/payment/get";                   // 订单支付方式
    String INTERFACE_SHIPPINGS = "orders/shippings/get";                   // 获取配送方式
    String INTERFACE_UPDATE_ORDER_STATUS = "orders/update_order/post";                 // 更新订单状态
    String INTERFACE_PAY_INFO = "orders/pay_info/get";                 // 获取支付信息
    String INTERFACE_RE_PAY = "orders/re_pay/get";                 // 获取继续支付方式
    String INTERFACE_WX_PAY = "orders/wx_pay/get";                 // 微信支付


    /**
     * 我的收藏
     */
    String INTERFACE_FAVORITE_DELETE = "users/del_favgoods/get";                // 删除收藏
    String INTERFACE_FAVORITE_ADD = "users/add_favgoods/post";                  // 收藏商品
    String INTERFACE_FAVORITE_CANCEL = "users/favgoods_cancel/get";             // 取消收藏商品
    String INTERFACE_FAVORITE_LIST = "users/favgoods/get";                      // 我的收藏夹
    String INTERFACE_MY_WALLET = "users/wallet/get";                      // 我的钱包
    String INTERFACE_MY_CARD = "webcards/my_list/get";                      // 我的微信卡
    String INTERFACE_IS_FAVORITE_GOODS = "users/is_favgoods/get";               // 是否收藏商品

    /**
     * 其他接口
     */
    String INTERFACE_SUBMIT_OPINION = "feedback/add/post";  // 意见反馈
    String INTERFACE_UPLOAD_IMAGE = "users/avator/post";    // 上传头像
    String INTERFACE_LEFT_NEWS = "version/news/get";    // 今日资讯
    /**
     * Unlike the other paths it has no /get or /post segment; INTERFACE_LEFT_NEWS above is this
     * path with /get added.
     */
    String INTERFACE_NEWS = "version/news";    // 所有资讯
    String INTERFACE_BIND_VIP = "users/bind_vip/post";    // 绑定VIP卡
    String INTERFACE_ADS_GET = "version/app_ads/get";    // 获取广告


    /**
     * These are full URLs rather than relative paths, and each ends in a slash.
     */
    String URL_SIGN = SERVER_URL + "point/sign/";     // 签到
    String URL_GIFT_EXCHANGE = SERVER_URL + "point/gifts/";     // 积分礼品兑换
}
