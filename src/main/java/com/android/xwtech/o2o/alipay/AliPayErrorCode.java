package com.android.xwtech.o2o.alipay;

/**
 * 
 * 
 * @className: AliPayErrorCode
 * @Description: 阿里支付错误定义
 */
public interface AliPayErrorCode {

	/**
	 * Result codes returned by the Alipay SDK.
	 */
	int SUCCESS = 9000;// 订单支付成功

	int PROCESSING = 8000;// 正在处理中

	int FAILURE = 4000; // 订单支付失败

	int USER_CANCEL = 6001; // 用户中途取消

	int NETWORK_ERROR = 6002; // 网络连接出错
}
