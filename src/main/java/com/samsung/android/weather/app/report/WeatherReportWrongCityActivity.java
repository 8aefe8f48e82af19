/*
 * Lets the user report that the default city's name is wrong, through a chain of dialogs shown
 * over a translucent, content-free window. onCreate loads the default city into mReportInfo. If
 * that city tracks the current location, onCreate first runs a location lookup; otherwise it
 * builds the report dialog straight away. The Report button runs goNext, which checks the network
 * and the typed name. It then shows a confirm popup, and confirming calls sendReport, which
 * registers mForecastCallBack with mFP and sends the report. The callback closes the screen on a
 * "200" code and offers a retry popup on any other outcome.
 */
package com.samsung.android.weather.app.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.IServiceHelperAnchor;
import com.samsung.android.weather.app.common.service.helper.LocationServiceHelper;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.activity.WeatherActivity;
import com.samsung.android.weather.common.base.info.ReportWrongCityInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;
import com.samsung.android.sem.SemPlatform;

public class WeatherReportWrongCityActivity extends WeatherActivity {

    TextView mCurrentCityText;
    TextView mCorrectCity;
    EditText mReportCity;
    EditText mComment;
    ProgressDialog mProgressDialog;
    /**
     * Non-null only while the retry popup is on screen; its dismiss listener clears it, so a
     * second failure that arrives while the popup is shown adds nothing.
     */
    AlertDialog mRetryDialog = null;
    WeatherInfo mReportInfo;
    WeatherInfo mCurrentLocationInfo;
    LocationServiceHelper mLocationServiceHelper;
    /**
     * Hold the typed correct name and comment outside the views, because initViews inflates fresh
     * EditTexts each time the report dialog is rebuilt and restores the text from these fields.
     */
    String mCorrectCityText;
    String mCommentText;
    /**
     * Non-null while the report dialog is showing; its dismiss listener clears it, and
     * showVOCDialog builds nothing while it is set.
     */
    Dialog mReportDialog;

    /**
     * Either outcome of the location lookup ends by showing the report dialog, so the user can
     * report even when the fix fails.
     */
    private LocationServiceHelper.ILocationListerner mLocationListener = new LocationServiceHelper.ILocationListerner() {
        @Override
        public void onResponse(WeatherInfo info) {
            SLog.d("", "ILocationListerner::onResponse");
            if (isFinishing() || isDestroyed()) {
                SLog.d("", "city list activity already destroyed.");
                return;
            }
            // Keeping the fix here makes sendReport send these coordinates instead of the stored
            // city's.
            mCurrentLocationInfo = info;
            View view = initViews();
            showVOCDialog(view);
        }

        @Override
        public void onErrorResponse(int reason) {
            // mCurrentLocationInfo stays null here, so sendReport falls back to the coordinates
            // stored in mReportInfo.
            View view = initViews();
            showVOCDialog(view);
        }
    };

    /**
     * Reuses mProgressDialog if one exists and keeps the screen on until that dialog is dismissed.
     */
    protected void showProgress(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mProgressDialog == null) {
            // The dialog is indeterminate and cancelable, and cancelling it closes the activity,
            // which abandons the report in flight.
            mProgressDialog = ProgressDialog.show(this, null, message, true, true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // Clearing the field on dismiss lets the next showProgress build a new dialog and drop
            // the keep-screen-on flag.
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProgressDialog = null;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        // A BadTokenException, thrown when the window can no longer host a dialog, is swallowed so
        // the flow just stops showing progress.
        try {
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    protected void dismissProgress() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                SLog.e("", "" + e.getLocalizedMessage());
            }
            // Cleared even when dismiss throws, so a later showProgress never reuses a broken
            // dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Returns true when it builds and shows a new popup and false when one is already up. Retry
     * goes back through goNext, so the network and name checks and the confirm popup run again;
     * Later, back or a touch outside closes the activity.
     */
    private boolean showRetryPopup(int id) {
        if (mRetryDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.failed_to_send_report);
            alertDialogBuilder.setNegativeButton(
                    R.string.dialog_later_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            alertDialogBuilder.setPositiveButton(
                    R.string.dialog_retry_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            goNext();
                        }
                    });
            mRetryDialog = alertDialogBuilder.create();
            mRetryDialog.setCancelable(true);
            mRetryDialog.setCanceledOnTouchOutside(true);
            mRetryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mRetryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mRetryDialog = null;
                }
            });
            try {
                mRetryDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing without mReportInfo. For a current-location city whose lookup succeeded,
     * latitude and longitude come from the fix; after a failed lookup, or for a fixed city, both
     * come from mReportInfo.
     */
    private void sendReport() {
        if (mReportInfo != null) {
            String lat;
            String lng;
            if (mCurrentLocationInfo == null) {
                lat = mReportInfo.getLatitude();
            } else {
                lat = mCurrentLocationInfo.getLatitude();
            }

            if (mCurrentLocationInfo == null) {
                lng = mReportInfo.getLongitude();
            } else {
                lng = mCurrentLocationInfo.getLongitude();
            }
            // The callback is registered before the send call so that a reply arriving quickly is
            // not missed; the progress dialog is dismissed by the callback.
            showProgress(getString(R.string.sending));
            mFP.registerCallback(mForecastCallBack);
            mFP.sendReportWrongCity(mReportInfo.getLocation(),
                    lat, lng,
                    AppResourceUtil.getCityName(getApplicationContext(), mReportInfo),
                    mReportCity.getText().toString(),
                    mComment.getText().toString());
        }
    }

    /**
     * OK has no action of its own. Any dismissal (OK, back or a touch outside) rebuilds and
     * reshows the report dialog, which was already dismissed when its Report button was pressed;
     * the typed text comes back from mCorrectCityText and mCommentText.
     */
    private void showEmptyErrorPopup(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                View view = initViews();
                showVOCDialog(view);
            }
        });
        Dialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * The KOR or WCN message shows only the typed name; the other shows the displayed city name
     * and the typed name. Cancel returns to the report dialog, OK sends, and back or a touch
     * outside closes the activity.
     */
    private void showConfirmPopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String originalCity = AppResourceUtil.getCityName(getApplicationContext(), mReportInfo);
        String correctCity = mReportCity.getText().toString();
        if (DeviceUtil.isKOR() || DeviceUtil.isWCN()) {
            alertDialogBuilder.setMessage(String.format(getString(R.string.your_current_city_name_ps_chn), correctCity));
        } else {
            alertDialogBuilder.setMessage(String.format(getString(R.string.your_current_city_name_ps), originalCity, correctCity));
        }
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View view = initViews();
                showVOCDialog(view);
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendReport();
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        Dialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Checks run in order: the network first, then an empty correct-city name. With no network and
     * an empty name, only the network message appears. Each failure reopens the report dialog
     * through showEmptyErrorPopup's dismiss listener.
     */
    private void goNext() {
        // runOnUiThread runs the popup at once when called on the UI thread, as it is from the
        // dialog button handlers.
        if (DeviceUtil.NETWORK_TYPE_NONE == DeviceUtil.getNetworkType(getApplicationContext())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEmptyErrorPopup(getString(R.string.message_network_unavailable));
                }
            });
            return;
        } else if (TextUtils.isEmpty(mReportCity.getText().toString())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtil.isKOR() || DeviceUtil.isWCN()) {
                        showEmptyErrorPopup(getString(R.string.empty_correct_city_name_chn));
                    } else {
                        showEmptyErrorPopup(getString(R.string.empty_correct_city_name));
                    }
                }
            });
            return;
        }
        showConfirmPopup();
    }

    /**
     * Builds the dialog only when none is showing. Report hides the keyboard before validating,
     * and Cancel or back closes the activity. Touching outside is disabled on the shown dialog, so
     * a stray tap does not end the report.
     */
    private void showVOCDialog(View view) {
        if (mReportDialog == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            if (DeviceUtil.isKOR() || DeviceUtil.isWCN()) {
                dialog.setTitle(R.string.Report_wrong_city_name_text_chn);
            } else {
                dialog.setTitle(R.string.Report_wrong_city_name_text);
            }
            dialog.setView(view);
            dialog.setPositiveButton(R.string.btn_report, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    setKeyboardVisible(false);
                    goNext();
                }
            });
            dialog.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mReportDialog = null;
                }
            });
            try {
                // show() returns the created dialog, and storing it lets the next call see that a
                // dialog is already up.
                mReportDialog = dialog.show();
                if (mReportDialog != null) {
                    mReportDialog.setCancelable(true);
                    mReportDialog.setCanceledOnTouchOutside(false);
                }
            } catch (WindowManager.BadTokenException e) {
            }
            // The delay gives the dialog's EditTexts time to attach and take focus, because
            // showInputMethod only targets a focused field.
            setKeyboardVisibleDelay(true, 100);
        }
    }

    /**
     * Posts to the main looper, so it may be called from any thread; delay is in milliseconds.
     */
    public void setKeyboardVisibleDelay(final boolean visible, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyboardVisible(visible);
            }
        }, delay);
    }

    /**
     * Skips before initViews has run, when the EditTexts are still null. It does nothing while an
     * accessory keyboard is attached. Otherwise it shows the soft input only if visible is true
     * and checkKeyboard reports false; every other case hides it, so a request to show with a
     * device keyboard ends in a hide.
     */
    private void setKeyboardVisible(boolean visible) {
        if (mReportCity == null || mComment == null) {
            SLog.d("", "setKeyboardVisible] already destroyed. skip");
            return;
        }
        final InputMethodManager im =
                (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean accessoryKeyboardState = SemPlatform.semIsAccessoryKeyboard(im);
        boolean deviceKeyboard = DeviceUtil.checkKeyboard(im, getApplicationContext());

        SLog.d("","setKeyboardVisible] visible=" + visible
                + ", accessoryKeyboardState=" + accessoryKeyboardState
                + ", deviceKeyboard=" + deviceKeyboard);

        if (!accessoryKeyboardState) {
            if (!deviceKeyboard && visible) {
                showInputMethod();
            } else {
                boolean hidden = hideInputMethod();
                SLog.d("","setKeyboardVisible] hide result=" + hidden);
            }
        }
    }

    /**
     * Shows the soft input for whichever of the two fields has focus; if neither has focus,
     * nothing is shown.
     */
    private void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null) {
            SLog.e("", "invalid input manager");
            return;
        }
        if (mReportCity.isFocused()) {
            im.showSoftInput(mReportCity, 0);
        } else if (mComment.isFocused()) {
            im.showSoftInput(mComment, 0);
        }    }

    /**
     * Returns false when neither field has focus, when the input manager is missing, or when the
     * input manager reports that nothing was hidden.
     */
    private boolean hideInputMethod() {
        IBinder iBinder = null;
        if (mReportCity.isFocused()) {
            iBinder = mReportCity.getWindowToken();
        } else if (mComment.isFocused()) {
            iBinder = mComment.getWindowToken();
        }

        boolean hidden = false;
        if (iBinder != null) {
            InputMethodManager im =
                    (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im == null) {
                SLog.e("", "invalid input manager");
            } else {
                hidden = im.hideSoftInputFromWindow(iBinder, 0);
            }
        }
        return hidden;
    }


    /**
     * Each call inflates a new view and reassigns every field view, so later keyboard and send
     * code always acts on the latest dialog's EditTexts. Html.FROM_HTML_MODE_LEGACY below needs
     * API level N.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private View initViews() {
        View view = getLayoutInflater().inflate(R.layout.report_a, null);
        mCurrentCityText = (TextView) view.findViewById(R.id.current_city_text);
        mCorrectCity = (TextView) view.findViewById(R.id.correct_city_text);
        if (DeviceUtil.isKOR() || DeviceUtil.isWCN()) {
            mCurrentCityText.setText(String.format(getString(R.string.current_city_name_ps_chn),
                    AppResourceUtil.getCityName(getApplicationContext(), mReportInfo)));
            mCorrectCity.setText(getString(R.string.correct_city_name_chn));
        } else {
            mCurrentCityText.setText(String.format(getString(R.string.current_city_name_ps),
                    AppResourceUtil.getCityName(getApplicationContext(), mReportInfo)));
            mCorrectCity.setText(getString(R.string.correct_city_name));
        }

        mReportCity = (EditText) view.findViewById(R.id.report_city);
        mReportCity.setPrivateImeOptions("disableEmoticonInput=true;disableVoiceInput=true;");
        // InputFilter.LengthFilter returns null when the edit fits and a shortened or empty text
        // when it does not, so the toast shows only on truncation. For example, with 18 characters
        // typed, pasting 5 keeps 2 and shows the 20-character notice.
        mReportCity.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(20) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                        if (result != null) {
                            String showMsg =
                                    String.format(getApplicationContext().getString(R.string.search_up_to_characters_allowed), 20);
                            ToastUtil.makeText(getApplicationContext(), showMsg, Toast.LENGTH_SHORT).show();
                        }

                        return result;
                    }
                }
        });
        mReportCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saving after every change keeps the name through the rebuilds done by the error
                // and confirm popups.
                mCorrectCityText = editable.toString();
            }
        });
        // Setting the text runs the new filter and watcher again, which stores the same value
        // back.
        if (!TextUtils.isEmpty(mCorrectCityText)) {
            mReportCity.setText(mCorrectCityText);
        }

        mComment = (EditText) view.findViewById(R.id.comment);
        mComment.setPrivateImeOptions("disableVoiceInput=true;");
        // Same truncation rule and toast as the city field, with a limit of 100 characters.
        mComment.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                        if (result != null) {
                            String showMsg =
                                    String.format(getApplicationContext().getString(R.string.search_up_to_characters_allowed), 100);
                            ToastUtil.makeText(getApplicationContext(), showMsg, Toast.LENGTH_SHORT).show();
                        }

                        return result;
                    }
                }
        });
        mComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                mCommentText = editable.toString();
            }
        });
        if (!TextUtils.isEmpty(mCommentText)) {
            mComment.setText(mCommentText);
        }

        TextView description = (TextView)view.findViewById(R.id.description);
        TextView ppLink = (TextView)view.findViewById(R.id.pplink);
        // The description and privacy link are filled only for non-global builds; global builds
        // keep the layout's defaults.
        if (!DeviceUtil.isGlobal()) {
            String desc;
            if (DeviceUtil.isKOR() || DeviceUtil.isWCN()) {
                desc = getString(R.string.your_location_information_chn);
            } else {
                desc = getString(R.string.your_location_information);
            }
            // Removes every occurrence of the R.string.weathernews text from the description,
            // since the link below carries the provider name.
            desc = desc.replace(getString(R.string.weathernews), "");
            description.setText(desc);

            // The URL starts from a default, may be overridden by region, and a non-empty privacy
            // value on the reported city overrides both.
            String privacyUrl = "http://weathernews.co.kr/c/privacy/";
            if (DeviceUtil.isKOR()) {
                privacyUrl = "http://weathernews.co.kr/c/privacy/";
            } else if (DeviceUtil.isWCN()) {
                privacyUrl = "http://web.cn-weathernews.cn/privacypolicy.cgi";
            } else if (DeviceUtil.isJPN()) { //JPN
                privacyUrl = "http://jp-weathernews.com/v/wl/privacypolicy.html";
            }
            if (!TextUtils.isEmpty(mReportInfo.getPrivacy())) {
                privacyUrl = mReportInfo.getPrivacy();
            }
            if (!privacyUrl.isEmpty()) {
                String weatherNews;
                if (DeviceUtil.isWCN()) {
                    weatherNews = getString(R.string.weathernews_china);
                } else {
                    weatherNews = getString(R.string.weathernews);
                }
                // The name is wrapped in an HTML anchor, and LinkMovementMethod is what makes the
                // link respond to taps inside a TextView.
                ppLink.setText(Html.fromHtml("<a href=\"" + privacyUrl +"\">" + weatherNews + "</a>", Html.FROM_HTML_MODE_LEGACY));
                ppLink.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        return view;
    }

    /**
     * With the window background removed and a translucent pixel format, only the dialogs are
     * drawn over whatever lies beneath the activity.
     */
    private void setIndicatorTransparency() {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(visibility);

        WindowManager.LayoutParams wmLp = getWindow().getAttributes();
        wmLp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setBackgroundDrawable(null);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rotation is unlocked only when the support_rotation resource is true; otherwise the
        // manifest's orientation stands.
        if (getResources().getBoolean(R.bool.support_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.dialog);
        setIndicatorTransparency();
        // mReportInfo is the default city as returned by getCity. Without one there is nothing to
        // report, and the screen closes.
        if (mCP != null) {
            mReportInfo = mCP.getCity(Utils.getDefaultCity(getApplicationContext()), true);
        }
        if (mReportInfo == null) {
            finish();
            return;
        }

        // For a current-location city the report dialog waits for mLocationListener, so
        // mCurrentLocationInfo may be filled before the user can send.
        if (mReportInfo.isCurrentLocation()) {
            mLocationServiceHelper = new LocationServiceHelper(getApplicationContext());
            mLocationServiceHelper.setAnchor(new ServiceAnchor());
            mLocationServiceHelper.findCurrentLocation(mLocationListener,
                    true, false);
        } else {
            View view = initViews();
            showVOCDialog(view);
        }

        // Without a connection the screen closes with a toast right after starting the dialog
        // flow, before the user can type.
        if (!DeviceUtil.checkNetworkConnected(getApplicationContext())) {
            Utils.showCommonErrorToast(getApplicationContext());
            finish();
        }
    }

    /**
     * Receives the service's replies for the report; because this is an AIDL stub, calls can
     * arrive on a binder thread, so dialog work is posted with runOnUiThread. getFilter limits
     * delivery to REPORTWRONGCITY replies.
     */
    private IWeatherCallback.Stub mForecastCallBack = new IWeatherCallback.Stub() {
        @Override
        public void onErrorResponse(final String errorData, Bundle bundle) throws RemoteException {
            if (isDestroyed() || isFinishing()) {
                SLog.d("", "activity has been destoryed");
                return;
            }

            dismissProgress();
            // The request type arrives as an enum ordinal in the bundle, so it is compared against
            // REPORTWRONGCITY.ordinal().
            int requestType = bundle.getInt("request_type");
            if (requestType == WeatherDataServiceConstant.TYPE.REPORTWRONGCITY.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished between posting and running, so the state
                        // is checked again before showing a dialog.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        showRetryPopup(Integer.parseInt(errorData));
                    }
                });
            }
        }

        @Override
        public void onResponse(final Bundle bundle) throws RemoteException {
            if (isDestroyed() || isFinishing()) {
                SLog.d("", "activity has been destoryed");
                return;
            }

            dismissProgress();

            // The bundle needs the class loader of ReportWrongCityInfo before getParcelable can
            // rebuild that object from the reply.
            bundle.setClassLoader(ReportWrongCityInfo.class.getClassLoader());
            int requestType = bundle.getInt("request_type");
            if (requestType == WeatherDataServiceConstant.TYPE.REPORTWRONGCITY.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReportWrongCityInfo reportWrongCityInfo =
                                bundle.getParcelable("info");
                        // Only code "200" counts as success and closes the activity. A missing
                        // info or any other code offers the retry popup, as an error does.
                        if (reportWrongCityInfo != null
                                && "200".equals(reportWrongCityInfo.getCode())) {
                            // The KOR and WCN builds use their own string variants here, as in the
                            // other dialogs.
                            if (DeviceUtil.isKOR() || DeviceUtil.isWCN()) {
                                ToastUtil.makeText(getApplicationContext(), R.string.as_possible_after_verification_chn, Toast.LENGTH_LONG).show();
                            } else {
                                ToastUtil.makeText(getApplicationContext(), R.string.as_possible_after_verification, Toast.LENGTH_LONG).show();
                            }
                            finish();
                        } else {
                            showRetryPopup(0);
                        }
                    }
                });
            }
        }

        // Only REPORTWRONGCITY replies pass this filter, so other request types are not delivered
        // to this callback.
        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            WeatherCallbackFilter callbackFilter = new WeatherCallbackFilter();
            callbackFilter.addType(WeatherDataServiceConstant.TYPE.REPORTWRONGCITY);
            return callbackFilter;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the location helper. The keyboard is requested on every resume after
        // 200 ms; setKeyboardVisible skips the call when the views are not built yet.
        if (mLocationServiceHelper != null) {
            mLocationServiceHelper.onResume();
        }
        setKeyboardVisibleDelay(true, 200);
    }

    /**
     * Gives the location helper this activity as its UI context. Its progress hooks are empty, so
     * the location lookup shows no progress UI of its own on this screen.
     */
    private class ServiceAnchor implements IServiceHelperAnchor {
        @Override
        public Activity getUIContext() {
            return WeatherReportWrongCityActivity.this;
        }

        @Override
        public void showProgress(int param) {

        }

        @Override
        public void dismissProgress(int param) {

        }
    }
}
