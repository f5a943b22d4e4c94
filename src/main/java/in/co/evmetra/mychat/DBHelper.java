/*
 * Owns the schema of the shared school.db file and the user table of registered students. onCreate
 * builds every table that the other helpers read and write. onUpgrade only adds the alarms and
 * sms_mess tables to files created without them, and leaves existing tables and data in place. The
 * user methods insert, update and delete a student keyed by regno and schoolcode, track a
 * registration flag in regstatus that moves from NO to DONE, and flatten user rows into string
 * lists in several fixed layouts. Because all helpers share the file and version, this class must
 * open it first on a fresh install for the tables to exist.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper{
	public static final String DATABASE_NAME = "school.db";
	public static final String CONTACTS_TABLE_NAME = "user";
	public static final String CONTACTS_COLUMN_REGNO = "regno";

	public DBHelper(Context context)
	{
		// Version 4 is shared with every helper on school.db. Raising it here alone would leave
		// the others opening a newer file, which sends them to onDowngrade, and that throws by
		// default.
		super(context, DATABASE_NAME , null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// regstatus is free text: insertContact writes NO, setregstatus writes DONE, and
		// getregstatus reads it.
		db.execSQL(
				"create table user " +
						"(regno text, sname text, fname text, mname text,gender text,sclass text,ssection text,sdob text," +
						"pcontact text,scontact text,saddress text,photo text,regstatus text,fphoto text,mphoto text,schoolcode text)"
				);
		
		// hwork and circ have identical columns, which lets DBHwork and DBCircular run the same
		// query shapes against either table.
		db.execSQL(
				"create table hwork " +
						"(mess text,  title text,subtitle text, ticker text, cno integer,sclass text,ssection text,schoolcode text)"
				);
		
		db.execSQL("create table sdetail (sname text, saddress text, scity text, scontact text,semail text,schoolcode text)");
		
		db.execSQL("create table notif (mess text,  title text,subtitle text, ticker text,schoolcode text)");
		
		db.execSQL(
				"create table circ " +
						"(mess text,  title text,subtitle text, ticker text, cno integer,sclass text,ssection text,schoolcode text)"
				);
		
		db.execSQL(
				"create table mess " +
						"(regno text,mess text, cno integer,sanswer text,qdate text,adate text,schoolcode text)"
				);
		
		db.execSQL(
				"create table cdisc " +
						"(regno text,sub text,mess text, cno integer,qdate text,astatus text,schoolcode text)"
				);
		
		
		db.execSQL(
				"create table discans " +
						"(regno text,sub text,ans text, apno integer,adate text,ano integer,schoolcode text)"
				);
		

		// IF NOT EXISTS here and in onUpgrade lets the same statement run on both new and older
		// files without failing on a table that is already present.
		db.execSQL(
				"create table IF NOT EXISTS alarms " +
						"(time text,mess text,schoolcode text,schoolname text)"
				);
		
		// SQLite assigns mid on insert and, because of AUTOINCREMENT, does not reuse a value after
		// its row is deleted.
		db.execSQL(
				"create table IF NOT EXISTS sms_mess " +
						"(time text,mess text,mid INTEGER PRIMARY KEY AUTOINCREMENT,schoolcode text)"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only these two tables are added on upgrade; the other eight must already exist from
		// onCreate, and no table is dropped or altered.
		db.execSQL("create table IF NOT EXISTS alarms (time text,mess text,schoolcode text,schoolname text)");
		db.execSQL("create table IF NOT EXISTS sms_mess (time text,mess text,mid INTEGER PRIMARY KEY AUTOINCREMENT,schoolcode text)");
	}

	/**
	 * Inserts a student with regstatus forced to NO. It does not look for an existing row with the
	 * same regno and schoolcode, so calling it twice stores two rows. Returns true whatever insert
	 * reports.
	 */
	public boolean insertContact  (String regno, String sname, String fname, String mname, String gender, String sclass, String ssection, String sdob, String pcontact, String scontact, String saddress, String photo, String fphoto, String mphoto, String schoolcode)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(CONTACTS_COLUMN_REGNO, regno);
		contentValues.put("sname", sname);
		contentValues.put("fname", fname);
		contentValues.put("mname", mname);
		contentValues.put("gender", gender);
		contentValues.put("sclass", sclass);
		contentValues.put("ssection", ssection);
		contentValues.put("sdob", sdob);
		contentValues.put("pcontact", pcontact);
		contentValues.put("scontact", scontact);
		contentValues.put("saddress", saddress);
		contentValues.put("photo", photo);
		contentValues.put("regstatus", "NO");
		contentValues.put("fphoto", fphoto);
		contentValues.put("mphoto", mphoto);
		contentValues.put("schoolcode", schoolcode);
		db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		return true;
	}

	/**
	 * Returns an open cursor over all users of all schools; the caller must close it.
	 */
	public Cursor getData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from user", null );
		return res;
	}

	/**
	 * Counts all user rows across every school code.
	 */
	public int numberOfRows(){
		SQLiteDatabase db = this.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
		return numRows;
	}

	/**
	 * Rewrites every column except regstatus on rows matching regno and schoolcode, so the
	 * registration flag survives an update. With no match, nothing changes and the method still
	 * returns true.
	 */
	public boolean updateContact (String regno, String sname, String fname, String mname, String gender, String sclass, String ssection, String sdob, String pcontact, String scontact, String saddress, String photo, String fphoto, String mphoto, String schoolcode)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(CONTACTS_COLUMN_REGNO, regno);
		contentValues.put("sname", sname);
		contentValues.put("fname", fname);
		contentValues.put("mname", mname);
		contentValues.put("gender", gender);
		contentValues.put("sclass", sclass);
		contentValues.put("ssection", ssection);
		contentValues.put("sdob", sdob);
		contentValues.put("pcontact", pcontact);
		contentValues.put("scontact", scontact);
		contentValues.put("saddress", saddress);
		contentValues.put("photo", photo);
		contentValues.put("fphoto", fphoto);
		contentValues.put("mphoto", mphoto);
		contentValues.put("schoolcode", schoolcode);
		db.update(CONTACTS_TABLE_NAME, contentValues, "regno=? and schoolcode=?", new String[] { regno,schoolcode } );
		return true;
	}

	/**
	 * Each user adds 14 unlabelled entries in column order from regno to mphoto, so user k starts
	 * at index 14k; schoolcode and regstatus are left out.
	 */
	public  ArrayList<String> getAllCotacts(){
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from user", null );
		res.moveToFirst();
		while(res.isAfterLast() == false){
			array_list.add(res.getString(res.getColumnIndex("regno")));
			array_list.add(res.getString(res.getColumnIndex("sname")));
			array_list.add(res.getString(res.getColumnIndex("fname")));
			array_list.add(res.getString(res.getColumnIndex("mname")));
			array_list.add(res.getString(res.getColumnIndex("gender")));
			array_list.add(res.getString(res.getColumnIndex("sclass")));
			array_list.add(res.getString(res.getColumnIndex("ssection")));
			array_list.add(res.getString(res.getColumnIndex("sdob")));
			array_list.add(res.getString(res.getColumnIndex("pcontact")));
			array_list.add(res.getString(res.getColumnIndex("scontact")));
			array_list.add(res.getString(res.getColumnIndex("saddress")));
			array_list.add(res.getString(res.getColumnIndex("photo")));
			array_list.add(res.getString(res.getColumnIndex("fphoto")));
			array_list.add(res.getString(res.getColumnIndex("mphoto")));
			res.moveToNext();
		}
		res.close();
		return array_list;
	}
	
	/**
	 * Uses the same 14-entry layout as getAllCotacts but for one user. The first eleven entries
	 * carry display labels and the three photo values stay raw. An unknown user yields an empty
	 * list.
	 */
	public  ArrayList<String> getAllCotacts1(String rn, String sc){
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from user where regno=? and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(sc) } );
		res.moveToFirst();
		while(res.isAfterLast() == false){
			array_list.add("Regn. Number  : " + res.getString(res.getColumnIndex("regno")));
			array_list.add("Student Name  : " + res.getString(res.getColumnIndex("sname")));
			array_list.add("Father Name   : " + res.getString(res.getColumnIndex("fname")));
			array_list.add("Mother Name   : " + res.getString(res.getColumnIndex("mname")));
			array_list.add("Gender        : " + res.getString(res.getColumnIndex("gender")));
			
			array_list.add("Class         : " + res.getString(res.getColumnIndex("sclass")));
			array_list.add("Section       : " + res.getString(res.getColumnIndex("ssection")));
			array_list.add("Date of Birth : " + res.getString(res.getColumnIndex("sdob")));
			array_list.add("Contact No. 1 : " + res.getString(res.getColumnIndex("pcontact")));
			array_list.add("Contact No. 2 : " + res.getString(res.getColumnIndex("scontact")));
			array_list.add("Address       : " + res.getString(res.getColumnIndex("saddress")));
			
			array_list.add(res.getString(res.getColumnIndex("photo")));
			array_list.add(res.getString(res.getColumnIndex("fphoto")));
			array_list.add(res.getString(res.getColumnIndex("mphoto")));
			res.moveToNext();
		}
		res.close();
		return array_list;
	}
	
	/**
	 * Gives the same 14 entries as getAllCotacts1, except that regno, sname, sclass and ssection
	 * at indices 0, 1, 5 and 6 carry no label.
	 */
	public  ArrayList<String> getAllCotactsnew(String rn, String sc){
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from user where regno=? and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(sc) } );
		res.moveToFirst();
		while(res.isAfterLast() == false){
			array_list.add(res.getString(res.getColumnIndex("regno")));
			array_list.add(res.getString(res.getColumnIndex("sname")));
			array_list.add("Father Name   : " + res.getString(res.getColumnIndex("fname")));
			array_list.add("Mother Name   : " + res.getString(res.getColumnIndex("mname")));
			array_list.add("Gender        : " + res.getString(res.getColumnIndex("gender")));
			
			array_list.add(res.getString(res.getColumnIndex("sclass")));
			array_list.add(res.getString(res.getColumnIndex("ssection")));
			array_list.add("Date of Birth : " + res.getString(res.getColumnIndex("sdob")));
			array_list.add("Contact No. 1 : " + res.getString(res.getColumnIndex("pcontact")));
			array_list.add("Contact No. 2 : " + res.getString(res.getColumnIndex("scontact")));
			array_list.add("Address       : " + res.getString(res.getColumnIndex("saddress")));
			
			array_list.add(res.getString(res.getColumnIndex("photo")));
			array_list.add(res.getString(res.getColumnIndex("fphoto")));
			array_list.add(res.getString(res.getColumnIndex("mphoto")));
			res.moveToNext();
		}
		res.close();
		return array_list;
	}
	
	/**
	 * Adds one string per user holding labelled regno, name and school code on three lines, so the
	 * list size equals the number of user rows.
	 */
	public  ArrayList<String> getAllCotacts2(){
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from user", null );
		res.moveToFirst();
		while(res.isAfterLast() == false){
			array_list.add("Regn. Number  : " + res.getString(res.getColumnIndex("regno"))+ "\n" + 
							"Student Name  : " + res.getString(res.getColumnIndex("sname"))+ "\n" + 
							"School Code  : " + res.getString(res.getColumnIndex("schoolcode")));
						
			res.moveToNext();
		}
		res.close();
		return array_list;
	}
	
	/**
	 * Returns 1 when at least one user row matches regno and schoolcode and 0 otherwise; duplicate
	 * rows still give 1.
	 */
	public int search(String rn, String sc)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from user where regno=? and schoolcode=?", new String[] { String.valueOf(rn), String.valueOf(sc) } );
		res.moveToFirst();
		if(res.isAfterLast() == false)
		{
			res.close();
			return 1;
		}
		else
		{
			res.close();
			return 0;
		}
	}
	
	/**
	 * Needs an existing row: with no match the cursor sits after the last row and getString
	 * throws. Returns 0 only for NO, and 1 for DONE or any other value, so after setregstatus it
	 * returns 1.
	 */
	public int getregstatus(String regno, String schoolcode) 
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from user where schoolcode=? and regno=?", new String[] { String.valueOf(schoolcode), String.valueOf(regno) } );
		res.moveToFirst();
		String regstatus = res.getString(res.getColumnIndex("regstatus"));
		res.close();

		if (regstatus.equals("NO"))
		return 0;
		else
		return 1;
	}
	
	/**
	 * Marks every matching row DONE; this value and the NO from insertContact are the only
	 * regstatus values written in this class.
	 */
	public void setregstatus(String rn, String sc)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("regstatus", "DONE");
		db.update("user", contentValues, "regno=? and schoolcode=?", new String[] { rn,sc } );
	}
	
	/**
	 * Deletes all user rows with this regno and schoolcode; rows for that user in other tables are
	 * left untouched.
	 */
	public void removeuser(String rn, String sc)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user", "regno=? and schoolcode=?", new String[] {rn, sc});
	}
}
