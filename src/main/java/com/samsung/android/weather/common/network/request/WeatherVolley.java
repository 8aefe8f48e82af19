package com.samsung.android.weather.common.network.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The process's Volley request queue, started on first use. It is built as Volley.newRequestQueue
 * builds it on API 9 and up (HttpURLConnection, a disk cache); that class itself also links the
 * legacy Apache HTTP client, which a JVM host lacks.
 */
public class WeatherVolley {
    private static RequestQueue sRequestQueue;

    public static synchronized RequestQueue newRequestQueue(Context context) {
        if (sRequestQueue == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            sRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }
}
