/*
 * Menu screen that opens one of three other screens. After the navigation menu and the Up arrow
 * are set up, snotifications, scirculars and ssms start Push_Notc, circular or show_sms
 * respectively. Each takes the clicked View and ignores it.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class communications_main extends AppCompatActivity {
    private Navigation_menu nmenu;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // nmenu.t gets the item first; otherwise Home closes this screen and returns to the one
        // below.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communi_main);
        View v1 = getWindow().getDecorView().getRootView();
        nmenu =new Navigation_menu(this,v1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Takes the clicked View, as click handlers do, and opens the notifications screen.
     */
    public void snotifications(View v)
    {
        Intent myI = new Intent(this, Push_Notc.class);
        startActivity(myI);
    }
    public void scirculars(View v)
    {
        Intent ins = new Intent(this, circular.class);
        startActivity(ins);
    }
    public void ssms(View v)
    {
        Intent ins = new Intent(this, show_sms.class);
        startActivity(ins);
    }
}
