package com.evvolin.sche.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. toString() gives the JSON that initWithJSONString reads back, so the user
 * is stored under "UserInfo" and handed on as "userInfo" in that form.
 */
public class UserObj {

	public String user_id;
	public String user_name;
	public Integer user_coins;
	
	public static UserObj initWithJSONString(String jsonString) {
		UserObj userObj = new UserObj();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			userObj.user_id = jsonObj.getString("user_id");
			userObj.user_name = jsonObj.getString("user_name");
			userObj.user_coins = jsonObj.getInt("user_coins");
		} catch (JSONException e) { e.printStackTrace(); }
		return userObj;
	}
	
	@Override
	public String toString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("user_id", user_id).put("user_name", user_name).put("user_coins", user_coins);
		} catch (JSONException e) { e.printStackTrace(); }
		return jsonObj.toString();
	}
}
