package com.renrenix.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

/**
 * The device's address book, which Robolectric lacks: a contacts provider that keeps contacts and
 * their e-mail addresses and answers queries of ContactsContract.Contacts and of the e-mail data
 * (columns _id, display_name; contact_id, data1) as Android's does.
 */
public class AddressBook extends ContentProvider {

	private static SQLiteDatabase book;

	/** A new, empty address book as the contacts provider of this run; rows "Name:mail,mail;Name2:" are added. */
	public static void install(String rows) {
		book = SQLiteDatabase.create(null);
		book.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		book.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		for (String row : rows == null ? new String[0] : rows.split(";")) {
			String[] contact = row.split(":", 2);
			add(contact[0], contact.length < 2 || contact[1].isEmpty() ? new String[0] : contact[1].split(","));
		}
	}

	/** The user has this contact in the address book, with these e-mail addresses (maybe none). */
	public static void add(String name, String... emails) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		long id = book.insert("contacts", null, contact);
		for (String email : emails) {
			ContentValues data = new ContentValues();
			data.put(Email.CONTACT_ID, id);
			data.put(Email.DATA1, email);
			book.insert("emails", null, data);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return book.query(uri.equals(Email.CONTENT_URI) ? "emails" : "contacts", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
