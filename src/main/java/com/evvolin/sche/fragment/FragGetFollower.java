/*
 * Builds the get-followers screen: it parses the user JSON passed in the "userInfo" argument to
 * show the coin count, and fills the list from the packages string array through
 * GetFollowersAdapter.
 */
package com.evvolin.sche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolin.sche.R;
import com.evvolin.sche.adapter.GetFollowersAdapter;
import com.evvolin.sche.model.UserObj;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.Arrays;

/**
 * Shows the user's coins, from the "userInfo" argument, and the follower and liker packages.
 */
public class FragGetFollower extends Fragment {

	public Supersonic mMediationAgent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_getfollower, container, false);
		// The arguments must carry "userInfo"; if that JSON lacks user_coins, the field stays null
		// and the toString call below throws.
		UserObj userObj = UserObj.initWithJSONString(getArguments().getString("userInfo"));
		((TextView)rootView.findViewById(R.id.txt_getfollower_coin_num)).setText(userObj.user_coins.toString());
		((ListView)rootView.findViewById(R.id.list_getfollower)).setAdapter(new GetFollowersAdapter(getActivity(),
				Arrays.asList(getResources().getStringArray(R.array.getfollowers_items))));
		return rootView;
	}
}
