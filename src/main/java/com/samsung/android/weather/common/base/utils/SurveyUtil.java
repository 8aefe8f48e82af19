/*
 * Sends app usage events as broadcast intents to a separate logging package, but only when a
 * device floating feature turns surveys on. Each public method returns false on a null context;
 * otherwise it maps its arguments to a feature code, an optional extra string and an optional
 * number, and passes them to insertLog. insertLog reads the feature flag once and caches it in
 * sSurveyModeStatus. It then builds a ContentValues payload, picks a status or a feature-usage
 * action from the feature code, and broadcasts it. A caller gets true only when the broadcast was
 * sent; disabled surveys or any exception give false.
 */
package com.samsung.android.weather.common.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.weather.common.base.features.WeatherFloatingFeature;
import com.samsung.android.weather.common.base.slog.SLog;

public class SurveyUtil {
    /**
     * Public extra strings offered to callers; nothing in this class reads them itself.
     */
    public static final String LOGGIN_EXTRA_DETAIL_FROM_NOTI = "NOTI";
    public static final String LOGGIN_EXTRA_DETAIL_FROM_WIDGET = "WIDGET";
    public static final String LOGGIN_EXTRA_SETTING_FROM_APP = "APP";
    public static final String LOGGIN_EXTRA_SETTING_FROM_GLOBALSETTING = "GLOBALSETTING";
    public static final String LOGGIN_EXTRA_SETTING_FROM_PACKAGE = "PACKAGE";
    /**
     * Private codes sent in the "feature" field. Seven of them (the ones insertLog tests) go out
     * with the app-status action, and the other eleven go out with the feature-usage action.
     */
    private static final String LOGGIN_FEATURE_ADD_CITY = "WW03";
    private static final String LOGGIN_FEATURE_ADD_FROM_GENERAL_SEARCH = "WW17";
    private static final String LOGGIN_FEATURE_ADD_FROM_PRESET_SEARCH = "WW18";
    private static final String LOGGIN_FEATURE_AUTO_REFRESH = "WW14";
    private static final String LOGGIN_FEATURE_CHANGE_ORDER = "WW05";
    private static final String LOGGIN_FEATURE_CITY_COUNT = "WW08";
    private static final String LOGGIN_FEATURE_CURRENTLOCATION = "WW09";
    private static final String LOGGIN_FEATURE_DETAIL_FOLDED = "WW15";
    private static final String LOGGIN_FEATURE_GO_DETAIL = "WW02";
    private static final String LOGGIN_FEATURE_GO_SETTING = "WW07";
    private static final String LOGGIN_FEATURE_MAP = "WW04";
    private static final String LOGGIN_FEATURE_NOTIFICATION_ON_OFF = "WW06";
    private static final String LOGGIN_FEATURE_SELECTED_CITY = "WW13";
    private static final String LOGGIN_FEATURE_SETUP_WIZARD = "WW16";
    private static final String LOGGIN_FEATURE_WIDGET_ADD = "WW11";
    private static final String LOGGIN_FEATURE_WIDGET_DELETE = "WW12";
    private static final String LOGGIN_FEATURE_WIDGET_INTERACTION = "WW01";
    private static final String LOGGIN_FEATURE_WIDGET_SIZE = "WW10";
    private static final boolean isHold = false;
    // -99999: survey feature not checked yet, 1: enabled, 0: disabled
    private static int sSurveyModeStatus = -99999;

    /**
     * Only static helpers, so no instances.
     */
    private SurveyUtil() {
    }

    public static boolean insertLogWidgetInteraction(Context ctx) {
        if (ctx == null) {
            SLog.d("", "insertLogWidgetInteraction() ctx n");
            return false;
        }
        // Passing the -99999 sentinel leaves the "value" key out of the payload entirely.
        return insertLog(ctx, LOGGIN_FEATURE_WIDGET_INTERACTION, null, -99999);
    }

    public static boolean insertLogGoDetail(Context ctx, String extra) {
        if (ctx == null) {
            SLog.d("", "insertLogGoDetail() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_GO_DETAIL, extra, -99999);
    }

    public static boolean insertLogGoSetting(Context ctx, String extra) {
        if (ctx == null) {
            SLog.d("", "insertLogGoSetting() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_GO_SETTING, extra, -99999);
    }

    public static boolean insertLogAddCity(Context ctx, int cityNum) {
        if (ctx == null) {
            SLog.d("", "insertLogGoDetail() ctx n");
            return false;
        }
        // The cast to long comes before the multiply, so a large count cannot overflow int; for
        // example, city 3 is sent as value 3000.
        return insertLog(ctx, LOGGIN_FEATURE_ADD_CITY, null, ((long) cityNum) * 1000);
    }

    public static boolean insertLogCityCount(Context ctx, int cityCount) {
        if (ctx == null) {
            SLog.d("", "insertLogCityCount() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_CITY_COUNT, null, ((long) cityCount) * 1000);
    }

    public static boolean insertLogMap(Context ctx) {
        if (ctx == null) {
            SLog.d("", "insertLogMap() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_MAP, null, -99999);
    }

    public static boolean insertLogChangeOrder(Context ctx) {
        if (ctx == null) {
            SLog.d("", "insertLogChangeOrder() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_CHANGE_ORDER, null, -99999);
    }

    /**
     * Only exactly 1 counts as on (value 1000); any other int, such as 2 or -1, is reported as 0.
     */
    public static boolean insertLoagWeatherNotfication(Context ctx, int _onoff) {
        if (ctx == null) {
            SLog.d("", "insertLoagWeatherNotfication() ctx n");
            return false;
        } else if (_onoff == 1) {
            return insertLog(ctx, LOGGIN_FEATURE_NOTIFICATION_ON_OFF, null, 1000);
        } else {
            return insertLog(ctx, LOGGIN_FEATURE_NOTIFICATION_ON_OFF, null, 0);
        }
    }

    /**
     * Same mapping as the notification toggle: 1 becomes 1000 and anything else becomes 0.
     */
    public static boolean insertLogCurrentLocation(Context ctx, int _onoff) {
        if (ctx == null) {
            SLog.d("", "insertLoagWeatherNotfication() ctx n");
            return false;
        } else if (_onoff == 1) {
            return insertLog(ctx, LOGGIN_FEATURE_CURRENTLOCATION, null, 1000);
        } else {
            return insertLog(ctx, LOGGIN_FEATURE_CURRENTLOCATION, null, 0);
        }
    }

    public static boolean insertWidgetSize(Context ctx, String widgetSize) {
        if (ctx == null) {
            SLog.d("", "insertLogWidgetSize() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_WIDGET_SIZE, widgetSize, -99999);
    }

    public static boolean insertWidgetAdded(Context ctx, String widgetType) {
        if (ctx == null) {
            SLog.d("", "insertLogWidgetAdded() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_WIDGET_ADD, widgetType, -99999);
    }

    public static boolean insertWidgetDeleted(Context ctx, String widgetType) {
        if (ctx == null) {
            SLog.d("", "insertWidgetDeleted() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_WIDGET_DELETE, widgetType, -99999);
    }

    public static boolean insertLastSelectedCity(Context ctx, String cityId) {
        if (ctx == null) {
            SLog.d("", "insertLastSelectedCity() ctx n");
            return false;
        }
        // The raw id is never sent. Only the exact string "cityId:current" yields "Current
        // location city"; any other id, null included, yields "Add city". Calling equals on the
        // literal keeps a null id from throwing.
        return insertLog(ctx, LOGGIN_FEATURE_SELECTED_CITY,
                "cityId:current".equals(cityId) ? "Current location city" : "Add city", -99999);
    }

    public static boolean insertAutoRefreshPeriod(Context ctx, int idx) {
        if (ctx == null) {
            SLog.d("", "insertAutoRefreshPeriod() ctx n");
            return false;
        }
        // The index goes out as decimal text in "extra" with no "value" key; for example, idx 2
        // becomes "2".
        return insertLog(ctx, LOGGIN_FEATURE_AUTO_REFRESH, String.valueOf(idx), -99999);
    }

    public static boolean insertDetailFolded(Context ctx, boolean value) {
        if (ctx == null) {
            SLog.d("", "insertDetailFolded() ctx n");
            return false;
        }
        // Booleans are sent as 1 or 0, unlike the on/off toggles, which use 1000 or 0.
        return insertLog(ctx, LOGGIN_FEATURE_DETAIL_FOLDED, null, value ? 1 : 0);
    }

    public static boolean insertSetupWizardWorking(Context ctx, boolean isWorking) {
        if (ctx == null) {
            SLog.d("", "insertSetupWizardWorking() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_SETUP_WIZARD, null, isWorking ? 1 : 0);
    }

    public static boolean insertLogAddFromGeneralSearch(Context ctx) {
        if (ctx == null) {
            SLog.d("", "insertLogWidgetInteraction() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_ADD_FROM_GENERAL_SEARCH, null, -99999);
    }

    public static boolean insertLogAddFromPresetSearch(Context ctx) {
        if (ctx == null) {
            SLog.d("", "insertLogWidgetInteraction() ctx n");
            return false;
        }
        return insertLog(ctx, LOGGIN_FEATURE_ADD_FROM_PRESET_SEARCH, null, -99999);
    }

    private static boolean insertLog(Context ctx, String feature, String extra, long value) {
        boolean retValue = false;
        try {
            // Lazy one-time lookup. After the first call, the cached 1 or 0 is reused for as long
            // as the class stays loaded, so a later change to the feature is not seen.
            if (sSurveyModeStatus == -99999) {
                sSurveyModeStatus = WeatherFloatingFeature.getSurveyFeature() ? 1 : 0;
            }
            // With surveys off, nothing is built or sent.
            if (sSurveyModeStatus != 1) {
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_id", "com.samsung.android.weather");
            contentValues.put("feature", feature);
            // A null extra leaves the key out, rather than storing a null under it.
            if (extra != null) {
                contentValues.put("extra", extra);
            }
            // -99999 means no value to report
            if (value != -99999) {
                // A real 0, such as "off" or "not folded", is still sent; only the sentinel
                // suppresses the key.
                contentValues.put("value", Long.valueOf(value));
            }
            Intent intent = new Intent();
            // Status-type features are reported as app status, the rest as feature usage
            if (LOGGIN_FEATURE_NOTIFICATION_ON_OFF.equals(feature) || LOGGIN_FEATURE_CURRENTLOCATION.equals(feature) ||
                    LOGGIN_FEATURE_CITY_COUNT.equals(feature) || LOGGIN_FEATURE_WIDGET_SIZE.equals(feature) ||
                    LOGGIN_FEATURE_SELECTED_CITY.equals(feature) || LOGGIN_FEATURE_AUTO_REFRESH.equals(feature) ||
                    LOGGIN_FEATURE_DETAIL_FOLDED.equals(feature)) {
                intent.setAction("com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY");
            } else {
                intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            }
            intent.putExtra("data", contentValues);
            // Setting the package makes the broadcast explicit, so only that one package can
            // receive it.
            intent.setPackage("com.samsung.android.providers.context");
            ctx.sendBroadcast(intent);
            // True means the broadcast was handed to the system, not that the receiver handled it.
            retValue = true;
        } catch (Exception e) {
            SLog.d("", "insertLog() " + e.getLocalizedMessage());
        }
        return retValue;
    }
}
