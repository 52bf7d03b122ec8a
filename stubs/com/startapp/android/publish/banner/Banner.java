// Stand-in for the StartApp ad SDK: an empty banner view that serves no ads.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View
{
	public Banner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void hideBanner()
	{
		setVisibility(GONE);
	}
}
