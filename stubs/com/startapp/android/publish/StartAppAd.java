// Stand-in for the StartApp ad SDK, which can't be had here: it serves no ads. loadAd answers that an ad
// was received, and every call is only logged under the tag "StartAppAd".
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd
{
	public static final String TAG = "StartAppAd";

	public StartAppAd(Context context)
	{
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config)
	{
		Log.i(TAG, "showSplash");
	}

	public static void showSlider(Activity activity)
	{
		Log.i(TAG, "showSlider");
	}

	public void loadAd(AdEventListener listener)
	{
		Log.i(TAG, "loadAd");
		// Answers at once, on the caller's thread, and never fails, while the real SDK loads over
		// the network.
		listener.onReceiveAd(new Ad());
	}

	public void showAd()
	{
		Log.i(TAG, "showAd");
	}

	public void onBackPressed()
	{
		Log.i(TAG, "onBackPressed");
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}
}
