/*
 * Builds signed Volley requests for the mall's HTTP API, with one static factory per endpoint and
 * no state kept between calls. Each factory fills a fresh HashMap of form parameters. It then
 * turns the endpoint path and that map into signing content through
 * SignatureUtils.getUnsignedContent, passes that content through EncryptUtils.HMAC_SHA1 with a
 * fixed key string, and only then stores the result under "sign". The finished map, the caller's
 * listeners and the full URL go into a CustomRequest, or into a CustomJSONRequest for the single
 * endpoint that answers with JsonResponse, and every factory uses Method.POST. Nothing is sent
 * here: the caller gets the request object back and decides when to queue it.
 */
package com.android.xwtech.o2o.volley;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.model.CardBuy;
import com.android.xwtech.o2o.utils.EncryptUtils;
import com.android.xwtech.o2o.utils.SignatureUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static factories with no fields. Each call allocates its own parameter map and hands
 * it to the request it returns, so concurrent or repeated calls never share or leak parameters
 * into one another.
 */
public class RequestCreator {

    /**
     * Creates the request for the "users/sms/get" path. It carries the mobile number and, in one
     * case only, an is_exist flag, and the reply reaches listener as a JSONObject.
     */
    public static BaseCustomRequest<JSONObject> sendSMS(String u_mobile, int isExist,
            Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        // Only the value 1 is sent. An isExist of 1 yields "is_exist" = "1", while 0 or any other
        // number leaves the key out, so the flag is then also absent from the signed content.
        if (isExist == 1) {
            params.put("is_exist", String.valueOf(isExist));
        }
        params.put("u_mobile", u_mobile);

        if (isExist == 1) {
            params.put("is_exist", String.valueOf(isExist));
        }
        String sign;
        String url = "http://api.mall.example/users/sms/get";
        // The signing content is derived from the path without its host, here "users/sms/get",
        // plus the parameters gathered so far. Every key must therefore be in the map before this
        // call to be covered by the signature.
        sign = SignatureUtils.getUnsignedContent("users/sms/get", params);

        // The same variable first holds the unsigned content and then its keyed digest. The key
        // string is the same literal in every factory, so changing it means changing it everywhere
        // at once.
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        // "sign" is added last, after the digest is computed, so the signature never covers
        // itself. A parameter put after this line would travel to the server but not be part of
        // what was signed.
        params.put("sign", sign);

        // The map passes into the request together with both listeners. The path ends in "/get",
        // yet the method is POST, as it is for every factory in this class.
        CustomRequest request = new CustomRequest(params, listener,
                Method.POST, url, errorListener);

        return request;

    }

    /**
     * Sends mobile, password and captcha to "users/reg/post". All three strings go in as given,
     * with no trimming or empty checks, and a null argument becomes a null map value.
     */
    public static BaseCustomRequest<JSONObject> register(String u_mobile, String u_pwd,
            String captcha, Listener<JSONObject> listener, ErrorListener errorListener) {
        String sign;

        Map<String, String> params = new HashMap<String, String>();

        params.put("u_mobile", u_mobile);
        params.put("u_pwd", u_pwd);
        params.put("captcha", captcha);
        // baseUrl must match the path part of url exactly, because the signature is computed from
        // baseUrl while the request goes to url. Changing one without the other would sign a
        // different endpoint than the one actually called.
        String baseUrl = "users/reg/post";
        String url = "http://api.mall.example/users/reg/post";

        sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");

        params.put("sign", sign);
        CustomRequest request = new CustomRequest(params, listener, Method.POST, url,
                errorListener);

        return request;
    }

    /**
     * Logs in with u_name and u_pwd. Unlike register, the identity is sent under "u_name" rather
     * than "u_mobile", so the caller chooses what value to put there.
     */
    public static BaseCustomRequest<JSONObject> login(String u_name, String u_pwd,
            Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        String sign;
        params.put("u_name", u_name);
        params.put("u_pwd", u_pwd);
        String baseUrl = "users/login/post";

        // The content is built from "users/login/post" and the two credential keys. Both
        // credentials are part of the signed material as well as of the request body.
        sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");

        params.put("sign", sign);
        // Here the URL is assigned after signing. The order does not change the signature, because
        // only baseUrl and params feed it.
        String url = "http://api.mall.example/users/login/post";
        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;

    }

    /**
     * Binds the member mobile "m_mobile" to the user "u_id" at "users/bind_vip/post". u_id arrives
     * as a String, so the caller is responsible for its formatting, and that text is signed
     * exactly as passed.
     */
    public static BaseCustomRequest<JSONObject> bindVip(String m_mobile,
            String u_id, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("m_mobile", m_mobile);
        params.put("u_id", u_id);
        String baseUrl = "users/bind_vip/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        String url = "http://api.mall.example/users/bind_vip/post";
        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Sends m_mobile and u_id to "users/find/post", the same path that find uses with a different
     * parameter set (u_mobile, u_pwd, captcha). The two factories produce different signatures
     * because their maps differ even though the path is shared.
     */
    public static BaseCustomRequest<JSONObject> retrievePassword(String m_mobile,
            String u_id, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("m_mobile", m_mobile);
        params.put("u_id", u_id);
        String baseUrl = "users/find/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        String url = "http://api.mall.example/users/find/post";
        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    // 推广活动
    public static BaseCustomRequest<JSONObject> extensionActivities(int resolution,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        // Paging is fixed to the first page of five items, and only the resolution varies. That
        // resolution is sent under "size", so 1080 becomes "1080", and the three values are all
        // signed.
        Map<String, String> params = new HashMap<String, String>();

        params.put("page", String.valueOf(1));
        params.put("per_page", String.valueOf(5));
        params.put("size", String.valueOf(resolution));

        String baseUrl = "goods/activities/get";
        String url = "http://api.mall.example/goods/activities/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Builds a CustomJSONRequest instead of a CustomRequest, the only factory here to do so. Its
     * listener must therefore accept JsonResponse rather than JSONObject, and swapping the request
     * class would require changing the return type too.
     */
    public static BaseCustomRequest<JsonResponse> todaySalesList(int page, int per_page,
            int resolution,
            Listener<JsonResponse> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        // page, per_page and resolution are sent as decimal strings. For example, page 2, per_page
        // 20 and resolution 720 give "2", "20" and "720", with no bounds check, so 0 or negative
        // values pass through unchanged.
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(per_page));
        params.put("size", String.valueOf(resolution));

        String baseUrl = "goods/sale_today_lists/get";
        String url = "http://api.mall.example/goods/sale_today_lists/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JsonResponse> request = new CustomJSONRequest(params, listener,
                Method.POST, url, errorListener);
        return request;
    }

    // 订单
    public static BaseCustomRequest<JSONObject> getOrderList(int id, int page,
            int type,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        // Fetches one page of a user's orders. The page size is fixed at the string "10", while
        // the page number is taken from the caller as given.
        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(id));
        params.put("per_page", "10");
        params.put("page", String.valueOf(page));
        // A type of 0 means no filter: the key is left out entirely, so the request and its
        // signature match an unfiltered call. Any other value, including a negative one, is sent,
        // so -1 becomes "-1".
        if (type != 0) {
            params.put("type", String.valueOf(type));
        }


        String baseUrl = "orders/lists/get";
        String url = "http://api.mall.example/orders/lists/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    // 新加地址或者修改地址
    public static BaseCustomRequest<JSONObject> saveOrChangeAddress(int id,
            String name, int provience, int city,
            int district, String address, String phone,
            String code,
            String usid, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        // Saves a shipping address through "users/save_shipping/post". us_id is put from usid on
        // every call, even when usid is null or empty, so this one call path serves both adding
        // and editing, depending on the usid value the caller passes.
        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(id));
        params.put("us_name", name);
        // The region codes are ints and go out as decimal strings. Name, address, phone and zip
        // code go in unchanged, and a null String becomes a null map value.
        params.put("us_province", String.valueOf(provience));
        params.put("us_city", String.valueOf(city));
        params.put("us_district", String.valueOf(district));
        params.put("us_address", address);
        params.put("us_phone", phone);
        params.put("us_zipcode", code);
        params.put("us_id", usid);

        String baseUrl = "users/save_shipping/post";
        String url = "http://api.mall.example/users/save_shipping/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    // 商品详情
    public static BaseCustomRequest<JSONObject> goodsDetails(String goods_id,
            int screenWidth, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        // Requests goods details with the screen width sent as "size", so 1440 becomes "1440".
        // goods_id is passed through as a string without checks.
        Map<String, String> params = new HashMap<String, String>();

        params.put("goods_id", goods_id);
        params.put("size", String.valueOf(screenWidth));

        String baseUrl = "goods/salegood_detail/get";
        String url = "http://api.mall.example/goods/salegood_detail/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Looks up stock for one goods item under a chosen set of properties. It sends goods_id plus
     * every entry of value, so a map of {"color": "3", "size": "2"} yields three signed keys
     * before "sign" is added.
     */
    public static BaseCustomRequest<JSONObject> queryGoodsStock(String goods_id,
            HashMap<String, String> value, Listener<JSONObject> listener,
            ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("goods_id", goods_id);
        // value must not be null, because keySet() is called on it directly. An empty map sends
        // goods_id alone.
        Iterator iterator = value.keySet().iterator();
        while (iterator.hasNext()) {
            // Keys come from a raw Iterator and are cast to String. A key equal to "goods_id"
            // replaces the argument set above, and a key "sign" would be overwritten by the digest
            // below.
            String key = (String) iterator.next();
            String propValue = value.get(key);
            params.put(key, propValue);
        }
        String baseUrl = "goods/salegood_props_stock/get";
        String url = "http://api.mall.example/goods/salegood_props_stock/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Submits mobile, new password and the SMS captcha (the message argument) to
     * "users/find/post". The map keys are the same as register's and only the path differs, so the
     * same three values sign differently for the two endpoints.
     */
    public static BaseCustomRequest<JSONObject> find(String mobile, String pwd,
            String message, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("u_mobile", mobile);
        params.put("u_pwd", pwd);
        params.put("captcha", message);

        String baseUrl = "users/find/post";
        String url = "http://api.mall.example/users/find/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Lists coming sales for a given day value and image size. Both ints go out as strings, so
     * size 720 and day 1 become "720" and "1".
     */
    public static BaseCustomRequest<JSONObject> upcommingSaleList(int size, int day,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("size", String.valueOf(size));
        params.put("day", String.valueOf(day));

        String baseUrl = "goods/sale_coming_lists/get";
        String url = "http://api.mall.example/goods/sale_coming_lists/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Coordinates and distance are passed as strings exactly as the caller formats them, and they
     * are signed in that textual form. For example, "12.50" and "12.5" give different signatures
     * even though the numbers are equal.
     */
    public static BaseCustomRequest<JSONObject> nearbySaleList(int screenWidth, String mapx,
            String mapy, String distance, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("size", String.valueOf(screenWidth));
        params.put("mapx", mapx);
        params.put("mapy", mapy);
        params.put("distance", distance);

        String baseUrl = "goods/sale_stores/get";
        String url = "http://api.mall.example/goods/sale_stores/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    // 精选品牌列表接口
    public static BaseCustomRequest<JSONObject> brands(Listener<JSONObject> listener,
            ErrorListener errorListener) {
        // No parameters are added, so the signing content comes from the path and an empty map.
        // "sign" ends up the only key in the request body.
        Map<String, String> params = new HashMap<String, String>();

        String baseUrl = "goods/brands/get";
        String url = "http://api.mall.example/goods/brands/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    // 品牌闪购接口
    public static BaseCustomRequest<JSONObject> brandSales(int page, int per_page,
            int screenWidth, String sortKey,
            String sortType, String brand_id, String mapX, String mapY,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        // Combines paging, image size, sorting, brand and location in one request. sortKey goes
        // under "type" and sortType under "sort", so the argument names do not match the keys they
        // fill.
        Map<String, String> params = new HashMap<String, String>();

        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(per_page));
        params.put("size", String.valueOf(screenWidth));
        params.put("type", sortKey);
        params.put("sort", sortType);
        params.put("br_id", brand_id);
        params.put("mapx", mapX);
        params.put("mapy", mapY);
        String baseUrl = "goods/brand_sale/get";
        String url = "http://api.mall.example/goods/brand_sale/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    // 加入购物车
    public static BaseCustomRequest<JSONObject> addCart(int user_id,String goods_id,
            String product_id, String u_app_logintoken, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        // Adds a goods and product pair to a user's cart, authenticated by u_app_logintoken. The
        // user id is an int that is converted to text, while the two item ids are taken as
        // strings.
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(user_id));
        params.put("goods_id", goods_id);
        params.put("product_id", product_id);
        params.put("u_app_logintoken", u_app_logintoken);
        // timestamp is the current time in whole seconds. A currentTimeMillis of 12,345,678
        // divided by 1000L gives 12345, dropping the remaining 678 ms. Because it is signed, two
        // otherwise identical calls made in different seconds carry different signatures.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        String baseUrl = "users/add_shopcart/post";
        String url = "http://api.mall.example/users/add_shopcart/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    /**
     * Removes cart entry sc_id for a user, sending the token and user id with it. Unlike addCart,
     * no timestamp is included, so repeated calls with the same arguments sign the same way.
     */
    public static BaseCustomRequest<JSONObject> deleteCart(String sc_id, int user_id,
            String u_app_logintoken, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(user_id));
        params.put("u_app_logintoken", u_app_logintoken);
        params.put("sc_id", sc_id);
        String baseUrl = "users/del_shopcart/get";
        String url = "http://api.mall.example/users/del_shopcart/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Requests the cart contents for a user id. Only "user_id" is signed, and no login token is
     * sent.
     */
    public static BaseCustomRequest<JSONObject> CartList(int uid,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(uid));
        String baseUrl = "users/shopcart/get";
        String url = "http://api.mall.example/users/shopcart/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    /**
     * Sends the same single "user_id" parameter as CartList but to "users/shopcart_goods/get".
     * Only the path differs, and that alone changes the signature.
     */
    public static BaseCustomRequest<JSONObject> CartNumber(int uid,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(uid));
        String baseUrl = "users/shopcart_goods/get";
        String url = "http://api.mall.example/users/shopcart_goods/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    /**
     * Sets the quantity of one product in a user's cart. goods_number is sent as given, so 0 or a
     * negative number reaches the server without any check here.
     */
    public static BaseCustomRequest<JSONObject> CartNumberChanged(int uid,
            String product_id, int goods_number,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(uid));
        params.put("product_id", product_id);
        params.put("goods_number", String.valueOf(goods_number));
        String baseUrl = "users/shopcart_goods_number/post";
        String url = "http://api.mall.example/users/shopcart_goods_number/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    /**
     * Requests one order's details. order_id is a string that is sent unchanged, with no empty
     * check.
     */
    public static BaseCustomRequest<JSONObject> getOrderDetails(String order_id,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("order_id", order_id);
        String baseUrl = "orders/detail/get";
        String url = "http://api.mall.example/orders/detail/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    /**
     * Requests a category listing. When no cat_id is given, the request carries only "sign".
     */
    public static BaseCustomRequest<JSONObject> goodsCategory(String cat_id,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        // TextUtils.isEmpty treats both null and "" as empty, so either one omits "cat_id". A
        // value such as "0" is not empty and is sent.
        if (!TextUtils.isEmpty(cat_id)) {
            params.put("cat_id", cat_id);
        }
        String baseUrl = "goods/category/get";
        String url = "http://api.mall.example/goods/category/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;

    }

    /**
     * Requests paged sales within one category. cat_id is put unconditionally here, unlike in
     * goodsCategory, so a null argument becomes a null map value instead of being omitted.
     */
    public static BaseCustomRequest<JSONObject> goodsCategorySales(int page, int per_page,
            int size,
            String cat_id, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(per_page));
        params.put("size", String.valueOf(size));
        params.put("cat_id", cat_id);

        String baseUrl = "goods/category_sale/get";
        String url = "http://api.mall.example/goods/category_sale/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Lists a user's shipping addresses, keyed by "u_id" from the int id.
     */
    public static BaseCustomRequest<JSONObject> getAddressList(int id, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(id));

        String baseUrl = "users/shipping/get";
        String url = "http://api.mall.example/users/shipping/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);
        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * used is sent under "isused" exactly as given, so 0 becomes "0" and 1 becomes "1". No value
     * is filtered out, not even 0.
     */
    public static BaseCustomRequest<JSONObject> getMyCouponList(int id, int used, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(id));
        params.put("isused", String.valueOf(used));

        String baseUrl = "users/coupons/get";
        String url = "http://api.mall.example/users/coupons/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Marks goods as a favourite for a user. Unlike isFavoriteGoods, this call includes the login
     * token.
     */
    public static BaseCustomRequest<JSONObject> addFavorite(int user_id, String goods_id, String u_app_logintoken, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(user_id));
        params.put("goods_id", goods_id);
        params.put("u_app_logintoken", u_app_logintoken);

        String baseUrl = "users/add_favgoods/post";
        String url = "http://api.mall.example/users/add_favgoods/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Sends the same three keys as addFavorite to "users/favgoods_cancel/get". Only the path
     * differs, which gives a different signature for identical arguments.
     */
    public static BaseCustomRequest<JSONObject> cancelFavorite(int user_id, String goods_id, String u_app_logintoken, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(user_id));
        params.put("goods_id", goods_id);
        params.put("u_app_logintoken", u_app_logintoken);

        String baseUrl = "users/favgoods_cancel/get";
        String url = "http://api.mall.example/users/favgoods_cancel/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * The plural argument ufg_ids is stored under the singular key "ufg_id". Whatever list format
     * the caller builds is sent and signed as one string.
     */
    public static BaseCustomRequest<JSONObject> deleteFavorite(int user_id, String u_app_logintoken, String ufg_ids, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(user_id));
        params.put("ufg_id", ufg_ids);
        params.put("u_app_logintoken", u_app_logintoken);

        String baseUrl = "users/del_favgoods/get";
        String url = "http://api.mall.example/users/del_favgoods/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Lists a user's favourites, sending user_id together with its login token.
     */
    public static BaseCustomRequest<JSONObject> favoriteList(int user_id, String u_app_logintoken, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(user_id));
        params.put("u_app_logintoken", u_app_logintoken);

        String baseUrl = "users/favgoods/get";
        String url = "http://api.mall.example/users/favgoods/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Asks whether goods_id is a favourite of user_id. No token is sent with this request.
     */
    public static BaseCustomRequest<JSONObject> isFavoriteGoods(int user_id, String goods_id, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(user_id));
        params.put("goods_id", goods_id);

        String baseUrl = "users/is_favgoods/get";
        String url = "http://api.mall.example/users/is_favgoods/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests one coupon's details by cp_id, sent as given.
     */
    public static BaseCustomRequest<JSONObject> getCouponDetails(String cp_id, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("cp_id", cp_id);

        String baseUrl = "users/coupons_detail/get";
        String url = "http://api.mall.example/users/coupons_detail/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * The avatar travels as a string form value under "u_avator", so the caller must supply it as
     * text before calling. The whole string is part of the signed content, so even a large value
     * is fed through the signer.
     */
    public static BaseCustomRequest<JSONObject> upLoadImage(int u_id, String u_avator,
            Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(u_id));
        params.put("u_avator", u_avator);

        String baseUrl = "users/avator/post";
        String url = "http://api.mall.example/users/avator/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;

    }

    /**
     * Deletes an address by an int us_id, which is converted to text. getAddressDetails takes the
     * same key as a String instead.
     */
    public static BaseCustomRequest<JSONObject> deleteAddress(int usid,
            Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("us_id", String.valueOf(usid));

        String baseUrl = "users/del_shipping/get";
        String url = "http://api.mall.example/users/del_shipping/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;

    }

    /**
     * Requests one address by us_id, a String passed through unchanged.
     */
    public static BaseCustomRequest<JSONObject> getAddressDetails(String usid,
            Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("us_id", usid);

        String baseUrl = "users/shipping_detail/get";
        String url = "http://api.mall.example/users/shipping_detail/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Makes address usid the shipping setting for user uid. Both ids are ints converted with
     * String.valueOf.
     */
    public static BaseCustomRequest<JSONObject> setShipAddress(int uid, int usid, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("us_id", String.valueOf(usid));
        params.put("u_id", String.valueOf(uid));

        String baseUrl = "users/shipping_setting/post";
        String url = "http://api.mall.example/users/shipping_setting/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests the reward record list. The int id goes under "user_id", not "u_id".
     */
    public static BaseCustomRequest<JSONObject> getRewardRecordList(int id, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(id));

        String baseUrl = "users/lotterys/get";
        String url = "http://api.mall.example/users/lotterys/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Builds the payment-info request for an order. pay_client, pay_type, goods, fund, order_type
     * and u_id are always put, and the remaining strings are put only when non-empty.
     */
    public static BaseCustomRequest<JSONObject> payInfo(String pay_type, String goods, double fund, String os_address, String os_receiver, String os_phone, int order_type, int uid, String store_id, String memo, String promotion_type, String amount, String coupons, String balance, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        // pay_client is fixed to "andr" for every call of this method. buyCard instead takes this
        // value from its caller.
        params.put("pay_client", "andr");
        params.put("pay_type", pay_type);
        params.put("goods", goods);
        // fund uses String.valueOf(double), so 12.5 becomes "12.5" and 10 becomes "10.0". A whole
        // amount therefore carries ".0" into the signed content.
        params.put("fund", String.valueOf(fund));
        // Each optional string is checked with TextUtils.isEmpty: null or "" leaves the key out,
        // while anything else, including " ", is sent. For example, a memo of "" adds nothing, and
        // "x" adds "memo" = "x".
        if (!TextUtils.isEmpty(os_address)) {
            params.put("os_address", os_address);
        }
        if (!TextUtils.isEmpty(os_receiver)) {
            params.put("os_receiver", os_receiver);
        }
        if (!TextUtils.isEmpty(os_phone)) {
            params.put("os_phone", os_phone);
        }

        // order_type and u_id are sent even when they are 0, because neither is checked.
        params.put("order_type", String.valueOf(order_type));
        params.put("u_id", String.valueOf(uid));
        if (!TextUtils.isEmpty(store_id)) {
            params.put("store_id", store_id);
        }

        if (!TextUtils.isEmpty(memo)) {
            params.put("memo", memo);
        }
        if (!TextUtils.isEmpty(promotion_type)) {
            params.put("promotion_type", promotion_type);
        }
        if (!TextUtils.isEmpty(amount)) {
            params.put("amount", amount);
        }
        if (!TextUtils.isEmpty(coupons)) {
            params.put("coupons", coupons);
        }
        if (!TextUtils.isEmpty(balance)) {
            params.put("balance", balance);
        }

        String baseUrl = "orders/pay_info/get";
        String url = "http://api.mall.example/orders/pay_info/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Asks for payment of an existing order_sn again, with a pay type and amount. The amount is a
     * preformatted string, not a double, so it is signed exactly as the caller wrote it.
     */
    public static BaseCustomRequest<JSONObject> rePay(String pay_type, String order_sn, String amount, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("pay_type", pay_type);
        params.put("order_sn", order_sn);
        params.put("amount", amount);

        String baseUrl = "orders/re_pay/get";
        String url = "http://api.mall.example/orders/re_pay/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * The branch is chosen by the static MainApplication.sMapX, not by the mapx argument. Whatever
     * that static holds at call time decides which coordinates are sent.
     */
    public static BaseCustomRequest<JSONObject> getStoreList(String mapx, String mapy, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        // When MainApplication.sMapX is null or empty, both coordinates are sent as "0" and both
        // arguments are ignored. Otherwise the arguments are sent as given, even if they
        // themselves are empty.
        if (TextUtils.isEmpty(MainApplication.sMapX)) {
            params.put("mapx", "0");
            params.put("mapy", "0");
        } else {
            params.put("mapx", mapx);
            params.put("mapy", mapy);
        }

        String baseUrl = "stores/mall/get";
        String url = "http://api.mall.example/stores/mall/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Sends only the user id under "user_id" to "users/disable_shopcart/post".
     */
    public static BaseCustomRequest<JSONObject> disableCart(int uid, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(uid));

        String baseUrl = "users/disable_shopcart/post";
        String url = "http://api.mall.example/users/disable_shopcart/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;

    }

    /**
     * Like addCart, this signs a timestamp in whole seconds, but the only other key it sends is
     * user_id.
     */
    public static BaseCustomRequest<JSONObject> reAddCart(int uid, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(uid));
        // The timestamp is truncated, not rounded, by the integer division. A value of 9,999 ms
        // gives 9.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));

        String baseUrl = "users/reladd_shopcart/post";
        String url = "http://api.mall.example/users/reladd_shopcart/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Updates an order's pay status. The int pay_status becomes text, so 1 becomes "1", and
     * order_sn is sent unchanged.
     */
    public static BaseCustomRequest<JSONObject> changeOrderStatus(String order_sn, int pay_status, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("order_sn", order_sn);
        params.put("pay_status", String.valueOf(pay_status));

        String baseUrl = "orders/update_order/post";
        String url = "http://api.mall.example/orders/update_order/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Updates a card payment status. u_id is a String here, while most factories take an int user
     * id and format it themselves.
     */
    public static BaseCustomRequest<JSONObject> changeWeiCardPayStatus(String uid, int pay_status, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", uid);
        params.put("pay_status", String.valueOf(pay_status));

        String baseUrl = "webcards/update_pay/post";
        String url = "http://api.mall.example/webcards/update_pay/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Queries the fund state for a user, sending the int uid under "user_id".
     */
    public static BaseCustomRequest<JSONObject> queryFundStatus(int uid, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", String.valueOf(uid));

        String baseUrl = "fund/fund_disabled/get";
        String url = "http://api.mall.example/fund/fund_disabled/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Sends a goods description string built by the caller. It is signed as one value, so its
     * exact formatting matters to the signature.
     */
    public static BaseCustomRequest<JSONObject> queryPromotionSave(String goods, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("goods", goods);

        String baseUrl = "promotion/shopcart_info/get";
        String url = "http://api.mall.example/promotion/shopcart_info/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;

    }

    /**
     * Sends order_sn to "orders/order_cancel/get". The path differs from the method name, so it is
     * the path that decides the server action.
     */
    public static BaseCustomRequest<JSONObject> deleteSingleOrder(String orderSn, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("order_sn", orderSn);

        String baseUrl = "orders/order_cancel/get";
        String url = "http://api.mall.example/orders/order_cancel/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Sends the five feedback fields without checks. id goes under "fb_u_id", so empty strings are
     * sent as empty values while nulls become null map values.
     */
    public static BaseCustomRequest<JSONObject> feedback(String fb_content, String fb_contact, String id, String fb_from_device, String fb_version, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("fb_content", fb_content);
        params.put("fb_contact", fb_contact);
        params.put("fb_u_id", id);
        params.put("fb_from_device", fb_from_device);
        params.put("fb_version", fb_version);

        String baseUrl = "feedback/add/post";
        String url = "http://api.mall.example/feedback/add/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;


    }

    /**
     * Sends no parameters, so "sign" is the only key in the request body.
     */
    public static BaseCustomRequest<JSONObject> version(Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        String baseUrl = "version/info/get";
        String url = "http://api.mall.example/version/info/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * goods_ids is one caller-built string. Any separator inside it is part of the signed value.
     */
    public static BaseCustomRequest<JSONObject> getShippings(String goods_ids, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("goods_ids", goods_ids);

        String baseUrl = "orders/shippings/get";
        String url = "http://api.mall.example/orders/shippings/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Sends no parameters, so "sign" is the only key sent to "webcards/payment/get".
     */
    public static BaseCustomRequest<JSONObject> getPayments(Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        String baseUrl = "webcards/payment/get";
        String url = "http://api.mall.example/webcards/payment/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests the coupons usable for a goods string and a user. The int uid is sent under
     * "user_id".
     */
    public static BaseCustomRequest<JSONObject> getCouponsByGoods(String goods, int uid, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("goods", goods);
        params.put("user_id", String.valueOf(uid));

        String baseUrl = "promotion/coupons/get";
        String url = "http://api.mall.example/promotion/coupons/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }


    /**
     * Sends no parameters, so only the signature of the path and an empty map is sent.
     */
    public static BaseCustomRequest<JSONObject> getNews(Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        String baseUrl = "version/news/get";
        String url = "http://api.mall.example/version/news/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests account information for the int uid, sent under "u_id".
     */
    public static BaseCustomRequest<JSONObject> getAccount(int uid, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(uid));

        String baseUrl = "users/sign_account/get";
        String url = "http://api.mall.example/users/sign_account/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests wallet details for the int id, sent under "u_id".
     */
    public static BaseCustomRequest<JSONObject> getWalletDetails(int id, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(id));

        String baseUrl = "users/wallet/get";
        String url = "http://api.mall.example/users/wallet/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests the user's own cards by "u_id". getCardList takes no user at all.
     */
    public static BaseCustomRequest<JSONObject> getMyCardList(int id, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(id));

        String baseUrl = "webcards/my_list/get";
        String url = "http://api.mall.example/webcards/my_list/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Sends no parameters and lists cards in general through "webcards/lists/get".
     */
    public static BaseCustomRequest<JSONObject> getCardList(Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        String baseUrl = "webcards/lists/get";
        String url = "http://api.mall.example/webcards/lists/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests one card's details. card_id and u_id are both strings that are sent unchanged.
     */
    public static BaseCustomRequest<JSONObject> getCardDetails(String card_id, String u_id, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("card_id", card_id);
        params.put("u_id", u_id);

        String baseUrl = "webcards/info/get";
        String url = "http://api.mall.example/webcards/info/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }


    /**
     * Sends a card to a phone number with a note. All four values are strings that are signed
     * exactly as passed.
     */
    public static BaseCustomRequest<JSONObject> confirmSend(String card_id, String phone, String u_id, String send_note, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("card_id", card_id);
        params.put("phone", phone);
        params.put("u_id", u_id);
        params.put("send_note", send_note);

        String baseUrl = "webcards/send/post";
        String url = "http://api.mall.example/webcards/send/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Requests account log entries for a user. type is a free string, so no value is checked or
     * left out.
     */
    public static BaseCustomRequest<JSONObject> getAcountDetails(String u_id, String type, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", u_id);
        params.put("type", type);

        String baseUrl = "users/account_log/get";
        String url = "http://api.mall.example/users/account_log/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }
    
    /**
     * The user id goes under "receive_u_id" rather than "u_id", because this lists cards received
     * by that user.
     */
    public static BaseCustomRequest<JSONObject> getAcceptCard(String u_id, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("receive_u_id", u_id);
        String baseUrl = "webcards/receive_list/get";
        String url = "http://api.mall.example/webcards/receive_list/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;

    }

    /**
     * Adds a card to a user through "webcards/add/post", sending card_id and u_id as given.
     */
    public static BaseCustomRequest<JSONObject> chargeCard(String card_id, String u_id, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("card_id", card_id);
        params.put("u_id", u_id);
        String baseUrl = "webcards/add/post";
        String url = "http://api.mall.example/webcards/add/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Checks an SMS captcha against a mobile number. message goes under "captcha", so an empty
     * string is still sent.
     */
    public static BaseCustomRequest<JSONObject> confirmNext(String mobile, String message, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("u_mobile", mobile);
        params.put("captcha", message);

        String baseUrl = "users/captcha/post";
        String url = "http://api.mall.example/users/captcha/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Pays for a list of cards. The list is serialised to JSON and signed as a single string value
     * under "webcards".
     */
    public static BaseCustomRequest<JSONObject> buyCard(String payClient, List<CardBuy> cardBuyList, String payment_code, Listener<JSONObject> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();

        // A new Gson instance is created on each call. The TypeToken supplies the full generic
        // type List<CardBuy>, so every element is written with CardBuy's fields, and an empty list
        // gives "[]".
        Gson gson = new Gson();
        String data = gson.toJson(cardBuyList, new TypeToken<List<CardBuy>>() {
        }.getType());
        params.put("webcards", data);
        params.put("pay_client", payClient);
        params.put("pay_type", payment_code);
        String baseUrl = "webcards/pay/post";
        String url = "http://api.mall.example/webcards/pay/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Sends no parameters and requests the app advertisements.
     */
    public static BaseCustomRequest<JSONObject> getAds(Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        String baseUrl = "version/app_ads/get";
        String url = "http://api.mall.example/version/app_ads/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);

        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    /**
     * Updates an order's invoice settings. orderIsInvoice is a string flag sent as given, together
     * with the invoice title.
     */
    public static BaseCustomRequest<JSONObject> getTicket(String orderSn, String orderIsInvoice, String invoiceTitle, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("order_sn", orderSn);
        params.put("order_isinvoice", orderIsInvoice);
        params.put("invoice_title", invoiceTitle);

        String baseUrl = "orders/update_invoice/post";
        String url = "http://api.mall.example/orders/update_invoice/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);


        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }

    // 商品抵用券列表
    public static BaseCustomRequest<JSONObject> getSpreadCouponList(int id, String brand_id, String cp_id, Listener<JSONObject> listener, ErrorListener errorListener) {
        // Requests the coupons for goods of one brand and coupon for a user. brand_id and cp_id
        // are put even when null or empty.
        Map<String, String> params = new HashMap<String, String>();

        params.put("u_id", String.valueOf(id));
        params.put("brand_id", brand_id);
        params.put("cp_id", cp_id);

        String baseUrl = "orders/goods_coupon/get";
        String url = "http://api.mall.example/orders/goods_coupon/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;
    }

    /**
     * Claims a sent card by send_id through "webcards/receive/post".
     */
    public static BaseCustomRequest<JSONObject> getCard(String send_id, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("send_id", send_id);
        String baseUrl = "webcards/receive/post";
        String url = "http://api.mall.example/webcards/receive/post";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);
        return request;

    }

    /**
     * Requests payment data for order_sn. spbill_create_ip is a caller-supplied address string,
     * signed and sent unchanged.
     */
    public static BaseCustomRequest<JSONObject> wxPay(String order_sn, String spbill_create_ip, Listener<JSONObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("order_sn", order_sn);
        params.put("spbill_create_ip", spbill_create_ip);
        String baseUrl = "orders/wx_pay/get";
        String url = "http://api.mall.example/orders/wx_pay/get";

        String sign = SignatureUtils.getUnsignedContent(baseUrl, params);
        sign = EncryptUtils.HMAC_SHA1(sign, "YOUR_HMAC_KEY");
        params.put("sign", sign);

        BaseCustomRequest<JSONObject> request = new CustomRequest(params, listener, Method.POST,
                url, errorListener);

        return request;
    }
}
