/*
 * Volley request that sends a string map and delivers the server's reply to a listener as a raw
 * JSONObject. The body is decoded with the charset from the response headers and parsed; an
 * encoding or JSON failure becomes a ParseError that reaches the error listener through
 * BaseCustomRequest.deliverError. Unlike CustomJSONRequest, it builds a cache entry from the
 * response headers. On success, the listener runs before the base class clears the activity and
 * loading-dialog state.
 */
package com.android.xwtech.o2o.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JSONObject Response
 */
public class CustomRequest extends BaseCustomRequest<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mRequestParams;

    public CustomRequest(Map<String, String> request_params, Response.Listener<JSONObject> listener, int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mRequestParams = request_params;
        mListener = listener;
    }

    // 负责解析从服务器获取到的数据
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsedResponse = null;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            // parseCacheHeaders turns headers such as Cache-Control and ETag into a cache entry,
            // so Volley can keep this reply in its DiskBasedCache.
            parsedResponse = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }

    // 负责向主线程传递解析好的数据
    @Override
    protected void deliverResponse(JSONObject response) {
        // mListener must be non-null; BaseCustomRequest cleanup runs only after it returns.
        mListener.onResponse(response);
        super.deliverResponse(response);
    }

    // 负责设置POST要提交的参数
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley calls this only for requests that carry a body, such as POST.
        return mRequestParams;
    }
}
