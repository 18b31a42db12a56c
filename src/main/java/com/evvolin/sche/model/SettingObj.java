package com.evvolin.sche.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's settings entry for one device type: the current version, whether to show the
 * update box, and which of the four buttons to show.
 */
public class SettingObj {

	public int setting_current_version;
	public boolean setting_update_box;
	public boolean setting_get_more_followers;
	public boolean setting_freecoins;
	public boolean setting_more_freecoins;
	public boolean setting_explore;
	
	public static SettingObj initWithJSONString(String jsonString) {
		SettingObj settingObj = new SettingObj();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			settingObj.setting_current_version = jsonObj.getInt("current_version");
			settingObj.setting_update_box = jsonObj.getBoolean("update_box");
			settingObj.setting_get_more_followers = jsonObj.getBoolean("get_more_followers");
			settingObj.setting_freecoins = jsonObj.getBoolean("freecoins");
			settingObj.setting_more_freecoins = jsonObj.getBoolean("more_freecoins");
			settingObj.setting_explore = jsonObj.getBoolean("explore");
		} catch (JSONException e) { e.printStackTrace(); }
		return settingObj;
	}
}
