/*
 * Stores and reads school circulars in the circ table of the shared school.db file, whose tables
 * are created by DBHelper. insertnotice appends a row. getAllnotice and maxcno join circ with the
 * user row for a registration number and school code, and keep only circulars aimed at that user's
 * class and section. getData and numberOfRows cover the whole table whatever the user. The table
 * exists only if DBHelper opened school.db first, because this helper's onCreate creates nothing.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBCircular extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "circ";

	public Context p_context;

	public DBCircular(Context context)
	{
		// Version 4 matches the other helpers on school.db, so once DBHelper has set the file up,
		// opening it through this class runs neither create nor upgrade.
		super(context, DATABASE_NAME , null, 4);
		this.p_context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created by DBHelper
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onCreate is empty, so an upgrade seen through this helper changes no tables.
		onCreate(db);		
	}

	// Restricts circulars to the user's class and section, or to all sections / all classes
	String a_query = " and ((user.sclass = circ.sclass and user.ssection = circ.ssection) or (user.sclass = circ.sclass and circ.ssection = 'All Sections') or (circ.sclass = 'All Classes' and circ.ssection = 'All Sections'))";
	
	/**
	 * Returns true whatever insert reports; cno is stored as given and is the value that
	 * getAllnotice sorts on and maxcno reports.
	 */
	public boolean insertnotice(String mess, String title, String subtitle, String ticker, int cno, String sclass, String ssection, String schoolcode) 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("mess", mess);
		contentValues.put("title", title);
		contentValues.put("subtitle", subtitle);
		contentValues.put("ticker", ticker);
		contentValues.put("cno", cno);
		contentValues.put("sclass", sclass);
		contentValues.put("ssection", ssection);
		contentValues.put("schoolcode", schoolcode);
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		return true;
	}

	/**
	 * The caller owns the returned cursor and must close it; it spans every school and class.
	 */
	public Cursor getData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from circ order by cno", null );
		return res;
	}

	public int numberOfRows(){
		SQLiteDatabase db = this.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
		return numRows;
	}

	public ArrayList<String> getAllnotice(String regno, String schoolcode) 
	{
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The first bound value fills user.schoolcode=? and the second user.regno=?. For a user in
		// class 5 section A, a_query keeps circulars for 5/A, 5/All Sections and All Classes/All
		// Sections, but drops 6/A and All Classes/A.
		Cursor res =  db.rawQuery( "select circ.* from circ, user where user.schoolcode=circ.schoolcode and user.schoolcode=? and user.regno=? "+a_query+" order by circ.cno", new String[] { String.valueOf(schoolcode), String.valueOf(regno) } );
		res.moveToFirst();
		
		while(res.isAfterLast() == false)
		{
			// Each row adds four entries, so entry 4k holds the message plus its target (for
			// example Holiday, a newline, then For 5 A), and entries 4k+1 to 4k+3 hold title,
			// subtitle and ticker.
			array_list.add(res.getString(res.getColumnIndex("mess")) + "\nFor " +res.getString(res.getColumnIndex("sclass")) + " " +res.getString(res.getColumnIndex("ssection")));
			array_list.add(res.getString(res.getColumnIndex("title")));
			array_list.add(res.getString(res.getColumnIndex("subtitle")));
			array_list.add(res.getString(res.getColumnIndex("ticker")));
			res.moveToNext();

		}
		res.close();
		return array_list;
	}

	public int maxcno(String regno, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select max(cno) as maxno from circ,user where user.schoolcode=circ.schoolcode and user.schoolcode=? and user.regno=? "+a_query, new String[] { String.valueOf(schoolcode), String.valueOf(regno) } );
		res.moveToFirst();
		// With no matching circular, max yields NULL and Integer.parseInt throws
		// NumberFormatException, so a number comes back only when at least one circular reaches
		// the user.
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}
}
