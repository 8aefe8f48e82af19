/*
 * Stand-in for the Samsung Analytics SDK's LogBuilders (com.samsung.context.sdk.samsunganalytics), which is not
 * published where this build can get it. Each builder collects its fields into a plain map that
 * SamsungAnalytics (the stand-in) keeps as it is sent.
 */
package com.samsung.context.sdk.samsunganalytics;

import android.app.Activity;
import android.app.Fragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LogBuilders {
    public static final String KEY_TYPE = "type";
    public static final String KEY_SCREEN_VIEW = "screenView";
    public static final String KEY_SCREEN_VIEW_DETAIL = "screenViewDetail";
    public static final String KEY_EVENT_NAME = "eventName";
    public static final String KEY_EVENT_DETAIL = "eventDetail";
    public static final String KEY_EVENT_VALUE = "eventValue";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CRASH = "crash";

    public static final String TYPE_SCREEN_VIEW = "screenView";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_EXCEPTION = "exception";

    public abstract static class LogBuilder<T extends LogBuilder<T>> {
        protected final Map<String, String> mLog = new HashMap<>();

        LogBuilder(String type) {
            mLog.put(KEY_TYPE, type);
        }

        protected abstract T self();

        public T setScreenView(Activity activity) {
            return setScreenView(activity.getClass().getSimpleName());
        }

        public T setScreenView(Fragment fragment) {
            return setScreenView(fragment.getClass().getSimpleName());
        }

        public T setScreenView(String screenView) {
            mLog.put(KEY_SCREEN_VIEW, screenView);
            return self();
        }

        public T setScreenViewDetail(String screenViewDetail) {
            mLog.put(KEY_SCREEN_VIEW_DETAIL, screenViewDetail);
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>(mLog);
        }
    }

    public static class ScreenViewBuilder extends LogBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super(TYPE_SCREEN_VIEW);
        }

        @Override
        protected ScreenViewBuilder self() {
            return this;
        }
    }

    public static class EventBuilder extends LogBuilder<EventBuilder> {
        public EventBuilder() {
            super(TYPE_EVENT);
        }

        @Override
        protected EventBuilder self() {
            return this;
        }

        public EventBuilder setEventName(String eventName) {
            mLog.put(KEY_EVENT_NAME, eventName);
            return this;
        }

        public EventBuilder setEventDetail(String eventDetail) {
            mLog.put(KEY_EVENT_DETAIL, eventDetail);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            mLog.put(KEY_EVENT_VALUE, String.valueOf(value));
            return this;
        }
    }

    public static class ExceptionBuilder extends LogBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super(TYPE_EXCEPTION);
        }

        @Override
        protected ExceptionBuilder self() {
            return this;
        }

        public ExceptionBuilder setMessage(String message) {
            mLog.put(KEY_MESSAGE, message);
            return this;
        }

        public ExceptionBuilder isCrash(boolean crash) {
            mLog.put(KEY_CRASH, String.valueOf(crash));
            return this;
        }
    }

    /**
     * Setting preferences: each name keeps the values added under it.
     */
    public static class SettingPrefBuilder {
        private final Map<String, Set<String>> mPrefs = new LinkedHashMap<>();

        public SettingPrefBuilder addKey(String name, String value) {
            Set<String> values = mPrefs.get(name);
            if (values == null) {
                values = new LinkedHashSet<>();
                mPrefs.put(name, values);
            }
            values.add(value);
            return this;
        }

        public Map<String, Set<String>> build() {
            Map<String, Set<String>> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Set<String>> entry : mPrefs.entrySet()) {
                copy.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
            }
            return copy;
        }
    }
}
