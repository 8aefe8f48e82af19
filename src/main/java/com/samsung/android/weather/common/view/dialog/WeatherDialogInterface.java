package com.samsung.android.weather.common.view.dialog;

import android.content.DialogInterface;

/**
 * What a dialog made by CommonDialog reports: the button pressed, a cancel (back key or a touch outside) and the
 * dismissal.
 */
public interface WeatherDialogInterface {
    void onClick(DialogInterface dialog, int which);

    void onCancel(DialogInterface dialog);

    void onDismiss(DialogInterface dialog);
}
