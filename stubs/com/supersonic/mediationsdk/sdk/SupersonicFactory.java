// Stand-in for the Supersonic offerwall SDK, which no registry serves: hands out one shared agent.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

	private static final Supersonic sInstance = new Supersonic();

	public static Supersonic getInstance() {
		return sInstance;
	}
}
