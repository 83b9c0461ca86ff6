/*
 * Reads status_code and data from a parsed server reply. A key that is absent or holds JSON null
 * leaves the default of 0 or null. isSuccess compares the code with STATUS_CODE_SUCCESS (200), so
 * a missing code counts as failure.
 */
package com.android.xwtech.o2o.volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json格式解析期望类
 */
public class JsonResponse implements StatusCode {

    public static final String KEY_STATUS_CODE = "status_code";
    public static final String KEY_STATUS_DATA = "data";
    //特定状态码
    private int mStatusCode;
    private String mData;

    public JsonResponse(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(KEY_STATUS_CODE) && !jsonObject.isNull(KEY_STATUS_CODE)) {
            mStatusCode = jsonObject.getInt(KEY_STATUS_CODE);
        }
        if (jsonObject.has(KEY_STATUS_DATA) && !jsonObject.isNull(KEY_STATUS_DATA)) {
            // getString also accepts non-string values; a nested object comes back as its JSON
            // text, which callers must parse again.
            mData = jsonObject.getString(KEY_STATUS_DATA);
        }
    }

    public boolean isSuccess() {
        return mStatusCode == STATUS_CODE_SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getData() {
        return mData;
    }
}
