package com.samsung.android.weather.common.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.samsung.android.weather.common.R;
import com.samsung.android.weather.common.base.slog.SLog;

public class CommonDialog {
    private static final String LOG_TAG = "CommonDialog";

    /** Turning auto refresh on while a SIM is in: data may be charged. */
    public static final int DIALOG_AUTO_REFRESH_CHARGING = 1012;
    /** Playing a broadcast video over the mobile network. */
    public static final int DIALOG_MOBILE_NETWORK_CHARGING = 1056;

    /**
     * Builds and shows the dialog of the given id; null (and nothing shown) for an unknown id or a finishing
     * activity. The positive button proceeds, the negative one declines. A dismissal after a button was pressed is
     * that button's answer, so onDismiss is reported only for a dialog closed without one.
     */
    public static Dialog showDialog(Activity activity, int dialogId, final WeatherDialogInterface listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            SLog.d(LOG_TAG, "showDialog] activity is not available, id=" + dialogId);
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (dialogId) {
            case DIALOG_AUTO_REFRESH_CHARGING:
                builder.setTitle(R.string.dialog_title_charging)
                        .setMessage(R.string.data_will_be_transferred_int_the_back_ground);
                break;
            case DIALOG_MOBILE_NETWORK_CHARGING:
                builder.setTitle(R.string.dialog_title_charging)
                        .setMessage(R.string.connecting_via_mobile_network_incur_addtional_charges);
                break;
            default:
                SLog.e(LOG_TAG, "showDialog] unknown id : " + dialogId);
                return null;
        }

        final boolean[] answered = {false};
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answered[0] = true;
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        builder.setPositiveButton(R.string.dialog_ok_button, clickListener)
                .setNegativeButton(R.string.dialog_cancel_button, clickListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel(dialog);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null && !answered[0]) {
                            listener.onDismiss(dialog);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The popup offered when the current location could not be found: the positive button retries, the negative
     * one gives up; there is no other way out of it (not cancelable). It is returned unshown. onDismiss is reported
     * on every dismissal, after a button too, so the caller knows the popup is gone.
     */
    public static AlertDialog createCurrentLocationRetryPopup(Activity activity, final WeatherDialogInterface listener) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.couldnt_find_location)
                .setMessage(R.string.tap_retry_to_try_to_find_your_location_again)
                .setPositiveButton(R.string.dialog_retry_button, clickListener)
                .setNegativeButton(R.string.dialog_cancel_button, clickListener)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss(dialog);
                        }
                    }
                })
                .create();
    }
}
