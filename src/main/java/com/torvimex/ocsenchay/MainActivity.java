/*
 * Runs a paged reading screen. Chapter content loaded from a database is shown in a ViewPager
 * whose adapter is rebuilt from the current display settings, and a seek bar, a drawer of chapter
 * titles and a settings panel all move or restyle that same pager. Reader settings and the last
 * page live in one private SharedPreferences file, read in initData and written back in onDestroy.
 * A connectivity receiver and the page listener share isInternetConnected to decide whether to
 * cover pages past index 10 with an overlay. Page turns and jumps feed a counter that periodically
 * loads and shows an ad, and dialogs handle network settings, an opt-out hint and exiting.
 */
package com.torvimex.ocsenchay;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvimex.ocsenchay.control.MySpinColorAdapter;
import com.torvimex.ocsenchay.control.NavDrawerListAdapter;
import com.torvimex.ocsenchay.control.ViewPagerAdapter;
import com.torvimex.ocsenchay.database.DataBaseHelper;
import com.torvimex.ocsenchay.database.DataInformation;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity
{
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Chapter titles, one per pager page. The drawer, the seek bar toast and the seek bar maximum
	 * all index into this list by page position. If the database fails to load, it stays empty.
	 */
	private ArrayList<String> navMenuTitles = new ArrayList<String>();

	public static final String PREF_BOOKS = "PREF_BOOKS";

	private SharedPreferences sharePageBook;

	private NavDrawerListAdapter adapter;

	/**
	 * Preference keys for the last page and display settings, all stored in the PREF_BOOKS file.
	 */
	private String SETTING_LAST_PAGE = "LAST_page";
	private String SETTING_TXT_SIZE = "TEXT_size";
	private String SETTING_TXT_FONT = "TEXT_font";
	private String SETTING_TXT_COLOR = "TEXT_color";
	private String SETTING_BG_COLOR = "BG_color";
	/**
	 * Preference key for whether the hint arrow is shown. It defaults to true and is cleared when
	 * the hint dialog's checkbox is ticked.
	 */
	private String SETTING_HINT_SHOW = "HINT_show";
	/**
	 * Base text size in pixels from a dimension resource. mTextSize scales it as a percentage in
	 * applySettingToLayout.
	 */
	private int DEFAULT_TEXT_SIZE;

	private SeekBar pageControl;
	private TextView txtTitleToast;
	private ImageButton btnSetting;
	private LinearLayout settingPanel;
	private Spinner mSpinnerBgColor;
	private Spinner mSpinnerTextColor;
	private Spinner mSpinnerTextFont;
	private SeekBar mSeekBarTextSize;
	private TextView mTextSizeApply;
	private static final int VIEW_PAGER_LOADING_THREAHOLD = 5;

	private ArrayList<DataInformation> data;
	private DataBaseHelper db;

	private String[] arrayFont;
	/**
	 * Colour strings shared by both colour spinners. mTextColor and mBgColor store an index into
	 * this array, not the string, so reordering it changes saved choices.
	 */
	private String[] arrayColor = { "FFFFFF", "F0F8FF", "FAEBD7", "7FFFD4", "F0FFFF", "FFE4C4", "DEB887", "5F9EA0",
			"E9967A", "87CEFA", "DDA0DD", "8B008B", "FF8C00", "0000FF", "000000" };

	/**
	 * Text size as a percentage of DEFAULT_TEXT_SIZE, taken from the size seek bar. The default of
	 * 100 keeps the base size.
	 */
	private int mTextSize;
	private int mTextFont;
	private int mTextColor;
	private int mBgColor;

	private Button btnTryAgain;
	private LinearLayout mLayoutHide;
	private AlertDialog.Builder mCallNetworkDialog;
	private AlertDialog.Builder mExitDialog;

	private ImageView btnArrow;
	private AlertDialog mHintDialog = null;
	private AnimationDrawable anim;

	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;

	private boolean isInternetConnected = false;
	/**
	 * Counts page turns and jumps toward the next ad. showAdvertisment resets it to -5 instead of
	 * 0.
	 */
	private int mTurnPageCount = 0;
	/**
	 * True while the settings panel is open. It stops pager rebuilds caused by setting changes
	 * from counting as page turns.
	 */
	private boolean isSettingShow = false;

	private StartAppAd startAppAd = new StartAppAd(this);

	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The steps below run in order. initData must fill navMenuTitles and the settings before
		// the drawer adapter, the seek bar maximum and the pager adapter are built from them, and
		// the views must be found before any listener is attached.
		super.onCreate(savedInstanceState);

		Log.d("example", "onCreate");

		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.DEEP_BLUE)
				.setAppName(getString(R.string.app_name)).setLogo(R.drawable.books_launcher).setOrientation(SplashConfig.Orientation.PORTRAIT));

		setContentView(R.layout.activity_main);

		// Unregistered in onDestroy. Until the receiver first runs, isInternetConnected stays
		// false.
		this.registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		pageControl = (SeekBar) findViewById(R.id.page_bar);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		ViewStub viewStub = (ViewStub) findViewById(R.id.setting_stub);
		// Inflates the settings panel once and keeps it hidden, so its spinners and seek bar exist
		// before initListener attaches listeners to them.
		settingPanel = (LinearLayout) viewStub.inflate();
		settingPanel.setVisibility(View.GONE);
		mSeekBarTextSize = (SeekBar) settingPanel.findViewById(R.id.seekBarTxtSize);
		mTextSizeApply = (TextView) settingPanel.findViewById(R.id.txtSizeApply);
		txtTitleToast = (TextView) findViewById(R.id.txtToast);
		mSpinnerTextFont = (Spinner) settingPanel.findViewById(R.id.spinnerFont);
		mSpinnerTextColor = (Spinner) settingPanel.findViewById(R.id.spinnerColor);
		mSpinnerBgColor = (Spinner) settingPanel.findViewById(R.id.spinnerBgColor);
		mLayoutHide = (LinearLayout) findViewById(R.id.layoutEmpty);
		btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
		btnArrow = (ImageView) findViewById(R.id.btnArrow);

		initData();
		initNavDrawer();
		// The maximum is the last valid title index, so seek bar progress can be used directly as
		// an index into navMenuTitles.
		initListener(navMenuTitles.size() - 1);
		showHintArrowView();
		applySettingToLayout();
	}

	private void initData()
	{
		sharePageBook = getSharedPreferences(PREF_BOOKS, MODE_PRIVATE);
		arrayFont = getResources().getStringArray(R.array.type_font_arrays);
		DEFAULT_TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.viewpager_context_size);
		data = new ArrayList<DataInformation>();
		try
		{
			// On IOException, data and navMenuTitles keep their empty lists, and db may still be
			// set if only the queries failed.
			db = new DataBaseHelper(this);
			data = db.selectFromDataBase();
			navMenuTitles = db.getAllChapter();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Settings default to 100 percent size and index 2, 14 and 2 into the font and colour
		// arrays when nothing is saved yet.
		mTextSize = sharePageBook.getInt(SETTING_TXT_SIZE, 100);
		mTextFont = sharePageBook.getInt(SETTING_TXT_FONT, 2);
		mTextColor = sharePageBook.getInt(SETTING_TXT_COLOR, 14);
		mBgColor = sharePageBook.getInt(SETTING_BG_COLOR, 2);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initNavDrawer()
	{
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(), navMenuTitles);
		mDrawerList.setAdapter(adapter);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name,
				R.string.app_name)
		{

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view)
			{
				invalidateOptionsMenu();
				// The hint arrow is re-checked on every close, so it reappears until the user opts
				// out in the hint dialog.
				showHintArrowView();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView)
			{
				invalidateOptionsMenu();
				// Drawer rows map one to one to pager positions, so the current page's row is
				// highlighted and scrolled into view.
				adapter.setSelectedPosition(viewPager.getCurrentItem());
				mDrawerList.smoothScrollToPosition(viewPager.getCurrentItem());
			};
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private void initListener(int totalPages)
	{
		// Progress runs from 0 to the last page index, and dragging it jumps the pager only when
		// the touch ends.
		pageControl.setMax(totalPages);
		pageControl.setProgress(0);
		pageControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// A seek bar jump counts toward the next ad just like a page turn.
				showAdvertisment();
				txtTitleToast.setVisibility(View.GONE);
				viewPager.setCurrentItem(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				txtTitleToast.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// This also fires for programmatic progress set by onPageScrolled. The toast text
				// then updates while the toast itself stays hidden.
				txtTitleToast.setText(navMenuTitles.get(progress));
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// applySettingToLayout can reselect a page while settings change, so with the
				// panel open those selections neither count toward an ad nor re-show the hint.
				if (!isSettingShow)
				{
					showHintArrowView();
					showAdvertisment();
					Log.i("example", "currr: " + mTurnPageCount);
				}
				// pages after the first ten need a network connection
				if (position > 10 && !isInternetConnected)
					mLayoutHide.setVisibility(View.VISIBLE);
				else mLayoutHide.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Keeps the seek bar in step with the pager as it scrolls, so the two stay
				// synchronised in both directions.
				pageControl.setProgress(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{}
		});

		btnSetting.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (settingPanel.getVisibility() != View.VISIBLE)
				{
					// Loads the stored values into the controls before showing the panel, so the
					// panel opens with the current settings.
					initSettingView();
					settingPanel.setVisibility(View.VISIBLE);
					isSettingShow = true;
				}
				else
				{
					settingPanel.setVisibility(View.GONE);
					isSettingShow = false;
				}
			}
		});

		btnTryAgain.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showCallNetworkDialog();
			}
		});

		btnArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHintDialog();
				// The arrow is hidden after a tap. showHintArrowView shows it again on the next
				// page change or drawer close while the preference is still true.
				btnArrow.setVisibility(View.INVISIBLE);
			}
		});

		mSeekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The pager is rebuilt only when the drag ends. onProgressChanged below just
				// records the value and echoes it.
				applySettingToLayout();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				mTextSizeApply.setText("" + progress);
				mTextSize = progress;
			}
		});

		mSpinnerTextColor.setAdapter(new MySpinColorAdapter(this, R.layout.custom_spinner, arrayColor));
		mSpinnerTextColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				mTextColor = position;
				// Each spinner choice stores its position and immediately rebuilds the pager
				// adapter with the new style.
				applySettingToLayout();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});

		mSpinnerBgColor.setAdapter(new MySpinColorAdapter(this, R.layout.custom_spinner, arrayColor));
		mSpinnerBgColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				mBgColor = position;
				applySettingToLayout();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.font_arrays,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerTextFont.setAdapter(adapter);
		mSpinnerTextFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				mTextFont = position;
				applySettingToLayout();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});
	}

	/**
	 * Jumps the pager to the tapped chapter, counts the jump toward an ad, then closes the drawer.
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			showAdvertisment();
			viewPager.setCurrentItem(position);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	private void initSettingView()
	{
		// setSelection on each spinner can fire its listener, which rebuilds the pager with the
		// same values.
		mSpinnerTextColor.setSelection(mTextColor);
		mSpinnerTextFont.setSelection(mTextFont);
		mSpinnerBgColor.setSelection(mBgColor);
		mSeekBarTextSize.setProgress(mTextSize);
		mTextSizeApply.setText("" + mTextSize);
	}

	private void showHintArrowView()
	{
		// The preference defaults to true, so the arrow shows until the user ticks the checkbox in
		// the hint dialog.
		boolean isNeedShow = sharePageBook.getBoolean(SETTING_HINT_SHOW, true);
		if (isNeedShow)
		{
			btnArrow.setVisibility(View.VISIBLE);
			// The animation is restarted only when none is running, so repeated page changes do
			// not reset a running arrow animation.
			if ((anim == null || !anim.isRunning()))
			{
				btnArrow.setImageResource(R.anim.playing_item);
				anim = (AnimationDrawable) btnArrow.getDrawable();
				anim.start();
			}
		}
		else
		{
			btnArrow.setVisibility(View.INVISIBLE);
		}
	}

	private BroadcastReceiver mConnReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// Online hides the overlay on every page. Offline shows it only when the current page
			// index is above 10, matching the rule in onPageSelected.
			if (networkInfo != null && networkInfo.isConnected())
			{
				mLayoutHide.setVisibility(View.INVISIBLE);
				isInternetConnected = true;
			}
			else
			{
				mLayoutHide.setVisibility(View.VISIBLE);
				if (viewPager.getCurrentItem() <= 10)
					mLayoutHide.setVisibility(View.INVISIBLE);
				isInternetConnected = false;
			}
		}
	};

	public void showCallNetworkDialog()
	{
		// The builder is made once and reused, and each call to show creates a new dialog from it.
		if (mCallNetworkDialog == null)
		{
			// Use the Builder class for convenient dialog construction
			mCallNetworkDialog = new AlertDialog.Builder(this);
			mCallNetworkDialog.setTitle("Kết Nối Mạng");
			mCallNetworkDialog.setCancelable(false);
			mCallNetworkDialog.setMessage("Bạn cần thiết lập kết nối mạng để hiển thị nội dung truyện")
					.setPositiveButton("Bật Wifi", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// The first button opens the Wi-Fi picker, and the second opens the
							// general settings screen.
							startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
						}
					}).setNeutralButton("Bật 2G/3G", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
						}
					}).setNegativeButton("Thôi", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});

			mCallNetworkDialog.create();
		}
		mCallNetworkDialog.show();
	}

	private void showHintDialog()
	{
		// The dialog is built once and cached, so its checkbox keeps its state between showings.
		if (mHintDialog == null)
		{
			LinearLayout mDialogNotifyLayoutContainer = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.dialog_notify, null);
			final CheckBox mDialogCheckbox = (CheckBox) mDialogNotifyLayoutContainer
					.findViewById(R.id.checkboxDialog);

			mHintDialog = new AlertDialog.Builder(this)
					.setTitle("Thông báo")
					.setView(mDialogNotifyLayoutContainer)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// A ticked checkbox stores false, which stops showHintArrowView from
							// showing the arrow again. The drawer then opens, presumably the thing
							// the hint points to.
							sharePageBook
									.edit()
									.putBoolean(
											SETTING_HINT_SHOW,
											!mDialogCheckbox.isChecked())
									.commit();
							mDrawerLayout.openDrawer(mDrawerList);
							dialog.cancel();
						}
					}).create();
		}
		mHintDialog.show();
	}

	private void showExitDialog()
	{
		if (mExitDialog == null)
		{
			mExitDialog = new AlertDialog.Builder(this);
			mExitDialog.setTitle("Thoát");
			mExitDialog.setCancelable(true);
			mExitDialog.setMessage("Mong bạn hãy dành chút thời gian góp ý cho ứng dụng!")
					.setPositiveButton("Góp Ý", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Opens this app's store page. If no activity can handle the market
							// link, the exception is swallowed and the activity still finishes.
							Uri uri = Uri.parse("market://details?id=" + getPackageName());
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							try
							{
								startActivity(goToMarket);
							}
							catch (ActivityNotFoundException e)
							{}
							finish();
						}
					}).setNegativeButton("Thôi", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							// The ad object gets the back press before the activity finishes.
							startAppAd.onBackPressed();
							finish();
						}
					});

			mExitDialog.create();
		}
		mExitDialog.show();
	}

	private void showAdvertisment()
	{
		// The first ad loads on the sixth call. The counter then resets to -5, so later ads load
		// every eleventh call: from -5, the counter passes 5 again only on reaching 6.
		mTurnPageCount++;
		if (mTurnPageCount > 5)
		{
			startAppAd.loadAd(new AdEventListener()
			{
				@Override
				public void onReceiveAd(Ad ad)
				{
					// The ad is shown only after it loads. A failed load is ignored, and the
					// counter has already been reset either way.
					startAppAd.showAd(); // show the ad
				}

				@Override
				public void onFailedToReceiveAd(Ad ad)
				{}
			});
			mTurnPageCount = -5;
		}
	}

	private void applySettingToLayout()
	{
		// On the first call there is no adapter yet, so the saved last page is restored. Later
		// calls keep the page currently shown.
		int curPos = sharePageBook.getInt(SETTING_LAST_PAGE, 0);
		if (viewPagerAdapter != null)
			curPos = viewPager.getCurrentItem();
		// The whole adapter is replaced on every setting change. The size is integer arithmetic:
		// for example, a base of 40 px at 150 percent gives 40*150/100 = 60 px.
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), data, arrayColor[mBgColor],
				arrayColor[mTextColor], arrayFont[mTextFont], DEFAULT_TEXT_SIZE * mTextSize / 100);
		viewPager.setAdapter(viewPagerAdapter);
		// Keeps three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(curPos);
	}

	private void saveSettingInPreference()
	{
		// Stores the current page and every display setting, which initData and
		// applySettingToLayout read back on the next launch.
		sharePageBook.edit().putInt(SETTING_LAST_PAGE, viewPager.getCurrentItem())
				.putInt(SETTING_TXT_SIZE, mTextSize)
				.putInt(SETTING_TXT_FONT, mTextFont)
				.putInt(SETTING_TXT_COLOR, mTextColor)
				.putInt(SETTING_BG_COLOR, mBgColor)
				.commit();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle consumes taps on the home icon, which opens or closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		// Handle your other action bar items...
		switch (item.getItemId())
		{
			case R.id.menu_item_home:
				// Opens a store search. A missing handler is ignored, and the item still falls
				// through to super.
				String url = "market://search?q=pub:\"Example+Studio\"";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's restored open or closed state once creation
		// has finished.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes whichever of the settings panel and the drawer is open, and only
		// offers the exit dialog when neither is open.
		if (settingPanel.getVisibility() != View.VISIBLE
				&& !mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			showExitDialog();
		}
		else
		{
			settingPanel.setVisibility(View.GONE);
			mDrawerLayout.closeDrawer(mDrawerList);
			isSettingShow = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The hardware menu key opens the drawer, and the event is still passed on to super.
			mDrawerLayout.openDrawer(mDrawerList);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Forwards lifecycle events to the ad object.
		startAppAd.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("example", "onDestroy");
		// Settings are saved here, so they persist however the activity ends. The database is
		// closed only if it opened, and the receiver registered in onCreate is released.
		saveSettingInPreference();
		if (db != null && db.isOpen())
			db.close();
		unregisterReceiver(mConnReceiver);
	}
}
