/*
 * Walks the real entry path. It resolves the package's launcher intent, builds the splash activity
 * from it, clicks Read, and captures the intent that starts the reader. It then builds the reader
 * from that intent and checks that the first page shows the first chapter's title and text.
 */
package com.torvimex.ocsenchay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherOpensSplashAndReadShowsFirstChapter()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torvimex.ocsenchay");
		// This confirms the manifest names the splash screen as the launcher activity.
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		splash.findViewById(R.id.btnRead).performClick();
		// Robolectric records started activities instead of running them, so the reader is built
		// by hand from this intent.
		Intent read = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), read.getComponent().getClassName());

		MainActivity reader = Robolectric.buildActivity(MainActivity.class, read).setup().get();
		// Runs the work posted to the main thread, so the pager's fragments exist before they are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		// instantiateItem returns the fragment the pager already made for position 0, whose view
		// holds the rendered page.
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		TextView title = (TextView) page.findViewById(R.id.txtTitle);
		TextView content = (TextView) page.findViewById(R.id.txtContent);
		assertEquals("Chương 1: Buổi sáng trong vườn", title.getText().toString());
		assertTrue(content.getText().toString().startsWith("Sương còn đọng trên lá khoai"));
	}
}
