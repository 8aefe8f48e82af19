/*
 * Holds a per-type configuration table and brings stored weather data back in line with the
 * configured CP type. amendConfigCpType overrides the type to "ACC" on global devices.
 * amendCityList compares the current type from WeatherCscFeature with the initial type saved in
 * SettingInfo. On a mismatch it resets the settings, saves the new type, deletes every city except
 * the current-location entry and sets a forced refresh.
 */
package com.samsung.android.weather.common.base.utils;

import android.content.Context;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

import java.util.HashMap;
import java.util.List;

public class ConfigCpRectifier {
    /**
     * Builder-style record: each setter returns this, so a table entry can be built in one chained
     * expression.
     */
    public static final class Config {
        String configCp;
        int firstApiLevel;
        boolean isLessThan;
        String substitutionCp;

        public String getConfigCp() {
            return configCp;
        }

        public Config setConfigCp(String configCp) {
            this.configCp = configCp;
            return this;
        }

        public int getFirstApiLevel() {
            return firstApiLevel;
        }

        public Config setFirstApiLevel(int firstApiLevel) {
            this.firstApiLevel = firstApiLevel;
            return this;
        }

        public String getSubstitutionCp() {
            return substitutionCp;
        }

        public Config setSubstitutionCp(String substitutionCp) {
            this.substitutionCp = substitutionCp;
            return this;
        }

        public boolean isLessThan() {
            return isLessThan;
        }

        public Config setLessThan(boolean lessThan) {
            isLessThan = lessThan;
            return this;
        }
    }

    /**
     * Keyed by type string, including the empty string. "CMA", "KOR" and "JPN" map to null, so get
     * returns null for them just as it does for an absent key; only containsKey tells the two
     * cases apart.
     */
    public static final HashMap<String, Config> DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE = new HashMap<>();

    static {
        DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE.put("",
                new Config().setConfigCp("").setFirstApiLevel(23).setLessThan(false).setSubstitutionCp("TWC"));
        DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE.put("ACC",
                new Config().setConfigCp("ACC").setFirstApiLevel(23).setLessThan(false).setSubstitutionCp("TWC"));
        DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE.put("TWC",
                new Config().setConfigCp("TWC").setFirstApiLevel(24).setLessThan(true).setSubstitutionCp("ACC"));
        // The following values should be null.
        DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE.put("CMA", null);
        DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE.put("KOR", null);
        DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE.put("JPN", null);
    }

    /**
     * Starts as a reference to the shared static table, not a copy. Changes made through
     * getFirstApiLevelConfig therefore alter the defaults seen by every instance, until
     * setFirstApiLevelConfig swaps in another map.
     */
    public HashMap<String, Config> firstApiLevelConfig = DEFAULT_FIRST_API_LEVEL_CONFIG_TABLE;

    public HashMap<String, Config> getFirstApiLevelConfig() {
        return firstApiLevelConfig;
    }

    public void setFirstApiLevelConfig(HashMap<String, Config> firstApiLevelConfig) {
        this.firstApiLevelConfig = firstApiLevelConfig;
    }

    /**
     * The type is overridden to "ACC" only when DeviceUtil.isGlobal() is true; otherwise nothing
     * changes.
     */
    public static void amendConfigCpType() {
        if (DeviceUtil.isGlobal()) {
            WeatherCscFeature.setFakeCP("ACC");
        }
    }

    /**
     * Keeps only the entry keyed "cityId:current" and removes every other city. The force-refresh
     * preference is set even when the provider or its city list is null.
     */
    private static void dropCityExceptCurrentId(final Context context) {
        SLog.d("", "dropCityExceptCurrentId");
        final ContentProvider cp = ContentProviderFactory.getProvider(context);
        if (cp != null) {
            List<WeatherInfo> weatherInfos = cp.getCities(false);
            if (weatherInfos != null) {
                for (WeatherInfo weatherInfo : weatherInfos) {
                    if (!weatherInfo.getKey().equals("cityId:current")) {
                        cp.removeCity(weatherInfo.getKey());
                    }
                }
            }
        }

        WeatherSharedPreferences.setForceRefreshPreference(context, true);
    }

    /**
     * Resets the settings and drops all cities except the current location
     * if the initial config cp has been modified.
     *
     * @param context context used to access the content provider
     */
    public static void amendCityList(final Context context) {
        final ContentProvider cp = ContentProviderFactory.getProvider(context);

        String currentCpType = WeatherCscFeature.getConfigCpType();

        SettingInfo settingInfo = cp.getSettingInfo();

        String oldCpType = settingInfo.getInitialCpType();

        // A null stored type never equals the current one, so it counts as a change. For example,
        // stored "ACC" against current "TWC" triggers the reset. The new initial type is saved
        // before the cities are dropped, so a later call with the same type finds a match and does
        // nothing.
        if (!currentCpType.equals(oldCpType)) {
            SLog.d("", "modified initail config cp : " + oldCpType + " to : " + currentCpType);

            settingInfo.clearChanges();
            settingInfo.setInitialCpType(currentCpType);

            cp.setSettingInfo(settingInfo);

            dropCityExceptCurrentId(context);
        }
    }

}
