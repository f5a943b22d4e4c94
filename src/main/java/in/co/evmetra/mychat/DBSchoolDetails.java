/*
 * Keeps one school's name, address, city, contact and email in the sdetail table of the shared
 * school.db, keyed by schoolcode. insertContact adds a row, updateContact rewrites the five fields
 * of every row with that schoolcode, and getAllCotacts reads them back in a fixed order. onCreate
 * makes no tables; they come from elsewhere.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBSchoolDetails extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "sdetail";

	public DBSchoolDetails(Context context)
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

	public boolean insertContact(String sname, String saddress, String scity, String scontact, String semail, String schoolcode)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sname", sname);
		contentValues.put("saddress", saddress);
		contentValues.put("scity", scity);
		contentValues.put("scontact", scontact);
		contentValues.put("semail", semail);
		contentValues.put("schoolcode", schoolcode);
		// Inserting the same schoolcode twice adds a second row, and getAllCotacts then reads only
		// the first row the cursor returns.
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		return true;
	}

	public boolean updateContact(String sname, String saddress, String scity, String scontact, String semail, String schoolcode)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sname", sname);
		contentValues.put("saddress", saddress);
		contentValues.put("scity", scity);
		contentValues.put("scontact", scontact);
		contentValues.put("semail", semail);
		// schoolcode is the key and is left unchanged. When no row matches, nothing is written,
		// yet true is still returned.
		db.update(CONTACTS_TABLE_NAME, contentValues, "schoolcode=?", new String[] { schoolcode } );
		return true;
	}

	public ArrayList<String> getAllCotacts(String schoolcode)
	{
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from sdetail where schoolcode=?", new String[] { String.valueOf(schoolcode) } );
		// Returns an empty list when no row matches. Otherwise it returns exactly five entries, in
		// the order sname, saddress, scity, scontact, semail.
		if(res.moveToFirst())
		{
			array_list.add(res.getString(res.getColumnIndex("sname")));
			array_list.add(res.getString(res.getColumnIndex("saddress")));
			array_list.add(res.getString(res.getColumnIndex("scity")));
			array_list.add(res.getString(res.getColumnIndex("scontact")));
			array_list.add(res.getString(res.getColumnIndex("semail")));
		}
		res.close();
		return array_list;
	}
}
