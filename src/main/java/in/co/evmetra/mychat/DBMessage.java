/*
 * Stores messages a student sends, and the answers to them, in the mess table of the shared
 * school.db, with each row keyed by regno, cno and schoolcode. insertnotice adds a question with
 * empty sanswer and adate, and setanswer later fills both for one cno. cnoctr and mincno treat an
 * empty sanswer as unanswered, while maxcno spans every row. getAllnotice returns the whole thread
 * flattened in cno order.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DBMessage extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "mess";

	public DBMessage(Context context)
	{
		// The version must match the other helpers on school.db. A helper that opens the file with
		// a higher number runs its onUpgrade, and one with a lower number fails to downgrade.
		super(context, DATABASE_NAME , null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created by DBHelper
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onCreate does nothing here, so an upgrade through this helper leaves the tables as they
		// are.
		onCreate(db);		
	}

	// A sent message has no answer yet: sanswer and adate stay empty until setanswer
	public boolean insertnotice(String mess, String regno, int cno, String schoolcode) 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("regno", regno);
		contentValues.put("mess", mess);
		contentValues.put("cno", cno);
		contentValues.put("sanswer", "");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		// qdate is today's date in day-month-year form.
		contentValues.put("qdate", simpleDateFormat.format(new Date()));
		contentValues.put("adate", "");
		contentValues.put("schoolcode", schoolcode);
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		// Always returns true; the row id that insert gives back is not examined.
		return true;
	}

	public ArrayList<String> getAllnotice(String regno, String schoolcode) 
	{
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows are flattened as message then answer. For example, two rows where only the first
		// has been answered give [q1, a1, q2, ""].
		Cursor res =  db.rawQuery( "select * from mess where regno=? and schoolcode=? order by cno", new String[] { String.valueOf(regno), String.valueOf(schoolcode) } );
		res.moveToFirst();
		
		while(res.isAfterLast() == false)
		{
			array_list.add(res.getString(res.getColumnIndex("mess")));
			array_list.add(res.getString(res.getColumnIndex("sanswer")));
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	public void setanswer(String regno, int cno, String sanswer, String adate, String schoolcode)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sanswer", sanswer);
		contentValues.put("adate", adate);
		// cno is an int joined into the clause, while regno and schoolcode are bound. Every row
		// that matches all three gets the answer and date.
		db.update(CONTACTS_TABLE_NAME, contentValues, "regno=? and cno="+cno+" and schoolcode=?", new String[] { regno, schoolcode });
	}

	public int cnoctr(String rn, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// count always yields a row with a number, so this parse has a value; it is 0 when every
		// message has been answered.
		Cursor res =  db.rawQuery( "select count(cno) as maxno from mess where regno=? and sanswer='' and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	public int mincno(String rn, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The lowest cno that is still waiting for an answer.
		Cursor res =  db.rawQuery( "select min(cno) as maxno from mess where regno=? and sanswer='' and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}

	public int maxcno(String rn, String schoolcode)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Unlike the two queries above, answered rows count here too.
		Cursor res =  db.rawQuery( "select max(cno) as maxno from mess where regno=? and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(schoolcode) } );
		res.moveToFirst();
		Integer number = Integer.parseInt(res.getString(res.getColumnIndex("maxno")));
		res.close();
		return number;
	}
}
