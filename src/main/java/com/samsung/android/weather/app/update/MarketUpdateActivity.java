/*
 * Shows a prompt that cannot be cancelled, offering to update the packages listed in the launching
 * intent, and finishes once the prompt closes. onCreate reads the "update_list" parcelable list,
 * builds the dialog through createUpdateDialog and shows it. The positive button passes each
 * entry's app id to the WeatherMarketUpdateService created in onCreate. The negative button stores
 * a timestamp in the update-date preference. Either button dismisses the dialog, and the dismiss
 * listener then clears mUpdateDialog and finishes the activity.
 */
package com.samsung.android.weather.app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.marketupdate.WeatherMarketUpdateService;
import com.samsung.android.weather.common.network.response.gson.etc.UpdateCheckData;

import java.util.ArrayList;
import java.util.List;

public class MarketUpdateActivity extends Activity
{
    private final static String LOG_TAG = MarketUpdateActivity.class.getSimpleName();
    /**
     * Set in onCreate before the dialog is built, and read when the positive button is pressed, so
     * the dialog must not be shown before this is assigned.
     */
    private WeatherMarketUpdateService mSilentUpdate = null;
    private AlertDialog mUpdateDialog = null;

    /**
     * Builds the dialog but does not show it; list is captured by the positive-button listener and
     * read only when that button is pressed.
     */
    public AlertDialog createUpdateDialog(final Activity activity, final List<UpdateCheckData> list)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(R.string.goto_apps);
        alertDialogBuilder.setNegativeButton(R.string.goto_apps_later, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Stores the value from Utils.getTimestamp() in the update-date preference when
                // the user postpones.
                WeatherSharedPreferences.putUpdateDatePreference(getApplicationContext(), Utils.getTimestamp());
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Writes "0" to the same preference that the negative button fills with a
                // timestamp.
                WeatherSharedPreferences.putUpdateDatePreference(getApplicationContext(), "0");

                // One app id per entry, in list order; duplicate ids are kept.
                List<String> pkgNameList = new ArrayList<String>();
                for (UpdateCheckData data : list)
                {
                    pkgNameList.add(data.getAppId());
                }
                mSilentUpdate.startSilentInstall(getApplicationContext(), pkgNameList);
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();

        // Both the back key and outside touches are blocked, and there is no cancel button, so
        // only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                //Cancel 버튼이 없는 상태이므로 Canceled 되지 않음.
            }
        });

        // Android dismisses an AlertDialog after either button's click handler runs, so this runs
        // after each choice and ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mUpdateDialog = null;
                finish();
            }
        });

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before any content is set and before the dialog is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSilentUpdate = new WeatherMarketUpdateService();

        List<UpdateCheckData> list = getIntent().getParcelableArrayListExtra("update_list");
        mUpdateDialog = createUpdateDialog(this, list);
        mUpdateDialog.show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
