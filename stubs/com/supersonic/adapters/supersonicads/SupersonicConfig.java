// Stand-in for the Supersonic SDK's configuration, which no registry serves: the setting changes nothing here.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

	private static final SupersonicConfig sConfig = new SupersonicConfig();

	public static SupersonicConfig getConfigObj() {
		return sConfig;
	}

	public void setClientSideCallbacks(boolean clientSideCallbacks) {
	}
}
