/*
 * Takes a trimmed user name, refuses an empty one with a toast, and otherwise posts it to the
 * server's "login" action through WebService, with this activity as both host and receiver of the
 * reply. The reply arrives on the main thread and either shows its error as a toast or is parsed
 * as a user and saved before the next screen opens.
 */
package com.evvolin.sche.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evvolin.sche.R;
import com.evvolin.sche.model.UserObj;
import com.evvolin.sche.service.WebService;
import com.evvolin.sche.service.WebServiceResponse;

/**
 * Logs a user in by name. The server's reply is stored as "UserInfo" with "USER_LOGGEDIN" true in
 * "Setting", and the earn-coin screen opens in place of this one.
 */
public class LoginActivity extends Activity implements WebServiceResponse {

	private EditText mUserNameEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mUserNameEditText = (EditText)findViewById(R.id.edt_login_username);
		
		findViewById(R.id.btn_login_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming first means a name of only spaces counts as empty and never reaches the
				// server.
				String userName = mUserNameEditText.getText().toString().trim();
				if(userName.length() == 0) {
					Toast.makeText(LoginActivity.this, "Please enter your user name", Toast.LENGTH_SHORT).show();
					return;
				}
				new WebService(LoginActivity.this, LoginActivity.this).requestLogin(userName);
			}
		});
	}

	@Override
	public void onSuccess(String response, String action) {
		// initWithJSONString prints and swallows a JSON error, so a malformed reply still gets
		// stored, with the missing fields left null.
		UserObj userObj = UserObj.initWithJSONString(response);
		getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
			.putString("UserInfo", userObj.toString())
			.putBoolean("USER_LOGGEDIN", true)
			.apply();
		startActivity(new Intent(this, EarnCoinActivity.class));
		finish();
	}

	@Override
	public void onFailure(String errorMsg) {
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
	}
}
