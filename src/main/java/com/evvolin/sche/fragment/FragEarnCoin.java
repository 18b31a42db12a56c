/*
 * Shows the user's coin balance and the buttons for earning or spending coins, driven by replies
 * from WebService. onCreateView asks the server for the current settings. onSuccess then picks the
 * settings for this device type, may prompt for an update, and fetches the stored user's coins.
 * Each successful coin fetch saves the user back to the "Setting" preferences and rebuilds the UI
 * through initUI. Every button except Explore sends users without the USER_LOGGEDIN flag to
 * LoginActivity and finishes the activity, while logged-in users get the follower screen, Aarki
 * ads or the Supersonic offerwall.
 */
package com.evvolin.sche.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aarki.Aarki;
import com.aarki.Aarki.AarkiListener;
import com.aarki.Aarki.RewardListener;
import com.aarki.Aarki.Status;
import com.evvolin.sche.R;
import com.evvolin.sche.activity.EarnCoinActivity;
import com.evvolin.sche.activity.LoginActivity;
import com.evvolin.sche.model.SettingObj;
import com.evvolin.sche.model.UserObj;
import com.evvolin.sche.service.WebService;
import com.evvolin.sche.service.WebServiceResponse;
import com.evvolin.sche.util.Constant;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FragEarnCoin extends Fragment implements WebServiceResponse {
	
	/**
	 * Kept across onCreateView calls so that an old view can be detached from its parent before a
	 * new one is inflated.
	 */
	private View mRootView;
	private TextView mCoinNumTextView;
	private Button mGetMoreFollowersButton;
	private Button mFreeCoinsButton;
	private Button mMoreFreeCoinsButton;
	private Button mExploreButton;
	
	private UserObj mUserObj;
	private SettingObj mSettingObj;
	
	private static final String LOG_TAG = "Aarki";
	
	/**
	 * Public because EarnCoinActivity forwards onResume and onPause to it, and FragGetFollower
	 * receives this same instance.
	 */
	public Supersonic mMediationAgent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView != null) {
            ViewGroup parentView = (ViewGroup) mRootView.getParent();
            if (parentView != null) {
                parentView.removeView(mRootView);
            }
        }
        try {
        	// The server request goes out before the agent is assigned below. initUI dereferences
        	// mMediationAgent when a user is known, so the agent must be set by the time a reply
        	// reaches initUI.
        	mRootView = inflater.inflate(R.layout.fragment_earncoin, container, false);
        	requestCurrentVersion();
			eventHandler();
			
			mMediationAgent = SupersonicFactory.getInstance();
			SupersonicConfig.getConfigObj().setClientSideCallbacks(false);
        } catch (InflateException e) {
        	e.printStackTrace();
        }     
		
		return mRootView;
	}

	/**
	 * Called after every coin fetch and reward, so it refreshes the balance label and calls
	 * initOfferwall again each time. Without a user, it only applies the button visibility flags.
	 */
	private void initUI(){
		mCoinNumTextView = (TextView)mRootView.findViewById(R.id.txt_earncoin_coin_num);
		mGetMoreFollowersButton = (Button)mRootView.findViewById(R.id.btn_earncoin_getfollowers);
		mFreeCoinsButton = (Button)mRootView.findViewById(R.id.btn_earncoin_freecoins);
		mMoreFreeCoinsButton = (Button)mRootView.findViewById(R.id.btn_earncoin_morefreecoins);
		mExploreButton = (Button)mRootView.findViewById(R.id.btn_earncoin_explore);
		
		if(mUserObj!=null){
			mCoinNumTextView.setText(mUserObj.user_coins.toString());
			mMediationAgent.initOfferwall(getActivity(), Constant.SSA_APP_KEY, mUserObj.user_name);
		}
		
		if(mSettingObj!=null){
			// Each settings flag decides whether its button shows. A false flag uses GONE, which
			// removes the button from the layout instead of leaving a blank space.
			mGetMoreFollowersButton.setVisibility(mSettingObj.setting_get_more_followers?View.VISIBLE:View.GONE);
			mFreeCoinsButton.setVisibility(mSettingObj.setting_freecoins?View.VISIBLE:View.GONE);
			mMoreFreeCoinsButton.setVisibility(mSettingObj.setting_more_freecoins?View.VISIBLE:View.GONE);
			mExploreButton.setVisibility(mSettingObj.setting_explore?View.VISIBLE:View.GONE);
		}
	}
	
	private void eventHandler() {
		// These are the same buttons initUI later stores in fields. Listeners are attached right
		// after inflation, so taps work before the settings reply arrives.
		Button getFollowersButton = (Button)mRootView.findViewById(R.id.btn_earncoin_getfollowers);
		Button freeCoinsButton = (Button)mRootView.findViewById(R.id.btn_earncoin_freecoins);
		Button moreFreeCoinsButton = (Button)mRootView.findViewById(R.id.btn_earncoin_morefreecoins);
		Button exploreButton = (Button)mRootView.findViewById(R.id.btn_earncoin_explore);
		
		getFollowersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login flag is read on each tap rather than cached, so the latest stored
				// value decides the outcome.
				SharedPreferences preference = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
				Boolean bIsLoggedIn = preference.getBoolean("USER_LOGGEDIN", false);
				if(!bIsLoggedIn) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				} else {
					FragGetFollower fragment = new FragGetFollower();
					Bundle bundle = new Bundle();
					// The user JSON travels as the "userInfo" argument, and the Supersonic agent
					// is handed over rather than fetched again.
					bundle.putString("userInfo", mUserObj.toString());
					fragment.mMediationAgent = mMediationAgent;
					fragment.setArguments(bundle);
					((EarnCoinActivity)getActivity()).pushFragment(fragment, true, true);
				}
			}
		});
		
		moreFreeCoinsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences preference = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
				Boolean bIsLoggedIn = preference.getBoolean("USER_LOGGEDIN", false);
				if(!bIsLoggedIn) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				} else {
					// The listener is set before showAds so that the reward callback for this
					// placement logs the credited amount.
					Aarki.setRewardListener(new RewardListener(){
							@Override
							public void onFinished(String placementId, int reward) {
								Log.i("Rewards","credits = " + Integer.toString(reward));
							}
					});
					Aarki.showAds(getActivity(), Constant.AARKI_PLACEMENT_ID,
							new AarkiListener(){
							@Override
							public void onFinished(Status status) {
								if(status==Status.OK)
									Log.i(LOG_TAG,"Ad shown");
								else if(status==Status.AppNotRegistered)
									Log.i(LOG_TAG, "This app was not registered in Aarki. Call registerApp to register in Aarki.");
							}});
				}
			}
		});
		
		freeCoinsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences preference = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
				Boolean bIsLoggedIn = preference.getBoolean("USER_LOGGEDIN", false);
				if(!bIsLoggedIn) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				} else {
					// The offerwall is shown before its listener is attached on each tap. When the
					// offerwall closes, the listener requests the coin balance again, and the
					// getMyCoins reply updates the label.
					mMediationAgent.showOfferwall();
					mMediationAgent.setOfferwallListener(new OfferwallListener() {
						@Override
						public void onOfferwallShowFail(SupersonicError description) {
							Toast.makeText(getActivity(), description.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onOfferwallOpened() {
						}
						@Override
						public void onOfferwallInitSuccess() {
						}
						@Override
						public void onOfferwallInitFail(SupersonicError description) {
							Toast.makeText(getActivity(), description.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onOfferwallClosed() {
							WebService webService = new WebService(getActivity(), FragEarnCoin.this);
							webService.requestGetMyCoins(mUserObj.user_id);
						}
						@Override
						public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
							// Credits are only logged here. The balance shown comes from the
							// getMyCoins request made when the offerwall closes.
							Log.i("CREDITS", "credits = " + Integer.toString(credits));
							return false;
						}
						@Override
						public void onGetOfferwallCreditsFail(SupersonicError description) {
							Toast.makeText(getActivity(), description.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		
		exploreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Explore skips the login check. It is pushed onto the back stack, so back returns
				// to this screen.
				FragExplore fragment = new FragExplore();
				((EarnCoinActivity)getActivity()).pushFragment(fragment, true, true);				
			}
		});
	}
	
	public void requestCurrentVersion(){
		WebService webService = new WebService(getActivity(), this);
		webService.requestCurrentVersion();
	}
	
	public int mRewards;
	
	/**
	 * The reply arrives in onSuccess as setPurchasedFromAdvert, which adds mRewards rather than
	 * reward to the local balance. mRewards therefore has to hold the same amount before this is
	 * called.
	 */
	public void requestSetPurchasedFromAds(String strAdsType, int reward) {
		WebService webService = new WebService(getActivity(), this);
		webService.requestSetPurchased(strAdsType, mUserObj.user_name, reward);
	}
	
	void showRewardDialog(int reward) 
    { 
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create(); 
		alertDialog.setTitle("Congratulations");
		alertDialog.setMessage("You have earned "+reward+" reward!"); 
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener(){  
		@Override  
		public void onClick(DialogInterface dialog, int which) { 
			dialog.cancel(); 
		} });  
		alertDialog.show(); 
	}


	@Override
	public void onSuccess(String response, String action) { 
		// Replies are dispatched by the action string WebService passes back, and an unknown
		// action is ignored.
		if(action.equals("getCurrentVersion")){
			SharedPreferences preference = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
			String settingInfo = preference.getString("SettingInfo", null);
			// The previously stored settings are parsed before the new ones so that their versions
			// can be compared below.
			SettingObj oldSettingObj= settingInfo==null?null: SettingObj.initWithJSONString(settingInfo);
			JSONObject settingJsonObj = null;
			try {

				JSONObject jsonData= new JSONObject(response);
					
				// The first settings entry whose type equals KEY_DEVICE_TYPE wins. No match, like a
				// malformed reply, shows a toast and returns, so initUI is never reached.
				for( int i=0; i<jsonData.getJSONArray("settings").length(); i++){
					JSONObject jsonObj= jsonData.getJSONArray("settings").getJSONObject(i);
					if( jsonObj.getString("type").equals(Constant.KEY_DEVICE_TYPE)){
						settingJsonObj = jsonObj;
						break;
					}
				}
				if( settingJsonObj == null ){
					Toast.makeText(getActivity(), "network error, try again", Toast.LENGTH_SHORT).show();
					return;
				}
				mSettingObj = SettingObj.initWithJSONString(settingJsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "network error, try again", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// SettingInfo is written only when none is stored. The stored version is therefore the
			// first one ever received, and later replies are compared against it.
			if(oldSettingObj==null)
				preference.edit().putString("SettingInfo", settingJsonObj.toString()).apply();
			
			if(mSettingObj.setting_update_box==true){
				// With update_box on, a stored version of 3 and a server version of 4 show the
				// dialog. Equal versions, or a first run with nothing stored, do not.
				if(oldSettingObj!=null && mSettingObj.setting_current_version > oldSettingObj.setting_current_version ){
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create(); 
					alertDialog.setTitle("Update new version!");
					alertDialog.setMessage("This version is old one, please update now."); 
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener(){  
					@Override  
					public void onClick(DialogInterface dialog, int which) { 
						dialog.cancel(); 
					} });  
					alertDialog.show(); 
				}
			}

			// The user is loaded lazily from the same UserInfo entry the activity reads. With no
			// saved user, coins are not fetched and initUI only applies the settings.
			if(mUserObj==null){
				String strUserInfo = preference.getString("UserInfo", null);
				mUserObj = strUserInfo==null? null: UserObj.initWithJSONString(strUserInfo);
			}
			if(mUserObj!=null) {
				WebService webService = new WebService(getActivity(), FragEarnCoin.this);
				webService.requestGetMyCoins(mUserObj.user_id);
			}
			else 
				initUI();
		} else if(action.equals("setPurchasedFromAdvert")){
			// This adds to the local balance without saving it to preferences. The next getMyCoins
			// reply overwrites it with the server value.
			mUserObj.user_coins += mRewards;
			showRewardDialog(mRewards);
			initUI();
		} else if(action.equals("getMyCoins")) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// Any is_active value other than "N" counts as active. A missing is_active or
				// coins field throws JSONException, which is only logged and leaves the UI
				// unchanged.
				if(!jsonObj.getString("is_active").equals("N")) {
					mUserObj.user_coins = jsonObj.getInt("coins");
					SharedPreferences preference = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
					// Saving after the update keeps the stored UserInfo in step with the server
					// balance, which EarnCoinActivity reads on its next creation.
					preference.edit().putString("UserInfo", mUserObj.toString()).apply();
					initUI();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create(); 
					alertDialog.setTitle("Information");
					alertDialog.setMessage("You are blocked user!"); 
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener(){  
					@Override  
					public void onClick(DialogInterface dialog, int which) { 
						dialog.cancel();
						// A blocked user can only dismiss the dialog, and dismissing it also
						// finishes the host activity.
						getActivity().finish();
					} });  
					alertDialog.show(); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String errorMsg) {
		// Every WebService failure, whatever the request, only shows its message as a toast. No
		// state is changed and nothing is retried.
		Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
	}
}
