package com.samsung.android.weather.common.network.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The process's Volley request queue, started on first use.
 */
public class WeatherVolley {
    private static RequestQueue sRequestQueue;

    public static synchronized RequestQueue newRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }
}
