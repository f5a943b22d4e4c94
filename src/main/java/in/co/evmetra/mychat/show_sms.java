/*
 * Shows the notices DBSMS returns for the code held in the SCODE preference, through an
 * SMSListAdapter in a ListView scrolled to its last entry. The options menu gives nmenu.t the
 * first chance at each item, and home closes the screen.
 */
package in.co.evmetra.mychat;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class show_sms extends AppCompatActivity{
    private Navigation_menu nmenu;

    /**
     * Requires onCreate to have created nmenu before any menu item arrives.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push__noti);
        View vw= getWindow().getDecorView().getRootView();
        nmenu=new Navigation_menu(this,vw);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DBSMS mydb = new DBSMS(this);
        mydb.numberOfRows();
        final ArrayList id_To_Search = getListData();
        final ListView lv1 = (ListView) findViewById(R.id.custom_list);


        SMSListAdapter listAdapter=new SMSListAdapter(this,id_To_Search);
        lv1.setAdapter(listAdapter);
        // Selecting position count minus 1 shows the end of the list: with 5 notices, position 4.
        lv1.setSelection(listAdapter.getCount() - 1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                lv1.getItemAtPosition(position);
            }
        });


    }

    private ArrayList getListData()
    {
        String s_code;
        ArrayList results;
        s_code  = PreferenceManager.getDefaultSharedPreferences(this).getString("SCODE", "");


       // getAllnotice receives the stored SCODE value, so which rows appear depends on the code
       // saved in preferences.
       results = new DBSMS(this).getAllnotice(s_code);

        return results;
    }
}
