package com.evvolin.sche.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One follower or liker package: its type, how many it gives and its price in coins.
 */
public class ItemObj {

	public String item_type;
	public Integer item_count;
	public Integer item_coins;
	
	public static ItemObj initWithJSONString(String jsonString) {
		ItemObj itemObj = new ItemObj();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			itemObj.item_type = jsonObj.getString("type");
			itemObj.item_count = jsonObj.getInt("count");
			itemObj.item_coins = jsonObj.getInt("coins");
		} catch (JSONException e) { e.printStackTrace(); }
		return itemObj;
	}
}
