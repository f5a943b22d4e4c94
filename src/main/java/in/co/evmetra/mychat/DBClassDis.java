/*
 * Keeps a user's class discussion entries in the cdisc table of school.db, where astatus marks
 * each entry pending (P), approved (A) or rejected (R). insertnotice records a new pending entry.
 * setstatus turns a pending entry into a rejected one under a new number, and insertnoticeA
 * replaces a pending entry with an approved copy. The max and count queries report per-status
 * figures for one registration number and school code, and getAllnotice lists a user's entries for
 * display. The table comes from DBHelper, which must have opened school.db first.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DBClassDis extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "cdisc";

	public DBClassDis(Context context)
	{
		super(context, DATABASE_NAME , null, 4);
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
	
	/**
	 * New entries always start pending, with sub fixed to Started by Me and qdate set to the
	 * current date as two-digit day, two-digit month and four-digit year joined by hyphens.
	 */
	public boolean insertnotice(String mess, String regno, int cno, String schoolcode) 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("mess", mess);
		contentValues.put("regno", regno);
		contentValues.put("cno", cno);
		contentValues.put("sub", "Started by Me");
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String datetime = simpleDateFormat.format(date);
		contentValues.put("qdate", datetime);
		contentValues.put("astatus", "P");
		contentValues.put("schoolcode", schoolcode);
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		return true;
	}

	/**
	 * Returns an open cursor over every row of every user; the caller must close it.
	 */
	public Cursor getData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from cdisc order by cno", null );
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

		// Sorting astatus as text puts A before P before R, so approved entries come first, then
		// pending, then rejected, and each group is ordered by sub.
		Cursor res =  db.rawQuery( "select * from cdisc where schoolcode=? and regno=? order by astatus,sub", new String[] { String.valueOf(schoolcode), String.valueOf(regno) } );
		res.moveToFirst();
		
		// Each row adds six entries: qdate, sub, mess, a readable status, the raw astatus code and
		// cno. The code for row k is therefore at index 6k+4 and its number at 6k+5.
		while(res.isAfterLast() == false){
			array_list.add(res.getString(res.getColumnIndex("qdate")));
			array_list.add(res.getString(res.getColumnIndex("sub")));
			array_list.add(res.getString(res.getColumnIndex("mess")));
			// Any code other than P or A is shown as Rejected.
			if (res.getString(res.getColumnIndex("astatus")).equals("P"))
			array_list.add("Pending for Approval");
			else if (res.getString(res.getColumnIndex("astatus")).equals("A"))
			array_list.add("Approved");
			else
			array_list.add("Rejected");
			array_list.add(res.getString(res.getColumnIndex("astatus")));
			array_list.add(res.getString(res.getColumnIndex("cno")));
			res.moveToNext();

		}
		res.close();
		return array_list;
	}

	/**
	 * Returns the highest cno among the user's approved entries in one school; with none, max
	 * gives NULL and Integer.parseInt throws NumberFormatException.
	 */
	public int mincnoA(String rn, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select max(cno) as maxno from cdisc where regno=? and astatus='A' and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	/**
	 * Works like mincnoA but over rejected entries, and throws the same exception when there are
	 * none.
	 */
	public int mincnoR(String rn, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select max(cno) as maxno from cdisc where regno=? and astatus='R' and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	/**
	 * count gives 0 rather than NULL when no rows match, so unlike the max queries this always
	 * parses; for example, two approved entries return 2.
	 */
	public int cnoctrA(String rn, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select count(cno) as maxno from cdisc where regno=? and astatus = 'A' and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	/**
	 * Counts rejected entries and returns 0 when there are none.
	 */
	public int cnoctrR(String rn, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select count(cno) as maxno from cdisc where regno=? and astatus = 'R' and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	/**
	 * Counts every entry for the registration number across all statuses and all school codes,
	 * because no schoolcode filter is applied.
	 */
	public int cnoctr(String rn)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select count(cno) as maxno from cdisc where regno=?", new String[] { String.valueOf(rn) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	// Marks the pending entry q1 as rejected and renumbers it to anno
	public void setstatus(String rn, int anno, int q1, String schoolcode) {
		
		// Only a row that is still pending with cno q1 changes. If none matches, the update
		// touches nothing and no error is raised.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("astatus", "R");
		contentValues.put("cno", anno);
		String[] args = {rn, schoolcode};
		db.update(CONTACTS_TABLE_NAME, contentValues, "regno=? and cno="+q1+" and astatus='P' and schoolcode=?", args);
		
	}

	// Inserts the approved entry and removes the pending entry q1 it replaces
	public boolean insertnoticeA(String mess, String regno, int cno, int q1, String sub, String qdate, String schoolcode) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("mess", mess);
		contentValues.put("regno", regno);
		contentValues.put("cno", cno);
		contentValues.put("sub", sub);
		contentValues.put("qdate", qdate);
		contentValues.put("astatus", "A");
		contentValues.put("schoolcode", schoolcode);
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		// The delete runs after the insert, and its astatus='P' filter spares the new approved row
		// even when cno equals q1.
		db.delete(CONTACTS_TABLE_NAME, "cno="+q1+" and regno=? and astatus='P' and schoolcode=?", new String[] { String.valueOf(regno), String.valueOf(schoolcode) });
		return true;
	}

}
