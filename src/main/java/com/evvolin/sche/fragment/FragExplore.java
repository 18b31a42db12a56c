/*
 * Shows a fixed mobile web page in a WebView with a back arrow. FragEarnCoin's Explore button
 * pushes it onto the back stack.
 */
package com.evvolin.sche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evvolin.sche.R;

public class FragExplore extends Fragment {

	View mRootView;
	
	ImageView mBackButton;
	WebView mWebView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView != null) {
	        ViewGroup parent = (ViewGroup) mRootView.getParent();
	        if (parent != null)
	        	parent.removeView(mRootView);
	    }
	    // As in FragEarnCoin, any previous root view is detached first and a fresh one is
	    // inflated, so each call gets new views.
	    mRootView = inflater.inflate(R.layout.fragment_twitterwebview, container, false);
	    initUI();
	    eventHandler();
	    return mRootView;
	}
	
	void initUI()
	{
		mBackButton = (ImageView)mRootView.findViewById(R.id.img_twitterwebview_back_button);
		mWebView = (WebView)mRootView.findViewById(R.id.webview_twitterwebview);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	void eventHandler()
	{
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Delegates to the activity's back handling, which pops the back stack entry that
				// pushFragment added and shows FragEarnCoin again.
				getActivity().onBackPressed();				
			}
		});
		
		// JavaScript is enabled before loadUrl so that the page's scripts run on the first load.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("https://mobile.twitter.com/");
	}
}
