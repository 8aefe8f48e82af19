/*
 * Runs as a small state machine: the agreement dialog (skipped once the stored setting is 1), then
 * the permission request, then the location-services check, then agree(). The host activity has to
 * forward onResume and onActivityResult, because the two wait flags are only resolved there. State
 * lives in the listener, the open dialog and those flags, and each run of getUserAgreement resets
 * them. cancle() drops the listener, so any step that finishes later only logs.
 */
package com.samsung.android.weather.common.eula;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.samsung.android.weather.common.R;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

/**
 * The gate in front of every current-location lookup. It passes when the user has agreed to use
 * the current location, the location permission is granted and location services are on; it asks
 * for whatever is missing, one step at a time, and ends with onUserAgrrement() or
 * onUserRefusal(code).
 */
public class EULAManager {
    private static final String LOG_TAG = "EULAManager";

    /** The user declined one of the steps. */
    public static final int REFUSAL_USER = 3;
    /** No live activity to ask with. */
    private static final int REFUSAL_NO_UI = 1;

    /** Location source settings; BaseDetailActivity also looks for this code. */
    public static final int REQUEST_LOCATION_SETTINGS = 1203;
    private static final int REQUEST_LOCATION_PERMISSION = 1204;

    /**
     * hasPermission checks only fine location, so a grant of coarse location alone still counts as
     * not granted.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * The application context keeps the manager from holding an activity; dialogs and requests use
     * the activity passed to each step.
     */
    private Context mContext;
    private EULAListener mListener = null;
    private AlertDialog mDialog = null;
    /**
     * Set just before the permission request and consumed by the next onResume that still has a
     * listener.
     */
    private boolean mWaitPermission = false;
    /**
     * Set only when this manager opens location settings, so a REQUEST_LOCATION_SETTINGS result
     * from elsewhere is ignored.
     */
    private boolean mWaitLocationSettings = false;

    public interface EULAListener {
        void onUserAgrrement();

        void onUserRefusal(int error);

        Activity getUIContext();
    }

    public EULAManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Starts the gate for listener. Returns false when it ended at once in a refusal, true when
     * it passed or is waiting for the user.
     */
    public boolean getUserAgreement(Activity activity, EULAListener listener) {
        // The flags are cleared so a wait left over from an earlier, unfinished run cannot fire
        // for this listener.
        mListener = listener;
        mWaitPermission = false;
        mWaitLocationSettings = false;
        // This is the only path that returns false; the listener has already had
        // onUserRefusal(REFUSAL_NO_UI) by the time it does.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            SLog.d(LOG_TAG, "getUserAgreement] no activity");
            refuse(REFUSAL_NO_UI);
            return false;
        }

        SettingInfo setting = ContentProviderFactory.getProvider(mContext).getSettingInfo();
        // A missing setting counts as not agreed and shows the dialog.
        if (setting != null && setting.getShowUseLocationPopup() == 1) {
            checkPermission(activity);
        } else {
            showAgreementDialog(activity);
        }
        return true;
    }

    public void onResume() {
        // The permission request has no result of its own here; the screen resumes when it closes.
        if (mWaitPermission && mListener != null) {
            mWaitPermission = false;
            // The UI context may be null here; checkLocationServices then still agrees if location
            // is on, and otherwise refuses with REFUSAL_NO_UI.
            if (hasPermission()) {
                checkLocationServices(mListener.getUIContext());
            } else {
                refuse(REFUSAL_USER);
            }
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOCATION_SETTINGS && mWaitLocationSettings) {
            mWaitLocationSettings = false;
            if (isLocationEnabled()) {
                agree();
            } else {
                refuse(REFUSAL_USER);
            }
        }
    }

    /**
     * dismiss() does not fire the cancel listener, so cancelling ends the gate without any
     * listener callback.
     */
    public void cancle() {
        dismissDialog();
        mWaitPermission = false;
        mWaitLocationSettings = false;
        mListener = null;
    }

    public void destroy() {
        cancle();
    }

    private void showAgreementDialog(final Activity activity) {
        dismissDialog();
        mDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.use_current_location_agree_popup)
                .setPositiveButton(R.string.agree_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog = null;
                        ContentProvider cp = ContentProviderFactory.getProvider(mContext);
                        SettingInfo setting = cp.getSettingInfo();
                        // Stored before the permission step, so a later run skips this dialog even
                        // if the permission is then denied.
                        setting.setShowUseLocationPopup(1);
                        cp.setSettingInfo(setting);
                        checkPermission(activity);
                    }
                })
                .setNegativeButton(R.string.disagree_txt, mRefusal)
                .setOnCancelListener(mRefusal)
                .create();
        mDialog.show();
    }

    /** The "no" button or a cancelled dialog: the user refused. */
    private final class Refusal implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onCancel(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mDialog = null;
            refuse(REFUSAL_USER);
        }
    }

    /**
     * One instance serves the negative button and the cancel of both dialogs, so back, outside
     * touch and "no" all refuse with REFUSAL_USER.
     */
    private final Refusal mRefusal = new Refusal();

    private void checkPermission(Activity activity) {
        if (hasPermission()) {
            checkLocationServices(activity);
        } else {
            // The flag is set before the request so the resume that follows the system permission
            // prompt is recognised.
            mWaitPermission = true;
            activity.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        }
    }

    private void checkLocationServices(final Activity activity) {
        if (isLocationEnabled()) {
            agree();
            return;
        }
        // Location is checked before the activity, so with services already on the gate passes
        // even without a live activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            refuse(REFUSAL_NO_UI);
            return;
        }
        dismissDialog();
        mDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.enable_location_services)
                .setPositiveButton(R.string.dialog_enable_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog = null;
                        // Set before leaving for settings so the matching onActivityResult
                        // re-checks the service state.
                        mWaitLocationSettings = true;
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                REQUEST_LOCATION_SETTINGS);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, mRefusal)
                .setOnCancelListener(mRefusal)
                .create();
        mDialog.show();
    }

    private boolean hasPermission() {
        return mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        return DeviceUtil.getLocationservice(mContext) == DeviceUtil.LOCATION_SERVICE_ON;
    }

    private void agree() {
        SLog.d(LOG_TAG, "agree]");
        // location is in use again: the stored setting that a refusal turned off follows
        ProviderUtil.updateLocationService(mContext, 1);
        if (mListener != null) {
            mListener.onUserAgrrement();
        }
    }

    /**
     * With no listener, for example after cancle(), the refusal is only logged.
     */
    private void refuse(int code) {
        SLog.d(LOG_TAG, "refuse] " + code);
        if (mListener != null) {
            mListener.onUserRefusal(code);
        }
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
