/*
 * Holds the WeChat values: the app ID that AppRegister reads, plus an API key and a merchant
 * number.
 */
package com.android.xwtech.o2o.wxapi;

public class Constants {
    //app的appid
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //API密钥
    public static final String API_KEY = "YOUR_API_KEY";
    //财付通商户号
    public static final String MCH_ID= "YOUR_MCH_ID";

}
