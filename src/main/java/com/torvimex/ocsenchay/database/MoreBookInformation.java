/*
 * Holds one promoted book parsed from the list file and loads its cover bitmap in the background.
 * loadImage decodes a cached JPEG named after the package from HANO_BOOKS_FOLDER, or else
 * downloads it from ROOT_COVER_URL and caches it through saveCover. Both paths go through
 * coverFile, which refuses any package name whose path would resolve outside the folder. The
 * bitmap is assigned on the UI thread when a task finishes, so getImage returns null until then.
 */
package com.torvimex.ocsenchay.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MoreBookInformation {
		
		String title; 
		String descript;
		String author; 
		String chapter;
		Bitmap image;
		String _package; 
		
		public static final String ROOT_COVER_URL = "https://files.example/books/";
		/**
		 * Hidden folder on external storage that also holds the splash screen's list file.
		 */
		public static final String HANO_BOOKS_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.hanobooks/";
		
		/**
		 * Parameter order differs from field order: the second argument is the author and the
		 * third the description, matching the field order in the list file.
		 */
		public MoreBookInformation(String title, String author, String descript, String chapter, String _package){
			this.title = title;
			this.descript = descript;
			this.author = author;
			this.chapter = chapter;
			this._package = _package; 
			image = null;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getDescript() {
			return descript; 
		}
		
		public String getAuthor() {
			return author; 
		}
		
		public String getChapter() {
			return chapter;
		}
		
		public Bitmap getImage(){
			return image;
		}
		
		public String getPackage() {
			return _package;
		}

		// Loads the cover from local storage if cached, otherwise downloads it
		public void loadImage()
		{
			String fname = _package + ".jpg";
			File file = coverFile(new File(HANO_BOOKS_FOLDER));
			if (file == null)
				return;
			if (file.exists())
				new ImageLoadStorageTask().execute(HANO_BOOKS_FOLDER + fname);
			else if (_package != null && !_package.equals(""))
				new ImageLoadURLTask().execute(ROOT_COVER_URL +_package + ".jpg");
		}
		
		/**
		 * Creates the folder on demand and writes the bitmap as JPEG at quality 100; errors are
		 * only logged, so the next launch downloads the cover again.
		 */
		private void saveCover(Bitmap finalBitmap) {
			File myDir = new File(HANO_BOOKS_FOLDER);
			if (!myDir.exists())
			{
				myDir.mkdirs();
			}

			File file = coverFile(myDir);
			if (file == null)
				return;
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Returns the cover file inside the given folder, or null if the name leads outside it
		private File coverFile(File dir) {
			File file = new File(dir, _package + ".jpg");
			try {
				String base = dir.getCanonicalPath() + File.separator;
				if (file.getCanonicalPath().startsWith(base))
					return file;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Fetches the cover over HTTP; decodeStream returns null for data that is not an image,
		 * which is handled like a failed download.
		 */
		private class ImageLoadURLTask extends AsyncTask<String, String, Bitmap> {
			
			@Override
			protected Bitmap doInBackground(String... param) {
				Bitmap bitmap; 
				Log.i("hano", "ImageLoadURLTask - Attempting to load image URL: " + param[0]);
				try {
					URL url = new URL(param[0]);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null; 
				}
				return bitmap; 
			}

			@Override
			protected void onPostExecute(Bitmap ret) {
				if (ret != null)
				{
					Log.i("hano", "ImageLoadURLTask - Successfully loaded "+ title + " image");
					// Set on the UI thread; the splash rotation picks it up the next time it shows
					// this entry.
					image = ret;
					saveCover(ret);
				}
				else
				{
					Log.e("hano", "ImageLoadURLTask - Failed to load "+ title + " image");
				}
			}
		}
		
		private class ImageLoadStorageTask extends AsyncTask<String, String, Bitmap> {
			
			@Override
			protected Bitmap doInBackground(String... param) {
				Bitmap bitmap; 
				Log.i("hano", "ImageLoadURLTask - Attempting to load image storage: " + param[0]);
				try {
					// decodeFile returns null for a missing or undecodable file, which
					// onPostExecute logs as a failure.
					bitmap = BitmapFactory.decodeFile(param[0]);
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null; 
				}
				return bitmap; 
			}

			@Override
			protected void onPostExecute(Bitmap ret) {
				if (ret != null)
				{
					Log.i("hano", "ImageLoadURLTask - Successfully loaded "+ title + " image");
					image = ret;
				}
				else
				{
					Log.e("hano", "ImageLoadURLTask - Failed to load "+ title + " image");
				}
			}
		}
	}
