/*
 * A menu screen: each public method taking a View starts one calendar sub-screen (holidays, stime
 * or impdays), and the Up arrow or the menu helper handles going back.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class School_Calendar extends AppCompatActivity {
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper's t gets first refusal, and only an item it declines reaches the home
        // case.
        if(nmenu.t.onOptionsItemSelected(item))
            return true;
        switch(item.getItemId())
        {

            case android.R.id.home:

                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_calender);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Each of these handlers opens one screen without extras, so every target reads whatever it
     * needs on its own.
     */
    public void Holidays(View v)
    {
        Intent intent = new Intent(School_Calendar.this, holidays.class);
        startActivity(intent);
    }
    public void stime(View v)
    {
        Intent intent = new Intent(School_Calendar.this, stime.class);
        startActivity(intent);
    }
    public void Impdays(View v)
    {
        Intent intent = new Intent(School_Calendar.this, impdays.class);
        startActivity(intent);
    }

}
