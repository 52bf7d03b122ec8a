/*
 * Drives the reader activity under Robolectric. start builds it and settle advances the main
 * looper while drawing the window, which lets drawer slides and pager scrolls finish. The helpers
 * swipe, page and pageTitle then act on the pager's current item. Several tests destroy the
 * activity and call start again, checking that the page, settings and hint state come back on the
 * next launch. Ad calls are checked through the StartAppAd log tag.
 */
package com.torvimex.ocsenchay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * These are set by start and replaced on each call, so they always refer to the latest
	 * activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity reader;
	private ViewPager pager;

	private void start()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		reader = controller.get();
		pager = (ViewPager) reader.findViewById(R.id.viewPager);
		settle();
	}

	// Lets animations run: the drawer's slide and the pager's scroll only move while the window is drawn
	private void settle()
	{
		View root = reader.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so start must have run setup before
		// this point.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty steps of 20 ms give 1.2 s of simulated time, with a redraw after each step.
		for (int i = 0; i < 60; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(canvas);
		}
	}

	private void swipe(int direction)
	{
		pager.beginFakeDrag();
		// A direction of 1 drags left by 60 % of the pager's width, which is past halfway, so the
		// pager moves on to the next page; -1 drags right and moves back one page.
		pager.fakeDragBy(-direction * pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		settle();
	}

	private View page()
	{
		// instantiateItem returns the fragment already held for the current item rather than
		// creating a new one.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private String pageTitle()
	{
		return ((TextView) page().findViewById(R.id.txtTitle)).getText().toString();
	}

	@Test
	public void pagesShowChaptersAndTheLastPageComesBack()
	{
		start();
		// The splash ad is asked for as soon as the reader starts.
		assertTrue(ShadowLog.getLogsForTag(StartAppAd.TAG).stream().anyMatch(log -> log.msg.equals("showSplash")));
		assertEquals(0, pager.getCurrentItem());
		// The bundled book has 14 chapters, shown at pages 0 to 13.
		assertEquals(14, pager.getAdapter().getCount());
		swipe(1);
		swipe(1);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Chương 3: Con đường đất", pageTitle());
		controller.pause().stop().destroy();

		// A new activity opens on page 2 again, so the last page read survives the activity being
		// destroyed.
		start();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Chương 3: Con đường đất", pageTitle());
	}

	@Test
	public void bookThatCannotBeCopiedLeavesTheReaderEmpty() throws Exception
	{
		// A file where the databases folder belongs makes the copy of the bundled book fail
		File databases = RuntimeEnvironment.getApplication().getDatabasePath("ocsenchay.db").getParentFile();
		// Deleting the folder and creating a file under its name makes mkdirs and the copy fail.
		// The reader then starts with no chapters in either the pager or the drawer.
		databases.delete();
		new FileOutputStream(databases).close();
		start();
		assertEquals(0, pager.getAdapter().getCount());
		assertEquals(0, ((ListView) reader.findViewById(R.id.list_slidermenu)).getCount());
	}

	@Test
	public void drawerListsChaptersHighlightsCurrentAndTapJumps()
	{
		start();
		swipe(1);
		DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawer_layout);
		ListView list = (ListView) reader.findViewById(R.id.list_slidermenu);
		// The action bar's home item opens the drawer.
		shadowOf(reader).clickMenuItem(android.R.id.home);
		settle();
		assertTrue(drawer.isDrawerOpen(list));
		assertEquals("Chương 14: Về nhà", list.getAdapter().getItem(13));
		// getChildAt counts only visible rows, so the first visible position is subtracted. Row 1
		// is the current chapter after one swipe.
		View current = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals(reader.getResources().getColor(R.color.drawer_selected), ((ColorDrawable) current.getBackground()).getColor());
		assertEquals(reader.getResources().getColor(R.color.drawer_normal), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

		// Tapping row 5 closes the drawer and moves to page 5, which holds chapter 6.
		shadowOf(list).performItemClick(5);
		settle();
		assertFalse(drawer.isDrawerOpen(list));
		assertEquals("Chương 6: Vũng nước lớn", pageTitle());

		// The menu key also opens the drawer, and the highlight has followed the jump to row 5.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		assertTrue(drawer.isDrawerOpen(list));
		current = list.getChildAt(5 - list.getFirstVisiblePosition());
		assertEquals(reader.getResources().getColor(R.color.drawer_selected), ((ColorDrawable) current.getBackground()).getColor());
	}

	@Test
	public void seekBarDragShowsChapterTitleAndReleaseJumps()
	{
		start();
		SeekBar bar = (SeekBar) reader.findViewById(R.id.page_bar);
		TextView toast = (TextView) reader.findViewById(R.id.txtToast);
		// The maximum is the chapter count minus one, which is 14 − 1.
		assertEquals(13, bar.getMax());
		float y = bar.getHeight() / 2f;
		// The press starts near the left end and moves to the middle, so the progress is above 0
		// while the finger is still down.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
		assertEquals(View.VISIBLE, toast.getVisibility());
		int chapter = bar.getProgress();
		assertTrue(chapter > 0);
		// Progress is zero-based, so progress p shows the title of chapter p + 1.
		assertTrue(toast.getText().toString().startsWith("Chương " + (chapter + 1) + ":"));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		settle();
		assertEquals(View.GONE, toast.getVisibility());
		// The pager changes only when the finger is lifted, and it moves to the page the bar was
		// left on.
		assertEquals(chapter, pager.getCurrentItem());

		swipe(1);
		// Turning a page moves the bar along with it.
		assertEquals(chapter + 1, bar.getProgress());
	}

	private void assertPageDrawn(float textSize, String font, int textColor, int bgColor)
	{
		TextView content = (TextView) page().findViewById(R.id.txtContent);
		// getTextSize returns pixels, and the test compares them with 18 at the default size.
		assertEquals(textSize, content.getTextSize(), 0);
		assertEquals(font, shadowOf(content.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(textColor, content.getCurrentTextColor());
		assertEquals(bgColor, ((ColorDrawable) page().findViewById(R.id.layout_content).getBackground()).getColor());
	}

	private void assertPanelLoaded(int size, int font, int color, int bgColor)
	{
		assertEquals(size, ((SeekBar) reader.findViewById(R.id.seekBarTxtSize)).getProgress());
		assertEquals("" + size, ((TextView) reader.findViewById(R.id.txtSizeApply)).getText().toString());
		assertEquals(font, ((Spinner) reader.findViewById(R.id.spinnerFont)).getSelectedItemPosition());
		assertEquals(color, ((Spinner) reader.findViewById(R.id.spinnerColor)).getSelectedItemPosition());
		assertEquals(bgColor, ((Spinner) reader.findViewById(R.id.spinnerBgColor)).getSelectedItemPosition());
	}

	@Test
	public void settingsApplyAtOnceKeepThePageAndComeBackNextStart()
	{
		start();
		swipe(1);
		// Defaults: 100 % of 18px, font 2, text colour 14, background 2
		assertPageDrawn(18, "fonts/DejaVuSansCondensed.ttf", 0xFF000000, 0xFFFAEBD7);
		reader.findViewById(R.id.btnSetting).performClick();
		settle();
		assertPanelLoaded(100, 2, 14, 2);

		SeekBar size = (SeekBar) reader.findViewById(R.id.seekBarTxtSize);
		// The touch lands three quarters of the way along the track between the paddings, and the
		// label is then expected to read 150.
		float x = size.getPaddingLeft() + (size.getWidth() - size.getPaddingLeft() - size.getPaddingRight()) * 0.75f;
		size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, size.getHeight() / 2f, 0));
		size.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, size.getHeight() / 2f, 0));
		assertEquals("150", ((TextView) reader.findViewById(R.id.txtSizeApply)).getText().toString());
		((Spinner) reader.findViewById(R.id.spinnerFont)).setSelection(1);
		((Spinner) reader.findViewById(R.id.spinnerColor)).setSelection(13);
		((Spinner) reader.findViewById(R.id.spinnerBgColor)).setSelection(9);
		settle();
		assertEquals(1, pager.getCurrentItem());
		// The size is 150 % of 18, which is 27 px. The changes take effect on the open page
		// without the page being turned.
		assertPageDrawn(27, "fonts/DejaVuSerif.ttf", 0xFF0000FF, 0xFF87CEFA);
		controller.pause().stop().destroy();

		start();
		assertEquals(1, pager.getCurrentItem());
		assertPageDrawn(27, "fonts/DejaVuSerif.ttf", 0xFF0000FF, 0xFF87CEFA);
		reader.findViewById(R.id.btnSetting).performClick();
		settle();
		// Reopening the panel loads the saved choices back into its controls.
		assertPanelLoaded(150, 1, 13, 9);
		reader.findViewById(R.id.btnSetting).performClick();
		// A second tap on the settings button closes the panel again.
		assertEquals(View.GONE, ((View) reader.findViewById(R.id.seekBarTxtSize).getParent()).getVisibility());
	}

	@Test
	public void hintArrowOpensDialogAndTickedOkHidesItForGood()
	{
		start();
		ImageView arrow = (ImageView) reader.findViewById(R.id.btnArrow);
		DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawer_layout);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertTrue(((AnimationDrawable) arrow.getDrawable()).isRunning());
		// The first pass leaves the box unticked and the second ticks it. Only the ticked OK keeps
		// the arrow hidden after the drawer is closed.
		for (boolean tick : new boolean[] { false, true })
		{
			arrow.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// The arrow is hidden while the dialog is showing, whichever way the box is then set.
			assertEquals(View.INVISIBLE, arrow.getVisibility());
			((CheckBox) dialog.findViewById(R.id.checkboxDialog)).setChecked(tick);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertTrue(drawer.isDrawerOpen(Gravity.START));
			// Back closes the drawer that OK opened.
			reader.onBackPressed();
			settle();
			assertEquals(tick ? View.INVISIBLE : View.VISIBLE, arrow.getVisibility());
		}
		swipe(1);
		// The arrow stays hidden after a page turn, and after a restart as well.
		assertEquals(View.INVISIBLE, arrow.getVisibility());
		controller.pause().stop().destroy();
		start();
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.btnArrow).getVisibility());
	}

	@Test
	public void offlinePagesPastTenAreCoveredUntilOnline()
	{
		start();
		ConnectivityManager connectivity = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, and the broadcast makes the activity check
		// again.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		reader.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ListView list = (ListView) reader.findViewById(R.id.list_slidermenu);
		View cover = reader.findViewById(R.id.layoutEmpty);
		shadowOf(list).performItemClick(10);
		settle();
		// Page 10, which holds chapter 11, stays readable offline. Page 11 is the first one the
		// cover hides.
		assertEquals(View.INVISIBLE, cover.getVisibility());
		shadowOf(list).performItemClick(11);
		settle();
		assertEquals(View.VISIBLE, cover.getVisibility());

		reader.findViewById(R.id.btnTryAgain).performClick();
		// The try-again dialog sends its positive button to the Wi-Fi picker and its neutral
		// button to system settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(reader).getNextStartedActivity().getAction());
		reader.findViewById(R.id.btnTryAgain).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(reader).getNextStartedActivity().getAction());

		// After a connected Wi-Fi network is broadcast, the cover is removed and later pages stay
		// uncovered.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		reader.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(View.INVISIBLE, cover.getVisibility());
		swipe(1);
		assertEquals(View.INVISIBLE, cover.getVisibility());
	}

	private int adsShown()
	{
		return (int) ShadowLog.getLogsForTag(StartAppAd.TAG).stream().filter(log -> log.msg.equals("showAd")).count();
	}

	@Test
	public void sixthPageTurnThenEveryEleventhShowsAnAdButNotWithSettingsOpen()
	{
		start();
		// The first 13 turns go forward to the last page and the next 4 come back. Ads are
		// expected at turn 6 and turn 17, which is 6 + 11, so the counts run 0 through turn 5, 1
		// through turn 16, and then 2.
		for (int turn = 1; turn <= 17; turn++)
		{
			swipe(turn <= 13 ? 1 : -1);
			assertEquals(turn < 6 ? 0 : turn < 17 ? 1 : 2, adsShown());
		}
		reader.findViewById(R.id.btnSetting).performClick();
		settle();
		// With the settings panel open, eleven back-and-forth turns would reach the next ad slot,
		// but the count stays at 2.
		for (int turn = 1; turn <= 11; turn++)
			swipe(turn % 2 == 0 ? 1 : -1);
		assertEquals(2, adsShown());
	}

	@Test
	public void backClosesPanelAndDrawerBeforeTheExitDialog()
	{
		start();
		DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawer_layout);
		reader.findViewById(R.id.btnSetting).performClick();
		// The settings panel and the drawer are both open before Back is pressed.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		// One Back closes both the panel and the drawer and shows no exit dialog.
		reader.onBackPressed();
		settle();
		assertEquals(View.GONE, ((View) reader.findViewById(R.id.seekBarTxtSize).getParent()).getVisibility());
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		reader.onBackPressed();
		// The negative exit button passes the back press to the ad SDK and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(ShadowLog.getLogsForTag(StartAppAd.TAG).stream().anyMatch(log -> log.msg.equals("onBackPressed")));
		assertTrue(reader.isFinishing());

		start();
		reader.onBackPressed();
		// The positive button opens this app's store page and then finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("market://details?id=com.torvimex.ocsenchay", shadowOf(reader).getNextStartedActivity().getDataString());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void actionBarMenuItemOpensPublisherSearch()
	{
		start();
		ArrayList<View> items = new ArrayList<View>();
		// The action bar item is found by its visible text, "Market".
		reader.getWindow().getDecorView().findViewsWithText(items, "Market", View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		assertEquals("market://search?q=pub:\"Example+Studio\"", shadowOf(reader).getNextStartedActivity().getDataString());
	}
}
