package com.evvolin.sche.util;

public class Constant {

	// Placeholders: the ad SDKs in stubs/ are stand-ins and take any key.
	public static final String AARKI_SECRET_KEY = "<AARKI_SECRET_KEY>";
	public static final String AARKI_PLACEMENT_ID = "<AARKI_PLACEMENT_ID>";
	public static final String SSA_APP_KEY = "<SSA_APP_KEY>";
	
	public static final String KEY_ITEM_TYPE_FOLLOWERS = "followers";
	public static final String KEY_DEVICE_TYPE = "android";
	
	// The app's server; its port is the setting "server.port" (8080 by default).
	public static final String SERVER_URL = "http://localhost:" + System.getProperty("server.port", "8080") + "/";
}
