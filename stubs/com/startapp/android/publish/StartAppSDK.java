// Stand-in for the StartApp ad SDK, which can't be had here: it serves no ads and only logs what it is asked.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK
{
	public static void init(Context context, String developerId, String appId, boolean returnAds)
	{
		// developerId and returnAds are ignored here.
		Log.i(StartAppAd.TAG, "init " + appId);
	}
}
