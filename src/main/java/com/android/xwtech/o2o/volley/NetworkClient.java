/*
 * Process-wide holder for a single Volley RequestQueue. The first getInstance call creates it with
 * a disk cache in the app's private imagecache directory and an HttpURLConnection network stack,
 * then starts it at once. Only the Context from that first call is used.
 */
package com.android.xwtech.o2o.volley;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 网络访问类
 */
public class NetworkClient {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; this is separate from the 50 MiB disk cache limit
     * below.
     */
    public static final  int IMAGE_CACHE_SIZE = 10 * 1024 * 1024;
    private static NetworkClient mInstance;
    private RequestQueue mRequestQueue;
    private File mCacheFile;

    private NetworkClient(Context pContext) {
        // Must be set before getRequestQueue, because the cache is built on this directory.
        mCacheFile = pContext.getDir("imagecache", Context.MODE_APPEND);
        mRequestQueue = getRequestQueue();
        mRequestQueue.start();
    }

    public static synchronized NetworkClient getInstance(
            Context pContext) {
        // Later calls ignore pContext and return the existing client.
        if (mInstance == null) {
            mInstance = new NetworkClient(pContext);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(mCacheFile,
                    50 * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
        }
        return mRequestQueue;
    }
}
