/*
 * Changes or reads one setting through the process's shared content provider, fetched anew on each
 * call. Each setter reads a copy of the settings, changes one field and writes the whole copy
 * back. When no settings are stored, a setter logs an error and writes nothing.
 */
package com.samsung.android.weather.common.provider;

import android.content.Context;

import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

/**
 * Single settings written or read without holding a ContentProvider.
 */
public class ProviderUtil {
    private static final String LOG_TAG = ProviderUtil.class.getSimpleName();

    /**
     * Static helpers only; no instances.
     */
    private ProviderUtil() {
    }

    public static String getLastSelectLocation(Context context) {
        return ContentProviderFactory.getProvider(context).getLastSelectLocation();
    }

    public static void setLastSelectLocation(Context context, String key) {
        ContentProvider cp = ContentProviderFactory.getProvider(context);
        SettingInfo info = cp.getSettingInfo();
        // Without stored settings there is nothing to change, and nothing is created in their
        // place.
        if (info == null) {
            SLog.e(LOG_TAG, "setLastSelectLocation] no setting info");
            return;
        }
        info.setLastSelLocation(key);
        // The whole settings object is written, so its other fields are stored as they were just
        // read.
        cp.setSettingInfo(info);
    }

    /**
     * Stores whether location services may be used (1) or not (0).
     */
    public static void updateLocationService(Context context, int value) {
        ContentProvider cp = ContentProviderFactory.getProvider(context);
        SettingInfo info = cp.getSettingInfo();
        if (info == null) {
            SLog.e(LOG_TAG, "updateLocationService] no setting info");
            return;
        }
        info.setLocationServices(value);
        cp.setSettingInfo(info);
    }
}
