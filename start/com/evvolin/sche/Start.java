/*
 * Runs the app end to end for someone at the console, and asserts nothing. It starts AppServer on
 * the stubs/server data folder and, if the "login" property is set, logs that name in. It then
 * starts whatever activity the manifest marks as launcher and prints each screen as text. show
 * pumps the main looper for about two seconds, so that server replies land before printing. print
 * walks the view tree. find locates a view whose text equals the "press" property, so it can be
 * clicked and the screen printed again.
 */
package com.evvolin.sche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolin.sche.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import server.AppServer;

/**
 * The app's start, not a test (the suite leaves it out): mvn test -Dtest=Start [-Dlogin=NAME]
 * [-Dpress=BUTTON]. It runs the server replacement on stubs/server, logs NAME in through
 * LoginActivity, starts the manifest's launcher activity under Robolectric, waits for the
 * server's replies and prints what the screen shows; then presses the button so named and prints
 * the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppServer.start(Paths.get("stubs/server"));
		if (System.getProperty("login") != null) {
			Activity login = Robolectric.setupActivity(LoginActivity.class);
			((EditText) login.findViewById(R.id.edt_login_username)).setText(System.getProperty("login"));
			login.findViewById(R.id.btn_login_login).performClick();
			show(login);
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is looked up by name from the launch intent, so the run follows the
		// manifest and not a fixed class.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(activity);
		// With no "press" property, find compares each text with null, matches nothing and returns
		// null, so the second print is skipped.
		View button = find(activity.getWindow().getDecorView(), System.getProperty("press"));
		if (button != null) {
			System.out.println("Pressed " + System.getProperty("press"));
			button.performClick();
			show(activity);
		}
	}

	static void show(Activity activity) throws InterruptedException {
		// There is no single condition to wait for, so it idles 100 times with 20 ms sleeps, about
		// two seconds, which lets worker-thread replies post and run.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// For example, "== LoginActivity (finished)" once the login has finished that screen.
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// Robolectric's getNextStartedActivity removes the intent it returns, so each started
		// activity is printed only once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null)
			System.out.println("Opens " + next.getComponent().getShortClassName());
	}

	static void print(View view) {
		// Hidden or gone views, and everything under them, are skipped.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println(view instanceof EditText || view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText());
		else if (view instanceof WebView)
			System.out.println("Web page " + ((WebView) view).getUrl());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		else if (view.isClickable())
			System.out.println("[" + view.getClass().getSimpleName() + "]");
	}

	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		View found = null;
		// Searches depth-first and stops at the first match, so the earliest view in tree order
		// wins.
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = find(((ViewGroup) view).getChildAt(i), text);
		return found;
	}
}
