package com.torrivia.liu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

/** The phone's contacts as the host's contacts provider gives them: a name, then its number, for each contact. */
public class Contacts extends ContentProvider {
	private static String[] rows;

	public static void install(String... namesAndNumbers) {
		rows = namesAndNumbers;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** The rows of a contacts list: group letters and contact names. */
	public static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			b.append(i == 0 ? "" : " ").append(Backend.text(v, v.findViewById(R.id.selectcontactstag) != null ? R.id.selectcontactstag : R.id.selectcontactsname));
		}
		return b.toString();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < rows.length / 2; i++) {
			c.addRow(new Object[] { rows[2 * i], rows[2 * i + 1], 0L, (long) i });
		}
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues v) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
