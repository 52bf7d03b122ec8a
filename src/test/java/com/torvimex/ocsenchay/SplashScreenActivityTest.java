/*
 * Tests the splash screen with no real network. A static URL handler answers https requests from
 * the served map and treats anything else as an unknown host. A PausedExecutorService holds
 * AsyncTasks until launch runs them, so each test decides when the list fetch and cover loads
 * finish. Each test starts with an empty books folder, so only the list file and covers written by
 * writeList can be shown.
 */
package com.torvimex.ocsenchay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.torvimex.ocsenchay.database.MoreBookInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest
{
	private final File folder = new File(MoreBookInformation.HANO_BOOKS_FOLDER);
	/**
	 * Tasks sent to this executor wait until runAll is called.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();

	// In place of the network, https addresses answer from this map, and the others fail as an unknown host
	private static final Map<String, byte[]> served = new HashMap<String, byte[]>();

	static
	{
		// The factory returns null for any protocol other than https, which leaves the default
		// handler in place for it.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL url)
			{
				return new HttpURLConnection(url)
				{
					@Override
					public void connect() throws IOException
					{
						// A URL missing from the map fails the way an offline device would, with
						// UnknownHostException.
						if (!served.containsKey(url.toString()))
							throw new UnknownHostException(url.getHost());
					}

					@Override
					public InputStream getInputStream() throws IOException
					{
						connect();
						return new ByteArrayInputStream(served.get(url.toString()));
					}

					@Override
					public void disconnect()
					{}

					@Override
					public boolean usingProxy()
					{
						return false;
					}
				};
			}
		});
	}

	@Before
	public void setUp()
	{
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The map is static and shared across tests, so it is emptied before each one.
		served.clear();
		folder.mkdirs();
		for (File file : folder.listFiles())
			file.delete();
	}

	@After
	public void tearDown()
	{
		tasks.shutdown();
	}

	private SplashScreenActivity launch()
	{
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The list fetch and cover loads run, and fail where they need the server
		tasks.runAll();
		// Idling runs the task results and the screen updates that the main thread receives.
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	private static byte[] list(int entries) throws Exception
	{
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < entries; i++)
			list.append("Title " + i + "#hano#Author " + i + "#hano#About " + i + "#hano#" + i + " chapters#hano#pkg" + i + "#endline#\n");
		return list.toString().getBytes("UTF-8");
	}

	private void writeList(int entries, String coveredPackage) throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(folder, "list_more_book.txt"));
		out.write(list(entries));
		out.close();
		if (coveredPackage != null)
		{
			out = new FileOutputStream(new File(folder, coveredPackage + ".jpg"));
			// The cover file is named after the package, so only entry pkgN with a matching file
			// shows an image.
			Bitmap.createBitmap(9, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	private static String text(SplashScreenActivity splash, int id)
	{
		return ((TextView) splash.findViewById(id)).getText().toString();
	}

	@Test
	public void launchHidesActionBarAsksForSliderAndHidesMoreBooksWithoutList()
	{
		SplashScreenActivity splash = launch();
		assertFalse(splash.getActionBar().isShowing());
		assertTrue(ShadowLog.getLogsForTag(StartAppAd.TAG).stream().anyMatch(log -> log.msg.equals("showSlider")));
		assertEquals(View.GONE, splash.findViewById(R.id.layoutMoreBook).getVisibility());
	}

	@Test
	public void cachedListShowsDistinctEntriesInTurnEvery2sWithTheirCovers() throws Exception
	{
		writeList(3, "pkg1");
		SplashScreenActivity splash = launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutMoreBook).getVisibility());
		ImageView cover = (ImageView) splash.findViewById(R.id.ivCover);
		Set<String> shown = new HashSet<String>();
		// The check steps 1900 ms and then 100 ms. This shows each title stays for a little under
		// 2 s and that the next one appears within the following 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
		for (int i = 0; i < 3; i++)
		{
			String title = text(splash, R.id.tvdtTitle);
			// Dropping the six characters of "Title " leaves the entry's number.
			String n = title.substring(6);
			assertEquals("Author " + n, text(splash, R.id.tvdtAuthor));
			assertEquals("About " + n, text(splash, R.id.tvdtYear));
			assertEquals(n + " chapters", text(splash, R.id.tvdtChapter));
			if (n.equals("1"))
				assertTrue(cover.getDrawable() instanceof BitmapDrawable);
			else
				assertEquals(R.drawable.loading_cover, shadowOf(cover.getDrawable()).getCreatedFromResId());
			shown.add(title);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
			assertEquals(title, text(splash, R.id.tvdtTitle));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(3, shown.size());
	}

	@Test
	public void longListShowsTenDistinctEntries() throws Exception
	{
		writeList(14, null);
		SplashScreenActivity splash = launch();
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 20; i++)
		{
			shown.add(text(splash, R.id.tvdtTitle));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// Twenty 2 s turns through 14 entries show only ten different titles.
		assertEquals(10, shown.size());
	}

	@Test
	public void failedFetchLeavesScreenAsItWas() throws Exception
	{
		SplashScreenActivity splash = launch();
		assertEquals(View.GONE, splash.findViewById(R.id.layoutMoreBook).getVisibility());
		// A failed fetch writes no list, and a failed cover load writes no image file.
		assertFalse(new File(folder, "list_more_book.txt").exists());

		writeList(1, null);
		splash = launch();
		assertEquals("Title 0", text(splash, R.id.tvdtTitle));
		assertEquals(R.drawable.loading_cover, shadowOf(((ImageView) splash.findViewById(R.id.ivCover)).getDrawable()).getCreatedFromResId());
		assertFalse(new File(folder, "pkg0.jpg").exists());
	}

	@Test
	public void entryWithMissingFieldsIsSkipped() throws Exception
	{
		writeList(1, null);
		FileOutputStream out = new FileOutputStream(new File(folder, "list_more_book.txt"), true);
		// This line has only two fields, so it is skipped and the single full entry is shown on
		// every turn.
		out.write("Title 1#hano#Author 1#endline#\n".getBytes("UTF-8"));
		out.close();
		SplashScreenActivity splash = launch();
		for (int i = 0; i < 3; i++)
		{
			assertEquals("Title 0", text(splash, R.id.tvdtTitle));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
	}

	@Test
	public void listFetchedAfterTheSplashIsGoneIsShownNextLaunch() throws Exception
	{
		served.put("https://files.example/books/list_more_book.txt", list(1));
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		controller.get().findViewById(R.id.btnRead).performClick();
		// The activity is destroyed before runAll, so the fetch finishes with no screen and only
		// writes the list file, which the next launch shows.
		controller.pause().stop().destroy();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Title 0", text(launch(), R.id.tvdtTitle));
	}

	@Test
	public void downloadIconAndMarketButtonOpenTheStore() throws Exception
	{
		writeList(2, null);
		SplashScreenActivity splash = launch();
		String shown = text(splash, R.id.tvdtTitle);
		splash.findViewById(R.id.detail_download).performClick();
		// The download icon opens the store page of the package that belongs to the entry being
		// shown.
		assertEquals("market://details?id=pkg" + shown.substring(6), shadowOf(splash).getNextStartedActivity().getDataString());
		splash.findViewById(R.id.btnMarket).performClick();
		assertEquals("market://search?q=pub:\"Example+Studio\"", shadowOf(splash).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerShowsFromTheFourthLaunch()
	{
		for (int run = 1; run <= 4; run++)
		{
			ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
			// The banner stays hidden for the first three launches, so the launch count must be
			// kept between activity instances.
			int expected = run < 4 ? View.GONE : View.VISIBLE;
			assertEquals(expected, controller.get().findViewById(R.id.startAppBanner).getVisibility());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void readOpensReaderWithTransitionAndFinishes()
	{
		SplashScreenActivity splash = launch();
		splash.findViewById(R.id.btnRead).performClick();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(R.anim.right_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.left_out, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backShowsExitDialogWhoseButtonsFinish()
	{
		SplashScreenActivity splash = launch();
		splash.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both exit buttons finish the activity, but only the positive one also opens the store
		// page.
		assertEquals("market://details?id=com.torvimex.ocsenchay", shadowOf(splash).getNextStartedActivity().getDataString());
		assertTrue(splash.isFinishing());

		splash = launch();
		splash.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}
}
