/*
 * Shows a splash screen that leads into MainActivity or to the store, and rotates a panel
 * promoting other books. On create it renders any cached list file at once, then always starts a
 * background download that rewrites that file. Only when no cached file existed at start does the
 * download's completion fill the panel. The list text is split into entries, up to ten are picked
 * at random without repeats, and a Handler runnable cycles through them every two seconds. A
 * launch counter kept in shared preferences is raised in onDestroy and decides whether the banner
 * is hidden.
 */
package com.torvimex.ocsenchay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvimex.ocsenchay.database.MoreBookInformation;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.util.ByteArrayBuffer;

public class SplashScreenActivity extends Activity {

	/**
	 * Upper bound on how many list entries readMoreBookData picks per call; with fewer entries the
	 * loop stops at the entry count instead.
	 */
	private final static int DEFAULT_SHOW_MORE_BOOKS = 10; 
	private AlertDialog.Builder mExitDialog;
	private Button btnMarket, btnRead;
	private TextView edtAuthor, edtTitle, edtChapter, edtYear;
	private ImageView imgCover, imgDownload;
	private LinearLayout layoutMoreBook;
	private SharedPreferences sharePageBook;
	private Handler myHandler = new Handler();
	/**
	 * Package name of the book currently shown in the panel, set by setUpdateMoreBook; the
	 * download icon opens its store page.
	 */
	private String currentMoreBookLink = "";
	private ArrayList<MoreBookInformation> moreBookInfo = new ArrayList<MoreBookInformation>();
	/**
	 * Indices already drawn by generateRandomNumber, so each entry is picked at most once; entries
	 * skipped for having too few fields are recorded too, so they are not drawn again.
	 */
	private ArrayList<Integer> arrCompare = new ArrayList<Integer>();
	/**
	 * True when no cached list existed at create time, telling the download task to build the
	 * panel itself; otherwise the panel was already filled from the cache and the fresh file is
	 * only saved for the next launch.
	 */
	private boolean isNeedToUpdateMoreLayout = true; 
	/**
	 * Index into moreBookInfo for the next rotation step; UpdateMoreBook wraps it back to 0.
	 */
	private int currentMoreBookPos = 0;
	private String SETTING_SHOW_BANNER = "LAST_banner";
	/**
	 * Number of earlier launches read from preferences; onDestroy stores this value plus one.
	 */
	private int countShowBanner =0;
	public static final String PREF_BOOKS = "PREF_BOOKS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		setContentView(R.layout.activity_splash);
		
		getActionBar().hide();
		StartAppAd.showSlider(this);

		
		sharePageBook = getSharedPreferences(PREF_BOOKS, MODE_PRIVATE);
		btnMarket = (Button) findViewById(R.id.btnMarket);
		btnRead = (Button) findViewById(R.id.btnRead);
		layoutMoreBook = (LinearLayout) findViewById(R.id.layoutMoreBook);

		edtTitle = (TextView) findViewById(R.id.tvdtTitle);
		edtAuthor = (TextView) findViewById(R.id.tvdtAuthor);
		edtYear = (TextView) findViewById(R.id.tvdtYear);
		edtChapter = (TextView) findViewById(R.id.tvdtChapter);
		imgCover = (ImageView) findViewById(R.id.ivCover);
		imgDownload = (ImageView) findViewById(R.id.detail_download);
		
		// The counter lives in PREF_BOOKS and is written back only in onDestroy, so a launch
		// counts once its activity is destroyed.
		countShowBanner = sharePageBook.getInt(SETTING_SHOW_BANNER, 0);

		// The banner is only shown from the fourth launch on
		if (countShowBanner < 3) {
			Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner);
			startAppBanner.hideBanner();
		}

		btnRead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goToTextMain = new Intent(SplashScreenActivity.this, MainActivity.class);
				startActivity(goToTextMain);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				// finish removes the splash from the back stack so Back in MainActivity does not
				// return here; it also leads to onDestroy, which stops the rotation.
				finish();
			}
		});

		btnMarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String search = "market://search?q=pub:\"Example+Studio\"";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(search));
				// On a device without a store app this throws ActivityNotFoundException, which is
				// swallowed so the tap does nothing.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
				}

			}
		});

		imgDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetailAppInMarket(currentMoreBookLink);
			}
		});
		
		File listFile = new File(MoreBookInformation.HANO_BOOKS_FOLDER, "list_more_book.txt");
		if (listFile.exists())
		{
			showMoreBookAd(listFile);
		}
		Log.e("hano", "file exist: "+listFile.exists());
		// Reflects whether a cache existed before the download below runs, since the task
		// recreates the file and a later check would always find it.
		isNeedToUpdateMoreLayout = !listFile.exists();
		// Runs whether or not a cache exists, so the local list is refreshed for the next launch.
		new ListBooksLoadURLTask().execute("https://files.example/books/list_more_book.txt");
	}

	/**
	 * Opens the store details page for the given package id; a missing store app is ignored, as
	 * with the market button.
	 */
	private void showDetailAppInMarket(String linkApp) {
		Uri uri = Uri.parse("market://details?id=" + linkApp);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Builds the dialog once and reuses the builder on later Back presses. Both buttons finish the
	 * activity; the positive one first opens this app's own store page. Because it is cancelable,
	 * dismissing it without a button keeps the splash open.
	 */
	private void showExitDialog() {
		if (mExitDialog == null) {
			mExitDialog = new AlertDialog.Builder(this);
			mExitDialog.setTitle("Thoát");
			mExitDialog.setCancelable(true);
			mExitDialog
					.setMessage("Mong bạn hãy dành chút thời gian góp ý cho ứng dụng!")
					.setPositiveButton("Góp Ý",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									showDetailAppInMarket(getPackageName());
									finish();

								}
							})
					.setNegativeButton("Thôi",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									finish();
								}
							});
			mExitDialog.create();
		}
		mExitDialog.show();
	}
	
	/**
	 * Downloads the list file into HANO_BOOKS_FOLDER off the main thread, overwriting any cached
	 * copy, and hands success as a Boolean to onPostExecute on the UI thread.
	 */
	private class ListBooksLoadURLTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... param) {
			boolean ret = false; 
			try {
				File dir = new File(MoreBookInformation.HANO_BOOKS_FOLDER);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				URL listUrl = new URL(param[0]);
				File file = new File(dir, "list_more_book.txt");
				long startTime = System.currentTimeMillis();
				Log.d("hano","DownloadManager - start downloaded file name:" + param[0]);
				URLConnection ucon = listUrl.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// The whole response is read into memory before the file is opened, so a failed
				// download leaves the previous cached file untouched.
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				int current = 0;
				try {
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bis.close();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
				Log.d("hano","DownloadManager - download ready in" + ((System.currentTimeMillis() - startTime) / 1000)+ " sec");
				ret = true;
			} catch (IOException e) {
				Log.d("hano","DownloadManager - Error: " + e);
				ret = false;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			if (ret)
			{
				Log.d("hano", "DownloadManager - Success");
				// myHandler is null once the splash is destroyed
				if (isNeedToUpdateMoreLayout && myHandler != null)
				{
					File listFile = new File(MoreBookInformation.HANO_BOOKS_FOLDER, "list_more_book.txt");
					if (listFile.exists())
					{
						showMoreBookAd(listFile);
					}
				}
			}
		}
	}
	
	/**
	 * Copies the entry at currentMoreBookPos into the panel views; requires that index to lie
	 * within moreBookInfo. Covers load asynchronously, so a null bitmap shows the placeholder
	 * until a later rotation finds the image set.
	 */
	private void setUpdateMoreBook()
	{
		MoreBookInformation tempInfo = moreBookInfo.get(currentMoreBookPos);
		edtTitle.setText(tempInfo.getTitle());
		edtAuthor.setText(tempInfo.getAuthor());
		// The year view receives the description field.
		edtYear.setText(tempInfo.getDescript());
		edtChapter.setText(tempInfo.getChapter());
		currentMoreBookLink = tempInfo.getPackage();
		if (tempInfo.getImage() != null)
		{
			imgCover.setImageBitmap(tempInfo.getImage());
		}
		else 
		{
			imgCover.setImageResource(R.drawable.loading_cover);		
		}
	}
	
	/**
	 * Joins the file's lines with no separator, so entries must be split by the markers rather
	 * than by newlines. A read error is swallowed and the panel stays hidden.
	 */
	private void showMoreBookAd(File listFile)
	{
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader( new FileReader(listFile));
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
			} finally {
				br.close();
			}
			readMoreBookData(text);
		}
		catch (IOException e) 
		{
			
		}
	}

	// Entries are separated by "#endline#", fields within an entry by "#hano#"
	private void readMoreBookData(StringBuilder text)
	{
		// With 25 entries the loop draws 10 distinct random indices; with 4 entries it draws all 4
		// in random order. A trailing marker adds no empty entry because split drops trailing
		// empty strings.
		String[] data = text.toString().split("#endline#");
		for (int i=0; i< DEFAULT_SHOW_MORE_BOOKS && i < data.length; i++)
		{
			int temp = generateRandomNumber(data.length);
			String[] info = data[temp].split("#hano#");
			// Entries with fewer than five fields are skipped but still use up one of the ten
			// draws; fields map in order to title, author, descript, chapter and package.
			if (info.length >= 5)
			{
				moreBookInfo.add(new MoreBookInformation(info[0],info[1],info[2],info[3],info[4]));
				// Starts the cover load now; the bitmap arrives later on the UI thread.
				moreBookInfo.get(moreBookInfo.size() - 1).loadImage();
			}
			arrCompare.add(temp);
		}
		if (moreBookInfo.size() > 0) 
		{
			// Shows the first entry at once; the runnable posted 500 ms later shows it again
			// because currentMoreBookPos is still 0, then advances every two seconds.
			setUpdateMoreBook();
			myHandler.postDelayed(UpdateMoreBook, 500);
			layoutMoreBook.setVisibility(View.VISIBLE);
		}
	}
	
	// Picks a random index that has not been picked before
	private int generateRandomNumber(int range) {
		
		// Redraws until an index not in arrCompare comes up; the caller makes fewer draws than
		// range, so an unused index always remains.
		Random rand = new Random();
		int rst = rand.nextInt(range);
		while(arrCompare.contains(rst)) {
			rst = rand.nextInt(range);
		}
		return rst;
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// commit writes synchronously; this count drives the banner rule in onCreate on the next
		// launch.
		sharePageBook.edit().putInt(SETTING_SHOW_BANNER, countShowBanner+1).commit();
		try {
			myHandler.removeCallbacks(UpdateMoreBook);
			// Cleared so a download finishing after destruction skips rebuilding the panel.
			myHandler = null;
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Wraps the index to 0 past the end, shows that entry, advances, and reposts itself every 2000
	 * ms until onDestroy removes it. With 3 entries the shown sequence is 0, 0, 1, 2, 0, 1,
	 * because the first run repeats the entry already set up directly.
	 */
	private Runnable UpdateMoreBook = new Runnable() {

		public void run() {
			if (currentMoreBookPos >= moreBookInfo.size())
			{
				currentMoreBookPos = 0;
			}
			setUpdateMoreBook();
			currentMoreBookPos++;
			myHandler.postDelayed(this, 2000);
		}
	};
}
