/*
 * Opens the book's chapters from a SQLite file and reads them in chapter-id order. On the first
 * run the constructor copies the bundled asset into the app's database path and then opens it
 * read-only. The two query methods each return a new list, using the same ordering so that their
 * indexes match. close releases the connection, and no query can be run after it.
 */
package com.torvimex.ocsenchay.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// The book ships as a SQLite database in the assets; it is copied to the app's database path on first use.
public class DataBaseHelper {

	private static final String DB_NAME = "ocsenchay.db";
	private SQLiteDatabase myDataBase;

	/**
	 * Throws IOException if the asset cannot be opened or the copy fails, for example when the
	 * databases folder cannot be created or written. No database is opened in that case.
	 */
	public DataBaseHelper(Context context) throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists())
		{
			dbFile.getParentFile().mkdirs();
			InputStream in = context.getAssets().open(DB_NAME);
			// Copied under another name first, so a copy cut short is never taken for the book
			File partFile = new File(dbFile.getPath() + ".part");
			try {
				OutputStream out = new FileOutputStream(partFile);
				try {
					byte[] buffer = new byte[4096];
					int length;
					// InputStream.read returns -1 at the end of the stream, which ends the loop.
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// The file takes the database name only after the whole copy is written, so a later
			// start that finds dbFile present does not copy again.
			partFile.renameTo(dbFile);
		}
		myDataBase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	// Every chapter, in order
	public ArrayList<DataInformation> selectFromDataBase() {
		ArrayList<DataInformation> list = new ArrayList<DataInformation>();
		// The list index is the chapter's place in id order, not its id.
		Cursor cursor = myDataBase.rawQuery("SELECT title, content FROM chapter ORDER BY id", null);
		while (cursor.moveToNext()) {
			list.add(new DataInformation(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		return list;
	}

	// The chapter titles, in the same order as selectFromDataBase
	public ArrayList<String> getAllChapter() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = myDataBase.rawQuery("SELECT title FROM chapter ORDER BY id", null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	public boolean isOpen() {
		return myDataBase.isOpen();
	}

	public void close() {
		myDataBase.close();
	}
}
