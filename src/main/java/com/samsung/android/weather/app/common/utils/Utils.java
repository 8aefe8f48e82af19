/*
 * Static helpers for the weather app. They cover an hourly refresh check, the enabled state of the
 * launcher icon component, landscape side padding, saving cities through a ContentProvider with
 * toast feedback, choosing the default city, and sending contact-us and badge intents. Saving a
 * city runs in order: checkExistLocation, then ContentProvider.addCity, then setDefaultCity and
 * showCityFullNotice. setDefaultCity and getDefaultCity share state through the app-default-city
 * shared preference and the provider's last selected location.
 */
package com.samsung.android.weather.app.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.WeatherLauncher;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

public class Utils {
    /**
     * Milliseconds since the epoch as a decimal string, the same form that checkRefreshCondition
     * parses back.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static void debug(String msg) {
        SLog.d("", msg);
    }

    /**
     * The argument must be a decimal millisecond string, or Long.valueOf throws
     * NumberFormatException. The result is true only when more than one hour has passed since that
     * time. For example, with time 1000000 and now 4600001, 1000000 + 3600000 = 4600000 < 4600001
     * gives true, while now 4600000 gives false.
     */
    public static boolean checkRefreshCondition(String time) {
        long currenttime = System.currentTimeMillis();
        long updatetime = Long.valueOf(time);

        SLog.d("", "cRefreshC : c = " + currenttime + ", u = " + updatetime);

        if(((updatetime + (1000 * 60 * 60)) < currenttime)) {
            return true;
        }

        return false;
    }

    /**
     * The result is true only if the contact-us package is installed with a version code of at
     * least 170001000. It is false for an older version, and also when the package is absent,
     * where NameNotFoundException is logged rather than thrown.
     */
    public static Boolean checkContacUsPackege(Context ctx) {
        Boolean result = false;
        PackageManager pm = ctx.getPackageManager();

        try{
            PackageInfo pi = pm.getPackageInfo("com.samsung.android.voc", PackageManager.GET_ACTIVITIES);

            SLog.d("", "contactUs " + pi.versionCode);

            if(pi.versionCode >= 170001000){
                result = true;
            }else{
                result = false;
            }
        }catch (PackageManager.NameNotFoundException e){
            SLog.e("", "" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Switches the launcher activity between explicitly enabled and disabled, which shows or hides
     * the app icon. The flag value is passed unchanged as the flags argument of
     * setComponentEnabledSetting.
     */
    public static void setAppsIcon(Context context,boolean isEnable, int flag){
        ComponentName launcherComponent =
                new ComponentName("com.samsung.android.weather",
                        "com.samsung.android.weather.app.WeatherLauncher");

        PackageManager pm = context.getPackageManager();

        if(isEnable){
            SLog.d("", "enable app icon");
            pm.setComponentEnabledSetting(
                    launcherComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    flag);
        }else{
            SLog.d("", "disable app icon");
            pm.setComponentEnabledSetting(

                    launcherComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    flag);
        }
    }

    /**
     * Returns the component's enabled-state constant, so callers can compare it with the states
     * that setAppsIcon writes.
     */
    public static int getAppsIcon(Context context){
        ComponentName launcherComponent =
                new ComponentName("com.samsung.android.weather",
                        "com.samsung.android.weather.app.WeatherLauncher");

        PackageManager pm = context.getPackageManager();

        SLog.d("", "app icon setting is : " + pm.getComponentEnabledSetting(launcherComponent));

        int state = pm.getComponentEnabledSetting(launcherComponent);
        // the manifest enables the launcher, so its default state shows the icon
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : state;
    }

    /**
     * The layout's padding is changed only when the support_rotation resource is true and the view
     * exists. The visibility constant in flag serves only as that boolean.
     */
    public static void setLandscapePadding(Activity activity, int layoutId, int orientationOption){
        int flag = activity.getResources().getBoolean(R.bool.support_rotation) ? View.VISIBLE : View.GONE;
        View view =  activity.findViewById(layoutId);

        if(flag == View.VISIBLE && view != null) {
            if (orientationOption == Configuration.ORIENTATION_LANDSCAPE) {
                Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
                float widthInDp = size.x / density;

                // (x - 0.75x) / 2 works out to one eighth of the width on each side. For example,
                // 1600 px at density 2.0 is 800 dp, which passes the check below and gives a
                // padding of 200 px per side.
                int padding = (int) (( size.x - (size.x * 0.75)) / 2);
                // Landscape screens narrower than 800 dp keep whatever padding they already had.
                if (widthInDp >= 800) {
                    view.setPadding(padding, 0, padding, 0);
                }
            } else if (orientationOption == Configuration.ORIENTATION_PORTRAIT) {
                view.setPadding(0, 0, 0, 0);
            }
        }

        // The stroke background is set whatever the rotation setting and orientation are.
        View strokeview = activity.findViewById(R.id.stroke);
        if(strokeview  != null) {
            strokeview.setBackground(activity.getDrawable(R.drawable.list_stroke));
        }
    }

    //DB 저장하는 공통 메소드
    public static int insertInfo(Context context, ContentProvider cp, WeatherInfo info) {
    	int cityCount = 0;
        int addResult = 0;

        String key = info.getKey();
        SLog.d("", "insertInfo] save key=" + key + ", location="+info.getLocation()+", theme="+info.getThemeCode());

        // The existence check comes first, so a duplicate returns 0 after the already-registered
        // toast and never reaches the empty-key or full-list checks.
        if(Utils.checkExistLocation(context, cp, info.getKey(), info.getThemeCode())) {
            return addResult;
        } else if(TextUtils.isEmpty(key)) {
            ToastUtil.makeText(context, R.string.message_service_not_available);
        } else if(cp.isFull() && !info.isCurrentLocation()) {
            addResult = -90;
            showCityFullNotice(context, cp, addResult);
        } else {
            addResult = cp.addCity(info);
            // Only a result of 1 counts as success; only then does the new city become the default
            // and the survey log record the new count.
            if(1 == addResult) {
                // Change default city
                Utils.setDefaultCity(context, cp, key);

                cityCount = cp.getCityCount();
                SurveyUtil.insertLogAddCity(context, cityCount);
                SLog.d("", "insertInfo] saved City count=" + cityCount);
            }
            showCityFullNotice(context, cp, addResult);
        }

        return addResult;
    }
    
    /**
     * The result is true only when the key is non-empty and exists, and, if a themeCode is given,
     * that code exists too. A true result also shows the already-registered toast. With an empty
     * key the result is always false.
     */
    public static boolean checkExistLocation(Context context, ContentProvider cp, String key, String themeCode) {
    	boolean result = false;
    	
    	if(!TextUtils.isEmpty(key) && cp.isExistCity(key)) {
    		result = true;
        }

        if(!TextUtils.isEmpty(themeCode)) {
            // Select the lower condition between City's DB existence and Theme's existence(when there are two images)
            boolean isThemeExist = cp.isExistCity(themeCode);
            SLog.d("", "checkExistLocation] " + result + " && " + isThemeExist);
            result = result && isThemeExist;
        } else {
            SLog.d("", "checkExistLocation] " + result);
        }
    	
    	if(result) {
    		ToastUtil.makeText(context, R.string.already_registered_message);
    	}
    	
    	return result;
    }
    
    /**
     * The full-list toast, formatted with the fixed value 10, appears either on the -90 rejection
     * or when a successful add has just filled the list. Any other result shows nothing.
     */
    public static void showCityFullNotice(@NonNull Context context, @NonNull ContentProvider cp, int addResult) {
    	if(-90 == addResult) {
    		ToastUtil.makeText(context, String.format(context.getResources().getString(R.string.max_item_saved_message), 10));
    	} else if(1 == addResult && cp.isFull()) {
    		ToastUtil.makeText(context, String.format(context.getResources().getString(R.string.max_item_saved_message), 10));
    	}
    }
    
    // Set AppDefaultCity in SharedPreference
    public static void setAppDefaultCity(Context context, String key) {
        WeatherSharedPreferences.setAppDefaultCity(context, key);
    }
    
    /**
     * Nothing is written when the context or provider is null, the key is empty, or the widget
     * mode is 4005 or 4006. Otherwise the key goes to both the provider's last selected location
     * and the shared preference, which keeps getDefaultCity's two sources in agreement.
     */
    public static void setDefaultCity(Context context, ContentProvider cp, String key) {
        if(context != null && cp != null && !TextUtils.isEmpty(key) && WeatherSharedPreferences.getWIdgetMode(context)  != 4005
                && WeatherSharedPreferences.getWIdgetMode(context)  != 4006) {

            ProviderUtil.setLastSelectLocation(context, key);

            //App's default city is changed and saved to shared preference
            Utils.setAppDefaultCity(context, key);
        }
    }
    
    /**
     * In widget modes 4005 and 4006 the result is always "cityId:current". Otherwise the shared
     * preference is used, except that the provider's last selected location replaces it when the
     * preference is empty, or when the location is not pinned and the two differ. If the setting
     * info is null, the preference value is returned as is.
     */
    public static String getDefaultCity(Context context) {
        String key;
        if(WeatherSharedPreferences.getWIdgetMode(context) == 4005
                || WeatherSharedPreferences.getWIdgetMode(context) == 4006) {
            key = "cityId:current";
        } else {
            key = WeatherSharedPreferences.getAppDefaultCity(context);
            SettingInfo info = ContentProviderFactory.getProvider(context).getSettingInfo();
            if(info != null) {
                String lastSelectedCity = info.getLastSelLocation();

                if(TextUtils.isEmpty(key)) {
                    // No default city saved yet, use last_select_location
                    key = lastSelectedCity;
                } else if(info.getPinnedLocation() != 1 && !lastSelectedCity.equals(key)) {
                    // Location is not pinned and the last selected city differs from shared preference's setting
                    key = lastSelectedCity;
                }
            }
        }
        return key;
    }

    public static void showCommonErrorToast(Context context) {
        // When there is no network connection, the network message is shown; with a connection,
        // the generic temporary-failure message is shown instead.
        if (!DeviceUtil.checkNetworkConnected(context)) {
            ToastUtil.makeText(context, R.string.message_network_unavailable).show();
        } else {
            ToastUtil.makeText(context, R.string.service_is_not_available_temporarily).show();
        }
    }

    public static void launchContactUs(Activity activity) {
        String packageName = activity.getPackageName();
        // The intent is resolved through the voc URI scheme and carries the calling package name
        // plus fixed app identifier extras for the receiving screen.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("voc://view/contactUs"));
        intent.putExtra("packageName", packageName);
        intent.putExtra("appId", "YOUR_APP_ID");
        intent.putExtra("appName", "Weather Widget");
        IntentUtil.startActivitySafe(activity, intent);
    }

    /**
     * The count is stored in preferences before the broadcast, so the saved value already matches
     * what launchers are told.
     */
    public static void updateBadgeCount(Context context, int count) {

        WeatherSharedPreferences.setMarketUpdateBadgeCount(context, count);

        // The badge broadcast names this package and the WeatherLauncher class, so the count
        // attaches to the icon that setAppsIcon controls.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", WeatherLauncher.class.getName());
        context.sendBroadcast(intent);
    }
}
