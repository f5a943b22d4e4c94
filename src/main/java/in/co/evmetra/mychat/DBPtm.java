/*
 * Helper for the "school.db" SQLite file. It writes alarm rows into the "alarms" table, which it
 * never creates itself.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPtm extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "alarms";

	public DBPtm(Context context)
	{
		// Schema version 4. If the file holds an older version, onUpgrade runs, and here it leaves
		// the tables as they are.
		super(context, DATABASE_NAME , null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created by DBHelper
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);		
	}

	/**
	 * Writes one row with time, message, school code and school name into alarms. The return value
	 * is always true.
	 */
	public boolean insert_alarm(String time, String mess, String schoolcode, String schoolname)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("time", time);
		contentValues.put("mess", mess);
		contentValues.put("schoolcode", schoolcode);
		contentValues.put("schoolname", schoolname);
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		return true;
	}
}
