/*
 * Volley request that sends a string map and hands the server's reply to a listener as a
 * JsonResponse, which wraps status_code and data. The body is decoded with the charset named in
 * the headers, parsed into a JSONObject and then wrapped. A decoding or JSON failure becomes a
 * ParseError, which Volley sends through BaseCustomRequest.deliverError to the error listener. On
 * success, the listener runs before the base class clears the activity state.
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
 * 自定义JsonResponse
 */
public class CustomJSONRequest extends BaseCustomRequest<JsonResponse> {

    private Response.Listener<JsonResponse> mListener;
    private Map<String, String> mRequestParams;

    public CustomJSONRequest(Map<String, String> request_params, Response.Listener<JsonResponse> listener, int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mRequestParams = request_params;
        mListener = listener;
    }

    // 负责解析从服务器获取到的数据
    @Override
    protected Response<JsonResponse> parseNetworkResponse(NetworkResponse response) {
        Response<JsonResponse> parsedResponse = null;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject json = new JSONObject(jsonString);
            // The JsonResponse constructor throws JSONException when status_code is not numeric;
            // the catch below turns that into a ParseError.
            JsonResponse model = new JsonResponse(json);
            // The null cache entry means Volley never stores this reply in its disk cache.
            parsedResponse = Response.success(model, null);
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }

    // 负责向主线程传递解析好的数据
    @Override
    protected void deliverResponse(JsonResponse response) {
        // mListener must be non-null; the base cleanup runs only after onResponse returns.
        mListener.onResponse(response);
        super.deliverResponse(response);
    }

    // 负责设置POST要提交的参数
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley reads this only when it builds a body, as for POST; a null map sends an empty
        // body.
        return mRequestParams;
    }
}
