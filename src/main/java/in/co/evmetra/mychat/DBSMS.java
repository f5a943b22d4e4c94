/*
 * Reads the school's broadcast messages from the sms_mess table of the shared school.db; it
 * creates no tables and writes nothing. getAllnotice returns the messages as pairs of time and
 * text in mid order.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBSMS extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "sms_mess";

	public DBSMS(Context context)
	{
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

	public int numberOfRows(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts every row in sms_mess, across all school codes.
		int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
		return numRows;
	}

	public ArrayList<String> getAllnotice(String schoolcode) 
	{
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Two entries per row, time then mess, so entry 2k is the time of message k and entry 2k+1
		// is its text.
		Cursor res =  db.rawQuery( "select * from sms_mess where schoolcode=? order by mid", new String[] { String.valueOf(schoolcode) } );
		res.moveToFirst();
		
		while(res.isAfterLast() == false)
		{
			array_list.add(res.getString(res.getColumnIndex("time")));
			array_list.add(res.getString(res.getColumnIndex("mess")));
			res.moveToNext();
		}
		res.close();
		return array_list;
	}
}
