/*
 * Lists the rows returned by DBHelper.getAllCotacts2 in a ListView. Tapping a row saves the value
 * after the colon on its first line as the UNAME preference and opens the nextpage screen. When
 * the query returns nothing, no adapter or click listener is set.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class showStudent extends AppCompatActivity {
    private DBHelper mydb;
    private Navigation_menu nmenu;
    private ArrayList array_list;
    private SigninActivity mysign;
    /**
     * nmenu.t gets the item first, and when it returns true nothing else runs; otherwise home
     * closes this screen. This relies on onCreate having set nmenu.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showstudent);
        View vw = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, vw);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mydb = new DBHelper(this);
        array_list = mydb.getAllCotacts2();
        if(array_list.size()>0)
        {
        final ListView lv1 = (ListView) findViewById(R.id.holi_list);

        Custom_view lst = new Custom_view(this, android.R.layout.simple_list_item_1, array_list);

        lv1.setAdapter(lst);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // Items must be Strings. Example: "Reg: 42\nName" gives the first line "Reg: 42",
                // which splits on ":" into "Reg" and " 42" and trims to "42"; a first line with no
                // colon makes index 1 throw ArrayIndexOutOfBoundsException.
                String str = (String) lv1.getItemAtPosition(position);
                // the first line of the entry holds "label: registration number"
                String st = str.split("\\n")[0].split(":")[1].trim();
                PreferenceManager.getDefaultSharedPreferences(showStudent.this).edit().putString("UNAME", st).apply();
                Intent intent = new Intent(showStudent.this, nextpage.class);
                startActivity(intent);

            }
        });
    }
    }
}
