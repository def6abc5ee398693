/*
 * Stores the downloaded books in one SQLite table and serves them by uri. UriMatcher sorts each
 * uri into the whole list, a book by numeric book_id, or a book by book_file. where() turns the
 * latter two into a selection whose single argument is the uri's last path segment. The database
 * is opened on first use through the helper made in onCreate.
 */
package com.kessss.loader.manager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The downloaded books (the columns of LocalBook). content://AUTHORITY/books: all of them, and
 * insert; /book/<number>: the book with that book_id (query, update, delete); /book/<text>: the book
 * with that book_file (query).
 */
public class BookContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.kessss.loader.manager.BookContentProvider";
	private static final String TABLE = "books";
	private static final int BOOKS = 1;
	private static final int BOOK_ID = 2;
	private static final int BOOK_FILE = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "books", BOOKS);
		MATCHER.addURI(AUTHORITY, "book/#", BOOK_ID);
		MATCHER.addURI(AUTHORITY, "book/*", BOOK_FILE);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "books.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// This is the version 1 schema. onUpgrade does nothing, so raising the version
				// leaves the old table as it is.
				db.execSQL("CREATE TABLE " + TABLE + " (book_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " book_name TEXT, book_class TEXT, book_file TEXT,"
						+ " book_read INTEGER, book_load INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The row selection of a /book/... uri, or an IllegalArgumentException for another uri. */
	private String where(Uri uri) {
		switch (MATCHER.match(uri)) {
		case BOOK_ID:
			return "book_id=?";
		case BOOK_FILE:
			return "book_file=?";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	/**
	 * The caller's selection, selectionArgs and sortOrder are not used. /book/7 runs book_id=?
	 * with {"7"}, and /books returns every row ordered by book_id.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		if (MATCHER.match(uri) == BOOKS) {
			return db.query(TABLE, projection, null, null, null, null, "book_id");
		}
		return db.query(TABLE, projection, where(uri), new String[] { uri.getLastPathSegment() },
				null, null, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are only accepted on /books.
		if (MATCHER.match(uri) != BOOKS) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// The returned uri ends with the new row id, for example /book/12.
		return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/book"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// update and delete go through where(), so a /books uri throws instead of touching every
		// row.
		return helper.getWritableDatabase().update(TABLE, values, where(uri),
				new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, where(uri),
				new String[] { uri.getLastPathSegment() });
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
