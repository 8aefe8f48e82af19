/*
 * Base for helpers that make provider requests for an activity anchor: the constructor obtains an
 * EULA manager plus the content and forecast providers. Progress UI has two modes picked by
 * mProgressVisibility: when true the helper shows its own ProgressDialog and keeps the screen on,
 * and when false it calls the anchor's showProgress/dismissProgress with mServiceType. The
 * expected lifecycle is setAnchor, then the forwarded onResume and onActivityResult calls, and
 * finally destroy.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.eula.EULAManager;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;

public class ServiceHelper {

	/**
	 * True selects the helper's own dialog; false hands progress display to the anchor.
	 */
	private boolean mProgressVisibility = false;

	/**
	 * Holds a ServiceHelperContext constant, passed to the anchor so it knows whose progress to
	 * show or hide.
	 */
	protected int mServiceType;

	// provider
	protected EULAManager mEULAManager;
	protected ForecastProvider mFP;
	protected ContentProvider mCP;

	// ui
	protected ProgressDialog mProgressDialog;

	// out resource
	protected IServiceHelperAnchor mHelperAnchor;

	public ServiceHelper(Context con, int type) {
		mEULAManager = null;
		mFP = null;
		mCP = null;
		mProgressDialog = null;
		mHelperAnchor = null;

		mServiceType = type;
		mEULAManager = new EULAManager(con);
		mCP = ContentProviderFactory.getProvider(con);
		mFP = ForecastProviderFactory.getProvider(con);
	}

	public ServiceHelper(Context con) {
		this(con, ServiceHelperContext.DUMMY_SERVICE);
	}

	public void setAnchor(IServiceHelperAnchor anchor) {
		mHelperAnchor = anchor;
	}

	/**
	 * dismissProgress acts only in dialog mode, so in anchor mode the dialog reference is dropped
	 * without a dismiss; mFP is not cleared here.
	 */
	public void destroy() {
		dismissProgress();
		if (mEULAManager != null) {
			mEULAManager.destroy();
			mEULAManager = null;
		}

		mHelperAnchor = null;
		mCP = null;
		mProgressDialog = null;
	}

	public void onResume() {
		if (mEULAManager != null) {
			mEULAManager.onResume();
		}
	}

	/**
	 * The EULA manager receives the application context rather than the activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
			SLog.d("", "anchor invalid");
			return;
		}

		if (mEULAManager != null) {
			mEULAManager.onActivityResult(mHelperAnchor.getUIContext().getApplicationContext(), requestCode, resultCode, data);
		}
	}

	protected void setProgressVisibility(boolean show) {
		mProgressVisibility = show;
	}

	protected boolean isProgressVisible() {
		return mProgressVisibility;
	}

	/**
	 * This method returns early unless dialog mode is on and the activity is alive; an existing
	 * dialog is shown again with its first message, since msg is used only when a dialog is
	 * created.
	 */
	protected void showProgress(String msg) {
		if (mProgressVisibility == false) {
			return;
		}

		if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
			SLog.d("", "anchor invalid");
			return;
		}

		if (mHelperAnchor.getUIContext().isFinishing() || mHelperAnchor.getUIContext().isDestroyed()) {
			return;
		}

		mHelperAnchor.getUIContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mHelperAnchor.getUIContext(), null, msg, true, true);
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A dialog shown since this one was dismissed keeps its reference and the flag.
					if (mProgressDialog != null && mProgressDialog != dialog) {
						return;
					}
					// Clearing the reference lets the next showProgress create a fresh dialog.
					mProgressDialog = null;
					if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
						SLog.d("", "anchor invalid");
					} else {
						mHelperAnchor.getUIContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			});
		}
		mProgressDialog.setCanceledOnTouchOutside(false);

		// BadTokenException is thrown when the activity's window token is no longer valid; it is
		// ignored.
		try {
			mProgressDialog.show();
		} catch (WindowManager.BadTokenException e) {
		}

	}

	/**
	 * In anchor mode this does nothing; in dialog mode the keep-screen-on flag is cleared by the
	 * dismiss listener.
	 */
	protected void dismissProgress() {
		if (mProgressVisibility == true) {
			if (mProgressDialog != null) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					SLog.e("", "" + e.getLocalizedMessage());
				}
				mProgressDialog = null;
			}
		}
	}


	/**
	 * Callable from any thread; the choice between dialog and anchor is made when the runnable
	 * runs, using the flag at that moment.
	 */
	protected void showProgressDialog(final String msg) {
		SLog.d("", "showProgressDialog");

		if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
			SLog.d("", "anchor invalid");
			return;
		}

		mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
					SLog.d("", "anchor invalid");
					return;
				}
				if (isProgressVisible()) {
					showProgress(msg);
				} else {
					mHelperAnchor.showProgress(mServiceType);
				}
			}
		});
	}

	/**
	 * Mirrors showProgressDialog: the flag read on the UI thread decides between the local dialog
	 * and the anchor.
	 */
	protected void dismissProgressDialog() {
		SLog.d("", "dismissProgressDialog");

		if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
			SLog.d("", "anchor invalid");
			return;
		}

		mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
					SLog.d("", "anchor invalid");
					return;
				}
				if (isProgressVisible()) {
					dismissProgress();
				} else {
					mHelperAnchor.dismissProgress(mServiceType);
				}
			}
		});
	}


	/**
	 * The base only dismisses progress and cancels the EULA manager; subclasses add their own
	 * provider cancels.
	 */
	public void cancelRequest() {
		SLog.d("", "cancelRequest");
		dismissProgressDialog();
		if (mEULAManager != null) {
			mEULAManager.cancle();
		}
	}
}
