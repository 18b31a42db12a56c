// Stand-in for the Aarki ad SDK, which no registry serves: it remembers whether the app
// registered, shows no real ad and pays no reward by itself.
package com.aarki;

import android.app.Activity;

public class Aarki {

	public enum Status { OK, NotAvailable, AppNotRegistered }

	public interface AarkiListener {
		void onFinished(Status status);
	}

	public interface RewardListener {
		void onFinished(String placementId, int reward);
	}

	private static boolean sRegistered;

	public static void registerApp(Activity activity, String clientSecretKey, String userName, AarkiListener listener) {
		sRegistered = true;
		listener.onFinished(Status.OK);
	}

	public static void setRewardListener(RewardListener listener) {
	}

	public static void fetchInterstitialAd(String placementId, AarkiListener listener) {
		listener.onFinished(sRegistered ? Status.OK : Status.AppNotRegistered);
	}

	public static void showAds(Activity activity, String placementId, AarkiListener listener) {
		listener.onFinished(sRegistered ? Status.OK : Status.AppNotRegistered);
	}
}
