/*
 * Stores replies to discussion topics in the discans table of the shared school.db. Each reply is
 * tagged with regno, schoolcode, its topic number apno and its own number ano. getonenotice reads
 * the topic itself from the cdisc table. getAllnotice returns the topic's replies as date, subject
 * and text triples in ano order, and cnoctr and maxano give the reply count and the highest ano
 * for that topic.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBanswer extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "discans";

	public DBanswer(Context context)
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

	/**
	 * apno ties the reply to a cdisc row's cno, but nothing here checks that such a row exists.
	 * Always returns true.
	 */
	public boolean insertnotice(String ans, String regno, int ano, int apno, String sub, String adate, String schoolcode) 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("regno", regno);
		contentValues.put("sub", sub);
		contentValues.put("ans", ans);
		contentValues.put("apno", apno);
		contentValues.put("adate", adate);
		contentValues.put("ano", ano);
		contentValues.put("schoolcode", schoolcode);
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		return true;
	}

	// The approved topic (cdisc row numbered apno) as date, by, text
	public ArrayList<String> getonenotice(int apno, String regno, String schoolcode) 
	{
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from cdisc where cno="+apno+" and astatus='A' and regno=? and schoolcode=?", new String[] { String.valueOf(regno), String.valueOf(schoolcode) } );
		// Only the first matching row is read; if no row matches, the list stays empty.
		if(res.moveToFirst())
		{
			array_list.add(res.getString(res.getColumnIndex("qdate")));
			array_list.add(res.getString(res.getColumnIndex("sub")));
			array_list.add(res.getString(res.getColumnIndex("mess")));
		}
		res.close();
		return array_list;
	}

	public ArrayList<String> getAllnotice(String regno, int apno, String schoolcode) 
	{
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Three entries per reply, so reply k sits at indexes 3k to 3k+2; for example, two replies
		// give six entries.
		Cursor res =  db.rawQuery( "select * from discans where regno=? and apno="+apno+" and schoolcode=? order by ano", new String[] { String.valueOf(regno), String.valueOf(schoolcode) } );
		res.moveToFirst();
		
		while(res.isAfterLast() == false)
		{
			array_list.add(res.getString(res.getColumnIndex("adate")));
			array_list.add(res.getString(res.getColumnIndex("sub")));
			array_list.add(res.getString(res.getColumnIndex("ans")));
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	public int cnoctr(String rn, int apno, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts replies to this one topic only; the result is 0 when the topic has none.
		Cursor res =  db.rawQuery( "select count(ano) as maxno from discans where regno=? and apno="+apno+" and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	public int maxano(String rn, int apno, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The highest ano among this topic's replies.
		Cursor res =  db.rawQuery( "select max(ano) as maxno from discans where regno=? and apno="+apno+" and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}
}
