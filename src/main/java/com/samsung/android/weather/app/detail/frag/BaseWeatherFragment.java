/*
 * Opens web addresses from detail cards as VIEW intents started from the hosting activity.
 * launchHome appends a temperature unit parameter on global builds and a partner parameter.
 * launchHourly and launchDaily instead rewrite a unit value already in the address text before
 * appending the partner parameter. launchBroadCast opens the address unchanged. Each method
 * returns without doing anything when the fragment has no activity or the address is null or
 * empty. ARG_INFO and ARG_INDEX are the argument keys that subclasses read.
 */
package com.samsung.android.weather.app.detail.frag;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

public abstract class BaseWeatherFragment extends Fragment {
    /**
     * Argument key for the parcelable weather data; the value is read with getParcelable.
     */
    public static final String ARG_INFO = "detail_info";
    /**
     * Argument key for the page position; readers default it to 0 when absent.
     */
    public static final String ARG_INDEX = "detail_index";

    protected void launchHome(String url){
        // Without an attached activity there is no context to start the intent from, and
        // getContext below would also be unavailable.
        if (getActivity() == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri;
        uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // On global builds this appends unit=c when the stored scale equals Util.SCALE_CELSIUS,
        // and unit=f otherwise. appendQueryParameter adds a new pair, so an address that already
        // has unit=f ends up carrying both unit values.
        if (DeviceUtil.isGlobal()) {
            ContentProvider cp = ContentProviderFactory.getProvider(getContext());
            // Falls back to 1 and logs an error when the provider or its settings are missing, so
            // the chosen letter then depends only on whether 1 equals Util.SCALE_CELSIUS.
            int tempScale = 1;
            if ( cp != null && cp.getSettingInfo() != null){
                tempScale = cp.getSettingInfo().getTempScale();
            }else{
                SLog.e("","WeatherInfoFragment Setting information is null!");
            }

            // Need to check between "f" and "c" for global app
            builder.appendQueryParameter("unit", tempScale == Util.SCALE_CELSIUS ? "c" : "f");
        }
        String partnerCode = Util.getPartnerCode();
        // The partner pair is added only for a non-empty code, e.g. code "abc" gives
        // ...&partner=abc.
        if (!partnerCode.isEmpty()) {
            builder.appendQueryParameter("partner", partnerCode);
        }
        uri = builder.build();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // SINGLE_TOP reuses the target activity when it is already on top; CLEAR_TOP finishes the
        // activities above an existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtil.startActivitySafe(getActivity(), intent);
    }

    /**
     * Runs the same guards and partner step as launchHome, but sets the unit by editing the raw
     * string instead of appending a parameter.
     */
    protected void launchHourly(String url){
        Uri uri = null;
        if (getActivity() == null || TextUtils.isEmpty(url)) {
            return;
        }

        // The pattern matches "unit", one or more '=' and one lowercase letter. With Celsius,
        // "...?unit=f&d=1" becomes "...?unit=c&d=1". An address with no unit parameter is left as
        // it is, and no unit is added.
        if (DeviceUtil.isGlobal()) {
            ContentProvider cp = ContentProviderFactory.getProvider(getContext());
            int tempScale = 1;
            if ( cp != null && cp.getSettingInfo() != null){
                tempScale = cp.getSettingInfo().getTempScale();
            }else{
                SLog.e("","WeatherInfoFragment Setting information is null!");
            }

            // Need to check between "f" and "c" for global app
            url = url.replaceAll("unit=+[a-z]", "unit=" + (tempScale == Util.SCALE_CELSIUS ? "c" : "f"));
        }

        uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        String partnerCode = Util.getPartnerCode();
        if (!partnerCode.isEmpty()) {
            builder.appendQueryParameter("partner", partnerCode);
        }
        uri = builder.build();

        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            IntentUtil.startActivitySafe(getActivity(), intent);
        }
    }

    /**
     * Follows exactly the steps of launchHourly: raw-string unit rewrite on global builds, then
     * partner parameter, then a VIEW intent.
     */
    protected void launchDaily(String url){
        Uri uri = null;
        if (getActivity() == null || TextUtils.isEmpty(url)) {
            return;
        }

        if (DeviceUtil.isGlobal()) {
            ContentProvider cp = ContentProviderFactory.getProvider(getContext());
            int tempScale = 1;
            if ( cp != null && cp.getSettingInfo() != null){
                tempScale = cp.getSettingInfo().getTempScale();
            }else{
                SLog.e("","WeatherInfoFragment Setting information is null!");
            }

            // Need to check between "f" and "c" for global app
            url = url.replaceAll("unit=+[a-z]", "unit=" + (tempScale == Util.SCALE_CELSIUS ? "c" : "f"));
        }

        uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        String partnerCode = Util.getPartnerCode();
        if (!partnerCode.isEmpty()) {
            builder.appendQueryParameter("partner", partnerCode);
        }
        uri = builder.build();

        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            IntentUtil.startActivitySafe(getActivity(), intent);
        }
    }

    /**
     * Adds neither unit nor partner; the address is parsed and rebuilt as given.
     */
    protected void launchBroadCast(String url){
        if (getActivity() == null
                || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        uri = builder.build();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtil.startActivitySafe(getActivity(), intent);
    }

}
