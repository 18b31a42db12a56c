/*
 * Runs the app's activities, fragments and WebService under Robolectric against a local AppServer,
 * and checks screens, toasts, dialogs, stored preferences and the users file. Each test rewrites
 * the server's data folder before it runs. The helpers keep one server across tests in a static
 * field, and they log a user in by writing preferences before an activity starts. They pump the
 * main looper while polling, so that replies posted from WebService's threads are delivered. Tests
 * that start the launcher activity go through start, which waits for the first replies before
 * anything is asserted.
 */
package com.evvolin.sche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolin.sche.activity.EarnCoinActivity;
import com.evvolin.sche.activity.LoginActivity;
import com.evvolin.sche.adapter.GetFollowersAdapter;
import com.evvolin.sche.fragment.FragEarnCoin;
import com.evvolin.sche.fragment.FragExplore;
import com.evvolin.sche.fragment.FragGetFollower;
import com.evvolin.sche.model.UserObj;
import com.sun.net.httpserver.HttpServer;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** The jobs, through the app's own classes against the server replacement, on data that each test writes. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * One settings entry for device type "android", with version 3 and every button on; tests
	 * derive variants from it by string replacement.
	 */
	static final String ANDROID = "{\"type\":\"android\",\"current_version\":3,\"update_box\":true,"
			+ "\"get_more_followers\":true,\"freecoins\":true,\"more_freecoins\":true,\"explore\":true}";
	static final String SETTINGS = "{\"settings\":[" + ANDROID + "]}";
	/**
	 * Lines of users.txt in the form "id coins is_active name": user 1 has 120 coins and is
	 * active, and user 2 has 40 and is marked "N".
	 */
	static final String USERS = "1 120 Y alice\n2 40 N mallory\n";
	/**
	 * Relative to the working directory, so the users file the server rewrites can be read back by
	 * the tests.
	 */
	static final Path DIR = Paths.get("target/test-server");
	static HttpServer sServer;

	/**
	 * The data files are rewritten on every call, but the server starts only while sServer is
	 * null, so later calls just change the files it reads on each request.
	 */
	static void serve(String settings) throws Exception {
		Files.createDirectories(DIR);
		Files.writeString(DIR.resolve("settings.json"), settings);
		Files.writeString(DIR.resolve("users.txt"), USERS);
		if (sServer == null)
			sServer = AppServer.start(DIR);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	/**
	 * Polls for up to about five seconds, idling the main looper between 10 ms sleeps so that
	 * runOnUiThread posts from worker threads run. It returns the final check, so a caller can
	 * either assert it or ignore a timeout.
	 */
	static boolean waitFor(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/**
	 * Serves the settings and USERS, logs the user in when one is given, starts the launcher screen
	 * and waits for the end of the server's replies, so that none outlives the test.
	 */
	static EarnCoinActivity start(String settings, String userId, String userName) throws Exception {
		serve(settings);
		if (userId != null)
			prefs().edit().putBoolean("USER_LOGGEDIN", true).putString("UserInfo",
					"{\"user_id\":\"" + userId + "\",\"user_name\":\"" + userName + "\",\"user_coins\":0}").commit();
		EarnCoinActivity activity = Robolectric.buildActivity(EarnCoinActivity.class).setup().get();
		// Ends on a toast or a dialog, or once "SettingInfo" is stored and, for a logged-in user,
		// the coin text has left "0". If a test stores "SettingInfo" itself beforehand, a
		// logged-out start passes this check at once, which is why such a test waits again for its
		// dialog.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null
				|| prefs().contains("SettingInfo") && (userId == null || !coins(activity).equals("0")));
		return activity;
	}

	static Fragment shown(EarnCoinActivity activity) {
		// The fragment currently in the earn-coin container view, which is the screen these tests
		// compare.
		return activity.getSupportFragmentManager().findFragmentById(R.id.cntnr_activity_earncoin);
	}

	static String coins(EarnCoinActivity activity) {
		return text(activity.getWindow().getDecorView(), R.id.txt_earncoin_coin_num);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null until a dialog has been shown, so it can serve as a wait condition.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	static String toast() throws Exception {
		// A toast can come from a reply that is still on its way, so it waits before reading.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startShowsEarnCoinAndRegistersTheStoredUserWithAarki() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, "1", "alice");
		assertTrue(shown(activity) instanceof FragEarnCoin);
		// The Aarki entries are checked in order: registration first, then the cached
		// interstitial.
		assertEquals("App registered", ShadowLog.getLogsForTag("Aarki").get(0).msg);
		assertEquals("Interstitial is cached", ShadowLog.getLogsForTag("Aarki").get(1).msg);
	}

	@Test
	public void settingsHideButtonsAndANewerVersionAsksForUpdate() throws Exception {
		// The stored entry says version 2 and the server's says 3, which is expected to raise the
		// update dialog. freecoins and explore are switched off only on the server, and those two
		// buttons are expected to be gone.
		prefs().edit().putString("SettingInfo", ANDROID.replace(":3", ":2")).commit();
		EarnCoinActivity activity = start(SETTINGS.replace("\"freecoins\":true", "\"freecoins\":false")
				.replace("\"explore\":true", "\"explore\":false"), null, null);
		assertTrue(waitFor(() -> dialogTitle() != null));
		assertEquals("Update new version!", dialogTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_earncoin_getfollowers).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_earncoin_morefreecoins).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_earncoin_freecoins).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_earncoin_explore).getVisibility());
	}

	@Test
	public void settingsWithoutThisDeviceTypeOrWithoutTheServerShowAnError() throws Exception {
		// Renaming the type to "ios" leaves no android entry, and "{}" has no settings array; both
		// are expected to give the same toast.
		start(SETTINGS.replace("android", "ios"), null, null);
		assertEquals("network error, try again", toast());
		ShadowToast.reset();
		start("{}", null, null);
		assertEquals("network error, try again", toast());
		// With the server stopped the connection fails, and WebService's "Network error" message
		// is expected; clearing sServer lets a later serve start a new server.
		sServer.stop(0);
		sServer = null;
		ShadowToast.reset();
		Robolectric.buildActivity(EarnCoinActivity.class).setup();
		assertTrue(toast().startsWith("Network error"));
	}

	@Test
	public void coinsAreShownAndStored() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, "1", "alice");
		assertEquals("120", coins(activity));
		// The stored user is expected to take the server's balance, not only the screen.
		assertEquals(120, (int) UserObj.initWithJSONString(prefs().getString("UserInfo", null)).user_coins);
	}

	@Test
	public void aBlockedUserIsToldAndOkFinishes() throws Exception {
		// User 2 is marked "N" in USERS, which is expected to raise the blocked-user dialog;
		// pressing OK is then expected to finish the activity.
		EarnCoinActivity activity = start(SETTINGS, "2", "mallory");
		assertTrue(waitFor(() -> dialogTitle() != null));
		assertEquals("You are blocked user!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(activity::isFinishing));
	}

	@Test
	public void aPurchaseFromAdsAddsTheRewardAndCongratulates() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, "1", "alice");
		assertEquals("120", coins(activity));
		FragEarnCoin fragment = (FragEarnCoin) shown(activity);
		// Sets the reward and calls the purchase request directly, as if an ad had paid 30; the
		// server adds 30 to 120 and rewrites users.txt, so both the screen and the file should
		// show 150.
		fragment.mRewards = 30;
		fragment.requestSetPurchasedFromAds("aarki", 30);
		assertTrue(waitFor(() -> coins(activity).equals("150")));
		assertEquals("Congratulations", dialogTitle());
		assertTrue(Files.readString(DIR.resolve("users.txt")).contains("1 150 Y alice"));
	}

	@Test
	public void pushAndPopUpReplaceTheScreenWithAndWithoutBackStack() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, null, null);
		Fragment pushed = new Fragment();
		Fragment poppedUp = new Fragment();
		// The first call is expected to leave the back stack empty and the second to add one
		// entry, so that back returns to the first fragment.
		activity.pushFragment(pushed, false, true);
		waitFor(() -> shown(activity) == pushed);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		activity.popUpFragment(poppedUp, true);
		waitFor(() -> shown(activity) == poppedUp);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		activity.onBackPressed();
		assertTrue(waitFor(() -> shown(activity) == pushed));
	}

	@Test
	public void loggedOutButtonsOpenLoginAndFinish() throws Exception {
		// Each button gets a fresh activity, since a logged-out press is expected to open
		// LoginActivity and finish this one.
		for (int button : new int[] { R.id.btn_earncoin_getfollowers, R.id.btn_earncoin_morefreecoins, R.id.btn_earncoin_freecoins }) {
			EarnCoinActivity activity = start(SETTINGS, null, null);
			activity.findViewById(button).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void getFollowersShowsTheUsersCoinsAndThePackages() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, "1", "alice");
		assertEquals("120", coins(activity));
		activity.findViewById(R.id.btn_earncoin_getfollowers).performClick();
		assertTrue(waitFor(() -> shown(activity) instanceof FragGetFollower));
		// The fragment is expected to hold the one shared agent that SupersonicFactory hands out.
		assertSame(SupersonicFactory.getInstance(), ((FragGetFollower) shown(activity)).mMediationAgent);
		assertEquals("120", text(activity.getWindow().getDecorView(), R.id.txt_getfollower_coin_num));
		ListView list = (ListView) activity.findViewById(R.id.list_getfollower);
		// Rows are built straight from the adapter rather than taken from on-screen children, so
		// any position can be checked.
		View followers = list.getAdapter().getView(0, null, list);
		View likers = list.getAdapter().getView(2, null, list);
		assertEquals("50 Followers", text(followers, R.id.txt_listitem_getfollowers_item));
		assertEquals("100", text(followers, R.id.txt_listitem_getfollowers_coin_num));
		assertEquals("50 Likers", text(likers, R.id.txt_listitem_getfollowers_item));
	}

	@Test
	public void anEmptyListOrANegativePositionLeavesTheRowUnbound() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Position 0 of an empty list and position -1 of a one-item list are both expected to give
		// a row with empty text instead of throwing.
		assertEquals("", text(new GetFollowersAdapter(activity, Collections.<String>emptyList()).getView(0, null, null),
				R.id.txt_listitem_getfollowers_item));
		assertEquals("", text(new GetFollowersAdapter(activity, Collections.singletonList("{\"type\":\"followers\",\"count\":5,\"coins\":9}"))
				.getView(-1, null, null), R.id.txt_listitem_getfollowers_item));
	}

	@Test
	public void moreFreeCoinsShowsAnAd() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, "1", "alice");
		activity.findViewById(R.id.btn_earncoin_morefreecoins).performClick();
		// The log is searched anywhere rather than by position, because the registration and
		// caching messages come first.
		assertTrue(ShadowLog.getLogsForTag("Aarki").stream().anyMatch(log -> log.msg.equals("Ad shown")));
	}

	@Test
	public void freeCoinsRefreshesTheBalanceWhenTheOfferwallCloses() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, "1", "alice");
		assertEquals("120", coins(activity));
		// Raising user 1 to 200 only after start means a 200 on screen must come from a fresh
		// getMyCoins after the offerwall closes.
		Files.writeString(DIR.resolve("users.txt"), USERS.replace("120", "200"));
		activity.findViewById(R.id.btn_earncoin_freecoins).performClick();
		assertTrue(waitFor(() -> coins(activity).equals("200")));
	}

	@Test
	public void exploreShowsTheWebPageAndItsBackImagePopsIt() throws Exception {
		EarnCoinActivity activity = start(SETTINGS, null, null);
		activity.findViewById(R.id.btn_earncoin_explore).performClick();
		assertTrue(waitFor(() -> shown(activity) instanceof FragExplore));
		// The page is expected to run with JavaScript on, and the back image to return to the
		// earn-coin fragment.
		assertTrue(((WebView) activity.findViewById(R.id.webview_twitterwebview)).getSettings().getJavaScriptEnabled());
		activity.findViewById(R.id.img_twitterwebview_back_button).performClick();
		assertTrue(waitFor(() -> shown(activity) instanceof FragEarnCoin));
	}

	@Test
	public void loginRefusesAnEmptyNameThenLogsANewUserIn() throws Exception {
		// Only the server is set up here; LoginActivity is started directly, not through start.
		serve(SETTINGS);
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.btn_login_login).performClick();
		assertEquals("Please enter your user name", ShadowToast.getTextOfLatestToast());
		// The empty name is refused before any request is made, so no login state is stored.
		assertFalse(prefs().contains("USER_LOGGEDIN"));
		((EditText) activity.findViewById(R.id.edt_login_username)).setText("bob");
		activity.findViewById(R.id.btn_login_login).performClick();
		assertTrue(waitFor(activity::isFinishing));
		assertTrue(prefs().getBoolean("USER_LOGGEDIN", false));
		// The new name is not in USERS, so the server adds it with the next id after the highest
		// (2 + 1 = 3), 0 coins and status "Y".
		assertEquals("{\"user_id\":\"3\",\"user_name\":\"bob\",\"user_coins\":0}", prefs().getString("UserInfo", null));
		assertTrue(Files.readString(DIR.resolve("users.txt")).contains("3 0 Y bob"));
		assertEquals(EarnCoinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
