/*
 * SQLite helper for the notif table in school.db, where MyGcmListenerService stores each incoming
 * notice. insertnotice writes one row per notice. getAllnotice returns one school's rows as a flat
 * list with four strings per row: mess, title, subtitle and ticker. onCreate and onUpgrade run no
 * SQL, so the notif table must already exist in school.db.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Noti_save  extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "school.db";
    public static final String CONTACTS_TABLE_NAME = "notif";
    public Noti_save(Context context)
    {
        super(context, DATABASE_NAME , null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public boolean insertnotice  (String mess,String title,String subtitle,String ticker,String sccode)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mess", mess);
        contentValues.put("title", title);
        contentValues.put("subtitle", subtitle);
        contentValues.put("ticker", ticker);
        contentValues.put("schoolcode", sccode);
        // insert returns -1 on failure instead of throwing, so a failed insert yields false.
        return db.insert("notif", null, contentValues) != -1;
    }

    public Cursor getData() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from notif", null );
        // The caller receives an open cursor and is responsible for closing it.
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }


    public ArrayList<String>getAllnotice(String scode) {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // With no ORDER BY, rows come back in the table's storage order; a null scode becomes the
        // string "null" through String.valueOf.
        Cursor res =  db.rawQuery( "select * from "+CONTACTS_TABLE_NAME+" where schoolcode=?", new String[]{String.valueOf(scode)} );
        res.moveToFirst();

        // Two stored notices give a list of eight strings, indices 0 to 3 for the first and 4 to 7
        // for the second. When no rows match, moveToFirst leaves the cursor past the end and the
        // list stays empty.
        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex("mess")));
            array_list.add(res.getString(res.getColumnIndex("title")));
            array_list.add(res.getString(res.getColumnIndex("subtitle")));
            array_list.add(res.getString(res.getColumnIndex("ticker")));
            res.moveToNext();
        }

        res.close();
        return array_list;
    }
}
