/*
 * Hosts the earn-coins screen. On a fresh start it places FragEarnCoin in the container, and every
 * later fragment swap goes through popUpFragment or pushFragment, which replace that same
 * container. The stored user is read once from the "Setting" preferences in onCreate. Each
 * onResume then registers with Aarki under that user's name and fetches an interstitial. onResume
 * and onPause also forward to the Supersonic agent owned by the fragment.
 */
package com.evvolin.sche.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.aarki.Aarki;
import com.aarki.Aarki.AarkiListener;
import com.aarki.Aarki.RewardListener;
import com.aarki.Aarki.Status;
import com.evvolin.sche.R;
import com.evvolin.sche.fragment.FragEarnCoin;
import com.evvolin.sche.model.UserObj;
import com.evvolin.sche.util.Constant;

public class EarnCoinActivity extends FragmentActivity {

	FragEarnCoin mFragEarnCoin = null;
	UserObj mUserObj;
	
	private static final String LOG_TAG = "Aarki";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earncoin);

		// Only a fresh start adds the fragment here. After recreation the fragment manager
		// restores it but mFragEarnCoin stays null, so the mediation agent calls in onResume and
		// onPause are skipped.
		if (savedInstanceState == null) {
			mFragEarnCoin = new FragEarnCoin();
			getSupportFragmentManager().beginTransaction().
	        replace(R.id.cntnr_activity_earncoin, mFragEarnCoin).
	        commit();
		}
		
		SharedPreferences preference = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		String strUserInfo = preference.getString("UserInfo", null);
		// UserInfo holds the JSON that FragEarnCoin writes after each coin fetch. With nothing
		// saved, mUserObj stays null and onResume skips Aarki registration.
		mUserObj = strUserInfo==null? null: UserObj.initWithJSONString(strUserInfo);
	}

	@Override
    protected void onResume() {
        // Both checks are needed because mFragEarnCoin is set only on a fresh start, and the agent
        // only once the fragment has built its view.
        if (mFragEarnCoin != null && mFragEarnCoin.mMediationAgent != null)
            mFragEarnCoin.mMediationAgent.onResume(this);
        
		if( mUserObj != null ) {
			String userName = mUserObj==null?"user_name": mUserObj.user_name;
			Aarki.registerApp(this, Constant.AARKI_SECRET_KEY, userName, 
					new AarkiListener() {
				        	
							@Override
							public void onFinished(Status status) {
								// The reward listener and the interstitial fetch are set up only
								// after registration reports OK. Any other status just logs an
								// error.
								if(status==Status.OK){

									Log.i(LOG_TAG,"App registered");
									Aarki.setRewardListener(new RewardListener(){
										@Override
										public void onFinished(String placementId, int reward) {
										}
									});

									Aarki.fetchInterstitialAd("<PLACEMENT_ID>", new AarkiListener(){
										@Override
										public void onFinished(Status status) {
											if(status==Status.OK)
												Log.i(LOG_TAG,"Interstitial is cached");
											else if(status==Status.NotAvailable)
												Log.i(LOG_TAG,"Interstitial is not available");
											else if(status==Status.AppNotRegistered)
												Log.i(LOG_TAG, "This app was not registered in Aarki. Call registerApp to register in Aarki.");
									}});
								
								}else{
									Log.e(LOG_TAG,"This app was not registered in Aarki. Check your network connection and the client security key (clientSecretKey parameter).");
								}
								
						}});
		}
        super.onResume();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        if (mFragEarnCoin != null && mFragEarnCoin.mMediationAgent != null)
            mFragEarnCoin.mMediationAgent.onPause(this);
    }
	
	
	// pop up the fragment.
	public void popUpFragment(Fragment inFragment, boolean bBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The new fragment slides up from the bottom. When the back stack pops it, it slides back
		// out while the revealed fragment stays in place.
		ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.stay_there, R.anim.stay_there, R.anim.slide_out_to_bottom);
		ft.replace(R.id.cntnr_activity_earncoin, inFragment);
		if( bBackStack )
			ft.addToBackStack(null);
		ft.commit();
	}

	// push fragment to fragment manager
	public void pushFragment(Fragment inFragment, boolean bBackStack, boolean bAnimation) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Without animation the swap is instant. In both methods, bBackStack true lets back
		// restore the replaced fragment, while false discards it.
		if( bAnimation)
			ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
		
		ft.replace(R.id.cntnr_activity_earncoin, inFragment);
		if( bBackStack )
			ft.addToBackStack(null);
		ft.commit();
	}
}
