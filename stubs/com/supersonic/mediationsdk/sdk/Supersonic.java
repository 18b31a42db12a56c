// Stand-in for the Supersonic offerwall agent, which no registry serves: it shows no real
// offerwall. After initOfferwall, showOfferwall opens and closes it at once; before, it fails.
// Its calls to the listener are posted to the main thread.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class Supersonic {

	private boolean mInitialised;
	private OfferwallListener mListener;

	public void initOfferwall(Activity activity, String appKey, String userId) {
		mInitialised = true;
	}

	public void setOfferwallListener(OfferwallListener listener) {
		mListener = listener;
	}

	public void showOfferwall() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mInitialised) {
					mListener.onOfferwallShowFail(new SupersonicError("Offerwall is not initialised"));
					return;
				}
				mListener.onOfferwallOpened();
				mListener.onOfferwallClosed();
			}
		});
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}
}
